package com.zciti.cycler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CyclerCanvas;

public final class Cycler extends MIDlet {
    // The game canvas, created once on the first start
    private CyclerCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new CyclerCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    // Ends the MIDlet and tells the host it is done
    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
