/*
 * A small replacement of the J2ME porting layer on Android: MIDP drawing calls on an
 * android.graphics.Canvas (the Canvas's off-screen bitmap).
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class Graphics {

    public static final int HCENTER = 1, VCENTER = 2, LEFT = 4, RIGHT = 8, TOP = 16, BOTTOM = 32, BASELINE = 64;

    private final android.graphics.Canvas canvas;
    /** Shapes: pixel exact (no anti-aliasing). */
    private final Paint fill = new Paint();
    private final Paint stroke = new Paint();
    private final Paint text = new Paint();
    private final Matrix matrix = new Matrix();
    private final RectF oval = new RectF();
    private final Path path = new Path();
    private Font font;
    private int color;

    Graphics(android.graphics.Canvas canvas) {
        this.canvas = canvas;
        fill.setAntiAlias(false);
        fill.setStyle(Paint.Style.FILL);
        stroke.setAntiAlias(false);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0);
        reset();
    }

    /** MIDP state at the start of a paint: no clip, black, default font. */
    void reset() {
        canvas.restoreToCount(1);
        canvas.save();
        setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        setColor(0);
    }

    /** 24-bit RGB; the top byte is ignored (always opaque). */
    public void setColor(int rgb) {
        color = 0xff000000 | rgb;
        fill.setColor(color);
        stroke.setColor(color);
        text.setColor(color);
    }

    public void setFont(Font f) {
        font = f;
        text.set(f.paint);
        text.setColor(color);
    }

    /** Replaces the clip (clamped to the surface). */
    public void setClip(int x, int y, int w, int h) {
        canvas.restoreToCount(1);
        canvas.save();
        clipRect(x, y, w, h);
    }

    /** Intersects the clip with the rectangle. */
    public void clipRect(int x, int y, int w, int h) {
        canvas.clipRect(x, y, x + Math.max(0, w), y + Math.max(0, h));
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w > 0 && h > 0) {
            canvas.drawRect(x, y, x + w, y + h, fill);
        }
    }

    /** Outlines (w+1)x(h+1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** Both end points are drawn; a one-point line is one pixel. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        if (x1 == x2 || y1 == y2) {
            fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
        } else {
            canvas.drawLine(x1, y1, x2, y2, stroke);
            canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, stroke);
        }
    }

    public void drawString(String s, int x, int y, int anchor) {
        if ((anchor & HCENTER) != 0) {
            x -= (int) text.measureText(s) / 2;
        } else if ((anchor & RIGHT) != 0) {
            x -= (int) text.measureText(s);
        }
        if ((anchor & BOTTOM) != 0) {
            y -= font.descent;
        } else if ((anchor & BASELINE) == 0) {
            y += font.ascent; // TOP (also anchor 0)
        }
        canvas.drawText(s, x, y, text);
    }

    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        drawString(new String(data, offset, length), x, y, anchor);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    /** MIDP angles run counter-clockwise from 3 o'clock, Android's clockwise. */
    public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        oval.set(x, y, x + w, y + h);
        canvas.drawArc(oval, -startAngle, -arcAngle, true, fill);
    }

    public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
        oval.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
        canvas.drawArc(oval, -startAngle, -arcAngle, false, stroke);
    }

    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        path.reset();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, fill);
    }

    /** Anchor 0 is TOP|LEFT. */
    public void drawImage(Image img, int x, int y, int anchor) {
        Bitmap b = img.bitmap;
        canvas.drawBitmap(b, anchorX(x, b.getWidth(), anchor), anchorY(y, b.getHeight(), anchor), null);
    }

    /**
     * Draws the w x h region at (xSrc, ySrc) with a MIDP Sprite transform: 0 NONE, 1 MIRROR_ROT180,
     * 2 MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90. The anchor refers to
     * the transformed region (w and h swap for 4..7).
     */
    public void drawRegion(Image src, int xSrc, int ySrc, int w, int h, int transform, int xDst, int yDst, int anchor) {
        int tw = transform >= 4 ? h : w;
        int th = transform >= 4 ? w : h;
        // Region point (sx, sy) goes to (a*sx + b*sy + c, d*sx + e*sy + f) in the transformed region.
        float[] m;
        switch (transform) {
            case 1: m = new float[] {1, 0, 0, 0, -1, h}; break;
            case 2: m = new float[] {-1, 0, w, 0, 1, 0}; break;
            case 3: m = new float[] {-1, 0, w, 0, -1, h}; break;
            case 4: m = new float[] {0, 1, 0, 1, 0, 0}; break;
            case 5: m = new float[] {0, -1, h, 1, 0, 0}; break;
            case 6: m = new float[] {0, 1, 0, -1, 0, w}; break;
            case 7: m = new float[] {0, -1, h, -1, 0, w}; break;
            default: m = new float[] {1, 0, 0, 0, 1, 0}; break;
        }
        matrix.setValues(new float[] {m[0], m[1], m[2], m[3], m[4], m[5], 0, 0, 1});
        canvas.save();
        canvas.translate(anchorX(xDst, tw, anchor), anchorY(yDst, th, anchor));
        canvas.concat(matrix);
        canvas.clipRect(0, 0, w, h);
        canvas.drawBitmap(src.bitmap, -xSrc, -ySrc, null);
        canvas.restore();
    }

    /** Row r reads rgb[offset + r*scanlength .. + w); alpha blended when processAlpha, else opaque. */
    public void drawRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h, boolean processAlpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] px = new int[w * h];
        for (int r = 0; r < h; r++) {
            System.arraycopy(rgb, offset + r * scanlength, px, r * w, w);
        }
        if (!processAlpha) {
            for (int i = 0; i < px.length; i++) {
                px[i] |= 0xff000000;
            }
        }
        Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(b, x, y, null);
        b.recycle();
    }

    private static int anchorX(int x, int w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        return (anchor & RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        return (anchor & BOTTOM) != 0 ? y - h : y;
    }
}
