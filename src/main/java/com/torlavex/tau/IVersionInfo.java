package com.torlavex.tau;

/**
 * Information about the installed TAU.
 */
public interface IVersionInfo {
	/** Version of the product */
	String getVersionString();

	/** Name of the product */
	String getProductName();

	/** Configuration of TAU */
	String getConfiguration();

	/** Company name */
	String getRegistryCompanyName();

	/** Character encoding */
	String getCharacterEncoding();
}
