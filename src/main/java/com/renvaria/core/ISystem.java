/*
 * Marker interface that adds nothing to IIMCore; IMCore implements both.
 */
package com.renvaria.core;

public interface ISystem extends IIMCore {

}
