/*
 * Provides Android helpers that all share one static Context, which the constructor sets:
 * coordinate formatting, storing one preference string, opening a file as a package archive, and
 * sending SMS with sent and delivery broadcasts. Construct an instance before calling any method
 * that uses mContext, or that call throws NullPointerException.
 */
package com.talsatra.posonline.baidu.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Iterator;

public class PublicClass
{		
	/**
	 * Static, so every static method uses the context from whichever instance was constructed
	 * last.
	 */
	private static Context mContext;
	public static String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	public static String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	
	public PublicClass(Context context)
	{
		mContext = context;
	}
	
	public static String[] getLonOrLat(double offsetX, double offsetY)
	{		
		// Gives at least two integer digits and six decimals, so 3.5 becomes "03.500000" and 116.4
		// becomes "116.400000".
		DecimalFormat df = new DecimalFormat("#00.000000");
		
		return new String[]{
			df.format(offsetX),
			df.format(offsetY)
		};
	}
	
	public static void setUserAndPwd(String value)
	{
		// The preference file and the key inside it both use the same name.
		SharedPreferences preferences = mContext.getSharedPreferences("USERANDPWD", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = preferences.edit();
		e.putString("USERANDPWD", value);
		e.commit();
	}
	
	public static String getUserAndPwd()
	{
		SharedPreferences preferences = mContext.getSharedPreferences("USERANDPWD", Context.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored yet.
		return preferences.getString("USERANDPWD", "");
	}
	
	public static void openFile(File f)
	{
		Log.e("OpenFile", f.getName());
		Intent intent = new Intent();
		// The flag is needed because mContext may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
	
	// Messages longer than 70 characters are sent in their divided parts, shorter ones whole.
	public static void sendSMS(String phoneNumber, String message)
	{     
		SmsManager smsManager = SmsManager.getDefault();
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// Every call, and every part of a divided message, shares these two broadcasts with
		// request code 0.
		PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent, 0);
		
		Intent deliveryIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliveryPI = PendingIntent.getBroadcast(mContext, 0, deliveryIntent, 0);
		
		if(message.length() > 70)
		{
			Iterator<String> msgs = smsManager.divideMessage(message).iterator();
			
			while(msgs.hasNext())
			{
				smsManager.sendTextMessage(phoneNumber, null, msgs.next(), sentPI, deliveryPI);
			}
		}
		else
		{
			smsManager.sendTextMessage(phoneNumber, null, message, sentPI, deliveryPI);
		}
	}
}
