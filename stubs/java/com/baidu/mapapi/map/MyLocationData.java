/*
 * 替身：百度地图 SDK 的 com.baidu.mapapi.map.MyLocationData（定位图层上的“我的位置”）。
 */
package com.baidu.mapapi.map;

public class MyLocationData {

	public static class Builder {

		/**
		 * This setter and longitude() drop their value, while Baidu's builder keeps both in the
		 * location data it builds.
		 */
		public Builder latitude(double latitude) {
			return this;
		}

		public Builder longitude(double longitude) {
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData();
		}
	}
}
