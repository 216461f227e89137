/*
 * Fetches text over HTTP and parses the tracking service's JSON replies into app state. Each reply
 * read here has a top-level "data" array whose elements carry an "info" array with a "status"
 * field, where "1" marks success; list replies carry their records in a "list" array in the second
 * element. GetLoginInfo and GetObjectInfo write into PosOnline.mUserHoldId and a given ObjectData,
 * Object_lists writes into ObjectList's static fields, and Play_track returns a new list. The
 * parse methods catch only JSONException, after which fields already written keep their values.
 */
package com.talsatra.posonline.baidu;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{

	public static String connServerForResult(String strUrl)
	{
		HttpGet httpRequest = new HttpGet(strUrl);
		String strResult = "";

		try
		{
			HttpClient httpclient = new DefaultHttpClient();

			HttpResponse httpResponse = httpclient.execute(httpRequest);

			// Any status other than 200 leaves the result as "", the same value returned after a
			// failed request, so callers cannot tell the two apart.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
			{
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
			// Shutdown is reached only when execute and reading succeed; an exception skips it.
			httpclient.getConnectionManager().shutdown();

			return strResult;
		} catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return strResult;
	}

	public static void GetLoginInfo(String strResult)
	{
		try
		{
			// Expects data elements shaped like {"info":[{"status":"1","user_id":...}]}. Each
			// element whose first info entry has status "1" overwrites mUserHoldId, so the last
			// such element wins. Otherwise mUserHoldId keeps its prior value, which Login clears
			// to "" before calling.
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			for (int i = 0; i < jsonObjs.length(); i++)
			{
				for (int k = 0; k < jsonObjs.length(); k++)
				{
					JSONObject jsonItem_son = (JSONObject) ((JSONObject) jsonObjs
							.opt(i)).getJSONArray("info").opt(0);

					if (jsonItem_son.getString("status").equals("1"))
					{
						PosOnline.mUserHoldId = jsonItem_son.getString("user_id");
					}
				}

			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void GetObjectInfo(ObjectData objdata,String strResult)
	{
		try
		{
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			for (int i = 0; i < jsonObjs.length(); i++)
			{
				for (int k = 0; k < jsonObjs.length(); k++)
				{
					JSONObject jsonItem_son = (JSONObject) ((JSONObject) jsonObjs
							.opt(i)).getJSONArray("info").opt(0);

						// A missing key makes getString throw; the exception is caught below and
						// objdata is left partly filled.
						if (jsonItem_son.getString("status").equals("1"))
						{
							objdata.mObjectName = jsonItem_son.getString("object_name");
							objdata.mObjectType = jsonItem_son.getString("object_type");
							objdata.mLon = jsonItem_son.getString("lon");
							objdata.mLat = jsonItem_son.getString("lat");
							objdata.mSpeed = jsonItem_son.getString("speed");
							objdata.mDirect = jsonItem_son.getString("direct");
							objdata.mGPSTime = jsonItem_son.getString("gps_time");
							objdata.mRcvTime = jsonItem_son.getString("rcv_time");
							objdata.mMileage = jsonItem_son.getString("mileage");
							// The flag, transport type and defence radius are fixed values, not
							// read from the reply.
							objdata.mGPSFlag = "[GPS]";
							objdata.mStatusDes = jsonItem_son.getString("status_des");
							objdata.mTransType = "1";
							objdata.misAlarm = jsonItem_son.getString("alarm_flag");
							objdata.mDefenseRadius = "0"; 
						}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public static ArrayList Play_track(String strResult)
	{
		ArrayList tracklist = new ArrayList();
		try
		{
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			// Success is judged from data[0] only. Points come from data[1].list, and entries
			// without "lon" are skipped.
			JSONObject jsonItem_Info = (JSONObject) ((JSONObject) jsonObjs.opt(0)).getJSONArray("info").opt(0);
			if (jsonItem_Info.getString("status").equals("1"))
			{
				if (jsonObjs.length() >= 2)
				{
					JSONArray jsonItem_List = ((JSONObject) jsonObjs.opt(1)).getJSONArray("list");
					for (int z = 0; z < jsonItem_List.length(); z++)
					{
						JSONObject jsonItem_son = (JSONObject) jsonItem_List.opt(z);
						if (jsonItem_son.has("lon"))
						{
							PlayBackData playBackData = new PlayBackData();
							playBackData.Lon= jsonItem_son.getString("lon");
							playBackData.Lat = jsonItem_son.getString("lat");
							playBackData.Speed = jsonItem_son.getString("speed");
							playBackData.Direct = jsonItem_son.getString("direct");
							playBackData.GPSTime = jsonItem_son.getString("gps_time");
							playBackData.RevTime = jsonItem_son.getString("rcv_time");
							playBackData.GPSFlag = "[GPS]";
							tracklist.add(playBackData);
						}
					}
				}
			}
		} catch (JSONException e)
		{
			// Points added before a parse error stay in the returned list; with no success status
			// the list is empty.
			e.printStackTrace();
		}
		return tracklist;
	}

	public static void Object_lists(String strResult)
	{
		try
		{
			JSONArray jsonObjs = new JSONObject(strResult).getJSONArray("data");

			for (int i = 0; i < jsonObjs.length(); i++)
			{
				((JSONObject) jsonObjs.opt(i)).getJSONArray("info");
				JSONObject jsonItem_Info = (JSONObject) ((JSONObject) jsonObjs.opt(0)).getJSONArray("info").opt(0);
				// Paging totals come from data[0].info[0]. parseInt on a non-numeric value throws
				// NumberFormatException, which is not caught here.
				if (jsonItem_Info.getString("status").equals("1"))
				{
					ObjectList.mRecords = Integer.parseInt(jsonItem_Info.getString("records"));
					ObjectList.mPageCount = Integer.parseInt(jsonItem_Info.getString("PageCount"));
					if (jsonObjs.length() >= 2)
					{
						JSONArray jsonItem_List = ((JSONObject) jsonObjs.opt(1)).getJSONArray("list");
						for (int z = 0; z < jsonItem_List.length(); z++)
						{
							JSONObject jsonItem_son = (JSONObject) jsonItem_List.opt(z);
							ObjectData objectdata = new ObjectData();
							objectdata.mObjectID = jsonItem_son.getString("object_id");
							objectdata.mObjectName = jsonItem_son.getString("object_name");
							objectdata.mObjectType = jsonItem_son.getString("object_type");
							objectdata.mLon = jsonItem_son.getString("lon");
							objectdata.mLat = jsonItem_son.getString("lat");
							objectdata.mSpeed = jsonItem_son.getString("speed");
							objectdata.mDirect = jsonItem_son.getString("direct");
							objectdata.mGPSTime = jsonItem_son.getString("gps_time");
							objectdata.mRcvTime = jsonItem_son.getString("rcv_time");
							objectdata.mGPSFlag = "[GPS]";
							objectdata.mStatusDes = jsonItem_son.getString("status_des");
							objectdata.mTransType = "1";
							objectdata.misAlarm = jsonItem_son.getString("alarm_flag");
							objectdata.mMileage = "0"; 
							objectdata.mDefenseRadius = "0"; 
							// Appends to the shared list without clearing it, so each call adds
							// another page of objects after the earlier ones.
							ObjectList.mObjects.add(objectdata);
						}
					}
					else
					{
						// Fewer than two data elements means there is no list: the method ends
						// with the ObjectList counts set but nothing added.
						return;
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
}
