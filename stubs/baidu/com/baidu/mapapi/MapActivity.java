// Stand-in for the Baidu SDK class MapActivity, written from its callers in this project.
package com.baidu.mapapi;

import android.app.Activity;

/**
 * An Activity that holds a MapView. It leaves the life-cycle methods to its subclasses.
 */
public abstract class MapActivity extends Activity {
	private BMapManager mMapManager;

	public boolean initMapActivity(BMapManager mapManager) {
		mMapManager = mapManager;
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
