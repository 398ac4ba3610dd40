package com.pelbevex.birthday.videomaker.ultil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.util.Log;

import com.pelbevex.mylibs.ConfigLibs;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes, scales, turns, flips, repeats and saves the bitmaps of the photo editor and the video
 * maker.
 */
public class BitmapUtil {
    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Decodes the file as it is stored. Null when it cannot be decoded.
     */
    public static Bitmap decodePath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file upright, as its EXIF orientation says it is to be seen. Null when the file
     * cannot be decoded.
     */
    public static Bitmap getImageOrientation(String path, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return null;
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        return transform(bitmap, matrix);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Same as scaleBitmap(), with the height given first.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int height, int width) {
        return scaleBitmap(bitmap, width, height);
    }

    /**
     * Shrinks both sides by the factor (at least one pixel each). Null gives null.
     */
    public static Bitmap getScaleBitmap(Bitmap bitmap, int factor) {
        if (bitmap == null) return null;
        return scaleBitmap(bitmap, Math.max(1, bitmap.getWidth() / factor), Math.max(1, bitmap.getHeight() / factor));
    }

    /**
     * Scales so that the longer side is maxSide, keeping the proportions.
     */
    public static Bitmap resampleImage(Bitmap bitmap, int maxSide) {
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /**
     * The centre square of the bitmap, its side the shorter side.
     */
    public static Bitmap getSquareBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Turns clockwise by the degrees (negative turns left).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return transform(bitmap, matrix);
    }

    /**
     * Mirrors left to right.
     */
    public static Bitmap flipVBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(-1, 1);
        return transform(bitmap, matrix);
    }

    /**
     * Turns upside down.
     */
    public static Bitmap flipHBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.setScale(1, -1);
        return transform(bitmap, matrix);
    }

    private static Bitmap transform(Bitmap bitmap, Matrix matrix) {
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The tile repeated over a square as wide as the screen, each copy at its own size.
     */
    public static Bitmap repeatBitmap(Bitmap tile) {
        Bitmap square = Bitmap.createBitmap(ConfigLibs.SCREENWIDTH, ConfigLibs.SCREENWIDTH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(square).drawPaint(paint);
        return square;
    }

    /**
     * Writes the bitmap as a JPEG of the best quality.
     */
    public static void saveBitmapToLocal(String path, Bitmap bitmap) {
        save(bitmap, path, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Writes the bitmap as a PNG, which keeps every pixel and the transparency.
     */
    public static void saveBitmapNoCompression(Bitmap bitmap, String path) {
        save(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
        }
    }
}
