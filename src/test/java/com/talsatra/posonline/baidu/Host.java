/*
 * Test helper that starts a StubServer, writes its loopback address into the app's SERVICE_ADDRESS
 * preferences under three keys, drives the PosOnline login screen, and runs the Robolectric main
 * looper until a condition holds. Call startServer before login so the app talks to the stub. The
 * one static server is shared between calls, and each new start stops the previous one.
 */
package com.talsatra.posonline.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.talsatra.posonline.baidu.server.StubServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run: the server stand-in, the app's server setting pointed at it, a login
 * as a user makes it, and waiting for the app's own threads.
 */
public final class Host
{
	/**
	 * Kept static so the next startServer can stop it before starting another.
	 */
	private static StubServer server;

	/** Starts a fresh server stand-in (and the fixed-host listener) and points every server setting of the app at it. */
	public static StubServer startServer() throws IOException
	{
		if (server != null) {
			server.stop();
		}
		server = StubServer.start(0);
		StubServer.startFixedHosts();
		String address = "http://127.0.0.1:" + server.port() + "/";
		// commit() writes synchronously, so a screen opened right after reads the new address.
		RuntimeEnvironment.getApplication().getSharedPreferences("SERVICE_ADDRESS", 0).edit()
				.putString("HANGYE_SERVICE", address).putString("GONGZHONG_SERVICE", address)
				.putString("YEWUTONG_SERVICE", address).commit();
		return server;
	}

	/** Runs the main looper, which the app's threads post to, until the condition holds; thirty seconds at most. */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Posted callbacks only run when the looper is idled, so results the app's threads
			// post become visible only after this.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			try {
				// Gives the app's background threads time to work between checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the login screen, types the user and password and taps 登录; returns the login screen. */
	public static PosOnline typeLogin(String user, String password)
	{
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		((EditText) login.findViewById(R.id.inputuser)).setText(user);
		((EditText) login.findViewById(R.id.inputpassword)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in through the login screen; returns the intent it starts (TestActivityGroup), once the prefs that the other screens read are saved. */
	public static Intent login(String user, String password)
	{
		PosOnline login = typeLogin(user, password);
		// Peek leaves the intent queued, so the get below still returns it and removes it.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}
}
