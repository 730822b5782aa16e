/*
 * Lets a user scan an asset code for the sale point passed in the launching intent and file a
 * return request for that asset. After a scan, uploadSyncBaseOnNet probes server addresses in
 * turn, and MyHandler then starts the asset lookup, which refreshView chains into fetching the
 * customer's accepted asset ids. On submit, onClick checks the form, asks the server whether the
 * apply is allowed, and saveAssetsReturnInfo posts a JSON request built from the scanned asset and
 * the form choices. At start-up the same probe runs with streetMode set, so a passing address
 * loads the street list for the customer's region instead. Callbacks share mIp, mTryIpCount,
 * streetMode, assetsEntity, assetsIdList and the single progress dialog.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.karics.library.zxing.android.CaptureActivity;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields that both network callbacks and MyHandler write; mIp is set when an
 * address passes the probe and is reused by the later submit and save requests.
 */
public class AssetReturnActivity extends AbstractBaseActivity {
	/**
	 * Request code for the scan screen; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int REQUEST_ASSETRETURN = 0x103;
	public static final String TYPE = "type";
	/**
	 * Extra keys read from the scan result intent: the decoded text and the captured bitmap.
	 */
	private final static String DECODED_CONTENT_KEY = "codedContent";
	private final static String DECODED_BITMAP_KEY = "codedBitmap";
	/**
	 * Holds the activity only weakly, so queued messages do not keep it reachable; it turns the
	 * what codes posted by network callbacks into UI work on the looper of the thread that created
	 * it.
	 */
	static class MyHandler extends Handler{
		WeakReference<AssetReturnActivity> myActivity;
		public MyHandler(AssetReturnActivity act){
			myActivity = new WeakReference<AssetReturnActivity>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			AssetReturnActivity myAct = myActivity.get();
			switch(msg.what){
			// The address that passed the probe becomes mIp, and the asset lookup for the scanned
			// code starts against it.
			case R.id.message_net_ok:
				String ip = msg.getData().getString("IP");
				String assetsCode = msg.getData().getString("ASSETSCODE");
				myAct.mIp = ip;
				myAct.getAssetInfo(ip, assetsCode);
				break;
			case R.id.message_net_error:// 关闭对话框
				myAct.closeProgressDialog();
				// In street mode the failure is shown as a dialog whose button clears streetMode
				// through onStreetAlertDialogListener; otherwise only a toast appears.
				if(myAct.streetMode){
					AlertDialogUtils.showInfoDialog(myAct, "请检查网络，\n未查询到组织(售点)街道的有效信息",false,myAct.onStreetAlertDialogListener);
				}else{
					ToastUtils.showCenterToast(myAct,R.string.message_net_error);
				}
				break;
			case R.id.message_net_tryRequest:
				// Post-increment reads the current index and then advances it. With 3 IPs, the
				// guard in uploadSyncBaseOnNet allows counts 0, 1 and 2, so getIPs[0], getIPs[1]
				// and getIPs[2] are tried. At count 3 the test 3 < 3 fails and an error message is
				// sent instead.
				String tryIP = ConfigSync.getIPs.get(myAct.mTryIpCount ++);
				String tryAssetsCode = msg.getData().getString("ASSETSCODE");
				myAct.uploadSyncBaseOnNet(tryIP, tryAssetsCode);
				break;
			// Posted by the probe's onError branch once every fallback address has been used.
			case R.id.message_net_servicefailure:
				myAct.closeProgressDialog();
				if(myAct.streetMode){
					AlertDialogUtils.showInfoDialog(myAct, "服务器异常，\n未查询到组织(售点)街道的有效信息",false,myAct.onStreetAlertDialogListener);
				}else{
					ToastUtils.showCenterToast(myAct, "服务器异常！");
				}
				
				break;
			// Clearing assetsEntity makes onClick refuse another submit until a new scan fills it
			// again.
			case R.id.submit_succ:
				ToastUtils.showCenterToast(myAct, "提交退回申请成功");
				myAct.textvAssetInformationPCategory.setText("");
				myAct.textvAssetInformationCCategory.setText("");
				myAct.editvAssetInformationAmount.setText("");
				myAct.assetsEntity = null;
				myAct.closeProgressDialog();
				break;
			case R.id.submit_fail:
				ToastUtils.showCenterToast(myAct, "提交退回申请失败");
				myAct.closeProgressDialog();
				break;
				// Posted instead of message_net_ok while streetMode is true; the street list is
				// then loaded from the address that passed the probe.
				case R.id.message_net_init_regional:
					myAct.mIp = msg.getData().getString("IP");
					myAct.initStreetInfo(myAct.mIp);
					break;
			}
		}
		
	}
	private MyHandler mHandler;
	/**
	 * Empty until a probe succeeds; the asset, accepted-id, allow-check and save requests all
	 * build their URLs from it.
	 */
	private String mIp = "";
	/**
	 * Sent as AMT_FLAG in the save request; this class does not reassign it.
	 */
	private String amtFlag = "0";
	private SalePointEntity myCust;
	/**
	 * Replaced by a fresh entity at the start of each setJsonData call, before the response status
	 * is checked; submit_succ sets it back to null.
	 */
	private AssetsNewEntity assetsEntity;
	/**
	 * Accepted asset ids of the customer, refilled by setAssetsJsonData; submit is allowed only
	 * when the scanned ASSETS_ID is in this list.
	 */
	private List<String> assetsIdList;
	private CustomProgress mProgressDialog;
	private UserInfoEntity mUserInfo;
	private RequestQueue mQueue;
	private SalePointDB mDB;
	private TextView textvAssetInformationPCategory;
	private TextView textvAssetInformationCCategory;
	private EditText editvAssetInformationAmount;
	private TextView textvSourcesInfoName;
	private TextView textvSourcesInfoAddress;
	private TextView textvSourcesInfoLevel;
	private TextView textvSourcesInfoPath;
	private TextView tabBarTitle;
	private ImageView imgvScanning;
	private Button btnAssetsReturn;
	private Spinner spinnerReason,spinnerStreet;
	/**
	 * Return-reason rows from the local database; spinnerReason shows their values in the same
	 * order, so a spinner position indexes this list directly.
	 */
	private List<SYSPARM> sysParmList;
	/**
	 * Index of the next fallback address in ConfigSync.getIPs; reset to 0 before each probe
	 * sequence.
	 */
	private int mTryIpCount;
	private TextView txtEmpName,txtEmpPhone,txtCustomerName,txtCustomerPhone;
	private Spinner spinner_attribute,sp_organization_address;
	private List<String> attributeList;
	private List<DeliverAddrEntity> mDeliverAddress;
	private TableLayout customerLayout;
	private String empName,empPhone,customerName,customerPhone;
	/**
	 * Reason key of the selected reason row, sent as REASON.
	 */
	private String SYS_KEY2;
	/**
	 * SEQ_NO of the chosen delivery address, or "" when none is chosen; direct-sale customers must
	 * pick one before submitting.
	 */
	private String mSeq_no = "";
	/**
	 * -1 means no product attribute is chosen; attributeSelect sets 0 or 1 once a real entry is
	 * picked.
	 */
	private int attribute = -1;
	/**
	 * mREGIONAL_ID comes from the local database by province, city and town; mSTREET_NO is the
	 * street id chosen in spinnerStreet, or null.
	 */
	private String mREGIONAL_ID, mSTREET_NO;
	/**
	 * Items of the street spinner: a placeholder at index 0, then the names that syncRegionalStrs
	 * appends.
	 */
	private ArrayList<String> streetNames;
	private ArrayAdapter<String> adapterStreet;
	/**
	 * Street id and name pairs parsed from the street list response, with the id in SYS_KEY1 and
	 * the name in SYS_VALUE.
	 */
	private ArrayList<SYSPARM> streets;
	/**
	 * True while the start-up street lookup is running; it sends a passing probe to
	 * message_net_init_regional and turns failures into dialogs.
	 */
	private boolean streetMode = false;

	/**
	 * Puts the sale point under the extra key "SALEPOINT", which initData reads back with
	 * getSerializableExtra.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		Intent intent = new Intent(context, AssetReturnActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	/**
	 * Order matters: initData creates the handler, database, myCust and mREGIONAL_ID that initView
	 * reads, and getStreetInfo needs both mREGIONAL_ID and the street adapter built in initView.
	 */
	protected void initialization(){
		super.initialization();
		initData();
		initView();
		getStreetInfo();
	}
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_asset_return;
	}
	private void initData() {
		mHandler = new MyHandler(this);
		assetsIdList = new ArrayList<String>();
		mQueue = Volley.newRequestQueue(AssetReturnActivity.this);
		mDB = new SalePointDB(AssetReturnActivity.this);
		sysParmList = new ArrayList<SYSPARM>();
		// Replaces the empty list created above; spinner positions are later used as indices into
		// this result.
		sysParmList = mDB.getSysParmList("184");
		mUserInfo = AppUtils.getUserInfo(AssetReturnActivity.this);
		myCust = (SalePointEntity)getIntent().getSerializableExtra("SALEPOINT");
		// Needs mDB, so it must run after the database helper is created above.
		initRegionalId(myCust);
	}


	private void initView() {
		tabBarTitle = (TextView) findViewById(R.id.tab_bar_title);
		tabBarTitle.setText("退回申请");
		textvAssetInformationPCategory = (TextView)findViewById(R.id.textv_asset_information_p_category);
		textvAssetInformationCCategory = (TextView)findViewById(R.id.textv_asset_information_c_category);
		editvAssetInformationAmount = (EditText)findViewById(R.id.editv_asset_information_amount);
		textvSourcesInfoName = (TextView)findViewById(R.id.textv_sources_info_name);
		textvSourcesInfoAddress = (TextView)findViewById(R.id.textv_sources_info_address);
		sp_organization_address = (Spinner)findViewById(R.id.sp_organization_address);
		spinner_attribute = (Spinner)findViewById(R.id.spinner_attribute);
		textvSourcesInfoLevel = (TextView)findViewById(R.id.textv_sources_info_level);
		textvSourcesInfoPath = (TextView)findViewById(R.id.textv_sources_info_path);
		imgvScanning = (ImageView)findViewById(R.id.imgv_scanning);
		btnAssetsReturn = (Button)findViewById(R.id.btn_assets_return);
		spinnerReason = (Spinner) findViewById(R.id.spinner_reason);
		List<String> list = new ArrayList<String>();
		for(int i = 0;i<sysParmList.size();i++){
			list.add(sysParmList.get(i).getSYS_VALUE());	
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerReason.setAdapter(adapter);
		spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position indexes sysParmList directly because the adapter list was built from it
				// in the same order.
				SYS_KEY2 = (sysParmList.get(position).getSYS_KEY2());
				}

			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		spinnerStreet = (Spinner) findViewById(R.id.spinner_street_in_asset_return);
		streetNames = new ArrayList<>();
		// Placeholder at index 0; the listener below treats position 0 as no street chosen.
		streetNames.add(0, "-请选择街道-");
		adapterStreet = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, streetNames);
		adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStreet.setAdapter(adapterStreet);
		spinnerStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if(pos > 0 && null != streets && !streets.isEmpty()){
					// The spinner holds only names, so the street id is looked up by name in
					// streets.
					mSTREET_NO = getStreetNoByRegional(streetNames.get(pos));
				}else{
					mSTREET_NO = null;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		imgvScanning.setVisibility(View.VISIBLE);
		textvSourcesInfoName.setText(myCust.getCUST_NAME());
		txtEmpName = (TextView) findViewById(R.id.txt_emp_name);
		txtEmpPhone = (TextView) findViewById(R.id.txt_emp_phone);
		txtCustomerName = (TextView)findViewById(R.id.txt_customer_name);
		txtCustomerPhone = (TextView)findViewById(R.id.txt_customer_phone);
		customerLayout = (TableLayout)findViewById(R.id.customer);
		customerLayout.setVisibility(View.VISIBLE);
		// Contact values come from the local database; a null value leaves its text view
		// untouched, and onClick refuses to submit while any of the four is null or empty.
		empName = mDB.getEmpName(mUserInfo.getEmpCode());
		empPhone = mDB.getEmpPhone(mUserInfo.getEmpCode());
		customerName = mDB.getCustomerContactor(myCust.getCUST_ID());
		customerPhone = mDB.getCustomerMobile(myCust.getCUST_ID());
		if(empName != null){
			txtEmpName.setText(empName);
		}
		if(empPhone != null){
			txtEmpPhone.setText(empPhone);
		}
		if(customerName != null){
			txtCustomerName.setText(customerName);
		}
		if(customerPhone != null){
			txtCustomerPhone.setText(customerPhone);
		}
		// A DIRECT_SALE value of "1", after trimming, swaps the address text for a
		// delivery-address spinner.
		if(null != myCust && !TextUtils.isEmpty(myCust.getDIRECT_SALE()) && "1".equals(myCust.getDIRECT_SALE().trim())){
			textvSourcesInfoAddress.setVisibility(View.GONE);
			sp_organization_address.setVisibility(View.VISIBLE);
			// Without a CUST_CODE the list is empty, so the spinner holds only the placeholder and
			// the direct-sale address check in onClick cannot pass.
			mDeliverAddress = !TextUtils.isEmpty(myCust.getCUST_CODE()) ? mDB.getDeliverAddress4ApplicationDelivery(myCust.getCUST_CODE()) : new ArrayList<DeliverAddrEntity>();
			DeliverAddrEntity deliverAddr = new DeliverAddrEntity();
			deliverAddr.setDELIVER_ADDR_ID("");
			deliverAddr.setDELIVER_ADDR("-请选择地址-");
			deliverAddr.setSEQ_NO("");
			// Placeholder at index 0; onDeliverAddrSelect maps position 0 back to an empty
			// mSeq_no.
			mDeliverAddress.add(0, deliverAddr);
			ArrayAdapter<DeliverAddrEntity> deliveraddrAdapter = new ArrayAdapter<DeliverAddrEntity>(this,android.R.layout.simple_spinner_item,mDeliverAddress);
			deliveraddrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_organization_address.setAdapter(deliveraddrAdapter);
			sp_organization_address.setOnItemSelectedListener(onDeliverAddrSelect);
		}else{
			
			mSeq_no = "";
			textvSourcesInfoAddress.setText(myCust.getADDRESS());
		}
		
		attributeList = new ArrayList<String>();
		String[] attributeArray = getResources().getStringArray( R.array.product_attribute);
		// Replaces the list created above with a fixed-size list over the resource array;
		// attributeSelect treats its index 0 as nothing chosen.
		attributeList= Arrays.asList(attributeArray);
		ArrayAdapter<String> attributeAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, attributeList);
		attributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_attribute.setAdapter(attributeAdapter);
		spinner_attribute.setOnItemSelectedListener(attributeSelect);
		// Each level is appended only when present, so a milk level of "A" with no food level
		// gives the label followed by A, with a leading space.
		String level = "";
		if(myCust.getMILK_DRINK_LEVEL() != null){
			level = level +" 乳饮级别" +myCust.getMILK_DRINK_LEVEL();
		}
		if(myCust.getFOOD_LEVEL() != null){
			level = level +" 食品级别" + myCust.getFOOD_LEVEL();
		}
		textvSourcesInfoLevel.setText(level);
		textvSourcesInfoPath.setText(myCust.getROUTE_TYPE_NAME());
	}
	
	@Override
	protected void bindListener() {
		imgvScanning.setOnClickListener(this);
		btnAssetsReturn.setOnClickListener(this);
	}
	
	@Override
	protected void unbindListener() {
		imgvScanning.setOnClickListener(null);
		btnAssetsReturn.setOnClickListener(null);
	}
	
	@Override
	public void onClick(View v) {
		// Clicks arriving too soon after the previous one are dropped, so one tap cannot start two
		// scans or two submits.
		if (MyCameraAct.Utils.isFastDoubleClick()) {
            return;
        }else{
		switch (v.getId()) {
		case R.id.imgv_scanning:// 扫描
			startQRCodeActivity();
			break;
		case R.id.btn_assets_return:// 提交退回申请
			// Checks run in order: scanned asset, address for direct sale, the four contact
			// values, acceptance, then attribute; the first one that fails shows its message and
			// stops.
			if(assetsEntity == null){
				ToastUtils.showCenterToast(this,"请先扫码获取数据信息后再操作");
			}else{
				if(myCust != null && !TextUtils.isEmpty(myCust.getDIRECT_SALE()) && "1".equals(myCust.getDIRECT_SALE().trim()) 
					&& (mSeq_no == null || mSeq_no.trim().isEmpty())){
					ToastUtils.showToast(this, "直营客户请选择地址 ！");
				}else if(empName == null || empName.isEmpty()){
					ToastUtils.showToast(this, "业务员姓名不能为空！！！");
				}else if(empPhone == null || empPhone.isEmpty()){
					ToastUtils.showToast(this, "业务员号码不能为空！！！");
				}else if(customerName == null || customerName.isEmpty()){
					ToastUtils.showToast(this, "店老板姓名不能为空！！！");
				}else if(customerPhone == null || customerPhone.isEmpty()){
					ToastUtils.showToast(this, "店老板号码不能为空！！！");
				}else{
					// notAccepted stays true unless the scanned ASSETS_ID is among the accepted asset
					// ids that getAssetsIdList loaded for this customer.
					boolean notAccepted = true;
					for(int i=0;i<assetsIdList.size();i++){
						if(assetsIdList.get(i).equals(assetsEntity.getASSETS_ID())){
							notAccepted = false;
						}
					}
					if(notAccepted){
						ToastUtils.showCenterToast(this, "该资产尚未验收,不能退回申请");
						return;
					}
					if(attribute < 0){
						ToastUtils.showToast(this, "请选择产品属性！");
						return;
					}else{
						openProgressDialog("正在进行申请,请等待...");
						// mIp was set by the probe that came before the asset lookup, so the
						// allow-check goes to the same server.
						String mURL = "http://" + mIp + "/Ecrc_SyncService/servlet/GetApplyOtherFlagServlet?custId=" + encodeQueryValue(myCust.getCUST_ID()) + "&assetsId=" + encodeQueryValue(assetsEntity.getASSETS_ID());
						JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
								null, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Closed before saveAssetsReturnInfo, which opens its own dialog
								// for the save request.
								closeProgressDialog();
								try {
									String status = (String) response.get("status");
									if(status != null && status.equals("1")){
										// saveAssetsReturnInfo declares Exception, so anything it
										// throws lands in the catch below, which only prints it.
										saveAssetsReturnInfo(assetsEntity);
									}else{
										// When status is not "1", the server's msg text is shown
										// to the user as it is.
										String msg = (String) response.get("msg"); 
										ToastUtils.showCenterToast(AssetReturnActivity.this, msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								ToastUtils.showCenterToast(
										AssetReturnActivity.this, "服务器异常！");
								closeProgressDialog();
							}
						});
						mQueue.add(jsonObjectRequest);
					}
				}
			}
			
			break;
		default:
			break;
		}
	  }
	}
	
	
	/**
	 * Test the current IP to judge whether working.
	 * @param ip
	 * @param assetsCode
	 */
	private void uploadSyncBaseOnNet(final String ip, final String assetsCode){
		//send test request to test the ip.
		final StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				// Only a body equal to NetUtils.FLAG_NET_WORK counts as a working server; any
				// other body moves on to the next address.
				if(NetUtils.FLAG_NET_WORK.equals(response)){
					Message msg = new Message();
					if(streetMode){
						msg.what = R.id.message_net_init_regional;
					}else{
						msg.what = R.id.message_net_ok;
					}
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					// The asset code rides along through each retry; the street lookup passes
					// "STREET", which the regional branch of the handler does not read.
					bundle.putString("ASSETSCODE", assetsCode);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}else{
					// Retries continue while mTryIpCount is below the address count; a bad body
					// that ends the chain posts message_net_error, whereas a failed request ends
					// it with message_net_servicefailure.
					if(mTryIpCount < ConfigSync.getIPs.size()){
						Message tryMsg = new Message();
						tryMsg.what = R.id.message_net_tryRequest;
						Bundle bundle = new Bundle();
						bundle.putString("ASSETSCODE", assetsCode);
						tryMsg.setData(bundle);
						mHandler.sendMessage(tryMsg);
					}else{
						mHandler.sendEmptyMessage(R.id.message_net_error);  //网络不可用
					}
				}
			}
			
			@Override
			public void onError(boolean hasError) {
				// When hasError is false, no message is posted.
				if(hasError){
					if(mTryIpCount < ConfigSync.getIPs.size()){
						Message tryMsg = new Message();
						tryMsg.what = R.id.message_net_tryRequest;
						Bundle bundle = new Bundle();
						bundle.putString("ASSETSCODE", assetsCode);
						tryMsg.setData(bundle);
						mHandler.sendMessage(tryMsg);
					}else {
						mHandler.sendEmptyMessage(R.id.message_net_servicefailure);  //服务器异常
					}
				}
			}
		});
	}
	
	/**
	 * 获取资产信息
	 * @param ip
	 * @param assetsCode
	 */
	private void getAssetInfo(final  String ip, String assetsCode ) {
		String empId = mUserInfo.getEmpCode(); 
		// Both query values go through encodeQueryValue, so a null one is sent as the text "null".
		String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownAssetsNewServlet?empId=" + encodeQueryValue(empId) + "&assetsCode=" + encodeQueryValue(assetsCode);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Closes the scan dialog; refreshView opens another one for the follow-up
						// accepted-id request.
						closeProgressDialog();
						setJsonData(ip,response); 
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetReturnActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
		
	}
	
	/**
	 * 解析资产JSON数据
	 * 
	 * @param response
	 */
	private void setJsonData(String ip,JSONObject response) {
		assetsEntity = new AssetsNewEntity();
		try {
			// status is cast to String and parsed, so a non-string or non-numeric status throws
			// and is caught below; only status 1 fills the entity.
			int status = Integer.valueOf((String) response.get("status")).intValue();
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// Only the first element of data is used.
					JSONObject jsonObj = jsonArr.getJSONObject(0);
					if (jsonObj != null) {
						// Required keys use getString without has(), so a missing one throws; the
						// entity stays partly filled and refreshView is not reached.
						assetsEntity.setASSETS_ID(jsonObj.getString("assets_id"));
						assetsEntity.setASSETS_CODE(jsonObj.getString("assets_code"));
						assetsEntity.setASSETS_NAME(jsonObj.getString("assets_name"));
						if (jsonObj.has("manufacturer_code")) {
							assetsEntity.setMANUFACTURER_CODE(jsonObj.getString("manufacturer_code"));
						}
						if (jsonObj.has("manufacturer_name")) {
							assetsEntity.setMANUFACTURER_NAME(jsonObj.getString("manufacturer_name"));
						}
						if (jsonObj.has("category_id")) {
							assetsEntity.setCATEGORY_ID(jsonObj.getString("category_id"));
						}
						if (jsonObj.has("specification")) {
							assetsEntity.setSPECIFICATION(jsonObj.getString("specification"));
						}
						if (jsonObj.has("production_dt")) {
							assetsEntity.setPRODUCTION_DT(jsonObj.getString("production_dt"));
						}
						if (jsonObj.has("production_batch")) {
							assetsEntity.setPRODUCTION_BATCH(jsonObj.getString("production_batch"));
						}
						if (jsonObj.has("status")) {
							assetsEntity.setSTATUS(jsonObj.getString("status"));
						}
						if (jsonObj.has("pic_name")) {
							assetsEntity.setPIC_NAME(jsonObj.getString("pic_name"));
						}
						if (jsonObj.has("create_dt")) {
							assetsEntity.setCREATE_DT(jsonObj.getString("create_dt"));
						}
						if (jsonObj.has("transmit")) {
							assetsEntity.setTRANSMIT(jsonObj.getString("transmit"));
						}
						assetsEntity.setACTIVE(jsonObj.getString("active"));
						assetsEntity.setCOMPANY_CODE(jsonObj.getString("company_code"));
						assetsEntity.setDEPT_CODE(jsonObj.getString("dept_code"));
						assetsEntity.setEMP_CODE(jsonObj.getString("emp_code"));
						assetsEntity.setUPDATE_DT(jsonObj.getString("update_dt"));
						if (jsonObj.has("remark")) {
							assetsEntity.setREMARK(jsonObj.getString("remark"));
						}
						refreshView(ip,assetsEntity.getCATEGORY_ID());
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新显示页面Information
	 */
	private void refreshView(String ip,String categoryId){
		// Category codes come from the local database by category id; the amount is fixed at "1",
		// matching the ASSETS_NUM of "1" that the save request sends.
		CategoryTypeEntity entity = mDB.getCategoryInfo(categoryId);
		textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
		textvAssetInformationCCategory.setText(entity.getC_CATEGORY_CODE());
		editvAssetInformationAmount.setText("1");
		// Opens a new dialog, because the caller closes its own before this runs.
		openProgressDialog("正在处理结果请等待");
		// The accepted-id list is fetched again for each scan, from the same address as the asset
		// lookup.
		getAssetsIdList(ip);
	}
	
	
	/**
	 * 获取已验收的资产Id
	 */
	private void getAssetsIdList(String ip) {
		String custId = myCust.getCUST_ID();
		   String mURL = "http://" + ip  + "/Ecrc_SyncService/servlet/DownCustAssetsNewServlet?custId=" + encodeQueryValue(custId);
		   JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setAssetsJsonData(response);
						// Parsing runs before the dialog closes, so assetsIdList is filled once
						// the wait ends.
						closeProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(AssetReturnActivity.this, "服务器异常！");
						closeProgressDialog();
					}
				});
		   mQueue.add(jsonObjectRequest);
	}
	/**
	 * 解析已验收的资产Id
	 * @param response
	 */
	private void setAssetsJsonData(JSONObject response) {
		try {
			int status = Integer.valueOf((String) response.get("status")).intValue();
			switch (status) {
			case 1:
				// The list is cleared only for status 1; any other status leaves the earlier
				// contents in place.
				assetsIdList.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for(int i=0;i<jsonArr.length();i++){
					String assetsId = jsonArr.getJSONObject(i).getString("assets_id");
					assetsIdList.add(assetsId);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Status 0 empties streets and status 1 rebuilds it; for example, an element with street_id
	 * "12" becomes a SYSPARM with SYS_KEY1 "12" and its street_name as SYS_VALUE.
	 */
	private void setRegionalJsonData(JSONObject response) {
		try {
			int status = Integer.valueOf((String) response.get("status")).intValue();
			switch (status) {
			case 0:
				if (null != streets) {
					streets.clear();
				}
				break;
			case 1:
				if (null == streets) {
					streets = new ArrayList<SYSPARM>();
				}
				streets.clear();
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for(int i=0;i<jsonArr.length();i++){
						JSONObject jsonObj = jsonArr.getJSONObject(i);

						String street_no = jsonObj.getString("street_id");
						String street_name = jsonObj.getString("street_name");
						
						SYSPARM sysparm = new SYSPARM();
						sysparm.setSYS_KEY1(street_no);
						sysparm.setSYS_VALUE(street_name);
						streets.add(sysparm);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 保存退回申请信息
	 * @param entity
	 * @throws Exception
	 */
	private void saveAssetsReturnInfo(AssetsNewEntity entity) throws Exception {
		// The handler's submit_succ or submit_fail branch closes this dialog.
		openProgressDialog("正在进行申请,请等待...");
		// applyId links ASSETS_APPLY to its detail row, and applyDetialId links the detail row to
		// ASSETS_CHECK.
		String applyId = GuidUtils.GenerateGUID();
		String applyCode = GuidUtils.getReturnCode();
		String applyDetialId = GuidUtils.GenerateGUID();
		String checkId = GuidUtils.GenerateGUID();
		// This local hides the class constant of the same name; "3" is the value written into
		// ASSETS_APPLY.
		String TYPE = "3";
		String currentTime = DateTimeUtils.GenerateDate();
		String company_code = "001" ;
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1";
		JSONObject ASSETS_APPLY = new JSONObject();
		ASSETS_APPLY.put("DELIVER_ADDR", mSeq_no);
		ASSETS_APPLY.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY.put("ASSETS_APPLY_CODE", applyCode);
		ASSETS_APPLY.put("TYPE", TYPE);
		// A null or empty street is sent as an empty string.
		ASSETS_APPLY.put("STREET_NO", TextUtils.isEmpty(mSTREET_NO) ? "" : mSTREET_NO.trim());
		ASSETS_APPLY.put("REASON", SYS_KEY2);
		ASSETS_APPLY.put("TARGET_CUST_ID", myCust.getCUST_ID());
		// Always 0 or 1 here, because onClick refuses to submit while attribute is -1.
		ASSETS_APPLY.put("PRODUCT_ATTRIBUTE", attribute);
		JSONObject ASSETS_APPLY_DETAIL = new JSONObject();
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY_DETAIL.put("ASSETS_NUM", "1");
		ASSETS_APPLY_DETAIL.put("CATEGORY_ID", entity.getCATEGORY_ID());
		
		ASSETS_APPLY_DETAIL.put("SUPPLIER_CODE", myCust.getCUST_CODE());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_NAME", myCust.getCUST_NAME());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_ADDR", myCust.getADDRESS());
		if (myCust.getCONTACTOR_MOBILE() != null) {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", myCust.getCONTACTOR_MOBILE());	
		}else {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", "");
		}
		JSONObject ASSETS_CHECK = new JSONObject();
		ASSETS_CHECK.put("ASSETS_CHECK_ID", checkId);
		ASSETS_CHECK.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
		ASSETS_CHECK.put("CUST_ID", myCust.getCUST_ID());
		ASSETS_CHECK.put("ASSETS_ID", entity.getASSETS_ID());
		
		JSONObject COMMON = new JSONObject();
		COMMON.put("STATUS", "1");
		COMMON.put("ACTIVE", activeCode);
		COMMON.put("COMPANY_CODE", company_code);
		COMMON.put("DEPT_CODE", dept_code);
		COMMON.put("EMP_CODE", emp_code);
		COMMON.put("CREATE_DT", currentTime);
		COMMON.put("UPDATE_DT", currentTime);
		COMMON.put("AMT_FLAG", amtFlag);
		COMMON.put("AMT", "");
		// The body has four sections: ASSETS_APPLY, ASSETS_APPLY_DETAIL, ASSETS_CHECK and COMMON.
		JSONObject params = new JSONObject();
		params.put("ASSETS_APPLY", ASSETS_APPLY);
		params.put("ASSETS_APPLY_DETAIL", ASSETS_APPLY_DETAIL);
		params.put("ASSETS_CHECK", ASSETS_CHECK);
		params.put("COMMON", COMMON);
		try {
			// The whole JSON text is URL-encoded into the data query parameter, so it travels in
			// the URL even though httpPost sends the request.
			URL url = new URL("http://" +mIp  +"/Ecrc_SyncService/servlet/SaveApplyOtherServlet?data=" 
					+ URLEncoder.encode(params.toString(), "utf-8"));
			
			HttpUtil httpUtil = HttpUtil.getHttpUtil(url, new IHttpCallback() {
				@Override
				public void onResponse(String result) {
					try {
						// A status of "1" posts submit_succ; any other status, or an unparsable
						// body, posts submit_fail.
						JSONObject jsonObj1 = new JSONObject(result.toString());
						String status = jsonObj1.getString("status");
						if ("1".equals(status)) {
							mHandler.sendEmptyMessage(R.id.submit_succ);
						}else {
							mHandler.sendEmptyMessage(R.id.submit_fail);
						}
						 
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(R.id.submit_fail);
				}
		    }
				@Override
				public void onException(Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(R.id.submit_fail);
				}
				
			});
			httpUtil.httpPost();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Reuses the open dialog and only changes its message; otherwise creates a new one.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(this, message, false, null);
		}else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * Setting the field to null makes the next openProgressDialog build a new dialog.
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}
	
	/**
	 * 打开扫码界面
	 */
	private void startQRCodeActivity() {
		Intent intent = new Intent(this, CaptureActivity.class);
		startActivityForResult(intent, REQUEST_ASSETRETURN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes, or cancelled scans, are ignored.
		if (requestCode == REQUEST_ASSETRETURN) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String assetCode = data.getStringExtra(DECODED_CONTENT_KEY);
					Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
					bitmap.recycle();
					if(assetCode != null && !assetCode.isEmpty()){
						openProgressDialog("正在处理结果请等待");
						//Test the current ip and work accordingly.
						String ip = NetUtils.getCurrentIP(AssetReturnActivity.this);
						// Reset before the probe chain: the first probe uses the current address,
						// and fallbacks then index ConfigSync.getIPs from 0.
						mTryIpCount = 0;
						uploadSyncBaseOnNet(ip,assetCode);
					}
				}
			}
		}
		
	}
	/**
	 * Position 0 is the placeholder and gives -1; the entry equal to "正常品" gives 0, and any other
	 * entry gives 1 and shows a confirmation dialog.
	 */
	private final AdapterView.OnItemSelectedListener attributeSelect = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			if(position >0){
				attribute = attributeList.get(position).equals("正常品")? 0:1;
				if(attribute == 1){
					AlertDialogUtils.showInfoDialog(AssetReturnActivity.this, "请再次确认是否为不良品!");
				}
			}else{
				attribute = -1;
			}
			System.out.println(attribute);
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	};
	/**
	 * A real entry stores that address's SEQ_NO; the placeholder resets it to "".
	 */
	private final AdapterView.OnItemSelectedListener onDeliverAddrSelect = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
			if(position > 0){
				mSeq_no = mDeliverAddress.get(position).getSEQ_NO();
			}else{
				mSeq_no = "";
			}
			
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			
		}

	};
	/**
	 * Clearing streetMode here sends later successful probes to the asset lookup instead of the
	 * street lookup.
	 */
	DialogInterface.OnClickListener onStreetAlertDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			streetMode = false;
		}
	};
	
	/**
	 * Runs only with a network connection and a regional id; without an id streetMode stays false
	 * and the street spinner keeps only its placeholder.
	 */
	private void getStreetInfo() {
		if(isNetWorkOpen()){
			if(!TextUtils.isEmpty(mREGIONAL_ID)){
				streetMode = true;
				openProgressDialog("正在查询数据,请等待...");
				mTryIpCount = 0;
				uploadSyncBaseOnNet(NetUtils.getCurrentIP(AssetReturnActivity.this),"STREET");
			}
		}else{
			AlertDialogUtils.showInfoDialog(AssetReturnActivity.this, "未查询到有效街道信息，\n请确认有效网络状态",false,onStreetAlertDialogListener);
		}
	}
	private boolean isNetWorkOpen() {
		return NetUtils.isConnected(getApplicationContext());
	}
	
	private void initStreetInfo(String ip) {
		getRegionalsInfoByRegionalID(ip,mREGIONAL_ID);
	}
	
	/**
	 * The regional id is looked up only when province, city and town are all present; otherwise it
	 * stays null and the street lookup is skipped.
	 */
	private void initRegionalId(SalePointEntity cust){
			if(null != cust && !TextUtils.isEmpty(cust.getPROVINCE()) && !TextUtils.isEmpty(cust.getCITY()) && !TextUtils.isEmpty(cust.getTOWN()) ){
				mREGIONAL_ID = mDB.getRegionalId(cust.getPROVINCE(),cust.getCITY(),cust.getTOWN());
			}
	}
	
	/**
	 * On status "1" the response is parsed, names are appended, the adapter is refreshed and
	 * streetMode is cleared; any other status leaves streetMode set until the dialog button is
	 * pressed.
	 */
	private void getRegionalsInfoByRegionalID(String ip,String regionalID) {
		String mURL = "http://" + ip  + "/Ecrc_SyncService/servlet/DownStreetListServlet?regionalId=" + encodeQueryValue(regionalID);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				closeProgressDialog();
				try {
					String status = (String) response.get("status");
					if(status != null && status.equals("1")){
						setRegionalJsonData(response);
						syncRegionalStrs();
						adapterStreet.notifyDataSetChanged();
						streetMode = false;
					}else{
						AlertDialogUtils.showInfoDialog(AssetReturnActivity.this, "暂无有效街道数据",false,onStreetAlertDialogListener);
					}
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialogUtils.showInfoDialog(AssetReturnActivity.this, "暂无有效街道数据",false,onStreetAlertDialogListener);
				}

				}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				closeProgressDialog();
				AlertDialogUtils.showInfoDialog(AssetReturnActivity.this, "服务器异常，\n街道数据查询失败",false,onStreetAlertDialogListener);
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	/**
	 * String.valueOf turns null into "null"; UTF-8 must be supported by every Java platform, so
	 * the wrapped exception is not expected.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * Matching ignores case and surrounding spaces; the first match wins, and null is returned
	 * when there is none.
	 */
	private String getStreetNoByRegional(String sysVal) {
		String streetNo = null;
		if(!TextUtils.isEmpty(sysVal) && null != streets && !streets.isEmpty()){
			for( SYSPARM street :streets){
				if(street != null && !TextUtils.isEmpty(street.getSYS_VALUE()) && sysVal.trim().equalsIgnoreCase(street.getSYS_VALUE().trim())){
					streetNo = street.getSYS_KEY1();
					break;
				}
			}
		}
		return streetNo;
	}
	/**
	 * Blank names are skipped, so spinner positions after 0 need not line up with indices in
	 * streets, which is why getStreetNoByRegional matches by name.
	 */
	private void syncRegionalStrs() {
		if(null == streets || streets.isEmpty() || null == streetNames){
			return;
		}
		for(int i=0;i<streets.size();i++){
			String streetName = streets.get(i).getSYS_VALUE();
			if(!TextUtils.isEmpty(streetName) && !TextUtils.isEmpty(streetName.trim()))
			streetNames.add(streetName.trim());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the Volley queue halts its dispatchers, so queued requests are no longer
		// processed once the screen is destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
	}
	@Override
	public void releaseMemory() {
		
	}
}
