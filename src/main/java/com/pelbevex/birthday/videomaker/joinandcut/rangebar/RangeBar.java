package com.pelbevex.birthday.videomaker.joinandcut.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelbevex.birthday.videomaker.R;

/**
 * A bar of evenly spaced ticks with two thumbs marking a range of them. A thumb is dragged from
 * tick to tick and never comes closer to the other than MIN_TICKS, so it never passes it.
 */
public class RangeBar extends View {

    /**
     * The fewest ticks a range spans: 10 ticks of 100 ms, the second that min_duration_cut states.
     */
    private static final int MIN_TICKS = 10;

    private final Paint paint = new Paint();
    private final int thumbColor;
    private final float thumbWidth;
    private int barColor = Color.GRAY;
    private int connectingLineColor = Color.YELLOW;
    private int tickCount = 2;
    private int leftIndex = 0;
    private int rightIndex = 1;
    private boolean draggingLeft;
    private boolean warned;
    private OnRangeBarChangeListener listener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbColor = ContextCompat.getColor(context, R.color.colorAccent);
        thumbWidth = 4 * getResources().getDisplayMetrics().density;
    }

    /**
     * The number of ticks; the thumbs go to the first and the last.
     */
    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        leftIndex = 0;
        // With fewer than MIN_TICKS + 1 ticks, the starting range is already too short, so every
        // move is refused.
        rightIndex = tickCount - 1;
        invalidate();
    }

    /**
     * The colour of the range between the thumbs.
     */
    public void setConnectingLineColor(int color) {
        connectingLineColor = color;
        invalidate();
    }

    /**
     * The colour of the bar outside the range.
     */
    public void setBarColor(int color) {
        barColor = color;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    private float tickX(int index) {
        // Ticks run from 0 to the full width; 11 ticks on 500 px are 50 px apart, the last at 500.
        return index * getWidth() / (float) (tickCount - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = tickX(leftIndex);
        float right = tickX(rightIndex);
        paint.setColor(barColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(connectingLineColor);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(thumbColor);
        // Both thumbs are drawn inside the range, so the right one ends on its tick.
        canvas.drawRect(left, 0, left + thumbWidth, getHeight(), paint);
        canvas.drawRect(right - thumbWidth, 0, right, getHeight(), paint);
    }

    /**
     * A touch takes the nearer thumb, which then follows the finger to the nearest tick; letting
     * go reports the range.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // On a tie the right thumb is taken.
                draggingLeft = Math.abs(event.getX() - tickX(leftIndex)) < Math.abs(event.getX() - tickX(rightIndex));
                warned = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // tickX(1) is the spacing, so this rounds to the nearest tick, clamped to the bar.
                // x 130 with 50 px spacing gives tick 3.
                int index = Math.max(0, Math.min(tickCount - 1, Math.round(event.getX() / tickX(1))));
                // Only the dragged thumb gets the new index; the other keeps its own.
                moveThumb(draggingLeft ? index : leftIndex, draggingLeft ? rightIndex : index);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reported on every release, even when no thumb moved. The listener must be set
                // before the first touch.
                listener.onIndexChangeListener(this, leftIndex, rightIndex);
                return true;
            default:
                return false;
        }
    }

    /**
     * A range shorter than MIN_TICKS is refused, with one warning per drag.
     */
    private void moveThumb(int left, int right) {
        // A finger resting within one tick changes nothing, so it neither warns nor reports again.
        if (left == leftIndex && right == rightIndex) {
            return;
        }
        // With left at 5, right 14 is refused and right 15 is kept.
        if (right - left < MIN_TICKS) {
            if (!warned) {
                warned = true;
                listener.onWarning();
            }
            return;
        }
        leftIndex = left;
        rightIndex = right;
        invalidate();
        listener.onMove(this, left, right);
    }

    public interface OnRangeBarChangeListener {
        /**
         * A thumb was let go.
         */
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        /**
         * A thumb moved to another tick.
         */
        void onMove(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);

        /**
         * A move would have made the range shorter than the minimum.
         */
        void onWarning();
    }
}
