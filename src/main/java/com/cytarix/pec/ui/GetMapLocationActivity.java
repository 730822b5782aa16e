/*
 * Lets the user pick a point on a full-screen Baidu map within 1000 m of the device's own fix,
 * then reports the chosen map center through a local broadcast. onCreate sets up the map, which
 * requests a location fix. When the fix arrives, it is stored in myLatLng and a 1000 m circle is
 * drawn around it. The map is moved to the customer point passed in CustPoint, or to the fix if
 * there is none. Each finished drag is measured against myLatLng and snapped back if it goes too
 * far. Confirm broadcasts the current map center, and cancel closes without sending.
 */
package com.cytarix.pec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;

public class GetMapLocationActivity extends Activity {

	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private DisplayMetrics dm;
	private ImageView map_location_icon;
	public static final int Map_Location = 1;
	private String pointString = "";
	private Context mContext;
	private WidgetController widgetController;
	private Button confirm;
	private Button cancle;
	private LatLng conSaleLatLng;
	private LatLng myLatLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, which is why it precedes the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(R.layout.location_main);
		widgetController = new WidgetController();
		pointString = getIntent().getStringExtra("CustPoint");
		// Order matters: initView finds the pin icon that initLocationIcon places, and initMap
		// creates mBaiduMap, which initListener needs.
		initView();
		initMap();
		initListener();
		initLocationIcon();
	}

	private void initLocationIcon() {
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Puts the icon's bottom center on the screen center. With a 1080x1920 screen and an icon
		// reported as 60x80: x = 540 - 30 = 510 and y = 960 - 80 = 880, so the icon's bottom edge
		// sits at 960.
		int x = dm.widthPixels / 2 - widgetController.getWidth(map_location_icon) / 2;
		int y = dm.heightPixels / 2 - widgetController.getHeight(map_location_icon);
		widgetController.setLayout(map_location_icon, x, y);
	}
	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bd_map); // 初始化地图视图
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap(); // 初始化地图对象
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f); // 地图缩放
		mBaiduMap.setMapStatus(msu);
		// 请求位置信息
		execBDLocation();
	}

	private void initListener() {
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChange(MapStatus status) {

			}

			@Override
			public void onMapStatusChangeStart(MapStatus status) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus status, int reason) {
			}

			@Override
			public void onMapStatusChangeFinish(MapStatus mspStatus) {
				LatLng nowLatLng = mspStatus.target;
				// Stays 0 until the first fix sets myLatLng, so a drag that ends before then is
				// never snapped back.
				float curDistance = 0;
				Location locationA = new Location("mapCenter");
				Location locationB = new Location("myLocation");
				locationA.setLatitude(nowLatLng.latitude);
				locationA.setLongitude(nowLatLng.longitude);
				if (myLatLng != null) {
					locationB.setLatitude(myLatLng.latitude);
					locationB.setLongitude(myLatLng.longitude);
					// Distance in meters between the new center and the device fix. A drag ending
					// 1200 m away triggers the toast and snap-back; one ending 800 m away does
					// not.
					curDistance = locationA.distanceTo(locationB);
				}
				// 超出1000米范围时移回中心点
				if (curDistance >= 1000) {
					ToastUtils.showToast(mContext, "请在1000米圆圈内取值！");
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLatLng);
					// Snaps back to myLatLng over 812 ms. That point is the device fix, the
					// center of the 1000 m circle.
					mBaiduMap.animateMapStatus(u, 812);
				}
			}

		});

	}

	private void initView() {
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		map_location_icon = (ImageView) findViewById(R.id.map_location_icon);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMapCenterBroadcast();
				finish();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}



	private void execBDLocation() {
		// 定位
		new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {

			@Override
			public void receiveLocation(BDLocation location) {
				// The mMapView check keeps a fix that arrives after onDestroy away from the
				// released map; such a fix shows the failure toast instead.
				if (null != location && mMapView != null) {
					// 设置当前地位坐标点
					myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					setMapCenterByMyLoc(location);
				} else {
					ToastUtils.showToast(mContext, "定位失败，请重新刷新地图！");
				}
			}

			@Override
			public void onError(String error) {

			}
		});
	}

	protected void setMapCenterByMyLoc(BDLocation receiveLocation) {

		MyLocationData locData = new MyLocationData.Builder().latitude(receiveLocation.getLatitude())
				.longitude(receiveLocation.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		double lat = receiveLocation.getLatitude();
		double lon = receiveLocation.getLongitude();
		// A non-blank CustPoint overrides the fix as the map center, but the circle drawn below
		// stays on the fix.
		if (pointString != null && !"".equals(pointString.trim())) {
			// 去掉首尾括号后按逗号取纬度、经度
			String latLonText = pointString.substring(1, pointString.toString().trim().length() - 1);
			// The text between the first and last character is split on the comma, latitude first:
			// "(31.2,121.4)" gives lat 31.2 and lon 121.4. Text that does not parse throws
			// NumberFormatException from here.
			lat = Double.parseDouble(latLonText.split(",")[0]);
			lon = Double.parseDouble(latLonText.split(",")[1]);
		}
		LatLng ll = new LatLng(lat, lon);
		conSaleLatLng = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		drawCircle(receiveLocation);
	}

	private void drawCircle(BDLocation location) {
		LatLng centerLoc = new LatLng(location.getLatitude(), location.getLongitude());
		// The 1000 m radius matches the limit checked in onMapStatusChangeFinish.
		OverlayOptions ooCircle = new CircleOptions().center(centerLoc).radius(1000).stroke(new Stroke(5, 0x20B2AAFF))
				.fillColor(0x20B2AAFF);
		mBaiduMap.addOverlay(ooCircle);
	}

	private void sendMapCenterBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.cytarix.pec.ui.OVERLAY_RESULT_BRODCAST");
		intent.putExtra("ChangeLocation", Map_Location);
		// The status target is the point the map is centered on after any drag or snap-back.
		LatLng latLngcenter = mBaiduMap.getMapStatus().target;
		intent.putExtra("centerLatitude", latLngcenter.latitude);
		intent.putExtra("centerLongitude", latLngcenter.longitude);
		// Sent in-process only, so only receivers registered with LocalBroadcastManager for this
		// action get ChangeLocation = 1 and the two coordinates.
		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onPause() {
		// Pause, resume and destroy are forwarded to the MapView so the map follows the activity's
		// lifecycle.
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
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
}
