/*
 * Defines the local SQLite schema for xunle.db at version 9 and moves older installs forward to
 * it. A fresh install gets every table at once from onCreate. An existing install goes through
 * onUpgrade, which enters a fall-through switch at the stored version and runs every later step in
 * order. The version 5 step also rewrites existing flower chat messages into JSON content. The
 * dynamic and message-verification tables take their table and column names from the constants in
 * DynamicDao and MsgVerifyDao, so those DAOs and this schema share one set of names.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldania.xunle.core.PreferenceHelper;
import com.daldania.xunle.model.chat.FlowerMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的SQLite数据库：建表与版本升级
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String databaseName = "xunle.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. onUpgrade runs its steps only when the target
	 * equals this value, so a new schema change needs this raised by one plus a new case that
	 * leads into the new step.
	 */
	private static final int version = 9;
	/**
	 * IF NOT EXISTS turns each create method into a no-op on a table that already exists. That is
	 * what lets the version 1 and version 8 upgrade steps call the same create methods as
	 * onCreate.
	 */
	private static final String createTablePrefix = "CREATE TABLE IF NOT EXISTS ";
	private Context context;
	
	public DatabaseHelper(Context context){
		super(context,databaseName,null,version);
		this.context = context;
	}
	
	/**
	 * Runs only when the database file does not exist yet, and no upgrade step follows it. A
	 * column added by a new ALTER step must also be added to its create method, or fresh installs
	 * will lack it.
	 */
	@Override
    public void onCreate(SQLiteDatabase db) {
		// 创建配置存储表
		createSettingTable(db);
		//创建用户信息表
		createUserTable(db);
		//创建会话列表表
		createChatHistoryTable(db);
		//创建聊天窗口记录表
		createChatMsgTable(db);		
		//创建消息验证表
		createMsgVerifyTable(db);
		
		createDynamicTable(db);
		
		createChatUserTable(db);
	}
	
	/**
	 * SQLiteOpenHelper calls this inside one transaction when the stored version is below the
	 * requested one. An exception from any step aborts the whole upgrade.
	 */
	@Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		//版本号
		if(newVersion == version){
			// The cases have no break on purpose: entering at oldVersion runs that step and every
			// later one. For example, a database at version 6 runs the steps for 6, 7 and 8 and
			// ends at 9. In SQLite, ALTER TABLE ADD COLUMN fails if the column already exists, so
			// a step must only run for databases older than it.
			switch (oldVersion) {
			case 1:
				applyVersion1Upgrade(db);
			case 2:
				applyVersion2Upgrade(db);
			case 3:
	    		applyVersion3Upgrade(db);
			case 4:
	    		applyVersion4Upgrade(db);
			case 5:
	    		applyVersion5Upgrade(db);
			case 6:
	    		applyVersion6Upgrade(db);
			case 7:
	    		applyVersion7Upgrade(db);
			case 8:
	    		applyVersion8Upgrade(db);
			// Any oldVersion outside 1 to 8 matches no step and leaves the schema as it is.
			default:
				//空操作
				break;
			}
		}
	}
	
	//================================================================
	// 数据库表
	//================================================================
	
	private void createUserTable(SQLiteDatabase db){
		String sql = createTablePrefix
				+ "user("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid VARCHAR," //用户ID
				+ "phone VARCHAR,"  //手机号
				+ "is_auth INTEGER,"
				+ "sex INTEGER,"  // 性别
				+ "nickname VARCHAR," // 昵称
				+ "avatar VARCHAR,"
				+ "region VARCHAR,"  //地区
				+ "signature VARCHAR," //个性签名
				+ "age INTEGER,"
				+ "integral INTEGER,"//积分
				+ "background_img VARCHAR," // 背景图片
				+ "birthday VARCHAR," // 生日
				+ "beans INTEGER," // 豆子个数
				+ "shareCnt INTEGER," // 分享数量
				+ "password VARCHAR," //密码
				+ "vipArr VARCHAR," // 缓存用户vip信息
				+ "message INTEGER," // 未读私信数
				+ "gift INTEGER," // 礼物数
				+ "interest VARCHAR," // 兴趣
				+ "career VARCHAR," // 职业
				+ "album VARCHAR," // 个人相册图片
				+ "shooter_num INTEGER," // 射手数
				+ "focus_num INTEGER," // 关注数
				+ "fans_num INTEGER," // 粉丝数
				+ "atte INTEGER," // 可爱指数
				+ "notice INTEGER," // 公共消息
				+ "viplevel INTEGER," // vip状态
				+ "video_name VARCHAR," // 用户videoName 
				+ "gangging_time INTEGER," //组队时间
				+ "label VARCHAR," //个人标签
				+ "grouplevel VARCHAR," //组队级别
				+ "hxid VARCHAR," //环信ID
				+ "system_notice INTEGER," // 系统通知计数
				+ "msg INTEGER," // 陌生人消息计数
				+ "act_launch_num INTEGER," //发起活动数
				+ "act_part_num INTEGER,"  //参加活动数
				+ "act_sign_num INTEGER,"  //活动报名数
				+ "act_favorite_num INTEGER," //活动收藏数
				+ "address VARCHAR," //地址
				+ "level INTEGER," //等级
				
				+ "share_download_url VARCHAR,"
				+ "share_download_icon VARCHAR"
				+ ")";
		
		db.execSQL(sql);
	}
	
	/**
	 * 设置表
	 * @param db
	 */
	private void createSettingTable(SQLiteDatabase db){
		String sql = createTablePrefix
				+ "setting("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid VARCHAR,"
				+ "key VARCHAR,"
				+ "value VARCHAR"
				+ ")";
		
		db.execSQL(sql);
	}
	
	/**
	 * 历史会话表
	 * @param db
	 */
	private void createChatHistoryTable(SQLiteDatabase db){
		String sql = createTablePrefix 
				+ "chathistory("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid VARCHAR,"
                + "chatuserid VARCHAR,"
                + "nickname VARCHAR,"
                + "avatar VARCHAR,"
                + "auth INTEGER,"
                + "latestmessage VARCHAR,"
                + "latesttime long,"
                + "unreadcount int,"
                + "creditsunclaimed int," //未领取积分
                + "flowerexachange int,"
                + "vip INTEGER," //vip标识
                + "isgroup INTEGER," //是否是环信组
                + "hxid VARCHAR"
                + ")";

		db.execSQL(sql);
	}

	/**
	 * 会话用户缓存表
	 *
	 * @param db
	 */
	private void createChatUserTable(SQLiteDatabase db) {
		String sql = createTablePrefix
				+ "chatuser("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userid VARCHAR,"
				+ "nickname VARCHAR,"
				+ "avatar VARCHAR,"
				+ "grouplevel VARCHAR,"
				+ "authstate INTEGER," //用户认证状态
				+ "viplevel INTEGER," //vip标识
				+ "hxid VARCHAR"
				+ ")";

		db.execSQL(sql);
	}

	/**
	 * 聊天消息
	 * @param db
	 */
	private void createChatMsgTable(SQLiteDatabase db){
		String sql = createTablePrefix + "chatmsg("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "userid VARCHAR,"
                + "chatuserid VARCHAR,"
                + "content VARCHAR,"
                + "chattime long,"
                + "fromorto INTEGER,"//消息方向
                + "msgtype INTEGER," //消息类型
                + "msgState INTEGER,"//消息状态
				+ "replyState INTEGER,"
                + "chatUserAvatar VARCHAR,"
                + "chatUserNickname VARCHAR,"
                + "chatUserAuthstate INTEGER," //用户认证状态
                + "vipcolumn INTEGER," //vip标识
				+ "sendboxTypecolumn INTEGER," //发件箱标识
				+ "location VARCHAR," //地址
				+ "isgroup INTEGER," //是否是环信组
				+ "groupid VARCHAR"
				+ ")";
		
		db.execSQL(sql);
	}
	
	/**
	 * 消息验证表
	 * @param db
	 */
	private void createMsgVerifyTable(SQLiteDatabase db){
		// Names come from MsgVerifyDao, so the DAO's queries and this table stay in step.
		String sql = createTablePrefix + MsgVerifyDao.TABLE_NAME + "("
				+ MsgVerifyDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ MsgVerifyDao.COLUMN_KEY_VALUE + " VARCHAR"
				+ ")";
		
		db.execSQL(sql);
	}
	
	private void createDynamicTable(SQLiteDatabase db){
		String sql = createTablePrefix + DynamicDao.TABLE_NAME + "("
				+ DynamicDao.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ DynamicDao.COLUMN_USER_ID + " VARCHAR,"
				+ DynamicDao.COLUMN_AUTH + " INTEGER,"
				+ DynamicDao.COLUMN_NICKNAME + " VARCHAR," // 昵称
				+ DynamicDao.COLUMN_AVATAR + " VARCHAR,"
				+ DynamicDao.COLUMN_CONTENT + " VARCHAR,"
				+ DynamicDao.COLUMN_FILE_NAMES + " VARCHAR,"
				+ DynamicDao.COLUMN_INPUT_TIME + " long,"
				+ DynamicDao.COLUMN_SEND_TO + " INTEGER,"
				+ DynamicDao.COLUMN_SENDING + " INTEGER,"
				+ DynamicDao.COLUMN_TYPE + " INTEGER,"
				+ DynamicDao.COLUMN_THUMB_TIME + " VARCHAR"
				+ ")";
		
		db.execSQL(sql);
	}
	//================================================================
	// 升级
	//================================================================
	
	/**
	 * 新增历史会话表中"auth"字段
	 */
	private void addChatHistoryAuthColumn(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN auth integer");
	}
	
	private void addDynamicSendingColumn(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE " + DynamicDao.TABLE_NAME + " ADD COLUMN " +
				DynamicDao.COLUMN_SENDING + " integer");
	}
	
	//增加个人详细资料
	private void addUserProfileColumns(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE user ADD COLUMN interest VARCHAR");
		
		db.execSQL(" ALTER TABLE user ADD COLUMN career VARCHAR");

		db.execSQL(" ALTER TABLE user ADD COLUMN album VARCHAR");

		db.execSQL(" ALTER TABLE user ADD COLUMN shooter_num INTEGER");

		db.execSQL(" ALTER TABLE user ADD COLUMN focus_num INTEGER");

		db.execSQL(" ALTER TABLE user ADD COLUMN fans_num INTEGER");
	}
	
	/**
	 * 转换鲜花消息的文本内容格式
	 */
	private void convertFlowerMsgContent(SQLiteDatabase db){
		// Only rows with msgtype 1 are rewritten, and only their id and content are read.
		String whereClause = "msgtype =? ";
        String whereArgs[] = new String[] { "1" };
		Cursor cursor = db.query("chatmsg",
                new String[]{"id", "content"},
                whereClause, whereArgs, null, null, null, null);
		while(cursor.moveToNext()){
			String content = cursor.getString(cursor.getColumnIndex("content"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			
			// Each stored content string is loaded into a FlowerMsg, and afterLoad is called
			// before the color code and flower count are read back from it.
			FlowerMsg message = new FlowerMsg();
			message.setContent(content);
			
			message.afterLoad();
			// Cost is ten per flower, so 3 flowers give 30, and the cost id is fixed at "0". Only
			// color, count and costid go into the new JSON.
			message.setCost(message.getFlowerCount() * 10);
			message.setCostId("0");
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("color", message.getColorCode());
				jsonObj.put("count", message.getFlowerCount());
				jsonObj.put("costid", message.getCostId());
			} catch (JSONException e) {
				// If a put fails, the keys added before it are still written back below.
				e.printStackTrace();
			}
			
			String newContent = jsonObj.toString();
			
			ContentValues values = new ContentValues();
			values.put("content", newContent);
			
			// The new JSON replaces the old content in place, keyed by the id read from the same
			// row.
			db.update("chatmsg", values, "id=? ", new String[]{id});
		}
		
		cursor.close();
	}
	
	/**
	 * Each applyVersionN step moves a database from version N to N+1. The steps are chained only
	 * through the switch in onUpgrade.
	 */
	private void applyVersion1Upgrade(SQLiteDatabase db){
		createDynamicTable(db);
	}

	private void applyVersion2Upgrade(SQLiteDatabase db){
		addChatHistoryAuthColumn(db);
	}
	
	private void applyVersion3Upgrade(SQLiteDatabase db){
		addDynamicSendingColumn(db);
	}
	
	void applyVersion4Upgrade(SQLiteDatabase db){
		addUserProfileColumns(db);
	}
	
	void applyVersion5Upgrade(final SQLiteDatabase db){
		db.execSQL(" ALTER TABLE " + DynamicDao.TABLE_NAME + " ADD COLUMN " +
				DynamicDao.COLUMN_THUMB_TIME + " VARCHAR");
		
		// Runs inside the upgrade transaction, before the later steps alter chatmsg.
		convertFlowerMsgContent(db);
	}
	
	/**
	 * Adds columns to user, chatmsg and chathistory in sequence. A failing statement stops the
	 * remaining ones and rolls back the whole upgrade.
	 */
	void applyVersion6Upgrade(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE user ADD COLUMN atte INTEGER");
		
		db.execSQL(" ALTER TABLE user ADD COLUMN notice INTEGER");
		
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN chatUserAvatar VARCHAR");
		
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN chatUserNickname VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN chatUserAuthstate INTEGER");
		
		db.execSQL(" ALTER TABLE user ADD COLUMN viplevel INTEGER");
		
		db.execSQL(" ALTER TABLE user ADD COLUMN video_name VARCHAR");
		
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN vip INTEGER");

		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN vipcolumn INTEGER");
		
		db.execSQL(" ALTER TABLE user ADD COLUMN gangging_time INTEGER");
		
	}
	
	void applyVersion7Upgrade(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE user ADD COLUMN label VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN sendboxTypecolumn INTEGER");
	}
	
	void applyVersion8Upgrade(SQLiteDatabase db){
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN location VARCHAR");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN isgroup INTEGER");
		db.execSQL(" ALTER TABLE chatmsg ADD COLUMN groupid VARCHAR");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN isgroup INTEGER");
		db.execSQL(" ALTER TABLE chathistory ADD COLUMN hxid VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN grouplevel VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN hxid VARCHAR");
		db.execSQL(" ALTER TABLE user ADD COLUMN system_notice INTEGER");
		
		createChatUserTable(db);
		
		PreferenceHelper.saveString("userId", "");//清除已保存的用户ID
	}
}
