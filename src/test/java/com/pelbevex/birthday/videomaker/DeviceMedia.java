/*
 * Backs Robolectric's MediaPlayer and MediaMetadataRetriever shadows with real media files, which
 * the machine's ffprobe and ffmpeg read, so tests see true lengths, sizes and frames. install()
 * gives ShadowMediaPlayer a provider that turns each DataSource into a file path and asks
 * durationMs for its length. Retriever is registered as a shadow through a test's Config. It keeps
 * the path from whichever setDataSource form is called, and extractMetadata and getFrameAtTime
 * then probe that path. Every query goes through run, which starts a process by bare command name,
 * so both tools must be on the PATH.
 */
package com.pelbevex.birthday.videomaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media decoding, for the tests: MediaPlayer and MediaMetadataRetriever answer from
 * the real files, read with the machine's ffprobe and ffmpeg.
 */
public class DeviceMedia {

    /**
     * MediaPlayer plays each file for its real length.
     */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // The length is rounded to whole milliseconds and cast to the int that MediaInfo
                // takes; the second argument, 0, is the preparation delay.
                return new ShadowMediaPlayer.MediaInfo((int) durationMs(path(dataSource)), 0);
            }
        });
    }

    /**
     * Reads DataSource's private "dataSource" string by reflection, parses it as a Uri and keeps
     * only the path, so a plain path like "/sdcard/four.mp4" comes back unchanged. A missing field
     * becomes an IllegalStateException.
     */
    static String path(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return Uri.parse((String) field.get(dataSource)).getPath();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs a command of the machine and returns what it printed.
     */
    public static String run(String... command) {
        // Error output is merged into standard output and read to the end before waitFor, so a
        // tool's error text is returned like its normal output. The exit code is not checked. Any
        // exception, including interruption, is rethrown as IllegalStateException.
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString().trim();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * ffprobe's values for the entries, e.g. "format=duration" or "stream=codec_type".
     */
    public static List<String> probe(String path, String entries) {
        // "-v error" hides the banner, and "csv=p=0" prints bare values without the section name,
        // one line per section. Splitting at newlines then gives one entry per stream, e.g.
        // ["video", "audio"] for stream=codec_type on a file with both. The ArrayList copy makes
        // the list modifiable.
        return new ArrayList<>(Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", entries,
                "-of", "csv=p=0", path).split("\n")));
    }

    public static long durationMs(String path) {
        // ffprobe prints seconds, e.g. "4.000000", which becomes 4000.0 and then rounds to 4000.
        // If the first line is not a number, parseDouble throws NumberFormatException.
        return Math.round(Double.parseDouble(probe(path, "format=duration").get(0)) * 1000);
    }

    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Set by any of the three setDataSource forms; it must be set before metadata or frames
         * are asked for.
         */
        private String path;

        @Implementation
        @Override
        protected void setDataSource(String path) {
            this.path = path;
        }

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            this.path = uri.getPath();
        }

        /**
         * The file that the descriptor is open on, as Glide hands in a video.
         */
        @Implementation
        @Override
        protected void setDataSource(FileDescriptor descriptor, long offset, long length) {
            try {
                // Reads the descriptor's private int "fd" and resolves the /proc/self/fd link for
                // that number to the file it is open on, which needs a Linux-style /proc. Offset
                // and length are not used, so the whole file is probed.
                Field number = FileDescriptor.class.getDeclaredField("fd");
                number.setAccessible(true);
                this.path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(descriptor))).toString();
            } catch (ReflectiveOperationException | IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Only duration, width and height are answered; every other key gives null. Width and
            // height come from the first line of ffprobe's stream output, that is, the first
            // stream it lists.
            switch (keyCode) {
                case MediaMetadataRetriever.METADATA_KEY_DURATION:
                    return String.valueOf(durationMs(path));
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                    return probe(path, "stream=width").get(0);
                case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                    return probe(path, "stream=height").get(0);
                default:
                    return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            try {
                // With -ss before -i, ffmpeg seeks the input to timeUs in seconds, e.g. 3000000 µs
                // becomes 3.0, and writes one frame. -y lets it overwrite the empty temp file. The
                // option argument is not used. If the temp file cannot be made, null is returned.
                File frame = File.createTempFile("frame", ".png");
                run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(timeUs / 1e6), "-i", path,
                        "-frames:v", "1", frame.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(frame.getPath());
                frame.delete();
                return bitmap;
            } catch (IOException e) {
                return null;
            }
        }

        @Implementation
        @Override
        protected Bitmap getFrameAtTime() {
            // The no-argument form asks for the frame at time 0.
            return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
    }
}
