/*
 * Exercises the user-list and user-info screens against the test server after logging in as the
 * parent account. setUp stores a page size of one in the default preferences, so the two child
 * users fall on separate pages and every paging button has work to do. Each action that loads data
 * goes through VehicleScreensTest.loaded, which returns only after the load's progress dialog has
 * closed. Assertions then read the page counter and row names through shown.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsatra.posonline.baidu.activity.UserManagerActivity;
import com.talsatra.posonline.baidu.activity.UserUpdateInfoActivity;
import com.talsatra.posonline.baidu.server.Store;
import com.talsatra.posonline.baidu.server.StubServer;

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

/** The user list and the user info, started by intent after a login (one user a page). */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest
{
	private StubServer server;
	private UserManagerActivity users;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		// commit writes synchronously, so the page size is stored before the activity that reads
		// it is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("PAGE_SIZE", "1").commit();
		Host.login("demo", "123456");
		// The activity keeps its rows in a static field shared by every test in the process;
		// cleared so one test's rows cannot show in the next.
		UserManagerActivity.uArrayList = null;
	}

	private void tap(int id)
	{
		// Every paging, filter or refresh button starts a load, so a tap counts as done only once
		// its progress dialog has closed.
		VehicleScreensTest.loaded(() -> users.findViewById(id).performClick());
	}

	/** The page counter and the names on the page, e.g. "1/2 北京车队". */
	private String shown()
	{
		StringBuilder out = new StringBuilder(((TextView) users.findViewById(R.id.Page)).getText());
		ListView rows = users.findViewById(R.id.ObjectList);
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is a map whose uName entry is the shown name. An empty page yields just the
			// counter, as in "1/0".
			out.append(' ').append(((Map<?, ?>) rows.getItemAtPosition(i)).get("uName"));
		}
		return out.toString();
	}

	private UserUpdateInfoActivity openInfo(String holdId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserUpdateInfoActivity.class).putExtra("uHoldID", holdId);
		UserUpdateInfoActivity[] info = new UserUpdateInfoActivity[1];
		// Building the activity starts the info load, so construction itself is the action to wait
		// on. The one-element array carries the instance out of the lambda.
		VehicleScreensTest.loaded(() -> info[0] = Robolectric.buildActivity(UserUpdateInfoActivity.class, intent).setup().get());
		return info[0];
	}

	private static String text(UserUpdateInfoActivity info, int id)
	{
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void userListPagesByCategoryAndSearchRefreshesAndOpensARow()
	{
		VehicleScreensTest.loaded(() -> users = Robolectric.buildActivity(UserManagerActivity.class).setup().get());
		// With page size 1 and two child users this is page 1 of 2, and the previous button is
		// disabled on the first page.
		assertEquals("1/2 北京车队", shown());
		assertFalse(users.findViewById(R.id.PrePage).isEnabled());
		tap(R.id.NextPage);
		assertEquals("2/2 上海车队", shown());
		assertFalse(users.findViewById(R.id.LastPage).isEnabled());
		tap(R.id.PrePage);
		assertEquals("1/2 北京车队", shown());
		tap(R.id.LastPage);
		assertEquals("2/2 上海车队", shown());
		tap(R.id.FirstPage);
		assertEquals("1/2 北京车队", shown());

		// The category buttons filter the list: btn_searchjx leaves only the second user, and
		// btn_searchall brings both back.
		tap(R.id.btn_searchjx);
		assertEquals("1/1 上海车队", shown());
		tap(R.id.btn_searchall);
		assertEquals("1/2 北京车队", shown());

		users.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.act_guangjianzi)).setText("demo_sh");
		VehicleScreensTest.loaded(() -> search.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertEquals("1/1 上海车队", shown());

		// Changed in the server's store directly. The new name shows only after refresh, which
		// proves the list is reloaded rather than kept.
		server.store().users.get(2).name = "北京一队";
		tap(R.id.ic_menu_refresh);
		assertEquals("1/2 北京一队", shown());

		shadowOf((ListView) users.findViewById(R.id.ObjectList)).performItemClick(0);
		Intent info = shadowOf(users).getNextStartedActivity();
		assertEquals(UserUpdateInfoActivity.class.getName(), info.getComponent().getClassName());
		// The info screen gets the row's hold id, not its position in the list.
		assertEquals("2", info.getStringExtra("uHoldID"));
	}

	@Test
	public void pagingKeepsTheSearch()
	{
		// Two extra children of user 1 whose names share the search keyword, so the search result
		// itself spans two pages.
		server.store().addUser("team0", "pw0", "", "").parentId = 1;
		server.store().addUser("team1", "pw1", "", "").parentId = 1;
		VehicleScreensTest.loaded(() -> users = Robolectric.buildActivity(UserManagerActivity.class).setup().get());
		users.findViewById(R.id.ic_menu_search).performClick();
		AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) search.findViewById(R.id.act_guangjianzi)).setText("team");
		VehicleScreensTest.loaded(() -> search.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Paging after a search must keep the keyword: page 2 is team1, not a page of the
		// unfiltered list.
		assertEquals("1/2 team0", shown());
		tap(R.id.NextPage);
		assertEquals("2/2 team1", shown());
		tap(R.id.FirstPage);
		assertEquals("1/2 team0", shown());
	}

	@Test
	public void thePagingButtonsFollowThePageJustLoaded()
	{
		// The static page size is set directly. A size of 2 fits both users on one page, which
		// disables the next and last buttons.
		PosOnline.mPageSize = 2; // as the settings screen sets it
		VehicleScreensTest.loaded(() -> users = Robolectric.buildActivity(UserManagerActivity.class).setup().get());
		assertEquals("1/1 北京车队 上海车队", shown());
		assertFalse(users.findViewById(R.id.NextPage).isEnabled() || users.findViewById(R.id.LastPage).isEnabled());
		// Shrinking to 1 and refreshing gives 2 pages, so the buttons must follow the new page
		// rather than the old one.
		PosOnline.mPageSize = 1;
		tap(R.id.ic_menu_refresh);
		assertEquals("1/2 北京车队", shown());
		assertTrue(users.findViewById(R.id.NextPage).isEnabled() && users.findViewById(R.id.LastPage).isEnabled());
	}

	@Test
	public void userInfoShowsRefreshesAndSavesAChange()
	{
		UserUpdateInfoActivity info = openInfo("3");
		// The fields are joined with | so a single assertion reports every mismatched field at
		// once.
		assertEquals("上海车队|演示物流上海分公司|demo_sh|演示物流|王芳|13700137002|上海市浦东新区世纪大道100号",
				String.join("|", text(info, R.id.tv_userName), text(info, R.id.tv_userTitle), text(info, R.id.tv_loginName),
						text(info, R.id.tv_parentName), text(info, R.id.et_lxr), text(info, R.id.et_lxphone), text(info, R.id.et_adress)));

		server.store().users.get(3).phone = "13700137003";
		VehicleScreensTest.loaded(() -> info.findViewById(R.id.ic_menu_refresh).performClick());
		assertEquals("13700137003", text(info, R.id.et_lxphone));

		((EditText) info.findViewById(R.id.et_lxr)).setText("王芳芳");
		((EditText) info.findViewById(R.id.et_adress)).setText("上海市浦东新区世纪大道200号");
		VehicleScreensTest.loaded(() -> info.findViewById(R.id.btn_ok).performClick());
		// A successful save shows a toast and finishes the screen. The server's stored user then
		// carries both edits and the refreshed phone.
		Host.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(info.isFinishing());
		Store.User held = server.store().users.get(3);
		assertEquals("王芳芳 13700137003 上海市浦东新区世纪大道200号", held.contact + " " + held.phone + " " + held.address);
	}

	@Test
	public void anEmptyPageShowsNoRowsAndFailuresCloseTheDialogWithAMessage()
	{
		VehicleScreensTest.loaded(() -> users = Robolectric.buildActivity(UserManagerActivity.class).setup().get());
		tap(R.id.btn_searchzz);
		assertEquals("1/0", shown());
		UserUpdateInfoActivity info = openInfo("2");

		// The logged-in account's password changes on the server, so later requests made with the
		// old credentials are refused; both the list load and the save fail.
		server.store().users.get(1).password = "changed elsewhere";
		tap(R.id.btn_searchall);
		Host.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The failed load leaves the empty page and its counter as they were.
		assertEquals("1/0", shown());

		VehicleScreensTest.loaded(() -> info.findViewById(R.id.btn_ok).performClick());
		Host.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
		// The refused save leaves the stored contact unchanged and the screen open.
		assertEquals("李强", server.store().users.get(2).contact);
	}

	@Test
	public void aListPageThatCannotBeReadSaysSo()
	{
		VehicleScreensTest.loaded(() -> users = Robolectric.buildActivity(UserManagerActivity.class).setup().get());
		// From here on every request gets plain text instead of XML, so reading the next page
		// fails.
		VehicleScreensTest.answerWithText(server);
		tap(R.id.NextPage);
		Host.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1/2 北京车队", shown());
	}

	@Test
	public void userInfoThatCannotBeReadSaysSo()
	{
		VehicleScreensTest.answerWithText(server);
		openInfo("3");
		Host.waitFor(() -> "加载数据失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aUserSaveWhoseReplyCannotBeReadSaysSo()
	{
		UserUpdateInfoActivity info = openInfo("3");
		VehicleScreensTest.answerWithText(server);
		VehicleScreensTest.loaded(() -> info.findViewById(R.id.btn_ok).performClick());
		Host.waitFor(() -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(info.isFinishing());
	}
}
