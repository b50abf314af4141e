/*
 * Stores byte blobs under string keys in one SQLite table, and stamps each row with its creation
 * time in milliseconds. The singleton is created lazily: its constructor opens the database,
 * compiles the reusable statements once and then reclaims entries older than C.CACHE_MAX_AGE.
 * String puts encode with C.DEFAULT_ENCODING and pass on to the byte put, and getString decodes
 * whatever getBytes returns. mCurrentSize holds the summed blob length: put adds to it, while
 * delete and reclaim recount it from the table. Each method that uses a compiled statement binds
 * it, executes it and clears its bindings while holding the instance lock.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.C;
import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.service.AbstractPersistence;

/**
 * A caching mechanism that uses an SQLite backend. Entries older than a maximum age are reclaimed, and a put
 * that would exceed the maximum database size reclaims old entries instead of storing the new one.
 */
public class Cache extends AbstractPersistence {
	
	/**
	 * Opens DB_NAME at DB_VERSION and creates the table on first creation; on upgrade it only
	 * drops the table.
	 */
	private class Helper extends SQLiteOpenHelper {
		public Helper(Context c) {
			super(c, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createTable(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int ov, int nv) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		}
	}
	
	
	//// STATIC ////////
	
	
	private static Cache mThis;
	private static String DB_NAME = "dubcache.db";
	/**
	 * The backquoted name is concatenated directly into each SQL string as a quoted identifier.
	 */
	private static String TABLE_NAME = "`_cache`";
	
	
	//// ACCESS ////////////////
	
	
	/**
	 * Singleton access.
	 * @return The Cache singleton.
	 */
	public static synchronized Cache getInstance() {
		if (mThis == null) {
			mThis = new Cache();
		}
		return mThis;
	}
	
	
	//// PUBLIC  ////////
	
	
	@Override
	public synchronized void put(String key, String data) {
		// A null key or null data is ignored, and an encoding failure is printed with nothing
		// stored.
		if (key != null && data != null) {
			try {
				put(key, data.getBytes(C.DEFAULT_ENCODING));
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public synchronized String[] keys() {
		String[] array = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery("SELECT `_key` FROM "+TABLE_NAME, null);
			if (cursor != null) {
				// The array is sized to the row count before it is filled; if the query throws,
				// the method returns null.
				array = new String[cursor.getCount()];
				int cnt = 0;
				while (cursor.moveToNext()) {
					array[cnt] = cursor.getString(0);
					cnt++;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return array;
	}

    /**
     * Gets a string from cache.
     *
     * @param key the key that identifies this item in the backing store.
     * @return The string for the given key.
     */
	@Override
	public String getString(String key) {
		String str = null;
		byte[] data = getBytes(key);
		if (data == null) {
			str = null;
		} else {
			try {
				str = new String(data, C.DEFAULT_ENCODING);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
		data = null;
		return str;
	}

	
	@Override
	public synchronized byte[] getBytes(String key) {
		byte[] blob = null;
		Cursor cursor = null;
		try {
			// The key is bound as a parameter; when no row matches, blob stays null and null is
			// returned.
			cursor = mDatabase.rawQuery("SELECT `_value` FROM "+TABLE_NAME+" WHERE `_key`=?", new String[]{key});
			if (cursor.moveToNext()) {
				blob = cursor.getBlob(0);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return blob;
	}
	
	@Override
	public synchronized boolean contains(String key) {
		mQueryId.bindString(1, key);
		boolean result = false;
		try {
			// When no row matches, simpleQueryForString throws SQLiteDoneException, which is
			// caught and leaves result false.
			result = mQueryId.simpleQueryForString() != null ? true : false;
		} catch (SQLiteDoneException e) {}
		// Clearing the bindings leaves the shared statement clean for the next caller.
		mQueryId.clearBindings();
		return result;
	}
	
	@Override
	public synchronized void reclaim(long time) {
		// Rows created before now minus time are deleted, e.g. time 3600000 at now 10000000
		// deletes rows stamped before 6400000.
		mReclaim.bindLong(1, System.currentTimeMillis() - time);
		mReclaim.execute();
		mReclaim.clearBindings();
		// Recounting from the table keeps mCurrentSize in line with the rows that remain.
		setCurrentSize();
	}
	
	@Override
	public synchronized void delete(String key) {
		mDelete.bindString(1, key);
		mDelete.execute();
		mDelete.clearBindings();
		setCurrentSize();
	}
	
	@Override
	public synchronized void put(String key, byte[] data) {
		// The strict check means that with current 900, max 1000 and 200 bytes of data, 1100 is
		// not below 1000, so nothing is stored and old entries are reclaimed instead.
		if (mCurrentSize + (long)data.length < mMaxSize) {
			// Deleting first keeps one row per key, and because delete recounts mCurrentSize, the
			// old value's length is not counted twice.
			delete(key);
			mInsert.bindString(1, key);
			mInsert.bindLong(2, System.currentTimeMillis());
			mInsert.bindBlob(3, data);
			mInsert.execute();
			mInsert.clearBindings();
			// The running total is updated in place instead of running a SUM query after every
			// insert.
			mCurrentSize += (long)data.length;
		} else {
			reclaim(C.CACHE_MAX_AGE);
		}
	}
	
	
	//// PRIVATE ////////
	
	
	
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	private void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (`_id` INTEGER PRIMARY KEY, `_key` INTEGER, `_created` INTEGER,`_value` BLOB)");
	}
	
	private void setCurrentSize() {
		SQLiteStatement statement = null;
		try {
			statement = mDatabase.compileStatement("SELECT SUM(LENGTH(`_value`)) FROM "+TABLE_NAME);
			mCurrentSize = statement.simpleQueryForLong();
		} finally {
			statement.close();
		}
	}
	
	private Cache() {
		// The helper is built on Util.APP_CONTEXT, so that context must be available before the
		// first getInstance call.
		Helper helper = new Helper(Util.APP_CONTEXT);
		mDatabase = helper.getWritableDatabase();
		// This makes sure the table exists even when the helper's onCreate did not run.
		createTable(mDatabase);
		
		// The size limit is the database's maximum size in bytes, as reported by SQLite.
		mMaxSize = mDatabase.getMaximumSize();
		
		mQueryId = mDatabase.compileStatement("SELECT `_id` FROM "+TABLE_NAME+" WHERE `_key`=?");
		mInsert = mDatabase.compileStatement("INSERT INTO "+TABLE_NAME+" VALUES (NULL,?,?,?)");
		mReclaim = mDatabase.compileStatement("DELETE FROM "+TABLE_NAME+" WHERE `_created`<?");
		mDelete = mDatabase.compileStatement("DELETE FROM "+TABLE_NAME+" WHERE `_key`=?");
		
		// The startup reclaim also sets mCurrentSize for the first time, through setCurrentSize.
		reclaim(C.CACHE_MAX_AGE);
	}
	
	
	//// FIELDS ////////
	
	
	private long mCurrentSize;
	private long mMaxSize;
	private SQLiteDatabase mDatabase;
	private SQLiteStatement mQueryId;
	private SQLiteStatement mInsert;
	private SQLiteStatement mReclaim;
	private SQLiteStatement mDelete;

}
