/*
 * Exercises the vehicle list and vehicle info screens against the test server after a login.
 * SheBeiListActivity keeps its rows, update flag and selected filter in static fields, so setUp
 * resets them before each test. loaded and answerWithText are static so the user screen tests can
 * share them. loaded waits for the progress dialog a load opens to close; answerWithText breaks
 * later responses by redirecting the app's request prefix.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.talsatra.posonline.baidu.activity.SheBeiInfo;
import com.talsatra.posonline.baidu.activity.SheBeiListActivity;
import com.talsatra.posonline.baidu.server.Store;
import com.talsatra.posonline.baidu.server.StubServer;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The vehicle list and the vehicle info, started by intent after a login. */
@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		Host.login("demo", "123456");
		SheBeiListActivity.mListItem = null;
		SheBeiListActivity.update = false;
		SheBeiListActivity.selectGoalValue = "";
	}

	/** Does what the user does, then waits until the load it starts has closed its progress dialog. */
	static void loaded(Runnable action)
	{
		// Remembering the latest dialog from before the action is what lets the wait tell the
		// load's new dialog from one already closed.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		// Both parts are needed: a new dialog must have appeared, and it must no longer be
		// showing. An action that opens no dialog never satisfies this.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Points the app at an address that answers every call with a line of text, not the service's XML. */
	static void answerWithText(StubServer server)
	{
		// Network.PATH is a static prefix that request parameters are appended to after the "?".
		// Pointing it at the version page gives every later call that page's text.
		Network.PATH = "http://127.0.0.1:" + server.port() + "/iGPS/UpdateVerison.aspx?";
	}

	private static String text(SheBeiInfo info, int id)
	{
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void vehicleListPagesRefreshesFiltersSearchesAndOpensARow()
	{
		SheBeiListActivity[] list = new SheBeiListActivity[1];
		loaded(() -> list[0] = Robolectric.buildActivity(SheBeiListActivity.class).setup().get());
		TextView page = list[0].findViewById(R.id.Page);
		ListView rows = list[0].findViewById(R.id.ObjectList);
		// The counter reads shown/total: ten of the store's twelve vehicles are on the first page.
		assertEquals("10/12条记录", page.getText().toString());
		assertEquals(11, rows.getCount()); // ten rows and the "more" footer
		Map<?, ?> first = (Map<?, ?>) rows.getItemAtPosition(0);
		assertEquals("川A24680 离线", first.get("CarExt"));
		assertEquals("速度:0km/h 方向:0° 2013-08-09 16:05:45", first.get("CarBasic"));

		list[0].findViewById(R.id.bt_load).performClick();
		// Advances the main looper's clock two seconds so any delayed work posted by the more
		// button runs before the wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.waitFor(() -> "12/12条记录".equals(page.getText().toString()));
		// With all twelve shown the footer is gone, so the row count equals the record count.
		assertEquals(12, rows.getCount());
		assertEquals("速度:0km/h 方向:90° 2013-08-12 08:47:00", ((Map<?, ?>) rows.getItemAtPosition(11)).get("CarBasic"));

		// The server-side change shows only after refresh. Refresh also returns the list to the
		// first ten rows.
		server.store().vehicles.get(1001).state = "offline";
		loaded(() -> list[0].findViewById(R.id.ic_menu_refresh).performClick());
		assertEquals("10/12条记录", page.getText().toString());
		assertEquals("京A12345 离线", ((Map<?, ?>) rows.getItemAtPosition(5)).get("CarExt"));
		// A second refresh brings back ten rows plus the footer: 11.
		loaded(() -> list[0].findViewById(R.id.ic_menu_refresh).performClick());
		assertEquals(11, rows.getCount());

		// The online tile filters to online vehicles (8 of the 12) and shows the filter's label.
		loaded(() -> list[0].findViewById(R.id.ll_online_info).performClick());
		assertEquals("8/8条记录", page.getText().toString());
		assertEquals("在线目标", ((TextView) list[0].findViewById(R.id.selectgoal)).getText().toString());

		list[0].findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.act_guangjianzi)).setText("沪");
		// A plate-prefix search leaves 3 vehicles.
		loaded(() -> search.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertEquals("3/3条记录", page.getText().toString());

		shadowOf(rows).performItemClick(1);
		Host.waitFor(() -> shadowOf(list[0]).peekNextStartedActivity() != null);
		Intent info = shadowOf(list[0]).getNextStartedActivity();
		assertEquals(SheBeiInfo.class.getName(), info.getComponent().getClassName());
		// Row 1 of the search result opens the info screen with that vehicle's id as ObjectID.
		assertEquals("1005", info.getStringExtra("ObjectID"));

		list[0].findViewById(R.id.ic_menu_search).performClick();
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) none.findViewById(R.id.act_guangjianzi)).setText("粤Z");
		loaded(() -> none.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// A search with no match empties the list, drops the footer and says so in a toast. The
		// three parts are joined so one assertion covers them.
		assertEquals("0/0条记录 0 很抱歉！没有找到相关信息", page.getText() + " " + rows.getCount() + " " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aReloadChangesTheRowsOnlyWhenTheListIsRedrawn() throws InterruptedException
	{
		SheBeiListActivity[] list = new SheBeiListActivity[1];
		loaded(() -> list[0] = Robolectric.buildActivity(SheBeiListActivity.class).setup().get());
		ListView rows = list[0].findViewById(R.id.ObjectList);
		// Set after the first load, so only the refresh below uses page size 5.
		PosOnline.mPageSize = 5;
		Dialog before = ShadowDialog.getLatestDialog();
		list[0].findViewById(R.id.ic_menu_refresh).performClick();
		// Joins every thread whose class name ends in UpdatingThread, so the refresh's data load
		// has finished before any main-looper work runs.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("SheBeiListActivity$UpdatingThread")) {
				t.join();
			}
		}
		assertEquals(11, rows.getAdapter().getCount()); // the load is done, the list view not yet told
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
		// Once the main thread has run: 5 of 12 records, and 5 rows plus the footer make 6.
		assertEquals("5/12条记录 6", ((TextView) list[0].findViewById(R.id.Page)).getText() + " " + rows.getCount());
	}

	@Test
	public void loadingMoreThatFindsNothingSaysSoAndOffersTheButtonAgain()
	{
		SheBeiListActivity[] list = new SheBeiListActivity[1];
		loaded(() -> list[0] = Robolectric.buildActivity(SheBeiListActivity.class).setup().get());
		// With the store empty, the more load finds no rows. The screen reports this as a failed
		// query and undoes its loading state: the button is back and the spinner gone.
		server.store().vehicles.clear();
		list[0].findViewById(R.id.bt_load).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Host.waitFor(() -> "查询数据失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, list[0].findViewById(R.id.bt_load).getVisibility());
		assertEquals(View.GONE, list[0].findViewById(R.id.pg).getVisibility());
	}

	@Test
	public void quickMapOfTheListShowsTheFirstVehicleAndItsAddress()
	{
		SheBeiListActivity[] list = new SheBeiListActivity[1];
		loaded(() -> list[0] = Robolectric.buildActivity(SheBeiListActivity.class).setup().get());
		list[0].findViewById(R.id.ic_menu_quick).performClick();
		// The activity field is set by the quick button. A nonzero width means the map has been
		// laid out and can take touches.
		MapView map = list[0].quickMapView;
		Host.waitFor(() -> map.getWidth() > 0);
		// centred on the first vehicle, 川A24680: its marker is in the middle
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2, 0));
		// The up event at the same point completes the tap on the centre marker.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2, 0));
		TextView bubble = list[0].findViewById(R.id.car_location_info2);
		assertEquals(View.VISIBLE, bubble.getVisibility());
		// The bubble shows at once, but its address text arrives later, so the text is waited for.
		Host.waitFor(() -> "成都市青羊区天府广场".equals(bubble.getText().toString()));
	}

	@Test
	public void vehicleInfoShowsRefreshesRefusesAnEmptyNameAndSavesAChange()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheBeiInfo.class)
				.putExtra("ObjectID", "1001").putExtra("ObjectType", "0");
		SheBeiInfo[] info = new SheBeiInfo[1];
		loaded(() -> info[0] = Robolectric.buildActivity(SheBeiInfo.class, intent).setup().get());
		// The nine fields are joined with | in screen order so one assertion reports them all.
		assertEquals("北京车队|356801000001001|2012-06-01|2014-06-01|京A12345|13810001001|赵军|13810001001|市区配送",
				String.join("|", text(info[0], R.id.tv_ssyh), text(info[0], R.id.tv_sbh), text(info[0], R.id.tv_ktsj),
						text(info[0], R.id.tv_fwdq), text(info[0], R.id.et_sbmc), text(info[0], R.id.et_sbdh),
						text(info[0], R.id.et_lxr), text(info[0], R.id.et_lxdh), text(info[0], R.id.et_remark)));

		server.store().vehicles.get(1001).remark = "夜间配送";
		loaded(() -> info[0].findViewById(R.id.ic_menu_refresh).performClick());
		assertEquals("夜间配送", text(info[0], R.id.et_remark));

		EditText name = info[0].findViewById(R.id.et_sbmc);
		// A name of only spaces counts as empty. The save is refused with a toast and opens no
		// progress dialog, so loaded is not used here.
		name.setText("  ");
		info[0].findViewById(R.id.btn_ok).performClick();
		Host.waitFor(() -> "设备名称不能为空".equals(ShadowToast.getTextOfLatestToast()));

		name.setText("京A54321");
		((EditText) info[0].findViewById(R.id.et_lxr)).setText("刘洋");
		loaded(() -> info[0].findViewById(R.id.btn_ok).performClick());
		Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info[0].isFinishing());
		Store.Vehicle held = server.store().vehicles.get(1001);
		// The save keeps the remark loaded by the refresh along with the edited name and contact.
		assertEquals("京A54321 刘洋 夜间配送", held.name + " " + held.contactMan + " " + held.remark);
	}

	@Test
	public void aRefusedUpdateSaysSoAndKeepsTheScreen()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheBeiInfo.class)
				.putExtra("ObjectID", "1002").putExtra("ObjectType", "1");
		SheBeiInfo[] info = new SheBeiInfo[1];
		loaded(() -> info[0] = Robolectric.buildActivity(SheBeiInfo.class, intent).setup().get());
		// The logged-in account's password changes on the server, so the save made with the old
		// credentials is refused.
		server.store().users.get(1).password = "changed elsewhere";
		((EditText) info[0].findViewById(R.id.et_sbmc)).setText("京B00000");
		loaded(() -> info[0].findViewById(R.id.btn_ok).performClick());
		Host.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info[0].isFinishing());
		assertEquals("京B67890", server.store().vehicles.get(1002).name);
	}

	@Test
	public void aDeviceWhoseInfoCannotBeReadShowsNoOtherDevicesInfo()
	{
		Intent first = new Intent(RuntimeEnvironment.getApplication(), SheBeiInfo.class)
				.putExtra("ObjectID", "1001").putExtra("ObjectType", "0");
		// A first device loads successfully, so the second screen, whose load fails, could show
		// its leftovers; the name field must stay empty.
		loaded(() -> Robolectric.buildActivity(SheBeiInfo.class, first).setup());
		answerWithText(server);
		Intent second = new Intent(first).putExtra("ObjectID", "1002");
		SheBeiInfo[] info = new SheBeiInfo[1];
		loaded(() -> info[0] = Robolectric.buildActivity(SheBeiInfo.class, second).setup().get());
		Host.waitFor(() -> "加载数据失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(info[0], R.id.et_sbmc));
	}

	@Test
	public void aSaveWhoseReplyCannotBeReadSaysSo()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SheBeiInfo.class)
				.putExtra("ObjectID", "1001").putExtra("ObjectType", "0");
		SheBeiInfo[] info = new SheBeiInfo[1];
		loaded(() -> info[0] = Robolectric.buildActivity(SheBeiInfo.class, intent).setup().get());
		// The screen loaded normally; only the save's reply is made unreadable.
		answerWithText(server);
		loaded(() -> info[0].findViewById(R.id.btn_ok).performClick());
		Host.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info[0].isFinishing());
	}
}
