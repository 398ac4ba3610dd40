/*
 * Builds a slideshow video from the numbered JPEG images in the input folder with FFmpeg, plays
 * it, and lets the user lay a picked song under it, put a frame image over it and save it under a
 * chosen name. Every FFmpeg step goes through execFFmpegBinary, whose key decides what its success
 * does: the slide step sets up the player and records the duration, the merge step feeds the
 * add-audio step, the add-audio step swaps the player to the video with sound, and the frame step
 * opens the preview. Fields such as outputSlideVideo, outputAudioVideo, isAddAudioVideo and
 * isFrameVideo carry that state between the asynchronous callbacks, and saving reads them to
 * choose which file to frame or copy. Frame and effect lists are filled by DownloadUtil callbacks,
 * each list starting with one empty entry.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelbevex.birthday.videomaker.dialog.ConfirmDialogAds;
import com.pelbevex.birthday.videomaker.dialog.IConfirm;
import com.pelbevex.birthday.videomaker.download.DownloadUtil;
import com.pelbevex.birthday.videomaker.download.EffectAdapter;
import com.pelbevex.birthday.videomaker.download.EffectModel;
import com.pelbevex.birthday.videomaker.download.IDownloadList;
import com.pelbevex.birthday.videomaker.music.MediaController;
import com.pelbevex.birthday.videomaker.music.SongDetail;
import com.pelbevex.birthday.videomaker.player.BeePlayerController;
import com.pelbevex.birthday.videomaker.ultil.BitmapUtil;
import com.pelbevex.birthday.videomaker.ultil.Config;
import com.pelbevex.birthday.videomaker.ultil.FFmpegCmdUtil;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.birthday.videomaker.ultil.UtilLibs;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.MySharedPreferences;
import com.pelbevex.mylibs.asyntask.IDoBackGround;
import com.pelbevex.mylibs.util.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Clicks on the player, the music bar, the retry text and the save button are all handled by this
 * activity's single onClick.
 */
public class VideoMakerActivity extends BaseAppCompat implements View.OnClickListener {

    /**
     * Keys passed to execFFmpegBinary so the shared callbacks know which pipeline step finished;
     * the values only need to differ from one another.
     */
    private static final int KEY_CMD_MERGE_FILE = 110;
    private static final int KEY_CMD_CREATE_SLIDE_VIDEO = 111;
    private static final int KEY_CMD_ADD_AUDIO_VIDEO = 112;
    private static final int KEY_CMD_ADD_FRAME_VIDEO = 113;
    /**
     * Request code for MusicActivity; onActivityResult acts on it only when the result is
     * RESULT_OK and the intent is not null.
     */
    public static final int REQUEST_CODE_AUDIO = 3;
    private static final String TAG = VideoMakerActivity.class.getSimpleName();

    /**
     * Height given to both the tool strip and the tab bar, computed in onCreate from the space the
     * square video leaves.
     */
    private int heightMain = 0;
    private FFmpeg ffmpeg;
    /**
     * Path of the silent slide video. It is set before its command runs and is reused as the input
     * for adding audio and as the fallback when saving or deleting music.
     */
    private String outputSlideVideo = null;
    private String outputAudioVideo = null;
    /**
     * Looped audio made by onMerge; it is deleted once the add-audio step succeeds.
     */
    private String audioMergePath = null;
    private ProgressDialog progressDialog;
    private TabLayout tabsTools;
    /**
     * Position of the selected tools tab, compared against StateMenu values.
     */
    private int currentState = 0;
    private AppBarLayout appBarFrame;
    /**
     * True while a frame image is chosen; saving then runs the FFmpeg frame step instead of a
     * plain file copy.
     */
    private boolean isFrameVideo = false;
    private String frameCurrentPath = "";
    private TextView tvCheckData;
    /**
     * Index 0 is an empty EffectModel added before any download, so a size above 1 means something
     * was downloaded.
     */
    private List<EffectModel> listFrame = new ArrayList<>();
    private EffectAdapter mFramesAdapter;
    private LinearLayout llVideoMusic;
    private Button btnDeleteMusic;
    /**
     * When true, saving uses outputAudioVideo instead of outputSlideVideo.
     */
    private boolean isAddAudioVideo = false;
    private Button btnMusicChange;
    private List<EffectModel> listEffect = new ArrayList<>();
    private EffectAdapter mEffectAdapter;
    /**
     * Length of the slide video in milliseconds, read once the slide step succeeds; it stays 0
     * until then.
     */
    private long durationSlideVideo = 0;
    /**
     * Output size handed to both slide-video commands.
     */
    public int sizeVideo = 720;
    private ImageView mIvFrame;
    private AppBarLayout appBarEffect;
    private TextView txt_playesongname;
    private TextView txt_songartistname;
    private ImageView img_bottom_slideone;
    private LinearLayout mIvStatus;
    private ProgressBar progressBarDuration;
    private SurfaceView mSurfaceView;
    public BeePlayerController mPlayer;
    private String mainPath;
    private String outputVideoMain;
    private MySharedPreferences mySharedPreferences;
    /**
     * Set after a save succeeds; it switches what the back-press dialog does.
     */
    private boolean isSave = false;
    private ConfirmDialogAds mConfirmDialogAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConfigLibs.init(this);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two lines come ahead
        // of it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Logger.IS_SHOW_LOG = true;
        setContentView(R.layout.activity_video_maker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mySharedPreferences = new MySharedPreferences(this);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_black_50dp);
        }
        toolbar.setTitle(getResources().getString(R.string.video_maker_name));

        // The screen height minus the square video (screen width), the action bar and 60dp, split
        // in half between tool strip and tabs. For example, a 1920 by 1080 screen with a 168px bar
        // and 180px for 60dp gives (1920 - 1428) / 2 = 246.
        heightMain = (ConfigLibs.SCREENHEIGHT - (ConfigLibs.SCREENWIDTH + UtilLibs.getActionBarSize(this) + dp(60)))/2;

        // FFmpeg has to be ready before initView, because initVideoView starts the slide-video
        // command straight away.
        initFFmpeg();
        initView();
    }

    private void initView() {
        // One non-cancelable dialog is shared by every FFmpeg step; the execute callbacks show it
        // on start and hide it on finish.
        progressDialog = new ProgressDialog(this, R.style.AppThemeDialog);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(null);

        RelativeLayout viewTools = findViewById(R.id.viewTools);
        viewTools.getLayoutParams().height = heightMain;
        findViewById(R.id.btnSave).setOnClickListener(this);

        appBarFrame = findViewById(R.id.appBarFrame);
        llVideoMusic = findViewById(R.id.llVideoMusic);
        appBarEffect = findViewById(R.id.appBarEffect);
        tvCheckData = findViewById(R.id.tvCheckData);
        tvCheckData.setOnClickListener(this);
        initToolsView();
        initMusicBarView();
        // Both downloads only start here; their lists are filled and their views built later, in
        // the download callbacks.
        downloadFrames();
        downLoadEffect();
        initVideoView();
        addAdmobBaner(R.id.admobBanner
                , Config.ADMOB_BANNER
                , AdSize.SMART_BANNER, new AdListener());
        // Built here for onBackPressed, which sets its mode and callbacks before each show.
        mConfirmDialogAds = new ConfirmDialogAds(this);
        loadAdmobFull(Config.ADMOB_FULL);
    }

    /*
        Player
    */
    private void initVideoView() {
        RelativeLayout rlVideoView = findViewById(R.id.rlVideoView);
        // The video area is made square, as tall as the screen is wide.
        rlVideoView.getLayoutParams().height = ConfigLibs.SCREENWIDTH;
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceView.setOnClickListener(this);
        mIvStatus = findViewById(R.id.iv_play_status);
        mIvStatus.setOnClickListener(this);
        progressBarDuration = findViewById(R.id.progressBarDuration);
        mIvFrame = findViewById(R.id.iv_video_border);
        createSlideVideo();
    }

    private void initToolsView() {
        tabsTools = findViewById(R.id.tabsToolsMenu);
        tabsTools.getLayoutParams().height = heightMain;
        if (tabsTools != null) {
            tabsTools.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary),
                    ContextCompat.getColor(this, R.color.textColorPrimary));
            tabsTools.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorAccent));
            // Tabs are added in FRAME, MUSIC, EFFECT order, so their positions equal the StateMenu
            // values that changeFunctionStateMenu compares against.
            tabsTools.addTab(tabsTools.newTab().setText("Theme").setIcon(R.mipmap.ic_frame_video_white));
            tabsTools.addTab(tabsTools.newTab().setText("Music").setIcon(R.mipmap.ic_music_white));
            tabsTools.addTab(tabsTools.newTab().setText("Effect").setIcon(R.mipmap.ic_filter_white));
        }
        tabsTools.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentState = tab.getPosition();
                changeFunctionStateMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab brings its panel to the front again, in case another panel
                // covered it.
                changeFunctionStateMenu();
            }
        });
    }

    /**
     * Panels are never hidden here, only made visible and raised, so whichever was brought to
     * front last is the one seen.
     */
    private void changeFunctionStateMenu() {

        // Frame
        if (currentState == StateMenu.FRAME.getValue()) {
            tabsTools.getTabAt(currentState).setIcon(R.mipmap.ic_frame_video_white);
            showFrame();
        }
        // Music
        else if (currentState == StateMenu.MUSIC.getValue()) {
            tabsTools.getTabAt(currentState).setIcon(R.mipmap.ic_music_white);
            showMusic();

            // Effect
        } else if (currentState == StateMenu.EFFECT.getValue()) {
            tabsTools.getTabAt(currentState).setIcon(R.mipmap.ic_filter_white);
            showEffect();
        }
    }

    /*
    --------------------------- FrameHolder ------------------------------
    */
    private void downloadFrames() {

        // Clearing and re-adding the empty entry lets a retry from tvCheckData start over instead
        // of appending to an old list.
        listFrame.clear();
        listFrame.add(new EffectModel());
        IDownloadList downloadList = new IDownloadList() {
            @Override
            public void onDownLoadDone(List<EffectModel> listResult) {
                listFrame.addAll(listResult);
                initFramesView();
            }
        };
        // DownloadUtil is created only for its side effect of calling back; the last argument is
        // false here and true in downLoadEffect.
        new DownloadUtil(this, mySharedPreferences, downloadList, false);
    }

    private void initFramesView() {
        // With nothing downloaded, no list is built and tvCheckData stays available for a retry.
        if (listFrame.size() > 1) {
            // The empty "none" entry stays first, where EffectAdapter expects it.
            Collections.shuffle(listFrame.subList(1, listFrame.size()));
            tvCheckData.setVisibility(View.GONE);
            // Room left under the video, tool strip and two 60dp bars; with the numbers from
            // onCreate, 1920 - (246 + 1080 + 360) = 234 pixels.
            int screenHeight = ConfigLibs.SCREENHEIGHT - (heightMain + ConfigLibs.SCREENWIDTH + dp(60) * 2);
            RecyclerView recyclerView = findViewById(R.id.recycler_frame_video);
            recyclerView.getLayoutParams().height = screenHeight;
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mFramesAdapter = new EffectAdapter(this, listFrame, screenHeight, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mFramesAdapter);
        }
    }

    /*
        --------------------------- Music ----------------------------
    */
    private void initMusicBarView() {

        findViewById(R.id.rlAddMusic).setOnClickListener(this);
        btnMusicChange = findViewById(R.id.btnMusicChange);
        btnDeleteMusic = findViewById(R.id.btnDeleteMusic);
        btnDeleteMusic.setOnClickListener(this);
        if (!isAddAudioVideo) {
            btnDeleteMusic.setVisibility(View.GONE);
        }

        btnMusicChange.setOnClickListener(this);
        txt_playesongname = findViewById(R.id.txt_playesongname);
        txt_songartistname = findViewById(R.id.txt_songartistname);
        img_bottom_slideone = findViewById(R.id.img_bottom_slideone);
    }

    /**
     * Fills the music bar from a song and swaps the change button for the delete button; with null
     * it only clears the two texts. Album art is loaded by the song's id from the media store,
     * with a default image on error.
     */
    public void loadSongsDetails(SongDetail songDetail) {

        if (songDetail != null) {
            String albumArtUri = "content://media/external/audio/media/" + songDetail.getId() + "/albumart";
            Glide.with(this)
                    .load(albumArtUri)
                    .crossFade()
                    .error(R.mipmap.bg_default_album_art)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(img_bottom_slideone);
            txt_playesongname.setText(songDetail.getTitle());
            txt_songartistname.setText(songDetail.getArtist());
            btnDeleteMusic.setVisibility(View.VISIBLE);
            btnMusicChange.setVisibility(View.GONE);
            isAddAudioVideo = true;
        } else {
            txt_playesongname.setText("");
            txt_songartistname.setText("");
        }
    }

    /*
    --------------------------- Effect Holder------------------------------
    */
    private void downLoadEffect() {

        listEffect.clear();
        listEffect.add(new EffectModel());
        IDownloadList downloadList = new IDownloadList() {
            @Override
            public void onDownLoadDone(List<EffectModel> listResult) {
                listEffect.addAll(listResult);
                initFilterView();
            }
        };
        new DownloadUtil(this, mySharedPreferences, downloadList, true);
    }

    /**
     * With a path, shows that frame over the player and remembers it for saving; with null, clears
     * the overlay. The video file itself gets the frame only when saving.
     */
    public void updateSourceFilter(String path) {
        if (path == null) {
            mIvFrame.setImageResource(android.R.color.transparent);
            isFrameVideo = false;
            return;
        }
        isFrameVideo = true;
        frameCurrentPath = path;
        Bitmap frame = BitmapUtil.decodePath(path);
        mIvFrame.setImageBitmap(frame);
    }

    /**
     * Unlike the frame list, this list is built even when nothing was downloaded.
     */
    private void initFilterView() {

        int screenHeight = ConfigLibs.SCREENHEIGHT - (heightMain + ConfigLibs.SCREENWIDTH + dp(60) * 2);
        RecyclerView recyclerView = findViewById(R.id.recycler_filter_video);
        recyclerView.getLayoutParams().height = screenHeight;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mEffectAdapter = new EffectAdapter(this, listEffect, screenHeight, true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mEffectAdapter);
    }

    /*
    ------------------------------ ShowSubView ---------------------------------------
     */
    private void showFrame() {
        // Shows the frame panel when frames exist, otherwise the retry text.
        if (listFrame.size() > 1) {
            tvCheckData.setVisibility(View.GONE);
            appBarFrame.setVisibility(View.VISIBLE);
            appBarFrame.bringToFront();
        } else {
            tvCheckData.setVisibility(View.VISIBLE);
            tvCheckData.bringToFront();
        }
    }

    private void showMusic() {

        llVideoMusic.setVisibility(View.VISIBLE);
        llVideoMusic.bringToFront();
    }

    private void showEffect() {
        if (listEffect.size() > 1) {
            tvCheckData.setVisibility(View.GONE);
            appBarEffect.setVisibility(View.VISIBLE);
            appBarEffect.bringToFront();
        } else {
            tvCheckData.setVisibility(View.VISIBLE);
            tvCheckData.bringToFront();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The chosen song is read from MediaController's current song, not from the returned
        // intent.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_AUDIO:
                        SongDetail songDetail = MediaController.getInstance().getPlayingSongDetail();
                        if (songDetail != null) {
                            // Load panel audio information
                            loadSongsDetails(songDetail);
                            // The song's duration is parsed as a number and compared in the same
                            // units as durationSlideVideo.
                            long durationAudio = Long.parseLong(songDetail.getDurationLong());
                            // A shorter song is repeated to cover the video. For a 25000 ms video
                            // and a 7000 ms song, countlooop is 3 and the loop adds 4 copies,
                            // 28000 ms in all, because the integer division rounds down. While
                            // durationSlideVideo is still 0, no song counts as shorter.
                            if (durationAudio < durationSlideVideo) {
                                int countlooop = (int) (durationSlideVideo / durationAudio);
                                ArrayList<String> listPath = new ArrayList<>();
                                for (int i = 0; i <= countlooop; i++) {
                                    listPath.add(songDetail.getPath());
                                }
                                onMerge(listPath, songDetail.getDisplay_name());
                            } else {
                                createAudioVideo(this.outputSlideVideo, songDetail.getPath());
                            }
                        }
                        break;
                }
            }
        }
        // The superclass gets every result, whether or not it was handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createSlideVideo() {

        // Old temporary videos are removed before the new slide video is written to the same
        // folder.
        FileUtil.deleteFileInDir(FileUtil.getSlideVideo());
        // The file count picks the command: a single image uses its own command, while several are
        // read as the numbered sequence .0.jpg, .1.jpg and so on.
        int sizeInputImage = new File(FileUtil.getImageInput()).listFiles().length;
        Logger.e(TAG, "Size input frame: " + sizeInputImage);
        // Seconds per image sent by SortAndEditActivity, 1 if absent.
        float timePerFrame = getIntent().getFloatExtra(SortAndEditActivity.SENT_DURATION, 1);
        this.outputSlideVideo = FileUtil.getSlideVideo() + "/" + ".slide_video_tmp.mp4";
        if (sizeInputImage == 1) {
            execFFmpegBinary(FFmpegCmdUtil.cmdCreatVideoWith1Image(FileUtil.getImageInput() + "/" + ".0.jpg", outputSlideVideo, timePerFrame, sizeVideo), KEY_CMD_CREATE_SLIDE_VIDEO);
        } else {
            execFFmpegBinary(FFmpegCmdUtil.cmdCreateVideo(timePerFrame, FileUtil.getImageInput() + "/" + ".%d.jpg", outputSlideVideo, sizeVideo), KEY_CMD_CREATE_SLIDE_VIDEO);
        }
    }

    public void createAudioVideo(String slideVideoPath, String audioPath) {
        // The fixed temporary name means each new song overwrites the previous video with audio.
        this.outputAudioVideo = FileUtil.getSlideVideo() + "/" + ".audio_video_tmp.mp4";
        execFFmpegBinary(FFmpegCmdUtil.cmdAddAudiotoVideo(slideVideoPath, audioPath, outputAudioVideo), KEY_CMD_ADD_AUDIO_VIDEO);
    }

    public void createFrameToVideo(String inputPathWithoutFrame, String fileName) {
        // The final video goes to the MyVideo folder under the name the user typed.
        this.outputVideoMain = FileUtil.getMyVideo() + "/" + fileName + ".mp4";
        Logger.e(TAG, "frameCurrentPath create = " + frameCurrentPath);
        execFFmpegBinary(FFmpegCmdUtil.cmdAddBorderToVideo(inputPathWithoutFrame, frameCurrentPath, outputVideoMain), KEY_CMD_ADD_FRAME_VIDEO);
    }


    // Merge set length loop file audio
    private void onMerge(ArrayList<String> listPath, String audioName) {
        // The list file is removed first, so it holds only this song's copies.
        FileUtil.deleteFile(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);
        PrintWriter pw = null;
        try {
            // Writes one line per copy in FFmpeg's concat list format, which the loop-audio
            // command reads.
            pw = new PrintWriter(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP);
            for (int i = 0; i < listPath.size(); i++) {
                // A quote in the path is written as '\'' so that it doesn't end the quoted name.
                pw.write("file " + "'" + listPath.get(i).replace("'", "'\\''") + "'");
                pw.println();
            }
            pw.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        // The merged audio takes the extension of the song's display name.
        this.audioMergePath = FileUtil.getMyVideo() + "/" + ".mergefile." + FileUtil.getExtension(audioName);
        execFFmpegBinary(FFmpegCmdUtil.cmdCreateLoopAudio(FileUtil.getSlideVideo() + "/" + Config.NAME_FILE_LOOP, audioMergePath), KEY_CMD_MERGE_FILE);
    }

    private void initFFmpeg() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        loadFFMpegBinary();
    }

    private void loadFFMpegBinary() {
        try {
            // Loading runs asynchronously; on failure, or if the device is not supported, a dialog
            // ends the activity.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * Runs one FFmpeg command with callbacks chosen by key. If another command is still running,
     * execute throws, the error is only logged and this step does not happen.
     */
    private void execFFmpegBinary(String[] command, final int key) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {

                    // key identifies which step of the pipeline this result belongs to. Each step
                    // only shows its own failure toast and starts nothing after it. When the song
                    // could not be laid under the video, the silent slide video stays the one saved.
                    switch (key) {
                        case KEY_CMD_MERGE_FILE:
                            showToast("Merge video fail");
                            // onFinish leaves the dialog up after a merge, for the add-audio step
                            // that now won't run.
                            progressDialog.dismiss();
                            isAddAudioVideo = false;
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            showToastCenter("Create slide video failure");
                            Logger.e(TAG, "Loi: " + s);
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            showToast("Add audio to video failure");
                            isAddAudioVideo = false;
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            showToast("Add Frame to video failure");
                            break;
                    }
                }

                @Override
                public void onSuccess(String s) {

                    switch (key) {
                        case KEY_CMD_MERGE_FILE:
                            // The looped song is laid under the silent slide video by the next
                            // step.
                            createAudioVideo(outputSlideVideo, audioMergePath);
                            break;

                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            Logger.e(TAG, "onSuccess: " + s);
                            // The player is set up and the duration read only if FFmpeg really
                            // wrote the file.
                            if (new File(outputSlideVideo).exists()) {
                                setupPlayer(Uri.parse(outputSlideVideo));
                                durationSlideVideo = getDurationVideo(outputSlideVideo);
                            }
                            break;

                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            if (new File(outputAudioVideo).exists()) {
                                // The looped audio is no longer needed once it is inside the
                                // video.
                                FileUtil.deleteFile(audioMergePath);
                                mPlayer.updatePlayer(Uri.parse(outputAudioVideo));
                                isAddAudioVideo = true;
                            }
                            break;

                        case KEY_CMD_ADD_FRAME_VIDEO:
                            // Marks the work as saved before the preview opens.
                            isSave = true;
                            openPreviewActivity(outputVideoMain);
                            break;
                    }
                }

                @Override
                public void onProgress(String s) {
                    switch (key) {
                        // The merge step leaves the dialog message unchanged.
                        case KEY_CMD_MERGE_FILE:
                            break;
                        case KEY_CMD_CREATE_SLIDE_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                        case KEY_CMD_ADD_AUDIO_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_audio));
                            break;
                        case KEY_CMD_ADD_FRAME_VIDEO:
                            progressDialog.setMessage(getString(R.string.generating_video));
                            break;
                    }
                }

                @Override
                public void onStart() {
                    // A chained step finds the dialog already showing and does not show it again.
                    if (!progressDialog.isShowing()) {
                        progressDialog.setTitle("Processing");
                        progressDialog.show();
                    }
                }

                @Override
                public void onFinish() {
                    // Because the merge step skips the dismiss, the add-audio step it starts keeps
                    // the same dialog open until it finishes.
                    if (key != KEY_CMD_MERGE_FILE)
                        progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Logger.e(TAG, "FFmpegCommandAlreadyRunningException: " + e.getMessage());
            // do nothing for now
        }
    }

    // Player
    private void setupPlayer(Uri videoURI) {
        // A new controller is made each time a slide video succeeds; later audio changes only swap
        // its source through updatePlayer.
        mPlayer = new BeePlayerController(this,
                videoURI,
                mSurfaceView,
                mIvStatus,
                progressBarDuration);
        mPlayer.preparePlayer();
    }


    /**
     * The user can only confirm, and confirming closes the activity.
     */
    private void showUnsupportedExceptionDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.device_not_supported))
                .content(getString(R.string.device_not_supported_message))
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAddMusic:
                gotoPickMusic();
                break;
            case R.id.surfaceView:
                if (mPlayer != null) {
                    mPlayer.pauseResumeVideo();
                }
                break;
            case R.id.iv_play_status:
                if (mPlayer != null) {
                    mPlayer.pauseResumeVideo();
                }
                break;
            case R.id.btnDeleteMusic:
                btnDeleteMusic.setVisibility(View.GONE);
                btnMusicChange.setVisibility(View.VISIBLE);
                loadSongsDetails(null);
                // Goes back to the silent slide video, if it was made. The file with audio stays on
                // disk and is replaced the next time audio is added.
                if (mPlayer != null) {
                    mPlayer.updatePlayer(Uri.parse(outputSlideVideo));
                }
                isAddAudioVideo = false;
                break;
            case R.id.btnMusicChange:
                gotoPickMusic();
                break;
            // Tapping the retry text starts both downloads again.
            case R.id.tvCheckData:
                downLoadEffect();
                downloadFrames();
                break;
            case R.id.btnSave:
                showDialogRenameFile();
                break;
        }
    }

    private void gotoPickMusic() {
        Intent intent = new Intent(this, MusicActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AUDIO);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow goes through the same confirm dialog as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.setOnResum();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) {
            // The player is released on every pause; onResume asks the same controller to resume.
            mPlayer.releasePlayer();
        }
    }

    /**
     * Values match the tab positions set in initToolsView.
     */
    private enum StateMenu {
        FRAME(0), MUSIC(1), EFFECT(2);
        public int value;

        StateMenu(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Saves the current video as fileName.mp4 in the MyVideo folder. With a frame chosen, FFmpeg
     * draws it over the video with sound if one was added, else the silent one, and that step's
     * success opens the preview. Without a frame, the chosen file is copied on a background task
     * and the preview opens on completion.
     */
    private void checkPathVideoMain(final String fileName) {
        // The full-screen ad is shown before either save path starts.
        showAdmobFull();
        if (isFrameVideo) {
            if (isAddAudioVideo) {
                createFrameToVideo(outputAudioVideo, fileName);
            } else {
                createFrameToVideo(outputSlideVideo, fileName);
            }
        } else {
            showLoading(getString(R.string.str_create_complete));
            doBackGround(new IDoBackGround() {
                @Override
                public void onDoBackGround(boolean isSuccess) {
                    if (isAddAudioVideo) {
                        mainPath = outputAudioVideo;
                    } else {
                        mainPath = outputSlideVideo;
                    }
                    FileUtil.copyFile(mainPath, FileUtil.getMyVideo() + "/" + fileName + ".mp4");
                }

                @Override
                public void onCompleted() {
                    dismissLoading();
                    isSave = true;
                    openPreviewActivity(FileUtil.getMyVideo() + "/" + fileName + ".mp4");
                }
            });


        }
    }

    private void openPreviewActivity(String path) {
        // The preview receives the saved file's path under Config.SENT_PATH.
        Intent intent = new Intent(VideoMakerActivity.this, PreviewVideoActivity.class);
        intent.putExtra(Config.SENT_PATH, path);
        startActivity(intent);
    }

    /**
     * Returns the video's length in milliseconds from its metadata. If no duration is found,
     * Long.parseLong throws NumberFormatException.
     */
    public long getDurationVideo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, Uri.fromFile(new File(path)));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The duration text is already read, so an error while releasing is ignored.
            retriever.release();
        } catch (IOException ignore) {
        }
        return Long.parseLong(time);
    }

    /**
     * Asks for a name of at most 30 characters. Empty input becomes the app name plus the current
     * milliseconds; otherwise spaces are removed, so "My Party" becomes "MyParty". If that file
     * already exists, a toast shows and the dialog opens again; else saving starts.
     */
    private void showDialogRenameFile() {
        new MaterialDialog.Builder(this)
                .content(R.string.type_name_video)
                .inputRangeRes(0, 30, R.color.colorAccent)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        String fileName = "";
                        if (input.length() == 0) {
                            fileName = getString(R.string.app_name) + System.currentTimeMillis();
                        } else {
                            fileName = input.toString().replace(" ", "");
                        }
                        File file = new File(FileUtil.getMyVideo() + "/" + fileName + ".mp4");
                        if (file.exists()) {
                            showToastCenter(getString(R.string.type_name_exited));
                            showDialogRenameFile();
                        } else {
                            checkPathVideoMain(fileName);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {

        // onDone finishes if a save was made and otherwise asks for a name to save under. onFinish
        // cancels both adapters' downloads, releases the player and finishes without saving.
        IConfirm iConfirm = new IConfirm() {
            @Override
            public void onDone() {
                if (isSave) {
                    if(mPlayer != null){
                        mPlayer.releasePlayer();
                    }
                    finish();
                } else {
                    showDialogRenameFile();
                }
            }

            @Override
            public void onFinish() {
                if(mEffectAdapter != null){
                    mEffectAdapter.getDownloadManager().cancelAll();
                }
                if(mFramesAdapter != null){
                    mFramesAdapter.getDownloadManager().cancelAll();
                }
                if(mPlayer != null){
                    mPlayer.releasePlayer();
                }
               finish();
            }
        };

        // The dialog is told whether a save has happened, which it uses for its mode.
        if(isSave){
            mConfirmDialogAds.isExit(true);
        }else{
            mConfirmDialogAds.isExit(false);
        }
        mConfirmDialogAds.setmIConfirm(iConfirm);
        mConfirmDialogAds.show();
    }

    @Override
    protected void onDestroy() {

        // Pending downloads and the player are stopped even when the activity ends without going
        // through the back dialog.
        if(mEffectAdapter != null){
            mEffectAdapter.getDownloadManager().cancelAll();
        }
        if(mFramesAdapter != null){
            mFramesAdapter.getDownloadManager().cancelAll();
        }
        if(mPlayer != null){
            mPlayer.releasePlayer();
        }
        super.onDestroy();
    }
}
