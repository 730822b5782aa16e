/*
 * Shows a customer's or an employee's orders from a chosen start day on two swipeable pages: one
 * lists order details, the other shows per-product totals. One of the two static start methods
 * fills the intent. onCreate then loads the orders and their totals from the database once, builds
 * both fragments and attaches them to a ViewPager. Tabs and pages stay in sync: tapping a tab
 * moves the pager, and selecting a page pushes data into its fragment and highlights the matching
 * tab.
 */
package com.cytarix.pec.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cytarix.pec.fragment.OrderDetailFragment;
import com.cytarix.pec.fragment.OrderGatherFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.OrderEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.DateTimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderReportingActivity extends FragmentActivity implements View.OnClickListener {

	// int 取值：关联 瘦身后 表结构
	// 品名
	public static final int KEY_PRODUCT_NAME = 0;
	// 整箱订货
	public static final int KEY_ORDER_BOX = 1;
	// 整包订货
	public static final int KEY_ORDER_BAG = 2;
	// 整箱赠送
	public static final int KEY_FREE_BOX = 3;
	//整包赠送
	public static final int KEY_FREE_BAG = 4;
	//ui
	//Tilt Text
	private TextView mSelectDetail;
	private TextView mSelectGather;
	//View Pager
	private ViewPager mViewPager;
	private FragmentPagerAdapter mFragmentAdapter;
	/**
	 * -1 - not yet selected
	 * 0 - fragment order detail
	 * 1 - fragment order gather
	 */
	private int mCurrentPager;

	//data;
	private OrderDetailFragment mOrderDetail;
	private OrderGatherFragment mOrderGather;
	private List<Fragment> mFragmentList;

	private ManagerDB mDB;
	private Context mContext;

	/**
	 * mOrderList 代表 订单列表
	 */
	private List<OrderEntity> mOrderList;

	/**
	 * Per-product totals keyed by product name, built once in initData and shown whenever the
	 * second page is selected.
	 */
	private Map<String, HashMap<Integer, String>> mOrderGatherData;
	/**
	 * 按照客户订单填写
	 * @param context 调用此Activity页面的Context对象
	 * @param cust_id 客户
	 * @param dayBefore 向前某天
	 */
	public static void actionStartByCust(Context context, String cust_id, int dayBefore) {
		// initData reads these same extra keys; IsByCust picks which query it runs.
		Intent intent = new Intent(context, OrderReportingActivity.class);
		intent.putExtra("IsByCust", true);
		intent.putExtra("CustId", cust_id);
		intent.putExtra("DayBefroe", dayBefore);
		context.startActivity(intent);
	}
	/**
	 * 按照日期填写
	 * @param context 调用此Activity页面的Context对象
	 * @param emp_code 员工编号
	 * @param dayBefore 向前某天
	 */
	public static void actionStartByDate(Context context, String emp_code, int dayBefore) {
		Intent intent = new Intent(context, OrderReportingActivity.class);
		intent.putExtra("IsByCust", false);
		intent.putExtra("EmpCode", emp_code);
		intent.putExtra("DayBefroe", dayBefore);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_order_reporting);
		initData();
		initTitleBar();
		initFragment();
		initViewPager();
	}

	/**
	 * Fragment 外部数据获取
	 */
	private void initData() {
		mContext = this;
		mDB = new ManagerDB(mContext);

		// A missing flag defaults to the by-customer query.
		boolean isByCust = getIntent().getBooleanExtra("IsByCust", true);
		if(isByCust){//按照客户
			String cust_id = (String) getIntent().getSerializableExtra("CustId");
			int dayBefore = getIntent().getIntExtra("DayBefroe", 0);
			// DateTimeUtils turns the day offset into a start time before the query runs; a
			// missing offset counts as 0.
			mOrderList = mDB.getOrderByCust(cust_id, DateTimeUtils.getOriginateTime(dayBefore));
		}else{//按照日期
			String emp_code = (String) getIntent().getSerializableExtra("EmpCode");
			int dayBefore = getIntent().getIntExtra("DayBefroe", 0);
			mOrderList = mDB.getOrderByDate(emp_code, DateTimeUtils.getOriginateTime(dayBefore));
		}

		// Needs mOrderList, so it must follow the query above.
		mOrderGatherData = getOrderGather();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Tab listeners are attached only while the activity is resumed and are removed again in
		// onPause.
		mSelectDetail.setOnClickListener(this);
		mSelectGather.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSelectDetail.setOnClickListener(null);
		mSelectGather.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.text_select_first:
				// When the page actually changes, onPageSelected also runs and fills that
				// fragment.
				mViewPager.setCurrentItem(0);
				switchBackgroundForButton(true);
				break;
			case R.id.text_select_next:
				mViewPager.setCurrentItem(1);
				switchBackgroundForButton(false);
				break;
			default:
				break;
		}
	}

	private void initTitleBar() {//取得 tilt 控件
		mSelectDetail = (TextView) findViewById(R.id.text_select_first);
		mSelectGather = (TextView) findViewById(R.id.text_select_next);
	}

	private void initFragment() {//填充 view pager fragment -- list
		mFragmentList = new ArrayList<Fragment>();
		mOrderDetail = new OrderDetailFragment();		
		mOrderGather = new OrderGatherFragment();
		mFragmentList.add(mOrderDetail);		
		mFragmentList.add(mOrderGather);
	}

	private void clearFragment(){
		mOrderDetail = null;
		mFragmentList.clear();
	}

	private void initViewPager() {//加载适配器
		// The adapter serves the fragments from mFragmentList in order: 0 is details, 1 is totals.
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}
			@Override
			public Fragment getItem(int position) {
				return mFragmentList.get(position);
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// 使用 FragmentManager 实际挂载的 fragment（可能是恢复的实例）
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				// Reassigning the fields makes the page listener talk to these attached instances,
				// with position 0 being the detail fragment.
				if (position == 0) {
					mOrderDetail = (OrderDetailFragment) fragment;
				} else {
					mOrderGather = (OrderGatherFragment) fragment;
				}
				return fragment;
			}
		};

		// -1 marks that no page has been selected yet; onPageScrolled checks it.
		mCurrentPager = -1;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			mCurrentPager = arg0;
			switch (arg0) {
				case 0:
					// The detail page is refreshed from mOrderList each time it is selected.
					mOrderDetail.updateDataTimely(mOrderList);
					switchBackgroundForButton(true);
					break;
				case 1:
					/**
					 * 订货清单
					 * 参数1:品名
					 * 参数2:整箱订货
					 * 参数3:整包订货
					 * 参数4:整箱赠送
					 * 参数5:整包赠送
					 */
					mOrderGather.showGather(mOrderGatherData);
					switchBackgroundForButton(false);
					break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Covers the first page shown before any onPageSelected: scroll callbacks keep filling
			// the detail page until a selection sets mCurrentPager.
			if (mCurrentPager == -1) {
				// 尚未选择页面时 填充订单明细
				mOrderDetail.updateDataTimely(mOrderList);
				switchBackgroundForButton(true);
			}
		}


		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * 订货清单
	 * @return Map<String, HashMap<Integer,String>> 参数1:品名
	 *         参数2:整箱订货
	 *         参数3:整包订货
	 *         参数4:整箱赠送
	 *         参数5:整包赠送
	 */
	private Map<String, HashMap<Integer, String>> getOrderGather() {
		Map<String, HashMap<Integer, String>> gatherData = new HashMap<String, HashMap<Integer, String>>();
		// With no orders the DB is not queried and an empty map is returned; otherwise the DB
		// result is copied into the new map.
		if (!mOrderList.isEmpty()) {
			Map<String, HashMap<Integer, String>> gather = mDB.getOrderGather(mOrderList);
			gatherData.clear();
			gatherData.putAll(gather);
		}
		return gatherData;
	}

	private void switchBackgroundForButton(boolean detailSelected) {
		// Only one tab carries a background at a time; the other turns transparent.
		if(detailSelected) {
			mSelectDetail.setBackgroundResource(R.drawable.press_left_text_bg);
			mSelectGather.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mSelectDetail.setBackgroundColor(Color.TRANSPARENT);
			mSelectGather.setBackgroundResource(R.drawable.press_right_text_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DB helper, empties the fragment list and removes the activity from
		// ActivityCollector, where onCreate registered it.
		mDB.closeDB();
		clearFragment();
		ActivityCollector.removeActivity(this);
	}

}
