/*
 * Shows the server's report page in a JavaScript-enabled WebView, with the user's credentials
 * appended as the query string, and covers the load with a cancelable spinner. onCreate only
 * queues the FIRST message, so the handler builds the spinner after onCreate returns.
 * MyWebViewClient dismisses the spinner when a page finishes.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talsatra.posonline.baidu.Network;
import com.talsatra.posonline.baidu.PosOnline;
import com.talsatra.posonline.baidu.R;

public class BaoBiaoActivity extends Activity {
	private WebView webview;
	private ProgressDialog p_dialog; 
	private static final int FIRST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baobiaotongji_activity);
		handler.sendEmptyMessage(FIRST);
		
		webview = (WebView)findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The query string is whatever PosOnline.getUserAndPwd returns, joined directly after the
		// question mark.
		String url = Network.PATH + "report/default.aspx?" + PosOnline.getUserAndPwd();
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what==FIRST) {
				p_dialog = new ProgressDialog(BaoBiaoActivity.this);
				p_dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
				p_dialog.setMessage("请稍后，数据加载中....");
				p_dialog.setIndeterminate(false);
				p_dialog.setCancelable(true);
		        p_dialog.show();  
			}
			
			super.handleMessage(msg);
		}
	};
	private class MyWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) { 
		     p_dialog.dismiss();  
		     super.onPageFinished(view, url); 
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			//当用超链接或者重定向时候起作用
			return false;
		}
	}

}
