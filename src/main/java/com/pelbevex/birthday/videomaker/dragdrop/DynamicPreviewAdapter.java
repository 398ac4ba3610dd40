/*
 * Fills a draggable grid of photo previews from file paths, with each cell a square of the given
 * width, its picture, a 1-based position label and an optional delete icon. The paths shown come
 * from the adapter's own pathList, while the same items also go to the base grid adapter. A single
 * delete-mode flag, set from outside, shows or hides the delete icon on every cell. Tapping a
 * delete icon turns that mode off and hands the position to the owning activity.
 */
package com.pelbevex.birthday.videomaker.dragdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbevex.birthday.videomaker.R;
import com.pelbevex.birthday.videomaker.SortAndEditActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class DynamicPreviewAdapter extends BaseDynamicGridAdapter {
    private SortAndEditActivity context;
    private ArrayList<String> pathList = new ArrayList<String>();
    private int itemWidth;

    /**
     * Shared by all cells: getView reads it on each bind, so a change shows only once cells are
     * redrawn.
     */
    private boolean isDelete = false;

    public DynamicPreviewAdapter(SortAndEditActivity context, List<String> items, int columnCount, int itemWidth) {
        super(context, items, columnCount);
        // This is a separate copy of the paths, and getView loads images only from it.
        pathList.addAll(items);
        this.context = context;
        this.itemWidth = itemWidth;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheeseViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_drag, null);
            holder = new CheeseViewHolder(convertView);
            // The size is set only when the view is first inflated, and recycled views keep it.
            holder.rlMain.getLayoutParams().width = itemWidth;
            holder.rlMain.getLayoutParams().height = itemWidth;
            convertView.setTag(holder);
        } else {
            holder = (CheeseViewHolder) convertView.getTag();
        }
        // The anonymous target below can only capture a final local, so the holder is copied into
        // one.
        final CheeseViewHolder finalHolder = holder;
        // The image is decoded at 200 by 200 and not disk-cached. A recycled view's earlier load is
        // cleared first, so it can't write its picture over this position's.
        if (holder.target != null) {
            Glide.clear(holder.target);
        }
        holder.target = Glide.with(context).load(pathList.get(position)).asBitmap().dontAnimate().placeholder(R.color.colorTranparent).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>(200, 200) {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                // Blanks the cell while loading, so a recycled view doesn't briefly show its
                // previous picture.
                finalHolder.image.setImageResource(android.R.color.transparent);
            }

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                finalHolder.image.setImageBitmap(resource);
            }
        });

        // Positions are 0-based, so the first cell (position 0) is labelled "1".
        holder.posImage.setText(String.valueOf(position + 1));
        if (isDelete) {
            holder.imgDel.setVisibility(View.VISIBLE);
        } else {
            holder.imgDel.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so that it captures this bind's position and not
        // one from a recycled view.
        holder.imgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag here ends delete mode for the whole grid after a single
                // deletion.
                isDelete = false;
                context.deleteItemImage(position);
            }
        });
        return convertView;
    }

    private class CheeseViewHolder {
        private ImageView image;
        private TextView posImage;
        private ImageView imgDel;
        private RelativeLayout rlMain;
        /**
         * The last load started for this cell, kept so that the next bind can cancel it.
         */
        private SimpleTarget<Bitmap> target;

        private CheeseViewHolder(View view) {
            image = view.findViewById(R.id.item_img);
            imgDel = view.findViewById(R.id.imgeDelDrop);
            posImage = view.findViewById(R.id.posImage);
            rlMain=view.findViewById(R.id.rMainPhoto);
        }
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list are what getView
     * draws.
     */
    public DynamicPreviewAdapter setPathList(ArrayList<String> pathList) {
        this.pathList = pathList;
        return this;
    }

    public ArrayList<String> getPathList() {
        return pathList;
    }

    /**
     * Returns the adapter so that the call can be chained.
     */
    public DynamicPreviewAdapter setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
        return this;
    }

    public boolean isDelete() {
        return isDelete;
    }
}
