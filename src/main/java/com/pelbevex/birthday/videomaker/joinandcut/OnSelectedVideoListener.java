package com.pelbevex.birthday.videomaker.joinandcut;

/**
 * Told which clip of the strip was tapped.
 */
public interface OnSelectedVideoListener {
    /**
     * The position is read at tap time; it is RecyclerView.NO_POSITION during layout.
     */
    void actionSelected(int position);
}
