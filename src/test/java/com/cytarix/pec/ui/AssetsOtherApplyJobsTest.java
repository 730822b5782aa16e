/*
 * Robolectric tests for the asset return, repair, transfer, loss and scrap screens, and for
 * accepting repaired or transferred assets from a visit. They use helpers inherited from
 * AssetsJobBase to start activities, tap views, feed scans and locations, wait, and seed or read
 * table rows. The application tests open their screen from the C001 customer module and mostly
 * scan ZC0001 before filling the form. They then assert on the ASSETS_APPLY row and its linked
 * detail and check rows. The acceptance tests first seed an approved application chain, open it
 * through the visit bridge, scan, confirm with a location and check the status that results.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.concurrent.Callable;

/** J15–J17：退回、遗失、报废申请 */
@RunWith(RobolectricTestRunner.class)
public class AssetsOtherApplyJobsTest extends AssetsJobBase {

	@Test
	public void applyForReturn() throws Exception {
		AssetReturnActivity r = start(module("C001", R.id.layout_returnback));
		settle(300);
		// Tapping submit before any scan is done on purpose: it must be refused with the
		// scan-first toast.
		tap(r.findViewById(R.id.btn_assets_return));
		toast("请先扫码获取数据信息后再操作");
		tap(r.findViewById(R.id.imgv_scanning));
		scan(r, "ZC0001");
		// The one-second wait lets the scan's effects reach the form before the spinners are
		// changed.
		settle(1000);
		((Spinner) r.findViewById(R.id.spinner_attribute)).setSelection(1);
		// 退回原因（系统参数 184）
		((Spinner) r.findViewById(R.id.spinner_reason)).setSelection(1);
		settle(100);
		tap(r.findViewById(R.id.btn_assets_return));
		toast("提交退回申请成功");
		// The return application is found by customer and TYPE 3. Attribute position 1 is expected
		// to store "0" and reason position 1 the code 64102.
		Map<String, String> apply = row("ASSETS_APPLY", "TARGET_CUST_ID", "C001", "TYPE", "3");
		assertNotNull(apply);
		assertEquals("0", apply.get("PRODUCT_ATTRIBUTE"));
		assertEquals("64102", apply.get("REASON"));
	}

	@Test
	public void applyForRepair() throws Exception {
		AssetRepairActivity r = start(module("C001", R.id.layout_guarantee));
		settle(300);
		tap(r.findViewById(R.id.btn_assets_repair));
		toast("请先扫码获取数据信息后再操作");
		tap(r.findViewById(R.id.imgv_scanning));
		scan(r, "ZC0001");
		settle(1000);
		// 两个原因：统一代码 63199，原因写在备注
		tap(r.findViewById(R.id.tv_repair_reason));
		// Items 0 and 1 are ticked on the latest multi-choice dialog, and its positive button
		// commits both. The REMARK is then expected to join the two reason texts with '#'.
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		d.clickOnItem(0);
		d.clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(r.findViewById(R.id.btn_assets_repair));
		toast("提交维修申请成功");
		// 本地的申请由数据同步上传
		sync(false);
		Map<String, String> apply = row("ASSETS_APPLY", "TARGET_CUST_ID", "C001", "TYPE", "5");
		assertEquals("63199", apply.get("REASON"));
		assertEquals("不制冷#漏电", apply.get("REMARK"));
		// Walks application, then detail, then check through their id columns to confirm that the
		// scanned code ended up against asset A001.
		assertEquals("A001", row("ASSETS_CHECK", "ASSETS_APPLY_DETAIL_ID",
				row("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", apply.get("ASSETS_APPLY_ID")).get("ASSETS_APPLY_DETAIL_ID")).get("ASSETS_ID"));
	}

	@Test
	public void acceptRepairedAssetFromVisit() throws Exception {
		// Seeds a TYPE 5 application in STATUS 2, one detail of category AC01 and a check row in
		// STATUS 2, which the visit entry is expected to list.
		seed("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP005", "TYPE", "5", "TARGET_CUST_ID", "C001", "STATUS", "2");
		seed("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", "AD005", "ASSETS_APPLY_ID", "AP005", "ASSETS_NUM", "1", "CATEGORY_ID", "AC01");
		seed("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK005", "ASSETS_APPLY_DETAIL_ID", "AD005", "CUST_ID", "C001", "ASSETS_ID", "A001", "STATUS", "2",
				"CREATE_DT", "20240603090000");
		// Enters through the visit bridge with code 0003, customer C001 and task VT001 instead of
		// through the module page.
		AssetRepairActivity r = start(bridge("0003", "C001", "VT001"));
		ListView l = (ListView) r.findViewById(R.id.listV_repair);
		clickRow(l, 0);
		assertTrue(text(l), text(l).contains("单门冰柜"));
		r.findViewById(R.id.textv_right).performClick();
		AssetRepairAcceptanceActivity a = start(next(r));
		tap(a.findViewById(R.id.imgv_scanning));
		scan(a, "ZC0001");
		settle(1000);
		tap(a.findViewById(R.id.btn_work_right));
		locate(31.2350, 121.4800);
		toast("验收成功");
		// A successful acceptance moves the seeded check row from STATUS 2 to 3.
		assertEquals("3", row("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK005").get("STATUS"));
	}

	@Test
	public void applyForTransfer() throws Exception {
		AssetVariationActivity v = start(module("C001", R.id.layout_unusual));
		settle(300);
		tap(v.findViewById(R.id.imgv_scanning));
		scan(v, "ZC0001");
		settle(1000);
		tap(v.findViewById(R.id.btn_asset_variatio));
		// Submitting with no transport mode is refused, and this happens before any target
		// customer has been chosen.
		toast("必须选择运输方式！！！");
		// 目标售点 C002
		v.findViewById(R.id.textv_organization_name).performClick();
		// The customer picker is started for a result. The test builds it from the captured
		// intent, picks row 1, and hands the picker's result code and intent back to the transfer
		// screen itself.
		ShadowActivity.IntentForResult choose = shadowOf(v).getNextStartedActivityForResult();
		ChooseCusActivity c = start(choose.intent);
		clickRow((ListView) c.findViewById(R.id.listView), 1);
		shadowOf(v).receiveResult(choose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// These two radio choices satisfy the transport check. The stored TRANSPORT_TYPE is
		// expected to be "00".
		v.findViewById(R.id.rb_variation_one).performClick();
		v.findViewById(R.id.rb_amt_n).performClick();
		tap(v.findViewById(R.id.btn_asset_variatio));
		toast("提交成功");
		Map<String, String> apply = row("ASSETS_APPLY", "TARGET_CUST_ID", "C002", "TYPE", "2");
		assertEquals("00", apply.get("TRANSPORT_TYPE"));
		Map<String, String> detail = row("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", apply.get("ASSETS_APPLY_ID"));
		// The detail is expected to carry supplier code 1000001, and its check row is created for
		// the target customer C002.
		assertEquals("1000001", detail.get("SUPPLIER_CODE"));
		assertEquals("C002", row("ASSETS_CHECK", "ASSETS_APPLY_DETAIL_ID", detail.get("ASSETS_APPLY_DETAIL_ID")).get("CUST_ID"));
		// 本部门用户的下一次初始化同步收下这张验收单
		sync(true);
	}

	@Test
	public void acceptTransferredAssetFromVisit() throws Exception {
		// Seeds a TYPE 2 application for C002. Unlike the deposit test, it uses DEPOSIT_STATUS 03
		// and a check row DEPOSIT_STATUS of 3, with no WHETHER_DEPOSIT or AMT.
		seed("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP006", "ASSETS_APPLY_CODE", "YD6", "TYPE", "2", "TARGET_CUST_ID", "C002", "STATUS", "2",
				"DEPOSIT_STATUS", "03");
		seed("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", "AD006", "ASSETS_APPLY_ID", "AP006", "ASSETS_NUM", "1", "CATEGORY_ID", "AC01",
				"SUPPLIER_NAME", "好又多便利店");
		seed("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK006", "ASSETS_APPLY_DETAIL_ID", "AD006", "CUST_ID", "C002", "ASSETS_ID", "A001", "STATUS", "1",
				"DEPOSIT_STATUS", "3", "CREATE_DT", "20240603090000");
		acceptScannedAtC002();
		toast("验收成功");
		assertEquals("3", row("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK006").get("STATUS"));
		// Acceptance also reassigns the asset itself: the ASSETS row for ZC0001 is expected to
		// belong to C002 afterwards.
		assertEquals("C002", row("ASSETS", "ASSETS_CODE", "ZC0001").get("CUST_ID"));
	}

	/** 验收时收押金：带角的押金（129.40 元）按 12940 分下单 */
	@Test
	public void acceptanceDepositOrderKeepsCents() throws Exception {
		// The deposit case: WHETHER_DEPOSIT 01, DEPOSIT_STATUS 02 on the application, and a detail
		// AMT of 129.40.
		seed("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP007", "ASSETS_APPLY_CODE", "YD7", "TYPE", "2", "TARGET_CUST_ID", "C002", "STATUS", "2",
				"DEPOSIT_STATUS", "02", "WHETHER_DEPOSIT", "01");
		seed("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", "AD007", "ASSETS_APPLY_ID", "AP007", "ASSETS_NUM", "1", "CATEGORY_ID", "AC01",
				"AMT", "129.40");
		seed("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK007", "ASSETS_APPLY_DETAIL_ID", "AD007", "CUST_ID", "C002", "ASSETS_ID", "A001", "STATUS", "1",
				"DEPOSIT_STATUS", "2", "CREATE_DT", "20240603090000");
		acceptScannedAtC002();
		// Polls until the latest dialog contains share_menu1, then clicks it to place the payment
		// order.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_menu1) != null;
			}
		});
		ShadowDialog.getLatestDialog().findViewById(R.id.share_menu1).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return row("PAY_ORDER") != null;
			}
		});
		// AMOUNT is in cents, so 129.40 × 100 gives 12940 and the tenths digit is not lost.
		assertEquals("12940", row("PAY_ORDER").get("AMOUNT"));
	}

	/** 拜访 C002 时打开移机验收，扫 ZC0001 并验收 */
	private void acceptScannedAtC002() throws Exception {
		AssetVariationActivity01 v = start(bridge("0005", "C002", "VT001"));
		clickRow((ListView) v.findViewById(R.id.listV_repair), 0);
		v.findViewById(R.id.textv_right).performClick();
		AssetVariationAcceptanceActivity a = start(next(v));
		tap(a.findViewById(R.id.imgv_scanning));
		scan(a, "ZC0001");
		// This helper waits 1500 ms after the scan, longer than the 1000 ms used elsewhere, before
		// pressing acceptance.
		settle(1500);
		tap(a.findViewById(R.id.btn_trafficking_acceptance));
		// Returns right after supplying the location, so each caller checks the outcome itself:
		// either the success toast or the deposit dialog.
		locate(31.2381, 121.4751);
	}

	@Test
	public void reportAssetLost() throws Exception {
		AssetLostListActivity l = start(module("C001", R.id.layout_lose));
		// Loss reports start from the customer's asset list rather than a scan. Row 0 opens
		// AssetLostActivity for that asset.
		clickRow((ListView) l.findViewById(R.id.listv_show_assets_info), 0);
		AssetLostActivity a = start(next(l));
		settle(1000);
		tap(a.findViewById(R.id.btn_lost));
		toast("提交遗失申请成功");
		Map<String, String> apply = row("ASSETS_APPLY", "TARGET_CUST_ID", "C001", "TYPE", "4");
		// The loss detail is expected to keep the asset's category AC01.
		assertEquals("AC01", row("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_ID", apply.get("ASSETS_APPLY_ID")).get("CATEGORY_ID"));
	}

	@Test
	public void applyForScrap() throws Exception {
		AssetScrappedActivity a = start(module("C001", R.id.layout_scrap));
		settle(300);
		tap(a.findViewById(R.id.btn_asset_scrapped));
		toast("请先扫码获取数据信息后再操作");
		tap(a.findViewById(R.id.imgv_scanning));
		scan(a, "ZC0001");
		settle(1000);
		((Spinner) a.findViewById(R.id.spinner_assets_scrap_type)).setSelection(1);
		settle(100);
		tap(a.findViewById(R.id.btn_asset_scrapped));
		toast("提交待报废申请成功");
		assertEquals("65101", row("ASSETS_APPLY", "TARGET_CUST_ID", "C001", "TYPE", "9").get("REASON"));
	}
}
