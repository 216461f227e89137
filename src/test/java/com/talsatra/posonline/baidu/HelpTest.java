/*
 * Checks the help screen reached from the login screen's btn_banzhu button. TestActivityGroup2
 * shows three bottom tabs, and each click loads MyWebView into the group with its own local page.
 * The test takes the URL the WebView got, opens that asset itself and checks that its title is the
 * tab's name. The tab order, the page number and the page content must therefore agree.
 */
package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.talsatra.posonline.baidu.activity.MyWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help, three tabs each with its page. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest
{
	@Test
	public void helpShowsThreeTabsEachWithItsPage() throws Exception
	{
		PosOnline login = Robolectric.buildActivity(PosOnline.class).setup().get();
		login.findViewById(R.id.btn_banzhu).performClick();
		// The group is built from the intent the click started, as the system would start it.
		TestActivityGroup2 help = Robolectric.buildActivity(TestActivityGroup2.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		GridView tabs = (GridView) help.findViewById(R.id.gridview_bottombar);
		String[] names = {"功能介绍", "使用向导", "许可协议"};
		assertEquals(3, tabs.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			View tab = tabs.getAdapter().getView(i, null, tabs);
			assertEquals(names[i], ((TextView) tab.findViewById(R.id.textview_bottom)).getText().toString());
			tabs.performItemClick(tab, i, i);
			// The page is read from the group's subActivity after each click.
			MyWebView page = (MyWebView) help.getLocalActivityManager().getActivity("subActivity");
			String url = shadowOf((WebView) page.findViewById(R.id.myWebView)).getLastLoadedUrl();
			assertEquals("file:///android_asset/help" + (i + 1) + ".html", url);
			// The part after the asset prefix is the asset's name, for example help2.html for the
			// second tab.
			try (InputStream in = page.getAssets().open(url.substring("file:///android_asset/".length()))) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>" + names[i] + "</title>"));
			}
		}
	}
}
