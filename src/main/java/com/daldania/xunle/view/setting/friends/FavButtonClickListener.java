/*
 * Handles a tap on a follow button for one person at one list position: a person not yet followed
 * is followed at once through FavOpration, while a followed one is unfollowed only after a confirm
 * dialog whose text depends on whether the two are friends. One fixed uid is refused with a toast
 * before any of this.
 */
package com.daldania.xunle.view.setting.friends;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.daldania.xunle.model.Person;
import com.daldania.xunle.view.common.MyTipsDialog;

public class FavButtonClickListener implements View.OnClickListener {
	private Person person;
	private Context context;
	private FavOpration favOpration;
	private int postion;

	FavButtonClickListener(Context context, int postion, Person person,
			FavOpration favOpration) {
		this.postion = postion;
		this.person = person;
		this.context = context;
		this.favOpration = favOpration;
	}

	@Override
	public void onClick(View v) {
		String otherUid;
		int status = person.getFavStatus();
		otherUid = person.getUid();
		// Checked before the status, so this uid can be neither followed nor unfollowed here.
		if(otherUid.equals("1000213")){
			Toast.makeText(context,"不能取消对小秘书的关注", Toast.LENGTH_LONG).show();
			return;
		}
	
		switch (status) {
		case 0:
			// not following yet
			favOpration.addFriendList(otherUid, postion);
			break;
		case 1:
			// already following: confirm before removing

			String content = "";
			int childStatus = person.getFavChildStatus();
			// Child status 1 is a plain follow and 2 a mutual one, and the confirm text differs to
			// match.
			switch (childStatus) {
			case 1:
				content = "确定取消关注Ta";
				break;
			case 2:
				content = "你们是好友，确定取消关注Ta";
				break;
			}
			final String uid = otherUid;
			MyTipsDialog.showRelationFavDialog(context, content,
					new MyTipsDialog.OprationDialogSureListener() {

						@Override
						public void sure() {
							favOpration.deleteFriendList(uid, postion);
						}
					});

			break;

		}
	}

	/**
	 * Implemented by the presenters, which forward both calls to their model with their own
	 * handler; the second argument is the list position given to this listener.
	 */
	public interface FavOpration {
		void addFriendList(String uid, int postion);

		void deleteFriendList(String uid, int postion);
	}
}
