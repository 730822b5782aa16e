/*
 * 替身：SwipeMenuListView 库的 com.baoyz.swipemenulistview.SwipeMenuItem（侧滑菜单的一项）。
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private Drawable mBackground;
	private int mWidth;
	/** 图标的资源 id */
	private int mIcon;

	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setIcon(int resId) {
		mIcon = resId;
	}
}
