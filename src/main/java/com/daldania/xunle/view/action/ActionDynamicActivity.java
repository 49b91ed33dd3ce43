/*
 * Activity with three swipeable tabs (discussion, sign-up and appeal), each a list inflated from
 * the same layout and hosted in a ViewPager. The tab titles and an animated cursor image follow
 * the selected page, and each tab's list is fetched the first time that tab is shown. All three
 * lists page the same way. A pull-refresh or load-more listener sets a refresh type and a cursor
 * string. A worker submitted to the application thread pool then asks ActionMediator for up to 20
 * entries. A Handler passes the result to the matching update method, which replaces or appends
 * the list and re-enables pulling.
 */
package com.daldania.xunle.view.action;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionDiscuss;
import com.daldania.xunle.model.ActionPartInfo;
import com.daldania.xunle.view.xlistview.ExtendedListViewNoEmptyView;

import java.util.ArrayList;
import java.util.List;

public class ActionDynamicActivity extends Activity {

	public final static String ACTION_DYNAMIC_TAB_SET = "ACTION_DYNAMIC_TAB_SET";
	public final static  int ACTION_DYNAMIC_COMMENT = 0;		// 评论
	public final static  int ACTION_DYNAMIC_PART = 1;			// 报名
	public final static  int ACTION_DYNAMIC_COMPLAINT = 2;	// 投诉

	/**
	 * Tab to open first, read from the ACTION_DYNAMIC_TAB_SET extra; it stays 0 (discussion) when
	 * no extras are present.
	 */
	private int start_tab = 0;
	
	private ViewPager viewPager;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	/**
	 * Index of the selected page; onPageSelected reads it as the old page to pick the cursor
	 * animation's start point.
	 */
	private int currentItem;
	private ImageView imageView;
	private Animation animation;
	private int bmWidth;
	/**
	 * Margin on each side of the cursor inside one tab slot, computed in initeCursor.
	 */
	private int offSet;
	private Matrix matrix;
	private Bitmap cursor;

	private List<View> lists = new ArrayList<View>();
	private ActionDynamicAdapter myAdapter;

	// 讨论列表
	private ExtendedListViewNoEmptyView mDiscussListView;
	private List<ActionDiscuss> mDiscussList;
	private ActionDynamicDiscussListAdapter mDiscussAdapter;
	// 分页加载
	private final static int REFRESH = 1;
	private final static int LOADMORE = 2;
	/**
	 * REFRESH replaces the list and LOADMORE appends to it; the update method branches on this
	 * value.
	 */
	private int discussRefreshType = REFRESH;
	/**
	 * Paging cursor sent to the server: empty for the first page, otherwise taken from the last
	 * loaded item.
	 */
	private String discussLastoneTime = "";
	public boolean discussIsRefesh = false;
	
	// 报名列表
	private ExtendedListViewNoEmptyView mSignListView;
	private List<ActionPartInfo> mSignList;
	private ActionDynamicSignListAdapter mSignAdapter;
	// 分页加载
	private int signRefreshType = REFRESH;
	private String signLastoneTime = "";
	public boolean signIsRefesh = false;

	// 申诉
	private ExtendedListViewNoEmptyView mAppealListView;
	private List<ActionPartInfo> mAppealList;
	private ActionDynamicAppealListAdapter mAppealAdapter;
	// 分页加载
	private int appealRefreshType = REFRESH;
	private String appealLastoneTime = "";
	public boolean appealIsRefesh = false;

	private UserMediator userMediator;
	private MapLocMediator mapLocMediator;
	private ActionMediator actionMediator;

	/**
	 * Page size, sent to the mediator as the string "20".
	 */
	private static final int pageCapacity = 20;		// 分页加载的数目
	
	// 特定tab加载标识符
	private boolean discussIsLoad = false;
	private boolean signIsLoad = false;
	private boolean appealIsLoad = false;

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			start_tab = extras.getInt(ACTION_DYNAMIC_TAB_SET, ACTION_DYNAMIC_COMMENT);
		}
		
		setContentView(R.layout.action_dynamic_activity);
		
		imageView = (ImageView) findViewById(R.id.cursor);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);

		// The three pages share one layout: index 0 is discussion, 1 sign-up and 2 appeal,
		// matching textView1 to textView3 and initListView.
		lists.add(getLayoutInflater().inflate(R.layout.activity_action_dyna_list, null));
		lists.add(getLayoutInflater().inflate(R.layout.activity_action_dyna_list, null));
		lists.add(getLayoutInflater().inflate(R.layout.activity_action_dyna_list, null));

		// Order matters: mediators must exist before any fetch, initeCursor sets the cursor
		// metrics and resets currentItem to 0, and initListView needs the pages inflated above.
		initMediator();
		initeCursor();
		initListView();

		myAdapter = new ActionDynamicAdapter(lists);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(myAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Tab slots are 2 * offSet + bmWidth wide. With a 720 px screen and a 120 px
				// cursor, offSet is 60 and a slot is 240, so the cursor moves between 0, 240 and
				// 480 px from its starting margin.
				switch (arg0) {
				case 0:
					if (currentItem == 1) {
						animation = new TranslateAnimation(2 * offSet + bmWidth, 0, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(4 * offSet + bmWidth * 2, 0, 0, 0);
					}
					// The first visit to a tab triggers its initial load; later visits only move
					// the cursor.
					if (!discussIsLoad) {
						initActionDiscussList();
					}
					break;
				case 1:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, 2 * offSet + bmWidth, 0, 0);
					} else if (currentItem == 2) {
						animation = new TranslateAnimation(2 * offSet + bmWidth * 2, 2 * offSet + bmWidth, 0, 0);
					}
					if (!signIsLoad) {
						initActionSignList();
					}
					break;
				case 2:
					if (currentItem == 0) {
						animation = new TranslateAnimation(0, 4 * offSet + bmWidth * 2, 0, 0);
					} else if (currentItem == 1) {
						animation = new TranslateAnimation(2 * offSet + bmWidth, 4 * offSet + bmWidth * 2, 0, 0);
					}
					if (!appealIsLoad) {
						initActionAppealList();
					}
					break;
				}
				// Updated only after the switch, because the switch needs the old page to choose
				// where the animation starts.
				currentItem = arg0;
				animation.setDuration(500);
				// Keeps the cursor at its end position after the animation instead of snapping
				// back.
				animation.setFillAfter(true);
				imageView.startAnimation(animation);
				changeTabTextColor(currentItem);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		textView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});

		// currentItem is 0 at this point (set by initeCursor), so the discussion tab is
		// highlighted and the switch below loads the discussion list first.
		changeTabTextColor(currentItem);
		// 初始化当前的View
		switch (currentItem) {
			case 0:
				initActionDiscussList();
				break;
			case 1:
				initActionSignList();
				break;
			case 2:
				initActionAppealList();
				break;
			default:
				break;
		}
		
		if (start_tab == ACTION_DYNAMIC_COMMENT) {
			// 初始化刷新默认显示讨论
		}
		else {
			// Any other start tab is selected after a 200 ms delay. setCurrentItem then fires
			// onPageSelected, which moves the cursor and loads that tab's list.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					viewPager.setCurrentItem(start_tab);
				}

			}, 200);
		}

	}

	/**
	 * The selected tab title turns orange and the others black; an index outside 0–2 changes
	 * nothing.
	 */
	private void changeTabTextColor(int currentItem) {
		Resources resource = getResources();
		int orangeColor = resource.getColor(R.color.orange_text_color);
		int blackColor = resource.getColor(R.color.black);
		if (currentItem == 0) {// 跟page1对应
			textView1.setTextColor(orangeColor);
			textView2.setTextColor(blackColor);
			textView3.setTextColor(blackColor);
		} else if (1 == currentItem) {
			textView1.setTextColor(blackColor);
			textView2.setTextColor(orangeColor);
			textView3.setTextColor(blackColor);
		} else if (2 == currentItem) {
			textView1.setTextColor(blackColor);
			textView2.setTextColor(blackColor);
			textView3.setTextColor(orangeColor);
		}
	}

	private void initeCursor() {

		matrix = new Matrix();
		cursor = BitmapFactory.decodeResource(getResources(), R.drawable.tab_cursor);
		bmWidth = cursor.getWidth();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		// Splits the width left after three cursor widths into six margins, one on each side of
		// each cursor: (720 - 3 * 120) / 6 = 60 for a 720 px screen and a 120 px cursor.
		offSet = (width - bmWidth * 3) / 6;
		// Places the cursor one margin in from the left edge, centred over the first tab.
		matrix.setTranslate(offSet, 0);
		imageView.setImageMatrix(matrix);
		currentItem = 0;
	}

	private void initMediator() {
		userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
		mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
		actionMediator = (ActionMediator) MediatorManager.getInstance().getMediator("ActionMediator");
	}

	private void initListView() {
		mDiscussListView = (ExtendedListViewNoEmptyView) lists.get(0).findViewById(R.id.list);
		// Both gestures are disabled while a request is running and re-enabled only in
		// updateDiscussList, so refresh and load-more requests do not overlap.
		mDiscussListView.setXListViewListener(new ExtendedListViewNoEmptyView.IXListViewListener() {
			@Override
			public void onRefresh() {
				discussIsRefesh = true;
				discussLastoneTime = "";
				discussRefreshType = REFRESH;
				mDiscussListView.setPullRefreshEnable(false);
				mDiscussListView.setPullLoadEnable(false);
				startGetDiscussList();
			}

			@Override
			public void onLoadMore() {
				discussRefreshType = LOADMORE;
				if (mDiscussList.size() > 0) {
					// Load more passes the last item's getReason() as the cursor. An empty list
					// falls back to "", which requests the first page and appends it.
					discussLastoneTime = mDiscussList.get(mDiscussList.size() - 1).getReason();
				} else {
					discussLastoneTime = "";
				}
				mDiscussListView.setPullLoadEnable(false);
				startGetDiscussList();
			}
		});

		mSignListView = (ExtendedListViewNoEmptyView) lists.get(1).findViewById(R.id.list);
		mSignListView.setXListViewListener(new ExtendedListViewNoEmptyView.IXListViewListener() {
			@Override
			public void onRefresh() {
				signIsRefesh = true;
				signLastoneTime = "";
				signRefreshType = REFRESH;
				mSignListView.setPullRefreshEnable(false);
				mSignListView.setPullLoadEnable(false);
				startGetSignList();
			}

			@Override
			public void onLoadMore() {
				signRefreshType = LOADMORE;
				if (mSignList.size() > 0) {
					// The sign-up and appeal lists take their cursor from the last item's
					// getSign().
					signLastoneTime = mSignList.get(mSignList.size() - 1).getSign();
				} else {
					signLastoneTime = "";
				}
				mSignListView.setPullLoadEnable(false);
				startGetSignList();
			}
		});

		mAppealListView = (ExtendedListViewNoEmptyView) lists.get(2).findViewById(R.id.list);
		mAppealListView.setXListViewListener(new ExtendedListViewNoEmptyView.IXListViewListener() {
			@Override
			public void onRefresh() {
				appealIsRefesh = true;
				appealLastoneTime = "";
				appealRefreshType = REFRESH;
				mAppealListView.setPullRefreshEnable(false);
				mAppealListView.setPullLoadEnable(false);
				startGetAppealList();
			}

			@Override
			public void onLoadMore() {
				appealRefreshType = LOADMORE;
				if (mAppealList.size() > 0) {
					appealLastoneTime = mAppealList.get(mAppealList.size() - 1).getSign();
				} else {
					appealLastoneTime = "";
				}
				mAppealListView.setPullLoadEnable(false);
				startGetAppealList();
			}
		});
	}

	/**
	 * 获得最新的讨论评论列表
	 */
	private void startGetDiscussList() {
		GetDiscussListThread thread = new GetDiscussListThread();
		// The Thread subclass is only used as a Runnable: the pool runs its run() on a pool
		// thread, so the thread itself is never started.
		MainApplication.getThreadPool().submit(thread);
	}

	/**
	 * Created during construction on the main thread, so the worker's message is handled there.
	 * what 0 carries the list. Any other value is an MCException error code: it is shown as a
	 * toast and the update runs with null so the list leaves its refreshing state.
	 */
	Handler GetDiscussListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					updateDiscussList((List<ActionDiscuss>) msg.obj);
					break;
				default:
					ToastUtils.showErrorToast(msg.what, ActionDynamicActivity.this);
					updateDiscussList(null);
			}
			// Dismisses the progress dialog shown by initActionDiscussList on both success and
			// failure.
			ProgressDialogHelper.dismissProgress();
		}
	};

	public class GetDiscussListThread extends Thread {

		@Override
		public void run() {

			Message message = GetDiscussListHandler.obtainMessage();

			try {

				// Reads the cursor field that the listener set before the task was submitted.
				message.obj = actionMediator.listDiscussReplies(userMediator.getCurrentUser().getUserId(), discussLastoneTime, pageCapacity + "");

				message.what = 0;

			} catch (MCException e) {
				// The error code replaces the success value 0, which makes the handler take its
				// error branch.
				message.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetDiscussListHandler.sendMessage(message);
		}

	}

	/**
	 * 更新列表
	 *
	 * @param newsList
	 */
	private void updateDiscussList(List<ActionDiscuss> newsList) {
		// On REFRESH, a null result keeps the previous list and a fresh adapter is built over it;
		// if no list was ever loaded, the adapter is cleared. On LOADMORE, items are appended to
		// the same list the adapter holds, so notifyDataSetChanged is enough.
		discussIsRefesh = false;
		if (discussRefreshType == REFRESH) {
			if (newsList != null)
				mDiscussList = newsList;// 首次加载

			if (mDiscussList != null) {
				mDiscussAdapter = new ActionDynamicDiscussListAdapter(this, mDiscussList, mDiscussListView);
				mDiscussListView.setAdapter(mDiscussAdapter);
			} else {
				mDiscussListView.setAdapter(null);
			}

			// Ends the refresh animation and re-enables both gestures that onRefresh disabled.
			mDiscussListView.stopRefresh();
			mDiscussListView.setPullRefreshEnable(true);
			mDiscussListView.setPullLoadEnable(true);
		} else if (discussRefreshType == LOADMORE) {// 加载新的列表数据

			if (mDiscussList != null && newsList != null) {
				mDiscussList.addAll(newsList);
				mDiscussAdapter.notifyDataSetChanged();
			}

			// Re-enables only load more, because onLoadMore disabled only that gesture.
			mDiscussListView.stopLoadMore();
			mDiscussListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 获得最新的报名列表
	 */
	private void startGetSignList() {
		GetSignListThread thread = new GetSignListThread();
		MainApplication.getThreadPool().submit(thread);
	}

	Handler GetSignListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// On failure the null result keeps the existing sign-up list, as in the
					// discussion handler.
					updateSignList((List<ActionPartInfo>) msg.obj);
					break;
				default:
					ToastUtils.showErrorToast(msg.what, ActionDynamicActivity.this);
					updateSignList(null);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};

	public class GetSignListThread extends Thread {

		@Override
		public void run() {

			Message message = GetSignListHandler.obtainMessage();

			try {
				
				// The sign-up tab uses listPartsByType with its own cursor, signLastoneTime.
				message.obj = actionMediator.listPartsByType(userMediator.getCurrentUser().getUserId(), signLastoneTime, pageCapacity + "");

				message.what = 0;

			} catch (MCException e) {
				message.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetSignListHandler.sendMessage(message);
		}
	}

	/**
	 * 更新列表
	 *
	 * @param newsList
	 */
	private void updateSignList(List<ActionPartInfo> newsList) {
		// Same replace-or-append flow as updateDiscussList, applied to the sign-up list and
		// adapter.
		signIsRefesh = false;
		if (signRefreshType == REFRESH) {
			if (newsList != null)
				mSignList = newsList;// 首次加载

			if (mSignList != null) {
				mSignAdapter = new ActionDynamicSignListAdapter(this, mSignList, mSignListView);
				mSignListView.setAdapter(mSignAdapter);
			} else {
				mSignListView.setAdapter(null);
			}

			mSignListView.stopRefresh();
			mSignListView.setPullRefreshEnable(true);
			mSignListView.setPullLoadEnable(true);
		} else if (signRefreshType == LOADMORE) {// 加载新的列表数据

			if (mSignList != null && newsList != null) {
				mSignList.addAll(newsList);
				mSignAdapter.notifyDataSetChanged();
			}

			mSignListView.stopLoadMore();
			mSignListView.setPullLoadEnable(true);
		}
	}

	/**
	 * 获得最新的申诉列表
	 */
	private void startGetAppealList() {
		GetAppealListThread thread = new GetAppealListThread();
		MainApplication.getThreadPool().submit(thread);
	}

	Handler GetAppealListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					updateAppealList((List<ActionPartInfo>) msg.obj);
					break;
				default:
					ToastUtils.showErrorToast(msg.what, ActionDynamicActivity.this);
					updateAppealList(null);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};

	public class GetAppealListThread extends Thread {

		@Override
		public void run() {

			Message message = GetAppealListHandler.obtainMessage();

			try {

				// The appeal tab uses listPartsByStatus with its own cursor, appealLastoneTime.
				message.obj = actionMediator.listPartsByStatus(userMediator.getCurrentUser().getUserId(), appealLastoneTime, pageCapacity + "");

				message.what = 0;

			} catch (MCException e) {
				message.what = e.getErrorCode();
				e.printStackTrace();
			}
			GetAppealListHandler.sendMessage(message);
		}

	}

	/**
	 * 更新列表
	 *
	 * @param newsList
	 */
	private void updateAppealList(List<ActionPartInfo> newsList) {
		// Same replace-or-append flow as updateDiscussList, applied to the appeal list and
		// adapter.
		appealIsRefesh = false;
		if (appealRefreshType == REFRESH) {
			if (newsList != null)
				mAppealList = newsList;// 首次加载

			if (mAppealList != null) {
				mAppealAdapter = new ActionDynamicAppealListAdapter(this, mAppealList, mAppealListView);
				mAppealListView.setAdapter(mAppealAdapter);
			} else {
				mAppealListView.setAdapter(null);
			}

			mAppealListView.stopRefresh();
			mAppealListView.setPullRefreshEnable(true);
			mAppealListView.setPullLoadEnable(true);
		} else if (appealRefreshType == LOADMORE) {// 加载新的列表数据

			if (mAppealList != null && newsList != null) {
				mAppealList.addAll(newsList);
				mAppealAdapter.notifyDataSetChanged();
			}

			mAppealListView.stopLoadMore();
			mAppealListView.setPullLoadEnable(true);
		}
	}
	
	/**
	 * 初始化取得讨论评论列表
	 */
	private void initActionDiscussList() {
		// Shows the progress dialog that the handler dismisses later, puts the list view into its
		// refreshing state, and marks the tab loaded so onPageSelected skips it next time.
		ProgressDialogHelper.showProgress("加载中...", ActionDynamicActivity.this);
		mDiscussListView.startRefresh(true);
		discussIsLoad = true;
	}
	
	/**
	 * 初始化取得报名列表
	 */
	private void initActionSignList() {
		ProgressDialogHelper.showProgress("加载中...", ActionDynamicActivity.this);
		// Same first-load step for the sign-up tab; GetSignListHandler dismisses the dialog.
		mSignListView.startRefresh(true);
		signIsLoad = true;
	}
	
	/**
	 * 初始化取得申诉列表
	 */
	private void initActionAppealList() {
		ProgressDialogHelper.showProgress("加载中...", ActionDynamicActivity.this);
		// Same first-load step for the appeal tab; GetAppealListHandler dismisses the dialog.
		mAppealListView.startRefresh(true);
		appealIsLoad = true;
	}

	public void onClickBack(View view) {
		// Closes the activity and returns to the previous screen.
		finish();
	}
}
