/*
 * Adapts the Tencent IUiListener callbacks to a Handler. Each callback posts a message unless
 * cancel() has been called, and the handler then passes the result to the subclass's doComplete,
 * or logs the error or the cancel. The Handler is built with the no-argument constructor, so it
 * binds to the looper of the thread that creates the listener, and doComplete runs on that thread.
 * The context and scope are only stored.
 */
package com.daldania.xunle.view.account;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.daldania.xunle.core.DebugLog;

import org.json.JSONObject;

public abstract class BaseUIListener implements IUiListener {
	
	protected static final String TAG = "BaseUIListener";

	/**
	 * These codes are the msg.what values that select the branch in handleMessage.
	 */
	private static final int ON_COMPLETE = 0;
	private static final int ON_CANCEL = 2;
	private static final int ON_ERROR = 1;
	
	/**
	 * Once cancel() sets this flag nothing clears it, so every later callback is dropped. Messages
	 * that were already posted are still delivered.
	 */
	private boolean mIsCaneled;
	protected abstract void doComplete(JSONObject values);
	
	private String mScope;
	private Context mContext;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ON_COMPLETE:
					// This cast assumes onComplete received a JSONObject; any other type throws
					// ClassCastException on the handler's thread.
					JSONObject jsonObj = (JSONObject) msg.obj;
					doComplete(jsonObj);
					break;
				case ON_ERROR:
					UiError obj = (UiError) msg.obj;
					DebugLog.logError(TAG, "errorMsg:" + obj.errorMessage
							+ "errorDetail:" + obj.errorDetail);
					break;
				case ON_CANCEL:
					DebugLog.logError(TAG, "onCancel");
					break;
			}
		}
	};
	
	
	public BaseUIListener(Context mContext) {
		super();
		this.mContext = mContext;
	}
	
	public BaseUIListener(Context mContext,String scope) {
		super();
		this.mContext = mContext;
		mScope = scope;
	}
	
	public void cancel(){
		mIsCaneled = true;
	}
		 @Override
		 public void onComplete(Object info) {
		 	DebugLog.logDebug(TAG, "onComplete");
		 	// The flag is checked when the callback arrives, not when the message is handled.
		 	if (!mIsCaneled) {
		 		Message msg = mHandler.obtainMessage();
			 	msg.what = ON_COMPLETE;
			 	msg.obj = info;
			 	mHandler.sendMessage(msg);
		 	}
		 	
		 }

		 @Override
		 public void onError(UiError e) {
		 	DebugLog.logDebug(TAG, "onError");
		 	if (!mIsCaneled) {
		 		Message msg = mHandler.obtainMessage();
			 	msg.what = ON_ERROR;
			 	msg.obj = e;
			 	mHandler.sendMessage(msg);
		 	}
		 	
		 }

		 @Override
		 public void onCancel() {
		 	DebugLog.logDebug(TAG, "onCancel");
		 	if (!mIsCaneled) {
			 	Message msg = mHandler.obtainMessage();
			 	msg.what = ON_CANCEL;
			 	mHandler.sendMessage(msg);
		 	}
		 }

		 public Context getmContext() {
			return mContext;
		}

		public void setmContext(Context mContext) {
			this.mContext = mContext;
		}


	 
}
