package com.pelbevex.birthday.videomaker.music;

/**
 * One song of the phone's media store.
 */
public class SongDetail {
    private final long id;
    private final String title;
    private final String artist;
    private final String display_name;
    /**
     * Text in milliseconds; parse it before any arithmetic, such as getAudioDuration.
     */
    private final String duration;
    private final String path;

    public SongDetail(long id, String title, String artist, String display_name, String duration, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.display_name = display_name;
        this.duration = duration;
        this.path = path;
    }

    /**
     * MediaController tells songs apart by this id alone.
     */
    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getDisplay_name() {
        return display_name;
    }

    /**
     * The length in milliseconds, as the media store gives it.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * The same length in milliseconds as getDuration.
     */
    public String getDurationLong() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
