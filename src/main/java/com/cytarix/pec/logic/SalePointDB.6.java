package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetsNewEntity;
import com.cytarix.pec.model.CategoryTypeEntity;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.SYSPARM;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.util.ArrayList;
import java.util.List;

import singlewolf.logtofile.Log;

/**
 * Local database reads and writes for a sale point. The query methods log exceptions instead of
 * throwing them, and return "" or whatever rows were read before the failure.
 */
public class SalePointDB {

	private final DBManager mDBManager;
	private UserInfoEntity mUserInfo;

	public String getCustomerContactor(final String custId) {
		final String TAG = "根据custId获取客户电话号码";
		String contactorName = "";
		final String sql = "SELECT CONTACTOR FROM CUSTOMER WHERE CUST_ID = ? ";
		// rawQuery runs before the try block, so an exception from the query itself reaches the
		// caller instead of being logged here.
		Cursor cursor = mDBManager.rawQuery(sql, new String[] { custId });
		try {
			// With several matching rows the last one wins; with none the method returns "".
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
		// Only rows with ACTIVE='1' are returned, and only those whose PEC_DEPT_ID has a matching
		// row in DEPT_TABLE.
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
		final String sql = "select in_emp_code from dept_table where dept_code = ?";
		Cursor cursor = null;
		try {
			// Looks up the department of the current user, so mUserInfo must be set first.
			cursor = mDBManager.rawQuery(sql,
					new String[] { mUserInfo.getDeptCode() });
			// The last matching row wins; with no match the result is "".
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
		final String sql = "SELECT * FROM SYS_PARM WHERE SYS_KEY1=?";
		// rawQuery runs outside the try block, so a query failure reaches the caller, while a
		// failure while reading rows returns the rows built up to that point.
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
		final String sql = "SELECT CATEGORY_ID  FROM ASSETS_CATEGORY WHERE CATEGORY_CODE = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { categoryCode });
			// If the code matches several categories, the id from the last row is returned; with
			// none the result is "".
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
		// The LEFT JOIN keeps a category that has no parent. In that case P_Category_Name is null.
		final String sql = "SELECT c.CATEGORY_NAME  as C_Category_Name,a.CATEGORY_NAME as P_Category_Name FROM ASSETS_CATEGORY c LEFT JOIN ASSETS_CATEGORY a ON (c.PARENT_CATEGORY_ID = a.CATEGORY_ID) WHERE c.CATEGORY_ID = ?";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { categoryId });
			for (; cursor.moveToNext();) {
				String C_Category_Name = "";
				C_Category_Name = cursor.getString(cursor
						.getColumnIndex("C_Category_Name"));
				// The child name goes into the C_CATEGORY_CODE field and the parent name into
				// P_CATEGORY_CODE. With no matching row the entity is returned unfilled.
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
		// Newest applications come first, ordered by CREATE_DT descending.
		final String sql = "SELECT ASSETS_APPLY_ID,ASSETS_APPLY_CODE,TYPE,TARGET_CUST_ID,STATUS,ADVICE,APPROVER,APPROVE_DT,PAY_WAY,COMPANY_CODE,DEPT_CODE,EMP_CODE,CREATE_DT,UPDATE_DT FROM ASSETS_APPLY WHERE TARGET_CUST_ID = ? ORDER BY CREATE_DT DESC";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, new String[] { custId });
			for (; cursor.moveToNext();) {
				final ApplyEntity applyDetail = new ApplyEntity();
				String ASSETS_APPLY_ID = "";
				ASSETS_APPLY_ID = cursor.getString(cursor
						.getColumnIndex("ASSETS_APPLY_ID"));
				applyDetail.setASSETS_APPLY_ID(ASSETS_APPLY_ID);
				String ASSETS_APPLY_CODE = "";
				ASSETS_APPLY_CODE = cursor.getString(cursor
						.getColumnIndex("ASSETS_APPLY_CODE"));
				applyDetail.setASSETS_APPLY_CODE(ASSETS_APPLY_CODE);
				String TYPE = "";
				TYPE = cursor.getString(cursor.getColumnIndex("TYPE"));
				applyDetail.setTYPE(TYPE);
				String TARGET_CUST_ID = "";
				TARGET_CUST_ID = cursor.getString(cursor
						.getColumnIndex("TARGET_CUST_ID"));
				applyDetail.setTARGET_CUST_ID(TARGET_CUST_ID);
				String STATUS = "";
				STATUS = cursor.getString(cursor.getColumnIndex("STATUS"));
				applyDetail.setSTATUS(STATUS);
				String ADVICE = "";
				ADVICE = cursor.getString(cursor.getColumnIndex("ADVICE"));
				applyDetail.setADVICE(ADVICE);
				String APPROVER = "";
				APPROVER = cursor.getString(cursor.getColumnIndex("APPROVER"));
				applyDetail.setAPPROVER(APPROVER);
				String APPROVE_DT = "";
				APPROVE_DT = cursor.getString(cursor
						.getColumnIndex("APPROVE_DT"));
				applyDetail.setAPPROVE_DT(APPROVE_DT);
				String PAY_WAY = "";
				PAY_WAY = cursor.getString(cursor.getColumnIndex("PAY_WAY"));
				applyDetail.setPAY_WAY(PAY_WAY);
				String COMPANY_CODE = "";
				COMPANY_CODE = cursor.getString(cursor
						.getColumnIndex("COMPANY_CODE"));
				applyDetail.setCOMPANY_CODE(COMPANY_CODE);
				String DEPT_CODE = "";
				DEPT_CODE = cursor.getString(cursor.getColumnIndex("DEPT_CODE"));
				applyDetail.setDEPT_CODE(DEPT_CODE);
				String EMP_CODE = "";
				EMP_CODE = cursor.getString(cursor.getColumnIndex("EMP_CODE"));
				applyDetail.setEMP_CODE(EMP_CODE);
				String CREATE_DT = "";
				CREATE_DT = cursor.getString(cursor.getColumnIndex("CREATE_DT"));
				applyDetail.setCREATE_DT(CREATE_DT);
				String UPDATE_DT = "";
				UPDATE_DT = cursor.getString(cursor.getColumnIndex("UPDATE_DT"));
				applyDetail.setUPDATE_DT(UPDATE_DT);
				list.add(applyDetail);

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
		// Every key is generated before the transaction so one run shares them: applyId joins the
		// detail row to the apply row, and applyDetialId joins the check row to the detail row.
		final String applyId = GuidUtils.GenerateGUID();
		final String applyCode = GuidUtils.getRepairCode();
		final String applyDetialId = GuidUtils.GenerateGUID();
		final String checkId = GuidUtils.GenerateGUID();

		final String TAG = "保存资产维修数据";
		boolean flag = false;
		boolean applyResult = false;
		boolean applyDetialResult = false;
		String activeCode = "";
		// One timestamp is taken once and used for CREATE_DT and UPDATE_DT on all three rows, so
		// they carry identical times.
		final String currentTime = DateTimeUtils.GenerateDate();
		final String company_code = "001";
		final String emp_code = mUserInfo.getEmpCode();
		final String dept_code = mUserInfo.getDeptCode();
		activeCode = "1";
		final String syncCode = "1";
		SQLiteDatabase conn = null;
		conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);

		try {
			final String TYPE = "5";
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached; any exception skips that call and rolls back all three inserts.
			conn.beginTransaction();
			final ContentValues applyValues = new ContentValues();
			applyValues.put("ASSETS_APPLY_ID", applyId);
			applyValues.put("ASSETS_APPLY_CODE", applyCode);
			applyValues.put("TYPE", TYPE);
			// A null reason leaves both REASON and REMARK unset. REMARK is written only for reason
			// "63199", taking reasonName as its content.
			if (reason != null) {
				applyValues.put("REASON", reason);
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
			// insert returns the new row id, or -1 when SQLite rejects the row, so only a positive
			// value counts as success and lets the detail insert run.
			if (0 < applyResultNum) {
				applyResult = true;
			}

			// 2.详细表插入数据
			if (applyResult) {
				final ContentValues applyDetailValues = new ContentValues();
				applyDetailValues.put("ASSETS_APPLY_DETAIL_ID", applyDetialId);
				applyDetailValues.put("ASSETS_APPLY_ID", applyId);
				applyDetailValues.put("ASSETS_NUM", "1");
				applyDetailValues.put("CATEGORY_ID", entity.getCATEGORY_ID());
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
		final String sql = "SELECT ROUTE_TYPE_NAME FROM ROUTE_TYPE WHERE ROUTE_TYPE_ID=?";
		// rawQuery runs outside the try block, so its exceptions reach the caller. An unknown id
		// returns "".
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

}
