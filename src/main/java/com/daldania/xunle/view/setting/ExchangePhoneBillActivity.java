/*
 * Lets the user trade points for phone credit of 10, 50 or 100, counting ten points per unit. A
 * tap on one of the three tiles checks the phone number and the balance, shows a progress dialog
 * and queues an ExchangePhoneBillTask on the shared thread pool. The task calls the mediator and
 * reports back through mHanlder, which closes the dialog and updates the points text. The
 * mediators are fetched from the inherited mediatorManager in onCreate, before any view is wired.
 */
package com.daldania.xunle.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.util.InputValidator;
import com.daldania.xunle.util.UnicodeUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;

public class ExchangePhoneBillActivity extends AbstractActivity implements View.OnClickListener {

	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = -1;
	/**
	 * The activity itself is kept as the context for the toasts and dialogs shown from the
	 * handler.
	 */
	private Context context = this;

	private UserMediator userMediator;

	private EditText phoneView;
	private TextView integralView;

	private FlowerTaskMediator transactionMediator;
	private RelativeLayout exchange100View, exchange10View, exchange50View;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_phonebill_layout);

		initMediator();

		initView();
	}

	private void initMediator() {
		// Both mediators are looked up by string key, and the flower mediator is registered under
		// "TransactionMediator".
		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		transactionMediator = (FlowerTaskMediator) mediatorManager
				.getMediator("TransactionMediator");
	}

	private void initView() {
		integralView = (TextView) findViewById(R.id.text_integral);
		phoneView = (EditText) findViewById(R.id.edittext_tel);

		exchange100View = (RelativeLayout) findViewById(R.id.exchange_100);
		exchange10View = (RelativeLayout) findViewById(R.id.exchange_10);
		exchange50View = (RelativeLayout) findViewById(R.id.exchange_50);

		exchange100View.setOnClickListener(this);
		exchange10View.setOnClickListener(this);
		exchange50View.setOnClickListener(this);

		TextView tipTextView = (TextView) findViewById(R.id.exchangeTipTextView);
		tipTextView.setText("10积分等于1元");
		exchange10View.setVisibility(View.VISIBLE);
		exchange50View.setVisibility(View.VISIBLE);

	}

	public void onClickBack(View view) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The balance is refreshed on every resume so that it reflects changes made on other
		// screens.
		integralView.setText("当前积分: " + userMediator.getCurrentUser().getIntegral());
	}

	@Override
	public void onClick(View v) {
		
		// Repeated taps that isFastClick reports are ignored, so one exchange is not queued twice.
		if (UnicodeUtil.isFastClick()) {
			return;
		}

		String phone = phoneView.getText().toString();

		// When validatePhoneNumber returns false for the input, the tap ends here and nothing is
		// sent.
		if (!InputValidator.validatePhoneNumber(context, phone)) {
			return;
		}

		int phoneBill;

		// The tapped tile decides the credit amount, and any other view falls back to 10.
		switch (v.getId()) {
		case R.id.exchange_10:
			phoneBill = 10;
			break;
		case R.id.exchange_50:
			phoneBill = 50;
			break;
		case R.id.exchange_100:
			phoneBill = 100;
			break;
		default:
			phoneBill = 10;
			break;
		}

		// The points are divided by 10 before the comparison; for example, 499 points gives 49,
		// which is enough for 10 but not for 50.
		if (userMediator.getCurrentUser().getIntegral() / 10 < phoneBill) {
			ToastUtils.showToast("积分不够", context);
			return;
		}

		ProgressDialogHelper.showProgress(getString(R.string.common_wait),
				context);

		MainApplication.getThreadPool().submit(new ExchangePhoneBillTask(phone, phoneBill));
	}

	/**
	 * Carries the phone number and amount captured at tap time into the pool thread.
	 */
	private class ExchangePhoneBillTask implements Runnable {

		private String phone;
		private int phoneBill;

		public ExchangePhoneBillTask(String phone, int phoneBill) {
			this.phone = phone;
			this.phoneBill = phoneBill;
		}

		@Override
		public void run() {
			try {
				// The returned value becomes the new points balance before success is posted.
				long av = transactionMediator.fetchFlowerValue(
						userMediator.getCurrentUser().getUserId(), phoneBill, phone);
				userMediator.setIntegral(av);
				mHanlder.sendEmptyMessage(MSG_SUCCESS);
			} catch (MCException e) {
				e.printStackTrace();
				mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR,
						e.getErrorCode(), 0));
			}

		}

	}

	/**
	 * The handler is created on the main thread, so handleMessage runs there and may update views.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_SUCCESS:
				ToastUtils.showToast("兑换成功", context);
				integralView.setText("当前积分" + userMediator.getCurrentUser().getIntegral());
				break;
			case MSG_ERROR:
				// Error code -17 opens a tips dialog instead of the generic error toast.
				if (msg.arg1 == -17) {
					MyTipsDialog.showVideoExchangeTipsDialog(context);
				} else {
					ToastUtils.showErrorToast(msg.arg1, context);
				}
				break;

			default:
				break;
			}
		}

	};

}
