/*
 * Stores the user's dynamic posts in the local "dynamic" table behind the DynamicStore interface,
 * mapping rows to and from TLDynamic objects. The column constants here are also what
 * DatabaseHelper uses to create and alter the table, so renaming one changes the schema. Writes go
 * through buildValues, and reads come back through cursorToDynamic, which reverses it. File names
 * are joined with ";" and split again, the sending flag is stored as 1 or 0, and thumbtime is kept
 * as text and parsed back to a long.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.dynamic.DynamicStore;
import com.daldania.xunle.model.friendRing.TLDynamic;
import com.daldania.xunle.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DynamicDao extends BaseDao implements DynamicStore {

	public static final String TABLE_NAME = "dynamic";
	
	public static final String COLUMN_ID = "id";//ID
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_AVATAR = "avatar";//头像
	public static final String COLUMN_NICKNAME = "nickname";
	public static final String COLUMN_AUTH = "auth";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_FILE_NAMES = "fileNames";
	public static final String COLUMN_INPUT_TIME = "inputTime";
	public static final String COLUMN_SEND_TO = "sendto";
	public static final String COLUMN_SENDING = "sending";
	public static final String COLUMN_THUMB_TIME = "thumbtime";
	
	public DynamicDao(SQLiteDatabase readDb, SQLiteDatabase writeDb,
			Context context) {
		super(readDb, writeDb, context);
	}

	
	/* (non-Javadoc)朋友圈插表
	 * @see com.daldania.xunle.model.dynamic.DynamicStore#addDynamic(com.daldania.xunle.model.friendRing.TLDynamic)
	 */
	@Override
	public long addDynamic(TLDynamic dynamic) {
		ContentValues values = buildValues(dynamic);
		long result = 0;
		// A null id means a new post: the row id returned by insert becomes the post's id. A
		// failed insert returns -1, which leaves the id as "-1".
		if(dynamic.getId() == null){
			result = getWriteDb().insert(TABLE_NAME, null, values);
	        dynamic.setId(String.valueOf(result));
		} else{
			// Otherwise the id must be numeric text, since Long.valueOf throws on anything else.
			// The method then returns that id rather than the number of rows the update changed,
			// and an id matching no row updates nothing.
			result = Long.valueOf(dynamic.getId());
			getWriteDb().update(TABLE_NAME, values, 
					buildWhereClause(new String[] { COLUMN_ID }), 
					new String[] { dynamic.getId() });
		}
        return result;
	}
	
	private ContentValues buildValues(TLDynamic dynamic){
		ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, dynamic.getUserId());
        values.put(COLUMN_AVATAR, dynamic.getAvatar());
        values.put(COLUMN_NICKNAME, dynamic.getNickname());
        values.put(COLUMN_AUTH, dynamic.getAuth());
        values.put(COLUMN_CONTENT, dynamic.getContent());
        values.put(COLUMN_TYPE, dynamic.getType()); 
        values.put(COLUMN_FILE_NAMES, joinStrings(dynamic.getFileNames()));
        // getInputTime must be non-null, and the column holds its epoch milliseconds.
        values.put(COLUMN_INPUT_TIME, dynamic.getInputTime().getTime());
        values.put(COLUMN_SEND_TO, dynamic.getSendTo());
        values.put(COLUMN_SENDING, dynamic.isSending() ? 1:0);
        // thumbTime is saved as decimal text, so 1500 becomes "1500", and cursorToDynamic parses
        // it back.
        values.put(COLUMN_THUMB_TIME, String.valueOf(dynamic.getThumbTime()));
        
        return values;
	}
	
	/**
	 * Joins with ";" and drops the trailing separator: {"a.jpg","b.jpg"} gives "a.jpg;b.jpg",
	 * while null or empty gives "". A name containing ";" would come back as two names after
	 * splitStrings.
	 */
	private String joinStrings(String[] strArray){
		StringBuffer result = new StringBuffer();
		if(strArray != null && strArray.length > 0){
			for(int i=0; i<strArray.length; i++){
				String s = strArray[i];
				result.append(s).append(";");
			}
			// 去掉末尾多余的分隔符
			result.deleteCharAt(result.length() - 1);
		}
		return result.toString();
	}
	
	/* (non-Javadoc)  删除朋友圈
	 * @see com.daldania.xunle.model.dynamic.DynamicStore#deleteDynamic(java.lang.String)
	 */
	@Override
	public int deleteDynamic(String id) {
		
		// Returns the number of rows removed, which is 0 when no row has that id.
		return getWriteDb().delete(TABLE_NAME, buildWhereClause(new String[] { COLUMN_ID }),
                new String[] { id });
	}
	
	/* (non-Javadoc)  取朋友圈集合
	 * @see com.daldania.xunle.model.dynamic.DynamicStore#getDynamicList(java.lang.String)
	 */
	@Override
	public List<TLDynamic> getDynamicList(String userId) {
		List<TLDynamic> list = new ArrayList<TLDynamic>();
		// No ORDER BY is given, so posts come back in whatever order SQLite returns them.
		Cursor cursor = this.getReadDb().query(TABLE_NAME, null, 
				buildWhereClause(new String[] { COLUMN_USER_ID }), 
				new String[] { userId }, null, null, null);
		while (cursor.moveToNext()) {
			TLDynamic dt = cursorToDynamic(cursor);
			list.add(dt);
		}
		cursor.close();
		return list;
	}
	
	private TLDynamic cursorToDynamic(Cursor cursor){
		int sendTo = cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_TO));
		TLDynamic dt = new TLDynamic();

		dt.setSendTo(cursor.getInt(cursor.getColumnIndex(COLUMN_SEND_TO))); 
		dt.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
		dt.setUserId(cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
		dt.setAvatar(cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR)));
		dt.setNickname(cursor.getString(cursor.getColumnIndex(COLUMN_NICKNAME)));
		dt.setAuth(cursor.getInt(cursor.getColumnIndex(COLUMN_AUTH)));
		dt.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
		dt.setType(cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE)));
		dt.setFileNames(splitStrings(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_NAMES))));
		dt.setInputTime(new Date(cursor.getLong(cursor.getColumnIndex(COLUMN_INPUT_TIME))));
		// Every row read back from the table is marked as a local copy.
		dt.setLocal(true);
		String thumbTime = cursor.getString(cursor.getColumnIndex(COLUMN_THUMB_TIME));
		// The text is parsed as a long only when StringUtil.isNotEmpty accepts it. Otherwise
		// thumbTime keeps the TLDynamic default.
		if(StringUtil.isNotEmpty(thumbTime)){
			dt.setThumbTime(Long.valueOf(thumbTime));
		}
		dt.setSending(cursor.getInt(cursor.getColumnIndex(COLUMN_SENDING)) == 1);
		
		return dt;
	}
	
	/**
	 * Expects non-null input, which holds for rows written by buildValues. "" gives an empty array
	 * instead of the one-element [""] that split would return.
	 */
	private String[] splitStrings(String str){
		if(str.length() == 0){
			return new String[0];
		}
		return str.split(";");
	}

	/* (non-Javadoc)
	 * @see com.daldania.xunle.model.dynamic.DynamicStore#updateSending(java.lang.String, boolean)
	 */
	@Override
	public int updateSending(String id, boolean isSending) {
		ContentValues values = new ContentValues();
		// The Boolean goes in through ContentValues. cursorToDynamic reads the column back as
		// sending only when it equals 1.
		values.put(COLUMN_SENDING, isSending);
		return getWriteDb().update(TABLE_NAME, values,
				buildWhereClause(new String[] { COLUMN_ID }),
				new String[] { id });
	}

}
