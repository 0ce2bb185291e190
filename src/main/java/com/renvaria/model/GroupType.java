/*
 * Serializable type with no fields of its own beyond its serialization version.
 */
package com.renvaria.model;

import java.io.Serializable;

/**
 * A circle category.
 */
public class GroupType implements Serializable {

	private static final long serialVersionUID = 1L;
}
