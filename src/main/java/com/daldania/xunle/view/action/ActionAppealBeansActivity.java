/*
 * Lets the user pick one of five preset appeal reasons, type a remark, and submit both for the
 * action and target user passed in the launching intent. onCreate reads the two extras and looks
 * up the mediators, then initView binds the rows, their check images and the remark box.
 * onClickCheck keeps check_type and the images in step. onClickCommitBtn checks the remark, shows
 * a progress dialog and makes the mediator call on a new thread. The result goes back through
 * mHandler, which closes the dialog, shows a toast and finishes the screen only on success.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.view.AbstractActivity;

public class ActionAppealBeansActivity extends AbstractActivity {
	
	private static final String TAG = "ActionSecondMenuActivity";
	private Context context = this;
	
	/**
	 * Intent extra keys; onCreate reads both from the launching intent's extras into action_id and
	 * to_uid.
	 */
	public static final String ACTION_ID = "ACTION_ID";
	public static final String TO_UID = "TO_UID";
	
	private static final int REQUEST_SEND = 0;
	private static final int REQUEST_WANT = 1;
	
	RelativeLayout item1, item2, item3, item4, item5;
	ImageView check_img1, check_img2, check_img3, check_img4, check_img5;
	
	EditText remark_edit;
	
	/**
	 * Number of the selected reason row, 1 to 5; it starts at 1, so a submit without any tap sends
	 * reason 1.
	 */
	private int check_type = 1;
	
	private String action_id, to_uid;
	
	private ActionMediator actionMediator;
	private UserMediator userMediator;
	
	TextView title_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		action_id = extras.getString(ACTION_ID);
		to_uid = extras.getString(TO_UID);
		
		setContentView(R.layout.action_appeal_bean_activity);
		
		// Mediators are fetched by name from the inherited mediatorManager and cast to their
		// concrete types.
		actionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		
		// Must run after setContentView, because findViewById only searches the layout that call
		// inflated.
		initView();
	}
	
	private void initView(){
		
		item1 = (RelativeLayout) findViewById(R.id.action_appeal_reason_1);
		item2 = (RelativeLayout) findViewById(R.id.action_appeal_reason_2);
		item3 = (RelativeLayout) findViewById(R.id.action_appeal_reason_3);
		item4 = (RelativeLayout) findViewById(R.id.action_appeal_reason_4);
		item5 = (RelativeLayout) findViewById(R.id.action_appeal_reason_5);
		
		check_img1 = (ImageView) findViewById(R.id.action_appeal_reason_1_img);
		check_img2 = (ImageView) findViewById(R.id.action_appeal_reason_2_img);
		check_img3 = (ImageView) findViewById(R.id.action_appeal_reason_3_img);
		check_img4 = (ImageView) findViewById(R.id.action_appeal_reason_4_img);
		check_img5 = (ImageView) findViewById(R.id.action_appeal_reason_5_img);
		
		remark_edit = (EditText) findViewById(R.id.action_remark_edittext);
	}
	
	/**
	 * Matches the clicked view against the five rows by identity; a view that is none of them
	 * changes nothing. Tapping the row that is already selected is also a no-op. Otherwise
	 * check_type takes the row's number and only that row's image shows the checked drawable.
	 * Example: with reason 1 selected, tapping item3 sets check_type to 3, checks image 3 and
	 * unchecks 1, 2, 4 and 5.
	 */
	public void onClickCheck(View v){
		if(v == item1){
			if(1 != check_type){
				check_type = 1;
				check_img1.setImageResource(R.drawable.action_appeal_reason_check);
				check_img2.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img3.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img4.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img5.setImageResource(R.drawable.action_appeal_reason_uncheck);
			}
		}else if(v == item2){
			if(2 != check_type){
				check_type = 2;
				check_img1.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img2.setImageResource(R.drawable.action_appeal_reason_check);
				check_img3.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img4.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img5.setImageResource(R.drawable.action_appeal_reason_uncheck);
			}
		}else if(v == item3){
			if(3 != check_type){
				check_type = 3;
				check_img1.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img2.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img3.setImageResource(R.drawable.action_appeal_reason_check);
				check_img4.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img5.setImageResource(R.drawable.action_appeal_reason_uncheck);
			}
		}else if(v == item4){
			if(4 != check_type){
				check_type = 4;
				check_img1.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img2.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img3.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img4.setImageResource(R.drawable.action_appeal_reason_check);
				check_img5.setImageResource(R.drawable.action_appeal_reason_uncheck);
			}
		}else if(v == item5){
			if(5 != check_type){
				check_type = 5;
				check_img1.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img2.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img3.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img4.setImageResource(R.drawable.action_appeal_reason_uncheck);
				check_img5.setImageResource(R.drawable.action_appeal_reason_check);
			}
		}
	}
	
	public void onClickCommitBtn(View v){
		// An empty remark is rejected before any dialog or thread starts; only a length of zero
		// counts as empty, so whitespace passes.
		if(remark_edit.getText().toString().length() == 0){
			ToastUtils.showToast("亲，说明内容不能为空哟~", this);
			return;
		}
		
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		// The network call runs off the UI thread, and its outcome comes back only through
		// mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					String appealString;
					// Turns check_type into the matching reason string resource; any value other
					// than 1 to 4 falls to reason 5.
					switch(check_type){
					case 1:
						appealString = getString(R.string.action_appeal_reason_1);
						break;
					case 2:
						appealString = getString(R.string.action_appeal_reason_2);
						break;
					case 3:
						appealString = getString(R.string.action_appeal_reason_3);
						break;
					case 4:
						appealString = getString(R.string.action_appeal_reason_4);
						break;
					default:
						appealString = getString(R.string.action_appeal_reason_5);
						break;
					}
					// Sends the current user's id, to_uid, action_id, the reason text and the
					// remark as typed.
					actionMediator.createActionPart(userMediator.getCurrentUser().getUserId(), to_uid, action_id, appealString, remark_edit.getText().toString());
					mHandler.sendEmptyMessage(MSG_GETLIST_SUCCESS);
				}catch(MCException e){
					e.printStackTrace();
					// The exception message rides in msg.obj, and the error branch of mHandler
					// shows it in a toast.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_GETLIST_ERROR, e.getMessage()));
				}
			}
		}).start();
		
	}
	
	public void onClickBack(View v){
		this.finish();
	}
	
	/**
	 * Message codes shared by the worker thread and mHandler.
	 */
	private final static int MSG_GETLIST_SUCCESS = 1,
			 MSG_GETLIST_ERROR = -1;
	
	/**
	 * Created during activity construction, so this no-argument Handler is bound to the main
	 * looper, and its callbacks may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog first, for both outcomes.
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_GETLIST_SUCCESS:
				ToastUtils.showToast("提交成功！", context);
				finish();
				break;
			case MSG_GETLIST_ERROR:
				ToastUtils.showToast(msg.obj.toString(), context);
				break;
			}
		}
	};
}
