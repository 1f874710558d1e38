package com.galnelix.base.mode;

import java.io.Serializable;

/**
 * 所有bean继承于此类，bean类可以传输在各个activity之间
 * 
 */
abstract public class ZwyMode implements Serializable
{
	/**
	 * Applies to this class only; each subclass bean needs its own serialVersionUID to keep a
	 * fixed version.
	 */
	private static final long serialVersionUID = 1L;
}
