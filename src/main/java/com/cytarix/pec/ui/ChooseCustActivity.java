/*
 * Lets the user pick one customer for the employee code in the launching intent, and returns that
 * customer to the caller. On start it shows a progress dialog and probes a server address by
 * fetching a test URL. A matching reply posts 292 through the handler, which loads the customer
 * list from that address with Volley. Failed probes try the addresses in ConfigSync.getIPs in
 * turn, tracked by mTryIpCount, until one answers or the list runs out. Tapping a row returns its
 * entity as the activity result.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.MyCustAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChooseCustActivity extends AbstractBaseActivity{
	private ListView listV_cust_info;
	private TextView tab_today;
	private LinearLayout layout_serch;
	private List<SalePointEntity> custInfoList;
	private MyCustAdapter adapter  ;
	private RequestQueue mQueue;
	private String empCode;

	private Context mContext;
	private CustomProgress mProgressDialog;
	/**
	 * Result code 0xc9 (201) passed to setResult when a row is tapped; the caller reads the chosen
	 * entity from the SALEPOINT extra.
	 */
	private static final int RESULT_CHOOSE_CUST=0xc9;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs; it is advanced only in the 294
	 * branch, so each listed address is probed at most once after the current one.
	 */
	private int mTryIpCount = 0;
	
	/**
	 * Built as an activity field with no Looper argument, so it dispatches on the thread that
	 * created the activity; the probe callbacks report here through message codes.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// All addresses are used up after the probe returned an unexpected body.
				case 293:
					ToastUtils.showCenterToast(mContext, R.string.message_net_error);
					closeProgressDialog();
					break;
				case 292:
					String ip = msg.getData().getString("IP");
					getCustListInfo(ip);
					break;
				case 295:
					ToastUtils.showCenterToast(mContext, "服务器异常！");
					closeProgressDialog();
					break;
			case 294:
				// Example with two listed addresses: the current IP fails, 0 < 2 posts 294 and
				// tries entry 0 (count 1). If that fails, 1 < 2 tries entry 1 (count 2). A further
				// failure finds 2 < 2 false and posts 293 or 295.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
				default:
					break;
			}
		}
	};

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_menu_assets_manage01;
	}

	@Override
	protected void bindListener() {
		
	}

	@Override
	protected void unbindListener() {
		
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initView must run first because initData attaches the adapter to the list view found
		// there; initData also sets mContext and mQueue, which the probe and the later request
		// need.
		initView();
		initData();
		openProgressDialog("正在处理结果请等待");
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}

	private void initView() {
		listV_cust_info = (ListView) findViewById(R.id.listV_manage_emp);
		tab_today = (TextView) findViewById(R.id.tab_today);
		tab_today.setText("客户列表");
		layout_serch = (LinearLayout) findViewById(R.id.layout_serch);
		layout_serch.setVisibility(View.GONE);
	}

	private void initData() {
		mContext = this;
		mQueue = Volley.newRequestQueue(mContext);
		empCode = getIntent().getStringExtra("EMPCODE");
		custInfoList = new ArrayList<SalePointEntity>();
		// The adapter holds the same list instance that setJsonData clears and refills, so a
		// refresh only needs notifyDataSetChanged.
		adapter = new MyCustAdapter(mContext, R.layout.layout_mycust_item, custInfoList);
		listV_cust_info.setAdapter(adapter);
		listV_cust_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The launching intent is reused as the result, so its extras, including EMPCODE,
				// go back with SALEPOINT; the cast requires SalePointEntity to be Serializable.
				Intent intent = getIntent();
				intent.putExtra("SALEPOINT", (Serializable) custInfoList.get(position));
				setResult(RESULT_CHOOSE_CUST, intent);
				ChooseCustActivity.this.finish();
			}
		});
	}


	/**
	 * 检查最新IP地址是否可用
	 * @param ip	IP地址
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder netTestAddress = new StringBuilder();
		// The reply body is compared with NetUtils.FLAG_NET_WORK to decide whether this address is
		// reachable.
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {// 请求URL成功
				if (NetUtils.FLAG_NET_WORK.equals(response)) {// 网络正常返回
					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					handler.sendMessage(msg);// 发送成功消息
				} else {// 网络异常
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message errorMsg = new Message();
						errorMsg.what = 294;
						Bundle errorBundle = new Bundle();
						errorMsg.setData(errorBundle);
						handler.sendMessage(errorMsg);// 尝试下一个IP
					} else {
						handler.sendEmptyMessage(293);
					}
				}
			}
			
			@Override
			public void onError(boolean isNetworkError) {// 连接URL失败
				// Only network failures move on to another address; any other failure reports a
				// server error at once through 295.
				if (isNetworkError) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message errorMsg = new Message();
						errorMsg.what = 294;
						Bundle errorBundle = new Bundle();
						errorMsg.setData(errorBundle);
						handler.sendMessage(errorMsg);// 尝试下一个IP
					} else {
						handler.sendEmptyMessage(295);
					}
				} else {
					handler.sendEmptyMessage(295);
				}
			}
		});
	}
	
	private void getCustListInfo(String ip) {
		// A null request body makes Volley's JsonObjectRequest send a GET.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownEmpCustServlet?empCode=" + empCode;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	// Volley delivers responses on the main thread, so the adapter and dialog
                    	// are updated directly.
                    	setJsonData(response);
                    	adapter.notifyDataSetChanged();
                    	closeProgressDialog();
                    }
            	},
            	new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	ToastUtils.showCenterToast(mContext, "服务器异常！");
                    	closeProgressDialog();
                    }
           		});
		mQueue.add(jsonObjectRequest);
	}
	
	private void setJsonData(JSONObject response) {
		// Because the list is cleared first, status 0, an unknown status or a parse failure leaves
		// it empty, or holding only the rows parsed before the failure.
		custInfoList.clear();
		try {
			// status must arrive as a JSON string such as "1"; any other type fails the cast and
			// ends in the catch with the server error toast.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
				case 0:
					ToastUtils.showCenterToast(mContext, "无数据");
					break;
				case 1:
					JSONArray jsonArr = response.getJSONArray("data");
					if (jsonArr != null) {
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject jsonObj = jsonArr.getJSONObject(i);
							if (jsonObj != null) {
								SalePointEntity entity = new SalePointEntity();
								// getString throws on a missing key, which stops the loop and
								// shows the server error toast.
								String cust_id = jsonObj.getString("cust_id");
								String cust_code = jsonObj.getString("cust_code");
								String cust_name = jsonObj.getString("cust_name");
								entity.setCUST_ID(cust_id);
								entity.setCUST_CODE(cust_code);
								entity.setCUST_NAME(cust_name);
								custInfoList.add(entity);
							}
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
	}
	
	private void openProgressDialog(String message){
        if (mProgressDialog == null) {
        	mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
        	
        } else{
        	mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    private void closeProgressDialog(){
        if (mProgressDialog != null && mProgressDialog.isShowing()){
        	mProgressDialog.dismiss();
        }
        // Dropping the reference makes the next openProgressDialog build a new dialog instead of
        // reusing a dismissed one.
        mProgressDialog = null;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			// Stops the queue created in initData so its dispatchers do not outlive the activity.
			mQueue.stop();
		}
	}

	@Override
	public void releaseMemory() {
		
	}
}
