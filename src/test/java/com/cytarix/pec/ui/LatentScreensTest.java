package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Intent;

import android.widget.EditText;
import android.widget.ListView;

import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
/** 代码中无人启动的界面（售点、我的拜访、订单、付款、选择器、采购等），由宿主按清单启动：都能打开 */
public class LatentScreensTest {

	@After
	public void tearDown() {
		StubServer.stop();
	}

	@Test
	public void latentScreensOpen() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
		android.app.Application app = RuntimeEnvironment.getApplication();
		ManagerDB db = new ManagerDB(app);
		SalePointEntity c = db.getCustInfo("C001");
		db.createVisitTask("T1", "C001", "01", "", "20240506000000", "S001");
		VisitDetailEntity v = db.getVisitTaskDetail("T1");
		StringBuilder out = new StringBuilder();
		Object[][] cases = {
			{ MainActivity.class, new Intent().putExtra("LoginAction", true) },
			{ MenuSalePointActivity.class, new Intent() },
			{ NewSalepointActivity.class, new Intent() },
			{ CollSalepointActivity.class, new Intent().putExtra("SALEPOINT", c).putExtra("CHECKFLAG", "0") },
			{ ConSalepointActivity.class, new Intent().putExtra("SALEPOINT", c) },
			{ ScanSalepointActivity.class, new Intent() },
			{ ModifySalePointLatlanActivity.class, new Intent().putExtra("CustInfo", c).putExtra("VisitDetail", v) },
			{ MenuCustVisitActivity.class, new Intent() },
			{ UpdatePayActivity.class, new Intent().putExtra("txtZxfy", "500").putExtra("txtpaymoney", "500").putExtra("lastpay", "0").putExtra("mPid", "MP001") },
			{ VisitOrderActivity.class, new Intent().putExtra("CustInfo", c).putExtra("VisitDetail", v) },
			{ OrderReportingActivity.class, new Intent().putExtra("IsByCust", true).putExtra("CustId", "C001").putExtra("DayBefroe", -30) },
			{ PaymentExhibitActivity.class, new Intent() },
			{ VisitAssetsActivity.class, new Intent() },
			{ TargetTypeChooseActivity.class, new Intent().putExtra("categoryID", "PC01").putExtra("time", "202405") },
			{ ChooseCustActivity.class, new Intent().putExtra("EMPCODE", "S001") },
			{ ChooseCusActivity.class, new Intent() },
			{ ChooseTypeActivity.class, new Intent() },
			{ ShowPurchaseActivity.class, new Intent().putExtra("SALEPOINT", c) },
			{ ConCustInfoActivity.class, new Intent().putExtra("CUSTINFO", c).putExtra("VISITDETAIL", v) },
			{ VisitManagerActivity.class, new Intent().putExtra("CustInfo", c).putExtra("VisitDetail", v) },
		};
		for (Object[] k : cases) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) k[0];
			Intent i = ((Intent) k[1]).setClassName(app, cls.getName());
			try {
				Robolectric.buildActivity(cls, i).setup().get();
				SalesJobs.idle();
			} catch (Throwable t) {
				out.append(cls.getSimpleName()).append(": ").append(t).append('\n');
			}
		}
		assertEquals("", out.toString());
	}

	/** J17 选择器：本地客户（可搜索）返回所选售点；主管选业务员后从服务器取其客户，所选客户经员工列表返回给调用者 */
	@Test
	public void pickersReturnTheirChoice() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
		ChooseCusActivity cus = SalesJobs.open(ChooseCusActivity.class, new Intent());
		ListView list = (ListView) cus.findViewById(R.id.listView);
		((EditText) cus.findViewById(R.id.edit_search)).setText("联华");
		SalesJobs.idle();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(ChooseCusActivity.CHOOSE_CUS_RESULT, shadowOf(cus).getResultCode());
		assertEquals("C002", ((SalePointEntity) shadowOf(cus).getResultIntent().getSerializableExtra(ChooseCusActivity.SALEPOINTENTITY)).getCUST_ID());

		// 与 ApprovalVariationActivity 相同：MenuAssetsCustActivity.actionStartForResult(200)
		MenuAssetsCustActivity emps = SalesJobs.open(MenuAssetsCustActivity.class, new Intent().putExtra("REQUEST_CODE", 200));
		((ListView) emps.findViewById(R.id.listV_manage_emp)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult req = shadowOf(emps).getNextStartedActivityForResult();
		assertEquals("S001", req.intent.getStringExtra("EMPCODE"));
		final ChooseCustActivity cust = SalesJobs.open(ChooseCustActivity.class, req.intent);
		final ListView custs = (ListView) cust.findViewById(R.id.listV_manage_emp);
		SalesJobs.await(() -> custs.getAdapter().getCount() == 2);
		custs.performItemClick(null, 1, 1);
		assertTrue(cust.isFinishing());
		shadowOf(emps).receiveResult(req.intent, shadowOf(cust).getResultCode(), shadowOf(cust).getResultIntent());
		assertEquals(201, shadowOf(emps).getResultCode());
		assertEquals("联华超市南京路店", ((SalePointEntity) shadowOf(emps).getResultIntent().getSerializableExtra("SALEPOINT")).getCUST_NAME());
		assertTrue(emps.isFinishing());
	}
}
