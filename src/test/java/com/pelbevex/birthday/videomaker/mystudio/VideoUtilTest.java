/*
 * Checks that VideoUtil.sort puts VideoEntity items in descending create time, including times
 * whose gaps, up to 4999999000, exceed the int range of about 2.1 billion.
 */
package com.pelbevex.birthday.videomaker.mystudio;

import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class VideoUtilTest {

    @Test
    public void sortsNewestFirstEvenForTimesFarApart() {
        ArrayList<VideoEntity> videos = new ArrayList<>();
        // The items are given out of order, so the sort must move the largest, 5000000000, ahead
        // of 3000000000.
        for (long time : new long[]{1000L, 5000000000L, 3000000000L}) {
            VideoEntity video = new VideoEntity();
            video.setCreateTime(time);
            videos.add(video);
        }
        VideoUtil.sort(videos);
        assertEquals(5000000000L, videos.get(0).getCreateTime());
        assertEquals(3000000000L, videos.get(1).getCreateTime());
        assertEquals(1000L, videos.get(2).getCreateTime());
    }
}
