/*
 * Each add gives the request a fresh id, keeps it for cancelAll and runs download on a fixed pool
 * of worker threads. download calls fetch until it returns or throws for good. A non-2xx status is
 * reported once as ERROR_HTTP; other I/O errors are retried while the request's policy allows and
 * then reported as ERROR_IO. fetch streams the body into the destination file, posting a progress
 * report after each buffer and a completion report at the end. Every report goes through post,
 * which runs it on the main looper and drops it if the request is cancelled by then or has no
 * listener.
 */
package com.pelbevex.mylibs.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP on a few worker threads and reports to each request's listener on the
 * UI thread. The file is written at the request's destination, its folder made when missing.
 */
public class ThinDownloadManager {
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    /**
     * Static, so ids are unique across all manager instances in the process; the first is 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final ExecutorService executor;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by its own monitor because add and cancelAll can run on different threads.
     */
    private final List<DownloadRequest> requests = new ArrayList<>();

    public ThinDownloadManager(int threadPoolSize) {
        // Clamped to at least one thread, so 0 or a negative size still gives a working pool.
        // Requests beyond the pool size wait in the executor's queue.
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public int add(final DownloadRequest request) {
        request.setDownloadId(NEXT_ID.getAndIncrement());
        synchronized (requests) {
            requests.add(request);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return request.getDownloadId();
    }

    /**
     * Stops every queued and running download; a cancelled request reports nothing more.
     */
    public void cancelAll() {
        synchronized (requests) {
            for (DownloadRequest request : requests) {
                // A worker sees the flag only at its next loop test or after its next buffer read.
                // Reports already queued are dropped by the check in post.
                request.cancelled = true;
            }
            requests.clear();
        }
    }

    private void download(DownloadRequest request) {
        // Each pass is one try. With the default policy the first IOException makes retry() return
        // true and loops; the second makes it return false and reports ERROR_IO.
        while (!request.cancelled) {
            try {
                fetch(request);
                return;
            } catch (HttpError e) {
                failed(request, ERROR_HTTP, e.getMessage());
                return;
            } catch (IOException e) {
                if (!request.getRetryPolicy().retry()) {
                    failed(request, ERROR_IO, e.getMessage());
                    return;
                }
            }
        }
    }

    private void fetch(final DownloadRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
        // Read on each try, so a multiplier above 1 lengthens later tries: 5000 ms with multiplier
        // 2 gives 10000 ms on the second try.
        int timeout = request.getRetryPolicy().getCurrentTimeout();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        File destination = new File(request.getDestinationURI().getPath());
        try {
            int code = connection.getResponseCode();
            // Integer division keeps only the status class: 200 to 299 pass, while 304 or 404 give
            // 3 or 4 and throw.
            if (code / 100 != 2) {
                throw new HttpError("HTTP " + code);
            }
            // This is -1 when the server sends no length, and the percent then stays 0.
            final long total = connection.getContentLengthLong();
            File parent = destination.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(destination);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Tested after the read, so the bytes just read are dropped once the request
                    // is cancelled.
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // A final copy lets each posted report carry the count at that moment rather
                    // than the running total.
                    final long downloaded = done;
                    post(request, new Report() {
                        @Override
                        public void to(DownloadStatusListenerV1 listener) {
                            // Computed in long before the cast, so large files don't overflow. For
                            // example, 4096 of 8192 bytes gives 50.
                            int percent = total > 0 ? (int) (downloaded * 100 / total) : 0;
                            listener.onProgress(request, total, downloaded, percent);
                        }
                    });
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download deletes its partial file and posts no completion.
            if (request.cancelled) {
                destination.delete();
                return;
            }
            post(request, new Report() {
                @Override
                public void to(DownloadStatusListenerV1 listener) {
                    listener.onDownloadComplete(request);
                }
            });
        } finally {
            // Runs on every path, including the IOExceptions that download retries.
            connection.disconnect();
        }
    }

    private void failed(final DownloadRequest request, final int code, final String message) {
        post(request, new Report() {
            @Override
            public void to(DownloadStatusListenerV1 listener) {
                listener.onDownloadFailed(request, code, message);
            }
        });
    }

    private void post(final DownloadRequest request, final Report report) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Tested at delivery time on the UI thread, so reports queued before cancelAll are
                // dropped too.
                if (!request.cancelled && request.getStatusListener() != null) {
                    report.to(request.getStatusListener());
                }
            }
        });
    }

    private interface Report {
        void to(DownloadStatusListenerV1 listener);
    }

    /**
     * Being an IOException lets it leave fetch through the same throws clause while download still
     * tells it apart.
     */
    private static class HttpError extends IOException {
        HttpError(String message) {
            super(message);
        }
    }
}
