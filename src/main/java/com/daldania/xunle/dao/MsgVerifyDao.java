/*
 * Keeps a set of seen key strings in the msgverify table behind the ChatStatusChecker interface.
 * containsKey tests for a key and addKey records one.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.chat.ChatStatusChecker;

/**
 * 消息验证
 */
public class MsgVerifyDao extends BaseDao implements ChatStatusChecker {

	public static final String TABLE_NAME = "msgverify";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_KEY_VALUE = "keyValue";
	
	public MsgVerifyDao(SQLiteDatabase readDb,
			SQLiteDatabase writeDb, Context context) {
		super(readDb, writeDb, context);
	}

	@Override
	public boolean containsKey(String key) {
		Cursor cursor = getReadDb().query(MsgVerifyDao.TABLE_NAME, new String[]{COLUMN_KEY_VALUE},
                buildWhereClause(new String[]{COLUMN_KEY_VALUE}), new String[]{key}, null, null, null);
		// True as soon as one matching row exists.
		boolean result = cursor.moveToNext();
		
		cursor.close();
		
		return result;
	}

	@Override
	public long addKey(String key) {
		ContentValues values = new ContentValues();
        values.put(COLUMN_KEY_VALUE, key);
        
        // Inserts without looking for an existing row, so duplicates are only avoided if
        // containsKey is checked first. Returns the new row id, or -1 on failure.
        long result = getWriteDb().insert(MsgVerifyDao.TABLE_NAME, null, values);
		
		return result;
	}

	
}
