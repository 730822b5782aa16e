/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.WXTextObject（文字消息内容）。
 */
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
