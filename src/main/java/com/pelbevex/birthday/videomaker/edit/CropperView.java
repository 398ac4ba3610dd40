package com.pelbevex.birthday.videomaker.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelbevex.birthday.videomaker.edit.croper.CropperGridView;
import com.pelbevex.birthday.videomaker.edit.croper.CropperImageView;

/**
 * The photo of the editor, moved and zoomed by touch, under a grid of thirds.
 */
public class CropperView extends FrameLayout {
    private final CropperImageView mImageView;
    private final CropperGridView mGridView;

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new CropperImageView(context);
        mGridView = new CropperGridView(context);
        // Added in this order so the grid is drawn over the photo. Without layout params,
        // FrameLayout has both fill the frame.
        addView(mImageView);
        addView(mGridView);
    }

    /**
     * Shows the whole photo, centred.
     */
    public void fitToCenter() {
        mImageView.setFill(false);
    }

    /**
     * Fills the view with the photo, centred, cutting off what overflows.
     */
    public void cropToCenter() {
        mImageView.setFill(true);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Only the photo changes; the grid stays as it is.
        mImageView.setImageBitmap(bitmap);
    }

    public CropperImageView getmImageView() {
        return mImageView;
    }

    public CropperGridView getmGridView() {
        return mGridView;
    }
}
