package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Represents a TAU workspace
 * 
 *
 **/
public class ITtdWorkspaceImpl extends CppObjectWrapper implements ITtdWorkspace 
{
	/**
	 * Load the AOIP library
	 */
	static
	{
		APIUtilities.loadAPILibrary("Studio");
	}

	/**
	 * Constructs the TTD workspace object
	 * @param instance
	 */
	public ITtdWorkspaceImpl(long instance)
	{
		// A workspace gives access to projects; getActiveProject and setActiveProject work on the
		// current project.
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
	 * Returns the path of the TAU workspace. Throws exception if the 
	 * ITTDApplication is not available. 
	 *
	 * @return              The path of the workspace 
	 */
	public native String getPath(); 

	/** 
	 * Returns the ITTDProject object for a given package. 
	 *
	 * @param packageName   The name of the package
	 * @return              The ITTDProject object corresponding to the project
	 */
	public native ITtdProject getProject(String packageName); 

	/** 
	 * Returns the current project as an ITTDProject object 
	 * for a given workspace 
	 *
	 * @return              The ITTDProject object corresponding to the project
	 */
	public native ITtdProject getActiveProject(); 

	/** 
	 * Sets the active project 
	 *
	 * @param project   The ITTProject object corresponding to the project
	 */
	public native void setActiveProject(ITtdProject project); 

	}
