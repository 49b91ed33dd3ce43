/*
 * Collects free-text feedback, checks it against a byte-length limit, and sends it through
 * UserMediator.reportAction on a new thread. The handler thanks the user and closes the screen on
 * success, or shows the exception message on failure.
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
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.view.AbstractActivity;

public class FeedbackContentActivity extends AbstractActivity {
	private EditText feedbackView;
	private UserMediator userMediator;
	private Context context = this;
	private TextView feedbackTextView;
	/**
	 * MSG_SUCCESS is 0 here, unlike the exchange screens where it is 1; only this class's handler
	 * reads these codes.
	 */
	private static final int MSG_SUCCESS = 0;
	private static final int MSG_FAIL = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		initView();
	}

	private void initView() {
		feedbackView = (EditText) findViewById(R.id.edittext_feedback);
		feedbackTextView = (TextView) findViewById(R.id.feedbackTextView);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				ToastUtils.showToast("感谢您的反馈", context);
				finish();
				break;
			case MSG_FAIL:
				// obj holds the MCException message that the worker attached with obtainMessage.
				ToastUtils.showToast(msg.obj.toString(), context);
				break;

			default:
				break;
			}
		}
	};

	public void onClickBack(View view) {
		finish();
	}

	public void onClickConfirm(View view) {

		final String feedback = feedbackView.getText().toString();
		// The limit is counted in bytes, up to 300; longer text only shows the limit tip and
		// nothing is sent.
		if (!InputValidator.isByteLengthWithin(feedback, 300)) {
			ToastUtils.showToastRes(R.string.feedback_max_tip, context);
		} else {
			// reportAction runs off the main thread, and its result comes back only through
			// handler messages.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						userMediator.reportAction(feedback);
						handler.sendEmptyMessage(MSG_SUCCESS);
					} catch (MCException e) {
						handler.sendMessage(handler.obtainMessage(MSG_FAIL,
								e.getMessage()));
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
