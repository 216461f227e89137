// Stand-in for the Baidu SDK class MapController, written from its callers in this project.
package com.baidu.mapapi;

/**
 * Moves the MapView's projection. Both changes take effect at once, with no animation.
 */
public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		// Any zoom value is taken unclamped, unlike the SDK, which keeps the zoom within its
		// supported levels.
		mMapView.getProjection().mZoom = zoomLevel;
		mMapView.requestLayout();
		mMapView.invalidate();
	}

	public void animateTo(GeoPoint point) {
		mMapView.getProjection().mCenter = point;
		mMapView.requestLayout();
		mMapView.invalidate();
	}
}
