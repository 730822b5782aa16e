/*
 * Throttles submit clicks using one process-wide timestamp shared by every caller of
 * isFastDoubleClick.
 */
package com.cytarix.pec.util;

/**
 * 提交类操作防重复点击
 */
public class ProgressUtils {
	private static long lastClickTime;

	/**
	 * 距上次有效点击不足1秒时返回true
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Only an accepted click updates lastClickTime. For clicks at 0, 600 and 1100 ms, the 600
		// ms click is rejected and the 1100 ms click is accepted, because both are measured from
		// 0.
		if (0 < time - lastClickTime && time - lastClickTime < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
