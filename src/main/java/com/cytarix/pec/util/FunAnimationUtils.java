/*
 * Builds the show and hide animations for a group of floating buttons or their labels. Children of
 * the given RelativeLayout fly in from, or back to, a point derived from their own margins and the
 * shared xOffset and yOffset, with start times staggered over at most about 133 ms; the label
 * variant only fades. Hiding ends each child in GONE through an animation listener, while showing
 * leaves the children visible.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * 浮动菜单（地图界面右下角按钮组）的展开、收起动画
 */
public class FunAnimationUtils {
	/** 按钮从展开按钮处飞出的距离（像素） */
	private static int xOffset = 15;
	/**
	 * These defaults apply until initOffset replaces them; both fields are static and shared by
	 * every caller.
	 */
	private static int yOffset = -13;

	/** 按屏幕密度换算偏移量 */
	public static void initOffset(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// For density 3 this gives xOffset 32 and yOffset -26.
		xOffset = (int) (10.667 * density);
		yOffset = -(int) (8.667 * density);
	}

	/**
	 * 旋转动画（以自身中心，停在结束角度）
	 */
	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setFillAfter(true);
		return rotate;
	}

	/**
	 * 展开：type 1 按钮依次飞出，type 2 文字淡入
	 */
	public static void startAnimationsIn(RelativeLayout viewGroup, int durationMillis, int type) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			// The child is made visible and clickable before the animation starts, so it is drawn
			// during its flight.
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);
			Animation animation;
			if (type == 1) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				// The child starts displaced horizontally by its right margin less xOffset and
				// vertically by its bottom margin plus yOffset, and ends at its laid-out place.
				animation = new TranslateAnimation(lp.rightMargin - xOffset, 0f, yOffset + lp.bottomMargin, 0f);
				animation.setInterpolator(new OvershootInterpolator(2f));
				// Spreads the starts over 0 to 100 ms, so four children start at 0, 33, 66 and 100
				// ms; a single child starts at once, which avoids dividing by zero.
				animation.setStartOffset(count > 1 ? (i * 100) / (count - 1) : 0);
			} else {
				animation = new AlphaAnimation(0f, 1f);
			}
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			child.startAnimation(animation);
		}
	}

	/**
	 * 收起：type 1 按钮依次飞回，type 2 文字淡出；结束后隐藏
	 */
	public static void startAnimationsOut(RelativeLayout viewGroup, int durationMillis, int type) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = viewGroup.getChildAt(i);
			Animation animation;
			if (type == 1) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) child.getLayoutParams();
				animation = new TranslateAnimation(0f, lp.rightMargin - xOffset, 0f, yOffset + lp.bottomMargin);
				// The stagger is reversed: with four children the delays are 133, 100, 66 and 33
				// ms, so the last child leaves first.
				animation.setStartOffset(count > 1 ? ((count - i) * 100) / (count - 1) : 0);
			} else {
				animation = new AlphaAnimation(1f, 0f);
			}
			animation.setFillAfter(true);
			animation.setDuration(durationMillis);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation a) {
				}

				@Override
				public void onAnimationRepeat(Animation a) {
				}

				@Override
				public void onAnimationEnd(Animation a) {
					// Clearing drops the fill-after transform so the child is not left displaced
					// or transparent when it is hidden.
					child.clearAnimation();
					child.setVisibility(View.GONE);
					child.setClickable(false);
					child.setFocusable(false);
				}
			});
			child.startAnimation(animation);
		}
	}
}
