/*
 * Defines the callback contract for an image load. The class carries no state, so an instance
 * serves only as the identity passed back to each callback.
 */
package com.renvaria.image;

import android.graphics.Bitmap;

/**
 * An image load. Only its callback is used: AsyncImageViewTask reports to it.
 */
public class ImageRequest {

	/**
	 * Callbacks of an image load. clientPath is the local file the image was cached to.
	 */
	public static interface ImageRequestCallback {

		void onImageRequestStarted(ImageRequest request);

		void onImageRequestFailed(ImageRequest request, Throwable throwable);

		void onImageRequestEnded(ImageRequest request, Bitmap image, String clientPath);

		void onImageRequestCancelled(ImageRequest request);
	}
}
