package com.torlavex.tau;

/**
 * Access to running instances of the TAU application.
 */
public interface ITtdTauAccess {
	/** All running applications */
	java.util.List<ITtdStudioAccess> getRunningTauApplications() throws APIError;

	/** Running applications from an index */
	java.util.List<ITtdStudioAccess> getRunningTauApplicationsInRange(int index, int count) throws APIError;

	/** Starts a new application */
	ITtdStudioAccess startNewTauApplication() throws APIError;

	/** Application with the PID */
	ITtdStudioAccess getTauApplicationWithPID(int pID);

	/** Application at a network location */
	ITtdStudioAccess getTauApplicationAtNetworkLocation(String host, int port);
}
