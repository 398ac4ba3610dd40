package com.pelbevex.mylibs.util;

import android.util.Log;

/**
 * Log lines that are written only while IS_SHOW_LOG is on.
 */
public class Logger {
    public static boolean IS_SHOW_LOG = true;

    public static void e(String tag, String msg) {
        if (IS_SHOW_LOG) {
            // String.valueOf turns a null message into "null" instead of failing.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (IS_SHOW_LOG) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
