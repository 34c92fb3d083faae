/*
 * Base MIDlet that stores itself and its Display in static fields when constructed and maps the
 * lifecycle onto subclass hooks and GameCanvas: startApp runs init then resumes the canvas,
 * pauseApp pauses it, and destroyApp runs release, clears the screen and reports destruction.
 */
package app.ui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public abstract class BaseMidlet extends MIDlet
{
    public static BaseMidlet instance = null;
    public static Display display = null;

    public BaseMidlet()
    {
        instance = this;
        display = Display.getDisplay(this);
    }

    public abstract void init();

    public abstract void release();

    /* Exits the application */
    public void quit()
    {
        try {
            destroyApp(true);
        } catch (MIDletStateChangeException e) {
        }
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
        release();
        Display.getDisplay(this).setCurrent(null);
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        GameCanvas.pause();
    }

    protected void startApp() throws MIDletStateChangeException
    {
        // init runs on every startApp, including each resume after a pause, so subclasses must
        // tolerate repeated calls.
        init();
        GameCanvas.resume();
    }
}
