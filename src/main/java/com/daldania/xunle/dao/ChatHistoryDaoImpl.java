package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.core.DebugLog;
import com.daldania.xunle.model.chat.ChatRecord;
import com.daldania.xunle.model.chat.ChatRecordDao;
import com.daldania.xunle.model.chat.FlowerMsg;
import com.daldania.xunle.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天列表数据
 */
public class ChatHistoryDaoImpl extends BaseDao implements ChatRecordDao {

	private static final String TAG2 = "ChatHistoryDaoImpl";

	public ChatHistoryDaoImpl(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
		super(readDb, writeDb, context);
	}

	public static final String TABLE_NAME = "chathistory";
	public static final String ID = "id";
	public static final String USER_ID = "userid";
	public static final String CHAT_USER_ID = "chatuserid";
	public static final String NICKNAME = "nickname";
	public static final String AVATAR = "avatar";
	public static final String AUTH = "auth";  // 认证
	public static final String LATEST_MESSAGE = "latestmessage";
	public static final String LATEST_TIME = "latesttime";
	
	public static final String UNREAD_COUNT = "unreadcount";
	public static final String CREDITS_UNCLAIMED = "creditsunclaimed";
	public static final String FLOWER_EXCHANGE = "flowerexachange";
	public static final String VIP = "vip";
	public static final String IS_GROUP = "isgroup";
	public static final String HX_ID = "hxid";
	
	public static final String[] COLUMNS = new String[] { ID, USER_ID, CHAT_USER_ID, 
		NICKNAME, AVATAR, LATEST_MESSAGE, LATEST_TIME,
		UNREAD_COUNT, CREDITS_UNCLAIMED, FLOWER_EXCHANGE, AUTH,VIP, IS_GROUP, HX_ID };
	
	@Override
	public List<ChatRecord> loadSessions(String userId) {
		
		List<ChatRecord> recordlist = new ArrayList<ChatRecord>();
		
		Cursor cursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(USER_ID), new String[]{userId}, null, null, "(" + UNREAD_COUNT + " > 0) DESC," + FLOWER_EXCHANGE + " DESC," + LATEST_TIME + " DESC");
		
		while (cursor.moveToNext()) {
			ChatRecord record = fromCursor(cursor);
			if(!recordlist.contains(record)){
				recordlist.add(record);
			}
		}
		cursor.close();
		return recordlist;
	}
	
	@Override
	public List<ChatRecord> listRecordsByUser(String userId) {
		
		List<ChatRecord> recordlist = new ArrayList<ChatRecord>();
		
		Cursor cursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(USER_ID), new String[]{userId}, null, null, LATEST_TIME + " DESC");
		
		while (cursor.moveToNext()) {
			ChatRecord record = fromCursor(cursor);
			
			// 判断聊天对象ＩＤ存在
			if(!recordlist.contains(record)){
				if(record.getSessionId()!=null){
					recordlist.add(record);
				}
			}
		}
		cursor.close();
		return recordlist;
	}
	
	@Override
	public ChatRecord getSession(String userId, String chatUserId) {
		
		if(userId==null || chatUserId==null){
			DebugLog.logError(TAG2, "getChatHistory userId : " + userId + "," + "chatUserId : " + chatUserId);
			return null;
		}

		Cursor cursor = getReadDb().query(TABLE_NAME, COLUMNS, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
		ChatRecord record = null;
		if (cursor.moveToNext()) {
			record = fromCursor(cursor);
		}
		cursor.close();
		return record;
	}

	@Override
	public int getUnreadCount(String userId) {

		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{"sum(" + UNREAD_COUNT + ")"}, buildWhereClause(USER_ID), new String[]{userId}, null, null, null);
		int currentUnreadCount = 0;
		while (cursor.moveToNext()) {
			// 计算未读条目
			currentUnreadCount = cursor.getInt(cursor.getColumnIndex("sum(" + UNREAD_COUNT + ")"));
		}
		cursor.close();
		return currentUnreadCount;
	}

	@Override
	public int getUnreadFlowerCount(String userId, String chatUserId) {

		if (userId == null || chatUserId == null) {
			return 0;
		}

		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{CREDITS_UNCLAIMED}, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
		int currentCount = 0;
		while (cursor.moveToNext()) {
			currentCount = cursor.getInt(cursor.getColumnIndex(CREDITS_UNCLAIMED));
		}
		cursor.close();
		return currentCount;
	}

	@Override
	public Date getChatTime(String userId,String friendId) {
		
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{LATEST_TIME}, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId,friendId}, null, null, null);
		Date sendTime = null;
		while (cursor.moveToNext()) {
			sendTime = new Date(cursor.getLong(cursor.getColumnIndex(LATEST_TIME)));
		}
		cursor.close();
		return sendTime;		
	}
	
	@Override
	public boolean hasSession(String userId, String chatUserId) {

		if (userId == null || chatUserId == null) {
			return false;
		}

		// 聊天记录数
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{"count(*)"}, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
		int columnCount = 0;
		if (cursor.moveToNext()) {
			columnCount = cursor.getInt(0);
		}
		cursor.close();
		return columnCount > 0;
	}

	@Override
	public boolean isRecordRead(String userId, String chatUserId) {
		
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{FLOWER_EXCHANGE}, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId}, null, null, null);
		int currentCount = ChatRecord.TYPE_SEND;
		if (cursor.moveToNext()) {
			currentCount = cursor.getInt(cursor.getColumnIndex(FLOWER_EXCHANGE));
		}
		cursor.close();
		return ChatRecord.TYPE_RECEIVE == currentCount;	
	}
	
	@Override
	public long addSession(ChatRecord record) {
		
		ContentValues values = new ContentValues();
		values.put(USER_ID, record.getUserId());
		values.put(CHAT_USER_ID, record.getSessionId());
		values.put(NICKNAME, record.getName());
		values.put(AVATAR, record.getChatUserAvatar());
		values.put(AUTH, record.getAuthStatus());		
		values.put(LATEST_MESSAGE, record.getPreview());
		values.put(UNREAD_COUNT, record.getUnreadCount());
		values.put(VIP, record.getLevel());
		values.put(IS_GROUP, record.isGroup() ? 1 : 0);
		values.put(HX_ID, record.getHxId());
		if(record.getUpdateTime() != null){
			values.put(LATEST_TIME, record.getUpdateTime().getTime());
		} else {
			values.put(LATEST_TIME, new Date().getTime());
		}
		values.put(FLOWER_EXCHANGE, 0);
		long id = -1;
		// 不存在 添加之
		if(!hasSession(record.getUserId(),record.getSessionId())){
			values.put(CREDITS_UNCLAIMED, 0);
			// 使用SQLite数据库对象进行插入动作
			id = getWriteDb().insert(TABLE_NAME, null, values);
		}else{
			// 已连接过会话
			// 修改　头像等信息
			id = getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{record.getUserId(),record.getSessionId()});
		}
		
		return id;
	}
	
	@Override
	public void updateLastMsg(String userId, String chatUserId, String latestMessage,
			boolean isUpdate, Date latestTime) {

		// 消息数 & 时间
		ChatRecord record = getSession(userId, chatUserId);
		
		ContentValues values = new ContentValues();
		
		if (isUpdate) {
			unreadCount(values, record.getUnreadCount());
		}
			
		if(latestTime == null){
			latestTime = new Date();
		}
		
		if (latestTime.getTime() > record.getUpdateTime().getTime()) {
			latestMessage(values, latestMessage, latestTime);
		}

		if (values.size() > 0) {
			getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId});
		}

	}

	@Override
	public void replaceLastMsg(String userId, String chatUserId, String latestMessage,
			boolean isUpdate, Date latestTime) {
		
		// 消息数 & 时间
		ChatRecord record = getSession(userId, chatUserId);
		
		ContentValues values = new ContentValues();
		if (isUpdate) {			
			unreadCount(values, record.getUnreadCount());
		}
		
		if(latestTime == null){
			latestTime = new Date();
		}
		
		latestMessage(values, latestMessage, latestTime);

		if (values.size() > 0) {
			getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[] { userId, chatUserId });
		}
	}
	
	private void unreadCount(ContentValues values, int unreadCount) {
		unreadCount++;
		values.put(UNREAD_COUNT, unreadCount);
	}

	private void latestMessage(ContentValues values, String latestMessage, Date date) {

		values.put(LATEST_MESSAGE, latestMessage);
		values.put(LATEST_TIME, date.getTime());
	}

	@Override
	public void updateLastFlower(String userId, String chatUserId, FlowerMsg msg) {

		StringBuilder builder = new StringBuilder("update ").append(TABLE_NAME).append(" set ");
		builder.append(FLOWER_EXCHANGE).append("=").append(ChatRecord.TYPE_RECEIVE);
		if (msg != null && msg.getFlowerCount() > 0) {
			builder.append(",").append(CREDITS_UNCLAIMED);
			builder.append("=").append(CREDITS_UNCLAIMED);
			builder.append("+").append(msg.getFlowerCount());
		}
		builder.append(" where ").append(buildWhereClause(USER_ID, CHAT_USER_ID));
		getWriteDb().execSQL(builder.toString(), new String[] { userId, chatUserId });
	
	}
	
	@Override
	public long updateUserInfo(String userId, String nickName,
			String avatarUrl,int auth ,int vip) {
		
		ContentValues values = new ContentValues();
		values.put(NICKNAME, nickName);
		values.put(AVATAR, avatarUrl);
		values.put(AUTH, auth);
		values.put(VIP, vip);
		long rowId = -1;
		// 修改　头像等信息
		rowId = getWriteDb().update(TABLE_NAME, values, buildWhereClause(CHAT_USER_ID, IS_GROUP), new String[]{userId, String.valueOf(0)});
		
		return rowId;
	}

	@Override
	public long markFlowersCollected(String userid, String friendId) {

		ContentValues values = new ContentValues();
		values.put(CREDITS_UNCLAIMED, 0);

		return getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[] { userid, friendId });
	}
	
	@Override
	public long markRead(String userid, String tousid){
		
		if (StringUtil.isEmpty(userid) || StringUtil.isEmpty(tousid)) {
			return 0;
		}

		ContentValues values = new ContentValues();
		values.put(UNREAD_COUNT, 0);

		return getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[] { userid, tousid });
	}

	
	@Override
	public long removeUserSessions(String userId) {

		ContentValues values = new ContentValues();
		values.put(UNREAD_COUNT, 0);

		return getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID), new String[]{ userId });
	}
	
	@Override
	public long deleteSession(String userId, String chatUserId) {

		return getWriteDb().delete(TABLE_NAME, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId });
	}

	@Override
	public long countAll() {
		return getWriteDb().delete(TABLE_NAME, buildWhereClause(LATEST_MESSAGE), new String[]{ "" });
	}

	private ChatRecord fromCursor(Cursor cursor) {

		ChatRecord record = new ChatRecord();
		record.setId(cursor.getInt(cursor.getColumnIndex(ID)));
		record.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
		record.setSessionId(cursor.getString(cursor.getColumnIndex(CHAT_USER_ID)));
		record.setName(cursor.getString(cursor.getColumnIndex(NICKNAME)));
		record.setAvatar(cursor.getString(cursor.getColumnIndex(AVATAR)));
		record.setPreview(cursor.getString(cursor.getColumnIndex(LATEST_MESSAGE)));
		record.setUpdateTime(new Date(cursor.getLong(cursor.getColumnIndex(LATEST_TIME))));
		record.setUnreadCount(cursor.getInt(cursor.getColumnIndex(UNREAD_COUNT)));
		record.setSendState(cursor.getInt(cursor.getColumnIndex(CREDITS_UNCLAIMED)));
		record.setVersion(cursor.getInt(cursor.getColumnIndex(FLOWER_EXCHANGE)));
		record.setLevel(cursor.getInt(cursor.getColumnIndex(VIP)));
		
		int colIndex = cursor.getColumnIndex(HX_ID);
		
		if(colIndex > 0){
			record.setHxId(cursor.getString(colIndex));
		}
		
		colIndex = cursor.getColumnIndex(IS_GROUP);
		
		if(colIndex > 0){
			record.setGroup(cursor.getInt(colIndex)==1);
		}
		
		colIndex = cursor.getColumnIndex(AUTH);
		if(colIndex != -1){
			record.setAuthStatus(cursor.getInt(colIndex));
		}else{
			record.setAuthStatus(0);
		}
		
		return record;
	}

	

	@Override
	public void updateBoxSession(String nickName, String userId,
			String chatUserId, String latestMessage, int unreadCount,Date latestTime) {
		// 消息数 & 时间
		ContentValues values = new ContentValues();
		
		if(latestMessage!=null){
			values.put(LATEST_MESSAGE, latestMessage);
		}
		
		if (latestTime != null){
			values.put(LATEST_TIME, latestTime.getTime());
		}
		
		values.put(UNREAD_COUNT, unreadCount);
		values.put(NICKNAME, nickName);
		
	
		getWriteDb().update(TABLE_NAME, values, buildWhereClause(USER_ID, CHAT_USER_ID), new String[]{userId, chatUserId});

	}

	@Override
	public String getDraft(String userId) {
		
		String remark = "";
		
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{AVATAR}, buildWhereClause(CHAT_USER_ID), new String[]{userId}, null, null, null);
		while (cursor.moveToNext()) {
			remark = cursor.getString(cursor.getColumnIndex(AVATAR));
		}
		cursor.close();
		
		return remark;
	}

	@Override
	public long updateSessionUser(String userId, String nickName, String avatarUrl, int auth, int isvip) {
		
		ContentValues values = new ContentValues();
		values.put(NICKNAME, nickName);
		values.put(AVATAR, avatarUrl);
		values.put(AUTH, auth);
		values.put(VIP, isvip);
		long rowId = -1;
		// 修改　头像等信息
		rowId = getWriteDb().update(TABLE_NAME, values, buildWhereClause(CHAT_USER_ID, IS_GROUP), new String[]{userId, String.valueOf(1)});
		
		return rowId;
	}

}
