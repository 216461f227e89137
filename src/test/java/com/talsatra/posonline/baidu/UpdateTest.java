/*
 * Drives the app's update flow against the test server, with the offered version raised to 1.3.0.
 * It covers the start-up offer, the About screen's manual check, the download, and the hand-off of
 * the package to the installer. Every test first meets the start-up offer and either accepts it or
 * declines it to reach About. Failures are provoked by stopping the server between the version
 * check and the download. The version is a static on StubServer, so tearDown puts it back and
 * later tests get no offer.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talsatra.posonline.baidu.activity.AboutActivity;
import com.talsatra.posonline.baidu.server.StubServer;

import java.io.File;
import java.util.ArrayList;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** About and update, the version check at start: the stand-in offers 1.3.0. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	private PosOnline login;
	private StubServer server;

	@Before
	public void setUp() throws Exception
	{
		server = Host.startServer();
		// Set before the activity is built, because the start-up check it triggers reads the
		// version the server offers.
		StubServer.version = "1.3.0";
		login = Robolectric.buildActivity(PosOnline.class).setup().get();
	}

	@After
	public void tearDown()
	{
		StubServer.version = "1.2.0";
	}

	/** The showing dialog with that message, once there is one (a progress dialog may have shown after it). */
	private static AlertDialog dialogSaying(String message)
	{
		AlertDialog[] found = new AlertDialog[1];
		Host.waitFor(() -> {
			// Scans a copy so the shown-dialog list cannot change under the loop. Later matches
			// overwrite earlier ones, so the most recently shown matching dialog is returned.
			for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
				if (dialog instanceof AlertDialog && dialog.isShowing()
						&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
					found[0] = (AlertDialog) dialog;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Accepts the offer to install; checks that the package the stand-in serves is handed to the installer. */
	private void install()
	{
		dialogSaying("下载完成，是否安装?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The installer intent is only started once the download completes, so this waits until
		// one is queued before taking it.
		Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		// Opening the file as a zip shows the downloaded bytes form a real archive rather than an
		// error page. Any failure is rethrown as an assertion failure.
		try (ZipFile apk = new ZipFile(new File(intent.getData().getPath()))) {
			assertTrue(apk.size() > 0);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void newerVersionAtStartIsOfferedDownloadedAndInstalled()
	{
		dialogSaying("当前版本:1.2.0, 有新版本:1.3.0, 是否更新？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		install();
	}

	/** Whether AboutActivity's version check is still running. */
	private static boolean checking()
	{
		// Matched by class-name suffix over all live threads: true while a GetSoftVersion thread
		// of AboutActivity exists.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("AboutActivity$GetSoftVersion"));
	}

	@Test
	public void aboutShowsTheVersionChecksTheServerThenDownloadsAndInstalls()
	{
		// Declining the start-up offer leaves the login screen in place, so its About button can
		// be used instead.
		dialogSaying("当前版本:1.2.0, 有新版本:1.3.0, 是否更新？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		login.findViewById(R.id.btn_guanyu).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		assertEquals("1.2.0(正式版)", ((TextView) about.findViewById(R.id.tv_banben_number)).getText().toString());

		View load = about.findViewById(R.id.load);
		load.performClick();
		TextView info = (TextView) about.findViewById(R.id.tx_show_versionInfo);
		// The check thread must also have ended, so its last screen updates cannot land after the
		// assertions below.
		Host.waitFor(() -> info.getVisibility() == View.VISIBLE && !checking());
		assertEquals("最新版本号：1.3.0\n发布时间：2013-08-12\n新增功能：修正若干问题,改进地图显示", info.getText().toString());
		// After a successful check the button shows the load label. A second click on the same
		// view then starts the download.
		assertEquals(about.getString(R.string.load), ((TextView) about.findViewById(R.id.tv_qcxbb)).getText().toString());

		load.performClick();
		install();
	}

	/** Waits for the failed download's message, then for no progress dialog to be left showing. */
	private static void downloadFailed()
	{
		dialogSaying("下载失败，请重新下载");
		// The progress dialog may still be up when the failure message appears, so its closing is
		// awaited separately.
		Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** The server stops after the version check: the package host answers 503. */
	@Test
	public void aFailedDownloadAtStartClosesItsDialogAndSaysItFailed()
	{
		AlertDialog offer = dialogSaying("当前版本:1.2.0, 有新版本:1.3.0, 是否更新？");
		// Stopped only once the offer is on screen, so the version check has already succeeded and
		// only the download fails.
		server.stop();
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		downloadFailed();
	}

	@Test
	public void aFailedDownloadFromAboutClosesItsDialogAndSaysItFailed()
	{
		dialogSaying("当前版本:1.2.0, 有新版本:1.3.0, 是否更新？").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		login.findViewById(R.id.btn_guanyu).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		View load = about.findViewById(R.id.load);
		load.performClick();
		Host.waitFor(() -> about.findViewById(R.id.tx_show_versionInfo).getVisibility() == View.VISIBLE && !checking());
		server.stop();
		load.performClick();
		downloadFailed();
	}
}
