/*
 * Stand-in for com.baidu.location.BDLocation (Baidu location SDK): one location result. The
 * coordinates are those of Android's LocationManager (WGS84); no Baidu offset is applied.
 */
package com.baidu.location;

public class BDLocation {

	/** GPS定位结果 */
	public static final int TypeGpsLocation = 61;
	/** 定位失败，结果无效 */
	public static final int TypeCriteriaException = 62;
	/** 缓存的定位结果 */
	public static final int TypeCacheLocation = 65;
	/** 网络定位结果 */
	public static final int TypeNetWorkLocation = 161;

	private double latitude = Double.MIN_VALUE;
	private double longitude = Double.MIN_VALUE;
	private int locType = TypeCriteriaException;
	private float radius;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

	public float getRadius() {
		return radius;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}
}
