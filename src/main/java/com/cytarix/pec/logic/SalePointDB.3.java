package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.InventoryDetailEntity;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.DateTimeUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Reads and writes the stock-count tables through DBManager. Every query method catches its own
 * exceptions and returns an empty string or a list, never null.
 */
public class SalePointDB {
	private final DBManager mDBManager;
	private UserInfoEntity mUserInfo;

	/**
	 * 
	 * 判断是否能进入盘点界面(判断条件，该代表的当天是否有盘点任务)
	 *
	 * @param mCustID 客戶ID
	 * @param mInvCode  对应 VISIT_TASK 的 FILLER1
	 * @return 当天盘点任务的 VISIT_TASK_ID，没有则为空字符串
	 */
	public String getCheckStockTaskId(String mCustID, String mInvCode) {
		String mInvStatus = "";
		String PLAN_BEG_DATE = DateTimeUtils.getOriginateTime(0);
		String PLAN_END_DATE = DateTimeUtils.getFinalTime(0);
		// PLAN_S_DT is compared as text, so its stored format must sort the same way as the bounds
		// from DateTimeUtils.
		String sql = "SELECT VISIT_TASK_ID FROM VISIT_TASK WHERE active = '1' AND CUST_ID = ? AND FILLER1 = ? AND PLAN_S_DT >= ? AND PLAN_S_DT <= ? AND VISIT_TASK_CODE ='0' AND ROLE_LEVEL ='5' ";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { mCustID,mInvCode,PLAN_BEG_DATE,PLAN_END_DATE});
			// If several tasks match, the last row read wins. No match or a failed query leaves
			// the empty string.
			while (cursor.moveToNext()) {
				mInvStatus = cursor.getString(cursor.getColumnIndex("VISIT_TASK_ID"));
			}
		} catch (Exception e) {
			Log.e("数据处理异常", e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return mInvStatus;
	}

	/**
	 *获取对应的库存明细汇总数据
	 */
	public List<InventorySummaryEntity> getInventorySummary(String mInventoryID){
		String TAG = "获取对应的库存明细汇总数据";
		// The INVENTORY_ID condition sits in the ON clause, not in WHERE, so every PRODUCT row
		// comes back even with no summary row and its i.* columns are null. Moving it to WHERE
		// would drop the products that have not been counted yet.
		String sql = "SELECT i.INVENTORY_ID,p.PRODUCT_ID,p.PRODUCT_NAME,i.ZCP,i.ZCPJL,i.ZJCWQ,i.ZJCWQJL,i.ZXP,i.ZXPJL, i.JQP,i.JQPJL,i.GQP,i.GQPJL,i.DRCJHCC,i.DRCJHCCJL,i.CJHDRCC,i.CJHDRCCJL, i.YJCHDRWFDC,i.YJCHDRWFDCJL FROM PRODUCT p LEFT JOIN INVENTORY_DETAIL_SUMMARY i    ON (i.PRODUCT_ID = p.PRODUCT_ID AND i.INVENTORY_ID= ?) ORDER BY p.CATEGORY_ID ";
		Cursor cursor = null;
		List<InventorySummaryEntity> mInventorySummaryList = new ArrayList<InventorySummaryEntity>();
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{ mInventoryID });
			while (cursor.moveToNext()) {
				InventorySummaryEntity mInventorySummaryEntity = new InventorySummaryEntity();
				// Taken from the parameter and not from the cursor, because i.INVENTORY_ID is null
				// for products without a summary row.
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
			// Fills JQPSUM by matching PRODUCT_ID against the per-product detail sums. Products
			// with no detail rows keep the "0" default.
			if (mInventorySummaryList.size()>0) {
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
		// sum(JQP) is read back as a string. It is null when every JQP of a product is null.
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
		String sql = "SELECT v.STATUS from VISIT_TASK v,INVENTORY_TABLE i where i.INVENTORY_ID = ? and i.VISIT_TASK_ID = v.VISIT_TASK_ID";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[]{ mInventoryID });
			// Last row wins. Returns "" when the inventory has no linked task or the query fails.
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
			values.put("INVENTORY_ID", mInvSummaryList.get(0).getINVENTORY_ID());
			values.put("ACTIVE", "1");
			values.put("COMPANY_CODE", "001");
			values.put("UPDATER", mUserInfo.getEmpCode());
			values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
			values.put("SYNC_FLAG", "0");
			// One ContentValues is reused. The shared columns set above stay the same, and the
			// per-product columns are overwritten on each pass.
			for (InventorySummaryEntity mInvSummaryEntity : mInvSummaryList) {
				values.put("PRODUCT_ID", mInvSummaryEntity.getPRODUCT_ID());
				// Only ZCP, ZCPJL, JQP and JQPJL are written. When an existing row is updated, its
				// other count columns keep their stored values.
				values.put("ZCP", mInvSummaryEntity.getZCP());
				values.put("ZCPJL", mInvSummaryEntity.getZCPJL());
				values.put("JQP", mInvSummaryEntity.getJQP());
				values.put("JQPJL", mInvSummaryEntity.getJQPJL());
				// SQLiteDatabase.insert returns -1 when the row cannot be inserted, for example on
				// a key conflict. The existing row is then updated instead.
				long mUpdateCount = mDb.insert("INVENTORY_DETAIL_SUMMARY", null, values);
				if (mUpdateCount < 0) {
					mUpdateCount = mDb.update("INVENTORY_DETAIL_SUMMARY", values,
							"INVENTORY_ID=? AND PRODUCT_ID=?", new String[] { mInvSummaryEntity.getINVENTORY_ID(),
									mInvSummaryEntity.getPRODUCT_ID() });
				}
				// Returns true as soon as any product row is inserted or updated, not only when
				// all of them are.
				if(mUpdateCount > 0) {
					mSaveSummaryFlag = true;
				}
			}
			 	// Reached only if no exception occurred. Otherwise endTransaction rolls back every
			 	// row of this batch.
			 	mDb.setTransactionSuccessful();//设置事务完成 
		} catch (Exception e) {
			Log.e(TAG, e);
		}finally{
			mDb.endTransaction(); //关闭事务
		}
		
			// An empty list counts as a successful save.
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
	public boolean saveInvsummaryEntity(InventorySummaryEntity mInvSummary , String Rollback) {
		String TAG = "保存库存明细数据";
		boolean mSaveSummaryFlag = false;
		SQLiteDatabase mDb = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		mDb.beginTransaction(); // 手动设置开始事务
		try {
				ContentValues values = new ContentValues();
				values.put("INVENTORY_ID", mInvSummary.getINVENTORY_ID());
				values.put("ACTIVE", "1");
				values.put("COMPANY_CODE", "001");
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				// If Rollback is null, equals throws inside the try. The transaction is then
				// rolled back and false is returned.
				if(Rollback.equals("2")){// 状态为2时 SYNC_FLAG 为1，否则为0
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
				// Same insert-then-update as the batch save, but this writes every count column of
				// the entity.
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
		String sql = "SELECT INVENTORY_ID,PRODUCT_ID,INVENTORY_MONTH,ZXP,ZXPJL,JQP,JQPJL,GQP,GQPJL "
				+ "\tFROM INVENTORY_DETAIL WHERE INVENTORY_MONTH > "
				+ "(\tSELECT strftime('%Y%m',date(date('now'),'-1 year')))  AND INVENTORY_ID =? AND PRODUCT_ID =? ";
		Cursor cursor = null;
		List<InventoryDetailEntity> mInventoryDetailList = new ArrayList<InventoryDetailEntity>();
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { mInventoryID,mProductId });

			// Always builds 12 month slots first, so the result has 12 entries even when no detail
			// rows exist. Slot 11 also stands for all earlier months.
			for(int m = 0;m<12;m++){
				InventoryDetailEntity mInventoryDetailEntity = new InventoryDetailEntity();
				mInventoryDetailEntity.setINVENTORY_ID(mInventoryID);
				mInventoryDetailEntity.setPRODUCT_ID(mProductId);
				mInventoryDetailEntity.setINVENTORY_MONTH(DateTimeUtils.OneYearBeforeNow(m));
				if(m==11){
					mInventoryDetailEntity.setMONTH_NAME(DateTimeUtils.OneYearBeforeNow(m)+"及以前");
				}else{
					mInventoryDetailEntity.setMONTH_NAME(DateTimeUtils.OneYearBeforeNow(m));
				}
				mInventoryDetailList.add(mInventoryDetailEntity);
			}
			// A row only fills the slot whose INVENTORY_MONTH string is exactly equal. A row with
			// no matching slot is dropped, because the entity built here is never added to the
			// list.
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
		// The join starts from INVENTORY_DETAIL_SUMMARY, so PRODUCT_NAME is null for a product
		// missing from PRODUCT. JQPSUM and DATA_CHANGE are not set here.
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

}
