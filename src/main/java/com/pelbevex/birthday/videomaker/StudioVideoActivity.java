/*
 * Lists the videos saved in the app's output folder in a two-column grid and opens a preview
 * screen for a tapped video. getMyvideos scans the folder on a worker thread. For each file it
 * builds a VideoEntity with its modification time, path, name and duration (read through
 * MediaMetadataRetriever), sorts the list with VideoUtil.sort, and posts a success or failure code
 * to handler. The handler runs on the main thread and either builds the grid in initView or shows
 * the empty-state layout. The worker thread fills listMyVideos, and the adapter and click handler
 * read it only after the success message.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelbevex.birthday.videomaker.mystudio.ItemClickSupport;
import com.pelbevex.birthday.videomaker.mystudio.MyVideoAdapter;
import com.pelbevex.birthday.videomaker.mystudio.VideoEntity;
import com.pelbevex.birthday.videomaker.mystudio.VideoUtil;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.util.Logger;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.ArrayList;

public class StudioVideoActivity extends BaseAppCompat  implements View.OnClickListener{

    private static final String TAG = StudioVideoActivity.class.getSimpleName();
    /**
     * These message codes are the only way the scanning thread reports back, because it must not
     * touch views itself.
     */
    private static final int WHAT_GET_ALL_MY_VIDEO_SUCCESS = 100;
    private static final int WHAT_GET_ALL_MY_VIDEO_FAILURE = 101;
    private RecyclerView recyclerViewVideo;
    /**
     * This list is replaced on each scan. Its order after VideoUtil.sort is the order both the
     * adapter and openPreviewActivity index into.
     */
    private ArrayList<VideoEntity> listMyVideos;
    private LinearLayout ll_no_video;
    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there and can safely change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_ALL_MY_VIDEO_SUCCESS:
                    initView();
                    break;
                case WHAT_GET_ALL_MY_VIDEO_FAILURE:
                    // The failure code covers a missing folder, an empty result and any unexpected
                    // exception, and all three show the empty-state layout.
                    ll_no_video.setVisibility(View.VISIBLE);
                    recyclerViewVideo.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConfigLibs.init(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.studio_activity);
        sentEventAnalytics(TAG);
        // initToolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }

        toolbar.setTitle(getResources().getString(R.string.studio_activity_name));
        // initControl
        recyclerViewVideo = findViewById(R.id.recycler_view);
        ll_no_video = findViewById(R.id.ll_no_video);

        Button btnCreate = findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(this);
        // Load ads
        addAdmobBaner(R.id.admobBanner, Config.ADMOB_BANNER, AdSize.SMART_BANNER);
        // GET_VIDEO
        getMyvideos();

        // ads
        loadAdmobFull(Config.ADMOB_FULL);
    }

    /**
     * Get all MyVideos
     */

    private void getMyvideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Get the files
                    File videoDir = new File(FileUtil.getMyVideo());
                    // A missing path, or a path that is not a directory, goes straight to the
                    // failure message.
                    if (videoDir.isDirectory()) {
                        // get list video
                        listMyVideos = new ArrayList<>();
                        String[] listChildren = videoDir.list();
                        for (int i = 0; i < listChildren.length; i ++) {
                            // Each file has its own try block, so one unreadable or non-video file
                            // is skipped instead of ending the whole scan.
                            try {
                                File videoFile = new File(videoDir, listChildren[i]);
                                VideoEntity videoEntity = new VideoEntity();
                                // setId
                                videoEntity.setId(i);

                                // setCreateTime
                                videoEntity.setCreateTime(videoFile.lastModified());
                                Logger.d(TAG, "Create time: " + videoEntity.getCreateTime());
                                // setFilePath
                                videoEntity.setFilePath(videoFile.getAbsolutePath());
                                // setFileName
                                videoEntity.setFileName(videoFile.getName());
                                // setDuration
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(StudioVideoActivity.this, Uri.fromFile(videoFile));
                                String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                mediaMetadataRetriever.release();
                                Logger.d(TAG, "Duration time: " + duration);
                                // METADATA_KEY_DURATION is milliseconds as text. A null or
                                // non-numeric value makes parseLong throw, and the per-file catch
                                // then drops that file.
                                videoEntity.setDuration(Long.parseLong(duration));

                                listMyVideos.add(videoEntity);
                            } catch (Exception e) {
                                Logger.e(TAG, e.getMessage());
                            }
                        }
                        // sort
                        VideoUtil.sort(listMyVideos);
                        // A folder that exists but yields no readable videos still counts as
                        // failure, so the empty-state layout appears.
                        if (listMyVideos.size() > 0) {
                            handler.sendEmptyMessage(WHAT_GET_ALL_MY_VIDEO_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(WHAT_GET_ALL_MY_VIDEO_FAILURE);
                        }
                    } else {
                        handler.sendEmptyMessage(WHAT_GET_ALL_MY_VIDEO_FAILURE);
                    }
                } catch (Exception ex) {
                    Logger.e(TAG, ex.getMessage());
                    // Error
                    handler.sendEmptyMessage(WHAT_GET_ALL_MY_VIDEO_FAILURE);
                }
            }
        }).start();
    }
    /**
     * init View
     */

    private void initView() {
        // The adapter receives the same list object that the click handler indexes, so adapter
        // positions match listMyVideos positions.
        final MyVideoAdapter adapter = new MyVideoAdapter(this, listMyVideos);

        int numberOfColumns = 2;
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, numberOfColumns);
        recyclerViewVideo.setLayoutManager(mLayoutManager);
        // The 10 dp spacing is converted to pixels first, because the decoration sets raw pixel
        // offsets.
        recyclerViewVideo.addItemDecoration(new GridSpacingItemDecoration(numberOfColumns, dpToPx(10), true));
        recyclerViewVideo.setItemAnimator(new DefaultItemAnimator());
        recyclerViewVideo.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerViewVideo).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The full-screen ad is requested before the preview opens, on every tap.
                showAdmobFull();
                openPreviewActivity(position);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

    }
    /**
     * This applies the same visibility change as the failure branch in handler.
     */
    public void showNoVideo() {
        ll_no_video.setVisibility(View.VISIBLE);
        recyclerViewVideo.setVisibility(View.GONE);
    }
    private void openPreviewActivity(int position) {
        Logger.e(TAG, "path = " + listMyVideos.get(position).getFilePath());
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra(Config.SENT_PATH, listMyVideos.get(position).getFilePath());
        startActivity(intent);
    }
    /**
     * This scales dp by the screen density and rounds. At density 2.0, 10 dp becomes 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like Back, so it returns to the previous screen instead
        // of building a new task.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sets item offsets so that cells in a grid of spanCount columns get equal spacing. With
     * includeEdge, the outer borders also get the full spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Each column's left and right share is scaled so that neighbouring gaps add up to
                // spacing. With spanCount 2 and spacing 20: column 0 gets left 20 and right 10,
                // and column 1 gets left 10 and right 20. Integer division truncates when spacing
                // is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so the gap
                // between rows is not doubled.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the outer borders get nothing. With spanCount 2 and spacing 20:
                // column 0 gets left 0 and right 10, and column 1 gets left 10 and right 0. Rows
                // after the first get top spacing as the row gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    @Override
    public void onClick(View v) {
        // Only btn_create is registered with this listener. It opens GalleryActivity, where a new
        // video is started.
        switch (v.getId()) {
            case R.id.btn_create:
                startActivity(new Intent(this, GalleryActivity.class));
                break;
            default:
                break;
        }
    }
}
