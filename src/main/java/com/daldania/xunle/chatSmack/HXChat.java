/*
 * Bridges the app's chat screen to the Easemob SDK for text messages. prepareFile logs in and,
 * only on success, registers NewMessageBroadcastReceiver and HXConnectionListener. setChatTarget
 * then picks who send addresses, and cancel clears that choice. send builds one text message,
 * stores it in the local conversation and hands it to the SDK, whose callback reports the result
 * to the ChatStateListener by the caller's msgId. Incoming broadcasts become listener calls built
 * from the "body" attribute that send writes, so both directions rely on that attribute carrying
 * the full message string. release logs out and unregisters the receiver.
 */
package com.daldania.xunle.chatSmack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.belrevex.mobile.android.app.AppUtils;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.mediator.UserMediator;
import com.daldania.xunle.model.chat.AudioPlayer;
import com.daldania.xunle.model.chat.ChatStateListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat backend over the Easemob SDK. A target must be set with setChatTarget before send
 * does anything. Incoming messages and send results go to the listener given to
 * setStateListener.
 */
public class HXChat implements AudioPlayer {
    private static final String TAG = "HXChat";
    /**
     * Written by HXConnectionListener: true after onConnected, false after any onDisconnected.
     */
    public boolean connected;
    private Context context;
    /**
     * Replaced by each send call; the SDK callbacks report by the captured msgId, not by this
     * field.
     */
    private EMMessage pendingMessage;
    /**
     * Null until the first successful login; release unregisters it only when it is set.
     */
    private NewMessageBroadcastReceiver receiver;

    private String userId;
    private String userName;
    /**
     * A non-null chatHxId is the precondition for send; cancel resets it to null.
     */
    private String chatHxId;
    private boolean groupChat;

    private boolean loggedIn;

    /**
     * When null, send results and incoming messages are only logged and otherwise dropped.
     */
    private ChatStateListener messageReceiver;

    public HXChat(Context context) {
        this.context = context;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public String getChatUserId() {
        return userId;
    }

    /**
     * Returns false when there is no chat target or the SDK reports no login. True only means the
     * message was handed to the SDK. The message is added to the local conversation before
     * sending, so it stays there even if sending fails. The outcome arrives later as
     * onMsgStateChanged(msgId, ...) and is dropped when no listener is set.
     */
    @Override
    public boolean send(final long msgId, String msg, int insufficient, int type) {
        boolean result= false;
        DebugLog.logDebug(TAG, "sendMessage curChatHxId : " + chatHxId);
        // Both checks run before anything is built, so a false return leaves the conversation and
        // pendingMessage untouched.
        if (chatHxId == null) {
            return result;
        }
        if (!EMChat.getInstance().isLoggedIn()) {
            return result;
        }
        EMConversation conversation = EMChatManager.getInstance().getConversation(chatHxId);
        pendingMessage = EMMessage.createSendMessage(EMMessage.Type.TXT);
        if (groupChat) {
            pendingMessage.setChatType(EMMessage.ChatType.GroupChat);
            DebugLog.logDebug(TAG, "sendMessage 群聊 : userId" + chatHxId);
        }
        // The raw msg string travels as the "body" attribute; NewMessageBroadcastReceiver reads
        // this attribute back, not the text body.
        pendingMessage.setAttribute("body", msg);
        String content = "";
        // Only the JSON "content" field becomes visible text: for msg {"content":"hi","gift":1}
        // the text body is "hi". A msg that is not JSON logs the exception and gets an empty text
        // body, and so does a JSON object without a content field.
        try {
            content = new JSONObject(msg).optString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextMessageBody txtBody = new TextMessageBody(content);
        // 设置消息body
        pendingMessage.addBody(txtBody);
        pendingMessage.setReceipt(chatHxId);

        // An insufficient value of 0 or less adds nothing more. With type 1, a second text body
        // carries the count (insufficient 3 gives "送给你3枚红豆") and push is forced. Any other type
        // sets em_ignore_notification instead.
        if (insufficient > 0) {
            if (type == 1) {
                TextMessageBody txtBody2 = new TextMessageBody(String.format("送给你%s枚红豆", insufficient));
                pendingMessage.addBody(txtBody2);
                pendingMessage.setReceipt(chatHxId);
                // false 意味着消息不会被推送，true 会推送消息
                pendingMessage.setAttribute("em_force_notification", true);
            } else {
                pendingMessage.setAttribute("em_ignore_notification", true);
            }
        }

        // 把消息加入到此会话对象中
        conversation.addMessage(pendingMessage);
        // 发送消息到服务器，异步调用
        EMChatManager.getInstance().sendMessage(pendingMessage, new EMCallBack() {

            @Override
            public void onSuccess() {
                DebugLog.logDebug(TAG, "sendMessage onSuccess");
                if (messageReceiver != null) {
                    messageReceiver.onMsgStateChanged(msgId, true);
                    DebugLog.logDebug(TAG, "messageReceiver.onMsgStateChanged(msgId, true)");
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                DebugLog.logDebug(TAG, "sendMessage onProgress");
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.logDebug(TAG, "sendMessage onError");
                if (messageReceiver != null) {
                    messageReceiver.onMsgStateChanged(msgId, false);
                }
            }
        });
        return true;
    }

    /**
     * Same as send, but whether the SDK accepted the message is discarded.
     */
    @Override
    public void resend(long msgId, String msg, int redCount, int redType) {
        // Each resend builds and stores a fresh EMMessage, so the conversation gets another copy
        // rather than a retry of the earlier message object.
        send(msgId, msg, redCount, redType);
    }

    @Override
    public void setStateListener(ChatStateListener listener) {
        this.messageReceiver = listener;
    }

    @Override
    public void setChatTarget(String id, String userId, boolean isGroupChat) {
        // The first argument is stored as userId and the second as chatHxId. For example,
        // setChatTarget("42", "hx_42", false) makes send address "hx_42" while getChatUserId
        // returns "42".
        this.userId = id;
        this.groupChat = isGroupChat;
        chatHxId = userId;
    }

    @Override
    public void release() {
        // The receiver is unregistered only in the logout success callback; on a logout error it
        // stays registered and the receiver field keeps its value.
        EMChatManager.getInstance().logout(new EMCallBack() {

            @Override
            public void onSuccess() {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                }
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void cancel() {
        // Only the target is cleared; login, receiver and listener stay, and send returns false
        // until setChatTarget runs again.
        userId = null;
        chatHxId = null;
        groupChat = false;
    }

    @Override
    public boolean isGroupChat() {
        return this.groupChat;
    }

    public String getChatHxId() {
        return chatHxId;
    }

    @Override
    public void prepareFile(String userId, String password) {
        // 调用sdk登陆方法登陆聊天服务器
        DebugLog.logDebug(TAG, "login : curUserId : " + userId);
        // Login runs asynchronously; until onSuccess fires, receiver is null and isLoggedIn keeps
        // its previous value.
        EMChatManager.getInstance().login(userId, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                DebugLog.logDebug(TAG, "onSuccess");
                loggedIn = true;

                // Receiver setup happens only after a successful login; each success creates and
                // registers a new receiver and replaces the field.
                receiver = new NewMessageBroadcastReceiver();
                IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                        .getNewMessageBroadcastAction());
                // Ordered-broadcast priority: receivers with a higher value get the SDK's
                // new-message broadcast first.
                intentFilter.setPriority(5);
                context.registerReceiver(receiver, intentFilter);
                EMChat.getInstance().setAppInited();

                EMChatManager.getInstance().loadAllConversations();
                EMChatManager.getInstance().addConnectionListener(new HXConnectionListener());
            }

            @Override
            public void onProgress(int progress, String status) {
                DebugLog.logDebug(TAG, "onProgress");
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.logDebug(TAG, "onError : " + code);
                // On failure no receiver or connection listener is registered, so this login
                // delivers no incoming messages to the listener.
                loggedIn = false;
            }
        });
    }

    /**
     * Reflects only this object's last login callback; send checks the SDK's own login
     * state instead.
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Turns SDK new-message broadcasts into onRecordUpdated calls. Messages the SDK cannot find
     * by msgid are ignored.
     */
    public class NewMessageBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // For one-to-one messages the sender comes from the broadcast extra; for group
            // messages it is replaced below by the group id from getTo.
            String from = intent.getStringExtra("from");
            // 消息id
            String msgId = intent.getStringExtra("msgid");
            EMMessage message = EMChatManager.getInstance().getMessage(msgId);
            if (message != null) {
                // 如果是群聊消息，获取到group id
                if (message.getChatType() == EMMessage.ChatType.GroupChat) {
                    from = message.getTo();
                    DebugLog.logDebug("NewMessageBroadcastReceiver", "onReceive 群聊消息 : " + from);
                }

                try {
                    // Reads the full string that send stored. If the SDK throws EaseMobException
                    // here, the catch below prints the stack trace and the message is dropped.
                    String msg = message.getStringAttribute("body");
                    DebugLog.logDebug("NewMessageBroadcastReceiver", "新消息来了 : " + msg);
                    if (messageReceiver == null) {
                        DebugLog.logError("NewMessageBroadcastReceiver", "messageReceiver==null");
                    }
                    if (messageReceiver != null) {
                        // Incoming messages are reported with false as the third argument and the
                        // SDK message time in milliseconds as the date.
                        messageReceiver.onRecordUpdated(msg, new Date(message.getMsgTime()), false, from);
                    }
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class HXConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            DebugLog.logDebug(TAG, "HX onConnected======");
            connected = true;
        }

        @Override
        public void onDisconnected(final int error) {
            DebugLog.logDebug(TAG, "HX onDisconnected======");
            connected = false;
            // Only error code -1014 satisfies this condition. That code posts
            // RECEIVE_LOGOUT_ACTION on the UI thread through the context from
            // MainApplication.configureLogging(); every other code only clears connected.
            if (error != -1023 && error == -1014) {
                // 帐号在其他设备登陆
                AppUtils.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        MainApplication.configureLogging().sendBroadcast(
                                new Intent(UserMediator.RECEIVE_LOGOUT_ACTION));
                    }
                });
            }
        }
    }

}
