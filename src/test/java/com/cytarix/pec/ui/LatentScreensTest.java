/*
 * Builds app screens under Robolectric from hand-made Intents and checks their flows against
 * StubServer and the app's local database. SalesJobs supplies login, opening a screen, idling and
 * awaiting; local rows are checked through SaleProductPlanTest.value with SQL and bind arguments.
 * Each test that needs the server starts it itself, and tearDown stops it after every test. The
 * scenarios cover: every listed screen opening without error, pickers returning their choice,
 * visit orders saved and deleted, payment prompts broadcasting visit steps, the pay-split cap,
 * sale points created, confirmed, edited and deleted, and the rules for starting visits.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
/** 代码中无人启动的界面（售点、我的拜访、订单、付款、选择器、采购等），由宿主按清单启动：都能打开 */
public class LatentScreensTest {

	@After
	public void tearDown() {
		// Runs after every test, including the one that never starts the server.
		StubServer.stop();
	}

	@Test
	public void latentScreensOpen() throws Exception {
		// Starts the server before login, since SalesJobs.login runs against it.
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// C001 and visit task T1 come from the local database, so screens that need SALEPOINT,
		// CustInfo or VisitDetail extras receive real entities.
		ManagerDB db = new ManagerDB(app);
		SalePointEntity c = db.getCustInfo("C001");
		db.createVisitTask("T1", "C001", "01", "", "20240506000000", "S001");
		VisitDetailEntity v = db.getVisitTaskDetail("T1");
		StringBuilder out = new StringBuilder();
		// Each entry pairs an activity class with the extras it reads. The class name is set on
		// the Intent in the loop below.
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
			// setClassName fills in the component, so the Intent is explicit for this screen.
			Intent i = ((Intent) k[1]).setClassName(app, cls.getName());
			// Catching Throwable per screen lets the loop go on, so one run reports every screen
			// that fails to open.
			try {
				Robolectric.buildActivity(cls, i).setup().get();
				// SalesJobs.idle is called inside the try, so anything it throws is recorded
				// against this screen.
				SalesJobs.idle();
			} catch (Throwable t) {
				out.append(cls.getSimpleName()).append(": ").append(t).append('\n');
			}
		}
		// Comparing with "" puts the whole list of failures in the assertion message.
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
		// The search text filters the local customers down to one row.
		assertEquals(1, list.getAdapter().getCount());
		// A null view is enough here, because the click is handled by position.
		list.performItemClick(null, 0, 0);
		assertEquals(ChooseCusActivity.CHOOSE_CUS_RESULT, shadowOf(cus).getResultCode());
		// The chosen sale point comes back as a Serializable extra under the activity's own key.
		assertEquals("C002", ((SalePointEntity) shadowOf(cus).getResultIntent().getSerializableExtra(ChooseCusActivity.SALEPOINTENTITY)).getCUST_ID());

		// 与 ApprovalVariationActivity 相同：MenuAssetsCustActivity.actionStartForResult(200)
		MenuAssetsCustActivity emps = SalesJobs.open(MenuAssetsCustActivity.class, new Intent().putExtra("REQUEST_CODE", 200));
		((ListView) emps.findViewById(R.id.listV_manage_emp)).performItemClick(null, 0, 0);
		// Clicking an employee starts ChooseCustActivity for a result, passing that employee's
		// code.
		ShadowActivity.IntentForResult req = shadowOf(emps).getNextStartedActivityForResult();
		assertEquals("S001", req.intent.getStringExtra("EMPCODE"));
		final ChooseCustActivity cust = SalesJobs.open(ChooseCustActivity.class, req.intent);
		final ListView custs = (ListView) cust.findViewById(R.id.listV_manage_emp);
		// The customers are fetched from the server, so the test waits for both rows.
		SalesJobs.await(() -> custs.getAdapter().getCount() == 2);
		// Position 1 is the customer whose name is checked below.
		custs.performItemClick(null, 1, 1);
		assertTrue(cust.isFinishing());
		// Feeds the picker's result back to the employee list, which then sets its own result code
		// 201 and finishes with the same sale point.
		shadowOf(emps).receiveResult(req.intent, shadowOf(cust).getResultCode(), shadowOf(cust).getResultIntent());
		assertEquals(201, shadowOf(emps).getResultCode());
		assertEquals("联华超市南京路店", ((SalePointEntity) shadowOf(emps).getResultIntent().getSerializableExtra("SALEPOINT")).getCUST_NAME());
		assertTrue(emps.isFinishing());
	}

	/** L1 拜访订单：没有商品不能保存；加商品填箱数，确认订单后存入本地；月度汇报里可删除未上传的订单 */
	@Test
	public void visitOrderIsTakenAndDeleted() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		android.app.Application app = SalesJobs.login("M001", false);
		ManagerDB db = new ManagerDB(app);
		// getVisitTaskID supplies the fourth argument, where the first test passes an empty
		// string.
		db.createVisitTask("V3", "C001", "01", db.getVisitTaskID(), "20240506", "S001");
		VisitOrderActivity order = SalesJobs.open(VisitOrderActivity.class, new Intent().putExtra("CustInfo", db.getCustInfo("C001"))
				.putExtra("VisitDetail", db.getVisitTaskDetail("V3")));
		// The menu item with id Menu.FIRST + 1 is the one that saves the order.
		order.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
		assertEquals("请至少添加一笔订单！", ShadowToast.getTextOfLatestToast());
		order.findViewById(R.id.add_product).performClick();
		// Adding a product goes through AddProductActivity for a result, and that result is handed
		// back to the order screen by hand.
		ShadowActivity.IntentForResult add = shadowOf(order).getNextStartedActivityForResult();
		AddProductActivity picker = SalesJobs.open(AddProductActivity.class, add.intent);
		((ListView) picker.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		picker.findViewById(R.id.button_select).performClick();
		shadowOf(order).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		EditText boxes = (EditText) order.findViewById(R.id.count_order_box);
		boxes.requestFocus();
		boxes.setText("2");
		order.onOptionsItemSelected(new RoboMenuItem(android.view.Menu.FIRST + 1));
		SalesJobs.idle();
		// The save asks for confirmation; the positive button stores the order.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// The box count typed above is stored as QTY_F on the order detail for category OC01.
		assertEquals("2", SaleProductPlanTest.value("SELECT d.QTY_F FROM ORDER_MASTER m, ORDER_DETAIL d WHERE m.ORDER_ID = d.ORDER_ID "
				+ "AND m.CUST_ID = ? AND m.VISIT_TASK_ID = ? AND m.CATEGORY_ID = ?", "C001", "V3", "OC01"));

		order.findViewById(R.id.month_report).performClick();
		// The report screen is built from the Intent the month-report button started.
		OrderReportingActivity report = SalesJobs.open(OrderReportingActivity.class, shadowOf(order).getNextStartedActivity());
		ListView orders = (ListView) report.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		assertEquals(1, orders.getAdapter().getCount());
		// 汇总页按产品名列出所订的产品
		report.findViewById(R.id.text_select_next).performClick();
		SalesJobs.idle();
		assertEquals("纯牛奶 250ml", ((android.widget.TextView) report.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.text_product)).getText().toString());
		// Selecting the order first gives the delete button its target.
		orders.performItemClick(null, 0, 0);
		report.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.button_delete).performClick();
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// Counting only ACTIVE = '1' rows shows that no active order is left for C001.
		assertEquals("0", SaleProductPlanTest.value("SELECT COUNT(*) FROM ORDER_MASTER WHERE CUST_ID = ? AND ACTIVE = '1'", "C001"));
	}

	/** L2、资产J31 拜访后的收款与资产提示：确认后依次通知拜访界面第 2、3 步完成 */
	@Test
	public void paymentThenAssetsPromptsReportSteps() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The local receiver records each POSITION extra in arrival order, with 0 when the extra
		// is missing.
		final List<Integer> steps = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				steps.add(intent.getIntExtra("POSITION", 0));
			}
		}, new IntentFilter("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST"));
		// No server is needed; both prompts are handled on the device.
		PaymentExhibitActivity pay = SalesJobs.open(PaymentExhibitActivity.class, new Intent());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		// Confirming the payment prompt finishes it and starts the assets screen.
		assertTrue(pay.isFinishing());
		SalesJobs.open(VisitAssetsActivity.class, shadowOf(pay).getNextStartedActivity());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		// The payment prompt reports step 2, then the assets prompt reports step 3.
		assertEquals("[2, 3]", steps.toString());
	}

	/** L5 修改陈列费用的电商抵扣：超出可抵扣额的输入被截掉，实付随之计算，保存到服务器（支付与否不变） */
	@Test
	public void casePaySplitIsCappedAndSaved() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("S001", true);
		// The extras are 500 for txtZxfy, a cap of 200 in txtpaymoney, 300 in lastpay and customer
		// MP002.
		final UpdatePayActivity pay = SalesJobs.open(UpdatePayActivity.class, new Intent().putExtra("txtZxfy", "500")
				.putExtra("txtpaymoney", "200").putExtra("lastpay", "300").putExtra("mPid", "MP002"));
		EditText cut = (EditText) pay.findViewById(R.id.txt_pay_money);
		cut.setText("2000");
		// Input above the cap is cut back to the txtpaymoney value, so 2000 becomes 200.
		assertEquals("200", cut.getText().toString());
		cut.setText("33.33");
		// 500 - 33.33 gives 466.67 as the final pay.
		assertEquals("466.67", ((android.widget.TextView) pay.findViewById(R.id.txt_final_pay_money)).getText().toString());
		cut.setText("150");
		// 500 - 150 is shown as "350.0", a different format from 466.67.
		assertEquals("350.0", ((android.widget.TextView) pay.findViewById(R.id.txt_final_pay_money)).getText().toString());
		// The right-hand title bar button saves to the server and then closes the screen.
		pay.findViewById(R.id.title_bar_right).performClick();
		SalesJobs.await(() -> pay.isFinishing());
		// Row 1 of the stub table is MP002, so this check relies on the stub's row order.
		java.util.Map<String, String> mp = StubServer.table("MARKETING_CUST").get(1);
		assertEquals("150", mp.get("EDEDUCTIONAMOUNT"));
		assertEquals("350.0", mp.get("FPAYAMOUNT"));
		// PAYMENT keeps its existing value; only the amounts change.
		assertEquals("支付", mp.get("PAYMENT"));
	}

	/** L5 电商抵扣先输入小数点：尚不是数字，界面不崩溃，实付不变 */
	@Test
	public void casePayLeadingPointIsIgnored() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("S001", true);
		UpdatePayActivity pay = SalesJobs.open(UpdatePayActivity.class, new Intent().putExtra("txtZxfy", "500")
				.putExtra("txtpaymoney", "200").putExtra("lastpay", "300").putExtra("mPid", "MP002"));
		EditText cut = (EditText) pay.findViewById(R.id.txt_pay_money);
		cut.setText(".");
		assertEquals(".", cut.getText().toString());
		// The final pay keeps its starting value, 300, the same as the lastpay extra.
		assertEquals("300", ((android.widget.TextView) pay.findViewById(R.id.txt_final_pay_money)).getText().toString());
	}

	/** L3 删除确认售点（部门主管从售点扫描查看）：有资产的售点服务器不许删；无资产的售点不填备注、确认后删除 */
	@Test
	public void confirmedSalePointIsDeletedOnlyWithoutAssets() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		// Writes a fixed role id into preferences after login, and the sale point screens read it
		// from there.
		android.preference.PreferenceManager.getDefaultSharedPreferences(SalesJobs.login("M001", false)).edit()
				.putString(com.cytarix.pec.model.PreferencesKey.key_roleId, "2626268328155cc601281dc7fca20088").commit();
		ScanSalepointActivity scan = SalesJobs.open(ScanSalepointActivity.class, new Intent());
		// Row 0 is a sale point with assets; row 1 has none.
		for (int row = 0; row < 2; row++) {
			for (android.support.v4.app.Fragment f : scan.getSupportFragmentManager().getFragments()) {
				// Only the confirmed-sale-point fragment's list and button are used.
				if (f instanceof com.cytarix.pec.fragment.ScanConSaleFragment) {
					((ListView) f.getView().findViewById(R.id.listView)).performItemClick(null, row, row);
					f.getView().findViewById(R.id.button_scan).performClick();
				}
			}
			ConSalepointActivity a = SalesJobs.open(ConSalepointActivity.class, shadowOf(scan).getNextStartedActivity());
			// The next tab holds the modify fragment with the delete button.
			a.findViewById(R.id.text_select_next).performClick();
			SalesJobs.idle();
			for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
				if (f instanceof com.cytarix.pec.fragment.ModifySalepointFragment) {
					f.getView().findViewById(R.id.button_delete).performClick();
				}
			}
			// Row 0 should produce a refusal toast; row 1 should produce a confirmation dialog.
			final boolean hasAssets = row == 0;
			SalesJobs.await(() -> hasAssets ? ShadowToast.getTextOfLatestToast() != null : ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		// Row 1 shows a dialog, not a toast, so the latest toast is still row 0's refusal.
		assertEquals("该客户有绑定资产或者正在申请资产中，无法删除！！！", ShadowToast.getTextOfLatestToast());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		// Deletion sets ACTIVE to 0 on C002, while C001, the customer with assets, stays at 1.
		assertEquals("0", SaleProductPlanTest.value("SELECT ACTIVE FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = ?", "C002"));
		assertEquals("1", SaleProductPlanTest.value("SELECT ACTIVE FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = ?", "C001"));
	}

	/** 定位到 (lat, lng)：百度定位的替身从 LocationManager 取位置 */
	static void fix(double lat, double lng) {
		android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The fix gets the current time, so it counts as fresh.
		android.location.Location l = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Enables the GPS provider first, so the simulated location reaches its listeners.
		shadowOf(lm).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(l);
	}

	/** 部门主管登录（只有部门主管与区域专员可维护售点），打开售点地图 */
	private static MenuSalePointActivity salePointMenu() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		android.preference.PreferenceManager.getDefaultSharedPreferences(SalesJobs.login("M001", false)).edit()
				.putString(com.cytarix.pec.model.PreferencesKey.key_roleId, "2626268328155cc601281dc7fca20088").commit();
		// The fix is set before the map opens, so its first location request gets a value.
		fix(31.2351, 121.4801);
		return SalesJobs.open(MenuSalePointActivity.class, new Intent());
	}

	/** L3 新建售点：不填名称不能保存；填好表单、不选上级客户确认后按定位保存为采集售点；扫描里查看，审核通过 */
	@Test
	public void newSalePointIsCollectedAndApproved() throws Exception {
		MenuSalePointActivity menu = salePointMenu();
		menu.findViewById(R.id.composer_button_place).performClick();
		SalesJobs.idle();
		final NewSalepointActivity n = SalesJobs.open(NewSalepointActivity.class, shadowOf(menu).getNextStartedActivity());
		// Saving with an empty name is refused.
		n.findViewById(R.id.button_save).performClick();
		assertEquals("请输入客户名称！", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.edit_custName)).setText("新开便利店");
		((EditText) n.findViewById(R.id.edit_custAddress)).setText("上海市黄浦区九江路1号");
		n.findViewById(R.id.edit_administrative_area).performClick();
		SalesJobs.idle();
		// The administrative area is accepted with the dialog's default choice; the stored value
		// is checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Index 1 is chosen in each of the three spinners; the stored value for two of them is
		// checked below.
		for (int id : new int[] { R.id.spinner_route_property, R.id.spinner_route_attribute, R.id.spinner_sale_location }) {
			((android.widget.Spinner) n.findViewById(id)).setSelection(1);
			SalesJobs.idle();
		}
		((android.widget.RadioButton) ((android.widget.RadioGroup) n.findViewById(R.id.rg_sale_pec_food)).getChildAt(0)).setChecked(true);
		((android.widget.RadioButton) ((android.widget.RadioGroup) n.findViewById(R.id.rg_sale_pec_drink)).getChildAt(1)).setChecked(true);
		n.findViewById(R.id.button_save).performClick();
		// The parent-customer dialog is closed with select and no parent chosen, so the save goes
		// on.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		// A new fix after the dialog supplies the coordinates the save uses.
		fix(31.2352, 121.4802);
		SalesJobs.await(() -> n.isFinishing());
		assertEquals(n.getString(R.string.message_save_success), ShadowToast.getTextOfLatestToast());
		// One concatenated query checks the area, two spinner codes and CHECK_STATUS '0' together.
		assertEquals("上海市-上海市-黄浦区|1|1", SaleProductPlanTest.value("SELECT PROVINCE || '-' || CITY || '-' || TOWN || '|' "
				+ "|| PATHWAY_ATTRIBUTE || '|' || SALE_POSITION FROM CUSTOMER_INFO_COLL WHERE CUST_NAME = ? AND CHECK_STATUS = '0'", "新开便利店"));

		// 扫描：采集售点页列出新售点，查看为只读；宿主按清单以审核模式（CHECKFLAG 1）打开，审核通过后它离开列表
		menu.findViewById(R.id.composer_button_scan).performClick();
		SalesJobs.idle();
		ScanSalepointActivity scan = SalesJobs.open(ScanSalepointActivity.class, shadowOf(menu).getNextStartedActivity());
		// Fragment 0 is the collected-sale-point page.
		android.support.v4.app.Fragment coll = scan.getSupportFragmentManager().getFragments().get(0);
		ListView list = (ListView) coll.getView().findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		coll.getView().findViewById(R.id.button_scan).performClick();
		Intent view = shadowOf(scan).getNextStartedActivity();
		CollSalepointActivity show = SalesJobs.open(CollSalepointActivity.class, view);
		assertEquals("新开便利店", ((EditText) show.findViewById(R.id.edit_custName)).getText().toString());
		// Opened without CHECKFLAG 1, the form is read-only.
		assertEquals(false, show.findViewById(R.id.edit_custName).isFocusable());
		// Reuses the same Intent, now with CHECKFLAG "1", to open the screen in review mode.
		final CollSalepointActivity check = SalesJobs.open(CollSalepointActivity.class, view.putExtra("CHECKFLAG", "1"));
		check.findViewById(R.id.button_sure_check).performClick();
		SalesJobs.idle();
		assertEquals("恭喜您,审核通过!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		assertTrue(check.isFinishing());
		// The scan list refreshes after the approval, so the reviewed sale point is gone from it.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("1|1|M001", SaleProductPlanTest.value("SELECT EXAMINE_STATUS || '|' || CHECK_STATUS || '|' || CHECKER "
				+ "FROM CUSTOMER_INFO_COLL WHERE CUST_NAME = ?", "新开便利店"));
	}

	/** L3 扫描确认售点（部门主管）：查看页确认售点；修改页改名称、经坐标框改坐标后保存 */
	@Test
	public void confirmedSalePointIsConfirmedAndEdited() throws Exception {
		MenuSalePointActivity menu = salePointMenu();
		menu.findViewById(R.id.composer_button_scan).performClick();
		SalesJobs.idle();
		ScanSalepointActivity scan = SalesJobs.open(ScanSalepointActivity.class, shadowOf(menu).getNextStartedActivity());
		// Switches to the confirmed tab, whose fragment is at index 1.
		scan.findViewById(R.id.text_select_next).performClick();
		SalesJobs.idle();
		android.support.v4.app.Fragment con = scan.getSupportFragmentManager().getFragments().get(1);
		((ListView) con.getView().findViewById(R.id.listView)).performItemClick(null, 1, 1);
		con.getView().findViewById(R.id.button_scan).performClick();
		Intent view = shadowOf(scan).getNextStartedActivity();
		ConSalepointActivity a = SalesJobs.open(ConSalepointActivity.class, view);
		// Confirming asks first; the positive button sends the confirmation.
		a.findViewById(R.id.button_confirm).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		assertEquals("确认成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		assertEquals("1|M001", SaleProductPlanTest.value("SELECT CONFIRM_STATUS || '|' || CONFIRMER FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = ?", "C002"));

		// 上级客户：已有的 P001 取消又勾回仍保留；新勾的 P002 再取消不保存
		android.database.sqlite.SQLiteDatabase db = new com.cytarix.framework.db.DBManager(RuntimeEnvironment.getApplication())
				.getConn(com.cytarix.framework.sync.config.ConfigSync.DbConnType.db_conn_type_file);
		// Adds P001 and P002 as active direct-sale customers, then links only P001 to C002 as a
		// parent.
		for (String p : new String[] { "P001", "P002" }) {
			db.execSQL("INSERT INTO CUSTOMER (CUST_ID, CUST_CODE, CUST_NAME, DIRECT_SALE, ACTIVE) VALUES (?, ?, ?, '1', '1')", new Object[] { p, p, p });
		}
		db.execSQL("INSERT INTO CUSTOMER_PARENT (CUST_ID, PARENT_CUST_ID, PARENT_SERIES, ACTIVE) VALUES ('C002', 'P001', '1', '1')");
		// Reopens the screen so it reads the parent data just inserted.
		a = SalesJobs.open(ConSalepointActivity.class, view);
		a.findViewById(R.id.text_select_next).performClick();
		SalesJobs.idle();
		View form = a.getSupportFragmentManager().getFragments().get(1).getView();
		// Each round toggles items 0 and 1 and closes with the negative button. After two rounds
		// P001 is checked again and P002 is unchecked, which the group_concat query below
		// confirms.
		for (int round = 0; round < 2; round++) {
			form.findViewById(R.id.edit_customer_parent).performClick();
			SalesJobs.idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			SalesJobs.idle();
		}
		((EditText) form.findViewById(R.id.edit_custName)).setText("联华超市（南京路店）");
		EditText point = (EditText) form.findViewById(R.id.et_sale_point_location);
		// An ACTION_UP touch on the location box opens the coordinate dialog.
		point.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.lat)).setText("31.236");
		((EditText) d.findViewById(R.id.lon)).setText("121.481");
		d.findViewById(R.id.confirm123).performClick();
		// Confirming writes the coordinates into the box as "(lat,lon)".
		assertEquals("(31.236,121.481)", point.getText().toString());
		form.findViewById(R.id.button_first).performClick();
		// The first save fails because the shelf count is empty.
		assertEquals("请输入食品品类货架节数！", ShadowToast.getTextOfLatestToast());
		String[] food = { "3", "100", "20" };
		int[] ids = { R.id.edit_food_shelf, R.id.edit_food_sell, R.id.edit_food_pec_sell };
		for (int k = 0; k < 3; k++) {
			((EditText) form.findViewById(ids[k])).setText(food[k]);
		}
		((android.widget.RadioButton) ((android.widget.RadioGroup) form.findViewById(R.id.rg_whether_pec_food)).getChildAt(0)).setChecked(true);
		((android.widget.RadioButton) ((android.widget.RadioGroup) form.findViewById(R.id.rg_whether_pec_drink)).getChildAt(1)).setChecked(true);
		form.findViewById(R.id.button_first).performClick();
		SalesJobs.idle();
		assertEquals("恭喜您,修改成功!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The edit marks the customer with SYNC_FLAG 1 and stores the new latitude.
		assertEquals("联华超市（南京路店）|1|31.236", SaleProductPlanTest.value("SELECT CUST_NAME || '|' || SYNC_FLAG || '|' || LATITUDE FROM CUSTOMER WHERE CUST_ID = ?", "C002"));
		assertEquals("3|1", SaleProductPlanTest.value("SELECT INSTANT_NOODLES_SHELF || '|' || WHETHER_FOOD_SALE FROM CUSTOMER_INFO_EXTENSIO WHERE CUST_ID = ?", "C002"));
		assertEquals("P001|1", SaleProductPlanTest.value("SELECT group_concat(PARENT_CUST_ID || '|' || ACTIVE) FROM CUSTOMER_PARENT WHERE CUST_ID = ?", "C002"));
	}

	/** L4 我的拜访与客户（业务员）：今天的任务在店附近开始拜访；明天的任务须先完成今天对该客户的拜访；客户档案确认后拜访 */
	@Test
	public void myVisitsAndCustomersStartVisits() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		// 业务员的拜访任务只有下面两条：今天 C001、明天 C002
		StubServer.table("VISIT_TASK").clear();
		java.util.Calendar day = java.util.Calendar.getInstance();
		for (String cust : new String[] { "C001", "C002" }) {
			// A fixed locale keeps the digits in the yyyyMMdd date stable.
			String date = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.CHINA).format(day.getTime());
			java.util.Map<String, String> task = new java.util.LinkedHashMap<String, String>();
			task.put("VISIT_TASK_ID", "MY-" + cust);
			task.put("CUST_ID", cust);
			task.put("EMP_CODE", "S001");
			task.put("STATUS", "0");
			// Each plan spans the whole day, from 000000 to 235959.
			task.put("PLAN_S_DT", date + "000000");
			task.put("PLAN_E_DT", date + "235959");
			task.put("ACTIVE", "1");
			StubServer.upsert("VISIT_TASK", task);
			// Moves the date forward one day, so C001 falls on today and C002 on tomorrow.
			day.add(java.util.Calendar.DAY_OF_MONTH, 1);
		}
		SalesJobs.login("S001", true);
		final MenuCustVisitActivity menu = SalesJobs.open(MenuCustVisitActivity.class, new Intent());
		android.support.v4.app.Fragment visits = menu.getSupportFragmentManager().getFragments().get(0);
		// Child fragment 0 of the visits page holds today's list.
		ListView today = (ListView) visits.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		assertEquals(1, today.getAdapter().getCount());
		today.performItemClick(null, 0, 0);
		// The location is set after the tap, and the test waits until the visit screen is started
		// with task MY-C001.
		fix(31.2351, 121.4801);
		SalesJobs.await(() -> shadowOf(menu).peekNextStartedActivity() != null);
		assertEquals("MY-C001", ((VisitDetailEntity) shadowOf(menu).getNextStartedActivity().getSerializableExtra("VisitDetail")).getVISIT_TASK_ID());

		visits.getView().findViewById(R.id.tab_tomorrow).performClick();
		SalesJobs.idle();
		// After the tab switch, tomorrow's list is child fragment 1.
		ListView tomorrow = (ListView) visits.getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
		assertEquals(1, tomorrow.getAdapter().getCount());
		tomorrow.performItemClick(null, 0, 0);
		// Tomorrow's C002 task is blocked because today's visit is not finished.
		assertEquals("今日拜访尚未完成，无法执行该步操作！", ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.id_tab_cust).performClick();
		SalesJobs.idle();
		ListView custs = (ListView) menu.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		// Position 1 is C002, and the visit Intent below carries C002 as its customer.
		custs.performItemClick(null, 1, 1);
		// Confirming the customer profile starts the visit screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SalesJobs.idle();
		Intent visit = shadowOf(menu).getNextStartedActivity();
		assertEquals(CustVisitActivity.class.getName(), visit.getComponent().getClassName());
		assertEquals("C002", ((SalePointEntity) visit.getSerializableExtra("CustInfo")).getCUST_ID());
	}
}
