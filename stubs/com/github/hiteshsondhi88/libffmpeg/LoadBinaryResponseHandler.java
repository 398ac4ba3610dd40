// Stand-in for the FFmpegAndroid library (its Android ffmpeg binary cannot run here).
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Told, on the UI thread, whether ffmpeg can be run.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
