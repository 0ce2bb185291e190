/*
 * Gallery subclass that only passes the layout constructor arguments through, so it can be named
 * in XML.
 */
package com.renvaria.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The full-screen photo pager of view_image_activity_view; callers use it as a plain Gallery.
 */
public class DetailGallery extends Gallery {

	public DetailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
