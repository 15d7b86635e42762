package com.fenvidex;

/**
 * Interface to notify when a content changed
 *
 */

public interface ChangeListener {

	/**
	 * Called with the item whose content or view changed.
	 */
	public void onChange(Item2 item);
}
