/*
 * Shows a short message and a cancel button whose wording depends on the FROM_FLAG_KEY extra, and
 * offers either to go to video verification or to close.
 */
package com.daldania.xunle.view.setting.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.VideoSplashActivity;

public class OtherProfileDialog extends AbstractActivity {
	
	public static final String CONTENT_KEY = "CONTENT_KEY";
	public static final String FROM_FLAG_KEY = "FROM_FLAG_KEY";
	public static final int FROM_OTHER_PROFILE = 1;
	public static final int FROM_GANGGING_PUBLIC = 2;
	
	private TextView mInfoTextView;
	private Button mCancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_profile_dialog);
		mInfoTextView = (TextView) findViewById(R.id.infoTextView);
		mCancelButton = (Button) findViewById(R.id.cancelButton);
		
		String content = getIntent().getStringExtra(CONTENT_KEY);
		// With no flag, the default 0 matches neither case, so the texts from the layout stay.
		// CONTENT_KEY is shown only for FROM_GANGGING_PUBLIC.
		int fromFlag = getIntent().getIntExtra(FROM_FLAG_KEY, 0);
		if (fromFlag == FROM_OTHER_PROFILE) {
			mInfoTextView.setText("只有VIP或视频认证过的用户才可以查看Ta的视频认证");
			mCancelButton.setText("不看了，谢谢");
		} else if (fromFlag == FROM_GANGGING_PUBLIC) {
			mInfoTextView.setText(content);
			mCancelButton.setText("知道了，谢谢");
		}
		
		
	}
	
	
	public void onVideoCeriClick(View view) {
		startActivity(new Intent(this, VideoSplashActivity.class));
		// Finishes so the dialog is not left under the verification screen.
		finish();
	}
	
	public void onOpenVIPClick(View view) {
		
	}
	
	public void onThankCancelClick(View view) {
		finish();
	}
}
