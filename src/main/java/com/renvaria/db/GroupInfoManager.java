/*
 * Keeps unread message and event counters for each circle in one table, through a process-wide
 * singleton. Every public method is synchronized on the instance, so read-modify-write steps such
 * as the increments cannot interleave between threads. Rows are created only by updateGroupInfo.
 * The counter methods only update existing rows, so counts for a circle that was never added are
 * dropped.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renvaria.model.UserGroupModel;

/**
 * Unread message and event counts of each joined circle, in the GroupInfo table. A circle without
 * a row is one the user has not joined.
 */
public class GroupInfoManager {

	static IMDataBase db;
	IMDBHelper dbHelper;

	private static GroupInfoManager self = null;

	public GroupInfoManager(Context context) {
		dbHelper = new IMDBHelper(context.getApplicationContext(), DBString.DB_NAME, null, DBString.DB_VERSION);
		db = IMDataBase.getInstance(dbHelper);
	}

	public static synchronized GroupInfoManager getInstance(Context context) {
		if (self == null) {
			self = new GroupInfoManager(context);
		}
		return self;
	}

	/** The circle's name and counters, or null when the user has not joined it. */
	public synchronized UserGroupModel getGroupInfo(String circleId) {
		UserGroupModel model = null;
		Cursor c = null;
		try {
			// circleId + "" turns a null id into the text "null", which matches no integer
			// groupId.
			c = db.query("GroupInfo", null, "groupId=?", new String[] { circleId + "" }, null, null, null);
			if (c.moveToFirst()) {
				model = new UserGroupModel();
				model.setGroupId(c.getInt(c.getColumnIndex("groupId")));
				model.setGroupName(c.getString(c.getColumnIndex("groupname")));
				model.setUnreadmsgcount(c.getInt(c.getColumnIndex("unreadmsgcount")));
				model.setUnreadEventCount(c.getInt(c.getColumnIndex("unreadeventcount")));
			}
		} catch (Exception e) {
			// Any query error is reported as a circle not joined, by returning null.
			e.printStackTrace();
			model = null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return model;
	}

	/** Adds a joined circle with no unread items, or renames a known one and keeps its counters. */
	public synchronized void updateGroupInfo(UserGroupModel model) {
		ContentValues values = new ContentValues();
		values.put("groupname", model.getGroupName());
		String[] whereArgs = new String[] { model.getGroupId() + "" };
		// When update changes no rows, the circle is new, and only then are groupId and zero
		// counters added to the same values for the insert.
		if (db.update("GroupInfo", values, "groupId=?", whereArgs) <= 0) {
			values.put("groupId", model.getGroupId());
			values.put("unreadmsgcount", 0);
			values.put("unreadeventcount", 0);
			db.insert("GroupInfo", null, values);
		}
	}

	/** Unread messages over all circles. */
	public synchronized int getGroupMessageCount() {
		int count = 0;
		Cursor c = null;
		try {
			// sum over an empty table yields one row holding NULL, which getInt reads as 0.
			c = db.query("GroupInfo", new String[] { "sum(unreadmsgcount)" }, null, null, null, null, null);
			if (c.moveToFirst()) {
				count = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	public synchronized void clearGroupMessageCount(String circleId) {
		setCount(circleId, "unreadmsgcount", 0);
	}

	public synchronized void clearGroupEventCount(String circleId) {
		setCount(circleId, "unreadeventcount", 0);
	}

	/** One more unread message, for a chat push. Nothing for a circle not joined. */
	public synchronized void increaseUnreadMessageCount(String circleId) {
		// The read and the write happen under the same lock, so two pushes for one circle always
		// raise the count by two; for example, 4 becomes 6.
		UserGroupModel model = getGroupInfo(circleId);
		if (model != null) {
			setCount(circleId, "unreadmsgcount", model.getUnreadmsgcount() + 1);
		}
	}

	/** One more unread event, for an event push. Nothing for a circle not joined. */
	public synchronized void increaseUnreadEventCount(String circleId) {
		UserGroupModel model = getGroupInfo(circleId);
		if (model != null) {
			setCount(circleId, "unreadeventcount", model.getUnreadEventCount() + 1);
		}
	}

	/**
	 * Not synchronized itself, because every caller already holds the instance lock. Updating a
	 * circle that has no row changes nothing.
	 */
	private void setCount(String circleId, String column, int count) {
		ContentValues values = new ContentValues();
		values.put(column, count);
		db.update("GroupInfo", values, "groupId=?", new String[] { circleId + "" });
	}
}
