package com.cytarix.framework.db;

import android.database.sqlite.SQLiteDatabase;

import com.cytarix.framework.sync.config.ConfigSync.DbConnType;

/**
 * 本地数据库的打开方式（文件 / 脚本），由 DBManager 选择
 */
public interface SQLiteInterface {

	/**
	 * 获取连接
	 */
	SQLiteDatabase getConn(DbConnType connType);

	/**
	 * 关闭连接
	 */
	void close();

	/**
	 * 删除数据库
	 */
	void deleteDB();

	/**
	 * 重置数据库：清空后按建表脚本重建
	 */
	void resetDBFile();
}
