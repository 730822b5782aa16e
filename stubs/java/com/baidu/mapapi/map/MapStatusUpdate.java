/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdate（一次地图状态的改变）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	/** 新的中心点，null 表示不变 */
	private final LatLng mTarget;
	/** 新的缩放级别，NaN 表示不变 */
	private final float mZoom;

	MapStatusUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(mTarget != null ? mTarget : status.target,
				Float.isNaN(mZoom) ? status.zoom : mZoom);
	}
}
