/*
 * Writes real clips with ffmpeg into the MyVideo folder and checks StudioVideoActivity's grid.
 * Only the two .mp4 files get cells, the newest comes first, and each cell shows its duration and
 * a blue thumbnail. Tapping a cell opens the preview with that clip's path. After the folder is
 * emptied, the test checks the no-video view and its create button. Native graphics mode lets a
 * thumbnail view be drawn into a bitmap and read pixel by pixel, and DeviceMedia.Retriever is
 * installed as a shadow for the whole class.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceMedia.Retriever.class)
public class StudioVideoActivityTest {

    /**
     * Writes a solid blue 160x160 clip of the given seconds, then sets its last-modified time in
     * ms since the epoch, so the test decides which clip counts as newer.
     */
    private static String video(String name, int seconds, long modified) {
        String path = FileUtil.getMyVideo() + "/" + name;
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "color=c=blue:s=160x160:d=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p", path);
        new File(path).setLastModified(modified);
        return path;
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Whether the cell's picture is blue in the middle, as the videos' frames are.
     */
    private static boolean showsBlue(View cell) {
        View thumb = cell.findViewById(R.id.imgThumb);
        Bitmap picture = Bitmap.createBitmap(thumb.getWidth(), thumb.getHeight(), Bitmap.Config.ARGB_8888);
        thumb.draw(new Canvas(picture));
        // Masking each colour channel with 0x80 keeps only its top bit, so encoded blue still
        // matches. Color.BLUE 0xff0000ff becomes 0xff000080, and a shifted 0xff1d00fe also becomes
        // 0xff000080. The pixel still has to be fully opaque.
        return (picture.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2) & 0xff808080) == (Color.BLUE & 0xff808080);
    }

    @Test
    public void listsTheSavedVideosNewestFirstAndOpensThem() throws Exception {
        // The two clips differ in length and in modified time; zoe.mp4 has the larger time and
        // must be listed first.
        video("anna.mp4", 3, 1000000000000L);
        String newer = video("zoe.mp4", 2, 1600000000000L);
        // A non-video file in the same folder must not get a cell, which is why the grid below
        // must reach exactly two children.
        FileWriter notVideo = new FileWriter(FileUtil.getMyVideo() + "/notes.txt");
        notVideo.write("not a video");
        notVideo.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyStudio).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StudioVideoActivity.class.getName(), open.getComponent().getClassName());

        StudioVideoActivity studio = Robolectric.buildActivity(StudioVideoActivity.class, open).setup().get();
        final RecyclerView grid = studio.findViewById(R.id.recycler_view);
        // The grid fills in from background work, so the test waits until it holds exactly two
        // cells.
        Waits.until("the grid", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        assertEquals("zoe.mp4", text(grid.getChildAt(0), R.id.tvName));
        // Durations read as minutes and two-digit seconds: the 2 s clip shows 0:02 and the 3 s
        // clip shows 0:03.
        assertEquals("0:02", text(grid.getChildAt(0), R.id.tvDuration));
        assertEquals("anna.mp4", text(grid.getChildAt(1), R.id.tvName));
        assertEquals("0:03", text(grid.getChildAt(1), R.id.tvDuration));
        // Thumbnails can arrive after the names and durations, so they get their own wait.
        Waits.until("the videos' frames", 20000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return showsBlue(grid.getChildAt(0)) && showsBlue(grid.getChildAt(1));
            }
        });

        // The first cell is zoe.mp4, and the preview must receive that clip's full path.
        grid.getChildAt(0).performClick();
        Intent preview = shadowOf(studio).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(newer, preview.getStringExtra(Config.SENT_PATH));

        // Once the folder is empty, a newly built studio has nothing to list.
        FileUtil.deleteFileInDir(FileUtil.getMyVideo());
        final StudioVideoActivity empty = Robolectric.buildActivity(StudioVideoActivity.class).setup().get();
        Waits.until("the no-video view", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.findViewById(R.id.ll_no_video).getVisibility() == View.VISIBLE;
            }
        });
        // With no videos the grid is GONE, not just empty, and the create button leads to
        // GalleryActivity.
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_view).getVisibility());
        empty.findViewById(R.id.btn_create).performClick();
        assertEquals(GalleryActivity.class.getName(),
                shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }
}
