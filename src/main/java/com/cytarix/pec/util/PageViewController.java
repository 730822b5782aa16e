/*
 * Builds a ViewPager inside a vertical parent layout, with an optional row of page dots below it
 * and an optional "current/total" text. The pager's adapter serves views straight from mPageViews.
 * Every page change passes through showPosition before it reaches the caller's listener. Replacing
 * the pages through setPageViews rebuilds the dots and forces the pager to recreate every page.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 左右滑动翻页：在parent中放入ViewPager显示pageViews
 */
public class PageViewController {
	private final ViewPager mViewPager;
	private final LinearLayout mIndicator;
	private final TextView mPageText;
	private ArrayList<View> mPageViews;

	/**
	 * @param listener 翻页监听
	 * @param showIndicator 是否在下方显示页码圆点
	 * @param pageText 显示“当前页/总页数”的控件，可为null
	 */
	public PageViewController(Context context, final ViewPager.OnPageChangeListener listener, LinearLayout parent,
			ArrayList<View> pageViews, boolean showIndicator, TextView pageText) {
		// Must be set before setAdapter, because the adapter reads mPageViews for its count;
		// mAdapter is already non-null here, since field initializers run before the constructor
		// body.
		mPageViews = pageViews;
		mPageText = pageText;
		mViewPager = new ViewPager(context);
		mViewPager.setAdapter(mAdapter);
		// Height 0 with weight 1 lets the pager fill whatever height the parent has left, so the
		// dot row keeps its wrap-content height.
		parent.addView(mViewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		if (showIndicator) {
			mIndicator = new LinearLayout(context);
			mIndicator.setGravity(Gravity.CENTER);
			parent.addView(mIndicator, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			mIndicator = null;
		}
		// The listener is called unconditionally, so it must not be null.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				showPosition(position);
				listener.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
		setPageViews(pageViews);
	}

	/** 更新页面 */
	public void setPageViews(ArrayList<View> pageViews) {
		mPageViews = pageViews;
		// Because getItemPosition returns POSITION_NONE, this makes the pager destroy and
		// re-create every page from the new list.
		mAdapter.notifyDataSetChanged();
		if (mIndicator != null) {
			mIndicator.removeAllViews();
			// Dots are 8 dp squares with 4 dp margins; at density 2 that is 16 px squares with 8
			// px margins.
			int size = (int) (8 * mIndicator.getResources().getDisplayMetrics().density);
			for (int i = 0; i < pageViews.size(); i++) {
				View dot = new View(mIndicator.getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, size / 2, size / 2, size / 2);
				mIndicator.addView(dot, lp);
			}
		}
		showPosition(mViewPager.getCurrentItem());
	}

	/** 跳到第position页 */
	public void SetPageViewPosition(int position) {
		mViewPager.setCurrentItem(position);
		// The labels are also updated directly, because setCurrentItem fires no selection event
		// when the page is already current.
		showPosition(position);
	}

	private void showPosition(int position) {
		if (mPageText != null && mPageViews.size() > 0) {
			// Position 1 of 5 shows "2/5"; nothing is written for an empty list.
			mPageText.setText((position + 1) + "/" + mPageViews.size());
		}
		if (mIndicator != null) {
			for (int i = 0; i < mIndicator.getChildCount(); i++) {
				mIndicator.getChildAt(i).setBackgroundColor(i == position ? Color.DKGRAY : Color.LTGRAY);
			}
		}
	}

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mPageViews.get(position);
			// A View can have only one parent, so page views must not be attached anywhere else.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	};
}
