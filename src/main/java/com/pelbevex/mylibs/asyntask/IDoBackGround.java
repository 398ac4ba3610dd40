package com.pelbevex.mylibs.asyntask;

/**
 * Work done off the UI thread, then its completion on the UI thread.
 */
public interface IDoBackGround {
    /**
     * The flag lets the work skip steps a cancelled task no longer needs.
     */
    void onDoBackGround(boolean isCancelled);

    void onCompleted();
}
