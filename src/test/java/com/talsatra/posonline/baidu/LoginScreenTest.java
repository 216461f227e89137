package com.talsatra.posonline.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest
{
	@Test
	public void openingTheAppShowsTheLoginForm()
	{
		PosOnline activity = Robolectric.buildActivity(PosOnline.class).setup().get();

		AutoCompleteTextView server = (AutoCompleteTextView) activity.findViewById(R.id.inputserver);
		assertEquals(activity.getString(R.string.defaultservername), server.getText().toString());
		// The adapter must hold exactly three server choices, so this count and the server list
		// have to change together.
		assertEquals(3, server.getAdapter().getCount());
		assertEquals(activity.getString(R.string.server1name), server.getAdapter().getItem(0));
		assertEquals(activity.getString(R.string.loginTitle),
				((TextView) activity.findViewById(R.id.SetTitle)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_copyright0)).getText().toString().endsWith("1.2.0"));
	}
}
