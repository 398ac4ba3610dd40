/*
 * Drives EditPhotoActivity under Robolectric, with native graphics on a 360x640dp xxhdpi screen.
 * It feeds the activity a generated photo and checks the edited square it writes back over that
 * file. setUp writes the photo. open starts the activity with the photo's path and waits until the
 * background view has a drawable. The helpers click tabs, send taps and slide seek bars, and each
 * idles the main looper 100 ms afterwards. The first test walks the tool tabs in order and saves;
 * the second backs out and checks that the file's bytes are untouched. open must run before
 * clickTab or background, which read the activity field.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.pelbevex.birthday.videomaker.ultil.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EditPhotoActivityTest {
    /**
     * Written in setUp; its path goes to the editor, which is expected to overwrite it on save.
     */
    private File photo;
    private EditPhotoActivity activity;

    /**
     * A 400x300 photo, red on the left and blue on the right; and the app's data folder, where
     * the editor copies its patterns and stickers.
     */
    @Before
    public void setUp() throws Exception {
        new File("/data/data/com.pelbevex.birthday.videomaker").mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        // The clip limits the second fill to x 200–400, so the left half stays red and the right
        // half turns blue; e.g. pixel (250, 10) is blue.
        canvas.clipRect(200, 0, 400, 300);
        canvas.drawColor(Color.BLUE);
        photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // Quality 95 keeps the JPEG's colours near pure red and blue, which the colour tolerances
        // below depend on.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    private void open() throws Exception {
        Intent intent = new Intent().putExtra(Config.SENT_PATH, photo.getPath());
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views have sizes when tests read widths.
        activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        final ImageView background = activity.findViewById(R.id.image_blur);
        // background() casts the drawable, so opening waits until there is one; Waits.until is
        // given 10000 ms.
        Waits.until("the photo", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return background.getDrawable() != null;
            }
        });
    }

    private void idle() {
        // Runs the main-looper tasks due in the next 100 ms, so work posted by a click is done
        // before the next step or assertion.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /**
     * A TabLayout's first child is the strip of tab views in order, so index picks a tab by its
     * position.
     */
    private void clickTab(int tabsId, int index) {
        TabLayout tabs = activity.findViewById(tabsId);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    /**
     * A down and an up at the same point, 50 ms apart, make a short tap; x and y are relative to
     * the view.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Taps the seek bar where the given share of its track is.
     */
    private void slide(SeekBar bar, float share) {
        // x spans only the track between the paddings: with width 300, paddings 20 and share 0.8,
        // x = 20 + 0.8 × 260 = 228; y is mid-height.
        tap(bar, bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()), bar.getHeight() / 2f);
    }

    /**
     * Assumes the background view holds a BitmapDrawable.
     */
    private Bitmap background() {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_blur)).getDrawable()).getBitmap();
    }

    @Test
    public void editsThePhotoAndSavesTheSquareOverIt() throws Exception {
        // The bytes are read before the editor opens, so the end of the test can tell that the
        // file was rewritten.
        byte[] source = Files.readAllBytes(photo.toPath());
        open();
        // The editor's width is the side of the saved square and the expected width of a pattern
        // background.
        int width = activity.findViewById(R.id.rlPlayerVideo).getWidth();

        clickTab(R.id.tabsToolsMenu, 0);
        SeekBar blur = activity.findViewById(R.id.seekbarBlur);
        // Sliding to 0 first gives an unblurred reference to compare against.
        slide(blur, 0);
        Bitmap sharp = background();
        slide(blur, 0.8f);
        // Confirms that a tap at 0.8 of the track sets progress 80.
        assertEquals(80, blur.getProgress());
        Bitmap blurred = background();
        // The background is the photo's middle square: just right of its edge, blue alone when
        // sharp, red mixed in when blurred.
        int edge = sharp.getWidth() / 2;
        assertEquals(0, Color.red(sharp.getPixel(edge + 20, 10)), 40);
        assertTrue(Color.red(blurred.getPixel(edge + 20, 10)) > 60);

        clickTab(R.id.tabsToolsMenu, 1);
        RecyclerView tiles = activity.findViewById(R.id.recycler_pattern);
        tiles.getChildAt(0).performClick();
        // A background from the first pattern tile must fill the editor's width.
        assertEquals(width, background().getWidth());

        clickTab(R.id.tabsToolsMenu, 2);
        View colors = activity.findViewById(R.id.lineColorPick);
        // 4.5/8 is the middle of the fifth of eight equal slots across the colour line.
        tap(colors, colors.getWidth() * 4.5f / 8, colors.getHeight() / 2f);

        clickTab(R.id.tabsToolsMenu, 3);
        ViewGroup stickers = activity.findViewById(R.id.rlMainSticker);
        GridView grid = activity.findViewById(R.id.gridSticker);
        // Each item click passes the cell's view with its position as both position and id; the
        // two picks give the two stickers counted below.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        clickTab(R.id.tabsToolsMenu, 3);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idle();
        assertEquals(2, stickers.getChildCount());
        // The new sticker is half the editor wide, centred; its delete handle is its top left.
        tap(stickers, width / 4f, width / 4f);
        assertEquals(1, stickers.getChildCount());

        clickTab(R.id.tabsToolsMenu, 4);
        ViewGroup texts = activity.findViewById(R.id.llListText);
        // The third text template must fill the text box with "Happy Birthday".
        texts.getChildAt(2).performClick();
        EditText text = activity.findViewById(R.id.edtMain);
        assertEquals("Happy Birthday", text.getText().toString());
        activity.findViewById(R.id.imgSetFont).performClick();
        ViewGroup fonts = activity.findViewById(R.id.llListFont);
        fonts.getChildAt(1).findViewById(R.id.txt_name).performClick();
        activity.findViewById(R.id.imgSetColor).performClick();
        idle();
        View textColors = activity.findViewById(R.id.lineColorPickText);
        // 6.5/8 is the middle of the seventh of eight colour slots.
        tap(textColors, textColors.getWidth() * 6.5f / 8, textColors.getHeight() / 2f);
        activity.findViewById(R.id.imgSetFinish).performClick();
        idle();
        // Finishing the text adds it to the sticker layer, so the count is back to 2: the
        // remaining sticker plus the text.
        assertEquals(2, stickers.getChildCount());

        // The Back test applies the same tab 5 and tool 3; here tool 4 is applied too, and the
        // pixel checks after saving depend on both.
        clickTab(R.id.tabsToolsMenu, 5);
        clickTab(R.id.tabsTools, 3);
        clickTab(R.id.tabsTools, 4);

        // Draws the whole window into a PNG under target/screens for viewing; nothing asserts on
        // it.
        View decor = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        new File("target/screens").mkdirs();
        FileOutputStream out = new FileOutputStream("target/screens/edit.png");
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        activity.findViewById(R.id.btnSave).performClick();
        // The result code is read only after the activity is finishing.
        waitFinished();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        // The saved image is a square, width × width pixels.
        assertEquals(width, saved.getWidth());
        assertEquals(width, saved.getHeight());
        // Differing bytes show the editor overwrote the source file rather than writing elsewhere.
        assertFalse(Arrays.equals(source, Files.readAllBytes(photo.toPath())));
        // Turned right, the blue side is at the bottom; the ball sticker sits in the middle.
        assertEquals(255, Color.blue(saved.getPixel(width / 2, width - 40)), 40);
        assertEquals(0x43, Color.green(saved.getPixel(width / 2, width / 3)), 30);
    }

    /**
     * Saving and backing out both end with the activity finishing; Waits.until is given 10000 ms.
     */
    private void waitFinished() throws Exception {
        Waits.until("the editor to close", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void backLeavesTheFileAsItWas() throws Exception {
        byte[] source = Files.readAllBytes(photo.toPath());
        open();
        clickTab(R.id.tabsToolsMenu, 5);
        clickTab(R.id.tabsTools, 3);

        // The tools are applied first so the test shows that Back discards them: the result is
        // CANCELED and the bytes match the original.
        activity.onBackPressed();
        waitFinished();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertArrayEquals(source, Files.readAllBytes(photo.toPath()));
    }
}
