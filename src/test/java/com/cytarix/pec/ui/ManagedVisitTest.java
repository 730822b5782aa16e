/*
 * Drives the managed-visit module through its screens under Robolectric. Before each test, a stub
 * server is started and holds exactly two plan tasks for salesman S001 dated today, and then user
 * M001 logs in. After that, each test moves through the screens by tapping views and checks toasts
 * and local table rows. fix feeds a GPS location, which lets the distance checks run. The server
 * is stopped after every test, and the today field is shared by the seeding code and the
 * assertions that compare dates.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import com.cytarix.pec.fragment.ManagerVisitFragment;
import com.cytarix.pec.fragment.SalesManFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.util.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServer;

/** J12–J14 管理拜访（0418）：给业务员建拜访任务，到店（距离检查）拜访，有未完成的陈列费用时不能完成 */
@RunWith(RobolectricTestRunner.class)
public class ManagedVisitTest {

	/**
	 * Today's date in yyyyMMdd form, set in setUp. It is used to build the plan window, to find
	 * today's row in the date dialog and to date the visit tasks the tests create.
	 */
	private String today;

	@Before
	public void setUp() throws Exception {
		// Started for each test and stopped in tearDown. Clearing VISIT_TASK first leaves only the
		// two seeded plans, which the list counts later depend on.
		StubServer.start(StubServer.DEFAULT_PORT);
		today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		// 服务器上业务员 S001 今天的计划拜访任务（只有这两条），由主管的初始化同步下发
		StubServer.table("VISIT_TASK").clear();
		for (String cust : new String[] { "C001", "C002" }) {
			// LinkedHashMap keeps the columns in the order they are put.
			Map<String, String> v = new java.util.LinkedHashMap<String, String>();
			v.put("VISIT_TASK_ID", "PLAN-" + cust);
			v.put("CUST_ID", cust);
			v.put("EMP_CODE", "S001");
			v.put("STATUS", "0");
			// The start and end stamps add 000000 and 235959 to today, so the plan covers the
			// whole current day.
			v.put("PLAN_S_DT", today + "000000");
			v.put("PLAN_E_DT", today + "235959");
			v.put("ACTIVE", "1");
			v.put("DEPT_CODE", "D001");
			StubServer.upsert("VISIT_TASK", v);
		}
		// Login runs after the tables are seeded, so the plan rows already exist when the session
		// starts.
		SalesJobs.login("M001", false);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/**
	 * Enables the GPS provider on the shadow LocationManager and sends a location stamped with the
	 * current time, so the code under test that is waiting for a location receives this one.
	 */
	private static void fix(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	@Test
	public void supervisorCreatesTaskVisitsAndCompletes() throws Exception {
		// The returned intent is kept and used again to reopen the menu later in this test.
		Intent i = SalesJobs.startModule("{\"modelName\":\"管理拜访\",\"modelCode\":\"0418\"}");
		MenuManagerVisitActivity menu = SalesJobs.open(MenuManagerVisitActivity.class, i);

		// 人员：选业务员 S001，选今天，不勾客户就完成：提示；勾一个客户完成：建任务
		SalesJobs.tap(menu.findViewById(R.id.btn_tab_cust));
		SalesJobs.idle();
		// After the tab tap and idle, fragment index 1 is the staff tab, and its single row is
		// S001.
		SalesManFragment people = (SalesManFragment) menu.getSupportFragmentManager().getFragments().get(1);
		ListView staff = (ListView) people.getView().findViewById(R.id.listview);
		assertEquals(1, staff.getAdapter().getCount());
		staff.performItemClick(null, 0, 0);
		SalesManCustActivity custs = SalesJobs.open(SalesManCustActivity.class, shadowOf(menu).getNextStartedActivity());
		// Opening the customer screen shows a date dialog, which is picked up as the latest
		// dialog.
		Dialog dates = ShadowDialog.getLatestDialog();
		int day = 0;
		// Walks the week list from getDateToWeek until an entry formats to today. The index found
		// is the row clicked, so the chosen date matches the seeded plans on any weekday.
		while (!new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(DateTimeUtils.getDateToWeek().get(day)).equals(today)) {
			day++;
		}
		((ListView) dates.findViewById(R.id.listView)).performItemClick(null, day, day);
		ListView list = (ListView) custs.findViewById(R.id.listView);
		// Two rows, one for each seeded plan customer, C001 and C002.
		assertEquals(2, list.getAdapter().getCount());
		// Pressing select before any customer is checked must give the warning toast and create
		// nothing.
		custs.findViewById(R.id.button_select).performClick();
		assertEquals("请至少添加一个客户!", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		custs.findViewById(R.id.button_select).performClick();
		SalesJobs.idle();
		assertEquals("创建任务成功!", ShadowToast.getTextOfLatestToast());
		// FILLER1 of the supervisor's new task for C001 holds the salesman's plan id, which links
		// the two tasks.
		assertEquals("PLAN-C001", SaleProductPlanTest.value("SELECT FILLER1 FROM VISIT_TASK WHERE EMP_CODE = ? AND CUST_ID = ?", "M001", "C001"));

		// 任务：在客户 100 米内点任务，进入拜访
		final MenuManagerVisitActivity menu2 = SalesJobs.open(MenuManagerVisitActivity.class, i);
		// Fragment 0 is the task tab, and it holds only the task just created.
		ManagerVisitFragment tasks = (ManagerVisitFragment) menu2.getSupportFragmentManager().getFragments().get(0);
		ListView taskList = (ListView) tasks.getView().findViewById(R.id.listview);
		assertEquals(1, taskList.getAdapter().getCount());
		taskList.performItemClick(null, 0, 0);
		// The fix is sent after the tap because the task screen waits for a location before it
		// checks the distance. The comment above places these coordinates within 100 m of the
		// customer.
		fix(31.2355, 121.4805);
		// The location reaches the activity asynchronously, so the test polls until an activity
		// has been started.
		SalesJobs.await(() -> shadowOf(menu2).peekNextStartedActivity() != null);
		Intent visit = shadowOf(menu2).getNextStartedActivity();
		assertEquals(CustVisitActivity.class.getName(), visit.getComponent().getClassName());
		final CustVisitActivity cv = SalesJobs.open(CustVisitActivity.class, visit);

		// 该客户有未采集的陈列费用：不能完成
		Map<String, String> mp = new HashMap<String, String>(StubServer.table("MARKETING_CUST").get(0));
		mp.put("MPID", "MP002");
		mp.put("EMP_CODE", "M001");
		StubServer.table("MARKETING_CUST").add(mp);
		// Menu item id 2 starts the finish action. While the fee is still open, the task STATUS
		// must stay "0".
		cv.onOptionsItemSelected(new RoboMenuItem(2));
		SalesJobs.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("费用"));
		assertEquals("存在费用未完成的客户！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", SaleProductPlanTest.value("SELECT STATUS FROM VISIT_TASK WHERE EMP_CODE = ? AND CUST_ID = ?", "M001", "C001"));

		// 费用采集之后：完成任务
		Map<String, String> done = new HashMap<String, String>();
		done.put("MPID", "MP002");
		done.put("MARK", "1");
		StubServer.table("COLLECTION").add(done);
		cv.onOptionsItemSelected(new RoboMenuItem(2));
		SalesJobs.await(() -> cv.isFinishing());
		assertEquals("2", SaleProductPlanTest.value("SELECT STATUS FROM VISIT_TASK WHERE EMP_CODE = ? AND CUST_ID = ?", "M001", "C001"));
	}

	/** 无陈列协议（state 0）而本地任务没写成完成：提示失败，不报完成、不关画面 */
	@Test
	public void visitNotSavedIsNotReportedComplete() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagerDB db = new ManagerDB(app);
		// Creates local task V1 for C001, linked to PLAN-C001, without going through the
		// task-creation screen.
		assertTrue(db.createVisitTask("V1", "C001", "01", db.getVisitTaskID(), today, "PLAN-C001"));
		final CustVisitActivity cv = SalesJobs.open(CustVisitActivity.class, new Intent(app, CustVisitActivity.class)
				.putExtra("CustInfo", db.getCustInfo("C001")).putExtra("VisitDetail", db.getVisitTaskDetail("V1")).putExtra("IsBeyond", ""));
		// The V1 row is removed only after the activity has loaded its details, so the later
		// status update has no local row to write.
		new com.cytarix.framework.db.DBManager(app).getConn(com.cytarix.framework.sync.config.ConfigSync.DbConnType.db_conn_type_file)
				.delete("VISIT_TASK", "VISIT_TASK_ID = ?", new String[] { "V1" });
		fix(31.2355, 121.4805);
		cv.onOptionsItemSelected(new RoboMenuItem(2));
		// Waits for either result, so the test does not hang if the screen closes anyway, and then
		// requires the failure path.
		SalesJobs.await(() -> "完成任务失败！".equals(ShadowToast.getTextOfLatestToast()) || cv.isFinishing());
		assertEquals("完成任务失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(!cv.isFinishing());
	}

	private static String value(String sql, String... args) {
		return SaleProductPlanTest.value(sql, args);
	}

	/**
	 * Selects item 2, drains the main looper and checks the latest toast. Each KPI sheet is saved
	 * this way.
	 */
	private static void save(android.app.Activity a, String toast) {
		a.onOptionsItemSelected(new RoboMenuItem(2));
		SalesJobs.idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** J14 拜访的指标：确认客户资料后进入拜访指标，一维、二维（含即期品）、三维指标采集，得分为采集值之和 */
	@Test
	public void visitFillsKpiSheets() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagerDB db = new ManagerDB(app);
		// 与 SalesManCustActivity 相同：挂在业务员计划任务下的主管拜访任务
		assertTrue(db.createVisitTask("V1", "C001", "01", db.getVisitTaskID(), today, "PLAN-C001"));
		CustVisitActivity cv = SalesJobs.open(CustVisitActivity.class, new Intent(app, CustVisitActivity.class)
				.putExtra("CustInfo", db.getCustInfo("C001")).putExtra("VisitDetail", db.getVisitTaskDetail("V1")).putExtra("IsBeyond", ""));
		((ExpandableListView) cv.findViewById(R.id.expandlist)).performItemClick(null, 1, 0);
		SalesJobs.idle();
		ConCustInfoActivity con = SalesJobs.open(ConCustInfoActivity.class, shadowOf(cv).getNextStartedActivity());
		con.findViewById(R.id.button_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		assertEquals("1", value("SELECT STATUS FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", "V1"));
		ActivityController<VisitManagerActivity> vmc = Robolectric.buildActivity(VisitManagerActivity.class,
				shadowOf(con).getNextStartedActivity()).setup();
		VisitManagerActivity vm = vmc.get();
		ExpandableListView targets = (ExpandableListView) vm.findViewById(R.id.expandlist);
		// Group 0 holds three target sheets, and flat positions 1, 2 and 3 below open the one-,
		// two- and three-dimension sheets.
		assertEquals(3, targets.getExpandableListAdapter().getChildrenCount(0));

		// 一维：陈列面数 6、是否达标 是
		targets.performItemClick(null, 1, 0);
		TargetOneDimensionActivity one = SalesJobs.open(TargetOneDimensionActivity.class, shadowOf(vm).getNextStartedActivity());
		// Enters 6 in the first KPI field and picks spinner index 1 for the second value.
		SalesJobs.views(one.findViewById(R.id.LinearLayout_kpi), EditText.class).get(0).setText("6");
		SalesJobs.views(one.findViewById(R.id.LinearLayout_kpi), Spinner.class).get(0).setSelection(1);
		save(one, "保存成功");

		// 二维：第一个产品答“否”而无说明，不能保存；第二个产品录即期品
		targets.performItemClick(null, 2, 0);
		TargetTwoDimensionActivity two = SalesJobs.open(TargetTwoDimensionActivity.class, shadowOf(vm).getNextStartedActivity());
		// The second radio button of the first product is the "否" answer. Choosing it without an
		// explanation must block the save.
		RadioButton no = SalesJobs.views(two.findViewById(R.id.LinearLayout_kpi), RadioButton.class).get(1);
		assertEquals("否", no.getText().toString());
		no.performClick();
		save(two, "请在否项后填写说明！");
		// The view with id 1023 opens OnDemandActivity for a result, and later it shows the count
		// that comes back.
		two.findViewById(1023).performClick();
		ShadowActivity.IntentForResult req = shadowOf(two).getNextStartedActivityForResult();
		OnDemandActivity od = SalesJobs.open(OnDemandActivity.class, req.intent);
		// Adds a record row. Its first child opens a dialog that is accepted, and touching its
		// second child opens a key dialog where key three is pressed and confirmed, which gives a
		// quantity of 3.
		od.findViewById(R.id.add).performClick();
		LinearLayout records = (LinearLayout) od.findViewById(R.id.record_container);
		LinearLayout row = (LinearLayout) records.getChildAt(records.getChildCount() - 1);
		row.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		row.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog keys = ShadowAlertDialog.getLatestAlertDialog();
		keys.findViewById(R.id.btn_key_three).performClick();
		keys.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		od.findViewById(R.id.save).performClick();
		assertEquals(4, shadowOf(od).getResultCode());
		// receiveResult passes OnDemandActivity's result code 4 and intent to the sheet by hand,
		// and the sheet then shows 3.
		shadowOf(two).receiveResult(req.intent, 4, shadowOf(od).getResultIntent());
		assertEquals("3", ((TextView) two.findViewById(1023)).getText().toString());
		((EditText) two.findViewById(12)).setText("临期退货");
		save(two, "保存成功");
		// Checks that the stored results hold "否" for K02 in G01, "3" for K04 in G02, and 3 in
		// STOP_PRODUCT for G02.
		assertEquals("否", value("SELECT INPUT_VALUE FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ? AND GROUP_ID = ? AND KPI_ID = ?", "V1", "G01", "K02"));
		assertEquals("3", value("SELECT INPUT_VALUE FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ? AND GROUP_ID = ? AND KPI_ID = ?", "V1", "G02", "K04"));
		assertEquals("3", value("SELECT NUM FROM STOP_PRODUCT WHERE VISIT_TASK_ID = ? AND GROUP_ID = ?", "V1", "G02"));

		// 三维：按本客户的导入明细（促销活动）采集
		targets.performItemClick(null, 3, 0);
		TargetThreeDimensionActivity three = SalesJobs.open(TargetThreeDimensionActivity.class, shadowOf(vm).getNextStartedActivity());
		SalesJobs.views(three.findViewById(R.id.LinearLayout_kpi), EditText.class).get(0).setText("4");
		save(three, "保存成功");
		assertEquals("4", value("SELECT INPUT_VALUE FROM COLL_RESULT_CURR WHERE VISIT_TASK_ID = ? AND GROUP_ID = ?", "V1", "I01"));

		// Pausing and resuming lets the manager screen recompute the total after the three sheets
		// are saved.
		vmc.pause().resume();
		// The score is 13, the sum of the collected values 6 + 3 + 4 traced above.
		assertEquals("13分", ((TextView) vm.findViewById(R.id.amount_csore)).getText().toString());

		// 数据同步（0412）把采集结果传给服务器
		SalesJobs.startModule("{\"modelName\":\"数据同步\",\"modelCode\":\"0412\"}");
		// Waits until the sync reports either a toast that starts with 数据同步 or a dialog with a
		// content view. The latest toast is still "保存成功", so no failure toast was raised.
		SalesJobs.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据同步")
				|| ShadowDialog.getLatestDialog().findViewById(R.id.textView_content) != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast()); // 没有“数据同步失败”
		assertEquals("数据同步成功！是否要上传照片？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_content)).getText().toString());
	}

	/** J15 到店超出 200 米：在 1000 米圈内移动客户坐标后拜访；再到店时按修改后的坐标判断距离 */
	@Test
	public void movesCustomerPointBeforeVisit() throws Exception {
		ManagerDB db = new ManagerDB(RuntimeEnvironment.getApplication());
		// Creates task V2 for C002 and then opens it through the menu.
		assertTrue(db.createVisitTask("V2", "C002", "02", db.getVisitTaskID(), today, "PLAN-C002"));
		Intent i = SalesJobs.startModule("{\"modelName\":\"管理拜访\",\"modelCode\":\"0418\"}");
		final MenuManagerVisitActivity menu = SalesJobs.open(MenuManagerVisitActivity.class, i);
		ListView tasks = (ListView) ((ManagerVisitFragment) menu.getSupportFragmentManager().getFragments().get(0)).getView()
				.findViewById(R.id.listview);
		tasks.performItemClick(null, 0, 0);
		// This fix is beyond 200 m of C002, so a dialog appears, and accepting it opens the screen
		// for moving the point.
		fix(31.2430, 121.4750);
		SalesJobs.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		final ModifySalePointLatlanActivity move = SalesJobs.open(ModifySalePointLatlanActivity.class, shadowOf(menu).getNextStartedActivity());
		final BaiduMap map = ((MapView) move.findViewById(R.id.bd_map)).getMap();
		// A second fix centres the map on the current position, and the test waits until the map
		// target latitude is 31.2430.
		fix(31.2430, 121.4750);
		SalesJobs.await(() -> map.getMapStatus().target.latitude == 31.2430);
		// A point outside the 1000 m circle is rejected with a toast, and the map goes back to
		// 31.2430.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2600, 121.4750)));
		SalesJobs.idle();
		assertEquals("请在1000米圆圈内取值！", ShadowToast.getTextOfLatestToast());
		assertEquals(31.2430, map.getMapStatus().target.latitude, 1e-9);
		// A point inside the circle is kept. Confirming starts CustVisitActivity and sets
		// latlng_change_flag to "1" for C002 in task V2.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2425, 121.4752)));
		SalesJobs.idle();
		move.findViewById(R.id.confirm).performClick();
		assertEquals(CustVisitActivity.class.getName(), shadowOf(move).getNextStartedActivity().getComponent().getClassName());
		assertEquals("1", value("SELECT latlng_change_flag FROM CUSTOMER_INFO_CON WHERE CUST_ID = ? AND VISIT_TASK_ID = ?", "C002", "V2"));

		// 再到店：离修改后的坐标 200 米内，直接拜访
		tasks.performItemClick(null, 0, 0);
		// The same fix is now within 200 m of the moved point, so the visit starts with no dialog.
		fix(31.2430, 121.4750);
		SalesJobs.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals(CustVisitActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
