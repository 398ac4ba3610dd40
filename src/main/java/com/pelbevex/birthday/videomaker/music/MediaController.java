package com.pelbevex.birthday.videomaker.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one song at a time through MediaPlayer and keeps the last song played as the chosen one.
 */
public class MediaController {
    private static final String TAG = "MediaController";
    private static MediaController instance;
    private MediaPlayer player;
    private SongDetail playingSongDetail;
    private boolean paused;

    public static MediaController getInstance() {
        if (instance == null) {
            instance = new MediaController();
        }
        return instance;
    }

    /**
     * The last song played, kept after the player is released; null before any.
     */
    public SongDetail getPlayingSongDetail() {
        return playingSongDetail;
    }

    /**
     * True when nothing sounds: the song is paused or the player is released.
     */
    public boolean isAudioPaused() {
        return player == null || paused;
    }

    public boolean isPlayingAudio(SongDetail songDetail) {
        return playingSongDetail != null && songDetail != null && playingSongDetail.getId() == songDetail.getId();
    }

    /**
     * Resumes the song when it is the one in the player, otherwise plays it from its start.
     */
    public void playAudio(SongDetail songDetail) {
        // The same id with a live player resumes where it was, with no reload.
        if (player != null && isPlayingAudio(songDetail)) {
            player.start();
            paused = false;
            return;
        }
        if (player != null) {
            // Only one player lives at a time.
            player.release();
        }
        // The song is chosen before loading, so it stays the chosen one even when it can't be
        // played.
        playingSongDetail = songDetail;
        player = new MediaPlayer();
        try {
            player.setDataSource(songDetail.getPath());
            // prepare() blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
            paused = false;
        } catch (IOException e) {
            Log.e(TAG, "can't play " + songDetail.getPath(), e);
            // After a failure the player is null, so isAudioPaused reports true.
            player.release();
            player = null;
        }
    }

    /**
     * Pauses the song in the player.
     */
    public void pauseAudio(SongDetail songDetail) {
        // Needs a live player; after a failed play or cleanupPlayer there is none.
        player.pause();
        paused = true;
    }

    /**
     * Plays the chosen song of the list; the list, its kind and id are the caller's.
     */
    public void setPlaylist(ArrayList<SongDetail> allSongsList, SongDetail current, int type, int id) {
        playAudio(current);
    }

    /**
     * Releases the player; the song stays the chosen one.
     */
    public void cleanupPlayer(Context context, boolean notify, boolean stopService) {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
