/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Overlay（地图上的覆盖物）。
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Overlay {

	private Bundle mExtraInfo;

	Overlay() {
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
