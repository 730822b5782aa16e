/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): the options the app
 * sets. LocationClient uses openGps, locationMode and scanSpan; the other settings are accepted and
 * ignored.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy,
		Battery_Saving,
		Device_Sensors,
	}

	boolean openGps;
	LocationMode locationMode = LocationMode.Hight_Accuracy;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}

	public void setProdName(String prodName) {
	}

	public void setLocationNotify(boolean locationNotify) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}
}
