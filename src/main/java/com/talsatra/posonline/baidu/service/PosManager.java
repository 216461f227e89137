/*
 * Merges two location sources into one answer: Android GPS updates, copied into mCpsLocation every
 * few seconds, and network fixes from the Baidu LocationClient, kept in mGetLocation. getLocation
 * prefers a GPS fix no older than CHECK_INTERVAL and otherwise falls back to the latest network
 * fix. init starts both sources and a Handler loop that asks the client for a fix every minute;
 * unInit stops all three. The no-argument Handler means the object must be created on a thread
 * with a Looper.
 */
package com.talsatra.posonline.baidu.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talsatra.posonline.baidu.PosOnline;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PosManager {
	private static final int CHECK_INTERVAL = 20000; // 20秒
	/**
	 * Starts with time 0, so until the first GPS fix arrives getLocation always takes the network
	 * branch.
	 */
	private Location mCpsLocation;
	public LocationClient mLocationClient = null;
	private BDLocation mLocation;
	private Context mContext;
	private MyLocationListenner myListener = new MyLocationListenner();
	private LocationListener mGpsListener;
	private LocationManager mLocationManager;
	private BDLocation mGetLocation;

	/**
	 * Copies each field onto the single mCpsLocation instead of keeping the new object, so
	 * getLocation always reads the latest GPS values.
	 */
	private class MyGpsLocationListner implements LocationListener {

		public void onLocationChanged(Location location) {
			mCpsLocation.setLatitude(location.getLatitude());
			mCpsLocation.setLongitude(location.getLongitude());
			mCpsLocation.setSpeed(location.getSpeed());
			mCpsLocation.setTime(location.getTime());
			mCpsLocation.setBearing(location.getBearing());
			mCpsLocation.setAccuracy(location.getAccuracy());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				double gpsLat = location.getLatitude();
				double gpsLong = location.getLongitude();
				// A fix whose latitude plus longitude is below 1 is treated as empty: its time is
				// set to "0" and mGetLocation keeps the previous fix. Otherwise a fixed offset is
				// added to the latitude and subtracted from the longitude before the fix is
				// stored.
				if (gpsLat + gpsLong >= 1f) {
					location.setLatitude(gpsLat + 0.003079);
					location.setLongitude(gpsLong - 0.004747f);
					mGetLocation = location;
				} else {
					location.setTime("0");
				}
			} else {
				// A null callback clears the network fix, so getLocation may then return null.
				mGetLocation = null;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	public PosManager(Context context) {
		super();
		mContext = context;
		mLocationClient = new LocationClient(context);

		mLocationClient.registerLocationListener(myListener);
		// One reusable object is returned by every GPS-branch call to getLocation, so later calls
		// overwrite what an earlier caller holds.
		mLocation = new BDLocation();

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setPriority(2);
		mLocationClient.setLocOption(option);

		mCpsLocation = new Location(LocationManager.GPS_PROVIDER);
		// 获取LocationManager对象
		mLocationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		mGpsListener = new MyGpsLocationListner();
		// 指定LocationManager的定位方法
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 3000, 0, mGpsListener);
	}

	/**
	 * Example: a GPS fix 25 s old gives 25000 > 20000, so the stored network fix, possibly null,
	 * is returned as is. A fix 5 s old is copied into mLocation with its bearing and speed.
	 */
	public BDLocation getLocation() {
		if (System.currentTimeMillis() - mCpsLocation.getTime() > CHECK_INTERVAL) {
			return mGetLocation;// GPS过时：网络定位结果（没有时为null）
		} else {
			mLocation.setLocType(BDLocation.TypeGpsLocation);// GPS定位结果
			mLocation.setLatitude(mCpsLocation.getLatitude());
			mLocation.setLongitude(mCpsLocation.getLongitude());
			String locationTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(mCpsLocation.getTime()));
			mLocation.setTime(locationTime);
			mLocation.setDerect(mCpsLocation.getBearing());
			mLocation.setSpeed(mCpsLocation.getSpeed());
			// Without a GPS accuracy the radius defaults to 10000, and a network fix, if present,
			// overrides the GPS position and is stamped with the current time. With no network fix
			// the time is set to "0"; with an accuracy, that accuracy becomes the radius.
			if (!mCpsLocation.hasAccuracy()) {
				float radius = 10000f;
				mLocation.setRadius(radius);
				if (mGetLocation != null) {
					mLocation.setLocType(mGetLocation.getLocType());// 网络定位结果
					mLocation.setLatitude(mGetLocation.getLatitude());
					mLocation.setLongitude(mGetLocation.getLongitude());
					String cTime = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date(System
							.currentTimeMillis()));
					mLocation.setTime(cTime);
					mLocation.setDerect(mGetLocation.getDerect());
					mLocation.setSpeed(mGetLocation.getSpeed());
					if (mGetLocation.hasRadius()) {
						mLocation.setRadius(mGetLocation.getRadius());
					} else {
						radius = 10000f;
						mLocation.setRadius(radius);
					}
				} else {
					mLocation.setTime(0 + "");
				}
			} else {
				mLocation.setRadius(mCpsLocation.getAccuracy());
			}
		}
		return mLocation;
	}

	public void init() {
		mLocationManager.requestLocationUpdates(
				LocationManager.GPS_PROVIDER, 3000, 0, mGpsListener);
		mLocationClient.start();
		// Clearing pending messages first keeps a repeated init from starting a second polling
		// loop.
		mRequestLocation.removeMessages(0);
		mRequestLocation.sendEmptyMessage(0);
	}

	public void unInit() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationManager.removeUpdates(mGpsListener);
		mRequestLocation.removeMessages(0);
	}

	private Handler mRequestLocation = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// When requestLocation returns 1, the client is started again and both log lines are
			// written if the shared log exists. Either way the next poll is scheduled 60 seconds
			// later, so the loop runs until unInit removes it.
			int re = mLocationClient.requestLocation();
			if (re == 1) {
				mLocationClient.start();
				if (PosOnline.logUtil != null) {
					try {
						PosOnline.logUtil.writeLog("定位服务重启");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (PosOnline.logUtil != null) {
					try {
						PosOnline.logUtil.writeLog("定位服务正常");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			mRequestLocation.sendEmptyMessageDelayed(0, 60000);
		}

	};
}
