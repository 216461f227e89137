/*
 * Creates the map manager and the location manager once per process and exposes them through
 * statics, so any code can use them after onCreate.
 */
package com.talsatra.posonline.baidu;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.BMapManager;
import com.talsatra.posonline.baidu.service.PosManager;

public class PosOnlineApp extends Application
{
	public static PosOnlineApp pThis;
	public static BMapManager mBMapMan;
	private static PosManager mPosManager;

	@Override
	public void onCreate()
	{
		super.onCreate();
		pThis = this;
		mBMapMan = new BMapManager(this);
		mPosManager = new PosManager(this);
		mPosManager.init();
	}

	public static BDLocation getLocation()
	{
		// Needs onCreate to have run first, because mPosManager is null until then.
		return mPosManager.getLocation();
	}

	public static void startLocationListner()
	{
		mPosManager.init();
	}

	public static void stopLocationListner()
	{
		mPosManager.unInit();
	}
}
