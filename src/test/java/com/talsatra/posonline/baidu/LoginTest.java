/*
 * Drives the login screen through the Host helper against a StubServer started before each test. A
 * correct password must store the credentials and current user in the "user" preferences and start
 * TestActivityGroup. A wrong password, an unreachable server or an empty field must end in a toast
 * with no next activity. Host.typeLogin returns the login activity, and Host.waitFor keeps polling
 * until the asynchronous reply has been handled, so the assertions only run after that.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.talsatra.posonline.baidu.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		// Each test gets a fresh stub server, and tests that need the network down stop it
		// themselves.
		server = Host.startServer();
	}

	@Test
	public void rightPasswordSavesTheUserAndOpensTheTabs()
	{
		// the address as typed in the settings, without scheme and closing slash
		RuntimeEnvironment.getApplication().getSharedPreferences("SERVICE_ADDRESS", 0).edit()
				.putString("GONGZHONG_SERVICE", "127.0.0.1:" + server.port()).commit();
		// The login reads the service address saved above, so the preference must be committed
		// before typing; only the port differs between runs.
		PosOnline login = Host.typeLogin("demo", "123456");
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
		// still take it.
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(TestActivityGroup.class.getName(), next.getComponent().getClassName());
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user", 0);
		assertEquals("UserName=demo&Pwd=123456", prefs.getString("USERANDPWD", ""));
		assertEquals("1", prefs.getString("USERHOLDID", ""));
		assertEquals("demo", prefs.getString("CurUser", ""));
		assertEquals(login.getString(R.string.defaultservername), prefs.getString("CurServer", ""));
	}

	/** An https address (where nothing listens): the login goes to its host, not to one named "https". */
	@Test
	public void anHttpsAddressKeepsItsHost()
	{
		RuntimeEnvironment.getApplication().getSharedPreferences("SERVICE_ADDRESS", 0).edit()
				.putString("GONGZHONG_SERVICE", "https://127.0.0.1:1").commit();
		Host.typeLogin("demo", "123456");
		Host.waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("https://127.0.0.1:1/", Network.PATH);
	}

	@Test
	public void wrongPasswordIsRefusedEvenAfterAnEarlierLogin()
	{
		// A first successful login stores the user, yet the second attempt with another password
		// must still be refused.
		Host.login("demo", "123456");
		PosOnline login = Host.typeLogin("demo", "654321");
		Host.waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anUnreachableServerIsToldAsANetworkErrorAndAFailedLogin()
	{
		server.stop();
		Host.typeLogin("demo", "123456");
		Host.waitFor(() -> "登录失败！".equals(ShadowToast.getTextOfLatestToast()));
		// Both a network-error toast and a failed-login toast appear, so the first is checked with
		// showedToast, which searches every toast and not only the latest.
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.networkerror)));
	}

	@Test
	public void emptyUserOrPasswordIsRefusedBeforeAnyRequest()
	{
		Host.typeLogin("", "123456");
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.yhmbnwk), ShadowToast.getTextOfLatestToast());

		PosOnline login = Host.typeLogin("demo", "");
		// Waiting for the exact password message matters, because the earlier empty-name toast
		// stays the latest one until the new toast appears.
		Host.waitFor(() -> RuntimeEnvironment.getApplication().getString(R.string.mmbnwk).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
