/*
 * Shows the asset list of the customer held by the hosting ShowInfoActivity, fetched from a sync
 * server. It first probes the current server IP with a test request. If that fails, it tries the
 * addresses in ConfigSync.getIPs one at a time through mTryIpCount until one answers or all are
 * used up. Network callbacks post numbered messages to handler: 292 starts the Volley query on the
 * working IP, 294 tries the next address, and 293 or 295 end with an error toast. setJsonData
 * parses the reply into AssetsInfoList, which backs the adapter.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetsEntityListAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.ui.ShowInfoActivity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowAssetsInfoListFragment extends AbstractBaseFragment
{
	private LinearLayout layout_lost_title; // 列标题、
	private ListView listvShowAssetsInfo;

	private Context mContext;
	private RequestQueue mQueue; // Volley
	private List<AssetsNewEntity> AssetsInfoList; // 设备信息
	private AssetsEntityListAdapter adapter; // 设备信息
	private SalePointEntity myCust;
	private CustomProgress mProgressDialog;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs; it starts at 0 and is never reset.
	 * For example, with 3 addresses the current IP fails, then indexes 0, 1 and 2 are tried; after
	 * that 3 < 3 is false and the chain ends.
	 */
	private int mTryIpCount;

	@Override
	protected void initialization()
	{
		super.initialization();
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID()
	{
		return R.layout.fragment_assets_info_list;
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// The context is set only here, after initView, which needs only mBaseView.
		mContext = getActivity();
		AssetsInfoList = new ArrayList<AssetsNewEntity>();
		adapter = new AssetsEntityListAdapter(AssetsInfoList, mContext);
		// The host must be a ShowInfoActivity, because the customer comes from it.
		ShowInfoActivity act = (ShowInfoActivity) getActivity();
		myCust = act.getCust();
		mQueue = Volley.newRequestQueue(mContext);
		listvShowAssetsInfo.setAdapter(adapter);
		// The dialog stays up until a terminal path closes it: 293, 295, or the Volley response or
		// error.
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	/**
	 * 初始化
	 */
	private void initView()
	{
		listvShowAssetsInfo = (ListView) mBaseView.findViewById(R.id.listv_show_assets_info);
		layout_lost_title = (LinearLayout) mBaseView.findViewById(R.id.layout_lost_title);
		layout_lost_title.setVisibility(View.GONE);
	}

	@Override
	protected void bindListener()
	{
	}

	/**
	 * 控件监听事件
	 */
	@Override
	protected void unbindListener()
	{
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// A 292 message carries the reachable address under the bundle key "IP".
				case 292:
					// 获取可用的IP,查询资产信息
					String ip = msg.getData().getString("IP");
					getAssetsInfo(ip);
					break;
				case 293:
					ToastUtils.showCenterToast(mContext, R.string.message_net_error);
					closeProgressDialog();
					break;
				case 294:
					// The address is read and then the index is incremented. Senders check
					// mTryIpCount against the list size before sending 294.
					String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
					uploadSyncBaseOnNet(tryIP);
					break;
				case 295:
					ToastUtils.showCenterToast(mContext, "服务器异常！");
					closeProgressDialog();
					break;

				default:
					break;
			}
		}

	};

	/**
	 * 获取IP
	 */
	private void uploadSyncBaseOnNet(final String ip)
	{
		StringBuilder netTestAddress = new StringBuilder("http://");
		netTestAddress.append(ip).append(NetUtils.getNetTestUrl());

		// 判断IP是否连通
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener()
		{
			@Override
			public void onFinish(String response)
			{
				// An address counts as working only if the response body equals FLAG_NET_WORK
				// exactly; any other reply moves on to the next address.
				if (NetUtils.FLAG_NET_WORK.equals(response))
				{
					// 找到可用的ip
					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					// Results go through handler, so the follow-up steps run in handleMessage on
					// the handler's looper and not in the callback.
					handler.sendMessage(msg);
				}
				else
				{
					if (mTryIpCount < ConfigSync.getIPs.size())
					{
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else
					{
						handler.sendEmptyMessage(293);
					}
				}

			}

			@Override
			public void onError(boolean error)
			{
				if (error)
				{
					if (mTryIpCount < ConfigSync.getIPs.size())
					{
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
					else
					{
						// An error on the last address ends with 295, while a wrong reply on the
						// last address ends with 293.
						handler.sendEmptyMessage(295);
					}

				}
			}
		});
	}

	/**
	 * 服务器查询
	 * 
	 * @param ip
	 */
	private void getAssetsInfo(String ip)
	{
		String custId = myCust.getCUST_ID();
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet" + "?custId=" + custId;

		// Passing null as the body makes Volley send this as a GET for the customer's id.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				// Clearing first makes each response replace the list rather than append to it.
				AssetsInfoList.clear();
				setJsonData(response);
				closeProgressDialog();
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	private void setJsonData(JSONObject response)
	{
		try
		{
			/** 读取状态 **/
			int status = Integer.valueOf((String) response.get("status"));
			switch (status)
			{
				// Only 0 and 1 are handled; any other status shows nothing and leaves the list
				// empty.
				case 0: // 无数据
					ToastUtils.showCenterToast(mContext, "无数据");
					break;
				case 1: // 有数据
					// 解析并保存资产
					AssetsNewEntity assetsEntity = null;
					JSONArray jsonArr = response.getJSONArray("data");
					if (jsonArr != null)
					{
						// Keys read with getString without a has check are required; a missing one
						// throws and stops the loop. Entities added before that point stay in the
						// list.
						for (int i = 0; i < jsonArr.length(); i++)
						{
							assetsEntity = new AssetsNewEntity();
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
							assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
							assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
							if (jsonObj.has("manufacturer_code"))
							{
								assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
							}
							if (jsonObj.has("manufacturer_name"))
							{
								assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
							}
							assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
							if (jsonObj.has("specification"))
							{
								assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
							}
							assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
							if (jsonObj.has("production_batch"))
							{
								assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
							}
							if (jsonObj.has("status"))
							{
								assetsEntity.setSTATUS(jsonObj.getString("status"));
							}
							if (jsonObj.has("pic_name"))
							{
								assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
							}
							if (jsonObj.has("create_dt"))
							{
								assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
							}
							if (jsonObj.has("transmit"))
							{
								assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
							}
							assetsEntity.setACTIVE(jsonObj.getString("active"));
							assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
							assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
							assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
							assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
							if (jsonObj.has("remark"))
							{
								assetsEntity.setREMARK(jsonObj.getString("remark"));
							}
							AssetsInfoList.add(assetsEntity);
						}
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Refreshing here shows any entities parsed before the failure.
			adapter.notifyDataSetChanged();
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
	}

	@Override
	public void onDestroy()
	{
		if (mQueue != null)
		{
			// Stopping the queue keeps it from dispatching further requests after the fragment is
			// gone.
			mQueue.stop();
		}
		super.onDestroy();
	}

	private void openProgressDialog(String message)
	{
		// An existing dialog is reused and only its message is changed.
		if (mProgressDialog == null)
		{
			mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
		}
		else
		{
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog()
	{
		if ((mProgressDialog != null) && (mProgressDialog.isShowing()))
		{
			mProgressDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next open creates a new one.
		mProgressDialog = null;
	}

}
