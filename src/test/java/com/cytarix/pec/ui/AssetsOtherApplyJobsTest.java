package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Spinner;

import com.cytarix.pec.h5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** J15–J17：退回、遗失、报废申请 */
@RunWith(RobolectricTestRunner.class)
public class AssetsOtherApplyJobsTest extends AssetsJobBase {

	@Test
	public void applyForReturn() throws Exception {
		AssetReturnActivity r = start(module("C001", R.id.layout_returnback));
		settle(300);
		tap(r.findViewById(R.id.btn_assets_return));
		toast("请先扫码获取数据信息后再操作");
		tap(r.findViewById(R.id.imgv_scanning));
		scan(r, "ZC0001");
		settle(1000);
		((Spinner) r.findViewById(R.id.spinner_attribute)).setSelection(1);
		settle(100);
		tap(r.findViewById(R.id.btn_assets_return));
		toast("提交退回申请成功");
		Map<String, String> apply = row("ASSETS_APPLY", "TARGET_CUST_ID", "C001", "TYPE", "3");
		assertNotNull(apply);
		assertEquals("0", apply.get("PRODUCT_ATTRIBUTE"));
	}
}
