/*
 * Robolectric tests drive a supervisor's asset workflows end to end against StubServer: each test
 * logs in through LoginActivity, opens a native module by feeding a bridge prompt to the WebView's
 * InjectedChromeClient, then moves from screen to screen by taking the next started Intent and
 * building its target activity. Results of network and sync work arrive on background threads, so
 * the helpers poll a condition while idling the main looper. Assertions check both the UI (lists,
 * dialogs, toasts) and the rows StubServer holds, and some tests log in a second employee on the
 * same device to confirm that sync carries the supervisor's changes back to them. setUp and
 * tearDown bracket every test so the server, local database and static sync state start fresh.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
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
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.framework.sync.config.StringResource;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.ApplyEntity;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.webview.MainWebView;
import com.cytarix.zwframeh5.bridge.InjectedChromeClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/**
 * 主管的资产工作（0408、0420）：登录并同步后经 H5 桥打开，审批、采购审批、仓库申领、驳回列表、资产报表
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAssetsTest {

	/**
	 * Robolectric application, set in setUp and used for system services, preferences and the
	 * database helpers.
	 */
	private Application app;

	/**
	 * Condition polled by await; it may throw so the anonymous checks can call code that declares
	 * exceptions.
	 */
	interface Cond {
		boolean ok() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		// The server must be running before any login, because login syncs with it.
		StubServer.start(StubServer.DEFAULT_PORT);
		app = RuntimeEnvironment.getApplication();
		// Grants phone-state permission and fixes the device id before any activity is built.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		// The local database and the static GlobalSync fields outlive a single test in the same
		// JVM, so they are cleared here; otherwise the next login would start from this test's
		// session.
		new DBManager(app).deleteDB();
		GlobalSync.syncManager = null;
		GlobalSync.loginInfo = null;
	}

	/** 等待后台线程（网络、同步）的结果回到主线程 */
	static void await(Cond c) throws Exception {
		// Up to 600 rounds of 50 ms, about 30 seconds; each round idles the main looper so
		// callbacks posted from worker threads run, and the final check fails with a timeout
		// message if the condition never held.
		for (int i = 0; i < 600 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("超时", c.ok());
	}

	static Intent next(final Activity from) throws Exception {
		// One-element array, so the anonymous Cond can store the Intent it finds.
		final Intent[] next = new Intent[1];
		await(new Cond() {
			public boolean ok() {
				// getNextStartedActivity consumes each Intent it returns; Intents without a
				// component are dropped and polling goes on until one with a component appears.
				Intent i = shadowOf(from).getNextStartedActivity();
				if (i != null && i.getComponent() != null) {
					next[0] = i;
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// Checks the Intent targets the expected class first, so a wrong navigation fails here and
		// not later; setup() then takes the activity through create, start and resume.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 登录界面输入账号、密码并登录（登录时与替身服务器同步；换账号时先上传上一账号的数据），进入H5主界面 */
	static MainWebView login(String emp) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(emp);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		// Idling after the click lets the account-change dialog appear when a different employee
		// logs in on this device.
		login.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog change = ShadowAlertDialog.getLatestAlertDialog();
		if (change != null && change.isShowing()) {
			// An empty text matches any message, since contains("") is always true.
			confirm("");
		}
		// next waits for the login and its sync to finish and start MainWebView.
		return start(MainWebView.class, next(login));
	}

	/** H5页面经 ZWH5Frame 的 prompt 打开原生模块 */
	static void bridge(MainWebView main, String modelCode) throws Exception {
		WebView wv = (WebView) main.findViewById(R.id.wv);
		InjectedChromeClient client = (InjectedChromeClient) shadowOf(wv).getWebChromeClient();
		// The prompt result's receiver does nothing; only the side effect of opening the module
		// matters.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The JSON names the handler ZW_Frame_StartNativeModel and passes the module name and code
		// as the object argument, e.g. "0408" for asset management.
		client.onJsPrompt(wv, wv.getUrl(), "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],"
				+ "\"args\":[\"ZW_Frame_StartNativeModel\",{\"modelName\":\"资产\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
	}

	/** 等到显示含 text 的对话框，返回其内容 */
	static String dialog(final String text) throws Exception {
		await(new Cond() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// The check needs the latest dialog to be showing and its message to contain text;
				// the whole message is returned so callers can assert it exactly.
				return d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(text);
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** 点含 text 的对话框的“确定” */
	static void confirm(String text) throws Exception {
		dialog(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the handlers the positive button triggers.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Linear scan of a StubServer table that returns the first row whose column equals val, or
	 * null; callers chain get on the result, so a missing row ends the test with a
	 * NullPointerException.
	 */
	static Map<String, String> serverRow(String table, String col, String val) {
		for (Map<String, String> r : StubServer.table(table)) {
			if (val.equals(r.get(col))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Finds the list position of the application with this id, assuming every item is an
	 * ApplyEntity; an absent id fails with an AssertionError naming it.
	 */
	static int row(ListView lv, String applyId) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (applyId.equals(((ApplyEntity) lv.getItemAtPosition(i)).getASSETS_APPLY_ID())) {
				return i;
			}
		}
		throw new AssertionError(applyId);
	}

	/** 主管登录，0408 资产 → 客户资产管理 → 业务员张明 → 审核 */
	static ApprovalActivity openApproval() throws Exception {
		MainWebView main = login("M001");
		bridge(main, "0408");
		AssetsMenuActivity menu = start(AssetsMenuActivity.class, next(main));
		menu.findViewById(R.id.layout_assets_manage).performClick();
		MenuAssetsCustActivity emps = start(MenuAssetsCustActivity.class, next(menu));
		ListView empList = (ListView) emps.findViewById(R.id.listV_manage_emp);
		// Exactly one salesperson reports to M001; clicking position 0 selects them.
		assertEquals(1, empList.getCount());
		shadowOf(empList).performItemClick(0);
		return start(ApprovalActivity.class, next(emps));
	}

	/** J20：主管同意一条投放申请（已投放同类资产需确认、标准与配额通过），驳回另一条；业务员下次同步看到新状态 */
	@Test
	public void supervisorApprovesAndRejectsApplications() throws Exception {
		ApprovalActivity approval = openApproval();
		// The applications tab, spinner position 1 and an idle make the list show pending delivery
		// applications, three of them.
		approval.findViewById(R.id.textv_application).performClick();
		((Spinner) approval.findViewById(R.id.spinner_type)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView pending = (ListView) approval.findViewById(R.id.listV_item);
		assertEquals(3, pending.getCount());

		// 同意 AP002：该客户已投放同类资产，确认后检查标准、配额，再确认，上传同步
		shadowOf(pending).performItemClick(row(pending, "AP002"));
		// The Intent is kept so the detail's result can be delivered back to the list later.
		Intent toDetail = next(approval);
		final ApprovalDetialActivity detail = start(ApprovalDetialActivity.class, toDetail);
		// 防连击（ProgressUtils）按真实时间：离上一次“同意”（可能是上一个测试的采购审批）至少 1 秒
		Thread.sleep(1000);
		detail.findViewById(R.id.btn_approval_agree).performClick();
		// dialog waits for each text in turn, so the two confirmations must be answered in this
		// order.
		confirm("该客户已经投放过选择的资产，是否同意？");
		confirm("是否同意该申请");
		await(new Cond() {
			public boolean ok() {
				return detail.isFinishing();
			}
		});
		// After the detail closes, the latest dialog reports the sync result.
		assertEquals("数据同步成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("2", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").get("STATUS"));
		assertEquals("M001", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").get("APPROVER"));
		// Robolectric does not deliver activity results by itself; feeding the detail's result to
		// the list is what updates AP002's row to status 2.
		shadowOf(approval).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("2", ((ApplyEntity) pending.getItemAtPosition(row(pending, "AP002"))).getSTATUS());

		// AP003 申请 3 台双门冰柜，超出配额：提示剩余配额（配额 2，已同意的 AP001 用去 1），主管改为驳回（驳回不同步，下次同步上传）
		shadowOf(pending).performItemClick(row(pending, "AP003"));
		final ApprovalDetialActivity detail2 = start(ApprovalDetialActivity.class, next(approval));
		Thread.sleep(1000);
		detail2.findViewById(R.id.btn_approval_agree).performClick();
		assertEquals("双门冰柜配额不足剩余配额量:1,", dialog("配额"));
		// Dismissing closes the quota dialog without accepting, leaving the detail open for the
		// refusal.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Thread.sleep(1000);
		detail2.findViewById(R.id.btn_approval_refuse).performClick();
		confirm("是否驳回该申请");
		assertEquals("审批已驳回", ShadowToast.getTextOfLatestToast());
		assertTrue(detail2.isFinishing());
		// Still 1 on the server here; with 233 this shows the codes used: 1 pending, 2 approved
		// (AP002 above), 3 refused.
		assertEquals("1", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP003").get("STATUS"));

		// 业务员在同一台手机登录：先上传主管的驳回，再同步下载，看到两条申请的新状态
		login("S001");
		// The salesperson's login uploads the supervisor's pending refusal first, so the server
		// now shows 3.
		assertEquals("3", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP003").get("STATUS"));
		// The salesperson's local database, filled by that sync, holds the new status for each
		// customer's first application.
		assertEquals("2", new SalePointDB(app).getApplyInfoList("C001").get(0).getSTATUS());
		assertEquals("3", new SalePointDB(app).getApplyInfoList("C002").get(0).getSTATUS());
	}

	/** 投放标准：售点的服务管道不可投放所申请的类别时，提示并停止（不再查配额） */
	@Test
	public void deliveryApprovalStopsBelowStandard() throws Exception {
		// The server row is changed before login so the sync downloads pathway B for C002.
		serverRow("CUSTOMER_INFO_EXTENSIO", "CUST_ID", "C002").put("PATHWAY_ATTRIBUTE", "B");
		ApprovalActivity approval = openApproval();
		approval.findViewById(R.id.textv_application).performClick();
		((Spinner) approval.findViewById(R.id.spinner_type)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView pending = (ListView) approval.findViewById(R.id.listV_item);
		shadowOf(pending).performItemClick(row(pending, "AP003"));
		ApprovalDetialActivity detail = start(ApprovalDetialActivity.class, next(approval));
		Thread.sleep(1000);
		detail.findViewById(R.id.btn_approval_agree).performClick();
		await(new Cond() {
			public boolean ok() {
				return "该售点等级不能投放资产类别 02".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The extra wait and idle give a later dialog time to appear; none showing proves the
		// quota check was never reached, the detail stays open and the server status is unchanged.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d == null || !d.isShowing());
		assertTrue(!detail.isFinishing());
		assertEquals("1", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP003").get("STATUS"));
	}

	/** 业务员的手机提交一条资产异动申请（SaveApplyOtherServlet，TYPE 2）：资产从原售点调到 C002 */
	static void fileTransfer(String n, String category, String assetId, String supplierCode) throws Exception {
		// Employee fields shared by all three objects of the request.
		String emp = "\"ACTIVE\":\"1\",\"DEPT_CODE\":\"D001\",\"EMP_CODE\":\"S001\",\"CREATE_DT\":\"20240602090000\"";
		// n numbers all ids, e.g. "005" gives AP005, AD005 and CK005; the check row places the
		// given asset at C002.
		String data = "{\"ASSETS_APPLY\":{\"ASSETS_APPLY_ID\":\"AP" + n + "\",\"ASSETS_APPLY_CODE\":\"YD20240602" + n + "\",\"TYPE\":\"2\","
				+ "\"TARGET_CUST_ID\":\"C002\",\"STATUS\":\"1\"," + emp + "},\"ASSETS_APPLY_DETAIL\":[{\"ASSETS_APPLY_DETAIL_ID\":\"AD" + n
				+ "\",\"ASSETS_APPLY_ID\":\"AP" + n + "\",\"ASSETS_NUM\":\"1\",\"CATEGORY_ID\":\"" + category + "\",\"SUPPLIER_CODE\":\"" + supplierCode
				+ "\"," + emp + "}],\"ASSETS_CHECK\":[{\"ASSETS_CHECK_ID\":\"CK" + n + "\",\"ASSETS_APPLY_DETAIL_ID\":\"AD" + n + "\",\"CUST_ID\":\"C002\","
				+ "\"ASSETS_ID\":\"" + assetId + "\",\"STATUS\":\"1\"," + emp + "}]}";
		// The JSON travels URL-encoded in the data query parameter; the server signals acceptance
		// with "status":"1" in the body.
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
				+ "/Ecrc_SyncService/servlet/SaveApplyOtherServlet?data=" + java.net.URLEncoder.encode(data, "UTF-8"));
		assertTrue(new String(readAll(url.openStream()), "UTF-8").contains("\"status\":\"1\""));
	}

	/**
	 * J20（异动）：C002 的服务管道为 B（只可投放单门冰柜）。主管同意双门冰柜的异动时服务器按投放标准拒绝，
	 * 主管改选业务员的客户 C001 后同意；驳回另一条。业务员下次同步看到新状态
	 */
	@Test
	public void supervisorApprovesAndRefusesTransfers() throws Exception {
		// Both transfers are filed and C002 is changed before login, so the supervisor's sync
		// downloads them with pathway B.
		fileTransfer("004", "AC01", "A001", "1000001");
		fileTransfer("005", "AC02", "A002", "9000001");
		serverRow("CUSTOMER_INFO_EXTENSIO", "CUST_ID", "C002").put("PATHWAY_ATTRIBUTE", "B");
		ApprovalActivity approval = openApproval();
		approval.findViewById(R.id.textv_application).performClick();
		((Spinner) approval.findViewById(R.id.spinner_type)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		ListView pending = (ListView) approval.findViewById(R.id.listV_item);
		assertEquals(2, pending.getCount());

		shadowOf(pending).performItemClick(row(pending, "AP005"));
		final ApprovalVariationActivity move = start(ApprovalVariationActivity.class, next(approval));
		// The source shows the supplier code filed for AP005; the target shows 1000002 until
		// another customer is picked.
		assertEquals("9000001", text(move, R.id.textv_variation_source_code));
		assertEquals("1000002", text(move, R.id.textv_variation_aims_code));
		Thread.sleep(1000);
		move.findViewById(R.id.btn_approval_variation_agree).performClick();
		await(new Cond() {
			public boolean ok() {
				return "该售点等级不能投放资产类别 02".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused standard check leaves the screen open for a new target.
		assertTrue(!move.isFinishing());

		// 改选目标客户：员工张明 → 其客户 好又多便利店
		Thread.sleep(1000);
		move.findViewById(R.id.textv_variation_aims_code).performClick();
		Intent toEmps = next(move);
		MenuAssetsCustActivity emps = start(MenuAssetsCustActivity.class, toEmps);
		// Position 0 is the only salesperson and, once the list loads two entries, the first of
		// their customers.
		shadowOf((ListView) emps.findViewById(R.id.listV_manage_emp)).performItemClick(0);
		Intent toCusts = next(emps);
		ChooseCustActivity custs = start(ChooseCustActivity.class, toCusts);
		final ListView custList = (ListView) custs.findViewById(R.id.listV_manage_emp);
		await(new Cond() {
			public boolean ok() {
				return custList.getAdapter().getCount() == 2;
			}
		});
		shadowOf(custList).performItemClick(0);
		// Results go back innermost first: customer choice to the employee list, then the employee
		// list to the transfer screen, each with the Intent that opened the child.
		shadowOf(emps).receiveResult(toCusts, shadowOf(custs).getResultCode(), shadowOf(custs).getResultIntent());
		shadowOf(move).receiveResult(toEmps, shadowOf(emps).getResultCode(), shadowOf(emps).getResultIntent());
		// 1000001 belongs to C001, as the server row at 333 confirms.
		assertEquals("1000001", text(move, R.id.textv_variation_aims_code));
		Thread.sleep(1000);
		move.findViewById(R.id.btn_approval_variation_agree).performClick();
		await(new Cond() {
			public boolean ok() {
				return move.isFinishing();
			}
		});
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP005").get("STATUS"));
		assertEquals("C001", serverRow("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK005").get("CUST_ID"));

		shadowOf(pending).performItemClick(row(pending, "AP004"));
		final ApprovalVariationActivity move2 = start(ApprovalVariationActivity.class, next(approval));
		Thread.sleep(1000);
		// Refusing a transfer needs no confirmation and reaches the server at once, status 3,
		// unlike the delivery refusal above, which waited for the next sync.
		move2.findViewById(R.id.btn_approval__variation_refuse).performClick();
		await(new Cond() {
			public boolean ok() {
				return move2.isFinishing();
			}
		});
		assertEquals("3", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP004").get("STATUS"));

		login("S001");
		SalePointDB db = new SalePointDB(app);
		ApplyEntity moved = db.getApplyInfoList("C001").get(0), refused = db.getApplyInfoList("C002").get(0);
		// Id and status are joined so a mismatch shows both in one message.
		assertEquals("AP005 2", moved.getASSETS_APPLY_ID() + " " + moved.getSTATUS());
		assertEquals("AP004 3", refused.getASSETS_APPLY_ID() + " " + refused.getSTATUS());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** J21：主管审批采购预估：未勾选时提示，全选后同意，上传同步 */
	@Test
	public void supervisorApprovesPurchaseEstimates() throws Exception {
		ApprovalActivity approval = openApproval();
		// Purchase estimates are listed on the approval screen as it opens, two of them.
		ListView list = (ListView) approval.findViewById(R.id.listV_purchase_main);
		assertEquals(2, list.getCount());
		// 点一行查看采购详单：客户与所申购的资产类别、数量
		shadowOf(list).performItemClick(0);
		// 详单的 Intent 跨进程传递（写入 Parcel）后打开：申请连同其采购明细一起送达
		android.os.Parcel parcel = android.os.Parcel.obtain();
		next(approval).writeToParcel(parcel, 0);
		// The Parcel must be rewound to position 0 before reading, or createFromParcel would start
		// at the end of the written data.
		parcel.setDataPosition(0);
		PurchaseDetialActivity detail = start(PurchaseDetialActivity.class, Intent.CREATOR.createFromParcel(parcel));
		assertEquals("客户代号：1000001\n客户名称：好又多便利店", ((TextView) detail.findViewById(R.id.cust_content)).getText().toString());
		ListView rows = (ListView) detail.findViewById(R.id.listV_purchase_detial);
		// getView with a null convert view builds the first row directly from the adapter.
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("单门冰柜", ((TextView) row.findViewById(R.id.textv_purchase_category_c)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.textv_purchase_category_amount)).getText().toString());
		approval.findViewById(R.id.btn_purchase_agree).performClick();
		// With nothing checked the confirmation still appears; only after confirming does the
		// warning toast show.
		confirm("是否同意该采购申请");
		assertEquals("请勾选采购数据再进行操作", ShadowToast.getTextOfLatestToast());

		approval.findViewById(R.id.check_all_assets).performClick();
		// Waits out the one-second guard against repeated taps since the previous click.
		Thread.sleep(1000);
		approval.findViewById(R.id.btn_purchase_agree).performClick();
		confirm("是否同意该采购申请");
		assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		// The upload runs in the background, so PU002 is polled; PU001 is checked after it.
		await(new Cond() {
			public boolean ok() {
				return "2".equals(serverRow("ASSETS_PURCHASE", "ASSETS_PURCHASE_ID", "PU002").get("STATUS"));
			}
		});
		assertEquals("2", serverRow("ASSETS_PURCHASE", "ASSETS_PURCHASE_ID", "PU001").get("STATUS"));
		assertEquals("M001", serverRow("ASSETS_PURCHASE", "ASSETS_PURCHASE_ID", "PU001").get("APPROVER"));
		// Lets the sync's progress dialog close before tearDown stops the server.
		syncEnds();
	}

	/** 等后台同步结束（进度框关闭） */
	static void syncEnds() throws Exception {
		await(new Cond() {
			public boolean ok() {
				// Relies on a dialog having been shown already; getLatestDialog returning null
				// would fail here.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	/** J22、J23：主管从部门仓库申领资产（未勾选时服务器不收），同步后在申领单列表中看到 */
	@Test
	public void supervisorClaimsDepotAssetsAndListsClaims() throws Exception {
		MainWebView main = login("M001");
		bridge(main, "0408");
		AssetsMenuActivity menu = start(AssetsMenuActivity.class, next(main));
		// 当前地址不通：依次试备用地址，第二个才通
		String[] ips = { "127.0.0.1:1", NetUtils.getCurrentIP(app) };
		// The first address uses port 1, where nothing listens; the second is what
		// NetUtils.getCurrentIP reports for the app, the one that answers.
		app.getSharedPreferences(app.getPackageName() + ".syncCofig", 0).edit().putString(StringResource.settings_key_ws_address, ips[0]).commit();
		ConfigSync.getIPs = Arrays.asList(ips);
		// The layout_scrap entry opens the depot list.
		menu.findViewById(R.id.layout_scrap).performClick();
		final AssetsDepotListActivity depots = start(AssetsDepotListActivity.class, next(menu));
		final ListView depotList = (ListView) depots.findViewById(R.id.listv_depot);
		await(new Cond() {
			public boolean ok() {
				return depotList.getCount() == 1;
			}
		});
		// 回到这一层时重新载入，备用地址从头再试：列出服务器上新增的仓库
		Map<String, String> added = new java.util.HashMap<String, String>(serverRow("WAREHOUSE", "WARE_ID", "W001"));
		added.put("WARE_ID", "W009");
		StubServer.table("WAREHOUSE").add(added);
		// Calls onRestart directly, as when returning to this screen.
		new android.app.Instrumentation().callActivityOnRestart(depots);
		await(new Cond() {
			public boolean ok() {
				return depotList.getCount() == 2;
			}
		});
		// Stores the working address, so later requests no longer start from the dead one.
		app.getSharedPreferences(app.getPackageName() + ".syncCofig", 0).edit().putString(StringResource.settings_key_ws_address, ips[1]).commit();
		shadowOf(depotList).performItemClick(0);
		AssetsUnderDepotListActivity assets = start(AssetsUnderDepotListActivity.class, next(depots));
		final ListView assetList = (ListView) assets.findViewById(R.id.listv_assets_under_depot);
		await(new Cond() {
			public boolean ok() {
				return assetList.getCount() == 3;
			}
		});
		// Submitting with nothing checked is rejected and the three assets stay listed.
		assets.findViewById(R.id.btn_assets_depot_agree).performClick();
		await(new Cond() {
			public boolean ok() {
				return "提交失败！".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(3, assetList.getCount());

		assets.findViewById(R.id.cb_all_assets).performClick();
		assets.findViewById(R.id.btn_assets_depot_agree).performClick();
		await(new Cond() {
			public boolean ok() {
				return assetList.getAdapter().getCount() == 0;
			}
		});
		// The claim is found by its target depot; TYPE 0 marks a depot claim and EMP_CODE the
		// supervisor.
		Map<String, String> claim = serverRow("ASSETS_APPLY", "TARGET_CUST_ID", "W001");
		assertEquals("0", claim.get("TYPE"));
		assertEquals("M001", claim.get("EMP_CODE"));
		// The detail table held 3 rows before the claim, e.g. 6 rows after it minus 3 means three
		// assets were claimed.
		assertEquals(3, StubServer.table("ASSETS_APPLY_DETAIL").size() - 3);

		// 另一台手机还开着旧列表，再申领其中一台：服务器不收（status 不是 1，界面提示提交失败）
		String data = "{\"ASSETS_APPLY\":{\"ASSETS_APPLY_ID\":\"AP009\",\"TYPE\":\"0\",\"TARGET_CUST_ID\":\"W001\",\"STATUS\":\"2\"},"
				+ "\"ASSETS_APPLY_DETAIL\":[{\"ASSETS_APPLY_DETAIL_ID\":\"AD009\",\"ASSETS_APPLY_ID\":\"AP009\",\"ASSETS_NUM\":\"1\",\"CATEGORY_ID\":\"AC01\"}],"
				+ "\"ASSETS_CHECK\":[{\"ASSETS_CHECK_ID\":\"CK009\",\"ASSETS_APPLY_DETAIL_ID\":\"AD009\",\"CUST_ID\":\"W001\",\"ASSETS_ID\":\"A003\"}]}";
		java.net.URL url = new java.net.URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT
				+ "/Ecrc_SyncService/servlet/SaveApplyAeServlet?data=" + java.net.URLEncoder.encode(data, "UTF-8"));
		// A003 was claimed above, so the server answers "status":"0" and adds no detail row.
		assertTrue(new String(readAll(url.openStream()), "UTF-8").contains("\"status\":\"0\""));
		assertEquals(3, StubServer.table("ASSETS_APPLY_DETAIL").size() - 3);

		// 再打开仓库：已申领的资产不再列出
		shadowOf(depotList).performItemClick(0);
		AssetsUnderDepotListActivity again = start(AssetsUnderDepotListActivity.class, next(depots));
		// The asset list reloads through a sync; its progress dialog must close before the empty
		// list is checked.
		syncEnds();
		assertEquals(0, ((ListView) again.findViewById(R.id.listv_assets_under_depot)).getCount());

		// 数据同步（0412）后，申领单出现在仓库列表的申领单界面
		bridge(main, "0412");
		await(new Cond() {
			public boolean ok() {
				// The sync's result dialog appears once its content view exists.
				return ShadowDialog.getLatestDialog().findViewById(R.id.textView_content) != null;
			}
		});
		// The local database now holds one application for M001 matched with the arguments "0" and
		// "2".
		assertEquals(1, new ManagerDB(RuntimeEnvironment.getApplication()).getApplyInfoList("M001", "0", "2").size());
		// The txt_assets_for_reject entry opens the claims list for the depot.
		depots.findViewById(R.id.txt_assets_for_reject).performClick();
		AllAssetsRejectApplyActivity claims = start(AllAssetsRejectApplyActivity.class, next(depots));
		ListView claimList = (ListView) claims.findViewById(R.id.lv_all_reject_apply);
		assertEquals(1, claimList.getCount());
		// The listed claim carries the same code as the server row.
		assertEquals(claim.get("ASSETS_APPLY_CODE"), ((ApplyEntity) claimList.getItemAtPosition(0)).getASSETS_APPLY_CODE());
	}

	/** 0420：资产报表打开资产服务器上本人、本部门的报表页面 */
	@Test
	public void assetTableOpensServerPage() throws Exception {
		MainWebView main = login("M001");
		bridge(main, "0420");
		AssetsTableActivity table = start(AssetsTableActivity.class, next(main));
		String url = shadowOf((WebView) table.findViewById(R.id.wv)).getLastLoadedUrl();
		// The URL is the ws_ip_merit_assets string followed by the report action with the employee
		// code and department code D001.
		assertEquals(app.getString(R.string.ws_ip_merit_assets) + "/OnDemand/assets/assetsTableAction.action?txtEmpCode=M001&txtDeptCode=D001", url);
		// A direct HTTP request to the URL the WebView loaded confirms the server serves the
		// report page with its title and an asset code.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		String page = new String(readAll(c.getInputStream()), "UTF-8");
		assertTrue(page.contains("资产报表") && page.contains("ZC0003"));
	}

	static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Reads 4096-byte blocks until read returns -1 at end of stream, copying only the n bytes
		// each read filled.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
