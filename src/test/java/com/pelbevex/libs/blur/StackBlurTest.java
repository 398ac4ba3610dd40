/*
 * Blurs a 40 x 10 bitmap, black on the left half and white on the right, with
 * StackBlur.blurNatively at radius 5. It checks the exact grey values at the edge and that areas
 * far from the edge stay unchanged. It also compares copying with blurring in place.
 */
package com.pelbevex.libs.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StackBlurTest {

    @Test
    public void blursAnEdgeWithTriangleWeightsAndKeepsFlatAreas() {
        Bitmap bitmap = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // Clipping limits the white fill to x 20 to 39, so the edge lies between x 19 and x 20.
        canvas.clipRect(20, 0, 40, 10);
        canvas.drawColor(Color.WHITE);

        // With false, a new bitmap is returned and the source is left untouched, as the next two
        // checks show.
        Bitmap copy = StackBlur.blurNatively(bitmap, 5, false);
        assertNotSame(bitmap, copy);
        assertEquals(Color.BLACK, bitmap.getPixel(19, 5));
        assertEquals(Color.BLACK, copy.getPixel(2, 0));
        assertEquals(Color.WHITE, copy.getPixel(37, 9));
        // The last black pixel: the white ones 1..5 away weigh 5+4+3+2+1 of 36, 255*15/36.
        assertEquals(Color.rgb(106, 106, 106), copy.getPixel(19, 5));
        // The first white pixel loses the mirror weight, 15 of 36, to black: 255 * 21 / 36 =
        // 148.75, kept as 148.
        assertEquals(Color.rgb(148, 148, 148), copy.getPixel(20, 5));

        // With true, the given bitmap itself is blurred and returned, with the same values as the
        // copy.
        assertSame(bitmap, StackBlur.blurNatively(bitmap, 5, true));
        assertEquals(copy.getPixel(19, 5), bitmap.getPixel(19, 5));
    }
}
