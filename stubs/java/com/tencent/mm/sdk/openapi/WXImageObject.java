/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.WXImageObject（图片消息内容）。
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	/**
	 * Drops the bitmap, while the SDK's constructor stores its compressed bytes as the image data.
	 */
	public WXImageObject(Bitmap bitmap) {
	}
}
