package com.renvaria.image;

import android.app.Application;

/**
 * Base application class; LBKApplication extends it.
 */
public class GDApplication extends Application {
}
