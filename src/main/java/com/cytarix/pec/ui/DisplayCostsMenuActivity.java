/*
 * Shows the display-cost menu and routes each tapped entry to its screen. initData loads the user
 * and the server root from R.string.ws_ip_merit_assets and hides the check and collect entries.
 * ModuleonClick switches on the clicked view's id. The apply, search and assisted-visit entries
 * open WebViewActivity on a server page whose query carries the employee and department codes, and
 * the case-over and pay entries open AssetsCaseOverActivity with "CASE_OVER" or "PAY".
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;

public class DisplayCostsMenuActivity extends AbstractBaseActivity{
	private String ipConfig;
	private UserInfoEntity mUserInfo;
	private Context mContext;
	private RelativeLayout layout_display_check;//核查
	private RelativeLayout layout_display_collect;//费用收集

	public static void actionStart(Context context){
		Intent intent = new Intent(context, DisplayCostsMenuActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_display_costs_ment;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
	}
	
	/**
	 * ipConfig and mUserInfo are loaded here, before any tap, because ModuleonClick builds every
	 * URL from them.
	 */
	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		layout_display_check = (RelativeLayout) findViewById(R.id.layout_display_check);
		layout_display_collect = (RelativeLayout) findViewById(R.id.layout_display_collect);
		layout_display_check.setVisibility(View.GONE);//隐藏核查
		layout_display_collect.setVisibility(View.GONE);//隐藏费用收集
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

	/**处理陈列费用模块中点击事件
	 * @param view 被点击的模块
	 */
	public void ModuleonClick(View view){
		// Ids outside the five cases fall to default and do nothing; each web URL is ipConfig, a
		// page path and the query txtEmpCode=<employee code>&txtDeptCode=<department code>.
		switch (view.getId()) {
		//申请
		case R.id.layout_display_apply:
			StringBuilder applyUrl = new StringBuilder(ipConfig);
			applyUrl.append("/OnDemand/display/choiceMarketingAction.action?")
			.append("txtEmpCode=")
			.append(mUserInfo.getEmpCode())
			.append("&txtDeptCode=")
			.append(mUserInfo.getDeptCode());
			WebViewActivity.actionStart(mContext, "申请", applyUrl.toString());
			break;
			//查询
		case R.id.layout_display_serch:
			StringBuilder serchUrl = new StringBuilder(ipConfig);
			
			serchUrl.append("/OnDemand/display/getApplyAllAction.action?")
			.append("txtEmpCode=")
			.append(mUserInfo.getEmpCode())
			.append("&txtDeptCode=")
			.append(mUserInfo.getDeptCode());
			WebViewActivity.actionStart(mContext, "查询", serchUrl.toString());
			break;
			//陈列执行、完成
		case R.id.layout_display_case_over:
			// Execution and payment share AssetsCaseOverActivity; only the mode string passed to
			// it differs.
			AssetsCaseOverActivity.actionStart(mContext, "CASE_OVER");
			break;
			//陈列付款
		case R.id.layout_display_pay:
			AssetsCaseOverActivity.actionStart(mContext, "PAY");
			break;
			//查核协访
		case R.id.layout_display_xiefang:
			StringBuilder strUrl = new StringBuilder(ipConfig);
			strUrl.append("/OnDemand/display/seeMarketAction.action?")
			.append("txtEmpCode=")
			.append(mUserInfo.getEmpCode())
			.append("&txtDeptCode=")
			.append(mUserInfo.getDeptCode());
			WebViewActivity.actionStart(mContext, "查核协访", strUrl.toString());
			break;
		default:
			break;
		}
	}

	
}
