/*
 * Hosts a three-cell bottom bar using the same pattern as TestActivityGroup. Each cell embeds
 * MyWebView, with the extra TypeData set to "1", "2" or "3" for cells 0, 1 and 2. init runs from
 * onCreate and from onNewIntent, and each run re-embeds the page held in the static pageIndex.
 * There is no network receiver; onDestroy only cancels this app's notifications.
 */
package com.talsatra.posonline.baidu;

import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talsatra.posonline.baidu.activity.MyWebView;

public class TestActivityGroup2 extends ActivityGroup
{
	/**
	 * Assigned each time init runs, so it is 0 until the first init.
	 */
	public static int sdkVersion;// 手机系统版本号
	/**
	 * Each grid cell index must be one that SwitchActivity handles, which here means 0 to 2.
	 */
	private int barnum = 3;

	private GridView bottombar;
	private ActivityGroupImageAdapter2 bottomadapter;

	public Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			System.exit(0);
		}
	};

	LinearLayout showActivityView;

	public static int pageIndex = 0;

	public static boolean showAlarm = false;

	private void init()
	{

		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		bottombar = (GridView) findViewById(R.id.gridview_bottombar);
		bottombar.setNumColumns(barnum);
		bottombar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bottombar.setGravity(Gravity.CENTER);
		bottombar.setVerticalSpacing(0);
		bottomadapter = new ActivityGroupImageAdapter2(this, barnum);
		bottombar.setAdapter(bottomadapter);
		bottombar.setOnItemClickListener(new BottomListener());

		showActivityView = (LinearLayout) findViewById(R.id.group_showview);
		SwitchActivity(pageIndex);
	}

	
	public void SwitchActivity(int index)
	{
		bottomadapter.SetFocus(index);
		showActivityView.removeAllViews();
		Intent intent = null;
		// TypeData is always index plus one, as a string; for example, index 1 sends "2".
		if (index == 0)
		{
			intent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "1");
			intent.putExtras(bundle);

		}
		if (index == 1)
		{
			intent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "2");
			intent.putExtras(bundle);
		}
		if (index == 2)
		{
			intent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "3");
			intent.putExtras(bundle);
		}

		// index must be 0, 1 or 2; any other value leaves intent null and this call throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Window window = getLocalActivityManager().startActivity(
				"subActivity", intent);
		this.showActivityView.addView(window.getDecorView(),
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public void cancelAlarm()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 隐藏标题栏（要放在setContentView()之前）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitygroup);

		init();

	}

	protected void onDestroy()
	{
		// Here notifications are cancelled before super.onDestroy runs.
		cancelAlarm();
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		showAlarm = true;
		init();
	}


	class BottomListener implements AdapterView.OnItemClickListener
	{

		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View view, int position,
				long id)
		{
			// pageIndex is not updated on click, so a later onNewIntent re-shows the page that
			// pageIndex already held.
			SwitchActivity(position);
		}
	}



}
