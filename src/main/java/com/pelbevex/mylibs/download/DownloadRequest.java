/*
 * Describes one file to download, built with chained setters: its source and destination
 * addresses, retry policy and listener. ThinDownloadManager.add assigns the id. cancelAll sets the
 * cancelled flag, which worker and UI threads both read.
 */
package com.pelbevex.mylibs.download;

import android.net.Uri;

/**
 * One file to fetch: where from, where to, and who is told.
 */
public class DownloadRequest {

    public enum Priority {LOW, NORMAL, HIGH}

    private final Uri uri;
    private Uri destinationURI;
    private Priority priority = Priority.NORMAL;
    /**
     * The default allows 5000 ms per try and one retry with multiplier 1, so a failed I/O try runs
     * once more with the same 5000 ms timeout before it is reported.
     */
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1f);
    private Object downloadContext;
    private DownloadStatusListenerV1 statusListener;
    private int downloadId;
    /**
     * Volatile because cancelAll writes it on the caller's thread while the download loop and the
     * UI-thread reports read it. The code shown only ever sets it to true.
     */
    volatile boolean cancelled = false;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    /**
     * fetch builds the output file from this Uri's path, so a destination with a path must be set
     * before the request is added.
     */
    public DownloadRequest setDestinationURI(Uri destinationURI) {
        this.destinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        this.downloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        this.statusListener = statusListener;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationURI;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public DownloadStatusListenerV1 getStatusListener() {
        return statusListener;
    }

    public int getDownloadId() {
        return downloadId;
    }

    /**
     * Package-private and assigned only by ThinDownloadManager.add, so getDownloadId returns 0
     * until the request is added.
     */
    void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }
}
