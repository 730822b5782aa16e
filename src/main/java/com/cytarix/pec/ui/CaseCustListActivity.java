/*
 * Shows a bill's customers on two swipeable pages, qualified and unqualified, loads them from the
 * web service, and lets the salesman submit deductions or change a customer's upstream (direct
 * sales) customer. onCreate reads the intent extras, builds the pager with two fragments sharing
 * one argument bundle, shows the progress dialog and fetches the list. setCaseCustJsonData splits
 * the response into the two lists and passes each, with the shared mark list, to the callback
 * registered for that page. Submitting posts each fragment's non-empty final data and reloads on
 * success. The upstream change runs getCaseCustInfo3, a selection dialog, custHandler and
 * updateDirectSalesCustomer in that order, all on one Volley queue that onDestroy stops.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.fragment.CaseCustQualifiedFragment;
import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseCustListActivity extends FragmentActivity implements View.OnClickListener{
	
	private Context mContext;
	private UserInfoEntity mUserInfo;
	/** WEB服务地址配置 */
	private String ipConfig;
	/**
	 * billId, branchNo and menuType come from the intent extras written by actionStart; menuType
	 * "CASE_OVER" or "PAY" picks the list endpoint, the report tab's visibility and which extra
	 * fields are parsed.
	 */
	private String billId;
	private String branchNo;
	private String menuType;
	/**
	 * Overwritten by every CASE_OVER entry parsed, so after a load it holds the CUSTID of the last
	 * entry read.
	 */
	private String customerID;
	/** 等待进度对话框 */
	private CustomProgress mProgressDialog;
	/** HTTP请求队列 */
    private RequestQueue mQueue;
	private CaseCustQualifiedFragment caseCustQualifiedFragment;
	private CaseCustUnqualifiedFragment caseCustUnqualifiedFragment;	
	private ViewPager viewpager_cust;
	private TextView tab_report,txt_qualified,txt_unqualified;
	private FragmentPagerAdapter mFragmentAdapter;
	/**
	 * These list instances are cleared and refilled on every load, so the callbacks receive the
	 * same objects each time.
	 */
	private List<CaseCustEntity> qualifiedList;
	/**
	 * Created lazily by setCaseCustJsonData2 and always filled together, so index i of the names
	 * matches index i of the entities.
	 */
	private List<CaseCustEntity> directSalesCusts;
	private List<String> directSalesCustNames;
	private List<CaseCustEntity> unqualifiedList;
	private List<MarkEntity> markList;
	private List<Fragment> mFragmentList;
	
	/**
	 * Set through the two public setters; setCaseCustJsonData calls both directly, so both must be
	 * set before a state-1 load finishes, otherwise parsing ends in its catch block.
	 */
	private reflashCustCallBack qualifiedReflash;
	private reflashCustCallBack unqualifiedReflash;

	/**
	 * ISSUBMIT from the last CASE_OVER load; 1 makes onClick refuse another submit, and every
	 * parsed entity gets it through setPBAN. It stays 0 for PAY.
	 */
	int applyStatus = 0;
	
	/**
	 * Writes the three extras under the same keys initData reads back.
	 */
	public static void actionStart(Context context, String billId,String branchNo,String menuType) {
        Intent intent = new Intent(context, CaseCustListActivity.class);
        intent.putExtra("BILLID", billId);
        intent.putExtra("BRANCHNO", branchNo);
        intent.putExtra("MENUTYPE", menuType);
        context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_cust_list);
		// Order matters: initData sets menuType, billId and mQueue, which initView, initViewPager
		// and getCaseCustInfo all read.
		initData();
		initView();
		initViewPager();
		// The dialog is closed by whichever listener of the list request fires.
		openProgressDialog("正在请求数据,请等待..");
		getCaseCustInfo();
	}
	
	
	private void initData() {
		mContext = this;
		billId = getIntent().getStringExtra("BILLID");
		branchNo = getIntent().getStringExtra("BRANCHNO");
		menuType = getIntent().getStringExtra("MENUTYPE");
		mUserInfo = AppUtils.getUserInfo(mContext);
		/** WEB服务地址配置 */
		ipConfig = getString(R.string.ws_ip_merit_assets);
		/** 定义网络请求队列 */
        mQueue = Volley.newRequestQueue(mContext);
		qualifiedList = new ArrayList<CaseCustEntity>();
		unqualifiedList = new ArrayList<CaseCustEntity>();
		markList = new ArrayList<MarkEntity>();
	}
	
	private void initView() {
		viewpager_cust = (ViewPager) findViewById(R.id.viewpager_cust);
		tab_report = (TextView) findViewById(R.id.tab_report);
		
		txt_qualified = (TextView) findViewById(R.id.txt_qualified);
		txt_unqualified = (TextView) findViewById(R.id.txt_unqualified);
		// Any other menuType leaves the report tab with its layout visibility.
		if("CASE_OVER".equals(menuType)){
			tab_report.setVisibility(View.VISIBLE);
		}else if("PAY".equals(menuType)){
			tab_report.setVisibility(View.GONE);
		}
		bindListener();
	}
	
	private void bindListener() {
		tab_report.setOnClickListener(this);
		txt_qualified.setOnClickListener(this);
		txt_unqualified.setOnClickListener(this);
	}
	
	private void unBindListener() {
		tab_report.setOnClickListener(null);
		txt_qualified.setOnClickListener(null);
		txt_unqualified.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tab_report:
			// When already submitted it warns and reloads instead. The else covers only
			// openProgressDialog; submit is reached only because the if branch breaks first.
			if(applyStatus == 1){
				ToastUtils.showCenterToast(mContext, "请勿重复提报！");
				reflashData();
				break;
			}else
			openProgressDialog("正在提报,请等待...");
			submit(billId, branchNo);
			break;
		case R.id.txt_qualified:
			// Page 0 is the qualified fragment and page 1 the unqualified one, as ordered in
			// initViewPager.
			viewpager_cust.setCurrentItem(0);
			break;
		case R.id.txt_unqualified:
			viewpager_cust.setCurrentItem(1);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindListener();
		// Stops the queue's dispatchers when the activity goes away.
		mQueue.stop();
	}
	
	private void initViewPager() {		
		mFragmentList = new ArrayList<Fragment>();
		// Both fragments receive this same Bundle instance, holding MENUTYPE and BILLID.
		Bundle bundle = new Bundle();
		bundle.putString("MENUTYPE", menuType);
		bundle.putString("BILLID", billId);
		caseCustQualifiedFragment = new CaseCustQualifiedFragment();
		caseCustQualifiedFragment.setArguments(bundle);
		caseCustUnqualifiedFragment = new CaseCustUnqualifiedFragment();
		caseCustUnqualifiedFragment.setArguments(bundle);
		
		// This insertion order fixes the page indexes used by changePageUi and onClick.
		mFragmentList.add(caseCustQualifiedFragment);
		mFragmentList.add(caseCustUnqualifiedFragment);
		
		// getItem returns the prebuilt instances instead of creating new fragments, so the fields
		// above stay the fragments that submit reads from.
		mFragmentAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
		};
		
		viewpager_cust.setAdapter(mFragmentAdapter);
		viewpager_cust.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				changePageUi(position);
			}
			
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels){}

			public void onPageScrollStateChanged(int state) {

			}
		});
		// The pager opens on the unqualified page.
		viewpager_cust.setCurrentItem(1);
	}
	
	/**
	 * The selected tab gets a red background with light grey text and the other tab the reverse;
	 * any other position changes nothing.
	 */
	private void changePageUi(int position){
		if(position == 0){
			txt_qualified.setTextColor(Color.parseColor("#EBEBEB"));
			txt_qualified.setBackgroundColor(Color.parseColor("#FF0000"));
			txt_unqualified.setTextColor(Color.parseColor("#FF0000"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}else if(position == 1){
			txt_qualified.setTextColor(Color.parseColor("#FF0000"));
			txt_qualified.setBackgroundColor(Color.parseColor("#EBEBEB"));
			txt_unqualified.setTextColor(Color.parseColor("#EBEBEB"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#FF0000"));
		}
	}
	
	public void setCaseCustQualifiedCallBack(reflashCustCallBack reflashListener){
		qualifiedReflash = reflashListener;
	}
	
	public void setCaseCustUnqualifiedCallBack(reflashCustCallBack reflashListener){
		unqualifiedReflash = reflashListener;
	}
	
	
	private void getCaseCustInfo() {
		// The default endpoint also covers a null or unknown menuType.
		String servletStr = "getCustomerListAction.action?";
		if("CASE_OVER".equals(menuType)){
			servletStr = "getCustomerListAction.action?";
		}else if("PAY".equals(menuType)){
			servletStr = "getCustPayListAction.action?";
		}
		// Example: CASE_OVER with billId B1, branchNo 01 and empCode E9 gives ipConfig followed by
		// "/OnDemand/display/getCustomerListAction.action?billId=B1&branchNo=01&empCode=E9".
		String url = ipConfig
				+ "/OnDemand/display/"+servletStr
				+ "billId=" + billId + "&branchNo=" + branchNo
				+ "&empCode=" + mUserInfo.getEmpCode();
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						// The dialog is closed before parsing, so a parse failure still clears it.
						closeProgressDialog();
						setCaseCustJsonData(response);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setCaseCustJsonData(JSONObject response) {
		try {
			// Emptied first, so a failed parse never mixes new entries with old ones.
			qualifiedList.clear();
			unqualifiedList.clear();
			markList.clear();
			if("CASE_OVER".equals(menuType)){
				applyStatus = Integer.valueOf((String) response.get("ISSUBMIT"));
			}
			int status = Integer.valueOf((String) response.get("state"));
			// Only state 1 is handled; any other state leaves all three lists empty and notifies
			// neither page.
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("QUALIFIED");
				// getJSONArray throws instead of returning null when the key is missing, so a
				// missing QUALIFIED, UNQUALIFIED or MARK array aborts through the catch block.
				if (jsonArr != null) {
					int i;
					for (i = 0; i < jsonArr.length(); i++) {
						CaseCustEntity entity = new CaseCustEntity();

						JSONObject jsonObj = jsonArr
								.getJSONObject(i);
						entity.setMPID(jsonObj.getString("MPID"));
						entity.setCUSTADDR(jsonObj.getString("CUSTADDR"));
						entity.setCUSTCODE(jsonObj.getString("CUSTCODE"));
						entity.setCUSTNAME(jsonObj.getString("CUSTNAME"));
						entity.setATTRIBUTE(jsonObj.getString("ATTRIBUTE"));
						entity.setISIMP(jsonObj.getString("ISIMP"));
						entity.setBEGINSDT(jsonObj.getString("BEGINSDT"));
						entity.setBEGINEDT(jsonObj.getString("BEGINEDT"));
						entity.setAMOUNT(jsonObj.getString("AMOUNT"));
						entity.setLOWEST(jsonObj.getString("LOWEST"));
						entity.setRATE(jsonObj.getString("RATE"));
						entity.setPASS(jsonObj.getString("PASS"));
						entity.setPAYMENT(jsonObj.getString("PAYMENT"));
						// ZXFY and HGPD repeat the AMOUNT and PASS values.
						entity.setZXFY(jsonObj.getString("AMOUNT"));
						entity.setHGPD(jsonObj.getString("PASS"));
						entity.setPBAN(applyStatus);
						// PAY entries also carry the payment status, the fixed "PAY" marker and
						// CUSTID; CASE_OVER entries carry CUSTID, DIRECTSALES, billId and
						// branchNo.
						if("PAY".equals(menuType)){
							entity.setZFZT(jsonObj.getString("PAYSTATUS"));
							entity.setANKJ("PAY");
							entity.setCUSTID(jsonObj.getString("CUSTID"));
						}
						entity.setZKQBH("");
						if("CASE_OVER".equals(menuType)){
							entity.setCUSTID(jsonObj.getString("CUSTID"));
							entity.setDIRECTSALES(jsonObj.getString("DIRECTSALES"));
							entity.setBillId(billId);
							entity.setBranchNo(branchNo);
							customerID = jsonObj.getString("CUSTID");
						}
						entity.setCostgive(jsonObj.getString("COSTGIVE"));
						// The opt* reads give null or an empty string when a key is absent, while
						// every getString field here is required and throws if missing.
						entity.setProduct(jsonObj.optJSONArray("PRODUCT")); 
						
						entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
						String isB2bCust = jsonObj.getString("ISB2BCUST");
						// "1" in any letter case marks a B2B customer; any other value clears the
						// flag.
						if(isB2bCust!=null && isB2bCust.equalsIgnoreCase("1")){
							entity.setB2BCustomer(true);
						}else{
							entity.setB2BCustomer(false);
						}
						entity.setEdeductionamount(jsonObj.optString("EDEDUCTIONAMOUNT"));
						entity.setFpayamount(jsonObj.optString("FPAYAMOUNT"));
						// An entry is kept only when its PASS equals the qualified label, so an
						// entry in QUALIFIED with another PASS value is dropped.
						if("合格".equals(entity.getPASS())){
							qualifiedList.add(entity);
						}
					}
					// The unqualified loop, the mark list and both callbacks sit inside the
					// qualified block, so they run only after the qualified loop completes.
					JSONArray jsonArr1 = response.getJSONArray("UNQUALIFIED");
					if (jsonArr1 != null) {
						for (i = 0; i < jsonArr1.length(); i++) {
							CaseCustEntity entity = new CaseCustEntity();

							JSONObject jsonObj = jsonArr1
									.getJSONObject(i);
							entity.setMPID(jsonObj.getString("MPID"));
							entity.setCUSTADDR(jsonObj.getString("CUSTADDR"));
							entity.setCUSTCODE(jsonObj.getString("CUSTCODE"));
							entity.setCUSTNAME(jsonObj.getString("CUSTNAME"));
							entity.setATTRIBUTE(jsonObj.getString("ATTRIBUTE"));
							entity.setISIMP(jsonObj.getString("ISIMP"));
							entity.setBEGINSDT(jsonObj.getString("BEGINSDT"));
							entity.setBEGINEDT(jsonObj.getString("BEGINEDT"));
							entity.setAMOUNT(jsonObj.getString("AMOUNT"));
							entity.setLOWEST(jsonObj.getString("LOWEST"));
							entity.setRATE(jsonObj.getString("RATE"));
							entity.setPASS(jsonObj.getString("PASS"));
							entity.setPAYMENT(jsonObj.getString("PAYMENT"));
							entity.setZXFY(jsonObj.getString("AMOUNT"));
							entity.setHGPD(jsonObj.getString("PASS"));
							entity.setPBAN(applyStatus);
							if("PAY".equals(menuType)){
								entity.setZFZT(jsonObj.getString("PAYSTATUS"));
								// Unqualified PAY entries additionally carry PAYMENTREASON.
								entity.setYY(jsonObj.getString("PAYMENTREASON"));
								entity.setANKJ("PAY");
								entity.setCUSTID(jsonObj.getString("CUSTID"));
							}
							entity.setZKQBH("");
							if("CASE_OVER".equals(menuType)){
								entity.setCUSTID(jsonObj.getString("CUSTID"));
								entity.setDIRECTSALES(jsonObj.getString("DIRECTSALES"));
								entity.setBillId(billId);
								entity.setBranchNo(branchNo);
								customerID = jsonObj.getString("CUSTID");
							}
							entity.setCostgive(jsonObj.getString("COSTGIVE"));
							entity.setProduct(jsonObj.optJSONArray("PRODUCT")); 
							entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
							entity.setEdeductionamount(jsonObj.optString("EDEDUCTIONAMOUNT"));
							entity.setFpayamount(jsonObj.optString("FPAYAMOUNT"));
							String isB2bCust = jsonObj.getString("ISB2BCUST");
							if(isB2bCust!=null && isB2bCust.equalsIgnoreCase("1")){
								entity.setB2BCustomer(true);
							}else{
								entity.setB2BCustomer(false);
							}
							// Kept only when PASS equals the unqualified label.
							if("不合格".equals(entity.getPASS())){
								unqualifiedList.add(entity);
							}
						}

						JSONArray markArr = response.getJSONArray("MARK");
						// Each mark needs all five string fields; one missing field aborts the
						// whole load.
						for (i = 0; i < markArr.length(); i++) {
							MarkEntity markEntity = new MarkEntity();

							JSONObject jsonObj = markArr
									.getJSONObject(i);
							markEntity.setMark(jsonObj.getString("mark"));
							markEntity
									.setLogicExpression(jsonObj
											.getString("logicExpression"));
							markEntity.setMarkName(jsonObj.getString("markName"));
							markEntity.setValue(jsonObj.getString("value"));
							markEntity.setValueName(jsonObj
									.getString("valueName"));
							markList.add(markEntity);
						}
						// Both pages receive the same markList instance.
						qualifiedReflash.reflash(qualifiedList, markList);
						unqualifiedReflash.reflash(unqualifiedList, markList);
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects up to two items and sends one POST per item, each with the same BILLID, BRANCHNO
	 * and EMPCODE and that item as DEDUCTION. Example: both fragments non-empty gives two
	 * requests, and each response closes the dialog and, on state 1, reloads. Both empty closes
	 * the dialog and sends nothing.
	 */
	private void submit(String billId, String branchNo) {
		JSONArray jsonArray = new JSONArray();
		// A fragment's final data is added only when its length is positive.
		if(caseCustQualifiedFragment.getQualifiedFinal().length() >0){
			jsonArray.put(caseCustQualifiedFragment.getQualifiedFinal());
		}
		if(caseCustUnqualifiedFragment.getUnQualifiedFinal().length() >0){
			jsonArray.put(caseCustUnqualifiedFragment.getUnQualifiedFinal());
		}
		if(jsonArray.length() == 0){
			closeProgressDialog();
		}
			for(int i=0;i<jsonArray.length();i++){
			String url = ipConfig + "/OnDemand/display/salesmanSubmitAction.action";
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("BILLID", billId);
				jsonObject.put("BRANCHNO", branchNo);
				jsonObject.put("EMPCODE", mUserInfo.getEmpCode());
				jsonObject.put("DEDUCTION", jsonArray.get(i));
				JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, 
		                new Response.Listener<JSONObject>() {  
		            @Override  
		            public void onResponse(JSONObject response) {  
		            	closeProgressDialog();
		            	setSubmitJsonData(response);
		            }
		        }, new Response.ErrorListener() {  
		            @Override  
		            public void onErrorResponse(VolleyError error) { 
		            	ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
		            }
		        }){
		            @Override
		            public Map<String, String> getHeaders() {
		            	 HashMap<String, String> headers = new HashMap<String, String>();
		                 headers.put("Accept", "application/json");
		                 headers.put("Content-Type", "application/json; charset=UTF-8");
		                 return headers;
		            }
		        };
				mQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setSubmitJsonData(JSONObject response) {
		try {
			int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 1:
				ToastUtils.showCenterToast(mContext, "提报成功");
				reflashData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 打开等待进度对话框
     */
    private void openProgressDialog(String message) {
        // Because closeProgressDialog nulls the field, a new dialog is created after every close;
        // the message is only updated on a dialog still held.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(mContext, message, false, null);
        } else {
        	mProgressDialog.setMessage(message);
        }
		mProgressDialog.show();
    }
    
    /**
     * 关闭等待进度对话框
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
        // Nulled even when the dialog was not showing, so the next open always builds a fresh one.
        mProgressDialog = null;
    }
    
    @Override  
    protected void onRestart() {  
         super.onRestart();  
         openProgressDialog("正在请求数据,请等待..");
 		 getCaseCustInfo();
    }  
    
    /**
     * Same steps as onRestart, public so other classes can trigger a reload.
     */
    public void reflashData(){
    	openProgressDialog("正在请求数据,请等待..");
		getCaseCustInfo();
    }      
   
    
    /**
     * 客户合格查看
     */
    public void getUnqualified(String mpid) {
        // Builds the judgement page address from the employee and department codes in the stored
        // user info and the given mpid, then opens it in WebViewActivity.
        String applyUrl = ipConfig + "/OnDemand/display/"
                + "seeJaMarketAction.action?"
                + "txtEmpCode=" + mUserInfo.getEmpCode()
                + "&txtDeptCode=" + mUserInfo.getDeptCode()
                + "&mpId=" + mpid;

        WebViewActivity.actionStart(mContext, "合格判定", applyUrl);
    }
    
    /**
     * Posts the keys bill, branchNo, custId and directCode as a JSON body. Its listeners close the
     * progress dialog, which custHandler opens before calling it.
     */
    public void updateDirectSalesCustomer(String strdDirectCode ,String finalCustomerId) throws Exception {
        String url = ipConfig + "/OnDemand/display/updDirectSalesAction.action";
        
        Map<String,String> map = new HashMap<String, String>();
        map.put("bill", billId);
        map.put("branchNo", branchNo);
        map.put("custId", finalCustomerId);
        map.put("directCode", strdDirectCode);
        JSONObject jsonObject = new JSONObject(map);
        JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, 
                new Response.Listener<JSONObject>() {  
            @Override  
            public void onResponse(JSONObject response) {  
            	closeProgressDialog();
            	onUpdateDirectSalesResponse(response);
            }
            }, new Response.ErrorListener() {  
                @Override  
                public void onErrorResponse(VolleyError error) { 
                	ToastUtils.showCenterToast(mContext, "网络异常！");
    				closeProgressDialog();
                }
            }){
                @Override
                public Map<String, String> getHeaders() {
                	 HashMap<String, String> headers = new HashMap<String, String>();
                     headers.put("Accept", "application/json");
                     headers.put("Content-Type", "application/json; charset=UTF-8");
                     return headers;
                }
            };
  		mQueue.add(jsonRequest);
    }
    
    
    @SuppressLint("SimpleDateFormat")
	private void onUpdateDirectSalesResponse(JSONObject response) {
		try {
			int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 0:
				 custHandler.obtainMessage(288).sendToTarget();
				break;
			case 1:
				 custHandler.obtainMessage(272).sendToTarget();
				 reflashData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 将参数拼接为URL编码的请求体
     * @param params 请求参数
     * @param encode 编码
     * @return 请求体
     */
    public static StringBuffer getRequestData(Map<String, String> params, String encode) {
    	// Joins entries as key=value with "&" in the map's iteration order, encoding values with
    	// URLEncoder. Example: {a: "x y"} with "UTF-8" gives "a=x+y". An empty map makes
    	// deleteCharAt(-1) throw, which is caught, so an empty buffer is returned.
    	StringBuffer stringBuffer = new StringBuffer();        //存储封装好的请求体信息
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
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
     * Fetches the candidate upstream customers for custId. The selection dialog gets custHandler
     * and custId, so a choice comes back as a message carrying both.
     */
    public void getCaseCustInfo3(String custId) {
		String servletStr = "obtainDirectSalesAction.action?";
		String url = ipConfig
				+ "/OnDemand/display/"+servletStr
				+ "bill=" + billId + "&branchNo=" + branchNo
				+ "&custId=" + custId;
	
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setCaseCustJsonData2(response);
						// directSalesCustNames is never null here, because setCaseCustJsonData2 creates
						// it before any parsing. When the request fails or state is not 1, it
						// stays empty and the "no upstream customer" toast is shown.
						if(directSalesCustNames.isEmpty()){
							ToastUtils.showCenterToast(mContext, "无上游客户！");
						}else{
							DialogUtils.showReturnDepositDialog1(mContext, custHandler, directSalesCustNames,custId);
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}
    
    
    /**
     * Refills both lists in parallel; each DIRECTSALES entry adds its entity and its name at the
     * same position, which custHandler relies on when mapping the chosen index.
     */
    private void setCaseCustJsonData2(JSONObject response) {
    	
		try {
		if(directSalesCusts == null){
			directSalesCusts = new ArrayList<CaseCustEntity>();
		}
		if(directSalesCustNames == null){
			directSalesCustNames = new ArrayList<String>();
		}
			directSalesCusts.clear();
			directSalesCustNames.clear();
			// Only state 1 fills the lists; any other state leaves both empty, which leads to the
			// "no upstream customer" toast.
			int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 1:
				JSONArray jsonArr = response.getJSONArray("DIRECTSALES");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseCustEntity entity = new CaseCustEntity();

						JSONObject jsonObj = jsonArr
								.getJSONObject(i);
						entity.setCUSTCODE(jsonObj.getString("CUSTCODE"));
						entity.setCUSTNAME(jsonObj.getString("CUSTNAME"));
                        directSalesCusts.add(entity);
                        directSalesCustNames.add(entity.getCUSTNAME());
					}
					}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
    /**
     * Lets the activity hand a refilled customer list and the shared mark list to a page.
     */
    public static interface reflashCustCallBack{
    	void reflash(List<CaseCustEntity> custList, List<MarkEntity> markList);
    }
    
    /** 272: 修改上游客户成功; 288: 修改失败; 291: 已选择上游客户，提交修改 */
    @SuppressLint("HandlerLeak")
	private final Handler custHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {  
            case 272:
            	ToastUtils.showCenterToast(mContext, "修改上游客户成功！");
            	break;
            case 288:
            	ToastUtils.showCenterToast(mContext, "修改上游客户失败！");
            	break;
		    // The dialog's OK message carries selectId and custId in its data bundle; the chosen
		    // entry's CUSTCODE becomes the new directCode.
		    case DialogUtils.DIALOG_EXE_OK:
		    	  Bundle bundle = msg.getData();
		    	  int selectedIndex = bundle.getInt("selectId");
		    	  // selectId is a position in the name list shown by the dialog. directSalesCusts is
		    	  // filled in the same order and to the same size, so the same index picks the
		    	  // matching entity.
		    	  String directCustCode=directSalesCusts.get(selectedIndex).getCUSTCODE();
		    	  String finalCustomerId = bundle.getString("custId");
		    	  // This dialog is closed by the listeners of the update request.
		    	  openProgressDialog("正在修改上游客户，请等待...");
		    	try {
				 updateDirectSalesCustomer(directCustCode,finalCustomerId);
				} catch (Exception  e) {
					e.printStackTrace();
				}
            	break;
			}
		}
    };
   
    
}
