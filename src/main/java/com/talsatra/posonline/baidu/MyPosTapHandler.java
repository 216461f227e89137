/*
 * Turns any message into showing the position bubble. It reads the Location kept by setLocation,
 * builds the title and coordinate texts, moves the MyPosOverlay there and adds it to the map's
 * overlays once.
 */
package com.talsatra.posonline.baidu;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Like CarTapHandler for a position: on any message it shows the bubble at the location given by
 * setLocation, with its coordinates. Nothing is shown before a location is set.
 */
public class MyPosTapHandler extends Handler
{
	private MyPosOverlay mPopup;
	protected MapView mMapView;
	protected List mOverlays;
	protected Location mLocation;

	public MyPosTapHandler(MapView mapView, MyPosOverlay popup)
	{
		mMapView = mapView;
		// This is the map's own overlay list, so adding to it makes the map draw the bubble.
		mOverlays = mMapView.getOverlays();
		mPopup = popup;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (mLocation == null)
			return;

		// 泡泡内容：标题、经纬度（最多六位小数）
		DecimalFormat df = new DecimalFormat("#.######");
		String[] texts = new String[] { "我的位置",
				df.format(mLocation.getLongitude()) + "," + df.format(mLocation.getLatitude()) };
		// GeoPoint takes microdegrees, latitude first: 30.6574 becomes 30657400, and the cast
		// drops any further fraction.
		mPopup.setPos(new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6)));
		mPopup.setShowTexts(texts);
		// The contains check keeps the bubble from being added twice when messages repeat.
		if (!mOverlays.contains(mPopup))
			mOverlays.add(mPopup);
		// Makes the map redraw with the new point and texts.
		mMapView.invalidate();
	}

	public void setLocation(Location location)
	{
		mLocation = location;
	}
}
