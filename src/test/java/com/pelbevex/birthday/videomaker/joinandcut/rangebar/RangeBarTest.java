package com.pelbevex.birthday.videomaker.joinandcut.rangebar;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.pelbevex.birthday.videomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RangeBarTest {

    private static void touch(RangeBar bar, int action, float x) {
        // y = 20 is the vertical middle of the 40 px bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void thumbsFollowTicksKeepTheMinimumAndReportOnRelease() {
        RangeBar bar = (RangeBar) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.item_ranger_bar, null);
        // The exact 1000 px width puts the 101 ticks 10 px apart.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 1000, 40);
        // 101 ticks, one every 10 px: a 10 s clip in ticks of 100 ms.
        bar.setTickCount(101);
        final List<String> events = new ArrayList<>();
        bar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(RangeBar rangeBar, int left, int right) {
                events.add("index " + left + " " + right);
            }

            @Override
            public void onMove(RangeBar rangeBar, int left, int right) {
                events.add("move " + left + " " + right);
            }

            @Override
            public void onWarning() {
                events.add("warning");
            }
        });

        // The left thumb goes to the nearest tick, then stops short of 5 ticks and of crossing.
        touch(bar, MotionEvent.ACTION_DOWN, 30);
        // 204 rounds to tick 20 and reports "move 20 100".
        touch(bar, MotionEvent.ACTION_MOVE, 204);
        // Tick 95 would be 5 ticks from the right thumb, so this reports "warning" and the thumb
        // stays put.
        touch(bar, MotionEvent.ACTION_MOVE, 950);
        // This is past the bar's end, so nothing is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 1200);
        // Release reports the final indices once: "index 20 100".
        touch(bar, MotionEvent.ACTION_UP, 1200);
        // The right thumb can't pass the left one, but may come to exactly 10 ticks from it.
        touch(bar, MotionEvent.ACTION_DOWN, 990);
        // This is left of the left thumb, so it reports "warning" and nothing moves.
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        // Tick 30 is exactly 10 ticks from 20, so this reports "move 20 30".
        touch(bar, MotionEvent.ACTION_MOVE, 296);
        // Tick 29 would be only 9 ticks apart, so nothing is reported.
        touch(bar, MotionEvent.ACTION_MOVE, 288);
        touch(bar, MotionEvent.ACTION_UP, 288);
        // A touch left of the bar takes the nearer (left) thumb to the first tick.
        touch(bar, MotionEvent.ACTION_DOWN, -20);
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        touch(bar, MotionEvent.ACTION_UP, -50);

        // The whole sequence, in order, is the contract. The event count matters as much as the
        // values.
        assertEquals(Arrays.asList("move 20 100", "warning", "index 20 100",
                "warning", "move 20 30", "index 20 30",
                "move 0 30", "index 0 30"), events);
    }
}
