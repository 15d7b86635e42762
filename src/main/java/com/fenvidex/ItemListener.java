package com.fenvidex;

/**
 * Simple action listener interface.
 *
 */

public interface ItemListener {
	/**
	 * Called when an ImageItem receives FIRE or a pointer press.
	 */
	public void onItemAction(TextItem item);
}
