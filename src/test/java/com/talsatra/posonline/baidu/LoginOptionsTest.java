/*
 * Robolectric tests of the PosOnline login screen's options: remembered users and passwords, the
 * server suggestions, the title set from the menu, and the settings screen. Each test starts a
 * fresh stub server through Host so real logins succeed. loginRemembering logs in with the
 * remember box checked, so a later open() shows what was saved. Results are read from persisted
 * preferences and from static fields on PosOnline and ShowInMap.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talsatra.posonline.baidu.activity.Preference;
import com.talsatra.posonline.baidu.activity.ShowInMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Remembered users and servers, title, settings: the login screen's own options. */
@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest
{
	/**
	 * Runs before every test, so each test gets its own server and freshly written address
	 * preferences.
	 */
	@Before
	public void setUp() throws Exception
	{
		Host.startServer();
	}

	private static PosOnline open()
	{
		return Robolectric.buildActivity(PosOnline.class).setup().get();
	}

	private static void loginRemembering(String user, String password)
	{
		// Checking remberpassword makes the login save this user and password for later screens.
		PosOnline login = open();
		((CheckBox) login.findViewById(R.id.remberpassword)).setChecked(true);
		((EditText) login.findViewById(R.id.inputuser)).setText(user);
		((EditText) login.findViewById(R.id.inputpassword)).setText(password);
		login.findViewById(R.id.login).performClick();
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Takes the started intent off the queue, so a later check sees only newer starts.
		shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void rememberedUsersAndServersAreOfferedAndPickingAUserFillsHisPassword()
	{
		loginRemembering("demo", "123456");
		loginRemembering("demo_bj", "bj2013");

		PosOnline login = open();
		AutoCompleteTextView user = (AutoCompleteTextView) login.findViewById(R.id.inputuser);
		EditText password = (EditText) login.findViewById(R.id.inputpassword);
		// The user from the latest login is prefilled, along with that user's password.
		assertEquals("demo_bj", user.getText().toString());
		assertEquals("bj2013", password.getText().toString());
		AutoCompleteTextView server = (AutoCompleteTextView) login.findViewById(R.id.inputserver);
		// Three server suggestions, with the default server name first.
		assertEquals(3, server.getAdapter().getCount());
		assertEquals(login.getString(R.string.defaultservername), server.getAdapter().getItem(0));
		// One user entry for each remembered login.
		assertEquals(2, user.getAdapter().getCount());

		login.findViewById(R.id.dropdown).performClick();
		ListView list = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		// Item 1 is "demo", so the later login, demo_bj, is listed first; picking it also fills
		// demo's password.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("demo", user.getText().toString());
		assertEquals("123456", password.getText().toString());
	}

	@Test
	public void pickingTheSuggestionOfATypedPrefixFillsThatUsersPassword()
	{
		loginRemembering("demo_bj", "bj2013");
		loginRemembering("demo_sh", "sh2013");

		PosOnline login = open();
		AutoCompleteTextView user = (AutoCompleteTextView) login.findViewById(R.id.inputuser);
		// "demo_b" matches demo_bj but not demo_sh.
		user.setText("demo_b");
		// Filtering happens off the calling thread, so wait until the adapter has narrowed to the
		// single match.
		Host.waitFor(() -> user.getAdapter().getCount() == 1);
		user.showDropDown();
		tap(ShadowListPopupWindow.getLatestListPopupWindow().getListView(), 0);
		assertEquals("demo_bj", user.getText().toString());
		assertEquals("bj2013", ((EditText) login.findViewById(R.id.inputpassword)).getText().toString());
	}

	@Test
	public void changedTitleIsSavedAndShown()
	{
		PosOnline login = open();
		shadowOf(login).clickMenuItem(R.id.ChangeTitle);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("北京车队");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京车队", ((TextView) login.findViewById(R.id.SetTitle)).getText().toString());
		// A newly opened screen shows the same title, which proves it was saved and not only set
		// on the current view.
		assertEquals("北京车队", ((TextView) open().findViewById(R.id.SetTitle)).getText().toString());
	}

	private static void tap(ListView list, int position)
	{
		// The adapter builds the row view, and the position is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsReachTheMapTheListsAndTheServerAddress()
	{
		PosOnline login = open();
		shadowOf(login).clickMenuItem(R.id.Setting);
		Intent intent = shadowOf(login).getNextStartedActivity();
		Preference settings = Robolectric.buildActivity(Preference.class, intent).setup().get();
		ListView list = settings.getListView();
		// Four entries in this order: map mode, page size, update time, server address.
		assertEquals(4, list.getAdapter().getCount());

		tap(list, 0);
		assertTrue(ShowInMap.mSatellite);
		tap(list, 1);
		// Choice 1 in the page-size dialog must set mPageSize to 20.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, PosOnline.mPageSize);
		tap(list, 2);
		// Choice 2 in the update-time dialog must set mUpdateTime to 30000.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30000, PosOnline.mUpdateTime);
		tap(list, 3);
		((EditTextPreference) settings.findPreference("GONGZHONG_SERVICE")).getEditText().setText("gz.example.org:8080");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://gz.example.org:8080/", RuntimeEnvironment.getApplication().getSharedPreferences("SERVICE_ADDRESS", 0)
				.getString("GONGZHONG_SERVICE", ""));
	}

	@Test
	public void anHttpsAddressIsSavedWithItsOwnScheme()
	{
		PosOnline login = open();
		shadowOf(login).clickMenuItem(R.id.Setting);
		Preference settings = Robolectric.buildActivity(Preference.class, shadowOf(login).getNextStartedActivity()).setup().get();
		tap(settings.getListView(), 3);
		((EditTextPreference) settings.findPreference("GONGZHONG_SERVICE")).getEditText().setText("https://gz.example.org");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://gz.example.org/", RuntimeEnvironment.getApplication().getSharedPreferences("SERVICE_ADDRESS", 0)
				.getString("GONGZHONG_SERVICE", ""));
	}
}
