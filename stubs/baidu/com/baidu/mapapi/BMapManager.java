// Stand-in for the Baidu SDK class BMapManager, written from its callers in this project.
package com.baidu.mapapi;

import android.content.Context;

/**
 * The map engine's owner. Here it only holds the location manager; start and stop change nothing
 * that the stand-in draws.
 */
public class BMapManager {
	private final MKLocationManager mLocationManager;
	private boolean mStarted;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
