package com.renvaria.image;

import android.graphics.Bitmap;

/**
 * Apply image processing on a {@link Bitmap}.
 * 
 */
public interface ImageProcessor { 

  /**
   * Process the image.
   * 
   * @param image The image bitmap
   * @return The modified bitmap
   */
  public Bitmap processImage(Bitmap image);
  
}
