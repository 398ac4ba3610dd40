/*
 * Drives PreviewVideoActivity under Robolectric with a real two-second clip that ffmpeg writes
 * into the MyVideo folder. setUp makes the clip, opens the activity with its path under
 * Config.SENT_PATH and keeps the activity's shadow, so click can tap a view and read back the
 * intent that the tap started. One test waits for the duration bar to start and then to advance,
 * pauses with a tap on the surface and reads the saved-in label. The other test checks where each
 * share button leads, including a device where nothing can take the intent.
 */
package com.pelbevex.birthday.videomaker;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    /**
     * setUp builds a new activity before each test; shadow is its Robolectric shadow and records
     * every intent the activity starts.
     */
    private PreviewVideoActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        DeviceMedia.install();
        String video = FileUtil.getMyVideo() + "/party.mp4";
        // -y overwrites a clip left by an earlier run; the lavfi source gives 2 s of solid red at
        // 240x240, encoded as H.264 in yuv420p so that common decoders can play it.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=red:s=240x240:d=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", video);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra(Config.SENT_PATH, video);
        // setup() takes the activity through create, start and resume, so playback can begin
        // before any test body runs.
        activity = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup().get();
        shadow = shadowOf(activity);
    }

    /**
     * getNextStartedActivity pops the oldest recorded start and returns null when none is left, so
     * each call sees only the intent that this click added.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadow.getNextStartedActivity();
    }

    @Test
    public void playsTheVideoAndNamesItsFolder() throws Exception {
        final ProgressBar progress = activity.findViewById(R.id.progressBarDuration);
        // Playback runs on real time while Waits idles the main looper, so the test polls for up
        // to 10 s instead of asserting at once.
        Waits.until("playback", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getProgress() > 0;
            }
        });
        // A progress above zero only shows that playback began; comparing later values with this
        // snapshot shows that the bar keeps moving.
        final int first = progress.getProgress();
        Waits.until("the progress to move", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return progress.getProgress() > first;
            }
        });
        View paused = activity.findViewById(R.id.iv_play_status);
        // The pause icon stays hidden while the clip plays, and a tap on the surface pauses it and
        // shows the icon.
        assertEquals(View.INVISIBLE, paused.getVisibility());
        activity.findViewById(R.id.surfaceView).performClick();
        assertEquals(View.VISIBLE, paused.getVisibility());

        TextView path = activity.findViewById(R.id.tvPath);
        // The label names the folder, ending in a slash, and leaves out the file name party.mp4.
        assertEquals("Saved in: /BirthdayVideoMaker/MyVideo/", path.getText().toString());
    }

    @Test
    public void sharesToTheAppOrItsStorePageOrAnyApp() throws Exception {
        Intent youtube = click(R.id.btnShareYoutube);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("market://details?id=com.google.android.youtube", youtube.getDataString());

        ComponentName facebook = new ComponentName(Config.FACE, Config.FACE + ".ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        IntentFilter sharesVideos = new IntentFilter(Intent.ACTION_SEND);
        sharesVideos.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, sharesVideos);
        assertEquals(facebook, click(R.id.btnShareFace).getComponent());

        Intent chooser = click(R.id.btnShareMore);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.pelbevex.birthday.videomaker.provider/videos/MyVideo/party.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getPackageName()));

        // With no store on the device either, the tap leaves the screen as it is.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, a start that no activity can handle throws instead of being
        // recorded. A null here means that the click did not throw and that nothing was started.
        assertNull(click(R.id.btnShareYoutube));
    }
}
