package com.pelbevex.birthday.videomaker.music;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.pelbevex.mylibs.asyntask.AsyncCallBack;
import com.pelbevex.mylibs.asyntask.AsyncTaskLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the phone's songs from the media store.
 */
public class PhoneMediaControl {
    private static PhoneMediaControl instance;
    /**
     * Static, so one listener serves every load and a later set replaces it.
     */
    private static PhoneMediaControlINterface phonemediacontrolinterface;

    /**
     * Which songs a load reads.
     */
    public enum SonLoadFor {
        All
    }

    /**
     * Told on the UI thread when a load has read its songs.
     */
    public interface PhoneMediaControlINterface {
        void loadSongsComplete(ArrayList<SongDetail> mlistSongdetails);
    }

    public static PhoneMediaControl getInstance() {
        if (instance == null) {
            instance = new PhoneMediaControl();
        }
        return instance;
    }

    public static void setPhonemediacontrolinterface(PhoneMediaControlINterface phonemediacontrolinterface) {
        PhoneMediaControl.phonemediacontrolinterface = phonemediacontrolinterface;
    }

    /**
     * Reads the songs off the UI thread, sorted by title, and reports them to the listener.
     * For SonLoadFor.All the id and path are not used.
     */
    public void loadMusicList(final Context context, long id, SonLoadFor loadFor, String path) {
        // Filled on the worker thread and handed over in onComplete.
        final ArrayList<SongDetail> songs = new ArrayList<SongDetail>();
        new AsyncTaskLoader().execute(new AsyncCallBack(null) {
            @Override
            public void workToDo() {
                String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
                // Only rows flagged as music are read, ordered by TITLE.
                Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
                if (cursor == null) {
                    // With no cursor the list stays empty.
                    return;
                }
                while (cursor.moveToNext()) {
                    // Columns are read by position, so they must follow the projection order;
                    // DURATION is read as text.
                    songs.add(new SongDetail(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5)));
                }
                cursor.close();
            }

            @Override
            public void onComplete() {
                if (phonemediacontrolinterface != null) {
                    phonemediacontrolinterface.loadSongsComplete(songs);
                }
            }
        });
    }

    /**
     * A length in milliseconds as m:ss, rounded to the nearest second, e.g. 61500 gives 1:02.
     */
    public static String getAudioDuration(long ms) {
        // Halves round up, and 59600 gives 60 s, shown as 1:00, not 0:60.
        long seconds = Math.round(ms / 1000.0);
        // Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
