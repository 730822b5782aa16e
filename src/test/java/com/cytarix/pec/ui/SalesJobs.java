/*
 * Shared Robolectric helpers that reproduce the app's login and the page-to-native bridge, so
 * tests can start directly inside a module. login runs the same initialization sync as the login
 * screen and writes the account into preferences. startModule then builds the main web page, feeds
 * it a bridge prompt and returns the intent it started, and open builds that intent into an
 * activity. idle, tap and await drive the main looper: idle drains posted work, tap sends a touch
 * through the window, and await polls a condition while background threads finish.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.webview.MainWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** 第13号问题各测试共用：像 LoginActivity 那样同步并登录，像 H5 页面那样经 prompt 调用桥 */
final class SalesJobs {

	/**
	 * Only static helpers; the class is never instantiated.
	 */
	private SalesJobs() {
	}

	/** 与 LoginActivity 相同：按角色选同步包、初始化同步，再把账号写入偏好设置（updateSharedPreferences） */
	static Application login(String loginId, boolean roleFlg) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Grants the runtime permissions and sets a fixed device id on the telephony shadow before
		// the sync code asks for them.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// roleFlg picks the sync package: true selects key_sync_base_ecrc and false the manager
		// base. The same flag and branch B001 are stored in the menu preferences.
		app.getSharedPreferences("menu", Context.MODE_PRIVATE).edit().putBoolean("roleFlg", roleFlg)
				.putString("branchNo", "B001").commit();
		ConfigSync.key_sync_base = app.getString(roleFlg ? R.string.key_sync_base_ecrc : R.string.key_sync_base_manager);
		SyncInfo info = new SyncInfo();
		info.setCompanyName("pec");
		info.setEmpId(loginId);
		info.setPwd("123456");
		info.setEmpCode(loginId);
		info.setPackageName(ConfigSync.key_sync_base);
		// The one-element array lets the anonymous handler hand back the bundle. The handler runs
		// on the main looper, so result[0] is only set while the loop below idles it.
		final Bundle[] result = new Bundle[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only messages whose what is 294 are kept; all others are ignored.
				if (msg.what == 294) {
					result[0] = msg.getData();
				}
			}
		};
		// The sync runs in the background. The loop polls at most 600 times with 50 ms sleeps,
		// about 30 seconds, and idles the main looper each round so the handler receives the
		// result.
		new SyncOperation(app, handler, true, true, info).execute();
		for (int i = 0; i < 600 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A missing bundle fails with a timeout message, and an unsuccessful one fails with its
		// ERROR text.
		assertNotNull("同步未结束", result[0]);
		assertTrue(result[0].getString("ERROR"), result[0].getBoolean("SUCCESSFUL"));
		// Reads the user back from the freshly synced local database with the same password, then
		// writes the preference keys that mark the account as logged in.
		UserInfoEntity user = new SalePointDB(app).getUserInfo(loginId, "123456");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferencesKey.key_loginId, user.getLoginId())
				.putString(PreferencesKey.key_passWord, user.getPassWord()).putString(PreferencesKey.key_empCode, user.getEmpCode())
				.putString(PreferencesKey.key_deptCode, user.getDeptCode()).putString(PreferencesKey.key_roleId, user.getRoleId())
				.putString(PreferencesKey.key_role, user.getRole()).putString(PreferencesKey.key_series, user.getSeries())
				.putBoolean(PreferencesKey.key_login_success, true).commit();
		return app;
	}

	/** 登录后的主页 MainWebView，页面发出 ZW_Frame_StartNativeModel；返回被启动界面的 Intent */
	static Intent startModule(String senderData) throws Exception {
		// Each call builds a new MainWebView for M001, so the started intent is read from that
		// instance only.
		Intent home = new Intent(RuntimeEnvironment.getApplication(), MainWebView.class).putExtra("loginId", "M001");
		MainWebView main = Robolectric.buildActivity(MainWebView.class, home).setup().get();
		WebView wv = (WebView) main.findViewById(R.id.wv);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// Sends the JSON a page passes through prompt to call the ZW_Frame_StartNativeModel
		// handler, with senderData as the object argument and 1 in the function slot.
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\"," + senderData + ",1]}",
				"", result);
		// Idling runs the handler's posted work before the intent is read; the result is null if
		// nothing was started.
		idle();
		return shadowOf(main).getNextStartedActivity();
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup takes the activity through create, start, resume and visible; idling afterwards
		// runs whatever those callbacks posted.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return a;
	}

	/** root 下某类的全部视图，按布局顺序 */
	static <V extends android.view.View> java.util.List<V> views(android.view.View root, Class<V> cls) {
		// Unlike find in the test classes, a matching view is still searched inside, so nested
		// matches are returned too, each parent before its children.
		java.util.List<V> out = new java.util.ArrayList<V>();
		if (cls.isInstance(root)) {
			out.add(cls.cast(root));
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				out.addAll(views(g.getChildAt(i), cls));
			}
		}
		return out;
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** 像手指一样点在 v 的中心：触摸经窗口分发，落到那里可点的视图上 */
	static void tap(android.view.View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The centre is computed in window coordinates. Because DOWN and UP are dispatched from
		// the root view, whichever view at that point consumes the touch handles the tap.
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		idle();
	}

	/** 等后台线程（网络请求）把结果送回主线程；主线程时钟每次前进 100 毫秒（定位按间隔送结果） */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Polls up to 200 times. Each round sleeps 50 ms for background threads and then advances
		// the main looper clock by 100 ms so delayed messages fall due. After about 10 seconds of
		// real time (20 seconds of looper time) the final check fails with a timeout.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		assertTrue("超时", done.call());
	}
}
