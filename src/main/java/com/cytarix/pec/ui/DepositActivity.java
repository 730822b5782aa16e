/*
 * Takes a deposit amount for one asset at a sale point and requests a payment QR code for it.
 * initData fills the read-only views from intent extras, including a serialized SalePointEntity
 * under "SALEPOINT". Pressing btnDeposit checks the amount, sets the order fields, resets
 * mTryIpCount and starts the same IP probe chain used elsewhere, with results routed through
 * handler. For a working IP, getDepositImg posts a form on a background thread. When a non-empty
 * qr_code comes back, it opens DepositImgActivity with the order data and finishes. bindListener
 * and unbindListener attach and detach the button's click listener.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends AbstractBaseActivity{
	
	private UserInfoEntity mUserInfo;
	private SalePointEntity myCust;
	private TextView edit_deposit;
	private TextView textvDepositCustName,textvDepositAssetsCode,
			textvDepositAssetsName,textvDepositSpecification,textvDepositProductionBatch,textvDepositAssetsStatus;
	private Button btnDeposit;
	private RequestQueue mQueue;
	/**
	 * Order fields written in onClick on the UI thread and read by getDepositImg's worker thread;
	 * tradeNo is the asset code itself.
	 */
	private String AssetsCode,storeId,tradeNo,subject,totalAmount,visitId;
	private CustomProgress mProgressDialog;
	/**
	 * Reset to 0 on each button press, so every attempt gets a full pass over the configured IPs.
	 */
	private int mTryIpCount;//尝试换ip的次数
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_deposit;
	}
	
	@Override
	public void releaseMemory() {
		
	}
	
	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}
	
	private void initData(){
		mUserInfo=AppUtils.getUserInfo(this);
		mQueue=Volley.newRequestQueue(this);
		// The sale point extra is required, since its name is read two lines below and its id
		// later in onClick.
		myCust=(SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		AssetsCode=getIntent().getStringExtra("ASSETSCODE");
		String Assets_name=getIntent().getStringExtra("ASSETSNAME");
		String Specification=getIntent().getStringExtra("Specification");
		String Production_batch=getIntent().getStringExtra("Production_batch");
		String Status=getIntent().getStringExtra("Status");
		visitId=getIntent().getStringExtra("VISITID");
		textvDepositCustName.setText(myCust.getCUST_NAME());
		textvDepositAssetsCode.setText(AssetsCode);
		textvDepositAssetsName.setText(Assets_name);
		textvDepositSpecification.setText(Specification);
		textvDepositProductionBatch.setText(Production_batch);
		// The status "1" is shown as normal and any other value as abnormal; a missing Status
		// extra throws here.
		if(Status.equals("1")){
			textvDepositAssetsStatus.setText("正常");
		}else{
			textvDepositAssetsStatus.setText("异常");
		}
	}
	
	private void initView() {
		edit_deposit=(TextView) findViewById(R.id.edit_deposit);
		textvDepositCustName=(TextView) findViewById(R.id.textv_deposit_cust_name);
		textvDepositAssetsCode=(TextView) findViewById(R.id.textv_deposit_assets_code);
		textvDepositAssetsName=(TextView) findViewById(R.id.textv_deposit_assets_name);
		textvDepositSpecification=(TextView) findViewById(R.id.textv_deposit_specification);
		textvDepositProductionBatch=(TextView) findViewById(R.id.textv_deposit_production_batch);
		textvDepositAssetsStatus=(TextView) findViewById(R.id.textv_deposit_assets_status);
		btnDeposit=(Button) findViewById(R.id.btn_deposit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.btn_deposit:
			totalAmount=edit_deposit.getText().toString();
			// Only an empty amount is rejected; any other text, such as "abc", is sent exactly as
			// typed.
			if(totalAmount==null||totalAmount.isEmpty()){
				ToastUtils.showCenterToast(this, "收押金额有误！");
				break;
			}
			storeId=myCust.getCUST_ID();
			mTryIpCount=0;
			tradeNo=AssetsCode;
			// The subject is the customer name followed by a fixed suffix.
			subject=myCust.getCUST_NAME()+"收押信息";
			openProgressDialog("检查网络并获取收押信息,请等待");
			uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
			break;
		}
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
	 * 获取二维码图片
	 */
	private void getDepositImg(final String ip){
		new Thread(){
			public void run() {
				String url="http://"+ip+"/TradePay/pay/precreate?";
				Map<String, String> map=new HashMap<String, String>();
				map.put("tradeNo",tradeNo);
				map.put("subject",subject);
				map.put("totalAmount",totalAmount);
				map.put("storeId",storeId);
				// Produces a body like "tradeNo=A1&subject=...&totalAmount=10&storeId=S1". Values
				// are URL-encoded as UTF-8, and pairs follow HashMap iteration order, not
				// insertion order.
				StringBuffer sb=getRequestData(map, "utf-8");
				byte[] data = sb.toString().getBytes();
				HttpURLConnection httpURLConnection = null;
				try {
					httpURLConnection = (HttpURLConnection) new URL(url)
							.openConnection();
					httpURLConnection.setConnectTimeout(5000);
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setRequestMethod("POST");
					httpURLConnection.setUseCaches(false);
					httpURLConnection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					// Content-Length is the byte count of the encoded body, which is ASCII after
					// URL-encoding, so the default charset does not change it.
					httpURLConnection.setRequestProperty("Content-Length",
							String.valueOf(data.length));
					httpURLConnection.connect();

					OutputStream outputStream = httpURLConnection
							.getOutputStream();
					outputStream.write(data);

					outputStream.flush();
					outputStream.close();
					BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),"utf-8"));
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					int len = 0;
					try {
						// 拿到输入流
						InputStream inStream=httpURLConnection.getInputStream();
						// The request body array is reused as the read buffer, so its length sets
						// the chunk size for reading the reply.
						while ((len = inStream.read(data)) != -1) {
							byteArrayOutputStream.write(data, 0, len);
					    }
					} catch (IOException e) {
						throw e;
					}
					JSONObject jsonData = new JSONObject(new String(byteArrayOutputStream.toByteArray()).toString());
					// The reply must hold this nested object; if it is missing, getJSONObject
					// throws and the catch block posts 295.
					JSONObject jsonObj = jsonData.getJSONObject("alipay_trade_precreate_response");
					if(jsonObj.has("qr_code")){
						String qr_code=jsonObj.getString("qr_code");
						if(qr_code==null||qr_code.isEmpty()){
							ToastUtils.showCenterToast(DepositActivity.this, "获取收押信息失败,请检查网络！");
						}else{
							Intent intent=new Intent(DepositActivity.this,DepositImgActivity.class);
							intent.putExtra("TYPE", "1");
							intent.putExtra("QR_CODE", qr_code);
							intent.putExtra("ORDER_NO", tradeNo);
							if(visitId!=null){
								intent.putExtra("VISITID", visitId);
							}
							intent.putExtra("ASSETS_CODE", AssetsCode);
							intent.putExtra("CUST_ID", myCust.getCUST_ID());
							intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
							intent.putExtra("AMT", totalAmount);
							startActivity(intent);
							// Finishing after the launch removes this screen from the back stack,
							// so Back does not return to the amount form.
							finish();
						}
					}
					bufferedReader.close();
					httpURLConnection.disconnect();
					// Posted after any parsed reply, whether or not a usable qr_code was found, to
					// close the dialog with a completion toast.
					handler.obtainMessage(272).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(295);
				} finally {
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				}
			};
		}.start();
	}
	
	/**
	 * 封装post请求数据
	 * @param params
	 * @param encode
	 * @return
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer.append(entry.getKey())
					.append("=")
					.append(URLEncoder.encode(entry.getValue(), encode))
					.append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			return stringBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}
	
	@SuppressLint("HandlerLeak")
	/**
	 * 处理反馈结果的消息
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 292://网络配置成功
				String ip = msg.getData().getString("IP");
				getDepositImg(ip);
				break;
			case 294://ip失败自动换另外的ip查询
				// No bound check here; the sender posted 294 only after checking that an untried
				// index remained.
				String IP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(IP);
				break;
			case 293://网络不佳
				ToastUtils.showCenterToast(DepositActivity.this, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 295: //服务器异常的
				ToastUtils.showCenterToast(DepositActivity.this, "服务器异常！");
				closeProgressDialog();
				break;
			// Sent by getDepositImg after the reply has been parsed.
			case 272:
				ToastUtils.showCenterToast(DepositActivity.this, "请求完成！");
				closeProgressDialog();
				break;
			}

		};
	};
	
	/**
	 * Reads the same response shape as getDepositImg but passes different extra keys (QRCODE,
	 * tradeNo, ASSETSCODE, CUSTID, EMPCODE) and no TYPE.
	 */
	private void setJsonData(JSONObject response){
		try {
			JSONObject jsonObj = response.getJSONObject("alipay_trade_precreate_response");
			if(jsonObj.has("qr_code")){
				String qr_code=jsonObj.getString("qr_code");
				if(qr_code==null||qr_code.isEmpty()){
					ToastUtils.showCenterToast(DepositActivity.this, "获取收押信息失败,请检查网络！");
				}else{
					Intent intent=new Intent(this,DepositImgActivity.class);
					intent.putExtra("QRCODE", qr_code);
					intent.putExtra("tradeNo", tradeNo);
					if(visitId!=null){
						intent.putExtra("VISITID", visitId);
					}
					intent.putExtra("ASSETSCODE", AssetsCode);
					intent.putExtra("CUSTID", myCust.getCUST_ID());
					intent.putExtra("EMPCODE", mUserInfo.getEmpCode());
					intent.putExtra("AMT", totalAmount);
					startActivity(intent);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 加载对话框
	 * @param msg
	 */
	private void openProgressDialog(String msg) {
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
		// Clearing the reference makes the next openProgressDialog create a new dialog.
		mProgressDialog = null;
	}

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stopping the queue halts its dispatch threads; the QR request itself goes through
			// HttpURLConnection, not this queue.
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void bindListener() {
		// Routes button clicks to onClick, which calls super.onClick first and then handles
		// btn_deposit.
		btnDeposit.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		btnDeposit.setOnClickListener(null);
	}
}
