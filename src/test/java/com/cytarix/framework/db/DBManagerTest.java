/*
 * Robolectric tests of DBManager on a newly created database; each test gets a fresh manager and
 * tearDown deletes the database file. They check that inserts fill SYNC_FLAG with 1 unless a flag
 * is given, that an empty string is stored as NULL while a single space is kept, and that
 * _TEMP_ORDER gets no SYNC_FLAG default. They also check that deleteDB and resetDBFile leave
 * managers usable.
 */
package com.cytarix.framework.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.cytarix.framework.sync.config.ConfigSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * DBManager 的 SYNC_FLAG 与空字符转 NULL 规则，在按建表脚本新建的数据库上
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBManagerTest {

	private DBManager db;

	@Before
	public void setUp() {
		db = new DBManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		db.deleteDB();
	}

	@Test
	public void insertMarksRowForUploadAndStoresEmptyAsNull() {
		ContentValues values = new ContentValues();
		values.put("VISIT_TASK_ID", "T1");
		values.put("DESCRIPTION", "");
		values.put("FILLER2", " ");
		db.insert("VISIT_TASK", null, values);

		Cursor c = db.rawQuery("SELECT SYNC_FLAG, DESCRIPTION, FILLER2 FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", new String[] { "T1" });
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
		assertTrue(c.isNull(1));
		assertEquals(" ", c.getString(2));
		c.close();
	}

	@Test
	public void givenFlagAndTempTablesAreLeftAlone() {
		ContentValues values = new ContentValues();
		values.put("VISIT_TASK_ID", "T2");
		// The key is lowercase, yet the stored flag must still be the given 0, so a given flag is
		// recognised whatever its case.
		values.put("sync_flag", "0");
		db.insert("VISIT_TASK", null, values);
		Cursor c = db.rawQuery("SELECT SYNC_FLAG FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", new String[] { "T2" });
		assertTrue(c.moveToFirst());
		assertEquals("0", c.getString(0));
		c.close();

		ContentValues temp = new ContentValues();
		// For the _TEMP_ORDER table, setDefault must leave the values without any SYNC_FLAG key.
		db.setDefault("_TEMP_ORDER", temp, 1);
		assertFalse(temp.containsKey("SYNC_FLAG"));
	}

	/** 删除数据库时另一个管理器还开着共用连接：它下次取的连接写入新建的库，不写进已删除的文件 */
	@Test
	public void deleteDBLeavesNoHolderOnTheDeletedFile() {
		DBManager other = new DBManager(RuntimeEnvironment.getApplication());
		db.deleteDB();
		ContentValues values = new ContentValues();
		values.put("VISIT_TASK_ID", "T4");
		// other was created before deleteDB. An insert through its file connection must reach the
		// recreated database, where a third manager counts exactly one row.
		other.getConn(ConfigSync.DbConnType.db_conn_type_file).insert("VISIT_TASK", null, values);
		Cursor c = new DBManager(RuntimeEnvironment.getApplication()).rawQuery("SELECT count(*) FROM VISIT_TASK", null);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();
	}

	@Test
	public void resetDBFileEmptiesTablesAndKeepsConnectionUsable() {
		ContentValues values = new ContentValues();
		values.put("VISIT_TASK_ID", "T3");
		db.insert("VISIT_TASK", null, values);
		// After resetDBFile the same manager must still run queries, and the row inserted just
		// before is gone, so the count is 0.
		db.resetDBFile();
		Cursor c = db.rawQuery("SELECT count(*) FROM VISIT_TASK", null);
		assertTrue(c.moveToFirst());
		assertEquals(0, c.getInt(0));
		c.close();
	}
}
