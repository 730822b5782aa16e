package com.cytarix.framework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytarix.framework.sync.config.ConfigSync.DbConnType;

/**
 * 由 SQLiteOpenHelper 管理的数据库（应用 databases 目录），首次打开时执行建表脚本。
 * ConfigSync.db_create_from_server 为 true 时由 DBManager 使用。
 */
public class SQLiteScript extends SQLiteOpenHelper implements SQLiteInterface {

	private static final int DB_VERSION = 1;
	private final Context context;
	private final String dbName;

	private SQLiteScript(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
		this.context = context;
		this.dbName = dbName;
	}

	public static SQLiteInterface getInstance(Context context, String dbName) {
		return new SQLiteScript(context, dbName);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		SQLiteFile.createSchema(context, db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有一个版本
	}

	@Override
	public SQLiteDatabase getConn(DbConnType connType) {
		return getWritableDatabase();
	}

	@Override
	public void deleteDB() {
		close();
		context.deleteDatabase(dbName);
	}

	@Override
	public void resetDBFile() {
		deleteDB();
	}
}
