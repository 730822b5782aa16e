/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MapStatusUpdateFactory。
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdateFactory {

	/** 移动中心点；latLng 为 null 时与 SDK 一样返回 null（地图不动） */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		if (latLng == null) {
			return null;
		}
		return new MapStatusUpdate(latLng, Float.NaN);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
