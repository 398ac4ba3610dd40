package com.pelbevex.birthday.videomaker.ultil;

import com.pelbevex.mylibs.ConfigLibs;

/**
 * The app's own resources: the frames on the content server.
 */
public class ResourceUltil {
    public static String json_frames = ConfigLibs.SERVER + "frames.json";
    public static String video_frame = ConfigLibs.SERVER + "frames/";
    public static String thumbnail_frame = ConfigLibs.SERVER + "frames/thumbs/";
}
