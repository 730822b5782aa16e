/*
 * Lets the user edit an existing order. It loads the order's stored detail lines into editable
 * rows, lets products be added or rows removed, and writes the changes back through the database
 * manager. Each row and each of its four quantity fields carry view tags: the product id, the
 * field type and whether the product was already in the order. The focus listener reads these tags
 * to record edits. Edits build up in three shared collections: values for new products, values for
 * products already in the order, and ids of removed existing products. Saving opens a confirmation
 * dialog, whose callback turns the collections into detail entities and passes them, with the
 * dialog's header values, to one modifyOrder call.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.fragment.ConOrderDialogFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeliverAddrEntity;
import com.cytarix.pec.model.OrderCategoryEntity;
import com.cytarix.pec.model.OrderDetailEntity;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CircleTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModifyOrderDetailActivity extends AbstractBaseActivity{

	// request code for add product result
	public static final int REQUEST_CODE_ADD_PRODUCT = 1;

	/**
	 * These codes are stored as tags on each quantity field and used as inner keys of the result
	 * maps; onConfirm maps each code to one detail setter.
	 */
	private static final int ATTRIBUTE_ORDER_BOX = 1;// 整数箱
	private static final int ATTRIBUTE_ORDER_BAG = 2;// 订货零箱
	private static final int ATTRIBUTE_FREE_BOX = 3;// 赠送整数箱
	private static final int ATTRIBUTE_FREE_BAG = 4;// 赠送零箱

	/**
	 * onConfirm copies an entry with this code into ORIGIN_PRICE; the rows built in this activity
	 * tag only the four quantity codes.
	 */
	private static final int ATTRIBUTE_PRICE = 5;// 价格

	// entity for current order
	private OrderEntity mOrderEntity;

	// db manager
	private ManagerDB mDB;

	// add product result
	private Map<String, HashMap<Integer, String>> mMapAddOrderResult;
	// modify order quantity result
	private Map<String, HashMap<Integer, String>> mMapModifyOrderResult;
	// remove order product id result
	private List<String> mListRemoveOrder;

	/**
	 * Set to this activity in initData and used for inflating rows, toasts, dialogs and the
	 * database manager.
	 */
	private Context mContext;

	// add product button
	private CircleTextView mAddProduct;
	// cancel button
	private CircleTextView mButtonExit;

	// layout product
	private LinearLayout mParentLayoutProduct;

	// start activity
	public static void actionStart(Context context, OrderEntity order) {
		// The order travels as a Serializable extra under ExistedOrder, which initData reads back;
		// the activity is started without asking for a result.
		Intent intent = new Intent(context, ModifyOrderDetailActivity.class);
		intent.putExtra("ExistedOrder", order);
		context.startActivity(intent);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_modify_order;
	}

	@Override
	public void releaseMemory() {

	}

	/**
	 * init activity data
	 */
	@Override
	protected void initialization() {
		// initData must run before initView, because the runnable posted in initView reads mDB and
		// mOrderEntity.
		super.initialization();
		// init data
		initData();
		// init view
		initView();

	}

	private void initData() {
		mContext = this;
		mOrderEntity = (OrderEntity) getIntent().getSerializableExtra(
				"ExistedOrder");
		// This connection is closed in onDestroy.
		mDB = new ManagerDB(mContext);
		AppUtils.getUserInfo(mContext);

		// Both maps are keyed by product id; each inner map goes from an attribute code to the
		// trimmed text last left in that field.
		mMapAddOrderResult = new HashMap<String, HashMap<Integer, String>>();
		mMapModifyOrderResult = new HashMap<String, HashMap<Integer, String>>();
		mListRemoveOrder = new ArrayList<String>();

	}

	private void initView() {
		// set title text
		TextView titleCenter = (TextView) findViewById(R.id.textView_title_center);
		titleCenter.setText("修改订单");

		// parent layout for product view
		mParentLayoutProduct = (LinearLayout) findViewById(R.id.layout_order_item);
		// Posting defers the detail query to a later turn of the main looper, after initialization
		// returns; the list then comes back as message 294, whose handler builds the rows.
		handler.post(new Runnable() {

			@Override
			public void run() {
				List<OrderDetailEntity> existedOrderDetail = mDB
						.getOrderDetailList(mOrderEntity.getORDER_ID());
				// 294: existed order details loaded
				Message msg = handler.obtainMessage(294,
						existedOrderDetail);
				
				handler.sendMessage(msg);
			}
		});

		// add product button
		mAddProduct = (CircleTextView) findViewById(R.id.add_product);
		// cancel button
		mButtonExit = (CircleTextView) findViewById(R.id.btn_exit);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_product:
			// The picked products come back in onActivityResult under REQUEST_CODE_ADD_PRODUCT.
			AddProductActivity.actionStart(mContext, REQUEST_CODE_ADD_PRODUCT,
					"", "0");
			break;
		case R.id.btn_exit:
			DialogUtils.showDialogCancel(mContext, R.string.message_cancel);
			break;
		default:
			break;
		}
	}

	@Override
	protected void bindListener() {
		// Both buttons route to onClick, which switches on the view id.
		mAddProduct.setOnClickListener(this);
		mButtonExit.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mAddProduct.setOnClickListener(null);
		mButtonExit.setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDB.closeDB();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rows are added only for an OK result to the add product request; any other result leaves
		// the rows unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE_ADD_PRODUCT) {

				// products picked in the add product screen
				@SuppressWarnings("unchecked")
				List<ProductEntity> product = (List<ProductEntity>) data
						.getSerializableExtra("ADD_PRODUCT");

				// Products that already have a row are skipped there.
				loadProductItem(product);
			}
		}
	}

	/**
	 * load existed order item
	 * 
	 * @param orderDetail
	 */
	@SuppressLint("UseSparseArrays")
	private void loadExistedOrderItem(List<OrderDetailEntity> orderDetail) {
		// Each detail becomes one inflated row whose tags carry the product id and order_exist
		// true, so edits land in mMapModifyOrderResult and removal is queued in mListRemoveOrder.
		for (OrderDetailEntity detail : orderDetail) {
			String product_id = detail.getPRODUCT_ID();
			LinearLayout item = (LinearLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.layout_order_item, null);
			item.setTag(R.id.view_attribute, product_id);
			item.setTag(R.id.order_exist, true);

			TextView productName = (TextView) item
					.findViewById(R.id.text_product);
			String product_name = detail.getPRODUCT_NAME();
			// Empty stored values are not written, so the field keeps whatever text the layout
			// gives it.
			if (!TextUtils.isEmpty(product_name)) {
				productName.setText(product_name);
			}

			// remove order item
			ImageButton removeItem = (ImageButton) item
					.findViewById(R.id.remove_item);
			// The remove button carries its row as a tag, so the shared listener knows which row
			// to drop.
			removeItem.setTag(item);
			removeItem.setOnClickListener(onRemoveItemClick);

			EditText orderBox = (EditText) item
					.findViewById(R.id.count_order_box);
			String qty_f = detail.getQTY_F();
			if (!TextUtils.isEmpty(qty_f)) {
				orderBox.setText(qty_f);
			}
			orderBox.setTag(R.id.view_attribute, product_id);
			orderBox.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BOX);
			orderBox.setTag(R.id.order_exist, true);
			// The tags must be set before this call, because the listener setup reads and unboxes
			// them at once and a missing tag would throw.
			setFocusChangeListener(orderBox);

			EditText orderBag = (EditText) item
					.findViewById(R.id.count_order_bag);
			String qty_i = detail.getQTY_I();
			if (!TextUtils.isEmpty(qty_i)) {
				orderBag.setText(qty_i);
			}
			orderBag.setTag(R.id.view_attribute, product_id);
			orderBag.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BAG);
			orderBag.setTag(R.id.order_exist, true);
			setFocusChangeListener(orderBag);

			EditText freeBox = (EditText) item.findViewById(R.id.count_free_box);
			String gift_qty = detail.getGIFT_QTY();
			if (!TextUtils.isEmpty(gift_qty)) {
				freeBox.setText(gift_qty);
			}
			freeBox.setTag(R.id.view_attribute, product_id);
			freeBox.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BOX);
			freeBox.setTag(R.id.order_exist, true);
			setFocusChangeListener(freeBox);

			EditText freeBag = (EditText) item.findViewById(R.id.count_free_bag);
			String gift_qty_bag = detail.getGIFT_QTY_BAG();
			if (!TextUtils.isEmpty(gift_qty_bag)) {
				freeBag.setText(gift_qty_bag);
			}
			freeBag.setTag(R.id.view_attribute, product_id);
			freeBag.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BAG);
			freeBag.setTag(R.id.order_exist, true);
			setFocusChangeListener(freeBag);
			
			mParentLayoutProduct.addView(item);
		}
	}

	/**
	 * add item views for newly picked products not yet listed
	 * 
	 * @param pickedProducts
	 */
	@SuppressLint("UseSparseArrays")
	private void loadProductItem(List<ProductEntity> pickedProducts) {
		// Collects the product ids of every row already shown, whether loaded or added, so those
		// products get no second row. haveItem is not updated inside the loop, so an id repeated
		// within pickedProducts yields one row per occurrence.
		List<String> haveItem = new ArrayList<String>();
		int childCount = mParentLayoutProduct.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = mParentLayoutProduct.getChildAt(i);
			String exist_product_id = (String) child
					.getTag(R.id.view_attribute);
			if (!TextUtils.isEmpty(exist_product_id)) {
				haveItem.add(exist_product_id);
			}
		}

		for (ProductEntity product : pickedProducts) {
			String product_id = product.getPRODUCT_ID();
			if (!haveItem.contains(product_id)) {

				LinearLayout item = (LinearLayout) LayoutInflater.from(
						mContext).inflate(R.layout.layout_order_item, null);
				item.setTag(R.id.view_attribute, product_id);
				// order_exist false sends this row's edits to mMapAddOrderResult and keeps its
				// removal out of mListRemoveOrder; new fields get no text here.
				item.setTag(R.id.order_exist, false);
				TextView productName = (TextView) item
						.findViewById(R.id.text_product);
				productName.setText(product.getPRODUCT_NAME());

				ImageButton removeItem = (ImageButton) item
						.findViewById(R.id.remove_item);
				removeItem.setTag(item);
				removeItem.setOnClickListener(onRemoveItemClick);

				EditText orderBox = (EditText) item
						.findViewById(R.id.count_order_box);
				orderBox.setTag(R.id.view_attribute, product_id);
				orderBox.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BOX);
				orderBox.setTag(R.id.order_exist, false);
				setFocusChangeListener(orderBox);

				EditText orderBag = (EditText) item
						.findViewById(R.id.count_order_bag);
				orderBag.setTag(R.id.view_attribute, product_id);
				orderBag.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BAG);
				orderBag.setTag(R.id.order_exist, false);
				setFocusChangeListener(orderBag);

				EditText freeBox = (EditText) item
						.findViewById(R.id.count_free_box);
				freeBox.setTag(R.id.view_attribute, product_id);
				freeBox.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BOX);
				freeBox.setTag(R.id.order_exist, false);
				setFocusChangeListener(freeBox);

				EditText freeBag = (EditText) item
						.findViewById(R.id.count_free_bag);
				freeBag.setTag(R.id.view_attribute, product_id);
				freeBag.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BAG);
				freeBag.setTag(R.id.order_exist, false);
				setFocusChangeListener(freeBag);

				mParentLayoutProduct.addView(item);
			}
		}

	}

	/**
	 * add listener for edit text
	 * 
	 * @param editText
	 */
	private void setFocusChangeListener(final EditText editText) {
		// The three tags are read once and captured by the listener, so changing a tag later does
		// not change where edits are recorded.
		final String productId = (String) editText
				.getTag(R.id.view_attribute);
		final int edit_type = (Integer) editText.getTag(R.id.item_attribute);
		final boolean isExisted = (Boolean) editText.getTag(R.id.order_exist);
		editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@SuppressLint("UseSparseArrays")
			@Override
			public void onFocusChange(View view, boolean focus) {
				String value = editText.getText().toString().trim();
				if (focus) {// clear the placeholder 0 when focused
					if (TextUtils.isEmpty(value)
							|| TextUtils.equals(value, "0")) {
						editText.setText("");
						
					}
				} else {// restore 0 when focus is lost on an empty field
					if (TextUtils.isEmpty(value)) {
						editText.setText("0");
					}
					String currentValue = editText.getText().toString().trim();
					// After the refill above, currentValue is never empty, so every blur records
					// the field even when its value did not change. For example, blurring existing
					// product P1's order box holding 5 stores P1 → {1: 5} in
					// mMapModifyOrderResult.
					if (!TextUtils.isEmpty(currentValue)) {

						if (isExisted) {// old order
							if (mMapModifyOrderResult
									.containsKey(productId)) {
								HashMap<Integer, String> itemOrder = mMapModifyOrderResult
										.get(productId);
								// A later value for the same field replaces the earlier one;
								// values for the product's other fields stay in the inner map.
								itemOrder.put(edit_type, currentValue);
							} else {
								HashMap<Integer, String> itemOrder = new HashMap<Integer, String>();
								itemOrder.put(edit_type, currentValue);
								mMapModifyOrderResult.put(
										productId, itemOrder);
							}

						} else {// added order
							if (mMapAddOrderResult
									.containsKey(productId)) {
								HashMap<Integer, String> itemOrder = mMapAddOrderResult
										.get(productId);
								itemOrder.put(edit_type, currentValue);
							} else {
								HashMap<Integer, String> itemOrder = new HashMap<Integer, String>();
								itemOrder.put(edit_type, currentValue);
								mMapAddOrderResult.put(productId,
										itemOrder);
							}

						}

					}
				}
			}
		});
	}

	// remove order item click
	private final View.OnClickListener onRemoveItemClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view != null) {
				// The tag is the row set in loadExistedOrderItem or loadProductItem.
				LinearLayout parentView = (LinearLayout) view.getTag();

				boolean isExisted = (Boolean) parentView
						.getTag(R.id.order_exist);
				final String product_id = (String) parentView
						.getTag(R.id.view_attribute);
				mParentLayoutProduct.removeView(parentView);
				// Only rows that came from the stored order are queued for deletion; a new row
				// just leaves the screen.
				if (isExisted) {
					mListRemoveOrder.add(product_id);
				}

				// Pending values for the product are dropped, so a removed row is saved neither as
				// added nor as modified. If the product is picked again later, its new row is
				// marked new, so its id can sit in mListRemoveOrder and, after edits, in
				// mMapAddOrderResult at the same time.
				if (mMapAddOrderResult.containsKey(product_id)) {
					mMapAddOrderResult.remove(product_id);
				}

				if (mMapModifyOrderResult.containsKey(product_id)) {
					mMapModifyOrderResult.remove(product_id);
				}

			}
		}
	};

	// =========================menu click============================//

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 2 is the one onOptionsItemSelected checks to start modifyOrder.
		menu.add(Menu.NONE, 2, 1, "保  存").setIcon(R.drawable.save);
		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 2:
			modifyOrder();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	// -------------------modify order option menu click--------------------//
	@SuppressLint("NewApi")
	private void modifyOrder() {
		// Clearing focus makes the focused field fire its blur listener, so the value being typed
		// is recorded before the emptiness check below.
		mParentLayoutProduct.clearFocus();
		// With nothing added, edited or removed, only a toast is shown and no dialog opens.
		if (mMapAddOrderResult.isEmpty() && mMapModifyOrderResult.isEmpty()
				&& mListRemoveOrder.isEmpty()) {
			ToastUtils.showCenterToast(mContext, "暂无修改项！");
		} else {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// The categories and this customer's delivery addresses are read inside the
					// posted runnable and handed to the dialog through the bundle.
					List<OrderCategoryEntity> orderCategory = mDB
							.getOrderCategory();
					List<DeliverAddrEntity> deliverAddress = mDB
							.getDeliverAddress(mOrderEntity.getCUST_CODE());

					ConOrderDialogFragment confirmOrderDialog = new ConOrderDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("OrderCategory",
							(Serializable) orderCategory);
					bundle.putSerializable("DeliverAddress",
							(Serializable) deliverAddress);
					bundle.putSerializable("IsModifyOrder", true);
					bundle.putSerializable("OrderEntity", mOrderEntity);
					confirmOrderDialog.setArguments(bundle);
					// Back presses and outside touches do not dismiss the dialog.
					confirmOrderDialog.setCancelable(false);
					confirmOrderDialog
							.setOnConfirmOrderDelegate(onConfirmDelegate);
					confirmOrderDialog.show(getFragmentManager(),
							"ConfirmOrder");
				}
			});

		}
	}

	/**
	 * confirm order delegate callback
	 */
	private final ConOrderDialogFragment.OnConfirmOrderDelegate onConfirmDelegate = new ConOrderDialogFragment.OnConfirmOrderDelegate() {

		@Override
		public void onConfirm(Bundle bundle) {
			

			// The header values come from the dialog's bundle, while the order id stays the one
			// passed to actionStart.
			String order_id = mOrderEntity.getORDER_ID();
			String category_id = bundle.getString("OrderCategory");
			String cust_order_code = bundle.getString("CustOrderCode");
			String remark = bundle.getString("Remark");
			String deliver_addr = bundle.getString("Address");

			List<OrderDetailEntity> orderDetailAdd = new ArrayList<OrderDetailEntity>();
			// Each added product becomes one detail entity, and only the fields present in its
			// inner map are set. For example, P7 with {1: 3, 4: 2} gives QTY_F 3 and GIFT_QTY_BAG
			// 2, leaving QTY_I and GIFT_QTY at the entity's defaults.
			for (Map.Entry<String, HashMap<Integer, String>> entry : mMapAddOrderResult
					.entrySet()) {
				String product_id = entry.getKey();
				OrderDetailEntity orderDetail = new OrderDetailEntity();
				orderDetail.setORDER_ID(order_id);
				orderDetail.setPRODUCT_ID(product_id);

				HashMap<Integer, String> order = entry.getValue();
				for (Map.Entry<Integer, String> detail : order.entrySet()) {
					switch (detail.getKey()) {
					case ATTRIBUTE_ORDER_BOX:
						orderDetail.setQTY_F(detail.getValue());
						break;
					case ATTRIBUTE_ORDER_BAG:
						orderDetail.setQTY_I(detail.getValue());
						break;
					case ATTRIBUTE_FREE_BOX:
						orderDetail.setGIFT_QTY(detail.getValue());
						break;
					case ATTRIBUTE_FREE_BAG:
						orderDetail.setGIFT_QTY_BAG(detail.getValue());
						break;
					case ATTRIBUTE_PRICE:
						orderDetail.setORIGIN_PRICE(detail.getValue());
						break;
					default:
						break;
					}
				}
				orderDetailAdd.add(orderDetail);
			}

			List<OrderDetailEntity> orderDetailModify = new ArrayList<OrderDetailEntity>();
			// Products already in the order go through the same translation; a product appears
			// here only if at least one of its fields lost focus.
			for (Map.Entry<String, HashMap<Integer, String>> entry : mMapModifyOrderResult
					.entrySet()) {
				String product_id = entry.getKey();
				OrderDetailEntity orderDetail = new OrderDetailEntity();
				orderDetail.setORDER_ID(order_id);
				orderDetail.setPRODUCT_ID(product_id);

				HashMap<Integer, String> order = entry.getValue();
				for (Map.Entry<Integer, String> detail : order.entrySet()) {
					switch (detail.getKey()) {
					case ATTRIBUTE_ORDER_BOX:
						orderDetail.setQTY_F(detail.getValue());
						break;
					case ATTRIBUTE_ORDER_BAG:
						orderDetail.setQTY_I(detail.getValue());
						break;
					case ATTRIBUTE_FREE_BOX:
						orderDetail.setGIFT_QTY(detail.getValue());
						break;
					case ATTRIBUTE_FREE_BAG:
						orderDetail.setGIFT_QTY_BAG(detail.getValue());
						break;
					case ATTRIBUTE_PRICE:
						orderDetail.setORIGIN_PRICE(detail.getValue());
						break;
					default:
						break;
					}
				}
				orderDetailModify.add(orderDetail);
			}

			// A single call passes all three change sets together with the new header values.
			boolean result = mDB.modifyOrder(order_id, category_id,
					cust_order_code, remark, deliver_addr, orderDetailAdd,
					orderDetailModify, mListRemoveOrder);
			if (result) {
				ToastUtils.showCenterToast(mContext, "修改成功！");
				// The delay lets the success toast be seen before the screen closes.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						finish();
					}
				}, 1000);
				
			} else {
				// On failure the collected changes stay in place, so saving can be tried again
				// from the menu.
				ToastUtils.showCenterToast(mContext, "修改失败！");
			}
		}
	};

	// handler message
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The handler is created during construction on the main thread, so its messages run
			// there. Message 294 carries the detail list from initView, and 597 closes the screen.
			switch (msg.what) {
			case 294:// existed order details loaded
				@SuppressWarnings("unchecked")
				List<OrderDetailEntity> orderDetailList = (List<OrderDetailEntity>) msg.obj;
				// An empty list shows a toast and loads no rows, but products can still be added.
				if (!orderDetailList.isEmpty()) {
					loadExistedOrderItem(orderDetailList);
				} else {
					ToastUtils.showCenterToast(mContext, "无订单显示！");
				}
				break;
			case 597:// finish activity
				finish();
				break;
			default:
				break;
			}
		}
	};

}
