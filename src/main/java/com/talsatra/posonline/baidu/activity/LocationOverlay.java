/*
 * Shows a Baidu map with the device-position overlay and compass, and pans the map to each new
 * location fix. onCreate binds the activity to the shared map manager in PosOnlineApp and builds
 * the listener. onResume registers the listener and starts the manager, and onPause undoes each
 * step, so updates stop while the screen is hidden.
 */
package com.talsatra.posonline.baidu.activity;

import android.location.Location;
import android.os.Bundle;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.talsatra.posonline.baidu.PosOnlineApp;
import com.talsatra.posonline.baidu.R;

/**
 * 使用百度地图
 *  
 */
public class LocationOverlay extends MapActivity {
	MapView mMapView = null;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;

	private void findViews() {
		mMapView = (MapView) findViewById(R.id.MapView);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ditu);
		// Uses the manager held statically by PosOnlineApp, the same one started and stopped in
		// onResume and onPause.
		super.initMapActivity(PosOnlineApp.mBMapMan);
		findViews();
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);

		// 定位
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);

		init();
	}

	/**
	 * Only creates the listener, which gets fixes once onResume registers it; calling this from
	 * onCreate makes sure it exists by then.
	 */
	private void init() {
		// 监听GPS的数据更新
		mLocationListener = new LocationListener() {
			// 当GPS位置更新的时候自动调用此方法
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					/* 定位显示 */
					GeoPoint p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					mMapView.getController().animateTo(p);
				}
			}
		};
	}

	@Override
	protected void onPause() {
		// 注销GPS的数据更新
		PosOnlineApp.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		// 关闭指南针
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();

		PosOnlineApp.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 添加GPS的数据更新
		// 当GPS位置发生改变的时候,就立即触发mLocationListener中的onLocationChanged函数
		PosOnlineApp.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		PosOnlineApp.mBMapMan.start();

		super.onResume();
	}
}
