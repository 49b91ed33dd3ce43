/*
 * Started service that runs a countdown and broadcasts the remaining time. Each onStartCommand
 * creates and starts a new TimeCount of totalTime milliseconds that ticks every second. Each tick
 * and the finish send a broadcast carrying "time" in whole seconds and "phoneNum", with an action
 * chosen by mType. The settings are static fields, so values set through setValue or setTotalTime
 * on any instance before the service starts are seen by the timer.
 */
package com.daldania.xunle.view.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.widget.Button;

public class CountTimeService extends Service {
  
	public static final String TIME_CHANGED_ACTION = "TIME_CHANGED_ACTION";
	public static final String TIME_CHANGED_ACTION_REGISTER = "TIME_CHANGED_ACTION_REGISTER";
	public static final String TIME_CHANGED_ACTION_FINDTPWD = "TIME_CHANGED_ACTION_FINDTPWD";
	public static final String TIME_CHANGED_ACTION_BIND_PHONE = "TIME_CHANGED_ACTION_BIND_PHONE";
    
    private CountTimeService.TimeCount timeCount;
    private static final int TOTAL_COUNT_TIME = 60000;
    /**
     * The value is passed to CountDownTimer as milliseconds, including a value set through
     * setTotalTime; the default is 60000 ms.
     */
    private static int totalTime = TOTAL_COUNT_TIME;
    private static String mPhoneNum;
    private static String mType;
    private static Context mContext;
   
	public CountTimeService() {
		super();
	}
	
	public void setValue(Context context,String phoneNum){
		mContext = context;
		mPhoneNum = phoneNum;
	}
	
	public void setValue(String type,String phoneNum){
		mType = type;
		mPhoneNum = phoneNum;
	}
	
	public static void setTotalTime(int second) {
		totalTime = second;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// timeCount is replaced on each start, and onDestroy cancels only the timer it holds at
		// that moment. START_STICKY lets the system recreate the service after it is killed, which
		// runs this method again.
		timeCount = new CountTimeService.TimeCount(totalTime, 1000);
		timeCount.start();
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if (timeCount != null) {
			timeCount.cancel();
		}
		super.onDestroy();
	}
	
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public TimeCount(long millisInFuture, long countDownInterval,Button showMessageBtn) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onFinish() {
			// -1 / 1000 is 0 in integer division, so the finish broadcast carries "0".
			sendTimeChangedBroadcast(-1);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendTimeChangedBroadcast(millisUntilFinished);
		}
		
		private void sendTimeChangedBroadcast(long time){
			Bundle bundle = new Bundle();
			// Example: 59500 ms remaining becomes "59".
			bundle.putString("time", time /1000 +"");
			bundle.putString("phoneNum", mPhoneNum);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// When mType matches none of the three constants, the intent is sent with no action.
			if(TIME_CHANGED_ACTION_REGISTER.equals(mType)){
				intent.setAction(TIME_CHANGED_ACTION_REGISTER);
			}else if(TIME_CHANGED_ACTION_FINDTPWD.equals(mType)){
				intent.setAction(TIME_CHANGED_ACTION_FINDTPWD);
			}else if(TIME_CHANGED_ACTION_BIND_PHONE.equals(mType)){
				intent.setAction(TIME_CHANGED_ACTION_BIND_PHONE);
			}
			sendBroadcast(intent);
		}
	}
}
