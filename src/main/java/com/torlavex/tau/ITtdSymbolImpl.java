package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Represents a symbol, i.e. a model element which can be drawn on a diagram.
 * 
 *
 **/
public class ITtdSymbolImpl extends ITtdPresentationElementImpl implements ITtdSymbol 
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
	 * Constructs the Symbol element
	 * @param instance
	 */
	public ITtdSymbolImpl(long instance)
	{
		// This inherits the image export methods from ITtdPresentationElementImpl and adds native
		// position and size setters.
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
	 * Position the symbol at the given position
	 * @param xpos, ypos The symbol's position co-ordinates.
	 */
	public native void setPosition(int xpos, int ypos); 

	/**
	 * Resize the symbol to the given size
	 * @param width, height The symbol width and height.
	 */
	public native void setSize(int width, int height); 

	}
