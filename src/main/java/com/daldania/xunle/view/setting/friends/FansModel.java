/*
 * Gives the fans presenter its data: the cached first page and refresh time come straight from
 * FriendMediator on the caller's thread, follow changes go to a FavouriteModel, and new pages are
 * fetched on the framework executor and sent to the caller's Handler as one Message. The message
 * code tells a first page from a later one and success from failure.
 */
package com.daldania.xunle.view.setting.friends;

import android.os.Handler;
import android.os.Message;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.model.Person;

import java.util.Date;
import java.util.List;

public class FansModel implements IRelationModel {
	private FriendMediator friendMediator;
	private FavouriteModel favouriteModel;

	public FansModel(FriendMediator friendMediator) {
		this.friendMediator = friendMediator;
		favouriteModel = new FavouriteModel(friendMediator);
	}

	@Override
	public Date getRelationRefreshtime(String uid) {
		return friendMediator.getFansListTime(uid);
	}

	@Override
	public List<Person> getRelationListFromCache(String uid) {
		List<Person> persons = null;
		try {
			persons = friendMediator.getCachedFans(uid, 20, null);
		} catch (MCException e) {
			e.printStackTrace();
		}
		return persons;
	}

	@Override
	public void getRelationListFromService(String uid, Handler mHandler) {

	}

	@Override
	public void addRelation(String uid, String oUid, Handler mHandler,
			int position) {
		favouriteModel.addRelation(uid, oUid, mHandler, position);
	}

	@Override
	public void delRelation(String uid, String oUid, Handler mHandler, int position) {
		favouriteModel.delRelation(uid, oUid, mHandler, position);
	}

	@Override
	public void getRelationListFromService(final String uid,
			final Handler mHandler, final String time, final int type) {
		// The fetch runs on the executor; the handler delivers the result on its own thread.
		AppUtils.getFramework().getExecutor()
				.submit(new Runnable() {
					@Override
					public void run() {
						// obtainMessage sets mHandler as the message's target.
						Message msg = mHandler.obtainMessage();
						try {
							List<Person> persons = friendMediator
									.getFans(uid, 20, time);
							// type 6 is the first page (what 1), otherwise a further page (what 4)
							if (type == 6) {
								msg.what = 1;
							} else {
								msg.what = 4;
							}
							msg.obj = persons;
						} catch (MCException e) {
							e.printStackTrace();
							// Failures keep the same split: 0 for a first page, 5 for a later one,
							// with the exception's message as obj instead of a list.
							if (type == 6) {
								msg.what = 0;
							} else {
								msg.what = 5;
							}
							msg.obj = e.getMessage();
						}

						mHandler.sendMessage(msg);
					}
				});
	}
}
