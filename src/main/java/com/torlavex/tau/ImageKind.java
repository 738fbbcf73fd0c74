package com.torlavex.tau;

/**
 * Image formats of ITtdPresentationElement.generateImage.
 */
public enum ImageKind {
	/**
	 * Reordering these constants changes their ordinal() and compareTo results.
	 */
	EMF, PNG, JPG, BMP
}
