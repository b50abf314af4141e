/*
 * Keeps string properties in their own SQLite table, addressed by a string key, behind a lazily
 * created singleton. The constructor opens the database through the helper, makes sure the table
 * exists and compiles the lookup, insert, update and delete statements once for reuse. put sends
 * each call to one of three paths: a null value deletes the key, a key that contains cannot find
 * is inserted, and any other key is updated in place. getString and contains return null and false
 * for missing keys.
 */
package com.zaldenex.framework11.android.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zaldenex.framework11.android.Util;
import com.zaldenex.framework11.service.AbstractPersistence;
import com.zaldenex.framework11.util.StringArray;

/**
 * Sqlite implementation of an AbstractPersistence for application properties.
 */
public class Persistence extends AbstractPersistence {

	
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


	private static Persistence mThis;
	private static String DB_NAME = "dubproperties.db";
	private static String TABLE_NAME = "`_properties`";
	
	
	//// ACCESS ////////////////


	/**
	 * Singleton access.
	 * @return The singleton.
	 */
	public static synchronized Persistence getInstance() {
		if (mThis == null) {
			mThis = new Persistence();
		}
		return mThis;
	}
	
	
	//// PUBLIC //////////////
	
	
	@Override
	public synchronized String getString(String key) {
		// When no row matches, simpleQueryForString throws SQLiteDoneException, which is caught so
		// that null is returned.
		mQueryValue.bindString(1, key);
		String str = null;
		try {
			str = mQueryValue.simpleQueryForString();
		} catch (SQLiteDoneException e) {}
		mQueryValue.clearBindings();
		return str;
	}

	@Override
	public synchronized boolean contains(String key) {
		mQueryId.bindString(1, key);
		
		boolean result = false;
		try {
			// A missing row raises SQLiteDoneException, which is caught and leaves result false.
			result = mQueryId.simpleQueryForString() != null ? true : false;
		} catch (SQLiteDoneException e) {}
		mQueryId.clearBindings();
		return result;
	}
	
	@Override
	public synchronized void put(String key, String value) {
		// A null key is ignored, and a null value removes the key instead of storing it.
		if (key != null) {
			if (value == null) {
				delete(key);
			} else {
				// Checking first means an existing key is updated rather than inserted again, so
				// that each key keeps one row.
				if (!contains(key)) {
					mInsert.bindString(1, key);
					mInsert.bindString(2, value);
					mInsert.executeInsert();
					mInsert.clearBindings();
				} else {
					// The bind order follows the SQL text: the new value for SET comes first, then
					// the key for WHERE.
					mUpdate.bindString(1, value);
					mUpdate.bindString(2, key);
					mUpdate.execute();
					mUpdate.clearBindings();
				}
			}
		}
		
	}
	
	@Override
	public String[] keys() {
		String[] array = null;
		Cursor cursor = null;
		try {
			cursor = mDatabase.query(TABLE_NAME, new String[]{"_key"}, null, null, null, null, null);
			// An empty table leaves array null rather than returning an empty array.
			if (cursor.getCount() > 0) {
				StringArray sets = new StringArray();
				while (cursor.moveToNext()) {
					String str = cursor.getString(0);
					sets.add(str);
				}
				array = sets.array(false);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		} finally {
			close(cursor);
		}
		return array;
	}

	@Override
	public synchronized void delete(String key) {
		mDelete.bindString(1, key);
		mDelete.execute();
		mDelete.clearBindings();
	}
	
	
	//// PRIVATE //////////////
	
	
	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}
	
	
	private void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (`_id` INTEGER PRIMARY KEY, `_key` TEXT,`_value` TEXT)");
	}
	
	private Persistence() {
		Helper helper = new Helper(Util.APP_CONTEXT);
		mDatabase = helper.getWritableDatabase();
		mDatabase.beginTransaction();
		
		// This makes sure the table exists even when the helper's onCreate did not run.
		createTable(mDatabase);
		
		// The statements are compiled once here and reused by every later call.
		mQueryValue = mDatabase.compileStatement("SELECT `_value` FROM "+TABLE_NAME+" WHERE `_key`=?");
		mQueryId = mDatabase.compileStatement("SELECT `_id` FROM "+TABLE_NAME+" WHERE `_key`=?");
		mInsert = mDatabase.compileStatement("INSERT INTO "+TABLE_NAME+" VALUES (NULL,?,?)");
		mUpdate = mDatabase.compileStatement("UPDATE "+TABLE_NAME+" SET `_value`=? WHERE `_key`=?");
		mDelete = mDatabase.compileStatement("DELETE FROM "+TABLE_NAME+" WHERE `_key`=?");
		
		mDatabase.endTransaction();
	}
	
	
	//// FIELDS ////////

	private SQLiteDatabase mDatabase;
	private SQLiteStatement mQueryValue;
	private SQLiteStatement mQueryId;
	private SQLiteStatement mInsert;
	private SQLiteStatement mUpdate;
	private SQLiteStatement mDelete;

}
