/*
 * Shows a help image; tapping it opens MainActivity and finishes this activity, so going back from
 * the main screen does not return to the tips.
 */
package com.daldania.xunle.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daldania.xunle.R;

/**
 * 新手提示
 */
@Deprecated
public class HelpTipsActivity extends AbstractActivity {
	private ImageView helpTipsImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_tips_activity);
		initView();
	}

	private void initView() {
		// The layout must contain helpTipsImageView, or the listener call below fails on a null
		// view.
		helpTipsImageView = (ImageView) findViewById(R.id.helpTipsImageView);

		helpTipsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HelpTipsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
