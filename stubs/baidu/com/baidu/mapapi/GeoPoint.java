// Stand-in for the Baidu SDK class GeoPoint, written from its callers in this project.
package com.baidu.mapapi;

/**
 * A point on the map in millionths of a degree, latitude first: 39.9 becomes 39900000.
 */
public class GeoPoint {
	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}
