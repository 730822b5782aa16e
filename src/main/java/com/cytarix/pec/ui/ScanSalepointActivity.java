/*
 * Hosts two fragments in a two-page ViewPager, with two title text views acting as tabs. Tapping a
 * tab switches the page and highlights it, and each page selection refreshes that page's fragment
 * through updateDataTimely. mCurrentPager stays -1 until a page is first selected, and the scroll
 * callback uses this to refresh and highlight the first page at startup. The tab listeners are set
 * only between onResume and onPause.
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

import com.cytarix.pec.fragment.ScanCollSaleFragment;
import com.cytarix.pec.fragment.ScanConSaleFragment;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.util.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

public class ScanSalepointActivity extends FragmentActivity implements View.OnClickListener{

	private Context mContext;
	//控件
	private TextView mSelectColl;
	private TextView mSelectCon;
	//ViewPager适配器
	private FragmentPagerAdapter mFragmentAdapter;
	//Fragment
	private ScanCollSaleFragment mScanCollSale;
	private ScanConSaleFragment mScanConSale;
	
	//集合变量
	private List<Fragment> mFragmentList;
	private int mCurrentPager;
	//ViewPager对象
	private ViewPager mViewPager;

	public static void actionStart(Context context){
		Intent i = new Intent(context,ScanSalepointActivity.class);
		context.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy.
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_scan_salepoint);
		mContext = ScanSalepointActivity.this;
		// The tab views and the fragment list must exist before initViewPager, because the pager's
		// adapter and listener use them.
		initTitleBar();
		initFragment();
		initViewPager();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//设置监听器
		mSelectColl.setOnClickListener(this);
		mSelectCon.setOnClickListener(this);
		// Refreshes the shown page on each return; while mCurrentPager is still -1, no case
		// matches and nothing is refreshed.
		updateFragmentInfo();
		return;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//取消设置监听器
		mSelectColl.setOnClickListener(null);
		mSelectCon.setOnClickListener(null);
		return;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_select_first:
			// A page change also reaches onPageSelected, but the highlight is set here directly as
			// well.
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
	
	/**
	 * 初始化标题栏
	 */
	private void initTitleBar(){
		mSelectColl = (TextView) findViewById(R.id.text_select_first);
		mSelectCon = (TextView) findViewById(R.id.text_select_next);
	}
	
	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		//集合变量初始化
		mFragmentList = new ArrayList<Fragment>();
		//Fragment对象初始化
		mScanCollSale = new ScanCollSaleFragment();
		mScanConSale = new ScanConSaleFragment();
		//添加Fragment到集合变量中去
		mFragmentList.add(mScanCollSale);
		// The list order fixes the page indices: ScanCollSaleFragment is 0 and ScanConSaleFragment
		// is 1. These match the tab ids in onClick and the cases in onPageSelected.
		mFragmentList.add(mScanConSale);
		return;
	}
	
	/**
	 * 清理Fragment
	 */
	private void clearFragment() {
		mScanCollSale = null;
		mScanConSale = null;
		mFragmentList.clear();
		return;
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		mFragmentAdapter = new FragmentPagerAdapter(getSupportFragmentManager()){

			//返回页面数量
			@Override
			public int getCount() {
				// The adapter serves the instances built in initFragment instead of creating new
				// ones.
				return mFragmentList.size();
			}

			//返回对应位置的Fragment
			@Override
			public Fragment getItem(int arg0) {
				return mFragmentList.get(arg0);
			}
		};
		// -1 means that no page has been selected yet.
		mCurrentPager = -1;
		//获取ViewPager对象
		mViewPager = (ViewPager) findViewById(R.id.pager);
		//设置ViewPager的适配器
		mViewPager.setAdapter(mFragmentAdapter);
		//绑定监听器
		mViewPager.setOnPageChangeListener(onPageChangeListener);
	} 
	
	/**
	 * 页面监听器
	 */
	public ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener(){
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// Until the first selection, each scroll callback refreshes the first fragment and
			// highlights its tab, so the refresh can repeat.
			if (mCurrentPager == -1) {
				mScanCollSale.updateDataTimely();
				switchBackgroundForButton(true);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Stored so that onResume refreshes the same page later.
			mCurrentPager = position;
			switch (position) {
			case 0:
				switchBackgroundForButton(true);
				//实时更新每个界面的数据
				mScanCollSale.updateDataTimely();
				break;
			case 1:
				switchBackgroundForButton(false);
				//实时更新每个界面的数据
				mScanConSale.updateDataTimely();
				break;
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	};
	
	/**
	 * 界面切换
	 * @param isColl
	 */
	private void switchBackgroundForButton(boolean isColl){
		// Only one tab is highlighted at a time, and the other gets a transparent background.
		if (isColl) {
			mSelectColl.setBackgroundResource(R.drawable.press_left_text_bg);
			mSelectCon.setBackgroundColor(Color.TRANSPARENT);
		}else{
			mSelectColl.setBackgroundColor(Color.TRANSPARENT);
			mSelectCon.setBackgroundResource(R.drawable.press_right_text_bg);
		}
	}
	
	/**
	 * 更新每个Fragment的数据
	 */
	private void updateFragmentInfo(){
		switch (mCurrentPager) {
		case 0:
			mScanCollSale.updateDataTimely();
			break;
		case 1:
			mScanConSale.updateDataTimely();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearFragment();
		ActivityCollector.removeActivity(this);
	}
}
