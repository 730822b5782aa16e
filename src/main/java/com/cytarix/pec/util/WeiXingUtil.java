/*
 * Encodes a bitmap to PNG bytes in memory for share thumbnails and can recycle the source bitmap.
 */
package com.cytarix.pec.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享工具
 */
public class WeiXingUtil {

	/**
	 * 图片转为PNG字节（分享缩略图用）
	 *
	 * @param needRecycle 转换后是否回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress has written its bytes to output. The
			// caller must not use bmp afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
