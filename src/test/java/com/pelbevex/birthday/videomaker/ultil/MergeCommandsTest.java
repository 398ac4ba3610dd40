/*
 * Checks that the copy, merge and trim commands of FFmpegCmdUtil, run through DeviceMedia, join
 * clips of different size, frame rate and sound into one square video, and cut a clip to a time
 * range. Both clips are first copied to numbered files. Those files are then listed, in order, in
 * a text file that the merge reads.
 */
package com.pelbevex.birthday.videomaker.ultil;

import com.pelbevex.birthday.videomaker.DeviceMedia;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MergeCommandsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path(String name) {
        return new File(folder.getRoot(), name).getPath();
    }

    private static void ffmpeg(String... args) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        DeviceMedia.run(command.toArray(new String[0]));
    }

    @Test
    public void clipsOfOtherSizesJoinInOrderAndATrimKeepsItsRange() throws Exception {
        String withSound = path("a.mp4");
        String silent = path("b.mp4");
        // Clip a lasts 4 s at 320 x 240 and 25 fps, with a sine track; clip b below lasts 3 s at
        // 200 x 300 and 30 fps, with no sound.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4", "-f", "lavfi",
                "-i", "sine=duration=4", "-pix_fmt", "yuv420p", withSound);
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=200x300:rate=30:duration=3", "-pix_fmt", "yuv420p", silent);

        ffmpeg(FFmpegCmdUtil.cmdCoppyFile(withSound, path("1.mp4")));
        ffmpeg(FFmpegCmdUtil.cmdCoppyFile(silent, path("2.mp4")));
        // One "file '<path>'" line per clip, the list format of ffmpeg's concat demuxer, in merge
        // order.
        PrintWriter list = new PrintWriter(path("list.txt"));
        list.println("file '" + path("1.mp4") + "'");
        list.println("file '" + path("2.mp4") + "'");
        list.close();
        ffmpeg(FFmpegCmdUtil.cmdMergeVideo(path("list.txt"), path("merged.mp4")));

        // 4 s + 3 s = 7000 ms, within 200.
        assertEquals(7000, DeviceMedia.durationMs(path("merged.mp4")), 200);
        // The merge scales both clips to 720 x 720 and keeps an audio stream even though clip b is
        // silent.
        assertEquals(Arrays.asList("video,720,720", "audio"),
                DeviceMedia.probe(path("merged.mp4"), "stream=codec_type,width,height"));

        // This cuts clip a from 1000 to 3000 ms. The 2000 ms asserted means the third argument
        // acts as an end time, since a length of 3000 would leave 3000 ms.
        ffmpeg(FFmpegCmdUtil.cmdTrimVideo(UtilLibs.formatDuration2(1000), withSound,
                UtilLibs.formatDuration2(3000), path("trimmed.mp4")));
        assertEquals(2000, DeviceMedia.durationMs(path("trimmed.mp4")), 200);
    }
}
