/*
 * Opens the asset report page in the inherited web view screen, building its URL from a string
 * resource plus the current user's employee and department codes.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;

/**
 * 资产报表（H5模块0420）：打开资产服务器上当前员工、部门的资产报表页面
 */
public class AssetsTableActivity extends WebViewActivity {

	public static void actionStart(Context context) {
		UserInfoEntity userInfo = AppUtils.getUserInfo(context);
		StringBuilder url = new StringBuilder(context.getString(R.string.ws_ip_merit_assets));
		url.append("/OnDemand/assets/assetsTableAction.action?")
		.append("txtEmpCode=")
		.append(userInfo.getEmpCode())
		.append("&txtDeptCode=")
		.append(userInfo.getDeptCode());
		Intent intent = new Intent(context, AssetsTableActivity.class);
		intent.putExtra("title", "资产报表");
		intent.putExtra("url", url.toString());
		context.startActivity(intent);
	}
}
