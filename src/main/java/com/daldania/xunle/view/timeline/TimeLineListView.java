/*
 * Shows a pull-to-refresh, load-more list of dynamics for one timeline type (self, rings, nearby,
 * others or group), with a header view above the rows. A startGetTimeLine overload stores the show
 * type and ids, shows any cached timeline at once, and then starts a refresh. Each refresh or
 * load-more runs the request on a worker thread and posts the result to a Handler, which merges it
 * into the timeLine field and rebuilds or notifies the adapter for the show type. The worker, the
 * Handler and the header clicks all read showType, myUid, uid, lat, lng and groupID, so one of the
 * storing overloads must run before any fetch. Header clicks open profile, image, group or comment
 * screens, or are passed on to a registered listener.
 */
package com.daldania.xunle.view.timeline;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TLUserInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.imagecache.AsyncImageLoader;
import com.daldania.xunle.view.account.LoginMainActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.dynamic.CommentsActivity;
import com.daldania.xunle.view.group.GroupDynamicAdapter;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.setting.profile.OtherProfileActivity;
import com.daldania.xunle.view.setting.profile.ProfileActivity;
import com.daldania.xunle.view.viewimage.ViewImagesChatActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own header-click callback and pull listener, so it can handle some header clicks
 * itself before passing the rest on.
 */
public class TimeLineListView extends ExtendedListView implements
        ITimelineHeaderOnClick, ExtendedListView.IXListViewListener {
    private TimeLineHeaderView timeLineHeaderView;

    private Context context;

    private TimeLineListAdapter timeLineListAdapter;
    private TimeLineSelfListAdapter timeLineSelfListAdapter;
    private GroupDynamicAdapter groupDynamicAdapter;

    private FriendRingMediator friendRingMediator;
    private DynamicMediator dynamicMediator;
    private UserMediator userMediator;
    private ChatMediator chatMediator;
    private GroupMediator groupMediator;

    /**
     * Current timeline: REFRESH replaces it and LOADING_MORE appends to its dynamics list. The
     * worker thread also reads it to find the anchor for the next page.
     */
    private TimeLine timeLine;
    /**
     * These values travel in Message.arg1 and choose the branch in the worker thread, in
     * UpdateTimeLineResult and in the Handler.
     */
    public static final int REFRESH = 1;
    public static final int LOADING_MORE = 2;

    private AsyncImageLoader asyncImageLoader;

    /**
     * Gets the header clicks that onHeaderButtonClick does not handle itself.
     */
    private ITimelineHeaderOnClick timelineHeaderOnClick;

    private PicUploader uploader;

    /**
     * uid is the owner of the timeline shown and myUid is the viewer. lat and lng are set only by
     * the five-argument overload, and the group overload leaves them as they were.
     */
    private String uid;
    private String myUid;
    private String lat;
    private String lng;
    private TimeLine.ShowType showType;
    private String groupID;
    /**
     * Passed to the header together with the group info, so it should be set before a group
     * refresh result arrives.
     */
    private int role;

    public void setRole(int role) {
        this.role = role;
    }

    public TimeLineListView(Context context) {
        super(context);
        initTimeLineListView(context);
        this.setListNoneShow(false);
    }

    public TimeLineListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTimeLineListView(context);
        this.setListNoneShow(false);
    }

    public void setTimelineHeaderOnClick(
            ITimelineHeaderOnClick timelineHeaderOnClick) {
        this.timelineHeaderOnClick = timelineHeaderOnClick;
        // The header's callback stays this view, not the given listener, so onHeaderButtonClick
        // sees each click first and forwards only the ones it does not handle.
        timeLineHeaderView.setCallBack(this, asyncImageLoader);
    }

    public TimeLine getTimeLine() {
        return timeLine;
    }

    public void setUploader(PicUploader uploader) {
        this.uploader = uploader;
    }

    public void UpdateFavoriteState(int state) {
        timeLineHeaderView.UpdateFavoriteState(state);
    }

    public void updateBackground(Bitmap bg) {
        timeLineHeaderView.updateBackground(bg);
    }

    public void updateHeadView(User user) {
        this.timeLineHeaderView.updateUserInfo(user);
    }

    public int getHeadViewHeight() {
        return this.timeLineHeaderView.getHeight();
    }

    /**
     * Looks up each mediator by name from the MediatorManager singleton. It adds the header before
     * any setAdapter call, which older ListView versions require.
     */
    private void initTimeLineListView(Context context) {
        this.context = context;
        friendRingMediator = (FriendRingMediator) MediatorManager
                .getInstance().getMediator("FriendRingMediator");
        dynamicMediator = (DynamicMediator) MediatorManager.getInstance()
                .getMediator("DynamicMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator(
                "UserMediator");
        chatMediator = (ChatMediator) MediatorManager.getInstance().getMediator(
                "ChatMediator");
        groupMediator = (GroupMediator) MediatorManager.getInstance().getMediator(
                "GroupMediator");

        asyncImageLoader = AsyncImageLoader.getInstance();
        asyncImageLoader.bind(this, null);
        timeLineHeaderView = new TimeLineHeaderView(context);
        timeLineHeaderView.setCallBack(this, asyncImageLoader);
        this.addHeaderView(timeLineHeaderView);
        this.setXListViewListener(this);
        this.setPullRefreshEnable(true);
        this.setPullLoadEnable(true);
    }

    /**
     * 拉取时间轴（带经纬度）
     */
    public void startGetTimeLine(TimeLine.ShowType showType, String myUid, String uid,
                                 String lat, String lng) {
        this.showType = showType;
        this.myUid = myUid;
        this.uid = uid;
        this.lat = lat;
        this.lng = lng;
        // A failed cache read is handled like an empty cache.
        try {
            timeLine = friendRingMediator.getCachedTimeLine(showType, this.myUid, this.uid);
        } catch (MCException e) {
            timeLine = null;
            e.printStackTrace();
        }
        // A cached timeline goes through the same REFRESH path as a network result, so rows show
        // before the request finishes. With no cache, the header is reset and the adapter cleared,
        // so the previous timeline's rows do not linger.
        if (timeLine != null) {
            UpdateTimeLineResult(REFRESH, timeLine);
        } else {
            timeLineHeaderView.restore();
            setAdapter(null);
        }
        // Starts the list's refresh, so the network result can replace whatever the cache showed.
        this.startRefresh(true);
    }

    /**
     * 拉取其他时间轴的接口
     */
    public void startGetTimeLine(TimeLine.ShowType showType, String myUid, String uid,
                                 String groupUid) {
        // lat and lng are not touched here, so a refresh through this overload sends the values
        // from an earlier five-argument call, or null.
        this.showType = showType;
        this.myUid = myUid;
        this.uid = uid;
        this.groupID = groupUid;
        try {
            // The group cache is looked up by myUid only, not by the group id.
            if (showType == TimeLine.ShowType.GROUP)
                timeLine = groupMediator.getCachedGroupTimeLine(myUid);
            else
                timeLine = friendRingMediator.getCachedTimeLine(showType, this.myUid, this.uid);
        } catch (MCException e) {
            timeLine = null;
            e.printStackTrace();
        }
        if (timeLine != null) {
            UpdateTimeLineResult(REFRESH, timeLine);
        } else {
            timeLineHeaderView.restore();
            setAdapter(null);
        }
        this.startRefresh(true);
    }

    /**
     * 设置为异步下载
     */
    public void setAsynLoadMode() {
        // Rebinds the shared image loader to this list and redraws the self or non-self adapter.
        // The group adapter is not notified here.
        if (asyncImageLoader != null) {
            asyncImageLoader.bind(this, null);
        }
        if (showType == TimeLine.ShowType.SELF) {
            if (timeLineSelfListAdapter != null) {
                timeLineSelfListAdapter.notifyDataSetChanged();
            }
        } else {
            if (timeLineListAdapter != null) {
                timeLineListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges a fetched or cached timeline into the view state and then picks the adapter update by
     * showType. A null timeline only shows the loading-failed toast.
     */
    private void UpdateTimeLineResult(int type, TimeLine timeLine) {
        if (timeLine != null) {
            switch (type) {
                case REFRESH:
                    // For a group, a refresh only replaces the timeline and fills the header with
                    // the group info. It skips the user-info and local-dynamic steps below.
                    if (showType == TimeLine.ShowType.GROUP) {
                        this.timeLine = timeLine;
                        GroupInfo info = timeLine.getGroupInfo();
                        timeLineHeaderView.setGroupInfo(info, timeLine.getShowType(), role);
                        stopRefresh();
                        setPullRefreshEnable(true);
                        break;
                    }

                    this.timeLine = timeLine;
                    TLUserInfo tlinfo = timeLine.getUserInfo();
                    if (tlinfo != null) {
                        // Hands the timeline owner's chat id, uid, nickname, avatar, gender and
                        // VIP level to the chat mediator before the header shows that user.
                        chatMediator.storeSentMsg(tlinfo.getHxId(), tlinfo.getUid(),
                                tlinfo.getNickname(), tlinfo.getAvatar(), tlinfo.getGender(), tlinfo.getVip()
                                        .getLevel());
                        timeLineHeaderView.SetUserInfo(tlinfo, timeLine.getShowType());
                    } else {
                        // Without owner info the header row is taken out of the list.
                        this.removeHeaderView(timeLineHeaderView);
                    }
                    // Only these three types get locally stored dynamics added on top. OTHERS and
                    // GROUP show the server list as it is.
                    if (showType == TimeLine.ShowType.SELF
                            || showType == TimeLine.ShowType.RINGS
                            || showType == TimeLine.ShowType.NEARBY) {
                        updateTimeLineLocal(timeLine);
                    }
                    stopRefresh();
                    setPullRefreshEnable(true);
                    break;
                // Non-group pages are appended to the existing dynamics list. A group page changes
                // nothing here, and its adapter is only notified.
                case LOADING_MORE:
                    if (showType != TimeLine.ShowType.GROUP) {
                        if (this.timeLine == null) {
                            this.timeLine = timeLine;
                        }
                        // If there is no list yet, the page's list is adopted. Otherwise the page
                        // is appended: 10 shown plus a page of 5 gives 15.
                        if (this.timeLine.getDynamics() == null) {
                            this.timeLine.setDynamics(timeLine.getDynamics());
                        } else if (timeLine.getDynamics() != null)
                            this.timeLine.getDynamics().addAll(timeLine.getDynamics());

                        // An empty page ends the load-more state right away. The Handler repeats
                        // this for every load-more result.
                        if (timeLine == null || timeLine.getDynamics() == null
                                || timeLine.getDynamics().size() == 0) {
                            stopLoadMore();
                            setPullLoadEnable(true);
                        }
                    }
                    break;
            }

            if (showType == TimeLine.ShowType.SELF) {
                updateSelfTimeLine(type, timeLine);
            } else if (showType == TimeLine.ShowType.GROUP) {
                updateGroupTimeLine(type, timeLine);
            } else {
                updateTimeLine(type, timeLine);
            }
        } else {
            ToastUtils.showToastRes(R.string.time_loading_failed, context);
        }
    }

    /**
     * 更新除自己以外的时间轴
     */
    private void updateTimeLine(final int type, TimeLine timeLine) {
        // REFRESH builds a new adapter over the field's dynamics list. LOADING_MORE only notifies,
        // because the adapter holds the same list the new page was appended to.
        switch (type) {
            case REFRESH: {
                timeLineListAdapter = new TimeLineListAdapter(context, this,
                        this.timeLine.getDynamics(), asyncImageLoader, this.timeLine.getShowType());
                setAdapter(timeLineListAdapter);
                break;
            }
            case LOADING_MORE: {
                if (timeLineListAdapter != null) {
                    timeLineListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * 更新群组时间轴
     */
    private void updateGroupTimeLine(final int type, TimeLine timeLine) {
        // Same pattern over the group dynamics list. The REFRESH constant is passed to the
        // adapter's constructor as its type.
        switch (type) {
            case REFRESH:
                groupDynamicAdapter = new GroupDynamicAdapter(context,
                        this.timeLine.getGroupDynamics(), type, this);
                setAdapter(groupDynamicAdapter);
                break;
            case LOADING_MORE:
                if (groupDynamicAdapter != null) {
                    groupDynamicAdapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * 更新自己时间轴
     */
    private void updateSelfTimeLine(final int type, TimeLine timeLine) {
        // Adds a date-only placeholder at index 0 that carries today's date, and clears the date
        // of any existing dynamic dated today. For example, [A today, B yesterday] becomes
        // [placeholder, A with no date, B].
        switch (type) {
            case REFRESH: {
                if (this.timeLine.getDynamics() == null) {
                    this.timeLine.setDynamics(new ArrayList<TLDynamic>());
                } else if (this.timeLine.getDynamics().size() > 0) {
                    //这里是为了在本地时间判断中过虑到本地的那个“今天”
                    for (int i = 0; i < this.timeLine.getDynamics().size(); i++) {
                        TLDynamic item = this.timeLine.getDynamics().get(i);
                        if (item != null && item.getDate() != null
                                && DateUtil.isToday(item.getDate())) {
                            item.setDate((Date) null);
                        }
                    }
                }
                TLDynamic today = new TLDynamic();
                today.setDate(new Date());
                this.timeLine.getDynamics().add(0, today);

                // Uses the parameter's list. After a REFRESH this is the same object as
                // this.timeLine, which was just changed above.
                timeLineSelfListAdapter = new TimeLineSelfListAdapter(context,
                        timeLine.getDynamics(), asyncImageLoader);
                setAdapter(timeLineSelfListAdapter);
                break;
            }
            case LOADING_MORE: {
                if (timeLineSelfListAdapter != null) {
                    timeLineSelfListAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * Each call starts a new worker thread. Its result comes back through GetTimeLineHandler.
     */
    public void startGetTimeLine(int type) {
        new GetTimeLineThread(type).start();
    }

    /**
     * Created with no Looper argument, so it runs on the Looper of the thread that builds the
     * view. That is where every list and adapter change in handleMessage happens.
     */
    Handler GetTimeLineHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 0 means the request succeeded, and arg1 carries the fetch type. A successful
            // request that returns null ends in the loading-failed toast.
            if (msg.what == 0) {
                TimeLine timeLine = (TimeLine) msg.obj;
                UpdateTimeLineResult(msg.arg1, timeLine);
                if (timeLine != null && timeLine.getDynamics() != null) {
                    int size = timeLine.getDynamics().size();
                }
            } else {
                ToastUtils.showErrorToast(msg.what, context);
                // A failed refresh falls back to the cached timeline, so the list still shows
                // something. A failed load-more only shows the error toast.
                if (msg.arg1 == REFRESH) {
                    try {
                        if (showType == TimeLine.ShowType.GROUP)
                            timeLine = groupMediator.getCachedGroupTimeLine(myUid);
                        else
                            timeLine = friendRingMediator.getCachedTimeLine(showType, myUid, uid);
                    } catch (MCException e) {
                        timeLine = null;
                        e.printStackTrace();
                    }
                    UpdateTimeLineResult(msg.arg1, timeLine);
                }
            }
            // Runs on success and failure alike: it hides the progress dialog and turns the pull
            // action that onRefresh or onLoadMore disabled back on.
            ProgressDialogHelper.dismissProgress();

            if (REFRESH == msg.arg1) {
                stopRefresh();
                setPullRefreshEnable(true);
            } else {
                stopLoadMore();
                setPullLoadEnable(true);
            }
        }

    };

    /**
     * Runs one timeline request off the UI thread. It reads the outer view's fields without
     * copying them first.
     */
    public class GetTimeLineThread extends Thread {
        private int type;
        private Object[] objs;

        public GetTimeLineThread(int type, Object... objParams) {
            this.type = type;
            this.objs = objParams;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.arg1 = type;
            try {
                switch (type) {
                    case REFRESH:
                        // A group refresh asks the group mediator for the activity timeline of
                        // groupID. Other refreshes ask for the newest items, with an empty anchor
                        // and direction "up".
                        if (showType == TimeLine.ShowType.GROUP) {
                            msg.obj = groupMediator.getActivityTimeLine(myUid, groupID);
                        } else {
                            msg.obj = friendRingMediator.requestTimeLine(showType,
                                    myUid, uid, "", "up", lat, lng);
                        }
                        break;
                    case LOADING_MORE:
                        // The anchor is the id of the last dynamic shown, fetched with direction
                        // "down", or an empty string when the list is empty. Load-more goes
                        // through friendRingMediator whatever the show type.
                        String favorid = (timeLine != null
                                && timeLine.getDynamics() != null && timeLine.getDynamics().size() > 0) ? timeLine
                                .getDynamics().get(timeLine.getDynamics().size() - 1).getDynamicId() : "";
                        msg.obj = friendRingMediator.requestTimeLine(showType,
                                myUid, uid, favorid, "down", lat, lng);
                        break;
                }
                // Set only if the request returned without throwing. On an MCException, its error
                // code becomes what, and the Handler reads that as a failure.
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.what = e.getErrorCode();
            }
            // Hands the result to the Handler's thread. The list itself is not touched on this
            // worker thread.
            GetTimeLineHandler.sendMessage(msg);
        }
    }

    @Override
    public void onRefresh() {
        // A list never started (the nearby ring with no location yet) has nothing to refresh.
        if (showType == null) {
            stopRefresh();
            return;
        }
        // The refresh label shows when this friend-ring timeline was last fetched, as a relative
        // time or a date.
        setRefreshTime(DateUtil.formatTimeAgoOrDate(friendRingMediator
                .getFriendRingTime(showType, myUid, uid)));
        // Pull refresh stays off until the Handler turns it back on after the result, so pulls
        // cannot start a second refresh in the meantime.
        setPullRefreshEnable(false);
        startGetTimeLine(TimeLineListView.REFRESH);
    }

    @Override
    public void onLoadMore() {
        // Load-more stays off until the Handler turns it back on after the result, so repeated
        // scrolls do not start overlapping page requests.
        setPullLoadEnable(false);
        startGetTimeLine(TimeLineListView.LOADING_MORE);
    }

    @Override
    public void onHeaderButtonClick(ClickType type) {
        // Any avatar tap while the user is offline only shows the login tips dialog and returns.
        // After that, the show type picks the screen to open.
        if (type == ClickType.AVATAR) {
            if (userMediator.isOffline()) {
                MyTipsDialog.showLoginTipsDialog(context);
                return;
            }
            if (showType == TimeLine.ShowType.RINGS
                    || showType == TimeLine.ShowType.NEARBY) {
                if (userMediator.isOffline()) {
                    Intent login = new Intent();
                    login.setClass(context, LoginMainActivity.class);
                    context.startActivity(login);
                } else {
                    Intent intent = new Intent(context,
                            OtherProfileActivity.class);
                    intent.putExtra("o_uid", uid);
                    context.startActivity(intent);
                }
            } else if (showType == TimeLine.ShowType.SELF) {
                Intent intent = new Intent(context, ProfileActivity.class);
                intent.putExtra("UID", uid);
                context.startActivity(intent);
            } else if (showType == TimeLine.ShowType.OTHERS) {
                // The OTHERS avatar opens the image viewer only once a timeline with owner info
                // has loaded, with the avatar as its single image.
                if (timeLine != null) {
                    TLUserInfo info = timeLine.getUserInfo();
                    Intent intent = new Intent(context,
                            ViewImagesChatActivity.class);
                    intent.putExtra("uid", info.getUid());
                    intent.putExtra("images", new String[]{info.getAvatar()});
                    intent.putExtra("showIndex", 0);
                    intent.putExtra("did", "");
                    intent.putExtra("fromFlag", 2);
                    context.startActivity(intent);
                }
            } else if (showType == TimeLine.ShowType.GROUP) {
                Intent intent = new Intent(context,
                        GroupProfileActivity.class);
                intent.putExtra("GROUP_UID", groupID);
                context.startActivity(intent);
            }
        } else if (type == ClickType.NEWMESSAGE) {
            Intent intent = new Intent(context, CommentsActivity.class);
            intent.putExtra("comemnt_type",
                    CommentsActivity.CommentsType.NOREAD_COMMENT.name());
            context.startActivity(intent);
        } else if (type == ClickType.BGIMAGE
                && showType != TimeLine.ShowType.OTHERS) {
            if (uploader != null) {
                uploader.showImageSourceDialog();
            }
        } else {
            if (timelineHeaderOnClick != null) {
                timelineHeaderOnClick.onHeaderButtonClick(type);
            }
        }
    }

    /**
     * 加上本地的动态和添加本地的自己的动态
     */
    public void updateTimeLineLocal(TimeLine timeLine) {
        List<TLDynamic> dlist = dynamicMediator.getDynamics(myUid);
        if (timeLine.getDynamics() == null) {
            timeLine.setDynamics(new ArrayList<TLDynamic>());
        }
        for (int i = 0; i < dlist.size(); i++) {
            timeLine.getDynamics().add(0, dlist.get(i));
        }
    }

    /**
     * Adds a newly composed dynamic to the list on screen, so timeLine must already be loaded. For
     * SELF it goes to index 1, below the today placeholder that a SELF refresh puts at index 0.
     * Other types put it at the top.
     */
    public void updateTimeLineLocal(TLDynamic dynamic) {
        if (timeLine.getDynamics() == null) {
            timeLine.setDynamics(new ArrayList<TLDynamic>());
        }
        if (showType == TimeLine.ShowType.SELF) {
            timeLine.getDynamics().add(1, dynamic);
            if (timeLineSelfListAdapter != null) {
                timeLineSelfListAdapter.notifyDataSetChanged();
            }
        } else {
            timeLine.getDynamics().add(0, dynamic);
            if (timeLineListAdapter != null) {
                timeLineListAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Clears the sending flag at the slot where updateTimeLineLocal(TLDynamic) put the new
     * dynamic. The item is expected to still be there, with no refresh in between.
     */
    public void update() {
        if (showType == TimeLine.ShowType.SELF) {
            TLDynamic dynamic = timeLine.getDynamics().get(1);
            dynamic.setSending(false);
            if (timeLineSelfListAdapter != null) {
                timeLineSelfListAdapter.notifyDataSetChanged();
            }
        } else {
            TLDynamic dynamic = timeLine.getDynamics().get(0);
            dynamic.setSending(false);
            if (timeLineListAdapter != null) {
                timeLineListAdapter.notifyDataSetChanged();
            }
        }
    }
}
