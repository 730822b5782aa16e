/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.CircleOptions（圆形覆盖物）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

	private LatLng mCenter;
	/** 半径（米） */
	private int mRadius;
	private Stroke mStroke;
	private int mFillColor;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions stroke(Stroke stroke) {
		mStroke = stroke;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	@Override
	Overlay createOverlay() {
		return new Overlay();
	}
}
