/*
 * Local SQLite data access for the manager-side screens, with queries shared with SalePointDB
 * forwarded to a wrapped instance. Reads run parameterised SQL through queryList, salePoints,
 * queryString or queryStrings; these map columns to setters by name, and on error they log and
 * return empty results. Writes run inside transaction, which commits only when the Work finishes
 * without throwing. check turns a write that touched no row into a throw so the whole batch rolls
 * back, and upsert updates by key, inserting when nothing matched. The user read at construction
 * scopes queries and fills audit columns; closeDB releases both database helpers.
 */
package com.cytarix.pec.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.baidu.location.BDLocation;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.AllotBusinessEntity;
import com.cytarix.pec.model.AllotStoreEntity;
import com.cytarix.pec.model.ApplyDetailEntity;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.AssetAcquisitionDetialEntity;
import com.cytarix.pec.model.AssetAcquisitionEntity01;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.CustomerInfo01;
import com.cytarix.pec.model.CustomerParentEntity;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.DeptEntity;
import com.cytarix.pec.model.ImportDetailEntity;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.InventoryEntity;
import com.cytarix.pec.model.InventoryPhotoEntity;
import com.cytarix.pec.model.InventorySummaryEntity;
import com.cytarix.pec.model.KPIEntity;
import com.cytarix.pec.model.OndemandEntity;
import com.cytarix.pec.model.OrderCategoryEntity;
import com.cytarix.pec.model.OrderDetailEntity;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.model.PLanCustomGroupEntity;
import com.cytarix.pec.model.PlanAllotEntity;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.model.RouteAttributeEntity;
import com.cytarix.pec.model.RoutePropertyEntity;
import com.cytarix.pec.model.SaleLocationEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.SeriesEntity;
import com.cytarix.pec.model.TargetEntity;
import com.cytarix.pec.model.TargetGroupEntity;
import com.cytarix.pec.model.TargetTypeEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.GuidUtils;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import singlewolf.logtofile.Log;

/**
 * 管理端（主管/业务员）本地数据库操作：售点、拜访、指标采集、订单、计划分配、资产审批。
 * 与SalePointDB相同的查询直接交给SalePointDB。
 */
public class ManagerDB {

	/** SYS_PARM.SYS_KEY1：售点位置 */
	public static final String SYS_KEY_SALE_POSITION = "101";
	/** SYS_PARM.SYS_KEY1：体系 */
	public static final String SYS_KEY_SERIES = "102";
	/** SYS_PARM.SYS_KEY1：通路性质 */
	public static final String SYS_KEY_PATHWAY_NATURE = "103";
	/** 区域专员 */
	private static final String ROLE_AREA = "262626832708f971012709550ac6000c";
	/** 部门主管 */
	private static final String ROLE_DEPT = "2626268328155cc601281dc7fca20088";

	/**
	 * Serves the read queries through rawQuery and hands out the connection that transaction
	 * writes on; closeDB closes it.
	 */
	private final DBManager mDBManager;
	private final Context mContext;
	/**
	 * Target of the forwarding methods; it holds its own database helper, which closeDB also
	 * closes.
	 */
	private final SalePointDB mSalePointDB;
	/**
	 * Read once in the constructor and not refreshed here. Its employee code, department code and
	 * role id scope the queries and fill UPDATER, EMP_CODE and similar audit columns.
	 */
	private UserInfoEntity mUserInfo;

	public ManagerDB(Context mContext) {
		this.mContext = mContext;
		this.mDBManager = new DBManager(mContext);
		this.mSalePointDB = new SalePointDB(mContext);
		this.mUserInfo = AppUtils.getUserInfo(this.mContext);
	}

	public void closeDB() {
		mSalePointDB.closeDB();
		mDBManager.close();
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 与SalePointDB相同
	//////////////////////////////////////////////////////////////////////////////////////////////
	public boolean addMultimediaStorage(String storage_value, String storage_type) {
		// The methods up to the inventory section only forward to SalePointDB; their results and
		// error handling are SalePointDB's.
		return mSalePointDB.addMultimediaStorage(storage_value, storage_type);
	}

	public boolean updatemediaStatus(List<InventoryPhotoEntity> mPhotoList) {
		return mSalePointDB.updatemediaStatus(mPhotoList);
	}

	public String getVisitTaskID() {
		return mSalePointDB.getVisitTaskID();
	}

	public boolean updateInventory(InventoryEntity mInventory) {
		return mSalePointDB.updateInventory(mInventory);
	}

	public String getinventoryID(String visitTaskID) {
		return mSalePointDB.getinventoryID(visitTaskID);
	}

	public boolean beginCheckStockTask(VisitDetailEntity visitDetail) {
		return mSalePointDB.beginCheckStockTask(visitDetail);
	}

	public InventoryEntity getinventoryEntity(String mInventoryID) {
		return mSalePointDB.getinventoryEntity(mInventoryID);
	}

	public List<InventoryPhotoEntity> getInventoryPhoto(String mInventoryID) {
		return mSalePointDB.getInventoryPhoto(mInventoryID);
	}

	public List<VisitDetailEntity> getCheckStockTask(String select_plaZB) {
		return mSalePointDB.getCheckStockTask(select_plaZB);
	}

	public List<InventoryCustomerEntity> getCheckStockCust(String select_plaZB) {
		return mSalePointDB.getCheckStockCust(select_plaZB);
	}

	public boolean createStockTask(String VISIT_TASK_ID, String CUST_ID, String VISIT_CUST_TYPE_ID,
			String visitTaskTypeID, String visitTaskAddr, String microStatus) {
		return mSalePointDB.createStockTask(VISIT_TASK_ID, CUST_ID, VISIT_CUST_TYPE_ID, visitTaskTypeID,
				visitTaskAddr, microStatus);
	}

	public VisitDetailEntity getInvTaskDetail(String visit_task_id) {
		return mSalePointDB.getInvTaskDetail(visit_task_id);
	}

	public boolean exeHasWork(String firstDayOfMonth, String now, String EMP_CODE, String CUST_ID,
			String INV_CUST_CODE) {
		return mSalePointDB.exeHasWork(firstDayOfMonth, now, EMP_CODE, CUST_ID, INV_CUST_CODE);
	}

	public String getCheckStockTaskId(String mCustID, String mInvCode) {
		return mSalePointDB.getCheckStockTaskId(mCustID, mInvCode);
	}

	public List<InventorySummaryEntity> getInventorySummary(String mInventoryID) {
		return mSalePointDB.getInventorySummary(mInventoryID);
	}

	public boolean updateInvCustLocation(VisitDetailEntity visitDetail) {
		return mSalePointDB.updateInvCustLocation(visitDetail);
	}

	public List<SalePointEntity> getCustInfoListBySearch(String value) {
		return mSalePointDB.getCustInfoListBySearch(value);
	}

	public String getRegionalId(String protinvBusiName, String cityBusiName, String regionBusiName) {
		return mSalePointDB.getRegionalId(protinvBusiName, cityBusiName, regionBusiName);
	}

	public String getBranchNo() {
		return mSalePointDB.getBranchNo();
	}

	public List<ApplyDetailEntity> getApplyDetialInfoList(String applyId) {
		return mSalePointDB.getApplyDetialInfoList(applyId);
	}

	public List<AssetAcquisitionDetialEntity> getAssetAcquisitionDetialList(String AssetAcqiId) {
		return mSalePointDB.getAssetAcquisitionDetialList(AssetAcqiId);
	}

	public List<SalePointEntity> getCustInfoList() {
		return mSalePointDB.getCustInfoList();
	}

	public SalePointEntity getLatLanModify(String cust_id) {
		return mSalePointDB.getLatLanModify(cust_id);
	}

	public SalePointEntity getCustInfo(String cust_id) {
		return mSalePointDB.getCustInfo(cust_id);
	}

	public List<TargetTypeEntity> getTargetType() {
		return mSalePointDB.getTargetType();
	}

	public boolean isCompanyRelation() {
		return mSalePointDB.isCompanyRelation();
	}

	public boolean isSelfRelation() {
		return mSalePointDB.isSelfRelation();
	}

	public List<TargetEntity> getTargetList(String visit_task_id, String cust_type_id, String cust_dept_code,
			String FILLER2) {
		return mSalePointDB.getTargetList(visit_task_id, cust_type_id, cust_dept_code, FILLER2);
	}

	/** 确认售点（按坐标范围），与SalePointDB.getCustInfoList(loc, radius, rangexy)同一批客户 */
	public List<SalePointEntity> getConSaleList(BDLocation loc, int radius, String[] rangexy) {
		return mSalePointDB.getCustInfoList(loc, radius, rangexy);
	}

	/** 确认售点模糊搜索 */
	public List<SalePointEntity> getSalePointConListBySearch(String value) {
		return mSalePointDB.getCustInfoListBySearch(value);
	}

	/** 送货地址 */
	public List<DeliverAddrEntity> getDeliverAddress(String cust_code) {
		return mSalePointDB.getDeliverAddress4ApplicationDelivery(cust_code);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 盘点
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 创建盘点主表，FIRM_DEPT_CODE取盘点客户所属部门 */
	public boolean createInventory(String inventoryID, String cust_ID, String inv_CUST_CODE, String visitTaskId,
			int mLocationFlag, final String deptCode) {
		final String TAG = "创建盘点主表";
		// Two separate writes: the base row goes through SalePointDB, then the department goes in
		// its own update transaction. A department update that matches no row therefore returns
		// false after SalePointDB has already reported success.
		if (!mSalePointDB.createInventory(inventoryID, cust_ID, inv_CUST_CODE, visitTaskId, mLocationFlag)) {
			return false;
		}
		// Without a department, the base row alone counts as success.
		if (TextUtils.isEmpty(deptCode)) {
			return true;
		}
		final ContentValues values = new ContentValues();
		values.put("FIRM_DEPT_CODE", deptCode);
		return update(TAG, "INVENTORY_TABLE", values, "INVENTORY_ID = ?", inventoryID);
	}

	/** 盘点任务所对应盘点客户的部门 */
	public String getDeptCode(String visitTaskId) {
		// The task is tied to its inventory customer by both CUST_ID and FILLER1 = INV_CUST_CODE;
		// no match yields "" through queryString.
		return queryString("获取盘点客户部门",
				"SELECT i.DEPT_CODE FROM VISIT_TASK a, INVENTORY_CUSTOMER i WHERE a.CUST_ID = i.CUST_ID "
						+ "AND a.FILLER1 = i.INV_CUST_CODE AND a.VISIT_TASK_ID = ?",
				visitTaskId);
	}

	/** 盘点任务（主管、区域专员：本人建的任务，不限部门） */
	public List<VisitDetailEntity> getCheckStockTask1(String select_plaZB) {
		String likeValue = "%" + select_plaZB + "%";
		// The range runs from the start of today to the end of tomorrow, because the upper bound
		// comes from dayBounds(1): on day D it is D000000 to (D+1)235959. Only the user's own
		// level-5 tasks with status 0, 1 or 2 are listed, ordered by status, then planned start,
		// then actual start.
		String[] day = dayBounds(0);
		return queryList("获取盘点任务", VisitDetailEntity.class,
				"SELECT a.VISIT_TASK_CODE,a.VISIT_TASK_ID,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,a.VISIT_E_DT,a.CUST_ID,"
						+ "a.FILLER1,a.FILLER2,a.VISIT_CUST_TYPE_ID,a.DESCRIPTION,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG,"
						+ "a.END_REASON,a.END_DESCRIPTION,a.GPS_ABNORMAI_FLAG,a.VISIT_DEPT_CODE,i.CUST_ADDR CUST_ADDRESS,"
						+ "i.CUST_NAME,i.CUST_CODE,i.LATITUDE,i.LONGITUDE FROM VISIT_TASK a, INVENTORY_CUSTOMER i "
						+ "WHERE a.CUST_ID = i.CUST_ID AND a.FILLER1 = i.INV_CUST_CODE AND a.PLAN_S_DT >= ? AND a.PLAN_S_DT <= ? "
						+ "AND a.EMP_CODE = ? AND a.ACTIVE = '1' AND i.ACTIVE = '1' AND a.STATUS IN ('0', '1', '2') "
						+ "AND a.ROLE_LEVEL = '5' AND (i.CUST_CODE LIKE ? OR i.CUST_NAME LIKE ?) "
						+ "ORDER BY a.STATUS, a.PLAN_S_DT, a.VISIT_S_DT",
				day[0], dayBounds(1)[1], mUserInfo.getEmpCode(), likeValue, likeValue);
	}

	/** 盘点客户（主管、区域专员：全部已下载的盘点客户） */
	public List<InventoryCustomerEntity> getCheckStockCust1(String select_plaZB) {
		// Unlike the task search, this one matches name or address rather than code, across every
		// active downloaded customer regardless of department.
		String likeValue = "%" + select_plaZB + "%";
		return queryList("获取盘点客户信息", InventoryCustomerEntity.class,
				"SELECT INV_CUST_ID,CUST_ID,INV_CUST_CODE,CUST_NAME,CUST_TYPE_ID,CUST_ADDR,LONGITUDE,LATITUDE,DEPT_CODE,CUST_CODE "
						+ "FROM INVENTORY_CUSTOMER WHERE ACTIVE = '1' AND (CUST_NAME LIKE ? OR CUST_ADDR LIKE ?) ORDER BY DEPT_CODE, CUST_CODE",
				likeValue, likeValue);
	}

	/** 保存下载的盘点客户 */
	public boolean saveInvCustToDB(final List<InventoryCustomerEntity> custList, final String deptCode) {
		return transaction("保存盘点客户", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// One timestamp serves the whole batch. Each customer is updated by INV_CUST_ID or
				// else inserted, and a row that can be neither aborts the download and rolls back
				// every row.
				String now = DateTimeUtils.GenerateDate();
				for (InventoryCustomerEntity cust : custList) {
					// Only listed columns for which the entity has a non-null value are copied, so
					// on update the other columns keep their stored values.
					ContentValues values = toValues(cust, "INV_CUST_ID", "CUST_ID", "INV_CUST_CODE", "CUST_CODE",
							"CUST_NAME", "CUST_TYPE_ID", "CUST_ADDR", "LONGITUDE", "LATITUDE");
					values.put("DEPT_CODE", deptCode);
					values.put("ACTIVE", "1");
					values.put("UPDATER", mUserInfo.getEmpCode());
					values.put("UPDATE_DT", now);
					// Downloaded rows get SYNC_FLAG 0, unlike local edits, which set 1.
					values.put("SYNC_FLAG", "0");
					upsert(conn, "INVENTORY_CUSTOMER", values, "INV_CUST_ID = ?", cust.getINV_CUST_ID());
				}
			}
		});
	}

	/** 保存下载的盘点产品 */
	public boolean saveProduceToDB(final List<ProductEntity> productList, final String deptCode) {
		// Same pattern as the customer download, keyed by PRODUCT_ID; here the department goes
		// into a column spelled DEPTCODE.
		return transaction("保存盘点产品", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				String now = DateTimeUtils.GenerateDate();
				for (ProductEntity product : productList) {
					ContentValues values = toValues(product, "PRODUCT_ID", "PRODUCT_CODE", "PRODUCT_NAME",
							"CATEGORY_ID", "UNIT", "SPECIFICATION");
					values.put("DEPTCODE", deptCode);
					values.put("ACTIVE", "1");
					values.put("UPDATE_DT", now);
					values.put("SYNC_FLAG", "0");
					upsert(conn, "PRODUCT", values, "PRODUCT_ID = ?", product.getPRODUCT_ID());
				}
			}
		});
	}

	/** 部门列表 */
	public List<DeptEntity> getDeptList(String search) {
		String likeValue = "%" + search + "%";
		// Matches the search text in either code or name; an empty search matches every active
		// department.
		return queryList("获取部门", DeptEntity.class,
				"SELECT * FROM DEPT_TABLE WHERE ACTIVE = '1' AND (DEPT_CODE LIKE ? OR DEPT_NAME LIKE ?) ORDER BY DEPT_CODE",
				likeValue, likeValue);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 售点
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 确认售点分页 */
	public List<SalePointEntity> getConSaleList(int firstIndex, int length) {
		// Customers are joined to their active extension rows, narrowed to the user's charge by
		// role, then paged by code: firstIndex 20 and length 10 give LIMIT 10 OFFSET 20, the 21st
		// to 30th customers.
		StringBuilder sql = new StringBuilder(
				"SELECT DISTINCT * FROM CUSTOMER c, CUSTOMER_INFO_EXTENSIO e WHERE c.CUST_ID = e.CUST_ID "
						+ "AND c.ACTIVE = '1' AND e.ACTIVE = '1'");
		List<String> args = new ArrayList<String>();
		// chargeFilter appends its condition and its argument together, and it must run before
		// LIMIT and OFFSET are added so the placeholders and arguments stay in the same order.
		chargeFilter(sql, args);
		sql.append(" ORDER BY c.CUST_CODE LIMIT ? OFFSET ?");
		args.add(String.valueOf(length));
		args.add(String.valueOf(firstIndex));
		return salePoints("获取确认售点", sql.toString(), args.toArray(new String[args.size()]));
	}

	/** 范围内无负责人的客户 */
	public List<SalePointEntity> getConSaleNoChargeList(BDLocation loc, int radius, String[] rangexy) {
		List<SalePointEntity> list = new ArrayList<SalePointEntity>();
		// A cheap bounding-box filter runs in SQL first: rangexy[0] and rangexy[2] bound latitude,
		// and rangexy[1] and rangexy[3] bound longitude. Customers with any active charger are
		// left out.
		List<SalePointEntity> all = salePoints("获取无负责人客户",
				"SELECT DISTINCT * FROM CUSTOMER c, CUSTOMER_INFO_EXTENSIO e WHERE c.CUST_ID = e.CUST_ID "
						+ "AND c.ACTIVE = '1' AND e.ACTIVE = '1' AND c.LATITUDE BETWEEN ? AND ? AND c.LONGITUDE BETWEEN ? AND ? "
						+ "AND c.CUST_ID NOT IN (SELECT CUST_ID FROM CUST_IN_CHARGER WHERE ACTIVE = '1') ORDER BY c.CUST_CODE",
				rangexy[0], rangexy[2], rangexy[1], rangexy[3]);
		for (SalePointEntity entity : all) {
			float[] distance = new float[1];
			// Exact check by great-circle distance in metres: with radius 500, a point 620 m away
			// passes the box but is dropped here.
			android.location.Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), entity.getLATITUDE(),
					entity.getLONGITUDE(), distance);
			if (distance[0] <= radius) {
				list.add(entity);
			}
		}
		return list;
	}

	/** 客户基本信息（不连扩展表） */
	public SalePointEntity getCustInfo1(String cust_id) {
		List<SalePointEntity> list = salePoints("根据cust_id获取客户", "SELECT * FROM CUSTOMER WHERE CUST_ID = ?",
				cust_id);
		// With several rows the last one returned is used; with none, a blank entity comes back
		// instead of null.
		return list.isEmpty() ? new SalePointEntity() : list.get(list.size() - 1);
	}

	/** 服务管道（通路属性） */
	public String getCustLevelWay(String custId) {
		// Returns "" when the customer has no active extension row.
		return queryString("获取服务管道", "SELECT PATHWAY_ATTRIBUTE FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = ? AND ACTIVE = '1'",
				custId);
	}

	public CustomerInfo01 getCustomerInfo(String custId) {
		return customerInfo("c.CUST_ID = ?", custId);
	}

	public CustomerInfo01 getCustomerInfoByCode(String custCode) {
		return customerInfo("c.CUST_CODE = ?", custCode);
	}

	/**
	 * Left joins keep the customer even without an active extension row or a matching route type,
	 * leaving those fields unset. The where fragment comes only from the two callers above, and
	 * its value is bound. The first row wins, and no row yields a blank entity.
	 */
	private CustomerInfo01 customerInfo(String where, String value) {
		List<CustomerInfo01> list = queryList("获取客户信息", CustomerInfo01.class,
				"SELECT c.CUST_ID, c.CUST_CODE, c.CUST_NAME, e.ADDRESS, e.FOOD_LEVEL, e.MILK_DRINK_LEVEL, r.ROUTE_TYPE_NAME "
						+ "FROM CUSTOMER c LEFT JOIN CUSTOMER_INFO_EXTENSIO e ON e.CUST_ID = c.CUST_ID AND e.ACTIVE = '1' "
						+ "LEFT JOIN ROUTE_TYPE r ON r.ROUTE_TYPE_ID = e.PATHWAY_ATTRIBUTE WHERE " + where,
				value);
		return list.isEmpty() ? new CustomerInfo01() : list.get(0);
	}

	/** 区域专员：是否负责该客户 */
	public boolean isInCharge(String custId, String loginId) {
		// loginId is an EMP_ID; DEPT_EMP turns it into that person's employee codes, and any
		// active charger row with one of them counts.
		return count("检查负责客户", "SELECT COUNT(*) FROM CUST_IN_CHARGER WHERE CUST_ID = ? AND ACTIVE = '1' "
				+ "AND IN_EMP_CODE IN (SELECT EMP_CODE FROM DEPT_EMP WHERE EMP_ID = ?)", custId, loginId) > 0;
	}

	/** 部门主管：客户是否属本部门 */
	public boolean isSameDept(String deptCode, String custId) {
		// Any active charger row for the customer under this department counts.
		return count("检查部门客户", "SELECT COUNT(*) FROM CUST_IN_CHARGER WHERE CUST_ID = ? AND IN_DEPT_CODE = ? AND ACTIVE = '1'",
				custId, deptCode) > 0;
	}

	/** 逻辑删除确认售点 */
	public boolean deleteConSalepoint(final String custId, final String description) {
		return transaction("删除确认售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("ACTIVE", "0");
				values.put("DESCRIPTION", description);
				// The extension rows must change, otherwise check throws and nothing is written.
				// The CUSTOMER row that follows is updated without a row check, so a missing
				// customer row does not fail the call.
				check(conn.update("CUSTOMER_INFO_EXTENSIO", values, "CUST_ID = ?", new String[] { custId }));
				ContentValues cust = new ContentValues();
				cust.put("ACTIVE", "0");
				cust.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				cust.put("SYNC_FLAG", "1");
				conn.update("CUSTOMER", cust, "CUST_ID = ?", new String[] { custId });
			}
		});
	}

	/** 确认售点 */
	public boolean confirmConSaleInfo(final SalePointEntity salePoint) {
		return transaction("确认售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("CONFIRMER", mUserInfo.getEmpCode());
				values.put("CONFIRM_DT", DateTimeUtils.GenerateDate());
				values.put("CONFIRM_STATUS", "1");
				// Only the active extension row is confirmed; if none exists, the call returns
				// false.
				check(conn.update("CUSTOMER_INFO_EXTENSIO", values, "CUST_ID = ? AND ACTIVE = '1'",
						new String[] { salePoint.getCUST_ID() }));
			}
		});
	}

	/** 修改确认售点 */
	public boolean modifyConSaleInfo(final SalePointEntity salePoint, final boolean dataChange,
			final List<CustomerParentEntity> foodParents, final List<CustomerParentEntity> milkParents,
			final List<CustomerParentEntity> newCauseParents) {
		return transaction("修改确认售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// With dataChange false, only the parent links are written. Otherwise CUSTOMER is
				// updated without a row check, while the extension update must hit a row or
				// everything, parent links included, rolls back.
				if (dataChange) {
					ContentValues cust = new ContentValues();
					cust.put("UPDATE_DT", DateTimeUtils.GenerateDate());
					cust.put("SYNC_FLAG", "1");
					cust.put("CUST_NAME", salePoint.getCUST_NAME());
					cust.put("CONTACTOR", salePoint.getCONTACTOR());
					cust.put("CONTACTOR_MOBILE", salePoint.getCONTACTOR_MOBILE());
					cust.put("LATITUDE", salePoint.getLATITUDE());
					cust.put("LONGITUDE", salePoint.getLONGITUDE());
					conn.update("CUSTOMER", cust, "CUST_ID = ?", new String[] { salePoint.getCUST_ID() });
					ContentValues ext = extensionValues(salePoint);
					check(conn.update("CUSTOMER_INFO_EXTENSIO", ext, "CUST_ID = ?", new String[] { salePoint.getCUST_ID() }));
				}
				saveParents(conn, salePoint.getCUST_ID(), foodParents, milkParents, newCauseParents);
			}
		});
	}

	/** 拜访中修改客户信息 */
	public boolean modifyCustInfoByVisit(final SalePointEntity salePoint) {
		return transaction("拜访修改客户信息", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// Only the extension fields and the stamp columns change; name, contact and
				// coordinates on CUSTOMER stay as they are.
				check(conn.update("CUSTOMER_INFO_EXTENSIO", extensionValues(salePoint), "CUST_ID = ?",
						new String[] { salePoint.getCUST_ID() }));
			}
		});
	}

	/** 修改客户坐标，记入CUSTOMER_INFO_CON待上传 */
	public boolean modifyLatLan(final String custId, final double longitude, final double latitude,
			final String visitTaskId) {
		return transaction("修改客户坐标", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// One pending row per customer: a later change overwrites the coordinates and
				// visit task id of the earlier one instead of adding a row.
				ContentValues values = stamp(new ContentValues());
				values.put("CUST_ID", custId);
				values.put("LONGITUDE", longitude);
				values.put("LATITUDE", latitude);
				values.put("LATLNG_CHANGE_FLAG", "1");
				values.put("VISIT_TASK_ID", visitTaskId);
				values.put("ACTIVE", "1");
				upsert(conn, "CUSTOMER_INFO_CON", values, "CUST_ID = ?", custId);
			}
		});
	}

	/** 新建（采集）售点 */
	public boolean saveSalePointInfo(final SalePointEntity salePoint, final List<CustomerParentEntity> foodParents,
			final List<CustomerParentEntity> milkParents, final List<CustomerParentEntity> newCauseParents) {
		return transaction("保存采集售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// The generated id is written back into the caller's entity, so it is set there
				// even if the save then fails.
				if (TextUtils.isEmpty(salePoint.getCUST_ID())) {
					salePoint.setCUST_ID(GuidUtils.GenerateGUID());
				}
				ContentValues values = collValues(salePoint);
				values.put("CUST_ID", salePoint.getCUST_ID());
				values.put("DEPT_CODE", mUserInfo.getDeptCode());
				values.put("ACTIVE", "1");
				values.put("CREATE_DT", DateTimeUtils.GenerateDate());
				values.put("EXAMINE_STATUS", "0");
				values.put("CHECK_STATUS", "0");
				// insert returns -1 on failure, which check turns into an exception before any
				// parent link is written.
				check(conn.insert("CUSTOMER_INFO_COLL", null, values));
				saveParents(conn, salePoint.getCUST_ID(), foodParents, milkParents, newCauseParents);
			}
		});
	}

	/** 采集售点列表（未审核通过） */
	public List<SalePointEntity> getCollSaleList() {
		// A null CHECK_STATUS counts as '0', so never-reviewed rows are listed and only '1' is
		// left out. The area role sees its own rows, the department role sees its department's
		// rows, and any other role sees every row.
		StringBuilder sql = new StringBuilder("SELECT *, PATHWAY_NATURE PATHWAY_PROPERTY FROM CUSTOMER_INFO_COLL WHERE ACTIVE = '1' AND IFNULL(CHECK_STATUS, '0') <> '1'");
		List<String> args = new ArrayList<String>();
		if (TextUtils.equals(mUserInfo.getRoleId(), ROLE_AREA)) {
			sql.append(" AND EMP_CODE = ?");
			args.add(mUserInfo.getEmpCode());
		} else if (TextUtils.equals(mUserInfo.getRoleId(), ROLE_DEPT)) {
			sql.append(" AND DEPT_CODE = ?");
			args.add(mUserInfo.getDeptCode());
		}
		sql.append(" ORDER BY CREATE_DT DESC");
		return queryList("获取采集售点", SalePointEntity.class, sql.toString(), args.toArray(new String[args.size()]));
	}

	public boolean deleteCollSalepoint(final String custId) {
		// Deactivates every collection row for the customer and applies the stamp; if none
		// matches, false is returned.
		return transaction("删除采集售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("ACTIVE", "0");
				check(conn.update("CUSTOMER_INFO_COLL", values, "CUST_ID = ?", new String[] { custId }));
			}
		});
	}

	/** 审核采集售点（审核通过） */
	public boolean modifyCollSaleInfo(final SalePointEntity salePoint, final List<CustomerParentEntity> foodParents,
			final List<CustomerParentEntity> milkParents, final List<CustomerParentEntity> newCauseParents) {
		return transaction("审核采集售点", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// collValues already includes the stamp columns through extensionValues; the
				// reviewer and the review time are added on top.
				ContentValues values = collValues(salePoint);
				values.put("CHECKER", mUserInfo.getEmpCode());
				values.put("CHECK_DT", DateTimeUtils.GenerateDate());
				check(conn.update("CUSTOMER_INFO_COLL", values, "CUST_ID = ?", new String[] { salePoint.getCUST_ID() }));
				saveParents(conn, salePoint.getCUST_ID(), foodParents, milkParents, newCauseParents);
			}
		});
	}

	/** 保存采集售点审核状态 */
	public boolean saveCheckStatusToColl(final SalePointEntity salePoint, final List<CustomerParentEntity> foodParents) {
		return transaction("保存采集售点审核状态", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("EXAMINE_STATUS", salePoint.getEXAMINE_STATUS());
				values.put("CHECK_STATUS", salePoint.getCHECK_STATUS());
				check(conn.update("CUSTOMER_INFO_COLL", values, "CUST_ID = ?", new String[] { salePoint.getCUST_ID() }));
				// Only the food list is passed, so milk and new-cause parent links are left as
				// stored.
				saveParents(conn, salePoint.getCUST_ID(), foodParents, null, null);
			}
		});
	}

	/** 可选的上级（直营）客户 */
	public List<CustomerParentEntity> getDirectSaleCust() {
		// Candidate parents are all active customers flagged DIRECT_SALE '1'.
		return queryList("获取直营客户", CustomerParentEntity.class,
				"SELECT CUST_ID, CUST_CODE, CUST_NAME FROM CUSTOMER WHERE DIRECT_SALE = '1' AND ACTIVE = '1' ORDER BY CUST_CODE");
	}

	/** 售点已维护的上级客户 */
	public List<CustomerParentEntity> getDirectSalesCust(String custId) {
		// The parent's id is aliased to CUST_ID, so each entity's CUST_ID holds the parent rather
		// than the sale point. The left join keeps links whose parent customer row is missing,
		// with code and name unset.
		List<CustomerParentEntity> list = queryList("获取上级客户", CustomerParentEntity.class,
				"SELECT p.PARENT_CUST_ID CUST_ID, c.CUST_CODE, c.CUST_NAME, p.PARENT_SERIES FROM CUSTOMER_PARENT p "
						+ "LEFT JOIN CUSTOMER c ON c.CUST_ID = p.PARENT_CUST_ID WHERE p.CUST_ID = ? AND p.ACTIVE = '1'",
				custId);
		for (CustomerParentEntity parent : list) {
			parent.setISHIS(true);
		}
		return list;
	}

	/** 上级客户：STATUS为2的解除，其余保存 */
	private void saveParents(SQLiteDatabase conn, String custId, List<CustomerParentEntity> food,
			List<CustomerParentEntity> milk, List<CustomerParentEntity> newCause) {
		// Null lists are skipped and the rest are merged. Each link is keyed by child, parent and
		// series, so saving the same link twice updates one row.
		List<CustomerParentEntity> all = new ArrayList<CustomerParentEntity>();
		for (List<CustomerParentEntity> list : Arrays.asList(food, milk, newCause)) {
			if (list != null) {
				all.addAll(list);
			}
		}
		for (CustomerParentEntity parent : all) {
			// A null series is stored as "" because SQL equality never matches NULL, so a NULL key
			// would make every save insert a fresh row.
			String series = parent.getPARENT_SERIES() == null ? "" : parent.getPARENT_SERIES();
			ContentValues values = stamp(new ContentValues());
			values.put("CUST_ID", custId);
			values.put("PARENT_CUST_ID", parent.getCUST_ID());
			values.put("PARENT_SERIES", series);
			// STATUS 2 deactivates the link; any other status stores it as active, reviving one
			// that was deactivated earlier.
			values.put("ACTIVE", parent.getSTATUS() == 2 ? "0" : "1");
			upsert(conn, "CUSTOMER_PARENT", values, "CUST_ID = ? AND PARENT_CUST_ID = ? AND PARENT_SERIES = ?", custId,
					parent.getCUST_ID(), series);
		}
	}

	/**
	 * Shared by the extension and collection writes. It starts from stamp, so the update time,
	 * employee code and SYNC_FLAG 1 go out with every use.
	 */
	private ContentValues extensionValues(SalePointEntity s) {
		ContentValues values = stamp(new ContentValues());
		values.put("ADDRESS", s.getADDRESS());
		values.put("CUST_REGIONAL", s.getCUST_REGIONAL());
		values.put("PROVINCE", s.getPROVINCE());
		values.put("CITY", s.getCITY());
		values.put("TOWN", s.getTOWN());
		// The entity's PATHWAY_PROPERTY is stored in the PATHWAY_NATURE column; salePoints and
		// getCollSaleList map it back when reading.
		values.put("PATHWAY_NATURE", s.getPATHWAY_PROPERTY());
		values.put("PATHWAY_ATTRIBUTE", s.getPATHWAY_ATTRIBUTE());
		values.put("SALE_POSITION", s.getSALE_POSITION());
		values.put("MILK_DRINK_LEVEL", s.getMILK_DRINK_LEVEL());
		values.put("FOOD_LEVEL", s.getFOOD_LEVEL());
		values.put("INSTANT_NOODLES_SHELF", s.getINSTANT_NOODLES_SHELF());
		values.put("NOODLE_COUNT_SALES", s.getNOODLE_COUNT_SALES());
		values.put("NOODLE_MONTHLY_SALES", s.getNOODLE_MONTHLY_SALES());
		values.put("FRIDGE_QTY", s.getFRIDGE_QTY());
		values.put("MILK_SHELF", s.getMILK_SHELF());
		values.put("MILK_COUNT_SALES", s.getMILK_COUNT_SALES());
		values.put("MILK_MONTHLY_SALES", s.getMILK_MONTHLY_SALES());
		values.put("ORIGINAL_CUST_CODE", s.getORIGINAL_CUST_CODE());
		values.put("WHETHER_FOOD_SALE", s.getWHETHER_FOOD_SALE());
		values.put("WHETHER_MILK_SALE", s.getWHETHER_MILK_SALE());
		values.put("SERIES", s.getSERIES());
		values.put("DESCRIPTION", s.getDESCRIPTION());
		return values;
	}

	/**
	 * Extension fields plus the columns that only the collection table carries, including the two
	 * review statuses taken from the entity.
	 */
	private ContentValues collValues(SalePointEntity s) {
		ContentValues values = extensionValues(s);
		values.put("CUST_NAME", s.getCUST_NAME());
		values.put("CONTACTOR", s.getCONTACTOR());
		values.put("CONTACTOR_MOBILE", s.getCONTACTOR_MOBILE());
		values.put("LATITUDE", s.getLATITUDE());
		values.put("LONGITUDE", s.getLONGITUDE());
		values.put("EXAMINE_STATUS", s.getEXAMINE_STATUS());
		values.put("CHECK_STATUS", s.getCHECK_STATUS());
		return values;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 行政区域、体系、通路、售点位置
	//////////////////////////////////////////////////////////////////////////////////////////////
	public List<String> getProvince() {
		return queryStrings("获取省份", "SELECT DISTINCT PROVINCE_NAME FROM REGIONAL WHERE ACTIVE = '1' ORDER BY PROVINCE_NAME");
	}

	public List<String> getCity(String province) {
		// Each level filters by the name chosen one level up, so province, city and district must
		// be picked in that order.
		return queryStrings("获取城市", "SELECT DISTINCT CITY_NAME FROM REGIONAL WHERE ACTIVE = '1' AND PROVINCE_NAME = ? ORDER BY CITY_NAME",
				province);
	}

	public List<String> getRegional(String city) {
		return queryStrings("获取区县", "SELECT DISTINCT REGIONAL_NAME FROM REGIONAL WHERE ACTIVE = '1' AND CITY_NAME = ? ORDER BY REGIONAL_NAME",
				city);
	}

	/** 省-市-区县 */
	public String getRegionalName(String regionalId) {
		// Concatenation gives, for example, "P-C-R". An unknown id yields "" through queryString,
		// and so does a NULL in any part, because that makes the whole concatenation NULL.
		return queryString("获取行政区域名称",
				"SELECT PROVINCE_NAME || '-' || CITY_NAME || '-' || REGIONAL_NAME FROM REGIONAL WHERE REGIONAL_ID = ?", regionalId);
	}

	public List<SeriesEntity> getCustSeries() {
		// SYS_KEY1 picks the list, SYS_KEY2 is the stored key and SYS_VALUE is the label; the
		// aliases match the entity's setters.
		return queryList("获取体系", SeriesEntity.class,
				"SELECT SYS_KEY2 SERIES_KEY, SYS_VALUE SERIES_NAME FROM SYS_PARM WHERE SYS_KEY1 = ? ORDER BY SYS_KEY2",
				SYS_KEY_SERIES);
	}

	public String getCustSeriesName(String seriesKey) {
		// Label for one key, or "" when the key is unknown.
		return sysValue(SYS_KEY_SERIES, seriesKey);
	}

	public List<SaleLocationEntity> getSaleLocation() {
		return queryList("获取售点位置", SaleLocationEntity.class,
				"SELECT SYS_KEY2 LOCATION_KEY, SYS_VALUE SALE_LOCATION FROM SYS_PARM WHERE SYS_KEY1 = ? ORDER BY SYS_KEY2",
				SYS_KEY_SALE_POSITION);
	}

	public String getCustCatName(String locationKey) {
		return sysValue(SYS_KEY_SALE_POSITION, locationKey);
	}

	public List<RoutePropertyEntity> getRouteProperty() {
		return queryList("获取通路性质", RoutePropertyEntity.class,
				"SELECT SYS_KEY2 ROUTE_KEY, SYS_VALUE ROUTE_NAME FROM SYS_PARM WHERE SYS_KEY1 = ? ORDER BY SYS_KEY2",
				SYS_KEY_PATHWAY_NATURE);
	}

	public String getRoutePropertyName(String routeKey) {
		return sysValue(SYS_KEY_PATHWAY_NATURE, routeKey);
	}

	/** 通路性质下的通路属性 */
	public List<RouteAttributeEntity> getRouteAttribute(String routePropertyKey) {
		// Attributes are filtered by the chosen nature key, giving a second picking level under
		// getRouteProperty.
		return queryList("获取通路属性", RouteAttributeEntity.class,
				"SELECT ROUTE_TYPE_ID ROUTE_KEY, ROUTE_TYPE_NAME ROUTE_ATTRIBUTE FROM ROUTE_TYPE WHERE PATHWAY_NATURE = ? ORDER BY ROUTE_TYPE_ID",
				routePropertyKey);
	}

	public String getRouteAttributeName(String routeTypeId) {
		return queryString("获取通路属性名称", "SELECT ROUTE_TYPE_NAME FROM ROUTE_TYPE WHERE ROUTE_TYPE_ID = ?", routeTypeId);
	}

	private String sysValue(String key1, String key2) {
		return queryString("获取系统参数", "SELECT SYS_VALUE FROM SYS_PARM WHERE SYS_KEY1 = ? AND SYS_KEY2 = ?", key1, key2);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 人员
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 本部门其他人员 */
	public List<DeptEmpEntity> getDeptEmp() {
		return getDeptEmpData("");
	}

	/** 本部门其他人员（按代码、姓名搜索） */
	public List<DeptEmpEntity> getDeptEmpData(String search) {
		// An empty search gives %%, which matches every code; the user's own code is left out in
		// all cases.
		String likeValue = "%" + search + "%";
		return queryList("获取部门人员", DeptEmpEntity.class,
				"SELECT EMP_ID, EMP_CODE, EMP_NAME, COMPANY_CODE FROM DEPT_EMP WHERE DEPT_CODE = ? AND EMP_CODE <> ? "
						+ "AND ACTIVE = '1' AND (EMP_CODE LIKE ? OR EMP_NAME LIKE ?) ORDER BY EMP_CODE",
				mUserInfo.getDeptCode(), mUserInfo.getEmpCode(), likeValue, likeValue);
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 拜访任务
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 拜访任务查询列：FILLER1为业务员代码或业务员的计划任务ID */
	private static final String VISIT_COLUMNS = "SELECT a.VISIT_TASK_ID,a.VISIT_TASK_CODE,a.PLAN_S_DT,a.PLAN_E_DT,a.VISIT_S_DT,"
			+ "a.VISIT_E_DT,a.CUST_ID,a.VISIT_CUST_TYPE_ID,a.VISIT_DEPT_CODE,a.DESCRIPTION,a.STATUS,a.CHANGE_REMARK,a.SYNC_FLAG,"
			+ "a.END_REASON,a.END_DESCRIPTION,a.GPS_ABNORMAI_FLAG,a.FILLER1,a.FILLER2,c.CUST_NAME,c.CUST_CODE,c.DIRECT_SALE,"
			+ "c.LATITUDE,c.LONGITUDE,(SELECT ADDRESS FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = a.CUST_ID AND ACTIVE = '1') CUST_ADDRESS,"
			+ "(SELECT SYS_VALUE FROM SYS_PARM WHERE SYS_KEY1 = '006' AND SYS_KEY2 = a.STATUS) STATE,"
			+ "IFNULL((SELECT p.EMP_CODE FROM VISIT_TASK p WHERE p.VISIT_TASK_ID = a.FILLER1), a.FILLER1) SALESMAN_EMP_CODE,"
			+ "(SELECT EMP_NAME FROM DEPT_EMP WHERE EMP_CODE = IFNULL((SELECT p.EMP_CODE FROM VISIT_TASK p WHERE "
			+ "p.VISIT_TASK_ID = a.FILLER1), a.FILLER1)) SALES_MAN_NAME FROM VISIT_TASK a LEFT JOIN CUSTOMER c ON c.CUST_ID = a.CUST_ID ";

	public VisitDetailEntity getVisitTaskDetail(String visitTaskId) {
		// VISIT_COLUMNS resolves the salesman: when FILLER1 is another task's id, that task's
		// EMP_CODE is used; otherwise FILLER1 itself is taken as a code. Example: a FILLER1
		// holding the id of a task owned by E1 gives SALESMAN_EMP_CODE E1 and E1's name.
		List<VisitDetailEntity> list = queryList("获取拜访任务明细", VisitDetailEntity.class,
				VISIT_COLUMNS + "WHERE a.VISIT_TASK_ID = ?", visitTaskId);
		// Returns null when the task is unknown, unlike the customer lookups here, which return
		// blank entities.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 本人某天（今天+selectDay）的拜访任务 */
	public List<VisitDetailEntity> getVisitTask(int selectDay, String search) {
		String likeValue = "%" + (search == null ? "" : search) + "%";
		// selectDay counts from today: -1 is yesterday and 1 is tomorrow. Matching compares
		// PLAN_S_DT as text against D000000 and D235959, which relies on times stored as
		// yyyyMMddHHmmss.
		String[] day = dayBounds(selectDay);
		return queryList("获取拜访任务", VisitDetailEntity.class,
				VISIT_COLUMNS + "WHERE a.EMP_CODE = ? AND a.ACTIVE = '1' AND a.PLAN_S_DT BETWEEN ? AND ? "
						+ "AND (c.CUST_CODE LIKE ? OR c.CUST_NAME LIKE ?) ORDER BY a.STATUS, a.PLAN_S_DT",
				mUserInfo.getEmpCode(), day[0], day[1], likeValue, likeValue);
	}

	/** 主管今天的拜访任务 */
	public List<VisitDetailEntity> getManagerVisitTask(String search) {
		// Same result as getVisitTask with selectDay 0, that is, the user's own tasks for today.
		return getVisitTask(0, search);
	}

	/** 本人某客户某天的拜访任务ID */
	public String getDateVisitTaskId(String custId, String chooseDate) {
		// Only the first eight characters of chooseDate matter, and a missing or short value falls
		// back to today. The first matching task id is returned, or "" when none matches.
		String[] day = dayOf(chooseDate);
		return queryString("获取当天拜访任务", "SELECT VISIT_TASK_ID FROM VISIT_TASK WHERE CUST_ID = ? AND EMP_CODE = ? "
				+ "AND ACTIVE = '1' AND PLAN_S_DT BETWEEN ? AND ?", custId, mUserInfo.getEmpCode(), day[0], day[1]);
	}

	/** 业务员某客户某天的计划任务ID */
	public String getPlanVisitTaskID(String custId, String chooseDate, String empId) {
		// Like the previous lookup, but the task may belong to any employee code of the person
		// whose EMP_ID is empId rather than to the user.
		String[] day = dayOf(chooseDate);
		return queryString("获取业务员计划任务", "SELECT VISIT_TASK_ID FROM VISIT_TASK WHERE CUST_ID = ? AND ACTIVE = '1' "
				+ "AND PLAN_S_DT BETWEEN ? AND ? AND EMP_CODE IN (SELECT EMP_CODE FROM DEPT_EMP WHERE EMP_ID = ?)", custId,
				day[0], day[1], empId);
	}

	/** 业务员某天计划拜访的客户 */
	public List<SalePointEntity> getSalesManCust(String empId, String chooseDate, String search, String empCode) {
		String likeValue = "%" + search + "%";
		String[] day = dayOf(chooseDate);
		// A task counts when it is owned by empCode directly or by any code of empId. DISTINCT
		// collapses repeated customer rows when several tasks that day match.
		List<SalePointEntity> list = salePoints("获取业务员客户",
				"SELECT DISTINCT c.*, e.* FROM VISIT_TASK v, CUSTOMER c LEFT JOIN CUSTOMER_INFO_EXTENSIO e ON e.CUST_ID = c.CUST_ID "
						+ "AND e.ACTIVE = '1' WHERE v.CUST_ID = c.CUST_ID AND v.ACTIVE = '1' AND v.PLAN_S_DT BETWEEN ? AND ? "
						+ "AND (v.EMP_CODE = ? OR v.EMP_CODE IN (SELECT EMP_CODE FROM DEPT_EMP WHERE EMP_ID = ?)) "
						+ "AND (c.CUST_CODE LIKE ? OR c.CUST_NAME LIKE ?) ORDER BY c.CUST_CODE",
				day[0], day[1], empCode, empId, likeValue, likeValue);
		// Every returned customer is tagged with empCode as its sales employee, whichever code
		// actually owned the task.
		for (SalePointEntity entity : list) {
			entity.setSALE_EMP_CODE(empCode);
		}
		return list;
	}

	/** 创建拜访任务，linkTo为业务员代码或业务员计划任务ID */
	public boolean createVisitTask(final String visitTaskId, final String custId, final String custTypeId,
			final String visitTaskTypeId, final String chooseDate, final String linkTo) {
		return transaction("创建拜访任务", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// The task spans the whole chosen day, starts at status 0 and belongs to the user;
				// FILLER1 links it to the salesman, and FILLER2 holds the task type.
				String[] day = dayOf(chooseDate);
				ContentValues values = new ContentValues();
				values.put("VISIT_TASK_ID", visitTaskId);
				values.put("VISIT_TASK_CODE", "0");
				values.put("VISIT_TASK_ORDER", "0");
				values.put("CUST_ID", custId);
				values.put("EMP_CODE", mUserInfo.getEmpCode());
				values.put("STATUS", "0");
				values.put("PLAN_S_DT", day[0]);
				values.put("PLAN_E_DT", day[1]);
				values.put("VISIT_CUST_TYPE_ID", custTypeId);
				values.put("VISIT_DEPT_CODE", mUserInfo.getDeptCode());
				values.put("ACTIVE", "1");
				values.put("COMPANY_CODE", "001");
				values.put("DEPT_CODE", mUserInfo.getDeptCode());
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				values.put("ROLE_LEVEL", "5");
				values.put("SYNC_FLAG", "1");
				values.put("FILLER1", linkTo);
				values.put("FILLER2", visitTaskTypeId);
				check(conn.insert("VISIT_TASK", null, values));
			}
		});
	}

	/** 开始拜访：只记第一次开始时间 */
	public void startVisitTarget(final String visitTaskId, String startTime) {
		// The values are built outside the Work and captured by it. The where clause matches only
		// while VISIT_S_DT is null or empty, so a second start changes nothing. Because the update
		// has no row check, that case is not an error, and the method returns no result either
		// way.
		final ContentValues values = new ContentValues();
		values.put("VISIT_S_DT", startTime);
		values.put("STATUS", "1");
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		transaction("开始拜访", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				conn.update("VISIT_TASK", values, "VISIT_TASK_ID = ? AND IFNULL(VISIT_S_DT, '') = ''", new String[] { visitTaskId });
			}
		});
	}

	/** 完成拜访 */
	public boolean completeTargetVisit(String visitTaskId, String status, String visitStart, String visitEnd,
			double longitude, double latitude, String gpsAbnormalFlag) {
		// Overwrites the start time as well as the end time, and stores the coordinates as text;
		// the task must exist or the update returns false.
		ContentValues values = new ContentValues();
		values.put("STATUS", status);
		values.put("VISIT_S_DT", visitStart);
		values.put("VISIT_E_DT", visitEnd);
		values.put("LONGITUDE", String.valueOf(longitude));
		values.put("LATITUDE", String.valueOf(latitude));
		values.put("GPS_ABNORMAI_FLAG", gpsAbnormalFlag);
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		return update("完成拜访", "VISIT_TASK", values, "VISIT_TASK_ID = ?", visitTaskId);
	}

	/** 撤销完成：任务回到拜访中 */
	public boolean removeTargetTask(String visitTaskId) {
		ContentValues values = new ContentValues();
		values.put("STATUS", "1");
		values.putNull("VISIT_E_DT");
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		// Only a task at status 2 is reopened; any other status matches no row and returns false.
		return update("撤销拜访", "VISIT_TASK", values, "VISIT_TASK_ID = ? AND STATUS = '2'", visitTaskId);
	}

	/** 时间段内该客户的拜访是否已完成 */
	public boolean isVisitTaskCompleted(String custId, String originate, String finalTime) {
		// Counts the user's own status-2 tasks for the customer whose end time falls in the range,
		// compared as text.
		return count("检查拜访完成", "SELECT COUNT(*) FROM VISIT_TASK WHERE CUST_ID = ? AND EMP_CODE = ? AND ACTIVE = '1' "
				+ "AND STATUS = '2' AND VISIT_E_DT BETWEEN ? AND ?", custId, mUserInfo.getEmpCode(), originate, finalTime) > 0;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 指标采集
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 本次拜访得分 */
	public int getAmountfromcollResultCurr(String visitTaskId) {
		// TOTAL gives 0.0 when there are no rows, where SUM would give NULL, and the cast
		// truncates. Example: inputs "3" and "4.6" total 7.6 and return 7.
		String total = queryString("获取拜访得分",
				"SELECT CAST(TOTAL(INPUT_VALUE) AS INTEGER) FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ?", visitTaskId);
		// A failed query comes back as "" and so scores 0.
		return TextUtils.isEmpty(total) ? 0 : Integer.parseInt(total);
	}

	/** 必填指标是否已采集 */
	public boolean checkRequiredKPI(String visitTaskId, String custId, String kpiId) {
		// A row with a null or empty INPUT_VALUE does not count as collected.
		return count("检查必填指标", "SELECT COUNT(*) FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ? AND CUST_ID = ? "
				+ "AND KPI_ID = ? AND IFNULL(INPUT_VALUE, '') <> ''", visitTaskId, custId, kpiId) > 0;
	}

	/** 指标的采集项，附上本次拜访已采集的结果 */
	public List<KPIEntity> getTargetKPIList(String targetId, String custId, String visitTaskId, String custTypeId,
			String custDeptCode) {
		// Items come from the template for this target, customer type, department and the user's
		// role. Then one query per item attaches its stored result and marks the item saved,
		// taking the first row if there are several.
		List<KPIEntity> kpiList = queryList("获取采集项", KPIEntity.class,
				"SELECT d.* FROM CUST_TYPE_DTL_TEMP c, KPI d WHERE d.KPI_ID = c.KPI_ID AND c.ACTIVE = '1' AND d.ACTIVE = '1' "
						+ "AND c.TARGET_ID = ? AND c.CUST_TYPE_ID = ? AND c.CUST_DEPT_CODE = ? AND c.ROLE_ID = ? ORDER BY d.KPI_CODE",
				targetId, custTypeId, custDeptCode, mUserInfo.getRoleId());
		for (KPIEntity kpi : kpiList) {
			List<CollResultCurrEntity> results = queryList("获取采集结果", CollResultCurrEntity.class,
					"SELECT * FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ? AND TARGET_ID = ? AND CUST_ID = ? AND KPI_ID = ?",
					visitTaskId, targetId, custId, kpi.getKPI_ID());
			if (!results.isEmpty()) {
				kpi.setCollResultCurr(results.get(0));
				kpi.setSaved(true);
			}
		}
		return kpiList;
	}

	public List<TargetGroupEntity> getTargetGroup(String targetId) {
		return queryList("获取指标组", TargetGroupEntity.class,
				"SELECT TARGET_GROUP_ID, TARGET_GROUP_NAME, TARGET_GROUP_TYPE_NAME FROM TARGET_GROUP WHERE TARGET_ID = ? "
						+ "AND ACTIVE = '1' ORDER BY SORT_COLUMN",
				targetId);
	}

	public List<String> getTargetGroupTypeName(String targetId) {
		// Grouping collapses repeated type names, and each type is placed by the smallest
		// SORT_COLUMN among its groups.
		return queryStrings("获取指标组类型", "SELECT TARGET_GROUP_TYPE_NAME FROM TARGET_GROUP WHERE TARGET_ID = ? AND ACTIVE = '1' "
				+ "GROUP BY TARGET_GROUP_TYPE_NAME ORDER BY MIN(SORT_COLUMN)", targetId);
	}

	/** 三维指标的导入明细 */
	public List<ImportDetailEntity> getImportDetail(String targetName, String custCode, String targetTypeId) {
		// targetName is matched against the TABLE_MATK column.
		return queryList("获取导入明细", ImportDetailEntity.class,
				"SELECT * FROM IMPORT_DETAIL WHERE TABLE_MATK = ? AND CUST_CODE = ? AND TARGET_TYPE_ID = ? AND ACTIVE = '1' "
						+ "ORDER BY IMPORT_DETAIL_ID",
				targetName, custCode, targetTypeId);
	}

	public List<CollResultCurrEntity> getTwoDimenCollResult(String targetId, String custId, String visitTaskId,
			String custTypeId) {
		return queryList("获取二维采集结果", CollResultCurrEntity.class,
				"SELECT * FROM COLL_RESULT_CURR WHERE TARGET_ID = ? AND CUST_ID = ? AND VISIT_TASK_ID = ? AND CUST_TYPE_ID = ?",
				targetId, custId, visitTaskId, custTypeId);
	}

	/** 三维采集结果，按导入明细分组 */
	public List<List<CollResultCurrEntity>> getThreeDimenCollResult(String targetId, String custId, String visitTaskId,
			String custTypeId) {
		// The LinkedHashMap keeps the order of first appearance, which the ORDER BY makes
		// ascending by IMPORT_DETAIL_ID; each inner list is one detail row. Example: results with
		// ids A, A, B give [[A1, A2], [B1]].
		Map<String, List<CollResultCurrEntity>> rows = new LinkedHashMap<String, List<CollResultCurrEntity>>();
		for (CollResultCurrEntity crc : queryList("获取三维采集结果", CollResultCurrEntity.class,
				"SELECT * FROM COLL_RESULT_CURR WHERE TARGET_ID = ? AND CUST_ID = ? AND VISIT_TASK_ID = ? AND CUST_TYPE_ID = ? "
						+ "ORDER BY IMPORT_DETAIL_ID",
				targetId, custId, visitTaskId, custTypeId)) {
			List<CollResultCurrEntity> row = rows.get(crc.getImportDetailID());
			if (row == null) {
				row = new ArrayList<CollResultCurrEntity>();
				rows.put(crc.getImportDetailID(), row);
			}
			row.add(crc);
		}
		return new ArrayList<List<CollResultCurrEntity>>(rows.values());
	}

	/**
	 * 保存二维采集结果（按任务、指标、组、采集项覆盖），并把该格的停产明细从临时表转入STOP_PRODUCT。
	 * 已完成且已上传的任务重新标记上传。
	 */
	public boolean saveTwoDimenCollResult(final String visitTaskId, final String custId, final String custTypeId,
			final String targetId, final CollResultCurrEntity crc, final String salesmanEmpCode, final String status,
			final String syncFlag) {
		return transaction("保存二维采集结果", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				String now = DateTimeUtils.GenerateDate();
				// A null group id becomes "" so the four-part key can match on later saves.
				String groupId = crc.getGroupID() == null ? "" : crc.getGroupID();
				ContentValues values = new ContentValues();
				values.put("RESULT_ID", TextUtils.isEmpty(crc.getResultID()) ? GuidUtils.GenerateGUID() : crc.getResultID());
				values.put("VISIT_TASK_ID", visitTaskId);
				values.put("CUST_ID", custId);
				values.put("CUST_TYPE_ID", custTypeId);
				values.put("CUST_DEPT_CODE", crc.getCustDeptCode());
				values.put("TARGET_ID", targetId);
				values.put("GROUP_ID", groupId);
				values.put("KPI_ID", crc.getKpiId());
				values.put("IMPORT_DETAIL_ID", crc.getImportDetailID());
				values.put("VALUE_TYPE", crc.getValueType());
				values.put("INPUT_VALUE", crc.getInputValue());
				values.put("METRIC", crc.getMetric());
				values.put("KPI_ATTRIBUTE", crc.getKpiAttribute());
				// A flag of 0 is stored as NULL; any other value is stored as its decimal text.
				values.put("ABNORMAL_FLAG", crc.getAbnormalFlag() == 0 ? null : String.valueOf(crc.getAbnormalFlag()));
				values.put("DESCRIPTION", crc.getDescription());
				values.put("COMPANY_CODE", "001");
				values.put("DEPT_CODE", mUserInfo.getDeptCode());
				// The salesman's code is recorded when given; otherwise the user's own code is
				// used.
				values.put("EMP_CODE", TextUtils.isEmpty(salesmanEmpCode) ? mUserInfo.getEmpCode() : salesmanEmpCode);
				values.put("UPDATE_DT", now);
				values.put("SYNC_FLAG", "1");
				// An existing row keeps its stored RESULT_ID because that key is removed before
				// the update; only an inserted row takes the id chosen above.
				if (exists(conn, "COLL_RESULT_CURR", "VISIT_TASK_ID = ? AND TARGET_ID = ? AND GROUP_ID = ? AND KPI_ID = ?",
						visitTaskId, targetId, groupId, crc.getKpiId())) {
					values.remove("RESULT_ID");
				}
				upsert(conn, "COLL_RESULT_CURR", values, "VISIT_TASK_ID = ? AND TARGET_ID = ? AND GROUP_ID = ? AND KPI_ID = ?",
						visitTaskId, targetId, groupId, crc.getKpiId());

				String[] key = new String[] { visitTaskId, targetId, groupId, String.valueOf(crc.getKpiId()) };
				String where = "VISIT_TASK_ID = ? AND TARGET_ID = ? AND GROUP_ID = ? AND KPI_ID = ?";
				ContentValues gone = new ContentValues();
				gone.put("ACTIVE", "0");
				gone.put("UPDATE_DT", now);
				gone.put("SYNC_FLAG", "1");
				// All stopped-product details for this cell are deactivated first, then the temp
				// rows are copied back with ACTIVE 1, replacing any conflicting stored row.
				// Details deleted from the temp table are not copied back and so stay inactive.
				conn.update("STOP_PRODUCT", gone, where, key);
				// Bind order follows the placeholders: customer, employee code and time in the
				// SELECT list, then the four key values of the where clause.
				conn.execSQL("INSERT OR REPLACE INTO STOP_PRODUCT (STOP_PRODUCT_ID, VISIT_TASK_ID, TARGET_ID, GROUP_ID, KPI_ID, "
						+ "CUST_ID, PRODUCE_DATE, NUM, ACTIVE, COMPANY_CODE, EMP_CODE, UPDATE_DT, SYNC_FLAG) SELECT STOP_PRODUCT_ID, "
						+ "VISIT_TASK_ID, TARGET_ID, GROUP_ID, KPI_ID, ?, PRODUCE_DATE, NUM, '1', '001', ?, ?, '1' FROM STOP_PRODUCT_TEMP WHERE "
						+ where, new Object[] { custId, mUserInfo.getEmpCode(), now, key[0], key[1], key[2], key[3] });

				// A task already at status 2 and already uploaded (SYNC_FLAG 0) is flagged for
				// upload again so the changed result goes with it.
				if (TextUtils.equals(status, "2") && TextUtils.equals(syncFlag, "0")) {
					ContentValues task = new ContentValues();
					task.put("SYNC_FLAG", "1");
					task.put("UPDATE_DT", now);
					conn.update("VISIT_TASK", task, "VISIT_TASK_ID = ?", new String[] { visitTaskId });
				}
			}
		});
	}

	/** 停产明细（临时表） */
	public List<OndemandEntity> getOndemandList(CollResultCurrEntity crc) {
		// PRODUCE_DATE is aliased to DATE so it lands in the entity's date setter.
		return queryList("获取停产明细", OndemandEntity.class,
				"SELECT STOP_PRODUCT_ID, PRODUCE_DATE DATE, NUM FROM STOP_PRODUCT_TEMP WHERE VISIT_TASK_ID = ? AND TARGET_ID = ? "
						+ "AND GROUP_ID = ? AND KPI_ID = ? ORDER BY PRODUCE_DATE",
				crc.getVisitTaskID(), crc.getTargetID(), crc.getGroupID(), crc.getKpiId());
	}

	/** 停产明细存入临时表：opear 1新增 2修改 3删除 */
	public void saveOndemandToTemp(final HashMap<String, OndemandEntity> result, final String visitTaskId,
			final String targetId, final String groupId, final String kpiId) {
		transaction("保存停产明细", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				for (OndemandEntity entity : result.values()) {
					String[] key = new String[] { entity.getStopProductId() };
					// Opear 3 deletes by id, opear 1 and 2 both insert or replace by id, and any
					// other value is skipped. The transaction's result is not returned, so a
					// failure shows only in the log.
					if (entity.getOpear() == 3) {
						conn.delete("STOP_PRODUCT_TEMP", "STOP_PRODUCT_ID = ?", key);
					} else if (entity.getOpear() == 1 || entity.getOpear() == 2) {
						ContentValues values = new ContentValues();
						values.put("STOP_PRODUCT_ID", entity.getStopProductId());
						values.put("VISIT_TASK_ID", visitTaskId);
						values.put("TARGET_ID", targetId);
						values.put("GROUP_ID", groupId);
						values.put("KPI_ID", kpiId);
						values.put("PRODUCE_DATE", entity.getDate());
						values.put("NUM", entity.getNum());
						conn.insertWithOnConflict("STOP_PRODUCT_TEMP", null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}
				}
			}
		});
	}

	/**
	 * 把本次任务该指标的停产明细复制到临时表；本次还没有时，取该客户最近months个月内上次拜访的明细。
	 */
	public void copyStopProductToTempStopProduct(final String visitTaskId, final String targetId, final int months) {
		transaction("复制停产明细", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// The temp table is emptied entirely, not only for this target, so it holds one
				// editing session at a time.
				conn.delete("STOP_PRODUCT_TEMP", null, null);
				String source = visitTaskId;
				// When this task has no active details for the target, the details of the most
				// recent task for the same customer updated within the given number of months are
				// used instead.
				if (!exists(conn, "STOP_PRODUCT", "VISIT_TASK_ID = ? AND TARGET_ID = ? AND ACTIVE = '1'", visitTaskId, targetId)) {
					// Example: months 3 takes the current time minus three months, formatted as
					// yyyyMMddHHmmss for a text comparison with UPDATE_DT.
					Calendar from = Calendar.getInstance();
					from.add(Calendar.MONTH, -months);
					Cursor cursor = conn.rawQuery("SELECT VISIT_TASK_ID FROM STOP_PRODUCT WHERE TARGET_ID = ? AND ACTIVE = '1' "
							+ "AND UPDATE_DT >= ? AND CUST_ID = (SELECT CUST_ID FROM VISIT_TASK WHERE VISIT_TASK_ID = ?) "
							+ "ORDER BY UPDATE_DT DESC LIMIT 1", new String[] { targetId,
							new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(from.getTime()), visitTaskId });
					try {
						source = cursor.moveToNext() ? cursor.getString(0) : "";
					} finally {
						cursor.close();
					}
				}
				// Rows from this task keep their ids, while rows copied from an earlier task get
				// fresh random 32-hex-digit ids so that saving creates new records. All rows are
				// filed under the current task.
				conn.execSQL("INSERT INTO STOP_PRODUCT_TEMP (STOP_PRODUCT_ID, VISIT_TASK_ID, TARGET_ID, GROUP_ID, KPI_ID, PRODUCE_DATE, NUM) "
						+ "SELECT CASE WHEN VISIT_TASK_ID = ? THEN STOP_PRODUCT_ID ELSE lower(hex(randomblob(16))) END, ?, TARGET_ID, "
						+ "GROUP_ID, KPI_ID, PRODUCE_DATE, NUM FROM STOP_PRODUCT WHERE VISIT_TASK_ID = ? AND TARGET_ID = ? AND ACTIVE = '1'",
						new Object[] { visitTaskId, visitTaskId, source, targetId });
			}
		});
	}

	/** 放弃编辑：清空临时表 */
	public void deleteStopProductTemp() {
		// Dropping every temp row discards unsaved edits; STOP_PRODUCT itself is untouched.
		transaction("清空停产临时表", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				conn.delete("STOP_PRODUCT_TEMP", null, null);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 产品
	//////////////////////////////////////////////////////////////////////////////////////////////
	public List<ProductCategoryEntity> getProductCategory() {
		return queryList("获取产品类别", ProductCategoryEntity.class,
				"SELECT * FROM PRODUCT_CATEGORY WHERE ACTIVE = '1' ORDER BY SORT");
	}

	/** 产品类别及当月已分配的产品数 */
	public List<ProductCategoryEntity> getProductCategoryByDate(String month) {
		// COUNT is the number of distinct products with an active allotment in that month for the
		// category; the subquery has no department filter.
		return queryList("获取当月产品类别", ProductCategoryEntity.class,
				"SELECT c.*, (SELECT COUNT(DISTINCT p.PRODUCT_ID) FROM PLAN_ALLOT p, PRODUCT d WHERE p.PRODUCT_ID = d.PRODUCT_ID "
						+ "AND d.CATEGORY_ID = c.CATEGORY_ID AND p.PALN_DATE = ? AND p.ACTIVE = '1') COUNT FROM PRODUCT_CATEGORY c "
						+ "WHERE c.ACTIVE = '1' ORDER BY c.SORT",
				month);
	}

	public List<ProductEntity> getProduct(String categoryId) {
		return queryList("获取产品", ProductEntity.class,
				"SELECT * FROM PRODUCT WHERE CATEGORY_ID = ? AND ACTIVE = '1' ORDER BY PRODUCT_CODE", categoryId);
	}

	/** 全部产品中搜索，excludeIds（逗号分隔）为已选产品 */
	public List<ProductEntity> getProductBySearch(String search, List<String> categoryList, String excludeIds) {
		// No price columns; otherwise the same search rules as getProductBySearch1.
		return productSearch("SELECT * FROM PRODUCT d WHERE d.ACTIVE = '1'", new ArrayList<String>(), search, categoryList,
				excludeIds);
	}

	/** 产品中搜索，带本部门的售卖价格和进货价格（已设定的） */
	public List<ProductEntity> getProductBySearch1(String search, List<String> categoryList, String excludeIds) {
		// The department argument goes first because its placeholder in the join comes before
		// those that productSearch appends.
		List<String> args = new ArrayList<String>();
		args.add(mUserInfo.getDeptCode());
		return productSearch("SELECT d.*, m.ORDER_PRICE, m.PURCHASE_PRICE FROM PRODUCT d LEFT JOIN DEPT_PRODUCT m ON m.PRODUCT_ID = d.PRODUCT_ID "
				+ "AND m.DEPT_CODE = ? AND m.ACTIVE = '1' WHERE d.ACTIVE = '1'", args, search, categoryList, excludeIds);
	}

	/**
	 * Appends conditions and their arguments in step onto the given base. Categories [A, B] add
	 * CATEGORY_ID IN (?,?). excludeIds "p1,p3" is padded to ",p1,p3," and compared against
	 * "%,id,%", so p1 and p3 drop out while p2 and p13 stay.
	 */
	private List<ProductEntity> productSearch(String base, List<String> args, String search, List<String> categoryList,
			String excludeIds) {
		StringBuilder sql = new StringBuilder(base);
		String likeValue = "%" + (search == null ? "" : search) + "%";
		sql.append(" AND (d.PRODUCT_CODE LIKE ? OR d.PRODUCT_NAME LIKE ? OR d.PRODUCT_PINYIN LIKE ?)");
		args.add(likeValue);
		args.add(likeValue);
		args.add(likeValue);
		if (categoryList != null && !categoryList.isEmpty()) {
			sql.append(" AND d.CATEGORY_ID IN (").append(placeholders(categoryList.size())).append(")");
			args.addAll(categoryList);
		}
		if (!TextUtils.isEmpty(excludeIds)) {
			sql.append(" AND ',' || ? || ',' NOT LIKE '%,' || d.PRODUCT_ID || ',%'");
			// Single quotes are stripped from the id list before it is bound.
			args.add(excludeIds.replace("'", ""));
		}
		sql.append(" ORDER BY d.CATEGORY_ID, d.PRODUCT_CODE");
		return queryList("搜索产品", ProductEntity.class, sql.toString(), args.toArray(new String[args.size()]));
	}

	/** 部门销售产品 */
	public List<ProductEntity> getManagerSaleProduct(String deptCode) {
		// Inner join, so only products with an active price row for the department appear.
		return queryList("获取部门销售产品", ProductEntity.class,
				"SELECT d.*, m.ORDER_PRICE, m.PURCHASE_PRICE FROM PRODUCT d, DEPT_PRODUCT m WHERE m.PRODUCT_ID = d.PRODUCT_ID AND m.DEPT_CODE = ? AND m.ACTIVE = '1' "
						+ "ORDER BY d.CATEGORY_ID, d.PRODUCT_CODE",
				deptCode);
	}

	/** 提交部门销售产品（ACTIVE为0的取消） */
	public boolean submitManagerProduct(final List<ProductEntity> productList) {
		return transaction("提交部门销售产品", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				for (ProductEntity product : productList) {
					ContentValues values = stamp(new ContentValues());
					values.put("PRODUCT_ID", product.getPRODUCT_ID());
					// A blank ACTIVE is stored as "1", while "0" takes the product off the
					// department's list by deactivating its row.
					values.put("ACTIVE", TextUtils.isEmpty(product.getACTIVE()) ? "1" : product.getACTIVE());
					values.put("DEPT_CODE", mUserInfo.getDeptCode());
					values.put("ORDER_PRICE", product.getORDER_PRICE());
					values.put("PURCHASE_PRICE", product.getPURCHASE_PRICE());
					upsert(conn, "DEPT_PRODUCT", values, "DEPT_CODE = ? AND PRODUCT_ID = ?", mUserInfo.getDeptCode(),
							product.getPRODUCT_ID());
				}
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 订单
	//////////////////////////////////////////////////////////////////////////////////////////////
	public List<OrderCategoryEntity> getOrderCategory() {
		return queryList("获取订单类型", OrderCategoryEntity.class,
				"SELECT * FROM ORDER_CATEGORY WHERE ACTIVE = '1' ORDER BY DISPLAY_ORDER");
	}

	/** 客户上次订单的产品 */
	public List<ProductEntity> getLastProductForOrder(String custId) {
		// Takes the customer's newest active order by ORDER_DT; its ORIGIN_PRICE is exposed as
		// ORDER_PRICE, and each product is flagged through setIS_HIS.
		List<ProductEntity> list = queryList("获取上次订货产品", ProductEntity.class,
				"SELECT d.*, o.ORIGIN_PRICE ORDER_PRICE FROM ORDER_DETAIL o, PRODUCT d WHERE o.PRODUCT_ID = d.PRODUCT_ID "
						+ "AND o.ACTIVE = '1' AND o.ORDER_ID = (SELECT ORDER_ID FROM ORDER_MASTER WHERE CUST_ID = ? AND ACTIVE = '1' "
						+ "ORDER BY ORDER_DT DESC LIMIT 1)",
				custId);
		for (ProductEntity product : list) {
			product.setIS_HIS(true);
		}
		return list;
	}

	public boolean submitOrder(final String orderId, final String orderCode, final String custId,
			final String custOrderCode, final String categoryId, final String visitTaskId, final String remark,
			final String deliverAddr, final List<OrderDetailEntity> details) {
		// Master and details share one transaction, so a detail that cannot be written also
		// removes the master row.
		return transaction("提交订单", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				String now = DateTimeUtils.GenerateDate();
				ContentValues values = stamp(new ContentValues());
				values.put("ORDER_ID", orderId);
				values.put("ORDER_CODE", orderCode);
				values.put("ORDER_DT", now);
				values.put("CUST_ID", custId);
				values.put("CUST_ORDER", custOrderCode);
				values.put("CATEGORY_ID", categoryId);
				values.put("VISIT_TASK_ID", visitTaskId);
				values.put("REMARK", remark);
				values.put("DELIVER_ADDR", deliverAddr);
				values.put("CREATE_EMP_CODE", mUserInfo.getEmpCode());
				values.put("CREATE_DT", now);
				values.put("ACTIVE", "1");
				values.put("PROCESS_FLAG", "N");
				// A master insert that fails makes check throw before any detail is written.
				check(conn.insert("ORDER_MASTER", null, values));
				for (OrderDetailEntity detail : details) {
					saveOrderDetail(conn, orderId, detail);
				}
			}
		});
	}

	public boolean modifyOrder(final String orderId, final String categoryId, final String custOrderCode,
			final String remark, final String deliverAddr, final List<OrderDetailEntity> addList,
			final List<OrderDetailEntity> modifyList, final List<String> removeProductIds) {
		return transaction("修改订单", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("CATEGORY_ID", categoryId);
				values.put("CUST_ORDER", custOrderCode);
				values.put("REMARK", remark);
				values.put("DELIVER_ADDR", deliverAddr);
				// Only an active order can be modified; a deleted one makes check throw and
				// nothing changes.
				check(conn.update("ORDER_MASTER", values, "ORDER_ID = ? AND ACTIVE = '1'", new String[] { orderId }));
				for (OrderDetailEntity detail : addList) {
					saveOrderDetail(conn, orderId, detail);
				}
				// Added and changed lines take the same path, because saveOrderDetail updates by
				// order and product and inserts when the line is absent.
				for (OrderDetailEntity detail : modifyList) {
					saveOrderDetail(conn, orderId, detail);
				}
				// Removed lines are deactivated without a row check, so a product id not on the
				// order is ignored.
				for (String productId : removeProductIds) {
					conn.update("ORDER_DETAIL", detailGone(), "ORDER_ID = ? AND PRODUCT_ID = ?", new String[] { orderId, productId });
				}
			}
		});
	}

	/**
	 * Keyed by order and product, so saving a product again updates its existing line, and
	 * re-adding a removed product reactivates its old row.
	 */
	private void saveOrderDetail(SQLiteDatabase conn, String orderId, OrderDetailEntity detail) {
		ContentValues values = toValues(detail, "PRODUCT_ID", "PRODUCT_NAME", "QTY_I", "QTY_F", "ORIGIN_PRICE",
				"DISCOUNT_RATE", "GIFT_QTY", "GIFT_QTY_BAG");
		if (TextUtils.isEmpty(detail.getPRODUCT_NAME())) {// 界面只给产品ID：品名取自产品表
			// The outer SELECT always returns one row, so stringForQuery does not throw for an
			// unknown product; the name is then null.
			values.put("PRODUCT_NAME", DatabaseUtils.stringForQuery(conn, "SELECT (SELECT PRODUCT_NAME FROM PRODUCT WHERE PRODUCT_ID = ?)",
					new String[] { detail.getPRODUCT_ID() }));
		}
		values.put("ORDER_ID", orderId);
		values.put("ACTIVE", "1");
		values.put("COMPANY_CODE", "001");
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		upsert(conn, "ORDER_DETAIL", values, "ORDER_ID = ? AND PRODUCT_ID = ?", orderId, detail.getPRODUCT_ID());
	}

	/**
	 * Shared values for deactivating order lines; there is no stamp, so EMP_CODE and COMPANY_CODE
	 * are not touched.
	 */
	private ContentValues detailGone() {
		ContentValues values = new ContentValues();
		values.put("ACTIVE", "0");
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		return values;
	}

	/** 逻辑删除订单 */
	public boolean deleteOrder(final String orderId) {
		return transaction("删除订单", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				ContentValues values = stamp(new ContentValues());
				values.put("ACTIVE", "0");
				check(conn.update("ORDER_MASTER", values, "ORDER_ID = ? AND ACTIVE = '1'", new String[] { orderId }));
				// Lines are deactivated only after the master update has hit an active row.
				conn.update("ORDER_DETAIL", detailGone(), "ORDER_ID = ?", new String[] { orderId });
			}
		});
	}

	/**
	 * Shared head of the order lists. It is already limited to active orders, so callers append
	 * conditions starting with AND. Address and category name come from correlated subqueries, and
	 * the left join keeps orders whose customer row is missing.
	 */
	private static final String ORDER_COLUMNS = "SELECT o.*, c.CUST_CODE, c.CUST_NAME, (SELECT ADDRESS FROM CUSTOMER_INFO_EXTENSIO "
			+ "WHERE CUST_ID = o.CUST_ID AND ACTIVE = '1') CUST_ADDRESS, (SELECT CATEGORY_NAME FROM ORDER_CATEGORY WHERE "
			+ "CATEGORY_ID = o.CATEGORY_ID) CATEGORY_NAME FROM ORDER_MASTER o LEFT JOIN CUSTOMER c ON c.CUST_ID = o.CUST_ID "
			+ "WHERE o.ACTIVE = '1' ";

	/** 客户从某时间起的订单 */
	public List<OrderEntity> getOrderByCust(String custId, String from) {
		// from is compared as text against ORDER_DT, and the newest orders come first.
		return queryList("按客户获取订单", OrderEntity.class, ORDER_COLUMNS + "AND o.CUST_ID = ? AND o.ORDER_DT >= ? ORDER BY o.ORDER_DT DESC",
				custId, from);
	}

	/** 业务员从某时间起的订单 */
	public List<OrderEntity> getOrderByDate(String empCode, String from) {
		return queryList("按日期获取订单", OrderEntity.class,
				ORDER_COLUMNS + "AND o.CREATE_EMP_CODE = ? AND o.ORDER_DT >= ? ORDER BY o.ORDER_DT DESC", empCode, from);
	}

	public List<OrderDetailEntity> getOrderDetailList(String orderId) {
		return queryList("获取订单明细", OrderDetailEntity.class,
				"SELECT * FROM ORDER_DETAIL WHERE ORDER_ID = ? AND ACTIVE = '1' ORDER BY PRODUCT_ID", orderId);
	}

	/** 订单汇总：产品ID -> {0 品名, 1 订货箱, 2 订货瓶, 3 赠送箱, 4 赠送瓶} */
	public Map<String, HashMap<Integer, String>> getOrderGather(List<OrderEntity> orderList) {
		String TAG = "订单汇总";
		Map<String, HashMap<Integer, String>> gather = new LinkedHashMap<String, HashMap<Integer, String>>();
		// Order ids are bound one per placeholder.
		String[] ids = new String[orderList.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = orderList.get(i).getORDER_ID();
		}
		Cursor cursor = null;
		try {
			// Per product across the given orders, MAX picks one name and TOTAL sums each quantity
			// over active lines.
			cursor = mDBManager.rawQuery("SELECT PRODUCT_ID, MAX(PRODUCT_NAME), TOTAL(QTY_F), TOTAL(QTY_I), TOTAL(GIFT_QTY), "
					+ "TOTAL(GIFT_QTY_BAG) FROM ORDER_DETAIL WHERE ACTIVE = '1' AND ORDER_ID IN (" + placeholders(ids.length)
					+ ") GROUP BY PRODUCT_ID ORDER BY PRODUCT_ID", ids);
			while (cursor.moveToNext()) {
				HashMap<Integer, String> row = new HashMap<Integer, String>();
				row.put(0, cursor.getString(1));
				for (int i = 1; i <= 4; i++) {
					// Map keys 1 to 4 take cursor columns 2 to 5, so key 1 holds the QTY_F total
					// and key 2 the QTY_I total. TOTAL yields a real number, and getLong drops any
					// fraction: 2.5 becomes "2".
					row.put(i, String.valueOf(cursor.getLong(i + 1)));
				}
				// The LinkedHashMap keeps the product-id order from the ORDER BY; a failed query
				// leaves the map with whatever was read before the error.
				gather.put(cursor.getString(0), row);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return gather;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 计划分配
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 当月业务员分配 */
	public List<AllotBusinessEntity> getBusinessData(String month) {
		// Limited to plans created by the user's department.
		return queryList("获取业务员分配", AllotBusinessEntity.class,
				"SELECT * FROM PLAN_BUSINESS WHERE PALN_DATE = ? AND CREATE_DEPT_CODE = ? AND ACTIVE = '1' ORDER BY SALE_EMP_CODE",
				month, mUserInfo.getDeptCode());
	}

	public boolean createAllotbusiness(List<AllotBusinessEntity> list) {
		// Create and update both call savePlans, where an entity's own id decides between
		// inserting and overwriting, so the two behave the same.
		return savePlans("创建业务员分配", "PLAN_BUSINESS", "PLAN_BUSINESS_ID", list);
	}

	public boolean updateAllotBusiness(List<AllotBusinessEntity> list) {
		return savePlans("修改业务员分配", "PLAN_BUSINESS", "PLAN_BUSINESS_ID", list);
	}

	/** 当月门店分配，没有时返回空实体 */
	public AllotStoreEntity getStoreDataByDate(String month) {
		// The first match is returned. None gives a blank entity, which savePlans later treats as
		// new because its id is empty.
		List<AllotStoreEntity> list = queryList("获取门店分配", AllotStoreEntity.class,
				"SELECT * FROM PLAN_STORE WHERE PALN_DATE = ? AND CREATE_DEPT_CODE = ? AND ACTIVE = '1'", month,
				mUserInfo.getDeptCode());
		return list.isEmpty() ? new AllotStoreEntity() : list.get(0);
	}

	public boolean updateStoreData(AllotStoreEntity store) {
		return savePlans("保存门店分配", "PLAN_STORE", "PLAN_STORE_ID", Arrays.asList(store));
	}

	public boolean createPlanAllot(List<PlanAllotEntity> list) {
		return savePlans("创建产品分配", "PLAN_ALLOT", "PLAN_ALLOT_ID", list);
	}

	public boolean updatePlanAllot(List<PlanAllotEntity> list) {
		return savePlans("修改产品分配", "PLAN_ALLOT", "PLAN_ALLOT_ID", list);
	}

	/** 当月某类别（或方案组）下某产品已有的分配 */
	public List<PlanAllotEntity> getExistPlanAllot(String categoryId, String allotKind, String productId) {
		// The month is always the current one from month(), not a parameter.
		return queryList("获取已有产品分配", PlanAllotEntity.class,
				"SELECT * FROM PLAN_ALLOT WHERE PRODUCT_KIND = ? AND ALLOT_KIND = ? AND PRODUCT_ID = ? AND PALN_DATE = ? "
						+ "AND CREATE_DEPT_CODE = ? AND ACTIVE = '1'",
				categoryId, allotKind, productId, month(), mUserInfo.getDeptCode());
	}

	/** 某月各产品已分配的业务员数 */
	public List<PlanAllotEntity> getExistCount(String allotKind, String month) {
		// Each returned entity carries a product id and, in COUNT, how many distinct salesmen have
		// that product allotted.
		return queryList("获取已分配数", PlanAllotEntity.class,
				"SELECT PRODUCT_ID, COUNT(DISTINCT SALE_EMP_CODE) COUNT FROM PLAN_ALLOT WHERE ALLOT_KIND = ? AND PALN_DATE = ? "
						+ "AND CREATE_DEPT_CODE = ? AND ACTIVE = '1' GROUP BY PRODUCT_ID",
				allotKind, month, mUserInfo.getDeptCode());
	}

	/** 当月自定义方案组 */
	public List<PLanCustomGroupEntity> getPLanCustomGroup(String month) {
		return queryList("获取方案组", PLanCustomGroupEntity.class,
				"SELECT * FROM PLAN_CUSTOM_GROUP WHERE PALN_DATE = ? AND DEPT_CODE = ? AND ACTIVE = '1' ORDER BY UPDATE_DT",
				month, mUserInfo.getDeptCode());
	}

	public boolean savePlanCustomGroup(final PLanCustomGroupEntity group) {
		return transaction("保存方案组", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				// A missing id is generated and written back into the caller's entity.
				if (TextUtils.isEmpty(group.getPLAN_CUSTOM_GROUP_ID())) {
					group.setPLAN_CUSTOM_GROUP_ID(GuidUtils.GenerateGUID());
				}
				ContentValues values = toValues(group, "PLAN_CUSTOM_GROUP_ID", "CUSTOM_GROUP_NAME",
						"PLAN_CUSTOM_GROUP_PRODUCTID", "PLAN_MONEY", "PRICE", "COUNT");
				// The plan date is always set to the current month, so saving an earlier month's
				// group moves it into this month.
				values.put("PALN_DATE", month());
				values.put("ACTIVE", "1");
				values.put("COMPANY_CODE", "001");
				values.put("DEPT_CODE", mUserInfo.getDeptCode());
				values.put("UPDATER", mUserInfo.getEmpCode());
				values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				values.put("SYNC_FLAG", "1");
				upsert(conn, "PLAN_CUSTOM_GROUP", values, "PLAN_CUSTOM_GROUP_ID = ?", group.getPLAN_CUSTOM_GROUP_ID());
			}
		});
	}

	public List<ProductEntity> getProductByGroupID(String groupId) {
		// The group stores product ids as a comma list. Padding both sides with commas makes LIKE
		// match whole ids: the list "a,b" matches a and b but not ab.
		return queryList("获取方案组产品", ProductEntity.class,
				"SELECT d.*, (SELECT CATEGORY_NAME FROM PRODUCT_CATEGORY WHERE CATEGORY_ID = d.CATEGORY_ID) CATEGORY_NAME "
						+ "FROM PRODUCT d, PLAN_CUSTOM_GROUP g WHERE g.PLAN_CUSTOM_GROUP_ID = ? AND ',' || "
						+ "g.PLAN_CUSTOM_GROUP_PRODUCTID || ',' LIKE '%,' || d.PRODUCT_ID || ',%' ORDER BY d.CATEGORY_ID, d.PRODUCT_CODE",
				groupId);
	}

	/**
	 * Reads the id list, appends ids not yet present while keeping their order, and writes the
	 * joined list back; the read and the write are separate statements, not one transaction.
	 */
	public boolean addProductToPlanGroup(String groupId, List<ProductEntity> products) {
		List<String> ids = groupProductIds(groupId);
		for (ProductEntity product : products) {
			if (!ids.contains(product.getPRODUCT_ID())) {
				ids.add(product.getPRODUCT_ID());
			}
		}
		return updateGroup("方案组添加产品", groupId, "PLAN_CUSTOM_GROUP_PRODUCTID", TextUtils.join(",", ids));
	}

	public boolean deleteDataFromPlanProduct(String groupId, List<ProductEntity> products) {
		List<String> ids = groupProductIds(groupId);
		for (ProductEntity product : products) {
			// List.remove(Object) drops the first equal id; ids not in the list are ignored.
			ids.remove(product.getPRODUCT_ID());
		}
		return updateGroup("方案组删除产品", groupId, "PLAN_CUSTOM_GROUP_PRODUCTID", TextUtils.join(",", ids));
	}

	/**
	 * Only PRICE changes; the product list and amounts stay.
	 */
	public boolean updatePlanPrice(String groupId, String price) {
		return updateGroup("修改方案组均价", groupId, "PRICE", price);
	}

	public List<String> groupProductIds(String groupId) {
		// An unknown group gives "", which splits into one empty piece that the filter skips, so
		// the result is an empty list.
		String ids = queryString("获取方案组产品", "SELECT PLAN_CUSTOM_GROUP_PRODUCTID FROM PLAN_CUSTOM_GROUP WHERE PLAN_CUSTOM_GROUP_ID = ?",
				groupId);
		List<String> list = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (!TextUtils.isEmpty(id)) {
				list.add(id);
			}
		}
		return list;
	}

	/**
	 * The group must exist: an update that hits no row returns false.
	 */
	private boolean updateGroup(String TAG, String groupId, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		values.put("UPDATER", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		return update(TAG, "PLAN_CUSTOM_GROUP", values, "PLAN_CUSTOM_GROUP_ID = ?", groupId);
	}

	/** 计划分配保存：没有ID的新建，有ID的覆盖 */
	private boolean savePlans(String TAG, final String table, final String idColumn, final List<?> list) {
		return transaction(TAG, new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				String now = DateTimeUtils.GenerateDate();
				// Column names are read from the table itself once per batch, and every entity
				// getter whose name matches a column is copied.
				List<String> columns = columnsOf(conn, table);
				for (Object entity : list) {
					ContentValues values = toValues(entity, columns.toArray(new String[columns.size()]));
					String id = values.getAsString(idColumn);
					// An empty id marks a new record, which gets a GUID and the creator columns.
					if (TextUtils.isEmpty(id)) {
						id = GuidUtils.GenerateGUID();
						values.put(idColumn, id);
						values.put("CREATE_DATE", now);
						values.put("CREATE_EMP_CODE", mUserInfo.getEmpCode());
						values.put("CREATE_DEPT_CODE", mUserInfo.getDeptCode());
					}
					// An empty plan date, creating department or ACTIVE is filled with the current
					// month, the user's department or "1"; values already set are kept.
					if (TextUtils.isEmpty(values.getAsString("PALN_DATE"))) {
						values.put("PALN_DATE", month());
					}
					if (TextUtils.isEmpty(values.getAsString("CREATE_DEPT_CODE"))) {
						values.put("CREATE_DEPT_CODE", mUserInfo.getDeptCode());
					}
					if (TextUtils.isEmpty(values.getAsString("ACTIVE"))) {
						values.put("ACTIVE", "1");
					}
					values.put("COMPANY_CODE", "001");
					values.put("EMP_CODE", mUserInfo.getEmpCode());
					values.put("UPDATE_DT", now);
					values.put("SYNC_FLAG", "1");
					// Written by id: an existing record is overwritten column by column, and
					// EMP_CODE becomes the current user on every save.
					upsert(conn, table, values, idColumn + " = ?", id);
				}
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 资产审批
	//////////////////////////////////////////////////////////////////////////////////////////////
	/** 业务员的资产申请：type为0时不分类型 */
	public List<ApplyEntity> getApplyInfoList(String empCode, String type, String status) {
		StringBuilder sql = new StringBuilder("SELECT * FROM ASSETS_APPLY WHERE EMP_CODE = ? AND STATUS = ? AND ACTIVE = '1'");
		List<String> args = new ArrayList<String>(Arrays.asList(empCode, status));
		// Type "0" means any type; any other value filters on TYPE.
		if (!TextUtils.equals(type, "0")) {
			sql.append(" AND TYPE = ?");
			args.add(type);
		}
		sql.append(" ORDER BY CREATE_DT DESC");
		return queryList("获取资产申请", ApplyEntity.class, sql.toString(), args.toArray(new String[args.size()]));
	}

	/** 业务员待审批的资产采购 */
	public List<AssetAcquisitionEntity01> getAssetAcquisitionEntityList(String empCode) {
		// Each purchase gets its detail list through one further SalePointDB query.
		List<AssetAcquisitionEntity01> list = queryList("获取待审批采购", AssetAcquisitionEntity01.class,
				"SELECT p.*, c.CUST_CODE, c.CUST_NAME, (SELECT ADDRESS FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = p.CUST_ID AND "
						+ "ACTIVE = '1') CUST_ADDRESS FROM ASSETS_PURCHASE p LEFT JOIN CUSTOMER c ON c.CUST_ID = p.CUST_ID "
						+ "WHERE p.EMP_CODE = ? AND p.ACTIVE = '1' AND p.STATUS = '1' ORDER BY p.CREATE_DT DESC",
				empCode);
		for (AssetAcquisitionEntity01 entity : list) {
			entity.setList(mSalePointDB.getAssetAcquisitionDetialList(entity.getASSETS_PURCHASE_ID()));
		}
		return list;
	}

	/** 业务员是否有待审批的申请或采购 */
	public boolean getMarkForPurchaseAndApproval(String empCode) {
		// Adds the pending counts of applications and purchases in one query; either count being
		// above zero is enough.
		return count("检查待审批", "SELECT (SELECT COUNT(*) FROM ASSETS_APPLY WHERE EMP_CODE = ? AND STATUS = '1' AND ACTIVE = '1') + "
				+ "(SELECT COUNT(*) FROM ASSETS_PURCHASE WHERE EMP_CODE = ? AND STATUS = '1' AND ACTIVE = '1')", empCode, empCode) > 0;
	}

	public boolean updateAcquisitionList(final UserInfoEntity userInfo, final List<AssetAcquisitionEntity01> list,
			final String status) {
		// Every purchase in the list must update or the whole approval rolls back; each row gets
		// freshly built approval values.
		return transaction("审批资产采购", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				for (AssetAcquisitionEntity01 entity : list) {
					check(conn.update("ASSETS_PURCHASE", approval(userInfo, status), "ASSETS_PURCHASE_ID = ?",
							new String[] { entity.getASSETS_PURCHASE_ID() }));
				}
			}
		});
	}

	public boolean updateApproval1(UserInfoEntity userInfo, String applyId, String status) {
		// Single-table form of the approval: the application row must exist or false is returned.
		return update("审批资产申请", "ASSETS_APPLY", approval(userInfo, status), "ASSETS_APPLY_ID = ?", applyId);
	}

	/** 审批申请，同时把资产置为附加状态 */
	public boolean updateApproval(final UserInfoEntity userInfo, final String applyId, final String status,
			final String addStatus, final String applyCode, final String assetsId) {
		return transaction("审批资产申请", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				check(conn.update("ASSETS_APPLY", approval(userInfo, status), "ASSETS_APPLY_ID = ?", new String[] { applyId }));
				// The asset row is updated only when an asset id is given, and without a row
				// check.
				if (!TextUtils.isEmpty(assetsId)) {
					ContentValues values = new ContentValues();
					values.put("STATUS", addStatus);
					values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
					values.put("SYNC_FLAG", "1");
					conn.update("ASSETS", values, "ASSETS_ID = ?", new String[] { assetsId });
				}
				Log.i("审批资产申请:" + applyCode + ",STATUS:" + status + ",ADD_STATUS:" + addStatus);
			}
		});
	}

	/** 驳回申请，同时更新对应的验收记录 */
	public boolean updateApprovalAndCheck(final UserInfoEntity userInfo, final String applyId, final String status,
			final String applyDetailId) {
		return transaction("驳回资产申请", new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				check(conn.update("ASSETS_APPLY", approval(userInfo, status), "ASSETS_APPLY_ID = ?", new String[] { applyId }));
				ContentValues values = new ContentValues();
				values.put("STATUS", status);
				values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
				values.put("SYNC_FLAG", "1");
				// The check rows linked to the application detail take the same status, without a
				// row check.
				conn.update("ASSETS_CHECK", values, "ASSETS_APPLY_DETAIL_ID = ?", new String[] { applyDetailId });
			}
		});
	}

	/** 异动审批（服务器已处理）后更新本地状态 */
	public void updateApprovalyd(String applyId, String status) {
		ContentValues values = approval(mUserInfo, status);
		// SYNC_FLAG is overridden to 0 so the row is not flagged for upload; the outcome is not
		// returned.
		values.put("SYNC_FLAG", "0");
		update("异动审批", "ASSETS_APPLY", values, "ASSETS_APPLY_ID = ?", applyId);
	}

	/**
	 * Approver and approval time go with every status change, and the approval time and update
	 * time share one timestamp.
	 */
	private ContentValues approval(UserInfoEntity userInfo, String status) {
		String now = DateTimeUtils.GenerateDate();
		ContentValues values = new ContentValues();
		values.put("STATUS", status);
		values.put("APPROVER", userInfo.getEmpCode());
		values.put("APPROVE_DT", now);
		values.put("UPDATE_DT", now);
		values.put("SYNC_FLAG", "1");
		return values;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////
	//////////////// 工具
	//////////////////////////////////////////////////////////////////////////////////////////////
	private interface Work {
		/**
		 * Body of a write; throwing from it rolls back everything it did.
		 */
		void run(SQLiteDatabase conn) throws Exception;
	}

	/** 事务内执行，出错记日志返回false */
	private boolean transaction(String TAG, Work work) {
		boolean result = false;
		// Writes use the connection that DBManager hands out for db_conn_type_file; this call sits
		// outside the try, so an exception here reaches the caller.
		SQLiteDatabase conn = mDBManager.getConn(ConfigSync.DbConnType.db_conn_type_file);
		try {
			// Any exception from beginning the transaction or from the Work is logged under TAG
			// and turns into false.
			conn.beginTransaction();
			work.run(conn);
			conn.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			// Ending without setTransactionSuccessful rolls the work back. The null check covers
			// getConn returning null, which otherwise ends in a caught NullPointerException.
			if (conn != null && conn.inTransaction()) {
				conn.endTransaction();
			}
		}
		return result;
	}

	/**
	 * A single update in its own transaction that must hit at least one row.
	 */
	private boolean update(String TAG, final String table, final ContentValues values, final String where,
			final String... args) {
		return transaction(TAG, new Work() {
			@Override
			public void run(SQLiteDatabase conn) throws Exception {
				check(conn.update(table, values, where, args));
			}
		});
	}

	/** 没有改到行时回滚 */
	private static void check(long rows) throws Exception {
		// Covers both an update count of 0 and an insert result of -1.
		if (rows <= 0) {
			throw new Exception("no row written");
		}
	}

	/**
	 * Updates by key first, then inserts the same values when no row matched. The values must
	 * therefore contain the key columns themselves, or the inserted row would not match the key
	 * next time.
	 */
	private static void upsert(SQLiteDatabase conn, String table, ContentValues values, String where, String... args) {
		if (conn.update(table, values, where, args) <= 0) {
			if (conn.insert(table, null, values) < 0) {
				throw new IllegalStateException("insert " + table + " failed");
			}
		}
	}

	private static boolean exists(SQLiteDatabase conn, String table, String where, String... args) {
		// Table and where text are spliced in as written, so callers pass only constant text for
		// them; the arguments are bound.
		Cursor cursor = conn.rawQuery("SELECT 1 FROM " + table + " WHERE " + where + " LIMIT 1", args);
		try {
			return cursor.moveToNext();
		} finally {
			cursor.close();
		}
	}

	/** 写入时公共列：公司、人员、更新时间，标记上传 */
	private ContentValues stamp(ContentValues values) {
		// Standard audit columns for rows the user writes; SYNC_FLAG 1 marks them for upload.
		values.put("COMPANY_CODE", "001");
		values.put("EMP_CODE", mUserInfo.getEmpCode());
		values.put("UPDATE_DT", DateTimeUtils.GenerateDate());
		values.put("SYNC_FLAG", "1");
		return values;
	}

	private List<String> columnsOf(SQLiteDatabase conn, String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = conn.rawQuery("PRAGMA table_info(" + table + ")", null);
		try {
			while (cursor.moveToNext()) {
				columns.add(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * n = 3 gives "?,?,?"; n = 0 gives an empty string.
	 */
	private static String placeholders(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/** 当前月份 yyyyMM */
	private static String month() {
		// Six digits, year then month, in the form stored in PALN_DATE.
		return new SimpleDateFormat("yyyyMM", Locale.CHINA).format(Calendar.getInstance().getTime());
	}

	/** 今天+offset天的起止时间 yyyyMMddHHmmss */
	private static String[] dayBounds(int offset) {
		Calendar day = Calendar.getInstance();
		// Calendar.add carries over month and year ends, so offset 1 on the last day of a month
		// gives the first day of the next month.
		day.add(Calendar.DAY_OF_MONTH, offset);
		String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(day.getTime());
		return new String[] { date + "000000", date + "235959" };
	}

	/** 所选日期（yyyyMMdd开头）的起止时间 */
	private static String[] dayOf(String chooseDate) {
		if (chooseDate == null || chooseDate.length() < 8) {
			return dayBounds(0);
		}
		// Any time part is dropped, so a value like yyyyMMddHHmmss still selects its whole day.
		String date = chooseDate.substring(0, 8);
		return new String[] { date + "000000", date + "235959" };
	}

	/** 负责范围：区域专员看自己负责的客户，部门主管看本部门的客户 */
	private void chargeFilter(StringBuilder sql, List<String> args) {
		// Roles other than the two constants get no filter and see every customer.
		if (TextUtils.equals(mUserInfo.getRoleId(), ROLE_AREA)) {
			sql.append(" AND c.CUST_ID IN (SELECT CUST_ID FROM CUST_IN_CHARGER WHERE IN_EMP_CODE = ? AND ACTIVE = '1')");
			args.add(mUserInfo.getEmpCode());
		} else if (TextUtils.equals(mUserInfo.getRoleId(), ROLE_DEPT)) {
			sql.append(" AND c.CUST_ID IN (SELECT CUST_ID FROM CUST_IN_CHARGER WHERE IN_DEPT_CODE = ? AND ACTIVE = '1')");
			args.add(mUserInfo.getDeptCode());
		}
	}

	/**
	 * A failed or empty query counts as 0; otherwise the first column must parse as an integer.
	 */
	private int count(String TAG, String sql, String... args) {
		String value = queryString(TAG, sql, args);
		return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
	}

	/** 第一行第一列，没有时为"" */
	private String queryString(String TAG, String sql, String... args) {
		String value = "";
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, args);
			// A NULL first column is treated like no row; query errors are logged and also give
			// "".
			if (cursor.moveToNext() && !cursor.isNull(0)) {
				value = cursor.getString(0);
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return value;
	}

	/**
	 * The first column of every row in query order; an error keeps the rows read so far.
	 */
	private List<String> queryStrings(String TAG, String sql, String... args) {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				list.add(cursor.getString(0));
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

	/** 售点行：PATHWAY_NATURE放入PATHWAY_PROPERTY，SERIES经switchSeriesToPoint转换 */
	private List<SalePointEntity> salePoints(String TAG, String sql, String... args) {
		List<SalePointEntity> list = new ArrayList<SalePointEntity>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				SalePointEntity entity = new SalePointEntity();
				fill(cursor, entity);
				// Read after fill so that PATHWAY_NATURE overrides whatever the entity got from a
				// same-named column; the column may be missing from the result.
				int nature = cursor.getColumnIndex("PATHWAY_NATURE");
				if (nature >= 0 && !cursor.isNull(nature)) {
					entity.setPATHWAY_PROPERTY(cursor.getString(nature));
				}
				// SERIES is replaced by the result of AppUtils.switchSeriesToPoint whenever the
				// column exists, null values included.
				int series = cursor.getColumnIndex("SERIES");
				if (series >= 0) {
					entity.setSERIES(AppUtils.switchSeriesToPoint(cursor.getString(series)));
				}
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

	/** 查询结果按列名填入实体：列FOO_BAR对应setFOO_BAR/setFooBar（忽略大小写和下划线） */
	private <T> List<T> queryList(String TAG, Class<T> type, String sql, String... args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = mDBManager.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				// type.newInstance needs an accessible no-argument constructor; any failure stops
				// the loop but keeps the entities already read.
				T entity = type.newInstance();
				fill(cursor, entity);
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

	/**
	 * CUST_ID and CustId both become custid, which is how column names meet setter and getter
	 * names.
	 */
	private static String normalize(String name) {
		return name.replace("_", "").toLowerCase(Locale.US);
	}

	private static Map<String, Method> accessors(Class<?> type, String prefix, int params) {
		Map<String, Method> map = new HashMap<String, Method>();
		for (Method method : type.getMethods()) {
			String name = method.getName();
			// Takes public methods, inherited ones included, and excludes getClass so that no
			// column called CLASS maps to it. If two methods normalise to the same name, the one
			// that comes later in getMethods order wins, and that order is unspecified.
			if (name.startsWith(prefix) && method.getParameterTypes().length == params && !"getClass".equals(name)) {
				map.put(normalize(name.substring(prefix.length())), method);
			}
		}
		return map;
	}

	private static void fill(Cursor cursor, Object entity) throws Exception {
		Map<String, Method> setters = accessors(entity.getClass(), "set", 1);
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			Method setter = setters.get(normalize(cursor.getColumnName(i)));
			// Columns without a setter and NULL values are skipped, so those fields keep their
			// defaults.
			if (setter == null || cursor.isNull(i)) {
				continue;
			}
			Class<?> p = setter.getParameterTypes()[0];
			String value = cursor.getString(i);
			// The setter's parameter type picks the cursor getter; parameter types not listed here
			// are left unset.
			if (p == String.class || p == Object.class) {
				setter.invoke(entity, value);
			} else if (p == int.class || p == Integer.class) {
				setter.invoke(entity, cursor.getInt(i));
			} else if (p == double.class || p == Double.class) {
				setter.invoke(entity, cursor.getDouble(i));
			} else if (p == float.class || p == Float.class) {
				setter.invoke(entity, cursor.getFloat(i));
			} else if (p == long.class || p == Long.class) {
				setter.invoke(entity, cursor.getLong(i));
			} else if (p == boolean.class || p == Boolean.class) {
				// A boolean is true for "1" or for "true" in any case, and false for anything
				// else.
				setter.invoke(entity, "1".equals(value) || "true".equalsIgnoreCase(value));
			} else if (p == char.class && value.length() > 0) {
				setter.invoke(entity, value.charAt(0));
			}
		}
	}

	/** 实体取值为ContentValues：getFOO_BAR/getFooBar/isFooBar对应列FOO_BAR，实体没有的列不写 */
	private static ContentValues toValues(Object entity, String... columns) {
		ContentValues values = new ContentValues();
		Map<String, Method> getters = accessors(entity.getClass(), "get", 0);
		// is-getters are merged after get-getters, so an isX method wins over a getX with the same
		// normalised name.
		getters.putAll(accessors(entity.getClass(), "is", 0));
		for (String column : columns) {
			Method getter = getters.get(normalize(column));
			if (getter == null) {
				continue;
			}
			try {
				Object value = getter.invoke(entity);
				// Strings, numbers and characters are written as text, and booleans as "1" or "0".
				// Null and other types are left out, so an update keeps the stored value.
				if (value instanceof String || value instanceof Number || value instanceof Character) {
					values.put(column, String.valueOf(value));
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? "1" : "0");
				}
			} catch (Exception e) {
				Log.e("实体取值", e);
			}
		}
		return values;
	}
}
