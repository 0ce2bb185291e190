/*
 * ImageProcessor that resizes a bitmap to a target box, with filtering enabled.
 */
package com.renvaria.image;

import android.graphics.Bitmap;
import android.widget.ImageView.ScaleType;

/**
 * Scales an image to width x height. FIT_XY stretches it; any other scale type keeps its aspect
 * ratio and fits it inside.
 */
public class ScaleImageProcessor implements ImageProcessor {

	private int mWidth;
	private int mHeight;
	private ScaleType mScaleType;

	public ScaleImageProcessor(int width, int height, ScaleType scaleType) {
		mWidth = width;
		mHeight = height;
		mScaleType = scaleType;
	}

	public Bitmap processImage(Bitmap image) {
		if (image == null) {
			return null;
		}
		if (mScaleType == ScaleType.FIT_XY) {
			return Bitmap.createScaledBitmap(image, mWidth, mHeight, true);
		}
		// The smaller ratio keeps both sides inside the box; for example, a 400x200 image in a
		// 100x100 box gives ratio 0.25 and a 100x50 result.
		float ratio = Math.min((float) mWidth / image.getWidth(), (float) mHeight / image.getHeight());
		// Truncation can reach 0 for very thin images, and createScaledBitmap rejects a zero size,
		// so each side is kept at least 1.
		return Bitmap.createScaledBitmap(image, Math.max(1, (int) (image.getWidth() * ratio)),
				Math.max(1, (int) (image.getHeight() * ratio)), true);
	}
}
