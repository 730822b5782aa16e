/*
 * Static helpers for a Baidu map. One pair centers the map on a BDLocation and draws a filled
 * circle of a given radius around it. The rest measure distances in meters or build a rough
 * latitude/longitude box around a location. Nothing is kept between calls: each method works only
 * on its arguments and the BaiduMap passed in.
 */
package com.cytarix.pec.map;

import android.location.Location;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MapUtil {

	// 用自身坐标作为中心点
	public static void setMapCenterByMyLoc(BaiduMap mBaiduMap,
			BDLocation receiveLocation) {
		// 1.标注自身坐标
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(receiveLocation.getLatitude())
				.longitude(receiveLocation.getLongitude()).build();
		// Setting the location data moves only the my-location marker; the camera is moved
		// separately below.
		mBaiduMap.setMyLocationData(locData);
		// 2.设置地图中心点
		LatLng ll = new LatLng(receiveLocation.getLatitude(),
				receiveLocation.getLongitude());
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	
	// 在指定中心点画圆圈
	public static void showOverlay(BaiduMap mBaiduMap, int distance,
			BDLocation receiveLocation) {
		mBaiduMap.addOverlay(getCirclePop(distance, receiveLocation));
	}
	
	private static OverlayOptions getCirclePop(int distance, BDLocation location) {
		// 添加圆
		LatLng centerLoc = new LatLng(location.getLatitude(),
				location.getLongitude());
		return new CircleOptions().center(centerLoc)
				.radius(distance)
				.stroke(new Stroke(5, 0x20b2aaff))
				.fillColor(0x20b2aaff);
	}
	
	// 计算两点间距离(BD坐标系)
	public static float getLocDistance(BDLocation loc, double goalLat,
			double goalLon) {
		// 中心点
		Location centerLoc = new Location("point A");
		centerLoc.setLatitude(loc.getLatitude());
		centerLoc.setLongitude(loc.getLongitude());
		// 目标点
		Location goalLoc = new Location("point B");
		goalLoc.setLatitude(goalLat);
		goalLoc.setLongitude(goalLon);

		// distanceTo returns the distance in meters; the provider strings above are only labels.
		return centerLoc.distanceTo(goalLoc);
	}
	
	// 用JSON计算百度两点间距离
	public static float getTwoPointDistance(JSONObject json) {
		// Stays 0 when a key is missing (JSONException), so a caller cannot tell a failed parse
		// from two identical points.
		float distance = 0;
		JSONObject json1;
		try {
			json1 = (JSONObject) json.get("coordinateA");
			JSONObject json2 = (JSONObject) json.get("coordinateB");
			// Each coordinate is read through toString, so it may be stored as a number or a
			// numeric string; a non-numeric value throws NumberFormatException, which is not
			// caught here.
			LatLng p1 = new LatLng(Double.valueOf(json1.get("latitude")
					.toString()).doubleValue(), Double.parseDouble(json1.get(
					"longitude").toString()));
			LatLng p2 = new LatLng(Double.valueOf(json2.get("latitude")
					.toString()).doubleValue(), Double.parseDouble(json2.get(
					"longitude").toString()));
			distance = (float) DistanceUtil.getDistance(p1, p2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return distance;
	}
	
	// 用LatLng计算百度两点间距离
		public static float getTwoPointDistance(LatLng p1, BDLocation currentLocation) {
			// The second point is the current location, and the DistanceUtil result is narrowed to
			// float.
			LatLng p2 = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			return (float) DistanceUtil.getDistance(p1, p2);
		}
	
	// 粗略计算以定位点为中心、指定半径(米)的经纬度范围: {minLat, minLng, maxLat, maxLng}
	public static String[] getRangeByLocRoughly(BDLocation loc, int radius) {
		// Stays null when loc is null, so callers must check before indexing.
		String[] ss = null;
		if (loc != null) {
			double PI = 3.14;
			double latitude = loc.getLatitude();
			double longitude = loc.getLongitude();
			// 每度纬度对应的米数
			double degree = 111293.63611111112;
			double radiusMeters = radius;
			// 每米对应的纬度
			double dpmLat = 1 / degree;
			// Example: a radius of 1000 gives radiusLat = 1000 / 111293.636, about 0.00899 degrees
			// on each side of the center.
			double radiusLat = dpmLat * radiusMeters;
			double minLat = latitude - radiusLat;
			double maxLat = latitude + radiusLat;
			// 当前纬度下每度经度对应的米数
			double mpdLng = degree * Math.cos(latitude * (PI / 180));
			// 每米对应的经度
			double dpmLng = 1 / mpdLng;
			// A degree of longitude shrinks with the cosine of latitude, so the same radius spans
			// more longitude away from the equator. At latitude 60 the cosine is about 0.5, which
			// gives roughly 0.018 degrees for 1000 m.
			double radiusLng = dpmLng * radiusMeters;
			double minLng = longitude - radiusLng;
			double maxLng = longitude + radiusLng;

			ss = new String[] { String.valueOf(minLat), String.valueOf(minLng),
					String.valueOf(maxLat), String.valueOf(maxLng) };
		}
		return ss;
	}

	

}
