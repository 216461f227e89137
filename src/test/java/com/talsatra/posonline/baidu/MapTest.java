/*
 * Exercises the vehicle map tab and its helpers against a StubServer. The tests log in as demo_bj,
 * open tab 1 of TestActivityGroup to reach ShowInMap, then drive buttons, taps and the playback
 * dialog while the stub store gains new fixes. ShowInMap keeps its state in statics (mObject,
 * mLon, mLat, mUpdatePos) and MapOffset keeps a static table, so setUp resets them before every
 * test. Checks read overlays off the MapView, project GeoPoints to pixels to prove the map is
 * centred on the car, and wait with Host.waitFor for asynchronous address, position and playback
 * replies.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.talsatra.posonline.baidu.activity.LocationOverlay;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.server.Store;
import com.talsatra.posonline.baidu.server.StubServer;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The map tab (ShowInMap) on the first vehicle of demo_bj, 京A12345 (1001), as tab 1 opens it, and LocationOverlay. */
@RunWith(RobolectricTestRunner.class)
public class MapTest
{
	/**
	 * The address text the map is expected to show for the vehicle and for the phone once a lookup
	 * has answered; tests wait on it as the sign a lookup is done.
	 */
	private static final String ADDRESS = "北京市东城区天安门广场";
	private StubServer server;
	private ShowInMap map;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		// garbled names a request the stub answers with a broken reply; it is static, so it is
		// cleared here to keep one test's setting out of the next.
		StubServer.garbled = null;
		// Statics outlive a test in the same JVM, so the shown vehicle is dropped before each
		// test.
		ShowInMap.mObject = null;
		// An empty offset table of 56 by 41 cells, matching the [lon - 75][lat - 15] indexing used
		// in the offset test (longitude 75 to 130, latitude 15 to 55).
		MapOffset.mMap = new String[56][41];
	}

	/** Logs in as demo_bj and opens tab 1; returns the map once the vehicle is shown. */
	private ShowInMap openMap()
	{
		Intent tabs = Host.login("demo_bj", "bj2013");
		// The static page index is set before the group is built so that the group opens the map
		// tab.
		TestActivityGroup.pageIndex = 1;
		TestActivityGroup group = Robolectric.buildActivity(TestActivityGroup.class, tabs).setup().get();
		// The tab's content runs as a child activity held under the id subActivity in the group's
		// LocalActivityManager.
		map = (ShowInMap) group.getLocalActivityManager().getActivity("subActivity");
		// The info line fills only after the vehicle data has arrived, so waiting on it means the
		// marker and bubble are already in place.
		Host.waitFor(() -> text(R.id.CarInfo).length() > 0);
		return map;
	}

	private String text(int id)
	{
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	private void click(int id)
	{
		map.findViewById(id).performClick();
	}

	/** Keeps the main looper running for a while, as the app runs on. */
	private static void idleFor(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// waitFor serves as a loop that keeps the looper running until the deadline; its condition
		// only turns true once the time has passed.
		Host.waitFor(() -> System.currentTimeMillis() > end);
	}

	private <T> List<T> overlays(Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Object overlay : map.mMapView.getOverlays()) {
			// The exact class is compared instead of using instanceof, so subclasses of the
			// requested overlay type are not counted.
			if (overlay.getClass() == type)
				found.add(type.cast(overlay));
		}
		return found;
	}

	private Point pixel(GeoPoint p)
	{
		// Passing null makes toPixels return a new Point, so the result can be compared with
		// middle() by equals.
		return map.mMapView.getProjection().toPixels(p, null);
	}

	private Point middle()
	{
		// Integer division, so an odd size rounds down: a width of 481 gives x = 240.
		return new Point(map.mMapView.getWidth() / 2, map.mMapView.getHeight() / 2);
	}

	/** The car marker's point, which must be the vehicle's offset-corrected position. */
	private GeoPoint carPoint()
	{
		GeoPoint item = overlays(Marker.class).get(0).createItem(0).getPoint();
		// getObjectLonLat writes the offset-corrected position into the statics mLon and mLat,
		// which the next line reads, scales by 1E6 and truncates to int.
		ShowInMap.getObjectLonLat(ShowInMap.mObject.mLon, ShowInMap.mObject.mLat);
		// The points are compared as "lat,lon" strings of E6 integers, so a mismatch prints
		// readable coordinates.
		assertEquals(at(new GeoPoint((int) (ShowInMap.mLat * 1E6), (int) (ShowInMap.mLon * 1E6))), at(item));
		return item;
	}

	private void tap(Point p)
	{
		// A down and an up at the same pixel with zero times are taken by the map view as a tap.
		map.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		map.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	private static Object field(Object owner, String name) throws Exception
	{
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		// setAccessible lets the test read a private field such as CarInfoOverlay's mName.
		f.setAccessible(true);
		return f.get(owner);
	}

	private static ShadowLocationManager locations(Context context)
	{
		return shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	/** A GPS fix now, as the phone's receiver reports it to the app (each context's LocationManager holds its own on the host). */
	private void giveFix(double lat, double lon)
	{
		// Each context has its own shadow LocationManager, so the application gets the fix and so
		// does the map activity once openMap has created it.
		locations(RuntimeEnvironment.getApplication()).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon));
		if (map != null)
			locations(map).simulateLocation(fix(LocationManager.GPS_PROVIDER, lat, lon));
		// Idling the main looper delivers the simulated fix to the registered listeners before the
		// caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String at(GeoPoint p)
	{
		return p.getLatitudeE6() + "," + p.getLongitudeE6();
	}

	private static Location fix(String provider, double lat, double lon)
	{
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Accuracy and time are filled in so the fix carries the fields a receiver's fix has.
		location.setAccuracy(10);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private void addFix(double lon, double lat, String time)
	{
		// Adds a fix to vehicle 1001's track with speed 33, which the info line later shows as
		// 33km/h; the time string uses Store.TIME, e.g. "2013-08-12 10:40:00".
		server.store().addFix(1001, lon, lat, 33, 180, LocalDateTime.parse(time, Store.TIME));
	}

	@Test
	public void showsTheVehicleWithLabelBubbleAndInfoLine() throws Exception
	{
		openMap();
		assertEquals("京A12345", ShowInMap.mObject.mObjectName);
		// The map is centred on the car: the marker's pixel equals the middle of the map view.
		assertEquals(middle(), pixel(carPoint()));
		assertEquals("京A12345", field(overlays(CarInfoOverlay.class).get(0), "mName"));
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		assertEquals("京A12345", text(R.id.car_name));
		assertEquals("在线点火", text(R.id.car_status_info));
		assertEquals("2013-08-12 10:30:00, \n2013-08-12 10:30:03, [接收]", text(R.id.car_times_info));
		assertEquals("45 km/h, 里程: 0km", text(R.id.car_speed_info));
		// The address arrives asynchronously, so it is awaited before the shorter info line is
		// checked.
		Host.waitFor(() -> text(R.id.car_location_info).equals(ADDRESS));
		assertEquals("京A12345 在线,点火 速度:45km/h", text(R.id.CarInfo));
	}

	@Test
	public void tappingTheCarTogglesTheBubbleAndTheAddressLineLooksItUp()
	{
		openMap();
		Host.waitFor(() -> text(R.id.car_location_info).equals(ADDRESS));
		// The first tap on the marker hides the open bubble; the second shows it again and starts
		// a new address lookup, which is awaited below.
		tap(pixel(carPoint()));
		assertEquals(View.GONE, map.popView.getVisibility());
		tap(pixel(carPoint()));
		assertEquals(View.VISIBLE, map.popView.getVisibility());
		Host.waitFor(() -> text(R.id.car_location_info).equals(ADDRESS));
		// car_miaoshu asks for the address again and hides itself once the reply is in.
		click(R.id.car_miaoshu);
		Host.waitFor(() -> map.findViewById(R.id.car_miaoshu).getVisibility() == View.GONE);
		assertEquals(ADDRESS, text(R.id.car_location_info));
		// The bubble image closes the bubble directly, without a map tap.
		click(R.id.map_bubbleImage);
		assertEquals(View.GONE, map.popView.getVisibility());
	}

	@Test
	public void anAddressReplyWithoutItsTagLeavesTheCoordinates()
	{
		openMap();
		Host.waitFor(() -> text(R.id.car_location_info).equals(ADDRESS));
		List<Throwable> died = new ArrayList<Throwable>();
		// Collects exceptions thrown on any thread, so a crash in the lookup thread fails the test
		// instead of passing unnoticed; the handler is removed again before the assertion.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		server.stop(); // the fixed hosts' listener now answers a plain error text
		tap(pixel(carPoint()));
		tap(pixel(carPoint()));
		Host.waitFor(() -> map.findViewById(R.id.my_progressBar).getVisibility() == View.GONE);
		// With no usable reply the line keeps the position as two decimal numbers joined by a
		// comma.
		assertTrue(text(R.id.car_location_info).matches("[0-9.]+,[0-9.]+"));
		click(R.id.car_miaoshu);
		// A further second of looper time gives any late failure in a background thread the chance
		// to reach the handler.
		idleFor(1000);
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(0, died.size());
	}

	@Test
	public void satelliteAndTrafficSwitchTheMapAndTheirIcons()
	{
		openMap();
		MapView mapView = map.mMapView;
		List<Integer> colours = new ArrayList<Integer>();
		// The background colour tracks the map mode: plain, satellite, and satellite with traffic
		// must give three distinct colours, and switching both back must restore the first colour.
		colours.add(((ColorDrawable) mapView.getBackground()).getColor());
		click(R.id.satellite);
		// While satellite is on, its button shows the plain-map icon as the way back.
		assertEquals(R.drawable.pingmian, shadowOf(map.findViewById(R.id.satellite).getBackground()).getCreatedFromResId());
		colours.add(((ColorDrawable) mapView.getBackground()).getColor());
		click(R.id.lukuang);
		assertEquals(R.drawable.lukuang2, shadowOf(map.findViewById(R.id.lukuang).getBackground()).getCreatedFromResId());
		colours.add(((ColorDrawable) mapView.getBackground()).getColor());
		click(R.id.satellite);
		click(R.id.lukuang);
		assertEquals(R.drawable.weixing, shadowOf(map.findViewById(R.id.satellite).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.lukuang1, shadowOf(map.findViewById(R.id.lukuang).getBackground()).getCreatedFromResId());
		assertEquals(3, colours.stream().distinct().count());
		assertEquals(colours.get(0).intValue(), ((ColorDrawable) mapView.getBackground()).getColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a phone does: a recycled bitmap throws
	public void aFixWithoutMileageStillDrawsTheCarAndOpensTheMap()
	{
		openMap();
		server.store().vehicles.get(1001).mileage = Double.NaN; // its device reports no mileage
		addFix(116.42, 39.93, "2013-08-12 10:40:00");
		// zxwz fetches the latest position, so the fix without mileage reaches the marker and the
		// info line.
		click(R.id.zxwz);
		Host.waitFor(() -> text(R.id.CarInfo).contains("10:40:00"));
		MapView view = map.mMapView;
		// Drawing the whole view onto a real bitmap runs every overlay's drawing code, which must
		// not throw for this fix.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(middle(), pixel(carPoint()));
		// opened anew on it, as a row tap opens it
		map = Robolectric.buildActivity(ShowInMap.class, new Intent().putExtra("dingwei", "dingwei")).setup().get();
		// The freshly built activity must centre on the same vehicle as well.
		assertEquals(middle(), pixel(carPoint()));
	}

	@Test
	public void anAddressReplyWithoutItsTagFallsBackToTheOtherLookup()
	{
		openMap();
		Host.waitFor(() -> text(R.id.car_location_info).equals(ADDRESS));
		StubServer.garbled = "rgc"; // an error page without <msg>
		// Ends the playback at 10:30:00 with span position 0 and speed position 3; its address
		// lookups get the broken reply yet must still end showing ADDRESS.
		playback("2013-08-12_10:30:00", 0, 3);
		Host.waitFor(() -> map.getString(R.string.playbackover).equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor(() -> map.findViewById(R.id.car_location_info).getVisibility() == View.VISIBLE);
		assertEquals(ADDRESS, text(R.id.car_location_info));
	}

	@Test
	public void latestPositionMovesTheCarToTheNewestFix() throws Exception
	{
		openMap();
		// A null vehicle counts as no update and returns false.
		assertFalse(ShowInMap.mUpdatePos.updateObjectData(null));
		// during a playback: it ends, and 回放 can be used again
		playback("2013-08-12_10:30:00", 0, 3);
		// Waiting for route points makes sure the playback is really running when the
		// latest-position tap interrupts it.
		Host.waitFor(() -> routeLength() > 0);
		addFix(116.42, 39.93, "2013-08-12 10:40:00");
		click(R.id.zxwz);
		Host.waitFor(() -> text(R.id.CarInfo).equals("京A12345 2013-08-12 10:40:00 速度:33km/h"));
		// The longitude is kept as text with six decimals.
		assertEquals("116.420000", ShowInMap.mObject.mLon);
		assertEquals(middle(), pixel(carPoint()));
		assertTrue(map.findViewById(R.id.btn_huifang).isEnabled());
		// The playback polyline is removed once the playback ends.
		assertEquals(0, overlays(Polyline.class).size());
	}

	@Test
	public void aFetchThatFailsIsNoUpdate() throws Exception
	{
		openMap();
		server.stop();
		// With the server down the fetch fails, and updateObjectData reports false.
		assertFalse(ShowInMap.mUpdatePos.updateObjectData(ShowInMap.mObject));
	}

	@Test
	public void monitorHidesTheBarAndRefreshesOnceKeepingTheOwnPosition()
	{
		openMap();
		giveFix(39.9042, 116.4074);
		// The own position is shown before follow starts, so monitor has to clear the follow route
		// while the phone's marker (Marker4) stays.
		click(R.id.iv_myloaction);
		click(R.id.btn_genzong);
		Host.waitFor(() -> overlays(MyNavigateOverlay.class).size() == 1);
		addFix(116.42, 39.93, "2013-08-12 10:40:00");
		click(R.id.btn_jiankong);
		// Monitor hides the bottom bar holding the follow and playback controls.
		assertEquals(View.GONE, map.findViewById(R.id.tab22__buttom_menu).getVisibility());
		Host.waitFor(() -> text(R.id.CarInfo).contains("2013-08-12 10:40:00"));
		assertEquals(0, overlays(MyNavigateOverlay.class).size());
		assertEquals(1, overlays(Marker4.class).size());
		assertEquals(middle(), pixel(carPoint()));
	}

	@Test
	public void followMovesTheCarEachUpdateAndPauseHoldsIt()
	{
		openMap();
		// mUpdateTime is static; lowering it makes follow refresh often enough for new fixes to
		// appear within waitFor.
		PosOnline.mUpdateTime = 300;
		click(R.id.btn_genzong);
		assertEquals(View.VISIBLE, map.findViewById(R.id.tab22__buttom_menu).getVisibility());
		addFix(116.42, 39.93, "2013-08-12 10:40:00");
		Host.waitFor(() -> text(R.id.CarInfo).contains("10:40:00"));
		assertEquals(middle(), pixel(carPoint()));
		assertTrue(overlays(MyNavigateOverlay.class).size() >= 1);

		// post pauses following, so a fix added during the pause must not reach the info line
		// within a second.
		click(R.id.post);
		idleFor(500);
		addFix(116.43, 39.94, "2013-08-12 10:41:00");
		idleFor(1000);
		assertTrue(text(R.id.CarInfo).contains("10:40:00"));
		// start resumes following and picks up the fix that came in during the pause.
		click(R.id.start);
		Host.waitFor(() -> text(R.id.CarInfo).contains("10:41:00"));
		assertEquals(middle(), pixel(carPoint()));

		// stop ends following, so the 10:42 fix is never shown.
		click(R.id.stop);
		idleFor(500);
		addFix(116.44, 39.95, "2013-08-12 10:42:00");
		idleFor(1000);
		assertTrue(text(R.id.CarInfo).contains("10:41:00"));
	}

	@Test
	public void followTappedAgainStopsAndLeavesOnlyStartUsable()
	{
		openMap();
		click(R.id.btn_genzong);
		assertTrue(map.findViewById(R.id.post).isClickable());
		Host.waitFor(() -> text(R.id.CarInfo).contains("10:30:00")); // its first update is in
		// A second tap on follow ends it, leaving only start clickable.
		click(R.id.btn_genzong);
		assertTrue(map.findViewById(R.id.start).isClickable());
		assertFalse(map.findViewById(R.id.post).isClickable());
		assertFalse(map.findViewById(R.id.stop).isClickable());
	}

	/** Points of 1001's track between the two times (inclusive) faster than the speed filter. */
	private int trackPoints(String from, String to, int minSpeed)
	{
		// The bounds are inclusive through the negated isBefore and isAfter, and only speeds
		// strictly above minSpeed count, so a filter of -1 also keeps fixes at speed 0.
		LocalDateTime start = LocalDateTime.parse(from, Store.TIME), end = LocalDateTime.parse(to, Store.TIME);
		return (int) server.store().vehicles.get(1001).track.stream()
				.filter(f -> !f.time().isBefore(start) && !f.time().isAfter(end) && f.speed() > minSpeed).count();
	}

	/** Taps 回放 and fills the time dialog: end time, span and speed positions; returns the dialog. */
	private Dialog playback(String endTime, int span, int speed)
	{
		click(R.id.btn_huifang);
		// The time dialog is the latest one shown after tapping 回放.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.InputSTime)).setText(endTime);
		((Spinner) dialog.findViewById(R.id.SelectTime)).setSelection(span);
		((Spinner) dialog.findViewById(R.id.SelectSpeed)).setSelection(speed);
		dialog.findViewById(R.id.InputTimeOk).performClick();
		return dialog;
	}

	private int routeLength()
	{
		List<MyNavigateOverlay> routes = overlays(MyNavigateOverlay.class);
		// -1 means there is no route overlay at all, which is different from an empty route of
		// length 0.
		return routes.isEmpty() ? -1 : routes.get(0).mPoints.length;
	}

	@Test
	public void playbackStepsThroughTheRangeWithPauseAndResumeAndEnds()
	{
		openMap();
		// An end time without seconds and with a space is refused with the jssjyw toast, and the
		// dialog stays open; the accepted form below uses an underscore.
		Dialog dialog = playback("2013-08-12 10:30", 0, 3);
		assertEquals(map.getString(R.string.jssjyw), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// nothing started: pause and stop stay off
		assertFalse(map.findViewById(R.id.post).isClickable());
		assertTrue(map.findViewById(R.id.btn_huifang).isEnabled());

		// Speed position 3 keeps points faster than 60, span position 0 one hour back; at least
		// three points are needed to see the first step, the pause, the resume and the end.
		int n = trackPoints("2013-08-12 09:30:00", "2013-08-12 10:30:00", 60);
		assertTrue(n >= 3);
		playback("2013-08-12_10:30:00", 0, 3);
		// The route holds exactly the filtered points, and huifang_jindu then shows the step as
		// 【1/n】.
		Host.waitFor(() -> routeLength() == n);
		Host.waitFor(() -> text(R.id.huifang_jindu).equals("【1/" + n + "】"));
		assertEquals(1, overlays(Polyline.class).size());
		assertEquals(middle(), pixel(overlays(Marker.class).get(0).createItem(0).getPoint()));
		click(R.id.post);
		// After 1.5 seconds of pause the step must still be the first.
		idleFor(1500);
		assertEquals("【1/" + n + "】", text(R.id.huifang_jindu));
		click(R.id.start);
		Host.waitFor(() -> text(R.id.huifang_jindu).equals("【2/" + n + "】"));
		// the rest with the bubble closed
		click(R.id.map_bubbleImage);
		Host.waitFor(() -> map.getString(R.string.playbackover).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.findViewById(R.id.btn_huifang).isEnabled());
		assertEquals(0, overlays(Polyline.class).size());
	}

	@Test
	public void playbackAsksForTheSpanBeforeTheEnteredTimeAndTheChosenSpeed()
	{
		openMap();
		// Rows are {span position, speed position, min speed}: span position k reaches k + 1 hours
		// back, so {1, 1, 0} covers 08:30 to 10:30 with points faster than 0.
		int[][] cases = { { 0, 0, -1 }, { 1, 1, 0 }, { 2, 2, 30 } };
		for (int[] c : cases) {
			int n = trackPoints(String.format("2013-08-12 %02d:30:00", 9 - c[0]), "2013-08-12 10:30:00", c[2]);
			playback("2013-08-12_10:30:00", c[0], c[1]);
			Host.waitFor(() -> routeLength() == n);
			Marker car = overlays(Marker.class).get(0);
			// stop ends the playback and removes the route, so routeLength is -1 again.
			click(R.id.stop);
			assertEquals(-1, routeLength());
			assertTrue(map.findViewById(R.id.btn_huifang).isEnabled());
			// stop refreshes the live position
			Host.waitFor(() -> overlays(Marker.class).get(0) != car);
		}
	}

	@Test
	public void ownLocationShowsItsMarkerAndBubbleOnceThereIsAFix()
	{
		openMap();
		click(R.id.iv_myloaction);
		// Without a fix the button only shows a locating toast, and no own-position marker
		// appears.
		Host.waitFor(() -> "正在定位中...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, overlays(Marker4.class).size());

		giveFix(39.9042, 116.4074);
		click(R.id.iv_myloaction);
		// The fix scaled by 1E6; the own marker uses the fix as given, with no table offset.
		GeoPoint at = new GeoPoint(39904200, 116407400);
		assertEquals(at(at), at(overlays(Marker4.class).get(0).createItem(0).getPoint()));
		assertEquals(middle(), pixel(at));
		assertEquals(View.VISIBLE, map.myposView.getVisibility());
		// The bubble first shows the position as numbers; the address replaces it once the lookup
		// answers.
		assertTrue(((TextView) map.myposView).getText().toString().startsWith("我的当前位置\n116.41"));
		Host.waitFor(() -> ((TextView) map.myposView).getText().toString().equals("我的当前位置\n" + ADDRESS));
	}

	@Test
	public void ownLocationFallsBackToTheNetworkFix()
	{
		// the app's first request finds no fix; the network fix comes later
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(PosOnlineApp.getLocation());
		locations(RuntimeEnvironment.getApplication()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 39.9042, 116.4074));
		// Sixty seconds of looper time let the app's repeated request run again and find the
		// network fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		BDLocation location = PosOnlineApp.getLocation();
		// The app reports the network fix moved by +0.003079 in latitude and -0.004747 in
		// longitude, within 1e-6.
		assertEquals(39.9042 + 0.003079, location.getLatitude(), 1e-6);
		assertEquals(116.4074 - 0.004747, location.getLongitude(), 1e-6);
	}

	@Test
	public void leavingTheTabsStopsOwnLocationTillTheyOpenAgain()
	{
		Intent tabs = Host.login("demo_bj", "bj2013");
		TestActivityGroup.pageIndex = 1;
		Robolectric.buildActivity(TestActivityGroup.class, tabs).setup().destroy();
		ShadowLocationManager app = locations(RuntimeEnvironment.getApplication());
		// Destroying the tabs must remove the GPS request, so none remain.
		assertEquals(0, app.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		app.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 39.9042, 116.4074));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertNull(PosOnlineApp.getLocation()); // asked no more
		Robolectric.buildActivity(TestActivityGroup.class, tabs).setup();
		// Reopening the tabs registers exactly one GPS request and picks up the last known network
		// fix again.
		assertEquals(1, app.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(39.9042 + 0.003079, PosOnlineApp.getLocation().getLatitude(), 1e-6);
	}

	@Test
	public void sendsTheCancelAlarmCommand()
	{
		openMap();
		click(R.id.iv_menu_xianxiang);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(map.getString(R.string.qxbj), menu.getItems()[0]);
		menu.clickOnItem(0);
		assertEquals(map.getString(R.string.commondok), ShadowToast.getTextOfLatestToast());
		// The stub records the command sent for 1001 as "1001|6|".
		assertEquals("1001|6|", server.store().commands.get(0));

		// With holdId 3 the command is refused: the app shows requesterror, and no second command
		// is recorded.
		server.store().vehicles.get(1001).holdId = 3;
		click(R.id.iv_menu_xianxiang);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(map.getString(R.string.requesterror), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store().commands.size());
	}

	@Test
	public void locationOverlayFollowsLocationUpdates()
	{
		// setup runs create, start and resume, so the overlay activity is listening for location
		// updates.
		ActivityController<LocationOverlay> controller = Robolectric.buildActivity(LocationOverlay.class).setup();
		MapView mapView = controller.get().findViewById(R.id.MapView);
		Point middle = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
		giveFix(39.9042, 116.4074);
		assertEquals(middle, mapView.getProjection().toPixels(new GeoPoint(39904200, 116407400), null));
		giveFix(31.2304, 121.4737);
		assertEquals(middle, mapView.getProjection().toPixels(new GeoPoint(31230400, 121473700), null));

		// After pause, updates are no longer followed, so the first point stays off-centre while
		// the view remains on the second fix.
		controller.pause();
		giveFix(39.9042, 116.4074);
		assertNotEquals(middle, mapView.getProjection().toPixels(new GeoPoint(39904200, 116407400), null));
	}

	@Test
	public void offsetTableCorrectsPointsInsideChinaOnly() throws Exception
	{
		// Init loads the offset table from the application's resources into MapOffset.mMap,
		// replacing the empty table from setUp.
		MapOffset.Init(RuntimeEnvironment.getApplication());
		// Cells are indexed by whole degrees as [lon - 75][lat - 15] and hold "dLon,dLat" text;
		// 116.3975, 39.9087 falls in cell [41][24].
		String[] cell = MapOffset.mMap[116 - 75][39 - 15].split(",");
		ShowInMap.getObjectLonLat("116.3975", "39.9087");
		// getObjectLonLat adds 0.0065 to the longitude and 0.006 to the latitude on top of the
		// cell's values.
		assertEquals(116.3975 + 0.0065f + Double.parseDouble(cell[0]), ShowInMap.mLon, 1e-9);
		assertEquals(39.9087 + 0.006f + Double.parseDouble(cell[1]), ShowInMap.mLat, 1e-9);
		int[] geo = ShowInMap.lonlatToGeoPoint2(116.3975, 39.9087);
		// lonlatToGeoPoint2 applies only the cell's longitude offset, scales by 100000 and
		// truncates to int.
		assertEquals((int) ((116.3975 + Double.parseDouble(cell[0])) * 100000), geo[0]);
		// 130.5, 55.5 uses the last cell, [55][40], the corner of the table.
		String[] corner = MapOffset.mMap[130 - 75][55 - 15].split(",");
		ShowInMap.getObjectLonLat("130.5", "55.5");
		assertEquals(130.5 + 0.0065f + Double.parseDouble(corner[0]), ShowInMap.mLon, 1e-9);
		// A point outside the table's range is left exactly as given.
		ShowInMap.getObjectLonLat("2.35", "48.85");
		assertEquals(2.35, ShowInMap.mLon, 0);
		assertEquals(48.85, ShowInMap.mLat, 0);
	}
}
