/*
 * Stand-in for com.baidu.location.LocationClient (Baidu location SDK): locations come from Android's
 * LocationManager (GPS when openGps and the mode allow it, and the network provider). After start()
 * the listeners get a result every scanSpan ms (scanSpan >= 1000), or once per requestLocation():
 * a GPS fix is type 61, a network fix 161, a last-known fix 65, and no fix 62.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private Location fix;
	private boolean fresh;

	private final LocationListener androidListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// GPS 定位优先，网络定位只在没有 GPS 结果时采用
			if (fix == null || !fresh || !LocationManager.GPS_PROVIDER.equals(fix.getProvider())
					|| LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
				fix = location;
				fresh = true;
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		for (String provider : providers()) {
			try {
				locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 1000), 0, androidListener,
						Looper.getMainLooper());
				if (fix == null) {
					fix = locationManager.getLastKnownLocation(provider);
				}
			} catch (SecurityException | IllegalArgumentException e) {
				android.util.Log.w("LocationClient", provider + ": " + e);
			}
		}
		// With scanSpan below 1000 nothing is posted here, so start() alone never reaches the
		// listeners and only requestLocation() delivers, whereas the Baidu SDK locates once on
		// start in that case.
		if (option.scanSpan >= 1000) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		try {
			locationManager.removeUpdates(androidListener);
		} catch (SecurityException e) {
			android.util.Log.w("LocationClient", "removeUpdates: " + e);
		}
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					deliver();
				}
			}
		});
		return 0;
	}

	private List<String> providers() {
		List<String> result = new ArrayList<String>();
		if (locationManager == null) {
			return result;
		}
		List<String> all = locationManager.getAllProviders();
		boolean gps = option.openGps && option.locationMode != LocationClientOption.LocationMode.Battery_Saving;
		if (gps && all.contains(LocationManager.GPS_PROVIDER)) {
			result.add(LocationManager.GPS_PROVIDER);
		}
		if (option.locationMode != LocationClientOption.LocationMode.Device_Sensors
				&& all.contains(LocationManager.NETWORK_PROVIDER)) {
			result.add(LocationManager.NETWORK_PROVIDER);
		}
		return result;
	}

	private void deliver() {
		BDLocation location = new BDLocation();
		if (fix != null) {
			location.setLatitude(fix.getLatitude());
			location.setLongitude(fix.getLongitude());
			location.setRadius(fix.getAccuracy());
			if (!fresh) {
				location.setLocType(BDLocation.TypeCacheLocation);
			} else if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
				location.setLocType(BDLocation.TypeGpsLocation);
			} else {
				location.setLocType(BDLocation.TypeNetWorkLocation);
			}
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}
}
