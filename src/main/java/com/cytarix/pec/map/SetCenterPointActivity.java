/*
 * A full-screen Baidu map screen where the user picks a point within 1000 metres of a centre
 * passed in through the launching intent's "longitude" and "latitude" extras. onCreate finds the
 * views, centres and zooms the map on that point, draws a 1000 m circle around it, registers the
 * drag check and then places the pin icon. Both myLatLng and conSaleLatLng hold the incoming
 * point; after each map move the new centre is measured against myLatLng and the map is animated
 * back to conSaleLatLng when it is 1000 m or more away. Confirm writes the current map centre into
 * the launching intent and returns it with RESULT_OK, while cancel finishes without setting a
 * result.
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
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;

/**
 * 
 * 选择该中心点坐标的地图界面
 */
public class SetCenterPointActivity extends Activity {

	/**
	 * 本界面匹配跳转
	 */
	public static final int Map_Location = 1;

	/**
	 * Owned by this activity: onPause, onResume and onDestroy forward to it, and onDestroy nulls
	 * it afterwards.
	 */
	private MapView mMapView = null;

	/**
	 * Taken from mMapView in initMap, so initListener, drawCircle and onStart all depend on
	 * initMap having run first.
	 */
	private BaiduMap mBaiduMap = null;

	/**
	 * The incoming centre, used as the fixed reference point for the 1000 m distance check after
	 * every map move.
	 */
	private LatLng myLatLng;

	/**
	 * Where an out-of-range move is snapped back to; it is set in setMapCenterByMyLoc from the
	 * same coordinates as myLatLng.
	 */
	private LatLng conSaleLatLng;

	/**
	 * The pin image drawn over the map; initLocationIcon positions it so that the pin marks the
	 * picked point.
	 */
	private ImageView map_location_icon;

	/**
	 * Filled in initLocationIcon with the screen size in pixels.
	 */
	private DisplayMetrics dm;

	private WidgetController widgetController;

	private Button cancle, confirm;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(R.layout.location_main);
		widgetController = new WidgetController();
		// initListener needs mBaiduMap from initMap, and initLocationIcon needs map_location_icon
		// from initView, so this call order must be kept.
		initView();
		initMap();
		initListener();
		initLocationIcon();
	}

	/**
	 * 
	 * 初始化定位图标
	 */
	private void initLocationIcon() {

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Centres the icon horizontally; for example, a 1080 px wide screen and a 60 px icon give
		// x = 540 - 30 = 510.
		int x = dm.widthPixels / 2
				- widgetController.getWidth(map_location_icon) / 2;

		// Subtracts the full icon height rather than half, so the icon's bottom edge sits at
		// mid-screen; for example, 1920 / 2 - 80 = 880.
		int y = dm.heightPixels / 2
				- widgetController.getHeight(map_location_icon);

		widgetController.setLayout(map_location_icon, x, y);

	}

	private void initMap() {
		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.bd_map);

		// 不显示放大缩小图标
		mMapView.showZoomControls(false);

		// 获取地图对象
		mBaiduMap = mMapView.getMap();

		// Zoom level 16 is set before the map is centred on the incoming point.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		// 从上个界面传来的中心坐标
		double longitude = getIntent().getDoubleExtra("longitude", 0);
		// A missing extra defaults to 0, so a caller that sends no coordinates gets a map and
		// circle centred at latitude 0, longitude 0.
		double latitude = getIntent().getDoubleExtra("latitude", 0);

		// The coordinates are wrapped in a BDLocation only because setMapCenterByMyLoc takes that
		// type.
		BDLocation location = new BDLocation();
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		// 以当前位置移动地图中心
		setMapCenterByMyLoc(location);

	}

	private void initListener() {
		// 地图事件监听
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
			}

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
			}

			// 地图变化结束事件的回调函数内，处理地图显示范围改变事件
			@Override
			public void onMapStatusChangeFinish(MapStatus mspStatus) {
				// 当前地图中心坐标
				LatLng nowLatLng = mspStatus.target;

				// 当前坐标与我的坐标之差
				float curDistance = 0;

				// The provider strings are only labels; the Location objects serve as distance
				// calculators here.
				Location locationA = new Location("mapCenter");

				Location locationB = new Location("myLocation");

				locationA.setLatitude(nowLatLng.latitude);
				locationA.setLongitude(nowLatLng.longitude);

				if (locationB != null) {
					locationB.setLatitude(myLatLng.latitude);
					locationB.setLongitude(myLatLng.longitude);
					// distanceTo returns metres; for example, a centre dragged 0.01° of latitude
					// away measures about 1110 m and triggers the snap-back below.
					curDistance = locationA.distanceTo(locationB);
				}

				// 超出规定范围时将地图回退
				if (curDistance >= 1000) {
					ToastUtils.showToast(mContext, "请在1000米圆圈内取值！");
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(conSaleLatLng);
					// Animates back over 812 ms; the move that follows ends near the reference
					// point, so the check does not fire again.
					mBaiduMap.animateMapStatus(u, 812);
				}

			}

			// The unused callbacks are still required by the OnMapStatusChangeListener interface.
			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
			}
		});
	}

	/**
	 * 
	 * 初始化本地view
	 */
	private void initView() {
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		map_location_icon = (ImageView) findViewById(R.id.map_location_icon);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取当前图的中心点

				LatLng latLngcenter = mBaiduMap.getMapStatus().target;

				// Reuses the launching intent, so the caller gets its own extras back with only
				// longitude and latitude replaced by the map centre.
				Intent intent = getIntent();
				intent.putExtra("longitude", latLngcenter.longitude);
				intent.putExtra("latitude", latLngcenter.latitude);

				Log.i("坐标修改为："
						+ latLngcenter.longitude + "," + latLngcenter.latitude);

				setResult(RESULT_OK, intent);
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No setResult is called here, so the caller receives RESULT_CANCELED and keeps
				// its previous coordinates.
				finish();
			}
		});

	}

	/**
	 * 
	 * 将地图中心定在当前位置
	 * 
	 * @param receiveLocation
	 */
	protected void setMapCenterByMyLoc(BDLocation receiveLocation) {
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(receiveLocation.getLatitude())
				.longitude(receiveLocation.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);

		// 定位将当前位置设为中心
		double lat = receiveLocation.getLatitude();
		double lon = receiveLocation.getLongitude();
		LatLng ll = new LatLng(lat, lon);
		// This becomes the snap-back target used by the listener in initListener.
		conSaleLatLng = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);

		mBaiduMap.animateMapStatus(u);

		// The circle is drawn around the same point as the distance check, so its 1000 m radius
		// matches that limit.
		drawCircle(receiveLocation);
	}

	/**
	 * 
	 * 画圆
	 */
	private void drawCircle(BDLocation location) {
		LatLng centerLoc = new LatLng(location.getLatitude(),
				location.getLongitude());
		// The radius is in metres and equals the 1000 m threshold in onMapStatusChangeFinish, so
		// changing one means changing the other.
		OverlayOptions ooCircle = new CircleOptions().center(centerLoc)
				.radius(1000)
				.stroke(new Stroke(5, 0x20B2AAFF))
				.fillColor(0x20B2AAFF);
		// Each call adds another overlay; setMapCenterByMyLoc runs once, from initMap, so only one
		// circle is drawn.
		mBaiduMap.addOverlay(ooCircle);
	}

	@Override
	protected void onStart() {
		// Turns on the location layer so that the point passed to setMyLocationData is drawn on
		// the map.
		super.onStart();
		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);
	}

	@Override
	protected void onPause() {
		// The Baidu MapView needs the activity's pause, resume and destroy events forwarded to it.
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
		// Cleared after destroy so that this activity keeps no reference to the released view.
		mMapView = null;
		super.onDestroy();
	}

}
