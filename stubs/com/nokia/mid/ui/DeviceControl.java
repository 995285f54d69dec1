/*
 * Stand-in for Nokia's device API com.nokia.mid.ui.DeviceControl (not served by any
 * registry): setLights only keeps the backlight level it was given, so a run can read it.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static int lightLevel = -1;

    public static void setLights(int num, int level) {
        lightLevel = level;
    }
}
