package com.cytarix.zwframeh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.webview.MainWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * H5首页经JS桥（ZWH5Frame.callHandler，页面以prompt调用）调起的各模块：结果经回调返回页面
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeModulesTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start(18080);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** 按登录时写的设置登录（业务员S001 或 主管），打开H5首页 */
	static MainWebView home(boolean salesman) {
		Context ctx = RuntimeEnvironment.getApplication();
		String emp = salesman ? "S001" : "M001";
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LoginId", emp).putString("EmpCode", emp)
				.putString("PassWord", "123456").putString("DeptCode", "D001").putBoolean("LoginSuccess", true).commit();
		ctx.getSharedPreferences("menu", 0).edit().putBoolean("roleFlg", salesman).putString("branchNo", "D001")
				.putString("menuAndRole", "{\"menu\":{\"ret\":{\"status\":\"01\"}}}").commit();
		return Robolectric.buildActivity(MainWebView.class).setup().get();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.wv);
	}

	/** 页面调用 ZWH5Frame.callHandler(module, data, function)，返回页面收到的回调参数（没有回调时为null） */
	static JSONObject call(Activity a, String module, String data) throws Exception {
		WebView wv = web(a);
		wv.loadUrl("about:blank");
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		String msg = "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"" + module
				+ "\"," + data + ",5]}";
		assertTrue(shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1:18080/h5/", msg, "", result));
		assertEquals(200, new JSONObject(result.getStringResult()).getInt("code"));
		ShadowLooper.idleMainLooper();
		return answer(a);
	}

	/** 页面最近收到的回调参数 */
	static JSONObject answer(Activity a) throws Exception {
		String url = shadowOf(web(a)).getLastLoadedUrl();
		String head = "javascript:ZWH5Frame.callback(5,";
		return url.startsWith(head) ? new JSONObject(url.substring(head.length(), url.length() - 1)) : null;
	}

	/** 等后台线程把回调交给页面 */
	static JSONObject await(Activity a) throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			JSONObject r = answer(a);
			if (r != null) {
				return r;
			}
			Thread.sleep(100);
		}
		return null;
	}

	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	/** 相机写出的一张JPEG照片 */
	static void writeJpeg(String path) throws Exception {
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** 相机界面把照片写到EXTRA_OUTPUT指定的文件并以RESULT_OK返回 */
	static void shoot(Activity a, IntentForResult r) throws Exception {
		Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeJpeg(out.getPath());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
	}

	static String code(String c) {
		return "{\"modelName\":\"m\",\"modelCode\":\"" + c + "\"}";
	}

	/** 各modelCode打开业务员或主管的界面；拜访内容的客户取自本地库 */
	@Test
	public void nativeModulesOpenTheirScreensByRole() throws Exception {
		MainWebView a = home(true);
		String[][] salesman = { { "0407", ".ui.MenuCheckStockActivity" }, { "0408", ".ui.NewAssetsCustActivity" },
				{ "0409", ".ui.DisplayCostsMenuActivity" }, { "0410", ".ui.MenuMeritTimelyActivity" },
				{ "0411", ".ui.MenuScoreSortActivity" }, { "0414", ".ui.MenuProductChooseActivity" },
				{ "0415", ".ui.MenuPlanAllotActivity" }, { "0417", ".ui.MenuReportFormActivity" },
				{ "0418", ".ui.MenuManagerVisitActivity" }, { "0419", ".ui.MenuVisitLocusActivity" },
				{ "0420", ".ui.AssetsTableActivity" } };
		for (String[] s : salesman) {
			call(a, "ZW_Frame_StartNativeModel", code(s[0]));
			assertEquals(s[0], "com.cytarix.pec" + s[1], started(a));
		}
		// 拜访内容：页面把客户写进本地库，再以custId打开
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"insert\",\"actionName\":\"i\",\"tableName\":\"CUSTOMER\",\"tableData\":"
				+ "{\"CUST_ID\":\"C001\",\"CUST_NAME\":\"好又多便利店\",\"ACTIVE\":\"1\"}}");
		call(a, "ZW_Frame_SQLITE", "{\"action\":\"insert\",\"actionName\":\"i\",\"tableName\":\"CUSTOMER_INFO_EXTENSIO\",\"tableData\":"
				+ "{\"CUST_ID\":\"C001\",\"ADDRESS\":\"南京东路100号\",\"ACTIVE\":\"1\"}}");
		String[][] visit = { { "0001", ".ui.AssetsCheckStockActivity" }, { "0002", ".ui.ApplicationDeliveryActivity" },
				{ "0003", ".ui.AssetRepairActivity" }, { "0004", ".ui.DisplayApplyListActivity" },
				{ "0005", ".ui.AssetVariationActivity01" } };
		for (String[] s : visit) {
			call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"" + s[0] + "\",\"custId\":\"C001\",\"visitTaskId\":\"V1\"}");
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(s[0], "com.cytarix.pec" + s[1], next.getComponent().getShortClassName());
			SalePointEntity cust = null;
			for (String key : next.getExtras().keySet()) {
				if (next.getExtras().get(key) instanceof SalePointEntity) {
					cust = (SalePointEntity) next.getExtras().get(key);
				}
			}
			assertEquals(s[0], "好又多便利店", cust.getCUST_NAME());
		}

		MainWebView m = home(false);
		String[][] supervisor = { { "0407", ".ui.MenuCheckStockActivity01" }, { "0408", ".ui.AssetsMenuActivity" },
				{ "0409", ".ui.DisplayCostsMenuActivity01" } };
		for (String[] s : supervisor) {
			call(m, "ZW_Frame_StartNativeModel", code(s[0]));
			assertEquals(s[0], "com.cytarix.pec" + s[1], started(m));
		}
	}

	/** 分支：业务员/主管的拜访轨迹参数、未知模块、senderData缺字段；H5子模块、横屏报表、返回 */
	@Test
	public void dispatchBranchesAndFrameModules() throws Exception {
		MainWebView a = home(true);
		// 未知模块：不打开界面，也不回调
		assertNull(call(a, "ZW_Frame_Unknown", "{}"));
		assertNull(started(a));
		// 缺少visitTaskId：不打开界面，首页照常
		assertNull(call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0001\",\"custId\":\"C001\"}"));
		assertNull(started(a));
		assertFalse(a.isFinishing());
		// 拜访轨迹：roleFlag为6时带上部门与日期，否则为空
		call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0419\",\"roleFlag\":\"6\",\"deptCode\":\"D001\","
				+ "\"deptName\":\"华东营业所\",\"selectDate\":\"2024-01-05\"}");
		Intent locus = shadowOf(a).getNextStartedActivity();
		assertEquals("D001", locus.getStringExtra("deptCode"));
		assertEquals("2024-01-05", locus.getStringExtra("selectDate"));
		call(a, "ZW_Frame_StartNativeModel", "{\"modelName\":\"m\",\"modelCode\":\"0419\",\"roleFlag\":\"2\",\"deptCode\":\"D001\"}");
		assertEquals("", shadowOf(a).getNextStartedActivity().getStringExtra("deptCode"));

		// H5子模块：本应用服务器上的地址才加载
		String own = "http://127.0.0.1:18080/h5/#/visit/S001";
		call(a, "ZW_Frame_StartH5Model", "{\"modelName\":\"拜访\",\"modelCode\":\"0501\",\"urlStr\":\"" + own + "\"}");
		Activity h5 = Robolectric.buildActivity(com.cytarix.pec.webview.H5WebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(own, shadowOf(web(h5)).getLastLoadedUrl());
		call(a, "ZW_Frame_StartH5Model", "{\"modelName\":\"x\",\"modelCode\":\"0502\",\"urlStr\":\"http://example.org:18080/h5/\"}");
		h5 = Robolectric.buildActivity(com.cytarix.pec.webview.H5WebView.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertNull(shadowOf(web(h5)).getLastLoadedUrl());

		call(a, "ZW_Frame_LANDSCAPE", "{}");
		Activity report = Robolectric.buildActivity(com.cytarix.pec.webview.MobileReportWebView.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("http://127.0.0.1:18080/h5/#/mobile-report/1/", shadowOf(web(report)).getLastLoadedUrl());

		// 首页上的返回：询问是否退出；0103 回到原生界面
		call(a, "ZW_Frame_WebView", "{\"actionCode\":\"01\",\"actionName\":\"返回\",\"isMainPage\":true}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		call(report, "ZW_Frame_GOBACK_MAIN", "{}");
		assertTrue(report.isFinishing());
		call(a, "ZW_Frame_WebView", "{\"actionCode\":\"0103\",\"actionName\":\"返回\",\"isMainPage\":false}");
		assertTrue(a.isFinishing());
	}
}
