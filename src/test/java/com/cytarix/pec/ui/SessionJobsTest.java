/*
 * Runs the app's session flows from the real LoginActivity against the stub server: first,
 * repeated and switched logins, forced and checked password changes, settings with update check,
 * log uploads and reset, home-page sync with photo upload, and exit. Tests type into fields and
 * click, then wait by idling the main looper between short sleeps while network threads run;
 * waitStarted, waitFor and latestDialogText are the waiting helpers. Outcomes are checked in
 * toasts and dialogs, in the local database through value, and in the stub server's tables and
 * received uploads. tearDown stops the server and deletes the database, so every test starts with
 * a first login.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.view.KeyEvent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Received;
import stubserver.StubServer;

/**
 * 启动、登录（首次/再次/切换账号）、修改密码、设置、日志上传、退出：从程序的真实入口开始，对服务端替身运行
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {

	/**
	 * The Robolectric application, set in setUp and used for preferences, resources and the
	 * database.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		// 用户在启动时允许了登录界面申请的权限
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// A fixed device id on the telephony shadow gives code that asks for one a value.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		// Deleting the local database after stopping the server makes the next test's login a
		// first login again.
		new DBManager(app).deleteDB();
	}

	/** 在登录界面输入账号密码并点登录，等到下一个界面打开（或超时），返回打开界面的Intent */
	static Intent login(LoginActivity login, String user, String pwd) throws InterruptedException {
		// 300 rounds of at least 100 ms each, about 30 seconds, to wait for the next screen.
		return login(login, user, pwd, 300);
	}

	/**
	 * rounds limits the wait; tests that expect no new screen pass a small count such as 1 or 5 so
	 * they end quickly.
	 */
	static Intent login(LoginActivity login, String user, String pwd, int rounds) throws InterruptedException {
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText(pwd);
		login.findViewById(R.id.btn_ok).performClick();
		return waitStarted(login, rounds);
	}

	/**
	 * Each round drains the main looper and then asks the shadow for the next started activity,
	 * sleeping 100 ms only when none has started yet. Returns null after rounds attempts.
	 * getNextStartedActivity takes the intent off the shadow's queue, so a later call does not see
	 * it again.
	 */
	static Intent waitStarted(Activity activity, int rounds) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < rounds && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				Thread.sleep(100);
			}
		}
		return next;
	}

	String value(String sql, String... args) {
		DBManager db = new DBManager(app);
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 程序在其他应用的进程中运行（多开）时，登录界面提示后中止（界面不初始化，启动随即中断），不能登录 */
	@Test
	public void cloneCheckStopsTheLoginScreen() {
		// Reporting a different package for this process uid triggers the login screen's clone
		// check.
		shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), "com.example.cloner");
		try {
			// The test expects setup to end with a NullPointerException after the check shows its
			// toast; setup completing normally fails the test.
			Robolectric.buildActivity(LoginActivity.class).setup();
			throw new AssertionError("多开时登录界面仍可使用");
		} catch (NullPointerException aborted) {
			assertEquals("检测到应用被多开中止运行", ShadowToast.getTextOfLatestToast());
		}
	}

	/** 业务员首次登录：网络测试、getAuth.do、初始化同步、进入主页 */
	@Test
	public void firstLoginOfSalesman() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// S001 logs in as a salesman: roleFlg becomes true, DEPT_EMP holds the synced row, and
		// LoginSuccess is set.
		Intent next = login(login, "S001", "123456");
		assertNotNull("没有进入主页：" + ShadowToast.getTextOfLatestToast(), next);
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		assertTrue(app.getSharedPreferences("menu", 0).getBoolean("roleFlg", false));
		assertEquals("张明", value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "S001"));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("LoginSuccess", false));
	}

	/** 主管首次登录：非业务员角色，主页地址带账号与分支机构 */
	@Test
	public void firstLoginOfSupervisorOpensMainPage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = login(login, "M001", "123456");
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		// M001 logs in with roleFlg stored as false.
		assertFalse(app.getSharedPreferences("menu", 0).getBoolean("roleFlg", true));
		assertEquals("李华", value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "M001"));

		MainWebView main = Robolectric.buildActivity(MainWebView.class, next).setup().get();
		WebView wv = (WebView) main.findViewById(R.id.wv);
		// The main page URL is the ws_ip_menu resource followed by the account M001 and branch
		// B001.
		assertEquals(app.getString(R.string.ws_ip_menu) + "/#/main/M001/B001/android", shadowOf(wv).getLastLoadedUrl());
	}

	/** 再次登录同一账号：本地校验密码后直接进入主页（不再同步）；密码错误被拒绝，下次登录重新初始化 */
	@Test
	public void repeatLoginChecksPasswordOffline() throws Exception {
		assertNotNull(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "123456"));
		// 服务器上的密码已改，本地校验仍用本地库中的密码
		StubServer.table("DEPT_EMP").get(0).put("PWD", "0");
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen prefills the last logged-in account.
		assertEquals("S001", ((EditText) again.findViewById(R.id.etUserName)).getText().toString());
		Intent next = login(again, "S001", "123456");
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());

		LoginActivity wrong = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A wrong password, given only 5 rounds, starts no screen, shows the login-error toast and
		// clears LoginSuccess.
		assertEquals(null, login(wrong, "S001", "111111", 5));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.message_login_error)));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("LoginSuccess", true));
	}

	/** 账号或密码为空时提示输入；主机网络测试不通过时改试下一个主机；服务器无应答时提示网络错误 */
	@Test
	public void emptyFieldsAndDeadHostAreRefused() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.etUserName);
		EditText pwd = (EditText) login.findViewById(R.id.etPassWord);
		// Each empty field gets its own error through setError; one round is enough because
		// nothing starts.
		login(login, "", "123456", 1);
		assertEquals(app.getString(R.string.error_login_empty), String.valueOf(user.getError()));
		login(login, "S001", "", 1);
		assertEquals(app.getString(R.string.error_password_empty), String.valueOf(pwd.getError()));

		// 保存的主机应答的不是网络测试的结果：改试列表中的下一个主机
		app.getSharedPreferences(app.getPackageName() + ".syncCofig", 0).edit()
				.putString(StringResource.settings_key_ws_address, "127.0.0.1:18080/h5").commit();
		Intent next = login(login, "S001", "123456");
		assertNotNull("没有进入主页：" + ShadowToast.getTextOfLatestToast(), next);

		// With the server stopped nothing answers, so after 30 rounds no screen has started and
		// the network-error toast has been shown.
		StubServer.stop();
		assertEquals(null, login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "M001", "123456", 30));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.message_net_error)));
	}

	/**
	 * Linear search of a stub table for the first row whose column equals val; returns null when
	 * no row matches.
	 */
	private Map<String, String> serverRow(String table, String col, String val) {
		for (Map<String, String> r : StubServer.table(table)) {
			if (val.equals(r.get(col))) {
				return r;
			}
		}
		return null;
	}

	/** 切换账号：先上传上一个账号改过的数据，再为新账号初始化 */
	@Test
	public void switchAccountUploadsOldUsersChangesFirst() throws Exception {
		assertNotNull(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "123456"));
		// Changes C002's contact mobile locally after S001's login, leaving an unsynced change to
		// upload.
		ContentValues values = new ContentValues();
		values.put("CONTACTOR_MOBILE", "13911112222");
		new DBManager(app).update("CUSTOMER", values, "CUST_ID = ?", new String[] { "C002" });

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Logging in as another account first shows the account-change dialog and starts nothing,
		// so one round returns null.
		assertEquals(null, login(login, "M001", "123456", 1));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.title_account_change), shadowOf(dialog).getTitle().toString());
		// Confirming the dialog leads to the main page. By then the server's C002 row carries
		// S001's new mobile, and the preferences, DEPT_EMP and menu settings belong to M001.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent next = waitStarted(login, 300);
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		assertEquals("13911112222", serverRow("CUSTOMER", "CUST_ID", "C002").get("CONTACTOR_MOBILE"));
		assertEquals("M001", PreferenceManager.getDefaultSharedPreferences(app).getString("LoginId", ""));
		assertEquals("李华", value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "M001"));
		// 角色、菜单为新账号的
		SharedPreferences menu = app.getSharedPreferences("menu", 0);
		assertFalse(menu.getBoolean("roleFlg", true));
		assertEquals("主管", menu.getString("roleName", ""));
		// menuAndRole must include module code 0407 for M001.
		assertTrue(menu.getString("menuAndRole", ""), menu.getString("menuAndRole", "").contains("0407"));
	}

	/** 初始密码654321：登录后强制修改密码，服务器、本地库与保存的密码都改为新密码，然后进入主页 */
	@Test
	public void initialPasswordMustBeChanged() throws Exception {
		// Passwords are stored as upper-case MD5 hex. Setting S001's server password to the hash
		// of the initial password makes login open ModifyPassWordActivity instead of the main
		// page.
		String initial = EncoderHandler.encodeByMD5("654321").toUpperCase();
		serverRow("DEPT_EMP", "EMP_ID", "S001").put("PWD", initial);
		Intent next = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "654321");
		assertEquals(ModifyPassWordActivity.class.getName(), next.getComponent().getClassName());

		ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class, next).setup().get();
		((EditText) modify.findViewById(R.id.id_et_old_pwd)).setText("654321");
		((EditText) modify.findViewById(R.id.id_et_new_pwd)).setText("abc12345");
		((EditText) modify.findViewById(R.id.id_et_sure_pwd)).setText("abc12345");
		modify.findViewById(R.id.id_btn_sure).performClick();
		// After the change, ModifyPassWordActivity starts the main page. The server and the local
		// DEPT_EMP row hold the new hash, while the PassWord preference keeps the plain new
		// password.
		next = waitStarted(modify, 100);
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		assertTrue(ShadowToast.showedToast("修改成功！"));
		String changed = EncoderHandler.encodeByMD5("abc12345").toUpperCase();
		assertEquals(changed, serverRow("DEPT_EMP", "EMP_ID", "S001").get("PWD"));
		assertEquals(changed, value("SELECT PWD FROM DEPT_EMP WHERE EMP_ID = ?", "S001"));
		assertEquals("abc12345", PreferenceManager.getDefaultSharedPreferences(app).getString("PassWord", ""));
	}

	/** 修改密码的检查：位数、旧密码、确认密码不一致时不提交 */
	@Test
	public void passwordChangeChecks() throws Exception {
		assertNotNull(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "123456"));
		ModifyPassWordActivity modify = Robolectric.buildActivity(ModifyPassWordActivity.class).setup().get();
		// Each case gives the old, new and confirm passwords and the expected toast: a
		// five-character new password, a wrong old password, a mismatched confirmation, and a new
		// password equal to the old one. All cases run in one activity and are checked one after
		// another through the latest toast.
		String[][] cases = { { "123456", "12345", "12345", "密码位数错误！" },
				{ "654321", "abc12345", "abc12345", "旧密码错误，请重写输入！" },
				{ "123456", "abc12345", "abc12346", "新密码和确认密码不一致，请重写输入！" },
				{ "123456", "123456", "123456", "旧密码和新密码一致，请重写输入！" } };
		for (String[] c : cases) {
			((EditText) modify.findViewById(R.id.id_et_old_pwd)).setText(c[0]);
			((EditText) modify.findViewById(R.id.id_et_new_pwd)).setText(c[1]);
			((EditText) modify.findViewById(R.id.id_et_sure_pwd)).setText(c[2]);
			modify.findViewById(R.id.id_btn_sure).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// No case may start a screen, and S001's server password must still be the hash of 123456.
		assertEquals(null, waitStarted(modify, 5));
		assertEquals(EncoderHandler.encodeByMD5("123456").toUpperCase(), serverRow("DEPT_EMP", "EMP_ID", "S001").get("PWD"));
	}

	/**
	 * Condition polled by waitFor; it may throw.
	 */
	interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Up to 300 rounds of idling the main looper, testing and sleeping 100 ms (about 30 seconds)
	 * before failing with the named wait.
	 */
	static void waitFor(String what, Check check) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("等待超时：" + what);
	}

	static String latestDialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when there is no AlertDialog or the latest one is no longer
		// showing, so a dismissed dialog never satisfies a wait.
		return d == null || !d.isShowing() ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Lists the entry names of an in-memory zip in stream order, without reading their contents.
	 */
	static List<String> zipEntries(byte[] zip) throws Exception {
		List<String> names = new ArrayList<String>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			names.add(e.getName());
		}
		in.close();
		return names;
	}

	/** 设置：显示版本、服务器、最后同步时间；检查更新；上传日志（简要、完整）；初始化后再登录为首次登录；退出 */
	@Test
	public void settingsShowUpdateUploadLogsResetAndExit() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(login(login, "S001", "123456"));
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Settings shows version 1.0, the server host and port, and the updateTime saved in the
		// update preferences, or "-" when none is saved.
		assertEquals("1.0", ((TextView) setting.findViewById(R.id.version)).getText().toString());
		assertEquals("127.0.0.1:18080", ((TextView) setting.findViewById(R.id.address)).getText().toString());
		assertEquals(app.getSharedPreferences("update", 0).getString("updateTime", "-"),
				((TextView) setting.findViewById(R.id.time)).getText().toString());

		// The update check finishes asynchronously, so waitFor idles until the no-update toast has
		// been shown.
		setting.findViewById(R.id.updateLayout).performClick();
		waitFor("已是最新版本", new Check() {
			public boolean ok() {
				return ShadowToast.showedToast(app.getString(R.string.message_no_update));
			}
		});

		// The log-upload row is tapped through SalesJobs.tap, a touch at its centre, instead of
		// performClick.
		SalesJobs.tap(setting.findViewById(R.id.logUploadLayout));
		waitFor("日志上传", new Check() {
			public boolean ok() {
				return latestDialogText().equals("日志上传成功！");
			}
		});
		String name = Received.firstName("upload_log", "");
		// The brief log uploaded to upload_log must be named S001_…_ws.zip and contain
		// daily/daily.txt.
		assertTrue(name, name.startsWith("S001_") && name.endsWith("_ws.zip"));
		assertTrue(zipEntries(Received.file("upload_log", name)).toString(),
				zipEntries(Received.file("upload_log", name)).contains("daily/daily.txt"));
		// Dismissing the success dialog means the next wait can only be satisfied by a new one.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		setting.findViewById(R.id.allUploadLayout).performClick();
		waitFor("完整日志上传", new Check() {
			public boolean ok() {
				return latestDialogText().equals("日志上传成功！");
			}
		});
		// 没有存储卡时完整日志也带数据库
		String full = Received.firstName("upload_log", "S001_full_");
		assertTrue(zipEntries(Received.file("upload_log", full)).toString(),
				zipEntries(Received.file("upload_log", full)).contains("unif.sqlite"));

		// Reset asks for confirmation. After the positive button, LoginId is emptied and S001's
		// DEPT_EMP row is gone, so the login below runs a full initialization and the row comes
		// back.
		setting.findViewById(R.id.resetLayout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("初始化设置成功"));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("LoginId", ""));
		assertEquals(null, value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "S001"));
		// 初始化后再次登录重新下载数据
		assertNotNull(login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "123456"));
		assertEquals("张明", value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "S001"));

		// Exit finishes both the settings screen and the login screen built at the start of the
		// test.
		setting.findViewById(R.id.exitLayout).performClick();
		assertTrue(setting.isFinishing());
		assertTrue(login.isFinishing());
	}

	/** 主页经桥接（页面的 prompt）打开原生模块 */
	static void bridge(MainWebView main, String modelCode) {
		// Sends the same prompt as SalesJobs.startModule, with an empty model name, to an existing
		// main page; it neither idles nor reads the started intent.
		WebView wv = (WebView) main.findViewById(R.id.wv);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\","
				+ "{\"modelName\":\"\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
	}

	/** 主页的数据同步（0412）：先上传本地修改、再下载，写同步日志并发给服务器；然后上传照片（0413）；按两次返回键退出 */
	@Test
	public void homeSyncPhotoUploadAndExit() throws Exception {
		Intent next = login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "S001", "123456");
		ContentValues values = new ContentValues();
		values.put("CONTACTOR_MOBILE", "13911113333");
		new DBManager(app).update("CUSTOMER", values, "CUST_ID = ?", new String[] { "C002" });
		// Counts the server's SYNC_LOG rows before syncing so the growth can be checked.
		final int logs = StubServer.table("SYNC_LOG").size();
		// Writes a five-byte file under the name S001|1.jpg in the image temp path, so photo
		// upload has exactly one file to send.
		File photo = new File(SDCardUtils.getImageTempPath(app, "S001|1.jpg"));
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { 1, 2, 3, 4, 5 });
		out.close();

		MainWebView main = Robolectric.buildActivity(MainWebView.class, next).setup().get();
		bridge(main, "0412");
		// The sync's result dialog asking whether to upload photos marks that the sync has
		// finished.
		waitFor("同步结果", new Check() {
			public boolean ok() {
				Dialog d = ShadowDialog.getLatestDialog();
				TextView content = d == null ? null : (TextView) d.findViewById(R.id.textView_content);
				return content != null && "数据同步成功！是否要上传照片？".equals(content.getText().toString());
			}
		});
		// The sync uploaded C002's changed mobile, added SYNC_LOG rows on the server, and left at
		// least two local sync_log rows for S001.
		assertEquals("13911113333", serverRow("CUSTOMER", "CUST_ID", "C002").get("CONTACTOR_MOBILE"));
		assertTrue(StubServer.table("SYNC_LOG").size() > logs);
		assertTrue(Integer.parseInt(value("SELECT COUNT(*) FROM sync_log WHERE EMP_CODE = ?", "S001")) >= 2);

		ShadowDialog.getLatestDialog().dismiss();
		// Module 0413 asks for confirmation first. After the positive button the result reports
		// one upload, the server holds all five bytes, and the temp file is deleted.
		bridge(main, "0413");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("照片上传结果", new Check() {
			public boolean ok() {
				return latestDialogText().contains("已上传:1个");
			}
		});
		assertEquals(5, Received.media("S001|1.jpg").length);
		assertFalse(photo.exists());

		// The first back press only shows the press-again toast; a second press finishes the main
		// page.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(app.getString(R.string.message_keyback_quit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
