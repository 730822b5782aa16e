/*
 * Shows a map centred on the device location, with markers for the stores within 1000 m that are
 * read from a local database, and a pop-out menu of actions: store list, new store, refresh, scan
 * sign-in, data sync, offline map and close. initialization runs initData, initView,
 * refreshBasedOnLoc and registerReceiver in that order. Each location fix centres the map and
 * calls showOverlay, which blocks on OverlayCallable running on a worker thread. That callable
 * fills the shared store lists and marker descriptors, which showOverlay recycles once the markers
 * are placed. Menu clicks post codes to handlerUI. Sync probes the current server address, then
 * each address in ConfigSync.getIPs, through handlerSync. Picking a store runs a role check on a
 * worker thread before opening the store screen.
 */
package com.cytarix.pec.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.cytarix.framework.sync.SyncOperation;
import com.cytarix.framework.sync.config.ConfigSync;
import com.cytarix.framework.sync.entity.SyncInfo;
import com.cytarix.pec.adapter.ConSaleListAdapter;
import com.cytarix.pec.base.AbstractBaseActivity;
import com.cytarix.pec.h5.R;
import com.cytarix.pec.location.BDLocationCallBack;
import com.cytarix.pec.logic.ManagerDB;
import com.cytarix.pec.map.OfflineBaiduMapActivity;
import com.cytarix.pec.model.OverlayEntity;
import com.cytarix.pec.model.SalePointEntity;
import com.cytarix.pec.model.UserInfoEntity;
import com.cytarix.pec.util.AppUtils;
import com.cytarix.pec.util.FunAnimationUtils;
import com.cytarix.pec.util.NetUtils;
import com.cytarix.pec.util.OverlayUtils;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import singlewolf.logtofile.Log;

/**
 * Implements both OverlayUtils delegates so marker taps come back here; handleSaleScan opens the
 * tapped store.
 */
public class MenuSalePointActivity extends AbstractBaseActivity implements OverlayUtils.DelegateSaleScan, OverlayUtils.DelegateCustVisit {
    /**
     * The only action registerReceiver listens for; a local broadcast carrying the int extra
     * RefreshMap = 1 refreshes the map.
     */
    public static final String ACTION_RESULT_BROADCAST = "com.cytarix.pec.ui.SALEPOINT_RESULT_BRODCAST";
    private Context mContext;
    /**
     * Opened in initData and closed in onDestroy; it is queried from the worker threads in
     * OverlayCallable and ConSalepointStart.
     */
    private ManagerDB mDB;
    /**
     * Supplies login id, password, role id and dept code to the sync setup and the store
     * permission check; it is cleared in onDestroy.
     */
    private UserInfoEntity mUserInfo;
    /**
     * 测试ip 重试次数
     */
    private int mTryIpCount;
    /**
     * Created lazily by showProgressDialog; closeProgressDialog sets it to null, so the next show
     * builds a new dialog.
     */
    private CustomProgress mProgressDialog;
    /**
     * Stays true until the first successful fix has been drawn; showOverlay reads it to choose
     * between building OverlayUtils and only refreshing it.
     */
    private boolean mIsFirstLoc;
    /**
     * 地图
     */
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    /**
     * This same list instance is handed to OverlayUtils; later refreshes clear and refill it in
     * place, then call notifyDataChanged, so it must never be replaced by a new list.
     */
    private List<OverlayEntity> mOverlayList;
    /**
     * The marker descriptors are built by OverlayCallable on a worker thread and recycled at the
     * end of showOverlay after the markers are placed; each refresh builds fresh ones.
     */
    private BitmapDescriptor mBitmapMarkDrink;
    private BitmapDescriptor mBitmapMarkFood;
    private BitmapDescriptor mBitmapMarkCommon;
    /**
     * Set only when some store in range also appears in the no-charge list, so it can be null;
     * showOverlay checks for that before recycling it.
     */
    private BitmapDescriptor mBitmapMarkNoCharge;
    /**
     * Stores in range, in query order; OverlayCallable adds one overlay per entry in that order,
     * and handleSaleScan looks a store up by index here.
     */
    private List<SalePointEntity> mConSaleList;
    /**
     * Only the CUST_ID values are used, to decide which stores get the no-charge marker.
     */
    private List<SalePointEntity> mConSaleNoChargeList;
    /**
     * The list currently bound to the ListView adapter; item clicks resolve their position against
     * it, so it must change together with the adapter.
     */
    private List<SalePointEntity> mShownConSaleList;
    private OverlayUtils mOverlayUtil;
    /**
     * 功能菜单
     */
    private ListView mCustListView;
    private RelativeLayout mButtonsWrapper;
    private RelativeLayout mTextViewsWrapper;
    private RelativeLayout mButtonsShowHideButton;
    private ImageView mButtonsShowHideButtonIcon;
    /**
     * Flipped after each show/hide click, so the next click plays the opposite animations.
     */
    private boolean mIsButtonShow;
    /**
     * Built lazily the first time message 294 arrives and reused after that.
     */
    private LayoutAnimationController layoutAnimation;
    /**
     * 本地广播
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter mIntentFilter;
    /**
     * Registered in registerReceiver and unregistered in onDestroy.
     */
    private DataHandleReceiver mDataHandleReceiver;

    @SuppressLint("HandlerLeak")
    private final Handler handlerUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The menu buttons send 288 to 293 (see bindMultiFunctionOnClickListener). This handler
            // was created on the thread that built the activity, so these cases run on that
            // thread's looper.
            switch (msg.what) {
            /**刷新地图附近门店位置*/
                case 290:
                    // Requests a fresh location; the callback re-centres the map and rebuilds the
                    // markers. DataHandleReceiver also triggers this case.
                    refreshBasedOnLoc();
                    break;
            /**打开离我最近的门店列表*/
                case 288:
                    mCustListView.setVisibility(View.VISIBLE);
                    // The shown list is set before the adapter is created, so item-click positions
                    // index the same data the rows display.
                    mShownConSaleList = mConSaleList;
                    ConSaleListAdapter adapter = new ConSaleListAdapter(mContext, mShownConSaleList);
                    mCustListView.setAdapter(adapter);
                    break;
                case 289:
                    NewSalepointActivity.actionStart(mContext);
                    break;
            /**打开扫码签到门店*/
                case 291:
                    ScanSalepointActivity.actionStart(mContext);
                    break;
            /**数据同步*/
                case 292:
                    dataSync();
                    break;
            /**打开离线地图*/
                case 293:
                    OfflineBaiduMapActivity.actionStart(mContext);
                    break;
            /**列表*/
                case 294:
                    if (null == layoutAnimation) {
                        // A delay of 0.5 starts each row's animation half an animation duration
                        // after the previous row's, which staggers the rows.
                        layoutAnimation = new LayoutAnimationController(AnimationUtils.loadAnimation(MenuSalePointActivity.this, R.anim.list_animation), 0.5f);
                    }
                    mCustListView.setLayoutAnimation(layoutAnimation);
                    break;
            }
        }
    };


    /**
     * Plain explicit intent with no extras; the screen loads everything from the location and the
     * database.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, MenuSalePointActivity.class);
        context.startActivity(intent);
    }

    /**
     * initData must run first because initView and the location request use mContext and
     * mOverlayList; refreshBasedOnLoc needs the map that initView sets up; the receiver is
     * registered last.
     */
    @Override
    protected void initialization() {
        super.initialization();
        initData();
        initView();
        refreshBasedOnLoc();
        registerReceiver();
    }

    private void initData() {
        // Starts the sync retry counter at zero.
        mTryIpCount = 0;
        mIsFirstLoc = true;
        mIsButtonShow = false;
        // mContext must be set before ManagerDB and AppUtils.getUserInfo receive it.
        mContext = this;
        mDB = new ManagerDB(mContext);
        mUserInfo = AppUtils.getUserInfo(mContext);
        mOverlayList = new ArrayList<OverlayEntity>();
    }

    private void initView() {
        initMap();
        FunAnimationUtils.initOffset(mContext);
        mButtonsWrapper = (RelativeLayout) findViewById(R.id.composer_buttons_wrapper);
        mTextViewsWrapper = (RelativeLayout) findViewById(R.id.composer_TVs_wrapper);
        mButtonsShowHideButton = (RelativeLayout) findViewById(R.id.composer_buttons_show_hide_button);
        mButtonsShowHideButtonIcon = (ImageView) findViewById(R.id.composer_buttons_show_hide_button_icon);
        mCustListView = (ListView) findViewById(R.id.cust_listview);
        // Tapping a row opens that store via ConSalepointStart, which also hides the list.
        mCustListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConSalepointStart(mShownConSaleList.get(position));
            }
        });
    }

    /**
     * 初始化地图
     */
    private void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        // Hides the zoom controls; the zoom is set in code to 15 below.
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // The location layer must be enabled for setMyLocationData in setMapCenterByMyLoc to show
        // the device position.
        mBaiduMap.setMyLocationEnabled(true);
        /**设置地图类型*/
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        /**设置定位图标*/
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null));
        setBaiduMapZoom(15.0f);
    }

    /**
     * 设置BaiduMap Zoom
     *
     * @param zoom
     */
    private void setBaiduMapZoom(float zoom) {
        // zoomTo sets an absolute zoom level rather than a relative step.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(zoom);
        mBaiduMap.setMapStatus(msu);
    }

    private void refreshBasedOnLoc() {
        // Location arrives in receiveLocation. A null location or a null map view only shows a
        // toast. onError does nothing, so an error reported there leaves the map as it was, with
        // no message.
        new BDLocationCallBack(mContext, true, new BDLocationCallBack.ReceiveLocationBaseBD() {
            @Override
            public void receiveLocation(BDLocation receiveLocation) {
                if (null != receiveLocation && null != mMapView) {
                    setMapCenterByMyLoc(receiveLocation);
                    showOverlay(receiveLocation);
                    // The flag is cleared only after showOverlay has run, so the first fix builds
                    // OverlayUtils and every later fix reuses it.
                    if (mIsFirstLoc) {
                        mIsFirstLoc = false;
                    }
                } else {
                    ToastUtils.showToast(mContext, "定位失败，请重新刷新地图！");
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 将BaiduMap中心置于当前位置
     *
     * @param receiveLocation
     */
    protected void setMapCenterByMyLoc(BDLocation receiveLocation) {
        /** 以当前位置为中心 */
        MyLocationData locData = new MyLocationData.Builder().latitude(receiveLocation.getLatitude()).longitude(receiveLocation.getLongitude()).build();
        // setMyLocationData moves the location marker; animateMapStatus then pans the camera to
        // the same point.
        mBaiduMap.setMyLocationData(locData);
        /** 将本地图移动至当前位置 */
        LatLng ll = new LatLng(receiveLocation.getLatitude(), receiveLocation.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);

    }

    /**
     * Runs after each successful fix: reloads nearby stores, updates the markers, draws the 1000 m
     * circle around the fix, then recycles the descriptors built for this load.
     */
    protected void showOverlay(BDLocation receiveLocation) {
        /**地图标注*/
        if (mIsFirstLoc) {
            // First fix: the delegates are attached before showOverlay, so marker taps reach
            // handleSaleScan from the start.
            mOverlayList.addAll(getConSalesByLoc(receiveLocation));
            mOverlayUtil = new OverlayUtils(mContext, mBaiduMap, mOverlayList, false);
            mOverlayUtil.setDelegateSaleScan(this);
            mOverlayUtil.setDelegateCustVisit(this);
            mOverlayUtil.showOverlay();
        } else {
            // Later fixes refill the list OverlayUtils already holds, then notify it instead of
            // creating a new helper.
            mOverlayList.clear();
            mOverlayList.addAll(getConSalesByLoc(receiveLocation));
            mOverlayUtil.notifyDataChanged();
        }
        /**1000m范围的距离*/
        mBaiduMap.addOverlay(getCirclePop(receiveLocation));
        /**定位临时图标回收*/
        mBitmapMarkDrink.recycle();
        mBitmapMarkFood.recycle();
        mBitmapMarkCommon.recycle();
        if (null != mBitmapMarkNoCharge) {
            mBitmapMarkNoCharge.recycle();
        }
    }

    /**
     * Submits OverlayCallable to a new cached pool and blocks on Future.get, so the caller waits
     * for the database queries and bitmap drawing. If get throws, it returns null. The pool is
     * shut down in finally so its thread can end.
     */
    private List<OverlayEntity> getConSalesByLoc(BDLocation loc) {
        List<OverlayEntity> overlayList = null;
        CountDownLatch countDown = new CountDownLatch(1);
        ExecutorService exe = Executors.newCachedThreadPool();
        Future<List<OverlayEntity>> result = exe.submit(new OverlayCallable(loc));
        try {
            overlayList = result.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            exe.shutdown();
            countDown.countDown();
        }

        try {
            countDown.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return overlayList;
    }


    /**
     * 通过地理位置获取指定范围
     *
     * @param loc
     * @param radius
     */
    private String[] getRangeByLocRoughly(BDLocation loc, int radius) {
        double ranges[] = null;
        String rangeStr[] = null;
        if (null != loc) {
            double PI = 3.14;
            double latitude = loc.getLatitude();
            double longitude = loc.getLongitude();
            // latitude的range
            double metersPerDegree = (24901 * 1609) / 360.0;
            double radiusMeters = radius;
            double dpmLat = 1 / metersPerDegree;
            // This is the degree span of radius metres. For radius = 1000 it is 1000 / 111,293.6,
            // about 0.008985 degrees each side of the latitude.
            double radiusLat = dpmLat * radiusMeters;
            double minLat = latitude - radiusLat;
            double maxLat = latitude + radiusLat;

            // longitude的range
            double mpdLng = metersPerDegree * Math.cos(latitude * (PI / 180));
            double dpmLng = 1 / mpdLng;
            double radiusLng = dpmLng * radiusMeters;
            double minLng = longitude - radiusLng;
            double maxLng = longitude + radiusLng;
            // The array order here is the order of the returned strings and of what the database
            // queries receive.
            ranges = new double[]{minLat, minLng, maxLat, maxLng};
            rangeStr = new String[4];
            for (int i = 0; i < 4; i++) {
                rangeStr[i] = String.valueOf(ranges[i]);
            }
        }

        return rangeStr;
    }


    /**
     * useSeriesIcon true picks the icon by series: "2" drink, "1" food, anything else common. useSeriesIcon
     * false always uses the no-charge icon. The text label follows the series either way.
     */
    private Bitmap getMarkerBitmap(String series, boolean useSeriesIcon) {
        Bitmap bitmap;
        String text;
        if (useSeriesIcon) {
            if (TextUtils.equals("2", series)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_drink);
                text = "饮";
            } else if (TextUtils.equals("1", series)) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_food);
                text = "食";
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_common);
                text = "共";
            }
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_map_nocharge);
            if (TextUtils.equals("2", series)) {
                text = "饮";
            } else if (TextUtils.equals("1", series)) {
                text = "食";
            } else {
                text = "共";
            }
        }

        // Draws onto a new ARGB_8888 bitmap the same size as the icon, so the text overlay leaves
        // the decoded resource untouched.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);// 背景图片
        Canvas canvasTmp = new Canvas(newBitmap);
        canvasTmp.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        // 设置颜色
        p.setColor(Color.WHITE);
        // 设置文字大小
        p.setTextSize(24);
        /**把原始图片绘制到背景*/
        canvasTmp.drawBitmap(bitmap, 0, 0, p);
        /**添加上图层*/
        canvasTmp.drawText(text, bitmap.getWidth() / 13 * 5, bitmap.getHeight() / 15 * 7, p);
        canvasTmp.save(Canvas.ALL_SAVE_FLAG);
        canvasTmp.restore();
        // The decoded source is recycled once copied; the caller owns the returned bitmap and
        // wraps it in a BitmapDescriptor.
        bitmap.recycle();
        return newBitmap;
    }


    /**
     * 当前所在位置的半径
     */
    private OverlayOptions getCirclePop(BDLocation location) {
        /**以当前位置为圆心*/
        LatLng centerLoc = new LatLng(location.getLatitude(), location.getLongitude());
        // The 1000 m radius matches the radius OverlayCallable passes to the store queries. The
        // stroke is 5 wide and uses the same colour value as the fill.
        return new CircleOptions().center(centerLoc).radius(1000).stroke(new Stroke(5, 0x20B2AAFF)).fillColor(0x20B2AAFF);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_menu_sale_point;
    }

    @Override
    protected void bindListener() {
        // Listeners are attached here and removed in unbindListener, keeping the two sets in step.
        bindMultiFunctionOnClickListener();
    }

    @Override
    protected void unbindListener() {
        unbindMultiFunctionOnClickListener();
    }

    /**
     * Clears the show/hide toggle and the seven child buttons bound in
     * bindMultiFunctionOnClickListener.
     */
    private void unbindMultiFunctionOnClickListener() {
        mButtonsShowHideButton.setOnClickListener(null);
        // These indices must match the ones bound in bindMultiFunctionOnClickListener.
        mButtonsWrapper.getChildAt(0).setOnClickListener(null);
        mButtonsWrapper.getChildAt(1).setOnClickListener(null);
        mButtonsWrapper.getChildAt(2).setOnClickListener(null);
        mButtonsWrapper.getChildAt(3).setOnClickListener(null);
        mButtonsWrapper.getChildAt(4).setOnClickListener(null);
        mButtonsWrapper.getChildAt(5).setOnClickListener(null);
        mButtonsWrapper.getChildAt(6).setOnClickListener(null);
    }

    /**
     * Child index to action: 0 sends 288 (store list), 1 sends 289 (new store), 2 sends 290
     * (refresh), 3 sends 291 (scan), 4 sends 292 (sync), 5 sends 293 (offline map), and 6 closes
     * the screen. The layout must give mButtonsWrapper at least seven children.
     */
    private void bindMultiFunctionOnClickListener() {
        mButtonsShowHideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When hidden, the buttons and their labels animate in over 300 ms and the icon
                // rotates; otherwise both animate out and the icon rotates back to 0.
                if (!mIsButtonShow) {
                    FunAnimationUtils.startAnimationsIn(mButtonsWrapper, 300, 1);
                    mButtonsShowHideButtonIcon.startAnimation(FunAnimationUtils.getRotateAnimation(0.0f, -270.0f, 300));
                    FunAnimationUtils.startAnimationsIn(mTextViewsWrapper, 300, 2);
                    mButtonsShowHideButtonIcon.startAnimation(FunAnimationUtils.getRotateAnimation(0.0f, -225.0f, 300));
                } else {
                    FunAnimationUtils.startAnimationsOut(mButtonsWrapper, 300, 1);
                    mButtonsShowHideButtonIcon.startAnimation(FunAnimationUtils.getRotateAnimation(-270, 0, 300));
                    FunAnimationUtils.startAnimationsOut(mTextViewsWrapper, 300, 2);
                    mButtonsShowHideButtonIcon.startAnimation(FunAnimationUtils.getRotateAnimation(-270, 0, 300));
                }
                mIsButtonShow = !mIsButtonShow;
            }
        });
        mButtonsWrapper.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(288);
            }
        });
        mButtonsWrapper.getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(289);
            }
        });
        mButtonsWrapper.getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(290);
            }
        });
        mButtonsWrapper.getChildAt(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(291);
            }
        });
        mButtonsWrapper.getChildAt(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(292);
            }
        });
        mButtonsWrapper.getChildAt(5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handlerUI.sendEmptyMessage(293);
            }
        });
        mButtonsWrapper.getChildAt(6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    /*******数据同步************************************************************/
    @SuppressLint("HandlerLeak")
    private final Handler handlerSync = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 292:
                    uploadSyncData();
                    break;
                case 293:
                    closeProgressDialog();
                    ToastUtils.showCenterToast(mContext, R.string.message_net_error);
                    break;
                case 294:
                    closeProgressDialog();
                    /**验证同步结果*/
                    Bundle bundle = msg.getData();
                    boolean syncRes = bundle.getBoolean("SUCCESSFUL");
                    if (syncRes) {
                        showSyncResult(syncRes, "");
                    } else {
                        showSyncResult(syncRes, bundle.getString("ERROR").toString());
                    }
                    break;
                case 291:
                    // closeProgressDialog sets the field to null, so showProgressDialog then
                    // creates a new dialog carrying the new message.
                    closeProgressDialog();
                    Bundle data = msg.getData();
                    String message = data.getString("msg");
                    showProgressDialog(message);
                    break;
                case 296:
                    // The first probe uses the current IP without counting. Each retry takes the
                    // next entry of ConfigSync.getIPs in order. Callers check mTryIpCount < size
                    // before sending 296, so the index stays in range. The count is reset in
                    // initData and at the start of each sync.
                    String tryIP = ConfigSync.getIPs.get(mTryIpCount++);
                    uploadSyncBaseOnNet(tryIP);
                    break;
            }
        }
    };

    /**
     * 数据同步操作
     */
    protected void dataSync() {
        // Checks the network first, then shows the progress dialog, resets the retry count, and
        // probes the current address.
        if (!NetUtils.isConnected(mContext)) {
            ToastUtils.showCenterToast(mContext, R.string.message_net_error);
            return;
        }
        showProgressDialog("数据上传中，请等待...");
        mTryIpCount = 0;
        uploadSyncBaseOnNet(NetUtils.getCurrentIP(mContext));
    }

    private void uploadSyncBaseOnNet(final String ip) {
        StringBuilder netTestAddress = new StringBuilder();
        netTestAddress.append("http://").append(ip).append(NetUtils.getNetTestUrl());
        NetUtils.sendHttpRequest(netTestAddress.toString(), new NetUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                if (NetUtils.FLAG_NET_WORK.equals(response)) {
                    handlerSync.sendEmptyMessage(292);
                } else {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        handlerSync.sendEmptyMessage(296);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerSync.sendEmptyMessage(293);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }

            @Override
            public void onError(boolean err) {
                // Only err = true continues the chain; false posts no message.
                if (err) {
                    if (mTryIpCount < ConfigSync.getIPs.size()) {
                        handlerSync.sendEmptyMessage(296);
                        Log.i("NetWork Test:" + ip);
                    } else {
                        handlerSync.sendEmptyMessage(293);
                        Log.i("NetWork Test :All IP' NetWork Is Break !");
                    }
                }
            }
        });
    }

    /**
     * 上传同步数据
     */
    private void uploadSyncData() {
        // 配置同步参数信息
        SyncInfo syncInfo = setSyncInfo();
        //同步
        SyncOperation syncOperation = new SyncOperation(getApplicationContext(), handlerSync, false, true, syncInfo);
        syncOperation.execute();
    }

    /**
     * 同步基础参数配置
     *
     * @return
     */
    protected SyncInfo setSyncInfo() {
        SyncInfo syncInfo = new SyncInfo();
        syncInfo.setCompanyName("pec");
        // The login id fills both the employee id and the employee code.
        syncInfo.setEmpId(mUserInfo.getLoginId());
        syncInfo.setPwd(mUserInfo.getPassWord());
        syncInfo.setEmpCode(mUserInfo.getLoginId());
        syncInfo.setPackageName(ConfigSync.key_sync_base);
        return syncInfo;
    }

    /**
     * 同步结果
     */
    protected void showSyncResult(boolean syncRes, String reason) {
        String message;
        if (syncRes) {
            message = "数据同步成功！";
        } else {
            message = String.format("数据同步失败：%s", reason).toString();
        }

        // The OK button only dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setTitle("同步结果")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage(message)
                .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }

    /**
     * 显示数据同步 ProgressDialog
     *
     * @param message
     */
    protected void showProgressDialog(String message) {
        // Reuses an existing dialog by updating its message; otherwise creates one that cannot be
        // cancelled by the user.
        if (mProgressDialog == null) {
            mProgressDialog = CustomProgress.createProgress(this, message, false, null);
        } else {
            mProgressDialog.setMessage(message);
        }
        mProgressDialog.show();
    }

    /**
     * 关闭
     */
    protected void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }


    @Override
    public void releaseMemory() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops refresh broadcasts before the map and database are torn down, since a late
        // broadcast would start a refresh on them.
        mLocalBroadcastManager.unregisterReceiver(mDataHandleReceiver);
        // 退出时销毁定位
        mBaiduMap.setMyLocationEnabled(false);
        // MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
        mMapView.onDestroy();
        mUserInfo.clear();
        mDB.closeDB();
    }

    /**
     * DelegateCustVisit
     */
    @Override
    public void handleCustVisit(int index, String key) {

    }

    /**
     * The index is looked up in mConSaleList, whose order matches the overlays built by
     * OverlayCallable.
     */
    @Override
    public void handleSaleScan(int index, String key) {
        ConSalepointStart(mConSaleList.get(index));
    }

    /**
     * Hides the store list and, for a non-null store, works out on a worker thread whether the
     * user is limited. The calling thread waits on the latch until that thread finishes. The
     * result goes to ConSalepointActivity in a Bundle as operate_limit and operate_tip. A null
     * store only hides the list.
     */
    private void ConSalepointStart(final SalePointEntity salePoint) {
        mCustListView.setVisibility(View.GONE);
        if (null != salePoint) {
            final Bundle bundle = new Bundle();
            /**如果是代表，检测是否在所属门店列表中*/
            final CountDownLatch countDown = new CountDownLatch(1);
            ExecutorService exe = Executors.newCachedThreadPool();
            exe.execute(new Runnable() {
                // Defaults mean no limit; each role branch below can override both values.
                boolean isOperateLimit = false;
                int tipResourceId = R.string.message_no_limit;

                @Override
                public void run() {
                    // For the first role id, the user is limited unless they are in charge of the
                    // store. For the second, they are limited unless their dept matches the
                    // store's. Any other role is always limited.
                    if (TextUtils.equals("262626832708f971012709550ac6000c", mUserInfo.getRoleId())) {
                        /**检查是该代表的门店*/
                        if (!mDB.isInCharge(salePoint.getCUST_ID(), mUserInfo.getLoginId())) {
                            isOperateLimit = true;
                            tipResourceId = R.string.message_limit_charge;
                        }
                    } else if (TextUtils.equals("2626268328155cc601281dc7fca20088", mUserInfo.getRoleId())) {
                        /**检查是相同部门的人员管理门店*/
                        if (!mDB.isSameDept(mUserInfo.getDeptCode(), salePoint.getCUST_ID())) {
                            isOperateLimit = true;
                            tipResourceId = R.string.message_limit_dept;
                        }
                    } else {
                        /**其他角色的不能操作*/
                        isOperateLimit = true;
                        tipResourceId = R.string.message_limit_other;
                    }
                    bundle.putBoolean("operate_limit", isOperateLimit);
                    bundle.putInt("operate_tip", tipResourceId);
                    // Counting down after both bundle writes means the waiting thread sees them
                    // once await returns, because the latch gives that ordering.
                    countDown.countDown();
                }
            });
            exe.shutdown();
            try {
                countDown.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs after await returns, including after an interruption, so the screen opens
            // either way.
            ConSalepointActivity.actionStart(mContext, salePoint, bundle);
        }
    }


    /**
     * Uses LocalBroadcastManager, so only broadcasts sent inside this app's process reach the
     * receiver.
     */
    private void registerReceiver() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(ACTION_RESULT_BROADCAST);
        mDataHandleReceiver = new DataHandleReceiver();
        mLocalBroadcastManager.registerReceiver(mDataHandleReceiver, mIntentFilter);
    }

    class DataHandleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, so only an explicit RefreshMap of 1 triggers a refresh.
            if (intent.getIntExtra("RefreshMap", 0) == 1) {
                handlerUI.sendEmptyMessage(290);
            }
        }
    }

    /**
     * Runs on the pool thread from getConSalesByLoc. It writes the shared fields mConSaleList,
     * mConSaleNoChargeList and the marker descriptors, which showOverlay and handleSaleScan read
     * after Future.get has returned.
     */
    public class OverlayCallable implements Callable<List<OverlayEntity>> {
        private final BDLocation loc;

        public OverlayCallable(BDLocation loc) {
            this.loc = loc;
        }

        @Override
        public List<OverlayEntity> call() throws Exception {
            List<OverlayEntity> overlayList = new ArrayList<OverlayEntity>();
            // Both queries get the same location, the 1000 m radius and the rough bounding box.
            String[] range = getRangeByLocRoughly(loc, 1000);
            mConSaleList = mDB.getConSaleList(loc, 1000, range);
            mConSaleNoChargeList = mDB.getConSaleNoChargeList(loc, 1000, range);
            // The three series descriptors are built once per load and shared by every matching
            // marker.
            mBitmapMarkDrink = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("2", true));
            mBitmapMarkFood = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("1", true));
            mBitmapMarkCommon = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("3", true));
            for (SalePointEntity consale : mConSaleList) {
                OverlayEntity ol = new OverlayEntity();
                LatLng latlng = new LatLng(consale.getLATITUDE(), consale.getLONGITUDE());
                ol.setLatlng(latlng);
                ol.setKey(consale.getCUST_ID());
                ol.setDescription(consale.getCUST_NAME());
                boolean useSeriesIcon = true;
                // A store whose CUST_ID is in the no-charge list gets the no-charge icon with its
                // series label. For example, series "1" gives getMarkerBitmap("1", false): the
                // no-charge icon with the food label. A new descriptor is built for each match,
                // and the field keeps the last one.
                for (SalePointEntity consaleNoCharge : mConSaleNoChargeList) {
                    if (TextUtils.equals(consale.getCUST_ID(), consaleNoCharge.getCUST_ID())) {
                        useSeriesIcon = false;
                        if (TextUtils.equals(consale.getSERIES(), "2")) {
                            mBitmapMarkNoCharge = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("2", useSeriesIcon));
                        } else if (TextUtils.equals(consale.getSERIES(), "1")) {
                            mBitmapMarkNoCharge = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("1", useSeriesIcon));
                        } else {
                            mBitmapMarkNoCharge = BitmapDescriptorFactory.fromBitmap(getMarkerBitmap("3", useSeriesIcon));
                        }
                        ol.setBitmap(mBitmapMarkNoCharge);
                    }
                }
                // Stores with no match fall back to the shared drink, food or common descriptor by
                // series; any series other than "2" or "1" gets common.
                if (useSeriesIcon) {
                    if (TextUtils.equals(consale.getSERIES(), "2")) {
                        ol.setBitmap(mBitmapMarkDrink);
                    } else if (TextUtils.equals(consale.getSERIES(), "1")) {
                        ol.setBitmap(mBitmapMarkFood);
                    } else {
                        ol.setBitmap(mBitmapMarkCommon);
                    }
                }
                overlayList.add(ol);
            }
            return overlayList;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // While the store list is visible, the back key hides it and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustListView.getVisibility() == View.VISIBLE) {
            mCustListView.setVisibility(View.GONE);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

}
