/*
 * Serves as an abstract base for data-access classes, holding the read and write SQLiteDatabase
 * handles and Context passed in by the subclass. It also offers static helpers for building SQL
 * where clauses and escaping quotes.
 */
package com.daldania.xunle.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class BaseDao {

    /**
     * Projection expression for counting all rows of a query.
     */
    public static final String COUNT_ALL = "count(*)";

    private static final String TAG = "AbstractDao";
    private static Object lock = new Object();
    private SQLiteDatabase readDb;
    private SQLiteDatabase writeDb;
    protected Context context;// 上下文

    public BaseDao(SQLiteDatabase readDb, SQLiteDatabase writeDb, Context context) {
        this.readDb = readDb;
        this.writeDb = writeDb;
        this.context = context;
    }

    protected SQLiteDatabase getReadDb() {
        Log.i(TAG, "getReadDb");
        return this.readDb;
    }

    protected SQLiteDatabase getWriteDb() {
        Log.i(TAG, "getWriteDb");
        return this.writeDb;
    }


    /**
     * Joins column names into placeholder conditions for selection arguments. For example,
     * ("a","b") gives "a=? and b=? ", and no names give "". A null array throws
     * NullPointerException.
     */
    public static String buildWhereClause(String... params) {

        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String param : params) {
            if (i++ > 0)
                builder.append("and ");
            builder.append(param).append("=? ");
        }
        return builder.toString();
    }

    public static String escapeQuotes(String input) {
        // Doubles single quotes for SQL string literals, so it's becomes it''s. Null input throws
        // NullPointerException.
        return input.replace("'", "''");
    }




}
