/*
 * A chat screen for one partner or one group, whose ChatUserBean arrives in the launching Intent
 * under KEY_CHATUSER. Stored messages are paged into chatMsgList from the newest end and shown
 * through ChatListAdapter, and pulling down prepends older pages. Sends, reports and blacklisting
 * each run on a fresh MessageRestThread (resends on ResendMessageRestThread). That thread posts a
 * Message to MessageRestHanler on the main thread: what is the request code, arg1 is 0 or an error
 * code, and arg2 is any flower reward. Profile, follow and group lookups run on the application
 * thread pool and report to mHandler, while recording ticks go to recordHandler.
 */
package com.daldania.xunle.view.chat;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.core.ProgressDialogHelper;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MapLocMediator;
import com.daldania.xunle.mediator.ReportMediator;
import com.daldania.xunle.mediator.SettingMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.AudioMsg;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.LocationMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.chat.VideoMsg;
import com.daldania.xunle.model.group.GroupActivityInfo;
import com.daldania.xunle.model.location.LocationInfo;
import com.daldania.xunle.model.prefs.PrefKeys;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.VideoPathUtil;
import com.daldania.xunle.util.imagecache.ImageLoader;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.util.media.ImagePathHolder;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.ShareFlowerActivity;
import com.daldania.xunle.view.chatedit.ChatEditViewer;
import com.daldania.xunle.view.chatedit.ExpressionUtil;
import com.daldania.xunle.view.chatedit.IAudioRecordCallBack;
import com.daldania.xunle.view.chatedit.IRecordTimeoutCallBack;
import com.daldania.xunle.view.chatedit.ITextEditCallBack;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.groupactivities.GroupActivitiesProfileActivity;
import com.daldania.xunle.view.groupactivities.GroupPublishActivity;
import com.daldania.xunle.view.notice.InIntegralExchangeActivity;
import com.daldania.xunle.view.notice.OtherSentActivity;
import com.daldania.xunle.view.xlistview.ExtendedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 *
 */
public class ChattingActivity extends AbstractActivity implements SensorEventListener, ChatMediator.ChatListener, ChatListAdapter.IAudioSwitchCallBack, ChatListAdapter.IResendCallBack, IAudioRecordCallBack, ITextEditCallBack, OtherSentActivity.onClicListenerFinsh, ExtendedListView.IXListViewListener, ExtendedListView.ListClickListener{

    public static final int CHATTYPE_SINGLE = 0;
    public static final int CHATTYPE_GROUP = 1;
    /**
     * Intent extra key for the Serializable ChatUserBean that onCreate and onNewIntent read; every
     * later step uses that bean's id and isGroup().
     */
    public static final String KEY_CHATUSER = "KEY_CHATUSER";
    private Context context = this;
    /**
     * Broadcast action sent by mHandler once AddGangGingTask has finished sendGangGing without an
     * error.
     */
    public static final String GANGGING_ACTION = "com.daldania.xunle.GANGGING";

    /**
     * The what codes of mHandler. They share the numbers 1 to 4 with the MessageRestHanler codes
     * below, but each set goes to its own Handler, so the two never mix.
     */
    private static final int MSG_DEFAULT = 0;
    private static final int MSG_GANGGING_TEACHING = 1;
    private static final int MSG_CHATUSER_GET = 2;
    private static final int MSG_CHATUSER_FOCUS = 3;
    private static final int MSG_GROUP_ROLE = 4;
    /**
     * Request codes for startActivityForResult, all dispatched in onActivityResult. REQUEST_REPORT
     * is 0 and SEND_LOCATION is 100.
     */
    public static final int SEND_LOCATION = 100;
    public static final int REQUEST_REPORT = 0;
    public static final int REQUEST_CAMERA = 1;// 照相
    public static final int REQUEST_VIDEO = 2;// 录像
    public static final int REQUEST_LOCAL = 3;// 本地
    public static final int REQUEST_VIDEO_PICK = 4;

    /**
     * Upper bound passed to loadMessages for each page. The first load and each pull-down ask for
     * at most this many messages.
     */
    private static final int MessagePageVolume = 10;

    /**
     * The what codes shared by MessageRestThread, ResendMessageRestThread and MessageRestHanler.
     * Each request type uses one code in both places, so the handler's switch matches the work the
     * thread did.
     */
    private static final int SEND_FLOWER_REST = 1;  // 刷新adapter
    private static final int REPLY_FLOWER_xunle_REST = 2;// 刷新adapter
    private static final int REPORT_USER_REST = 3;
    private static final int SEND_MEDIA_REST = 4;
    private static final int SEND_MSG_REST = 5;
    private static final int BLACK_USER_REST = 6;
    private static final int REPLY_FLOWER = 7;
    private static final int SEND_SAYHI = 8;
    /**
     * Read from the "isFirstIn" extra. When true, initTeaching shows the keyboard overlay and
     * starts the tutorial, and text or media send rewards open InIntegralExchangeActivity instead
     * of ShareFlowerActivity.
     */
    private boolean isFirstIn;
	private final String TAG = "ChattingActivity";

    /**
     * 页面元素
     */
    private TextView titleTextView, accuseTextView;
    private LinearLayout groupRightLayout;
    private RelativeLayout audioRecordLayout, activityLayout, activityRelative,
            focusLayout, keyboatLayout;
    private ImageButton focusImageButton;
    private TextView audioRecordTipView;
    private ImageView voiceVolView, audioRecordView, recordCancelView, earImageView;
    private LinearLayout titleLayout, connectLayout;
    private RelativeLayout blackLayout;
    private ExtendedListView messageListView;
    private ChatEditViewer chatEditViewer;
	private OtherSentActivity otherSent;

    /**
     * Mediators
     */
    private ChatMediator chatMediator;
    private UserMediator userMediator;
    private SettingMediator settingMediator;
    private FriendMediator friendMediator;
    private ReportMediator reportMediator;
    private FriendRingMediator friendRingMediator;
    private MapLocMediator mapLocMediator;

    /**
     * The current partner or group. onNewIntent replaces it, updateNameandAvatar overwrites its
     * nickname, avatar and auth status, and mHandler fills its hx id when that is empty.
     */
    private ChatUserBean mChatUserBean;
    /**
     * Number of stored messages still older than the loaded ones, and the index passed to
     * loadMessages for the next page. With 25 stored messages and full pages of 10, the first load
     * leaves 15, then 5, then 0, and the next pull-down only shows the no-more toast.
     */
    private int lastIndex;
    /**
     * The same list object is handed to ChatListAdapter, so every add, remove or state change here
     * must be followed by notifyDataSetChanged. In the shown code, rows are added or removed only
     * on the main thread.
     */
    private List<ChatMsg> chatMsgList = new ArrayList<ChatMsg>();

    private SensorManager sensorManager;
    private Sensor sensor;
    /**
     * Set true by recordHandler once 10 seconds or less remain. While it is true, cancelRecord
     * leaves the countdown text in place. TimeCounterThread clears it when it starts, and
     * recordHandler clears it on timeout.
     */
    private boolean isCountingDown = false;

    /**
     * adapter
     */
    private ChatListAdapter chatListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: mChatUserBean must be read before initView, which reads isGroup().
        // initMediator must also come before initView, which reads userMediator.
        setContentView(R.layout.chatting_activity);

        Intent intent = getIntent();
        mChatUserBean = (ChatUserBean) intent
                .getSerializableExtra(ChattingActivity.KEY_CHATUSER);
        initMediator();
        initView();
        isFirstIn = getIntent().getBooleanExtra("isFirstIn", false);
        enterChatting();
        initChatEditData();
        initMessageListView();

        // The proximity sensor is only looked up here. onResume registers it and onPause
        // unregisters it, so sensor events arrive only while the screen is in front.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Applies the per-user "speakerOn" preference, which defaults to true, before any
        // playback. refreshTitleView then shows the ear icon if the speaker ended up off.
        AudioUtils.setSpeakerphoneEnabled(PreferenceHelper.getBoolean(userMediator.getUserId(), "speakerOn", true));
        refreshTitleView();

        // May start the greeting flower (SEND_SAYHI) and, on a first visit, the tutorial screen.
        // initRightButton then picks the header button for group or single chat.
        initSendMessage();
        initTeaching();
        initRightButton();

        // chatMsgList is filled by initMessageListView just above. A conversation with no stored
        // messages therefore opens by sending "Hi~", unless the greeting flower handler sends it.
        if ((chatMsgList == null || chatMsgList.size() == 0)
                && !(mChatUserBean.getReceivedFlowers() == 1 && mChatUserBean.getFlowerMsg() != null)) {
            sendMsg("Hi~");
        }

    }

    /**
     * Group chats show the group header layout and hide the report button. Single chats do the
     * reverse, so exactly one of the two is visible.
     */
    private void initRightButton() {
        if (mChatUserBean.isGroup()) {
            groupRightLayout.setVisibility(View.VISIBLE);
            accuseTextView.setVisibility(View.GONE);
        } else {
            groupRightLayout.setVisibility(View.GONE);
            accuseTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers this activity through setListenerFinsh on a directly constructed
     * OtherSentActivity; finish(boolean) further down implements that listener. Only when
     * isFirstIn is true does it show the keyboard overlay and launch OtherSentActivity with the
     * same flag.
     */
    private void initTeaching() {
    	otherSent = new OtherSentActivity();
    	otherSent.setListenerFinsh(this);
    	if (isFirstIn) {
			Intent intent = new Intent(ChattingActivity.this,OtherSentActivity.class);
			keyboatLayout.setVisibility(View.VISIBLE);
			intent.putExtra("isFirstIn", isFirstIn);
			startActivity(intent);
		}
	}

	/**
	 * Does nothing for an empty id. Otherwise it binds chatMediator to this bean and listener, so
	 * onMsgReceiver, updateNameandAvatar and updateSendResult reach this screen, and updates the
	 * session. It then queues a background lookup: the partner's profile for single chats, or the
	 * group activity for groups. The result comes back to mHandler as MSG_CHATUSER_GET or
	 * MSG_GROUP_ROLE.
	 */
	private void enterChatting() {
        if (StringUtil.isNotEmpty(mChatUserBean.getId())) {
            chatMediator.setChatUser(mChatUserBean);
            chatMediator.setChatListener(this);
            chatMediator.updateSession(userMediator.getUserId(),
                    mChatUserBean.getId());
            if (!mChatUserBean.isGroup()) {
                MainApplication.getThreadPool().submit(new FocusChatUserInfoTask(MSG_CHATUSER_GET));
            } else {
                MainApplication.getThreadPool().submit(new FocusChatUserInfoTask(MSG_GROUP_ROLE));
            }
        }
    }

    /**
     * Restores the draft that saveChatEditData stored under "craft_" plus the chat id in the
     * current user's preferences. It renders expression codes into the edit text and then deletes
     * the key, so a draft is restored once per save. A missing or empty draft, or a missing edit
     * text, leaves the input unchanged.
     */
    private void initChatEditData() {
        String craft = PreferenceHelper.getString(userMediator.getCurrentUser().getUserId(), "craft_" + mChatUserBean.getId(), "");
        // Only a non-empty draft goes on; every other case returns here.
        if (craft != null && craft.length() > 0) {
        } else {
            return;
        }
        if (chatEditViewer == null || chatEditViewer.getEditText() == null) {
            return;
        }
        chatEditViewer.getEditText().setText(ExpressionUtil.getExpressionString(context, craft, true));
        PreferenceHelper.removeKey(userMediator.getCurrentUser().getUserId(), "craft_" + mChatUserBean.getId());

    }

    /**
     * Looks up each mediator by name from the inherited mediatorManager. Each cast assumes the
     * name maps to that mediator type. This must run before initView and enterChatting, which both
     * use userMediator.
     */
    private void initMediator() {
        chatMediator = (ChatMediator) mediatorManager
                .getMediator("ChatMediator");
        userMediator = (UserMediator) mediatorManager
                .getMediator("UserMediator");
        settingMediator = (SettingMediator) mediatorManager
                .getMediator("SettingMediator");
        friendMediator = (FriendMediator) mediatorManager
                .getMediator("FriendMediator");
        reportMediator = (ReportMediator) mediatorManager
                .getMediator("ReportMediator");
        friendRingMediator=(FriendRingMediator)mediatorManager.getMediator("FriendRingMediator");
        mapLocMediator = (MapLocMediator) mediatorManager
                .getMediator("MapLocMediator");
    }

    /**
     * Reuses this instance for a new chat. Views and mediators are bound again, then a non-null
     * Intent replaces the bean and the same loading steps as onCreate run. Unlike onCreate, this
     * path does no draft restore, no speaker setup and no "Hi~" fallback. A null Intent keeps the
     * previous bean.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initMediator();
        initView();
        if (intent != null) {
            mChatUserBean = (ChatUserBean) intent
                    .getSerializableExtra(ChattingActivity.KEY_CHATUSER);
            isFirstIn = intent.getBooleanExtra("isFirstIn", false);
            enterChatting();
            // initMessageListView builds a new list and a new adapter, so the previous chat's rows
            // are dropped.
            initMessageListView();
            initSendMessage();
			initTeaching();
			initRightButton();
        }
    }

    /**
     * Runs only when the bean says a flower was received and carries a FlowerMsg. It sends that
     * FlowerMsg as SEND_SAYHI. The boolean is true when countSessions() is above 0, and it tells
     * the worker to try collecting a flower reward after a successful send.
     */
    private void initSendMessage() {
        if (mChatUserBean.getReceivedFlowers() == 1
                && mChatUserBean.getFlowerMsg() != null) {
            if (chatMediator.countSessions() > 0) {
                startMessageRestThread(SEND_SAYHI, mChatUserBean.getFlowerMsg(), true);
            } else {
                startMessageRestThread(SEND_SAYHI, mChatUserBean.getFlowerMsg(), false);
            }
        }
    }

    private void refreshTitle() {
        titleTextView.setText(ExpressionUtil.getExpressionString(context,
                mChatUserBean.getNickname(), false));
    }

    /**
     * Registers the proximity listener only while visible. It restores a draft that onPause may
     * have just saved, and reapplies the title because the nickname can change while the screen is
     * hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        initChatEditData();
        refreshTitle();
    }

    /**
     * Stops sensor events, keeps any typed text as a draft for this chat, and stops audio playback
     * so it does not continue behind another screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this, sensor);
        saveChatEditData();

        AudioUtils.stopPlayback();
    }

    /**
     * Empty input returns without writing. Because initChatEditData deletes the key after
     * restoring it, clearing the text and leaving stores no draft.
     */
    private void saveChatEditData() {
        String craft = chatEditViewer.getEditText().getText().toString();
        if (craft == null || craft.length() <= 0) {
            return;
        }
        PreferenceHelper.saveString(userMediator.getCurrentUser().getUserId(), "craft_" + mChatUserBean.getId(), craft);
    }

    /**
     * Saves the draft again and detaches this activity as the chat listener, so mediator callbacks
     * no longer target a destroyed screen. The connection is then reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveChatEditData();
        chatMediator.setChatListener((ChatMediator.ChatListener) null);
        chatMediator.resetConnection();
    }

    /**
     * 返回按钮响应方法
     *
     * @param view
     */
    public void onBackButtonClick(View view) {
        onBackPressed();
    }

    /**
     * Acts only for group chats and passes the chat id as "group_profile_info_id"; a tap in a
     * single chat builds the Intent but starts nothing.
     */
    public void onClickPublishActivity(View v) {
        Intent intent = new Intent(context, GroupPublishActivity.class);
        if (mChatUserBean.isGroup()) {
            intent.putExtra(
                    "group_profile_info_id",
                    mChatUserBean.getId());
            startActivity(intent);
        }
    }

    /**
     * Scrolls to the last adapter row after a 100 ms delay. The delay lets the list lay out rows
     * just added by notifyDataSetChanged before the selection is set.
     */
    private void setSelectLastChat() {
        messageListView.postDelayed(new Runnable() {
            @Override
            public void run() {

                messageListView.setSelection(messageListView.getAdapter()
						.getCount() - 1);
				DebugLog.logDebug("MC", "messageListView.getBottom() : "
                        + messageListView.getAdapter().getCount());
            }
        }, 100);
    }

    /**
     * Opens the report screen for result REQUEST_REPORT. onActivityResult turns its result code
     * into either a blacklist request or a report reason.
     */
    public void onAccuseClick(View view) {

        Intent intent = new Intent(this, ChattingReportActivity.class);
        intent.putExtra(ChattingReportActivity.FROM, ChattingReportActivity.FROM_CHAT);
        startActivityForResult(intent, REQUEST_REPORT);
        overridePendingTransition(R.anim.activity_slide_in_up,R.anim.activity_standby);

    }

    /**
     * Text-send callback from the edit view. The trailing boolean is true when countSessions() is
     * above 0, and it tells the worker to try collecting a flower reward after a successful send.
     */
    @Override
    public void sendMsg(String msg) {
        if (chatMediator.countSessions() > 0) {
            startMessageRestThread(SEND_MSG_REST, msg, true);
        } else {
            startMessageRestThread(SEND_MSG_REST, msg, false);
        }
    }

    /**
     * Sends nothing and shows the flower tips dialog when the edit view's own flowerCount field is
     * below 1. Otherwise the flowerCount parameter is sent. Only flower sends show a progress
     * dialog, which startMessageRestThread opens.
     */
    @Override
    public void sendFlowers(int flowerCount) {
        if (chatEditViewer.flowerCount < 1) {
            MyTipsDialog.showFlowertipsDialog(context);
        } else {
            if (chatMediator.countSessions() > 0) {
                startMessageRestThread(SEND_FLOWER_REST, flowerCount, true);
            } else {
                startMessageRestThread(SEND_FLOWER_REST, flowerCount, false);
            }
        }
    }

    /**
     * Must run after setContentView, and it reads both mChatUserBean and userMediator. The group
     * activity panel and the follow panel start hidden until mHandler shows them. Pull-to-refresh
     * is on and pull-to-load is off, so older messages only come in from the top.
     */
    private void initView() {
        accuseTextView = (TextView) findViewById(R.id.accuseButton);
        groupRightLayout = (LinearLayout) findViewById(R.id.group_right_layout);
        activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        activityRelative = (RelativeLayout) findViewById(R.id.activity_relative);
        activityLayout.setVisibility(View.GONE);
        focusLayout = (RelativeLayout) findViewById(R.id.focus_layout);
        focusImageButton = (ImageButton) findViewById(R.id.focus_imagebutton);
        focusLayout.setVisibility(View.GONE);
        keyboatLayout = (RelativeLayout) findViewById(R.id.chatting_keybaord);
        titleLayout = (LinearLayout) findViewById(R.id.titleTextLayout);
        connectLayout = (LinearLayout) findViewById(R.id.connectLayout);
        blackLayout = (RelativeLayout) findViewById(R.id.blackLayout);
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        messageListView = (ExtendedListView) findViewById(R.id.messageListView);
        chatEditViewer = (ChatEditViewer) findViewById(R.id.chatEditViewer);
        earImageView = (ImageView) findViewById(R.id.earImageView);

        chatEditViewer.setTextHint("");
        chatEditViewer.setNeedMoreButton(true);
        chatEditViewer.setGroup(mChatUserBean.isGroup());
        chatEditViewer.setTextEditCallBack(this);
        chatEditViewer.setAudioRecordCallBack(this);
        chatEditViewer
                .updateFlowerCount(userMediator.getCurrentUser().getFlowerCount());
        messageListView.setXListViewListener(this);
        messageListView.setPullRefreshEnable(true);
        messageListView.setPullLoadEnable(false);
        messageListView.setListClickListener(this);

        audioRecordTipView = (TextView) findViewById(R.id.audioRecordTipView);
        audioRecordView = (ImageView) findViewById(R.id.audioRecordView);
        voiceVolView = (ImageView) findViewById(R.id.voiceVolView);
        recordCancelView = (ImageView) findViewById(R.id.recordCancelView);
        recordCancelView.setVisibility(View.GONE);
        audioRecordLayout = (RelativeLayout) findViewById(R.id.audioRecordLayout);
        audioRecordLayout.setVisibility(View.GONE);
    }

    /**
     * The ear icon is visible exactly when the speakerphone is off, so it marks earpiece playback.
     */
    private void refreshTitleView() {
        if (AudioUtils.isSpeakerphoneOn()) {
            earImageView.setVisibility(View.GONE);
        } else {
            earImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts the stored messages, loads the newest page ending at that count and lowers lastIndex
     * by the rows actually returned. For example, 3 stored messages give one page of 3 and
     * lastIndex 0. The adapter gets 150-pixel avatar URLs for both sides, the partner's auth
     * status, and this activity as audio-switch and resend callback.
     */
    private void initMessageListView() {
        lastIndex = chatMediator.countMessages(userMediator.getCurrentUser().getUserId(),
                mChatUserBean.getId(), mChatUserBean.isGroup());
        if (lastIndex == 0) {
            chatMsgList = new ArrayList<ChatMsg>();
        } else {
            chatMsgList = chatMediator.loadMessages(
                    userMediator.getCurrentUser().getUserId(),
                    mChatUserBean.getId(), lastIndex,
                    MessagePageVolume, mChatUserBean.isGroup());
            lastIndex = lastIndex - chatMsgList.size();
        }
        chatListAdapter = new ChatListAdapter(this, chatMsgList,
                ImageUrlUtil.getAvatarUrl150(userMediator.getCurrentUser().getUserId(),
                        userMediator.getCurrentUser().getAvatar()), ImageUrlUtil
                .getAvatarUrl150(mChatUserBean.getId(), mChatUserBean
                        .getAvatar()), mChatUserBean.getAuthStatus(), this, this);
        messageListView.setAdapter(chatListAdapter);
        setSelectLastChat();
    }

    /**
     * Prepends the next older page and moves the selection down by the rows inserted plus one, so
     * the view stays near the row that was on top. For example, first visible 0 with 10 loaded
     * selects 11. When lastIndex is 0 it shows a toast and turns pull-to-refresh off for this
     * list.
     */
    @Override
    public void onRefresh() {
        int from = messageListView.getFirstVisiblePosition();
        if (lastIndex > 0) {
            List<ChatMsg> list = chatMediator
                    .loadMessages(userMediator.getCurrentUser().getUserId(),
                            mChatUserBean.getId(), lastIndex,
                            MessagePageVolume, mChatUserBean.isGroup());
            lastIndex = lastIndex - list.size();
            chatMsgList.addAll(0, list);
            chatListAdapter.notifyDataSetChanged();
            messageListView.setSelection(from + list.size() + 1);
            // String concatenation joins the three numbers as text, so first visible 0 with 10
            // rows logs "0101".
            DebugLog.logDebug("MC", "setSelection : " + from + list.size()
                    + 1);
            messageListView.stopRefresh();
        } else {
            ToastUtils.showToastRes(R.string.chating_no_more_msg, context);
            messageListView.stopRefresh();
            messageListView.setPullRefreshEnable(false);
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * ChatListener callback for an incoming message. updateChatList posts to the main thread, so
     * it may be called from any thread.
     */
    @Override
    public void onMsgReceiver(ChatMsg chatMsg) {
        updateChatList(chatMsg);
    }

    /**
     * Called both by the mediator and by mHandler. runOnUiThread makes the bean and adapter
     * updates run on the main thread either way, running at once when already there.
     */
    @Override
    public void updateNameandAvatar(final String name, final String avatar, final int authState) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mChatUserBean.setAvatar(avatar);
                mChatUserBean.setNickname(name);
                mChatUserBean.setAuthStatus(authState);
                chatListAdapter.UpdateChatuserAvatar(ImageUrlUtil
                                .getAvatarUrl150(mChatUserBean.getId(),
                                        avatar),
                        authState);
                refreshTitle();

            }
        });

    }

    /**
     * Finds the message with this id, moves it to the end of the list and sets its new state. The
     * break right after remove and add ends the for-each before its iterator advances over the
     * changed list, which would otherwise throw ConcurrentModificationException. When any session
     * exists, it then starts REPLY_FLOWER to try collecting a reward.
     */
    @Override
    public void updateSendResult(final long msgid,
                                 final ChatMsg.MessageState msgState) {
        DebugLog.logDebug("ChattingActivity",
                "updateSendResult : prepare " + msgid);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                for (ChatMsg chatmsg : chatMsgList) {
                    if (msgid == chatmsg.getMsgId()) {
                        chatMsgList.remove(chatmsg);
                        chatMsgList.add(chatmsg);
                        chatmsg.setMsgState(msgState);
                        break;
                    }
                }
                DebugLog.logDebug("ChattingActivity",
                        "SEND_FLOWER_REST : update " + msgid);
                chatListAdapter.notifyDataSetChanged();
                setSelectLastChat();
            }
        });
        if (chatMediator.countSessions() > 0) {
            startMessageRestThread(REPLY_FLOWER, true);
        }
    }

    /**
     * Safe to call from worker threads because the add runs on the main thread. Workers add the
     * ChatMsg here first, and MessageRestHanler later updates the same object by identity through
     * updateChatListState.
     */
    private void updateChatList(final ChatMsg chatMsg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DebugLog.logDebug("ChattingActivity", "chatMsgList.add(chatMsg)");
                chatMsgList.add(chatMsg);
                chatListAdapter.notifyDataSetChanged();
                setSelectLastChat();
            }
        });
    }

    /**
     * Compares by reference, so only the exact instance already in the list is updated; an equal
     * but different object changes nothing. The adapter is notified once for each match found.
     */
    private void updateChatListState(ChatMsg chatMsg,
                                     ChatMsg.MessageState msgState) {
        for (ChatMsg chatmsg : chatMsgList) {
            if (chatmsg == chatMsg) {
                chatMsg.setMsgState(msgState);
                chatListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks every NOREPLY message in the loaded list as COLLECTED after a reward was granted. It
     * does not notify the adapter, so the change shows on the next refresh.
     */
    private void updateFolwerMsgReplyed() {
        for (ChatMsg chatmsg : chatMsgList) {
            if (chatmsg.getReplyState() == ChatMsg.ReplyState.NOREPLY) {
                chatmsg.setReplyState(ChatMsg.ReplyState.COLLECTED);
            }
        }
    }

    /**
     * The varargs layout depends on msgType. SEND_MSG_REST takes text and a reward flag;
     * SEND_FLOWER_REST takes a count and a flag; SEND_MEDIA_REST takes type, path, content and a
     * flag; SEND_SAYHI takes a FlowerMsg and a flag. REPORT_USER_REST takes the reason number.
     * Only flower sends show a progress dialog here, and MessageRestHanler dismisses progress at
     * the end of each message.
     */
    public void startMessageRestThread(int msgType, Object... datas) {
        if (msgType == SEND_FLOWER_REST) {
            ProgressDialogHelper.showProgress("发送中。。", this);
        }
        MessageRestThread mMessageRestThread = new MessageRestThread(msgType,
                datas);
        mMessageRestThread.start();
    }

    /**
     * One-shot worker for a single request. It does the network and store work off the main thread
     * and always posts exactly one Message to MessageRestHanler, whether the request succeeded or
     * failed.
     */
    public class MessageRestThread extends Thread {

        private final String TAG = "MessageRestThread";
        private int type;
        private Object[] objs;

        public MessageRestThread(int type, Object... objs) {
            this.type = type;
            this.objs = objs;
        }

        @Override
        public void run() {
            // what carries the request type, so the handler's switch picks the matching branch;
            // arg2 stays 0 unless a reward is collected.
            Message msg = new Message();
            msg.what = type;
            try {
                switch (type) {
                    // The latest message id is read before the session's messages are deleted, so
                    // the report can still send it along with reason objs[0]. The deletion result
                    // rides in msg.obj.
                    case REPORT_USER_REST:
                        String latestMsgId = chatMediator.getLatestMsgId();
                        msg.obj = chatMediator
                                .deleteSessionMessages(mChatUserBean.getId());
                        reportMediator.sendMessage(
                                mChatUserBean.getId(),
                                "4", (Integer) objs[0], "",
                                latestMsgId);
                        break;
                    // Three steps: create the flower message, send the flower, then build and send
                    // the chat row that carries it. MessageRestHanler casts msg.obj back to
                    // FlowerMsg, so the object returned by buildAndSend must be a FlowerMsg.
                    case SEND_FLOWER_REST:
                        FlowerMsg fMsgPre = chatMediator
                                .newFlowerMsg((Integer) objs[0]);
                        FlowerMsg fMsgPost = chatMediator.sendFlower(fMsgPre);
                        ChatMsg cmsg = chatMediator.buildAndSend(null,
                                fMsgPost);
                        DebugLog.logDebug("MessageRestThread",
                                "SEND_FLOWER_REST : " + cmsg.getMsgId());
                        msg.obj = cmsg;
                        updateChatList(cmsg);
                        // A reward is collected only when the caller's flag is true and the send
                        // ended in SUCESSED. Otherwise arg2 stays 0 and the handler opens no
                        // reward screen.
                        if ((Boolean) objs[1]
                                && cmsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                            int reward = chatMediator.collectFlowerReward();
                            msg.arg2 = reward;
                        }
                        break;
                    // The thanks reply always tries to collect a reward, whatever flag was passed.
                    case REPLY_FLOWER_xunle_REST:
                        ChatMsg chatmsg = chatMediator.sendThanksFlower();
                        msg.obj = chatmsg;
                        updateChatList(chatmsg);
                        int reward = chatMediator.collectFlowerReward();
                        msg.arg2 = reward;
                        break;
                    // Sends nothing. It only collects the reward that updateSendResult asks for
                    // once a send result comes in.
                    case REPLY_FLOWER:
                        int reward1 = chatMediator.collectFlowerReward();
                        msg.arg2 = reward1;
                        break;
                    // Adds the blacklist entry first, then deletes the local session messages. If
                    // addBlacklist throws, the deletion is skipped and the error code goes to the
                    // handler.
                    case BLACK_USER_REST:
                        friendMediator.addBlacklist(
                                userMediator.getUserId(),
                                mChatUserBean.getId());
                        chatMediator.deleteSessionMessages(mChatUserBean
                                .getId());
                        break;
                    // The media row appears in SENDING state before the upload starts. objs[2] is
                    // null for images and videos and holds location JSON for locations. When
                    // sendChatMessage returns null, msg.obj stays null and the handler's media
                    // branch returns at once.
                    case SEND_MEDIA_REST:
                        ChatMsg mediaMsg = chatMediator.newMediaMsg(
                                (MessageType) objs[0], (String) objs[1],
                                (String) objs[2]);
                        mediaMsg.setMsgState(ChatMsg.MessageState.SENDING);
                        updateChatList(mediaMsg);
                        ChatMsg mediaChatmsg = chatMediator.sendChatMessage(
                                mediaMsg, (MessageType) objs[0], (String) objs[1]);
                        if (mediaChatmsg != null) {
                            msg.obj = mediaChatmsg;
                            DebugLog.logError(TAG,
                                    "filePath--" + msg.obj.toString());
                            if ((Boolean) objs[3]
                                    && mediaChatmsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                                int reward2 = chatMediator.collectFlowerReward();
                                msg.arg2 = reward2;
                            }
                        }
                        break;
                    // A text message is built with a null FlowerMsg, and the returned row is shown
                    // before the reward check.
                    case SEND_MSG_REST:
                        ChatMsg textChatmsg = chatMediator.buildAndSend(
                                (String) objs[0], (FlowerMsg) null);
                        msg.obj = textChatmsg;
                        updateChatList(textChatmsg);
                        DebugLog.logError(TAG,
                                "filePath--" + msg.obj.toString());
                        if ((Boolean) objs[1]
                                && textChatmsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                            int reward3 = chatMediator.collectFlowerReward();
                            msg.arg2 = reward3;
                        }
                        break;
                    // Sends the greeting FlowerMsg from the bean. The handler follows up by
                    // sending "Hi~".
                    case SEND_SAYHI:
                        ChatMsg sayhi = chatMediator.buildAndSend(null,
                                (FlowerMsg) objs[0]);
                        updateChatList(sayhi);
                        DebugLog.logDebug("MessageRestThread",
                                "SEND_SAYHI_REST : " + sayhi.getMsgId());
                        msg.obj = sayhi;
                        if ((Boolean) objs[1]
                                && sayhi.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                            int reward4 = chatMediator.collectFlowerReward();
                            msg.arg2 = reward4;
                        }
                        break;
                }
                // Reached only when the branch finished without throwing. An MCException from any
                // branch replaces arg1 with its error code, and msg.obj may then be unset.
                msg.arg1 = 0;
            } catch (MCException e) {
                msg.arg1 = e.getErrorCode();
                e.printStackTrace();
            }
            MessageRestHanler.sendMessage(msg);
        }
    }

    /**
     * Follows the partner in the background. On success mHandler slides the follow panel out, and
     * on failure it shows an error toast.
     */
    public void onClickFocus(View v) {
        MainApplication.getThreadPool().submit(new FocusChatUserInfoTask(MSG_CHATUSER_FOCUS));
    }

    /**
     * Created during field initialisation of the activity, so it runs on the main thread and may
     * touch views. arg1 == 0 selects the success path by request type; any other value is an error
     * code.
     */
    Handler MessageRestHanler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                ChatMsg chatmsg = null;
                switch (msg.what) {
                    // The thanks flower is marked SUCESSED both in the store and in the list, and
                    // pending reply states become COLLECTED. The task posted here sends
                    // GANGGING_ACTION after sendGangGing succeeds. The exchange screen opens with
                    // integral 1, and the user's "is_first" flag is cleared.
                    case REPLY_FLOWER_xunle_REST:
                        chatmsg = (ChatMsg) msg.obj;
                        chatMediator.updateSendState(chatmsg.getMsgId(),
                                ChatMsg.MessageState.SUCESSED);
                        updateChatListState(chatmsg,
                                ChatMsg.MessageState.SUCESSED);
                        updateFolwerMsgReplyed();
                        MainApplication.getThreadPool().submit(new AddGangGingTask());
                        Intent intent = new Intent(context, InIntegralExchangeActivity.class);
                        intent.putExtra("integral", 1);
                        startActivity(intent);
						PreferenceHelper.saveBoolean(userMediator.getUserId(), "is_first", false);

                        break;
                    case REPORT_USER_REST:
                        ToastUtils.showToast("举报成功", context);
                        finish();
                        break;
                    // The tips dialog appears each time while the sendFlowerTipsKey setting is
                    // true, which it is by default. A reward above 0 then opens
                    // ShareFlowerActivity with that amount.
                    case SEND_FLOWER_REST:
                        chatmsg = (FlowerMsg) msg.obj;

                        updateChatListState(chatmsg,
                                chatmsg.getMsgState());
                        chatEditViewer
                                .updateFlowerCount(userMediator.getCurrentUser().getFlowerCount());
                        if (settingMediator.getBooleanSetting(
                                PrefKeys.sendFlowerTipsKey, true)) {
                            final MyTipsDialog d = new MyTipsDialog(context,
                                    R.style.my_tips_dialog);
                            d.show("",
                                    "您的红豆已送达，对方48小时内未回复，将返还您的红豆，您的诚意不会白白浪费！^_^",
                                    "不再提示", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            settingMediator.getStringSettingAsInt(PrefKeys.sendFlowerTipsKey, String.valueOf(false));
                                            d.dismiss();
                                        }
                                    });
                        }
                        if (msg.arg2 > 0) {
                            updateFolwerMsgReplyed();
                            Intent intentWin = new Intent(context, ShareFlowerActivity.class);
                            intentWin.putExtra("integral", msg.arg2);
                            startActivity(intentWin);
                        }
                        break;
                    // A null result ends handling right here, before the input panels are hidden
                    // and before the progress dialog is dismissed.
                    case SEND_MEDIA_REST:
                        chatmsg = (ChatMsg) msg.obj;
                        if (chatmsg != null) {
                            updateChatListState(chatmsg,
                                    chatmsg.getMsgState());
                            if (msg.arg2 > 0) {
                                updateFolwerMsgReplyed();
								if (isFirstIn) {
									keyboatLayout.setVisibility(View.GONE);
									Intent firstIn = new Intent(context, InIntegralExchangeActivity.class);
									firstIn.putExtra("integral", msg.arg2);
									firstIn.putExtra("isFirstIn", true);
									startActivity(firstIn);
								}else {
									Intent intentWin = new Intent(context, ShareFlowerActivity.class);
									intentWin.putExtra("integral", msg.arg2);
									startActivity(intentWin);
								}
                            }
                        } else {
                            return;
                        }
                        break;
                    // With a reward on a first visit, the keyboard overlay is hidden and the
                    // exchange screen opens with isFirstIn. Otherwise the share screen opens.
                    case SEND_MSG_REST:
                        chatmsg = (ChatMsg) msg.obj;
                        updateChatListState(chatmsg,
                                chatmsg.getMsgState());
                        if (msg.arg2 > 0) {
                            updateFolwerMsgReplyed();
							if (isFirstIn) {
								keyboatLayout.setVisibility(View.GONE);
								Intent firstIn = new Intent(context, InIntegralExchangeActivity.class);
								firstIn.putExtra("integral", msg.arg2);
								firstIn.putExtra("isFirstIn", true);
								startActivity(firstIn);
							}else {
								Intent intentWin = new Intent(context, ShareFlowerActivity.class);
								intentWin.putExtra("integral", msg.arg2);
								startActivity(intentWin);
							}
                        }
                        break;
                    case BLACK_USER_REST:
                        ToastUtils.showToast("已加入黑名单", context);
                        finish();
                        break;
                    // Result of the reward collection that updateSendResult starts. A screen opens
                    // only for a reward above 0.
                    case REPLY_FLOWER:
                        if (msg.arg2 > 0) {
                            updateFolwerMsgReplyed();
                            Intent intentWin = new Intent(context, ShareFlowerActivity.class);
                            intentWin.putExtra("integral", msg.arg2);
                            startActivity(intentWin);
                        }
                        break;
                    // After the greeting result is shown, "Hi~" is always sent. onCreate skips its
                    // own "Hi~" when the greeting will be sent, so the text follows the greeting.
                    case SEND_SAYHI:
                        chatmsg = (FlowerMsg) msg.obj;
                        updateChatListState(chatmsg,
                                chatmsg.getMsgState());
                        chatEditViewer
                                .updateFlowerCount(userMediator.getCurrentUser().getFlowerCount());
                        if (settingMediator.getBooleanSetting(
                                PrefKeys.sendFlowerTipsKey, true)) {
                            final MyTipsDialog d = new MyTipsDialog(context,
                                    R.style.my_tips_dialog);
                            d.show("",
                                    "您的红豆已送达，对方48小时内未回复，将返还您的红豆，您的诚意不会白白浪费！^_^",
                                    "不再提示", "知道了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            settingMediator.getStringSettingAsInt(PrefKeys.sendFlowerTipsKey, String.valueOf(false));
                                            d.dismiss();
                                        }
                                    });
                        }
                        if (msg.arg2 > 0) {
                            updateFolwerMsgReplyed();
								Intent intentWin = new Intent(context, ShareFlowerActivity.class);
								intentWin.putExtra("integral", msg.arg2);
								startActivity(intentWin);
                        }
                        sendMsg("Hi~");
                        break;
                }
                // Input panels close after every successful request. A result message with
                // non-empty content is then passed to PostMessageToXunleThread. Reports and
                // blacklisting leave chatmsg null, so they start no such thread.
                chatEditViewer.hideAll();
                if (chatmsg != null && chatmsg.getContent() != null && chatmsg.getContent().length() > 0) {
                    PostMessageToXunleThread pmth = new PostMessageToXunleThread(chatmsg);
                    pmth.start();
                }
            } else {
                // Only a failed thanks reply is marked FAILED in the store and the list. Every
                // other failed request just shows a toast for its error code.
                final int errorCode = msg.arg1;
                switch (msg.what) {
                    case REPLY_FLOWER_xunle_REST:
                        ChatMsg chatmsg = (ChatMsg) msg.obj;
                        chatMediator.updateSendState(chatmsg.getMsgId(),
                                ChatMsg.MessageState.FAILED);
                        updateChatListState(chatmsg,
                                ChatMsg.MessageState.FAILED);
                        break;
                    default:
                        ToastUtils.showErrorToast(errorCode, ChattingActivity.this);
                        break;
                }
            }
            // Dismissed after every result that reaches here, including those that never showed a
            // dialog.
            ProgressDialogHelper.dismissProgress();
        }
    };

    /**
     * Keeps the newest message visible when the input area grows or shrinks.
     */
    @Override
    public void onEditViewHeightChanged() {
        setSelectLastChat();
    }

    /**
     * A null result means there is no group activity, and the panel stays hidden. The panel slides
     * in from the top and shows the avatar, name, location, and the start date and time. Tapping
     * it opens the activity profile with the id passed as a string under "ACT_ID".
     */
    protected void showGroupActivity(final GroupActivityInfo data) {
        if (data == null) {
            return;
        }
        activityLayout.setVisibility(View.VISIBLE);
        activityRelative.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top));

        ImageView groupImage = (ImageView) findViewById(R.id.group_activities_image);
        TextView groupNameTextView = (TextView) findViewById(R.id.group_activities_name_textview);
        TextView groupDateTextView = (TextView) findViewById(R.id.group_activities_date_textview);
        TextView groupTimeTextView = (TextView) findViewById(R.id.group_activities_time_textview);
        TextView groupAddTextView = (TextView) findViewById(R.id.group_activities_address_textview);

        groupImage.setTag(data.getAvatar());
        ImageLoader.getInstance().displayWithPlaceholder(
                data.getAvatar(), groupImage, R.drawable.default_image_bg);
        groupNameTextView.setText(data.getReplaceName());
        groupAddTextView.setText(data.getLocation());
        groupDateTextView.setText(DateUtil.formatChineseDate(data.getBeginTime()));
        groupTimeTextView.setText(DateUtil.formatTimeHourMinute(data.getBeginTime()));
        activityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context,
                        GroupActivitiesProfileActivity.class);
                intent.putExtra("ACT_ID",
                        String.valueOf(data.getActivityId()));
                startActivity(intent);
            }
        });

    }

    /**
     * A cancelled result is ignored for every request. The camera request sends only on RESULT_OK,
     * using the path held by ImagePathHolder. The other requests send for any result that is not
     * cancelled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REPORT:
                ProgressDialogHelper.showProgress("提交中...",
                        context);
                // A blacklist result starts BLACK_USER_REST, and MessageRestHanler finishes the
                // screen once it succeeds.
                if (resultCode == ChattingReportActivity.BLACK_RESULT) { // 黑名单
                    startMessageRestThread(BLACK_USER_REST,
                            mChatUserBean.getId());
                } else {
                    // Any report result other than BLACK_RESULT is shifted down by RESULT_BASE
                    // before being sent. For example, resultCode 241 sends 2 to
                    // reportMediator.sendMessage.
                    startMessageRestThread(REPORT_USER_REST, resultCode - ChattingReportActivity.RESULT_BASE);
                }
                break;
            case REQUEST_CAMERA:  // 拍摄照片
                if (resultCode == RESULT_OK) {
                    sendMediaMessage(MessageType.IMAGE_MESSAGE,
                            ImagePathHolder.getPath(), null);
                }
                break;
            case REQUEST_VIDEO: // 拍摄视频
                sendMediaMessage(MessageType.VIDEO_MESSAGE,
                        data.getStringExtra("path"), null);
                break;
            case REQUEST_LOCAL:  //图库图片
                String imagePath = VideoPathUtil.getPathFromIntent(context, data);
                sendMediaMessage(MessageType.IMAGE_MESSAGE, imagePath, null);
                break;
            case REQUEST_VIDEO_PICK:  //图库视频
                String videoPath = VideoPathUtil.getVideoPathFromIntent(context, data);
                sendMediaMessage(MessageType.VIDEO_MESSAGE, videoPath, null);
                break;
            // The location JSON travels as content and the "path" extra as the file path.
            // sendMediaMessage drops the request when that path is null or empty.
            case SEND_LOCATION:
                JSONObject json = generateLocationInfo(data);
                sendMediaMessage(MessageType.LOCATION_MESSAGE,
                        data.getStringExtra("path"), json.toString());
                break;
        }
    }

    /**
     * Missing coordinates default to 0. For example, extras 31.2, 121.5 and name X give
     * {"lat":31.2,"lng":121.5,"name":"X"}. put throws JSONException for NaN or infinite values;
     * that is only printed, and the object built so far is returned.
     */
    private JSONObject generateLocationInfo(Intent data) {
        double latitude = data.getDoubleExtra("Latitude", 0);
        double longitude = data.getDoubleExtra("Longitude", 0);
        String address = data.getStringExtra("address");
        JSONObject json = new JSONObject();
        try {
            json.put("lat", latitude);
            json.put("lng", longitude);
            json.put("name", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null type or a null or empty path is dropped without any message. content is the extra
     * payload, such as location JSON, and may be null.
     */
    @Override
    public void sendMediaMessage(MessageType type, String path, String content) {
        if (type == null || path == null || TextUtils.isEmpty(path)) {
            return;
        } else {
            if (chatMediator.countSessions() > 0) {
                startMessageRestThread(SEND_MEDIA_REST, type, path, content, true);
            } else {
                startMessageRestThread(SEND_MEDIA_REST, type, path, content, false);
            }
        }
    }

    /**
     * Resets the overlay to its recording look. A counter thread starts only when none is running,
     * so a second call keeps the first thread and its callback.
     */
    @Override
    public void startRecord(IRecordTimeoutCallBack callBack) {
        audioRecordLayout.setBackgroundResource(R.drawable.record_bg_2x);
        audioRecordLayout.setVisibility(View.VISIBLE);
        audioRecordTipView.setText("向上滑动，取消发送");
        recordCancelView.setVisibility(View.GONE);
        audioRecordView.setVisibility(View.VISIBLE);
        voiceVolView.setVisibility(View.VISIBLE);
        if (timeCounterThread == null) {
            timeCounterThread = new TimeCounterThread(callBack);
            timeCounterThread.start();
        }
    }

    /**
     * Cleared by stopRecord and timeShort, which stop the counter first.
     */
    private TimeCounterThread timeCounterThread;

    /**
     * Stops the counter, then hides the overlay after 500 ms. It does this by sending what 0,
     * which recordHandler handles in its default branch.
     */
    @Override
    public void stopRecord() {
        if (timeCounterThread != null) {
            timeCounterThread.setRun(false);
            timeCounterThread = null;
        }
        recordHandler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * 1 shows the cancel icon and hides the recording icons; 0 shows the recording icons again.
     * Other values change only the background. During the countdown the hint text is left
     * unchanged.
     */
    @Override
    public void cancelRecord(int cancelOrNot) {
        audioRecordLayout.setBackgroundResource(R.drawable.record_bg_2x);
        if (cancelOrNot == 1) {
            if (!isCountingDown) {
                audioRecordTipView.setText(R.string.chating_send_viod);
            }
            recordCancelView.setVisibility(View.VISIBLE);
            audioRecordView.setVisibility(View.GONE);
            voiceVolView.setVisibility(View.GONE);
        } else if (cancelOrNot == 0) {
            if (!isCountingDown) {
                audioRecordTipView.setText(R.string.chating_cancel_send);
            }
            recordCancelView.setVisibility(View.GONE);
            audioRecordView.setVisibility(View.VISIBLE);
            voiceVolView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the counter, shows the too-short image and hides the overlay after 1.5 seconds.
     */
    @Override
    public void timeShort() {
        if (timeCounterThread != null) {
            timeCounterThread.setRun(false);
            timeCounterThread = null;
        }
        audioRecordLayout.setBackgroundResource(R.drawable.record_short);
        audioRecordTipView.setText("");
        audioRecordView.setVisibility(View.GONE);
        voiceVolView.setVisibility(View.GONE);
        recordHandler.sendEmptyMessageDelayed(0, 1500);
    }

    /**
     * Runs on the main thread and drives the recording overlay from TimeCounterThread ticks.
     */
    Handler recordHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORDING:
                    audioRecordLayout.setVisibility(View.VISIBLE);
                    int soundLevel = AudioUtils.getRecordLevel();
                    voiceVolView.setBackgroundResource(getVolumeImageResID(soundLevel));
                    // msg.obj is the elapsed time in ms as a Long, and integer division floors it
                    // to seconds. For example, 50,400 ms gives 60 - 50 = 10 and starts the
                    // countdown, while 49,999 ms gives 11, which does not.
                    int time = (int) (60 - (Long) msg.obj / 1000);
                    if (time <= 10) {
                        isCountingDown = true;
                        audioRecordTipView.setText(String.valueOf(time) + " 秒");
                    }
                    break;
                // The timeout callback runs here on the main thread with the callback object that
                // startRecord received.
                case MSG_RECORD_TIMEOUT:
                    isCountingDown = false;
                    if (msg.obj != null)
                        ((IRecordTimeoutCallBack) msg.obj).onTimeout();
                    break;
                default:
                    audioRecordLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Clamps 0 up to 1 and anything above 8 down to 8, then finds R.drawable.record_volume_N_2x by
     * reflection. For example, level 12 maps to record_volume_8_2x. Any lookup failure, such as a
     * negative level, falls back to the level-1 image.
     */
    private int getVolumeImageResID(int soundLevel) {
        DebugLog.logVerbose("Vol", "======" + soundLevel);
        if (soundLevel == 0)
            soundLevel = 1;
        if (soundLevel > 8)
            soundLevel = 8;
        int id;
        try {
            Class drawable = R.drawable.class;
            Field field = drawable.getDeclaredField(String.format("record_volume_%d_2x", soundLevel));
            // For a static field, getInt ignores its object argument, so the string passed has no
            // effect.
            id = field.getInt(String.format("record_volume_%d_2x", soundLevel));
        } catch (Exception e) {
            DebugLog.logDebug("Vol", "get img resouce error",
                    e);
            id = R.drawable.record_volume_1_2x;
        }
        return id;
    }

    /**
     * Sends a tick about every 300 ms until setRun(false) is called or 60,000 ms pass. At that
     * point it sends one timeout message with the callback and stops.
     */
    class TimeCounterThread extends Thread {
        private boolean running = true;
        private IRecordTimeoutCallBack callback;

        public TimeCounterThread(IRecordTimeoutCallBack callBack) {
            this.callback = callBack;
        }

        @Override
        public void run() {
            isCountingDown = false;
            long start = System.currentTimeMillis();
            while (running) {
                long during = System.currentTimeMillis() - start;
                if (during <= 60000) {
                    try {
                        recordHandler.sendMessage(recordHandler.obtainMessage(MSG_RECORDING, during));
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                } else {
                    recordHandler.sendMessage(recordHandler.obtainMessage(MSG_RECORD_TIMEOUT, callback));
                    running = false;
                    break;
                }
            }
        }

        public void setRun(boolean running) {
            this.running = running;
        }
    }

    /**
     * Only type 20 from the adapter is handled, behind a confirmation dialog. On confirm the row
     * switches to SENDING at once, and the resend starts with the reward flag taken from
     * countSessions().
     */
    @Override
    public void reSendMsg(final ChatMsg chatMsg, int type) {

        switch (type) {
            case 20:
                final MyTipsDialog d = new MyTipsDialog(context,
                        R.style.my_tips_dialog);
                d.show("提示", "确认重发此消息", "发送", "取消",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                d.dismiss();
                                if (chatMsg != null) {
                                    chatMsg.setMsgState(ChatMsg.MessageState.SENDING);
                                    chatListAdapter.notifyDataSetChanged();

                                    if (chatMediator.countSessions() > 0) {
                                        new ResendMessageRestThread(
                                                chatMsg.getMsgType(), chatMsg, true)
                                                .start();
                                    } else {
                                        new ResendMessageRestThread(
                                                chatMsg.getMsgType(), chatMsg, false)
                                                .start();
                                    }
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * The resend path. It picks the what code by message type, so MessageRestHanler runs the same
     * result handling as a first send. Text and flowers are retried by id and JSON; media is sent
     * again only when the object is the matching subclass and has content. A FLOWER_MESSAGE must
     * be a FlowerMsg, because the handler casts it.
     */
    public class ResendMessageRestThread extends Thread {

        private final String TAG = "MessageRestThread";
        private MessageType type;
        private Object[] objs;

        public ResendMessageRestThread(MessageType type, Object... objs) {
            this.type = type;
            this.objs = objs;
        }

        @Override
        public void run() {
            Message msg = new Message();
            ChatMsg chatmsg = (ChatMsg) objs[0];
            boolean isFolwerReply = (Boolean) objs[1];
            switch (type) {
                case NORMAL_MESSAGE:
                    msg.what = SEND_MSG_REST;
                    if (chatmsg.getContent() != null) {
                        chatmsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.retrySend(chatmsg.getMsgId(),
                                chatmsg.toJson().toString());
                    }
                    break;
                case FLOWER_MESSAGE:
                    msg.what = SEND_FLOWER_REST;
                    if (chatmsg.getContent() != null) {
                        chatmsg.setMsgState(ChatMsg.MessageState.SENDING);
                        chatMediator.retrySend(chatmsg.getMsgId(),
                                chatmsg.toJson().toString());
                    }
                    break;
                case IMAGE_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (chatmsg instanceof ImageMsg) {
                        ImageMsg imageMsg = (ImageMsg) chatmsg;
                        if (imageMsg.getContent() != null) {
                            imageMsg.setMsgState(ChatMsg.MessageState.SENDING);
                            chatMediator.sendPreparedMessage(imageMsg);
                        }
                    }
                    break;
                case AUDIO_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (chatmsg instanceof AudioMsg) {
                        AudioMsg audioMsg = (AudioMsg) chatmsg;
                        if (audioMsg.getContent() != null) {
                            audioMsg.setMsgState(ChatMsg.MessageState.SENDING);
                            chatMediator.sendPreparedMessage(audioMsg);
                        }
                    }
                    break;
                case VIDEO_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (chatmsg instanceof VideoMsg) {
                        VideoMsg videoMsg = (VideoMsg) chatmsg;
                        if (videoMsg.getContent() != null) {
                            videoMsg.setMsgState(ChatMsg.MessageState.SENDING);
                            chatMediator.sendPreparedMessage(videoMsg);
                        }
                    }
                    break;
                case LOCATION_MESSAGE:
                    msg.what = SEND_MEDIA_REST;
                    if (chatmsg instanceof LocationMsg) {
                        LocationMsg locationMsg = (LocationMsg) chatmsg;
                        if (locationMsg.getContent() != null) {
                            locationMsg.setMsgState(ChatMsg.MessageState.SENDING);
                            chatMediator.sendPreparedMessage(locationMsg);
                        }
                    }
                    break;
            }

            // A reward is tried only with the flag set and a state of SUCESSED after the send
            // call. A failed reward collection sets arg1 to its error code.
            if (isFolwerReply
                    && chatmsg.getMsgState() == ChatMsg.MessageState.SUCESSED) {
                try {
                    msg.arg1 = 0;
                    int reward = chatMediator.collectFlowerReward();
                    msg.arg2 = reward;
                } catch (MCException e) {
                    msg.arg1 = e.getErrorCode();
                    e.printStackTrace();
                }
            }
            msg.obj = chatmsg;
            MessageRestHanler.sendMessage(msg);
        }
    }

    /**
     * The what codes of recordHandler. Any other what, such as the 0 sent by stopRecord and
     * timeShort, hides the record layout.
     */
    private static final int MSG_RECORDING = 1;
    private static final int MSG_RECORD_TIMEOUT = 2;

    /**
     * Volume keys adjust playback volume through AudioUtils and are consumed. All other keys go to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                AudioUtils.increaseVolume(this);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                AudioUtils.decreaseVolume(this);
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Calls deleteRemoteMsg for a message that was just handled. A failure is only printed, and
     * nothing is posted back.
     */
    public class PostMessageToXunleThread extends Thread {
        private ChatMsg msg;

        public PostMessageToXunleThread(ChatMsg msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            try {
                chatMediator.deleteRemoteMsg(msg);
            } catch (MCException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * City comes from the current location; without one, from the user's profile location unless
     * it equals the fixed country string. Coordinates stay 0 without a location. Only a successful
     * sendGangGing posts MSG_GANGGING_TEACHING, and a failure is only printed.
     */
    public class AddGangGingTask implements Runnable {
        @Override
        public void run() {
            try {
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_GANGGING_TEACHING;
                String city = "";
                LocationInfo location = mapLocMediator.getLocation();
                double latitude = 0;
                double longitude = 0;
                if (location != null) {
                    if (!StringUtil.isEmpty(location.getCity())) {
                        city = location.getCity();
                        if (city == null) {
                            city = "";
                        }
                    }
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
                if (StringUtil.isEmpty(city)
                        && !userMediator.getCurrentUser().getLocation().equals("中国")) {
                    city = userMediator.getCurrentUser().getLocation();
                }
                if (city == null) {
                    city = "";
                }
                friendRingMediator.sendGangGing(userMediator.getUserId(), city,1, latitude,longitude);
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Results of FocusChatUserInfoTask and AddGangGingTask, handled on the main thread. A non-zero
     * arg1 is an error code shown as a toast.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 0) {
                switch (msg.what) {
                    case MSG_GANGGING_TEACHING:
                        Intent intent = new Intent(GANGGING_ACTION);
                        sendBroadcast(intent);
                        break;
                    // Fills the hx id only when the bean has none. It then refreshes the name and
                    // avatar, and slides in the follow prompt when the returned unread count is 0.
                    case MSG_CHATUSER_GET:
                        ChatUserBean tempChatUserBean = (ChatUserBean) msg.obj;
                        if (StringUtil.isEmpty(mChatUserBean.getHxId())) {
                            mChatUserBean.setHxId(tempChatUserBean
                                    .getHxId());
                        }
                        updateNameandAvatar(tempChatUserBean.getNickname(),
                                tempChatUserBean.getAvatar(),
                                tempChatUserBean.getAuthStatus());
                        if (tempChatUserBean.getUnreadCount() == 0) {
                            focusLayout.setVisibility(View.VISIBLE);
                            focusImageButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right));
                        } else {
                            focusLayout.setVisibility(View.GONE);
                        }

                        break;
                    case MSG_CHATUSER_FOCUS:
                        focusLayout.setVisibility(View.GONE);
                        focusImageButton.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_from_right));
                        break;
                    case MSG_GROUP_ROLE:
                        GroupActivityInfo data = (GroupActivityInfo) msg.obj;
                        showGroupActivity(data);
                        break;
                }
            } else {
                ToastUtils.showErrorToast(msg.arg1, context);
            }
        }
    };

    /**
     * what is the task type, and arg1 is 0 or the MCException code. A message is posted in both
     * cases. Following leaves obj null, while the other two types carry their fetched object.
     */
    public class FocusChatUserInfoTask implements Runnable {

        int type;

        public FocusChatUserInfoTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Message msg = mHandler.obtainMessage();
            msg.what = type;
            try {
                switch (type) {
                    case MSG_CHATUSER_FOCUS:
                        friendMediator.addFollow(userMediator.getUserId(),
                                mChatUserBean.getId());
                        break;
                    case MSG_CHATUSER_GET:
                        ChatUserBean bean = chatMediator.fetchChatUser(
                                userMediator.getUserId(),
                                mChatUserBean.getId());
                        msg.obj = bean;
                        break;
                    case MSG_GROUP_ROLE:
                        GroupActivityInfo data = userMediator.getGroupActivity(mChatUserBean.getId());
                        msg.obj = data;
                        break;
                }
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            } catch (MCException e) {
                e.printStackTrace();
                msg.arg1 = e.getErrorCode();
                mHandler.sendMessage(msg);
            }
        }

    }

    /**
     * Required by SensorEventListener; accuracy changes need no action here.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

	/**
	 * Acts only while audio plays. A reading at or above the sensor's maximum range means nothing
	 * is near: the preferred output returns and the black overlay hides. A nearer reading forces
	 * the earpiece and shows the overlay. Every such event shows a toast with the outcome.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (AudioUtils.isPlaying()) {
            DebugLog.logDebug("ChattingActivity",
                    "AudioUtils.isPlaying()");
            boolean result = true;
            float rangeDistance = sensor.getMaximumRange(); // max range
			if (event.values[0] >= rangeDistance) {
                result = AudioUtils.setSpeakerphoneEnabled(PreferenceHelper.getBoolean(userMediator.getUserId(), "speakerOn", true));
                blackLayout.setVisibility(View.GONE);
            } else {
                DebugLog.logDebug("ChattingActivity", "听筒模式");
                result = AudioUtils.setSpeakerphoneEnabled(false);
                blackLayout.setVisibility(View.VISIBLE);
            }
            refreshTitleView();
            if (result) {
                final String msg = AudioUtils.isSpeakerphoneOn() ? "已切换至扬声器模式" : "已切换至听筒模式";
                ToastUtils.showToast(msg, context);
            } else {
                ToastUtils.showToast("切换失败", context);
            }
        }
    }

	/**
	 * A tap on the list closes the input panels. It also slides the group activity panel out,
	 * hiding it only in onAnimationEnd so the slide stays visible.
	 */
	@Override
	public void OnClick() {
		chatEditViewer.hideAllInput();
        if (activityLayout.getVisibility() == View.VISIBLE) {
            Animation mAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_from_top);
            mAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            activityLayout.setVisibility(View.GONE);
                        }
                    });
            activityRelative.startAnimation(mAnimation);
        }
	}

	/**
	 * Callback from the tutorial screen. Whatever isFinish holds, it hides the keyboard overlay
	 * and sends the thanks flower.
	 */
	@Override
	public void finish(boolean isFinish) {
		keyboatLayout.setVisibility(View.GONE);
        startMessageRestThread(REPLY_FLOWER_xunle_REST, true);
	}

    /**
     * Called by the adapter after it changes the audio output. The ear icon is updated and the
     * black overlay is hidden.
     */
    @Override
    public void audioSwitch() {
        refreshTitleView();
        blackLayout.setVisibility(View.GONE);
    }
}
