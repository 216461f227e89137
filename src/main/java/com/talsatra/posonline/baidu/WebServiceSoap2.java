/*
 * Calls remote methods of AppService.asmx under Network.PATH using SOAP 1.1 through ksoap2. Each
 * public method names a remote method, pairs its parameter names with string values, and returns
 * the response as a string. Failures show up in two forms. Services returns an "Error:" text when
 * the call fails or the response is null. The wrappers return "" when they catch an exception
 * themselves. GetVerision differs: it returns "Error:" followed by the exception message.
 */
package com.talsatra.posonline.baidu;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceSoap2
{
	private String NameSpace = "http://www.service.example/";

	private String url = "";
	int ConnectCount = 0;

	public WebServiceSoap2()
	{
		url = Network.PATH + "AppService.asmx";
	}

	public String Login(String Username, String UserPwd)
	{
		String Content = "";
		try
		{
			Content = Services("User_Login", new String[] { "user_name",
					"user_pwd" }, new String[] { Username, UserPwd })
					.toString();
		} catch (Exception e)
		{

		}
		return Content;
	}

	public String GetObjctList(String UserName, String Pwd, int P,
			int PageSize, int State, String Key, int Order, int Sort)
	{
		String Content = "";
		try
		{
			Content = Services("Object_List",
					new String[] { "user_name", "user_pwd", "strpage",
							"strpage_size", "strstatus", "key",
							"strorder_key", "strorder_type" }, new String[] {
							UserName, Pwd, P + "", PageSize + "", State + "",
							Key, Order + "", Sort + "" }).toString();
		} catch (Exception e)
		{

		}
		return Content;
	}

	public String ObjectTracks(String ObjectId)
	{
		String Content = "";
		try
		{
			Content = Services("Object_Tracks", new String[] { "object_id" },
					new String[] { ObjectId }).toString();
		} catch (Exception e)
		{

		}
		return Content;
	}

	public String TrackData(String object_id, String start_time,
			String end_time, String speed)
	{
		String Content = "";
		try
		{
			// Underscores in the times become spaces, so "a_b" is sent as "a b". A null time
			// throws here, and the method then returns "".
			Content = Services(
					"GetTrackData",
					new String[] { "object_id", "start_time", "end_time",
							"speed" },
					new String[] { object_id, start_time.replace("_", " "),
							end_time.replace("_", " "), speed }).toString();
		} catch (Exception e)
		{
		}
		return Content;
	}

	public String GetVerision()
	{
		String Content = "";
		try
		{
			Content = Services("GetClientVerison", new String[] {},
					new String[] {}).toString();
		} catch (Exception e)
		{
			Content = "Error:" + e.getMessage();
		}
		return Content;
	}

	private Object Services(String MethodName, String[] Parmes, String[] Values)
	{
		HttpTransportSE ht = new HttpTransportSE(url);
		ht.debug = true;
		SoapObject request = new SoapObject(NameSpace, MethodName);
		String Action = NameSpace + MethodName;
		// Names and values are paired by index, so Values must be at least as long as Parmes. This
		// loop is outside the try, so an index error reaches the public wrapper, which returns "".
		for (int i = 0; i < Parmes.length; i++)
		{
			request.addProperty(Parmes[i], Values[i]);
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = request;
		envelope.dotNet = false;
		Object result = "";
		try
		{
			ht.call(Action, envelope);
			SoapObject soapObject = (SoapObject) envelope.bodyIn;
			result = envelope.getResponse();
			// A null response is turned into an "Error:" text instead of being returned as null,
			// so callers can always call toString on the result.
			if (result == null)
			{
				ConnectCount = 0;
				System.gc();
				result = "Error:" + "没有数据";
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			result = "Error:" + "网络连接异常";
		}

		return result;
	}
}
