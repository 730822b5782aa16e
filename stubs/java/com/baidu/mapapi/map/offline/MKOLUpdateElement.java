/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOLUpdateElement（一个已下载城市的离线地图信息）。
 */
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public int cityID;
	public String cityName;
	/** 下载进度（百分比） */
	public int ratio;
	/** 是否有更新 */
	public boolean update;
}
