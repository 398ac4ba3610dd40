package com.pelbevex.mylibs.asyntask;

/**
 * A piece of work handed to the UI thread.
 */
public interface IHandler {
    /**
     * Runs on the UI thread, so it may touch views.
     */
    void doWork();
}
