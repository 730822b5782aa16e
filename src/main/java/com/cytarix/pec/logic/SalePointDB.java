package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.InventoryEntity;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

public class SalePointDB {
	
	private final DBManager mDBManager;
	private final Context mContext;
	private UserInfoEntity mUserInfo;
	
	public SalePointDB(Context mContext){
		this.mContext = mContext;
		this.mDBManager = new DBManager(mContext);
		// User info is read once here. Every write below stamps DEPT_CODE and EMP_CODE or UPDATER
		// from this snapshot.
		this.mUserInfo = AppUtils.getUserInfo(this.mContext);
	}
	
	/** 增加多媒体存储记录*/
	public boolean addMultimediaStorage(String storage_value,String storage_type) {
		String TAG = "增加多媒体存储记录";
		boolean result = false;
		ContentValues contentValue = new ContentValues();
		// A new GUID per call means the same storage_value can be logged more than once as
		// separate rows.
		contentValue.put("STORAGE_ID", GuidUtils.GenerateGUID());
		contentValue.put("STORAGE_VALUE", storage_value);
		contentValue.put("STORAGE_TYPE", storage_type);
		contentValue.put("COMPANY_CODE","001");
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("COMPANY_CODE", "001");
		contentValue.put("EMP_CODE", mUserInfo.getEmpCode());
		contentValue.put("CREATE_DT",DateTimeUtils.GenerateDate());
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			long flag = conn.insert("MULTIMEDIA_STORAGE_LOG", null, contentValue);
			if(0<flag){
				result = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG,e);
		}finally{
			if(conn!=null){
				conn.endTransaction();
			}
		}
		return result;
	}
	/** 逻辑删除多媒体存储记录*/
	public boolean removeMultimediaStorage(String storage_value,String description) {
		String TAG = "逻辑删除多媒体存储记录";
		boolean result = false;
		ContentValues contentValue = new ContentValues();
		
		contentValue.put("DESCRIPTION", description);
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("COMPANY_CODE", "001");
		contentValue.put("EMP_CODE", mUserInfo.getEmpCode());
		contentValue.put("ACTIVE", "0");
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			// This is a logical delete: only rows still ACTIVE '1' are marked '0', so a second
			// call for the same value returns false.
			long flag = conn.update("MULTIMEDIA_STORAGE_LOG", contentValue, "storage_value= ? and active='1'", new String[]{storage_value});
			if(0<flag){
				result = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG,e);
		}finally{
			if(conn!=null){
			    conn.endTransaction();
			}
		}
		return result;
	}
	
	/** 更新多媒体存储状态*/
	public boolean updatemediaStatus(List<InventoryPhotoEntity> mPhotoList) {
		String TAG = "更新多媒体存储状态";
		boolean result = false;
		ContentValues contentValue = new ContentValues();
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("COMPANY_CODE", "001");
		contentValue.put("EMP_CODE", mUserInfo.getEmpCode());
		contentValue.put("STATUS", "1");
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			// All photos are updated in one transaction. The result is true if any single photo
			// matched an active row. An empty list returns false but still commits.
			for(InventoryPhotoEntity inventoryPhotoEntity :mPhotoList){
				long flag = conn.update("MULTIMEDIA_STORAGE_LOG", contentValue, "STORAGE_VALUE = ? and ACTIVE = '1'", new String[]{inventoryPhotoEntity.getPHOTO_NAME()});
				if(0<flag){
					result = true;
				}
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG,e);
		}finally{
			if(conn!=null){
				conn.endTransaction();
			}
		}
		return result;
	}
	/***获取当前最新一组采集对象类型ID*/
	public String getVisitTaskID() {
		String TAG = "获取当前最新一组采集对象类型";
		String visitTaskTypeID = "";
		String sql = "SELECT VISIT_TASK_ID,UPDATE_DT FROM VISIT_TASK_TYPE ORDER BY VISIT_TASK_ID DESC";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, null);
			// Only the first row is read, which is the highest VISIT_TASK_ID in SQL ordering. An
			// empty table or an error returns "".
			if(cursor.moveToNext()){
				visitTaskTypeID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
			}
		} catch (Exception e) {
			Log.e(TAG,e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return visitTaskTypeID;
	}
	/***创建盘点任务*/
	public boolean createInventory(String inventoryID, String cust_ID, String inv_CUST_CODE, String visitTaskId, int mLocationFlag) {
		String TAG = "创建盘点任务";
		boolean createReslut = false;
		// CREATE_DT and UPDATE_DT share this one timestamp so both hold the same value on
		// creation.
		String currentTime = DateTimeUtils.GenerateDate();
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		// beginTransaction is outside the try, so a failure here propagates to the caller instead
		// of returning false.
		conn.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("INVENTORY_ID", inventoryID);//盘点ID
			contentValues.put("INVENTORY_CODE", inv_CUST_CODE);//盘点CODE
			contentValues.put("CUST_NO", cust_ID);//客户ID
			contentValues.put("INV_CUST_ID", inv_CUST_CODE);//盘点CUSCODE
			contentValues.put("VISIT_TASK_ID", visitTaskId);//任务ID
			
			// STATUS holds the location flag as a string, for example 1 becomes "1".
			contentValues.put("STATUS", String.valueOf(mLocationFlag));//位置关系
			contentValues.put("FINALLY", "0");//终端状态
			
			contentValues.put("ROLE_NAME", "262626832708f971012709550ac6000c");//角色name
			contentValues.put("FIRM_DEPT_CODE", mUserInfo.getDeptCode());
			contentValues.put("ACTIVE", "1");//状态
			contentValues.put("COMPANY_CODE", "001");//公司ID
			contentValues.put("DEPT_CODE", mUserInfo.getDeptCode());
			contentValues.put("CREATE_EMP_CODE", mUserInfo.getEmpCode());//员工CODE
			contentValues.put("CREATE_DT", currentTime);//创建时间
			contentValues.put("UPDATER", mUserInfo.getEmpCode());//员工CODE
			contentValues.put("END_DT", DateTimeUtils.getFinalTime(0));//最终完成时间
			contentValues.put("UPDATE_DT",currentTime);//更新时间
			contentValues.put("PROCESS_FLAG", "N");//处理状态
			// 同步标示
			contentValues.put("SYNC_FLAG", "0");
			long resultFlag = conn.insert("INVENTORY_TABLE", null, contentValues);
			if (resultFlag > 0) {
				createReslut = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return createReslut;
	}
	/** 保持库存照片数据*/
	public boolean saveInvPhoto(InventoryPhotoEntity saveEntity) {
		String TAG = "保持库存照片数据";
		boolean saveResult = false;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			ContentValues updateValues = new ContentValues();
		    updateValues.put("INVENTORY_ID", saveEntity.getINVENTORY_ID());//盘点主表ID
		    updateValues.put("PHOTO_NAME", saveEntity.getPHOTO_NAME());//photoID
		    updateValues.put("PHOTO_TYPE", saveEntity.getPHOTO_TYPE());//照片类型
		    updateValues.put("ACTIVE", "1");//状态
		    updateValues.put("COMPANY_CODE", "001");//公司ID
		    updateValues.put("UPDATER", mUserInfo.getEmpCode());//员工编号
		    updateValues.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		    
			updateValues.put("SYNC_FLAG", "1");
			
			// 插入失败时改为按盘点ID更新
			long insertIesult = conn.insert("INVENTORY_PHOTO", null, updateValues);
			if(insertIesult<0){
				insertIesult = conn.update("INVENTORY_PHOTO", updateValues,"INVENTORY_ID=?",new String[]{saveEntity.getINVENTORY_ID()});
			}
			if(insertIesult>0){
			    saveResult = true;	
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return saveResult;
	}

	/**保存盘点结果*/
	public boolean updateInventory(InventoryEntity mInventory) {
		//更新库存所有的表(以及完成盘点任务)
		String TAG = "更新库存所有的表(以及完成盘点任务)";
		boolean createReslut = false;
		String currentTime = DateTimeUtils.GenerateDate();
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			//更新盘点主表
			ContentValues contentValues = new ContentValues();
			contentValues.put("FINALLY", mInventory.getFINALLY());
			contentValues.put("REMARK", mInventory.getREMARK());
			contentValues.put("UPDATE_DT",currentTime);//更新时间
			// END_DT set at creation is replaced here by the actual completion time.
			contentValues.put("END_DT",currentTime);//完成时间
			contentValues.put("SYNC_FLAG", "1");
			
			long resultFlag = conn.update("INVENTORY_TABLE", contentValues, "INVENTORY_ID = ?",
					new String[] { mInventory.getINVENTORY_ID() });
			// Each step runs only if the previous update changed at least one row. The result
			// becomes true as soon as VISIT_TASK is updated, even if the summary, detail or photo
			// updates match nothing. An exception skips setTransactionSuccessful, so all of these
			// updates roll back together.
			if (resultFlag > 0) {
				//更新勤务数据
				ContentValues task_values = new ContentValues();
				task_values.put("DEPT_CODE", mUserInfo.getDeptCode());
				task_values.put("UPDATER", mUserInfo.getEmpCode());
				// STATUS "2" marks the visit task as finished; beginCheckStockTask sets "1" when
				// it starts.
				task_values.put("STATUS", "2");//已完成
				task_values.put("UPDATE_DT", currentTime);
				task_values.put("VISIT_E_DT", currentTime);
				task_values.put("SYNC_FLAG", "1");
				
				resultFlag = conn.update("VISIT_TASK", task_values, "VISIT_TASK_ID = ?", new String[]{mInventory.getVISIT_TASK_ID()});
				if(resultFlag>0){
					//更新盘点明细Summary完成时间
					createReslut = true;
					ContentValues sum_value = new ContentValues();
					sum_value.put("UPDATE_DT", currentTime);
					sum_value.put("SYNC_FLAG", "1");
					resultFlag = conn.update("INVENTORY_DETAIL_SUMMARY", sum_value, "INVENTORY_ID= ?", new String[]{mInventory.getINVENTORY_ID()});
					if(resultFlag>0){
						ContentValues detail_value = new ContentValues();
						detail_value.put("UPDATE_DT", currentTime);
						detail_value.put("SYNC_FLAG", "1");
						// The detail and photo updates run only when the summary table had rows
						// for this inventory. Their row counts do not affect the result.
						resultFlag = conn.update("INVENTORY_DETAIL", detail_value, "INVENTORY_ID= ?", new String[]{mInventory.getINVENTORY_ID()});
						//更新照片表
						
						ContentValues photo_values = new ContentValues();
						photo_values.put("UPDATE_DT", currentTime);
						photo_values.put("SYNC_FLAG", "1");
						resultFlag = conn.update("INVENTORY_PHOTO", photo_values, "INVENTORY_ID=?", new String[]{mInventory.getINVENTORY_ID()});
					}
				}
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return createReslut;
	}

	/**
	 * 获取盘存单据
	 */
	public String getinventoryID(String visitTaskID) {
		String TAG = "数据处理异常";
		String inventoryID = "";
		String sql = "SELECT INVENTORY_ID FROM INVENTORY_TABLE WHERE active = '1' AND VISIT_TASK_ID =? ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{visitTaskID});
			// When several active rows share the task ID, the last one read wins. With none, "" is
			// returned.
			while (cursor.moveToNext()) {
				// 盘存ID
				inventoryID = cursor.getString(cursor.getColumnIndex("INVENTORY_ID"));	
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return inventoryID;
	}
	
	/***
	 *开始盘点任务
	 *@param visitDetail 勤务
	 */
	public boolean beginCheckStockTask(VisitDetailEntity visitDetail) {
		String TAG = "开始盘点任务";
		String start_time = DateTimeUtils.GenerateDate();
		boolean result = false;
		
		ContentValues contentValue = new ContentValues();
		// VISIT_S_DT and UPDATE_DT come from separate GenerateDate calls and may differ slightly.
		contentValue.put("VISIT_S_DT", start_time);
		contentValue.put("STATUS", "1");
		contentValue.put("COMPANY_CODE","001");
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("UPDATER", mUserInfo.getEmpCode());
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			long flag = conn.update("VISIT_TASK", contentValue, "VISIT_TASK_ID = ?", new String[]{visitDetail.getVISIT_TASK_ID()});
			if(0<flag){
				result = true;
				Log.i(TAG+"Visit_S_Time:"+start_time+",VisitTaskID:"+visitDetail.getVISIT_TASK_ID());
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG,e);
		}finally{
			if(conn!=null){
			    conn.endTransaction();
			}
		}
		return result;
	}
	
	
	
	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 照片
	//////////////////////////////////////////////////////////////////////////////////////////////
	public boolean changePhotoRecord(List<InventoryPhotoEntity> mOldPhotoList) {
		boolean saveResult = true;
		for(InventoryPhotoEntity entity : mOldPhotoList){
			// Only entries with CHANGE "1" are removed. The result reflects just the last removal
			// done, and it is true when nothing is flagged or the list is empty.
			if(TextUtils.equals("1", entity.getCHANGE())){
				saveResult = removeMultimediaStorage(entity.getPHOTO_NAME(),"替换");
			}
		}
		return saveResult;
	}
	
	public void closeDB() {
		if(mDBManager!=null){
			mDBManager.close();
		}
		// After this, mUserInfo is null, so any method that reads dept or employee codes throws.
		// The object must not be reused once closed.
		mUserInfo.clear();
		mUserInfo = null;
	}

	/*** 获取库存主表数据*/
	public InventoryEntity getinventoryEntity(String mInventoryID) {
		String TAG = "获取库存主表数据";
		String sql = "SELECT INVENTORY_ID,FINALLY,VISIT_TASK_ID,REMARK FROM INVENTORY_TABLE WHERE active = '1' AND INVENTORY_ID = ? ";
		Cursor cursor = null;
		// A non-null entity is always returned. When no active row matches, its fields are simply
		// never set.
		InventoryEntity entity = new InventoryEntity();
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{mInventoryID});
			// As in getinventoryID, if more than one row matches, the values of the last row read
			// overwrite the earlier ones.
			while (cursor.moveToNext()) {
				// 盘存ID
				String inventoryID = cursor.getString(cursor.getColumnIndex("INVENTORY_ID"));	
				entity.setINVENTORY_ID(inventoryID);
				// 终端盘点结果
				String FINALLY = cursor.getString(cursor.getColumnIndex("FINALLY"));
				entity.setFINALLY(FINALLY);
				// 勤务ID
				String VISIT_TASK_ID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
				entity.setVISIT_TASK_ID(VISIT_TASK_ID);
				// 盘点情况备注
				String REMARK = cursor.getString(cursor.getColumnIndex("REMARK"));
				entity.setREMARK(REMARK);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	/***获取盘存照片集合*/
	public List<InventoryPhotoEntity> getInventoryPhoto(String mInventoryID) {
		String TAG = "获取盘存照片";
		String sql = "SELECT INVENTORY_ID,PHOTO_NAME,PHOTO_TYPE,UPDATE_DT FROM INVENTORY_PHOTO WHERE INVENTORY_ID =? AND PHOTO_TYPE = '0' ORDER BY UPDATE_DT";
		Cursor cursor = null;
		InventoryPhotoEntity entity ;
		List<InventoryPhotoEntity> list = new ArrayList<InventoryPhotoEntity>();
		// The list always starts as ten placeholders named "image" with type "0" and CHANGE "0",
		// so callers get ten entries whether or not any rows exist.
		for(int i = 0;i<10;i++){
			entity = new InventoryPhotoEntity();
			entity.setINVENTORY_ID(mInventoryID);
			entity.setPHOTO_NAME("image");
			entity.setPHOTO_TYPE("0");
			entity.setCHANGE("0");
			list.add(entity);
		}
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{mInventoryID});
			entity = new InventoryPhotoEntity();
			while (cursor.moveToNext()) {
				// 照片名字
				String PHOTO_NAME = cursor.getString(cursor.getColumnIndex("PHOTO_NAME"));
				entity.setPHOTO_NAME(PHOTO_NAME);
				// 更新时间
				String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				entity.setUPDATE_DT(UPDATE_DT);
			}
			// 逗号分隔的照片名依次填入列表
			if(entity!=null){
				// Only the PHOTO_NAME of the last row read survives the loop, so with ORDER BY
				// UPDATE_DT this is the row whose UPDATE_DT sorts highest. Its comma-separated
				// names fill the placeholder slots in order. For example, "a.jpg,b.jpg" sets slots
				// 0 and 1, and slots 2 to 9 keep "image". An eleventh name throws inside the try;
				// the exception is logged and the ten names already set are kept.
				String [] array = entity.getPHOTO_NAME().split(",");
				for(int i = 0;i<array.length;i++){
					list.get(i).setPHOTO_NAME(array[i]);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
}
