/*
 * Refreshes an ObjectData in place from the server's track data for its mObjectID. It returns true
 * only when the SOAP reply is non-empty and does not start with "Error:"; a null argument returns
 * false without any network call.
 */
package com.talsatra.posonline.baidu;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class UpdatePos
{

	private static final String POS = "ObjectTracks.aspx?";

	public UpdatePos()
	{

	}

	public boolean updateObjectData(ObjectData objectData)
			throws XmlPullParserException, IOException
	{
		boolean ok = false;
		PosOnline.getUserAndPwd();
		if (objectData == null)
		{
			ok = false;
		}
		else
		{
			WebServiceSoap2 webservice = new WebServiceSoap2();
			String jsonData = webservice.ObjectTracks(objectData.mObjectID);
			// The two checks cover both failure forms of WebServiceSoap2: an empty string when the
			// wrapper caught an exception, and an "Error:" prefix set by Services.
			if (!jsonData.equals("") && !jsonData.startsWith("Error:"))
			{
				JsonUtil.GetObjectInfo(objectData, jsonData);
				ok = true;
			}
		}
		return ok;
	}
}
