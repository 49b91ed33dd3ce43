/*
 * Shows a pull-to-refresh grid of videos and starts loading it on creation; tapping the
 * find_video_layout area reloads the list and fetches the user mediator again. The certification
 * button sends offline users to a login tips dialog and others to VideoDialogActivity, and
 * onResume rebinds the grid's image loader.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.video.VideoDialogActivity;

public class VideoFindActivity extends AbstractActivity {
	
	private Context context = this;
	private VideoGridView videoGridView;
	private RelativeLayout findLayout;
	private UserMediator userMediator;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_video_activity);
		findLayout = (RelativeLayout) findViewById(R.id.find_video_layout);
		findLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initView();
				userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
			}
		});
		// initView both finds the grid and starts loading, so each call begins a new fetch.
		initView();
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
	}

	@Override
	protected void onResume(){
		super.onResume();
		videoGridView.setAsynLoadMode();
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * The offline check uses the userMediator fetched in onCreate or on the latest tap of the
	 * layout.
	 */
	public void onCertificationButtonClick(View view){
		if (userMediator.isOffline()) {
			MyTipsDialog.showLoginTipsDialog(context);
		} else {
			startActivity(new Intent(VideoFindActivity.this,VideoDialogActivity.class));
		}
	}
	
	private void initView(){
		videoGridView = (VideoGridView)findViewById(R.id.videoGridView);
		videoGridView.startGetVideoList();
	}
}
