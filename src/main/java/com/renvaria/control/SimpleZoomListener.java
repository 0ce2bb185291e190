package com.renvaria.control;

/**
 * Zoom listener of the image viewer; AsyncImageViewTask only declares a field of it.
 */
public class SimpleZoomListener {
}
