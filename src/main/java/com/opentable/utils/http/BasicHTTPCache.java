/*
 * Caches HTTP responses in a SQLite table keyed by request text, one row per request, each tagged
 * with a type and its write time in epoch milliseconds. Subclasses supply the database name and
 * version. open must run before read or write, and close releases the helper. read also stores the
 * matched row's time, so getCacheTimestampInMilliseconds reports the row most recently found by
 * read, which includes the lookup inside write. purgeCache opens and closes a database on its own.
 */
package com.opentable.utils.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.opentable.OpenTableApplication;
import com.opentable.utils.Log;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class BasicHTTPCache {
	protected DatabaseHelper databaseHelper;
	protected SQLiteDatabase sqLiteDatabase;
	/**
	 * Set only when read finds a row; a miss leaves the previous value.
	 */
	protected long timestampInMilliseconds;	
	protected static String TABLE_NAME = "caches";
	protected static String TYPE_COLUMN = "type";
	protected static String REQUEST_COLUMN = "request";
	protected static String RESPONSE_COLUMN = "response";
	protected static String TIMESTAMP_COLUMN = "timestamp";
	protected static String CREATE_TABLE = String.format("CREATE TABLE %s (%s TEXT, %s TEXT, %s TEXT, %s INTEGER);", TABLE_NAME, TYPE_COLUMN, REQUEST_COLUMN, RESPONSE_COLUMN, TIMESTAMP_COLUMN);
	protected static String DROP_TABLE = String.format("DROP TABLE IF EXISTS %s", TABLE_NAME);

	protected abstract int getDBVersion();
	protected abstract String getDBName();
	
	public long getCacheTimestampInMilliseconds() {
		return timestampInMilliseconds;
	}
	
	protected class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {			
			super(context, getDBName(), null, getDBVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(BasicHTTPCache.CREATE_TABLE);
		}

		/**
		 * Runs when getDBVersion rises above the stored version: the table is dropped and
		 * recreated, so every cached row is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d("Droping all tables and recreating database");
			db.execSQL(BasicHTTPCache.DROP_TABLE);
			onCreate(db);
		}
	}

	public BasicHTTPCache open() throws SQLException {
		databaseHelper = new DatabaseHelper(OpenTableApplication.getContext());
		// getWritableDatabase runs onCreate on first use or onUpgrade after a version change, and
		// may throw.
		sqLiteDatabase = databaseHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		databaseHelper.close();
	}

	public void write(String type, String request, String response) {
		ContentValues values = new ContentValues();
		values.put(BasicHTTPCache.TYPE_COLUMN, type);
		values.put(BasicHTTPCache.REQUEST_COLUMN, request);
		values.put(BasicHTTPCache.RESPONSE_COLUMN, response);
		// getTimeInMillis is epoch time whatever the zone, so the UTC calendar gives the same
		// number as any other.
		values.put(BasicHTTPCache.TIMESTAMP_COLUMN, Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
		// read serves as an existence check so each request keeps one row, updated if present and
		// inserted otherwise; it also sets timestampInMilliseconds to the old row's time.
		String cacheData = read(request);
		if (null == cacheData) {
			sqLiteDatabase.insert(BasicHTTPCache.TABLE_NAME, null, values);
		} else {
			String where = BasicHTTPCache.REQUEST_COLUMN+"=?";
			// The match is on request alone, so an existing row's type is replaced by the new one.
			sqLiteDatabase.update(BasicHTTPCache.TABLE_NAME, values, where, new String[] { String.valueOf(request) });
		}
	}

	public String read(String request) {
		String returnValue = null;
		String[] columns = new String[] { BasicHTTPCache.TYPE_COLUMN,
				BasicHTTPCache.REQUEST_COLUMN, BasicHTTPCache.RESPONSE_COLUMN,
				BasicHTTPCache.TIMESTAMP_COLUMN };
		String where = BasicHTTPCache.REQUEST_COLUMN+"=?";

		// The true argument makes this a DISTINCT query; only the first row returned is used.
		Cursor cursor = sqLiteDatabase.query(true,
				BasicHTTPCache.TABLE_NAME, columns, where, new String[] { String.valueOf(request) }, null, null,
				null, null);

		if (cursor != null && cursor.moveToFirst()) {
			returnValue = cursor.getString(cursor.getColumnIndex(RESPONSE_COLUMN));
			this.timestampInMilliseconds = cursor.getLong(cursor.getColumnIndex(TIMESTAMP_COLUMN));
		}
		cursor.close();

		return returnValue;
	}
	
	/**
	 * Deletes every row whose type equals one of models. Because it calls open itself, it
	 * reassigns databaseHelper and sqLiteDatabase, and after the finally block those fields refer
	 * to a closed database.
	 */
	protected void purgeCache(String[] models) {
		try {
			open();

			for (String model : models) {
				int deletedRecords = sqLiteDatabase.delete(TABLE_NAME, TYPE_COLUMN + "=?", new String[] { String.valueOf(model) });
				Log.d("*** purged model: " + model + " records deleted: " + deletedRecords);
			}			
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("*** Error occured while purging cache: " + e.getMessage());
		} finally {
			close();		
		}		
	}	
}
