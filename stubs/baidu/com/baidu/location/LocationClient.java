// Stand-in for the Baidu SDK class LocationClient, written from its callers in this project.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Reports the platform's last known fix (GPS when the option opens it, else network) to its
 * listeners, at once, on start() and on each requestLocation(). Nothing is reported when there is
 * no fix.
 */
public class LocationClient {
	private final LocationManager mLocationManager;
	private final ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		report();
	}

	public void stop() {
		mStarted = false;
	}

	/**
	 * 0: asked; 1: not started; 2: no listener.
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		if (mListeners.isEmpty()) {
			return 2;
		}
		report();
		return 0;
	}

	/**
	 * Listeners are called on the caller's thread, inside start() or requestLocation(). Baidu's
	 * client instead positions through its own service, calls back later, and reports a failed
	 * attempt as a location with an error type.
	 */
	private void report() {
		Location fix = null;
		int type = BDLocation.TypeGpsLocation;
		if (mOption.mOpenGps) {
			fix = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		if (fix == null) {
			fix = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			type = BDLocation.TypeNetWorkLocation;
		}
		if (fix == null) {
			return;
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			BDLocation location = new BDLocation();
			location.setLocType(type);
			location.setLatitude(fix.getLatitude());
			location.setLongitude(fix.getLongitude());
			location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime())));
			location.setSpeed(fix.getSpeed());
			location.setDerect(fix.getBearing());
			if (fix.hasAccuracy()) {
				location.setRadius(fix.getAccuracy());
			}
			listener.onReceiveLocation(location);
		}
	}
}
