// Stand-in for the Baidu SDK class OverlayItem, written from its callers in this project.
package com.baidu.mapapi;

/**
 * One item of an ItemizedOverlay. The title and snippet are accepted and not used.
 */
public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
