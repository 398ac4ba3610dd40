/*
 * Binds an array of drawable resource IDs to a RecyclerView, one thumbnail per ID. Each bind makes
 * the item container an itemSize-by-itemSize square and has Glide load the resource into the
 * thumbnail with a cross-fade and no disk cache. The item count follows the current array, so
 * replacing it through setObjects changes how many items the list reports.
 */
package com.pelbevex.birthday.videomaker.edit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevex.birthday.videomaker.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.MyViewHolder> {
    private Context context;
    private int[] objects;
    private int itemSize = 0;

    public ResourceAdapter(Context context, int[] objects, int itemWidth) {
        this.context = context;
        this.objects = objects;
        this.itemSize = itemWidth;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resource_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        int resourceId = objects[position];
        // The size is applied on every bind, so even a recycled holder always ends up square at
        // itemSize.
        holder.llForm.getLayoutParams().height = itemSize;
        holder.llForm.getLayoutParams().width = itemSize;
        Glide.with(context).load(resourceId).crossFade().diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.imgThumb);
    }

    @Override
    public int getItemCount() {
        return objects.length;
    }

    /**
     * Replaces the array without notifying the RecyclerView, and returns the adapter for chaining.
     */
    public ResourceAdapter setObjects(int[] objects) {
        this.objects = objects;
        return this;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llForm;
        private ImageView imgThumb;

        MyViewHolder(View view) {
            super(view);
            llForm = view.findViewById(R.id.llForm);
            imgThumb = view.findViewById(R.id.view_resource);
        }
    }
}
