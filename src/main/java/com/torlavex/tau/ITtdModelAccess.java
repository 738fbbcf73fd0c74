package com.torlavex.tau;

/**
 * Access to TAU models.
 */
public interface ITtdModelAccess extends IUnknown {
	/** Creates a new model in memory */
	ITtdModel createModel() throws APIError;

	/** Loads a model from a file */
	ITtdModel loadFile(String filePath, boolean readOnly) throws APIError;

	/** Loads a TAU project into memory */
	ITtdModel loadProject(String projectPath, boolean parse, ITtdMessageList messageList) throws APIError;

	/** Writes a message to the Message window */
	void writeMessage(String message);
}
