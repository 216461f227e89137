// Stand-in for the Baidu SDK class Projection, written from its callers in this project.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * A flat, linear projection: the centre point sits at the middle of the MapView, and at zoom z a
 * degree of latitude or longitude spans 256 * 2^z / 360 pixels (north up, east right).
 */
public class Projection {
	GeoPoint mCenter = new GeoPoint(39915000, 116404000);
	int mZoom = 12;
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Writes the pixel of the point into out, or into a new Point when out is null.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double pixelsPerE6 = 256.0 * (1 << mZoom) / 360.0 / 1E6;
		out.x = mMapView.getWidth() / 2
				+ (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) * pixelsPerE6);
		out.y = mMapView.getHeight() / 2
				- (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) * pixelsPerE6);
		return out;
	}
}
