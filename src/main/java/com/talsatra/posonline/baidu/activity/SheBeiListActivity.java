/*
 * Shows the signed-in user's tracked vehicles as a paged list, with status filters, keyword search
 * with remembered history, more rows loaded when scrolling to the end, a small preview map and an
 * alarm notification. Worker threads fetch data through the shared ObjectList and build one row
 * map per vehicle, then hand rows to mHandler, which swaps or appends them on the UI thread. The
 * row lists, the ObjectList and the paging counters are static, so a later instance of this screen
 * can redraw them without a new request. findViews must run before setupViews and initPopview,
 * because both use the views it looks up, and init must set the server path before any load
 * starts.
 */
package com.talsatra.posonline.baidu.activity;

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
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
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
import com.talsatra.posonline.baidu.TestActivityGroup;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Registers itself as the scroll listener of its own list, so reaching the footer can start the
 * next page.
 */
public class SheBeiListActivity extends MapActivity implements
		AbsListView.OnScrollListener {
	/**
	 * Name of the preferences file whose "NAME" entry holds the search history as comma-separated
	 * names.
	 */
	private static String SEARCHCARNAME = "searchcarname";

	/**
	 * Row maps shown by the adapter, kept static so onCreate can redraw them with message 5
	 * instead of fetching again.
	 */
	public static ArrayList mListItem;
	/**
	 * ObjectData for each row, in the same order as mListItem, so a list position indexes both.
	 */
	public static ArrayList objectlist;
	public static ObjectList mObjectList;

	/**
	 * Set by onNewIntent; the next message 0 or 5 cancels notification 0 and clears it.
	 */
	public static boolean isScendonCreate = false; // 判断是否是点击通知栏里面的报警查询过来的

	public static String userAndPwd; // 当前用户的用户名和密码
	/**
	 * Filter label saved in onPause and shown again by setupViews on the next instance.
	 */
	public static String selectGoalValue="";
	/**
	 * When true, onCreate discards the static lists and reloads, then clears the flag.
	 */
	public static boolean update = false;//是否要重新加载数据
	/**
	 * One-based number of the last page loaded; load-more moves it forward and every new search or
	 * filter puts it back to 1.
	 */
	private static int mCurPage; // 页ID

	/**
	 * Popup view that initPopview attaches to the preview map and hides.
	 */
	public View mypopView;	
	
	public MapView quickMapView;
	private View show_quickMapView;
	private View ll_qidong_info;  //启动状态快捷查询区域
	private View ll_xihuo_info; //熄火状态快捷查询区域
	private View ll_baojing_info;	//报警		快捷查询区域
	private View ll_online_info;	//在线状态     快捷查询区域
	private View ll_offline_info;	//离线状态	快捷查询区域
	private TextView tv_onlineandoffline_number;				//在线：		快捷查询区域
	private View ll_nobaojing_info;		//无报警		快捷查询区域
	private View ll_all_info;          //全部目标     筛选查询区域
	
	private TextView selectGoal;//当前目标
	private Button btn_tishi;////根据提示背景的变化判断菜单的当前状态

	/**
	 * findViews fills only the field that matches the orientation at that moment; the preview
	 * click uses the same one.
	 */
	private FrameLayout.LayoutParams linearParams1;
	private RelativeLayout.LayoutParams linearParams;
	
	private SlidingDrawer slidingdrawer; 
	private UpdatingThread mUpdatingThread;

	/**
	 * Tracks whether the preview map is in satellite mode, so the toggle button knows which way to
	 * switch.
	 */
	private boolean quick_satellite;
	/**
	 * True while the preview map is open; the back key and list clicks behave differently in that
	 * state.
	 */
	private boolean mIsQuickView;

	/**
	 * Root list layout that the back key puts back as the content view when it leaves preview
	 * mode.
	 */
	private View mRoot; // 主视图

	private SimpleAdapter mListItemAdapter;

	private TextView mShowCount;
	private ListView mListView;
	/**
	 * Converted coordinates written by getObjectLonLat.
	 */
	public static double mLon; // 精确的经度和纬度
	public static double mLat;
	private TextView mPage;
	/**
	 * Footer with a retry button and a spinner; it is attached to the list only while pages
	 * remain.
	 */
	private View moreView;// 加載更多（頁腳 文件）
	// 底部重复加载Button
	private Button bt;

	private RelativeLayout pg;

	private ImageView ic_menu_search;
	private ImageView ic_menu_quick;
	private ImageView ic_menu_refresh;
	private ImageView ic_return;

	private ImageView iv_satellite;// 卫星图切换按钮
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private String[] array;// 存储数组
	private ArrayAdapter arrayAdapter;// 模糊查询显示的adapter

	
	/**
	 * Until the first page with rows arrives, its first vehicle becomes ShowInMap.mObject.
	 */
	private boolean isFirstGo = true;

	/**
	 * Equals the footer's position when the footer is the last visible item, because the adapter
	 * counts only the rows.
	 */
	private int lastVisibleIndex;// 最后一个可见条目的索引
	/**
	 * Stops a second load-more from starting while one is running; messages 7 and 8 set it back to
	 * true.
	 */
	private boolean isFinishMore = true;// 判断数据是否已经获取完毕
	/**
	 * Total number of records reported by the server for the current filter or search.
	 */
	private static int MaxCount;// 最大记录
	/**
	 * Total number of pages reported by the server; a load with no rows sets it to mCurPage.
	 */
	private static int pageCount;// 总页数
	private NotificationManager manager;// 通知栏

	private ProgressDialog progressDialog;

	private ArrayAdapter filtergoal; // 目标选择列表

	private String[] mFilterString; // 目标选择字符串

	/**
	 * Rotated vehicle icon shown on the preview map; quickView recycles the old one before it
	 * replaces it.
	 */
	private Bitmap mCarBitmap;
	private Marker2 mCarMark;
	
	/**
	 * Raw search text, added to the history only after the search returns rows, then reset.
	 */
	private String searchedname="";   //保存点击查询后的名字

	// 去掉重复值
	private String[] deleteRepValue(String[] str) {
		// Keeps the first copy of each name in its original order, so ["a","b","a"] gives
		// ["a","b"]; contains scans the whole list each time.
		ArrayList arraylist = new ArrayList();
		for (int i = 0; i < str.length; i++) {
			if (!arraylist.contains(str[i])) {
				arraylist.add(str[i]);
			}
		}
		// Every non-empty input returns here.
		if (str.length > 0) {
			return (String[]) arraylist.toArray(new String[arraylist.size()]);
		}
		// Only empty input gets here, so the reverse loop runs zero times and an empty array comes
		// back.
		str = new String[arraylist.size()];
		for (int i = 0; i < arraylist.size(); i++) {
			str[arraylist.size()-i-1] = (String) arraylist.get(i);
		}
		return str;
	}

	// 初始化view
	private void findViews() {
		// Inflated without a parent; message 0 or 5 adds it to the list as a footer.
		moreView = getLayoutInflater().inflate(R.layout.moredata, null);
		bt = (Button) moreView.findViewById(R.id.bt_load);
		pg = (RelativeLayout) moreView.findViewById(R.id.pg);
		mRoot = findViewById(R.id.ObjectListRoot);

		mShowCount = (TextView) findViewById(R.id.ShowCount);
		mListView = (ListView) findViewById(R.id.ObjectList);
		mPage = (TextView) findViewById(R.id.Page);

		ic_menu_refresh = (ImageView) findViewById(R.id.ic_menu_refresh);
		ic_menu_quick = (ImageView) findViewById(R.id.ic_menu_quick);
		ic_menu_search = (ImageView) findViewById(R.id.ic_menu_search);
		selectGoal = (TextView) findViewById(R.id.selectgoal);
		
		slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		btn_tishi = (Button) findViewById(R.id.btn_tishi);
		
		ic_return = (ImageView) findViewById(R.id.ic_return);
	

		ll_all_info=findViewById(R.id.ll_all_info);    //全部
		ll_qidong_info = findViewById(R.id.ll_qidong_info);       //启动快捷查询
		ll_xihuo_info = findViewById(R.id.ll_xihuo_info);				//熄火快捷查询
		
		ll_online_info = findViewById(R.id.ll_online_info);
		ll_offline_info = findViewById(R.id.ll_offline_info);

		tv_onlineandoffline_number = (TextView) findViewById(R.id.tv_onlineandoffline_number);
		
		ll_baojing_info = findViewById(R.id.ll_baojing_info);      //报警 快捷查询窗口
		ll_nobaojing_info = findViewById(R.id.ll_nobaojing_info);      //无报警快捷查询窗口

		
		show_quickMapView = findViewById(R.id.show_quciMapView);
		quickMapView = (MapView) findViewById(R.id.quickMapView);
		iv_satellite = (ImageView) findViewById(R.id.quick_satellite);// 卫星图

		// The preview map stays hidden until the preview button opens it.
		show_quickMapView.setVisibility(View.GONE);
		// The cast follows the layout used by each orientation: a FrameLayout parent in landscape
		// and a RelativeLayout parent in portrait.
		if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			linearParams1 = (FrameLayout.LayoutParams) show_quickMapView
					.getLayoutParams();
		} else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
			// 竖屏
			linearParams = (RelativeLayout.LayoutParams) show_quickMapView
					.getLayoutParams();
		}

	}

	
	/**
	 * Maps each drawer row to filter codes 0 to 6, resets search and paging and loads the first
	 * page.
	 */
	private class OnslecterCarState implements android.view.View.OnClickListener {
		public void onClick(View v) {
			// Drops any search key and zeroes the record and page totals, so the chosen status
			// applies to the full list starting from page 1.
			mObjectList.mKey=null;
			mObjectList.mRecords=0;
			mObjectList.mPageCount=1;// 此处用于车辆的状态筛选
			
			slidingdrawer.close();
			mCurPage = 1;
			switch (v.getId()) {
			case R.id.ll_all_info:
				selectGoal.setText("全部目标");
				mObjectList.mFilter=0;
				break;
			case R.id.ll_online_info:
				selectGoal.setText("在线目标");
				mObjectList.mFilter=1;
				break;
			case R.id.ll_offline_info:
				selectGoal.setText("离线目标");
				mObjectList.mFilter=2;
				break;
			case R.id.ll_qidong_info:
				selectGoal.setText("启动目标");
				mObjectList.mFilter=3;
				break;
			case R.id.ll_xihuo_info:
				selectGoal.setText("熄火目标");
				mObjectList.mFilter=4;
				break;
			case R.id.ll_baojing_info:
				selectGoal.setText("报警目标");
				mObjectList.mFilter=5;
				break;
			case R.id.ll_nobaojing_info:
				selectGoal.setText("无报警目标");
				mObjectList.mFilter=6;
				break;
			}
			// Each click starts its own load thread; when it finishes, message 0 replaces the
			// rows.
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();

		}
	}

	/**
	 * Uses the chosen item index directly as the filter code, and resets search and paging the
	 * same way the drawer rows do.
	 */
	private DialogInterface.OnClickListener mFilterListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int item) {
			mObjectList.mKey = null;
			mObjectList.mFilter = item;
			ObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;
			mCurPage = 1;
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			dialog.dismiss();
		}
	};

	/**
	 * Loads page mCurPage in the background. It shows the progress dialog through message 1, then
	 * fetches the status counts, raises an alarm notification if needed, fetches the page and
	 * builds its rows, which message 0 puts in mListItem and objectlist on the UI thread.
	 */
	private class UpdatingThread extends Thread {
		@Override
		public void run() {
			// Gives this worker thread a Looper, which Android needs before code on the thread
			// creates a Handler or Toast; the loop itself is never started.
			Looper.prepare();
			// Message 1 is not handled as a code of its own, so it falls through to the branch
			// that shows the progress dialog.
			mHandler.sendEmptyMessage(1);
			// The offset table is loaded the first time its first cell is found null; exceptions
			// are only printed.
			if (MapOffset.mMap[0][0] == null) {
				try {
					MapOffset.Init(SheBeiListActivity.this);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			try {
				// Failures are only printed, and the code then goes on with whatever counts
				// mObjectList holds.
				mObjectList.getShowCount(PosOnline.getUserAndPwd());// 用户判断各个状态的车辆数目
			} catch (NumberFormatException e) {
				// 在接受的数据没有取到需要的数据的时候，抛出数据格式的异常
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				// 在解析服务器的数据发生错误的时候抛出
				e.printStackTrace();
			} catch (IOException e) {
				//在获取数据发生错误的时候抛出
				e.printStackTrace();
			}
			Log.i("alarmcount", String.valueOf(mObjectList.alarmCount));
			// A nonzero alarm count posts notification 0 again on every full load.
			if (mObjectList.alarmCount != 0) {
				showAlarm(mObjectList.alarmCount);//弹出报警通知
			}

			try {
				// Fills the static ObjectList.mObjects with the requested page and updates the
				// record and page totals.
				mObjectList.getObjectList(mCurPage, PosOnline.getUserAndPwd()); // 获取车辆列表
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// --------------------------更新数据-------------------------------
			ArrayList items = new ArrayList(), objects = new ArrayList();
			int count = ObjectList.mObjects.size();
			if (isFirstGo) {
				if (count != 0) {
					ShowInMap.mObject = (ObjectData) ObjectList.mObjects.get(0);
					isFirstGo = false;
				}
			}
			// An empty page leaves both lists empty, sets the counter to 0/0 and sends message 6.
			if (count != 0) {// 表示有个数据返回
				// Taken only from a page that has rows, so the paging in message 0 matches what
				// the server reported.
				MaxCount = ObjectList.mRecords;// 总记录数
				pageCount = ObjectList.mPageCount;
				for (int j = 0; j < count; j++) {
					ObjectData o = (ObjectData) ObjectList.mObjects.get(j);
					HashMap map = new HashMap();
					// An alarm forces transport index 3, which then selects the icon column used
					// below.
					if (Integer.parseInt(o.misAlarm) == 1) {
						o.mTransType = "3";
					}
					// The icon table is filled on first use, when its first cell is still 0.
					if (PosOnline.mCarIcon[0][0] == 0) {// 车辆图标数组未初始化
						PosOnline.initCarArray();
					}
					// Row is the object type and column the transport type, both parsed from
					// strings; a value that is not a number throws NumberFormatException, which
					// nothing here catches.
					map.put(
							"CarIcon",
							PosOnline.mCarIcon[Integer.parseInt(o.mObjectType)][Integer
									.parseInt(o.mTransType)]);
					// A flag containing "30" or "[GPS]" becomes "[GPS]", and any other flag gets
					// the localized jz text, so calling this twice gives the same result.
					if (o.mGPSFlag.contains("30") || o.mGPSFlag.contains("[GPS]")) {
						o.mGPSFlag = "[GPS]";
					} else {
						o.mGPSFlag = getResources().getString(R.string.jz);
					}
					map.put(
							"CarBasic",
							String.format(
									getResources().getString(R.string.bd),
									o.mSpeed, o.mDirect, o.mGPSTime));

					// An alarm description is put in front of the vehicle name, separated by a
					// space.
					if (o.mAlarmDesc.equals("")) {
						map.put(
								"CarExt",
								String.format(
										getResources().getString(R.string.zt),
										o.mObjectName, o.mStatusDes));
					} else {
						map.put(
								"CarExt",
								String.format(
										getResources().getString(R.string.zt),
										o.mAlarmDesc + " " + o.mObjectName,
										o.mStatusDes));
					}

					items.add(map); // 主要是车辆显示
					objects.add(o);// 主要是车辆保存点击事件和详细信息
				}
				// For example, a history of "A," followed by a search for "B" that returns rows
				// saves "A,B,".
				if(!searchedname.equals("")){      //不等于默认值说明点击了搜索
					String name="";
					name=sp.getString("NAME","");
					editor.putString("NAME",name+searchedname+",");//追加保存搜索过的名字
					editor.commit();
					searchedname="";
				}
			} else {
				// Making pageCount equal mCurPage causes message 0 to remove the footer and show
				// "0/0"; message 6 shows the not-found toast.
				MaxCount = 0;
				pageCount = mCurPage;
				mHandler.sendEmptyMessage(6);
			}
			// Sent even for an empty page, so the old rows are cleared.
			mHandler.obtainMessage(0, new ArrayList[] { items, objects }).sendToTarget();
		}
	}
    //点击listview条目的时候调用 
	private class UpdatingSingObject extends Thread {
		private ObjectData mCar;
		private int mIndex;
        
		//构造
		public UpdatingSingObject(ObjectData mCar, int index) {
			mIndex = index;
			this.mCar = mCar;
		}

		@Override
		public void run() {
			// Message 0 shows this handler's own progress dialog.
			mSingleHandler.sendEmptyMessage(0);
			Looper.prepare();

			try {
				// Changes mCar in place, so the same object in objectlist sees the new values.
				ShowInMap.mUpdatePos.updateObjectData(mCar);
				if (mCar.mGPSFlag.contains("30")) {
					mCar.mGPSFlag = "[GPS]";
				} else if (mCar.mGPSFlag.contains("[GPS]")) {
					mCar.mGPSFlag = "[GPS]";
				} else {
					mCar.mGPSFlag = getResources().getString(R.string.jz);
				}
				// mIndex must be a row position; onItemClick only passes positions below
				// objectlist.size().
				HashMap map = (HashMap) mListItem.get(mIndex);
				map.put(
						"CarBasic",
						String.format(
								getResources().getString(R.string.bd),
								mCar.mSpeed, mCar.mDirect, mCar.mGPSTime));
				// 车辆有报警时在车辆名称前加上报警描述
				if (!mCar.mAlarmDesc.equals("")) {
					HashMap map2 = (HashMap) mListItem.get(mIndex);
					map2.put(
							"CarExt",
							String.format(
									getResources().getString(R.string.zt),
									mCar.mAlarmDesc + " " + mCar.mObjectName,
									mCar.mStatusDes));

				} else {
					HashMap map2 = (HashMap) mListItem.get(mIndex);
					map2.put(
							"CarExt",
							String.format(
									getResources().getString(R.string.zt),
									mCar.mObjectName, mCar.mStatusDes));
				}

				// Message 1 tells the adapter to redraw the changed row and dismisses the dialog.
				mSingleHandler.sendEmptyMessage(1);

				Intent intent = new Intent(SheBeiListActivity.this,
						SheBeiInfo.class);
				Bundle bundle = new Bundle();
				// SheBeiInfo receives the object id and type through the extras bundle.
				bundle.putString("ObjectID", mCar.mObjectID);
				bundle.putString("ObjectType", mCar.mObjectType);
				intent.putExtras(bundle);
				startActivity(intent);

			} catch (XmlPullParserException e) {
				// On a failed request the dialog still closes, but the detail screen is not
				// opened.
				e.printStackTrace();
				mSingleHandler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				mSingleHandler.sendEmptyMessage(1);
			}
			Looper.myLooper().quit();
		}
	}

	/**
	 * Message codes: 0 rebuilds the list from the rows a load sends with it, 4 simulates back, 5
	 * redraws from existing data without a dialog, 6 and 8 show failure toasts, 7 appends the rows
	 * of a load-more and ends it, 9 drops the footer.
	 * Any other code shows the progress dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The old maps are emptied before the list drops them.
				for (int i = 0, count = mListItem.size(); i < count; i++) {
					((HashMap) mListItem.get(i)).clear();
				}

				// The adapter holds this same list instance, so it is emptied and refilled rather than
				// replaced, here on the UI thread that draws it.
				mListItem.clear();
				objectlist.clear();
				mListItem.addAll(((ArrayList[]) msg.obj)[0]);
				objectlist.addAll(((ArrayList[]) msg.obj)[1]);
				mShowCount.setText(mObjectList.mShowCount);

				// A new adapter is built on each full load and wraps the same static list.
				mListItemAdapter = new SimpleAdapter(SheBeiListActivity.this,
						mListItem, R.layout.listitemview, new String[] {
								"CarIcon", "CarExt", "CarBasic" }, new int[] {
								R.id.CarIcon, R.id.CarBasic, R.id.CarExt });

				// The footer is added before setAdapter, which older ListView versions require,
				// and only when it is not already attached.
				if (mCurPage == pageCount) {
					mListView.removeFooterView(moreView);
				} else if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(moreView);
				}
				mListView.setAdapter(mListItemAdapter);
				// For example, 97 records with page size 20 make 5 pages: page 2 shows "40/97",
				// and page 5 shows "97/97".
				int count = mCurPage == pageCount ? MaxCount : mCurPage
						* PosOnline.mPageSize;
				tv_onlineandoffline_number
						.setText(String.format("在线:%d 报警:%d", mObjectList.onlineCount,
								mObjectList.alarmCount));
				mPage.setText(String.format("%d/%d条记录", count, MaxCount));
				// When the screen was reached from the alarm notification, the notification is
				// removed once data is shown.
				if (isScendonCreate) {
					manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(0);
					isScendonCreate = false;
				}
				// Dismisses the dialog that message 1 created.
				progressDialog.dismiss();
			} else if (msg.what == 4) {
				// 快速展图跳转到车辆列表的方法
				loadRootListView();
			} else if (msg.what == 5) {
					// Redraws from the static rows without a request, for a new instance that
					// finds data already loaded.
					mShowCount.setText(mObjectList.mShowCount);
					mListItemAdapter = new SimpleAdapter(
							SheBeiListActivity.this, mListItem,
							R.layout.listitemview, new String[] { "CarIcon",
									"CarExt", "CarBasic" }, new int[] {
									R.id.CarIcon, R.id.CarBasic, R.id.CarExt });

					if (mCurPage == pageCount) {
						mListView.removeFooterView(moreView);
					} else {
						mListView.addFooterView(moreView);

					}
					int count = mCurPage == pageCount ? MaxCount : mCurPage
							* PosOnline.mPageSize;
					tv_onlineandoffline_number
							.setText(String.format("在线:%d 报警:%d", mObjectList.onlineCount,
									mObjectList.alarmCount));
					mPage.setText(String.format("%d/%d条记录", count, MaxCount));
					// The footer was added or removed above, before the adapter is set.
					mListView.setAdapter(mListItemAdapter);
					int cu = mCurPage == pageCount ? MaxCount : mCurPage
							* PosOnline.mPageSize;
					mPage.setText(String.format("%d/%d条记录", cu, MaxCount));
					if (isScendonCreate) {
						manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.cancel(0);
						isScendonCreate = false;
					}
			} else if (msg.what == 6) {
				Toast.makeText(SheBeiListActivity.this, "很抱歉！没有找到相关信息",
						Toast.LENGTH_LONG).show();
			} else if (msg.what == 7) {
				// Appends to the lists the adapter already holds, so notifyDataSetChanged is
				// enough and the scroll position stays.
				mListItem.addAll(((ArrayList[]) msg.obj)[0]);
				objectlist.addAll(((ArrayList[]) msg.obj)[1]);
				// Puts the retry button back in place of the spinner in the footer.
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				int cu = mCurPage == pageCount ? MaxCount : mCurPage
						* PosOnline.mPageSize;
				tv_onlineandoffline_number
						.setText(String.format("在线:%d 报警:%d", mObjectList.onlineCount,
								mObjectList.alarmCount));
				mPage.setText(String.format("%d/%d条记录", cu, MaxCount));
				mListItemAdapter.notifyDataSetChanged();
				isFinishMore = true;

			} else if (msg.what == 8) {
				Toast.makeText(SheBeiListActivity.this, "查询数据失败",
						Toast.LENGTH_LONG).show();
				bt.setVisibility(View.VISIBLE);
				pg.setVisibility(View.GONE);
				isFinishMore = true;
			} else if (msg.what == 9) {
				// The footer is only removed once an adapter exists.
				if (mListItemAdapter != null) {
					mListView.removeFooterView(moreView);
				}
			} else {
				// The dialog is stored in a field so that message 0 and onDestroy can dismiss it;
				// the last argument lets the user cancel it.
				progressDialog = ProgressDialog.show(SheBeiListActivity.this,
						SheBeiListActivity.this.getResources().getString(
								R.string.qsh),
						SheBeiListActivity.this.getResources().getString(
								R.string.zzhqmbsj), true, true);
			}
		}
	};

	/**
	 * Keeps its own dialog, separate from mHandler's, for the single-vehicle refresh.
	 */
	private Handler mSingleHandler = new Handler() {
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog = ProgressDialog.show(SheBeiListActivity.this,
						SheBeiListActivity.this.getResources().getString(
								R.string.qsh),
						SheBeiListActivity.this.getResources().getString(
								R.string.zzgxmbsj), true, true);
			} else {
				// Any code other than 0 redraws the row changed in place and dismisses the dialog.
				mListItemAdapter.notifyDataSetChanged();
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * MapActivity requires this answer; no route is drawn on the preview map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	// 模拟返回键，回到车辆列表
	public void loadRootListView() {
		// A null event is enough, because the back branch of onKeyUp never reads it.
		onKeyUp(KeyEvent.KEYCODE_BACK, null);
	}

	/**
	 * Parses the strings and, inside the box 75–130 longitude and 15–55 latitude, adds an offset
	 * looked up by whole degrees plus a fixed shift; outside the box the raw values stay. For
	 * example, lon 116.4 and lat 39.9 read cell [41][24]. The indices run from 0 to 55 and from 0
	 * to 40, and the table must already be loaded.
	 */
	public static void getObjectLonLat(String lon, String lat) {
		mLon = Double.parseDouble(lon);
		mLat = Double.parseDouble(lat);
		if ((int) mLon >= 75 && (int) mLon <= 130 && (int) mLat >= 15
				&& (int) mLat <= 55) {
			String s = MapOffset.mMap[(int) mLon - 75][(int) mLat - 15];

			// Each cell is a "lon,lat" pair of offsets.
			String[] sArray = s.split(",");
			double lonO = Double.parseDouble(sArray[0]);
			double latO = Double.parseDouble(sArray[1]);

			mLon += 0.0065f + lonO;
			mLat += 0.006f + latO;
			// 系统自定义的偏移
		}
	}

	// 初始化网络路径的方法
	private void init() {
		// The "NetworkPath" setting in the "user" preferences chooses a server, with "server2Name"
		// as the default; each branch prefers an address saved in "SERVICE_ADDRESS" over the
		// resource default.
		SharedPreferences sp1 = getSharedPreferences("SERVICE_ADDRESS", Context.MODE_PRIVATE);
		String s = getSharedPreferences("user", Context.MODE_PRIVATE).getString("NetworkPath",
				"server2Name");
		if (s.equals("server1Name")) {
			Network.PATH = sp1.getString("HANGYE_SERVICE", getResources()
					.getString(R.string.server1address));
		} else if (s.equals("server2Name")) {
			Network.PATH = sp1.getString("GONGZHONG_SERVICE", getResources()
					.getString(R.string.server2address));
		} else {
			Network.PATH = sp1.getString("YEWUTONG_SERVICE", getResources()
					.getString(2131230860));
		}
	}
	private void initPopview() {
		// 地图上弹出的view
		mypopView = getLayoutInflater().inflate(R.layout.popview2, null);
		
		// Anchored at the bottom centre, 10 px up, with no geographic point; it stays hidden after
		// this.
		quickMapView.addView(mypopView, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null, 0, -10,
				MapView.LayoutParams.BOTTOM_CENTER));
		mypopView.setVisibility(View.GONE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before findViews can look up any view.
		setContentView(R.layout.shebeiinfo);
		// Binds the application's map manager to this activity before the MapView is used.
		super.initMapActivity(PosOnlineApp.mBMapMan);
		// -----------------搜索SharedPreferences--------------------
		sp = this.getSharedPreferences(SEARCHCARNAME, Context.MODE_PRIVATE);// 获取搜索car名
		editor = sp.edit();

		init();
		findViews();

		// On this screen the return icon is shown and the preview button is hidden.
		ic_return.setVisibility(View.VISIBLE);
		ic_menu_quick.setVisibility(View.GONE);
		 
		setupViews();
		initPopview();
		
		mCurPage = 1;
		mIsQuickView = false;
		
		// There are three cases: the update flag forces a fresh load; existing static rows are
		// redrawn through message 5; empty or null rows lead to a fresh load.
		if (update) {// 控制是否从main界面跳转回来时重新加载(true为重新加載)
			mObjectList = new ObjectList();
			mListItem = new ArrayList();
			objectlist = new ArrayList();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			update = false;
		} else {// 否則只是在当前界面显示
			if (mListItem!=null) {
				if (mListItem.size()>0) {//当前size不为0，表示有数据存在
					mHandler.sendEmptyMessage(5);
				}
				else{//数据为0
					mObjectList = new ObjectList();
					mListItem = new ArrayList();
					objectlist = new ArrayList();
					mUpdatingThread = new UpdatingThread();
					mUpdatingThread.start();
				}				
			}else {//也需要重新提交后台查询，查找是否有数据存在
				mObjectList = new ObjectList();
				mListItem = new ArrayList();
				objectlist = new ArrayList();
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			}
		}

		// Id 0 is the same id showAlarm uses, so opening this screen clears the alarm
		// notification.
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
	}

	@Override
	protected void onDestroy() {
		// Dismissing the dialog here stops it from leaking its window after the activity is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(0);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!mIsQuickView) {
				// In list mode, back only does something after a search: it clears the key and the
				// filter and reloads every vehicle from page 1.
				if (mObjectList.mKey != null) {
					mObjectList.mKey = null;
					mObjectList.mFilter = 0;
					ObjectList.mRecords = 0;
					ObjectList.mPageCount = 1;
					mCurPage = 1;
					mUpdatingThread = new UpdatingThread();
					mUpdatingThread.start();
				}
			} else {
				// In preview mode, back restores the root list view and leaves preview mode.
				setContentView(mRoot);
				mIsQuickView = false;
			}
			return true;
		default:
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (mObjectList == null) { // 由于通知跳转，这个地方需要重新new出来，不然会退出时释放掉了
			mObjectList = new ObjectList();
		}
		// Sets filter code 5 and its label before setupViews, so the restored label matches the
		// alarm filter.
		if (TestActivityGroup.showAlarm) {// 当点击弹出框报警信息时，进行筛选目标，成为报警目标跳转
			
			selectGoalValue="报警目标";
		
			mCurPage = 1;
			mIsQuickView = false;
			mObjectList.mKey = null;
			mObjectList.mFilter = 5;
			ObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;
			TestActivityGroup.showAlarm = false;
		}
		// Views are looked up again and their listeners set again, then a fresh load starts with
		// new row lists.
		init();
		findViews();
		setupViews();
		initPopview();
		mListItem = new ArrayList();
		objectlist = new ArrayList();
		mUpdatingThread = new UpdatingThread();
		mUpdatingThread.start();
		// Tells the next message 0 to cancel the notification.
		isScendonCreate = true;
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Saves the current label, or the hint when the label is empty, for setupViews on the next
		// instance.
		selectGoalValue=selectGoal.getText().toString();
		 if (selectGoalValue.equals("")) {
			 selectGoalValue=selectGoal.getHint().toString();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 滚动时记录最后可见条目，并判断是否全部加载完毕
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with first item 10 and 8 visible items, the last visible index is 17.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1; // 最后一个可见条目的索引
		// totalItemCount counts the footer, so 97 records plus the footer give 98, and the footer
		// is then removed.
		if (totalItemCount == MaxCount + 1) {// 判断所有记录是否加载完毕
			mListView.removeFooterView(moreView);
			Toast.makeText(this, "数据全部加载完成，没有更多数据！", Toast.LENGTH_LONG).show();
		}
	}

	// 滚动停止在列表底部时加载更多数据
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Compares against the adapter's row count, so the equality holds only when the footer
		// itself is the last visible item.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == mListItemAdapter.getCount()) {
			// Loads more only when pages remain; on the last page the footer is removed.
			if (mCurPage != pageCount) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// Waits 2 s before loading. isFinishMore stops a second load while one runs, and
				// message 7 or 8 resets it.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (isFinishMore == true) {
							isFinishMore = false;
							loadMoreData();
						}
					}
				}, 2000);
			} else {
				mListView.removeFooterView(moreView);
			}
		}
	}

	// 下拉加载数据时读取数据的方法
	private void loadMoreData() {
		// Fetches page mCurPage + 1 and appends it. mCurPage advances only when rows come back;
		// no rows or an exception end the load with message 8.
		new Thread() {
			@Override
			public void run() {
				// Only fetches when pages remain after the current one.
				if (mCurPage < pageCount) {
					try {
						if (MapOffset.mMap[0][0] == null) {
							MapOffset.Init(SheBeiListActivity.this);
						}
						mObjectList
								.getObjectList(mCurPage + 1,
										PosOnline.getUserAndPwd());
						// These rows are built the same way as in UpdatingThread; both copies must
						// change together.
						int count = ObjectList.mObjects.size();
						if (isFirstGo) {
							if (count != 0) {
								ShowInMap.mObject = (ObjectData) ObjectList.mObjects
										.get(0);
								isFirstGo = false;
							}
						}
						if (count != 0) {// 表示有个数据返回
							ArrayList items = new ArrayList(), objects = new ArrayList();
							for (int i = 0; i < count; i++) {
								ObjectData o = (ObjectData) ObjectList.mObjects
										.get(i);
								HashMap map = new HashMap();
								if (Integer.parseInt(o.misAlarm) == 1) {
									o.mTransType = "3";
								}
								if (PosOnline.mCarIcon[0][0] == 0) {// 车辆图标数组未初始化
									PosOnline.initCarArray();
								}

								map.put("CarIcon", PosOnline.mCarIcon[Integer
										.parseInt(o.mObjectType)][Integer
										.parseInt(o.mTransType)]);
								if (o.mGPSFlag.contains("30") || o.mGPSFlag.contains("[GPS]")) {
									o.mGPSFlag = "[GPS]";
								} else {
									o.mGPSFlag = getResources().getString(
											R.string.jz);
								}
								map.put(
										"CarBasic",
										String.format(
												getResources().getString(
														R.string.bd), o.mSpeed,
												o.mDirect, o.mGPSTime));

								if (o.mAlarmDesc.equals("")) {
									map.put(
											"CarExt",
											String
													.format(
															getResources()
																	.getString(
																			R.string.zt),
															o.mObjectName,
															o.mStatusDes));
								} else {
									map.put("CarExt", String.format(
											getResources().getString(
													R.string.zt),
											o.mAlarmDesc + " " + o.mObjectName,
											o.mStatusDes));
								}
								items.add(map); // 主要是车辆显示
								objects.add(o);// 主要是车辆保存点击事件和详细信息
							}
							// The page number is moved forward before message 7 is sent, so its
							// record count already counts this page.
							mCurPage += 1;// 页码加1
							mHandler.obtainMessage(7, new ArrayList[] { items, objects }).sendToTarget();
						} else {
							mHandler.sendEmptyMessage(8);
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(8);
					} catch (IOException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(8);
					}
				}
			}
		}.start();
	}
	//设置页面事件的方法
	private void setupViews() { // 点击返回图标关闭当前界面
		ic_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ic_menu_refresh.setOnClickListener(new View.OnClickListener() { // 点击刷新按钮时的方法
					@Override
					public void onClick(View v) {
						// Refresh reloads page 1 and keeps the current filter and search key.
						mCurPage = 1;
						mUpdatingThread = new UpdatingThread();
						mUpdatingThread.start();
					}
				});
		//获得屏幕对象
		display = getWindowManager().getDefaultDisplay();
		ic_menu_quick.setOnClickListener(new View.OnClickListener() { // 点击预览图标的时候调用
					@Override
					public void onClick(View v) {
						if (!mIsQuickView) { // 未预览时打开预览，否则关闭
							if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_LANDSCAPE) {
								// Takes a third of the screen: 800 px wide gives 266.
								linearParams1.width = display.getWidth() / 3;// 控件的宽设成屏幕宽度的1/3
								linearParams1.height = ViewGroup.LayoutParams.FILL_PARENT;// 控件的高填满父窗体
								show_quickMapView.setLayoutParams(linearParams1);
								
							} else if (getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
								// For example, a screen 1280 px high gives a map 426 px high.
								linearParams.height = display.getHeight() / 3;// 控件的高设成屏幕高度的1/3
								linearParams.width = ViewGroup.LayoutParams.FILL_PARENT;// 控件的宽填满父窗体
								show_quickMapView.setLayoutParams(linearParams);
																
							}
							show_quickMapView.setVisibility(View.VISIBLE);		
							ic_menu_quick
									.setBackgroundResource(R.drawable.return_shouye2);
							// Previews the first vehicle of the most recently fetched page, which
							// after a load-more is that new page.
							if (ObjectList.mObjects.size() != 0) {
								ObjectData o = (ObjectData) ObjectList.mObjects
										.get(0);								
								quickView(o);
							}
							mIsQuickView = true;
						} else {
							show_quickMapView.setVisibility(View.GONE);
							ic_menu_quick
									.setBackgroundResource(R.drawable.ic_menu_quick);
							mIsQuickView = false;
						}
					}
				});
		ic_menu_search.setOnClickListener(new View.OnClickListener() { // 点击搜索图标

			@Override
			public void onClick(View v) {

				LayoutInflater factory = LayoutInflater
						.from(SheBeiListActivity.this);
				final View inputSearch = factory.inflate(
						R.layout.search_main_item, null);// 实例化
				final AutoCompleteTextView inputSearch1 = (AutoCompleteTextView) inputSearch
						.findViewById(R.id.act_guangjianzi);
				Button button = (Button) inputSearch
						.findViewById(R.id.act_guangjianzi_dropdown);
				// With no saved history, the default "," splits into an empty array, so the
				// dropdown starts empty.
				array = sp.getString("NAME", ",").split(",");// 返回存放的name值的字符串

				array = deleteRepValue(array);// 去掉重复值
				arrayAdapter = new ArrayAdapter<String>(SheBeiListActivity.this,
						android.R.layout.simple_dropdown_item_1line, array);// 显示一行
				if (arrayAdapter != null) {
					inputSearch1.setAdapter(arrayAdapter);
				}
				// 对话框
				new AlertDialog.Builder(SheBeiListActivity.this)
						.setTitle(
								SheBeiListActivity.this.getResources()
										.getString(R.string.qsrgjc))// 标题
						.setIcon(android.R.drawable.ic_dialog_info)// 图标
						.setView(inputSearch)// 搜索输入view
						.setPositiveButton(
								SheBeiListActivity.this.getResources()
										.getString(R.string.qd),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// An empty key does nothing; any other key is stored
										// URL-encoded as UTF-8, and the raw text is kept for the
										// history.
										String key = inputSearch1.getText()
												.toString();
										if (!key.equals("")) {
											try {
												mObjectList.mKey = URLEncoder
														.encode(key, "UTF-8");
												searchedname=key;													
											} catch (UnsupportedEncodingException e) {
												e.printStackTrace();
											}// 输入框输入的值得处理
											// A search always applies to all vehicles, whatever
											// filter was chosen before.
											mObjectList.mFilter = 0;
											ObjectList.mRecords = 0;
											ObjectList.mPageCount = 1;
											mCurPage = 1;
											mUpdatingThread = new UpdatingThread();
											mUpdatingThread.start();
											dialogInterface.dismiss();
										}

									}
								})
						.setNegativeButton(
								SheBeiListActivity.this.getResources()
										.getString(R.string.qx),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										dialogInterface.dismiss();
									}
								}).show();
				button.setOnClickListener(new View.OnClickListener() {// 下拉按钮的监听事件

							@Override
							public void onClick(View v) {
								// A fixed dropdown height of 100 px, then the suggestions are
								// opened.
								inputSearch1.setDropDownHeight(100);
								inputSearch1.showDropDown();

							}
						});

			}
		});

		if (selectGoalValue.equals("")) {// 恢复上次选中的目标
			selectGoal.setText("全部目标");
		} else {
			selectGoal.setText(selectGoalValue);
		}

		mFilterString = getResources().getStringArray(R.array.FilterArray);
		// The filter names from R.array.FilterArray are wrapped in a dropdown adapter.
		filtergoal = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mFilterString);
		// 实时监听SlidingDrawer的状态－打开时更改提示图标
		slidingdrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				btn_tishi.setBackgroundResource(R.drawable.icon_down_bg);
			}
		});
		// SlidingDrawer关闭时提示图标的变化
		slidingdrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				btn_tishi.setBackgroundResource(R.drawable.icon_pull_bg);

			}
		});

	
		
		// Each row gets its own listener, which tells the rows apart by view id.
		ll_all_info.setOnClickListener(new OnslecterCarState());
		ll_online_info.setOnClickListener(new OnslecterCarState());
		ll_offline_info.setOnClickListener(new OnslecterCarState());		

		ll_qidong_info.setOnClickListener(new OnslecterCarState());
		ll_xihuo_info.setOnClickListener(new OnslecterCarState());
		
		ll_baojing_info.setOnClickListener(new OnslecterCarState());
		ll_nobaojing_info.setOnClickListener(new OnslecterCarState());

		mListView.setOnScrollListener(this);
		// 给listview加上点击监听，点击时执行跳转方法！
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position,
					long id) {
				// The footer's position equals objectlist.size(), so this check ignores clicks on
				// the footer.
				if (position < objectlist.size()) {
					ObjectData o = (ObjectData) objectlist.get(position);
					ShowInMap.mObject = o;
					// In preview mode a click moves the preview to that vehicle; otherwise the
					// vehicle is refreshed and its detail screen opens.
					if (mIsQuickView) {// 进入预览跳转方法
						quickView(o);

					} else {
						new UpdatingSingObject(o, position).start();
					}
				}
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {// 点击重复加载时加载
					// Starts load-more again by hand after the same 2 s delay, for example once
					// message 8 has shown the button again.
					public void onClick(View v) {
						pg.setVisibility(View.VISIBLE);
						bt.setVisibility(View.GONE);
						mHandler.postDelayed(new Runnable() {
							public void run() {
								loadMoreData();
							}
						}, 2000);
					}
				});
	}


	// 在预览地图上显示一辆车
	public void quickView(ObjectData car) {//展示一辆车辆的样式
		// The satellite toggle listener is set again on every preview and switches between the
		// weixing and pingmian icons.
		iv_satellite.setOnClickListener(new View.OnClickListener() { // 控制地图显示卫星图标
			public void onClick(View v) {
				if (quick_satellite) {
					// 如果是卫星
					quickMapView.setSatellite(false);
					iv_satellite.setBackgroundResource(R.drawable.weixing);
					quick_satellite = false;
				} else {
					quickMapView.setSatellite(true);
					iv_satellite
							.setBackgroundResource(R.drawable.pingmian);
					quick_satellite = true;
				}
			}
		});
		Resources res = getResources();
		this.quickMapView.setBuiltInZoomControls(true);
		this.quickMapView.getController().setZoom(14);
		List<Overlay> list = this.quickMapView.getOverlays();
		// Old overlays are cleared, so only this vehicle and its label are drawn.
		list.clear();							
		MyPosOverlay myPosOverlay = new MyPosOverlay(res, this.quickMapView);
		MyPosTapHandler myPosTapHandler = new MyPosTapHandler(this.quickMapView, myPosOverlay);
		// The tap handler gets the raw coordinates, while the marker below uses the converted
		// ones.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(Double.parseDouble(car.mLon));
		location.setLatitude(Double.parseDouble(car.mLat));
		myPosTapHandler.setLocation(location);
		// ------------------------ 定位点----------------------------
		ShowInMap.getObjectLonLat(car.mLon, car.mLat);
		// GeoPoint takes microdegrees, so 39.9 becomes 39900000.
		GeoPoint geoPoint = new GeoPoint((int) (ShowInMap.mLat * 1E6),
				(int) (ShowInMap.mLon * 1E6));
		//车辆界面上方显示车牌号等信息的overlay	
		CarInfoOverlay itemOverlay = new CarInfoOverlay();

		itemOverlay.setPosAndName(geoPoint, car.mObjectName);
		list.add(itemOverlay);
		// ---------------------------------------------------
		if (PosOnline.mCarIcon[0][0] == 0) {
			PosOnline.initCarArray();
		}
		Bitmap carSource = BitmapFactory.decodeResource(res,
				PosOnline.mCarIcon[Integer.parseInt(car.mObjectType)][Integer.parseInt(car.mTransType)]);

		Matrix mtx = new Matrix();
		// Rotates the icon by the vehicle's direction in degrees.
		mtx.postRotate(Float.parseFloat(car.mDirect));

		// The previous rotated bitmap is freed before it is replaced.
		if (mCarBitmap != null && !mCarBitmap.isRecycled()) {
			mCarBitmap.recycle();
		}
		mCarBitmap = Bitmap.createBitmap(carSource, 0, 0,
				carSource.getWidth(), carSource.getHeight(), mtx, true); // 按方向旋转图片
		// createBitmap can return the source itself, so the source is only recycled when it is a
		// different object.
		if (carSource != mCarBitmap) {
			carSource.recycle();
		}

		BitmapDrawable mCarDraw = new BitmapDrawable(mCarBitmap);
		// Order of the values handed to Marker2: name, status, receive time, speed, longitude,
		// latitude.
		String infos[] = {car.mObjectName,car.mStatusDes,car.mRcvTime,car.mSpeed,car.mLon,car.mLat};
		mCarMark = new Marker2(mCarDraw,SheBeiListActivity.this,infos);
		OverlayItem mCarOverlay = new OverlayItem(geoPoint, null, null);
		mCarMark.addOverlay(mCarOverlay);
	
		list.add(mCarMark);
		// 初始化预览地图完毕
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"USE_SATELLITE", false)) { // 按设置显示卫星图
			this.quickMapView.setSatellite(true);
			iv_satellite.setBackgroundResource(R.drawable.pingmian);
			quick_satellite = true;
		} else {
			iv_satellite.setBackgroundResource(R.drawable.weixing);
			quick_satellite = false;
			this.quickMapView.setSatellite(false);
		}
		quickMapView.getController().animateTo(geoPoint);
	}
	// 显示报警通知的方法
	public void showAlarm(int count) {
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification opens TestActivityGroup with the extra "Alarm" set to "alarm".
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), TestActivityGroup.class);
		Bundle bundle = new Bundle();
		bundle.putString("Alarm", "alarm");
		intent.putExtras(bundle);
		// Request code 0 and no flags are used on every call.
		PendingIntent pendingintent = PendingIntent.getActivity(
				this.getApplicationContext(), 0, intent, 0);
		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		SharedPreferences sharedPref = this.getSharedPreferences("user",
				MODE_PRIVATE);
		boolean bsound = sharedPref.getBoolean("default_sound", false);
		boolean bvibrate = sharedPref.getBoolean("default_vibrate", false);
		// Each step overwrites the previous one: sound alone gives SOUND, vibrate alone gives
		// VIBRATE, and both give ALL.
		if (bsound) {
			notification.defaults = Notification.DEFAULT_SOUND;
		}
		if (bvibrate) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		if (bsound && bvibrate) {
			notification.defaults = Notification.DEFAULT_ALL;
		}
		notification.icon = (R.drawable.alarm);
		notification.setLatestEventInfo(this, "提示", "有" + count + "条报警信息",
				pendingintent);
		notification.tickerText = "有" + count + "条报警信息";
		// Id 0 replaces any earlier alarm notification, and the cancel(0) calls elsewhere in this
		// class remove it.
		manager.notify(0, notification);
	}

	/**
	 * Set in setupViews and read when the preview map is sized.
	 */
	private Display display; // 屏幕对象
}
