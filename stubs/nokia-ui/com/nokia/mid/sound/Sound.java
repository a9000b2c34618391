package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's Sound, which no registry serves. The phone's speaker is not
 * emulated, so playing a sound does nothing.
 */
public class Sound {

	public Sound(byte[] data, int type) {
	}

	public void play(int loop) {
	}
}
