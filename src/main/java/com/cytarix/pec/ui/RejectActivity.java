/*
 * Shows a sale point's acceptance checks and lets the user file a return request for any check
 * whose status is "2". Every load round starts by probing an IP with a network test. If the probe
 * fails, the code walks ConfigSync.getIPs one index per try, going through the handler each time.
 * The first IP that answers is stored in mIp and used to download the checks into checkList, the
 * same list object the adapter shows. A confirmed return is sent to mIp, and on success the whole
 * probe-and-download round runs again so the list refreshes.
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
import com.cytarix.pec.adapter.TraffickingAcceptanceListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RejectActivity extends AbstractBaseActivity {
	private ListView listvReject;
	private TraffickingAcceptanceListAdapter adapter;
	private List<CheckEntity> checkList;
	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread.
	 * Network callbacks post here to reach the UI. uploadSyncBaseOnNet sends codes 292 to 295, and
	 * the confirm dialog sends MSG_CONFIRM.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AlertDialogUtils.MSG_CONFIRM:
				// POSITION is the row index that the item click listener passed to showExeDialog.
				int position = msg.getData().getInt("POSITION");
				uploadRejectData(checkList.get(position));
				break;
			case 292:
				String ip = msg.getData().getString("IP");
				// The working IP is kept so that uploadRejectData sends to the same server that
				// supplied the list.
				mIp = ip;
				getCheckInfo(ip);
				break;
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			case 294:
				// With two fallback IPs: the current IP fails and 0<2, so index 0 is probed and
				// the count becomes 1. That fails and 1<2, so index 1 is probed and the count
				// becomes 2. If that also fails, 2<2 is false, so 293 or 295 ends the round.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;

			default:
				break;
			}

		}
	};
	private String mIp;
	/**
	 * Index of the next fallback IP to try. onResume resets it to 0, and so does a successful
	 * return.
	 */
	private int mTryIpCount;
	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	private Context mContext;
	private UserInfoEntity mUserInfo;
	private SalePointEntity myCust;
	private SalePointDB mDB;

	/**
	 * 打开退回Activity
	 * 
	 * @param context
	 * @param SalePoint
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		// The extra key must match the one initData reads with getSerializableExtra.
		Intent intent = new Intent(context, RejectActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_reject;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();

	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		mDB = new SalePointDB(mContext);
		myCust = (SalePointEntity) getIntent().getSerializableExtra(
				"SALEPOINT");
		checkList = new ArrayList<CheckEntity>();
		adapter = new TraffickingAcceptanceListAdapter(this.checkList, mContext);
		listvReject.setAdapter(adapter);
		// Only rows whose status is "2" open the confirm dialog; any other status only shows a
		// toast.
		listvReject.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if ("2".equals(checkList
						.get(position).getSTATUS())) {
					AlertDialogUtils.showExeDialog(mContext, handler,
							"是否对选中的单子进行退回申请处理？", position);
				} else {
					ToastUtils.showToast(mContext, "验收单不能被拒收！！！");
				}
			}

		});
		// This load also repeats in onResume, which opens the same dialog and probes again.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	private void initView() {
		listvReject = (ListView) findViewById(R.id.listV_reject);

	}

	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						// A success posts 292 with the IP in the bundle, and the handler then
						// downloads the checks from that IP.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							msg.setData(bundle);
							handler.sendMessage(msg);

						} else {
							// While untried fallback IPs remain, 294 makes the handler probe the
							// next one. Once they run out, 293 reports a network error.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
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
						if (error) {
							// This is the same fallback as in onFinish, but running out sends 295,
							// the server-error message. When error is false nothing is posted.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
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

	private void uploadRejectData(CheckEntity checkEntity) {
		// A GET with the check id, a fresh code from GuidUtils.getRejectCode, and the logged-in
		// user's dept and emp codes as query parameters. With a null body, Volley sends this
		// JsonObjectRequest as a GET.
		String url = "http://" + mIp + "/Ecrc_SyncService/servlet/SaveApplyReturnNewServlet"
				+ "?" + "assetsCheckId" + "="
				+ checkEntity.getASSETS_CHECK_ID() + "&" + "applyCode" + "="
				+ GuidUtils.getRejectCode() + "&" + "deptCode" + "="
				+ mUserInfo.getDeptCode() + "&" + "empCode" + "="
				+ mUserInfo.getEmpCode();

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String status = response
									.getString("status");
							// Here "0" means the return was saved. The download reply uses status
							// 1 for data.
							if ("0".equals(status)) {
								ToastUtils.showCenterToast(mContext, "退回成功！！！");
								openProgressDialog("正在处理结果请等待");
								mTryIpCount = 0;
								uploadSyncBaseOnNet(NetUtils
										.getCurrentIP(mContext));
								// The early return skips closeProgressDialog, so the reopened
								// dialog stays up until the refresh round finishes.
								return;
							} else {
								ToastUtils.showCenterToast(mContext, response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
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

	private void getCheckInfo(String ip) {
		String custId = myCust.getCUST_ID();
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsCheckServlet"
				+ "?" + "custId" + "=" + custId + "&" + "checkType" + "=" + "1";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The list is cleared first so each download replaces the old rows instead
						// of adding to them.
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
			// status is cast to String before parsing. A non-string or non-numeric value throws,
			// the catch below handles it, and the list stays empty.
			int status = Integer.valueOf((String) response
					.get("status"));
			switch (status) {
			case 1:
				JSONArray jsonArr = response
						.getJSONArray("data");
				if (jsonArr != null) {
					// For status "1" with a data array of 3 objects, 3 CheckEntity rows are added,
					// and the adapter is notified once after the loop.
					for (int i = 0; i < jsonArr.length(); i++) {
						CheckEntity checkEntity = new CheckEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						checkEntity.setASSETS_CHECK_ID(jsonObj
								.getString("assets_check_id"));
						checkEntity
								.setASSETS_APPLY_DETAIL_ID(jsonObj
										.getString("assets_apply_detail_id"));
						checkEntity.setASSETS_ID(jsonObj
								.getString("assets_id"));
						// The display name comes from the local category table, keyed by
						// assets_id, and not from the server reply.
						String assetsName = mDB
								.getAssetsCategoryName(jsonObj
										.getString("assets_id"));
						checkEntity.setASSETS_NAME(assetsName);
						checkEntity.setSTATUS(jsonObj
								.getString("status"));
						checkEntity.setCREATE_DT(jsonObj
								.getString("create_dt"));
						// These three fields are optional in the reply and are set only when
						// present. The fields above use getString and throw if missing.
						if (jsonObj.has("deposit_status")) {
							checkEntity.setDEPOSIT_STATUS(jsonObj
									.getString("deposit_status"));
						}
						if (jsonObj.has("assets_apply_code")) {
							checkEntity.setASSETS_APPLY_CODE(jsonObj
									.getString("assets_apply_code"));
						}
						if (jsonObj.has("cust_id")) {
							checkEntity.setCUST_ID(jsonObj
									.getString("cust_id"));
						}
						checkList.add(checkEntity);
					}
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			// Any failure stops the parsing. Rows already added stay in checkList.
			e.printStackTrace();
		}

	}

	/**
	 * Returns the live list shared with the adapter, not a copy.
	 */
	public List<CheckEntity> getCheckList() {
		return checkList;
	}

	/**
	 * The only listener, the item click listener, is set in initData.
	 */
	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void releaseMemory() {

	}

	private void openProgressDialog(String message) {
		// An existing dialog is reused with the new message instead of stacking a second one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Clearing the field makes the next openProgressDialog create a fresh dialog.
		mProgressDialog = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts the fallback walk again from index 0.
		mTryIpCount = 0;
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stops the queue's dispatchers so that queued requests are not sent after the
			// activity is gone.
			mQueue.stop();
		}
	}


}
