/*
 * Builds and submits an asset delivery application for the one sale point customer passed in the
 * fragment arguments, with employee and contact data read from the local SalePointDB and asset
 * rows kept in sourcesList, which the list adapter shares. Submitting runs a chain: onClick
 * validates, uploadSyncBaseOnNet probes server IPs through ipHandler, getCheckResult asks whether
 * the categories were already delivered, a confirm dialog calls doUploadApplication, and mHandler
 * reports the result. When DEPOSIT_STATUS is "01", checkHandler then routes the chosen payment to
 * PublicPay or to doGetAMT, which requests a payment QR code on a background thread. The same IP
 * probe, with streetMode set, instead loads the street list for the customer's regional id into
 * the street spinner. State shared across these async steps includes mIP, applyEntity, streetMode,
 * mTryIpCount and the progress dialog.
 */
package com.cytarix.pec.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.neil.myandroidtools.log.Log;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.adapter.AssetsSourcesAdapter;
import com.cytarix.pec.base.AbstractBaseFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.ui.ChooseTypeActivity;
import com.cytarix.pec.ui.DepositImgActivity;
import com.cytarix.pec.ui.MyCameraAct;
import com.cytarix.pec.ui.PublicPay;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.HttpUtil;
import com.cytarix.pec.util.IHttpCallback;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;
import com.cytarix.pec.view.CustomProgress;
import com.cytarix.pec.view.SListView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 投放申请Fragment
 */
public class ApplicationDeliveryFragment extends AbstractBaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, AssetsSourcesAdapter.AssetNumChangeListener,
		AssetsSourcesAdapter.AssetDeleteListener, RadioGroup.OnCheckedChangeListener {
	/**
	 * Set from getActivity in onAttach; every request, toast, adapter and database call in this
	 * fragment uses it.
	 */
	private Context mContext;
	/**
	 * One Volley queue per attach; it carries the JSON GET requests to CheckAeFlagServlet,
	 * GetCheckFlagServlet and DownStreetListServlet.
	 */
	private RequestQueue mQueue;
	/**
	 * 布局里的View
	 */
	private Spinner spinnerStreet;
	private TextView textvOrganizationName, textvOrganizationAddress, textvOrganizationLevel, textvOrganizationPath, txtEmpName;
	private TextView txtEmpPhone, txtCustomerName, txtCustomerPhone;
	/**可移动资产的ListView*/
	private SListView listvAssetSoruces;
	private AssetsSourcesAdapter adapter;// 资源的ListView适配器
	/**增加资产按钮与申请投放按钮*/
	private Button btnAddSources, btnApplicationDelivery;
	/**
	 * The same list object is handed to the adapter, so every add, remove or field change here
	 * must be followed by notifyDataSetChanged. Each row's entity holds the category codes, amount
	 * and chosen AssetsCategoryEntity, and getAllAmt writes each row's unit price back into its
	 * AMT.
	 */
	private List<ApplyDetailEntity> sourcesList;
	public static final int CHOOSE_CUS_RESULT = 768;
	/**是否收押金*/
	private RadioButton rbAmtY, rbAmtN,rbAmtZ, rbProtocolY, rbProtocolN;
	private RadioGroup rgAmtChoose, rgProtocolChoose;
	/**接收类别返回码*/
	public static final int RESULT_CHOOSETYPE = 512;
	private TextView textvAmtGet;//收取的押金

	private RadioButton rbStoreY,rbStoreN,rbPersonidY,rbPersonidN;
	private RadioGroup rgStoreChoose,rgPersonidChoose;
	/**投放备注*/
	private EditText edtDeliveryRemark;
	private SalePointDB mDB;

	/**BUNDLE里的KEY*/
	public static final String SALEPOINTENTITY = "SalePointEntity";
	/**
	 * POSITION goes out with the type chooser request and is read back to find the row; TYPE is
	 * expected back as a "parent,child" comma pair and ASSETSCATEGORYENTITY as a serializable
	 * category.
	 */
	public static final String POSITION = "position";
	public static final String TYPE = "type";
	public static final String ASSETSCATEGORYENTITY = "AssetsCategoryEntity";

	/**
	 * Holds "01", "02" or "03", set by the deposit radios. The default "02" matches rbAmtN being
	 * checked in initView. "01" leads to the payment choice after a successful upload, and "03"
	 * forces TOTAL_AMOUNT to "0" in the payload.
	 */
	private String DEPOSIT_STATUS = "02";
	/**
	 * "1" or "0" mirrored from the protocol radios; the default "0" matches rbProtocolN being
	 * checked in initView.
	 */
	private String WHETHER_PROTOCOL = "0";
	/**是否提供店面照*/
	private String WHETHER_STORE_COPY = "0" ;
	/**是否提供店老板身份证复印件*/
	private String WHETHER_ID_COPY = "0" ;
	/**
	 * Read from the database in initData; onClick rejects submission when either is null or empty,
	 * or when the phone length falls outside 7 to 20.
	 */
	private String customerName, customerPhone;
	private String empName, empPhone,branchNo;
	private LinearLayout layoutAmtGet;//收取押金布局
	/**
	 * The customer read from the "SALEPOINT" argument; initData, validation, the check URL, the
	 * payload and both payment routes all read it.
	 */
	private SalePointEntity spe;
	/**
	 * Created fresh by each doUploadApplication call with a new apply code; the payment routes
	 * reuse that code, and doGetAMT refuses to run while it is null.
	 */
	private ApplyEntity applyEntity;
	/**
	 * Index of the next entry in ConfigSync.getIPs to probe; each 294 message uses it and then
	 * increments it, and once it reaches the list size the probe ends with 293 or 295.
	 */
	private int mTryIpCount;
	/**
	 * Created lazily by openProgressDialog and set back to null by closeProgressDialog, so the
	 * next open builds a new dialog.
	 */
	private CustomProgress mProgressDialog;
	private UserInfoEntity mUserInfo;
	/**
	 * Last IP that passed the network probe; doUploadApplication builds its URL from it, so an
	 * upload only works after a probe has succeeded.
	 */
	private String mIP;

	/**
	 * Used only for direct-sale customers; index 0 is a placeholder entry with empty SEQ_NO, so
	 * spinner positions match list indices.
	 */
	private List<DeliverAddrEntity> mDeliverAddress;
	private Spinner sp_organization_address;

	/**
	 * Shared by the type chooser and the deposit QR screen; onActivityResult tells them apart only
	 * by resultCode.
	 */
	private static final int REQUEST_APPLICATIONDELIVER = 0x0401;
	/**押金条码界面的跳转*/
	private static final int RESULT_DEPOSIT_IMG = 0x0310;

	/**
	 * Message codes handled by checkHandler: DIALOG_EXE_GDG opens PublicPay, while DIALOG_EXE_WX
	 * and DIALOG_EXE_ZFB call doGetAMT with different pay interface numbers.
	 */
	public static final int DIALOG_EXE_WX = 0x0210;
	public static final int DIALOG_EXE_ZFB = 0x0211;
	public static final int DIALOG_EXE_GDG = 0x0212;


	/**根据客户省市区查询到的regional_id*/
	private String mREGIONAL_ID;

	/**当前投放目标客户的regional_id对应的商圈street列表*/
	private ArrayList<SYSPARM> regionalKeyVals;

	/**商圈*/
	private ArrayList<String> regionalStrs;

	/**投放行为所属商圈*/
	private String mSTREET_NO;

	/**
	 * Prepares the context, Volley queue, database and user info that initData, the validation and
	 * every request read later. The database opened here is closed in onDestroy.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		// 实例化投放申请Request队列对象
		mQueue = Volley.newRequestQueue(mContext);
		// 实例化数据库对象
		mDB = new SalePointDB(mContext);
		branchNo = mDB.getBranchNo();

		// 获得公共参数
		mUserInfo = AppUtils.getUserInfo(mContext);

	}

	/**
	 * Order matters: initView must find the views before initData writes to them, and initData
	 * runs initRegionalId, which sets the regional id getStreetInfo needs. initStreetSpinner
	 * creates regionalStrs with its placeholder before any street data is appended. The street
	 * request is skipped when a street list is already loaded.
	 */
	@Override
	protected void initialization() {
		super.initialization();
		initView();// 初始化View
		initData();
		initStreetSpinner();
        if(regionalKeyVals==null || regionalKeyVals.isEmpty()){
            getStreetInfo();//加载商圈
        }
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.fragment_application_delivery;
	}

	// 初始化View
	private void initView() {
        textvOrganizationName = (TextView) mBaseView.findViewById(R.id.textv_organization_name);

        textvOrganizationAddress = (TextView) mBaseView.findViewById(R.id.textv_organization_address);

        sp_organization_address= (Spinner)mBaseView.findViewById(R.id.sp_organization_address);

        textvOrganizationLevel = (TextView) mBaseView.findViewById(R.id.textv_organization_level);

        textvOrganizationPath = (TextView) mBaseView.findViewById(R.id.textv_organization_path);
		layoutAmtGet = (LinearLayout) mBaseView.findViewById(R.id.layout_amt_get);
        listvAssetSoruces = (SListView) mBaseView.findViewById(R.id.listv_asset_soruces);

        txtEmpName = (TextView) mBaseView.findViewById(R.id.txt_emp_name);

        txtEmpPhone = (TextView) mBaseView.findViewById(R.id.txt_emp_phone);

        txtCustomerName = (TextView) mBaseView.findViewById(R.id.txt_customer_name);

        txtCustomerPhone = (TextView) mBaseView.findViewById(R.id.txt_customer_phone);

		btnAddSources = (Button) mBaseView.findViewById(R.id.btn_add_sources);

        btnApplicationDelivery = (Button) mBaseView.findViewById(R.id.btn_application_delivery);

        textvAmtGet = (TextView) mBaseView.findViewById(R.id.textv_amt_get);

		rgAmtChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_amt_choose);

        rbAmtY = (RadioButton) mBaseView.findViewById(R.id.rb_amt_y);

        rbAmtN = (RadioButton) mBaseView.findViewById(R.id.rb_amt_n);

		rbAmtZ = (RadioButton) mBaseView.findViewById(R.id.rb_amt_z);

		// Together with layoutAmtGet hidden in initData, this shows the no-deposit choice with the
		// amount row out of sight.
		rbAmtN.setChecked(true);

		rgProtocolChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_protocol_choose);

        rbProtocolY = (RadioButton) mBaseView.findViewById(R.id.rb_protocol_y);

        rbProtocolN = (RadioButton) mBaseView.findViewById(R.id.rb_protocol_n);

        rbProtocolN.setChecked(true);

        rgStoreChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_store_choose);

        rbStoreY = (RadioButton) mBaseView.findViewById(R.id.rb_store_y);

        rbStoreN = (RadioButton) mBaseView.findViewById(R.id.rb_store_n);

        rbStoreN.setChecked(true);

        rgPersonidChoose = (RadioGroup) mBaseView.findViewById(R.id.rg_personid_choose);

        rbPersonidY = (RadioButton) mBaseView.findViewById(R.id.rb_personid_y);

        rbPersonidN = (RadioButton) mBaseView.findViewById(R.id.rb_personid_n);

        rbPersonidN.setChecked(true);

        edtDeliveryRemark = (EditText) mBaseView.findViewById(R.id.edt_delivery_remark);
	}
    /**
     * function:联网查询客户是否可以投放资产
     */
    private void checkCustCanApply(final String custId) {
        // Asks the server whether this customer may receive assets. Only the first configured IP
        // is used here, with no probing. A status of "1" makes the submit button clickable; any
        // other status shows the server's msg and makes it unclickable. A network error only shows
        // a toast and leaves the button as it was.
        openProgressDialog("正在获取数据信息，请等待...");
        String url = null;
        String tryIP = ConfigSync.getIPs.get(0);
        url = "http://" + tryIP + "/Ecrc_SyncService/servlet/CheckAeFlagServlet?custId=" + custId;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgressDialog();
                        try {
                            // Only the string "1" counts as allowed; any other value, including a
                            // missing match, takes the refusal branch.
                            String status = (String) response.get("status");
                            if (status.equals("1")) {
                                btnApplicationDelivery.setClickable(true);
                            } else {
                                AlertDialogUtils.showInfoDialog(getActivity(), (String) response.get("msg"));
                                btnApplicationDelivery.setClickable(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.showCenterToast(getActivity(), "服务器异常！");
                        closeProgressDialog();
                    }
                });
        mQueue.add(jsonObjectRequest);
    }
	private void initData() {
		// 获得数据
		Bundle bundle = getArguments();
		// The customer comes from the "SALEPOINT" serializable. initRegionalId runs here so
		// mREGIONAL_ID is ready before initialization decides whether to load streets.
		if (bundle != null) {
			spe = (SalePointEntity) bundle.getSerializable("SALEPOINT");

            initRegionalId(spe);//加载商圈

		}
		//检查此客户是否能投放资产
        checkCustCanApply(spe.getCUST_ID());
		// 显示数据
		textvOrganizationName.setText(spe.getCUST_NAME());
		// A customer counts as direct sale when DIRECT_SALE, trimmed, equals "1". Such customers
		// pick a delivery address from a spinner instead of seeing the plain address text.
		if(spe != null && !TextUtils.isEmpty(spe.getDIRECT_SALE()) && "1".equals(spe.getDIRECT_SALE().trim())) {
			// 直营客户
            textvOrganizationAddress.setVisibility(View.GONE);
            sp_organization_address.setVisibility(View.VISIBLE);

            // Addresses are read by CUST_CODE; a customer with an empty code gets an empty list,
            // so only the placeholder is shown.
            mDeliverAddress = !TextUtils.isEmpty(spe.getCUST_CODE()) ?
                    mDB.getDeliverAddress4ApplicationDelivery(spe.getCUST_CODE()) : new ArrayList<DeliverAddrEntity>();
			// The placeholder goes in at index 0 so position 0 means no choice;
			// onDeliverAddrSelect clears mSeq_no for that position.
			DeliverAddrEntity deliverAddr = new DeliverAddrEntity();
			deliverAddr.setDELIVER_ADDR_ID("");
			deliverAddr.setDELIVER_ADDR("-请选择地址-");
			deliverAddr.setSEQ_NO("");
			mDeliverAddress.add(0, deliverAddr);
			ArrayAdapter<DeliverAddrEntity> deliveraddrAdapter =
					new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, mDeliverAddress);
			deliveraddrAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_organization_address.setAdapter(deliveraddrAdapter);
            sp_organization_address.setOnItemSelectedListener(onDeliverAddrSelect);
		}
        else {
			// 不是直营客户
			mSeq_no = "";
            // Non-direct customers keep mSeq_no empty, which submission accepts because the
            // address-choice check applies only to direct-sale customers.
            textvOrganizationAddress.setText(spe.getADDRESS());
        }
        // Only non-null levels are appended, each with a leading space; for example a milk level
        // "A" and a food level "B" give " 乳饮级别A 食品级别B", and no levels give an empty label.
        String level = "";
		if(spe.getMILK_DRINK_LEVEL() !=null){
			level += " 乳饮级别" + spe.getMILK_DRINK_LEVEL();
		}
		if(spe.getFOOD_LEVEL() !=null){
			level += " 食品级别" + spe.getFOOD_LEVEL();
		}
        textvOrganizationLevel.setText(level);
		textvOrganizationPath.setText(spe.getROUTE_TYPE_NAME());
		sourcesList = new ArrayList<>();
		// The fragment is passed as both the number-change and the delete listener, so row edits
		// come back through onAssetNumChange and onAssetDelete.
		adapter = new AssetsSourcesAdapter(sourcesList, mContext, this, this);
		listvAssetSoruces.setAdapter(adapter);
		textvAmtGet.setText("0");
		//默认不收取押金
		layoutAmtGet.setVisibility(View.GONE);
        // Looked up by the logged-in user's employee code. A null result leaves the TextView as
        // the layout set it, but submission still rejects it.
        empName = mDB.getEmpName(mUserInfo.getEmpCode());
        empPhone = mDB.getEmpPhone(mUserInfo.getEmpCode());
		customerName = mDB.getCustomerContactor(spe.getCUST_ID());
		customerPhone = mDB.getCustomerMobile(spe.getCUST_ID());

		if (empName != null) {
			txtEmpName.setText(empName);
		}
		if (empPhone != null) {
			txtEmpPhone.setText(empPhone);
		}
		if (customerName != null) {
			txtCustomerName.setText(customerName);
		}
		if (customerPhone != null) {
			txtCustomerPhone.setText(customerPhone);
		}
	}

    /**
     * Builds the street spinner with only the placeholder; the list is filled later by
     * syncRegionalStrs once the street request succeeds.
     */
    private void initStreetSpinner(){
        spinnerStreet = (Spinner)mBaseView.findViewById(R.id.spinner_street_in_application_delivery);
        regionalStrs = new ArrayList<String>();
        regionalStrs.add(0,"-请选择街道-");
        // The adapter wraps regionalStrs itself, so appending names and calling
        // notifyDataSetChanged is enough to show them.
        adapterStreet = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, regionalStrs);
        adapterStreet.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStreet.setAdapter(adapterStreet);
        spinnerStreet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position 0 is the placeholder. For any other position the displayed name is
                // mapped back to a street number by a trimmed, case-insensitive name match.
                if (pos > 0 && regionalKeyVals != null && !regionalKeyVals.isEmpty() && regionalStrs != null && !regionalStrs.isEmpty()) {
                    // 所属商圈
                    mSTREET_NO = getStreetNoByRegional(regionalStrs.get(pos));
                } else {
                    mSTREET_NO = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
	// 设置监听
	@Override
	protected void bindListener() {
		textvOrganizationName.setOnClickListener(this);
		if (textvOrganizationAddress != null && textvOrganizationAddress.getVisibility()== View.VISIBLE) {
			textvOrganizationAddress.setOnClickListener(this);
		}
		if(sp_organization_address != null && sp_organization_address.getVisibility() == View.VISIBLE) {
			sp_organization_address.setOnItemSelectedListener(onDeliverAddrSelect);
        }
		textvOrganizationLevel.setOnClickListener(this);
		textvOrganizationPath.setOnClickListener(this);
		btnAddSources.setOnClickListener(this);
		listvAssetSoruces.setOnItemClickListener(this);
		btnApplicationDelivery.setOnClickListener(this);
		rgAmtChoose.setOnCheckedChangeListener(this);
		rgProtocolChoose.setOnCheckedChangeListener(this);
		rgStoreChoose.setOnCheckedChangeListener(this);
		rgPersonidChoose.setOnCheckedChangeListener(this);
	}


	@Override
	protected void unbindListener() {
		textvOrganizationName.setOnClickListener(null);
		if (textvOrganizationAddress != null && textvOrganizationAddress.getVisibility()== View.VISIBLE) {
			textvOrganizationAddress.setOnClickListener(null);
		}
		if(sp_organization_address != null && sp_organization_address.getVisibility() == View.VISIBLE) {
			sp_organization_address.setOnItemSelectedListener(null);
		}
		textvOrganizationLevel.setOnClickListener(null);
		textvOrganizationPath.setOnClickListener(null);
		btnAddSources.setOnClickListener(null);
		listvAssetSoruces.setOnItemClickListener(null);
		btnApplicationDelivery.setOnClickListener(null);
		rgAmtChoose.setOnCheckedChangeListener(null);
		rgProtocolChoose.setOnCheckedChangeListener(null);
		rgStoreChoose.setOnCheckedChangeListener(null);
		rgPersonidChoose.setOnCheckedChangeListener(null);
	}

	public void setChange(int position, String num) {
		// Integer.parseInt throws NumberFormatException for text such as "" or "1.5". Unlike
		// onAssetNumChange, this neither checks the position nor refreshes the total.
		sourcesList.get(position).getEntity().setAMOUNT(Integer.parseInt(num));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One listener serves all four radio groups; this works because it switches on the checked
		// button id, and each id belongs to one group. Only the "01" deposit choice shows the
		// amount row; "02" and "03" both hide it.
		switch (checkedId) {
		case R.id.rb_amt_y:
			DEPOSIT_STATUS = "01";//收
			layoutAmtGet.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_amt_n:
			DEPOSIT_STATUS = "02";//不收
			layoutAmtGet.setVisibility(View.GONE);
			break;
		case R.id.rb_amt_z:
			DEPOSIT_STATUS = "03";
			layoutAmtGet.setVisibility(View.GONE);
			break;
		case R.id.rb_protocol_y:
			WHETHER_PROTOCOL = "1";
			break;
		case R.id.rb_protocol_n:
			WHETHER_PROTOCOL = "0";
			break;
		case R.id.rb_store_y:
			WHETHER_STORE_COPY = "1";
			break;
		case R.id.rb_store_n:
			WHETHER_STORE_COPY = "0";
			break;
		case R.id.rb_personid_y:
			WHETHER_ID_COPY = "1";
			break;
		case R.id.rb_personid_n:
			WHETHER_ID_COPY = "0";
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Clicks that come too soon after the previous one are dropped, so a double tap cannot add
		// two rows or start two submissions.
		if (!MyCameraAct.Utils.isFastDoubleClick()) {
			switch (v.getId()) {
			// 插入新的资产
			case R.id.btn_add_sources:
                // A new row starts with empty category codes and amount 0. Submission is blocked
                // until its category is chosen and its amount is positive.
                CategoryTypeEntity cte = new CategoryTypeEntity("", "", 0);//资产类别的对象最初是空值
                ApplyDetailEntity ade = new ApplyDetailEntity();
                ade.setEntity(cte);
                sourcesList.add(ade);
                adapter.notifyDataSetChanged();

				break;
			// 申请投放
			case R.id.btn_application_delivery:

                    //针对直营客户 判断是否选择地址
                    if (spe != null && !TextUtils.isEmpty(spe.getDIRECT_SALE()) &&
                            "1".equals(spe.getDIRECT_SALE().trim()) && (mSeq_no == null || mSeq_no.trim().isEmpty())) {
                        ToastUtils.showToast(mContext, " 直营客户请选择地址 ！");
                        return;
                    }
                // Checks run in a fixed order and stop at the first failure: direct-sale address
                // chosen, customer present, at least one row, valid rows and address length, then
                // employee and customer name and phone.
                if (spe == null) {
                    ToastUtils.showToast(mContext, "请选择目标信息");
                    return;
                }else if (sourcesList.size() <= 0) {
                    ToastUtils.showToast(mContext, "请添加一笔资产");
                    return;
                }else {
                    // 判断是否能进行此操作
                            boolean countCheck = false;
                            // Every row is scanned without breaking early; any row with amount 0
                            // or less, or an empty child category code, blocks submission.
                            for (int i = 0; i < sourcesList.size(); i++) {
                                if (sourcesList.get(i).getEntity().getAMOUNT() <= 0
                                        || sourcesList.get(i).getEntity().getC_CATEGORY_CODE().isEmpty()) {
                                    countCheck = true;
                                }
                            }
                            // Rejected only when both the address text and the selected delivery
                            // address text are shorter than 5 characters; for example, an empty
                            // text with a selected address "12345" passes.
                            if (textvOrganizationAddress.getText().length() < 5 && mSeq_value.length() < 5) {
                                ToastUtils.showToast(mContext, "组织(售点)地址至少5位！！！");
                                return;
                            } else if (countCheck) {
                                ToastUtils.showToast(mContext, "有资产的数量为零或者未选择类别，请确认");
                                return;
                            }else {
                                if (empName == null || empName.isEmpty()) {
                                    ToastUtils.showToast(mContext, "业务员姓名不能为空！！！");
                                    return;
                                } else if (empPhone == null || empPhone.isEmpty()) {
                                    ToastUtils.showToast(mContext, "业务员号码不能为空！！！");
                                    return;
                                } else if (empPhone.length() < 7 || empPhone.length() > 20) {
                                    ToastUtils.showToast(mContext, "业务员号码长度在7位到20位！！！");
                                    return;
                                } else if (customerName == null || customerName.isEmpty()) {
                                    ToastUtils.showToast(mContext, "店老板姓名不能为空！！！");
                                    return;
                                } else if (customerPhone == null || customerPhone.isEmpty()) {
                                    ToastUtils.showToast(mContext, "店老板号码不能为空！！！");
                                    return;
                                } else if (customerPhone.length() < 7 || customerPhone.length() > 20) {
                                    ToastUtils.showToast(mContext, "店老板号码长度在7位到20位！！！");
                                    return;
                                } else {
                                    // 查询判断是否可以申请
                                    ApplyEntity ae = new ApplyEntity();
                                    ae.setList(sourcesList);
                                    openProgressDialog("正在进行投放检验，请等待...");
                                    // The probe starts from the current IP. Because streetMode is
                                    // false on this path, a reachable server leads to message 292
                                    // and then getCheckResult.
                                    uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));

                                }
                            }


                        }
				break;
			default:
				break;
			}
		}
	}
	private void getCheckResult(final String ip) {
		StringBuffer sb = new StringBuffer();
		// Builds a comma-separated list of quoted category ids with no trailing comma; ids 12 and
		// 34 give '12','34'. Every row must already hold an AssetsCategoryEntity, which only
		// onActivityResult sets.
		for (int i = 0; i < sourcesList.size(); i++) {
			if (i == sourcesList.size() - 1) {
				sb.append("'");
				sb.append(sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
				sb.append("'");
			} else {
				sb.append("'");
				sb.append(sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
				sb.append("'");
				sb.append(",");
			}
		}
		// The category list is appended to the URL as built, without URL encoding.
		String url = "http://" + ip + "/Ecrc_SyncService/servlet/GetCheckFlagServlet?custId=" + spe.getCUST_ID()
				+ "&cateId=" + sb.toString();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				closeProgressDialog();
				try {
					// Status 0 means the customer already has some of these categories, and the
					// confirm dialog reports to checkHandler. Status 1 reports to handler. Both
					// confirm routes end in doUploadApplication, and any other status only closes
					// the progress dialog.
					int status = Integer.valueOf((String) response.get("status"));
					switch (status) {
					case 0:
						// 状态过滤,进行询问操作
						AlertDialogUtils.showExeDialog(getActivity(), checkHandler,
								"该客户已经投放过选择的资产，是否仍要继续投放？");
						break;
					case 1:
						// 状态正确,进行询问操作
						AlertDialogUtils.showExeDialog(getActivity(), handler, "是否确定进行资产投放？");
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
	 * 程序提示框回调句柄
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 272 comes from doGetAMT after the deposit screen is started and closes the
			// progress dialog. MSG_CONFIRM from the confirm dialog starts the upload.
			switch (msg.what) {
			// 请求完成
			case 272:
				ToastUtils.showCenterToast(mContext, "请求完成！");
				closeProgressDialog();
				break;
			// 进行上传
			case AlertDialogUtils.MSG_CONFIRM:
				doUploadApplication();
				break;
			}
		}
	};

	// 获取当前网络
	private void uploadSyncBaseOnNet(String curIP) {
		// 网络测试的网址
		StringBuilder netTestAddress = new StringBuilder();
		netTestAddress.append("http://").append(curIP).append(NetUtils.getNetTestUrl());
		NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
			@Override
			public void onFinish(String response) {
				// Results are posted to ipHandler as messages instead of being handled in this
				// callback. A reachable IP sends 304 in street mode and 292 otherwise, with the IP
				// in the bundle.
				if (NetUtils.FLAG_NET_WORK.equals(response)) {
					Message msg = new Message();
					if (streetMode) {
						msg.what = 304;
					} else {
						msg.what = 292;
					}

					Bundle bundle = new Bundle();
					bundle.putString("IP", curIP);
					msg.setData(bundle);
					ipHandler.sendMessage(msg);
				} else {
					// With two configured IPs and a failing current IP: 294 probes index 0 and
					// advances the count to 1, a failure probes index 1 and advances it to 2, and
					// the next failure finds 2 < 2 false and sends 293.
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						ipHandler.sendMessage(msg);
					} else {
						ipHandler.sendEmptyMessage(293);
					}
				}
			}

			@Override
			public void onError(boolean error) {
				// Only acts when the flag is true; a wrong response ends with 293, an error ends
				// with 295.
				if (error) {
					if (mTryIpCount < ConfigSync.getIPs.size()) {
						Message msg = new Message();
						msg.what = 294;
						Bundle bundle = new Bundle();
						msg.setData(bundle);
						ipHandler.sendMessage(msg);
					} else {
						ipHandler.sendEmptyMessage(295);
					}
				}
			}
		});
	}

	/**
	 * IP句柄
	 */
	@SuppressLint("HandlerLeak")
	private final Handler ipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 294:// 尝试下一个IP
				// Post-increment: probes the IP at the current index, then advances mTryIpCount
				// for the next retry.
				String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
				uploadSyncBaseOnNet(tryIP);
				break;
			case 292:// 网络可用
				bundle = msg.getData();
				String IP = bundle.getString("IP");
				// Stores the reachable IP so doUploadApplication, which runs later after the
				// confirm dialog, posts to the same server.
				mIP = IP;
				getCheckResult(IP);
				break;
			case 293:// 网络不通
				closeProgressDialog();
				// In street mode the failure is shown as a dialog whose button resets streetMode
				// through onStreetAlertDialogClickListener; otherwise only a toast is shown.
				if(streetMode){
					AlertDialogUtils.showInfoDialog(mContext, "请检查网络，\n未查询到组织(售点)街道的有效信息", false, onStreetAlertDialogClickListener);
				}
                else {
					ToastUtils.showCenterToast(mContext, R.string.message_net_error);
				}
				break;
			case 295:// 请求出错
				closeProgressDialog();
				if(streetMode){
					AlertDialogUtils.showInfoDialog(mContext, "服务器异常，\n未查询到组织(售点)街道的有效信息", false,
							onStreetAlertDialogClickListener);
				}
				else {
					ToastUtils.showCenterToast(mContext, "服务器异常！");
				}
				break;
			case 304:// 街道查询网络可用
				bundle = msg.getData();
				IP = bundle.getString("IP");
				mIP = IP;
				// Street mode continues by downloading the street list from the IP that just
				// answered.
				initStreetInfo(mIP);
				break;
			}
		}
	};

	/**
	 * 进行提交
	 */
	private void doUploadApplication() {
		// Each call creates a new ApplyEntity and a new apply code from GuidUtils. The body has
		// the form {"ASSETS_APPLY":{...},"ASSETS_APPLY_DETAIL":[...]}, with one detail object per
		// asset row.
		openProgressDialog("正在投放,请等待...");
		applyEntity = new ApplyEntity();
		applyEntity.setList(sourcesList);
		applyEntity.setASSETS_APPLY_CODE(GuidUtils.getDeliveryCode());
		JSONObject ASSETS_APPLY_obj = new JSONObject();
		JSONArray ASSETS_APPLY_DETAIL_arr = new JSONArray();
		JSONObject jsonObj = new JSONObject();
                try {
                    // 设置可移动资产申请的相关参数
                    ASSETS_APPLY_obj.put("DELIVER_ADDR",mSeq_no);//投放地址
                    ASSETS_APPLY_obj.put("ASSETS_APPLY_ID", applyEntity.getASSETS_APPLY_ID());
                    ASSETS_APPLY_obj.put("ASSETS_APPLY_CODE", applyEntity.getASSETS_APPLY_CODE());
                    // 申请类型
                    ASSETS_APPLY_obj.put("TYPE", "1");
					// An empty or null street number is sent as ""; otherwise it is trimmed.
					ASSETS_APPLY_obj.put("STREET_NO", TextUtils.isEmpty(mSTREET_NO) ? "" : mSTREET_NO.trim());//商圈号

                    ASSETS_APPLY_obj.put("TARGET_CUST_ID", spe.getCUST_ID());//客户id
                    ASSETS_APPLY_obj.put("STATUS", "1");
                    //押金相关 ----- 押金状态
                    ASSETS_APPLY_obj.put("DEPOSIT_STATUS", DEPOSIT_STATUS);
                    // For "03" the total is "0". Otherwise getAllAmt runs here, which also writes
                    // each row's unit price into its AMT before the detail loop reads it. For
                    // example, rows at 150.0×2 and 80.0×1 send 380.0.
                    if ("03".equals(DEPOSIT_STATUS)) {
                        ASSETS_APPLY_obj.put("TOTAL_AMOUNT", "0");
                    } else {
                        ASSETS_APPLY_obj.put("TOTAL_AMOUNT", getAllAmt());
                    }
                    //押金相关 ----- 是否签协议
                    ASSETS_APPLY_obj.put("WHETHER_PROTOCOL", WHETHER_PROTOCOL);

                    //是否提供店面复印件
					ASSETS_APPLY_obj.put("WHETHER_STORE_COPY", WHETHER_STORE_COPY);

					//是否提供店老板身份证复印件
					ASSETS_APPLY_obj.put("WHETHER_ID_COPY", WHETHER_ID_COPY);

                    // 是否需要收取押金
                    ASSETS_APPLY_obj.put("WHETHER_DEPOSIT", "02");
                    ASSETS_APPLY_obj.put("REMARK", edtDeliveryRemark.getText().toString());
                    ASSETS_APPLY_obj.put("ACTIVE", "1");
                    ASSETS_APPLY_obj.put("COMPANY_CODE", "001");
                    ASSETS_APPLY_obj.put("DEPT_CODE", mUserInfo.getDeptCode());
                    ASSETS_APPLY_obj.put("EMP_CODE", mUserInfo.getEmpCode());
                    // The date is generated separately for each field and each row, so the values
                    // are only as close as GenerateDate's resolution makes them.
                    ASSETS_APPLY_obj.put("CREATE_DT", DateTimeUtils.GenerateDate());
                    ASSETS_APPLY_obj.put("UPDATE_DT", DateTimeUtils.GenerateDate());
                    // 设置投放申请资产明细相关参数
                    for (int i = 0; i < sourcesList.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("ASSETS_APPLY_DETAIL_ID", sourcesList.get(i).getASSETS_APPLY_DETIAL_ID());
                        obj.put("ASSETS_APPLY_ID", applyEntity.getASSETS_APPLY_ID());
                        // The amount comes from the row entity, which onAssetNumChange and
                        // onActivityResult keep up to date.
                        obj.put("ASSETS_NUM", sourcesList.get(i).getEntity().getAMOUNT());
                        obj.put("CATEGORY_ID", sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID());
                        obj.put("AMT",  sourcesList.get(i).getAMT());
                        obj.put("ACTIVE", "1");
                        obj.put("COMPANY_CODE", "001");
                        obj.put("DEPT_CODE", mUserInfo.getDeptCode());
                        obj.put("EMP_CODE", mUserInfo.getEmpCode());
                        obj.put("CREATE_DT", DateTimeUtils.GenerateDate());
                        obj.put("UPDATE_DT", DateTimeUtils.GenerateDate());
                        //添加
                        ASSETS_APPLY_DETAIL_arr.put(obj);
                    }
                    jsonObj.put("ASSETS_APPLY", ASSETS_APPLY_obj);
                    jsonObj.put("ASSETS_APPLY_DETAIL",ASSETS_APPLY_DETAIL_arr);
                } catch (JSONException e) {
                    // If any put fails, the exception is only logged and the partly built jsonObj
                    // is still sent below.
                    e.printStackTrace();
                }
		try {
			// The whole JSON goes URL-encoded as the data query parameter, sent with httpPost to
			// the server remembered in mIP.
			URL url = new URL("http://" + mIP + "/Ecrc_SyncService/servlet" + "/SaveApplyAeServlet?data=" + URLEncoder.encode(jsonObj.toString(),"utf-8"));
			HttpUtil httpUtil = HttpUtil.getHttpUtil(url, new IHttpCallback() {

				@Override
				public void onResponse(String result) {
					try {
						JSONObject json = new JSONObject(result.toString());
						String status = json.getString("status");
						// Only status "1" counts as success (296); any other status, unparsable
						// JSON or a transport exception sends 297.
						if ("1".equals(status)) {
							mHandler.sendEmptyMessage(296);
						} else {
							mHandler.sendEmptyMessage(297);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(297);
					}
				}

				@Override
				public void onException(Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(297);
				}
			});
			httpUtil.httpPost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 投放申请提交结果句柄
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// On success with deposit status "01", the payment-method dialog opens and reports to
			// checkHandler; every other status finishes the host activity. On failure the screen
			// stays open so the user can submit again.
			switch (msg.what) {
			// 提交成功
			case 296:
				ToastUtils.showCenterToast(mContext, "提交投放申请成功");
				closeProgressDialog();
				if ("01".equals(DEPOSIT_STATUS)) {
					// 需要收取押金,选择支付方式
                    DialogUtils.showChoosePayWay(mContext, checkHandler);
				} else {
					getActivity().finish();
				}
				break;
			// 提交失败
			case 297:
				ToastUtils.showCenterToast(mContext, "提交投放申请失败");
				closeProgressDialog();
				break;
			}
		}
	};
	/**
	 * 表明是否是街道这一项
	 */
	private boolean streetMode = false;



	/**
	 * 程序提示框回调句柄
	 */
	@SuppressLint("HandlerLeak")
	private final Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles the three payment choices and the MSG_CONFIRM from the already-delivered
			// dialog; each payment case ignores double taps through WidgetController.
			switch (msg.what) {
			// 对公支付
                case DIALOG_EXE_GDG:
                    if (WidgetController.isFastDoubleClick()) {
                        return;
                    }
                    // PublicPay is started without a result, unlike the QR deposit screen, so
                    // nothing comes back to onActivityResult from it. The amount is passed as the
                    // String form of the float, for example "380.0".
                    Intent intent = new Intent(mContext, PublicPay.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SALEPOINT", spe);
                    intent.putExtras(bundle);
                    float amt= getAllAmt();
                    intent.putExtra("ASSETS_ID", "");
                    intent.putExtra("VISIT_TASK_ID", "");
                    intent.putExtra("APPLY_CODE", applyEntity.getASSETS_APPLY_CODE());
                    intent.putExtra("ASSETS_CODE", "");
                    intent.putExtra("ASSETS_APPLY_DETIAL_ID", "");
                    intent.putExtra("AMT", String.valueOf(amt));
                    intent.putExtra("ApplyEntity", applyEntity);
                    intent.putExtra("CUST_ID", spe.getCUST_ID());
                    intent.putExtra("DEPOSIT_TYPE", "00");
                    intent.putExtra("PAY_METHOD", "3005");
                    intent.putExtra("PAY_ACCOUNT_TYPE", "");
                    intent.putExtra("QR_CODE", "");
                    intent.putExtra("ORDER_NO", "");
                    intent.putExtra("STATUS","01");
                    intent.putExtra("ACTIVE","1");
                    intent.putExtra("COMPANY_CODE", "001");
                    intent.putExtra("DEPT_CODE", mUserInfo.getDeptCode());
                    intent.putExtra("EMP_CODE", mUserInfo.getEmpCode());
                    intent.putExtra("CREATE_DT", DateTimeUtils.GenerateDate());
                    intent.putExtra("UPDATE_DT", DateTimeUtils.GenerateDate());
                    intent.putExtra("latitude", "0");
                    intent.putExtra("longitude", "0");
                    intent.putExtra("CHECK_ID","");
                    intent.putExtra("MARK","111");
                    startActivity(intent);
                    break;
			case DIALOG_EXE_WX:
				if (WidgetController.isFastDoubleClick()) {
					return;
				}
                doGetAMT("3004");
				break;
			case DIALOG_EXE_ZFB:
				if (WidgetController.isFastDoubleClick()) {
					return;
				}
                doGetAMT("3003");
				break;
			// 提交投放
			case AlertDialogUtils.MSG_CONFIRM:
				doUploadApplication();
				break;
			}
		}
	};


	/**
	 * 获取支付数据并跳转到押金二维码界面
	 *
	 * @param payWay 支付方式
	 */
	private void doGetAMT(final String payWay) {
		// 获得支付二维码
		openProgressDialog("正在获取支付数据,请等待");
		// Network I/O runs on a new thread; the result either starts the deposit screen or posts
		// to handler or ipHandler.
		new Thread() {
			@Override
			public void run() {
				if (applyEntity != null) {
					String orderDesc = "";
					for (int i = 0; i < sourcesList.size(); i++) {
						// The description lists category:amount pairs, each followed by "|"; for
						// example ids 12×2 and 34×1 give "12:2|34:1|".
						orderDesc = orderDesc + sourcesList.get(i).getEntity().getAssetsCategoryEntity().getCATEGORY_ID()
								+ ":" + sourcesList.get(i).getEntity().getAMOUNT() + "|";
					}

					float amt = getAllAmt();
					TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					String deviceId = tm.getDeviceId();//获取设备号
					// The payment host comes from the receive_deposit string resource, not from
					// the probed mIP.
					String rdIp = getString(R.string.receive_deposit);
					String url = "http://"+rdIp+"/TradePay/pay/precreate?";
					Map<String,String> params = new HashMap<>();
					params.put("payInterfaceNo",payWay);
					// A new GUID is used as the outside order number on every call, so each retry
					// asks for a new order.
					params.put("outOrderNo", GuidUtils.GenerateGUID());
					params.put("orderName","押金单将在20个工作日内送达。验收单号："+applyEntity.getASSETS_APPLY_CODE());
					params.put("orderDesc",orderDesc);
					// The amount is sent in hundredths, rounded; 380.0 becomes "38000" and 0.0
					// becomes "0".
					params.put("payAmount", String.valueOf(Math.round(100 * amt)));
					params.put("outStoreId",spe.getCUST_CODE());
					params.put("outTerminalId", deviceId);
					params.put("operatorId", mUserInfo.getEmpCode());
					// getRequestData percent-encodes the values, so the body is ASCII and getBytes
					// needs no explicit charset.
					byte[] data = getRequestData(params,"utf-8").toString().getBytes();
					Log.i("获取收押支付数据url"+url);
					Log.i("获取收押支付数据参数"+params.toString());
					try {
						//建立连接
						HttpURLConnection urlConn=(HttpURLConnection) new URL(url).openConnection();
						/**
						 * 设置连接参数
						 */
						urlConn.setConnectTimeout(5 * 1000);
						urlConn.setDoInput(true);// 允许输入流
						urlConn.setDoOutput(true);// 允许输出流
						urlConn.setRequestMethod("POST");// 请求方式
						urlConn.setUseCaches(false);// 不允许使用缓存
						urlConn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded");
						urlConn.setRequestProperty("Content-Length", String
								.valueOf(data.length));
						urlConn.connect();
						//写入数据
						OutputStream outputStream = urlConn.getOutputStream();
						outputStream.write(data);
						outputStream.flush();
						outputStream.close();

						BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(),"utf-8"));
						String inputLine;
						ByteArrayOutputStream byteArrayOutputStream=new ByteArrayOutputStream();//创建输出流
						InputStream is;
						try {
							is=urlConn.getInputStream();//获取输入流
							int len = 0;
							// 循环读取内容,请求数据数组复用为读取缓冲
							while ((len = is.read(data)) != -1) {
								byteArrayOutputStream.write(data,0,len);//写入输出流
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						inputLine = new String(byteArrayOutputStream.toByteArray());
						// The body is parsed twice: once for status and once for the result
						// object. A missing result key throws before the status is checked and
						// falls into the catch below.
						String status = new JSONObject(inputLine.toString()).getString("status");
						JSONObject result = new JSONObject(inputLine.toString()).getJSONObject("result");
						Log.i("返回值status："+status);
						Log.i("返回值result："+result.toString());
						// On "OK" the QR code, order number and outside order number go to
						// DepositImgActivity, started for a result. Its RESULT_DEPOSIT_IMG reply
						// finishes this screen.
						if("OK".equals(status)){
							String QR_CODE = result.getString("qr_code");
							String ORDER_NO = result.getString("order_no");
							//注意：上送与回执OUT_ORDER_NO
							String OUR_ORDER_NO = result.getString("out_order_no");

							Intent intent = new Intent(mContext, DepositImgActivity.class);
							intent.putExtra("AMT", amt);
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
							startActivityForResult(intent,REQUEST_APPLICATIONDELIVER);
							reader.close();
							//关闭连接
							urlConn.disconnect();
							// Posted from this background thread to handler, which closes the
							// progress dialog and shows a completion toast.
							handler.obtainMessage(272).sendToTarget();
						}else{
							ToastUtils.showCenterToast(mContext, "该订单异常请重新申请!!!");
							getActivity().finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure sends 295. Since streetMode is false here, ipHandler closes
						// the dialog and shows the server error toast.
						ipHandler.sendEmptyMessage(295);
					}
				} else
					ToastUtils.showCenterToast(mContext, "数据异常！");
			}
		}.start();
	}

	/**
	 * 拼装参数,每个参数值按encode编码
	 * @param params 写入数据
	 * @param encode 编码
	 * @return StringBuffer
	 */
	public static StringBuffer getRequestData(Map<String, String> params, String encode) {
		StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
		try {
			for(Map.Entry<String, String> entry : params.entrySet()) {
			      stringBuffer.append(entry.getKey())
			                  .append("=")
			                  .append(URLEncoder.encode(entry.getValue(), encode))
			                  .append("&");
			}
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);    //删除最后的一个"&"
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}

	/**
	 * Does the same as the success branch of doGetAMT, but for an already parsed response and an
	 * amount passed as String. Any exception reopens the payment choice dialog on checkHandler.
	 */
	private void setJsonData(JSONObject result, String payWay,String amt) {
		JSONObject postjson = null;
		try {
			String status = result.getString("status");
			if ("OK".equals(status)) {
				postjson = result.getJSONObject("result");
				String QR_CODE = postjson.getString("qr_code");
				String ORDER_NO = postjson.getString("order_no");
				String OUR_ORDER_NO = postjson.getString("out_order_no");

				Intent intent = new Intent(mContext, DepositImgActivity.class);
				intent.putExtra("AMT",amt);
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
				startActivityForResult(intent,REQUEST_APPLICATIONDELIVER);
			} else {
				ToastUtils.showCenterToast(mContext, "该订单异常请重新申请!!!");
				getActivity().finish();
			}
		} catch (Exception e) {
			DialogUtils.showChoosePayWay(mContext, checkHandler);
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Tapping a row opens the category chooser for that row, unless it comes too soon after
		// the previous tap.
		if (!MyCameraAct.Utils.isFastDoubleClick()) {
			startChooseType(position);
		}
	}

	// 进行跳转到选择类别页面
	private void startChooseType(int position) {
		Intent intent = new Intent(mContext, ChooseTypeActivity.class);
		intent.putExtra(POSITION, position);
		// The row index travels in POSITION and must come back in the result, because
		// onActivityResult updates the row at that index.
		startActivityForResult(intent,REQUEST_APPLICATIONDELIVER);
	}

	// 资源ListView的按钮删除回调
	@Override
	public void onAssetDelete(int position) {
	    // A position beyond the list is ignored. The total is still recomputed, so it always
	    // matches the rows that remain.
	    if (position < sourcesList.size()) {
            sourcesList.remove(position);
            adapter.notifyDataSetChanged();
        }
		textvAmtGet.setText(String.valueOf(getAllAmt()));
	}

	// 资源ListView的数量修改回调
	@Override
	public void onAssetNumChange(String num, int position) {
	    if (position < sourcesList.size()) {
            // The parsed amount is stored before the total is refreshed; a non-integer string
            // throws NumberFormatException here.
            sourcesList.get(position).getEntity().setAMOUNT(Integer.parseInt(num));
        }
		textvAmtGet.setText(String.valueOf(getAllAmt()));
	}

	/**
	 * function: 打开进度条对话框 <br>
	 */
	private void openProgressDialog(String message) {
		// An open dialog is reused and only its message changes, so nested steps do not stack
		// dialogs.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(getActivity(), message, false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * function: 关闭进度条对话框 <br>
	 */
	private void closeProgressDialog() {
		// Does nothing when no dialog exists. Setting the field to null means the next open
		// creates a new dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	@Override
	public void onDestroy() {
		// Closes the database opened in onAttach; database reads must not come after this.
		super.onDestroy();
		// 关闭数据库
		mDB.closeDB();
	}

	// 活动返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // TYPE is split on the comma, so "10,1001" gives parent "10" and child "1001". A value
        // without a comma throws ArrayIndexOutOfBoundsException, and a missing POSITION gives -1,
        // which makes the list lookup throw.
        if (requestCode == REQUEST_APPLICATIONDELIVER && resultCode == RESULT_CHOOSETYPE) {
            int pos = data.getIntExtra(POSITION, -1);
            String type = data.getStringExtra(TYPE);
            String pCategory = type.split(",")[0];
            String cCategory = type.split(",")[1];
            AssetsCategoryEntity entity = (AssetsCategoryEntity) (data.getSerializableExtra(ASSETSCATEGORYENTITY));
            sourcesList.get(pos).getEntity().setP_CATEGORY_CODE(pCategory);
            sourcesList.get(pos).getEntity().setC_CATEGORY_CODE(cCategory);
            // An amount of 0 becomes 1, so a newly typed row passes validation and counts in the
            // total without further input.
            if (sourcesList.get(pos).getEntity().getAMOUNT() == 0) {
                sourcesList.get(pos).getEntity().setAMOUNT(1);
            }
            sourcesList.get(pos).getEntity().setAssetsCategoryEntity(entity);
            adapter.notifyDataSetChanged();
            textvAmtGet.setText(String.valueOf(getAllAmt()));
        } else if (requestCode == REQUEST_APPLICATIONDELIVER && resultCode == RESULT_DEPOSIT_IMG) {
            // The deposit screen has finished, so the whole application flow closes.
            getActivity().finish();
        }

    }

	/**
	 * function: 计算金额 <br>
	 */
	private float getAllAmt() {
		// Sums amount × unit price from the database for each row that has a category entity; rows
		// without one add nothing and keep their AMT. As a side effect, each priced row's AMT is
		// set to its unit price. For example, 150.0×2 plus 80.0×1 gives 380.0.
		float amt = 0;
		for (int i = 0; i < sourcesList.size(); i++) {
			if(sourcesList.get(i).getEntity().getAssetsCategoryEntity() != null) {
				float price = mDB.getCategoryPrice(sourcesList.get(i).getEntity().getAssetsCategoryEntity()
						.getCATEGORY_ID());
				int amount = sourcesList.get(i).getEntity().getAMOUNT();
				sourcesList.get(i).setAMT(String.valueOf(price));
				amt += amount * price;
			}
		}
		return amt;
	}

    private void initRegionalId(SalePointEntity cust){
        // The regional id is looked up only when province, city and town are all non-empty;
        // otherwise it stays as it was, null on first use.
        if (cust != null && !TextUtils.isEmpty(cust.getPROVINCE()) && !TextUtils.isEmpty(cust.getCITY()) && !TextUtils.isEmpty(cust.getTOWN())) {
            mREGIONAL_ID = mDB.getRegionalId(cust.getPROVINCE(), cust.getCITY(), cust.getTOWN());
        }
    }
    /**
     * function:联网根据regional_id获取商圈列表 <br>
     */
    private void getStreetInfo() {
        // With no network, a dialog is shown. With a network but no regional id, nothing happens:
        // no dialog, no request, and streetMode stays false.
        if (isNetWorkOpen()) {
            if (!TextUtils.isEmpty(mREGIONAL_ID)) {
                openProgressDialog("正在查询数据,请等待...");
                // Must be set before the probe starts so the probe's result message becomes 304
                // instead of 292.
                streetMode = true;
                // 取自己IP
                uploadSyncBaseOnNet(NetUtils.getCurrentIP(getActivity().getApplicationContext()));
            }
        } else {
            AlertDialogUtils.showInfoDialog(getActivity(), "未查询到有效街道信息，\n请确认有效网络状态", false, onStreetAlertDialogClickListener);
        }
    }
    /**
     * 判断网络是否可用
     */
    private boolean isNetWorkOpen() {
        return NetUtils.isConnected(getActivity().getApplicationContext());
    }
    //组织(售点)街道条目选择
    private ArrayAdapter<String> adapterStreet;
    DialogInterface.OnClickListener onStreetAlertDialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any button on a street alert ends street mode, so a later submission probe goes to
            // the application check.
            streetMode = false;//关闭
        }
    };
    /**
     * 用可用IP查询街道信息
     */
    private void initStreetInfo(String ip){
        // Uses the stored regional id; it is only reached through message 304, after getStreetInfo
        // confirmed the id was non-empty.
        getRegionalsInfoByRegionalID(ip,mREGIONAL_ID);
    }
    /**
     * function:联网获取街道列表 <br>
     */
    private void getRegionalsInfoByRegionalID(String ip,final String regionalId) {
        // The regional id is appended to the URL without encoding.
        String mURL = "http://" + ip + "/Ecrc_SyncService/servlet/DownStreetListServlet?regionalId="+regionalId;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(mURL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closeProgressDialog();
                        try {
                            String status = (String) response.get("status");
                            // Only status "1" loads the list. Streets are appended after the
                            // placeholder, the spinner is refreshed, and streetMode is turned off.
                            // Any other status, or a parse exception, shows the no-data dialog,
                            // whose button ends street mode.
                            if (status != null && status.equals("1")) {

								/*加载数据的调用处*/
                                setRegionalJsonData(response);
                                syncRegionalStrs();
                                adapterStreet.notifyDataSetChanged();
                                streetMode = false;
                            } else {
                                AlertDialogUtils.showInfoDialog(getActivity(),"暂无有效街道数据", false, onStreetAlertDialogClickListener);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AlertDialogUtils.showInfoDialog(getActivity(),"暂无有效街道数据", false, onStreetAlertDialogClickListener);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        AlertDialogUtils.showInfoDialog(getActivity(),"服务器异常，\n街道数据查询失败", false, onStreetAlertDialogClickListener);
                    }
                });
        mQueue.add(jsonObjectRequest);
    }
    private void setRegionalJsonData(JSONObject response) {
        try {
            // The status is parsed again as an int: 0 clears any existing list, 1 rebuilds it from
            // data, and other values leave it unchanged.
            int status = Integer.valueOf((String) response.get("status"));
            switch (status) {
                case 0:
                    // 无数据,清空列表
                    if (regionalKeyVals != null)
                        regionalKeyVals.clear();
                    break;
                case 1:
                    if (regionalKeyVals == null)
                        regionalKeyVals = new ArrayList<SYSPARM>();
                    else
                        regionalKeyVals.clear();
                    JSONArray jsonArr = response.getJSONArray("data");
                    if (jsonArr != null) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject jsonObj = jsonArr.getJSONObject(i);
                            // A row without street_id or street_name throws, which stops the loop;
                            // streets added before that row stay in the list.
                            String street_no = jsonObj.getString("street_id");//街道编号
                            String street_name = jsonObj.getString("street_name");//街道名
                            SYSPARM sysparm = new SYSPARM();
                            sysparm.setSYS_KEY1(street_no);
                            sysparm.setSYS_VALUE(street_name);
                            regionalKeyVals.add(sysparm);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void syncRegionalStrs() {
        // Appends names without clearing, so each call adds after what is already there. Blank
        // names are skipped, which is why spinner positions cannot be used as indices into
        // regionalKeyVals.
        if (regionalKeyVals == null || regionalKeyVals.isEmpty() ||
                regionalStrs == null)
            return;
        for (int i = 0; i < regionalKeyVals.size(); i++) {
            String streetName = regionalKeyVals.get(i).getSYS_VALUE();
            if (TextUtils.isEmpty(streetName) || TextUtils.isEmpty(streetName.trim()))
                continue;
            regionalStrs.add(regionalKeyVals.get(i).getSYS_VALUE());
        }
    }

    private String getStreetNoByRegional(String sysVal) {
        String streetNo = null;
        if (TextUtils.isEmpty(sysVal) || regionalKeyVals == null || regionalKeyVals.isEmpty())
            return streetNo;
        Iterator<SYSPARM> iSysParams = regionalKeyVals.iterator();
        SYSPARM street;
        while (iSysParams.hasNext()) {
            street = iSysParams.next();
            // Trimmed, case-insensitive match on the street name; for example " Main st " matches
            // "main st". With duplicate names, the first entry's number wins, and no match returns
            // null.
            if (street != null && !TextUtils.isEmpty(street.getSYS_VALUE()) && sysVal.trim().equalsIgnoreCase(street.getSYS_VALUE().trim())) {
				//街道编号
                streetNo = street.getSYS_KEY1();
                break;
            }
        }
        return streetNo;
    }
    /**
     * 地址选择
     */
    private String mSeq_no="";
    /**
     * Text of the chosen delivery address, used only in the five-character address check in
     * onClick.
     */
    private String mSeq_value="";
    private final AdapterView.OnItemSelectedListener onDeliverAddrSelect=new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 is the placeholder and clears mSeq_no, so a direct-sale customer has to
            // pick a real address. mSeq_value keeps its previous text.
            if(pos>0){
            mSeq_no = mDeliverAddress.get(pos).getSEQ_NO();
            mSeq_value = mDeliverAddress.get(pos).getDELIVER_ADDR();}else{
            	mSeq_no ="";
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {}
    };
}
