package com.pelbevex.birthday.videomaker.music;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelbevex.birthday.videomaker.R;

/**
 * The music bar's play and pause button: it names the action a click takes.
 */
public class PlayPauseView extends AppCompatTextView {

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the playing state, which a click pauses.
     */
    public void Play() {
        show(R.string.music_pause, R.color.colorPrimaryDark);
    }

    /**
     * Shows the paused state, which a click plays.
     */
    public void Pause() {
        show(R.string.play, R.color.colorTextButton);
    }

    /**
     * Both are resource ids; the colour is read through the view's context.
     */
    private void show(int text, int color) {
        // Text and background change together, so the two states never mix.
        setText(text);
        setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }
}
