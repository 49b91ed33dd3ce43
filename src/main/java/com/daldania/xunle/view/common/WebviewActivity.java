/*
 * Shows a web page whose address, title and sharing data arrive as intent extras, and links the
 * page to native code in both directions. onCreate reads the extras, then initView finds the
 * views, then initWebView configures and loads the page. Last, onCreate registers a broadcast
 * receiver that can reload the page or call into its script. Page scripts reach the activity
 * through the object exposed as android, and a tap on the download address becomes a native share
 * instead of a navigation. onDestroy tears the WebView down and unregisters the receiver.
 */
package com.daldania.xunle.view.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldania.xunle.R;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.util.ShareUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.umeng.ConversationActivity;

public class WebviewActivity extends AbstractActivity {
	
	protected static final String TAG = "WebviewActivity";
	public static final String FROM = "FROM";
	public static final int FROM_TASK = 1;
	private String url;
	private String title;
	private String shareUrl;
	private String shareText;
	private byte[] shareIcon;
	private String shareID;
	private ProgressWebView webview;
	private LinearLayout layout;
	private TextView titleTextView;
	/**
	 * Taken from the FROM extra and 0 when that extra is absent; the share button is shown only
	 * for FROM_TASK.
	 */
	private int from;
	private ShareUtil share;
	
	private MyBroadCastReceiver broadCastReceiver;

	private Context context =  this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		share=new ShareUtil(this);
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareText = getIntent().getStringExtra("shareText");
		shareIcon = getIntent().getByteArrayExtra("shareIcon");
		shareID = getIntent().getStringExtra("news_id");
		from = getIntent().getIntExtra(FROM, 0);
		// initView must run first: initWebView writes into titleTextView and webview, and initView
		// reads from, which is set just above.
		initView();
		initWebView();
		// Registered after the WebView exists, because the receiver either reloads the page or
		// runs script in it.
		registerBroadReceiver();
	}

	private void initWebView() {
		titleTextView.setText(title);
		WebSettings setting =webview.getSettings();
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setJavaScriptEnabled(true);
		// Page scripts call android.intentToFeedback() or android.showToast(msg); this bridge only
		// works because JavaScript is enabled just above.
		webview.addJavascriptInterface(new JavaScriptinterface(this), "android");
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i(TAG, "----------------------------shouldOverrideUrlLoading::"+url);
				boolean flag = false;
				// Returning true cancels the navigation, so the download address is never loaded
				// and the share sheet opens instead. Any other address goes to the default
				// handler, which returns false and lets the WebView load it.
				if (url.equals(ApiEndpoints.downloadUrl())) {
					share.shareWebpage(shareUrl, shareText);
					flag = true;
				}else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				
			}
		});
		
		webview.loadUrl(url);
	}

	private void initView() {
		layout = (LinearLayout) findViewById(R.id.layout);
		webview = (ProgressWebView) findViewById(R.id.webview);
		titleTextView = (TextView) findViewById(R.id.title);
		TextView share_textview = (TextView) findViewById(R.id.share_textview);
		if (from == FROM_TASK) {
			share_textview.setVisibility(View.VISIBLE);
		}else {
			share_textview.setVisibility(View.GONE);
		}

	}
	public void onClickBack(View view){
		finish();
		
	}
	public void onShareButtonClick(View view) {
		share.shareNews(shareUrl, shareText, shareIcon, shareID);
	}
	class JavaScriptinterface{
		private Context mContext;
		public JavaScriptinterface(Context context) {
			this.mContext = context;
		}
		/**
		 * 跳转到"意见反馈"页面
		 */
		@JavascriptInterface
		public void intentToFeedback() {
			Intent intent = new Intent(mContext, ConversationActivity.class);
			startActivity(intent);
		}
		/**
		 * 显示msg消息
		 */
		@JavascriptInterface
		public void showToast(String msg) {
			Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		if (webview != null) {
			// Detached from its parent before destroy, so the layout no longer holds a destroyed
			// view.
			layout.removeView(webview);
			webview.clearCache(true);
			webview.destroy();
		}
		
		// Pairs with the registration made in onCreate; the receiver is unregistered before the
		// activity goes away.
		unRegisterBroadReceiver();
		super.onDestroy();
	}
	
	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SendLuckDraw");
		intentFilter.addAction("com.daldania.xunle.SHARE_SUCCESS");
		registerReceiver(broadCastReceiver, intentFilter);
	}

	private void unRegisterBroadReceiver() {
		unregisterReceiver(broadCastReceiver);
	}
	private class MyBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SendLuckDraw")) {
				Log.i(TAG, "------------------get broadcast");
				// Runs the whole setup again: settings, a fresh bridge and client, and a reload of
				// the original url.
				WebviewActivity.this.initWebView();
			}else
			if (intent.getAction().equals("com.daldania.xunle.SHARE_SUCCESS")) {
				// Calls shareSuccess(true) in the script of the page that is currently loaded.
				webview.loadUrl("javascript:shareSuccess(true)");
			}
		}
	}
}
