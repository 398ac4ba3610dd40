/*
 * Lets the user preview the videos passed in the launching intent and set a start and end for each
 * on a range bar. It then trims or copies each clip with FFmpeg, joins them into one MP4 and opens
 * that in a preview screen. Loading runs on a worker thread that reads durations and ten
 * thumbnails per clip, then hands off to the main-thread handler, which builds the clip list,
 * range bars and player. Playback shows one clip at a time from its start; a delayed
 * HANDLE_NEXT_VIDEO message, or the player ending, moves to the next clip and wraps to the first.
 * Because of that, every seek or switch first cancels pending messages with removeHandle. Saving
 * asks for a file name, runs the per-clip FFmpeg commands one after another, and runs the concat
 * command once every clip job has reported finishing.
 */
package com.pelbevex.birthday.videomaker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevex.birthday.videomaker.joinandcut.ItemRange;
import com.pelbevex.birthday.videomaker.joinandcut.OnSelectedVideoListener;
import com.pelbevex.birthday.videomaker.joinandcut.SelectVideoMergeAdapter;
import com.pelbevex.birthday.videomaker.joinandcut.VideoMergeEntity;
import com.pelbevex.birthday.videomaker.joinandcut.rangebar.RangeBar;
import com.pelbevex.birthday.videomaker.player.BasePlayer;
import com.pelbevex.birthday.videomaker.player.ExtractorRendererBuilder;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FFmpegCmdUtil;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.birthday.videomaker.ultil.UtilLibs;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.util.Logger;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the player listener so playback state changes can advance clips, and the click
 * listener for the save button, the surface and the play-status view.
 */
public class MergeActivity extends BaseAppCompat implements BasePlayer.Listener, View.OnClickListener {

    private static final String TAG = MergeActivity.class.getSimpleName();
    /**
     * Message codes for mHandler. HANDLE_SHOW_VIDEO_DURATION and HANDLE_NEXT_VIDEO are the two
     * playback timers that removeHandle cancels; the others report that background work has
     * finished.
     */
    private final int HANDLE_SHOW_VIDEO_DURATION = 666;
    private final int HANDLE_NEXT_VIDEO = 111;
    private final int WHAT_INI_DATA_SUCCESS = 222;
    private final int WHAT_COPY_AND_CUT_VIDEO = 333;
    private final int WHAT_MERGE_VIDEO = 444;
    /**
     * Key passed to execFFmpegBinary for the final concat job; per-clip jobs use their clip index
     * instead, and onFinish tells them apart by testing the clip-index range first.
     */
    private final int KEY_MERGE = 555;

    /**
     * Thumbnail cache used only while loading: entities with the same key reuse one frame list, so
     * a clip added twice is sampled once. It is cleared and nulled once loading finishes, while
     * each ItemRange keeps its own reference to its list.
     */
    private HashMap<String,ArrayList<Bitmap>> hashMapBitmap;

    private LinearLayout mPlayerStatus;
    private SurfaceView mSurfaceView;
    private ViewFlipper mVpListRanger;
    private ProgressBar progressBarDuration;
    private RecyclerView mListVideoSelect;
    private SelectVideoMergeAdapter adapterSelectVideoMerge;

    private ImageView[] ivFrames;
    private List<ItemRange> mVideoPaths;
    private int mIndex;//index video current playing
    /**
     * Time of the last seek made while a thumb is dragged; onMove seeks at most once per 500 ms.
     */
    private long timeStart = 0;
    private BasePlayer mPlayer;
    private FFmpeg ffmpeg;
    /**
     * Keys of per-clip FFmpeg jobs that have finished; when its size reaches the clip count the
     * concat step starts.
     */
    private ArrayList<Integer> listKeyMerge = new ArrayList<>();
    /**
     * Temporary output paths in clip order; this order becomes the order of the joined video.
     */
    private ArrayList<String> listPathMerge = new ArrayList<>();
    /**
     * FFmpeg commands indexed by clip, so job key k runs listCmdMerge.get(k).
     */
    private ArrayList<String[]> listCmdMerge = new ArrayList<>();
    private String outputMergeVideo;
    /**
     * Playback position saved on pause, in ms; resumeVideo does nothing while it is 0.
     */
    private long currentPostion = 0;
    /**
     * Output name without extension or spaces, set by the rename dialog before clickMerge runs and
     * read by onMerge.
     */
    private String filename_new = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.merge_video_activity);
        sentEventAnalytics(TAG);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }
        toolbar.setTitle(getResources().getString(R.string.merge_video_activity_name));

        // Loads the FFmpeg binary up front; if the device can't run it, a dialog closes this
        // screen.
        initFFmpeg();

        initView(toolbar);
    }

    private void initView(Toolbar toolbar) {
        RelativeLayout rlPlayerVideo = findViewById(R.id.rlPlayerVideo);
        // The player area is made square by setting its height to the screen width.
        rlPlayerVideo.getLayoutParams().height = ConfigLibs.SCREENWIDTH;
        mVpListRanger = findViewById(R.id.vp_list_ranger_merge);
        mListVideoSelect = findViewById(R.id.recycler_video_select);
        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceView.setOnClickListener(this);
        mPlayerStatus = findViewById(R.id.iv_play_status);
        mPlayerStatus.setOnClickListener(this);
        progressBarDuration = findViewById(R.id.progressBarDuration);

        Intent intent = getIntent();
        // Defaults to merge mode; when false, only the button text and title change and the same
        // flow runs.
        boolean isMerge = intent.getBooleanExtra(Config.ISMERGE, true);
        if (!isMerge) {//F:Cut
            btnSave.setText(getString(R.string.trim_btn));
            toolbar.setTitle(getResources().getString(R.string.cut_video_activity_name));
        }
        loadAdmobFull(Config.ADMOB_FULL);
        initData(intent);
    }

    private void initData(final Intent intent) {
        hashMapBitmap = new HashMap<>();
        showLoading(getString(R.string.str_load_video));

        // Metadata reads and frame grabs run off the main thread; results reach the UI only
        // through the WHAT_INI_DATA_SUCCESS message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VideoMergeEntity> listPath = (ArrayList<VideoMergeEntity>) intent.getSerializableExtra(Config.SENT_LIST_VIDEO);
                // Without a list there is nothing to edit, so the screen closes.
                if (listPath == null) {
                    finish();
                    return;
                }
                mVideoPaths = new ArrayList<>();
                for (VideoMergeEntity entity : listPath) {

                    String path = entity.getFilePath();
                    String key = entity.getKey();

                    ItemRange itemRange = new ItemRange();
                    itemRange.setPath(path);
                    // Each clip starts untrimmed: start 0, with end and max both set to the full
                    // duration below.
                    itemRange.setStart(0);

                    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    mediaMetadataRetriever.setDataSource(MergeActivity.this, Uri.fromFile(new File(path)));
                    // The duration comes back as milliseconds in a string and is parsed as a long.
                    String dur = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    long duration = Long.parseLong(dur);

                    ArrayList<Bitmap> listBitmaps = hashMapBitmap.get(key);
                    if (listBitmaps == null) {
                        listBitmaps = new ArrayList<>();
                        // getFrameAtTime takes microseconds, hence duration * 1000. Ten frames at
                        // 10% steps fill the ten thumbnail slots; for a 20,000 ms clip the first
                        // is at 2,000,000 µs (2 s).
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.1), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.2), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.3), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.4), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.5), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.6), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.7), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.8), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((long) (duration * 1000 * 0.9), MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        // The last slot is one second before the end rather than 100%; for a
                        // 20,000 ms clip that is 19,000,000 µs.
                        listBitmaps.add(mediaMetadataRetriever.getFrameAtTime((duration - 1000) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        hashMapBitmap.put(key, listBitmaps);
                    }
                    try {
                        // Released right after its frames are taken, whether or not the frames
                        // were already cached.
                        mediaMetadataRetriever.release();
                    } catch (IOException ignore) {
                    }

                    itemRange.setEnd(duration);
                    itemRange.setMax(duration);
                    itemRange.setFrames(listBitmaps);
                    mVideoPaths.add(itemRange);
                }

                // Hands the finished list to the main thread, where the UI is built.
                mHandler.sendEmptyMessage(WHAT_INI_DATA_SUCCESS);
            }
        }).start();
    }

    /**
     * Runs on the main thread once loading is done and wires the UI to mVideoPaths: the clip list,
     * thumbnails, range bars and the first clip's playback.
     */
    private void updateData() {
        mListVideoSelect.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListVideoSelect.setLayoutManager(linearLayoutManager);
        // The first clip is marked selected to match preparePlayer(0) below.
        mVideoPaths.get(0).setSelect(true);
        adapterSelectVideoMerge = new SelectVideoMergeAdapter(this, mVideoPaths, new OnSelectedVideoListener() {
            @Override
            public void actionSelected(int position) {
                // Tapping a clip swaps the thumbnails and range bar, then restarts playback from
                // that clip's start.
                changeConfig(position);
                preparePlayer(position);
            }
        });

        mListVideoSelect.setAdapter(adapterSelectVideoMerge);

        // Exactly ten slots, matching the ten frames grabbed per clip in initData; setBitmapFrame
        // relies on each frame list having at least this many entries.
        ivFrames = new ImageView[10];

        ivFrames[0] = findViewById(R.id.ivFrame00);
        ivFrames[1] = findViewById(R.id.ivFrame01);
        ivFrames[2] = findViewById(R.id.ivFrame02);
        ivFrames[3] = findViewById(R.id.ivFrame03);
        ivFrames[4] = findViewById(R.id.ivFrame04);

        ivFrames[5] = findViewById(R.id.ivFrame05);
        ivFrames[6] = findViewById(R.id.ivFrame06);
        ivFrames[7] = findViewById(R.id.ivFrame07);
        ivFrames[8] = findViewById(R.id.ivFrame08);
        ivFrames[9] = findViewById(R.id.ivFrame09);

        for (ImageView ivFrame : ivFrames) {
            ivFrame.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        setBitmapFrame(mVideoPaths.get(0).getFrames());
        iniRangerBar();
        // Starts the first clip, which also starts the progress and next-clip timers.
        preparePlayer(0);

        addAdmobBaner(R.id.admobBanner, Config.ADMOB_BANNER, AdSize.SMART_BANNER, new AdListener());

        showAdmobFull();
    }

    /**
     * Builds one range bar per clip inside the flipper, in clip order, so flipper child i is the
     * bar for mVideoPaths.get(i) and changeConfig can show it by index.
     */
    private void iniRangerBar() {
        final RangeBar[] arrRangeBar = new RangeBar[mVideoPaths.size()];

        mVpListRanger.removeAllViews();
        for (int i = 0; i < mVideoPaths.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_ranger_bar, null);
            mVpListRanger.addView(view);
            arrRangeBar[i] = (RangeBar) view;
        }
        // Seeds the drag throttle, so an onMove within 500 ms of setup does not seek.
        timeStart = System.currentTimeMillis();
        for (int i = 0; i < mVideoPaths.size(); i++) {
            final ItemRange item = mVideoPaths.get(i);
            final int index = i;

            // One tick per 100 ms of clip: a thumb at index i stands for i * 100 ms, so a 30,000
            // ms clip gets 301 ticks and index 45 means 4,500 ms.
            float timeMax = item.getMax() / 100;
            arrRangeBar[i].setTickCount((int) timeMax + 1);
            arrRangeBar[i].setConnectingLineColor(ContextCompat.getColor(this, R.color.colorAccent66));
            arrRangeBar[i].setBarColor(Color.TRANSPARENT);
            arrRangeBar[i].setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
                @Override
                public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    if (leftThumbIndex > rightThumbIndex) {
                        item.setStart(leftThumbIndex * 100);
                    }
                    // When a thumb sits on the tick equal to getMax() / 100, the exact max is
                    // stored instead of index * 100. Leaving the right thumb there keeps end ==
                    // max, which clickMerge treats as untrimmed.
                    if (leftThumbIndex == item.getMax() / 100) {
                        item.setStart(item.getMax());
                    } else {
                        item.setStart(leftThumbIndex * 100);
                    }
                    if (rightThumbIndex == item.getMax() / 100) {
                        item.setEnd(item.getMax());
                    } else {
                        item.setEnd(rightThumbIndex * 100);
                    }

                    // Releasing a thumb plays the chosen range from its new start.
                    upSeekVideo(index);
                }

                @Override
                public void onMove(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
                    if (leftThumbIndex > rightThumbIndex) {
                        item.setStart(leftThumbIndex * 100);
                    }
                    if (leftThumbIndex == item.getMax() / 100) {
                        item.setStart(item.getMax());
                    } else {
                        item.setStart(leftThumbIndex * 100);
                    }
                    if (rightThumbIndex == item.getMax() / 100) {
                        item.setEnd(item.getMax());
                    } else {
                        item.setEnd(rightThumbIndex * 100);
                    }

                    // While dragging, seeks are throttled to one per 500 ms; between seeks only
                    // the stored start and end change.
                    if (System.currentTimeMillis() - timeStart > 500) {
                        timeStart = System.currentTimeMillis();
                        moveSeekToVideo(index);
                    }
                }

                @Override
                public void onWarning() {
                    // Shown when the bar reports a range that is too short; the message is the
                    // only handling here.
                    showToastCenter(getString(R.string.min_duration_cut));
                }
            });

        }

        mVpListRanger.setDisplayedChild(0);
    }

    /**
     * Used while dragging: pauses and shows the frame at the new start. No next-clip timer is
     * scheduled, so playback stays on this clip.
     */
    private void moveSeekToVideo(int index) {
        removeHandle();
        if (mPlayer != null) {
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
                mPlayerStatus.setVisibility(View.VISIBLE);
            }
            mIndex = index;
            ItemRange item = mVideoPaths.get(index);
            mPlayer.seekTo(item.getStart());
        }
    }

    /**
     * Used when a thumb is released: makes sure playback runs, seeks to the range start and
     * re-arms both timers. The next-clip delay is the range length, so start 2,000 and end 5,000
     * ms advance after 3,000 ms.
     */
    private void upSeekVideo(int index) {
        removeHandle();
        if (mPlayer != null) {
            if (!mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().start();
                mPlayerStatus.setVisibility(View.INVISIBLE);
            }
            mIndex = index;
            ItemRange item = mVideoPaths.get(index);
            mPlayer.seekTo(item.getStart());
            mPlayer.prepare();
            // Progress is in thousandths of the duration; 3,000 ms into a 12,000 ms clip sets 250.
            progressBarDuration.setProgress((int) (mPlayer.getCurrentPosition() * 1000 / mPlayer.getDuration()));
            mHandler.sendEmptyMessage(HANDLE_SHOW_VIDEO_DURATION);
            mHandler.sendEmptyMessageDelayed(HANDLE_NEXT_VIDEO, item.getEnd() - item.getStart());
        }
    }

    /**
     * Toggle for taps on the video or the status icon. Pausing saves the position and cancels the
     * timers, so a paused clip is never advanced. Resuming goes through resumeVideo, which re-arms
     * the next-clip timer from the saved position.
     */
    private void pauseResumeVideo(){
        if(mPlayer != null && mPlayer.getPlayerControl() != null){
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
                currentPostion = mPlayer.getCurrentPosition();
                mPlayerStatus.setVisibility(View.VISIBLE);
                removeHandle();
            } else {
                mPlayer.getPlayerControl().start();
                mPlayerStatus.setVisibility(View.INVISIBLE);
                resumeVideo();
            }
        }
    }

    /**
     * Continues from currentPostion and schedules the move to the next clip for the time left in
     * the range: end 8,000 and a saved position of 5,500 give 2,500 ms. Does nothing when no
     * position was saved.
     */
    private void resumeVideo(){
        if(currentPostion > 0 && mPlayer != null){
            mPlayerStatus.setVisibility(View.INVISIBLE);
            if (!mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().start();
            }
            ItemRange item = mVideoPaths.get(mIndex);

            mPlayer.seekTo(currentPostion);
            mPlayer.prepare();
            mHandler.sendEmptyMessageDelayed(HANDLE_NEXT_VIDEO, item.getEnd() - currentPostion);
        }
    }

    /**
     * Switches playback to clip index. The old player is released and pending timers are cancelled
     * first, so a stale timer cannot skip the new clip. A zero-length range (start equal to end)
     * is skipped at once by posting HANDLE_NEXT_VIDEO with no delay.
     */
    private void preparePlayer(final int index) {
        if (mPlayer != null) {
            mPlayer.release();
        }
        removeHandle();
        mIndex = index;
        ItemRange item = mVideoPaths.get(index);
        if (item.getStart() == item.getEnd()) {
            mHandler.sendEmptyMessageDelayed(HANDLE_NEXT_VIDEO, 0);
            return;
        }

        BasePlayer.RendererBuilder rendererBuilder = getRendererBuilder(Uri.parse(item.getPath()));
        mPlayer = new BasePlayer(rendererBuilder);
        mPlayer.addListener(this);
        // Seeking before prepare makes playback begin at the trimmed start, and the timer below
        // fires after end - start ms.
        mPlayer.seekTo(item.getStart());
        if (mPlayer != null) {
            mPlayer.prepare();
        }
        mPlayer.setSurface(mSurfaceView.getHolder().getSurface());
        mPlayer.setPlayWhenReady(true);
        mHandler.sendEmptyMessage(HANDLE_SHOW_VIDEO_DURATION);
        mHandler.sendEmptyMessageDelayed(HANDLE_NEXT_VIDEO, item.getEnd() - item.getStart());
    }

    /**
     * Cancels both playback timers; called before every seek, clip switch, pause and merge, so
     * only the most recent schedule can advance playback.
     */
    public void removeHandle() {
        mHandler.removeMessages(HANDLE_NEXT_VIDEO);
        mHandler.removeMessages(HANDLE_SHOW_VIDEO_DURATION);
    }

    private BasePlayer.RendererBuilder getRendererBuilder(Uri uri) {
        String userAgent = Util.getUserAgent(this, "ExoPlayerDemo");
        return new ExtractorRendererBuilder(this, userAgent, uri);
    }

    /**
     * Keeps the thumbnails, the visible range bar and the list highlight on the same clip index.
     */
    private void changeConfig(int idVideo) {
        setBitmapFrame(mVideoPaths.get(idVideo).getFrames());
        mVpListRanger.setDisplayedChild(idVideo);
        adapterSelectVideoMerge.setSelectVideo(idVideo);
    }

    /**
     * Fills the ten thumbnail views from a frame list. A null list changes nothing, and a null
     * frame leaves that view showing its earlier image, such as the previous clip's frame.
     */
    private void setBitmapFrame(ArrayList<Bitmap> arrBitmap) {
        if (arrBitmap == null) {
            return;
        }
        for (int i = 0; i < ivFrames.length; i++) {
            // Reads one entry per view, so the list must hold at least ivFrames.length frames.
            Bitmap bitmap = arrBitmap.get(i);
            if (bitmap != null) {
                ivFrames[i].setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds one FFmpeg job per clip, each writing to a hidden temp file whose name holds the clip
     * index and the current time. Untrimmed clips are copied; trimmed ones are cut with start and
     * end formatted from their millisecond values.
     */
    private void clickMerge() {
        listPathMerge.clear();
        listKeyMerge.clear();
        listCmdMerge.clear();
        // Cancels playback timers so no clip switch is scheduled while the jobs run.
        removeHandle();

        showLoading(getString(R.string.str_merge_video));
        for (int i = 0; i < mVideoPaths.size(); i++) {
            ItemRange item = mVideoPaths.get(i);
            String videoTempPath = FileUtil.getSlideVideo() + "/.merge_temp_" + i + "_" + System.currentTimeMillis() + ".mp4";

            //F:coppy if file not cut.
            if (item.getStart() == 0 && item.getEnd() == item.getMax()) {
                listCmdMerge.add(FFmpegCmdUtil.cmdCoppyFile(item.getPath(), videoTempPath));
            } else {//F:Trim video
                String[] cmd = FFmpegCmdUtil.cmdTrimVideo(UtilLibs.formatDuration2((int) item.getStart()), item.getPath()
                        , UtilLibs.formatDuration2((int) item.getEnd()), videoTempPath);
                listCmdMerge.add(cmd);
            }
            listPathMerge.add(videoTempPath);
        }
        // FFmpeg runs one command at a time, so the per-clip jobs run one after another: onFinish
        // starts the next. The clip index is passed as the key, so onFinish can count it as one
        // finished per-clip job.
        execFFmpegBinary(listCmdMerge.get(0), 0);
    }

    /**
     * Writes the temp clip paths into a list file, one "file '<path>'" line each in clip order,
     * which is the line format of FFmpeg's concat demuxer. It then runs the concat command into
     * the user's video folder under filename_new.
     */
    private void onMerge(ArrayList<String> listPath) {
        FileUtil.deleteFile(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);
        PrintWriter printWriter = null;
        try {
            printWriter = new PrintWriter(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);

            for (int i = 0; i < listPath.size(); i++) {
                printWriter.write("file '" + listPath.get(i) + "'");
                printWriter.println();
            }

            printWriter.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (printWriter != null) {
                printWriter.close();
            }
        }

        outputMergeVideo = FileUtil.getMyVideo() + "/" + filename_new + ".mp4";
        String[] cmd = FFmpegCmdUtil.cmdMergeVideo(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP, outputMergeVideo);
        execFFmpegBinary(cmd, KEY_MERGE);
    }

    /**
     * Runs one FFmpeg command and routes its completion by key. The success and failure callbacks
     * only log; all progression happens in onFinish.
     */
    private void execFFmpegBinary(String[] command, final int key) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Logger.d(TAG, "Started command onFailure: ffmpeg " + s);
                }

                @Override
                public void onSuccess(String s) {
                    Logger.d(TAG, "Started command onSuccess: ffmpeg " + s);
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onFinish() {
                    Logger.d(TAG, "Started command onSuccess: onFinish >> key: " + key);
                    // Keys below the clip count are per-clip jobs. Each one is recorded, the next
                    // clip's job is started from here so jobs stay sequential, and the handler
                    // checks whether all are done. With three clips, the concat starts after key 2
                    // finishes and listKeyMerge holds three keys.
                    if (key < mVideoPaths.size()) {
                        listKeyMerge.add(key);
                        if (key + 1 < listCmdMerge.size()) {
                            execFFmpegBinary(listCmdMerge.get(key + 1), key + 1);
                        }
                        mHandler.sendEmptyMessage(WHAT_COPY_AND_CUT_VIDEO);
                    } else if (key == KEY_MERGE) {
                        mHandler.sendEmptyMessage(WHAT_MERGE_VIDEO);
                    } else {
                        Logger.e(TAG, "Error:" + key);
                    }
                }

                @Override
                public void onStart() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // ignored
        }
    }

    /**
     * Main-thread handler that receives the playback timers and the completion messages from the
     * loading thread and the FFmpeg callbacks, so all UI work from those happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_NEXT_VIDEO) {
                dismissLoading();
                if (mVideoPaths.size() > mIndex + 1) {
                    // preparePlayer updates mIndex first, so changeConfig(mIndex) already uses the
                    // new index; after the last clip, playback wraps to clip 0.
                    preparePlayer(mIndex + 1);
                    changeConfig(mIndex);
                } else {
                    preparePlayer(0);
                    changeConfig(0);
                }
            } else if (msg.what == WHAT_INI_DATA_SUCCESS){
                dismissLoading();
                // Frame lists stay reachable through each ItemRange, so only the lookup map is
                // dropped.
                hashMapBitmap.clear();
                hashMapBitmap = null;
                updateData();
            } else if (msg.what == WHAT_COPY_AND_CUT_VIDEO) {
                // Posted once per finished clip job; only the message that completes the set
                // starts the concat.
                if (listKeyMerge.size() == mVideoPaths.size()) {
                    Logger.d(TAG, "++++++cut video");
                    onMerge(listPathMerge);
                }
            } else if (msg.what == WHAT_MERGE_VIDEO) {
                dismissLoading();
                // The output file's existence is the success test, since the FFmpeg failure
                // callback only logs.
                if (new File(outputMergeVideo).exists()) {
                    Logger.d(TAG, "++++++Merge success");
                    openPreviewActivity(outputMergeVideo);
                } else {
                    Logger.d(TAG, "++++++Merge failure");
                    showToastCenter(getString(R.string.merge_fail));
                }
            } else if (msg.what == HANDLE_SHOW_VIDEO_DURATION) {
                if (mPlayer != null) {
                    // Refreshes progress every 100 ms and re-posts itself until removeHandle
                    // cancels it; without a player the loop stops.
                    progressBarDuration.setProgress((int) (mPlayer.getCurrentPosition() * 1000 / mPlayer.getDuration()));
                    mHandler.sendEmptyMessageDelayed(HANDLE_SHOW_VIDEO_DURATION, 100);
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timers so no queued message touches the released player.
        removeHandle();
        if (mPlayer != null) {
            mPlayer.release();
        }
    }

    private void openPreviewActivity(String uri) {
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        intent.putExtra(Config.SENT_PATH, uri);
        startActivity(intent);
    }

    private void initFFmpeg() {
        // Uses the application context for the shared FFmpeg instance.
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
    }

    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    // A failed load and an unsupported device both lead to the same non-cancelable
                    // dialog, which closes the screen.
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Asks for an output name of up to 30 characters and defaults to the app name plus the current
     * time when left empty. Spaces are removed for both the existence check and the stored name,
     * so "my clip" is checked and saved as myclip.mp4.
     */
    private void showDialogRenameFile() {
        new MaterialDialog.Builder(this)
                .content(R.string.type_name_video)
                .inputRangeRes(0, 30, R.color.colorAccent)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String fileName;
                        if (input.length() == 0) {
                            fileName = getString(R.string.app_name) + System.currentTimeMillis();
                        } else {
                            fileName = input.toString();
                        }

                        if (new File(FileUtil.getMyVideo() + "/" + fileName.replace(" ", "") + ".mp4").exists()) {
                            showToastCenter(getString(R.string.type_name_exited));
                            // An existing name reopens the dialog instead of overwriting the file.
                            showDialogRenameFile();
                        } else {
                            // filename_new must be set before clickMerge, because onMerge builds
                            // the output path from it.
                            filename_new = fileName.replace(" ","");
                            clickMerge();
                        }
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MergeActivity.this.finish();
                    }
                })
                .create()
                .show();

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // READY restarts progress updates; ENDED advances to the next clip the same way
        // HANDLE_NEXT_VIDEO does, wrapping to the first after the last.
        switch (playbackState) {
            case ExoPlayer.STATE_IDLE:
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                break;
            case ExoPlayer.STATE_READY:
                mHandler.sendEmptyMessage(HANDLE_SHOW_VIDEO_DURATION);
                break;
            case ExoPlayer.STATE_ENDED:
                if (mVideoPaths.size() > mIndex + 1) {
                    preparePlayer(mIndex + 1);
                    changeConfig(mIndex);
                } else {
                    preparePlayer(0);
                    changeConfig(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    @Override
    public void onClick(View v) {
        // Save opens the name dialog; tapping the video or the status icon toggles play and pause.
        switch (v.getId()) {
            case R.id.btnSave:
                showDialogRenameFile();
                break;
            case R.id.surfaceView:
            case R.id.iv_play_status:
                pauseResumeVideo();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Saves the position and shows the play icon so onResume can continue from the same point;
        // the timers are cancelled whether or not it was playing.
        if(mPlayer != null && mPlayer.getPlayerControl().isPlaying()) {
            mPlayer.getPlayerControl().pause();
            currentPostion = mPlayer.getCurrentPosition();
            mPlayerStatus.setVisibility(View.VISIBLE);
        }
        removeHandle();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Continues only if onPause saved a position greater than 0.
        resumeVideo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
