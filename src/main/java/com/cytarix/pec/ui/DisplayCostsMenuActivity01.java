/*
 * Shows the display-cost menu and turns a tap on a menu row into a screen for the logged-in
 * employee. initData reads the stored user info and the server base address, looks up the five row
 * views and hides three of them. ModuleonClick later reads those same fields to build each URL, so
 * initData has to run first. The review, search and xiefang rows open WebViewActivity with the
 * base address, a path, and the employee and department codes, while the case-over row opens a
 * native screen.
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

//陈列费用菜单
public class DisplayCostsMenuActivity01 extends AbstractBaseActivity {
	private UserInfoEntity mUserInfo;
	private String ipConfig;
	private Context mContext;
	private RelativeLayout layout_display_check;// 审核申请
	private RelativeLayout layout_display_collect;// 催收
	private RelativeLayout layout_display_pay;// 支付
	private RelativeLayout layout_display_apply;// 申请
	private RelativeLayout layout_display_serch;// 查询

	/**
	 * @param context
	 *            做转场启动 act
	 */

	public static void actionStart(Context context) {
		// Starts the menu from any context with no extras, because the user data is loaded in
		// initData instead.
		Intent intent = new Intent(context, DisplayCostsMenuActivity01.class);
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

	private void initData() {
		mContext = this;
		// Read once here; every URL built in ModuleonClick takes its employee and department codes
		// from this object.
		mUserInfo = AppUtils.getUserInfo(mContext);
		ipConfig = getString(R.string.ws_ip_merit_assets);
		layout_display_check = (RelativeLayout) findViewById(R.id.layout_display_check);
		layout_display_collect = (RelativeLayout) findViewById(R.id.layout_display_collect);
		layout_display_pay = (RelativeLayout) findViewById(R.id.layout_display_pay);
		layout_display_apply = (RelativeLayout) findViewById(R.id.layout_display_apply);
		layout_display_serch = (RelativeLayout) findViewById(R.id.layout_display_serch);
		// Review, search, case-over and xiefang stay visible. Collect, pay and apply are hidden
		// and have no branch in ModuleonClick either.
		layout_display_collect.setVisibility(View.GONE);
		layout_display_pay.setVisibility(View.GONE);
		layout_display_apply.setVisibility(View.GONE);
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

	/**
	 * Dispatches on the tapped view's id; ids without a branch, including the three hidden rows,
	 * do nothing.
	 */
	public void ModuleonClick(View v) {
		switch (v.getId()) {
		// For employee E001 in department D01 this builds base +
		// "/OnDemand/display/directorExamineAction.action?dirEmpCode=E001&dirDeptCode=D01". The
		// search and xiefang URLs name their parameters txtEmpCode/txtDeptCode instead.
		case R.id.layout_display_check: {
			// 审核
			String checkUrl = ipConfig
					+ "/OnDemand/display/directorExamineAction.action?dirEmpCode="
					+ mUserInfo.getEmpCode() + "&dirDeptCode="
					+ mUserInfo.getDeptCode();
			WebViewActivity.actionStart(mContext, "审核", checkUrl);// 打开审核
			break;
		}
		case R.id.layout_display_serch: {
			// 查询
			String serchUrl = ipConfig
					+ "/OnDemand/display/getApplyAllAction.action?txtEmpCode="
					+ mUserInfo.getEmpCode() + "&txtDeptCode="
					+ mUserInfo.getDeptCode();
			WebViewActivity.actionStart(mContext, "查询", serchUrl);// 打开费用查询
			break;
		}
		case R.id.layout_display_case_over: {
			AssetsCaseOverActivity01.actionStart(mContext);
			break;
		}
		case R.id.layout_display_xiefang: {
			// 查核协访
			String strUrl = ipConfig
					+ "/OnDemand/display/seeMarketAction.action?" + "txtEmpCode="
					+ mUserInfo.getEmpCode() + "&txtDeptCode="
					+ mUserInfo.getDeptCode();
			WebViewActivity.actionStart(mContext, "查核协访", strUrl);// 打开查核协访
			break;
		}
		default:
			break;
		}
	}
}
