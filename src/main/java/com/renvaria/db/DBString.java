/*
 * Constants naming the on-disk storage that the db managers and IMCore share.
 */
package com.renvaria.db;

/**
 * Names of the local SQLite file and of the preferences file that holds the auth key.
 */
public class DBString {

	/** The SQLite file opened by IMDBHelper. */
	public static final String DB_NAME = "renvaria.db";
	/**
	 * Raising this makes IMDBHelper.onUpgrade drop every table and recreate it empty.
	 */
	public static final int DB_VERSION = 1;

	/** The preferences file IMCore keeps the auth key in, and its key. */
	public static final String SP_NAME = "IMCoreInfo";
	public static final String SP_AUTHKEY = "authKey";
}
