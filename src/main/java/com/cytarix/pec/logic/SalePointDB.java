/*
 * Reads and writes the app's local SQLite database through one DBManager, covering visit tasks,
 * stock counts (a header row, per-product summaries and monthly details), a multimedia storage
 * log, customer lookup, asset purchase and repair applications, asset counts with photos, login
 * checks and generic table helpers. Most writers take the file connection from DBManager, run
 * their statements in a transaction, log any exception, and report success as a boolean built from
 * row ids or affected-row counts. Readers copy cursor columns into model entities and close the
 * cursor in a finally block. The user loaded in the constructor supplies the employee and
 * department codes stamped into most rows, and closeDB clears it, so closeDB has to be the last
 * call on an instance. A stock count runs createStockTask or beginCheckStockTask, then
 * createInventory, then saves of summaries, details and photos, and ends with updateInventory,
 * which marks every related table as completed.
 */
package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import com.baidu.location.BDLocation;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.EncoderHandler;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.AssetsParentCategoryEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.InventoryDetailEntity;
import com.cytarix.pec.model.InventoryEntity;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.model.Photo;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.TargetTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

import singlewolf.logtofile.Log;

public class SalePointDB {
	
	/**
	 * The one DBManager behind every rawQuery and every write connection in this class; closeDB
	 * closes it, after which the instance should not be reused.
	 */
	private final DBManager mDBManager;
	/**
	 * Used only in the constructor, to build the DBManager and to load the current user from
	 * AppUtils.
	 */
	private final Context mContext;
	/**
	 * Must be set before assetsAcquisitionApplication runs, which reads the employee and
	 * department codes from it outside its try block.
	 * Must be set before calling the no-argument getCustInfoList, which reads the role id from it
	 * outside any try block.
	 */
	private UserInfoEntity mUserInfo;
	
	/**
	 * The database manager and the user are fixed when the object is built; the user is only
	 * replaced when closeDB sets it to null. A different login therefore needs a new SalePointDB.
	 */
	public SalePointDB(Context mContext){
		this.mContext = mContext;
		this.mDBManager = new DBManager(mContext);
		this.mUserInfo = AppUtils.getUserInfo(this.mContext);
	}
	
	/** 增加多媒体存储记录*/
	public boolean addMultimediaStorage(String storage_value,String storage_type) {
		String TAG = "增加多媒体存储记录";
		boolean result = false;
		ContentValues contentValue = new ContentValues();
		// Each call gets a fresh GUID as its row id, so logging the same storage value twice
		// creates two rows. removeMultimediaStorage, updatemediaStatus and deleteMultimediaData
		// never use this id; they find rows by STORAGE_VALUE.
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
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so result is true
			// only when a row was written. The transaction is committed in both cases; only an
			// exception rolls it back.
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
		
		// Soft delete: the row stays and is marked inactive with a reason text. changePhotoRecord
		// passes 替换 as that reason.
		contentValue.put("DESCRIPTION", description);
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("COMPANY_CODE", "001");
		contentValue.put("EMP_CODE", mUserInfo.getEmpCode());
		// ACTIVE '0' puts the value into the set getSurplusMultimedia returns, and
		// deleteMultimediaData can later remove those rows for good.
		contentValue.put("ACTIVE", "0");
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			// Only rows that are still active match. A second call for the same value updates
			// nothing and returns false, and a value that was logged twice has both active rows
			// deactivated at once.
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
		// Setting STATUS to '1' takes the row out of the STATUS = '0' half of
		// getSurplusMultimedia's filter. A row that is later soft-deleted is still listed there
		// through its ACTIVE '0'.
		contentValue.put("STATUS", "1");
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
			// The same ContentValues are applied to each photo name. result becomes true as soon
			// as one name matches an active row, so a list where only some photos matched still
			// returns true. An empty list returns false.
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
		// The descending sort puts the highest VISIT_TASK_ID, as SQLite orders that column, first,
		// and only that first row is read. An empty table returns the empty string. getTargetList
		// matches its FILLER2 argument against this same VISIT_TASK_TYPE column.
		String sql = "SELECT VISIT_TASK_ID,UPDATE_DT FROM VISIT_TASK_TYPE ORDER BY VISIT_TASK_ID DESC";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, null);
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
		boolean createResult = false;
		String currentTime = DateTimeUtils.GenerateDate();
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		// beginTransaction is called before the try, so a failure here reaches the caller instead
		// of being logged. The same pattern appears in most writers below.
		conn.beginTransaction();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("INVENTORY_ID", inventoryID);//盘点ID
			// inv_CUST_CODE is written to both INVENTORY_CODE and INV_CUST_ID, and cust_ID goes
			// into CUST_NO.
			contentValues.put("INVENTORY_CODE", inv_CUST_CODE);//盘点CODE
			contentValues.put("CUST_NO", cust_ID);//客户ID
			contentValues.put("INV_CUST_ID", inv_CUST_CODE);//盘点CUSCODE
			contentValues.put("VISIT_TASK_ID", visitTaskId);//任务ID
			
			// The integer location flag is stored as text, so 1 becomes "1".
			contentValues.put("STATUS", String.valueOf(mLocationFlag));//位置关系
			contentValues.put("FINALLY", "0");//终端状态
			
			// ROLE_NAME receives a fixed role id string. The same string is compared with the
			// user's role id in getCustInfoListBySearch and getCustInfoList, and it is bound as
			// ROLE_ID in isCompanyRelation and isSelfRelation.
			contentValues.put("ROLE_NAME", "262626832708f971012709550ac6000c");//角色name
			contentValues.put("FIRM_DEPT_CODE", mUserInfo.getDeptCode());
			contentValues.put("ACTIVE", "1");//状态
			contentValues.put("COMPANY_CODE", "001");//公司ID
			contentValues.put("DEPT_CODE", mUserInfo.getDeptCode());
			contentValues.put("CREATE_EMP_CODE", mUserInfo.getEmpCode());//员工CODE
			contentValues.put("CREATE_DT", currentTime);//创建时间
			contentValues.put("UPDATER", mUserInfo.getEmpCode());//员工CODE
			// END_DT starts as DateTimeUtils.getFinalTime(0). updateInventory replaces it with the
			// actual completion time.
			contentValues.put("END_DT", DateTimeUtils.getFinalTime(0));//最终完成时间
			contentValues.put("UPDATE_DT",currentTime);//更新时间
			contentValues.put("PROCESS_FLAG", "N");//处理状态
			// 同步标示
			contentValues.put("SYNC_FLAG", "0");
			long resultFlag = conn.insert("INVENTORY_TABLE", null, contentValues);
			if (resultFlag > 0) {
				createResult = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return createResult;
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
		    
			// SYNC_FLAG '1' is written at once, whereas createInventory starts the inventory
			// header at '0'.
			updateValues.put("SYNC_FLAG", "1");
			
			// 插入失败时改为按盘点ID更新
			long insertResult = conn.insert("INVENTORY_PHOTO", null, updateValues);
			if(insertResult<0){
				// The fallback update is keyed on INVENTORY_ID alone, so every photo row of that
				// inventory receives this entity's name and type. update returns a count of
				// affected rows, which the next test treats the same way as a row id.
				insertResult = conn.update("INVENTORY_PHOTO", updateValues,"INVENTORY_ID=?",new String[]{saveEntity.getINVENTORY_ID()});
			}
			// True when the insert produced a row id or the fallback update touched at least one
			// row.
			if(insertResult>0){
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
		boolean updateResult = false;
		String currentTime = DateTimeUtils.GenerateDate();
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			//更新盘点主表
			ContentValues contentValues = new ContentValues();
			// FINALLY and REMARK come from the caller's entity. END_DT is reset to now, replacing
			// the placeholder createInventory wrote.
			contentValues.put("FINALLY", mInventory.getFINALLY());
			contentValues.put("REMARK", mInventory.getREMARK());
			contentValues.put("UPDATE_DT",currentTime);//更新时间
			contentValues.put("END_DT",currentTime);//完成时间
			contentValues.put("SYNC_FLAG", "1");
			
			long resultFlag = conn.update("INVENTORY_TABLE", contentValues, "INVENTORY_ID = ?",
					new String[] { mInventory.getINVENTORY_ID() });
			// The updates form a chain, and each step runs only if the previous one hit at least
			// one row: inventory header, then VISIT_TASK, then INVENTORY_DETAIL_SUMMARY, then
			// detail and photo rows.
			if (resultFlag > 0) {
				//更新勤务数据
				ContentValues task_values = new ContentValues();
				task_values.put("DEPT_CODE", mUserInfo.getDeptCode());
				task_values.put("UPDATER", mUserInfo.getEmpCode());
				// STATUS '2' is one of the three values getCheckStockTask lists ('0', '1', '2').
				// beginCheckStockTask sets '1' when the count begins.
				task_values.put("STATUS", "2");//已完成
				task_values.put("UPDATE_DT", currentTime);
				task_values.put("VISIT_E_DT", currentTime);
				task_values.put("SYNC_FLAG", "1");
				
				resultFlag = conn.update("VISIT_TASK", task_values, "VISIT_TASK_ID = ?", new String[]{mInventory.getVISIT_TASK_ID()});
				if(resultFlag>0){
					//更新盘点明细Summary完成时间
					updateResult = true;
					ContentValues sum_value = new ContentValues();
					sum_value.put("UPDATE_DT", currentTime);
					sum_value.put("SYNC_FLAG", "1");
					resultFlag = conn.update("INVENTORY_DETAIL_SUMMARY", sum_value, "INVENTORY_ID= ?", new String[]{mInventory.getINVENTORY_ID()});
					if(resultFlag>0){
						ContentValues detail_value = new ContentValues();
						detail_value.put("UPDATE_DT", currentTime);
						detail_value.put("SYNC_FLAG", "1");
						// The detail count is overwritten by the photo update without being
						// checked, so detail and photo rows are refreshed independently of each
						// other's counts.
						resultFlag = conn.update("INVENTORY_DETAIL", detail_value, "INVENTORY_ID= ?", new String[]{mInventory.getINVENTORY_ID()});
						//更新照片表
						
						ContentValues photo_values = new ContentValues();
						photo_values.put("UPDATE_DT", currentTime);
						photo_values.put("SYNC_FLAG", "1");
						resultFlag = conn.update("INVENTORY_PHOTO", photo_values, "INVENTORY_ID=?", new String[]{mInventory.getINVENTORY_ID()});
					}
				}
			}
			// Commits every update that ran, even if the chain stopped early. Only an exception
			// rolls the whole set back.
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return updateResult;
	}

	/**
	 * 获取盘存单据
	 */
	public String getinventoryID(String visitTaskID) {
		String TAG = "数据处理异常";
		String inventoryID = "";
		// Only active inventories tied to the visit task are read. The loop keeps the last row
		// returned, so if a task has several, which one comes back depends on row order. No match
		// gives the empty string.
		String sql = "SELECT INVENTORY_ID FROM INVENTORY_TABLE WHERE active = '1' AND VISIT_TASK_ID =? ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{visitTaskID});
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
		contentValue.put("VISIT_S_DT", start_time);
		// STATUS '1' marks the visit task as begun and VISIT_S_DT records the start time.
		// updateInventory later moves the same task to '2'.
		contentValue.put("STATUS", "1");
		contentValue.put("COMPANY_CODE","001");
		contentValue.put("DEPT_CODE", mUserInfo.getDeptCode());
		contentValue.put("UPDATER", mUserInfo.getEmpCode());
		contentValue.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			// Only VISIT_TASK_ID is read from visitDetail. Zero matched rows leaves result false,
			// but the (empty) transaction still commits.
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
		// Soft-deletes the storage-log row of each photo flagged CHANGE "1", using 替换 as the
		// reason. The result is the outcome of the last flagged removal only, because each call
		// overwrites saveResult. A list with no flagged photos returns true. Each removal runs in
		// its own transaction.
		boolean saveResult = true;
		for(InventoryPhotoEntity entity : mOldPhotoList){
			if(TextUtils.equals("1", entity.getCHANGE())){
				saveResult = removeMultimediaStorage(entity.getPHOTO_NAME(),"替换");
			}
		}
		return saveResult;
	}
	
	public void closeDB() {
		// After this the user reference is null. Methods that read mUserInfo outside their try
		// block will then throw, and those that read it inside will log and return their default,
		// so this has to be the final call on the instance.
		if(mDBManager!=null){
			mDBManager.close();
		}
		mUserInfo.clear();
		mUserInfo = null;
	}

	/*** 获取库存主表数据*/
	public InventoryEntity getinventoryEntity(String mInventoryID) {
		String TAG = "获取库存主表数据";
		// Reads only the four fields the count screen edits, and only from active inventories.
		String sql = "SELECT INVENTORY_ID,FINALLY,VISIT_TASK_ID,REMARK FROM INVENTORY_TABLE WHERE active = '1' AND INVENTORY_ID = ? ";
		Cursor cursor = null;
		// A new entity is returned even when nothing matches, with its fields left at their
		// defaults, so a missing inventory cannot be detected with a null check. With several
		// rows, the last one read wins.
		InventoryEntity entity = new InventoryEntity();
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{mInventoryID});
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
		// Pre-fills ten placeholder slots named "image" with type '0' and CHANGE '0'. The returned
		// list therefore has exactly ten entries whatever the database holds.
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
			// One entity collects the columns. Rows are ordered by UPDATE_DT, so with several
			// photo rows the latest one's name is the one kept.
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
				// PHOTO_NAME holds comma-separated names, and each piece replaces a placeholder in
				// order. Example: "a.jpg,b.jpg" fills slots 0 and 1, and slots 2 to 9 stay
				// "image". More than ten pieces make list.get throw; the exception is logged and
				// the first ten slots stay filled.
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
	
    public List<VisitDetailEntity> getCheckStockTask(String select_plaZB) {
        String TAG = "获取盘点任务";
        // Read before the try, so a missing user is not caught here.
        String DEPT_CODE = mUserInfo.getDeptCode();
        List<VisitDetailEntity> list = new ArrayList<>();
        // The LEFT JOIN matches the inventory customer on both CUST_ID and FILLER1 =
        // INV_CUST_CODE. The WHERE clause then requires i.ACTIVE and the LIKE filters, which drops
        // tasks without a matching customer, so in effect it is an inner join. Only ROLE_LEVEL '5'
        // tasks with STATUS '0', '1' or '2' are kept, sorted so that '0' comes before '1' and '2'.
        String sql = " SELECT a.VISIT_TASK_CODE,a.VISIT_TASK_ID,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,a.VISIT_E_DT, a.CUST_ID,a.FILLER1,a.FILLER2,a.VISIT_CUST_TYPE_ID,a.DESCRIPTION,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG, "
                + "a.END_REASON,a.END_DESCRIPTION,a.GPS_ABNORMAI_FLAG,a.VISIT_DEPT_CODE,i.CUST_ADDR,i.CUST_NAME,i.CUST_CODE, i.CUST_TYPE_ID,i.LATITUDE,i.LONGITUDE FROM VISIT_TASK a "
                + "LEFT JOIN INVENTORY_CUSTOMER i  ON (a.CUST_ID = i.CUST_ID and a.FILLER1 = i.INV_CUST_CODE) WHERE a.PLAN_S_DT >= ? AND a.PLAN_S_DT <= ? "
                + "AND a.DEPT_CODE = ? AND a.ACTIVE = '1' AND i.ACTIVE='1' AND a.STATUS IN ('0', '1', '2') AND a.ROLE_LEVEL = '5' and (i.CUST_CODE like ?"
                + " or i.CUST_NAME like ?) order by a.STATUS,a.PLAN_S_DT,a.VISIT_S_DT ";
        // The search text is wrapped for a substring match on customer code or name. An empty
        // string matches every row whose code or name is non-null.
        String likeValue = "%" + select_plaZB + "%";

        Cursor cursor = null;

        try {
            // The planned start must lie between getOriginateTime(0) and getFinalTime(1).
            // getCheckStockTaskId uses getFinalTime(0) as its upper bound, so the two lookups do
            // not cover the same window.
            String startTime = DateTimeUtils.getOriginateTime(0);
            String endTime = DateTimeUtils.getFinalTime(1);
            cursor = mDBManager.rawQuery(sql, new String[]{startTime, endTime, DEPT_CODE, likeValue, likeValue});
            while (cursor.moveToNext()) {
                VisitDetailEntity VD = new VisitDetailEntity();
                String VISIT_TASK_ID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
                VD.setVISIT_TASK_ID(VISIT_TASK_ID);

                String VISIT_TASK_CODE = cursor.getString(cursor.getColumnIndex("VISIT_TASK_CODE"));
                VD.setVISIT_TASK_CODE(VISIT_TASK_CODE);

                String PLAN_S_DT = cursor.getString(cursor.getColumnIndex("PLAN_S_DT"));
                VD.setPLAN_S_DT(PLAN_S_DT);

                String PLAN_E_DT = cursor.getString(cursor.getColumnIndex("PLAN_E_DT"));
                VD.setPLAN_E_DT(PLAN_E_DT);

                String VISIT_S_DT = cursor.getString(cursor.getColumnIndex("VISIT_S_DT"));
                VD.setVISIT_S_DT(VISIT_S_DT);

                String VISIT_E_DT = cursor.getString(cursor.getColumnIndex("VISIT_E_DT"));
                VD.setVISIT_E_DT(VISIT_E_DT);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                VD.setCUST_ID(CUST_ID);

                String FILLER1 = cursor.getString(cursor.getColumnIndex("FILLER1"));
                VD.setFILLER1(FILLER1);

                String FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
                VD.setFILLER2(FILLER2);

                String VISIT_CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("VISIT_CUST_TYPE_ID"));
                VD.setVISIT_CUST_TYPE_ID(VISIT_CUST_TYPE_ID);

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                VD.setDESCRIPTION(DESCRIPTION);

                String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
                VD.setSTATUS(STATUS);

                String CHANGE_REMARK = cursor.getString(cursor.getColumnIndex("CHANGE_REMARK"));
                VD.setCHANGE_REMARK(CHANGE_REMARK);

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                VD.setSYNC_FLAG(SYNC_FLAG);

                String END_REASON = cursor.getString(cursor.getColumnIndex("END_REASON"));
                VD.setEND_REASON(END_REASON);

                String END_DESCRIPTION = cursor.getString(cursor.getColumnIndex("END_DESCRIPTION"));
                VD.setEND_DESCRIPTION(END_DESCRIPTION);

                String GPS_ABNORMAI_FLAG = cursor.getString(cursor.getColumnIndex("GPS_ABNORMAI_FLAG"));
                VD.setGPS_ABNORMAI_FLAG(GPS_ABNORMAI_FLAG);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                VD.setCUST_NAME(CUST_NAME);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("CUST_ADDR"));
                VD.setCUST_ADDRESS(ADDRESS);

                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                VD.setCUST_CODE(CUST_CODE);

                String LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                VD.setLATITUDE(LATITUDE);

                String LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                VD.setLONGITUDE(LONGITUDE);

                list.add(VD);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public List<InventoryCustomerEntity> getCheckStockCust(String select_plaZB) {
        String TAG = "获取盘点客户信息";
        String DEPT_CODE = mUserInfo.getDeptCode();
        Cursor cursor = null;
        // Searches active inventory customers of the user's department by name or address; unlike
        // getCheckStockTask, the customer code is not searched.
        String sql = " SELECT INV_CUST_ID,CUST_ID,INV_CUST_CODE,CUST_NAME,CUST_TYPE_ID,CUST_ADDR,LONGITUDE,LATITUDE,DEPT_CODE  FROM INVENTORY_CUSTOMER  WHERE ACTIVE = '1' "
                + "AND DEPT_CODE = ? AND ( CUST_NAME LIKE ?"
                + " OR CUST_ADDR LIKE ?) ";
        String likeValue = "%" + select_plaZB + "%";

        List<InventoryCustomerEntity> cust_list = new ArrayList<>();
        try {
            // String.valueOf turns a null department code into the text "null" before it is bound.
            cursor = mDBManager.rawQuery(sql, new String[]{String.valueOf(DEPT_CODE), likeValue, likeValue});
            while (cursor.moveToNext()) {
                InventoryCustomerEntity CQ = new InventoryCustomerEntity();

                String INV_CUST_ID = cursor.getString(cursor.getColumnIndex("INV_CUST_ID"));
                CQ.setINV_CUST_ID(INV_CUST_ID);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                CQ.setCUST_ID(CUST_ID);

                String INV_CUST_CODE = cursor.getString(cursor.getColumnIndex("INV_CUST_CODE"));
                CQ.setINV_CUST_CODE(INV_CUST_CODE);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                CQ.setCUST_NAME(CUST_NAME);

                String CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                CQ.setCUST_TYPE_ID(CUST_TYPE_ID);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("CUST_ADDR"));
                CQ.setCUST_ADDR(ADDRESS);

                String LONGITUDE = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                CQ.setLONGITUDE(LONGITUDE);

                String LATITUDE = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                CQ.setLATITUDE(LATITUDE);

                String DEPT_CODE1 = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
                CQ.setDEPT_CODE(DEPT_CODE1);

                cust_list.add(CQ);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cust_list;
    }

    public boolean createStockTask(String VISIT_TASK_ID, String CUST_ID, String VISIT_CUST_TYPE_ID, String visitTaskTypeID, String visitTaskAddr, String microStatus) {
        String TAG = "创建盘点任务";
        boolean createResult = false;

        String currentTime = DateTimeUtils.GenerateDate();
        SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
        conn.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("VISIT_TASK_ID", VISIT_TASK_ID);
            // VISIT_TASK_CODE '0' and ROLE_LEVEL '5' are exactly the values getCheckStockTaskId
            // filters on, so a task created here is one that lookup can find.
            contentValues.put("VISIT_TASK_CODE", "0");
            contentValues.put("VISIT_TASK_ORDER", "0");//序号默认为0
            contentValues.put("CUST_ID", CUST_ID);
            contentValues.put("EMP_CODE", mUserInfo.getEmpCode());
            // STATUS is supplied by the caller, so a task can be created already begun.
            // getCheckStockTask lists only '0', '1' and '2'.
            contentValues.put("STATUS", microStatus);
            contentValues.put("PLAN_S_DT", currentTime);
            // The planned end is the first eight characters of the current timestamp followed by
            // "235959". For a yyyyMMddHHmmss value that gives the same day at 23:59:59. A
            // timestamp shorter than eight characters throws; the exception is logged and false is
            // returned.
            contentValues.put("PLAN_E_DT", currentTime.substring(0, 8) + "235959");
            contentValues.put("VISIT_S_DT", currentTime);
            contentValues.put("VISIT_CUST_TYPE_ID", VISIT_CUST_TYPE_ID);
            contentValues.put("VISIT_DEPT_CODE", mUserInfo.getDeptCode());
            contentValues.put("ACTIVE", "1");
            contentValues.put("COMPANY_CODE", "001");
            contentValues.put("DEPT_CODE", mUserInfo.getDeptCode());
            contentValues.put("UPDATER", mUserInfo.getEmpCode());
            contentValues.put("UPDATE_DT", currentTime);
            contentValues.put("ROLE_LEVEL", "5");//角色等级
            contentValues.put("SYNC_FLAG", "0");//上传标识
            // FILLER1 is the column getCheckStockTask joins to INV_CUST_CODE and that
            // getCheckStockTaskId, exeHasWork and updateInvCustLocation match on, so it must carry
            // the value those lookups compare against.
            contentValues.put("FILLER1", visitTaskAddr);//备注客户地址
            // FILLER2 keeps the visit task type id. getInvTaskDetail returns it, and getTargetList
            // takes it as the id for its VISIT_TASK_TYPE filter.
            contentValues.put("FILLER2", visitTaskTypeID);
            // SQLiteDatabase.insert returns -1 on failure, which leaves createResult false. The
            // transaction is still committed in that case.
            long result = conn.insert("VISIT_TASK", null, contentValues);
            if (result > 0) {
                createResult = true;
            }
            conn.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            conn.endTransaction();
        }
        return createResult;
    }

    public VisitDetailEntity getInvTaskDetail(String visit_task_id) {
        String TAG = "获取盘点任务明细";
        // Stays null when no active ROLE_LEVEL '5' task has this id, so callers must check for
        // null.
        VisitDetailEntity vd = null;
        // Scalar subqueries fill the display fields. ASSETS is '无' when the customer has no active
        // asset outside STATUS '4', and '有' otherwise. STATE is the SYS_PARM value with key1 '006'
        // and key2 equal to the task's status. Customer name, code and direct-sale flag, the type
        // name and the department name come from their own tables.
        String sql = "SELECT a.VISIT_TASK_ID,a.VISIT_TASK_CODE,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,a.VISIT_E_DT "
                + ",a.CUST_ID,a.VISIT_CUST_TYPE_ID,a.DESCRIPTION,(case when(select count(*) from ASSETS where "
                + "ACTIVE ='1' and STATUS !='4' and CUST_ID=a.cust_id)=0 then '无' else '有' end) as ASSETS,"
                + "(select CUST_NAME From CUSTOMER where CUST_ID=a.CUST_ID) CUST_NAME,"
                + "(Select CUST_TYPE_NAME From CUST_TYPE where CUST_TYPE_ID=a.VISIT_CUST_TYPE_ID) "
                + "CUST_TYPE_NAME,a.VISIT_DEPT_CODE,(Select d.DEPT_NAME From DEPT_TABLE d where d.DEPT_CODE "
                + "=a.VISIT_DEPT_CODE and d.company_code=a.company_code) DEPT_NAME,(Select SYS_VALUE from "
                + "SYS_PARM where SYS_KEY1='006' and SYS_KEY2=a.STATUS) STATE,(select DIRECT_SALE from "
                + "CUSTOMER where CUST_ID=a.CUST_ID) DIRECT_SALE,(select CUST_CODE from CUSTOMER where CUST_ID="
                + "a.CUST_ID) CUST_CODE,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG,a.END_REASON,a.END_DESCRIPTION,"
                + "a.GPS_ABNORMAI_FLAG,a.FILLER2 FROM VISIT_TASK a where a.VISIT_TASK_ID =? and "
                + "a.ACTIVE = '1' AND a.ROLE_LEVEL='5' ";

        Cursor cursor = null;

        try {
            cursor = mDBManager.rawQuery(sql, new String[]{visit_task_id});
            while (cursor.moveToNext()) {
                vd = new VisitDetailEntity();

                String VISIT_TASK_ID = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
                vd.setVISIT_TASK_ID(VISIT_TASK_ID);

                String VISIT_TASK_CODE = cursor.getString(cursor.getColumnIndex("VISIT_TASK_CODE"));
                vd.setVISIT_TASK_CODE(VISIT_TASK_CODE);

                String PLAN_S_DT = cursor.getString(cursor.getColumnIndex("PLAN_S_DT"));
                vd.setPLAN_S_DT(PLAN_S_DT);

                String PLAN_E_DT = cursor.getString(cursor.getColumnIndex("PLAN_E_DT"));
                vd.setPLAN_E_DT(PLAN_E_DT);

                String VISIT_S_DT = cursor.getString(cursor.getColumnIndex("VISIT_S_DT"));
                vd.setVISIT_S_DT(VISIT_S_DT);

                String VISIT_E_DT = cursor.getString(cursor.getColumnIndex("VISIT_E_DT"));
                vd.setVISIT_E_DT(VISIT_E_DT);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                vd.setCUST_ID(CUST_ID);

                String VISIT_CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("VISIT_CUST_TYPE_ID"));
                vd.setVISIT_CUST_TYPE_ID(VISIT_CUST_TYPE_ID);

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                vd.setDESCRIPTION(DESCRIPTION);

                String ASSETS = cursor.getString(cursor.getColumnIndex("ASSETS"));
                vd.setASSETS(ASSETS);

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                vd.setCUST_NAME(CUST_NAME);

                String CUST_TYPE_NAME = cursor.getString(cursor.getColumnIndex("CUST_TYPE_NAME"));
                vd.setCUST_TYPE_NAME(CUST_TYPE_NAME);

                String VISIT_DEPT_CODE = cursor.getString(cursor.getColumnIndex("VISIT_DEPT_CODE"));
                vd.setVISIT_DEPT_CODE(VISIT_DEPT_CODE);

                String DEPT_NAME = cursor.getString(cursor.getColumnIndex("DEPT_NAME"));
                vd.setDEPT_NAME(DEPT_NAME);

                String STATE = cursor.getString(cursor.getColumnIndex("STATE"));
                vd.setSTATE(STATE);

                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                vd.setDIRECT_SALE(DIRECT_SALE);

                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                vd.setCUST_CODE(CUST_CODE);

                String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
                vd.setSTATUS(STATUS);

                String CHANGE_REMARK = cursor.getString(cursor.getColumnIndex("CHANGE_REMARK"));
                vd.setCHANGE_REMARK(CHANGE_REMARK);

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                vd.setSYNC_FLAG(SYNC_FLAG);

                String END_REASON = cursor.getString(cursor.getColumnIndex("END_REASON"));
                vd.setEND_REASON(END_REASON);

                String END_DESCRIPTION = cursor.getString(cursor.getColumnIndex("END_DESCRIPTION"));
                vd.setEND_DESCRIPTION(END_DESCRIPTION);

                String GPS_ABNORMAI_FLAG = cursor.getString(cursor.getColumnIndex("GPS_ABNORMAI_FLAG"));
                vd.setGPS_ABNORMAI_FLAG(GPS_ABNORMAI_FLAG);

                String FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
                vd.setFILLER2(FILLER2);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vd;
    }

    public boolean exeHasWork(String firstDayOfMonth, String now, String EMP_CODE, String CUST_ID,
            String INV_CUST_CODE) {
        String TAG = "判断是否有自建任务";
        // Counts tasks of one employee for one customer and FILLER1 whose planned start lies in
        // the given range, with no ACTIVE filter. COUNT(*) always returns exactly one row, so the
        // loop adds once and any count of one or more gives true.
        String sql = "SELECT COUNT(*) count " + " FROM VISIT_TASK WHERE PLAN_S_DT >=? "
                + "  AND PLAN_S_DT <=? " + "  AND EMP_CODE =? " + "  AND CUST_ID=? "
                + " AND FILLER1=? ";
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = mDBManager.rawQuery(sql, new String[]{
                    firstDayOfMonth, now, EMP_CODE, CUST_ID, INV_CUST_CODE});
            while (cursor.moveToNext()) {
                count += cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception ex) {
            Log.e(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }
	
	/**
	 * 
	 * 判断是否能进入盘点界面(判断条件，该代表的当天是否有盘点任务)
	 *
	 * @param mCustID 客戶ID
	 * @param mInvCode  对应 VISIT_TASK 的 FILLER1
	 * @return 当天盘点任务的 VISIT_TASK_ID，没有则为空字符串
	 */
	public String getCheckStockTaskId(String mCustID, String mInvCode) {
		String visitTaskId = "";
		String PLAN_BEG_DATE = DateTimeUtils.getOriginateTime(0);
		String PLAN_END_DATE = DateTimeUtils.getFinalTime(0);
		// Matches tasks carrying the codes createStockTask writes (VISIT_TASK_CODE '0', ROLE_LEVEL
		// '5') and planned between getOriginateTime(0) and getFinalTime(0). If several match, the
		// last row read is returned.
		String sql = "SELECT VISIT_TASK_ID FROM VISIT_TASK WHERE active = '1' AND CUST_ID = ? AND FILLER1 = ? AND PLAN_S_DT >= ? AND PLAN_S_DT <= ? AND VISIT_TASK_CODE ='0' AND ROLE_LEVEL ='5' ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { mCustID,mInvCode,PLAN_BEG_DATE,PLAN_END_DATE});
			while (cursor.moveToNext()) {
				visitTaskId = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
			}
		} catch (Exception e) {
			Log.e("数据处理异常", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return visitTaskId;
	}

	/**
	 *获取对应的库存明细汇总数据
	 */
	public List<InventorySummaryEntity> getInventorySummary(String mInventoryID){
		String TAG = "获取对应的库存明细汇总数据";
		// PRODUCT drives the LEFT JOIN, and the inventory id sits in the ON clause. Every product
		// therefore yields a row even before any count is saved, with its quantity columns null.
		// Rows are ordered by product category.
		String sql = "SELECT i.INVENTORY_ID,p.PRODUCT_ID,p.PRODUCT_NAME,i.ZCP,i.ZCPJL,i.ZJCWQ,i.ZJCWQJL,i.ZXP,i.ZXPJL, i.JQP,i.JQPJL,i.GQP,i.GQPJL,i.DRCJHCC,i.DRCJHCCJL,i.CJHDRCC,i.CJHDRCCJL, i.YJCHDRWFDC,i.YJCHDRWFDCJL FROM PRODUCT p LEFT JOIN INVENTORY_DETAIL_SUMMARY i    ON (i.PRODUCT_ID = p.PRODUCT_ID AND i.INVENTORY_ID= ?) ORDER BY p.CATEGORY_ID ";
		Cursor cursor = null;
		List<InventorySummaryEntity> mInventorySummaryList = new ArrayList<InventorySummaryEntity>();
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{ mInventoryID });
			while (cursor.moveToNext()) {
				InventorySummaryEntity mInventorySummaryEntity = new InventorySummaryEntity();
				// Sets the requested id rather than i.INVENTORY_ID, which is null for products
				// without a saved summary, so every entry can be saved back under this inventory
				// by saveInvsummary.
				mInventorySummaryEntity.setINVENTORY_ID(mInventoryID);
				String PRODUCT_ID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
				mInventorySummaryEntity.setPRODUCT_ID(PRODUCT_ID);
				String PRODUCT_NAME = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"));
				mInventorySummaryEntity.setPRODUCT_NAME(PRODUCT_NAME);
				String ZCP = cursor.getString(cursor.getColumnIndex("ZCP"));
				mInventorySummaryEntity.setZCP(ZCP);
				String ZCPJL = cursor.getString(cursor.getColumnIndex("ZCPJL"));
				mInventorySummaryEntity.setZCPJL(ZCPJL);
				String ZJCWQ = cursor.getString(cursor.getColumnIndex("ZJCWQ"));
				mInventorySummaryEntity.setZJCWQ(ZJCWQ);
				String ZJCWQJL = cursor.getString(cursor.getColumnIndex("ZJCWQJL"));
				mInventorySummaryEntity.setZJCWQJL(ZJCWQJL);
				String ZXP = cursor.getString(cursor.getColumnIndex("ZXP"));
				mInventorySummaryEntity.setZXP(ZXP);
				String ZXPJL = cursor.getString(cursor.getColumnIndex("ZXPJL"));
				mInventorySummaryEntity.setZXPJL(ZXPJL);
				String JQP = cursor.getString(cursor.getColumnIndex("JQP"));
				mInventorySummaryEntity.setJQP(JQP);
				String JQPJL = cursor.getString(cursor.getColumnIndex("JQPJL"));
				mInventorySummaryEntity.setJQPJL(JQPJL);
				String GQP = cursor.getString(cursor.getColumnIndex("GQP"));
				mInventorySummaryEntity.setGQP(GQP);
				String GQPJL = cursor.getString(cursor.getColumnIndex("GQPJL"));
				mInventorySummaryEntity.setGQPJL(GQPJL);
				String DRCJHCC = cursor.getString(cursor.getColumnIndex("DRCJHCC"));
				mInventorySummaryEntity.setDRCJHCC(DRCJHCC);
				String DRCJHCCJL = cursor.getString(cursor.getColumnIndex("DRCJHCCJL"));
				mInventorySummaryEntity.setDRCJHCCJL(DRCJHCCJL);
				String CJHDRCC = cursor.getString(cursor.getColumnIndex("CJHDRCC"));
				mInventorySummaryEntity.setCJHDRCC(CJHDRCC);
				String CJHDRCCJL = cursor.getString(cursor.getColumnIndex("CJHDRCCJL"));
				mInventorySummaryEntity.setCJHDRCCJL(CJHDRCCJL);
				String YJCHDRWFDC = cursor.getString(cursor.getColumnIndex("YJCHDRWFDC"));
				mInventorySummaryEntity.setYJCHDRWFDC(YJCHDRWFDC);
				String YJCHDRWFDCJL = cursor.getString(cursor.getColumnIndex("YJCHDRWFDCJL"));
				mInventorySummaryEntity.setYJCHDRWFDCJL(YJCHDRWFDCJL);
				// 初始为未变更，即期品合计默认为0
				mInventorySummaryEntity.setDATA_CHANGE("0");
				mInventorySummaryEntity.setJQPSUM("0");
				mInventorySummaryList.add(mInventorySummaryEntity);
			}
			if (mInventorySummaryList.size()>0) {
				// Overlays the detail totals: for each product that matches a group from
				// getDetailSumJQP, the default "0" is replaced by the summed JQP. Example: details
				// of 3 and 5 for product P give JQPSUM "8" on P's row. The nested loops compare
				// every summary row with every group.
				List<InventoryDetailEntity> sumJqpList = getDetailSumJQP(mInventoryID);
				for (int i = 0; i < mInventorySummaryList.size(); i++) {
					for (InventoryDetailEntity mDetailEntity : sumJqpList) {
						if (TextUtils.equals(mInventorySummaryList.get(i).getPRODUCT_ID(), mDetailEntity.getPRODUCT_ID()) ) {
							mInventorySummaryList.get(i).setJQPSUM(mDetailEntity.getJQPSUM());
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mInventorySummaryList;
	}
	
	/**
	 *获取对应库存明细即期品的和
	 */
	private List<InventoryDetailEntity> getDetailSumJQP(String mInventoryID){
		String TAG = "获取对应库存明细即期品的和";
		// SUM adds the monthly JQP values per product. A product whose JQP values are all null
		// gets SQLite's null sum, which is read back as a null string.
		String sql = "SELECT  PRODUCT_ID, sum(JQP) AS JQPSUM  FROM INVENTORY_DETAIL WHERE INVENTORY_ID = ? GROUP BY PRODUCT_ID";
		Cursor cursor = null;
		List<InventoryDetailEntity> InventoryDetailList=new ArrayList<InventoryDetailEntity>();
		try {
			cursor=mDBManager.rawQuery(sql, new String[]{ mInventoryID });
			while(cursor.moveToNext()){
				InventoryDetailEntity mInventoryDetailEntity=new InventoryDetailEntity();
				mInventoryDetailEntity.setINVENTORY_ID(mInventoryID);
				String PRODUCT_ID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
				mInventoryDetailEntity.setPRODUCT_ID(PRODUCT_ID);
				String JQPSUM = cursor.getString(cursor.getColumnIndex("JQPSUM"));
				mInventoryDetailEntity.setJQPSUM(JQPSUM);
				InventoryDetailList.add(mInventoryDetailEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return InventoryDetailList;
	}
	/**
	 * 获取VISIT_TASK状态标识
	 */
	public String getVisitTaskStatus(String mInventoryID){
		String TAG = "获取库存状态标识";
		String STATUS = "";
		// Joins the inventory to its visit task. With no inventory or no linked task, the empty
		// string is returned. saveInvDetail, saveInvsummary and saveInvsummaryEntity take such a
		// status and set SYNC_FLAG '1' only when it is "2".
		String sql = "SELECT v.STATUS from VISIT_TASK v,INVENTORY_TABLE i where i.INVENTORY_ID = ? and i.VISIT_TASK_ID = v.VISIT_TASK_ID";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{ mInventoryID });
			while(cursor.moveToNext()){
				STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if(cursor != null )
				cursor.close();
		}
		return STATUS;
	}

	
	/**
	 * 批量保存库存盘点汇总住库信息
	 */
	public boolean saveInvsummaryOne(List<InventorySummaryEntity> mInvSummaryList){
		String TAG = "保存库存明细汇总数据";
		boolean mSaveSummaryFlag = false;
		 SQLiteDatabase mDb = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		    mDb.beginTransaction(); //手动设置开始事务
		try {
			ContentValues values = new ContentValues();
			// The inventory id comes from the first element, so an empty list throws here. The
			// exception is logged, nothing is written, and the size check after the transaction
			// turns the result into true. A null list takes the same path.
			values.put("INVENTORY_ID", mInvSummaryList.get(0).getINVENTORY_ID());
			values.put("ACTIVE", "1");
			values.put("COMPANY_CODE", "001");
			values.put("UPDATER", mUserInfo.getEmpCode());
			values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
			// SYNC_FLAG is always '0' here, unlike saveInvsummaryEntity, saveInvsummary and
			// saveInvDetail, which derive it from a status.
			values.put("SYNC_FLAG", "0");
			for (InventorySummaryEntity mInvSummaryEntity : mInvSummaryList) {
				// Only product, ZCP, ZCPJL, JQP and JQPJL change per item. The shared
				// ContentValues keep the header fields taken from the first element.
				values.put("PRODUCT_ID", mInvSummaryEntity.getPRODUCT_ID());
				values.put("ZCP", mInvSummaryEntity.getZCP());
				values.put("ZCPJL", mInvSummaryEntity.getZCPJL());
				values.put("JQP", mInvSummaryEntity.getJQP());
				values.put("JQPJL", mInvSummaryEntity.getJQPJL());
				// Insert first. If that returns -1, update the row keyed by inventory and product
				// instead, so repeated saves overwrite the earlier quantities.
				long mUpdateCount = mDb.insert("INVENTORY_DETAIL_SUMMARY", null, values);
				if (mUpdateCount < 0) {
					mUpdateCount = mDb.update("INVENTORY_DETAIL_SUMMARY", values,
							"INVENTORY_ID=? AND PRODUCT_ID=?", new String[] { mInvSummaryEntity.getINVENTORY_ID(),
									mInvSummaryEntity.getPRODUCT_ID() });
				}
				// True once any item is inserted or updated, so a batch where only some items
				// succeeded still reports success.
				if(mUpdateCount > 0) {
					mSaveSummaryFlag = true;
				}
			}
			 	mDb.setTransactionSuccessful();//设置事务完成 
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			mDb.endTransaction(); //关闭事务
		}
		
			if (mInvSummaryList == null) {
				mSaveSummaryFlag = true;
			} else if (mInvSummaryList.size() <= 0) {
				mSaveSummaryFlag = true;
			}
		return mSaveSummaryFlag;
	}
	/**
	 * 保存库存盘点住库信息 单个保存
	 */
	public boolean saveInvsummaryEntity(InventorySummaryEntity mInvSummary , String status) {
		String TAG = "保存库存明细数据";
		boolean mSaveSummaryFlag = false;
		SQLiteDatabase mDb = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		mDb.beginTransaction(); // 手动设置开始事务
		try {
				ContentValues values = new ContentValues();
				// Writes one product's summary with all sixteen quantity columns, unlike
				// saveInvsummaryOne, which writes only four.
				values.put("INVENTORY_ID", mInvSummary.getINVENTORY_ID());
				values.put("ACTIVE", "1");
				values.put("COMPANY_CODE", "001");
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				// If status is null, equals throws inside the try. The transaction is then
				// rolled back and false is returned.
				if(status.equals("2")){// 状态为2时 SYNC_FLAG 为1，否则为0
					values.put("SYNC_FLAG", "1");
				}else{
					values.put("SYNC_FLAG", "0");
				}
				values.put("PRODUCT_ID", mInvSummary.getPRODUCT_ID());
				values.put("ZCP", mInvSummary.getZCP());
				values.put("ZCPJL", mInvSummary.getZCPJL());
				values.put("ZJCWQ", mInvSummary.getZJCWQ());
				values.put("ZJCWQJL", mInvSummary.getZJCWQJL());
				values.put("ZXP", mInvSummary.getZXP());
				values.put("ZXPJL", mInvSummary.getZXPJL());
				values.put("JQP", mInvSummary.getJQP());
				values.put("JQPJL", mInvSummary.getJQPJL());
				values.put("GQP", mInvSummary.getGQP());
				values.put("GQPJL", mInvSummary.getGQPJL());
				values.put("DRCJHCC", mInvSummary.getDRCJHCC());
				values.put("DRCJHCCJL", mInvSummary.getDRCJHCCJL());
				values.put("CJHDRCC", mInvSummary.getCJHDRCC());
				values.put("CJHDRCCJL", mInvSummary.getCJHDRCCJL());
				values.put("YJCHDRWFDC", mInvSummary.getYJCHDRWFDC());
				values.put("YJCHDRWFDCJL", mInvSummary.getYJCHDRWFDCJL());
				// Same insert-then-update on (INVENTORY_ID, PRODUCT_ID) as the batch savers. The
				// result is true when a row was created or at least one existing row changed.
				long mUpdateCount = mDb.insert("INVENTORY_DETAIL_SUMMARY", null, values);
				if (mUpdateCount < 0) {
					mUpdateCount = mDb.update("INVENTORY_DETAIL_SUMMARY", values,
							"INVENTORY_ID=? AND PRODUCT_ID=?", new String[] { mInvSummary.getINVENTORY_ID(),
									mInvSummary.getPRODUCT_ID() });
				}
				if (mUpdateCount > 0) {
					mSaveSummaryFlag = true;
				}
			mDb.setTransactionSuccessful();// 设置事务完成
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			mDb.endTransaction(); // 关闭事务
		}
		return mSaveSummaryFlag;
	}
	
	/**
	 * 根据INVENTORY_ID和PRODUCT_ID获取库存明细表近12个月的数据
	 */
	public List<InventoryDetailEntity> getInventoryDetail(String mInventoryID,String mProductId) {
		String TAG = "获取库存明细数据";
		// strftime('%Y%m', date(date('now'),'-1 year')) gives the UTC year and month one year
		// back, and INVENTORY_MONTH must be greater than it. Example: in month M of year Y the
		// cutoff is month M of year Y-1, and that month itself is excluded.
		String sql = "SELECT INVENTORY_ID,PRODUCT_ID,INVENTORY_MONTH,ZXP,ZXPJL,JQP,JQPJL,GQP,GQPJL "
				+ "\tFROM INVENTORY_DETAIL WHERE INVENTORY_MONTH > "
				+ "(\tSELECT strftime('%Y%m',date(date('now'),'-1 year')))  AND INVENTORY_ID =? AND PRODUCT_ID =? ";
		Cursor cursor = null;
		List<InventoryDetailEntity> mInventoryDetailList = new ArrayList<InventoryDetailEntity>();
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { mInventoryID,mProductId });

			// Builds twelve fixed slots, from MonthsBeforeNow(0) to MonthsBeforeNow(11). The last
			// slot's label gets the suffix 及以前, so it stands for that month and earlier. Database
			// rows are then copied into the slot with the same month text.
			for(int m = 0;m<12;m++){
				InventoryDetailEntity mInventoryDetailEntity = new InventoryDetailEntity();
				mInventoryDetailEntity.setINVENTORY_ID(mInventoryID);
				mInventoryDetailEntity.setPRODUCT_ID(mProductId);
				mInventoryDetailEntity.setINVENTORY_MONTH(DateTimeUtils.MonthsBeforeNow(m));
				if(m==11){
					mInventoryDetailEntity.setMONTH_NAME(DateTimeUtils.MonthsBeforeNow(m)+"及以前");
				}else{
					mInventoryDetailEntity.setMONTH_NAME(DateTimeUtils.MonthsBeforeNow(m));
				}
				mInventoryDetailList.add(mInventoryDetailEntity);
			}
			// A row whose month is none of the twelve slot months is read but discarded, and a
			// slot with no row keeps its quantities unset. Rows merge only when MonthsBeforeNow
			// formats months exactly as INVENTORY_MONTH stores them, because matching uses
			// String.equals.
			while (cursor.moveToNext()) {
				InventoryDetailEntity mInventoryDetailEntity = new InventoryDetailEntity();
				mInventoryDetailEntity.setINVENTORY_ID(mInventoryID);
				mInventoryDetailEntity.setPRODUCT_ID(mProductId);
				String INVENTORY_MONTH = cursor.getString(cursor.getColumnIndex("INVENTORY_MONTH"));
				mInventoryDetailEntity.setINVENTORY_MONTH(INVENTORY_MONTH);
				String ZXP = cursor.getString(cursor.getColumnIndex("ZXP"));
				mInventoryDetailEntity.setZXP(ZXP);
				String ZXPJL = cursor.getString(cursor.getColumnIndex("ZXPJL"));
				mInventoryDetailEntity.setZXPJL(ZXPJL);
				String JQP = cursor.getString(cursor.getColumnIndex("JQP"));
				mInventoryDetailEntity.setJQP(JQP);
				String JQPJL = cursor.getString(cursor.getColumnIndex("JQPJL"));
				mInventoryDetailEntity.setJQPJL(JQPJL);
				String GQP = cursor.getString(cursor.getColumnIndex("GQP"));
				mInventoryDetailEntity.setGQP(GQP);
				String GQPJL = cursor.getString(cursor.getColumnIndex("GQPJL"));
				mInventoryDetailEntity.setGQPJL(GQPJL);

				for (int i = 0; i < mInventoryDetailList.size(); i++) {
					if (mInventoryDetailList.get(i).getINVENTORY_MONTH().equals(mInventoryDetailEntity.getINVENTORY_MONTH())) {
						mInventoryDetailList.get(i).setZXP(ZXP);
						mInventoryDetailList.get(i).setZXPJL(ZXPJL);
						mInventoryDetailList.get(i).setJQP(JQP);
						mInventoryDetailList.get(i).setJQPJL(JQPJL);
						mInventoryDetailList.get(i).setGQP(GQP);
						mInventoryDetailList.get(i).setGQPJL(GQPJL);
					}
				}
				
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mInventoryDetailList;
	}
	
	/**
	 * 根据VISIT_TASK_ID获取对应的数据
	 */
	public List<InventorySummaryEntity> getInventorySummaryByVisit(String mVisitTaskID){
		String TAG = "获取对应任务的库存明细汇总数据";
		// The subquery picks the inventory of the visit task; if several ids qualify, SQLite's
		// scalar subquery uses the first one. Unlike getInventorySummary, products without a saved
		// summary are absent. The LEFT JOIN leaves PRODUCT_NAME null when the product row is
		// missing.
		String sql = "SELECT i.INVENTORY_ID,p.PRODUCT_ID,p.PRODUCT_NAME,i.ZCP,i.ZCPJL,i.ZXP,i.ZXPJL,i.JQP,i.JQPJL,i.GQP,i.GQPJL "
				+ "FROM INVENTORY_DETAIL_SUMMARY i LEFT JOIN PRODUCT p ON i.PRODUCT_ID = p.PRODUCT_ID WHERE i.INVENTORY_ID ="
				+ " (SELECT i.INVENTORY_ID FROM INVENTORY_TABLE i WHERE i.VISIT_TASK_ID = ?) AND i.ACTIVE ='1' ORDER BY p.CATEGORY_ID ";
		Cursor cursor = null;
		List<InventorySummaryEntity> mInventorySummaryList = new ArrayList<InventorySummaryEntity>();
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { mVisitTaskID });
			while (cursor.moveToNext()) {
				InventorySummaryEntity mInventorySummaryEntity = new InventorySummaryEntity();
				String INVENTORY_ID = cursor.getString(cursor.getColumnIndex("INVENTORY_ID"));
				mInventorySummaryEntity.setINVENTORY_ID(INVENTORY_ID);
				String PRODUCT_ID = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
				mInventorySummaryEntity.setPRODUCT_ID(PRODUCT_ID);
				String PRODUCT_NAME = cursor.getString(cursor.getColumnIndex("PRODUCT_NAME"));
				mInventorySummaryEntity.setPRODUCT_NAME(PRODUCT_NAME);
				String ZCP = cursor.getString(cursor.getColumnIndex("ZCP"));
				mInventorySummaryEntity.setZCP(ZCP);
				String ZCPJL = cursor.getString(cursor.getColumnIndex("ZCPJL"));
				mInventorySummaryEntity.setZCPJL(ZCPJL);
				String ZXP = cursor.getString(cursor.getColumnIndex("ZXP"));
				mInventorySummaryEntity.setZXP(ZXP);
				String ZXPJL = cursor.getString(cursor.getColumnIndex("ZXPJL"));
				mInventorySummaryEntity.setZXPJL(ZXPJL);
				String JQP = cursor.getString(cursor.getColumnIndex("JQP"));
				mInventorySummaryEntity.setJQP(JQP);
				String JQPJL = cursor.getString(cursor.getColumnIndex("JQPJL"));
				mInventorySummaryEntity.setJQPJL(JQPJL);
				String GQP = cursor.getString(cursor.getColumnIndex("GQP"));
				mInventorySummaryEntity.setGQP(GQP);
				String GQPJL = cursor.getString(cursor.getColumnIndex("GQPJL"));
				mInventorySummaryEntity.setGQPJL(GQPJL);
				mInventorySummaryList.add(mInventorySummaryEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mInventorySummaryList;
	}
	
    public boolean saveInvDetail(List<InventoryDetailEntity> mInventoryDetailList, String status) {
		String TAG = "保存库存明细数据";
		boolean saveResult = false;
		SQLiteDatabase conn = this.mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			InventoryDetailEntity inventoryDetail;
			ContentValues updateValues = new ContentValues();

			// update table INVENTORY_DETAIL
			saveResult = false;
			// Inventory and product ids come from the first element and stay fixed for the whole
			// batch, so the list must hold the months of one product. An empty list throws here,
			// is logged, and returns false.
			updateValues.put("INVENTORY_ID", mInventoryDetailList.get(0).getINVENTORY_ID());
			updateValues.put("PRODUCT_ID", mInventoryDetailList.get(0).getPRODUCT_ID());
			updateValues.put("ACTIVE", "1");
			updateValues.put("COMPANY_CODE", "001");
			updateValues.put("UPDATER", mUserInfo.getEmpCode());
			updateValues.put("UPDATE_DT", DateTimeUtils.GenerateDate());

			if (status.equals("2")) {
				updateValues.put("SYNC_FLAG", "1");
			} else {
				updateValues.put("SYNC_FLAG", "0");
			}

			for (int i = 0; i < mInventoryDetailList.size(); i++) {
				inventoryDetail = mInventoryDetailList.get(i);

				updateValues.put("INVENTORY_MONTH", inventoryDetail.getINVENTORY_MONTH());
				updateValues.put("ZXP", inventoryDetail.getZXP());
				updateValues.put("ZXPJL", inventoryDetail.getZXPJL());
				updateValues.put("JQP", inventoryDetail.getJQP());
				updateValues.put("JQPJL", inventoryDetail.getJQPJL());
				updateValues.put("GQP", inventoryDetail.getGQP());
				updateValues.put("GQPJL", inventoryDetail.getGQPJL());

				// Insert, then fall back to an update keyed by inventory, product and month, the
				// same key on which getInventoryDetail places rows into its slots.
				long insertResult = conn.insert("INVENTORY_DETAIL", null, updateValues);
				if (insertResult < 0) {
					insertResult = conn.update("INVENTORY_DETAIL", updateValues, "INVENTORY_ID=? AND PRODUCT_ID=? AND INVENTORY_MONTH=?",
							new String[] { inventoryDetail.getINVENTORY_ID(), inventoryDetail.getPRODUCT_ID(), inventoryDetail.getINVENTORY_MONTH() });
				}

				if (insertResult > 0) {
					saveResult = true;
				}
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
			// Any exception reports false. Rows written earlier in the loop are rolled back,
			// because setTransactionSuccessful was never reached.
			saveResult = false;
		} finally {
			conn.endTransaction();
		}
		return saveResult;
	}

	public boolean saveInvsummary(List<InventorySummaryEntity> mInvSummaryList, String status) {
		String TAG = "保存库存明细汇总数据";
		boolean saveResult = false;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			ContentValues updateValues = new ContentValues();
			InventorySummaryEntity mInvSummary;

			// An empty list throws here. The catch rolls back, and the final size check then
			// returns true.
			updateValues.put("INVENTORY_ID", mInvSummaryList.get(0).getINVENTORY_ID());
			updateValues.put("ACTIVE", "1");
			updateValues.put("COMPANY_CODE", "001");
			updateValues.put("UPDATER", mUserInfo.getEmpCode());
			updateValues.put("UPDATE_DT", DateTimeUtils.GenerateDate());
			if (status.equals("2")) {
				updateValues.put("SYNC_FLAG", "1");
			} else {
				updateValues.put("SYNC_FLAG", "0");
			}
			for (int i = 0; i < mInvSummaryList.size(); i++) {
				mInvSummary = mInvSummaryList.get(i);
				// Only entries whose DATA_CHANGE is not "0" are written. getInventorySummary sets
				// every entry to "0", so untouched products are skipped. If no entry changed, the
				// result is false. A null DATA_CHANGE throws and rolls the whole batch back.
				if (!mInvSummary.getDATA_CHANGE().equals("0")) {
					updateValues.put("PRODUCT_ID", mInvSummary.getPRODUCT_ID());
					updateValues.put("ZCP", mInvSummary.getZCP());
					updateValues.put("ZCPJL", mInvSummary.getZCPJL());
					updateValues.put("ZXP", mInvSummary.getZXP());
					updateValues.put("ZXPJL", mInvSummary.getZXPJL());
					updateValues.put("JQP", mInvSummary.getJQP());
					updateValues.put("JQPJL", mInvSummary.getJQPJL());
					updateValues.put("GQP", mInvSummary.getGQP());
					updateValues.put("GQPJL", mInvSummary.getGQPJL());
					updateValues.put("DRCJHCC", mInvSummary.getDRCJHCC());
					updateValues.put("DRCJHCCJL", mInvSummary.getDRCJHCCJL());
					updateValues.put("CJHDRCC", mInvSummary.getCJHDRCC());
					updateValues.put("CJHDRCCJL", mInvSummary.getCJHDRCCJL());
					updateValues.put("YJCHDRWFDC", mInvSummary.getYJCHDRWFDC());
					updateValues.put("YJCHDRWFDCJL", mInvSummary.getYJCHDRWFDCJL());
					long insertResult = conn.insert("INVENTORY_DETAIL_SUMMARY", null, updateValues);
					if (insertResult < 0) {
						insertResult = conn.update("INVENTORY_DETAIL_SUMMARY", updateValues, "INVENTORY_ID=? AND PRODUCT_ID=?",
								new String[] { mInvSummary.getINVENTORY_ID(), mInvSummary.getPRODUCT_ID() });
					}
					if (insertResult > 0) {
						saveResult = true;
					}
				}

			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		// A null or empty list counts as success, even though nothing was saved.
		if (mInvSummaryList == null || mInvSummaryList.size() <= 0) {
			saveResult = true;
		}
		return saveResult;
	}

	public boolean updateInvCustLocation(VisitDetailEntity visitDetail) {
		String TAG = "保存坐标到盘点客户和盘点任务";
		boolean saveResult = false;
		String currentTime = DateTimeUtils.GenerateDate();
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			ContentValues updateValues = new ContentValues();

			updateValues.put("LATITUDE", visitDetail.getLATITUDE());
			updateValues.put("LONGITUDE", visitDetail.getLONGITUDE());
			updateValues.put("UPDATER", mUserInfo.getEmpCode());
			updateValues.put("UPDATE_DT", currentTime);
			updateValues.put("SYNC_FLAG", "1");
			// The inventory customer is matched by CUST_ID together with the task's FILLER1 as
			// INV_CUST_CODE, the same pair getCheckStockTask joins on. The customer row is marked
			// for sync with SYNC_FLAG '1'.
			long updatedRows = conn.update("INVENTORY_CUSTOMER", updateValues, "CUST_ID=? AND INV_CUST_CODE =? ", new String[] { visitDetail.getCUST_ID(), visitDetail.getFILLER1() });
			if (updatedRows > 0) {
				ContentValues values = new ContentValues();
				values.put("LATITUDE", visitDetail.getLATITUDE());
				values.put("LONGITUDE", visitDetail.getLONGITUDE());
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", currentTime);

				// The task's coordinates are updated only after at least one customer row changed.
				// This update leaves the task's SYNC_FLAG as it was.
				updatedRows = conn.update("VISIT_TASK", values, "VISIT_TASK_ID = ?", new String[] { visitDetail.getVISIT_TASK_ID() });
			}

			// True only when both updates touched rows. If the customer update hit nothing,
			// updatedRows stays 0 and the task is left alone.
			if (updatedRows > 0) {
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

    public List<SalePointEntity> getCustInfoListBySearch(String value) {
		String TAG = "模糊搜索客户信息";
		List<SalePointEntity> salepointInfoEntityList = new ArrayList<SalePointEntity>();
		Cursor cursor = null;
		StringBuilder sqlBuilder = new StringBuilder();
		// Inner join of customer, extension and route type, so customers without an active
		// extension, or whose PATHWAY_ATTRIBUTE has no route type row, drop out. The select uses
		// distinct * over all three tables.
		sqlBuilder.append("select distinct *  from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e,ROUTE_TYPE r where c.cust_id=e.cust_id and c.ACTIVE= '1'")
		.append(" and e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID and e.ACTIVE= '1'");
		// Role-based scope: one fixed role id limits results to customers where the user is
		// IN_EMP_CODE in CUST_IN_CHARGER, another to the user's department through IN_DEPT_CODE.
		// Any other role sees every matching customer.
		if (TextUtils.equals(mUserInfo.getRoleId(), "262626832708f971012709550ac6000c")) {
			sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_EMP_CODE= '")
					.append(mUserInfo.getEmpCode()).append("' and ACTIVE='1')");
		} else if (TextUtils.equals(mUserInfo.getRoleId(), "2626268328155cc601281dc7fca20088")) {
		    sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_DEPT_CODE= '")
					.append(mUserInfo.getDeptCode()).append("' and ACTIVE='1')");
		}
		// search text is bound as an argument instead of being concatenated into the SQL
		sqlBuilder.append(" and ( CUST_CODE like ? or CUST_NAME like ? )");
		String likeValue = "%" + value + "%";

		sqlBuilder.append(" order by c.cust_code");
		try {
			cursor = this.mDBManager.rawQuery(sqlBuilder.toString(), new String[] { likeValue, likeValue });
			while (cursor.moveToNext()) {
				double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				SalePointEntity salepointInfoEntity = new SalePointEntity();
				// DIRECT_SALE and the coordinates are copied even when empty, unlike the text
				// fields below.
				String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
				salepointInfoEntity.setDIRECT_SALE(DIRECT_SALE);
				salepointInfoEntity.setLATITUDE(latitude);
				salepointInfoEntity.setLONGITUDE(longitude);

				String cust_id = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				// Text fields are set only when non-empty, so a null or empty column leaves the
				// entity's default value in place.
				if (!TextUtils.isEmpty(cust_id)) {
					salepointInfoEntity.setCUST_ID(cust_id);
				}
				
				String cust_name = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
				if (!TextUtils.isEmpty(cust_name)) {
					salepointInfoEntity.setCUST_NAME(cust_name);
				}
				String cust_code = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
				if (!TextUtils.isEmpty(cust_code)) {
					salepointInfoEntity.setCUST_CODE(cust_code);
				}

				String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
				if (!TextUtils.isEmpty(address)) {
					salepointInfoEntity.setADDRESS(address);
				}

				String ROUTE_TYPE_NAME = cursor.getString(cursor.getColumnIndex("ROUTE_TYPE_NAME"));
				if (!TextUtils.isEmpty(ROUTE_TYPE_NAME)) {
					salepointInfoEntity.setROUTE_TYPE_NAME(ROUTE_TYPE_NAME);
				}

				String cust_regional = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
				if (!TextUtils.isEmpty(cust_regional)) {
					salepointInfoEntity.setCUST_REGIONAL(cust_regional);
				}

				String province = cursor.getString(cursor.getColumnIndex("PROVINCE"));
				if (!TextUtils.isEmpty(province)) {
					salepointInfoEntity.setPROVINCE(province);
				}

				String city = cursor.getString(cursor.getColumnIndex("CITY"));
				if (!TextUtils.isEmpty(city)) {
					salepointInfoEntity.setCITY(city);
				}

				String town = cursor.getString(cursor.getColumnIndex("TOWN"));
				if (!TextUtils.isEmpty(town)) {
					salepointInfoEntity.setTOWN(town);
				}

				// The PATHWAY_NATURE column fills the entity's PATHWAY_PROPERTY field.
				String pathway_property = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
				if (!TextUtils.isEmpty(pathway_property)) {
					salepointInfoEntity.setPATHWAY_PROPERTY(pathway_property);
				}
				String pathway_attribute = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
				if (!TextUtils.isEmpty(pathway_attribute)) {
					salepointInfoEntity.setPATHWAY_ATTRIBUTE(pathway_attribute);
				}
				String sale_position = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
				if (!TextUtils.isEmpty(sale_position)) {
					salepointInfoEntity.setSALE_POSITION(sale_position);
				}
				String milk_drink_level = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
				if (!TextUtils.isEmpty(milk_drink_level)) {
					salepointInfoEntity.setMILK_DRINK_LEVEL(milk_drink_level);
				}
				String food_level = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
				if (!TextUtils.isEmpty(food_level)) {
					salepointInfoEntity.setFOOD_LEVEL(food_level);
				}
				if (!TextUtils.isEmpty(food_level)) {
					salepointInfoEntity.setFOOD_LEVEL(food_level);
				}

				String noodles_shelf = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
				if (!TextUtils.isEmpty(noodles_shelf)) {
					salepointInfoEntity.setINSTANT_NOODLES_SHELF(noodles_shelf);
				}
				String noodles_sales = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
				if (!TextUtils.isEmpty(noodles_sales)) {
					salepointInfoEntity.setNOODLE_COUNT_SALES(noodles_sales);
				}
				String noodles_monthly = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(noodles_monthly)) {
					salepointInfoEntity.setNOODLE_MONTHLY_SALES(noodles_monthly);
				}
				String fridge_qty = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
				if (!TextUtils.isEmpty(fridge_qty)) {
					salepointInfoEntity.setFRIDGE_QTY(fridge_qty);
				}
				String milk_shelf = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
				if (!TextUtils.isEmpty(milk_shelf)) {
					salepointInfoEntity.setMILK_SHELF(milk_shelf);
				}
				String milk_sales = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
				if (!TextUtils.isEmpty(milk_sales)) {
					salepointInfoEntity.setMILK_COUNT_SALES(milk_sales);
				}
				String milk_monthly = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(milk_monthly)) {
					salepointInfoEntity.setMILK_MONTHLY_SALES(milk_monthly);
				}
				String active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
				if (!TextUtils.isEmpty(active)) {
					salepointInfoEntity.setACTIVE(active);
				}
				String emp_code = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				if (!TextUtils.isEmpty(emp_code)) {
					salepointInfoEntity.setEMP_CODE(emp_code);
				}
				String company_code = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
				if (!TextUtils.isEmpty(company_code)) {
					salepointInfoEntity.setCOMPANY_CODE(company_code);
				}
				String original_cust_code = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
				if (!TextUtils.isEmpty(original_cust_code)) {
					salepointInfoEntity.setORIGINAL_CUST_CODE(original_cust_code);
				}
				String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
				if (!TextUtils.isEmpty(description)) {
					salepointInfoEntity.setDESCRIPTION(description);
				}
				String create_dt = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				if (!TextUtils.isEmpty(create_dt)) {
					salepointInfoEntity.setCREATE_DT(create_dt);
				}
				String update_dt = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				if (!TextUtils.isEmpty(update_dt)) {
					salepointInfoEntity.setUPDATE_DT(update_dt);
				}
				String sync_flag = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
				if (!TextUtils.isEmpty(sync_flag)) {
					salepointInfoEntity.setSYNC_FLAG(sync_flag);
				}

				String whetherFoodSale = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
				if (!TextUtils.isEmpty(whetherFoodSale)) {
					salepointInfoEntity.setWHETHER_FOOD_SALE(whetherFoodSale);
				}

				String whetherDrinkSale = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
				if (!TextUtils.isEmpty(whetherDrinkSale)) {
					salepointInfoEntity.setWHETHER_MILK_SALE(whetherDrinkSale);
				}
				 String rawSeries = cursor.getString(cursor.getColumnIndex("SERIES"));
				 // SERIES is converted by AppUtils.switchSeriesToPoint before storing; an empty
				 // converted value leaves SERIES unset.
				 String pointSeries = AppUtils.switchSeriesToPoint(rawSeries);
				 if(!TextUtils.isEmpty(pointSeries)){
					 salepointInfoEntity.setSERIES(pointSeries);
				 }
				 // CUST_TYPE_ID is copied as-is, null included.
				 String custTypeId = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
				 salepointInfoEntity.setCustTypeID(custTypeId);
				salepointInfoEntityList.add(salepointInfoEntity);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return salepointInfoEntityList;
	}
	
    /**
     * 模糊条件搜索(条码或客户名称)
     *
     * @param searchCriteria01
     * @return
     */
    public List<SalePointEntity> getCustInfoListBySearch01(String searchCriteria01) {
        final String TAG = "模糊搜索客户信息";
        Cursor cursor = null;
        StringBuilder sqlTEmp = new StringBuilder();
        // Same field mapping as getCustInfoListBySearch, but with LEFT JOINs and no ACTIVE or role
        // filters. Inactive customers, and those without an extension or route type, are included,
        // with the missing columns read as null.
        sqlTEmp.append("SELECT DISTINCT * FROM CUSTOMER c ");
        sqlTEmp.append("left join CUSTOMER_INFO_EXTENSIO e on c.cust_id = e.cust_id ");
        sqlTEmp.append("left join ROUTE_TYPE r on e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID ");
        sqlTEmp.append("WHERE");
        sqlTEmp.append(" ( CUST_CODE like ? or CUST_NAME like ? )");
        sqlTEmp.append(" order by c.cust_code");
        String likeValue = "%" + searchCriteria01 + "%";

        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            cursor = mDBManager.rawQuery(sqlTEmp.toString(), new String[] { likeValue, likeValue });
            while (cursor.moveToNext()) {
                double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                SalePointEntity sEntity = new SalePointEntity();
                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                sEntity.setDIRECT_SALE(DIRECT_SALE);
                sEntity.setLATITUDE(latitude);
                sEntity.setLONGITUDE(longitude);
                // 通路编号
                String cust_id = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                if (!TextUtils.isEmpty(cust_id)) {
                    sEntity.setCUST_ID(cust_id);
                }
                // 客户名称
                String cust_name = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                if (!TextUtils.isEmpty(cust_name)) {
                    sEntity.setCUST_NAME(cust_name);
                }
                // 客户条码
                String cust_code = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                if (!TextUtils.isEmpty(cust_code)) {
                    sEntity.setCUST_CODE(cust_code);
                }
                // 地址
                String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                if (!TextUtils.isEmpty(address)) {
                    sEntity.setADDRESS(address);
                }
                // 通路类型名称
                String ROUTE_TYPE_NAME = cursor.getString(cursor.getColumnIndex("ROUTE_TYPE_NAME"));
                if (!TextUtils.isEmpty(ROUTE_TYPE_NAME)) {
                    sEntity.setROUTE_TYPE_NAME(ROUTE_TYPE_NAME);
                }
                // 行政区域
                String cust_regional = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                if (!TextUtils.isEmpty(cust_regional)) {
                    sEntity.setCUST_REGIONAL(cust_regional);
                }
                // 行政省
                String pROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                if (!TextUtils.isEmpty(pROVINCE)) {
                    sEntity.setPROVINCE(pROVINCE);
                }
                // 行政市
                String cITY = cursor.getString(cursor.getColumnIndex("CITY"));
                if (!TextUtils.isEmpty(cITY)) {
                    sEntity.setCITY(cITY);
                }
                // 行政镇
                String tOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                if (!TextUtils.isEmpty(tOWN)) {
                    sEntity.setTOWN(tOWN);
                }
                // 通路性质
                String pathway_property = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                if (!TextUtils.isEmpty(pathway_property)) {
                    sEntity.setPATHWAY_PROPERTY(pathway_property);
                }
                // 通路属性
                String pathway_attribute = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                if (!TextUtils.isEmpty(pathway_attribute)) {
                    sEntity.setPATHWAY_ATTRIBUTE(pathway_attribute);
                }
                // 销点等级
                String sale_position = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                if (!TextUtils.isEmpty(sale_position)) {
                    sEntity.setSALE_POSITION(sale_position);
                }
                // 卖奶等级
                String milk_drink_level = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
                if (!TextUtils.isEmpty(milk_drink_level)) {
                    sEntity.setMILK_DRINK_LEVEL(milk_drink_level);
                }
                // 卖食品等级
                String food_level = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
                if (!TextUtils.isEmpty(food_level)) {
                    sEntity.setFOOD_LEVEL(food_level);
                }
                if (!TextUtils.isEmpty(food_level)) {
                    sEntity.setFOOD_LEVEL(food_level);
                }
                // 方便面货架
                String noodles_shelf = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                if (!TextUtils.isEmpty(noodles_shelf)) {
                    sEntity.setINSTANT_NOODLES_SHELF(noodles_shelf);
                }
                // 方便面瓶装饮料销售量
                String noodles_sales = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                if (!TextUtils.isEmpty(noodles_sales)) {
                    sEntity.setNOODLE_COUNT_SALES(noodles_sales);
                }
                // 方便面上月销售量
                String noodles_monthly = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(noodles_monthly)) {
                    sEntity.setNOODLE_MONTHLY_SALES(noodles_monthly);
                }
                // 冰柜冰箱
                String fridge_qty = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                if (!TextUtils.isEmpty(fridge_qty)) {
                    sEntity.setFRIDGE_QTY(fridge_qty);
                }
                // 奶货架
                String milk_shelf = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                if (!TextUtils.isEmpty(milk_shelf)) {
                    sEntity.setMILK_SHELF(milk_shelf);
                }
                // 奶品瓶装饮料销售量
                String milk_sales = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                if (!TextUtils.isEmpty(milk_sales)) {
                    sEntity.setMILK_COUNT_SALES(milk_sales);
                }
                // 奶上月销售量
                String milk_monthly = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(milk_monthly)) {
                    sEntity.setMILK_MONTHLY_SALES(milk_monthly);
                }
                // 有效标志
                String active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                if (!TextUtils.isEmpty(active)) {
                    sEntity.setACTIVE(active);
                }
                // 所属方
                String emp_code = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                if (!TextUtils.isEmpty(emp_code)) {
                    sEntity.setEMP_CODE(emp_code);
                }
                // 公司代码
                String company_code = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                if (!TextUtils.isEmpty(company_code)) {
                    sEntity.setCOMPANY_CODE(company_code);
                }
                // 原始客户代码
                String original_cust_code = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                if (!TextUtils.isEmpty(original_cust_code)) {
                    sEntity.setORIGINAL_CUST_CODE(original_cust_code);
                }
                // 描述
                String description = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                if (!TextUtils.isEmpty(description)) {
                    sEntity.setDESCRIPTION(description);
                }
                // 创建日期
                String create_dt = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                if (!TextUtils.isEmpty(create_dt)) {
                    sEntity.setCREATE_DT(create_dt);
                }
                // 更新日期
                String update_dt = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                if (!TextUtils.isEmpty(update_dt)) {
                    sEntity.setUPDATE_DT(update_dt);
                }
                // 同步标志
                String sync_flag = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                if (!TextUtils.isEmpty(sync_flag)) {
                    sEntity.setSYNC_FLAG(sync_flag);
                }

                // 销食品
                String whetherFoodSale = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                if (!TextUtils.isEmpty(whetherFoodSale)) {
                    sEntity.setWHETHER_FOOD_SALE(whetherFoodSale);
                }
                // 销奶品
                String whetherDrinkSale = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                if (!TextUtils.isEmpty(whetherDrinkSale)) {
                    sEntity.setWHETHER_MILK_SALE(whetherDrinkSale);
                }

                // 系列
                String rawSeries = cursor.getString(cursor.getColumnIndex("SERIES"));
                String pointSeries = AppUtils.switchSeriesToPoint(rawSeries);
                if (!TextUtils.isEmpty(pointSeries)) {
                    sEntity.setSERIES(pointSeries);
                }

                // 客户类型ID
                String custTypeId = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                sEntity.setCustTypeID(custTypeId);

                list.add(sEntity);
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
	
	/**
	 * 查询小类名称,取第一个非空的名称
	 * @param category_id
	 * @return
	 */
	public String getAssetsCategoryName(String category_id) {
		final String TAG = "查询小类名称";
		String sql = "SELECT CATEGORY_NAME FROM ASSETS_CATEGORY WHERE CATEGORY_ID =? ";
		Cursor cursor = null;
		String category_name = "";
		try {
			cursor = mDBManager.rawQuery(sql,new String[] { category_id });
			// Returns the first non-null name among rows with this id. If every matching row's
			// name is null, the variable ends up null rather than empty. No row at all gives the
			// empty string.
			while (cursor.moveToNext()) {
				category_name = cursor.getString(cursor.getColumnIndex("CATEGORY_NAME"));
				if (category_name != null) {
					break;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return category_name;
	}
	
	/**
	 * 保存资产采购申请及明细
	 * @param aae
	 * @param spe
	 * @param assets_cycle_id
	 * @return
	 */
	public boolean assetsAcquisitionApplication(AssetAcquisitionEntity aae,SalePointEntity spe,String assets_cycle_id){
		final String TAG = "资产采购确认";
		boolean isflag = false;
		boolean res=false;
		
		String create_dt = DateTimeUtils.GenerateDate();
		String company_code= ("001");
		String emp_code=mUserInfo.getEmpCode();
		String dept_code=mUserInfo.getDeptCode();
		String active="1";
		String sync_flag="1";
		String status="1";
		

	    // getConn, the purchase code and aae.getList() all run before the try, so a null aae fails
	    // outside the catch.
	    SQLiteDatabase db = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
	    String ASSETS_PURCHASE_CODE = GuidUtils.getPurchaseCode();
	    List<AssetAcquisitionDetialEntity> AAD_entity_list = aae.getList();
	    try {
		    
		    db.beginTransaction();
	
		    //插入ASSETS_PURCHASE表
			ContentValues cv = new ContentValues();
			// The primary id comes from the caller's entity, and the code column gets a fresh
			// value from GuidUtils.getPurchaseCode.
			cv.put("ASSETS_PURCHASE_ID",aae.getASSETS_PURCHASE_ID());
			cv.put("ASSETS_PURCHASE_CODE",ASSETS_PURCHASE_CODE);
			cv.put("ASSETS_CYCLE_ID",assets_cycle_id);
			cv.put("CUST_ID",spe.getCUST_ID());// 客户ID
			// STATUS, ACTIVE and SYNC_FLAG are all '1' for both the header and its detail rows.
			cv.put("STATUS",status);//状态
			cv.put("ACTIVE",active);//有效标识
			cv.put("COMPANY_CODE",company_code);//公司代码
			cv.put("DEPT_CODE",dept_code);//部门代码
			cv.put("EMP_CODE",emp_code);//业务员代码
			cv.put("CREATE_DT",create_dt);//创建日期
			cv.put("UPDATE_DT",create_dt);//更新日期
			cv.put("SYNC_FLAG",sync_flag);//同步标志
			
			long l=db.insert("ASSETS_PURCHASE", null, cv);

			if(0<l){
				res=true;
			}
			//确认 插入ASSETS_PURCHASE_DETAIL表的参数
			if(res==true){
				for(AssetAcquisitionDetialEntity detial:AAD_entity_list){
					CategoryTypeEntity entity=detial.getEntity();
					// An entry is skipped unless it has a category entity, a positive amount, and
					// non-empty parent and child category values. A null value in either field
					// throws instead, which rolls back the whole application and returns false.
					if(entity.getAssetsCategoryEntity()!=null&&entity.getAMOUNT()>0&&!entity.getP_CATEGORY_CODE().isEmpty()&&!entity.getC_CATEGORY_CODE().isEmpty()){
						ContentValues cv_1 =new ContentValues();
						cv_1.put("ASSETS_PURCHASE_ID",aae.getASSETS_PURCHASE_ID());
						cv_1.put("CATEGORY_ID",entity.getAssetsCategoryEntity().getCATEGORY_ID());
						// The int amount is stored as text. getAssetAcquisitionDetialList parses
						// it back with Integer.parseInt.
						cv_1.put("AMOUNT",String.valueOf(entity.getAMOUNT()));
						cv_1.put("ACTIVE",active);
						cv_1.put("COMPANY_CODE",company_code);
						cv_1.put("DEPT_CODE",dept_code);
						cv_1.put("EMP_CODE",emp_code);
						cv_1.put("CREATE_DT",create_dt);
						cv_1.put("UPDATE_DT",create_dt);
						cv_1.put("SYNC_FLAG",sync_flag);
						
						long l_1=db.insert("ASSETS_PURCHASE_DETAIL", null, cv_1);
						
						if(0<l_1){
							isflag=true;
						}
					}	
				}
			}
			// Commits even when every entry was skipped, which stores the header alone while
			// returning false; true needs at least one detail row. The return inside the try still
			// runs the finally block, so endTransaction commits before the caller sees the value.
			db.setTransactionSuccessful();
			return isflag;
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (db != null) {
				db.endTransaction();
			}
		}
	   return false;
	}
	
	public float getCategoryPrice(String assets_category_id){
		final String TAG = "获取小类价格" ;
		String sql = "SELECT PRICE FROM ASSETS_PRICE_REFERENCE WHERE ASSETS_CATEGORY_ID = ? ";
		// rawQuery runs before the try, so a query error reaches the caller. If several rows
		// match, the last PRICE wins, and no row gives 0.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{assets_category_id});
		float price = 0;
		try {
			while(cursor.moveToNext()){
				price = cursor.getFloat(cursor.getColumnIndex("PRICE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return price;
	}

	public String getRegionalId(String protinvBusiName,String cityBusiName,String regionBusiName) {
		final String TAG = "获取行政区域ID";
		String regionalId = "";
		Cursor cursor = null;
		// Exact match on province, city and region names among active rows. distinct removes
		// repeated ids; if different ids remain, the last one read is returned, and no match gives
		// the empty string.
		String sql = "select distinct REGIONAL_ID from REGIONAL where ACTIVE=? and PROVINCE_NAME=? and CITY_NAME=? and REGIONAL_NAME=?";
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { "1" ,protinvBusiName ,cityBusiName ,regionBusiName });
			while (cursor.moveToNext()) {
				regionalId = cursor.getString(cursor.getColumnIndex("REGIONAL_ID"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return regionalId;
	}
	
	
	/**
	 * 根据empCode获取业务员姓名
	 * @param empCode
	 * @return
	 */
	public String getEmpName(String empCode) {
		final String TAG = "根据empCode获取业务员姓名";
		String sql = "SELECT emp_name FROM DEPT_EMP WHERE emp_code = ? ";
		// rawQuery runs outside the try. The last matching row wins, and an unknown code returns
		// the empty string.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{empCode});
		String emp_name = "";
		try {
			while(cursor.moveToNext()){
				emp_name = cursor.getString(cursor.getColumnIndex("emp_name"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return emp_name;
	}

	/**
	 * 根据empCode获取业务员号码
	 * @param empCode
	 * @return
	 */
	public String getEmpPhone(String empCode) {
		final String TAG = "根据empCode获取业务员号码";
		String sql = "SELECT tel FROM DEPT_EMP WHERE emp_code = ? ";
		// Same lookup pattern as getEmpName, reading the tel column; a null column value comes
		// back as null.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{empCode});
		String empPhone = "";
		try {
			while(cursor.moveToNext()){
				empPhone = cursor.getString(cursor.getColumnIndex("tel"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return empPhone;
	}
	
	/**
	 * 根据custId获取客户电话号码
	 * @param custId
	 * @return
	 */
	public String getCustomerMobile(String custId) {
		final String TAG = "根据custId获取客户电话号码";
		String sql = "SELECT CONTACTOR_MOBILE FROM CUSTOMER WHERE CUST_ID = ? ";
		// Reads CONTACTOR_MOBILE for the customer with no ACTIVE filter; the last row wins and no
		// row gives the empty string.
		Cursor cursor = mDBManager.rawQuery(sql,new String[]{custId});
		String contactor_mobile = "";
		try {
			while(cursor.moveToNext()){
				contactor_mobile = cursor.getString(cursor.getColumnIndex("CONTACTOR_MOBILE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return contactor_mobile;
	}
	
	public String getCustomerContactor(final String custId) {
		final String TAG = "根据custId获取客户电话号码";
		String contactorName = "";
		final String sql = "SELECT CONTACTOR FROM CUSTOMER WHERE CUST_ID = ? ";
		// Same pattern as getCustomerMobile but reads CONTACTOR, the contact's name.
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { custId });
		try {
			for (; cursor.moveToNext();) {
				contactorName = cursor.getString(cursor
						.getColumnIndex("CONTACTOR"));
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contactorName;
	}

	/**
	 * 根据客户编码查询对应的送货地址信息
	 */
	public List<DeliverAddrEntity> getDeliverAddress4ApplicationDelivery(
			final String cust_code) {
		final String TAG = "获取送货地址";
		Cursor cursor = null;
		final List<DeliverAddrEntity> addressList = new ArrayList<DeliverAddrEntity>();
		// Active delivery addresses for the customer code, kept only when PEC_DEPT_ID equals some
		// DEPT_TABLE in_emp_code. The join has no other DEPT_TABLE condition, so an address
		// matching several departments appears once per match.
		final String sql = "select cda.DELIVER_ADDR_ID,cda.CUST_CODE,cda.SEQ_NO,cda.DELIVER_ADDR,cda.DELIVER_TEL,cda.PEC_DEPT_ID  from CUST_DELIVER_ADDR cda,DEPT_TABLE dt where cda.ACTIVE='1' and cda.CUST_CODE= ? and cda.PEC_DEPT_ID = dt. in_emp_code";

		try {
			cursor = mDBManager.rawQuery(sql, new String[] { cust_code });
			for (; cursor.moveToNext();) {
				final DeliverAddrEntity address = new DeliverAddrEntity();
				String DELIVER_ADDR_ID = "";
				DELIVER_ADDR_ID = cursor.getString(cursor
						.getColumnIndex("DELIVER_ADDR_ID"));
				address.setDELIVER_ADDR_ID(DELIVER_ADDR_ID);
				String CUST_CODE = "";
				CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
				address.setCUST_CODE(CUST_CODE);
				String SEQ_NO = "";
				SEQ_NO = cursor.getString(cursor.getColumnIndex("SEQ_NO"));
				address.setSEQ_NO(SEQ_NO);
				String DELIVER_ADDR = "";
				DELIVER_ADDR = cursor.getString(cursor
						.getColumnIndex("DELIVER_ADDR"));
				address.setDELIVER_ADDR(DELIVER_ADDR);
				String DELIVER_TEL = "";
				DELIVER_TEL = cursor.getString(cursor
						.getColumnIndex("DELIVER_TEL"));
				address.setDELIVER_TEL(DELIVER_TEL);
				String PEC_DEPT_ID = "";
				PEC_DEPT_ID = cursor.getString(cursor
						.getColumnIndex("PEC_DEPT_ID"));
				address.setPEC_DEPT_ID(PEC_DEPT_ID);
				addressList.add(address);

			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return addressList;
	}

	// 获取BranchNo
	public String getBranchNo() {
		final String TAG = "获取BranchNo";
		String branchNo = "";
		// Reads in_emp_code for the user's own department, the same DEPT_TABLE column
		// getDeliverAddress4ApplicationDelivery compares PEC_DEPT_ID with. If several rows match,
		// the last wins.
		final String sql = "select in_emp_code from dept_table where dept_code = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql,
					new String[] { mUserInfo.getDeptCode() });
			for (; cursor.moveToNext();) {
				branchNo = cursor.getString(cursor
						.getColumnIndex("in_emp_code"));
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return branchNo;

	}

	public List<SYSPARM> getSysParmList(final String key) {
		final List<SYSPARM> list = new ArrayList<SYSPARM>();
		final String TAG = "获取系统常量参考表数据";
		// Every SYS_PARM row under one first key, in table order. getInvTaskDetail resolves a
		// task's status text from key '006' in the same table.
		final String sql = "SELECT * FROM SYS_PARM WHERE SYS_KEY1=?";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { key });
		try {
			for (; cursor.moveToNext();) {
				final SYSPARM entity = new SYSPARM();
				String SYS_KEY1 = "";
				SYS_KEY1 = cursor.getString(cursor.getColumnIndex("SYS_KEY1"));
				entity.setSYS_KEY1(SYS_KEY1);
				String SYS_KEY2 = "";
				SYS_KEY2 = cursor.getString(cursor.getColumnIndex("SYS_KEY2"));
				entity.setSYS_KEY2(SYS_KEY2);
				String SYS_VALUE = "";
				SYS_VALUE = cursor
						.getString(cursor.getColumnIndex("SYS_VALUE"));
				entity.setSYS_VALUE(SYS_VALUE);
				String EMP_CODE = "";
				EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				entity.setEMP_CODE(EMP_CODE);
				String UPDATE_DT = "";
				UPDATE_DT = cursor.getString(cursor
						.getColumnIndex("UPDATE_DT"));
				entity.setUPDATE_DT(UPDATE_DT);
				list.add(entity);
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据小类code获取小类id
	 */
	public String getCategoryIdByCode(final String categoryCode) {
		final String TAG = "根据小类code获取小类id";
		String categoryId = "";
		// Looks up the category by its code with no ACTIVE filter; the last matching row wins and
		// no match gives the empty string.
		final String sql = "SELECT CATEGORY_ID  FROM ASSETS_CATEGORY WHERE CATEGORY_CODE = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { categoryCode });
			for (; cursor.moveToNext();) {
				categoryId = cursor.getString(cursor
						.getColumnIndex("CATEGORY_ID"));
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return categoryId;
	}

	public CategoryTypeEntity getCategoryInfo(final String categoryId) {
		final String TAG = "获取大类小类名称";
		final CategoryTypeEntity entity = new CategoryTypeEntity();
		// Self-join in which c is the requested category and a is its parent. The two names are
		// stored in the entity's C_CATEGORY_CODE and P_CATEGORY_CODE fields, the same fields
		// assetsAcquisitionApplication checks for emptiness. A category without a parent leaves
		// the parent value null.
		final String sql = "SELECT c.CATEGORY_NAME  as C_Category_Name,a.CATEGORY_NAME as P_Category_Name FROM ASSETS_CATEGORY c LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) WHERE c.CATEGORY_ID = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { categoryId });
			for (; cursor.moveToNext();) {
				String C_Category_Name = "";
				C_Category_Name = cursor.getString(cursor
						.getColumnIndex("C_Category_Name"));
				entity.setC_CATEGORY_CODE(C_Category_Name);
				String P_Category_Name = "";
				P_Category_Name = cursor.getString(cursor
						.getColumnIndex("P_Category_Name"));
				entity.setP_CATEGORY_CODE(P_Category_Name);
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return entity;
	}

	public List<ApplyEntity> getApplyInfoList(final String custId) {
		final String TAG = "获取用户对应的申请主表信息";
		final List<ApplyEntity> list = new ArrayList<ApplyEntity>();
		// All applications targeting the customer, newest CREATE_DT first, with no ACTIVE or TYPE
		// filter, so repair applications written by insertAssetsRepairInfo appear here too.
		final String sql = "SELECT ASSETS_APPLY_ID,ASSETS_APPLY_CODE,TYPE,TARGET_CUST_ID,STATUS,ADVICE,APPROVER,APPROVE_DT,PAY_WAY,COMPANY_CODE,DEPT_CODE,EMP_CODE,CREATE_DT,UPDATE_DT FROM ASSETS_APPLY WHERE TARGET_CUST_ID = ? ORDER BY CREATE_DT DESC";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { custId });
			for (; cursor.moveToNext();) {
				final ApplyEntity apply = new ApplyEntity();
				String ASSETS_APPLY_ID = "";
				ASSETS_APPLY_ID = cursor.getString(cursor
						.getColumnIndex("ASSETS_APPLY_ID"));
				apply.setASSETS_APPLY_ID(ASSETS_APPLY_ID);
				String ASSETS_APPLY_CODE = "";
				ASSETS_APPLY_CODE = cursor.getString(cursor
						.getColumnIndex("ASSETS_APPLY_CODE"));
				apply.setASSETS_APPLY_CODE(ASSETS_APPLY_CODE);
				String TYPE = "";
				TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				apply.setTYPE(TYPE);
				String TARGET_CUST_ID = "";
				TARGET_CUST_ID = cursor.getString(cursor
						.getColumnIndex("TARGET_CUST_ID"));
				apply.setTARGET_CUST_ID(TARGET_CUST_ID);
				String STATUS = "";
				STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				apply.setSTATUS(STATUS);
				String ADVICE = "";
				ADVICE = cursor.getString(cursor.getColumnIndex("ADVICE"));
				apply.setADVICE(ADVICE);
				String APPROVER = "";
				APPROVER = cursor.getString(cursor.getColumnIndex("APPROVER"));
				apply.setAPPROVER(APPROVER);
				String APPROVE_DT = "";
				APPROVE_DT = cursor.getString(cursor
						.getColumnIndex("APPROVE_DT"));
				apply.setAPPROVE_DT(APPROVE_DT);
				String PAY_WAY = "";
				PAY_WAY = cursor.getString(cursor.getColumnIndex("PAY_WAY"));
				apply.setPAY_WAY(PAY_WAY);
				String COMPANY_CODE = "";
				COMPANY_CODE = cursor.getString(cursor
						.getColumnIndex("COMPANY_CODE"));
				apply.setCOMPANY_CODE(COMPANY_CODE);
				String DEPT_CODE = "";
				DEPT_CODE = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
				apply.setDEPT_CODE(DEPT_CODE);
				String EMP_CODE = "";
				EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				apply.setEMP_CODE(EMP_CODE);
				String CREATE_DT = "";
				CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				apply.setCREATE_DT(CREATE_DT);
				String UPDATE_DT = "";
				UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				apply.setUPDATE_DT(UPDATE_DT);
				list.add(apply);

			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

	/**
	 * 保存维修数据至本地数据库
	 * 
	 * @param entity
	 *            资产实体
	 * @param myCust
	 *            客户实体
	 * @param reason
	 *            维修原因
	 * @param reasonName
	 *            原因为63199时写入备注的内容
	 * @return 是否全部保存成功
	 */
	public boolean insertAssetsRepairInfo(
			AssetsNewEntity entity, final SalePointEntity myCust,
			final String reason, final String reasonName) {
		// Three linked ids are created up front: the application id ties the detail row to the
		// header, and the detail id ties the check row to the detail.
		final String applyId = GuidUtils.GenerateGUID();
		final String applyCode = GuidUtils.getRepairCode();
		final String applyDetialId = GuidUtils.GenerateGUID();
		final String checkId = GuidUtils.GenerateGUID();

		final String TAG = "保存资产维修数据";
		boolean flag = false;
		boolean applyResult = false;
		boolean applyDetialResult = false;
		String activeCode = "";
		final String currentTime = DateTimeUtils.GenerateDate();
		final String company_code = "001";
		final String emp_code = mUserInfo.getEmpCode();
		final String dept_code = mUserInfo.getDeptCode();
		activeCode = "1";
		final String syncCode = "1";
		SQLiteDatabase conn = null;
		conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);

		try {
			// Every application this method writes has TYPE '5' and is stored directly with STATUS
			// '2'.
			final String TYPE = "5";
			conn.beginTransaction();
			final ContentValues applyValues = new ContentValues();
			applyValues.put("ASSETS_APPLY_ID", applyId);
			applyValues.put("ASSETS_APPLY_CODE", applyCode);
			applyValues.put("TYPE", TYPE);
			if (reason != null) {
				applyValues.put("REASON", reason);
				// The code 63199 is the one reason for which the free text reasonName is stored as
				// REMARK. A null reason writes neither column.
				if ("63199".equals(reason)) {
					applyValues.put("REMARK", reasonName);
				}

			}

			applyValues.put("TARGET_CUST_ID", myCust.getCUST_ID());
			applyValues.put("STATUS", "2");
			applyValues.put("ACTIVE", activeCode);
			applyValues.put("COMPANY_CODE", company_code);
			applyValues.put("DEPT_CODE", dept_code);
			applyValues.put("EMP_CODE", emp_code);
			applyValues.put("CREATE_DT", currentTime);
			applyValues.put("UPDATE_DT", currentTime);
			applyValues.put("SYNC_FLAG", syncCode);

			final long applyResultNum = conn.insert("ASSETS_APPLY", null,
					applyValues);
			if (0 < applyResultNum) {
				applyResult = true;
			}

			// 2.详细表插入数据
			if (applyResult) {
				final ContentValues applyDetailValues = new ContentValues();
				applyDetailValues.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
				applyDetailValues.put("ASSETS_APPLY_ID", applyId);
				applyDetailValues.put("ASSETS_NUM", "1");
				// entity is first read here, so a null asset passes the header insert and then
				// throws. The header is then rolled back as well.
				applyDetailValues.put("CATEGORY_ID", entity.getCATEGORY_ID());
				// The customer's code, name, address and mobile fill the SUPPLIER_* columns of the
				// detail row.
				applyDetailValues.put("SUPPLIER_CODE", myCust.getCUST_CODE());
				applyDetailValues.put("SUPPLIER_NAME", myCust.getCUST_NAME());
				applyDetailValues.put("SUPPLIER_ADDR", myCust.getADDRESS());
				applyDetailValues.put("SUPPLIER_PHONE",
						myCust.getCONTACTOR_MOBILE());
				applyDetailValues.put("ACTIVE", activeCode);
				applyDetailValues.put("COMPANY_CODE", company_code);
				applyDetailValues.put("DEPT_CODE", dept_code);
				applyDetailValues.put("EMP_CODE", emp_code);
				applyDetailValues.put("CREATE_DT", currentTime);
				applyDetailValues.put("UPDATE_DT", currentTime);
				applyDetailValues.put("SYNC_FLAG", syncCode);

				final long applyDetailResultNum = conn.insert(
						"ASSETS_APPLY_DETAIL", null, applyDetailValues);
				if (0 < applyDetailResultNum) {
					applyDetialResult = true;
				}
			}

			// 3.检修表插入数据
			if (applyDetialResult) {
				// getApplyDetialInfoList later finds this row through ASSETS_APPLY_DETAIL_ID to
				// report the check id and the asset id.
				final ContentValues checkValues = new ContentValues();
				checkValues.put("ASSETS_CHECK_ID", checkId);
				checkValues.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
				checkValues.put("CUST_ID", myCust.getCUST_ID());
				checkValues.put("ASSETS_ID", entity.getASSETS_ID());
				checkValues.put("STATUS", "1");
				checkValues.put("ACTIVE", activeCode);
				checkValues.put("COMPANY_CODE", company_code);
				checkValues.put("DEPT_CODE", dept_code);
				checkValues.put("EMP_CODE", emp_code);
				checkValues.put("CREATE_DT", currentTime);
				checkValues.put("UPDATE_DT", currentTime);
				checkValues.put("SYNC_FLAG", syncCode);
				final long checkResultNum = conn.insert("ASSETS_CHECK", null,
						checkValues);
				if (0 < checkResultNum) {
					flag = true;
				}
			}

			conn.setTransactionSuccessful();
		} catch (final Exception e) {
			Log.e(TAG, e);
			flag = false;
		} finally {
			if (conn != null) {
				conn.endTransaction();
			}
		}

		return flag;
	}

	/**
	 * 获取通路名称
	 */
	public String getRouteTypeName(final String id) {
		final String TAG = "获取通路名称";
		String name = "";
		// Returns the route type name for an id, or the empty string when the id is unknown;
		// rawQuery runs outside the try.
		final String sql = "SELECT ROUTE_TYPE_NAME FROM ROUTE_TYPE WHERE ROUTE_TYPE_ID=?";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { id });
		try {
			for (; cursor.moveToNext();) {

				name = cursor.getString(cursor
						.getColumnIndex("ROUTE_TYPE_NAME"));
			}
		} catch (final Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return name;
	}
	
    /**
     * 获取客户信息
     * 用于获取返回客户信息
     *
     * @param loc     百度定位信息
     * @param radius  半径
     * @param rangexy 数组0,1是经纬度最小值,数组2,3是经纬度最大值
     */
    public List<SalePointEntity> getCustInfoList(BDLocation loc, int radius, String[] rangexy) {
        String TAG = "获取客户信息";
        Cursor cursor = null;
        // Coarse filter first: SQL keeps active customers whose coordinates lie inside the box
        // described by rangexy. The exact radius test follows in Java, which drops rows in the
        // box's corners.
        String sql = "select distinct * from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e where c.ACTIVE=1 and c.LATITUDE between ? and ? and c.LONGITUDE between ? and ? and e.CUST_ID=c.CUST_ID and e.ACTIVE=1 order by c.CUST_CODE";

        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            // Placeholders pair rangexy[0] with [2] for latitude and [1] with [3] for longitude,
            // matching the javadoc's order of minimums then maximums. An array shorter than four
            // throws; the exception is logged and an empty list is returned.
            cursor = mDBManager.rawQuery(sql, new String[]{rangexy[0], rangexy[2], rangexy[1], rangexy[3]});
            while (cursor.moveToNext()) {

                double lng = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                // getLocDistance returns metres, so radius is in metres too. Example: with radius
                // 500, a customer 320 m away is kept and one 510 m away is dropped, even though
                // both lie inside the box.
                float f = getLocDistance(loc, lat, lng);
                if (f <= radius) {

                    SalePointEntity entity = new SalePointEntity();

                    entity.setLATITUDE(lat);
                    entity.setLONGITUDE(lng);

                    String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                    if (!TextUtils.isEmpty(CUST_ID)) {
                        entity.setCUST_ID(CUST_ID);
                    }

                    String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                    if (!TextUtils.isEmpty(CUST_NAME)) {
                        entity.setCUST_NAME(CUST_NAME);
                    }
                    String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                    if (!TextUtils.isEmpty(CUST_CODE)) {
                        entity.setCUST_CODE(CUST_CODE);
                    }

                    String ADDRESS = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                    if (!TextUtils.isEmpty(ADDRESS)) {
                        entity.setADDRESS(ADDRESS);
                    }

                    String CUST_REGIONAL = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                    if (!TextUtils.isEmpty(CUST_REGIONAL)) {
                        entity.setCUST_REGIONAL(CUST_REGIONAL);
                    }

                    String PROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                    if (!TextUtils.isEmpty(PROVINCE)) {
                        entity.setPROVINCE(PROVINCE);
                    }

                    String CITY = cursor.getString(cursor.getColumnIndex("CITY"));
                    if (!TextUtils.isEmpty(CITY)) {
                        entity.setCITY(CITY);
                    }

                    String TOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                    if (!TextUtils.isEmpty(TOWN)) {
                        entity.setTOWN(TOWN);
                    }

                    String PATHWAY_PROPERTY = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                    if (!TextUtils.isEmpty(PATHWAY_PROPERTY)) {
                        entity.setPATHWAY_PROPERTY(PATHWAY_PROPERTY);
                    }

                    String PATHWAY_ATTRIBUTE = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                    if (!TextUtils.isEmpty(PATHWAY_ATTRIBUTE)) {
                        entity.setPATHWAY_ATTRIBUTE(PATHWAY_ATTRIBUTE);
                    }

                    String SALE_POSITION = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                    if (!TextUtils.isEmpty(SALE_POSITION)) {
                        entity.setSALE_POSITION(SALE_POSITION);
                    }

                    String INSTANT_NOODLES_SHELF = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                    if (!TextUtils.isEmpty(INSTANT_NOODLES_SHELF)) {
                        entity.setINSTANT_NOODLES_SHELF(INSTANT_NOODLES_SHELF);
                    }

                    String NOODLE_COUNT_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                    if (!TextUtils.isEmpty(NOODLE_COUNT_SALES)) {
                        entity.setNOODLE_COUNT_SALES(NOODLE_COUNT_SALES);
                    }

                    String NOODLE_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                    if (!TextUtils.isEmpty(NOODLE_MONTHLY_SALES)) {
                        entity.setNOODLE_MONTHLY_SALES(NOODLE_MONTHLY_SALES);
                    }

                    String FRIDGE_QTY = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                    if (!TextUtils.isEmpty(FRIDGE_QTY)) {
                        entity.setFRIDGE_QTY(FRIDGE_QTY);
                    }

                    String MILK_SHELF = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                    if (!TextUtils.isEmpty(MILK_SHELF)) {
                        entity.setMILK_SHELF(MILK_SHELF);
                    }

                    String MILK_COUNT_SALES = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                    if (!TextUtils.isEmpty(MILK_COUNT_SALES)) {
                        entity.setMILK_COUNT_SALES(MILK_COUNT_SALES);
                    }

                    String MILK_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                    if (!TextUtils.isEmpty(MILK_MONTHLY_SALES)) {
                        entity.setMILK_MONTHLY_SALES(MILK_MONTHLY_SALES);
                    }

                    String ACTIVE = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                    if (!TextUtils.isEmpty(ACTIVE)) {
                        entity.setACTIVE(ACTIVE);
                    }

                    String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                    if (!TextUtils.isEmpty(EMP_CODE)) {
                        entity.setEMP_CODE(EMP_CODE);
                    }

                    String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                    if (!TextUtils.isEmpty(COMPANY_CODE)) {
                        entity.setCOMPANY_CODE(COMPANY_CODE);
                    }

                    String ORIGINAL_CUST_CODE = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                    if (!TextUtils.isEmpty(ORIGINAL_CUST_CODE)) {
                        entity.setORIGINAL_CUST_CODE(ORIGINAL_CUST_CODE);
                    }

                    String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                    if (!TextUtils.isEmpty(DESCRIPTION)) {
                        entity.setDESCRIPTION(DESCRIPTION);
                    }

                    String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                    if (!TextUtils.isEmpty(CREATE_DT)) {
                        entity.setCREATE_DT(CREATE_DT);
                    }

                    String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                    if (!TextUtils.isEmpty(UPDATE_DT)) {
                        entity.setUPDATE_DT(UPDATE_DT);
                    }

                    String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                    if (!TextUtils.isEmpty(SYNC_FLAG)) {
                        entity.setSYNC_FLAG(SYNC_FLAG);
                    }


                    String WHETHER_FOOD_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                    if (!TextUtils.isEmpty(WHETHER_FOOD_SALE)) {
                        entity.setWHETHER_FOOD_SALE(WHETHER_FOOD_SALE);
                    }

                    String WHETHER_MILK_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                    if (!TextUtils.isEmpty(WHETHER_MILK_SALE)) {
                        entity.setWHETHER_MILK_SALE(WHETHER_MILK_SALE);
                    }

                    String Series = cursor.getString(cursor.getColumnIndex("SERIES"));
                    String sPoint = AppUtils.switchSeriesToPoint(Series);
                    if (!TextUtils.isEmpty(sPoint)) {
                        entity.setSERIES(sPoint);
                    }
                    String CustTypeID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                    entity.setCustTypeID(CustTypeID);
                    list.add(entity);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    //用于获取两点距离
    private float getLocDistance(BDLocation loc, double shlat, double shlng) {
        // Wraps both points in android.location.Location and uses distanceTo, which returns the
        // approximate distance in metres. The provider strings are only labels.
        Location A = new Location("point A");
        A.setLatitude(loc.getLatitude());
        A.setLongitude(loc.getLongitude());

        Location B = new Location("point B");
        B.setLatitude(shlat);
        B.setLongitude(shlng);

        return A.distanceTo(B);
    }

    /**
     * 获取客户信息
     * 用于获取返回客户信息
     */
    public List<SalePointEntity> getCustInfoList() {
        String TAG = "获取客户信息";
        Cursor cursor = null;
        // Stays null for roles other than the two fixed ids; that is what rawQuery expects when
        // the SQL has no placeholders.
        String[] selectionArgs = null;
        StringBuilder sqlBuilder = new StringBuilder();
        sqlBuilder.append("select distinct * ")
                .append(" from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e,ROUTE_TYPE r ")
                .append("where c.cust_id=e.cust_id ")
                .append(" and e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID ")
                .append("and c.ACTIVE= '1' and e.ACTIVE= '1'");
        // Same role scoping as getCustInfoListBySearch, but the employee or department code is
        // bound as an argument. String.valueOf turns a null code into the text "null".
        if (TextUtils.equals(mUserInfo.getRoleId(), "262626832708f971012709550ac6000c")) {
            sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_EMP_CODE= ?")
                    .append(" and ACTIVE='1')");
            selectionArgs = new String[]{String.valueOf(mUserInfo.getEmpCode())};
        } else if (TextUtils.equals(mUserInfo.getRoleId(), "2626268328155cc601281dc7fca20088")) {
            sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_DEPT_CODE= ?")
                    .append(" and ACTIVE='1')");
            selectionArgs = new String[]{String.valueOf(mUserInfo.getDeptCode())};
        }
        String sql = sqlBuilder.append(" order by c.cust_code").toString();
        List<SalePointEntity> list = new ArrayList<SalePointEntity>();
        try {
            cursor = mDBManager.rawQuery(sql, selectionArgs);
            while (cursor.moveToNext()) {
                double lng = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
                double lat = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));

                SalePointEntity entity = new SalePointEntity();

                entity.setLATITUDE(lat);
                entity.setLONGITUDE(lng);

                String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
                if (!TextUtils.isEmpty(CUST_ID)) {
                    entity.setCUST_ID(CUST_ID);
                }

                String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
                if (!TextUtils.isEmpty(CUST_NAME)) {
                    entity.setCUST_NAME(CUST_NAME);
                }
                String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
                if (!TextUtils.isEmpty(CUST_CODE)) {
                    entity.setCUST_CODE(CUST_CODE);
                }

                String ROUTE_TYPE_NAME = cursor.getString(cursor.getColumnIndex("ROUTE_TYPE_NAME"));
                if (!TextUtils.isEmpty(ROUTE_TYPE_NAME)) {
                    entity.setROUTE_TYPE_NAME(ROUTE_TYPE_NAME);
                }

                String MILK_DRINK_LEVEL = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
                if (!TextUtils.isEmpty(MILK_DRINK_LEVEL)) {
                    entity.setMILK_DRINK_LEVEL(MILK_DRINK_LEVEL);
                }

                String FOOD_LEVEL = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
                // FOOD_LEVEL and ADDRESS are set even when empty, unlike the other text fields, so
                // a null column replaces the entity's default with null.
                entity.setFOOD_LEVEL(FOOD_LEVEL);

                String ADDRESS = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                entity.setADDRESS(ADDRESS);
                if (!TextUtils.isEmpty(ADDRESS)) {
                    entity.setADDRESS(ADDRESS);
                }

                String CUST_REGIONAL = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
                if (!TextUtils.isEmpty(CUST_REGIONAL)) {
                    entity.setCUST_REGIONAL(CUST_REGIONAL);
                }

                String PROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
                if (!TextUtils.isEmpty(PROVINCE)) {
                    entity.setPROVINCE(PROVINCE);
                }

                String CITY = cursor.getString(cursor.getColumnIndex("CITY"));
                if (!TextUtils.isEmpty(CITY)) {
                    entity.setCITY(CITY);
                }

                String TOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
                if (!TextUtils.isEmpty(TOWN)) {
                    entity.setTOWN(TOWN);
                }

                String PATHWAY_PROPERTY = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
                if (!TextUtils.isEmpty(PATHWAY_PROPERTY)) {
                    entity.setPATHWAY_PROPERTY(PATHWAY_PROPERTY);
                }

                String PATHWAY_ATTRIBUTE = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
                if (!TextUtils.isEmpty(PATHWAY_ATTRIBUTE)) {
                    entity.setPATHWAY_ATTRIBUTE(PATHWAY_ATTRIBUTE);
                }

                String SALE_POSITION = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
                if (!TextUtils.isEmpty(SALE_POSITION)) {
                    entity.setSALE_POSITION(SALE_POSITION);
                }

                String INSTANT_NOODLES_SHELF = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
                if (!TextUtils.isEmpty(INSTANT_NOODLES_SHELF)) {
                    entity.setINSTANT_NOODLES_SHELF(INSTANT_NOODLES_SHELF);
                }

                String NOODLE_COUNT_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
                if (!TextUtils.isEmpty(NOODLE_COUNT_SALES)) {
                    entity.setNOODLE_COUNT_SALES(NOODLE_COUNT_SALES);
                }

                String NOODLE_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(NOODLE_MONTHLY_SALES)) {
                    entity.setNOODLE_MONTHLY_SALES(NOODLE_MONTHLY_SALES);
                }

                String FRIDGE_QTY = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
                if (!TextUtils.isEmpty(FRIDGE_QTY)) {
                    entity.setFRIDGE_QTY(FRIDGE_QTY);
                }

                String MILK_SHELF = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
                if (!TextUtils.isEmpty(MILK_SHELF)) {
                    entity.setMILK_SHELF(MILK_SHELF);
                }

                String MILK_COUNT_SALES = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
                if (!TextUtils.isEmpty(MILK_COUNT_SALES)) {
                    entity.setMILK_COUNT_SALES(MILK_COUNT_SALES);
                }

                String MILK_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
                if (!TextUtils.isEmpty(MILK_MONTHLY_SALES)) {
                    entity.setMILK_MONTHLY_SALES(MILK_MONTHLY_SALES);
                }

                String ACTIVE = cursor.getString(cursor.getColumnIndex("ACTIVE"));
                if (!TextUtils.isEmpty(ACTIVE)) {
                    entity.setACTIVE(ACTIVE);
                }

                String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
                if (!TextUtils.isEmpty(EMP_CODE)) {
                    entity.setEMP_CODE(EMP_CODE);
                }

                String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
                if (!TextUtils.isEmpty(COMPANY_CODE)) {
                    entity.setCOMPANY_CODE(COMPANY_CODE);
                }

                String ORIGINAL_CUST_CODE = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
                if (!TextUtils.isEmpty(ORIGINAL_CUST_CODE)) {
                    entity.setORIGINAL_CUST_CODE(ORIGINAL_CUST_CODE);
                }

                String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
                if (!TextUtils.isEmpty(DESCRIPTION)) {
                    entity.setDESCRIPTION(DESCRIPTION);
                }

                String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
                if (!TextUtils.isEmpty(CREATE_DT)) {
                    entity.setCREATE_DT(CREATE_DT);
                }

                String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
                if (!TextUtils.isEmpty(UPDATE_DT)) {
                    entity.setUPDATE_DT(UPDATE_DT);
                }

                String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
                if (!TextUtils.isEmpty(SYNC_FLAG)) {
                    entity.setSYNC_FLAG(SYNC_FLAG);
                }


                String WHETHER_FOOD_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
                if (!TextUtils.isEmpty(WHETHER_FOOD_SALE)) {
                    entity.setWHETHER_FOOD_SALE(WHETHER_FOOD_SALE);
                }

                String WHETHER_MILK_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
                if (!TextUtils.isEmpty(WHETHER_MILK_SALE)) {
                    entity.setWHETHER_MILK_SALE(WHETHER_MILK_SALE);
                }

                String Series = cursor.getString(cursor.getColumnIndex("SERIES"));
                String sPoint = AppUtils.switchSeriesToPoint(Series);
                if (!TextUtils.isEmpty(sPoint)) {
                    entity.setSERIES(sPoint);
                }
                String CustTypeID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
                entity.setCustTypeID(CustTypeID);

                // DIRECT_SALE is copied as-is. This list also fills ROUTE_TYPE_NAME, which
                // getCustInfo does not.
                String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
                entity.setDIRECT_SALE(DIRECT_SALE);
                list.add(entity);
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * 获取 FILLER2
     *
     * @param custId 客户id
     * @return filler2
     */
    public String getFiller2(String custId) {
        String TAG = "获取filler2";

        String FILLER2 = "";
        // Reads FILLER2 for the customer with no ACTIVE filter; the last row wins and an unknown
        // customer gives the empty string.
        String sql = "SELECT FILLER2 FROM CUSTOMER WHERE CUST_ID = ? ";
        Cursor cursor = mDBManager.rawQuery(sql, new String[]{custId});

        try {
            while (cursor.moveToNext()) {
                FILLER2 = cursor.getString(cursor.getColumnIndex("FILLER2"));
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return FILLER2;
    }
	
	public SalePointEntity getLatLanModify(String cust_id) {
		SalePointEntity entity = new SalePointEntity();
		Cursor cursor = null;
		String TAG = "根据cust_id获取客户坐标是否修改";
		// Reads the coordinate-change flag and the coordinates from CUSTOMER_INFO_CON joined to
		// the customer's active extension. Only these three fields are filled; with no match, the
		// entity is returned with defaults.
		String sql = "select distinct * "
				+ " from CUSTOMER_INFO_CON c ,CUSTOMER_INFO_EXTENSIO e where c.cust_id=e.cust_id and c.ACTIVE= '1' "
				+ "and e.ACTIVE= '1' and c.cust_id=?";
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { cust_id });
			while (cursor.moveToNext()) {
				String LATLNG_CHANGE_FLAG = cursor.getString(cursor.getColumnIndex("latlng_change_flag"));
				entity.setLATLNG_CHANGE_FLAG(LATLNG_CHANGE_FLAG);
				Double LATITUDE = cursor.getDouble(cursor.getColumnIndex("latitude"));
				entity.setLATITUDE(LATITUDE);
				Double LONGITUDE = cursor.getDouble(cursor.getColumnIndex("longitude"));
				entity.setLONGITUDE(LONGITUDE);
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

	public SalePointEntity getCustInfo(String cust_id) {
		SalePointEntity entity = new SalePointEntity();
		Cursor cursor = null;
		String TAG = "根据cust_id获取客户信息";
		// Fills one entity from the active customer and extension. The last row wins, and no match
		// returns an entity with defaults. There is no ROUTE_TYPE join, so ROUTE_TYPE_NAME is not
		// set.
		String sql = "select distinct * " + " from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e where c.cust_id=e.cust_id and c.ACTIVE= '1' "
				+ "and e.ACTIVE= '1' and c.cust_id=?";

		try {
			cursor = mDBManager.rawQuery(sql, new String[] { cust_id });
			while (cursor.moveToNext()) {
				double LONGITUDE = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				double LATITUDE = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				entity.setLATITUDE(LATITUDE);
				entity.setLONGITUDE(LONGITUDE);
				String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				if (!TextUtils.isEmpty(CUST_ID)) {
					entity.setCUST_ID(CUST_ID);
				}
				String CUST_NAME = cursor.getString(cursor.getColumnIndex("CUST_NAME"));
				if (!TextUtils.isEmpty(CUST_NAME)) {
					entity.setCUST_NAME(CUST_NAME);
				}
				String CUST_CODE = cursor.getString(cursor.getColumnIndex("CUST_CODE"));
				if (!TextUtils.isEmpty(CUST_CODE)) {
					entity.setCUST_CODE(CUST_CODE);
				}
				String ADDRESS = cursor.getString(cursor.getColumnIndex("ADDRESS"));
				if (!TextUtils.isEmpty(ADDRESS)) {
					entity.setADDRESS(ADDRESS);
				}
				String CUST_REGIONAL = cursor.getString(cursor.getColumnIndex("CUST_REGIONAL"));
				if (!TextUtils.isEmpty(CUST_REGIONAL)) {
					entity.setCUST_REGIONAL(CUST_REGIONAL);
				}
				String PROVINCE = cursor.getString(cursor.getColumnIndex("PROVINCE"));
				if (!TextUtils.isEmpty(PROVINCE)) {
					entity.setPROVINCE(PROVINCE);
				}
				String CITY = cursor.getString(cursor.getColumnIndex("CITY"));
				if (!TextUtils.isEmpty(CITY)) {
					entity.setCITY(CITY);
				}
				String TOWN = cursor.getString(cursor.getColumnIndex("TOWN"));
				if (!TextUtils.isEmpty(TOWN)) {
					entity.setTOWN(TOWN);
				}
				String PATHWAY_PROPERTY = cursor.getString(cursor.getColumnIndex("PATHWAY_NATURE"));
				if (!TextUtils.isEmpty(PATHWAY_PROPERTY)) {
					entity.setPATHWAY_PROPERTY(PATHWAY_PROPERTY);
				}
				String PATHWAY_ATTRIBUTE = cursor.getString(cursor.getColumnIndex("PATHWAY_ATTRIBUTE"));
				if (!TextUtils.isEmpty(PATHWAY_ATTRIBUTE)) {
					entity.setPATHWAY_ATTRIBUTE(PATHWAY_ATTRIBUTE);
				}
				String SALE_POSITION = cursor.getString(cursor.getColumnIndex("SALE_POSITION"));
				if (!TextUtils.isEmpty(SALE_POSITION)) {
					entity.setSALE_POSITION(SALE_POSITION);
				}
				String INSTANT_NOODLES_SHELF = cursor.getString(cursor.getColumnIndex("INSTANT_NOODLES_SHELF"));
				if (!TextUtils.isEmpty(INSTANT_NOODLES_SHELF)) {
					entity.setINSTANT_NOODLES_SHELF(INSTANT_NOODLES_SHELF);
				}
				String NOODLE_COUNT_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_COUNT_SALES"));
				if (!TextUtils.isEmpty(NOODLE_COUNT_SALES)) {
					entity.setNOODLE_COUNT_SALES(NOODLE_COUNT_SALES);
				}
				String NOODLE_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(NOODLE_MONTHLY_SALES)) {
					entity.setNOODLE_MONTHLY_SALES(NOODLE_MONTHLY_SALES);
				}
				String FRIDGE_QTY = cursor.getString(cursor.getColumnIndex("FRIDGE_QTY"));
				if (!TextUtils.isEmpty(FRIDGE_QTY)) {
					entity.setFRIDGE_QTY(FRIDGE_QTY);
				}
				String MILK_SHELF = cursor.getString(cursor.getColumnIndex("MILK_SHELF"));
				if (!TextUtils.isEmpty(MILK_SHELF)) {
					entity.setMILK_SHELF(MILK_SHELF);
				}
				String MILK_COUNT_SALES = cursor.getString(cursor.getColumnIndex("MILK_COUNT_SALES"));
				if (!TextUtils.isEmpty(MILK_COUNT_SALES)) {
					entity.setMILK_COUNT_SALES(MILK_COUNT_SALES);
				}
				String MILK_MONTHLY_SALES = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(MILK_MONTHLY_SALES)) {
					entity.setMILK_MONTHLY_SALES(MILK_MONTHLY_SALES);
				}
				String ACTIVE = cursor.getString(cursor.getColumnIndex("ACTIVE"));
				if (!TextUtils.isEmpty(ACTIVE)) {
					entity.setACTIVE(ACTIVE);
				}
				String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				if (!TextUtils.isEmpty(EMP_CODE)) {
					entity.setEMP_CODE(EMP_CODE);
				}
				String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
				if (!TextUtils.isEmpty(COMPANY_CODE)) {
					entity.setCOMPANY_CODE(COMPANY_CODE);
				}
				String ORIGINAL_CUST_CODE = cursor.getString(cursor.getColumnIndex("ORIGINAL_CUST_CODE"));
				if (!TextUtils.isEmpty(ORIGINAL_CUST_CODE)) {
					entity.setORIGINAL_CUST_CODE(ORIGINAL_CUST_CODE);
				}
				String DESCRIPTION = cursor.getString(cursor.getColumnIndex("DESCRIPTION"));
				if (!TextUtils.isEmpty(DESCRIPTION)) {
					entity.setDESCRIPTION(DESCRIPTION);
				}
				String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				if (!TextUtils.isEmpty(CREATE_DT)) {
					entity.setCREATE_DT(CREATE_DT);
				}
				String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				if (!TextUtils.isEmpty(UPDATE_DT)) {
					entity.setUPDATE_DT(UPDATE_DT);
				}
				String SYNC_FLAG = cursor.getString(cursor.getColumnIndex("SYNC_FLAG"));
				if (!TextUtils.isEmpty(SYNC_FLAG)) {
					entity.setSYNC_FLAG(SYNC_FLAG);
				}
				String WHETHER_FOOD_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_FOOD_SALE"));
				if (!TextUtils.isEmpty(WHETHER_FOOD_SALE)) {
					entity.setWHETHER_FOOD_SALE(WHETHER_FOOD_SALE);
				}
				String WHETHER_MILK_SALE = cursor.getString(cursor.getColumnIndex("WHETHER_MILK_SALE"));
				if (!TextUtils.isEmpty(WHETHER_MILK_SALE)) {
					entity.setWHETHER_MILK_SALE(WHETHER_MILK_SALE);
				}
				String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
				if (!TextUtils.isEmpty(DIRECT_SALE)) {
					entity.setDIRECT_SALE(DIRECT_SALE);
				}
				String SERIES = cursor.getString(cursor.getColumnIndex("SERIES"));
				// The raw series is converted through switchSeriesToPoint before the emptiness
				// check, the same as in the list methods.
				SERIES = AppUtils.switchSeriesToPoint(SERIES);
				if (!TextUtils.isEmpty(SERIES)) {
					entity.setSERIES(SERIES);
				}
				String CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
				if (!TextUtils.isEmpty(CITY)) {
					entity.setCITY(CITY);
				}
				String FOOD_LEVEL = cursor.getString(cursor.getColumnIndex("FOOD_LEVEL"));
				if (!TextUtils.isEmpty(FOOD_LEVEL)) {
					entity.setFOOD_LEVEL(FOOD_LEVEL);
				}
				String MILK_DRINK_LEVEL = cursor.getString(cursor.getColumnIndex("MILK_DRINK_LEVEL"));
				if (!TextUtils.isEmpty(MILK_DRINK_LEVEL)) {
					entity.setMILK_DRINK_LEVEL(MILK_DRINK_LEVEL);
				}
				// CUST_TYPE_ID is stored last and unconditionally, null included.
				entity.setCustTypeID(CUST_TYPE_ID);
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

	/**
	 * 获取大类列表，并为每个大类加载其小类
	 */
	public List<AssetsParentCategoryEntity> getAssetsCategoryList() {
		List<AssetsParentCategoryEntity> list = new ArrayList<AssetsParentCategoryEntity>();
		Cursor cursor = null;
		String TAG = "获取大类小类数据";
		// Top-level categories are the active rows whose PARENT_CATEGORY_ID is the literal '*'.
		String sql = "SELECT * FROM ASSETS_CATEGORY WHERE PARENT_CATEGORY_ID = '*' AND ACTIVE = '1'";
		try {
			cursor = mDBManager.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				AssetsParentCategoryEntity entity = new AssetsParentCategoryEntity();
				String CATEGORY_ID = cursor.getString(cursor
						.getColumnIndex("CATEGORY_ID"));
				entity.setCATEGORY_ID(CATEGORY_ID);
				String PARENT_CATEGORY_ID = cursor.getString(cursor
						.getColumnIndex("PARENT_CATEGORY_ID"));
				entity.setPARENT_CATEGORY_ID(PARENT_CATEGORY_ID);
				String CATEGORY_NAME = cursor.getString(cursor
						.getColumnIndex("CATEGORY_NAME"));
				entity.setCATEGORY_NAME(CATEGORY_NAME);
				String CATEGORY_CODE = cursor.getString(cursor
						.getColumnIndex("CATEGORY_CODE"));
				entity.setCATEGORY_CODE(CATEGORY_CODE);
				String ORDRE_COLUMN = cursor.getString(cursor
						.getColumnIndex("ORDRE_COLUMN"));
				entity.setORDRE_COLUMN(ORDRE_COLUMN);
				String REMARK = cursor.getString(cursor
						.getColumnIndex("REMARK"));
				entity.setREMARK(REMARK);
				String ACTIVE = cursor.getString(cursor
						.getColumnIndex("ACTIVE"));
				entity.setACTIVE(ACTIVE);
				String COMPANY_CODE = cursor.getString(cursor
						.getColumnIndex("COMPANY_CODE"));
				entity.setCOMPANY_CODE(COMPANY_CODE);
				String UPDATER = cursor.getString(cursor
						.getColumnIndex("UPDATER"));
				entity.setUPDATER(UPDATER);
				String UPDATE_DT = cursor.getString(cursor
						.getColumnIndex("UPDATE_DT"));
				entity.setUPDATE_DT(UPDATE_DT);
				list.add(entity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// 查找小类
		for (int i = 0; i < list.size(); i++) {
			List<AssetsCategoryEntity> cList = getChildCategoryList(list.get(i)
					.getCATEGORY_ID());
			list.get(i).setChildCategoryList(cList);
		}

		return list;
	}

	/**
	 * 获取指定大类下的小类列表
	 */
	public List<AssetsCategoryEntity> getChildCategoryList(
			String PARENT_CATEGORY_ID) {
		String TAG = "获取小类数据";
		List<AssetsCategoryEntity> list = new ArrayList<AssetsCategoryEntity>();
		Cursor cursor = null;
		// Active categories whose parent is the given id, in table order; an unknown id gives an
		// empty list.
		String sql = "SELECT * FROM ASSETS_CATEGORY WHERE PARENT_CATEGORY_ID = ? AND ACTIVE = '1'";
		try {
			cursor = mDBManager.rawQuery(sql,
					new String[] { PARENT_CATEGORY_ID });
			while (cursor.moveToNext()) {
				AssetsCategoryEntity entity = new AssetsCategoryEntity();
				String CATEGORY_ID = cursor.getString(cursor
						.getColumnIndex("CATEGORY_ID"));
				entity.setCATEGORY_ID(CATEGORY_ID);
				String PARENT_CATEGORY_ID1 = cursor.getString(cursor
						.getColumnIndex("PARENT_CATEGORY_ID"));
				entity.setPARENT_CATEGORY_ID(PARENT_CATEGORY_ID1);
				String CATEGORY_NAME = cursor.getString(cursor
						.getColumnIndex("CATEGORY_NAME"));
				entity.setCATEGORY_NAME(CATEGORY_NAME);
				String CATEGORY_CODE = cursor.getString(cursor
						.getColumnIndex("CATEGORY_CODE"));
				entity.setCATEGORY_CODE(CATEGORY_CODE);
				String ORDRE_COLUMN = cursor.getString(cursor
						.getColumnIndex("ORDRE_COLUMN"));
				entity.setORDRE_COLUMN(ORDRE_COLUMN);
				String REMARK = cursor.getString(cursor
						.getColumnIndex("REMARK"));
				entity.setREMARK(REMARK);
				String ACTIVE = cursor.getString(cursor
						.getColumnIndex("ACTIVE"));
				entity.setACTIVE(ACTIVE);
				String COMPANY_CODE = cursor.getString(cursor
						.getColumnIndex("COMPANY_CODE"));
				entity.setCOMPANY_CODE(COMPANY_CODE);
				String UPDATER = cursor.getString(cursor
						.getColumnIndex("UPDATER"));
				entity.setUPDATER(UPDATER);
				String UPDATE_DT = cursor.getString(cursor
						.getColumnIndex("UPDATE_DT"));
				entity.setUPDATE_DT(UPDATE_DT);
				list.add(entity);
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
	
	public List<ApplyDetailEntity> getApplyDetialInfoList(String applyId){
		final String TAG = "获取用户对应的申请明细信息";
		
		List<ApplyDetailEntity> detailList = new ArrayList<ApplyDetailEntity>();
		// Category c is the detail's own category and a is its parent. Their names go into the
		// entity's child and parent fields, and c's code goes into the nested
		// AssetsCategoryEntity.
		final String sql = "SELECT p.ASSETS_APPLY_DETAIL_ID, p.ASSETS_APPLY_ID, p.SUPPLIER_CODE, p.SUPPLIER_NAME, p.SUPPLIER_ADDR, p.SUPPLIER_PHONE, p.ASSETS_NUM, c.CATEGORY_NAME  as C_Category_Name, c.CATEGORY_CODE as C_CATEGORY_CODE, a.CATEGORY_NAME as P_Category_Name, a.CATEGORY_CODE as P_Category_CODE " +
				         "FROM ASSETS_APPLY_DETAIL p LEFT JOIN ASSETS_CATEGORY c ON (p.CATEGORY_ID = c.CATEGORY_ID) " +
				         "LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) " +
				         "WHERE p.ASSETS_APPLY_ID = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{applyId});
			while (cursor.moveToNext()) {
				ApplyDetailEntity detailEntity = new ApplyDetailEntity();
				CategoryTypeEntity mEntity = new CategoryTypeEntity();
				String ASSETS_APPLY_DETAIL_ID = cursor.getString(cursor.getColumnIndex("ASSETS_APPLY_DETAIL_ID"));
				detailEntity.setASSETS_APPLY_DETIAL_ID(ASSETS_APPLY_DETAIL_ID);
				String ASSETS_APPLY_ID = cursor.getString(cursor.getColumnIndex("ASSETS_APPLY_ID"));
				detailEntity.setASSETS_APPLY_ID(ASSETS_APPLY_ID);
				String SUPPLIER_CODE = cursor.getString(cursor.getColumnIndex("SUPPLIER_CODE"));
				detailEntity.setSUPPLIER_CODE(SUPPLIER_CODE);
				String SUPPLIER_NAME = cursor.getString(cursor.getColumnIndex("SUPPLIER_NAME"));
				detailEntity.setSUPPLIER_NAME(SUPPLIER_NAME);
				String SUPPLIER_ADDR = cursor.getString(cursor.getColumnIndex("SUPPLIER_ADDR"));
				detailEntity.setSUPPLIER_ADDR(SUPPLIER_ADDR);
				String SUPPLIER_PHONE = cursor.getString(cursor.getColumnIndex("SUPPLIER_PHONE"));
				detailEntity.setSUPPLIER_PHONE(SUPPLIER_PHONE);
				String ASSETS_NUM = cursor.getString(cursor.getColumnIndex("ASSETS_NUM"));
				// Integer.parseInt on ASSETS_NUM throws for null or non-numeric text. The catch
				// then ends the loop, and the rows built so far are returned.
				mEntity.setAMOUNT(Integer.parseInt(ASSETS_NUM));
				String C_Category_Name = cursor.getString(cursor.getColumnIndex("C_Category_Name"));
				mEntity.setC_CATEGORY_CODE(C_Category_Name);
				String P_Category_Name = cursor.getString(cursor.getColumnIndex("P_Category_Name"));
				mEntity.setP_CATEGORY_CODE(P_Category_Name);
				AssetsCategoryEntity category = new AssetsCategoryEntity();
				// Two extra queries run per row while the outer cursor is still open: one reads
				// the detail's CATEGORY_ID again, the other reads the first ASSETS_CHECK row for
				// the detail.
				category.setCATEGORY_ID(getApplyDetailCategoryId(ASSETS_APPLY_DETAIL_ID));
				String[] check = getApplyDetailCheck(ASSETS_APPLY_DETAIL_ID);
				// When no check row exists, the helper returns two nulls, so the check and asset
				// ids become null rather than raising an exception.
				detailEntity.setASSETS_CHECK_ID(check[0]);
				detailEntity.setASSETS_ID(check[1]);
				category.setCATEGORY_CODE(cursor.getString(cursor.getColumnIndex("C_CATEGORY_CODE")));
				mEntity.setAssetsCategoryEntity(category);
				detailEntity.setEntity(mEntity);
				detailList.add(detailEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailList;
	}

	/** 申请明细的资产类别ID */
	private String getApplyDetailCategoryId(String applyDetailId) {
		Cursor cursor = mDBManager.rawQuery("SELECT CATEGORY_ID FROM ASSETS_APPLY_DETAIL WHERE ASSETS_APPLY_DETAIL_ID = ?", new String[]{applyDetailId});
		try {
			// moveToFirst is false on an empty result, which gives null. rawQuery is outside the
			// try, so a query error propagates to getApplyDetialInfoList, which logs it and stops
			// the loop.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** 申请明细的资产审批ID与资产ID */
	private String[] getApplyDetailCheck(String applyDetailId) {
		Cursor cursor = mDBManager.rawQuery("SELECT ASSETS_CHECK_ID, ASSETS_ID FROM ASSETS_CHECK WHERE ASSETS_APPLY_DETAIL_ID = ?", new String[]{applyDetailId});
		try {
			// Takes the first check row written for the detail, such as the one
			// insertAssetsRepairInfo creates; new String[2] holds two nulls when there is none.
			return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : new String[2];
		} finally {
			cursor.close();
		}
	}

	/**
	 * 获取资产采购主数据
	 * @param custId
	 * @return
	 */
	public List<AssetAcquisitionEntity> getAssetAcquisitionEntityList(final String custId) {
		List<AssetAcquisitionEntity> acquisitionList = new ArrayList<AssetAcquisitionEntity>();
		final String TAG = "获取资产采购主数据";
		final String sql = "SELECT * FROM ASSETS_PURCHASE " +
				"WHERE CUST_ID = ? " +
				"AND ACTIVE = ? ";
		final String active ="1";
		// Active purchase headers for the customer, as assetsAcquisitionApplication writes them,
		// in table order. rawQuery runs before the try.
		Cursor cursor = mDBManager.rawQuery(sql, new String[]{custId,active});
		try {
			while (cursor.moveToNext()) {
				AssetAcquisitionEntity mEntity = new AssetAcquisitionEntity();
				String ASSETS_PURCHASE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_ID"));
				mEntity.setASSETS_PURCHASE_ID(ASSETS_PURCHASE_ID);
				String ASSETS_PURCHASE_CODE = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_CODE"));
				mEntity.setASSETS_PURCHASE_CODE(ASSETS_PURCHASE_CODE);
				String ASSETS_CYCLE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_CYCLE_ID"));
				mEntity.setASSETS_CYCLE_ID(ASSETS_CYCLE_ID);
				String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				mEntity.setCUST_ID(CUST_ID);
				String ADVICE = cursor.getString(cursor.getColumnIndex("ADVICE"));
				mEntity.setADVICE(ADVICE);
				String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				mEntity.setSTATUS(STATUS);
				String APPROVER = cursor.getString(cursor.getColumnIndex("APPROVER"));
				mEntity.setAPPROVER(APPROVER);
				String APPROVE_DT = cursor.getString(cursor.getColumnIndex("APPROVE_DT"));
				mEntity.setAPPROVE_DT(APPROVE_DT);
				String COMPANY_CODE = cursor.getString(cursor.getColumnIndex("COMPANY_CODE"));
				mEntity.setCOMPANY_CODE(COMPANY_CODE);
				String DEPT_CODE = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
				mEntity.setDEPT_CODE(DEPT_CODE);
				String EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				mEntity.setEMP_CODE(EMP_CODE);
				String CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				mEntity.setCREATE_DT(CREATE_DT);
				String UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				mEntity.setUPDATE_DT(UPDATE_DT);
				acquisitionList.add(mEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return acquisitionList;
	}


	public List<AssetAcquisitionDetialEntity> getAssetAcquisitionDetialList(String AssetAcqiId){
		List<AssetAcquisitionDetialEntity> detailList = new ArrayList<AssetAcquisitionDetialEntity>();
		final String TAG = "获取资产采购明细数据";

		final String sql = "SELECT p.ASSETS_PURCHASE_ID, p.CATEGORY_ID, p.AMOUNT, c.CATEGORY_NAME as C_Category_Name, c.CATEGORY_CODE as C_CATEGORY_CODE, a.CATEGORY_NAME as P_Category_Name, a.CATEGORY_CODE as P_Category_CODE " +
				"FROM ASSETS_PURCHASE_DETAIL p LEFT JOIN ASSETS_CATEGORY c ON (p.CATEGORY_ID = c.CATEGORY_ID) " +
				"LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) " +
				"WHERE p.ASSETS_PURCHASE_ID = ? ";
		// Same category self-join as getApplyDetialInfoList. The AMOUNT text written by
		// assetsAcquisitionApplication is parsed back to int, and the first unparseable value ends
		// the loop.
		Cursor cursor = mDBManager.rawQuery(sql, new String[]{AssetAcqiId});
		try {
			while (cursor.moveToNext()) {
				AssetAcquisitionDetialEntity detailEntity = new AssetAcquisitionDetialEntity();
				CategoryTypeEntity cEntity = new CategoryTypeEntity();
				String ASSETS_PURCHASE_ID = cursor.getString(cursor.getColumnIndex("ASSETS_PURCHASE_ID"));
				detailEntity.setASSETS_PURCHASE_ID(ASSETS_PURCHASE_ID);
				String AMOUNT = cursor.getString(cursor.getColumnIndex("AMOUNT"));
				cEntity.setAMOUNT(Integer.parseInt(AMOUNT));
				String C_Category_Name = cursor.getString(cursor.getColumnIndex("C_Category_Name"));
				cEntity.setC_CATEGORY_CODE(C_Category_Name);
				String P_Category_Name = cursor.getString(cursor.getColumnIndex("P_Category_Name"));
				cEntity.setP_CATEGORY_CODE(P_Category_Name);
				detailEntity.setEntity(cEntity);
				detailList.add(detailEntity);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return detailList;
	}

	
	
	
	/**
	 * 批量物理删除多媒体存储记录
	 * @param list
	 * @return
	 */
	public boolean deleteMultimediaData(List<String> list) {
		final String TAG = "批量物理删除多媒体存储记录";

		boolean success = false;
		
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		long deletedRows = 0;
		try {
			conn.beginTransaction();
			
			for (int i = 0; i < list.size(); i++) {
				// Physical delete for each storage value, such as those getSurplusMultimedia
				// returns. The counts are summed across the list, so the result is true if any row
				// was removed. An empty list, or values without rows, give false.
				deletedRows += conn.delete("MULTIMEDIA_STORAGE_LOG", "STORAGE_VALUE =?", new String[] { list.get(i) });
			}
			if (0 < deletedRows) {
				success = true;
			} 
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (conn != null) {
				conn.endTransaction();
			}
		}
		return success;
	}
	
	/**
	 * 根据empCode获取series
	 * @return
	 */
	public String getSaleSeriesByEmpCode(String empCode) {
		final String TAG = "根据empCode获取series";
		String sale_series = "";
	
		final String sql = "SELECT sale_series FROM DEPT_EMP WHERE emp_code = ? ";

		// Reads sale_series for the employee; the last row wins. getSeries reads the same column
		// and reduces it to a boolean.
		Cursor cursor = mDBManager.rawQuery(sql, new String[] {empCode });
		try {
			while (cursor.moveToNext()) {
				sale_series = cursor.getString(cursor.getColumnIndex("sale_series"));
			}
		
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sale_series;
	}
	

	/**
	 * @Title: getSurplusMultimedia
	 * @Description: 获取多余的多媒体信息
	 * @return
	 */
	public List<String> getSurplusMultimedia(String storage_type) {
		final String TAG = "获取多余的多媒体信息";

		List<String> mList = new ArrayList<String>();
		// Distinct values of one storage type whose STATUS is '0' or whose ACTIVE is '0'.
		// updatemediaStatus sets STATUS '1' and removeMultimediaStorage sets ACTIVE '0', which
		// moves rows out of or into this set.
		final String sql = "select distinct STORAGE_VALUE from MULTIMEDIA_STORAGE_LOG where (STATUS = '0' or ACTIVE = '0') and STORAGE_TYPE = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] {storage_type});
			while (cursor.moveToNext()) {
				String value = cursor.getString(cursor.getColumnIndex("STORAGE_VALUE"));
				mList.add(value);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return mList;
	}

	/**
	 * 提取登录信息
	 * @param editLoginId 输入的并验证成功的登录号
	 * @param editPassWord 输入的并验证成功的密码
	 * @return 登录号对应的用户信息
	 */
	public UserInfoEntity getUserInfo(String editLoginId,String editPassWord){
		final String TAG = "提取登录信息";
		Cursor cursor = null;
		UserInfoEntity mEntity = new UserInfoEntity();
		try{
			// Looks up the active employee by emp_id. The login id and password are copied into
			// the entity only when a row exists, so an unknown id returns an entity without them.
			String sql = "select * from DEPT_EMP where emp_id = ? and active = '1'";
			cursor = mDBManager.rawQuery(sql, new String[]{editLoginId});
			Log.i("********sql:"+sql);
			Log.i("********sql参数:"+editLoginId);
			while(cursor.moveToNext()){
				Log.i("查询到数据");
				String emp_id = cursor.getString(cursor.getColumnIndex("emp_id"));
				mEntity.setLoginId(editLoginId);
				mEntity.setPassWord(editPassWord);
				String emp_code = cursor.getString(cursor.getColumnIndex("emp_code"));
				mEntity.setEmpCode(emp_code);
				String dept_code = cursor.getString(cursor.getColumnIndex("dept_code"));
				mEntity.setDeptCode(dept_code);
				String role_id = cursor.getString(cursor.getColumnIndex("role_id"));
				mEntity.setRoleId(role_id);
				Log.i("********获取本地DEPT_EMP数据，emp_id："+emp_id);
			}
			// The first cursor is closed before the variable is reused; the finally block then
			// closes only the second one.
			cursor.close();
			// Role name and series come from the active department and role rows matching the
			// codes just read. With several combinations, the last row read wins.
			sql = "select dt.series,rt.role_name from DEPT_TABLE dt,ROLE_TABLE rt where dt.active = '1' and rt.active = '1' and dt.dept_code = ? and rt.role_id = ?";
			cursor = mDBManager.rawQuery(sql, new String[]{mEntity.getDeptCode(), mEntity.getRoleId()});
			while(cursor.moveToNext()){
				String role_name = cursor.getString(cursor.getColumnIndex("role_name"));
				mEntity.setRole(role_name);
				String series = cursor.getString(cursor.getColumnIndex("series"));
				mEntity.setSeries(series);
			}
		}catch(Exception e){
			Log.e(TAG,e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return mEntity;
	}
	
	/**
	 * 保存修改的密码
	 * @param newPwd
	 * @return
	 */
	public boolean modifyPwd(String newPwd) {
		final String TAG = "保存修改的密码";
		boolean isSuccess = false;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			long updatedRows = 0;
			ContentValues cv = new ContentValues();
			cv.put("pwd", newPwd);
			// newPwd is stored exactly as given, keyed by the current user's login id.
			// isCheckLogin compares pwd with the upper-case MD5 of the entered text, so a later
			// login succeeds only if newPwd is in that encoded form.
			updatedRows = conn.update("DEPT_EMP", cv, "emp_id=?",
					new String[] { mUserInfo.getLoginId() });
			if (0 < updatedRows) {
				isSuccess = true;
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return isSuccess;
	}
	
	
	/**
	 * 登录检验
	 * 
	 * @param loginId
	 * @param editPassWord
	 * @return
	 */
	public boolean isCheckLogin(String loginId, String editPassWord) {
		final String TAG = "登录检验";

		boolean successStatus = false;

		Cursor cursor = null;

		int count = 0;

		try {
			final String sql = "SELECT count(*) loginCount from DEPT_EMP where emp_id = ? and pwd = ? and active = '1'";
			// The entered password is hashed with EncoderHandler.encodeByMD5 and upper-cased
			// before comparison. A count of one or more active DEPT_EMP rows with this emp_id and
			// hash gives true; any exception leaves the count at 0 and gives false.
			String pwdMD5 = EncoderHandler.encodeByMD5(editPassWord).toUpperCase();
			cursor = mDBManager.rawQuery(sql, new String[] { loginId,pwdMD5 });

			while (cursor.moveToNext()) {
				count += cursor.getInt(cursor.getColumnIndex("loginCount"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (0 < count) {
			successStatus = true;
		}

		return successStatus;

	}
	
	
	
	
	/**
	 * 获取盘点表里面的资产
	 * @param custId
	 * @param invRef
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<AssetsNewEntity> getLocalAssetsList(String custId,String invRef,String startTime,String endTime) {
		List<AssetsNewEntity> assetsList = new ArrayList<AssetsNewEntity>();
		final String TAG = "获取取盘点表里面的资产";
		final String sql = "SELECT * FROM ASSETS_INVENTORY " +
				"WHERE VISIT_TASK_ID=? " +
				"AND CUST_ID=? " +
				"AND CREATE_DT BETWEEN ? AND ? ";
		// Arguments follow the placeholders, not the parameter order: invRef as the visit task,
		// then the customer, then the CREATE_DT range. BETWEEN includes both ends.
		Cursor cursor = mDBManager.rawQuery(sql, new String[] {invRef,custId,startTime,endTime });
		try {
			while (cursor.moveToNext()) {
				AssetsNewEntity mEntity = new AssetsNewEntity();

				String ASSETS_ID = cursor.getString(cursor.getColumnIndex("ASSETS_ID"));
				mEntity.setASSETS_ID(ASSETS_ID);
				String ASSETS_CODE = cursor.getString(cursor.getColumnIndex("ASSETS_CODE"));
				mEntity.setASSETS_CODE(ASSETS_CODE);
				double LONGITUDE = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				mEntity.setInvRef_long(LONGITUDE);
				double LATITUDE = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				mEntity.setInvRef_lat(LATITUDE);
				String TEMPERATURE = cursor.getString(cursor.getColumnIndex("TEMPERATURE"));
				// TEMPERATURE and STATUS are copied only when non-null. STATUS goes into the
				// entity's flag, the same field insertAssetsInventory writes back to STATUS.
				if (TEMPERATURE != null) {
					mEntity.setTemperature(TEMPERATURE);
				}
				String STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				if (STATUS != null) {
					mEntity.setFlag(STATUS);
				}
				assetsList.add(mEntity);
			}

		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return assetsList;
	}
	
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
			// The coordinates are put as Double values. Temperature and offset are added only when
			// present, so missing ones are left to the column default.
			values.put("LONGITUDE", Double.valueOf(assets.getInvRef_long()));
			values.put("LATITUDE", Double.valueOf(assets.getInvRef_lat()));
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
		    
		    // True when a row id comes back; any exception forces false and rolls the insert back.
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
		String emp_code = mUserInfo.getEmpCode();
		String dept_code = mUserInfo.getDeptCode();
		String activeCode = "1"; 
		String syncCode = "1";
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		
		try {
			conn.beginTransaction();
			for (int i = 0; i < list.size(); i++) {
			    ContentValues values = new ContentValues();
				// Each asset gets its own GUID row id, while all of them share one CREATE_DT.
				// STATUS comes from the entity's flag and is skipped when null.
				values.put("ASSETS_INVENTORY_ID", GuidUtils.GenerateGUID());
			    values.put("VISIT_TASK_ID", visit_task_id);
			    values.put("CUST_ID", custId);
			    values.put("ASSETS_ID", list.get(i).getASSETS_ID());
			    values.put("ASSETS_CODE", list.get(i).getASSETS_CODE());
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
			    // only when every row of the list was inserted.
			    if (conn.insert("ASSETS_INVENTORY", null, values) > 0)
			        resultNum++;
			}
		    conn.setTransactionSuccessful();
			
		} catch (Exception e) {
			Log.e(TAG, e);
			flag = false;
			// An exception zeroes the count, so the method reports false, and nothing is
			// committed.
			resultNum = 0;
		} finally {
			if(conn != null)
				conn.endTransaction();
		}
		// An empty list gives a count of 0 and false.
		if (resultNum > 0 && resultNum == list.size())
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
		conn.beginTransaction();
		try {
		    ContentValues saleValues1 = new ContentValues();
		    // Ids and customer fields come from the first photo only. An empty list throws here,
		    // the exception is logged, and false is returned.
		    saleValues1.put("ASSETS_INVENTORY_PHOTO_ID", mPhotos.get(0).getASSETS_INVENTORY_PHOTO_ID());
		    saleValues1.put("VISIT_TASK_ID", mPhotos.get(0).getVISIT_TASK_ID());
		    saleValues1.put("CUST_ID", mPhotos.get(0).getCUST_ID());
		    saleValues1.put("ASSETS_ID", mPhotos.get(0).getASSETS_ID());
		    saleValues1.put("ASSETS_CODE", mPhotos.get(0).getASSETS_CODE());
		    saleValues1.put("CUST_ID", mPhotos.get(0).getCUST_ID());
		    
		    String photoName = "";
		    // All names are joined with commas into one PHOTO_NAME; for example, photos a, b and c
		    // become "a,b,c". It is the same comma format getInventoryPhoto splits, though that
		    // method reads INVENTORY_PHOTO.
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
		// convertValue runs before the try, so a null value in tableData throws to the caller
		// rather than becoming a failure message.
		ContentValues contentValue = convertValue(tableData);
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			conn.beginTransaction();
		    // insertOrThrow raises an exception instead of returning -1, so a constraint failure
		    // reaches the catch and its message becomes part of the returned text.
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
		String whereClause = "";
		ArrayList<String> list = new ArrayList<String>();
		try {
			ContentValues contentValue = convertValue(tableData);
			int j = 0;
	        // Keys are joined with and, in map iteration order. Example: {A=1, B=2} gives "A =?
	        // and B =?" with the arguments ["1", "2"]. Every value is bound as its toString text.
	        for (Map.Entry<String, Object> e : primaryKey.entrySet()) {  
	        	if(whereClause != ""){
	        		whereClause += " and " + e.getKey().toString() + " =?";
	        	} else {
	        		whereClause += e.getKey().toString() + " =?";
	        	}
	        	list.add(e.getValue().toString());
	        	j++;
		    }
	        Log.i("primaryKeyName:" + whereClause + ";primaryKeyValue:" + list.toString());
	        String[] whereArgs = new String[list.size()];
	        for(int i= 0;i< list.size();i++){
	        	whereArgs[i] = list.get(i);
	        }
				
		    // An empty primaryKey map leaves the where clause empty, and SQLiteDatabase.update
		    // with no where clause changes every row of the table.
		    long flag = conn.update(tableName, contentValue, whereClause, whereArgs);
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
	
	private ContentValues convertValue(Map<String, Object>  tableData){
		ContentValues contentValue = new ContentValues();
		for (Map.Entry<String, Object> e : tableData.entrySet()) {  
        	// Every value is stored as its toString text, so numbers and booleans become strings,
        	// and a null value throws NullPointerException. Each pair is also printed to standard
        	// output.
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
		String whereClause = "";
		ArrayList<String> list = new ArrayList<String>();
		try {
			conn.beginTransaction();
			int j = 0;
	        for (Map.Entry<String, Object> e :  primaryKey.entrySet()) {  
	        	// Builds the where clause the same way as updateAction, so {A=1, B=2} gives "A =?
	        	// and B =?" with the arguments ["1", "2"].
	        	if(whereClause != ""){
	        		whereClause += " and " + e.getKey().toString() + " =?";
	        	} else {
	        		whereClause += e.getKey().toString() + " =?";
	        	}
	        	list.add(e.getValue().toString());
	        	j++;
		    }
	        String[] whereArgs = new String[list.size()];
	        for(int i= 0;i< list.size();i++){
	        	whereArgs[i] = list.get(i);
	        }
	        Log.i("primaryKeyName:" + whereClause + ";primaryKeyValue:" + whereArgs.toString());
		    // An empty map leaves the where clause empty, and SQLiteDatabase.delete then removes
		    // every row of the table.
		    long flag = conn.delete(tableName, whereClause, whereArgs);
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
		// One map is reused for every row. new JSONObject(map) copies its entries, and every field
		// is put again on each row, so each JSONObject keeps only its own row's values.
		Map<String, String> map = new HashMap<String, String>();
		String TAG = "selectAction";
		String[] selectArgs = {};
		// The query runs with no bound arguments, so sql must be complete literal SQL. rawQuery
		// sits outside the try, so a syntax error reaches the caller.
		Cursor cursor = mDBManager.rawQuery(sql, selectArgs);  
		
		try {
			while (cursor.moveToNext()) {  
				for (int i = 0; i < fields.size(); i++ ) {
					// A field name that is not in the result makes getColumnIndex return -1, and
					// getString then throws. That ends the loop, and the rows built so far are
					// returned.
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
			// Runs DDL or any other non-query SQL through DBManager.execSQL without a transaction.
			// The success text is returned only when no exception was raised.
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
			// The last row wins. A null column value, or no row at all, returns the empty string.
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
		// Only the exact value "1" gives true. Any other value, null, or a missing employee gives
		// false.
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
        // Returns every active target type ordered by SORT_COLUMN; no filter on SERIES is applied.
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
	
	public boolean isCompanyRelation(){
		String TAG = "自己的省公司编号是否与客户类型关联";
		boolean isRelation = false;
		// The first twelve characters of the department code are compared as CUST_DEPT_CODE. A
		// code shorter than twelve throws StringIndexOutOfBoundsException before the try, so the
		// exception reaches the caller.
		String mCompanyDeptCode = mUserInfo.getDeptCode().substring(0, 12);
		String sql = "select count(*) COUNT from CUST_TYPE_REL_TEMP where CUST_DEPT_CODE = ? and ROLE_ID = ? and ACTIVE = '1'";
		Cursor cursor = null;
		try {
			// Counts active relation rows for that prefix under the same fixed role id
			// createInventory writes as ROLE_NAME. Any count above zero gives true.
			cursor = mDBManager.rawQuery(sql, new String[]{mCompanyDeptCode,"262626832708f971012709550ac6000c"});
			while(cursor.moveToNext()){
				int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				if(count > 0){
					isRelation = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return isRelation;
		
	}
	
	public boolean isSelfRelation(){
		String TAG = "自己的部门编号是否与客户类型关联";
		boolean isRelation = false;
		String sql = "select count(*) COUNT from CUST_TYPE_REL_TEMP where CUST_DEPT_CODE = ? and ROLE_ID = ? and ACTIVE = '1'";
		Cursor cursor = null;
		try {
			// Same count as isCompanyRelation, but with the full department code.
			cursor = mDBManager.rawQuery(sql, new String[]{mUserInfo.getDeptCode(),"262626832708f971012709550ac6000c"});
			while(cursor.moveToNext()){
				int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				if(count > 0){
					isRelation = true;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return isRelation;
		
	}
	
	/**
	 * 获取采集对象集合
	 * @param visit_task_id 拜访任务id
	 * @param cust_type_id 客户类型
	 * @param cust_dept_code 客户部门编号
	 * @param FILLER2 用于筛选采集对象类型的拜访任务id
	 * @return 采集对象集合
	 */
	public List<TargetEntity> getTargetList(String visit_task_id,String cust_type_id,String cust_dept_code,String FILLER2){
		String TAG = "获取采集对象集合";
		Cursor cursor = null;
		List<TargetEntity> targetList = new ArrayList<TargetEntity>();
		// Each target linked to the customer type, department and current role also carries two
		// counts. COLL_RESULT_COUNT counts collected results for this visit task, excluding KPIs
		// with INPUT_TYPE '14'. TYPE_DTL_COUNT counts active configured KPIs of that target and
		// type, with the same exclusion. Targets are limited to target types listed in
		// VISIT_TASK_TYPE for FILLER2, and sorted by target_order.
		String sql = "select a.TARGET_ID,b.TARGET_NAME,b.TARGET_DESC,"
				+ "(select count(*) from coll_result_curr coll,kpi k where visit_task_id = ? and target_id = b.target_id and coll.kpi_id = k.KPI_ID and k.INPUT_TYPE!='14') COLL_RESULT_COUNT,"
				+ "(select count(*) from CUST_TYPE_DTL_TEMP c,kpi d "
				+ " where d.kpi_id = c.kpi_id and c.active ='1' and d.input_type !='14' and d.active ='1' and c.cust_type_id = a.cust_type_id and c.cust_dept_code = a.cust_dept_code and c.target_id = a.target_id and c.role_id =?) TYPE_DTL_COUNT,b.TARGET_TYPE_ID,b.MARK"
				+ " from CUST_TYPE_REL_TEMP a, TARGET b"
				+ " where a.target_id = b.target_id"
				+ " and a.active = '1'"
				+ " and b.active = '1'"
				+ " and a.cust_type_id = ? and cust_dept_code = ? "
				+ "and role_id =? "
				+ "and b.target_id in("
				+ "select target_id from visit_task_type c, target d where c.target_type_id = d.target_type_id and c.visit_task_id=? and c.active = '1' and d.active = '1"
				+ "') order by a.target_order";
		try {
			String role_id = mUserInfo.getRoleId();
			// Arguments follow placeholder order: visit task, role, customer type, department,
			// role again, then FILLER2.
			cursor = mDBManager.rawQuery(sql, new String[]{visit_task_id,role_id,cust_type_id,cust_dept_code,role_id,FILLER2});
			while(cursor.moveToNext()){
				TargetEntity target = new TargetEntity();
				String TARGET_ID = cursor.getString(cursor.getColumnIndex("TARGET_ID"));
				target.setTARGET_ID(TARGET_ID);
				String TARGET_NAME = cursor.getString(cursor.getColumnIndex("TARGET_NAME"));
				target.setTARGET_NAME(TARGET_NAME);
				String TARGET_DESC = cursor.getString(cursor.getColumnIndex("TARGET_DESC"));
				target.setTARGET_DESC(TARGET_DESC);
				String TARGET_TYPE_ID = cursor.getString(cursor.getColumnIndex("TARGET_TYPE_ID"));
				target.setTARGET_TYPE_ID(TARGET_TYPE_ID);
				String MARK = cursor.getString(cursor.getColumnIndex("MARK"));
				target.setMARK(MARK);
				int COLL_RESULT_COUNT = cursor.getInt(cursor.getColumnIndex("COLL_RESULT_COUNT"));
				target.setCOLL_RESULT_COUNT(COLL_RESULT_COUNT);
				int TYPE_DTL_COUNT = cursor.getInt(cursor.getColumnIndex("TYPE_DTL_COUNT"));
				target.setTYPE_DTL_COUNT(TYPE_DTL_COUNT);
				targetList.add(target);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return targetList;
	}
	
	/**
	 * 获取时间段内盘点的资产编号
	 * 
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @return List<资产编号>
	 */
	public List<String> getInventoryAssetsCodes(String beginTime, String endTime) {
		String TAG = "获取通路名称";
		List<String> list = new ArrayList<String>();
		// Every asset code counted in the range, across all customers and tasks, with duplicates
		// kept.
		String sql = "SELECT ASSETS_CODE FROM ASSETS_INVENTORY WHERE CREATE_DT BETWEEN ? AND ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { beginTime,endTime });
		try {
			while(cursor.moveToNext()){
				String assetsCode = cursor.getString(cursor.getColumnIndex("ASSETS_CODE"));
				list.add(assetsCode);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return list;
	}
	
	/**
	 * 检查本日是否已有该资产的盘点记录
	 * @param assetid 资产id
	 * @return 存在则返回true,否则返回false
	 */
	public boolean checkAssetId(String assetid) {
		String TAG = "checkAssetId";
		boolean res = false;
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
		// Both bounds use the device clock formatted as yyyyMMdd, so "today" is the device's local
		// day.
		String beginTime = sdf1.format(new Date())+"000000";
		// Each bound is yyyyMMdd plus six time digits; the end is 235959, the last second of the
		// day.
		String endTime = sdf1.format(new Date())+"235959";
		// The two bounds are placed into the SQL as unquoted digits, while only the asset id is
		// bound. Any row in range makes the result true.
		String sql = "select * from ASSETS_INVENTORY where ASSETS_ID = ? and create_dt >="+beginTime+" and create_dt <="+endTime;
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { assetid });
		try {
			if(cursor.moveToNext()){
				res = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return res;
	}
	
	public String checkCustActive(String custId) {
		String TAG = "根据custId获取active";

		String active = "";
		// Returns the customer's ACTIVE text, or the empty string when the customer is unknown.
		// The last row wins, and a null column gives null.
		String sql = "SELECT ACTIVE FROM CUSTOMER WHERE CUST_ID = ? ";
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { custId });
		try {
			while (cursor.moveToNext()) {
				active = cursor.getString(cursor.getColumnIndex("ACTIVE"));
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return active;
	}
}
