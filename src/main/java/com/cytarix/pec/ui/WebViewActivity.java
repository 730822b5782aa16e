/*
 * Shows a server page in a WebView under a title bar whose text comes from the intent.
 * initialization enables JavaScript and DOM storage, turns off caching, and keeps link navigation
 * inside this WebView. It also drives a progress bar from load progress, exposes a JsInterface
 * object to page scripts, and finally loads the URL. The back key walks the page history before
 * leaving the screen, while the left title-bar button closes the screen at once.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.JsInterface;
import com.cytarix.pec.util.ToastUtils;

import singlewolf.logtofile.Log;

/**
 * 通用网页界面：标题栏显示传入的标题，WebView打开传入的网址（陈列费用申请、查询、审核、合格判定等服务器页面）
 */
public class WebViewActivity extends AbstractBaseActivity {

	private WebView mWebView;
	private ProgressBar mProgressBar;

	public static void actionStart(Context context, String title, String url) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_webview;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void initialization() {
		super.initialization();
		TextView title = (TextView) findViewById(R.id.textView_title_center);
		title.setText(getIntent().getStringExtra("title"));
		mProgressBar = (ProgressBar) findViewById(R.id.pb);
		mWebView = (WebView) findViewById(R.id.wv);

		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setDomStorageEnabled(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		// LOAD_NO_CACHE makes every load fetch content from the network rather than a local cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the clicked URL here and returning true keeps navigation inside this
				// WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("加载页面：" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.e("页面加载失败：" + failingUrl + "," + description);
				// A load error logs the failing URL and description and shows a retry toast.
				ToastUtils.showCenterToast(WebViewActivity.this, "连接服务器异常,请重试...");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 percent and shows for any lower value, so it reappears for
				// each new load.
				mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				mProgressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		// 陈列费用页面的“采集”调用 JsInterface.collection 打开陈列采集
		mWebView.addJavascriptInterface(new JsInterface(this), "JsInterface");
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void bindListener() {
		// The activity itself is the click listener; onClick only reacts to the left title-bar
		// button.
		findViewById(R.id.title_bar_left).setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		findViewById(R.id.title_bar_left).setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left) {
			finish();
		}
	}

	// 返回键先在网页内后退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the base-class teardown to free its resources.
		mWebView.destroy();
	}

	@Override
	public void releaseMemory() {
	}
}
