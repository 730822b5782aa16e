package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.Photo;
import com.cytarix.pec.model.TargetTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import singlewolf.logtofile.Log;

public class SalePointDB {

	private final DBManager mDBManager;
	private UserInfoEntity mUserInfo;
	
	/**
	 * 保存新增盘点表 (单条数据)
	 * @param visit_task_id 客户拜访ID
	 * @param custId 客户ID
	 * @param assets 资产新建对象保存资产ID, 资产Code, 经纬度,温差,偏差
	 * @param status 异常标志
	 */
	public boolean insertAssetsInventoryInfo (String visit_task_id, String custId
			                                , AssetsNewEntity assets, String status) {
		String TAG = "保存单条数据到盘点表";
		boolean flag = false;
		String ASSETS_INVENTORY_ID = GuidUtils.GenerateGUID();
		String currentTime = DateTimeUtils.GenerateDate();
		String company_code = "001";
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1"; 
		String syncCode = "1";
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		
		try {
			conn.beginTransaction();
		    ContentValues values = new ContentValues();
			values.put("ASSETS_INVENTORY_ID", ASSETS_INVENTORY_ID);
		    values.put("VISIT_TASK_ID", visit_task_id);
		    values.put("CUST_ID", custId);
		    values.put("ASSETS_ID", assets.getASSETS_ID());
		    values.put("ASSETS_CODE", assets.getASSETS_CODE());
		    values.put("STATUS", status);
			// Any exception thrown while building the values, including one from Double.valueOf,
			// lands in the catch and yields false with nothing committed.
			values.put("LONGITUDE", Double.valueOf(assets.getInvRef_long()));
			values.put("LATITUDE", Double.valueOf(assets.getInvRef_lat()));
			// Temperature and offset are optional; leaving them out keeps the columns at their
			// defaults instead of writing nulls.
			if (assets.getTemperature() != null)
				values.put("TEMPERATURE", assets.getTemperature());
			if (assets.getOffset() != null)
				values.put("OFFSET", assets.getOffset());
		    values.put("ACTIVE", activeCode);
		    values.put("COMPANY_CODE", company_code);
		    values.put("DEPT_CODE", dept_code);
		    values.put("EMP_CODE", emp_code);
		    values.put("CREATE_DT", currentTime);
		    values.put("UPDATE_DT", currentTime);
		    values.put("SYNC_FLAG", syncCode);
		    
		    long resultNum = conn.insert("ASSETS_INVENTORY", null, values);
		    if (0 < resultNum)
		        flag = true;
		    conn.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(TAG, e);
			flag = false;
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		return flag;
	}
	
	/**
	 * 保存数据到盘点表
	 *  @param visit_task_id 客户拜访ID
	 *  @param custId 客户ID
	 *  @param list 盘点资产对象
	 */
	public boolean insertAssetsInventory (String visit_task_id, String custId
			                            , List<AssetsNewEntity> list) {
		boolean flag = false;
		long resultNum = 0;
		String TAG = "保存数据到盘点表";
		String currentTime = DateTimeUtils.GenerateDate();
		String company_code = "001";
		// mUserInfo is read outside the try block, so it must be set before any insert is called;
		// a null value throws to the caller instead of returning false.
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1"; 
		String syncCode = "1";
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		
		try {
			conn.beginTransaction();
			// All rows share one transaction: an exception before setTransactionSuccessful means
			// endTransaction rolls back every row in the list. An empty list commits nothing and
			// returns false.
			for (int i = 0; i < list.size(); i++) {
			    ContentValues values = new ContentValues();
				values.put("ASSETS_INVENTORY_ID", GuidUtils.GenerateGUID());
			    values.put("VISIT_TASK_ID", visit_task_id);
			    values.put("CUST_ID", custId);
			    values.put("ASSETS_ID", list.get(i).getASSETS_ID());
			    values.put("ASSETS_CODE", list.get(i).getASSETS_CODE());
			    // STATUS is left out when the entity has no flag, so the column takes its table
			    // default.
			    if (list.get(i).getFlag() != null)
				    values.put("STATUS", list.get(i).getFlag());
				values.put("LONGITUDE", Double.valueOf(list.get(i).getInvRef_long()));
				values.put("LATITUDE", Double.valueOf(list.get(i).getInvRef_lat()));
				if (list.get(i).getTemperature() != null)
				    values.put("TEMPERATURE", list.get(i).getTemperature());
				if (list.get(i).getOffset() != null)
				    values.put("OFFSET", list.get(i).getOffset());
				
			    values.put("ACTIVE", activeCode);
			    values.put("COMPANY_CODE", company_code);
			    values.put("DEPT_CODE", dept_code);
			    values.put("EMP_CODE", emp_code);
			    values.put("CREATE_DT", currentTime);
			    values.put("UPDATE_DT", currentTime);
			    values.put("SYNC_FLAG", syncCode);
			    
			    // insert returns the new row ID, or -1 if the row failed, so the result is true
			    // only when these summed values exceed zero.
			    resultNum += conn.insert("ASSETS_INVENTORY", null, values);
			}
		    conn.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(TAG, e);
			flag = false;
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		if (resultNum > 0)
			flag = true;
		return flag;
	}
	
	/**
	 * 保存图片名称
	 * @param mPhotos 拍照对象
	 */
	public boolean savePhotos (List<Photo> mPhotos) {
		boolean saveResult = false;
		String TAG = "保存新增售点图片信息";
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		// The transaction begins outside the try, so the finally block always has a transaction to
		// end.
		conn.beginTransaction();
		try {
		    ContentValues saleValues1 = new ContentValues();
		    // Only one row is written per call: the IDs come from the first photo, and every photo
		    // contributes only its name. An empty list fails here with an index exception, which
		    // is caught and returns false.
		    saleValues1.put("ASSETS_INVENTORY_PHOTO_ID", mPhotos.get(0).getASSETS_INVENTORY_PHOTO_ID());
		    saleValues1.put("VISIT_TASK_ID", mPhotos.get(0).getVISIT_TASK_ID());
		    saleValues1.put("CUST_ID", mPhotos.get(0).getCUST_ID());
		    saleValues1.put("ASSETS_ID", mPhotos.get(0).getASSETS_ID());
		    saleValues1.put("ASSETS_CODE", mPhotos.get(0).getASSETS_CODE());
		    saleValues1.put("CUST_ID", mPhotos.get(0).getCUST_ID());
		    
		    String photoName = "";
		    // Names are joined with commas, e.g. "a.jpg" and "b.jpg" become "a.jpg,b.jpg".
		    for (int i = 0; i < mPhotos.size(); i ++) {
		    	if (i == 0)
		            photoName += mPhotos.get(i).getPHOTO_NAME();
		        else
		        	photoName += "," + mPhotos.get(i).getPHOTO_NAME();
		    }
		    saleValues1.put("PHOTO_NAME", photoName);
		    saleValues1.put("ACTIVE", "1");
		    saleValues1.put("EMP_CODE", mUserInfo.getEmpCode());
		    saleValues1.put("DEPT_CODE", mUserInfo.getDeptCode());
		    saleValues1.put("COMPANY_CODE", "001");
		    saleValues1.put("CREATE_DT", DateTimeUtils.GenerateDate());
		    saleValues1.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		    saleValues1.put("SYNC_FLAG", "1");
		    
		    long resultNum = conn.insert("ASSETS_INVENTORY_PHOTO", null, saleValues1);
		    if (0 < resultNum)
		    	saveResult = true;
		    conn.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return saveResult;
	}
	
	/**
	 * 插入方法
	 * @param tableName：表名
	 * @param tableData： 字段和值(字段，值)
	 * */
	public String insertAction(String tableName, Map<String, Object>  tableData){
		String result = "插入失败!";
		String TAG = "insert into " + tableName;
		ContentValues contentValue = convertValue(tableData);
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
		    // insertOrThrow raises constraint errors rather than returning -1, so the failure
		    // reason reaches the returned message.
		    long flag = conn.insertOrThrow(tableName, null, contentValue);
		    if (0 < flag){
		    	result = "插入成功!";
			}
		    conn.setTransactionSuccessful();
		    
		} catch (Exception e) {
			Log.e(TAG, e);
			result = "插入失败：" + e.getMessage();
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		Log.i(result);
		return result;
	}
	
	/**
	 * 更新方法
	 * @param tableName：表名
	 * @param tableData： 字段和值(字段，值)
	 * @param primaryKey ： 条件(字段，值)
	 * */
	public String updateAction(String tableName, Map<String, Object>  tableData, Map<String, Object> primaryKey){
		String result = "更新失败！";
		String TAG = "update into " + tableName;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);		
				
		conn.beginTransaction();	
		String primaryKeyName = "";
		ArrayList<String> list = new ArrayList<String>();
		try {
			ContentValues contentValue = convertValue(tableData);
			int j = 0;
	        // Conditions are joined with " and " in the map's iteration order, and the values are
	        // bound in that same order, e.g. {A=1, B=2} gives "A =? and B =?" with ["1","2"]. An
	        // empty map gives an empty where clause, which makes SQLite update every row.
	        for (Map.Entry<String, Object> e : primaryKey.entrySet()) {  
	        	if(primaryKeyName != ""){
	        		primaryKeyName += " and " + e.getKey().toString() + " =?";
	        	} else {
	        		primaryKeyName += e.getKey().toString() + " =?";
	        	}
	        	list.add(e.getValue().toString());
	        	j++;
		    }
	        Log.i("primaryKeyName:" + primaryKeyName + ";primaryKeyValue:" + list.toString());
	        String[] primaryKeyValue = new String[list.size()];
	        for(int i= 0;i< list.size();i++){
	        	primaryKeyValue[i] = list.get(i);
	        }
				
		    long flag = conn.update(tableName, contentValue, primaryKeyName, primaryKeyValue);
		    if (0 < flag) {
		    	result = "更新成功！";
			}
		       
		    conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
			result = "更新失败：" + e.getMessage(); 
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		Log.i(result);
		return result;
	}
	
	/**
	 * Every value is stored as its toString() text, so all columns receive strings; a null key or
	 * value throws.
	 */
	private ContentValues convertValue(Map<String, Object>  tableData){
		ContentValues contentValue = new ContentValues();
		for (Map.Entry<String, Object> e : tableData.entrySet()) {  
        	contentValue.put(e.getKey().toString(), e.getValue().toString());  
        	System.out.println(e.getKey() + "=" + e.getValue());
	    }  
		return contentValue;
	}
	
	/**
	 * 删除方法
	 * @param tableName：表名
	 * @param primaryKey : 字段和值
	 * */
	public String deleteAction(String tableName, Map<String, Object>  primaryKey){
		String TAG = "删除" + tableName;
		String result = "删除失败！";
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		String primaryKeyName = "";
		ArrayList<String> list = new ArrayList<String>();
		try {
			conn.beginTransaction();
			int j = 0;
	        // Same where-clause construction as updateAction; an empty map deletes every row in
	        // the table.
	        for (Map.Entry<String, Object> e :  primaryKey.entrySet()) {  
	        	if(primaryKeyName != ""){
	        		primaryKeyName += " and " + e.getKey().toString() + " =?";
	        	} else {
	        		primaryKeyName += e.getKey().toString() + " =?";
	        	}
	        	list.add(e.getValue().toString());
	        	j++;
		    }
	        String[] primaryKeyValue = new String[list.size()];
	        for(int i= 0;i< list.size();i++){
	        	primaryKeyValue[i] = list.get(i);
	        }
	        Log.i("primaryKeyName:" + primaryKeyName + ";primaryKeyValue:" + primaryKeyValue.toString());
		    long flag = conn.delete(tableName, primaryKeyName, primaryKeyValue);
		    if (0 < flag) {
		    	result = "删除成功！";
			}
		    conn.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(TAG, e);
			result = "删除失败：" + e.getMessage();
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		return result;
	}
	
	/**
	 * 变长用户自定义查询方法
	 * @param sql 查询语句
	 * @param fields 返回字段
	 * */
	@SuppressWarnings("deprecation")
	public List<JSONObject> selectAction(String sql, List<Object> fields){
		List<JSONObject> list = new ArrayList<JSONObject>();
		Map<String, String> map = new HashMap<String, String>();
		String TAG = "selectAction";
		// The query takes no bind arguments, so any values must already be part of the sql text.
		String[] selectArgs = {};
		Cursor cursor = mDBManager.rawQuery(sql, selectArgs);  
		
		try {
			// One map is reused for every row. JSONObject copies its entries when constructed, so
			// earlier rows keep their own values.
			while (cursor.moveToNext()) {  
				// Each field name must match a result column or alias. An unknown name gives index
				// -1, which throws and ends the loop, and the rows read before it are still
				// returned.
				for (int i = 0; i < fields.size(); i++ ) {
					map.put(fields.get(i).toString(),
							cursor.getString(cursor.getColumnIndex(
											 fields.get(i).toString())));
				}
				list.add(new JSONObject(map));
				Log.i("查询成功");
			}  
		} catch (Exception e) {
			Log.e(TAG, e);
			Log.i("查询失败:" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return list;
	}
	
	/**
	 * 建表，删表，表更新方法
	 * @param sql 更新建表所需要的语句
	 * */
	public String tableAction(String sql){
		String result;
		String TAG = "tableAction";
		try {
			// Runs any statement outside a transaction; the outcome is reported only through the
			// returned text.
			mDBManager.execSQL(sql);
			result = "操作成功！";
			Log.i("sql执行成功:" + sql);
		} catch (Exception e) {
			Log.e(TAG, e);
			result = "操作失败：" + e.getMessage();
		}
		
		return result;
	}
	
	/*
	 * 获取INV_FLAG字段值
	 */
	public String getInvFlag(String custId) {
		String TAG = "INV_FLAG为空";
		String flag = "";
		String sql = "SELECT INV_FLAG FROM CUSTOMER WHERE CUST_ID = ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[]{custId});

		try {
			// If several rows match, the last one wins. No match or a NULL column both return "".
			while (cursor.moveToNext()) {
				flag = cursor.getString(cursor.getColumnIndex("INV_FLAG")); 
			}
			if (flag == null) {
				return "";
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}
		return flag;
	}
	
	/**
	 * 获取客户是否是直营客户
	 */
	public boolean getSeries(String empCode) {
		boolean result = false;
		String directSale = "";
		String TAG = "获取客户是否是直营客户";
		String sql = "SELECT sale_series FROM DEPT_EMP WHERE emp_code = ?";
		Cursor cursor = null;
		try { 
			cursor = mDBManager.rawQuery(sql, new String[]{empCode});
		    while (cursor.moveToNext()) { 
		        directSale = cursor.getString(
						cursor.getColumnIndex("sale_series"));
		    }
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}
		// Only a sale_series of exactly "1" counts as direct sale; a missing row, a null value or
		// any other value returns false.
		if("1".equals(directSale)) {//系列为直营
			result = true;
		} else if (directSale == null) {//系列为空
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据体系获得采集指标类型
	 */
	public List<TargetTypeEntity> getTargetType() {
		String TAG = "根据体系获得采集指标类型";
		List<TargetTypeEntity> targetTypeList = new ArrayList<TargetTypeEntity>();
        // Only active types are returned, in SORT_COLUMN order; on a query error the rows read so
        // far are returned.
        String sql = "select * from TARGET_TYPE where active = '1' order by SORT_COLUMN";
        Cursor cursor = null;
        try {
        	cursor = mDBManager.rawQuery(sql, null);
            while(cursor.moveToNext()){
                TargetTypeEntity targetType = new TargetTypeEntity();
                String TARGET_TYPE_ID = cursor.getString(
                		cursor.getColumnIndex("TARGET_TYPE_ID"));
                targetType.setTARGET_TYPE_ID(TARGET_TYPE_ID);
                
                String TARGET_TYPE_NAME = cursor.getString(
                		cursor.getColumnIndex("TARGET_TYPE_NAME"));
                targetType.setTARGET_TYPE_NAME(TARGET_TYPE_NAME);
                
                String EMP_CODE = cursor.getString(
                		cursor.getColumnIndex("EMP_CODE"));
                targetType.setEMP_CODE(EMP_CODE);
                
                String SORT_COLUMN = cursor.getString(
                		cursor.getColumnIndex("SORT_COLUMN"));
                targetType.setSORT_COLUMN(SORT_COLUMN);
                
                String SERIES = cursor.getString(
                		cursor.getColumnIndex("SERIES"));
                targetType.setSERIES(SERIES);
                
                targetTypeList.add(targetType);
            }
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) cursor.close();
		}
        return targetTypeList;
    }

}
