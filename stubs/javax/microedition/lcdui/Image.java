/*
 * A small replacement of the J2ME porting layer on Android: an immutable image over an
 * android.graphics.Bitmap.
 */
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {

    final Bitmap bitmap;

    private Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Decodes an image file (PNG...); IOException if it cannot be decoded. */
    public static Image createImage(InputStream is) throws IOException {
        Bitmap b = BitmapFactory.decodeStream(is);
        if (b == null) {
            throw new IOException("cannot decode image");
        }
        return new Image(b);
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
