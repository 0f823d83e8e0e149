/*
 * Keeps a table of searched locations in a single SQLite database and answers recent-search,
 * name-match and nearest-point lookups against it. The database file is first seeded by
 * importIfNotExist, which copies a bundled asset into the app's database directory. One shared
 * instance must be created with initializeInstance before getInstance is called. Every public
 * query or write is synchronized on that instance and reuses one cached connection, which
 * getDatabaseInstance opens lazily. The list-returning lookups turn rows into SearchLocation
 * objects through getSearchLocationFromCursor, skip rows the list already contains and stop at 10.
 */
package com.common.service.search;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A lazily opened SQLite helper kept as one process-wide instance; the constructor is private so
 * initializeInstance is the only way to build it.
 */
public class SearchManager extends SQLiteOpenHelper {

	// used to copy searches from the in-app stored database from previously stored local storage databases
	private static final String ASSET_DATABASE_NAME = "searchLocation.mp3";
	
	// database vars
	private static final String DATABASE_NAME = "searchLocationDB.sqlite";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Database directory with a trailing slash, used to build file paths for deleting and copying.
	 * It is static so the static import helpers can use it before any instance exists.
	 */
	private static String DATABASE_PATH;
	
	/**
	 * Cached connection shared by all synchronized methods; it is set to null on close so the next
	 * call reopens it.
	 */
	private SQLiteDatabase db;
	
	// table vars
	private static final String TABLE = "ZSEARCHLOCATION";
	
	// column names
	private static final String KEY_ID = 				"Z_PK";
	private static final String KEY_ENT =				"Z_ENT";
	private static final String KEY_OPT =				"Z_OPT";
	private static final String KEY_DETAIL_NAME = 		"ZDETAILEDNAME";
	private static final String KEY_HIT_COUNT = 		"ZHITCOUNT";
	private static final String KEY_TYPE =				"ZTYPE";
	private static final String KEY_ZIP =				"ZZIP";
	private static final String KEY_PROPERTY_COUNT = 	"ZPROPERTYCOUNT";
	private static final String KEY_LAT = 				"ZLAT";
	private static final String KEY_LNG = 				"ZLON";
	
	private static SearchManager instance;

	/**
	 * IF NOT EXISTS lets this run against a file copied from the asset without touching the table
	 * or rows already in it.
	 */
	private final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE + "(" 
			+ KEY_ID + " INTEGER PRIMARY KEY," 
			+ KEY_ENT + " INTEGER," 
			+ KEY_OPT + " INTEGER,"
			+ KEY_DETAIL_NAME + " TEXT," 
			+ KEY_HIT_COUNT + " INTEGER," 
			+ KEY_TYPE + " INTEGER,"
			+ KEY_ZIP + " INTEGER," 
			+ KEY_PROPERTY_COUNT + " INTEGER," 
			+ KEY_LAT + " FLOAT," 
			+ KEY_LNG + " FLOAT" +
			")";

	private SearchManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Parent directory of the helper's own database file, so the copy lands where
		// SQLiteOpenHelper will open it.
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	/**
	 * Synchronized so two threads cannot both create an instance; a second call throws instead of
	 * replacing the first.
	 */
	public static synchronized void initializeInstance(Context context) {
		if (instance != null) {
			throw new IllegalStateException(SearchManager.class.getSimpleName() + " was already initialized.");
		}

		instance = new SearchManager(context);
	}

	public static SearchManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(SearchManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	/**
	 * Reopens when there is no connection or it was closed, for example after
	 * closeDatabaseInstance; the first open also runs onCreate or onUpgrade.
	 */
	private synchronized SQLiteDatabase getDatabaseInstance() {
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
			// Clears the field even when close throws, so the next getDatabaseInstance call opens
			// a fresh connection.
			db = null;
		}
	}

	/**
	 * only copies the database if the app is brand new, or the database version has been updated
	 * 
	 * @param context
	 * @throws IOException
	 */
	public static void importIfNotExist(Context context) throws IOException {
		// Recomputed here because this static method can run before any instance has been
		// constructed.
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		File databaseFile = new File(DATABASE_PATH + DATABASE_NAME);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences("RentServicePrefs", Context.MODE_PRIVATE);
		// The default of 1 equals DATABASE_VERSION, so on a fresh install only a missing file
		// triggers the copy. If DATABASE_VERSION becomes 2 while the stored value is 1, the copy
		// runs and 2 is stored.
		int locationDatabaseVersion = sharedPreferences.getInt("locationDBVersion", 1);
		if(!databaseFile.exists() || (locationDatabaseVersion != DATABASE_VERSION)) {
			// mkdirs also creates a directory at the file's own path; the deleteDatabase call just
			// after removes that empty entry, so the FileOutputStream can then create the file.
			databaseFile.mkdirs();
			deleteDatabase(DATABASE_NAME);
			// Also removes files under a second database name in the same directory, so they are
			// not left beside the new copy.
			deleteDatabase("searchLocation.sqlite");
			copyDatabase(context);
							
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt("locationDBVersion", DATABASE_VERSION);
			// Reached only after copyDatabase returns without an IOException, so the version is
			// recorded only once a copy has completed.
			editor.commit();
		}
	}
	
	/**
	 * Removes the main file and its -shm, -wal and -journal side files, so no leftover journal is
	 * paired with the newly copied file. A missing file makes delete return false, which is
	 * ignored.
	 */
	private static void deleteDatabase(String databaseName) {
		new File(DATABASE_PATH + databaseName).delete();
		new File(DATABASE_PATH + databaseName + "-shm").delete();
		new File(DATABASE_PATH + databaseName + "-wal").delete();
		new File(DATABASE_PATH + databaseName + "-journal").delete();
	}
	
	private static void copyDatabase(Context context) throws IOException {
		InputStream is = context.getAssets().open(ASSET_DATABASE_NAME);
		File destinationFileName = new File(DATABASE_PATH + DATABASE_NAME);
		OutputStream os = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);

		byte[] buffer = new byte[4096];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// actually read into the 4096-byte buffer.
		while ((length = is.read(buffer)) > 0) {
			os.write(buffer, 0, length);
		}

		os.flush();
		os.close();
		is.close();
		Log.e(SearchManager.class.getName(), "Successfully copied searches from stored database to new database");
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Runs when SQLiteOpenHelper opens a file whose stored schema version is 0.
		database.execSQL(DATABASE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only writes a warning; no schema or row changes are made here.
		Log.w(SearchManager.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
	}
	
	public synchronized void addOrUpdateSearchLocation(String detailedName, int type, double lat, double lng, int zip, int hitCount) {
		db = getDatabaseInstance();

		ContentValues values = new ContentValues();
		values.put(KEY_DETAIL_NAME, detailedName);
		values.put(KEY_TYPE, type);
		values.put(KEY_HIT_COUNT, hitCount);
		values.put(KEY_ZIP, zip);
		// Coordinates are narrowed to float before storage, keeping about 7 significant digits.
		values.put(KEY_LAT, new Float(lat));
		values.put(KEY_LNG, new Float(lng));

		// No Z_PK is supplied, so SQLite assigns the key; the REPLACE policy acts only when a row
		// conflicts on a uniqueness constraint of the table.
		db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * updates the hit count, if it exists. If not, create it.
	 * 
	 * @param query
	 * @param lat
	 * @param lng
	 * @param zip
	 */
	public synchronized void updateHitCount(String query, double lat, double lng, int zip) {
		db = getDatabaseInstance();

		// LIKE without added wildcards matches the whole name, case-insensitively for ASCII
		// letters in SQLite; a % or _ inside the query still acts as a wildcard. LIMIT 1 keeps the
		// first match.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + " LIKE ? LIMIT 1",
				new String[] { query });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				SearchLocation searchLocation = getSearchLocationFromCursor(cursor);

				ContentValues values = new ContentValues();
				values.put(KEY_ID, searchLocation.getId());
				// Bumps the stored count by one, for example 3 becomes 4; Z_PK is written back
				// with its own value.
				values.put(KEY_HIT_COUNT, searchLocation.getHitCount() + 1);
				db.update(TABLE, values, KEY_ID + "=?", new String[] { String.valueOf(searchLocation.getId()) });
			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_DETAIL_NAME, query);
				values.put(KEY_HIT_COUNT, 1);
				// A newly typed query is stored with type 4 and a hit count of 1, so it qualifies
				// for getRecentSearchLocations at once.
				values.put(KEY_TYPE, 4);
				values.put(KEY_ZIP, zip);
				values.put(KEY_LAT, new Float(lat));
				values.put(KEY_LNG, new Float(lng));

				db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * get all searches that have a hit count > 0 shown in desc order
	 * LIMIT by 10
	 * 
	 * @return
	 */
	public synchronized ArrayList<SearchLocation> getRecentSearchLocations() {
		db = getDatabaseInstance();

		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();

		// The text '0' is compared with an INTEGER column, so SQLite converts it to the number 0;
		// rows come back most-hit first, at most 10.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_HIT_COUNT + ">'" + 0 + "' " + ORDER_BY + " " + LIMIT, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SearchLocation searchLocation = getSearchLocationFromCursor(cursor);
					// Duplicates are judged by SearchLocation equality through the list's
					// contains, and the loop stops once 10 items are held.
					if (!searchLocations.contains(searchLocation)) {
						searchLocations.add(searchLocation);
					}
				} while (searchLocations.size() < 10 && cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return searchLocations;
	}

	/**
	 * search for a search location, given the search location by value
	 * this will return the same searching object
	 * 
	 * @param searchLocation
	 * @return
	 */
	public synchronized ArrayList<SearchLocation> searchSearchLocation(SearchLocation searchLocation) {
		db = getDatabaseInstance();

		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();

		// Uses = rather than LIKE, so the name must match exactly, including case under the
		// default collation.
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + "=?", 
				new String[] { searchLocation.getDetailName() });
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SearchLocation sl = getSearchLocationFromCursor(cursor);

					if (!searchLocations.contains(sl)) {
						searchLocations.add(sl);
					}
				} while (searchLocations.size() < 10 && cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return searchLocations;
	}
	
	/**
	 * order by hit_count desc, property count desc, name asc, with limit 10
	 * 
	 * @param query
	 * @return
	 */
	public synchronized ArrayList<SearchLocation> searchSearchLocationByQuery(String query) {
		db = getDatabaseInstance();

		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();
		
		// filter Zip codes out of the result if the query doesn't contain any numbers
		String queryAddOn;
		// True when any digit appears anywhere in the query: "Oak" excludes type 3 rows, while
		// "Oak 9" or "94" keeps them.
		if(!query.matches(".*\\d.*"))
			queryAddOn = " AND " + KEY_TYPE + " != " + 3 + " ";
		else
			queryAddOn = " ";
		
		// Always true at this point because the list is still empty; each later block runs only
		// while fewer than 10 results are held.
		if(searchLocations.size() < 10) {
			// First pass: prefix matches ("Oak%") among rows with a positive hit count, ordered by
			// hit count, then property count, then name.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + " LIKE ? AND " + KEY_HIT_COUNT + " > 0 " + queryAddOn + ORDER_BY + ", " + KEY_PROPERTY_COUNT + " DESC, " + KEY_DETAIL_NAME + " ASC " + LIMIT,
					new String[] { query + "%" });
			try {
				if (cursor != null && cursor.moveToFirst()) {
					do {
						SearchLocation searchLocation = getSearchLocationFromCursor(cursor);
						if (!searchLocations.contains(searchLocation)) {
							searchLocations.add(searchLocation);
						}
					} while (searchLocations.size() < 10 && cursor.moveToNext());
				}
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		if(searchLocations.size() < 10) {
			// Second pass: the same searched rows matched anywhere in the name. Prefix hits from
			// the first pass reappear here and are skipped by contains, so "Oak Park" stays ahead
			// of "Red Oak".
			Cursor cursor2 = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + " LIKE ? AND " + KEY_HIT_COUNT + " > 0 " + queryAddOn + ORDER_BY + ", " + KEY_PROPERTY_COUNT + " DESC, " + KEY_DETAIL_NAME + " ASC " + LIMIT,
					new String[] { "%" + query + "%" });
			try {
				if (cursor2 != null && cursor2.moveToFirst()) {
					do {
						SearchLocation searchLocation = getSearchLocationFromCursor(cursor2);
						if (!searchLocations.contains(searchLocation)) {
							searchLocations.add(searchLocation);
						}
					} while (searchLocations.size() < 10 && cursor2.moveToNext());
				}
			} finally {
				if (cursor2 != null && !cursor2.isClosed()) {
					cursor2.close();
				}
			}
		}

		if(searchLocations.size() < 10) {
			// Third and fourth passes repeat the prefix and substring matches for rows never
			// searched (hit count 0), so they only fill slots left after searched rows.
			Cursor cursor3 = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + " LIKE ? AND " + KEY_HIT_COUNT + " = 0 " + queryAddOn + ORDER_BY + ", " + KEY_PROPERTY_COUNT + " DESC, " + KEY_DETAIL_NAME + " ASC " + LIMIT,
					new String[] { query + "%" });
			try {
				if (cursor3 != null && cursor3.moveToFirst()) {
					do {
						SearchLocation searchLocation = getSearchLocationFromCursor(cursor3);
						if (!searchLocations.contains(searchLocation)) {
							searchLocations.add(searchLocation);
						}
					} while (searchLocations.size() < 10 && cursor3.moveToNext());
				}
			} finally {
				if (cursor3 != null && !cursor3.isClosed()) {
					cursor3.close();
				}
			}
		}

		if(searchLocations.size() < 10) {
			// This pass asks for 10 rows, enough to fill the remaining slots after skipping rows already held.
			Cursor cursor4 = db.rawQuery("SELECT * FROM " + TABLE + " WHERE " + KEY_DETAIL_NAME + " LIKE ? AND " + KEY_HIT_COUNT + " = 0 " + queryAddOn + ORDER_BY + ", " + KEY_PROPERTY_COUNT + " DESC, " + KEY_DETAIL_NAME + " ASC " + LIMIT,
					new String[] { "%" + query + "%" });
			try {
				if (cursor4 != null && cursor4.moveToFirst()) {
					do {
						SearchLocation searchLocation = getSearchLocationFromCursor(cursor4);
						if (!searchLocations.contains(searchLocation)) {
							searchLocations.add(searchLocation);
						}
					} while (searchLocations.size() < 10 && cursor4.moveToNext());
				}
			} finally {
				if (cursor4 != null && !cursor4.isClosed()) {
					cursor4.close();
				}
			}
		}
		return searchLocations;
	}
	
	private static final String SELECT_ALL = "SELECT * FROM ";

	/**
	 * Starts with a space so it can be appended directly after a WHERE clause.
	 */
	private static final String ORDER_BY = " ORDER BY " + KEY_HIT_COUNT + " DESC";
	private static final String LIMIT = "LIMIT 10";
	
	public synchronized SearchLocation searchClosestSearchLocationByLatLng(double lat, double lng) {
		db = getDatabaseInstance();

		ArrayList<SearchLocation> searchLocations = new ArrayList<SearchLocation>();
		
		// look for the closest search location to the users location
		
		double offset = 0.1;
		// Box of ±0.1 degrees around the point, exclusive on each side: lat 30.0 covers 29.9 to
		// 30.1. The box is in degrees, so its east-west width in meters shrinks away from the
		// equator.
		String query = SELECT_ALL + TABLE + " WHERE (" + KEY_LAT + ">" + (lat - offset) + ")"  + 
				" AND (" + KEY_LAT + "<" + (lat + offset) + ")" + 
				" AND (" + KEY_LNG + ">" + (lng - offset) + ")" +
				" AND (" + KEY_LNG + "<" + (lng + offset) + ") " + ORDER_BY 
				+ ", " + KEY_TYPE + " DESC  LIMIT 25";
		
		
		// LIMIT to 25 just to keep the search from looking everywhere
		Cursor cursor = db.rawQuery(query, null);
				
		try {
			SearchLocation closestSearch = null;
			
			Location usersLoc = new Location("origin");
			usersLoc.setLatitude(lat);
			usersLoc.setLongitude(lng);
			
			// -1 serves as a sentinel because distanceTo never returns a negative value, so the
			// first row is always taken. Later rows replace it only when strictly closer, so on a
			// tie the earlier, higher-ranked row stays.
			float closestDist = -1;
			if (cursor != null && cursor.moveToFirst()) {
				do {
					SearchLocation searchLocation = getSearchLocationFromCursor(cursor);
					
					Location searchLoc = new Location("searchLocation");
					searchLoc.setLatitude(searchLocation.getLat());
					searchLoc.setLongitude(searchLocation.getLng());
					
					float distance = usersLoc.distanceTo(searchLoc);
					
					if(closestDist == -1) {
						closestDist = distance;
						closestSearch = searchLocation;
					} else if(distance < closestDist) {
						closestDist = distance;
						closestSearch = searchLocation;
					}
					
				} while (cursor.moveToNext());
			}
			
			// Null when no row falls inside the box; the finally block closes the cursor after
			// this value is computed.
			return closestSearch;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	private SearchLocation getSearchLocationFromCursor(Cursor cursor) {
		// Indexes are looked up by column name, so the SELECT * queries work whatever the column
		// order; Z_ENT, Z_OPT and the property count are not read.
		int idIndex = cursor.getColumnIndex(KEY_ID);
		int detailedNameIndex = cursor.getColumnIndex(KEY_DETAIL_NAME);
		int hitCountIndex = cursor.getColumnIndex(KEY_HIT_COUNT);
		int typeIndex = cursor.getColumnIndex(KEY_TYPE);
		int zipIndex = cursor.getColumnIndex(KEY_ZIP);
		int lngIndex = cursor.getColumnIndex(KEY_LNG);
		int latIndex = cursor.getColumnIndex(KEY_LAT);
		
		long id = cursor.getInt(idIndex);
		String detailedName = cursor.getString(detailedNameIndex);
		int hitCount = cursor.getInt(hitCountIndex);
		int type = cursor.getInt(typeIndex);
		int zipCode = cursor.getInt(zipIndex);
		// Coordinates are read as float and widened to double, matching the float values written
		// by the insert methods.
		double lng = cursor.getFloat(lngIndex);
		double lat = cursor.getFloat(latIndex);

		return new SearchLocation(id, detailedName, hitCount, type, zipCode, lat, lng);
	}
}
