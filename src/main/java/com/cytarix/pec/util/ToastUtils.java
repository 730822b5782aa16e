/*
 * Toast helpers. The resource-id overloads resolve their strings and delegate to
 * showToast(context, message, duration). The centred variants set Gravity.CENTER. showToastCenter
 * keeps a single toast on screen for a number of milliseconds the caller chooses.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ToastUtils {

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId), Toast.LENGTH_SHORT);
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}

	public static void showToast(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}

	/** 屏幕中间显示 */
	public static void showCenterToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void showCenterToast(Context context, int resId) {
		showCenterToast(context, context.getString(resId));
	}

	/**
	 * 屏幕中间显示，duration为毫秒数（超过Toast自身时长时重复显示）
	 */
	public static void showToastCenter(Context context, String message, int duration) {
		// Uses a long toast and calls show again on every timer tick, so it stays visible past the
		// normal toast length. cancel in onFinish hides it when the duration ends, even if a long
		// display is still running.
		final Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		// The toast is re-shown every 3000 ms until the given duration runs out.
		new CountDownTimer(duration, 3000) {
			@Override
			public void onTick(long millisUntilFinished) {
				toast.show();
			}

			@Override
			public void onFinish() {
				toast.cancel();
			}
		}.start();
	}
}
