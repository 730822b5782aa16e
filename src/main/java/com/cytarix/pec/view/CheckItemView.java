/*
 * A horizontal row with a weighted title on the left and a checkbox on the right. It implements
 * Checkable by delegating to the checkbox, so a ListView in choice mode can set the row's checked
 * state.
 */
package com.cytarix.pec.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可勾选的列表项：左边文字，右边勾选框（ListView选择模式下随行的选中状态勾选）
 */
public class CheckItemView extends LinearLayout implements Checkable {
	private final TextView mTitle;
	private final CheckBox mCheckBox;

	public CheckItemView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// A width of 0 with weight 1 lets the title take all the space the checkbox leaves.
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mCheckBox = new CheckBox(context);
		// 勾选框不抢列表项的点击和焦点
		mCheckBox.setClickable(false);
		mCheckBox.setFocusable(false);
		addView(mCheckBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setTitle(CharSequence title) {
		mTitle.setText(title);
	}

	@Override
	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}

	@Override
	public boolean isChecked() {
		return mCheckBox.isChecked();
	}

	@Override
	public void toggle() {
		mCheckBox.toggle();
	}
}
