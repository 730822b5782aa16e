/*
 * Lets a user scan an asset code, load that asset from a sync server and file a movement request
 * that names the customer from the arguments as supplier and a picked customer as target. A scan
 * result in onActivityResult starts a reachability test on the current IP and falls back through
 * ConfigSync.getIPs; once an IP answers, getAssetInfo fills assetsEntity through Volley. The
 * submit button runs checkVariation, and only a server status of 1 leads to
 * saveAssetsVariationInfo, which posts JSON built from the radio-button flags. Network callbacks
 * report back as handler messages that update views and close the progress dialog.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资产变动
 */
public class AssetVariatioFragment extends AbstractBaseFragment implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * 二维码结果请求码
	 */
	public static final int REQUEST_ASSETVARIATION = 0x0102;

	/**
	 * 选择客户的请求编码
	 */
	private static final int REQUEST_CHOOSE_CUST = 0x0410;

	/**
	 * 客户对象,点击客户条目传递过来
	 */
	public static final String SALEPOINTENTITY = "SalePointEntity";

	/**
	 * 选择客户结果返回码
	 */
	public static final int CHOOSE_CUS_RESULT = 0x0300;

	/**
	 * 扫码结果中的图片和内容
	 */
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	/**
	 * Both extra keys are read from the scan result in onActivityResult, so they must match what
	 * the scanning activity puts into its result intent.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";

	/**
	 * Created lazily by openProgressDialog and set back to null by closeProgressDialog, so each
	 * open after a close builds a new dialog.
	 */
	private CustomProgress mProgressDialog;

	private Context mContext;

	private TextView textvAssetInformationPCategory;
	private TextView textvAssetInformationCCategory;
	private EditText editvAssetInformationAmount;

	private TextView textvOrganizationName;
	private TextView textvOrganizationAddress;
	private TextView textvOrganizationLevel;
	private TextView textvOrganizationPath;

	private TextView textvSourcesInfoName;
	private TextView textvSourcesInfoAddress;
	private TextView textvSourcesInfoLevel;
	private TextView textvSourcesInfoPath;

	private EditText edtVariationRemark;

	private Button btnAssetVariatio;

	private RadioGroup rgAmtChoose;
	private RadioButton rbAmtY;
	private RadioButton rbAmtN;
	private RadioGroup rgVariation;
	private RadioButton rbVariationY;
	private RadioButton rbVariationN;
	private RadioGroup rgProtocolChoose;
	private RadioButton rbProtocolY;
	private RadioButton rbProtocolN;
	private RadioGroup rgStoreChoose;
	private RadioButton rbStoreY;
	private RadioButton rbStoreN;
	private RadioGroup rgPersonidChoose;
	private RadioButton rbPersonidY;
	private RadioButton rbPersonidN;

	/**
	 * Supplier customer read from the "CUSTINFO" argument in onAttach; initData, checkVariation
	 * and saveAssetsVariationInfo dereference it without a null check, so the argument is
	 * required.
	 */
	private SalePointEntity myCust;
	private RequestQueue mQueue;
	private UserInfoEntity mUserInfo;

	/**
	 * These defaults must match the radio buttons that initView pre-checks (amount yes, protocol,
	 * store and ID copy no), because those setChecked calls happen in initView, before
	 * bindListener attaches the listeners.
	 */
	private String DEPOSIT_STATUS = "02";// 是否缴纳抵押金
	private String WHETHER_PROTOCOL = "0";// 是否有协议
	private String WHETHER_STORE_COPY = "0";// 是否有门店复印件
	private String WHETHER_ID_COPY = "0";// 是否有身份证复印件
	/**
	 * Stays null until a button in rgVariation is chosen, since initView pre-checks neither; the
	 * submit click refuses to continue while it is null or empty.
	 */
	private String TRANSPORT_TYPE;// 运输方式

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 293:
				// 网络无连接情况下
				ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				closeProgressDialog();
				break;
			case 292:
				String ip = msg.getData().getString("IP");
				String assetsCode = msg.getData().getString(
						"ASSETSCODE");
				getAssetInfo(ip,assetsCode);
				break;
			case 296:
				String strT = msg.getData().getString("msg");
				ToastUtils.showCenterToast(mContext, strT);
				textvAssetInformationPCategory
						.setText("");
				textvAssetInformationCCategory
						.setText("");
				editvAssetInformationAmount
						.setText("");
				// Clearing assetsEntity after a successful submit makes the submit button refuse
				// until a new scan loads an asset, so the same request cannot be filed twice from
				// one scan.
				assetsEntity = null;
				closeProgressDialog();
				break;
			case 297:
				String strE = msg.getData().getString("msg");
				ToastUtils.showCenterToast(mContext, strE);
				closeProgressDialog();
				break;
			case 295:

				ToastUtils.showCenterToast(mContext, "服务器异常！");
				closeProgressDialog();
				break;

			case 294:
				// 用下一个备用IP重试
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				String assetsCode1 = msg.getData().getString(
						"ASSETSCODE");
				uploadSyncBaseOnNet(tryIP, assetsCode1);
				break;
			case 304:
				ToastUtils.showCenterToast(mContext, "程序异常！！");
				closeProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Set only by the customer-picker result; while it is null the request is sent with an empty
	 * TARGET_CUST_ID.
	 */
	private String targetCustId;
	/**
	 * Time of the last submit click that passed the debounce check; rejected clicks leave it
	 * unchanged.
	 */
	private long lastClickTime = 0;
	private static final int FAST_CLICK_DELAY_TIME = 500;

	/**
	 * 记录尝试IP次数的参数
	 */
	private int mTryIpCount;
	private SalePointDB mDB;

	/**
	 * Filled by setJsonData; null means no asset is ready to submit, which the submit click checks
	 * first.
	 */
	private AssetsNewEntity assetsEntity;

	/**
	 * Set in getAssetInfo to the IP that passed the reachability test; checkVariation and
	 * saveAssetsVariationInfo reuse it, which works because assetsEntity can only be non-null
	 * after getAssetInfo has run.
	 */
	private String mIp = "";

	/**
	 * 金额标记
	 */
	private String amtFlag = "0";

	// 获取context 这是第一个生命周期
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();// getActivity()获取fragment所在activity
		mDB = new SalePointDB(mContext);
		// 获取传递过来的数据
		Bundle bundle = getArguments();
		// Without arguments myCust stays null, and initData will then fail when it reads the
		// customer fields.
		if (bundle != null) {
			myCust = (SalePointEntity) bundle.getSerializable("CUSTINFO");
		}
	}

	// 重写初始化
	@Override
	protected void initialization() {
		super.initialization();

		// initView has to run first, because initData writes the supplier details into the views
		// that initView looks up.
		initView();
		initData();

	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_asset_variation;
	}

	// 控件实例化
	private void initView() {
		textvAssetInformationPCategory = (TextView) mBaseView
				.findViewById(R.id.textv_asset_information_p_category);
		textvAssetInformationCCategory = (TextView) mBaseView
				.findViewById(R.id.textv_asset_information_c_category);
		editvAssetInformationAmount = (EditText) mBaseView
				.findViewById(R.id.editv_asset_information_amount);

		textvOrganizationName = (TextView) mBaseView
				.findViewById(R.id.textv_organization_name);
		textvOrganizationAddress = (TextView) mBaseView
				.findViewById(R.id.textv_organization_address);
		textvOrganizationLevel = (TextView) mBaseView
				.findViewById(R.id.textv_organization_level);
		textvOrganizationPath = (TextView) mBaseView
				.findViewById(R.id.textv_organization_path);

		textvSourcesInfoName = (TextView) mBaseView
				.findViewById(R.id.textv_sources_info_name);
		textvSourcesInfoAddress = (TextView) mBaseView
				.findViewById(R.id.textv_sources_info_address);
		textvSourcesInfoLevel = (TextView) mBaseView
				.findViewById(R.id.textv_sources_info_level);
		textvSourcesInfoPath = (TextView) mBaseView
				.findViewById(R.id.textv_sources_info_path);

		edtVariationRemark = (EditText) mBaseView
				.findViewById(R.id.edt_variation_remark);

		btnAssetVariatio = (Button) mBaseView.findViewById(R.id.btn_asset_variatio);

		rgAmtChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_amt_choose);
		rbAmtY = (RadioButton) mBaseView.findViewById(R.id.rb_amt_y);
		rbAmtN = (RadioButton) mBaseView.findViewById(R.id.rb_amt_n);
		// Checked here so that the yes option matches the DEPOSIT_STATUS default of "02".
		rbAmtY.setChecked(true);

		// Unlike the other groups, rgVariation gets its listener inside initView and has no
		// pre-checked button, so the transport type starts unset.
		rgVariation = (RadioGroup) mBaseView.findViewById(R.id.rg_variation);
		rbVariationY = (RadioButton) mBaseView.findViewById(R.id.rb_variation_one);
		rbVariationN = (RadioButton) mBaseView.findViewById(R.id.rb_variation_two);

		rgProtocolChoose = (RadioGroup) mBaseView
				.findViewById(R.id.rg_protocol_choose);
		rbProtocolY = (RadioButton) mBaseView.findViewById(R.id.rb_protocol_y);
		rbProtocolN = (RadioButton) mBaseView.findViewById(R.id.rb_protocol_n);
		rbProtocolN.setChecked(true);

		rgStoreChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_store_choose);
		rbStoreY = (RadioButton) mBaseView.findViewById(R.id.rb_store_y);
		rbStoreN = (RadioButton) mBaseView.findViewById(R.id.rb_store_n);
		rbStoreN.setChecked(true);

		rgPersonidChoose = (RadioGroup) mBaseView
				.findViewById(R.id.rg_personid_choose);
		rbPersonidY = (RadioButton) mBaseView.findViewById(R.id.rb_personid_y);
		rbPersonidN = (RadioButton) mBaseView.findViewById(R.id.rb_personid_n);
		rbPersonidN.setChecked(true);

		// 运输方式
		rgVariation.setOnCheckedChangeListener(this);
	}

	// 数据初始化
	private void initData() {
		// 获取用户信息
		mUserInfo = AppUtils.getUserInfo(mContext);
		// The queue serves getAssetInfo and checkVariation and is stopped in onDestroy.
		mQueue = Volley.newRequestQueue(mContext);
		// 供应方信息
		textvSourcesInfoName.setText(myCust.getCUST_NAME());
		textvSourcesInfoAddress.setText(myCust.getADDRESS());
		// Builds the level text from whichever levels exist. For example, milk-drink level A and
		// food level B give " 乳饮级别A 食品级别B" with a leading space, and an empty string if both are
		// null.
		String level = "";
		if (myCust.getMILK_DRINK_LEVEL() != null) {
			level = level + " 乳饮级别" + myCust.getMILK_DRINK_LEVEL();
		}
		if (myCust.getFOOD_LEVEL() != null) {
			level = level + " 食品级别" + myCust.getFOOD_LEVEL();
		}
		textvSourcesInfoLevel.setText(level);
		textvSourcesInfoPath.setText(myCust.getROUTE_TYPE_NAME());

	}

	/**
	 * 方法功能说明: 设置监听事件
	 */
	@Override
	protected void bindListener() {
		// All four organization fields open the same customer picker.
		textvOrganizationName.setOnClickListener(this);
		textvOrganizationAddress.setOnClickListener(this);
		textvOrganizationLevel.setOnClickListener(this);
		textvOrganizationPath.setOnClickListener(this);

		btnAssetVariatio.setOnClickListener(this);

		rgAmtChoose.setOnCheckedChangeListener(this);
		rgProtocolChoose.setOnCheckedChangeListener(this);
		rgStoreChoose.setOnCheckedChangeListener(this);
		rgPersonidChoose.setOnCheckedChangeListener(this);
	}

	@Override
	protected void unbindListener() {
		textvOrganizationName.setOnClickListener(null);
		textvOrganizationAddress.setOnClickListener(null);
		textvOrganizationLevel.setOnClickListener(null);
		textvOrganizationPath.setOnClickListener(null);

		btnAssetVariatio.setOnClickListener(null);

		rgAmtChoose.setOnCheckedChangeListener(null);
		rgProtocolChoose.setOnCheckedChangeListener(null);
		rgStoreChoose.setOnCheckedChangeListener(null);
		rgPersonidChoose.setOnCheckedChangeListener(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the queue keeps pending requests from being dispatched after the fragment is
		// destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.textv_organization_name:
		case R.id.textv_organization_address:
		case R.id.textv_organization_level:
		case R.id.textv_organization_path:
			// 点击事件 选择收货填写信息
			pickTargetCustomer();
			break;

		case R.id.btn_asset_variatio:
			// The checks run in order: asset loaded, transport type chosen, then debounce. A click
			// that fails an earlier check does not update lastClickTime.
			if (assetsEntity == null) {
				// 资产为空时
				ToastUtils.showCenterToast(mContext, "请先扫码获取要异动的资产！！！");
				return;
			}
			if (TRANSPORT_TYPE == null || TRANSPORT_TYPE.isEmpty()) {
				ToastUtils.showCenterToast(mContext, "必须选择运输方式！！！");
				return;
			}
			// With 500 ms: an accepted click at t=1000, a second at 1300 (300 < 500) is rejected,
			// and one at 1600 is accepted and becomes the new lastClickTime.
			long currentTime = System.currentTimeMillis();
			if ((currentTime - lastClickTime) < FAST_CLICK_DELAY_TIME) {
				ToastUtils.showCenterToast(mContext, "请不要重复操作");
				return;
			}
			lastClickTime = currentTime;
			
			//检查资产是否能变动			
			checkVariation();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// 变动方式
		switch (checkedId) {
		// A single switch serves every radio group because each button id appears in only one
		// group.
		case R.id.rb_amt_y:
			DEPOSIT_STATUS = "02";// 是否缴纳抵押金
			break;
		case R.id.rb_amt_n:
			DEPOSIT_STATUS = "03";// 是否缴纳抵押金
			break;
		case R.id.rb_protocol_y:
			WHETHER_PROTOCOL = "1";// 是否有协议
			break;
		case R.id.rb_protocol_n:
			WHETHER_PROTOCOL = "0";// 是否有协议
			break;
		case R.id.rb_store_y:
			WHETHER_STORE_COPY = "1";// 是否有门店复印件
			break;
		case R.id.rb_store_n:
			WHETHER_STORE_COPY = "0";// 是否有门店复印件
			break;
		case R.id.rb_personid_y:
			WHETHER_ID_COPY = "1";// 是否有身份证复印件
			break;
		case R.id.rb_personid_n:
			WHETHER_ID_COPY = "0";// 是否有身份证复印件
			break;
		case R.id.rb_variation_one:
			TRANSPORT_TYPE = "00";
			break;
		case R.id.rb_variation_two:
			TRANSPORT_TYPE = "01";
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * 方法功能说明： 检测ip是否可用，可用则获取资产信息，否则尝试备用IP
	 * 
	 * @param ip
	 * @param assetsCode 
	 */
	private void uploadSyncBaseOnNet(final String ip, final String assetsCode) {
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(ip)
				.append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(),
				new NetUtils.HttpCallbackListener() {
					@Override
					public void onFinish(String response) {
						// Only a response equal to NetUtils.FLAG_NET_WORK counts as reachable; any
						// other body is treated like a failure and triggers a retry.
						if (NetUtils.FLAG_NET_WORK.equals(response)) {
							Message msg = new Message();
							msg.what = 292;

							Bundle bundle = new Bundle();
							bundle.putString("IP", ip);
							bundle.putString("ASSETSCODE", assetsCode);

							msg.setData(bundle);
							handler.sendMessage(msg);
						} else {
							// While backups remain, the retry carries only the asset code, because
							// the handler picks the next IP itself; when they run out, the user is
							// told the network is unavailable.
							if (mTryIpCount < ConfigSync.getIPs.size()) {// 还有未尝试的备用IP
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

					/**
					 * 
					 * 方法功能说明： 服务器异常时执行的方法
					 * 
					 * @param error
					 */
					@Override
					public void onError(boolean error) {
						// A callback with error false sends nothing, so in that case the progress
						// dialog stays open.
						if (error) {
							if (mTryIpCount < ConfigSync.getIPs.size()) {// 还有未尝试的备用IP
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
	 * 向服务器检查资产是否能变动
	 */
	 private void checkVariation(){
			// Uses mIp from the last asset fetch. Both ids are URL-encoded, so a null id is sent
			// as the text "null".
			String mURL = "http://"+mIp+"/Ecrc_SyncService/servlet/GetApplyMoveFlagServlet?custId="
					+encodeQueryParam(myCust.getCUST_ID())+"&assetsId="+encodeQueryParam(assetsEntity.getASSETS_ID());

			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The dialog is closed first; on status 1, saveAssetsVariationInfo
							// opens a new one for the submit.
							closeProgressDialog();
							try {
								// The status must arrive as a JSON string; a numeric value fails
								// the cast and lands in the catch below, so nothing further
								// happens.
								int status = Integer.valueOf((String) response
										.get("status"));
								switch (status) {
								case 0:// 失败状态
									String msg = response.getString("msg");
									ToastUtils.showCenterToast(mContext,msg);
									break;
								case 1:// 成功状态
									  // Any exception that saveAssetsVariationInfo throws while
									  // building the JSON is caught by the general catch below and
									  // only printed.
									  saveAssetsVariationInfo(assetsEntity);
									break;
								default:
									break;
								}

							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.showCenterToast(mContext,"服务器异常！");
							closeProgressDialog();
						}
					});
			mQueue.add(jsonObjectRequest);
		}

	/**
	 * 方法功能说明：上传数据到服务器
	 * 
	 * @param entity
	 * @throws Exception
	 */
	private void saveAssetsVariationInfo(AssetsNewEntity entity) throws Exception {
		// The dialog opened here is closed by the handler when the message for 295, 296 or 297
		// arrives.
		openProgressDialog("正在进行申请,清等待...");

		// applyId links ASSETS_APPLY to ASSETS_APPLY_DETAIL, and applyDetialId links the detail to
		// ASSETS_CHECK, so each id is generated once and reused.
		String applyId = GuidUtils.GenerateGUID();
		String applyCode = GuidUtils.getVariationCode();
		String applyDetialId = GuidUtils.GenerateGUID();
		String checkId = GuidUtils.GenerateGUID();
		String TYPE = "2";// 资产变动
		String currentTime = DateTimeUtils.GenerateDate();
		String company_code = "001";
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1";
		JSONObject ASSETS_APPLY = new JSONObject();
		ASSETS_APPLY.put("ASSETS_APPLY_ID", applyId);
		ASSETS_APPLY.put("ASSETS_APPLY_CODE", applyCode);
		ASSETS_APPLY.put("TYPE", TYPE);
		ASSETS_APPLY.put("WHETHER_PROTOCOL", WHETHER_PROTOCOL);
		ASSETS_APPLY.put("WHETHER_STORE_COPY", WHETHER_STORE_COPY);
		ASSETS_APPLY.put("WHETHER_ID_COPY", WHETHER_ID_COPY);
		ASSETS_APPLY.put("WHETHER_DEPOSIT","02");// 是否缴纳抵押金 hard
													// code
		ASSETS_APPLY.put("DEPOSIT_STATUS", DEPOSIT_STATUS);
		// If no deposit is paid ("03"), TOTAL_AMOUNT is "0"; otherwise it is the category price
		// stored in entity.getAmt() by setJsonData.
		if("03".equals(DEPOSIT_STATUS)){
			ASSETS_APPLY.put("TOTAL_AMOUNT", "0");// 不缴纳抵押金时总金额为0
		}else{
			ASSETS_APPLY.put("TOTAL_AMOUNT", entity.getAmt());
		}
		ASSETS_APPLY.put("TRANSPORT_TYPE", TRANSPORT_TYPE);
		ASSETS_APPLY.put("REMARK", edtVariationRemark.getText().toString());
		if (targetCustId != null) {
			ASSETS_APPLY.put("TARGET_CUST_ID", targetCustId);
		} else {
			ASSETS_APPLY.put("TARGET_CUST_ID", "");
		}

		JSONObject ASSETS_APPLY_DETAIL = new JSONObject();
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_DETAIL_ID",
				applyDetialId);
		ASSETS_APPLY_DETAIL.put("ASSETS_APPLY_ID", applyId);
		// Each request covers the single scanned asset, which matches the amount field that
		// setJsonData sets to "1".
		ASSETS_APPLY_DETAIL.put("ASSETS_NUM", "1");
		ASSETS_APPLY_DETAIL.put("CATEGORY_ID", entity.getCATEGORY_ID());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_CODE", myCust.getCUST_CODE());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_NAME", myCust.getCUST_NAME());
		ASSETS_APPLY_DETAIL.put("SUPPLIER_ADDR", myCust.getADDRESS());
		ASSETS_APPLY_DETAIL.put("AMT", entity.getAmt());
		if (myCust.getCONTACTOR_MOBILE() != null) {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE",
					myCust.getCONTACTOR_MOBILE());
		} else {
			ASSETS_APPLY_DETAIL.put("SUPPLIER_PHONE", "");
		}

		JSONObject ASSETS_CHECK = new JSONObject();
		ASSETS_CHECK.put("ASSETS_CHECK_ID", checkId);
		ASSETS_CHECK.put("ASSETS_APPLY_DETAIL_ID",
				applyDetialId);
		// ASSETS_CHECK carries the deposit state as one digit: "03" becomes "3" and any other
		// value becomes "2".
		if("03".equals(DEPOSIT_STATUS)){
			ASSETS_CHECK.put("DEPOSIT_STATUS", "3");
		}else{
			ASSETS_CHECK.put("DEPOSIT_STATUS", "2");
		}
		if (targetCustId != null) {
			ASSETS_CHECK.put("CUST_ID", targetCustId);
		} else {
			ASSETS_CHECK.put("CUST_ID", "");
		}
		ASSETS_CHECK.put("ASSETS_ID", entity.getASSETS_ID());

		// COMMON holds the audit fields shared by the request. CREATE_DT and UPDATE_DT share one
		// timestamp, and AMT follows the same deposit rule as TOTAL_AMOUNT.
		JSONObject COMMON = new JSONObject();
		COMMON.put("STATUS", "1");
		COMMON.put("ACTIVE", activeCode);
		COMMON.put("COMPANY_CODE", company_code);
		COMMON.put("DEPT_CODE", dept_code);
		COMMON.put("EMP_CODE", emp_code);
		COMMON.put("CREATE_DT", currentTime);
		COMMON.put("UPDATE_DT", currentTime);		
		COMMON.put("AMT_FLAG", amtFlag);
		if("03".equals(DEPOSIT_STATUS)){
			COMMON.put("AMT", "0");// 0代表不缴纳保证金
		}else{
			COMMON.put("AMT", entity.getAmt());
		}
		JSONObject params = new JSONObject();
		params.put("ASSETS_APPLY", ASSETS_APPLY);
		params.put("ASSETS_APPLY_DETAIL", ASSETS_APPLY_DETAIL);
		params.put("ASSETS_CHECK", ASSETS_CHECK);
		params.put("COMMON", COMMON);

		try {
			// The whole JSON tree goes out as the single query parameter "data", UTF-8
			// URL-encoded, so braces and quotes reach the server as percent escapes.
			URL url = new URL("http://"
					+ mIp+ "/Ecrc_SyncService/servlet/SaveApplyOtherServlet?" + "data="
					+ URLEncoder.encode(params.toString(), "utf-8"));

			HttpUtil.getHttpUtil(url, new IHttpCallback() {

				@Override
				public void onResponse(String result) {
					JSONObject jsobj;
					try {
						jsobj = new JSONObject(result.toString());

						// If status or msg is missing, getString throws, and the catch below
						// reports it as a failure with message 297.
						String status = jsobj.getString("status");
						String msg = jsobj.getString("msg");
						if ("1".equals(status)) {
							Message msgx = new Message();
							msgx.what = 296;

							Bundle bundle = new Bundle();
							bundle.putString("msg", msg);

							msgx.setData(bundle);
							handler.sendMessage(msgx);
						} else {
							Message msgx = new Message();
							msgx.what = 297;

							Bundle bundle = new Bundle();
							bundle.putString("msg", msg);

							msgx.setData(bundle);
							handler.sendMessage(msgx);
						}

					} catch (JSONException e) {
						Message msgx = new Message();
						msgx.what = 297;

						Bundle bundle = new Bundle();
						bundle.putString("msg", "服务器异常！！！");

						msgx.setData(bundle);
						handler.sendMessage(msgx);

						e.printStackTrace();
					}
				}

				@Override
				public void onException(Exception e) {
					// A transport failure posts 295, which shows a server error and closes the
					// dialog.
					handler.sendEmptyMessage(295);
				}
			}).httpPost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法功能说明: 获取资产信息
	 * 
	 * @param ip
	 * @param assetsCode 
	 */
	private void getAssetInfo(String ip,String assetsCode) {

		String empId = mUserInfo.getEmpCode();
		// Stores the working IP here so that the later checkVariation and submit calls go to the
		// same server.
		mIp = ip;
		String mURL = "http://" + ip
				+ "/Ecrc_SyncService/servlet/DownAssetsNewServlet?" + "empId="+encodeQueryParam(empId)
				+ "&assetsCode=" + encodeQueryParam(assetsCode);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						setJsonData(response);
						closeProgressDialog();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext,"服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	/**
	 * 对查询参数值进行URL编码
	 */
	private static String encodeQueryParam(String value) {
		// String.valueOf turns null into "null" before encoding. For example, "A B&C" becomes
		// "A+B%26C". If UTF-8 is unsupported, the raw text is returned.
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	private void setJsonData(JSONObject response) {
		// A new entity is built on every response, so no fields carry over from an earlier scan;
		// every failure path sets it back to null.
		assetsEntity = null;
		assetsEntity = new AssetsNewEntity();
		try {
			// Only status 1 fills the entity; any other status clears it, so the submit button
			// will refuse.
			int status = Integer.valueOf((String) response.get("status"));
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// An empty data array makes getJSONObject(0) throw, and the catch then clears
					// the entity. Only the first element is used.
					JSONObject jsonObj = jsonArr.getJSONObject(0);
					if (jsonObj != null) {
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

							// 按分类从本地数据库取价格
							String categoryId = jsonObj.getString("category_id");
							// The amount comes from the local category price table, not from the
							// server. Without category_id the amount is not set.
							assetsEntity.setAmt(String.valueOf(mDB.getCategoryPrice(categoryId)));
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

						//从数据库获取分类
						CategoryTypeEntity entity = mDB.getCategoryInfo(assetsEntity.getCATEGORY_ID());
						textvAssetInformationPCategory.setText(entity.getP_CATEGORY_CODE());
						textvAssetInformationCCategory.setText( entity.getC_CATEGORY_CODE());
						// Fixed at 1 because one scan always loads exactly one asset.
						editvAssetInformationAmount.setText("1");
					}
				}
				break;
			default:
				// Any status other than 1 drops the entity built above.
				assetsEntity = null;
				break;
			}
		} catch (Exception e) {
			assetsEntity = null;
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 方法功能说明：选择客户的信息
	 */
	private void pickTargetCustomer() {
		// The picker answers with CHOOSE_CUS_RESULT and a SalePointEntity under SALEPOINTENTITY,
		// which onActivityResult reads.
		Intent intent = new Intent(mContext, ChooseCusActivity.class);
		startActivityForResult(intent, REQUEST_CHOOSE_CUST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选择客户回调
		if (requestCode == REQUEST_CHOOSE_CUST
				&& resultCode == CHOOSE_CUS_RESULT) {

			// Only the customer id is kept for the request; the name, address, level and route are
			// shown, with the level built the same way as in initData.
			SalePointEntity spe = (SalePointEntity) data
					.getSerializableExtra(SALEPOINTENTITY);
			targetCustId = spe.getCUST_ID();
			textvOrganizationName.setText(spe.getCUST_NAME());
			textvOrganizationAddress.setText(spe.getADDRESS());
			String level = "";
			if (spe.getMILK_DRINK_LEVEL() != null) {
				level = level + " 乳饮级别" + spe.getMILK_DRINK_LEVEL();
			}
			if (spe.getFOOD_LEVEL() != null) {
				level = level + " 食品级别" + spe.getFOOD_LEVEL();
			}
			textvOrganizationLevel.setText(level);
			textvOrganizationPath.setText(spe.getROUTE_TYPE_NAME());
		} else if (requestCode == REQUEST_ASSETVARIATION
				&& resultCode == Activity.RESULT_OK) {
			// 扫描结果回调
			String assetCode = data.getStringExtra(DECODED_CONTENT_KEY);
			Bitmap bitmap = data.getParcelableExtra(DECODED_BITMAP_KEY);
			bitmap.recycle();
			// A null or empty code does nothing, so no dialog opens and no request is sent.
			if (assetCode != null && !assetCode.equals("")) {
				openProgressDialog("正在处理结果请等待");
				// Resets the backup-IP index so that each scan tries the current IP first and then
				// the whole backup list from the start.
				mTryIpCount = 0;
				uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext), assetCode);
			}
		}
	}

	/**
	 * 
	 * 方法功能说明：打开加载提示框
	 * 
	 * @param strProgress
	 */
	private void openProgressDialog(String strProgress) {
		// Reuses an open dialog by changing its message; otherwise it creates a new,
		// non-cancelable dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext,strProgress, false, null);
		} else {
			mProgressDialog.setMessage(strProgress);
		}
		mProgressDialog.show();
	}

	/**
	 * 
	 * 方法功能说明：关闭加载提示框
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
		// Always dropped to null, even if the dialog was not showing, so the next open creates a
		// fresh one.
		mProgressDialog = null;
	}
}
