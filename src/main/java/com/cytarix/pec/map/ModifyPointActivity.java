/*
 * Lets the user pick a point by panning a Baidu map under a pin fixed at the screen center, within
 * 1000 meters of their own position. onCreate binds the buttons, sets zoom 16 and requests a
 * location. The location callback stores the position in myLatLng and conSaleLatLng, centers the
 * map there and draws a 1000 m circle. Each time a pan ends, the listener measures the new center
 * against myLatLng and animates back if the center is too far away. Confirm returns the current
 * map center to the caller.
 */
package com.cytarix.pec.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.neil.myandroidtools.log.Log;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;

/**
 * 地图定位重新定点
 */

public class ModifyPointActivity extends Activity {

	private Context mContext;
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private DisplayMetrics dm;
	private Button confirm, cancle;
	private LatLng conSaleLatLng, myLatLng;
	private ImageView map_location_icon;
	private WidgetController widgetController;
	public static final int Map_Location = 1; // 地图选点
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, which is why the window
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;  
		setContentView(R.layout.location_main); 
		widgetController = new WidgetController();
		// Order matters: initListener needs mBaiduMap from initMap, and initLocationIcon needs the
		// icon found in initView.
		initView();
		initMap();
		initListener();
		initLocationIcon();
	}

	
	// 获取中心位置和控件宽高
	private void initLocationIcon() { 
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Centers the icon horizontally and puts its bottom edge at the vertical middle of the
		// screen. For example, a 1080x1920 screen with a 60x80 icon gives x = 510 and y = 880.
		int x = dm.widthPixels / 2 - widgetController.getWidth(map_location_icon)/2;
		int y = dm.heightPixels / 2 - widgetController.getHeight(map_location_icon);
		widgetController.setLayout(map_location_icon, x, y);
	}
	
	private void initMap() {
		// 地图
		mMapView = (MapView) findViewById(R.id.bd_map);
		mMapView.showZoomControls(false); // 隐藏缩放控件
		mBaiduMap = mMapView.getMap();
		// 设置地图缩放等级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16f);
		mBaiduMap.setMapStatus(msu);
		// 定位并取中心点
		execBDLocation();
	}
	
	private void initListener() {
		// 监听地图状态改变事件
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {   
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) { }
			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {  }
			@Override
			public void onMapStatusChange(MapStatus arg0) { }
			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				Location locationA;
				Location locationB;
				// Stays 0 while no location has arrived, so the check below never snaps the map
				// back in that case.
				float curDistance = 0;
				LatLng nowLatLng = mapStatus.target;
				locationA = new Location("mapCenter");
				locationB = new Location("myLocation");
				locationA.setLatitude(nowLatLng.latitude);
				locationA.setLongitude(nowLatLng.longitude);
				
				// 计算两点间距离
				if (locationB != null) {
					if (myLatLng != null) {
						locationB.setLatitude(myLatLng.latitude);
						locationB.setLongitude(myLatLng.longitude);
						curDistance = locationA.distanceTo(locationB);
					} else {
						locationB.setLatitude(locationA.getLatitude());
						locationB.setLongitude(locationA.getLongitude());
						Log.i("**定位失败，myLatLng为空,坐标回到中心点**");
					}
				}
				// The 1000 matches the circle radius in drawCircle. Reaching it animates the
				// center back to conSaleLatLng over 812 ms.
				if (curDistance >= 1000) {
					ToastUtils.showToast(mContext, "请在1000米圆圈内取值！");
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(conSaleLatLng);
					mBaiduMap.animateMapStatus(u, 812);
				}
				
			}
		});
	}

	private void initView() {
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		map_location_icon = (ImageView) findViewById(R.id.map_location_icon); 
		confirm.setOnClickListener(new View.OnClickListener() {  // 确定
			@Override
			public void onClick(View arg0) {
				// The map center under the pin, not the user's own location, is what gets
				// returned.
				LatLng latLngcenter = mBaiduMap.getMapStatus().target;  //获取中心坐标点
				// 传值并跳转
				Intent intent = getIntent();
				intent.putExtra("longitude", latLngcenter.longitude); // 经度
				intent.putExtra("latitude", latLngcenter.latitude); // 纬度
				Log.i("坐标修改为："+latLngcenter.longitude+","+latLngcenter.latitude);
				// The extras go onto the launching intent and back through setResult, so the
				// caller reads longitude and latitude as doubles.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() { //取消
			@Override
			public void onClick(View arg0) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish();
			}
		});
	}
	
	private void execBDLocation() {
		new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {
			@Override
			public void receiveLocation(BDLocation location) {
				// mMapView is null after onDestroy, so a location that arrives late is dropped
				// here rather than drawn on a destroyed map.
				if (location == null || mMapView == null) {
					ToastUtils.showToast(mContext, "定位失败，请重新刷新地图！");
					return;
				} else {
					// Set before centering, so the pan listener already has a reference point when
					// the centering animation finishes.
					myLatLng = new LatLng(location.getLatitude(),
							location.getLongitude());
					Log.i("myLatLng初始化:" + location.getLatitude() + ";"
							+ location.getLongitude());
					setMapCenterByMyLoc(location);
				}
			}
			@Override
			public void onError(String error) {}
		});
	}
	
	// 用自身坐标作为中心点
	protected void setMapCenterByMyLoc(BDLocation receiveLocation) {
		// 1.标注自身坐标
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(receiveLocation.getLatitude())
				.longitude(receiveLocation.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		// 2.设置地图中心点
		double lat = receiveLocation.getLatitude();
		double lon = receiveLocation.getLongitude();
		LatLng ll = new LatLng(lat, lon);
		// conSaleLatLng is the snap-back target used by the pan listener. It holds the same point
		// as myLatLng.
		conSaleLatLng = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		// 3.圈定范围
		drawCircle(receiveLocation);
	}

	private void drawCircle(BDLocation location) {
		// 添加圆
		LatLng centerLoc = new LatLng(location.getLatitude(),
				location.getLongitude());
		// The radius of 1000 must stay equal to the limit checked in onMapStatusChangeFinish, or
		// the drawn circle and the allowed area disagree.
		OverlayOptions ooCircle = new CircleOptions().center(centerLoc)
				.radius(1000)
				.stroke(new Stroke(5, 0x20b2aaff)).fillColor(0x20b2aaff);
		mBaiduMap.addOverlay(ooCircle);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Turns on the my-location layer so the marker set in setMapCenterByMyLoc is shown.
		mBaiduMap.setMyLocationEnabled(true);// 显示位置
	}

	@Override
	protected void onPause() {
		// MapView lifecycle calls are forwarded so the map pauses and resumes with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

}
