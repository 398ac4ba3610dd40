/*
 * Builds input images and videos with the machine's ffmpeg, runs the argument arrays made by
 * FFmpegCmdUtil through the same ffmpeg, and checks the results by probing streams and reading
 * single pixels. Each test works inside its own temporary folder through path, and the ffmpeg
 * helper fails the test on any non-zero exit. pixel extracts the frame at one second as raw RGB,
 * so colour checks see the encoded output.
 */
package com.pelbevex.birthday.videomaker.ultil;

import com.pelbevex.birthday.videomaker.DeviceMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The slideshow and frame commands, run through the machine's ffmpeg.
 */
public class FFmpegCmdUtilTest {
    /**
     * A fresh folder for each test, removed after it, so the outputs of one test never meet
     * another.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String path(String name) {
        return new File(dir.getRoot(), name).getPath();
    }

    private static void ffmpeg(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        // inheritIO lets ffmpeg's errors show in the test log; only the exit code is checked.
        Process process = new ProcessBuilder(command).inheritIO().start();
        assertEquals(0, process.waitFor());
    }

    private static void assertSquareH264(String video, double seconds) {
        // Exactly one stream is expected, H.264 at 720 x 720; seconds is compared in milliseconds,
        // within 200.
        assertEquals(Arrays.asList("h264,720,720"), DeviceMedia.probe(video, "stream=codec_name,width,height"));
        assertEquals(seconds * 1000, DeviceMedia.durationMs(video), 200);
    }

    /**
     * The red, green, blue bytes of the pixel at x, y of the frame at one second.
     */
    private int[] pixel(String video, int width, int x, int y) throws Exception {
        String raw = path("frame.rgb");
        // Putting -ss 1 before -i seeks the input, and rgb24 writes three bytes per pixel, row by
        // row, with no header.
        ffmpeg("-y", "-ss", "1", "-i", video, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw);
        byte[] bytes = Files.readAllBytes(new File(raw).toPath());
        // For x 20, y 360 in a frame 720 wide, this is (360 * 720 + 20) * 3 = 777660.
        int at = (y * width + x) * 3;
        // Java bytes are signed, so the mask turns a byte of 0xff back into 255.
        return new int[]{bytes[at] & 0xff, bytes[at + 1] & 0xff, bytes[at + 2] & 0xff};
    }

    private static void assertColour(int[] expected, int[] actual) {
        for (int i = 0; i < 3; i++) {
            // Each channel may differ by 24, and on failure the message shows the whole actual
            // pixel.
            assertEquals(Arrays.toString(actual), expected[i], actual[i], 24);
        }
    }

    @Test
    public void photosBecomeASquareSlideshowEachShownItsTime() throws Exception {
        // Photos of one size, as the sort screen writes them.
        for (int i = 0; i < 2; i++) {
            // The names .0.jpg and .1.jpg match the numbered pattern .%d.jpg given to the command
            // below.
            ffmpeg("-y", "-f", "lavfi", "-i", "color=c=white:s=720x720", "-frames:v", "1", path("." + i + ".jpg"));
        }
        String slideshow = path("slides.mp4");
        // Two photos at 2f each give the 4 seconds checked next.
        ffmpeg(FFmpegCmdUtil.cmdCreateVideo(2f, path(".%d.jpg"), slideshow, 720));
        assertSquareH264(slideshow, 4);

        // A 300 x 500 photo fitted to a height of 720 is 432 wide. That leaves (720 - 432) / 2 =
        // 144 px on each side, so x 20 lies in the padding and x 360 in the photo.
        ffmpeg("-y", "-f", "lavfi", "-i", "color=c=white:s=300x500", "-frames:v", "1", path("tall.jpg"));
        String single = path("single.mp4");
        ffmpeg(FFmpegCmdUtil.cmdCreatVideoWith1Image(path("tall.jpg"), single, 2f, 720));
        assertSquareH264(single, 2);
        // the tall photo is kept whole, padded black at the sides
        assertColour(new int[]{0, 0, 0}, pixel(single, 720, 20, 360));
        assertColour(new int[]{255, 255, 255}, pixel(single, 720, 360, 360));
    }

    @Test
    public void theFrameIsStretchedOverTheVideoAndTheSoundKept() throws Exception {
        String video = path("video.mp4");
        // Two seconds of 360 x 360 blue with a sine tone as AAC, so the sound can be checked after
        // framing.
        ffmpeg("-y", "-f", "lavfi", "-i", "color=c=blue:s=360x360:d=2", "-f", "lavfi", "-i", "sine=d=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video);
        String framed = path("framed.mp4");
        // a 720 x 720 frame with a 60 px pink border around a transparent middle
        ffmpeg(FFmpegCmdUtil.cmdAddBorderToVideo(video, "stubs/server/frames/frame_pink.png", framed));

        List<String> streams = DeviceMedia.probe(framed, "stream=codec_type,width,height");
        // The streams are sorted so their order in the file does not matter. The video stays 360 x
        // 360, so the frame is fitted to the video, not the video to the frame.
        Collections.sort(streams);
        assertArrayEquals(new String[]{"audio", "video,360,360"}, streams.toArray());
        // stretched to half size, the border is 30 px wide
        assertColour(new int[]{0xE9, 0x1E, 0x63}, pixel(framed, 360, 10, 180));
        // x 10 lies inside the 30 px border, and x 45 lies past it in the untouched blue video.
        assertColour(new int[]{0, 0, 255}, pixel(framed, 360, 45, 180));
    }
}
