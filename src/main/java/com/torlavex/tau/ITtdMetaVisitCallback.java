package com.torlavex.tau;

/**
 * Visitor handed to ITtdEntity.metaVisit by its caller.
 */
public interface ITtdMetaVisitCallback {
	/**
	 * Called for each visited entity.
	 * @param entity the visited entity
	 * @param level its depth below the visited root, negative for a referenced entity
	 */
	void visit(ITtdEntity entity, int level);
}
