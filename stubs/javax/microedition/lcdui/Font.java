/*
 * A small replacement of the J2ME porting layer on Android: a MIDP font is an android.graphics.Paint
 * text size (16 px for SIZE_SMALL, so Chinese text fits the 640x360 layout). Needs no Context.
 */
package javax.microedition.lcdui;

import android.graphics.Paint;

public final class Font {

    public static final int FACE_SYSTEM = 0, STYLE_PLAIN = 0, SIZE_SMALL = 8;

    private static Font small, larger;

    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Pixels from the top to the baseline, and from the baseline to the bottom. */
    final int ascent, descent;
    private final int size;

    private Font(int size) {
        this.size = size;
        paint.setTextSize(size);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        ascent = -fm.ascent;
        descent = fm.descent;
    }

    /** Face and style are ignored; SIZE_SMALL is 16 px, the other sizes 20 px. */
    public static synchronized Font getFont(int face, int style, int size) {
        if (size == SIZE_SMALL) {
            if (small == null) {
                small = new Font(16);
            }
            return small;
        }
        if (larger == null) {
            larger = new Font(20);
        }
        return larger;
    }

    public int getHeight() {
        return ascent + descent;
    }

    /** The advance of ch; the text size if it cannot be measured. */
    public int charWidth(char ch) {
        int w = Math.round(paint.measureText(String.valueOf(ch)));
        return w > 0 ? w : size;
    }
}
