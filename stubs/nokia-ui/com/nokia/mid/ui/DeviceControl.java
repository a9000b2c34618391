package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The phone's backlight
 * is not emulated, so setting it does nothing.
 */
public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
