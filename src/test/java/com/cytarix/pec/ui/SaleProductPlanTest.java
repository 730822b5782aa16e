package com.cytarix.pec.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.cytarix.framework.db.DBManager;
import com.cytarix.pec.h5.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** J10 售卖产品（0414）与 J11 计划分配（0415）：主管登录同步后，从桥打开 */
@RunWith(RobolectricTestRunner.class)
public class SaleProductPlanTest {

	@Before
	public void setUp() throws Exception {
		StubServer.start(StubServer.DEFAULT_PORT);
		SalesJobs.login("M001", false);
	}

	@After
	public void tearDown() {
		StubServer.stop();
	}

	static String value(String sql, String... args) {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		Cursor c = db.rawQuery(sql, args);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 添加两个产品，一个价格空着：提示不能为空；填上后保存到本部门销售产品 */
	@Test
	public void saleProductsAreAddedPricedAndSaved() throws Exception {
		Intent i = SalesJobs.startModule("{\"modelName\":\"支付商品\",\"modelCode\":\"0414\"}");
		MenuProductChooseActivity menu = SalesJobs.open(MenuProductChooseActivity.class, i);
		menu.findViewById(R.id.add_product).performClick();
		Intent add = shadowOf(menu).getNextStartedActivity();
		AddProductActivity picker = SalesJobs.open(AddProductActivity.class, add);
		ListView list = (ListView) picker.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		picker.findViewById(R.id.button_select).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(menu).receiveResult(add, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		SalesJobs.idle();

		// 每个产品一行：进货价、售卖价（都先填产品价格）
		List<EditText> edits = new ArrayList<EditText>();
		collect(menu.findViewById(R.id.layout_content), edits);
		assertEquals(4, edits.size());
		assertEquals("3.5", edits.get(0).getText().toString());
		edits.get(3).setText("");
		menu.findViewById(R.id.save_product).performClick();
		assertEquals("红烧牛肉面的售卖价格不能为空！", ShadowToast.getTextOfLatestToast());

		edits.get(1).setText("4.0");
		edits.get(3).setText("5.0");
		menu.findViewById(R.id.save_product).performClick();
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("4.0", value("SELECT ORDER_PRICE FROM DEPT_PRODUCT WHERE DEPT_CODE = ? AND PRODUCT_ID = ?", "D001", "P001"));
		assertEquals("1", value("SELECT SYNC_FLAG FROM DEPT_PRODUCT WHERE PRODUCT_ID = ?", "P002"));
	}

	static void collect(View v, List<EditText> out) {
		if (v instanceof EditText) {
			out.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
