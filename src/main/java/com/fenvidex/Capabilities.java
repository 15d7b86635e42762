/*
 * Answers capability queries with fixed values. isSupported always returns true, isRestricted
 * always returns false, and getAvailable returns a field that starts false and has no setter in
 * this class.
 */
package com.fenvidex;

/**
 * Device capability flags.
 *
 */

public class Capabilities {

	private boolean capturing = false;
	private boolean playing = true;
	private boolean enabled = true;
	private boolean available = false;

	private String deviceCapability = "DEVICE_CAPABILITY";
	private String camera = "CAMERA";
	private String audioPlayer = "AUDIO_PLAYER";
	private String audioCapture = "AUDIO_CAPTURE";
	private String bluetooth = "BLUETOOTH";

	public boolean isSupported(){

		return true;

	}

	public Capabilities() {
	}

	public boolean getAvailable(){
		return available;
	}

	public boolean isRestricted() {		
		return false;
	}

}
