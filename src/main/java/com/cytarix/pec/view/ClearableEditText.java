/*
 * An edit text that shows a clear icon in the right compound-drawable slot while it is enabled and
 * has text, and clears itself when that icon is tapped. It registers itself as its own TextWatcher
 * in init. Only afterTextChanged does any work: it updates the icon and forwards the new text to
 * an optional delegate.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击清空；内容变化时通知 OnTextChangeDelegate
 */
public class ClearableEditText extends EditText implements TextWatcher {
	private Drawable mClearDrawable;
	private OnTextChangeDelegate mDelegate;

	/**
	 * 输入内容变化回调
	 */
	public interface OnTextChangeDelegate {
		void onProvider(String value);
	}

	public ClearableEditText(Context context) {
		super(context);
		init();
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Index 2 is the right drawable. A right drawable set in XML is reused as the icon;
		// otherwise a platform clear icon is used.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// setCompoundDrawables draws a drawable using the bounds it already has, so they are set
		// once here.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(this);
	}

	public void setOnTextChangeDelegate(OnTextChangeDelegate delegate) {
		mDelegate = delegate;
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot is switched.
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A hit is an up event between the start of the right drawable area and the right padding
		// edge. For example, width 300, total right padding 60 and padding 10 make any x in (240,
		// 290) a hit.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null && isEnabled()
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// setText fires afterTextChanged, which hides the icon and passes "" to the delegate.
			setText("");
			// Returning true skips the EditText's own handling of this up event.
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A disabled field never shows the icon, which matches the isEnabled check in
		// onTouchEvent.
		setClearIconVisible(isEnabled() && s.length() > 0);
		if (mDelegate != null) {
			mDelegate.onProvider(s.toString());
		}
	}
}
