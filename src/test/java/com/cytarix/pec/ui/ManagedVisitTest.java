package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.fragment.ManagerVisitFragment;
import com.cytarix.pec.fragment.SalesManFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DateTimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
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

	private String today;

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
		today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		// 服务器下发的业务员 S001 今天的计划拜访任务
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		for (String cust : new String[] { "C001", "C002" }) {
			ContentValues v = new ContentValues();
			v.put("VISIT_TASK_ID", "PLAN-" + cust);
			v.put("CUST_ID", cust);
			v.put("EMP_CODE", "S001");
			v.put("STATUS", "0");
			v.put("PLAN_S_DT", today + "000000");
			v.put("PLAN_E_DT", today + "235959");
			v.put("ACTIVE", "1");
			db.insert("VISIT_TASK", null, v);
		}
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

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
		Intent i = SalesJobs.startModule("{\"modelName\":\"管理拜访\",\"modelCode\":\"0418\"}");
		MenuManagerVisitActivity menu = SalesJobs.open(MenuManagerVisitActivity.class, i);

		// 人员：选业务员 S001，选今天，不勾客户就完成：提示；勾一个客户完成：建任务
		menu.findViewById(R.id.id_tab_cust).performClick();
		SalesJobs.idle();
		SalesManFragment people = (SalesManFragment) menu.getSupportFragmentManager().getFragments().get(1);
		ListView staff = (ListView) people.getView().findViewById(R.id.listview);
		assertEquals(1, staff.getAdapter().getCount());
		staff.performItemClick(null, 0, 0);
		SalesManCustActivity custs = SalesJobs.open(SalesManCustActivity.class, shadowOf(menu).getNextStartedActivity());
		Dialog dates = ShadowDialog.getLatestDialog();
		int day = 0;
		while (!new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(DateTimeUtils.getDateToWeek().get(day)).equals(today)) {
			day++;
		}
		((ListView) dates.findViewById(R.id.listView)).performItemClick(null, day, day);
		ListView list = (ListView) custs.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		custs.findViewById(R.id.button_select).performClick();
		assertEquals("请至少添加一个客户!", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 0, 0);
		custs.findViewById(R.id.button_select).performClick();
		SalesJobs.idle();
		assertEquals("创建任务成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("PLAN-C001", SaleProductPlanTest.value("SELECT FILLER1 FROM VISIT_TASK WHERE EMP_CODE = ? AND CUST_ID = ?", "M001", "C001"));

		// 任务：在客户 100 米内点任务，进入拜访
		final MenuManagerVisitActivity menu2 = SalesJobs.open(MenuManagerVisitActivity.class, i);
		ManagerVisitFragment tasks = (ManagerVisitFragment) menu2.getSupportFragmentManager().getFragments().get(0);
		ListView taskList = (ListView) tasks.getView().findViewById(R.id.listview);
		assertEquals(1, taskList.getAdapter().getCount());
		taskList.performItemClick(null, 0, 0);
		fix(31.2355, 121.4805);
		SalesJobs.await(() -> shadowOf(menu2).peekNextStartedActivity() != null);
		Intent visit = shadowOf(menu2).getNextStartedActivity();
		assertEquals(CustVisitActivity.class.getName(), visit.getComponent().getClassName());
		final CustVisitActivity cv = SalesJobs.open(CustVisitActivity.class, visit);

		// 该客户有未采集的陈列费用：不能完成
		Map<String, String> mp = new HashMap<String, String>(StubServer.table("MARKETING_CUST").get(0));
		mp.put("MPID", "MP002");
		mp.put("EMP_CODE", "M001");
		StubServer.table("MARKETING_CUST").add(mp);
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
}
