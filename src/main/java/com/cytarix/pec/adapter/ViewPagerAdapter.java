/*
 * Pages a fixed list of ready-built views: instantiateItem attaches the view for a position to the
 * container and returns that view as the page key, isViewFromObject matches keys by identity, and
 * destroyItem detaches the view again.
 */
package com.cytarix.pec.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager页面适配类：每页一个已建好的View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> mViewList;

	public ViewPagerAdapter(List<View> viewList) {
		this.mViewList = viewList;
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViewList.get(position));
		return mViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
