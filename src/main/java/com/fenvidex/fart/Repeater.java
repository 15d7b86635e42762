/*
 * Calls the target's checkTimeout, then sleeps interval milliseconds, repeating until stop is
 * called.
 */
package com.fenvidex.fart;

class Repeater implements Runnable {
	int interval = -1;
	MainController target = null;
	/**
	 * Starts true, so run returns at once unless the flag is cleared before it starts.
	 */
	public boolean stopped = true;

	public Repeater(MainController target, int interval) {
		this.interval = interval;
		this.target = target;
	}

	public void run() {
		while (!stopped) {
			target.checkTimeout();
			try {
				Thread.sleep(interval);
			} catch (Exception e) {
			}
		}
	}

	public void stop() {
		this.stopped = true;
	}
}
