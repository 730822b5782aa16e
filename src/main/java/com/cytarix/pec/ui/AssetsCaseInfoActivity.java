/*
 * Shows the details of one case, identified by the bill id and branch number from the launching
 * intent, together with its list of limit conditions. initialization reads the extras, creates the
 * Volley queue and the list adapter, binds the views, shows a progress dialog and sends one JSON
 * request. The response fills the header text views and the condition list. A button opens
 * CaseCustListActivity with the same bill id, branch number and menu type.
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

public class AssetsCaseInfoActivity extends AbstractBaseActivity {

	/**
	 * billId and branchNo go into the request URL; menuType is only passed on to
	 * CaseCustListActivity.
	 */
	private String billId;
	private String branchNo;
	private String menuType;
	private MyListView listv_case_limit_condition;
	private TextView txt_case_info_memo;
	private TextView txt_case_info_billid;
	private TextView txt_case_info_codename;
	private TextView txt_case_info_objectidname;
	private TextView txt_case_bdate;
	private TextView txt_case_edate;
	private TextView txt_case_status;
	private TextView txt_case_yusuan;
	private TextView txt_cust_list;//商户列表按钮
	
	private Context    mContext;
	private RequestQueue mQueue;
	private CustomProgress mProgressDialog;
	private String          ipConfig;
	private List<CaseLimitConditionEntity> caseLimitConditionList;
	private CaseConditionAdapter adapter;
	
	public static void actionStart(Context context,String billId,String branchNo,String menuType){
		Intent intent = new Intent(context,AssetsCaseInfoActivity.class);
		intent.putExtra("BILLID", billId);
		intent.putExtra("BRANCHNO", branchNo);
		intent.putExtra("MENUTYPE", menuType);
		context.startActivity(intent);
	}
	
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_case_info;
	}

	@Override
	protected void initialization() {
		// initData must run before initView, because the adapter it creates is attached to the
		// list there; the dialog opens before the request so that either callback has one to
		// close.
		super.initialization();
		initData();
		initView();
		openProgressDialog("正在获取数据,请等待...");
		getCaseInfo();
	}
	
	private void initData() {
		billId = getIntent().getStringExtra("BILLID");
		branchNo = getIntent().getStringExtra("BRANCHNO");
		menuType = getIntent().getStringExtra("MENUTYPE");
		mContext = this;
		// This is the base address of the service; getCaseInfo appends the path and the query to
		// it.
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
		txt_case_yusuan = (TextView) findViewById(R.id.txt_case_yusuan);
		txt_cust_list = (TextView) findViewById(R.id.txt_cust_list);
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
			CaseCustListActivity.actionStart(mContext,billId, branchNo,menuType);
			break;
		}
	}
	
	/**
	 * 获取案例详情页
	 */
	private void getCaseInfo() {
		// For example, billId A1 and branchNo 02 give
		// <ipConfig>/OnDemand/display/getMarketingXQAction.action?billId=A1&branchNo=02;
		// StringBuilder writes a null id as the text null.
		String url = new StringBuilder(String.valueOf(ipConfig))
		.append("/OnDemand/display/getMarketingXQAction.action?")
		.append("billId=").append(billId)
		.append("&branchNo=").append(branchNo)
		.toString();
		CharsetJsonRequest jbr = new CharsetJsonRequest(
				url, null, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed on both the success path and the error path,
						// whichever callback arrives.
						closeProgressDialog();
						setCaseJsonData(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showCenterToast(mContext, "服务器异常！");
						closeProgressDialog();
					}
				});
		mQueue.add(jbr);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setCaseJsonData(JSONObject response) {
		try {
			// The list is cleared before parsing so its rows reflect only this response.
			caseLimitConditionList.clear();
			// state must be a JSON string holding an integer; a number, a missing key or
			// non-numeric text throws and ends in the catch below. Only state 1 fills the views:
			// "1" fills them, while "0" leaves them as they were.
			int status = Integer.valueOf((String) response.get("state"));
			switch (status) {
			case 1:
				// optString gives an empty string for absent keys, so a missing header field shows
				// blank instead of failing.
				JSONObject jsonMarkObj = response.getJSONObject("mark");
				String MEMO=jsonMarkObj.optString("MEMO");//摘要
				String BILLID=jsonMarkObj.optString("BILLID");//单据号
				String CODENAME=jsonMarkObj.optString("CODENAME");//营销方案名称
				String OBJECTIDNAME=jsonMarkObj.optString("OBJECTIDNAME");//先行营销部门
				String BEGINSDT=jsonMarkObj.optString("BEGINSDT");//推广开始日期
				String BEGINEDT=jsonMarkObj.optString("BEGINEDT");//推广结束日期
				String STATUE=jsonMarkObj.optString("STATUE");//当前状态
				String YUSUAN=jsonMarkObj.optString("AMT");//营销预算
				txt_case_info_memo.setText(MEMO);
				txt_case_info_billid.setText(BILLID);
				txt_case_info_codename.setText(CODENAME);
				txt_case_info_objectidname.setText(OBJECTIDNAME);
				txt_case_bdate.setText(BEGINSDT);
				txt_case_edate.setText(BEGINEDT);
				txt_case_status.setText(STATUE);
				txt_case_yusuan.setText(YUSUAN);
				// The header texts are set before this lookup, so if data is missing the thrown
				// exception still leaves the header filled and the list empty.
				JSONArray jsonArr = response.getJSONArray("data");
				if (jsonArr != null) {
					for (int i = 0; i < jsonArr.length(); i++) {
						CaseLimitConditionEntity entity = new CaseLimitConditionEntity();
						JSONObject jsonObj = jsonArr.getJSONObject(i);
						entity.setMARKNAME(jsonObj.optString("MARKNAME"));
						entity.setLOGIC(jsonObj.optString("LOGIC"));//条件描述
						entity.setVALUE(jsonObj.optString("VALUE"));//条件值
						caseLimitConditionList.add(entity);
					}
					// A single notify after the loop redraws the list with all parsed rows.
					adapter.notifyDataSetChanged();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The dialog is created once and then reused with a new message while the reference is held.
	 */
	private void openProgressDialog(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = CustomProgress.createProgress(mContext, message,
					false, null);
		} else {
			mProgressDialog.setMessage(message);
		}
		mProgressDialog.show();
	}
	
	private void closeProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// The reference is cleared even when the dialog was not showing, so the next
		// openProgressDialog builds a new one.
		mProgressDialog = null;
	}


	@Override
	protected void onDestroy() {
		// Stopping the queue halts its dispatchers once the screen is being destroyed.
		if (mQueue != null) {
			mQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void releaseMemory() {
	}

}
