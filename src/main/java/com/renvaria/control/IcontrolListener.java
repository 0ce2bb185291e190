/*
 * Reports the end of an image load, either with a drawable or with a file path, a rotation and a
 * screenshot flag.
 */
package com.renvaria.control;

import android.graphics.drawable.Drawable;

public interface IcontrolListener {

	public abstract void onLoadingEnded(int stateCode, Drawable drawable);

	public abstract void onLoadingEnded(int stateCode, String path, int rotate,
			boolean isScreenShot);

}
