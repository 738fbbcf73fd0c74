package com.torlavex.tau;

/**
 * A model loaded in memory, with its resources.
 */
public interface ITtdModel extends ITtdEntity {
	/** Entity with the GUID */
	ITtdEntity findByGuid(String guid);

	/** Creates an entity of the meta-class */
	ITtdEntity New(String metaClassName) throws APIError;

	/** Entities parsed from text */
	java.util.List<ITtdEntity> parse(String source, String errorMessages) throws APIError;

	/** Entities decoded from XML */
	java.util.List<ITtdEntity> XMLDecode(String xData) throws APIError;

	/** Saves the model */
	void save() throws APIError;

	/** Creates an empty resource */
	ITtdResource createResource(String fileName) throws APIError;

	/** Loads a resource from a file */
	ITtdResource loadFile(String fileName, boolean urcResource) throws APIError;

	/** Invokes an agent */
	void invokeAgent(ITtdEntity agent, ITtdEntity context, java.util.List<Object> contextArgs) throws APIError;
}
