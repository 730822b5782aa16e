/*
 * Drives the customer and asset screens end to end under Robolectric, against the stub server data
 * loaded by AssetsJobBase's initial sync. Each test enters through bridge, module or
 * myUnfinishedApply. It walks from screen to screen by taking the next started Intent and starting
 * it, and asserts on visible text, toasts and dialogs. Data that leaves the device is checked in
 * the stub server's tables with row after sync(false) uploads it. Data kept on the device is
 * counted in the local database with count.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** J1–J3：按资产状态浏览客户并打开一个、我的申请、客户资产与申请记录 */
@RunWith(RobolectricTestRunner.class)
public class AssetsCustJobsTest extends AssetsJobBase {

	@Test
	public void browseCustomersByAssetStateAndOpenOne() throws Exception {
		Intent i = bridge("0408", null, null);
		assertEquals(NewAssetsCustActivity.class.getName(), i.getComponent().getClassName());
		final NewAssetsCustActivity a = start(i);
		// The unaccepted-asset alert only appears after the network answer arrives, so the test
		// waits for any AlertDialog before reading its message.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		// 有未验收资产的客户（C002）时提示
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("未验收"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 有资产：C001 和它的冰柜 ZC0001
		String screen = text(a.findViewById(R.id.viewpager_show_all_cust));
		assertTrue(screen, screen.startsWith("客户代号：1000001|客户名称：好又多便利店|客户地址：上海市黄浦区南京东路100号|ZC0001|单门冰柜"));
		// Clicking the first row of fragment 0's list opens a confirmation, and its positive
		// button is pressed on the next line.
		clickRow((ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listv_show_info), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle(0) runs no 50 ms rounds and only idles the main looper once, so the pending start
		// is recorded before next reads it.
		settle(0);
		Intent open = next(a);
		assertEquals(AssetsManagerActivity.class.getName(), open.getComponent().getClassName());
		AssetsManagerActivity m = start(open);
		assertTrue(text(m.getWindow().getDecorView()).contains("客户名称：好又多便利店"));
	}

	@Test
	public void trackMyApplications() throws Exception {
		// 未完成（状态 ≤ 2）：投放单 TF202401010001
		AllApplyDetialActivity d = myUnfinishedApply(0);
		final ListView l = (ListView) d.findViewById(R.id.listv_show_apply_info_detial);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return l.getAdapter().getCount() > 0;
			}
		});
		String shown = text(l.getAdapter().getView(0, null, l));
		assertTrue(shown, shown.contains("双门冰柜") && shown.contains("1"));
		assertEquals(View.GONE, d.findViewById(R.id.btn_pay_for_go_on).getVisibility());
	}

	@Test
	public void customerAssetsAndApplicationHistory() throws Exception {
		ShowInfoActivity s = start(module("C001", R.id.textv_show_applyinfo));
		// 资产页：服务端该客户的资产
		clickRow((ListView) s.findViewById(R.id.listv_show_assets_info), 0);
		String assets = text(s.findViewById(R.id.listv_show_assets_info));
		assertTrue(assets, assets.contains("ZC0001"));
		// 申请页：本地同步下来的投放单，点开看明细
		s.findViewById(R.id.textv_approval_info).performClick();
		settle(0);
		ListView l = (ListView) s.findViewById(R.id.listv_show_info);
		assertTrue(text(l), text(l).contains("TF202406010002"));
		assertEquals("2024-06-01", ((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.textv_apply_create_dt)).getText().toString());
		clickRow(l, 0);
		ShowInfoDetialListAct d = start(next(s));
		String detail = text(d.findViewById(R.id.listv_show_info_detial));
		assertTrue(detail, detail.contains("单门冰柜"));
	}

	@Test
	public void purchaseEstimate() throws Exception {
		AssetAcquisitionActivity a = start(module("C001", R.id.layout_purchase));
		// 加一行，未选类别与数量时不能提交
		a.findViewById(R.id.asset_acquisition_add_category).performClick();
		// Submitting with a freshly added, empty row is refused. tap has already idled the main
		// looper, so the toast can be read at once.
		tap(a.findViewById(R.id.btn_assets_acquisition_applicition));
		assertEquals("有资产的数量为零或者未选择类别，请确认", ShadowToast.getTextOfLatestToast());
		ListView l = (ListView) a.findViewById(R.id.swipemenulistv_asset_acquisition);
		clickRow(l, 0);
		ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
		ChooseTypeActivity c = start(choose.intent);
		// Row 1 of viewMiddle's child 1 picks the category, and the upload check below expects it
		// to arrive as AC02.
		clickRow((ListView) ((ViewGroup) ReflectionHelpers.getField(c, "viewMiddle")).getChildAt(1), 1);
		// Robolectric does not pass results between activities by itself, so the chooser's result
		// code and Intent are handed back to the estimate screen by hand.
		shadowOf(a).receiveResult(choose.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		// 数量 2
		l.getAdapter().getView(0, null, l).findViewById(R.id.asset_acquisition_amount).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Two presses on plus give the amount 2 that the detail search below looks for.
		d.findViewById(R.id.dialog_image_plus).performClick();
		d.findViewById(R.id.dialog_image_plus).performClick();
		d.findViewById(R.id.dialog_right_btn).performClick();
		tap(a.findViewById(R.id.btn_assets_acquisition_applicition));
		confirm("是否确定进行资产采购预估？");
		toast("资产采购预估成功");
		// 本地的预估由数据同步上传
		sync(false);
		// The header row must match customer, cycle, status and employee all at once. Otherwise
		// row returns null and the final assertion fails.
		Map<String, String> p = row("ASSETS_PURCHASE", "CUST_ID", "C001", "ASSETS_CYCLE_ID", "CY2024", "STATUS", "1", "EMP_CODE", "S001");
		Map<String, String> detail = null;
		// Keeps the last detail row with category AC02 and amount 2 whose parent is not PU001, so
		// a row with another parent id cannot satisfy the check.
		for (Map<String, String> r : StubServer.table("ASSETS_PURCHASE_DETAIL")) {
			detail = "AC02".equals(r.get("CATEGORY_ID")) && "2".equals(r.get("AMOUNT")) && !"PU001".equals(r.get("ASSETS_PURCHASE_ID")) ? r : detail;
		}
		assertTrue(p != null && detail != null);
	}

	@Test
	public void countAssetsAtCustomer() throws Exception {
		AssetsCheckStockActivity s = start(bridge("0001", "C001", "VT001"));
		// 20 rounds of 50 ms let the stock list answer before the right-hand title button is
		// pressed.
		settle(1000);
		s.findViewById(R.id.textv_right).performClick();
		ShadowActivity.IntentForResult check = shadowOf(s).getNextStartedActivityForResult();
		final AssetsCheckInfoActivity c = start(check.intent);
		tap(c.findViewById(R.id.imgv_scanning));
		scan(c, "ZC0001");
		settle(1500);
		// 照片临时目录（App 在别的拍照中建立；getImageParentPath 不建目录）
		com.cytarix.pec.util.SDCardUtils.getImageTempPath(app, "");
		// 只拍一张不能提交
		c.findViewById(R.id.img01).performClick();
		// Each image click is followed by a simulated camera result. With only img01 filled, the
		// submit below is refused.
		DisplayCostsTest.takePhoto(c);
		tap(c.findViewById(R.id.btn_chekc_assets));
		toast("必须要拍摄照片，并且照片的张数必须为两张！！！");
		c.findViewById(R.id.img02).performClick();
		DisplayCostsTest.takePhoto(c);
		((TextView) c.findViewById(R.id.edit_temperature)).setText("4");
		// 离售点 5 公里不能盘点，到店后可以
		tap(c.findViewById(R.id.btn_chekc_assets));
		// The tap starts the location check, so the fix is fed afterwards. 31.2800 lies 0.045
		// degrees of latitude, about 5 km, north of the accepted 31.2350.
		locate(31.2800, 121.4750);
		toast("不在客户投放范围之内！！！");
		tap(c.findViewById(R.id.btn_chekc_assets));
		locate(31.2350, 121.4800);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return c.isFinishing();
			}
		});
		// Success finishes the check screen, and its result is delivered back to the stock list by
		// hand before the list text is read.
		shadowOf(s).receiveResult(check.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertTrue(text(s.getWindow().getDecorView()), text(s.getWindow().getDecorView()).contains("正常"));
		// 盘点结果与两张照片（一行）记在本地，由数据同步上传
		assertEquals("1", count("ASSETS_INVENTORY WHERE ASSETS_CODE = ? AND TEMPERATURE = ? AND STATUS = ?", "ZC0001", "4", "1"));
		assertEquals("1", count("ASSETS_INVENTORY_PHOTO WHERE ASSETS_CODE = ? AND PHOTO_NAME LIKE ?", "ZC0001", "S001|%,S001|%"));
	}

	/**
	 * Appends the caller's FROM/WHERE text to SELECT COUNT(*) FROM and binds args to its ? marks.
	 * The single count is read as a string, so callers compare it with "1", and the cursor is
	 * closed before returning.
	 */
	private String count(String from, String... args) {
		android.database.Cursor c = new DBManager(app).rawQuery("SELECT COUNT(*) FROM " + from, args);
		c.moveToFirst();
		String n = c.getString(0);
		c.close();
		return n;
	}
}
