package com.torlavex.tau;

import java.util.List;

/**
 * ITTDTauAccess implementation. Provides access to running instances of 
 * the TAU application.
 */
public class TauAccess implements ITtdTauAccess {

	/**
	 * The private constructor keeps the eagerly created instance below as the only one.
	 */
	private TauAccess() {
	}

	/**
	 * Singleton instance of the ITTDTauAccess.
	 */
	private static ITtdTauAccess tauAccess = new TauAccess();

	static {
		// This runs after the singleton field is set, since static initializers run in source
		// order.
		APIUtilities.loadAPILibrary("TauAccess");
	}

	/**
	 * Returns the singleton ITTDTauAccess instance.
	 * 
	 * @return  The ITTDTauAccess instance.
	 */
	public static ITtdTauAccess getTauAccess(){
		return tauAccess;
	}

	/**
	 * Returns list of ITTDStudioAccess instances for all running instances of the 
	 * TAU application.
	 * Note: This method may take some time to execute before it returns control to 
	 * client.
	 * 
	 * @return  Running TAU applications.
	 */
	public native java.util.List<ITtdStudioAccess> getRunningTauApplications()
			throws APIError;

	
	
	/**
	 * Returns list of ITTDStudioAccess interfaces for 'count' running instances of 
	 * the TAU application starting from the instance at calling specified index.
	 * Note: This method may take some time to execute before it returns control to 
	 * client.
	 *
	 *  @return 		  	 list of IUnknown
	 */	
	public native java.util.List<ITtdStudioAccess> getRunningTauApplicationsInRange(
                                       int index, 
                                       int count) throws APIError;


	/**
	 * Starts a new instance of the TAU application and returns corresponding the 
	 * ITTDStudioAccess interface.
	 * 
	 * @return  Running instance of TAU application.
	 */
	public native ITtdStudioAccess startNewTauApplication() throws APIError;
    
    /**
	 * Returns an application instance of Tau started with the given PID.
	 * 
	 * @return  Instance of TAU specified by the PID.
	 */
	public native ITtdStudioAccess getTauApplicationWithPID(int pID);
	
	/**
	 * Returns an application instance of Tau running at the given host machine on
	 * the specified port.
	 * 
	 * @return  Instance of TAU specified by the network host and port.
	 */
	public native ITtdStudioAccess getTauApplicationAtNetworkLocation(String host, int port);
	
}
