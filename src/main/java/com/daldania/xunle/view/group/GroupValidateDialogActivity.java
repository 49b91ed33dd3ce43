/*
 * A dialog-styled activity that sets whether joining a group needs validation, for the group ID
 * given in the GROUP_VALIDATE_ID extra. Each of the two buttons records an int type and sends the
 * matching "1" or "0" through GroupMediator.setGroupValidate on the shared executor. On success
 * the handler returns RESULT_OK with the int "type" extra, and
 * GroupSettingActivity.onActivityResult turns it into its label. On failure it shows the error
 * code's toast and stays open.
 */
package com.daldania.xunle.view.group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.view.AbstractActivity;

public class GroupValidateDialogActivity extends AbstractActivity {
	private String groupID;
	public static final String GROUP_VALIDATE_ID = "GROUP_VALIDATE_ID";
	/**
	 * The last choice made, 1 for open joining and 0 for validation. The handler reads it on
	 * success to build the result.
	 */
	private int type;
	private GroupMediator groupMediator;
	private static final int GROUP_VALIDATE_SUCCESS = 1;
	private static final int GROUP_VALIDATE_ERROR = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_validate_dialog_activity);
		groupMediator = (GroupMediator) mediatorManager.getMediator(GroupMediator.class.getSimpleName());
		Intent intent = this.getIntent();
		if(intent!=null){
			groupID = intent.getStringExtra(GROUP_VALIDATE_ID);
		}
	}
	
	public void OnGroupPutInClick(View v){
		// The field is set before the request is sent, so the handler returns the choice that was
		// made.
		type = 1;
		validate("1");
	}
	public void OnGroupNeedValidateClick(View v){
		type = 0;
		validate("0");
	}
	/**
	 * The String parameter hides the int field of the same name. The string is sent to the server,
	 * and the field is what gets returned to the caller.
	 */
	private void validate(final String type){
		ProgressDialogHelper.showProgress(getResources().getString(R.string.common_wait), this);
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message message = mHandler.obtainMessage();
				try{
					
					groupMediator.setGroupValidate(userMediator.getUserId(),groupID, type);
					message.what = GROUP_VALIDATE_SUCCESS;
					
				}catch(MCException e){
					e.printStackTrace();
					message.what = GROUP_VALIDATE_ERROR;
					// obj holds an Integer error code, which the error case casts back for
					// showErrorToast.
					message.obj = e.getErrorCode();
				}
				mHandler.sendMessage(message);
			}
		});
		
		
	}
	public void OnGroupCancelClick(View v){
		finish();
	}
	public void onGroupViewClick(View v){
		finish();
	}
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case GROUP_VALIDATE_SUCCESS:
				ToastUtils.showToast("设置成功", GroupValidateDialogActivity.this);
				// The int "type" becomes the result for GroupSettingActivity, which maps 1 to open
				// joining and any other value to validation required.
				Intent intent = new Intent(GroupValidateDialogActivity.this,GroupSettingActivity.class);
				intent.putExtra("type", type);
				GroupValidateDialogActivity.this.setResult(RESULT_OK, intent);
				GroupValidateDialogActivity.this.finish();
				break;
			case GROUP_VALIDATE_ERROR:
				ToastUtils.showErrorToast((Integer)msg.obj, GroupValidateDialogActivity.this);
				break;
			}
		}
	};
}
