/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.BaseReq（发给微信的请求）。
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	/** 唯一标识一个请求 */
	public String transaction;
}
