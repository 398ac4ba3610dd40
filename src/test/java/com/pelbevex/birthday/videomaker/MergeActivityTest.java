/*
 * Runs the pick, merge and cut flows end to end under Robolectric, with real videos rendered by
 * ffmpeg, FakeMediaStore listing them, and the DeviceMedia retriever shadow reading them. pick
 * goes from the home screen through the gallery to Next. open starts MergeActivity and waits for
 * the clip strip. select and drag set a clip's range through its RangeBar. save, name and saved
 * press Save, answer the name dialog and wait for the preview, returning the saved file's length.
 * Lengths come from ffprobe, so the checks allow a margin of a few hundred ms.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevex.birthday.videomaker.joinandcut.VideoMergeEntity;
import com.pelbevex.birthday.videomaker.joinandcut.rangebar.RangeBar;
import com.pelbevex.birthday.videomaker.player.BasePlayer;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DeviceMedia.Retriever.class)
public class MergeActivityTest {
    /**
     * Paths of the generated 4 s and 3 s videos.
     */
    private String four;
    private String three;

    @Before
    public void setUp() {
        // Installed before any activity opens, so MediaPlayer gets the real lengths.
        DeviceMedia.install();
        // Granting the media permissions lets the gallery query the store without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES",
                "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO");
        FakeMediaStore store = FakeMediaStore.install();
        four = video("four", 4);
        three = video("three", 3);
        // "three" is added later, 200 against 100, so the gallery, newest first, shows it at cell
        // 0 and "four" at cell 1.
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, four, 100);
        store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, three, 200);
    }

    private static String video(String name, int seconds) {
        String path = new File(Environment.getExternalStorageDirectory(), name + ".mp4").getPath();
        // Makes a 320x240, 25 fps test pattern with a sine tone of the same length in yuv420p; -y
        // overwrites a file left from an earlier run.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=size=320x240:rate=25:duration=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-pix_fmt", "yuv420p", path);
        return path;
    }

    /**
     * The home screen's button, the gallery's cells (newest first), Next: the intent it starts.
     */
    private Intent pick(int button, int... cells) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final GridView grid = gallery.findViewById(R.id.gridGallery);
        Waits.until("the videos", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The gallery is ready once both stored videos are listed.
                return grid.getCount() == 2;
            }
        });
        // Pressing Next with nothing picked must only show the pick-video toast and start nothing.
        gallery.findViewById(R.id.btnNext).performClick();
        assertEquals(gallery.getString(R.string.gallery_pick_video), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Cells are clicked in the order given, with a null view and the position as id; the tests
        // below expect that order to carry into the intent.
        for (int cell : cells) {
            grid.performItemClick(null, cell, cell);
        }
        gallery.findViewById(R.id.btnNext).performClick();
        return shadowOf(gallery).getNextStartedActivity();
    }

    private static ArrayList<String> paths(Intent intent) {
        ArrayList<String> paths = new ArrayList<>();
        // The extra is cast to an ArrayList of VideoMergeEntity without a check.
        for (VideoMergeEntity entity : (ArrayList<VideoMergeEntity>) intent.getSerializableExtra(Config.SENT_LIST_VIDEO)) {
            paths.add(entity.getFilePath());
        }
        return paths;
    }

    private static MergeActivity open(Intent intent) throws Exception {
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class, intent).setup().get();
        final View strip = activity.findViewById(R.id.recycler_video_select);
        Waits.until("the clips", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip.getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    /**
     * Drags a thumb of the shown clip's range bar from one time to another, in ms of a clip of
     * the given length.
     */
    private static void drag(MergeActivity activity, long from, long to, long length) {
        RangeBar bar = (RangeBar) ((ViewFlipper) activity.findViewById(R.id.vp_list_ranger_merge)).getCurrentView();
        // Maps ms to x along the whole bar: width 1000 px over 4000 ms gives 0.25 px/ms, so 1000
        // ms is x 250. A drag from 0 grabs the left thumb and a drag from length grabs the right.
        float perMs = bar.getWidth() / (float) length;
        touch(bar, MotionEvent.ACTION_DOWN, from * perMs);
        touch(bar, MotionEvent.ACTION_MOVE, to * perMs);
        touch(bar, MotionEvent.ACTION_UP, to * perMs);
    }

    /**
     * Taps the clip in the strip, once the strip shows it.
     */
    private static void select(MergeActivity activity, final int clip) throws Exception {
        final RecyclerView strip = activity.findViewById(R.id.recycler_video_select);
        Waits.until("the strip", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A view holder exists for a position only once the strip has laid it out.
                return strip.findViewHolderForAdapterPosition(clip) != null;
            }
        });
        strip.findViewHolderForAdapterPosition(clip).itemView.performClick();
    }

    private static void touch(RangeBar bar, int action, float x) {
        // The touch is at y 10 inside the bar, with time 0 for every event.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    private static MaterialDialog name(String name) {
        // Expects the latest dialog to be a MaterialDialog with an input field. It returns the
        // dialog so a caller can check that a new one was shown.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private static long save(MergeActivity activity, String name) throws Exception {
        activity.findViewById(R.id.btnSave).performClick();
        name(name);
        return saved(activity, name);
    }

    /**
     * The length of the video that the preview opens, checked to be saved under the name.
     */
    private static long saved(final MergeActivity activity, String name) throws Exception {
        // A one-slot array lets the anonymous Callable hand the started intent back.
        final Intent[] preview = new Intent[1];
        Waits.until("the saved video", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                preview[0] = shadowOf(activity).getNextStartedActivity();
                return preview[0] != null;
            }
        });
        String path = preview[0].getStringExtra(Config.SENT_PATH);
        // The preview must open the file named after the input, in the app's video folder with
        // .mp4 appended.
        assertEquals(FileUtil.getMyVideo() + "/" + name + ".mp4", path);
        return DeviceMedia.durationMs(path);
    }

    @Test
    public void mergesAndCutsThePickedVideos() throws Exception {
        // Cell 1 ("four") is picked before cell 0 ("three"), so the clips arrive as four, three.
        Intent intent = pick(R.id.btnMergeVideo, 1, 0);
        assertEquals(Arrays.asList(four, three), paths(intent));
        MergeActivity merge = open(intent);
        // Ten frames of the first clip, the last a second before its end; Save on the screen.
        for (int i = 0; i < 10; i++) {
            // Looks up ivFrame00 to ivFrame09 by name on R.id by reflection; %02d gives e.g.
            // "ivFrame07".
            assertNotNull(((ImageView) merge.findViewById(R.id.class.getField(String.format("ivFrame%02d", i)).getInt(null))).getDrawable());
        }
        MediaMetadataRetriever clip = new MediaMetadataRetriever();
        clip.setDataSource(four);
        // 4000 − 1000 ms becomes 3000000 µs; sameAs compares pixels, and both bitmaps come from
        // the same ffmpeg-backed shadow.
        Bitmap last = clip.getFrameAtTime((DeviceMedia.durationMs(four) - 1000) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        assertTrue(last.sameAs(((BitmapDrawable) ((ImageView) merge.findViewById(R.id.ivFrame09)).getDrawable()).getBitmap()));
        View button = merge.findViewById(R.id.btnSave);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // Save must have a height and lie wholly in the window: its top plus its height must not
        // exceed the window's height.
        assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= merge.getWindow().getDecorView().getHeight());
        // 4 s + 3 s = 7000 ms, within 300.
        assertEquals(7000, save(merge, "party"), 300);

        // The first clip trimmed to 1-3 s; a range under a second is refused.
        select(merge, 0);
        long length = DeviceMedia.durationMs(four);
        drag(merge, 0, 1000, length);
        drag(merge, length, 3000, length);
        // The right thumb, now at 3000, is moved to 1500, which would leave 1000–1500, only 500
        // ms; this is refused, so the range stays at 1000–3000.
        drag(merge, 3000, 1500, length);
        assertEquals(merge.getString(R.string.min_duration_cut), ShadowToast.getTextOfLatestToast());
        // A name already used, spaces left out, is asked again.
        merge.findViewById(R.id.btnSave).performClick();
        // "par ty" without its space is "party", the name just saved, so a toast is shown and a
        // new dialog replaces this one.
        MaterialDialog asked = name("par ty");
        assertEquals(merge.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        name("trimmed");
        // 2000 ms trimmed from "four" plus the 3000 ms of "three" gives 5000.
        assertEquals(5000, saved(merge, "trimmed"), 300);

        // Cut takes one video, the last picked, and cuts it to 0.5-2.5 s.
        intent = pick(R.id.btnCutVideo, 0, 1);
        // Cell 0 is "three" and cell 1 is "four"; "four" was picked last.
        assertEquals(Arrays.asList(four), paths(intent));
        MergeActivity cut = open(intent);
        assertEquals(cut.getString(R.string.trim_btn), ((Button) cut.findViewById(R.id.btnSave)).getText().toString());
        drag(cut, 0, 500, length);
        drag(cut, length, 2500, length);
        // 2500 − 500 = 2000 ms.
        assertEquals(2000, save(cut, "cut"), 300);
    }

    @Test
    public void copiesAClipWithItsWholeRangeAndTrimsOneWithAnEndMoved() throws Exception {
        // The intent is built directly, skipping the gallery.
        ArrayList<VideoMergeEntity> videos = new ArrayList<>(Arrays.asList(new VideoMergeEntity(four, four),
                new VideoMergeEntity(three, three)));
        MergeActivity merge = open(new Intent(RuntimeEnvironment.getApplication(), MergeActivity.class)
                .putExtra(Config.SENT_LIST_VIDEO, videos));
        long fourLength = DeviceMedia.durationMs(four);
        long threeLength = DeviceMedia.durationMs(three);
        select(merge, 0);
        // Moving the right thumb to 2500 gives the first clip 0–2500.
        drag(merge, fourLength, 2500, fourLength);
        // The second clip's thumbs go back to its ends.
        select(merge, 1);
        // Each thumb of the second clip is dragged away and back, so its range is again the whole
        // clip, which the test expects to be copied at full length.
        drag(merge, 0, 1000, threeLength);
        drag(merge, 1000, 0, threeLength);
        drag(merge, threeLength, 1500, threeLength);
        drag(merge, 1500, threeLength, threeLength);
        save(merge, "clips");

        List<String> clips = new ArrayList<>();
        // Each line of the loop list file reads file '<path>'; cutting the prefix and the last
        // quote leaves the path, e.g. "file '/a/b.mp4'" gives "/a/b.mp4".
        for (String line : Files.readAllLines(new File(FileUtil.getSlideVideo(), Config.NAME_FILE_LOOP).toPath())) {
            clips.add(line.substring("file '".length(), line.length() - 1));
        }
        assertEquals(2500, DeviceMedia.durationMs(clips.get(0)), 150);
        assertEquals(threeLength, DeviceMedia.durationMs(clips.get(1)), 150);

        // Leaving the screen releases its player.
        Field field = MergeActivity.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        BasePlayer player = (BasePlayer) field.get(merge);
        assertTrue(player.getDuration() > 0);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(merge);
        // A released player is expected to report -1 as its duration.
        assertEquals(-1, player.getDuration());
    }
}
