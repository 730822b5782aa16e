/*
 * Shows the check records for one customer, fetched from a sync server. initData and onResume each
 * open a progress dialog and probe the device's current address with a test request. If the probe
 * fails, the code walks through ConfigSync.getIPs one entry at a time, using handler messages and
 * the shared counter mTryIpCount. The first address that answers is asked for the records with
 * checkType=1. setJsonData parses the reply into checkList, the same list the adapter shows. Every
 * path ends by closing the dialog, except a fallback message that arrives after the list is used
 * up.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: TraffickingAcceptanceListFragment 
 * @Description: 被调拨协议事务品审核单列表fragment
 */
public class TraffickingAcceptanceListFragment extends AbstractBaseFragment {

	/**
	 * 审核单完成返回码
	 */
	public static final int RESULT_TRAFFICKINGACCEPTANCE = 288;
	
	/**
	 * 申请单发送请求码
	 */
	public static final int REQUEST_APPLICATIONDELIVERY = 257;

	/**
	 * Set in initData to the hosting activity; used for toasts, the database, the request queue
	 * and the dialog.
	 */
	private Context mContext;

	/**
	 * Index of the next fallback entry in ConfigSync.getIPs. The first probe uses the current IP,
	 * not a list entry, so a list of two lets up to three addresses be tried before giving up.
	 */
	private int mTryIpCount;

	/************************* 控件部分 *************************/ 
	/** 审核单列表listview */
	private ListView listvTraffickingAcceptance;

	/************************* 共享参数部分 *************************/

	/** 审核单列表数据集合 */
	private List<CheckEntity> checkList;

	/** 审核单列表Adapter */
	private TraffickingAcceptanceListAdapter adapter;

	/** 客户端数据库操作 */
	private SalePointDB mDB;

	/** 进度条 */
	private CustomProgress mProgressDialog;

	/**
	 * Read from the arguments under "SALEPOINT"; getCheckInfo needs it to be set before any probe
	 * succeeds.
	 */
	private SalePointEntity myCust;

	/** 请求队列 */
	private RequestQueue mQueue;

	/**
	 * Callbacks hand every outcome to this handler. 0x125 and 0x127 report a network or server
	 * error, 0x126 probes the next fallback address, and 0x124 loads data from the address stored
	 * in the message.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x125:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 0x127:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			case 0x126:
				// The bound is checked again here. With two fallback entries the counter goes 0 to
				// 1 to 2, and a third 0x126 does nothing.
				if (mTryIpCount < ConfigSync.getIPs.size()) {
					String ip = ConfigSync.getIPs.get(mTryIpCount++);
					uploadSyncBaseOnNet(ip);
				}
				break;
			case 0x124:
				// The working address travels in the message bundle under "IP", set by the probe's
				// success branch.
				String ip = msg.getData().getString("IP");
				getCheckInfo(ip);
				break;
			}
		}
	};

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_trafficking_acceptance_list;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	/**
	 * 
	* @Title: initView 
	* @Description: 初始化View部件 
	* @return void
	 */
	private void initView() {
		listvTraffickingAcceptance = (ListView) mBaseView.findViewById(R.id.listV_trafficking_acceptance);
	}

	/**
	 * 
	* @Title: initData 
	* @Description: 初始化共享变量 
	* @return void
	 */
	private void initData() {
		mContext = getActivity();
		mDB = new SalePointDB(mContext);
		// Each fragment gets its own queue, which onDestroy stops.
		mQueue = Volley.newRequestQueue(mContext);
		
		Bundle bundle = getArguments();
		if(bundle != null) {
			myCust = (SalePointEntity) bundle.getSerializable("SALEPOINT");
		}
		
		// The adapter holds this same list instance, so later loads mutate it in place and then
		// notify the adapter.
		checkList = new ArrayList<CheckEntity>();
		adapter = new TraffickingAcceptanceListAdapter(checkList, mContext);
		listvTraffickingAcceptance.setAdapter(adapter);
		
		// The dialog stays up until an error case in the handler or the data request closes it.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(getActivity()));
	}
	
	/**
	 * 测试地址是否可用，可用则请求数据，否则依次尝试下一个地址
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder url = new StringBuilder();
		url.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(url.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String result) {
				// Only a result equal to NetUtils.FLAG_NET_WORK counts as a reachable address; any
				// other text is handled like a failure.
				if (NetUtils.FLAG_NET_WORK.equals(result)) {
					Message msg = new Message();
					msg.what = 0x124;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else if (mTryIpCount < ConfigSync.getIPs.size()) {
					Message m = new Message();
					m.what = 0x126;
					Bundle bd = new Bundle();
					m.setData(bd);
					handler.sendMessage(m);
				} else {
					handler.sendEmptyMessage(0x125);
				}
			}

			@Override
			public void onError(boolean error) {
				// A transport error also moves on to the next address. Once all are used, the
				// error flag chooses between the server error (0x127) and network error (0x125)
				// messages.
				if (mTryIpCount < ConfigSync.getIPs.size()) {
					Message msg = new Message();
					msg.what = 0x126;
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(error ? 0x127 : 0x125);
				}
			}
		});
	}

	/**
	 * 
	* @Title: getCheckInfo 
	* @Description: 从服务器获取审核单列表数据 
	* @param ip
	* @return void
	 */
	private void getCheckInfo(String ip) {
		// Needs myCust from the fragment arguments; the customer ID goes into the query string
		// together with checkType=1.
		String custId = myCust.getCUST_ID();
		// 请求地址
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsCheckServlet?custId="
				+ custId + "&checkType=1";
	
		// Volley sends this request as a GET because the request body is null.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Old rows from an earlier load, such as one started by onResume, are
						// cleared and shown as gone before parsing. A bad reply then leaves an
						// empty list rather than stale data.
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
		// 将声明好的对象加入volley请求队列queue中
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 
	* @Title: setJsonData 
	* @Description: 处理获取到的JSON数据 
	* @param response
	* @return void
	 */
	private void setJsonData(JSONObject response) {
		try {
			// The status must be a JSON string. A numeric value fails the cast, and the catch
			// below ends parsing with the list still empty.
			String status = (String) response.get("status");
			// Only status 1 fills the list; any other status leaves it cleared.
			switch (Integer.valueOf(status)) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					JSONObject jsonObj = null ;
					for (int i = 0; i < jsonArr.length(); i++) {
						CheckEntity checkEntity = new CheckEntity();
						jsonObj = jsonArr.getJSONObject(i);
						//审核单ID
						checkEntity.setASSETS_CHECK_ID(jsonObj.getString("assets_check_id"));
						//事务品申请单明细ID
						checkEntity.setASSETS_APPLY_DETAIL_ID(jsonObj.getString("assets_apply_detail_id"));
						//事务品项目ID
						checkEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						//从本地数据库里取出相应的事务品名称
						String assetsName = mDB.getAssetsCategoryName(jsonObj.getString("assets_id"));
						checkEntity.setASSETS_NAME(assetsName);
						//事务品审核状态
						checkEntity.setSTATUS(jsonObj.getString("status"));
						//事务品所属客户
						checkEntity.setCUST_ID(jsonObj.getString("cust_id"));
						//审核单创建日期
						checkEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						//事务品押金状态
						if(jsonObj.has("deposit_status")) {
							checkEntity.setDEPOSIT_STATUS(jsonObj.getString("deposit_status"));
						}
						//审核单编号
						checkEntity.setASSETS_APPLY_CODE(jsonObj.getString("assets_apply_code"));
						checkList.add(checkEntity);
					}
					// The adapter is notified once, after the whole array has been added.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			// Parse failures are only printed; the caller still closes the dialog.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the live list that the adapter displays, not a copy.
	 */
	public List<CheckEntity> getCheckList() {
		return checkList;
	}

	/************************* Loading View *************************/

	/**
	 * 
	* @Title: openProgressDialog 
	* @Description: 打开进度提示框 
	* @param msg       进度显示信息
	* @return void
	 */
	private void openProgressDialog(String msg) {
		// An existing dialog is reused, with only its message updated.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, msg, false, null);
		} else {
			mProgressDialog.setMessage(msg);
		}
		mProgressDialog.show();
	}

	/**
	 * 
	* @Title: closeProgressDialog 
	* @Description: 关闭进度条 
	* @return void
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Cleared after dismissing, so the next openProgressDialog builds a fresh dialog.
		mProgressDialog = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The counter is reset so that each resume retries the whole fallback list from its first
		// entry.
		mTryIpCount = 0;
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(getActivity()));
	}

	@Override
	public void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue keeps pending requests from being dispatched after the fragment
			// is destroyed.
			mQueue.stop();
		}
		super.onDestroy();
	}
	
}
