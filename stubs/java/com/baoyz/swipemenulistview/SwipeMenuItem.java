/*
 * 替身：SwipeMenuListView 库的 com.baoyz.swipemenulistview.SwipeMenuItem（侧滑菜单的一项）。
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	public SwipeMenuItem(Context context) {
	}

	/**
	 * This and the other setters ignore their argument, while the library's item keeps each value
	 * for drawing the menu.
	 */
	public void setBackground(Drawable background) {
	}

	public void setWidth(int width) {
	}

	public void setIcon(int resId) {
	}
}
