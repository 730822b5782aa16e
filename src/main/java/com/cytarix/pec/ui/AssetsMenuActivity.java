/*
 * Top-level asset menu with two entries: ModuleonClick opens the customer asset list or the
 * warehouse list, depending on which view was tapped.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;

/**
 * 功能描述：资产模块
 * 
 */
public class AssetsMenuActivity extends AbstractBaseActivity {

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, AssetsMenuActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_assets_menu;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	/**
	 * Switches on the tapped view's id; layout_scrap opens the warehouse list here, not a scrap
	 * screen.
	 */
	public void ModuleonClick(View view) {
		switch (view.getId()) {
		case R.id.layout_assets_manage:// 客户资产管理
			MenuAssetsCustActivity.actionStart(this);
			break;
		case R.id.layout_scrap:// 仓库资产管理
			AssetsDepotListActivity.actionStart(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void releaseMemory() {

	}

}
