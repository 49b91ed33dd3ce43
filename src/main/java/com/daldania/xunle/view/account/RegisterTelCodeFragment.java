/*
 * Drives phone-number registration: the user asks for an SMS code, then submits phone, code and
 * password to create an account. Clicks are handled on the UI thread. Network calls run as
 * Runnables on the framework executor and report back to mHandler as Messages, whose what code
 * picks a toast or the move to RegisterProfileActivity. A TimeCount ties the resend button to a
 * 60-second countdown, and onStop and onResume carry its remaining seconds across stops through
 * PreferenceHelper under COUNT_TIME and CURRENT_TIME. Clicks for which UnicodeUtil.isFastClick
 * returns true are ignored.
 */
package com.daldania.xunle.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.core.util.StringUtils;
import com.umeng.analytics.b_2;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.core.api.ApiEndpoints;
import com.daldania.xunle.netstate.NetStateListener;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.view.common.WebviewActivity;

/**
 * 手机注册
 *
 */
public class RegisterTelCodeFragment extends AbstractFragment
		implements View.OnClickListener, NetStateListener {

	/**
	 * Message what codes for mHandler: the captcha-validation codes report the registration
	 * request, and the send codes report the SMS code request.
	 */
	private static final int VALIDATE_CAPTCHA_SUCCESS = 1;
	private static final int VALIDATE_CAPTCHA_FAILURE = -1;
	private static final int SEND_CAPTCHA_SUCCESS = 2;
	private static final int SEND_CAPTCHA_ERROR = 3;

	private EditText telEditText;
	private EditText vefyEditText;
	private EditText passwordEditText;
	private String telephone;

	private Button timeButton;

	private TextView nextText;
	private CheckBox labalCheck;
	private TextView protolText;
	private TimeCount timeCount;

	/**
	 * Filled in by sendValidate on the UI thread and read by RegisterDataRunnable on an executor
	 * thread; fields it never sets, such as sex, nickname and fromFlag, are sent with whatever the
	 * bean already holds.
	 */
	private RegisterUserBean registerUserBean = new RegisterUserBean();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		b_2.b(loginMainActivity, "register_bitmap_validate");
		View view = inflater.inflate(R.layout.register_telcode_fragment, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		netStateMediator.addListener(this);
	}

	@Override
	public void onResume() {
		long cachetime = PreferenceHelper.getLong2("COUNT_TIME", 60);
		long time = PreferenceHelper.getLong2("CURRENT_TIME", System.currentTimeMillis());

		long curTime = System.currentTimeMillis();
		// Milliseconds since onStop saved CURRENT_TIME; with no saved value the default is now, so
		// this is about zero.
		long nextTime = curTime - time;

		//如果倒计时小于60秒，符合条件就是继续接着60秒倒计时没走完（此时如果倒计时小于1分钟，则用计算出来的值进行倒计时），
		//否则说明，此时应该是倒计时时间已经结束，就从60秒开始倒计时
		if (cachetime < 60) {
			// A saved count below 60 means a countdown was running at onStop, so it resumes for
			// the seconds left minus the time away, e.g. 45 s left and 10 s away gives 45000 -
			// 10000 = 35000 ms. If the time away exceeds what was left, the duration is not
			// positive and CountDownTimer.start calls onFinish at once, re-enabling the button.
			timeCount = new TimeCount(cachetime * 1000 - nextTime, 1000, timeButton);
			timeCount.start();
		} else {
			// Created but not started, so the button stays clickable; onStop needs a non-null
			// timer to read and cancel.
			timeCount = new TimeCount(60 * 1000, 1000, timeButton);
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onStop() {
		// Saves when the countdown stopped and how many seconds the button still showed;
		// getTimeNum gives 60 when no countdown text is shown, which onResume reads as no
		// countdown pending.
		PreferenceHelper.saveLong("CURRENT_TIME", System.currentTimeMillis());
		PreferenceHelper.saveLong("COUNT_TIME", timeCount.getTimeNum());
		timeCount.cancel();
		super.onStop();
	}

	private void initView(View view) {
		telEditText = (EditText) view.findViewById(R.id.register_tel);
		vefyEditText = (EditText) view.findViewById(R.id.register_tel_code);
		timeButton = (Button) view.findViewById(R.id.register_tel_refresh);
		timeButton.setOnClickListener(this);
		passwordEditText = (EditText) view.findViewById(R.id.register_password);

		TextView centerText = (TextView) view.findViewById(R.id.title_bar_centerTextview);
		centerText.setText("手机号码注册");
		view.findViewById(R.id.send_register_tel_code).setOnClickListener(this);

		nextText = (TextView) view.findViewById(R.id.title_bar_rightTextview);
		nextText.setVisibility(View.GONE);

		labalCheck = (CheckBox) view.findViewById(R.id.checkbox_label);
		protolText = (TextView) view.findViewById(R.id.protol_textview);
		protolText.setOnClickListener(this);
	}


	/**
	 * 发送验证码
	 */
	private void sendCaptcha() {
		// Kept in a field because SendCaptcha reads it on the executor thread; a blank number
		// sends nothing.
		telephone = telEditText.getText().toString().trim();
		if (!StringUtils.isBlank(telephone)) {
			AppUtils.getFramework().getExecutor().submit(new SendCaptcha());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.register_tel_refresh:
				if (!UnicodeUtil.isFastClick()) {
					String tel = telEditText.getText().toString();
					if (InputValidator.isBlank(tel)) {
						ToastUtils.showToastRes(R.string.verify_telephone,
								getActivity());
						return;
					} else if (InputValidator.validatePhoneNumber(getActivity(), tel)) {
						// The countdown starts before the request so the button is disabled while
						// the code is sent; a failed send does not stop it.
						hideInputMethod(this);
						timeCount = new TimeCount(60 * 1000, 1000, timeButton);
						timeCount.start();
						sendCaptcha();
					}
				}
				break;
			case R.id.send_register_tel_code:
				if (!UnicodeUtil.isFastClick()) {
					// Registration proceeds only after the agreement checkbox is ticked.
					if (labalCheck.isChecked()) {
						sendValidate();
					} else {
						String message = "请先阅读并同意《用户协议》";
						ToastUtils.showToast(message, loginMainActivity);
					}
				}
				break;
			case R.id.protol_textview:
				Intent intent = new Intent(loginMainActivity, WebviewActivity.class);
				String url = ApiEndpoints.clientIndexUrl();
				intent.putExtra("url", url);
				intent.putExtra("title", "寻乐协议");
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	private void changeProfileFragment() {
		Intent intent = new Intent();
		intent.setClass(loginMainActivity, RegisterProfileActivity.class);
		startActivity(intent);

	}

	@Override
	public void onConectionChanged(boolean isConnected) {
		// code 监听网络状态
	}

	@Override
	public void onGpsChanged(boolean isConnected) {
		// code 监听GPS状态
	}

	private void sendValidate() {
		hideInputMethod(this);
		String tel = telEditText.getText().toString().trim();
		String verifyCode = vefyEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();
		// Checks run in order and stop at the first failure: empty code, empty password, then a
		// password byte length outside 6 to 18.
		if (StringUtils.isBlank(verifyCode)) {
			ToastUtils.showToast("验证码为空", loginMainActivity);
		} else if (StringUtils.isBlank(password)) {
			ToastUtils.showToast("密码为空", loginMainActivity);
		} else if (!InputValidator.isByteLengthInRange(password, 6, 18)) {
			ToastUtils.showToast("密码长度须为6-18位", getActivity());
		} else {
			registerUserBean.setTelephone(tel);
			registerUserBean.setCaptcha(verifyCode);
			registerUserBean.setPassword(password);
			// mHandler dismisses this dialog when the runnable reports back.
			ProgressDialogHelper.showProgress("正在注册，请稍候...", getActivity());
			AppUtils.getFramework().getExecutor().submit(new RegisterDataRunnable());
		}
	}

	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			// dispatchMessage is overridden, so every message dismisses the progress dialog,
			// including send-code results for which none was shown.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
				case VALIDATE_CAPTCHA_FAILURE:
					ToastUtils.showToast((String) msg.obj, loginMainActivity);
					break;
				case VALIDATE_CAPTCHA_SUCCESS:
					changeProfileFragment();
					break;
				case SEND_CAPTCHA_SUCCESS:

					ToastUtils.showToast((String) msg.obj, loginMainActivity);
					break;
				case SEND_CAPTCHA_ERROR:
					// The error payload is an int code from MCException rather than text, so it
					// goes to showErrorToast instead of showToast.
					int error = (Integer) msg.obj;
					ToastUtils.showErrorToast(error, loginMainActivity);
				default:
					break;
			}
		}
	};

	private class RegisterDataRunnable implements Runnable {

		@Override
		public void run() {
			try {
				if (registerUserBean != null) {
					registerByTelephone();
				}
				// Reached only when registerFull returns without throwing; an MCException skips
				// this and posts its message as a failure instead.
				mHandler.sendEmptyMessage(VALIDATE_CAPTCHA_SUCCESS);
			} catch (MCException e) {
				e.printStackTrace();
				mHandler.sendMessage(mHandler.obtainMessage(VALIDATE_CAPTCHA_FAILURE, e.getMessage()));
			}
		}

		private void registerByTelephone() throws MCException {
			int param = 1;
			int fromFlag = registerUserBean.getFromFlag();
			String openId = "";
			String authId = "";
			// param + fromFlag is integer addition before the string join, so type is 1 +
			// fromFlag, e.g. fromFlag 0 gives 1 and fromFlag 2 gives 3.
			String type = param + fromFlag + "";
			// A type above 1, that is a positive fromFlag, sends the bean's openId and authId;
			// otherwise both stay empty strings.
			if (Integer.parseInt(type) > 1) {
				openId = registerUserBean.getOpenId();
				authId = registerUserBean.getAuthID();
			}
			userMediator.registerFull(registerUserBean.getTelephone(), registerUserBean.getPassword(), Integer.parseInt(type), registerUserBean.getCaptcha(), registerUserBean.getSex(), registerUserBean.getNickName(), "CN", registerUserBean.getAvatarUrl(), registerUserBean.getBirthday(), openId, authId);
		}
	}

	private class SendCaptcha implements Runnable {
		@Override
		public void run() {
			// Success posts a fixed text and failure posts the exception's error code; both go
			// through mHandler so the toast is shown on the handler's thread.
			android.os.Message msg = new android.os.Message();
			try {
				userMediator.sendVerifyCode(telephone);
				msg.what = SEND_CAPTCHA_SUCCESS;
				msg.obj = "验证码发送成功";
			} catch (MCException e) {
				e.printStackTrace();
				msg.what = SEND_CAPTCHA_ERROR;
				msg.obj = e.getErrorCode();
			}
			mHandler.sendMessage(msg);
		}
	}
}
