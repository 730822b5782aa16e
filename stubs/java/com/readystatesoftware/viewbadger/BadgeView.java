/*
 * 替身：android-viewbadger 库的 com.readystatesoftware.viewbadger.BadgeView。
 * 一个圆角底色的 TextView，挂在目标 View 的右上角：构造时把目标 View 换成一个
 * FrameLayout（沿用目标原来的位置和布局参数），目标和角标都放进去；角标起初隐藏。
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	private final GradientDrawable mBackground = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		mBackground.setCornerRadius(8 * density);
		setBadgeBackgroundColor(Color.RED);
		setBackground(mBackground);
		setVisibility(View.GONE);
		attachTo(target);
	}

	private void attachTo(View target) {
		ViewParent parent = target.getParent();
		if (!(parent instanceof ViewGroup)) {
			return;
		}
		ViewGroup group = (ViewGroup) parent;
		int index = group.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		group.removeView(target);
		FrameLayout container = new FrameLayout(getContext());
		group.addView(container, index, params);
		container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The badge sits flush in the corner with no margin, while the library's badge is inset by
		// a default margin.
		container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	/** 显示中则隐藏（播放 animOut），否则显示（播放 animIn）；动画为 null 时不播放 */
	public void toggle(Animation animIn, Animation animOut) {
		if (getVisibility() == View.VISIBLE) {
			hide();
			if (animOut != null) {
				startAnimation(animOut);
			}
		} else {
			show();
			if (animIn != null) {
				startAnimation(animIn);
			}
		}
	}
}
