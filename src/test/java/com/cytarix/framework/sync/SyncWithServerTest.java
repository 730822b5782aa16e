/*
 * Robolectric tests that run a whole SyncOperation against the local StubServer. The cases are a
 * first download of the salesman's data, upload of a local edit with its SYNC_FLAG cleared, a
 * repeat download with nothing new, a sync without phone permission and a stopped server. setUp
 * starts the server, grants the permission, sets a device id and fills the ConfigSync statics from
 * app resources. tearDown stops the server, deletes the database and sets back the statics it
 * changed. Results come back through a main-looper Handler that sync polls.
 */
package com.cytarix.framework.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.h5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/**
 * 与服务端替身之间的同步：初始化下载、本地修改上传、无新内容的下载、服务器不可用
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncWithServerTest {

	private Application app;
	private DBManager db;

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// 与 GlobalApplication.initConfigSync 相同的设置
		ConfigSync.ws_SyncServiceURL = app.getString(R.string.sync_url_ecrc);
		ConfigSync.ws_TransputServiceURL = app.getString(R.string.transput_url_ecrc);
		String[] ips = app.getResources().getStringArray(R.array.ws_ip_sync_ecrc);
		ConfigSync.getIpDefault = ips[0];
		ConfigSync.getIPs = Arrays.asList(ips);
		ConfigSync.encryptPasswordMethod = ConfigSync.EncryptPasswordMethod.md5;
		ConfigSync.db_saving_log = true;
		db = new DBManager(app);
	}

	@After
	public void tearDown() {
		StubServer.stop();
		db.deleteDB();
		GlobalSync.syncManager = null;
		GlobalSync.loginInfo = null;
		// These statics are set back to sha1 and no logging, so tests that run after this one do
		// not inherit md5 and database logging.
		ConfigSync.db_saving_log = false;
		ConfigSync.encryptPasswordMethod = ConfigSync.EncryptPasswordMethod.sha1;
	}

	/** 与 LoginActivity.setSyncInfo 相同的业务员同步信息，由 SyncOperation 执行，返回消息 294 的内容 */
	private Bundle sync(boolean isInit) throws InterruptedException {
		SyncInfo info = new SyncInfo();
		info.setCompanyName("pec");
		info.setEmpId("S001");
		info.setPwd("123456");
		info.setEmpCode("S001");
		info.setPackageName(app.getString(R.string.key_sync_base_ecrc));
		final Bundle[] result = new Bundle[1];
		// The handler is bound to the main looper, so it runs only when the loop below idles that
		// looper. It keeps only the data of message 294.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 294) {
					result[0] = msg.getData();
				}
			}
		};
		new SyncOperation(app, handler, isInit, true, info).execute();
		// Polls up to 600 times with 50 ms sleeps, about 30 seconds, idling the main looper each
		// round. If no result has arrived by then, the assertion fails with 同步未结束.
		for (int i = 0; i < 600 && result[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("同步未结束", result[0]);
		return result[0];
	}

	private String value(String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Returns the first stub server row of the table whose column equals val, or null if none
	 * does. equals is called on val, so val must not be null.
	 */
	private Map<String, String> serverRow(String table, String col, String val) {
		for (Map<String, String> r : StubServer.table(table)) {
			if (val.equals(r.get(col))) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void initSyncFillsSalesmanTables() throws Exception {
		Bundle r = sync(true);
		assertTrue(r.getString("ERROR"), r.getBoolean("SUCCESSFUL"));
		assertEquals("张明", value("SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_ID = ?", "S001"));
		// The stub data puts two customers in the charge of S001.
		assertEquals("2", value("SELECT COUNT(*) FROM CUST_IN_CHARGER WHERE IN_EMP_CODE = ?", "S001"));
		assertEquals("好又多便利店", value("SELECT CUST_NAME FROM CUSTOMER WHERE CUST_ID = ?", "C001"));
		assertEquals("0", value("SELECT SYNC_FLAG FROM CUSTOMER WHERE CUST_ID = ?", "C001"));
	}

	@Test
	public void changedRowIsUploaded() throws Exception {
		assertTrue(sync(true).getBoolean("SUCCESSFUL"));
		ContentValues values = new ContentValues();
		values.put("CONTACTOR_MOBILE", "13911112222");
		// The local update alone must set C002's flag to 1, which is what makes the next sync send
		// it.
		db.update("CUSTOMER", values, "CUST_ID = ?", new String[] { "C002" });
		assertEquals("1", value("SELECT SYNC_FLAG FROM CUSTOMER WHERE CUST_ID = ?", "C002"));

		Bundle r = sync(false);
		assertTrue(r.getString("ERROR"), r.getBoolean("SUCCESSFUL"));
		Map<String, String> row = serverRow("CUSTOMER", "CUST_ID", "C002");
		assertEquals("13911112222", row.get("CONTACTOR_MOBILE"));
		// The server row keeps its other columns, such as CUST_NAME, so the upload changed only
		// the edited field.
		assertEquals("联华超市南京路店", row.get("CUST_NAME"));
		assertEquals("0", value("SELECT SYNC_FLAG FROM CUSTOMER WHERE CUST_ID = ?", "C002"));
	}

	@Test
	public void downloadWithNothingNewSucceeds() throws Exception {
		assertTrue(sync(true).getBoolean("SUCCESSFUL"));
		Bundle r = sync(false);
		assertTrue(r.getString("ERROR"), r.getBoolean("SUCCESSFUL"));
		assertEquals("同步完成", r.getString("ERROR"));
		// The detailed return code is read from the static ConfigSync.returnEntity left by the
		// last sync.
		assertEquals(SyncFromSqlite.RETURN_NO_UPDATE_DATA, ConfigSync.returnEntity.getReturnDetail());
	}

	/** 读不到设备号（没有电话权限）时同步照常结束，只记一条日志 */
	@Test
	public void syncWithoutPhoneStateEndsWithOneLogRow() throws Exception {
		// Only the telephony permission is withdrawn. The test does not require success, only that
		// exactly one row reaches the sync log table.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		sync(false);
		assertEquals("1", value("SELECT COUNT(*) FROM " + ConfigSync.syncLogTable));
	}

	@Test
	public void serverDownGivesSyncError() throws Exception {
		StubServer.stop();
		Bundle r = sync(false);
		assertFalse(r.getBoolean("SUCCESSFUL"));
		assertEquals("同步失败！", r.getString("ERROR"));
	}
}
