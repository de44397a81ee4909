/*
 * A small replacement of the J2ME porting layer on Android: the Display puts the current Canvas's
 * view on its MIDlet's window.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

public class Display {

    private static final WeakHashMap<MIDlet, Display> displays = new WeakHashMap<MIDlet, Display>();

    private final MIDlet midlet;
    private volatile Canvas current;

    private Display(MIDlet midlet) {
        this.midlet = midlet;
    }

    /** One Display per MIDlet. Touches no Context: it runs in the MIDlet's constructor. */
    public static Display getDisplay(MIDlet m) {
        synchronized (displays) {
            Display d = displays.get(m);
            if (d == null) {
                d = new Display(m);
                displays.put(m, d);
            }
            return d;
        }
    }

    /** The Canvas last passed to setCurrent, or null. */
    public Canvas getCurrent() {
        return current;
    }

    /** Shows the canvas as the activity's content (on the UI thread); null removes it. */
    public void setCurrent(final Canvas c) {
        final Canvas old = current;
        current = c;
        midlet.runOnUiThread(new Runnable() {
            public void run() {
                if (old != null) {
                    View v = old.view(null);
                    if (v != null && v.getParent() instanceof ViewGroup) {
                        ((ViewGroup) v.getParent()).removeView(v);
                    }
                }
                if (c != null) {
                    View v = c.view(midlet);
                    midlet.setContentView(v);
                    v.requestFocus();
                }
            }
        });
    }
}
