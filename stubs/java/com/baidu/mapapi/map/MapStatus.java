/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatus（地图状态：中心点与缩放级别）。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

	/** 地图中心点 */
	public final LatLng target;
	/** 缩放级别 */
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
