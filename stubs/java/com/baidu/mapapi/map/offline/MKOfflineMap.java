/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.offline.MKOfflineMap（离线地图下载）。
 * 本机没有百度的城市列表和离线地图服务：没有已下载的城市，检索不到城市（与 SDK 一样返回 null），
 * 下载、暂停、删除都不成功（返回 false）。
 */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {

	/** 没有下载会发生，也就没有状态要回调给 listener */
	public boolean init(MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>();
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return null;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		return null;
	}

	public boolean start(int cityId) {
		return false;
	}

	public boolean pause(int cityId) {
		return false;
	}

	public boolean remove(int cityId) {
		return false;
	}

	public void destroy() {
	}
}
