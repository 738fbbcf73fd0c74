package com.torlavex.tau;

/**
 * A TAU workspace.
 */
public interface ITtdWorkspace extends IUnknown {
	/** Path of the workspace */
	String getPath();

	/** Project of the name */
	ITtdProject getProject(String packageName);

	/** The active project */
	ITtdProject getActiveProject();

	/** Sets the active project */
	void setActiveProject(ITtdProject project);
}
