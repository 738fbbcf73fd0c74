package com.torlavex.tau;

import java.util.List;

/*********************************************************/
/**
 * 
 * Represents TAU object model entity
 * ITTDEntity interface specifies the operations to access and manipulate all 
 * TTD elements in the object hierarchy of a model.
 * 
 *
 **/
public class ITtdEntityImpl extends CppObjectWrapper implements ITtdEntity 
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
	 * Constructs the UML entity
	 * @param instance
	 */
	public ITtdEntityImpl(long instance)
	{
		// The long value is handed to CppObjectWrapper unchanged.
		super (instance);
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
	 *  A model element's feature value unit of the storage 
	 *
	 *  @param featureName   The name of the model element's feature 
	 *  @param index          The index of feature value. 
	 *  @return                	The value of the model element's feature 
	 */
	public native String getValue(String featureName, int index) throws APIError; 

	/** 
	 *  Get reference target of an entity 
	 *
	 *  @param featureName   The name of the model element's feature 
	 *  @param index          The index of feature value. 
	 *  @return               The target model element of the given reference 
	 */
	public native ITtdEntity getEntity(String featureName, int index) throws APIError; 

	/** 
	 *  Get multiple model elements as a List 
	 *
	 *  @param featureName    The name of the model element's feature
	 *  @return               The List of entity 
	 */
	public native java.util.List<ITtdEntity> getEntities(String featureName) throws APIError; 

	/** 
	 *  Get reference target of an entity 
	 *
	 *  @param FeatureName    The name of the model element's feature 
	 *  @param index          The index of feature value. 
	 *  @return               The target model element of the given reference 
	 */
	public native ITtdEntity getReference(String FeatureName, int index) throws APIError; 

	/** 
	 *  Gets owner of entity. If there are several owners for an element 
	 *  (for example, for Objects created inside ProcessInstances), the 
	 *  innermost is returned; to see all owners or a particular one, use 
	 *  getReferingEntities. 
	 *
	 *  @return               The owner of entity 
	 */
	public native ITtdEntity getOwner(); 

	/** 
	 *  Gets the meta-class of the model element. Use the method to get the 
	 *  meta-class of the model element. The method cannot be used on packages
	 *  in the browser. 
	 *
	 *  @return               The meta-class of the model element 
	 */
	public native String getMetaClassName(); 

	/** 
	 *  List the model elements which reference the current entity. 
	 *
	 *  @param FeatureName    The indexed name of the relationship. With index,
	 *  					  the name is e.g. "In(1)", "Out(2)". 
	 *  @return               List representing the set of model elements which
	 *  					  reference the current entity according to specified 
	 *  					  relationship 
	 */
	public native java.util.List<ITtdEntity> getReferingEntities(String FeatureName); 

	/** 
	 *  Retrieve the tagged value of TTD entity 
	 *
	 *  @param key            The name  the name-value pair through which the value 
	 *  					  of the tagged value is retrieved. 
	 *  @param create         A boolean value to indicate if the entity should be 
	 *  					  created if not found. True means yes. 
	 *  @return               The TaggedValue Entity of the given name 
	 */
	public native ITtdEntity getTaggedValue(String key, boolean create) throws APIError; 

	/** 
	 *  Checks if the model element is a kind of the given meta-class name.
	 *  The metaClassName can be 'Entity', 'CompositeEntity', 'SST', etc., 
	 *  given that the model element belongs to the specified category. Use 
	 *  this method to check whether a model element is a kind of one or 
	 *  another type. Note: Newly loaded models must be saved prior null 
	 *  clients can iterate over a model. APIError exception is thrown when 
	 *  unsaved models are accessed for iteration. Attempt to iterate over 
	 *  model packages in the browser throws APIError. 
	 *
	 *  @param metaClassName  The meta-class name to check against
	 *  @return               True if the model entity is one of type Entity ,
	 *  					  CompositeEntity, etc., false otherwise. 
	 */
	public native boolean isKindOf(String metaClassName); 

	/** 
	 *  Unparses the entity including all its children in the model hierarchy. 
	 *
	 *  @return               The fully unparsed model as a string 
	 */
	public native String unparse() throws APIError; 

	/** 
	 *  Sets the value of the given literal model feature of the given entity. 
	 *
	 *  @param featureName   The name of the model element's feature 
	 *  @param val           The value of the model element 
	 *  @param index          The index of feature value. 
	 */
	public native void setValue(String featureName, String val, int index) throws APIError; 

	/** 
	 *  Sets reference the value of the model element's feature. 
	 *
	 *  @param FeatureName    The name of the model element's feature 
	 *  @param val            The value of the model element 
	 *  @param index          The index of feature value. 
	 */
	public native void setEntity(String FeatureName, ITtdEntity val, int index) throws APIError; 

	/** 
	 *  Creates or modifies a user-defined annotation for the specified entity.
	 *  By default, both the 'key' and 'value' are automatically put inside
	 *  double quotes. Therefore, if either key or value is itself a string, 
	 *  it must be enclosed inside another set of quotes. For example, in order 
	 *  to add a tagged value 'Milestone' with value 'Value 1', 'Milestone' and 
	 *  ''Value 1'' should be used as the key and value parameters respectively. 
	 *  By default, the automatic double-quoting feature is enabled. To disable
	 *  this feature, pass 'false' as the addDoubleQuotes parameter. 
	 *
	 *  @param key            The name the name-value pair through which 
	 *  					  the value of the tagged value is retrieved. 
	 *  @param value          The tagged value to be set 
	 *  @param addDoubleQuotes The axuiliary boolean value to indicate 
	 *  					  whether to add double quotes. True means yes. 
	 */
	public native void setTaggedValue(String key, String value, boolean addDoubleQuotes) throws APIError; 

	/** 
	 *  To create a general TTD object entity. 
	 *
	 *  @param metaClassName The meta-Class Name of the entity 
	 *  @param reuse         A boolean value to indicate if a reusable entity 
	 *  					 should be created. True means yes. 
	 *  @param FeatureName   The feature of the object entity 
	 *  @return              The created object entity 
	 */
	public native ITtdEntity create(String metaClassName, boolean reuse, String FeatureName) throws APIError; 

	/** 
	 *  Create an instance of an entity 
	 *
	 *  @return              The created object entity 
	 */
	public native ITtdEntity createInstance() throws APIError; 

	/** 
	 *  Delete the entity from the model hierarchy 
	 *
	 */
	public native void delete(); 

	/** 
	 *  Encode method, which encodes the entity in an XML form. 
	 *
	 *  @return              A string representing the file name and path of 
	 *  					 the XMI resource 
	 */
	public native String XMLEncode() throws APIError; 

	/** 
	 *  Provide metadata for the TTD object entity. 
	 *
	 *  @param metaVisitCallback A meta visitor defined by users to handle 
	 *  						 all the metadata 
	 *  @param visitReferences Also visit referenced non-owned entities. 
	 *  					   This is a link for recursive visiting of all 
	 *  					   children of a node. Non-owned referenced 
	 *  					   entities must be taken into account in the case 
	 *  					   of an entity being isolated, which is reported 
	 *  					   using negative level. 
	 */
	public native void metaVisit(ITtdMetaVisitCallback metaVisitCallback, boolean visitReferences) throws APIError; 

	/** 
	 *  Allows you to associate your at run time instrumented entity with the 
	 *  version of that entity in the original model. 
	 *
	 *  @param guid 		 The GUID of an entity 
	 */
	public native void bind(String guid) throws APIError; 

	/** 
	 *  Scroll on Browser to the given entity. 
	 *
	 */
	public native void locate() throws APIError; 

	/** 
	 *  Check whether a model element has applied a given stereotype. 
	 *
	 *  @param stereotypeName The stereotype name 
	 *  @param parents       Flag passed on to the native implementation 
	 *  @return 		  	 True if the model entity has applied stereotype, False otherwise. 
	 */
	public native boolean hasAppliedStereotype(String stereotypeName, boolean parents); 

	/** 
	 *  Clones the model element. 
	 *
	 *  @param deep          A boolean value to indicate if a full clone of 
	 *  					 the entity should be created. True means yes. 
	 *  @param placeBefore   A boolean value to indicate if the clone should
	 *  					 be placed before the entity being cloned.
	 *  @return 		  	 The cloned model element. 
	 */
	public native ITtdEntity clone(boolean deep, boolean placeBefore) throws APIError; 

	/** 
	 *  Moves the model entity before (or after) the entity specified in the 
	 *  parameter. 
	 *
	 *  @param val 		 	 The entity before(after) which the entity should
	 *  					 be moved. 
	 *  @param metaFeature   The relationship feature 
	 *  @param offset        Number of indices. Positive or negative values 
	 *  					 indicate either a step down or a step up in the 
	 *  					 hierarchy respectively. 
	 */
	public native void move(ITtdEntity val, String metaFeature, int offset) throws APIError; 

	/** 
	 *  Returns the ITTDModel owner of the entity. 
	 *
	 *  @return 		  	 The ITTDModel owner of the entity. 
	 */
	public native ITtdModel getModel(); 

	/** 
	 *  Applies the entity specified as parameter to the entity. 
	 *
	 *  @param stereotype 	 The stereotype entity applied to the entity. 
	 *  @param taggedValues  A list of tagged values for the stereotype. 
	 *  @param remainInReq 	 A boolean value to indicate if the stereotype 
	 *  					 and tagged value requests should remain in the 
	 *  					 hierarchy under the stereotype. 
	 *  @return 		  	 The stereotype entity applied to the entity. 
	 */
	public native ITtdEntity applyStereotype(ITtdEntity stereotype, TtdReferenceKind taggedValues, ITtdEntity remainInReq) throws APIError; 

	/** 
	 * Unlinks the entity from its owner. 
	 *
	 */
	public native void unlinkFromOwner(); 

	/** 
	 *  Replaces the entity currently being replaced with the model element 
	 *  specified in the parameter. 
	 *
	 *  @param val 		 	 The entity to replace with. 
	 */
	public native void replace(ITtdEntity val); 

	/** 
	 *  Returns the name of the entity's container feature, which owns the entity. 
	 *
	 *  @return 		  	 Container feature name 
	 */
	public native String getContainerMetaFeature(); 

	/** 
	 * Finds an entity by the name. 
	 *
	 *  @param name 		 The name to find by. 
	 *  @return 		  	 The entity. 
	 */
	public native ITtdEntity findByName(String name); 

	/** 
	 *  Returns the descriptive name of the entity. 
	 *
	 *  @return 		  	 Descriptive name of entity. 
	 */
	public native String getDescriptiveName(); 


	}
