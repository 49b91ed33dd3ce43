/*
 * Displays the text from the INFO extra and closes when onCloseButtonClick runs.
 */
package com.daldania.xunle.view.notice;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

/**
 * 信息通知界面
 * 
 */
public class InfoNoticeActivity extends AbstractActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_notice_activity);
		String infoString = this.getIntent().getStringExtra("INFO");
		TextView infoTextView = (TextView) findViewById(R.id.infoTextView);
		infoTextView.setText(infoString);
	}

	public void onCloseButtonClick(View v) {
		this.finish();
	}
}
