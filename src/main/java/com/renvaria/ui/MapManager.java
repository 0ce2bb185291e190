/*
 * Lazy singleton that holds one map engine object for the whole process.
 */
package com.renvaria.ui;

import android.content.Context;

import com.baidu.mapapi.BMapManager;

/**
 * Single shared holder of the map engine for the map screens. The engine is built on the
 * application context, so it outlives any one screen.
 */
public class MapManager {
	private static MapManager mInstance = null;
	private Context mContext = null;
	public BMapManager mBMapMan = null;

	private MapManager(Context context) {
		// Only the application context is kept, so the singleton holds no screen alive.
		mContext = context.getApplicationContext();
	}

	/**
	 * synchronized, so two first calls cannot build two instances. The context argument of later
	 * calls is ignored.
	 */
	public static synchronized MapManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MapManager(context);
		}
		return mInstance;
	}

	/** Builds the engine on the first call; later calls keep it. */
	public void mapInit() {
		if (mBMapMan == null) {
			mBMapMan = new BMapManager(mContext);
		}
	}
}
