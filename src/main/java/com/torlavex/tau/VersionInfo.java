package com.torlavex.tau;

/**
 * IVersionInfo implementation. Provides access to the information about 
 * the installed copy of TAU and the Tau Access Layer.
 */
public class VersionInfo implements IVersionInfo {

	/**
	 * The instance is created when the class loads. This class has no static block, so it does not
	 * call the library hook the way the other classes do.
	 */
	private VersionInfo() {
	}

	/**
	 * Singleton instance of the IVersionInfo.
	 */
	private static IVersionInfo versionInfo = new VersionInfo();

	/**
	 * Access to IVersionInfo.
	 */
	public static IVersionInfo getVersionInfo() {
		return versionInfo;
	}

	/**
	 * Version of the product and of the Tau Access Layer used by the application
	 * @return
	 */
	public native String getVersionString();

	/**
	 * Name of the product 
	 * @return
	 */
	public native String getProductName();
		
	/**
	 * Configuration of TAU, currently possible values are Core and Extended
	 * @return
	 */
	public native String getConfiguration();
		
	/**
	 * Company name as it is used in Windows Registry
	 * @return
	 */
	public native String getRegistryCompanyName();
	
	/**
	 * Character encoding used by Tau instance. The possible values could be
	 * UTF-8 and MBCS.
	 * @return
	 */
	public native String getCharacterEncoding();
}
