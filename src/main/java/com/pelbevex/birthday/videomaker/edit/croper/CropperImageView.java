/*
 * Shows a photo through a single image matrix. center() resets that matrix to a uniform scale,
 * covering the view when fill is set and fitting inside it otherwise, then centres the photo; it
 * runs when the drawable, the view size or the fill mode changes. Touches then build on the same
 * matrix: pinches scale it around the fingers and drags shift it by the movement of the fingers'
 * average point. Because center() starts with setScale, each of those triggers drops any earlier
 * pinch or drag. The GestureCallback must be set before the first touch.
 */
package com.pelbevex.birthday.videomaker.edit.croper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The photo, placed fitted or filling and centred, then moved by dragging and zoomed by
 * pinching.
 */
public class CropperImageView extends ImageView {
    /**
     * Holds both the placement and the gesture changes; each gesture step uses post*, so it acts
     * in view coordinates on top of what came before.
     */
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private GestureCallback mGestureCallback;
    private boolean mFill;
    /**
     * NaN means there is no start point yet, so the next move only records where the fingers are.
     */
    private float mLastX = Float.NaN;
    private float mLastY;

    public CropperImageView(Context context) {
        super(context);
        // With MATRIX the ImageView draws through setImageMatrix instead of fitting the photo
        // itself.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous event, so the steps multiply into the
                // whole pinch, and the focus point under the fingers stays still.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        mGestureCallback = gestureCallback;
    }

    /**
     * Places the photo again, centred, filling the view (true) or fitted inside it (false).
     */
    public void setFill(boolean fill) {
        mFill = fill;
        center();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        center();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the width is 0 and center() returns early, so this call places the photo
        // once the size is known.
        center();
    }

    private void center() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0) return;
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        float sx = getWidth() / dw;
        float sy = getHeight() / dh;
        // For a 1000x500 view and a 2000x2000 photo, sx = 0.5 and sy = 0.25: fill takes 0.5
        // (1000x1000, overflowing vertically), and fit takes 0.25 (500x500).
        float scale = mFill ? Math.max(sx, sy) : Math.min(sx, sy);
        mMatrix.setScale(scale, scale);
        // Continuing the example: fit shifts by (250, 0), fill by (0, -250), which centres the
        // scaled photo either way.
        mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch and a drag can act in the same gesture.
        mScaleDetector.onTouchEvent(event);
        // The photo follows the middle of the fingers; when a finger comes or goes that middle
        // jumps, so the next move only takes it as the new start.
        float x = 0;
        float y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            x += event.getX(i) / event.getPointerCount();
            y += event.getY(i) / event.getPointerCount();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The callback is called without a null check, so it must already be set.
                mGestureCallback.onGestureStarted();
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = Float.NaN;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(mLastX)) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mGestureCallback.onGestureCompleted();
                break;
        }
        // Claiming every event keeps the whole touch sequence coming to this view.
        return true;
    }

    /**
     * Told when a touch on the photo begins and when it ends.
     */
    public interface GestureCallback {
        void onGestureStarted();

        void onGestureCompleted();
    }
}
