/*
 * Loads the main web page for the stored user and branch into a WebView, and turns the back key
 * into a two-press exit that closes every activity tracked by ActivityCollector. initialization
 * builds and loads the URL, then hands over to the base class. onKeyDown keeps the time of the
 * last unconfirmed back press in mFirstKeyTime between calls. clearWebViewCache is a separate
 * public step.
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

public class MainWebView extends CommonWebBridgeActivity {

    private WebView wv;
    private ProgressBar pb;

    // ********* 对象 ********** //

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
        Log.i("********画面跳转的形式，跳转后账号：loginId" + loginId);
        Log.i("********全局变量的形式，账号：" + mUserInfo.getLoginId());

        // 加载H5——url
        String urlParams = (mUserInfo.getLoginId() + "/" + branchNo + "/android");
        // Example: login id u1 with no saved branch number gives <server>/#/main/u1//android,
        // because a missing branchNo defaults to an empty string. The stored user's login id is
        // used, not the intent's, which is only logged.
        url = getResources().getString(R.string.ws_ip_menu) + "/#/main/" + urlParams;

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
     * A failed database deletion is caught and printed, so the folder cleanup below still runs.
     * Each folder is passed to FileUtil only if it exists.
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
     * Time in milliseconds of the last back press that showed the quit hint. Starting at 0 makes
     * the first press always show it.
     */
    private long mFirstKeyTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        long mSecondKeyTime = System.currentTimeMillis();

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10,000 ms stores that time and shows the hint. A second press at
            // 11,500 ms comes 1,500 ms later, under 2,000, so all tracked activities finish.
            if ((mSecondKeyTime - mFirstKeyTime) < 2000) {

                ActivityCollector.finishAll();
            } else {
                mFirstKeyTime = mSecondKeyTime;
                ToastUtils.showToast(this, R.string.message_keyback_quit, Toast.LENGTH_SHORT);
            }
        }
        // Every key, not only back, is reported as handled, so none reaches the default handling.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
