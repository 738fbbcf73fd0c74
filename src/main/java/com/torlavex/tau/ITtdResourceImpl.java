package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Represents a resource of a model.
 * 
 *
 **/
public class ITtdResourceImpl extends ITtdEntityImpl implements ITtdResource 
{
	/**
	 * Load the AOIP library
	 */
	static
	{
		// load the U2DLL.DLL library
		APIUtilities.loadAPILibrary("U2DLL");
	}

	/**
	 * Constructs the Resource
	 * @param instance
	 */
	public ITtdResourceImpl(long instance)
	{
		// Saving goes to the resource's URI, or to its file if it was loaded from one.
		super (instance);
	}

	/**
	 * Finalize the object
	 */
	protected native void finalize(); 

	/** 
	 *  Unique identifier of the COM object. 
	 */
	public native static String getGUID(); 

	/* Saves a resource to its URI, or to the file if it is loaded from file. */
	public native void save() throws APIError; 


	}
