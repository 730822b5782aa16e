/*
 * Shows the details of one project, chosen by the bill id and branch number passed in the
 * launching intent, and fills a list of its limit conditions. initialization runs initData, then
 * initView, opens a progress dialog and sends the request from getCaseInfo. The response closes
 * the dialog and hands the JSON to setCaseJsonData, which fills the text views and the list shared
 * with the adapter. Tapping the customer-list label opens CaseCustListActivity01 with the same two
 * ids. onDestroy stops the request queue.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cytarix.pec.adapter.CaseConditionAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CaseLimitConditionEntity;
import com.cytarix.pec.util.CharsetJsonRequest;
import com.cytarix.pec.util.MyListView;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetsCaseInfoActivity01 extends AbstractBaseActivity{

	private TextView txt_case_info_memo;//交谈记录
	private TextView txt_case_info_billid;//项目类型
	private TextView txt_case_info_codename;//项目编号
	private TextView txt_case_info_objectidname;//项目对象
	private TextView txt_case_bdate;//开始日期
	private TextView txt_case_edate;//结束日期
	private TextView txt_case_status;//项目状态
	private TextView txt_cust_list;//客户列表
	private TextView txt_case_yusuan;//项目预算
	
	/**
	 * Read from the intent extras in initData; used both in the request query and when opening the
	 * customer list screen.
	 */
	private String billId;
	private String branchNo;
	/**
	 * Base server address from a string resource; getCaseInfo appends the action path to it.
	 */
	private String ipConfig;
	private Context mContext;
	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	private MyListView listv_case_limit_condition;
	private CaseConditionAdapter adapter;
	/**
	 * The adapter holds this same list object, so it is cleared and refilled in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<CaseLimitConditionEntity> caseLimitConditionList;
	
	/**
	 * The extra keys "BILLID" and "BRANCHNO" must match the ones initData reads back.
	 */
	public static void actionStart(Context context,String billId,String branchNo){
		Intent intent = new Intent(context, AssetsCaseInfoActivity01.class);
		intent.putExtra("BILLID", billId);
		intent.putExtra("BRANCHNO", branchNo);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_case_info;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
		openProgressDialog("正在获取数据,请等待...");
		getCaseInfo();
	}
	
	private void initData() {
		billId = getIntent().getStringExtra("BILLID");
		branchNo = getIntent().getStringExtra("BRANCHNO");
		mContext = this;
		ipConfig = getString(R.string.ws_ip_merit_assets);
		mQueue = Volley.newRequestQueue(mContext);
		caseLimitConditionList = new ArrayList<CaseLimitConditionEntity>();
		adapter = new CaseConditionAdapter(caseLimitConditionList, mContext);
	}

	private void initView() {
		listv_case_limit_condition = (MyListView) findViewById(R.id.listv_case_limit_condition);
		txt_case_info_memo = (TextView) findViewById(R.id.txt_case_info_memo);
		txt_case_info_billid = (TextView) findViewById(R.id.txt_case_info_billid);
		txt_case_info_codename = (TextView) findViewById(R.id.txt_case_info_codename);
		txt_case_info_objectidname = (TextView) findViewById(R.id.txt_case_info_objectidname);
		txt_case_bdate = (TextView) findViewById(R.id.txt_case_bdate);
		txt_case_edate = (TextView) findViewById(R.id.txt_case_edate);
		txt_case_status = (TextView) findViewById(R.id.txt_case_status);
		txt_cust_list = (TextView) findViewById(R.id.txt_cust_list);
		txt_case_yusuan = (TextView) findViewById(R.id.txt_case_yusuan);
		// 设置适配器
		listv_case_limit_condition.setAdapter(adapter);
	}

	@Override
	protected void bindListener() {
		txt_cust_list.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		txt_cust_list.setOnClickListener(null);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cust_list:
			CaseCustListActivity01.actionStart(mContext,billId,branchNo);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 获取项目信息
	 */
	private void getCaseInfo() {
		// The ids are joined into the query as they are, with no encoding. For example, billId A1
		// and branchNo 02 give ipConfig +
		// "/OnDemand/display/getMarketingXQAction.action?billId=A1&branchNo=02".
		String url = ipConfig+"/OnDemand/display/getMarketingXQAction.action?"
				+"billId="+billId
				+"&branchNo="+branchNo;
		
		CharsetJsonRequest jbr = new CharsetJsonRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed before parsing, so it goes away even if parsing
						// fails.
						closeProgressDialog();
						setCaseJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On any network or server error, a toast is shown and no view is changed.
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}

	/**
	 * 对数据进行封装并集合
	 */
	
	@SuppressLint("SimpleDateFormat")
	private void setCaseJsonData(JSONObject response) {
		try {
			// Clearing first keeps a repeated response from adding duplicate conditions.
			caseLimitConditionList.clear();
			// "state" must be a JSON string. A numeric value fails the String cast, which the
			// catch below swallows, so nothing is shown.
			int status = Integer.valueOf((String) response.get("state"));
			// Only state 1 fills the screen. Any other value leaves the text views as they were.
			switch (status) {
			case 1:
				JSONObject jsonMarkObj = response.getJSONObject("mark");
				// optString returns an empty string for a missing key, so an absent field shows
				// blank text instead of aborting the parse.
				String MEMO = jsonMarkObj.optString("MEMO");//交谈记录
				String BILLID = jsonMarkObj.optString("BILLID");//项目类型
				String CODENAME = jsonMarkObj.optString("CODENAME");//项目编号
				String OBJECTIDNAME = jsonMarkObj.optString("OBJECTIDNAME");//项目对象
				String BEGINSDT = jsonMarkObj.optString("BEGINSDT");//开始日期
				String BEGINEDT = jsonMarkObj.optString("BEGINEDT");//结束日期
				String STATUE = jsonMarkObj.optString("STATUE");//项目状态
				// The budget comes from the "AMT" key.
				String YUSUAN = jsonMarkObj.optString("AMT");//预算
				
				txt_case_info_memo.setText(MEMO);
				txt_case_info_billid.setText(BILLID);
				txt_case_info_codename.setText(CODENAME);
				txt_case_info_objectidname.setText(OBJECTIDNAME);
				txt_case_bdate.setText(BEGINSDT);
				txt_case_edate.setText(BEGINEDT);
				txt_case_status.setText(STATUE);
				txt_case_yusuan.setText(YUSUAN);
				
				// getJSONArray throws if "data" is absent. In that case the text views are already
				// filled, but the condition list stays empty.
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					// Each element becomes one entity holding its MARKNAME, LOGIC and VALUE
					// strings.
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseLimitConditionEntity entity = new CaseLimitConditionEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						entity.setMARKNAME(jsonObj.optString("MARKNAME"));
						entity.setLOGIC(jsonObj.optString("LOGIC"));
						entity.setVALUE(jsonObj.optString("VALUE"));
						caseLimitConditionList.add(entity);
					}
					// The adapter is told once, after the whole array is added, so the list
					// redraws a single time.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			// Parse errors are only printed. The user sees whatever was set before the failure.
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is created lazily. A dialog that still exists is reused, with only its message
	 * replaced.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,false,null);
		}else{
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}

	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The field is nulled even when the dialog was not showing, so the next open builds a new
		// dialog.
		mProgressDialog = null;
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatcher threads, so no further requests are processed
		// once the screen is destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void releaseMemory() {
		
		
	}
	

}
