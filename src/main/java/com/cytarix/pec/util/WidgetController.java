/*
 * Measures ImageViews at their unconstrained size and positions them with top-left margins. It
 * also has a one-second click throttle with its own process-wide timestamp.
 */
package com.cytarix.pec.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 控件位置、尺寸
 */
public class WidgetController {
	private static long lastClickTime;

	/**
	 * 距上次有效点击不足1秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// A click counts as fast within one second of the last accepted click. A clock that moves
		// backwards gives a non-positive gap, and that click is accepted.
		if (0 < time - lastClickTime && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** 控件测量宽度 */
	public int getWidth(ImageView view) {
		measure(view);
		return view.getMeasuredWidth();
	}

	/** 控件测量高度 */
	public int getHeight(ImageView view) {
		measure(view);
		return view.getMeasuredHeight();
	}

	private void measure(View view) {
		// UNSPECIFIED on both axes measures the size the view wants. This works before layout,
		// when getWidth would still be 0.
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}

	/**
	 * 把控件放在父布局中 (x, y) 处
	 */
	public void setLayout(ImageView view, int x, int y) {
		// Copies width and height from the current params, then sets the left and top margins to x
		// and y.
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
		margin.setMargins(x, y, 0, 0);
		// A parent expects its own LayoutParams subclass, so copyType rewraps the margins as that
		// type. Parents of other types get plain MarginLayoutParams.
		view.setLayoutParams(copyType(view.getLayoutParams(), margin));
	}

	private ViewGroup.LayoutParams copyType(ViewGroup.LayoutParams old, ViewGroup.MarginLayoutParams margin) {
		if (old instanceof android.widget.RelativeLayout.LayoutParams) {
			return new android.widget.RelativeLayout.LayoutParams(margin);
		} else if (old instanceof android.widget.FrameLayout.LayoutParams) {
			return new android.widget.FrameLayout.LayoutParams(margin);
		} else if (old instanceof android.widget.LinearLayout.LayoutParams) {
			return new android.widget.LinearLayout.LayoutParams(margin);
		}
		return margin;
	}
}
