/*
 * Shows the app's installed version and lets the user check a server for a newer merchant-side
 * APK, then download it and open it. A tap on the load row first runs GetSoftVersion on a worker
 * thread. Its reply fills versionInfo, URL and isLoad, and later taps run the download runnable
 * instead. Both workers reach the UI only through mHandler message codes, and they set the shared
 * result field before sending the toast codes. The download writes posonline.apk to external
 * storage and then asks in a dialog whether to open it through PublicClass.openFile.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.R;
import com.talsatra.posonline.baidu.service.Network2;
import com.talsatra.posonline.baidu.service.PublicClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class AboutActivity extends Activity{
	private ImageView iv_return;
	private TextView tv_qcxbb,tv_banben_number;
	private TextView tx_show_versionInfo;
	private String current_version;//当前版本
	private String[] versionInfo;//服务器上商家端APK下载地址信息（版本号，URL，GXSJ，NEW_UPDATE)
	private RelativeLayout relativeLayout_load;//下载
	private ProgressDialog mProgressDialog;
	private GetSoftVersion getSoftVersion;
	/**
	 * Download address, copied from versionInfo[1] by GetSoftVersion and read by the download
	 * runnable.
	 */
	private String URL;
	private boolean isLoad=false;//服务器是否有新版本
	private TextView copyright0,copyright4;//说明
	/**
	 * Message codes: 0 closes any progress dialog, 1 and 2 open the checking and downloading
	 * spinners, 3 renders versionInfo and compares versions, and 4 and 5 toast the text in result.
	 * The handler is created on the main thread, so workers send it codes instead of touching
	 * views.
	 */
	private Handler mHandler = new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			//正常关闭对话框
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			break;
		case 1:
			//提示对话框
			mProgressDialog = ProgressDialog.show(
					AboutActivity.this, "提示", "正在检测新版本...", true,
					true);
			break;
		case 2:
			//提示对话框
			mProgressDialog = ProgressDialog.show(
					AboutActivity.this, "提示", "正在下载新版本...", true,
					true);
			break;
		case 3:
			//判断是否有新版本更新
			String latest_version = versionInfo[0];
			tx_show_versionInfo.setText("最新版本号：" + latest_version + "\n" + "发布时间：" + versionInfo[2]+"\n"+"新增功能："+versionInfo[3]);
			tx_show_versionInfo.setVisibility(View.VISIBLE);//版本更新信息
			// Compares the major, minor, then patch numbers after splitting on dots, so each
			// version needs at least three numeric parts. For current 1.2.3 and latest 1.3.0 the
			// majors tie and 2<3, so the row offers the download. For 1.2.3 against 1.2.3 every
			// part ties, so the last else labels it a re-download and prefixes the up-to-date
			// notice.
			String[] current_version_temp=current_version.split("\\.");
			String[] latest_version_temp=latest_version.split("\\.");
			if(Integer.parseInt(current_version_temp[0])<Integer.parseInt(latest_version_temp[0])){
				tv_qcxbb.setText(PosOnline.getStringById(R.string.load));
			}else if(Integer.parseInt(current_version_temp[0])>Integer.parseInt(latest_version_temp[0])){
				tv_qcxbb.setText("重新下载该版本");
				tx_show_versionInfo.setText("当前已是最新版\n"+tx_show_versionInfo.getText().toString());
			}else{
				if(Integer.parseInt(current_version_temp[1])<Integer.parseInt(latest_version_temp[1])){
					tv_qcxbb.setText(PosOnline.getStringById(R.string.load));
				}else if(Integer.parseInt(current_version_temp[1])>Integer.parseInt(latest_version_temp[1])){
					tv_qcxbb.setText("重新下载该版本");
					tx_show_versionInfo.setText("当前已是最新版\n"+tx_show_versionInfo.getText().toString());
				}else{
					if(Integer.parseInt(current_version_temp[2])<Integer.parseInt(latest_version_temp[2])){
						tv_qcxbb.setText(PosOnline.getStringById(R.string.load));
					}else{
						tv_qcxbb.setText("重新下载该版本");
						tx_show_versionInfo.setText("当前已是最新版\n"+tx_show_versionInfo.getText().toString());
					}
				}
			}
			break;
		case 4:
			// GetSoftVersion writes result before sending this code: 4 carries a server error text
			// with its prefix removed, and 5 carries the server's reason for no update.
			Toast.makeText(AboutActivity.this, result, Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(AboutActivity.this, result, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	};
	private String result = "";
	
	private void findViews(){
		tv_qcxbb=(TextView)findViewById(R.id.tv_qcxbb);
		tv_banben_number=(TextView)findViewById(R.id.tv_banben_number);
		iv_return=(ImageView)findViewById(R.id.iv_return);
		relativeLayout_load=(RelativeLayout)findViewById(R.id.load);
		tx_show_versionInfo=(TextView)findViewById(R.id.tx_show_versionInfo);
		Display display = getWindowManager().getDefaultDisplay();
		// Fixes the info box at a quarter of the screen height, for example 320 px on a 1280 px
		// display; the scrolling movement method lets longer notes scroll inside it.
		tx_show_versionInfo.setHeight(display.getHeight()/4);
		tx_show_versionInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
		copyright0=(TextView)findViewById(R.id.copyright0);
		copyright4=(TextView)findViewById(R.id.copyright4);
	}
	
	/**
	 * Sets current_version from the package's versionName, which message 3 later compares against.
	 */
	private void init() throws PackageManager.NameNotFoundException{	
		//获取当前客户端版本号
		new PublicClass(this);
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
		current_version = info.versionName;
		// Prepends the version to the label's layout text, so version 1.2.3 with a label of X
		// shows as 1.2.3(X).
		tv_banben_number.setText(current_version + "(" + tv_banben_number.getText() + ")");
	}
	
	private void setupViews() {
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relativeLayout_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isLoad stays false until a check finds an update. So the first tap checks, and a
				// tap after a successful check downloads from URL.
				if (isLoad) {
					new Thread(runnable).start();
				} else {
					getSoftVersion = new GetSoftVersion();
					getSoftVersion.start();
				}
			}
		});
		copyright4.setText(copyright4.getText() + Network2.VersionType);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// findViews must run first because setupViews and init use the view fields it fills.
		findViews();
		setupViews();
		try {
			init();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 下载新版本安装包
	 */
	private File file;
	/**
	 * Downloads the APK at URL on a worker thread, then shows the success or failure dialog from
	 * that same thread.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// a potentially  time consuming task
			Looper.prepare();
			try {
				mHandler.sendEmptyMessage(2);
					 File sdDir = Environment.getExternalStorageDirectory();
					 if(!sdDir.exists()){
					 sdDir.mkdir();
					 }
					 // The fixed name means each download overwrites the previous file. file is
					 // kept in a field so the install dialog can open it.
					 file = new File(sdDir, "posonline.apk");
					 URL url = new URL(URL);
					 HttpURLConnection httpurlconnection = (HttpURLConnection)
					 url.openConnection();
					 InputStream is = httpurlconnection.getInputStream();
					 FileOutputStream fos = new FileOutputStream(file);
					 byte[] buffer = new byte[256];//配置下载最小单位
					 int len = 0;
					 
					 httpurlconnection.connect();
					 // Status codes of 400 and above close the streams and report failure instead
					 // of saving the body.
					 if (httpurlconnection.getResponseCode()>=400) {
					 	Toast.makeText(AboutActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					 	Log.i("time", "time exceed");
					 	httpurlconnection.disconnect() ;
					 	fos.close();
					 	is.close();
					 	mHandler.sendEmptyMessage(0);
						isAnZhang(false);
				 		Looper.loop();
					 } else {
					 
					 if (is == null) {
						 return;
					 }
					 
					 // Copies up to 256 bytes per read until read stops returning bytes at the end
					 // of the stream.
					 while ((len = is.read(buffer)) > 0)                                       	 
						 fos.write(buffer, 0, len);
					 }
					 httpurlconnection.disconnect() ;
					 fos.close();
					 is.close();
					 mHandler.sendEmptyMessage(0);
					 isAnZhang(true);
					 Looper.loop();
				 } catch (Exception e) 
				 {
				 	e.printStackTrace();
				 	mHandler.sendEmptyMessage(0);
				 	isAnZhang(false);
				 	Looper.loop();
				 }
		}
	};
	
	/**
	 * On success, confirming opens the saved file; on failure, both buttons only close the dialog.
	 */
	private void isAnZhang(boolean isDownload){
		if (isDownload) {
			System.out.print("OK");
			new AlertDialog.Builder(this).setTitle("提示").setMessage("下载完成，是否安装?").setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					PublicClass.openFile(file);
				}
			}).setNegativeButton("取消", new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			System.out.print("NO");
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("下载失败，请重新下载").setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setNegativeButton("取消", new AlertDialog.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}
			
	}
	
	/**
	 * 商家端APK升级：获取服务器上该app版本号、发布时间、下载地址
	 */
    private class GetSoftVersion extends Thread {

    	@Override
    	public void run() {
    		// Shows the checking spinner, then calls the server synchronously on this thread; IO
    		// and JSON failures are only logged.
    		mHandler.sendEmptyMessage(1);
    		try {
    			Bundle extra = Network2.getSoftVersion(Network2.VersionType);
    			mHandler.sendEmptyMessage(0);
    			if (extra != null) {
    				// A Result beginning with error: marks a failure, and substring(6) drops those
    				// six characters, so error:timeout becomes timeout.
    				if (extra.getString("Result").startsWith("error:")) {
    					result = extra.getString("Result")
    							.substring(6);
    					mHandler.sendEmptyMessage(4);
    				} else if (extra.getString("Result").equals("0")) {
    					isLoad = false;
    					result = extra.getString("Reason");
    					mHandler.sendEmptyMessage(5);
    				} else {
    					//应用升级标志
    			    	versionInfo=extra.getStringArray("versionInfo");
    			    	URL = versionInfo[1];
   	 			    	mHandler.sendEmptyMessage(3);	    			    	
   			    	 	// Set after message 3 is queued, so the next tap on the load row
   			    	 	// downloads.
   			    	 	isLoad = true;
    				}
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}

    }

	protected void onDestroy() {
		tx_show_versionInfo.setVisibility(View.GONE);
		super.onDestroy();
	}
}
