package com.torlavex.tau;

/**
 * Starts and stops the TAU model API and hands out its model access object.
 */
public class TauModelAPI {
	/**
	 * Load the API library
	 */
	static
	{
		// This runs once, when the class is first used, so the natives below are bound before any
		// call.
		APIUtilities.loadAPILibrary("U2DLL");
	}

	/**
	 * Starts the model API and makes the model access object.
	 */
	public static native void intializeModelAccess();

	/**
	 * Returns the model access object, or null when the API is not started.
	 */
	public static native ITtdModelAccess getModelAccess();

	/**
	 * Shuts the model API down.
	 */
	public static native void finalizeModelAccess();
}
