/*
 * 替身：腾讯信鸽推送 SDK 的 com.tencent.android.tpush.XGIOperateCallback（操作结果回调）。
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
