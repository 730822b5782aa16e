/*
 * 替身：com.neil.myandroidtools 工具库的 log.Log（日志）。写到 Android 的 logcat。
 */
package com.neil.myandroidtools.log;

public class Log {

	private static final String TAG = "myandroidtools";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, msg, tr);
	}
}
