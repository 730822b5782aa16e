/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Overlay（地图上的覆盖物）。
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private Bundle mExtraInfo;
	/** 所在的地图（addOverlay 时设置） */
	BaiduMap mMap;

	Overlay() {
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}

	/** 从地图上移除 */
	public void remove() {
		if (mMap != null) {
			mMap.removeOverlay(this);
			mMap = null;
		}
	}
}
