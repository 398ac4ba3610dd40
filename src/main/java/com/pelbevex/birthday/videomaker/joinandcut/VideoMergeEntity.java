package com.pelbevex.birthday.videomaker.joinandcut;

import java.io.Serializable;

/**
 * A video chosen to be merged or cut. Videos with one key share their frames.
 */
public class VideoMergeEntity implements Serializable {
    /**
     * Both fields are Strings, so the entity serializes whole with Java serialization.
     */
    private String filePath;
    private String key;

    public VideoMergeEntity(String filePath, String key) {
        this.filePath = filePath;
        this.key = key;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getKey() {
        return key;
    }
}
