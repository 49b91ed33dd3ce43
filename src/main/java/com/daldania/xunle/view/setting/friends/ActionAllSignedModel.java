/*
 * Implements IRelationModel for an action's sign-up list. It fetches pages of members on the app
 * executor and reports the result to a Handler, and it forwards follow and unfollow to a
 * FavouriteModel. The two-argument fetch is the refresh case with no time. The four-argument fetch
 * takes the paging time and a type that picks the success or error message codes.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.ActionMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.model.Person;

import java.util.Date;
import java.util.List;

/**
 * The people signed up to one action, paged by the last row's time. Follow and unfollow go
 * through FavouriteModel as for fans.
 */
public class ActionAllSignedModel implements IRelationModel {
	private ActionMediator actionMediator;
	private String actionId;
	private FavouriteModel favouriteModel;
	/**
	 * Starts at construction time and moves forward after each successful fetch. It is written on
	 * the executor thread and returned by getRelationRefreshtime for any uid.
	 */
	private Date refreshTime = new Date();

	public ActionAllSignedModel(ActionMediator actionMediator, String actionId) {
		this.actionMediator = actionMediator;
		this.actionId = actionId;
		favouriteModel = new FavouriteModel((FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator"));
	}

	@Override
	public Date getRelationRefreshtime(String uid) {
		return refreshTime;
	}

	/** Nothing is cached for a sign-up list. */
	@Override
	public List<Person> getRelationListFromCache(String uid) {
		return null;
	}

	@Override
	public void getRelationListFromService(String uid, Handler mHandler) {
		getRelationListFromService(uid, mHandler, null, GETDATA_REFRESH_WAY);
	}

	@Override
	public void addRelation(String uid, String oUid, Handler mHandler, int position) {
		favouriteModel.addRelation(uid, oUid, mHandler, position);
	}

	@Override
	public void delRelation(String uid, String oUid, Handler mHandler, int position) {
		favouriteModel.delRelation(uid, oUid, mHandler, position);
	}

	@Override
	public void getRelationListFromService(final String uid, final Handler mHandler, final String time, final int type) {
		AppUtils.getFramework().getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				Message msg = mHandler.obtainMessage();
				try {
					msg.obj = actionMediator.listActionMembers(uid, actionId, time, String.valueOf(pageCapacity));
					// The refresh type yields MSG_GETLIST_* and any other type yields
					// MSG_LOADMORE_*, both constants from IRelationModel. On error, obj carries
					// the exception message instead of the list.
					msg.what = type == GETDATA_REFRESH_WAY ? MSG_GETLIST_SUCCESS : MSG_LOADMORE_SUCCESS;
					refreshTime = new Date();
				} catch (MCException e) {
					e.printStackTrace();
					msg.what = type == GETDATA_REFRESH_WAY ? MSG_GETLIST_ERROR : MSG_LOADMORE_ERROR;
					msg.obj = e.getMessage();
				}
				// Sent after both success and MCException, so each request that reaches here
				// produces one message.
				mHandler.sendMessage(msg);
			}
		});
	}
}
