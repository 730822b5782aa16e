/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MarkerOptions（标注覆盖物）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	/**
	 * The icon is dropped; the SDK draws it.
	 */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Marker(mPosition);
	}
}
