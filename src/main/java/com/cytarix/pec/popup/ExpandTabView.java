/*
 * Horizontal bar of equal-width toggle buttons, one per supplied view; checking a button shows its
 * view in a popup below the bar, and unchecking the button or pressing back closes it. showPopup
 * and closePopup keep the popup, mSelectPosition and the checked button in step. Opening a popup
 * first closes any open one, so at most one is shown at a time.
 */
package com.cytarix.pec.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 下拉选择栏：一排标签按钮，点击后在下方弹出对应的选择视图
 */
public class ExpandTabView extends LinearLayout {
	private final ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	/**
	 * Replaced by setValue; its indexes line up with mToggleButtons.
	 */
	private ArrayList<View> mViews = new ArrayList<View>();
	private PopupWindow mPopupWindow;
	/**
	 * Index of the view in the open popup, or -1 when no popup is open.
	 */
	private int mSelectPosition = -1;
	/**
	 * Set by the first showFirstPopup that succeeds, so the automatic popup opens only once per
	 * instance.
	 */
	private boolean mShown;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 设置标签文字和对应的选择视图
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		removeAllViews();
		mToggleButtons.clear();
		mViews = viewArray;
		for (int i = 0; i < viewArray.size(); i++) {
			final ToggleButton toggle = new ToggleButton(getContext());
			// With fewer titles than views, the extra buttons get empty text; extra titles are
			// ignored.
			String text = i < textArray.size() ? textArray.get(i) : "";
			toggle.setText(text);
			toggle.setTextOn(text);
			toggle.setTextOff(text);
			final int position = i;
			toggle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (toggle.isChecked()) {
						showPopup(position);
					} else {
						onPressBack();
					}
				}
			});
			mToggleButtons.add(toggle);
			// Zero width with weight 1 splits the bar evenly; three buttons each take a third.
			addView(toggle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public String getTitle(int position) {
		if (position < 0 || position >= mToggleButtons.size()) {
			return "";
		}
		return mToggleButtons.get(position).getText().toString();
	}

	public void setTitle(String title, int position) {
		if (position >= 0 && position < mToggleButtons.size()) {
			ToggleButton toggle = mToggleButtons.get(position);
			toggle.setText(title);
			toggle.setTextOn(title);
			toggle.setTextOff(title);
		}
	}

	/**
	 * 界面显示后自动弹出第一个选择视图（只弹出一次）
	 */
	public void showFirstPopup() {
		// The view must already be attached to a window, because PopupWindow cannot show as a
		// drop-down without a window token.
		if (!mShown && !mViews.isEmpty() && getWindowToken() != null) {
			mShown = true;
			mToggleButtons.get(0).setChecked(true);
			showPopup(0);
		}
	}

	private void showPopup(int position) {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			closePopup();
		}
		View view = mViews.get(position);
		// A view can have only one parent, so it is detached from an earlier popup before being
		// reused.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				getResources().getDisplayMetrics().heightPixels / 2);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.showAsDropDown(this);
		mSelectPosition = position;
		if (view instanceof ViewBaseAction) {
			((ViewBaseAction) view).show();
		}
	}

	private void closePopup() {
		mPopupWindow.dismiss();
		// Also unchecks the matching button, so closing by the back key leaves the toggle state
		// matching the popup.
		if (mSelectPosition >= 0) {
			View view = mViews.get(mSelectPosition);
			if (view instanceof ViewBaseAction) {
				((ViewBaseAction) view).hide();
			}
			mToggleButtons.get(mSelectPosition).setChecked(false);
		}
		mSelectPosition = -1;
	}

	/**
	 * 返回键：有弹出的选择视图时关闭它并返回true，否则返回false
	 */
	public boolean onPressBack() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			closePopup();
			return true;
		}
		return false;
	}
}
