/*
 * A dialog-styled activity that reports one group, whose ID comes from the GROUP_REPORT_ID extra.
 * The report button calls groupReport, which shows a progress dialog. On the shared executor it
 * then gets the group's latest message key from ChatMediator and sends the report through
 * ReportMediator. The worker posts the outcome to mHandler, which dismisses the progress dialog.
 * On success it shows a toast and closes the activity; on failure it shows the error code's toast
 * and stays open. The cancel button and the outer view only close the activity.
 */
package com.daldania.xunle.view.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.view.AbstractActivity;

public class GroupReportDialogActivity extends AbstractActivity{
	private String groupID;
	public static final String GROUP_REPORT_ID = "GROUP_REPORT_ID";
	private ChatMediator chatMediator;
	private ReportMediator reportMediator;
	private static final int GROUP_REPORT_SUCCESS = 1;
	private static final int GROUP_REPORT_ERROR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_report_dialog_activity);
		chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
		reportMediator = (ReportMediator) mediatorManager.getMediator("ReportMediator");
		groupID = this.getIntent().getStringExtra(GROUP_REPORT_ID);
	}
	public void OnGroupReportClick(View v){
		groupReport(0);
	}
	
	public void OnClickCancel(View v){
		finish();
	}
	public void onReportViewClick(View v){
		finish();
	}
	/**
	 * The report always goes out with the fixed values "5", 0 and an empty string, next to the
	 * group ID and the latest message key.
	 */
	private void groupReport(int type){
		ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), this);
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				// The message is obtained from mHandler, so it is delivered to that handler. It is
				// sent after the try/catch, so a success and an MCException both reach it and
				// close the progress dialog.
				Message message = mHandler.obtainMessage();
				String latestMsgKey = "";
				try{
					latestMsgKey = chatMediator.getLatestMsgKeyFor(true,groupID);
					reportMediator.sendMessage(groupID, "5", 0, "",latestMsgKey);
					message.what = GROUP_REPORT_SUCCESS;
				}catch(MCException e){
					e.printStackTrace();
					message.what = GROUP_REPORT_ERROR;
					// The error code travels in arg1, and the handler passes it to showErrorToast.
					message.arg1 = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
	}
	/**
	 * The handler is created while the activity is constructed, so handleMessage runs on the main
	 * thread. That lets it touch the UI and call finish.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case GROUP_REPORT_SUCCESS:
				ToastUtils.showToast("举报成功", GroupReportDialogActivity.this);
				finish();
				break;
			case GROUP_REPORT_ERROR:
				ToastUtils.showErrorToast(msg.arg1,GroupReportDialogActivity.this);
				break;
			}
		}
	};
}
