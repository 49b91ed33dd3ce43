/*
 * Handles group and group-activity operations for callers: creating, editing, joining and leaving
 * groups, members and managers, notices, favourites, activities and their comments. Each call goes
 * to GroupService, which gets the shared ListCacheStore in the constructor. getGroupFavTime reads
 * that store itself, and getListCacheStore hands it out. Member lists loaded here are also copied,
 * one row per member, into ChatUserDao under the group id.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.MemberPostBean;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.chat.ChatUserDao;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupActivityInfoList;
import com.daldania.xunle.model.group.GroupActivityProfileInfo;
import com.daldania.xunle.model.group.GroupNoticeInfo;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.model.group.GroupService;
import com.daldania.xunle.view.groupactivities.ApplyUserAcitivityInfo;
import com.daldania.xunle.view.setting.friends.FavouriteGroupBean;

import java.util.Date;
import java.util.List;

/**
 * Wraps GroupService. Apart from loadGroupMembers, which also fills the local chat user table, and
 * getGroupFavTime, every call passes straight through.
 */
public class GroupMediator {
    /**
     * Target of almost every method; it also receives listCacheStore in the constructor.
     */
    private GroupService groupRest;
    /**
     * Read directly only by getGroupFavTime and returned by getListCacheStore.
     */
    private ListCacheStore listCacheStore;
    /**
     * Written only by loadGroupMembers.
     */
    private ChatUserDao chatUserDao;

    public GroupMediator(GroupService groupRest, ListCacheStore listCacheStore, ChatUserDao chatUserDao) {
        this.groupRest = groupRest;
        this.listCacheStore = listCacheStore;
        this.chatUserDao = chatUserDao;
        // The shared cache is handed to the service at construction.
        groupRest.setListCacheStore(this.listCacheStore);
    }

    /**
     * Location is passed as doubles here, while updateGroup takes lat and lng as strings; check
     * and imagePath are forwarded unchanged.
     */
    public void createGroup(String uid, String nickName, String introduce, String address, double lat, double lng, int check, String imagePath) throws MCException {
        groupRest.createGroup(uid, nickName, introduce, address, lat, lng, check, imagePath);
    }

    /**
     * Unlike createGroup, this needs the groupId, takes lat and lng as strings and passes the path
     * last.
     */
    public void updateGroup(String uid, String groupId, String nickName, String introduce, String address, String lat, String lng, int check, String path) throws MCException {
        groupRest.updateGroup(uid, groupId, nickName, introduce, address, lat, lng, check, path);
    }

    public void setGroupValidate(String uid, String groupId, String type) throws MCException {
        groupRest.setGroupValidate(uid, groupId, type);
    }

    public void quitGroup(String uid, String groupId) throws MCException {
        groupRest.quitGroup(uid, groupId);
    }

    public void dismissGroup(String uid, String groupId) throws MCException {
        groupRest.dismissGroup(uid, groupId);
    }

    public void setGroupNotice(String uid, String groupId, String hxId, String type) throws MCException {
        groupRest.setGroupNotice(uid, groupId, hxId, type);
    }

    /**
     * groupId comes first here, before the admin uid, unlike most methods, which start with uid;
     * the uid list is forwarded as given.
     */
    public void deleteMembers(String groupId, String adminUid, List<String> uids) throws MCException {
        groupRest.deleteMembers(groupId, adminUid, uids);
    }

    /**
     * Same groupId-first order; the owner's uid and the member beans are forwarded unchanged.
     */
    public void setManagers(String groupId, String ownerUid, List<MemberPostBean> beans) throws MCException {
        groupRest.setManagers(groupId, ownerUid, beans);
    }

    /**
     * Every returned member is written to chatUserDao under groupId before the list is returned. An
     * empty list writes nothing. The service result and each member's vip level must be non-null.
     * An exception part-way leaves earlier rows written and returns nothing.
     */
    public List<Person> loadGroupMembers(String groupId, String uid, String lat, String lng) throws MCException {

        List<Person> persons = groupRest.getGroupMembers(groupId, uid, lat, lng);
        // Goes through the list by index in service order and saves the rows one at a time.
        for (int i = 0; i < persons.size(); i++) {
            Person p = persons.get(i);
            // Stores hobby, uid, nickname, avatar, video auth, the numeric vip level and the
            // member's level within this group.
            chatUserDao.saveChatUser(p.getHobby(), p.getUid(), p.getNickName(), p.getAvatar(), p.getVideoAuth(), p.getVipLevel().getValue(), groupId, p.getGroupLevel(groupId));
        }
        // Returns the same list the service returned.
        return persons;
    }

    public void applyJoinGroup(String uid, String groupId, String intro) throws MCException {
        groupRest.applyJoinGroup(uid, groupId, intro);
    }

    /**
     * Returns the service's int result unchanged; cancelFocusGroup does the same.
     */
    public int focusGroup(String uid, String groupId) throws MCException {
        return groupRest.focusGroup(uid, groupId);
    }

    public int cancelFocusGroup(String uid, String groupId) throws MCException {
        return groupRest.cancelFocusGroup(uid, groupId);
    }


    public GroupProfileInfo getGroupProfile(String uid, String groupId) throws MCException {

        return groupRest.getGroupProfile(uid, groupId);

    }

    public GroupActivityProfileInfo getGroupActivityProfile(String uid, String actId) throws MCException {

        return groupRest.getActivityProfile(uid, actId);

    }

    public TimeLine getActivityTimeLine(String uid, String groupId) throws MCException {
        return groupRest.getActivityTimeLine(uid, groupId);
    }

    /**
     * Only uid is passed, so unlike getActivityTimeLine this lookup is not tied to a group id.
     */
    public TimeLine getCachedGroupTimeLine(String uid) throws MCException {
        return groupRest.getTimeLine(uid);
    }

    /**
     * Paged fetch that forwards start and number unchanged; getCachedNoticeInfo takes only uid.
     */
    public GroupNoticeInfo fetchNoticeInfo(String uid, int start, int number) throws MCException {
        return groupRest.getGroupNoticesPage(uid, start, number);
    }

    public GroupNoticeInfo getCachedNoticeInfo(String uid) throws MCException {
        return groupRest.getGroupNotices(uid);
    }

    public void deleteNotice(String uid, String noticeId) throws MCException {
        groupRest.deleteNotice(uid, noticeId);
    }

    public void clearNotices(String uid) throws MCException {
        groupRest.clearNotices(uid);
    }

    /**
     * Takes only the uid; no group id is passed.
     */
    public void removeFavouriteGroup(String uid) throws MCException {
        groupRest.removeFavouriteGroup(uid);
    }

    public GroupActivityInfoList getMyActivities(String uid, String num) throws MCException {
        return groupRest.getMyActivities(uid, num);
    }

    public GroupActivityInfoList getGroupActivities(String uid, String num) throws MCException {
        return groupRest.getGroupActivities(uid, num);
    }

    /**
     * inviteFrom sits between uid and actId and is forwarded unchanged.
     */
    public void applyJoinActivity(String uid, int inviteFrom, String actId) throws MCException {
        groupRest.applyJoinActivity(uid, inviteFrom, actId);
    }

    /**
     * The only activity lookup that takes no uid.
     */
    public GroupActivityInfo getGroupActivityInfo(String actId) throws MCException {
        return groupRest.getActivityInfo(actId);
    }


    public void inviteToActivity(String actId, String uid, String toUids, String groupId) throws MCException {
        // The service takes the group id second and the invited uids last.
        groupRest.inviteToActivity(actId, groupId, uid, toUids);
    }

    /**
     * Paged by focusTime and limit, both strings; getFavGroupListFromCache needs only the id.
     */
    public FavouriteGroupBean getFavGroupList(String uid, String focusTime, String limit) throws MCException {
        return groupRest.queryFavouriteGroup(uid, focusTime, limit);
    }

    /**
     * 功能描述：获取我关注的瓮
     *
     * @param id 我的id
     * @return 关注的瓮列表
     */
    public FavouriteGroupBean getFavGroupListFromCache(String id) throws MCException {
        return groupRest.getFavouriteGroups(id);
    }

    public void inviteToGroup(String uid, String groupId, String inviteUids) throws MCException {
        groupRest.inviteToGroup(uid, groupId, inviteUids);
    }

    /**
     * 功能描述：接受或拒绝
     */
    public void replyGroupApply(String uid, String groupId,
                                String adminId, final int status, String id) throws MCException {
        // status is forwarded unchanged; its value is not checked here.
        groupRest.replyGroupApply(uid, groupId, adminId, status, id);
    }

    /**
     * Cache time under category "GROUP_FAV_LIST" with sub-key "1"; it reads the store directly and
     * declares no MCException.
     */
    public Date getGroupFavTime(String uid) {
        return listCacheStore.getCacheTime(uid, "GROUP_FAV_LIST", "1");
    }

    /**
     * Same five-argument form as replyGroupApply, with inviteUid in place of adminId and type in
     * place of status.
     */
    public void processGroupNotice(String uid, String groupId, String inviteUid, final int type, String id) throws MCException {
        groupRest.processGroupNotice(uid, groupId, inviteUid, type, id);
    }

    /**
     * actId comes before uid here, unlike applyJoinActivity, which takes uid first.
     */
    public void joinGroupActivity(String actId, String uid) throws MCException {
        groupRest.joinGroupActivity(actId, uid);
    }

    public void addActivityComment(String uid, String actId, String toUid, String content) throws MCException {
        groupRest.addActivityComment(uid, actId, toUid, content);
    }

    public void deleteActivityComment(String uid, String actId, String commentId) throws MCException {
        groupRest.deleteActivityComment(uid, actId, commentId);
    }

    public void praiseActivity(String uid, String actId) throws MCException {
        groupRest.praiseActivity(uid, actId);
    }

    public ApplyUserAcitivityInfo getActivityApplicants(String uid, String groupId, String actId, String lat, String lng) throws MCException {
        return groupRest.getActivityApplicants(uid, groupId, actId, lat, lng);
    }

    /**
     * Returns the same store instance the service was given, so both work on one cache.
     */
    public ListCacheStore getListCacheStore() {
        return this.listCacheStore;
    }

}
