/*
 * Shows one display-collection application for a customer and lets the user photograph, check and
 * submit each display item to the server. initialization runs initView and then initData, which
 * fetches the application with a Volley GET; setJsonData then fills the header views, refills
 * displayCollectList in place behind DisplayCollectAdapter, and stores the product list in shared
 * preferences. The public methods getPhoto, getPhoto1, getPhoto2 and setCheck read and write rows
 * of that same list, and camera results reach it in onActivityResult through the photoRow and
 * photoSlot fields. Submission goes through commit, either from the commit button after validation
 * or from the close-execution dialog via handler, and setSubmitJsonData finishes the screen on
 * state 1. A SHOW extra of "1" makes the screen view-only, which also switches photo viewing from
 * local files to download.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.xml.FileUtils;
import com.cytarix.pec.adapter.DisplayCollectAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.DisplayApplyEntity;
import com.cytarix.pec.model.DisplayCollectEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.ButtonUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.ImageProcessingTools;
import com.cytarix.pec.util.MyListView;
import com.cytarix.pec.util.PhotoAttrsUtil;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.webview.PayProductWebView;
import com.cytarix.zwframeh5.ZWH5FrameBase;

import java.io.File;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayCollectActivity extends AbstractBaseActivity  implements RadioGroup.OnCheckedChangeListener {
	private TextView textv_display_cust_code;
	private TextView textv_display_cust_name;
	private TextView textv_display_cust_address;
	private TextView textv_display_cust_path;
	private TextView textv_display_begin_date;
	private TextView textv_display_end_date;
	private EditText textv_display_money;
	private TextView textv_display_syyjze;
	private TextView textv_display_ygyje;
	private TextView textv_display_purchase_amount;
	private TextView textv_display_cost_rate;
	private MyListView collectList;
    private RadioGroup rg_display_run;
	private RadioButton rb_display_run_y;
	private RadioButton rb_display_run_n;
	private Button btn_display_commit;
	/**
	 * Full path the camera was last told to write to; getPhoto must set it before the camera
	 * returns, because onActivityResult reads it back.
	 */
	private String cameraUrl = "";
	/**
	 * File-name part of cameraUrl, stored in the row as IMAGE1NAME or IMAGE2NAME once the picture
	 * has been saved.
	 */
	private String imgName = "";
	private int photoRow = 0;
	private int photoSlot = 0;
	/**
	 * Directory for captured photos: getPhoto creates it, getPhoto1 and getPhoto2 read local
	 * photos from it, and a successful submit deletes it.
	 */
	private static String mSdRootPath =  Environment.getExternalStorageDirectory().getPath()+"/collectphoto";
	/**
	 * Request code that ties startActivityForResult in getPhoto to its case in onActivityResult.
	 */
	private final static int PHOTO_GRAPH = 1;
	private DisplayApplyEntity displayEntity;
	private List<DisplayCollectEntity> displayCollectList;
	private UserInfoEntity mUserInfo;
	private DisplayCollectAdapter adapter;
	private RequestQueue mQueue;
	private String ipConfig;
	private Context mContext;
	/**
	 * Copied from the server response in setJsonData. BEGINSDT and BEGINEDT are sent back
	 * unchanged by commit, and AMOUNT is the ceiling for the typed amount in onClick. ISIMP starts
	 * from the response and is then overwritten by the radio buttons and the close dialog.
	 */
	private String BEGINSDT,BEGINEDT,AMOUNT,ISIMP;
	/**
	 * Shown in their text views. YGYJE also decides each row's select status when LOWEST is below
	 * it.
	 */
	private String YGYJE,SYYJZE;
	private LinearLayout payLinearLayout, productLinearLayout;
	private TextView textv_pay_product;
	private CustomProgress mProgressDialog;
	/**
	 * Filled from the close-execution dialog's bundle. commit sends EXPLAIN and SYSTEM only when
	 * messageFlag equals "1", so while it holds its initial empty value those keys are left out.
	 */
	private String strReason = "";
	private String messageFlag = "";
	private String systemFlag = "";
	/**
	 * Starts this screen with the application entity and the SHOW flag. initData reads the entity
	 * back with getSerializableExtra, and a SHOW of "1" opens the screen view-only.
	 */
	public static void actionStart(Context context, DisplayApplyEntity displayEntity, String show) {
		Intent intent = new Intent(context, DisplayCollectActivity.class);
		intent.putExtra("DISPLAYENTITY", displayEntity);
		intent.putExtra("SHOW", show);
		context.startActivity(intent);
	}


	protected int getLayoutResID() {
		return R.layout.activity_display_collect;
	}

	/**
	 * initView must run before initData, because initData passes showInfo to the adapter and sets
	 * that adapter on collectList, and initView prepares both.
	 */
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	/**
	 * Reacts to message codes 296 and 297. Success shows a toast, closes the progress dialog and
	 * finishes the screen; failure shows a toast and only closes the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 296: // commit succeeded
					ToastUtils.showCenterToast(DisplayCollectActivity.this, "提交成功");
					closeProgressDialog();
					finish();
					break;
				case 297: // commit failed
					ToastUtils.showCenterToast(DisplayCollectActivity.this, "提交失败");
					closeProgressDialog();
					break;
			}
		}
	};

	/**
	 * Receives the result of the close-execution dialog raised in onCheckedChanged. On confirm it
	 * stores the reason, message flag and system flag from the bundle, forces ISIMP to "0" and
	 * submits at once, without the row and amount checks done in onClick; any exception from
	 * commit is only printed.
	 */
	@SuppressLint("HandlerLeak") 
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AlertDialogUtils.MSG_CONFIRM: // confirmed in the close-execution dialog
					Bundle bundle = msg.getData();
					strReason = bundle.getString("reason");
					messageFlag = bundle.getString("messageFlag");
					systemFlag = bundle.getString("SYSTEM");
					ISIMP = "0";
					try {
						commit();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

			}
		}
	};

	private String showInfo;
	/**
	 * The SHOW extra is read first because it decides below whether the radio group and the commit
	 * button stay usable.
	 */
	private void initView() {
		showInfo = getIntent().getStringExtra("SHOW");
		textv_display_cust_code = (TextView) findViewById(R.id.textv_display_cust_code);
		textv_display_cust_name = (TextView) findViewById(R.id.textv_display_cust_name);
		textv_display_cust_address = (TextView) findViewById(R.id.textv_display_cust_address);
		textv_display_cust_path = (TextView) findViewById(R.id.textv_display_cust_path);
		textv_display_begin_date = (TextView) findViewById(R.id.textv_display_begin_date);
		textv_display_end_date = (TextView) findViewById(R.id.textv_display_end_date);
		textv_display_money = (EditText) findViewById(R.id.textv_display_money);
		textv_display_money.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		textv_display_syyjze = (TextView) findViewById(R.id.textv_display_syyjze);
		textv_display_ygyje = (TextView) findViewById(R.id.textv_display_ygyje);
		textv_display_purchase_amount = (TextView) findViewById(R.id.textv_display_purchase_amount);
		textv_display_cost_rate = (TextView) findViewById(R.id.textv_display_cost_rate);
		collectList = (MyListView) findViewById(R.id.collectList);
		rg_display_run = (RadioGroup) findViewById(R.id.rg_display_run);
		rb_display_run_y = (RadioButton) findViewById(R.id.rb_display_run_y);
		rb_display_run_n = (RadioButton) findViewById(R.id.rb_display_run_n);
		btn_display_commit = (Button) findViewById(R.id.btn_display_commit);
		btn_display_commit.setOnClickListener(this);
		rg_display_run.setOnCheckedChangeListener(this);
		// View-only mode freezes the execution choice and removes the commit button, so neither
		// submit path can be started from these controls.
		if ("1".equals(showInfo)) {
			rg_display_run.setEnabled(false);
			rb_display_run_y.setEnabled(false);
			rb_display_run_n.setEnabled(false);
			btn_display_commit.setVisibility(View.GONE);
		}

		// 监听输入金额至保留两位小数
		textv_display_money.addTextChangedListener(new TextWatcher() {
			// Rewrites the amount while it is typed. More than two digits after the point are cut,
			// so "12.345" becomes "12.34"; a lone "." becomes "0."; a leading zero followed by
			// anything but a point is cut back to the zero, so "05" becomes "0". Each setText
			// re-enters this method with the corrected text, which then passes all three checks,
			// and the cursor is placed at the end or just after the fix.
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
				if (arg0.toString().contains(".")) {
					if (arg0.length() - 1 - arg0.toString().indexOf(".") > 2) {
						arg0 = arg0.toString().subSequence(0,
								arg0.toString().indexOf(".") + 3);
						textv_display_money.setText(arg0);
						textv_display_money.setSelection(textv_display_money.getText().length());
					}
				}
				if (arg0.toString().trim().substring(0).equals(".")) {
					arg0 = "0" + arg0;
					textv_display_money.setText(arg0);
					textv_display_money.setSelection(2);
				}

				if (arg0.toString().startsWith("0")
						&& arg0.toString().trim().length() > 1) {
					if (!arg0.toString().substring(1, 2).equals(".")) {
						textv_display_money.setText(arg0.subSequence(0, 1));
						textv_display_money.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		textv_pay_product = (TextView) findViewById(R.id.textv_pay_product);
		// Opens the product web view for this application's MPID with type 1. displayEntity is set
		// in initData, which initialization runs before the screen can take clicks.
		textv_pay_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DisplayCollectActivity.this, PayProductWebView.class);
				intent.putExtra("mpid", displayEntity.getMPID());
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		payLinearLayout = (LinearLayout) findViewById(R.id.pay);
		productLinearLayout = (LinearLayout) findViewById(R.id.product);
	}

	/**
	 * Guards every click with ButtonUtils.isFastDoubleClick keyed on the commit button id,
	 * whichever view was clicked. It then validates the rows and the amount before submitting on a
	 * background thread.
	 */
	public void onClick(View v) {
		if(!ButtonUtils.isFastDoubleClick(R.id.btn_display_commit)) {
			super.onClick(v);
			switch (v.getId()) {
				case R.id.btn_display_commit:
					// Every row must carry a first-photo name; a single row without one blocks the
					// whole submit.
					boolean check = false;
					for (DisplayCollectEntity entity :displayCollectList) {
						if (entity.getIMAGE1NAME()==null || entity.getIMAGE1NAME().isEmpty()) {
							check = true;
						}
					}
					if (check) {
						ToastUtils.showToast(DisplayCollectActivity.this, "第一项必须要有一张照片");
						return;
					}

					// Rows whose PASS is not "1" need a reason. That covers rows the server sent
					// with another PASS value and rows changed through setCheck.
					boolean reasonCheck = false;
					for (DisplayCollectEntity entity :displayCollectList) {
						if (!"1".equals(entity.getPASS()) && (entity.getDISPLAYREASON()==null || entity.getDISPLAYREASON().isEmpty())) {
							reasonCheck = true;
						}
					}
					if (reasonCheck) {
						ToastUtils.showCenterToast(DisplayCollectActivity.this, "请输入原因！！！");
						return;
					}

					// The typed amount may not exceed AMOUNT from the server. Both are parsed as
					// whole numbers, and when either does not parse, the comparison is skipped and
					// submission continues.
					try {
						int a = Integer.parseInt(AMOUNT);
						int b = Integer.parseInt(textv_display_money.getText().toString());
						if (a < b) {
							ToastUtils.showToast(DisplayCollectActivity.this,"输入值不可大于当前执行费用！");
							return;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}

					// commit's Volley callbacks close the dialog opened here. commit runs off the
					// main thread because it reads and Base64-encodes every photo before it queues
					// the request.
					openProgressDialog("正在提交申请,请等待...");
					new Thread() {
						@Override
						public void run() {
							try {
								commit();
							} catch (Exception e) {
								try {
									e.printStackTrace();
								} catch (Exception e1) {
									Log.e("LoginThread", e1.getMessage());
								}
							}
						}
					}.start();
					break;
				default:
					break;
			}
		} else {
			ToastUtils.showToast(this, "请勿短时间内连续点击！");
		}
	}

	/**
	 * 将字符串转为json
	 */
	public String escapeJson(String s) {
		// Backslash-escapes quotes, backslashes, forward slashes and the control characters
		// backspace, form feed, newline, carriage return and tab, and copies every other character
		// unchanged. For example, a"b becomes a\"b, and a line break becomes a backslash followed
		// by n. commit applies it to each row's reason.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the submit body. It holds one object per row in list order, with both photos
	 * Base64-encoded from their paths, the photo names, MARK, PASS and the escaped reason, each
	 * replaced by an empty string when null or empty. Then come the header fields and the stored
	 * product list, and the whole body is posted as JSON.
	 */
	private void commit() throws JSONException, Exception {
		JSONObject displayObj = new JSONObject();
		JSONArray jsonArr = new JSONArray();
		for (int i=0;i<displayCollectList.size();i++) {
			JSONObject obj = new JSONObject();
			if (displayCollectList.get(i).getIMAGE1URL()!=null && !displayCollectList.get(i).getIMAGE1URL().isEmpty()) {
				obj.put("IMAGE1", AppUtils.encodeBase64FileCompressImage(displayCollectList.get(i).getIMAGE1URL()));
			} else {
				obj.put("IMAGE1", "");
			}
			if (displayCollectList.get(i).getIMAGE1NAME()!=null && !displayCollectList.get(i).getIMAGE1NAME().isEmpty()) {
				obj.put("IMAGE1NAME", displayCollectList.get(i).getIMAGE1NAME());
			} else {
				obj.put("IMAGE1NAME", "");
			}
			if (displayCollectList.get(i).getIMAGE2URL()!=null && !displayCollectList.get(i).getIMAGE2URL().isEmpty()) {
				obj.put("IMAGE2", AppUtils.encodeBase64FileCompressImage(displayCollectList.get(i).getIMAGE2URL()));
			} else {
				obj.put("IMAGE2", "");
			}
			if (displayCollectList.get(i).getIMAGE2NAME()!=null && !displayCollectList.get(i).getIMAGE2NAME().isEmpty()) {
				obj.put("IMAGE2NAME", displayCollectList.get(i).getIMAGE2NAME());
			} else {
				obj.put("IMAGE2NAME", "");
			}
			if (displayCollectList.get(i).getMARK()!=null && !displayCollectList.get(i).getMARK().isEmpty()) {
				obj.put("MARK", displayCollectList.get(i).getMARK());
			} else {
				obj.put("MARK", "");
			}
			if (displayCollectList.get(i).getPASS()!=null && !displayCollectList.get(i).getPASS().isEmpty()) {
				obj.put("PASS", displayCollectList.get(i).getPASS());
			} else {
				obj.put("PASS", "");
			}
			if (displayCollectList.get(i).getDISPLAYREASON()!=null && !displayCollectList.get(i).getDISPLAYREASON().isEmpty()) {
				obj.put("REASON", escapeJson(displayCollectList.get(i).getDISPLAYREASON()));
			} else {
				obj.put("REASON", "");
			}
			jsonArr.put(obj);
		}
		// Employee and department codes come from the logged-in user, MPID and CUSTID from the
		// entity passed in, and AMOUNT is the trimmed text of the amount field at the moment of
		// submission.
		displayObj.put("EMPCODE", mUserInfo.getEmpCode());
		displayObj.put("DEPTCODE", mUserInfo.getDeptCode());
		displayObj.put("MPID", displayEntity.getMPID());
		displayObj.put("CUSTID", displayEntity.getCUSTID());
		displayObj.put("ISIMP", ISIMP);
		displayObj.put("AMOUNT", textv_display_money.getText().toString().trim());
		displayObj.put("BEGINSDT", BEGINSDT);
		displayObj.put("BEGINEDT", BEGINEDT);
		if (messageFlag.equals("1")) {
			displayObj.put("EXPLAIN", strReason);
			displayObj.put("SYSTEM", systemFlag);
		}

		//产品信息提交
		SharedPreferences sp = getSharedPreferences("Product", Context.MODE_PRIVATE);
		// Reads the product list that setJsonData stored under the same preferences file and key
		// and sends it as the raw JSON array string; if nothing was stored, the value is empty.
		String payProduct = sp.getString("payProduct", "");
		displayObj.put("PRODUCR", payProduct);

		displayObj.put("data", jsonArr);

		// Volley delivers both listeners on the main thread, so they can close the progress dialog
		// and show toasts directly.
		String url = ipConfig + "/OnDemand/display/saveCollectionAction.action";
		JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, displayObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setSubmitJsonData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(DisplayCollectActivity.this,"网络超时，请重新提交！！");
				closeProgressDialog();
			}
		}) {
			// Sets the headers so the server receives the body as JSON in UTF-8.
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Accept", "application/json");
				headers.put("Content-Type", "application/json; charset=UTF-8");
				return headers;
			}
		};
		// Sets a 15000 ms timeout with one retry and a backoff multiplier of 1.0, so a slow server
		// gets a second attempt before the error toast appears.
		jsonRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1,1.0f));
		mQueue.add(jsonRequest);
	}

	/**
	 * Reads "state" as a string that holds an integer. A state of 1 shows the success toast,
	 * deletes the whole photo directory and finishes the screen; any other state does nothing
	 * visible, and a missing or non-string state is caught and printed.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setSubmitJsonData(JSONObject response) {
		try {
			int result = Integer.valueOf((String) response.get("state"));
			switch (result) {
				case 1:
					ToastUtils.showCenterToast(DisplayCollectActivity.this, "提交成功");
					FileUtils.deleteFile(new File(mSdRootPath));
					finish();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here: getDisplayApplyInfo uses mUserInfo, mQueue and displayEntity, so the
	 * request is issued last. The adapter wraps the same list object that setJsonData clears and
	 * refills, which is why notifyDataSetChanged is enough to refresh it.
	 */
	private void initData() {
		mUserInfo = AppUtils.getUserInfo(this);
		displayCollectList = new ArrayList<DisplayCollectEntity>();
		adapter = new DisplayCollectAdapter(displayCollectList,DisplayCollectActivity.this,showInfo);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		collectList.setAdapter(adapter);
		mQueue = Volley.newRequestQueue(this);
		displayEntity = (DisplayApplyEntity) getIntent().getSerializableExtra("DISPLAYENTITY");
		mContext = this;
		getDisplayApplyInfo();
	}

	/**
	 * Loads the application with a GET whose query carries the employee code, bill id, MPID and
	 * customer id. Whichever listener runs closes the progress dialog opened here.
	 */
	private void getDisplayApplyInfo() {
		openProgressDialog("正在处理数据，请等待...");
		String url = ipConfig + "/OnDemand/display/getConditionAction.action?"
				+"empCode=" + mUserInfo.getEmpCode()
				+"&billId=" + displayEntity.getBILLID()
				+"&mpId=" + displayEntity.getMPID()
				+"&custId=" + displayEntity.getCUSTID();
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setJsonData(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(DisplayCollectActivity.this, "网络异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jbr);
	}

	/**
	 * Handles the load response. State 0 only shows a toast, state 1 fills the screen, and any
	 * other state is ignored. An exception while parsing, such as a missing required key, stops
	 * processing at that point and is printed, so the views handled after it stay unset.
	 */
	private void setJsonData(JSONObject response) {
		try {
			String select="";
			int result = Integer.valueOf((String) response.get("state"));
			switch (result) {
				case 0:    //0-无数据
					ToastUtils.showCenterToast(DisplayCollectActivity.this, "无数据");
					break;
				case 1:   //1-获取成功
					JSONObject custObj = response.getJSONObject("cust");
					if (custObj.has("CUSTCODE")) {
						String CUSTCODE = custObj.getString("CUSTCODE");
						textv_display_cust_code.setText(CUSTCODE);
					}
					if (custObj.has("CUSTNAME")) {
						String CUSTNAME = custObj.getString("CUSTNAME");
						textv_display_cust_name.setText(CUSTNAME);
					}
					if (custObj.has("CUSTADDRESS")) {
						String CUSTADDRESS = custObj.getString("CUSTADDRESS");
						textv_display_cust_address.setText(CUSTADDRESS);
					}

					BEGINSDT = custObj.getString("BEGINSDT");
					BEGINEDT = custObj.getString("BEGINEDT");
					AMOUNT = custObj.getString("AMOUNT");
					// optString yields an empty string for a missing key, so these two values stay
					// empty instead of throwing like the getString calls around them.
					SYYJZE = TextUtils.isEmpty(custObj.optString("LASTMONEY"))? "" : custObj.optString("LASTMONEY");
					YGYJE = TextUtils.isEmpty(custObj.optString("ESTIMATEMONEY"))? "" : custObj.optString("ESTIMATEMONEY");
					String LOWEST = custObj.getString("LOWEST");
					String CUSTPATHWAY = custObj.getString("CUSTPATHWAY");
					ISIMP = custObj.getString("ISIMP");
					// Only "1" checks the yes button. A setChecked call that changes the selection
					// also reaches onCheckedChanged, so switching to the no button here runs the
					// branch that raises the close-execution dialog.
					if ("1".equals(ISIMP)) {
						rb_display_run_y.setChecked(true);
						rb_display_run_n.setChecked(false);
					} else {
						rb_display_run_y.setChecked(false);
						rb_display_run_n.setChecked(true);
					}
					textv_display_begin_date.setText(BEGINSDT);
					textv_display_end_date.setText(BEGINEDT);
					textv_display_money.setText(AMOUNT);
					textv_display_syyjze.setText(SYYJZE);
					textv_display_ygyje.setText(YGYJE);
					textv_display_purchase_amount.setText(LOWEST);
					// select becomes "0" when LOWEST is below YGYJE, for example LOWEST 1000 and
					// YGYJE 1200, and that one value is later given to every row. When YGYJE is
					// empty, select stays empty.
					if (!TextUtils.isEmpty(YGYJE) && Double.parseDouble(LOWEST) < Double.parseDouble(YGYJE)) {
						select = "0";
					}
					textv_display_cust_path.setText(CUSTPATHWAY);
					
					//计算采购成本率并且四舍五入
					String str;
					// The cost rate is AMOUNT divided by LOWEST times 100, rounded half up to two
					// places: AMOUNT 150 and LOWEST 1200 give 12.5, shown as "12.50%". A LOWEST of
					// exactly "0" shows "0.00%" without dividing.
					if(LOWEST!=null && !"0".equals(LOWEST)){
						double a = Float.parseFloat(AMOUNT)/Float.parseFloat(LOWEST)*100;
						DecimalFormat df = new DecimalFormat("0.00");
						df.setRoundingMode(RoundingMode.HALF_UP);
						str = df.format(a);
						textv_display_cost_rate.setText(str+"%");
					}else{
						textv_display_cost_rate.setText("0.00%");
					}

					// The list is cleared and refilled in place only when the response has "data";
					// without that key, the previous rows stay.
					if (response.has("data")) {
						displayCollectList.clear();
						JSONArray dataArray = response.getJSONArray("data");
						for (int i=0;i<dataArray.length();i++) {
							JSONObject obj = dataArray.getJSONObject(i);
							DisplayCollectEntity entity = new DisplayCollectEntity();
							String MARK = obj.getString("MARK");
							entity.setMARK(MARK);
							if (obj.has("TITLE")) {
								String TITLE = obj.getString("TITLE");
								entity.setTITLE(TITLE);
							}
							String LOGIC = obj.getString("LOGIC");
							// A LOGIC of "0" maps to one display label and any other value maps to
							// the other. The row keeps the label, not the code.
							if (LOGIC.equals("0")) {
								entity.setLOGIC("副陈列");
							} else {
								entity.setLOGIC("主陈列");
							}
							String VALUE = obj.getString("VALUE");
							entity.setVALUE(VALUE);
							String IMAGE1NAME = obj.getString("IMAGE1NAME");
							entity.setIMAGE1NAME(IMAGE1NAME);
							String IMAGE1URL = obj.getString("IMAGE1URL");
							entity.setIMAGE1URL(IMAGE1URL);
							String IMAGE2NAME = obj.getString("IMAGE2NAME");
							entity.setIMAGE2NAME(IMAGE2NAME);
							String IMAGE2URL = obj.getString("IMAGE2URL");
							entity.setIMAGE2URL(IMAGE2URL);
							String PASS = obj.getString("PASS");
							String REASON = obj.getString("REASON");
							entity.setDISPLAYREASON(REASON);
							// An empty PASS from the server is stored as "1", which exempts that
							// row from the reason check in onClick.
							if (PASS!=null && !PASS.isEmpty()) {
								entity.setPASS(PASS);
							} else {
								entity.setPASS("1");
							}
							entity.setSelectStatus(select);
							displayCollectList.add(entity);
						}
					}

					// A COSTGIVE of "1" shows the pay section and hides the product section; any
					// other value does the reverse.
					String type = custObj.getString("COSTGIVE");
					if ("1".equals(type)) {
						payLinearLayout.setVisibility(View.VISIBLE);
						productLinearLayout.setVisibility(View.GONE);
					} else {
						payLinearLayout.setVisibility(View.GONE);
						productLinearLayout.setVisibility(View.VISIBLE);
					}

					// The product array is stored as its JSON string under "payProduct" so that
					// onResume and commit can read it later; edit.commit writes it synchronously.
					JSONArray resarray = custObj.getJSONArray("PRODUCT");
					//产品用sharedPreferences存
					Log.i("*****",custObj.toString());
					SharedPreferences sp = getSharedPreferences("Product", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("payProduct", resarray.toString());
					edit.commit();

					// Each product adds price times nums. The compound += narrows the running sum
					// back to int after every step, so two products at price 12.5 with 3 boxes
					// each give 37 and then 74, not 75. A literal "null" price or count counts as
					// 0.
					int totalAmount = 0;
					String res = "";
					for (int i = 0; i < resarray.length(); i++) {
						JSONObject object = (JSONObject) resarray.get(i);
						float price = Float.valueOf("null".equals(object.optString("price"))?"0":object.optString("price"));
						int nums  = Integer.valueOf("null".equals(object.optString("nums"))?"0":object.optString("nums"));
						float val = price * nums;
						totalAmount += val;
						res += object.optString("productName")+"*"+object.optString("nums")+"箱"+ "\r\n";
					}
					textv_pay_product.setText("总金额："+totalAmount+"\r\n" + res);
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void bindListener() {
	}

	protected void unbindListener() {
	}

	/**
	 * Fetches one image over the network in the background, then shows it in the given dialog on
	 * the main thread. When the fetch or decode fails, the bitmap is null and a toast is shown
	 * instead.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;
		View imgEntryView;
		AlertDialog dialog;

		public DownloadImageTask(ImageView bmImage,View imgEntryView,AlertDialog dialog) {
			this.bmImage = bmImage;
			this.imgEntryView = imgEntryView;
			this.dialog = dialog;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap bitmap = null;
			try {
				// Any exception from opening or decoding the stream is logged and leaves bitmap
				// null, which onPostExecute treats as no picture.
				InputStream in = new URL(urldisplay).openStream();
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				bmImage.setImageBitmap(result);
				dialog.setView(imgEntryView);
				dialog.show();
			}else {
				ToastUtils.showToast(DisplayCollectActivity.this, "未检测到图片！！");
			}
		}
	}

	/**
	 * Shows the first photo of the row full-size in a dialog. In edit mode it decodes the local
	 * file named by IMAGE1NAME in the photo directory; in view-only mode it downloads IMAGE1URL.
	 * The ImageView goes into the img1 field, which TouchListener reads.
	 */
	public void getPhoto1(int row, int slot) {
		final View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		img1 = (ImageView) imgEntryView.findViewById(R.id.large_image);
		try {
			if (!"1".equals(showInfo)) {
				Bitmap bitmap = null;
				File file = new File(mSdRootPath + "/"+ displayCollectList.get(row).getIMAGE1NAME());
				if (!"".equals(displayCollectList.get(row).getIMAGE1NAME())) {
					bitmap = BitmapFactory.decodeFile(mSdRootPath + "/"+displayCollectList.get(row).getIMAGE1NAME());
					img1.setImageBitmap(bitmap);
					dialog.setView(imgEntryView);
					dialog.show();
				} else {
					ToastUtils.showToast(DisplayCollectActivity.this, "未检测到图片！！");
				}
			}else {
				new DownloadImageTask(img1,imgEntryView,dialog).execute(displayCollectList.get(row).getIMAGE1URL());
			}
		} catch (Exception e) {
			ToastUtils.showToast(DisplayCollectActivity.this, "图片加载失败！！");
		}
		
		// 点击布局消失.
		imgEntryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Follows the same flow as getPhoto1 for the second photo, using IMAGE2NAME and IMAGE2URL and
	 * a local ImageView instead of img1.
	 */
	public void getPhoto2(int row, int slot) {
		final View imgEntryView = LayoutInflater.from(mContext).inflate(R.layout.dialog_photo_entry, null);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
		try {
			if (!"1".equals(showInfo)) {
				File file = new File(mSdRootPath + "/"+displayCollectList.get(row).getIMAGE2NAME());
				Bitmap bitmap = null;
				if (!"".equals(displayCollectList.get(row).getIMAGE2NAME())) {
					bitmap = BitmapFactory.decodeFile(mSdRootPath + "/"+displayCollectList.get(row).getIMAGE2NAME());
					img.setImageBitmap(bitmap);
					dialog.setView(imgEntryView);
					dialog.show();
				} else {
					ToastUtils.showToast(DisplayCollectActivity.this, "未检测到图片！！");
				}
			}else {
				new DownloadImageTask(img,imgEntryView,dialog).execute(displayCollectList.get(row).getIMAGE2URL());
			}
		} catch (Exception e) {
			ToastUtils.showToast(DisplayCollectActivity.this, "图片加载失败！！");
		}
		// 点击布局消失.
		imgEntryView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
	}
    
	//启动照相机
	public void getPhoto(int row,int slot) {
		// Row and slot are kept in fields because the camera result carries neither. photoSlot of 1 means
		// the first photo; any other value means the second.
		photoRow = row;
		photoSlot = slot;
		// The camera is launched only when external storage is mounted. The file name joins the
		// employee code and CommonUtil.getFirstImageName with "|". The camera writes straight to
		// cameraUrl through EXTRA_OUTPUT, so onActivityResult needs nothing from the result
		// intent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			imgName = mUserInfo.getEmpCode() + "|" + CommonUtil.getFirstImageName();
			//设置图片保存位置
			File dir = new File(mSdRootPath);
			if (!dir.exists()) {
				// mkdir creates only the last level of the path, so this relies on the storage
				// root already existing.
				dir.mkdir();
			}
			cameraUrl = mSdRootPath + "/" + imgName;
			File file = new File(cameraUrl);		
			Uri u = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(intent, PHOTO_GRAPH);
		}else {
			ToastUtils.showToast(this, "没有SD卡");
		}
	}

	/**
	 * Stores the PASS value for the row at position; onClick reads it for the reason check, and
	 * commit sends it.
	 */
	public void setCheck(int position,String pass) {
		displayCollectList.get(position).setPASS(pass);
	}

	/**
	 * Handles the camera return for the row and slot that getPhoto saved. If the photo file has
	 * attributes but its aperture, datetime and exposure time are all missing, the picture is
	 * refused and the method returns before the list is refreshed. Otherwise the image is scaled
	 * with getSmallBitmap to 800 by 480, watermarked and written back over cameraUrl. Only when
	 * that save succeeds are the name and path stored in slot 1 or the other slot of photoRow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case PHOTO_GRAPH:
				if (cameraUrl != null && !cameraUrl.equals("")) {
					//水印
					if (PhotoAttrsUtil.getPhotoAttrs(cameraUrl) != null && PhotoAttrsUtil.getPhotoAttrs(cameraUrl).getAperture() == null && PhotoAttrsUtil.getPhotoAttrs(cameraUrl).getDatetime() == null
							&& PhotoAttrsUtil.getPhotoAttrs(cameraUrl).getExposure_time() == null) {
						ToastUtils.showCenterToast(this, "不要使用虚拟照片,请按照正规流程拍照完成任务！");
						return;
					}else {
						Bitmap bm = null;
						ImageProcessingTools imgTools = new ImageProcessingTools();
						bm = ImageProcessingTools.getSmallBitmap(cameraUrl, 800, 480);
						Bitmap bitmap = ZWH5FrameBase.addWatermark(bm,0);
						if (ImageProcessingTools.saveBitmapToFile(cameraUrl, bitmap)) {
							if (photoSlot == 1) {
								displayCollectList.get(photoRow).setIMAGE1NAME(imgName);
								displayCollectList.get(photoRow).setIMAGE1URL(cameraUrl);
							}else {
								displayCollectList.get(photoRow).setIMAGE2NAME(imgName);
								displayCollectList.get(photoRow).setIMAGE2URL(cameraUrl);
							}
						}else {
							ToastUtils.showToast(this, "图片保存失败！！");
						}
					}
					
				}else {
					ToastUtils.showToast(this, "图片路径不正确！！");
				}
				// Redraws the list so it shows a newly stored photo, or the unchanged row after a
				// failed save.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * When a dialog already exists, it is reused and only its text is changed.
	 */
	private void openProgressDialog(String text) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, text, false, null);
		} else {
			mProgressDialog.setMessage(text);
		}

		mProgressDialog.show();
	}

	/**
	 * The field is cleared after dismissing, so the next openProgressDialog builds a new dialog.
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}


	/**
	 * Yes sets ISIMP to "1", which takes effect at the next submit. No leaves ISIMP alone and
	 * raises the close-execution dialog; that dialog's confirm path in handler sets ISIMP to "0"
	 * and submits at once.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rb_display_run_y:
				ISIMP = "1";
				break;
			case R.id.rb_display_run_n:
				AlertDialogUtils.showExeDialogMessage(DisplayCollectActivity.this,handler, "关闭执行按钮将立即提交申请单，是否关闭？");
				break;
			default:
				break;
		}
	}

	@Override
	public void releaseMemory() {
	}

	// 显示图片的控件
	private ImageView img1, img2;
	// 线程池
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(2);

	/**
	 * Rebuilds the product summary from the stored list each time the screen comes back to the
	 * front, using the same totals rule as setJsonData, so changes made to the stored list while
	 * another screen was shown appear here. On the first resume nothing is stored yet, so the
	 * empty string fails to parse as a JSON array and the label is left as it was.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//支付清单，刷新同步变化
		SharedPreferences sp = getSharedPreferences("Product", Context.MODE_PRIVATE);
		String payProduct = sp.getString("payProduct", "");
		try {
			JSONArray resarray = new JSONArray(payProduct);
			int totalAmount = 0;
			String res = "";
			for (int i = 0; i < resarray.length(); i++) {
				JSONObject object = (JSONObject) resarray.get(i);
				float price = Float.valueOf("null".equals(object.optString("price"))?"0":object.optString("price"));
				int nums  = Integer.valueOf("null".equals(object.optString("nums"))?"0":object.optString("nums"));
				float val = price * nums;
				totalAmount += val;
				res += object.optString("productName")+"*"+object.optString("nums")+"箱"+ "\r\n";
			}
			textv_pay_product.setText("总金额："+totalAmount+"\r\n" + res);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pans and pinch-zooms img1 by rebuilding one matrix from the image matrix captured when the
	 * gesture started. A first finger starts drag mode, a second finger switches to zoom mode, and
	 * lifting any finger stops both. The matrix is applied to img1 after every event, and
	 * returning true keeps the gesture's events coming.
	 */
	private final class TouchListener implements View.OnTouchListener {
		/** 记录是拖拉照片模式还是放大缩小照片模式 */
		private int mode = 0;// 初始状态
		/** 拖拉照片模式 */
		private static final int MODE_DRAG = 1;
		/** 放大缩小照片模式 */
		private static final int MODE_ZOOM = 2;

		/** 用于记录开始时候的坐标位置 */
		private PointF startPoint = new PointF();
		/** 用于记录拖拉图片移动的坐标位置 */
		private Matrix matrix = new Matrix();
		/** 用于记录图片要进行拖拉时候的坐标位置 */
		private Matrix currentMatrix = new Matrix();

		/** 两个手指的开始距离 */
		private float startDis;
		/** 两个手指的中间点 */
		private PointF midPoint;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				//手指压下屏幕
				case MotionEvent.ACTION_DOWN:
					mode = MODE_DRAG;
					//记录ImageView当前的移动位置
					currentMatrix.set(img1.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					break;
				//手指在屏幕上移动，改事件会被不断触发
				case MotionEvent.ACTION_MOVE:
					//拖拉图片
					if (mode ==MODE_DRAG) {
						float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
						float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
						//在没有移动之前的位置上进行移动
						matrix.set(currentMatrix);
						// The translation is applied to a copy of the start matrix rather than
						// added up per event, so dx and dy are the total offset since the finger
						// went down.
						matrix.postTranslate(dx, dy);
					}
					//放大缩小图片
					else if (mode ==MODE_ZOOM ) {
						float endDis = distance(event);// 结束距离
						if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
							// The scale is the ratio of the current to the starting finger
							// distance, applied about the starting midpoint: fingers 100 px apart
							// that spread to 150 px give 1.5.
							float scale = endDis / startDis;// 得到缩放倍数
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale,midPoint.x,midPoint.y);
						}
					}
					break;
				//手指离开屏幕
				case MotionEvent.ACTION_UP:
					//当触点离开屏幕，但是屏幕上还有触点(手指)
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				//当屏幕上已经有触点(手指)，再有一个触点压下屏幕
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = MODE_ZOOM;
					//计算两个手指间的距离
					startDis = distance(event);
					//计算两个手指间的中间点
					if (startDis > 10f) { // 两个手指并拢在一起的时候像素大于10
						midPoint = mid(event);
						//记录当前ImageView的缩放倍数
						currentMatrix.set(img1.getImageMatrix());
					}
					break;
			}
			img1.setImageMatrix(matrix);
			return true;
		}
		/** 计算两个触摸点之间的距离 */
		private float distance(MotionEvent event) {
			// Straight-line distance between the first two pointers: points (0,0) and (30,40) give
			// 50.
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(x * x + y * y);
		}

		/** 计算两个触摸点的中点 */
		private PointF mid(MotionEvent event) {
			// Average of the first two pointers: (0,0) and (30,40) give (15,20).
			float sumX = event.getX(1) + event.getX(0);
			float sumY = event.getY(1) + event.getY(0);
			return new PointF(sumX / 2, sumY / 2);
		}
	}

	/**
	 * Applies the same drag and pinch logic as TouchListener to img2 instead of img1.
	 */
	private final class TouchListener2 implements View.OnTouchListener {
		/** 记录是拖拉照片模式还是放大缩小照片模式 */
		private int mode = 0;// 初始状态
		/** 拖拉照片模式 */
		private static final int MODE_DRAG = 1;
		/** 放大缩小照片模式 */
		private static final int MODE_ZOOM = 2;

		/** 用于记录开始时候的坐标位置 */
		private PointF startPoint = new PointF();
		/** 用于记录拖拉图片移动的坐标位置 */
		private Matrix matrix = new Matrix();
		/** 用于记录图片要进行拖拉时候的坐标位置 */
		private Matrix currentMatrix = new Matrix();

		/** 两个手指的开始距离 */
		private float startDis;
		/** 两个手指的中间点 */
		private PointF midPoint;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				//手指压下屏幕
				case MotionEvent.ACTION_DOWN:
					mode = MODE_DRAG;
					//记录ImageView当前的移动位置
					currentMatrix.set(img2.getImageMatrix());
					startPoint.set(event.getX(), event.getY());
					break;
				//手指在屏幕上移动，改事件会被不断触发
				case MotionEvent.ACTION_MOVE:
					//拖拉图片
					if (mode ==MODE_DRAG) {
						float dx = event.getX() - startPoint.x; // 得到x轴的移动距离
						float dy = event.getY() - startPoint.y; // 得到y轴的移动距离
						//在没有移动之前的位置上进行移动
						matrix.set(currentMatrix);
						matrix.postTranslate(dx, dy);
					}
					//放大缩小图片
					else if (mode ==MODE_ZOOM ) {
						float endDis = distance(event);// 结束距离
						if (endDis > 10f) { // 两个手指并拢在一起的时候像素大于10
							float scale = endDis / startDis;// 得到缩放倍数
							matrix.set(currentMatrix);
							matrix.postScale(scale, scale,midPoint.x,midPoint.y);
						}
					}
					break;
				//手指离开屏幕
				case MotionEvent.ACTION_UP:
					//当触点离开屏幕，但是屏幕上还有触点(手指)
				case MotionEvent.ACTION_POINTER_UP:
					mode = 0;
					break;
				//当屏幕上已经有触点(手指)，再有一个触点压下屏幕
				case MotionEvent.ACTION_POINTER_DOWN:
					mode = MODE_ZOOM;
					//计算两个手指间的距离
					startDis = distance(event);
					//计算两个手指间的中间点
					if (startDis > 10f) { // 两个手指并拢在一起的时候像素大于10
						midPoint = mid(event);
						//记录当前ImageView的缩放倍数
						currentMatrix.set(img2.getImageMatrix());
					}
					break;
			}
			img2.setImageMatrix(matrix);
			return true;
		}
		/** 计算两个触摸点之间的距离 */
		private float distance(MotionEvent event) {
			float x = event.getX(1) - event.getX(0);
			float y = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(x * x + y * y);
		}

		/** 计算两个触摸点的中点 */
		private PointF mid(MotionEvent event) {
			float sumX = event.getX(1) + event.getX(0);
			float sumY = event.getY(1) + event.getY(0);
			return new PointF(sumX / 2, sumY / 2);
		}
	}
}
