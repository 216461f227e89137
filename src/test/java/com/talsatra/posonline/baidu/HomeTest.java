/*
 * Drives the tabs and the home screen ShouYe through Robolectric against a server that
 * Host.startServer gives each test. Most tests call open, which logs in as demo, builds
 * TestActivityGroup with the login's intent and reads ShouYe as its subActivity. ShouYe and
 * TestActivityGroup keep their state in statics that outlive one test in the same JVM, so setUp
 * resets them. Loads run on worker threads: the checks wait with Host.waitFor, and reload treats a
 * new adapter object as proof that the list was shown again. The last tests call ObjectList
 * directly to check its paging, filters, counts and failures.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.talsatra.posonline.baidu.activity.MyListView;
import com.talsatra.posonline.baidu.activity.Preference;
import com.talsatra.posonline.baidu.activity.ShouYe;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.server.Store;
import com.talsatra.posonline.baidu.server.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The tabs and the home screen ShouYe, run as a user runs them after a login. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest
{
	/**
	 * A new server per test; tests change its store() to change what it replies.
	 */
	private StubServer server;
	private ActivityController<TestActivityGroup> controller;
	private TestActivityGroup group;
	private ShouYe home;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a touch screen, as phones start
		// These statics outlive an activity, so each is set back to the value a new process would
		// start with.
		TestActivityGroup.pageIndex = 0;
		TestActivityGroup.isNetWorkZhengChang = true;
		TestActivityGroup.showAlarm = false;
		ShouYe.mListItem = null;
		ShouYe.uListItem = null;
		ShouYe.baseAdaterCar = null;
		ShouYe.selectGoalValue = "";
		ShouYe.whichPaiXu = 0;
		ShouYe.tv_username = "";
		ShouYe.alarmCount = "0";
		ShouYe.uCurPage = 1;
		// isSelect is private and static, so reflection is the only way to reset it from here.
		Field isSelect = ShouYe.class.getDeclaredField("isSelect");
		isSelect.setAccessible(true);
		isSelect.set(null, false);
	}

	/** Logs in as demo, opens the tabs with the intent the login starts, and waits for the first page. */
	private void open()
	{
		// The tabs start from the intent that the login produced.
		Intent intent = Host.login("demo", "123456");
		controller = Robolectric.buildActivity(TestActivityGroup.class, intent).setup();
		group = controller.get();
		// ShouYe runs inside the group under the id subActivity, not as an activity of its own.
		home = (ShouYe) group.getLocalActivityManager().getActivity("subActivity");
		// baseAdaterCar is set once the first page is shown, which marks the end of the first
		// load.
		Host.waitFor(() -> ShouYe.baseAdaterCar != null);
	}

	/** Runs the action and waits until the list has been shown anew. */
	private void reload(Runnable action)
	{
		// A new adapter is made for every display, so a changed reference means the list was shown
		// again. Comparing row counts would miss a reload that keeps the same size.
		Object before = ShouYe.baseAdaterCar;
		action.run();
		Host.waitFor(() -> ShouYe.baseAdaterCar != before);
	}

	private String page()
	{
		return home.mPage.getText().toString();
	}

	/** The text of that view of the home screen. */
	private String shown(int id)
	{
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The first word of each row's main text: the vehicle names as listed. */
	private List<String> names()
	{
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = home.mListView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Items that are not HashMaps, such as the header's, are skipped.
			if (adapter.getItem(i) instanceof HashMap) {
				// CarBasic holds the name, a space and then the state, as in 川A24680 离线, so the
				// first word is the name.
				names.add(((HashMap) adapter.getItem(i)).get("CarBasic").toString().split(" ")[0]);
			}
		}
		return names;
	}

	/** The row view that the list's adapter gives for that position (0 is the pull header). */
	private View row(int position)
	{
		// getView builds a new row from the adapter's current data, even for rows off screen.
		return home.mListView.getAdapter().getView(position, null, home.mListView);
	}

	private static int resOf(android.graphics.drawable.Drawable drawable)
	{
		// Robolectric records which resource a drawable came from, so comparing ids checks which
		// image a view shows.
		return shadowOf(drawable).getCreatedFromResId();
	}

	private void back()
	{
		// A full press, down then up, so handlers on either event see BACK.
		group.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		group.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		// Each event uses the current uptime as both its down time and event time, with no meta
		// state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void tabsShowHomeAndMapInTurn()
	{
		open();
		GridView bar = (GridView) group.findViewById(R.id.gridview_bottombar);
		// Position 1 of the bottom bar is the map tab; the click goes by position, so no view is
		// passed.
		bar.performItemClick(null, 1, 1);
		// An always-true condition; the call is made for the wait it performs, not for the check.
		Host.waitFor(() -> true);
		assertTrue(group.getLocalActivityManager().getActivity("subActivity") instanceof ShowInMap);
		// The chosen tab gets home_btn_bg_d, and the other tab has no background.
		assertEquals(R.drawable.home_btn_bg_d, resOf(bar.getAdapter().getView(1, null, bar).getBackground()));
		assertNull(bar.getAdapter().getView(0, null, bar).getBackground());

		bar.performItemClick(null, 0, 0);
		Host.waitFor(() -> true);
		assertTrue(group.getLocalActivityManager().getActivity("subActivity") instanceof ShouYe);
		assertEquals(R.drawable.home_btn_bg_d, resOf(bar.getAdapter().getView(0, null, bar).getBackground()));
	}

	@Test
	public void backAsksBeforeLeavingAndALostConnectionIsNotifiedTillItReturns()
	{
		open();
		back(); // nothing focused, as after a touch: the tabs take BACK
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要退出吗？", shadowOf(exit).getMessage().toString());
		// Neither showing the dialog nor its negative button finishes the group.
		assertFalse(group.isFinishing());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(group.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) group.getSystemService(Context.CONNECTIVITY_SERVICE);
		NotificationManager nm = (NotificationManager) group.getSystemService(Context.NOTIFICATION_SERVICE);
		// Mobile and wifi are both marked down, so no network is left connected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		// Setting the shadow state sends nothing, so the broadcast the system would send is sent
		// by hand.
		group.sendBroadcast(new Intent(TestActivityGroup.CONNECTIVITY_CHANGE_ACTION));
		// The notice is looked up by NETCONNETIONSTATE, the same id whose removal is checked
		// later.
		Host.waitFor(() -> shadowOf(nm).getNotification(TestActivityGroup.NETCONNETIONSTATE) != null);
		assertEquals("网络连接中断", shadowOf(nm).getNotification(TestActivityGroup.NETCONNETIONSTATE).tickerText);
		AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(lost.isShowing());
		assertEquals("您的网络连接已中断,是否检查网络连接", shadowOf(lost).getMessage().toString());

		// Wifi alone coming back is enough to count as connected again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		group.sendBroadcast(new Intent(TestActivityGroup.CONNECTIVITY_CHANGE_ACTION));
		Host.waitFor(() -> "网络连接正常".equals(ShadowToast.getTextOfLatestToast()));
		// Reconnection both removes the notice and closes the dialog that was still open.
		assertNull(shadowOf(nm).getNotification(TestActivityGroup.NETCONNETIONSTATE));
		assertFalse(lost.isShowing());
	}

	@Test
	public void listShowsIconsTextsPageAndCounts()
	{
		open();
		// The page text is rows shown over total records: 10 of 12 on the first page.
		assertEquals("10/12条记录", page());
		// mShowCount keeps the offline count, while the home screen's line leaves it out.
		assertEquals("在线:9, 离线:3, 报警:4", home.mShowCount.getText().toString());
		assertEquals("在线:9 报警:4", shown(R.id.tv_onlineandoffline_number));
		assertFalse(ShadowAlertDialog.getLatestDialog().isShowing()); // the progress dialog
		assertNull(ShadowToast.getTextOfLatestToast()); // no "nothing found"
		// row 1: 川A24680, type 9, offline; row 3: 沪A11223, type 3, in alarm (column 3)
		View first = row(1);
		// As these rows show, the icon name is c, the type, then the state's column: 9 with
		// offline's 1, and 3 with alarm's 3.
		assertEquals(R.drawable.c91, resOf(((ImageView) first.findViewById(R.id.CarIcon)).getDrawable()));
		assertEquals("川A24680 离线", ((TextView) first.findViewById(R.id.CarBasic)).getText().toString());
		// CarExt joins the speed, the direction and the GPS time.
		assertEquals("速度:0km/h 方向:0° 2013-08-09 16:05:45", ((TextView) first.findViewById(R.id.CarExt)).getText().toString());
		View alarm = row(3);
		assertEquals(R.drawable.c33, resOf(((ImageView) alarm.findViewById(R.id.CarIcon)).getDrawable()));
		assertEquals("沪A11223 在线,点火,超速报警", ((TextView) alarm.findViewById(R.id.CarBasic)).getText().toString());
	}

	@Test
	public void anAddressSetWithoutSchemeOrSlashStillFillsTheList()
	{
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		// The settings screen is opened from the login screen's menu, before any login.
		shadowOf(login).clickMenuItem(R.id.Setting);
		Preference settings = Robolectric.buildActivity(Preference.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView list = settings.getListView();
		// Item 3 of the preference list is the service address, and clicking it opens its edit
		// dialog.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		((EditTextPreference) settings.findPreference("GONGZHONG_SERVICE")).getEditText().setText("127.0.0.1:" + server.port());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// open logs in and loads with the saved address, so a full first page shows the address
		// was used.
		open();
		assertEquals("10/12条记录", page());
	}

	@Test
	public void pullingTheListDownReloadsPageOneAndTheCounts()
	{
		open();
		// Vehicle 1010 is row 1's 川A24680, offline at first; a started state and a new fix bring
		// it online with ignition.
		Store.Vehicle v = server.store().vehicles.get(1010);
		v.state = "started";
		server.store().addFix(1010, 104.07, 30.66, 33, 90, LocalDateTime.of(2013, 8, 12, 11, 0));
		MyListView list = home.mListView;
		// A press at y 5 with the list at its top sets the start. The move to 600 gives (600 - 5)
		// / 2 = 297 px of pull, so release starts a refresh once that exceeds the header's height.
		touch(list, MotionEvent.ACTION_DOWN, 50, 5);
		touch(list, MotionEvent.ACTION_MOVE, 50, 600);
		touch(list, MotionEvent.ACTION_UP, 50, 600);
		TextView updated = (TextView) list.findViewById(R.id.head_lastUpdatedTextView);
		// onRefreshComplete writes the last-updated text, so a non-empty text marks the end of the
		// refresh.
		Host.waitFor(() -> updated.getText().length() > 0);
		// Back to DONE, the tip shows the pull text again.
		assertEquals("下拉刷新", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString());
		assertEquals("川A24680 在线,点火", ((TextView) row(1).findViewById(R.id.CarBasic)).getText().toString());
		// The counts are reloaded too: online goes from 9 to 10, and alarms stay at 4.
		assertEquals("在线:10 报警:4", shown(R.id.tv_onlineandoffline_number));
	}

	@Test
	public void loadMoreAppendsTheNextPage()
	{
		open();
		List<String> first = names();
		home.bt.performClick();
		// Main-looper time is moved on two seconds so delayed posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.waitFor(() -> names().size() == 12);
		// The second page adds the other two after the first ten, which stay unchanged, with no
		// repeats.
		assertEquals(first, names().subList(0, 10));
		assertEquals(12, new java.util.HashSet<String>(names()).size());
		assertEquals("12/12条记录", page());
	}

	@Test
	public void eachStateFilterReloadsWithOnlyThatState()
	{
		open();
		SlidingDrawer drawer = (SlidingDrawer) home.findViewById(R.id.slidingdrawer);
		// Drawer rows, with the goal text and page count each one should give at the same index.
		int[] rows = { R.id.ll_online_info, R.id.ll_offline_info, R.id.ll_qidong_info, R.id.ll_xihuo_info,
				R.id.ll_baojing_info, R.id.ll_nobaojing_info, R.id.ll_all_info };
		String[] goals = { "在线目标", "离线目标", "启动目标", "熄火目标", "报警目标", "无报警目标", "全部目标" };
		// The counts add up: 9 online plus 3 offline, and 4 in alarm plus 8 without, each make the
		// 12 of all.
		String[] pages = { "9/9条记录", "3/3条记录", "5/5条记录", "4/4条记录", "4/4条记录", "8/8条记录", "10/12条记录" };
		for (int i = 0; i < rows.length; i++) {
			drawer.open();
			View row = home.findViewById(rows[i]);
			reload(() -> row.performClick());
			assertEquals(goals[i], shown(R.id.selectgoal));
			assertEquals(pages[i], page());
		}
		// the menu's Filter offers FilterArray; 报警 (5) keeps the four vehicles in alarm
		shadowOf(home).clickMenuItem(R.id.Filter);
		reload(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5));
		assertEquals("报警目标", shown(R.id.selectgoal));
		assertEquals("4/4条记录", page());
		assertEquals(Arrays.asList("沪A11223", "沪C55667", "陕A86420", "粤B99001"), names());
	}

	@Test
	public void aFilterLeavesTheShownRowsAsTheyAreTillItShowsItsOwn() throws Exception
	{
		open();
		home.findViewById(R.id.ll_baojing_info).performClick();
		// Polls the static list until the worker has read four rows, for up to 1500 × 20 ms, which
		// is 30 s.
		for (int i = 0; i < 1500 && ShouYe.mListItem.size() != 4; i++) {
			Thread.sleep(20); // the four rows are read; the list is not shown anew yet
		}
		ListView list = home.mListView;
		assertEquals(list.getCount(), list.getAdapter().getCount()); // as each layout of the list checks
		// Only then is the new list shown.
		Host.waitFor(() -> names().size() == 4);
	}

	@Test
	public void sortButtonsReloadInTheirOrder()
	{
		open();
		Button byTime = (Button) home.findViewById(R.id.btn_time);
		reload(() -> byTime.performClick());
		assertEquals("京A12345", names().get(0)); // newest fix first
		// The pressed button takes the pressed background for its place: middle for time, right
		// for name, left for other. The one no longer chosen goes back to its plain background.
		assertEquals(R.drawable.android_sort_middle_pressed, resOf(byTime.getBackground()));
		Button byName = (Button) home.findViewById(R.id.btn_name);
		reload(() -> byName.performClick());
		assertEquals("川A24680", names().get(0));
		assertEquals(R.drawable.android_sort_right_pressed, resOf(byName.getBackground()));
		assertEquals(R.drawable.android_sort_middle, resOf(byTime.getBackground()));
		Button other = (Button) home.findViewById(R.id.btn_other);
		reload(() -> other.performClick());
		assertEquals(R.drawable.android_sort_left_pressed, resOf(other.getBackground()));
	}

	@Test
	public void searchKeepsItsHistoryAndBackClearsIt()
	{
		open();
		home.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) search.findViewById(R.id.act_guangjianzi)).setText("京");
		reload(() -> search.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals(Arrays.asList("京A12345", "京B67890", "京C24680"), names());
		assertEquals("3/3条记录", page());

		home.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// On the next search, the field's suggestions offer the earlier key first.
		assertEquals("京", ((AutoCompleteTextView) again.findViewById(R.id.act_guangjianzi)).getAdapter().getItem(0));
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		// The menu's Search is a second way in, and its dialog view is a plain EditText.
		shadowOf(home).clickMenuItem(R.id.Search);
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(menu).getView()).setText("沪");
		reload(() -> menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		assertEquals("3/3条记录", page());

		home.mListView.requestFocusFromTouch(); // BACK reaches the list's screen when the list has the focus
		reload(() -> back());
		// BACK drops the search and shows the full list again without leaving the group.
		assertEquals("10/12条记录", page());
		assertFalse(group.isFinishing());
	}

	@Test
	public void theHomeTabOpenedAgainAfterAnEmptySearchLoadsTheList()
	{
		open();
		home.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) search.findViewById(R.id.act_guangjianzi)).setText("无此车");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty result shows as 0/0.
		Host.waitFor(() -> "0/0条记录".equals(page()));
		GridView bar = (GridView) group.findViewById(R.id.gridview_bottombar);
		bar.performItemClick(null, 1, 1);
		bar.performItemClick(null, 0, 0);
		// Switching to the map and back may give a new home activity, so it is fetched again.
		home = (ShouYe) group.getLocalActivityManager().getActivity("subActivity");
		// The home screen loads the full list again, not the empty search.
		Host.waitFor(() -> "10/12条记录".equals(page()));
	}

	@Test
	public void quickMapShowsTheVehicleWithLabelAndAddressBubble()
	{
		open();
		// The quick button opens a small map inside the home screen; no new activity starts.
		home.findViewById(R.id.ic_menu_quick).performClick();
		View quick = home.findViewById(R.id.show_quciMapView);
		assertEquals(View.VISIBLE, quick.getVisibility());
		MapView map = home.quickMapView;
		// Taps need a laid-out map, so the test waits for its width first.
		Host.waitFor(() -> map.getWidth() > 0);
		// The label overlay comes first and the vehicle marker second.
		assertTrue(map.getOverlays().get(0) instanceof CarInfoOverlay);
		assertTrue(map.getOverlays().get(1) instanceof Marker2);
		// the map is centred on the first vehicle, 川A24680 at 104.0658,30.6574: its marker is in the middle
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2);
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
		TextView bubble = (TextView) home.mypopView.findViewById(R.id.car_location_info2);
		assertEquals(View.VISIBLE, home.mypopView.getVisibility());
		// The coordinates show at once, and the address replaces them when its lookup returns.
		assertEquals("104.0658,30.6574", bubble.getText().toString());
		Host.waitFor(() -> "成都市青羊区天府广场".equals(bubble.getText().toString()));

		// a row tap while the quick map is open moves it to that vehicle (鄂A97531, 114.3054,30.5931)
		home.mListView.performItemClick(row(2), 2, 2);
		// The map's longitude moves to that vehicle's, 114.3 within 0.1.
		assertEquals(114.3, ShowInMap.mLon, 0.1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		ImageView satellite = (ImageView) home.findViewById(R.id.quick_satellite);
		satellite.performClick();
		// After the switch, the button shows pingmian.
		assertEquals(R.drawable.pingmian, resOf(satellite.getBackground()));

		home.mListView.requestFocusFromTouch();
		back();
		assertEquals(View.GONE, quick.getVisibility());
		// BACK closes the quick map first and gives the button its first icon again.
		assertEquals(R.drawable.ic_menu_quick, resOf(home.findViewById(R.id.ic_menu_quick).getBackground()));
	}

	@Test
	public void quickMapBubbleKeepsTheCoordinatesWhenTheAddressReplyLacksItsTag()
	{
		open();
		home.findViewById(R.id.ic_menu_quick).performClick();
		MapView map = home.quickMapView;
		Host.waitFor(() -> map.getWidth() > 0);
		List<Throwable> died = new ArrayList<Throwable>();
		// A crash on the lookup thread would not fail the test by itself, so uncaught exceptions
		// are collected here.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
		server.stop(); // the fixed hosts' listener now answers a plain error text
		touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2);
		touch(map, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2);
		// A fixed one-second wait gives the reply time to arrive.
		long end = System.currentTimeMillis() + 1000;
		Host.waitFor(() -> System.currentTimeMillis() > end);
		// The handler is removed so later tests get the default behaviour.
		Thread.setDefaultUncaughtExceptionHandler(null);
		assertEquals(0, died.size());
		// The bubble keeps the coordinates when the reply gives no address.
		assertEquals("104.0658,30.6574", ((TextView) home.mypopView).getText().toString());
	}

	@Test
	public void rowTapOpensTheMapOnThatVehicle()
	{
		open();
		// Position 2 is the second vehicle, since position 0 is the pull header.
		home.mListView.performItemClick(row(2), 2, 2);
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ShowInMap.class.getName(), map.getComponent().getClassName());
		// The intent carries dingwei under a key of the same name.
		assertEquals("dingwei", map.getStringExtra("dingwei"));
		// ShowInMap.mObject already holds the tapped vehicle, 1011, by the time the map is
		// started.
		assertEquals("1011", ShowInMap.mObject.mObjectID);
		// The row shows the fix that the tap fetched for the map.
		assertEquals("速度:55km/h 方向:200° 2013-08-12 10:15:00", ((TextView) row(2).findViewById(R.id.CarExt)).getText().toString());
	}

	@Test
	public void rowTapOpensTheMapOnTheListedFixWhenNoNewerOneComes()
	{
		open();
		server.store().vehicles.remove(1010); // Object_Tracks no longer knows it
		home.mListView.performItemClick(row(1), 1, 1);
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals("1010", ShowInMap.mObject.mObjectID);
		// The listed fix's flag is kept when the track lookup finds nothing.
		assertEquals("[GPS]", ShowInMap.mObject.mGPSFlag);
	}

	private static boolean running(String thread)
	{
		// Matched by the class-name suffix, since these threads are inner classes of ShouYe named
		// Outer$Inner.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith(thread));
	}

	@Test
	public void theThreadsOfALoadAndOfARowTapEnd()
	{
		open();
		// The load thread must end after the first page, and then the thread of a row tap must end
		// too.
		Host.waitFor(() -> !running("ShouYe$UpdatingThread"));
		home.mListView.performItemClick(row(2), 2, 2);
		Host.waitFor(() -> !running("ShouYe$UpdatingSingObject"));
	}

	@Test
	public void longPressShowsTheVehicleDetails()
	{
		open();
		ListView list = home.mListView;
		// Rows must be laid out on screen at least as far as position 3.
		Host.waitFor(() -> list.getChildCount() > 3);
		// The child index is the position minus the first visible position.
		View shown = list.getChildAt(3 - list.getFirstVisiblePosition());
		float y = shown.getTop() + shown.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 20, y);
		// Main-looper time moves past the tap and long-press timeouts plus 50 ms, so the long
		// press fires before the release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 50));
		touch(list, MotionEvent.ACTION_UP, 20, y);
		AlertDialog details = null;
		// The details dialog is found by its remark field, since another dialog may be the latest.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.et_remark) != null) {
				details = (AlertDialog) d;
			}
		}
		assertEquals("设备详情", shadowOf(details).getTitle().toString());
		TextView remark = (TextView) details.findViewById(R.id.et_remark);
		// The fields fill after the details load, so the test waits on the last one.
		Host.waitFor(() -> remark.getText().length() > 0);
		assertTrue(details.isShowing());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // the progress dialog
		String[] expected = { "上海车队", "个人", "356801000001004", "2012-08-01", "2014-08-01", "沪A11223", "13910001004",
				"周杰", "13910001004", "长途货运" };
		// Each expected text goes with the view id at the same index.
		int[] ids = { R.id.tv_ssyh, R.id.tv_mb_stype, R.id.tv_sbh, R.id.tv_ktsj, R.id.tv_fwdq, R.id.et_sbmc, R.id.et_sbdh,
				R.id.et_lxr, R.id.et_lxdh, R.id.et_remark };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], ((TextView) details.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void longPressOnTheLoadMoreRowLoadsNoDetails()
	{
		open();
		ListView list = home.mListView;
		int more = list.getAdapter().getCount() - 1; // after the pull header and the ten rows
		// The listener is called directly with the load-more view; no details load, and the list
		// keeps its ten rows.
		list.getOnItemLongClickListener().onItemLongClick(list, home.moreView, more, more);
		Host.waitFor(() -> true);
		assertEquals(10, names().size());
	}

	@Test
	public void subUserPanelListsPagesAndReloadsWithTheChosenUsersVehicles()
	{
		// parentId 1 puts ten more users under user 1, enough to need a second page.
		for (int i = 0; i < 10; i++) {
			server.store().addUser("team" + i, "pw" + i, "", "").parentId = 1;
		}
		open();
		home.findViewById(R.id.ic_userview).performClick();
		ListView users = (ListView) home.findViewById(R.id.lv_user_list);
		Host.waitFor(() -> users.getVisibility() == View.VISIBLE && users.getAdapter() != null);
		assertEquals(View.VISIBLE, home.leftPanel.getVisibility());
		assertEquals(11, users.getAdapter().getCount()); // ten users and the more button
		home.findViewById(R.id.bt_user_load).performClick();
		// Main-looper time is moved on two seconds before the next page is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.waitFor(() -> users.getAdapter().getCount() == 12);
		// team9, the last one added, comes at the end of the grown list.
		assertEquals("team9", ((TextView) users.getAdapter().getView(11, null, users)).getText().toString());

		Host.waitFor(() -> users.getChildCount() > 0);
		// Choosing the first user replaces the list with that user's vehicles.
		reload(() -> users.performItemClick(users.getChildAt(0), 0, 0));
		assertEquals(Arrays.asList("京A12345", "京B67890", "京C24680"), names());
		assertEquals("3/3条记录", page());
		assertEquals("在线:2 报警:0", shown(R.id.tv_onlineandoffline_number));
		// closed and opened again, the panel still marks the chosen user
		home.findViewById(R.id.ic_userview).performClick();
		home.findViewById(R.id.ic_userview).performClick();
		Host.waitFor(() -> true);
		TextView chosen = (TextView) users.getAdapter().getView(0, null, users);
		assertEquals("北京车队", chosen.getText().toString());
		assertEquals(R.drawable.tv_user_pressed_bg, resOf(chosen.getBackground()));
	}

	@Test
	public void subUserPanelListsEachOfFewUsersOnTheShortScreen()
	{
		server.store().addUser("team0", "pw0", "", "").parentId = 1; // three sub-users; 470 pixels give room for two
		open();
		home.findViewById(R.id.ic_userview).performClick();
		ListView users = (ListView) home.findViewById(R.id.lv_user_list);
		Host.waitFor(() -> users.getVisibility() == View.VISIBLE && users.getAdapter() != null);
		// Three entries and no more button, as all three fit on one page.
		assertEquals(3, users.getAdapter().getCount());
	}

	@Test
	public void aRefusedSubUserListIsToldAsSuch()
	{
		open();
		// Changing user 1's password on the server makes the panel's request fail with the
		// credentials from the login.
		server.store().users.get(1).password = "changed";
		home.findViewById(R.id.ic_userview).performClick();
		Host.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void alarmNoticeOpensTheAlarmFilter()
	{
		open();
		NotificationManager nm = (NotificationManager) group.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notice id 0 carries the alarm count.
		Notification notice = shadowOf(nm).getNotification(0);
		assertEquals("有4条报警信息", notice.tickerText);
		// The notice's saved intent is delivered to the running group as a new intent, as tapping
		// it would do.
		Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
		reload(() -> controller.newIntent(opened));
		assertEquals("报警目标", shown(R.id.selectgoal));
		assertEquals("4/4条记录", page());
	}

	@Test
	public void nothingFoundOffersTheHotlineWhichCalls()
	{
		open();
		home.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((AutoCompleteTextView) search.findViewById(R.id.act_guangjianzi)).setText("无此车");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> "很抱歉！没有找到相关信息".equals(ShadowToast.getTextOfLatestToast()));
		AlertDialog hotline = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hotline.isShowing());
		assertEquals("0/0条记录", page());
		hotline.findViewById(R.id.tv_phone_number).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000-00000-0", call.getDataString());
	}

	@Test
	public void vehicleListFollowsTheGivenUserItsFilterAndPageAndMayFindNothing() throws Exception
	{
		// Only what the login sets is needed here; the returned intent is ignored.
		Host.login("demo", "123456");
		ObjectList list = new ObjectList();
		// Page 2 of 12 records at 10 per page holds 2 rows, over 2 pages.
		assertTrue(list.getObjectList(2, "UserName=demo&Pwd=123456"));
		assertEquals(2, ObjectList.mObjects.size());
		assertEquals(12, ObjectList.mRecords);
		assertEquals(2, ObjectList.mPageCount);
		// Filter 5 is alarm, as in the menu's FilterArray.
		list.mFilter = 5;
		// With another user's credentials, only that user's vehicles are counted.
		assertTrue(list.getObjectList(1, "UserName=demo_sh&Pwd=sh2013"));
		assertEquals(2, ObjectList.mObjects.size()); // 沪A11223 and 沪C55667
		assertEquals("沪A11223", ((ObjectData) ObjectList.mObjects.get(0)).mObjectName);
		list.mFilter = 0;
		// A key that matches nothing still succeeds, with zero rows and zero records.
		list.mKey = "无此车";
		assertTrue(list.getObjectList(1, "UserName=demo&Pwd=123456"));
		assertEquals(0, ObjectList.mObjects.size());
		assertEquals(0, ObjectList.mRecords);
	}

	@Test
	public void aVehicleListThatCannotBeFetchedIsAFailure() throws Exception
	{
		Host.login("demo", "123456");
		// With the server stopped, the call returns false instead of throwing.
		server.stop();
		assertFalse(new ObjectList().getObjectList(1, "UserName=demo&Pwd=123456"));
	}

	@Test
	public void stateCountsGiveTheTextAndTheNumbers() throws Exception
	{
		Host.login("demo", "123456");
		ObjectList list = new ObjectList();
		assertTrue(list.getShowCount("UserName=demo&Pwd=123456"));
		assertEquals("在线:9, 离线:3, 报警:4", list.mShowCount);
		assertEquals(9, list.onlineCount);
		assertEquals(4, list.alarmCount);
		// getShowCount also copies the alarm count into ShouYe's static.
		assertEquals("4", ShouYe.alarmCount);
		assertTrue(list.getShowCount("UserName=demo_bj&Pwd=bj2013"));
		assertEquals("在线:2, 离线:1, 报警:0", list.mShowCount);
		assertEquals(0, list.alarmCount);
	}

	@Test
	public void alarmCountIsTheRepliedNumber() throws Exception
	{
		Host.login("demo", "123456");
		assertEquals(4, new ObjectList().getAlarmCount());
		// getAlarmCount also sets ShouYe.onlineCount.
		assertEquals("9", ShouYe.onlineCount);
	}

	@Test
	public void subUserPagesCarryTheirPagingAndARefusedListIsEmpty() throws Exception
	{
		Host.login("demo", "123456");
		ObjectList users = new ObjectList(new UserData());
		// Page 2 at one user per page holds the second of two sub-users, with the paging values as
		// text.
		List page2 = users.getUserData3("1", 2, 1, "", "");
		assertEquals(1, page2.size());
		UserData sh = (UserData) page2.get(0);
		assertEquals("demo_sh", sh.uUserName);
		assertEquals("sh2013", sh.uPassword);
		assertEquals("上海车队", sh.uName);
		assertEquals("2", sh.uRecords);
		assertEquals("2", sh.uPageCount);
		assertEquals("2", sh.uCurrectt);
		assertEquals(0, users.getUserData3("99", 1, 10, "", "").size()); // no such user: RequestResult 2
	}
}
