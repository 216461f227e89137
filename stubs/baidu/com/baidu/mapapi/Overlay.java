// Stand-in for the Baidu SDK class Overlay, written from its callers in this project.
package com.baidu.mapapi;

import android.graphics.Canvas;

/**
 * Something MapView draws over its background, in the order of MapView.getOverlays().
 */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap at pixel x, y of the map; true when this overlay took it.
	 */
	boolean tap(int x, int y, MapView mapView) {
		return false;
	}
}
