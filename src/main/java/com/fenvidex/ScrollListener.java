package com.fenvidex;

/**
 * Public interface for scrolling the listener
 *
 */

public interface ScrollListener {
	/**
	 * TextPanel passes direction 2 for both UP and DOWN.
	 */
	public void onScroll(Item2 item, int direction);
}
