/*
 * Screen for changing the account password. A confirm click checks the three fields locally, shows
 * a progress dialog and calls userMediator.updatePassword on a background thread. The outcome
 * returns to the main thread through mHandler. Success shows a toast and closes the screen;
 * failure shows the exception message.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.view.AbstractActivity;

/**
 * 功能：修改密码Activity
 * 
 */
public class PasswordModifyActivity extends AbstractActivity {

	private Context context = this;
	private UserMediator userMediator;

	private TextView title_bar_centerTextview;

	private EditText oldPasswordView;
	private EditText newPasswordView;
	private EditText confirmPasswordView;

	private static final int MSG_MODIFY_SUCCESS = 0;
	private static final int MSG_MODIFY_ERROR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_modify_activity);
		initView();
		// Fetched in onCreate, before any click can reach onClickConfirm, which depends on it.
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
	}

	private void initView() {
		title_bar_centerTextview = (TextView) findViewById(R.id.title_bar_centerTextview);
		title_bar_centerTextview.setText(getString(R.string.setting_password_modify));

		oldPasswordView = (EditText) findViewById(R.id.edittext_old);
		newPasswordView = (EditText) findViewById(R.id.edittext_new);
		confirmPasswordView = (EditText) findViewById(R.id.edittext_confirm);
	}

	public void onClickBack(View v) {
		finish();
	}

	public void onClickConfirm(View v) {
		final String oldPassword = oldPasswordView.getText().toString();
		final String newPassword = newPasswordView.getText().toString();
		String confirmPassword = confirmPasswordView.getText().toString();

		// Checks run in this order, and the first failure stops the rest: an old and new password
		// of "abc123" gives the same-password tip even when the confirmation also matches.
		if (oldPassword.equals(newPassword)) {
			ToastUtils.showToastRes(R.string.password_modify_tip_same, context);
			return;
		}

		if (!newPassword.equals(confirmPassword)) {
			ToastUtils.showToastRes(R.string.password_modify_tip, context);
			return;
		}

		// The length rule, with bounds 6 and 18, is applied only to the new password, after the
		// match checks.
		if (!InputValidator.isByteLengthInRange(newPassword, 6, 18)) {
			ToastUtils.showToast("密码长度须为6-18位", this);
			return;
		}

		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);

		// The mediator call runs off the main thread; its result comes back only through mHandler
		// messages.
		new Thread() {
			@Override
			public void run() {
				try {
					userMediator.updatePassword(oldPassword, newPassword);
					mHandler.sendEmptyMessage(MSG_MODIFY_SUCCESS);
				} catch (MCException e) {
					// The exception message travels as msg.obj and is shown as the error toast.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_MODIFY_ERROR, e.getMessage()));
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created without a Looper during activity construction, so it handles messages on the main
	 * thread where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes for both success and error.
			ProgressDialogHelper.dismissProgress();

			switch (msg.what) {
			case MSG_MODIFY_SUCCESS:
				ToastUtils.showToastRes(R.string.setting_password_modify_success, context);
				finish();
				break;
			case MSG_MODIFY_ERROR:
				ToastUtils.showToast((String) msg.obj, context);
				break;
			}
		}
	};
}
