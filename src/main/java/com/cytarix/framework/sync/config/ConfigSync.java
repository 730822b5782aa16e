/*
 * Global sync settings are held in static fields that any class can read or reassign at runtime,
 * and a new value takes effect wherever it is next read. returnList is shared result state:
 * SyncOperationBlock clears it before each sync and scans it afterwards. getIPs, getIpDefault,
 * exceptionSyncTables and database_script_array start null until something assigns them.
 */
package com.cytarix.framework.sync.config;

import com.cytarix.framework.sync.entity.ReturnEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置类
 */
public class ConfigSync {
	/**
	 * 乘数，用于计算数值型时的读取位
	 */
	public final static int MULTI = 1;
	/**
	 * 是否使用sdcard 作为数据的存放位置
	 */
	public static boolean db_save_sdcard = true;
	/**
	 * 同步数据库的 远端路径名
	 */
	public static String sync_database_dir = "database";
	/**
	 * 同步日志的 远端路径名
	 */
	public static String sync_log_dir = "log";
	
	/**
	 * 源数据库
	 */
	public static String database_source_name = "pec_sale.sqlite";
	/**
	 * 当前数据库
	 */
	public static String database_current_name = "unif.sqlite";
	/** 同步路径 */
	public static String ws_SyncServiceURL = "/SyncServices/services/SyncDB?wsdl";
	/** 同步路径 */
	public static String ws_TransputServiceURL = "/SyncServices/services/FileTransfer?wsdl";
	/** 第一次是否从服务器上come全部数据 */
	public static boolean db_create_from_server = false;//false is from sqlite build databaseInit

	/**
	 * 是否启用debug，启用的话，同步过程会有log提示
	 */
	public static boolean openDebugMode = true;
	
	/**
	 * 加密密码的方法
	 */
	public enum EncryptPasswordMethod {
		/**
		 * Makes the SyncOperationBlock constructor replace the password with GlobalSync.getMD5Str
		 * of it.
		 */
		md5,
		/**
		 * This is the default value, so unless reassigned the password is replaced with
		 * GlobalSync.getSHA1 of it.
		 */
		sha1,
		/**
		 * Leaves the password exactly as supplied.
		 */
		nothing,
	}
	/**
	 * 当前使用的同步加密方式
	 */
	public static EncryptPasswordMethod encryptPasswordMethod = EncryptPasswordMethod.sha1;

	/**
	 * IP設定表格
	 */
	public static List<String> getIPs;
	
	/**
	 * 除了正常的getIPs , 构造一个默认的IP
	 */
	public static String getIpDefault;
	
	/**
	 * 同步结果
	 * */
	public static ReturnEntity returnEntity = null;
	
	/**
	 * 同步结果list
	 * */
	public static ArrayList<ReturnEntity> returnList = new ArrayList<ReturnEntity>();
	
	/**
	 * 数据库连接类型
	 */
	public enum DbConnType {
		/**读连接*/
		db_conn_type_read,
		/**数据库连接*/
		db_conn_type_write,
		/**文件连接*/
		db_conn_type_file,
	}
	
	/**
	 * 是否记录同步日志
	 */
	public static boolean db_saving_log = false;
	/**
	 * 同步日志的表名 
	 */
	public static String syncLogTable = "sync_log";
	/**
	 * 例外同步的表
	 */
	public static String exceptionSyncTables[];

	/**
	 * 同步记录的sharepreference主名
	 */
	public static String key_sync_base = "com.cytarix.pec.salepoint";

	/**
	 * 版本升级时，需要执行的脚本文件表
	 */
	public static String[] database_script_array;
	/**
	 * 特殊：如果是已经使用过CRC同步方式，并要按照最新的方法进行开发，加个这个注釋
	 */
	public static boolean is_project_crc = false;
	
	
}
