/*
 * Runs the app's login screen: it checks connectivity, looks for a newer release, restores saved
 * servers, users and passwords into the form, and logs in on a background thread. ManualLogin and
 * AutoLogin pick a server base URL into Network.PATH, call Login.startLogin, then persist the
 * history lists into the "user" preferences and open TestActivityGroup. The worker threads never
 * touch the UI directly: they post numbered messages to mHandler, which shows or dismisses the
 * single shared ProgressDialog. The static fields hold the logged-in account, screen size and car
 * icon ids for the rest of the app. goToMainView must run before BanbenNum, because it binds the
 * views that BanbenNum writes to.
 */
package com.talsatra.posonline.baidu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.talsatra.posonline.baidu.activity.AboutActivity;
import com.talsatra.posonline.baidu.activity.Preference;
import com.talsatra.posonline.baidu.activity.RegisterUserActicity;
import com.talsatra.posonline.baidu.activity.ShouYe;
import com.talsatra.posonline.baidu.activity.ShowInMap;
import com.talsatra.posonline.baidu.service.LogUtil;
import com.talsatra.posonline.baidu.service.Network2;
import com.talsatra.posonline.baidu.service.PublicClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class PosOnline extends Activity
{
	private Button mDropDown;
	private Button mServerDropDown;
	private Button mLogin;
	private CheckBox mRemberPwd;
	private CheckBox mAutoLogin;
	private TextView mTitle;
	private TextView copyright0;
	
	private View relativelayout_content;
	private ImageButton mRegister;
	private EditText mInputPwd;
	/**
	 * Maps each saved user name to its saved password, or "" when the password was not remembered;
	 * it is filled in goToMainView and read when a user is picked from the drop-down.
	 */
	private HashMap mSaveInfo;
	private AutoCompleteTextView mInputUser;
	private AutoCompleteTextView mInputServer;
	
	private String mServer1Name;
	private String mServer2Name;
	private String mServer3Name;
	private String mServer1Address;
	private String mServer2Address;
	private String mServer3Address;
	
	/**
	 * Parallel history arrays split from the ";"-joined preferences: mUserArray[i] pairs with
	 * mPwdArray[i], and the current entry is always stored first.
	 */
	private String[] mServerArray;
	private String[] mUserArray;
	private String[] mPwdArray;
	private ObjectList mObjectList;
	private UpdatingThread mUpdatingThread;
	private String mTitleString;
	/**
	 * Shared by the static showToast methods so that worker threads can raise a toast. Its Handler
	 * binds to the Looper of the thread that first initializes this class.
	 */
	private static Handler mShowToastHandler;
	static
	{
		// 显示Toast
		mShowToastHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				// 显示Toast
				Toast.makeText(mContext,(String) msg.obj,Toast.LENGTH_SHORT).show();
			}
		};
	}
	/**
	 * The preferences file that holds the login history, the auto-login account, the chosen server
	 * key and the "USERANDPWD" string.
	 */
	private static final String PREFERENCES_NAME = "user";// 保存数据
	private static final String PREFERENCES_TITLE_NAME = "title";
	public static int METRICS_WIDTH = 0;
	public static int METRICS_HEIGHT = 0;
	public static Context mContext;
	public static int mPageSize = 10;
	public static int mUpdateTime;
	/**
	 * AutoLogin skips the server call and goes straight to the main screen when this is not empty.
	 */
	public static String mUserAndPwd = "";
	public static String User = "";
	public static String Pwd = "";
	public static String mUserHoldId = "";
	/**
	 * Overwritten with the device SDK level in onCreate; openNetworkSettings reads it to choose
	 * which settings screen to open.
	 */
	private static int posSdkVersion = 7;
	/**
	 * Resource ids of the car icons as 11 rows of 4, filled by initCarArray.
	 */
	public static int[][] mCarIcon = new int[11][4];
	public static LogUtil logUtil;
	
	private String URL;
	private File file;
	private Thread mThread;
	private String[] versionInfo;
	private boolean toNetworkActivity = false;
	
	private String current_version = "";//当前版本号
	private String version = "";//新版本号
	/**
	 * Picks which credentials ManualLogin saves for auto-login; it is reset to 0 after every login
	 * attempt.
	 */
	private int isTestOrLogin=0;//0 其他，1试用
	private boolean isHasNetworkStatus = false;
	
	private Button btn_banzhu;
	private Button btn_guanyu;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	try {
    		logUtil = new LogUtil();
    		logUtil.writeLog("开始");
	        
			setContentView(R.layout.main);
	        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );	        
	        logUtil.writeLog("开始检测网络");
	        // With no mobile or Wi-Fi connection this also opens the network settings dialog, and
	        // the version check below is skipped.
	        isHasNetworkStatus = this.networkStatus();
	        
			mServer1Name = getString(R.string.server1name);
			mServer2Name = getString(R.string.server2name);
			mServer3Name = getString(R.string.server3name);
			
			mServer1Address = getString(R.string.server1address);
			mServer2Address = getString(R.string.server2address);
			mServer3Address = getString(R.string.server3address);
			logUtil.writeLog("检测网络结束");
			
			if(isHasNetworkStatus){
				logUtil.writeLog("开始检测新版本");
				//检测新版本
				init2();
			}
			
			// This is set before the user can press the settings dialog button, so that click
			// handler sees the real SDK level.
			posSdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// From here on the static toast handler can show messages.
			mContext = this;
			
			logUtil.writeLog("获取分辨率");
			// Setup the display
			DisplayMetrics pDisplayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(pDisplayMetrics);
			METRICS_WIDTH = pDisplayMetrics.widthPixels;
			METRICS_HEIGHT = pDisplayMetrics.heightPixels;
			
			//获取跳转过来的标记
			Bundle extras = getIntent().getExtras();
			if(extras!=null){
				toNetworkActivity = extras.getBoolean("TONETWORKACTIVITY",false);
			}

			//自动登录
			logUtil.writeLog("是否自动登录");
			// With auto-login on, the thread starts before the form is built, and it shows its own
			// progress dialog through mHandler.
			SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			boolean autoLogin = sp.getBoolean("autoLogin", false);
			if(autoLogin){
				new AutoLogin().start();
			}
			goToMainView();
			logUtil.writeLog("获取版本号");
			
    	
    	} catch (IOException e) {
			e.printStackTrace();
		}
    	
		
    	
		try {
			BanbenNum();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
    }
    
private void BanbenNum() throws NameNotFoundException {

        //获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        //getPackageName()是当前的包名
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
        current_version = packInfo.versionName;
        copyright0.setText(copyright0.getText()+current_version);
    }
    
    

	/**
	 * Validates the form, logs in against the chosen server and, on success, rewrites the saved
	 * history with the current server and user moved to the front.
	 */
	private class ManualLogin extends Thread{
    	public void run(){
    		boolean bLoginSuccess;
    		String userName = mInputUser.getText().toString();
    		String pwd = mInputPwd.getText().toString();
    		
    		String userSave = "";
    		String pwdSave = "";
    		// Empty fields end the thread before any progress dialog is shown, so no dismiss
    		// message is needed on these paths.
    		if(userName.equals("")){
    			showToast(getStringById(R.string.yhmbnwk));//请输入用户名
    			return;
    		}
    		if(pwd.equals("")){
    			showToast(getStringById(R.string.mmbnwk));//请输入密码
    			return;
    		}
			// Message 3 opens the "logging in" progress dialog. Every later path sends 2 to close
			// it.
			mHandler.sendEmptyMessage(3);
    		// Each display name maps to its own key in SERVICE_ADDRESS, with the string resource
    		// as the default. Any name not matching server 1 or 2 falls to server 3.
    		SharedPreferences sp = getSharedPreferences("SERVICE_ADDRESS", MODE_PRIVATE);

    		String serverName = mInputServer.getText().toString();
    		if(serverName.equals(mServer1Name)){
    			Network.PATH = sp.getString("HANGYE_SERVICE", getStringById(R.string.server1address));
    		}
    		else if(serverName.equals(mServer2Name)){
    			Network.PATH = sp.getString("GONGZHONG_SERVICE", getStringById(R.string.server2address));
    		}
			else{
				Network.PATH = sp.getString("YEWUTONG_SERVICE", getStringById(R.string.server3address));
			}
    		
			if(!Network.PATH.startsWith("http://")&&!Network.PATH.startsWith("https://")){
				Network.PATH = "http://"+Network.PATH;
			}
			if(!Network.PATH.endsWith("/")){
				Network.PATH = Network.PATH+"/";
			}
			
    		Login login = new Login();
    		
    		// startLogin runs on this worker thread and blocks until the server answers.
    		try {
    			//阻塞执行
				bLoginSuccess = login.startLogin(userName, pwd);
				if(bLoginSuccess){
					SharedPreferences p = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		    		SharedPreferences.Editor editor = p.edit();
		    		editor.putString("USERANDPWD", "UserName=" + userName + "&Pwd=" + pwd);
		    		editor.putString("USERHOLDID", mUserHoldId);
		    		
		    		// temp1 rebuilds the server list with the chosen server first and every other
		    		// non-empty entry after it, each followed by ";".
		    		String temp = "";
		    		String temp1 = serverName+";";
		    		int length = mServerArray.length;
		    		for(int i = 0;i < length;i++){
		    			if(mServerArray[i].equals(""))
		    				continue;
		    			if(!mServerArray[i].equals(serverName)){
		    				temp1=temp1+mServerArray[i]+";";
		    			}
		    		}
		    		
		    		// Copies every other user and its password in the same order. An empty
		    		// password becomes "0" so that the two lists keep the same positions.
		    		for(int i = 0;i < mUserArray.length;i++){
		    			if(mUserArray[i].equals(""))
		    				continue;
		    			if(!mUserArray[i].equals(userName)){
		    				temp=temp+mUserArray[i]+";";
		    				if(mPwdArray[i].equals("")){
		    					mPwdArray[i]="0";
		    				}
		    				pwdSave=pwdSave+mPwdArray[i]+";";
		    			}
		    		}
		    		
		    		// Read before commit, so these hold the previous server and user; they decide
		    		// below whether ShouYe must refresh.
		    		String temp2 = p.getString("serverName", "");
		    		String temp3 = p.getString("autoLoginUser", "");
		    		
		    		//自动登录
		    		if(mAutoLogin.isChecked()){
		    			editor.putBoolean("autoLogin", true);
		    		}
		    		else{
		    			editor.putBoolean("autoLogin", false);
		    		}
		    		//autoLogin
		    		if(isTestOrLogin==1){
		    			// Trial logins save the demo account for auto-login instead of the typed
		    			// one.
		    			editor.putString("autoLoginUser", "demo");
		    			editor.putString("autoLoginPwd", "YOUR_DEMO_PASSWORD");
		    		}
		    		else{
		    			editor.putString("autoLoginUser", userName);
			    		editor.putString("autoLoginPwd", pwd);
		    		}
		    		
		    		// Stores a key for the server rather than its display name; AutoLogin maps the
		    		// key back to a SERVICE_ADDRESS entry.
		    		if(serverName.equals(mServer1Name)){
		    			editor.putString("NetworkPath", "server1Name");
		    		}
		    		else if(serverName.equals(mServer2Name)){
		    			editor.putString("NetworkPath", "server2Name");
		    		}
		    		else{
		    			editor.putString("NetworkPath", "server3Name");
		    		}
		    		editor.putString("serverName", serverName);
		    		
		    		// Example: saved users "a;b" and passwords "x;0", login as b with remember
		    		// unchecked, gives User "b;a;" and Password "0;x;". goToMainView later turns
		    		// the "0" back into an empty password.
		    		userSave = userName+";"+temp;
					if(mRemberPwd.isChecked()){
						pwdSave = pwd+";"+pwdSave;
		    		}
					else
						pwdSave = "0;"+pwdSave;
					editor.putString("Server", temp1);
		    		editor.putString("CurServer", serverName);
					
					
		    		editor.putString("User", userSave);
					editor.putString("Password", pwdSave);
					editor.putString("CurUser", userName);
					
					User = userName;
					Pwd = pwd;
					logUtil.writeLog("保存用户名");
					editor.commit();
					
		    		Intent activity = new Intent(PosOnline.this, TestActivityGroup.class);
		    		// A change of server or user since the last login flags ShouYe to reload its
		    		// data.
		    		if(!temp2.equals(serverName)||!temp3.equals(userName)){
		    			ShouYe.update=true;
		    		}
		    		logUtil.writeLog("登录成功");
		    		startActivity(activity);
		    		finish();
		    		// These run after finish(); the handler still closes the dialog because the
		    		// message queue outlives this thread.
		    		isTestOrLogin=0;
		    		mHandler.sendEmptyMessage(2);
				}
				else{
					isTestOrLogin=0;
					mHandler.sendEmptyMessage(2);
					showToast("登录失败！");
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
				showToast("登录失败！");
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
				showToast("登录失败！");
			}
    	}
    }
    
	/**
	 * Runs on the thread that created the activity, so worker threads drive all dialogs through
	 * these message codes.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		// The one progress dialog shared by codes 1, 3 and 5. Codes 0 and 2 dismiss it, so they
		// expect one of those codes to have run first.
		ProgressDialog pd;
    	  @Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			// Sent by UpdatingThread once objects are loaded: it closes the loading dialog and
    			// moves to the main activity group.
    			case 0:
    				pd.dismiss();
    				Intent activity = new Intent(PosOnline.this, TestActivityGroup.class);
    				startActivity(activity);
    				finish();
    				break;
    			case 1:
    				pd = ProgressDialog.show(PosOnline.this, getResources().getString(R.string.qsh), getResources().getString(R.string.zzhqmbsj), true, true);
    				break;
    			// The common "done" signal from logins and the download. It closes whichever
    			// progress dialog was opened last.
    			case 2:
    				try {
						logUtil.writeLog("取消登录提示框");
					} catch (IOException e) {
						e.printStackTrace();
					}
    				pd.dismiss();
    				break;
    			case 3:
    				pd=ProgressDialog.show(PosOnline.this, getResources().getString(R.string.qsh), getResources().getString(R.string.zzwndl), true, true);
    				break;
    			// Shows the update prompt on the UI thread, using current_version and version as
    			// set by GetSoftVersion.
    			case 4:
    				updateVersion(current_version,version);
				break;
    			case 5:
    				pd = ProgressDialog.show(PosOnline.this, "提示", "正在下载新版本...", true, true);
    				break;
    			}
    		}	    	  
    };
	/**
	 * Logs in with the account saved for auto-login and the server key in NetworkPath, which
	 * defaults to "server2Name" when nothing is saved.
	 */
	private class AutoLogin extends Thread
	{
		public void run()
		{
			mHandler.sendEmptyMessage(3);
			
			//读取帐号密码
			SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
			String autoLoginUser = sp.getString("autoLoginUser", "");
			String autoLoginPwd = sp.getString("autoLoginPwd", "");
			String networkPath = sp.getString("NetworkPath","server2Name");
			SharedPreferences sp1 = getSharedPreferences("SERVICE_ADDRESS", MODE_PRIVATE);
			if(networkPath.equals("server1Name")){
				Network.PATH = sp1.getString("HANGYE_SERVICE", getStringById(R.string.server1address));
			}
			else if(networkPath.equals("server2Name")){
				Network.PATH = sp1.getString("GONGZHONG_SERVICE", getStringById(R.string.server2address));
			}
			else{
				Network.PATH = sp1.getString("YEWUTONG_SERVICE", getStringById(R.string.server3address));
			}
			
			// Loads the map type, page size and refresh interval in milliseconds. A stored value
			// that is not numeric makes parseInt throw.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PosOnline.this);
			ShowInMap.mSatellite = prefs.getBoolean("USE_SATELLITE", false);
			mPageSize = Integer.parseInt(prefs.getString("PAGE_SIZE", "10"));
			mUpdateTime = Integer.parseInt(prefs.getString("UPDATE_TIME", "10000"));
			
			
			try {
				// The stored password is MD5-hashed with MD5Encode before it is passed to
				// startLogin.
				String password = MD5Encode(autoLoginPwd);
				
				Login login = new Login();
				// A non-empty mUserAndPwd opens the main screen without calling the server.
				if(!mUserAndPwd.equals("")){
					Intent activity = new Intent(PosOnline.this, TestActivityGroup.class);
					startActivity(activity);
					finish();
		    		
		    		mHandler.sendEmptyMessage(2);
		    		return;
				}
				try {
					if(login.startLogin(autoLoginUser, password)){
						User = autoLoginUser;
						Pwd = autoLoginPwd;
						Intent activity = new Intent(PosOnline.this, TestActivityGroup.class);
						startActivity(activity);
						finish();
					}
					else
						showToast("登录失败！");
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Sent after both success and failure, so the dialog opened by message 3 always
				// closes. A NoSuchAlgorithmException from MD5Encode skips it.
				mHandler.sendEmptyMessage(2);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
    }
    public void goToMainView() throws IOException{
    	SharedPreferences sp = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	mSaveInfo = new HashMap();
    	String servers = sp.getString("Server", "");
    	String currentServer = sp.getString("CurServer", "");
    	String temp = sp.getString("User", "");
    	String temp1 = sp.getString("Password", "");
    	String autoLoginUser = sp.getString("CurUser", "");
    	
    	mServerArray = servers.split(";");
    	// A single-element split replaces the list with the three built-in server names and
    	// selects the default server name.
    	if((mServerArray.length == 1)&&(mServerArray[0].endsWith(""))){
    		mServerArray = new String[3];
    		mServerArray[0] = mServer1Name;
    		mServerArray[1] = mServer2Name;
    		mServerArray[2] = mServer3Name;
    		currentServer = getString(R.string.defaultservername);
    	}
    	// String.split drops trailing empty strings, so "b;a;" gives ["b","a"].
    	mUserArray = temp.split(";");
    	mPwdArray = temp1.split(";");
    	
    	SharedPreferences preferences = getSharedPreferences(PREFERENCES_TITLE_NAME, MODE_PRIVATE);
    	mTitleString = preferences.getString("Title", getString(R.string.loginTitle));
    	// Each pass binds the views again and puts one user-password pair into mSaveInfo. The
    	// password prefill below succeeds on the pass where the current user's entry has been
    	// added.
    	for(int i = 0;i <mUserArray.length;i++){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PosOnline.this);
			ShowInMap.mSatellite = prefs.getBoolean("USE_SATELLITE", false);
			mPageSize = Integer.parseInt(prefs.getString("PAGE_SIZE", "10"));
			mUpdateTime = Integer.parseInt(prefs.getString("UPDATE_TIME", "10000"));
			
			mInputServer = (AutoCompleteTextView)findViewById(R.id.inputserver);
			
			mServerDropDown = (Button)findViewById(R.id.serverdropdown);
			
			btn_banzhu = (Button)findViewById(R.id.btn_banzhu);
			btn_guanyu = (Button)findViewById(R.id.btn_guanyu);
			relativelayout_content = findViewById(R.id.relativelayout_content);
			
			mInputUser = (AutoCompleteTextView)findViewById(R.id.inputuser);
			
			mInputPwd = (EditText)findViewById(R.id.inputpassword);
    		
			mDropDown = (Button)findViewById(R.id.dropdown);
			mRemberPwd = (CheckBox)findViewById(R.id.remberpassword);
			mAutoLogin = (CheckBox)findViewById(R.id.autoLogin);
			mLogin = (Button)findViewById(R.id.login);	
			
			mRegister = (ImageButton)findViewById(R.id.home_bn_regist);
			mTitle = (TextView)findViewById(R.id.SetTitle);
			
			mInputServer.setText(currentServer);
			
			copyright0 = (TextView)findViewById(R.id.tv_copyright0);
			
			// This is the checkbox's initial state, because nothing has checked it yet on the
			// first pass.
			if(!(mRemberPwd.isChecked())&&!(mInputUser.getText().toString().equals("demo")))
				mInputPwd.setText("");
			
			SharedPreferences titlePreferences = getSharedPreferences(PREFERENCES_TITLE_NAME, MODE_PRIVATE);
			mTitle.setText(titlePreferences.getString("Title", getStringById(R.string.loginTitle)));
			mInputUser.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView parent, View view, int position,
						long id) {
					// A saved non-empty password ticks "remember password", and the field is
					// filled with that password or cleared.
					if(!"".equals(mSaveInfo.get(parent.getItemAtPosition(position))))
						mRemberPwd.setChecked(true);				
					else
						mRemberPwd.setChecked(false);
					mInputPwd.setText((String)mSaveInfo.get(parent.getItemAtPosition(position)));
				}
			});
			
			// "0" marks a password that was not remembered, so it is turned back into empty text.
			if(mPwdArray[i].equals("0"))
				mPwdArray[i]="";
			mSaveInfo.put(mUserArray[i], mPwdArray[i]);
			
			String temp3 = "";
			if(!autoLoginUser.equals("")){
				mInputUser.setText(autoLoginUser);
				temp3 = (String)mSaveInfo.get(autoLoginUser);
			}
			

			// Only a remembered password for the last user is prefilled, and it also ticks the
			// remember box.
			if((temp3 != null)&&(!temp3.equals(""))){
				mRemberPwd.setChecked(true);	
				mInputPwd.setText(temp3);			
			}
    	}

		
		// The drop-downs list the restored server and user histories in their saved order, current
		// entry first.
		ArrayAdapter adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,mServerArray);  
    	
		mInputServer.setAdapter(adapter);
		
		ArrayAdapter adapter2=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,mUserArray);
		
		mInputUser.setAdapter(adapter2);
		logUtil.writeLog("-----");
		
		// The login runs on a new thread each click, because startLogin blocks.
		mLogin.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				try {
					logUtil.writeLog("开始登录");
				} catch (IOException e) {
					e.printStackTrace();
				}
				new ManualLogin().start();
			}
		});
		
		// Request code 1 is matched in onActivityResult to receive the newly registered user name.
		mRegister.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent activity = new Intent(PosOnline.this, RegisterUserActicity.class);
				startActivityForResult(activity, 1);
			}
		});

		mInputServer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mInputServer.showDropDown();
			}
		});
		
		mServerDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mInputServer.showDropDown();				
			}
		});
		
		mDropDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mInputUser.showDropDown();				
			}
		});
		
		btn_banzhu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent activity = new Intent(PosOnline.this, TestActivityGroup2.class);
				// Sets the static show_way flag before TestActivityGroup2 starts, so the target
				// reads 1.
				TestActivityGroup.show_way=1;
	    		startActivity(activity);
			}
		});
		
		btn_guanyu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent activity = new Intent(PosOnline.this, AboutActivity.class);
	    		startActivity(activity);
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a registration result, with request code 1 and result code 1, fills in the new user
		// name and clears the password field.
		if (requestCode==1&&resultCode==1)
		{			
			String a = data.getExtras().get("UserName").toString();	
			
			mInputUser.setText(a);
			mInputPwd.setText("");			
		}
    }
    
    /**
     * Called only when a network is present. It starts the background version check and fills the
     * car icon table.
     */
    private void init2(){
		new PublicClass(PosOnline.this);
		new GetSoftVersion().start();
		initCarArray();
	}
    
    /**
     * Asks the server for the latest release. versionInfo[0] is the version and versionInfo[1] the
     * download URL.
     */
    private class GetSoftVersion extends Thread{
    	public void run(){
    		// The thread gets its own Looper because updateVersion builds a dialog here, and
    		// Looper.loop keeps the thread alive to serve it.
    		Looper.prepare();
    		try {
    			Bundle result = Network2.getSoftVersion(Network2.VersionType);
    			if(result == null)
    				Looper.loop();
	    		else{
	    			String resultString = result.getString("Result");
	    			// A Result of "0" or starting with "error:" means no release information, and
	    			// the thread then ends without looping.
	    			if(!resultString.equals("0")&&!resultString.startsWith("error:")){
	    				versionInfo = result.getStringArray("versionInfo");
	    				URL = versionInfo[1];
	    				version = versionInfo[0];
	    				PackageManager manager = getPackageManager();  
	    		        try {  
	    		            PackageInfo packInfo = manager.getPackageInfo(getPackageName(),0);
	    		            current_version = packInfo.versionName; 
	    		            String[] temp_current_Version = current_version.split("\\.");
	    		            String[] temp_new_Version = version.split("\\.");
	    		            // Only the second dotted part is compared: current "1.3.0" against new
	    		            // "1.4" gives 3 < 4 and shows the prompt. A version with fewer than
	    		            // two parts makes this index throw.
	    		            if(Integer.parseInt(temp_current_Version[1])<Integer.parseInt(temp_new_Version[1])){
	    		            	updateVersion(current_version,version);  
	    		            }
	    		        } catch (NameNotFoundException e) {  
	    		            e.printStackTrace();  
	    		        }
	    		        logUtil.writeLog("检测新版本结束");
	    		        Looper.loop();
	    			}
	    		}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * Installs StrictMode policies that log disk and network use on the thread and abort the
     * process on leaked SQLite objects. onCreate calls the layout-id overload, not this View
     * overload.
     */
    @Override
    @SuppressLint("NewApi")
	public void setContentView(View view){
    	StrictMode.setThreadPolicy( 
    	     new StrictMode.ThreadPolicy.Builder() 
    	     .detectDiskReads() 
    	     .detectDiskWrites() 
    	     .detectNetwork() 
    	     .penaltyLog()
    	     .build()
    	);
    	StrictMode.setVmPolicy(
    	     new StrictMode.VmPolicy.Builder() 
    	     .detectLeakedSqlLiteObjects() 
    	     .penaltyLog() 
    	     .penaltyDeath() 
    	     .build() 
    	); 
    }
    
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.loginmenu, menu);
		return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Checks mobile first, then Wi-Fi, and counts "connecting" as available. With neither, it
     * shows the settings dialog and returns false.
     */
    private boolean networkStatus(){
    	ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo  mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	NetworkInfo  wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
     	if ((mobNetInfo != null) && (mobNetInfo.isConnectedOrConnecting()))
    	{
    		return true;
    	}
    	else if((wifiNetInfo != null) && (wifiNetInfo.isConnectedOrConnecting()))
    	{
    		return true;
    	}
    	else
    	{
    		openNetworkSettings();
    		return false;
    	}
    }
    
    private void openNetworkSettings()
    {
    	Builder b = new AlertDialog.Builder(this)
		.setTitle("未发现网络服务")
		.setMessage("是否开启网络服务")
		.setPositiveButton(getResources().getString(R.string.qd), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Above SDK 10 the public wireless settings action is used. Older levels open the
				// settings app's WirelessSettings component directly.
				if (posSdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1){
					Intent networkSetting = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(networkSetting);
	    		}
	    		else
	    		{
	    			Intent wirelessSettings = new Intent("/");
	    			wirelessSettings.setComponent(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"));
	    			wirelessSettings.setAction(Intent.ACTION_VIEW);
	    			startActivity(wirelessSettings);
					dialog.cancel();
	    		}
			}
		})
		.setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.show();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Edits the login title in a dialog and saves it under "Title" in the "title" preferences,
        // which goToMainView reads on the next start.
        case R.id.ChangeTitle:        	
        	final EditText input = new EditText(this);
        	input.setText(mTitleString);
            Builder b = new AlertDialog.Builder(this)
     		.setTitle(getStringById(R.string.qsrbt))
     		.setIcon(android.R.drawable.ic_dialog_info)
     		.setView(input)
     		.setPositiveButton(getStringById(R.string.qd),
     		         new DialogInterface.OnClickListener() {
     		             public void onClick(DialogInterface dialog,
     				                    int whichButton) {    			         
     				         mTitleString = input.getText().toString();
     				         mTitle.setText(mTitleString);
     				         SharedPreferences preferences = getSharedPreferences(PREFERENCES_TITLE_NAME, MODE_PRIVATE);
     						 Editor editor = preferences.edit();
     						 editor.putString("Title", mTitleString);
     						 editor.commit();
     						 dialog.dismiss();
     		             }
     	         })
     			.setNegativeButton(getStringById(R.string.qx), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
     		b.show();
            return super.onOptionsItemSelected(item);
        // Opens the preference screen and then falls through to the default return.
        case R.id.Setting:
            startActivity(new Intent(this, Preference.class));
        default:
            return super.onOptionsItemSelected(item);
        }
    }
    
    /**
     * Returns the MD5 digest of the text as 32 uppercase hex digits. The bytes come from getBytes
     * with the platform default charset.
     */
    public static String MD5Encode(String credential) throws NoSuchAlgorithmException
    {      
		MessageDigest digest = MessageDigest.getInstance("MD5");   
		digest.update(credential.getBytes());   
		byte[] hash = digest.digest();  
		 
		StringBuilder hashBuilder = new StringBuilder("");
		 
		String hashElement = null;
		 
		for(int i=0;i<hash.length;i++){
			// Masking with 0xFF turns a negative byte into 0–255. A byte of 10 gives "a", which is
			// padded to "0a" so every byte yields two digits.
			hashElement = Integer.toHexString(hash[i] & 0xFF);
			if(hashElement.length()==1){
				hashBuilder.append("0").append(hashElement);
				continue;
			}
			hashBuilder.append(hashElement);
		}
		 
		return hashBuilder.toString().toUpperCase();
    }
   
    @Override  
	protected void onDestroy() {
  		super.onDestroy();
  	}
    
    /**
     * Reads resources through the application instance, so it works from any thread and without an
     * activity.
     */
    public static String getStringById(int iId)
    {
    	return PosOnlineApp.pThis.getString(iId);
    }
    
    /**
     * Both overloads post to mShowToastHandler, so worker threads can call them.
     */
    public static void showToast(int iId)
    {
    	mShowToastHandler.obtainMessage(0, PosOnlineApp.pThis.getString(iId)).sendToTarget();
    }
    
    public static void showToast(String text)
    {
    	mShowToastHandler.obtainMessage(0, text).sendToTarget();
    }
    
    /**
     * Returns the "UserName=...&Pwd=..." string saved by ManualLogin, or "" before the first
     * successful login.
     */
    public static String getUserAndPwd()
    {
    	SharedPreferences p = PosOnlineApp.pThis.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	return p.getString("USERANDPWD","");
    }
    
    public static String getUserHoldId()
    {
    	SharedPreferences p = PosOnlineApp.pThis.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
    	return p.getString("USERHOLDID","");
    }
    
    
    /**
     * Loads page 1 of the object list with the saved credentials behind a loading dialog, then
     * selects the first object for ShowInMap.
     */
    private class UpdatingThread extends Thread
	{
        public void run()
        {
        	Looper.prepare();
			
			mHandler.sendEmptyMessage(1);
			
			try {
				mObjectList.getObjectList(1, getUserAndPwd());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			
			// Reads the static ObjectList.mObjects that getObjectList filled, even when that call
			// threw.
			int objectCount = ObjectList.mObjects.size();
			if (objectCount != 0)
			{
				ShowInMap.mObject = (ObjectData) ObjectList.mObjects.get(0);				
			}
			
			if (objectCount != 0)
        	{
        		// Only a non-empty list moves on to the main screen and clears the thread
        		// reference.
        		mHandler.sendEmptyMessage(0);
        		mUpdatingThread = null;
        	}
            Looper.loop();
        }
    }
    
    /**
     * Creates a fresh ObjectList before starting UpdatingThread, which uses it immediately.
     */
    private void init()
    {
    	mObjectList = new ObjectList();
    	mUpdatingThread = new UpdatingThread();
    	mUpdatingThread.start();
    }
    
    /**
     * Relies on the car drawables having consecutive ids starting at c00, so mCarIcon[1][0] is c00
     * + 4 and mCarIcon[10][3] is c00 + 43.
     */
    public static void initCarArray()
    {
    	int nId = R.drawable.c00;
    	for (int i = 0; i < 11; i++)
    	{
    		for (int j = 0;j < 4;j++)
    		{
    			mCarIcon[i][j] = nId++;
    		}
    	}
    }
    
    /**
     * Downloads the release from the URL field into HdjGps.apk in external storage, then offers
     * installation.
     */
    private Runnable runnable = new Runnable() {  
        public void run() {  
            // 下载新版本安装包到SD卡
        	Looper.prepare();
        	// Message 5 opens the download progress dialog. Message 2, sent after the copy or
        	// after a failure, closes it.
        	mHandler.sendEmptyMessage(5);
            File sDCardDir = Environment.getExternalStorageDirectory();  
            if(!sDCardDir.exists()){  
                sDCardDir.mkdir();//新建文件夹  
            }  
            file = new File(sDCardDir, "HdjGps"+".apk");  
            try {  
            	HttpURLConnection conn = (HttpURLConnection) new URL(URL).  
            	          openConnection();  
            	InputStream is = conn.getInputStream();  
            	// 存储到本地  
            	FileOutputStream fileOutputStream = new FileOutputStream(file);  
            	// Copies 256 bytes at a time until read returns 0 or less. count stays 0, so the
            	// 100 bound never ends the loop.
            	byte[] buffer = new byte[256];  
            	conn.connect();  
            	double count = 0;  
            	if (conn.getResponseCode() >= 400) {  
            	    Toast.makeText(PosOnline.this, "连接超时", Toast.LENGTH_SHORT)  
            	           .show();  
            	    Log.i("time", "time exceed");  
            	} else {  
            	    while (count <= 100) {  
            	        if (is != null) {  
            	            int numRead = is.read(buffer);  
            	            if (numRead <= 0) {  
            	                break;  
            	            } else {  
            	                fileOutputStream.write(buffer, 0, numRead);  
            	            }  
            	        } else {  
            	            break;  
            	        }  
            	    }  
            	    conn.disconnect();  
            	    fileOutputStream.close();  
            	    is.close();  
            	    mHandler.sendEmptyMessage(2);
            	    isAnZhang(true);
            	    Looper.loop();
            	}  
            	
            }catch (Exception e) {  
            	// Any failure, including network or file errors, closes the dialog and shows the
            	// failure prompt through isAnZhang(false).
            	e.printStackTrace();  
            	mHandler.sendEmptyMessage(2);
            	isAnZhang(false);
            	Looper.loop();
            }  
        }  
    };  
    
    /**
     * true shows the install prompt for the downloaded file, which PublicClass.openFile opens.
     * false shows the download-failed notice.
     */
    private void isAnZhang(boolean flag) {  
        if(flag){  
            // 提示用户是否安装这个软件  
            System.out.print("OK");  
            Builder b = new AlertDialog.Builder(PosOnline.this)
    		.setTitle("提示")
    		.setMessage("下载完成，是否安装?")
    		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				PublicClass.openFile(file);
    			}
    		})
    		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		b.show();
            System.out.print("NO");  
        }else{  
        	Builder b = new AlertDialog.Builder(PosOnline.this)
    		.setTitle("提示")
    		.setMessage("下载失败，请重新下载")
    		.setPositiveButton("确认", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				
    			}
    		})
    		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
    			
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		b.show();
        }  
        
    }
    
    /**
     * Offers the update. Choosing "更新" starts the download runnable on a new thread, because it
     * does network and file work.
     */
    private void updateVersion(String current_version,String version){
    	Builder b = new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("当前版本:"+current_version+", 有新版本:"+version+", 是否更新？")
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mThread = new Thread(runnable);  
                mThread.start();
			}
		})
		.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.show();
    }
    
    /**
     * Adds nothing to the platform key handling.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    return super.onKeyDown(keyCode, event); 
    }
}
