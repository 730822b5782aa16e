/*
 * Gets a single location fix from the Baidu location SDK and passes it to a ReceiveLocationBaseBD
 * supplied by the caller. The constructor creates the LocationClient, applies the options from
 * initLocation, registers the inner listener and calls start at once, so creating an instance is
 * enough to begin locating. The listener forwards only GPS and network fixes to sendLocation.
 * sendLocation checks the result with showLocationReturn, passes the location or null to the
 * receiver, then stops the client, so each start yields at most one delivery.
 */
package com.cytarix.pec.map;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cytarix.pec.view.CustomProgress;

import singlewolf.logtofile.Log;

/**
 * 百度地图定位返回类
 */
public class BaiDuLocationCallBack {

    /**
     * Receiver of the outcome; on the success path sendLocation checks it for null before calling
     * it.
     */
    private ReceiveLocationBaseBD mReceiveLocation;

    private Context mContext;
    private CustomProgress mProgressDialog;

    /**
     * Callback contract for users of this class; results arrive through receiveLocation, and null
     * means showLocationReturn rejected the fix.
     */
    public interface ReceiveLocationBaseBD {
        public void receiveLocation(BDLocation location);

        public void onError(String msg);
    }

    private LocationClient mLocationClient = null;
    private BDLocationListener myListener;
    private final boolean mIsProgress;

    /**
     * The options must be set before the listener is registered and start is called, and the order
     * below keeps that.
     */
    public BaiDuLocationCallBack(Context context, boolean showProgress, ReceiveLocationBaseBD receiveLocationBack) {
        mContext = context;
        mReceiveLocation = receiveLocationBack;
        mIsProgress = showProgress;

        myListener = new MyLocationListener();//注册地图服务监听器
        // The application context is used so the client is not tied to the lifetime of the calling
        // screen.
        mLocationClient = new LocationClient(context.getApplicationContext());//注册地图服务
        this.initLocation();
        mLocationClient.registerLocationListener(myListener);

        this.start();
    }

    /**
     * Delivers the location when showLocationReturn accepts its type and null otherwise, then
     * always stops the client, which turns the periodic scan into a one-shot request.
     */
    private void sendLocation(BDLocation location, boolean locationSuccess) {
        if (locationSuccess) {
            boolean success = false;
            success = showLocationReturn(location.getLocType());
            if (null != mReceiveLocation) {
                if (success) {
                    mReceiveLocation.receiveLocation(location);
                } else {
                    mReceiveLocation.receiveLocation(null);
                }
            }
        } else {
            mReceiveLocation.receiveLocation(null);
        }

        stop();
    }

    /**
     * Starts the client only if it is not already running, then always asks for a fresh fix, so
     * calling start again on a live instance only triggers another request.
     */
    public void start() {
        if (myListener == null) {
            Log.i("请在调用start()之前，先调用setLocationListener设定监听器"); //$NON-NLS-1$
        } else {
            if (!mLocationClient.isStarted()) {
                Log.i("定位开启！");
                mLocationClient.start();
            }
            mLocationClient.requestLocation();
        }
    }

    /**
     * The isStarted guard makes a second stop after a delivery do nothing.
     */
    private void stop() {
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();//关闭定位服务
        }
    }

    /**
     * 初始化定位相关信息
     */
    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); //设置定位模式
        option.setCoorType("bd09ll"); //返回的定位结果是百度经纬度
        // With a 1000 ms scan span the SDK would keep reporting, but sendLocation stops the client
        // after the first forwarded callback.
        int span = 1000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为1000ms
        option.setIsNeedAddress(true);
        option.setOpenGps(true); //打开GPS
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
        option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);
        //设置是否在stop的时候杀死定位进程
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        //设置是否需要过滤掉模拟GPS
        mLocationClient.setLocOption(option);
    }

    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null callbacks are dropped without notifying the receiver.
            if (location == null) return;

            Log.i(String.format("定位模式:%d精度:%f经纬度:(%f,%f)",
                    location.getLocType(), location.getRadius(),
                    location.getLatitude(), location.getLongitude()).toString());

            // Only these two location types reach sendLocation; any other type is only logged, and
            // the receiver hears nothing for it.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                Log.i("****GPS定位！****");
                sendLocation(location, true);
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                Log.i("****网络定位！****");
                sendLocation(location, true);
            }
        }
    }

    // 记录定位类型对应的结果说明，返回定位是否成功
    public boolean showLocationReturn(int locType) {
        boolean success = false;
        int ret = locType;
        String locationReturn = "";
        // Codes are first folded into buckets: 162 to 167 become 162, and 501 to 700 become 501.
        // For example, 165 becomes 162, logs the server-side failure message and returns false,
        // while the GPS type logs its message and returns true.
        if (161 < ret && ret < 168) {
            ret = 162; // 服务端定位失败
        } else if (500 < ret && ret < 701) {
            ret = 501; // key验证失败
        }
        switch (ret) {
            case BDLocation.TypeGpsLocation:
                locationReturn = "显示GPS定位结果";
                success = true;
                break;
            case BDLocation.TypeNetWorkLocation:
                locationReturn = "显示网络定位结果";
                success = true;
                break;
            case 66:
                locationReturn = "显示离线定位结果";
                success = true;
                break;
            case BDLocation.TypeCacheLocation:
                locationReturn = "显示定位缓存结果";
                success = true;
                break;
            case 68:
                locationReturn = "网络连接失败，返回本地离线定位结果";
                break;
            case BDLocation.TypeCriteriaException:
                locationReturn = "整合定位失败,定位结果无效";
                break;
            case 63:
                locationReturn = "网络异常，请求服务器失败，定位结果无效";
                break;
            case 67:
                locationReturn = "离线定位失败";
                break;
            case 162:
                locationReturn = "服务端定位失败";
                break;
            case 601:
                locationReturn = "key服务被开发者自己禁用";
                break;
            case 602:
                locationReturn = "key mcode不匹配";
                break;

            case 501:
                locationReturn = "key验证失败";
                break;

            default:
                break;
        }
        // A code with no matching case leaves the message empty, so nothing is logged and false is
        // returned.
        if (!TextUtils.isEmpty(locationReturn)) {
            Log.i(String.format("last locationReturn :%s", locationReturn).toString());
        }
        return success;
    }
}
