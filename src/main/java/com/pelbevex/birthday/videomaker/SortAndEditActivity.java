/*
 * Copies the picked photos into the edit folder on a background task, and only then builds the
 * grid over paths, so every later step works on copies. The adapter and the grid share the paths
 * list: a drag reorders it in place, while deletes and edits change it before the adapter is told.
 * Next renders each copy as a square JPEG in the input folder, numbered in grid order, and opens
 * the video maker. The duration travels in the intent, while the pictures travel through the
 * folder.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.dragdrop.DynamicGridView;
import com.pelbevex.birthday.videomaker.dragdrop.DynamicPreviewAdapter;
import com.pelbevex.birthday.videomaker.ultil.BitmapUtil;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.asyntask.IDoBackGround;

import java.io.File;
import java.util.ArrayList;

/**
 * The picked photos, worked on as copies so the phone's own stay untouched: dragged into order,
 * deleted, edited, and timed; Next hands them to the video maker.
 */
public class SortAndEditActivity extends BaseAppCompat implements View.OnClickListener {

    /**
     * Key under which the seconds per photo go to the video maker, as a float.
     */
    public static final String SENT_DURATION = "SENT_DURATION";
    public static final String SENT_LIST_PHOTO = "SENT_LIST_PHOTO";
    private static final int REQUEST_EDIT_PHOTO = 1;
    /**
     * The side of the photos handed on: the video maker's sizeVideo.
     */
    private static final int PHOTO_SIZE = 720;

    /**
     * The copies in the grid's order; the adapter reorders and reads this same list.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    private DynamicPreviewAdapter adapter;
    private DynamicGridView grid;
    private TextView tvDuration;
    /**
     * Seconds each photo is shown, from 1 up to the seek bar's maximum plus one.
     */
    private int secondsPerPhoto = 1;
    /**
     * Position of the photo opened in the editor, read back when its result arrives.
     */
    private int editPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }
        toolbar.setTitle(getString(R.string.sort_activity_name));

        grid = findViewById(R.id.gridPhotos);
        tvDuration = findViewById(R.id.tvDuration);
        SeekBar seekDuration = findViewById(R.id.seekDuration);
        seekDuration.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to 1 second, so a photo is never shown for zero seconds;
                // progress 4 gives 5.
                secondsPerPhoto = progress + 1;
                tvDuration.setText(getString(R.string.seconds_per_photo, secondsPerPhoto));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        tvDuration.setText(getString(R.string.seconds_per_photo, secondsPerPhoto));
        findViewById(R.id.btnDelete).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);
        copyPickedPhotos(getIntent().getStringArrayListExtra(SENT_LIST_PHOTO));
    }

    private void copyPickedPhotos(final ArrayList<String> picked) {
        final ArrayList<String> copies = new ArrayList<>();
        showLoading(getString(R.string.str_generate_image));
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isCancelled) {
                // Empties the copies' folder first, so copies from an earlier session don't pile
                // up.
                FileUtil.deleteFileInDir(FileUtil.getImageEdit());
                // If the intent carried no list, picked is null, nothing is copied and the grid
                // stays empty.
                for (int i = 0; picked != null && i < picked.size(); i++) {
                    String copy = newCopyPath(picked.get(i));
                    // A photo that fails to copy is left out, so the grid can hold fewer items
                    // than were picked.
                    if (FileUtil.copyFile(picked.get(i), copy)) {
                        copies.add(copy);
                    }
                }
            }

            @Override
            public void onCompleted() {
                dismissLoading();
                // The copies are added after the background work ends, and then initGrid hands
                // this same list to the adapter.
                paths.addAll(copies);
                initGrid();
            }
        });
    }

    /**
     * A path not used before in the copies' folder, as Glide keeps showing the picture it once
     * loaded from a path.
     */
    private static String newCopyPath(String photo) {
        // nanoTime makes each name new, for example edit-folder/123456789.jpg, and the photo's
        // extension is kept.
        return FileUtil.getImageEdit() + "/" + System.nanoTime() + "." + FileUtil.getExtension(photo);
    }

    private void initGrid() {
        // Three columns, each a third of the screen width; the same list goes both to the
        // constructor and to setPathList.
        adapter = new DynamicPreviewAdapter(this, paths, 3, ConfigLibs.SCREENWIDTH / 3);
        adapter.setPathList(paths);
        grid.setAdapter(adapter);
        grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Lifts the cell for dragging; returning true stops the long press from also
                // counting as a click.
                grid.startEditMode(position);
                return true;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept because onActivityResult gets the result without the position.
                editPosition = position;
                Intent intent = new Intent(SortAndEditActivity.this, EditPhotoActivity.class);
                intent.putExtra(Config.SENT_PATH, paths.get(position));
                startActivityForResult(intent, REQUEST_EDIT_PHOTO);
            }
        });
        grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // The adapter already reordered paths during the drag; this redraw shows the final
                // order after the drop.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Called by the delete badge of a photo.
     */
    public void deleteItemImage(int position) {
        // Removes the path and deletes its file, which is a copy in the edit folder, since paths
        // holds only copies.
        FileUtil.deleteFile(paths.remove(position));
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT_PHOTO && resultCode == RESULT_OK) {
            // The file keeps its content but gets a fresh name, so Glide loads it again instead of
            // showing the picture it remembers for the old path.
            String edited = newCopyPath(paths.get(editPosition));
            new File(paths.get(editPosition)).renameTo(new File(edited));
            paths.set(editPosition, edited);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                if (adapter != null) {
                    // Turns the delete badges on or off; before the copies are loaded, the adapter
                    // is null and the tap does nothing.
                    adapter.setIsDelete(!adapter.isDelete());
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.btnNext:
                if (paths.isEmpty()) {
                    showToastCenter(getString(R.string.gallery_pick_photo));
                } else {
                    sendToVideoMaker();
                }
                break;
        }
    }

    /**
     * Writes the photos as .0.jpg, .1.jpg, ... in the grid's order, where the video maker reads
     * them: JPEGs of one size, whatever each photo's format and size, as FFmpeg reads the numbered
     * files as one stream of JPEG pictures.
     */
    private void sendToVideoMaker() {
        showLoading(getString(R.string.str_generate_image));
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isCancelled) {
                String input = FileUtil.getImageInput();
                // Old numbered files are removed first; otherwise a shorter list would leave
                // earlier pictures after its last number.
                FileUtil.deleteFileInDir(input);
                // number counts only saved pictures, so a photo that can't be decoded leaves no
                // gap and the names stay .0, .1, .2 in a row.
                int number = 0;
                for (String path : paths) {
                    Bitmap photo = squarePhoto(path);
                    if (photo != null) {
                        // The first saved picture becomes input/.0.jpg, the next input/.1.jpg.
                        BitmapUtil.saveBitmapToLocal(input + "/." + number++ + ".jpg", photo);
                    }
                }
            }

            @Override
            public void onCompleted() {
                dismissLoading();
                Intent intent = new Intent(SortAndEditActivity.this, VideoMakerActivity.class);
                // The pictures are not in the intent; the video maker reads them from the input
                // folder.
                intent.putExtra(SENT_DURATION, (float) secondsPerPhoto);
                startActivity(intent);
            }
        });
    }

    /**
     * The photo upright, fitted whole into a black PHOTO_SIZE square; null when it can't be decoded.
     */
    private static Bitmap squarePhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the photo's size, not its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Sets the subsample from the longer side: a 4000x3000 photo gives 4000/720 = 5 (integer
        // division), which BitmapFactory rounds down to the power of two 4, decoding about
        // 1000x750. Anything up to 1439 px gives 1, which decodes at full size.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / PHOTO_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap photo = BitmapUtil.getImageOrientation(path, options);
        if (photo == null) {
            return null;
        }
        Bitmap fitted = BitmapUtil.resampleImage(photo, PHOTO_SIZE);
        Bitmap square = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        canvas.drawColor(Color.BLACK);
        // Centres the picture on black using half the spare space on each axis: a fitted 720x540
        // picture is drawn at (0, 90).
        canvas.drawBitmap(fitted, (PHOTO_SIZE - fitted.getWidth()) / 2f, (PHOTO_SIZE - fitted.getHeight()) / 2f, null);
        return square;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
