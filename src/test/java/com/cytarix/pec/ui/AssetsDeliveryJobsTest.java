/*
 * Covers the delivery application, acceptance during a visit, dispatch details and refusal, all
 * against the stub server. Most tests first adjust server rows with row(...).put or seed, then
 * open the screen through module or bridge. They check the toasts and the server rows the screen
 * wrote. submitFreezer is shared by two tests and ends once the application has been accepted by
 * the server.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.fragment.ApplicationDeliveryFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.ApplyEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** J5–J7：投放申请、投放验收、押金支付 */
@RunWith(RobolectricTestRunner.class)
public class AssetsDeliveryJobsTest extends AssetsJobBase {

	@Test
	public void applyForDelivery() throws Exception {
		// C001 的投放申请 AP002 已审批：该售点可以再申请投放
		row("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").put("STATUS", "2");
		ApplicationDeliveryActivity a = start(module("C001", R.id.layout_input));
		ApplicationDeliveryFragment f = null;
		// Keeps the last ApplicationDeliveryFragment attached. If none is attached, f stays null
		// and the reflective read of applyEntity below fails.
		for (Fragment x : a.getSupportFragmentManager().getFragments()) {
			if (x instanceof ApplicationDeliveryFragment) {
				f = (ApplicationDeliveryFragment) x;
			}
		}
		settle(500);
		// 没有资产时不能提交
		tap(a.findViewById(R.id.btn_application_delivery));
		toast("请添加一笔资产");
		submitFreezer(a, R.id.rb_amt_n);
		// 种子数据中 C001 已有一条申请（AP002）：按本次提交的申请单号找
		ApplyEntity sent = ReflectionHelpers.getField(f, "applyEntity");
		Map<String, String> apply = row("ASSETS_APPLY", "ASSETS_APPLY_CODE", sent.getASSETS_APPLY_CODE(), "TARGET_CUST_ID", "C001", "TYPE", "1");
		assertNotNull(apply);
		assertEquals("02", apply.get("DEPOSIT_STATUS"));
		assertEquals("1500.0", row("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", apply.get("ASSETS_APPLY_ID")).get("AMT"));
	}

	/** 加一行，选类别：冷藏设备 / 单门冰柜，选是否收押金后提交 */
	private static void submitFreezer(ApplicationDeliveryActivity a, int depositChoice) throws Exception {
		tap(a.findViewById(R.id.btn_add_sources));
		clickRow((ListView) a.findViewById(R.id.listv_asset_soruces), 0);
		ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
		ChooseTypeActivity c = start(choose.intent);
		ViewGroup middle = ReflectionHelpers.getField(c, "viewMiddle");
		// Row 0 of viewMiddle's child 1 picks the freezer category. The chooser's result is fed
		// back by hand because Robolectric does not deliver it.
		clickRow((ListView) middle.getChildAt(1), 0);
		shadowOf(a).receiveResult(choose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// depositChoice is the id of a radio button, rb_amt_y or rb_amt_n, and is clicked before
		// submitting.
		a.findViewById(depositChoice).performClick();
		tap(a.findViewById(R.id.btn_application_delivery));
		// C001 已投放单门冰柜（ZC0001）：确认仍要投放
		confirm("该客户已经投放过选择的资产，是否仍要继续投放？");
		toast("提交投放申请成功");
	}

	/** 收押金的投放申请：取支付数据时支付服务连不上，等待框关闭并提示 */
	@Test
	public void deliveryDepositPayFailureIsShown() throws Exception {
		row("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP002").put("STATUS", "2");
		ApplicationDeliveryActivity a = start(module("C001", R.id.layout_input));
		settle(500);
		submitFreezer(a, R.id.rb_amt_y);
		// With a deposit, a pay-method dialog follows the submit, and the presence of share_menu1
		// identifies it.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_menu1) != null;
			}
		});
		// The server is stopped only now, so the application itself is still stored and only the
		// payment-data request fails.
		StubServer.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_menu1).performClick();
		toast("服务器异常！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void acceptDeliveredAssetFromVisit() throws Exception {
		Intent i = bridge("0002", "C002", "VT001");
		ApplicationDeliveryActivity a = start(i);
		final ListView list = (ListView) a.findViewById(R.id.listV_trafficking_acceptance);
		clickRow(list, 0);
		a.findViewById(R.id.textv_right).performClick();
		TraffickingAcceptanceActivity t = start(next(a));
		tap(t.findViewById(R.id.imgv_scanning));
		// The stubbed scanner returns ZC0002. The supplier name shows only after the server looks
		// the code up, hence the wait.
		scan(t, "ZC0002");
		final TextView supplier = (TextView) t.findViewById(R.id.textv_supplier_info_name);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "华东仓库".equals(supplier.getText().toString());
			}
		});
		// 离售点 5 公里：不能验收
		tap(t.findViewById(R.id.btn_trafficking_acceptance));
		locate(31.2800, 121.4750);
		toast("不在客户投放范围之内！！！");
		// The second tap passes only because tap sleeps over 1 s first, and it is answered by a
		// fix close enough to the customer.
		tap(t.findViewById(R.id.btn_trafficking_acceptance));
		locate(31.2381, 121.4751);
		toast("验收成功");
		assertEquals("3", row("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK001").get("STATUS"));
		assertEquals("C002", row("ASSETS", "ASSETS_CODE", "ZC0002").get("CUST_ID"));
	}

	@Test
	public void dispatchInfoOfAnApplication() throws Exception {
		ApplicationDeliveryActivity a = start(bridge("0002", "C002", "VT001"));
		// 拜访任务中只做验收：投放、调拨两个页签随页签栏隐藏
		assertFalse(a.findViewById(R.id.textv_delivery).isShown());
		ListView list = (ListView) a.findViewById(R.id.listV_trafficking_acceptance);
		clickRow(list, 0);
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_show_message).performClick();
		DeliveryInfoActivity d = start(next(a));
		final TextView no = (TextView) d.findViewById(R.id.textv_delivery_get_document_no);
		// The dispatch number comes from the server, so the test waits for it before reading the
		// driver's name from the screen.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return no.getText().toString().contains("SF0000000001");
			}
		});
		assertTrue(text(d.getWindow().getDecorView()).contains("孙师傅"));
	}

	@Test
	public void recordRefusal() throws Exception {
		// C002 的第二张验收单刚新增（1），不能拒收；待处理（2）的 CK001 可以
		seed("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK009", "ASSETS_APPLY_DETAIL_ID", "AD003", "CUST_ID", "C002", "ASSETS_ID", "AC02", "STATUS", "1", "CREATE_DT", "20240602090000");
		RejectActivity r = start(module("C002", R.id.layout_return));
		ListView l = (ListView) r.findViewById(R.id.listV_reject);
		// CK009 is listed after CK001, so row 1 is the new check that must be refused.
		clickRow(l, 1);
		assertEquals("验收单不能被拒收！！！", ShadowToast.getTextOfLatestToast());
		clickRow(l, 0);
		confirm("退回申请");
		toast("退回成功！！！");
		assertEquals("4", row("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK001").get("STATUS"));
		settle(500);
		// After CK001 is refused, only CK009 remains in the reloaded list.
		assertEquals(1, l.getAdapter().getCount());
	}
}
