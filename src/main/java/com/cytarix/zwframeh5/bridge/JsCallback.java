/*
 * Lets native code call back into a page: the object holds a callback index and the injected
 * object's name, and apply turns its arguments into a javascript: URL that calls that object's
 * callback with the index and loads it in the WebView. Only a weak reference to the WebView is
 * kept, so once the WebView has been collected apply throws JsCallbackException instead.
 */
package com.cytarix.zwframeh5.bridge;

import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 页面传入的回调函数：apply(...) 在页面中执行 {注入名}.callback(序号, 参数...)
 */
public class JsCallback {

	private final WeakReference<WebView> mWebViewRef;
	private final String mInjectedName;
	private final int mIndex;

	public JsCallback(WebView webView, String injectedName, int index) {
		mWebViewRef = new WeakReference<WebView>(webView);
		mInjectedName = injectedName;
		mIndex = index;
	}

	public void apply(Object... args) throws JsCallbackException {
		final WebView webView = mWebViewRef.get();
		if (webView == null) {
			throw new JsCallbackException("回调所属的WebView已被回收");
		}
		// With index 3 and args ("hi", 5, true), the script is
		// javascript:<name>.callback(3,"hi",5,true). A String is JSON-quoted and escaped, and any
		// other value is written with String.valueOf.
		StringBuilder sb = new StringBuilder("javascript:");
		sb.append(mInjectedName).append(".callback(").append(mIndex);
		for (Object arg : args) {
			sb.append(",");
			// 字符串按JS字符串传，JSON对象与数字、布尔值原样传
			sb.append(arg instanceof String ? JSONObject.quote((String) arg) : String.valueOf(arg));
		}
		final String script = sb.append(")").toString();
		// loadUrl只能在主线程调用
		if (Looper.myLooper() == Looper.getMainLooper()) {
			webView.loadUrl(script);
		} else {
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl(script);
				}
			});
		}
	}

	public static class JsCallbackException extends Exception {
		public JsCallbackException(String msg) {
			super(msg);
		}
	}
}
