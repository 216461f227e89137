/*
 * Sends one command to a device and reports whether the server accepted it. It builds a request
 * URL from Network.PATH, the directive page, the stored user credentials, the device id, the
 * command type and optional info, then reads the XML reply with a pull parser. A reply counts as
 * success when a RequestResult element holds the text "0". A toast tells the user the outcome
 * (accepted, rejected, or no response), and the returned boolean tells the caller the same.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.util.Xml;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SendCommond
{
	/**
	 * Context used only to resolve string resources and to show toasts, so it must remain valid
	 * for as long as commands are sent.
	 */
	private Context _context;

	private static final String POS = "Directive.aspx?";

	public SendCommond(Context context)
	{
		_context = context;

	}

	public boolean SendCommondToDevice(String deviceId, int cmdType,
			String time) throws XmlPullParserException, IOException
	{
		boolean ok = false;
		String userAndPwd = PosOnline.getUserAndPwd();
		String url;
		// time is sent as the Info parameter only when it is non-null; for example, deviceId "7",
		// cmdType 3 and time "x" add "&ObjectID=7&CmdType=3&Info=x" after the credentials.
		if (time != null)
			url = String.format("%s%s%s&ObjectID=%s&CmdType=%d&Info=%s", Network.PATH,
					POS, userAndPwd, deviceId, cmdType, time);
		else
			url = String.format("%s%s%s&ObjectID=%s&CmdType=%d", Network.PATH, POS,
					userAndPwd, deviceId, cmdType);
		InputStream is = Network.getResponse(url);
		// A null stream means no response was obtained, which is reported as a network error
		// rather than a rejected request.
		if (is != null)
		{
			XmlPullParser parser = Xml.newPullParser();
			try
			{
				parser.setInput(is, "UTF-8");
				for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
				{
					if (type == XmlPullParser.START_TAG)
					{
						String name = parser.getName();
						// Any RequestResult element whose text is "0" sets ok, and a later element
						// cannot clear it again.
						if (name.equals("RequestResult") && parser.nextText().equals("0"))
						{
							Toast.makeText(_context, _context.getString(R.string.commondok),
									Toast.LENGTH_SHORT).show();
							ok = true;
						}
					}
				}
			}
			finally
			{
				// Runs even when parsing throws; the exception still propagates to the caller, and
				// then no toast is shown.
				Network.clean();
			}
			if (!ok)
			{
				Toast.makeText(_context, _context.getString(R.string.requesterror),
						Toast.LENGTH_SHORT).show();
				Network.clean();
			}

		}

		else
		{
			Toast.makeText(_context, _context.getString(R.string.networkerror),
					Toast.LENGTH_SHORT).show();
		}

		return ok;

	}
}
