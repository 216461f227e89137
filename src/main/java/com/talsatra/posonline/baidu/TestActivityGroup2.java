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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talsatra.posonline.baidu.activity.MyWebView;

public class TestActivityGroup2 extends ActivityGroup
{
	public static int sdkVersion;// 手机系统版本号
	private int barnum = 3;

	private GridView bottombar;
	private ActivityGroupImageAdapter2 bottomadapter;

	public Handler handler = new Handler()
	{
		public void handleMessage(Message paramMessage)
		{
			System.exit(0);
		}
	};

	LinearLayout showActivityView;

	public static int pageIndex = 0;

	public static boolean showAlarm = false;

	private void init()
	{

		sdkVersion = Integer.valueOf(Build.VERSION.SDK);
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

	
	public void SwitchActivity(int paramInt)
	{
		bottomadapter.SetFocus(paramInt);
		showActivityView.removeAllViews();
		Intent localIntent;
		localIntent = null;
		if (paramInt == 0)
		{
			localIntent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "1");
			localIntent.putExtras(bundle);

		}
		if (paramInt == 1)
		{
			localIntent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "2");
			localIntent.putExtras(bundle);
		}
		if (paramInt == 2)
		{
			localIntent = new Intent(this, MyWebView.class);

			Bundle bundle = new Bundle();
			bundle.putString("TypeData", "3");
			localIntent.putExtras(bundle);
		}

		localIntent.addFlags(67108864);
		Window localWindow = getLocalActivityManager().startActivity(
				"subActivity", localIntent);
		this.showActivityView.addView(localWindow.getDecorView(), -1, -1);
	}

	public void cancelAlarm()
	{
		((NotificationManager) getSystemService("notification")).cancelAll();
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
		cancelAlarm();
		super.onDestroy();
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		this.showAlarm = true;
		init();
	}


	class BottomListener implements AdapterView.OnItemClickListener
	{

		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View arg1, int position,
				long arg3)
		{
			SwitchActivity(position);
		}
	}



}
