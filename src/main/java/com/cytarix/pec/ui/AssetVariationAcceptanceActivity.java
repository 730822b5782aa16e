/*
 * Runs the acceptance of an asset movement at one customer sale point: the user scans an asset
 * code, the screen finds a reachable sync server, loads the asset and its supplier record, and
 * submits the acceptance once the location and deposit checks pass. Work is split across a
 * main-thread handler, Volley callbacks and two worker threads that use raw HTTP. The handler's
 * message codes chain the server probe into getAssetInfo, setJsonData, refreshView and
 * refreshSupplier. The scan flow fills shared fields such as mIP, assetsCheckId,
 * ASSETS_APPLY_CODE, AMT and DEPOSIT_STATUS, and the acceptance button, checkDeposit, doGetAMT and
 * changeDepositStatus read them afterwards, so a scan must finish before any of these run.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.CheckEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

public class AssetVariationAcceptanceActivity extends AbstractBaseActivity{

	/**
	 * Extra keys read from the scanner's result in onActivityResult; the decoded text becomes
	 * myAssetCode and the bitmap is recycled.
	 */
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	private static final String DECODED_CONTENT_KEY = "codedContent";
	/**
	 * One request code serves both the scanner and DepositImgActivity, and onActivityResult tells
	 * them apart by result code: RESULT_OK for a scan, RESULT_DEPOSIT_IMG for the deposit screen.
	 */
	public final static int REQUEST_ASSET_VARIATION = 0x1301;
	/**
	 * Set on this activity's own launch intent after the server accepts, so the caller receives it
	 * when this screen finishes.
	 */
	public final static int RESULT_ASSET_VARIATION = 0x1302;
	/**
	 * Result code from the deposit image screen; receiving it sends the acceptance through
	 * uploadApplyInfo.
	 */
	private final static int RESULT_DEPOSIT_IMG = 0x310;
	
	private TextView tabBarTitle;
	private ImageView imgvScanning;

	// 资源信息控件
	private TextView textvAssetInformationPCategory;
	private TextView textvAssetInformationCCategory;
	private EditText editvAssetInformationAmount;

	// 客户信息控件
	private TextView textvOrganizationName;
	private TextView textvOrganizationAddress;
	private TextView textvOrganizationLevel;
	private TextView textvOrganizationPath;
	
	//供应商信息控件
    private TextView textvSourcesSupplierCode;
    private TextView textvSupplierInfoName;
    private TextView textvSupplierInfoAddress;
    private TextView textvSourcesInfoPhone;
    
	// 启动Activity属性
	private SalePointDB mDB;
	/**
	 * mContext is this activity, assigned first in initData because every helper and request below
	 * uses it.
	 */
	private Context mContext;
	private UserInfoEntity mUserInfo;
	/**
	 * Stays null until setJsonData parses a status-1 asset response, and is set back to null when
	 * parsing fails; the acceptance button refuses to act while it is null.
	 */
	private AssetsNewEntity assetsEntity;
	/**
	 * Sale point taken from the "SALEPOINT" extra and dereferenced at once in initData, so the
	 * launcher must supply it.
	 */
	private SalePointEntity spe;
	/**
	 * Created only in refreshView, and only when the scanned asset's category exists in the local
	 * database; doGetAMT refuses to build a payment order while it is null.
	 */
	private ApplyEntity applyEntity;
	/**
	 * Holds the single detail row created in initData. refreshView writes the category and an
	 * amount of 1 into index 0, and getAllAmt and doGetAMT iterate over the list.
	 */
	private List<ApplyDetailEntity> sourcesList;

	/**
	 * Set only when a server answers the network test; checkDeposit, uploadApplyInfo and
	 * changeDepositStatus all reuse this server afterwards.
	 */
	private String mIP;
	// 定位属性
	private double loc_lat = 0.0;
	/**
	 * Both coordinates stay 0.0 until a location fix arrives, and uploadApplyInfo sends whatever
	 * they hold at that moment.
	 */
	private double loc_lng = 0.0;
	/**
	 * visitTaskId comes from the launch intent and may be null. The other ids are copied in
	 * refreshView from the check record that matches the scanned code, and are reset before each
	 * match.
	 */
	private String visitTaskId = "",ASSETS_APPLY_CODE,assetsCheckId = "",myCustId = "",ASSETS_APPLY_DETIAL_ID;
	/**
	 * myAssetCode is the scanned text. AMT is the deposit amount read from the supplier response's
	 * "amt" key, and it keeps its earlier value when that key is absent.
	 */
	private String myAssetCode,AMT;
	/**
	 * Check records from the "CHECKLIST" extra. refreshView removes each record it matches, so
	 * scanning the same code again in this session no longer finds it.
	 */
	private List<CheckEntity> checkList;

	private Button btnTraffickingAcceptance;

	// 请求队列属性与获取ip属性
	private RequestQueue mQueue;

	/**
	 * Index into ConfigSync.getIPs of the next server to probe; onActivityResult resets it to 0
	 * for each new scan.
	 */
	private int mTryIpCount;

	/**
	 * Created on first use by openProgressDialog and nulled by closeProgressDialog, so each open
	 * after a close builds a new dialog.
	 */
	private CustomProgress mProgressDialog;
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		// Runs on the main thread and receives codes posted from network callbacks and worker
		// threads, so toasts, navigation and the next request in the probe chain run from here.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				ToastUtils.showCenterToast(mContext, "请求完成！");
				closeProgressDialog();
				break;
			case 291:
				Intent intent = new Intent(mContext,DepositActivity.class);
				intent.putExtra("SALEPOINT", spe);
				intent.putExtra("ASSETSCODE", assetsEntity.getASSETS_CODE());
				intent.putExtra("ASSETSNAME", assetsEntity.getASSETS_NAME());
				intent.putExtra("Specification", assetsEntity.getSPECIFICATION());
				intent.putExtra("Production_batch", assetsEntity.getPRODUCTION_BATCH());
				intent.putExtra("Status", assetsEntity.getSTATUS());
				startActivity(intent);
				finish();
				break;
			case 293:
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 294:
				// The post-increment moves to the next server before the probe starts. The sender
				// posts 294 only while the count is below the list size, so this index stays in
				// range. With three IPs: the current IP is probed first, then indexes 0, 1 and 2;
				// after index 2 fails the count is 3 and 293 or 295 is posted instead.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				String assetsCode = msg.getData().getString("ASSETSCODE");
				uploadSyncBaseOnNet(tryIP, assetsCode);
				break;
			case 295:
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			case 296:
				String ip = msg.getData().getString("IP");
		        String assetsCode1 = msg.getData().getString("ASSETSCODE");
				getAssetInfo(ip,assetsCode1);
				break;
			case 597:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the choice made in DialogUtils.showChoosePayWay. Two choices create a payment order
	 * through doGetAMT with different payment interface numbers; the third opens PublicPay with
	 * the full acceptance data and pay method "3005".
	 */
	@SuppressLint("HandlerLeak")
	private final Handler checkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogUtils.DIALOG_EXE_WX:
				doGetAMT("3004");
				break;
			case DialogUtils.DIALOG_EXE_ZFB:
				doGetAMT("3003");
				break;
			case DialogUtils.DIALOG_EXE_GDG:
				Bundle bundle = new Bundle();
				bundle.putSerializable("SALEPOINT", spe);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// This amount is computed locally by getAllAmt from category price times quantity;
				// it is not the server's AMT field.
				intent.putExtra("AMT", String.valueOf(getAllAmt()));
					// A blank asset id is passed as an empty string.
					if(!assetsEntity.getASSETS_ID().equals(""))
						intent.putExtra("ASSETS_ID", assetsEntity.getASSETS_ID());
					else 
						intent.putExtra("ASSETS_ID", "");
					// A null visitTaskId, an empty one or the literal text "null" all become an
					// empty extra.
					if(visitTaskId != null && !visitTaskId.equals("")&& !visitTaskId.equals("null"))
						intent.putExtra("VISIT_TASK_ID", visitTaskId);
					else 
						intent.putExtra("VISIT_TASK_ID", "");
					 intent.putExtra("APPLY_CODE", ASSETS_APPLY_CODE);
						 intent.putExtra("ASSETS_CODE", myAssetCode); 
					 intent.putExtra("ASSETS_APPLY_DETIAL_ID", ASSETS_APPLY_DETIAL_ID);
					 intent.putExtra("ApplyEntity", applyEntity);
					 intent.putExtra("CUST_ID", spe.getCUST_ID());
					 intent.putExtra("DEPOSIT_TYPE", "00");
					 intent.putExtra("PAY_METHOD", "3005");
					 intent.putExtra("PAY_ACCOUNT_TYPE", "");
					 intent.putExtra("QR_CODE", "");
					 intent.putExtra("ORDER_NO", "");
					 intent.putExtra("STATUS","01");
					 intent.putExtra("ACTIVE", "1");
					 intent.putExtra("COMPANY_CODE", "001");
					 intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
					 intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
					 intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
					 intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());	 
					 // Coordinates are sent as "0" on this path, whatever fix was obtained.
					 intent.putExtra("latitude", "0");
					 intent.putExtra("longitude", "0");
					 intent.putExtra("CHECK_ID", assetsCheckId);
					 intent.putExtra("MARK", "222");
					 intent.setClass(AssetVariationAcceptanceActivity.this, PublicPay.class);
					 startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Copied from the matched check record and null when nothing matched; the value "2" routes
	 * acceptance through checkDeposit instead of a direct upload.
	 */
	private String DEPOSIT_STATUS;

	/**
	 * Records the payment query's result status ("1" or "5") before doGetAMT creates a replacement
	 * order.
	 */
	private String STRSTATUS = "";

	@Override
	protected void initialization() {
		super.initialization();
		// initView must run before initData, because initData writes customer details into the
		// views it finds.
		initView();
		initData();
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_trafficking_acceptance;
	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		textvAssetInformationPCategory = (TextView) findViewById(R.id.textv_asset_information_p_category);
		textvAssetInformationCCategory = (TextView) findViewById(R.id.textv_asset_information_c_category);
		editvAssetInformationAmount = (EditText) findViewById(R.id.editv_asset_information_amount);

		textvOrganizationName = (TextView) findViewById(R.id.textv_organization_name);
		textvOrganizationAddress = (TextView) findViewById(R.id.textv_organization_address);
		textvOrganizationLevel = (TextView) findViewById(R.id.textv_organization_level);
		textvOrganizationPath = (TextView) findViewById(R.id.textv_organization_path);

		// 供应商信息控件
		textvSourcesSupplierCode = (TextView) findViewById(R.id.textv_sources_supplier_code);
		textvSupplierInfoName = (TextView) findViewById(R.id.textv_supplier_info_name);
		textvSupplierInfoAddress = (TextView) findViewById(R.id.textv_supplier_info_address);
		textvSourcesInfoPhone = (TextView) findViewById(R.id.textv_sources_info_phone);

		btnTraffickingAcceptance = (Button) findViewById(R.id.btn_trafficking_acceptance);
		
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		imgvScanning = (ImageView) findViewById(R.id.imgv_scanning);
		imgvScanning.setVisibility(View.VISIBLE);
		tabBarTitle.setText("异动验收");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		this.mContext = this;
		mDB = new SalePointDB(mContext);
		sourcesList = new ArrayList<ApplyDetailEntity>();
		// A placeholder row with an empty category and an amount of 0. getAllAmt skips it until
		// refreshView gives it an AssetsCategoryEntity.
		CategoryTypeEntity cte = new CategoryTypeEntity("", "", 0);
		ApplyDetailEntity ade = new ApplyDetailEntity();
		ade.setEntity(cte);
		sourcesList.add(ade);
		mQueue = Volley.newRequestQueue(mContext);
		mUserInfo = AppUtils.getUserInfo(mContext);
		Intent intent = getIntent();
		spe = (SalePointEntity) intent.getSerializableExtra("SALEPOINT");
		// Unchecked cast of the serialized list. refreshView iterates over it without a null
		// check, so the launcher must supply it.
		checkList = (List<CheckEntity>) intent.getSerializableExtra("CHECKLIST");
		visitTaskId = intent.getStringExtra("VISIT_TASK_ID");
        
		textvOrganizationName.setText(spe.getCUST_NAME());
		textvOrganizationAddress.setText(spe.getADDRESS());
		// Each part starts with a space: levels "A" and "B" give " 乳饮级别A 食品级别B", and with neither
		// level the text is empty.
		String level = "";
		if (spe.getMILK_DRINK_LEVEL() != null) {
			level += " 乳饮级别" + spe.getMILK_DRINK_LEVEL();
		}
		if (spe.getFOOD_LEVEL() != null) {
			level += " 食品级别" + spe.getFOOD_LEVEL();
		}
		textvOrganizationLevel.setText(level);
		// Uses the route name carried by the sale point when it is present; otherwise it looks the
		// name up locally by PATHWAY_ATTRIBUTE.
		if (spe.getROUTE_TYPE_NAME() != null
				&& !spe.getROUTE_TYPE_NAME().isEmpty()) {
			textvOrganizationPath.setText(spe.getROUTE_TYPE_NAME());
		} else {
			String routeTypeName = mDB.getRouteTypeName(spe
					.getPATHWAY_ATTRIBUTE());
			textvOrganizationPath.setText(routeTypeName);
		}
	}

	/**
	 * 给控件添加监听
	 */
	@Override
	protected void bindListener() {
		imgvScanning.setOnClickListener(this);
		btnTraffickingAcceptance.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		imgvScanning.setOnClickListener(null);
		btnTraffickingAcceptance.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imgv_scanning:
			startQRCodeActivity();
			break;
		case R.id.btn_trafficking_acceptance:
			// Acceptance is blocked until a scan has produced an asset.
			if(assetsEntity == null){
				ToastUtils.showCenterToast(mContext, "请先扫码获取信息后再处理");
			}else{
				// The customer's original coordinates are read before the location request starts;
				// the callback uses them as the first reference point.
				final SalePointEntity custInfo = mDB.getCustInfo(spe.getCUST_ID());
				String FILLER2 = mDB.getFiller2(spe.getCUST_ID());
				
				// When FILLER2 is "1" the location check is skipped, and uploadApplyInfo sends
				// whatever coordinates are held, which is 0.0 unless an earlier fix set them. This
				// direct upload opens no progress dialog.
				if(FILLER2!=null&&"1".equals(FILLER2)){
						if("2".equals(DEPOSIT_STATUS)){
							checkDeposit();
						}else{
						    uploadApplyInfo(mIP);
						}
					
				}else{
						// Otherwise a fresh fix is requested, and acceptance is allowed within
						// 1000 metres of either the original or the modified customer coordinates.
						// For example, 1500 from the original and 800 from the modified position
						// passes.
						new BDLocationCallBack(this, true,
								new BDLocationCallBack.ReceiveLocationBaseBD() {
		
									@Override
									public void receiveLocation(
											BDLocation receiveLoc) {
										if (receiveLoc != null) {
											ToastUtils.showCenterToast(mContext,
													"定位成功！");
											
											// Modified customer coordinates, the second reference
											// point for the distance test.
											SalePointEntity custInfoCon = mDB.getLatLanModify(spe.getCUST_ID());
											double custCon_lat = custInfoCon.getLATITUDE();
											double custCon_lng = custInfoCon.getLONGITUDE();
											
											double cust_lat = custInfo.getLATITUDE();
											double cust_lng = custInfo.getLONGITUDE();
		
											loc_lat = receiveLoc.getLatitude();
											loc_lng = receiveLoc.getLongitude();
											// Distance from the modified coordinates; the
											// original-coordinate distance is computed inline in
											// the condition.
											double distanceCon = BDLocationCallBack.getDistance(custCon_lat, custCon_lng, loc_lat, loc_lng);
											// 当前位置距客户原坐标或修改后坐标1000米以内才可验收
											if (BDLocationCallBack.getDistance(cust_lat, cust_lng, loc_lat, loc_lng) <= 1000|| distanceCon <= 1000) {
												
												if("2".equals(DEPOSIT_STATUS)){
													checkDeposit();
												}else{
													openProgressDialog("正在处理结果请等待");
													uploadApplyInfo(mIP);
												}

											} else {
												ToastUtils.showCenterToast(mContext,
														"不在客户投放范围之内！！！");
											}
		
										} else {
											ToastUtils.showCenterToast(mContext,
													"定位失败！");
										}
									}
		
									@Override
									public void onError(String error) {
										ToastUtils.showCenterToast(mContext,
												"定位失败！");
									}
								});
				}	
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Probes one server with NetUtils' test URL. The callbacks only post handler messages: on
	 * success 296 records mIP and leads to getAssetInfo; on failure 294 retries the next IP until
	 * the list is exhausted.
	 */
	private void uploadSyncBaseOnNet(String ip, final String assetsCode) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {

					@Override
					public void onFinish(String response) {
						// Only a response exactly equal to FLAG_NET_WORK counts as reachable; any
						// other body moves on to the next IP.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 296;
							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							mIP = ip;
							bundle.putString("ASSETSCODE", assetsCode);
							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// After the last IP this path posts 293, the network-error toast,
							// while the error path below posts 295, the server-error toast.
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
						// An onError call with false posts nothing.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {
								Message msg = new Message();
								msg.what = 294;
								Bundle bundle = new Bundle();
								bundle.putString("ASSETSCODE", assetsCode);
								msg.setData(bundle);
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(295);
							}
						}
					}
				});
	}
	/**
	 * Fetches the scanned asset from the reachable server with the employee code and asset code
	 * URL-encoded. The same ip is passed to setJsonData so that the supplier request goes to the
	 * same server.
	 */
	public void getAssetInfo(String ip,final String assetsCode){
		String empId = mUserInfo.getEmpCode();
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId="+encodeQueryValue(empId)+"&assetsCode="+encodeQueryValue(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog closes right after parsing, so the supplier request that
						// refreshView starts runs without it.
						setJsonData(ip,response);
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
	 * Only status 1 builds a new asset, and only from the first element of "data"; other statuses
	 * leave any earlier assetsEntity untouched.
	 */
	private void setJsonData(String ip,JSONObject response) {
		try {
			// A non-string status throws a ClassCastException, and a non-numeric one a
			// NumberFormatException; the catch below handles both by clearing the asset.
			String status_s = (String) response.get("status");
			int status = Integer.valueOf(status_s);
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// Only the first element of "data" is read, so an empty array throws and
					// clears the asset.
					JSONObject jsonObj = jsonArr.getJSONObject(0);
					if (jsonObj != null) {
						assetsEntity = new AssetsNewEntity();
						assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
						assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
						if(jsonObj.has("manufacturer_code")){
							assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
						}
						if(jsonObj.has("manufacturer_name")){
							assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
						}
						if(jsonObj.has("category_id")){
							assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
						}
						if(jsonObj.has("specification")){
							assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
						}
						if(jsonObj.has("production_dt")){
							assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
						}
						if(jsonObj.has("production_batch")){
							assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
						}
						if(jsonObj.has("status")){
							assetsEntity.setSTATUS(jsonObj.getString("status"));
						}
						if(jsonObj.has("pic_name")){
							assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
						}		
						if(jsonObj.has("create_dt")){
							assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						}		
						if(jsonObj.has("transmit")){
							assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
						}					
						// The keys read here, plus assets_id, assets_code and assets_name, are
						// required: a missing one throws JSONException, which resets assetsEntity
						// to null and shows "数据异常！". Optional keys are guarded with has().
						assetsEntity.setACTIVE(jsonObj.getString("active"));
						assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
						assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
						assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
						assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
						if(jsonObj.has("remark")){
							assetsEntity.setREMARK(jsonObj.getString("remark"));
						}
						// Called only after every required field has parsed.
						refreshView(ip,assetsEntity.getCATEGORY_ID());

					}
				}
				break;


			default:
				break;
			}
		} catch (Exception e) {
			assetsEntity = null;
			ToastUtils.showCenterToast(mContext, "数据异常！");
			e.printStackTrace();
		}
	}
	/**
	 * Fills the category views from the local database, then finds the check record whose
	 * ASSETS_CODE equals the scanned myAssetCode. The ids are reset first so that values from an
	 * earlier scan don't leak. If the category is unknown locally, the views and applyEntity keep
	 * their earlier state.
	 */
	private void refreshView(String ip,String categoryId){
		// 获取资源信息
		CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
		AssetsCategoryEntity acEntity = new AssetsCategoryEntity();
		acEntity.setCATEGORY_ID(categoryId);
		if(entity != null){
			textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
			textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
			editvAssetInformationAmount.setText("1");
			
			sourcesList.get(0).getEntity().setP_CATEGORY_CODE(entity.getP_CATEGORY_CODE());
			sourcesList.get(0).getEntity().setC_CATEGORY_CODE(entity.getC_CATEGORY_CODE());
			sourcesList.get(0).getEntity().setAMOUNT(1);
			sourcesList.get(0).getEntity().setAssetsCategoryEntity(acEntity);
			
			applyEntity = new ApplyEntity();
			applyEntity.setList(sourcesList);
		}
		// If nothing matches, pos stays 0, but nothing is removed because assetsCheckId stays "".
		int pos = 0;
		assetsCheckId = "";
		myCustId = "";
		DEPOSIT_STATUS = null;
		ASSETS_APPLY_CODE = null;
		ASSETS_APPLY_DETIAL_ID = null;
		// Takes the first match only. With codes [A, B, C] and scan B: pos is 1, B's ids are
		// copied, B is removed, and the list becomes [A, C].
		for(int i=0;i<checkList.size();i++){
			if(checkList.get(i).getASSETS_CODE().equals(myAssetCode)){
				pos = i;
				assetsCheckId = checkList.get(i).getASSETS_CHECK_ID();
				myCustId = checkList.get(i).getCUST_ID();
				DEPOSIT_STATUS = checkList.get(i).getDEPOSIT_STATUS();
				ASSETS_APPLY_CODE = checkList.get(i).getASSETS_APPLY_CODE();
				ASSETS_APPLY_DETIAL_ID = checkList.get(i).getASSETS_APPLY_DETAIL_ID();
				break;
			}
		}
		// Removal requires a matched record with a non-empty check id.
		if(assetsCheckId!=null&&!assetsCheckId.isEmpty()){
			checkList.remove(pos);
		}
		// The supplier refresh runs even without a match, in which case an empty checkId is sent.
		refreshSupplier(ip);
	}

	/**
	 * 根据校验ID刷新供应商信息
	 * 
	 * @param ip
	 */
	private void refreshSupplier(String ip) {
		// Shows the supplier for the current check id, using only the first "data" element. Absent
		// keys leave the earlier text in place, and JSON errors are only logged.
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAeAssetsApplyServlet?checkId=" + encodeQueryValue(assetsCheckId);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										closeProgressDialog();
										try {
											JSONArray jsonArr = response.getJSONArray("data");
											if (jsonArr != null) {
												JSONObject jsonObj = jsonArr.getJSONObject(0);
												if (jsonObj != null) {
													if(jsonObj.has("supplier_code")){
														textvSourcesSupplierCode.setText(jsonObj.getString("supplier_code"));
													}
													if(jsonObj.has("supplier_name")){
														textvSupplierInfoName.setText(jsonObj.getString("supplier_name"));
													}
													if(jsonObj.has("supplier_addr")){
														textvSupplierInfoAddress.setText(jsonObj.getString("supplier_addr"));
													}
													if(jsonObj.has("supplier_phone")){
														textvSourcesInfoPhone.setText(jsonObj.getString("supplier_phone"));
													}
													// This value is the AMT that changeDepositStatus
													// sends as "money" and that doGetAMT converts to
													// hundredths.
													if(jsonObj.has("amt")){//获取金额
														AMT = jsonObj.getString("amt");
													}
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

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
	 * Submits the acceptance with type=2, the held coordinates as raw doubles, and every string
	 * value URL-encoded; setUploadApplyJsonData interprets the reply.
	 */
	private void uploadApplyInfo(String ip) {
		String assetCode = assetsEntity.getASSETS_CODE();
		String empCode = mUserInfo.getEmpCode();
		String url = "http://"+ip +"/Ecrc_SyncService/servlet/SaveMoveStatusServlet"+"?custId="+encodeQueryValue(myCustId)+"&assetsCode="+encodeQueryValue(assetCode)+"&latitude="+loc_lat +"&longitude="+loc_lng+"&empCode="+encodeQueryValue(empCode)+"&visitTaskId="+encodeQueryValue(visitTaskId)+"&assetsCheckId="+encodeQueryValue(assetsCheckId)+"&type"+"="+"2";
		
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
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

	/**
	 * Status 0 means accepted: the original intent is returned with RESULT_ASSET_VARIATION and the
	 * screen finishes. Any other status shows the server's "msg" if present, otherwise a generic
	 * failure toast.
	 */
	private void setUploadApplyJsonData(JSONObject response) {
		try {
			String status_s = (String) response.get("status");
			int status = Integer.valueOf(status_s);
			// A non-numeric or non-string status throws, and the exception is only logged, so the
			// user sees no toast.
			if (status == 0) {
				ToastUtils.showCenterToast(mContext, "验收成功");
				Intent intent = getIntent();				
				setResult(RESULT_ASSET_VARIATION, intent);				
				finish();
			}else if (response.has("msg")) {// 失败的消息
				String msg = response.getString("msg");
				ToastUtils.showCenterToast(mContext, msg);
			}else {
				ToastUtils.showCenterToast(mContext, "验收失败！！！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    /**
     * 校验收押功能
     */
	private void checkDeposit() {
		// Asks the server which deposit step applies. Status 0 opens the pay-way dialog; 1 shows a
		// refusal; 2 queries an existing order through getDepositResult; 3 goes straight to
		// uploadApplyInfo.
		openProgressDialog("正在处理结果请等待");
		String mURL = "http://" + mIP + "/Ecrc_SyncService/servlet/CheckSaveAeStatusNewServlet"+ "?assetsCode="+ encodeQueryValue(myAssetCode)+"&assetsCheckId="+encodeQueryValue(assetsCheckId)+"&custId="+encodeQueryValue(spe.getCUST_ID())+"&type"+"="+"2";
		Log.i("****收押校验url ****"+mURL);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
        		new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	closeProgressDialog();
						try {
							Log.i("****收押校验url返回值 ****"+response.toString());
							String status = response.getString("status");
							// "msg" is read for every status, so a reply without it throws here
							// and is only logged, whatever the status.
							String msg = response.getString("msg");
							if("0".equals(status)){
								DialogUtils.showChoosePayWay(mContext, checkHandler);
							}else if("1".equals(status)){
								if(!TextUtils.isEmpty(msg)&&msg.trim().length()>0){
									ToastUtils.showCenterToast(mContext, msg);
								}else{
									ToastUtils.showCenterToast(mContext, "不满足验收收押要求！！");
								}
							}else if("2".equals(status)){
								// msg格式：订单号,支付方式,二维码
								String[] result = response.getString("msg").split(",");
								// The split needs at least three comma-separated parts. The order
								// query then runs on its own thread.
								getDepositResult(result[0],result[1],result[2]);
							}else if("3".equals(status)){
								openProgressDialog("正在处理结果请等待");
								uploadApplyInfo(mIP);
							}
						}catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							
							e.printStackTrace();
						
						}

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
	 * Sums the local price times quantity over the rows that have a category, and also writes each
	 * row's price into its AMT. Example: price 300.0 and amount 1 give 300.0, and the row's AMT
	 * becomes "300.0".
	 */
	private float getAllAmt(){
		float amt = 0F;
		for(int i=0;i<sourcesList.size();i++){
			if(null != sourcesList.get(i).getEntity().getAssetsCategoryEntity()){
				float price = mDB.getCategoryPrice(sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
				 int amount = sourcesList.get(i).getEntity().getAMOUNT();
				 sourcesList.get(i).setAMT(String.valueOf(price));
				 amt += amount*price;
			}
		}
		return amt;
	}
	
	/**
	 * On a worker thread, POSTs the order number to the pay/query endpoint at the host named by
	 * the receive_deposit string resource. Result status "2" records the deposit and uploads the
	 * acceptance; "1" or "5" creates a new order with the same pay way; any other result changes
	 * nothing. Message 272 then closes the dialog.
	 */
	private void getDepositResult(final String orderNo, final String payway, final String qrCode) throws Exception{
		new Thread(){
			  public void run() {
				  String rdIp = getString(R.string.receive_deposit);
				  String url = "http://"+rdIp+"/TradePay/pay/query?";
				  Map<String, String> params = new HashMap<String, String>();
				  params.put("orderNo", orderNo);
				  // Form body; for example {"orderNo": "A B"} becomes "orderNo=A+B".
				  StringBuffer stringBuffer = getRequestData(params, "utf-8");
				  byte[] data = stringBuffer.toString().getBytes();
				 BufferedReader reader;
				 try {
					 URL url1 = new URL(url);
					 //打开连接：返回一个URLConnection对象
					 HttpURLConnection urlConn;
				 	 urlConn = (HttpURLConnection) url1.openConnection();
					 //设置连接超时时间（单位毫秒）
					 urlConn.setConnectTimeout(5000);
					 //设置此连接是否接收HTTP响应
					 urlConn.setDoInput(true);
					 //设置此连接是否支持写入HTTP请求
					 urlConn.setDoOutput(true);
					 //使用setRequestMethod将请求设置为post请求方式
					 urlConn.setRequestMethod("POST");
					 //post请求不使用缓存
					 urlConn.setUseCaches(false);
					 //application/x-www-form-urlencoded表示 URL 编码的表单数据
					 urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					 //设置请求的数据长度
					 urlConn.setRequestProperty("Content-Length", String.valueOf(data.length));
					 urlConn.connect();
					 OutputStream outputStream = urlConn.getOutputStream();
					 outputStream.write(data);
					 outputStream.flush();
					 outputStream.close();
					 // The reader is only closed later; the body is read directly from the
					 // connection's input stream.
					 reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
					 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					 try {
						 InputStream inputStream = urlConn.getInputStream();
						 int len = 0;
						 // Copies the whole body into byteArrayOutputStream until read returns -1.
						 while ((len = inputStream.read(data)) != -1) {
                             byteArrayOutputStream.write(data, 0, len);
                         }
					 } catch (IOException e) {
                         e.printStackTrace();
                     }

					 // Decoded with the platform's default charset, not the "utf-8" used for the
					 // reader.
					 String responseBody = new String(byteArrayOutputStream.toByteArray());
					 String status = new JSONObject(responseBody.toString()).getString("status");
					 JSONObject jsonObject = new JSONObject(responseBody.toString()).getJSONObject("result");
					 // "result" was already required above, so a reply without it throws before
					 // this test, and message 272 is not sent.
					 if ("OK".equals(status)) {
						 	String s = jsonObject.getString("status");
						  if("2".equals(s)){
							  changeDepositStatus(orderNo,"2",qrCode,"","",payway);
							  
						  }else if("1".equals(s)||"5".equals(s)){
							  STRSTATUS = s;
							  doGetAMT(payway);
						  }
					 }else {
						 ToastUtils.showCenterToast(mContext, "获取支付结果失败,请等待一段时间再试.");
					 }
					 reader.close();
					 urlConn.disconnect();
					 // Reached only when no exception occurs; on an exception the dialog stays as
					 // it is.
					 handler.obtainMessage(272).sendToTarget();
					 } catch (Exception e) {
	                  e.printStackTrace();
	                  }
			  };
		}.start();
	}
	
	/**
	 * 修改收押状态
	 * @param orderNo
	 */
	private void changeDepositStatus(final String orderNo, final String type,final String QR_CODE,final String OUR_ORDER_NO,final String amt,final String payway) {
		// Records the order against the acceptance: "02" for type "1" (a new order) and "01"
		// otherwise. "money" comes from the AMT field, not from the amt parameter. Volley delivers
		// the reply on the main thread, even when this is called from a worker thread.
		String status = "01";
		if("1".equals(type)){
			status = "02";
		}
		
		String url = "http://" + mIP + "/Ecrc_SyncService/servlet/SaveDepStaCheckServlet" + "?ApplyCode="+ encodeQueryValue(ASSETS_APPLY_CODE) +"&qrCode="+encodeQueryValue(QR_CODE)+"&orderNo="+encodeQueryValue(orderNo)+"&status="+status+"&money="+encodeQueryValue(AMT)+"&checkId="+encodeQueryValue(assetsCheckId)+"&assetsCode="+encodeQueryValue(myAssetCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							// Only status 1 acts: type "1" opens the QR screen through
							// turnToDepositImgActivity, and type "2" submits the acceptance. Any
							// other status just closes the dialog.
							int status = response.getInt("status");
							switch (status) {
							
							case 1:
								if ("1".equals(type)) {
									turnToDepositImgActivity(amt, payway, QR_CODE, orderNo, OUR_ORDER_NO,"1");
								}else if ("2".equals(type)) {
									uploadApplyInfo(mIP);
								}
								break;
							default:
								break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * On a worker thread, creates a payment order for AMT under the given payment interface
	 * number. It needs applyEntity and a non-empty AMT, and each call gets a fresh GUID as
	 * outOrderNo. On "OK" the returned QR code and order numbers go to changeDepositStatus with
	 * type "1".
	 */
	private void doGetAMT(final String payWay) {
		STRSTATUS.equals("1");
		new Thread(){
			  public void run() {
				  // applyEntity exists only when refreshView gave row 0 its category entity, which
				  // the loop below dereferences.
				  if(applyEntity != null){
            			String orderDesc = "";
            			// One "categoryId:amount|" entry per row; for example, category C1 with
            			// amount 1 gives "C1:1|".
            			for(int i=0;i<sourcesList.size();i++){
            				  orderDesc +=sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID()
			            			  +":"+sourcesList.get(i).getEntity().getAMOUNT()+"|";
            			}
            			if(AMT != null && !AMT.isEmpty()){
 		               TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
 		               // Reading the device id needs the phone-state permission; a
 		               // SecurityException would reach the catch below.
 		               String deviceId = tm.getDeviceId();
		                 String rdIp = getString(R.string.receive_deposit);
		                 String url = "http://"+rdIp+"/TradePay/pay/precreate?";
		                 Map<String, String> params = new HashMap<String, String>();
		                 params.put("payInterfaceNo", payWay);
	                     params.put("outOrderNo", GuidUtils.GenerateGUID());
	                     params.put("orderName", "押金单将在20个工作日内送达。验收单号："+ASSETS_APPLY_CODE);
	                     params.put("orderDesc", orderDesc);
	                     // Converts to hundredths: "50" gives 5000 and "12.5" gives 1250. A
	                     // non-numeric AMT throws and leads to message 295.
	                     params.put("payAmount", Math.round(Double.parseDouble(AMT)*100)+"");//单位：分
	                     params.put("outStoreId", spe.getCUST_CODE());
	                     params.put("outTerminalId", deviceId);
	                     params.put("operatorId", mUserInfo.getEmpCode());
	                     StringBuffer stringBuffer = getRequestData(params, "utf-8");
	                     byte[] data = stringBuffer.toString().getBytes();
	                     HttpURLConnection urlConn = null;
	                     BufferedReader reader = null;
	                     try {
	                            URL url1 = new URL(url);
	                            //打开连接：返回一个URLConnection对象
	                            urlConn = (HttpURLConnection) url1.openConnection();
	                            //设置连接超时时间（单位毫秒）
	                            urlConn.setConnectTimeout(5000);
	                            //设置此连接是否接收HTTP响应
	                            urlConn.setDoInput(true);
	                            //设置此连接是否支持写入HTTP请求
	                            urlConn.setDoOutput(true);
	                            //使用setRequestMethod将请求设置为post请求方式
	                            urlConn.setRequestMethod("POST");
	                            //post请求不使用缓存
	                            urlConn.setUseCaches(false);
	                            //application/x-www-form-urlencoded表示 URL 编码的表单数据
	                            urlConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	                            //设置请求的数据长度
	                            urlConn.setRequestProperty("Content-Length", String.valueOf(data.length));
	                            urlConn.connect();
	                            OutputStream outputStream = urlConn.getOutputStream();
	                            outputStream.write(data);
	                            outputStream.flush();
	                            outputStream.close();
	                           reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "utf-8"));
	                           ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	                            try {
	                               InputStream inputStream = urlConn.getInputStream();
	                               int len = 0;
	                               while ((len = inputStream.read(data)) != -1) {
	                                    byteArrayOutputStream.write(data, 0, len);
	                               }
	                            } catch (IOException e) {
	                               e.printStackTrace();
	                            }
	
	                            String responseBody = new String(byteArrayOutputStream.toByteArray());
	                            String status = new JSONObject(responseBody.toString()).getString("status");
	                             JSONObject jsonObject = new JSONObject(responseBody.toString()).getJSONObject("result");
	                            if ("OK".equals(status)) {
	                                String QR_CODE = jsonObject.optString("qr_code");
	                                String ORDER_NO = jsonObject.optString("order_no");
	                                String OUR_ORDER_NO = jsonObject.optString("out_order_no");
	                                changeDepositStatus(ORDER_NO,"1",QR_CODE,OUR_ORDER_NO,AMT,payWay);
	                            }else {
	                                // The early return skips message 272, but the finally block
	                                // still closes the reader and the connection.
	                                String message = new JSONObject(responseBody.toString()).getString("message");
	                                ToastUtils.showCenterToast(mContext, message);
	                                return;
	                            }
	                            reader.close();
	                            urlConn.disconnect();
	                            handler.obtainMessage(272).sendToTarget();
	                     } catch (Exception e) {
	                                        e.printStackTrace();
	                                        // Message 295 shows "服务器异常！" and closes the dialog.
	                                        handler.sendEmptyMessage(295);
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
	                     return;
            			}
            			// Reached when AMT is empty or null.
            			closeProgressDialog();
            			ToastUtils.showCenterToast(mContext, "收押信息错误，请联系管理员！！");
            			return;
				}else{
					ToastUtils.showCenterToast(mContext, "数据异常！");
					return;
				}
			  };
		}.start();
	
	}
	/**
	 * Joins key=encodedValue pairs with "&" and drops the trailing "&". The order follows HashMap
	 * iteration, not insertion. An empty map makes deleteCharAt(-1) throw, and an empty buffer is
	 * returned.
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                stringBuffer.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), encode)).append("&");
            }
            // Removes the last "&"; this assumes at least one entry was appended.
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            return stringBuffer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }

	private static String encodeQueryValue(String value) {
		// String.valueOf turns null into the text "null", so a null id is sent as "null"; "a b&c"
		// becomes "a+b%26c". The fallback is not reached, because UTF-8 is a required charset.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	/**
	 * Handles an already parsed payment-order reply the same way doGetAMT does, but any exception
	 * reopens the pay-way dialog.
	 */
	private void setJsonDate(JSONObject response,String payWay,String amt){
		try {
			String status = response.getString("status");
			if("OK".equals(status)){
				JSONObject jsonObj = response.getJSONObject("result");
				String QR_CODE = jsonObj.optString("qr_code");
				String ORDER_NO = jsonObj.optString("order_no");
				String OUR_ORDER_NO = jsonObj.optString("out_order_no");
				changeDepositStatus(ORDER_NO,"1",QR_CODE,OUR_ORDER_NO,amt,payWay);
			}else{
				String message = response.getString("message");
				ToastUtils.showCenterToast(mContext, message);
			}

		} catch (Exception e) {
			DialogUtils.showChoosePayWay(mContext, checkHandler);
			e.printStackTrace();
		}
	}

	/**
	 * Sends the order, QR code and acceptance data to DepositImgActivity for display.
	 */
	private void turnToDepositImgActivity(String amt,String payWay,String QR_CODE,String ORDER_NO,String OUR_ORDER_NO,String type) {
		Intent intent = new Intent(mContext, DepositImgActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("AMT", amt);
		intent.putExtra("ASSETS_ID", assetsEntity.getASSETS_ID());
		intent.putExtra("APPLY_TYPE", "2");
		intent.putExtra("ASSETS_APPLY_DETIAL_ID", ASSETS_APPLY_DETIAL_ID);
		intent.putExtra("ASSETS_APPLY_CODE", ASSETS_APPLY_CODE);
		intent.putExtra("ASSETS_CODE", myAssetCode); 
		intent.putExtra("ApplyEntity", applyEntity);
		intent.putExtra("CUST_ID", spe.getCUST_ID());
		intent.putExtra("DEPOSIT_TYPE", "00");
		intent.putExtra("PAY_METHOD", payWay);
		intent.putExtra("PAY_ACCOUNT_TYPE", "CMBC");
		intent.putExtra("QR_CODE", QR_CODE);
		intent.putExtra("ORDER_NO", ORDER_NO);
		intent.putExtra("OUR_ORDER_NO", OUR_ORDER_NO);
		intent.putExtra("ACTIVE", "1");
		intent.putExtra("COMPANY_CODE", "001");
		intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
		intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
		intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
		intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());
		intent.putExtra("CHECK_ID", assetsCheckId);
		intent.putExtra("MY_APPLY", "fuck");
		// Started with REQUEST_ASSET_VARIATION, so a RESULT_DEPOSIT_IMG reply reaches
		// onActivityResult and triggers the upload.
		startActivityForResult(intent, REQUEST_ASSET_VARIATION);
	}

	/**
	 * 扫码
	 */
	private void startQRCodeActivity() {
		// Opens the scanner; onActivityResult handles its RESULT_OK reply.
		Intent intent = new Intent(mContext, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSET_VARIATION);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful scan and the deposit screen's return share the request code and are told
		// apart by result code.
		if (requestCode == REQUEST_ASSET_VARIATION
				&& resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Any earlier scan's code is overwritten here, before the blank check below.
				myAssetCode = data
						.getStringExtra(DECODED_CONTENT_KEY);
				Bitmap bitmap = data
						.getParcelableExtra(DECODED_BITMAP_KEY);
				bitmap.recycle();
				// A blank scan does nothing.
				if (myAssetCode != null && !myAssetCode.equals("")) {
					openProgressDialog("正在处理结果请等待");
					// Each scan restarts the server probe with the current IP, then walks
					// ConfigSync.getIPs from index 0.
					mTryIpCount = 0;
					uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext),
							myAssetCode);
				}
			}
		}else if (requestCode == REQUEST_ASSET_VARIATION
				&& resultCode == RESULT_DEPOSIT_IMG) {//处理收押单的返回动作
			// Returning from the deposit screen submits the acceptance to the server found during
			// the scan.
			openProgressDialog("正在处理结果请等待");
			uploadApplyInfo(mIP);
		}
	}

	/**
	 * Reuses an existing dialog and only updates its message, so nested opens share one dialog.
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

	/**
	 * Calling this again does nothing except null the field.
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Nulling the field makes the next openProgressDialog build a new dialog.
		mProgressDialog = null;
	}

	@Override
	public void releaseMemory() {
		
	}
}
