/*
 * A two-page stock-check screen in which a ViewPager shows a task-list fragment at index 0 and a
 * customer-list fragment at index 1. Reloads are mostly posted to the private handler: the
 * message's what picks the page (-1 or 0 for tasks, 1 for customers, 2 to jump back to the task
 * page) and its obj carries the search text. Page changes, the located/unlocated toggle, search
 * input and a local broadcast all post such messages. The handler queries ManagerDB and passes the
 * result, together with mLocationFlag, to the matching fragment. mCurrentPager stays -1 until a
 * page is selected, and until then scroll callbacks load the task page.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.fragment.CheckStockCustFragment01;
import com.cytarix.pec.fragment.CkeckStockTaskFragment01;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MenuCheckStockActivity01 extends FragmentActivity implements
		View.OnClickListener {
	// 0 - 未定位 1- 已定位
	private int mLocationFlag;
		
	/**
	 * Action that DataHandleReceiver listens for; a sender must also put the int extra
	 * "RefreshData" with value 1 to trigger a task reload.
	 */
	public final static String TASK_RESULT_BROADCAST = "com.cytarix.pec.ui.CHECK_STOCK_TASK";

	// 本地广播管理器
	private LocalBroadcastManager mLocalBroadcastManager;

	// 广播接收器
	private DataHandleReceiver mDataHandleReceiver;

	// 广播过滤器
	private IntentFilter mIntentFilter;

	/**
	 * Reused buffer that getCheckStockCust clears and refills on each query, so the customer
	 * fragment receives this same list instance every time and its contents are replaced by the
	 * next query.
	 */
	private List<InventoryCustomerEntity> mCustomerList;

	private FragmentPagerAdapter mFragmentAdapter;

	/**
	 * Order matters: index 0 holds the task fragment and index 1 the customer fragment, matching
	 * the page indexes the handler switches on.
	 */
	private List<Fragment> mFragmentList;
	private CkeckStockTaskFragment01 mCkeckStockTaskFragment01;
	private CheckStockCustFragment01 mCheckStockCustFragment01;
	// 用于标记查询数据库的标志
	private int mCurrentPager;

	// 我的任务
	private LinearLayout mTabMyVisit;
	// 我的客户
	private LinearLayout mTabMyCust;

	// 标题任务列表信息
	private TextView mSelectLocation, mSelectUnLocation, text_title;

	private ClearableEditText mEditSearch;

	// 数据库操作
	private ManagerDB mDB;
	private UserInfoEntity mUserInfo;

	private Context mContext;

	private ViewPager mViewPager;

	private ImageButton mTabVisitBtn, mTabCustBtn;

	/**
	 * Request code for the download screen; onActivityResult reacts only when this code comes back
	 * together with RESULT_DOWNLOAD.
	 */
	private static final int REQUEST_MENUCHECKSTOCK = 0x00000100;

	private static final int RESULT_DOWNLOAD = 0x00000101;

	// 启动本界面
	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MenuCheckStockActivity01.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_check_stock01);
		this.mContext = this;
		registerReceiver();
		// initData must run before initTitleBar, which reads mUserInfo.
		initData();
		initTitleBar();
		initView();
		initFragment();
		initViewPager();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Starts at 1 (located) to match the left tab, which initTitleBar highlights.
		mLocationFlag = 1;
		mCurrentPager = -1;
		mContext = this;
		mDB = new ManagerDB(mContext);
		mCustomerList = new ArrayList<InventoryCustomerEntity>();
		mUserInfo = AppUtils.getUserInfo(mContext);
	}

	/**
	 * 初始化titile
	 */
	private void initTitleBar() {
		mSelectLocation = (TextView) findViewById(R.id.text_select_first);
		mSelectLocation.setBackgroundResource(R.drawable.press_left_text_bg);
		mSelectUnLocation = (TextView) findViewById(R.id.text_select_next);
		text_title = (TextView) findViewById(R.id.text_title);
		// The title, which opens the download screen, is hidden when the role id equals one fixed
		// value or the kind is "3", and shown otherwise.
		if (TextUtils.equals(mUserInfo.getRoleId(),
				"2626268328155cc601281dc7fca20088")
				|| TextUtils.equals("3", mUserInfo.getKind())) {
			text_title.setVisibility(View.INVISIBLE);
		} else {
			text_title.setVisibility(View.VISIBLE);
		}
		text_title.setOnClickListener(this);
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);

		mTabMyVisit = (LinearLayout) findViewById(R.id.id_tab_visit);
		mTabVisitBtn = (ImageButton) findViewById(R.id.btn_tab_visit);
		mTabMyCust = (LinearLayout) findViewById(R.id.id_tab_cust);
		mTabCustBtn = (ImageButton) findViewById(R.id.btn_tab_cust);

		mTabMyVisit.setOnClickListener(this);
		mTabMyCust.setOnClickListener(this);

		// Each text change posts a reload of the current page using the new text as the search
		// value.
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	/**
	 * 组建fragment
	 */
	private void initFragment() {
		mFragmentList = new ArrayList<Fragment>();
		mCkeckStockTaskFragment01 = new CkeckStockTaskFragment01();
		mCheckStockCustFragment01 = new CheckStockCustFragment01();

		mFragmentList.add(mCkeckStockTaskFragment01);
		mFragmentList.add(mCheckStockCustFragment01);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		mFragmentAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {

				return mFragmentList.get(position);
			}
		};
		// Reset to -1 so that onPageScrolled loads the task page while no page has been selected
		// yet.
		mCurrentPager = -1;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击表头,进入下载数据界面
		case R.id.text_title:
			Intent intent = new Intent(this,
					CkeckStockDownloadDataActivity.class);
			startActivityForResult(intent, REQUEST_MENUCHECKSTOCK);
			break;
		// 点击“已定位”
		case R.id.text_select_first:
			switchBackgroundForTab(true);
			// The message's what is the current page, so the toggle reloads whichever page is
			// shown with an empty search; while it is still -1, the task case handles it.
			Message msg = handler.obtainMessage(mCurrentPager, "");
			handler.sendMessage(msg);
			break;
		// 点击“未定位”
		case R.id.text_select_next:
			switchBackgroundForTab(false);
			msg = handler.obtainMessage(mCurrentPager, "");
			handler.sendMessage(msg);
			break;
		// 点击“客户盘点任务”
		case R.id.id_tab_visit:
			// setCurrentItem fires onPageSelected, which posts the reload, only when the page
			// actually changes; tapping the tab already shown only updates the icons.
			mViewPager.setCurrentItem(0);
			setBackgroundForButton(true);
			break;
		// 点击“客户盘点列表”
		case R.id.id_tab_cust:
			mViewPager.setCurrentItem(1);
			setBackgroundForButton(false);
			break;
		}
	}

	/**
	 * 异步线程获取数据
	 */
	public class VisitCallable implements Callable<List<VisitDetailEntity>> {

		String searchValue = "";

		public VisitCallable(String searchValue) {
			this.searchValue = searchValue;
		}

		@Override
		public List<VisitDetailEntity> call() throws Exception {
			List<VisitDetailEntity> list;
			if (TextUtils.equals(mUserInfo.getRoleId(),
					"2626268328155cc601281dc7fca20088")
					|| TextUtils.equals(mUserInfo.getRoleId(),
							"262626832708f971012709550ac6000c")) {
				list = mDB.getCheckStockTask1(searchValue);
			} else {
				list = mDB.getCheckStockTask(searchValue);
			}
			return list;
		}
	}

	/**
	 * 获取盘点任务列表
	 */
	protected List<VisitDetailEntity> getCheckStockTask(String search) {
		// 在线程池中查询,并同步等待返回数据
		CountDownLatch countDown = new CountDownLatch(1);
		//创建缓存线程
		ExecutorService exe = Executors.newCachedThreadPool();
		// 找出任务列表
		Future<List<VisitDetailEntity>> result = exe.submit(new VisitCallable(
				search));
		List<VisitDetailEntity> visitList = null;
		try {
			visitList = result.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			// Done in finally so the pool is shut down after each call, whether or not the query
			// failed.
			exe.shutdown();
			countDown.countDown();
		}
		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return visitList;
	}

	/**
	 * 获取盘点客户列表
	 */
	private List<InventoryCustomerEntity> getCheckStockCust(String search) {
		// Runs on the calling thread, unlike the task query, and uses the same two-role-id test as
		// VisitCallable to choose between the two customer queries.
		mCustomerList.clear();
		if (TextUtils.equals(mUserInfo.getRoleId(),
				"2626268328155cc601281dc7fca20088")
				|| TextUtils.equals(mUserInfo.getRoleId(),
						"262626832708f971012709550ac6000c")) {
			mCustomerList.addAll(mDB.getCheckStockCust1(search));
		} else {
			mCustomerList.addAll(mDB.getCheckStockCust(search));
		}
		return mCustomerList;
	}

	/**
	 * 设置背景图片
	 * 
	 * @param visit
	 */
	private void setBackgroundForButton(boolean visit) {
		if (visit) {
			mTabVisitBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.tab_visit_pressed));
			mTabCustBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.tab_cust_normal));
		} else {
			mTabVisitBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.tab_visit_normal));
			mTabCustBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.tab_cust_pressed));
		}
	}

	/**
	 * 点击“已定位”或“未定位”进行数据刷新和显示条目背景进行切换
	 * 
	 * @param isScan
	 */
	private void switchBackgroundForTab(boolean isScan) {
		// Only records mLocationFlag and swaps the highlight; the caller sends the reload message,
		// and the new flag is passed with every later refresh.
		if (isScan) {
			mLocationFlag = 1;
			mSelectLocation.setBackgroundResource(R.drawable.press_left_text_bg);
			mSelectUnLocation.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mLocationFlag = 0;
			mSelectLocation.setBackgroundColor(Color.TRANSPARENT);
			mSelectUnLocation
					.setBackgroundResource(R.drawable.press_right_text_bg);
		}
	}

	/**
	 * 清除Fragment
	 */
	private void clearFragment() {
		// Drops the fragment references and empties the adapter's backing list once the activity
		// is destroyed.
		mCkeckStockTaskFragment01 = null;
		mCheckStockCustFragment01 = null;
		mFragmentList.clear();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The toggle listeners are attached only while the activity is resumed, so the toggles
		// cannot post reloads while it is paused.
		mSelectLocation.setOnClickListener(this);
		mSelectUnLocation.setOnClickListener(this);

	}

	@Override
	protected void onPause() {
		super.onPause();

		mSelectLocation.setOnClickListener(null);
		mSelectUnLocation.setOnClickListener(null);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 防止内存泄漏
		mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);

		// The receiver is unregistered first, so no later broadcast can start a query after the
		// database is closed.
		mDB.closeDB();

		clearFragment();

		ActivityCollector.removeActivity(MenuCheckStockActivity01.this);
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);

		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(TASK_RESULT_BROADCAST);

		mDataHandleReceiver = new DataHandleReceiver();

		mLocalBroadcastManager.registerReceiver(mDataHandleReceiver,
				mIntentFilter);
	}

	/**
	 * 此处为下载完数据,进行数据刷新到ui
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the download screen returning RESULT_DOWNLOAD triggers this. It refreshes the
		// customer fragment directly, not through the handler, with an empty search, whichever
		// page is shown.
		if (requestCode == REQUEST_MENUCHECKSTOCK
				&& RESULT_DOWNLOAD == resultCode) {
			mCheckStockCustFragment01.onRefresh(getCheckStockCust(""), mLocationFlag,handler);
		}
	}

	/**
	 * Receives TASK_RESULT_BROADCAST through the local broadcast manager registered in onCreate
	 * and unregistered in onDestroy.
	 */
	class DataHandleReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra reads as 0 and is ignored. Only 1 triggers a reload, and it always
			// reloads the task page with an empty search.
			// 查到数据并修改UI
			if (intent.getIntExtra("RefreshData", 0) == 1) {
				//刷新盘点任务
				Message msg = handler.obtainMessage(0,"");
				handler.sendMessage(msg);
			}
		}
	}
	
	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int index) {
			// Stored before the message is posted, so later toggle and search messages target this
			// page.
			mCurrentPager = index;
			switch (index) {
			case 0:
				Message msg = handler.obtainMessage(0, "");
				handler.sendMessage(msg);
				setBackgroundForButton(true);
				break;
			case 1:
				msg = handler.obtainMessage(1, "");
				handler.sendMessage(msg);
				setBackgroundForButton(false);
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// While no page has been selected, every scroll callback posts another task reload;
			// once onPageSelected stores an index, this stops.
			if (mCurrentPager == -1) {
				Message msg = handler.obtainMessage(0, "");
				handler.sendMessage(msg);
				setBackgroundForButton(true);
			}
		}
	};
	
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {
		@Override
		public void onProvider(final String value) {
			// The search value is captured now, but mCurrentPager is read only when the posted
			// runnable runs, so the page is the one shown at that moment.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(mCurrentPager, value);
					handler.sendMessage(msg);
				}
			});
		}
	};

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 未选择页面时按第一页处理
			case -1:
			case 0:
				// The cast relies on every sender putting a String in obj: either "" or the search
				// text.
				mCkeckStockTaskFragment01.onRefresh(
						getCheckStockTask((String) msg.obj), mLocationFlag);
				break;
			case 1:
				mCheckStockCustFragment01.onRefresh(
						getCheckStockCust((String) msg.obj), mLocationFlag,handler);
				break;
			// Switches the pager to the task page and highlights its icon; the page change then
			// posts its own reload through onPageSelected.
			case 2:
				mViewPager.setCurrentItem(0);
				setBackgroundForButton(true);
			}
		}
	};
}
