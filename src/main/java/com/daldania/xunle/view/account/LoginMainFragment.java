/*
 * Landing screen for login and registration that shows a badge with the number of unread feedback
 * replies. The count comes from the per-user preference "umengFbNum". It is re-read on every
 * resume and whenever the host's MESSAGE_NOTICE_ACTION broadcast arrives. The receiver is
 * registered on the host activity in onAttach and removed in onDetach, so updates arrive only
 * while the fragment is attached. The host must be a LoginMainActivity because of the cast in
 * onAttach.
 */
package com.daldania.xunle.view.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.view.setting.TipsUtils;

/**
 * 登录、注册的主页面
 * 
 */
public class LoginMainFragment extends AbstractFragment{

	private LoginMainActivity loginMainActivity;
	private RelativeLayout relativeLayout;
	
	private TextView tipsTextView; // 显示提示数量
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	public void onAttach(Activity activity) {
		// The host is stored before registering the receiver, because registration goes through
		// it.
		loginMainActivity = (LoginMainActivity)activity;
		registerBroadcastReceiver();
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.loginmain_fragment, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		
		initMsgNum();
		
		super.onResume();
	}
	
	//设置反馈show数量
	private void initMsgNum() {
		// Uses the same key that LoginMainActivity's sync listener writes, so the badge matches
		// the count it broadcasts.
		int fbCount = PreferenceHelper.getInt(userMediator.getUserId(), "umengFbNum", 0);
		TipsUtils.showTipsCountView(fbCount, tipsTextView);
	}
	
	private void initView(View view) {

		relativeLayout = (RelativeLayout) view.findViewById(R.id.login_main_linear);
		Bitmap bitmap = BitmapUtil.loadBitmap(loginMainActivity, R.drawable.login_bg);
		// The background is decoded through BitmapUtil and wrapped as a drawable.
		relativeLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
		
		tipsTextView = (TextView)view.findViewById(R.id.tips_text);
	}
	
	@Override
	public void onDetach() {
		unRegisterBroadcastReceiver();
		super.onDetach();
	}

	/**
	 * 广播接收器
	 */
	private void registerBroadcastReceiver() {
		// One receiver object is kept across attach cycles; a fresh filter is built and registered
		// on every attach.
		if (null == broadcastReceiver){
			broadcastReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					initMsgNum();
				}
			};
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(UserMediator.MESSAGE_NOTICE_ACTION);
		loginMainActivity.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	private void unRegisterBroadcastReceiver() {
		// Must pair with the registration in onAttach; the same receiver instance is removed from
		// the host.
		loginMainActivity.unregisterReceiver(broadcastReceiver);
		
	}
}
