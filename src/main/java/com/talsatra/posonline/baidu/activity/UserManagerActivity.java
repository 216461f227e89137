/*
 * Shows the holder's users as a paged list, which can be filtered by user type or by a keyword,
 * and keeps a history of searched keywords in shared preferences. Every load is a getUserInfoList
 * worker thread. It posts message 1 to open a progress dialog, fetches the page through ObjectList
 * and turns the records into maps in uArrayList. It then posts message 2, whose handler rebuilds
 * the adapter, the page label and the enabled state of the paging buttons, or message 3 on
 * failure. uArrayList, mCurPage, countpage, userType and searchKey are static, so a new instance
 * shows the list left by an earlier one without fetching it again.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.talsatra.posonline.baidu.ObjectList;
import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.R;
import com.talsatra.posonline.baidu.TestActivityGroup;
import com.talsatra.posonline.baidu.UserData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

/**
 * @function查询用户信息
 */
public class UserManagerActivity extends Activity implements View.OnClickListener {
	//获取 组别显示 内存中用户信息 几页
	private static int  countpage = 0;
	/**
	 * Starts at 1 and is set only by a worker whose fetch returned a list; paging requests are
	 * built from it.
	 */
	private static int mCurPage = 1;
	private Button btn_searchall;
	private Button btn_searchayx;
	private Button btn_searchjx;
	private Button btn_searchzz;
	/**
	 * One HashMap per user row, with the keys written in the worker; each fetch replaces the whole
	 * list. loadUserData, item clicks and onCreate read it on the main thread.
	 */
	public static ArrayList uArrayList;
	/**
	 * The type filter from the four filter buttons ("" for the first one); paging and refresh
	 * reuse it, so a filter stays in force across pages.
	 */
	private static String userType = "";
	private ArrayList arrayUserData;
	private getUserInfoList userInfoList;
	private getUserInfoList lastLoad; // the load started last, which the next one waits for
	// The search key of the load started last; paging keeps it.
	private static String searchKey = "";
	private UserData userData;
	private ArrayAdapter arrayAdapter;
	private SimpleAdapter simpleAdapter;
	public ObjectList objectList;
	private ListView ObjectListView;
	private ImageView iv_return;
	private ImageView mFirstPage;
	private ImageView mPrePage;
	private ImageView mNextPage;
	private ImageView mLastPage;
	private ImageView ic_menu_refresh;
	private ImageView ic_menu_search;
	private TextView Page;
	private View rl_bottom_btn_user;
	private String[] array;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * Set when a search is confirmed; loadUserData adds it to the history only after the result
	 * page is shown, then clears it.
	 */
	private String searchedname = "";
	private static final String SEARCHUSER = "SEARCHUSER";
	/**
	 * 用Handler 来处理数据
	 */
	private Handler handler = new Handler() {
		// Shared by the three cases: case 1 opens a new dialog each time, and cases 2 and 3 close
		// the one opened last.
		ProgressDialog progressDialog;
		public void handleMessage(Message msg) {
			// 1 is sent before a fetch, 2 after a fetch returned a list, 3 on failure. The worker
			// sends them from its own thread, and this Handler runs them on the thread that built
			// the activity, so the UI is only touched here.
			switch (msg.what) {
			case 1:
				// 显示进度条
				progressDialog = ProgressDialog.show(UserManagerActivity.this,
					getString(R.string.qsh), getString(R.string.zzhqmbsj), true,true);

				break;
			case 2:
				// 取消进度条
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
					// Must come before the button checks below, because it recomputes countpage
					// from the new rows.
					loadUserData();
					if (simpleAdapter != null) {
						ObjectListView.setAdapter(simpleAdapter);
					}
				// 判断首页 和上一页 是否能点
				if (mCurPage == 1) {
					//disabled
					mFirstPage.setEnabled(false);
					mPrePage.setEnabled(false);
				} else {
					//enabled
					mFirstPage.setEnabled(true);
					mPrePage.setEnabled(true);
				}
				// 判断尾页 和下一页 是否能点
				if (mCurPage >= countpage) {
					mLastPage.setEnabled(false);
					mNextPage.setEnabled(false);
				} else {
					mLastPage.setEnabled(true);
					mNextPage.setEnabled(true);
				}

				break;
			case 3:
				// 取消进度条
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				TestActivityGroup.showToast("加载失败");
				break;
			default:
				
			}
		}
	};
	
	// 去除数组中的重复值
	private String[] deleteRepValue(String[] source) {
		ArrayList al = new ArrayList();
		if (source.length > 0) {
			for (int i = 0; i < source.length; i++) {
				if (!al.contains(source[i])) {
					al.add(source[i]);
				}
			}
			return (String[]) al.toArray(new String[al.size()]);
		}
		String[] result = new String[al.size()];
		for (int j = 0; j < al.size(); j++) {
			result[al.size() - j - 1] = (String) al.get(j);
		}

		return result;
	}

	private void findView() {
		
		mFirstPage = (ImageView) this.findViewById(R.id.FirstPage);
		mPrePage = (ImageView) this.findViewById(R.id.PrePage);
		mNextPage = (ImageView) this.findViewById(R.id.NextPage);
		mLastPage = (ImageView) this.findViewById(R.id.LastPage);
		iv_return = (ImageView) this.findViewById(R.id.iv_return);
		Page = (TextView) this.findViewById(R.id.Page);
		ObjectListView = (ListView) this.findViewById(R.id.ObjectList);

		// 底部菜单刷新
		ic_menu_refresh = (ImageView) findViewById(R.id.ic_menu_refresh);
		// 底部菜单搜索
		ic_menu_search = (ImageView) findViewById(R.id.ic_menu_search);
		//底部刷新框
		rl_bottom_btn_user = findViewById(R.id.rl_bottom_btn_user);
		btn_searchall = (Button) findViewById(R.id.btn_searchall);
		btn_searchayx = (Button) findViewById(R.id.btn_searchayx);
		btn_searchjx = (Button) findViewById(R.id.btn_searchjx);
		btn_searchzz = (Button) findViewById(R.id.btn_searchzz);
		// On creation the first filter button is drawn as the selected one.
		btn_searchall.setBackgroundResource(R.drawable.btn_user_click);
		btn_searchayx.setBackgroundResource(R.drawable.user_choose_banner_bg);
		btn_searchjx.setBackgroundResource(R.drawable.user_choose_banner_bg);
		btn_searchzz.setBackgroundResource(R.drawable.user_choose_banner_bg);
		btn_searchall.setOnClickListener(this);
		btn_searchayx.setOnClickListener(this);
		btn_searchjx.setOnClickListener(this);
		btn_searchzz.setOnClickListener(this);
	}

	/**
	 *  @function 加载用户列表
	 */
	private void loadUserData() {
		// The key array and the view id array are matched by position: uUserName goes to
		// tv_username, and so on.
		simpleAdapter = new SimpleAdapter(UserManagerActivity.this,
				uArrayList, R.layout.usermanager_list_items, new String[] {
						"uUserName", "uName", "uUserType", "uParentName",
						"uCreateTime" }, new int[] {
						R.id.tv_username,
						R.id.tv_users_mc,
						R.id.tv_sbxh,
						R.id.tv_sjyh,
						R.id.tv_creat_time });
		// Each row carries the total page count, so it is read from the first row. With uPageCount
		// "5" and mCurPage 2, the label reads "2/5".
		if(uArrayList.size() > 0) {
			countpage = Integer.parseInt(((HashMap)uArrayList.get(0)).get("uPageCount").toString());
		} else {
			countpage = 0;
		}
		Page.setText(mCurPage + "/" + countpage);
		// The history is one comma-terminated string under "NAME", e.g. "abc," then "abc,def,".
		// Repeated keywords are appended again and removed only when the list is read back for the
		// search dialog.
		if(!searchedname.equals("")) {
			String usernames = sp.getString("NAME", "");
			editor.putString("NAME", usernames+searchedname+",");
			editor.commit();
			searchedname = "";
		}
	}

	/**
	 *  @function 设置事件
	 */
	private void setEvent() {
		
		ObjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions past the end of uArrayList are ignored; the chosen row's uHoldID is
				// handed to the edit screen as a string extra.
				if (position < uArrayList.size()) {
					Intent intent = new Intent(UserManagerActivity.this,
							UserUpdateInfoActivity.class);
					
					intent.putExtra("uHoldID", ((HashMap)uArrayList.get(position)).get("uHoldID").toString());
					startActivity(intent);
				}
			}
		});

	}
	@Override
	public void onClick(View v) {
		// Only the search case fills this with the inflated search layout.
		View dialog = null;
		switch(v.getId()) {
		case R.id.iv_return:
			UserManagerActivity.this.finish();
			break;
		case R.id.btn_searchall:
			btn_searchall.setBackgroundResource(R.drawable.btn_user_click);
			btn_searchayx.setBackgroundResource(R.drawable.btn_user_xml_bg);
			btn_searchjx.setBackgroundResource(R.drawable.btn_user_xml_bg);
			btn_searchzz.setBackgroundResource(R.drawable.btn_user_xml_bg);
			userType = "";
			// A filter change always goes back to page 1 with an empty key, and the worker's
			// constructor then clears searchKey, so a later page change no longer carries the
			// earlier search.
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1, PosOnline.mPageSize, userType, "");
			userInfoList.start();
			break;
		case R.id.btn_searchayx:
			btn_searchall.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchayx.setBackgroundResource(R.drawable.btn_user_click);
			btn_searchjx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchzz.setBackgroundResource(R.drawable.user_choose_banner_bg);
			userType = "3";
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1, PosOnline.mPageSize, userType, "");
			userInfoList.start();
			break;
		case R.id.btn_searchjx:
			btn_searchall.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchayx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchjx.setBackgroundResource(R.drawable.btn_user_click);
			btn_searchzz.setBackgroundResource(R.drawable.user_choose_banner_bg);
			userType = "7";
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1, PosOnline.mPageSize, userType, "");
			userInfoList.start();
			break;
		case R.id.btn_searchzz:
			btn_searchall.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchayx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchjx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchzz.setBackgroundResource(R.drawable.btn_user_click);
			userType = "1";
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1, PosOnline.mPageSize, userType, "");
			userInfoList.start();
			break;
		case R.id.FirstPage:
			// The first and previous buttons act only when not on page 1, the next and last
			// buttons only below countpage. All four pass the current userType and searchKey.
			if(mCurPage != 1){
				userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1, PosOnline.mPageSize,userType,searchKey);
				userInfoList.start();
			}
			break;
		case R.id.PrePage:
			if(mCurPage != 1){
				// mCurPage changes only when the worker's page arrives, so a failed load leaves it
				// on the page shown.
				userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), mCurPage - 1, PosOnline.mPageSize,userType,searchKey);
				userInfoList.start();
			}
			break;
		case R.id.NextPage:
			if(mCurPage < countpage){
				userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), mCurPage + 1, PosOnline.mPageSize,userType,searchKey);
				userInfoList.start();
			}
			break;
		case R.id.LastPage:
			if(mCurPage < countpage){
				// Jumps straight to the page count last reported, e.g. page 5 when the label reads
				// "2/5".
				userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), countpage, PosOnline.mPageSize,userType,searchKey);
				userInfoList.start();
			}
			break;
		case R.id.ic_menu_refresh:
			// Reloads page 1 with the current userType and no key, while the highlight is moved
			// back to the first filter button.
			btn_searchall.setBackgroundResource(R.drawable.btn_user_click);
			btn_searchayx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchjx.setBackgroundResource(R.drawable.user_choose_banner_bg);
			btn_searchzz.setBackgroundResource(R.drawable.user_choose_banner_bg);
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1,
					PosOnline.mPageSize, userType, "");
			userInfoList.start();
			break;
		case R.id.ic_menu_search:
			dialog = LayoutInflater.from(this).inflate(
					R.layout.search_main_item, null);
			final AutoCompleteTextView inputSearch = (AutoCompleteTextView) dialog
					.findViewById(R.id.act_guangjianzi);
			Button bt_guangjianzi_dropdown = (Button) dialog
					.findViewById(R.id.act_guangjianzi_dropdown);
			// The stored history, e.g. "abc,def,abc,", splits to [abc, def, abc], and
			// deleteRepValue reduces that to [abc, def] for the suggestions.
			array = sp.getString("NAME", ",").split(",");
			array = deleteRepValue(array);
			arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, array);
			if (arrayAdapter != null) {
				inputSearch.setAdapter(arrayAdapter);
			}
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.qsrgjc))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(dialog)
					.setPositiveButton(
							getResources().getString(R.string.qd),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									String value = inputSearch.getText()
											.toString();
									// An empty keyword starts no load.
									if (value.equals("")) {
										return;
									} else {
										// This is recorded here but written to the history in
										// loadUserData, which only message 2 runs, so a keyword
										// whose load fails is not saved.
										searchedname = value;
										userInfoList = new getUserInfoList(
												PosOnline.getUserHoldId(), 1,
												PosOnline.mPageSize, userType, value);
										userInfoList.start();
										dialog.dismiss();
									}
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.qx),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
								}
							}).show();
			bt_guangjianzi_dropdown
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Lists the saved keywords in a 100-pixel-high drop-down without the
							// user having to type.
							inputSearch.setDropDownHeight(100);
							inputSearch.showDropDown();
						}
					});
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanager_activity);
		// The worker calls objectList for every fetch, so it is created before any load can start.
		objectList = new ObjectList(userData);
		// The preferences and editor have to be ready before findView and any load, since
		// loadUserData and the search dialog both use them.
		sp = this.getSharedPreferences(SEARCHUSER, Context.MODE_PRIVATE);
		editor = sp.edit();
		findView();
		setEvent();
		// A non-empty list from an earlier instance is shown at once through message 2; no dialog
		// is open, which the null check in case 2 allows. Otherwise page 1 is fetched.
		if (uArrayList != null) {
			if (uArrayList.size() > 0) {
				handler.sendEmptyMessage(2);
			} else {
				userInfoList = new getUserInfoList(PosOnline.getUserHoldId(),
						1, PosOnline.mPageSize, userType, "");
				userInfoList.start();
			}
		} else {
			userInfoList = new getUserInfoList(PosOnline.getUserHoldId(), 1,
					PosOnline.mPageSize, userType, "");
			userInfoList.start();
		}
		ic_menu_refresh.setOnClickListener(this);
		iv_return.setOnClickListener(this);
		mFirstPage.setOnClickListener(this);
		mPrePage.setOnClickListener(this);
		mNextPage.setOnClickListener(this);
		mLastPage.setOnClickListener(this);
		ic_menu_search.setOnClickListener(this);
		
	}

	/**
	 * Loads one page on a background thread. Each start is a new thread holding its own page,
	 * size, type and key; it waits for the load started before it, so loads run one at a time in
	 * the order they were started.
	 */
	private class getUserInfoList extends Thread {
		/**
		 * Each worker keeps its own copy of the request, so later changes to the activity's
		 * userType or searchKey do not affect a load already started.
		 */
		private String holdid;
		private int page;
		private int pagesize;
		private String userType = "";
		private String key = "";
		private getUserInfoList previous;
		public getUserInfoList(String holdid, int page, int pagesize,String userType,String key) {
			this.holdid = holdid;
			this.page = page;
			this.pagesize = pagesize;
			this.userType = userType;
			this.key = key;
			// The constructor runs on the thread that creates the worker, so searchKey and
			// lastLoad follow the order in which loads are created, and each worker captures the
			// one made just before it.
			searchKey = key;
			previous = lastLoad;
			lastLoad = this;
		}
		public void run() {
			try {
				// Waits for the previous load to end, so results arrive in the order the loads
				// were started. If interrupted, it only prints the stack trace and carries on.
				if (previous != null) {
					previous.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Drops the link to the finished thread, so a run of loads does not keep every earlier
			// worker reachable.
			previous = null;
			handler.sendEmptyMessage(1);
			try {
				// Platforms older than ICE_CREAM_SANDWICH use getUserData, and all others use
				// getUserData1, with the same arguments.
				if (TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					arrayUserData = objectList.getUserData(holdid, page,
							pagesize, userType, key);
				} else {
					arrayUserData = objectList.getUserData1(holdid, page,
							pagesize, userType, key);
				}
				// The shared list is replaced before it is filled. It is built here on the worker
				// thread and read on the main thread after message 2.
				uArrayList = new ArrayList();
				uArrayList.clear();
				if (arrayUserData != null) {
					for (int i = 0, j = arrayUserData.size(); i < j; i++) {
						UserData userData = (UserData) arrayUserData.get(i);
						HashMap map = new HashMap();
						map.put("uName", userData.uName);
						map.put("uUserType", userData.uUserType);
						map.put("uUserName", userData.uUserName);
						map.put("uParentName", userData.uParentName);
						map.put("uCreateTime", userData.uCreateTime);
						map.put("uPageCount", userData.uPageCount);
						map.put("uHoldID", userData.uHoldID);
						map.put("uCurrectt", userData.uCurrectt);
						uArrayList.add(map);
					}
					// The page counts as reached only now; e.g. a next-page request from page 2
					// sets mCurPage to 3, and message 2 then shows "3/N".
					mCurPage= page;
					handler.sendEmptyMessage(2);
					userInfoList = null;
				} else {
					// A null result reports failure. uArrayList is already empty at this point,
					// while the list view keeps its previous adapter.
					handler.sendEmptyMessage(3);
				}
			} catch (XmlPullParserException e) {
				// A parse or I/O error from the fetch is reported through message 3 like a null
				// result, and mCurPage is left as it was.
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			}

		}
	}
	
}
