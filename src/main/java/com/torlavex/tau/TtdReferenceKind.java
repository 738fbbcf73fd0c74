package com.torlavex.tau;

/**
 * Kinds of reference between model entities.
 */
public enum TtdReferenceKind {
	/**
	 * applyStereotype takes one of these for its tagged values.
	 */
	Reference, Containment
}
