/*
 * Tells the user how many red beans are still unclaimed, using the FLOWER extra or 0 if it is
 * absent. The user can then open the free bean list or close the page.
 */
package com.daldania.xunle.view.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.setting.FreeFlowerListActivity;

public class FlowerTaskNoticeActivity extends AbstractActivity {
	private UserMediator userMediator;
	public static final String FLOWER_NUM = "FLOWER";
	private TextView taskTipTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_dialog_activity);
		userMediator = (UserMediator) this.mediatorManager
				.getMediator("UserMediator");
		int totalCount = this.getIntent().getIntExtra(FLOWER_NUM, 0);

		taskTipTextView = (TextView) findViewById(R.id.task_tip_textview);
        taskTipTextView.setText("你有"+totalCount+"枚红豆未领，赶紧去领取吧");
	}

	// 去领取红豆
	public void onClickFlowerTask(View v){
		this.startActivity(new Intent(this, FreeFlowerListActivity.class));
		this.finish();
	}

	public void onCloseButtonClick(View view) {
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both buttons finish the activity, so this timestamp is stored under the user's id and
		// the key flower_task_notice whichever way the page is left.
		PreferenceHelper.saveLong(userMediator.getUserId(), "flower_task_notice", System.currentTimeMillis());
	}

}
