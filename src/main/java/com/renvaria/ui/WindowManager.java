/*
 * Keeps one last-in stack of views per integer key in a single process-wide instance. pushWindow
 * makes a slot's list on first use and appends to it, and popWindow removes the newest entry. The
 * stacks are private and nothing in the class reads them back.
 */
package com.renvaria.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

/**
 * The views shown in each window slot of the activity groups, one stack per slot. Not
 * android.view.WindowManager.
 */
public class WindowManager {

	private static WindowManager instance;

	private SparseArray<ArrayList<View>> mWindows = new SparseArray<ArrayList<View>>();

	/**
	 * Creates the instance on the first call. The context is not kept.
	 */
	public static WindowManager getInstance(Context context) {
		if (instance == null) {
			instance = new WindowManager();
		}
		return instance;
	}

	public void pushWindow(int key, View view) {
		ArrayList<View> views = mWindows.get(key);
		if (views == null) {
			views = new ArrayList<View>();
			mWindows.put(key, views);
		}
		// Duplicates are allowed: a view pushed twice sits in the stack twice and takes two pops
		// to remove.
		views.add(view);
	}

	/**
	 * Drops the view last pushed under key; an empty slot is left as it is.
	 */
	public void popWindow(int key) {
		ArrayList<View> views = mWindows.get(key);
		if (views != null && !views.isEmpty()) {
			views.remove(views.size() - 1);
		}
	}
}
