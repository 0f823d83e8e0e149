/*
 * Stores, per user and property, whether a listing was viewed, favorited, emailed or called, in
 * one SQLite table behind a process-wide singleton that initializeInstance must create before
 * getInstance is used. The data methods are synchronized on the single instance; each opens the
 * database through getDatabaseInstance and closes it when done. Each upsert first reads the stored
 * row, then writes a full replacement row that copies the flags it is not changing, because
 * replacing on conflict discards the old row. getAll also prunes rows whose only flag is an
 * expired view.
 */
package com.ellevio.rentals3.model.rentals.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.common.model.ui.UIListing;

import java.util.ArrayList;
import java.util.Date;

public class MyRentalsManager extends SQLiteOpenHelper {
	/**
	 * 30 days in seconds, 30 × 86400 = 2,592,000, which getAll compares against a listing's age
	 * converted from milliseconds to seconds.
	 */
	final private float VIEWED_PROPERTIES_LIFESPAN = 30 * 86400.0f; // 30 days

	// Singleton class
	private static MyRentalsManager instance;

	// Database
	private static final String DATABASE_NAME = "myPlaces.db";
	/**
	 * Raising this makes onUpgrade drop and recreate the table, erasing every stored row.
	 */
	private static final int DATABASE_VERSION = 1;

	// Table Columns
	private static final String TABLE_MY_RENTALS = "my_rentals";
	/**
	 * Sole primary key: user is not part of it, so one property id holds at most one row whatever
	 * the user, and a write for one user replaces another user's row for the same property.
	 */
	private static final String KEY_PROPERTY_ID = "propertyId";

	private static final String KEY_USER = "user";
	private static final String KEY_VIEWED = "viewed";
	private static final String KEY_FAVORITED = "favorited";
	private static final String KEY_EMAILED = "emailed";
	private static final String KEY_CALLED = "called";
	/**
	 * Holds the last view time as milliseconds since the epoch, stored as text and read back with
	 * Long.parseLong.
	 */
	private static final String KEY_TIMESTAMP = "timestamp";

	public static final String[] ALL_COLS = { KEY_PROPERTY_ID, KEY_USER, KEY_VIEWED, KEY_FAVORITED, KEY_EMAILED, KEY_CALLED, KEY_TIMESTAMP };

	/**
	 * Shared connection, opened on demand and set to null whenever it is closed.
	 */
	private SQLiteDatabase db;

	private MyRentalsManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Database creation sql statement
	private final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_MY_RENTALS + "("
			+ KEY_PROPERTY_ID + " TEXT PRIMARY KEY,"
			+ KEY_USER + " TEXT,"
			+ KEY_VIEWED + " INTEGER,"
			+ KEY_FAVORITED + " INTEGER,"
			+ KEY_EMAILED + " INTEGER,"
			+ KEY_CALLED + " INTEGER,"
			+ KEY_TIMESTAMP + " TEXT"
			+ ")";

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MyRentalsManager.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_MY_RENTALS);
		onCreate(db);
	}

	/**
	 * Must run once, before any getInstance call; a second call throws IllegalStateException.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (instance != null) {
			throw new IllegalStateException(MyRentalsManager.class.getSimpleName() + " was already initialized.");
		}

		instance = new MyRentalsManager(context);
	}

	public static MyRentalsManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(MyRentalsManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	/**
	 * Opens through the superclass because this class's own getWritableDatabase throws. It reopens
	 * after any close, which is needed because each operation closes the connection when it
	 * finishes.
	 */
	public synchronized SQLiteDatabase getDatabaseInstance() {
		if (db == null || !db.isOpen()) {
			db = super.getWritableDatabase();
		}

		return db;
	}

	/**
	 * db is cleared even when close throws, so the next getDatabaseInstance opens a fresh
	 * connection.
	 */
	public synchronized void closeDatabaseInstance() {
		try {
			if (db != null) {
				db.close();
				db = null;
			}

		} catch (Throwable ignored) {
			db = null;
		}
	}

	// Insert or update into my rentals table
	public synchronized void insertOrUpdateUIListing(String user, UIListing uiListing) {
		if (user == null || uiListing == null || uiListing.getPropertyId() == null) { return; }

		// Read before opening: getUIListing closes the connection in its finally block, so opening
		// first would leave db null for the insert below.
		UIListing storedListing = getUIListing(user, uiListing.getPropertyId());

		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_PROPERTY_ID, uiListing.getPropertyId());
		values.put(KEY_USER, user);
		values.put(KEY_VIEWED, uiListing.isViewed() ? 1 : 0);
		values.put(KEY_FAVORITED, uiListing.isFavorite() ? 1 : 0);
		values.put(KEY_EMAILED, uiListing.isEmailed() ? 1 : 0);
		values.put(KEY_CALLED, uiListing.isCalled() ? 1 : 0);
		// Only the timestamp is carried over, because all four flags come from the passed listing.
		// A new row gets no timestamp.
		if (storedListing != null) { values.put(KEY_TIMESTAMP, storedListing.getTimestamp()); }

		// CONFLICT_REPLACE removes the existing row with this property id and inserts the new one,
		// so any column not put in values becomes NULL rather than keeping its old value.
		db.insertWithOnConflict(TABLE_MY_RENTALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		closeDatabaseInstance();
	}

	// Insert or update into my rentals table as viewed
	public synchronized void insertOrUpdateViewedUIListing(String user, UIListing uiListing) {
		if (user == null || uiListing == null) { return; }

		insertOrUpdateViewedUIListing(user, uiListing.getPropertyId());
	}

	// Insert or update into my rentals table as viewed
	public synchronized void insertOrUpdateViewedUIListing(String user, String propertyId) {
		if (user == null || propertyId == null) { return; }

		UIListing storedListing = getUIListing(user, propertyId);

		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_PROPERTY_ID, propertyId);
		values.put(KEY_USER, user);
		values.put(KEY_VIEWED, 1);
		if (storedListing != null) {
			values.put(KEY_FAVORITED, storedListing.isFavorite() ? 1 : 0);
			values.put(KEY_EMAILED, storedListing.isEmailed() ? 1 : 0);
			values.put(KEY_CALLED, storedListing.isCalled() ? 1 : 0);
		}
		// Only a view refreshes the timestamp, so the expiry in getAll counts from the latest
		// view.
		values.put(KEY_TIMESTAMP, String.valueOf(new Date().getTime()));

		db.insertWithOnConflict(TABLE_MY_RENTALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		closeDatabaseInstance();
	}

	// Insert or update into my rentals table
	// isFavorite : true (means adding to my listings)
	// isFavorite : false (means removing from my listings)
	public synchronized void insertOrUpdateFavoritedUIListing(String user, UIListing uiListing, boolean isFavorite) {
		if (user == null || uiListing == null) { return; }

		insertOrUpdateFavoritedUIListing(user, uiListing.getPropertyId(), isFavorite);
	}

	// Insert or update into my rentals table
	// isFavorite : true (means adding to my listings)
	// isFavorite : false (means removing from my listings)
	public synchronized void insertOrUpdateFavoritedUIListing(String user, String propertyId, boolean isFavorite) {
		if (user == null || propertyId == null) { return; }

		UIListing storedListing = getUIListing(user, propertyId);

		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_PROPERTY_ID, propertyId);
		values.put(KEY_USER, user);
		values.put(KEY_FAVORITED, isFavorite ? 1 : 0);

		// For a property not yet stored, only the favorite flag is written, and the other flags
		// and the timestamp stay NULL. Passing false keeps the row and only clears the flag.
		if (storedListing != null) {
			values.put(KEY_VIEWED, storedListing.isViewed() ? 1 : 0);
			values.put(KEY_EMAILED, storedListing.isEmailed() ? 1 : 0);
			values.put(KEY_CALLED, storedListing.isCalled() ? 1 : 0);
			values.put(KEY_TIMESTAMP, storedListing.getTimestamp());
		}

		db.insertWithOnConflict(TABLE_MY_RENTALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		closeDatabaseInstance();
	}

	public synchronized void insertOrUpdateEmailedUIListing(String user, UIListing uiListing) {
		if (user == null || uiListing == null) { return; }

		insertOrUpdateEmailedUIListing(user, uiListing.getPropertyId());
	}

	public synchronized void insertOrUpdateEmailedUIListing(String user, String propertyId) {
		if (user == null || propertyId == null) { return; }

		UIListing storedListing = getUIListing(user, propertyId);

		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_PROPERTY_ID, propertyId);
		values.put(KEY_USER, user);
		// Same read-then-replace pattern as the favorite upsert: emailed is set to 1 and the other
		// flags and the timestamp are carried over.
		values.put(KEY_EMAILED, 1);

		if (storedListing != null) {
			values.put(KEY_FAVORITED, storedListing.isFavorite() ? 1 : 0);
			values.put(KEY_VIEWED, storedListing.isViewed() ? 1 : 0);
			values.put(KEY_CALLED, storedListing.isCalled() ? 1 : 0);
			values.put(KEY_TIMESTAMP, storedListing.getTimestamp());
		}

		db.insertWithOnConflict(TABLE_MY_RENTALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		closeDatabaseInstance();
	}

	public synchronized void insertOrUpdateCalledUIListing(String user, UIListing uiListing) {
		if (user == null || uiListing == null) { return; }

		insertOrUpdateCalledUIListing(user, uiListing.getPropertyId());
	}

	public synchronized void insertOrUpdateCalledUIListing(String user, String propertyId) {
		if (user == null || propertyId == null) { return; }

		UIListing storedListing = getUIListing(user, propertyId);

		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_PROPERTY_ID, propertyId);
		values.put(KEY_USER, user);
		values.put(KEY_CALLED, 1);

		if (storedListing != null) {
			values.put(KEY_FAVORITED, storedListing.isFavorite() ? 1 : 0);
			values.put(KEY_EMAILED, storedListing.isEmailed() ? 1 : 0);
			values.put(KEY_VIEWED, storedListing.isViewed() ? 1 : 0);
			values.put(KEY_TIMESTAMP, storedListing.getTimestamp());
		}

		db.insertWithOnConflict(TABLE_MY_RENTALS, null, values, SQLiteDatabase.CONFLICT_REPLACE);

		closeDatabaseInstance();
	}

	// Retrieve the uiListing item and update the current ui item's viewed / favorited / emailed / called only if returned uiListing is not NULL
	// Return the updated uiListing object
	public synchronized UIListing getUIListing(String user, UIListing uiListing) {
		if (user == null || uiListing == null || uiListing.getPropertyId() == null) { return null; }

		UIListing returnedUIListing = getUIListing(user, uiListing.getPropertyId());

		if (returnedUIListing != null) {
			// Each flag becomes the OR of the passed and stored values. A passed true is kept and
			// a passed false takes the stored value, so a stored favorite with a passed false
			// gives true. This merge never clears a flag.
			uiListing.setViewed(uiListing.isViewed() ? uiListing.isViewed() : returnedUIListing.isViewed());
			uiListing.setFavorite(uiListing.isFavorite() ? uiListing.isFavorite() : returnedUIListing.isFavorite());
			uiListing.setEmailed(uiListing.isEmailed() ? uiListing.isEmailed() : returnedUIListing.isEmailed());
			uiListing.setCalled(uiListing.isCalled() ? uiListing.isCalled() : returnedUIListing.isCalled());
		}

		return uiListing;
	}

	public synchronized UIListing getUIListing(String user, String propertyId) {
		UIListing listingDetail = null;

		Cursor cursor = null;

		// A null property id skips the query and returns null; otherwise the finally block closes
		// the cursor and the connection.
		if (propertyId != null) {
			db = getDatabaseInstance();

			try {
				cursor = db.query(
						TABLE_MY_RENTALS,
						ALL_COLS,
						KEY_USER + "=? AND " + KEY_PROPERTY_ID + "=?",
						new String[]{ user, propertyId },
						null, null, null, null
				);

				// With no matching row, or on any error while querying, null is returned.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					listingDetail = getUIListingFromCursor(cursor);
				}

			} catch (Throwable throwable) {
				throwable.printStackTrace();

			} finally {
				if (cursor != null && !cursor.isClosed()) { cursor.close(); }
				closeDatabaseInstance();
			}
		}

		return listingDetail;
	}

	public synchronized ArrayList<UIListing> getAll(String user) {
		ArrayList<UIListing> listings = new ArrayList<>();

		db = getDatabaseInstance();

		Cursor cursor = db.query(
				true,
				TABLE_MY_RENTALS,
				ALL_COLS,
				KEY_USER + "=?",
				new String[]{ user },
				null, null, null, null
		);

		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					UIListing uiListing = getUIListingFromCursor(cursor);

					if (uiListing != null) {
						// Check for expired timestamp
						long timestamp = System.currentTimeMillis();
						// Age in whole seconds against 2,592,000: a view 31 days old is 2,678,400
						// seconds and expired, one 29 days old is not.
						boolean isExpired = (timestamp - uiListing.getTimestamp()) / 1000 > VIEWED_PROPERTIES_LIFESPAN;

						// Delete expired viewed properties that are not my places
						if (uiListing.isViewed() && !uiListing.isFavorite() && !uiListing.isCalled() && !uiListing.isEmailed() && isExpired) {
							// Deleted on the open database: deleteUIListing would close it under this cursor.
							db.delete(TABLE_MY_RENTALS, KEY_PROPERTY_ID + "=?", new String[]{ uiListing.getPropertyId() });

						} else {
							// Reset the viewed property
							if (isExpired) { uiListing.setViewed(false); }
							// When an expired row is kept because of another flag, it is reported
							// as not viewed only in the returned object; the stored row still says
							// viewed.
							listings.add(uiListing);
						}
					}

				} while (cursor.moveToNext());
			}

		} catch (Throwable throwable) {
			throwable.printStackTrace();

		} finally {
			if (cursor != null && !cursor.isClosed()) { cursor.close(); }
			closeDatabaseInstance();
		}

		return listings;
	}

	/**
	 * Matches by property id only; the user argument is not in the filter. Since the id is the
	 * primary key, at most one row is removed.
	 */
	public synchronized void deleteUIListing(String user, UIListing uiListing) {
		if (uiListing == null || uiListing.getPropertyId() == null) { return; }

		db = getDatabaseInstance();
		try {
			db.delete(TABLE_MY_RENTALS, KEY_PROPERTY_ID + "=?", new String[]{ uiListing.getPropertyId() });
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			closeDatabaseInstance();
		}
	}

	/**
	 * Empties the table but keeps its schema.
	 */
	public synchronized void deleteDatabase() {
		db = getDatabaseInstance();
		try {
			db.delete(TABLE_MY_RENTALS, null, null);
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		} finally {
			closeDatabaseInstance();
		}
	}

	/**
	 * Expects the cursor on a row holding the ALL_COLS columns. A flag is true only when stored as
	 * exactly 1. A failure while reading the columns returns null. A missing or non-numeric
	 * timestamp is ignored on its own, and the listing is still returned.
	 */
	public synchronized UIListing getUIListingFromCursor(Cursor cursor) {
		UIListing uiListing = null;

		try {
			int indexPropertyId = cursor.getColumnIndex(KEY_PROPERTY_ID);
			int indexViewed = cursor.getColumnIndex(KEY_VIEWED);
			int indexFavored = cursor.getColumnIndex(KEY_FAVORITED);
			int indexEmailed = cursor.getColumnIndex(KEY_EMAILED);
			int indexCalled = cursor.getColumnIndex(KEY_CALLED);
			int indexTimestamp = cursor.getColumnIndex(KEY_TIMESTAMP);

			String propertyId = cursor.getString(indexPropertyId);
			boolean viewed = cursor.getInt(indexViewed) == 1;
			boolean favorited = cursor.getInt(indexFavored) == 1;
			boolean emailed = cursor.getInt(indexEmailed) == 1;
			boolean called = cursor.getInt(indexCalled) == 1;

			uiListing = new UIListing();
			uiListing.setPropertyId(propertyId);
			uiListing.setViewed(viewed);
			uiListing.setFavorite(favorited);
			uiListing.setEmailed(emailed);
			uiListing.setCalled(called);

			try { uiListing.setTimestamp(Long.parseLong(cursor.getString(indexTimestamp))); } catch (Throwable ignored) { }

		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}

		return uiListing;
	}

	/**
	 * Both overrides throw so that callers go through the shared connection; getDatabaseInstance
	 * reaches the real method through super.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase() {
		throw new IllegalStateException(MyRentalsManager.class.getSimpleName() + " should not directly return a database. Use getDatabaseInstance instead.");
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		throw new IllegalStateException(MyRentalsManager.class.getSimpleName() + " should not directly return a database. Use getDatabaseInstance instead.");
	}

}
