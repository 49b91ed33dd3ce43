/*
 * Shows a paged, pull-to-refresh list of comments for the action named by the ACTION_ID extra, and
 * lets the user post, reply to and delete comments. onRefresh and onLoadMore set refreshType and
 * the lastone_time cursor, then submit GetDiscussListThread to the app thread pool. That thread
 * posts its result to GetDiscussListHandler, which calls updateDiscussList on the UI thread. A
 * refresh rebuilds the adapter, while load-more adds only items whose discuss id is not yet in
 * discussSet. Posting goes through sendMsg and deleting through the row popup; both run mediator
 * calls on new threads and report to mHandler, which reloads the list on success.
 */
package com.daldania.xunle.view.action;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.location.LocationService;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.util.DistanceUtils;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chatedit.ChatEditViewer;
import com.daldania.xunle.view.chatedit.ITextEditCallBack;
import com.daldania.xunle.view.timeline.CommentDeletePopupView;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionDiscussListActivity extends AbstractActivity implements LocationService.LocationCallback, ITextEditCallBack, ExtendedListView.IXListViewListener{

	private final String TAG = "ActionDiscussListActivity";
	private Context context = this;
	
	private ExtendedListView discussListview;
	
	private List<ActionDiscuss> discussList;
	private ActionDiscussListAdapter discussListAdapter;
	
	private ChatEditViewer chatEditViewer;
	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;

	
	/**
	 * Reply target set by rewordItem; sendMsg sends these values and then resets them, so the next
	 * message is a plain comment.
	 */
	private String toUId;
	private String commentId;
	private String replyHint;
	public static final String ACTION_ID = "ACTION_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// Read before loading, because every list, post and delete request sends action_id.
		action_id = intent.getStringExtra(ACTION_ID);
		setContentView(R.layout.action_discuss_activity);
		// Mediators must exist before initView, which reads the current user from userMediator.
		initMediator();
		initView();
		initValues();
		initActionDiscussList();
	}
	
	private void initMediator(){
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
	}
	
	/**
	 * If the list is scrolled, the first call only jumps to the top. A refresh starts only when
	 * the list is already at the top, no refresh is running and the network is available.
	 */
	public void setSpecialEffect() {
		if (discussListview != null) {
			if (discussListview.getFirstVisiblePosition() != 0) {
				discussListview.setSelection(0);
			} else {
				if (!isRefesh && DistanceUtils.isNetworkAvailable(context)) {
					discussListview.startRefresh(true);
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is null until the first successful refresh creates it.
		if(discussListAdapter != null)
			discussListAdapter.setAsynLoadMode();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	private void initView(){
		discussListview = (ExtendedListView)findViewById(R.id.discusslistview);
		discussListview.setXListViewListener(this);

		discussListview.setPullRefreshEnable(true);
		discussListview.setPullLoadEnable(true);
		
		chatEditViewer = (ChatEditViewer)findViewById(R.id.chatEditViewer);
		//设置鲜花数
		if(userMediator.getCurrentUser() != null){
			// The flower count and the send callback are set only when a current user exists.
			chatEditViewer.updateFlowerCount(userMediator.getCurrentUser().getFlowerCount());
			chatEditViewer.setTextEditCallBack(this);
			chatEditViewer.setBeansGone();
		}
	}
	
	private void initValues(){
	}
	
	//loading
	private void initActionDiscussList(){
		// This dialog is closed by GetDiscussListHandler once a list result or an error arrives.
		ProgressDialogHelper.showProgress("加载中...",this);
		discussListview.startRefresh(true);
	}

	private void startGetDiscussList(){
		GetDiscussListThread gaThread = new GetDiscussListThread();
		MainApplication.getThreadPool().submit(gaThread);
	}
	
	/**
	 * Appends each item whose discuss id is new to discussSet and skips the rest. Example: if the
	 * shown list has ids A and B and the page brings B and C, only C is added. A null or empty
	 * page changes nothing.
	 */
	private void removeCommData(List<ActionDiscuss> dlist) {
		if (dlist == null || dlist.size() == 0)
			return;

		if (discussList == null)
			discussList = new ArrayList<>();

		for (ActionDiscuss d : dlist) {
			if (discussSet.add(d.getDiscussId()))
				discussList.add(d);
		}
	}
	
	//下拉加载
	private void updateDiscussList(List<ActionDiscuss> dlist){
		// Any delivered result ends the refresh state that onRefresh set.
		isRefesh = false;
		if(refreshType == REFRESH){
			// A null result on refresh keeps the previous list; a non-null one replaces it, and
			// discussSet is rebuilt to match.
			if (null != dlist) {
				discussList = dlist;
				initPeopleSet(dlist);
			}

			if (discussList != null) {
				// Each refresh builds a new adapter, so the row callbacks below always see the
				// current discussList.
				discussListAdapter = new ActionDiscussListAdapter(this,discussList,discussListview);
				discussListview.setAdapter(discussListAdapter);
				
				discussListAdapter.SetOption(new ActionDiscussListAdapter.IDeleteCallback() {
					
					@Override
					public void delItem(View view, final int position) {
						CommentDeletePopupView commentDeletePop = new CommentDeletePopupView(context);
						commentDeletePop.showAsDropDown(view, position, new CommentDeletePopupView.ICommentDeleteOnClick(){

							@Override
							public void onCommentDeleteButtonClick(int commentReplyId, final int commentPosition) {
								// Only the popup button reported as id 17 deletes; any other id is
								// ignored.
								if(17 == commentReplyId){
									// Guards against a position past the end of a list that
									// changed after the popup opened.
									if(discussList == null || discussList.size() <= commentPosition){
										ToastUtils.showToast("无法删除~", context);
									} else {
										ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
										new Thread(new Runnable(){
											@Override
											public void run() {
												try{
													// The item is looked up on the worker thread, by the
													// position captured when the popup was clicked.
													ActionDiscuss actionDiscuss = discussList.get(commentPosition);
													actionMediator.cancelAction(userMediator.getCurrentUser().getUserId(), actionDiscuss.getDiscussId(), action_id);
													mHandler.sendEmptyMessage(MSG_DEL_DISCUSS_SUCCESS);
												} catch (MCException e) {
													e.printStackTrace();
													mHandler.sendMessage(mHandler.obtainMessage(MSG_DEL_DISCUSS_ERROR, e.getMessage()));
												}
											}
										}).start();
									}
								}
							}
							
						});
					}
				}, new ActionDiscussListAdapter.IRewordCallback() {
					
					@Override
					public void rewordItem(View view, int position) {
						if(discussList == null || discussList.size() <= position){
							ToastUtils.showToast("无法回复~", context);
						} else {
							ActionDiscuss actionDiscuss = discussList.get(position);
							// The reply target is the item's user name and discuss id, and the
							// input hint is built from its getAvatar value.
							toUId = actionDiscuss.getUserName();
							commentId = actionDiscuss.getDiscussId();
							replyHint = "回复" + actionDiscuss.getAvatar()+": ";
							chatEditViewer.setTextHint(replyHint);
							chatEditViewer.hideAll();
							chatEditViewer.ShowInput();
						}
					}
				});
			} else {
				discussListview.setAdapter(null);
			}
			// onRefresh turned both pull modes off; they are turned back on here, whatever the
			// result.
			discussListview.stopRefresh();
			discussListview.setPullRefreshEnable(true);
			discussListview.setPullLoadEnable(true);
		}else if (refreshType == LOADMORE){
			// Load-more merges only when both lists exist, then notifies the adapter built by the
			// last refresh.
			if (discussList != null && null != dlist){
				removeCommData(dlist);			
				discussListAdapter.notifyDataSetChanged();
			}

			discussListview.stopLoadMore();
			discussListview.setPullLoadEnable(true);
		}
	}
	
	
	private Set<String> discussSet = new HashSet<>();
	/**
	 * Rebuilds discussSet from a refreshed list. A null or empty list returns before clearing, so
	 * the previous ids stay.
	 */
	private void initPeopleSet(List<ActionDiscuss> pimitiveList){
		if(pimitiveList == null || pimitiveList.size() == 0){
			return;
		} else {
			discussSet.clear();
			for(ActionDiscuss comment : pimitiveList){
				discussSet.add(comment.getDiscussId());
			}
		}
	}
	
	private static final int REFRESH = 1;
	private static final int LOADMORE = 2;

	/**
	 * Page size, sent to the server as a string.
	 */
	private static final int pageCapacity = 20;
	/**
	 * Paging cursor: empty for a refresh, otherwise taken from the getReason value of the last
	 * loaded item.
	 */
	private String lastone_time = "";
	private int refreshType = REFRESH;
	public boolean isRefesh = false;
	public String action_id = "";
	
	@Override
	public void onLocationGetCallBack(boolean result, LocationInfo locationInfo) {
		// Only a successful fix starts a refresh, and the listener is then removed so this happens
		// once.
		if(result){
			discussListview.startRefresh(true);
			mapLocMediator.removeLocationListener(this);
		}
	}

	@Override
	public void onRefresh() {
		// Both pull modes stay disabled until updateDiscussList or the error path turns them back
		// on.
		isRefesh = true;
		lastone_time = "";
		refreshType = REFRESH;
		discussListview.setPullRefreshEnable(false);
		discussListview.setPullLoadEnable(false);
		startGetDiscussList();
	}

	@Override
	public void onLoadMore() {
		refreshType = LOADMORE;
		// Continues from the last item in the list.
		if (discussList.size() > 0)
			lastone_time = discussList.get(discussList.size() - 1).getReason();
		else
			lastone_time = "";
		discussListview.setPullLoadEnable(false);
		startGetDiscussList();
	}
	
	public void onClickBack(View v){
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns RESULT_OK, the same as onClickBack.
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK);
			 finish();
			 return true;

		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public class GetDiscussListThread extends Thread {
		@Override
		public void run() {
			// The message is obtained from GetDiscussListHandler, so it is delivered there. A what
			// of 0 means success with the list in obj; otherwise what carries the exception's
			// error code.
			Message msg = GetDiscussListHandler.obtainMessage();
			try {
				msg.obj = actionMediator.listActionComments(
						userMediator.getCurrentUser().getUserId(), action_id,
						lastone_time, String.valueOf(pageCapacity));
				msg.what = 0;
			} catch (MCException e) {
				msg.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetDiscussListHandler.sendMessage(msg);
		}
	}
	
	Handler GetDiscussListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is the success value set by GetDiscussListThread.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				List<ActionDiscuss> dlist = (List<ActionDiscuss>) msg.obj;
				updateDiscussList(dlist);
			} else {
				ToastUtils.showErrorToast(msg.what, ActionDiscussListActivity.this);
				// On a failed refresh the refresh state and both pull modes are restored here,
				// because updateDiscussList is not called.
				if (refreshType == REFRESH) {
					isRefesh = false;
					discussListview.stopRefresh();
					discussListview.setPullRefreshEnable(true);
					discussListview.setPullLoadEnable(true);
				}
			}
			// Runs for every result, closing the dialog opened by initActionDiscussList.
			ProgressDialogHelper.dismissProgress();
		}
	};
	
	public void onMainBgClick(View view) {
		if (chatEditViewer.getVisibility() == View.VISIBLE) {
			chatEditViewer.hideAllInput();
		}
	}
	
	/**
	 * Codes for mHandler; both success codes reload the whole list from the first page.
	 */
	private static final int MSG_ADD_DISCUSS_SUCCESS = 1,
								MSG_ADD_DISCUSS_ERROR = -1,
								MSG_DEL_DISCUSS_SUCCESS = 2,
								MSG_DEL_DISCUSS_ERROR = -2;

	
	//消息处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			switch (msg.what) {
			case MSG_ADD_DISCUSS_ERROR:
				ToastUtils.showToast("评论添加失败:" + msg.obj.toString(), context);
				break;
			case MSG_ADD_DISCUSS_SUCCESS:
				ToastUtils.showToast("评论添加成功！", context);
				initActionDiscussList();
				break;
				
			case MSG_DEL_DISCUSS_ERROR:
				ToastUtils.showToast("删除失败:" + msg.obj.toString(), context);
				break;
			case MSG_DEL_DISCUSS_SUCCESS:
				ToastUtils.showToast("删除成功！", context);
				initActionDiscussList();
				break;
			}
		}
	};
	
	//发表评论或回复
	@Override
	public void sendMsg(final String msg) {
		// Null or empty text is rejected before any request is made.
		if(msg == null || msg.length() == 0){
			ToastUtils.showToast("亲，评论不能为空哟~", context);
			return;
		}
		if(toUId == null){
			toUId = "";
		}
		if(commentId == null){
			commentId = "";
		}
		// Final copies are taken because the fields are reset below, possibly before the worker
		// thread reads them.
		final String replyToUId = toUId;
		final String replyCommentId = commentId;
		ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					actionMediator.updateActionStatus(userMediator.getCurrentUser().getUserId(), action_id, msg, replyToUId, replyCommentId);
					mHandler.sendEmptyMessage(MSG_ADD_DISCUSS_SUCCESS);
				}catch(MCException e){
					e.printStackTrace();
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_DISCUSS_ERROR, e.getMessage()));
				}
			}
		}).start();
		
		// The input is reset right away and does not wait for the server's answer.
		chatEditViewer.hideAllInput();
		toUId = "";
		commentId = "";
		replyHint = "评论";
		chatEditViewer.setTextHint(replyHint);
		chatEditViewer.hideAll();
	}

	@Override
	public void sendMediaMessage(MessageType messageType, String path,
			String content) {
	}

	@Override
	public void sendFlowers(int count) {
	}

	@Override
	public void onEditViewHeightChanged() {
	}

}
