package com.torlavex.tau;

/**
 * Represents an expression entity 
 *
 */
public class ITtdExpressionImpl extends ITtdEntityImpl implements ITtdExpression 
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
	 * Constructs the expression entity
	 * @param instance
	 */
	public ITtdExpressionImpl(long instance)
	{
		// The instance value is passed up through ITtdEntityImpl to CppObjectWrapper.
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
	 *  The expression result type.            
	 */
	public native ITtdEntity getType(); 

	/** 
	 *  Evaluates the constant integral expression. Occasionally, when 
	 *  Operation Analyser cannot calculate the value itself, it is possible 
	 *  to direct it to use the value of the expression. Operation Analyser 
	 *  attempts to evaluate constant integral expressions at the time of parsing:
	 *	1. Object - Object expressions return the type name 2. Type - Type 
	 *  expression return 0 3. Variable - If the Variable expression applies 
	 *  to a TTDSignal entity the expression returns a sequential number 
	 *  4. PredefinedFunction - For any other type of PredefinedFunction 
	 *  it returns an integral representation of the constant itself. 
	 *  To enable the constant evaluation feature add the variable 
	 *  RTS_EVALUATE_CONSTANTS and assign a numerical value other than 
	 *  zero to the variable
	 *
	 * @return                The value of the expression 
	 */
	public native int evaluateConstantIntegralExpression() throws APIError; 

	/** 
	 *  Retrieve the instance's child expression of the expression. 
	 *
	 * @param featureName     The name of the feature_. 
	 * @return                Child entity of the expression 
	 */
	public native ITtdExpression getInstanceChildExpression(String featureName) throws APIError; 
}
