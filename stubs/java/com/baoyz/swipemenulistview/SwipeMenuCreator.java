/*
 * 替身：SwipeMenuListView 库的 com.baoyz.swipemenulistview.SwipeMenuCreator（为列表项建侧滑菜单）。
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
