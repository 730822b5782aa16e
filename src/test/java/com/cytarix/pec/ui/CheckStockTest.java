/*
 * End-to-end Robolectric tests of the stock-check module, run against an in-process StubServer
 * that setUp starts and tearDown stops around every test. Each test logs in through LoginActivity
 * and opens module 0407 by handing the main WebView's chrome client a JSON callHandler prompt. It
 * then walks the activities itself: it takes each next started intent, asserts the target class
 * and builds that activity, passing results back with receiveResult where a screen was started for
 * a result. Location fixes, number-pad input and camera photos are simulated by helpers. Outcomes
 * are read from toasts, list adapters, the local database, or the stub server's tables after
 * module 0412 syncs.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.DateTimeUtils;
import com.cytarix.pec.util.SDCardUtils;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * 门店盘点（0407）：登录、同步后由H5页面经桥启动；业务员盘点计划任务并由下次同步上传、自建任务、查看汇总，
 * 主管下载部门盘点客户后盘点；以及任务列表、定位、数量和照片的检查
 */
@RunWith(RobolectricTestRunner.class)
public class CheckStockTest {

	/**
	 * The Robolectric application, set in setUp. Instance helpers use it for system services, the
	 * image temp path and the local database.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The stub server must be up before login, because login waits for its initial sync before
		// the main page opens.
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		// Granting these permissions up front means the app's runtime checks for phone state,
		// camera, storage and location all pass.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Gives TelephonyManager a fixed device id and reports external storage as mounted.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	/** 业务员盘点计划任务：先空保存、相机未出照片，再录两个产品、拍两张照片完成；下次同步把盘点上传到服务器 */
	@Test
	public void salesmanChecksPlannedTaskAndSyncUploadsIt() throws Exception {
		// 种子数据中业务员今天的计划盘点任务 VT001（C001）
		MainWebView main = login("S001");
		MenuCheckStockActivity menu = stockMenu(main, MenuCheckStockActivity.class);
		// Page 0 is the task list, and the seeded planned task is expected to be its only entry.
		ListView tasks = list(menu, 0);
		assertEquals(1, tasks.getAdapter().getCount());

		CheckStockProductActivity product = openTask(menu, 0, 31.2351, 121.4801);
		ListView products = (ListView) product.findViewById(R.id.lv_product);
		assertEquals(2, products.getAdapter().getCount());
		// Saving from the title bar before any count is entered is refused with the no-data toast.
		product.findViewById(R.id.title_bar_right).performClick();
		idle(20);
		assertEquals("无数据产生！", ShadowToast.getTextOfLatestToast());
		// 第一个产品的正常品用数字键盘录 5+3
		type(row(products, 0).findViewById(R.id.product_zcp_count), R.id.button5, R.id.button_add, R.id.button3);
		// 第二个产品进明细：正常品 12，本月即期品 4
		row(products, 1).findViewById(R.id.detail_btn).performClick();
		// The detail screen is launched by the product row. back() later saves it and returns its
		// result to the product screen.
		CheckStockDataActivity data = next(product, CheckStockDataActivity.class);
		type(data.findViewById(R.id.et_zcp_count), R.id.button1, R.id.button2);
		ListView months = (ListView) data.findViewById(R.id.lv_product_month);
		type(row(months, 0).findViewById(R.id.product_jqp_count), R.id.button4);
		back(product, data);

		product.findViewById(R.id.nextBtn).performClick();
		idle(20);
		TakePictureActitity picture = next(product, TakePictureActitity.class);
		InventoryPhotoActivity photos = photos(picture);
		photos.findViewById(R.id.take_picture_1).performClick();
		// The first camera result arrives before any file exists at the temp path, so the app
		// reports the photo as missing.
		Intent camera = shadowOf(photos).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals("照片不存在！", ShadowToast.getTextOfLatestToast());
		// Two real shots follow: 640×480 and 480×360, both with EXIF. A filled slot's button
		// switches to the retake label.
		shoot(photos, R.id.take_picture_1, 640, true);
		shoot(photos, R.id.take_picture_2, 480, true);
		assertEquals("重拍", ((Button) photos.findViewById(R.id.take_picture_2)).getText().toString());
		photos.findViewById(R.id.nextBtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(photos.isFinishing());
		((RadioButton) ((RadioGroup) picture.findViewById(R.id.rg_finall_data)).getChildAt(0)).setChecked(true);
		((EditText) picture.findViewById(R.id.edit_remark)).setText("货架整齐");
		picture.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertTrue(picture.isFinishing());
		// Finishing step two updates the task in the still-open list's adapter to STATUS 2.
		assertEquals("2", task(tasks, 0).getSTATUS());

		// The sync helper returns once INVENTORY_TABLE holds a row, and the asserts below read the
		// uploaded rows.
		sync(main);
		assertEquals("2", server("VISIT_TASK", "VISIT_TASK_ID", "VT001").get("STATUS"));
		Map<String, String> inv = server("INVENTORY_TABLE", "VISIT_TASK_ID", "VT001");
		assertEquals("货架整齐", inv.get("REMARK"));
		assertEquals("1", inv.get("FINALLY"));
		String id = inv.get("INVENTORY_ID");
		Map<String, String> p1 = server("INVENTORY_DETAIL_SUMMARY", "PRODUCT_ID", "P001");
		assertEquals(id, p1.get("INVENTORY_ID"));
		// P001's normal count is the evaluated 5 + 3 = 8, and the typed expression itself is kept
		// in ZCPJL.
		assertEquals("8", p1.get("ZCP"));
		assertEquals("5+3", p1.get("ZCPJL"));
		Map<String, String> p2 = server("INVENTORY_DETAIL_SUMMARY", "PRODUCT_ID", "P002");
		assertEquals("12", p2.get("ZCP"));
		assertEquals("4", p2.get("JQP"));
		// The current month's detail row (MonthsBeforeNow(0)) carries the 4 near-expiry units
		// typed on month row 0.
		assertEquals("4", server("INVENTORY_DETAIL", "INVENTORY_MONTH", DateTimeUtils.MonthsBeforeNow(0)).get("JQP"));
		// PHOTO_NAME holds the photo names separated by commas, one for each shot taken.
		assertEquals(2, server("INVENTORY_PHOTO", "INVENTORY_ID", id).get("PHOTO_NAME").split(",").length);
	}

	/** 自建盘点任务：已有计划任务的客户不能自建，另一个客户建成后出现在任务页 */
	@Test
	public void salesmanCreatesOwnTask() throws Exception {
		// Plans today's task at C001 for S001, so a self-made task for C001 must be refused.
		planTask("VT001", "C001", "1000001", DateTimeUtils.GenerateBeginDate(), "0");
		MenuCheckStockActivity menu = stockMenu(login("S001"), MenuCheckStockActivity.class);
		// Switches to the customer tab, which is read as list page 1 after the wait.
		SalesJobs.tap(menu.findViewById(R.id.btn_tab_cust));
		idle(50);
		ListView custs = list(menu, 1);
		assertEquals(2, custs.getAdapter().getCount());
		click(custs, cust(custs, "C001"));
		confirm();
		// The refusal is an alert message rather than a toast, so the test polls the latest alert
		// dialog's message.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && "已有计划任务，不能自建任务".equals(shadowOf(d).getMessage().toString());
			}
		});
		click(custs, cust(custs, "C002"));
		confirm();
		waitFor(toast("创建盘点任务成功！"));
		idle(50);
		ListView tasks = list(menu, 0);
		assertEquals(2, tasks.getAdapter().getCount());
		// The new task follows the planned one. It carries inventory-customer code 1000002 in
		// FILLER1 and has not been started (STATUS 0).
		assertEquals("1000002", task(tasks, 1).getFILLER1());
		assertEquals("0", task(tasks, 1).getSTATUS());
	}

	/** 完成的盘点可查看汇总；上传后再看只能浏览，不能修改 */
	@Test
	public void finishedTaskShowsSummaryAndIsReadOnlyOnceUploaded() throws Exception {
		planTask("VT001", "C001", "1000001", DateTimeUtils.GenerateBeginDate(), "0");
		MainWebView main = login("S001");
		MenuCheckStockActivity menu = stockMenu(main, MenuCheckStockActivity.class);
		CheckStockProductActivity product = openTask(menu, 0, 31.2351, 121.4801);
		ListView products = (ListView) product.findViewById(R.id.lv_product);
		type(row(products, 0).findViewById(R.id.product_zcp_count), R.id.button7);
		type(row(products, 1).findViewById(R.id.product_jqp_count), R.id.button3);
		product.findViewById(R.id.nextBtn).performClick();
		idle(20);
		TakePictureActitity picture = next(product, TakePictureActitity.class);
		// Step two is finished without any photo. The task is then clicked as a completed one,
		// which offers a view-mode choice.
		picture.findViewById(R.id.nextBtn).performClick();
		idle(20);

		ListView tasks = list(menu, 0);
		click(tasks, 0);
		chooseView(1);
		// The summary lists one row per counted product: 2 here.
		ListView rows = (ListView) next(menu, InventotySummaryAvtivity.class).findViewById(R.id.lv_product_summary);
		assertEquals(2, rows.getAdapter().getCount());

		sync(main);
		// Clicking text_select_first reloads the task list so the entry reflects the upload. Its
		// SYNC_FLAG is then expected to be "0".
		menu.findViewById(R.id.text_select_first).performClick();
		idle(50);
		assertEquals("0", task(tasks, 0).getSYNC_FLAG());
		click(tasks, 0);
		chooseView(0);
		CheckStockProductActivity view = next(menu, CheckStockProductActivity.class);
		ListView viewed = (ListView) view.findViewById(R.id.lv_product);
		// After upload, the plain view is read-only: counts and search are disabled and the
		// title-bar save has no listener.
		assertFalse(row(viewed, 0).findViewById(R.id.product_zcp_count).isEnabled());
		assertFalse(view.findViewById(R.id.title_bar_right).hasOnClickListeners());
		assertFalse(view.findViewById(R.id.edit_search).isEnabled());
	}

	/** 主管下载本部门的盘点客户和产品，自建任务后盘点（首次盘点的客户记下定位坐标），同步上传 */
	@Test
	public void supervisorDownloadsDeptCustomersAndChecks() throws Exception {
		MainWebView main = login("M001");
		MenuCheckStockActivity01 menu = stockMenu(main, MenuCheckStockActivity01.class);
		// The title opens the department download screen. The test builds it from the captured
		// intent and later forwards only its result code, with no data.
		menu.findViewById(R.id.text_title).performClick();
		Intent download = shadowOf(menu).getNextStartedActivity();
		final CkeckStockDownloadDataActivity dl = Robolectric.buildActivity(CkeckStockDownloadDataActivity.class, download).setup().get();
		ListView depts = (ListView) dl.findViewById(R.id.listv_checkstock_download_data);
		assertEquals(1, depts.getAdapter().getCount());
		click(depts, 0);
		confirm();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn) != null;
			}
		});
		// The right-hand button of the custom dialog starts the download. The screen finishing is
		// the signal that parsing is done.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return dl.isFinishing();
			}
		});
		assertEquals("数据解析完成！", ShadowToast.getTextOfLatestToast());
		shadowOf(menu).receiveResult(download, shadowOf(dl).getResultCode(), null);
		idle(50);
		SalesJobs.tap(menu.findViewById(R.id.btn_tab_cust));
		idle(50);
		ListView custs = list(menu, 1);
		assertEquals(2, custs.getAdapter().getCount());

		click(custs, cust(custs, "C002"));
		// The supervisor's confirmation is a custom layout, so its button_select is clicked
		// instead of a positive button.
		assertEquals("是否盘点该客户？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select).performClick();
		waitFor(toast("创建盘点任务成功！"));
		idle(50);
		// 本部门的任务：业务员的计划任务 VT001 在前，主管新建的在后
		ListView tasks = list(menu, 0);
		assertEquals(2, tasks.getAdapter().getCount());
		// The department task list shows the salesman's seeded VT001 first and the supervisor's
		// new task at position 1.
		assertEquals("VT001", task(tasks, 0).getVISIT_TASK_ID());
		CheckStockProductActivity product = openTask(menu, 1, 31.2381, 121.4751);
		ListView products = (ListView) product.findViewById(R.id.lv_product);
		type(row(products, 0).findViewById(R.id.product_zcp_count), R.id.button6);
		type(row(products, 1).findViewById(R.id.product_jqp_count), R.id.button2);
		product.findViewById(R.id.nextBtn).performClick();
		idle(20);
		TakePictureActitity01 picture = next(product, TakePictureActitity01.class);
		InventoryPhotoActivity photos = photos(picture);
		shoot(photos, R.id.take_picture_1, 640, true);
		photos.findViewById(R.id.nextBtn).performClick();
		picture.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertEquals("2", task(tasks, 1).getSTATUS());
		// The first on-site check of C002 writes the fix's latitude to its INVENTORY_CUSTOMER row.
		assertEquals("31.2381", local("SELECT LATITUDE FROM INVENTORY_CUSTOMER WHERE CUST_ID = ?", "C002"));

		sync(main);
		Map<String, String> inv = server("INVENTORY_TABLE", "CUST_NO", "C002");
		// The upload carries the supervisor's own employee code and department.
		assertEquals("M001", inv.get("CREATE_EMP_CODE"));
		assertEquals("D001", inv.get("FIRM_DEPT_CODE"));
		assertEquals("6", server("INVENTORY_DETAIL_SUMMARY", "PRODUCT_ID", "P001").get("ZCP"));
		assertEquals("2", server("VISIT_TASK", "CUST_ID", "C002").get("STATUS"));
	}

	/** 任务页只列本部门今天起的未作废任务（有对应盘点客户），搜索按客户名称过滤 */
	@Test
	public void taskListShowsTodaysTasksOfInventoryCustomers() throws Exception {
		String today = DateTimeUtils.GenerateBeginDate();
		planTask("VT001", "C001", "1000001", today, "0");
		planTask("VT002", "C002", "1000002", today, "1");
		// Only VT001 and VT002 are expected to be listed. VT003 starts at getOriginateTime(3),
		// VT004 has STATUS 3, and VT005's code 9999999 is expected to match no inventory customer.
		planTask("VT003", "C001", "1000001", DateTimeUtils.getOriginateTime(3), "0");
		planTask("VT004", "C001", "1000001", today, "3");
		planTask("VT005", "C002", "9999999", today, "0");
		MenuCheckStockActivity menu = stockMenu(login("S001"), MenuCheckStockActivity.class);
		ListView tasks = list(menu, 0);
		assertEquals(2, tasks.getAdapter().getCount());
		assertEquals("VT001", task(tasks, 0).getVISIT_TASK_ID());
		assertEquals("VT002", task(tasks, 1).getVISIT_TASK_ID());
		((EditText) menu.findViewById(R.id.edit_search)).setText("联华");
		idle(50);
		assertEquals(1, tasks.getAdapter().getCount());
		assertEquals("VT002", task(tasks, 0).getVISIT_TASK_ID());
	}

	/** 定位：超出 200 米不能盘点；非实地盘点要求客户已有坐标；首次实地盘点记下坐标 */
	@Test
	public void locationRules() throws Exception {
		String today = DateTimeUtils.GenerateBeginDate();
		planTask("VT001", "C001", "1000001", today, "0");
		planTask("VT002", "C002", "1000002", today, "0");
		MenuCheckStockActivity menu = stockMenu(login("S001"), MenuCheckStockActivity.class);
		ListView tasks = list(menu, 0);
		click(tasks, 0);
		// A fix far from C001 is expected to fall outside the allowed range, so no activity is
		// started.
		fix(31.2400, 121.4900);
		assertEquals("位置不符，超出范围！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		// Switches away from on-site checking. C002 has no stored coordinates yet, so confirming
		// the check is refused with the on-site-required toast.
		menu.findViewById(R.id.text_select_next).performClick();
		idle(50);
		click(tasks, 1);
		confirm();
		assertEquals("盘点客户需要定位,请选择实地！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(menu).getNextStartedActivity());

		// Back in on-site mode, opening C002 stores the fix's longitude and moves VT002 to STATUS
		// 1.
		menu.findViewById(R.id.text_select_first).performClick();
		idle(50);
		assertNotNull(openTask(menu, 1, 31.2381, 121.4751));
		assertEquals("121.4751", local("SELECT LONGITUDE FROM INVENTORY_CUSTOMER WHERE CUST_ID = ?", "C002"));
		assertEquals("1", local("SELECT STATUS FROM VISIT_TASK WHERE VISIT_TASK_ID = ?", "VT002"));
	}

	/** 数量检查（即期品、正常品明细合计，录入不小于汇总）与照片检查（不收没有拍摄属性的虚拟照片） */
	@Test
	public void countAndPhotoChecks() throws Exception {
		planTask("VT001", "C001", "1000001", DateTimeUtils.GenerateBeginDate(), "0");
		MenuCheckStockActivity menu = stockMenu(login("S001"), MenuCheckStockActivity.class);
		CheckStockProductActivity product = openTask(menu, 0, 31.2351, 121.4801);
		ListView products = (ListView) product.findViewById(R.id.lv_product);
		type(row(products, 1).findViewById(R.id.product_jqp_count), R.id.button2);
		row(products, 1).findViewById(R.id.detail_btn).performClick();
		CheckStockDataActivity data = next(product, CheckStockDataActivity.class);
		ListView months = (ListView) data.findViewById(R.id.lv_product_month);
		// The product row holds 2 near-expiry units while month row 0 gets 4, so the detail save
		// is refused with the near-expiry mismatch toast.
		type(row(months, 0).findViewById(R.id.product_jqp_count), R.id.button4);
		data.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertTrue(ShadowToast.showedToast("即期品数据不一致！"));
		assertFalse(data.isFinishing());
		// Month row 0 is changed from 4 to 1. A normal count of 3 against the 5 typed on month row
		// 1 then trips the normal-count check.
		type(row(months, 0).findViewById(R.id.product_jqp_count), R.id.button_del, R.id.button1);
		type(data.findViewById(R.id.et_zcp_count), R.id.button3);
		type(row(months, 1).findViewById(R.id.product_zxp_count), R.id.button5);
		data.findViewById(R.id.nextBtn).performClick();
		idle(20);
		assertTrue(ShadowToast.showedToast("正常品数据不一致！"));
		assertFalse(data.isFinishing());
		// Replacing 3 with 8 lets the detail save finish, which back() asserts.
		type(data.findViewById(R.id.et_zcp_count), R.id.button_del, R.id.button8);
		back(product, data);
		// Lowering row 1's near-expiry count to 0, below the saved detail, is rejected with the
		// below-summary toast.
		type(row(products, 1).findViewById(R.id.product_jqp_count), R.id.button_del, R.id.button0);
		assertEquals("输入的数量不能小于汇总数量!", ShadowToast.getTextOfLatestToast());

		product.findViewById(R.id.nextBtn).performClick();
		idle(20);
		TakePictureActitity picture = next(product, TakePictureActitity.class);
		InventoryPhotoActivity photos = photos(picture);
		// A photo without EXIF attributes is refused as virtual, and its preview stays hidden.
		shoot(photos, R.id.take_picture_1, 640, false);
		assertEquals("不要使用虚拟照片,请按照正规流程拍照完成任务！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, photos.findViewById(R.id.see_picture_1).getVisibility());
	}

	// ---------- 步骤 ----------

	/** 后台给业务员排一条盘点任务 */
	private static void planTask(String id, String custId, String invCustCode, String planStart, String status) {
		// A LinkedHashMap keeps the columns in the order they are put.
		Map<String, String> t = new LinkedHashMap<String, String>();
		t.put("VISIT_TASK_ID", id);
		t.put("VISIT_TASK_CODE", "1");
		t.put("CUST_ID", custId);
		t.put("EMP_CODE", "S001");
		t.put("STATUS", status);
		t.put("PLAN_S_DT", planStart);
		// The end date keeps planStart's first eight characters and appends 235959. The row is
		// upserted into the stub server, so the next sync after login delivers it.
		t.put("PLAN_E_DT", planStart.substring(0, 8) + "235959");
		t.put("ACTIVE", "1");
		t.put("COMPANY_CODE", "001");
		t.put("DEPT_CODE", "D001");
		t.put("ROLE_LEVEL", "5");
		t.put("FILLER1", invCustCode);
		StubServer.upsert("VISIT_TASK", t);
	}

	/** 登录界面输入账号密码登录，初始化同步后打开主页 */
	private static MainWebView login(String user) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		login.findViewById(R.id.btn_ok).performClick();
		Intent next = null;
		// Polls up to 400 times, about 60 ms each, until an intent with an explicit component
		// appears. Intents without a component are skipped.
		for (int i = 0; i < 400 && (next == null || next.getComponent() == null); i++) {
			idle(50);
			next = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(MainWebView.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainWebView.class, next).setup().get();
	}

	/** 主页启动门店盘点（0407）：业务员、主管各自的界面 */
	private static <T extends Activity> T stockMenu(MainWebView main, Class<T> cls) throws Exception {
		startModel(main, "0407");
		T menu = next(main, cls);
		idle(100);
		return menu;
	}

	/** 页面经 prompt 调 ZWH5Frame.callHandler 启动原生模块 */
	private static void startModel(MainWebView main, String modelCode) throws Exception {
		WebView wv = (WebView) main.findViewById(R.id.wv);
		// onJsPrompt requires a result object, but its outcome is never read, so the receiver does
		// nothing.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The prompt text is the bridge's JSON call: method callHandler, the handler name
		// ZW_Frame_StartNativeModel, an object with the module name and code, and 1 as the third
		// argument, declared as a function in types.
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\","
				+ "{\"modelName\":\"门店盘点\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
	}

	/** 主页的数据同步（0412），等服务器收下盘点主表 */
	private static void sync(MainWebView main) throws Exception {
		startModel(main, "0412");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits only until any inventory row has reached the server. The trailing idle
				// keeps the looper running after that.
				return !StubServer.table("INVENTORY_TABLE").isEmpty();
			}
		});
		idle(300);
	}

	/** 点任务，实地定位后进入步骤一 */
	private CheckStockProductActivity openTask(FragmentActivity menu, int pos, double lat, double lng) throws Exception {
		click(list(menu, 0), pos);
		// The fix must follow the click, because it is delivered to whatever location request the
		// click started.
		fix(lat, lng);
		return next(menu, CheckStockProductActivity.class);
	}

	/** 定位开始后得到一个 GPS 定位结果 */
	private void fix(double lat, double lng) throws InterruptedException {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// A fresh GPS fix with 10 m accuracy, timestamped now.
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Advances the main looper clock by 1.1 s, so callbacks delayed up to that long run before
		// returning.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		idle(20);
	}

	/** from 启动的下一个界面（须是 cls） */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the wrong screen was started, instead of building it anyway.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 明细界面保存，结果回到步骤一 */
	private static void back(Activity product, CheckStockDataActivity data) throws InterruptedException {
		data.findViewById(R.id.nextBtn).performClick();
		idle(20);
		// The detail screen must have finished, or it has no result to return.
		assertTrue(data.isFinishing());
		// Returns the detail's result code and data to the product screen, with the detail's own
		// intent as the request.
		shadowOf(product).receiveResult(data.getIntent(), shadowOf(data).getResultCode(), shadowOf(data).getResultIntent());
		idle(20);
	}

	/** 点输入框打开数字键盘，按键后确定 */
	private static void type(View field, int... keys) throws InterruptedException {
		// An ACTION_UP touch at 0,0 opens the number pad on these fields, which leaves the pad as
		// the latest dialog.
		field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		AlertDialog keyboard = (AlertDialog) ShadowDialog.getLatestDialog();
		for (int k : keys) {
			keyboard.findViewById(k).performClick();
		}
		// The positive button commits the typed keys to the field.
		keyboard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	/** 步骤二的拍照按钮打开拍照采集界面 */
	private static InventoryPhotoActivity photos(Activity picture) {
		picture.findViewById(R.id.take_picture_btn).performClick();
		return next(picture, InventoryPhotoActivity.class);
	}

	/** 拍照按钮打开相机，相机拍下一张 width 宽的照片（withExif：带拍摄属性）后返回 */
	private void shoot(Activity photos, int button, int width, boolean withExif) throws Exception {
		photos.findViewById(button).performClick();
		Intent camera = shadowOf(photos).getNextStartedActivity();
		File file = new File(SDCardUtils.getImageTempPath(app, "picture.jpg"));
		file.getParentFile().mkdirs();
		// Writes a blank RGB JPEG at the app's temp image path with a 4:3 height, so a width of
		// 640 gives 640×480.
		ImageIO.write(new BufferedImage(width, width * 3 / 4, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Without these EXIF tags the app treats the photo as virtual and rejects it.
		if (withExif) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.2");
			exif.setAttribute(ExifInterface.TAG_DATETIME, "2024:05:01 10:00:00");
			exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.01");
			exif.saveAttributes();
		}
		// The camera result carries no data, so the app has to read the photo from the temp file
		// written above.
		shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** 完成任务的查看方式：0 普通查看，1 查看汇总 */
	private static void chooseView(int which) throws InterruptedException {
		// Clicks an item of the latest alert dialog's list: 0 opens the plain view and 1 the
		// summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		idle(20);
	}

	/** 在确认对话框上点确定 */
	private static void confirm() throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(20);
	}

	private static void click(ListView lv, int pos) throws InterruptedException {
		// Uses the position as the row id as well.
		lv.performItemClick(row(lv, pos), pos, pos);
		idle(50);
	}

	private static View row(ListView lv, int pos) {
		// Builds a fresh row from the adapter with no recycled view, so the row need not be on
		// screen or laid out.
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** 盘点界面第 page 页（0 任务，1 客户）的列表 */
	private static ListView list(FragmentActivity menu, int page) {
		// Relies on the fragment manager's list order matching the pages. Each page's list has the
		// id listview.
		return (ListView) menu.getSupportFragmentManager().getFragments().get(page).getView().findViewById(R.id.listview);
	}

	private static VisitDetailEntity task(ListView tasks, int pos) {
		return (VisitDetailEntity) tasks.getAdapter().getItem(pos);
	}

	private static int cust(ListView custs, String custId) {
		// Linear search by CUST_ID that returns -1 when no customer matches.
		for (int i = 0; i < custs.getAdapter().getCount(); i++) {
			if (custId.equals(((InventoryCustomerEntity) custs.getAdapter().getItem(i)).getCUST_ID())) {
				return i;
			}
		}
		return -1;
	}

	private String local(String sql, String... args) {
		Cursor c = new DBManager(app).rawQuery(sql, args);
		try {
			// Returns the first column of the first row, or null when the query returns nothing.
			// The cursor is closed either way.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private static Map<String, String> server(String table, String col, String val) {
		// Returns the first matching row in the stub server table. A missing row fails the test
		// with the table, column and value in the message.
		for (Map<String, String> r : StubServer.table(table)) {
			if (val.equals(r.get(col))) {
				return r;
			}
		}
		throw new AssertionError(table + " 没有 " + col + "=" + val);
	}

	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Compares only the latest toast, so an earlier toast that was overwritten will
				// not match.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls up to 200 times with idle(50), roughly 12 s in all. The final assert makes a
		// timeout fail the test.
		for (int i = 0; i < 200 && !done.call(); i++) {
			idle(50);
		}
		assertTrue(done.call());
	}

	private static void idle(long ms) throws InterruptedException {
		// Runs the main looper once for every 20 ms of real sleep, plus one final run. For
		// example, idle(50) runs at 0, 20 and 40 and once more: four runs and 60 ms of sleep.
		for (long i = 0; i < ms; i += 20) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
