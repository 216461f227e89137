/*
 * Shows one local help page in a WebView, chosen by the TypeData extra.
 */
package com.talsatra.posonline.baidu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.talsatra.posonline.baidu.R;

/**
 * One help page: TypeData "1" 功能介绍, "2" 使用向导, "3" 许可协议, from the app's assets.
 */
public class MyWebView extends Activity
{
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		mWebView = (WebView) findViewById(R.id.myWebView);
		// The extra goes into the file name as it is, so TypeData 2 loads help2.html. Without the
		// extra, Java's string concatenation gives helpnull.html.
		mWebView.loadUrl("file:///android_asset/help" + getIntent().getStringExtra("TypeData") + ".html");
	}
}
