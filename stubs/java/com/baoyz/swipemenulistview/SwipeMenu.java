/*
 * 替身：SwipeMenuListView 库的 com.baoyz.swipemenulistview.SwipeMenu（一个列表项的侧滑菜单）。
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}
}
