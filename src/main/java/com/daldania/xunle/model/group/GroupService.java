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
	String createGroup(String uid, String nickName, String introduce, String address, double lat, double lng, int check, String imagePath) throws MCException;

	void updateGroup(String uid, String groupId,String nickName, String introduce, String address, String lat, String lng, int check, String path) throws MCException;

	void dismissGroup(String uid, String nickname) throws MCException;

	void quitGroup(String uid, String group_id) throws MCException;

	void setGroupNotice(String uid, String group_id, String lat, String type) throws MCException;

	List<Person> getGroupMembers(String group_id, String uid, String lat, String lng) throws MCException;

	void deleteMembers(String uid, String fromUid, List<String> uids) throws MCException;

	void setManagers(String uid, String group_id, List<MemberPostBean> list) throws MCException;

	void setListCacheStore(ListCacheStore listener);

	void applyJoinGroup(String uid, String group_uid, String intro) throws MCException;

	int focusGroup(String uid, String group_uid) throws MCException;

	int cancelFocusGroup(String uid, String group_uid) throws MCException;

	GroupNoticeInfo getGroupNoticesPage(String uid, int start, int number) throws MCException;

	void deleteNotice(String uid, String gNoticeId) throws MCException;

	void clearNotices(String uid) throws MCException;

	void clearGroupCache(String uid) throws MCException;

	GroupProfileInfo getGroupProfile(String uid, String groupId) throws MCException;

	void removeFavouriteGroup(String uid);

	GroupActivityInfoList getMyActivities(String uid, String num) throws MCException;

	GroupActivityInfoList getGroupActivities(String uid, String num) throws MCException;

	void setMemberRole(String uid, int operateRole, String activityId) throws MCException;

	GroupActivityInfo getActivityInfo(String actId) throws MCException;

	void setGroupValidate(String uid, String group_id, String nickName) throws MCException;

	void inviteToActivity(String actId, String group_id, String intro, String uid) throws MCException;

	void inviteToGroup(String uid, String ginfo, String gnotice) throws MCException;

	FavouriteGroupBean queryFavouriteGroup(String uid, String type, String limit) throws MCException;

	void replyGroupApply(String uid, String group_id, String userId, int status, String id) throws MCException;

	FavouriteGroupBean getFavouriteGroups(String uid) throws MCException;

	void joinGroupActivity(String act_id, String uid) throws MCException;

	GroupActivityProfileInfo getActivityProfile(String uid, String actiId) throws MCException;

	TimeLine getActivityTimeLine(String uid, String group_id) throws MCException;

	void processGroupNotice(String uid, String group_id, String invite_uid , int type, String id) throws MCException;

	ApplyUserAcitivityInfo applyForActivity(String uid, String group_id, String activityId, String lat, String lng) throws MCException;

	void updateActivityInfo(String uid, String actiId, String lat, String status) throws MCException;

	void leaveActivity(String uid, String test, String commentId) throws MCException;

	void deleteGroupNotice(String uid, String actId) throws MCException;

	GroupNoticeInfo getGroupNotices(String uid) throws MCException;

	TimeLine getTimeLine(String uid) throws MCException;
}
