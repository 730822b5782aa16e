/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.IWXAPI（应用与微信通信的接口）。
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	boolean sendReq(BaseReq req);
}
