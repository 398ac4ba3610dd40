/*
 * Tests MusicActivity's song list, play and pause toggling, and Apply and Back results, using
 * short sine-tone mp3s made by ffmpeg, listed in FakeMediaStore and given their true lengths
 * through DeviceMedia. It also checks PhoneMediaControl's minutes-and-seconds format.
 * MediaController is a singleton shared by both openings of the screen in the first test. tearDown
 * releases its player and then clears its static field, so no state is carried into the next test.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.music.MediaController;
import com.pelbevex.birthday.videomaker.music.PhoneMediaControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /**
     * The controller outlives the test in the sandbox: release its player and forget it.
     */
    @After
    public void tearDown() throws Exception {
        // The player is released before the static field is cleared, so the cleared instance
        // leaves no player running.
        MediaController.getInstance().cleanupPlayer(null, true, true);
        Field instance = MediaController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void addSong(FakeMediaStore store, String title, String artist, int seconds) {
        // The file is named after the title in external storage; -y overwrites one left from an
        // earlier run.
        File file = new File(Environment.getExternalStorageDirectory(), title + ".mp3");
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=" + seconds, file.getPath());
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", file.getName());
        values.put("title", title);
        values.put("artist", artist);
        // The duration column holds the probed length in ms, e.g. 2000 for 2 s, which the list
        // shows as "0:02".
        values.put("duration", DeviceMedia.durationMs(file.getPath()));
        store.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * The controller is returned so the test can take the screen through pause, stop and destroy;
     * the screen is ready once both rows exist.
     */
    private ActivityController<MusicActivity> open() throws Exception {
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        final ListView list = controller.get().findViewById(R.id.recycler_allSongs);
        Waits.until("the songs", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        return controller;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysAndPausesAndApplyReturnsTheChosenSong() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        DeviceMedia.install();
        addSong(store, "Birthday", "Ann", 2);
        addSong(store, "Party", "Bob", 10);
        MusicActivity activity = open().get();
        ListView list = activity.findViewById(R.id.recycler_allSongs);
        View screen = activity.getWindow().getDecorView();
        // Each row shows the length as m:ss, then " | " and the artist.
        assertEquals("0:02 | Ann", text(list.getChildAt(0), R.id.inflate_allsong_textsongArtisName_duration));
        assertEquals("0:10 | Bob", text(list.getChildAt(1), R.id.inflate_allsong_textsongArtisName_duration));
        MediaController player = MediaController.getInstance();

        // Tapping the playing row again pauses it, and the bottom play button toggles the same
        // state, with its label switching between "Pause" and "Play".
        list.getChildAt(0).performClick();
        assertEquals("Birthday", player.getPlayingSongDetail().getTitle());
        assertFalse(player.isAudioPaused());
        assertEquals("Birthday", text(screen, R.id.txt_playesongname));
        assertEquals("Ann", text(screen, R.id.txt_songartistname));
        assertEquals("Pause", text(screen, R.id.bottombar_play));
        list.getChildAt(0).performClick();
        assertTrue(player.isAudioPaused());
        assertEquals("Play", text(screen, R.id.bottombar_play));
        activity.findViewById(R.id.bottombar_play).performClick();
        assertFalse(player.isAudioPaused());
        activity.findViewById(R.id.bottombar_play).performClick();
        assertTrue(player.isAudioPaused());

        // Apply gives RESULT_OK and leaves Birthday as the controller's song.
        activity.findViewById(R.id.btnApply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Birthday.mp3", player.getPlayingSongDetail().getDisplay_name());

        // A second screen on the same controller shows the song still chosen. Playing Party there
        // and then backing out gives CANCELED, and destroying the screen leaves playback paused.
        ActivityController<MusicActivity> again = open();
        assertEquals("Birthday", text(again.get().getWindow().getDecorView(), R.id.txt_playesongname));
        ((ListView) again.get().findViewById(R.id.recycler_allSongs)).getChildAt(1).performClick();
        assertFalse(player.isAudioPaused());
        again.get().onBackPressed();
        again.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again.get()).getResultCode());
        assertTrue(player.isAudioPaused());
    }

    @Test
    public void audioDurationIsMinutesAndPaddedSeconds() {
        // Lengths round to the nearest second: 723000 ms is 723 s, or 12:03; 59500 ms rounds up to
        // 60 s, or 1:00; 1499 ms rounds down to 0:01.
        assertEquals("0:05", PhoneMediaControl.getAudioDuration(5000));
        assertEquals("12:03", PhoneMediaControl.getAudioDuration(723000));
        assertEquals("1:00", PhoneMediaControl.getAudioDuration(59500));
        assertEquals("0:01", PhoneMediaControl.getAudioDuration(1499));
    }
}
