/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptorFactory。
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		// resId is ignored; the SDK loads that resource's bitmap.
		return new BitmapDescriptor(null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		return new BitmapDescriptor(bitmap);
	}
}
