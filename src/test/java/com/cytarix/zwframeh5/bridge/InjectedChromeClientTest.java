/*
 * Checks under Robolectric that InjectedChromeClient turns a prompt holding a JSON call
 * description into a static method call on the registered class and answers with a JSON code: a
 * matching call reaches Frame.callHandler, answers 200 and loads the callback as a javascript:
 * URL; a mismatched type list answers 500 and loads nothing.
 */
package com.cytarix.zwframeh5.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InjectedChromeClientTest {

	/** 与ZWH5FrameBase.callHandler同形的静态方法：页面经prompt调用，结果经回调返回页面 */
	public static class Frame {
		static String module;

		public static void callHandler(WebView webView, String senderModuleName, JSONObject senderData, JsCallback jsCallback) throws Exception {
			module = senderModuleName + ":" + senderData.getString("modelCode");
			// The first test expects this object verbatim inside the loaded javascript: URL.
			jsCallback.apply(new JSONObject().put("code", "0"));
		}
	}

	/**
	 * Sends one prompt with a receiver that does nothing, fails unless the client reports the
	 * prompt handled, and returns the result's string.
	 */
	private static String prompt(InjectedChromeClient client, WebView wv, String message) {
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		assertTrue(client.onJsPrompt(wv, "http://127.0.0.1/", message, "", result));
		return result.getStringResult();
	}

	@Test
	public void promptCallsStaticMethodAndCallbackReachesPage() throws Exception {
		WebView wv = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		InjectedChromeClient client = new InjectedChromeClient("ZWH5Frame", Frame.class);

		// The 3 in the function slot is the callback id that comes back in the loaded URL.
		String ret = prompt(client, wv, "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],"
				+ "\"args\":[\"ZW_Frame_StartNativeModel\",{\"modelCode\":\"0412\"},3]}");

		assertEquals("ZW_Frame_StartNativeModel:0412", Frame.module);
		assertEquals(200, new JSONObject(ret).getInt("code"));
		assertEquals("javascript:ZWH5Frame.callback(3,{\"code\":\"0\"})", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void unmatchedArgumentTypesAnswerError() throws Exception {
		WebView wv = new WebView(Robolectric.buildActivity(Activity.class).setup().get());
		InjectedChromeClient client = new InjectedChromeClient("ZWH5Frame", Frame.class);

		// The second argument is typed string where callHandler takes a JSONObject, so no method
		// matches.
		String ret = prompt(client, wv, "{\"method\":\"callHandler\",\"types\":[\"string\",\"string\",\"function\"],"
				+ "\"args\":[\"ZW_Frame_StartNativeModel\",\"0412\",0]}");

		assertEquals(500, new JSONObject(ret).getInt("code"));
		assertEquals(null, shadowOf(wv).getLastLoadedUrl());
	}
}
