/*
 * Shows the visit track page in a WebView, with the URL shaped by the user's role and by
 * department and date values passed in the starting intent. actionStart stores four string extras,
 * and initialization reads them back, hides the day view and loads the page only when the network
 * is connected. initWebView derives a role flag from the stored role id and lets a passed flag of
 * 6 override it. It then builds one of two URLs. Back first walks the WebView's history, and the
 * WebView clients manage a shared progress dialog, the error text and native JavaScript dialogs.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.ToastUtils;

import java.net.URLEncoder;

public class MenuVisitLocusActivity extends AbstractBaseActivity {

    /**
     * Set to offset 0 only when the first connectivity check passes.
     */
    private String			mChooseDate;
    /**
     * Looked up again on every initWebView call. It stays null after an offline start, which
     * onKeyDown checks for.
     */
    private WebView			mWebShow;
    private TextView		errorView;
    private TextView		refreshView;
    private TextView		chooseDateView;

    private ProgressDialog	mProgress;
    private UserInfoEntity	mUserInfo;

    private Context mContext;
    /**
     * Copied from the starting intent in initialization; each one is null when actionStart was
     * given null.
     */
    private String deptCode;
    private String deptName;
    /**
     * Only the value 6 changes behaviour; see initWebView.
     */
    private String visitRoleFlag;
    private String selectDate;
    /**
     * Host part of the page URL, read again from a string resource on each initWebView call.
     */
    private String WEB_SERVICE_URL;


    /**
     * @param visitRoleFlag 可以为null
     * @param selectDate 可以为null
     */
    public static void actionStart(Context context, String deptCode, String deptName 
    		                        ,String visitRoleFlag ,String selectDate ) {
        // The extras go under the keys deptCode, deptName, roleFlag and selectDate. initialization
        // reads the same keys, so a renamed key here needs the matching change there.
        Intent intent = new Intent(context, MenuVisitLocusActivity.class);
        intent.putExtra("deptCode", deptCode);
        intent.putExtra("deptName", deptName);
        intent.putExtra("roleFlag", visitRoleFlag);
        intent.putExtra("selectDate", selectDate);
        
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_menu_merit_timely;
    }

    @Override
    protected void bindListener() {
        // The activity itself is the click listener; the day view is registered but hidden.
        refreshView.setOnClickListener(this);
        chooseDateView.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        // Clears the listeners set in bindListener, so the views no longer point back to the
        // activity.
        refreshView.setOnClickListener(null);
        chooseDateView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Only refresh is handled; a tap on any other registered view does nothing.
        switch (v.getId()) {
            case R.id.refresh_data:
                initWebView();
                break;
        }
    }

    @Override
    protected void initialization() {
        super.initialization();
        // The extras below are read with getSerializableExtra and cast to String, which matches
        // the String values put by actionStart. A missing extra reads as null.
        mContext = this;
//      用户信息
        mUserInfo = AppUtils.getUserInfo(mContext);
//        部门编码
        deptCode=(String)this.getIntent().getSerializableExtra("deptCode");
//        部门名称
        deptName=(String)this.getIntent().getSerializableExtra("deptName");
//        用户角色标识
        visitRoleFlag=(String)this.getIntent().getSerializableExtra("roleFlag");
//        日期
        selectDate=(String)this.getIntent().getSerializableExtra("selectDate");
        // The layout is shared with other screens, so the title view is relabelled here.
        TextView title = (TextView) findViewById(R.id.title_plan);
        title.setText("拜访轨迹");
        errorView = (TextView) findViewById(R.id.error_text);
        refreshView = (TextView) findViewById(R.id.refresh_data);
        chooseDateView = (TextView) findViewById(R.id.choose_date);
        // INVISIBLE hides the day view but keeps its space in the layout.
        chooseDateView.setVisibility(View.INVISIBLE);
        // Offline, only a toast appears and the WebView is not set up. A later refresh tap still
        // calls initWebView without checking the network again.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext, R.string.message_net_error);
        } else {
            mChooseDate = DateTimeUtils.getDayBeforeNow(0);
            initWebView();
        }
    }

    /**
     * Each call puts the screen back into page mode, hides error text left by onReceivedError,
     * computes the role flag and URL afresh, and installs new clients.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mWebShow = (WebView) findViewById(R.id.web_show);
        mWebShow.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        WebSettings webSetting = mWebShow.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportMultipleWindows(true);
        // 判断用户角色
        String userRole = mUserInfo.getRoleId();
        // 用户ID
        String userID = mUserInfo.getLoginId();
        // 按角色ID确定角色标识，默认为 "3"
        String roleFlag = "3";
        // Four fixed role ids map to the flags 1, 2, 4 and 5; any other id keeps the default.
        if (userRole.equals("15552646A33544A29BA64902E08C311C")) {
            roleFlag = "1";
        } else if (userRole.equals("802DAAA0450343AE91753101D74B764A")) {
            roleFlag = "2";
        } else if (userRole.equals("2C270B8964A930B6E053146F600A61FA")) {
            roleFlag = "4";
        } else if (userRole.equals("2C270B8964A830B6E053146F600A61FA")){
        	roleFlag = "5";
        }
        //如果有传进来的标识信息，需要更新
        if (MenuVisitLocusActivity.this.visitRoleFlag!=null){
        	if ("6".equals(MenuVisitLocusActivity.this.visitRoleFlag)){
        		roleFlag = "6";
        	}
        }
        StringBuilder urlSb = new StringBuilder();
        WEB_SERVICE_URL=getResources().getString(R.string.ws_ip_merit_ecrc);

         //如果有传入的部门编码、名称信息，则需要更新
       try{
	        // Only flag 6 sends the department and optional date; the other flags send just role
	        // and user id. Example: flag 6, user U1, deptCode A1, deptName North Unit and
	        // selectDate null give
	        // ...visittrackmain.jsp?userRole=6&userID=U1&deptCode=A1&deptName=North+Unit with no
	        // sDate. Only deptName is URL-encoded, as UTF-8.
	        if ("6".equals(roleFlag)){
	        	urlSb.append("http://").append(WEB_SERVICE_URL)
	        	.append("/OnDemand/visittrack/visittrackmain.jsp?userRole=").append(roleFlag)
	        	.append("&userID=").append(userID)
	        	.append("&deptCode=").append(MenuVisitLocusActivity.this.deptCode)
	        	.append("&deptName=").append( URLEncoder.encode(MenuVisitLocusActivity.this.deptName,"utf-8") )
	        	.append(MenuVisitLocusActivity.this.selectDate == null ? "" : "&sDate=" + MenuVisitLocusActivity.this.selectDate);
	        	
	        }else{
	        	 // For flag 3 and user U1 the URL ends in visittrackmain.jsp?userRole=3&userID=U1.
	        	 urlSb.append("http://").append(WEB_SERVICE_URL)
	        	.append("/OnDemand/visittrack/visittrackmain.jsp?userRole=").append(roleFlag)
	        	.append("&userID=").append(userID);
	        }
	        
	        mWebShow.loadUrl(urlSb.toString());
	        mWebShow.setWebChromeClient(new MyWebChromeClient());
	        mWebShow.setWebViewClient(new MyWebViewClient());
        }catch (Exception e){
        	// URLEncoder.encode declares a checked exception, which the try block covers. On any
        	// exception the trace is printed, nothing is loaded and no clients are set.
        	e.printStackTrace();
        }
    }

    /**
     * The null check keeps one dialog for the activity. The isShowing check stops a second show
     * when onPageStarted fires again before onPageFinished.
     */
    private void showProgress() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setMessage("页面加载中...");
            mProgress.setCanceledOnTouchOutside(false);
        }
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    /**
     * Does nothing when no page has started yet or the dialog is already closed.
     */
    private void cancelProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        // Back steps through the WebView's history while it has any. After following one link, the
        // first Back returns to the visit page and the next goes to the default handling. After an
        // offline start mWebShow is null, so Back goes straight to the default.
        if ((keyCoder == KeyEvent.KEYCODE_BACK) && mWebShow != null && mWebShow.canGoBack()) {
            mWebShow.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCoder, event);
        }
    }

    @Override
    public void releaseMemory() {}

    /**
     * Keeps all navigation inside this WebView, so the history used by onKeyDown builds up here,
     * and ties the progress dialog and the error view to each load.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps links in this view instead of
            // handing them to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            cancelProgress();
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mWebShow.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle("错误提示")
                    .setIcon(android.R.drawable.ic_dialog_info) // 设置对话框图标
                    .setMessage("连接服务器异常,请重试...") // 设置显示的内容
                    .setPositiveButton("确  定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * Replaces the WebView's built-in JavaScript alert and confirm boxes with native dialogs.
     */
    public class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message).setNeutralButton("确定", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            }).show();
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(mContext).setMessage(message)
                    .setPositiveButton("确定", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            result.confirm();
                        }
                    })
                    .setNegativeButton("取消", new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            result.cancel();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            result.cancel();
                        }
                    }).show();
            return true;
        }
    }

}
