/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.Stroke（边框：宽度与颜色）。
 */
package com.baidu.mapapi.map;

public final class Stroke {

	public Stroke(int width, int color) {
	}
}
