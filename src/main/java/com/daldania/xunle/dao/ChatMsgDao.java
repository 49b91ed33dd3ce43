/*
 * Stores chat messages in one SQLite table and reads them back as typed message objects, covering
 * both one-to-one chats and group chats plus outbox entries. A boolean flag picks the scope in
 * most queries: group queries match groupid with isgroup 1, and one-to-one queries match
 * chatuserid with isgroup 0. Every row that is read passes through readMessage, which uses
 * createMessage to pick the subclass from the stored type before copying the columns in. Writes go
 * through ContentValues on the write database handle. All reads open a cursor on the read handle
 * and close it after copying the rows out.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.chat.AudioMsg;
import com.daldania.xunle.model.chat.ChatConversation;
import com.daldania.xunle.model.chat.ChatMsg;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.model.chat.ImageMsg;
import com.daldania.xunle.model.chat.LocationMsg;
import com.daldania.xunle.model.chat.MessageType;
import com.daldania.xunle.model.chat.VideoMsg;
import com.daldania.xunle.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgDao extends BaseDao implements com.daldania.xunle.model.chat.ChatMsgDao {

    /**
     * Single table shared by chat messages and outbox entries; outbox rows also fill the avatar,
     * nickname, auth, vip and outbox type columns.
     */
    public static final String TABLE_NAME = "chatmsg";
    public static final String COL_ID = "id";
    public static final String COL_USER_ID = "userid";
    public static final String COL_CHAT_USER_ID = "chatuserid";
    public static final String COL_CONTENT = "content";
    public static final String COL_CHAT_TIME = "chattime";
    public static final String COL_FROM_OR_TO = "fromorto";
    public static final String COL_MSG_TYPE = "msgtype";
    public static final String COL_MSG_STATE = "msgState";
    public static final String COL_REPLY_STATE = "replyState";
    // 发件箱用到的字段
    public static final String COL_CHAT_USER_AVATAR = "chatUserAvatar";
    public static final String COL_CHAT_USER_NICKNAME = "chatUserNickname";
    public static final String COL_CHAT_USER_AUTH_STATE = "chatUserAuthstate";
    public static final String COL_VIP_COLUMN = "vipcolumn";
    public static final String COL_SENDBOX_TYPE = "sendboxTypecolumn";
    public static final String COL_LOCATION = "location";
    public static final String COL_IS_GROUP = "isgroup";
    public static final String COL_GROUP_ID = "groupid";

    public ChatMsgDao(SQLiteDatabase rdb, SQLiteDatabase wdb, Context context) {
        super(rdb, wdb, context);
    }

    /**
     * Projection used by every query that rebuilds full messages; readMessage looks columns up by
     * name, so the order here does not matter.
     */
    public final static String[] COLUMNS = {
            COL_ID,
            COL_USER_ID,
            COL_CHAT_USER_ID,
            COL_CONTENT,
            COL_CHAT_TIME,
            COL_FROM_OR_TO,
            COL_MSG_TYPE,
            COL_MSG_STATE,
            COL_REPLY_STATE,
            COL_CHAT_USER_AVATAR,
            COL_CHAT_USER_NICKNAME,
            COL_CHAT_USER_AUTH_STATE,
            COL_VIP_COLUMN,
            COL_SENDBOX_TYPE,
            COL_LOCATION,
            COL_IS_GROUP,
            COL_GROUP_ID
    };
    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#listMsgsByChatUser(String, String, boolean )
     */
    @Override
    public List<ChatMsg> listMsgsByChatUser(String userId, String chatUserId, boolean isChat) {
        // Messages come back oldest first because the query orders by chat time ascending; an
        // empty list means no match.
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        Cursor chatMsgCursor = null;
        if (isChat) {
            // Group scope: the selection arguments line up with userid, groupid and isgroup, in
            // that order.
            chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS,
                    buildWhereClause(COL_USER_ID, COL_GROUP_ID, COL_IS_GROUP),
                    new String[]{userId, chatUserId, String.valueOf(1)}, null, null,
                    COL_CHAT_TIME);
        } else {
            // One-to-one scope: the same shape, but matching chatuserid and requiring isgroup 0.
            chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS,
                    buildWhereClause(COL_USER_ID, COL_CHAT_USER_ID, COL_IS_GROUP),
                    new String[]{userId, chatUserId, String.valueOf(0)}, null, null,
                    COL_CHAT_TIME);
        }
        while (chatMsgCursor.moveToNext()) {
            msgs.add(readMessage(chatMsgCursor));
        }
        chatMsgCursor.close();
        return msgs;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#loadMessages(String, String, int, int, boolean)
     */
    @Override
    public List<ChatMsg> loadMessages(String userId, String chatUserId, int count, int page, boolean isChat) {
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        Cursor chatMsgCursor = null;

        // The selection arguments below must follow the column order here: isgroup first, then
        // userid, then the group or chat user id, then the two limit values.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(TABLE_NAME);
        sql.append(" where ");
        if (isChat) {
            sql.append(buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_GROUP_ID));
        } else {
            sql.append(buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_CHAT_USER_ID));
        }
        sql.append(" order by ").append(COL_CHAT_TIME);
        sql.append(" limit ?,?");

        // Picks the last page of ascending chat time. With count 45 and page 20, start is 25 and
        // count becomes 20, which returns rows 25 to 44, the newest 20. With count 15 and page 20,
        // start is 0 and all 15 rows come back.
        int start;
        if (count <= page) {
            start = 0;
        } else {
            start = count - page;
            count = page;
        }

        String[] selectArgs = {
                String.valueOf(isChat ? 1 : 0),
                userId,
                chatUserId,
                String.valueOf(start),
                String.valueOf(count)
        };

        chatMsgCursor = getReadDb().rawQuery(sql.toString(), selectArgs);
        while (chatMsgCursor.moveToNext()) {
            msgs.add(readMessage(chatMsgCursor));
        }
        chatMsgCursor.close();
        return msgs;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#getLatestMsgKey(String, String, boolean )
     */
    @Override
    public String getLatestMsgKey(String userId, String chatUserId, boolean isChat) {
        // Builds a JSON array summary of a conversation's messages: 30 rows for a group and 10 for
        // a one-to-one chat, with no ordering clause.
        List<ChatMsg> msgs = new ArrayList<ChatMsg>();
        Cursor chatMsgCursor = null;
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ");
        sql.append(TABLE_NAME);
        sql.append(" where ");
        if (isChat) {
            sql.append(buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_GROUP_ID));
            sql.append(" limit 0,30");
            String[] selectArgs = {
                    String.valueOf(isChat ? 1 : 0),
                    userId,
                    chatUserId

            };
            chatMsgCursor = getReadDb().rawQuery(sql.toString(), selectArgs);
        } else {
            sql.append(buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_CHAT_USER_ID));
            sql.append(" limit 0,10");
            String[] selectArgs = {
                    String.valueOf(isChat ? 1 : 0),
                    userId,
                    chatUserId

            };
            chatMsgCursor = getReadDb().rawQuery(sql.toString(), selectArgs);
        }
        while (chatMsgCursor.moveToNext()) {
            msgs.add(readMessage(chatMsgCursor));
        }
        chatMsgCursor.close();

        // Each entry holds the display text, the numeric type, and the sender's uid; the result is
        // "[]" when nothing matches.
        JSONArray jArray = new JSONArray();
        for (ChatMsg msg : msgs) {
            JSONObject json = new JSONObject();
            try {
                json.put("msg", getDisplayContent(msg));
                json.put("type", msg.getMsgType().getValue());
                // An outgoing message is credited to the local user and anything else to the chat
                // partner.
                if (msg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG) {
                    json.put("uid", userId);
                } else {
                    json.put("uid", chatUserId);
                }
            } catch (JSONException e) {
                // A failed put is only logged, so a partially filled object is still appended.
                e.printStackTrace();
            }
            jArray.put(json);

        }

        return jArray.toString();
    }

    /**
     * Turns a message into the text or URL that represents it. Media types map to a URL built from
     * the stored hash, and flowers map to a fixed marker. Returns null when the type and the
     * object's class disagree.
     */
    private String getDisplayContent(ChatMsg msg) {
        String text = null;
        switch (msg.getMsgType()) {
            case FLOWER_MESSAGE:
                if (msg instanceof FlowerMsg)
                    text = "//flower";
                break;
            case IMAGE_MESSAGE:
                if (msg instanceof ImageMsg)
                    text = ImageUrlUtil.getHeadImageUrl(((ImageMsg) msg).getImageMd5(), false);
                break;
            case AUDIO_MESSAGE:
                if (msg instanceof AudioMsg)
                    text = ImageUrlUtil.getAudioUrl(((AudioMsg) msg).getAudioMd5());
                break;
            case VIDEO_MESSAGE:
                if (msg instanceof VideoMsg)
                    text = ImageUrlUtil.getVideoUrl(((VideoMsg) msg).getVideoMd5());
                break;
            case LOCATION_MESSAGE:
                if (msg instanceof LocationMsg)
                    text = ImageUrlUtil.getHeadImageUrl(((LocationMsg) msg).getSnapshotMd5(), false);
                break;
            // Text and any type not listed here use the raw stored content.
            default:
                text = msg.getContent();
                break;
        }
        return text;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#updateReplyState(String, String, ChatMsg.ReplyState )
     */
    @Override
    public int updateReplyState(String userId, String chatUserId, ChatMsg.ReplyState replyState) {
        // Marks only flower messages for this user pair that are still in the no-reply state.
        // Returns the number of rows changed, which is 0 when none were pending.
        ContentValues values = new ContentValues();
        values.put(COL_REPLY_STATE, replyState.getValue());
        return getWriteDb().update(TABLE_NAME, values,
                buildWhereClause(COL_USER_ID, COL_CHAT_USER_ID, COL_MSG_TYPE, COL_REPLY_STATE),
                new String[]{
                        userId,
                        chatUserId,
                        String.valueOf(MessageType.FLOWER_MESSAGE.getValue()),
                        String.valueOf(ChatMsg.ReplyState.NOREPLY.getValue())
                });
    }


    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#countMessages(String, String, boolean )
     */
    @Override
    public int countMessages(String userId, String chatUserId, boolean isChat) {
        int count = 0;
        Cursor chatMsgCursor = null;
        if (isChat) {
            // count(*) always yields exactly one row, so the zero default below is used only if
            // the cursor is empty.
            chatMsgCursor = getReadDb().query(TABLE_NAME, new String[]{"count(*)"},
                    buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_GROUP_ID),
                    new String[]{String.valueOf(1), userId, chatUserId}, null,
                    null, null);
        } else {
            chatMsgCursor = getReadDb().query(TABLE_NAME, new String[]{"count(*)"},
                    buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_CHAT_USER_ID),
                    new String[]{String.valueOf(0), userId, chatUserId}, null,
                    null, null);
        }

        if (chatMsgCursor.moveToNext()) {
            count = chatMsgCursor.getInt(0);
        }
        chatMsgCursor.close();
        return count;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#findMsg(long )
     */
    @Override
    public ChatMsg findMsg(long msgId) {
        Cursor chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(COL_ID), new String[]{
                String.valueOf(msgId)
        }, null, null, null);

        ChatMsg msg = null;
        // The loop stops after the first row; it returns null when no row has this id.
        while (chatMsgCursor.moveToNext()) {
            msg = readMessage(chatMsgCursor);
            break;
        }
        chatMsgCursor.close();
        return msg;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#addMsg(ChatMsg )
     */
    @Override
    public long addMsg(ChatMsg msg) {
        // The same values are used for insert and update, so an update rewrites every listed
        // column. The outbox columns are not set here.
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, msg.getUserId());
        values.put(COL_CHAT_USER_ID, msg.getChatUserId());
        values.put(COL_CONTENT, msg.getContent());
        values.put(COL_FROM_OR_TO, msg.getFromOrTo().getValue());
        values.put(COL_MSG_TYPE, msg.getMsgType().getValue());
        values.put(COL_MSG_STATE, msg.getMsgState().getValue());
        values.put(COL_REPLY_STATE, msg.getReplyState().getValue());
        values.put(COL_LOCATION, msg.getLocation());
        values.put(COL_IS_GROUP, msg.isGroup() ? 1 : 0);
        values.put(COL_GROUP_ID, msg.getGroupId());
        // A message with no date is stamped with the current time, so it sorts as the newest.
        if (msg.getDate() == null) {
            values.put(COL_CHAT_TIME, new Date().getTime());
        } else {
            values.put(COL_CHAT_TIME, msg.getDate().getTime());
        }
        long msgId = msg.getId();

        // 已经插入过，直接更新
        if (msgId > 0) {
            getWriteDb().update(TABLE_NAME, values, buildWhereClause(COL_ID), new String[]{String.valueOf(msgId)});
        } else {
            msgId = getWriteDb().insert(TABLE_NAME, null, values);
            msg.setId(msgId);
        }
        return msgId;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#updateState(long, ChatMsg.MessageState )
     */
    @Override
    public long updateState(long msgId, ChatMsg.MessageState msgState) {
        ContentValues values = new ContentValues();
        values.put(COL_MSG_STATE, msgState.getValue());
        // Changing the state also moves the chat time to now, which shifts the message to the end
        // of any chat-time ordering.
        values.put(COL_CHAT_TIME, new Date().getTime());
        return getWriteDb().update(TABLE_NAME, values, buildWhereClause(COL_ID), new String[]{String.valueOf(msgId)});
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#deleteMessages(String, String, boolean )
     */
    @Override
    public long deleteMessages(String userId, String chatUserId, boolean isChat) {
        long num = 0L;
        if (isChat) {
             // Removes the whole conversation in the chosen scope and returns the number of rows
             // deleted.
             num = getWriteDb().delete(TABLE_NAME,
                    buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_GROUP_ID),
                    new String[]{String.valueOf(1), userId, chatUserId});
        } else {
            num = getWriteDb().delete(TABLE_NAME,
                    buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_CHAT_USER_ID),
                    new String[]{String.valueOf(0), userId, chatUserId});
        }
        return num;
    }

    /**
     * @see com.daldania.xunle.model.chat.ChatMsgDao#deleteMsg(int )
     */
    @Override
    public long deleteMsg(int type) {
        // The argument is matched against the id column, so exactly one row or none is removed.
        return getWriteDb().delete(TABLE_NAME, buildWhereClause(COL_ID), new String[]{String.valueOf(type)});
    }

    /**
     * 根据Cursor对象创建聊天消息对象
     */
    private ChatMsg readMessage(Cursor cursor) {
        // The type is read first so that createMessage can build the matching subclass before the
        // shared fields are filled in.
        MessageType type = MessageType.fromValue(cursor.getInt(cursor.getColumnIndex(COL_MSG_TYPE)));
        ChatMsg msg = createMessage(type);
        msg.setId(cursor.getInt(cursor.getColumnIndex(COL_ID)));
        msg.setUserId(cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
        msg.setChatUserId(cursor.getString(cursor.getColumnIndex(COL_CHAT_USER_ID)));
        msg.setContent(cursor.getString(cursor.getColumnIndex(COL_CONTENT)));
        msg.setFromOrTo(ChatMsg.FromOrTo.fromValue(cursor.getInt(cursor.getColumnIndex(COL_FROM_OR_TO))));
        msg.setMsgType(MessageType.fromValue(cursor.getInt(cursor.getColumnIndex(COL_MSG_TYPE))));
        msg.setMsgState(ChatMsg.MessageState.fromValue(cursor.getInt(cursor.getColumnIndex(COL_MSG_STATE))));
        msg.setReplyState(ChatMsg.ReplyState.fromValue(cursor.getInt(cursor.getColumnIndex(COL_REPLY_STATE))));
        msg.setDate(new Date(cursor.getLong(cursor.getColumnIndex(COL_CHAT_TIME))));
        int is_group = cursor.getColumnIndex(COL_IS_GROUP);
        if (is_group > 0){
            msg.setGroup(cursor.getInt(is_group) == 1);
        }
        int group_id = cursor.getColumnIndex(COL_GROUP_ID);
        if (group_id > 0){
            msg.setGroupId(cursor.getString(group_id));
        }
        int index = cursor.getColumnIndex(COL_LOCATION);
        if (index > 0) {
            msg.setLocation(cursor.getString(index));
        }
        // Runs only after every column has been copied, so it sees the complete stored state.
        msg.afterLoad();
        return msg;
    }

    /**
     * Maps each media or flower type to its subclass; any other type, text included, becomes a
     * plain ChatMsg.
     */
    private ChatMsg createMessage(MessageType type) {
        ChatMsg msg;
        switch (type) {
            case FLOWER_MESSAGE:
                msg = new FlowerMsg();
                break;
            case IMAGE_MESSAGE:
                msg = new ImageMsg();
                break;
            case AUDIO_MESSAGE:
                msg = new AudioMsg();
                break;
            case VIDEO_MESSAGE:
                msg = new VideoMsg();
                break;
            case LOCATION_MESSAGE:
                msg = new LocationMsg();
                break;
            default:
                msg = new ChatMsg();
                break;
        }
        return msg;
    }

    @Override
    public List<ChatMsg> findMessages(String userId, MessageType msgType, ChatMsg.ReplyState replyState) {
        // Filters by user, message type and reply state across all partners, oldest first.
        List<ChatMsg> results = new ArrayList<ChatMsg>();
        Cursor chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS,
                buildWhereClause(COL_USER_ID, COL_MSG_TYPE, COL_REPLY_STATE),
                new String[]{userId, String.valueOf(msgType.getValue()), String.valueOf(replyState.getValue())}, null, null,
                COL_CHAT_TIME);
        while (chatMsgCursor.moveToNext()) {
            results.add(readMessage(chatMsgCursor));
        }
        chatMsgCursor.close();
        return results;
    }

    @Override
    public int updateMsg(ChatMsg msg) {
        // Only the reply state is written; other in-memory changes to the message are not saved.
        ContentValues values = new ContentValues();
        values.put(COL_REPLY_STATE, msg.getReplyState().getValue());
        return getWriteDb().update(TABLE_NAME, values,
                buildWhereClause(COL_ID),
                new String[]{String.valueOf(msg.getId())});
    }

    @Override
    public ChatMsg getNewestMsg(String userId, String chatUserId, boolean isChat) {
        // Rows are ordered by chat time ascending, so moveToLast lands on the newest message. The
        // result is null when the conversation is empty.
        Cursor chatMsgCursor = null;
        if (isChat){
            chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_GROUP_ID), new String[]{
                    String.valueOf(1),userId, chatUserId
            }, null, null, COL_CHAT_TIME);
        }else {
            chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(COL_IS_GROUP, COL_USER_ID, COL_CHAT_USER_ID), new String[]{
                    String.valueOf(0),userId, chatUserId
            }, null, null, COL_CHAT_TIME);
        }
        ChatMsg msg = null;
        if (chatMsgCursor.moveToLast()) {
            msg = readMessage(chatMsgCursor);
        }
        chatMsgCursor.close();

        if (msg != null) {
            // Replaces the content with a short preview for a conversation list. Flowers get a
            // sentence with the count, worded by direction, and media get a bracketed label; text
            // keeps its content.
            switch (msg.getMsgType()) {
                case FLOWER_MESSAGE:
                    if (msg.getFromOrTo() == ChatMsg.FromOrTo.TO_MSG)
                        msg.setContent(String.format("你送给了TA%s枚红豆", ((FlowerMsg) msg).getFlowerCount()));
                    else
                        msg.setContent(String.format("TA送给了你%s枚红豆", ((FlowerMsg) msg).getFlowerCount()));
                    break;
                case IMAGE_MESSAGE:
                    msg.setContent("[图片]");
                    break;
                case AUDIO_MESSAGE:
                    msg.setContent("[语音]");
                    break;
                case VIDEO_MESSAGE:
                    msg.setContent("[视频]");
                    break;
                case LOCATION_MESSAGE:
                    msg.setContent("[位置]");
                    break;
            }
        }
        return msg;
    }

    @Override
    public long addBoxMsg(ChatMsg msg) {
        // Outbox entries are always stored as non-group rows and carry the partner's profile
        // fields, so they can be listed without a user lookup.
        ContentValues values = new ContentValues();
        values.put(COL_USER_ID, msg.getUserId());
        values.put(COL_CHAT_USER_ID, msg.getChatUserId());
        values.put(COL_CONTENT, msg.getContent());
        values.put(COL_FROM_OR_TO, msg.getFromOrTo().getValue());
        values.put(COL_MSG_TYPE, msg.getMsgType().getValue());
        values.put(COL_MSG_STATE, msg.getMsgState().getValue());
        values.put(COL_REPLY_STATE, msg.getReplyState().getValue());
        values.put(COL_CHAT_USER_AVATAR, msg.getAvatar());
        values.put(COL_CHAT_USER_NICKNAME, msg.getNickname());
        values.put(COL_CHAT_USER_AUTH_STATE, msg.getAuthStatus());
        values.put(COL_VIP_COLUMN, msg.getLevel());
        values.put(COL_SENDBOX_TYPE, msg.getInviteType());
        values.put(COL_IS_GROUP, 0);

        if (msg.getDate() == null) {
            values.put(COL_CHAT_TIME, new Date().getTime());
        } else {
            values.put(COL_CHAT_TIME, msg.getDate().getTime());
        }

        // The existing-row check matches on message type, chat user and outbox type together.
        Cursor chatMsgCursor = getReadDb().query(
                TABLE_NAME,
                COLUMNS,
                buildWhereClause(COL_MSG_TYPE, COL_CHAT_USER_ID, COL_SENDBOX_TYPE),
                new String[]{String.valueOf(msg.getMsgType().ordinal()), msg.getChatUserId(), String.valueOf(msg.getInviteType())},
                null,
                null,
                null);
        // The return value depends on the path taken: the number of rows updated when a match
        // exists, otherwise the new row id, or -1 if the insert fails.
        long result = chatMsgCursor.getCount();

        if (result > 0) {
            // 如果存在先更新
            result = getWriteDb().update(
                    TABLE_NAME,
                    values,
                    buildWhereClause(
                            COL_MSG_TYPE,
                            COL_CHAT_USER_ID, COL_SENDBOX_TYPE
                    ),
                    new String[]{
                            String.valueOf(msg.getMsgType().ordinal()),
                            msg.getChatUserId(),
                            String.valueOf(msg.getInviteType())
                    });
        } else {
            result = getWriteDb().insert(TABLE_NAME, null, values);
        }
        chatMsgCursor.close();
        return result;
    }

    @Override
    public List<ChatConversation> findByType(int sendBoxType) {
        Cursor chatMsgCursor = null;
        // Despite its parameter name, the value is matched against the message type column; the
        // results come back newest first.
        chatMsgCursor = getReadDb().query(TABLE_NAME, COLUMNS,
                buildWhereClause(COL_MSG_TYPE), new String[]{
                        String.valueOf(sendBoxType)
                }, null, null,
                COL_CHAT_TIME + " desc");
        List<ChatConversation> result = new ArrayList<ChatConversation>();

        // Each row becomes a conversation built only from the outbox profile columns, with the
        // chat user id as the target uid.
        while (chatMsgCursor.moveToNext()) {
            ChatConversation conversation = new ChatConversation();
            String avatar = chatMsgCursor.getString(chatMsgCursor
                    .getColumnIndex(COL_CHAT_USER_AVATAR));
            conversation.setAvatar(avatar);

            String nickName = chatMsgCursor.getString(chatMsgCursor
                    .getColumnIndex(COL_CHAT_USER_NICKNAME));
            conversation.setNickname(nickName);

            int authState = chatMsgCursor.getInt(chatMsgCursor
                    .getColumnIndex(COL_CHAT_USER_AUTH_STATE));
            conversation.setAuthStatus(authState);

            long chatTime = chatMsgCursor.getLong(chatMsgCursor
                    .getColumnIndex(COL_CHAT_TIME));
            conversation.setCreateTime(new Date(chatTime));

            String userId = chatMsgCursor.getString(chatMsgCursor
                    .getColumnIndex(COL_USER_ID));
            conversation.setUid(userId);

            String hxId = chatMsgCursor.getString(chatMsgCursor
                    .getColumnIndex(COL_CHAT_USER_ID));
            conversation.setToUid(hxId);

            int vipColumn = chatMsgCursor.getInt(chatMsgCursor
                    .getColumnIndex(COL_VIP_COLUMN));
            conversation.setLevel(vipColumn);

            int sendBoxTypeColumn = chatMsgCursor.getInt(chatMsgCursor
                    .getColumnIndex(COL_SENDBOX_TYPE));
            conversation.setType(sendBoxTypeColumn);

            int messageId = chatMsgCursor.getInt(chatMsgCursor
                    .getColumnIndex(COL_ID));
            conversation.setId(messageId);
            result.add(conversation);
        }

        if (chatMsgCursor != null) {
            chatMsgCursor.close();
        }

        return result;
    }

    @Override
    public long deleteSendBoxMsgs(String userId) {
        // Clears every outbox-type message for this user, whoever the partner is, and returns the
        // count deleted.
        return getWriteDb().delete(TABLE_NAME, buildWhereClause(COL_USER_ID, COL_MSG_TYPE),
                new String[]{
                        userId,
                        String.valueOf(MessageType.SENDBOX_MESSAGE.getValue())
                }
        );
    }
}
