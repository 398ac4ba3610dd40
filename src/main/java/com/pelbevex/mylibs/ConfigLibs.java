package com.pelbevex.mylibs;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Random;

/**
 * Screen sizes, the content server's addresses and the maker's pages, shared by every screen.
 */
public class ConfigLibs {

    public static int SCREENWIDTH = 0;
    public static int SCREENHEIGHT = 0;

    /**
     * Base address of the content server (ads list, frames and effects). The system property
     * videomaker.server points it at another server.
     */
    public static final String SERVER = System.getProperty("videomaker.server", "http://localhost:8080/");

    public static String urlAds = SERVER + "ads.json";
    public static String json_effect = SERVER + "effects.json";
    public static String video_effect = SERVER + "effects/";
    public static String thumbnail_effect = SERVER + "effects/thumbs/";

    /**
     * Store-page prefix: linkPlay + packageName is an app's page.
     */
    public static String linkPlay = "https://play.google.com/store/apps/details?id=";
    public static String DEV_FANPAGE = "pelbevex";
    public static String DEV_INSTA = "pelbevex";
    public static String DEV_STORE = "Pelbevex";

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        SCREENWIDTH = metrics.widthPixels;
        SCREENHEIGHT = metrics.heightPixels;
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandomIndex(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }
}
