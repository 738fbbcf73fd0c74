package com.torlavex.tau;

/**
 * A resource of a model.
 */
public interface ITtdResource extends ITtdEntity {
	/** Saves the resource to its file */
	void save() throws APIError;
}
