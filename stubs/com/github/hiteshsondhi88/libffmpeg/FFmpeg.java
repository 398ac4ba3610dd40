// Stand-in for the FFmpegAndroid library (its Android ffmpeg binary cannot run here): it runs the
// machine's own ffmpeg from the PATH.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one ffmpeg command at a time and reports it to its handler on the UI thread; a command
 * given while another runs is refused with FFmpegCommandAlreadyRunningException.
 */
public class FFmpeg {
    private static final String BINARY = "ffmpeg";
    private static FFmpeg instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private volatile boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Reports onFailure when the machine has no ffmpeg that runs.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException, while the library throws it on a device whose
        // CPU it does not support. It also only checks that ffmpeg -version exits with 0, rather
        // than installing a binary as the library does.
        queue.execute(new Runnable() {
            @Override
            public void run() {
                final boolean works = runBinary(new String[]{"-version"}, null) == 0;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                        if (works) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    public void execute(final String[] args, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is still running");
        }
        running = true;
        queue.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                final int exit = runBinary(args, new LineListener() {
                    @Override
                    public void onLine(final String line) {
                        output.append(line).append('\n');
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                });
                running = false;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (exit == 0) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        });
    }

    private void post(Runnable runnable) {
        uiHandler.post(runnable);
    }

    /**
     * Runs ffmpeg with the arguments, handing each line it prints to the listener; the exit code,
     * or -1 when it could not be started.
     */
    private int runBinary(String[] args, LineListener listener) {
        List<String> command = new ArrayList<>();
        command.add(BINARY);
        for (String arg : args) {
            command.add(arg);
        }
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (listener != null) {
                    listener.onLine(line);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            if (listener != null) {
                listener.onLine(String.valueOf(e.getMessage()));
            }
            return -1;
        }
    }

    private interface LineListener {
        void onLine(String line);
    }
}
