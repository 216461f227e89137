/*
 * Holds the server settings and the networking helpers used elsewhere: a per-instance TCP socket
 * to the configured host and port, plus static HTTP helpers for plain GETs, a version check and
 * reverse geocoding. getResponse leaves its client and stream in static fields, so a caller reads
 * the returned stream and then calls clean to close both. A later getResponse replaces them.
 * getSoftVersion is built on getResponse and also records the server time in SystemDate. Network
 * type detection decides the text encoding chosen in getBufferedReaderByInputStream.
 */
package com.talsatra.posonline.baidu.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.talsatra.posonline.baidu.TestActivityGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Network2 {

	private static final int WIFI = 1;
	private static final int CMWAP = 2;
	private static final int CMNET = 3;
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Shared by getResponse and clean; only the client from the most recent getResponse call is
	 * reachable here.
	 */
	private static DefaultHttpClient mClient;
	private static InputStream mInputStream;
	public static String START_URL = "http://gps.tracker.example/igps/";
	public static String VersionType = "13081281";
	public static int duankou = 2332;
	public static int getaddress = 1;
	public static String ip = "gps.tracker.example";
	public static String Key = "YOUR_KEY";
	public static int SystemDate = 0;
	public  String mUserId = "0";
	public  String mObjectId = "0";
	private Socket mSocket;
	private OutputStream mSocketWriter;
	private InputStream mSocketReader;
	@SuppressWarnings("unused")
	private Context mContext;

	/**
	 * Opens the connection at once, so construction blocks and throws when the host cannot be
	 * reached. After that, reads time out after 10 seconds instead of blocking forever.
	 */
	public Network2(Context context) throws UnknownHostException, IOException {
		mContext = context;
		mSocket = new Socket(ip, duankou);
		mSocket.setKeepAlive(true);
		mSocket.setTcpNoDelay(true);
		mSocket.setSoTimeout(10000);
		mSocketReader = mSocket.getInputStream();
		mSocketWriter = mSocket.getOutputStream();
	}

	/**
	 * Closes both streams before the socket; call it once, when the connection is no longer
	 * needed.
	 */
	public void destroy() throws IOException {
		mSocketReader.close();
		mSocketWriter.close();
		mSocket.close();
	}

	/**
	 * Closes the stream and shuts down the client left by the last getResponse. It then nulls the
	 * client, so a second call leaves it alone. A close failure is only printed.
	 */
	public static void clean() {
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		if (mClient != null) {
			mClient.getConnectionManager().shutdown();
			mClient = null;
		}
	}

	/**
	 * Fetches the whole reply with a 5 second connect timeout, joins the lines without separators
	 * and parses the result as one JSON object. A reply that is not JSON throws JSONException.
	 */
	private static JSONObject geocodeAddr(double lat, double lng)
			throws MalformedURLException, IOException, JSONException {
		String urlPath = "http://ditu.google.com/maps/geo?q=+" + lat + ","
				+ lng + "&output=json&oe=utf8" + "&hl=zh-CN&sensor=false";
		String resultPath = "";

		StringBuilder sb = new StringBuilder();
		URL url = new URL(urlPath);
		URLConnection conn = url.openConnection();
		HttpURLConnection httpConn = (HttpURLConnection) conn;
		conn.setConnectTimeout(5 * 1000);
		BufferedReader streamReader = new BufferedReader(
				new InputStreamReader(httpConn.getInputStream()));
		while ((resultPath = streamReader.readLine()) != null) {
			sb.append(resultPath);
		}
		streamReader.close();
		httpConn.disconnect();
		return new JSONObject(sb.toString());
	}

	/**
	 * Returns CMNET for a mobile connection whose extra info is "cmnet" in any letter case, and
	 * CMWAP for any other mobile connection. It returns -1 when there is no active network or the
	 * network is not mobile.
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		System.out.println("networkInfo.getExtraInfo() is "
				+ networkInfo.getExtraInfo());
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			if ("cmnet".equalsIgnoreCase(networkInfo.getExtraInfo())) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		}
		return netType;
	}

	public static String getAddressByLatLng(double lat, double lng)
			throws MalformedURLException, IOException, JSONException {
		JSONObject json = geocodeAddr(lat, lng);
		// Walks the first Placemark down to its locality; any missing level throws JSONException
		// to the caller.
		JSONObject locality = json.getJSONArray("Placemark").getJSONObject(0)
				.getJSONObject("AddressDetails").getJSONObject("Country")
				.getJSONObject("AdministrativeArea").getJSONObject("Locality");
		return locality.getString("LocalityName");
	}

	/**
	 * UTF-8 is chosen only on API level ECLAIR_MR1 over a mobile connection; every other case
	 * reads GB2312. The reader passed in is ignored and replaced, so callers must use the return
	 * value.
	 */
	public static BufferedReader getBufferedReaderByInputStream(
			Context context, BufferedReader streamReader, InputStream inStream)
			throws UnsupportedEncodingException {
		if (TestActivityGroup.sdkVersion == Build.VERSION_CODES.ECLAIR_MR1) {
			if (Network2.getAPNType(context) == Network2.CMWAP
					|| Network2.getAPNType(context) == Network2.CMNET) {
				streamReader = new BufferedReader(new InputStreamReader(
						inStream, "UTF-8"));
			} else {
				streamReader = new BufferedReader(new InputStreamReader(
						inStream, "GB2312"));
			}
		} else {
			streamReader = new BufferedReader(new InputStreamReader(inStream,
					"GB2312"));
		}
		return streamReader;
	}

	/**
	 * Returns the body stream only for a 200 reply, using an 8 second connect timeout and a 5
	 * second read timeout. Any other status aborts the request, and any exception is printed; both
	 * give null.
	 */
	public static InputStream getResponse(String url) {
		InputStream inStream = null;

		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 8000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			mClient = new DefaultHttpClient(httpParameters);
			HttpGet get = new HttpGet(url);
			HttpResponse response = mClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				mInputStream = response.getEntity().getContent();
				inStream = mInputStream;
			} else {
				get.abort();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inStream;
	}

	/**
	 * Uses its own client with 12 second timeouts and shuts it down after reading. It returns the
	 * trimmed body whatever the status code.
	 */
	public static String getTax(String url) throws ParseException,
			ClientProtocolException, IOException {
		String str = "";
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 12000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 12000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpRequest = new HttpGet(url);
		httpRequest.setHeader("Connection", "close");
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		str = EntityUtils.toString(httpResponse.getEntity());
		httpClient.getConnectionManager().shutdown();
		str = str.trim();
		return str;
	}

	public static Bundle getSoftVersion(String version) throws IOException,
			JSONException {
		String URL = "http://gps.tracker.example/iGPS/UpdateVerison.aspx?key="+ Key;
		InputStream inStream = getResponse(URL);
		Bundle bundle = new Bundle();
		StringBuffer ret = new StringBuffer();
		InputStreamReader streamReader = null;
		BufferedReader bufReader = null;
		if (inStream != null) {// 连接成功
			streamReader = new InputStreamReader(inStream, "UTF-8");
			bufReader = new BufferedReader(streamReader);
			String results = bufReader.readLine();
			// The reply's first line holds semicolon-separated name:value fields. For
			// "a:1;b:x:y;c:3;d:4;e:5", versionInfo becomes 1, x:y, 3, 4 and SystemDate becomes 5.
			// The second field keeps everything after its first colon, so a value containing
			// colons survives. The array is sized by the field count, so its fifth slot stays
			// null. A missing line, too few fields or a non-numeric time throw inside the try and
			// become an error Result.
			if (results != "") {
				try {
					String[] versionInfo = new String[results.split(";").length];
					versionInfo[0] = results.split(";")[0].split(":")[1];// 版本号
					versionInfo[1] = results.split(";")[1].substring(
							results.split(";")[1].indexOf(":") + 1,
							results.split(";")[1].length());// 升级链接
					versionInfo[2] = results.split(";")[2].split(":")[1];// 日期
					versionInfo[3] = results.split(";")[3].split(":")[1];// 说明
					SystemDate = Integer.parseInt(results.split(";")[4]
							.split(":")[1]);// 服务器时间
					bundle.putStringArray("versionInfo", versionInfo);
					// An empty Result tells the caller that parsing succeeded.
					bundle.putString("Result", "");
				} catch (Exception e) {
					bundle.putString("Result", "error:Verision析失败");
					e.printStackTrace();
				}
			}
		} else {
			bundle.putString("Result", "error:获取数据失败");
		}
		return bundle;
	}
}
