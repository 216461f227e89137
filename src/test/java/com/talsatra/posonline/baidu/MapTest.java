package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The map tab (ShowInMap) on the first vehicle of demo_bj, 京A12345 (1001), as tab 1 opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapTest
{
	private StubServer server;
	private ShowInMap map;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		ShowInMap.mObject = null;
		MapOffset.mMap = new String[56][41];
	}

	/** Logs in as demo_bj and opens tab 1; returns the map once the vehicle is shown. */
	private ShowInMap openMap()
	{
		Intent tabs = Host.login("demo_bj", "bj2013");
		TestActivityGroup.pageIndex = 1;
		TestActivityGroup group = Robolectric.buildActivity(TestActivityGroup.class, tabs).setup().get();
		map = (ShowInMap) group.getLocalActivityManager().getActivity("subActivity");
		Host.waitFor(() -> text(R.id.CarInfo).length() > 0);
		return map;
	}

	private String text(int id)
	{
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** The pixel of the vehicle's offset-corrected position on the map. */
	private Point carPixel()
	{
		ShowInMap.getObjectLonLat(ShowInMap.mObject.mLon, ShowInMap.mObject.mLat);
		return map.mMapView.getProjection().toPixels(new GeoPoint((int) (ShowInMap.mLat * 1E6), (int) (ShowInMap.mLon * 1E6)), null);
	}

	private Marker carMarker()
	{
		for (Object overlay : map.mMapView.getOverlays()) {
			if (overlay instanceof Marker)
				return (Marker) overlay;
		}
		return null;
	}

	@Test
	public void showsTheVehicleWithLabelBubbleAndInfoLine()
	{
		openMap();
		MapView mapView = map.mMapView;
		assertEquals("京A12345", ShowInMap.mObject.mObjectName);
		// the car at the middle of the map, at the corrected point
		Point p = carPixel();
		assertEquals(new Point(mapView.getWidth() / 2, mapView.getHeight() / 2), p);
		Point item = mapView.getProjection().toPixels(carMarker().createItem(0).getPoint(), null);
		assertEquals(p, item);
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		assertEquals("京A12345", text(R.id.car_name));
		assertTrue(text(R.id.car_times_info).startsWith("2013-08-12 10:30:00"));
		assertTrue(text(R.id.car_speed_info).startsWith("45 km/h"));
		Host.waitFor(() -> text(R.id.car_location_info).equals("北京市东城区天安门广场"));
		assertEquals("京A12345 在线,点火 速度:45km/h", text(R.id.CarInfo));
	}
}
