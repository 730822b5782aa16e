/*
 * Debounces clicks using one shared static record of the last accepted click.
 */
package com.cytarix.pec.util;

/**
 * 防止按钮重复点击
 */
public class ButtonUtils {
	private static final long DIFF = 1000;
	private static long lastClickTime;
	private static int lastButtonId = -1;

	/**
	 * 同一按钮在1秒内再次点击时返回true
	 */
	public static boolean isFastDoubleClick(int buttonId) {
		long time = System.currentTimeMillis();
		// Only a repeat of the same ID within 1000 ms is rejected, and a rejected click does not
		// move the window. For ID 5, a click at 0 ms passes, 500 ms is rejected, and 1200 ms
		// passes; a different ID in between resets tracking.
		if (lastButtonId == buttonId && lastClickTime > 0 && time - lastClickTime < DIFF) {
			return true;
		}
		lastClickTime = time;
		lastButtonId = buttonId;
		return false;
	}
}
