package com.torlavex.tau;

/**
 * An expression entity.
 */
public interface ITtdExpression extends ITtdEntity {
	/** The expression result type */
	ITtdEntity getType();

	/** Value of the constant integral expression */
	int evaluateConstantIntegralExpression() throws APIError;

	/** Child expression of a feature */
	ITtdExpression getInstanceChildExpression(String featureName) throws APIError;
}
