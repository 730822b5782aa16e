/*
 * A menu screen that swaps one container between a visit fragment and a customer fragment. Tab
 * clicks send the tab's view id as the handler's message what. The handler creates each fragment
 * on first use, replaces the container with it and marks the tab icons. The customer tab runs a
 * blocking ManagerDB query every time it is chosen. initView clicks the visit tab so that it
 * starts selected, and onResume refreshes the visit fragment whenever that tab is marked selected.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytarix.pec.fragment.MyCustFragment;
import com.cytarix.pec.fragment.MyVisitFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 主菜单（我的拜访、我的客户）
 */
@SuppressLint("NewApi")
public class MenuCustVisitActivity extends FragmentActivity implements
		View.OnClickListener {
	private ManagerDB mDB;
	private MyVisitFragment mVisitFragment;
	private MyCustFragment mCustFragment;
	private FragmentManager mFragmentManager;
	private LinearLayout mTabMyVisit;
	private LinearLayout mTabMyCust;
	/**
	 * Set only by markSelectTab, and read in onResume to decide whether to refresh the visit
	 * fragment.
	 */
	private boolean mIsVisitTab;
	private int mResumeCount;

	public static void actionStart(Context context) {
		Intent intent = new Intent(context, MenuCustVisitActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_cust_visit);

		initialization();
	}

	@Override
	public void onClick(View view) {
		int clickId = view.getId();

		switch (clickId) {
		case R.id.id_tab_visit:
			// The view id doubles as the message what, so the handler switches on the same ids.
			handler.sendEmptyMessage(clickId);
			break;
		case R.id.id_tab_cust:
			handler.sendEmptyMessage(clickId);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// On the first resume, the tab message sent from initView has not been handled yet, so
		// mIsVisitTab is still false and the not-yet-created visit fragment is left alone.
		mResumeCount++;
		if (mResumeCount > 0 && mIsVisitTab) {
			mVisitFragment.onRefresh();
		}
	}

	/**
	 * 初使化
	 */
	private void initialization() {
		initData();
		initView();
	}

	private void initData() {
		mResumeCount = 0;

		mDB = new ManagerDB(this);
		mFragmentManager = getSupportFragmentManager();
	}

	private void initView() {
		mTabMyVisit = (LinearLayout) findViewById(R.id.id_tab_visit);
		mTabMyCust = (LinearLayout) findViewById(R.id.id_tab_cust);

		mTabMyVisit.setOnClickListener(this);
		mTabMyCust.setOnClickListener(this);

		// 进入页面时，默认选择的tab为拜访
		mTabMyVisit.performClick();
	}

	/**
	 * 获取客户列表
	 */
	private List<SalePointEntity> getCustInfo() {
		// Blocks the caller (the handler, on the main thread) until the pool thread's query
		// finishes; if the query throws or the wait is interrupted, it returns null.
		CountDownLatch countDown = new CountDownLatch(1);
		// 创建缓存线程
		ExecutorService exe = Executors.newCachedThreadPool();
		// 找出客户列表
		Future<List<SalePointEntity>> result = exe.submit(new CustCallable());
		List<SalePointEntity> custList = null;
		try {
			custList = result.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		} finally {
			exe.shutdown();
			countDown.countDown();
		}
		try {
			countDown.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return custList;
	}

	public class CustCallable implements Callable<List<SalePointEntity>> {
		@Override
		public List<SalePointEntity> call() throws Exception {
			return mDB.getCustInfoList();
		}
	}

	private void markSelectTab(int clickId) {
		if (clickId == R.id.id_tab_visit) {
			((ImageView) mTabMyVisit.findViewById(R.id.btn_tab_visit))
					.setImageResource(R.drawable.tab_visit_pressed);
			((ImageView) mTabMyCust.findViewById(R.id.btn_tab_cust))
					.setImageResource(R.drawable.tab_cust_normal);
			mIsVisitTab = true;
		} else if (clickId == R.id.id_tab_cust) {
			((ImageView) mTabMyVisit.findViewById(R.id.btn_tab_visit))
					.setImageResource(R.drawable.tab_visit_normal);
			((ImageView) mTabMyCust.findViewById(R.id.btn_tab_cust))
					.setImageResource(R.drawable.tab_cust_pressed);
			mIsVisitTab = false;
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case R.id.id_tab_visit:
				// The instance is kept, so later visits to this tab reuse the same fragment in
				// replace.
				if (mVisitFragment == null) {
					mVisitFragment = new MyVisitFragment();
				}

				mFragmentManager.beginTransaction()
						.replace(R.id.layout_replace, mVisitFragment).commit();
				markSelectTab(what);
				break;
			case R.id.id_tab_cust:
				if (mCustFragment == null) {
					mCustFragment = new MyCustFragment();

					Bundle bundle = new Bundle();
					// On first creation the list goes in as the argument "CustList"; later
					// selections push a freshly queried list through onRefresh instead.
					bundle.putSerializable("CustList",
							(Serializable) getCustInfo());
					mCustFragment.setArguments(bundle);
				} else {
					mCustFragment.onRefresh(getCustInfo());
				}

				mFragmentManager.beginTransaction()
						.replace(R.id.layout_replace, mCustFragment).commit();
				markSelectTab(what);
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDB.closeDB();
	}
}
