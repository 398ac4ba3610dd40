// Stand-in for the FFmpegAndroid library (its Android ffmpeg binary cannot run here).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told, on the UI thread, how one ffmpeg command goes: onStart, each output line, then onSuccess
 * or onFailure with the whole output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
