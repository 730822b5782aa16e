/*
 * Tests deposit collection in four ways: the per-asset deposit screen, continuing a pending QR
 * order, placing a closed order again, and company transfer during acceptance. continueDeposit
 * seeds one pending application with its detail, deposit record and pay order. It opens that
 * application from the unfinished list and returns the Intent for the QR screen, and the two QR
 * tests build on it. Payment state lives in the stub server's PAY_ORDER table. Tests change it by
 * editing that row and advance the main looper's clock so the QR screen queries again.
 */
package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

/** J7、J19：押金（二维码支付经 TradePay，替身总是未支付） */
@RunWith(RobolectricTestRunner.class)
public class AssetsDepositJobsTest extends AssetsJobBase {

	@Test
	public void collectDepositOnOlderPath() throws Exception {
		DepositListActivity l = start(module("C001", R.id.layout_deposit));
		clickRow((ListView) l.findViewById(R.id.listv_deposit), 0);
		final DepositActivity d = start(next(l));
		assertEquals("ZC0001", ((TextView) d.findViewById(R.id.textv_deposit_assets_code)).getText().toString());
		d.findViewById(R.id.btn_deposit).performClick();
		toast("收押金额有误！");
		((TextView) d.findViewById(R.id.edit_deposit)).setText("300");
		d.findViewById(R.id.btn_deposit).performClick();
		// A one-element array lets the anonymous Callable keep the Intent it found. next(d) stays
		// null until the server answers and the QR screen is started.
		final Intent[] img = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (img[0] = next(d)) != null;
			}
		});
		assertEquals(DepositImgActivity.class.getName(), img[0].getComponent().getClassName());
		DepositImgActivity q = start(img[0]);
		settle(500);
		// 二维码与金额显示；TradePay 上记下待支付的订单
		ImageView qr = (ImageView) q.findViewById(R.id.imgv_deposit_img);
		assertEquals(View.VISIBLE, qr.getVisibility());
		assertNotNull(qr.getDrawable());
		assertEquals("收押金额：300", ((TextView) q.findViewById(R.id.textv_pay_num)).getText().toString());
		// The order is stored with the asset code as OUT_ORDER_NO and AMOUNT equal to the typed
		// 300.
		assertEquals("1", row("PAY_ORDER", "OUT_ORDER_NO", "ZC0001", "AMOUNT", "300").get("STATUS"));
	}

	/** 一张待收押的投放单，押金 amt，已有微信支付订单 O9（TradePay 上的状态 payStatus）；点继续支付后等到二维码画面的 Intent */
	private Intent continueDeposit(String amt, String payStatus) throws Exception {
		// AP009 has a later CREATE_DT than the seeded applications, and myUnfinishedApply(3)
		// expects it as the fourth unfinished row.
		seed("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP009", "ASSETS_APPLY_CODE", "TF9", "TYPE", "1", "TARGET_CUST_ID", "C001", "STATUS", "1",
				"DEPOSIT_STATUS", "01", "WHETHER_DEPOSIT", "02", "EMP_CODE", "S001", "CREATE_DT", "20240603090000");
		seed("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", "AD009", "ASSETS_APPLY_ID", "AP009", "ASSETS_NUM", "1", "CATEGORY_ID", "AC01");
		seed("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", "TF9", "APPLY_DETAIL_ID", "AD009", "CUST_ID", "C001", "AMT", amt, "PAY_METHOD", "3004",
				"ORDER_NO", "O9", "QR_CODE", "q9", "PAY_STATUS", "02");
		// Callers vary only the pay order's status: "1" while still unpaid, "5" once closed.
		seed("PAY_ORDER", "ORDER_NO", "O9", "STATUS", payStatus);
		final AllApplyDetialActivity d = myUnfinishedApply(3);
		settle(300);
		tap(d.findViewById(R.id.btn_pay_for_go_on));
		// 未支付：重新下单，二维码画面
		final Intent[] img = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The QR screen is started for result. Each poll pops one started-for-result
				// Intent, and earlier ones such as permission requests are dropped until one
				// targets DepositImgActivity.
				ShadowActivity.IntentForResult r = shadowOf(d).getNextStartedActivityForResult();
				return r != null && r.intent.getComponent().getClassName().endsWith("DepositImgActivity") && (img[0] = r.intent) != null;
			}
		});
		return img[0];
	}

	@Test
	public void continuePendingDepositByQr() throws Exception {
		final DepositImgActivity q = start(continueDeposit("1500", "1"));
		// The new order is found by its amount in cents, 1500 × 100 = 150000. Its OUT_ORDER_NO
		// then selects the full row, whose ORDER_NO must have replaced O9 in the deposit record.
		final Map<String, String> order = row("PAY_ORDER", "OUT_ORDER_NO", row("PAY_ORDER", "AMOUNT", "150000").get("OUT_ORDER_NO"));
		assertEquals(order.get("ORDER_NO"), row("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", "TF9").get("ORDER_NO"));
		// 替身总是未支付：查询后二维码仍在，画面不关
		settle(300);
		// Advancing the looper 11 s lets the screen query the order at least once while it is
		// still unpaid.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		settle(500);
		assertEquals(View.VISIBLE, q.findViewById(R.id.imgv_deposit_img).getVisibility());
		assertFalse(q.isFinishing());
		assertEquals("02", row("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", "TF9").get("PAY_STATUS"));
		// 客户付款后（只有测试可以标为已支付）下一次查询记下已收押并关闭
		order.put("STATUS", "2");
		// Another 6 s of looper time brings the next query, after which the screen records the
		// deposit and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return q.isFinishing();
			}
		});
		assertEquals("01", row("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", "TF9").get("PAY_STATUS"));
	}

	/** 订单在 TradePay 上已关闭（status 5）：同样重新下单，押金的分不丢 */
	@Test
	public void closedDepositOrderIsPlacedAgainWithCents() throws Exception {
		// The deposit 129.40 must become 12940 (129.40 × 100), with no cents lost.
		continueDeposit("129.40", "5");
		assertNotNull(row("PAY_ORDER", "AMOUNT", "12940"));
	}

	@Test
	public void payDepositByCompanyTransferOnAcceptance() throws Exception {
		// C001 有一张待验收、需收押的投放单（单门冰柜）
		seed("ASSETS_APPLY", "ASSETS_APPLY_ID", "AP008", "ASSETS_APPLY_CODE", "TF8", "TYPE", "1", "TARGET_CUST_ID", "C001", "STATUS", "2",
				"DEPOSIT_STATUS", "2", "WHETHER_DEPOSIT", "01", "EMP_CODE", "S001");
		seed("ASSETS_APPLY_DETAIL", "ASSETS_APPLY_DETAIL_ID", "AD008", "ASSETS_APPLY_ID", "AP008", "ASSETS_NUM", "1", "CATEGORY_ID", "AC01",
				"SUPPLIER_NAME", "华东仓库", "AMT", "1500");
		seed("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK008", "ASSETS_APPLY_DETAIL_ID", "AD008", "CUST_ID", "C001", "ASSETS_ID", "AC01", "STATUS", "2",
				"CREATE_DT", "20240603090000");
		ApplicationDeliveryActivity a = start(bridge("0002", "C001", "VT001"));
		clickRow((ListView) a.findViewById(R.id.listV_trafficking_acceptance), 0);
		a.findViewById(R.id.textv_right).performClick();
		TraffickingAcceptanceActivity t = start(next(a));
		tap(t.findViewById(R.id.imgv_scanning));
		scan(t, "ZC0003");
		// 30 rounds of 50 ms let the lookup of the scanned ZC0003 answer before acceptance is
		// tapped.
		settle(1500);
		tap(t.findViewById(R.id.btn_trafficking_acceptance));
		locate(31.2350, 121.4800);
		// 选择支付方式：对公
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.share_menu3) != null;
			}
		});
		// text lists the visible labels under the menu's parent in order, so this checks exactly
		// three pay methods.
		assertEquals("微信|支付宝|对公|", text((View) ShadowDialog.getLatestDialog().findViewById(R.id.share_menu3).getParent()));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_menu3).performClick();
		settle(0);
		PublicPay p = start(next(t));
		TextView account = (TextView) p.findViewById(R.id.edt_public_code);
		account.setText("6222021");
		tap(p.findViewById(R.id.btn_submit_public));
		// A 7-digit account is refused. The 16-digit one set next passes the length check.
		toast("账号长度不得小于  13 位！");
		account.setText("6222021234567890");
		// 服务器连不上：等待框关闭并提示
		String ip = org.robolectric.util.ReflectionHelpers.getField(p, "mIP");
		// mIP is pointed at port 1 on localhost so the submit cannot reach the stub server. It is
		// restored afterwards so the third tap succeeds.
		org.robolectric.util.ReflectionHelpers.setField(p, "mIP", "127.0.0.1:1");
		tap(p.findViewById(R.id.btn_submit_public));
		toast("数据提交失败，请检查数据和网络！");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		org.robolectric.util.ReflectionHelpers.setField(p, "mIP", ip);
		tap(p.findViewById(R.id.btn_submit_public));
		toast("验收成功");
		Intent back = next(p);
		assertEquals(ApplicationDeliveryActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(2, back.getIntExtra("flagid", 0));
		Map<String, String> dep = row("ASSETS_DEPOSIT_DETAIL", "APPLY_CODE", "TF8");
		// Company transfer stores the account and PAY_METHOD 3005 on the deposit record and sets
		// PAY_STATUS to 01, the same value the QR test reaches after payment.
		assertEquals("6222021234567890", dep.get("TO_BUSINESS_ACCOUNT"));
		assertEquals("3005", dep.get("PAY_METHOD"));
		assertEquals("01", dep.get("PAY_STATUS"));
		assertEquals("3", row("ASSETS_CHECK", "ASSETS_CHECK_ID", "CK008").get("STATUS"));
		assertEquals("C001", row("ASSETS", "ASSETS_CODE", "ZC0003").get("CUST_ID"));
	}
}
