/*
 * Drives the product-sale module (0414) and the plan-allotment module (0415) end to end under
 * Robolectric, with account M001 logged in against the stub server. Each test opens its module by
 * sending a bridge prompt through SalesJobs.startModule and builds the started activity with
 * SalesJobs.open. It then clicks views, hands activity results back by hand with receiveResult,
 * and drains the main looper with SalesJobs.idle before asserting on toasts, dialog texts, local
 * database rows and rows the stub server received. The static helpers value, find, collect and
 * syncEnds query the local database, walk view trees and wait for the sync result dialog.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;
import android.widget.ListView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.view.CheckItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J10 售卖产品（0414）与 J11 计划分配（0415）：主管登录同步后，从桥打开 */
@RunWith(RobolectricTestRunner.class)
public class SaleProductPlanTest {

	/**
	 * The stub server must be listening before SalesJobs.login, because login runs a real
	 * initialization sync against it; passing false as roleFlg selects the manager sync package.
	 */
	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
	}

	@After
	public void tearDown() {
		// Stopping the server after each test lets the next setUp start it again on the same
		// default port.
		StubServer.stop();
	}

	/**
	 * Runs a parameterized query through a new DBManager on the application's database and returns
	 * the first column of the first row as a string, or null when no row matches. The cursor is
	 * closed in finally even if reading fails. Example: the SYNC_FLAG query for P002 yields "1"
	 * right after the local save and "0" once sync has uploaded the row.
	 */
	static String value(String sql, String... args) {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 添加两个产品，一个价格空着：提示不能为空；填上后保存到本部门销售产品 */
	@Test
	public void saleProductsAreAddedPricedAndSaved() throws Exception {
		// startModule returns the intent the main page started for code 0414; the activity is then
		// built from it directly instead of being launched by the system.
		Intent i = SalesJobs.startModule("{\"modelName\":\"支付商品\",\"modelCode\":\"0414\"}");
		MenuProductChooseActivity menu = SalesJobs.open(MenuProductChooseActivity.class, i);
		menu.findViewById(R.id.add_product).performClick();
		// Clicking add_product only records the started intent in the shadow, so the picker has to
		// be built by hand from that intent.
		Intent add = shadowOf(menu).getNextStartedActivity();
		AddProductActivity picker = SalesJobs.open(AddProductActivity.class, add);
		ListView list = (ListView) picker.findViewById(R.id.listView);
		// The synced data gives the picker two products, and clicking positions 0 and 1 selects
		// both.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		picker.findViewById(R.id.button_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// Robolectric does not deliver the picker's result by itself, so its result code and
		// intent are passed to the menu activity, which then adds one row per chosen product.
		shadowOf(menu).receiveResult(add, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		SalesJobs.idle();

		// 每个产品一行：进货价、售卖价（都先填产品价格）
		List<EditText> edits = new ArrayList<EditText>();
		// collect walks layout_content depth first, so the four fields come in row order: two
		// fields for the first product, then two for the second. Index 1 is therefore the first
		// product's sale price and index 3 the second product's.
		collect(menu.findViewById(R.id.layout_content), edits);
		assertEquals(4, edits.size());
		// The fields are prefilled from the product's price, which is 3.5 for the first product.
		assertEquals("3.5", edits.get(0).getText().toString());
		// Emptying the second product's sale price makes save stop with a toast that names the
		// product, and nothing is written.
		edits.get(3).setText("");
		menu.findViewById(R.id.save_product).performClick();
		assertEquals("红烧牛肉面的售卖价格不能为空！", ShadowToast.getTextOfLatestToast());

		// With both sale prices filled, save succeeds. The 4.0 typed into the first product's
		// sale-price field is what DEPT_PRODUCT stores as ORDER_PRICE for D001/P001, and each
		// saved row keeps SYNC_FLAG 1 until it is uploaded.
		edits.get(1).setText("4.0");
		edits.get(3).setText("5.0");
		menu.findViewById(R.id.save_product).performClick();
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("4.0", value("SELECT ORDER_PRICE FROM DEPT_PRODUCT WHERE DEPT_CODE = ? AND PRODUCT_ID = ?", "D001", "P001"));
		assertEquals("1", value("SELECT SYNC_FLAG FROM DEPT_PRODUCT WHERE PRODUCT_ID = ?", "P002"));

		// 数据同步（0412）把两个产品都传到服务器
		SalesJobs.startModule("{\"modelName\":\"数据同步\",\"modelCode\":\"0412\"}");
		// await polls until the sync thread has cleared P002's SYNC_FLAG to 0, advancing the main
		// looper between polls so the sync's posted callbacks run.
		SalesJobs.await(() -> "0".equals(value("SELECT SYNC_FLAG FROM DEPT_PRODUCT WHERE PRODUCT_ID = ?", "P002")));
		// The flag can change before the sync task shows its result dialog, so the test also waits
		// for the dialog.
		syncEnds();
		String uploaded = "";
		// Joins every DEPT_PRODUCT row held by the stub server as id=price; the expected string
		// assumes the stub table lists P001 before P002 and holds no other rows.
		for (java.util.Map<String, String> r : StubServer.table("DEPT_PRODUCT")) {
			uploaded += r.get("PRODUCT_ID") + "=" + r.get("ORDER_PRICE") + ";";
		}
		assertEquals("P001=4.0;P002=5.0;", uploaded);
	}

	/** 门店计划保存；自定义分组：起名、选产品、给业务员分配数量和金额 */
	@Test
	public void monthlyPlanIsAllotted() throws Exception {
		// The plan month is the first six characters of DateTimeUtils.GenerateDate(), the value
		// the PALN_DATE columns are matched against below.
		String month = DateTimeUtils.GenerateDate().substring(0, 6);
		Intent i = SalesJobs.startModule("{\"modelName\":\"计划分配\",\"modelCode\":\"0415\"}");
		MenuPlanAllotActivity plan = SalesJobs.open(MenuPlanAllotActivity.class, i);
		((EditText) plan.findViewById(R.id.store_count)).setText("20000");
		// Saving the store target writes PLAN_STORE for the month exactly as typed ("20000") and
		// reports success in a dialog's textView_content.
		plan.findViewById(R.id.text_save).performClick();
		assertEquals("恭喜您,分配成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_content)).getText());
		assertEquals("20000", value("SELECT PLAN_MONEY FROM PLAN_STORE WHERE PALN_DATE = ?", month));

		// Switching to the product tab posts work, so the looper is drained before choose_product
		// is clicked.
		plan.findViewById(R.id.tab_product).performClick();
		SalesJobs.idle();
		plan.findViewById(R.id.choose_product).performClick();
		// choose_product first opens a dialog for the group name. Confirming it empty only gives a
		// toast, so choose_product is clicked again to get a fresh dialog.
		Dialog name = ShadowDialog.getLatestDialog();
		name.findViewById(R.id.button_select).performClick();
		assertEquals("必须填写类型名称！", ShadowToast.getTextOfLatestToast());
		plan.findViewById(R.id.choose_product).performClick();
		name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.group_name)).setText("春季主推");
		name.findViewById(R.id.button_select).performClick();
		SalesJobs.idle();

		// Naming the group starts ChooseProductActivity. Its product rows are collected as
		// CheckItemView instances, and the first two are clicked to check them.
		ChooseProductActivity choose = SalesJobs.open(ChooseProductActivity.class, shadowOf(plan).getNextStartedActivity());
		List<View> rows = new ArrayList<View>();
		find(choose.findViewById(R.id.product_listView), CheckItemView.class, rows);
		rows.get(0).performClick();
		rows.get(1).performClick();
		// button_assign saves the custom group with PRICE formatted to two decimals. In the
		// maintained-group test, P001 alone is 3.50 and P002 alone is 4.50, so the 4.00 expected
		// here is their average: (3.50 + 4.50) / 2.
		choose.findViewById(R.id.button_assign).performClick();
		SalesJobs.idle();
		assertEquals("4.00", value("SELECT PRICE FROM PLAN_CUSTOM_GROUP WHERE CUSTOM_GROUP_NAME = ?", "春季主推"));

		// Saving the group also starts AssignTargetActivity; its person list has a quantity field
		// followed by a money field for each other member of the department.
		Intent toAssign = shadowOf(choose).getNextStartedActivity();
		AssignTargetActivity assign = SalesJobs.open(AssignTargetActivity.class, toAssign);
		List<View> edits = new ArrayList<View>();
		find(assign.findViewById(R.id.layout_person_item), EditText.class, edits);
		// 本部门的另一人（业务员 S001）：数量、金额
		assertEquals(2, edits.size());
		((EditText) edits.get(0)).setText("30");
		((EditText) edits.get(1)).setText("105");
		// Saving first shows a confirmation dialog whose button_select must be clicked before the
		// allotment is written; a second dialog then reports success.
		assign.findViewById(R.id.button_save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		SalesJobs.idle();
		assertEquals("恭喜您,分配成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_content)).getText());
		// The PLAN_ALLOT row is matched by salesman, quantity and month, so the 105 must have been
		// stored together with quantity 30 in the current month.
		assertEquals("105", value("SELECT PLAN_MONEY FROM PLAN_ALLOT WHERE SALE_EMP_CODE = ? AND PLAN_QTY_F = ? AND PALN_DATE = ?",
				"S001", "30", month));
		// 再打开这次分配（编辑）：点一下金额不输入就离开，金额仍是 105
		AssignTargetActivity edit = SalesJobs.open(AssignTargetActivity.class, new Intent(toAssign).putExtra("isAssign", true));
		edits.clear();
		find(edit.findViewById(R.id.layout_person_item), EditText.class, edits);
		EditText price = (EditText) edits.get(1);
		assertEquals("105", price.getText().toString());
		// The field's own focus listener is called with true and then false, which exercises its
		// enter and leave handling without any real focus movement.
		price.getOnFocusChangeListener().onFocusChange(price, true);
		price.getOnFocusChangeListener().onFocusChange(price, false);
		assertEquals("105", price.getText().toString());

		// 数据同步（0412）上传后，本部门当天的报表（0417）列出本月的分配
		SalesJobs.startModule("{\"modelName\":\"数据同步\",\"modelCode\":\"0412\"}");
		// Waits until the stub server holds at least one PLAN_ALLOT row, then for the sync result
		// dialog.
		SalesJobs.await(() -> !StubServer.table("PLAN_ALLOT").isEmpty());
		syncEnds();
		// The report activity only records the URL it loaded into web_show. Fetching that URL from
		// the stub server and finding a <td>105</td> cell shows the uploaded allotment reached the
		// report.
		MenuReportFormActivity report = SalesJobs.open(MenuReportFormActivity.class, SalesJobs.startModule("{\"modelName\":\"报表\",\"modelCode\":\"0417\"}"));
		String page = com.cytarix.pec.util.NetUtils.httpGet(shadowOf((android.webkit.WebView) report.findViewById(R.id.web_show)).getLastLoadedUrl());
		assertTrue(page, page.contains("<td>105</td>"));
	}

	/** 业务员分配：金额框点进去又离开、没有输入，原来填的金额不变，照此保存 */
	@Test
	public void businessMoneyKeptWhenFocusLeavesEmpty() throws Exception {
		MenuPlanAllotActivity plan = SalesJobs.open(MenuPlanAllotActivity.class,
				SalesJobs.startModule("{\"modelName\":\"计划分配\",\"modelCode\":\"0415\"}"));
		// tab_business shows the per-salesman money field business_count.
		plan.findViewById(R.id.tab_business).performClick();
		SalesJobs.idle();
		EditText money = (EditText) plan.findViewById(R.id.business_count);
		money.setText("500");
		// Entering and leaving the field while it already holds 500 must leave the text unchanged.
		money.getOnFocusChangeListener().onFocusChange(money, true);
		money.getOnFocusChangeListener().onFocusChange(money, false);
		assertEquals("500", money.getText().toString());
		plan.findViewById(R.id.text_save).performClick();
		// The confirmation dialog's button_select commits the save, after which PLAN_BUSINESS
		// holds 500 for S001.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		SalesJobs.idle();
		assertEquals("500", value("SELECT PLAN_MONEY FROM PLAN_BUSINESS WHERE SALE_EMP_CODE = ?", "S001"));
	}

	/** J29 本月已有方案组（纯牛奶）：点开维护产品，不选就删除：提示；添加方便面后均价随之变化；删掉牛奶后只剩方便面；再去分配 */
	@Test
	public void planGroupProductsAreMaintained() throws Exception {
		// Seeds group G1, holding only P001 at price 3.50, through ManagerDB before the plan
		// screen is opened.
		com.cytarix.pec.model.PLanCustomGroupEntity g = new com.cytarix.pec.model.PLanCustomGroupEntity();
		g.setPLAN_CUSTOM_GROUP_ID("G1");
		g.setCUSTOM_GROUP_NAME("夏季主推");
		g.setPLAN_CUSTOM_GROUP_PRODUCTID("P001");
		g.setPRICE("3.50");
		new com.cytarix.pec.logic.ManagerDB(RuntimeEnvironment.getApplication()).savePlanCustomGroup(g);
		MenuPlanAllotActivity plan = SalesJobs.open(MenuPlanAllotActivity.class,
				SalesJobs.startModule("{\"modelName\":\"计划分配\",\"modelCode\":\"0415\"}"));
		plan.findViewById(R.id.tab_product).performClick();
		SalesJobs.idle();
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) plan.findViewById(R.id.expandlist);
		// Clicking flat list position 1 in the expandable list starts ScanGroupProActivity, which
		// is built from the recorded intent.
		groups.performItemClick(null, 1, 0);
		SalesJobs.idle();
		ScanGroupProActivity scan = SalesJobs.open(ScanGroupProActivity.class, shadowOf(plan).getNextStartedActivity());
		// Delete with no row checked is refused with a toast and changes nothing.
		scan.findViewById(R.id.button_delete).performClick();
		assertEquals("请至少选择一种产品！", ShadowToast.getTextOfLatestToast());

		scan.findViewById(R.id.button_add).performClick();
		// button_add starts the picker for a result, so its intent is read with
		// getNextStartedActivityForResult and the picker's code and data are passed back by hand.
		ShadowActivity.IntentForResult add = shadowOf(scan).getNextStartedActivityForResult();
		AddProductActivity picker = SalesJobs.open(AddProductActivity.class, add.intent);
		((ListView) picker.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		picker.findViewById(R.id.button_select).performClick();
		shadowOf(scan).receiveResult(add.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		SalesJobs.idle();
		assertEquals("添加商品成功！", ShadowToast.getTextOfLatestToast());
		// The product ids become the comma-joined P001,P002, and PRICE is recomputed as their
		// average: (3.50 + 4.50) / 2 = 4.00.
		assertEquals("P001,P002|4.00", value("SELECT PLAN_CUSTOM_GROUP_PRODUCTID || '|' || PRICE FROM PLAN_CUSTOM_GROUP WHERE PLAN_CUSTOM_GROUP_ID = ?", "G1"));

		List<View> rows = new ArrayList<View>();
		find(scan.findViewById(R.id.product_listView), CheckItemView.class, rows);
		assertEquals(2, rows.size());
		assertEquals("乳饮", ((TextView) scan.findViewById(R.id.text_target_type_name)).getText().toString());
		// Row 0 is P001, so deleting it leaves P002 alone and PRICE drops to that product's 4.50.
		rows.get(0).performClick();
		scan.findViewById(R.id.button_delete).performClick();
		SalesJobs.idle();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("P002|4.50", value("SELECT PLAN_CUSTOM_GROUP_PRODUCTID || '|' || PRICE FROM PLAN_CUSTOM_GROUP WHERE PLAN_CUSTOM_GROUP_ID = ?", "G1"));
		// button_assign starts AssignTargetActivity; the component name is checked before the
		// activity is built.
		scan.findViewById(R.id.button_assign).performClick();
		Intent toAssign = shadowOf(scan).getNextStartedActivity();
		assertEquals(AssignTargetActivity.class.getName(), toAssign.getComponent().getClassName());
		// 分配的是方案组现在的产品（P002），不是打开界面时的 P001
		AssignTargetActivity assign = SalesJobs.open(AssignTargetActivity.class, toAssign);
		List<View> edits = new ArrayList<View>();
		find(assign.findViewById(R.id.layout_person_item), EditText.class, edits);
		((EditText) edits.get(0)).setText("10");
		((EditText) edits.get(1)).setText("45");
		assign.findViewById(R.id.button_save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		SalesJobs.idle();
		// The allotment row is found by PRODUCT_KIND, which holds the group id G1, together with
		// salesman S001.
		assertEquals("P002", value("SELECT PRODUCT_ID FROM PLAN_ALLOT WHERE PRODUCT_KIND = ? AND SALE_EMP_CODE = ?", "G1", "S001"));
	}

	/** 同步任务结束（结果框弹出），不留到下一个测试 */
	static void syncEnds() throws Exception {
		// Polls through SalesJobs.await until the latest dialog's textView_content starts with the
		// sync title text. No dialog, or a dialog without that view, counts as not done, and await
		// fails once its time limit runs out.
		SalesJobs.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView t = d == null ? null : (TextView) d.findViewById(R.id.textView_content);
			return t != null && t.getText().toString().startsWith("数据同步");
		});
	}

	/**
	 * Depth-first walk that collects views of the given type in child order. A matching view is
	 * added without searching inside it, so a CheckItemView's own children are never collected.
	 * Views that are neither a match nor a ViewGroup are skipped.
	 */
	static void find(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
	}

	/**
	 * The same walk as find, fixed to EditText, so a match's children are not searched either.
	 */
	static void collect(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
