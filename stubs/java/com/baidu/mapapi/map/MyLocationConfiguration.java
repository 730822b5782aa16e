/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MyLocationConfiguration（定位图层的显示方式）。
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	/**
	 * All three arguments are ignored here, while the SDK's class keeps them in its fields.
	 */
	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
