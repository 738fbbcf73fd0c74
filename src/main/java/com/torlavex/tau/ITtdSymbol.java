package com.torlavex.tau;

/**
 * A symbol drawn on a diagram.
 */
public interface ITtdSymbol extends ITtdPresentationElement {
	/** Positions the symbol */
	void setPosition(int xpos, int ypos);

	/** Resizes the symbol */
	void setSize(int width, int height);
}
