// Stand-in for the Baidu SDK class MKLocationManager, written from its callers in this project.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the platform's GPS fixes on to each listener, on the main thread.
 */
public class MKLocationManager {
	private final LocationManager mLocationManager;
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean requestLocationUpdates(final LocationListener listener) {
		if (listener == null || mListeners.containsKey(listener)) {
			return false;
		}
		android.location.LocationListener gps = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
		mListeners.put(listener, gps);
		return true;
	}

	public boolean removeUpdates(LocationListener listener) {
		android.location.LocationListener gps = mListeners.remove(listener);
		if (gps == null) {
			return false;
		}
		mLocationManager.removeUpdates(gps);
		return true;
	}
}
