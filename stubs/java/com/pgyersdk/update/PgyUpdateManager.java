/*
 * 替身：蒲公英 SDK 的 com.pgyersdk.update.PgyUpdateManager（检查新版本）。
 * 本机没有蒲公英服务，检查的结果总是“没有更新”：回调 onNoUpdateAvailable。
 */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {

	public static void register(Activity activity, String authority, UpdateManagerListener listener) {
		if (listener != null) {
			listener.onNoUpdateAvailable();
		}
	}
}
