/*
 * Holds the colours and the picked colour, paints one equal-width band per colour in onDraw, and
 * maps the point where the finger lifts back to a band.
 */
package com.pelbevex.birthday.videomaker.edit.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of colours side by side; a touch picks the colour under it. The picked colour is drawn
 * the full height, the others with a margin above and below.
 */
public class LineColorPicker extends View {
    private final Paint mPaint = new Paint();
    private int[] mColors = new int[0];
    private int mSelectedColor;
    private OnColorChangedListener mListener;

    public LineColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setSelectedColor(int color) {
        mSelectedColor = color;
        invalidate();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bands share the width evenly, and the margin is a fifth of the height, so a view 50
        // px high gives 10 px insets.
        float cell = (float) getWidth() / mColors.length;
        int margin = getHeight() / 5;
        for (int i = 0; i < mColors.length; i++) {
            // Colours are compared by value, so every band with the picked colour is drawn at full
            // height.
            int inset = mColors[i] == mSelectedColor ? 0 : margin;
            mPaint.setColor(mColors[i]);
            canvas.drawRect(i * cell, inset, (i + 1) * cell, getHeight() - inset, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The index is x times the colour count over the width, clamped to the first and last
            // band; x = 250 in a 500 px view with 10 colours gives band 5.
            int index = (int) (event.getX() * mColors.length / getWidth());
            setSelectedColor(mColors[Math.max(0, Math.min(mColors.length - 1, index))]);
            mListener.onColorChanged(mSelectedColor);
        }
        // Returns true for every event, so the view keeps receiving the gesture through to the
        // lift.
        return true;
    }
}
