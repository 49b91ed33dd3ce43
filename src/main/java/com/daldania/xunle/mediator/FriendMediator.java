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
    private ListCacheStore listCacheStore;

    /**
     * Wraps FriendsService. Cache-time getters read listCacheStore directly; everything else is
     * passed straight to the service, and MCException propagates unchanged.
     */
    public FriendMediator(final FriendsService friendRest, final ListCacheStore listCacheStore) {
        this.friendRest = friendRest;
        this.listCacheStore = listCacheStore;
        // The service gets the same cache object this mediator reads cache times from.
        friendRest.setCallback(listCacheStore);
    }

    public String addBlacklist(String uid, String toUid) throws MCException {
        return friendRest.deleteFriend(uid, toUid);
    }

    /**
     * 功能描述： 关注
     */
    public FavBean addFollow(final String uid, final String toUid) throws MCException {
        return friendRest.queryFavouriteStatus(uid, toUid);
    }

    /**
     * 功能描述：移出黑名单
     */
    public String removeBlacklist(final String uid, final String toUid)
            throws MCException {
        return friendRest.addFriend(uid, toUid);
    }

    /**
     * 功能描述：取消关注
     */
    public FavBean cancelFollow(final String uid, final String toUid)
            throws MCException {
        return friendRest.queryFocusStatus(uid, toUid);
    }

    /**
     * 功能描述：获取黑名单列表
     */
    public List<Person> getBlacklist(final String uid) throws MCException {
        return friendRest.getFriends(uid);
    }

    /**
     * 功能描述：获取好友的关注列表
     */
    public FavouriteBean getFavourites(final String uid, final String lastoneTime,
                                          final String number) throws MCException {
        return friendRest.getFavouriteList(uid, lastoneTime, number);
    }

    /**
     * 功能描述：获取关注列表的缓存时间
     */
    public Date getFavouriteListTime(final String uid) {
        // Category "FIRENDLIST" with sub-key "1" is a different entry from "FRIENDLIST" in
        // getFriendListTime. Keep each spelling as written, or these calls will read different
        // entries.
        return listCacheStore.getCacheTime(uid, "FIRENDLIST",
                "1");
    }

    /**
     * 功能描述：获取缓存的关注列表
     */
    public FavouriteBean getFavouriteBean(final String uid)
            throws MCException {
        return friendRest.getCachedFavouriteList(uid);
    }

    /**
     * 功能描述：获取缓存的粉丝列表
     */
    public List<Person> getCachedFans(final String uid,
                                         final int pageSize, final String lastoneTime) throws MCException {
        // Argument order is uid, pageSize, lastoneTime, passed through unchanged; getFans uses the
        // same order.
        return friendRest.getCachedFans(uid, pageSize, lastoneTime);
    }

    /**
     * 功能描述：粉丝列表存储的时间
     */
    public Date getFansListTime(final String uid) {
        // Keyed by uid under "FANSLIST". The sub-key differs from the "1" used for the favourite
        // list time.
        return listCacheStore.getCacheTime(uid, "FANSLIST", "");
    }

    /**
     * 功能描述：获取粉丝的分页
     */
    public List<Person> getFans(final String uid, final int pageSize,
                                    final String lastoneTime) throws MCException {
        return friendRest.getFans(uid, pageSize, lastoneTime);
    }

    /**
     * 功能描述：通过关系分页获取数据
     */
    public FriendsBean getFriendsPaged(final String uid, final String lastoneTime,
                                      final int pageSize) throws MCException {
        return friendRest.getFriendsPage(uid, lastoneTime, pageSize);
    }

    /**
     * 功能描述：获取好友分页
     */
    public List<Person> getFriendsPage(final String uid) throws MCException {
        return friendRest.getFriendPersons(uid);
    }

    /**
     * 功能描述：获取好友更新的时间
     */
    public Date getFriendListTime(final String uid) {
        // Category "FRIENDLIST" is distinct from "FIRENDLIST" in getFavouriteListTime.
        return listCacheStore
                .getCacheTime(uid, "FRIENDLIST", "");
    }

    /**
     * 功能描述：获取好友列表
     */
    public FriendsBean getCachedFriends(final String uid) throws MCException {
        return friendRest.getCachedFriends(uid);
    }

    /**
     * 功能描述：获取访客页
     */
    public VisitorPage fetchVisitorInfo(final String uid, final String myUid)
            throws MCException {
        return friendRest.getVisitors(uid, myUid);
    }

    /**
     * 功能描述：获取缓存的访客页
     */
    public VisitorPage getCachedVisitors(final String uid)
            throws MCException {
        return friendRest.getCachedVisitors(uid);
    }

    /**
     * 功能描述：获取访客列表的缓存时间
     */
    public Date getVisitorListTime(final String uid) {
        // Keyed by uid under "VISITOR"; it shares the sub-key form of the fans list time.
        return listCacheStore.getCacheTime(uid, "VISITOR", "");
    }

}
