package com.pelbevex.birthday.videomaker.ultil;

/**
 * The FFmpeg commands of the app, as the argument arrays the FFmpeg wrapper runs. Each overwrites
 * its output. Videos are H.264 in yuv420p, which Android plays.
 */
public class FFmpegCmdUtil {

    /**
     * Fits any picture into a size x size square, kept whole and padded black.
     */
    private static String squareFilter(int size) {
        return "scale=" + size + ":" + size + ":force_original_aspect_ratio=decrease,pad=" + size + ":" + size
                + ":(ow-iw)/2:(oh-ih)/2,setsar=1,format=yuv420p";
    }

    private static final String[] H264 = {"-r", "25", "-c:v", "libx264", "-preset", "ultrafast"};

    private static String[] join(String[]... parts) {
        int length = 0;
        for (String[] part : parts) {
            length += part.length;
        }
        String[] all = new String[length];
        int i = 0;
        for (String[] part : parts) {
            System.arraycopy(part, 0, all, i, part.length);
            i += part.length;
        }
        return all;
    }

    public static String[] cmdCreatVideoWith1Image(String imagePath, String outputPath, float secondsPerPhoto, int size) {
        return join(new String[]{"-y", "-loop", "1", "-i", imagePath, "-t", String.valueOf(secondsPerPhoto),
                "-vf", squareFilter(size)}, H264, new String[]{outputPath});
    }

    /**
     * The numbered photos of inputPattern (.%d.jpg from 0, all of one size), each shown
     * secondsPerPhoto. The fps filter, not the output's -r, turns the photo rate into 25 fps: -r
     * alone cuts the last photo short.
     */
    public static String[] cmdCreateVideo(float secondsPerPhoto, String inputPattern, String outputPath, int size) {
        String rate = "1000/" + Math.round(secondsPerPhoto * 1000);
        return join(new String[]{"-y", "-framerate", rate, "-start_number", "0", "-i", inputPattern,
                "-vf", squareFilter(size) + ",fps=25"}, H264, new String[]{outputPath});
    }

    /**
     * Draws the overlay, stretched to the video's size, over every frame; the sound is kept.
     */
    public static String[] cmdAddBorderToVideo(String videoPath, String overlayPath, String outputPath) {
        return join(new String[]{"-y", "-i", videoPath, "-i", overlayPath, "-filter_complex",
                "[1:v][0:v]scale2ref[frame][video];[video][frame]overlay=0:0,format=yuv420p[out]",
                "-map", "[out]", "-map", "0:a?", "-c:a", "copy"}, H264, new String[]{outputPath});
    }

    /**
     * The video's picture with the song's sound; it ends with the video, the sound padded with
     * silence when it is shorter.
     */
    public static String[] cmdAddAudiotoVideo(String videoPath, String audioPath, String outputPath) {
        return new String[]{"-y", "-i", videoPath, "-i", audioPath, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-c:a", "aac", "-af", "apad", "-shortest", outputPath};
    }

    /**
     * Joins the files of an FFmpeg concat list (lines of file '<path>') one after another.
     */
    public static String[] cmdCreateLoopAudio(String listFilePath, String outputPath) {
        return cmdMergeVideo(listFilePath, outputPath);
    }

    /**
     * Clips for merging are all made alike (720 x 720, 25 fps, AAC sound) so that the concat list
     * can join them without encoding again.
     */
    private static final String[] CLIP = join(new String[]{"-map", "0:v:0", "-map", "0:a:0?", "-vf", squareFilter(720)},
            H264, new String[]{"-c:a", "aac", "-ar", "44100", "-ac", "2"});

    public static String[] cmdCoppyFile(String inputPath, String outputPath) {
        return join(new String[]{"-y", "-i", inputPath}, CLIP, new String[]{outputPath});
    }

    /**
     * The part of the video from start to end (HH:mm:ss.SSS).
     */
    public static String[] cmdTrimVideo(String start, String inputPath, String end, String outputPath) {
        return join(new String[]{"-y", "-i", inputPath, "-ss", start, "-to", end}, CLIP, new String[]{outputPath});
    }

    /**
     * Joins the clips of an FFmpeg concat list without encoding again.
     */
    public static String[] cmdMergeVideo(String listFilePath, String outputPath) {
        return new String[]{"-y", "-f", "concat", "-safe", "0", "-i", listFilePath, "-c", "copy", outputPath};
    }
}
