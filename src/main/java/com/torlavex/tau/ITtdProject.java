package com.torlavex.tau;

/**
 * A TAU project.
 */
public interface ITtdProject extends IUnknown {
	/** Path of the project file */
	String getPath();

	/** Name of the project */
	String getName();

	/** Model of the project */
	IUnknown getModel();
}
