/*
 * Fetches one object's recorded track for a time span through WebServiceSoap2 and turns the JSON
 * reply into a list with JsonUtil.Play_track.
 */
package com.talsatra.posonline.baidu;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class PlayBack
{
	public PlayBack()
	{

	}

	/**
	 * Asks GetTrackData for the track of one object between two times; returns the points as
	 * PlayBackData, or null when the request brought no reply.
	 */
	public ArrayList getPlayBack(String objectId, String start, String end, int speed)
			throws XmlPullParserException, IOException
	{
		WebServiceSoap2 webservice = new WebServiceSoap2();
		// speed is sent as text, so 3 becomes "3".
		String jsonData = webservice.TrackData(objectId, start, end, speed + "");
		if (jsonData.equals(""))
		{
			return null;
		}
		return JsonUtil.Play_track(jsonData);
	}
}
