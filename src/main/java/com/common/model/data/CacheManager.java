/*
 * Caches Java-serialized response objects in one SQLite table keyed by user, URL and request text,
 * with a millisecond timestamp stored as text. One process-wide instance is created by
 * initializeInstance and fetched by getInstance, and every method shares the lazily opened handle
 * in db. addRequestToCache replaces any row for the same key, searchCacheForRequest returns it
 * unless it is older than the caller's maximum age, and getRequestCacheModelFromCursor decodes
 * rows for both lookups, deleting rows it cannot decode. Instance methods are synchronized, so one
 * calling another re-enters the same monitor without blocking.
 */
package com.common.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class CacheManager extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "requestCache.db";
    private static CacheManager instance;
    /**
     * Shared connection reused by every method; set to null on close so the next
     * getDatabaseInstance reopens it.
     */
    private SQLiteDatabase db;
    public static final String TABLE_CACHE = "cache";
    public static final String KEY_ID = "_id";
    public static final String KEY_USER = "user";
    public static final String KEY_URL = "url";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_RESPONSE = "response";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String[] ALL_COLS = new String[]{KEY_ID, KEY_USER, KEY_URL,
                                                            KEY_REQUEST, KEY_RESPONSE, KEY_TIMESTAMP};

    
    /**
     * The response column is a BLOB because it holds ObjectOutputStream bytes, while the timestamp
     * is TEXT and is read back with Long.parseLong.
     */
    private final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_CACHE + " (" +
            KEY_ID + " INTEGER PRIMARY KEY," +
            KEY_USER + " TEXT," +
            KEY_URL + " TEXT," +
            KEY_REQUEST + " TEXT," +
            KEY_RESPONSE + " BLOB," +
            KEY_TIMESTAMP + " TEXT)";

    private CacheManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    /**
     * A second call throws rather than replacing the instance, so this must run exactly once,
     * before any getInstance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager(context);
        } else {
            throw new IllegalStateException(CacheManager.class.getSimpleName() + " was already initialized.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(CacheManager.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                 + newVersion + ", which will destroy all old data");
        // Any version change discards the whole cache and rebuilds it through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE);
        onCreate(db);
    }

    public static CacheManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException(CacheManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
    }

    /**
     * Calls the superclass method because this class overrides getWritableDatabase to throw; it
     * also reopens after closeDatabaseInstance.
     */
    public synchronized SQLiteDatabase getDatabaseInstance() {
        if (db == null || !db.isOpen()) {
            db = super.getWritableDatabase();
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
            // Forgets the handle even when close fails, so a later getDatabaseInstance opens a
            // fresh one.
            db = null;
        }
    }

    /**
     * A null user, URL or response stores nothing; a null request is allowed and stored as SQL
     * NULL.
     */
    public synchronized void addRequestToCache(String user, String url, String request, Object response, long timeStamp) {
        if (user == null || url == null || response == null) {
            return;
        }
        // Deleting first keeps one row per user, URL and request; since this runs before
        // serialization, a response that fails to serialize still removes the earlier entry.
        deleteRequestFromCache(user, url, request);
        db = getDatabaseInstance();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_USER, user);
            values.put(KEY_URL, url);
            values.put(KEY_REQUEST, request);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            // The response must implement Serializable; otherwise writeObject throws, the catch
            // logs it and no row is inserted.
            out.writeObject(response);
            byte[] responseBytes = bos.toByteArray();


            values.put(KEY_RESPONSE, responseBytes);
            values.put(KEY_TIMESTAMP, String.valueOf(timeStamp));
            db.insert(TABLE_CACHE, null, values);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public synchronized RequestCacheModel searchCacheForRequest(String user, String url, String request, long maxAge) {
        RequestCacheModel returnedCacheModel = null;
        if (user == null || url == null)
            return null;
        db = getDatabaseInstance();
        Cursor cursor = null;
        try {
            // SQL equality never matches NULL, so a null request needs the IS NULL clause to find
            // rows stored without request text.
            if (request != null) {
                cursor = db.query(TABLE_CACHE, ALL_COLS, KEY_USER + "=? AND " + KEY_URL
                        + "=? AND " + KEY_REQUEST + "=?", new String[]{user, url, request}, null, null, null, null);
            } else {
                cursor = db.query(TABLE_CACHE, ALL_COLS, KEY_USER + "=? AND " + KEY_URL
                        + "=? AND " + KEY_REQUEST + " is null", new String[]{user, url}, null, null, null, null);
            }

            if (cursor != null && cursor.getCount()>0) {
                // Only the first matching row is used; addRequestToCache keeps at most one per
                // key.
                cursor.moveToFirst();
                returnedCacheModel = getRequestCacheModelFromCursor(cursor);
                if(returnedCacheModel != null)
                if ((System.currentTimeMillis() - returnedCacheModel.getTimestamp()) / 1000 > maxAge) {
                    db.delete(TABLE_CACHE, KEY_ID + "=?", new String[]{String.valueOf(returnedCacheModel.getId())});
                    returnedCacheModel = null;
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return returnedCacheModel;
    }

    public synchronized ArrayList<RequestCacheModel> getAll() {
        ArrayList<RequestCacheModel> requests = new ArrayList<RequestCacheModel>();
        db = getDatabaseInstance();
        // The timestamp column is TEXT, so DESC compares strings; epoch milliseconds with the same
        // digit count still come out newest first.
        Cursor cursor = db.query(true, TABLE_CACHE, ALL_COLS, null, null, null, null, KEY_TIMESTAMP + " DESC", null);
        if (cursor != null)
            try {
                if (cursor.moveToFirst()) {
                    do {
                        RequestCacheModel model = getRequestCacheModelFromCursor(cursor);
                        // A row that fails to decode comes back null, has already been deleted by
                        // the decoder, and is left out of the list.
                        if (model != null)
                            requests.add(model);
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        return requests;
    }

    public synchronized void deleteRequestFromCache(RequestCacheModel cacheModel) {
        db = getDatabaseInstance();
        try {
            db.delete(TABLE_CACHE, KEY_ID + "=?", new String[]{String.valueOf(cacheModel.getId())});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    /**
     * Matches keys the same way as searchCacheForRequest, including the IS NULL form for a null
     * request.
     */
    public synchronized void deleteRequestFromCache(String user, String url, String request) {
        db = getDatabaseInstance();
        try {
            if (request != null) {
                db.delete(TABLE_CACHE, KEY_USER + "=? AND " + KEY_URL
                        + "=? AND " + KEY_REQUEST + "=?", new String[]{user, url, request});
            } else {
                db.delete(TABLE_CACHE, KEY_USER + "=? AND " + KEY_URL
                        + "=? AND " + KEY_REQUEST + " is null", new String[]{user, url});
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Removes every cached request variant for this user and URL, whatever the request text.
     */
    public synchronized void deleteRequestFromCache(String user, String url) {
        db = getDatabaseInstance();
        try {
            db.delete(TABLE_CACHE, KEY_USER + "=? AND " + KEY_URL
                    + "=?", new String[]{user, url});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Empties the cache table but keeps the table and the database file.
     */
    public synchronized void deleteDatabase() {
        db = getDatabaseInstance();
        try {
            db.delete(TABLE_CACHE, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Columns are found by name, so their order in the cursor does not matter, but the cursor must
     * already be positioned on a row.
     */
    public synchronized RequestCacheModel getRequestCacheModelFromCursor(Cursor cursor) {
        RequestCacheModel requestCacheModel = null;
        String user = null;
        String url = null;
        String request = null;
        try {
            int idIndex = cursor.getColumnIndex(KEY_ID);
            int userIndex = cursor.getColumnIndex(KEY_USER);
            int urlIndex = cursor.getColumnIndex(KEY_URL);
            int requestIndex = cursor.getColumnIndex(KEY_REQUEST);
            int responseIndex = cursor.getColumnIndex(KEY_RESPONSE);
            int timeStampIndex = cursor.getColumnIndex(KEY_TIMESTAMP);


            long id = cursor.getInt(idIndex);
            user = cursor.getString(userIndex);
            url = cursor.getString(urlIndex);
            request = cursor.getString(requestIndex);

            ByteArrayInputStream bis = new ByteArrayInputStream(cursor.getBlob(responseIndex));
            ObjectInput in = new ObjectInputStream(bis);
            // A stored class that is absent or no longer matches the bytes throws here and lands
            // in the catch below.
            Object response = in.readObject();

            // A null or non-numeric timestamp makes parseLong throw, which also sends the row to
            // the catch.
            long timeStamp = Long.parseLong(cursor.getString(timeStampIndex));
            requestCacheModel = new RequestCacheModel(id, user, url, request, response, timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
            // The bad key is deleted so it cannot fail again; if user or URL was not read yet,
            // nothing is removed, and null is returned either way.
            if (user != null && url != null) {
                deleteRequestFromCache(user, url, request);
            }
        }

        return requestCacheModel;
    }

    /**
     * Throws so that every caller goes through getDatabaseInstance and shares one connection;
     * getReadableDatabase below is blocked the same way.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new IllegalStateException(CacheManager.class.getSimpleName() +
                " should not directly return a database. Use getDatabaseInstance instead.");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        throw new IllegalStateException(CacheManager.class.getSimpleName() +
                " should not directly return a database. Use getDatabaseInstance instead.");
    }
}
