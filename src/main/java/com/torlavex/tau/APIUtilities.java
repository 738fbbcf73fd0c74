package com.torlavex.tau;

/**
 * Hook for loading the API libraries.
 */
public class APIUtilities {
	/**
	 * Called with the name of an API library; this implementation does nothing.
	 * 
	 * @param libName
	 *            the name of the API library
	 */
	public static void loadAPILibrary(String libName) {
	}
}
