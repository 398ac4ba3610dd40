package com.pelbevex.birthday.videomaker.joinandcut;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * A clip on the merge screen: the part kept (start to end, in ms, of max), its ten frames and
 * whether it is the selected clip.
 */
public class ItemRange {
    private String path;
    private long start;
    private long end;
    private long max;
    /**
     * The strip shows the first of these, so at least one frame is needed before the clip is
     * bound.
     */
    private ArrayList<Bitmap> frames;
    /**
     * setSelectVideo keeps one clip selected at a time.
     */
    private boolean select;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getMax() {
        return max;
    }

    public void setMax(long max) {
        this.max = max;
    }

    public ArrayList<Bitmap> getFrames() {
        return frames;
    }

    public void setFrames(ArrayList<Bitmap> frames) {
        this.frames = frames;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
