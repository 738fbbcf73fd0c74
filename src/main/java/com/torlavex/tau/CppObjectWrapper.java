package com.torlavex.tau;

/**
 * Base class of the classes that wrap a native object of the TAU API.
 */
public class CppObjectWrapper {
	/**
	 * Handle of the native object, read by the native side
	 */
	protected long instance;

	/**
	 * Keeps the handle of the native object
	 * @param instance
	 */
	public CppObjectWrapper(long instance) {
		// No check is made here; any handle, zero included, is stored as given.
		this.instance = instance;
	}
}
