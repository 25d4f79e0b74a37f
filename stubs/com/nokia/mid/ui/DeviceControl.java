/*
 * Stand-in for the Nokia UI class com.nokia.mid.ui.DeviceControl (a device API that no registry serves).
 * It is on the run and test classpath only, never in the MIDlet jar: the phone has the real class.
 * The emulator has no backlight, so the call is only counted.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    /** How many times setLights was called, and the last level asked for. */
    public static int lightCalls;
    public static int lastLevel = -1;

    public static void setLights(int num, int level) {
        lightCalls++;
        lastLevel = level;
    }
}
