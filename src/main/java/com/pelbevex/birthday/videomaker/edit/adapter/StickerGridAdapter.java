/*
 * Fills a grid of sticker thumbnails from an array of drawable resource IDs, each cell square at
 * itemWidth. It is a plain BaseAdapter: the item for a position is its resource ID, and the item
 * ID is the position itself. Cells are reused through a view holder stored as the view's tag, and
 * each call to getView has Glide load the resource with a cross-fade and no disk cache.
 */
package com.pelbevex.birthday.videomaker.edit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevex.birthday.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class StickerGridAdapter extends BaseAdapter {
    private Context context;
    private int[] objects;
    private LayoutInflater inflater;
    private int itemWidth = 0;

    public StickerGridAdapter(Context context, int[] objects, int itemWidth) {
        this.context = context;
        this.objects = objects;
        this.itemWidth = itemWidth;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resource ID autoboxed as an Integer.
        return objects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int resourceId = objects[position];
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, and its container is then given an explicit square size
            // of itemWidth.
            convertView = inflater.inflate(R.layout.resource_item, null);
            holder = new ViewHolder(convertView);
            // Sizing happens only at inflation, so recycled cells keep the width they were first
            // given.
            holder.llForm.getLayoutParams().height = itemWidth;
            holder.llForm.getLayoutParams().width = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call, including for recycled views, so each cell loads the image for its
        // current position.
        Glide.with(context).load(resourceId).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgThumb);

        return convertView;
    }

    /**
     * Swaps the backing array, and getCount and getItem read it directly afterwards; returns the
     * adapter for chaining.
     */
    public StickerGridAdapter setObjects(int[] objects) {
        this.objects = objects;
        return this;
    }

    class ViewHolder {
        private LinearLayout llForm;
        private ImageView imgThumb;

        public ViewHolder(View view) {
            llForm = view.findViewById(R.id.llForm);
            imgThumb = view.findViewById(R.id.view_resource);
        }
    }
}
