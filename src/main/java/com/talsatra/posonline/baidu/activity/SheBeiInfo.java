/*
 * Shows one device's details, loads them on a background thread and saves the user's edits.
 * onCreate reads the ObjectID and ObjectType extras and, when the ID is non-empty, either reuses
 * the static arraySheBeiData list or starts a fetch thread. The fetch and update threads post
 * codes to the handler, which shows a progress dialog for 0, fills the views from the first list
 * entry for 1 and reports the save result for 2. The static list and ID fields are shared by every
 * instance of this screen.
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
import com.talsatra.posonline.baidu.SheBeiData;
import com.talsatra.posonline.baidu.TestActivityGroup;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class SheBeiInfo extends Activity implements View.OnClickListener{
	
	private TextView tv_ssyh, tv_sbh, tv_ktsj, tv_fwdq, tv_title;
	private EditText et_sbmc, et_sbdh, et_lxr, et_lxdh, et_remark;
	private ImageView iv_return, ic_menu_refresh;
	private Button btn_ok, btn_cancel;
	
	private ObjectList objectList;
	private SheBeiData sheBeiData;
	private String objectType;
	private Bundle bundle;
	
	public static ArrayList arraySheBeiData;
	private boolean isSuccess = false;
	
	private static String objectID = "";
	private static String oldObjectID = "";
	
	private getSheBeiInfoThread getsInfoThread;
	private updateSheBeiInfoThread uInfoThread;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * its view updates run there, not on the worker threads.
	 */
	private Handler handler = new Handler() {
		// Kept across messages so that code 1 or 2 can dismiss the dialog that code 0 showed.
		private ProgressDialog _proProgressDialog;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化对话框并显示
				_proProgressDialog = ProgressDialog.show(
						SheBeiInfo.this,
						getString(R.string.qsh), 
						getString(R.string.zzhqmbsj), true,true);
				break;
			case 1:
				// The null check covers the cached path in onCreate, which posts code 1 without a
				// preceding code 0.
				if(_proProgressDialog != null)
					_proProgressDialog.dismiss();
				
				// Only the first entry is shown; a null list, meaning the fetch failed, and an
				// empty list both lead to the failure toast.
				if(arraySheBeiData != null && arraySheBeiData.size() > 0){
					tv_ssyh.setText(((SheBeiData) arraySheBeiData.get(0)).belongUser);
					tv_sbh.setText(((SheBeiData) arraySheBeiData.get(0)).shebeiNumber);
					tv_ktsj.setText(((SheBeiData) arraySheBeiData.get(0)).createTime);
					tv_fwdq.setText(((SheBeiData) arraySheBeiData.get(0)).overTime);
					
					et_sbmc.setText(((SheBeiData) arraySheBeiData.get(0)).shebeiName);
					et_sbdh.setText(((SheBeiData) arraySheBeiData.get(0)).shebeiPhone);
					et_lxr.setText(((SheBeiData) arraySheBeiData.get(0)).contactMan);
					et_lxdh.setText(((SheBeiData) arraySheBeiData.get(0)).contactPhone);
					et_remark.setText(((SheBeiData) arraySheBeiData.get(0)).remark);
					
				}else
					TestActivityGroup.showToast("加载数据失败,请重试");
				break;
			case 2:
				if(_proProgressDialog != null)
					_proProgressDialog.dismiss();
				
				// isSuccess is set by the update thread before it posts code 2, so the handler
				// reads the result of that call.
				if(isSuccess){
					TestActivityGroup.showToast("修改成功");
					finish();
				}else
					TestActivityGroup.showToast("修改失败");
				break;
			}
		}
	};

	private void findView(){
		tv_ssyh = (TextView) findViewById(R.id.tv_ssyh);
		tv_sbh = (TextView) findViewById(R.id.tv_sbh);
		tv_ktsj = (TextView) findViewById(R.id.tv_ktsj);
		tv_fwdq = (TextView) findViewById(R.id.tv_fwdq);
		
		et_sbmc = (EditText) findViewById(R.id.et_sbmc);
		et_sbdh = (EditText) findViewById(R.id.et_sbdh);
		et_lxr = (EditText) findViewById(R.id.et_lxr);
		et_lxdh = (EditText) findViewById(R.id.et_lxdh);
		et_remark = (EditText) findViewById(R.id.et_remark);
		
		ic_menu_refresh = (ImageView) findViewById(R.id.ic_menu_refresh);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		
		iv_return.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		ic_menu_refresh.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		tv_title.setText("设备详情");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shebeiinfo_activity);
		
		bundle = this.getIntent().getExtras();
		objectID = bundle.getString("ObjectID");
		objectType = bundle.getString("ObjectType");
		
		objectList = new ObjectList(sheBeiData);
		// An empty ID starts no fetch, so the fields stay blank until refresh is pressed.
		if(!objectID.equals("")){
			if(oldObjectID.equals(objectID)){
				if(arraySheBeiData != null){
					if(arraySheBeiData.size() > 0)
						handler.sendEmptyMessage(1);
				}else{
					getsInfoThread = new getSheBeiInfoThread();
					getsInfoThread.start();
				}
			}else{
				getsInfoThread = new getSheBeiInfoThread();
				getsInfoThread.start();
			}
		}
		
		findView();
	}

	
	private class getSheBeiInfoThread extends Thread {
		public void run() {
			handler.sendEmptyMessage(0);
			
			try {
				// Picks one of two fetch methods by SDK level: below API 14 (ICE_CREAM_SANDWICH)
				// it calls getSheBeiData, otherwise getSheBeiData1.
				if(TestActivityGroup.sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					arraySheBeiData = objectList.getSheBeiData(objectID);
				}else{
					arraySheBeiData = objectList.getSheBeiData1(objectID);
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				arraySheBeiData = null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				arraySheBeiData = null;
			} catch (IOException e) {
				e.printStackTrace();
				arraySheBeiData = null;
			}
			
			// Sent even when the fetch threw, which leaves the list null (not another device's).
			// The dialog is then dismissed and the failure toast appears if the list is null or
			// empty.
			handler.sendEmptyMessage(1);
			getsInfoThread = null;
		}
	}
	
	private class updateSheBeiInfoThread extends Thread {
		public void run() {
			try {
				handler.sendEmptyMessage(0);
				
				// The edit fields are read here on the worker thread and each value is trimmed, so
				// spaces typed around a value are not sent.
				isSuccess = objectList.UpdateSheBeiData(objectID,et_sbmc.getText().toString().trim(),
						objectType,et_sbdh.getText().toString().trim(),et_lxr.getText().toString().trim(),
						et_lxdh.getText().toString().trim(),et_remark.getText().toString().trim());
				
				handler.sendEmptyMessage(2);
				uInfoThread = null;
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// On a failed call, isSuccess keeps its earlier value, but code 2 is still posted
				// so the progress dialog is dismissed.
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_return:
			finish();
			break;
		case R.id.btn_ok:
			// A name that is blank after trimming is rejected before any thread starts; the other
			// fields may be empty.
			if(!et_sbmc.getText().toString().trim().equals("")){
				uInfoThread = new updateSheBeiInfoThread();
				uInfoThread.start();
			}else
				TestActivityGroup.showToast("设备名称不能为空");
			break;
		case R.id.ic_menu_refresh:
			// Refresh always starts a new fetch, whatever is already cached, and overwrites the
			// shared list.
			getsInfoThread = new getSheBeiInfoThread();
			getsInfoThread.start();
			break;
		case R.id.btn_cancel:
			// Leaves without saving; edits already typed into the fields are discarded.
			finish();
			break;
		}
	}
}
