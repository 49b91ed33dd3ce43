/*
 * Shows how many points were earned, read from the integral extra, and offers a button that opens
 * the exchange screen. The activity closes itself 5 seconds after each resume, after the button is
 * used, or when onClickBg runs.
 */
package com.daldania.xunle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.view.setting.ExchangeActivity;

public class ShareFlowerActivity extends AbstractActivity {
	public static final String KEY_INTEGRAL = "integral";
	private Context context = this;
	private TextView integralTextview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);
		initView();
		Button inIntegerButton = (Button) findViewById(R.id.in_integer_button);
		inIntegerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(
						ShareFlowerActivity.this,
						ExchangeActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume posts a new 5000 ms finish to the main thread's queue.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 5000);
	}

	private void initView() {
		// Without the extra, the count defaults to 1, so the text reads 获得1积分.
		int integral = getIntent().getIntExtra(KEY_INTEGRAL, 1);
		integralTextview = (TextView) findViewById(R.id.text_integral);
		integralTextview.setText("获得" + integral + "积分");
	}

	public void onClickBg(View view) {
		finish();
	}
}
