/*
 * Shows a timeline for the current user, another user or a group, chosen from the "UID" or "group"
 * intent extras, and handles the header actions: follow or unfollow, open a chat, view all
 * comments, and join a group. Follow and join requests run off the UI thread in FavoriteThread and
 * SendApplyJoinGroupRunnable. They report through FavoriteHandler and mHandler, which update the
 * list and header and close the progress dialog. A receiver registered in onCreate and
 * unregistered in onDestroy refreshes the list when DynamicIssueService reports a post as sending,
 * added or failed, or when a ring post arrives. The shared showType field decides which branch
 * most of these handlers take.
 */
package com.daldania.xunle.view.dynamic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.DynamicMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.model.friendRing.TLUserInfo;
import com.daldania.xunle.model.friendRing.TimeLine;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupProfileInfo;
import com.daldania.xunle.util.PicUploader;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.group.GroupValidateInfoActivity;
import com.daldania.xunle.view.setting.friends.FavBean;
import com.daldania.xunle.view.timeline.ITimelineHeaderOnClick;
import com.daldania.xunle.view.timeline.TimeLineHeaderBar;
import com.daldania.xunle.view.timeline.TimeLineListView;
import com.daldania.xunle.view.xlistview.ExtendedListView;

public class DynamicTimelineActivity extends AbstractActivity implements ITimelineHeaderOnClick, ExtendedListView.OnPositionChangedListener {
    private final static String TAG = "DynamicTimelineActivity";

    private FriendMediator friendMediator;
    private UserMediator userMediator;
    private GroupMediator groupMediator;

    private Context context = this;
    private TimeLineHeaderBar timeLineHeaderBar;
    private TimeLineListView timelineListView;

    private String uid;// target user id
    /**
     * Set only from the "group" extra in onCreate. It is used only when uid is empty.
     */
    private String groupID;
    private GroupProfileInfo groupProfileInfo;
    /**
     * Set by initDynamic. If both uid and groupID are empty it keeps its previous value, which is
     * null on the first call.
     */
    private TimeLine.ShowType showType;
    /**
     * Set by the receiver when a post is added or a ring post arrives. onResume then refreshes
     * once more and clears it, unless another user's timeline is shown.
     */
    private boolean selfDynamicAdded;

    private McBroadcastReceiver mcBroadcastReceiver;
    private PicUploader uploader;
    private MapLocMediator mapLocMediator;
    /**
     * The viewer's role from GroupProfileInfo. It is passed to the list and to the header buttons
     * for group timelines, and stays 0 when no group extra was given.
     */
    private int role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timeline_person_activity);
        // Mediators must be fetched before initView, which uses userMediator and mapLocMediator.
        // initView must run before initDynamic, which drives timelineListView.
        friendMediator = (FriendMediator) MediatorManager.getInstance().getMediator("FriendMediator");
        userMediator = (UserMediator) MediatorManager.getInstance().getMediator("UserMediator");
        mapLocMediator = (MapLocMediator) MediatorManager.getInstance().getMediator("MapLocMediator");
        groupMediator = (GroupMediator) MediatorManager.getInstance().getMediator("GroupMediator");
        uid = getIntent().getStringExtra("UID");
        groupProfileInfo = (GroupProfileInfo) getIntent().getSerializableExtra("group");
        if (null != groupProfileInfo) {
            groupID = groupProfileInfo.getGroupInfo().getGroupId();
            role = groupProfileInfo.getRole();
        }
        initView();
        initDynamic();
        registerBroadcastReceiver();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only "UID" is read again. groupID, groupProfileInfo and role keep the values from
        // onCreate, so a new intent with an empty UID reloads the earlier group.
        uid = intent.getStringExtra("UID");
        initDynamic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A refresh while paused may have run off-screen, so own and group timelines refresh again
        // on return. Another user's timeline skips this and leaves the flag set.
        if (selfDynamicAdded && showType != TimeLine.ShowType.OTHERS) {
            selfDynamicAdded = false;
            timelineListView.startRefresh(true);
        }
        timelineListView.setAsynLoadMode();
    }

    @Override
    public void onBackPressed() {
        // A result is set only for another user's timeline once its user info is loaded. It hands
        // back the focus number and status, which FavoriteThread may have changed.
        if (showType == TimeLine.ShowType.OTHERS && timelineListView != null && timelineListView.getTimeLine() != null && timelineListView.getTimeLine().getUserInfo() != null) {
            Intent data = new Intent();
            data.putExtra("focus_number", timelineListView.getTimeLine().getUserInfo().getFocusNumber());
            data.putExtra("focus_status", timelineListView.getTimeLine().getUserInfo().getFocusStatus());
            setResult(RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    private void initView() {
        timeLineHeaderBar = (TimeLineHeaderBar) findViewById(R.id.timeLineHeaderBar);
        timelineListView = (TimeLineListView) findViewById(R.id.timelineListView);
        timelineListView.setOnPositionChangedListener(this);
        timeLineHeaderBar.setTimelineHeaderOnClick(this);
        timelineListView.setTimelineHeaderOnClick(this);
        // Uploads background images for the current user. When one loads, its URL is stored
        // through setAddress and the bitmap is shown as the timeline background. onActivityResult
        // forwards picker results here.
        uploader = new PicUploader(this, userMediator.getUserId(), PicUploader.ImageTpye.BACKGROUND, mapLocMediator.getLocation());
        uploader.setImageLoadListener(new PicUploader.ImageLoadListener() {
            @Override
            public void imageLoaded(Bitmap bitmap, String url) {
                userMediator.setAddress(url);
                timelineListView.updateBackground(bitmap);
            }

            @Override
            public void imageLoaded(String url) {
            }
        });
        timelineListView.setUploader(uploader);
    }

    private void initDynamic() {
        if (StringUtil.isNotEmpty(uid)) {
            // The comparison ignores case, so a uid of "AB12" matches a user id of "ab12" and
            // shows SELF.
            if (uid.equalsIgnoreCase(userMediator.getUserId())) {
                showType = TimeLine.ShowType.SELF;
            } else {
                showType = TimeLine.ShowType.OTHERS;
            }
        } else {
            // The group view is chosen only when no uid was given. The role reaches the list only
            // on this path.
            if (StringUtil.isNotEmpty(groupID)) {
                showType = TimeLine.ShowType.GROUP;
                timelineListView.setRole(role);
            }
        }
        timelineListView.startGetTimeLine(showType, userMediator.getUserId(), uid, groupID);
        // A full load has just been requested, so any pending refresh flag is dropped.
        selfDynamicAdded = false;
    }

    @Override
    public void onHeaderButtonClick(ClickType type) {
        // Dispatches on the header button. Every branch except COMMENTS and JOIN first needs a
        // logged-in user and a loaded timeline.
        if (type == ClickType.BACK) {
            onBackPressed();
        } else if (type == ClickType.FAVORIATE) {
            if (showType == TimeLine.ShowType.GROUP) {
                if (userMediator.isOffline()) {
                    MyTipsDialog.showLoginTipsDialog(context);
                } else {
                    if (timelineListView.getTimeLine() == null) {
                        return;
                    }
                    // A group score of 1 or 2 asks for confirmation first, and any other score
                    // starts the request directly. FavoriteThread then cancels only when the score
                    // is 1 and focuses otherwise.
                    switch (timelineListView.getTimeLine().getGroupInfo().getScore()) {
                        case 1:
                        case 2:
                            final MyTipsDialog dialog = new MyTipsDialog(context, R.style.my_tips_dialog);
                            dialog.show("提示", "确定取消对该群的关注", "确定", " 取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    (new FavoriteThread()).start();
                                    ProgressDialogHelper.showProgress("Loading",
                                            DynamicTimelineActivity.this);
                                }
                            });
                            break;
                        default:
                            (new FavoriteThread()).start();
                            ProgressDialogHelper.showProgress("Loading", this);
                            break;
                    }
                }
            } else if (userMediator.isOffline()) {
                MyTipsDialog.showLoginTipsDialog(context);
            } else {
                if (timelineListView.getTimeLine() == null) {
                    return;
                }
                // A focus status of 0 or 3 follows straight away. Statuses 1 and 2 confirm first,
                // and for 2 the message mentions that the two are friends. Any other value does
                // nothing.
                switch (timelineListView.getTimeLine().getUserInfo().getFocusStatus()) {
                    case 0:
                    case 3:
                        (new FavoriteThread()).start();
                        ProgressDialogHelper.showProgress("请稍后...", this);
                        break;
                    case 1:
                        final MyTipsDialog unFollowFriendsDialog = new MyTipsDialog(context, R.style.my_tips_dialog);
                        unFollowFriendsDialog.show("提示", "确定取消关注Ta", "确定", " 取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unFollowFriendsDialog.dismiss();
                                (new FavoriteThread()).start();
                                ProgressDialogHelper.showProgress("Loading",
                                        DynamicTimelineActivity.this);
                            }
                        });
                        break;
                    case 2:
                        final MyTipsDialog unFocusFriendsDialog = new MyTipsDialog(context, R.style.my_tips_dialog);
                        unFocusFriendsDialog.show("提示", "你们是好友，确定取消关注Ta", "确定", " 取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                unFocusFriendsDialog.dismiss();
                                (new FavoriteThread()).start();
                                ProgressDialogHelper.showProgress("Loading",
                                        DynamicTimelineActivity.this);
                            }
                        });
                        break;
                }
            }
        } else if (type == ClickType.CHAT) {
            if (userMediator.isOffline()) {
                MyTipsDialog.showLoginTipsDialog(context);
            } else {
                if (timelineListView.getTimeLine() == null) {
                    return;
                }
                if (showType == TimeLine.ShowType.GROUP) {
                    // Group chat opens only at group level 3, and user chat only at focus status
                    // 2. Otherwise a tips dialog is shown.
                    if (timelineListView.getTimeLine().getGroupInfo().getLevel() != 3) {
                        MyTipsDialog.showGroupChatTipsDialog(context);
                    } else {
                        Intent intent = new Intent(this, ChattingActivity.class);
                        GroupInfo groupInfo = timelineListView.getTimeLine().getGroupInfo();
                        intent.putExtra(
                                "KEY_CHATUSER",
                                new ChatUserBean(groupInfo.getGroupName(), groupInfo.getGroupId(), groupInfo.getNickName(),
                                        groupInfo.getAvatar(), 0, null, true));
                        startActivity(intent);
                    }
                } else {
                    if (timelineListView.getTimeLine().getUserInfo().getFocusStatus() != 2) {
                        MyTipsDialog.showChatTipsDialog(context);
                    } else {
                        Intent intent = new Intent(this, ChattingActivity.class);
                        TLUserInfo userInfo = timelineListView.getTimeLine().getUserInfo();
                        intent.putExtra(
                                "KEY_CHATUSER",
                                new ChatUserBean(userInfo.getNickName(), uid, userInfo.getAvatarUrl(),
                                        userInfo.getSignature(), userInfo.getAge(), userInfo.getVipLevel(),
                                        false));
                        startActivity(intent);
                    }
                }
            }
        } else if (type == ClickType.COMMENTS) {
            Intent intent = new Intent(this, CommentsActivity.class);
            intent.putExtra("comemnt_type", CommentsActivity.CommentsType.ALL_COMMENT.name());
            startActivity(intent);
        } else if (type == ClickType.JOIN) {
            // Open groups go to the validation screen with the joined-group counts from
            // groupProfileInfo. Other groups get an immediate join request in the background, and
            // mHandler later closes the progress dialog.
            GroupInfo groupInfo = timelineListView.getTimeLine().getGroupInfo();
            if (groupInfo.isOpen()) {
                Intent intent = new Intent(context, GroupValidateInfoActivity.class);
                intent.putExtra("GROUP_ID", groupInfo.getGroupId());
                intent.putExtra("JOINED_GROUP_NUM", groupProfileInfo.getJoinedGroupNum());
                intent.putExtra("JOINED_GROUP_TOTAL_NUM", groupProfileInfo.getJoinedGroupTotalNum());
                startActivity(intent);
            } else {
                ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
                AppUtils.getFramework().getExecutor().submit(new SendApplyJoinGroupRunnable(groupInfo.getGroupId()));
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the background uploader handle image-picker results started from the list.
        uploader.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * what 0 means success. For a group msg.obj is the Integer status, otherwise a FavBean. Any
     * other what is the MCException error code and goes to showErrorToast. The progress dialog is
     * closed in both cases.
     */
    Handler FavoriteHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (showType == TimeLine.ShowType.GROUP) {
                    int favStatus = (Integer) msg.obj;
                    timelineListView.UpdateFavoriteState(favStatus);
                    timeLineHeaderBar.UpdateFavoriteState(favStatus);
                    // Status 1 means the group is now followed, and any other value is reported as
                    // cancelled.
                    if (favStatus == 1) {
                        ToastUtils.showToast(getString(R.string.setting_favourite) + "成功",
                                DynamicTimelineActivity.this);
                    } else {
                        ToastUtils.showToast("已取消" + getString(R.string.setting_favourite),
                                DynamicTimelineActivity.this);
                    }
                } else {
                    UpdateFavoriteResult((FavBean) msg.obj);
                }
            } else {
                ToastUtils.showErrorToast(msg.what, DynamicTimelineActivity.this);
            }
            ProgressDialogHelper.dismissProgress();
        }

        ;
    };

    private void UpdateFavoriteResult(FavBean favBean) {
        timelineListView.UpdateFavoriteState(favBean.getFocusStatus());
        timeLineHeaderBar.UpdateFavoriteState(favBean.getFocusStatus());
        // Focus status 1 or 2 counts as followed, so 2 -> "成功" toast and 0 -> "已取消" toast.
        if (favBean.getFocusStatus() == 2 || favBean.getFocusStatus() == 1) {
            ToastUtils.showToast(getString(R.string.setting_favourite) + "成功", this);
        } else {
            ToastUtils.showToast("已取消" + getString(R.string.setting_favourite), this);
        }
    }

    private class SendApplyJoinGroupRunnable implements Runnable {
        private String groupID;

        public SendApplyJoinGroupRunnable(String groupID) {
            this.groupID = groupID;
        }

        @Override
        public void run() {
            // The message comes from mHandler, so it is delivered there. what 0 marks a successful
            // join request.
            Message msg = mHandler.obtainMessage();
            try {
                groupMediator.applyJoinGroup(userMediator.getUserId(), groupID, "");
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getErrorCode();
                // keep the success branch of mHandler from firing on failure
                msg.what = -1;
            }
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Overrides dispatchMessage, so handleMessage and message callbacks are not used. The progress
     * dialog is closed for every message, but only what 0 shows a toast. arg1 is not read here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            ProgressDialogHelper.dismissProgress();
            switch (msg.what) {
                case 0:
                    ToastUtils.showToast("加入成功", context);
                    break;
            }
        }
    };

    /**
     * Runs on its own thread but changes the timeline's group or user info in place before
     * posting. FavoriteHandler and onBackPressed therefore see the new state.
     */
    public class FavoriteThread extends Thread {
        public void run() {
            Message msg = new Message();
            try {
                if (showType == TimeLine.ShowType.GROUP) {
                    GroupInfo groupInfo = timelineListView.getTimeLine().getGroupInfo();
                    int favStatus = 0;
                    // The returned status is written back into groupInfo and set on the timeline.
                    // It is also sent as msg.obj for the header and list.
                    if (groupInfo.getScore() == 1) {
                        favStatus = groupMediator.cancelFocusGroup(userMediator.getUserId(), groupID);
                    } else {
                        favStatus = groupMediator.focusGroup(userMediator.getUserId(), groupID);
                    }
                    groupInfo.setScore(favStatus);
                    timelineListView.getTimeLine().setGroupInfo(groupInfo);
                    msg.obj = favStatus;
                } else {
                    TLUserInfo userInfo = timelineListView.getTimeLine().getUserInfo();
                    String userId = userMediator.getCurrentUser().getUid();
                    // Status 1 or 2 cancels the follow, and any other status adds one. Only
                    // addFollow also updates the focus number, which onBackPressed returns to the
                    // caller.
                    switch (userInfo.getFocusStatus()) {
                        case 1:
                        case 2:
                            // 取消关注
                            FavBean cancelFavBean = friendMediator.cancelFollow(userId, uid);
                            userInfo.setFocusStatus(cancelFavBean.getFocusStatus());
                            msg.obj = cancelFavBean;
                            break;
                        default:
                            FavBean addFavBean = friendMediator.addFollow(userId, uid);
                            userInfo.setFocusNumber(addFavBean.getFocusNum());
                            userInfo.setFocusStatus(addFavBean.getFocusStatus());
                            msg.obj = addFavBean;
                            break;
                    }
                }
                msg.what = 0;
            } catch (MCException e) {
                e.printStackTrace();
                // The error code becomes what. FavoriteHandler treats any nonzero what as a
                // failure.
                msg.what = e.getErrorCode();
            }
            FavoriteHandler.sendMessage(msg);
        }
    }

    private void registerBroadcastReceiver() {
        mcBroadcastReceiver = new McBroadcastReceiver();
        // Covers the three post-state actions sent by DynamicIssueService plus ring arrivals. All
        // four are handled by McBroadcastReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DynamicMediator.SELF_DYNAMIC_ADDED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_FAILED_ACTION);
        filter.addAction(DynamicMediator.SELF_DYNAMIC_SENDING_ACTION);
        filter.addAction(DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION);
        registerReceiver(mcBroadcastReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        unregisterReceiver(mcBroadcastReceiver);
    }

    public class McBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ring arrivals and added posts set selfDynamicAdded and refresh. Failed and sending
            // posts only refresh, so onResume does not refresh again for them.
            if (DynamicMediator.RING_DYNAMIC_ARRIVED_ACTION.equals(intent.getAction())) {
                selfDynamicAdded = true;
                timelineListView.startRefresh(true);
            } else {
                TLDynamic tlDynamic = (TLDynamic) intent.getSerializableExtra("dynamic");
                if (DynamicMediator.SELF_DYNAMIC_ADDED_ACTION.equals(intent.getAction())) {
                    selfDynamicAdded = true;
                    timelineListView.startRefresh(true);
                } else if (DynamicMediator.SELF_DYNAMIC_FAILED_ACTION.equals(intent.getAction())) {
                    timelineListView.startRefresh(true);
                } else if (DynamicMediator.SELF_DYNAMIC_SENDING_ACTION.equals(intent.getAction())) {
                    timelineListView.startRefresh(true);
                }
            }
        }
    }

    @Override
    public void onPositionChanged(ExtendedListView listView, int headerViewCount, View child) {
        // Position and scroll callbacks here only log.
        Log.i(TAG, "onPositionChanged," + headerViewCount);
    }

    @Override
    public void onScollPositionChanged(View view, int firstVisibleItem) {
        Log.i(TAG, "onScollPositionChanged," + firstVisibleItem);
    }

    @Override
    public void onScollerChanged(AbsListView view, ExtendedListView listView, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
        Log.i(TAG, "onScollerChanged" + firstVisibleItem + ","
                + visibleItemCount + "," + totalItemCount);
        // Beyond the second item the header shows its buttons with the current follow state: group
        // score and role for groups, the user's favorite state otherwise. At item 0 or 1 the
        // buttons are hidden.
        if (firstVisibleItem > 1) {
            if (showType == TimeLine.ShowType.GROUP) {
                timeLineHeaderBar.UpdateFavoriteState(timelineListView.getTimeLine().getGroupInfo().getScore());
                timeLineHeaderBar.showButtons(showType, role);
            } else {
                timeLineHeaderBar.UpdateFavoriteState(timelineListView.getTimeLine().getUserInfo().getFavoriteState());
                timeLineHeaderBar.showButtons(showType);
            }
        } else {
            timeLineHeaderBar.hideButtons();
        }
    }
}
