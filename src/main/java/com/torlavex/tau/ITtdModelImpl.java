package com.torlavex.tau;

import java.util.List;

/*********************************************************/
/**
 * 
 * This interface is exposes the operations allowing access to the 
 * persistent hierarchy of TTD elements which are loaded in memory. 
 * Most of the operations allow manipulating with the model hierarchy. 
 * In addition, there are operations allowing for model file management. 
 * Further, each TTD element which is returned as a result of the 
 * operations on the ITTDModel interface is going to have a link to 
 * the ITTDModel "owner", which allows seamless navigation up and down 
 * the model containment tree
 * 
 *
 **/
public class ITtdModelImpl extends ITtdEntityImpl implements ITtdModel 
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
	 * Constructs the TTD model
	 * @param instance
	 */
	public ITtdModelImpl(long instance)
	{
		// ITtdModelImpl is itself an entity, so the entity methods also work on the model. Its
		// loadFile returns an ITtdResource, while the ITtdModelAccessImpl version returns an
		// ITtdModel.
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
	 *  Finds an entity by the GUID. 
	 *
	 *  @param guid 		 The GUID's number. 
	 *  @return 		  	 The model entity that matches the given GUID 
	 */
	public native ITtdEntity findByGuid(String guid); 

	/** 
	 *  Creates a model entity of the type specified in the parameter. 
	 *
	 *  @param metaClassName The entity's meta class. 
	 *  @return 		  	 The newly created model entity 
	 */
	public native ITtdEntity New(String metaClassName) throws APIError; 

	/** 
	 *  Creates a list of model entities from the text parsed in the parameter. 
	 *
	 *  @param source 	 	 The text to parse. 
	 *  @param errorMessages The error messages generated during the parsing 
	 *  		<br>The source may be either of type ITTDEntity or text.
	 *  @return 		  	 The newly created list of model entities. 
	 */
	public native java.util.List<ITtdEntity> parse(String source, String errorMessages) throws APIError; 

	/** 
	 *  Create a model entity and its hierarchy from the xData parameter.  
	 *  The parameter may be either of type ITTDEntity or xml text. 
	 *
	 *  @param xData 		 The XML text to decode. 
	 *  @return 		  	 The newly created list of model entities. 
	 */
	public native java.util.List<ITtdEntity> XMLDecode(String xData) throws APIError; 

	/** 
	 *  Saves the model in its duplicated form. 
	 *
	 */
	public native void save() throws APIError; 

	/** 
	 *  Creates a new empty model resource. 
	 *
	 *  @param fileName 	 The full path to the file with name to 
	 *  					 create resource. 
	 *  @return 		  	 The created resource 
	 */
	public native ITtdResource createResource(String fileName) throws APIError; 

	/** 
	 *  Loads a model resource from the xML (XMI) or TTD (USE) file.
	 *  Once loaded, the resource can be modified as a 'normal' object.
	 *  If the resource is not file based, then the resource must have 
	 *  previously been created or loaded to be identified within
	 *  the model, otherwise null will be returned. 
	 *
	 *  @param fileName 	 The full path to the file with name to save. 
	 *  @param urcResource 	 The existing resource. 
	 *  @return 		  	 The resource entity. 
	 */
	public native ITtdResource loadFile(String fileName, boolean urcResource) throws APIError; 
	
	/** 
	 *  Invokes the agent specifiend by the 'Agent' parameter. 
	 *
	 *  @param agent 	   The manual test agent. 
	 *  @param context     The target model entity 
	 *  @param contextArgs Optional list of arguments 
	 */
	public native void invokeAgent(ITtdEntity agent, ITtdEntity context, java.util.List<Object> contextArgs) throws APIError; 


	}
