// Stand-in for the Baidu SDK class MyLocationOverlay, written from its callers in this project.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * While enabled, its location is the platform's last known fix (GPS, else network), drawn as a
 * blue dot. The compass is accepted and not drawn.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager mLocationManager;
	private final Paint mPaint = new Paint();
	private boolean mEnabled;
	private boolean mCompass;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mPaint.setAntiAlias(true);
	}

	public boolean enableMyLocation() {
		// No location updates are requested and true is always returned. The SDK overlay starts
		// listening for fixes here.
		mEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		mEnabled = false;
	}

	public boolean enableCompass() {
		mCompass = true;
		return true;
	}

	public void disableCompass() {
		mCompass = false;
	}

	/**
	 * The last fix as a GeoPoint, or null when disabled or when there is no fix.
	 */
	public GeoPoint getMyLocation() {
		if (!mEnabled) {
			return null;
		}
		Location fix = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			fix = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (fix == null) {
			return null;
		}
		return new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint point = getMyLocation();
		if (shadow || point == null) {
			return;
		}
		Point p = mapView.getProjection().toPixels(point, null);
		// Only the dot is drawn. The SDK overlay also shades a circle for the fix's accuracy.
		mPaint.setColor(0xffffffff);
		canvas.drawCircle(p.x, p.y, 9, mPaint);
		mPaint.setColor(0xff2a6ae0);
		canvas.drawCircle(p.x, p.y, 7, mPaint);
	}
}
