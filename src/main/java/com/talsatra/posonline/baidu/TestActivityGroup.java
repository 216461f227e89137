/*
 * Hosts the main screen. A two-cell bottom grid chooses which child activity is embedded in the
 * content layout through the local activity manager: ShouYe at index 0 and ShowInMap at index 1.
 * The chosen index is kept in the static pageIndex, so a re-run of init shows the same page. A
 * connectivity receiver is registered in onCreate and unregistered in onDestroy. It keeps
 * isNetWorkZhengChang current, and when the network is lost it posts a notification and opens a
 * dialog that leads to the wireless settings. onDestroy also empties and resets static list and
 * paging state held by ShouYe, SheBeiListActivity, UserManagerActivity and ShowInMap, and stops
 * the location listener that onCreate started.
 */
package com.talsatra.posonline.baidu;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talsatra.posonline.baidu.activity.SheBeiListActivity;
import com.talsatra.posonline.baidu.activity.ShouYe;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.activity.UserManagerActivity;

public class TestActivityGroup extends ActivityGroup {
	public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	private static final  String TAG = "TestActivityGrop";

	/**
	 * Parsed from the string SDK field and compared against API level constants, for example
	 * GINGERBREAD_MR1, to choose how the settings screen is opened.
	 */
	public static int sdkVersion = Integer.parseInt(Build.VERSION.SDK);// 手机系统版本号
	/**
	 * Passed to both the grid and the adapter, so the two always agree on the column count. Each
	 * cell index must be one that SwitchActivity handles, which here means 0 or 1.
	 */
	private int barnum = 2;

	private GridView bottombar;
	private ActivityGroupImageAdapter bottomadapter;

	/**
	 * Any message sent to this handler ends the whole process.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			System.exit(0);
		}
	};

	/**
	 * Static so that other screens can check it. Only MyNetWorkReceiver writes it, on each
	 * connectivity broadcast.
	 */
	public static boolean isNetWorkZhengChang = true; // 网络状态正常与否
	/**
	 * Serves both as the notification id and as the PendingIntent request code, so
	 * cancel(NETCONNETIONSTATE) removes exactly the outage notice.
	 */
	public static final int NETCONNETIONSTATE = 2; // 网络连接错误标示

	private NotificationManager managerNetConnection; // 网络连接错误通知
	private MyNetWorkReceiver myNetWorkReceiver = new MyNetWorkReceiver();

	/**
	 * Bound to the main looper, so toasts requested from background threads are shown on the UI
	 * thread; it uses the application instance PosOnlineApp.pThis as the context.
	 */
	private static Handler mShowToastHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			Toast.makeText(PosOnlineApp.pThis, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	};

	public static String getStringById(int id) {
		return PosOnlineApp.pThis.getString(id);
	}

	LinearLayout showActivityView;

	/**
	 * Static, so it outlives this activity instance. It changes only on a bottom-bar click, and is
	 * reset to 0 when the user confirms exit.
	 */
	public static int pageIndex = 0;

	public static boolean showAlarm = false;

	/**
	 * Runs from both onCreate and onNewIntent. Each run rebuilds the adapter and listener, then
	 * re-embeds page pageIndex.
	 */
	private void init() {
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		bottombar = (GridView) findViewById(R.id.gridview_bottombar);
		bottombar.setNumColumns(barnum);
		bottombar.setSelector(new ColorDrawable(Color.TRANSPARENT));
		bottombar.setGravity(Gravity.CENTER);
		bottombar.setVerticalSpacing(0);
		bottomadapter = new ActivityGroupImageAdapter(this, barnum);
		bottombar.setAdapter(bottomadapter);
		bottombar.setOnItemClickListener(new BottomListener());

		showActivityView = (LinearLayout) findViewById(R.id.group_showview);
		SwitchActivity(pageIndex);
	}

	/**
	 * 添加网络状态监听广播接收器
	 */
	private void registerDateTransReceiver() {
		Log.i(TAG, "register receiver " + CONNECTIVITY_CHANGE_ACTION);
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(CONNECTIVITY_CHANGE_ACTION);
		// High priority so this receiver is placed ahead of normal-priority receivers for the same
		// connectivity broadcast.
		intentfilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		registerReceiver(myNetWorkReceiver, intentfilter);
	}

	public static int show_way = 0;
	/**
	 * The text is resolved at once on the calling thread and shown later on the main thread.
	 */
	public static void showToast(int messageId) {
		mShowToastHandler.obtainMessage(0, PosOnlineApp.pThis.getString(messageId)).sendToTarget();
	}

	public static void showToast(String message) {
		mShowToastHandler.obtainMessage(0, message).sendToTarget();
	}

	public void SwitchActivity(int index) {
		bottomadapter.SetFocus(index);
		// Old content is removed first, so only the newly started child's decor view fills the
		// layout.
		showActivityView.removeAllViews();
		Intent intent = null;
		if (index == 0) {
			intent = new Intent(this, ShouYe.class);
			// When the launching intent carries extras, ShouYe.update is set before ShouYe is
			// started.
			if (getIntent().getExtras() != null) {
				ShouYe.update = true;
			}
		}
		if (index == 1) {
			intent = new Intent(this, ShowInMap.class);
		}

		// index must be 0 or 1; any other value leaves intent null and this call throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		Window window = getLocalActivityManager().startActivity(
				"subActivity", intent);
		this.showActivityView.addView(window.getDecorView(),
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public void cancelAlarm() {
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏（要放在setContentView()之前）
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activitygroup);
		init();
		registerDateTransReceiver();
		PosOnlineApp.startLocationListner();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels every notification of this app, the outage notice included.
		cancelAlarm();

		// The static lists are emptied so that a later launch does not show data from this
		// session.
		if (SheBeiListActivity.mListItem != null)
			SheBeiListActivity.mListItem.clear();
		if (UserManagerActivity.uArrayList != null)
			UserManagerActivity.uArrayList.clear();

		// Pairs with registerDateTransReceiver in onCreate; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(myNetWorkReceiver);
		if (managerNetConnection != null) {
			managerNetConnection.cancel(NETCONNETIONSTATE);
		}

		// ShouYe's lists are both emptied and set to null, unlike the two lists above, which are
		// only emptied.
		if (ShouYe.mListItem != null) {
			ShouYe.mListItem.clear();
			ShouYe.mListItem = null;
		}
		if (ShouYe.uListItem != null) {
			ShouYe.uListItem.clear();
			ShouYe.uListItem = null;
		}
		if (ShouYe.sarraySheBeiData != null) {
			ShouYe.sarraySheBeiData.clear();
			ShouYe.sarraySheBeiData = null;
		}
		ShouYe.tv = null;
		ShouYe.selectGoalValue = "";
		SheBeiListActivity.selectGoalValue = "";
		ShouYe.whichPaiXu = 0;
		ShouYe.uMaxCount = 0;
		// Paging is reset to page 1 with a count of 0, so both the device list and the user list
		// start again from the first page.
		ShouYe.uCurPage = 1;
		ShouYe.MaxCount = 0;
		ShouYe.mCurPage = 1;

		ShowInMap.mObject = null;

		ShouYe.tv_username = "";

		PosOnlineApp.stopLocationListner();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed, so the activity finishes only when the user confirms in the
		// dialog; returning true suppresses the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setTitle("退出")
					.setMessage("您确认要退出吗？")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
									// The reset means the next launch opens ShouYe instead of the
									// last page that was shown.
									pageIndex = 0;

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// showAlarm is set before init re-embeds the current page.
		showAlarm = true;
		init();
	}

	protected void onStop() {
		super.onStop();
	}

	class BottomListener implements AdapterView.OnItemClickListener {

		@SuppressWarnings("rawtypes")
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// Stored before switching, so any later init shows this same page.
			pageIndex = position;
			SwitchActivity(position);
		}
	}

	private AlertDialog netDialog = null;
	private Intent intentToNetwork = null;

	/**
	 * Treats the network as up when either the mobile or the Wi-Fi connection is connected or
	 * connecting. It then updates the static flag and either clears the outage notice and dialog
	 * or shows new ones.
	 */
	private class MyNetWorkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "网络状态改变");
			boolean success = false;
			// 获得网络连接服务
			ConnectivityManager connManager = (ConnectivityManager) TestActivityGroup.this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobile = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_MOBILE);// 手机网络连接
			NetworkInfo wifi = connManager.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);// wifi连接
			if (mobile != null && mobile.isConnectedOrConnecting()) {
				success = true;
			}
			if (wifi != null && wifi.isConnectedOrConnecting()) {
				success = true;
			}
			TestActivityGroup.isNetWorkZhengChang = success;
			if (success) {
				// managerNetConnection is non-null only after showNetConnection has run, so the
				// "network OK" toast appears only after an outage has been reported.
				if (managerNetConnection != null) {
					managerNetConnection.cancel(NETCONNETIONSTATE);
					Toast.makeText(TestActivityGroup.this, "网络连接正常",
							Toast.LENGTH_SHORT).show();
				}
				if (TestActivityGroup.this.netDialog != null) {
					TestActivityGroup.this.netDialog.dismiss();
				}
			} else {

				showNetConnection();
				// Any earlier dialog is dismissed before a new one is built, so repeated loss
				// broadcasts leave only one dialog on screen.
				if (TestActivityGroup.this.netDialog != null) {
					TestActivityGroup.this.netDialog.dismiss();
				}
				TestActivityGroup.this.netDialog = new AlertDialog.Builder(
						TestActivityGroup.this).create();
				TestActivityGroup.this.netDialog.setTitle("温馨提示");
				TestActivityGroup.this.netDialog
						.setMessage("您的网络连接已中断,是否检查网络连接");
				TestActivityGroup.this.netDialog.setButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Above API 10 the generic wireless-settings action is used; on
								// API 10 and below the WirelessSettings component is targeted
								// explicitly with ACTION_VIEW.
								if (TestActivityGroup.sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
									TestActivityGroup.this.intentToNetwork = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									TestActivityGroup.this
											.startActivity(TestActivityGroup.this.intentToNetwork);
								} else {
									TestActivityGroup.this.intentToNetwork = new Intent(
											"/");
									ComponentName cm = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									TestActivityGroup.this.intentToNetwork
											.setComponent(cm);
									TestActivityGroup.this.intentToNetwork
											.setAction(Intent.ACTION_VIEW);
									TestActivityGroup.this
											.startActivity(TestActivityGroup.this.intentToNetwork);
								}
							}
						});

				TestActivityGroup.this.netDialog.setButton2("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								TestActivityGroup.this.netDialog.dismiss();
							}
						});
				TestActivityGroup.this.netDialog.show();
			}
		}
	}

	/**
	 * Posts the outage notification; tapping it opens the wireless settings through the same
	 * API-level branch the dialog uses.
	 */
	public void showNetConnection() {
		this.managerNetConnection = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
			intentToNetwork = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intentToNetwork = new Intent("/");
			ComponentName cm = new ComponentName("com.android.settings",
					"com.android.settings.WirelessSettings");
			intentToNetwork.setComponent(cm);
			intentToNetwork.setAction(Intent.ACTION_VIEW);
		}
		// Uses NETCONNETIONSTATE as the request code and no flags.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
				NETCONNETIONSTATE, intentToNetwork, 0);
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		// Only the default sound is requested; vibration and lights are left out.
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.icon = R.drawable.icon_net_faile;
		notification.setLatestEventInfo(this, "提示", "您的网络连接已中断", pi);
		notification.tickerText = "网络连接中断";
		this.managerNetConnection.notify(NETCONNETIONSTATE, notification);
	}
	

}
