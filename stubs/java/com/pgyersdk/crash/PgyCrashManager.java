/*
 * 替身：蒲公英 SDK 的 com.pgyersdk.crash.PgyCrashManager（崩溃日志上报）。
 * 本机没有蒲公英服务，注册无事可做。
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {

	public static void register(Context context) {
	}
}
