/*
 * Runs VideoMakerActivity end to end on real media made by ffmpeg. Photos in the input folder
 * become a slide video, the frame and effect lists load from ContentServer, songs are registered
 * in FakeMediaStore and come back as MusicActivity's result, and saving opens the preview with the
 * new file's path. setUp starts the server and installs the fakes before any activity exists.
 * tearDown stops the server and nulls MediaController's static instance by reflection, so one
 * test's player and playlist do not carry into the next. Every wait allows 60 s because encoding
 * runs in the background.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevex.birthday.videomaker.dialog.ConfirmDialogAds;
import com.pelbevex.birthday.videomaker.music.MediaController;
import com.pelbevex.birthday.videomaker.music.SongDetail;
import com.pelbevex.birthday.videomaker.player.BeePlayerController;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceMedia.Retriever.class)
public class VideoMakerActivityTest {
    private VideoMakerActivity activity;
    /**
     * The hidden temporary files that the activity writes: slide is the video made from the
     * photos, and audio is that video with the song laid under it. playing() is compared with them
     * to tell which one the player holds.
     */
    private String slide;
    private String audio;
    private FakeMediaStore store;

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        DeviceMedia.install();
        store = FakeMediaStore.install();
        slide = FileUtil.getSlideVideo() + "/.slide_video_tmp.mp4";
        audio = FileUtil.getSlideVideo() + "/.audio_video_tmp.mp4";
    }

    @After
    public void tearDown() throws Exception {
        ContentServer.stop();
        // The player is released before the singleton is dropped, so no playback outlives the
        // test.
        MediaController.getInstance().cleanupPlayer(null, true, true);
        Field instance = MediaController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A static field is set with a null target, which leaves the next test without this test's
        // controller.
        instance.set(null, null);
    }

    private void waitFor(String what, Callable<Boolean> condition) throws Exception {
        Waits.until(what, 60000, condition);
    }

    /**
     * Photos of the given colours in the input folder, each shown the seconds; waits for the slide
     * video to play.
     */
    private void open(float seconds, String... colours) throws Exception {
        // Each colour becomes one 480x360 jpg named by its index with a leading dot (.0.jpg,
        // .1.jpg, …), so the photos keep the order of the arguments.
        for (int i = 0; i < colours.length; i++) {
            DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=" + colours[i] + ":s=480x360",
                    "-frames:v", "1", FileUtil.getImageInput() + "/." + i + ".jpg");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class)
                .putExtra(SortAndEditActivity.SENT_DURATION, seconds);
        activity = Robolectric.buildActivity(VideoMakerActivity.class, intent).setup().get();
        waitFor("the slide video", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // mPlayer is checked first because playing() dereferences it; the wait ends once
                // the player holds the slide file.
                return activity.mPlayer != null && playing().equals(slide);
            }
        });
    }

    /**
     * contentUri is private in BeePlayerController, so reflection reads which file the player was
     * given.
     */
    private String playing() throws Exception {
        Field uri = BeePlayerController.class.getDeclaredField("contentUri");
        uri.setAccessible(true);
        return uri.get(activity.mPlayer).toString();
    }

    /**
     * Three children count as a loaded list: choose taps the child at index 1, and the effect test
     * later taps index 0.
     */
    private RecyclerView waitForList(int id) throws Exception {
        final RecyclerView list = activity.findViewById(id);
        waitFor("the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        return list;
    }

    /**
     * Taps the list's first frame or effect and waits for it over the video.
     */
    private void choose(int listId) throws Exception {
        waitForList(listId).getChildAt(1).performClick();
        // The border view starts with no drawable, so its drawable appearing shows that the chosen
        // item is now over the video.
        final ImageView border = activity.findViewById(R.id.iv_video_border);
        waitFor("the frame", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return border.getDrawable() != null;
            }
        });
    }

    /**
     * The dialog is returned so that a caller can check whether it is still the latest one after a
     * name is refused.
     */
    private Dialog enterName(String name) {
        activity.findViewById(R.id.btnSave).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    /**
     * Saves under the name and returns the path that the preview is opened with.
     */
    private String save(String name) throws Exception {
        enterName(name);
        waitFor("the preview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        // Config here is the app's own util class, written in full because the name Config is
        // taken by the imported Robolectric annotation.
        return preview.getStringExtra(com.pelbevex.birthday.videomaker.ultil.Config.SENT_PATH);
    }

    /**
     * Allows a difference of 16 in each of red, green and blue and ignores alpha, because JPEG and
     * H.264 shift colours slightly.
     */
    private static void assertNear(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 16);
        assertEquals(Color.green(expected), Color.green(actual), 16);
        assertEquals(Color.blue(expected), Color.blue(actual), 16);
    }

    @Test
    public void makesTheSlideshowShowsAFrameAndSavesItDrawnIn() throws Exception {
        open(4, "white", "blue");
        // Two photos at 4 s each give an 8 s video within 0.1 s, and the output is a 720x720
        // square even though the photos are 480x360.
        assertEquals(8, Double.parseDouble(DeviceMedia.probe(slide, "format=duration").get(0)), 0.1);
        assertEquals(Collections.singletonList("720,720"), DeviceMedia.probe(slide, "stream=width,height"));
        MediaMetadataRetriever slides = new MediaMetadataRetriever();
        slides.setDataSource(slide);
        // Frames at 2 s and 6 s fall in the first (0–4 s) and second (4–8 s) photo's span, and
        // (360, 360) is the centre of the 720x720 frame.
        assertNear(Color.WHITE, slides.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST).getPixel(360, 360));
        assertNear(Color.BLUE, slides.getFrameAtTime(6000000, MediaMetadataRetriever.OPTION_CLOSEST).getPixel(360, 360));
        choose(R.id.recycler_frame_video);
        // The frame image that the activity wrote into the border folder; one of its pixels is
        // compared with the saved video below.
        Bitmap frame = BitmapFactory.decodeFile(new File(FileUtil.getImageBorder()).listFiles()[0].getPath());

        String saved = save("party");
        assertEquals(FileUtil.getMyVideo() + "/party.mp4", saved);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(saved);
        Bitmap picture = retriever.getFrameAtTime();
        // The corner pixel must match the frame image while the centre still shows the first white
        // photo, so the frame is drawn into the saved file rather than only shown over the player.
        assertNear(frame.getPixel(5, 5), picture.getPixel(5, 5));
        assertNear(Color.WHITE, picture.getPixel(360, 360));

        // A second save as party finds the name taken: a toast says so and a new name dialog
        // replaces the one just used.
        Dialog asked = enterName("party");
        assertEquals(activity.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        assertNotSame(asked, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void retriesTheListsOnlineAndSavesACopyWithoutOverlay() throws Exception {
        // The server is down before the activity opens, so the frame list cannot load and the
        // retry view shows.
        ContentServer.stop();
        open(2, "white");
        assertEquals(2, Double.parseDouble(DeviceMedia.probe(slide, "format=duration").get(0)), 0.1);
        View retry = activity.findViewById(R.id.tvCheckData);
        assertEquals(View.VISIBLE, retry.getVisibility());
        ContentServer.start();
        // With the server back, a tap on retry loads the frame list and hides the retry view.
        retry.performClick();
        waitForList(R.id.recycler_frame_video);
        assertEquals(View.GONE, retry.getVisibility());

        ((TabLayout) activity.findViewById(R.id.tabsToolsMenu)).getTabAt(2).select();
        // On the third tab, choose applies an effect and index 0 is then tapped. The saved file
        // matches the slide video byte for byte, so index 0 leaves no overlay.
        choose(R.id.recycler_filter_video);
        ((RecyclerView) activity.findViewById(R.id.recycler_filter_video)).getChildAt(0).performClick();
        // An empty name makes the activity choose a file name that starts with app_name.
        String saved = save("");
        assertTrue(new File(saved).getName().startsWith(activity.getString(R.string.app_name)));
        assertArrayEquals(Files.readAllBytes(new File(slide).toPath()), Files.readAllBytes(new File(saved).toPath()));
        // Back brings up ConfirmDialogAds with its no button hidden.
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialogAds);
        assertEquals(View.GONE, confirm.findViewById(R.id.btnNo).getVisibility());
    }

    /**
     * Picks the song file, said to last the ms, as MusicActivity does.
     */
    private void pick(String path, long ms) throws Exception {
        // parseId takes the numeric id from the URI that FakeMediaStore returns for the added
        // audio file.
        long id = ContentUris.parseId(store.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path, 0));
        SongDetail song = new SongDetail(id, "Song", "Ann", new File(path).getName(), String.valueOf(ms), path);
        // The song goes into MediaController's playlist as MusicActivity would put it there, so
        // the empty RESULT_OK intent below is enough to hand the pick back.
        MediaController.getInstance().setPlaylist(null, song, 0, -1);
        activity.findViewById(R.id.rlAddMusic).performClick();
        Intent music = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        shadowOf(activity).receiveResult(music, Activity.RESULT_OK, new Intent());
    }

    /**
     * Picks a song of the given length and waits for it under the video.
     */
    private String pickSong(int seconds) throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/song" + seconds + ".mp3";
        // A sine tone of the given seconds; ffmpeg picks mp3 from the file extension.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=" + seconds, path);
        // The length is measured from the file, so the activity is told the real milliseconds.
        pick(path, DeviceMedia.durationMs(path));
        waitFor("the song", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The player switching to the audio file shows that the merge has finished.
                return playing().equals(audio);
            }
        });
        return path;
    }

    /**
     * A 1 s song named without an extension, so that its loop gets no file type and fails.
     */
    private static String songWithoutExtension() {
        String path = Environment.getExternalStorageDirectory() + "/tune";
        // -f mp3 is needed because a path without an extension gives ffmpeg no format to infer.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=duration=1", "-f", "mp3", path);
        return path;
    }

    private void waitForToast(final String text) throws Exception {
        waitFor(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void deleteSong() throws Exception {
        activity.findViewById(R.id.btnDeleteMusic).performClick();
        // Deleting the song puts the player back on the silent slide video.
        assertEquals(slide, playing());
    }

    /**
     * The probe gives one line per stream, video then audio; the substring drops the six
     * characters of "audio,", so "audio,6.0" gives 6.0.
     */
    private static double soundSeconds(String path) {
        String sound = DeviceMedia.probe(path, "stream=codec_type,duration").get(1);
        assertTrue(sound.startsWith("audio,"));
        return Double.parseDouble(sound.substring(6));
    }

    @Test
    public void laysTheSongUnderTheWholeVideoAndSavesItsSound() throws Exception {
        // Three photos at 2 s give a video of about 6 s.
        open(2, "white", "white", "white");
        double video = DeviceMedia.durationMs(slide) / 1000.0;
        pickSong(2);
        assertEquals("Song", ((TextView) activity.findViewById(R.id.txt_playesongname)).getText().toString());
        // The 2 s song is stretched to the full video length.
        assertEquals(video, soundSeconds(audio), 0.1);
        // The sound is measured from 5 s on, past the song's own 2 s; -91 dB is what volumedetect
        // reports for all-zero samples, so the song must repeat.
        String end = DeviceMedia.run("ffmpeg", "-ss", "5", "-i", audio, "-af", "volumedetect", "-f", "null", "-");
        assertFalse(end.contains("max_volume: -91"));
        deleteSong();

        // A 10 s song is cut down to the video length, both in the working file and in the saved
        // one.
        pickSong(10);
        assertEquals(video, soundSeconds(audio), 0.1);
        assertEquals(video, soundSeconds(save("song")), 0.1);
    }

    @Test
    public void loopsOnlyASongShorterThanTheVideo() throws Exception {
        open(2, "white", "white", "white");
        // The concat list for looping, which is only written when a song is shorter than the
        // video.
        File list = new File(FileUtil.getSlideVideo(), com.pelbevex.birthday.videomaker.ultil.Config.NAME_FILE_LOOP);
        pickSong(10);
        assertFalse(list.exists());
        deleteSong();

        String song = pickSong(2);
        // A 2 s song under a 6 s video is listed three times, each line in ffmpeg's file '<path>'
        // form.
        assertEquals(Collections.nCopies(3, "file '" + song + "'"), Files.readAllLines(list.toPath()));
        // The intermediate .mergefile.mp3 is not left in MyVideo.
        assertFalse(new File(FileUtil.getMyVideo(), ".mergefile.mp3").exists());
    }

    @Test
    public void aSongThatCanNotBeLaidUnderLeavesTheScreenAndSavesTheSilentVideo() throws Exception {
        open(2, "white", "white", "white");
        // The 1000 ms claimed matches the 1 s tone; because the file has no extension, the loop
        // fails.
        pick(songWithoutExtension(), 1000);
        waitForToast("Merge video fail");
        // The latest dialog must be closed after the failure, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Saving then writes the silent slide video byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(slide).toPath()), Files.readAllBytes(new File(save("quiet")).toPath()));
    }

    @Test
    public void deletesTheSongWhenTheSlideshowFailed() throws Exception {
        // No photos in the input folder.
        activity = Robolectric.buildActivity(VideoMakerActivity.class).setup().get();
        // With no photos the slide video fails, and the song merge that follows fails as well.
        waitForToast("Create slide video failure");
        pick(songWithoutExtension(), 1000);
        waitForToast("Add audio to video failure");
        activity.findViewById(R.id.btnDeleteMusic).performClick();
        // Deleting the song still brings back btnMusicChange, even though no slide video exists to
        // fall back to.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnMusicChange).getVisibility());
    }
}
