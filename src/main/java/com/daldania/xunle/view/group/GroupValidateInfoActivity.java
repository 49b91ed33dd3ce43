/*
 * Lets the user write an optional note of up to 50 characters and send a request to join a group.
 * onCreate reads the group id and the joined counts from the launching Intent, shows the counts
 * and brings up the soft keyboard. onSend checks the length, shows a progress dialog and hands the
 * request to a background executor. The runnable reports back through mHandler with the error code
 * in arg1. The handler then closes the progress dialog and either shows an error toast or shows a
 * success toast and finishes.
 */
package com.daldania.xunle.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.MyTipsDialog;

public class GroupValidateInfoActivity extends AbstractActivity {
	
	/**
	 * These are the Intent extra keys the caller sets; if absent, JOINED_GROUP_NUM defaults to 0
	 * and JOINED_GROUP_TOTAL_NUM defaults to 6.
	 */
	public static final String GROUP_ID = "GROUP_ID";
	public static final String JOINED_GROUP_NUM = "JOINED_GROUP_NUM";
	public static final String JOINED_GROUP_TOTAL_NUM = "JOINED_GROUP_TOTAL_NUM";
	
	private static final int SEND_VALIDATE_INFO = 1;
	
	private Context context = this;
	private EditText infoEditText;
	private TextView groupNumTextView;
	private TextView sendTextview;
	private String groupId;
	/**
	 * Written on the UI thread in onSend and read by the background runnable, so it holds the text
	 * as it was when Send was tapped.
	 */
	private String info;
	private InputMethodManager imm;
	private int joinedGruopNum;
	private int joinedGruopTotalNum;
	
	private GroupMediator groupMediator;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_validate_info_activity);
		
		initMediator();
		// initData must run before initView, which formats and compares the counts read here.
		initData();
		initView();
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		if(imm!=null){
			imm.toggleSoftInput(2, 0);//强制显示或隐藏软键盘
		}
		
	}
	
	private void initData(){
		Intent intent = getIntent();
		groupId = intent.getStringExtra(GROUP_ID);
		joinedGruopNum = intent.getIntExtra(JOINED_GROUP_NUM, 0);
		joinedGruopTotalNum = intent.getIntExtra(JOINED_GROUP_TOTAL_NUM, 6);
	}
	
	private void initMediator(){
		groupMediator = (GroupMediator) mediatorManager.getMediator("GroupMediator");
		userMediator = (UserMediator)mediatorManager.getMediator("UserMediator");
	}
	
	private void initView(){
		infoEditText = (EditText)findViewById(R.id.validate_info_editText);
		groupNumTextView = (TextView)findViewById(R.id.group_num_textview);
		sendTextview = (TextView)findViewById(R.id.send_textview);
		
		// The format receives the total first and the joined count second.
		groupNumTextView.setText(String.format(getString(R.string.group_joined_info), joinedGruopTotalNum, joinedGruopNum));
		
		// Send is disabled only when joined exceeds the total: with a total of 6, a joined count
		// of 6 leaves it enabled and 7 disables it.
		if(joinedGruopNum > joinedGruopTotalNum){
			sendTextview.setEnabled(false);
		}
	}
	
	public void onBack(View v){
		hideInputMthod();
		finish();
	}
	
	public void onSend(View v){
		info = infoEditText.getEditableText().toString();
		// Empty text passes and is sent as is; only text longer than 50 characters is refused with
		// a dialog, so 51 characters stops here.
		if(!TextUtils.isEmpty(info) && info.length()>50){
			MyTipsDialog.showGroupValidateDialog(context, "验证信息不能超过50字哟~");
			return;
		}
		hideInputMthod();
		sendValidateInfo();
	}
	
	private void sendValidateInfo(){
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		AppUtils.getFramework().getExecutor().submit(new SendApplyJoinGroupRunnable());
	}
	
	private class SendApplyJoinGroupRunnable implements Runnable{
		@Override
		public void run() {
			Message msg = mHandler.obtainMessage();
			msg.what = SEND_VALIDATE_INFO;
			
			// 0 means success; any MCException replaces it with its error code, which the handler
			// turns into an error toast.
			int code = 0;
			try{
				groupMediator.applyJoinGroup(userMediator.getUserId(), groupId, info);
			}catch(MCException e){
				e.printStackTrace();
				code = e.getErrorCode();
			}
			msg.arg1 = code;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs on the main thread and may dismiss
	 * dialogs and finish the activity.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			
			if(msg.arg1 != 0 ){
				ToastUtils.showErrorToast(msg.arg1, context);
				return;
			}
			
			switch(msg.what){
			case SEND_VALIDATE_INFO:{
				ToastUtils.showToast("您的入群申请已发送成功", context);
				finish();
				break;
			}
			}
		}
	};
	
	
	@Override
	protected void onDestroy() {
		hideInputMthod();
		super.onDestroy();
	}
	
	private void hideInputMthod(){
		View focusView = getCurrentFocus();
		// Does nothing when no view has focus or the input method is inactive.
		if(imm!=null && imm.isActive() && focusView!=null){
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}
	
}
