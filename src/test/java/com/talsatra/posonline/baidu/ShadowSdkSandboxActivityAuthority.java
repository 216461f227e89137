/*
 * A Robolectric shadow that answers every SDK-sandbox check with false, so an activity launch that
 * consults it goes ahead as an ordinary activity start.
 */
package com.talsatra.posonline.baidu;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host side: lets an ActivityGroup start its children on SDK 35, where the launch asks the
 * package manager for what Robolectric does not serve. No child here is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority
{
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent)
	{
		// Constant false: nothing launched in these tests is treated as a sandbox activity.
		return false;
	}
}
