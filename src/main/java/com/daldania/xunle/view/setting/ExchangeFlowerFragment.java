/*
 * Lets the user turn integral points into a chosen count of beans and submits the exchange. The
 * views show the current user's integral and a count that starts at half the integral; a
 * NumberPicker dialog can change the count, which is kept only as the text of flowerView.
 * Submitting calls fetchTask on a worker thread, updates the user's counts from the returned
 * Allowance, and posts a result to mHanlder. The handler closes the progress dialog and either
 * refreshes the views with a success toast or shows the error message.
 */
package com.daldania.xunle.view.setting;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FlowerTaskMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.payment.Allowance;

public class ExchangeFlowerFragment extends Fragment implements View.OnClickListener {
	// Set here too, for a fragment the system recreates (e.g. on rotation) without getInstance.
	private FlowerTaskMediator transactionMediator = (FlowerTaskMediator) MediatorManager.getInstance().getMediator("TransactionMediator");
	private UserMediator userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_ERROR = -1;
	private TextView integralView;
	private TextView flowerView;
	private LinearLayout pickFlowerView;
	private Button submitView;
	/**
	 * Runs on the main thread; the progress dismissal comes first so it happens for success and
	 * error alike.
	 */
	private Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_SUCCESS:
				refreshData();
				ToastUtils.showToast("兑换红豆成功", getActivity());
				break;
				
			case MSG_ERROR:
				// obj is the exception message put there by submitExchange.
				ToastUtils.showToast(msg.obj.toString(), getActivity());
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Hands over the given mediators, in place of the shared ones the fields start with.
	 */
	public static ExchangeFlowerFragment getInstance(
			FlowerTaskMediator transactionMediator, UserMediator userMediator) {
		ExchangeFlowerFragment pointTaskExchangeView = new ExchangeFlowerFragment();
		// Replaces the mediators the field initializers fetched.
		pointTaskExchangeView.transactionMediator = transactionMediator;
		pointTaskExchangeView.userMediator = userMediator;
		return pointTaskExchangeView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views must be found before refreshData, which writes into two of them.
		View view = inflater.inflate(R.layout.exchange_flower_layout, null);
		integralView=(TextView) view.findViewById(R.id.text_integral);
		flowerView=(TextView) view.findViewById(R.id.text_flower);
		pickFlowerView=(LinearLayout) view.findViewById(R.id.layout_exchange_flower);
		submitView=(Button) view.findViewById(R.id.button_submit);
		refreshData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		integralView.setText(userMediator.getCurrentUser().getIntegral()+"");
		pickFlowerView.setOnClickListener(this);
		submitView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_exchange_flower:
			// An integral below 2 only shows a toast and opens no picker.
			if(userMediator.getCurrentUser().getIntegral() < 2){
				ToastUtils.showToast("您的积分不够", getActivity());
			}else {
				pickFlowerCount();
			}
			break;
		case R.id.button_submit:
			submitExchange();
			break;

		default:
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void pickFlowerCount(){
		// NumberPicker exists only from Honeycomb on, so older devices get no picker and keep the
		// shown count.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}

		final NumberPicker mNumberPicker = new NumberPicker(getActivity());
		// Range is 1 up to the half integral cut to an int, starting at the maximum; e.g. a half
		// integral of 5 allows 1 to 5 with 5 preselected.
		mNumberPicker.setMaxValue((int)userMediator.getCurrentUser().getHalfIntegral());
		mNumberPicker.setMinValue(1);
		mNumberPicker.setValue((int)userMediator.getCurrentUser().getHalfIntegral());

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(mNumberPicker);
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The count lives only in this text; submitExchange parses it back.
				flowerView.setText(mNumberPicker.getValue()+"");
			}

		});
		builder.create().show();
	}
	
	private void refreshData() {
		integralView.setText(userMediator.getCurrentUser().getIntegral()+"");
		flowerView.setText(userMediator.getCurrentUser().getHalfIntegral()+"");		
	}
	
	private void submitExchange(){
		// Read from the text that refreshData or the picker last wrote.
		final int bean_num=Integer.parseInt(flowerView.getText().toString());
		// A count of 0 only shows a prompt; no request is sent.
		if(bean_num==0){
			ToastUtils.showToast("请选择要兑换的红豆数量", getActivity());
		}else{
			// Closed by mHanlder when either message arrives.
			ProgressDialogHelper.showProgress(getString(R.string.common_wait), getActivity());
			new Thread() {
				@Override
				public void run() {
					try {
						Allowance allowance = transactionMediator.fetchTask(
								userMediator.getCurrentUser().getUid(), bean_num);
						// A null Allowance still counts as success, leaving the stored counts
						// unchanged.
						if (allowance != null) {
							userMediator.setUserCounts(allowance.getTotalAmount(), allowance
									.getUsedAmount());

						}
						// refreshData reads the current user again, so counts stored by
						// setUserCounts show up.
						mHanlder.sendEmptyMessage(MSG_SUCCESS);
					} catch (MCException e) {
						e.printStackTrace();
						mHanlder.sendMessage(mHanlder.obtainMessage(MSG_ERROR,
								e.getMessage()));
					}
				}
			}.start();
		}
	}
	
}
