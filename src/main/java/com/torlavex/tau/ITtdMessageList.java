package com.torlavex.tau;

/**
 * List that receives the error messages of ITtdModelAccess.loadProject.
 */
public interface ITtdMessageList {
	/**
	 * Adds an error message.
	 * @param message the message text
	 */
	void add(String message);
}
