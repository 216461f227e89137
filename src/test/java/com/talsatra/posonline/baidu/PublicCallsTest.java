/*
 * Checks the static helpers outside the activities: SMS sending through PublicClass, the network
 * type from Network2, a SOAP call timeout in TimeoutHttpTransportSE, coordinate formatting,
 * opening an APK for install, and LogUtil's log file. PublicClass receives the application in its
 * constructor before sendSMS or openFile is called, so those checks create one first.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.telephony.SmsManager;

import com.talsatra.posonline.baidu.service.LogUtil;
import com.talsatra.posonline.baidu.service.Network2;
import com.talsatra.posonline.baidu.service.PublicClass;
import com.talsatra.posonline.baidu.service.TimeoutHttpTransportSE;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowServiceManager;

/** The public calls of service.PublicClass, service.LogUtil, service.Network2 and service.TimeoutHttpTransportSE. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest
{
	@Test
	public void sendSmsSendsShortMessagesWholeAndLongOnesInParts()
	{
		// the phone's SMS service (Robolectric serves none): it names SIM 1 as the one to send with
		Binder binder = new Binder();
		// A dynamic proxy answers every ISms call: asBinder returns the binder, int methods return
		// 1, boolean methods false and all others null, so SmsManager finds a service to send
		// through.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(proxy, method, args) -> method.getName().equals("asBinder") ? binder
						: method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
		// Constructing PublicClass hands it the application context that the static calls use.
		new PublicClass(RuntimeEnvironment.getApplication());
		PublicClass.sendSMS("13800138000", "京A12345 已熄火");
		assertEquals("京A12345 已熄火", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

		StringBuilder text = new StringBuilder();
		while (text.length() < 100) {
			text.append("车辆京A12345于北京市东城区天安门广场超速报警。");
		}
		// The platform's own split decides the expected parts; the text is repeated past 100
		// characters so that it needs exactly two.
		ArrayList<String> parts = SmsManager.getDefault().divideMessage(text.toString());
		assertEquals(2, parts.size());
		PublicClass.sendSMS("13800138000", text.toString());
		// The shadow keeps only the last sent text, so it must equal the last split part, which
		// shows the long text went out in parts.
		assertEquals(parts.get(parts.size() - 1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void aMobileNetworkWithoutExtraInfoCountsAsWap()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(2, Network2.getAPNType(app)); // CMWAP: not named cmnet
	}

	@Test
	public void aSoapCallGivesUpAfterTheTransportsTimeout() throws Exception
	{
		try (ServerSocket silent = new ServerSocket(0)) { // takes the call and never answers
			long start = System.currentTimeMillis();
			try {
				// A one-second timeout against a socket that accepts but never replies must end in
				// an IOException well under ten seconds.
				new TimeoutHttpTransportSE("http://127.0.0.1:" + silent.getLocalPort() + "/AppService.asmx", 1000)
						.call("", new SoapSerializationEnvelope(SoapEnvelope.VER11));
				fail();
			} catch (IOException e) {
				assertTrue(System.currentTimeMillis() - start < 10000); // the stand-in's default is 20 s
			}
		}
	}

	@Test
	public void lonLatFormatOpenFileAndLogWriting() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Each value gets six decimals, and the latitude is padded to two integer digits, so 3.5
		// becomes 03.500000.
		assertArrayEquals(new String[] {"116.397500", "03.500000"}, PublicClass.getLonOrLat(116.3975, 3.5));

		new PublicClass(app);
		File apk = new File(app.getCacheDir(), "posonline.apk");
		// openFile must start an install view for the file as a new task, since the context it was
		// given is the application, not an activity.
		PublicClass.openFile(apk);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// LogUtil is expected to write to external storage, so the state is set to mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LogUtil log = new LogUtil();
		log.writeLog("开始");
		log.writeLog("登录成功");
		String written = Files.readString(new File(Environment.getExternalStorageDirectory(), "posonline.log").toPath());
		// Each call appends one line of a two-digit date pair, a time and the text, ended by CRLF,
		// in the order written.
		assertTrue(written, written.matches("\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 开始\r\n\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d 登录成功\r\n"));
	}
}
