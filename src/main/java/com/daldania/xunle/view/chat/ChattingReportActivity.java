/*
 * Lets the user choose a report reason or blacklisting, returns the choice to the calling activity
 * as a result code, and finishes. Callers from a chat see the blacklist layout first and can
 * switch to the report reasons; any other caller sees the report reasons directly.
 */
package com.daldania.xunle.view.chat;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.daldania.xunle.R;
import com.daldania.xunle.view.AbstractActivity;

public class ChattingReportActivity extends AbstractActivity {

	private LinearLayout blackLayout, reportLayout;
	public static final String FROM="FROM";
	public static final int FROM_IMAGE=0;
	public static final int FROM_CHAT=1;
	/**
	 * Result codes start at 0x0EF (239), so none equals RESULT_CANCELED (0) or RESULT_OK (-1):
	 * harass is 239, pornographic 240, fake 241, embezzle 242, spam 243 and blacklist 244.
	 */
	public static final int RESULT_BASE=0x0EF;
	public static final int HARASS_RESULT=RESULT_BASE;
	public static final int PORNOGRAPHIC_RESULT=RESULT_BASE+1;
	public static final int FAKE_RESULT=RESULT_BASE+2;
	public static final int EMBEZZELE_RESULT=RESULT_BASE+3;
	public static final int SPAM_RESULT=RESULT_BASE+4;
	public static final int BLACK_RESULT=RESULT_BASE+5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting_report_activity);
		
		// A missing FROM extra counts as FROM_IMAGE, so the report layout is shown.
		int from=getIntent().getIntExtra(FROM, FROM_IMAGE);
		
		blackLayout = (LinearLayout) findViewById(R.id.blackLayout);
		reportLayout = (LinearLayout) findViewById(R.id.reportLayout);
		
		if(from==FROM_CHAT){
			blackLayout.setVisibility(View.VISIBLE);
			reportLayout.setVisibility(View.GONE);
		}else{
			blackLayout.setVisibility(View.GONE);
			reportLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onBlackClick(View v) {
		onClick(BLACK_RESULT);
	}
	
	/**
	 * Switches from the blacklist layout to the report reasons without finishing, so no result is
	 * returned yet.
	 */
	public void onReportClick(View v) {
		blackLayout.setVisibility(View.GONE);
		reportLayout.setVisibility(View.VISIBLE);
	}
	
	public void onHarassClick(View v) {
		onClick(HARASS_RESULT);
	}
	
	public void onPornographicClick(View v) {
		onClick(PORNOGRAPHIC_RESULT);
	}
	
	public void onFakeClick(View v) {
		onClick(FAKE_RESULT);
	}
	
	public void onEmbezzeleClick(View v) {
		onClick(EMBEZZELE_RESULT);
	}
	
	public void onSpamClick(View v) {
		onClick(SPAM_RESULT);
	}

	public void onCancelClick(View view) {
		onClick(RESULT_CANCELED);
	}
	
	/**
	 * Every choice, cancel included, sets the result and finishes, so the caller receives one code
	 * per visit.
	 */
	private void onClick(int result){
		setResult(result);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch(keyCode){
		// Back is consumed and finishes with RESULT_CANCELED, the same as cancel.
		case KeyEvent.KEYCODE_BACK:
			onClick(RESULT_CANCELED);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
