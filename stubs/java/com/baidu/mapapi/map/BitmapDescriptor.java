/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.BitmapDescriptor（覆盖物的图标）。
 * 持有位图（若有）；本机没有渲染器，图标不画出来。
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	/** 释放位图 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
