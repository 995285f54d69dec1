/*
 * Stand-in for the Alcatel One Touch vendor class com.alcatelonetouchx.CanvasPlus, which no
 * registry serves: a Canvas that hands each key event on to keyPressee, keyReleasee and
 * keyRepeatee.
 */
package com.alcatelonetouchx;

import javax.microedition.lcdui.Canvas;

public abstract class CanvasPlus extends Canvas {

    protected void keyPressed(int keyCode) {
        keyPressee(keyCode);
    }

    protected void keyReleased(int keyCode) {
        keyReleasee(keyCode);
    }

    protected void keyRepeated(int keyCode) {
        keyRepeatee(keyCode);
    }

    protected void keyPressee(int keyCode) {
    }

    protected void keyReleasee(int keyCode) {
    }

    protected void keyRepeatee(int keyCode) {
    }
}
