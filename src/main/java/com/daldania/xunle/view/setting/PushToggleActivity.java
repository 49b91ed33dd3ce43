/*
 * Screen with four toggles for push notification preferences. The initial states come from the
 * current user's counts, where a value of exactly 1 means on. Each later change records an option
 * name and a 0/1 flag in shared fields, then starts a thread that sends them through
 * userMediator.updateActionCount. Listeners are attached only after the initial states are set.
 */
package com.daldania.xunle.view.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.AbstractActivity;

public class PushToggleActivity extends AbstractActivity implements
		CompoundButton.OnCheckedChangeListener {

	private TextView titleTextView;
	private ToggleButton isSayHiToggle;
	private ToggleButton isMsgToggle;
	private ToggleButton isGiftToggle;
	private ToggleButton isActToggle;
	private UserMediator userMediator;
	/**
	 * Shared with SubmitConfigThread, which reads it when the thread runs, not when it starts.
	 */
	private String option = "msg";
	private int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_message_toggle_activity);
		MainApplication.configureLogging().registerActivity(this);
		initMediator();
		initView();
		initData();
		// Binding comes after initData because setChecked on a toggle with a listener would
		// trigger a submission for every initial value.
		bindListener();
	}

	/**
	 * 初始化数据中间件
	 * */
	private void initMediator() {
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
	}

	/**
	 * 初始化视图
	 * */
	private void initView() {
		this.titleTextView = (TextView) findViewById(R.id.title_bar_centerTextview);
		this.titleTextView.setText("推送通知");
		this.isSayHiToggle = (ToggleButton) findViewById(R.id.toggle_notice);
		this.isMsgToggle = (ToggleButton) findViewById(R.id.toggle_msg);
		this.isGiftToggle = (ToggleButton) findViewById(R.id.toggle_gift);
		this.isActToggle = (ToggleButton) findViewById(R.id.toggle_system_notice);
	}

	private void initData() {
		User userInfo = userMediator.getCurrentUser();
		// With no current user, the toggles keep whatever state the layout gives them.
		if (userInfo != null) {
			initToggle(userInfo);
		}
	}

	private void initToggle(User userInfo) {
		// Only a count of exactly 1 turns the toggle on; 0 or 2 both leave it off.
		boolean isSayHi = userInfo.getFansCount() == 1 ? true : false;
		isSayHiToggle.setChecked(isSayHi);
		boolean isMsg = userInfo.getFollowCount() == 1 ? true : false;
		isMsgToggle.setChecked(isMsg);
		boolean isGift = userInfo.getCoinCount() == 1 ? true : false;
		isGiftToggle.setChecked(isGift);
		boolean isAct = userInfo.getTopicCount() == 1 ? true : false;
		isActToggle.setChecked(isAct);
	}

	private void bindListener() {
		isMsgToggle.setOnCheckedChangeListener(this);
		isSayHiToggle.setOnCheckedChangeListener(this);
		isGiftToggle.setOnCheckedChangeListener(this);
		isActToggle.setOnCheckedChangeListener(this);
	}

	/**
	 * 返回
	 * */
	public void onClickBack(View v) {
		onBackPressed();
	}

	/**
	 * 返回键处理
	 * */
	@Override
	public void onBackPressed() {
		finish();
	}

	private void submitConfig() {
		SubmitConfigThread submitConfigThread = new SubmitConfigThread();
		submitConfigThread.start();
	}

	public class SubmitConfigThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// Sends the option and flag values held at this moment; a faster later toggle can
				// change them before this runs.
				userMediator.updateActionCount(option, flag);
			} catch (MCException e) {
				// A failure is only printed; the toggle stays in its new position.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// For example, unchecking the gift toggle sets option "gift" and flag 0, which ends in
		// updateActionCount("gift", 0).
		if (buttonView == isSayHiToggle) {
			option = "sayhi";
		} else if (buttonView == isMsgToggle) {
			option = "msg";
		} else if (buttonView == isGiftToggle) {
			option = "gift";
		} else if (buttonView == isActToggle) {
			option = "act";
		}
		if (isChecked) {
			flag = 1;
		} else {
			flag = 0;
		}
		submitConfig();
	}
}
