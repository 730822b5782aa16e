/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.OverlayOptions（覆盖物选项的基类）。
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	/** 由选项生成加到地图上的覆盖物 */
	abstract Overlay createOverlay();
}
