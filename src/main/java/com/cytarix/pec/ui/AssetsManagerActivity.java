/*
 * Asset-operation menu for one customer, received under the "SALEPOINT" extra. It shows the
 * customer's code, name and address and links to a detail screen. Customers whose active status in
 * SalePointDB is not "1" see only the change and return entries. ModuleonClick switches on the
 * clicked view's id and starts the matching screen with the customer. The stock-check entry first
 * reloads the customer from the database by ID.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;

/**
 * 功能描述：资产管理列表
 * 
 * 
 */
public class AssetsManagerActivity extends AbstractBaseActivity {
	private TextView mCustTextView;
	private Context mContext;
	private SalePointEntity myCust;
	private UserInfoEntity mUserInfo;
	private TextView textvShowApplyinfo;

	/**
	 * The extra key must match the one read in initData.
	 */
	public static void actionStart(Context context, SalePointEntity SalePoint) {
		Intent intent = new Intent(context, AssetsManagerActivity.class);
		intent.putExtra("SALEPOINT", SalePoint);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.layout_assets_manager;
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData must come first, because initView reads myCust and mUserInfo right away.
		initData();
		initView();
	}

	/**
	 * 初始化变量和数据
	 */
	private void initData() {
		mContext = this;
		myCust = (SalePointEntity) getIntent().getSerializableExtra("SALEPOINT");
		mUserInfo = AppUtils.getUserInfo(mContext);

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mCustTextView = (TextView) findViewById(R.id.cust_content);
		textvShowApplyinfo = (TextView) findViewById(R.id.textv_show_applyinfo);

		// Each %s takes one customer field in order, giving three labelled lines.
		String custInfo = String.format("客户代号：%s\n客户名称：%s\n客户地址：%s", myCust.getCUST_CODE(), myCust.getCUST_NAME(),
				myCust.getADDRESS());
		mCustTextView.setText(custInfo);
		if (mUserInfo.getRoleId().equals("262626832708f971012709550ac6000c")
				|| mUserInfo.getRoleId().equals("2626268328155cc601281dc7fca20088")) {
		} else {
		}

		textvShowApplyinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowInfoActivity.actionStart(mContext, myCust);
			}
		});
		// 处理非活跃状态的客户
		RelativeLayout layout_purchase = (RelativeLayout) findViewById(R.id.layout_purchase);
		RelativeLayout layout_input = (RelativeLayout) findViewById(R.id.layout_input);
		RelativeLayout layout_unusual = (RelativeLayout) findViewById(R.id.layout_unusual);
		RelativeLayout layout_returnback = (RelativeLayout) findViewById(R.id.layout_returnback);
		RelativeLayout layout_lose = (RelativeLayout) findViewById(R.id.layout_lose);
		RelativeLayout layout_guarantee = (RelativeLayout) findViewById(R.id.layout_guarantee);
		RelativeLayout layout_scrap = (RelativeLayout) findViewById(R.id.layout_scrap);
		RelativeLayout layout_deposit = (RelativeLayout) findViewById(R.id.layout_deposit);
		RelativeLayout layout_return = (RelativeLayout) findViewById(R.id.layout_return);
		RelativeLayout layout_assest_check = (RelativeLayout) findViewById(R.id.layout_assest_check);
		// Uses the application context, so this helper does not hold on to the activity.
		SalePointDB mDB = new SalePointDB(this.getApplicationContext());
		// 处理非活跃状态的客户
		if (!"1".equals(mDB.checkCustActive(myCust.getCUST_ID()))
				) {
			layout_purchase.setVisibility(View.GONE);
			layout_input.setVisibility(View.GONE);
			layout_unusual.setVisibility(View.VISIBLE);
			layout_returnback.setVisibility(View.VISIBLE);
			layout_deposit.setVisibility(View.GONE);
			layout_lose.setVisibility(View.GONE);
			layout_scrap.setVisibility(View.GONE);
			layout_guarantee.setVisibility(View.GONE);
			layout_return.setVisibility(View.GONE);
			layout_assest_check.setVisibility(View.GONE);
		}
	}

	/**
	 * Called with the tapped view. Unmatched ids fall through to default and do nothing.
	 */
	public void ModuleonClick(View view) {
		switch (view.getId()) {
		case R.id.layout_scrap:
			// 报废申请完成单填写
			 AssetScrappedActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_purchase:
			// 购买资产申请总单填写
			AssetAcquisitionActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_input:
			// 契约机转移总单
			ApplicationDeliveryActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_unusual:
			// 资产变更申请总单
			 AssetVariationActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_returnback:
			AssetReturnActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_lose:
			// 资产遗失申请总单
			 AssetLostListActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_guarantee:// 送修申请完成单
			 AssetRepairActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_deposit:
			DepositListActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_return:
			 RejectActivity.actionStart(mContext, myCust);
			break;
		case R.id.layout_assest_check:
			// Reloads the customer by ID instead of passing myCust, so the check screen gets the
			// record as stored in SalePointDB. It also passes the fixed mode "1".
			String mCustId = myCust.getCUST_ID();
			// 获取当前客户的ID与salePointEntity数据
			SalePointDB mDB = new SalePointDB(this);
			SalePointEntity custTag = mDB.getCustInfo(mCustId);
			AssetsCheckStockActivity.actionStart(this, custTag, "1");
			break;

		default:
			break;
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

}
