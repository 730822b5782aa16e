/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.CircleOptions（圆形覆盖物）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

	/**
	 * These arguments are dropped here; the SDK keeps them.
	 */
	public CircleOptions center(LatLng center) {
		return this;
	}

	public CircleOptions radius(int radius) {
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay();
	}
}
