/*
 * Keeps string key/value pairs in a one-table SQLite database reached through an anonymous
 * SQLiteOpenHelper. Each getString or putString opens the database, runs one statement and closes
 * the helper again, so no connection stays open between calls.
 */
package com.brisanix.dbpreferences;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * String preferences kept in a SQLite table of name/value rows.
 */
public class DatabaseBasedSharedPreferences {
	private final SQLiteOpenHelper mHelper;

	public DatabaseBasedSharedPreferences(Context ctx) {
		mHelper = new SQLiteOpenHelper(ctx, "preferences.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// name is the primary key, so each key has at most one row.
				db.execSQL("CREATE TABLE preferences (name TEXT PRIMARY KEY, value TEXT)");
			}

			// Schema version is 1 and this does nothing, so a version bump would keep the old
			// table as it is.
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public String getString(String key, String defValue) {
		Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT value FROM preferences WHERE name = ?",
				new String[] { key });
		try {
			// An unknown key gives no row, and defValue is returned.
			return c.moveToFirst() ? c.getString(0) : defValue;
		} finally {
			c.close();
			mHelper.close();
		}
	}

	public void putString(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("value", value);
		// CONFLICT_REPLACE swaps out an existing row with the same name, so putting a key twice
		// overwrites its value instead of failing.
		mHelper.getWritableDatabase().insertWithOnConflict("preferences", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
		mHelper.close();
	}
}
