/*
 * Lets the user choose how beans relate to one action (ask for an amount, give an amount, or
 * decline) and saves that choice to the server. onCreate reads the action id extra and the current
 * user's bean balance. initView seeds the ask amount at 100 and the give amount at the balance
 * capped at 100. Tapping an option row switches check_type, swaps the check icons and opens a
 * NumberPicker dialog over a stepped value list, and the dialog's confirm button stores the chosen
 * amount. Save runs the mediator call on a worker thread, and mHandler reports the result, closing
 * the screen on success.
 */
package com.daldania.xunle.view.action;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.BuyFlowersActivity;

public class ActionPublishSettingBeanActivity extends AbstractActivity {
	public static final String ACTION_ID = "ACTION_ID";
	private static final String TAG = "ActionSecondMenuActivity";
	private static final int REQUEST_SEND = 0;
	private static final int REQUEST_WANT = 1;
	private static final int MSG_GETLIST_ERROR = -1;
	private static final int MSG_GETLIST_SUCCESS = 1;
	private Context context = this;
	RelativeLayout item1;
	RelativeLayout item2;
	RelativeLayout item3;
	ImageView check_img1;
	ImageView check_img2;
	ImageView check_img3;
	private int check_type = 1;// 1：希望 2：赠送 0：不感兴趣
	TextView title_text;// 标题
	TextView number1;
	TextView number2;
	TextView number_left;// 剩余鲜花

	private ActionMediator actionMediator;
	private UserMediator userMediator;
	private String action_id;
	/**
	 * The balance is read once in onCreate and limits the give amount.
	 */
	private int leftbeans = 0;
	private int send_beans = 0;
	private int want_beans = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		action_id = bundle.getString(ACTION_ID);
		setContentView(R.layout.action_public_set_bean_activity);
		actionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		leftbeans = userMediator.getCurrentUser().getBeanCount();
		initView();
	}

	// 初始化界面
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_bar_centerTextview);
		title_text.setText(getString(R.string.settingbeantitle));
		item1 = (RelativeLayout) findViewById(R.id.action_pub_setting_bean_1);
		item2 = (RelativeLayout) findViewById(R.id.action_pub_setting_bean_2);
		item3 = (RelativeLayout) findViewById(R.id.action_pub_setting_bean_3);
		check_img1 = (ImageView) findViewById(R.id.action_pub_setting_bean_1_img);
		check_img2 = (ImageView) findViewById(R.id.action_pub_setting_bean_2_img);
		check_img3 = (ImageView) findViewById(R.id.action_pub_setting_bean_3_img);
		number1 = (TextView) findViewById(R.id.action_pub_setting_bean_1_number);
		number2 = (TextView) findViewById(R.id.action_pub_setting_bean_2_number);
		number_left = (TextView) findViewById(R.id.action_pub_left_number);
		number1.setText("(100)");
		want_beans = 100;
		// The give amount starts at the balance capped at 100: a balance of 40 shows "(40)", and a
		// balance of 250 shows "(100)".
		if (leftbeans > 100) {
			number2.setText("(100)");
			send_beans = 100;
		} else {
			number2.setText("(" + leftbeans + ")");
			send_beans = leftbeans;
		}
		number_left.setText(leftbeans + "");
	}

	// 点击选择类型
	public void onClickCheck(View view) {
		if (view == item1) {
			if (1 != check_type) {
				check_type = 1;
				check_img1.setImageResource(R.drawable.action_publish_check);
				check_img2
						.setImageResource(R.drawable.action_publish_uncheck);
				check_img3
						.setImageResource(R.drawable.action_publish_uncheck);
				number1.setVisibility(View.VISIBLE);
				number2.setVisibility(View.GONE);
			}
			// The ask picker offers 1 to 10000 whatever the balance.
			showNumber1Dialog(1, want_beans, 10000, 1);

		} else if (view == item2) {
			if (2 != check_type) {
				check_type = 2;
				check_img1
						.setImageResource(R.drawable.action_publish_uncheck);
				check_img2
						.setImageResource(R.drawable.action_publish_check);
				check_img3
						.setImageResource(R.drawable.action_publish_uncheck);
				number1.setVisibility(View.GONE);
				number2.setVisibility(View.VISIBLE);
			}
			// The give picker stops at the balance, capped at 10000: a balance of 350 offers 1 to
			// 9, 10 to 90 in tens, then 100 to 300.
			if (leftbeans < 10000) {
				showNumber1Dialog(0, send_beans, leftbeans, 1);
			} else {
				showNumber1Dialog(0, send_beans, 10000, 1);
			}
		} else if (view == item3) {
			if (0 != check_type) {
				check_type = 0;
				check_img1
						.setImageResource(R.drawable.action_publish_uncheck);
				check_img2
						.setImageResource(R.drawable.action_publish_uncheck);
				check_img3.setImageResource(R.drawable.action_publish_check);
				number1.setVisibility(View.GONE);
				number2.setVisibility(View.GONE);
			}
		}
	}

	// 显示选择框的弹窗
	@TargetApi(11)
	private void showNumber1Dialog(final int type, int index, final int max, final int min) {
		// NumberPicker needs API 11, so on older devices a tap only changes the selected option
		// and no amount can be picked.
		if (Build.VERSION.SDK_INT >= 11) {
			final NumberPicker mNumberPicker = new NumberPicker(context);
			// The picker value is a 1-based position into the label array, which works because
			// every caller passes min 1: positions 1 to length match labels 0 to length-1, so max
			// 10000 gives 118 positions.
			mNumberPicker.setMaxValue(getArrayLength(max, min));
			mNumberPicker.setMinValue(min);
			mNumberPicker.setDisplayedValues(getNumberDisplay(max, min));
			mNumberPicker.setValue(getIndexByNumber(index, max, min));
			AlertDialog.Builder build = new AlertDialog.Builder(context);
			build.setView(mNumberPicker);
			build.setNegativeButton("取消", null);
			build.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Type 0 means the give amount (send_beans, number2); any other value
							// means the ask amount (want_beans, number1).
							if (type == 0) {
								send_beans = getNumberByIndex(
										mNumberPicker.getValue(), max, min);
								number2.setText("(" + send_beans + ")");
							} else {
								want_beans = getNumberByIndex(
										mNumberPicker.getValue(), max, min);
								number1.setText("(" + want_beans + ")");
							}
						}
					});
			build.create().show();
		}
	}

	// 得到数字的长度
	public int getArrayLength(int max, int min) {
		int size = 0;
		while (min <= max) {
			size++;
			if (min < 10) {
				min++;
			} else if (min < 100) {
				min = min + 10;
			} else {
				min = min + 100;
			}
		}
		return size;
	}

	// 得到数组
	public String[] getNumberDisplay(int max, int min) {
		// Performs the same walk as getArrayLength, so the array is filled exactly.
		String[] array = new String[getArrayLength(max, min)];
		int position = 0;
		while (min <= max) {
			array[position++] = min + "";
			if (min < 10) {
				min++;
			} else if (min < 100) {
				min = min + 10;
			} else {
				min = min + 100;
			}
		}
		return array;
	}

	// 将数字转换成index
	public int getIndexByNumber(int index, int max, int min) {
		// Walks the sequence from min and counts positions until the walk lands on the given
		// value, so value 100 maps to position 19. A value outside the sequence, or equal to min
		// (compared only after the first step), leads to 0.
		int i = min;
		int position = min;
		while (true) {
			if (i > max) {
				position = 0;
				break;
			}
			if (i < 10) {
				i++;
			} else if (i < 100) {
				i = i + 10;
			} else {
				i = i + 100;
			}
			position++;
			if (i == index) {
				break;
			}
		}
		if (position <= max) {
			return position;
		} else {
			return min;
		}
	}

	// 将index转换成数字
	public int getNumberByIndex(int index, int max, int min) {
		// Maps a 1-based position back to its value by the same walk, so position 19 gives 100 and
		// position 1 gives 1; a position past the end gives 0.
		int position = min;
		while (min <= max) {
			if (index == position) {
				return min;
			}
			if (min < 10) {
				min++;
			} else if (min < 100) {
				min = min + 10;
			} else {
				min = min + 100;
			}
			position++;
		}
		return 0;
	}

	// 点击购买按钮
	public void onClickBuy(View view) {
		// Opens the flower purchase screen; the balance held here is not reloaded afterwards.
		Intent intent = new Intent(this, BuyFlowersActivity.class);
		startActivity(intent);
	}

	// 点击保存按钮
	public void onClickSaveBtn(View view) {
		ProgressDialogHelper.showProgress(getString(R.string.common_wait),
				context);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Declining (type 0) sends "0" beans; giving with send_beans 40 sends type "2"
					// and amount "40".
					String beans = "0";
					if (1 == check_type) { // 期望
						beans = want_beans + "";
					} else if (2 == check_type) {// 赠送
						beans = send_beans + "";
					}
					// The session id, action id, type and amount go to the server as strings, and
					// a failure comes back as an MCException.
					actionMediator.fetchActionResult(userMediator
							.getCurrentUser().getSessionId(), action_id, check_type + "",
							beans);
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				} catch (MCException e) {
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(
							MSG_GETLIST_ERROR, e.getMessage()));
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the screen resets the current user's "newFans" preference to 0 and broadcasts
		// MESSAGE_NOTICE_ACTION.
		Intent intent = new Intent(UserMediator.MESSAGE_NOTICE_ACTION);
		PreferenceHelper.saveInt(userMediator.getUserId(), "newFans",
				0);
		sendBroadcast(intent);
	}

	// 点击返回按钮
	public void onClickBack(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == REQUEST_SEND) {
				number1.setText("(" + send_beans + ")");
			} else if (REQUEST_WANT == requestCode) {
				number2.setText("(" + send_beans + ")");
			}
			break;
		case RESULT_CANCELED:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETLIST_SUCCESS:
				// Success closes the screen, while an error only shows a toast and leaves the
				// choices in place for another try.
				ToastUtils.showToast("设置成功！", context);
				finish();
				break;
			case MSG_GETLIST_ERROR:
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			}
		}
	};
}
