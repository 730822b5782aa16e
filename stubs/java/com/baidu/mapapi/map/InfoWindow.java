/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.InfoWindow（地图上某点的信息窗）。
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View mView;
	final LatLng mPosition;
	/** 相对于该点的 Y 轴偏移（像素） */
	final int mYOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		mView = view;
		mPosition = position;
		mYOffset = yOffset;
	}
}
