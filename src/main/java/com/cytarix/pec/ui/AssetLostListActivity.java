/*
 * Shows the assets of the sale point passed in the launching intent and opens AssetLostActivity
 * for a tapped row. At startup, and whenever that screen returns RESULT_ASSETS_LOST, it first
 * probes the device's current IP. If the probe fails, it walks through ConfigSync.getIPs one index
 * per handler message until an address answers or the list runs out. The first address that
 * answers gets a Volley JSON download, whose parsed AssetsNewEntity objects replace the adapter's
 * backing list. A progress dialog stays open from the probe until the download finishes or every
 * address has failed.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetsEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetLostListActivity extends AbstractBaseActivity {
	private List<AssetsNewEntity> AssetsInfoList;
	private AssetsEntityListAdapter adapter;
	private CustomProgress mProgressDialog;
	private Context mContext;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs. The probe callback reads it and
	 * handler message 294 advances it; only onActivityResult resets it to 0.
	 */
	private int mTryIpCount;
	private ListView listvShowAssetsInfo;
	private RequestQueue mQueue;
	/**
	 * Used with RESULT_ASSETS_LOST: the list reloads only when this request comes back with that
	 * result code.
	 */
	public static final int REQUEST_ASSETS_LOST = 5120;
	public static final int RESULT_ASSETS_LOST = 5121;
	private SalePointEntity myCust;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 无服务器异常
			case 293:
				ToastUtils.showCenterToast(mContext,
						R.string.message_net_error);
				closeProgressDialog();
				break;
			// 尝试下一个服务器地址
			case 294:
				// The address is read before the counter grows. With three addresses the fallbacks
				// are indices 0, 1 and 2; after index 2 fails the counter is 3, so the probe
				// callback sends 293 or 295 instead of 294.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			// 找到可用服务器
			case 292:
				// The address the probe callback put in the bundle after a successful test.
				String ip = msg.getData().getString("IP");
				getAssetsInfo(ip);
				break;
			// Sent when the last fallback reported a connection error.
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			}
		}
	};

	/**
	 * initData reads the extra back with getSerializableExtra under the same key.
	 */
	public static void actionStart(Context context, final SalePointEntity SalePoint) {
		Intent intent = new Intent(context, AssetLostListActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	@Override
	protected void initialization() {
		// initView must run before initData, because initData attaches the adapter to the ListView
		// that initView looks up.
		super.initialization();
		initView();
		initData();
	}

	@Override
	public void releaseMemory() {
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {
		// 解绑监听、解注册等

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_assets_info_list;
	}

	private void initData() {
		mContext = this;
		// Used later for the custId query parameter and forwarded to AssetLostActivity.
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		AssetsInfoList = new ArrayList<AssetsNewEntity>();
		// The adapter wraps this same list instance, so clearing and refilling it, then calling
		// notifyDataSetChanged, refreshes the rows without a new adapter.
		adapter = new AssetsEntityListAdapter(AssetsInfoList, mContext);
		mQueue = Volley.newRequestQueue(mContext);
		listvShowAssetsInfo.setAdapter(adapter);
		listvShowAssetsInfo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent(mContext,
								AssetLostActivity.class);
						intent.putExtra("SALEPOINT", myCust);
						// The click position indexes AssetsInfoList directly because the adapter
						// shows it in the same order.
						intent.putExtra("AssetsNewEntity", (Serializable) AssetsInfoList.get(position));
						startActivityForResult(intent, REQUEST_ASSETS_LOST);
					}
				});

		// The dialog stays up until a failure message in the handler or the download listener
		// closes it.
		this.openProgressDialog("正在处理结果请等待");
		// 创建一个包含同步业务逻辑的活动要确认网路是否连通，否则无法上传下载
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	private void initView() {
		listvShowAssetsInfo = (ListView) findViewById(R.id.listv_show_assets_info);
	}

	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {
					@Override
					public void onFinish(String response) {
						Message msg;
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// Fallback addresses remain while the counter is below the list size;
							// otherwise all have been tried.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(293);
							}
						}
					}

					@Override
					public void onError(boolean error) {
						Message msg;
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(295);
							}
						}
					}
				});
	}

	/**
	 * Downloads the assets for myCust's customer id from the address that passed the probe. On
	 * success the list is cleared before parsing, so a reload replaces the rows instead of
	 * appending to them.
	 */
	private void getAssetsInfo(String ip) {
		String custId = myCust.getCUST_ID();
		StringBuilder sb = new StringBuilder();
		String url = sb.append("http://").append(ip).append("/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId=").append(custId)
				.toString();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						AssetsInfoList.clear();
						setJsonData(response);
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A timeout, HTTP error or unparsable body shows the toast and closes the
						// dialog, leaving the current rows unchanged.
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * The top-level "status" must be a String holding an integer, and only 1 fills the list. Keys
	 * read without has() are required: if, say, item 3 of 5 lacks "active", getString throws,
	 * items 1 and 2 stay in the list and the rest are skipped.
	 */
	private void setJsonData(JSONObject response) {
		try {
			JSONObject jsonObj;
			JSONArray jsonArr;
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						AssetsNewEntity assetsEntity = new AssetsNewEntity();
						jsonObj = jsonArr.getJSONObject(i);
						assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(jsonObj
								.getString("assets_code"));
						assetsEntity.setASSETS_NAME(jsonObj
								.getString("assets_name"));
						// Optional keys are guarded by has(), so an absent key leaves that entity
						// field at its default.
						if(jsonObj.has("manufacturer_code")){
							assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
						}	
						if(jsonObj.has("manufacturer_name")){
							assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
						}
						assetsEntity.setCATEGORY_ID(jsonObj
								.getString("category_id"));
						if(jsonObj.has("specification")){
							assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
						}	
						assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
						if(jsonObj.has("production_batch")){
							assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
						}	
						if(jsonObj.has("status")){
							assetsEntity.setSTATUS(jsonObj.getString("status"));
						}	
						if(jsonObj.has("pic_name")){
							assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
						}	
						if(jsonObj.has("create_dt")){
							assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						}	
						if(jsonObj.has("transmit")){
							assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
						}	
						assetsEntity.setACTIVE(jsonObj.getString("active"));
						assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
						assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
						assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
						assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
						if(jsonObj.has("remark")){
							assetsEntity.setREMARK(jsonObj.getString("remark"));
						}	
						if(jsonObj.has("amt")){
							assetsEntity.setAmt(jsonObj.getString("amt"));
						}	
						AssetsInfoList.add(assetsEntity);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			// Parse failures are only logged. A numeric status causes a ClassCastException and
			// non-numeric text a NumberFormatException; either way the list keeps whatever was
			// added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * 打开缓冲进度条
	 * 
	 * @param message
	 */
	private void openProgressDialog(String message) {
		// closeProgressDialog clears this field, so after any close a new dialog is built instead
		// of the old one being reused.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭缓冲进度条
	 */
	private void closeProgressDialog() {
		if ((mProgressDialog != null) && (mProgressDialog.isShowing())) {
			mProgressDialog.dismiss();
		}
		// Cleared even when not showing, so the next openProgressDialog always creates a fresh
		// dialog.
		mProgressDialog = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ASSETS_LOST
				&& resultCode == RESULT_ASSETS_LOST) {
			this.openProgressDialog("正在处理结果请等待");
			// Starts the fallback walk again from the first address.
			mTryIpCount = 0;
			// 创建一个包含同步业务逻辑的活动要确认网路是否连通，否则无法上传下载
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
		}
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue halts its dispatch threads so queued requests are not processed
			// after the activity is gone.
			mQueue.stop();
		}
		super.onDestroy();
	}
}
