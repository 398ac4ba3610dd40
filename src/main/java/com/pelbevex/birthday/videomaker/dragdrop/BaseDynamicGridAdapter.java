/*
 * Serves items straight from the caller's list and hands out ids from mIdMap, keyed by the item
 * itself. An item's id therefore stays the same however reorderItems moves it, and DynamicGridView
 * relies on that to find the lifted cell after each move.
 */
package com.pelbevex.birthday.videomaker.dragdrop;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Adapter of a DynamicGridView over the caller's list itself: reordering moves the item in that
 * list. Each item keeps its id wherever it moves, so the grid can follow the dragged one.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private final Context mContext;
    private final List<Object> mItems;
    private final HashMap<Object, Long> mIdMap = new HashMap<>();
    private final int mColumnCount;

    @SuppressWarnings("unchecked")
    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.mContext = context;
        this.mItems = (List<Object>) items;
        this.mColumnCount = columnCount;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        Object item = mItems.get(position);
        Long id = mIdMap.get(item);
        if (id == null) {
            // Ids are given in the order they are first asked for: 0, 1, 2 and so on. The map
            // never shrinks, so its size is always an unused id. Items that are equal by equals
            // share one key and so one id.
            id = (long) mIdMap.size();
            mIdMap.put(item, id);
        }
        return id;
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Moves the item rather than swapping: moving position 0 to 2 in [a, b, c] gives [b, c,
        // a].
        mItems.add(newPosition, mItems.remove(originalPosition));
        notifyDataSetChanged();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
