/*
 * Callback that hands a single int color value to its implementer.
 */
package com.pelbevex.birthday.videomaker.edit.color;

public interface OnColorChangedListener {
    void onColorChanged(int color);
}
