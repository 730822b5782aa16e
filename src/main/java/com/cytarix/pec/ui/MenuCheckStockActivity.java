/*
 * Hosts a two-page stock-check screen: page 0 lists check tasks and page 1 lists customers to
 * check, each refreshed through a Handler whose message code is the page index and whose payload
 * is the search text. Page changes, tab taps, the search box, the location toggle and a local
 * refresh broadcast all send messages to that Handler, which queries SalePointDB and passes the
 * results with the location flag to the matching fragment. onCreate registers the receiver and
 * builds data and views before the fragments and pager, since pager callbacks use the handler,
 * fragments and tab buttons. onDestroy unregisters the receiver, closes the database and drops the
 * fragment references.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytarix.pec.fragment.CheckStockCustFragment;
import com.cytarix.pec.fragment.CkeckStockTaskFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.SalePointDB;
import com.cytarix.pec.model.InventoryCustomerEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.view.ClearableEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 常温客户 盘点
 */

public class MenuCheckStockActivity extends FragmentActivity implements
		View.OnClickListener {

	private ClearableEditText mEditSearch;

	private ViewPager mViewPager;

	private SalePointDB mDB;

	// 盘点任务页面
	private CkeckStockTaskFragment mCkeckStockTaskFragment;

	// 盘点客户页面
	private CheckStockCustFragment mCheckStockCustFragment;

	// 用来存放当前页面
	private List<Fragment> mFragmentList;
	private FragmentPagerAdapter mFragmentAdapter;

	// PageView 切换标识
	private int mCurrentPager;

	// 定位标识
	private int mLocationFlag;

	/**
	 * The two location tabs; tapping them sets mLocationFlag to 1 or 0, and they only listen
	 * between onResume and onPause.
	 */
	private TextView mSelectLocation;
	private TextView mSelectUnLocation;

	/**
	 * Reused by every customer query: getCheckStockCust clears and refills this one list and hands
	 * the same instance to the fragment.
	 */
	private List<InventoryCustomerEntity> mCustomerList;

	// 上下文
	private Context mContext;

	// 刷新盘点任务的本地广播
	public static final String TASK_RESULT_BROADCAST = "com.cytarix.pec.ui.CHECK_STOCK_TASK";

	private DataHandleReceiver mDataHandleReceiver;
	private LocalBroadcastManager mLocalBroadcastManager;
	private IntentFilter mIntentFilter;

	private LinearLayout mTabMyVisit;
	private ImageButton mTabVisitBtn;

	private LinearLayout mTabMyCust;
	private ImageButton mTabCustBtn;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MenuCheckStockActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_check_stock);
		mContext = this;

		// 注册动态广播,更新当前数据
		registerReceiver();

		// 初始化控件
		initData();
		initTitleBar();
		initView();

		// 初始化FragMent
		initFragment();
		initViewPager();
	}

	private void initData() {
		// 默认定位标识为1
		mLocationFlag = 1;
		// -1 means no page has been selected yet; the scroll callback and the handler both treat
		// it as the task page.
		mCurrentPager = -1;
		mContext = this;
		mDB = new SalePointDB(mContext);
		mCustomerList = new ArrayList<InventoryCustomerEntity>();
	}

	private void initTitleBar() {
		mSelectLocation = (TextView) findViewById(R.id.text_select_first);
		mSelectLocation.setBackgroundResource(R.drawable.press_left_text_bg);
		mSelectUnLocation = (TextView) findViewById(R.id.text_select_next);
	}

	private void initView() {

		mEditSearch = (ClearableEditText) findViewById(R.id.edit_search);

		mTabMyVisit = (LinearLayout) findViewById(R.id.id_tab_visit);
		mTabVisitBtn = (ImageButton) findViewById(R.id.btn_tab_visit);
		mTabMyCust = (LinearLayout) findViewById(R.id.id_tab_cust);
		mTabCustBtn = (ImageButton) findViewById(R.id.btn_tab_cust);

		mTabMyVisit.setOnClickListener(this);
		mTabMyCust.setOnClickListener(this);
		mEditSearch.setOnTextChangeDelegate(onSearchListener);
	}

	private void initFragment() {

		mFragmentList = new ArrayList<Fragment>();
		// 实例化盘点任务与盘点客户页面
		mCkeckStockTaskFragment = new CkeckStockTaskFragment();
		mCheckStockCustFragment = new CheckStockCustFragment();

		mFragmentList.add(mCkeckStockTaskFragment);
		mFragmentList.add(mCheckStockCustFragment);
	}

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

		// Reset just before the adapter is attached so the first scroll callbacks trigger the
		// initial task load.
		mCurrentPager = -1;

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	
	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Until onPageSelected has fired, each scroll callback requests a task refresh with an
			// empty search and highlights the task tab.
			if (mCurrentPager == -1) {
				Message msg = handler.obtainMessage(0, "");
				handler.sendMessage(msg);
				setBackgroundForButton(true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Storing the index lets search text and location taps refresh whichever page is
			// showing, since they send mCurrentPager as the message code.
			mCurrentPager = arg0;
			switch (arg0) {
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
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_select_first:
			switchBackgroundForTab(true);
			// mCurrentPager may still be -1, which the handler routes to a task refresh; the
			// payload is empty, so the list reloads unfiltered with the new location flag.
			Message msg = handler.obtainMessage(mCurrentPager, "");
			handler.sendMessage(msg);
			break;
		case R.id.text_select_next:
			switchBackgroundForTab(false);
			msg = handler.obtainMessage(mCurrentPager, "");
			handler.sendMessage(msg);
			break;
		case R.id.id_tab_visit:
			// A page change fires onPageSelected, which sends that page's refresh; the icon update
			// here also covers a tap on the page already shown.
			mViewPager.setCurrentItem(0);
			setBackgroundForButton(true);
			break;
		case R.id.id_tab_cust:
			mViewPager.setCurrentItem(1);
			setBackgroundForButton(false);
			break;
		default:
			break;
		}
	}

	/************** Handler 与 callable ****************/

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String search = (String) msg.obj;
			switch (msg.what) {
			// 查询盘点客户
			case 1:
				// The customer fragment also receives this handler, so it can send messages back
				// to this activity.
				mCheckStockCustFragment.onRefresh(getCheckStockCust(search),
						mLocationFlag, handler);
				break;
			// 查询盘点任务
			case 0:
			// -1 arrives when no page has been selected yet and is handled as the task page.
			case -1:
				mCkeckStockTaskFragment.onRefresh(getCheckStockTask(search),
						mLocationFlag);
				break;
			// 重置默认状态
			case 2:
				// Message 2 returns to the task page and highlights its tab; this class itself
				// never sends it.
				mViewPager.setCurrentItem(0);
				setBackgroundForButton(true);
				break;
			default:
				break;
			}
		}
	};

	// 计数闭锁

	protected List<VisitDetailEntity> getCheckStockTask(String search) {

		// 使用计数闭锁
		CountDownLatch countDown = new CountDownLatch(1);
		// The task query runs on a new cached pool, but result.get blocks the calling thread, here
		// the handler's, until it finishes; if the query throws or the wait is interrupted, the
		// method returns null.
		ExecutorService exe = Executors.newCachedThreadPool();
		// 在线程池中查询并等待结果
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
			// A new pool is made per query, so it is shut down after each one to let its thread
			// end.
			exe.shutdown();
			countDown.countDown();
		}
		try {
			// The latch was already counted down in the finally block, so this await returns at
			// once.
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return visitList;
	}

	private List<InventoryCustomerEntity> getCheckStockCust(String search) {

		mCustomerList.clear();
		mCustomerList.addAll(mDB.getCheckStockCust(search));
		return mCustomerList;
	}

	private void setBackgroundForButton(boolean isVisit) {
		if (isVisit) {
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

	private void switchBackgroundForTab(boolean isScan) {
		if (isScan) {
			// The first location tab gives flag 1 and the second 0; the flag is read when the next
			// refresh message is handled.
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
	 * 清空fragment集合
	 */
	private void clearFragment() {
		// Called only from onDestroy; afterwards the handler's fragment fields are null.
		mCkeckStockTaskFragment = null;
		mCheckStockCustFragment = null;
		mFragmentList.clear();
	}

	// 搜索
	private final ClearableEditText.OnTextChangeDelegate onSearchListener = new ClearableEditText.OnTextChangeDelegate() {

		@Override
		public void onProvider(String value) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The current page index is the message code, so typing filters tasks or
					// customers by the page shown, and before any page is selected (-1) it filters
					// tasks.
					Message msg = handler.obtainMessage(mCurrentPager, value);
					handler.sendMessage(msg);
				}
			});
		}
	};

	public class VisitCallable implements Callable<List<VisitDetailEntity>> {

		String searchValue = "";

		public VisitCallable(String searchValue) {
			this.searchValue = searchValue;
		}

		@Override
		public List<VisitDetailEntity> call() throws Exception {
			// Runs on the executor's worker thread, so mDB is queried off the main thread here.
			return mDB
					.getCheckStockTask(searchValue);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		// 添加监听
		mSelectLocation.setOnClickListener(this);
		mSelectUnLocation.setOnClickListener(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		// 取消监听
		mSelectLocation.setOnClickListener(null);
		mSelectUnLocation.setOnClickListener(null);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 销毁动态广播
		mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);
		mDB.closeDB();
		clearFragment();
		ActivityCollector.removeActivity(this);
	}

	class DataHandleReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Only an intent whose RefreshData extra is 1 triggers a reload, and it always reloads
			// the task page with an empty search and the current location flag, whatever page is
			// shown.
			if (intent.getIntExtra("RefreshData", 0) == 1) {
				Message msg = handler.obtainMessage(0, "");
				handler.sendMessage(msg);
			}
		}
	}

	private void registerReceiver() {
		// LocalBroadcastManager delivers only broadcasts sent within this app process, and the
		// filter admits only TASK_RESULT_BROADCAST.
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(TASK_RESULT_BROADCAST);

		mDataHandleReceiver = new DataHandleReceiver();
		mLocalBroadcastManager.registerReceiver(mDataHandleReceiver,
				mIntentFilter);
	}
}
