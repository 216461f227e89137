/*
 * Shows one user's details for the hold ID passed in the launching intent, and saves edits to the
 * contact name, phone and address. onCreate binds the views and starts a background load. Worker
 * threads call ObjectList and report back through a main-thread Handler with code 0 to show
 * progress, 1 when a load finishes and 2 when a save finishes. The workers hand their results over
 * through the shared fields arrayUserData and isSuccess, which they assign before sending the
 * message. A save needs userId, and only a successful load sets it, so the load must complete
 * before OK can save anything.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talsatra.posonline.baidu.ObjectList;
import com.talsatra.posonline.baidu.R;
import com.talsatra.posonline.baidu.TestActivityGroup;
import com.talsatra.posonline.baidu.UserData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class UserUpdateInfoActivity extends Activity implements View.OnClickListener {	
	private TextView tv_userName;
	private TextView tv_userTitle;
	private TextView tv_loginName;
	private TextView tv_parentName;
	private TextView tv_title;
	private ImageView iv_return;
	private EditText et_lxr;
	private EditText et_lxphone;
	private EditText et_adress;	
	private Button btn_ok;
	private Button btn_cancel;
	
	private ImageView ic_menu_refresh;
	
	private getUserInfoThread userInfoThread; 
	private updateUserInfoThread uInfoThread;
	
	/**
	 * Result of the last load. Only the first element is read, cast to UserData, and the field
	 * keeps its previous value when a load throws.
	 */
	private ArrayList arrayUserData;
	private UserData userinfo;	
	private ObjectList objectList;
	private String holdid;
	private String userId;
	/**
	 * Result of the last save, read by the handler when message 2 arrives.
	 */
	private boolean isSuccess=false;
	
	private void findViewID() {
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_userTitle = (TextView) findViewById(R.id.tv_userTitle);
		tv_loginName = (TextView) findViewById(R.id.tv_loginName);
		tv_parentName = (TextView) findViewById(R.id.tv_parentName);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_lxr = (EditText) findViewById(R.id.et_lxr);
		et_lxphone = (EditText) findViewById(R.id.et_lxphone);
		et_adress = (EditText) findViewById(R.id.et_adress);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		ic_menu_refresh = (ImageView) findViewById(R.id.ic_menu_refresh);
		iv_return.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);		
		ic_menu_refresh.setOnClickListener(this);
		tv_title.setText("用户详情");
	}	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_ok:
			uInfoThread = new updateUserInfoThread();
			uInfoThread.start();
			break;	
		case R.id.ic_menu_refresh:
			userInfoThread = new getUserInfoThread();
			userInfoThread.start();
			break;	
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);
		// The caller must supply "uHoldID"; this one value keys both the load and the save.
		holdid = this.getIntent().getExtras().getString("uHoldID");		
		objectList = new ObjectList(userinfo);
		findViewID();
		userInfoThread = new getUserInfoThread();
		userInfoThread.start();
	}
	
	/**
	 * The Handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch views. progressDialog is kept across messages so that
	 * code 1 or 2 can dismiss the dialog opened by code 0.
	 */
	private Handler handler = new Handler() {
		private ProgressDialog progressDialog;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog = ProgressDialog.show(UserUpdateInfoActivity.this,
						UserUpdateInfoActivity.this.getString(R.string.qsh),
						 UserUpdateInfoActivity.this.getString(R.string.zzhqmbsj), true, true);
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// This branch is also reached after a failed load, because the worker sends 1 from
				// its catch blocks so the dialog is cleared.
				if(arrayUserData==null||arrayUserData.size()<=0){
					TestActivityGroup.showToast("加载数据失败,请重试");
					break;
				}
				tv_userName.setText(((UserData)arrayUserData.get(0)).uName);
				tv_userTitle.setText(((UserData)arrayUserData.get(0)).uUserTitle);
				tv_loginName.setText(((UserData)arrayUserData.get(0)).uUserName);
				// userId is captured here for the later save; without a successful load it stays
				// null.
				userId=((UserData)arrayUserData.get(0)).uUserID;
				tv_parentName.setText(((UserData)arrayUserData.get(0)).uParentName);
				et_lxr.setText(((UserData)arrayUserData.get(0)).uContacter);
				et_lxphone.setText(((UserData)arrayUserData.get(0)).uContacterPhone);
				et_adress.setText(((UserData)arrayUserData.get(0)).uAdress);
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// On success the screen closes. On failure it stays open with the edits intact, so
				// the user can retry.
				if(isSuccess){
					TestActivityGroup.showToast("修改成功");
					finish();
				}else{
					TestActivityGroup.showToast("修改失败");
				}
				break;				
			default:
				break;
			}
		}
	};
	
	private class getUserInfoThread extends Thread {
		public void run(){
			handler.sendEmptyMessage(0);
			try {				
				// The SDK level picks which of ObjectList's two loader methods is used; both take
				// the hold ID.
				if (TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					arrayUserData=objectList.getUserInfoData(holdid);				
	 			} else {
	 				arrayUserData=objectList.getUserInfoData1(holdid);					
				}
				handler.sendEmptyMessage(1);
				userInfoThread = null;
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}
	
	private class updateUserInfoThread extends Thread {
		public void run(){
			try {
				handler.sendEmptyMessage(0);
				// The edit fields are trimmed before sending, so leading or trailing spaces are
				// never saved.
				isSuccess = objectList.UpdateUserData(holdid, userId,
						et_lxr.getText().toString().trim(), et_lxphone
								.getText().toString().trim(), et_adress
								.getText().toString().trim());
				handler.sendEmptyMessage(2);
				uInfoThread = null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}

}
