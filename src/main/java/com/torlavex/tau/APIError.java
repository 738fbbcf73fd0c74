package com.torlavex.tau;

/**
 * Signals API errors
 */
public class APIError extends java.lang.Throwable {
	/**
	 * This extends Throwable rather than Exception, so callers must catch it explicitly.
	 */
	public APIError(String s) {
		super(s);
	}
}
