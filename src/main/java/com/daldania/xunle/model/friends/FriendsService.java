/*
 * Declares the friend, fan, favourite and visitor operations. Each takes the acting user's uid
 * and, where a second person is involved, that person's toUid. The getCached… methods take only
 * the uid, without the paging arguments (lastoneTime and a size or number) that their plain
 * counterparts take. Every call may fail with MCException.
 */
package com.daldania.xunle.model.friends;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VisitorPage;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.view.setting.friends.FavBean;
import com.daldania.xunle.view.setting.friends.FavouriteBean;
import com.daldania.xunle.view.setting.friends.FriendsBean;
import java.util.List;

public interface FriendsService {
	void setCallback(ListCacheStore callback);

	String deleteFriend(String uid, String toUid) throws MCException;

	String addFriend(String uid, String toUid) throws MCException;

	FavBean queryFavouriteStatus(String uid, String toUid) throws MCException;

	FavBean queryFocusStatus(String uid, String toUid) throws MCException;

	List<Person> getFriends(String uid) throws MCException;

	/**
	 * number is a String here, while getFans and getFriendsPage take an int page size.
	 */
	FavouriteBean getFavouriteList(String uid, String lastoneTime, String number) throws MCException;

	FavouriteBean getCachedFavouriteList(String uid) throws MCException;

	List<String> getCachedFriendIds(String uid) throws MCException;

	VisitorPage getVisitors(String uid, String myUid) throws MCException;

	VisitorPage getCachedVisitors(String uid) throws MCException;

	List<Person> getFans(String uid, int pageSize, String lastoneTime) throws MCException;

	/**
	 * Unlike the other cached reads, this one still takes the page size and lastoneTime.
	 */
	List<Person> getCachedFans(String uid, int pageSize, String lastoneTime) throws MCException;

	FriendsBean getFriendsPage(String uid, String lastoneTime, int pageSize) throws MCException;

	FriendsBean getCachedFriends(String uid) throws MCException;

	List<Person> getFriendPersons(String uid) throws MCException;
}
