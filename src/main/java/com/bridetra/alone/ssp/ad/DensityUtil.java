/*
 * Static helpers that turn dp into pixels, read the screen size from display metrics, and build or
 * reshape bitmaps. The bitmap helpers cover a solid-colour fill, a rounded-corner copy, a height
 * that keeps a source's aspect ratio, and a file decode scaled down by powers of two. Both ratio
 * methods share one private formula that falls back to the given height when the source reports no
 * size. Nothing is kept between calls.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 尺寸换算、屏幕尺寸与位图工具。
 */
public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px rather than 27.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 生成纯色位图
     */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * 圆角位图
     *
     * @param radius      圆角半径（px）
     * @param bitmap      原图
     * @param cornerColor 圆角外的颜色，0 为透明
     */
    public static Bitmap toRoundCorner(int radius, Bitmap bitmap, int cornerColor) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The whole output is filled first, and the rounded rectangle then covers everything but
        // the corners, so only the corner areas keep cornerColor. A value of 0 draws nothing, so
        // the corners stay as the new bitmap began.
        canvas.drawColor(cornerColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The rectangle below is exactly the source size, so the shader maps source pixels one to
        // one and CLAMP never stretches an edge.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * 按 gif 的宽高比，宽为 width 时的高度；取不到尺寸时返回 height
     */
    public static int calcRatioSize(Drawable drawable, int width, int height) {
        return ratioHeight(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), width, height);
    }

    /**
     * 按位图的宽高比，宽为 width 时的高度；取不到尺寸时返回 height
     */
    public static int calcBitmapRatioSize(Bitmap bitmap, int width, int height) {
        return ratioHeight(bitmap.getWidth(), bitmap.getHeight(), width, height);
    }

    private static int ratioHeight(int srcWidth, int srcHeight, int width, int height) {
        // A drawable with no intrinsic size reports -1, and this guard also keeps the division
        // below from dividing by zero.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return height;
        }
        // Multiplying before dividing keeps integer precision. A 640x360 source at width 1080
        // gives 1080*360/640 = 607, with 607.5 truncated.
        return width * srcHeight / srcWidth;
    }

    /**
     * 解码本地图片。targetWidth 大于 0 时按 2 的幂缩小到不小于 targetWidth 的宽度，0 不缩放。
     * 解码失败返回 null。
     */
    public static Bitmap decodeBitmap(String path, int targetWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0) {
            // This bounds-only pass fills outWidth without allocating pixels, so the sample size
            // is known before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // The sample doubles while the next halving still reaches targetWidth. A 4000 px wide
            // image with targetWidth 900 stops at 4, because 4000/8 = 500 < 900, so it decodes
            // about 1000 px wide. An unreadable file leaves outWidth at -1, and the sample stays
            // 1.
            while (options.outWidth / (sample * 2) >= targetWidth) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
