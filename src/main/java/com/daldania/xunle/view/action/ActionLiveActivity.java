/*
 * Shows the live images of one action in a WaterFullScrollView. onCreate reads the action id from
 * ACTION_ID, sets up the mediators, shows a progress dialog, and submits GetActionLiveListThread
 * to the application thread pool. That task fetches up to "1000" entries through listActionLives
 * and posts the result to GetActionLiveListHandler. On the main thread, the handler either builds
 * the image URLs or shows an error toast, and it always dismisses the dialog.
 */
package com.daldania.xunle.view.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionLive;
import com.daldania.xunle.view.common.WaterFullScrollView;

import java.util.ArrayList;
import java.util.List;

public class ActionLiveActivity extends Activity {
	public static final String ACTION_ID="ACTION_ID";
	private static final int DOWNREFRESH = 1;
	private static final int UPREFRESH = 2;
	private List<ActionLive> jsonResult = null;
	private WaterFullScrollView scroll_view;
	private UserMediator userMediator;
	private String action_id;
	private ActionMediator actionMediator;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		action_id=getIntent().getStringExtra(ACTION_ID);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_live_activity);
		scroll_view = (WaterFullScrollView) this
				.findViewById(R.id.my_scroll_view);
		initMediator();
		ProgressDialogHelper.showProgress("加载中...", this);
		getActionLiveList();
	}
	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance()
		.getMediator("UserMediator");
		actionMediator = (ActionMediator) MediatorManager.getInstance()
				.getMediator("ActionMediator");
	}
	private void getActionLiveList(){
		GetActionLiveListThread getActionLiveListThread=new GetActionLiveListThread();
		// The task is submitted as a Runnable, so run() executes on a pool thread rather than in a
		// thread of its own.
		MainApplication.getThreadPool().submit(getActionLiveListThread);
	}
	public class GetActionLiveListThread extends Thread{
		@Override
		public void run() {
			// obtainMessage ties the message to this handler, whose handleMessage runs on the main
			// thread where the handler was created.
			Message msg=GetActionLiveListHandler.obtainMessage();
			try {
				msg.obj=actionMediator.listActionLives(userMediator.getCurrentUser().getUserId(), action_id, "", "1000");
				// A what of 0 marks success; on an MCException, what holds its error code.
				msg.what=0;
			} catch (MCException e) {
				msg.what=e.getErrorCode();
				e.printStackTrace();
			}
			GetActionLiveListHandler.sendMessage(msg);
		}
	}
	private Handler GetActionLiveListHandler=new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				updateActionLiveList((List<ActionLive>) msg.obj);
			}else{
				ToastUtils.showErrorToast(msg.what, ActionLiveActivity.this);
			}
			ProgressDialogHelper.dismissProgress();
		}

	};
	private void updateActionLiveList(List<ActionLive> liveresultlist) {
		// A null or empty result leaves the scroll view as it was, and the progress dialog is
		// still dismissed by the handler.
		if(liveresultlist != null && liveresultlist.size() != 0){
			List<String> imageurlist=new ArrayList<String>();
			List<String> cotentlist=new ArrayList<String>();
			for (int i = 0; i < liveresultlist.size(); i++) {
				ActionLive actionLive = liveresultlist.get(i);
				// Each URL is prefix + name + "." + extension; for example, prefix "p/", thumb
				// "t1" and extension "jpg" give "p/t1.jpg". The thumbnail list and the full-image
				// list stay index-aligned.
				String image = actionLive.getUrlPrefix()+actionLive.getThumbName()+"."+actionLive.getExtension();
				String image1 = actionLive.getUrlPrefix()+actionLive.getImageName()+"."+actionLive.getExtension();
				imageurlist.add(image);
				cotentlist.add(image1);
			}
			scroll_view.setUrlList(imageurlist,cotentlist,true);
		}
	}	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
