package com.pelbevex.birthday.videomaker.mystudio;

/**
 * One saved video: its file, when it was last written and its length in milliseconds.
 */
public class VideoEntity {
    private int id;
    private long createTime;
    private String filePath;
    private String fileName;
    private long duration;

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
