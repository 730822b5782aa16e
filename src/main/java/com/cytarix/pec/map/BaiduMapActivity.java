/*
 * Map screen that centres a Baidu map on the device's position, draws nearby customers as markers,
 * and offers a list of the same customers. initialization builds the views, reads the intent
 * extras, configures the map and then starts a one-shot fix through BaiDuLocationCallBack. When
 * the fix arrives, the map is centred, an overlay for the search distance is drawn, the location
 * is saved, and CustAsync downloads customers in the background. showCover draws the result as
 * markers, and the result is also copied into allList, which CustAdapter reads. Tapping a marker
 * opens an info window with that customer's name, and the title button switches between the map
 * and list layouts.
 */
package com.cytarix.pec.map;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.model.CustomerInfo;
import com.cytarix.pec.model.MapMenu;
import com.cytarix.pec.util.CommonUtil;
import com.cytarix.pec.util.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 百度地图
 */
public class BaiduMapActivity extends AbstractBaseActivity implements
        View.OnClickListener, BaiduMap.OnMarkerClickListener {

    private TextView titleTv;
    private Button leftBtn;
    private Button rightBtn;

    private RelativeLayout mapLayout;
    private LinearLayout listLayout;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private ImageView localLocationImgBtn;
    private ImageView downloadMapImgBtn;
    private ListView custListView;

    /**
     * CustAdapter holds this same list by reference, and CustAsync refills it in place and then
     * notifies the adapter, so it must not be swapped for a new list.
     */
    private List<CustomerInfo> allList;
    private List<MapMenu> menuList;
    /**
     * Zoom level from the intent, defaulting to 0; being static, it is shared by every instance of
     * this activity.
     */
    private static int mapZoomLevel;
    /**
     * Search distance from the intent, defaulting to 0; after each fix it is passed to the MapUtil
     * overlay and range helpers.
     */
    private int distance;
    private String annotationAction;
    private CustAdapter adapter;
    /**
     * The last location delivered by BaiDuLocationCallBack. showCover measures customer distances
     * from it, and it is set before CustAsync is started.
     */
    private BDLocation currentLocation;

    /**
     * The order matters: initData needs custListView from initView, initMap needs mapZoomLevel
     * from initData, and the location refresh needs the configured map.
     */
    @Override
    protected void initialization() {
        super.initialization();
        initView();
        initData();
        initMap();
        refreshBasedOnLoc();
    }

    private void initView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        localLocationImgBtn = (ImageView) findViewById(R.id.locationImgBtn);
        downloadMapImgBtn = (ImageView) findViewById(R.id.downloadMapImgBtn);
        leftBtn = (Button) findViewById(R.id.title_bar_left);
        rightBtn = (Button) findViewById(R.id.title_bar_right);
        titleTv = (TextView) findViewById(R.id.textView_title_center);

        custListView = (ListView) findViewById(R.id.custListView);
        mapLayout = (RelativeLayout) findViewById(R.id.mapLayout);
        listLayout = (LinearLayout) findViewById(R.id.listLayout);

        rightBtn.setText("列表");
        titleTv.setText("地图");
    }

    /**
     * If an extra is absent from the intent, the numbers fall back to 0 and annotationAction and
     * menuList to null.
     */
    public void initData() {
        allList = new ArrayList<CustomerInfo>();
        menuList = new ArrayList<MapMenu>();
        /** 接收上一个界面的入参 */
        mapZoomLevel = getIntent().getIntExtra("mapZoomLevel", 0);
        distance = getIntent().getIntExtra("distance", 0);
        annotationAction = getIntent().getStringExtra("annotationAction");
        menuList = (List<MapMenu>) getIntent().getSerializableExtra("menuList");
        adapter = new CustAdapter(allList, this);
        custListView.setAdapter(adapter);
    }

    /**
     * 初始化百度地图
     */
    private void initMap() {
        mMapView.showZoomControls(false);//是否显示缩放控件
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMyLocationEnabled(true);// 开启定位图层
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); //设置地图类型，正常地图模式。
        //设置定位图层配置信息，只有先允许定位图层后设置定位图层配置信息才会生效，参见 setMyLocationEnabled(boolean)
        //locationMode: 定位图层显示方式，LocationMode.NORMAL 普通态
        //enableDirection： 是否允许显示方向信息
        //customMarker：用户自定义定位图标
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, true, null));

        setBaiduMapZoom(mapZoomLevel);//设置地图缩放级别
    }

    //设置百度地图的缩放级别
    private void setBaiduMapZoom(float mapZoomLevel) {
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(mapZoomLevel);
        mBaiduMap.setMapStatus(msu);
    }

    /**
     * Each call creates a new BaiDuLocationCallBack that starts locating immediately; the location
     * button calls this again to re-centre the map and reload customers.
     */
    public void refreshBasedOnLoc() {
        new BaiDuLocationCallBack(this, true, new BaiDuLocationCallBack.ReceiveLocationBaseBD() {
            @Override
            public void receiveLocation(BDLocation receiveLocation) {
                // The location may be null when its type was rejected; it is passed on to MapUtil
                // exactly as received.
                MapUtil.setMapCenterByMyLoc(mBaiduMap, receiveLocation);//设置百度地图中心位置
                MapUtil.showOverlay(mBaiduMap, distance, receiveLocation);

                currentLocation = receiveLocation;

                MapUtil.getRangeByLocRoughly(receiveLocation, distance);
                // The customer request runs off the main thread, its URL comes from a string
                // resource, and the result is applied in onPostExecute.
                new CustAsync().execute(getString(R.string.ws_ip_data_request));
            }

            @Override
            public void onError(String msg) {
            }
        });
    }

    /**
     * 百度地图生命周期
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();//销毁百度地图
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
            case R.id.title_bar_right:
                changeShowType();
                break;
            case R.id.downloadMapImgBtn:
                OfflineBaiduMapActivity.actionStart(this);
                break;
            case R.id.locationImgBtn:
                refreshBasedOnLoc();
                break;
        }
    }

    /**
     * Switches based on whether the map layout is currently visible, showing the other layout and
     * updating the button and title text to match.
     */
    private void changeShowType() {
        if (mapLayout.getVisibility() == View.VISIBLE) {
            mapLayout.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);
            rightBtn.setText("地图");
            titleTv.setText("客户列表");
        } else {
            mapLayout.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
            rightBtn.setText("列表");
            titleTv.setText("地图");
        }
    }

    @Override
    public void releaseMemory() {
        System.gc();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_map;
    }

    /**
     * This activity handles the clicks of all four buttons and the marker taps; onClick dispatches
     * them by view id.
     */
    @Override
    protected void bindListener() {
        localLocationImgBtn.setOnClickListener(this);//返回当前位置
        downloadMapImgBtn.setOnClickListener(this);//下载百度地图
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        mBaiduMap.setOnMarkerClickListener(this);
    }

    /**
     * Clears the same listeners that bindListener set, so the views and the map no longer refer to
     * this activity.
     */
    @Override
    protected void unbindListener() {
        localLocationImgBtn.setOnClickListener(null);
        downloadMapImgBtn.setOnClickListener(null);
        leftBtn.setOnClickListener(null);
        rightBtn.setOnClickListener(null);
        mBaiduMap.setOnMarkerClickListener(null);
    }

    /**
     * 显示地图"感兴趣"点的图标
     */
    public void showCover(List<CustomerInfo> custInfo, int iconType) {
        int icon = 0;
        switch (iconType) {
            case 0:
                icon = R.drawable.in_food;
                break;
            case 1:
                icon = R.drawable.in_drik;
                break;
            case 2:
                icon = R.drawable.in_common;
                break;
            case 3:
                icon = R.drawable.un_food;
                break;
            case 4:
                icon = R.drawable.un_drik;
                break;
            case 5:
                icon = R.drawable.un_common;
                break;
            default:
                break;
        }
        for (int i = 0; i < custInfo.size(); i++) {
            String longitude = custInfo.get(i).getLongitude();
            String latitude = custInfo.get(i).getLatitude();
            if (longitude == null || latitude == null || longitude.equals("") || latitude.equals(""))
                continue;
            // Coordinates are stored as strings and parsed here; LatLng takes latitude first.
            LatLng cust = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            if (MapUtil.getTwoPointDistance(cust, currentLocation) > 1000)
                continue;
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(cust).icon(bitmap);
            // 实例化一个marker对象并设置其相关信息
            Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            // 把CustomerInfo对象放在Marker中,以便点击marker获取详细信息
            bundle.putSerializable("custInfo", custInfo.get(i));
            mMarker.setExtraInfo(bundle);
        }
    }

    /**
     * marker点击时触发此方法
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        CustomerInfo custInfo = (CustomerInfo) marker.getExtraInfo().get(
                "custInfo");
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = inflater.inflate(R.layout.layout_pop_infowindow,
                null);
        TextView text_scan = (TextView) popUpView.findViewById(R.id.text_scan);
        LinearLayout popLayout = (LinearLayout) popUpView
                .findViewById(R.id.pop_infowindow);
        text_scan.setText(custInfo.getCustName());

        LatLng ll = marker.getPosition();

        // The anchor is raised 50 screen pixels by converting the position to a screen point,
        // moving it up and converting back. The InfoWindow then applies a further -47 pixel Y
        // offset, so the popup sits clear of the marker icon.
        Point p = mBaiduMap.getProjection().toScreenLocation(ll);
        p.y -= 50;
        LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
        /** param1:View 需要展示的View对象
         * param2:LatLng 展示View对象的经纬度
         * param3:int 展示View对象时相对于地理位置经纬度的Y轴位移量（屏幕像素）
         */
        InfoWindow mInfoWindow = new InfoWindow(popUpView, llInfo, -47);

        // Tapping the popup closes it.
        popLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBaiduMap.hideInfoWindow();
            }
        });
        mBaiduMap.showInfoWindow(mInfoWindow);
        return true;
    }

    /**
     * Downloads customer data on a background thread and applies it to the map and list on the
     * main thread.
     */
    class CustAsync extends AsyncTask<String, Void, Map<String, List<CustomerInfo>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Map<String, List<CustomerInfo>> doInBackground(String... urls) {
            // The response text is parsed by CommonUtil into customer lists keyed by category
            // name.
            String httpResp = NetUtils.httpGet(urls[0]);
            return CommonUtil.getCustInfo(httpResp);
        }

        @Override
        protected void onPostExecute(Map<String, List<CustomerInfo>> result) {
            // Draws the six categories in the same order as icon types 0 to 5, so these keys must
            // match the ones CommonUtil.getCustInfo produces.
            showCover(result.get("inFoodArray"), 0);
            showCover(result.get("inDrikArray"), 1);
            showCover(result.get("inCommonArray"), 2);
            showCover(result.get("unFoodArray"), 3);
            showCover(result.get("unDrikArray"), 4);
            showCover(result.get("unCommonArray"), 5);

            // The list receives every customer from all six categories, including those left off
            // the map for being too far away or lacking coordinates.
            allList.clear();
            allList.addAll(result.get("inFoodArray"));
            allList.addAll(result.get("inDrikArray"));
            allList.addAll(result.get("inCommonArray"));
            allList.addAll(result.get("unFoodArray"));
            allList.addAll(result.get("unDrikArray"));
            allList.addAll(result.get("unCommonArray"));
            adapter.notifyDataSetChanged();

            super.onPostExecute(result);
        }
    }

}
