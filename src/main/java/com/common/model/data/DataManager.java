/*
 * Opens a single-table user-info database and offers one read: findLatest returns the email and
 * password from the row with the newest sign-in time and then empties the table. The instance is
 * created once by initializeInstance and fetched by getInstance, and all access goes through the
 * shared db handle. The class only reads and clears the table; it has no insert method.
 */
package com.common.model.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DataManager extends SQLiteOpenHelper {
    private static final String TAG = "DataManager";

    /**
     * onUpgrade only logs, so an existing table keeps its current schema when this version rises.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "rentinfo";
    private static final String TABLE = "userinfo";
    private static final String USER_ID_COL = "user_id";
    public static final String EMAIL_COL = "email";
    public static final String PASSWORD_COL = "password";
    private static final String USER_TYPE_COL = "user_type";
    private static final String USER_STATUS_COL = "user_status";
    private static final String LAST_SIGNED_IN_TIME_COL = "last_signed_in_time";
    private static final String LAST_ACTIVITY_TIME_COL = "last_activity_time";
    private static final String LAST_INTENT_COL = "last_intent";
    private static final String LAST_SEARCH_REQ_COL = "last_search_req";
    private static final String LAST_PROP_OVERVIEW_REQ_COL = "last_prop_overview_req";
    private static final String SEARCH_TEMPLATE_HASH_COL = "template_hash";
    private static final String[] ALL_COLS = new String[]{USER_ID_COL, EMAIL_COL, PASSWORD_COL,
            USER_TYPE_COL, USER_STATUS_COL,
            LAST_SIGNED_IN_TIME_COL, LAST_ACTIVITY_TIME_COL, LAST_INTENT_COL, LAST_SEARCH_REQ_COL,
            LAST_PROP_OVERVIEW_REQ_COL, SEARCH_TEMPLATE_HASH_COL};


    private static DataManager instance;
    /**
     * Opened lazily by getDatabaseInstance and set to null on close so the next call reopens it.
     */
    private SQLiteDatabase db;

    private DataManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A second call throws, so this must run once before any getInstance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        } else {
            throw new IllegalStateException(DataManager.class.getSimpleName() + " was already initialized.");
        }
    }

    public static DataManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException(DataManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
    }

    /**
     * getWritableDatabase is not overridden in this class, so it opens the file normally; the
     * handle is reused until closed.
     */
    private synchronized SQLiteDatabase getDatabaseInstance() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    public synchronized void closeDatabaseInstance() {
        try {
            if (db != null) {
                db.close();
                db = null;
            }
        } catch (Throwable e) {
            // Forgets the handle even when close fails.
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String DATABASE_CREATE = "create table IF NOT EXISTS "+ TABLE +" ("
                + USER_ID_COL + " integer primary key, "
                + EMAIL_COL + " text unique, "
                + PASSWORD_COL + " text, "
                + USER_TYPE_COL + " text, "
                + USER_STATUS_COL + " text, "
                + LAST_SIGNED_IN_TIME_COL + " integer, "
                + LAST_ACTIVITY_TIME_COL + " integer, "
                + LAST_INTENT_COL + " integer, "
                + LAST_SEARCH_REQ_COL + " text,"
                + LAST_PROP_OVERVIEW_REQ_COL + " text,"
                + SEARCH_TEMPLATE_HASH_COL + " text);";
        Log.d(TAG, "onCreate: " + DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: " + oldVersion + "->" + newVersion);
    }

    public synchronized Map findLatest() {
        Map retMap = null;
        db = getDatabaseInstance();
        // The projection order fixes the indexes read below: 1 is email, 2 password, 3 user type;
        // the limit "1" keeps only the newest sign-in.
        Cursor c = db.query(true, TABLE, new String[]{USER_ID_COL, EMAIL_COL, PASSWORD_COL, USER_TYPE_COL, LAST_SIGNED_IN_TIME_COL}, null, null, null, null, LAST_SIGNED_IN_TIME_COL + " DESC", "1");

        try {
            if (c.getCount() > 0) {
                c.moveToFirst();
                // A row counts only with a non-null email, a non-empty password and a user type
                // other than "ANONYMOUS"; any other row gives null.
                if (c.getString(1) != null && c.getString(2) != null && c.getString(2).length() != 0) {
                    if (!"ANONYMOUS".equals(c.getString(3))) {
                        retMap = new HashMap();
                        retMap.put(EMAIL_COL, c.getString(1));
                        retMap.put(PASSWORD_COL, c.getString(2));
                    }
                }
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        // Runs whether or not a row qualified, so a second call finds the table empty and returns
        // null.
        deleteDatabase();
        return retMap;
    }

    /**
     * Removes every row but keeps the table; errors are only logged.
     */
    private synchronized void deleteDatabase() {
        db = getDatabaseInstance();
        try {
            db.delete(TABLE, null, null);
        } catch (Throwable t) {
            Log.d(TAG, "Error deleting the database.", t);
        }
    }
}
