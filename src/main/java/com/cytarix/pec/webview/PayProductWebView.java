/*
 * Opens the minus-products route in a WebView, building its parameters from the type, mpid and
 * count extras of the launching intent. It also turns the back key into a two-press exit that
 * closes every activity tracked by ActivityCollector. initialization loads the URL before the base
 * class's initialization runs. onKeyDown keeps the last hint time in mFirstKeyTime and hands keys
 * other than back to the superclass.
 */
package com.cytarix.pec.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.FileUtil;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.zwframeh5.CommonWebBridgeActivity;

import java.io.File;

import singlewolf.logtofile.Log;

public class PayProductWebView extends CommonWebBridgeActivity {

	private WebView wv;
	private ProgressBar pb;

	// ******** 对象

	private UserInfoEntity mUserInfo;

	private String url;
	private String loginId;

	@Override
	protected void initialization() {
		wv = (WebView) findViewById(R.id.wv);
		pb = (ProgressBar) findViewById(R.id.pb);

		mUserInfo = AppUtils.getUserInfo(this);

		SharedPreferences sp = getSharedPreferences("menu",
				Context.MODE_PRIVATE);
		String roleName = sp.getString("roleName", "");
		String branchNo = sp.getString("branchNo", "");
		String token = sp.getString("token", "");

		// 获取账号
		loginId = getIntent().getStringExtra("loginId");
		// A missing type extra reads as 0, which falls into the type 3 branch below.
		int type = getIntent().getIntExtra("type", 0);

		Log.i("********画面跳转的形式，跳转后账号：loginId" + loginId);
		Log.i("********全局变量的形式，账号：" + mUserInfo.getLoginId());

		// 加载H5——url
		String urlParams;
		// Example: type 2 with mpid A7 gives u1/2/A7/NO. Type 0 with count 2.5 gives u1/3/A7/2.5,
		// and a missing count gives 0.0. A missing mpid is concatenated as the text null.
		if (type == 1 || type == 2) {
			String MPID = getIntent().getStringExtra("mpid");
			urlParams = (mUserInfo.getLoginId() + "/" + type + "/" + MPID + "/NO");
		} else {
			// any other type is sent as type 3 together with the count
			float count = getIntent().getFloatExtra("count", 0);
			String MPID = getIntent().getStringExtra("mpid");
			urlParams = (mUserInfo.getLoginId() + "/" + 3
					+ "/"
					+ MPID
					+ "/" + count);
		}
		// The parameters are appended after the fragment marker, so they stay in the part of the
		// URL after the # sign.
		url = getResources().getString(R.string.ws_ip_menu).toString()
				+ "/#/minus-products/" + urlParams;

		Log.i("****加载主页面****");
		Log.i("****url****" + url);

		wv.loadUrl(url);
		super.initialization();

	}

    /**
     * 初始化信鸽推送
     */
    private void initXGPush() {
        XGPushManager.registerPush(this, mUserInfo.getLoginId(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
            }
        });
    }


	/**
	 * A failed database deletion is printed and the folder cleanup still runs. Each folder goes to
	 * FileUtil only if it exists.
	 */
	public void clearWebViewCache() {

		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}

		File appCacheDir = new File(getFilesDir().getAbsolutePath()
				+ "/webcache");
		Log.e("appCacheDir path=" + appCacheDir.getAbsolutePath());

		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
				+ "/webviewCache");
		Log.e("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

		if (webviewCacheDir.exists()) {
			FileUtil.deleteFile(webviewCacheDir);

		}
		if (appCacheDir.exists()) {
			FileUtil.deleteFile(appCacheDir);
		}

	}

	/**
	 * Millisecond time of the last back press that showed the quit hint. At 0, the first press
	 * always shows it.
	 */
	private long mFirstKeyTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long mSecondKeyTime = System.currentTimeMillis();

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: presses at 3,000 and 4,999 ms finish all tracked activities. With presses
			// at 3,000 and 5,000 ms, the second only stores its time and shows the hint again.
			if ((mSecondKeyTime - mFirstKeyTime) < 2000) {

				ActivityCollector.finishAll();
			} else {
				mFirstKeyTime = mSecondKeyTime;
				ToastUtils.showToast(this, R.string.message_keyback_quit, Toast.LENGTH_SHORT);
			}
			return true;
		}
		// Keys other than back go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
