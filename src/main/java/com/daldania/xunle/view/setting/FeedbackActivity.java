/*
 * Shows the web page given by the "url" and "title" extras in a WebView with JavaScript and zoom
 * enabled. It exposes a bridge named "android" that page script can call to show a toast or open
 * ConversationActivity. A receiver registered in onCreate reloads the page on "SendLuckDraw" and
 * calls the page's shareSuccess function on the share-success action. onDestroy detaches and
 * destroys the WebView and unregisters that receiver.
 */
package com.daldania.xunle.view.setting;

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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.fb.a_2;
import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.ProgressWebView;
import com.daldania.xunle.view.umeng.ConversationActivity;

public class FeedbackActivity extends AbstractActivity {

	protected static final String TAG = "WebviewActivity";
	private ProgressWebView webview;
	private Context context = this;
	private String url;
	private String title;
	private TextView titleTextView;
	private RelativeLayout layout;
	private MyBroadCastReceiver broadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Either extra may be absent, in which case getStringExtra returns null for the page
		// address and the title.
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		initView();
		initWebView();
		registerBroadReceiver();

	}

	/**
	 * This method is also called again from the receiver, so each call reapplies the settings,
	 * adds the bridge and a new client, and then reloads url.
	 */
	private void initWebView() {
		titleTextView.setText(title);
		WebSettings webSettings = webview.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		// Methods of this object that are marked @JavascriptInterface become callable from page
		// script as android.showToast(...) or android.intentToFeedback().
		webview.addJavascriptInterface(new JavaScriptinterface(this), "android");
		webSettings.setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default result lets the WebView load the link itself instead of handing it
				// to another app.
				return super.shouldOverrideUrlLoading(view, url);

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

		});

		webview.loadUrl(url);
	}

	private void initView() {
		layout = (RelativeLayout) findViewById(R.id.layout);
		webview = (ProgressWebView) findViewById(R.id.webview);
		titleTextView = (TextView) findViewById(R.id.title);
	}

	public void onClickBack(View view) {
		finish();
	}

	public void onClickFeedback(View view) {
		new a_2(context).f();
	}

	/**
	 * The WebView invokes these methods on its own background thread, not on the main thread.
	 */
	class JavaScriptinterface {
		private Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptinterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the web page */
		@JavascriptInterface
		public void showToast(String toast) {
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public void intentToFeedback() {
			Intent intent = new Intent(mContext, ConversationActivity.class);
			// The intent is started through the outer activity; mContext is only used to build it.
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		// The view is removed from the layout before destroy so that it is no longer attached;
		// clearCache(true) also deletes the disk cache.
		if (webview != null) {
			layout.removeView(webview);
			webview.clearCache(true);
			webview.destroy();
		}
		// This pairs with registerBroadReceiver in onCreate, because unregistering a receiver that
		// was never registered throws.
		unRegisterBroadReceiver();
		super.onDestroy();
	}

	private void registerBroadReceiver() {
		broadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("SendLuckDraw");
		filter.addAction("com.daldania.xunle.SHARE_SUCCESS");
		registerReceiver(broadCastReceiver, filter);
	}

	private void unRegisterBroadReceiver() {
		unregisterReceiver(broadCastReceiver);
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The actions are compared as plain strings; "SendLuckDraw" reruns initWebView, which
			// reloads the page.
			if (intent.getAction().equals("SendLuckDraw")) {
				Log.i(TAG, "------------------get broadcast");
				initWebView();
			} else if (intent.getAction().equals("com.daldania.xunle.SHARE_SUCCESS")) {
				// The javascript: URL runs shareSuccess(true) inside the page that is currently
				// loaded.
				webview.loadUrl("javascript:shareSuccess(true)");
			}
		}

	}

}
