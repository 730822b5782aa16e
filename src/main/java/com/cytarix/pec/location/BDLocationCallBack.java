/*
 * Wraps the Baidu LocationClient to obtain one acceptable fix and hand it to a
 * ReceiveLocationBaseBD. The constructor configures the client, registers LocationListenner and
 * starts it; with a 1000 ms scan span the client then calls back repeatedly. A GPS fix is taken at
 * once, a network fix only after more than LOC_GPS_TRYING other callbacks, and after more than
 * LOC_MAX_TRYING the receiver gets null. sendLocation reclassifies the result type with
 * showLocationReturn, calls the receiver and stops the client. An optional progress dialog stays
 * up while locating.
 */
package com.cytarix.pec.location;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.cytarix.pec.util.ToastUtils;
import com.cytarix.pec.view.CustomProgress;

import singlewolf.logtofile.Log;

public class BDLocationCallBack {
    private final int LOC_MAX_TRYING = 10;
    private final int LOC_GPS_TRYING = 5;
    private final boolean mIsProgress;
    /**
     * Counts callbacks that were not a GPS fix; it is reset only in the constructor, so each
     * instance serves one locating session.
     */
    private int mLocationTrying;
    private final Context mContext;

    public BDLocationCallBack(Context context, boolean isProgress, ReceiveLocationBaseBD senderEvent) {
        mContext = context;
        mIsProgress = isProgress;
        mLocationTrying = 0;
        // The receiver is set before start so the first callbacks have a target.
        mReceiveLocation = senderEvent;
        // Must run before registering the listener, because it creates mLocationClient.
        initLocation();
        mLocationListener = new LocationListenner();
        mLocationClient.registerLocationListener(mLocationListener);
        start();
    }

    public interface ReceiveLocationBaseBD {
        public void receiveLocation(BDLocation location);

        public void onError(String errorCode);
    }

    private LocationClient mLocationClient = null;
    public ReceiveLocationBaseBD mReceiveLocation = null;
    private final LocationListenner mLocationListener;
    private CustomProgress mProgressDialog;


    /** 百度定位 初始化项目 */
    private void initLocation() {
        mLocationClient = new LocationClient(mContext);// 声明LocationClient类
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
        option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度,默认值gcj02
        // The repeated callbacks from this interval are what the retry counting in
        // LocationListenner relies on.
        option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000ms
        option.SetIgnoreCacheException(true);
        option.setIsNeedAddress(false);// 设置是否需要地址信息，默认不需要
        option.setNeedDeviceDirect(true);// 返回的定位结果包含手机机头的方向
        // 产品名称，用于标记一个产品的定位sdk使用情况
        option.setProdName("PEC_POSTION");
        mLocationClient.setLocOption(option);
    }

    private void start() {
        // Starts the client if needed, then asks for a fix at once instead of waiting for the
        // first scan.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
            showProgress();
        }
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
            showProgress();
        } else {
            Log.d("locClient is null or not started");
        }
    }

    /** 取消百度定位 */
    private void stop() {
        // Stopping also dismisses the progress dialog when one is used.
        if (mLocationClient.isStarted()) {
            mLocationClient.stop();
            cancelProgress();
        }
    }

    /** 百度定位 返回结果类型 枚举 */
    public boolean showLocationReturn(int locationType) {
        String locationReturn = "";
        boolean isSuccess = false;
        // 162~167 均按服务端定位失败处理
        if (161 < locationType && locationType < 168) {
            locationType = 162;
        }
        // 501~700 均按key验证失败处理
        else if (500 < locationType && locationType < 701) {
            locationType = 501;
        }

        switch (locationType) {
            case BDLocation.TypeGpsLocation:// 61 GPS定位结果，GPS定位成功；
                locationReturn = "显示GPS定位结果";
                isSuccess = true;
                break;
            case BDLocation.TypeCriteriaException:// 62 整合定位失败,定位结果无效
                locationReturn = "整合定位失败,定位结果无效";

                break;
            case 63:// 63 网络异常，请求服务器失败，定位结果无效
                locationReturn = "网络异常，请求服务器失败，定位结果无效";
                break;

            case BDLocation.TypeCacheLocation:// 定位缓存的结果
                locationReturn = "显示定位缓存结果";
                isSuccess = true;
                break;
            case 66:// 离线定位结果。
                locationReturn = "显示离线定位结果";
                isSuccess = true;
                break;
            case 67:// 离线定位时GPS打开失败,请求网络定位。
                locationReturn = "离线定位失败";

                break;
            case 68:// 离线定位时网络不可用,返回本地定位结果。
                locationReturn = "网络连接失败，返回本地离线定位结果";

                break;

            case BDLocation.TypeNetWorkLocation:// 网络定位 到此表示此刻返回的定位数据已通过验证 会返回定位坐标信息
                locationReturn = "显示网络定位结果";
                isSuccess = true;
                break;

            case 162:// 服务端定位失败,定位结果无效
                locationReturn = "服务端定位失败";

                break;



            case 501:// 501 key验证失败，定位服务不可用
                locationReturn = "key验证失败";
                break;

            // 601-key服务被开发者自己禁用
            case 601:
                locationReturn = "key服务被开发者自己禁用";
                break;

            case 602:// 602-key mcode不匹配
                locationReturn = "key mcode不匹配";
                break;
            default:
                break;
        }
        // Only recognized codes are logged; the message is not shown to the user.
        if (!TextUtils.isEmpty(locationReturn)) {
            Log.i(String.format("last locationReturn :%s", locationReturn).toString());
        }
        // True only for the GPS, cache, offline (66) and network result types.
        return isSuccess;
    }

    /** 百度定位 返回结果，循环定位 */
    public class LocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null callbacks are skipped and not counted.
            if (location != null) {
                Log.i("****第" + mLocationTrying + "次定位****"
                        + String.format("trying:%d定位模式:%d精度:%f经纬度:(%f,%f)", mLocationTrying, location.getLocType(), location.getRadius(),
                                location.getLatitude(), location.getLongitude()).toString());
                if (location.getLocType() == BDLocation.TypeGpsLocation) {
                    Log.i("****GPS定位！****");
                    sendLocation(location, true);
                } else {
                    // Tracing network fixes one per second: callbacks at counts 0 to 5 are
                    // ignored, the one at count 6 is delivered, and if no network fix comes the
                    // one at count 11 reports failure.
                    if (LOC_MAX_TRYING < mLocationTrying) {
                        Log.i("定位次数超过十次，定位失败！");
                        sendLocation(location, false);
                    } else if (LOC_GPS_TRYING < mLocationTrying && location.getLocType() == BDLocation.TypeNetWorkLocation) {
                        Log.i("****网络定位！****");
                        sendLocation(location, true);
                    }
                    // Incremented after every non-GPS callback, including one that was just
                    // delivered.
                    mLocationTrying++;
                }
            }
        }
    }

    public void sendLocation(final BDLocation location, boolean isSuccess) {
        if (isSuccess) {
            // A fix accepted here is still passed through showLocationReturn, and an unsuccessful
            // type makes the receiver get null instead.
            isSuccess = showLocationReturn(location.getLocType());
            if (mReceiveLocation != null) {
                if (isSuccess) {
                    mReceiveLocation.receiveLocation(location);
                } else {
                    mReceiveLocation.receiveLocation(null);
                }
            } else {
                ToastUtils.showToast(mContext, "mReceiveLocation is failed!");
            }
        } else {
            mReceiveLocation.receiveLocation(null);
        }
        // 关闭定位
        stop();
    }

    /** 利用百度接口 获取两点间 距离 */
    public static double getDistance(double lat_A, double lng_A, double lat_B, double lng_B) {
        // Arguments are latitude then longitude for each point, in whatever coordinate type the
        // caller holds; the value comes from DistanceUtil.
        LatLng point_A = new LatLng(lat_A, lng_A);
        LatLng point_B = new LatLng(lat_B, lng_B);
        double distance = DistanceUtil.getDistance(point_A, point_B);
        Log.i("point_A.latitude:" + point_A.latitude + ";point_A.longitude" + point_A.longitude);
        Log.i("point_B.latitude:" + point_B.latitude + ";point_B.longitude" + point_B.longitude);
        Log.i("distance:" + distance);
        return distance;
    }

    /** 打开 进度对话框 */
    private void showProgress() {
        // Does nothing when the instance was created without progress.
        if (mIsProgress) {
            if (mProgressDialog == null) {
                mProgressDialog = CustomProgress.createProgress(mContext, "位置锁定中...", false, null);
            }
            mProgressDialog.show();
        }
    }

    /** 关闭 进度对话框 */
    private void cancelProgress() {
        if (mIsProgress) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared so a later showProgress creates a new dialog.
            mProgressDialog = null;
        }
    }
}
