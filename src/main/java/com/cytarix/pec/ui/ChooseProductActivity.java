/*
 * Lets the user tick products, grouped under their categories, to define a custom customer group,
 * then hands off to target assignment. initData loads categories and all products from ManagerDB,
 * and initView groups the products by category ID into the expandable list. The assign button
 * gathers the checked items and posts 288, which saves a PLanCustomGroupEntity holding the
 * comma-joined product IDs and an average price. On success, 289 carries the new group ID to
 * AssignTargetActivity and the activity finishes. The assign button stays disabled from the click
 * until the save attempt returns.
 */
package com.cytarix.pec.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytarix.pec.adapter.MyExpandableListViewAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.AssignTypeEntity;
import com.cytarix.pec.model.PLanCustomGroupEntity;
import com.cytarix.pec.model.ProductCategoryEntity;
import com.cytarix.pec.model.ProductEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.DialogUtils;
import com.cytarix.pec.util.GuidUtils;
import com.cytarix.pec.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 选择品类、自定义产品进行客户分类的输入界面
 */
public class ChooseProductActivity extends AbstractBaseActivity implements ExpandableListView.OnChildClickListener{

	/**
	 * Comma-joined IDs of the chosen products; rebuilt by each save and read afterwards when
	 * AssignTargetActivity is launched.
	 */
	private StringBuilder productID;
	private String groupName;
	private String chooseTime;
	
	private ManagerDB mDB;
	private List<ProductCategoryEntity> mProductCategoryList;//品类明细表
	private List<AssignTypeEntity> dataList;
	private Context mContext;
	private UserInfoEntity mUserInfo;
	private ExpandableListView mExpandableListView;
	private MyExpandableListViewAdapter ExpandableAdapter;
	private Button mAssign;//分配按钮
	private Button mCancel;

	
	/*********自定义分类*******/
	private List<ProductEntity> mProducts;
	/**
	 * Refilled from the adapter's checked items on each assign click; saveDataToDataBase reads
	 * only this list.
	 */
	private List<ProductEntity> mChooseProducts; //用于保存选中状态的产品

	/**
	 * 启动方法
	 * @param context 上下文 
	 */
	public static void actionStart(Context context,String groupName,String chooseTime) {
		// The extras use the keys "groupName" and "time", which initData reads back.
		Intent intent = new Intent(context, ChooseProductActivity.class);
		intent.putExtra("groupName",groupName);
		intent.putExtra("time",chooseTime);
		context.startActivity(intent);
	}
	
	// 消息处理机制
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted only after a successful save, with the new group ID as obj; productID was
				// filled by that same save.
				case 289:
					String categoryID = (String) msg.obj;
					startAssignTargetAndFinish(categoryID);
					break;
				case 288:
					// Re-enabling after the save lets the user retry when the save failed and the
					// error dialog was shown.
					saveDataToDataBase();
					mAssign.setEnabled(true);
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_product_choose;
	}

	@Override
	protected void bindListener() {
		 mExpandableListView.setOnChildClickListener(this);
		 mAssign.setOnClickListener(this);
		 mCancel.setOnClickListener(this);
	}

	@Override
	protected void unbindListener() {
		mExpandableListView.setOnChildClickListener(null);
		mAssign.setOnClickListener(null);
		mCancel.setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDB.closeDB();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.button_cancel:
				DialogUtils.showDialogCancel(mContext,R.string.message_cancel);
				break;
			case R.id.button_assign:
				 collectCheckedProductsAndSave();
				 break;	
				default:
		}
	}
	
	private void collectCheckedProductsAndSave() {
		// Disabled before collecting so repeated taps cannot queue several saves; the empty branch
		// below and the 288 handler both enable it again.
		mAssign.setEnabled(false);
		// 获取已选择的条目
		List<MyExpandableListViewAdapter.ItemInfo> checkedItems = ExpandableAdapter.getCheckedItems();
		mChooseProducts.clear();
		
		if (checkedItems.size()>0) {
			for (MyExpandableListViewAdapter.ItemInfo item : checkedItems) {
				mChooseProducts.add(item.getProduct());
			}
			handler.sendEmptyMessage(288);
		} else {
			ToastUtils.showCenterToast(mContext, "请至少选择一种产品！");
			mAssign.setEnabled(true);
		}
	}
	
	@Override
	protected void initialization() {
		super.initialization();
		// initData must run before initView, which builds the list groups from the categories and
		// products loaded here.
		initData();
		initTitleBar();
		initView();
	}

	protected void startAssignTargetAndFinish(String categoryID) {
		AssignTargetActivity.actionStart(mContext,productID.toString(),chooseTime,categoryID,false,true);
		finish();
	}

	protected void saveDataToDataBase() {		
		int count =0;
		float priceSum = 0;
		productID = new StringBuilder();
		for (int i = 0; i < mChooseProducts.size(); i++) {
			// The separator goes after every ID except the last, so IDs A, B, C give "A,B,C".
			if (i != (mChooseProducts.size()-1)) {
				productID.append(mChooseProducts.get(i).getPRODUCT_ID())
				.append(",");
			} else {
				productID.append(mChooseProducts.get(i).getPRODUCT_ID());
			}
			
			// Prices that are "0" or empty are skipped, adding to neither the sum nor the count.
			if (!TextUtils.equals(mChooseProducts.get(i).getORDER_PRICE(), "0")
					&&!TextUtils.isEmpty(mChooseProducts.get(i).getORDER_PRICE())&&
					!TextUtils.equals(mChooseProducts.get(i).getORDER_PRICE(), "")) {
				priceSum = priceSum + Float.valueOf(mChooseProducts.get(i).getORDER_PRICE());
				count++;
			}
		}
		PLanCustomGroupEntity mPlanCustomGroup = new PLanCustomGroupEntity();
		
		// The fields are filled only for a non-empty selection; collectCheckedProductsAndSave posts 288 only
		// when at least one item is checked.
		if (productID.length() > 0) {
			mPlanCustomGroup.setPLAN_CUSTOM_GROUP_ID(GuidUtils.GenerateGUID());
			mPlanCustomGroup.setCUSTOM_GROUP_NAME(groupName);
			mPlanCustomGroup.setPLAN_CUSTOM_GROUP_PRODUCTID(productID.toString());
			//需要额外添加部门与操作人
			mPlanCustomGroup.setDEPT_CODE(mUserInfo.getDeptCode());
			mPlanCustomGroup.setUPDATER(mUserInfo.getEmpCode());
			/**如果没有进行市价录入，则将平均市价设为0**/
			if (count > 0) {
				// Example: prices "10", "0", "" and "5" give sum 15 over count 2, so 7.5,
				// formatted as "7.50"; the "#.00" pattern drops a leading zero, so 0.5 becomes
				// ".50".
				priceSum = priceSum / count;
				DecimalFormat df = new DecimalFormat("#.00");
				mPlanCustomGroup.setPRICE(String.valueOf(df.format(priceSum)));
			} else {
				mPlanCustomGroup.setPRICE("0");
			}
		}
		// On success the group ID goes on through 289; on failure a dialog reports it and the
		// activity stays open.
		if (mDB.savePlanCustomGroup(mPlanCustomGroup)) {
			Message msg = handler.obtainMessage(289,mPlanCustomGroup.getPLAN_CUSTOM_GROUP_ID());
			handler.sendMessage(msg);
		}else {
			new AlertDialog.Builder(mContext)
					.setTitle("操作结果")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage("很抱歉,自定义分类失败!")
					.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {}
							}
					).create().show();
		}
	}

	private void initData() {
		mContext = this;
		mUserInfo = AppUtils.getUserInfo(mContext);
		mDB = new ManagerDB(mContext);
		/******自定义分类******/
		mProductCategoryList = mDB.getProductCategory();
		/******自定义分类******/
		mChooseProducts = new ArrayList<ProductEntity>();
		
		List<String> categoryList = new ArrayList<String>();
		// Empty search text and an empty category list are passed to load the products shown in
		// the tree.
		mProducts = mDB.getProductBySearch("",categoryList, "");
		
		// Read with getSerializableExtra and cast, which works for the String extras that
		// actionStart puts.
		groupName = (String) getIntent().getSerializableExtra("groupName");
		chooseTime = (String) getIntent().getSerializableExtra("time");
	}
	
	private void initTitleBar() {
		((TextView) findViewById(R.id.textView_title_center)).setText("产品选择");
	}
	
	private void initView() {
		mAssign = (Button) findViewById(R.id.button_assign);
		mCancel = (Button) findViewById(R.id.button_cancel);
		/******自定义分类******/
		mExpandableListView = (ExpandableListView) findViewById(R.id.product_listView);
		dataList = setProductExpandlistData();
		ExpandableAdapter = new MyExpandableListViewAdapter(mContext,
				dataList);
		mExpandableListView.setAdapter(ExpandableAdapter);
		mExpandableListView.expandGroup(0);
		mExpandableListView.expandGroup(1);
		mExpandableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		/******自定义分类******/
	}

	/******自定义分类******/
	private List<AssignTypeEntity> setProductExpandlistData() {
		List<AssignTypeEntity> groupList = new ArrayList<AssignTypeEntity>();
		// Builds one group per category, in the order the database returned them; each group
		// collects the products whose CATEGORY_ID equals that category's ID, so a product matching
		// no category is left out of the tree.
		String[] mCategoryItems = new String[mProductCategoryList.size()];
		for (int i = 0; i < mCategoryItems.length; i++) {
			mCategoryItems[i] = mProductCategoryList.get(i).getCATEGORY_NAME();
			AssignTypeEntity assignTypeEntity = new AssignTypeEntity();
			assignTypeEntity.setTypeName(mCategoryItems[i]);
			List<ProductEntity> childList = new ArrayList<ProductEntity>();
			for (int j = 0; j < mProducts.size(); j++) {
				if (TextUtils.equals(mProductCategoryList.get(i).getCATEGORY_ID(), mProducts.get(j).getCATEGORY_ID())) {
					childList.add(mProducts.get(j));
				}
			}
			assignTypeEntity.setChildProductList(childList);
			groupList.add(assignTypeEntity);
		}
		return groupList;
	}
	/******自定义分类******/
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the child click unconsumed; the selection is read later from the
		// adapter's checked items.
		return false;
	}
	
	@Override
	public void releaseMemory() {}
}
