/*
 * Shows a rule or info page in a WebView. The "TYPE" extra picks the title, and the "CODE" extra
 * (default 0) picks which rule URL initData fetches with a GET. On success, the response's
 * post_content HTML is loaded into the WebView configured in initView.
 */
package com.dralalix.course.activity;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lidroid.xutils.http.client.HttpRequest;
import com.dralalix.course.R;
import com.dralalix.course.util.URLManager;
import com.galnelix.base.ZwyActivity;
import com.galnelix.base.net.ZwyRequestNet;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebViewActivity extends ZwyActivity {

	private String intentTYPE = "";
	private int intentCODE = 0;
	private WebView webview;
	
	@Override
	public void setContentView() {
		setContentView(R.layout.aboutus);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initView() {
		intentTYPE = getIntent().getStringExtra("TYPE");
		intentCODE = getIntent().getIntExtra("CODE", 0);
		
		// Only the five listed TYPE values set a title; any other value leaves the title
		// unchanged.
		if(intentTYPE.equals("aboutus")){
			setTitle("关于我们");
		} else if(intentTYPE.equals("function")){
			setTitle("功能介绍");
		} else if(intentTYPE.equals("protocol")){
			setTitle("用户协议");
		} else if(intentTYPE.equals("help")){
			setTitle("使用帮助");
		} else if(intentTYPE.equals("red")){
			setTitle("红包规则");
		}
		
		goback(true);
		webview = (WebView) findViewById(R.id.webview);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		webview.getSettings().setBlockNetworkImage(false);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setDefaultFontSize(16);
		webview.getSettings().setDefaultTextEncodingName("UTF-8"); //设置页面编码 
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// Called last so that the WebView is found and configured before the response can load
		// content into it.
		initData();
	}
	
	private void initData(){
		mythread.execute(new ZwyRequestNet(WebViewActivity.this, false) {
			
			@Override
			public void run() {
				// No query parameters are sent, so the page is chosen only by intentCODE through
				// URLManager.getRuleURL.
				ZwyHTTPRequest(HttpRequest.HttpMethod.GET, URLManager.getRuleURL(intentCODE), null,false);
			}
			
			@Override
			public void getSuccessResult(JSONArray dataarr, JSONObject datastr,String msg) {
				// The page body is the "post_content" field, given as HTML text in UTF-8, so a '#' or
				// '%' in it is shown as written.
				webview.loadDataWithBaseURL(null, datastr.optString("post_content"), "text/html", "utf-8", null);
			}
		});
	}
}
