/*
 * Owns the schema of the app's single SQLite file. onCreate builds all five tables on first open,
 * and onUpgrade discards them and rebuilds from scratch.
 */
package com.renvaria.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables the managers of this package read and write.
 */
public class IMDBHelper extends SQLiteOpenHelper {

	/**
	 * Must name every table created in onCreate. Otherwise an upgrade would leave an old table in
	 * place, and its CREATE statement would then fail.
	 */
	private static final String[] TABLES = { "UserInfo", "UserGroup", "GroupChatMessage", "District", "GroupInfo" };

	public IMDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UserInfoManager
		db.execSQL("CREATE TABLE UserInfo (userId INTEGER, name TEXT, avatar TEXT, avatarmd5 TEXT)");
		// UserGroupManager
		db.execSQL("CREATE TABLE UserGroup (userId INTEGER, groupId INTEGER, groupname TEXT, isreceive INTEGER)");
		// ChatMessageManager: the rowid of an insert is the message id; messageTime is milliseconds as text
		db.execSQL("CREATE TABLE GroupChatMessage (messageId INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER,"
				+ " circleId INTEGER, replyUserId INTEGER, message TEXT, messageType INTEGER, messageTime TEXT,"
				+ " sendStatus INTEGER, filesize INTEGER, fileprogress INTEGER, lat REAL, lng REAL, isread INTEGER)");
		// DistrictManager: provinces (upid 0) and their cities
		db.execSQL("CREATE TABLE District (did INTEGER PRIMARY KEY, name TEXT, level INTEGER, usetype INTEGER,"
				+ " upid INTEGER, displayorder INTEGER)");
		// GroupInfoManager: one row per joined circle with its unread counters
		db.execSQL("CREATE TABLE GroupInfo (groupId INTEGER PRIMARY KEY, groupname TEXT,"
				+ " unreadmsgcount INTEGER DEFAULT 0, unreadeventcount INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// All local data is lost on a version change, because nothing is migrated.
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		onCreate(db);
	}
}
