/*
 * Shows a pull-to-refresh list of group activities for the current user and switches between two
 * feeds through a radio group. Each load runs GetGroupRun or GetMyActivityRun on the framework
 * executor. The runnable replaces mGroupActivityInfoList and groupActivityList off the UI thread
 * and then posts SUCCESS or ERROR to mHandler. On the main thread, mHandler either rebuilds the
 * adapter from groupActivityList or toasts the exception text. isMyActivityPage records which feed
 * is showing, so a refresh reloads that same feed, and an item click looks up the tapped entry's
 * id to open its profile.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupActivityInfoList;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.List;

public class GroupActivityListActivity extends AbstractActivity implements AdapterView.OnItemClickListener ,RadioGroup.OnCheckedChangeListener ,ExtendedListView.IXListViewListener{
	/**
	 * Values carried in msg.what from the loader runnables to mHandler; ERROR messages also carry
	 * the exception text in msg.obj.
	 */
	public final static int SUCCESS = 1;
	
	public final static int ERROR = 2;
	/**
	 * Set only by onCheckedChanged and onCreate, and read by onRefresh to pick which runnable to
	 * run.
	 */
	private boolean  isMyActivityPage;
	private RadioGroup radioGroup;
	private UserMediator userMediator;
	private GroupMediator groupMediator;
	private ExtendedListView listview;
	private GroupActivityInfoList mGroupActivityInfoList;
	/**
	 * Replaced wholesale by whichever runnable finishes last. updataAdapter builds the adapter
	 * from this same list, and onItemClick indexes into it.
	 */
	private List<GroupActivityInfo> groupActivityList;
	private GroupActivityAdapter adapter;
	private Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupactivity_activity);
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		groupMediator = (GroupMediator) mediatorManager.getMediator("GroupMediator");
		radioGroup = (RadioGroup)findViewById(R.id.radio_group);
		listview = (ExtendedListView)findViewById(R.id.group_activity_listview);
		listview.setXListViewListener(this);
		listview.setOnItemClickListener(this);
		isMyActivityPage = false;
		// The first load starts before the radio listener is attached, so the screen opens on the
		// group feed.
		AppUtils.getFramework().getExecutor().execute(new GetGroupRun());
		radioGroup.setOnCheckedChangeListener(this);
	}
	public void onClickBack(View view)
	{
		onBackPressed();
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab change starts a fresh background load. A late result from an earlier tab can
		// still overwrite the list, because both runnables write the same fields.
		switch (checkedId) {
		case R.id.radiobutton_groupactivity:
			isMyActivityPage = false;
			AppUtils.getFramework().getExecutor().execute(new GetGroupRun());
			break;
		case R.id.radiobutton_myatcivity:
			isMyActivityPage = true;
			AppUtils.getFramework().getExecutor().execute(new GetMyActivityRun());
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// A click position is treated as an index into groupActivityList. Its activity id is sent
		// to the profile screen under the "ACT_ID" extra.
		String activityId = groupActivityList.get(position).getActivityId();
		Intent intent = new Intent(context, GroupActivitiesProfileActivity.class);
		intent.putExtra("ACT_ID", activityId);
		startActivity(intent);
	}
	
	@Override
	public void onRefresh(){
		// Pull-to-refresh repeats the load for whichever feed isMyActivityPage says is showing.
		if(isMyActivityPage){
			AppUtils.getFramework().getExecutor().execute(new GetMyActivityRun());
		}else{
			AppUtils.getFramework().getExecutor().execute(new GetGroupRun());
		}
		
	}
	@Override
	public void onLoadMore() {
	}
	public class GetGroupRun implements Runnable{

		@Override
		public void run() {
			try {
				// Runs on the executor thread. The result and its item list are stored in the
				// outer fields before the message is sent, so the handler sees the new list when
				// it handles SUCCESS.
				mGroupActivityInfoList = groupMediator.getGroupActivities(userMediator.getCurrentUser().getUid(),"");
				groupActivityList = mGroupActivityInfoList.getItems();

				Message msg = mHandler.obtainMessage();
				msg.what = SUCCESS;
				mHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				// The exception message travels in msg.obj; handleMessage casts it to String for
				// the toast.
				Message msg = mHandler.obtainMessage(ERROR,e.getMessage());
				mHandler.sendMessage(msg);
			}
		}
	}
	public class GetMyActivityRun implements Runnable{

		@Override
		public void run() {
			try {
				// Same flow as GetGroupRun, but it fetches the current user's own activities
				// through getMyActivities.
				mGroupActivityInfoList = groupMediator.getMyActivities(userMediator.getCurrentUser().getUid(),"");
				groupActivityList = mGroupActivityInfoList.getItems();

				Message msg = mHandler.obtainMessage();
				msg.what = SUCCESS;
				mHandler.sendMessage(msg);
			} catch (MCException e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage(ERROR,e.getMessage());
				mHandler.sendMessage(msg);
			}
		}
	}
	/**
	 * Created as a field during activity construction, so it is bound to the main looper and
	 * handleMessage touches views on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUCCESS:
				updataAdapter();
				break;
			case ERROR:
				ToastUtils.showToast((String)msg.obj, GroupActivityListActivity.this);
				break;
			}
		}

		private void updataAdapter() {
			// A new adapter is built on every SUCCESS rather than updating the old one, so the
			// list always shows the latest groupActivityList.
			adapter = new GroupActivityAdapter(GroupActivityListActivity.this, groupActivityList);
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	};
	
}
