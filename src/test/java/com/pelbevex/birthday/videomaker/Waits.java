package com.pelbevex.birthday.videomaker;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the main looper run, in steps of simulated time, while background work (network, ffmpeg)
 * goes on, until a condition holds.
 */
public class Waits {

    public static void until(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        // The deadline is measured in wall-clock time because ffmpeg and network threads do not
        // follow simulated time.
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // This advances simulated time so posted and delayed main-thread work runs. The real
            // sleep gives background threads a chance to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
