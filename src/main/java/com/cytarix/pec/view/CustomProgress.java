/*
 * A Dialog with its own layout and style, used as a waiting indicator. createProgress builds it,
 * sets the message, cancel behaviour, centring and a light dim, and returns it without showing it.
 */
package com.cytarix.pec.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cytarix.pec.h5.R;

/**
 * 等待进度框
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 设置提示内容
	 */
	public void setMessage(String message) {
		// The text view exists only after setContentView, which createProgress calls before this
		// method.
		TextView txt = (TextView) findViewById(R.id.message);
		// A null or empty message hides the text view, so only the indicator shows.
		if (TextUtils.isEmpty(message)) {
			txt.setVisibility(View.GONE);
		} else {
			txt.setVisibility(View.VISIBLE);
			txt.setText(message);
		}
	}

	/**
	 * 创建进度框（未显示）
	 *
	 * @param message 提示内容
	 * @param cancelable 是否可按返回键取消
	 * @param cancelListener 取消时回调
	 */
	public static CustomProgress createProgress(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context, R.style.Custom_Progress);
		dialog.setContentView(R.layout.dialog_custom_progress);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		// Touching outside never dismisses the dialog. Even when it is cancelable, only the back
		// key cancels it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// The window behind the dialog is dimmed only slightly.
		lp.dimAmount = 0.2f;
		dialog.getWindow().setAttributes(lp);
		return dialog;
	}
}
