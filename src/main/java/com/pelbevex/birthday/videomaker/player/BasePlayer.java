package com.pelbevex.birthday.videomaker.player;

import android.media.MediaPlayer;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one source through MediaPlayer and reports its playback states as ExoPlayer.STATE_*
 * values: PREPARING while loading, READY once prepared, ENDED at the end.
 */
public class BasePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Gives the media player its source.
     */
    public interface RendererBuilder {
        void buildRenderers(MediaPlayer mediaPlayer) throws IOException;
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final RendererBuilder rendererBuilder;
    private final List<Listener> listeners = new ArrayList<>();
    private final PlayerControl playerControl = new PlayerControl();
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    // Where playback starts once prepared
    private long position;

    public BasePlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Loads the source anew; playback starts at the last seek position.
     */
    public void prepare() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
        } else {
            mediaPlayer.reset();
        }
        try {
            rendererBuilder.buildRenderers(mediaPlayer);
            applySurface();
            mediaPlayer.prepareAsync();
            setState(ExoPlayer.STATE_PREPARING);
        } catch (IOException e) {
            reportError(e);
        }
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        applySurface();
    }

    /**
     * A surface that is not created yet is kept and given to the player by a later call.
     */
    private void applySurface() {
        if (mediaPlayer != null && surface != null && surface.isValid()) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (state == ExoPlayer.STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
    }

    public void seekTo(long positionMs) {
        position = positionMs;
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : position;
    }

    /**
     * The length in ms, or -1 while it is not known yet.
     */
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : -1;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = ExoPlayer.STATE_IDLE;
    }

    private boolean isPrepared() {
        return state == ExoPlayer.STATE_READY || state == ExoPlayer.STATE_ENDED;
    }

    private void setState(int state) {
        this.state = state;
        for (Listener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.seekTo((int) position);
        if (playWhenReady) {
            mp.start();
        }
        setState(ExoPlayer.STATE_READY);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setState(ExoPlayer.STATE_ENDED);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        reportError(new IOException("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, 0, 1f);
        }
    }

    /**
     * Play and pause: isPlaying tells whether playback is wanted.
     */
    public class PlayerControl {
        public boolean isPlaying() {
            return playWhenReady;
        }

        public void start() {
            setPlayWhenReady(true);
        }

        public void pause() {
            setPlayWhenReady(false);
        }
    }
}
