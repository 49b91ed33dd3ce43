/*
 * Gives callers one object for the friend ring. Timeline, comment, praise, flower, nearby and
 * notice calls go to FriendRingService, cache times come from the shared ListCacheStore, and the
 * newest seen dynamic id is kept in PrefStore. Two listeners may be set after construction:
 * dynamicListener hears when ring data changes, and commentListener gets the comment item a notice
 * carries. Most methods forward their arguments unchanged and let MCException propagate;
 * requestTimeLine, getCommentsPage, getUnreadComments and fetchNewNotice add side effects around
 * the service call.
 */
package com.daldania.xunle.mediator;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.emoji.EmojiLookup;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.flower.CommentsFlowerListener;
import com.daldania.xunle.model.friendRing.DynamicChangeListener;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.model.friendRing.FriendRingService;
import com.daldania.xunle.model.friendRing.FriendRingSummary;
import com.daldania.xunle.model.friendRing.GangGingInfoNew;
import com.daldania.xunle.model.friendRing.NewNotice;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.model.prefs.PrefStore;

import java.util.Date;
import java.util.List;

/**
 * 人脉动态
 */

public class FriendRingMediator {
    public static String NEW_NOTICE_ACTION = "com.daldania.xunle.NEW_NOTICE_AVAILABLE";
    public static String DEL_NOTICE_ACTION = "com.daldania.xunle.DEL_NOTICE_AVAILABLE";
    private FriendRingService timeLineRest;
    private DynamicChangeListener dynamicListener;
    private CommentsFlowerListener commentListener;
    private ListCacheStore listCacheStore;
    private PrefStore settingDao;

    /**
     * The cache store is given to the service here, so service calls and the cache-time getters
     * below work on the same store.
     */
    public FriendRingMediator(FriendRingService timeLineRest, ListCacheStore listCacheStore, PrefStore settingDao) {
        this.timeLineRest = timeLineRest;
        timeLineRest.setCache(listCacheStore);
        this.listCacheStore = listCacheStore;
        this.settingDao = settingDao;
        timeLineRest.setCache(listCacheStore);
    }

    /**
     * Must be set before fetchNewNotice gets a comment notice with a positive count and an item,
     * because that path calls this listener without a null check.
     */
    public void setCommentListener(CommentsFlowerListener listener) {
        this.commentListener = listener;
    }

    /**
     * Optional; while it is unset, the notifications in requestTimeLine, getCommentsPage and
     * getUnreadComments are skipped.
     */
    public void setDynamicListener(DynamicChangeListener listener) {
        this.dynamicListener = listener;
    }

    /**
     * Cache time for one timeline view. The category "FRIEDRING" is kept as spelled, and the
     * service builds the sub-key from the did and the show type, so each pair of show type and did
     * has its own time.
     */
    public Date getFriendRingTime(TimeLine.ShowType showtype, String uid, String did) {
        return listCacheStore.getCacheTime(uid, "FRIEDRING",
                timeLineRest.buildCacheKey(did, showtype));
    }

    /**
     * Cache time for the nearby list of one cid, with the int turned into the sub-key; for
     * example, cid 3 gives "3".
     */
    public Date getGangGingNewTime(final String uid, int cid) {
        return listCacheStore.getCacheTime(uid, "GANGGING_NEW",
                cid + "");
    }

    public TimeLine requestTimeLine(TimeLine.ShowType showtype, String uid, String end, String start, String forward, String did, String content) throws MCException {
        TimeLine tp = timeLineRest.loadTimeLine(showtype, uid, end, start, forward, did, content);
        // Only a RINGS load in the "up" direction that returns at least one dynamic is checked,
        // and forward must be non-null because equals is called on it. The first dynamic's did is
        // compared with the stored one, and only a new did is saved and reported. Example: with
        // "a" stored, a response starting with "b" stores "b" and fires the listener, and a later
        // response also starting with "b" changes nothing.
        if (showtype == TimeLine.ShowType.RINGS && forward.equals("up") && tp != null && tp.getDynamics() != null && tp.getDynamics().size() > 0) {
            String firstDid = settingDao.getString(PrefKeys.findLastDidKey, "");
            if (!tp.getDynamics().get(0).getDid().equals(firstDid)) {
                settingDao.updateInt(PrefKeys.findLastDidKey, tp.getDynamics().get(0).getDid());
                if (dynamicListener != null) {
                    this.dynamicListener.onDynamicAndCommentsChanged();
                }
            }
        }
        return tp;
    }

    /**
     * Returns the service's cached timeline for this show type and target; no listener is
     * notified.
     */
    public TimeLine getCachedTimeLine(TimeLine.ShowType showType, String uid, String targetUid) throws MCException {
        return timeLineRest.loadCachedTimeLine(showType, uid, targetUid);

    }

    /**
     * Takes the same uid, cid and sex as listGangGing, plus lat, lon and range, all forwarded in
     * this order.
     */
    public List<GangGingInfoNew> listGangGingNearby(final String uid,
                                                    final String cid, int sex, double lat, double lon, int range) throws MCException {

        return timeLineRest.getGangGingList(uid, cid, sex, lat, lon, range);
    }

    /**
     * Takes no position and reads the service's cached list.
     */
    public List<GangGingInfoNew> listGangGing(final String uid,
                                              final String cid, int sex) throws MCException {

        return timeLineRest.getCachedGangGingList(uid, cid, sex);
    }

    public TLDynamic getDynamicDetail(String uid, String did, String touid) throws MCException {
        return timeLineRest.getRingInfo(uid, did, touid);
    }

    public String praiseDynamic(String uid, String did, String touid) throws MCException {
        return timeLineRest.praiseDynamic(uid, did, touid);
    }

    public String cancelPraise(String uid, String did, String touid) throws MCException {
        return timeLineRest.cancelPraise(uid, did, touid);
    }

    public FriendRingSummary sendComment(String uid, String did, String dcont, String ctext, String phrase, String users) throws MCException {
        // Only phrase goes through emoji code replacement here; sendFlowers passes
        // phrase through unchanged. users (the nickname) is not sent.
        return timeLineRest.postComment(uid, did, dcont, ctext, EmojiLookup.replaceEmojiCodes(phrase));
    }

    public String deleteComment(String uid, String did, String touid) throws MCException {
        return timeLineRest.deleteComment(uid, did, touid);
    }

    public FriendRingSummary sendFlowers(String uid, String did, String dcont, String ctext, int pageNo, String phrase) throws MCException {
        return timeLineRest.sendFlower(uid, did, dcont, ctext, pageNo, phrase);
    }

    /**
     * 功能描述：call the rest API,嗅探好友动态或关注动态
     */
    public List<FriendRingItem> getCommentsPage(String uid, int mid, final int from)
            throws MCException {
        // The listener is notified after every load that returns, even an empty page; an exception
        // skips the notification.
        List<FriendRingItem> friendRingItems = timeLineRest.getMyComments(uid, mid, from);
        //友脉动态通知
        if (dynamicListener != null) {
            this.dynamicListener.onDynamicAndCommentsChanged();
        }
        return friendRingItems;
    }

    /**
     * 功能描述：获取人脉动态列表
     */
    public List<FriendRingItem> getComments(String uid) throws MCException {

        return timeLineRest.getRingList(uid);
    }

    /**
     * 功能描述：刷新人脉动态
     */
    public List<FriendRingItem> getUnreadComments(String uid) throws MCException {
        // The returned list is the one loaded before the unread marks are cleared, and the
        // listener is notified afterwards.
        List<FriendRingItem> friendRings = timeLineRest.getPraisedComments(uid);
        // Its return value is ignored; the call is made only for its effect.
        timeLineRest.getUnreadCount(uid);
        //友脉动态通知
        if (dynamicListener != null) {
            this.dynamicListener.onDynamicAndCommentsChanged();
        }
        return friendRings;
    }

    /*提醒的新通知*/
    public NewNotice fetchNewNotice(String encryptedIdentity, String newNoticeId) throws MCException {
        NewNotice notice = timeLineRest.getNotice(encryptedIdentity, newNoticeId);
        // Only COMMENT notices with a positive count and a non-null comment item reach the comment
        // listener; other notices are returned without side effects.
        if (notice.getNoticeType() == NewNotice.NoticeType.COMMENT) {
            if (notice.getCount() > 0
                    && notice.getCommentItem() != null) {
                this.commentListener.onCommentsFlowerReceived(notice.getCommentItem());
            }
        }
        return notice;
    }

    public GangGingInfoNew sendGangGing(String uid, String cid, int sex, double lat, double lon) throws MCException {
        return timeLineRest.getNearbyUser(uid, cid, sex, lat, lon);
    }

}
