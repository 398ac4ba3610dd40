/*
 * Robolectric tests of the photo-to-video flow: picking in the gallery, reordering, deleting and
 * editing in the sort screen, choosing a duration, and the slide video the maker renders. Helpers
 * write solid-colour photos to storage, drive the grid with raw touch events and poll with Waits
 * until a cell count or colour appears. Colours go through the mask 0xff808080, which keeps alpha
 * and the top bit of each channel, so JPEG noise doesn't break a match. The second test covers
 * cell reuse while a big picture loads, ids across a reorder, delete mode after each deletion, and
 * Next with no photo.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.dragdrop.DynamicPreviewAdapter;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = DeviceMedia.Retriever.class)
public class CreateVideoTest {

    /**
     * A .png path is written as PNG and any other path as JPEG at quality 90. The path is returned
     * so calls can be used inline.
     */
    private static String photo(String path, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return path;
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /**
     * Advances the paused main looper's clock and runs whatever falls due, such as long-press
     * timers and posted loads.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls for up to 10 s until the grid has exactly count child views.
     */
    private static void waitCells(final GridView grid, final int count) throws Exception {
        Waits.until("the cells", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == count;
            }
        });
    }

    private static void waitColor(final GridView grid, final int position, final int color) throws Exception {
        Waits.until("the colour", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Object picture = ((ImageView) grid.getChildAt(position).findViewById(R.id.item_img)).getDrawable();
                if (!(picture instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap bitmap = ((BitmapDrawable) picture).getBitmap();
                // Checks the centre pixel. RED 0xffff0000 masks to 0xff800000, as does a JPEG
                // pixel of 0xfffa0306, while GREEN masks to 0xff008000.
                return (bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xff808080) == (color & 0xff808080);
            }
        });
    }

    private static SortAndEditActivity openSort(Intent intent) throws Exception {
        // visible() attaches the window so the grid lays out its cells. The count to wait for is
        // the number of paths in the intent.
        SortAndEditActivity activity = Robolectric.buildActivity(SortAndEditActivity.class, intent).setup().visible().get();
        waitCells((GridView) activity.findViewById(R.id.gridPhotos), intent.getStringArrayListExtra(SortAndEditActivity.SENT_LIST_PHOTO).size());
        return activity;
    }

    private static void touch(GridView grid, long down, int action, int cell) {
        View at = grid.getChildAt(cell);
        // Every event of one gesture shares the down time and hits the cell's centre; each is
        // followed by 100 ms of looper time.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0));
        idle(100);
    }

    private static int badge(GridView grid) {
        // The first cell's delete badge tells whether delete mode is on.
        return grid.getChildAt(0).findViewById(R.id.imgeDelDrop).getVisibility();
    }

    @Test
    public void picksSortsDeletesEditsAndTimesThePhotos() throws Exception {
        FakeMediaStore store = FakeMediaStore.install();
        String dir = Environment.getExternalStorageDirectory() + "/";
        String[] phone = {photo(dir + "red.jpg", 300, 200, Color.RED), photo(dir + "green.jpg", 200, 300, Color.GREEN),
                photo(dir + "blue.png", 240, 240, Color.BLUE)};
        // The original bytes are kept to prove at the end that the phone's files were never
        // changed.
        byte[][] originals = new byte[3][];
        for (int i = 0; i < 3; i++) {
            originals[i] = bytes(phone[i]);
            store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, phone[i], i);
        }

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().visible().get();
        GridView photos = gallery.findViewById(R.id.gridGallery);
        waitCells(photos, 3);
        gallery.findViewById(R.id.btnNext).performClick();
        // Next with nothing picked shows a toast and starts no activity.
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // Newest first: blue, green, red; picked red, blue, then green.
        for (int position : new int[]{2, 0, 0, 0, 1}) {
            // Five clicks on three photos, yet the title and the intent below expect three photos,
            // so the repeated clicks on blue add no duplicate.
            photos.performItemClick(photos.getChildAt(position), position, position);
        }
        assertEquals("3 selected", gallery.getSupportActionBar().getTitle().toString());
        gallery.findViewById(R.id.btnNext).performClick();
        Intent toSort = shadowOf(gallery).getNextStartedActivity();
        assertEquals(SortAndEditActivity.class.getName(), toSort.getComponent().getClassName());
        // phone holds red, green and blue, so this order is red, blue, green.
        assertEquals(Arrays.asList(phone[0], phone[2], phone[1]), toSort.getStringArrayListExtra(SortAndEditActivity.SENT_LIST_PHOTO));

        final SortAndEditActivity sort = openSort(toSort);
        GridView grid = sort.findViewById(R.id.gridPhotos);
        // The asserts below read this list after each drag and deletion; copies keeps the order
        // from before the drag.
        List<String> paths = ((DynamicPreviewAdapter) grid.getAdapter()).getPathList();
        List<String> copies = new ArrayList<>(paths);
        // Long press the third, then drag it over the second to the first.
        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, 2);
        // One second of looper time with the finger down fires the long press that starts the
        // drag.
        idle(1000);
        touch(grid, down, MotionEvent.ACTION_MOVE, 1);
        touch(grid, down, MotionEvent.ACTION_MOVE, 0);
        touch(grid, down, MotionEvent.ACTION_UP, 0);
        // Dragging the third cell to the front shifts the others right: [a, b, c] becomes [c, a,
        // b].
        assertEquals(Arrays.asList(copies.get(2), copies.get(0), copies.get(1)), paths);
        // copies.get(2) is the green pick, so the first cell must now show green.
        waitColor(grid, 0, Color.GREEN);

        sort.findViewById(R.id.btnDelete).performClick();
        idle(100);
        // After the drag the order is green, red, blue, so the second cell's badge removes red,
        // which is copies.get(0).
        grid.getChildAt(1).findViewById(R.id.imgeDelDrop).performClick();
        idle(100);
        assertEquals(Arrays.asList(copies.get(2), copies.get(1)), paths);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent toEditor = shadowOf(sort).getNextStartedActivity();
        assertEquals(EditPhotoActivity.class.getName(), toEditor.getComponent().getClassName());
        assertEquals(copies.get(2), toEditor.getStringExtra(Config.SENT_PATH));
        // Grid paths are working copies, not phone files. Overwriting this one in yellow acts as
        // the editor's output, and RESULT_OK makes the grid reload that cell.
        photo(copies.get(2), 720, 720, Color.YELLOW);
        shadowOf(sort).receiveResult(toEditor, Activity.RESULT_OK, new Intent());
        waitColor(grid, 0, Color.YELLOW);

        ((SeekBar) sort.findViewById(R.id.seekDuration)).setProgress(1);
        // The label shows progress 1 as 2 s.
        assertEquals("2 s per photo", ((TextView) sort.findViewById(R.id.tvDuration)).getText().toString());
        sort.findViewById(R.id.btnNext).performClick();
        // Next prepares the photos before it starts the maker, so the test waits for the intent.
        Waits.until("the video maker", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(sort).peekNextStartedActivity() != null;
            }
        });
        Intent toMaker = shadowOf(sort).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), toMaker.getComponent().getClassName());
        assertEquals(2f, toMaker.getFloatExtra(SortAndEditActivity.SENT_DURATION, 0), 0);
        String[] input = new File(FileUtil.getImageInput()).list();
        Arrays.sort(input);
        // Only the two remaining photos are written, as hidden files named by position, and both
        // as .jpg, the blue PNG included.
        assertArrayEquals(new String[]{".0.jpg", ".1.jpg"}, input);
        // Byte-for-byte equal, although a working copy was overwritten.
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(originals[i], bytes(phone[i]));
        }

        // The yellow JPEG and the blue PNG, 2 s each.
        DeviceMedia.install();
        final VideoMakerActivity maker = Robolectric.buildActivity(VideoMakerActivity.class, toMaker).setup().get();
        String slide = FileUtil.getSlideVideo() + "/.slide_video_tmp.mp4";
        // mPlayer becomes non-null once the slide video is ready; rendering may take up to 60 s.
        Waits.until("the slide video", 60000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return maker.mPlayer != null;
            }
        });
        // Two photos at 2 s each give 4000 ms, with 100 ms of tolerance.
        assertEquals(4000, DeviceMedia.durationMs(slide), 100);
        MediaMetadataRetriever frames = new MediaMetadataRetriever();
        frames.setDataSource(slide);
        // At 1 s the first slide (yellow) shows and at 3 s the second (blue), compared under the
        // same mask.
        assertEquals(Color.YELLOW & 0xff808080, frames.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST).getPixel(360, 360) & 0xff808080);
        assertEquals(Color.BLUE & 0xff808080, frames.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST).getPixel(360, 360) & 0xff808080);
    }

    /**
     * Builds the sort screen's intent with the paths in the order given, duplicates kept.
     */
    private static Intent sortIntent(String... photos) {
        return new Intent().putStringArrayListExtra(SortAndEditActivity.SENT_LIST_PHOTO, new ArrayList<>(Arrays.asList(photos)));
    }

    @Test
    public void reorderKeepsIdsEachDeletionEndsDeleteModeAndNoPhotoIsNotSent() throws Exception {
        String dir = Environment.getExternalStorageDirectory() + "/";
        String red = photo(dir + "red.jpg", 300, 200, Color.RED);
        // The first visit must finish loading before the second one opens.
        waitColor((GridView) openSort(sortIntent(red)).findViewById(R.id.gridPhotos), 0, Color.RED);
        // A second visit shows its own photos, not the last visit's pictures.
        String blue = photo(dir + "blue.jpg", 240, 240, Color.BLUE);
        // red appears twice, so the list holds the same path twice.
        SortAndEditActivity sort = openSort(sortIntent(blue, red, red));
        GridView grid = sort.findViewById(R.id.gridPhotos);
        waitColor(grid, 0, Color.BLUE);

        // A cell taken for another photo while its big picture still loads keeps the new photo.
        String big = dir + "big.jpg";
        // A 4000x4000 noisy green JPEG, slow to decode, made with the ffmpeg command line.
        DeviceMedia.run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=c=green:s=4000x4000,noise=alls=100",
                "-frames:v", "1", big);
        DynamicPreviewAdapter cells = new DynamicPreviewAdapter(sort, Arrays.asList(big, blue), 3, 100);
        // This view is bound to the big photo and then reused for blue while the big one still
        // decodes. A fresh view for position 0 signals when that decode has ended.
        View cell = cells.getView(0, null, grid);
        cells.getView(1, cell, grid);
        final ImageView green = cells.getView(0, null, grid).findViewById(R.id.item_img);
        Waits.until("the big photo", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return green.getDrawable() instanceof BitmapDrawable;
            }
        });
        Bitmap shown = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.item_img)).getDrawable()).getBitmap();
        // The reused cell must still show blue, so the late big picture never landed in it.
        assertEquals(Color.BLUE & 0xff808080, shown.getPixel(100, 100) & 0xff808080);

        DynamicPreviewAdapter adapter = (DynamicPreviewAdapter) grid.getAdapter();
        long[] ids = {adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)};
        // Moving item 0 to position 2 carries its id along: ids [a, b, c] become [b, c, a].
        adapter.reorderItems(0, 2);
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]},
                new long[]{adapter.getItemId(0), adapter.getItemId(1), adapter.getItemId(2)});

        // Each round finds delete mode off, turns it on and deletes the first photo. The GONE
        // check at the start of the next round proves the deletion ended delete mode.
        for (int left = 3; left > 0; left--) {
            assertEquals(View.GONE, badge(grid));
            sort.findViewById(R.id.btnDelete).performClick();
            idle(100);
            assertEquals(View.VISIBLE, badge(grid));
            grid.getChildAt(0).findViewById(R.id.imgeDelDrop).performClick();
            idle(100);
            assertEquals(left - 1, adapter.getCount());
        }
        // Deleting every photo leaves no working copy in the edit folder.
        assertEquals(0, new File(FileUtil.getImageEdit()).list().length);
        sort.findViewById(R.id.btnNext).performClick();
        // With no photo left, Next shows the same toast and starts nothing.
        assertEquals("Pick at least one photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sort).getNextStartedActivity());
    }
}
