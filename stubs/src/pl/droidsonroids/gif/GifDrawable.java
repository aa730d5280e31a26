/*
 * Stand-in for android-gif-drawable's GifDrawable (its real decoder is native code that does not load
 * on the JVM): it decodes only the file's first frame with Android's BitmapFactory and draws that
 * still image; there is no animation.
 */
package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.io.IOException;

public class GifDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /** Throws IOException when the file cannot be decoded. */
    public GifDrawable(String filePath) throws IOException {
        bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            // Plain IOException here, where the library throws its GifIOException subclass.
            throw new IOException("cannot decode " + filePath);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }
}
