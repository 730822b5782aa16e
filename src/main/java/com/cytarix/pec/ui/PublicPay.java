/*
 * Android screen for paying a deposit to a business account. The user enters an account number,
 * and the screen posts one deposit-detail JSON record per line of the ApplyEntity from the
 * launching Intent. After that it chains follow-up status requests chosen by the MARK extra.
 * initData copies the Intent extras into fields and picks a sync server host into mIP once, and
 * every later request reads those fields and that host. The first submission goes through
 * HttpUtil, follow-ups go through the shared Volley queue, and their handlers close the shared
 * progress dialog and usually redirect with FLAG_ACTIVITY_CLEAR_TOP before finishing this
 * activity.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;
import com.cytarix.pec.view.CustomProgress;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对公付款
 */
public class PublicPay extends AbstractBaseActivity {
	/**
	 * Account number typed by the user. Its text is sent as TO_BUSINESS_ACCOUNT in every record,
	 * and it must be at least 13 characters before a submit proceeds.
	 */
	private EditText edt_public_code;
	private Context mContext;
	private Bitmap qr_bitmap;
	private ImageView imgvDepositImg;
	private static final int RESULT_DEPOSIT_IMG = 784;
	/**
	 * Sale point from the SALEPOINT extra. It is only forwarded, under the same key, to the
	 * activities this screen redirects to.
	 */
	private SalePointEntity myCust;
	private int mTryIpCount;
	/**
	 * Created in initData with the no-argument Handler constructor, so it is bound to the looper
	 * of the thread running initData, and failure codes posted from callbacks are handled there.
	 */
	private MyHandler mHandler;
	/**
	 * Volley queue for every follow-up status request. Volley delivers listener and error
	 * callbacks on the main thread.
	 */
	private RequestQueue mQueue;
	private List<CheckEntity> checkList;
	private String type;
	private String visitTaskId;
	private String applyType = "1";
	/**
	 * Apply data from the ApplyEntity extra. If it is null, a submit fails at once with message
	 * 514; otherwise each entry of its list becomes one deposit-detail record.
	 */
	private ApplyEntity applyEntity;
	/*押金单所需数据*/
	private String AMT;
	private String CUST_ID;
	private String DEPOSIT_TYPE;
	private String PAY_METHOD;
	private String PAY_ACCOUNT_TYPE;
	private String QR_CODE;
	private String ORDER_NO ;
	private String ACTIVE;
	private String COMPANY_CODE;
	private String DEPT_CODE ;
	private String EMP_CODE ;
	private String CREATE_DT ;
	private String UPDATE_DT ;
	private String ASSETS_ID;
	private String ASSETS_APPLY_DETIAL_ID;
	/**
	 * Filled from the APPLY_CODE extra rather than an ASSETS_APPLY_CODE key. It is sent as
	 * APPLY_CODE in the records and as ApplyCode in the deposit-status queries.
	 */
	private String ASSETS_APPLY_CODE;
	private String ASSETS_CODE;
	private Button btn_submit_public;
	/**
	 * Coordinates stay 0 when the extra is missing or is exactly "0". They are appended as-is to
	 * the SaveAeStatusServlet and SaveMoveStatusServlet queries.
	 */
	private double loc_lat=0;
	private double loc_lng=0;
	private String CHECK_ID;
	/**
	 * Route selector read from the MARK extra, "" when absent. "111" and "222" pick their own
	 * follow-up after a saved deposit, and any other value, including "", takes the
	 * changeDepositStatus4 path; "000" additionally triggers the redirect in
	 * setUploadApplyJsonData.
	 */
	private String MARK;
	/**
	 * Written by setUploadApplyJsonData from the latest acceptance reply and read immediately
	 * afterwards in the same call.
	 */
	private boolean acceptSucceeded = true;
	private TextView textv_pay_num;
	private String OUR_ORDER_NO;
	/**
	 * Sync server host chosen once in initData. Every request URL built in this class starts with
	 * it.
	 */
	private String mIP;
	/**
	 * Shared progress dialog. closeProgressDialog sets it to null, so the next openProgressDialog
	 * creates a new one instead of reusing it.
	 */
	private CustomProgress mProgressDialog;


	@Override
	protected int getLayoutResID() {
		return R.layout.public_pay;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}

	/**
	 * Normalises each string extra that is absent or empty to "", so later URL concatenation and
	 * the MARK.equals checks do not meet null. SALEPOINT, CHECKLIST and ApplyEntity are kept as
	 * deserialised objects.
	 */
	private void initData() {
		mContext = this;

		myCust = (SalePointEntity) getIntent().getSerializableExtra(
				"SALEPOINT");
		checkList=(List<CheckEntity>) getIntent().getSerializableExtra("CHECKLIST");
		Intent intent = getIntent();
		if(intent.getStringExtra("VISIT_TASK_ID") != null && !intent.getStringExtra("VISIT_TASK_ID").equals("")) {

			visitTaskId = intent.getStringExtra("VISIT_TASK_ID");
		}else {
			visitTaskId = "";
		}

		/**
		 * 获取申请信息
		 */
		if((ApplyEntity) intent.getSerializableExtra("ApplyEntity")!=null){
			applyEntity = (ApplyEntity) intent.getSerializableExtra("ApplyEntity");
		}else{
			applyEntity = null;
		}
		/**
		 * 获取押金单所需数据
		 */
		if(intent.getStringExtra("AMT") != null && !intent.getStringExtra("AMT").equals("")) {

			AMT = intent.getStringExtra("AMT");
		}else {
			AMT = "";
		}
		if(intent.getStringExtra("CUST_ID") != null && !intent.getStringExtra("CUST_ID").equals("")) {

			CUST_ID = intent.getStringExtra("CUST_ID");
		}else {
			CUST_ID = "";
		}
		if(intent.getStringExtra("DEPOSIT_TYPE") != null && !intent.getStringExtra("DEPOSIT_TYPE").equals("")) {

			DEPOSIT_TYPE = intent.getStringExtra("DEPOSIT_TYPE");
		}else {
			DEPOSIT_TYPE = "";
		}
		if(intent.getStringExtra("PAY_METHOD") != null && !intent.getStringExtra("PAY_METHOD").equals("")) {

			PAY_METHOD = intent.getStringExtra("PAY_METHOD");
		}else {
			PAY_METHOD = "";
		}
		if(intent.getStringExtra("PAY_ACCOUNT_TYPE") != null && !intent.getStringExtra("PAY_ACCOUNT_TYPE").equals("")) {

			PAY_ACCOUNT_TYPE = intent.getStringExtra("PAY_ACCOUNT_TYPE");
		}else {
			PAY_ACCOUNT_TYPE = "";
		}
		if(intent.getStringExtra("QR_CODE") != null && !intent.getStringExtra("QR_CODE").equals("")) {
			QR_CODE = intent.getStringExtra("QR_CODE");
		}else {
			QR_CODE = "";
		}
		if(intent.getStringExtra("ORDER_NO") != null && !intent.getStringExtra("ORDER_NO").equals("")) {

			ORDER_NO = intent.getStringExtra("ORDER_NO");
		}else {
			ORDER_NO = "";
		}
		if(intent.getStringExtra("ACTIVE") != null && !intent.getStringExtra("ACTIVE").equals("")) {

			ACTIVE = intent.getStringExtra("ACTIVE");
		}else {
			ACTIVE = "";
		}
		if(intent.getStringExtra("COMPANY_CODE") != null && !intent.getStringExtra("COMPANY_CODE").equals("")) {

			COMPANY_CODE = intent.getStringExtra("COMPANY_CODE");
		}else {
			COMPANY_CODE ="";
		}
		if(intent.getStringExtra("DEPT_CODE") != null && !intent.getStringExtra("DEPT_CODE").equals("")) {

			DEPT_CODE = intent.getStringExtra("DEPT_CODE");
		}else {
			DEPT_CODE = "";
		}
		if(intent.getStringExtra("EMP_CODE") != null && !intent.getStringExtra("EMP_CODE").equals("")) {

			EMP_CODE = intent.getStringExtra("EMP_CODE");
		}else {
			EMP_CODE = "";
		}
		if(intent.getStringExtra("CREATE_DT") != null && !intent.getStringExtra("CREATE_DT").equals("")) {

			CREATE_DT = intent.getStringExtra("CREATE_DT");
		}else {
			CREATE_DT = "";
		}
		if(intent.getStringExtra("UPDATE_DT") != null && !intent.getStringExtra("UPDATE_DT").equals("")) {

			UPDATE_DT = intent.getStringExtra("UPDATE_DT");
		}else {
			UPDATE_DT = "";
		}
		if(intent.getStringExtra("ASSETS_ID") != null && !intent.getStringExtra("ASSETS_ID").equals("")) {

			ASSETS_ID = intent.getStringExtra("ASSETS_ID");
		}else {
			ASSETS_ID = "";
		}
		if(intent.getStringExtra("ASSETS_APPLY_DETIAL_ID") != null && !intent.getStringExtra("ASSETS_APPLY_DETIAL_ID").equals("")) {

			ASSETS_APPLY_DETIAL_ID = intent.getStringExtra("ASSETS_APPLY_DETIAL_ID");
		}else {
			ASSETS_APPLY_DETIAL_ID = "";
		}
		if(intent.getStringExtra("APPLY_CODE") != null && !intent.getStringExtra("APPLY_CODE").equals("")) {

			ASSETS_APPLY_CODE = intent.getStringExtra("APPLY_CODE");
		}else {
			ASSETS_APPLY_CODE = "";
		}
		if(intent.getStringExtra("ASSETS_CODE") != null && !intent.getStringExtra("ASSETS_CODE").equals("")) {

			ASSETS_CODE = intent.getStringExtra("ASSETS_CODE");
		}else {
			ASSETS_CODE = "";
		}
		// Only a missing extra or the exact string "0" yields 0. Any other value goes through
		// Double.parseDouble and must be numeric, so "31.2" becomes 31.2.
		if(intent.getStringExtra("latitude") != null && !intent.getStringExtra("latitude").equals("0")) {

			loc_lat = Double.parseDouble(intent.getStringExtra("latitude"));
		}else {
			loc_lat = 0;
		}
		if(intent.getStringExtra("longitude") != null && !intent.getStringExtra("longitude").equals("0")) {

			loc_lng = Double.parseDouble(intent.getStringExtra("longitude"));
		}else {
			loc_lng = 0;
		}
		if(intent.getStringExtra("CHECK_ID") != null && !intent.getStringExtra("CHECK_ID").equals("")) {

			CHECK_ID = intent.getStringExtra("CHECK_ID");
		}else {
			CHECK_ID = "";
		}
		if(intent.getStringExtra("MARK") != null && !intent.getStringExtra("MARK").equals("")) {
			MARK =  intent.getStringExtra("MARK");
		}else {
			MARK = "";
		}
		// Created before any click can happen, because submit failures post to mHandler and the
		// follow-up requests go to mQueue.
		mHandler = new MyHandler(this);
		mQueue = Volley.newRequestQueue(this);
		// 随机选取同步服务地址
		int index = new Random().nextInt(6);
		String[] updateIPs = mContext.getResources().getStringArray( R.array.ws_ip_sync_ecrc );
		mIP = index<updateIPs.length ? updateIPs[index] : updateIPs[0];
	}

	private void initView() {
		edt_public_code = (EditText) findViewById(R.id.edt_public_code);
		btn_submit_public = (Button) findViewById(R.id.btn_submit_public);

		edt_public_code.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
										  int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String inputText = s.toString();
				// Fires only when the whole content is the single character "0", as when a zero is
				// typed as the first digit, and clears it. Longer text that starts with 0, such as
				// pasted text, is left unchanged.
				if (((s.toString().length() == 1) && inputText.equals("0"))) {
					ToastUtils.showCenterToast(PublicPay.this, "账号不以 0 开头！");
					s.clear();
				}
			}
		});
	}

	@Override
	protected void bindListener() {
		// Needs btn_submit_public, which initView finds, and routes the tap to this activity's
		// onClick.
		btn_submit_public.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		btn_submit_public.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_submit_public:
				// A tap flagged by WidgetController.isFastDoubleClick is ignored. A 12-character
				// account only shows the length toast, while 13 or more characters opens the
				// dialog and submits.
				if (!WidgetController.isFastDoubleClick()) {
					if (edt_public_code.getText().length() < 13) {
						ToastUtils
								.showCenterToast(this, "账号长度不得小于  13 位！");
						return;
					}
					openProgressDialog("正在操作,请稍后...");
					// Anything thrown while building or sending, such as a NumberFormatException
					// from a non-numeric line AMT or a null list, becomes message 514. That closes
					// the dialog and shows the failure toast.
					try {
						checkOKResult();
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(514);
					}

				}
				break;
			default:
				break;
		}
	}


	/**
	 * 提交押金明细
	 */
	private void checkOKResult() throws Exception {
		// Without an ApplyEntity nothing is sent and message 514 reports it. With one, every
		// ApplyDetailEntity adds one object to the ASSETS_DEPOSIT_DETAIL array, and the whole
		// array goes out in a single request.
		if(applyEntity!=null){
			List<ApplyDetailEntity>  list = applyEntity.getList();
			JSONArray ASSETS_DEPOSIT_DETAIL_ARRAY = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			for(ApplyDetailEntity ade:list) {
				JSONObject ASSETS_DEPOSIT_DETAIL = new JSONObject();
				/**
				 * 【终端支付表的ID，UUID】
				 */
				ASSETS_DEPOSIT_DETAIL.put("ASSETS_DEPOSIT_DETAIL_ID", GuidUtils.GenerateGUID());

				if(ASSETS_ID != null && !ASSETS_ID.isEmpty()) {
					ASSETS_DEPOSIT_DETAIL.put("APPLY_CODE", ASSETS_APPLY_CODE);
				}else {
					ASSETS_DEPOSIT_DETAIL.put("APPLY_CODE", ASSETS_APPLY_CODE);
				}
				if(ASSETS_ID != null && !ASSETS_ID.isEmpty()) {
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_CODE", ASSETS_CODE);
				}else {
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_CODE", ASSETS_CODE);
				}
				// A non-empty ASSETS_ID describes one asset from Intent values: QTY "1", with AMT
				// and APPLY_DETAIL_ID from the extras. An empty one sends ASSETS_ID "-" and takes
				// quantity, amount and detail id from the list line.
				if(ASSETS_ID != null && !ASSETS_ID.isEmpty() && !ASSETS_ID.equals("")) {
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_ID", ASSETS_ID);
				}else {
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_ID", "-");
				}
				ASSETS_DEPOSIT_DETAIL.put("CUST_ID", CUST_ID);
				ASSETS_DEPOSIT_DETAIL.put("DEPOSIT_TYPE", DEPOSIT_TYPE);
				if(ASSETS_ID != null && !ASSETS_ID.isEmpty()) {
					ASSETS_DEPOSIT_DETAIL.put("QTY", "1");
				}else {
					ASSETS_DEPOSIT_DETAIL.put("QTY", ade.getEntity().getAMOUNT());
				}
				if(ASSETS_ID != null && !ASSETS_ID.isEmpty()) {
					ASSETS_DEPOSIT_DETAIL.put("AMT", AMT);
				}else {
					// Line amount is quantity times unit price. For example, AMOUNT 3 with AMT
					// "150" gives "450.0".
					ASSETS_DEPOSIT_DETAIL.put("AMT", String.valueOf(ade.getEntity().getAMOUNT()*Float.parseFloat(ade.getAMT())));
				}
				ASSETS_DEPOSIT_DETAIL.put("ACTIVE", ACTIVE);
				ASSETS_DEPOSIT_DETAIL.put("PROCESS_FLAG", "");
				ASSETS_DEPOSIT_DETAIL.put("COMPANY_CODE", COMPANY_CODE);
				ASSETS_DEPOSIT_DETAIL.put("DEPT_CODE", DEPT_CODE);
				ASSETS_DEPOSIT_DETAIL.put("EMP_CODE", EMP_CODE);
				ASSETS_DEPOSIT_DETAIL.put("CREATE_DT", CREATE_DT);
				ASSETS_DEPOSIT_DETAIL.put("UPDATE_DT", UPDATE_DT);
				if(visitTaskId != null && !visitTaskId.equals("")) {
					ASSETS_DEPOSIT_DETAIL.put("VISIT_TASK_ID", visitTaskId);
				}else {
					ASSETS_DEPOSIT_DETAIL.put("VISIT_TASK_ID", "");

				}
				// Reads the line's entity and its category, so each list entry needs both to be
				// present, or the submit ends in message 514.
				ASSETS_DEPOSIT_DETAIL.put("CATEGORY_ID", ade.getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
				ASSETS_DEPOSIT_DETAIL.put("PAY_METHOD", PAY_METHOD);
				ASSETS_DEPOSIT_DETAIL.put("PAY_ACCOUNT_TYPE", PAY_ACCOUNT_TYPE);
				ASSETS_DEPOSIT_DETAIL.put("QR_CODE", QR_CODE);
				ASSETS_DEPOSIT_DETAIL.put("ORDER_NO", ORDER_NO);
				ASSETS_DEPOSIT_DETAIL.put("PAY_ID", "");
				ASSETS_DEPOSIT_DETAIL.put("PAY_IDENTITY_CARD", "");
				ASSETS_DEPOSIT_DETAIL.put("PAY_IDENTITY_CARD_NAME", "");
				if(ASSETS_ID != null && !ASSETS_ID.isEmpty()) {
					ASSETS_DEPOSIT_DETAIL.put("APPLY_DETAIL_ID", ASSETS_APPLY_DETIAL_ID);
				}else{
					ASSETS_DEPOSIT_DETAIL.put("APPLY_DETAIL_ID", ade.getASSETS_APPLY_DETIAL_ID());
				}				ASSETS_DEPOSIT_DETAIL.put("STATUS", "01");
				// Every record carries the same account number from the input field.
				ASSETS_DEPOSIT_DETAIL.put("TO_BUSINESS_ACCOUNT", edt_public_code.getText().toString());
				ASSETS_DEPOSIT_DETAIL_ARRAY.put(ASSETS_DEPOSIT_DETAIL);
			}
			jsonObj.put("ASSETS_DEPOSIT_DETAIL",ASSETS_DEPOSIT_DETAIL_ARRAY);
			try {
				// The complete JSON document is URL-encoded as UTF-8 into the data query parameter
				// of the SaveAssDepositServlet URL.
				URL url=new URL("http://"+mIP+"/Ecrc_SyncService/servlet/SaveAssDepositServlet?data="+URLEncoder.encode(jsonObj.toString(), "utf-8"));
				HttpUtil httpUtil=HttpUtil.getHttpUtil(url,new IHttpCallback() {

					@Override
					public void onResponse(String result) {
						try {
							JSONObject object=new JSONObject(result.toString());
							String status=object.getString("status");
							// Only the string status "1" counts as saved. Any other value closes
							// the dialog and shows a toast, switching to the UI thread with
							// runOnUiThread first.
							if("1".equals(status)){
								// For "222" and for the default branch, the first status request
								// starts a second one from inside its own response.
								if(MARK.equals("111")){
									changeDepositStatus(mIP);
								}else if(MARK.equals("222")){
									changeDepositStatus3(mIP);
								}else{
									changeDepositStatus4(mIP);
								}
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										closeProgressDialog();
										ToastUtils.showCenterToast(mContext, "接口返回状态不正确！！！");
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A reply that is not JSON or has no status key is reported through
							// message 514.
							mHandler.sendEmptyMessage(514);
						}
					}

					@Override
					public void onException(Exception e) {
						// Failures that HttpUtil passes to onException post 768, which MyHandler
						// handles the same way as 514.
						mHandler.sendEmptyMessage(768);
					}

				});
				httpUtil.httpPost();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}else{
			mHandler.sendEmptyMessage(514);
		}

	}

	private void openProgressDialog(String message){
		// Reuses an existing dialog by changing its message. Once closeProgressDialog has cleared
		// the field, a fresh dialog is created.
		if(mProgressDialog==null){
			mProgressDialog= CustomProgress.createProgress(this, message, false,null);
		}else{
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog(){
		// Works when no dialog exists, which matters because chained handlers call it more than
		// once along one path.
		if(mProgressDialog!=null&&mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
		mProgressDialog=null;
	}

	private void uploadApplyInfo2(String ip) {
		// Reports the move status to SaveMoveStatusServlet, runs after changeDepositStatus3 on the
		// MARK "222" path, and is sent as a GET because the request JSON is null.
		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(ip);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveMoveStatusServlet");
		sbUrl.append("?custId=").append(CUST_ID);
		sbUrl.append("&assetsCode=").append(ASSETS_CODE);
		sbUrl.append("&latitude=").append(loc_lat);
		sbUrl.append("&longitude=").append(loc_lng);
		sbUrl.append("&empCode=").append(EMP_CODE);
		sbUrl.append("&visitTaskId=").append(visitTaskId);
		sbUrl.append("&assetsCheckId=").append(CHECK_ID);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = response.getInt("status");;
							// Here status 0 means acceptance succeeded and 1 means it failed. Both
							// return to AssetVariationActivity with flagid 1, and any other value
							// leaves the user on this screen with the dialog closed.
							switch (status) {
								case 0:
									Intent intent = new Intent(PublicPay.this,AssetVariationActivity.class);//重新定向
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"SALEPOINT",
											myCust);
									bundle.putString("VISIT_TASK_ID", visitTaskId);
									intent.putExtra("flagid", 1);

									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
									ToastUtils.showCenterToast(mContext, "验收成功！！！");
									break;
								case 1:
									Intent intent1 = new Intent(PublicPay.this,AssetVariationActivity.class);//重新定向
									Bundle bundle1 = new Bundle();
									bundle1.putSerializable(
											"SALEPOINT",
											myCust);
									bundle1.putString("VISIT_TASK_ID", visitTaskId);
									intent1.putExtra("flagid", 1);
									intent1.putExtras(bundle1);
									intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent1);
									finish();
									ToastUtils.showCenterToast(mContext, "验收失败！！！");
									break;
								default:
									break;
							}
						} catch (JSONException e) {
							// A missing or non-integer status is only logged; the dialog has
							// already been closed above.
							e.printStackTrace();
						}

					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error closes the dialog and stays on this screen.
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 改变验收状态
	 */
	private void uploadApplyInfo(String ip) {
		// Sends the same query fields as uploadApplyInfo2 but to SaveAeStatusServlet.
		// setUploadApplyJsonData interprets the reply before the dialog closes.
		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(ip);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveAeStatusServlet");
		sbUrl.append("?custId=").append(CUST_ID);
		sbUrl.append("&assetsCode=").append(ASSETS_CODE);
		sbUrl.append("&latitude=").append(loc_lat);
		sbUrl.append("&longitude=").append(loc_lng);
		sbUrl.append("&empCode=").append(EMP_CODE);
		sbUrl.append("&visitTaskId=").append(visitTaskId);
		sbUrl.append("&assetsCheckId=").append(CHECK_ID);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setUploadApplyJsonData(response);
						closeProgressDialog();
					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	private void setUploadApplyJsonData(JSONObject json) {
		try {
			// Status must be a JSON string such as "0". A numeric value makes the String cast
			// throw, and a missing key makes get throw; both are only logged, so no toast, flag
			// change or redirect happens.
			int i = Integer.valueOf((String) json.get("status"));
			if (i == 0) {
				ToastUtils.showCenterToast(mContext, "验收成功");
				acceptSucceeded = true;
			} else {
				// On failure the server's msg text is shown when present, otherwise a generic
				// failure toast.
				if (json.has("msg")){
					ToastUtils.showCenterToast(mContext, json.getString("msg"));
				}else {
					ToastUtils.showCenterToast(mContext, "验收失败！！！");
				}
				acceptSucceeded = false;
			}
			// Success and failure lead to the same ApplicationDeliveryActivity redirect with
			// flagid 2 when MARK is "000". acceptSucceeded only selects which branch performs it,
			// and other MARK values stay here.
			if(acceptSucceeded){
				if(MARK.equals("000")){
					Intent intent = new Intent(PublicPay.this,ApplicationDeliveryActivity.class);//重新定向
					Bundle bundle = new Bundle();
					bundle.putSerializable(
							"SALEPOINT",
							myCust);
					bundle.putString("VISIT_TASK_ID", visitTaskId);
					intent.putExtra("flagid", 2);
					intent.putExtras(bundle);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}

			} else if(MARK.equals("000")){
				Intent intent = new Intent(PublicPay.this,ApplicationDeliveryActivity.class);//重新定向
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"SALEPOINT",
						myCust);
				bundle.putString("VISIT_TASK_ID", visitTaskId);
				intent.putExtra("flagid", 2);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 修改订单状态
	 */
	private void changeDepositStatus(String ip) {
		// Marks the order at SaveDepStaNowServlet with status 01 and amount AMT on the MARK "111"
		// path. Here status 1 means success and 0 means failure, the reverse of the acceptance
		// calls, and both return to ApplicationDeliveryActivity with flagid 1.
		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(ip);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveDepStaNowServlet");
		sbUrl.append("?ApplyCode=").append(ASSETS_APPLY_CODE);
		sbUrl.append("&orderNo=").append(ORDER_NO);
		sbUrl.append("&qrCode=").append(QR_CODE);
		sbUrl.append("&status=").append("01");
		sbUrl.append("&money=").append(AMT);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = response.getInt("status");;
							switch (status) {
								case 0:
									Intent intent2 = new Intent(PublicPay.this,ApplicationDeliveryActivity.class);//重新定向
									Bundle bundle2 = new Bundle();
									bundle2.putSerializable(
											"SALEPOINT",
											myCust);
									bundle2.putString("VISIT_TASK_ID", visitTaskId);
									intent2.putExtra("flagid", 1);
									intent2.putExtras(bundle2);
									intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent2);
									finish();
									ToastUtils.showCenterToast(mContext, "投放失败，请重新申请！！！");
									break;
								case 1:
									Intent intent = new Intent(PublicPay.this,ApplicationDeliveryActivity.class);//重新定向
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"SALEPOINT",
											myCust);
									bundle.putString("VISIT_TASK_ID", visitTaskId);
									intent.putExtra("flagid", 1);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
									ToastUtils.showCenterToast(mContext, "投放成功！！！");

									break;
								default:
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A request error only closes the dialog, with no toast, and leaves the user here.
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * 改变验收状态(type=2)
	 */
	private void changeDepositStatus2(String ip) {
		// Same acceptance query as uploadApplyInfo with type=2 added. Status 0 or 1 both return to
		// AssetVariationActivity with flagid 1 without a toast; other values stay here.
		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(ip);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveAeStatusServlet");
		sbUrl.append("?custId=").append(CUST_ID);
		sbUrl.append("&assetsCode=").append(ASSETS_CODE);
		sbUrl.append("&latitude=").append(loc_lat);
		sbUrl.append("&longitude=").append(loc_lng);
		sbUrl.append("&empCode=").append(EMP_CODE);
		sbUrl.append("&visitTaskId=").append(visitTaskId);
		sbUrl.append("&assetsCheckId=").append(CHECK_ID);
		sbUrl.append("&type=").append(2);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = response.getInt("status");;
							switch (status) {
								case 0:
									Intent intent2 = new Intent(PublicPay.this,AssetVariationActivity.class);//重新定向
									Bundle bundle2 = new Bundle();
									bundle2.putSerializable(
											"SALEPOINT",
											myCust);
									bundle2.putString("VISIT_TASK_ID", visitTaskId);
									intent2.putExtra("flagid", 1);
									intent2.putExtras(bundle2);
									intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent2);
									finish();

									break;
								case 1:
									Intent intent = new Intent(PublicPay.this,AssetVariationActivity.class);//重新定向
									Bundle bundle = new Bundle();
									bundle.putSerializable(
											"SALEPOINT",
											myCust);
									bundle.putString("VISIT_TASK_ID", visitTaskId);
									intent.putExtra("flagid", 1);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
									break;
								default:
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * 验收成功改变押金单状态
	 */
	private void changeDepositStatus3(String ip) {

		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		// The host comes from mIP. The only caller passes mIP as ip, so both hold the same value.
		sbUrl.append(mIP);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveDepStaCheckServlet");
		sbUrl.append("?ApplyCode=").append(ASSETS_APPLY_CODE);
		sbUrl.append("&qrCode=").append(QR_CODE);
		sbUrl.append("&orderNo=").append(ORDER_NO);
		sbUrl.append("&status=").append("01");
		sbUrl.append("&money=").append(AMT);
		// Unlike changeDepositStatus, this query also sends the check id and asset code to
		// SaveDepStaCheckServlet.
		sbUrl.append("&checkId=").append(CHECK_ID);
		sbUrl.append("&assetsCode=").append(ASSETS_CODE);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Closing here means uploadApplyInfo2 then runs with no dialog showing;
						// its own closeProgressDialog call finds the field null.
						closeProgressDialog();
						try {
							int status = response.getInt("status");;
							// Every integer status, including the default branch, continues to
							// uploadApplyInfo2. Only a missing or non-integer status stops the
							// chain after logging.
							switch (status) {
								case 0:

									uploadApplyInfo2(mIP);
									break;
								case 1:

									uploadApplyInfo2(mIP);

									break;
								default:
									uploadApplyInfo2(mIP);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * 验收成功改变押金单状态
	 */
	private void changeDepositStatus4(String ip) {
		// Sends the same request as changeDepositStatus3, but its reply leads to uploadApplyInfo,
		// whose handler decides the redirect from MARK.
		final StringBuilder sbUrl=new StringBuilder();
		sbUrl.append("http://");
		sbUrl.append(mIP);
		sbUrl.append("/Ecrc_SyncService/servlet/SaveDepStaCheckServlet");
		sbUrl.append("?ApplyCode=").append(ASSETS_APPLY_CODE);
		sbUrl.append("&qrCode=").append(QR_CODE);
		sbUrl.append("&orderNo=").append(ORDER_NO);
		sbUrl.append("&status=").append("01");
		sbUrl.append("&money=").append(AMT);
		sbUrl.append("&checkId=").append(CHECK_ID);
		sbUrl.append("&assetsCode=").append(ASSETS_CODE);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(sbUrl.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						closeProgressDialog();
						try {
							// As in changeDepositStatus3, any integer status continues the chain,
							// and a missing or non-integer status stops it after logging.
							int status = response.getInt("status");
							;
							switch (status) {
								case 0:
									uploadApplyInfo(mIP);

									break;
								case 1:

									uploadApplyInfo(mIP);

									break;
								default:
									uploadApplyInfo(mIP);
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				},new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// An error closes the dialog and does not attempt uploadApplyInfo.
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	@Override
	public void releaseMemory() {
	}

	/**
	 * Keeps the activity through a WeakReference, so a pending message does not hold a finished
	 * activity in memory.
	 */
	static class MyHandler extends Handler {
		WeakReference<PublicPay> myActivity;

		public MyHandler(PublicPay act) {
			myActivity = new WeakReference<PublicPay>(act);
		}

		// [START] [远程调用WebService处理]
		// //////////////////////////////////////////////////////////////////////////
		@Override
		public void handleMessage(Message msg) {
			PublicPay myAct = myActivity.get();
			switch (msg.what) {
				// 513 only shows a completion toast. 514, sent for a missing ApplyEntity, a build
				// exception or an unreadable reply, and 768, sent for an HttpUtil exception, share
				// the close-dialog-and-warn path.
				case 513:
					ToastUtils.showCenterToast(myAct, "请求完成！");
					break;
				case 514:
				case 768:
					myAct.closeProgressDialog();
					ToastUtils.showCenterToast(myAct,
							"数据提交失败，请检查数据和网络！");
					break;
				default:
					break;
			}
		}
		// //////////////////////////////////////////////////////////////////////////
		// [END] [远程调用WebService处理]

	}
}
