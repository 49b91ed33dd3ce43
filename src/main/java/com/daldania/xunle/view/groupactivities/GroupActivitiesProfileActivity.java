/*
 * Shows the details of one group activity picked by the ACT_ID extra. From that screen the user
 * can sign up, follow or unfollow the organizing group, open the group or the applicant list, and
 * long-press a contact row to get a phone dialog. Each background runnable posts a Message whose
 * arg1 is 0 on success or an error code. The main-thread Handler then fills the views or flips the
 * follow state. groupId, isFocused, isJoined and the loaded info objects only hold real values
 * after the load result has run initView, and a registered broadcast marks the activity as joined
 * after a successful sign-up.
 */
package com.daldania.xunle.view.groupactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.GroupMediator;
import com.daldania.xunle.model.Person;
import com.daldania.xunle.model.group.Contact;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.group.GroupActivityProfileInfo;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.common.FullHeightGridView;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.group.GroupProfileActivity;
import com.daldania.xunle.view.group.GroupProfileMemberAdapter;

import java.util.ArrayList;

public class GroupActivitiesProfileActivity extends AbstractActivity implements View.OnLongClickListener {

    private Context context = this;
    private ArrayList<Person> mApplyUsers;
    private boolean isFocused;
    private ImageView favImageView;
    private TextView favTextView;

    private boolean isLimitGroup;
    private boolean isGroupMember;
    private boolean isJoined;

    private GroupActivityInfo mGroupActivityInfo;
    private GroupMediator groupMediator;
    private GroupInfo mGroupInfo;

    private static final int MSG_GET_GROUP_ACTIVITY_INFO = 1;
    private static final int MSG_GROUP_FAV_INFO = 2;
    private static final int MSG_GROUP_CALCEL_INFO = 3;

    private TextView nicknameTextView;
    private TextView dateTextView;
    private TextView timeTextView;
    private TextView outTimeTextView; // 已过期
    private TextView costTextView;
    private ImageView mapImageView;
    private TextView addressTextView;
    private TextView introTextView;
    private TextView contactTextView;
    private TextView contactTextView1;
    private TextView contactTextView2;
    private TextView joinedNumTextView;
    private ImageView photoImageview;
    private ImageView creatorGroupImageView;
    private TextView joinTextView;
    private TextView creatorNameTextView;
    private FullHeightGridView memberGridView;
    private GroupActivityProfileInfo mGroupActivityProfileInfo;
    private ArrayList<Contact> contactList;
    private long actTime;
    private RelativeLayout loadingRelativeLayout;
    private ImageView loadingImageView;
    private BroadcastReceiver broadcastReceiver;
    private String actID;
    private String groupId;
    public final static String KEY_ACTID = "ACT_ID";

    private Handler mHandler = new Handler() {
        // Every message first dismisses the progress dialog, including the load result, which
        // starts with the loading overlay rather than a progress dialog. arg1 of 0 means success
        // and msg.what picks the action; any other arg1 goes to the error toast as an error code.
        // The follow cases flip isFocused rather than set it, matching the direction
        // SendFocusGroupRunnable chose from the old value.
        public void handleMessage(android.os.Message msg) {
            ProgressDialogHelper.dismissProgress();
            if (msg.arg1 == 0) {// Success
                switch (msg.what) {
                    case MSG_GET_GROUP_ACTIVITY_INFO:
                        mGroupActivityProfileInfo = (GroupActivityProfileInfo) msg.obj;
                        mGroupActivityInfo = mGroupActivityProfileInfo.getActivity();
                        mGroupInfo = mGroupActivityProfileInfo.getGroup();
                        mApplyUsers = mGroupActivityProfileInfo.getApplyUsers();
                        initView();
                        // The loading overlay from onCreate is hidden only on success; after a
                        // load error it stays visible behind the error toast.
                        loadingRelativeLayout.setVisibility(View.GONE);
                        break;
                    case MSG_GROUP_FAV_INFO:
                        ToastUtils.showToast("已关注", context);
                        isFocused = !isFocused;
                        setFocusView();
                        break;
                    case MSG_GROUP_CALCEL_INFO:
                        ToastUtils.showToast("已取消关注", context);
                        isFocused = !isFocused;
                        setFocusView();
                        break;
                }
            } else {
                ToastUtils.showErrorToast(msg.arg1, context);
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_activities_profile_activity);
        // Registered before the views are bound; onReceive touches joinTextView, which works
        // because receivers registered this way run on the main thread, only after onCreate has
        // returned.
        registerBroadcastReceiver();
        initData();
        findView();
        // The load runs on the application thread pool and reports back through mHandler as
        // MSG_GET_GROUP_ACTIVITY_INFO.
        MainApplication.getThreadPool().submit(new GetGroupActivityInfoRunnable());
        loadingRelativeLayout.setVisibility(View.VISIBLE);
    }

    private void initData() {
        // Defaults until the load arrives. isLimitGroup is set true here and not changed elsewhere
        // in this class, so access to the sign-up screen depends on membership.
        isLimitGroup = true;
        isGroupMember = false;
        isJoined = false;
        groupMediator = (GroupMediator) mediatorManager.getMediator("GroupMediator");
        if (this.getIntent() != null) {
            // actID stays null when the extra is missing; it is passed unchanged to the load and
            // to the sign-up and applicant screens.
            actID = getIntent().getStringExtra(KEY_ACTID);
        }
    }

    private void findView() {
        loadingRelativeLayout = (RelativeLayout) findViewById(R.id.other_profile_loading_rela);
        photoImageview = (ImageView) findViewById(R.id.bg_imageview);
        nicknameTextView = (TextView) findViewById(R.id.nickname_textview);
        dateTextView = (TextView) findViewById(R.id.date_textview);
        timeTextView = (TextView) findViewById(R.id.time_textview);
        outTimeTextView = (TextView) findViewById(R.id.time_out_textview);
        costTextView = (TextView) findViewById(R.id.group_activities_cost_txt);
        mapImageView = (ImageView) findViewById(R.id.map_location_imageview);
        addressTextView = (TextView) findViewById(R.id.group_activities_address_txt);
        introTextView = (TextView) findViewById(R.id.group_activities_introduce_txt);
        contactTextView = (TextView) findViewById(R.id.group_activities_contact_txt);
        contactTextView1 = (TextView) findViewById(R.id.group_activities_contact_txt1);
        contactTextView2 = (TextView) findViewById(R.id.group_activities_contact_txt2);
        joinedNumTextView = (TextView) findViewById(R.id.activities_join_num_txt);
        creatorNameTextView = (TextView) findViewById(R.id.group_creator_name_textview);
        creatorGroupImageView = (ImageView) findViewById(R.id.avatarImageView);
        memberGridView = (FullHeightGridView) findViewById(R.id.other_profile_visitor_grid);
        joinTextView = (TextView) findViewById(R.id.join_textview);
        favTextView = (TextView) findViewById(R.id.favTextView);
        favImageView = (ImageView) findViewById(R.id.favImageView);
    }

    private void setFocusView() {
        if (isFocused) {
            favImageView.setBackgroundResource(R.drawable.sel_icon_focuse_cancel);
            favTextView.setText("取消关注");
        } else {
            favImageView.setBackgroundResource(R.drawable.sel_icon_follow);
            favTextView.setText("关注");
        }
    }

    /**
     * Called only from the handler's success branch, after the three profile fields are set.
     * setGroupBackgroundView also sets actTime for the deadline check. A role other than 3 counts
     * as a member, and a seat count of exactly 1 counts as already joined.
     */
    private void initView() {
        groupId = mGroupInfo.getGroupId();
        setGroupBackgroundView();
        // The initial follow state comes from the group's attention flag.
        isFocused = mGroupInfo.isAttention();
        isGroupMember = mGroupInfo.getRole() != 3;
        isJoined = mGroupActivityInfo.getSeatCount() == 1;
        setGroupInfoView();
        setFocusView();
    }

    private void setGroupInfoView() {
        // Costs are joined as returned, e.g. 50 and 30 give the first label followed by 50 and the
        // second label followed by 30.
        costTextView.setText("男 " + mGroupActivityInfo.getCostMale() + "  女 " + mGroupActivityInfo.getCostFemale());
        // 设置活动图片
        ImageLoader.getInstance().display(mGroupActivityInfo.getMap(), mapImageView);
        addressTextView.setText(mGroupActivityInfo.getLocation());
        introTextView.setText(mGroupActivityInfo.getReplaceDesc());
        // 设置联系方式
        setContactView();
        // Concatenated with an empty string so setText gets text.
        joinedNumTextView.setText(mGroupActivityInfo.getApplyNum() + "");
        // 团队信息
        creatorNameTextView.setText(mGroupInfo.getNickName());
        ImageLoader.getInstance().display(mGroupInfo.getAvatar(), creatorGroupImageView);
        // The grid gets an adapter only when there are applicants; otherwise it keeps what the
        // layout gives it.
        if (mApplyUsers != null && mApplyUsers.size() > 0) {
            memberGridView.setAdapter(new GroupProfileMemberAdapter(this, mApplyUsers, memberGridView, false));
        }
    }

    /**
     * Fills contact rows as name plus phone. The first row takes entry 0; rows two and three are
     * shown only for lists of exactly two or three entries, so any other size shows just the first
     * row.
     */
    private void setContactView() {
        contactList = mGroupActivityInfo.getContacts();
        if (contactList != null && contactList.size() > 0) {
            contactTextView.setText(contactList.get(0).getName() + "  " + contactList.get(0).getPhone());
            if (contactList.size() == 2) {
                contactTextView1.setVisibility(View.VISIBLE);
                contactTextView1.setText(contactList.get(1).getName() + "  " + contactList.get(1).getPhone());
            } else if (contactList.size() == 3) {
                contactTextView1.setVisibility(View.VISIBLE);
                contactTextView1.setText(contactList.get(1).getName() + "  " + contactList.get(1).getPhone());
                contactTextView2.setVisibility(View.VISIBLE);
                contactTextView2.setText(contactList.get(2).getName() + "  " + contactList.get(2).getPhone());
            }
            // onLongClick picks a contactList index from which row was pressed, so it relies on
            // that row holding the entry at that index.
            contactTextView.setOnLongClickListener(this);
            contactTextView1.setOnLongClickListener(this);
            contactTextView2.setOnLongClickListener(this);
        }
    }

    private void setGroupBackgroundView() {
        // The begin time is kept for isGroupTimeOut, which compares it with
        // System.currentTimeMillis().
        actTime = mGroupActivityInfo.getBeginTime();
        if (isGroupTimeOut()) {
            outTimeTextView.setVisibility(View.VISIBLE);
        }
        nicknameTextView.setText(mGroupActivityInfo.getReplaceName());
        dateTextView.setText(DateUtil.formatChineseDate(mGroupActivityInfo.getBeginTime()));
        timeTextView.setText(DateUtil.formatTimeHourMinute(mGroupActivityInfo.getBeginTime()));
        ImageLoader.getInstance().display(mGroupActivityInfo.getAvatar(), photoImageview);
    }

    /**
     * True once the begin time is earlier than now, e.g. a begin time one minute ago marks the
     * activity as expired. Before the load, actTime is 0, so this also returns true.
     */
    private boolean isGroupTimeOut() {
        return actTime < System.currentTimeMillis() ? true : false;
    }

    /** 报名活动 */
    public void onJoinGroupActivitties(View v) {
        // Check order: already joined shows a toast; otherwise an expired activity shows a tips
        // dialog and stops; then a non-member of a limited group gets the join-group dialog for
        // groupId, and anyone else opens the sign-up screen with the activity id.
        if (!isJoined) {
            if (isGroupTimeOut()) {
                MyTipsDialog.showTipsDialog(context, "活动报名已截止");
                return;
            }
            if (isLimitGroup && !isGroupMember) {
                MyTipsDialog.showJoinGroupDialog(context, groupId);
            } else {
                startActivity(new Intent(context, JoinGroupActivitiesActivity.class).putExtra("act_id", actID));
            }
        } else {
            ToastUtils.showToast("您已经报名", context);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver is removed along with the
        // activity.
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onFavGroup(View v) {
        // The progress dialog is dismissed by mHandler when SendFocusGroupRunnable reports back.
        // This runs on the framework executor, not the application pool used for the load.
        ProgressDialogHelper.showProgress(getString(R.string.common_wait), context);
        AppUtils.getFramework().getExecutor().submit(new SendFocusGroupRunnable());
    }

    public void onEntryGroupProfile(View v) {
        Intent intent = new Intent(context, GroupProfileActivity.class);
        intent.putExtra("GROUP_UID", groupId);
        startActivity(intent);
    }

    public void onEnterApplyListActivity(View view) {
        // Reads the coordinates from mGroupActivityInfo, so it needs the load to have completed.
        Intent intent = new Intent(context, ApplyActivitiesListActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("act_id", actID);
        intent.putExtra("lat", mGroupActivityInfo.getLat());
        intent.putExtra("lng", mGroupActivityInfo.getLng());
        startActivity(intent);
    }

    private class GetGroupActivityInfoRunnable implements Runnable {
        @Override
        public void run() {
            // Obtained from mHandler so sendMessage delivers it to handleMessage. arg1 is 0 on
            // success and the MCException error code on failure, and the message is sent in both
            // cases.
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_GET_GROUP_ACTIVITY_INFO;
            try {
                String myUid = userMediator.getUserId();
                msg.obj = groupMediator.getGroupActivityProfile(myUid, actID);
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getErrorCode();
            }
            mHandler.sendMessage(msg);
        }
    }

    private class SendFocusGroupRunnable implements Runnable {
        @Override
        public void run() {
            // isFocused is read on the worker thread to choose the direction: when following, it
            // cancels and reports MSG_GROUP_CALCEL_INFO, otherwise it follows and reports
            // MSG_GROUP_FAV_INFO. msg.what is set before the call, though the handler reads it
            // only on success.
            Message msg = mHandler.obtainMessage();
            try {
                String myUid = userMediator.getUserId();
                if (isFocused) {
                    msg.what = MSG_GROUP_CALCEL_INFO;
                    groupMediator.cancelFocusGroup(myUid, groupId);
                } else {
                    msg.what = MSG_GROUP_FAV_INFO;
                    groupMediator.focusGroup(myUid, groupId);
                }
                msg.arg1 = 0;
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getErrorCode();
            }
            mHandler.sendMessage(msg);
        }
    }

    private void registerBroadcastReceiver() {
        if (broadcastReceiver == null) {
            // Created once and reused. On the join-success broadcast it marks the activity as
            // joined, so a later tap on the join button shows the already-joined toast instead of
            // opening the sign-up screen again.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    joinTextView.setText("已报名");
                    isJoined = true;
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("JOIN_GROUP_ACTIVITY_SUCCESS");
        registerReceiver(broadcastReceiver, filter);
    }

    private void unRegisterBroadcastReceiver() {
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.group_activities_contact_txt:
                PhoneDialog.showPhoneDialog(context, contactList.get(0).getPhone());
                break;
            case R.id.group_activities_contact_txt1:
                PhoneDialog.showPhoneDialog(context, contactList.get(1).getPhone());
                break;
            case R.id.group_activities_contact_txt2:
                PhoneDialog.showPhoneDialog(context, contactList.get(2).getPhone());
                break;
        }
        return false;
    }
}
