/*
 * Shows a customer's information beside the visit it belongs to, as a read-only page with an
 * optional edit page in a ViewPager switched by two title-bar tabs. onCreate reads the customer
 * and the visit from the Intent. Before initFragment runs, it copies the visit's STATUS, SYNC_FLAG
 * and DIRECT_SALE into fields, which initFragment uses to decide whether the edit page exists.
 * onClick applies the same test to the edit tab, so a blocked edit shows a toast instead of moving
 * to a page that was never added. Each page gets both entities through showInfo when it is
 * selected, and the tab backgrounds follow the current page.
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
import android.widget.TextView;

import com.cytarix.pec.fragment.ModifyCustInfoFragment;
import com.cytarix.pec.fragment.ShowCustInfoFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.ActivityCollector;
import com.cytarix.pec.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConCustInfoActivity extends FragmentActivity implements
		View.OnClickListener {

	private Context mContext;

	private ShowCustInfoFragment mShowCustInfo;
	private ModifyCustInfoFragment mModifyCustInfo;

	private ViewPager mViewPager;
	private FragmentPagerAdapter mFragmentAdapter;
	private List<Fragment> mFragmentList;

	/* 标题栏相关组件 */
	private TextView mSelectScan;
	private TextView mSelectModify;
	private int mCurrentPager;

	/**
	 * These defaults are overwritten in onCreate from the visit, so they only matter before that.
	 */
	private String taskStatus = "0";
	private String taskSYNC_Flag = "0";
	private String taskDirectSale = "1";
	private SalePointEntity mCustInfoEntity;
	private VisitDetailEntity mVisitDetail;

	public static void actionStart(Context context, SalePointEntity custInfo,
			VisitDetailEntity mVisitDetail) {
		Intent intent = new Intent(context, ConCustInfoActivity.class);
		intent.putExtra("CUSTINFO", custInfo);
		intent.putExtra("VISITDETAIL", mVisitDetail);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_scan_salepoint);

		mContext = this;
		mCustInfoEntity = (SalePointEntity) getIntent().getSerializableExtra(
				"CUSTINFO");
		mVisitDetail = (VisitDetailEntity) getIntent().getSerializableExtra(
				"VISITDETAIL");
		// The visit extra must be present, and its three fields must be non-null, because they are
		// later compared by calling equals on them.
		taskStatus = mVisitDetail.getSTATUS();
		taskSYNC_Flag = mVisitDetail.getSYNC_FLAG();
		taskDirectSale = mVisitDetail.getDIRECT_SALE();

		initTitleBar();
		initFragment();
		initViewPager();
	}

	/**
	 * Tab listeners are attached only while the activity is resumed and are removed in onPause, so
	 * taps are ignored while it is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mSelectScan.setOnClickListener(this);
		mSelectModify.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSelectScan.setOnClickListener(null);
		mSelectModify.setOnClickListener(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_select_first:
			mViewPager.setCurrentItem(0);
			switchBackgroundForButton(true);
			break;
		case R.id.text_select_next:
			// This test runs before the direct-sale test, so a synced, completed task for a
			// direct-sale customer shows the sync message. Example: SYNC_FLAG "0" with STATUS "2"
			// blocks the edit; SYNC_FLAG "1", STATUS "2" and DIRECT_SALE "0" open page 1.
			if (taskSYNC_Flag.equals("0") 
					&& taskStatus.equals("2")) {
				ToastUtils.showCenterToast(mContext, "任务已完成同步，无法修改！");
			} else if (taskDirectSale.equals("1")) {
				ToastUtils.showCenterToast(mContext, "客户为直营客户，无法修改！");
			} else {
				mViewPager.setCurrentItem(1);
				switchBackgroundForButton(false);
			}
			break;
		default:
			break;
		}
	}

	private void initTitleBar() {
		// title
		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText(R.string.label_con_custinfo);

		mSelectScan = (TextView) findViewById(R.id.text_select_first);
		mSelectScan.setText(R.string.label_sale_scan);

		mSelectModify = (TextView) findViewById(R.id.text_select_next);
		mSelectModify.setText(R.string.label_sale_modify);
	}

	private void initFragment() {
		mFragmentList = new ArrayList<Fragment>();

		mShowCustInfo = new ShowCustInfoFragment();

		mModifyCustInfo = new ModifyCustInfoFragment();

		// The read-only page is always at index 0, so tab and pager index 0 mean view and index 1
		// means edit.
		mFragmentList.add(mShowCustInfo);

		// editing only for non-direct-sale customers whose task is not completed and synced
		if (!(taskDirectSale.equals("1")
				|| (taskSYNC_Flag.equals("0") 
						&& taskStatus.equals("2")))) {

			mFragmentList.add(mModifyCustInfo);
		}
	}

	private void clearFragment() {
		mShowCustInfo = null;
		mModifyCustInfo = null;
		mFragmentList.clear();
	}

	private void initViewPager() {
		// Fragment适配器
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return mFragmentList.size();
			}

			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}
		};

		// Stays -1 until the first onPageSelected; until then onPageScrolled fills page 0.
		mCurrentPager = -1;
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mFragmentAdapter);
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	}

	/*
	 * 页面切换监听器
	 */
	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			mCurrentPager = arg0;

			// Positions follow the list order: 0 is the read-only page and 1 is the edit page,
			// which exists only when initFragment added it.
			switch (arg0) {
			case 0:
				mShowCustInfo.showInfo(mCustInfoEntity, mVisitDetail);
				switchBackgroundForButton(true);
				break;
			case 1:
				mModifyCustInfo.showInfo(mCustInfoEntity, mVisitDetail);
				switchBackgroundForButton(false);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

			// first scroll after setup: show the initial page
			if (mCurrentPager == -1) {
				// While mCurrentPager is -1, each scroll callback repeats this fill of page 0 and
				// highlights the view tab.
				mShowCustInfo.showInfo(mCustInfoEntity, mVisitDetail);
				switchBackgroundForButton(true);
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * true gives the left (view) tab its drawable and clears the right tab; false does the
	 * reverse, so exactly one tab has a background.
	 */
	private void switchBackgroundForButton(boolean isScan) {
		if (isScan) {
			mSelectScan.setBackgroundResource(R.drawable.press_left_text_bg);
			mSelectModify.setBackgroundColor(Color.TRANSPARENT);
		} else {
			mSelectScan.setBackgroundColor(Color.TRANSPARENT);
			mSelectModify.setBackgroundResource(R.drawable.press_right_text_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the fragment references and the list after the activity is torn down.
		clearFragment();
		ActivityCollector.removeActivity(this);
	}
}
