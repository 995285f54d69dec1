/*
 * Stand-in for Siemens' device API com.siemens.mp.game.Light (not served by any registry):
 * it only keeps whether the backlight was switched on, so a run can read it.
 */
package com.siemens.mp.game;

public class Light {
    public static boolean on = false;

    public static void setLightOn() {
        on = true;
    }

    public static void setLightOff() {
        on = false;
    }
}
