/*
 * Shows a server web page in a WebView. The URL is built from a host string resource, the user's
 * employee code and a chosen date. The page loads at start only if the network is connected. The
 * refresh button and the date dialog both call initWebView again. MyWebViewClient shows a progress
 * dialog while a page loads and swaps in an error view when loading fails. MyWebChromeClient turns
 * JavaScript alerts into native dialogs.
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

public class MenuMeritTimelyActivity extends AbstractBaseActivity {

	private WebView mWebShow;
	private TextView errorView;
	private TextView chooseDateView;
    private TextView refreshView;
	private Context mContext;
	private UserInfoEntity mUserInfo;
	private ProgressDialog mProgress;
	/**
	 * Starts as getDayBeforeNow(0) and is sent as the nowDate query parameter.
	 */
	private String mChooseDate;
	private String WEB_SERVICE_URL;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MenuMeritTimelyActivity.class);
		context.startActivity(intent);
	}

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_menu_merit_timely;
    }

	@Override
	protected void initialization() {
        super.initialization();
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		errorView = (TextView) findViewById(R.id.error_text);
        refreshView=(TextView)findViewById(R.id.refresh_data);
        chooseDateView=(TextView)findViewById(R.id.choose_date);
		// 初始化webview默认时间
		mChooseDate = DateTimeUtils.getDayBeforeNow(0);
		// When offline at start, the WebView is never set up here, and only the refresh button or
		// a date pick loads it later.
		if (!NetUtils.isConnected(mContext)) {
			ToastUtils.showCenterToast(mContext, R.string.message_net_error);
		} else {
			initWebView();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mWebShow = (WebView) findViewById(R.id.web_show);
		// Visibility is reset on each load, so a reload after an error shows the page again.
		mWebShow.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		WebSettings webSetting = mWebShow.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
		webSetting.setSupportMultipleWindows(true);
		String empCode = mUserInfo.getEmpCode();
		WEB_SERVICE_URL = getResources().getString(R.string.ws_ip_merit_ecrc);
		mWebShow.loadUrl("http://" + WEB_SERVICE_URL
				+ "/OnDemand/planAllot/planAlloBustAction.action?" + "empCode="
				+ empCode + "&nowDate=" + mChooseDate);
		// The clients are set after loadUrl is called, and every call to initWebView creates new
		// client objects.
		mWebShow.setWebChromeClient(new MyWebChromeClient());
		mWebShow.setWebViewClient(new MyWebViewClient());
	}

	private void showProgress() {
		// The dialog is created once and then reused. The isShowing check stops a second show
		// while a load is already in progress.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage("页面加载中...");
			mProgress.setCanceledOnTouchOutside(false);
		}
		if (!mProgress.isShowing()) {
			mProgress.show();
		}
	}

	private void cancelProgress() {
		if (mProgress != null&&mProgress.isShowing()){
            mProgress.cancel();
        }
	}

	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		return super.onKeyDown(keyCoder, event);
	}

    @Override
    protected void bindListener() {
        refreshView.setOnClickListener(this);
        chooseDateView.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        refreshView.setOnClickListener(null);
        chooseDateView.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_date:
                chooseDayDialog();
                break;
            case R.id.refresh_data:
                initWebView();
                break;
            default:
                break;
        }
    }
    
    private void chooseDayDialog() {
        // mDate[i] is the day i days before today, and dateItems holds the matching labels in the
        // same order. The dialog's index therefore selects from mDate.
        final String[] mDate={
                DateTimeUtils.getDayBeforeNow(0),
                DateTimeUtils.getDayBeforeNow(1),
                DateTimeUtils.getDayBeforeNow(2),
                DateTimeUtils.getDayBeforeNow(3)};
        String[] dateItems={
                DateTimeUtils.getSelectsDateString(mDate[0]),
                DateTimeUtils.getSelectsDateString(mDate[1]),
                DateTimeUtils.getSelectsDateString(mDate[2]),
                DateTimeUtils.getSelectsDateString(mDate[3])};
        AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
        builder.setIcon(R.drawable.tab_cust_pressed);
        builder.setTitle("选择日期");
        builder.setItems(dateItems, new DialogInterface.OnClickListener() {     
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A pick replaces the date and reloads the whole page through initWebView.
                mChooseDate=mDate[which];
                initWebView();
            }
        });
        builder.show();
    }
    
	@Override
	public void releaseMemory() {
		
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setMessage(message)
					.setNeutralButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							}).show();
			// The page's alert call returns at once, without waiting for the native dialog's
			// button.
			result.cancel();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		/**
		 * Every link the page follows is loaded in this same WebView instead of being handed off.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows progress on every page start, including redirects. onPageFinished closes it.
			showProgress();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			cancelProgress();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the WebView and shows the error text until the next initWebView call restores
			// them.
			mWebShow.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle("错误提示").setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("连接服务器异常,请重试...")
					.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
		}
	}
}
