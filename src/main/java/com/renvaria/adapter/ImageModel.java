/*
 * Empty value type with only a no-argument constructor and no state.
 */
package com.renvaria.adapter;

/**
 * An image of the album list. ImportAlbumActivity only creates it.
 */
public class ImageModel {

	public ImageModel() {
	}
}
