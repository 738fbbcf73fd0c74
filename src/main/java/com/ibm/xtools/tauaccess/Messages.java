/*
 * Holds localized progress texts; when the class loads, NLS fills each public static String field
 * from the bundle entry whose key matches its name.
 */
package com.ibm.xtools.tauaccess;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	
	private static final String BUNDLE_NAME = "com.ibm.xtools.tauaccess.messages"; //$NON-NLS-1$
	/**
	 * Field names must match the bundle keys exactly, or the field is not filled.
	 */
	public static String TauAccessPlugin_CopyingFiles;
	public static String TauAccessPlugin_InitializingTauAccess;
	public static String TauAccessPlugin_Loading;
	public static String TauAccessPlugin_LoadingNativeLibs;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
