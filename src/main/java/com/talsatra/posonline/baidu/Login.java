package com.talsatra.posonline.baidu;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class Login
{
	private static final String POS = "login.aspx?";
	private static final String LOG = "writelog.aspx?";

	/**
	 * Returns true only when the reply is non-empty and mUserHoldId ends up non-empty. mUserAndPwd
	 * is then stored as "user@password".
	 */
	public boolean startLogin(String userName, String password) throws XmlPullParserException, IOException
	{
		boolean success = false;
		WebServiceSoap2 soap = new WebServiceSoap2();
		String Content = soap.Login(userName, password);
		 
		try
		{
			// An empty reply or the service's "Error:" text means the request failed, so a network
			// error toast is shown.
			if (Content.equals("") || Content.startsWith("Error:"))
			{
				PosOnline.showToast(R.string.networkerror);
				return success;
			}
			PosOnline.mUserHoldId = "";
			JsonUtil.GetLoginInfo(Content);
			if (!PosOnline.mUserHoldId.equals(""))
			{
				PosOnline.mUserAndPwd = userName + "@" + password;
				success = true;
				return success;
			}
		} catch (Exception ex)
		{
			PosOnline.showToast(ex.getMessage());
		}

		return success;
	}
}
