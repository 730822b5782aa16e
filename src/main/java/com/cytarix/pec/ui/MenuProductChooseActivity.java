/*
 * Lets a user maintain the products offered for daily sale, grouped by category, each with a cost
 * price and a sale price. On start, the categories are laid out as sections, and the products
 * already stored for the user's department are loaded into them. The add button opens a picker
 * whose result is merged in, and remove buttons drop single products or whole categories. Each
 * change is recorded on the shared working list mProductList through each entity's ATTRIBUTE and
 * ACTIVE values, not applied to the database at once. The save button validates that list, submits
 * it in one call and then closes the screen.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CircleTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import singlewolf.logtofile.Log;

/**
 * 功能描述：维护日常售卖商品
 */
public class MenuProductChooseActivity extends AbstractBaseActivity{
    /**
     * 获取activity数据
     */
    public static final int REQUEST_CODE_ADD_PRODUCT = 0x01;
    /**
     * Edit states kept in each entity's ATTRIBUTE: KEY_ADD marks a product picked in this session,
     * KEY_MODIFY a stored product whose price was edited, and KEY_REMOVE a removed one. The value
     * -1 marks a stored product left unchanged.
     */
    private static final int KEY_ADD = 0x01;
    private static final int KEY_MODIFY = 0x02;
    private static final int KEY_REMOVE = 0x03;
    private LinearLayout mLayoutContent;
    private CircleTextView mAddProduct,mSaveProduct;
    private Context mContext;
    private ManagerDB mDB;
    private List<ProductCategoryEntity> mCategoryList;
    /**
     * mProductList is the working set that every listener edits and that save submits. It keeps
     * removed entries too, flagged KEY_REMOVE, so their state still reaches the database.
     */
    private List<ProductEntity> mProductList,mExistProductList;
    private UserInfoEntity userInfo;
    /**
     * Maps a category id to its inflated section layout; product rows are placed into these
     * sections by looking up their category id here.
     */
    private Map<String,LinearLayout> mCategoryViewMap;
    /**
     * 启动activity
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MenuProductChooseActivity.class);
        context.startActivity(intent);
    }
    /**
     * Starts true and is only ever set to false, in loadMaintainProduct, which rebuilds the
     * category sections while it is still true.
     */
    private boolean isremoveAll = true;
    @Override
    protected int getLayoutResID() {
        return R.layout.activity_manager_sale_product;
    }

    @Override
    protected void bindListener() {
        mAddProduct.setOnClickListener(this);
        mSaveProduct.setOnClickListener(this);
    }

    @Override
    protected void unbindListener() {
        mAddProduct.setOnClickListener(null);
        mSaveProduct.setOnClickListener(null);
    }

    @Override
    public void releaseMemory() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_product:
                // Hands the picker the quoted id list built by getExistProduct; the picker's
                // result comes back through onActivityResult.
                AddProductActivity.actionStart(mContext,REQUEST_CODE_ADD_PRODUCT,getExistProduct(),"0");
                break;
            case R.id.save_product:
                saveManagerProductResult();
                break;
        }
    }

    /**
     * Builds a quoted, comma-joined list of the ids of every product not flagged removed, closed
     * with an empty quoted entry so it never ends in a comma. Ids A and B give 'A','B','' and an
     * empty list gives just ''.
     */
    private String getExistProduct() {
        StringBuilder productID = new StringBuilder();
        for (ProductEntity productEntity : mProductList) {
            if(productEntity.getATTRIBUTE() != KEY_REMOVE){
                productID.append("'").append(productEntity.getPRODUCT_ID()).append("',");
            }
        }
        productID.append("''");
        return productID.toString();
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
        // initData must run first, because the views are filled from the database helper, user
        // info and category list it sets up.
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        mDB = new ManagerDB(mContext);
        userInfo = AppUtils.getUserInfo(mContext);
        mCategoryList = mDB.getProductCategory();//商品类别
        mCategoryViewMap = new HashMap<>();
        mProductList = new ArrayList<>();

    }

    private void initView() {
        initLabel();
        // Category sections must exist before products load, because each product row is placed by
        // looking up its category in mCategoryViewMap. A product whose category is absent from the
        // map gets a null layout.
        initCategoryItem();
        loadExistedProduct();
        mAddProduct = (CircleTextView) findViewById(R.id.add_product);
        mSaveProduct = (CircleTextView) findViewById(R.id.save_product);
    }

    private void initLabel() {
        ((TextView)findViewById(R.id.textView_title_center)).setText("售卖产品");
    }

    /**
     * 加载可用的商品类别
     */
    private void initCategoryItem() {
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        // Clearing the container also drops any product rows already shown, so a repeat call
        // yields empty sections; map entries are overwritten per category id.
        mLayoutContent.removeAllViewsInLayout();
        for (ProductCategoryEntity category:mCategoryList) {
            final String categoryId = category.getCATEGORY_ID();
            LinearLayout categoryLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_category_item,null);
            TextView categoryName = (TextView) categoryLayout.findViewById(R.id.text_category_name);
            ImageView remove = (ImageView) categoryLayout.findViewById(R.id.image_remove_view);
            remove.setTag(R.id.item_attribute,categoryId);
            remove.setOnClickListener(onRemoveLayoutClickListener);
            categoryName.setText(category.getCATEGORY_NAME());
            mLayoutContent.addView(categoryLayout);
            mCategoryViewMap.put(categoryId, categoryLayout);
        }
    }

    private void loadExistedProduct(){
        mProductList = getDataProduct();
        for (int i=0;i<mProductList.size();i++){
            String productName = mProductList.get(i).getPRODUCT_NAME();
            String categoryId = mProductList.get(i).getCATEGORY_ID();
            String productId = mProductList.get(i).getPRODUCT_ID();
            String price = mProductList.get(i).getORDER_PRICE();
            String purchasePrice = mProductList.get(i).getPURCHASE_PRICE();
            // Marks each loaded product as stored and unchanged, so that later edits and removals
            // are tracked against its database record.
            mProductList.get(i).setIS_HIS(true);
            mProductList.get(i).setATTRIBUTE(-1);
            LinearLayout layout = mCategoryViewMap.get(categoryId);
            // Shows the section, which an earlier category removal may have hidden.
            layout.setVisibility(View.VISIBLE);
            LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_product_item,null);
            item.setTag(R.id.view_attribute,categoryId);
            ImageView remove = (ImageView) item.findViewById(R.id.image_remove);
            remove.setTag(R.id.view_attribute,productId);
            remove.setOnClickListener(onRemoveClickListener);
            TextView productNameView = (TextView) item.findViewById(R.id.text_product_name);
            productNameView.setText(productName);
            EditText costEdit = (EditText) item.findViewById(R.id.edit_product_cost);
            costEdit.setTag(R.id.view_attribute, productId);
            // Text is set before the watchers are attached, so filling in stored prices does not
            // flag the product as modified.
            if (!TextUtils.isEmpty(purchasePrice)) {
                costEdit.setText(purchasePrice);
            }
            setCostTextChangeListener(costEdit);
            EditText priceEdit = (EditText) item.findViewById(R.id.edit_product_price);
            priceEdit.setTag(R.id.view_attribute,productId);
            if (!TextUtils.isEmpty(price)) {
                priceEdit.setText(price);
            }
            setPriceTextChangeListener(priceEdit);
            layout.addView(item);
        }
    }
    /**
     * Keeps the product's PURCHASE_PRICE in step with the cost field, matching on the product id
     * tagged on the field; any edit to a stored product turns it KEY_MODIFY. Focusing the field
     * clears it, which fires the watcher itself and stores an empty price until the user types a
     * new one. A field cleared this way and left empty fails the check in
     * saveManagerProductResult.
     */
    private void setCostTextChangeListener(final EditText edit) {
        final String product_id = (String) edit.getTag(R.id.view_attribute);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString();
                for (int i=0;i<mProductList.size();i++){
                    if(mProductList.get(i).getPRODUCT_ID().equals(product_id)){
                        mProductList.get(i).setPURCHASE_PRICE(value);
                        if(mProductList.get(i).isIS_HIS()){
                            mProductList.get(i).setATTRIBUTE(KEY_MODIFY);
                        }
                    }
                }
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edit.setText("");
                }
            }
        });
    }

    /**
     * Same as setCostTextChangeListener, but writes ORDER_PRICE from the sale-price field.
     */
    private void setPriceTextChangeListener(final EditText edit) {
        final String product_id = (String) edit.getTag(R.id.view_attribute);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String value = editable.toString();
                for (int i=0;i<mProductList.size();i++){
                    if(mProductList.get(i).getPRODUCT_ID().equals(product_id)){
                        mProductList.get(i).setORDER_PRICE(value);
                        if(mProductList.get(i).isIS_HIS()){
                            mProductList.get(i).setATTRIBUTE(KEY_MODIFY);
                        }
                    }
                }
            }
        });
        edit.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edit.setText("");
                }
            }
        });
    }

    /**
     * 从本地数据库加载已存在的数据
     */
    private  List<ProductEntity> getDataProduct(){
        // Runs the department's product query on a pool thread and blocks the calling thread on
        // the latch until it finishes, so the result is returned synchronously. If the wait is
        // interrupted, the list returned is the empty one created here, unless the worker has
        // already replaced it.
        mExistProductList = new ArrayList<>();
        final String deptCode = userInfo.getDeptCode();
        final CountDownLatch dataLoaded = new CountDownLatch(1);
        ExecutorService productExe = Executors.newCachedThreadPool();
        productExe.execute(new Runnable() {
            @Override
            public void run() {
                mExistProductList = mDB.getManagerSaleProduct(deptCode);
                dataLoaded.countDown();
            }
        });
        try {
            dataLoaded.await();
            productExe.isShutdown();
        } catch (InterruptedException e) {
            Log.e("获取数据列表", e);
        }
        return mExistProductList;
    }


    /**
     * 加载新添加的产品
     */
    private void loadMaintainProduct(List<ProductEntity> productList) {
        // Any entry not flagged removed clears isremoveAll. While it is still true, the sections
        // are rebuilt from scratch before new rows are added; this includes the case of an empty
        // working list.
        for (ProductEntity productEntity : mProductList) {
            if(productEntity.getATTRIBUTE() != KEY_REMOVE){
                isremoveAll =false;
            }
        }
        if(isremoveAll){
            initCategoryItem();
        }
        // Merges each picked product into the working list by id. A product still shown (KEY_ADD
        // or -1) is skipped. One found in any other state is revived: a stored one is set back to
        // active and unchanged, and a session-only one goes back to KEY_ADD. One not found is
        // appended as new. Revived and new products then get a fresh row.
        for (int i=0;i<productList.size();i++){
            String productName = productList.get(i).getPRODUCT_NAME();
            String categoryId = productList.get(i).getCATEGORY_ID();
            String productId = productList.get(i).getPRODUCT_ID();
            String price = productList.get(i).getORDER_PRICE();
            // The cost field is filled from the order price, matching the default purchase price
            // set below for new entries.
            String purchasePrice = productList.get(i).getORDER_PRICE();
            boolean isExistItemFlag = false,isExistDataFlag = false;
            for (int j=0;j<mProductList.size();j++){
                if(TextUtils.equals(mProductList.get(j).getPRODUCT_ID(),productId)){
                    if(mProductList.get(j).getATTRIBUTE() == KEY_ADD || mProductList.get(j).getATTRIBUTE() == -1){
                        isExistItemFlag = true;
                        break;
                    }
                    if(mProductList.get(j).isIS_HIS()){
                        mProductList.get(j).setACTIVE("1");
                        mProductList.get(j).setATTRIBUTE(-1);
                    }else{
                        mProductList.get(j).setATTRIBUTE(KEY_ADD);
                    }
                    isExistDataFlag = true;
                    break;
                }
            }
            //如果不存在，加入列表,并显示产品项
            if(isExistItemFlag){
                continue;
            }else {
                if(!isExistDataFlag) {
                    productList.get(i).setATTRIBUTE(KEY_ADD);//标识为新添加的数据
                    productList.get(i).setIS_HIS(false);
                    productList.get(i).setPURCHASE_PRICE(price);//默认进货价格等于售卖价格
                    mProductList.add(productList.get(i));
                }

                LinearLayout layout = mCategoryViewMap.get(categoryId);
                layout.setVisibility(View.VISIBLE);
                LinearLayout item = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_product_item,null);
                item.setTag(R.id.view_attribute,categoryId);
                ImageView remove = (ImageView) item.findViewById(R.id.image_remove);
                remove.setTag(R.id.view_attribute, productId);
                remove.setOnClickListener(onRemoveClickListener);
                TextView productNameView = (TextView) item.findViewById(R.id.text_product_name);
                productNameView.setText(productName);
                EditText costEdit = (EditText) item.findViewById(R.id.edit_product_cost);
                costEdit.setTag(R.id.view_attribute, productId);
                if (!TextUtils.isEmpty(purchasePrice)) {
                    costEdit.setText(purchasePrice);
                }
                setCostTextChangeListener(costEdit);
                EditText priceEdit = (EditText) item.findViewById(R.id.edit_product_price);
                priceEdit.setTag(R.id.view_attribute, productId);
                if (!TextUtils.isEmpty(price)) {
                    priceEdit.setText(price);
                }
                setPriceTextChangeListener(priceEdit);
                layout.addView(item);
            }

        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the product picker is handled; its list arrives as the
        // serializable ADD_PRODUCT extra.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_ADD_PRODUCT) {
                @SuppressWarnings("unchecked")
                List<ProductEntity> product = (List<ProductEntity>) data.getSerializableExtra("ADD_PRODUCT");
                loadMaintainProduct(product);
            }
        }
    }
    /**
     * Removes a whole category. Every product in it is flagged KEY_REMOVE, and stored ones also
     * get ACTIVE "0". The section is then hidden, with its rows left inside it.
     */
    private final View.OnClickListener onRemoveLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String categoryId = (String) v.getTag(R.id.item_attribute);
             for (int i=0;i<mProductList.size();i++){
                if(TextUtils.equals(mProductList.get(i).getCATEGORY_ID(), categoryId)){
                    mProductList.get(i).setATTRIBUTE(KEY_REMOVE);
                    if(mProductList.get(i).isIS_HIS()){
                        mProductList.get(i).setACTIVE("0");
                    }
                }
            }
            LinearLayout layout = mCategoryViewMap.get(categoryId);
            layout.setVisibility(View.GONE);
        }
    };
    /**
     * Removes one product the same way, then deletes its row. The row is the remove icon's
     * grandparent, and its tag gives the category id. That category's section is hidden once its
     * child count falls to three.
     */
    private final View.OnClickListener onRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String productId = (String) v.getTag(R.id.view_attribute);

            for (int i=0;i<mProductList.size();i++){
                if(TextUtils.equals(mProductList.get(i).getPRODUCT_ID(), productId)){
                    mProductList.get(i).setATTRIBUTE(KEY_REMOVE);
                    if(mProductList.get(i).isIS_HIS()){
                        mProductList.get(i).setACTIVE("0");
                    }
                }
            }
            View item = (View) v.getParent().getParent();
            String categoryId = (String) item.getTag(R.id.view_attribute);
            LinearLayout categoryLayout = mCategoryViewMap.get(categoryId);
            categoryLayout.removeView(item);
            if (categoryLayout.getChildCount() == 3) {
                categoryLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Checks each entry not flagged removed for a non-empty sale price and cost price, stopping at
     * the first failure with a toast naming the product. Removed entries skip the check but are
     * still submitted, so their flags reach the database.
     */
    private void saveManagerProductResult() {
        List<ProductEntity> saveProductList = new ArrayList<>();
        //进行数据正确性校验，避免遗漏
        for (ProductEntity productEntity : mProductList) {
            if((productEntity.getORDER_PRICE().isEmpty() || (TextUtils.equals("",productEntity.getORDER_PRICE())))
                    && productEntity.getATTRIBUTE() !=KEY_REMOVE){
                ToastUtils.showCenterToast(mContext, productEntity.getPRODUCT_NAME().trim().toString() + "的售卖价格不能为空！");
                return;
            }
            if((productEntity.getPURCHASE_PRICE().isEmpty() || (TextUtils.equals("",productEntity.getPURCHASE_PRICE())))
                    && productEntity.getATTRIBUTE() !=KEY_REMOVE){
                ToastUtils.showCenterToast(mContext,productEntity.getPRODUCT_NAME().trim().toString() + "的进货价格不能为空！");
                return;
            }
            saveProductList.add(productEntity);
        }

        // The list is empty only when mProductList is, since every entry that passes validation is
        // added.
        if (saveProductList.isEmpty()) {
            ToastUtils.showCenterToast(mContext, "无数据保存！");
        } else {
            if (mDB.submitManagerProduct(saveProductList)) {
                ToastUtils.showCenterToast(mContext,  "提交成功!");
                // After a successful submit, the screen closes about 700 ms later from a
                // background thread, and the toast stays visible meanwhile.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(700);
                            finish();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                ToastUtils.showCenterToast(mContext, "提交失败!");
            }
        }
    }

}
