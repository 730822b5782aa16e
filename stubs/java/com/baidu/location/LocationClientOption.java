/*
 * Stand-in for com.baidu.location.LocationClientOption (Baidu location SDK): the options the app
 * sets. LocationClient uses openGps, locationMode and scanSpan; the others are kept as given.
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
	String coorType = "gcj02";
	String prodName;
	boolean ignoreCacheException;
	boolean needAddress;
	boolean needDeviceDirect;
	boolean locationNotify;
	boolean needLocationDescribe;
	boolean needLocationPoiList;
	boolean ignoreKillProcess = true;
	boolean enableSimulateGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void SetIgnoreCacheException(boolean ignore) {
		this.ignoreCacheException = ignore;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIsNeedLocationDescribe(boolean need) {
		this.needLocationDescribe = need;
	}

	public void setIsNeedLocationPoiList(boolean need) {
		this.needLocationPoiList = need;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		this.ignoreKillProcess = ignore;
	}

	public void setEnableSimulateGps(boolean enable) {
		this.enableSimulateGps = enable;
	}
}
