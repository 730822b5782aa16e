/*
 * Robolectric tests of the sync file exchange. DatabaseDump.exportDB writes the rows waiting for
 * upload into a zip, returns their keys per table and moves their SYNC_FLAG to 3; updateCommit
 * sets the listed keys back to 0; importDB loads the zip into a reset database. setUp clears
 * ConfigSync.returnList, and tearDown deletes the database and clears the GlobalSync manager and
 * login info. The second test runs an upload that fails and shows the rows stay at 3 and are
 * exported again.
 */
package com.cytarix.framework.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.xml.DatabaseDump;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 同步的 xml/zip 往返：导出待上传的行，导入到重置后的数据库；上传失败时行留在 3，下次再导出
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncRoundTripTest {

	private Application app;
	private DBManager db;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		db = new DBManager(app);
		ConfigSync.returnList.clear();
	}

	@After
	public void tearDown() {
		db.deleteDB();
		GlobalSync.syncManager = null;
		GlobalSync.loginInfo = null;
	}

	private void addTask(String id, String status, String lat) {
		ContentValues values = new ContentValues();
		values.put("VISIT_TASK_ID", id);
		values.put("STATUS", status);
		values.put("LATITUDE", lat);
		// The description contains <, > and &, so the round trip through the xml in the zip must
		// restore these characters exactly.
		values.put("DESCRIPTION", "拜访 <备注> & 完成");
		db.insert("VISIT_TASK", null, values);
	}

	private String flagOf(String id) {
		Cursor c = db.rawQuery("SELECT SYNC_FLAG FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", new String[] { id });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void exportThenImportRestoresRows() {
		addTask("V1", "1", "31.2");
		// V2 carries an empty latitude, so a row holding an empty value must also be exported.
		addTask("V2", "2", "");
		ContentValues synced = new ContentValues();
		synced.put("VISIT_TASK_ID", "V0");
		synced.put("SYNC_FLAG", "0");
		db.insert("VISIT_TASK", null, synced);

		File zip = new File(app.getCacheDir(), "up/E1_20240101.zip");
		DatabaseDump dump = new DatabaseDump(app);
		// Only V1 and V2, inserted with the default flag 1, are exported, giving two VISIT_TASK
		// keys. V0, already at 0, is skipped, and the exported rows move to 3.
		HashMap<String, List<String>> keys = dump.exportDB(zip);
		assertTrue(zip.exists());
		assertEquals(2, keys.get("VISIT_TASK").size());
		assertEquals("3", flagOf("V1"));
		assertEquals("0", flagOf("V0"));

		assertTrue(dump.updateCommit(keys));
		assertEquals("0", flagOf("V1"));

		// resetDBFile empties the tables, so every row read afterwards comes from the zip; V0 was
		// never exported and reads back as null.
		db.resetDBFile();
		assertTrue(new DatabaseDump(app).importDB(zip));
		Cursor c = db.rawQuery("SELECT STATUS, LATITUDE, DESCRIPTION, SYNC_FLAG FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", new String[] { "V1" });
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		assertEquals("31.2", c.getString(1));
		assertEquals("拜访 <备注> & 完成", c.getString(2));
		assertEquals("0", c.getString(3));
		c.close();
		assertEquals("0", flagOf("V2"));
		assertEquals(null, flagOf("V0"));
		// A successful import deletes the zip it read.
		assertFalse(zip.exists());
	}

	@Test
	public void failedUploadLeavesRowsForNextExport() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The default address is set and the IP list is left empty, so the upload has only that
		// address and is expected to fail.
		ConfigSync.getIpDefault = "127.0.0.1:9";
		ConfigSync.getIPs = new ArrayList<String>();
		SyncInfo info = new SyncInfo();
		info.setEmpId("sales01");
		info.setEmpCode("E1");
		info.setPwd("x");
		info.setCompanyName("pec");
		info.setVersionName("1.0");
		GlobalSync.loginInfo = info;
		addTask("V1", "1", "31.2");

		// The upload returns false and V1 stays at 3, so the next export still lists it.
		assertFalse(SyncFromSqlite.newInstance(app, "E1").incrementSyncUpload());
		assertEquals("3", flagOf("V1"));

		HashMap<String, List<String>> keys = new DatabaseDump(app).exportDB(new File(app.getCacheDir(), "again/E1_2.zip"));
		assertEquals(1, keys.get("VISIT_TASK").size());
	}
}
