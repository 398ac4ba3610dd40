package com.pelbevex.birthday.videomaker.edit.stickey;

import android.graphics.Bitmap;

/**
 * A sticker on the editor: its view and the picture it shows.
 */
public class ItemView {
    /**
     * A view paired with the bitmap it shows.
     */
    public StickerViewEdit view;
    public Bitmap bitmap;

    public ItemView(StickerViewEdit view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }
}
