/*
 * Coordinates one-to-one chat, group chat and box-style chat for the signed-in user. Outgoing
 * messages are built here, signed with an MD5 key and handed to the AudioPlayer transport.
 * Incoming payloads arrive through the ChatStateListener callbacks, where they are verified,
 * filtered and routed. Every stored message also updates a per-session ChatRecord row (preview,
 * time, unread count) in ChatRecordDao, while message bodies live in ChatMsgDao. The chat target
 * set by setChatUser is kept in the AudioPlayer and read back through getChatUserId by the
 * signing, flower and remote calls, so setChatUser must run before them. Listeners registered
 * through the setters receive unread totals, new messages and send results.
 */
package com.daldania.xunle.mediator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.belrevex.mobile.android.app.AppUtils;
import com.belrevex.mobile.core.log.api.Trace;
import com.daldania.xunle.MainApplication;
import com.daldania.xunle.R;
import com.daldania.xunle.cache.BlacklistCache;
import com.daldania.xunle.cache.BlockNoticeGroupCache;
import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.core.MCException;
import com.daldania.xunle.core.ServiceUtils;
import com.daldania.xunle.emoji.EmojiLookup;
import com.daldania.xunle.model.VIPLevel;
import com.daldania.xunle.model.cache.ListCacheStore;
import com.daldania.xunle.model.chat.AudioMsg;
import com.daldania.xunle.model.chat.AudioPlayer;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.ChatMsg.FromOrTo;
import com.daldania.xunle.model.chat.ChatMsg.MessageState;
import com.daldania.xunle.model.chat.ChatMsgDao;
import com.daldania.xunle.model.chat.ChatRecord;
import com.daldania.xunle.model.chat.ChatRecordDao;
import com.daldania.xunle.model.chat.ChatService;
import com.daldania.xunle.model.chat.ChatStateListener;
import com.daldania.xunle.model.chat.ChatStatusChecker;
import com.daldania.xunle.model.chat.ChatUser;
import com.daldania.xunle.model.chat.ChatUserBean;
import com.daldania.xunle.model.chat.ChatUserDao;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.LocationMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.chat.UnreadCountListener;
import com.daldania.xunle.model.chat.VideoMsg;
import com.daldania.xunle.model.flower.ChatFlowerListener;
import com.daldania.xunle.model.group.GroupCreateStatus;
import com.daldania.xunle.model.group.GroupInfo;
import com.daldania.xunle.model.group.GroupNotice;
import com.daldania.xunle.model.group.GroupNoticeType;
import com.daldania.xunle.model.user.User;
import com.daldania.xunle.model.user.UserSession;
import com.daldania.xunle.push.PushType;
import com.daldania.xunle.service.IChatUserInfoManagementService;
import com.daldania.xunle.service.IXunleAlarmMonitorService;
import com.daldania.xunle.util.BitmapUtil;
import com.daldania.xunle.util.CryptoUtil;
import com.daldania.xunle.util.DateUtil;
import com.daldania.xunle.util.FilePathCache;
import com.daldania.xunle.util.ImageUrlUtil;
import com.daldania.xunle.util.MediaInfoDownloader;
import com.daldania.xunle.util.Md5Utils;
import com.daldania.xunle.util.NumberUtils;
import com.daldania.xunle.util.StringUtil;
import com.daldania.xunle.util.media.AudioUtils;
import com.daldania.xunle.view.MainActivity;
import com.daldania.xunle.view.chat.ChattingActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Level;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance ties the transport, the DAOs and the UI listeners together. Each listener field
 * starts null, and every notification path checks it before calling, so a screen can unregister by
 * passing null to the matching setter.
 */
public class ChatMediator implements ChatStateListener {
    /**
     * The box ids are session ids for synthetic sessions stored beside real chats. INBOX and
     * INBOX_TYPE hold the same value. SYSTEM_TYPE and INBOX_TYPE are compared, ignoring case,
     * against a message's chat user id to tell system and inbox payloads apart from normal chat in
     * onRecordUpdated.
     */
    public static final String INBOX = "inbox";
    public static final String SYSTEM_TYPE = "system";
    public static final String RECEIVE_BOX = "receiveBox";
    public static final String SEND_BOX = "sendBox";
    public static final String ACTIVITY_BOX = "activityBox";
    public static final String SYSTEM_BOX = "systemBox";
    public static final String INBOX_TYPE = "inbox";
    public static final String GROUP_TYPE = "group";
    private static final Trace log = Trace.register(ChatMediator.class);
    /**
     * Set from outside. close() finishes this activity when it is set and does nothing otherwise.
     */
    public ChattingActivity chattingActivity;
    private final String tag = "ChatMediator";
    private UnreadCountListener unreadListener;
    private UserSession userManager;
    private ChatService chatRemote;
    private ChatRecordDao chatDb;
    /**
     * Transport and holder of the current chat target. getChatUserId() and isGroupChat() read back
     * what setChatUser stored, and the signing, flower and remote helpers all use that value.
     */
    private AudioPlayer chatSession;
    private ChatListener chatListener;
    private ChatUserDao chatUserStore;
    /**
     * Remembers every message key that verifyMsgKey has accepted. A later payload carrying a key
     * already present here fails verification even if its hash matches.
     */
    private ChatStatusChecker msgKeyCache;
    private ChatFlowerListener flowerListener;
    /**
     * Set only by setChatUser. newOutgoingMsg, newFlowerMsg and newMediaMsg dereference it without
     * a check, so they need a chat user to be set first.
     */
    private ChatUserBean chatUser;
    /**
     * Looked up lazily on the first notification, then reused.
     */
    private NotificationManager notificationManager;
    private MsgReceiverListener msgReceiverListener;
    private ChatMsgDao chatMsgStore;
    /**
     * Overwritten by each showNotification call; it only ever holds the intent of the latest
     * notification.
     */
    private PendingIntent pendingIntent;

    /**
     * Does only the wiring and sets no listeners. The session cache becomes the remote service's
     * callback. Registering this object as the transport's state listener makes onRecordUpdated
     * and onMsgStateChanged the entry points for incoming data and send results.
     */
    public ChatMediator(
            AudioPlayer chatSession,
            ChatService chatRemote,
            UserSession userManager,
            ChatRecordDao chatDb,
            ChatMsgDao chatMsgStore,
            ChatStatusChecker msgKeyCache,
            ChatUserDao chatUserStore,
            ListCacheStore sessionCache) {
        this.chatSession = chatSession;
        this.userManager = userManager;
        this.chatRemote = chatRemote;
        this.chatRemote.setSessionCallback(sessionCache);
        this.chatDb = chatDb;
        this.chatMsgStore = chatMsgStore;
        this.msgKeyCache = msgKeyCache;
        this.chatUserStore = chatUserStore;
        chatSession.setStateListener(this);

        DebugLog.logDebug("MC", "init ChatMediator");
    }

    /**
     * Finishes the chatting activity if one was assigned. The reference itself is left in place.
     */
    public void close() {
        if (chattingActivity != null) {
            chattingActivity.finish();
        }

    }

    public void setMsgReceiverListener(MsgReceiverListener chatMessageReceiver) {
        this.msgReceiverListener = chatMessageReceiver;
    }

    public void setChatListener(ChatListener chatListener) {
        this.chatListener = chatListener;
    }

    public void setUnreadListener(UnreadCountListener unreadListener) {
        this.unreadListener = unreadListener;
    }

    public void setFlowerListener(ChatFlowerListener flowerListener) {
        this.flowerListener = flowerListener;
    }

    /**
     * Returns 0 when nobody is signed in; otherwise returns the total unread count that chatDb
     * keeps across all sessions of the current user.
     */
    public int getUnreadMsgCount() {
        User currentUser = userManager.getCurrentUser();
        if (currentUser != null) {
            return chatDb.getUnreadCount(currentUser.getUid());
        }
        return 0;
    }

    /**
     * Straight pass-through to the message DAO. The paging arguments and the blob flag are
     * forwarded unchanged.
     */
    public List<ChatMsg> loadMessages(String chatUserId, String sessionId, int startIndex, int count, boolean blob) {
        return chatMsgStore.loadMessages(chatUserId, sessionId, startIndex, count, blob);
    }

    public int countMessages(String chatUserId, String sessionId, boolean blob) {
        return chatMsgStore.countMessages(chatUserId, sessionId, blob);
    }

    /**
     * Brings local flower messages that still have no reply up to date with the server. It gathers
     * their cost ids, makes one remote query, and writes each returned status back to the matching
     * local message. Remote failures propagate as MCException, while a malformed response is only
     * printed.
     */
    public void syncFlowerReplyStates(String chatUserId) throws MCException {
        List<ChatMsg> flowerMsgs = chatMsgStore.findMessages(chatUserId, MessageType.FLOWER_MESSAGE, ChatMsg.ReplyState.NOREPLY);
        if (flowerMsgs != null && flowerMsgs.size() > 0) {
            List<String> msgKeys = new ArrayList<String>();
            Map<String, FlowerMsg> flowerMsgMap = new HashMap<String, FlowerMsg>();
            for (ChatMsg msg : flowerMsgs) {
                FlowerMsg flowerMsg = (FlowerMsg) msg;
                // The map key combines the chat user id with the cost id. For example, user "u9"
                // and cost id "c1" give "u9_c1", so the server's "id" field must equal the cost id
                // for a lookup to hit.
                flowerMsgMap.put(
                        new StringBuilder()
                                .append(chatUserId)
                                .append("_")
                                .append(flowerMsg.getCostId())
                                .toString(), flowerMsg);
                msgKeys.add(flowerMsg.getCostId());
            }
            // All cost ids go in one call. The reply is read as a JSON array of objects, each with
            // an "id" and a "status" field.
            String rs = this.chatRemote.queryFlowerStates(chatUserId,
                    msgKeys.toArray(new String[msgKeys.size()]));
            try {
                JSONArray array = new JSONArray(rs);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject replyObj = array.getJSONObject(i);
                    String msgKey = replyObj.optString("id");
                    // parseIntSafe turns the status text into an int; what it returns for empty or
                    // non-numeric text decides which case below applies.
                    int replyState = NumberUtils.parseIntSafe(replyObj.optString("status"));
                    FlowerMsg flowerMsg = flowerMsgMap.get(new StringBuilder()
                            .append(chatUserId)
                            .append("_")
                            .append(msgKey)
                            .toString());
                    if (flowerMsg != null) {
                        // Status 0, 1 and 2 map to NOREPLY, COLLECTED and OVERDUE. Any other
                        // status leaves the reply state unchanged, but the message is still
                        // written back through updateMsg.
                        switch (replyState) {
                            case 0:
                                flowerMsg.setReplyState(ChatMsg.ReplyState.NOREPLY);
                                break;
                            case 1:
                                flowerMsg.setReplyState(ChatMsg.ReplyState.COLLECTED);
                                break;
                            case 2:
                                flowerMsg.setReplyState(ChatMsg.ReplyState.OVERDUE);
                                break;
                            default:
                                break;
                        }
                        chatMsgStore.updateMsg(flowerMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes the local session row and its messages, then pushes the new unread total to
     * listeners. Two box ids need extra work: SEND_BOX also removes its box messages, and
     * RECEIVE_BOX starts a background thread that clears the remote records. It returns the value
     * from chatDb.deleteSession.
     */
    public long clearSessionBox(String currentUserId, String sessionId, boolean rmSession) {
        long result = this.chatDb.deleteSession(currentUserId, sessionId);
        this.chatMsgStore.deleteMessages(currentUserId, sessionId, rmSession);
        this.notifyMsgChanged(null);
        // This runs after notifyMsgChanged, so listeners see the unread count before the send-box
        // messages are gone. Both checks ignore case.
        if (sessionId.equalsIgnoreCase(SEND_BOX)) {
            chatMsgStore.deleteSendBoxMsgs(currentUserId);
        }
        if (sessionId.equalsIgnoreCase(RECEIVE_BOX)) {
            (new ClearRemoteThread()).start();
        }
        return result;
    }

    public List<ChatRecord> loadSessionList(String userId) {
        return this.chatDb.loadSessions(userId);
    }

    public ChatRecord getSession(String currentUserId, String sessionId) {
        return this.chatDb.getSession(currentUserId, sessionId);
    }

    /**
     * Local removal happens first and synchronously, followed by an immediate unread-count
     * refresh. The remote session and its messages are then deleted on a SessionSyncThread, with
     * the user id passed in as the session id.
     */
    public void removeSession(String userId) {
        this.chatDb.removeUserSessions(userId);
        this.notifyMsgChanged(null);
        new ChatMediator.SessionSyncThread(userId).start();
    }

    /**
     * Stores the bean for the message builders and copies its id, chat id and group flag into the
     * transport. The transport's getChatUserId() then returns this id for signing, flower and
     * remote calls until the next call here.
     */
    public void setChatUser(ChatUserBean chatUser) {
        this.chatUser = chatUser;
        this.chatSession.setChatTarget(chatUser.getId(), chatUser.getHxId(), chatUser.isGroup());
    }

    /**
     * Marks the session read in chatDb before notifying, so the total that listeners receive
     * already leaves this session's unread messages out.
     */
    public void updateSession(String currentUserId, String sessionId) {
        this.chatDb.markRead(currentUserId, sessionId);
        this.notifyMsgChanged(null);
    }

    /**
     * Cancels whatever the transport is currently doing. The chat target and the listeners are
     * kept.
     */
    public void resetConnection() {
        this.chatSession.cancel();
    }

    /**
     * Sends flowers to the current chat target through the server and then fills in the
     * server-issued fields. The reply must carry beans, msgid, rsa_key and is_force_gift. The new
     * bean balance is saved to the current user before the message is returned. Malformed JSON
     * becomes MCException(4).
     */
    public FlowerMsg sendFlower(FlowerMsg flowerMsg) throws MCException {
        String rs = this.chatRemote.sendFlower(
                this.userManager.getCurrentUser().getUid(),
                this.chatSession.getChatUserId(),
                flowerMsg.getFlowerCount(),
                flowerMsg.getColorCode());

        try {
            JSONObject jsonObject = new JSONObject(rs);
            int currentBeans = NumberUtils.parseIntSafe(jsonObject.optString("beans"));
            String msgKey = jsonObject.optString("msgid");
            String costKey = jsonObject.optString("rsa_key");
            int forceGift = NumberUtils.parseIntSafe(jsonObject.optString("is_force_gift"));
            User currentUser = this.userManager.getCurrentUser();
            currentUser.setBeans(currentBeans);
            this.userManager.saveUser(currentUser);
            // msgid becomes the cost id and rsa_key is stored as-is. buildAndSend later signs with
            // both, so they must be set before the flower message is sent.
            flowerMsg.setCostId(msgKey);
            flowerMsg.setRsaKey(costKey);
            flowerMsg.setForceGift(forceGift);
            // The sign date is the last underscore-separated part of the decrypted rsa_key. The
            // signature built in signMsgJson uses the same value, which keeps the two in step.
            flowerMsg.setSignDate(this.extractDate(costKey));
            return flowerMsg;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }
    }

    // last "_"-separated segment of the decrypted cost key
    private String extractDate(String costKey) {
        String realCostKey = CryptoUtil.decrypt(costKey);
        String[] splited = realCostKey.split("_");
        // Example: a decrypted value of "a_b_T" splits into three parts and yields "T". Without
        // any underscore, the whole decrypted string comes back.
        return splited[splited.length - 1];
    }

    /**
     * Text-style send path. The server approves the content first, the message is then stored
     * locally, and only then handed to the transport. It returns null when the server rejects the
     * content. The final delivered or failed state arrives later through onMsgStateChanged, using
     * the row id stored here.
     */
    public ChatMsg sendChatMessage(ChatMsg chatMsg, MessageType messageType,
                                   String message) throws MCException {
        boolean result = false;
        // The content check comes before anything is stored, so a rejected message is saved only
        // as FAILED and never reaches the transport.
        try {
            result = this.chatRemote.checkMessage(this.userManager.getCurrentUser().getUid(),
                    this.chatSession.getChatUserId(), message,
                    messageType);
        } catch (MCException e) {
            // A check that throws still leaves a FAILED copy in local storage and in the session
            // preview. The exception is then rethrown to the caller.
            chatMsg.setMessageState(MessageState.FAILED);
            saveAndNotify(chatMsg, false);
            throw e;
        }
        if (!result) {
            chatMsg.setMessageState(MessageState.FAILED);
            saveAndNotify(chatMsg, false);
            // The FAILED row stays stored, but the caller gets null instead of the message.
            chatMsg = null;
        } else {
            // Sender profile fields are added first, then the key and date from signMsgJson.
            // Non-flower messages always sign with cost id "0" and no server key.
            JSONObject json = appendUserInfo(chatMsg.toJson());
            JSONObject newJson = this.signMsgJson(json, "0", null);
            chatMsg.setMessageState(MessageState.SENDING);

            // Saving first provides the row id that the transport echoes back in
            // onMsgStateChanged, which uses it to update the state.
            long id = saveAndNotify(chatMsg, false);
            boolean succeed = this.chatSession.send(
                    id, newJson.toString(), 0, 0);
            // A false return means the transport did not accept the send. Both the in-memory
            // object and the stored row are switched to FAILED right away.
            if (!succeed) {
                chatMsg.setMessageState(MessageState.FAILED);
                this.updateSendState(id, MessageState.FAILED);
            }
        }
        return chatMsg;
    }

    /**
     * Collects the flowers from the current chat target. It saves the new bean and integral totals
     * on the user, marks the local flower records collected, and returns integral_single from the
     * reply. JSON errors become MCException(4); remote errors propagate.
     */
    public int collectFlowerReward() throws MCException {
        String rs = this.chatRemote.collectFlowers(this.userManager.getCurrentUser().getUid(),
                this.chatSession.getChatUserId());

        try {
            JSONObject jsonObject = new JSONObject(rs);
            int currentBeans = NumberUtils.parseIntSafe(jsonObject.optString("beans"));
            int integral = NumberUtils.parseIntSafe(jsonObject.optString("integral"));
            int integralTotal = NumberUtils.parseIntSafe(jsonObject.optString("integral_single"));
            User currentUser = this.userManager.getCurrentUser();
            currentUser.setBeans(currentBeans);
            currentUser.setIntegral(integral);
            this.userManager.saveUser(currentUser);
            // Both the session-level flower flag and every stored message's reply state are set to
            // COLLECTED, for the current user and chat target pair.
            this.chatDb.markFlowersCollected(this.userManager.getCurrentUser().getUid(),
                    this.chatSession.getChatUserId());
            this.chatMsgStore.updateReplyState(this.userManager.getCurrentUser().getUid(),
                    this.chatSession.getChatUserId(), ChatMsg.ReplyState.COLLECTED);
            return integralTotal;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new MCException(4);
        }

    }

    /**
     * Uses the transport's isGroupChat() as the boolean that getLatestMsgKeyFor receives as blob.
     */
    public String getLatestMsgId() {
        return this.chatMsgStore.getLatestMsgKey(this.userManager.getCurrentUser().getUid(),
                this.chatSession.getChatUserId(), this.chatSession.isGroupChat());
    }

    public String getLatestMsgKeyFor(boolean blob, String chatUserId) {
        return this.chatMsgStore.getLatestMsgKey(this.userManager.getCurrentUser().getUid(),
                chatUserId, blob);
    }

    /**
     * Deletes the messages before the session row, then rebuilds the send-box preview. It always
     * returns true; DAO errors are not caught here.
     */
    public boolean deleteSessionMessages(String chatUserId) throws MCException {
        this.chatMsgStore.deleteMessages(this.userManager.getCurrentUser().getUid(), chatUserId, false);
        this.chatDb.deleteSession(this.userManager.getCurrentUser().getUid(), chatUserId);
        this.updateSendBox();
        return true;
    }

    /**
     * Resets the system box to an empty preview with zero unread and the current time. The row is
     * created if missing and updated in place otherwise.
     */
    public void updateSystemBox() {
        ChatRecord session = this.newSession();
        session.setSessionId(SYSTEM_BOX);
        session.setName(MainApplication.configureLogging().getResources()
                .getString(R.string.chat_actiondyna));
        session.setUnreadCount(0);
        session.setPreview("");
        session.setUpdateTime(new Date());
        if (!this.chatDb.hasSession(session.getUserId(), SYSTEM_BOX)) {
            this.chatDb.addSession(session);
        } else {
            this.chatDb.updateBoxSession(session.getName(), session.getUserId(), SYSTEM_BOX,
                    session.getPreview(), 0, session.getUpdateTime());
        }
    }

    /**
     * Rebuilds the send-box preview from the first send-box conversation that findByType returns.
     * Type 1 gives the video-verification invite text and any other type the greeting text, with
     * the conversation's time. With no conversations, the preview is empty and the time is now.
     */
    private void updateSendBox() {
        List<ChatConversation> sentList = this.chatMsgStore.findByType(MessageType.SENDBOX_MESSAGE.getValue());
        ChatRecord session = this.newSession();
        session.setSessionId(SEND_BOX);
        session.setName(MainApplication.configureLogging().getResources()
                .getString(R.string.chat_sendbox));
        session.setUnreadCount(0);
        if (sentList != null && sentList.size() > 0) {
            ChatConversation latest = sentList.get(0);
            if (latest.getType() == 1) {
                session.setPreview("你邀请了" + latest.getNickname() + "进行视频认证");
            } else {
                session.setPreview("你给" + latest.getNickname() + "打了个招呼~");
            }
            session.setUpdateTime(latest.getCreateTime());
        } else {
            session.setPreview("");
            session.setUpdateTime(new Date());
        }
        // Only an existing SEND_BOX row is updated here. When the row is missing, nothing is
        // created; ensureDefaultBoxes and saveSendBoxNotice are the ones that add it.
        if (this.chatDb.hasSession(session.getUserId(), SEND_BOX)) {
            this.chatDb.updateBoxSession(session.getName(), session.getUserId(), SEND_BOX,
                    session.getPreview(), 0, session.getUpdateTime());
        }
    }

    /**
     * Returns chatDb's unread-flower count for the current user and the transport's current chat
     * target.
     */
    public int countSessions() {
        return this.chatDb.getUnreadFlowerCount(this.userManager.getCurrentUser().getUid(),
                this.chatSession.getChatUserId());
    }

    /**
     * Resends a stored payload under its original row id, refreshing the sender profile and the
     * signature. Malformed JSON is printed and nothing is resent.
     */
    public void retrySend(long id, String msgJson) {
        try {
            JSONObject json = appendUserInfo(new JSONObject(msgJson));
            // The "type" field is compared with FLOWER_MESSAGE's ordinal. Flower payloads are
            // re-signed with the cost id from the nested "flower" object and their rsa_key, so the
            // date is taken from the server key again. All others get cost id "0" and a fresh
            // client time.
            JSONObject newJson = NumberUtils.parseIntSafe(json.optString("type"))
                    == MessageType.FLOWER_MESSAGE.ordinal()
                    ? this.signMsgJson(json, json.optJSONObject("flower").optString("costid"), json.optString("rsa_key"))
                    : this.signMsgJson(json, "0", null);
            // Flower count and force-gift are passed as 0 even for flower payloads, unlike the
            // first send in buildAndSend.
            this.chatSession.resend(id, newJson.toString(), 0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills in media metadata (hash, size, duration, coordinates) from the file path held in the
     * content, stamps the current time, and sends through sendChatMessage. A rejection or check
     * failure is only printed; the FAILED row written by sendChatMessage is the trace left behind.
     */
    public void sendPreparedMessage(ChatMsg chatMsg) {
        try {
            switch (chatMsg.getMessageType()) {
                case IMAGE_MESSAGE:
                    fillImageMsg((ImageMsg) chatMsg, chatMsg.getContent());
                    break;
                case AUDIO_MESSAGE:
                    fillAudioMsg((AudioMsg) chatMsg, chatMsg.getContent());
                    break;
                case VIDEO_MESSAGE:
                    fillVideoMsg((VideoMsg) chatMsg, chatMsg.getContent());
                    break;
                case LOCATION_MESSAGE:
                    fillLocationMsg((LocationMsg) chatMsg, chatMsg.getContent());
                    break;
                default:
                    break;
            }
            chatMsg.setDate(new Date());
            this.sendChatMessage(chatMsg, chatMsg.getMessageType(), chatMsg.getContent());
        } catch (MCException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends either a new text message, when flowerMsg is null, or a prepared flower message. It
     * skips the server content check that sendChatMessage performs. The message is returned
     * whether or not the transport accepted it, and a failed hand-off marks it FAILED.
     */
    public ChatMsg buildAndSend(String text, FlowerMsg flowerMsg) {
        ChatMsg chatMsg;
        if (flowerMsg == null) {
            chatMsg = this.newOutgoingMsg();
            chatMsg.setMessageType(MessageType.NORMAL_MESSAGE);
            // Emoji codes are replaced before serializing, so the stored content and the sent JSON
            // carry the replaced text.
            chatMsg.setContent(EmojiLookup.replaceEmojiCodes(text));
        } else {
            chatMsg = flowerMsg;
        }
        JSONObject json = appendUserInfo(chatMsg.toJson());
        JSONObject newJson;
        if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
            // Flower messages sign with the cost id and rsa_key from sendFlower. signMsgJson then
            // takes the date from that key, so the signature date matches the flower's sign date.
            newJson = this.signMsgJson(json, flowerMsg.getCostId(), flowerMsg.getRsaKey());
        } else {
            newJson = this.signMsgJson(json, "0", null);
        }
        DebugLog.logDebug("ChatMediator", "sendMessage : " + newJson.toString());
        chatMsg.setMessageState(MessageState.SENDING);
        // The row id from this save is what the transport reports back in onMsgStateChanged.
        long id = saveAndNotify(chatMsg, false);
        DebugLog.logDebug("ChatMediator", "sendMessage addChatMsg");
        boolean succeed;
        if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
            // Only flower sends pass the flower count and the force-gift flag; every other send
            // passes 0 and 0.
            succeed = this.chatSession.send(id, newJson.toString(),
                    ((FlowerMsg) chatMsg).getFlowerCount(), chatMsg.getForceGift());
        } else {
            succeed = this.chatSession.send(id, newJson.toString(), 0, 0);
        }
        if (!succeed) {
            chatMsg.setMessageState(MessageState.FAILED);
            this.updateSendState(id, MessageState.FAILED);
        }
        return chatMsg;
    }

    /**
     * Returns null when routeMsg is not valid JSON. Otherwise it returns the type-specific
     * instance marked successful, with the raw JSON and msgKey attached as raw message and chat
     * id.
     */
    private ChatMsg parseMsg(String routeMsg, String msgKey) {
        ChatMsg chatMsg = null;
        try {
            chatMsg = this.createMsg(new JSONObject(routeMsg));
            chatMsg.setMessageState(MessageState.SUCESSED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (chatMsg != null) {
            chatMsg.setRawMsg(routeMsg);
            chatMsg.setHxId(msgKey);
        }
        return chatMsg;
    }

    // creates an empty message of the class matching the json "type"
    private ChatMsg createMsg(JSONObject json) {
        ChatMsg chatMsg;
        // The int "type" field selects the subclass through MessageType.fromValue. Any type not
        // listed here falls back to a plain ChatMsg.
        switch (MessageType.fromValue(json.optInt("type"))) {
            case FLOWER_MESSAGE:
                chatMsg = new FlowerMsg();
                break;
            case IMAGE_MESSAGE:
                chatMsg = new ImageMsg();
                break;
            case AUDIO_MESSAGE:
                chatMsg = new AudioMsg();
                break;
            case VIDEO_MESSAGE:
                chatMsg = new VideoMsg();
                break;
            case LOCATION_MESSAGE:
                chatMsg = new LocationMsg();
                break;
            default:
                chatMsg = new ChatMsg();
                break;
        }
        return chatMsg;
    }

    /**
     * Refreshes the sender's profile in the session list. The chat user store is refreshed only
     * when it already knows this user, which leaves unknown users unstored.
     */
    public void storeSentMsg(String hxId, String chatUserId, String nickName, String avatar,
                               int authStatus, int level) {
        this.chatDb.updateUserInfo(chatUserId, nickName, avatar, authStatus, level);
        if (this.chatUserStore.getChatUser(chatUserId) != null) {
            this.updateChatUserInfo(hxId, chatUserId, nickName, avatar, authStatus, level, "", 0);
        }
    }

    /**
     * Updates the session's user profile only when the current user already has that session.
     */
    public void updateMsgState(String sessionId, String nickName, String avatar, int authStatus, int level) {
        if (this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(), sessionId)) {
            this.chatDb.updateSessionUser(sessionId, nickName, avatar, authStatus, level);
        }
    }

    /**
     * Runs on the application thread pool so the caller never waits or throws. The alarm service
     * gets the message both as a local log entry and as a server report, and any Throwable is
     * swallowed into a warning.
     */
    private void logAlarm(final Level level, final String message) {
        MainApplication.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AppUtils.getService(IXunleAlarmMonitorService.class).logf(level, message);
                    AppUtils.getService(IXunleAlarmMonitorService.class).sendAlarmInfoBytoServer(message, level.toString());
                } catch (Throwable e) {
                    log.warn("Error when writing log message", e);
                }
            }
        });
    }

    /**
     * Entry point for incoming payloads from the transport. The order is: parse, verify key, tag
     * as incoming, fix the offline date, refresh the sender profile, drop blacklisted senders,
     * drop duplicates, then route. System and inbox payloads go to handleIncomingMsg; everything
     * else is stored through saveAndNotify. A null routeMsg or a failed parse or check ends
     * silently.
     */
    @Override
    public void onRecordUpdated(String routeMsg, Date offlineDate,
                                boolean offline, String msgKey) {
        if (routeMsg != null) {
            ChatMsg chatMsg = this.parseMsg(routeMsg, msgKey);
            // verifyMsgKey also adds the key to msgKeyCache. That means a payload repeated with
            // the same key already fails here, before the duplicate check further down.
            if (chatMsg != null && this.verifyMsgKey(chatMsg)) {
                chatMsg.setFromOrTo(FromOrTo.FROM_MSG);
                chatMsg.setMessageState(MessageState.SUCESSED);
                chatMsg.setCurrentUserId(this.userManager.getCurrentUser().getUid());
                DebugLog.logDebug(
                        "ChatMediator",
                        "收到消息=========" + chatMsg.getContent());

                // Offline payloads take the supplied offline date as their message date, even when
                // that date is null.
                if (offline || offlineDate != null) {
                    chatMsg.setDate(offlineDate);
                    if (offlineDate != null) {
                        DebugLog.logDebug(
                                "ChatMediator",
                                "离线消息时间=========" + offlineDate.getTime());
                    }

                    // A missing key on an offline payload only raises a WARN alarm; processing
                    // continues below.
                    if (chatMsg.getMsgKey() == null) {
                        DebugLog.logDebug("ChatMediator", "离线消息=========key is null,discard:" + chatMsg);
                        logAlarm(Level.WARN, String.format("离线消息id为空[%s],discard", chatMsg));
                    }
                }
                // This runs before the blacklist filter, so the session row's profile is updated
                // even for senders whose messages are then dropped.
                chatDb.updateUserInfo(chatMsg.getChatUserId(), chatMsg.getNickname(),
                        chatMsg.getAvatar(), chatMsg.getAuthStatus(),
                        chatMsg.getLevel());//update the sender's profile in the session list
                if (chatListener != null && chatSession.getChatUserId().equalsIgnoreCase(chatMsg.getChatUserId())) {//update the timeline info of current chatactivity
                    chatListener.updateNameandAvatar(
                            chatMsg.getNickname(), chatMsg.getAvatar(),
                            chatMsg.getAuthStatus());
                }

                // Blacklisted senders are compared by chat user id, ignoring case. The method
                // returns without storing anything or notifying anyone.
                String[] blacks = BlacklistCache.getBlacks(
                        this.userManager.getCurrentUser().getUid(), false);
                if (blacks != null) {
                    for (String black : blacks) {
                        if (chatMsg.getChatUserId().equalsIgnoreCase(black)) {
                            DebugLog.logDebug("ChatMediator", "黑名单消息=========");
                            return;//drop the msg from the blacklist user.
                        }
                    }
                }

                // Second duplicate guard, kept by the chat-user management service. A key seen
                // before is only logged; a new key is recorded before routing.
                if (chatMsg.getMsgKey() != null
                        && AppUtils.getService(IChatUserInfoManagementService.class).existsMsgKey(chatMsg.getMsgKey())) {
                    DebugLog.logDebug("ChatMediator", "重复消息============");
                } else {
                    AppUtils.getService(IChatUserInfoManagementService.class).addMessageKey(chatMsg.getMsgKey());
                    // System payloads carry group notices and inbox payloads carry receive-box
                    // entries. Both skip normal message storage and only update their box
                    // sessions.
                    if (chatMsg.getChatUserId().equalsIgnoreCase(SYSTEM_TYPE)) {
                        this.handleIncomingMsg(chatMsg, offline);
                    } else if (chatMsg.getChatUserId().equalsIgnoreCase(INBOX_TYPE)) {
                        this.handleIncomingMsg(chatMsg, offline);
                    } else {
                        this.saveAndNotify(chatMsg, offline);
                    }
                }
            }
        }

    }

    /**
     * Writes a system payload as a group notice in the system box, or an inbox payload as the
     * receive-box preview. isNews is set when the user's follow count is 1 (system) or fans count
     * is 1 (inbox). Online payloads notify listeners, and a news item also plays the default
     * ringtone while the app is in the foreground.
     */
    private void handleIncomingMsg(ChatMsg chatMsg, boolean offline) {
        boolean isNews = false;
        User currentUser = this.userManager.getCurrentUser();
        if (chatMsg.getChatUserId().equalsIgnoreCase(SYSTEM_TYPE)) {
            GroupNotice groupNotice = this.parseGroupNotice(chatMsg.getContent(), chatMsg.getSystemType());
            this.saveGroupNotice(groupNotice);
            if (currentUser.getFollowCount() == 1) {
                isNews = true;
            }
        } else if (chatMsg.getChatUserId().equalsIgnoreCase(INBOX_TYPE)) {
            this.saveReceiveBox(chatMsg.getSystemType(), chatMsg.getContent());
            if (currentUser.getFansCount() == 1) {
                isNews = true;
            }
        }
        // Offline payloads are stored but never notify listeners or play a sound.
        if (!offline) {
            this.notifyMsgChanged(chatMsg);
            if (isNews && ServiceUtils.foreground) {
                AppUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        AudioUtils.playDefaultRingtone(MainApplication.configureLogging());
                    }
                });
            }
        }
    }

    /**
     * Turns the notice JSON into a GroupNotice together with its optional user, to_user and group
     * objects. The notice object is created before parsing, so malformed JSON still returns a
     * GroupNotice whose fields were never set.
     */
    private GroupNotice parseGroupNotice(String msg, int systemType) {
        GroupNotice notice = null;
        try {
            notice = new GroupNotice();
            JSONObject jsonObject = new JSONObject(msg);
            notice.setSystemType(systemType);
            notice.setId(jsonObject.optString("id"));
            notice.setIsRead(NumberUtils.parseIntSafe(jsonObject.optString("is_read")));
            notice.setType(GroupNoticeType.fromValue(jsonObject.optInt("type")));

            notice.setContent(jsonObject.optString("content"));
            notice.setStatus(NumberUtils.parseIntSafe(jsonObject.optString("status")));
            notice.setCreateTime(DateUtil.parseDateTime(jsonObject
                    .optString("create_time")));
            JSONObject jsonUser = jsonObject.optJSONObject("user");
            if (jsonUser != null) {
                User user = new User();
                user.setUid(jsonUser.optString("uid"));
                user.setAvatar(jsonUser.optString("avatar"));
                user.setNickname(jsonUser.optString("nickname"));
                user.setAuthStatus(NumberUtils.parseIntSafe(jsonUser.optString("is_auth")));
                user.setVipLevel(VIPLevel.fromValue(NumberUtils
                        .parseIntSafe(jsonUser.optString("level"))));
                notice.setUser(user);
            }

            JSONObject jsonToUser = jsonObject.optJSONObject("to_user");
            if (jsonToUser != null) {
                User receiver = new User();
                receiver.setUid(jsonToUser.optString("uid"));
                receiver.setAvatar(jsonToUser.optString("avatar"));
                receiver.setNickname(jsonToUser.optString("nickname"));
                receiver.setAuthStatus(NumberUtils.parseIntSafe(jsonToUser.optString("is_auth")));
                // The to_user's group status and role are what buildNoticeText later uses for
                // several notice types.
                receiver.setGroupStatus(GroupCreateStatus.valueOf(jsonToUser.optString("current_status")));
                receiver.setGroupRole(NumberUtils.parseIntSafe(jsonToUser.optString("current_role")));
                notice.setToUser(receiver);
            }

            JSONObject jsonGroup = jsonObject.optJSONObject("group");
            if (jsonGroup != null) {
                GroupInfo group = new GroupInfo();
                group.setRole(NumberUtils.parseIntSafe(jsonGroup.optString("role")));
                group.setAvatar(jsonGroup.optString("avatar"));
                group.setName(jsonGroup.optString("nickname"));
                group.setGroupId(jsonGroup.optString("group_id"));
                group.setStatus(GroupCreateStatus.valueOf(jsonGroup.optString("status")));
                notice.setGroup(group);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return notice;
    }

    /**
     * Transport callback for a send started with a row id in sendChatMessage, buildAndSend or
     * retrySend. The stored state is updated first, and then the open chat screen, if a
     * ChatListener is registered, is told the outcome.
     */
    @Override
    public void onMsgStateChanged(long id, boolean sended) {
        MessageState newState;
        if (sended) {
            newState = MessageState.SUCESSED;
        } else {
            newState = MessageState.FAILED;
        }
        this.chatMsgStore.updateState(id, newState);
        if (this.chatListener != null) {
            DebugLog.logDebug("ChatMediator", "onChatMsgReceiver");
            this.chatListener.updateSendResult(id, newState);
        }

    }

    /**
     * Stores the message without touching any session row or listener. It returns -1 for null and
     * otherwise the DAO's insert result.
     */
    public long saveMsg(ChatMsg chatMsg) {
        if (chatMsg != null) {
            return this.chatMsgStore.addMsg(chatMsg);
        }
        return -1l;

    }

    /**
     * Deletes one stored message, casting its id to int, and returns the DAO result; for null it
     * returns -1. Group messages look up the session by group id, private messages by chat user
     * id.
     */
    public long deleteMsg(ChatMsg chatMsg) {
        long rs = -1l;
        if (chatMsg != null) {
            String chatUserId = chatMsg.getChatUserId();
            if (chatMsg.isGroup()) {
                chatUserId = chatMsg.getGroupId();
            }
            rs = this.chatMsgStore.deleteMsg((int) chatMsg.getId());
            ChatRecord record = this.chatDb.getSession(chatMsg.getCurrentUserId(), chatUserId);
            // refresh the session preview if it showed the deleted message
            if (record != null && chatMsg.getContent().equals(record.getPreview())) {
                // The preview falls back to the newest remaining message of that session. When
                // none is left, the preview becomes empty with a null date.
                ChatMsg newestMsg = this.chatMsgStore.getNewestMsg(chatMsg.getCurrentUserId(), chatUserId, chatMsg.isGroup());
                if (newestMsg != null) {
                    this.chatDb.replaceLastMsg(chatMsg.getCurrentUserId(), chatUserId,
                            newestMsg.getContent(), false, newestMsg.getDate());
                } else {
                    this.chatDb.replaceLastMsg(chatMsg.getCurrentUserId(), chatUserId, "", false, null);
                }
            }
        }
        return rs;
    }

    /**
     * Central save path for incoming and outgoing messages. Incoming ones may first go to the open
     * chat screen or the flower listener, and online ones may trigger a ringtone or a system
     * notification. Then the chat user is stored, the message row inserted, and the session row
     * created or updated. It returns the insert id, or -1 when an incoming message without a chat
     * user id cannot be matched.
     */
    private long saveAndNotify(ChatMsg chatMsg, boolean offlineMsg) {
        long result = -1l;
        User currentUser = this.userManager.getCurrentUser();
        boolean recordReaded = false;
        if (chatMsg.getFromOrTo() == FromOrTo.FROM_MSG) {
            String chatUserId = null;
            if (!chatMsg.isGroup()) {//记录好友的ID
                chatUserId = chatMsg.getChatUserId();
            } else {
                chatUserId = chatMsg.getGroupId();
            }
            // When the open chat's target is this sender or group and a ChatListener is set, the
            // listener gets the message directly and recordReaded stays false. Otherwise it is set
            // to true and passed to updateLastMsg below. Outgoing messages never enter this block,
            // so they always pass false.
            if (chatSession.getChatUserId() != null && chatUserId.equalsIgnoreCase(this.chatSession.getChatUserId())
                    && this.chatListener != null) {//聊天界面只要没关 就显示已读状态
                this.chatListener.onMsgReceiver(chatMsg);
                recordReaded = false;
            } else {//聊天界面显示未读状态
                // Incoming flowers for a chat that is not open reach flowerListener only while the
                // app is in the foreground.
                if (ServiceUtils.foreground) {
                    if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
                        if (flowerListener != null) {
                            this.flowerListener.onChatFlowerReceived(chatMsg);
                        }
                    }
                }
                recordReaded = true;
            }

            if (!offlineMsg) {
                // When alert ends up true, the message is silent. Example: a follow count of 2 on
                // a direct text message leaves alert false, so the ringtone plays in the
                // foreground or a notification shows in the background. A follow count of 0 makes
                // it silent. Flowers are silent when flowerNotify is 1.
                boolean alert = currentUser.getFollowCount() == 0;
                if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
                    if (currentUser.getFlowerNotify() == 1) {
                        alert = false;
                    }
                }
                // For group messages, a follow count of 0 makes alert true. Otherwise it becomes
                // true when the group id is in the blocked-notice list. A group that is not
                // blocked keeps the value from the rules above.
                if (chatMsg.isGroup()) {//close group msg alarm
                    if (currentUser.getFollowCount() == 0) {
                        alert = true;
                    } else {
                        String[] blocks = BlockNoticeGroupCache.getBlocks(
                                this.userManager.getCurrentUser().getUid(), false);
                        if (blocks != null) {
                            for (String block : blocks) {
                                if (chatMsg.getGroupId().equalsIgnoreCase(block)) {
                                    DebugLog.logDebug("ChatMediator",
                                            "关闭群消息=========");
                                    alert = true;
                                }
                            }
                        }
                    }
                }
                if (!alert) {
                    if (ServiceUtils.foreground) {
                        AppUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                AudioUtils.playDefaultRingtone(MainApplication.configureLogging());
                            }
                        });
                    } else {
                        this.showNotification(chatMsg);
                    }
                }
            }

        }

        // An incoming message without a chat user id is matched to a stored chat user by nickname
        // and avatar. No match means the message is discarded with -1 and nothing is stored. When
        // either field is empty, the lookup is skipped and the message goes on with a null id.
        if (chatMsg.getChatUserId() == null && chatMsg.getFromOrTo() == FromOrTo.FROM_MSG) {
            logAlarm(Level.INFO, "chatMsg.getChatUserId() == null : " + chatMsg.toString());
            if (StringUtil.isNotEmpty(chatMsg.getAvatar()) && StringUtil.isNotEmpty(chatMsg.getNickname())) {
                String uid = chatUserStore.findUid(chatMsg.getNickname(), chatMsg.getAvatar());
                if (uid == null) {
                    logAlarm(Level.INFO, "chatMsg.getChatUserId() is discard : " + chatMsg.toString());
                    return -1L;
                }
                chatMsg.setChatUserId(uid);
            }
        } else {
            // Outgoing messages also pass through here, so the chat user row is refreshed from
            // whatever profile fields the message carries.
            this.chatUserStore.saveChatUser(chatMsg.getHxId(),
                    chatMsg.getChatUserId(), chatMsg.getNickname(), chatMsg.getAvatar(),
                    chatMsg.getAuthStatus(), chatMsg.getLevel(),
                    chatMsg.getGroupId(), chatMsg.getIsFav());
        }

        result = this.chatMsgStore.addMsg(chatMsg);
        DebugLog.logDebug("ChatMediator", "addChatMsg===");

        // getMsgPreview also starts audio and video downloads, so computing the preview has side
        // effects.
        String msgNotice = this.getMsgPreview(chatMsg);
        String sessionId = null;
        if (!chatMsg.isGroup()) {
            sessionId = chatMsg.getChatUserId();
        } else {
            sessionId = chatMsg.getGroupId();
        }

        // The session id is the group id for group messages and the chat user id otherwise. A new
        // session starts with one unread message when incoming and zero when outgoing. Group
        // sessions show the group avatar and name with auth 0 and NOTVIP level.
        if (!this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(), sessionId)) {
            ChatRecord session = new ChatRecord();
            session.setHxId(chatMsg.getHxId());
            session.setUserId(this.userManager.getCurrentUser().getUid());
            session.setSessionId(sessionId);
            session.setPreview(msgNotice);
            session.setUpdateTime(chatMsg.getDate());
            if (chatMsg.isGroup()) {
                session.setGroup(true);
                session.setAvatar(chatMsg.getGroupAvatar());
                session.setName(chatMsg.getGroupName());
                session.setAuthStatus(0);
                session.setLevel(VIPLevel.NOTVIP.getValue());
            } else {
                session.setGroup(false);
                session.setAvatar(chatMsg.getAvatar());
                session.setName(chatMsg.getNickname());
                session.setAuthStatus(chatMsg.getAuthStatus());
                session.setLevel(chatMsg.getLevel());
            }
            if (chatMsg.getFromOrTo() == FromOrTo.FROM_MSG) {
                session.setUnreadCount(1);
            } else {
                session.setUnreadCount(0);
            }

            this.chatDb.addSession(session);
        } else {
            // For existing sessions, chatDb receives the preview, the recordReaded flag and the
            // message date. The current user id comes from the message here, but from the session
            // user in the hasSession check above.
            this.chatDb
                    .updateLastMsg(chatMsg.getCurrentUserId(), sessionId, msgNotice,
                            recordReaded, chatMsg.getDate());
        }

        // Incoming flowers become the session's last flower. Sending a flower clears it by passing
        // null. Both use the chat user id even for group messages.
        if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
            if (chatMsg.getFromOrTo() == FromOrTo.FROM_MSG) {
                FlowerMsg flowerMsg = (FlowerMsg) chatMsg;
                this.chatDb.updateLastFlower(chatMsg.getCurrentUserId(), chatMsg.getChatUserId(), flowerMsg);
            } else {
                this.chatDb.updateLastFlower(chatMsg.getCurrentUserId(), chatMsg.getChatUserId(), null);
            }
        }
        DebugLog.logDebug("ChatMediator", "messageReadedOrReceive===");
        // Offline messages skip the unread-count and receiver notifications, so callers have to
        // refresh those themselves after a batch.
        if (!offlineMsg) {
            this.notifyMsgChanged(chatMsg);
        }

        return result;
    }

    /**
     * Builds the short text shown in session lists and notifications. Flowers get sender- or
     * receiver-side wording with the count, media types get a bracketed label, and every other
     * type uses the raw content.
     */
    private String getMsgPreview(ChatMsg chatMsg) {
        String msgNotice = "";
        switch (chatMsg.getMessageType()) {
            case FLOWER_MESSAGE:
                FlowerMsg flowerMsg = (FlowerMsg) chatMsg;
                if (chatMsg.getFromOrTo() == FromOrTo.FROM_MSG) {
                    msgNotice = "TA送给你了" + flowerMsg.getFlowerCount() + "枚红豆";
                } else {
                    msgNotice = "你送给TA了" + flowerMsg.getFlowerCount() + "枚红豆";
                }
                break;
            case IMAGE_MESSAGE:
                msgNotice = "[图片]";
                break;
            case AUDIO_MESSAGE:
                msgNotice = "[语音]";
                AudioMsg msg = (AudioMsg) chatMsg;
                String audioUrl = msg.getAudioMd5();
                // Each audio or video preview also starts a download keyed by the media hash, so
                // one notified message can start it twice: once from saveAndNotify and once from
                // showNotification.
                MediaInfoDownloader.download(audioUrl, ImageUrlUtil.getAudioUrl(audioUrl));
                break;
            case VIDEO_MESSAGE:
                msgNotice = "[视频]";
                VideoMsg videoMsg = (VideoMsg) chatMsg;
                String videoUrl = videoMsg.getVideoMd5();
                MediaInfoDownloader.download(videoUrl, ImageUrlUtil.getVideoUrl(videoUrl));
                break;
            case LOCATION_MESSAGE:
                msgNotice = "[位置]";
                break;
            default:
                msgNotice = chatMsg.getContent();
                break;
        }
        return msgNotice;
    }

    /**
     * Posts a system notification that opens MainActivity with extras describing the sender: uid
     * or group id, nickname or group name, chat id and group flag, plus the FROM value set to the
     * MESSAGE push type's ordinal. Group notifications use the group name as title; direct ones
     * use the nickname and prefix the ticker with it.
     */
    private void showNotification(ChatMsg msg) {
        Intent intent = new Intent(MainApplication.configureLogging(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("FROM", PushType.MESSAGE.ordinal());

        String title = "";
        String ticker = "";
        String text = "";
        if (msg.isGroup()) {
            bundle.putString("from_uid", msg.getGroupId());
            bundle.putString("from_nickname", msg.getGroupName());
            bundle.putString("hx_id", msg.getHxId());
            bundle.putBoolean("is_group", msg.isGroup());
        } else {
            bundle.putString("from_uid", msg.getChatUserId());
            bundle.putString("from_nickname", msg.getNickname());
            bundle.putString("hx_id", msg.getHxId());
            bundle.putBoolean("is_group", msg.isGroup());
        }
        intent.putExtras(bundle);
        // Request code 0 combined with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent. The extras are replaced by the latest message's.
        this.pendingIntent = PendingIntent.getActivity(MainApplication.configureLogging(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        String preview = getMsgPreview(msg);

        if (msg.isGroup()) {
            ticker = preview;
            text = preview;
            title = msg.getGroupName();
        } else {
            ticker = msg.getNickname() + ":" + preview;
            text = preview;
            title = msg.getNickname();
        }
        Notification notification = new NotificationCompat.Builder(MainApplication.configureLogging())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentText(text)
                .setContentTitle(title)
                .setDefaults(7)
                .setLargeIcon(BitmapUtil.loadBitmap(
                        MainApplication.configureLogging(),
                        R.drawable.ic_launcher))
                .setOngoing(false)
                .setUsesChronometer(false)
                .setTicker(ticker).setPriority(2)
                .setSmallIcon(R.drawable.ic_launcher, 0).build();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) MainApplication.configureLogging().getSystemService(
                    Service.NOTIFICATION_SERVICE);
        }
        // Notification id 0 is reused, so each new message replaces the previous notification
        // instead of stacking.
        notificationManager.notify(0, notification);


    }

    /**
     * Builds an outgoing message for the chat set by setChatUser, dated now and marked SENDING
     * with reply state NONE. In a group the nickname is the user's group nickname for that group;
     * otherwise it is left unset. The caller sets the type and content.
     */
    private ChatMsg newOutgoingMsg() {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setCurrentUserId(this.userManager.getCurrentUser()
                .getUid());
        chatMsg.setDate(new Date());
        chatMsg.setFromOrTo(FromOrTo.TO_MSG);
        chatMsg.setMessageState(MessageState.SENDING);
        chatMsg.setReplyState(ChatMsg.ReplyState.NONE);
        chatMsg.setChatUser(this.chatUser);

        User currentUser = this.userManager.getCurrentUser();
        if (this.chatUser.isGroup()) {
            chatMsg.setNickname(currentUser.getGroupNickname(this.chatUser.getId()));
        }

        return chatMsg;
    }

    /**
     * Same defaults as newOutgoingMsg, for a flower message. The cost id and rsa key stay unset
     * until sendFlower fills them.
     */
    public FlowerMsg newFlowerMsg(int flowerCount) {
        int colorCode = 0;
        if (flowerCount == 1) {
            // Only a single flower gets a color: nextInt(5) gives 0 to 4, so the code is 1 to 5.
            // Any other count uses 0.
            colorCode = new Random().nextInt(5) + 1;
        }
        FlowerMsg chatMsg = new FlowerMsg();
        chatMsg.setFlowerCount(flowerCount);
        chatMsg.setColorCode(colorCode);
        chatMsg.setCurrentUserId(this.userManager.getCurrentUser()
                .getUid());
        chatMsg.setDate(new Date());
        chatMsg.setFromOrTo(FromOrTo.TO_MSG);
        chatMsg.setMessageState(MessageState.SENDING);
        chatMsg.setReplyState(ChatMsg.ReplyState.NONE);
        chatMsg.setChatUser(this.chatUser);

        User currentUser = this.userManager.getCurrentUser();
        if (this.chatUser.isGroup()) {
            chatMsg.setNickname(currentUser.getGroupNickname(this.chatUser.getId()));
        }

        return chatMsg;
    }

    /**
     * Builds an outgoing media message from a local file path. Media fields are filled before the
     * common defaults, and the content is set to the path last. Unknown types get a plain ChatMsg
     * with the given type.
     */
    public ChatMsg newMediaMsg(MessageType msgType, String mediaPath, String extInfo) {
        ChatMsg chatMsg = null;
        switch (msgType) {
            case IMAGE_MESSAGE:
                chatMsg = new ImageMsg();
                fillImageMsg((ImageMsg) chatMsg, mediaPath);
                break;
            case AUDIO_MESSAGE:
                chatMsg = new AudioMsg();
                fillAudioMsg((AudioMsg) chatMsg, mediaPath);
                break;
            case VIDEO_MESSAGE:
                chatMsg = new VideoMsg();
                fillVideoMsg((VideoMsg) chatMsg, mediaPath);
                break;
            case LOCATION_MESSAGE:
                chatMsg = new LocationMsg();
                // The location JSON must be set before fillLocationMsg runs, because that method
                // reads lat, lng and name from it.
                chatMsg.setLocation(extInfo);
                fillLocationMsg((LocationMsg) chatMsg, mediaPath);
                break;
            default:
                chatMsg = new ChatMsg();
                break;
        }


        chatMsg.setCurrentUserId(this.userManager.getCurrentUser()
                .getUid());
        chatMsg.setDate(new Date());
        chatMsg.setMessageType(msgType);
        chatMsg.setFromOrTo(FromOrTo.TO_MSG);
        chatMsg.setMessageState(MessageState.SENDING);
        chatMsg.setReplyState(ChatMsg.ReplyState.NONE);
        chatMsg.setChatUser(this.chatUser);

        User currentUser = this.userManager.getCurrentUser();
        if (this.chatUser.isGroup()) {
            chatMsg.setNickname(currentUser.getGroupNickname(this.chatUser.getId()));
        }
        chatMsg.setContent(mediaPath);

        return chatMsg;
    }

    /**
     * The file's MD5 becomes the image key, and FilePathCache maps that key to the local path. The
     * size comes from BitmapUtil.getBracedSize.
     */
    private void fillImageMsg(ImageMsg chatMsg, String mediaPath) {
        File file = new File(mediaPath);
        String thumbMd5 = Md5Utils.fileMd5(file);
        chatMsg.setImageMd5(thumbMd5);
        chatMsg.setImageSize(BitmapUtil.getBracedSize(mediaPath));


        FilePathCache.putPath(chatMsg.getImageMd5(), mediaPath);
    }

    /**
     * Hashes the snapshot file and maps the hash to the local path. Coordinates and name are read
     * from the location JSON when one is set; a parse error is printed and leaves them unset.
     */
    private void fillLocationMsg(LocationMsg chatMsg, String mediaPath) {
        File file = new File(mediaPath);
        String thumbMd5 = Md5Utils.fileMd5(file);
        chatMsg.setSnapshotMd5(thumbMd5);
        if (chatMsg.getLocation() != null) {
            try {
                JSONObject locationJson = new JSONObject(chatMsg.getLocation());
                chatMsg.setLatitude(locationJson.optDouble(("lat")));
                chatMsg.setLongitude(locationJson.optDouble(("lng")));
                chatMsg.setLocationName(locationJson.optString(("name")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        FilePathCache.putPath(
                chatMsg.getSnapshotMd5(),
                mediaPath);

    }

    /**
     * Hashes the file, maps the hash to the local path, and stores the duration as whole seconds.
     * For example, 4500 ms becomes "4" because of integer division.
     */
    private void fillAudioMsg(AudioMsg chatMsg, String mediaPath) {
        File file = new File(mediaPath);
        String md5 = Md5Utils.fileMd5(file);
        chatMsg.setAudioMd5(md5);
        FilePathCache.putPath(chatMsg.getAudioMd5(), mediaPath);
        Uri uri = Uri.parse(mediaPath);
        if (uri != null) {
            long duration = AudioUtils.getDurationMillis(uri);
            chatMsg.setAudioDuration(String.valueOf(duration / 1000));
        }
    }

    /**
     * Hashes the file, maps the hash to the local path, and reads the video's size and duration
     * through a temporary MediaPlayer.
     */
    private void fillVideoMsg(VideoMsg chatMsg, String mediaPath) {
        File file = new File(mediaPath);
        String md5 = Md5Utils.fileMd5(file);
        chatMsg.setVideoMd5(md5);
        FilePathCache.putPath(chatMsg.getVideoMd5(), mediaPath);
        Uri uri = Uri.parse(mediaPath);
        // MediaPlayer.create returns null when the file cannot be opened. In that case the size
        // stays 100x100 and the duration 0.
        MediaPlayer oMediaPlayer = MediaPlayer.create(
                MainApplication.configureLogging(), uri);
        int videoWidth = 100;
        int videoHeigth = 100;
        if (oMediaPlayer != null) {
            videoWidth = oMediaPlayer.getVideoWidth();
            videoHeigth = oMediaPlayer.getVideoHeight();
        }
        long duration = oMediaPlayer != null ? oMediaPlayer.getDuration() : 0;
        // The size is stored as braces around width and height; a 640 by 480 video gives
        // "{640,480}".
        String wxh = String.format("{%d,%d}", videoWidth, videoHeigth);
        chatMsg.setVideoSize(wxh);
        String durationStr = DateUtil.formatDuration(duration);
        chatMsg.setVideoDuration(durationStr);

        // The player is released only after width, height and duration have been read.
        if (oMediaPlayer != null) {
            oMediaPlayer.release();
        }
    }

    /**
     * Adds the current user's name, avatar, auth status and VIP level value to the given JSON and
     * returns the same object; the level is 0 when there is no VIP level. A put failure is printed
     * and the JSON is returned as it stands.
     */
    private JSONObject appendUserInfo(JSONObject json) {
        try {
            User currentUser = this.userManager.getCurrentUser();
            json.put("name", currentUser.getNickname());
            json.put("avatar", currentUser.getAvatar());
            json.put("authStatus", currentUser.getAuthStatus());
            if (currentUser.getVipLevel() != null) {
                json.put("level", currentUser.getVipLevel().getValue());
            } else {
                json.put("level", 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Signs a payload with the MD5 of sender, receiver, cost id and date joined by underscores,
     * followed by a fixed suffix literal. With sender "u1", target "u2", cost id "0" and date T,
     * the hashed text is "u1_u2_0_T" plus that suffix. The hash goes in "key" and the date in
     * "date"; "rsa_key" is set only when a server key is given.
     */
    private JSONObject signMsgJson(JSONObject json, String costId, String serverCostKey) {
        String client_date = String.valueOf(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder();
        sb.append(this.userManager.getCurrentUser().getUid());// 发送者id
        sb.append("_");
        sb.append(this.chatSession.getChatUserId());// 接收者id
        sb.append("_");
        sb.append(costId);// 送花id
        sb.append("_");
        // With a server key, the date is taken from the decrypted key instead of the local clock,
        // so both sides can rebuild the same text.
        if (StringUtil.isNotEmpty(serverCostKey)) {
            client_date = extractDate(serverCostKey);
        }
        sb.append(client_date);
        sb.append("_SIGN_SALT_PLACEHOLDER");
        // 生成签名
        try {
            String hashText = Md5Utils.md5PaddedHex(sb.toString());
            json.put("key", hashText);
            if (StringUtil.isNotEmpty(serverCostKey)) {
                json.put("rsa_key", serverCostKey);
                json.put("date", client_date);
            } else {
                json.put("date", client_date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Checks an incoming message by rebuilding the signed text in the order sender, receiver, cost
     * id, sign date. The receiver is the group id for group messages and the current user
     * otherwise. Flowers take the cost id parsed from the content; everything else uses "0". The
     * message is valid only when the hash equals its key and that key has not been seen; valid
     * keys are then remembered.
     */
    private boolean verifyMsgKey(ChatMsg chatMsg) {
        String costId = "0";
        if (chatMsg.getMessageType() == MessageType.FLOWER_MESSAGE) {
            FlowerMsg flowerMsg = new FlowerMsg(chatMsg.getContent());
            costId = flowerMsg.getCostId();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(chatMsg.getChatUserId()); // 发送者id
        sb.append("_");
        if (chatMsg.isGroup()) {//群资讯
            sb.append(chatMsg.getGroupId());// 接收者id
        } else {//普通聊天
            sb.append(this.userManager.getCurrentUser().getUid());// 接收者id
        }
        sb.append("_");
        sb.append(costId);// 送花id
        sb.append("_");
        sb.append(chatMsg.getSignDate());
        sb.append("_SIGN_SALT_PLACEHOLDER");
        boolean valid = false;
        if (Md5Utils.md5PaddedHex(sb.toString()).equals(chatMsg.getMsgKey())
                && (!this.msgKeyCache.containsKey(chatMsg.getMsgKey()))) {
            valid = true;
            this.msgKeyCache.addKey(chatMsg.getMsgKey());
        }
        return valid;

    }


    private boolean verifySignature(ChatMsg chatMsg, String sign) {
        StringBuilder sb = new StringBuilder();
        sb.append(sign).append("_").append(chatMsg.getChatUserId()).append("_");

        if (chatMsg.isGroup()) {//群资讯
            sb.append(chatMsg.getGroupId());// 接收者id
        } else {//普通聊天
            sb.append(this.userManager.getCurrentUser().getUid());// 接收者id
        }

        sb.append("_").append(chatMsg.getSignDate());
        String decrypt = CryptoUtil.decrypt(chatMsg.getRsaKey());
        DebugLog.logDebug("MC", chatMsg.getRsaKey());
        DebugLog.logDebug("MC", "decrypt : " + decrypt);
        DebugLog.logDebug("MC", "local : " + sb.toString());
        DebugLog.logDebug("MC", "local : " + sb.length());
        String finalStr = decrypt;
        if (decrypt.length() > sb.length()) {
            finalStr = decrypt.substring(decrypt.length() - sb.length(), decrypt.length());
        }

        DebugLog.logDebug("MC", "finalStr : " + finalStr);
        DebugLog.logDebug("MC", "sb.toString() : " + sb.toString());
        DebugLog.logDebug("MC", "finalStr.equalsIgnoreCase(sb.toString()) : " + finalStr.equalsIgnoreCase(sb.toString()));
        return finalStr.equalsIgnoreCase(sb.toString());
    }


    /**
     * Always pushes the current user's unread total when an unread listener is set. The message
     * receiver is called only for a non-null message, so passing null just refreshes counts.
     */
    public void notifyMsgChanged(ChatMsg chatMsg) {
        if (this.unreadListener != null) {
            this.unreadListener
                    .onNoreadMsgCountChanged(this.chatDb.getUnreadCount(this.userManager.getCurrentUser().getUid()));
        }
        if (msgReceiverListener != null && chatMsg != null) {
            msgReceiverListener.onMsgReceiver(chatMsg);
        }
    }

    /**
     * Sends a greeting through the server, then records it locally as a send-box message of type 0
     * and refreshes the send-box preview. A remote failure throws before any local write.
     */
    public void sendGift(String currentUserId, String userId, String chatUserId,
                         String nickName, String avatarPath, int level, int is_auth) throws MCException {
        this.chatRemote.sayHello(userId, chatUserId);
        saveSentMsg(currentUserId, chatUserId, nickName, avatarPath, level,
                is_auth, 0);
        saveSendBoxNotice(avatarPath, 0);
    }

    /**
     * Same as sendGift, but sends a video-verification invite and records it with type 1, so the
     * previews use the invite wording.
     */
    public void sendGiftBack(String currentUserId, String userId,
                             String chatUserId, String nickName, String avatarPath,
                             int level, int is_auth) throws MCException {
        this.chatRemote.inviteVideoAuth(userId, chatUserId);
        saveSentMsg(currentUserId, chatUserId, nickName, avatarPath, level,
                is_auth, 1);
        saveSendBoxNotice(avatarPath, 1);
    }

    /**
     * Loads one page of the receive box from the server. Parsing also rewrites the local
     * receive-box preview from the first entry.
     */
    public List<ChatConversation> loadRemoteMsgs(String userId, int startIndex,
                                                 int pageSize) throws MCException {
        String rs = this.chatRemote.loadReceiveBox(userId, startIndex, pageSize);
        return this.parseContactList(rs);
    }

    public List<ChatConversation> loadHistoryMsgs(String msgType) {
        return this.parseContactList(this.chatRemote.loadHistory(msgType));
    }

    public Date getLastMsgTime(String type) {
        return this.chatRemote.getLastMsgTime(type);
    }

    public Date getLastSendTime(String type) {
        return this.chatRemote.getLastSendTime(type);
    }

    /**
     * Parses a server JSON array into conversations. An empty or null string gives an empty list.
     * A JSON or date error stops parsing and returns the entries parsed so far.
     */
    private List<ChatConversation> parseContactList(String rs) {
        List<ChatConversation> contacts = new ArrayList<ChatConversation>();
        if (!StringUtil.isEmpty(rs)) {
            try {
                JSONArray jsonArray = new JSONArray(rs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ChatConversation contact = new ChatConversation();
                    contact.setAvatar(jsonObject.optString("avatar"));
                    // Creation times must match yyyy-MM-dd HH:mm:ss. SimpleDateFormat uses the
                    // device's default time zone, and any other format raises ParseException.
                    contact.setCreateTime(new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss")
                            .parse(jsonObject.optString("create_time")));
                    contact.setAuthStatus(NumberUtils.parseIntSafe(jsonObject.optString("is_auth")));
                    contact.setRead(NumberUtils.parseIntSafe(jsonObject.optString("is_read")));
                    contact.setLevel(NumberUtils.parseIntSafe(jsonObject
                            .optString("level")));
                    contact.setNickname(jsonObject.optString("nickname"));
                    contact.setToUid(jsonObject.optString("to_uid"));
                    contact.setType(NumberUtils
                            .parseIntSafe(jsonObject.optString("type")));
                    contact.setUid(jsonObject.optString("uid"));
                    contact.setHxId(jsonObject.optString("hx_id"));
                    contacts.add(contact);

                    // The first entry also updates the receive-box preview with an unread count of
                    // 0, so every load resets that box's unread badge.
                    if (i == 0) {
                        this.saveReceiveBox(
                                0,
                                jsonObject.toString());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return contacts;
    }

    /**
     * Updates the receive-box session from one invite JSON, using exchange as its unread count.
     * Type 1 produces the invite wording and other types the greeting wording. When the JSON
     * cannot be parsed, the session is left untouched, but listeners still get the unread total.
     */
    public void saveReceiveBox(int exchange, String inviteObj) {
        ChatRecord session = this.newSession();
        session.setGroup(false);
        session.setSessionId(RECEIVE_BOX);
        session.setName(MainApplication.configureLogging().getResources()
                .getString(R.string.chat_receivebox));
        ChatConversation info = parseInviteJson(inviteObj);
        session.setUnreadCount(exchange);
        if (info != null) {
            if (info.getType() == 1) {
                session.setPreview(info.getNickname() + "邀请了你进行视频认证");
            } else {
                session.setPreview(info.getNickname() + "给你打了个招呼~");
            }
            session.setUpdateTime(info.getCreateTime());

            if (!this.chatDb.hasSession(session.getUserId(), RECEIVE_BOX)) {
                this.chatDb.addSession(session);
            } else {
                this.chatDb.updateBoxSession(session.getName(), session.getUserId(), RECEIVE_BOX,
                        session.getPreview(), exchange, session.getUpdateTime());
            }

        }

        if (this.unreadListener != null
                && this.userManager.getCurrentUser() != null) {
            this.unreadListener.onNoreadMsgCountChanged(this.chatDb.getUnreadCount(this.userManager
                    .getCurrentUser().getUid()));
        }
    }

    /**
     * Stores a received greeting or video invite as a box message with type RECEIVE_MESSAGE;
     * videoApproved 1 selects the invite text. It refreshes the chat user row and updates the
     * sender's own session preview only when that session already exists.
     */
    public void saveReceivedMsg(String currentUserId, String userId,
                                String chatUserId, String nickName, int level, Date receiveDate,
                                int videoApproved) {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setCurrentUserId(this.userManager.getCurrentUser()
                .getUid());
        chatMsg.setChatUserId(userId);
        chatMsg.setAvatar(chatUserId);
        chatMsg.setNickname(nickName);
        chatMsg.setLevel(level);
        chatMsg.setDate(receiveDate);
        chatMsg.setFromOrTo(FromOrTo.FROM_MSG);
        chatMsg.setMessageState(MessageState.SUCESSED);
        chatMsg.setReplyState(ChatMsg.ReplyState.NONE);
        chatMsg.setMessageType(MessageType.RECEIVE_MESSAGE);
        chatMsg.setInviteType(videoApproved);
        chatMsg.setGroup(false);
        if (videoApproved == 1) {
            chatMsg.setContent("Ta邀请了你进行视频认证");
        } else {
            chatMsg.setContent("Hi~");
        }

        this.chatMsgStore.addBoxMsg(chatMsg);
        this.updateChatUserInfo(currentUserId, userId, nickName,
                chatUserId, level, 0, "", 0);

        if (this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(),
                chatMsg.getChatUserId())) {
            this.chatDb.updateLastMsg(this.userManager.getCurrentUser().getUid(), chatMsg.getChatUserId(),
                    chatMsg.getContent(), false, chatMsg.getDate());
        }

    }

    /**
     * Returns null for empty input or for any JSON or date error. Otherwise every field is filled,
     * with the time in yyyy-MM-dd HH:mm:ss.
     */
    private ChatConversation parseInviteJson(String inviteObj) {
        if (StringUtil.isNotEmpty(inviteObj)) {
            try {
                JSONObject jsonInfo = new JSONObject(inviteObj);
                ChatConversation info = new ChatConversation();
                info.setId(NumberUtils.parseIntSafe(jsonInfo.optString("id")));
                info.setUid(jsonInfo.optString("uid"));
                info.setToUid(jsonInfo.optString("to_uid"));
                info.setType(NumberUtils.parseIntSafe(jsonInfo.optString("type")));
                info.setNickname(jsonInfo.optString("nickname"));
                info.setRead(NumberUtils.parseIntSafe(jsonInfo.optString("is_read")));
                info.setAvatar(jsonInfo.optString("avatar"));
                info.setCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jsonInfo
                        .optString("create_time")));
                return info;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Counterpart of saveReceivedMsg for outgoing greetings and invites: stored as
     * SENDBOX_MESSAGE, dated now, with exchange 1 selecting the invite text. The session preview
     * changes only if a session with that user already exists.
     */
    public void saveSentMsg(String currentUserId, String userId,
                            String chatUserId, String nickName, int level, int is_auth,
                            int exchange) {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.setCurrentUserId(this.userManager.getCurrentUser()
                .getUid());
        chatMsg.setChatUserId(userId);
        chatMsg.setHxId(currentUserId);
        chatMsg.setAvatar(chatUserId);
        chatMsg.setNickname(nickName);
        chatMsg.setLevel(level);
        chatMsg.setDate(new Date());
        chatMsg.setFromOrTo(FromOrTo.TO_MSG);
        chatMsg.setMessageState(MessageState.SUCESSED);
        chatMsg.setReplyState(ChatMsg.ReplyState.NONE);
        chatMsg.setMessageType(MessageType.SENDBOX_MESSAGE);
        chatMsg.setInviteType(exchange);
        if (exchange == 1) {
            chatMsg.setContent("你邀请了Ta进行视频认证");
        } else {
            chatMsg.setContent("Hi~");
        }
        chatMsg.setAuthStatus(is_auth);
        this.chatMsgStore.addBoxMsg(chatMsg);
        this.updateChatUserInfo(currentUserId, userId, nickName,
                chatUserId, level, 0, "", 0);

        if (this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(),
                chatMsg.getChatUserId())) {
            this.chatDb.updateLastMsg(this.userManager.getCurrentUser().getUid(), chatMsg.getChatUserId(),
                    chatMsg.getContent(), false, chatMsg.getDate());
        }

    }

    /**
     * Writes the send-box preview for the latest greeting or invite. A new row is created without
     * an update time; an existing row gets the current time.
     */
    public void saveSendBoxNotice(String nickName, int exchange) {
        ChatRecord session = this.newSession();
        session.setSessionId(SEND_BOX);
        session.setGroup(false);
        session.setName(MainApplication.configureLogging().getResources()
                .getString(R.string.chat_sendbox));
        if (exchange == 1) {
            session.setPreview("你邀请了" + nickName + "进行视频认证");
        } else {
            session.setPreview("你给" + nickName + "打了个招呼~");
        }
        session.setUnreadCount(0);
        if (!this.chatDb.hasSession(session.getUserId(), SEND_BOX)) {
            this.chatDb.addSession(session);
        } else {
            this.chatDb.updateBoxSession(session.getName(), session.getUserId(), SEND_BOX,
                    session.getPreview(), 0, new Date());
        }

    }

    public List<ChatConversation> getMsgsByType(int right) {
        return this.chatMsgStore.findByType(right);
    }

    /**
     * Template for box sessions, owned by the current user or by "0" when no one is signed in,
     * with empty avatar and preview and zero counts. Callers add the id, name and time.
     */
    private ChatRecord newSession() {
        ChatRecord session = new ChatRecord();
        if (this.userManager.getCurrentUser() != null) {
            session.setUserId(this.userManager.getCurrentUser().getUid());
        } else {
            session.setUserId("0");
        }
        session.setAvatar("");
        session.setAuthStatus(0);
        session.setPreview("");
        session.setUnreadCount(0);
        return session;
    }

    public void clearRemoteRecords(String msgType) throws MCException {
        this.chatRemote.clearRecords(msgType);
    }

    public void reportRead(String currentUserId, String userId, int readTime)
            throws MCException {
        this.chatRemote.reportRead(currentUserId, userId, readTime);
    }

    public void reportReceived(String currentUserId, String userId)
            throws MCException {
        this.chatRemote.reportReceived(currentUserId, userId);
    }

    /**
     * Deletes one stored message by id and then rebuilds the send-box preview from what remains.
     */
    public void clearSessionMsgs(int box) {
        this.chatMsgStore.deleteMsg(box);
        this.updateSendBox();
    }

    /**
     * Stores a fixed thanks text as an outgoing message and updates its session. It is only saved
     * and never handed to the transport.
     */
    public ChatMsg sendThanksFlower() {
        ChatMsg chatMsg = this.newOutgoingMsg();
        chatMsg.setContent("谢谢你的红豆~");
        chatMsg.setMessageType(MessageType.NORMAL_MESSAGE);
        this.saveAndNotify(chatMsg, false);
        return chatMsg;
    }

    public void updateSendState(long id, MessageState sendState) {
        this.chatMsgStore.updateState(id, sendState);

    }

    public String getDraftText(String session) {
        return this.chatDb.getDraft(session);
    }

    /**
     * Fetches the chat partner's profile from the server and writes it into both the session list
     * and the chat user store. Malformed JSON returns null when it fails at the top, or a partly
     * filled bean. A missing or unknown level makes the VIP level whatever VIPLevel.fromValue
     * returns for it.
     */
    public ChatUserBean fetchChatUser(String currentUserId, String sessionId) throws MCException {
        String rs = this.chatRemote.fetchUserInfo(currentUserId, sessionId);
        ChatUserBean user = null;
        try {
            JSONObject jsonInfo = new JSONObject(rs);
            user = new ChatUserBean();
            user.setNickname(jsonInfo.optString("nickname"));
            user.setAvatar(jsonInfo.optString("avatar"));
            user.setAuthStatus(NumberUtils.parseIntSafe(jsonInfo.optString("is_auth")));
            user.setVipLevel(VIPLevel.fromValue(NumberUtils
                    .parseIntSafe(jsonInfo.optString("level"))));
            user.setIsFav(NumberUtils.parseIntSafe(jsonInfo.optString("isFav")));
            this.chatDb.updateUserInfo(sessionId, user.getNickname(), user.getAvatar(),
                    user.getAuthStatus(), user.getVipLevel().getValue());
            user.setHxId(jsonInfo.optString("hx_id"));
            this.updateChatUserInfo(user.getHxId(), sessionId,
                    user.getNickname(), user.getAvatar(), user.getAuthStatus(), user.getVipLevel().getValue(),
                    "", 0);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }

    public ChatUser getChatUser(String sessionId) {
        return this.chatUserStore.getChatUser(sessionId);
    }

    /**
     * Forwards the arguments to the chat user store in the same order.
     */
    public void updateChatUserInfo(String currentUserId, String hxId,
                                   String chatUserId, String nickName, int level, int is_auth,
                                   String fanId, int isFav) {
        this.chatUserStore.saveChatUser(currentUserId, hxId, chatUserId, nickName,
                level, is_auth, fanId, isFav);
    }

    /**
     * Turns a group notice into the system-box preview, using the notice's is_read value as the
     * box's unread count, and then pushes the total. Null notices are ignored. Building the text
     * may also clear a group's session as a side effect.
     */
    public void saveGroupNotice(GroupNotice groupNotice) {
        if (groupNotice != null) {
            ChatRecord session = this.newSession();
            session.setSessionId(SYSTEM_BOX);
            session.setName(MainApplication.configureLogging().getResources()
                    .getString(R.string.chat_actiondyna));
            String sysMsg = buildNoticeText(groupNotice);
            // The same is_read value becomes the unread count for both new and existing system-box
            // rows.
            session.setUnreadCount(groupNotice.getIsRead());
            session.setPreview(sysMsg);
            session.setUpdateTime(groupNotice.getCreateTime());
            if (!this.chatDb.hasSession(session.getUserId(), SYSTEM_BOX)) {
                this.chatDb.addSession(session);
            } else {
                this.chatDb.updateBoxSession(session.getName(), session.getUserId(), SYSTEM_BOX,
                        session.getPreview(), groupNotice.getIsRead(), session.getUpdateTime());
            }

            if (this.unreadListener != null
                    && this.userManager.getCurrentUser() != null) {
                this.unreadListener.onNoreadMsgCountChanged(this.chatDb.getUnreadCount(this.userManager
                        .getCurrentUser().getUid()));
            }
        }
    }

    /**
     * Builds the notice text from the notice type, the group role and the to_user fields. It
     * returns an empty string for null or invalid notices and for combinations that match no case.
     * For quit, kick, dissolve and block notices that concern the current user's group, it also
     * clears that group's local session and messages.
     */
    private String buildNoticeText(GroupNotice groupNotice) {
        String sysMsg = "";
        if (groupNotice != null && !groupNotice.isInvalid()) {
            GroupInfo group = groupNotice.getGroup();
            User user = groupNotice.getUser();
            User manager = groupNotice.getToUser();
            switch (groupNotice.getType()) {
                case APPLY:
                    // Role 3 names the to_user as the applicant, role 0 reports that the user has
                    // joined, and any other role names the user as applicant.
                    if (group.getRole() == 3) {
                        sysMsg = String.format("%s申请加入群组%s", manager.getNickname(), group.getName());
                    } else if (group.getRole() == 0) {
                        sysMsg = String.format("%s已加入群组%s", user.getNickname(), group.getName());
                    } else {
                        sysMsg = String
                                .format("%s申请加入群组%s", user.getNickname(), group.getName());
                    }
                    break;
                case QUIT:
                    sysMsg = String
                            .format("%s已退出群组%s", user.getNickname(), group.getName());
                    // When the current user is the one who quit, the group's session and messages
                    // are deleted locally and listeners are notified.
                    if (user
                            .getUid()
                            .equalsIgnoreCase(
                                    this.userManager.getCurrentUser().getUid())) {
                        clearSessionBox(this.userManager.getCurrentUser().getUid(), group.getGroupId(), true);
                    }
                    break;
                case KICKEDOUT:
                    // A to_user with group role 3 is named as the removed member, and the local
                    // group session is cleared when that member is the current user. Otherwise the
                    // notice names the user.
                    if (manager.getGroupRole() == 3) {
                        sysMsg = String.format("%s已被移出群组%s", manager.getNickname(),
                                group.getName());
                        if (manager
                                .getUid()
                                .equalsIgnoreCase(
                                        this.userManager.getCurrentUser().getUid())) {
                            clearSessionBox(this.userManager.getCurrentUser().getUid(), group.getGroupId(), true);
                        }
                    } else {
                        sysMsg = String.format("%s已被移出群组%s", user.getNickname(), group.getName());
                    }
                    break;
                case INVITE_APPLY:
                    sysMsg = String.format("%s受邀申请加入群组%s", user.getNickname(), group.getName());
                    break;
                case SET_MANAGER:
                    // Roles 0 and 1 name the to_user, role 2 names the user. Any other role leaves
                    // the text empty.
                    if (group.getRole() == 1 || group.getRole() == 0) {
                        sysMsg = String.format("%s已被设置为群组%s的管理员", manager.getNickname(), group.getName());
                    }
                    if (group.getRole() == 2) {
                        sysMsg = String.format("%s已被设置为群组%s的管理员", user.getNickname(),
                                group.getName());
                    }
                    break;
                case REMOVE_MANAGER:
                    if (group.getRole() == 1 || group.getRole() == 0) {
                        sysMsg = String.format("%s已被取消群组%s的管理员权限", manager.getNickname(),
                                group.getName());
                    }
                    if (group.getRole() == 2) {
                        sysMsg = String.format("%s已被取消群组%s的管理员权限", user.getNickname(),
                                group.getName());
                    }
                    break;
                case INVITE:
                    sysMsg = String.format("%s邀请你加入群组 %s", user.getNickname(), group.getName());
                    break;
                case NETER:
                    // Status 1 reports a join and status 2 a rejection; any other status gives an
                    // empty text.
                    if (groupNotice.getStatus() == 1) {
                        sysMsg = String.format("%s已加入群组%s", user.getNickname(), group.getName());
                    } else if (groupNotice.getStatus() == 2) {
                        sysMsg = String.format("%s申请加入群组 %s 被拒绝了，再去逛逛其他群吧", user.getNickname(), group.getName());
                    }
                    break;
                case FULL:
                    sysMsg = String.format("群组 %s已满", group.getName());
                    // fall through: the group status may override the text
                case GROUP_STATUS:
                    // The status is read from to_user, not from the group object. If none of the
                    // listed statuses matches, the text set earlier (empty, or the full-group
                    // text) is kept.
                    if (manager.getGroupStatus() == GroupCreateStatus.AGREE) {
                        sysMsg = String.format("创建的群组%s已审核通过啦", group.getName());
                    } else if (manager.getGroupStatus() == GroupCreateStatus.AUDIT) {
                        sysMsg = String.format("创建的群组：%s正在审核中， 预计需要 1 个工作日，请耐心等候", group.getName());
                    } else if (manager.getGroupStatus() == GroupCreateStatus.REJECT) {
                        sysMsg = String.format("您创建的群组审核未通过，可重新进行创建", group.getName());
                    } else if (manager.getGroupStatus() == GroupCreateStatus.DISSOLVE) {
                        sysMsg = String.format("%s已解散群组%s", user.getNickname(), group.getName());
                        clearSessionBox(this.userManager.getCurrentUser().getUid(), group.getGroupId(), true);
                    } else if (manager.getGroupStatus() == GroupCreateStatus.BLOCK) {
                        sysMsg = String.format("群组%s已被封", group.getName());
                        clearSessionBox(this.userManager.getCurrentUser().getUid(), group.getGroupId(), true);
                    } else if (manager.getGroupStatus() == GroupCreateStatus.OPEN) {
                        sysMsg = String.format("群组%s已解封", group.getName());
                    }
                    break;
                default:
            }
        }
        return sysMsg;
    }

    /**
     * Creates the send, receive and system box sessions for the current user when they are
     * missing. Existing rows are untouched, so repeated calls are harmless.
     */
    public void ensureDefaultBoxes() {
        if (!this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(),
                SEND_BOX)) {
            ChatRecord sendBox = newSession();
            sendBox.setSessionId(SEND_BOX);
            sendBox.setName(MainApplication.configureLogging().getResources()
                    .getString(R.string.chat_sendbox));
            this.chatDb.addSession(sendBox);
        }
        if (!this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(),
                RECEIVE_BOX)) {
            ChatRecord recieveBox = newSession();
            recieveBox.setSessionId(RECEIVE_BOX);
            recieveBox.setName(MainApplication.configureLogging().getResources()
                    .getString(R.string.chat_receivebox));
            this.chatDb.addSession(recieveBox);
        }
        if (!this.chatDb.hasSession(this.userManager.getCurrentUser().getUid(),
                SYSTEM_BOX)) {
            ChatRecord systemBox = newSession();
            systemBox.setSessionId(SYSTEM_BOX);
            systemBox.setName(MainApplication.configureLogging().getResources()
                    .getString(R.string.chat_actiondyna));
            this.chatDb.addSession(systemBox);
        }

    }

    /**
     * Asks the server to delete a message in the current chat, passing the message content as the
     * identifier. Failures are printed and rethrown.
     */
    public void deleteRemoteMsg(ChatMsg msg) throws MCException {
        try {
            this.chatRemote.deleteMsg(this.userManager.getCurrentUser().getUid(),
                    this.chatSession.getChatUserId(), msg.getContent());
        } catch (MCException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Callbacks for the open chat screen: incoming messages for the current target, profile
     * refreshes of that target, and results of sends by row id.
     */
    public interface ChatListener {
        void onMsgReceiver(ChatMsg chatMsg);

        void updateNameandAvatar(String nickName, String avatarVersion,
                                 int authStatus);

        void updateSendResult(long id, ChatMsg.MessageState sendState);
    }

    /**
     * Receives every message that notifyMsgChanged is given, whichever chat it belongs to.
     */
    public interface MsgReceiverListener {
        void onMsgReceiver(ChatMsg chatMsg);
    }

    /**
     * Started by clearSessionBox for the receive box. It passes the current user's id to
     * clearRemoteRecords, and failures are only printed.
     */
    private class ClearRemoteThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                ChatMediator.this.clearRemoteRecords(ChatMediator.this.userManager.getCurrentUser().getUid());
            } catch (MCException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes one session on the server and then its messages, in that order. Any MCException is
     * printed and ends the thread, so a failed session delete also skips the message delete.
     */
    public class SessionSyncThread extends Thread {
        private String sessionId;

        public SessionSyncThread(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void run() {
            super.run();
            try {
                ChatMediator.this.chatRemote
                        .deleteSession(sessionId);
                ChatMediator.this.chatRemote
                        .deleteSessionMsgs(sessionId);
            } catch (MCException e) {
                e.printStackTrace();
            }
        }
    }


}
