/*
 * Declares the dynamic-feed operations: loading a TimeLine page by ShowType and paging anchor, a
 * cached variant, one dynamic's details, praise and cancel, posting and deleting comments, sending
 * flowers, comment and notice lookups, and the GangGing lists. Every lookup or change can throw
 * MCException; only setCache and buildCacheKey cannot.
 */
package com.daldania.xunle.model.friendRing;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friendRing.TimeLine.ShowType;
import java.util.List;

public interface FriendRingService {
	void setCache(ListCacheStore cache);

	/**
	 * The paging anchor lastoneTime, the direction and the lat and lng coordinates are all passed
	 * as strings; their formats are set by the implementation.
	 */
	TimeLine loadTimeLine(ShowType showType, String myUid, String uid, String lastoneTime, String direction, String lat, String lng) throws MCException;

	TimeLine loadCachedTimeLine(ShowType showType, String myUid, String uid) throws MCException;

	/**
	 * Declares no checked exception, so an implementation cannot report a failure through
	 * MCException here.
	 */
	String buildCacheKey(String id, ShowType showType);

	TLDynamic getRingInfo(String myUid, String ringUid, String did) throws MCException;

	String praiseDynamic(String myUid, String did, String ringUid) throws MCException;

	String cancelPraise(String myUid, String did, String ringUid) throws MCException;

	FriendRingSummary postComment(String myUid, String did, String ringUid, String cid, String content) throws MCException;

	String deleteComment(String myUid, String cid, String did) throws MCException;

	FriendRingSummary sendFlower(String myUid, String did, String ringUid, String cid,int num, String content) throws MCException;

	List<FriendRingItem> getMyComments(String myUid, int start,int number) throws MCException;

	List<FriendRingItem> getRingList(String myUid) throws MCException;

	List<FriendRingItem> getPraisedComments(String myUid) throws MCException;

	String getUnreadCount(String myUid) throws MCException;

	NewNotice getNotice(String myUid, String chatFriendId) throws MCException;

	List<GangGingInfoNew> getGangGingList(String uid, String did, int sex,double lat, double lng,int area_type) throws MCException;

	List<GangGingInfoNew> getCachedGangGingList(String uid, String did, int sex) throws MCException;

	GangGingInfoNew getNearbyUser(String uid, String location, int type,double lat, double lng) throws MCException;
}
