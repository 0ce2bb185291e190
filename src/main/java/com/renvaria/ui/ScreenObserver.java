package com.renvaria.ui;

/**
 * Type of the unused mScreenObserver field of the activity groups.
 */
public class ScreenObserver {
}
