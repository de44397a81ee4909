/*
 * A small replacement of the J2ME porting layer on Android: a Canvas paints into one persistent
 * 640x360 bitmap on the calling (game) thread; its Android view shows that bitmap scaled to the
 * screen and turns touches and keys into MIDP calls.
 */
package javax.microedition.lcdui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public abstract class Canvas {

    public static final int UP = 1, DOWN = 6, LEFT = 2, RIGHT = 5, FIRE = 8;
    public static final int KEY_NUM0 = 48, KEY_NUM1 = 49, KEY_NUM2 = 50, KEY_NUM3 = 51, KEY_NUM4 = 52,
            KEY_NUM5 = 53, KEY_NUM6 = 54, KEY_NUM7 = 55, KEY_NUM8 = 56, KEY_NUM9 = 57,
            KEY_STAR = 42, KEY_POUND = 35;

    /** Logical screen size: the game lays everything out in 640x360. */
    private static final int WIDTH = 640, HEIGHT = 360;

    /** The off-screen surface; never cleared between frames. Also the lock for painting and showing it. */
    private final Bitmap bitmap;
    private final Graphics graphics;
    private volatile boolean repaintPending;
    private volatile CanvasView view;

    protected Canvas() {
        bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff000000);
        graphics = new Graphics(new android.graphics.Canvas(bitmap));
    }

    /** The view always fills the activity; nothing to change. */
    public void setFullScreenMode(boolean mode) {
    }

    public final void repaint() {
        repaintPending = true;
    }

    /** Runs a pending paint on the calling thread, then asks the view to show the new frame. */
    public final void serviceRepaints() {
        if (!repaintPending) {
            return;
        }
        repaintPending = false;
        synchronized (bitmap) {
            graphics.reset();
            paint(graphics);
        }
        View v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    /** The 640x360 surface the game paints into; synchronize on it while reading pixels. */
    public final Bitmap getBitmap() {
        return bitmap;
    }

    /** The view for the given context (made when first needed); with null, the current view or null. */
    View view(Context context) {
        if (context != null && (view == null || view.getContext() != context)) {
            view = new CanvasView(context);
        }
        return view;
    }

    protected abstract void paint(Graphics g);

    protected void hideNotify() {
    }

    protected void showNotify() {
    }

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void pointerPressed(int x, int y) {
    }

    protected void pointerReleased(int x, int y) {
    }

    /** Maps the layer's key codes (see toKeyCode) to game actions, 0 for others. */
    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case -1:
                return UP;
            case -2:
                return DOWN;
            case -3:
                return LEFT;
            case -4:
                return RIGHT;
            case -5:
                return FIRE;
            default:
                return 0;
        }
    }

    /** Android key down: a mapped key calls keyPressed and is taken. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int k = toKeyCode(keyCode);
        if (k == 0) {
            return false;
        }
        keyPressed(k);
        return true;
    }

    /** Android key up: a mapped key calls keyReleased and is taken. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int k = toKeyCode(keyCode);
        if (k == 0) {
            return false;
        }
        keyReleased(k);
        return true;
    }

    /**
     * Android key code to J2ME key code: digits, '*' and '#' as themselves, soft keys -6/-7,
     * D-pad up/down/left/right/centre -1..-5 (getGameAction turns these into actions); 0 if unmapped.
     */
    private static int toKeyCode(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return KEY_STAR;
            case KeyEvent.KEYCODE_POUND:
                return KEY_POUND;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return -6;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return -7;
            case KeyEvent.KEYCODE_DPAD_UP:
                return -1;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return -2;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return -3;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return -4;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return -5;
            default:
                return 0;
        }
    }

    /** Shows the surface scaled to its size and passes input on in 640x360 coordinates. */
    private final class CanvasView extends View {

        private final Rect dst = new Rect();

        CanvasView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onDraw(android.graphics.Canvas c) {
            dst.set(0, 0, getWidth(), getHeight());
            synchronized (bitmap) {
                c.drawBitmap(bitmap, null, dst, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            int x = (int) (e.getX() * WIDTH / getWidth());
            int y = (int) (e.getY() * HEIGHT / getHeight());
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    pointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    pointerReleased(x, y);
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return Canvas.this.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return Canvas.this.onKeyUp(keyCode, event);
        }
    }
}
