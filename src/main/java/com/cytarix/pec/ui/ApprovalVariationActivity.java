/*
 * Shows one asset transfer request read from the local ManagerDB and lets the user agree to it or
 * refuse it. The source customer comes from the first detail row's supplier fields. The target
 * customer comes from the CUSTID extra, or is picked later through MenuAssetsCustActivity.
 * Submitting opens a progress dialog and probes the current IP. If the probe fails,
 * uploadSyncBaseOnNet and uploadHandler pass messages back and forth to walk through
 * ConfigSync.getIPs, with mTryIpCount as the cursor. Once an IP answers, upload sends a Volley
 * request. On success it updates the local record, returns POSITION with ApprovalResultCode and
 * finishes.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.CustomerInfo01;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ProgressUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审查资产调动
 */
public class ApprovalVariationActivity extends AbstractBaseActivity implements View.OnClickListener {
	// 资产审核返回结果标识
	public final static int	ApprovalResultCode	= 0x1001;
	// 同意与反对标准值
	public static final String	agree 	= "2";
	/**
	 * doApproval compares status against agree and this value, and the chosen value is sent as the
	 * status query parameter and passed to updateApprovalyd.
	 */
	public static final String	refuse 	= "3";
	/**
	 * onActivityResult reacts only when this request code arrives together with RESULT_CHOOSE_CUST
	 * (201).
	 */
	public static final int REQUEST_APPROVAL_DETIAL 	= 200;
	public static final int RESULT_CHOOSE_CUST 			= 201;
	private TextView					textv_variation_spe, textv_variation_source_code, textv_variation_source_name,
										textv_variation_source_address, textv_variation_source_level, textv_variation_source_path,
										textv_variation_aims_code, textv_variation_aims_name, textv_variation_aims_address,
										textv_variation_aims_level, textv_variation_aims_path, textv_assets_pc,
										textv_assets_cc, textv_assets_num;
	private Button	btn_approval_variation_agree, btn_approval__variation_refuse;
	/**
	 * Empty until a button is clicked, and set to agree or refuse just before doApproval runs.
	 */
	private String					status	= "";										// 审核结果
	/**
	 * initData replaces this default with the TYPE extra, and doApproval submits only when it is
	 * "2".
	 */
	private String					type	= "1";										// 审核类型
	private String					applyId, applyCode, custId, amt, empCode, empName, ASSETS_APPLY_DETAIL_ID,
									ASSETS_ID;
	/**
	 * Comes from the POSITION extra and defaults to -1 when absent; it is returned to the caller
	 * unchanged on success.
	 */
	private int						position;
	private Context					mContext;
	private ManagerDB				mDB;
	private List<ApplyDetailEntity>	applyDetialEntityList;
	private CustomProgress			mProgressDialog;
	/**
	 * aimsCust stays null until it is loaded from the CUSTID extra or picked in onActivityResult;
	 * doApproval blocks an agree while it is null.
	 */
	private CustomerInfo01 aimsCust, sourceCust;
	private RequestQueue			mQueue;
	/**
	 * Holds the index of the next fallback IP in ConfigSync.getIPs; the handler's 294 case reads
	 * it and then increments it.
	 */
	private int mTryIpCount = 0;// 已尝试的备用IP数

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_approval_variation;
	}

	@Override
	protected void initialization() {
		// The base class calls this hook; initView must run before initData because initData
		// writes into those views.
		super.initialization();
		initView();
		initData();
	}

	private void initView() {
		textv_variation_spe = (TextView) findViewById(R.id.textv_variation_spe);
		textv_variation_source_code = (TextView) findViewById(R.id.textv_variation_source_code);
		textv_variation_source_name = (TextView) findViewById(R.id.textv_variation_source_name);
		textv_variation_source_address = (TextView) findViewById(R.id.textv_variation_source_address);
		textv_variation_source_level = (TextView) findViewById(R.id.textv_variation_source_level);
		textv_variation_source_path = (TextView) findViewById(R.id.textv_variation_source_path);
		textv_variation_aims_code = (TextView) findViewById(R.id.textv_variation_aims_code);
		textv_variation_aims_name = (TextView) findViewById(R.id.textv_variation_aims_name);
		textv_variation_aims_address = (TextView) findViewById(R.id.textv_variation_aims_address);
		textv_variation_aims_level = (TextView) findViewById(R.id.textv_variation_aims_level);
		textv_variation_aims_path = (TextView) findViewById(R.id.textv_variation_aims_path);
		textv_assets_pc = (TextView) findViewById(R.id.textv_assets_pc);
		textv_assets_cc = (TextView) findViewById(R.id.textv_assets_cc);
		textv_assets_num = (TextView) findViewById(R.id.textv_assets_num);
		btn_approval_variation_agree = (Button) findViewById(R.id.btn_approval_variation_agree);
		btn_approval__variation_refuse = (Button) findViewById(R.id.btn_approval__variation_refuse);
		btn_approval_variation_agree.setOnClickListener(this);
		btn_approval__variation_refuse.setOnClickListener(this);
		textv_variation_aims_code.setOnClickListener(this);
		textv_variation_aims_name.setOnClickListener(this);
		textv_variation_aims_address.setOnClickListener(this);
		textv_variation_aims_level.setOnClickListener(this);
		textv_variation_aims_path.setOnClickListener(this);
	}

	private void initData() {
		mContext = this;
		mQueue = Volley.newRequestQueue(mContext);
		applyId = getIntent().getStringExtra("ApplyID");
		applyCode = getIntent().getStringExtra("ApplyCODE");
		type = getIntent().getStringExtra("TYPE");
		amt = getIntent().getStringExtra("AMT");
		custId = getIntent().getStringExtra("CUSTID");
		empCode = getIntent().getStringExtra("EMPCODE");
		empName = getIntent().getStringExtra("EMPNAME");
		position = getIntent().getIntExtra("POSITION", -1);
		mDB = new ManagerDB(mContext);

		// 初始资产信息
		applyDetialEntityList = new ArrayList<ApplyDetailEntity>();
		// Only row 0 of the loaded details is used for display and for the IDs sent later, so at
		// least one row is required or get(0) throws.
		applyDetialEntityList.addAll(mDB.getApplyDetialInfoList(applyId));

		ASSETS_APPLY_DETAIL_ID = applyDetialEntityList.get(0).getASSETS_APPLY_DETIAL_ID();
		ASSETS_ID = applyDetialEntityList.get(0).getASSETS_ID();
		// 填充页面
		textv_variation_spe.setText(empName);
		textv_assets_pc.setText(applyDetialEntityList.get(0).getEntity().getP_CATEGORY_CODE());
		textv_assets_cc.setText(applyDetialEntityList.get(0).getEntity().getC_CATEGORY_CODE());
		textv_assets_num.setText(String.valueOf(applyDetialEntityList.get(0).getEntity().getAMOUNT()));
		// 获取目标以及源客户信息
		String supplierCode = applyDetialEntityList.get(0).getSUPPLIER_CODE();
		// For the source side, code, name and address come from the detail row, while level and
		// route come from this customer record.
		sourceCust = mDB.getCustomerInfoByCode(supplierCode);
		if(supplierCode != null && !supplierCode.equals("")){
			textv_variation_source_code.setText(supplierCode);
		}
		String supplierName = applyDetialEntityList.get(0).getSUPPLIER_NAME();
		if(supplierName != null && !supplierName.equals("")){
			textv_variation_source_name.setText(supplierName);
		}
		String supplierAddress = applyDetialEntityList.get(0).getSUPPLIER_ADDR();
		if(supplierAddress != null && !supplierAddress.equals("")){
			textv_variation_source_address.setText(supplierAddress);
		}
		// Each present level adds one labelled segment, e.g. milk level A and food level B give "
		// 乳饮级别A 食品级别B"; a null level adds nothing.
		String level = "";
		
		if(sourceCust.getMILK_DRINK_LEVEL() != null){
			level += " 乳饮级别"+ sourceCust.getMILK_DRINK_LEVEL() ;
		}
		if(sourceCust.getFOOD_LEVEL() != null){
			level += " 食品级别" + sourceCust.getFOOD_LEVEL() ;
		}
		textv_variation_source_level.setText(level);
		if(sourceCust.getROUTE_TYPE_NAME() != null){
			textv_variation_source_path.setText(sourceCust.getROUTE_TYPE_NAME());
		}
		
		// 如果存在目标客户信息，则填充
		if(custId != null && !custId.isEmpty()){
			aimsCust = mDB.getCustomerInfo(custId);
			if(aimsCust.getCUST_CODE() != null){
				textv_variation_aims_code.setText(aimsCust.getCUST_CODE());
			}
			if(aimsCust.getCUST_NAME() != null){
				textv_variation_aims_name.setText(aimsCust.getCUST_NAME());
			}
			if(aimsCust.getADDRESS() != null){
				textv_variation_aims_address.setText(aimsCust.getADDRESS());
			}
			String aimsLevel = "";
			if(aimsCust.getMILK_DRINK_LEVEL() != null){
				aimsLevel += " 乳饮级别"+ aimsCust.getMILK_DRINK_LEVEL() ;
			}
			if(aimsCust.getFOOD_LEVEL() != null){
				aimsLevel += " 食品级别" + aimsCust.getFOOD_LEVEL() ;
			}
			textv_variation_aims_level.setText(aimsLevel);
			if(aimsCust.getROUTE_TYPE_NAME() != null){
				textv_variation_aims_path.setText(aimsCust.getROUTE_TYPE_NAME());
			}
		}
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

	@Override
	protected void onDestroy() {
		if (mQueue != null) {
			// Stops the dispatcher threads of the queue created in initData.
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Rapid repeat clicks are dropped before any handling.
		if (ProgressUtils.isFastDoubleClick())
			return;
		// Clicks on the other target-customer views also arrive here but match no case, so only
		// the code view opens the picker.
		switch (v.getId()) {
		case R.id.textv_variation_aims_code:
			// 获取目标客户对象
			pickTargetCustomer();
			break;
		case R.id.btn_approval_variation_agree:
			// 同意
			status = agree;
			doApproval();
			break;
		case R.id.btn_approval__variation_refuse:
			// 拒绝
			status = refuse;
			doApproval();
			break;
		}
	}

	/**
	 * 获取客户信息
	 * 无参跳转
	 */
	private void pickTargetCustomer() {
		MenuAssetsCustActivity.actionStartForResult(this, REQUEST_APPROVAL_DETIAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 解析返回结果
		if (requestCode == REQUEST_APPROVAL_DETIAL && resultCode == RESULT_CHOOSE_CUST) {
			// Only CUST_ID is taken from the returned entity; the full customer is reloaded from
			// the local database.
			SalePointEntity spe = (SalePointEntity) data.getSerializableExtra("SALEPOINT");
			// 获取客户id
			String custId = spe.getCUST_ID();
			aimsCust = null;
			aimsCust = mDB.getCustomerInfo(custId);
			// 填充目标客户信息
			if(aimsCust.getCUST_CODE() != null){
				textv_variation_aims_code.setText(aimsCust.getCUST_CODE());
			}
			if(aimsCust.getCUST_NAME() != null){
				textv_variation_aims_name.setText(aimsCust.getCUST_NAME());
			}
			if(aimsCust.getADDRESS() != null){
				textv_variation_aims_address.setText(aimsCust.getADDRESS());
			}
			String aimsLevel = "";
			if(aimsCust.getMILK_DRINK_LEVEL() != null){
				aimsLevel += " 乳饮级别"+ aimsCust.getMILK_DRINK_LEVEL() ;
			}
			if(aimsCust.getFOOD_LEVEL() != null){
				aimsLevel += " 食品级别" + aimsCust.getFOOD_LEVEL() ;
			}
			textv_variation_aims_level.setText(aimsLevel);
			if(aimsCust.getROUTE_TYPE_NAME() != null){
				textv_variation_aims_path.setText(aimsCust.getROUTE_TYPE_NAME());
			}
			
		}
	}
	
	/**
	 * Only type "2" is ever submitted. An agree needs a target customer, while a refuse goes ahead
	 * without one and sends an empty newCustId.
	 */
	private void doApproval(){
		// 同意时必须已选择目标客户
		if (status.equals(agree)) {
			if (type.equals("2")) {
				if(aimsCust == null){
					ToastUtils.showCenterToast(mContext, "必选选择一个异动的客户！！");
				}
				else{
					uploadTransaction();
				}
			}
		} else if (status.equals(refuse)) {
			if (type.equals("2")) {
				uploadTransaction();
			}
		}
	}
	
	/**
	 * 最终提交
	 */
	private void uploadTransaction() {
		// 联网进度弹框
		openProgressDialog("正在处理结果请等待");
		// 测试有网无网
		uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
	}
	
	/**
	 * 检测网络连接
	 * 当前IP不通时轮询备用IP
	 * @param ip
	 */
	private void uploadSyncBaseOnNet(final String ip){
		StringBuilder netTestAddress = new StringBuilder();
		// The probe URL is the candidate IP followed by NetUtils' test path, and the probe counts
		// as successful only when the response equals FLAG_NET_WORK.
		netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					// 网络连接成功
					Message msg = new Message();
					msg.what = 292;
					Bundle bundle = new Bundle();
					bundle.putString("IP", ip);
					msg.setData(bundle);
					uploadHandler.sendMessage(msg);
				}
				else{
					// Example with three fallback IPs: counts 0, 1 and 2 post a retry (294), and
					// at count 3 the code gives up with 293.
					if (mTryIpCount < ConfigSync.getIPs.size()) { // 用路由IP再次尝试
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						uploadHandler.sendMessage(msg);
					}
					else { // 已经尝试完所有IP，网络连接异常
						uploadHandler.sendEmptyMessage(293);
					}
				}
			}
			@Override
			public void onError(boolean error) {
				if (error) {
					// Same retry rule as a wrong probe response, but running out of IPs here
					// reports a server error (295) instead of a network error.
					if (mTryIpCount < ConfigSync.getIPs.size()) { // 用路由IP再次尝试
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						uploadHandler.sendMessage(msg);
					}
					else { // 已经尝试完所有IP，服务器异常
						uploadHandler.sendEmptyMessage(295);
					}
				}
			}
		});
	}
	
	/**
	 * 联网异步处理模块
	 * 将联网状态在主线程中完成提示
	 * 特此，本模块与uploadSyncBaseOnNet
	 * 形成一一紧密联系
	 */
	@SuppressLint("HandlerLeak")
	private final Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 292: // 网络连接成功
				String nip = msg.getData().getString("IP");
				upload(nip);
				break;
			case 294: // 用下一个IP重试
				// The post-increment uses the current index before advancing, e.g. count 0 tries
				// getIPs.get(0) and leaves count at 1 for the next retry.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			case 293: // 网络连接异常
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 295: // 服务器异常
				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called only from the 292 case, with the IP that passed the probe.
	 */
	private void upload(String IP) {
		// 获取审批信息
		String assetsCheckId = applyDetialEntityList.get(0).getASSETS_CHECK_ID();

		// 异动信息
		String mCustId = "";
		// When no target customer exists (a refuse), newCustId is sent as an empty string.
		if(aimsCust == null){
			mCustId = "";
		}else{
			mCustId = aimsCust.getCUST_ID();
		}
		
		// 补充URL
		String mURL = "http://" + IP
				+ "/Ecrc_SyncService/servlet/CheckMoveStatusServlet?assetsApplyId="
				+ applyId + "&assetsCheckId=" + assetsCheckId + "&newCustId=" + mCustId + "&status="
				+ status + "&empCode=" + empCode;

		// 传递数据对象
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						try {
							// The server's status arrives as a string and is parsed. 0 shows the
							// server's msg, 1 means success, and any other value only closes the
							// dialog.
							int s = Integer.valueOf((String) response.get("status"));
							switch (s) {
							case 0:
								String msg = response.getString("msg");
								ToastUtils.showCenterToast(mContext, msg);
								break;
							case 1:
								ToastUtils.showCenterToast(mContext, "审批成功");
								//更新数据
								mDB.updateApprovalyd(applyId, status);
								Intent intent = getIntent();
								intent.putExtra("POSITION", position);
								setResult(ApprovalResultCode, intent);
								finish();
								break;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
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
	 * 打开进度条
	 * 
	 * @param message
	 */
	private void openProgressDialog(String message) {
		// An existing dialog is reused with a new message; closeProgressDialog nulls the field, so
		// after a close the next call builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,false,null);
		}
		else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * 停止进度条
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Nulled even if it was not showing, which forces openProgressDialog to create a fresh
		// dialog next time.
		mProgressDialog = null;
	}
	
}
