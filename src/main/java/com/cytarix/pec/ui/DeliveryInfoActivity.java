/*
 * Looks up one delivery record by the apply code passed to actionStart and shows it in a set of
 * text views. On start it opens a progress dialog and probes the current server IP with a network
 * test request. Each probe result is posted to handler, which does one of three things: fetches
 * the record with Volley from the IP that answered, probes the next entry of ConfigSync.getIPs, or
 * gives up with a toast. setJsonData fills the views from the first element of the returned data
 * array, and onDestroy cancels and stops the request queue.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;


import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Delivery detail information.
 */
public class DeliveryInfoActivity extends AbstractBaseActivity{
	
	private TextView textv_delivery_status,textv_delivery_document_no,textv_delivery_document_type,textv_delivery_bdate,
			textv_delivery_edate,textv_delivery_get_document_no,textv_delivery_pname,textv_delivery_pphone,textv_delivery_remeber;
	private CustomProgress mProgressDialog;
	private RequestQueue mQueue;
	
	private String applyCode;
	/**
	 * Index of the next entry in ConfigSync.getIPs to probe; it starts at 0 and only the handler
	 * advances it, so the configured list is walked at most once per activity instance.
	 */
	private int mTryIpCount;//尝试换ip的次数
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_delivery_info;
	}
	
	/**
	 * @param context
	 * @param applyCode 单据号
	 */
	public static void actionStart(Context context,String applyCode){
		Intent intent = new Intent(context,DeliveryInfoActivity.class);
		intent.putExtra("APPLYCODE", applyCode);
		context.startActivity(intent);
	}


	@Override
	public void releaseMemory() {}
	
	@Override
	protected void initialization(){
		super.initialization();
		// Views are looked up before initData starts any request, so every field is assigned
		// before a response reaches setJsonData.
		initView();
		initData();
	}

	private void initView() {
		textv_delivery_status=(TextView) findViewById(R.id.textv_delivery_status);
		textv_delivery_document_no=(TextView) findViewById(R.id.textv_delivery_document_no);
		textv_delivery_document_type=(TextView) findViewById(R.id.textv_delivery_document_type);
		textv_delivery_bdate=(TextView) findViewById(R.id.textv_delivery_bdate);
		textv_delivery_edate=(TextView) findViewById(R.id.textv_delivery_edate);
		textv_delivery_get_document_no=(TextView) findViewById(R.id.textv_delivery_get_document_no);
		textv_delivery_pname=(TextView) findViewById(R.id.textv_delivery_pname);
		textv_delivery_pphone=(TextView) findViewById(R.id.textv_delivery_pphone);
		textv_delivery_remeber=(TextView) findViewById(R.id.textv_delivery_remeber);
	}
	
	private void initData(){
		applyCode=getIntent().getStringExtra("APPLYCODE");
		// One queue per activity instance; onDestroy cancels and stops it.
		mQueue=Volley.newRequestQueue(this);
		openProgressDialog("正在处理结果请等待");
		// The current IP is tried first, and the configured IPs are tried only after it fails.
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
	}

	/**
	 * 根据当前IP联网测试
	 * @param ip 当前IP
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		//联网测试
		NetUtils.sendHttpRequest(sb.toString(), new NetUtils.HttpCallbackListener() {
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
					if (mTryIpCount < ConfigSync.getIPs.size()) { //当联网失败时分别尝试已配置的IP
						Message msg = new Message();
						msg.what = 294;
						Bundle b = new Bundle();
						msg.setData(b);
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(293);
					}
				}
			}

			@Override
			public void onError(boolean error) {
				// Only a callback with error set to true posts a message.
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) { //当联网失败时分别尝试已配置的IP
						Message msg = new Message();
						msg.what = 294;
						Bundle b = new Bundle();
						msg.setData(b);
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(295);
					}
				}
			}
		});
	}
	
	/**
	 * 获取物资发放详情
	 * @param ip
	 */
	private void getDeliveryInfo(String ip){
		// JsonObjectRequest with a null body is sent as a GET, so the apply code travels only in
		// the query string.
		String url="http://"+ip+"/Ecrc_SyncService/servlet/DownAssetsDistrServlet?applyCode="+applyCode;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {  
			@Override  
			public void onResponse(JSONObject response) {  
				// The views are filled before the dialog closes, so the data is already on screen
				// when the dialog disappears.
				setJsonData(response);
				closeProgressDialog();
			}  
		}, new Response.ErrorListener() {  
			@Override  
			public void onErrorResponse(VolleyError error) {  
				ToastUtils.showCenterToast(DeliveryInfoActivity.this, "服务器异常！");
				closeProgressDialog();
			}  
		});  
		mQueue.add(jsonObjectRequest);  
	}
	

	/**
	 * Created during field initialisation on the UI thread, so probe results from the network
	 * callback are handled on that thread, where views and toasts can be touched.
	 */
	@SuppressLint("HandlerLeak")
	/**
	 * 处理反馈结果的消息
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 292://网络配置成功
				String ip = msg.getData().getString("IP");
				getDeliveryInfo(ip);
				break;
			case 294://ip失败自动换另外的ip查询
				if (mTryIpCount < ConfigSync.getIPs.size()) { //当联网失败时分别尝试已配置的IP
					// Post-increment reads the entry at the current index and then advances it, so
					// each configured IP is probed once.
					String IP = ConfigSync.getIPs.get(mTryIpCount++);
					uploadSyncBaseOnNet(IP);
				}
				break;
			case 293://网络不佳
				ToastUtils.showCenterToast(DeliveryInfoActivity.this, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 295: //服务器异常的
				ToastUtils.showCenterToast(DeliveryInfoActivity.this, "服务器异常！");
				closeProgressDialog();
				break;
			}

		};
	};
	
	//解析服务器返回的json数据
	private void setJsonData(JSONObject response){
		try {
			// The status must arrive as a JSON string holding an integer; a numeric JSON value
			// fails the String cast, and text such as "x" fails parsing, and both end in the
			// server-error toast below.
			int status=Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 0://无数据
				ToastUtils.showCenterToast(DeliveryInfoActivity.this, "无数据");
				break;
			case 1://有数据
				JSONArray mJSONArray=response.getJSONArray("data");
				// Only the first record is displayed, and an empty data array throws into the
				// catch block.
				JSONObject obj=mJSONArray.getJSONObject(0);
				obj.getString("record_id");
				String yyyymmdd=obj.getString("yyyymmdd");
				String account_id=obj.getString("account_id");
				String bill_id=obj.getString("bill_id");
				String collect_time=obj.getString("collect_time");
				String opr_status=obj.getString("opr_status");
				String express_no=obj.getString("express_no");
				String express_opr_username=obj.getString("express_opr_username");
				String express_opr_usertel=obj.getString("express_opr_usertel");
				String memo=obj.getString("memo");
				textv_delivery_status.setText(opr_status);
				textv_delivery_document_no.setText(bill_id);
				textv_delivery_document_type.setText(account_id);
				textv_delivery_bdate.setText(yyyymmdd);
				textv_delivery_edate.setText(collect_time);
				textv_delivery_get_document_no.setText(express_no);
				textv_delivery_pname.setText(express_opr_username);
				textv_delivery_pphone.setText(express_opr_usertel);
				textv_delivery_remeber.setText(memo);
				break;
			// Any status other than 0 or 1 leaves the views unchanged and shows nothing.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showCenterToast(DeliveryInfoActivity.this, "服务器异常！");
		}
		
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * 加载对话框
	 * @param msg
	 */
	private void openProgressDialog(String msg) {
		// An existing dialog is reused, and only its message is replaced.
		if (mProgressDialog == null) {
			this.mProgressDialog = CustomProgress.createProgress(this, msg,false, null);
		} else {
			this.mProgressDialog.setMessage(msg);
		}
		this.mProgressDialog.show();
	}
	
	/**
	 * 关闭对话框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Clearing the reference makes the next openProgressDialog build a fresh dialog.
		mProgressDialog = null;
	}
}
