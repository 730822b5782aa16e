/*
 * Lists department employees with a search box and opens either an approval screen or, when
 * launched with a request code, a customer picker whose chosen sale point is returned to the
 * caller. initData reads the launch mode and loads employees plus a per-employee purchase/approval
 * mark from ManagerDB before initView binds the adapter. The employee list and mark map handed to
 * the adapter are refilled in place on restart and on each search, followed by
 * notifyDataSetChanged.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytarix.pec.adapter.SalesManAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.DeptEmpEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.view.ClearableEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：资产管理有权限人员子列表
 */

public class MenuAssetsCustActivity extends AbstractBaseActivity{

	private ClearableEditText mEditSearch;

	private ListView listV_manage_emp;

	private List<DeptEmpEntity> mDeptList;

	private SalesManAdapter mSalesManAdapter;
	
	private HashMap<String, Boolean> markMap;

	private ManagerDB mDB;
	
	/**
	 * Zero is the plain browse mode; any other value comes from the REQUEST_CODE extra, and only
	 * REQUEST_APPROVAL_DETIAL turns item clicks into the customer pick.
	 */
	private int mRequestCode = 0;
	/**
	 * 作为标识：在资产回收中，是否放行未终结客户<br>
	 * 为true时，不放行;否则，放行;默认值为false
	 */
	public boolean mHideUnFinPoint = false;
	
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MenuAssetsCustActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 带请求码启动本界面，context 必须为 Activity
	 * 
	 * @param context
	 * @param requestCode
	 */
	public static void actionStartForResult(Context context, int requestCode) {
		Intent intent = new Intent(context, MenuAssetsCustActivity.class);
		// The code is also stored as an extra because initData detects recycling mode by the
		// extra's presence.
		intent.putExtra("REQUEST_CODE", requestCode);
		((Activity) context).startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.activity_menu_assets_manage01;
	}

	@Override
	protected void initialization() {
		super.initialization();
		initData();
		initView();
	}

	private void initData() {
		//资产回收情景
		if (getIntent() != null && getIntent().hasExtra("REQUEST_CODE")) {
			mRequestCode = getIntent().getIntExtra("REQUEST_CODE", 0);
			mHideUnFinPoint = true;
		} else {
			mRequestCode = 0;
			mHideUnFinPoint = false;
		}
		
		mDB = new ManagerDB(this);
		mDeptList = mDB.getDeptEmpData("");

		// Keys are employee codes, so employees sharing a code share one entry; each is seeded
		// false, then overwritten with the database mark for that code.
		markMap = new HashMap<String, Boolean>();
		// 判断业务员当天是否为审批与采购日，默认为不是
		for (int i = 0; i < mDeptList.size(); i++) {
			markMap.put(mDeptList.get(i).getEMP_CODE(), false);
		}
		Iterator<String> iter = markMap.keySet().iterator();
		while (iter.hasNext()) {
			String empCode = iter.next();
			markMap.put(empCode, mDB.getMarkForPurchaseAndApproval(empCode));
		}

		mSalesManAdapter = new SalesManAdapter(this, mDeptList, markMap);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the full, unfiltered list into the same instance handed to the adapter; map
		// entries for codes no longer listed remain, and every key is queried again.
		mDeptList.clear();
		mDeptList.addAll(mDB.getDeptEmpData(""));

		if (markMap == null) {
			markMap = new HashMap<String, Boolean>();
		}
		// 判断业务员当天是否为审批与采购日，默认为不是
		for (int i = 0; i < mDeptList.size(); i++) {
			markMap.put(mDeptList.get(i).getEMP_CODE(), false);
		}
		Iterator<String> iter = markMap.keySet().iterator();
		while (iter.hasNext()) {
			String empCode = iter.next();
			markMap.put(empCode, mDB.getMarkForPurchaseAndApproval(empCode));
		}

		mSalesManAdapter.notifyDataSetChanged();
	}
	
	private void initView() {
		listV_manage_emp = (ListView) findViewById(R.id.listV_manage_emp);
		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);
		//员工查询监听器
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
		
		// The adapter is created in initData, which is why initialization calls initData before
		// initView.
		listV_manage_emp.setAdapter(mSalesManAdapter);

		listV_manage_emp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// List<DeptEmpEntity> mDeptList是部门员工数据
				DeptEmpEntity entity = mDeptList.get(position);
				// In recycling mode the employee code goes to ChooseCustActivity under the same
				// request code so onActivityResult recognises the reply; otherwise the whole
				// entity goes to ApprovalActivity with no result expected.
				if(ApprovalVariationActivity.REQUEST_APPROVAL_DETIAL == mRequestCode){
					//回收资产
					Intent intent = new Intent(MenuAssetsCustActivity.this, ChooseCustActivity.class);
					intent.putExtra("EMPCODE", entity.getEMP_CODE());
					startActivityForResult(intent, mRequestCode);
				}else{		
					Intent intent = new Intent(MenuAssetsCustActivity.this, ApprovalActivity.class);
					intent.putExtra("DeptEmpEntity", entity);
					startActivity(intent);
				}
				
			}
		});

	}

	@Override
	protected void bindListener() {
		
	}

	@Override
	protected void unbindListener() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a customer-chosen reply to the recycling request is forwarded: the sale point is
		// put into this screen's launch intent and returned with the same result code before
		// finishing.
		if (requestCode == ApprovalVariationActivity.REQUEST_APPROVAL_DETIAL && resultCode == ApprovalVariationActivity.RESULT_CHOOSE_CUST) {
			SalePointEntity spe = (SalePointEntity)data.getSerializableExtra("SALEPOINT");//获取子页面传回的门店
			// 发送数据回主页面
			Intent intent = getIntent();
			intent.putExtra("SALEPOINT", spe);
			setResult(ApprovalVariationActivity.RESULT_CHOOSE_CUST, intent);
			//传值回上一个界面，然后关闭本界面
			finish();
		}
	}
	@Override
	public void releaseMemory() {}
	
	public boolean needHideUnFinPoint(){
		return mHideUnFinPoint;
	}
	
	/**
	 * *************************************************************搜索查询*************************************************************
	 */
	// 搜索
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {

		@Override
		public void onProvider(String value) {
			// The change is posted, then re-sent as message 1, so the query runs on the handler's
			// thread after the current event finishes.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(1, value);
					handler.sendMessage(msg);
				}
			});
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String search = (String) msg.obj;
			switch (msg.what) {
			// 员工查询
			case 1:
				getDeptEmp(search);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 查询部门业务员 inputSearch 查询条件
	 */
	protected void getDeptEmp(String inputSearch) {

		// Only the list is refilled here; markMap keeps the marks computed in initData or
		// onRestart.
		mDeptList.clear();
		mDeptList.addAll(mDB.getDeptEmpData(inputSearch));
		mSalesManAdapter.notifyDataSetChanged();
		
	}
}
