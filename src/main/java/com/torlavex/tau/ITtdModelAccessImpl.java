package com.torlavex.tau;

/**
 * TTD package provides interfaces for accessing TAU model
 * 
 *
 */
public class ITtdModelAccessImpl extends CppObjectWrapper implements ITtdModelAccess 
{
	/**
	 * Load the API library
	 */
	static
	{
		// load the U2DLL.DLL library
		APIUtilities.loadAPILibrary("U2DLL");
	}
    
	/**
	 * Construct the instance of the model access object
	 * @param instance
	 */
	public ITtdModelAccessImpl(long instance)
	{
		// The long value goes to CppObjectWrapper; every method below is native and depends on the
		// U2DLL library hook in the static block.
		super(instance);
	}
	
	/**
	 * Finalize the object
	 */
	protected native void finalize(); 


	/** 
	 *  Unique identifier of the COM object. 
	 */
	public static native String getGUID(); 

	/** 
	 * Creates a new TTD model in memory.
	 *
	 *  @return              The new TTD model 
	 */
	public native ITtdModel createModel() throws APIError; 

	/** Loads existing TTD model from file
	 *
	 * @param filePath      The file path 
	 * @param readOnly      The aluxiarity flag. If True, create 
	 * 						read only model, otherwize - normal. 
	 * @return              The loaded TTD model 
	 */
	public native ITtdModel loadFile(String filePath, boolean readOnly) throws APIError; 

	/** 
	 * Loads a TAU project into memory. 
	 *
	 *  @param projectPath The path to *.tpj file 
	 *  @param parse       True if the project must be parse 
	 *  @param messageList The list to contain error messages 
	 *  @return            TTD model representing the TAU project 
	 */
	public native ITtdModel loadProject(String projectPath, boolean parse, ITtdMessageList messageList) throws APIError; 

	/** 
	 * Writes message to Message window. 
	 *
	 *  @param message message text
	 */
	public native void writeMessage(String message); 



	}
