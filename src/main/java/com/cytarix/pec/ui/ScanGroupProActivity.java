/*
 * Shows the products of one plan product group as an expandable list grouped by category. The user
 * can add products, delete the checked ones, or move on to assigning the group to terminals.
 * Startup reads the intent extras and loads the products from the local database before building
 * the views. Adding goes through AddProductActivity and comes back in onActivityResult, while
 * deleting collects the checked items and posts a message so the handler does the delete. Both
 * paths end in a reload that rebuilds the list and rewrites the group's average price in the
 * database.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.MyExpandableListViewAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScanGroupProActivity extends AbstractBaseActivity implements ExpandableListView.OnGroupClickListener{

	private Context mContext;
	
	//控件
	private Button mAssign;
	private Button mAddButton;
	private Button mDeleteButton;
	
	private ExpandableListView mExpandableListView;
	
	private List<AssignTypeEntity> dataList;
	private MyExpandableListViewAdapter ExpandableAdapter;
	
	private boolean isAssign;
	
	private ManagerDB mDB;
	
	private List<ProductEntity> mProducts;

	private String chooseTime,categoryID;
	private String mGroupProductID;
	private List<String> productIDList;
	private List<ProductEntity> mChooseProducts;
	//添加商品标志
	public static final int REQUEST_CODE_ADD_PRODUCT = 1;
	
	private List<ProductCategoryEntity> mProductCategoryList;
	
	/**
	 * 载入商品选择具体商品信息界面
	 * @param context
	 */
	public static void actionStart(Context context,String categoryGroupID,String chooseTime,String GroupProductID,boolean isAssign){
		// initData reads all four extras back, unboxes isAssign and splits the group ID string, so
		// none of them may be absent.
		Intent i = new Intent(context,ScanGroupProActivity.class);
		i.putExtra("time", chooseTime);
		i.putExtra("categoryGroupID", categoryGroupID);
		i.putExtra("groupProductID", GroupProductID);
		i.putExtra("isAssign", isAssign);
		context.startActivity(i);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_scan_product;
	}

	@Override
	protected void bindListener() {
		mExpandableListView.setOnGroupClickListener(this);
		mAssign.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		mDeleteButton.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mExpandableListView.setOnGroupClickListener(null);
		mAssign.setOnClickListener(null);
		mAddButton.setOnClickListener(null);
		mDeleteButton.setOnClickListener(null);
	}

	@Override
	protected void initialization() {
		// initData must run before initView, because setProductExpandlistData reads the mProducts
		// list that initData loads.
		super.initialization();
		initData();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database helper opened in initData, so no query may run after this point.
		mDB.closeDB();
	}

	/**
	 * 消息处理
	 */
	private final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// getChooseProducts posts message 288 only after mChooseProducts holds the checked
			// products, so the delete runs on a later pass of this thread's message queue, after
			// the click handler has returned.
			switch (msg.what) {
			//删除选中商品
			case 288:
				deleteCheckedProducts();
				break;
			}
		}
		
	};
	
	@Override
	public void releaseMemory() {
		
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		mContext = ScanGroupProActivity.this;
		mDB = new ManagerDB(mContext);
		mChooseProducts = new ArrayList<>();
		chooseTime = (String) getIntent().getSerializableExtra("time");
		mGroupProductID = (String) getIntent().getSerializableExtra("groupProductID");
		// The extra is cast and then unboxed, so a missing isAssign extra throws a
		// NullPointerException here.
		isAssign = (Boolean) getIntent().getSerializableExtra("isAssign");
		categoryID = (String) getIntent().getSerializableExtra("categoryGroupID");
		// Splits the comma-joined ID string; a string with no comma gives a one-element list.
		productIDList = Arrays.asList(mGroupProductID.split(","));
		//从本地数据库中获取商品组下的商品
		mProducts = mDB.getProductByGroupID(categoryID);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		
		initTitleBar();
		
		mAssign = (Button) findViewById(R.id.button_assign);
		mAddButton = (Button) findViewById(R.id.button_add);
		mDeleteButton = (Button) findViewById(R.id.button_delete);
		
		mExpandableListView = (ExpandableListView) findViewById(R.id.product_listView);
		dataList = setProductExpandlistData();
		
		// The adapter gets the same list object that updateDataToExpandableListView later clears
		// and refills.
		ExpandableAdapter = new MyExpandableListViewAdapter(mContext, dataList,true);
		mExpandableListView.setAdapter(ExpandableAdapter);
		
		// Every category group starts expanded, and the reload repeats this.
		for (int i = 0; i < dataList.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
		
		mExpandableListView.setChoiceMode(ExpandableListView.CHOICE_MODE_MULTIPLE);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		((TextView) findViewById(R.id.textView_title_center)).setText("商品预览");
	}
	
	/**
	 * 设置商品列表数据
	 */
	private List<AssignTypeEntity> setProductExpandlistData() {
		// Categories are kept in the order they first appear, and an ID already seen is skipped.
		// For example, products in categories A, B, A give groups A and B, with A holding the
		// first and third products.
		mProductCategoryList = new ArrayList<>();
		//获取商品全部分类
		for (int i = 0; i < mProducts.size(); i++) {
			boolean repeat = false;
			ProductCategoryEntity mCategory = new ProductCategoryEntity();
			mCategory.setCATEGORY_ID(mProducts.get(i).getCATEGORY_ID());
			mCategory.setCATEGORY_NAME(mProducts.get(i).getCATEGORY_NAME());
			if (mProductCategoryList.size() > 0) {
				for (ProductCategoryEntity category : mProductCategoryList) {
					if (TextUtils.equals(mCategory.getCATEGORY_ID(), category.getCATEGORY_ID())) {
						repeat = true;
						break;
					}
				}
			}
			if (!repeat) {
				mProductCategoryList.add(mCategory);
			}
		}
		List<AssignTypeEntity> groupList = new ArrayList<>();
		String[] mCategoryItems = new String[mProductCategoryList.size()];
		// Each group is named after its category and gets every product whose category ID matches,
		// in the product list's order.
		for (int i = 0; i < mCategoryItems.length; i++) {
			mCategoryItems[i] = mProductCategoryList.get(i).getCATEGORY_NAME();
			AssignTypeEntity mAssignTypeEntity = new AssignTypeEntity();
			mAssignTypeEntity.setTypeName(mCategoryItems[i]);
			List<ProductEntity> childList = new ArrayList<>();
			//获取每个商品大类下面对应的商品
			for (int j = 0; j < mProducts.size(); j++) {
				if (TextUtils.equals(mProductCategoryList.get(i).getCATEGORY_ID(), mProducts.get(j).getCATEGORY_ID())) {
					childList.add(mProducts.get(j));
				}
			}
			mAssignTypeEntity.setChildProductList(childList);
			groupList.add(mAssignTypeEntity);
		}
		return groupList;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_assign:
			startAssignTarget();
			break;
		case R.id.button_add:
			// Passes REQUEST_CODE_ADD_PRODUCT, the code that onActivityResult checks for the added
			// products.
			AddProductActivity.actionStart(mContext, REQUEST_CODE_ADD_PRODUCT,"","1");
			break;
		case R.id.button_delete:
			getChooseProducts();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取选中商品
	 */
	private void getChooseProducts(){
		List<MyExpandableListViewAdapter.ItemInfo> checkedItems = ExpandableAdapter.getCheckedItems();
		// The list is cleared first so that products from an earlier delete are not sent again. If
		// nothing is checked, only a toast appears and no message is posted.
		mChooseProducts.clear();
		if (checkedItems.size() > 0) {
			for (MyExpandableListViewAdapter.ItemInfo iteminfo : checkedItems) {
				mChooseProducts.add(iteminfo.getProduct());
			}
			handler.sendEmptyMessage(288);
		}else{
			ToastUtils.showCenterToast(mContext, "请至少选择一种产品！");
		}
	}
	
	/**
	 * 启动分配到终端页面
	 */
	private void startAssignTarget(){
		boolean autotType = true;
		// Passes the comma-joined product IDs, which are refreshed after each add or delete, and
		// then closes this screen.
		AssignTargetActivity.actionStart(mContext,mGroupProductID,chooseTime,categoryID,isAssign,autotType);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes are ignored, and only the add request code is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_PRODUCT:
				List<ProductEntity> product = (List<ProductEntity>) data.getSerializableExtra("ADD_PRODUCT");
				if (mDB.addProductToPlanGroup(categoryID, product)) {
					ToastUtils.showCenterToast(mContext, "添加商品成功！");
					updateDataToExpandableListView();
				}else{
					ToastUtils.showCenterToast(mContext, "添加商品失败！");
				}
				break;
			}
		}
	}
	
	protected void deleteCheckedProducts() {
		// The list is rebuilt only when the database reports that the delete succeeded; on failure
		// nothing is shown.
		if (mDB.deleteDataFromPlanProduct(categoryID, mChooseProducts)) {
			ToastUtils.showToast(mContext, "删除成功！");
			updateDataToExpandableListView();
		}
	}
	
	/**
	 * 更新ExpandableListView中的数据
	 */
	private void updateDataToExpandableListView() {
		// Both lists are cleared and refilled in place rather than reassigned, so the list the
		// adapter was built with holds the new data. The checked choices are cleared because the
		// positions change.
		dataList.clear();
		mProducts.clear();
		mExpandableListView.clearChoices();
		//数据重新从本地数据库中获取
		mGroupProductID = TextUtils.join(",", mDB.groupProductIds(categoryID));
		mProducts.addAll(mDB.getProductByGroupID(categoryID));
		dataList.addAll(setProductExpandlistData());
		ExpandableAdapter.notifyData();
		for (int i = 0; i < dataList.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
		boolean resultFlag = false;
		//修改商品方案组中的商品全部删除后，原商品组的平均价要修改为0
		int count = 0;
		float avePrice = 0;
		// Prices that are null, empty or "0" are left out of both the sum and the count. For
		// example, "10", "0", "", "5" give 15 over 2, which is stored as "7.50".
		for (int i = 0; i < mProducts.size(); i++) {
			if (!TextUtils.equals(mProducts.get(i).getORDER_PRICE(), "0") && !TextUtils.isEmpty(mProducts.get(i).getORDER_PRICE()) && !TextUtils.equals(mProducts.get(i).getORDER_PRICE(), "")) {
				avePrice = avePrice + Float.valueOf(mProducts.get(i).getORDER_PRICE());
				count = count + 1;
			}
		}
		if (count > 0) {
			avePrice = avePrice/count;
			// The pattern requires no integer digit, so 0.5 is written as ".50".
			DecimalFormat df = new DecimalFormat("#.00");
			resultFlag = mDB.updatePlanPrice(categoryID, String.valueOf(df.format(avePrice)));
		}else{
			// When no priced product is left, including when the group is empty, the stored
			// average becomes "0".
			resultFlag = mDB.updatePlanPrice(categoryID, "0");
		}
		if (!resultFlag) {
			ToastUtils.showCenterToast(mContext, "修改价格失败！");
		}
	}
	
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false keeps the default expand and collapse behaviour when a group is clicked.
		return false;
	}
}
