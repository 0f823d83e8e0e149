/*
 * Logs network exchanges to one SQLite table: each addRequestInfo call inserts a row with start
 * and end time strings plus the Java-serialized bytes of the request, response and response
 * headers. The instance is created once by initializeInstance and fetched by getInstance, and
 * every write goes through the shared handle from getDatabaseInstance. The class itself only
 * inserts rows and clears the table.
 */
package com.common.model.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class NetworkManager extends SQLiteOpenHelper {
    private static final String TAG = "NetworkManager";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "network";
    public static final String TABLE = "request_info";
    public static final String ID_COL ="_id";
    public static final String ID_START_TIME = "start_time";
    public static final String ID_END_TIME = "end_time";
    public static final String ID_REQUEST = "request";
    public static final String ID_RESPONSE = "response";
    public static final String ID_RESPONSE_HEADER = "response_header";

    public static final String[] ALL_COLS = new String[]{ID_COL, ID_START_TIME, ID_END_TIME,
            ID_REQUEST, ID_RESPONSE, ID_RESPONSE_HEADER};


    /**
     * Set once by initializeInstance; getInstance throws until then.
     */
    private static NetworkManager instance;
    /**
     * Shared connection; set to null on close so getDatabaseInstance reopens it.
     */
    private SQLiteDatabase db;

    private NetworkManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * A second call throws, so this must run once before any getInstance.
     */
    public static synchronized void initializeInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager(context);
        } else {
            throw new IllegalStateException(NetworkManager.class.getSimpleName() + " was already initialized.");
        }
    }

    public static NetworkManager getInstance() {
        if (instance != null) {
            return instance;
        } else {
            throw new IllegalStateException(NetworkManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
    }

    /**
     * Calls super directly because this class's own getWritableDatabase throws.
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
            // Forgets the handle even when close fails, so the next getDatabaseInstance opens a
            // fresh one.
            db = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times are stored as TEXT exactly as passed in; the three payload columns are BLOBs
        // holding ObjectOutputStream bytes.
        String DATABASE_CREATE = "create table IF NOT EXISTS "+ TABLE +" ("
                + ID_COL + " integer primary key, "
                + ID_START_TIME + " text, "
                + ID_END_TIME + " text, "
                + ID_REQUEST + " blob, "
                + ID_RESPONSE + " blob, "
                + ID_RESPONSE_HEADER + " blob);";
        Log.d(TAG, "onCreate: " + DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG,
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Upgrades discard all logged rows and rebuild the table through onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Empties the log table but keeps the table and the file.
     */
    public synchronized void deleteDatabase() {
        db = getDatabaseInstance();
        try {
            db.delete(TABLE, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Any of the three objects may be null; its column is then left out of the values and stored
     * as SQL NULL.
     */
    public synchronized void addRequestInfo(String startTime, String endTime, Object request, Object response,
                                            Object responseHeader) {
        db = getDatabaseInstance();
        try {
            ContentValues values = new ContentValues();
            values.put(NetworkManager.ID_START_TIME, startTime);
            values.put(NetworkManager.ID_END_TIME, endTime);
            if(request != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Each object gets its own stream, so each column holds a complete serialization
                // that can be read on its own.
                ObjectOutput out = new ObjectOutputStream(bos);
                // The object must be Serializable; otherwise writeObject throws, the catch logs
                // it, and no row is inserted because insert comes last.
                out.writeObject(request);
                byte[] requestBytes = bos.toByteArray();
                values.put(NetworkManager.ID_REQUEST, requestBytes);
            }

            if(response != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(response);
                byte[] responseBytes = bos.toByteArray();
                values.put(NetworkManager.ID_RESPONSE, responseBytes);
            }

            if(responseHeader != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutput out = new ObjectOutputStream(bos);
                out.writeObject(responseHeader);
                byte[] headerBytes = bos.toByteArray();
                values.put(NetworkManager.ID_RESPONSE_HEADER, headerBytes);
            }
            // insert reports a database error by returning -1 rather than throwing, so such a
            // failure does not reach the catch.
            db.insert(NetworkManager.TABLE, null, values);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Throws to force every caller through getDatabaseInstance and its single shared connection.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        throw new IllegalStateException(NetworkManager.class.getSimpleName() +
                " should not directly return a database. Use getDatabaseInstance instead.");
    }

    /**
     * Reads are blocked the same way; only the writable handle from getDatabaseInstance is used.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        throw new IllegalStateException(NetworkManager.class.getSimpleName() +
                " should not directly return a database. Use getDatabaseInstance instead.");
    }

}
