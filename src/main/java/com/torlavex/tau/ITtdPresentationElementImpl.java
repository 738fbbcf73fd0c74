package com.torlavex.tau;

/*********************************************************/
/**
 * 
 * Represents a presentation element, i.e. a model element which can be drawn on a diagram.
 * 
 *
 **/
public class ITtdPresentationElementImpl extends ITtdEntityImpl implements ITtdPresentationElement 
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
	 * Constructs the presentation element
	 * @param instance
	 */
	public ITtdPresentationElementImpl(long instance)
	{
		// This class adds native image export methods; generateEMF takes a diagram flag, and
		// generateEMFEx takes a quality value from 0 to 100 instead.
		super (instance);
	}

	/**
	 * Finalize the object
	 */
	protected native void finalize(); 

	/** 
	 *  Unique identifier of the COM object. 
	 *
	 *  @return               The presentation element's GUID 
	 */
	public native static String getGUID();

	/** 
	 * 
	 * Generate a picture of a presentation element from the current model in EMF format. Generation of vector graphics which is expected used with MS Word. 
	 * 
	 * @param fileName		The file name of the image to be generated
	 * @param width			The width of the image
	 * @param height		The hight of the igae
	 * @param embedSymbol	Specifies whether symbol to be embedded or create a link to a symbol
	 * @param diagram		Specifies whether it is necessary to generate a diagram
	 * 
	 */
	public native void generateEMF(String fileName, int width, int height, boolean embedSymbol, boolean diagram) throws APIError;

	/** 
	 * 
	 * Generate a picture of a presentation element from the current model in EMF format. Generation of vector graphics which is expected used with MS Word. 
	 * 
	 * @param fileName		The file name of the image to be generated
	 * @param width			The width of the image
	 * @param height		The hight of the igae
	 * @param embedSymbol	Specifies whether symbol to be embedded or create a link to a symbol
	 * @param quality		The image quality parameter [0..100], with 0: lowest quality, 100: highest quality
	 */
	public native void generateEMFEx(String fileName, int width, int height, boolean embedSymbol, int quality) throws APIError;

	/** 
	 * 
	 * Generate a picture of a presentation element from the current model to a selected image format. 
	 * 
	 * @param format		The format of the image to be generated enum<ImageKind>
	 * @param filename		The file name of the image to be generated
	 */
	public native void generateImage(ImageKind format, String filename) throws APIError;
}
