package com.renvaria.core;

/**
 * Marker for the core classes; it declares nothing that the code uses yet.
 */
public interface CoreIConstant {

}
