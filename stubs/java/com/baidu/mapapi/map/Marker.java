/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Marker（地图上的标注）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final LatLng mPosition;
	private final BitmapDescriptor mIcon;

	Marker(LatLng position, BitmapDescriptor icon) {
		mPosition = position;
		mIcon = icon;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
