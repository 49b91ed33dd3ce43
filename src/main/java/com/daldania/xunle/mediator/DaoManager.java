/*
 * Opens one readable and one writable SQLite handle from a DatabaseHelper when it is built, and
 * gives those same two handles to every DAO it creates. getDao builds each DAO the first time its
 * name is asked for and keeps it in a map for later calls. closeAll closes both handles and the
 * helper, so it belongs after the DAOs are no longer used.
 */
package com.daldania.xunle.mediator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.daldania.xunle.dao.BaseDao;
import com.daldania.xunle.dao.ChatHistoryDaoImpl;
import com.daldania.xunle.dao.ChatMsgDao;
import com.daldania.xunle.dao.ChatUserDao;
import com.daldania.xunle.dao.DatabaseHelper;
import com.daldania.xunle.dao.DynamicDao;
import com.daldania.xunle.dao.MsgVerifyDao;
import com.daldania.xunle.dao.SettingDao;
import com.daldania.xunle.dao.UserDao;

import java.util.HashMap;
import java.util.Map;

public class DaoManager {
    /**
     * The names createDao recognises, and any other name gives null.
     */
    public static final String SETTING_DAO = "SettingDao";
    public static final String USER_DAO = "UserDao";
    public static final String CHAT_HISTORY_DAO = "ChatHistoryDao";
    public static final String CHAT_MSG_DAO = "ChatMsgDao";
    public static final String MESSAGE_VERIFY_DAO = "MessageVerifyDao";
    
    public static final String DYNAMIC_DAO = "DynamicDao";
    public static final String CHAT_USER_DAO = "ChatUserDao";
	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase readableDb;
	private SQLiteDatabase writableDb;
	public String tag = "MediatorManager";
	/**
	 * Maps each name to its DAO and is filled on demand by getDao.
	 */
	Map<String,Object> daoCache = new HashMap<String,Object>();
	
	public DaoManager(Context context) {
        Log.i(tag, "DaoManager");
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        readableDb = dbHelper.getReadableDatabase();
        writableDb = dbHelper.getWritableDatabase();
	}

	public void closeAll() {
		Log.i(tag, "closeDB");
        readableDb.close();
        writableDb.close();
        dbHelper.close();
	}
	
	public Object getDao(String daoName) {
		// A cached null looks the same as a miss, so an unknown name is created, logged and stored
		// again on every call.
		Object dao = daoCache.get(daoName);
		if (dao == null) {
			dao = createDao(daoName);
			daoCache.put(daoName, dao);
		}
		// Returned as Object, so the caller casts it to the class that matches the name, for
		// example USER_DAO to UserDao.
		return dao;
	}

	private Object createDao(String daoName) {
		// Names are compared with equals, so spelling and case must match the constants exactly.
		BaseDao mediator = null;
		if (daoName.equals(SETTING_DAO)) {
			mediator = new SettingDao(readableDb, writableDb, context);
        } else if (daoName.equals(USER_DAO)) {
            mediator = new UserDao(readableDb, writableDb, context);
        } else if (daoName.equals(CHAT_HISTORY_DAO)) {
            mediator = new ChatHistoryDaoImpl(readableDb, writableDb, context);
        } else if (daoName.equals(CHAT_MSG_DAO)) {
            mediator = new ChatMsgDao(readableDb, writableDb, context);
        }else if (daoName.equals(MESSAGE_VERIFY_DAO)) {
            mediator = new MsgVerifyDao(readableDb, writableDb, context);
        }else if (daoName.equals(DYNAMIC_DAO)) {
            mediator = new DynamicDao(readableDb, writableDb, context);
        }else if (daoName.equals(CHAT_USER_DAO)) {
            mediator = new ChatUserDao(readableDb, writableDb, context);
        }else {
			// Unknown names end here and leave mediator null.
			Log.e(tag, "cann't initMediator" + daoName);
		}
		return mediator;
	}
}
