/*
 * 替身：旧版微信 SDK 的 com.tencent.mm.sdk.openapi.WXImageObject（图片消息内容）。
 */
package com.tencent.mm.sdk.openapi;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	/** 图片的 JPEG 字节 */
	public byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}
}
