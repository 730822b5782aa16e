/*
 * Screen for filing a loss application for one asset at a sale point: it shows the sale point and
 * asset passed in the intent and loads the asset's residual value from a web service. Pressing the
 * button probes the network, first at the current IP and then at each address in
 * ConfigSync.getIPs. The first address that answers the probe is used to ask whether the asset may
 * be applied for, and then to post the application. Network callbacks report through MyHandler
 * messages 292–297, so toasts, dialog changes and finishing happen on the handler's thread.
 * mTryIpCount and mSubmitIp carry state between these steps.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产
 */
public class AssetLostActivity extends AbstractBaseActivity {
	/**
	 * Result code given to setResult when the application succeeds, so the calling screen can tell
	 * this outcome apart.
	 */
	public static final int RESULT_ASSETS_LOST = 5121;
	private TextView textv_asset_information_p_category;// 产品系列
	private TextView textv_asset_information_c_category;// 资产种类
	private EditText editv_asset_information_amount; // 资产数量
	private String amt;// 金额
	private String amt_flag = "0";// 0:无金额，1：户有金额
	private SalePointEntity myCust;
	private AssetsNewEntity Assets;
	private CustomProgress mProgressDialog = null;// 加载框
	private RequestQueue mQueue;// 请求队列
	private Button btn_lost;
	private UserInfoEntity mUserInfo;
	private SalePointDB mDB;

	private TextView textv_sources_info_name;

	private TextView textv_sources_info_address;

	private TextView textv_sources_info_level;

	private TextView textv_sources_info_path;

	private TextView textv_lost_sv;
	private TextView textv_lost_svp;
	/**
	 * Created in initData; both the probe callbacks and the submit callbacks rely on it to return
	 * to the handler's thread.
	 */
	private MyHandler mHandler;

	/**
	 * The extra keys must match the ones read back in initData, or both entities come back null.
	 */
	public static void actionStart(Context context,
			SalePointEntity SalePoint, AssetsNewEntity Assets) {
		Intent intent = new Intent(context, AssetLostActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		intent.putExtra("AssetsNewEntity", Assets);
		context.startActivity(intent);
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_asset_lost;
	}

	private void initView() {
		textv_asset_information_p_category = (TextView) findViewById(R.id.textv_asset_information_p_category);
		textv_asset_information_c_category = (TextView) findViewById(R.id.textv_asset_information_c_category);
		editv_asset_information_amount = (EditText) findViewById(R.id.editv_asset_information_amount);
		textv_sources_info_name = (TextView) findViewById(R.id.textv_sources_info_name);
		textv_sources_info_address = (TextView) findViewById(R.id.textv_sources_info_address);
		textv_sources_info_level = (TextView) findViewById(R.id.textv_sources_info_level);
		textv_sources_info_path = (TextView) findViewById(R.id.textv_sources_info_path);
		textv_lost_sv = (TextView) findViewById(R.id.textv_lost_sv);
		textv_lost_svp = (TextView) findViewById(R.id.textv_lost_svp);
		btn_lost = (Button) findViewById(R.id.btn_lost);
	}

	/**
	 * The asset extra must be present: its category, code and id are read here and later without a
	 * null check, while the sale point is checked only for the display block.
	 */
	private void initData() {
		myCust = (SalePointEntity) getIntent().getSerializableExtra(
				"SALEPOINT");
		Assets = (AssetsNewEntity) getIntent()
				.getSerializableExtra("AssetsNewEntity");
		mDB = new SalePointDB(this);
		mUserInfo = AppUtils.getUserInfo(this);
		mHandler = new MyHandler(this);
		mQueue = Volley.newRequestQueue(this);
		if (myCust != null) {
			textv_sources_info_name.setText(myCust.getCUST_NAME());
			textv_sources_info_address.setText(myCust.getADDRESS());
			// Each level is appended only when present, so with only a milk level of A the text is
			// " 乳饮级别A"; with neither level the label is set to an empty string.
			String level = "";
			if (myCust.getMILK_DRINK_LEVEL() != null) {
				level += (" 乳饮级别" + myCust.getMILK_DRINK_LEVEL());
			}
			if (myCust.getFOOD_LEVEL() != null) {
				level += (" 食品级别" + myCust.getFOOD_LEVEL());
			}
			textv_sources_info_level.setText(level);
			textv_sources_info_path.setText(myCust.getROUTE_TYPE_NAME());
		}

		// Category codes come from the local SalePointDB lookup by category id, and the amount
		// defaults to 1, which matches the ASSETS_NUM sent on submit.
		if (Assets.getCATEGORY_ID() != null) {
			CategoryTypeEntity entity = mDB.getCategoryInfo(Assets
					.getCATEGORY_ID());
			textv_asset_information_p_category.setText(entity
					.getP_CATEGORY_CODE());
			textv_asset_information_c_category.setText(entity
					.getC_CATEGORY_CODE());
			editv_asset_information_amount.setText("1");
		}
		// 弹加载框
		openProgressDialog("正在获取资产残值数据，请等待...");
		// The dialog opened just above is closed by getBatIdInfo's success or error listener.
		getBatIdInfo();
	}

	@Override
	protected void bindListener() {
		btn_lost.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		btn_lost.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lost:
			// After a successful submit, MyHandler sets Assets to null, so any later press stops
			// at this toast.
			if (Assets == null){
				ToastUtils.showCenterToast(this, "改资产已经维修申请,不能重复申请");
				return ;
			}
			openProgressDialog("正在处理结果请等待");
			// Resetting the counter lets every press walk the whole fallback list again.
			mTryIpCount = 0;
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
			break;
		}
	}

	/**
	 * A URL is built from the host and NetUtils.getNetTestUrl(), and the reply is compared with
	 * NetUtils.FLAG_NET_WORK; only an exact match counts as reachable and sends message 292
	 * carrying the IP.
	 */
	private void uploadSyncBaseOnNet(final String ip) {

		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());

		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {
					@Override
					public void onFinish(String response) {
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						} else {
							// Message 294 makes the handler take the next address from
							// ConfigSync.getIPs. With three addresses, the current IP fails, then
							// indexes 0, 1 and 2 are tried. After index 2 fails the count is 3,
							// and the flow ends with message 293.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(293);
							}
						}
					}

					@Override
					public void onError(boolean error) {
						if (error == true) {
							// The same retry happens on a transport error, but running out of
							// addresses here reports 295 (server error) instead of 293 (network
							// error).
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(295);
							}
						}
					}
				});
	}

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the Volley queue halts its dispatcher threads, so queued residual-value or
		// check requests are not sent after the screen is gone.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	/**
	 * Holds the activity only weakly, so a pending message does not keep a destroyed activity
	 * alive; messages that arrive after it is collected are ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<AssetLostActivity> myActivity;

		public MyHandler(AssetLostActivity act) {
			myActivity = new WeakReference<AssetLostActivity>(act);
		}

		public void handleMessage(Message msg) {
			AssetLostActivity myAct = myActivity.get();
			if (myAct == null) {
				return;
			}
			switch (msg.what) {
			case 292:
				String ip = msg.getData().getString("IP");
				myAct.checkAssetInfo(ip);
				break;
			case 293:
				ToastUtils.showCenterToast(myAct, R.string.message_net_error);
				myAct.closeProgressDialog();
				break;
			case 294:
				// Reads the address at the current count and then increments it; the senders
				// checked that the count is below the list size before sending 294.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);
				myAct.uploadSyncBaseOnNet(tryIP);
				break;
			case 295:
				ToastUtils.showCenterToast(myAct, "服务器异常！");
				myAct.closeProgressDialog();
				break;
			case 296:
				ToastUtils.showCenterToast(myAct, "提交遗失申请成功");
				myAct.textv_asset_information_p_category.setText("");
				myAct.textv_asset_information_c_category.setText("");
				myAct.editv_asset_information_amount.setText("");
				// Clearing Assets and returning the launching intent with RESULT_ASSETS_LOST marks
				// the asset as handled before the screen finishes.
				myAct.Assets = null;
				Intent intent = myAct.getIntent();
				myAct.setResult(RESULT_ASSETS_LOST, intent);
				myAct.finish();
				myAct.closeProgressDialog();
				break;
			case 297:
				ToastUtils.showCenterToast(myAct, "提交遗失申请失败");
				myAct.closeProgressDialog();
				break;
			}
		}
	}

	/**
	 * Number of fallback addresses already tried in the current submit attempt.
	 */
	private int mTryIpCount;
	/**
	 * Address that passed the probe, set in checkAssetInfo and reused as the host for
	 * SaveApplyOtherServlet so both calls reach the same server.
	 */
	private String mSubmitIp;

	private void checkAssetInfo(String ip) {
		mSubmitIp = ip;
		String mURL = "http://" + ip
				+ "/Ecrc_SyncService/servlet/GetApplyOtherFlagServlet?"
				+ "custId="
				+ myCust.getCUST_ID()
				+ "&assetsId="
				+ Assets.getASSETS_ID();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed before the status is read; saveAssetsLostInfo opens
						// a new one if the submit goes ahead.
						closeProgressDialog();
						try {
							String status = (String) response.get("status");
							// The status must be the string "1". A missing key, or a non-string
							// value failing the cast, lands in the catch, and so does a
							// JSONException thrown by saveAssetsLostInfo.
							if (status != null && status.equals("1")) { // 可以申请该资产
								saveAssetsLostInfo(Assets);
							} else {
								String msg = (String) response.get("msg");
								ToastUtils.showCenterToast(
										AssetLostActivity.this, msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetLostActivity.this,
								"服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * The base address comes from the string resource ws_ip_media_peie, and the asset code is
	 * passed as batId; the reply is handled by setBatIdJsonData.
	 */
	private void getBatIdInfo() {
		String mURL = getString(R.string.ws_ip_media_peie)
				+ "/getSurplusValue?batId=" + Assets.getASSETS_CODE();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						setBatIdJsonData(response);
						closeProgressDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetLostActivity.this,
								"服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	private void setBatIdJsonData(JSONObject response) {
		try {
			String status = response.getString("status");
			// Only status "00" fills the labels, using the first element of ret. An empty array or
			// a missing field throws and is caught, leaving both labels unchanged.
			if ("00".equals(status)) {
				JSONArray jsonArray = response.getJSONArray("ret");
				JSONObject jsonObj = jsonArray.getJSONObject(0);
				String surplusValue = jsonObj.getString("surplusValue");
				String surplusValueProportion = jsonObj
						.getString("surplusValueProportion");
				textv_lost_sv.setText(surplusValue);
				textv_lost_svp.setText(surplusValueProportion);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Four JSON sections are built and sent together under params. Three new GUIDs link them:
	 * applyId joins ASSETS_APPLY to ASSETS_APPLY_DETAIL, and applyDetialId joins the detail to
	 * ASSETS_CHECK.
	 */
	private void saveAssetsLostInfo(AssetsNewEntity entity) throws JSONException {
		openProgressDialog("正在进行申请,清等待...");
		String applyId = GuidUtils.GenerateGUID();
		// 遗失申请单号
		String applyCode = GuidUtils.getLostCode();
		String applyDetialId = GuidUtils.GenerateGUID(); // 资产申请详情ID
		String checkId = GuidUtils.GenerateGUID(); // 资产审批信息ID
		String TYPE = "4"; // 遗失为4
		String currentTime = DateTimeUtils.GenerateDate();// 当前时间
		String company_code = "001";
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1";

		// 资产申请主表信息 ASSETS_APPLY
		JSONObject ASSETS_APPLY = new JSONObject();
		ASSETS_APPLY.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY.put("ASSETS_APPLY_CODE", applyCode);
		ASSETS_APPLY.put("TYPE", TYPE);
		ASSETS_APPLY.put("TARGET_CUST_ID", myCust.getCUST_ID());

		// 资产申请详情信息 ASSETS_APPLY_DETAIL
		JSONObject ASSETS_APPLY_DETAIL = new JSONObject();
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY_DETAIL.put("ASSETS_NUM", "1");
		ASSETS_APPLY_DETAIL.put("CATEGORY_ID", entity.getCATEGORY_ID());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_CODE", myCust.getCUST_CODE());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_NAME", myCust.getCUST_NAME());

		ASSETS_APPLY_DETAIL.put("SUPPLIER_ADDR", myCust.getADDRESS());
		// A missing mobile number is sent as an empty string, so the key is always present in the
		// detail section.
		if (myCust.getCONTACTOR_MOBILE() != null) {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE",
					myCust.getCONTACTOR_MOBILE());
		} else {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", "");
		}

		// 资产审批信息ASSETS_CHECK
		JSONObject ASSETS_CHECK = new JSONObject();
		ASSETS_CHECK.put("ASSETS_CHECK_ID", checkId);
		// 申请详情ID，与申请详情表主键关联
		ASSETS_CHECK.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_CHECK.put("CUST_ID", myCust.getCUST_ID());
		ASSETS_CHECK.put("ASSETS_ID", entity.getASSETS_ID());

		// 公共字段信息
		JSONObject COMMON = new JSONObject();
		COMMON.put("STATUS", "1");
		COMMON.put("ACTIVE", activeCode);
		COMMON.put("COMPANY_CODE", company_code);
		COMMON.put("DEPT_CODE", dept_code);
		COMMON.put("EMP_CODE", emp_code);
		COMMON.put("CREATE_DT", currentTime);
		COMMON.put("UPDATE_DT", currentTime);
		COMMON.put("AMT_FLAG", amt_flag);
		COMMON.put("AMT", "");

		// 提交所有数据
		JSONObject params = new JSONObject();

		params.put("ASSETS_APPLY", ASSETS_APPLY);
		params.put("ASSETS_APPLY_DETAIL", ASSETS_APPLY_DETAIL);
		params.put("ASSETS_CHECK", ASSETS_CHECK);
		params.put("COMMON", COMMON);
		String mURL;
		try {
			// The whole payload travels URL-encoded in the data query parameter, and the host
			// is the address that passed the probe.
			mURL = "http://" + mSubmitIp
					+ "/Ecrc_SyncService/servlet/SaveApplyOtherServlet?"
					+ "data=" + URLEncoder.encode(params.toString(), "utf-8");
			URL url;
			try {
				url = new URL(mURL);
				// The outcome goes through mHandler. Status "1" sends 296; any other status,
				// unparsable JSON or a transport exception sends 297, which closes the dialog with
				// a failure toast.
				HttpUtil.getHttpUtil(url, new IHttpCallback() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result.toString());
							String status = json.getString("status");
							if ("1".equals(status)) {
								mHandler.sendEmptyMessage(296);
							} else {
								mHandler.sendEmptyMessage(297);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(297);
						}
					}

					public void onException(Exception e) {
						mHandler.sendEmptyMessage(297);
					}
				}).httpPost();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Reuses the existing dialog and only swaps its message when one is open, so chained steps
	 * show a single dialog.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		// Dropping the reference makes the next openProgressDialog create a fresh dialog with the
		// new message.
		mProgressDialog = null;
	}
}
