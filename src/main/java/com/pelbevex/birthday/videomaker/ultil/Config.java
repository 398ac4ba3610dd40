package com.pelbevex.birthday.videomaker.ultil;

/**
 * Extras, ad units, folders and share targets used across the screens.
 */
public class Config {
    public static final String SENT_PATH = "SENT_PATH";
    public static final String SENT_LIST_VIDEO = "SENT_LIST_VIDEO";
    public static final String ISMERGE = "ISMERGE";

    public static final String ADMOB_BANNER = "ca-app-pub-3940256099942544/6300978111";
    public static final String ADMOB_FULL = "ca-app-pub-3940256099942544/1033173712";

    public static final int styleLoadingSplash = 3;

    /**
     * The concat list that FFmpeg reads to join files one after another.
     */
    public static final String NAME_FILE_LOOP = ".list_file.txt";
    public static final String PATH_FOLDER = "/BirthdayVideoMaker";
    public static final String PATH_VIDEO = "/MyVideo";

    public static final String FACE = "com.facebook.katana";
    public static final String INSTA = "com.instagram.android";
    public static final String YOUTU = "com.google.android.youtube";
}
