/*
 * Hosts the app's tab screens inside an ActivityGroup, showing each tab's activity window in a
 * FrameLayout above a hand-built tab bar. It takes counts from the chat and friend-ring mediators,
 * from broadcasts and from a one-minute notice poll, and shows them as badges on the message and
 * "me" tabs. Push data arrives as intent extras at creation and in onNewIntent and opens the
 * matching screen. onCreate must build the tabs before any listener, broadcast or poll can touch
 * the badges, and onDestroy undoes the poll, the receiver and the unread listener.
 */
package com.daldania.xunle.view;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ToastUtils;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.FriendRingMediator;
import com.daldania.xunle.mediator.MediatorManager;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.UnreadCountListener;
import com.daldania.xunle.model.flower.ChatFlowerListener;
import com.daldania.xunle.model.flower.CommentsFlowerListener;
import com.daldania.xunle.model.friendRing.FriendRingItem;
import com.daldania.xunle.model.friendRing.NewNotice;
import com.daldania.xunle.push.PushType;
import com.daldania.xunle.view.action.ActionLiveActivity;
import com.daldania.xunle.view.action.ActionMenuActivity;
import com.daldania.xunle.view.chat.ChattingActivity;
import com.daldania.xunle.view.chat.MessageActivity;
import com.daldania.xunle.view.common.MyTipsDialog;
import com.daldania.xunle.view.common.WebviewActivity;
import com.daldania.xunle.view.dynamic.DynamicDetailActivity;
import com.daldania.xunle.view.gangging.GangGingMainActivity;
import com.daldania.xunle.view.nearby.NearbyMainActivity;
import com.daldania.xunle.view.nearby.VideoFindActivity;
import com.daldania.xunle.view.nearby.VisitorActivity;
import com.daldania.xunle.view.notice.FlowerNoticeActivity;
import com.daldania.xunle.view.setting.FreeFlowerListActivity;
import com.daldania.xunle.view.setting.SettingsActivity;

/**
 * The tab host: nearby, discovery, flash dates, publish (opens the publish menu), messages and me.
 * It keeps the tab badges, polls the friend-ring notices and routes push extras.
 */
public class MainActivity extends ActivityGroup implements UnreadCountListener, ChatFlowerListener,
        CommentsFlowerListener {
    /**
     * The tag, label and page arrays are parallel and indexed by tab position; the page at the
     * publish position is null because that tab never becomes a page.
     */
    private static final String[] TAB_TAGS = {"location", "discovery", "flashdate", "publish", "message", "settings"};
    private static final String[] TAB_LABELS = {"附近", "发现", "闪约", "发布", "消息", "我"};
    private static final Class<?>[] TAB_PAGES = {NearbyMainActivity.class, VideoFindActivity.class,
            GangGingMainActivity.class, null, MessageActivity.class, SettingsActivity.class};
    /**
     * These indices must match positions in the arrays above.
     */
    private static final int TAB_PUBLISH = 3;
    private static final int TAB_MESSAGE = 4;
    private static final int TAB_SETTINGS = 5;
    /**
     * The notice poll period is 60 seconds.
     */
    private static final long NOTICE_PERIOD = 60 * 1000;
    /**
     * A second back press must come within 2000 ms to exit.
     */
    private static final long EXIT_INTERVAL = 2000;

    /**
     * Holds one badge per tab, filled in initTabs; setBadge indexes it by tab position.
     */
    private final TextView[] badges = new TextView[TAB_TAGS.length];
    /**
     * Created with the activity on the main thread, so posted work runs there and may touch views.
     */
    private final Handler handler = new Handler();
    private FrameLayout content;
    private LinearLayout tabBar;
    private UserMediator userMediator;
    private ChatMediator chatMediator;
    private FriendRingMediator friendRingMediator;
    /**
     * Starts at 0, so the first back press always shows the toast instead of exiting.
     */
    private long lastBackTime;
    /**
     * Keeps the last feedback count from MESSAGE_NOTICE broadcasts; the poll adds the notice
     * counts to it for the "me" badge.
     */
    private int feedbackCount;

    /**
     * Push broadcasts are routed like launch intents, and feedback counts go to the "me" badge.
     * Every other registered action (tab-tips update, notice deletion) only refreshes the message
     * badge.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (UserMediator.RECEIVE_PUSH_ACTION.equals(intent.getAction())) {
                handlePush(intent);
            } else if (UserMediator.MESSAGE_NOTICE_ACTION.equals(intent.getAction())) {
                // A broadcast without "num" keeps the previous count.
                feedbackCount = intent.getIntExtra("num", feedbackCount);
                // Shows the feedback count alone, replacing any summed notice count until the next
                // poll adds it back.
                setBadge(TAB_SETTINGS, feedbackCount);
            } else {
                updateTabTips();
            }
        }
    };

    /**
     * Re-posts itself after each run, so it repeats every minute until onDestroy removes it.
     */
    private final Runnable noticePoll = new Runnable() {
        @Override
        public void run() {
            fetchNotice();
            handler.postDelayed(this, NOTICE_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // The application keeps a reference to this activity; onDestroy clears it only if it still
        // points here.
        MainApplication.getInstance().mainActivity = this;
        MediatorManager<?> mediatorManager = MediatorManager.getInstance();
        // Mediators are looked up by name and cast; a missing name leaves a null field that the
        // listener calls below would fail on.
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
        friendRingMediator = (FriendRingMediator) mediatorManager.getMediator("FriendRingMediator");
        // Tabs and badges must exist before the listeners, receiver and poll are attached, since
        // each of them ends in setBadge.
        initTabs();
        chatMediator.setUnreadListener(this);
        chatMediator.setFlowerListener(this);
        friendRingMediator.setCommentListener(this);
        IntentFilter filter = new IntentFilter(UserMediator.UPDATE_TAB_TIPS_ACTION);
        filter.addAction(UserMediator.RECEIVE_PUSH_ACTION);
        filter.addAction(UserMediator.MESSAGE_NOTICE_ACTION);
        filter.addAction(FriendRingMediator.DEL_NOTICE_ACTION);
        registerReceiver(receiver, filter);
        updateTabTips();
        // Posted rather than run, so the first fetch runs after onCreate returns and then every
        // minute.
        handler.post(noticePoll);
        // A launch from a notification carries its push extras on the starting intent.
        handlePush(getIntent());
    }

    private void initTabs() {
        content = (FrameLayout) findViewById(R.id.main_tab_content);
        tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
        // Each tab gets a vertical indicator with its badge above its label; the badge starts
        // hidden.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            LinearLayout indicator = new LinearLayout(this);
            indicator.setOrientation(LinearLayout.VERTICAL);
            indicator.setGravity(Gravity.CENTER);
            indicator.setPadding(0, 12, 0, 12);
            TextView label = new TextView(this);
            label.setText(TAB_LABELS[i]);
            label.setGravity(Gravity.CENTER);
            badges[i] = new TextView(this);
            badges[i].setVisibility(View.GONE);
            indicator.addView(badges[i]);
            indicator.addView(label);
            final int tab = i;
            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(tab);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the bar.
            tabBar.addView(indicator, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        // Opens the first (nearby) tab at start.
        setCurrentTab(0);
    }

    /** Shows a tab's page; the publish tab is not a page but opens the publish menu over the current one. */
    private void setCurrentTab(int tab) {
        // Publish shows the login dialog when offline and the publish menu otherwise, and returns
        // without changing the page or selection.
        if (tab == TAB_PUBLISH) {
            if (userMediator.isOffline()) {
                MyTipsDialog.showLoginTipsDialog(this);
            } else {
                startActivity(new Intent(this, ActionMenuActivity.class));
            }
            return;
        }
        // The tab's activity is started through the local activity manager under the tab's tag,
        // and its window's decor view becomes the page.
        View page = getLocalActivityManager().startActivity(TAB_TAGS[tab], new Intent(this, TAB_PAGES[tab]))
                .getDecorView();
        // Only one page is in the content frame at a time.
        content.removeAllViews();
        content.addView(page, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Marks only the chosen indicator as selected.
        for (int i = 0; i < TAB_TAGS.length; i++) {
            tabBar.getChildAt(i).setSelected(i == tab);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest intent.
        setIntent(intent);
        handlePush(intent);
    }

    /** Hides or shows the bottom tab bar (MessageActivity hides it while it edits its list). */
    public void hideTabHost(boolean hide) {
        tabBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** Opens the screen a push or notification points at; a group that is gone leads to messages. */
    private void handlePush(Intent intent) {
        // The "group" check comes before the FROM check, so a group-over intent switches to
        // messages even without a push type.
        if ("groupover".equals(intent.getStringExtra("group"))) {
            setCurrentTab(TAB_MESSAGE);
            return;
        }
        if (!intent.hasExtra("FROM")) {
            return;
        }
        Intent target = null;
        // A missing FROM is already excluded above; an unknown code falls through to default and
        // opens nothing.
        switch (PushType.fromCode(intent.getIntExtra("FROM", 0))) {
            case MESSAGE:
                // The chat partner is rebuilt from the push extras and handed to the chat screen.
                ChatUserBean chatUser = new ChatUserBean();
                chatUser.setHxId(intent.getStringExtra("hx_id"));
                chatUser.setId(intent.getStringExtra("from_uid"));
                chatUser.setNickname(intent.getStringExtra("from_nickname"));
                chatUser.setGroup(intent.getBooleanExtra("is_group", false));
                target = new Intent(this, ChattingActivity.class);
                target.putExtra("KEY_CHATUSER", chatUser);
                break;
            case MESSAGE_BOX:
                // A message-box push switches tabs here instead of opening a new screen, so target
                // stays null.
                setCurrentTab(TAB_MESSAGE);
                break;
            case VISITOR:
                target = new Intent(this, VisitorActivity.class);
                break;
            case DYNAMIC:
                target = new Intent(this, DynamicDetailActivity.class);
                target.putExtra(DynamicDetailActivity.USER_ID, intent.getStringExtra("uid"));
                target.putExtra(DynamicDetailActivity.DYNAMIC_ID, intent.getStringExtra("did"));
                break;
            case BANNER:
                target = new Intent(this, WebviewActivity.class);
                target.putExtra("url", intent.getStringExtra("url"));
                target.putExtra("title", intent.getStringExtra("title"));
                break;
            case FLOWERTASK:
                target = new Intent(this, FreeFlowerListActivity.class);
                break;
            case ACTLIVE:
                target = new Intent(this, ActionLiveActivity.class);
                target.putExtra(ActionLiveActivity.ACTION_ID, intent.getStringExtra("act_id"));
                break;
            default:
                break;
        }
        // Removing FROM makes a second pass over the same intent stop at the hasExtra check, so
        // the screen is not opened twice.
        intent.removeExtra("FROM");
        if (target != null) {
            startActivity(target);
        }
        // A push may bring new messages, so the message badge is refreshed.
        updateTabTips();
    }

    private void updateTabTips() {
        // Offline users always get 0, which hides the badge.
        setBadge(TAB_MESSAGE, userMediator.isOffline() ? 0 : chatMediator.getUnreadMsgCount());
    }

    private void setBadge(int tab, int count) {
        // Counts above 99 show "99+", e.g. 150; 0 or less hides the badge.
        badges[tab].setText(count > 99 ? "99+" : String.valueOf(count));
        badges[tab].setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /** Asks for new friend-ring notices and passes them on to the "me" tab. */
    private void fetchNotice() {
        // Nothing is fetched while offline, but the poll keeps running and retries a minute later.
        if (userMediator.isOffline()) {
            return;
        }
        // The user id is read on the main thread before the background task starts.
        final String uid = userMediator.getUserId();
        AppUtils.getFramework().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fetch runs on the framework executor, off the main thread.
                    final NewNotice notice = friendRingMediator.fetchNewNotice(uid, "0");
                    Intent intent = new Intent(UserMediator.DYNAMIC_NEW_NOTICE_ACTION);
                    intent.putExtra("dynamicNum", notice);
                    // Other screens get the whole notice object by broadcast.
                    sendBroadcast(intent);
                    // Badge changes go through the main-thread handler because this code runs on
                    // the executor.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The "me" badge sums feedback, visitors and dynamics, e.g. 2 + 3 + 1
                            // shows 6.
                            setBadge(TAB_SETTINGS, feedbackCount + notice.getVisitorCount() + notice.getDynamicCount());
                        }
                    });
                } catch (MCException e) {
                    // A failed fetch only prints the error; the badge keeps its previous value.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onNoreadMsgCountChanged(final int noreadMsgCount) {
        // Posted to the main-thread handler so the badge is changed on the UI thread whatever
        // thread reports the count.
        handler.post(new Runnable() {
            @Override
            public void run() {
                setBadge(TAB_MESSAGE, noreadMsgCount);
            }
        });
    }

    @Override
    public void onChatFlowerReceived(ChatMsg msg) {
        ChatUserBean chatUser = new ChatUserBean();
        chatUser.setHxId(msg.getHxId());
        chatUser.setId(msg.getChatUserId());
        chatUser.setNickname(msg.getNickname());
        Intent intent = new Intent(this, FlowerNoticeActivity.class);
        // The message is cast to FlowerMsg for its flower count, so a chat message of another kind
        // throws ClassCastException here.
        intent.putExtra("INFO", String.format("TA送给了你%s枚红豆", ((FlowerMsg) msg).getFlowerCount()));
        intent.putExtra("REQUEST_TYPE", FlowerNoticeActivity.CHAT_REQUEST);
        intent.putExtra("KEY_CHATUSER", chatUser);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onCommentsFlowerReceived(FriendRingItem item) {
        // The notice screen gets the comment's text, dynamic id and author instead of a chat user.
        Intent intent = new Intent(this, FlowerNoticeActivity.class);
        intent.putExtra("INFO", item.getContent());
        intent.putExtra("REQUEST_TYPE", FlowerNoticeActivity.COMMENT_REQUEST);
        intent.putExtra("DYNAMICID", item.getDynamicId());
        intent.putExtra("UID", item.getUserId());
        intent.putExtra("NICKNAME", item.getNickName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Back is taken here before the tab's page sees it: twice within two seconds leaves the app. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and up events of back are consumed, so the tab's page never receives back;
        // only the up event counts toward exiting.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                long now = System.currentTimeMillis();
                // A press at 1000 ms and one at 2500 ms are 1500 ms apart, under 2000, so the app
                // finishes. A second press at 3500 ms instead re-arms the timer and toasts again.
                if (now - lastBackTime < EXIT_INTERVAL) {
                    finish();
                } else {
                    lastBackTime = now;
                    ToastUtils.showToast("再按一次退出程序", this);
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The poll is stopped and the receiver unregistered before the activity goes, so neither
        // touches destroyed views.
        handler.removeCallbacks(noticePoll);
        unregisterReceiver(receiver);
        chatMediator.setUnreadListener(null);
        // A newer MainActivity may already have registered itself; only our own reference is
        // cleared.
        if (MainApplication.getInstance().mainActivity == this) {
            MainApplication.getInstance().mainActivity = null;
        }
        super.onDestroy();
    }
}
