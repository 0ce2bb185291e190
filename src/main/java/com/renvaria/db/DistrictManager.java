/*
 * Wraps the District table behind a lazily created singleton and maps its rows into District
 * objects. getInstance builds the shared instance once and, when the table is empty, parses the
 * raw resource inside one transaction. The parser reaches that same instance while it runs. The
 * lookups by name, id and parent all go through getList and differ only in their where clause and
 * ordering.
 */
package com.renvaria.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.renvaria.core.IMCore;
import com.renvaria.model.District;
import com.renvaria.task.TaskSyncDistrict;
import com.renvaria.ui.R;

import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The provinces (upid 0) and their cities (level 2) in the District table. On first use an empty
 * table is filled from the raw resource through TaskSyncDistrict's parser.
 */
public class DistrictManager {

	/**
	 * Static and reassigned by every constructor, although IMDataBase.getInstance hands back the
	 * same shared handle each time.
	 */
	static IMDataBase db;
	IMDBHelper dbHelper;

	private static DistrictManager self = null;

	public DistrictManager(Context context) {
		// Built from the application context so that the singleton does not keep the caller's
		// context alive.
		dbHelper = new IMDBHelper(context.getApplicationContext(), DBString.DB_NAME, null, DBString.DB_VERSION);
		db = IMDataBase.getInstance(dbHelper);
	}

	/**
	 * Called by TaskSyncDistrict on IMCore's worker and by its parser for each row. Synchronized, so
	 * a screen asking meanwhile waits until the table is filled.
	 */
	public static synchronized DistrictManager getInstance(Context context, int laobingkedb, SharedPreferences spOtherInfo) {
		// self is assigned before load runs, and the synchronized lock is reentrant, so the
		// parser's nested getInstance calls on this thread return at once instead of blocking.
		if (self == null) {
			self = new DistrictManager(context);
			if (self.isEmpty()) {
				// The parser calls getInstance again per row and gets self back.
				self.load(context, laobingkedb, spOtherInfo);
			}
		}
		return self;
	}

	public static DistrictManager getInstance(Context context) {
		// Uses the bundled raw resource and passes no preferences.
		return getInstance(context, R.raw.renvaria, null);
	}

	private boolean isEmpty() {
		Cursor c = null;
		try {
			c = db.query("District", null, null, null, null, null, null);
			// Counting every row is enough, because load either commits all rows or none.
			return c.getCount() == 0;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private void load(Context context, int laobingkedb, SharedPreferences spOtherInfo) {
		InputStreamReader isr = null;
		// One transaction makes the bulk insert all-or-nothing. A parse exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the table stays empty.
		db.beginTransaction();
		try {
			isr = new InputStreamReader(context.getResources().openRawResource(laobingkedb), "UTF-8");
			// Only parse is called on this task; it is never run.
			TaskSyncDistrict task = new TaskSyncDistrict(null, IMCore.getInstance(context.getApplicationContext()),
					context, laobingkedb, spOtherInfo);
			task.parse(isr);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void addDistrict(District district) {
		ContentValues values = new ContentValues();
		values.put("did", district.getDid());
		values.put("name", district.getName());
		values.put("level", district.getLevel());
		values.put("usetype", district.getUsetype());
		values.put("upid", district.getUpid());
		values.put("displayorder", district.getDisplayorder());
		// did is the primary key, so inserting a duplicate did fails and leaves the existing row
		// unchanged.
		db.insert("District", null, values);
	}

	/**
	 * The district of this name (stored without "市"), a city before a province of the same name
	 * (吉林), or null.
	 */
	public District GetDistrictWhereName(String name) {
		// A higher level sorts first, for example 2 before 1, and did asc breaks any remaining
		// tie.
		ArrayList<District> list = getList("name=?", new String[] { name + "" }, "level desc, did asc");
		return list.size() == 0 ? null : list.get(0);
	}

	/** The district with this id, or null. */
	public District GetDistrictWhereDID(int did) {
		// did is the primary key, so the list holds at most one row.
		ArrayList<District> list = getList("did=?", new String[] { did + "" }, null);
		return list.size() == 0 ? null : list.get(0);
	}

	/** The children of upid by displayorder; 0 gives the provinces. */
	public ArrayList<District> getDistrict(int upid) {
		return getList("upid=?", new String[] { upid + "" }, "displayorder asc, did asc");
	}

	/**
	 * Columns are read by name, so the order of the select list does not matter. A query with no
	 * matches gives an empty list, never null, and the cursor is closed even if a read throws.
	 */
	private ArrayList<District> getList(String where, String[] whereArgs, String orderBy) {
		ArrayList<District> list = new ArrayList<District>();
		Cursor c = null;
		try {
			c = db.query("District", null, where, whereArgs, null, null, orderBy);
			while (c.moveToNext()) {
				District district = new District();
				district.setDid(c.getInt(c.getColumnIndex("did")));
				district.setName(c.getString(c.getColumnIndex("name")));
				district.setLevel(c.getInt(c.getColumnIndex("level")));
				district.setUsetype(c.getInt(c.getColumnIndex("usetype")));
				district.setUpid(c.getInt(c.getColumnIndex("upid")));
				district.setDisplayorder(c.getInt(c.getColumnIndex("displayorder")));
				list.add(district);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
