/*
 * Replaces Robolectric's Activity shadow in the tests that name it in @Config, so getParent reads
 * the framework's mParent field by reflection. That field stays null for a top-level activity.
 */
package com.renvaria;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** A tab child's getParent() is its ActivityGroup, as on a device; Robolectric's own shadow answers null. */
@Implements(Activity.class)
public class ShadowTabChild extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
