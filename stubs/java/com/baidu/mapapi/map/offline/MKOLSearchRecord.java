/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOLSearchRecord（城市检索结果）。
 */
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

	public int cityID;
}
