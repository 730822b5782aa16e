/*
 * Shows the warehouses of the user's branch and links to their contents and to the scrap-apply
 * summary. On start and on every restart it opens a progress dialog and probes the current server
 * address. A reachable address is passed through the handler to a Volley GET that downloads the
 * warehouse list for the branch number. A failed probe retries the next address from
 * ConfigSync.getIPs until none are left, then shows an error toast. The parsed rows fill
 * depotList, which the adapter displays, and tapping a row opens that depot's asset list.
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
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.DepotListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DepotEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：资产仓库
 * 
 */
public class AssetsDepotListActivity extends AbstractBaseActivity implements AdapterView.OnItemClickListener {

	private ListView listv_depot;
	private DepotListAdapter adapter;
	private List<DepotEntity> depotList;
	private TextView txt_assets_for_reject;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs. With 3 addresses: the current IP
	 * fails, 0 < 3, so getIPs[0] is tried and the count becomes 1. After getIPs[2] fails the count
	 * is 3, and the next failure reports an error instead, for at most 4 probes.
	 */
	private int mTryIpCount = 0;
	private CustomProgress mProgressDialog;
	/**
	 * Branch number from ManagerDB, sent as pecDeptId in the download URL.
	 */
	private String deptId;

	private ManagerDB mDB;
	private RequestQueue mQueue;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AssetsDepotListActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_assets_depot_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	private void initView() {
		listv_depot = (ListView) findViewById(R.id.listv_depot);
		txt_assets_for_reject = (TextView) findViewById(R.id.txt_assets_for_reject);
	}

	private void initData() {
		mDB = new ManagerDB(this);
		deptId = mDB.getBranchNo();

		mQueue = Volley.newRequestQueue(this);
		depotList = new ArrayList<DepotEntity>();
		adapter = new DepotListAdapter(this, depotList);
		listv_depot.setAdapter(adapter);

		// The dialog stays up until a handler error case or one of the Volley callbacks closes it.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
	}

	@Override
	protected void bindListener() {
		listv_depot.setOnItemClickListener(this);
		// Clicks reach the onClick override below, which only reacts to the reject text view.
		txt_assets_for_reject.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		listv_depot.setOnItemClickListener(null);
		txt_assets_for_reject.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 资产报废申请总单
		case R.id.txt_assets_for_reject:
			AllAssetsRejectApplyActivity.actionStart(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listv_depot:
			// The position indexes depotList directly, so the list must match what the adapter
			// shows.
			AssetsUnderDepotListActivity.actionStart(this, depotList.get(position));
			break;
		default:
			break;
		}
	}

	/**
	 * 上传同步监听
	 */
	@SuppressLint("HandlerLeak")
	private final Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 292:
				String ip = msg.getData().getString("IP");
				getDepotListByDeptId(ip);
				break;
			case 293:
				ToastUtils.showCenterToast(AssetsDepotListActivity.this, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 294:
				// The count is read and then advanced, so each retry takes the next unused
				// address.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			case 295:
				ToastUtils.showCenterToast(AssetsDepotListActivity.this, "服务器异常！");
				closeProgressDialog();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 测试网络IP
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		// Only a response body equal to NetUtils.FLAG_NET_WORK counts as reachable. Any other body
		// takes the fallback path.
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					uploadHandler.sendMessage(msg);
				} else {
					// The count is only checked here and is advanced later in case 294. Running
					// out after wrong responses reports the network-error toast (293).
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg1 = new Message();
						msg1.what = 294;
						Bundle bundle1 = new Bundle();
						msg1.setData(bundle1);
						uploadHandler.sendMessage(msg1);
					} else {
						uploadHandler.sendEmptyMessage(293);
					}
				}
			}

			@Override
			public void onError(boolean error) {
				// Only a true error triggers fallback, and false posts nothing. Running out of
				// addresses on this path reports the server-error toast (295).
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg2 = new Message();
						msg2.what = 294;
						Bundle bundle2 = new Bundle();
						msg2.setData(bundle2);
						uploadHandler.sendMessage(msg2);
					} else {
						uploadHandler.sendEmptyMessage(295);
					}
				}
			}
		});
	}

	private void getDepotListByDeptId(String ip) {
		// The ip has already passed the probe. deptId is appended as is, and the null body makes
		// Volley send a GET.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownDeptWarehouseServlet?pecDeptId=" + deptId;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Closed before parsing, so the dialog goes away whether or not the JSON is
				// usable.
				closeProgressDialog();
				setDepotListJson(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showCenterToast(AssetsDepotListActivity.this, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	private void setDepotListJson(JSONObject response) {
		try {
			// Status must arrive as a string. A number or non-numeric text throws, is caught
			// below with a message, and leaves the list unchanged. Only "1" replaces the list.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0:
				break;
			case 1:
				// Cleared before parsing; a failure part-way shows the rows read so far.
				depotList.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// A row that lacks wareId or wareName throws, and parsing stops at that row.
					for (int i = 0; i < jsonArr.length(); i++) {
						JSONObject obj = jsonArr.getJSONObject(i);
						DepotEntity entity = new DepotEntity();
						entity.setWareId(obj.getString("wareId"));
						entity.setWareName(obj.getString("wareName"));
						depotList.add(entity);
					}
					adapter.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			adapter.notifyDataSetChanged();
			ToastUtils.showCenterToast(AssetsDepotListActivity.this, "服务器异常！");
		}
	}

	/**
	 * 开始等待动画
	 */
	private void openProgressDialog(String message) {
		// Reuses the existing dialog when one is still held and only swaps its message.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 结束等待动画
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Always dropped, so the next open builds a fresh dialog.
		mProgressDialog = null;
	}

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		openProgressDialog("正在处理结果请等待");
		// onRestart runs when the screen comes back after being stopped, for example on return
		// from a depot. Resetting the count lets the reload try every address again.
		mTryIpCount = 0;
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
	}
}
