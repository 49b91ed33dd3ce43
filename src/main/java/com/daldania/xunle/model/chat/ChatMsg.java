/*
 * Base chat message that converts between network JSON and its fields in both directions.
 * setRawMsg fills an incoming message from JSON, choosing the key that holds the content by
 * message type and by the system and inbox senders. toJson builds outgoing JSON from the current
 * fields and embeds content as a parsed object for media types. setChatUser copies peer or group
 * details from a user bean, and afterLoad is an empty hook that subclasses such as AudioMsg use to
 * decode content. The nested enums map states and directions to integer codes.
 */
package com.daldania.xunle.model.chat;

import com.daldania.xunle.util.NumberUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息
 *
 */
public class ChatMsg implements Serializable {

    /**
     * The value is fixed, so adding methods does not change the stream version; the transient
     * name, avatar, auth and level fields are not serialized and read back as null or 0.
     */
    private static final long serialVersionUID = -2503898657308914400L;

    /**
     * Neither toJson nor setRawMsg touches this field; it is set only through setMsgId or setId,
     * which share it.
     */
    protected long msgId;

    /**
     * 我的账号ID
     */
    protected String userId;

    /**
     * 聊天用户的ID
     */
    protected String chatUserId;

    /**
     * 消息内容
     */
    protected String content;

    /**
     * 消息发送时间
     */
    protected Date chatTime;

    /**
     * 消息来源
     */
    protected FromOrTo fromOrTo;

    /**
     * 消息的类型
     */
    protected MessageType msgType;

    /**
     * 消息状态
     */
    protected MessageState msgState;

    /**
     * 聊天消息的唯一Key
     */
    protected String msgKey;

    /**
     * 聊天用户的名字
     */
    protected transient  String chatUserName;

    /**
     * 聊天用户的头像
     */
    protected transient String chatUserAvatar;

    /**
     * 聊天用户的认证状态
     */
    protected  transient int  chatUserAuthStatus;

    /**
     * 聊天用户的 VIP状态
     */
    protected transient int chatUserLevel;

    /**
     * 聊天群ID
     */
    protected String groupId;

    /**
     * 聊天群名称
     */
    protected String groupName;

    /**
     * 聊天群的头像
     */
    protected String groupAvatar;

    /**
     * 群管理员角色
     */
    protected int groupRole;

    /**
     * 位置消息信息
     */
    protected String location;

    /**
     * 加密的时间戳
     */
    protected String dateEncode;

    /**
     * 加密的认证信息
     */
    protected String keyEncode;

    /**
     * Holds the user id copied in by setChatUser (the HX id).
     */
    private String hxId;

    /**
     * Decides whether toJson writes the group object; setRawMsg sets it from the presence of a
     * "group" key, and setChatUser sets it from the bean.
     */
    private boolean inGroup;

    private int sequence;

    /**
     * Read from "is_notice"; a missing key yields false.
     */
    private boolean isNotice;

    /**
     * Holds the "num" count read for system and inbox messages in setRawMsg.
     */
    private int extraFlags;

    private int sendFlag;

    /**
     * Starts as NONE; setRawMsg then sets it per message type.
     */
    protected ReplyState replyState = ReplyState.NONE;

    /**
     * 聊天用户的 VIP状态
     */
    public int getLevel() {
        return chatUserLevel;
    }

    public void setLevel(int chatUserLevel) {
        this.chatUserLevel = chatUserLevel;
    }

    public int getAuthStatus() {
        return chatUserAuthStatus;
    }

    public void setAuthStatus(int authStatus) {
        this.chatUserAuthStatus = authStatus;
    }

    /**
     * getNickname, getAvatar, getAuthStatus and getLevel read the transient peer fields, which are
     * empty after deserialization until setRawMsg or setChatUser fills them again.
     */
    public String getNickname() {
        return chatUserName;
    }

    public void setNickname(String chatUserName) {
        this.chatUserName = chatUserName;
    }

    public String getAvatar() {
        return chatUserAvatar;
    }

    public void setAvatar(String chatUserAvatar) {
        this.chatUserAvatar = chatUserAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDate() {
        return chatTime;
    }

    public void setDate(Date chatTime) {
        this.chatTime = chatTime;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChatUserId() {
        return chatUserId;
    }

    public void setChatUserId(String chatUserId) {
        this.chatUserId = chatUserId;
    }

    public FromOrTo getFromOrTo() {
        return fromOrTo;
    }

    public void setFromOrTo(FromOrTo fromOrTo) {
        this.fromOrTo = fromOrTo;
    }

    public MessageType getMsgType() {
        return msgType;
    }

    public void setMsgType(MessageType msgType) {
        this.msgType = msgType;
    }

    public MessageState getMsgState() {
        return msgState;
    }

    public void setMsgState(MessageState msgState) {
        this.msgState = msgState;
    }

    public String getSignDate() {
        return dateEncode;
    }

    public void setSignDate(String dateEncode) {
        this.dateEncode = dateEncode;
    }

    public String getRsaKey() {
        return keyEncode;
    }

    public void setRsaKey(String keyEncode) {
        this.keyEncode = keyEncode;
    }

    public ReplyState getReplyState() {
        return replyState;
    }

    public void setReplyState(ReplyState replyState) {
        this.replyState = replyState;
    }

    /**
     * 转换到网络数据
     */
    public JSONObject toJson() {
        // getMsgType must be non-null here, since both getValue and the switch below dereference
        // it.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", getUserId());
            json.put("type", getMsgType().getValue());
            if (isGroup()) {
                JSONObject group = new JSONObject();
                group.put("id", groupId);
                group.put("name", groupName);
                group.put("avatar", groupAvatar);
                group.put("role", groupRole);
                json.put("group", group);
            }

            // Media types parse content as a JSON object; if content is not valid JSON the
            // exception is caught and the partly filled object is returned, carrying uid, type,
            // group and any placeholder text but no media.
            switch (getMsgType()) {
                case NORMAL_MESSAGE:
                    json.put("content", getContent());
                    break;
                case FLOWER_MESSAGE:
                    // Flower content must itself be JSON; setRawMsg reads it back with optString,
                    // which gives the object's text, so the round trip keeps it.
                    json.put("flower", new JSONObject(getContent()));
                    break;
                case IMAGE_MESSAGE: {
                    json.put("content", "[图片]");
                    json.put("media", new JSONObject(getContent()));
                    break;
                }
                case AUDIO_MESSAGE: {
                    json.put("content", "[语音]");
                    json.put("media", new JSONObject(getContent()));
                    break;
                }
                case VIDEO_MESSAGE: {
                    json.put("content", "[视频]");
                    json.put("media", new JSONObject(getContent()));
                    break;
                }
                case LOCATION_MESSAGE: {
                    json.put("content", "[位置]");
                    json.put("media", new JSONObject(getContent()));
                    // Location messages carry both a media object and a separate location string,
                    // and setRawMsg reads these back into content and location.
                    json.put("location", getLocation());
                    break;
                }
                // Other types add nothing beyond uid, type and group.
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Fills an incoming message in place and leaves msgId, userId, fromOrTo and msgState
     * untouched, so those must be set separately; subclasses such as AudioMsg call afterLoad after
     * it.
     */
    public void setRawMsg(String source) {
        try {
            // Invalid source fails at this constructor, before any field is set, so the message
            // keeps its earlier values.
            JSONObject json = new JSONObject(source);
            // The incoming uid is the sender and is stored as chatUserId, whereas toJson writes
            // the message's own userId under the same key.
            setChatUserId(json.optString("uid"));
            setMsgKey(json.optString("key"));
            setSignDate(json.optString("date"));
            // optInt gives 0 when type is missing or not a number.
            setMsgType(MessageType.fromValue(json.optInt("type")));
            setRsaKey(json.optString("rsa_key"));
            setNotice(json.optBoolean("is_notice"));
            // Only flower messages are marked NOREPLY; every other type resets replyState to NONE.
            switch (getMsgType()) {
                case FLOWER_MESSAGE:
                    setContent(json.optString("flower"));
                    setReplyState(ReplyState.NOREPLY);
                    break;
                case IMAGE_MESSAGE:
                case AUDIO_MESSAGE:
                case VIDEO_MESSAGE:
                    // Image, audio and video messages keep the raw media JSON text as content,
                    // which subclasses decode in afterLoad.
                    setContent(json.optString("media"));
                    setReplyState(ReplyState.NONE);
                    break;
                case LOCATION_MESSAGE:
                    setContent(json.optString("media"));
                    setLocation(json.optString("location"));
                    setReplyState(ReplyState.NONE);
                    break;
                // optString returns an empty string for a missing uid, so these comparisons never
                // see null; a sender of "SYSTEM" or "Inbox" also matches because case is ignored.
                default:
                    // system 和 inbox 消息的内容与数量取自各自的字段
                    if (getChatUserId().equalsIgnoreCase("system")) {
                        setContent(json.optString("system"));
                        setFlags(NumberUtils.parseIntSafe(json.optString("num")));
                    } else if (getChatUserId().equalsIgnoreCase("inbox")) {
                        setContent(json.optString("inbox"));
                        setFlags(NumberUtils.parseIntSafe(json.optString("num")));
                    } else {
                        setContent(json.optString("content"));
                    }
                    setReplyState(ReplyState.NONE);
                    break;
            }

            // chatTime is the local time of parsing; the message's own "date" value goes to
            // dateEncode above.
            setDate(new Date());
            setNickname(json.optString("name"));
            setAvatar(json.optString("avatar"));
            setAuthStatus(NumberUtils.parseIntSafe(json.optString("authStatus")));
            // optString gives the text of a numeric value too, so authStatus and level reach the
            // parser as strings either way.
            setLevel(NumberUtils.parseIntSafe(json.optString("level")));

            // Any group object, even an empty one, marks the message as a group message, and its
            // missing fields become empty strings.
            JSONObject group = json.optJSONObject("group");
            if (group != null) {
                setGroup(true);
                setGroupId(group.optString("id"));
                setGroupName(group.optString("name"));
                setGroupAvatar(group.optString("avatar"));
                setGroupRole(NumberUtils.parseIntSafe(group.optString("role")));
            } else {
                setGroup(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 供多媒体消息子类处理内容
     */
    public void afterLoad() {

    }

    public String toString() {
        return "ChatMsg [msgId=" + msgId + ",msgKey=" + msgKey + ", userId=" + userId + ", chatUserId=" + chatUserId + ", content=" + content + ", chatTime="
                + chatTime + ", fromOrTo=" + fromOrTo + ", msgType=" + msgType + ", msgState=" + msgState + ", replyState=" + replyState + ", chatUserName="
                + chatUserName + ", chatUserAvatar=" + chatUserAvatar + ", dateEncode=" + dateEncode + ", keyEncode=" + keyEncode + "]";
    }

    public String getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(String msgKey) {
        this.msgKey = msgKey;
    }

    /**
     * user.getVipLevel() must be non-null, since getValue() is called on it. Both branches take
     * chatUserId from the nick name and hxId from the user id; only the online branch also fills
     * the group fields.
     */
    public void setChatUser(ChatUserBean user) {
        chatUserName = user.getNickname();
        chatUserAvatar = user.getAvatar();
        chatUserAuthStatus = user.getAuthStatus();
        // Name, avatar and auth status are assigned before this line, so a null VIP level leaves
        // them updated while the level, ids and group fields stay as they were.
        chatUserLevel = user.getVipLevel().getValue();

        // 群成员ID设置到群ID中
        if (user.isGroup()) {
            // In this branch the bean stands for the group itself, so its nickname, avatar and id
            // become the group's name, avatar and id, and chatUserId equals groupId.
            inGroup = true;
            groupName = user.getNickname();
            groupAvatar = user.getAvatar();
            groupId = user.getId();
            chatUserId = user.getId();
            hxId = user.getHxId();
        } else {
            // A one-to-one chat leaves groupId, groupName and groupAvatar as they were, so an
            // object that is used again keeps its earlier group values.
            inGroup = false;
            chatUserId = user.getId();
            hxId = user.getHxId();
        }
    }

    /**
     * 发送方状态信息
     */
    public int getSendFlag() {
        return sendFlag;
    }

    /**
     * 发送方状态信息
     */
    public void setSendFlag(int flag) {
        this.sendFlag = flag;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String x) {
        this.location = x;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String id) {
        this.groupId = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String name) {
        this.groupName = name;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String avatar) {
        this.groupAvatar = avatar;
    }

    public boolean isGroup() {
        return inGroup;
    }

    public void setGroup(boolean inGroup) {
        this.inGroup = inGroup;
    }

    public int getGroupRole() {
        return groupRole;
    }

    public void setGroupRole(int role) {
        this.groupRole = role;
    }

    public String getHxId() {
        return hxId;
    }

    /**
     * setExtra writes the same hxId field as setHxId and setChatUser.
     */
    public void setExtra(String hxId) {
        this.hxId = hxId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setNotice(boolean notice) {
        this.isNotice = notice;
    }

    /**
     * getSystemType and setFlags share extraFlags.
     */
    public int getSystemType() {
        return extraFlags;
    }

    public void setFlags(int flags) {
        this.extraFlags = flags;
    }

    /**
     * 消息来源.
     */
    public enum FromOrTo {
        /** 来自 */
        FROM_MSG(1),
        /** 目标 */
        TO_MSG(2);

        private int value = 0;

        private FromOrTo(int value) {
            this.value = value;
        }

        /**
         * Unknown codes return null, unlike ChatConnectState, so callers must check the result
         * before use.
         */
        public static FromOrTo fromValue(int value) {
            switch (value) {
                case 1:
                    return FROM_MSG;
                case 2:
                    return TO_MSG;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 消息状态
     */
    public enum MessageState {
        /** 发送中 */
        SENDING(0),
        /** 已发送 */
        SUCESSED(1),
        /** 发送失败 */
        FAILED(2);

        private int value = 0;

        private MessageState(int value) {
            this.value = value;
        }

        /**
         * As with FromOrTo, a code outside 0 to 2 returns null.
         */
        public static MessageState fromValue(int value) {
            switch (value) {
                case 0:
                    return SENDING;
                case 1:
                    return SUCESSED;
                case 2:
                    return FAILED;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 回复状态
     */
    public enum ReplyState {
        /**
         * The codes follow declaration order from 0 to 4 and fromValue maps each one back; any
         * other code gives null.
         */
        NONE(0), NOREPLY(1), COLLECTED(2), OVERDUE(3), READ(4);

        private int value = 0;

        private ReplyState(int value) {
            this.value = value;
        }

        public static ReplyState fromValue(int value) {
            switch (value) {
                case 0:
                    return NONE;
                case 1:
                    return NOREPLY;
                case 2:
                    return COLLECTED;
                case 3:
                    return OVERDUE;
                case 4:
                    return READ;
            }
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    private int inviteType;

    private int forceGift;

    private int isFav;

    /**
     * getMessageType and setMessageType access the same msgType as getMsgType and setMsgType; the
     * same pairing holds for state, id and current user id below.
     */
    public MessageType getMessageType() {
        return msgType;
    }

    public void setMessageType(MessageType msgType) {
        this.msgType = msgType;
    }

    public MessageState getMessageState() {
        return msgState;
    }

    public void setMessageState(MessageState msgState) {
        this.msgState = msgState;
    }

    public long getId() {
        return msgId;
    }

    public void setId(long id) {
        this.msgId = id;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void setCurrentUserId(String userId) {
        this.userId = userId;
    }

    /** The peer: the receiver of a sent message, the sender of a received one. */
    public String getFromUid() {
        return chatUserId;
    }

    /**
     * Returns the same value as getFromUid; which side of the chat it names depends on fromOrTo,
     * not on the method called.
     */
    public String getToUid() {
        return chatUserId;
    }

    public Date getSendTime() {
        return chatTime;
    }

    /** The peer's HX id (the IM sender of a received message); read back by getHxId. */
    public void setHxId(String hxId) {
        this.hxId = hxId;
    }

    /** Sent-box kind: 0 greeting, 1 video verification invite. */
    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public int getForceGift() {
        return forceGift;
    }

    public void setForceGift(int forceGift) {
        this.forceGift = forceGift;
    }

    public int getIsFav() {
        return isFav;
    }
}
