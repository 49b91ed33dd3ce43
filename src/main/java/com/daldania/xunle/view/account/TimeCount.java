/*
 * Drives a captcha button's countdown: while it runs, the button is disabled and shows the
 * remaining seconds, and on finish its label is restored and it is re-enabled. getTimeNum reads
 * the seconds back from the button text.
 */
package com.daldania.xunle.view.account;

import android.os.CountDownTimer;
import android.widget.Button;

import com.daldania.xunle.R;

public class TimeCount extends CountDownTimer {

	private Button mbtnGetCaptcha;

	public TimeCount(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public TimeCount(long millisecond, long countDownInterval, Button mbtn) {
		super(millisecond, countDownInterval);
		mbtnGetCaptcha = mbtn;
	}

	@Override
	public void onFinish() {// 计时完毕时触发
		mbtnGetCaptcha.setText(R.string.user_getcaptcha);
		mbtnGetCaptcha.setClickable(true);
		mbtnGetCaptcha.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {// 计时过程显示
		mbtnGetCaptcha.setClickable(false);
		mbtnGetCaptcha.setEnabled(false);
		// Integer division shows whole seconds, e.g. 45999 ms shows 45.
		mbtnGetCaptcha.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	public long getTimeNum(){
		String time = mbtnGetCaptcha.getText().toString();
		// Drops the last four characters, the 秒后重发 suffix, so "45秒后重发" yields 45; if what remains
		// is not a number, the default 60 is kept.
		String str = time.substring(0, time.length()-4);
		long num = 60;
		try {
			num = Long.parseLong(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return num;
	}
}
