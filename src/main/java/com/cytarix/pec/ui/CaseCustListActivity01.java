/*
 * Shows the customer list of one bill and branch as four ViewPager pages, and lets the user report
 * it, dispute single rows and change a customer's upstream direct-sales customer. getCaseCustInfo
 * fetches the list, setCaseCustJsonData sorts each entry into one of four lists by its PASS and
 * PAYMENT values, and the reflash callbacks registered through the four setters push those lists
 * to the pages. Every later action (report, disagree, direct-sales change) sends a Volley request
 * whose success or failure ends in reflashData, which reloads the same list. The progress dialog,
 * the four lists and the applyStatus/canSubmit flags are activity fields shared by all of these
 * paths.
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

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.fragment.CaseCustQualifiedFragment01;
import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment01;
import com.cytarix.pec.fragment.QualifiedUnpayFragment;
import com.cytarix.pec.fragment.UnQualifiedUnpayFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseCustEntity;
import com.cytarix.pec.model.MarkEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AlertDialogUtils;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose：Case Customer List
 */
public class CaseCustListActivity01 extends FragmentActivity implements
		View.OnClickListener {
	private Context mContext;
	/**
	 * Base address taken from the ws_ip_merit_assets string resource; every request path in this
	 * class is appended to it.
	 */
	private String ipConfig;
	private RequestQueue mQueue;
	/**
	 * billId and branchNo come from the launching intent and are sent unchanged with the list
	 * query, the report and the direct-sales calls.
	 */
	private String billId;
	private String branchNo;
	private UserInfoEntity mUserInfo;
	/**
	 * Only one dialog object is kept; closeProgressDialog sets it to null, so the next open
	 * creates a fresh one.
	 */
	private CustomProgress mProgressDialog;

	/**
	 * The order of this list fixes the page indexes used everywhere: 0 qualified, 1
	 * qualified-unpaid, 2 unqualified, 3 unqualified-unpaid. IsAgreeHandler casts entries 1 and 2
	 * by position.
	 */
	private List<Fragment> mFragmentList;
	private FragmentPagerAdapter mFragmentAdapter;

	private CaseCustQualifiedFragment01 caseCustQualifiedFragment;
	private QualifiedUnpayFragment qualifiedUnpayFragment;
	private CaseCustUnqualifiedFragment01 caseCustUnqualifiedFragment;
	private UnQualifiedUnpayFragment unQualifiedUnpayFragment;
	private TextView txt_qualified;
	private TextView txt_pay_qualifie;
	private TextView txt_unqualified;
	private TextView txt_pay_unqualifie;

	/**
	 * These four lists are cleared and refilled on every list response, and the same list objects
	 * are passed to the page callbacks each time.
	 */
	private List<CaseCustEntity> qualifiedList;
	private List<CaseCustEntity> unqualifiedList;
	private List<CaseCustEntity> qualifiedUnPayList;
	private List<CaseCustEntity> unqualifiedUnPayList;
	/**
	 * A single set of labels parsed from the MARK array is passed to all four page callbacks.
	 */
	private List<MarkEntity> markList;

	/**
	 * Both flags stay 0 until the first list response is parsed. For example, a tap on the report
	 * tab before then takes the canSubmit == 0 branch and shows the 96-hour toast.
	 */
	int applyStatus = 0;
	int canSubmit = 0;
	/**
	 * The four page callbacks; all of them must be set before a state-1 list response arrives,
	 * because setCaseCustJsonData calls each one without a null check.
	 */
	private reflashCustCallBack qualifiedReflash;
	private reflashCustCallBack payReflash;
	private reflashCustCallBack unqualifiedReflash;
	private reflashCustCallBack unPayReflash;
	/**
	 * PAYMENT value for the disagree request: "0" when the chosen row's PAYMENT is "支付", otherwise
	 * "1".
	 */
	private String strPayment="";

	/**
	 * Callback through which a page receives its filtered customer list together with the shared
	 * label list.
	 */
	public interface reflashCustCallBack {
		void reflash(List<CaseCustEntity> custList, List<MarkEntity> markList);
	}
	
	private int selectedRowIdx = -1;//不合格客户列表点击某一行时候的index
	private boolean isUnqualifiedTab;//该index来自不合格页（否则来自合格不支付页）
	
	private ViewPager viewpager_cust;
	private TextView tab_report;

	/**
	 * The extra keys BILLID and BRANCHNO must match the ones initData reads back.
	 */
	public static void actionStart(Context context, String billId,
			String branchNo) {
		Intent intent = new Intent(context, CaseCustListActivity01.class);
		intent.putExtra("BILLID", billId);
		intent.putExtra("BRANCHNO", branchNo);
		context.startActivity(intent);
	}

	/**
	 * initData must run before the request because getCaseCustInfo uses mQueue, ipConfig and
	 * mUserInfo. initView must run before initViewPager because the pager view is found there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_case_cust_list01);
		initData();
		initView();
		initViewPager();
		openProgressDialog("正在请求数据,请等待..");
		getCaseCustInfo();
	}

	/**
	 * Creates the request queue and the empty lists that every later call clears and refills; the
	 * lists are never replaced, only emptied.
	 */
	private void initData() {
		mContext = CaseCustListActivity01.this;
		billId = getIntent().getStringExtra("BILLID");
		branchNo = getIntent().getStringExtra("BRANCHNO");
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		mQueue = Volley.newRequestQueue(mContext);
		qualifiedList = new ArrayList<CaseCustEntity>();
		unqualifiedList = new ArrayList<CaseCustEntity>();
		qualifiedUnPayList = new ArrayList<CaseCustEntity>();
		unqualifiedUnPayList = new ArrayList<CaseCustEntity>();
		markList = new ArrayList<MarkEntity>();

	}

	/**
	 * Looks up the pager and the five tab views, then attaches this activity as their click
	 * listener.
	 */
	private void initView() {
		viewpager_cust = (ViewPager) findViewById(R.id.viewpager_cust);
		tab_report = (TextView) findViewById(R.id.tab_report);
		txt_qualified = (TextView) findViewById(R.id.txt_qualified);
		txt_unqualified = (TextView) findViewById(R.id.txt_unqualified);
		txt_pay_qualifie = (TextView) findViewById(R.id.txt_pay_qualifie);
		txt_pay_unqualifie = (TextView) findViewById(R.id.txt_pay_unqualifie);

		bindListener();
	}

	private void bindListener() {
		tab_report.setOnClickListener(this);
		txt_qualified.setOnClickListener(this);
		txt_unqualified.setOnClickListener(this);
		txt_pay_qualifie.setOnClickListener(this);
		txt_pay_unqualifie.setOnClickListener(this);
	}

	/**
	 * Removes the click listeners again; called from onDestroy.
	 */
	private void unBindListener() {
		tab_report.setOnClickListener(null);
		txt_qualified.setOnClickListener(null);
		txt_unqualified.setOnClickListener(null);
		txt_pay_qualifie.setOnClickListener(null);
		txt_pay_unqualifie.setOnClickListener(null);
	}

	/**
	 * The report tab checks two guards in order before sending anything; the four text tabs only
	 * switch the pager page.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_report:

			// ISSUBMIT == 1 stops a second report. The list is still reloaded so that the pages
			// show the server's current state.
			if (applyStatus == 1) {
				ToastUtils.showCenterToast(mContext, "请勿重复提报！");
				reflashData();
				break;
			}

			// CANSUBMIT == 0 blocks reporting, for example when both flags still hold their
			// initial 0.
			if (canSubmit == 0) {
				ToastUtils.showCenterToast(mContext, "96小时内不允许提报！");
				reflashData();
				break;
			}

			// The dialog is opened here and closed by submit's responses, or by submit itself when
			// it has nothing to send.
			openProgressDialog("正在提报,请等待...");

			submit(billId, branchNo);
			break;
		// The tab-to-page mapping does not follow the visual order of the fields: qualified 0,
		// qualified-unpaid 1, unqualified 2, unqualified-unpaid 3.
		case R.id.txt_qualified:
			viewpager_cust.setCurrentItem(0);
			break;
		case R.id.txt_unqualified:
			viewpager_cust.setCurrentItem(2);
			break;
		case R.id.txt_pay_qualifie:
			viewpager_cust.setCurrentItem(1);
			break;
		case R.id.txt_pay_unqualifie:
			viewpager_cust.setCurrentItem(3);
			break;
		}
	}

	/**
	 * Stopping the queue ends Volley's dispatchers, so queued requests are no longer processed
	 * once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindListener();
		mQueue.stop();
	}

	/**
	 * Builds the four pages in the fixed index order that onClick, changePageUi, submit and
	 * IsAgreeHandler all rely on.
	 */
	private void initViewPager() {
		mFragmentList = new ArrayList<Fragment>();
		caseCustQualifiedFragment = new CaseCustQualifiedFragment01();
		qualifiedUnpayFragment = new QualifiedUnpayFragment();
		caseCustUnqualifiedFragment = new CaseCustUnqualifiedFragment01();
		unQualifiedUnpayFragment = new UnQualifiedUnpayFragment();
		mFragmentList.add(caseCustQualifiedFragment);
		mFragmentList.add(qualifiedUnpayFragment);
		mFragmentList.add(caseCustUnqualifiedFragment);
		mFragmentList.add(unQualifiedUnpayFragment);
		// The adapter returns the prebuilt fragment instances, so the fields
		// caseCustQualifiedFragment and the others point at the pages actually shown.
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
		// With four pages, an offscreen limit of 3 keeps every page alive from any position. As a
		// result, submit can read all four fragments' final data even if the user never visited a
		// page.
		viewpager_cust.setOffscreenPageLimit(3);
		viewpager_cust.setAdapter(mFragmentAdapter);
		viewpager_cust.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				changePageUi(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Page 2, the unqualified list, is the first page shown.
		viewpager_cust.setCurrentItem(2);
	}

	/**
	 * Highlights the tab of the given page with light text on red and gives the other three red
	 * text on light grey. For example, position 3 highlights txt_pay_unqualifie. A position
	 * outside 0–3 changes nothing.
	 */
	private void changePageUi(int position) {
		if (position == 0) {
			txt_qualified.setTextColor(Color.parseColor("#EBEBEB"));
			txt_qualified.setBackgroundColor(Color.parseColor("#FF0000"));

			txt_unqualified.setTextColor(Color.parseColor("#FF0000"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_qualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_qualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_unqualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_unqualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}
		if (position == 1) {
			txt_qualified.setTextColor(Color.parseColor("#FF0000"));
			txt_qualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_unqualified.setTextColor(Color.parseColor("#FF0000"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_qualifie.setTextColor(Color.parseColor("#EBEBEB"));
			txt_pay_qualifie.setBackgroundColor(Color.parseColor("#FF0000"));

			txt_pay_unqualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_unqualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}
		if (position == 2) {
			txt_qualified.setTextColor(Color.parseColor("#FF0000"));
			txt_qualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_unqualified.setTextColor(Color.parseColor("#EBEBEB"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#FF0000"));

			txt_pay_qualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_qualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_unqualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_unqualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));
		}
		if (position == 3) {
			txt_qualified.setTextColor(Color.parseColor("#FF0000"));
			txt_qualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_unqualified.setTextColor(Color.parseColor("#FF0000"));
			txt_unqualified.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_qualifie.setTextColor(Color.parseColor("#FF0000"));
			txt_pay_qualifie.setBackgroundColor(Color.parseColor("#EBEBEB"));

			txt_pay_unqualifie.setTextColor(Color.parseColor("#EBEBEB"));
			txt_pay_unqualifie.setBackgroundColor(Color.parseColor("#FF0000"));
		}
	}

	/**
	 * The four setters store the callbacks that setCaseCustJsonData later calls with the matching
	 * list.
	 */
	public void setCaseCustQualifiedCallBack(reflashCustCallBack reflashListener) {
		this.qualifiedReflash = reflashListener;
	}

	public void setCaseCustPayCallBack(reflashCustCallBack reflashListener) {
		this.payReflash = reflashListener;
	}

	
	public void setCaseCustUnqualifiedCallBack(
			reflashCustCallBack reflashListener) {
		this.unqualifiedReflash = reflashListener;
	}

	public void setCaseCustUnPayCallBack(
			reflashCustCallBack reflashListener) {
		this.unPayReflash = reflashListener;
	}
	/**
	 * Get cust info
	 */
	private void getCaseCustInfo() {
		// Query parameters are appended as they are, without URL encoding. The response handler
		// closes the dialog before parsing, and the error handler only shows a toast, so the lists
		// keep their previous contents on failure.
		final String url = new StringBuilder(ipConfig)
				.append("/OnDemand/display/getCustomerDireListAction.action?")
				.append("billId=").append(billId)
				.append("&branchNo=").append(branchNo)
				.append("&deptCode=").append(mUserInfo.getDeptCode()).toString();
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						setCaseCustJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}

	/**
	 * Parses the list response into the four filtered lists and the label list, then pushes them
	 * to the pages through the callbacks.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setCaseCustJsonData(JSONObject response) {
		try {
			// The lists are emptied first, so any exception or a state 0 response leaves them
			// empty. The callbacks are then not called, and the pages keep what they last
			// received.
			qualifiedList.clear();
			unqualifiedList.clear();
			qualifiedUnPayList.clear();
			unqualifiedUnPayList.clear();
			markList.clear();
			// Each of these values is cast to String and then parsed. A missing key, a numeric
			// JSON value or a non-number throws, and the catch below swallows it, so nothing after
			// it runs.
			canSubmit = Integer.valueOf((String) response.get("CANSUBMIT"));
			applyStatus = Integer.valueOf((String) response.get("ISSUBMIT"));
			final int status = Integer.valueOf((String) response.get("state"));
			// Only state 1 fills the lists; state 0 and any other value leave them empty without
			// notifying the pages.
			switch (status) {
			case 0:

				break;
			case 1:
				// getJSONArray throws JSONException when the key is absent. That lands in the
				// outer catch, skipping all remaining arrays and the callbacks.
				JSONArray jsonArr = response.getJSONArray("QUALIFIED");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseCustEntity entity = new CaseCustEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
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
						// ZXFY and HGPD repeat AMOUNT and PASS, and ZKQBH is always set to an
						// empty string. PBAN copies the submit flag parsed above.
						entity.setZXFY(jsonObj.getString("AMOUNT")); // 在线返佣
						entity.setHGPD(jsonObj.getString("PASS")); // 合格判定
						entity.setYY(jsonObj.getString("PAYMENTREASON")); // 原因
						entity.setZKQBH(""); // 扎库券编号
						entity.setPBAN(applyStatus);
						entity.setCUSTID(jsonObj.getString("CUSTID"));
						entity.setDIRECTSALES(jsonObj
								.getString("DIRECTSALES"));
						entity.setBillId(billId);
						entity.setBranchNo(branchNo);
						// Overwritten for each parsed entry, so after parsing it holds the CUSTID
						// of the last entry read.
						customerID = jsonObj.getString("CUSTID");
						entity.setCostgive(jsonObj.getString("COSTGIVE"));
						// PRODUCT, PHOTOS and the two amount fields use opt getters, so they can
						// be missing without aborting the parse. The other keys use get getters
						// and abort the whole parse when missing.
						entity.setProduct(jsonObj.optJSONArray("PRODUCT"));
						entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
						entity.setEdeductionamount(jsonObj
								.optString("EDEDUCTIONAMOUNT"));
						entity.setFpayamount(jsonObj.optString("FPAYAMOUNT"));
						// Only the exact string "1", in any case, marks a B2B customer; any other
						// value, including "0" or an empty string, gives false.
						String isB2bCust = jsonObj.getString("ISB2BCUST");
						if (isB2bCust != null
								&& isB2bCust.equalsIgnoreCase("1")) {
							entity.setB2BCustomer(true);
						}
						else {
							entity.setB2BCustomer(false);
						}
						// Entries are kept only if they match this array's category. For example,
						// a QUALIFIED entry with PASS "合格" and PAYMENT "不支付" is parsed and then
						// dropped.
						if ("合格".equals(entity.getPASS())
								&& entity.getPAYMENT().equals("支付")) {
							qualifiedList.add(entity);
						}
					}
				}

				// The PAY, UNQUALIFIED, UNPAY and MARK arrays are each read inside the block of
				// the array before them. The callbacks therefore run only after all five arrays
				// have been read.
				JSONArray jsonArrPay = response.getJSONArray("PAY");
				if (jsonArrPay != null) {
					for (int i = 0; i < jsonArrPay.length(); i++) {
						CaseCustEntity entity = new CaseCustEntity();
						JSONObject jsonObj = jsonArrPay.getJSONObject(i);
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
						entity.setZXFY(jsonObj.getString("AMOUNT")); // 在线返佣
						entity.setHGPD(jsonObj.getString("PASS")); // 合格判定
						entity.setYY(jsonObj.getString("PAYMENTREASON")); // 原因
						entity.setZKQBH(""); // 扎库券编号
						entity.setPBAN(applyStatus);
						entity.setCUSTID(jsonObj.getString("CUSTID"));
						entity.setDIRECTSALES(jsonObj
								.getString("DIRECTSALES"));
						entity.setBillId(billId);
						entity.setBranchNo(branchNo);
						customerID = jsonObj.getString("CUSTID");
						entity.setCostgive(jsonObj.getString("COSTGIVE"));
						entity.setProduct(jsonObj.optJSONArray("PRODUCT"));
						entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
						String isB2bCust = jsonObj.getString("ISB2BCUST");
						if (isB2bCust != null
								&& isB2bCust.equalsIgnoreCase("1")) {
							entity.setB2BCustomer(true);
						}
						else {
							entity.setB2BCustomer(false);
						}
						entity.setEdeductionamount(jsonObj
								.optString("EDEDUCTIONAMOUNT"));
						entity.setFpayamount(jsonObj.optString("FPAYAMOUNT"));

						// Qualified entries whose payment is "不支付" feed page 1; other entries in
						// PAY are dropped.
						if ("合格".equals(entity.getPASS())
								&& entity.getPAYMENT().equals("不支付")) {
							qualifiedUnPayList.add(entity);
						}
					}

					// Unqualified entries that are still paid go to unqualifiedList, the list that
					// submitDisagreeInThread indexes when the row came from page 2.
					JSONArray jsonArrUnqualified = response
							.getJSONArray("UNQUALIFIED");
					if (jsonArrUnqualified != null) {
						for (int i = 0; i < jsonArrUnqualified.length(); i++) {
							CaseCustEntity entity = new CaseCustEntity();
							JSONObject jsonObj = jsonArrUnqualified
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
							entity.setZXFY(jsonObj.getString("AMOUNT")); // 在线返佣
							entity.setHGPD(jsonObj.getString("PASS")); // 合格判定
							entity.setYY(jsonObj.getString("PAYMENTREASON")); // 原因
							entity.setZKQBH(""); // 扎库券编号
							entity.setPBAN(applyStatus);
							entity.setCUSTID(jsonObj.getString("CUSTID"));
							entity.setDIRECTSALES(jsonObj
									.getString("DIRECTSALES"));
							entity.setBillId(billId);
							entity.setBranchNo(branchNo);
							customerID = jsonObj.getString("CUSTID");
							entity.setCostgive(jsonObj.getString("COSTGIVE"));
							entity.setProduct(jsonObj.optJSONArray("PRODUCT"));
							entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
							String isB2bCust = jsonObj.getString("ISB2BCUST");
							if (isB2bCust != null
									&& isB2bCust.equalsIgnoreCase("1")) {
								entity.setB2BCustomer(true);
							}
							else {
								entity.setB2BCustomer(false);
							}
							entity.setEdeductionamount(jsonObj
									.optString("EDEDUCTIONAMOUNT"));
							entity.setFpayamount(jsonObj
									.optString("FPAYAMOUNT"));

							// An UNQUALIFIED entry is kept only when PASS is "不合格" and PAYMENT is
							// "支付".
							if ("不合格".equals(entity.getPASS())
									&& entity.getPAYMENT().equals("支付")) {
								unqualifiedList.add(entity);
							}
						}

						// UNPAY entries feed page 3 and are kept only when PASS is "不合格" and
						// PAYMENT is "不支付".
						JSONArray jsonArrUnpay = response
								.getJSONArray("UNPAY");
						if (jsonArrUnpay != null) {
							for (int i = 0; i < jsonArrUnpay.length(); i++) {
								CaseCustEntity entity = new CaseCustEntity();
								JSONObject jsonObj = jsonArrUnpay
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
								entity.setZXFY(jsonObj.getString("AMOUNT")); // 在线返佣
								entity.setHGPD(jsonObj.getString("PASS")); // 合格判定
								entity.setYY(jsonObj.getString("PAYMENTREASON")); // 原因
								entity.setZKQBH(""); // 扎库券编号
								entity.setPBAN(applyStatus);
								entity.setCUSTID(jsonObj.getString("CUSTID"));
								entity.setDIRECTSALES(jsonObj
										.getString("DIRECTSALES"));
								entity.setBillId(billId);
								entity.setBranchNo(branchNo);
								customerID = jsonObj.getString("CUSTID");
								entity.setCostgive(jsonObj.getString("COSTGIVE"));
								entity.setProduct(jsonObj.optJSONArray("PRODUCT"));
								entity.setPhotos(jsonObj.optJSONArray("PHOTOS"));
								String isB2bCust = jsonObj
										.getString("ISB2BCUST");
								if (isB2bCust != null
										&& isB2bCust.equalsIgnoreCase("1")) {
									entity.setB2BCustomer(true);
								}
								else {
									entity.setB2BCustomer(false);
								}
								entity.setEdeductionamount(jsonObj
										.optString("EDEDUCTIONAMOUNT"));
								entity.setFpayamount(jsonObj
										.optString("FPAYAMOUNT"));

								if ("不合格".equals(entity.getPASS())
										&& entity.getPAYMENT().equals("不支付")) {
									unqualifiedUnPayList.add(entity);
								}
							}

							// 处理标签
							final JSONArray markArr = response
									.getJSONArray("MARK");
							// Each label copies five string fields. Any missing key aborts the
							// parse before the callbacks run.
							for (int i = 0; i < markArr.length(); i++) {
								MarkEntity markEntity = new MarkEntity();
								JSONObject jsonObj = markArr
										.getJSONObject(i);
								markEntity.setMark(jsonObj
										.getString("mark"));
								markEntity
										.setLogicExpression(jsonObj
												.getString("logicExpression"));
								markEntity.setMarkName(jsonObj
										.getString("markName"));
								markEntity.setValue(jsonObj
										.getString("value"));
								markEntity.setValueName(jsonObj
										.getString("valueName"));
								markList.add(markEntity);
							}

							// All four callbacks receive the same markList object, and it is
							// cleared again on the next response.
							qualifiedReflash.reflash(qualifiedList, markList);
							payReflash.reflash(qualifiedUnPayList, markList);
							unqualifiedReflash.reflash(unqualifiedList,
									markList);
							unPayReflash
									.reflash(unqualifiedUnPayList, markList);
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			// Every parse failure ends here with only a stack trace; the user sees no message, and
			// the dialog was already closed by the response handler.
			e.printStackTrace();
		}
	}

	/**
	 * Submit Info
	 * 
	 * @param branchNo
	 * @param billId
	 */
	private void submit(String billId, String branchNo) {
		// Collects each page's final data that has length above 0 into one array, then sends one
		// POST per collected item. Each POST carries BILLID, BRANCHNO, EMPCODE and the item as
		// DEDUCTION.
		final String url = new StringBuilder(ipConfig).append(
				"/OnDemand/display/direSubmitAction.action").toString();
		// Order of collection: qualified, qualified-unpaid, unqualified, unqualified-unpaid. An
		// empty item from a page is left out entirely.
		JSONArray jsonArray = new JSONArray();
		if (caseCustQualifiedFragment.getQualifiedFinal().length() > 0) {
			jsonArray.put(caseCustQualifiedFragment.getQualifiedFinal());
		}
		if (qualifiedUnpayFragment.getQualifiedUnpayFinal().length() > 0) {
			jsonArray.put(qualifiedUnpayFragment.getQualifiedUnpayFinal());
		}
		if (caseCustUnqualifiedFragment.getUnQualifiedFinal().length() > 0) {
			jsonArray.put(caseCustUnqualifiedFragment.getUnQualifiedFinal());
		}
		if (unQualifiedUnpayFragment.getUnQualifiedUnpayFinal().length() > 0) {
			jsonArray.put(unQualifiedUnpayFragment.getUnQualifiedUnpayFinal());
		}

		// With nothing to send, the dialog opened by onClick is closed here and no request goes
		// out.
		if (jsonArray.length() == 0) {
			closeProgressDialog();
		}

		// Each item gets its own request. With three non-empty pages, three POSTs are queued, and
		// each response closes the dialog and triggers its own toast and reload.
		for (int i = 0; i < jsonArray.length(); i++) {
			final JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("BILLID", billId);
				jsonObject.put("BRANCHNO", branchNo);
				jsonObject.put("EMPCODE", mUserInfo.getEmpCode());
				jsonObject.put("DEDUCTION", jsonArray.get(i));
				JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
						Method.POST, url, jsonObject,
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
						}) {
					// Both headers are set explicitly so that the server reads the body as UTF-8
					// JSON.
					@Override
					public Map<String, String> getHeaders()
							{
						Map<String, String> headers = new HashMap<String, String>();
						headers.put("Accept", "application/json");
						headers.put("Content-Type",
								"application/json; charset=UTF-8");
						return headers;
					}
				};
				mQueue.add(jsonRequest);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * State 0 and state 1 both show a toast and reload the list; any other state, or an unreadable
	 * state, does nothing visible.
	 */
	@SuppressLint("SimpleDateFormat")
	private void setSubmitJsonData(JSONObject response) {
		try {
			final int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "提交失败");
				reflashData();
				break;
			case 1:
				ToastUtils.showCenterToast(mContext, "提报成功");
				reflashData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * ProgressDialog
	 */
	private void openProgressDialog(String message) {
		// Reuses the dialog that is already showing and only replaces its message; otherwise
		// creates a non-cancelable dialog.
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	/**
	 * Safe to call when no dialog exists. Several responses can call it in a row, as happens with
	 * the multiple requests from submit.
	 */
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	/**
	 * Reloads the list each time the activity comes back to the foreground, so changes made on
	 * other screens, such as the web view, become visible.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		openProgressDialog("正在请求数据,请等待..");
		getCaseCustInfo();
	}

	
	/**
	 * Public entry point used after every successful or failed action to show a dialog and fetch
	 * the list again.
	 */
	public void reflashData() {
		openProgressDialog("正在请求数据,请等待..");
		getCaseCustInfo();

	}

	
	/**
	 * Asks for confirmation. The dialog utility reports the user's choice to isAgreeHandler as
	 * MSG_CONFIRM or MSG_CANCEL.
	 */
	public void submitDisagree(int idx, boolean unqualified) {
		// The index and its tab are stored here and used only after the user confirms, in
		// submitDisagreeInThread.
		selectedRowIdx = idx;
		isUnqualifiedTab = unqualified;
		AlertDialogUtils.showExeDialog(this, isAgreeHandler, "确认提交“不同意”吗？");
	}
	
	/**
	 * Created with this activity, so confirmation results and OTHER_ERR messages from the worker
	 * thread both arrive on this handler.
	 */
	private IsAgreeHandler isAgreeHandler = new IsAgreeHandler(this);
	/**
	 * Static with a weak reference, so a queued message does not keep the activity alive by
	 * itself.
	 */
	static class IsAgreeHandler extends Handler {
		WeakReference<CaseCustListActivity01> myActivity;
		public static final int SUCCESS = 1;
		public static final int FAILED = 0;
		public static final int SERVER_ERR = -1;
		public static final int DATA_ERR = -2;
		public static final int OTHER_ERR = -3;

		public IsAgreeHandler(CaseCustListActivity01 act) {
			this.myActivity = new WeakReference<CaseCustListActivity01>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			final CaseCustListActivity01 act = myActivity.get();
			// Confirm shows the dialog and starts the request for the row that submitDisagree
			// stored.
			if (AlertDialogUtils.MSG_CONFIRM == msg.what) {
				act.openProgressDialog("正在提交，请稍后...");
				act.submitDisagreeInThread();
			} else if (AlertDialogUtils.MSG_CANCEL == msg.what) {
				act.closeProgressDialog();
				CaseCustUnqualifiedFragment01 unq = (CaseCustUnqualifiedFragment01) act.mFragmentList.get(2);
				unq.updateAdapter();
				QualifiedUnpayFragment qpt = (QualifiedUnpayFragment) act.mFragmentList.get(1);
				qpt.updateAdapter();
			} else {
				// The remaining codes each close the dialog and show their own toast. Only SUCCESS
				// also reloads the list.
				switch (msg.what) {
					case OTHER_ERR:
						act.closeProgressDialog();
						ToastUtils.showCenterToast(act, "提交异常");
						break;
					case DATA_ERR:
						act.closeProgressDialog();
						ToastUtils.showCenterToast(act, "服务器读取数据异常");
						break;
					case SERVER_ERR:
						act.closeProgressDialog();
						ToastUtils.showCenterToast(act, "服务器异常");
						break;
					case SUCCESS:
						act.closeProgressDialog();
						ToastUtils.showCenterToast(act, "提交成功");
						act.reflashData();
						break;
					case FAILED:
						act.closeProgressDialog();
						ToastUtils.showCenterToast(act, "提交失败");
						break;
				}
			}
		}
	}
	
	private void submitDisagreeInThread() {

		// The stored index is applied to the list of the tab it came from, unqualifiedList or
		// qualifiedUnPayList. When it does not fit that list, no request is sent.
		if( isUnqualifiedTab && selectedRowIdx>=0 && selectedRowIdx < unqualifiedList.size() ) {
			final String mpid = unqualifiedList.get(selectedRowIdx).getMPID();
			// PAYMENT is sent as "0" when the row is still paid and as "1" otherwise. For example,
			// a row from unqualifiedList with PAYMENT "支付" sends "0".
			if(unqualifiedList.get(selectedRowIdx).getPAYMENT().equals("支付")){
				strPayment = "0";
			}else{
				strPayment = "1";
			}
			// The thread only builds the request and adds it to the Volley queue. Volley delivers
			// the response callbacks on the main thread, so they can touch the dialog and the
			// views.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String servletStr = "updDirCustomerPaymentAction.action";
						String url = new StringBuilder(ipConfig)
								.append("/OnDemand/display/").append(servletStr)
								.toString();
						Map<String, String> map = new HashMap<String, String>();
						map.put("MPID", mpid);
						// CONTENT is always "1"; only MPID and PAYMENT vary between rows.
						map.put("CONTENT", "1");
						map.put("PAYMENT", strPayment);
						JSONObject jsonObject = new JSONObject(map);
						JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
								Method.POST, url, jsonObject,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										closeProgressDialog();
										onDisagreeSubmitResponse(response);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										ToastUtils.showCenterToast(mContext,
												"网络异常！");
										closeProgressDialog();
									}
								}) {
							@Override
							public Map<String, String> getHeaders()
									{
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("Accept", "application/json");
								headers.put("Content-Type",
										"application/json; charset=UTF-8");
								return headers;
							}
						};
						mQueue.add(jsonRequest);


					} catch (Exception e) {
						// A failure while building the request is reported to isAgreeHandler as
						// OTHER_ERR, which closes the dialog and shows a toast on the main thread.
						e.printStackTrace();
						Message msg = isAgreeHandler.obtainMessage();
						msg.what = IsAgreeHandler.OTHER_ERR;
						msg.sendToTarget();
					}
				}
			}).start();
		}else if( !isUnqualifiedTab && selectedRowIdx>=0 && selectedRowIdx < qualifiedUnPayList.size() ) {
			final String mpid = qualifiedUnPayList.get(selectedRowIdx).getMPID();
			if(qualifiedUnPayList.get(selectedRowIdx).getPAYMENT().equals("支付")){
				strPayment = "0";
			}else{
				strPayment = "1";
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String servletStr = "updDirCustomerPaymentAction.action";
						String url = new StringBuilder(ipConfig)
								.append("/OnDemand/display/").append(servletStr)
								.toString();
						Map<String, String> map = new HashMap<String, String>();
						map.put("MPID", mpid);
						map.put("CONTENT", "1");
						map.put("PAYMENT", strPayment);
						JSONObject jsonObject = new JSONObject(map);
						JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
								Method.POST, url, jsonObject,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										closeProgressDialog();
										onDisagreeSubmitResponse(response);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										ToastUtils.showCenterToast(mContext,
												"网络异常！");
										closeProgressDialog();
									}
								}) {
							@Override
							public Map<String, String> getHeaders()
									{
								Map<String, String> headers = new HashMap<String, String>();
								headers.put("Accept", "application/json");
								headers.put("Content-Type",
										"application/json; charset=UTF-8");
								return headers;
							}
						};
						mQueue.add(jsonRequest);


					} catch (Exception e) {
						e.printStackTrace();
						Message msg = isAgreeHandler.obtainMessage();
						msg.what = IsAgreeHandler.OTHER_ERR;
						msg.sendToTarget();
					}
				}
			}).start();
		}
	
		
		
	}
	
	/**
	 * Handles the disagree result. State 0 and state 1 both show a toast and reload; other states
	 * do nothing visible.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onDisagreeSubmitResponse(JSONObject response) {
		try {
			final int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 0:
				ToastUtils.showCenterToast(mContext, "提交失败");
				reflashData();
				break;
			case 1:
				ToastUtils.showCenterToast(mContext, "提交成功");
				reflashData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 不合格判定
	public void getUnqualified(String mpid) {
		// Opens an in-app web page for the given row. The employee code, department code and MPID
		// are appended without URL encoding.
		final String applyUrl = new StringBuilder(ipConfig)
				.append("/OnDemand/display/seeJaMarketAction.action?")
				.append("txtEmpCode=").append(mUserInfo.getEmpCode())
				.append("&txtDeptCode=").append(mUserInfo.getDeptCode())
				.append("&mpId=").append(mpid).toString();
		WebViewActivity.actionStart(mContext, "合格判定", applyUrl);
	}
	
	/*
	 * Update Direct Sales Customer
	 */
	public void updateDirectSalesCustomer(final String strdDirectCode,final String finalCustomerId) throws Exception {
			
			// Posts bill, branchNo, custId and directCode as a JSON body. The caller must already
			// have opened the dialog, as custHandler's GET_ID case does, because only the response
			// handlers close it.
			String servletStr = "updDirectSalesAction.action";
			String url = new StringBuilder(ipConfig)
					.append("/OnDemand/display/").append(servletStr)
					.toString();
			Map<String, String> map = new HashMap<String, String>();
			map.put("bill",billId);
			map.put("branchNo",branchNo);
			map.put("custId",finalCustomerId);
			map.put("directCode",strdDirectCode);
			JSONObject jsonObject = new JSONObject(map);
			JsonRequest<JSONObject> jsonRequest = new JsonObjectRequest(
					Method.POST, url, jsonObject,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							closeProgressDialog();
							onUpdateDirectSalesResponse(response);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtils.showCenterToast(mContext,
									"网络异常！");
							closeProgressDialog();
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						{
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Accept", "application/json");
					headers.put("Content-Type",
							"application/json; charset=UTF-8");
					return headers;
				}
			};
			mQueue.add(jsonRequest);


	}

	/**
	 * Reports the result through custHandler. Only success (state 1) also reloads the list, so a
	 * failure leaves the current pages unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onUpdateDirectSalesResponse(JSONObject response) {
		try {
			final int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 0:
				custHandler.obtainMessage(DIALOG_FAILED).sendToTarget();
				break;
			case 1:
				custHandler.obtainMessage(DIALOG_SUCCESS).sendToTarget();
				reflashData();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs on the main thread. It receives the direct-sales selection as GET_ID with the bundle
	 * keys selectId and custId, and turns the update result codes into toasts.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler custHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DIALOG_SUCCESS :
				ToastUtils.showCenterToast(mContext, "修改上游客户成功！");
				break;
			case DIALOG_FAILED :
				ToastUtils.showCenterToast(mContext, "修改上游客户失败！");
				break;
			// selectId is a position in directSalesCustNames, the names shown in the dialog. It indexes
			// directSalesCusts because both lists are filled in the same order by
			// setCaseCustJsonData2.
			case GET_ID :
				Bundle bundle = msg.getData();
				int selectedIndex = bundle.getInt("selectId");
				// An index outside directSalesCusts throws here, before the dialog is opened.
				String directCustCode = directSalesCusts.get(selectedIndex).getCUSTCODE();
				String finalCustomerId = bundle.getString("custId");
				openProgressDialog("正在修改上游客户，请等待...");
				try {
					updateDirectSalesCustomer(directCustCode,finalCustomerId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	/**
	 * Builds a URL-encoded "key=value&..." string from the given params
	 * @param encode charset used for URL encoding
	 */
	public static StringBuffer getRequestData(Map<String, String> params,
			String encode) {
		// Joins the entries as key=encodedValue pairs and removes the trailing '&'. For example,
		// the entries a→"x y" and b→"1" with "UTF-8" give "a=x+y&b=1", with the pair order
		// following the map's iteration order.
		StringBuffer stringBuffer = new StringBuffer();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				stringBuffer
						.append(entry.getKey())
						.append("=")
						.append(URLEncoder.encode(entry.getValue(),
								encode)).append("&");
			}
			// With an empty map there is no trailing '&', so deleteCharAt(-1) throws. The catch
			// then returns the empty buffer.
			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			return stringBuffer;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringBuffer;
	}
	
	/**
	 * Holds the CUSTID of the last entry parsed by setCaseCustJsonData.
	 */
	private String customerID;
	/**
	 * The three message codes are distinct values that custHandler switches on.
	 */
	private static final int GET_ID = 291;
	private static final int DIALOG_SUCCESS = 272;
	private static final int DIALOG_FAILED = 288;
	/**
	 * Parallel lists filled by setCaseCustJsonData2: entity i holds the CUSTCODE for the name
	 * shown at position i.
	 */
	private List<CaseCustEntity> directSalesCusts;
	private List<String> directSalesCustNames;
	/**
	 * Fetches the possible upstream customers for custId and shows them in a selection dialog.
	 * custId is passed along, so the selection message can carry it back to custHandler.
	 */
	public void getCaseCustInfo3(final String custId) {
		String servletStr = "obtainDirectSalesAction.action?";
		String url = new StringBuilder(ipConfig).append("/OnDemand/display/")
				.append(servletStr).append("bill=")
				.append(billId).append("&branchNo=")
				.append(branchNo).append("&custId=").append(custId).toString();
		// On a network error the lists keep their previous contents, and no dialog or empty-list
		// toast appears.
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						closeProgressDialog();
						// This runs before the isEmpty check because it creates directSalesCustNames on
						// the first call. The lists are created before anything that can throw.
						setCaseCustJsonData2(response);
						// An empty list covers state 0, an empty DIRECTSALES array and any parse
						// failure, because all of these leave the cleared lists empty.
						if( directSalesCustNames.isEmpty() ){
							ToastUtils.showCenterToast(mContext, "无上游客户！");
						}else{
							DialogUtils.showReturnDepositDialog1(mContext, custHandler, directSalesCustNames, custId);
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "网络异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}
	
	/**
	 * Fills directSalesCusts and directSalesCustNames from the DIRECTSALES array, reading only
	 * CUSTCODE and CUSTNAME from each entry.
	 */
	private void setCaseCustJsonData2(JSONObject response) {
		try {
			// Both lists are created lazily and then cleared on every response. Position i in
			// directSalesCusts and directSalesCustNames always refers to the same entry.
			if( directSalesCusts == null ) directSalesCusts = new ArrayList<CaseCustEntity>();
			if( directSalesCustNames == null ) directSalesCustNames = new ArrayList<String>();
			directSalesCusts.clear();
			directSalesCustNames.clear();
			// Parsed the same way as in setCaseCustJsonData, so a missing or non-string state ends
			// in the catch with both lists empty.
			final int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 0:
				break;
			case 1:
				// A missing DIRECTSALES key throws and leaves both lists empty. The caller then
				// shows the "no upstream customer" toast.
				JSONArray jsonArr = response.getJSONArray("DIRECTSALES");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseCustEntity entity = new CaseCustEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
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
}
