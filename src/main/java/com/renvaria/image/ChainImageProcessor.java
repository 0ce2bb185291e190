/*
 * Combines image processors so that several transformations can stand wherever one ImageProcessor
 * is expected.
 */
package com.renvaria.image;

import android.graphics.Bitmap;

/**
 * Applies its processors one after the other, each to the result of the one before.
 */
public class ChainImageProcessor implements ImageProcessor {

	private ImageProcessor[] mProcessors;

	public ChainImageProcessor(ImageProcessor... processors) {
		mProcessors = processors;
	}

	public Bitmap processImage(Bitmap image) {
		// Order matters: with a scaler followed by a rounder, rounding sees the scaled bitmap.
		// With no processors, the input comes back unchanged.
		for (ImageProcessor processor : mProcessors) {
			image = processor.processImage(image);
		}
		return image;
	}
}
