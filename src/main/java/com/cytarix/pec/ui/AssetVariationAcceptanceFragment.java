/*
 * Loads the acceptance records for one customer and shows them in a list, behind a progress
 * dialog. A load first tests the current server address. If that address does not answer, it goes
 * through ConfigSync.getIPs in order, and mTryIpCount records how far it has got. Network
 * callbacks post numbered messages to the handler, which either fetches the records from a
 * reachable address, moves on to the next address, or shows an error and closes the dialog. A load
 * starts from initData, from onResume, and after a matching activity result, and each start resets
 * mTryIpCount to 0.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetVariationAcceptanceFragment extends AbstractBaseFragment{

	private Context mContext;
	private List<CheckEntity> checkList;
	private ListView listvRepair;

	/**
	 * Index of the next entry in ConfigSync.getIPs to try; the current IP tried first is not
	 * counted.
	 */
	private int mTryIpCount;
	private SalePointEntity myCust;

	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	private TraffickingAcceptanceListAdapter adapter;

	public static final int REQUEST_ACCEPTANCE = 259;// 资产验收请求码
	public static final int RESULT_ASSET_VARIATION = 4866;  // 资产变动返回码

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The customer comes from the "CUSTINFO" argument; getCheckInfo reads its CUST_ID, so the
		// argument must be set before a load reaches that step.
		mContext = getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			myCust = (SalePointEntity) bundle.getSerializable("CUSTINFO");
		}
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initView must come before initData, which attaches the adapter to the list view.
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_asset_repair_list;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	private void initView() {
		listvRepair = (ListView) mBaseView.findViewById(R.id.listV_repair);
	}

	private void initData() {
		mContext = getActivity();
		mQueue = Volley.newRequestQueue(mContext);
		checkList = new ArrayList<CheckEntity>();
		adapter = new TraffickingAcceptanceListAdapter(checkList,mContext);
		listvRepair.setAdapter(adapter);
		openProgressDialog("正在处理结果请等待");
		mTryIpCount = 0;
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));

	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// 292 means the address answered, 293 means every address was tried without the
				// expected reply, 294 means try the next address, and 295 means every address was
				// tried after request errors.
				case 292:
					String ip = msg.getData().getString("IP");
					getCheckInfo(ip);
					break;
				case 293:
					ToastUtils.showCenterToast(mContext, R.string.message_net_error);
					closeProgressDialog();
					break;
				case 294:
					List<String> getIPs = ConfigSync.getIPs;
					if (mTryIpCount >= getIPs.size()) {
						// 同时进行的另一次加载已试过全部地址，由它结束
						break;
					}
					// Example with two configured addresses: the current IP fails, index 0 is
					// tried and fails, then index 1 is tried; after that mTryIpCount is 2, so the
					// callbacks post 293 or 295 instead of 294.
					String tryIP = getIPs.get(mTryIpCount++);
					uploadSyncBaseOnNet(tryIP);
					break;
				case 295:
					ToastUtils.showCenterToast(mContext, "服务器异常！");
					closeProgressDialog();
					break;
				default:
					break;
			}

		};
	};



	/**
	 * 测试网络连通，可用时获取验收信息，否则依次尝试其他服务器地址
	 *
	 * @param ip
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());

		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

			@Override
			public void onFinish(String response) {
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					Message msg = new Message();
					msg.what = 292;
					Bundle b = new Bundle();
					b.putString("IP", ip);
					msg.setData(b);
					handler.sendMessage(msg);

				} else {
					// Example with three addresses in ConfigSync.getIPs. Retries continue while
					// mTryIpCount is below 3, so list indices 0, 1 and 2 are tried after the current
					// IP. After that the attempts stop.
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle b = new Bundle();
						msg.setData(b);
						handler.sendMessage(msg);
					}

					else {
						handler.sendEmptyMessage(293);
					}

				}

			}

			@Override
			public void onError(boolean error) {
				// Only a true error flag moves the search on; a false flag posts nothing.
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle b = new Bundle();
						msg.setData(b);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(295);
					}
				}
			}
		});

	}

	/**
	 * 请求DownAssetsCheckServlet获取验收信息
	 *
	 * @param ip
	 */
	private void getCheckInfo(String ip) {
		String custId = myCust.getCUST_ID();


		// checkType=2 is fixed in the query, and custId is appended as it is.
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsCheckServlet" + "?custId=" + custId+ "&checkType=2";

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 清空源数据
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

	/**
	 * 获取json数据
	 *
	 * @param json
	 */
	private void setJsonData(JSONObject json) {

		try {
			// The status is read as a String and parsed. A missing key, a non-string value or a
			// non-numeric text throws, and the catch below swallows it.
			int status = Integer.valueOf((String) json.get("status"));
			switch (status) {
				// Only status 1 fills the list; any other status leaves it empty after the clear
				// in onResponse.
				case 1:
					JSONArray jsonArr = json.getJSONArray("data");
					if (jsonArr != null) {
						for (int i = 0; i < jsonArr.length(); i++) {
							CheckEntity checkEntity = new CheckEntity();
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							checkEntity.setASSETS_CHECK_ID(jsonObj.getString("assets_check_id"));
							checkEntity.setASSETS_APPLY_DETAIL_ID(jsonObj.getString("assets_apply_detail_id"));
							checkEntity.setASSETS_ID(jsonObj.getString("assets_id"));
							checkEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
							checkEntity.setASSETS_CODE(jsonObj.getString("assets_code"));

							checkEntity.setSTATUS(jsonObj.getString("status"));
							checkEntity.setCUST_ID(jsonObj.getString("cust_id"));
							checkEntity.setCREATE_DT(jsonObj.getString("create_dt"));
							checkEntity.setDEPOSIT_STATUS(jsonObj.getString("deposit_status"));
							checkEntity.setASSETS_APPLY_CODE(jsonObj.getString("assets_apply_code"));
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
		}
	}

	/**
	 * 开启dialog
	 *
	 * @param message
	 */
	private void openProgressDialog(String message) {
		// The dialog is reused while it is open; once closeProgressDialog has set it to null, the
		// next call builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 关闭dialog
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}

		// Setting the field to null, even when nothing was showing, makes the next open create a
		// fresh dialog with the new message.
		mProgressDialog = null;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list reloads only when the acceptance request returns the asset-variation result
		// code; every other result is ignored.
		if (requestCode == REQUEST_ACCEPTANCE && resultCode == RESULT_ASSET_VARIATION) {
			openProgressDialog("正在处理结果请等待");
			mTryIpCount = 0;
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
		}
	}

	/**
	 * Returns the same list the adapter displays, not a copy.
	 */
	public List<CheckEntity> getCheckList() {
		return checkList;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each return to this fragment reloads the records and starts again from the current IP.
		openProgressDialog("正在处理结果请等待");
		mTryIpCount = 0;
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stopping the queue on destroy stops it from processing further requests.
			mQueue.stop();
		}
	}

}
