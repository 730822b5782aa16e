package com.cytarix.pec.logic;
import android.database.Cursor;
import android.text.TextUtils;
import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.model.AssetsCategoryEntity;
import com.cytarix.pec.model.AssetsParentCategoryEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.util.AppUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Local-database reads for customer sale points and asset categories. Every method logs and
 * swallows query failures, so callers get an empty or partly filled result instead of an
 * exception.
 */
public class SalePointDB {
	private final DBManager mDBManager;

	public SalePointEntity getLatLanModify(String cust_id) {
		SalePointEntity entity = new SalePointEntity();
		Cursor cursor = null;
		String TAG = "根据cust_id获取客户坐标是否修改";
		// Both the base row and its extension row must be active; if either is inactive, no row
		// comes back.
		String sql = "select distinct * "
				+ " from CUSTOMER_INFO_CON c ,CUSTOMER_INFO_EXTENSIO e where c.cust_id=e.cust_id and c.ACTIVE= '1' "
				+ "and e.ACTIVE= '1' and c.cust_id=?";
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { cust_id });
			// If several rows match, the last one wins. With no match, the entity is returned
			// exactly as its constructor left it.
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
		// Both tables carry cust_id and ACTIVE. Reading either by name is unambiguous because the
		// join makes cust_id equal and the filter pins ACTIVE to '1' on both sides.
		String sql = "select distinct * " + " from CUSTOMER c ,CUSTOMER_INFO_EXTENSIO e where c.cust_id=e.cust_id and c.ACTIVE= '1' "
				+ "and e.ACTIVE= '1' and c.cust_id=?";

		try {
			cursor = mDBManager.rawQuery(sql, new String[] { cust_id });
			while (cursor.moveToNext()) {
				// Unlike the text fields, the coordinates are overwritten by every row, so they
				// always come from the last row read.
				double LONGITUDE = cursor.getDouble(cursor.getColumnIndex("LONGITUDE"));
				double LATITUDE = cursor.getDouble(cursor.getColumnIndex("LATITUDE"));
				entity.setLATITUDE(LATITUDE);
				entity.setLONGITUDE(LONGITUDE);
				String CUST_ID = cursor.getString(cursor.getColumnIndex("CUST_ID"));
				// Each field is set only when non-empty. If the join yields several rows, a later
				// row with a blank column keeps the value from an earlier row instead of clearing
				// it.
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
				// The PATHWAY_NATURE column feeds the PATHWAY_PROPERTY field.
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
				// The conversion runs before the emptiness check, so the check applies to the
				// converted value, not the raw column.
				SERIES = AppUtils.switchSeriesToPoint(SERIES);
				if (!TextUtils.isEmpty(SERIES)) {
					entity.setSERIES(SERIES);
				}
				String CUST_TYPE_ID = cursor.getString(cursor.getColumnIndex("CUST_TYPE_ID"));
				// CUST_TYPE_ID is stored unconditionally after the loop body's other fields, so a
				// NULL column leaves the entity's type id null.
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
		// A PARENT_CATEGORY_ID of '*' marks a top-level category. There is no ORDER BY, so the
		// list order is whatever the database returns.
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
			// Only one level is loaded. Children of a child category are never fetched here.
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
		// Only direct, active children of the given id are returned. Passing '*' would return the
		// top-level categories themselves.
		String sql = "SELECT * FROM ASSETS_CATEGORY WHERE PARENT_CATEGORY_ID = ? AND ACTIVE = '1'";
		try {
			cursor = mDBManager.rawQuery(sql,
					new String[] { PARENT_CATEGORY_ID });
			// On any failure, the rows read so far are returned, so the caller may get a partial
			// or empty list. This list is used as-is as a parent's child list.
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
}
