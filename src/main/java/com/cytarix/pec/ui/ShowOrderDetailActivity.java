/*
 * Displays the lines of one order read-only. actionStart passes the order as an extra, initData
 * reads it back and opens ManagerDB, and initView queues a lookup of the order's detail rows. The
 * handler receives those rows under message code 291. It then either inflates one row view per
 * detail line into the product layout or shows a toast when there are none. The database helper
 * opened in initData is closed in onDestroy.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.OrderDetailEntity;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.util.ToastUtils;

import java.util.List;

public class ShowOrderDetailActivity extends AbstractBaseActivity {

	private Context mContext;
	private ManagerDB mDB;
	private OrderEntity mOrder;
	private LinearLayout mParentLayoutProduct;

	/**
	 * The order travels under the "Order" key and is read back with getSerializableExtra, so it
	 * must go in as a Serializable.
	 */
	public static void actionStart(Context context, OrderEntity order) {
		Intent intent = new Intent(context, ShowOrderDetailActivity.class);
		intent.putExtra("Order", order);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_show_order_detail;
	}

	@Override
	protected void bindListener() {

	}

	@Override
	protected void unbindListener() {

	}

	@Override
	public void releaseMemory() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database helper opened in initData.
		mDB.closeDB();
	}

	@Override
	protected void initialization() {
		super.initialization();
		// initData comes first because the query posted by initView reads mOrder and mDB.
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		mOrder = (OrderEntity) getIntent().getSerializableExtra("Order");
		mDB = new ManagerDB(mContext);
	}

	private void initView() {
		TextView mTextTitle = (TextView) findViewById(R.id.textView_title_center);
		mTextTitle.setText("订单明细");
		mParentLayoutProduct = (LinearLayout) findViewById(R.id.layout_order_item);
		
		// Posting defers the query until after initialization returns. It still runs on the thread
		// whose looper the handler uses, not in the background.
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<OrderDetailEntity> orderDetailList = mDB.getOrderDetailList(mOrder.getORDER_ID());
				// The list rides in msg.obj under code 291, the only code handleMessage acts on.
				Message msg = handler.obtainMessage(291,orderDetailList);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * The no-argument constructor binds the handler to the looper of the thread that constructs
	 * the activity; messages with any code other than 291 are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 291: {
				List<OrderDetailEntity> orderDetailList = (List<OrderDetailEntity>) msg.obj;
				// An empty result shows a centered toast and leaves the product layout with no
				// rows.
				if (!orderDetailList.isEmpty()) {
					loadProductItem(orderDetailList);
				} else {
					ToastUtils.showCenterToast(mContext, "无订单显示！");
				}
				break;
			}
			}
		}
	};

	/**
	 * Appends one order-item row per detail line, in list order. The row layout has a remove
	 * button and editable counts. Here the button is hidden and every field is made non-focusable,
	 * so the rows only display data. An empty value leaves that field's text as inflated.
	 */
	private void loadProductItem(List<OrderDetailEntity> orderDetail) {
		for (OrderDetailEntity orderDetailItem : orderDetail) {
			// Inflating with a null root skips the row root's layout params; addView then gives
			// the row the parent's default parameters.
			LinearLayout layout_product_item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_order_item,null);
			TextView text_product_name = (TextView) layout_product_item.findViewById(R.id.text_product);
			String product_name = orderDetailItem.getPRODUCT_NAME();
			if (!TextUtils.isEmpty(product_name)) {
				text_product_name.setText(product_name);
			}
			text_product_name.setFocusable(false);
			ImageButton btn_remove = (ImageButton) layout_product_item.findViewById(R.id.remove_item);
			btn_remove.setVisibility(View.GONE);
			EditText edit_box = (EditText) layout_product_item.findViewById(R.id.count_order_box);
			// Four quantities follow, each into its own field: QTY_F to count_order_box, QTY_I to
			// count_order_bag, GIFT_QTY to count_free_box and GIFT_QTY_BAG to count_free_bag.
			String qty_f = orderDetailItem.getQTY_F();
			if (!TextUtils.isEmpty(qty_f)) {
				edit_box.setText(qty_f);
			}
			edit_box.setFocusable(false);
			EditText edit_order_bag = (EditText) layout_product_item.findViewById(R.id.count_order_bag);
			String qty_i = orderDetailItem.getQTY_I();
			if (!TextUtils.isEmpty(qty_i)) {
				edit_order_bag.setText(qty_i);
			}
			edit_order_bag.setFocusable(false);
			EditText edit_free_box = (EditText) layout_product_item.findViewById(R.id.count_free_box);
			String gift_qty = orderDetailItem.getGIFT_QTY();
			if (!TextUtils.isEmpty(gift_qty)) {
				edit_free_box.setText(gift_qty);
			}
			edit_free_box.setFocusable(false);
			EditText edit_free_bag = (EditText) layout_product_item.findViewById(R.id.count_free_bag);
			String gift_qty_bag = orderDetailItem.getGIFT_QTY_BAG();
			if (!TextUtils.isEmpty(gift_qty_bag)) {
				edit_free_bag.setText(gift_qty_bag);
			}
			edit_free_bag.setFocusable(false);
			mParentLayoutProduct.addView(layout_product_item);
		}
	}

}
