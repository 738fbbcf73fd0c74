package com.torlavex.tau;

/**
 * A running TAU application.
 */
public interface ITtdStudioAccess extends IUnknown {
	/** Executes a named command */
	void executeNamedCommand(String command) throws APIError;

	/** Value of a property */
	String getProperty(String property) throws APIError;

	/** Sets a property */
	void setProperty(String property, String value) throws APIError;

	/** Opens an existing workspace */
	ITtdWorkspace openWorkspace(String workspaceName) throws APIError;

	/** Creates and opens a workspace */
	ITtdWorkspace newWorkspace(String workspaceName) throws APIError;

	/** Opens a project */
	ITtdProject openProject(String projectPath) throws APIError;

	/** The selected element */
	IUnknown getSelection();

	/** The active workspace */
	ITtdWorkspace getWorkspace();

	/** Runs a Tcl script */
	String interpretTclScript(String script) throws APIError;

	/** Name of the application */
	String getApplicationName();

	/** Process ID of the application */
	String getApplicationPID();

	/** Version of the application */
	String getApplicationVersion();

	/** Name of the user */
	String getApplicationUserName();

	/** Shows the application window */
	void showApplication();
}
