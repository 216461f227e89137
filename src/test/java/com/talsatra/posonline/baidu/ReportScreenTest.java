/*
 * Starts the test server, logs in, builds the report activity and checks two things: the URL its
 * web view loaded, and the page that URL returns. The credentials travel in the query string. The
 * page must list only the logged-in user's vehicles.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.talsatra.posonline.baidu.activity.BaoBiaoActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The report page, started by intent after a login. */
@RunWith(RobolectricTestRunner.class)
public class ReportScreenTest
{
	@Test
	public void reportShowsTheServersPageForTheLoggedInUser() throws Exception
	{
		Host.startServer();
		Host.login("demo_bj", "bj2013");
		BaoBiaoActivity report = Robolectric.buildActivity(BaoBiaoActivity.class).setup().get();
		String url = shadowOf((WebView) report.findViewById(R.id.webview)).getLastLoadedUrl();
		// endsWith rather than equals, because the scheme, host and port come from the running
		// server.
		assertTrue(url, url.endsWith("/report/default.aspx?UserName=demo_bj&Pwd=bj2013"));

		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		try (InputStream in = page.getInputStream()) {
			String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The second plate must be absent, which shows that the page is filtered to this
			// user's vehicles and not the whole store.
			assertTrue(html, html.contains("演示物流北京分公司 车辆报表") && html.contains("车辆总数 3")
					&& html.contains("京A12345") && !html.contains("沪A11223"));
		}
	}
}
