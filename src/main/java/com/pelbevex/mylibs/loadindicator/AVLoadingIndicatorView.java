/*
 * Draws white dots spaced evenly across the width, each pulsing in size. The view redraws itself
 * every animation frame while it is visible.
 */
package com.pelbevex.mylibs.loadindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots that pulse one after another while something loads. The indicator id sets how
 * many dots there are (three at least).
 */
public class AVLoadingIndicatorView extends View {
    private static final long PERIOD_MS = 900;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mIndicatorId = 0;

    public AVLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFFFFF);
    }

    public void setmIndicatorId(int indicatorId) {
        mIndicatorId = indicatorId;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Values below 3, including the default 0, still give three dots.
        int count = Math.max(3, mIndicatorId);
        float step = getWidth() / (float) count;
        // For example, a 300x60 view with 3 dots gives step 100 and radius min(100, 60) / 2 * 0.8
        // = 24.
        float maxRadius = Math.min(step, getHeight()) / 2f * 0.8f;
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            // Each dot is offset by PERIOD_MS / count, which is 300 ms for 3 dots, so the dots
            // peak in turn.
            float phase = ((now + i * PERIOD_MS / count) % PERIOD_MS) / (float) PERIOD_MS;
            // |sin(pi*phase)| gives scale 0.4 at phase 0 and 1.0 at phase 0.5: one pulse per 900
            // ms.
            float scale = 0.4f + 0.6f * (float) Math.abs(Math.sin(Math.PI * phase));
            canvas.drawCircle(step * i + step / 2f, getHeight() / 2f, maxRadius * scale, paint);
        }
        if (getVisibility() == VISIBLE) {
            // A view that isn't visible stops the loop until something invalidates it again.
            postInvalidateOnAnimation();
        }
    }
}
