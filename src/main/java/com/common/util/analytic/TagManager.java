/*
 * Stores queued analytics tags in one SQLite table and hands them out one at a time in priority
 * order. The process-wide singleton must be created through initializeInstance before getInstance
 * is used, and a second initialization throws. Every database access goes through one writable
 * handle that the synchronized methods share and reopen lazily. getNextTag deletes each row it
 * returns, so a tag leaves the queue once it is handed out. getNextTag and hasNextTag both skip
 * rows whose priority is negative.
 */
package com.common.util.analytic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TagManager extends SQLiteOpenHelper {

  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "tagdata";
  private static final String TABLE = "renttag";
  private static final String ID_COL = "_id";
  private static final String TRACKING_URL_COL = "_tracking_url";
  private static final String ORIGINAL_PRIORITY_COL = "_original_priority";
  private static final String PRIORITY_COL = "_priority";
  private static final String RETRIES_COL = "_retries";
  private static final String ERROR_COL = "_error";
  private static final String FIRST_FIRED_TIME = "_first_fired_time";
  private static final String LAST_FIRED_TIME = "_last_fired_time";

  /**
   * This is only the query projection; getNextTag reads each column by name, so the order here
   * does not matter.
   */
  private static final String[] ALL_COLS = { ID_COL, TRACKING_URL_COL, ORIGINAL_PRIORITY_COL, PRIORITY_COL, RETRIES_COL, ERROR_COL, FIRST_FIRED_TIME,
      LAST_FIRED_TIME };

  private static final String TAG = "TagManager";

  private static TagManager instance;

  /**
   * Must run once, before any getInstance call; a second call throws IllegalStateException and
   * keeps the existing instance.
   */
  public static synchronized void initializeInstance(Context context) {
    if (instance != null) {
      throw new IllegalStateException(TagManager.class.getSimpleName() + " was already initialized.");
    } else {
      instance = new TagManager(context);
    }
  }

  public static TagManager getInstance() {
    if (instance == null) {
      throw new IllegalStateException(TagManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
    } else {
      return instance;
    }
  }

  // The database instance we will reuse all the time until we explicitly call close
  private SQLiteDatabase db;

  private TagManager(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * Reopens the handle after closeDatabaseInstance has closed it. It calls the superclass method
   * directly because this class overrides getWritableDatabase to throw.
   */
  private synchronized SQLiteDatabase getDatabaseInstance() {
    // Check if our instance needs to be initialized
    if (db == null || !db.isOpen()) {
      db = super.getWritableDatabase();
    }

    return db;
  }

  /**
   * Clears the field even when close throws, so the next getDatabaseInstance call opens a fresh
   * handle.
   */
  public synchronized void closeDatabaseInstance() {
    try {
      if (db != null) {
        db.close();
        db = null;
      }
    } catch (Throwable e) {
      db = null;
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql = "create table IF NOT EXISTS " + //
        TABLE + " (" + //
        ID_COL + " integer primary key, " + //
        TRACKING_URL_COL + " text, " + //
        ORIGINAL_PRIORITY_COL + " integer, " + //
        PRIORITY_COL + " integer, " + //
        RETRIES_COL + " integer, " + //
        ERROR_COL + " text, " + //
        FIRST_FIRED_TIME + " integer, " + //
        LAST_FIRED_TIME + " integer);";

    Log.d(TAG, "onCreate: " + sql);
    db.execSQL(sql);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.d(TAG, "onUpgrade: " + oldVersion + "->" + newVersion);
  }

  /**
   * The id column is left out, so SQLite assigns the row id. Insert failures are only logged, so
   * the caller is not told whether the row was stored.
   */
  public synchronized void addTag(Tag tag) {
    ContentValues values = new ContentValues();
    values.put(TRACKING_URL_COL, tag.getTrackingUrl());
    values.put(ORIGINAL_PRIORITY_COL, tag.getOriginalPriority());
    values.put(PRIORITY_COL, tag.getPriority());
    values.put(RETRIES_COL, tag.getRetries());
    values.put(ERROR_COL, tag.getError());
    values.put(FIRST_FIRED_TIME, tag.getFirstTimeFired());
    values.put(LAST_FIRED_TIME, tag.getLastTimeFired());

    db = getDatabaseInstance();

    try {
      db.insert(TABLE, null, values);
    } catch (Throwable t) {
      Log.d(TAG, "Error adding tag.", t);
    }
  }

  public synchronized void resetTagPriorities() {
    db = getDatabaseInstance();

    try {
      // One statement copies each row's original priority back into its working priority.
      db.execSQL("UPDATE " + TABLE + " SET " + PRIORITY_COL + " = " + ORIGINAL_PRIORITY_COL);
    } catch (Throwable t) {
      Log.d(TAG, "Error querying the database.", t);
    }
  }

  public synchronized Tag getNextTag() {
    Tag returnValue = null;

    db = getDatabaseInstance();

    // Takes at most one row with priority of zero or more, highest priority first and then the
    // most recent first-fired time. Example: a row with priority 40 fired at 100 beats a row with
    // priority 20 fired at 200. Between two rows at priority 20 fired at 100 and 200, the one
    // fired at 200 wins.
    Cursor c = db.query(false, TABLE, ALL_COLS, PRIORITY_COL + ">=0", null, null, null, PRIORITY_COL + " DESC, " + FIRST_FIRED_TIME + " DESC", "1");

    try {
      if (c.getCount() > 0) {
        c.moveToFirst();
        returnValue = new Tag();
        returnValue.setId(c.getInt(c.getColumnIndex(ID_COL)));
        returnValue.setTrackingUrl(c.getString(c.getColumnIndex(TRACKING_URL_COL)));
        returnValue.setOriginalPriority(c.getInt(c.getColumnIndex(ORIGINAL_PRIORITY_COL)));
        returnValue.setPriority(c.getInt(c.getColumnIndex(PRIORITY_COL)));
        returnValue.setRetries(c.getInt(c.getColumnIndex(RETRIES_COL)));
        returnValue.setError(c.getString(c.getColumnIndex(ERROR_COL)));
        returnValue.setFirstTimeFired(c.getLong(c.getColumnIndex(FIRST_FIRED_TIME)));
        returnValue.setLastTimeFired(c.getLong(c.getColumnIndex(LAST_FIRED_TIME)));
      }
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }

    if (returnValue != null) {
      // Deleting right after the read, inside this synchronized method, turns the fetch into a
      // dequeue, so the same row is not returned twice.
      int deleted = db.delete(TABLE, ID_COL + "=" + returnValue.getId(), null);

      if (deleted == 0) {
        // Error (we couldn't find the item to delete), set the return value to null so we don't resend a duplicate tag.
        returnValue = null;
      }
    }

    return returnValue;
  }

  public synchronized boolean hasNextTag() {
    boolean returnValue = false;

    Cursor c = null;

    db = getDatabaseInstance();

    // This only checks that a row exists; the limit of one row keeps the query from reading the
    // whole table.
    c = db.query(false, TABLE, ALL_COLS, PRIORITY_COL + ">=0", null, null, null, null, "1");

    try {
      int count = c.getCount();
      if (count > 0) {
        returnValue = true;
      }
    } finally {
      if (c != null && !c.isClosed()) {
        c.close();
      }
    }

    return returnValue;
  }

  /**
   * Both overrides stop outside callers from opening their own handle, so every access goes
   * through getDatabaseInstance.
   */
  @Override
  public SQLiteDatabase getWritableDatabase() {
    throw new IllegalStateException(TagManager.class.getSimpleName() + " should not directly return a database. Use getDatabaseInstance instead.");
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    throw new IllegalStateException(TagManager.class.getSimpleName() + " should not directly return a database. Use getDatabaseInstance instead.");
  }
}
