/*
 * Records each sync run as a row in the configured log table and sends log rows to the
 * "Ws_SyncLogBatch" SOAP method. savingLog2DBWithResult builds the row, first tries to send that
 * single row through uploadLogWithWebServiceLastRow, and stores it with SYNC_FLAG "0" only if that
 * send worked. uploadLogWithWebService later sends every row whose SYNC_FLAG is not 0 as one
 * batch, and on a reply of 1 marks them through commitUpdateLog. Each public method returns at
 * once when ConfigSync.db_saving_log is false.
 */
package com.cytarix.framework.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.framework.sync.ws.WebAttrKV;
import com.cytarix.framework.sync.ws.WebServiceAttribute;
import com.cytarix.framework.sync.ws.WebServiceConn;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import singlewolf.logtofile.Log;

public class SyncLog2DB {
	private final Context context;
	
	private final boolean isInit ;
	/**
	 * Supplies the company name and employee code written into each log row.
	 */
	private final SyncInfo syncInfo;
	
	public SyncLog2DB(Context context,boolean isInit,SyncInfo syncInfo){
		this.context = context;
		this.isInit = isInit;
		this.syncInfo = syncInfo;
	}
	
	/**
	 * 存储同步日志到数据库
	 * @param succFlag 同步结果
	 * @param syncMessage 同步信息
	 * @param syncBeginDT 同步开始时间
	 */
	public void savingLog2DBWithResult(boolean succFlag,String syncMessage,String syncBeginDT){
		if (!ConfigSync.db_saving_log) {
			return;
		}
		
		// Keeps the keys in the order they are put, because the upload method reads only the keys
		// listed here, not every key in values.
		ArrayList<String> columnNames = new ArrayList<String>();
		
		//设置日期格式
		SimpleDateFormat   sDateFormat   =   new   SimpleDateFormat("yyyyMMddHHmmss");    
		// A 14-digit local timestamp, year down to second with no separators, so text order
		// matches time order; it is used for both END_DT and UPDATE_DT.
		String   syncEndDT   =   sDateFormat.format(new   Date()); 
		
		// A random UUID is 36 characters, and removing its 4 hyphens leaves 32 hex digits.
		String guid = UUID.randomUUID().toString().replace("-", "");
		DBManager dbManager = new DBManager(this.context);
		ContentValues values = new ContentValues();
		values.put("SYNC_ID", guid); //GUID
		columnNames.add("SYNC_ID");
		values.put("START_DT", syncBeginDT); //START_DT, 同步开始时间
		columnNames.add("START_DT");
		values.put("END_DT", syncEndDT); //END_DT, 同步结束时间
		columnNames.add("END_DT");
		
		if (this.isInit) {
			values.put("ACTION", "0"); //ACTION, 1 表示增量同步,  0表示初始化同步
			columnNames.add("ACTION");
		} else {
			values.put("ACTION", "1"); //ACTION, 1 表示增量同步,  0表示初始化同步
			columnNames.add("ACTION");
		}
		// Only one of SYNC_DETAIL and ERROR_MSG is set per row, so the message lands in a
		// different column depending on the outcome.
		if (succFlag) {
			values.put("ACTION_RESULT", "1"); //成功
			columnNames.add("ACTION_RESULT");
			
			values.put("SYNC_DETAIL", syncMessage); //成功信息
			columnNames.add("SYNC_DETAIL");
		} else {
			values.put("ACTION_RESULT", "0"); //失败
			columnNames.add("ACTION_RESULT");
			
			values.put("ERROR_MSG", syncMessage); //失败信息
			columnNames.add("ERROR_MSG");
		}
		values.put("COMPANY_CODE", this.syncInfo.getCompanyName()); //公司标识
		columnNames.add("COMPANY_CODE");
		values.put("EMP_CODE", this.syncInfo.getEmpCode()); //员工代码
		columnNames.add("EMP_CODE");
		values.put("UPDATE_DT", syncEndDT); //最新一次更新时间
		columnNames.add("UPDATE_DT");
		
		// These start empty so a failure in the lookups below still gives usable text; if
		// getPackageInfo throws, all three stay empty and VERSION becomes "SYS: APP:".
		String version = "";
		String systemVersion = "";
		String model = ""; 
		try {
			version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			// SDK_INT and the Build fields are static, so the instances passed to Field.get are
			// ignored by reflection.
			Field field = android.os.Build.VERSION.class.getField("SDK_INT");
			systemVersion = field.get(new android.os.Build.VERSION()).toString();//系统版本号

			Field manu = android.os.Build.class.getField("MANUFACTURER");
			String manufacturer =(String)manu.get(new android.os.Build());//制造商
			field = android.os.Build.class.getField("MODEL");
			model = manufacturer + " " + (String)field.get(new android.os.Build());//机器型号

		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the device ID cannot be read, IMEI stays null and the immediate upload below leaves
		// that column out.
		TelephonyManager tm = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceID = null;
		try {
			deviceID = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		values.put("VERSION", "SYS:" + systemVersion + " APP:" + version); //VERSION
		columnNames.add("VERSION");
		values.put("MODEL", model); //MODEL
		columnNames.add("MODEL");
		values.put("IMEI", deviceID); //IMEI
		columnNames.add("IMEI");
		
		//上传日志
		boolean uploadFlag = this.uploadLogWithWebServiceLastRow(values, columnNames);
		// On a failed send SYNC_FLAG is not put, so the stored row takes the table's default for
		// that column.
		if (uploadFlag) {
			values.put("SYNC_FLAG", "0");
		}
		
		try {
			// Insert failures are only logged, and the caller is not told.
			dbManager.insert(ConfigSync.syncLogTable, null, values);
		} catch (Exception e) {
			Log.e("新增日志", e);
		}
	}
	
	/**
	 * 提交修改日志
	 */
	private void commitUpdateLog() {
		DBManager dbm = new DBManager(this.context);
		SQLiteDatabase myConn = dbm.getConn(ConfigSync.DbConnType.db_conn_type_read);
		
		// With no WHERE clause this marks every row in the table, not only the rows that were just
		// sent.
		String sql = "update " + ConfigSync.syncLogTable + " set SYNC_FLAG = '0' ";
		myConn.execSQL(sql);
	}
	
	/**
	 * 
	 * @param values 上传日志的值
	 * @param columnNames 上传ContentValues指定的列名
	 * @return 是否上传成功
	 */
	public boolean uploadLogWithWebServiceLastRow(ContentValues values, ArrayList<String> columnNames) {
		if (!ConfigSync.db_saving_log) {
			return false;
		}
		
		// Stays true unless an exception is thrown; a zero or missing reply returns false directly
		// below.
		boolean successFlag = true;
		
		try {
				JSONObject rootJSON = new JSONObject();
				JSONArray rowsJson = new JSONArray();//保存所有的行(记录?)
				JSONObject row = new JSONObject();

				for (int i = 0; i < columnNames.size(); i++) {
					String columnNameString = columnNames.get(i);

					// 跳过 SYNC_FLAG 字段
					if ("SYNC_FLAG".equals(columnNameString)) {
						continue;
					}
					// Null values are left out of the JSON row.
					Object value = values.get(columnNameString);
					if (value == null) {
						continue;
					}
					String content_object = value.toString();
					// Empty strings, such as a model left empty after a failed lookup, are also
					// left out of the row.
					if (content_object.length() > 0) {
						row.put(columnNameString, content_object);//插入对象数据
					}
				}
				//添加行(对象)
				rowsJson.put(row);
				// Empties the caller's list, so the list cannot be reused for the same row after
				// this call.
				columnNames.clear();
				//添加表
				rootJSON.put(ConfigSync.syncLogTable, rowsJson);
	
				String jsonString = rootJSON.toString();
	
				// Exactly one row was added above, so this check always passes and the single row
				// is always sent.
				if (rootJSON.getJSONArray(ConfigSync.syncLogTable).length() >= 1) {// 数量不少于1时上传
	
					WebServiceAttribute wsAttribute = new WebServiceAttribute();
					wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
					wsAttribute.setServiceURL(ConfigSync.ws_SyncServiceURL);
					wsAttribute.setMethodName("Ws_SyncLogBatch");
					List<WebAttrKV> list = new ArrayList<WebAttrKV>();
					WebAttrKV kv = new WebAttrKV();
					kv.setKey("syncBody");
					kv.setValue(jsonString);
					list.add(kv);

					WebServiceConn webConn = new WebServiceConn(this.context);
					// 连接超时10分钟
					webConn.setTimeOut(10 * 60 * 1000);

					SoapObject result = (SoapObject) webConn.getSoapObject(wsAttribute, list, 0);
					int valueReturn = 0;
					if (result != null) {
						Object returnObj = result.getProperty("return");
						if (returnObj != null) {
							// A reply that is not an integer throws NumberFormatException, which
							// the catch turns into false.
							valueReturn = Integer.valueOf(returnObj.toString());
						}
					}
					// A null result, a missing "return" property or a value of 0 all count as
					// failure; any other integer counts as success, while the batch method accepts
					// only 1.
					if (valueReturn == 0) {//没有上传成功
						return false;
					}
				}
		} catch (Exception e) {
			successFlag = false;
			e.printStackTrace();
		}
		return successFlag;
	}
	
	/**
	 * 上传日志
	 */
	public void uploadLogWithWebService() {
		
		if (!ConfigSync.db_saving_log) {
			return;
		}
		
		//需要上传的日志
		String sql = "select * from " + ConfigSync.syncLogTable + " where SYNC_FLAG <> 0";
		Cursor cursor = null;
		
		try {

			JSONObject rootJSON = new JSONObject();
			JSONArray rowsJson = new JSONArray();
			DBManager dbManager = new DBManager(this.context);
			//取日志信息
			cursor = dbManager.rawQuery(sql, null);
			// Each pending row becomes one JSON object of its non-null, non-empty columns, keyed
			// by column name.
			while (cursor.moveToNext()) {
				int columnCount = cursor.getColumnCount();
				JSONObject row = new JSONObject();

				for (int i = 0; i < columnCount; i++) {
					String columnName = cursor.getColumnName(i);

					// 跳过 SYNC_FLAG 字段
					if ("SYNC_FLAG".equals(columnName)) {
						continue;
					}
					// 空字段不作处理
					if (cursor.isNull(i)) {
						continue;
					}

					String content_object = cursor.getString(i);
					if (content_object.length() > 0) {
						row.put(columnName, content_object);//插入对象数据
					}
				}
				rowsJson.put(row);
			}
			cursor.close();
			//添加表
			rootJSON.put(ConfigSync.syncLogTable, rowsJson);

			String jsonString = rootJSON.toString();

			// With fewer than three pending rows nothing is sent and the rows stay pending; for
			// example, two rows wait for a later call.
			if (rootJSON.getJSONArray(ConfigSync.syncLogTable).length() >= 3) {// 数量不少于3时上传
				WebServiceAttribute wsAttribute = new WebServiceAttribute();
				wsAttribute.setNameSpace(StringResource.ws_targetNamespace);
				wsAttribute.setServiceURL(ConfigSync.ws_SyncServiceURL);
				wsAttribute.setMethodName("Ws_SyncLogBatch");
				List<WebAttrKV> list = new ArrayList<WebAttrKV>();
				WebAttrKV kv = new WebAttrKV();
				kv.setKey("syncBody");
				kv.setValue(jsonString);
				list.add(kv);

				WebServiceConn webConn = new WebServiceConn(this.context);
				// 连接超时10分钟
				webConn.setTimeOut(10 * 60 * 1000);

				SoapObject result = (SoapObject) webConn.getSoapObject(wsAttribute, list, 0);
				
				int valueReturn = 0;
				if (result != null) {
					Object returnObj = result.getProperty("return");
					if (returnObj != null) {
						valueReturn = Integer.valueOf(returnObj.toString());
					}
				}
				
				// Only a reply of exactly 1 marks rows as synced; any other value leaves them
				// pending to be sent again next time.
				if (valueReturn == 1) {//上传成功则更新为已同步
					this.commitUpdateLog();
				}
			}
			
		} catch (Exception e) {
			// Every failure here is swallowed, so a sync run never stops because of log upload.
			e.printStackTrace();
		}
	}
}
