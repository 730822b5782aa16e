/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Projection（经纬度与屏幕坐标互换）。
 * 按 Web 墨卡托投影计算：缩放级别 z 时整个世界宽 256 * 2^z 像素，地图中心点在视图正中。
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final MapStatus mStatus;
	private final int mWidth;
	private final int mHeight;

	Projection(MapStatus status, int width, int height) {
		mStatus = status;
		mWidth = width;
		mHeight = height;
	}

	/**
	 * Map rotation and tilt are not applied here, unlike Baidu's projection.
	 */
	public Point toScreenLocation(LatLng latLng) {
		double world = worldSize();
		double x = (mercatorX(latLng.longitude) - mercatorX(mStatus.target.longitude)) * world + mWidth / 2.0;
		double y = (mercatorY(latLng.latitude) - mercatorY(mStatus.target.latitude)) * world + mHeight / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	public LatLng fromScreenLocation(Point point) {
		return fromScreen(point.x, point.y);
	}

	LatLng fromScreen(double x, double y) {
		double world = worldSize();
		double mx = mercatorX(mStatus.target.longitude) + (x - mWidth / 2.0) / world;
		double my = mercatorY(mStatus.target.latitude) + (y - mHeight / 2.0) / world;
		double lng = mx * 360 - 180;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - my) * 2 * Math.PI))) - 90;
		return new LatLng(lat, lng);
	}

	private double worldSize() {
		return 256 * Math.pow(2, mStatus.zoom);
	}

	/** 经度 → [0,1) 的墨卡托横坐标 */
	private static double mercatorX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 纬度 → 墨卡托纵坐标（北在上，0 为北边界） */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
