/*
 * SQLite-backed string cache keyed by name, where each row stores an absolute expiry in Unix
 * seconds and a write timestamp. A single shared instance exists, and creating it purges rows that
 * have already expired. Every method opens the database, runs one statement and closes it, and
 * synchronized methods keep these calls from interleaving. Reads and existence checks skip expired
 * rows even before they are purged.
 */
package com.brivilio.zuowen;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

public class DataCache {
	private static volatile DataCache mInstance;
	private static CacheDBHelper mCacheDBHelper;

	private DataCache(Context context) {
		mCacheDBHelper = new CacheDBHelper(context);
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		db.delete("Cache", "Expire < ?", new String[] { String.valueOf(time()) });
		db.close();
	}

	/**
	 * Double-checked locking on a volatile field; the context is used only by the first call.
	 */
	public static DataCache getInstance(Context context) {
		if (mInstance == null) {
			synchronized (DataCache.class) {
				if (mInstance == null) {
					mInstance = new DataCache(context);
				}
			}
		}

		return mInstance;
	}

	/**
	 * An expiry of Long.MAX_VALUE means the entry never expires.
	 */
	public void put(String key, String value) {
		put(key, value, Long.MAX_VALUE);
	}

	public synchronized void put(String key, String value, long expire) {
		App.log("put cache", key + " : " + value);

		ContentValues values = new ContentValues();
		values.put("Value", value);
		values.put("Expire", expire);
		values.put("Timestamp", time());

		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		// Upsert: update the row with this key, and only when none matched insert a new row with
		// the key added.
		int updated = db.update("Cache", values, "Key = ?", new String[] { key });
		if (updated == 0) {
			values.put("Key", key);
			db.insert("Cache", null, values);
		}
		db.close();
	}

	public synchronized boolean has(String key) {
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Cache WHERE Key=? AND Expire > ?", new String[] { key,
				String.valueOf(time()) });
		int count = 0;
		if (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		db.close();
		return (count > 0);
	}

	public synchronized String get(String key) {
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT Value FROM Cache WHERE Key=? AND Expire > ?", new String[] { key,
				String.valueOf(time()) });
		String value = null;
		if (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		cursor.close();
		db.close();

		App.log("get cache", key + " : " + value);
		return value;
	}

	public synchronized void remove(String key) {
		App.log("remove cache", key);
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		db.delete("Cache", "key = ?", new String[] { key });
		db.close();
	}

	/**
	 * like is a SQL LIKE pattern, so % matches any run of characters; for example get_hotwords%
	 * removes every hotword entry.
	 */
	public synchronized void removeLike(String like) {
		App.log("remove cache", like);
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		db.delete("Cache", "key LIKE ?", new String[] { like });
		db.close();
	}

	public synchronized void clear() {
		SQLiteDatabase db = mCacheDBHelper.getWritableDatabase();
		db.delete("Cache", null, null);
		db.close();
	}

	/**
	 * Current time in whole seconds, the unit used by Expire and Timestamp.
	 */
	private long time() {
		return new Date().getTime() / 1000;
	}

	class CacheDBHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "cache.db";
		private static final String TABLE_NAME = "Cache";
		private static final int DATABASE_VERSION = 1;

		public CacheDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sql = new StringBuilder();
			sql.append("CREATE TABLE Cache (");
			sql.append("Key VARCHAR PRIMARY KEY, ");
			sql.append("Value TEXT NOT NULL, ");
			sql.append("Expire INTEGER NOT NULL, ");
			sql.append("Timestamp INTEGER NOT NULL");
			sql.append(");");
			db.execSQL(sql.toString());
		}

		/**
		 * Any version change drops the table and recreates it, so all cached data is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
			onCreate(db);
		}
	}
}
