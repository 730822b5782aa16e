/*
 * Robolectric tests of ManagerDB on a new local database. setUp stores the logged-in user (boss,
 * E100, department D1, role ROLE_DEPT) in the default SharedPreferences. It then seeds employees,
 * customers, extensions and in-charge rows through a raw connection, and only after that builds
 * ManagerDB. Each test drives one area (sale points, visits, orders, approvals or stop products)
 * through ManagerDB and checks the stored rows with raw SQL through value. tearDown closes both
 * ManagerDB and the DBManager.
 */
package com.cytarix.pec.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.model.CollResultCurrEntity;
import com.cytarix.pec.model.CustomerParentEntity;
import com.cytarix.pec.model.OndemandEntity;
import com.cytarix.pec.model.OrderDetailEntity;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.model.PreferencesKey;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * ManagerDB on a local database made from the shipped schema: reads return what was written, the filters by
 * department, employee, date and status pick the right rows, writes mark rows for upload (SYNC_FLAG 1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManagerDBTest {

	private static final String ROLE_DEPT = "2626268328155cc601281dc7fca20088";

	private Context context;
	private DBManager db;
	private ManagerDB mdb;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are in place before ManagerDB is built and
		// for AppUtils.getUserInfo, whose E100 later shows up as APPROVER.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PreferencesKey.key_loginId, "boss")
				.putString(PreferencesKey.key_empCode, "E100").putString(PreferencesKey.key_deptCode, "D1")
				.putString(PreferencesKey.key_roleId, ROLE_DEPT).commit();
		db = new DBManager(context);
		// 服务器下发的数据
		exec("INSERT INTO DEPT_EMP (EMP_ID, EMP_CODE, DEPT_CODE, EMP_NAME, ACTIVE, COMPANY_CODE) VALUES "
				+ "('boss','E100','D1','主管','1','001'),('s1','E101','D1','张三','1','001'),('s2','E201','D2','李四','1','001')");
		exec("INSERT INTO CUSTOMER (CUST_ID, CUST_CODE, CUST_NAME, DIRECT_SALE, ACTIVE, LATITUDE, LONGITUDE) VALUES "
				+ "('C1','K001','一号店','0','1',31.2,121.4),('C2','K002','二号店','0','1',31.3,121.5),('P1','K900','总经销','1','1',31.0,121.0)");
		exec("INSERT INTO CUSTOMER_INFO_EXTENSIO (CUST_ID, ACTIVE, ADDRESS) VALUES ('C1','1','一号路'),('C2','1','二号路')");
		// C1 is in the charge of E101 in D1 and C2 of E201 in D2; the in-charge and department
		// filters below depend on this split.
		exec("INSERT INTO CUST_IN_CHARGER (CUST_ID, IN_EMP_CODE, IN_DEPT_CODE, ACTIVE) VALUES ('C1','E101','D1','1'),('C2','E201','D2','1')");
		mdb = new ManagerDB(context);
	}

	@After
	public void tearDown() {
		mdb.closeDB();
		db.close();
	}

	/** 售点：采集、上级客户、确认售点删除；负责范围按人员和部门 */
	@Test
	public void salePointsAreSavedFilteredAndMarkedForUpload() {
		// s1 is the employee with code E101, which is in charge of C1 but not of C2.
		assertTrue(mdb.isInCharge("C1", "s1"));
		assertFalse(mdb.isInCharge("C2", "s1"));
		assertTrue(mdb.isSameDept("D1", "C1"));
		assertFalse(mdb.isSameDept("D1", "C2"));

		SalePointEntity point = new SalePointEntity();
		point.setCUST_NAME("新店");
		point.setADDRESS("三号路");
		point.setLATITUDE(31.25);
		point.setLONGITUDE(121.45);
		CustomerParentEntity parent = new CustomerParentEntity();
		parent.setCUST_ID("P1");
		parent.setPARENT_SERIES("1");
		// The point has no CUST_ID set before saving, yet the lookups below use
		// point.getCUST_ID(), so saving is expected to fill it in.
		assertTrue(mdb.saveSalePointInfo(point, Arrays.asList(parent), null, null));

		List<SalePointEntity> coll = mdb.getCollSaleList();
		assertEquals(1, coll.size());
		assertEquals("新店", coll.get(0).getCUST_NAME());
		assertEquals("三号路", coll.get(0).getADDRESS());
		assertEquals(31.25, coll.get(0).getLATITUDE(), 1e-9);
		assertEquals("1", value("SELECT SYNC_FLAG FROM CUSTOMER_INFO_COLL"));

		List<CustomerParentEntity> parents = mdb.getDirectSalesCust(point.getCUST_ID());
		assertEquals(1, parents.size());
		assertEquals("总经销", parents.get(0).getCUST_NAME());
		assertTrue(parents.get(0).isISHIS());
		// 解除上级（STATUS 2）后不再列出
		parent.setSTATUS(2);
		assertTrue(mdb.saveCheckStatusToColl(point, Arrays.asList(parent)));
		assertTrue(mdb.getDirectSalesCust(point.getCUST_ID()).isEmpty());

		assertTrue(mdb.deleteCollSalepoint(point.getCUST_ID()));
		assertTrue(mdb.getCollSaleList().isEmpty());

		// 部门主管分页只看本部门负责的客户
		List<SalePointEntity> con = mdb.getConSaleList(0, 10);
		// Of C1 and C2, only C1 is in the charge of department D1, so the call with 0 and 10
		// returns that one customer.
		assertEquals(1, con.size());
		assertEquals("C1", con.get(0).getCUST_ID());
		assertTrue(mdb.deleteConSalepoint("C1", "关店"));
		// Deleting a confirmed point keeps the extension row but sets ACTIVE to 0 and SYNC_FLAG to
		// 1. An unknown id returns false.
		assertEquals("0|1", value("SELECT ACTIVE || '|' || SYNC_FLAG FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = 'C1'"));
		assertTrue(mdb.getConSaleList(0, 10).isEmpty());
		assertFalse(mdb.deleteConSalepoint("NOPE", ""));
	}

	/** 拜访：按日期建任务，开始、完成、撤销，按天列出 */
	@Test
	public void visitTasksFollowTheirDay() {
		// Keeps the first 8 characters of GenerateDate and zeroes the time, so a value like
		// 20990101080000 would become 20990101000000.
		String today = com.cytarix.pec.util.DateTimeUtils.GenerateDate().substring(0, 8) + "000000";
		assertTrue(mdb.createVisitTask("V1", "C1", "T1", "VT", today, "E101"));
		assertEquals("V1", mdb.getDateVisitTaskId("C1", today));
		// A customer with no task on that day gives an empty string, not null.
		assertEquals("", mdb.getDateVisitTaskId("C1", "20000101000000"));
		assertEquals("1", value("SELECT SYNC_FLAG FROM VISIT_TASK WHERE VISIT_TASK_ID = 'V1'"));

		// The task comes back joined with the customer's address and the salesman's name; the call
		// with 1 and no filter finds nothing.
		List<VisitDetailEntity> list = mdb.getVisitTask(0, "一号");
		assertEquals(1, list.size());
		assertEquals("一号路", list.get(0).getCUST_ADDRESS());
		assertEquals("E101", list.get(0).getSALESMAN_EMP_CODE());
		assertEquals("张三", list.get(0).getSalesManName());
		assertTrue(mdb.getVisitTask(1, "").isEmpty());

		mdb.startVisitTarget("V1", "20990101080000");
		// A second start does not overwrite VISIT_S_DT; the first time, 080000, is kept.
		mdb.startVisitTarget("V1", "20990101090000");
		assertEquals("20990101080000", mdb.getVisitTaskDetail("V1").getVISIT_S_DT());

		String now = com.cytarix.pec.util.DateTimeUtils.GenerateDate();
		assertTrue(mdb.completeTargetVisit("V1", "2", "20990101080000", now, 121.4, 31.2, "0"));
		// The range from 000000 to 235959 of today covers the completion time now, so the task
		// counts as completed.
		assertTrue(mdb.isVisitTaskCompleted("C1", today, today.substring(0, 8) + "235959"));
		assertTrue(mdb.removeTargetTask("V1"));
		VisitDetailEntity undone = mdb.getVisitTaskDetail("V1");
		// Removing returns the task to STATUS 1 with VISIT_E_DT cleared, and a second remove
		// returns false.
		assertEquals("1", undone.getSTATUS());
		assertNull(undone.getVISIT_E_DT());
		assertFalse(mdb.removeTargetTask("V1"));
		assertNull(mdb.getVisitTaskDetail("NOPE"));
	}

	/** 订单：提交、修改、汇总、删除 */
	@Test
	public void ordersAreWrittenGatheredAndDeleted() {
		assertTrue(mdb.submitOrder("O1", "NO1", "C1", "CO1", "CAT", "V1", "备注", "一号路",
				Arrays.asList(detail("PA", "方便面", "2", "3"), detail("PB", "牛奶", "1", "0"))));
		assertTrue(mdb.submitOrder("O2", "NO2", "C1", "CO2", "CAT", "V2", "", "一号路",
				Arrays.asList(detail("PA", "方便面", "1", "1"))));

		List<OrderEntity> orders = mdb.getOrderByCust("C1", "20000101000000");
		assertEquals(2, orders.size());
		assertEquals("K001", orders.get(0).getCUST_CODE());
		// Orders are found under the logged-in E100 and not under E101.
		assertEquals(2, mdb.getOrderByDate("E100", "20000101000000").size());
		assertTrue(mdb.getOrderByDate("E101", "20000101000000").isEmpty());

		// The map is keyed by product id, with the name at 0 and the summed quantities at 1 and 2:
		// for PA, QTY_F 2+1 gives 3 and QTY_I 3+1 gives 4.
		Map<String, HashMap<Integer, String>> gather = mdb.getOrderGather(orders);
		assertEquals("方便面", gather.get("PA").get(0));
		assertEquals("3", gather.get("PA").get(1));
		assertEquals("4", gather.get("PA").get(2));

		// With an empty first list, PA at QTY_F 5 in the second list and PB in the third, O1 ends
		// with one line of quantity 5.
		assertTrue(mdb.modifyOrder("O1", "CAT", "CO1", "改", "一号路", Collections.<OrderDetailEntity>emptyList(),
				Arrays.asList(detail("PA", "方便面", "5", "0")), Arrays.asList("PB")));
		List<OrderDetailEntity> details = mdb.getOrderDetailList("O1");
		assertEquals(1, details.size());
		assertEquals("5", details.get(0).getQTY_F());

		assertTrue(mdb.deleteOrder("O2"));
		assertEquals(1, mdb.getOrderByCust("C1", "20000101000000").size());
		// A deleted order drops out of the lists, but its ORDER_MASTER row remains with flag 1;
		// deleting it again returns false.
		assertEquals("1", value("SELECT SYNC_FLAG FROM ORDER_MASTER WHERE ORDER_ID = 'O2'"));
		assertFalse(mdb.deleteOrder("O2"));
	}

	/** 资产审批：按人员、类型、状态筛选，审批写审批人并标记上传 */
	@Test
	public void approvalsFilterByEmployeeTypeAndStatus() {
		exec("INSERT INTO ASSETS_APPLY (ASSETS_APPLY_ID, TYPE, STATUS, ACTIVE, EMP_CODE, CREATE_DT, SYNC_FLAG) VALUES "
				+ "('A1','1','1','1','E101','20240101000000','0'),('A2','2','1','1','E101','20240102000000','0'),"
				+ "('A3','1','2','1','E101','20240103000000','0'),('A4','1','1','1','E201','20240104000000','0')");
		// For E101 with 1 and 1, only A1 qualifies: A2 has type 2, A3 status 2, and A4 belongs to
		// E201. Type 0 matches both types, giving A1 and A2.
		List<ApplyEntity> pending = mdb.getApplyInfoList("E101", "1", "1");
		assertEquals(1, pending.size());
		assertEquals("A1", pending.get(0).getASSETS_APPLY_ID());
		assertEquals(2, mdb.getApplyInfoList("E101", "0", "1").size());
		assertTrue(mdb.getMarkForPurchaseAndApproval("E101"));

		assertTrue(mdb.updateApproval1(com.cytarix.pec.util.AppUtils.getUserInfo(context), "A1", "2"));
		assertTrue(mdb.updateApproval1(com.cytarix.pec.util.AppUtils.getUserInfo(context), "A2", "3"));
		assertEquals("2|E100|1", value("SELECT STATUS || '|' || APPROVER || '|' || SYNC_FLAG FROM ASSETS_APPLY WHERE ASSETS_APPLY_ID = 'A1'"));
		// With A1 and A2 approved, E101 has nothing left pending, so the mark turns false.
		assertFalse(mdb.getMarkForPurchaseAndApproval("E101"));
		assertEquals(2, mdb.getApplyInfoList("E101", "1", "2").size());
		assertFalse(mdb.updateApproval1(com.cytarix.pec.util.AppUtils.getUserInfo(context), "NOPE", "2"));
	}

	/** 二维指标：停产明细经临时表随采集结果保存，再次保存覆盖 */
	@Test
	public void collectedResultsAndStopProductsAreSavedOnce() {
		CollResultCurrEntity crc = new CollResultCurrEntity();
		crc.setVisitTaskID("V1");
		crc.setTargetID("T1");
		crc.setGroupID("PA");
		crc.setKpiId("K1");
		crc.setInputValue("2");
		HashMap<String, OndemandEntity> edits = new HashMap<String, OndemandEntity>();
		// Two stop-product edits with opear 1 go into the temp table for V1, T1, PA and K1, and
		// both are listed back.
		edits.put("0", ondemand("S1", "20240101", "2", 1));
		edits.put("1", ondemand("S2", "20240201", "5", 1));
		mdb.saveOndemandToTemp(edits, "V1", "T1", "PA", "K1");
		assertEquals(2, mdb.getOndemandList(crc).size());

		assertTrue(mdb.saveTwoDimenCollResult("V1", "C1", "CT", "T1", crc, "E101", "1", "1"));
		edits.clear();
		// The second save resends only S2, with opear 3 and input 1. Afterwards one current result
		// remains with value 1, and one STOP_PRODUCT row is active.
		edits.put("1", ondemand("S2", "20240201", "5", 3));
		mdb.saveOndemandToTemp(edits, "V1", "T1", "PA", "K1");
		crc.setInputValue("1");
		assertTrue(mdb.saveTwoDimenCollResult("V1", "C1", "CT", "T1", crc, "E101", "1", "1"));

		List<CollResultCurrEntity> results = mdb.getTwoDimenCollResult("T1", "C1", "V1", "CT");
		assertEquals(1, results.size());
		assertEquals("1", results.get(0).getInputValue());
		assertEquals("1", value("SELECT SYNC_FLAG FROM COLL_RESULT_CURR"));
		assertEquals("1", value("SELECT COUNT(*) FROM STOP_PRODUCT WHERE ACTIVE = '1'"));

		mdb.deleteStopProductTemp();
		assertTrue(mdb.getOndemandList(crc).isEmpty());
		// Clearing the temp table empties the list; copying back from STOP_PRODUCT with 2 then
		// restores only S1.
		mdb.copyStopProductToTempStopProduct("V1", "T1", 2);
		List<OndemandEntity> restored = mdb.getOndemandList(crc);
		assertEquals(1, restored.size());
		assertEquals("S1", restored.get(0).getStopProductId());
	}

	private static OrderDetailEntity detail(String productId, String name, String qtyF, String qtyI) {
		OrderDetailEntity detail = new OrderDetailEntity();
		detail.setPRODUCT_ID(productId);
		detail.setPRODUCT_NAME(name);
		detail.setQTY_F(qtyF);
		detail.setQTY_I(qtyI);
		return detail;
	}

	private static OndemandEntity ondemand(String id, String date, String num, int opear) {
		OndemandEntity entity = new OndemandEntity();
		entity.setStopProductId(id);
		entity.setDate(date);
		entity.setNum(num);
		entity.setOpear(opear);
		return entity;
	}

	/**
	 * Runs seed SQL directly on the file connection from getConn. Nothing is returned, so
	 * statements are checked only through later reads.
	 */
	private void exec(String sql) {
		db.getConn(ConfigSync.DbConnType.db_conn_type_file).execSQL(sql);
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows.
	 */
	private String value(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		try {
			return cursor.moveToNext() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
