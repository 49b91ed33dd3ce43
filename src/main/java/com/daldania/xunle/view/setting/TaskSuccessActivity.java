/*
 * Builds its whole screen in code as one centered, padded text view, with no layout file; tapping
 * the text finishes the activity.
 */
package com.daldania.xunle.view.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Tells the user a free-bean task is done; a tap closes it.
 */
public class TaskSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		// The padding is in raw pixels, not dp.
		text.setPadding(40, 40, 40, 40);
		text.setText("任务完成，红豆已到账");
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(text);
	}
}
