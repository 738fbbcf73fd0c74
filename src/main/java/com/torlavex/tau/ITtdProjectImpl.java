package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Represents a TAU project
 * 
 *
 **/
public class ITtdProjectImpl extends CppObjectWrapper implements ITtdProject 
{
	/**
	 * Load the AOIP library
	 */
	static
	{
		// load the Studio library
		APIUtilities.loadAPILibrary("Studio");
	}

	/**
	 * Constructs the TTD Project
	 * @param instance
	 */
	public ITtdProjectImpl(long instance)
	{
		// Unlike the entity classes, this class and the other workspace and studio classes pass
		// the "Studio" name to the library hook.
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

	/** 
	 * Returns the path of the TAU project database file. 
	 *
	 *  @return              The path of the TAU project file 
	 */
	public native String getPath(); 

	/** 
	 * Returns the name of the TAU project. 
	 *
	 *  @return              The name of the TAU project 
	 */
	public native String getName(); 

	/** 
	 * Returns the root package of the model of the TAU project. 
	 *
	 *  @return              The model of the TAU project 
	 */
	public native IUnknown getModel(); 


	}
