/*
 * Drives the display-fee (0409) and display-apply (0004) flows end to end under Robolectric
 * against StubServer, whose tables the app reads and writes. Each test logs in through
 * LoginActivity and fires the native-model bridge call from the home WebView. It then builds each
 * next screen from the Intent the previous one started, calling waitFor to pump the main looper
 * until server replies have been handled. Assertions check both the text on screen and the
 * StubServer rows the app changed. setUp starts the server and fakes phone state before each test,
 * and tearDown drains late replies before stopping it.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.fragment.CaseCustQualifiedFragment;
import com.cytarix.pec.fragment.CaseCustQualifiedFragment01;
import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment;
import com.cytarix.pec.fragment.CaseCustUnqualifiedFragment01;
import com.cytarix.pec.fragment.QualifiedUnpayFragment;
import com.cytarix.pec.fragment.UnQualifiedUnpayFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.webview.MainWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * 陈列费用（0409）与陈列申请（0004）：登录并同步后，由首页桥接打开，对服务端替身操作
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayCostsTest {

	@Before
	public void setUp() throws Exception {
		// The server must be running before any activity is built, because login and its sync talk
		// to it straight away.
		StubServer.start(StubServer.DEFAULT_PORT);
		// Grants READ_PHONE_STATE and gives the shadow TelephonyManager a fixed device id, so code
		// that reads the device id gets a value instead of hitting a permission check.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("860000000000001");
	}

	/**
	 * Twenty rounds of a 50 ms sleep plus a looper idle give late replies about one second to
	 * arrive.
	 */
	@After
	public void tearDown() throws InterruptedException {
		// 让仍在途的网络应答在本测试内送达，不落到下一个测试的主线程
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The server is stopped only after the drain, so replies still in flight during the loop
		// are not sent to a closed server.
		StubServer.stop();
	}

	/** 在登录界面输入账号密码登录（含初始化同步），打开首页 */
	static MainWebView login(String user) throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist before
		// text is typed into them.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(user);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		// Login runs asynchronously after the click, so the code below polls for the screen it
		// starts.
		login.findViewById(R.id.btn_ok).performClick();
		// A one-element array lets the lambda store the Intent, because captured locals must be
		// effectively final.
		final Intent[] next = new Intent[1];
		waitFor("登录", () -> {
			// getNextStartedActivity removes the Intent from the queue. Keeping the first non-null
			// one in next[0] stops a later poll that returns null from losing it.
			Intent i = shadowOf(login).getNextStartedActivity();
			// Intents without a component are skipped, so only an explicit screen start ends the
			// wait.
			if (i != null && i.getComponent() != null) {
				next[0] = i;
			}
			return next[0] != null;
		});
		// Fails if login started any screen other than the home WebView.
		assertEquals(MainWebView.class.getName(), next[0].getComponent().getClassName());
		// The home screen is built from the Intent that login sent, so it sees the extras login
		// put on it.
		return Robolectric.buildActivity(MainWebView.class, next[0]).setup().get();
	}

	/** 页面经 prompt 调用桥接 ZW_Frame_StartNativeModel */
	static void startModel(MainWebView home, String senderData) {
		// The bridge is driven through the WebView's WebChromeClient, which is in place once home
		// has been built with setup().
		WebView wv = (WebView) home.findViewById(R.id.wv);
		// The result receiver does nothing; only the return value of onJsPrompt is checked.
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// The prompt message is the JSON the page bridge sends: method callHandler, handler name,
		// senderData as the object argument, and callback id 1. assertTrue requires onJsPrompt to
		// report that it handled the prompt.
		assertTrue(shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\","
				+ "\"types\":[\"string\",\"object\",\"function\"],\"args\":[\"ZW_Frame_StartNativeModel\"," + senderData + ",1]}", "", result));
	}

	/** 取出上一界面启动的界面并打开 */
	static <T extends Activity> T open(Activity from, Class<T> cls) {
		// Each call removes one Intent from the queue, so every click is paired with exactly one
		// open, and a second open after a single click fails.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("没有启动 " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// The new screen is built with the caller's Intent, so it reads the extras the caller put
		// on it.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** 运行主线程消息，等待网络应答处理完 */
	static void waitFor(String what, Callable<Boolean> done) throws Exception {
		// Polls up to 400 times with 25 ms sleeps, about ten seconds plus idle time, and then
		// fails with the label.
		for (int i = 0; i < 400; i++) {
			// Idling first runs posted main-thread work, such as network callbacks, before the
			// check, so a condition that is already met returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("等待超时：" + what);
	}

	static void waitToast(String text) throws Exception {
		waitFor(text, () -> ShadowToast.showedToast(text));
		// Clearing the toasts stops a later waitToast for the same text from matching the toast
		// that was just seen.
		ShadowToast.reset();
	}

	/**
	 * Returns the first row whose column equals value, or null if none does. value must not be
	 * null. Rows without the column never match, because equals(null) is false.
	 */
	static Map<String, String> row(String table, String col, String value) {
		for (Map<String, String> r : StubServer.table(table)) {
			if (value.equals(r.get(col))) {
				return r;
			}
		}
		return null;
	}

	/** 某一页（Fragment）的列表 */
	static ListView list(FragmentActivity activity, Class<?> page) {
		// isInstance also matches subclasses of page, and the first attached match wins.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				// The fragment's view must already exist; otherwise getView() is null and this
				// line throws.
				return (ListView) f.getView().findViewById(R.id.listv_show_info);
			}
		}
		// waitFor does not catch exceptions from its callable, so a missing fragment ends the wait
		// at once instead of being retried.
		throw new AssertionError(page.getSimpleName());
	}

	/** 列表第 n 行的视图 */
	static View item(ListView list, int n) {
		// Robolectric does not lay out views by itself, so the list is measured at 480 wide and up
		// to 8000 tall and then laid out, which makes the adapter create row views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 8000);
		// Children are counted from the first visible position. getChildAt returns null when row n
		// has no child view.
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	/** J1：业务员的申请、查询、查核协访页面打开服务器上的陈列费用页面 */
	@Test
	public void salesmanOpensDisplayFeePages() throws Exception {
		MainWebView home = login("S001");
		startModel(home, "{\"modelName\":\"陈列费用\",\"modelCode\":\"0409\"}");
		DisplayCostsMenuActivity menu = open(home, DisplayCostsMenuActivity.class);
		// The salesman's menu hides the check entry, which the supervisor test uses.
		assertEquals(View.GONE, menu.findViewById(R.id.layout_display_check).getVisibility());

		menu.findViewById(R.id.layout_display_apply).performClick();
		WebViewActivity page = open(menu, WebViewActivity.class);
		assertEquals("申请", ((TextView) page.findViewById(R.id.textView_title_center)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl();
		// The URL carries the employee and department codes taken from login.
		assertTrue(url, url.endsWith("/OnDemand/display/choiceMarketingAction.action?txtEmpCode=S001&txtDeptCode=D001"));
		// Fetches the URL with the app's own HTTP helper, so the assertion checks what the server
		// renders rather than the WebView.
		String html = com.cytarix.pec.util.NetUtils.httpGet(url);
		assertTrue(html, html.contains("好又多便利店") && html.contains("联华超市南京路店"));

		menu.findViewById(R.id.layout_display_serch).performClick();
		// Each click is followed by one open, which takes exactly the Intent that click started.
		assertTrue(shadowOf((WebView) open(menu, WebViewActivity.class).findViewById(R.id.wv)).getLastLoadedUrl().contains("/getApplyAllAction.action?"));
		menu.findViewById(R.id.layout_display_xiefang).performClick();
		assertTrue(shadowOf((WebView) open(menu, WebViewActivity.class).findViewById(R.id.wv)).getLastLoadedUrl().contains("/seeMarketAction.action?"));
	}

	/** J2/J28：业务员浏览方案、修改支付状态并提报结案；重复提报被拒 */
	@Test
	public void salesmanSettlesAndReportsCase() throws Exception {
		MainWebView home = login("S001");
		startModel(home, "{\"modelName\":\"陈列费用\",\"modelCode\":\"0409\"}");
		DisplayCostsMenuActivity menu = open(home, DisplayCostsMenuActivity.class);
		menu.findViewById(R.id.layout_display_case_over).performClick();
		AssetsCaseOverActivity cases = open(menu, AssetsCaseOverActivity.class);
		ListView caseList = (ListView) cases.findViewById(R.id.listv_assets_for_case_over);
		// The list loads asynchronously; for this user the stub returns two schemes.
		waitFor("方案列表", () -> caseList.getAdapter().getCount() == 2);
		// Clicks position 0 using the laid-out row view, so the click reaches the row's own
		// handlers.
		caseList.performItemClick(item(caseList, 0), 0, 0);

		AssetsCaseInfoActivity info = open(cases, AssetsCaseInfoActivity.class);
		// The bill id is filled in only after the detail reply arrives, so its text shows that
		// loading has finished.
		waitFor("方案详情", () -> "MK001".equals(((TextView) info.findViewById(R.id.txt_case_info_billid)).getText().toString()));
		assertEquals("2024 春季陈列方案", ((TextView) info.findViewById(R.id.txt_case_info_codename)).getText().toString());
		// MP001 有一张没有拍照日期的照片：不算任何一期
		Map<String, String> undated = new HashMap<String, String>();
		undated.put("MPID", "MP001");
		StubServer.table("COLLECTION").add(undated);
		// The extra COLLECTION row was added before this click, so the customer-list query sees
		// it.
		info.findViewById(R.id.txt_cust_list).performClick();

		CaseCustListActivity custs = open(info, CaseCustListActivity.class);
		ListView[] lists = new ListView[2];
		// The lists are looked up again on every poll. list() throws at once if a page's fragment
		// is not attached yet.
		waitFor("客户列表", () -> {
			lists[0] = list(custs, CaseCustQualifiedFragment.class);
			lists[1] = list(custs, CaseCustUnqualifiedFragment.class);
			return lists[0].getAdapter().getCount() == 1 && lists[1].getAdapter().getCount() == 1;
		});
		// 合格客户 MP001（B2B，4 期未拍照，每期扣 20）：扣款 80.00，实付 420.00
		View row = item(lists[0], 0);
		assertEquals("好又多便利店", ((TextView) row.findViewById(R.id.txt_case_cust_name)).getText().toString());
		assertEquals("80.00", ((TextView) row.findViewById(R.id.txt_pay_money)).getText().toString());
		assertEquals("420.00", ((TextView) row.findViewById(R.id.txt_final_pay_money)).getText().toString());

		// 改为支付：原因与金额
		row.findViewById(R.id.txt_case_pass_no).performClick();
		// getLatestDialog returns the dialog that the click just opened.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rb_pay_y).performClick();
		((EditText) dialog.findViewById(R.id.edt_change_pay)).setText("400");
		((EditText) dialog.findViewById(R.id.edt_change_status_reason)).setText("补拍照片已确认");
		dialog.findViewById(R.id.btn_ok).performClick();
		// waitToast clears toasts after matching, so each later waitToast sees only new toasts.
		waitToast("提交成功");
		Map<String, String> mp1 = row("MARKETING_CUST", "MPID", "MP001");
		assertEquals("支付", mp1.get("PAYMENT"));
		// The amount is stored as typed ("400"), with no decimal formatting.
		assertEquals("400", mp1.get("FPAYAMOUNT"));
		// The adapter reloads after the submit, so the row is laid out again on each poll until
		// the new status appears.
		waitFor("重新载入", () -> "支付".equals(((TextView) item(lists[0], 0).findViewById(R.id.txt_case_pass)).getText().toString()));

		// 改上游客户：从服务器取通路客户，选定后提交
		item(lists[0], 0).findViewById(R.id.sp_access_nature).performClick();
		// The upstream-customer dialog appears only after the server returns the channel
		// customers.
		waitFor("上游客户", () -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_return_deposit_select) != null);
		// The select button is pressed without tapping a row; the next assertion pins the value it
		// submits.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_return_deposit_select).performClick();
		waitToast("修改上游客户成功！");
		assertEquals("8000001", row("MARKETING_CUST", "MPID", "MP001").get("DIRECTSALES"));
		custs.findViewById(R.id.tab_report).performClick();
		waitToast("提报成功");
		// Reporting writes a MARKETING_SUBMIT row keyed by the salesman's code and fills the
		// deduction on MP001.
		assertEquals("MK001", row("MARKETING_SUBMIT", "EMPCODE", "S001").get("BILLID"));
		assertEquals("80.00", row("MARKETING_CUST", "MPID", "MP001").get("EDEDUCTIONAMOUNT"));
		// MP002, the other customer on the scheme, also has its final pay stored by the report.
		assertEquals("300", row("MARKETING_CUST", "MPID", "MP002").get("FPAYAMOUNT"));

		// 重新载入后（已提报）不能再改支付状态
		waitFor("提报后载入", () -> {
			// Clicking again on each poll matters because the status only becomes locked after the
			// reload following the report.
			item(lists[0], 0).findViewById(R.id.txt_case_pass).performClick();
			// String.valueOf turns a null latest toast into "null", so equals does not throw.
			return "已提报，请勿修改支付状态！".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
		});
		// A second report on the same scheme is refused by the server.
		custs.findViewById(R.id.tab_report).performClick();
		waitToast("请勿重复提报！");
	}

	/** J3：业务员用优惠码与短信验证码为客户付款；空优惠码、错验证码被拒 */
	@Test
	public void salesmanPaysCaseByDiscountCode() throws Exception {
		MainWebView home = login("S001");
		startModel(home, "{\"modelName\":\"陈列费用\",\"modelCode\":\"0409\"}");
		DisplayCostsMenuActivity menu = open(home, DisplayCostsMenuActivity.class);
		// The pay entry reuses AssetsCaseOverActivity, but the report tab is hidden on the
		// customer list.
		menu.findViewById(R.id.layout_display_pay).performClick();
		AssetsCaseOverActivity cases = open(menu, AssetsCaseOverActivity.class);
		ListView caseList = (ListView) cases.findViewById(R.id.listv_assets_for_case_over);
		waitFor("付款方案列表", () -> caseList.getAdapter().getCount() == 2);
		caseList.performItemClick(item(caseList, 0), 0, 0);
		AssetsCaseInfoActivity info = open(cases, AssetsCaseInfoActivity.class);
		info.findViewById(R.id.txt_cust_list).performClick();
		CaseCustListActivity custs = open(info, CaseCustListActivity.class);
		assertEquals(View.GONE, custs.findViewById(R.id.tab_report).getVisibility());
		ListView[] lists = new ListView[1];
		// The assignment inside the condition keeps the ListView for later steps.
		waitFor("付款客户", () -> (lists[0] = list(custs, CaseCustQualifiedFragment.class)).getAdapter().getCount() == 1);
		View row = item(lists[0], 0);
		assertEquals("未支付", ((TextView) row.findViewById(R.id.txt_case_zfzt_no)).getText().toString());
		row.findViewById(R.id.view_zfzt_no).performClick();

		CaseCustPayActivity pay = open(custs, CaseCustPayActivity.class);
		pay.findViewById(R.id.btn_submit_discount_code).performClick();
		// An empty discount code is refused before any code is sent.
		waitToast("参数为空");
		((EditText) pay.findViewById(R.id.edt_discount_code)).setText("YH2024001");
		pay.findViewById(R.id.btn_submit_discount_code).performClick();
		// Once the discount code is accepted and the SMS is sent, the pay screen finishes and
		// leaves the verification screen started.
		waitFor("验证码已发送", () -> pay.isFinishing());
		// Reads the code the stub stored for MP001, so the test can type both a wrong code and the
		// right one.
		String code = row("SMS_CODE", "MPID", "MP001").get("CODE");
		assertEquals("13900000001", row("SMS_CODE", "MPID", "MP001").get("MOBILE"));

		ECRCPayActivity ecrc = open(pay, ECRCPayActivity.class);
		assertEquals("YH2024001", ((TextView) ecrc.findViewById(R.id.discount_code_view)).getText().toString());
		((EditText) ecrc.findViewById(R.id.edt_verification_code)).setText(code.equals("111111") ? "222222" : "111111");
		ecrc.findViewById(R.id.btn_submit_verification_code).performClick();
		waitToast("数据记录失败");
		((EditText) ecrc.findViewById(R.id.edt_verification_code)).setText(code);
		ecrc.findViewById(R.id.btn_submit_verification_code).performClick();
		waitToast("支付成功");
		// A successful payment also closes the verification screen.
		assertTrue(ecrc.isFinishing());
		assertEquals("已支付", row("MARKETING_CUST", "MPID", "MP001").get("PAYSTATUS"));

		// 回到客户列表时重新查询
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(custs);
		waitFor("已支付", () -> "已支付".equals(((TextView) item(lists[0], 0).findViewById(R.id.txt_case_zfzt)).getText().toString()));
	}

	/** J4/J28：主管审核页面、四页客户、“不同意”改支付、96 小时规则与提报 */
	@Test
	public void supervisorReviewsAndSubmitsCase() throws Exception {
		// The supervisor account gets the 01 variants of the menu, scheme and customer-list
		// screens.
		MainWebView home = login("M001");
		startModel(home, "{\"modelName\":\"陈列费用\",\"modelCode\":\"0409\"}");
		DisplayCostsMenuActivity01 menu = open(home, DisplayCostsMenuActivity01.class);
		// The apply entry is hidden for the supervisor, the opposite of the salesman's menu.
		assertEquals(View.GONE, menu.findViewById(R.id.layout_display_apply).getVisibility());
		menu.findViewById(R.id.layout_display_check).performClick();
		String url = shadowOf((WebView) open(menu, WebViewActivity.class).findViewById(R.id.wv)).getLastLoadedUrl();
		// The review URL carries the supervisor's own employee and department codes.
		assertTrue(url, url.endsWith("/directorExamineAction.action?dirEmpCode=M001&dirDeptCode=D001"));
		// 审核与查询页面列出本部门业务员的方案客户
		assertTrue(com.cytarix.pec.util.NetUtils.httpGet(url).contains("联华超市南京路店"));
		menu.findViewById(R.id.layout_display_serch).performClick();
		url = shadowOf((WebView) open(menu, WebViewActivity.class).findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(url, com.cytarix.pec.util.NetUtils.httpGet(url).contains("联华超市南京路店"));

		menu.findViewById(R.id.layout_display_case_over).performClick();
		AssetsCaseOverActivity01 cases = open(menu, AssetsCaseOverActivity01.class);
		ListView caseList = (ListView) cases.findViewById(R.id.listv_assets_for_case_over);
		waitFor("方案列表", () -> caseList.getAdapter().getCount() == 2);
		caseList.performItemClick(item(caseList, 0), 0, 0);
		AssetsCaseInfoActivity01 info = open(cases, AssetsCaseInfoActivity01.class);
		info.findViewById(R.id.txt_cust_list).performClick();
		CaseCustListActivity01 custs = open(info, CaseCustListActivity01.class);
		ListView[] lists = new ListView[2];
		// The wait covers three of the four pages: one row each on qualified-unpaid and
		// unqualified, and none yet on qualified.
		waitFor("四页客户", () -> {
			lists[0] = list(custs, QualifiedUnpayFragment.class);
			lists[1] = list(custs, CaseCustUnqualifiedFragment01.class);
			return lists[0].getAdapter().getCount() == 1 && lists[1].getAdapter().getCount() == 1
					&& list(custs, CaseCustQualifiedFragment01.class).getAdapter().getCount() == 0;
		});

		// 合格却不支付的客户 C001：不同意 → 确认 → 改为支付，不合格页的 C002 不变
		item(lists[0], 0).findViewById(R.id.rb_disagree).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The AlertDialog's positive button confirms the disagree action before the toast.
		waitToast("提交成功");
		assertEquals("支付", row("MARKETING_CUST", "MPID", "MP001").get("PAYMENT"));
		assertEquals("支付", row("MARKETING_CUST", "MPID", "MP002").get("PAYMENT"));
		// After the reload, the changed customer shows on the qualified page.
		waitFor("移到合格页", () -> list(custs, CaseCustQualifiedFragment01.class).getAdapter().getCount() == 1);

		// 不合格却支付的客户：不同意 → 确认 → 改为不支付
		item(lists[1], 0).findViewById(R.id.rb_disagree).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast("提交成功");
		assertEquals("不支付", row("MARKETING_CUST", "MPID", "MP002").get("PAYMENT"));
		// After this change, the customer moves to the unqualified-unpaid page.
		waitFor("移到不合格不支付页", () -> list(custs, UnQualifiedUnpayFragment.class).getAdapter().getCount() == 1);

		// 业务员未提报且方案未结束 96 小时：不能提报
		custs.findViewById(R.id.tab_report).performClick();
		// The salesman has not reported and the scheme ended less than 96 hours ago, so the server
		// refuses.
		waitToast("96小时内不允许提报！");
		// Waits for the latest dialog to close, so the check below runs after the screen's own
		// work has finished.
		waitFor("重新查询", () -> !ShadowDialog.getLatestDialog().isShowing());
		// "DIRE" is the EMPCODE the supervisor's report writes, as the final assertion shows, so
		// no such row means nothing was submitted.
		assertNull(row("MARKETING_SUBMIT", "EMPCODE", "DIRE"));

		// 业务员提报后，回到本界面重新查询，主管可以提报
		Map<String, String> sent = new java.util.HashMap<String, String>();
		sent.put("BILLID", "MK001");
		sent.put("BRANCHNO", "B001");
		sent.put("EMPCODE", "S001");
		// Writes the salesman's report row straight into the stub, standing for a report made
		// elsewhere.
		StubServer.table("MARKETING_SUBMIT").add(sent);
		// onRestart makes the screen query again, so it learns about the new row before the tab is
		// tapped.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(custs);
		waitFor("重新查询", () -> !ShadowDialog.getLatestDialog().isShowing());
		custs.findViewById(R.id.tab_report).performClick();
		waitToast("提报成功");
		// This time the report is accepted and recorded under "DIRE".
		assertEquals("MK001", row("MARKETING_SUBMIT", "EMPCODE", "DIRE").get("BILLID"));
	}

	/** 相机：把带拍摄时间的照片写到界面指定的位置并返回 */
	static void takePhoto(Activity activity) throws Exception {
		Intent camera;
		// Skips and removes any for-result start that is not an image capture, until the capture
		// request is found. If the queue runs out, assertNotNull fails with the latest toast text.
		do {
			assertNotNull("相机未打开：" + ShadowToast.getTextOfLatestToast(), shadowOf(activity).peekNextStartedActivityForResult());
			camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		} while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction()));
		// The photo goes to the file path the app put in EXTRA_OUTPUT.
		java.io.File file = new java.io.File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
		// AWT ImageIO on the JVM writes a real 64x48 black JPEG, so EXIF data can then be added to
		// it.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", file);
		android.media.ExifInterface exif = new android.media.ExifInterface(file.getPath());
		// Sets the EXIF DateTime, giving the photo a shooting time.
		exif.setAttribute(android.media.ExifInterface.TAG_DATETIME, "2024:05:01 10:00:00");
		exif.saveAttributes();
		// Returns RESULT_OK with no data Intent, because the image is already at the requested
		// path.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** J5/J12：拜访中为客户采集陈列证据：条件、照片、支付产品；缺照片、缺原因被拒；提交后只能查看 */
	@Test
	public void salesmanCollectsDisplayEvidence() throws Exception {
		// Marks external storage as mounted before any photo step, since the photos are written to
		// a path the app picks.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		MainWebView home = login("S001");
		// The sender data also carries the customer and visit task the collection belongs to.
		startModel(home, "{\"modelName\":\"陈列申请\",\"modelCode\":\"0004\",\"custId\":\"C001\",\"visitTaskId\":\"VT001\"}");
		DisplayApplyListActivity applies = open(home, DisplayApplyListActivity.class);
		ListView applyList = (ListView) applies.findViewById(R.id.listv_display_apply);
		waitFor("执行单", () -> applyList.getAdapter().getCount() == 2);
		// MP001 的方案 MK001 另有结算参数（35、37、38）：不是要拍照的陈列条件，只列两项
		applyList.performItemClick(item(applyList, 0), 0, 0);
		// The first item is opened only to count its conditions; that screen is left open.
		ListView mk001 = (ListView) open(applies, DisplayCollectActivity.class).findViewById(R.id.collectList);
		waitFor("MK001 的陈列条件", () -> mk001.getAdapter().getCount() == 2);
		applyList.performItemClick(item(applyList, 1), 1, 1);

		DisplayCollectActivity collect = open(applies, DisplayCollectActivity.class);
		ListView conditions = (ListView) collect.findViewById(R.id.collectList);
		waitFor("陈列条件", () -> conditions.getAdapter().getCount() == 2);
		assertEquals("好又多便利店", ((TextView) collect.findViewById(R.id.textv_display_cust_name)).getText().toString());
		// Committing before any photo is taken is refused.
		collect.findViewById(R.id.btn_display_commit).performClick();
		waitToast("第一项必须要有一张照片");

		// For each condition row, tap its first image slot, then answer the camera request.
		for (int i = 0; i < 2; i++) {
			item(conditions, i).findViewById(R.id.imgv_display_collect_one).performClick();
			takePhoto(collect);
		}
		// Marking the second condition as not passed makes a reason required.
		item(conditions, 1).findViewById(R.id.rb_display_pass_n).performClick();
		Thread.sleep(1100);
		collect.findViewById(R.id.btn_display_commit).performClick();
		waitToast("请输入原因！！！");
		((EditText) item(conditions, 1).findViewById(R.id.textv_display_reason)).setText("价签缺两张");

		// 支付产品：H5 页面选好后经桥接 ZW_Product_Save 带回
		collect.findViewById(R.id.textv_pay_product).performClick();
		com.cytarix.pec.webview.PayProductWebView products = open(collect, com.cytarix.pec.webview.PayProductWebView.class);
		// The product page route includes the employee and the customer id MP003.
		assertTrue(shadowOf((WebView) products.findViewById(R.id.wv)).getLastLoadedUrl().endsWith("/#/minus-products/S001/1/MP003/NO"));
		WebView wv = (WebView) products.findViewById(R.id.wv);
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		// ZW_Product_Save carries msg as a JSON string holding one product, price 30 and 2 units,
		// with callback id 2.
		shadowOf(wv).getWebChromeClient().onJsPrompt(wv, "http://127.0.0.1/", "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],"
				+ "\"args\":[\"ZW_Product_Save\",{\"msg\":\"[{\\\"productName\\\":\\\"冰红茶\\\",\\\"price\\\":\\\"30\\\",\\\"nums\\\":\\\"2\\\"}]\"},2]}", "", result);
		assertTrue(products.isFinishing());
		// onResume is where the collect screen reads back the saved products. 30 x 2 gives the 60
		// total checked next.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(collect);
		assertTrue(((TextView) collect.findViewById(R.id.textv_pay_product)).getText().toString().startsWith("总金额：60"));

		Thread.sleep(1100);
		collect.findViewById(R.id.btn_display_commit).performClick();
		waitToast("提交成功");
		assertTrue(collect.isFinishing());
		Map<String, String> got = null;
		// If several rows match, the last one wins.
		for (Map<String, String> r : StubServer.table("COLLECTION")) {
			if ("MP003".equals(r.get("MPID")) && "2".equals(r.get("MARK"))) {
				got = r;
			}
		}
		// PASS "0" belongs to the condition marked not passed above.
		assertEquals("0", got.get("PASS"));
		assertEquals("价签缺两张", got.get("REASON"));
		// The image URL points at the local stub server, so the upload went there.
		assertTrue(got.get("IMAGE1URL").startsWith("http://127.0.0.1:"));
		assertTrue(row("MARKETING_CUST", "MPID", "MP003").get("PRODUCT").contains("冰红茶"));

		// 回到列表重新查询：已采集的单据只能查看，显示已提交的原因
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnRestart(applies);
		waitFor("重新查询", () -> !ShadowDialog.getLatestDialog().isShowing());
		applyList.performItemClick(item(applyList, 1), 1, 1);
		DisplayCollectActivity seen = open(applies, DisplayCollectActivity.class);
		// The commit button is hidden once the item has been collected.
		assertEquals(View.GONE, seen.findViewById(R.id.btn_display_commit).getVisibility());
		ListView seenList = (ListView) seen.findViewById(R.id.collectList);
		waitFor("已采集条件", () -> seenList.getAdapter().getCount() == 2
				&& "价签缺两张".equals(((TextView) item(seenList, 1).findViewById(R.id.textv_display_reason)).getText().toString()));
	}

	/** 本部门没有方案：提示后约 4 秒返回上一层 */
	@Test
	public void emptyCaseListReturns() throws Exception {
		// Clearing MARKETING before login means both the sync and the list see no schemes.
		StubServer.table("MARKETING").clear();
		MainWebView home = login("S001");
		startModel(home, "{\"modelName\":\"陈列费用\",\"modelCode\":\"0409\"}");
		DisplayCostsMenuActivity menu = open(home, DisplayCostsMenuActivity.class);
		menu.findViewById(R.id.layout_display_case_over).performClick();
		AssetsCaseOverActivity cases = open(menu, AssetsCaseOverActivity.class);
		// waitFor's roughly ten-second limit covers the screen's delay before it closes.
		waitFor("返回上一层", () -> cases.isFinishing());
	}

	/** 付款界面的启动 Intent 跨进程传递（写入 Parcel）时，方案客户连同其商品一起送达 */
	@Test
	public void casePayEntityCrossesProcess() throws Exception {
		com.cytarix.pec.model.CaseCustEntity e = new com.cytarix.pec.model.CaseCustEntity();
		e.setMPID("MP001");
		e.setProduct(new org.json.JSONArray("[{\"productName\":\"冰红茶\",\"nums\":\"2\"}]"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// actionStart puts the entity on the Intent as a Serializable extra under
		// "CASECUSTENTITY".
		CaseCustPayActivity.actionStart(from, e, "MK001");
		android.os.Parcel p = android.os.Parcel.obtain();
		// Writing the whole Intent to a Parcel forces the extra to be serialized, as a
		// cross-process start would.
		shadowOf(from).getNextStartedActivity().writeToParcel(p, 0);
		// Rewinds the parcel so the read starts at the beginning.
		p.setDataPosition(0);
		e = (com.cytarix.pec.model.CaseCustEntity) Intent.CREATOR.createFromParcel(p).getSerializableExtra("CASECUSTENTITY");
		// Checking a field inside the JSONArray shows the product list survived serialization.
		assertEquals("2", e.getProduct().getJSONObject(0).getString("nums"));
	}
}
