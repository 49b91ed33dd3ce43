/*
 * Shows the current user's comments in a pull-to-refresh list, either unread ones or all of them,
 * as chosen by the COMMENT_TYPE intent extra. Each fetch runs on a new GetCommentsThread, which
 * posts a CommentsResult or an error code to GetCommentsHandler on the main thread. On success
 * updateCommentsListView either replaces the list or appends to it. The begin offset decides
 * which, and it advances by the list size. Tapping a row opens DynamicDetailActivity, and leaving
 * the screen broadcasts a notice count of 0.
 */
package com.daldania.xunle.view.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends AbstractActivity implements
		ExtendedListView.IXListViewListener {
	/**
	 * The extra must hold the exact name of a CommentsType constant; valueOf throws if it is
	 * missing or holds any other name.
	 */
	public final static String COMMENT_TYPE = "comemnt_type";

	/**
	 * Page size for the paged fetch; a page shorter than this means there is nothing more to load.
	 */
	private static final int pageCapacity = 20;

	private UserMediator userMediator;

	private FriendRingMediator friendRingMediator;

	private CommentsType commentsType;
	
	private ExtendedListView commentsListView;
	
	private List<FriendRingItem> commentList;

	private CommentsListAdapter commentsListAdapter;

	/**
	 * Offset of the next page. A value of 0 makes the next result replace the list, and any other
	 * value makes it append.
	 */
	private int begin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_comments_activity);

		commentsType = CommentsType.valueOf(CommentsType.class, getIntent()
				.getStringExtra(COMMENT_TYPE));

		userMediator = (UserMediator) mediatorManager
				.getMediator("UserMediator");
		friendRingMediator = (FriendRingMediator) MediatorManager.getInstance()
				.getMediator("FriendRingMediator");

		initView();

		// In ALL_COMMENT mode a first list is fetched right here on the main thread, and a failure
		// leaves it null. In unread mode SELF_DYNAMIC_ADDED_ACTION is broadcast instead.
		if (commentsType == CommentsType.ALL_COMMENT) {
			try {
				commentList = friendRingMediator
						.getComments(userMediator.getCurrentUser().getId());
			} catch (MCException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
			sendBroadcast(intent);
		}

		// With no list yet, a progress dialog is shown and a fetch starts. Otherwise the list
		// view's refresh is started.
		if (null == commentList) {
			ProgressDialogHelper.showProgress("加载中", this);
			new GetCommentsThread().start();
		} else {
			commentsListView.startRefresh(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter only exists after the first successful fetch.
		if (null != commentsListAdapter) {
			commentsListAdapter.setAsynLoadMode();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(FriendRingMediator.DEL_NOTICE_ACTION);
		intent.putExtra("num", 0);
		sendBroadcast(intent);
	}

	public void onBackButtonClick(View v) {
		this.onBackPressed();
	}

	private void initView() {
		commentsListView = (ExtendedListView) findViewById(R.id.commentsListView);
		commentsListView.setDivider(null);
		commentsListView.setPullLoadEnable(true);
		commentsListView.setPullRefreshEnable(true);
		commentsListView.setXListViewListener(this);
		commentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one ahead of commentList indexes: row 1 opens item 0.
				showDynamicDetailActivity(position - 1);
			}

		});
	}

	@Override
	public void onRefresh() {
		// Going back to 0 makes the result replace the list rather than append to it.
		begin = 0;
		new GetCommentsThread().start();
	}

	@Override
	public void onLoadMore() {
		// Keeps begin, so the page starts right after the rows already shown.
		new GetCommentsThread().start();
	}

	private void showDynamicDetailActivity(int position) {
		FriendRingItem friendringItem = null;
		// Out-of-range indexes, such as -1 from tapping row 0, open nothing.
		if (position>=0 && position<commentList.size()) {
			friendringItem = commentList.get(position);
		}
		if (null != friendringItem) {
			Intent i = new Intent(CommentsActivity.this,
					DynamicDetailActivity.class);
			i.putExtra("userId", friendringItem.getUserId());
			i.putExtra("dynamicId", friendringItem.getDynamicId());

			startActivity(i);
		}

	}

	/**
	 * Created on the main thread, so handleMessage runs there. A what of 0 carries a
	 * CommentsResult; any other value is an error code, and code 4 shows no toast.
	 */
	Handler GetCommentsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				updateCommentsListView((CommentsResult) msg.obj);

				Intent intent = new Intent(
						DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
				CommentsActivity.this.sendBroadcast(intent);
			} else if (msg.what != 4) {
				ToastUtils.showErrorToast(msg.what, CommentsActivity.this);
			}

			// The pull that asked for this fetch is over, whether it succeeded or failed.
			commentsListView.stopRefresh();
			commentsListView.stopLoadMore();
			ProgressDialogHelper.dismissProgress();
		}
	};

	/**
	 * Reads begin when it runs. Unread mode fetches all unread comments and ignores begin and
	 * pageCapacity.
	 */
	public class GetCommentsThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			try {
				CommentsResult result = new CommentsResult();
				if (commentsType == CommentsType.NOREAD_COMMENT) {
					List<FriendRingItem> unreadList = friendRingMediator
							.getUnreadComments(userMediator.getCurrentUser()
									.getId());
					result.commentList = unreadList;
				} else {
					List<FriendRingItem> incoming = friendRingMediator
							.getCommentsPage(userMediator.getCurrentUser()
									.getId(), begin, pageCapacity);
					result.commentList = incoming;
				}
				result.flowerList = filterFlowerComments(result.commentList);
				msg.obj = result;
				msg.what = 0;
			} catch (MCException e1) {
				e1.printStackTrace();
				msg.what = e1.getErrorCode();
			}
			GetCommentsHandler.sendMessage(msg);
		}
	}

	private List<FriendRingItem> filterFlowerComments(
			List<FriendRingItem> commentsList) {
		List<FriendRingItem> flowers = new ArrayList<FriendRingItem>();
		return flowers;
	}

	private void updateCommentsListView(CommentsResult result) {
		// On a refresh a new adapter is built over the returned list itself, so later appends to
		// commentList reach the adapter.
		if (begin == 0) { // 刷新
			commentList = result.commentList;
			commentsListAdapter = new CommentsListAdapter(this, commentList,
					commentsListView);
			commentsListView.setAdapter(commentsListAdapter);
			commentsListView.stopRefresh();
			// A full page means more may follow, so pulling to load more is enabled again.
			if (result.commentList.size() == pageCapacity) {
				commentsListView.setPullLoadEnable(true);
			}

		} else {
			commentList.addAll(result.commentList);
			commentsListAdapter.notifyDataSetChanged();
		}
		// Example: a first page of 20 sets begin to 20; a next page of 7 makes the list 27 long
		// and sets begin to 27, and since 7 < 20 loading more is stopped.
		begin = commentList.size();

		if (result.commentList.size() < pageCapacity) { // 已全部显示
			commentsListView.stopLoadMore();
		}
	}

	public enum CommentsType {
		NOREAD_COMMENT, ALL_COMMENT
	};

	/**
	 * Carries one fetch's lists from the worker thread to the handler.
	 */
	private class CommentsResult {
		public List<FriendRingItem> commentList;

		public List<FriendRingItem> flowerList;
	}
}
