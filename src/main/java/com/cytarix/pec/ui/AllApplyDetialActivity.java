/*
 * Shows the line items of one apply order passed in the launching intent and, for an order that
 * qualifies, drives a deposit payment flow. On start it probes a server address through NetUtils,
 * falling back through ConfigSync.getIPs via the Handler, then fetches the order detail into the
 * list. Pressing the continue-pay button fetches deposit detail rows, queries the payment service
 * for the first row's order, and then either marks the deposit paid or creates a new payment
 * order, records it on the sync server and opens DepositImgActivity. Network callbacks and
 * background threads share the fields mIp, the two detail lists, applyEntity and STRSTATUS.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.neil.myandroidtools.log.Log;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.ApplyDetailEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.ApplyOrderEntity;
import com.cytarix.pec.model.AssetsDepositDetialEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllApplyDetialActivity extends AbstractBaseActivity {
	private Context mContext;
	private ListView listvShowApplyInfoDetial;
	private Button btnPayForGoOn;

	private List<ApplyDetailEntity> applyDetialEntityList;
	private ApplyDetailEntityListAdapter adapter;
	private RequestQueue mQueue;
	private SalePointDB mDB;
	private ApplyOrderEntity applyOrderEntity;
	private ApplyEntity applyEntity;// 用来给收押接口传的
	private List<AssetsDepositDetialEntity> assetsDepositDetialList;
	/**
	 * Index into ConfigSync.getIPs of the next fallback address; incremented each time message 294
	 * is handled and never reset in this class.
	 */
	private int mTryIpCount;
	/**
	 * Starts as NetUtils.getCurrentIP and is replaced by the address that passed the network test
	 * (message 292); every later sync-server request uses it.
	 */
	private String mIp;

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	@Override
	public void releaseMemory() {
	}

	@Override
	protected void bindListener() {
		btnPayForGoOn.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		btnPayForGoOn.setOnClickListener(null);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_all_apply_detial;
	}

	private void initView() {
		listvShowApplyInfoDetial = (ListView) findViewById(R.id.listv_show_apply_info_detial);
		btnPayForGoOn = (Button) findViewById(R.id.btn_pay_for_go_on);
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		mDB = new SalePointDB(mContext);
		mIp = NetUtils.getCurrentIP(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		applyEntity = new ApplyEntity();
		applyDetialEntityList = new ArrayList<ApplyDetailEntity>();
		assetsDepositDetialList = new ArrayList<AssetsDepositDetialEntity>();
		adapter = new ApplyDetailEntityListAdapter(applyDetialEntityList, this);
		listvShowApplyInfoDetial.setAdapter(adapter);
		// The launching intent must carry an ApplyOrderEntity under "APPLY"; the checks below call
		// its getters without a null test.
		applyOrderEntity = (ApplyOrderEntity) getIntent().getSerializableExtra(
				"APPLY");
		// All three codes must match exactly for the button to show; any other combination hides
		// it, and the deposit flow can then not be started from this screen.
		if ("1".equals(applyOrderEntity.getType())
				&& ("01").equals(applyOrderEntity.getDeposit_status())
				&& "02".equals(applyOrderEntity.getWhether_deposit())) {
			btnPayForGoOn.setVisibility(View.VISIBLE);
		} else {
			btnPayForGoOn.setVisibility(View.GONE);
		}
		// The dialog opened here is closed by the detail response, or by the Handler when every
		// address has failed.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 272:
				ToastUtils.showCenterToast(mContext, "请求完成！");
				closeProgressDialog();
				break;
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			case 294:
				// In range because 294 is only posted while mTryIpCount is below the list size;
				// the post-increment makes the next retry use the following address.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			case 292:
				Bundle data = msg.getData();
				String ip = data.getString("IP");
				// Adopts the address that answered the network test before the detail request is
				// sent.
				mIp = ip;
				getApplyOrderDetial(mIp);
				break;
			}
		};
	};
	/**
	 * Request code passed to startActivityForResult for DepositImgActivity and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_DEPOSIT_IMG = 0x110;
	private static final int RESULT_DEPOSIT_IMG = 0x310;//收押图片Activity

	@Override
	public void onClick(View v) {
		// Repeated taps in quick succession are dropped before any request is sent.
		if (MyCameraAct.Utils.isFastDoubleClick()) {
			return;
		}
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_pay_for_go_on:
			getAllDepositDetialInfo(mIp);
			break;
		}
	}

	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder str = new StringBuilder();
		str.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(str.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						// The tested IP travels in the message bundle so the Handler can adopt it
						// as mIp.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle data = new Bundle();
							data.putString("IP", ip);
							msg.setData(data);
							handler.sendMessage(msg);
						} else {
							// Any other reply tries the next configured address while one remains;
							// once all are used, 293 shows the network error toast and closes the
							// dialog.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle data = new Bundle();
								msg.setData(data);
								handler.sendMessage(msg);
								return;
							}
							handler.sendEmptyMessage(293);
						}
					}

					@Override
					public void onError(boolean error) {
						// Same fallback as onFinish, but when the list is exhausted 295 shows the
						// server error toast; when error is false nothing is posted.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle data = new Bundle();
								msg.setData(data);
								handler.sendMessage(msg);
								return;
							}
							handler.sendEmptyMessage(295);
						}
					}
				});
	}

	// 获取单据详情
	private void getApplyOrderDetial(String ip) {
		// type and applyId are appended to the query string without URL encoding.
		String url = "http://" + ip
				+ "/Ecrc_SyncService/servlet/DownAssetsOrderDetailServlet?type="
				+ applyOrderEntity.getType() + "&applyId="
				+ applyOrderEntity.getApplyId();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setApplyOrderDetialJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setApplyOrderDetialJsonData(JSONObject response) {
		try {
			// status is cast to String before parsing, so a numeric JSON value throws and ends in
			// the catch below; 0 shows a no-data toast, 1 rebuilds the list, other values do
			// nothing.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "无数据");
				break;
			case 1:
				applyDetialEntityList.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						ApplyDetailEntity applyDetailEntity = new ApplyDetailEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						String categoryId = jsonObj.getString("category_id");
						String assets_num = jsonObj.getString("assets_num");
						// The category comes from the local SalePointDB; its AMOUNT is overwritten
						// with the server count, e.g. assets_num "3" gives 3.
						CategoryTypeEntity entity = mDB
								.getCategoryInfo(categoryId);
						entity.setAMOUNT(Integer.parseInt(assets_num));
						applyDetailEntity.setEntity(entity);
						applyDetialEntityList.add(applyDetailEntity);
					}
					// applyEntity holds this same list object, which is later passed to
					// DepositImgActivity as "ApplyEntity".
					applyEntity.setList(applyDetialEntityList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取所有押金明细数据
	private void getAllDepositDetialInfo(String ip) {
		openProgressDialog("正在获取押金明细数据,请等待...");
		String url = "http://"
				+ ip
				+ "/Ecrc_SyncService/servlet/GetAssetsDepositServlet?applyCode="
				+ applyOrderEntity.getOrderCode();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						// The displayed line items are cleared before the deposit rows are parsed,
						// so the list shows nothing from here on.
						applyDetialEntityList.clear();
						adapter.notifyDataSetChanged();
						setDepositDetialJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setDepositDetialJsonData(JSONObject response) {
		try {
			// Status 0 closes the screen with an error toast; status 1 rebuilds
			// assetsDepositDetialList, where optString turns each missing key into an empty
			// string.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "订单异常请重新申请!!!");
				finish();
				break;
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					assetsDepositDetialList.clear();
					for (int i = 0; i < jsonArr.length(); i++) {
						AssetsDepositDetialEntity assetsDepositDetialEntity = new AssetsDepositDetialEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						assetsDepositDetialEntity
								.setAssets_deposit_detail_id(jsonObj
										.optString("assets_deposit_detail_id"));
						assetsDepositDetialEntity.setApply_code(jsonObj
								.optString("apply_code"));
						assetsDepositDetialEntity.setAssets_id(jsonObj
								.optString("assets_id"));
						assetsDepositDetialEntity.setCust_id(jsonObj
								.optString("cust_id"));
						assetsDepositDetialEntity.setDeposit_type(jsonObj
								.optString("deposit_type"));
						assetsDepositDetialEntity.setQty(jsonObj
								.optString("qty"));
						assetsDepositDetialEntity.setAmt(jsonObj
								.optString("amt"));
						assetsDepositDetialEntity.setActive(jsonObj
								.optString("active"));
						assetsDepositDetialEntity.setDept_code(jsonObj
								.optString("dept_code"));
						assetsDepositDetialEntity.setEmp_code(jsonObj
								.optString("emp_code"));
						assetsDepositDetialEntity.setCreate_dt(jsonObj
								.optString("create_dt"));
						assetsDepositDetialEntity.setUpdate_dt(jsonObj
								.optString("update_dt"));
						assetsDepositDetialEntity.setCategory_id(jsonObj
								.optString("category_id"));
						assetsDepositDetialEntity.setPay_method(jsonObj
								.optString("pay_method"));
						assetsDepositDetialEntity.setPay_account_type(jsonObj
								.optString("pay_account_type"));
						assetsDepositDetialEntity.setQr_code(jsonObj
								.optString("qr_code"));
						assetsDepositDetialEntity.setOrder_no(jsonObj
								.optString("order_no"));
						assetsDepositDetialEntity.setApply_detail_id(jsonObj
								.optString("apply_detail_id"));
						assetsDepositDetialList.add(assetsDepositDetialEntity);
					}
					// Only the first row's order number, pay method and QR code drive the payment
					// query; an empty array stops the flow here.
					if (assetsDepositDetialList.size() > 0) {
						getDepositResult(assetsDepositDetialList.get(0)
								.getOrder_no(), assetsDepositDetialList.get(0)
								.getPay_method(), assetsDepositDetialList.get(0)
								.getQr_code());
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询押金支付结果：status=2 已支付，更新状态；status=1或5 重新下单收押
	private void getDepositResult(final String orderNo, final String payway,
			final String qrCode) throws Exception {
		// Runs on a plain thread because HttpURLConnection blocks; UI work is pushed back through
		// the Handler or runOnUiThread.
		new Thread() {
			public void run() {
				String rdIp = getString(R.string.receive_deposit);
				String url = "http://" + rdIp + "/TradePay/pay/query?";
				Map<String, String> params = new HashMap<String, String>();
				params.put("orderNo", orderNo);
				// Form body of a single pair, e.g. orderNo "A 1" becomes "orderNo=A+1".
				byte[] data = AllApplyDetialActivity.getRequestData(params,
						"utf-8").toString().getBytes();

				Log.i("url" + url);
				Log.i("参数" + params.toString());

				try {
					URL URL = new URL(url);
					HttpURLConnection urlConn = (HttpURLConnection) URL
							.openConnection();
					// Only a 5000 ms connect timeout is set; reads use the connection's default.
					urlConn.setConnectTimeout(5000);
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					urlConn.setRequestMethod("POST");
					urlConn.setUseCaches(false);
					urlConn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					urlConn.setRequestProperty("Content-Length",
							String.valueOf(data.length));

					urlConn.connect();

					OutputStream outputStream = urlConn.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();

					// 用输入流BufferedReader接收POST响应信息
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(urlConn.getInputStream(),
									"utf-8"));
					String responseBody = null;

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

					// The response body is copied into byteArrayOutputStream using the request
					// byte array as the read buffer, then decoded with the platform default
					// charset.
					try {
						InputStream inputStream = urlConn.getInputStream();
						int len;
						while ((len = inputStream.read(data)) != -1) {
							byteArrayOutputStream.write(data, 0, len);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					responseBody = new String(
							byteArrayOutputStream.toByteArray());

					// 解析返回结果
					JSONObject jsonObject = new JSONObject(responseBody.toString());
					String status = jsonObject.getString("status");
					JSONObject result = new JSONObject(responseBody.toString())
							.getJSONObject("result");
					Log.i("status" + status);
					Log.i("result" + result.toString());
					// The outer status must be "OK"; the inner result.status then decides: "2"
					// marks the deposit as paid, "1" or "5" creates a new payment order, other
					// values change nothing.
					if ("OK".equals(status)) {
						status = result.getString("status");
						if ("2".equals(status)) {// 已支付
							changeDepositStatus(orderNo, "2", qrCode, "", "",
									payway);
						} else if ("1".equals(status) || "5".equals(status)) {
							// Saved so doGetAMT can decide whether to open its own progress
							// dialog.
							STRSTATUS = status;
							// doGetAMT opens the progress dialog, so it starts on the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									doGetAMT(payway);
								}
							});
						}
					} else {
						ToastUtils.showCenterToast(mContext,"获取支付结果失败,请等待一段时间再试.");
					}
					reader.close();
					urlConn.disconnect();
					// Posted only when no exception was thrown; it shows a completion toast and
					// closes the dialog.
					handler.obtainMessage(272).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reports the deposit state to the sync server; assetsDepositDetialList must be non-empty
	 * because its first row supplies ApplyCode.
	 */
	private void changeDepositStatus(final String orderNo,final String type, final String QR_CODE,
			final String OUR_ORDER_NO, final String amt, final String payway) {
		String status;
		// type "1" (new payment order) sends status "02"; any other type, e.g. "2" from a paid
		// query, sends "01".
		if ("1".equals(type)) {// 需要收押
			status = "02";
		} else {// 已收押
			status = "01";
		}
		// money is the sum of every row's amt, not just the first row's, e.g. "10.5" and "2" give
		// "12.50".
		String totalMoney = calcTotalAmt(assetsDepositDetialList);
		String url = "http://" + mIp
				+ "/Ecrc_SyncService/servlet/SaveDepStaNowServlet?"
				+ "ApplyCode="
				+ assetsDepositDetialList.get(0).getApply_code()
				+ "&orderNo="
				+ orderNo + "&qrCode=" + QR_CODE + "&status=" + status
				+ "&money=" + totalMoney;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							int status = response.getInt("status");
							switch (status) {
							case 1:
								// Only response status 1 acts: type "1" moves on to
								// DepositImgActivity, type "2" closes this screen; other statuses
								// only close the dialog.
								if ("1".equals(type)) {
									turnToDepositImgActivity(amt, payway, QR_CODE,
											orderNo, OUR_ORDER_NO, "1");
								} else if("2".equals(type)){
									finish();
									ToastUtils.showCenterToast(mContext, "该单据已支付！");
								}
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void turnToDepositImgActivity(String amt, String payWay,
			String QR_CODE, String ORDER_NO, String OUR_ORDER_NO, String type) {
		// Extras are built from the first deposit row, the current user and fixed codes;
		// DepositImgActivity reads them by these keys.
		Intent intent = new Intent(mContext, DepositImgActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("AMT", amt);
		intent.putExtra("ASSETS_ID", "");
		intent.putExtra("ASSETS_APPLY_CODE", assetsDepositDetialList.get(0)
				.getApply_code());
		intent.putExtra("ASSETS_APPLY_DETIAL_ID", assetsDepositDetialList.get(0)
				.getApply_detail_id());
		intent.putExtra("ApplyEntity", applyEntity);
		intent.putExtra("CUST_ID", assetsDepositDetialList.get(0).getCust_id());
		intent.putExtra("DEPOSIT_TYPE", "00");
		intent.putExtra("PAY_METHOD", payWay);
		intent.putExtra("PAY_ACCOUNT_TYPE", "CMBC");
		intent.putExtra("QR_CODE", QR_CODE);
		intent.putExtra("ORDER_NO", ORDER_NO);
		intent.putExtra("OUR_ORDER_NO", OUR_ORDER_NO);
		intent.putExtra("ACTIVE", "1");
		intent.putExtra("COMPANY_CODE", "001");
		intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
		intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
		intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
		intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());
		intent.putExtra("CHECK_ID", "");
		intent.putExtra("MY_APPLY", "fuck");

		// Started for a result so onActivityResult can close this screen when the deposit image
		// step reports RESULT_DEPOSIT_IMG.
		startActivityForResult(intent, REQUEST_DEPOSIT_IMG);
	}

	/**
	 * Inner payment status from the last query ("1" or "5"); when it is "1", doGetAMT does not
	 * open a progress dialog.
	 */
	private String STRSTATUS = "";

	private void doGetAMT(final String payWay) {
		if (!STRSTATUS.equals("1")) {
			openProgressDialog("正在处理,请稍等...");
		}
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				if (applyEntity != null) {
					String orderDesc = "";
					// orderDesc lists each line item as categoryId:amount followed by "|", e.g.
					// two rows A with 2 and B with 1 give "A:2|B:1|".
					for (int i = 0; i < applyDetialEntityList.size(); i++) {
						orderDesc += applyDetialEntityList
								.get(i)
								.getEntity()
								.getAssetsCategoryEntity()
								.getCATEGORY_ID()
								+ ":"
								+ applyDetialEntityList.get(i).getEntity()
										.getAMOUNT() + "|";
					}
					String totalMoney = calcTotalAmt(assetsDepositDetialList);
					// calcTotalAmt returns an empty string only when some amt fails to parse as a
					// number.
					if (TextUtils.isEmpty(totalMoney)) {
						closeProgressDialog();
						ToastUtils.showCenterToast(mContext,
								"收押信息错误，请联系管理员！！");
						return;
					}
					TelephonyManager tm = (TelephonyManager) mContext
							.getSystemService(mContext.TELEPHONY_SERVICE);
					// getDeviceId requires the READ_PHONE_STATE permission; its value is sent as
					// outTerminalId.
					String deviceId = tm.getDeviceId();
					String rdIp = getString(R.string.receive_deposit);
					String url = "http://" + rdIp + "/TradePay/pay/precreate?";
					Map<String, String> params = new HashMap<String, String>();
					params.put("payInterfaceNo", payWay);
					// Each call sends a fresh GUID as outOrderNo, so every attempt is a new
					// payment order on the service side.
					params.put("outOrderNo", GuidUtils.GenerateGUID());
					params.put("orderName",
							"押金单将在20个工作日内送达。验收单号："
									+ assetsDepositDetialList.get(0)
											.getApply_code());
					params.put("orderDesc", orderDesc);
					// The amount is sent in cents, e.g. "12.50" gives 1250.
					params.put("payAmount",
							Math.round(Double.parseDouble(totalMoney) * 100) + "");
					params.put("outStoreId", applyOrderEntity.getCustCode());
					params.put("outTerminalId", deviceId);
					params.put("operatorId", mUserInfo.getEmpCode());

					byte[] data = AllApplyDetialActivity.getRequestData(params,
							"utf-8").toString().getBytes();

					try {
						URL URL = new URL(url);
						HttpURLConnection urlConn = (HttpURLConnection) URL
								.openConnection();
						urlConn.setConnectTimeout(5000);
						urlConn.setDoInput(true);
						urlConn.setDoOutput(true);
						urlConn.setRequestMethod("POST");
						urlConn.setUseCaches(false);
						urlConn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						urlConn.setRequestProperty("Content-Length",
								String.valueOf(data.length));

						urlConn.connect();

						OutputStream outputStream = urlConn.getOutputStream();
						outputStream.write(data);
						outputStream.flush();
						outputStream.close();

						// 用输入流BufferedReader接收POST响应信息
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(
										urlConn.getInputStream(), "utf-8"));
						String responseBody = null;

						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

						try {
							InputStream inputStream = urlConn.getInputStream();
							int len;
							while ((len = inputStream.read(data)) != -1) {
								byteArrayOutputStream.write(data, 0, len);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						responseBody = new String(
								byteArrayOutputStream.toByteArray());

						// 解析返回结果
						JSONObject jsonObject = new JSONObject(
								responseBody.toString());
						String status = jsonObject.getString("status");
						JSONObject result = new JSONObject(responseBody.toString())
								.getJSONObject("result");
						// On "OK" the service's qr_code, order_no and out_order_no are recorded
						// with type "1", so the sync server receives status "02" and
						// DepositImgActivity opens on success.
						if ("OK".equals(status)) {
							String QR_CODE = result.getString("qr_code");
							String ORDER_NO = result.getString("order_no");
							String OUR_ORDER_NO = result.getString("out_order_no");
							changeDepositStatus(ORDER_NO, "1", QR_CODE,
									OUR_ORDER_NO, totalMoney, payWay);
						} else {
							String message = new JSONObject(
									responseBody.toString())
									.getString("message");
							ToastUtils.showCenterToast(mContext, message);
							return;
						}
						reader.close();
						urlConn.disconnect();
						handler.obtainMessage(272).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while connecting or parsing posts 295, which shows the
						// server error toast and closes the dialog.
						handler.sendEmptyMessage(295);
					}

				} else {
					ToastUtils.showCenterToast(mContext, "数据异常！");
				}
			}
		}.start();
	}

	// 中文转码
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		// Builds key=encodedValue pairs joined by "&" in HashMap iteration order, then drops the
		// final "&"; an empty map makes deleteCharAt(-1) throw, which is caught, and an empty
		// buffer is returned.
		StringBuffer stringBuffer = new StringBuffer();

		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {

				stringBuffer.append(entry.getKey()).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode))
						.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);

			return stringBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Handles a pay-precreate response the same way as doGetAMT does, but with the amount supplied
	 * by the caller instead of a recomputed total.
	 */
	private void setGetAMTJsonData(JSONObject response, String payWay,
			String amt) {
		try {
			String status = response.getString("status");
			if ("OK".equals(status)) {
				JSONObject jsonObj = response.getJSONObject("result");

				String QR_CODE = jsonObj.getString("qr_code");
				String ORDER_NO = jsonObj.getString("order_no");
				String OUR_ORDER_NO = jsonObj.getString("out_order_no");
				changeDepositStatus(ORDER_NO,"1", QR_CODE, OUR_ORDER_NO, amt, payWay);
			} else {
				String message = response.getString("message");
				ToastUtils.showCenterToast(mContext, message);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CustomProgress mProgressDialog; // 进度条显示
	private UserInfoEntity mUserInfo;

	private void openProgressDialog(String message) {
		// An existing dialog is reused with the new message; closeProgressDialog nulls the field,
		// so the next open creates a fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next open always builds a new
		// instance.
		mProgressDialog = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the deposit image request returning RESULT_DEPOSIT_IMG closes this screen; other
		// results leave it open.
		if (requestCode == REQUEST_DEPOSIT_IMG
				&& resultCode == RESULT_DEPOSIT_IMG) {
				finish();
		}
	}

	private String calcTotalAmt(List<AssetsDepositDetialEntity> assetsList) {
		// Amounts are summed as float; a null or empty list gives "0.00", and null rows or empty
		// amt values are skipped.
		float money = 0.0f;
		if (assetsList != null && !assetsList.isEmpty()) {
			try {
				for (AssetsDepositDetialEntity assets : assetsList) {
					if (assets != null && !TextUtils.isEmpty(assets.getAmt())) {
						money += Float.valueOf(assets.getAmt());
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				// One unparseable amt makes the whole total an empty string, which doGetAMT treats
				// as bad deposit data.
				return "";
			}

		}
		// The float is widened to double before rounding HALF_UP to two places, e.g. 12.5 gives
		// "12.50".
		BigDecimal bd = new BigDecimal(money);
		return bd.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
	}
}
