/*
 * Shows an account's vehicles as a paged, pull-to-refresh list with filters, sorting, keyword
 * search, a side panel for switching to a sub-user, a small map preview of one vehicle and a
 * device-details dialog. Worker threads call ObjectList over the network and turn each ObjectData
 * into a row map in mListItem, with the same vehicle at the same index in objectlist. They then
 * post numbered messages to mHandler, which rebuilds adapters, footers and counters on the UI
 * thread. Paging state sits in static fields shared by both sides, and every change of filter,
 * key, sort or user resets to page 1 before a new UpdatingThread starts.
 */
package com.talsatra.posonline.baidu.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.talsatra.posonline.baidu.CarInfoOverlay;
import com.talsatra.posonline.baidu.MapOffset;
import com.talsatra.posonline.baidu.Marker2;
import com.talsatra.posonline.baidu.MyPosOverlay;
import com.talsatra.posonline.baidu.MyPosTapHandler;
import com.talsatra.posonline.baidu.Network;
import com.talsatra.posonline.baidu.ObjectData;
import com.talsatra.posonline.baidu.ObjectList;
import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.PosOnlineApp;
import com.talsatra.posonline.baidu.R;
import com.talsatra.posonline.baidu.SheBeiData;
import com.talsatra.posonline.baidu.TestActivityGroup;
import com.talsatra.posonline.baidu.UserData;
import com.talsatra.posonline.baidu.activity.LeftPanel.OnPanelStatusChangedListener;
import com.talsatra.posonline.baidu.activity.MyListView.OnRefreshListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Extends MapActivity so quickMapView can live in this screen; onCreate hands the app-wide map
 * manager to initMapActivity before any map view is used.
 */
public class ShouYe extends MapActivity {

	/**
	 * 当前满足条件的总记录数
	 */
	public static int MaxCount = 0;
	/**
	 * 当前满足条件的总页数
	 */
	public static int pageCount = 0;
	/**
	 * 当前显示页
	 */
	public static int mCurPage;

	/**
	 * 显示对象的刷新线程
	 **/
	private UpdatingThread mUpdatingThread;

	/**
	 * 车辆信息
	 */
	public static ArrayList mListItem;

	/**
	 * 与列表条目对应的车辆对象
	 */
	public static ArrayList objectlist;

	/**
	 * 刷新当前列表时利用的listview的adapter
	 */
	public static SimpleAdapter mListItemAdapter;
	
	/**
	 * 选择所属用户时用的显示用户名的textview，
	 * 为了当选择其他用户时可以改变颜色
	 */
	public static TextView tv;
	/**
	 * Record total, page total and current page of the side-panel user list, taken from the first
	 * UserData of each fetched user page.
	 */
	public static int uMaxCount = 0;
	public static int upageCount = 0;
	public static int uCurPage = 1;
	/**
	 * 用户列表的适配器，可以选择所属用户
	 */
	private static UserBaseAdaterCar userBaseAdaterCar;
	/**
	 * Name of the preferences file whose NAME entry holds past search keywords as one
	 * comma-separated string.
	 */
	private static String SEARCHCARNAME = "searchcarname";
	private String[] array;

	private ArrayAdapter arrayAdapter;

	private SharedPreferences sp;

	private SharedPreferences.Editor editor;

	/**
	 * 车列表适配器
	 */
	public static BaseAdaterCar baseAdaterCar;

	private SheBeiData sheBeiData;

	/**
	 * 获取设备详细信息类
	 */
	private ObjectList sobjectList;
	/**
	 * 所有的用户列表
	 */
	private ArrayList arrayUserData;
	private UserData userinfo;

	/**
	 * 所有用户
	 */
	public static ObjectList uObjectList;
	/**
	 * Shown next to alarmCount in the online/alarm counter; this class only reads it.
	 */
	public static String onlineCount = "";
	/**
	 * 当前用户user
	 */
	public static ObjectList mObjectList;

	/**
	 * Static so the static UserBaseAdaterCar can size its padding rows; it is set in setupViews
	 * and also sizes the map preview.
	 */
	private static Display display;

	/**
	 * 用户列表中选中的位置
	 */
	public static int selectedUserPosition = -1;

	/**
	 * Output of getObjectLonLat: the parsed coordinates plus the offset-table correction.
	 */
	public static double mLat = 0;
	public static double mLon = 0;

	/**
	 * First visible row of the vehicle list. It is updated on every scroll and reset to 0 whenever
	 * a new list is shown or the screen is destroyed.
	 */
	public static int firstItemIndex = 0;
	/**
	 * Holds firstVisible + visibleCount - 2. Row 0 is the header and the footer follows the data
	 * rows, so this value equals the row count exactly when the footer is the last visible row.
	 */
	private int lastVisibleIndex;
	/**
	 * User-list counterpart of lastVisibleIndex. That list has no header, so it uses firstVisible
	 * + visibleCount - 1.
	 */
	private int ulastVisibleIndex;

	/**
	 * 快视图的地图View
	 */
	public MapView quickMapView;
	/**
	 * 车辆列表显示框
	 */
	private View mRoot;
	/**
	 * 车辆对象列表
	 */
	public MyListView mListView;
	/**
	 * 用户列表
	 */
	private ListView lv_user_list;
	/**
	 * 用户列表center装的位置
	 */
	private LinearLayout ll_listview_content;
	/**
	 * 显示车辆数条目
	 */
	public TextView mShowCount;
	/**
	 * 显示当前记录数
	 */
	public TextView mPage;
	/**
	 * 车辆列表快速返回切换图片（查看快视图）
	 */
	private ImageView ic_menu_quick;
	private ImageView iv_satellite;
	/**
	 * 查找目标标志
	 */
	private ImageView ic_menu_search;
	public LeftPanel leftPanel;
	/**
	 * leftpanel中需要显示的view
	 */
	private View userView;

	/**
	 * 快视图显示图层
	 */
	private View show_quickMapView;
	/**
	 * 筛选目标条件
	 */
	private ArrayAdapter filtergoal;
	/**
	 * Shows the active filter label. onPause saves it, or its hint when it is empty.
	 */
	private TextView selectGoal;
	/**
	 * Set by OnslecterCarState for every drawer choice except the full list. While it is true,
	 * message 14 shows only the toast and skips the info dialog.
	 */
	private static boolean isSelect = false;
	/**
	 * 提示信息
	 */
	private View info_message_dialog;
	private TextView tv_phone_number;
	/**
	 * 继续加载数据
	 */
	public Button bt;
	/**
	 * 加载动画
	 */
	public RelativeLayout pg;

	public View moreView;
	public View user_moreView;
	public View mypopView;
	private View pb_user_load;
	
	/**
	 * 选择用户时的继续加载数据
	 */
	public Button bt_user_load;
	/**
	 * 加载用户列表动画
	 */
	public RelativeLayout user_pg;
	/**
	 * Query string of the account whose vehicles are listed, in the form UserName=...&Pwd=.... It
	 * starts as the login from PosOnline and is replaced when a user is picked in the side panel.
	 */
	public static String mUserAndPwd = "";
	/**
	 * When set before the screen is created, onCreate discards the static lists and reloads even
	 * if rows are cached; onCreate then clears it.
	 */
	public static boolean update = false;

	/**
	 * 设备详细信息对话框显示
	 */
	private View dialog_xiangxiinfo;
	private AlertDialog dialogmessage;
	private AlertDialog dialogXiangxi;
	private TextView tv_ssyh;
	private TextView tv_mb_stype;
	private TextView tv_sbh;
	private TextView tv_ktsj;
	private TextView tv_fwdq;
	private TextView et_sbmc;
	private TextView et_sbdh;
	private TextView et_lxr;
	private TextView et_lxdh;
	private TextView et_remark;

	/**
	 * 选择车辆状态：全部车辆
	 */
	private View ll_all_info;
	/**
	 * 选择车辆状态：在线车辆
	 */
	private View ll_online_info;
	/**
	 * 选择车辆状态：离线车辆
	 */
	private View ll_offline_info;
	/**
	 * 选择车辆状态：启动车辆
	 */
	private View ll_qidong_info;
	/**
	 * 选择车辆状态：熄火车辆
	 */
	private View ll_xihuo_info;
	/**
	 * 选择车辆状态：报警车辆
	 */
	private View ll_baojing_info;
	/**
	 * 选择车辆状态：无报警车辆
	 */
	private View ll_nobaojing_info;
	private TextView tv_onlineandoffline_number;
	private Button btn_tishi;
	private SlidingDrawer slidingdrawer;
	private View handle;

	/**
	 * 排序方式 名称和时间
	 */
	private Button btn_other;
	private Button btn_time;
	private Button btn_name;
	/**
	 * Selected sort button: 0 for btn_other, 1 for btn_time, 2 for btn_name. It is static so
	 * findViews can restore the pressed backgrounds after recreation.
	 */
	public static int whichPaiXu = 0;
	
	/**
	 * Filter label saved in onPause and written back into selectGoal by setupViews. onNewIntent
	 * sets it directly when it switches to the alarm filter.
	 */
	public static String selectGoalValue = "";
	/**
	 * The string "0" means no alarms. Any other value is parsed and posted as the alarm
	 * notification by the list loaders.
	 */
	public static String alarmCount = "0";
	private RelativeLayout.LayoutParams linearParams;
	private FrameLayout.LayoutParams linearParams1;

	private String[] mFilterString;
	public NotificationManager manager;
	/**
	 * 当程序在后台运行开启程序时，将manager里的所有通知删除
	 */
	public static boolean isScendonCreate = false;
	/**
	 * True until the first non-empty page arrives. That page's first vehicle becomes
	 * ShowInMap.mObject, so locating from this screen always has a target.
	 */
	public boolean isFirstGo = true;
	/**
	 * Keyword from the toolbar search. It is kept until the UpdatingThread started for it
	 * finishes; that thread then appends it to the history and clears it.
	 */
	private String searchedname="";
	/**
	 * Device id whose details last filled the dialog. A long press on the same vehicle reuses
	 * sarraySheBeiData instead of fetching again.
	 */
	private String longclickobjectid = "";
	public static String userAndPwd;
	private ProgressDialog progressDialog;
	/**
	 * Order matters. init sets mUserAndPwd and Network.PATH, which the worker threads use, and
	 * findViews must run before setupViews and initPopview because they wire the views it looks
	 * up. Then one of three paths is taken: update forces a fresh load, a non-empty static
	 * mListItem is redrawn through message 5, and an empty or missing list starts a fresh load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouye);
		// Registers the app-wide map manager with this activity before findViews reaches
		// quickMapView.
		super.initMapActivity(PosOnlineApp.mBMapMan);
		
		// Search history store. Its editor is reused by UpdatingThread to append keywords after a
		// search finishes.
		sp = getSharedPreferences(SEARCHCARNAME, Context.MODE_PRIVATE); 
		editor = sp.edit();
		init();
		new MyListView(this, "");
		findViews();
		setupViews();
		initPopview();
		// A new screen always starts on page 1 with the map preview closed.
		mCurPage = 1;
		mIsQuickView = false;
		if (update) {
			// A new ObjectList and empty lists replace whatever the statics still hold before the
			// first fetch starts.
			userinfo = new UserData();
			uObjectList = new ObjectList(userinfo);
			uListItem = new ArrayList();
			mObjectList = new ObjectList();
			mListItem = new ArrayList();
			objectlist = new ArrayList();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			update = false;
		} else if (mListItem != null) {
			if (mListItem.size() == 0) {
				userinfo = new UserData();
				uObjectList = new ObjectList(userinfo);
				uListItem = new ArrayList();
				mObjectList = new ObjectList();
				mListItem = new ArrayList();
				objectlist = new ArrayList();
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			} else {
				// Cached rows exist, so message 5 redraws them and the counters from the static
				// paging fields.
				mHandler.sendEmptyMessage(5);
			}

		} else {

			userinfo = new UserData();
			uObjectList = new ObjectList(userinfo);
			uListItem = new ArrayList();
			mObjectList = new ObjectList();
			mListItem = new ArrayList();
			objectlist = new ArrayList();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
		}

		// Removes notification id 0, the id showAlarm posts under, whenever the screen is created.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	/**
	 * 实例化控件
	 */
	private void findViews() {

		// 实例化设备详细信息提示dialog信息
		dialog_xiangxiinfo = LayoutInflater.from(ShouYe.this).inflate(
				R.layout.dialog_xiangxiinfo, null);
		tv_ssyh = (TextView) dialog_xiangxiinfo.findViewById(R.id.tv_ssyh);
		tv_mb_stype = (TextView) dialog_xiangxiinfo
				.findViewById(R.id.tv_mb_stype);
		tv_sbh = (TextView) dialog_xiangxiinfo.findViewById(R.id.tv_sbh);
		tv_ktsj = (TextView) dialog_xiangxiinfo.findViewById(R.id.tv_ktsj);
		tv_fwdq = (TextView) dialog_xiangxiinfo.findViewById(R.id.tv_fwdq);
		et_sbmc = (TextView) dialog_xiangxiinfo.findViewById(R.id.et_sbmc);
		et_sbdh = (TextView) dialog_xiangxiinfo.findViewById(R.id.et_sbdh);
		et_lxr = (TextView) dialog_xiangxiinfo.findViewById(R.id.et_lxr);
		et_lxdh = (TextView) dialog_xiangxiinfo.findViewById(R.id.et_lxdh);
		et_remark = (TextView) dialog_xiangxiinfo.findViewById(R.id.et_remark);
		
		// 加载所有车辆对象View设置
		moreView = this.getLayoutInflater().inflate(R.layout.moredata, null);
		// Footer row of the vehicle list: bt asks for the next page and pg is the spinner shown
		// while it loads. The handlers show one and hide the other.
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (RelativeLayout) moreView
				.findViewById(R.id.pg);

		// 加载所有用户设置
		user_moreView = this.getLayoutInflater().inflate(
				R.layout.user_moredata, null);
		// Footer of the user list, with the same button and spinner pairing as the vehicle footer.
		bt_user_load = (Button) user_moreView
				.findViewById(R.id.bt_user_load);
		user_pg = (RelativeLayout) user_moreView
				.findViewById(R.id.user_pg);

		mRoot = findViewById(R.id.ObjectListRoot);
		mShowCount = (TextView) findViewById(R.id.ShowCount);
		// Pull-to-refresh list whose row 0 is a header. This is why the item handlers subtract one
		// from positions.
		mListView = (MyListView) findViewById(R.id.ObjectList);
		// 下拉刷新数据，显示实时的在线车辆
		downXiaLa();

		mPage = (TextView) findViewById(R.id.Page);
		ic_userview = (ImageView) findViewById(R.id.ic_userview);
		ic_menu_quick = (ImageView) findViewById(R.id.ic_menu_quick);
		ic_menu_search = (ImageView) findViewById(R.id.ic_menu_search);
		selectGoal = (TextView) findViewById(R.id.selectgoal);
		slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		btn_tishi = (Button) findViewById(R.id.btn_tishi);
		ll_all_info = findViewById(R.id.ll_all_info);
		ll_online_info = findViewById(R.id.ll_online_info);
		ll_offline_info = findViewById(R.id.ll_offline_info);
		ll_qidong_info = findViewById(R.id.ll_qidong_info);
		ll_xihuo_info = findViewById(R.id.ll_xihuo_info);
		ll_baojing_info = findViewById(R.id.ll_baojing_info);
		ll_nobaojing_info = findViewById(R.id.ll_nobaojing_info);
		tv_onlineandoffline_number = (TextView) findViewById(R.id.tv_onlineandoffline_number);
		show_quickMapView = findViewById(R.id.show_quciMapView);
		quickMapView = (MapView) findViewById(R.id.quickMapView);
		iv_satellite = (ImageView) findViewById(R.id.quick_satellite);
		btn_other = (Button) findViewById(R.id.btn_other);
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_name = (Button) findViewById(R.id.btn_name);
		ll_listview_content = (LinearLayout) findViewById(R.id.ll_listview_content);
		
		// Restores the highlighted sort button from the static whichPaiXu, so the pressed state
		// survives recreation.
		if(whichPaiXu==0){
			btn_other.setBackgroundResource(R.drawable.android_sort_left_pressed);
			btn_time.setBackgroundResource(R.drawable.android_sort_middle);
			btn_name.setBackgroundResource(R.drawable.android_sort_right);
		}else if(whichPaiXu==1){
			btn_other.setBackgroundResource(R.drawable.android_sort_left);
			btn_time.setBackgroundResource(R.drawable.android_sort_middle_pressed);
			btn_name.setBackgroundResource(R.drawable.android_sort_right);
		}else{
			btn_other.setBackgroundResource(R.drawable.android_sort_left);
			btn_time.setBackgroundResource(R.drawable.android_sort_middle);
			btn_name.setBackgroundResource(R.drawable.android_sort_right_pressed);
		}
		show_quickMapView.setVisibility(View.GONE);
		// Only the layout params for the current orientation are captured. The quick-view button
		// later writes the preview size into the matching one.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			linearParams1 = (FrameLayout.LayoutParams) show_quickMapView
					.getLayoutParams();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			linearParams = (RelativeLayout.LayoutParams) show_quickMapView
					.getLayoutParams();
		}

		// Content of the side panel: the user list and its loading spinner. setupViews attaches it
		// to leftPanel.
		userView = LayoutInflater.from(this).inflate(R.layout.user_listview,
				null);
		lv_user_list = (ListView) userView.findViewById(R.id.lv_user_list);
		pb_user_load = userView.findViewById(R.id.pb_user_load);
	}

	private ImageView ic_userview;

	/**
	 * Pull-to-refresh handler. An AsyncTask fetches page 1 again and builds new row lists in
	 * doInBackground. onPostExecute, on the UI thread, swaps them into a new adapter and ends the
	 * refresh animation. The counters change only when the fetch produced rows, but the adapter is
	 * always replaced.
	 */
	private void downXiaLa() {
		mListView.setonRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {

						try {
							Thread.sleep(1 * 1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							// Loads the offset table on first use, when its first cell is still
							// empty.
							if (MapOffset.mMap[0][0] == null) {
								MapOffset.Init(ShouYe.this);
							}
							mObjectList.getShowCount(mUserAndPwd);
							Log.i("alarmcount", alarmCount);
							// alarmCount stays the string "0" when there are no alarms. Any other
							// value is parsed and posted as notification 0.
							if (!alarmCount.equals("0")) {
								showAlarm(Integer.parseInt(alarmCount));
							}
							mCurPage = 1;
							mObjectList.getObjectList(mCurPage, mUserAndPwd);
							// 新的列表：界面上的列表在onPostExecute换上它之前不变
							mListItem = new ArrayList();
							objectlist = new ArrayList();
							int count = ObjectList.mObjects.size();
							if (isFirstGo && count != 0) {
								ShowInMap.mObject = (ObjectData) ObjectList.mObjects.get(0);// 用于当在主界面点击定位时，先用第一个车定位
								isFirstGo = false;
							}
							if (count > 0) {
								MaxCount = ObjectList.mRecords;
								pageCount = ObjectList.mPageCount;

								for (int i = 0; i < count; i++) {
									ObjectData obj = (ObjectData) ObjectList.mObjects.get(i);
									HashMap item = new HashMap();
									try {
										// An alarming vehicle has its transport type forced to 3,
										// so the icon lookup below picks that column. A flag that
										// is not a number leaves the type as received.
										if (Integer.parseInt(obj.misAlarm) == 1) {
											obj.mTransType = "3";
										}
									} catch (NumberFormatException e1) {
										// 如果不是数字
										e1.printStackTrace();
									}

									// mCarIcon is indexed [object type][transport type] and is
									// built lazily while its first cell is still 0. For example,
									// type 1 with an alarm looks up [1][3]. A type that is not a
									// number falls back to the [4][0] icon.
									int pos = 4;
									if (PosOnline.mCarIcon[0][0] == 0) {
										PosOnline.initCarArray();
									}
									try {
										pos = PosOnline.mCarIcon[Integer
												.parseInt(obj.mObjectType)][Integer
												.parseInt(obj.mTransType)];
									} catch (NumberFormatException e1) {
										pos = PosOnline.mCarIcon[4][0];
										e1.printStackTrace();
									}
									item.put("ObjectID", obj.mObjectID);
									item.put("CarIcon", pos);

									// Any flag containing [GPS] is normalised to exactly [GPS];
									// every other flag is replaced by the jz string.
									if (obj.mGPSFlag.contains("[GPS]")) {
										obj.mGPSFlag = "[GPS]";
									} else {
										obj.mGPSFlag = getResources().getString(
												R.string.jz);
									}
									// CarExt fills the bd format with speed, direction and GPS
									// time. CarBasic below fills zt with the name and status,
									// prefixing the alarm description only when it is not empty.
									item.put(
											"CarExt",
											String.format(
													getResources().getString(R.string.bd),
													obj.mSpeed, obj.mDirect,
													obj.mGPSTime));

									if (obj.mAlarmDesc.equals("")) {
										item.put("CarBasic", String.format(
												getResources().getString(R.string.zt), obj.mObjectName,
												obj.mStatusDes));
									} else {
										item.put("CarBasic", String.format(
												getResources().getString(R.string.zt), obj.mAlarmDesc + " "
														+ obj.mObjectName,
												obj.mStatusDes));
									}
									mListItem.add(item);
									objectlist.add(obj);
								}
								// Set only when at least one row was built, so onPostExecute
								// leaves the counters untouched after an empty or failed fetch.
								isShuaXinSuccess = true;

							}
						} catch (XmlPullParserException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

						return null;
					}

					protected void onPostExecute(Void result) {
						if (isShuaXinSuccess) {
							int count=0;
							// Loaded count is mCurPage times the page size until the last page,
							// then the server total. With page size 20 and 47 records over 3
							// pages, page 1 shows 20/47 and page 3 shows 47/47.
							if (mCurPage != pageCount) {
								count = mCurPage * PosOnline.mPageSize;
							} else {
								count = MaxCount;
							}
							if (pageCount == 0) {
								count = 0;
							}
							tv_onlineandoffline_number.setText(String.format("在线:%s 报警:%s", onlineCount,alarmCount));
							mPage.setText(String.format("%d/%d条记录", count, MaxCount));
							firstItemIndex = 0;
							isShuaXinSuccess = false;
						}
						// Rebuilt over whatever mListItem now holds, whether or not the fetch
						// produced rows.
						baseAdaterCar = new BaseAdaterCar(mListItem, ShouYe.this);
						mListView.setAdapter(baseAdaterCar);

						// Ends the pull-to-refresh state on the UI thread, which onPostExecute
						// provides.
						mListView.onRefreshComplete();
					};

				}.execute();

			}
		});

	}

	/**
	 * checked是否刷新list成功，为true则刷新，反之则不刷新
	 */
	private boolean isShuaXinSuccess = false;

	/**
	 * Inflates listmenu. onPrepareOptionsMenu addresses its items by positions 0 to 3, so their
	 * order in that resource matters.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.listmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	private boolean quick_satellite;

	/**
	 * Posts notification 0, whose tap opens TestActivityGroup with the extra Alarm=alarm. Reusing
	 * id 0 replaces an earlier alarm notification instead of stacking a new one. onCreate,
	 * onDestroy and messages 0 and 5 cancel the same id.
	 */
	public void showAlarm(int alarmCount) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent it = new Intent(); // 点击通知时转移内容
		it.setClass(getApplicationContext(), TestActivityGroup.class);
		Bundle b = new Bundle();
		b.putString("Alarm", "alarm");
		it.putExtras(b);
		PendingIntent pit = PendingIntent.getActivity(getApplicationContext(),
				0, it, 0);
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis(); // 立即发生此通知
		SharedPreferences preferences = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// Sound and vibration flags come from the user preferences file. Later assignments win, so
		// both flags together give DEFAULT_ALL and a single flag gives only its own default.
		boolean soud = preferences.getBoolean("default_sound", false);// 声音
		boolean vibrate = preferences.getBoolean("default_vibrate", false);// 振动
		if (soud)
			notification.defaults = Notification.DEFAULT_SOUND;// 设置为默认的声音
		if (vibrate)
			notification.defaults = Notification.DEFAULT_VIBRATE;// 设置为默认的震动
		if (soud && vibrate)
			notification.defaults = Notification.DEFAULT_ALL;// 设置为默认的声音和震动
		notification.icon = R.drawable.alarm;
		notification.setLatestEventInfo(this, "提示", "有" + alarmCount
				+ "条报警信息", pit);
		notification.tickerText = "有" + alarmCount + "条报警信息";

		manager.notify(0, notification);

	}

	/**
	 * Keeps the first occurrence of each value, then writes the survivors in reverse order. For
	 * example, [a, b, a, c] becomes [c, b, a], so names first added later are listed first. An
	 * empty array gives an empty array.
	 */
	private String[] deleteRepValue(String[] a) {// 去除数组中重复的值
		String[] b = new String[] {};
		List list = new ArrayList();
		if (a.length > 0) {
			for (int i = 0; i < a.length; i++) {
				if (!list.contains(a[i])) {
					list.add(a[i]);
				}

			}
			b = new String[list.size()];

			for (int i = 0; i < list.size(); i++) {
				b[list.size() - i - 1] = (String) list.get(i);
			}
		}
		return b;
	}

	/**
	 * 查找所有用户
	 */
	private GetUserInfoList getUserInfoList;
	private GetUserInfoListMore getUserInfoListMore;

	/**
	 * Required by MapActivity; this screen never displays a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Appends page mCurPage + 1 to the existing mListItem and objectlist on a plain thread, so the
	 * adapter already attached sees the new rows. Message 7 then refreshes the view and counters,
	 * and message 8 reports an empty page. Nothing runs when the last page is already loaded.
	 */
	public void loadMoreData() {
		new Thread() {
			public void run() {
				if (mCurPage < pageCount) {
					try {
						if (MapOffset.mMap[0][0] == null) {
							MapOffset.Init(ShouYe.this);
						}
						mObjectList.getObjectList(mCurPage + 1, mUserAndPwd);
						int count = ObjectList.mObjects.size();
						if (isFirstGo && count != 0) {
							ShowInMap.mObject = (ObjectData) ObjectList.mObjects.get(0);// 用于当在主界面点击定位时，先用第一个车定位
							isFirstGo = false;
						}
						if (count != 0) {
							for (int i = 0; i < count; i++) {
								ObjectData obj = (ObjectData) ObjectList.mObjects.get(i);
								HashMap item = new HashMap();
								try {
									if (Integer.parseInt(obj.misAlarm) == 1) {
										obj.mTransType = "3";
									}
								} catch (NumberFormatException e1) {
									// 如果不是数字
									e1.printStackTrace();
								}

								if (PosOnline.mCarIcon[0][0] == 0) {
									PosOnline.initCarArray();
								}
								int pos = PosOnline.mCarIcon[4][0];
								try {
									pos = PosOnline.mCarIcon[Integer
											.parseInt(obj.mObjectType)][Integer
											.parseInt(obj.mTransType)];
								} catch (NumberFormatException e1) {

									e1.printStackTrace();
								}

								item.put("ObjectID", obj.mObjectID);
								item.put("CarIcon", pos);

								if (obj.mGPSFlag.contains("[GPS]")) {
									obj.mGPSFlag = "[GPS]";
								} else {
									obj.mGPSFlag = getResources().getString(
											R.string.jz);
								}
								item.put(
										"CarExt",
										String.format(
												getResources().getString(R.string.bd),
												obj.mSpeed, obj.mDirect,
												obj.mGPSTime));

								if (obj.mAlarmDesc.equals("")) {
									item.put("CarBasic", String.format(
											getResources().getString(R.string.zt), obj.mObjectName,
											obj.mStatusDes));
								} else {
									item.put("CarBasic", String.format(
											getResources().getString(R.string.zt), obj.mAlarmDesc + " "
													+ obj.mObjectName,
											obj.mStatusDes));
								}

								mListItem.add(item);
								objectlist.add(obj);
							}
							// The page number advances only after rows were appended, so an empty
							// or failed request asks for the same page next time.
							mCurPage += 1;
							mHandler.sendEmptyMessage(7);
						} else {// 没有更多设备了
							mHandler.sendEmptyMessage(8);
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}.start();
	}

	/**
	 * Installs StrictMode policies that log disk and network access on the calling thread and end
	 * the process on a leaked SQLite object. onCreate passes a layout id, which goes to the
	 * inherited int overload instead.
	 */
	@Override
	@SuppressLint("NewApi")
	public void setContentView(View view) {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
				.build());

	}

	/**
	 * Dismisses the progress dialog before the window goes away, resets the shared scroll index
	 * and removes alarm notification 0.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		firstItemIndex = 0;
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With the preview open, back only closes it and is consumed. Otherwise, if a search key is
	 * active, it clears key and filter, resets paging, reloads and then passes the event to the
	 * default handling. With no key set, back is consumed here and does nothing.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean r = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!mIsQuickView) {
				if (mObjectList.mKey != null) {
					mObjectList.mKey = null;
					mObjectList.mFilter = 0;
					ObjectList.mRecords = 0;
					ObjectList.mPageCount = 1;
					mCurPage = 1;
					mUpdatingThread = new UpdatingThread();
					mUpdatingThread.start();
					r = super.onKeyUp(keyCode, event);
				}
			} else {
				show_quickMapView.setVisibility(View.GONE);
				ic_menu_quick.setBackgroundResource(R.drawable.ic_menu_quick);
				mIsQuickView = false;
				r = true;
			}
			break;
		default:
			r = super.onKeyUp(keyCode, event);
		}

		return r;
	}

	/**
	 * Saves the filter label, or its hint when the label is empty, into the static
	 * selectGoalValue, which setupViews writes back when the views are rebuilt.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		selectGoalValue = selectGoal.getText().toString();
		if(selectGoalValue.equals("")){
			selectGoalValue = selectGoal.getHint().toString();
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * If TestActivityGroup.showAlarm is set, switches to filter 5 on page 1 and clears that flag.
	 * It then rebuilds the views in the same order as onCreate and reloads. isScendonCreate makes
	 * message 0 cancel notification 0 once the new list is shown.
	 */
	@Override
	public void onNewIntent(Intent newintent) {

		// Creates the shared ObjectList if none exists yet, since the filter fields below are
		// written into it.
		if (mObjectList == null) {
			mObjectList = new ObjectList();
		}
		if (TestActivityGroup.showAlarm == true) {
			selectGoalValue = "报警目标";
			mCurPage = 1;
			mIsQuickView = false;
			mObjectList.mKey = null;
			mObjectList.mFilter = 5;
			ObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;
			TestActivityGroup.showAlarm = false;
		}
		init();
		findViews();
		setupViews();
		initPopview();
		mListItem = new ArrayList();
		objectlist = new ArrayList();
		mUpdatingThread = new UpdatingThread();
		mUpdatingThread.start();
		isScendonCreate = true;
		super.onNewIntent(newintent);
	}

	/**
	 * Vehicle marker overlay of the map preview, rebuilt by each quickView call.
	 */
	private Marker2 mCarMark;
	/**
	 * 快捷方式是否打开
	 */
	private boolean mIsQuickView;

	/**
	 * 筛选目标，来更新个数
	 */
	private DialogInterface.OnClickListener mFilterListener = new DialogInterface.OnClickListener() {
		// Dialog index i is used both as the filter code and as the index into mFilterString, so
		// FilterArray's order must line up with the codes 0 to 6 that OnslecterCarState assigns.
		// The key is cleared and paging reset before the reload.
		public void onClick(DialogInterface dialog, int i) {
			mObjectList.mKey = null;
			mObjectList.mFilter = i;
			selectGoal.setText(mFilterString[i] + "目标");
			ObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;
			mCurPage = 1;
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			dialog.dismiss();
		}
	};

	/**
	 * ListRefrush starts a load only while mUpdatingThread is null. UpdatingThread sets it back to
	 * null when it finishes, which lets the menu refresh again.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.ListRefrush:
			if (mUpdatingThread == null) {
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
			break;
		case R.id.FastView:
			if (!mIsQuickView) {

				show_quickMapView.setVisibility(View.VISIBLE);
				ic_menu_quick
						.setBackgroundResource(R.drawable.return_shouye2_background);
				// The preview shows the first vehicle of the last fetched page, if there is one.
				if (ObjectList.mObjects.size() != 0) {
					ObjectData objectdata = (ObjectData) ObjectList.mObjects.get(0);
					quickView(objectdata);
				}
				mIsQuickView = true;
			} else {
				show_quickMapView.setVisibility(View.GONE);
				ic_menu_quick
						.setBackgroundResource(R.drawable.ic_menu_quick_background);
				mIsQuickView = false;
			}
			break;
		case R.id.Filter:
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.glmb))
					.setItems(mFilterString, mFilterListener).show();
			break;
		// Unlike the toolbar search, the menu search never sets searchedname, so its keyword is
		// not added to the history.
		case R.id.Search: {
			EditText inputSearch = new EditText(this);
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.qsrgjc))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(inputSearch)
					.setPositiveButton(getResources().getString(R.string.qd),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String value = inputSearch.getText()
											.toString();
									if (!value.equals("")) {
										try {
											// The keyword is stored URL-encoded as UTF-8. An empty
											// entry changes nothing.
											mObjectList.mKey = URLEncoder
													.encode(value, "UTF-8");
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
										mObjectList.mFilter = 0;
										ObjectList.mRecords = 0;
										ObjectList.mPageCount = 1;
										mCurPage = 1;
										mUpdatingThread = new UpdatingThread();
										mUpdatingThread.start();
										dialog.dismiss();
									}
								}
							}).show();
		}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * While the map preview is open, items 0, 2 and 3 are disabled and item 1 takes the qxll title
	 * instead of ksll. These positions follow listmenu's order.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (!mIsQuickView) {
			menu.getItem(1).setTitle(getResources().getString(R.string.ksll));
			menu.getItem(0).setEnabled(true);
			menu.getItem(2).setEnabled(true);
			menu.getItem(3).setEnabled(true);
		} else {
			menu.getItem(1).setTitle(getResources().getString(R.string.qxll));
			menu.getItem(0).setEnabled(false);
			menu.getItem(2).setEnabled(false);
			menu.getItem(3).setEnabled(false);
		}
// 在事件处理完毕后调用父类的处理函数
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Resets the preview map to one vehicle. It clears all overlays, adds the name overlay and a
	 * marker rotated to the heading, applies the saved satellite preference and animates to the
	 * point. The coordinates go through ShowInMap.getObjectLonLat before conversion.
	 */
	public void quickView(ObjectData objectdata) {

		// The toggle flips quick_satellite and the button image. The preference read at the end of
		// this method sets the starting state on every call.
		iv_satellite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (quick_satellite) {
					quickMapView.setSatellite(false);
					iv_satellite.setBackgroundResource(R.drawable.weixing);
					quick_satellite = false;
				} else {
					quickMapView.setSatellite(true);
					iv_satellite.setBackgroundResource(R.drawable.pingmian);
					quick_satellite = true;
				}
			}
		});

		final Resources res = getResources();
		quickMapView.setBuiltInZoomControls(true);
		quickMapView.getController().setZoom(14);
		List<Overlay> mOverlays = quickMapView.getOverlays();

		mOverlays.clear();
		MyPosOverlay mMyOverlay = new MyPosOverlay(res, quickMapView);
		MyPosTapHandler mMyTapHandler = new MyPosTapHandler(quickMapView,
				mMyOverlay);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(Double.parseDouble(objectdata.mLon));
		location.setLatitude(Double.parseDouble(objectdata.mLat));
		mMyTapHandler.setLocation(location);
		ShowInMap.getObjectLonLat(objectdata.mLon, objectdata.mLat);
		// GeoPoint takes integer microdegrees, latitude first: 39.9 becomes 39900000 and 116.4
		// becomes 116400000.
		GeoPoint p = new GeoPoint((int) (ShowInMap.mLat * 1e6),
				(int) (ShowInMap.mLon * 1e6));
		CarInfoOverlay mOverlay = new CarInfoOverlay();
		mOverlay.setPosAndName(p, objectdata.mObjectName);
		mOverlays.add(mOverlay);
		if (PosOnline.mCarIcon[0][0] == 0) {
			PosOnline.initCarArray();
		}

		Bitmap b = BitmapFactory.decodeResource(res, R.drawable.dingwei);
		Matrix matrix = new Matrix();
		// mDirect is parsed as degrees and used as the marker's rotation; a heading that is not a
		// number throws here.
		matrix.postRotate(Float.parseFloat(objectdata.mDirect));
		// Each call creates a new rotated bitmap, so the one from the previous call is recycled
		// first.
		if (mCarBitmap != null && !mCarBitmap.isRecycled()) {
			mCarBitmap.recycle();
		}
		mCarBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(),
				matrix, true);
		// createBitmap can hand back its source when no transform applies, so the source is
		// recycled only when a distinct bitmap was made.
		if (b != mCarBitmap) {
			b.recycle();
		}
		BitmapDrawable marker = new BitmapDrawable(mCarBitmap);
		String[] tempCarMsg = {objectdata.mObjectName,
				objectdata.mStatusDes, objectdata.mRcvTime, objectdata.mSpeed,
				objectdata.mLon, objectdata.mLat};
		mCarMark = new Marker2(marker, this, tempCarMsg);
		OverlayItem item = new OverlayItem(p, null, null);
		mCarMark.addOverlay(item);
		mOverlays.add(mCarMark);

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (sharedPreferences.getBoolean("USE_SATELLITE", false)) {
			quickMapView.setSatellite(true);
			iv_satellite.setBackgroundResource(R.drawable.pingmian);
			quick_satellite = true;
		} else {
			iv_satellite.setBackgroundResource(R.drawable.weixing);
			quick_satellite = false;
			quickMapView.setSatellite(false);
		}

		quickMapView.getController().animateTo(p);
	}

	private Bitmap mCarBitmap;

	/**
	 * Adds a hidden popup view to the preview map, anchored bottom-centre with a -10 vertical
	 * offset and no geo point.
	 */
	private void initPopview() {
		mypopView = getLayoutInflater().inflate(R.layout.popview2, null);
		// 底部居中
		MapView.LayoutParams geoParams = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, 0, -10,
				MapView.LayoutParams.BOTTOM_CENTER);

		quickMapView.addView(mypopView, geoParams);
		mypopView.setVisibility(View.GONE);

	}

	/**
	 * Adapter over the row maps of mListItem. It holds the list reference the constructor
	 * receives, so appending rows and calling notifyDataSetChanged is enough to show more.
	 */
	public static class BaseAdaterCar extends BaseAdapter {
		private ArrayList arrayMap;
		private Context mcontext;

		@Override
		public int getCount() {

			return arrayMap.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through MubiaoViewHolder. CarIcon was stored as an int resource id and
		 * is read back through toString and parsed.
		 */
		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			MubiaoViewHolder holder;

			if (convertview == null) {
				holder = new MubiaoViewHolder();
				convertview = LayoutInflater.from(mcontext).inflate(
						R.layout.listitemview, null);
				holder.caricon = (ImageView) convertview
						.findViewById(R.id.CarIcon);
				holder.carbasic = (TextView) convertview
						.findViewById(R.id.CarBasic);
				holder.carext = (TextView) convertview
						.findViewById(R.id.CarExt);
				convertview.setTag(holder);
			} else {
				holder = (MubiaoViewHolder) convertview.getTag();
			}
			if (arrayMap.size() >= position) {
				String caricon = ((HashMap) arrayMap.get(position)).get("CarIcon")
						.toString();
				if (caricon != null)
					holder.caricon.setImageResource(Integer.parseInt(caricon));
				holder.carbasic.setText(((HashMap) arrayMap.get(position)).get(
						"CarBasic").toString());
				holder.carext.setText(((HashMap) arrayMap.get(position)).get(
						"CarExt").toString());
			}

			return convertview;
		}

		public BaseAdaterCar(ArrayList arrayList, Context context) {
			arrayMap = arrayList;
			mcontext = context;
		}

		/**
		 * Caches the three row views so that getView looks them up only once per inflated row.
		 */
		public final class MubiaoViewHolder {

			public ImageView caricon;
			public TextView carbasic;
			public TextView carext;

		}

	}

	/**
	 * User row maps keyed uName, uUserName, uPassword and the other UserData fields.
	 * GetUserInfoList replaces it and GetUserInfoListMore appends to it.
	 */
	public static ArrayList uListItem;

	/**
	 * Reuses the back-key handling with a null event, so message 4 can reset a search or close the
	 * preview.
	 */
	public void loadRootListView() {

		onKeyUp(KeyEvent.KEYCODE_BACK, null);
	}

	/**
	 * Full reload of page mCurPage. It posts message 1 first, which shows the progress dialog,
	 * then loads counts, alarms and the page, builds new row lists and posts 9 and then 0, so the
	 * UI drops the footer and redraws.
	 */
	private class UpdatingThread extends Thread {

		@Override
		public void run() {
			// Gives the worker its own Looper, which is quit at the end of the run.
			Looper.prepare();
			mHandler.sendEmptyMessage(1);
			try {
				// Loads the offset table when it is missing or its first cell is still empty.
				if (MapOffset.mMap == null || MapOffset.mMap[0][0] == null) {
					MapOffset.Init(ShouYe.this);
				}
				mObjectList.getShowCount(mUserAndPwd);
				Log.i("alarmcount", alarmCount);
				if (!alarmCount.equals("0")) {
					showAlarm(Integer.parseInt(alarmCount));
				}
				boolean hasResult = mObjectList.getObjectList(mCurPage,
						mUserAndPwd);
				// 新的列表：界面上的列表在消息0换上它之前不变
				mListItem = new ArrayList();
				objectlist = new ArrayList();
				int count = ObjectList.mObjects.size();
				if (isFirstGo && count != 0) {
					ShowInMap.mObject = (ObjectData) ObjectList.mObjects.get(0);// 用于当在主界面点击定位时，先用第一个车定位
					isFirstGo = false;
				}

				// An empty page with a false result from getObjectList posts 6, and an empty page
				// with a true result posts 14. Both cases still go on to post 9 and 0.
				if (count == 0 && !hasResult) {
					mHandler.sendEmptyMessage(6);
				} else if (count == 0) {
					mHandler.sendEmptyMessage(14);
				}
				// Cleared before the rows are built, so the menu refresh, which checks for null,
				// can start another load.
				mUpdatingThread = null;
				MaxCount = ObjectList.mRecords;
				pageCount = ObjectList.mPageCount;
				for (int i = 0; i < count; i++) {
					ObjectData obj = (ObjectData) ObjectList.mObjects.get(i);
					HashMap item = new HashMap();
					try {
						if (Integer.parseInt(obj.misAlarm) == 1) {
							// 将报警的车辆类型转化为3
							obj.mTransType = "3";
						}
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}

					int pos = 4;

					if (PosOnline.mCarIcon[0][0] == 0) {
						PosOnline.initCarArray();
					}
					item.put("ObjectID", obj.mObjectID);
					try {
						pos = PosOnline.mCarIcon[Integer
								.parseInt(obj.mObjectType)][Integer
								.parseInt(obj.mTransType)];
					} catch (NumberFormatException e1) {
						pos = PosOnline.mCarIcon[4][0];
						e1.printStackTrace();
					}
					item.put("CarIcon", pos);

					if (obj.mGPSFlag.contains("[GPS]")) {
						obj.mGPSFlag = "[GPS]";
					} else {
						obj.mGPSFlag = getResources().getString(R.string.jz);
					}
					item.put(
							"CarExt",
							String.format(getResources().getString(R.string.bd), obj.mSpeed,
									obj.mDirect, obj.mGPSTime));
					if (obj.mAlarmDesc.equals("")) {
						item.put(
								"CarBasic",
								String.format(getResources().getString(R.string.zt),
										obj.mObjectName, obj.mStatusDes));
					} else {
						item.put("CarBasic", String.format(getResources()
								.getString(R.string.zt), obj.mAlarmDesc + " "
								+ obj.mObjectName, obj.mStatusDes));
					}
					mListItem.add(item);
					objectlist.add(obj);
				}

				// A toolbar keyword is appended with a trailing comma to the NAME history once its
				// query has run; for example, the history "a," becomes "a,b,".
				if (!searchedname.equals("")) {
					String value = sp.getString("NAME", "");
					editor.putString("NAME", value + searchedname + ",");
					editor.commit();
					searchedname="";
				}
				// Message 9 removes the footer first, so message 0 can add it back once without a
				// second copy.
				mHandler.sendEmptyMessage(9);// 移除

				mHandler.sendEmptyMessage(0);// 加载列表条目

				mUpdatingThread = null;

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Looper.myLooper().quit();
		}
	}

	/**
	 * 显示单一对象刷新的线程
	 */
	private class UpdatingSingObject extends Thread {

		/**
		 * Row index in mListItem: the list position minus one for the header.
		 */
		private int mIndex;
		private ObjectData mCar;

		/**
		 * Refreshes one vehicle before opening the map. mSingleHandler message 0 shows a progress
		 * dialog, ShowInMap.mUpdatePos updates mCar, and the row texts are rewritten when the flag
		 * contains 30 or [GPS]. Every path that posts message 1 ends with ShowInMap being opened.
		 */
		@Override
		public void run() {
			mSingleHandler.sendEmptyMessage(0);
			Looper.prepare();
			try {
				ShowInMap.mUpdatePos.updateObjectData(mCar);
				if (mCar == null) {
					mSingleHandler.sendEmptyMessage(1);
					Looper.myLooper().quit();
					return;
				}
				// A flag containing 30 is normalised to [GPS], the same as one that already
				// contains [GPS]. Any other flag leaves the row as it was.
				if (mCar.mGPSFlag.contains("30")) {
					mCar.mGPSFlag = "[GPS]";
					HashMap item = (HashMap) mListItem.get(mIndex);
					item.put(
							"CarExt",
							String.format(getResources().getString( R.string.bd),
									mCar.mSpeed, mCar.mDirect, mCar.mGPSTime));
					HashMap item1 = (HashMap) mListItem.get(mIndex);
					item1.put(
							"CarBasic",
							String.format(getResources().getString(R.string.zt),
									mCar.mAlarmDesc + " " + mCar.mObjectName,
									mCar.mStatusDes));

				} else {
					if (!mCar.mGPSFlag.contains("[GPS]")) {
						mSingleHandler.sendEmptyMessage(1);
						return;
					} else {
						mCar.mGPSFlag = "[GPS]";
						HashMap item = (HashMap) mListItem.get(mIndex);
						item.put(
								"CarExt",
								String.format(
										getResources().getString( R.string.bd),
										mCar.mSpeed, mCar.mDirect, mCar.mGPSTime));
						HashMap item1 = (HashMap) mListItem.get(mIndex);
						item1.put("CarBasic", String.format(getResources().getString(R.string.zt), mCar.mAlarmDesc + " "
								+ mCar.mObjectName, mCar.mStatusDes));

					}
				}

				mSingleHandler.sendEmptyMessage(1);
				Looper.myLooper().quit();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Receives the list position and stores the data index, so position 3 updates
		 * mListItem[2].
		 */
		public UpdatingSingObject(ObjectData car, int index) {
			mIndex = index - 1;
			mCar = car;
		}
	}

	/**
	 * Runs on the UI thread. Message 0 opens a cancelable progress dialog. Any other message
	 * redraws the list, closes that dialog and starts ShowInMap with the extra dingwei=dingwei.
	 */
	private Handler mSingleHandler = new Handler() {

		ProgressDialog m_pDialog;

		public void handleMessage(Message msg) {

			if (msg.what == 0) {
				m_pDialog = ProgressDialog.show(ShouYe.this, getResources().getString(R.string.qsh), getResources()
						.getString(R.string.zzgxmbsj), true, true);
			} else {
				if (baseAdaterCar != null) {
					baseAdaterCar.notifyDataSetChanged();
				}

				if (m_pDialog != null) {
					m_pDialog.dismiss();
				}
				Intent it = new Intent(ShouYe.this, ShowInMap.class);
				Bundle bun = new Bundle();
				bun.putString("dingwei", "dingwei");
				it.putExtras(bun);
				ShouYe.this.startActivity(it);
			}
		}
	};

	/**
	 * Automatic paging for the vehicle list. When scrolling stops with the footer as the last
	 * visible row and the network is up, it shows the spinner and calls loadMoreData after two
	 * seconds. On the last page it removes the footer instead.
	 */
	public class onScrollListner implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstItemIndex = firstVisibleItem;
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 2;
			// Drops the footer while it shows its button or spinner and the list's total row count
			// equals MaxCount + 1.
			if (totalItemCount == (MaxCount + 1)
					&& (bt.getVisibility() == View.VISIBLE || pg
							.getVisibility() == View.VISIBLE)) {
				mListView.removeFooterView(moreView);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (mListItemAdapter != null
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& lastVisibleIndex == mListItemAdapter.getCount()
					&& TestActivityGroup.isNetWorkZhengChang) {
				if (mCurPage != pageCount) {
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);
					if (isFinishMore) {
						isFinishMore = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								loadMoreData();
							}
						}, 2000);
					}
				} else {
					mListView.removeFooterView(moreView);
				}
			}
		}
	}

	/**
	 * False while a vehicle page request is scheduled or running, which blocks a second one.
	 * Messages 7 and 8 set it back to true.
	 */
	public boolean isFinishMore = true;
	/**
	 * Same gate for the user list; messages 11 and 12 set it back to true.
	 */
	public boolean uisFinishMore = true;

	/**
	 * Same paging scheme for the user list. It requests page uCurPage + 1 through
	 * GetUserInfoListMore after two seconds and removes the user footer once the last page is
	 * loaded.
	 */
	public class uOnScrollListner implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			ulastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
			if (totalItemCount == (uMaxCount + 1)
					&& (bt_user_load.getVisibility() == View.VISIBLE || user_pg
							.getVisibility() == View.VISIBLE)) {
				lv_user_list.removeFooterView(user_moreView);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userBaseAdaterCar != null
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& ulastVisibleIndex == userBaseAdaterCar.getCount()
					&& TestActivityGroup.isNetWorkZhengChang) {
				if (uCurPage != upageCount) {
					user_pg.setVisibility(View.VISIBLE);
					bt_user_load.setVisibility(View.GONE);
					if (uisFinishMore) {
						uisFinishMore = false;
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								getUserInfoListMore = new GetUserInfoListMore(
										PosOnline.getUserHoldId(), uCurPage + 1,
										PosOnline.mPageSize, "", "");
								getUserInfoListMore.start();
							}
						}, 2000);
					}
				} else {
					lv_user_list.removeFooterView(user_moreView);
				}
			}
		}
	}

	/**
	 * 查找某手机的详细信息
	 */
	private GetXiangXiInfo getXiangXiInfo;

	/**
	 * UI-thread hub for the workers. Codes: 0 list ready, 4 back-key reset, 5 redraw cached list,
	 * 6 no result, 7 page appended, 8 empty next page, 9 drop footer, 10 users ready, 11 and 12
	 * user paging finished, 13 users loading, 14 empty result, 15 device details. Any other code,
	 * such as 1 or 100, shows the progress dialog.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				mShowCount.setText(mObjectList.mShowCount);
				mListItemAdapter = new SimpleAdapter(ShouYe.this, mListItem,
						R.layout.listitemview, new String[] { "CarIcon",
								"CarBasic", "CarExt", }, new int[] {
								R.id.CarIcon, R.id.CarBasic, R.id.CarExt });

				// The list shows BaseAdaterCar; the SimpleAdapter above only supplies the scroll
				// listener's count.
				baseAdaterCar = new BaseAdaterCar(mListItem, ShouYe.this);
				// The footer stays while pages remain and is removed on the last page. When
				// pageCount is 0 it is removed only if rows exist.
				if (pageCount == 0) {
					if (mListView != null && mListItem.size() > 0) {
						mListView.removeFooterView(moreView);
					}
				} else {
					if (mCurPage == pageCount) {
						mListView.removeFooterView(moreView);

					} else {
						mListView.addFooterView(moreView);

					}

				}
				mListView.setAdapter(baseAdaterCar);

				// Same counter rule as the pull refresh: page 2 of 3 with size 20 and 47 records
				// reads 40/47, and no pages reads 0/MaxCount.
				int count = 0;
				if (pageCount == 0) {
					count = 0;
				} else {
					if (mCurPage != pageCount) {
						count = mCurPage * PosOnline.mPageSize;
					} else {
						count = MaxCount;
					}
				}
				tv_onlineandoffline_number.setText(String.format("在线:%s 报警:%s", onlineCount,alarmCount));
				mPage.setText(String.format("%d/%d条记录", count, MaxCount));

				// Set by onNewIntent, so the alarm notification is cleared once the reloaded list
				// is shown, and only once.
				if (isScendonCreate) {
					manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(0);
					isScendonCreate = false;
				}
				if (progressDialog != null) {
					progressDialog.dismiss();
				}

				firstItemIndex = 0;

				// When the user list is on its last page, the user footer button shows uCurPage
				// times the page size over uMaxCount.
				int userCount = uCurPage * PosOnline.mPageSize;
				if (uCurPage == upageCount) {
					bt_user_load.setText(userCount + "/" + uMaxCount + "条");
				}
			} else if (msg.what == 11) {// 点击加载时的展示
				uisFinishMore = true;
				user_pg.setVisibility(View.GONE);
				bt_user_load.setVisibility(View.VISIBLE);
				if (upageCount == 0) {
					int pagecount = uCurPage * PosOnline.mPageSize;
					bt_user_load.setText(pagecount + "/" + uMaxCount + "条");
				}
			} else if (msg.what == 12) {// 滑动到最后一行时的展示方式
				uisFinishMore = true;
				user_pg.setVisibility(View.GONE);
				userView.setBackgroundResource(R.drawable.user_bg);
				bt_user_load.setVisibility(View.VISIBLE);
			} else if (msg.what == 13) {// 点击user之后的展示方式
				pb_user_load.setVisibility(View.VISIBLE);
				lv_user_list.setVisibility(View.GONE);
			} else if (msg.what == 14) {// 没有相关信息
				baseAdaterCar = new BaseAdaterCar(mListItem, ShouYe.this);
				mListView.setAdapter(baseAdaterCar);
				tv_onlineandoffline_number.setText(String.format("在线:%s 报警:%s", 0,0));
				mPage.setText(String.format("%d/%d条记录", 0, 0));
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if(!isSelect){
				if (dialogmessage != null) {
					dialogmessage.show();
				}
				isSelect = false;
				}
				Toast.makeText(ShouYe.this,
						"很抱歉！没有找到相关信息", Toast.LENGTH_SHORT).show();

			} else if (msg.what == 15) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Fills the details dialog from the first SheBeiData and remembers its id for
				// reuse. A missing or empty result closes the dialog and shows a toast instead.
				if (sarraySheBeiData != null && sarraySheBeiData.size() > 0) {
					longclickobjectid = ((SheBeiData) sarraySheBeiData.get(0)).shebeiID;
					tv_ssyh.setText(((SheBeiData) sarraySheBeiData.get(0)).belongUser);
					String mbType = ((SheBeiData) sarraySheBeiData.get(0)).shebeiType;
					tv_mb_stype.setText(getMbType(mbType));
					tv_sbh.setText(((SheBeiData) sarraySheBeiData.get(0)).shebeiNumber);
					tv_ktsj.setText(((SheBeiData) sarraySheBeiData.get(0)).createTime);
					tv_fwdq.setText(((SheBeiData) sarraySheBeiData.get(0)).overTime);
					et_sbmc.setText(((SheBeiData) sarraySheBeiData.get(0)).shebeiName);
					et_sbdh.setText(((SheBeiData) sarraySheBeiData.get(0)).shebeiPhone);
					et_lxr.setText(((SheBeiData) sarraySheBeiData.get(0)).contactMan);
					et_lxdh.setText(((SheBeiData) sarraySheBeiData.get(0)).contactPhone);
					et_remark.setText(((SheBeiData) sarraySheBeiData.get(0)).remark);
				}else{
					TestActivityGroup.showToast("加载数据失败,请重试");
					dialogXiangxi.dismiss();
				}
			} else if (msg.what == 4) {
				loadRootListView();

			} else if (msg.what == 5) {
				// 显示设备总数
				mShowCount.setText(mObjectList.mShowCount);
				mListItemAdapter = new SimpleAdapter(ShouYe.this, mListItem,
						R.layout.listitemview, new String[] { "CarIcon",
								"CarBasic", "CarExt", }, new int[] {
								R.id.CarIcon, R.id.CarBasic, R.id.CarExt });
				// Same footer and counter rules as message 0, applied to the cached static rows
				// without any network call.
				if (pageCount == 0) {
					if (mListView != null && moreView != null) {
						mListView.removeFooterView(moreView);
					}
				} else {
					if (mCurPage == pageCount) {
						mListView.removeFooterView(moreView);
					} else {
						mListView.addFooterView(moreView);
					}
				}
				int count = 0;
				if (pageCount == 0) {
					count = 0;
				} else {
					if (mCurPage != pageCount) {
						count = mCurPage * PosOnline.mPageSize;
					} else {
						count = MaxCount;
					}
				}
				tv_onlineandoffline_number.setText(String.format("在线:%s 报警:%s", onlineCount,alarmCount));
				mPage.setText(String.format("%d/%d条记录", count, MaxCount));
				baseAdaterCar = new BaseAdaterCar(mListItem, ShouYe.this);
				mListView.setAdapter(baseAdaterCar);// 默认情况
				// 显示已加载的记录数
				int pagecount = 0;
				if (mCurPage != pageCount) {
					pagecount = mCurPage * PosOnline.mPageSize;
				} else {
					pagecount = MaxCount;
				}
				mPage.setText(String.format("%d/%d条记录", pagecount, MaxCount));

				firstItemIndex = 0;
				if (isScendonCreate) {
					manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					manager.cancel(0);
					isScendonCreate = false;
				}
			} else if (msg.what == 6) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ShouYe.this,
						"很抱歉！没有找到相关信息", Toast.LENGTH_LONG).show();

			} else if (msg.what == 7) {
				// The appended rows are already in the adapter's list, so notifyDataSetChanged
				// below is enough to show them.
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				int count = 0;
				if (mCurPage != pageCount) {
					count = mCurPage * PosOnline.mPageSize;
				} else {
					count = MaxCount;
				}
				tv_onlineandoffline_number.setText(String.format("在线:%s 报警:%s", onlineCount,alarmCount));
				mPage.setText(String.format("%d/%d条记录", count, MaxCount));

				baseAdaterCar.notifyDataSetChanged();
				isFinishMore = true;
			} else if (msg.what == 8) {
				isFinishMore = true;
				Toast.makeText(ShouYe.this, "查询数据失败", Toast.LENGTH_SHORT).show();
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
			} else if (msg.what == 9) {// 移除加载更多
				if (baseAdaterCar != null) {
					mListView.removeFooterView(moreView);
				}

			} else if (msg.what == 10) {// 加载用户列表
				// Rebuilds the user adapter over uListItem and sets its footer by the same rule as
				// the vehicle list, then swaps the spinner for the list.
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (upageCount == 0) {
					if (lv_user_list != null && uListItem.size() > 0) {
						lv_user_list.removeFooterView(user_moreView);
					}
				} else {
					if (uCurPage == upageCount) {
						lv_user_list.removeFooterView(user_moreView);
					} else {
						lv_user_list.addFooterView(user_moreView);
					}
				}

				userBaseAdaterCar = new UserBaseAdaterCar(uListItem,
						ShouYe.this);
				lv_user_list.setAdapter(userBaseAdaterCar);// 默认情况

				if (uCurPage != upageCount && upageCount==0 ) {
					int pagecount = 0;
					bt_user_load.setText(pagecount + "/" + uMaxCount + "条");
				}
				pb_user_load.setVisibility(View.GONE);
				userView.setBackgroundResource(R.drawable.user_bg);
				lv_user_list.setVisibility(View.VISIBLE);
			} else {
				progressDialog = ProgressDialog.show(ShouYe.this,
						getResources().getString(R.string.qsh),
						getResources().getString(R.string.zzhqmbsj), true , true);
			}
		}

	};
	
	/**
	 * Maps the device type code string to a display label. Codes 17 and 20 share a label, and 4
	 * and any unknown or null code both give the default label.
	 */
	private String getMbType(String mbType) {

		String type="";
		if("1".equals(mbType)){
			type="小轿车";
		}else if("3".equals(mbType)){
			type="大货车";
		}else if("4".equals(mbType)){
			type="其他";
		}else if("7".equals(mbType)){
			type="中巴";
		}else if("9".equals(mbType)){
			type="个人";
		}else if("15".equals(mbType)){
			type="气泡";
		}else if("16".equals(mbType)){
			type="个人（中性）";
		}else if("17".equals(mbType)){
			type="摩托车/电动车";
		}else if("18".equals(mbType)){
			type="宠物";
		}else if("19".equals(mbType)){
			type="老人";
		}else if("20".equals(mbType)){
			type="摩托车/电动车";
		}else if("21".equals(mbType)){
			type="小货车";
		}else if("22".equals(mbType)){
			type="泥土车";
		}else if("23".equals(mbType)){
			type="挖掘机";
		}else{
			type="其他";
		}
			
		return type;
	}

	/**
	 * Parses the coordinates into mLon and mLat. When the integer parts fall inside longitude
	 * 75..130 and latitude 15..55, it adds the fixed 0.0065 and 0.006 plus the comma-separated
	 * pair stored in that table cell. For example, 116.3, 39.9 uses cell [41][24]. Outside that
	 * range the parsed values stay unchanged. MapOffset.mMap must already be loaded.
	 */
	public static void getObjectLonLat(String lon, String lat) {
		mLon = Double.parseDouble(lon);
		mLat = Double.parseDouble(lat);
		int lonIndex = (int) mLon;
		int latIndex = (int) mLat;
		// 在偏移表范围内时加上偏移量
		if (lonIndex >= 75 && lonIndex <= 130 && latIndex >= 15 && latIndex <= 55) {
			String[] offset = MapOffset.mMap[lonIndex - 75][latIndex - 15].split(",");
			mLon += 0.0065f + Double.parseDouble(offset[0]);
			mLat += 0.006f + Double.parseDouble(offset[1]);
		}
	}

	/**
	 * Shared listener for the seven drawer rows. It clears the search key, resets paging and
	 * closes the drawer, then sets the label and filter code 0 to 6 from the clicked view's id and
	 * reloads. Without network the reset still happens, but no reload starts.
	 */
	private class OnslecterCarState implements OnClickListener {

		@Override
		public void onClick(View v) {
			mObjectList.mKey = null;
			ObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;
			slidingdrawer.close();
			mCurPage = 1;
			if (TestActivityGroup.isNetWorkZhengChang) {
				isSelect = true;
				switch (v.getId()) {
				case R.id.ll_all_info:
					isSelect = false;
					selectGoal.setText("全部目标");
					mObjectList.mFilter = 0;
					break;
				case R.id.ll_online_info:
					selectGoal.setText("在线目标");
					mObjectList.mFilter = 1;
					break;
				case R.id.ll_offline_info:
					selectGoal.setText("离线目标");
					mObjectList.mFilter = 2;
					break;
				case R.id.ll_qidong_info:
					selectGoal.setText("启动目标");
					mObjectList.mFilter = 3;
					break;
				case R.id.ll_xihuo_info:
					selectGoal.setText("熄火目标");
					mObjectList.mFilter = 4;
					break;
				case R.id.ll_baojing_info:
					selectGoal.setText("报警目标");
					mObjectList.mFilter = 5;

					break;
				case R.id.ll_nobaojing_info:
					selectGoal.setText("无报警目标");
					mObjectList.mFilter = 6;
					break;
				}
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
		}

	}

	public static String tv_username = "";

	/**
	 * Reads the login from PosOnline, picks Network.PATH from the saved server choice and builds
	 * the info dialog. tv_username is taken from the login string only while it is empty; for
	 * example, UserName=abc&Pwd=x gives abc.
	 */
	private void init() {
		mUserAndPwd = PosOnline.getUserAndPwd();
		if ("".equals(tv_username)) {
			tv_username = PosOnline.getUserAndPwd().split("=")[1].split("&")[0];
		}
		SharedPreferences sp1 = getSharedPreferences("SERVICE_ADDRESS",
				Context.MODE_PRIVATE);
		SharedPreferences preferenceModels = getSharedPreferences("user",
				Context.MODE_PRIVATE);
		// NetworkPath defaults to server2Name. Each choice reads its saved address and falls back
		// to a resource string.
		String serverName = preferenceModels.getString("NetworkPath",
				"server2Name");
		if (serverName.equals("server1Name")) {
			Network.PATH = sp1.getString("HANGYE_SERVICE",
					getResources().getString(R.string.server1address));
		} else if (serverName.equals("server2Name")) {
			Network.PATH = sp1.getString("GONGZHONG_SERVICE",
					getResources().getString(R.string.server2address));
		} else {
			Network.PATH = sp1.getString("YEWUTONG_SERVICE",
					getResources().getString(2131230860));

		}

		info_message_dialog = LayoutInflater.from(this).inflate(
				R.layout.info_message_dialog, null);
		tv_phone_number = (TextView) info_message_dialog
				.findViewById(R.id.tv_phone_number);
		// Shown as underlined blue text; the click handler in setupViews dials the plain text it
		// holds.
		tv_phone_number.setText(Html.fromHtml(" <font color=\"blue\"><U>"
				+ "4000-00000-0" + "</U></font>"));
		dialogmessage = new AlertDialog.Builder(this).create();
		dialogmessage.setTitle("温馨提示");
		dialogmessage.setView(info_message_dialog);
		dialogmessage.setButton(("确定"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialogmessage.dismiss();
			}
		});
		

		
		sobjectList = new ObjectList(sheBeiData);

	}

	/**
	 * Wires every listener and restores the filter label. It uses views from findViews and the
	 * dialog from init, so it must run after both, as onCreate and onNewIntent do.
	 */
	private void setupViews() {
		tv_phone_number.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPhone = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ tv_phone_number.getText().toString()));
				startActivity(intentPhone);
			}
		});
		// The three sort buttons set mOderState to null, 3 or 2 and whichPaiXu to 0, 1 or 2,
		// restart from page 1 and highlight only themselves.
		btn_other.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mObjectList.mOderState = null;
				whichPaiXu=0;
				mCurPage=1;
				btn_other.setBackgroundResource(R.drawable.android_sort_left_pressed);
				btn_time.setBackgroundResource(R.drawable.android_sort_middle);
				btn_name.setBackgroundResource(R.drawable.android_sort_right);
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
		});
		btn_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mObjectList.mOderState = "3";
				whichPaiXu=1;
				mCurPage=1;
				btn_other.setBackgroundResource(R.drawable.android_sort_left);
				btn_time.setBackgroundResource(R.drawable.android_sort_middle_pressed);
				btn_name.setBackgroundResource(R.drawable.android_sort_right);
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
		});
		btn_name.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mObjectList.mOderState = "2";
				whichPaiXu=2;
				mCurPage=1;
				btn_other.setBackgroundResource(R.drawable.android_sort_left);
				btn_time.setBackgroundResource(R.drawable.android_sort_middle);
				btn_name.setBackgroundResource(R.drawable.android_sort_right_pressed);
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
		});
		// Side panel bound to ic_userview and holding userView. Opening it shows cached users
		// through message 10 or fetches page uCurPage.
		leftPanel = new LeftPanel(this, 120, LayoutParams.FILL_PARENT);
		leftPanel.setBindView(ic_userview);
		leftPanel.setContentView(userView);
		leftPanel.setOnPanelStatusChangedListener(new OnPanelStatusChangedListener() {

			@Override
			public void onPanelClosed(LeftPanel panel) {
				Log.i("tag", "======onPanelClosed=======");
			}

			@Override
			public void onPanelOpened(LeftPanel panel) {

				if (uListItem != null) {
					if (uListItem.size() > 0) {
						mHandler.sendEmptyMessage(10);
					} else {
						getUserInfoList = new GetUserInfoList(
								PosOnline.getUserHoldId(), uCurPage,
								PosOnline.mPageSize, "", "");
						getUserInfoList.start();
					}
				} else {
					getUserInfoList = new GetUserInfoList(
							PosOnline.getUserHoldId(), uCurPage,
							PosOnline.mPageSize, "", "");
					getUserInfoList.start();
				}

			}

		});
		// Inserted at index 0 of ll_listview_content, so the panel comes before the list content.
		ll_listview_content.addView(leftPanel, 0);
		lv_user_list.setOnScrollListener(new uOnScrollListner());

		lv_user_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The padding rows from UserBaseAdaterCar.getCount have no data, so only positions
				// inside uListItem react.
				if (position<uListItem.size()) {
					if (tv != null) {
						tv.setTextColor(Color.DKGRAY);
						tv.setBackgroundResource(R.drawable.tv_user_bg);
						tv=null;
					}
					tv = (TextView) view.findViewById(R.id.tv_user_id);
					tv.setTextColor(Color.BLACK);
					tv.setBackgroundResource(R.drawable.tv_user_pressed_bg);
					selectedUserPosition=position;
					tv_username = ((HashMap) uListItem.get(position)).get("uUserName").toString();

					// Rebuilds the query in the same UserName=...&Pwd=... form as the login, so
					// later loads list the chosen user's vehicles.
					mUserAndPwd = "UserName="
							+ ((HashMap) uListItem.get(position)).get("uUserName").toString()
							+ "&Pwd="
							+ ((HashMap) uListItem.get(position)).get("uPassword").toString();
					mCurPage = 1;
					mUpdatingThread = new UpdatingThread();
					mUpdatingThread.start();
				}
			}

		});

		display = getWindowManager().getDefaultDisplay();

		ic_menu_quick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TestActivityGroup.isNetWorkZhengChang) {
					if (!mIsQuickView) {
						// The preview takes a third of the screen: its width in landscape or its
						// height in portrait, using the params captured in findViews. A
						// 480-pixel-tall portrait screen gives 160.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							linearParams1.width = display.getWidth() / 3;
							linearParams1.height = LayoutParams.FILL_PARENT;
							show_quickMapView.setLayoutParams(linearParams1);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							linearParams.height = display.getHeight() / 3;
							linearParams.width = LayoutParams.FILL_PARENT;

							show_quickMapView.setLayoutParams(linearParams);
						}
						show_quickMapView.setVisibility(View.VISIBLE);
						ic_menu_quick
								.setBackgroundResource(R.drawable.return_shouye2);
						if (ObjectList.mObjects.size() != 0) {
							ObjectData objectdata = (ObjectData) ObjectList.mObjects.get(0);
							quickView(objectdata);
						}
						mIsQuickView = true;
					} else {
						show_quickMapView.setVisibility(View.GONE);
						ic_menu_quick
								.setBackgroundResource(R.drawable.ic_menu_quick);
						mIsQuickView = false;
					}

				} else {
					TestActivityGroup.showToast(getString(R.string.wlwlljqjcwlltx));
				}
			}
		});

		ic_menu_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (TestActivityGroup.isNetWorkZhengChang) {
					final View view = LayoutInflater
							.from(ShouYe.this).inflate(
									R.layout.search_main_item, null);
					AutoCompleteTextView inputSearch = (AutoCompleteTextView) view
							.findViewById(R.id.act_guangjianzi);
					Button bt_act_jiantou = (Button) view
							.findViewById(R.id.act_guangjianzi_dropdown);
					// The default "," splits to an empty array, so an empty history gives no
					// suggestions. Otherwise duplicates are dropped and names first added later
					// come first.
					array = sp.getString("NAME", ",").split(",");
					array = deleteRepValue(array);

					arrayAdapter = new ArrayAdapter<String>(ShouYe.this,
							android.R.layout.simple_dropdown_item_1line, array);
					if (arrayAdapter != null) {
						inputSearch.setAdapter(arrayAdapter);
					}
					new AlertDialog.Builder(ShouYe.this)
							.setTitle(getResources().getString(R.string.qsrgjc))
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(view)
							.setPositiveButton(getResources().getString(R.string.qd),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											String value = inputSearch
													.getText().toString();
											
											if (!value.equals("")) {
												try {
													mObjectList.mKey = URLEncoder
															.encode(value,
																	"UTF-8");
													// Set only when encoding succeeds. That is what lets
													// UpdatingThread add the keyword to the history.
													searchedname = value;
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												mObjectList.mFilter = 0;
												ObjectList.mRecords = 0;
												ObjectList.mPageCount = 1;
												mCurPage = 1;
												mUpdatingThread = new UpdatingThread();
												mUpdatingThread.start();
												dialog.dismiss();

											}
										}
									})
							.setNegativeButton(getResources().getString(R.string.qx),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									}).show();
					bt_act_jiantou.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The arrow button opens the suggestion list at a fixed height of 100
							// pixels.
							inputSearch.setDropDownHeight(100);
							inputSearch.showDropDown();
						}
					});
				} else {
					TestActivityGroup.showToast(getString(R.string.wlwlljqjcwlltx));
				}
			}
		});
		// An empty saved label means no filter was chosen, so the list starts labelled as the full
		// list.
		if(selectGoalValue.equals("")){
			selectGoal.setText("全部目标");
		}else{
			selectGoal.setText(selectGoalValue);
		}
		mFilterString = getResources().getStringArray(R.array.FilterArray);
		filtergoal = new ArrayAdapter(this,
				android.R.layout.simple_dropdown_item_1line, mFilterString);
		slidingdrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				btn_tishi.setBackgroundResource(R.drawable.icon_down_bg);
			}
		});
		slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				btn_tishi.setBackgroundResource(R.drawable.icon_pull_bg);
			}
		});
		ll_all_info.setOnClickListener(new OnslecterCarState());
		ll_online_info.setOnClickListener(new OnslecterCarState());
		ll_offline_info.setOnClickListener(new OnslecterCarState());
		ll_qidong_info.setOnClickListener(new OnslecterCarState());
		ll_xihuo_info.setOnClickListener(new OnslecterCarState());
		ll_baojing_info.setOnClickListener(new OnslecterCarState());
		ll_nobaojing_info.setOnClickListener(new OnslecterCarState());
		mListView.setOnScrollListener(new onScrollListner());

		// Opens the details dialog at once, building it on first use and otherwise blanking its
		// fields. It then fetches details for the pressed vehicle unless that device's details are
		// already cached. A press on the header or footer only shows the empty dialog.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (dialogXiangxi == null) {
					dialogXiangxi = new AlertDialog.Builder(ShouYe.this)
							.create();
					dialogXiangxi.setView(dialog_xiangxiinfo);
					dialogXiangxi.setTitle("设备详情");
					dialogXiangxi.setButton(("确定"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialogXiangxi.dismiss();

								}
							});

				} else {
					tv_ssyh.setText("");
					tv_sbh.setText("");
					tv_ktsj.setText("");
					tv_fwdq.setText("");
					et_sbmc.setText("");
					et_sbdh.setText("");
					et_lxr.setText("");
					et_lxdh.setText("");
					tv_mb_stype.setText("");
					et_remark.setText("");
				}
				dialogXiangxi.show();
				if (position > 0 && position <= mListItem.size()) {// 在页头和页尾处点击不起作用
					if (longclickobjectid
							.equals(((HashMap) mListItem.get(position - 1)).get("ObjectID")
									.toString())) {
						if (sarraySheBeiData != null) {
							if (sarraySheBeiData.size() > 0) {
								mHandler.sendEmptyMessage(15);
							} else {
								getXiangXiInfo = new GetXiangXiInfo(((HashMap) mListItem
										.get(position - 1)).get("ObjectID").toString());
								getXiangXiInfo.start();
							}
						} else {
							getXiangXiInfo = new GetXiangXiInfo(((HashMap) mListItem.get(
									position - 1)).get("ObjectID").toString());
							getXiangXiInfo.start();
						}

					} else {
						getXiangXiInfo = new GetXiangXiInfo(((HashMap) mListItem
								.get(position - 1)).get("ObjectID").toString());
						getXiangXiInfo.start();
					}

				}

				return true;
			}

		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(TestActivityGroup.isNetWorkZhengChang){
				// Positions 1 to objectlist.size() are vehicles, and position i maps to objectlist
				// index i - 1.
				if (position < objectlist.size() + 1) {

					ObjectData objectData = (ObjectData) objectlist.get(position - 1);
					ShowInMap.mObject = objectData;

					// With the preview open the tap only moves the preview. Otherwise the vehicle
					// is refreshed and ShowInMap is opened.
					if (mIsQuickView) {// show地图
						quickView(objectData);
					} else {
						new UpdatingSingObject(objectData, position).start();
					}
				}}else{
					TestActivityGroup
							.showToast(getString( R.string.wlwlljqjcwlltx));
				}

			}
		});
		// Manual load-more: swaps the button for the spinner and calls loadMoreData after two
		// seconds. Messages 7 and 8 swap them back.
		bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TestActivityGroup.isNetWorkZhengChang) {
					pg.setVisibility(View.VISIBLE);
					bt.setVisibility(View.GONE);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							loadMoreData();
						}
					}, 2000);
				} else {
					TestActivityGroup
							.showToast(getString( R.string.wlwlljqjcwlltx));
				}

			}
		});

		bt_user_load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(TestActivityGroup.isNetWorkZhengChang){
					if( uCurPage < upageCount&&upageCount>0){
						user_pg.setVisibility(View.VISIBLE);
						bt_user_load.setVisibility(View.GONE);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getUserInfoListMore = new GetUserInfoListMore(PosOnline.getUserHoldId(),uCurPage+1, PosOnline.mPageSize, "", "");
								getUserInfoListMore.start();
							}
						}, 2000);
					}else{
						TestActivityGroup
						.showToast(getString( R.string.wlwlljqjcwlltx));
					}
				}
			}
		});

	}

	/**
	 * 查找目标设备详情信息
	 * 
	 * */
	private class GetXiangXiInfo extends Thread {
		private String objectid = "";

		/**
		 * Fetches one device's details. Message 100 raises the progress dialog, the cached list is
		 * cleared, the getter for this SDK level runs, and message 15 fills or closes the dialog.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(100);
			try {
				if (sarraySheBeiData != null) {
					sarraySheBeiData.clear();
				}
				// Below Ice Cream Sandwich getSheBeiData is used, and getSheBeiData1 from then on.
				// The user fetchers choose getUserData2 or getUserData3 the same way.
				if (TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					sarraySheBeiData = sobjectList.getSheBeiData(objectid);
				} else {
					sarraySheBeiData = sobjectList.getSheBeiData1(objectid);
				}
				mHandler.sendEmptyMessage(15);

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public GetXiangXiInfo(String objectID) {
			this.objectid = objectID;
		}
	}

	/**
	 * 设备详细信息
	 * 
	 * */
	public static ArrayList sarraySheBeiData;

	/**
	 * bindview为左滑效果的查找用户列表
	 * 
	 * */
	private class GetUserInfoList extends Thread {
		private String userType = "";
		private String key = "";
		private int page, pagesize;
		private String holdid;

		/**
		 * Loads one page of users. Message 13 hides the list behind the spinner, the result
		 * replaces uListItem, and the paging fields come from the first record. A non-empty page
		 * posts 10; an empty one posts 11 and shows a toast.
		 */
		@Override
		public void run() {
			mHandler.sendEmptyMessage(13);

			try {
				if (TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					arrayUserData = uObjectList.getUserData2(holdid, page,
							pagesize, userType, key);
				} else {
					arrayUserData = uObjectList.getUserData3(holdid, page,
							pagesize, userType, key);
				}
				uListItem = new ArrayList();
				uListItem.clear();
				if (arrayUserData != null) {
					int count = arrayUserData.size();

					if (count > 0) {
						UserData userdata = (UserData) arrayUserData.get(0);
						uCurPage = page;
						// Page and record totals arrive as strings on each UserData; only the
						// first record's values are parsed.
						upageCount = Integer.parseInt(userdata.uPageCount);
						uMaxCount = Integer.parseInt(userdata.uRecords);
						for (int i = 0; i < count; i++) {
							UserData userdata1 = (UserData) arrayUserData
									.get(i);
							HashMap item = new HashMap();
							item.put("uName", userdata1.uName);
							item.put("uUserType", userdata1.uUserType);
							item.put("uUserName", userdata1.uUserName);
							item.put("uPassword", userdata1.uPassword);
							item.put("uParentName", userdata1.uParentName);
							item.put("uCreateTime", userdata1.uCreateTime);
							item.put("uPageCount", userdata1.uPageCount);
							item.put("uHoldID", userdata1.uHoldID);
							item.put("uCurrectt", userdata1.uCurrectt);
							uListItem.add(item);
						}
						mHandler.sendEmptyMessage(10);
						getUserInfoList = null;
					} else {
						mHandler.sendEmptyMessage(11);

						TestActivityGroup
								.showToast("加载失败");
					}

				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		public GetUserInfoList(String holdid, int page, int pagesize,
				String userType, String key) {
			this.holdid = holdid;
			this.page = page;
			this.pagesize = pagesize;
			this.userType = userType;
			this.key = key;

		}

	}

	/**
	 * Adapter for the side-panel user list. Rows whose uUserName equals tv_username are drawn
	 * highlighted, and that row's TextView is published through the static tv so the click handler
	 * can reset it.
	 */
	static public class UserBaseAdaterCar extends BaseAdapter {
		private ArrayList arrayMap;
		private Context mcontext;

		@Override
		public int getCount() {
			// With fewer than five users the list is padded to fill the screen. On an 800-pixel
			// display with 3 users, (800 - 150) / 80 = 8, max(8, 5) = 8, and 6 rows are returned,
			// three of them blank. At least 2 rows are always returned.
			if (arrayMap.size() < 5) {
				int height = display.getHeight() - 150;
				int number = Math.max(height / 80, arrayMap.size() + 2);
				if (number > 2) {
					return number - 2;
				} else {
					return 2;
				}

			} else {
				return arrayMap.size();
			}

		}

		@Override
		public Object getItem(int position) {
			return arrayMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;

			if (convertview == null) {
				holder = new ViewHolder();
				convertview = LayoutInflater.from(mcontext).inflate(
						R.layout.user_listview_items, null);
				holder.tv_username = (TextView) convertview
						.findViewById(R.id.tv_user_id);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			String userName = "";
			// Padding positions keep userName empty, so they are never highlighted.
			if (position < arrayMap.size()) {
				userName = ((HashMap) arrayMap.get(position)).get("uUserName")
						.toString();
				String name = ((HashMap) arrayMap.get(position)).get("uName")
						.toString();
				holder.tv_username.setText(name);
			}
			if (userName.equals(tv_username)) {
				holder.tv_username.setTextColor(Color.BLACK);
				holder.tv_username
						.setBackgroundResource(R.drawable.tv_user_pressed_bg);
				tv=holder.tv_username;
			} else {
				holder.tv_username.setTextColor(Color.DKGRAY);
				holder.tv_username.setBackgroundResource(R.drawable.tv_user_bg);
			}

			return convertview;
		}

		public UserBaseAdaterCar(ArrayList arrayList, Context context) {
			arrayMap = arrayList;
			mcontext = context;
		}

		/**
		 * Caches the name view so that getView looks it up only once per inflated row.
		 */
		public final class ViewHolder {
			public TextView tv_username;

		}

	}

	/**
	 * Appends the next user page to uListItem and updates the paging fields from its first record.
	 * It posts 10 to rebuild the adapter and footer and 11 to reset the spinner and uisFinishMore.
	 * An empty page posts 12 and shows a toast.
	 */
	private class GetUserInfoListMore extends Thread {
		private String userType = "";
		private String key = "";
		private int page, pagesize;
		private String holdid;

		@Override
		public void run() {

			try {
				if (TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					arrayUserData = uObjectList.getUserData2(holdid, page,
							pagesize, userType, key);
				} else {
					arrayUserData = uObjectList.getUserData3(holdid, page,
							pagesize, userType, key);
				}
				if (arrayUserData != null) {
					int count = arrayUserData.size();

					if (count > 0) {
						UserData userdata = (UserData) arrayUserData.get(0);
						uCurPage = page;
						upageCount = Integer.parseInt(userdata.uPageCount);
						uMaxCount = Integer.parseInt(userdata.uRecords);
						for (int i = 0; i < count; i++) {
							UserData userdata1 = (UserData) arrayUserData
									.get(i);
							HashMap item = new HashMap();
							item.put("uName", userdata1.uName);
							item.put("uUserType", userdata1.uUserType);
							item.put("uUserName", userdata1.uUserName);
							item.put("uPassword", userdata1.uPassword);
							item.put("uParentName", userdata1.uParentName);
							item.put("uCreateTime", userdata1.uCreateTime);
							item.put("uPageCount", userdata1.uPageCount);
							item.put("uHoldID", userdata1.uHoldID);
							item.put("uCurrectt", userdata1.uCurrectt);
							uListItem.add(item);

						}
						mHandler.sendEmptyMessage(10);
						mHandler.sendEmptyMessage(11);
					} else {
						mHandler.sendEmptyMessage(12);
						TestActivityGroup
								.showToast("加载失败");
					}

				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		public GetUserInfoListMore(String holdid, int page, int pagesize,
				String userType, String key) {

			this.holdid = holdid;
			this.page = page;
			this.pagesize = pagesize;
			this.userType = userType;
			this.key = key;

		}
	}

}
