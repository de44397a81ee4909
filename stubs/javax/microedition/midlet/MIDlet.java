/*
 * A small replacement of the J2ME porting layer on Android: a MIDlet is the Activity that hosts the
 * game. Only what the game uses is here.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

public abstract class MIDlet extends Activity {

    /** The MIDlet last created by Android; the layer's Context for files (set in onCreate). */
    private static MIDlet running;

    public MIDlet() {
    }

    /** The Context of the running MIDlet, or null before the first onCreate. */
    public static Context getContext() {
        return running;
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    /** Starts the MIDlet once the Activity has its Context. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        running = this;
        startApp();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseApp();
    }

    /** Keys the focused view did not take go to the current Canvas (e.g. Back before focus). */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Canvas c = Display.getDisplay(this).getCurrent();
        if (c != null && c.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Canvas c = Display.getDisplay(this).getCurrent();
        if (c != null && c.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public final void notifyDestroyed() {
        finish();
    }

    /** Opens the URL with ACTION_VIEW; false: the MIDlet need not exit first. */
    public boolean platformRequest(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        return false;
    }
}
