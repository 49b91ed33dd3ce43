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
 * Wraps GroupService. Apart from getGroupMembers, which also fills the local chat user table, and
 * getGroupFavTime, every call passes straight through.
 */
public class GroupMediator {
    private GroupService groupRest;
    private ListCacheStore listCacheStore;
    private ChatUserDao chatUserDao;

    public GroupMediator(GroupService restSevice, ListCacheStore listCacheStore, ChatUserDao chatUserDao) {
        this.groupRest = restSevice;
        this.listCacheStore = listCacheStore;
        this.chatUserDao = chatUserDao;
        // The shared cache is handed to the service at construction.
        groupRest.setListCacheStore(this.listCacheStore);
    }

    /**
     * Parameter order here is uid then cid, the reverse of createGroup and most other methods.
     */
    public void createGroup(String uid, String cid, String aname, String desc, double lat, double lon, int circle, String imgName) throws MCException {
        groupRest.createGroup(uid, cid, aname, desc, lat, lon, circle, imgName);
    }

    public void updateGroup(String cid, String uid, String ghobby, String gintro, String gname, String pstatus, String uparams, int ismember, String bgimgName) throws MCException {
        groupRest.updateGroup(cid, uid, ghobby, gintro, gname, pstatus, uparams, ismember, bgimgName);
    }

    public void setGroupValidate(String cid, String uid, String gname) throws MCException {
        groupRest.setGroupValidate(cid, uid, gname);
    }

    public void quitGroup(String cid, String uid) throws MCException {
        groupRest.quitGroup(cid, uid);
    }

    public void dismissGroup(String cid, String img) throws MCException {
        groupRest.dismissGroup(cid, img);
    }

    public void setGroupNotice(String cid, String uid, String fid, String nick) throws MCException {
        groupRest.setGroupNotice(cid, uid, fid, nick);
    }

    public void deleteMembers(String cid, String uid, List<String> ids) throws MCException {
        groupRest.deleteMembers(cid, uid, ids);
    }

    public void setManagers(String uid, String content, List<MemberPostBean> beans) throws MCException {
        groupRest.setManagers(uid, content, beans);
    }

    /**
     * Every returned member is written to chatUserDao under cid before the list is returned. An
     * empty list writes nothing. The service result and each member's vip level must be non-null.
     * An exception part-way leaves earlier rows written and returns nothing.
     */
    public List<Person> loadGroupMembers(String cid, String uid, String pnum, String phash) throws MCException {

        List<Person> persons = groupRest.getGroupMembers(cid, uid, pnum, phash);
        for (int i = 0; i < persons.size(); i++) {
            Person p = persons.get(i);
            // Stores hobby, uid, nickname, avatar, video auth, the numeric vip level and the
            // member's level within this group cid.
            chatUserDao.saveChatUser(p.getHobby(), p.getUid(), p.getNickName(), p.getAvatar(), p.getVideoAuth(), p.getVipLevel().getValue(), cid, p.getGroupLevel(cid));
        }
        return persons;
    }

    public void applyJoinGroup(String cid, String aid, String uids) throws MCException {
        groupRest.applyJoinGroup(cid, aid, uids);
    }

    public int focusGroup(String cid, String uid) throws MCException {
        return groupRest.focusGroup(cid, uid);
    }

    /**
     * Order is uid then cid, the reverse of focusGroup and getGroupProfile.
     */
    public int cancelFocusGroup(String uid, String cid) throws MCException {
        return groupRest.cancelFocusGroup(uid, cid);
    }


    public GroupProfileInfo getGroupProfile(String cid, String uid) throws MCException {

        return groupRest.getGroupProfile(cid, uid);

    }

    public GroupActivityProfileInfo getGroupActivityProfile(String cid, String uid) throws MCException {

        return groupRest.getActivityProfile(cid, uid);

    }

    public TimeLine getActivityTimeLine(String cid, String uid) throws MCException {
        return groupRest.getActivityTimeLine(cid, uid);
    }

    public TimeLine getCachedGroupTimeLine(String cid) throws MCException {
        return groupRest.getTimeLine(cid);
    }

    /**
     * pageSize comes before pageIndex; both are passed through as given.
     */
    public GroupNoticeInfo fetchNoticeInfo(String cid, int pageSize, int pageIndex) throws MCException {
        return groupRest.getGroupNoticesPage(cid, pageSize, pageIndex);
    }

    public GroupNoticeInfo getCachedNoticeInfo(String cid) throws MCException {
        return groupRest.getGroupNotices(cid);
    }

    public void deleteNotice(String cid, String uid) throws MCException {
        groupRest.deleteNotice(cid, uid);
    }

    public void clearNotices(String cid) throws MCException {
        groupRest.clearNotices(cid);
    }

    public void removeFavouriteGroup(String cid) throws MCException {
        groupRest.removeFavouriteGroup(cid);
    }

    public GroupActivityInfoList getMyActivities(String cid, String uid) throws MCException {
        return groupRest.getMyActivities(cid, uid);
    }

    public GroupActivityInfoList getGroupActivities(String cid, String uid) throws MCException {
        return groupRest.getGroupActivities(cid, uid);
    }

    /**
     * Order is cid, level, uid, with the level in the middle.
     */
    public void setMemberRole(String cid, int level, String uid) throws MCException {
        groupRest.setMemberRole(cid, level, uid);
    }

    public GroupActivityInfo getGroupActivityInfo(String cid) throws MCException {
        return groupRest.getActivityInfo(cid);
    }


    public void inviteToActivity(String cid, String uid, String intro, String notice) throws MCException {
        // act_id, group_id (notice), uid, to_uid (intro: the invited uids)
        groupRest.inviteToActivity(cid, notice, uid, intro);
    }

    public FavouriteGroupBean getFavGroupList(String cid, String uid, String name) throws MCException {
        return groupRest.queryFavouriteGroup(cid, uid, name);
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

    public void inviteToGroup(String commId, String userId, String argent) throws MCException {
        groupRest.inviteToGroup(commId, userId, argent);
    }

    /**
     * 功能描述：接受或拒绝
     */
    public void replyGroupApply(String uid, String cid,
                                String msgId, final int resultText, String useData) throws MCException {
        groupRest.replyGroupApply(uid, cid, msgId, resultText, useData);
    }

    public Date getGroupFavTime(String uid) {
        // Keyed by uid under "GROUP_FAV_LIST" with sub-key "1".
        return listCacheStore.getCacheTime(uid, "GROUP_FAV_LIST", "1");
    }

    public void processGroupNotice(String commId, String userId, String msgId, final int resultVoid, String data) throws MCException {
        groupRest.processGroupNotice(commId, userId, msgId, resultVoid, data);
    }

    public void joinGroupActivity(String cid, String uid) throws MCException {
        groupRest.joinGroupActivity(cid, uid);
    }

    public void updateActivityInfo(String cid, String uid, String apn, String key) throws MCException {
        groupRest.updateActivityInfo(cid, uid, apn, key);
    }

    public void leaveActivity(String cid, String uid, String key) throws MCException {
        groupRest.leaveActivity(cid, uid, key);
    }

    public void deleteGroupNotice(String uid, String amid) throws MCException {
        groupRest.deleteGroupNotice(uid, amid);
    }

    public ApplyUserAcitivityInfo applyForActivity(String cid, String uid, String aid, String Aucomment, String imgName) throws MCException {
        return groupRest.applyForActivity(cid, uid, aid, Aucomment, imgName);
    }

    /**
     * Returns the same cache instance passed to the constructor, which is shared with the other
     * mediators.
     */
    public ListCacheStore getListCacheStore() {
        return this.listCacheStore;
    }

}
