/*
 * Loads the repair acceptance list for the customer taken from AssetRepairActivity and shows it
 * with TraffickingAcceptanceListAdapter. Loading takes two steps. uploadSyncBaseOnNet first probes
 * a server's net-test URL; on success the handler receives 292 with that IP and getCheckInfo
 * fetches the list as JSON through Volley. On failure, 294 retries with the next ConfigSync.getIPs
 * address until mTryIpCount reaches the list size, and then 293 or 295 reports the failure.
 * Network callbacks only post messages, so UI work happens in the handler. getCheckListInfo resets
 * the shared counter and opens the progress dialog, and a matching activity result runs it again.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.TraffickingAcceptanceListAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.AssetRepairActivity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetRepairListFragment extends AbstractBaseFragment {

	/**
	 * onActivityResult reloads the list only when this request code arrives together with
	 * RESULT_ASSET_REPAIR.
	 */
	public final static int REQUEST_REPAIR_LIST = 0x1102;
	public final static int RESULT_ASSET_REPAIR = 0x1202;

	private ListView listvRepair;
	private Context mContext;
	private List<CheckEntity> checkList;
	private TraffickingAcceptanceListAdapter adapter;
	private CustomProgress mProgressDialog;
	private RequestQueue mQueue;
	private SalePointEntity myCust;
	/**
	 * Counts the fallback addresses already tried and also serves as the index of the next one.
	 */
	private int mTryIpCount;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 网络测试成功,获取验收信息
			case 292:
				// The address that passed the probe, taken from the Bundle filled in onFinish.
				String ip = msg.getData().getString("IP");
				getCheckInfo(ip);
				break;
			// 获取信息失败
			case 293:
				ToastUtils.showCenterToast(mContext,
						R.string.message_net_error);
				closeProgressDialog();
				break;
			// 请求网络失败
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			// 换下一个IP再发送一次请求
			case 294:
				// Post-increment: uses the current index, then advances it. With three IPs, the
				// retries use indexes 0, 1 and 2, and the next failure ends the chain.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			}
		}

	};

	@Override
	protected void initialization() {
		super.initialization();
		// initView must come first because initData attaches the adapter to listvRepair.
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_asset_repair_list;
	}

	private void initView() {
		listvRepair = (ListView) mBaseView.findViewById(R.id.listV_repair);
	}

	private void initData() {
		mContext = getActivity();
		mQueue = Volley.newRequestQueue(mContext);
		// The host must be AssetRepairActivity, which supplies the customer whose id goes into the
		// request URL.
		AssetRepairActivity act = (AssetRepairActivity) getActivity();
		myCust = act.getCust();

		checkList = new ArrayList<CheckEntity>();
		adapter = new TraffickingAcceptanceListAdapter(checkList, mContext);
		listvRepair.setAdapter(adapter);

		getCheckListInfo();
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	private void getCheckListInfo() {
		openProgressDialog("正在处理结果请等待");
		// Each load first probes the current IP and then walks the whole fallback list from index
		// 0.
		mTryIpCount = 0;
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	/**
	 * 网络测试
	 */
	private void uploadSyncBaseOnNet(String ip) {
		final String strIp = ip;

		// 网络测试
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(strIp)
				.append(NetUtils.getNetTestUrl());

		// 发送网络访问
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						// 网络测试成功
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", strIp);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else if (mTryIpCount < ConfigSync.getIPs.size()) {
							// 换下一个IP再发送一次请求
							Message msg = new Message();
							msg.what = 294;
							Bundle bundle = new Bundle();
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// 获取信息失败
							handler.sendEmptyMessage(293);
						}
					}

					@Override
					public void onError(boolean isError) {
						// When isError is false, nothing is sent, so no retry or failure message
						// follows and the progress dialog stays open.
						if (isError) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								// 换下一个IP再发送一次请求
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								// 请求网络失败
								handler.sendEmptyMessage(295);
							}
						}
					}
				});

	}

	/**
	 * 获取资产维修验收列表
	 *
	 */
	private void getCheckInfo(String ip) {
		String custId = myCust.getCUST_ID();
		// checkType is fixed at 5, and the customer id is appended to the query as given.
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsCheckServlet"
				+ "?custId=" + custId + "&checkType=5";
		// With a null body, this Volley constructor sends a GET.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The list is emptied before parsing, so a reply that fails to parse leaves the
				// list empty.
				checkList.clear();
				adapter.notifyDataSetChanged();
				setJsonData(response);
				closeProgressDialog();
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

	private void setJsonData(JSONObject response) {
		try {
			// status must arrive as a JSON string; a numeric value throws ClassCastException,
			// which the catch below turns into a toast. Only status 1 fills the list.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// A missing key in any item throws JSONException, and items parsed before it
					// remain in checkList.
					for (int i = 0; i < jsonArr.length(); i++) {
						CheckEntity checkEntity = new CheckEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						checkEntity.setASSETS_CHECK_ID(jsonObj
								.getString("assets_check_id"));
						checkEntity.setASSETS_APPLY_DETAIL_ID(jsonObj
								.getString("assets_apply_detail_id"));
						checkEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						checkEntity.setSTATUS(jsonObj.getString("status"));
						checkEntity
								.setCREATE_DT(jsonObj.getString("create_dt"));
						checkEntity.setASSETS_CODE(jsonObj
								.getString("assets_code"));
						checkEntity.setASSETS_NAME(jsonObj
								.getString("assets_name"));
						checkList.add(checkEntity);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
	}

	/**
	 * 打开等待对话框
	 * 
	 * @param pStr
	 */
	private void openProgressDialog(String pStr) {
		// An existing dialog is reused with the new message.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(
					mContext, pStr, false, null);
		} else {
			mProgressDialog.setMessage(pStr);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭等待对话框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared so the next openProgressDialog builds a fresh dialog.
		mProgressDialog = null;
	}

	// 接收数据结果，并刷新列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REPAIR_LIST
				&& resultCode == RESULT_ASSET_REPAIR) {
			// 刷新数据
			getCheckListInfo();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps its dispatchers from processing pending requests after the
		// fragment is destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

}
