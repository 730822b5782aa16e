package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("1", row("PAY_ORDER", "OUT_ORDER_NO", "ZC0001", "AMOUNT", "300").get("STATUS"));
	}
}
