package com.pelbevex.birthday.videomaker.edit.modern;

/**
 * A group of patterns or stickers: its name, the drawable shown on its tab and the resources of
 * its items.
 */
public class PatternModern {
    /**
     * The name is public; the tab drawable and item resources are read through getters.
     */
    public String name;
    private int thumbnail;
    private int[] listimages;

    public PatternModern(String name, int thumbnail, int[] listimages) {
        this.name = name;
        this.thumbnail = thumbnail;
        this.listimages = listimages;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public int[] getListimages() {
        return listimages;
    }
}
