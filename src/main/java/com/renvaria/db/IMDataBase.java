/*
 * Thin pass-through from the db managers to SQLiteDatabase, with one instance for the whole
 * process. Each call fetches the writable database from the helper again rather than keeping its
 * own reference.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared handle on the database of the first IMDBHelper given. The arguments go to
 * SQLiteDatabase as they are: an orderBy such as "messageId desc limit 0,20" carries its limit.
 */
public class IMDataBase {

	private static IMDataBase instance = null;
	private IMDBHelper dbHelper;

	private IMDataBase(IMDBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	public static synchronized IMDataBase getInstance(IMDBHelper dbHelper) {
		if (instance == null) {
			// Each manager builds its own helper, but only the first one is stored, so the helpers
			// passed on later calls are never opened.
			instance = new IMDataBase(dbHelper);
		}
		return instance;
	}

	private SQLiteDatabase getDatabase() {
		// The helper keeps the open database and opens it again after a close.
		return dbHelper.getWritableDatabase();
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}

	/** DistrictManager fills its table in one transaction. */
	public void beginTransaction() {
		getDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		getDatabase().setTransactionSuccessful();
	}

	public void endTransaction() {
		getDatabase().endTransaction();
	}
}
