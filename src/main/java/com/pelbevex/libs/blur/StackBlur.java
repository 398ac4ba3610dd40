package com.pelbevex.libs.blur;

import android.graphics.Bitmap;

/**
 * The stack blur: each pixel becomes the average of its neighbours within the radius, weighted
 * in a triangle (the nearest count most). The triangle is made as two running box averages per
 * direction, one over the pixels before and one over the pixels after.
 */
public class StackBlur {

    /**
     * Blurs the bitmap with the given radius in pixels. With canReuseInBitmap the given (mutable)
     * bitmap is blurred in place and returned; otherwise a blurred copy is returned.
     */
    public static Bitmap blurNatively(Bitmap original, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap ? original : original.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            box(pixels, temp, y * w, 1, w, radius, -radius);
            box(temp, pixels, y * w, 1, w, radius, 0);
        }
        for (int x = 0; x < w; x++) {
            box(pixels, temp, x, w, h, radius, -radius);
            box(temp, pixels, x, w, h, radius, 0);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Sets each of the len pixels of one row or column (from start, step apart) to the average,
     * channel by channel, of the radius+1 pixels that begin first places from it; places past
     * the ends take the edge pixel.
     */
    private static void box(int[] in, int[] out, int start, int step, int len, int radius, int first) {
        int n = radius + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int k = first; k < first + n; k++) {
            int c = in[start + step * clamp(k, len)];
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < len; i++) {
            out[start + step * i] = (int) (a / n) << 24 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
            int add = in[start + step * clamp(i + first + n, len)];
            int drop = in[start + step * clamp(i + first, len)];
            a += (add >>> 24) - (drop >>> 24);
            r += ((add >> 16) & 0xff) - ((drop >> 16) & 0xff);
            g += ((add >> 8) & 0xff) - ((drop >> 8) & 0xff);
            b += (add & 0xff) - (drop & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }
}
