/*
 * Shows a paged list of actions whose query and title are picked by the ACTION_LIST_TYPE extra.
 * onCreate reads the extras, then runs initMediator, initValue, initView and initActionList in
 * that order, because each step uses what the previous one set up. initActionList fills the list
 * once directly, then asks the list view to refresh. Pull-to-refresh and load-more go through
 * onRefresh and onLoadMore, which start a GetActionThread. That thread posts a Message back to
 * GetActionHandler, which calls updateActionList on the main thread and re-enables the gesture.
 * mActionList is shared: updateActionList replaces or extends it, and GetActionThread reads its
 * last item as the paging cursor.
 */
package com.daldania.xunle.view.action;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.ActionInfo;
import com.daldania.xunle.model.PartialChangeTracker;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.List;

/**
 * 活动列表
 * 
 */
public class ActionListActivity extends AbstractActivity	implements  ExtendedListView.IXListViewListener{
	/**
	 * Kept as a field so the anonymous handler, the adapter and intentToActionInfoActivity can use
	 * the activity as a Context.
	 */
	private Context context = this;

	private ExtendedListView mActionListView;
	private ActionListAdapter mActionListAdapter;

	private UserMediator mUserMediator;
	private SettingMediator mSettingMediator;
	private MapLocMediator mMapLocMediator;
	private ActionMediator mActionMediator;
	
	/**
	 * Holds the two filter settings read in initValue: first is the gender filter and second is
	 * the status filter, each with a matching "last" copy set to the same starting value.
	 */
	private PartialChangeTracker mGenderStatus;
	private PicUploader mPicUploader;

	/**
	 * Set to true in onRefresh and reset in updateActionList, so setSpecialEffect does not start a
	 * second refresh while one is in flight.
	 */
	private boolean isRefesh = false;
	public static final String ACTION_LIST_TYPE = "ACTION_LIST_TYPE";// 活动列表显示方式
	/**
	 * Selects both the title in initView and the mediator query in initActionList and
	 * GetActionThread; values 0 to 7 each have a branch, and any other value gets neither a title
	 * nor a query.
	 */
	private int mActionListType = 0;
	public static final String ACTION_USER_ID = "ACTION_USER_ID";// 用户ID
	/**
	 * Read only by list types 6 and 7, which query another user's actions instead of the current
	 * user's.
	 */
	private String mOtherUserId = "";
	public static final String ACTION_LIST_MERCHANT_ID = "ACTION_LIST_MERCHANT_ID";// 商家ID
	/**
	 * Passed to the mediator only for list types 0 and 1.
	 */
	private String mBusinessId = "";

	/**
	 * REFRESH and LOADING_MORE serve both as Message.what between GetActionThread and
	 * GetActionHandler and as the mode argument of updateActionList.
	 */
	public static final int REFRESH = 1;
	public static final int LOADING_MORE = 2;
	private final String PAGE_NUMBER = "20";
	/**
	 * Paging cursor sent on load-more when no item is loaded yet; the REFRESH path sends an empty
	 * string instead.
	 */
	public static final String INIT_OLDID="0";
	private List<ActionInfo> mActionList;
	// 控件
	private TextView mTitleTextView;

	

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The launching intent must carry an extras bundle; each key that is missing falls back to
		// 0 or an empty string.
		mActionListType = getIntent().getExtras().getInt(ACTION_LIST_TYPE, 0);
		mOtherUserId = getIntent().getExtras().getString(ACTION_USER_ID, "");
		mBusinessId = getIntent().getExtras().getString(ACTION_LIST_MERCHANT_ID, "");

		setContentView(R.layout.action_list_activity);

		initMediator();

		initValue();

		initView();

		initActionList();

		// Dismissed by GetActionHandler when the first background result arrives, whether it
		// succeeds or fails.
		ProgressDialogHelper.showProgress(getString(R.string.loading), this);
	}

	private void initMediator() {
		mSettingMediator = (SettingMediator) mediatorManager.getMediator("SettingMediator");
		mUserMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		mActionMediator = (ActionMediator) mediatorManager.getMediator("ActionMediator");
		mMapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
	}

	private void initValue() {
		// With no saved value, the gender filter defaults to 2 and the status filter to 0.
		int genderStatus = mSettingMediator.getIntSetting(PrefKeys.actionFilterGenderKey, 2);
		int typeStatus = mSettingMediator.getIntSetting(PrefKeys.actionFilterStatusKey, 0);
		mGenderStatus = new PartialChangeTracker();
		mGenderStatus.setFirst(genderStatus);
		mGenderStatus.setLastFirst(genderStatus);
		mGenderStatus.setSecond(typeStatus);
		mGenderStatus.setLastSecond(typeStatus);
	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.title);
		if (mActionListType == 0)
			mTitleTextView.setText("举行的活动");
		else if (mActionListType == 1)
			mTitleTextView.setText("已经结束的活动");
		else if (mActionListType == 2)
			mTitleTextView.setText("发起的活动");
		else if (mActionListType == 3)
			mTitleTextView.setText("参加的活动");
		else if (mActionListType == 4)
			mTitleTextView.setText("报名的活动");
		else if (mActionListType == 5)
			mTitleTextView.setText("收藏的活动");
		else if (mActionListType == 6)
			mTitleTextView.setText("发起的活动");
		else if (mActionListType == 7)
			mTitleTextView.setText("参加的活动");

		mActionListView = (ExtendedListView) findViewById(R.id.actionListView);
		mActionListView.setXListViewListener(this);

		mActionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActionInfo obj = (ActionInfo) parent.getItemAtPosition(position);
				// A position that yields no ActionInfo is ignored rather than opening the detail
				// screen.
				if (obj == null)
					return;

				intentToActionInfoActivity(obj);
			}
		});

		mActionListView.setPullRefreshEnable(true);// 设置下拉是否可用
		mActionListView.setPullLoadEnable(true);// 设置上拉是否可用

		// Built here because onActivityResult forwards every result to it, so it must exist before
		// any started activity returns.
		mPicUploader = new PicUploader(this, mUserMediator.getUserId(),
				PicUploader.ImageTpye.HEADIMAGE, mMapLocMediator.getLocation());
	}

	private void initActionList() {
		// These queries run on the calling thread and use different mediator methods than
		// GetActionThread. An MCException is only printed and leaves list null, so nothing is
		// shown until the background refresh finishes.
		List<ActionInfo> list = null;
		try {
			if (mActionListType == 0)
				list = mActionMediator.listHotActions(mUserMediator.getUserId(),mBusinessId );
			else if (mActionListType == 1)
				list = mActionMediator.listPendingActions(mUserMediator.getUserId(),mBusinessId );
			else if (mActionListType == 2)
				list = mActionMediator.listActionsByUser(mUserMediator.getUserId());
			else if (mActionListType == 3)
				list = mActionMediator.listRecentActions(mUserMediator.getUserId());
			else if (mActionListType == 4)
				list = mActionMediator.listActionsByCity(mUserMediator.getUserId());
			else if (mActionListType == 5)
				list = mActionMediator.listActionsBySource(mUserMediator.getUserId());
			else if (mActionListType == 6)
				list = mActionMediator.listActionsByUser(mOtherUserId);
			else if (mActionListType == 7)
				list = mActionMediator.listRecentActions(mOtherUserId);
			
		} catch (MCException e) {
			e.printStackTrace();
		}

		// Only a non-empty result creates the adapter; in every case the refresh below still
		// starts.
		if (list != null && list.size() != 0) {
			updateActionList(REFRESH, list);
		}
		mActionListView.startRefresh(true);
	}

	/**
	 * On a first call while scrolled down, this only jumps to the top. A refresh starts only once
	 * the list is already at the top and no refresh is in flight.
	 */
	public void setSpecialEffect() {

		// 在需要做刷新的地方用这个方法，滚到列表顶部并刷新
		if (mActionListView != null) {
			if (mActionListView.getFirstVisiblePosition() != 0) {
				mActionListView.setSelection(0);
			} else {
				if (!isRefesh) {
					mActionListView.startRefresh(true);
				}
			}
		}
	}

	private void updateActionList(int what, List<ActionInfo> list) {
		// Cleared for both modes, because any result ends the pending refresh that
		// setSpecialEffect checks.
		isRefesh = false;
		switch (what) {
		case REFRESH:
			// REFRESH replaces the list and builds a new adapter around it. LOADING_MORE appends
			// to that same list instance, so notifyDataSetChanged is enough. When no earlier
			// REFRESH has set mActionList and mActionListAdapter, it is handled as a REFRESH.
			mActionList = list;
			mActionListAdapter = new ActionListAdapter(context, mActionList, mActionListView,
					mMapLocMediator);
			mActionListView.setAdapter(mActionListAdapter);
			mActionListView.stopRefresh();
			break;
		case LOADING_MORE:
			// Covers a load-more result that arrives before any REFRESH has created the list and
			// adapter.
			if (mActionList == null || mActionListAdapter == null) {
				updateActionList(REFRESH, list);
				return;
			}
			mActionList.addAll(list);
			mActionListAdapter.notifyDataSetChanged();
			mActionListView.stopLoadMore();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Binds the image loader to this list view again and redraws the rows when the activity
		// comes back to the front.
		if (mActionListAdapter != null)
			mActionListAdapter.setAsynLoadMode();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// PicUploader handles the results of activities it started itself.
		mPicUploader.onActivityResult(requestCode, resultCode, data);
	}

	public void onClickBack(View view) {
		finish();
	}

	@Override
	public void onRefresh() {
		isRefesh = true;
		// Disabled until GetActionHandler re-enables it, so a second pull cannot start a parallel
		// refresh thread.
		mActionListView.setPullRefreshEnable(false);
		startGetActionList(REFRESH);
	}

	@Override
	public void onLoadMore() {
		// Re-enabled only in GetActionHandler, so at most one load-more thread runs from this
		// gesture at a time.
		mActionListView.setPullLoadEnable(false);
		startGetActionList(LOADING_MORE);
	}

	private void startGetActionList(int type) {
		// Each request gets a fresh thread; nothing cancels an earlier one, and results are
		// handled in the order their messages arrive.
		new GetActionThread(type).start();
	}

	/**
	 * Created during field initialization on the main thread, so handleMessage runs there.
	 * Messages carry what = REFRESH or LOADING_MORE, arg1 = 0 on success or an error code, and obj
	 * = the fetched list.
	 */
	Handler GetActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) { // update action list
				updateActionList(msg.what, (List<ActionInfo>) msg.obj);
			} else {
				ToastUtils.showErrorToast(msg.arg1, context);
			}
			// Runs on both success and error, so the loading indicator always stops and the
			// gesture becomes usable again.
			if (REFRESH == msg.what) {
				mActionListView.stopRefresh();
				mActionListView.setPullRefreshEnable(true);
			} else {
				mActionListView.stopLoadMore();
				mActionListView.setPullLoadEnable(true);
			}
			ProgressDialogHelper.dismissProgress();
		}
	};

	public class GetActionThread extends Thread {
		private int type;

		public GetActionThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			// A new Message has arg1 0 and obj null until the branches below set them.
			Message message = new Message();
			message.what = type;

			try {
				switch (type) {
				case REFRESH:
					if (mActionListType == 0)
						message.obj = mActionMediator.listJoinedActions(mUserMediator.getUserId(),mBusinessId,"",PAGE_NUMBER);
					else if (mActionListType == 1)
						message.obj = mActionMediator.listFinishedActions(mUserMediator.getUserId(),mBusinessId,"",PAGE_NUMBER);
					else if (mActionListType == 2)
						message.obj = mActionMediator.listActionsByCategory(mUserMediator.getUserId(),"",PAGE_NUMBER);
					else if (mActionListType == 3)
						message.obj = mActionMediator.listActionsByArea(mUserMediator.getUserId(),"",PAGE_NUMBER);
					else if (mActionListType == 4)
						message.obj = mActionMediator.listActionsByTag(mUserMediator.getUserId(),"",PAGE_NUMBER);
					else if (mActionListType == 5)
						message.obj = mActionMediator.listActionsByDate(mUserMediator.getUserId(),"",PAGE_NUMBER);
					else if (mActionListType == 6)
						message.obj = mActionMediator.listActionsByCategory(mOtherUserId,"",PAGE_NUMBER);
					else if (mActionListType == 7)
						message.obj = mActionMediator.listActionsByArea(mOtherUserId,"",PAGE_NUMBER);
					break;
				case LOADING_MORE:
					// Paging continues after the last loaded item: with 20 items, the cursor comes
					// from getLocation() of the item at index 19.
					String oldId = INIT_OLDID;
					if(mActionList!=null&&mActionList.size()>0){
						oldId = mActionList.get(mActionList.size() - 1).getLocation();
					}
					if (mActionListType == 0)
						message.obj = mActionMediator.listJoinedActions(mUserMediator.getUserId(),mBusinessId,oldId,PAGE_NUMBER);
					else if (mActionListType == 1)
						message.obj = mActionMediator.listFinishedActions(mUserMediator.getUserId(),mBusinessId,oldId,PAGE_NUMBER);
					else if (mActionListType == 2)
						message.obj = mActionMediator.listActionsByCategory(mUserMediator.getUserId(),oldId,PAGE_NUMBER);
					else if (mActionListType == 3)
						message.obj = mActionMediator.listActionsByArea(mUserMediator.getUserId(),oldId,PAGE_NUMBER);
					else if (mActionListType == 4)
						message.obj = mActionMediator.listActionsByTag(mUserMediator.getUserId(),oldId,PAGE_NUMBER);
					else if (mActionListType == 5)
						message.obj = mActionMediator.listActionsByDate(mUserMediator.getUserId(),oldId,PAGE_NUMBER);
					else if (mActionListType == 6)
						message.obj = mActionMediator.listActionsByCategory(mOtherUserId,oldId,PAGE_NUMBER);
					else if (mActionListType == 7)
						message.obj = mActionMediator.listActionsByArea(mOtherUserId,oldId,PAGE_NUMBER);
					break;
				default:
					break;
				}

				// Reached only when the query returned without an MCException; otherwise arg1
				// carries the exception's error code.
				message.arg1 = 0;
			} catch (MCException e) {
				message.arg1 = e.getErrorCode();
				e.printStackTrace();
			}

			// Sent from this worker thread; the handler processes it on the main thread, where the
			// views may be touched.
			GetActionHandler.sendMessage(message);
		}
	}

	/**
	 * Passes both the whole ActionInfo, which must be Serializable, and its id under separate
	 * keys.
	 */
	private void intentToActionInfoActivity(ActionInfo info) {
		Intent intent = new Intent(context, ActionInfoActivity.class);

		Bundle bundle = new Bundle();
		bundle.putSerializable("ACTION_INFO_OBJ", info);
		bundle.putString("ACTION_INFO_ID", info.getActionId());
		intent.putExtras(bundle);

		context.startActivity(intent);
	}
}
