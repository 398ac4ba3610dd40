/*
 * Builds small test bitmaps with one colour per quarter and checks BitmapUtil's flips, rotations
 * and EXIF-based decoding by the colours that land in the four corners. quarters makes the
 * pattern, and assertCorners reads the corners back in the same order: top left, top right, bottom
 * left, bottom right. Its tolerance lets JPEG round trips pass. The decoding test writes a JPEG
 * once, then rewrites only its orientation tag before each decode.
 */
package com.pelbevex.birthday.videomaker.ultil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    /**
     * Top left red, top right green, bottom left blue, bottom right white; each a square of side.
     */
    private static Bitmap quarters(int side) {
        Bitmap bitmap = Bitmap.createBitmap(2 * side, 2 * side, Bitmap.Config.ARGB_8888);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            int[] pixels = new int[side * side];
            java.util.Arrays.fill(pixels, colors[i]);
            // Quarter i goes to column i % 2 and row i / 2, so with side 16, blue (i = 2) starts
            // at x 0, y 16.
            bitmap.setPixels(pixels, 0, side, i % 2 * side, i / 2 * side, side, side);
        }
        return bitmap;
    }

    /**
     * The colours at the four corners, in the order of quarters().
     */
    private static void assertCorners(Bitmap bitmap, int... expected) {
        // These are the last column and row, so the corners are read at the bitmap's own size,
        // whatever shape a rotation gave it.
        int w = bitmap.getWidth() - 1;
        int h = bitmap.getHeight() - 1;
        int[] actual = {bitmap.getPixel(0, 0), bitmap.getPixel(w, 0), bitmap.getPixel(0, h), bitmap.getPixel(w, h)};
        for (int i = 0; i < 4; i++) {
            // JPEG keeps colours only roughly.
            assertEquals(Color.red(expected[i]), Color.red(actual[i]), 40);
            assertEquals(Color.green(expected[i]), Color.green(actual[i]), 40);
            assertEquals(Color.blue(expected[i]), Color.blue(actual[i]), 40);
        }
    }

    @Test
    public void flipsMirrorAndTurnAsNamed() {
        // With side 1 the bitmap is 2 x 2, and each corner is a whole quarter.
        Bitmap bitmap = quarters(1);
        // As asserted, flipVBitmap swaps left and right, and flipHBitmap swaps top and bottom.
        assertCorners(BitmapUtil.flipVBitmap(bitmap), Color.GREEN, Color.RED, Color.WHITE, Color.BLUE);
        assertCorners(BitmapUtil.flipHBitmap(bitmap), Color.BLUE, Color.WHITE, Color.RED, Color.GREEN);
        // Turning by 90 brings the bottom-left blue to the top left, a clockwise turn; -90 turns
        // the other way.
        assertCorners(BitmapUtil.rotateBitmap(bitmap, 90), Color.BLUE, Color.RED, Color.WHITE, Color.GREEN);
        assertCorners(BitmapUtil.rotateBitmap(bitmap, -90), Color.GREEN, Color.WHITE, Color.RED, Color.BLUE);
    }

    @Test
    public void decodesUprightByTheExifOrientation() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The picture is 64 x 32, so a quarter turn shows up as a width of 32; scaling without
        // filtering keeps the edges between quarters sharp.
        Bitmap wide = Bitmap.createScaledBitmap(quarters(16), 64, 32, false);
        FileOutputStream out = new FileOutputStream(file);
        wide.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        Bitmap plain = BitmapUtil.getImageOrientation(file.getPath(), null);
        assertEquals(64, plain.getWidth());
        assertCorners(plain, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);

        // In EXIF, orientations 6 and 8 are quarter turns, 3 is a half turn and 2 is a left-right
        // mirror. The corner rows below match the two turns of the first test, the reversed order
        // and the mirror.
        String[] orientations = {"6", "8", "3", "2"};
        int[][] corners = {
                {Color.BLUE, Color.RED, Color.WHITE, Color.GREEN},
                {Color.GREEN, Color.WHITE, Color.RED, Color.BLUE},
                {Color.WHITE, Color.BLUE, Color.GREEN, Color.RED},
                {Color.GREEN, Color.RED, Color.WHITE, Color.BLUE}};
        for (int i = 0; i < orientations.length; i++) {
            // Each pass reopens the file and overwrites the one tag, so every decode sees only
            // that orientation.
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientations[i]);
            exif.saveAttributes();
            Bitmap upright = BitmapUtil.getImageOrientation(file.getPath(), null);
            // Only the quarter turns, the first two entries, swap width and height, giving 32
            // instead of 64.
            assertEquals(i < 2 ? 32 : 64, upright.getWidth());
            assertCorners(upright, corners[i]);
        }

        // A path with no file behind it decodes to null rather than throwing.
        assertNull(BitmapUtil.getImageOrientation(new File(file.getParent(), "missing.jpg").getPath(), null));
    }
}
