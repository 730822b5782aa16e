/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.utils.CoordinateConverter。
 * 本机的定位替身（com.baidu.location）给出的是设备原样的经纬度，没有 BD09 偏移，
 * 所以这里也原样返回坐标，两种来源的点才能互相比较距离。
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private CoordType mFrom;
	private LatLng mCoord;

	public CoordinateConverter from(CoordType from) {
		mFrom = from;
		return this;
	}

	public CoordinateConverter coord(LatLng coord) {
		mCoord = coord;
		return this;
	}

	public LatLng convert() {
		if (mCoord == null || mFrom == null) {
			return null;
		}
		return new LatLng(mCoord.latitude, mCoord.longitude);
	}
}
