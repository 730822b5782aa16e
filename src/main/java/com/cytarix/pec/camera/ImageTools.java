/*
 * Two static image helpers: computeSampleSize turns decoded bounds and size limits into a
 * BitmapFactory sample size, and getAbsoluteImagePath maps a picked image Uri to a file path,
 * reading file: Uris directly and others through the MediaStore DATA column.
 */
package com.cytarix.pec.camera;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class ImageTools {

	/**
	 * 计算解码时的缩小倍数
	 *
	 * @param options 已读取图片尺寸（inJustDecodeBounds）的参数
	 * @param minSideLength 缩小后最短边不小于此值，-1不限
	 * @param maxNumOfPixels 缩小后像素数不超过此值，-1不限
	 * @return 不大于8时为2的幂，否则为8的倍数
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lower is the smallest factor that keeps the pixel count under the limit; upper is the
		// largest factor that keeps the shortest side above minSideLength. Example: 4000x3000 with
		// a limit of 1,000,000 pixels gives lower = ceil(√12) = 4, and with minSideLength 500
		// upper is min(8, 6) = 6.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial;
		if (upper < lower || minSideLength == -1) {
			initial = lower;
		} else {
			initial = upper;
		}
		// Small factors round up to a power of two and larger ones to a multiple of 8: 3 becomes
		// 4, 13 becomes 16.
		if (initial <= 8) {
			int size = 1;
			while (size < initial) {
				size <<= 1;
			}
			return size;
		}
		return (initial + 7) / 8 * 8;
	}

	/**
	 * 相册返回的Uri对应的文件路径
	 */
	public static String getAbsoluteImagePath(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
					: null;
		} finally {
			cursor.close();
		}
	}
}
