/*
 * A pull-to-refresh grid that pages through videos from FindVideoMediator, 20 per request, and
 * feeds them to a VideoGridAdapter. Each fetch runs on its own thread with a snapshot of the
 * paging cursor and posts its result to a Handler built with the no-argument constructor, which
 * uses the looper of the thread that creates the view. The handler replaces the list when begin is
 * 0 and appends to it otherwise. Pulling down resets the cursor and pulling up continues from it.
 * A generation counter lets only the newest fetch's reply touch the list.
 */
package com.daldania.xunle.view.nearby;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.GridView;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.FindVideoMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.findvideo.FindVideo;
import com.daldania.xunle.view.pulltorefresh.PullToRefreshBase;
import com.daldania.xunle.view.pulltorefresh.PullToRefreshGridView;

import java.util.List;

public class VideoGridView extends PullToRefreshGridView {

	private Context context;
	private GridView mGridView;
	private List<FindVideo> videoList;
	/**
	 * begin counts the videos shown so far, and did holds the dynamic id of the last one ("0"
	 * before any); together they form the cursor for the next page. Example: after a first page of
	 * 20, begin is 20 and did is the 20th item's id.
	 */
	private int begin;
	private String did = "0";
	private VideoGridAdapter findVideoGridAdapter;
	private final static int pageCapacity = 20;
	private FindVideoMediator findVideoMediator;
	/**
	 * Incremented each time a fetch starts, and replies carrying an older value are ignored.
	 */
	private int requestGeneration;

	public VideoGridView(Context context) {
		super(context);
		initVideoGridView(context);
	}

	public VideoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVideoGridView(context);
	}

	private void initVideoGridView(Context mContext) {
		context = mContext;

		mGridView = getRefreshableView();
		findVideoMediator = (FindVideoMediator) MediatorManager.getInstance()
				.getMediator("FindVideoMediator");
		mGridView.setSelector(new ColorDrawable(0));

		setDisableScrollingWhileRefreshing(false);
		// pull-down refresh and pull-up load more
		setMode(3);
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				begin=0;
				did="0";
				startGetFindVideoThread();
			}

			@Override
			public void onLoadMore() {

				startGetFindVideoThread();
			}
		});
	}

	public void startGetVideoList() {
		try {
			// This call runs on the caller's thread. A returned list is shown at once, with the
			// refresh indicator running while the background fetch proceeds; otherwise a progress
			// dialog stays up until the handler dismisses it.
			videoList = findVideoMediator.searchVideosPage("", 0, pageCapacity);
		} catch (MCException e) {
			e.printStackTrace();
		}
		if(videoList!=null){
			updateGetFindVideo(videoList);
			setRefreshing();
		}else{
			ProgressDialogHelper.showProgress("Loading", context);
		}
		// The cursor is reset after the immediate display, so the background fetch asks for the
		// first page and its reply replaces the list.
		begin=0;
		did = "0";
		startGetFindVideoThread();
	}

	public void setAsynLoadMode() {
		if (findVideoGridAdapter != null) {
			findVideoGridAdapter.setAsynLoadMode();
		}
	}

	Handler GetFindVideoHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: a pull-down starts generation 3 and a pull-up starts 4 before 3 answers;
			// the reply with arg2 3 is dropped, so an older page cannot overwrite newer state.
			if (msg.arg2 != requestGeneration) {
				return;
			}
			if (msg.what == 0) {
				updateGetFindVideo((List<FindVideo>) msg.obj);
			} else {
				// On failure, what and arg1 both hold the MCException error code, which picks the
				// toast.
				ToastUtils.showErrorToast(msg.arg1, context);
			}
			ProgressDialogHelper.dismissProgress();
		};
	};

	private void updateGetFindVideo(List<FindVideo> FindVideoList) {
		// begin is read when the reply is handled. At 0 (a refresh or the first load) a new
		// adapter replaces the old list; otherwise the page is appended to the same list object
		// the adapter holds.
		if (begin == 0) {
			videoList = FindVideoList;
			findVideoGridAdapter = new VideoGridAdapter(context, videoList,
					mGridView);
			mGridView.setAdapter(findVideoGridAdapter);
			// Both pull modes are applied again after the adapter is replaced.
			setMode(3);
		} else {
			videoList.addAll(FindVideoList);
			findVideoGridAdapter.notifyDataSetChanged();
		}
		onRefreshComplete();
		begin += FindVideoList.size();
		if(FindVideoList!=null&&FindVideoList.size()>0){
			did=FindVideoList.get(FindVideoList.size()-1).getDynamicId();
		}
	}

	private void startGetFindVideoThread() {
		GetFindVideoThread thread = new GetFindVideoThread();
		thread.requestBegin = begin;
		thread.requestDid = did;
		// The pre-increment makes this thread's id equal to the newest generation when it starts.
		thread.requestId = ++requestGeneration;
		thread.start();
	}

	public class GetFindVideoThread extends Thread {

		private int requestBegin;
		private String requestDid;
		private int requestId;

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg2 = requestId;
			try {
				// Runs off the UI thread and uses begin and did as they stood when it was started.
				List<FindVideo> findVideoList = findVideoMediator.searchVideos(requestBegin,"", 0, requestBegin,pageCapacity,requestDid);
				msg.what = 0;
				msg.obj = findVideoList;
			} catch (MCException e) {
				msg.what = e.getErrorCode();
				msg.arg1 = e.getErrorCode();
				e.printStackTrace();
			}
			// The message is sent on success and on failure alike, so the handler can close the
			// progress dialog if this is still the newest request.
			GetFindVideoHandler.sendMessage(msg);
		}
	}
}
