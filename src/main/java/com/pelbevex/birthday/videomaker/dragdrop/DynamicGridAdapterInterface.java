/*
 * Declares what a reorderable grid adapter supplies: per-position reorder permission, item moves
 * and column count.
 */
package com.pelbevex.birthday.videomaker.dragdrop;

public interface DynamicGridAdapterInterface {
    boolean canReorder(int position);
    void reorderItems(int originalPosition, int newPosition);
    int getColumnCount();
}
