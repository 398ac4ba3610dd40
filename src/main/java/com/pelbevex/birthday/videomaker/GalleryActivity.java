/*
 * Loads the phone's media paths into mediaPaths on a background task and shows them through
 * GalleryAdapter. The user's picks are kept in pickedPaths in tap order, and after every tap the
 * toolbar title and each cell's order badge are redrawn from that list. Whether videos or photos
 * are listed, and whether one or several videos may be picked, is read from the intent in onCreate
 * before loadMedia runs, because the query picks its table from videoMode.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbevex.birthday.videomaker.joinandcut.VideoMergeEntity;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.asyntask.IDoBackGround;

import java.util.ArrayList;

/**
 * The phone's photos, newest first, in a grid; taps pick them in order, and Next takes the
 * picked ones to the sort screen. With Config.ISMERGE in the intent it lists the videos instead,
 * several to merge or one to cut, and Next takes them to the merge screen.
 */
public class GalleryActivity extends BaseAppCompat implements View.OnClickListener {

    /**
     * Filled once, when the query completes; grid positions index this list.
     */
    private final ArrayList<String> mediaPaths = new ArrayList<>();
    /**
     * The order is kept on purpose: an item's index here gives its badge number and its place in
     * what Next hands on.
     */
    private final ArrayList<String> pickedPaths = new ArrayList<>();
    private GalleryAdapter adapter;
    private Toolbar toolbar;
    private int cellSize;
    private boolean videoMode;
    private boolean isMerge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }
        // Runs before anything is picked, so the title starts with a count of 0.
        updateCount();
        // videoMode depends only on whether the extra is present, not on its value. isMerge
        // defaults to true, but it only matters in video mode, where the extra is there by
        // definition.
        videoMode = getIntent().hasExtra(Config.ISMERGE);
        isMerge = getIntent().getBooleanExtra(Config.ISMERGE, true);

        // Gives three columns across the screen width; the cell height is set to the same value,
        // so thumbnails are square.
        cellSize = ConfigLibs.SCREENWIDTH / 3;
        GridView grid = findViewById(R.id.gridGallery);
        adapter = new GalleryAdapter(this);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mediaPaths.get(position);
                // A tap on a picked item unpicks it. For an unpicked item remove returns false,
                // and the item is added at the end. In cut mode (video, not merge) the list is
                // cleared first, so it never holds more than one video.
                if (!pickedPaths.remove(path)) {
                    if (videoMode && !isMerge) {
                        pickedPaths.clear();
                    }
                    pickedPaths.add(path);
                }
                // Redraws every cell, because unpicking shifts the badges of later picks:
                // unpicking the first of three turns badges 2 and 3 into 1 and 2.
                adapter.notifyDataSetChanged();
                updateCount();
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(this);
        loadMedia();
    }

    private void loadMedia() {
        // Collected off the UI thread; mediaPaths itself is only touched in onCompleted.
        final ArrayList<String> found = new ArrayList<>();
        doBackGround(new IDoBackGround() {
            @Override
            public void onDoBackGround(boolean isCancelled) {
                // Asks only for the file path column, newest first; a null cursor leaves the grid
                // empty.
                Cursor cursor = getContentResolver().query(videoMode ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null,
                        MediaStore.MediaColumns.DATE_ADDED + " DESC");
                if (cursor == null) {
                    return;
                }
                while (cursor.moveToNext()) {
                    found.add(cursor.getString(0));
                }
                cursor.close();
            }

            @Override
            public void onCompleted() {
                mediaPaths.addAll(found);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateCount() {
        // The pick count fills the format argument of gallery_selected.
        toolbar.setTitle(getString(R.string.gallery_selected, pickedPaths.size()));
    }

    @Override
    public void onClick(View v) {
        if (pickedPaths.isEmpty()) {
            showToastCenter(getString(videoMode ? R.string.gallery_pick_video : R.string.gallery_pick_photo));
            return;
        }
        if (videoMode) {
            ArrayList<VideoMergeEntity> videos = new ArrayList<>();
            for (String path : pickedPaths) {
                // The same path is passed as both arguments of VideoMergeEntity.
                videos.add(new VideoMergeEntity(path, path));
            }
            startActivity(new Intent(this, MergeActivity.class).putExtra(Config.SENT_LIST_VIDEO, videos)
                    .putExtra(Config.ISMERGE, isMerge));
            return;
        }
        Intent intent = new Intent(this, SortAndEditActivity.class);
        // Hands on a new list in picking order, which becomes the order on the sort screen.
        intent.putStringArrayListExtra(SortAndEditActivity.SENT_LIST_PHOTO, new ArrayList<>(pickedPaths));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A square thumbnail per photo; a picked one shows its place in the picking order.
     */
    private class GalleryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        GalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mediaPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_gallery, parent, false);
                // Only freshly inflated views need the height; recycled ones already have it from
                // this same branch.
                convertView.getLayoutParams().height = cellSize;
            }
            String path = mediaPaths.get(position);
            Glide.with(GalleryActivity.this).load(path).override(cellSize, cellSize).centerCrop()
                    .into((ImageView) convertView.findViewById(R.id.imgThumb));
            TextView tvPick = convertView.findViewById(R.id.tvPick);
            // indexOf gives -1 for an unpicked path, which hides the badge; a picked one shows its
            // 1-based place, so index 0 shows 1.
            int order = pickedPaths.indexOf(path);
            tvPick.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
            tvPick.setText(String.valueOf(order + 1));
            return convertView;
        }
    }
}
