/*
 * Lets the user pick a department from the local database and download that department's
 * stocktaking customers and products from a sync server into the local database. A row click
 * passes the login ID, the hashed password, the department code and the handler to a confirm
 * dialog. The handler's VERIFY_PROMPT case probes the current server IP and then falls back
 * through ConfigSync.getIPs one address at a time; once an address answers, SEND_DATA shows a
 * download dialog. Confirming that dialog starts a Volley GET, whose JSON reply is parsed and
 * saved before the activity finishes with RESULT_DOWNLOAD. mTryIpCount is shared across all
 * attempts and is reset only in initData.
 */
package com.cytarix.pec.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.pec.adapter.DeptListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeptEntity;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.ClearableEditText;
import com.cytarix.pec.view.CustomProgress;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CkeckStockDownloadDataActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Result code passed to setResult in setJsonData right before finish, whatever the reply
	 * contained.
	 */
	private final static int RESULT_DOWNLOAD = 0x101;

	private ListView listv_checkstock_download_data;// 部门列表
	private DeptListAdapter deptListAdapter;// 部门Adapter
	/**
	 * Backing rows for the adapter. onItemClick indexes it by row position, and the search
	 * listener refills it in place.
	 */
	private List<DeptEntity> DeptList;// 部门数据
	private ManagerDB mDB;

	private Context mContext;
	/**
	 * Default display width in pixels, used to size the download dialog to 80% of the screen.
	 */
	private int width;
	/**
	 * Download dialog most recently shown; both of its buttons cancel it through this field.
	 */
	private Dialog dialog;

	// title
	private TextView textView_title_center; // header title

	private UserInfoEntity mUserInfo;// 用户信息

	/**
	 * MyHandler message codes. VERIFY_PROMPT starts the reachability check, RETRY_CONNECT tries
	 * the next fallback IP and SEND_DATA shows the download dialog. NET_ERROR and RETRY_ERROR end
	 * the retries with a toast.
	 */
	protected static final int SEND_DATA = 0x124;
	protected static final int NET_ERROR = 0x125;
	private static final int VERIFY_PROMPT = 0x123;
	private static final int RETRY_ERROR = 0x127;
	private static final int RETRY_CONNECT = 0x126;

	private RequestQueue mQueue;
	private MyHandler handler;
	/**
	 * Index of the next address in ConfigSync.getIPs to try. The RETRY_CONNECT case advances it,
	 * and only initData sets it back to 0, so fallbacks already used during this activity's life
	 * are not tried again.
	 */
	private int mTryIpCount;
	private CustomProgress mProgressDialog;
	private ClearableEditText mEditSearch;

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	// 初始化布局
	private void initView() {
		listv_checkstock_download_data = (ListView) findViewById(R.id.listv_checkstock_download_data);
		textView_title_center = (TextView) findViewById(R.id.textView_title_center);
		mEditSearch = (ClearableEditText)findViewById(R.id.medit_search);
		
		textView_title_center.setText("选择部门数据下载");
	}

	// 初始化数据
	private void initData() {
		mContext = this;
		// Queue for the download request; onDestroy stops it.
		mQueue = Volley.newRequestQueue(mContext);
		mDB = new ManagerDB(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		DeptList = new ArrayList<DeptEntity>();
		// Empty filter string here; the search listener passes the typed text to the same query.
		DeptList = mDB.getDeptList("");
		deptListAdapter = new DeptListAdapter(mContext, DeptList);
		listv_checkstock_download_data.setAdapter(deptListAdapter);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		mTryIpCount = 0;
		// A Handler created without a looper binds to the looper of the thread running initData,
		// so messages posted from network callbacks are handled on that thread.
		handler = new MyHandler(this);
	}

	/**
	 * Holds the activity only through a weak reference, so queued messages do not keep a destroyed
	 * activity reachable through the handler.
	 */
	static class MyHandler extends Handler {

		WeakReference<CkeckStockDownloadDataActivity> myActivity;

		public MyHandler(CkeckStockDownloadDataActivity act) {
			myActivity = new WeakReference<CkeckStockDownloadDataActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			CkeckStockDownloadDataActivity myAct = myActivity.get();
			// Each case reads its arguments from the message bundle under EMPID, PWD and DEPTCODE,
			// plus IP for SEND_DATA. These are the keys uploadSyncBaseOnNet writes.
			switch (msg.what) {
			// 验证过程中网络提示
			case VERIFY_PROMPT:
				String empId2 = msg.getData().getString("EMPID");
				String pwd2 = msg.getData().getString("PWD");
				String deptCode2 = msg.getData().getString("DEPTCODE");
				myAct.showPromptInfo(empId2, pwd2, deptCode2);
				break;
			case SEND_DATA:// 显示下载对话框
				String ip = msg.getData().getString("IP");
				String empId = msg.getData().getString("EMPID");
				String pwd = msg.getData().getString("PWD");
				String deptCode = msg.getData().getString("DEPTCODE");
				myAct.showDownloadDialog(ip, empId, pwd, deptCode);
				break;
			case NET_ERROR:
				ToastUtils.showCenterToast(myAct, R.string.message_net_error);
				break;
			case RETRY_ERROR:
				ToastUtils.showCenterToast(myAct, "服务器异常！");
				break;
			case RETRY_CONNECT:
				// Post-increment. With two fallback IPs, the first retry uses index 0 and leaves
				// the count at 1, and the second uses index 1 and leaves 2. After that, the size
				// check in uploadSyncBaseOnNet (2 < 2 is false) stops retrying before this get
				// could run past the list.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);

				String empId1 = msg.getData().getString("EMPID");
				String pwd1 = msg.getData().getString("PWD");
				String deptCode1 = msg.getData().getString("DEPTCODE");

				myAct.uploadSyncBaseOnNet(tryIP, empId1, pwd1, deptCode1);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 获取布局文件ID
	 * 
	 * @return
	 */
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_check_stock_dwnload_data;
	}

	/**
	 * 用于添加监听器
	 */
	@Override
	protected void bindListener() {
		listv_checkstock_download_data.setOnItemClickListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	/**
	 * 释放内存
	 */
	@Override
	public void releaseMemory() {
	}

	@Override
	protected void unbindListener() {
		// Only the row click listener is removed; the search delegate stays attached.
		listv_checkstock_download_data.setOnItemClickListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue's dispatchers and closes the database opened in initData.
		mQueue.stop();
		mDB.closeDB();
	}

	/**
	 * 部门列表item监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final String empId = mUserInfo.getLoginId();
		// The password is sent as its lowercase MD5 hash, never as stored.
		final String pwd = EncoderHandler.encodeByMD5(mUserInfo.getPassWord()).toLowerCase();
		final String deptCode = DeptList.get(position).getDeptCode();
		// MyHandler's VERIFY_PROMPT case expects these same three values under EMPID, PWD and
		// DEPTCODE.
		AlertDialogUtils.showExeDialog1(mContext, handler, "下载数据将清除之前的，若有未上传的数据请先同步，是否继续下载？", empId, pwd, deptCode);

	}

	/**
	 * 连接服务器
	 * 
	 * @param ip
	 * @param empId
	 * @param pwd
	 */
	private void downloadData(final String ip, final String empId, final String pwd, final String deptCode) {
		// GET URL on the address that passed the probe, with empId, pwd and deptCode appended as
		// query parameters exactly as given.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownInvCustServlet?empId=" + empId + "&pwd=" + pwd
				+ "&deptCode=" + deptCode;
		// A null request body makes Volley use GET. Volley delivers both listeners on the main
		// thread, so setJsonData can show toasts and dialogs directly.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				setJsonData(response, deptCode);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the progress dialog closes but the activity stays open, unlike
				// setJsonData, which always finishes.
				closeProgressDialog();
				ToastUtils.showCenterToast(mContext, "服务器异常！");
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	protected void setJsonData(JSONObject response, String deptCode) {
		boolean result = false;
		boolean pResult = false;
		JSONObject jsonObj;
		try {
			List<InventoryCustomerEntity> responseList = new ArrayList<InventoryCustomerEntity>();
			List<ProductEntity> productList = new ArrayList<ProductEntity>();

			// status arrives as a JSON string and is parsed to an int. 0 means no customers in
			// range, 1 means data, 2 means the login check failed and 3 means a server error. Any
			// other value shows nothing.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "该范围没有盘点客户");
				break;
			case 1:
				jsonObj = response.getJSONObject("data");
				JSONArray jsonArray = jsonObj.getJSONArray("inventory_customer");
				for (int i = 0; i < jsonArray.length(); i++) {
					InventoryCustomerEntity entity = new InventoryCustomerEntity();

					entity.setINV_CUST_ID(jsonArray.getJSONObject(i).getString("inv_cust_id"));
					entity.setCUST_ID(jsonArray.getJSONObject(i).getString("cust_id"));
					entity.setCUST_ADDR(jsonArray.getJSONObject(i).getString("cust_addr"));
					entity.setSEQ_NO(jsonArray.getJSONObject(i).getString("seq_no"));
					entity.setACTIVE(jsonArray.getJSONObject(i).getString("active"));
					entity.setCOMPANY_CODE(jsonArray.getJSONObject(i).getString("company_code"));
					entity.setINV_CUST_CODE(jsonArray.getJSONObject(i).getString("inv_cust_code"));
					// longitude and latitude are optional, and a missing key leaves the field
					// unset. A missing required key throws JSONException and aborts the parse
					// before anything is saved.
					if (jsonArray.getJSONObject(i).has("longitude")) {
						entity.setLONGITUDE(jsonArray.getJSONObject(i).getString("longitude"));
					}
					if (jsonArray.getJSONObject(i).has("latitude")) {
						entity.setLATITUDE(jsonArray.getJSONObject(i).getString("latitude"));
					}
					entity.setCUST_NAME(jsonArray.getJSONObject(i).getString("cust_name"));
					entity.setCUST_TYPE_ID(jsonArray.getJSONObject(i).getString("cust_type_id"));
					entity.setCUST_CODE(jsonArray.getJSONObject(i).getString("cust_code"));
					entity.setDEPT_CODE(jsonArray.getJSONObject(i).getString("dept_code"));
					responseList.add(entity);
				}

				JSONArray jsonArrayProduct = jsonObj.getJSONArray("manager_sales_product");
				for (int i = 0; i < jsonArrayProduct.length(); i++) {
					ProductEntity pEntity = new ProductEntity();

					pEntity.setPRODUCT_ID(jsonArrayProduct.getJSONObject(i).getString("product_id"));
					pEntity.setPRODUCT_CODE(jsonArrayProduct.getJSONObject(i).getString("product_code"));
					pEntity.setPRODUCT_NAME(jsonArrayProduct.getJSONObject(i).getString("product_name"));
					pEntity.setPRODUCT_PINYIN(jsonArrayProduct.getJSONObject(i).getString("product_pinyin"));
					pEntity.setCATEGORY_ID(jsonArrayProduct.getJSONObject(i).getString("category_id"));
					// These product fields are optional; the keys read without a has check are
					// required.
					if (jsonArrayProduct.getJSONObject(i).has("product_s_name")) {
						pEntity.setPRODUCT_S_NAME(jsonArrayProduct.getJSONObject(i).getString("product_s_name"));
					}
					if (jsonArrayProduct.getJSONObject(i).has("batch_unit")) {
						pEntity.setBATCH_UNIT(jsonArrayProduct.getJSONObject(i).getString("batch_unit"));
					}
					if (jsonArrayProduct.getJSONObject(i).has("unit")) {
						pEntity.setUNIT(jsonArrayProduct.getJSONObject(i).getString("unit"));
					}
					if (jsonArrayProduct.getJSONObject(i).has("specification")) {
						pEntity.setSPECIFICATION(jsonArrayProduct.getJSONObject(i).getString("specification"));
					}
					if (jsonArrayProduct.getJSONObject(i).has("order_price")) {
						pEntity.setORDER_PRICE(jsonArrayProduct.getJSONObject(i).getString("order_price"));
					}
					if (jsonArrayProduct.getJSONObject(i).has("description")) {
						pEntity.setDESCRIPTION(jsonArrayProduct.getJSONObject(i).getString("description"));
					}
					pEntity.setACTIVE(jsonArrayProduct.getJSONObject(i).getString("active"));
					pEntity.setCATEGORY_ID(jsonArrayProduct.getJSONObject(i).getString("category_id"));
					pEntity.setCOMPANY_CODE(jsonArrayProduct.getJSONObject(i).getString("company_code"));
					pEntity.setUPDATER(jsonArrayProduct.getJSONObject(i).getString("updater"));
					pEntity.setUPDATE_DT(jsonArrayProduct.getJSONObject(i).getString("update_dt"));
					pEntity.setDEPTCODE(jsonArrayProduct.getJSONObject(i).getString("dept_code"));

					productList.add(pEntity);
				}

				// Products are saved only when at least one customer came back. A reply with no
				// customers saves nothing and shows no toast.
				if (responseList.size() > 0) {
					result = mDB.saveInvCustToDB(responseList, deptCode);
					pResult = mDB.saveProduceToDB(productList, deptCode);
					// Success is reported only when both saves return true.
					if (result && pResult) {
						ToastUtils.showToast(mContext, "数据解析完成！");
					} else {
						ToastUtils.showCenterToast(mContext, "保存信息失败！");
					}
				}
				break;
			case 2:
				ToastUtils.showCenterToast(mContext, "账号密码验证失败！");
				break;
			case 3:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
		// Runs after every status and after JSON errors. It closes the progress dialog, sets
		// RESULT_DOWNLOAD and finishes, so the caller gets the same code whether or not data was
		// saved.
		closeProgressDialog();
		setResult(RESULT_DOWNLOAD);
		finish();

	}

	// 显示下载确认对话框
	private void showDownloadDialog(final String ip, final String empId, final String pwd, final String deptCode) {
		View diaView = View.inflate(mContext, R.layout.dialog_download, null);
		Button btnLeft = (Button) diaView.findViewById(R.id.dialog_left_btn);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					// peekDecorView returns null when the window has no decor yet; hiding the
					// keyboard is then skipped.
					View view = dialog.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					dialog.cancel();
				}
			}
		});

		Button btnRight = (Button) diaView.findViewById(R.id.dialog_right_btn);
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The progress dialog opens before the request is queued, and this dialog is
				// cancelled right after. The reply or error callback closes the progress dialog
				// later.
				openProgressDialog("正在下载,请等待...");
				downloadData(ip, empId, pwd, deptCode);

				if (dialog != null) {
					View view = dialog.getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					dialog.cancel();
				}
			}
		});
		dialog = new Dialog(mContext, R.style.my_dialog_style);
		dialog.setContentView(diaView);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// For example, a display width of 1080 gives 864.
		params.width = (int) (width * 0.8);
		dialog.getWindow().setAttributes(params);
		// Neither the back key nor an outside tap dismisses the dialog; only its two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	protected void showPromptInfo(String empId, String pwd, String deptCode) {
		// With no connection the flow ends with a toast; nothing is retried and mTryIpCount is
		// left as it was.
		if (!NetUtils.isConnected(mContext)) {
			ToastUtils.showCenterToast(mContext, R.string.message_net_error);
		} else {
			// The first probe goes to the current IP, and fallback addresses are tried only after
			// it fails.
			String ip = NetUtils.getCurrentIP(mContext);
			uploadSyncBaseOnNet(ip, empId, pwd, deptCode);

		}
	}

	private void uploadSyncBaseOnNet(final String ip, final String empId, final String pwd, final String deptCode) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

			@Override
			public void onFinish(String response) {
				// Only an exact match with FLAG_NET_WORK counts as reachable. Any other body moves
				// on to the fallback IPs, just as an error does.
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					// Results go through the handler rather than touching views here. The bundle
					// carries ip so the download uses the address that answered.
					Message msg = new Message();
					msg.what = SEND_DATA;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					bundle.putString("EMPID", empId);
					bundle.putString("PWD", pwd);
					bundle.putString("DEPTCODE", deptCode);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					// This check runs before RETRY_CONNECT increments mTryIpCount, which keeps
					// that get inside the list.
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg1 = new Message();
						msg1.what = RETRY_CONNECT;
						Bundle bundle1 = new Bundle();
						bundle1.putString("EMPID", empId);
						bundle1.putString("PWD", pwd);
						bundle1.putString("DEPTCODE", deptCode);
						msg1.setData(bundle1);
						handler.sendMessage(msg1);
					} else {
						// Running out of addresses after a non-matching response shows the network
						// toast. Running out after an error shows RETRY_ERROR's server toast
						// instead.
						handler.sendEmptyMessage(NET_ERROR);
					}
				}

			}

			@Override
			public void onError(boolean error) {
				// onError(false) does nothing: no retry and no toast.
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg2 = new Message();
						msg2.what = RETRY_CONNECT;
						Bundle bundle2 = new Bundle();
						bundle2.putString("EMPID", empId);
						bundle2.putString("PWD", pwd);
						bundle2.putString("DEPTCODE", deptCode);
						msg2.setData(bundle2);
						handler.sendMessage(msg2);
					} else {
						handler.sendEmptyMessage(RETRY_ERROR);
					}
				}
			}
		});

	}

	private void openProgressDialog(String message) {
		// Reuses the existing progress dialog by updating its message; otherwise a new one is
		// created.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The field is cleared even when the dialog was not showing, so the next
		// openProgressDialog builds a fresh one.
		mProgressDialog = null;
	}
	
	/**
	 * Registered in bindListener, this delegate re-queries departments on every text change.
	 */
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {

		@Override
		public void onProvider(String value) {
			// Refilled in place, so DeptList stays the same object that onItemClick indexes by
			// position; notifyDataSetChanged then redraws the rows.
			DeptList.clear();
			DeptList.addAll(mDB.getDeptList(value));
			deptListAdapter.notifyDataSetChanged();
		}
		
	};
}
