// Stand-in for the Baidu SDK class BDLocation, written from its callers in this project.
package com.baidu.location;

/**
 * A position report. Derect (sic) is the heading in degrees; the radius is the accuracy in metres.
 */
public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	private double mLatitude;
	private double mLongitude;
	private int mLocType;
	private float mDerect;
	private float mSpeed;
	private float mRadius;
	private boolean mHasRadius;
	private String mTime;

	public BDLocation() {
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public void setLocType(int locType) {
		mLocType = locType;
	}

	public float getDerect() {
		return mDerect;
	}

	public void setDerect(float derect) {
		mDerect = derect;
	}

	public float getSpeed() {
		return mSpeed;
	}

	public void setSpeed(float speed) {
		mSpeed = speed;
	}

	public float getRadius() {
		return mRadius;
	}

	public void setRadius(float radius) {
		mRadius = radius;
		mHasRadius = true;
	}

	public boolean hasRadius() {
		return mHasRadius;
	}

	public String getTime() {
		return mTime;
	}

	public void setTime(String time) {
		mTime = time;
	}
}
