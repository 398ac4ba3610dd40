package com.pelbevex.birthday.videomaker.mystudio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoUtil {

    /**
     * Orders the videos newest first by their create time.
     */
    public static void sort(ArrayList<VideoEntity> videos) {
        Collections.sort(videos, new Comparator<VideoEntity>() {
            @Override
            public int compare(VideoEntity a, VideoEntity b) {
                return Long.compare(b.getCreateTime(), a.getCreateTime());
            }
        });
    }
}
