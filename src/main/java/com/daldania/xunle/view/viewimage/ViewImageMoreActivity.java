/*
 * Shows a save, report and cancel menu for an image, returns the chosen action as the result code,
 * and closes. If started with FROM equal to FROM_VIDEO, save is hidden and report gets the single
 * rounded background. Otherwise both buttons show, with report using the bottom rounded
 * background.
 */
package com.daldania.xunle.view.viewimage;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

public class ViewImageMoreActivity extends AbstractActivity{

	public final static String FROM = "from";
	public final static int FROM_VIDEO = 1;
	/**
	 * These are result codes for setResult; ViewImagesChatActivity checks them after starting this
	 * screen with MORE_REQUEST.
	 */
	public static final int SAVE_RESULT = 240;
	public static final int REPORT_RESULT = 241;
	
	private Button saveButton;
	private Button reportButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewimage_more_activity);
		
		saveButton = (Button)findViewById(R.id.savaButton);
		reportButton = (Button)findViewById(R.id.reportButton);
		
		// A missing extra defaults to 0, which takes the else branch and shows both buttons.
		int from = getIntent().getIntExtra(FROM, 0);
		if (from == FROM_VIDEO) {
			saveButton.setVisibility(View.GONE);
			reportButton.setBackgroundResource(R.drawable.corner_round_rect_single);
		}else {
			saveButton.setVisibility(View.VISIBLE);
			reportButton.setBackgroundResource(R.drawable.corner_round_rect_bottom);
		}
	}
	
	public void onSaveClick(View v) {
		onClick(SAVE_RESULT);
	}
	
	public void onAccuseClick(View v) {
		onClick(REPORT_RESULT);
	}
	
	public void onCancelClick(View v) {
		onClick(Activity.RESULT_CANCELED);
	}
	
	/**
	 * Every choice goes through here, so the result is always set before finish.
	 */
	private void onClick(int resultCode) {
		setResult(resultCode);
		finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// Back is consumed and reported as RESULT_CANCELED, the same as the cancel button.
		case KeyEvent.KEYCODE_BACK:
			onClick(Activity.RESULT_CANCELED);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

}
