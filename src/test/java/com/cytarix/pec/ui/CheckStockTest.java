package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * 门店盘点（0407）：登录、同步后由H5页面经桥启动盘点模块
 */
@RunWith(RobolectricTestRunner.class)
public class CheckStockTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** 后台给业务员排一条今天的盘点任务 */
	private static void planTask(String id, String custId, String invCustCode) {
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("VISIT_TASK_ID", id);
		t.put("VISIT_TASK_CODE", "1");
		t.put("CUST_ID", custId);
		t.put("EMP_CODE", "S001");
		t.put("STATUS", "0");
		t.put("PLAN_S_DT", DateTimeUtils.GenerateBeginDate());
		t.put("PLAN_E_DT", DateTimeUtils.getFinalTime(0));
		t.put("VISIT_CUST_TYPE_ID", "01");
		t.put("ACTIVE", "1");
		t.put("COMPANY_CODE", "001");
		t.put("DEPT_CODE", "D001");
		t.put("ROLE_LEVEL", "5");
		t.put("FILLER1", invCustCode);
		StubServer.upsert("VISIT_TASK", t);
	}

	private static void idle(long ms) throws InterruptedException {
		for (long i = 0; i < ms; i += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 登录界面输入账号密码登录，同步完成后返回启动主页的 Intent */
	private Intent login(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		login.findViewById(R.id.btn_ok).performClick();
		Intent next = null;
		for (int i = 0; i < 400 && (next == null || next.getComponent() == null); i++) {
			idle(50);
			next = shadowOf(login).getNextStartedActivity();
			if (next != null) System.out.println("STARTED " + next);
		}
		System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNotNull("登录未完成", next);
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** 页面经 prompt 调 ZWH5Frame.callHandler 启动原生模块，返回被启动的界面 Intent */
	private Intent startModel(Intent home, String modelCode) throws Exception {
		MainWebView main = Robolectric.buildActivity(MainWebView.class, home).setup().get();
		WebView wv = (WebView) main.findViewById(R.id.wv);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\","
				+ "{\"modelName\":\"门店盘点\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertNotNull(result.getStringResult(), next);
		return next;
	}

	@Test
	public void salesmanChecksStock() throws Exception {
		planTask("VT001", "C001", "1000001");
		Intent module = startModel(login("S001"), "0407");
		assertEquals(MenuCheckStockActivity.class.getName(), module.getComponent().getClassName());
		MenuCheckStockActivity menu = Robolectric.buildActivity(MenuCheckStockActivity.class, module).setup().get();
		idle(100);
		ListView tasks = list(menu, 0);
		System.out.println("TASKS " + tasks.getAdapter());
		System.out.println("TASKS " + (tasks.getAdapter() == null ? -1 : tasks.getAdapter().getCount()));
		android.database.Cursor c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT VISIT_TASK_ID,PLAN_S_DT,DEPT_CODE,ROLE_LEVEL,FILLER1,STATUS FROM VISIT_TASK", null);
		while (c.moveToNext()) System.out.println("ROW " + c.getString(0) + " " + c.getString(1)+ " " + c.getString(2)+ " " + c.getString(3)+ " " + c.getString(4)+ " " + c.getString(5));
		c = new com.cytarix.framework.db.DBManager(app).rawQuery("SELECT INV_CUST_ID,CUST_ID,INV_CUST_CODE,ACTIVE FROM INVENTORY_CUSTOMER", null);
		while (c.moveToNext()) System.out.println("IC " + c.getString(0) + " " + c.getString(1)+ " " + c.getString(2)+ " " + c.getString(3));
		System.out.println("DEPT " + android.preference.PreferenceManager.getDefaultSharedPreferences(app).getAll());
		ListView custs = list(menu, 1);
		System.out.println("CUSTS " + (custs.getAdapter() == null ? -1 : custs.getAdapter().getCount()));
	}

	/** 盘点界面第 page 页（0 任务，1 客户）的列表 */
	private static ListView list(FragmentActivity menu, int page) {
		Fragment f = menu.getSupportFragmentManager().getFragments().get(page);
		return (ListView) f.getView().findViewById(R.id.listview);
	}
}
