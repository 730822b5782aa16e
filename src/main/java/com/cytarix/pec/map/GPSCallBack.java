/*
 * Reads a position from the platform GPS provider and passes it to a GetGPSLocation receiver as a
 * BDLocation carrying only latitude and longitude. The constructor does all the work: it reports
 * through onEnable whether GPS is on, and when it is, getLocation either delivers the last known
 * fix at once or registers locationListener and waits. The listener delivers the first update it
 * gets and then unregisters itself, so at most one location is delivered per instance. It also
 * forwards provider enable and disable events.
 */
package com.cytarix.pec.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.neil.myandroidtools.log.Log;

public class GPSCallBack {
	private LocationManager locationManager;
	
	/**
	 * Last coordinates seen, kept for logging; both stay at 0.0 until a fix arrives.
	 */
	private double latitude = 0.0;
	private double longitude = 0.0;

    /**
     * May be null, in which case notifyEnable and deliverLocation skip it.
     */
    private GetGPSLocation mReceiver;
	
	public interface GetGPSLocation {
		void receiveLocation(BDLocation bdLocation);
		void onEnable(boolean isEnable);
	}
	
	public GPSCallBack(Context context, GetGPSLocation receiver) {
        mReceiver = receiver;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // When GPS is off, onEnable(false) is sent and no updates are requested, so this instance
        // will deliver no location.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        	Log.i("GPS已经打开，开始定位。");
        	notifyEnable(true);
        	getLocation();
        } else {
            Log.i("GPS未打开，定位失败");
            notifyEnable(false);
        }
	}

	private void notifyEnable(boolean isEnable) {
		if (mReceiver != null) {
			mReceiver.onEnable(isEnable);
		}
	}

	/**
	 * Only latitude and longitude are copied; every other field of the BDLocation keeps its
	 * default.
	 */
	private void deliverLocation(Location location) {
		if (mReceiver != null) {
			BDLocation bdLocation = new BDLocation();
			bdLocation.setLatitude(location.getLatitude());
			bdLocation.setLongitude(location.getLongitude());
			mReceiver.receiveLocation(bdLocation);
		}
	}
	
	/**
	 * 获取GPS定位信息
	 */
	private void getLocation() {
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            deliverLocation(location);
        } else {
            // Asks for updates every 1000 ms with no minimum distance, so the first fix the
            // provider produces reaches onLocationChanged. The listener runs on the calling
            // thread's Looper, so the constructor must run on a thread that has one.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, locationListener);
        }
        // When the code is still waiting for an update, this logs 0.0 for both values.
        Log.i("纬度：" + latitude + ";经度：" + longitude);
	}
	
	LocationListener locationListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
		// While updates are registered, these two callbacks tell the receiver if GPS is turned on
		// or off in the meantime.
		@Override
		public void onProviderEnabled(String provider) {
			notifyEnable(true);
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			notifyEnable(false);
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
                Log.i("Location changed : Lat: " + location.getLatitude() + " Lng: " 
                        + location.getLongitude());
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                // One fix is delivered, as from the cache; updates stop after it.
                locationManager.removeUpdates(this);
                deliverLocation(location);
            }
		}
	};
	
}
