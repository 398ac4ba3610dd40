/*
 * Drives BasePlayer over a real one-second clip made with ffmpeg and checks the playback states it
 * reports to its listener. The listener appends each state to a shared list, and waitFor polls
 * that list until a wanted state shows up, so the list must be cleared between phases. The first
 * phase plays to the end. The second seeks to 400 and prepares again, and expects playback to
 * resume from there.
 */
package com.pelbevex.birthday.videomaker.player;

import android.net.Uri;
import android.os.Environment;

import com.google.android.exoplayer.ExoPlayer;
import com.pelbevex.birthday.videomaker.DeviceMedia;
import com.pelbevex.birthday.videomaker.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BasePlayerTest {

    /**
     * Polls through Waits.until, with a limit of 10000, until the listener has recorded the given
     * state; the message names the state if it never comes.
     */
    private void waitFor(final List<Integer> states, final int state) throws Exception {
        Waits.until("state " + state, 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(state);
            }
        });
    }

    @Test
    public void readyWhenPreparedEndedAtTheEndThenPreparedAgainFromTheSeekPosition() throws Exception {
        DeviceMedia.install();
        String video = Environment.getExternalStorageDirectory() + "/clip.mp4";
        // A one-second 160 x 160 blue H.264 clip written to external storage; its d=1 is the 1000
        // later checked against getDuration.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=blue:s=160x160:d=1",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", video);
        final List<Integer> states = new ArrayList<>();
        BasePlayer player = new BasePlayer(new ExtractorRendererBuilder(RuntimeEnvironment.getApplication(),
                "test", Uri.parse(video)));
        player.addListener(new BasePlayer.Listener() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                // Every state is kept in arrival order, so the later checks see the exact
                // sequence.
                states.add(playbackState);
            }

            @Override
            public void onError(Exception e) {
                // Any player error fails the test at once.
                throw new AssertionError(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            }
        });

        player.prepare();
        player.setPlayWhenReady(true);
        waitFor(states, ExoPlayer.STATE_ENDED);
        // Exactly these three states are expected, so an idle or buffering report between them
        // fails the test.
        assertEquals(Arrays.asList(ExoPlayer.STATE_PREPARING, ExoPlayer.STATE_READY, ExoPlayer.STATE_ENDED), states);
        assertEquals(1000, player.getDuration(), 100);

        // Cleared so the next wait sees only states from the second prepare.
        states.clear();
        // The seek comes before prepare, and the second phase expects playback to start at 400 or
        // later.
        player.seekTo(400);
        player.prepare();
        waitFor(states, ExoPlayer.STATE_READY);
        // playWhenReady is still true from the first phase, so ready here means playing.
        assertTrue(player.getPlayerControl().isPlaying());
        assertTrue(player.getCurrentPosition() >= 400);
        player.release();
    }
}
