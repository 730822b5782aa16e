/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.WXMediaMessage（分享的消息）。
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	/** 消息的内容对象 */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
	/** 缩略图（JPEG/PNG 字节） */
	public byte[] thumbData;
}
