/*
 * 替身：腾讯信鸽推送 SDK 的 com.tencent.android.tpush.XGPushManager。
 * 本机没有信鸽推送服务：注册一律失败，经 callback.onFail 告知。
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {

	/** 推送服务不可用时的错误码 */
	private static final int ERROR_SERVICE_UNAVAILABLE = -1;

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (callback != null) {
			callback.onFail(account, ERROR_SERVICE_UNAVAILABLE, "推送服务不可用");
		}
	}
}
