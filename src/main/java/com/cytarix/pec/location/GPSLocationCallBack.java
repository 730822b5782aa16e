/*
 * Gets one fix from the device's own GPS provider within a time limit and reports it in Baidu
 * coordinates. The constructor reports onEnable(false) at once when GPS is not an enabled
 * provider; otherwise it requests updates every 1000 ms and schedules a 5000 ms timeout. Either
 * the first fix or the timeout wins, and markCaught makes sure only one of them reaches the
 * receiver. A fix is converted from GPS coordinates with CoordinateConverter and delivered as a
 * BDLocation that carries only latitude and longitude.
 */
package com.cytarix.pec.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import singlewolf.logtofile.Log;

public class GPSLocationCallBack {
    private final LocationManager mLocationManager;
    private final Context mContext;
    private final ReceiveGPSLocation mReceiver;
    /**
     * Set only when GPS is among the enabled providers.
     */
    private String mProvider;
    private Timer mLimitTimer;
    /**
     * Read and written only through markCaught.
     */
    private boolean isCatchGPS;

    public interface ReceiveGPSLocation {
        public void receiveLocation(BDLocation location);

        public void onEnable(boolean enable);
    }

    public GPSLocationCallBack(Context context, ReceiveGPSLocation receiver) {
        mContext = context;
        mReceiver = receiver;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) returns only providers that are enabled.
        List<String> providers = mLocationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            mProvider = LocationManager.GPS_PROVIDER;
            startGPSLocation();
        } else {
            // This is reported before the constructor returns, so the receiver must be ready to
            // handle it.
            mReceiver.onEnable(false);
        }
    }

    private void startGPSLocation() {
        isCatchGPS = false;
        // Only logs the last known location; it is not delivered.
        lastKnownLocTest();
        // A minimum distance of 0 means every fix at the 1000 ms interval is reported; updates
        // arrive on the calling thread's looper.
        mLocationManager.requestLocationUpdates(mProvider, 1000, 0, locationListener);
        setLimitTime();
    }

    private void lastKnownLocTest() {
        Location loc = mLocationManager.getLastKnownLocation(mProvider);
        if (loc != null)
            Log.e("LastKnownLocTest: (" + loc.getLatitude() + "," + loc.getLongitude() + ")");
    }

    private void setLimitTime() {
        mLimitTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                stopGPSLocation();
                mLimitTimer.cancel();
            }
        };
        // The task runs on the Timer's own thread, so a timeout's onEnable(false) reaches the
        // receiver off the main thread.
        mLimitTimer.schedule(task, 5000);
    }

    /**
     * Test-and-set: the first caller gets false and claims the result, and later callers get true;
     * it is synchronized because the timer thread and the listener may race.
     */
    private synchronized boolean markCaught() {
        boolean wasCaught = isCatchGPS;
        isCatchGPS = true;
        return wasCaught;
    }

    private void stopGPSLocation() {
        // Acts only if no fix was delivered first.
        if (!markCaught()) {
            removeUpdates();
            mReceiver.onEnable(false);
        }
    }
    
    private void removeUpdates() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(locationListener);
        }
    }

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onLocationChanged(Location loc) {
            // The timeout already reported onEnable(false); a late fix is not delivered as well.
            if (markCaught()) {
                return;
            }
            // A null fix is reported as GPS being unavailable.
            if (loc != null) {
                mReceiver.receiveLocation(coordinateConverter(loc));
            } else {
                mReceiver.onEnable(false);
                Log.e("no gps change !");
            }
            // Cancelling the timer stops the timeout; even if it had already fired, markCaught
            // would already return true.
            mLimitTimer.cancel();
            removeUpdates();
        }
    };

    /**
     * Converts from raw GPS coordinates to Baidu's coordinate system so the result can be compared
     * with BDLocationCallBack fixes and DistanceUtil.
     */
    protected BDLocation coordinateConverter(Location loc){
        BDLocation bdLocation = new BDLocation();
        CoordinateConverter converter  = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		LatLng sourceLatLng = new LatLng(loc.getLatitude(),loc.getLongitude());
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		bdLocation.setLatitude(desLatLng.latitude);
		bdLocation.setLongitude(desLatLng.longitude);
		Log.i("设备自带GPS定位   >>> lat:" + desLatLng.latitude + " long:" + desLatLng.longitude);
    	return bdLocation;
    }
}
