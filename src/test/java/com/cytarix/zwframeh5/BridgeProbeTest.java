package com.cytarix.zwframeh5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.webview.MainWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeProbeTest {

	@Before
	public void up() throws Exception {
		StubServer.start(18080);
	}

	@After
	public void down() {
		StubServer.stop();
	}

	static MainWebView home(boolean salesman) {
		Context ctx = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LoginId", "S001").putString("EmpCode", "S001")
				.putString("PassWord", "123456").putString("DeptCode", "D001").putBoolean("LoginSuccess", true).commit();
		ctx.getSharedPreferences("menu", 0).edit().putBoolean("roleFlg", salesman).putString("branchNo", "B001")
				.putString("menuAndRole", "{\"m\":1}").commit();
		return Robolectric.buildActivity(MainWebView.class).setup().get();
	}

	static String call(Activity a, String module, String data) {
		WebView wv = (WebView) a.findViewById(R.id.wv);
		WebChromeClient client = shadowOf(wv).getWebChromeClient();
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		String msg = "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"" + module + "\","
				+ data + ",7]}";
		client.onJsPrompt(wv, "http://127.0.0.1/", msg, "", result);
		ShadowLooper.idleMainLooper();
		System.out.println("PROMPT " + module + " -> " + result.getStringResult());
		Intent next = shadowOf(a).peekNextStartedActivity();
		System.out.println("  started " + (next == null ? null : next.getComponent()));
		String url = shadowOf(wv).getLastLoadedUrl();
		System.out.println("  url " + url);
		return url;
	}

	static void shoot(Activity a) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		System.out.println("  for result " + r.intent + " " + r.requestCode);
		android.net.Uri out = r.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		System.out.println("  output " + out);
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath());
		b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, f);
		f.close();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		System.out.println("  url " + shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void probeCamera() throws Exception {
		MainWebView a = home(true);
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = "com.android.camera";
		ri.activityInfo.name = "com.android.camera.Camera";
		ri.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
		ri.activityInfo.applicationInfo.flags = android.content.pm.ApplicationInfo.FLAG_SYSTEM;
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), ri);
		call(a, "ZW_Camera_Available", "{}");
		call(a, "ZW_Camera_TakePhoto", "{\"imageSize\":\"1\",\"compress\":\"0.5\",\"imageName\":\"\"}");
		shoot(a);
		call(a, "ZW_Camera_TakePhotoFront", "{\"imageSize\":\"1\",\"compress\":\"0.5\",\"imageName\":\"\"}");
		shoot(a);
		java.io.File local = new java.io.File(com.cytarix.pec.util.SDCardUtils.getLocalImgPath(a));
		for (String n : local.list()) System.out.println("  LOCAL " + n);
		String name = local.list()[0];
		call(a, "ZW_Photo_ViewPhotos", "{\"imgName\":\"" + name + "\"}");
		call(a, "ZW_Photo_SavePhotos", "{\"imageName\":\"x.jpg\",\"imgSrc\":\"data:image/png;base64,AAAA\",\"imageSize\":\"1\"}");
		call(a, "ZW_Photo_Delete", "{\"imgNames\":[\"x.jpg\"]}");
		call(a, "ZW_Photo_Upload", "{\"imgNames\":[\"" + local.list()[1] + "\"]}");
		Thread.sleep(3000);
		ShadowLooper.idleMainLooper();
		System.out.println("  url " + shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
		call(a, "ZW_Photo_Save", "{\"imgNames\":[\"" + name + "\"]}");
		call(a, "ZW_Photo_UploadAll", "{}");
		Thread.sleep(3000);
		ShadowLooper.idleMainLooper();
		System.out.println("  url " + shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
		System.out.println("  FILES " + StubServer.TABLES.keySet());
		call(a, "ZW_Camera_TakePhoto_MULTI", "{}");
		call(a, "ZW_QRcode", "{}");
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", "A123"));
		ShadowLooper.idleMainLooper();
		System.out.println("  url " + shadowOf((WebView) a.findViewById(R.id.wv)).getLastLoadedUrl());
	}

	@Test
	public void probeData() throws Exception {
		MainWebView a = home(true);
		call(a, "ZW_Map_NowLocation", "{}");
		call(a, "ZW_Map_Distance", "{\"coordinateA\":{\"latitude\":31.2350,\"longitude\":121.48},\"coordinateB\":{\"latitude\":31.2380,\"longitude\":121.475}}");
		call(a, "ZW_Frame_MODIFY_Sales", "{\"longitude\":121.48,\"latitude\":31.235}");
		call(a, "ZW_Frame_MODIFY_POINT", "{}");
		call(a, "ZW_Frame_Self_Point", "{\"longitude\":121.48,\"latitude\":31.235}");
		call(a, "ZW_Map_StartPage", "{\"mapZoomLevel\":15,\"distance\":1000,\"annotationAction\":\"a\",\"menu\":{\"menu1\":{\"menuName\":\"a\",\"menuCode\":\"1\",\"menuUrl\":\"u\"},\"menu2\":{\"menuName\":\"b\",\"menuCode\":\"2\",\"menuUrl\":\"v\"}}}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"insert\",\"actionName\":\"i\",\"tableName\":\"CUSTOMER\",\"tableData\":{\"CUST_ID\":\"C009\",\"CUST_NAME\":\"店\"}}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"update\",\"actionName\":\"u\",\"tableName\":\"CUSTOMER\",\"tableData\":{\"CUST_NAME\":\"新店\"},\"primaryKey\":{\"CUST_ID\":\"C009\"}}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"select\",\"actionName\":\"s\",\"sql\":\"select CUST_ID,CUST_NAME from CUSTOMER\",\"fields\":[\"CUST_ID\",\"CUST_NAME\"]}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"delete\",\"actionName\":\"d\",\"tableName\":\"CUSTOMER\",\"primaryKey\":{\"CUST_ID\":\"C009\"}}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"table\",\"actionName\":\"t\",\"sql\":\"create table T1(A text)\"}");
		call(a, "ZW_Frame_MUNU_ROLES", "{}");
		call(a, "ZW_Log_Save", "{\"msg\":\"hello\"}");
		call(a, "ZW_Frame_VISIT_CUST_CHECK", "{\"custId\":\"C001\"}");
		call(a, "ZW_Frame_VISIT_CUST_CHECK_ASSET", "{\"custId\":\"C001\"}");
		call(a, "ZW_Frame_SHARE_TO_WEIXIN", "{\"shareType\":\"02\",\"text\":\"hi\"}");
		System.out.println("  dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
		call(a, "ZW_FRAME_PRINT_SDK_MENU", "{\"title\":[\"a\",\"b\"],\"content\":[{\"data\":[\"1\",\"2\"]}]}");
		call(a, "ZW_Frame_PRINT_SDK", "{\"title\":\"T\",\"titleFontSize\":\"1\",\"titleFontLocation\":\"middle\",\"isTitleWeight\":true,\"custInfoContent\":{\"marginLeft\":\"1\",\"itemSpacing\":\"2\",\"content\":[{\"data\":[\"客户\",\"C001\"]}]},\"productConent\":{\"content\":[]},\"payforInfoContent\":{\"content\":[]}}");
		call(a, "ZW_Frame_StartH5Model", "{\"modelName\":\"x\",\"modelCode\":\"1\",\"urlStr\":\"http://127.0.0.1:18080/h5/#/x\"}");
		call(a, "ZW_Frame_LANDSCAPE", "{}");
		call(a, "ZW_Frame_WebView", "{\"actionCode\":\"01\",\"actionName\":\"x\",\"isMainPage\":true}");
		call(a, "ZW_Product_Save", "{\"msg\":\"p1\"}");
		System.out.println("  finishing " + a.isFinishing());
	}

	@Test
	public void probe() throws Exception {
		MainWebView a = home(true);
		String[] codes = { "0407", "0408", "0409", "0410", "0411", "0414", "0415", "0417", "0418", "0419", "0420" };
		for (String c : codes) {
			call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"x\",\"modelCode\":\"" + c + "\"}");
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null) {
				try {
					Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
					System.out.println("  OPENED " + i.getComponent().getShortClassName());
				} catch (Throwable t) {
					System.out.println("  FAIL " + c + " " + t);
					t.printStackTrace(System.out);
				}
			}
		}
		for (String c : new String[] { "0001", "0002", "0003", "0004", "0005" }) {
			call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"x\",\"modelCode\":\"" + c + "\",\"custId\":\"C001\",\"visitTaskId\":\"V1\"}");
			Intent i = shadowOf(a).getNextStartedActivity();
			if (i != null) {
				try {
					Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
					System.out.println("  OPENED " + i.getComponent().getShortClassName());
				} catch (Throwable t) {
					System.out.println("  FAIL " + c + " " + t);
					t.printStackTrace(System.out);
				}
			}
		}
	}
}
