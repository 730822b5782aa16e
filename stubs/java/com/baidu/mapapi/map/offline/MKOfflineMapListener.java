/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOfflineMapListener（离线地图状态回调）。
 */
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
