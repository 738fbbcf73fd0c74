package com.torlavex.tau;

/**
 * Operations to access and manipulate a TTD element of a model.
 */
public interface ITtdEntity extends IUnknown {
	/** Value of a feature at an index */
	String getValue(String featureName, int index) throws APIError;

	/** Entity of a feature at an index */
	ITtdEntity getEntity(String featureName, int index) throws APIError;

	/** Entities of a feature */
	java.util.List<ITtdEntity> getEntities(String featureName) throws APIError;

	/** Reference target of a feature at an index */
	ITtdEntity getReference(String FeatureName, int index) throws APIError;

	/** Owner of the entity */
	ITtdEntity getOwner();

	/** Meta-class of the entity */
	String getMetaClassName();

	/** Entities referencing this one in a feature */
	java.util.List<ITtdEntity> getReferingEntities(String FeatureName);

	/** Tagged value entity of a key, created when asked */
	ITtdEntity getTaggedValue(String key, boolean create) throws APIError;

	/** Whether the entity is a kind of the meta-class */
	boolean isKindOf(String metaClassName);

	/** Text form of the entity and all it owns */
	String unparse() throws APIError;

	/** Sets the value of a feature at an index */
	void setValue(String featureName, String val, int index) throws APIError;

	/** Sets the entity of a feature at an index */
	void setEntity(String FeatureName, ITtdEntity val, int index) throws APIError;

	/** Creates or modifies a tagged value */
	void setTaggedValue(String key, String value, boolean addDoubleQuotes) throws APIError;

	/** Creates an entity owned in a feature */
	ITtdEntity create(String metaClassName, boolean reuse, String FeatureName) throws APIError;

	/** Creates an instance of the entity */
	ITtdEntity createInstance() throws APIError;

	/** Deletes the entity from the model */
	void delete();

	/** XML form of the entity */
	String XMLEncode() throws APIError;

	/** Visits the entity and the entities below it */
	void metaVisit(ITtdMetaVisitCallback metaVisitCallback, boolean visitReferences) throws APIError;

	/** Gives the entity a GUID */
	void bind(String guid) throws APIError;

	/** Selects the entity in the browser */
	void locate() throws APIError;

	/** Whether the entity has applied a stereotype */
	boolean hasAppliedStereotype(String stereotypeName, boolean parents);

	/** Clones the entity */
	ITtdEntity clone(boolean deep, boolean placeBefore) throws APIError;

	/** Moves the entity next to another one */
	void move(ITtdEntity val, String metaFeature, int offset) throws APIError;

	/** Model of the entity */
	ITtdModel getModel();

	/** Applies a stereotype to the entity */
	ITtdEntity applyStereotype(ITtdEntity stereotype, TtdReferenceKind taggedValues, ITtdEntity remainInReq) throws APIError;

	/** Unlinks the entity from its owner */
	void unlinkFromOwner();

	/** Puts another entity in the place of this one */
	void replace(ITtdEntity val);

	/** Name of the owner's feature holding the entity */
	String getContainerMetaFeature();

	/** Entity below this one with the name */
	ITtdEntity findByName(String name);

	/** Descriptive name of the entity */
	String getDescriptiveName();
}
