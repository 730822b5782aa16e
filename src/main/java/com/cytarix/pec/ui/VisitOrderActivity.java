/*
 * Builds a sales order during a customer visit and saves it to the local database. Product rows
 * come from the customer's history in ManagerDB and from the product picker, and each row has four
 * quantity fields. Field values reach mMapOrderResult only when a field loses focus, and a row's
 * remove button deletes that product's entry again. The save menu item clears focus so the last
 * edit is recorded, checks that some quantity is non-zero, then opens ConOrderDialogFragment. Its
 * onConfirm turns the map into OrderDetailEntity rows and calls submitOrder. initData must run
 * before initView, because initView reads mDB and mCustInfo.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CircleTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 用户点击添加商品，跳转到AddProductActivity，在那里点击确定后，会将所选择的商品列表传回本页面
// 若该商品是一个新增的，就需要增加该项，若该项已经存在则不需要处理

public class VisitOrderActivity extends AbstractBaseActivity {
    // 订单属性
    private static final int ATTRIBUTE_ORDER_BOX = 1;
    /**
     * These codes are the keys of each inner map in mMapOrderResult, and onConfirm uses them to
     * pick which OrderDetailEntity setter gets the value.
     */
    private static final int ATTRIBUTE_ORDER_BAG = 2;
    private static final int ATTRIBUTE_FREE_BOX = 3;
    private static final int ATTRIBUTE_FREE_BAG = 4;
    private static final int ATTRIBUTE_PRICE = 5;

    // 选择商品请求码
    public static final int REQUEST_CODE_ADD_PRODUCT = 1;

    private Context mContext;
    private ManagerDB mDB;
    private SalePointEntity mCustInfo;
    private VisitDetailEntity mVisitDetail;
    /**
     * Maps product id to (attribute code to trimmed field text). A product gets an entry only
     * after one of its fields loses focus, so a row the user never touched is not submitted.
     */
    private Map<String, HashMap<Integer, String>> mMapOrderResult;

    private LinearLayout mParentLayoutProduct;
    private CircleTextView mAddProduct;
    private CircleTextView mMonthReport;

    /**
     * The button's tag holds its own row and the row's tag holds the product id, so one listener
     * serves every row. Removing the map entry as well keeps the deleted product out of the check
     * and out of the submitted order.
     */
    private final View.OnClickListener onRemoveItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != v) {
                LinearLayout parentView = (LinearLayout) v.getTag();
                String product_id = (String) parentView.getTag(R.id.view_attribute);

                mParentLayoutProduct.removeView(parentView);
                if (mMapOrderResult.containsKey(product_id)) {
                    mMapOrderResult.remove(product_id);
                }
            }
        }
    };

    /**
     * Besides handleMessage, this handler runs the dialog-building runnable and the delayed finish
     * on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 597:
                    finish();
                    break;

                default:
                    break;
            }
        };
    };

    // 确认订单
    private final ConOrderDialogFragment.OnConfirmOrderDelegate onConfirmDelegate = new ConOrderDialogFragment.OnConfirmOrderDelegate() {
        @Override
        public void onConfirm(Bundle bundle) {
            // One new GUID per confirmation, shared by every detail row so they all belong to the
            // same order.
            String order_id = GuidUtils.GenerateGUID();
            String order_code = bundle.getString("OrderCode");
            String cust_order_code = bundle.getString("CustOrderCode");
            String category_id = bundle.getString("OrderCategory");
            String remark = bundle.getString("Remark");
            String deliver_addr = bundle.getString("Address");
            String cust_id = mCustInfo.getCUST_ID();
            String visit_task_id = mVisitDetail.getVISIT_TASK_ID();

            List<OrderDetailEntity> orderDetailList = new ArrayList<>();
            // One OrderDetailEntity is built per product entry. Attributes missing from the inner
            // map leave that setter uncalled, and all values are passed on as the raw field
            // strings.
            for (Map.Entry<String, HashMap<Integer, String>> entry : mMapOrderResult.entrySet()) {
                String product_id = entry.getKey();
                OrderDetailEntity orderDetail = new OrderDetailEntity();
                orderDetail.setORDER_ID(order_id);
                orderDetail.setPRODUCT_ID(product_id);

                HashMap<Integer, String> detail = entry.getValue();
                for (Map.Entry<Integer, String> item : detail.entrySet()) {
                    Integer attribute = item.getKey();
                    switch (attribute) {
                        case ATTRIBUTE_ORDER_BOX:
                            orderDetail.setQTY_F(item.getValue());
                            break;
                        case ATTRIBUTE_ORDER_BAG:
                            orderDetail.setQTY_I(item.getValue());
                            break;
                        case ATTRIBUTE_FREE_BOX:
                            orderDetail.setGIFT_QTY(item.getValue());
                            break;
                        case ATTRIBUTE_FREE_BAG:
                            orderDetail.setGIFT_QTY_BAG(item.getValue());
                            break;
                        case ATTRIBUTE_PRICE:
                            orderDetail.setORIGIN_PRICE(item.getValue());
                            break;
                    }
                }

                orderDetailList.add(orderDetail);
            }

            boolean result = mDB.submitOrder(order_id, order_code, cust_id, cust_order_code, category_id,
                    visit_task_id, remark, deliver_addr, orderDetailList);
            // On success the 2000 ms delay keeps the toast on screen before the activity closes.
            // The local broadcast then tells receivers of this action that a result exists, with
            // POSITION -5.
            if (result) {
                ToastUtils.showCenterToast(mContext, "提交成功！");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
						Intent data = new Intent("com.cytarix.pec.ui.VISIT_RESULT_BRODCAST");
						data.putExtra("POSITION", -5);
						LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
						localBroadcastManager.sendBroadcast(data);
					}
				}, 2000);
            } else {
                // On failure nothing is cleared, so the user can press save again with the same
                // rows and values.
                ToastUtils.showCenterToast(mContext, "提交失败！");
            }
        }
    };

    /**
     * The extra keys here must match the ones initData reads back with getSerializableExtra.
     */
    public static void actionStart(Context context, SalePointEntity custInfo, VisitDetailEntity visitDetail) {
        Intent intent = new Intent(context, VisitOrderActivity.class);
        intent.putExtra("CustInfo", custInfo);
        intent.putExtra("VisitDetail", visitDetail);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_visit_order;
    }

    @Override
    protected void initialization() {
        super.initialization();
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        Intent data = getIntent();
        mCustInfo = (SalePointEntity) data.getSerializableExtra("CustInfo");
        mVisitDetail = (VisitDetailEntity) data.getSerializableExtra("VisitDetail");
        mDB = new ManagerDB(mContext);
        AppUtils.getUserInfo(mContext);
        mMapOrderResult = new HashMap<>();
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.textView_title_center);
        title.setText("拜访订单");

        mParentLayoutProduct = (LinearLayout) findViewById(R.id.layout_order_item);
        // Starts the list with the products returned for this customer, using the same duplicate
        // check as products added later.
        List<ProductEntity> hisProduct = mDB.getLastProductForOrder(mCustInfo.getCUST_ID());
        loadProductItem(hisProduct);

        mAddProduct = (CircleTextView) findViewById(R.id.add_product);
        mMonthReport = (CircleTextView) findViewById(R.id.month_report);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_product:
                // 跳转到选择商品页面
                AddProductActivity.actionStart(mContext, REQUEST_CODE_ADD_PRODUCT, "", "0");
                break;
            case R.id.month_report:
                // 跳转到月度汇报界面
                OrderReportingActivity.actionStartByCust(mContext, mCustInfo.getCUST_ID(), -30);
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListener() {
        mAddProduct.setOnClickListener(this);
        mMonthReport.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mAddProduct.setOnClickListener(null);
        mMonthReport.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper was opened in initData, so it is closed once the activity is torn
        // down.
        mDB.closeDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns another result code and leaves the rows unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_PRODUCT:
                    // The picker returns its selection as a serializable list under "ADD_PRODUCT";
                    // the cast is unchecked.
                    List<ProductEntity> product = (List<ProductEntity>) data.getSerializableExtra("ADD_PRODUCT");
                    loadProductItem(product);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * First gathers the product ids already tagged on existing rows, then inflates a row only for
     * products not among them. Example: rows for A and B exist and the list is [B, C]; B is
     * skipped and only a C row is appended. Rows without a product-id tag are ignored by the
     * check.
     */
    private void loadProductItem(List<ProductEntity> products) {
        List<String> haveItem = new ArrayList<>();
        int childCount = mParentLayoutProduct.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mParentLayoutProduct.getChildAt(i);
            String exist_product_id = (String) child.getTag(R.id.view_attribute);
            if (!TextUtils.isEmpty(exist_product_id)) {
                haveItem.add(exist_product_id);
            }
        }

        for (ProductEntity product : products) {
            String product_id = product.getPRODUCT_ID();
            if (!haveItem.contains(product_id)) {
                // Inflating with a null parent gives a detached row, which is added below with
                // addView.
                LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_order_item,
                        null);
                // This tag is what the duplicate check above and the remove listener read to find
                // the row's product.
                item.setTag(R.id.view_attribute, product_id);

                TextView productName = (TextView) item.findViewById(R.id.text_product);
                productName.setText(product.getPRODUCT_NAME());

                ImageButton removeItem = (ImageButton) item.findViewById(R.id.remove_item);
                removeItem.setTag(item);
                removeItem.setOnClickListener(onRemoveItemClick);

                // Each field carries its product id and attribute code as tags.
                // setFocusChangeListener reads both once when it attaches, so they must be set
                // before that call.
                EditText orderBox = (EditText) item.findViewById(R.id.count_order_box);
                orderBox.setTag(R.id.view_attribute, product_id);
                orderBox.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BOX);
                setFocusChangeListener(orderBox);

                EditText orderBag = (EditText) item.findViewById(R.id.count_order_bag);
                orderBag.setTag(R.id.view_attribute, product_id);
                orderBag.setTag(R.id.item_attribute, ATTRIBUTE_ORDER_BAG);
                setFocusChangeListener(orderBag);

                EditText freeBox = (EditText) item.findViewById(R.id.count_free_box);
                freeBox.setTag(R.id.view_attribute, product_id);
                freeBox.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BOX);
                setFocusChangeListener(freeBox);

                EditText freeBag = (EditText) item.findViewById(R.id.count_free_bag);
                freeBag.setTag(R.id.view_attribute, product_id);
                freeBag.setTag(R.id.item_attribute, ATTRIBUTE_FREE_BAG);
                setFocusChangeListener(freeBag);

                mParentLayoutProduct.addView(item);
            }
        }
    }

    /**
     * On focus gain, a blank or "0" field is emptied so the user can type straight away. On focus
     * loss, a blank field is set back to "0" and the trimmed text is stored under the product id
     * and attribute code, creating the inner map on first use. Example: the user types " 12 " into
     * the free-box field of product P and moves on, so mMapOrderResult gets P → {3: "12"}. Leaving
     * a field empty stores "0".
     */
    private void setFocusChangeListener(EditText et) {
        final EditText editText = et;
        final String productId = (String) editText.getTag(R.id.view_attribute);
        // Unboxing the tag fails if the attribute tag was not set before this call.
        final int edit_type = (int) editText.getTag(R.id.item_attribute);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("UseSparseArrays")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String value = editText.getText().toString().trim();
                if (hasFocus) {
                    if (TextUtils.isEmpty(value) || TextUtils.equals(value, "0")) {
                        editText.setText("");
                    }
                } else {
                    // After blank becomes "0", currentValue is never empty, so leaving a field
                    // always records a value.
                    if (TextUtils.isEmpty(value)) {
                        editText.setText("0");
                    }
                    String currentValue = editText.getText().toString().trim();
                    if (!TextUtils.isEmpty(currentValue)) {
                        if (mMapOrderResult.containsKey(productId)) {
                            HashMap<Integer, String> itemOrder = mMapOrderResult.get(productId);
                            itemOrder.put(edit_type, currentValue);
                        } else {
                            HashMap<Integer, String> itemOrder = new HashMap<>();
                            itemOrder.put(edit_type, currentValue);
                            mMapOrderResult.put(productId, itemOrder);
                        }
                    }
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This item id is the one onOptionsItemSelected matches to start confirmOrder.
        menu.add(Menu.NONE, Menu.FIRST + 1, 1, "保  存").setIcon(R.drawable.save);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                confirmOrder();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("NewApi")
    private void confirmOrder() {
        // Clearing focus makes the focused field fire its focus-loss listener, so the value still
        // being typed is stored before the map is checked.
        mParentLayoutProduct.clearFocus();

        // An empty map means no field was ever left. Otherwise the order goes on if any stored
        // value is neither empty nor "0". Example: {A: {1: "0"}, B: {3: "2"}} passes because of
        // B's "2", while {A: {1: "0", 2: "0"}} is rejected. The break leaves only the inner loop,
        // which does not change the outcome.
        if (!mMapOrderResult.isEmpty()) {
            boolean allQuantitiesZero = true;
            for (HashMap<Integer, String> entity : mMapOrderResult.values()) {
                for (String value : entity.values()) {
                    if (!(TextUtils.isEmpty(value) || TextUtils.equals(value, "0"))) {
                        allQuantitiesZero = false;
                        break;
                    }
                }
            }

            if (allQuantitiesZero) {
                ToastUtils.showCenterToast(mContext, "请至少添加一类商品！");
                return;
            }

            // The dialog is built in a posted runnable, so it is created after the current event
            // has finished.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // 加载订单类型数据
                    List<OrderCategoryEntity> orderCategory = mDB.getOrderCategory();
                    // 加载送货地址数据
                    List<DeliverAddrEntity> deliverAddress = mDB.getDeliverAddress(mCustInfo.getCUST_CODE());
                    // 创建确认订单对话框
                    ConOrderDialogFragment confirmOrderDialog = new ConOrderDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OrderCategory", (Serializable) orderCategory);
                    bundle.putSerializable("DeliverAddress", (Serializable) deliverAddress);
                    confirmOrderDialog.setArguments(bundle);
                    // Made non-cancelable so the dialog closes only through its own buttons, and
                    // submission happens only through onConfirmDelegate.
                    confirmOrderDialog.setCancelable(false);
                    confirmOrderDialog.setOnConfirmOrderDelegate(onConfirmDelegate);
                    confirmOrderDialog.show(getFragmentManager(), "ConfirmOrder");
                }
            });
        } else {
            ToastUtils.showCenterToast(mContext, "请至少添加一笔订单！");
        }
    }

    @Override
    public void releaseMemory() {
    }

}
