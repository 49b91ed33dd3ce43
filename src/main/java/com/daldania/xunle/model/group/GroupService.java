/*
 * Declares the group operations: creating, editing, dismissing and leaving groups, managing
 * members and managers, joining and following, the group notice inbox, and group activities with
 * their applicants, comments and praises. setListCacheStore hands the implementation a
 * ListCacheStore. Every other call except removeFavouriteGroup declares MCException.
 */
package com.daldania.xunle.model.group;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.view.groupactivities.ApplyUserAcitivityInfo;
import com.daldania.xunle.view.setting.friends.FavouriteGroupBean;
import java.util.List;

public interface GroupService {
	/**
	 * Takes the coordinates as doubles, whereas updateGroup takes lat and lng as Strings; both
	 * take an int check flag and an image path.
	 */
	String createGroup(String uid, String nickName, String introduce, String address, double lat, double lng, int check, String imagePath) throws MCException;

	void updateGroup(String uid, String groupId,String nickName, String introduce, String address, String lat, String lng, int check, String path) throws MCException;

	void dismissGroup(String uid, String group_id) throws MCException;

	void quitGroup(String uid, String group_id) throws MCException;

	void setGroupNotice(String uid, String group_id, String hxId, String type) throws MCException;

	List<Person> getGroupMembers(String group_id, String uid, String lat, String lng) throws MCException;

	void deleteMembers(String group_id, String adminUid, List<String> uids) throws MCException;

	void setManagers(String group_id, String ownerUid, List<MemberPostBean> list) throws MCException;

	void setListCacheStore(ListCacheStore cache);

	void applyJoinGroup(String uid, String group_id, String intro) throws MCException;

	/**
	 * focusGroup and cancelFocusGroup both return an int rather than void.
	 */
	int focusGroup(String uid, String group_id) throws MCException;

	int cancelFocusGroup(String uid, String group_id) throws MCException;

	/**
	 * Pages by int start and number, unlike getMyActivities and getGroupActivities, which take num
	 * as a String.
	 */
	GroupNoticeInfo getGroupNoticesPage(String uid, int start, int number) throws MCException;

	void deleteNotice(String uid, String gNoticeId) throws MCException;

	void clearNotices(String uid) throws MCException;

	void clearGroupCache(String uid) throws MCException;

	GroupProfileInfo getGroupProfile(String uid, String groupId) throws MCException;

	void removeFavouriteGroup(String uid);

	GroupActivityInfoList getMyActivities(String uid, String num) throws MCException;

	GroupActivityInfoList getGroupActivities(String uid, String num) throws MCException;

	void applyJoinActivity(String uid, int inviteFrom, String activityId) throws MCException;

	GroupActivityInfo getActivityInfo(String actId) throws MCException;

	void setGroupValidate(String uid, String group_id, String type) throws MCException;

	void inviteToActivity(String actId, String group_id, String uid, String toUids) throws MCException;

	void inviteToGroup(String uid, String group_id, String inviteUids) throws MCException;

	FavouriteGroupBean queryFavouriteGroup(String uid, String focusTime, String limit) throws MCException;

	void replyGroupApply(String uid, String group_id, String adminId, int status, String id) throws MCException;

	FavouriteGroupBean getFavouriteGroups(String uid) throws MCException;

	void joinGroupActivity(String act_id, String uid) throws MCException;

	GroupActivityProfileInfo getActivityProfile(String uid, String actiId) throws MCException;

	TimeLine getActivityTimeLine(String uid, String group_id) throws MCException;

	/**
	 * type is an int here, while setGroupNotice and setGroupValidate take their type as a String.
	 */
	void processGroupNotice(String uid, String group_id, String invite_uid , int type, String id) throws MCException;

	ApplyUserAcitivityInfo getActivityApplicants(String uid, String group_id, String activityId, String lat, String lng) throws MCException;

	void addActivityComment(String uid, String actId, String toUid, String content) throws MCException;

	void deleteActivityComment(String uid, String actId, String commentId) throws MCException;

	void praiseActivity(String uid, String actId) throws MCException;

	GroupNoticeInfo getGroupNotices(String uid) throws MCException;

	TimeLine getTimeLine(String uid) throws MCException;
}
