/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Marker（地图上的标注）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private final LatLng mPosition;

	Marker(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
