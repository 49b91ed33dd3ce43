/*
 * Presents a paged list of people: the activity must be an IFansView, the model fetches pages and
 * replies through mHandler, and the handler merges each page into dataList, drops repeated uids
 * and rebuilds the adapter. onRefresh and loadMore each turn off their own pull gesture until a
 * reply handled in mHandler turns it back on. Follow and unfollow taps come in through FavOpration
 * and go to the model with mHandler, and code 2 patches one person in place.
 */
package com.daldania.xunle.view.setting.friends;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.view.setting.friends.FavButtonClickListener.FavOpration;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActionAllSignedPresenter extends AbstractPresenter implements FavOpration{
	private IFansView fansView;
	private ActionAllSignedModel fansModel;
	private Context mContext;
	private List<Person> dataList;
	private ActionAllSignedAdapter adapter;


	/**
	 * The activity must implement IFansView or the cast throws ClassCastException; fansCount is
	 * only handed on to the model.
	 */
	ActionAllSignedPresenter(Activity context, String fansCount) {
		fansView = (IFansView) context;
		mContext = context;
		fansModel = new ActionAllSignedModel(actionMediator, fansCount);
		fansView.setListViewPullRefresh(true);
		fansView.setListViewPullLoadMore(true);

	}
	public void initData() {
		fansView.setMCProgressShow();
		getData(null,6);
	}

	private void bindData() {
		adapter = new ActionAllSignedAdapter(mContext, dataList,this);
		fansView.setListView(adapter);
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that builds the presenter.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ProgressDialogHelper.dismissProgress();
			// Codes 0 and 5 (failures) stop the refresh and load indicators and re-enable pulling.
			switch (msg.what) {
			case 1:
				// A first page replaces whatever was loaded before.
				dataList = (List<Person>) msg.obj;
				bindData();
				fansView.setListViewStopFresh();
				fansView.setListViewPullRefresh(true);
				// falls through to the load-more handling
			case 4:
				// After the fall-through from case 1, loadList is the same list as dataList, so
				// addAll appends a second copy of every person and the uid pass below removes the
				// copies.
				List<Person> loadList = (List<Person>) msg.obj;
				if (dataList == null) {
					dataList = new ArrayList<Person>();
				}
				if (loadList != null && loadList.size() > 0) {
					dataList.addAll(loadList);
					// Keeps the first person for each uid, in order: [A, B] plus page [B, C]
					// becomes [A, B, B, C] and then [A, B, C].
					Set<String> uidSet = new HashSet<String>();
					List<Person> resultList = new ArrayList<Person>();
					for (Person person : dataList) {
						if (uidSet.add(person.getUid())) {
							resultList.add(person);
						}
					}
					dataList.clear();
					dataList.addAll(resultList);
				}
				// The adapter pairs the people when it is built, so it is built again.
				bindData();
				// A page shorter than 20 ends paging: 12 rows turn pull-to-load off, 20 keep it
				// on.
				if (loadList.size() < 20) {
					fansView.setListViewLoadMore(false);
				} else {
					fansView.setListViewLoadMore(true);
				}
				fansView.setListViewStopLoadMore();
				break;
			case 2:
				FavBean focusMSg = (FavBean) msg.obj;
				int position = msg.arg1;
				// arg1 is read as the index into dataList of the person whose follow state
				// changed; the Person is changed in place before the adapter is told to redraw.
				Person favPerson = dataList.get(position);

				favPerson.setFocusNum(focusMSg.getFocusNum());
				favPerson.setFocusStatus(focusMSg.getFocusStatus());
				dataList.set(position, favPerson);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			case 0:
				fansView.setListViewStopFresh();
				fansView.setListViewPullRefresh(true);
				break;
			case 5:
				fansView.setListViewStopLoadMore();
				fansView.setListViewPullLoadMore(true);
				break;

			}

		};
	};

	public void onRefresh() {
		// The last refresh time is shown before the request goes out; pull-refresh stays off until
		// code 1 or 0 turns it back on.
		fansView.setRefreshTime(DateUtil.formatTimeAgoOrDate(fansModel
				.getRelationRefreshtime(userMediator.getUserId())));
		getData(null,6);
		fansView.setListViewPullRefresh(false);// 刷新完成以后，头部不在显示，不在提供下拉刷新

	}

	public void loadMore() {
		String time = null;
		// With no list yet the time stays null; otherwise the last person's fans time is the
		// cursor for the next page, and pull-load stays off until code 4 or 5 turns it back on.
		if (dataList != null) {
			Person person = dataList.get(dataList.size() - 1);
			time = person.getFansTime();
		}
		getData(time,7);
		fansView.setListViewPullLoadMore(false);// 刷新完成以后，头部不在显示，不在提供上拉刷新
	}

	// type 6 fetches the first page, any other type loads the next page
	private void getData(String time, int type) {
		fansModel.getRelationListFromService(userMediator.getUserId(),
				mHandler, time, type);
	}

	@Override
	public void addFriendList(String uid, int type) {
		fansModel.addRelation(userMediator.getUserId(), uid, mHandler, type);
	}

	@Override
	public void deleteFriendList(String uid, int type) {
		fansModel.delRelation(userMediator.getUserId(), uid, mHandler, type);
	}
}
