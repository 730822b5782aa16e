/*
 * Wraps one SQLite helper, chosen when the object is built, and sends SQL, queries, inserts,
 * updates and deletes through a connection taken from that helper. The no-argument-style
 * constructor reads the database name from ConfigSync. It picks the script-backed helper when
 * db_create_from_server is set and the file-backed helper otherwise, in both cases with the file
 * connection type. Inserts and updates first stamp SYNC_FLAG through setDefault, then turn empty
 * strings into SQL NULL. The connection is cached in conn during init and fetched again only by
 * resetDBFile.
 */
package com.cytarix.framework.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cytarix.framework.db.SQLiteFile;
import com.cytarix.framework.db.SQLiteInterface;
import com.cytarix.framework.db.SQLiteScript;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.ConfigSync.DbConnType;

import java.util.Iterator;
import java.util.Map;

public class DBManager {

	/**
	 * Values for the createType argument of init: SQLITE_HELPER selects SQLiteScript and
	 * SQLITE_FILE selects SQLiteFile.
	 */
	public static final int SQLITE_HELPER = 0;
	public static final int SQLITE_FILE = 1;

	/**
	 * Helper that opens, deletes, resets and closes the database; conn is always obtained from it.
	 */
	private SQLiteInterface sqLiteManager;
	private SQLiteDatabase conn;
	/**
	 * Kept so that resetDBFile can reopen with the same connection type that init used.
	 */
	private DbConnType connType = DbConnType.db_conn_type_file;
	/**
	 * Assigned only by the first constructor; the second constructor passes its name straight to
	 * init, whose parameter shadows this field.
	 */
	private String dbName;

	/**
	 * 构造函数 连接当前数据库
	 * 
	 * @param context
	 */
	public DBManager(Context context) {
		dbName = ConfigSync.database_current_name;
		if (ConfigSync.db_create_from_server) {
			init(context, dbName, SQLITE_HELPER, DbConnType.db_conn_type_file);
		} else {
			init(context, dbName, SQLITE_FILE, DbConnType.db_conn_type_file);
		}
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dbName
	 * @param createType
	 * @param connType
	 */
	public DBManager(Context context, String dbName, int createType, DbConnType connType) {
		init(context, dbName, createType, connType);
	}

	/**
	 * init
	 *
	 * @param context
	 * @param dbName
	 * @param createType
	 * @param connType
	 */
	private void init(Context context, String dbName, int createType, DbConnType connType) {
		// A createType other than 0 or 1 leaves sqLiteManager null, and the getConn call below
		// then throws NullPointerException.
		switch (createType) {
			case SQLITE_HELPER:
				sqLiteManager = SQLiteScript.getInstance(context, dbName);
				break;
			case SQLITE_FILE:
				sqLiteManager = SQLiteFile.getInstance(context, dbName);
				break;
		}
		// Cached once here; execSQL, rawQuery, insert, update and delete all use this connection
		// until resetDBFile replaces it.
		conn = getConn(connType);
		this.connType = connType;
	}
	
	/**
	 * 获取当前连接
	 *
	 * @param connType
	 * @return
	 */
	public SQLiteDatabase getConn(DbConnType connType) {
		// Asks the helper for a connection of the given type without changing the cached conn.
		return sqLiteManager.getConn(connType);
	}
	
	/**
	 * 删除数据库
	 */
	public void deleteDB() {
		sqLiteManager.deleteDB();
	}

	/**
	 * 执行SQL
	 * @param sql
	 */
	public void execSQL(String sql) {
		conn.execSQL(sql);
	}

	/**
	 * 执行查询SQL
	 * @param sql
	 * @param selectionArgs
     * @return
     */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return conn.rawQuery(sql, selectionArgs);
	}

	/**
	 * 数据执行插入
	 *
	 * @param tableName
	 * @param nullColumnHack
	 * @param values
	 * @return
	 */
	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		// Both steps change the caller's ContentValues in place. For example, inserting {NAME: ""}
		// into table "orders" sends and leaves {NAME: null, SYNC_FLAG: 1}.
		this.setDefault(tableName, values, 1);
		formatEmptyToNull(values);
		return conn.insert(tableName, nullColumnHack, values);
	}

	/**
	 * 数据更新
	 *
	 * @param tableName
	 * @param values
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		this.setDefault(tableName, values, 1);
		formatEmptyToNull(values);
		return conn.update(tableName, values, whereClause, whereArgs);
	}

	/**
	 * 执行Delete SQL
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
     * @return
     */
	@Deprecated
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		// Unlike insert and update, this applies no SYNC_FLAG stamping and no empty-string
		// conversion.
		return conn.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		sqLiteManager.close();
	}

	/**
	 * 空字符转换
	 * @param contentValues
	 */
	private void formatEmptyToNull(ContentValues contentValues) {
		// Null or empty values are passed through untouched.
		if (contentValues != null && contentValues.size() > 0) {
			Iterator<Map.Entry<String, Object>> entriesIter = contentValues.valueSet().iterator();
			Map.Entry<String, Object> entry;
			while (entriesIter.hasNext()) {
				entry = entriesIter.next();
				// Only a String of length 0 is replaced; " " and non-String values such as 0 are
				// kept as they are.
				if (entry.getValue() instanceof String && (entry.getValue()).toString().length() < 1) {
					// The key already exists, so the entry set keeps its size while it is being
					// iterated.
					contentValues.putNull(entry.getKey());
				}
			}
		}
	}

	/**
	 * 设置SYNC_FLAG
	 * 
	 * @param table
	 * @param contentValues
	 * @param value
	 */
	public void setDefault(String table, ContentValues contentValues, int value) {
		// Any exact, case-sensitive match in exceptionSyncTables switches stamping off. The loop
		// keeps running after a match, which has no further effect.
		boolean openSyncTrigger = true;
		String[] exceptionSyncTables = ConfigSync.exceptionSyncTables;
		if (exceptionSyncTables != null && exceptionSyncTables.length > 0) {
			for (String exceptionSyncTable : exceptionSyncTables) {
				if (exceptionSyncTable.equals(table)) {
					openSyncTrigger = false;
				}
			}
		}
		if (openSyncTrigger) {
			// Prefix checks ignore case, so "_TEMP_x" and "Android_metadata" are both skipped.
			if (!table.toLowerCase().startsWith("_temp_")) {
				if (!table.toLowerCase().startsWith("android_")) {
					// A value the caller supplied under either spelling wins. A key spelled any
					// other way, such as "Sync_Flag", is not detected and gets a second column.
					if (!(contentValues.containsKey("SYNC_FLAG") || contentValues.containsKey("sync_flag"))) {
						contentValues.put("SYNC_FLAG", value);
					}
				}
			}
		}
	}

	/**
	 * 重置当前连接DB
	 */
	public void resetDBFile() {
		// The cached connection points at the old file, so it is fetched again with the stored
		// connType.
		sqLiteManager.resetDBFile();
		conn = getConn(connType);
	}

}
