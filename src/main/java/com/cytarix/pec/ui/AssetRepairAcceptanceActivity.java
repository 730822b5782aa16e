/*
 * Runs the repair-acceptance screen for one customer sale point: the user scans an asset code, the
 * code is looked up on a sync server, and an acceptance is then posted back. After a scan,
 * onActivityResult shows a progress dialog, resets mTryIpCount and probes the device's current IP
 * through uploadSyncBaseOnNet. Probe callbacks post messages to handler, which either fetches the
 * asset with getAssetInfo or retries with the next address from ConfigSync.getIPs. A parsed reply
 * fills assetsEntity and applyEntity, which the confirm button requires before it runs an optional
 * location check and calls uploadApplyInfo. State shared across these steps includes mIp (the
 * server that answered), mTryIpCount, and the loc_lat and loc_lng coordinates.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import org.json.JSONObject;

/**
 * 维修验收界面
 */
public class AssetRepairAcceptanceActivity extends AbstractBaseActivity{

	/**
	 * 发送数据 请求码
	 */
	public static final int REQUEST_ASSET_REPAIR = 0x1201;
	/**
	 * 接收数据回复码
	 */
	public static final int RESULT_ASSET_REPAIR = REQUEST_ASSET_REPAIR + 1;
	/**
	 * Extra keys under which CaptureActivity returns the decoded text and its bitmap in the result
	 * intent.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";

	private Context mContext;
	private SalePointDB mDB;
	private RequestQueue mQueue;
	/**
	 * Index into ConfigSync.getIPs of the next fallback server; it is reset to 0 for every scan
	 * and advanced only in handler case 294.
	 */
	private int mTryIpCount;
	/**
	 * Starts as the current IP from initData and is replaced in case 292, so uploadApplyInfo posts
	 * to the same server that returned the asset data.
	 */
	private String mIp = "";

	private UserInfoEntity mUserInfo;
	private CustomProgress mProgressDialog;

	private TextView textvAssetInformationPCategory;//资产类别名称
	private TextView textvAssetInformationCCategory;//资产型号
	private EditText editvAssetInformationAmount;//资产数量
	private TextView textvSourcesInfoName;//客户名称
	private TextView textvSourcesInfoAddress;//客户地址
	private TextView textvSourcesInfoLevel;//客户级别
	private TextView textvSourcesInfoPath;//线路
	private ImageView imgvScanning;//扫描图标
	private Button btnWorkRight;
	private TextView tabBarTitle;//头部标题
	private AssetsNewEntity assetsEntity;//资产信息
	private ApplyDetailEntity applyEntity;//申请详情
	private SalePointEntity spe;//客户信息

	private String visitTaskId = "";
	/**
	 * These stay 0.0 until a location fix succeeds and are sent unchanged in the upload URL, so
	 * the FILLER2 "1" path sends 0.0 on a first acceptance.
	 */
	private double loc_lat = 0.0;
	private double loc_lng = 0.0;
    
	/**
	 * Network callbacks post numbered messages here so that toasts, dialog changes and Volley
	 * requests run on the thread that created the handler.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The message carries the reachable IP and the scanned code; recording mIp here ties
			// later uploads to this server.
			case 292: // 网络连接成功
				String ip = msg.getData().getString("IP");
				String assetsCode = msg.getData().getString("ASSETSCODE");
				mIp = ip;
				getAssetInfo(ip,assetsCode);
				break;
			case 293: // 网络连接失败
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			// The first probe uses the current IP, and fallbacks come from the list. With three
			// IPs, retries use indexes 0, 1 and 2, and mTryIpCount then equals 3, so senders stop
			// sending 294.
			case 294: // 尝试下一个IP
				// 尝试IP数量小于ip集合个数就循环
				if (mTryIpCount < ConfigSync.getIPs.size()) {
					String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
					String assetsCode1 = msg.getData().getString("ASSETSCODE");
					uploadSyncBaseOnNet(tryIP,assetsCode1);
				}
				break;
			// Posted by onError once the fallback list is used up; a non-matching probe reply
			// posts 293 instead.
			case 295: // 服务器地址异常
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void initialization() {
		super.initialization();
		initView();
		initData();
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_asset_repair_acceptance;
	}

	@Override
	public void releaseMemory() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	private void initView() {
		textvAssetInformationPCategory = (TextView)findViewById(R.id.textv_asset_information_p_category);
		textvAssetInformationCCategory = (TextView)findViewById(R.id.textv_asset_information_c_category);
		editvAssetInformationAmount = (EditText)findViewById(R.id.editv_asset_information_amount);
        textvSourcesInfoName = (TextView)findViewById(R.id.textv_sources_info_name);
        textvSourcesInfoAddress = (TextView)findViewById(R.id.textv_sources_info_address);
        textvSourcesInfoLevel = (TextView)findViewById(R.id.textv_sources_info_level);
        textvSourcesInfoPath = (TextView)findViewById(R.id.textv_sources_info_path);
        tabBarTitle = (TextView)findViewById(R.id.tab_bar_title);
        imgvScanning = (ImageView)findViewById(R.id.imgv_scanning);
        btnWorkRight = (Button)findViewById(R.id.btn_work_right);

        imgvScanning.setVisibility(View.VISIBLE);
        tabBarTitle.setText("维修验收");
	}
	
	private void initData() {
		mContext = this;
		mIp = NetUtils.getCurrentIP(mContext);
		mDB = new SalePointDB(mContext);
		mQueue = Volley.newRequestQueue(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);

		// The SALEPOINT extra is dereferenced right away below and again in later requests, so the
		// launching screen must supply it.
		spe = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		visitTaskId = getIntent().getStringExtra("VISIT_TASK_ID");

		textvSourcesInfoName.setText(spe.getCUST_NAME());//客户名称
		textvSourcesInfoAddress.setText(spe.getADDRESS());//客户地址

		// The level text is built from the two optional grades. For example, milk grade "A" with
		// no food grade gives " 乳饮级别A", and two nulls leave the view empty.
		String level = "";
        if (spe.getMILK_DRINK_LEVEL() != null) {
			level += " 乳饮级别"+spe.getMILK_DRINK_LEVEL();
		}
		if(spe.getFOOD_LEVEL() != null){
			level +=" 食品级别"+spe.getFOOD_LEVEL();
		}
        textvSourcesInfoLevel.setText(level);//级别
		
		// When the passed entity has no route name, it is looked up in the local database from the
		// pathway attribute.
		if(spe.getROUTE_TYPE_NAME() != null && !spe.getROUTE_TYPE_NAME().isEmpty()){
			textvSourcesInfoPath.setText(spe.getROUTE_TYPE_NAME());//线路
		}else{
			String routeTypeName = mDB.getRouteTypeName(spe.getPATHWAY_ATTRIBUTE());
			textvSourcesInfoPath.setText(routeTypeName);//线路
		}
	}

	@Override
	protected void bindListener() {
		imgvScanning.setOnClickListener(this);
		btnWorkRight.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		imgvScanning.setOnClickListener(null);
		btnWorkRight.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_work_right:
			// assetsEntity is non-null only after a scan reply that parsed fully, because parse
			// failures set it back to null.
			if(assetsEntity == null){
				ToastUtils.showCenterToast(mContext, "请先扫码获取信息后再处理");
			}else{
				//获取客户信息
				SalePointEntity custInfo = mDB.getCustInfo(spe.getCUST_ID());
				// A FILLER2 value of "1" skips the location check and uploads at once with
				// whatever coordinates are already held.
				String FILLER2 = mDB.getFiller2(spe.getCUST_ID());
				if(FILLER2 != null && "1".equals(FILLER2)){
					uploadApplyInfo(mIp);
				}else{
					// 定位校验：当前位置需在客户位置1KM范围内
					new BDLocationCallBack(this, true,
							new BDLocationCallBack.ReceiveLocationBaseBD() {

								@Override
								public void receiveLocation(BDLocation receiveLoc) {
									// A null fix ends here with no toast and no upload.
									if (receiveLoc != null) {
										SalePointEntity custInfoCon = mDB.getLatLanModify(spe.getCUST_ID());
										double custCon_lat = custInfoCon.getLATITUDE();
										double custCon_lng = custInfoCon.getLONGITUDE();
										double cust_lat = custInfo.getLATITUDE();
										double cust_lng = custInfo.getLONGITUDE();
										loc_lat = receiveLoc.getLatitude();
										loc_lng = receiveLoc.getLongitude();

										double distanceCon = BDLocationCallBack.getDistance(custCon_lat,
												custCon_lng, loc_lat, loc_lng);
										// The temporary coordinates are set only on the in-memory
										// custInfo object; this code does not write them back to
										// the database.
										custInfo.setTEP_LATITUDE(loc_lat);
										custInfo.setTEP_LONGITUDE(loc_lng);
										boolean nearCustLocation = BDLocationCallBack.getDistance(cust_lat,
												cust_lng, loc_lat, loc_lng)<=1000;
										boolean nearModifiedLocation = distanceCon <= 1000;
										if (nearCustLocation || nearModifiedLocation) {
											uploadApplyInfo(mIp);
										} else {
											ToastUtils.showCenterToast(AssetRepairAcceptanceActivity.this,"定位不符！无法进行验收！");
										}
									}
								}

								@Override
								public void onError(String error) {
									ToastUtils.showCenterToast(AssetRepairAcceptanceActivity.this,"定位失败！");
								}
							});
				}
			}
			break;
		case R.id.imgv_scanning:
			startQRCodeActivity();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 测试网络是否可用，可用则查询资产信息，否则依次尝试其他IP
	 * @param ip
	 *            基础url，既ip
	 */
	private void uploadSyncBaseOnNet(String ip,String assetsCode) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							bundle.putString("ASSETSCODE", assetsCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// A reply that does not match moves on to the next listed IP while any
							// remain, otherwise it reports a network failure with 293.
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								bundle.putString("ASSETSCODE", assetsCode);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(293);
							}
						}
					}

					@Override
					public void onError(boolean error) {
						// The retry decision mirrors onFinish, but an exhausted list here reports
						// a server fault with 295.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								bundle.putString("ASSETSCODE", assetsCode);
								msg.setData(bundle);
								handler.sendMessage(msg);
							}else {
								handler.sendEmptyMessage(295);
							}
						}						
					}
					
				});
	}
	
	/**
	 * The request is a Volley GET, because the body is null, with the customer id and scanned code
	 * URL-encoded. Both the success and error paths close the progress dialog.
	 */
	public void getAssetInfo(String ip,String assetsCode){
		String custId = spe.getCUST_ID();
		String mURL = "http://" + ip
				+ "/Ecrc_SyncService/servlet/DownAssetsApplyServlet?custId="+Uri.encode(custId)+"&assetsCode="+Uri.encode(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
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

	// status,0-未查询到相应数据;1-返回数据;
	private void setJsonData(JSONObject response) {
		try {
			String statusStr = (String) response.get("status");
			int status = Integer.valueOf(statusStr);
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "无数据");
				break;
			case 1:
				JSONObject jsonObj = response.getJSONObject("data");
				if (jsonObj != null) {
					assetsEntity = new AssetsNewEntity();
					applyEntity = new ApplyDetailEntity();
					JSONObject assetsNewObj = null;
					JSONObject applyDetialObj = null;

					// Both nested objects are required; if either is missing, assetsEntity is
					// cleared and the confirm button refuses to act.
					if(jsonObj.has("assets_new")){
						assetsNewObj = jsonObj.getJSONObject("assets_new");
					}
					if(jsonObj.has("assets_apply_detail")){
						applyDetialObj = jsonObj.getJSONObject("assets_apply_detail");
					}
						
					if(assetsNewObj != null && applyDetialObj != null){
						assetsEntity.setASSETS_ID(assetsNewObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(assetsNewObj.getString("assets_code"));
						assetsEntity.setASSETS_NAME(assetsNewObj.getString("assets_name"));
						assetsEntity.setCATEGORY_ID(assetsNewObj.getString("category_id"));//抵押物类别
						assetsEntity.setPRODUCTION_DT(assetsNewObj.getString("production_dt"));//生产日期

						applyEntity.setASSETS_APPLY_DETIAL_ID(applyDetialObj.getString("assets_apply_detail_id"));
						applyEntity.setASSETS_APPLY_ID(applyDetialObj.getString("assets_apply_id"));
						// assets_num must parse as an integer; otherwise NumberFormatException
						// reaches the catch below.
						applyEntity
								.setAMOUNT(Integer.parseInt(applyDetialObj
										.getString("assets_num")));
						
						// Supplier fields are optional and are copied only when present.
						if(applyDetialObj.has("supplier_code")){
							applyEntity.setSUPPLIER_CODE(applyDetialObj.getString("supplier_code"));
						}
						if(applyDetialObj.has("supplier_name")){
							applyEntity.setSUPPLIER_NAME(applyDetialObj.getString("supplier_name"));
						}
						if(applyDetialObj.has("supplier_addr")){
							applyEntity.setSUPPLIER_ADDR(applyDetialObj.getString("supplier_addr"));
						}
						if(applyDetialObj.has("supplier_phone")){
							applyEntity.setSUPPLIER_PHONE(applyDetialObj.getString("supplier_phone"));
						}
						// The displayed category comes from the local database, not from the
						// server reply.
						refreshView(assetsEntity.getCATEGORY_ID());
					}else{
						assetsEntity = null;
						ToastUtils.showCenterToast(mContext, "没有找到相应的数据");
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			assetsEntity = null;
			ToastUtils.showCenterToast(mContext, "服务器异常！");
		}
	}
	
	/**
	 * If the category id is not in the local table, the views keep their previous text and the
	 * amount is not set.
	 */
	private void refreshView(String categoryId){
		CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
		if(entity != null){
			textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
			textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
			// The amount field is always reset to "1" here, whatever assets_num the server
			// returned.
			editvAssetInformationAmount.setText("1");
		}
	}

	/**
	 * The URL uses mIp, which by this point is the server that served the scanned asset. Latitude
	 * and longitude are appended as raw doubles, and the other values are URL-encoded.
	 */
	private void uploadApplyInfo(String ip) {
		String custId = spe.getCUST_ID();
		String assetsCode = assetsEntity.getASSETS_CODE();
		String empCode = mUserInfo.getEmpCode();

		String url = "http://" + ip+ "/Ecrc_SyncService/servlet/SaveSerStatusServlet?custId=" + Uri.encode(custId) + "&assetsCode=" + Uri.encode(assetsCode) +"&latitude="+loc_lat+"&longitude="+loc_lng+ "&empCode=" + Uri.encode(empCode) + "&visitTaskId=" + Uri.encode(visitTaskId);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setUploadApplyJsonData(response);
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

	//status,1-验收成功;2-验收异常;3-该客户下资产不存在;
	private void setUploadApplyJsonData(JSONObject response) {
		try {
			String statusStr = (String) response.get("status");
			int status = Integer.valueOf(statusStr);
			switch (status) {
			case 1:
				ToastUtils.showCenterToast(mContext, "验收成功");
				Intent intent = getIntent();
				setResult(RESULT_ASSET_REPAIR, intent);
				finish();
				break;
			case 2:
				ToastUtils.showCenterToast(mContext, "验收异常");
				break;
			case 3:
				ToastUtils.showCenterToast(mContext, "该客户下资产不存在");
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startQRCodeActivity() {
		// The result arrives in onActivityResult under REQUEST_ASSET_REPAIR.
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSET_REPAIR);
	}
	
	/**
	 * An existing dialog is reused with a new message; because closeProgressDialog nulls the
	 * field, each scan after the first close builds a fresh one.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext,
					message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		// Clearing the reference makes the next openProgressDialog create a new dialog instead of
		// reusing a dismissed one.
		mProgressDialog = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results from the scanner launched by startQRCodeActivity are handled; cancelled
		// scans and null data do nothing.
		if (requestCode == REQUEST_ASSET_REPAIR) {
			if (resultCode == RESULT_OK) {
				if (data == null) {
					return;
				}
				String assetCode = data.getStringExtra(DECODED_CONTENT_KEY);
				Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
				bitmap.recycle();
				// A null or empty code opens no dialog and sends no request.
				if (assetCode != null && !assetCode.equals("")) {
					openProgressDialog("正在处理结果请等待");
					// Resetting the counter here makes every scan probe the current IP first and
					// then walk the fallback list from index 0.
					mTryIpCount = 0;
					uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext),assetCode);
				}
			}
		}
	}
	
	
}
