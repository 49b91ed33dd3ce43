/*
 * Keeps string key-value settings in the setting table behind the PrefStore interface, scoped by
 * the current user id. getBoolean and getInt go through getString, which inserts the default as a
 * row when a key is missing. As a result, updateInt only changes keys that have been read at least
 * once for that user.
 */
package com.daldania.xunle.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldania.xunle.model.prefs.PrefStore;

/**
 * 按用户保存的键值配置
 */
public class SettingDao extends BaseDao implements PrefStore {

	public static final String TABLE_NAME = "setting";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_USER_ID = "userid";
	public static final String COLUMN_KEY = "key";
	public static final String COLUMN_VALUE = "value";
	
	/**
	 * Used in every query, update and insert. removeKey replaces it, so calls made before and
	 * after it touch different users' rows.
	 */
	private String userId = "VISITOR_ID";
	
	public SettingDao(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
		super(readDb, writeDb, context);
	}

	@Override
	public void removeKey(String user) {
		userId = user;
	}
	
	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key, String.valueOf(defValue));
        // Boolean.valueOf yields true only for "true" in any letter case; anything else reads as
        // false.
        return Boolean.valueOf(value).booleanValue();
	}
	
	@Override
	public int getInt(String key, int defValue) {
		String value = getString(key, String.valueOf(defValue));
        // A stored value that is not an integer makes Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(value);
	}

	/* (non-Javadoc)
	 * @see com.daldania.xunle.model.prefs.PrefStore#getString(java.lang.String, java.lang.String)
	 */
	@Override
	public String getString(String key, String defValue) {
		String value = null;
		Cursor cursor = getReadDb().query(TABLE_NAME, new String[]{COLUMN_VALUE},
                buildWhereClause(new String[]{COLUMN_USER_ID, COLUMN_KEY}), new String[]{userId, key},
                null, null, null);
		if (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
        }
		cursor.close();
		
		// A missing row stores defValue, so getInt("x", 5) inserts "5" and returns 5. A found
		// value is returned trimmed.
		if (value == null) {
            insertSetting(key, defValue);
        } else {
            defValue = value.trim();
        }

        return defValue;
	}
	
	@Override
	public int updateInt(String key, String value) {
		ContentValues values = new ContentValues();
        values.put(COLUMN_VALUE, value);

        return getWriteDb().update(TABLE_NAME, values,
                buildWhereClause(new String[] { COLUMN_USER_ID, COLUMN_KEY }),
                new String[] { userId, key });
	}

	private long insertSetting(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_ID, userId);
        values.put(COLUMN_KEY, key);
        values.put(COLUMN_VALUE, value);

        return getWriteDb().insert(TABLE_NAME, null, values);
    }
	
}
