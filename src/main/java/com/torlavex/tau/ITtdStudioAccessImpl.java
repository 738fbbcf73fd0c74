package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Interface provides information about the environment used during request processing. 
 * 
 *
 **/
public class ITtdStudioAccessImpl extends CppObjectWrapper implements ITtdStudioAccess 
{
	/**
	 * Load the AOIP library
	 */
	static
	{
		// The Studio library name is reported before any native method here can run.
		APIUtilities.loadAPILibrary("Studio");
	}

	/**
	 * Constructs the TTD Studio Access
	 * @param instance
	 */
	public ITtdStudioAccessImpl(long instance)
	{
		// The session object; the workspace and project it returns, and the getSelection result,
		// may be null as described on each method.
		super (instance);
	}

	/**
	 * Finalize the object
	 */
	protected native void finalize(); 

	/** 
	 *  Unique identifier of the COM object. 
	 *
	 * @return              The object's GUID 
	 */
	public native static String getGUID(); 

	/** 
	 *  Executes the named command. 
	 *
	 * @param command      	The name of the command 
	 */
	public native void executeNamedCommand(String command) throws APIError; 

	/** 
	 *  Returns the number or percentage value as defined in the Registry 
	 *  Editor. The default value returned for percentage is X%. 
	 *
	 * @param property      The propery name 
	 * @return              The property value by name 
	 */
	public native String getProperty(String property) throws APIError; 

	/** 
	 *  Sets the value of the defined property. 
	 *
	 *  @param property      The propery name 
	 *  @param value         The property value 
	 */
	public native void setProperty(String property, String value) throws APIError; 

	/** 
	 *  Opens the existing workspace with the given name, and returns 
	 *  the top package in the workspace. 
	 *
	 *  @param workspaceName The workspace name 
	 * @return              The top package of the workspace 
	 */
	public native ITtdWorkspace openWorkspace(String workspaceName) throws APIError; 

	/** 
	 *  Creates a new workspace with the given name, and opens it 
	 *  in the browser together with a newly created package. 
	 *
	 * @param workspaceName The workspace name 
	 * @return              The top package of the workspace 
	 */
	public native ITtdWorkspace newWorkspace(String workspaceName) throws APIError; 

	/** 
	 *  Opens an existing project with the given name, and returns 
	 *  the top package in the project. 
	 *
	 * @param projectPath   The name or path to the project 
	 * @return              The top package of the project 
	 */
	public native ITtdProject openProject(String projectPath) throws APIError; 

	/** 
	 *  Returns the currently selected element in the active package.
	 *  Null if no element is selected.
	 *
	 * @return              The currently selected element 
	 */
	public native IUnknown getSelection(); 

	/** 
	 * Returns the active workspace. Null if no active workspace is found. 
	 * Note, most of the operations on the TTD objects will require the 
	 * workspace to be activated during the conversion step. 
	 *
	 * @return              The top package of the workspace 
	 */
	public native ITtdWorkspace getWorkspace(); 

	/** 
	 * Execute the TCL script. 
	 *
	 * @param script        The TCL script to execute
	 * @return				The scripts execution result
	 */
	public native String interpretTclScript(String script) throws APIError; 

	/** 
	 * Returns the name of a connected application. 
	 * 
	 *  @return 	Name of an application
	 */	
	public native String getApplicationName();

	/** 
	 * Returns the process ID of a connected application. 
	 * 
	 *  @return 	Process ID
	 */	
	public native String getApplicationPID();

	/** 
	 * Returns the version of a connected application. 
	 * 
	 *  @return 	Version
	 */	
	public native String getApplicationVersion();

	/** 
	 * Returns the name of a connected user. 
	 * 
	 *  @return 	Name of user
	 */	
	public native String getApplicationUserName();

	/** 
	 * Show the application window. 
	 */	
	public native void showApplication();
}
