package com.torlavex.tau;

/**
 * A model element which can be drawn on a diagram.
 */
public interface ITtdPresentationElement extends ITtdEntity {
	/** Generates an EMF picture */
	void generateEMF(String fileName, int width, int height, boolean embedSymbol, boolean diagram) throws APIError;

	/** Generates an EMF picture of a quality */
	void generateEMFEx(String fileName, int width, int height, boolean embedSymbol, int quality) throws APIError;

	/** Generates a picture in an image format */
	void generateImage(ImageKind format, String filename) throws APIError;
}
