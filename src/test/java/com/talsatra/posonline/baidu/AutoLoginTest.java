/*
 * Checks that a login with autoLogin ticked is replayed at the next start of PosOnline. The first
 * activity logs in by hand, and newProcess then clears the statics a login sets. A second
 * PosOnline must then log in by itself and start TestActivityGroup. A saved wrong password must
 * leave the login screen in place with User still empty. Logins run off the test thread, so every
 * check waits with Host.waitFor.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talsatra.posonline.baidu.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The saved user is logged in at start. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		// A new server for each test; its data is what the login and list requests get.
		server = Host.startServer();
		newProcess();
	}

	/** What a new start of the app finds: none of the statics that a login sets. */
	private static void newProcess()
	{
		PosOnline.mUserAndPwd = "";
		PosOnline.User = "";
		PosOnline.Pwd = "";
	}

	@Test
	public void savedUserIsLoggedInAtStartAndHisListLoads() throws Exception
	{
		// The first start logs in by hand with auto-login ticked, which saves the user for the
		// next start.
		PosOnline first = Robolectric.buildActivity(PosOnline.class).setup().get();
		((CheckBox) first.findViewById(R.id.autoLogin)).setChecked(true);
		((EditText) first.findViewById(R.id.inputuser)).setText("demo");
		((EditText) first.findViewById(R.id.inputpassword)).setText("123456");
		first.findViewById(R.id.login).performClick();
		// The login is done once it starts the next activity. That intent is taken off the queue
		// so that the second start's intent comes next.
		Host.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		shadowOf(first).getNextStartedActivity();
		// The manual login's dialog is kept to tell it apart from the one the automatic login
		// shows.
		Dialog manual = ShadowDialog.getLatestDialog();

		newProcess();
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		// Waits both for the started activity and for a new dialog, the automatic login's
		// progress.
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && ShadowDialog.getLatestDialog() != manual);
		assertEquals(TestActivityGroup.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Dialog progress = ShadowDialog.getLatestDialog();
		// User and Pwd are checked only after the progress dialog has closed.
		Host.waitFor(() -> !progress.isShowing());
		assertEquals("demo", PosOnline.User);
		assertEquals("123456", PosOnline.Pwd);
		// the home list's first load (ShouYe)
		new ObjectList().getObjectList(1, PosOnline.getUserAndPwd());
		// A full first page shows the saved user and password were accepted by the list request.
		assertEquals(PosOnline.mPageSize, ObjectList.mObjects.size());
	}

	@Test
	public void wrongSavedPasswordStaysOnTheLoginScreen()
	{
		// The prefs named user are filled as a saved auto login would fill them, but with a
		// password the server refuses.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit().putBoolean("autoLogin", true)
				.putString("autoLoginUser", "demo").putString("autoLoginPwd", "654321").commit();
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		// The attempt is over once a progress dialog is latest and no longer showing.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", PosOnline.User);
	}
}
