/*
 * Plays a video onto a SurfaceView and loops it. Each preparation builds a new BasePlayer from the
 * current content URI, registers this object as its listener, seeks to zero, prepares, binds the
 * surface and starts playback with the status view hidden. Player state changes are handled on the
 * UI thread: a ready state starts the progress refresh loop, and an ended state tears the player
 * down and rebuilds it. releasePlayer stops the refresh messages before releasing, so no queued
 * refresh reads a released player.
 */
package com.pelbevex.birthday.videomaker.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelbevex.mylibs.util.Logger;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.util.Util;

public class BeePlayerController implements SurfaceHolder.Callback, BasePlayer.Listener {

    private String TAG = BeePlayerController.class.getSimpleName();
    private Activity activity;
    private Uri contentUri;
    private SurfaceView mSurfaceView;
    private LinearLayout mPlayStatus;
    private ProgressBar progressBarDuration;
    private BasePlayer mPlayer;
    private final int HANDLE_SHOW_VIDEO_DURATION = 1;
    // Refreshes the progress bar (0..1000 scale) every 10 ms while a player exists
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE_SHOW_VIDEO_DURATION && mPlayer != null) {
                // Scales position to the bar's 0..1000 range; for example, a position of 2500 with
                // a duration of 10000 gives 250.
                progressBarDuration.setProgress((int) (mPlayer.getCurrentPosition() * 1000 / mPlayer.getDuration()));
                // Reposts itself, so the loop runs until removeMessages or mPlayer becomes null.
                handler.sendEmptyMessageDelayed(HANDLE_SHOW_VIDEO_DURATION, 10);
            }
        }
    };

    /**
     * Registering as the holder's callback lets surfaceCreated bind the surface to a player that
     * was built before the surface existed.
     */
    public BeePlayerController(Activity activity, Uri contentUri, SurfaceView mSurfaceView, LinearLayout mPlayStatus, ProgressBar progressBarDuration) {
        this.activity = activity;
        this.contentUri = contentUri;
        this.mSurfaceView = mSurfaceView;
        this.mSurfaceView.getHolder().addCallback(this);
        this.mPlayStatus = mPlayStatus;
        this.progressBarDuration = progressBarDuration;
    }

    private BeePlayerController setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
        return this;
    }

    /**
     * Stores the new URI before rebuilding, because preparePlayer reads the contentUri field
     * rather than taking an argument.
     */
    public void updatePlayer(Uri newContenUri) {
        setContentUri(newContenUri);
        preparePlayer();
    }

    public void preparePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
        }

        // Clears any pending progress messages and nulls the field, so the old player is dropped
        // before the new one is assigned.
        releasePlayer();

        mPlayer = new BasePlayer(getRendererBuilder(contentUri));
        mPlayer.addListener(this);

        mPlayer.seekTo(0);

        if (mPlayer != null) {
            mPlayer.prepare();
        }

        // If the surface is not created yet, surfaceCreated binds it again once it is.
        mPlayer.setSurface(mSurfaceView.getHolder()
                .getSurface());

        mPlayer.setPlayWhenReady(true);
        mPlayStatus.setVisibility(View.INVISIBLE);
    }

    public void releasePlayer() {
        handler.removeMessages(HANDLE_SHOW_VIDEO_DURATION);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    public void pauseResumeVideo() {
        // Both the player and its control must exist; otherwise the call does nothing and the
        // status view keeps its state.
        if (mPlayer != null && mPlayer.getPlayerControl() != null) {
            if (mPlayer.getPlayerControl().isPlaying()) {
                mPlayer.getPlayerControl().pause();
                // Shows the status view while paused and hides it again on resume.
                mPlayStatus.setVisibility(View.VISIBLE);
            } else {
                mPlayer.getPlayerControl().start();
                mPlayStatus.setVisibility(View.INVISIBLE);
            }
        }
    }

    private BasePlayer.RendererBuilder getRendererBuilder(Uri contentUri) {
        // Returns a new ExtractorRendererBuilder for the given URI on each call, so every prepared
        // player gets its own builder.
        String userAgent = Util.getUserAgent(activity, "ExoPlayerDemo");
        return new ExtractorRendererBuilder(activity, userAgent, contentUri);
    }

    @Override
    public void onStateChanged(final boolean playWhenReady, final int playbackState) {
        // Player callbacks may come from another thread; posting to the UI thread keeps view
        // updates and handler messages there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String text = "playWhenReady=" + playWhenReady + ", playbackState=";
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        text += "buffering";
                        break;

                    case ExoPlayer.STATE_ENDED:
                        // Restart from the beginning so the video loops
                        releasePlayer();
                        preparePlayer();
                        text += "ended";
                        break;
                    case ExoPlayer.STATE_IDLE:
                        text += "idle";
                        break;
                    case ExoPlayer.STATE_PREPARING:
                        text += "preparing";
                        break;
                    case ExoPlayer.STATE_READY:
                        text += "ready";
                        // Starts the progress loop; it keeps reposting itself until releasePlayer
                        // removes the messages.
                        handler.sendEmptyMessage(HANDLE_SHOW_VIDEO_DURATION);
                        break;
                    default:
                        text += "unknown";
                        break;
                }
                Logger.d(TAG, "exoplayer " + text);
            }
        });
    }

    @Override
    public void onError(Exception e) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Binds the new surface only when a player already exists; otherwise preparePlayer binds
        // it later.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void setOnResum() {
        // Rebuilds the player on resume only when a URI has been set; with a null URI nothing is
        // prepared.
        if (contentUri != null) {
            preparePlayer();
        }
    }
}
