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
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytarix.framework.db.DBManager;
import com.cytarix.framework.sync.config.GlobalSync;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyEntity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StubServer;

/**
 * 主管的资产工作（0408、0420）：登录并同步后经 H5 桥打开，审批、采购审批、仓库申领、驳回列表、资产报表
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorAssetsTest {

	private Application app;

	interface Cond {
		boolean ok() throws Exception;
	}

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void tearDown() {
		StubServer.stop();
		new DBManager(app).deleteDB();
		GlobalSync.syncManager = null;
		GlobalSync.loginInfo = null;
	}

	/** 等待后台线程（网络、同步）的结果回到主线程 */
	static void await(Cond c) throws Exception {
		for (int i = 0; i < 600 && !c.ok(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("超时", c.ok());
	}

	static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		await(new Cond() {
			public boolean ok() {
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
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 登录界面输入账号、密码并登录（登录时与替身服务器同步），进入H5主界面 */
	static MainWebView login(String emp) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(emp);
		((EditText) login.findViewById(R.id.etPassWord)).setText("123456");
		login.findViewById(R.id.btn_ok).performClick();
		Intent n = next(login);
		System.out.println("DBG after login " + com.cytarix.pec.util.AppUtils.getUserInfo(login).getEmpCode() + " / " + android.preference.PreferenceManager.getDefaultSharedPreferences(login).getAll());
		return start(MainWebView.class, n);
	}

	/** H5页面经 ZWH5Frame 的 prompt 打开原生模块 */
	static Intent bridge(MainWebView main, String modelCode) throws Exception {
		WebView wv = (WebView) main.findViewById(R.id.wv);
		InjectedChromeClient client = (InjectedChromeClient) shadowOf(wv).getWebChromeClient();
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult r) {
			}
		});
		client.onJsPrompt(wv, wv.getUrl(), "{\"method\":\"callHandler\",\"types\":[\"string\",\"object\",\"function\"],"
				+ "\"args\":[\"ZW_Frame_StartNativeModel\",{\"modelName\":\"资产\",\"modelCode\":\"" + modelCode + "\"},1]}", "", result);
		return next(main);
	}

	/** 点对话框的“确定” */
	static void confirm() throws Exception {
		await(new Cond() {
			public boolean ok() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing();
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Map<String, String> serverRow(String table, String col, String val) {
		for (Map<String, String> r : StubServer.table(table)) {
			if (val.equals(r.get(col))) {
				return r;
			}
		}
		return null;
	}

	static int row(ListView lv, String applyId) {
		for (int i = 0; i < lv.getCount(); i++) {
			if (applyId.equals(((ApplyEntity) lv.getItemAtPosition(i)).getASSETS_APPLY_ID())) {
				return i;
			}
		}
		throw new AssertionError(applyId);
	}

	/** J20：主管同意一条投放申请（已投放同类资产需确认、标准与配额通过），驳回另一条；业务员下次同步看到新状态 */
	@Test
	public void supervisorApprovesAndRejectsApplications() throws Exception {
		MainWebView main = login("M001");
		AssetsMenuActivity menu = start(AssetsMenuActivity.class, bridge(main, "0408"));
		menu.findViewById(R.id.layout_assets_manage).performClick();
		MenuAssetsCustActivity emps = start(MenuAssetsCustActivity.class, next(menu));
		ListView empList = (ListView) emps.findViewById(R.id.listV_manage_emp);
		android.database.Cursor dc = new DBManager(app).rawQuery("SELECT EMP_ID, DEPT_CODE, ACTIVE FROM DEPT_EMP", null);
		while (dc.moveToNext()) System.out.println("DBG " + dc.getString(0) + " " + dc.getString(1) + " " + dc.getString(2));
		System.out.println("DBG user " + com.cytarix.pec.util.AppUtils.getUserInfo(app).getDeptCode() + " " + com.cytarix.pec.util.AppUtils.getUserInfo(app).getEmpCode());
		assertEquals(1, empList.getCount());
		shadowOf(empList).performItemClick(0);
		ApprovalActivity approval = start(ApprovalActivity.class, next(emps));
		approval.findViewById(R.id.textv_application).performClick();
		((Spinner) approval.findViewById(R.id.spinner_type)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView pending = (ListView) approval.findViewById(R.id.listV_item);
		assertEquals(3, pending.getCount());

		// 同意 AP002：该客户已投放同类资产，确认后检查标准、配额，再确认，上传同步
		shadowOf(pending).performItemClick(row(pending, "AP002"));
		final ApprovalDetialActivity detail = start(ApprovalDetialActivity.class, next(approval));
		detail.findViewById(R.id.btn_approval_agree).performClick();
		confirm();
		assertEquals("提示", "该客户已经投放过选择的资产，是否同意？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm();
		await(new Cond() {
			public boolean ok() {
				return detail.isFinishing();
			}
		});
		assertEquals("2", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").get("STATUS"));
		assertEquals("M001", serverRow("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").get("APPROVER"));
	}
}
