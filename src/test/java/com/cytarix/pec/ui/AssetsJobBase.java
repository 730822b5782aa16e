/*
 * The shared setup for the asset job tests. Before each test, login starts the stub server, grants
 * runtime permissions, fakes a device id and mounted storage, runs a full initial sync for
 * employee S001 and writes the preferences a real login leaves. The helpers open screens through
 * the home page's JS bridge or the customer asset screen and follow started Intents. They wait on
 * the main looper while background threads answer. Server data is read and changed in StubServer's
 * tables through seed and row. After each test, logout stops the server, deletes the local
 * database and clears GlobalSync's login state.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * 资产作业测试的共用部分：服务端替身、业务员 S001 的初始化同步与登录偏好（与 LoginActivity 写入的相同），
 * 由首页经 JS 桥（onJsPrompt）启动原生模块，等待网络应答。
 */
public abstract class AssetsJobBase {

	protected Application app;

	@Before
	public void login() throws Exception {
		// The stub server must be running before sync(true) below downloads the initial data from
		// it.
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// 存储卡已装（照片与数据库都放在那里）
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sync(true);
		// LoginActivity.convertMenu 与 updateSharedPreferences 写入的值
		app.getSharedPreferences("menu", Context.MODE_PRIVATE).edit().putBoolean("roleFlg", true).putString("roleName", "业务员")
				.putString("branchNo", "B001").commit();
		// These are the same login, password and employee code as the SyncInfo in sync, so screens
		// that read preferences see the employee whose data was downloaded.
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		e.putString(PreferencesKey.key_loginId, "S001").putString(PreferencesKey.key_passWord, "123456")
				.putString(PreferencesKey.key_empCode, "S001").putString(PreferencesKey.key_deptCode, "D001")
				.putString(PreferencesKey.key_roleId, "0008").putString(PreferencesKey.key_role, "业务员")
				.putString(PreferencesKey.key_series, "1").putBoolean(PreferencesKey.key_login_success, true).commit();
	}

	/** LoginActivity.setSyncInfo 的业务员包同步：init 为初始化下载，否则上传本地改动再增量下载 */
	protected void sync(boolean init) throws Exception {
		SyncInfo info = new SyncInfo();
		info.setCompanyName("pec");
		info.setEmpId("S001");
		info.setPwd("123456");
		info.setEmpCode("S001");
		info.setPackageName(app.getString(R.string.key_sync_base_ecrc));
		// A one-element array lets the anonymous Handler pass the result Bundle back to this
		// method.
		final Bundle[] result = new Bundle[1];
		new SyncOperation(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages with what 294 are kept. Every other message is ignored, so the
				// wait below ends only on that one.
				if (msg.what == 294) {
					result[0] = msg.getData();
				}
			}
		}, init, true, info).execute();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		// When SUCCESSFUL is false, the Bundle's ERROR string becomes the failure message.
		assertTrue(result[0].getString("ERROR"), result[0].getBoolean("SUCCESSFUL"));
	}

	@After
	public void logout() {
		StubServer.stop();
		new DBManager(app).deleteDB();
		// Clears the static sync manager and login info so the next test's login starts without
		// them.
		GlobalSync.syncManager = null;
		GlobalSync.loginInfo = null;
	}

	/** 等待后台线程与主线程消息（网络应答）直到条件成立 */
	protected static void waitUntil(Callable<Boolean> done) throws Exception {
		// Runs up to 400 rounds. Each round advances the main looper's clock 50 ms, checks the
		// condition, then sleeps 50 ms of real time for background threads, so the limit is about
		// 20 s of each.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// The timeout message carries the latest toast, to show what the screen last reported.
		throw new AssertionError("等待超时，最后的提示：" + ShadowToast.getTextOfLatestToast());
	}

	/** 等待一段时间内到达的应答 */
	protected static void settle(int millis) throws Exception {
		// millis / 50 uses integer division, so settle(500) runs 10 rounds and settle(0) runs
		// none. The final idle then runs whatever is due.
		for (int i = 0; i < millis / 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 首页 H5 调用 ZW_Frame_StartNativeModel，返回被启动的画面的 Intent */
	protected Intent bridge(String modelCode, String custId, String visitTaskId) throws Exception {
		Intent i = new Intent(app, MainWebView.class).putExtra("loginId", "S001");
		MainWebView home = Robolectric.buildActivity(MainWebView.class, i).setup().get();
		WebView wv = (WebView) home.findViewById(R.id.wv);
		// With custId null, only modelName and modelCode are sent. Otherwise custId and
		// visitTaskId follow, e.g. bridge("0001", "C001", "VT001") gives
		// {"modelName":"资产","modelCode":"0001","custId":"C001","visitTaskId":"VT001"}.
		String data = "{\"modelName\":\"资产\",\"modelCode\":\"" + modelCode + "\"" + (custId == null ? "" : ",\"custId\":\"" + custId
				+ "\",\"visitTaskId\":\"" + visitTaskId + "\"") + "}";
		JsPromptResult r = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
			}
		});
		// The prompt text has the form of a callHandler call naming ZW_Frame_StartNativeModel,
		// with the data object as its second argument. The started screen is then read from the
		// home activity.
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],"
				+ "\"args\":[\"ZW_Frame_StartNativeModel\"," + data + ",1]}", "", r);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertNotNull("没有启动画面", next);
		return next;
	}

	/** 客户的资产管理画面（与列表中点客户相同），点 moduleId 后被启动的画面的 Intent */
	protected Intent module(String custId, int moduleId) throws Exception {
		// The SALEPOINT extra is built from the local data filled by the initial sync, so custId
		// should be a synced customer.
		Intent i = new Intent(app, AssetsManagerActivity.class).putExtra("SALEPOINT", new SalePointDB(app).getCustInfo(custId));
		AssetsManagerActivity m = start(i);
		m.findViewById(moduleId).performClick();
		return next(m);
	}

	/** 首页 0408 →“我的申请”→ 未完成页，点第 pos 张单子，返回明细画面 */
	protected AllApplyDetialActivity myUnfinishedApply(int pos) throws Exception {
		NewAssetsCustActivity a = start(bridge("0408", null, null));
		settle(500);
		a.findViewById(R.id.tab_my_apply).performClick();
		AllApplyActivity all = start(next(a));
		all.findViewById(R.id.textv_unfinished).performClick();
		// Clicks row pos in each attached ApplyUnFinishedFragment, after switching to the
		// unfinished tab.
		for (android.support.v4.app.Fragment f : all.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.cytarix.pec.fragment.ApplyUnFinishedFragment) {
				clickRow((ListView) f.getView().findViewById(R.id.listv_show_info), pos);
			}
		}
		return start(next(all));
	}

	/** 点击（画面用真实时间防连击：两次点击至少隔 1 秒）；画面设为不可点的视图用户点不了 */
	protected static void tap(View v) throws Exception {
		// 1010 ms stays just over the 1 s guard. performClick returns false when no click listener
		// is set, so the assertion also fails for a view without one.
		Thread.sleep(1010);
		assertTrue(v.isClickable() && v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 等待 Toast 出现并返回其文字 */
	protected static String toast(final String expected) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// An exact match on the latest toast only. If an earlier step already left this
				// text as the latest toast, the wait returns at once.
				return expected.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** 等待对话框出现，核对其文字并点“确定” */
	protected static void confirm(final String message) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// String.valueOf turns a null message into "null" instead of throwing. The text is
				// matched as a substring.
				return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(message);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 列表有行后点第 pos 行 */
	protected static void clickRow(final ListView l, int pos) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for at least one row, but does not check that row pos exists.
				return l.getAdapter() != null && l.getAdapter().getCount() > 0;
			}
		});
		Thread.sleep(1010);
		// The row view passed is a fresh one from getView, and pos also serves as the item id.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 扫码画面（替身）返回的编码 */
	protected static void scan(Activity a, String code) {
		// Takes the next started-for-result Intent as the scanner's and answers it with RESULT_OK,
		// the code and a 1×1 bitmap. It throws if nothing was started for result.
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("codedContent", code)
				.putExtra("codedBitmap", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
	}

	/** GPS 定位到 (lat, lng) */
	protected void locate(double lat, double lng) throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		l.setAccuracy(5);
		shadowOf(lm).simulateLocation(l);
		// settle(200) runs four 50 ms rounds so listeners receive the fix.
		settle(200);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the Intent's component name, so an Intent without a component
		// cannot be started here. setup takes the activity through create, start and resume before
		// returning it.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 画面上被启动的下一个画面（跳过权限请求） */
	protected static Intent next(Activity a) {
		Intent n;
		// Pops started Intents until one has a component. Those without a component, such as
		// permission requests, are dropped, and null means nothing else was started.
		while ((n = shadowOf(a).getNextStartedActivity()) != null && n.getComponent() == null) {
		}
		return n;
	}

	/** 画面上所有可见的文字 */
	protected static String text(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	private static void collect(View v, StringBuilder b) {
		// Invisible and gone views are skipped together with all their children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Buttons and edit boxes are TextViews too, so their text is included. Each piece ends
			// with '|', e.g. three labels give 微信|支付宝|对公|.
			b.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** 在服务端表中加一行“列, 值…” */
	protected static Map<String, String> seed(String table, String... cv) {
		Map<String, String> r = new java.util.LinkedHashMap<String, String>();
		// cv must alternate column and value. An odd count throws on the last column.
		for (int i = 0; i < cv.length; i += 2) {
			r.put(cv[i], cv[i + 1]);
		}
		// The returned map is the one added, so a test can still change the seeded row later.
		StubServer.table(table).add(r);
		return r;
	}

	/** 服务端表中满足“列, 值…”的行 */
	protected static Map<String, String> row(String table, String... cv) {
		for (Map<String, String> r : StubServer.table(table)) {
			boolean ok = true;
			for (int i = 0; i < cv.length; i += 2) {
				// A column the row lacks never matches, since equals(null) is false. With no pairs
				// given, the first row is returned.
				ok &= cv[i + 1].equals(r.get(cv[i]));
			}
			if (ok) {
				return r;
			}
		}
		return null;
	}
}
