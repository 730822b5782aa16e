package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.InventoryDetailEntity;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Reads and writes sale point, inventory and visit data through the file connection of DBManager.
 * mUserInfo must be set before use, since every method reads it.
 */
public class SalePointDB {
    private final DBManager mDBManager;
    private UserInfoEntity mUserInfo;

    /**
     * Writes each entry to INVENTORY_DETAIL in one transaction. When the insert fails, it updates
     * the existing row instead.
     */
    public boolean saveInvDetail(List<InventoryDetailEntity> mInventoryDetailList, String status) {
		String TAG = "保存库存明细数据";
		boolean saveResult = false;
		SQLiteDatabase conn = this.mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			InventoryDetailEntity inventoryDetail;
			ContentValues updateValues = new ContentValues();

			// update table INVENTORY_DETAIL
			saveResult = true;
			// The first entry supplies INVENTORY_ID and PRODUCT_ID for every row written in the
			// loop. An empty list throws here; the exception is caught and nothing commits.
			updateValues.put("INVENTORY_ID", mInventoryDetailList.get(0).getINVENTORY_ID());
			updateValues.put("PRODUCT_ID", mInventoryDetailList.get(0).getPRODUCT_ID());
			updateValues.put("ACTIVE", "1");
			updateValues.put("COMPANY_CODE", "001");
			updateValues.put("UPDATER", mUserInfo.getEmpCode());
			updateValues.put("UPDATE_DT", DateTimeUtils.GenerateDate());

			// A null status throws here and is caught, so nothing commits. Status "2" marks rows
			// with SYNC_FLAG "1"; any other status marks them "0".
			if (status.equals("2")) {
				updateValues.put("SYNC_FLAG", "1");
			} else {
				updateValues.put("SYNC_FLAG", "0");
			}

			// One ContentValues is reused. Each pass overwrites the month and quantity columns,
			// while the fixed columns set above stay the same.
			for (int i = 0; i < mInventoryDetailList.size(); i++) {
				inventoryDetail = mInventoryDetailList.get(i);

				updateValues.put("INVENTORY_MONTH", inventoryDetail.getINVENTORY_MONTH());
				updateValues.put("ZXP", inventoryDetail.getZXP());
				updateValues.put("ZXPJL", inventoryDetail.getZXPJL());
				updateValues.put("JQP", inventoryDetail.getJQP());
				updateValues.put("JQPJL", inventoryDetail.getJQPJL());
				updateValues.put("GQP", inventoryDetail.getGQP());
				updateValues.put("GQPJL", inventoryDetail.getGQPJL());

				long insertIesult = conn.insert("INVENTORY_DETAIL", null, updateValues);
				if (insertIesult < 0) {
					// insert returns -1 when the row cannot be added, for example when it already
					// exists. The row is then updated by its inventory, product and month key, and
					// update returns the number of rows changed.
					insertIesult = conn.update("INVENTORY_DETAIL", updateValues, "INVENTORY_ID=? AND PRODUCT_ID=? AND INVENTORY_MONTH=?",
							new String[] { inventoryDetail.getINVENTORY_ID(), inventoryDetail.getPRODUCT_ID(), inventoryDetail.getINVENTORY_MONTH() });
				}

				if (insertIesult > 0) {
					saveResult = true;
				}
			}
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached. Any exception
			// in the loop rolls back every row of the list.
			conn.endTransaction();
		}
		return saveResult;
	}

	/**
	 * Writes changed summary entries to INVENTORY_DETAIL_SUMMARY in one transaction, keyed by
	 * INVENTORY_ID and PRODUCT_ID.
	 */
	public boolean saveInvsummary(List<InventorySummaryEntity> mInvSummaryList, String status) {
		String TAG = "保存库存明细汇总数据";
		boolean saveResult = false;
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		conn.beginTransaction();
		try {
			ContentValues updateValues = new ContentValues();
			InventorySummaryEntity mInvSummary;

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
				// Entries with DATA_CHANGE "0" are not written. A null DATA_CHANGE throws and
				// rolls back the whole batch.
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
					long insertIesult = conn.insert("INVENTORY_DETAIL_SUMMARY", null, updateValues);
					if (insertIesult < 0) {
						insertIesult = conn.update("INVENTORY_DETAIL_SUMMARY", updateValues, "INVENTORY_ID=? AND PRODUCT_ID=?",
								new String[] { mInvSummary.getINVENTORY_ID(), mInvSummary.getPRODUCT_ID() });
					}
					if (insertIesult > 0) {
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
		// A null or empty list still reports true although nothing was written: the get(0) above
		// throws, the exception is caught and the transaction rolls back. A non-empty list whose
		// entries all have DATA_CHANGE "0" returns false.
		if (mInvSummaryList == null || mInvSummaryList.size() <= 0) {
			saveResult = true;
		}
		return saveResult;
	}

	/**
	 * Copies the visit's coordinates onto the matching INVENTORY_CUSTOMER row, then onto its
	 * VISIT_TASK.
	 */
	public boolean updateInvCustLacation(VisitDetailEntity visitDetail) {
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
			long insertIesult = conn.update("INVENTORY_CUSTOMER", updateValues, "CUST_ID=? AND INV_CUST_CODE =? ", new String[] { visitDetail.getCUST_ID(), visitDetail.getFILLER1() });
			// VISIT_TASK gets the coordinates only when at least one INVENTORY_CUSTOMER row
			// matched. Both rows share one timestamp, and only INVENTORY_CUSTOMER gets SYNC_FLAG.
			if (insertIesult > 0) {
				ContentValues values = new ContentValues();
				values.put("LATITUDE", visitDetail.getLATITUDE());
				values.put("LONGITUDE", visitDetail.getLONGITUDE());
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", currentTime);

				insertIesult = conn.update("VISIT_TASK", values, "VISIT_TASK_ID = ?", new String[] { visitDetail.getVISIT_TASK_ID() });
			}

			// True only when the VISIT_TASK update changed a row. If no INVENTORY_CUSTOMER row
			// matched, that update is skipped and the result is false.
			if (insertIesult > 0) {
				saveResult = true;

			}
			// Commits even when saveResult is false, so a changed INVENTORY_CUSTOMER row stays
			// written when no VISIT_TASK row matched.
			conn.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			conn.endTransaction();
		}
		return saveResult;
	}

    /**
     * Returns active customers whose code or name contains value, ordered by customer code and
     * narrowed by the current user's role.
     */
    public List<SalePointEntity> getCustInfoListBySearch(String value) {
		String TAG = "模糊搜索客户信息";
		List<SalePointEntity> salepointInfoEntityList = new ArrayList<SalePointEntity>();
		Cursor cursor = null;
		StringBuilder sqlBuilder = new StringBuilder();
		sqlBuilder.append("select distinct *  from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e,ROUTE_TYPE r where c.cust_id=e.cust_id and c.ACTIVE= '1'")
		.append(" and e.PATHWAY_ATTRIBUTE = r.ROUTE_TYPE_ID and e.ACTIVE= '1'");
		// Users with this role see only customers they are in charge of, and the next role sees
		// those of their department. Every other role is not narrowed.
		if (TextUtils.equals(mUserInfo.getRoleId(), "262626832708f971012709550ac6000c")) {
			sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_EMP_CODE= '")
					.append(mUserInfo.getEmpCode()).append("' and ACTIVE='1')");
		} else if (TextUtils.equals(mUserInfo.getRoleId(), "2626268328155cc601281dc7fca20088")) {
		    sqlBuilder.append(" and c.cust_id in (select distinct CUST_ID from CUST_IN_CHARGER where IN_DEPT_CODE= '")
					.append(mUserInfo.getDeptCode()).append("' and ACTIVE='1')");
		}
		// search text is bound as an argument instead of being concatenated into the SQL
		sqlBuilder.append(" and ( CUST_CODE like ? or CUST_NAME like ? )");
		// A null value becomes "%null%" through string concatenation. An empty one gives "%%",
		// which matches every non-null code or name. A '%' or '_' in value acts as a wildcard.
		String likeValue = "%" + value + "%";

		sqlBuilder.append(" order by c.cust_code");
		try {
			cursor = this.mDBManager.rawQuery(sqlBuilder.toString(), new String[] { likeValue, likeValue });
			while (cursor.moveToNext()) {
				double longitude = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				double latitude = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				SalePointEntity salepointInfoEntity = new SalePointEntity();
				String DIRECT_SALE = cursor.getString(cursor.getColumnIndex("DIRECT_SALE"));
				salepointInfoEntity.setDIRECT_SALE(DIRECT_SALE);
				salepointInfoEntity.setLATITUDE(latitude);
				salepointInfoEntity.setLONGITUDE(longitude);

				String cust_id = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				// Null or empty columns are skipped, so the entity keeps its default value.
				// CUST_TYPE_ID below is set without this check.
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
				String noodles_monthy = cursor.getString(cursor.getColumnIndex("NOODLE_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(noodles_monthy)) {
					salepointInfoEntity.setNOODLE_MONTHLY_SALES(noodles_monthy);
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
				String milk_monthy = cursor.getString(cursor.getColumnIndex("MILK_MONTHLY_SALES"));
				if (!TextUtils.isEmpty(milk_monthy)) {
					salepointInfoEntity.setMILK_MONTHLY_SALES(milk_monthy);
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
				 String getSeries = cursor.getString(cursor.getColumnIndex("SERIES"));
				 String pointSeries = AppUtils.switchSeriesToPoint(getSeries);
				 if(!TextUtils.isEmpty(pointSeries)){
					 salepointInfoEntity.setSERIES(pointSeries);
				 }
				 String custTypeId = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
				 salepointInfoEntity.setCustTypeID(custTypeId);
				salepointInfoEntityList.add(salepointInfoEntity);
			}
		} catch (Exception ex) {
			// An exception inside the loop, such as a missing column giving index -1, ends the
			// read. The rows built so far are still returned.
			Log.e(TAG, ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return salepointInfoEntityList;
	}
}
