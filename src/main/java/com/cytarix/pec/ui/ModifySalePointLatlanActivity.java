/*
 * Lets the user set a store's coordinates by panning a map under a fixed centre icon. Opening the
 * screen requests one location fix, centres the map there and draws a 1000-metre circle. When a
 * pan ends, the map-status listener measures the centre's distance from that fix and animates back
 * when it is 1000 m or more. Confirm saves the map centre through ManagerDB and opens
 * CustVisitActivity. The location callback fills myLatLng and myLocCenter, which the listener
 * reads. The MapView is driven through the activity lifecycle calls.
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
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.VisitDetailEntity;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.util.WidgetController;

public class ModifySalePointLatlanActivity extends Activity {
	/** 上下文 */
	private Context mContext;
	
	/** 当前定位点 */
    private LatLng myLatLng;
    /** 当前定位经纬度 */
    private LatLng myLocCenter;
	/** MapView 类不仅将Baidu Android SDK的地图内容呈现在用户面前，同时提供控制地图显示的功能 */
	private MapView mMapView = null;
	/** BaiduMap 地图总控制器 主要控制地图图层，地图状态，地图View状态 */
	private BaiduMap mBaiduMap = null;
	/** 显示像素 */
	private DisplayMetrics dm;
	/** Widget控制器 */
	private WidgetController widgetController;
	/** 地图中心位置图标 */
	private ImageView map_location_icon;
	/** 确定按钮 */
	private Button confirm;
	/** 取消按钮 */
	private Button cancle;
	/** 门店信息 */
	private SalePointEntity mCustInfo;
	/** 列表点击条目实体类 */
	private VisitDetailEntity mVisitDetail;
	
	/** 地图结果返回标识 */
	public static final int Map_Location = 0x001;
	
	/**
	 * visitDetail may be null; saveLatLanToDB then saves with an empty visit task id.
	 */
	public static void actionStart(Context context,SalePointEntity custInfo,VisitDetailEntity visitDetail) {
		Intent intent = new Intent(context,ModifySalePointLatlanActivity.class);
		intent.putExtra("CustInfo",custInfo);
		intent.putExtra("VisitDetail", visitDetail);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why the title and
		// fullscreen setup come first.
		super.onCreate(savedInstanceState);

		/**隐藏标题 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/**全屏 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		/** 获得contenxt对象 */
		mContext = ModifySalePointLatlanActivity.this;

		/** 百度地图显示管理类 */
		setContentView(R.layout.location_main);
		
		mCustInfo = (SalePointEntity)getIntent().getSerializableExtra("CustInfo");
		mVisitDetail = (VisitDetailEntity)getIntent().getSerializableExtra("VisitDetail");

		/** 初始化Widget控制器 */
		widgetController = new WidgetController();

		// initView must run before initLocationIcon, which measures map_location_icon; initMap
		// must run before initListener, which uses mBaiduMap.
		initView();

		initMap();

		initListener();

		initLocationIcon();
	}

	/**
	 * @description：定位图标居中显示
	 */
	private void initLocationIcon() {   
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The icon is centred horizontally and its bottom edge sits at the vertical centre, so its
		// tip marks the map centre; for example, on a 1080x1920 screen with a 60x80 icon, x=510
		// and y=880.
		int x = dm.widthPixels/2 - widgetController.getWidth(map_location_icon) / 2;
		int y = dm.heightPixels/2 - widgetController.getHeight(map_location_icon);
		widgetController.setLayout(map_location_icon, x, y);
	}

	/**
	 * @description：初始化地图，预先查看位置
	 */
	private void initMap() {
		//获取id为bd_map的地图控件对象.
		mMapView = (MapView)findViewById(R.id.bd_map);
		// The map starts at zoom level 16 and is not recentred until the location callback
		// arrives.
		mMapView.showZoomControls(false);
		//获取百度地图对象.
		mBaiduMap = mMapView.getMap(); 
		//调整MapView缩放
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);
		

		//执行定位  不设置地图中心位置，先让自己当前的位置，再手动调整
		execBDLocation();
	}

	/**
	 * @description：mapView监听器
	 */
	private void initListener() {

		//mapView监听器
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener(){

			/** 地图变动开始前执行 */
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
			}
			
			/** 地图变动结束后执行 */
			@Override
			public void onMapStatusChangeFinish(MapStatus mspStatus) {
				//判断当前界面中心位置与定位位置是否在 1000 米以内，不在则提示，并且回退到定位位置
				LatLng nowLatLng = mspStatus.target;
				// Until a fix arrives, myLatLng is null and the distance stays 0, so no snap-back
				// happens.
				float curDistance = 0;
	 			Location locationA = new Location("mapCenter");
				Location locationB = new Location("myLocation");
				locationA.setLatitude(nowLatLng.latitude);
				locationA.setLongitude(nowLatLng.longitude);
				
				if (myLatLng != null) {
						locationB.setLatitude(myLatLng.latitude);
						locationB.setLongitude(myLatLng.longitude);
						curDistance = locationA.distanceTo(locationB);
				}
				// The limit matches the drawn circle's radius; the 812 ms return animation ends at
				// the fix, where the distance is 0, so the snap-back does not repeat.
				if (curDistance >= 1000) {
					ToastUtils.showToast(mContext, "请在1000米圆圈内取值！");
					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(myLocCenter);
					mBaiduMap.animateMapStatus(u, 812);
				}
			}
			
			/** 地图变动过程执行 */
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
			}
			
		});
}

	/**
	 * @description：初始化按钮，确定，还有取消按钮
	 */
	private void initView() {
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		map_location_icon = (ImageView) findViewById(R.id.map_location_icon);
		
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation and finish happen only when the save reports success; on failure the
				// screen stays open after a toast.
				if (saveLatLanToDB()) {
					CustVisitActivity.actionStart(mContext, mCustInfo, mVisitDetail, "");
					finish();
				}
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * @description：保存地图中心坐标为门店坐标
	 */
	protected boolean saveLatLanToDB() {
		ManagerDB mDB = new ManagerDB(mContext);
		// The map status target is the centre point under the icon, and it is saved as longitude
		// then latitude.
		LatLng latLngcenter = mBaiduMap.getMapStatus().target;
		boolean result;
		if (mVisitDetail!=null) {
			result = mDB.modifyLatLan(mCustInfo.getCUST_ID(),latLngcenter.longitude, latLngcenter.latitude,mVisitDetail.getVISIT_TASK_ID());
		}else {
			result = mDB.modifyLatLan(mCustInfo.getCUST_ID(),latLngcenter.longitude, latLngcenter.latitude,"");
		}
		
		if (!result) {
			ToastUtils.showCenterToast(mContext, "修改坐标失败！");
			return false;
		}
		return true;
	}

	/**
	 * @description：请求定位
	 */
	private void execBDLocation() {
		// 执行一次定位
		new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {

			@Override
			public void receiveLocation(BDLocation location) {
				// mMapView becomes null in onDestroy, so a fix that arrives after the screen is
				// destroyed goes to the failure toast instead of touching the map.
				if (location != null && mMapView != null) {
					// 设置地图中心
					myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					setMapCenterByMyLoc(location);
				}else {
					// 无法定位当前位置，提示重新刷新地图
					ToastUtils.showToast(mContext, "定位失败，请重新刷新地图！");
				}
				
				
				
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	/**
	 * @description：设置地图的中心位置
	 */
	protected void setMapCenterByMyLoc(BDLocation receiveLocation) {
		// The location dot appears only while the location layer is enabled in onStart.
		MyLocationData locData = new MyLocationData.Builder().
				latitude(receiveLocation.getLatitude()).longitude(receiveLocation.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);
		double lat = receiveLocation.getLatitude();
		double lon = receiveLocation.getLongitude();
		LatLng ll = new LatLng(lat, lon);
		myLocCenter = ll;
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		/** 画区域圈 */
		drawCircle(receiveLocation);
	}
	
	/**
	 * @description：画1000米范围圆圈
	 */
	private void drawCircle(BDLocation receiveLocation) {
		LatLng centerLoc = new LatLng(receiveLocation.getLatitude(), receiveLocation.getLongitude());
		// The 1000 m radius is the same limit that onMapStatusChangeFinish enforces; the 5-pixel
		// stroke uses the same colour value as the fill.
		OverlayOptions ooCircle = new CircleOptions().center(centerLoc)
				.radius(1000).stroke(new Stroke(5, 0x20B2AAFF))
				.fillColor(0x20B2AAFF);
		mBaiduMap.addOverlay(ooCircle);
	}

	/**
	 * @description：发送百度地图中心点坐标广播
	 */
	private void sendMapCenterBroadcast() {
		// 返回变化过的地图中心位置
		Intent intent = new Intent();
		intent.setAction("com.cytarix.pec.ui.OVERLAY_RESULT_BRODCAST");
		intent.putExtra("ChangeLocation", Map_Location);
		LatLng latLngcenter = mBaiduMap.getMapStatus().target;
		intent.putExtra("centerLatitude", latLngcenter.latitude);
		intent.putExtra("centerLongitude", latLngcenter.longitude);

		LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		mLocalBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 在MapView的生命周期中调用MapView的生命周期管理函数，包括 onResume , onPause
	 * , onDestroy等，妥善管理地图的生命周期。避免发生内存泄漏问题
	 */

	/** 在onStart方法中加入开启定位图层的方法 */
	@Override
	protected void onStart() {
		super.onStart();
		// The location layer has to be on before setMyLocationData can show the dot.
		mBaiduMap.setMyLocationEnabled(true);
	}

	/** 在onPause方法中加入mMapView的onPause方法 */
	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/** 在onResume方法中加onResume方法 */
	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	/** 在onDestroy方法中添加关闭定位图层的方法和MapView的生命周期方法 */
	@Override
	protected void onDestroy() {

		// The layer is turned off before the MapView is destroyed, and the view is then set to
		// null so late callbacks skip the map.
		mBaiduMap.setMyLocationEnabled(false);

		// 在Activity执行onDestroy时执行mMapView.onDestroy()，
		// 实现地图生命周期管理
		mMapView.onDestroy();
		mMapView = null;

		super.onDestroy();
	}
}
