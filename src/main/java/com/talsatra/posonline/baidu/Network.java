/*
 * Sends the app's HTTP requests. Plain GETs are passed on to Network2, while two form posts, one
 * for an object's details and one for a user's, are built here as UTF-8 name/value pairs. Both
 * posts go through post, which opens a new client per call with an 8 s connect timeout and a 5 s
 * read timeout. It reads the whole reply into memory and shuts the client down before returning.
 * Callers get an InputStream or null, and must treat null as a failed or refused request.
 */
package com.talsatra.posonline.baidu;

import com.talsatra.posonline.baidu.service.Network2;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class Network
{
	public static String PATH = "";// 服务器地址，以"/"结尾

	public static InputStream getResponse(String url)
	{
		return Network2.getResponse(url);
	}

	public static void clean()
	{
		Network2.clean();
	}

	public static InputStream getPostResponse(String url, String user, String pwd, String objectId,
			String objectName, String objectCode, String sim, String contactMan,
			String contactPhone, String remark)
	{
		// Fields alternate name then value, and they are sent in this order.
		return post(url, new String[] { "user", user, "pwd", pwd, "objectId", objectId,
				"objectName", objectName, "objectCode", objectCode, "sim", sim,
				"contactMan", contactMan, "contactPhone", contactPhone, "remark", remark });
	}

	public static InputStream getPostUserResponse(String url, String user, String pwd,
			String userName, String contact, String phoneNumber, String preLoginPwd,
			String loginPwd)
	{
		return post(url, new String[] { "user", user, "pwd", pwd, "userName", userName,
				"contact", contact, "phoneNumber", phoneNumber, "preLoginPwd", preLoginPwd,
				"loginPwd", loginPwd });
	}

	/**
	 * Posts the name/value pairs as a UTF-8 form; returns the reply body, or null when the
	 * request failed or the status was not 200.
	 */
	private static InputStream post(String url, String[] fields)
	{
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 8000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Steps over name/value pairs, so fields must have an even length. An odd one throws
			// inside the try, and the call returns null.
			for (int i = 0; i < fields.length; i += 2) {
				pairs.add(new BasicNameValuePair(fields[i], fields[i + 1]));
			}
			HttpPost post = new HttpPost(url);
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body is copied into memory first because the connection manager's shutdown
				// in finally closes the live stream.
				return new ByteArrayInputStream(EntityUtils.toByteArray(response.getEntity()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the body is read, on success and failure alike, and frees the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		// Reached on a non-200 status and on any exception.
		return null;
	}
}
