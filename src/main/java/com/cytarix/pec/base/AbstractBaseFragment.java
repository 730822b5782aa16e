/*
 * Base for fragments that keeps one root view per instance. The setup hooks run only on the first
 * onCreateView, and later calls hand back the same view with its state intact.
 */
package com.cytarix.pec.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 所有Fragment的基类
 * 布局只加载一次：mBaseView = inflate(getLayoutResID()) → initialization() → bindListener()；
 * onDestroy 时 unbindListener()
 */
public abstract class AbstractBaseFragment extends Fragment {
	/** 本Fragment的根布局 */
	protected View mBaseView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mBaseView == null) {
			// attachToRoot is false because the container adds the view itself after onCreateView
			// returns.
			mBaseView = inflater.inflate(getLayoutResID(), container, false);
			initialization();
			bindListener();
		} else if (mBaseView.getParent() != null) {
			// ViewPager重新创建页面时，先从原父布局移除
			((ViewGroup) mBaseView.getParent()).removeView(mBaseView);
		}
		return mBaseView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the view was never created, bindListener never ran, so unbindListener is skipped.
		if (mBaseView != null) {
			unbindListener();
		}
	}

	/** 界面布局 */
	protected abstract int getLayoutResID();

	/** 初始化数据和控件 */
	protected void initialization() {
	}

	/** 绑定监听 */
	protected abstract void bindListener();

	/** 解除监听 */
	protected abstract void unbindListener();
}
