/*
 * Shows a deposit-payment QR code built from the QR_CODE extra, finds a reachable sync server,
 * records the deposit, and then polls a payment service until the order is paid. initialization
 * reads the intent extras and draws the code, and uploadSyncBaseOnNet probes server addresses one
 * by one. When a probe succeeds, MyHandler stores mIP and then queries the payment result (TYPE
 * "2"), runs checkDeposit (an asset ID is present) or runs checkOKResult. A successful save
 * reveals the code and starts getDepositResult polling; a paid result calls changeDepositStatus,
 * which finishes with RESULT_DEPOSIT_IMG. Volley callbacks, HttpUtil callbacks and the polling
 * thread hand work back only by posting message codes to MyHandler, which ignores them once the
 * activity is destroyed.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.QRCodeUtil;
import com.cytarix.pec.util.ToastUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

import singlewolf.logtofile.Log;

public class DepositImgActivity extends AbstractBaseActivity {
	/**
	 * Stays "1" unless a non-empty APPLY_TYPE extra is passed; it is sent as the type parameter of
	 * checkDeposit.
	 */
	private String applyType = "1";
	private ImageView imgvDepositImg;
	private TextView textv_pay_num;
	private Bitmap qr_bitmap;// 二维码图片
	private String visitTaskId;// 访销id
	private String AMT;
	private String PAY_METHOD;	// 支付方式
	private String QR_CODE;	// 二维码
	private String ORDER_NO;	// 订单号
	private String OUR_ORDER_NO;	// 我们的订单号
	private String ACTIVE;		// 激活
	private String COMPANY_CODE;	// 公司编号
	private String DEPT_CODE;		// 部门编号
	private String EMP_CODE;		// 员工编号
	private String CREATE_DT;		// 创建时间
	private String UPDATE_DT;		// 修改时间
	private String ASSETS_ID;		// 固定资产ID
	private String CHECK_ID;		// 盘点id
	private String ASSETS_APPLY_DETIAL_ID;// 固定资产申请详情ID
	private String ASSETS_APPLY_CODE;	// 固定资产申请code
	private MyHandler mHandler;
	private RequestQueue mQueue;
	/**
	 * Set only by message 292 after a probe succeeds; every sync-service URL is built from it, so
	 * those requests must not run before that message.
	 */
	private String mIP;
	/**
	 * Index into ConfigSync.getIPs of the next address to try; case 294 reads it and then
	 * increments it, so each listed address is tried at most once.
	 */
	private int mTryIpCount;
	/**
	 * Result code used by both finish paths, after a failed save and after the status change
	 * succeeds.
	 */
	private static final int RESULT_DEPOSIT_IMG = 0x310;
	private ApplyEntity applyEntity;
	/**
	 * "1" shows the QR code at once, "2" skips saving and only queries the payment result, and any
	 * other value keeps the code hidden until the save succeeds.
	 */
	private String type;
	private String CUST_ID;// 客户ID
	private String DEPOSIT_TYPE;
	private String ASSETS_CODE;
	private String PAY_ACCOUNT_TYPE;//支付账户属性

	/**
	 * Defaults to empty so the equals check in changeDepositStatus works when the MY_APPLY extra
	 * is absent.
	 */
	private String MY_APPLY="";
	/**
	 * Set in onDestroy and checked first in handleMessage, so messages already queued or posted
	 * late by network callbacks are dropped.
	 */
	private volatile boolean mDestroyed;
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_deposit_img;
	}

	@Override
	protected void initialization() {  
		super.initialization();

		// initData must run first, because initView reads AMT, QR_CODE and type and its network
		// probe posts to mHandler.
		initData();

		initView();
	}

	/**
	 * 获取传递数据以及初始化
	 */
	private void initData() {
		// Extras that were not passed stay null; the later null and empty checks on ASSETS_ID and
		// CHECK_ID decide the request flow.
		Intent intent = getIntent();
		visitTaskId = intent.getStringExtra("VISITID");
		AMT = intent.getStringExtra("AMT");
		type = intent.getStringExtra("TYPE");
		if(intent.getStringExtra("APPLY_TYPE")!=null&&!intent.getStringExtra("APPLY_TYPE").isEmpty()){
			applyType = intent.getStringExtra("APPLY_TYPE");
		}
		applyEntity = (ApplyEntity)intent.getSerializableExtra("ApplyEntity");
		CUST_ID = intent.getStringExtra("CUST_ID");

		DEPOSIT_TYPE = intent.getStringExtra("DEPOSIT_TYPE");
		PAY_METHOD = intent.getStringExtra("PAY_METHOD");
		ASSETS_CODE = intent.getStringExtra("ASSETS_CODE");
		PAY_ACCOUNT_TYPE = intent.getStringExtra("PAY_ACCOUNT_TYPE");
		QR_CODE = intent.getStringExtra("QR_CODE");
		ORDER_NO = intent.getStringExtra("ORDER_NO");

		OUR_ORDER_NO = intent.getStringExtra("OUR_ORDER_NO");

		ACTIVE = intent.getStringExtra("ACTIVE");

		COMPANY_CODE = intent.getStringExtra("COMPANY_CODE");

		DEPT_CODE = intent.getStringExtra("DEPT_CODE");

		EMP_CODE = intent.getStringExtra("EMP_CODE");
		CREATE_DT = intent.getStringExtra("CREATE_DT");
		UPDATE_DT = intent.getStringExtra("UPDATE_DT");
		ASSETS_ID  = intent.getStringExtra("ASSETS_ID");
		CHECK_ID = intent.getStringExtra("CHECK_ID");
		ASSETS_APPLY_DETIAL_ID  = intent.getStringExtra("ASSETS_APPLY_DETIAL_ID");
		ASSETS_APPLY_CODE = intent.getStringExtra("ASSETS_APPLY_CODE");
		if(intent.hasExtra("MY_APPLY")){
			MY_APPLY = intent.getStringExtra("MY_APPLY");
		}
		// Created before initView starts the probe, since every callback reports through this
		// handler.
		mHandler  = new MyHandler(this);
		mQueue = Volley.newRequestQueue(this);
	}

	/**
	 * 初始化View
	 */
	@SuppressWarnings("deprecation")
	private void initView() {
		imgvDepositImg = (ImageView) findViewById(R.id.imgv_deposit_img);
		textv_pay_num = (TextView) findViewById(R.id.textv_pay_num);
		textv_pay_num.setText("收押金额："+AMT);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); // 为获取屏幕宽、高
		// The QR image is a square at 90% of the screen width; for a width of 1080 px this gives
		// (int)(972.0) = 972 px for both the view and the bitmap.
		int width = display.getWidth();
		ViewGroup.LayoutParams para; 
		para = imgvDepositImg.getLayoutParams();
		para.height = (int)(width*0.9);
		para.width = (int)(width*0.9);
		imgvDepositImg.setLayoutParams(para);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.utif);
		// The utif drawable is passed in together with the payload; the bitmap is kept in
		// qr_bitmap so onDestroy can recycle it.
		qr_bitmap = QRCodeUtil.createQRImage(QR_CODE, (int)(width*0.9), (int)(width*0.9), bitmap);
		imgvDepositImg.setImageBitmap(qr_bitmap);
		//不是立即支付时先隐藏二维码
		if(!"1".equals(type)){
			// INVISIBLE keeps the layout space, so the later change to VISIBLE in message 513 does
			// not shift the screen.
			imgvDepositImg.setVisibility(View.INVISIBLE);
		}
		// The first probe uses the device's current IP before mTryIpCount begins walking the
		// configured list.
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(this));
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void unbindListener() {
	}

	@Override
	public void releaseMemory() {
	}

	/**
	 * 检验网络
	 */
	private void uploadSyncBaseOnNet(final String ip) {
		// Probes ip plus the net-test path, and only the NetUtils.FLAG_NET_WORK response counts as
		// reachable; any other response or an error moves on to the next configured address.
		StringBuilder netTestAddress = new StringBuilder("http://");
		netTestAddress.append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {

			@Override
			public void onFinish(String response) {
				if (NetUtils.FLAG_NET_WORK.equals(response)){

					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				
				} else {
					// With three configured addresses, a failed first probe posts 294 for indices
					// 0, 1 and 2; once mTryIpCount reaches 3 the search stops with a 293 toast.
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(293);
					}
				}
			}

			@Override
			public void onError(boolean error) {
				// onError acts only when error is true; when the list is exhausted this path posts
				// 295, a server-error toast, instead of 293.
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(295);
					}
				}
			}
		});
	}

	//收押校验
	private void checkDeposit() {
		// Asks the sync service whether this asset, check and customer may take a deposit; the
		// values are appended to the query as they are.
		String mURL = "http://" + mIP + "/Ecrc_SyncService/servlet/CheckSaveAeStatusNewServlet?assetsCode="
				+ ASSETS_CODE + "&assetsCheckId=" + CHECK_ID + "&custId=" + CUST_ID + "&type=" + applyType;
		Log.i("****收押校验url ****" + mURL);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("****收押校验url返回值 ****" + response.toString());
					String status = response.getString("status");
					String msg = response.getString("msg");
					// Status "0" goes on to save the deposit, "1" shows the server's message or a
					// default text, and "2" skips saving and queries the payment directly; any
					// other status does nothing.
					if ("0".equals(status)) {
						checkOKResult();
					} else if ("1".equals(status)) {
						if (!TextUtils.isEmpty(msg) && msg.trim().length() > 0) {
							ToastUtils.showCenterToast(DepositImgActivity.this, msg);
						} else {
							ToastUtils.showCenterToast(DepositImgActivity.this, "不满足验收收押要求！！");
						}
					} else if ("2".equals(status)) {
						getDepositResult();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(514);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(514);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure only shows a toast; no retry or other address is tried.
				ToastUtils.showCenterToast(DepositImgActivity.this, "服务器异常！");
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		mDestroyed = true;
		// Clears pending messages, including a delayed 515 poll, so polling stops with the screen.
		mHandler.removeCallbacksAndMessages(null);
		if(qr_bitmap!=null){
			// Recycling is safe only because the ImageView is being torn down along with the
			// activity.
			qr_bitmap.recycle();
		}
	}
	
	/**
	 * Static, holding only a weak reference, so delayed messages do not keep a finished activity
	 * alive; handleMessage runs on the looper the handler was created on.
	 */
	static class MyHandler extends Handler {
		WeakReference<DepositImgActivity> myActivity;

		public MyHandler(DepositImgActivity act) {
			myActivity = new WeakReference<DepositImgActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final DepositImgActivity myAct = myActivity.get();
			if (myAct == null || myAct.mDestroyed) {
				return;
			}
			switch (msg.what) {
			case 296:
				myAct.changeDepositStatus();
				break;

			case 292:
				// The first address that passes the probe becomes the base for all later
				// sync-service calls.
				myAct.mIP = msg.getData().getString("IP");
				if("2".equals(myAct.type)){//查询结果
					try {
						myAct.getDepositResult();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
				
					try {
						
						// An asset ID means an existing asset is being checked, so the server must
						// approve it first; without one the deposit is saved directly.
						if(myAct.ASSETS_ID!=null&&!myAct.ASSETS_ID.isEmpty()){
							myAct.checkDeposit();
						}else{
							myAct.checkOKResult();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

				case 293:
					ToastUtils.showCenterToast(myAct, R.string.message_net_error);
					break;

				case 294:

					// Reads the current index and then increments it, so the next failure moves on
					// to the following address.
					String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount++);
					myAct.uploadSyncBaseOnNet(tryIP);
					break;

				case 295:
					ToastUtils.showCenterToast(myAct,"服务器异常！");
					break;

				case 514:
					ToastUtils.showCenterToast(myAct, "数据提交失败，请检查数据和网络");
					break;

				case 768:
					showErrorMsg(myAct.getApplicationContext());
					break;
				case 513:
					// Reached only after the save reports status "1"; the code is shown and the
					// first payment query waits 10 seconds.
					myAct.imgvDepositImg.setVisibility(View.VISIBLE);
					//10秒后查询收款信息
					myAct.mHandler.sendEmptyMessageDelayed(515, 10000);
					break;
				case 515:
					try {
						// Both the delayed polls and error retries land here, and each query
						// schedules the next one if the order is still unpaid.
						myAct.getDepositResult();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case 769:
					// Any failure while querying ends polling here; the dialog cannot be dismissed
					// without choosing, and confirming returns to NewAssetsCustActivity with the
					// stack above it cleared.
					AlertDialogUtils.showInfoDialog(myAct, "支付信息查询失败，将返回资产管理界面", false, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							NewAssetsCustActivity.actionStart(myAct, Intent.FLAG_ACTIVITY_CLEAR_TOP);
						}
					});
					break;
					
			}
		}

		/**
		 * Chooses the message by whether a network connection exists right now.
		 */
		private void showErrorMsg(Context context) {
			if (NetUtils.isConnected(context)) {

				ToastUtils.showCenterToast(context, "数据提交失败，请检查数据和网络状态.");
			} else {
				ToastUtils.showCenterToast(context, "数据提交失败，请开启网络");
			}
		}
	}
	
	//查询收押结果
	private void getDepositResult() throws InterruptedException{
		// Runs on a new thread because HttpURLConnection blocks, and reports back only through
		// mHandler.
		new Thread(){
			@Override
			public void run() {
				// The payment service host comes from a string resource, not from mIP.
				String rdIp = getString(R.string.receive_deposit);
				String urlPath = new StringBuilder("http://").append(rdIp).append("/TradePay/pay/query?").toString();
				Map<String,String> map = new HashMap<String, String>();
				map.put("orderNo", ORDER_NO);
				// Builds the form body from the single order number, for example "orderNo=A123".
				byte[] data = getRequestData(map, "utf-8").toString().getBytes();
				HttpURLConnection urlConn = null;
				BufferedReader reader = null;
				try {
					//new一个URL对象
					URL url = new URL(urlPath);
					//打开一个HttpURLConnection连接
					urlConn = (HttpURLConnection) url.openConnection();
					//设置连接超时时间
					urlConn.setConnectTimeout(5000);
					urlConn.setDoInput(true);
					urlConn.setDoOutput(true);
					//设置使用POST的方式发送
					urlConn.setRequestMethod("POST");
					//设置是否使用缓存
					urlConn.setUseCaches(false);
					//设置请求体的类型是文本类型
					urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					//设置请求体的长度
					urlConn.setRequestProperty("Content-Length", String.valueOf(data.length));
					
					//建立连接
					urlConn.connect();
					//获得输出流，向服务器写入数据
					OutputStream outputStream = urlConn.getOutputStream();
					outputStream.write(data);
					outputStream.flush();
					outputStream.close();
					reader = new BufferedReader(new InputStreamReader(
							urlConn.getInputStream(), "utf-8"));
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					InputStream inputStream;
					try {
						inputStream = urlConn.getInputStream();
						int len = 0;
						while((len=inputStream.read(data))!= -1){
							byteArrayOutputStream.write(data, 0, len);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					String response = new String(byteArrayOutputStream.toByteArray());
					 
					// The reply must hold a top-level status and a result object; if either is
					// missing, a JSONException leads to message 769.
					String status = new JSONObject(response.toString()).getString("status");
					JSONObject result = new JSONObject(response.toString()).getJSONObject("result");
					Message msg ;
					if("OK".equals(status)){
						String state = result.getString("status");
						// Only "OK" with an inner status of "2" counts as paid; every other answer
						// asks again after 5 seconds.
						if("2".equals(state)){//状态为2表示支付完成，即可修改收押状态
							//修改固定资产信息
							msg = new Message();
							msg.what = 296;
							mHandler.sendMessage(msg);
						}else{
							//5秒后再查询一次
							msg = new Message();
							msg.what = 515;
							Bundle bundle = new Bundle();
							bundle.putString("IP", mIP);
							msg.setData(bundle);
							mHandler.sendMessageDelayed(msg, 5000);
						}
					}else{
						msg = new Message();
						msg.what = 515;
						Bundle bundle = new Bundle();
						bundle.putString("IP", mIP);
						msg.setData(bundle);
						mHandler.sendMessageDelayed(msg, 5000);
					}
					reader.close();
					urlConn.disconnect();
					msg = new Message();
					msg.what = 272;
					mHandler.sendEmptyMessage(msg.what);
				} catch (Exception e) {
					// Network, stream and JSON failures all end in message 769, which stops
					// polling and shows the return dialog.
					e.printStackTrace();
					mHandler.sendEmptyMessage(769);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (urlConn != null) {
						urlConn.disconnect();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Joins the pairs as key=encodedValue&..., then drops the trailing '&'; for example
	 * {orderNo="A 1"} gives "orderNo=A+1".
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode){    
	    StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息    
	    try {    
	        for(Map.Entry<String, String> entry : params.entrySet()) {    
	            stringBuffer.append(entry.getKey())    
	                .append("=")    
	                .append(URLEncoder.encode(entry.getValue(), encode))    
		                .append("&");    
	        }    
	        // On an empty map this would delete index -1 and throw; the catch returns the empty
	        // buffer instead.
	        stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"    
	    } catch (Exception e) {    
	        e.printStackTrace();    
	    }    
	    return  stringBuffer;    
	}   
	
	/**
	 * String.valueOf turns null into the text "null" before encoding; the raw value is returned
	 * only if UTF-8 is unsupported.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	//收押金修改状态
	private void changeDepositStatus(){
		String servletString;
		String url;
		String strAmt = "";
		// Adds AMOUNT × AMT over the details that have a unit price; for example 2 × "50" plus 1 ×
		// "30" gives "130.0". applyEntity must be non-null here.
		if(applyEntity.getList().size()>0){
			float sumAmt = 0;
			for(ApplyDetailEntity ade:applyEntity.getList()){
				// 单价只有投放收押（无资产ID，金额按明细合计）时填写
				if(ade.getAMT()!=null){
					sumAmt += ade.getEntity().getAMOUNT()*Float.parseFloat(ade.getAMT());
				}
			}
			strAmt = String.valueOf(sumAmt);
		}
		
		// With an asset ID, the check servlet records the intent AMT together with the check and
		// asset codes; the marker branch uses the intent's apply code and AMT; otherwise the apply
		// entity's code and the summed amount are sent.
		if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty()){
			servletString = "SaveDepStaCheckServlet";
			url = new StringBuilder("http://").append(mIP)
					.append("/Ecrc_SyncService/servlet/").append(servletString)
					.append("?ApplyCode=").append(ASSETS_APPLY_CODE)//收押申请code
					.append("&qrCode="+encodeParam(QR_CODE)+"&orderNo="+ORDER_NO+"&status=01&money="+AMT)
					.append("&checkId="+CHECK_ID)//盘点id
					.append("&assetsCode="+ ASSETS_CODE).toString();
		}else if(MY_APPLY.equals("fuck")){
			servletString = "SaveDepStaNowServlet";
			url = new StringBuilder("http://").append(mIP)
					.append("/Ecrc_SyncService/servlet/").append(servletString)
					.append("?ApplyCode=").append(ASSETS_APPLY_CODE)
					.append("&qrCode="+encodeParam(QR_CODE)+"&orderNo="+ORDER_NO+"&status=01&money="+AMT).toString();
		}else{
			servletString = "SaveDepStaNowServlet";
			url = new StringBuilder("http://").append(mIP)
					.append("/Ecrc_SyncService/servlet/").append(servletString)
					.append("?ApplyCode=").append(applyEntity.getASSETS_APPLY_CODE())
					.append("&qrCode="+encodeParam(QR_CODE)+"&orderNo="+ORDER_NO+"&status=01&money="+strAmt).toString();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					int status = response.getInt("status");
					// Only status 1 closes the screen with the result; other statuses leave it
					// open and stop polling.
					switch (status) {
					case 1:// 成功
						Intent intent = getIntent();
						setResult(RESULT_DEPOSIT_IMG,intent);
						finish();
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// After a failure a toast is shown and the payment query runs again in 5 seconds;
				// it comes back here once it sees the order is paid.
				error.printStackTrace();
				mHandler.sendEmptyMessage(768);
				mHandler.sendEmptyMessageDelayed(515, 5000);
			}
		});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * Nothing happens when applyEntity is null, so no request is sent and a hidden QR code stays
	 * hidden.
	 */
	private void checkOKResult() throws Exception{
		if(applyEntity!=null){	
			List<ApplyDetailEntity> list = applyEntity.getList();
			//新增固定资产收押明细
			JSONArray ASSETS_DEPOSIT_DETAIL_ARRAY = new JSONArray();
			JSONObject jsonObj = new JSONObject();
			for (ApplyDetailEntity ade :list) {
				JSONObject ASSETS_DEPOSIT_DETAIL = new JSONObject();
				ASSETS_DEPOSIT_DETAIL.put("ASSETS_DEPOSIT_DETAIL_ID", GuidUtils.GenerateGUID());
				// With an asset ID every row uses the intent's detail ID, apply code, ASSETS_ID,
				// QTY "1" and AMT; otherwise each row takes its own detail's IDs and quantity,
				// with "-" as the asset.
				if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty()){
					ASSETS_DEPOSIT_DETAIL.put("APPLY_DETAIL_ID", ASSETS_APPLY_DETIAL_ID);
				}else{
					ASSETS_DEPOSIT_DETAIL.put("APPLY_DETAIL_ID", ade.getASSETS_APPLY_DETIAL_ID());
				}
				if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty()){
					ASSETS_DEPOSIT_DETAIL.put("APPLY_CODE", ASSETS_APPLY_CODE);
				}else{
					ASSETS_DEPOSIT_DETAIL.put("APPLY_CODE", applyEntity.getASSETS_APPLY_CODE());
				}
				if(visitTaskId!=null){
					ASSETS_DEPOSIT_DETAIL.put("VISIT_TASK_ID", visitTaskId);
				}
				ASSETS_DEPOSIT_DETAIL.put("CATEGORY_ID", ade.getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
				if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty()){
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_ID", ASSETS_ID);	
				}else{
					ASSETS_DEPOSIT_DETAIL.put("ASSETS_ID", "-");			
				}
				ASSETS_DEPOSIT_DETAIL.put("CUST_ID", CUST_ID);
				ASSETS_DEPOSIT_DETAIL.put("DEPOSIT_TYPE", DEPOSIT_TYPE);
				if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty())
					ASSETS_DEPOSIT_DETAIL.put("QTY", "1");
				else
					ASSETS_DEPOSIT_DETAIL.put("QTY", ade.getEntity().getAMOUNT());
				if(ASSETS_ID!=null&&!ASSETS_ID.isEmpty())
					ASSETS_DEPOSIT_DETAIL.put("AMT", AMT);		
				else{
					// The row amount is AMOUNT × unit price, for example 3 × "20.5" = "61.5"; the
					// label is rewritten for each row, so it ends up showing the last row's
					// amount.
					ASSETS_DEPOSIT_DETAIL.put("AMT", String.valueOf(ade.getEntity().getAMOUNT()*Float.parseFloat(ade.getAMT())));
					textv_pay_num.setText("收押金额："+ade.getEntity().getAMOUNT()*Float.parseFloat(ade.getAMT()));
				}

				// Every row is saved as status "02" with the same payment and order fields from
				// the intent.
				ASSETS_DEPOSIT_DETAIL.put("STATUS", "02");
				ASSETS_DEPOSIT_DETAIL.put("PAY_METHOD", PAY_METHOD);
				ASSETS_DEPOSIT_DETAIL.put("PAY_ACCOUNT_TYPE", PAY_ACCOUNT_TYPE);
				ASSETS_DEPOSIT_DETAIL.put("QR_CODE", QR_CODE);
				ASSETS_DEPOSIT_DETAIL.put("ORDER_NO", ORDER_NO);
				ASSETS_DEPOSIT_DETAIL.put("OUR_ORDER_NO", OUR_ORDER_NO);
				ASSETS_DEPOSIT_DETAIL.put("ACTIVE", ACTIVE);
				ASSETS_DEPOSIT_DETAIL.put("COMPANY_CODE", COMPANY_CODE); 
				ASSETS_DEPOSIT_DETAIL.put("DEPT_CODE", DEPT_CODE);
				ASSETS_DEPOSIT_DETAIL.put("EMP_CODE", EMP_CODE);
				ASSETS_DEPOSIT_DETAIL.put("CREATE_DT", CREATE_DT);
				ASSETS_DEPOSIT_DETAIL.put("UPDATE_DT", UPDATE_DT);
				ASSETS_DEPOSIT_DETAIL_ARRAY.put(ASSETS_DEPOSIT_DETAIL);
		}	
			jsonObj.put("ASSETS_DEPOSIT_DETAIL", ASSETS_DEPOSIT_DETAIL_ARRAY);
			// The check ID goes into the payload only when one was passed.
			if(CHECK_ID!=null&&!CHECK_ID.isEmpty()){
				jsonObj.put("ASSETS_CHECK_ID", CHECK_ID);	
			}
			Base64 base64 = null;
			String base64Sign = null;
			try
			{
				base64 = new Base64();
		
				// The JSON is turned into UTF-8 bytes, then Base64, and the CRLF breaks are
				// removed, so the whole value can be URL-encoded into the single data parameter.
				byte[] bytes1 = jsonObj.toString().getBytes("UTF-8");
				base64Sign = base64.encode(bytes1);
				base64Sign = base64Sign.replaceAll("\r\n", "");
		
				URL url = new URL("http://"+mIP+"/Ecrc_SyncService/servlet/SaveAssDepositServlet?data="+URLEncoder.encode(base64Sign, "UTF-8"));
				HttpUtil httpUtil = HttpUtil.getHttpUtil(url, new IHttpCallback(){
							@Override
							public void onResponse(String result) {
									String retStatus;
									try {
										retStatus = new JSONObject(result.toString()).getString("status");
										// Status "1" posts 513, which shows the code and starts
										// polling; any other status posts 514 and finishes with
										// the result code.
										if("1".equals(retStatus)){
											mHandler.sendEmptyMessage(513);
										}else{
											mHandler.sendEmptyMessage(514);
											Intent intent = getIntent();
											setResult(RESULT_DEPOSIT_IMG,intent);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mHandler.sendEmptyMessage(514);
									}	
							}
		
							@Override
							public void onException(Exception e) {
								// Request failures post 768, whose toast text depends on whether a
								// network connection is present.
								mHandler.sendEmptyMessage(768);
							}});
				httpUtil.httpPost();
			}catch (MalformedURLException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed, so the screen can only close through a finish call or the 769
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
