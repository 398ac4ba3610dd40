/*
 * Overlay that paints two vertical and two horizontal white lines, 2 pixels wide, at one and two
 * thirds of its width and height; setShowGrid switches them on or off and invalidate schedules the
 * redraw.
 */
package com.pelbevex.birthday.videomaker.edit.croper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Lines dividing the view in thirds, drawn while the grid is shown.
 */
public class CropperGridView extends View {
    private final Paint mPaint = new Paint();
    private boolean mShowGrid;

    public CropperGridView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
    }

    public void setShowGrid(boolean showGrid) {
        mShowGrid = showGrid;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While hidden nothing is painted, so the view stays transparent over the photo.
        if (!mShowGrid) return;
        for (int i = 1; i < 3; i++) {
            // For a width of 300 this gives x = 100, then 200.
            float x = getWidth() * i / 3f;
            float y = getHeight() * i / 3f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
            canvas.drawLine(0, y, getWidth(), y, mPaint);
        }
    }
}
