/*
 * Shows the current user's chat sessions as a list, newest first, and lets the user open, delete
 * or bulk-manage them. The historyList field is the shared model. initMessageListView fills it and
 * attaches ChatHistoryListAdapter, chatHistoryRefresh reloads it from ChatMediator on resume and
 * on ACTION_MESSAGE_UPDATE broadcasts, and onMsgReceiver moves one session to the top when a
 * message arrives. A management mode shows per-row checkboxes whose position-keyed selection lives
 * in the adapter, so every change to list order or length is followed by initSelect. The receiver
 * is registered in onResume and unregistered in onPause, and the message listener is set in
 * onCreate and cleared in onDestroy.
 */
package com.daldania.xunle.view.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldania.xunle.R;
import com.daldania.xunle.mediator.ChatMediator;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatRecord;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.view.AbstractActivity;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.action.ActionDynamicActivity;
import com.daldania.xunle.view.setting.SettingPersonalActivity;
import com.daldania.xunle.view.setting.friends.FriendsActivity;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends AbstractActivity implements View.OnClickListener, ChatMediator.MsgReceiverListener {
    /**
     * Broadcast action that makes this screen reload its whole session list through
     * chatHistoryRefresh while it is resumed.
     */
    public static final String ACTION_MESSAGE_UPDATE = "com.daldania.xunle.MESSAGE_UPDATE";
    /**
     * Kept so the anonymous listeners and dialog builders can reach the activity without writing
     * MessageActivity.this.
     */
    private final Context context = this;
    private ChatMediator chatMediator;
    private ListView messageListView;
    private ChatHistoryListAdapter historyListAdapter;
    private List<ChatRecord> historyList;
    private UserMediator userMediator;
    private TextView titleView;
    private LinearLayout connectLayout;
    private RelativeLayout manageLayout;
    private CheckBox allCheckbox;
    /**
     * Declared as a CheckBox and used as a button: its checked state and clickability are switched
     * together to show whether any row is selected.
     */
    private CheckBox deleteButton;
    private TextView ignoreTextView;
    private TextView manageTextView;
    private MessageBroadcastReceiver messageBroadcastReceiver;
    private static final String TAG = "MessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_activity);
        // Mediators must be fetched before initMessageListView, and views found before listeners
        // are bound, so this order is required.
        initMediator();
        initView();
        initMessageListView();
        bindListener();
        // From here on onMsgReceiver may be called; onDestroy clears the listener again.
        chatMediator.setMsgReceiverListener(this);
    }

    private void bindListener() {
        allCheckbox.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    private void initMediator() {
        userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
        chatMediator = (ChatMediator) mediatorManager.getMediator("ChatMediator");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume because onPause unregisters it, so each resumed period has
        // exactly one receiver.
        registerBroadcast();
        chatHistoryRefresh();
        titleView.setText("消息" + "");
    }

    /**
     * 刷新"忽略未读"/"管理"按钮
     */
    private void refreshLeftButton() {
        // While unread messages exist, the ignore button replaces the manage button and management
        // mode is forced off, because passing true to showManageLayout exits it.
        if (chatMediator.getUnreadMsgCount() > 0) {
            ignoreTextView.setVisibility(View.VISIBLE);
            manageTextView.setVisibility(View.GONE);
            showManageLayout(true);
        } else {
            manageTextView.setVisibility(View.VISIBLE);
            ignoreTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 消息记录刷新
     */
    private void chatHistoryRefresh() {
        // The list is refilled in place rather than reassigned, so historyList stays the same
        // object that was handed to the adapter.
        List<ChatRecord> myChatRecordList = chatMediator.loadSessionList(userMediator.getUserId());
        if (historyList == null) {
            historyList = new ArrayList<ChatRecord>();
        }
        historyList.clear();
        if (myChatRecordList != null) {
            for (ChatRecord userChatRecord : myChatRecordList) {
                historyList.add(userChatRecord);
            }
        }
        if (historyListAdapter == null) {
            historyListAdapter = new ChatHistoryListAdapter(this, historyList, messageListView);
            // Selection is keyed by position, so it is rebuilt after every reload to match the new
            // rows.
            historyListAdapter.initSelect();//初始化选择状态
        } else {
            historyListAdapter.initSelect();
            historyListAdapter.notifyDataSetChanged();
        }
        refreshLeftButton();
    }

    @Override
    protected void onDestroy() {
        // Stops the mediator from calling onMsgReceiver on a destroyed activity.
        chatMediator.setMsgReceiverListener(null);
        super.onDestroy();
    }

    public void OnIgnoreUnreadedClick(View view) {
        // Clears the session state for the current user, then reloads the list so the unread
        // markers disappear.
        chatMediator.removeSession(userMediator.getCurrentUser().getUserId());
        chatHistoryRefresh();
        view.setVisibility(View.GONE);
        manageTextView.setVisibility(View.VISIBLE);
    }

    public void OnManageClick(View view) {
        // Toggles the mode: if checkboxes are showing, passing true leaves management mode,
        // otherwise passing false enters it.
        showManageLayout(historyListAdapter.isCheckBoxShow);
    }

    /**
     * The flag is inverted from its name: true hides the checkboxes and the manage bar, and false
     * enters management mode.
     */
    public void showManageLayout(boolean show) {
        if (show) {
            manageTextView.setText("管理");
            historyListAdapter.isCheckBoxShow = false;
            historyListAdapter.notifyDataSetChanged();
            manageLayout.setVisibility(View.GONE);
            // The screen may be hosted inside MainActivity's tabs, and the tab bar is shown again
            // when management ends.
            if (getParent() instanceof MainActivity) {
                ((MainActivity) getParent()).hideTabHost(false);
            }
        } else {
            // Selection is cleared on entry, so the delete button starts unclickable and
            // unchecked.
            historyListAdapter.initSelect();
            manageTextView.setText("完成");
            historyListAdapter.isCheckBoxShow = true;
            historyListAdapter.notifyDataSetChanged();
            // The tab bar is hidden while managing, so the manage bar at the bottom takes its
            // place.
            if (getParent() instanceof MainActivity) {
                ((MainActivity) getParent()).hideTabHost(true);
            }
            manageLayout.setVisibility(View.VISIBLE);
            deleteButton.setClickable(false);
            deleteButton.setChecked(false);
        }
    }

    public void OnPushConfigClick(View view) {
        Intent intent = new Intent(this, SettingPersonalActivity.class);
        startActivity(intent);
    }

    private void initView() {
        connectLayout = (LinearLayout) findViewById(R.id.connectLayout);
        manageLayout = (RelativeLayout) findViewById(R.id.manage_layout);
        allCheckbox = (CheckBox) findViewById(R.id.all_checkbox);
        deleteButton = (CheckBox) findViewById(R.id.delete_button);
        manageLayout.setVisibility(View.GONE);
        messageListView = (ListView) findViewById(R.id.messageListView);
        titleView = (TextView) findViewById(R.id.titleView);
        ignoreTextView = (TextView) findViewById(R.id.ignore_textview);
        manageTextView = (TextView) findViewById(R.id.manage_textview);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The row position indexes historyList directly, so the list and the adapter must
                // stay in the same order.
                StartChattingActivity(arg2);
            }
        });
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The record is captured now, so the dialog deletes this entry even if the list
                // changes before the user picks an item.
                final ChatRecord userChatHistory = (ChatRecord) (arg0.getItemAtPosition(arg2));
                new AlertDialog.Builder(context)
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (userChatHistory != null) {
                                    // The row is removed locally first and the adapter refreshed,
                                    // then the stored session box is cleared through the mediator.
                                    historyList.remove(userChatHistory);
                                    historyListAdapter.notifyDataSetChanged();
                                    if (userChatHistory != null) {
                                        chatMediator.clearSessionBox(userChatHistory.getUserId(), userChatHistory.getSessionId(), userChatHistory.isGroup());
                                    }
                                }

                            }
                        })
                        .create()
                        .show();
                return true;
            }
        });
    }

    private void initMessageListView() {
        User user = userMediator.getCurrentUser();
        // Without a current user no list or adapter is created here.
        if (user != null) {
            historyList = chatMediator.loadSessionList(user.getUserId());
            historyListAdapter = new ChatHistoryListAdapter(this, historyList, messageListView); // 创建列表适配器
            historyListAdapter.setOnCheckedAllListener(new ChatHistoryListAdapter.OnCheckedAllListener() {//监听全选
                @Override
                public void onCheckedAllCallBack(boolean isChecked) {
                    // Called by the adapter when the selection changes: it mirrors the
                    // all-selected state, then counts the selected positions to decide whether
                    // deleting is possible.
                    allCheckbox.setChecked(isChecked);
                    int num = 0;
                    for (int i = 0; i < historyList.size(); i++) {
                        if (historyListAdapter.getIsSelected().get(i)) {
                            num += 1;
                        }
                    }
                    // With zero rows selected the delete button is made unclickable and unchecked;
                    // one or more selected rows enable it.
                    if (num == 0) {
                        deleteButton.setClickable(false);
                        deleteButton.setChecked(false);
                    } else {
                        deleteButton.setClickable(true);
                        deleteButton.setChecked(true);
                    }
                }
            });
            messageListView.setAdapter(historyListAdapter);
        }
    }

    private void StartChattingActivity(int position) {
        ChatRecord chatHistory = historyList.get(position);
        // These three session ids stand for boxes rather than people and open their own screens.
        // Any other id opens a one-to-one chat built from the record.
        if (chatHistory.getSessionId().equals("sendBox")) {
            startActivity(new Intent(this, ChatSayHiToListActivity.class));
        } else if (chatHistory.getSessionId().equals("receiveBox")) {
            startActivity(new Intent(this, ChatSayHiFromListActivity.class));
        } else if (chatHistory.getSessionId().equals("systemBox")) {
            startActivity(new Intent(context, ActionDynamicActivity.class));
        } else {
            Intent intent = new Intent(this, ChattingActivity.class);
            // A regular session opens ChattingActivity with a ChatUserBean built from the record,
            // converting the stored level through VIPLevel.fromValue.
            intent.putExtra("KEY_CHATUSER", new ChatUserBean(chatHistory.getHxId(), chatHistory.getSessionId(), chatHistory.getChatUserAvatar(), chatHistory.getName(),
                    chatHistory.getAuthStatus(), VIPLevel.fromValue(chatHistory.getLevel()), chatHistory.isGroup()));
            startActivity(intent);
        }
    }

    @Override
    public void onMsgReceiver(final ChatMsg msg) {
        // A null message is dropped without touching the list or the buttons.
        if (msg == null)
            return;
        // The list and views are changed only on the UI thread, because the callback can arrive
        // from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String chatRoomid = "";
                // A group message is keyed by its group id and a one-to-one message by the other
                // user's id, and that key is the session id looked up below.
                chatRoomid = (!msg.isGroup()) ? msg.getChatUserId() : msg.getGroupId();
                // Say-hi and system messages are filed under the box sessions.
                if (ChatMediator.INBOX_TYPE.equalsIgnoreCase(chatRoomid)) {
                    chatRoomid = ChatMediator.RECEIVE_BOX;
                } else if (ChatMediator.SYSTEM_TYPE.equalsIgnoreCase(chatRoomid)) {
                    chatRoomid = ChatMediator.SYSTEM_BOX;
                }
                // If the mediator has no session for this key, the list is left unchanged, but the
                // unread buttons are still refreshed.
                ChatRecord chatHistory = chatMediator.getSession(msg.getUserId(), chatRoomid);
                if (historyList != null && chatHistory != null) {
                    // Any existing entry with the same user id and session id is removed before the
                    // fresh record is inserted at the top, so each session appears once, newest
                    // first. The break matters: continuing the for-each after remove would throw
                    // ConcurrentModificationException.
                    for (ChatRecord tmp : historyList) {
                        if (chatHistory.getUserId().equals(tmp.getUserId())
                                && chatHistory.getSessionId()
                                .equals(tmp.getSessionId())) {
                            historyList.remove(tmp);
                            break;
                        }
                    }
                    historyList.add(0, chatHistory);
                    // The move shifts positions, so the position-keyed selection is reset.
                    historyListAdapter.initSelect();
                    historyListAdapter.notifyDataSetChanged();
                }
                // A new message may change the unread count, so the ignore/manage buttons are
                // re-evaluated after every message.
                refreshLeftButton();
            }
        });
    }

    public void OnFriendClick(View view) {
        Intent intent = new Intent(context, FriendsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_checkbox: {
                // CompoundButton toggles itself before onClick runs, so this line restores the
                // previous state. For example, clicking an unchecked box ends here unchecked and
                // calls checkAll(true), and the adapter's all-checked listener then updates the
                // box.
                allCheckbox.setChecked(!allCheckbox.isChecked());
                historyListAdapter.checkAll(!allCheckbox.isChecked());
                break;
            }
            case R.id.delete_button: {
                // The loop walks backwards so each removal only shifts rows already visited. With
                // rows 1 and 3 of 5 selected, row 3 goes first and row 1 stays at index 1, whereas
                // a forward loop would hit the wrong row after the first removal.
                for (int i = historyList.size() - 1; i >= 0; i--) {
                    // getIsSelected is keyed by the position before any removal, which stays valid
                    // only because the loop runs backwards.
                    if (historyListAdapter.getIsSelected().get(i)) {
                        ChatRecord userChatHistory = historyList.get(i);
                        historyList.remove(i);
                        if (userChatHistory != null) {
                            chatMediator.clearSessionBox(userChatHistory.getUserId(), userChatHistory.getSessionId(), userChatHistory.isGroup());
                        }
                    }
                }
                // After deleting, the selection, the all-checkbox and the delete button are reset
                // to the nothing-selected state before the rows are redrawn.
                historyListAdapter.initSelect();
                allCheckbox.setChecked(false);
                deleteButton.setClickable(false);
                deleteButton.setChecked(false);
                historyListAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with registerBroadcast in onResume, so broadcasts are ignored while the
        // screen is not in the foreground.
        unRegisterBroadcast();
    }

    private void registerBroadcast() {
        messageBroadcastReceiver = new MessageBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_MESSAGE_UPDATE);

        registerReceiver(messageBroadcastReceiver, intentFilter);
    }

    private void unRegisterBroadcast() {
        unregisterReceiver(messageBroadcastReceiver);
    }

    public class MessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with this action reloads the whole list from the mediator instead of
            // applying the change.
            if (intent.getAction().equalsIgnoreCase(ACTION_MESSAGE_UPDATE)) {
                chatHistoryRefresh();
            }
        }

    }


    /**
     * 特效: 消息页面的位置
     */
    public void setSpecialEffect(boolean isHaveEffectTab) {
        if (!isHaveEffectTab) {
            messageListView.setSelection(0);
        } else {
            int pos = -1;
            // The loop stops once pos is set, so the first match wins: with unread counts 0, 0, 3,
            // 1 it selects position 2.
            for (int j = 0; j < historyList.size() && pos < 0; ++j) {
                ChatRecord tmp = historyList.get(j);
                if (tmp.getUnreadCount() > 0) {
                    pos = j;
                }
            }
            // If no session has unread messages, the scroll position is left where it was.
            if (pos >= 0) {
                messageListView.setSelection(pos);
            }
        }
    }

}
