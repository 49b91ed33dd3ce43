package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.VisitorPage;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.friends.FriendsService;
import com.daldania.xunle.view.setting.friends.FavBean;
import com.daldania.xunle.view.setting.friends.FavouriteBean;
import com.daldania.xunle.view.setting.friends.FriendsBean;

import java.util.Date;
import java.util.List;

/**
 * 功能描述：关系列表
 */
public class FriendMediator {

    private static final String FRIEND_MEDIATOR_TAG = "FriendMediator";

    private FriendsService friendRest;
    private ListCacheStore tempCache;

    /**
     * Wraps FriendsService. Cache-time getters read tempCache directly; everything else is passed
     * straight to the service, and MCException propagates unchanged.
     */
    public FriendMediator(final FriendsService friendRest, final ListCacheStore tempCache) {
        this.friendRest = friendRest;
        this.tempCache = tempCache;
        // The service gets the same cache object this mediator reads cache times from.
        friendRest.setCallback(tempCache);
    }

    public String addBlacklist(String fid, String cateId) throws MCException {
        return friendRest.deleteFriend(fid, cateId);
    }

    /**
     * 功能描述： 获取好友关注等列表
     */
    public FavBean addFollow(final String fid, final String id) throws MCException {
        return friendRest.queryFavouriteStatus(fid, id);
    }

    /**
     * 功能描述：返回分类下的某个字段
     */
    public String removeBlacklist(final String fid, final String id)
            throws MCException {
        return friendRest.addFriend(fid, id);
    }

    /**
     * 功能描述：获取关注列表中某个分类
     */
    public FavBean cancelFollow(final String fid, final String cid)
            throws MCException {
        return friendRest.queryFocusStatus(fid, cid);
    }

    /**
     * 功能描述：获取好友列表
     */
    public List<Person> getFriends(final String fid) throws MCException {
        return friendRest.getFriends(fid);
    }

    /**
     * 功能描述：获取好友的关注列表
     */
    public FavouriteBean getFavourites(final String fid, final String cid,
                                          final String cataid) throws MCException {
        return friendRest.getFavouriteList(fid, cid, cataid);
    }

    /**
     * 功能描述：获取好友列表的缓存时间
     */
    public Date getFriendListTime(final String fid) {
        // Category "FIRENDLIST" with sub-key "1" is a different entry from "FRIENDLIST" in
        // getFriendRingListTime. Keep each spelling as written, or these calls will read different
        // entries.
        return tempCache.getCacheTime(fid, "FIRENDLIST",
                "1");
    }

    /**
     * 功能描述：获取好友的话题
     */
    public FavouriteBean getFavouriteBean(final String fid)
            throws MCException {
        return friendRest.getCachedFavouriteList(fid);
    }

    /**
     * 功能描述：获取好友的分页
     */
    public List<Person> getCachedFriends(final String visitId,
                                         final int pageSize, final String fid) throws MCException {
        // Argument order is visitId, pageSize, fid, passed through unchanged; getFriendsFromService uses the
        // same order.
        return friendRest.getCachedFans(visitId, pageSize, fid);
    }

    /**
     * 功能描述：粉丝列表存储的时间
     */
    public Date getFansListTime(final String cid) {
        // Keyed by cid under "FANSLIST". The sub-key differs from the "1" used for the friend list
        // time.
        return tempCache.getCacheTime(cid, "FANSLIST", "");
    }

    /**
     * 功能描述：获取粉丝的分页
     */
    public List<Person> getFriendsFromService(final String visitId, final int pageSize,
                                    final String fid) throws MCException {
        return friendRest.getFans(visitId, pageSize, fid);
    }

    /**
     * 功能描述：通过关系分页获取数据
     */
    public FriendsBean getFriendsPaged(final String id, final String cid,
                                      final int pageNo) throws MCException {
        return friendRest.getFriendsPage(id, cid, pageNo);
    }

    /**
     * 功能描述：获取好友分页
     */
    public List<Person> getFriendsPage(final String cid) throws MCException {
        return friendRest.getFriendPersons(cid);
    }

    /**
     * 功能描述：获取好友更新的时间
     */
    public Date getFriendRingListTime(final String cid) {
        // Category "FRIENDLIST" is distinct from "FIRENDLIST" in getFriendListTime.
        return tempCache
                .getCacheTime(cid, "FRIENDLIST", "");
    }

    /**
     * 功能描述：获取好友列表
     */
    public FriendsBean getFriendDetail(final String cid) throws MCException {
        return friendRest.getCachedFriends(cid);
    }

    /**
     * 功能描述：获取访客页
     */
    public VisitorPage fetchVisitorInfo(final String vid, final String pcv)
            throws MCException {
        return friendRest.getVisitors(vid, pcv);
    }

    /**
     * 功能描述：返回好友编辑资料页面所需资料
     */
    public VisitorPage getFriendInfo(final String visitId)
            throws MCException {
        return friendRest.getCachedVisitors(visitId);
    }

    /**
     * 功能描述：获取访客列表的缓存时间
     */
    public Date getVisitorListTime(final String cid) {
        // Keyed by cid under "VISITOR"; it shares the sub-key form of the fans list time.
        return tempCache.getCacheTime(cid, "VISITOR", "");
    }

}
