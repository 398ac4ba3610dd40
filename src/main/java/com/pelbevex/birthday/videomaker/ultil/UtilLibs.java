package com.pelbevex.birthday.videomaker.ultil;

import android.content.Context;
import android.util.TypedValue;

import java.util.Locale;

public class UtilLibs {

    /**
     * The theme's action bar height in pixels.
     */
    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * A time in milliseconds as FFmpeg reads it: HH:mm:ss.SSS, e.g. 61500 gives 00:01:01.500.
     */
    public static String formatDuration2(int ms) {
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
