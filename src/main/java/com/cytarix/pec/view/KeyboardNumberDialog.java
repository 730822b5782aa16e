/*
 * Wraps a keypad view supplied by the caller in an AlertDialog and edits one string value with its
 * keys. Call BuilderUpdate before show to set the title, listener, starting value and input type.
 * Each key click changes mValue and mirrors it into the value text view. The OK button passes the
 * final string and the keypad view to the listener. Cancel only closes the dialog, and mValue
 * keeps the edits until the next BuilderUpdate.
 */
package com.cytarix.pec.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

/**
 * 数字键盘对话框（布局 help_keyboard_number_dialog）
 * 数字键 btn_key_zero … btn_key_nine，小数点 btn_key_point，退格 btn_backSpance，
 * 清空 btn_key_clear / btn_key_ce，显示 txt_Value
 */
public class KeyboardNumberDialog implements View.OnClickListener {

	/** 输入类型：整数、小数 */
	public enum KeyboardInputType {
		number, numberDecimal
	}

	/** 点“确定”后回调 */
	public interface OnTextSetListener {
		void onTextSet(View view, String value);
	}

	/**
	 * A button's index in this array is the digit it types, so the order must stay 0 to 9.
	 */
	private static final int[] DIGIT_IDS = { R.id.btn_key_zero, R.id.btn_key_one, R.id.btn_key_two,
			R.id.btn_key_three, R.id.btn_key_four, R.id.btn_key_five, R.id.btn_key_six, R.id.btn_key_seven,
			R.id.btn_key_eight, R.id.btn_key_nine };

	private final View mKeyboard;
	private final TextView mValueView;
	private final AlertDialog mDialog;
	private OnTextSetListener mListener;
	private KeyboardInputType mInputType = KeyboardInputType.number;
	/**
	 * The current input. It is never null, because BuilderUpdate maps null to "".
	 */
	private String mValue = "";

	public KeyboardNumberDialog(Context context, View keyboard) {
		mKeyboard = keyboard;
		mValueView = (TextView) keyboard.findViewById(R.id.txt_Value);
		for (int id : DIGIT_IDS) {
			bind(id);
		}
		bind(R.id.btn_key_point);
		bind(R.id.btn_backSpance);
		bind(R.id.btn_key_clear);
		bind(R.id.btn_key_ce);
		mDialog = new AlertDialog.Builder(context).setView(keyboard)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onTextSet(mKeyboard, mValue);
						}
					}
				}).setNegativeButton("取消", null).create();
	}

	private void bind(int id) {
		// Keys missing from the layout are skipped, so a keypad may leave out any of them.
		View key = mKeyboard.findViewById(id);
		if (key != null) {
			key.setOnClickListener(this);
		}
	}

	/**
	 * 设置标题、回调、原值和输入类型
	 */
	public void BuilderUpdate(String title, OnTextSetListener listener, String beforeValue,
			KeyboardInputType inputType) {
		mDialog.setTitle(title);
		mListener = listener;
		mInputType = inputType;
		// Passing null as the previous value starts from an empty input.
		mValue = beforeValue == null ? "" : beforeValue;
		showValue();
	}

	public void show() {
		mDialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			if (id == DIGIT_IDS[i]) {
				// 整数不以0开头
				mValue = "0".equals(mValue) ? String.valueOf(i) : mValue + i;
				showValue();
				return;
			}
		}
		if (id == R.id.btn_key_point) {
			// The point is accepted only in decimal mode and only once. On empty input it becomes
			// "0.".
			if (mInputType == KeyboardInputType.numberDecimal && !mValue.contains(".")) {
				mValue = (mValue.length() == 0 ? "0" : mValue) + ".";
			}
		} else if (id == R.id.btn_backSpance) {
			if (mValue.length() > 0) {
				mValue = mValue.substring(0, mValue.length() - 1);
			}
		} else if (id == R.id.btn_key_clear || id == R.id.btn_key_ce) {
			mValue = "";
		}
		// Digit keys return early after their own refresh. Every other key, including a point
		// press that was ignored, reaches this refresh.
		showValue();
	}

	private void showValue() {
		if (mValueView != null) {
			mValueView.setText(mValue);
		}
	}
}
