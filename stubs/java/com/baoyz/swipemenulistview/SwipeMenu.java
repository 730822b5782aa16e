/*
 * 替身：SwipeMenuListView 库的 com.baoyz.swipemenulistview.SwipeMenu（一个列表项的侧滑菜单）。
 */
package com.baoyz.swipemenulistview;

public class SwipeMenu {

	/**
	 * Drops the item, while the library keeps it in the menu's item list.
	 */
	public void addMenuItem(SwipeMenuItem item) {
	}
}
