package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Intent;

import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
