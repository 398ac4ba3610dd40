/*
 * Binds the caller's list of ItemRange clips to thumbnail cells. Each cell shows the clip's first
 * frame and gets the accent background while its clip is selected. A tap only reports the cell's
 * position to the listener. Moving the selection is left to setSelectVideo, which rewrites every
 * clip's flag and rebinds all cells.
 */
package com.pelbevex.birthday.videomaker.joinandcut;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbevex.birthday.videomaker.R;

import java.util.List;

/**
 * The strip of clips: each cell shows the clip's first frame, the selected clip is framed, and a
 * tap reports the clip's position.
 */
public class SelectVideoMergeAdapter extends RecyclerView.Adapter<SelectVideoMergeAdapter.MyViewHolder> {
    private Context context;
    private List<ItemRange> items;
    private OnSelectedVideoListener listener;

    public SelectVideoMergeAdapter(Context context, List<ItemRange> items, OnSelectedVideoListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Marks the clip at the position as the only selected one.
     */
    public void setSelectVideo(int position) {
        // A position outside the list leaves no clip selected.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelect(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_select_video_merge, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ItemRange item = items.get(position);
        // Each clip needs at least one frame, or this line fails.
        holder.ivThumb.setImageBitmap(item.getFrames().get(0));
        // Setting 0 clears the background, so a recycled cell does not keep the frame of an
        // earlier selected clip.
        holder.ivThumb.setBackgroundResource(item.isSelect() ? R.color.colorAccent : 0);
        holder.ivThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays right after the list shifts.
                listener.actionSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivThumb;

        public MyViewHolder(View view) {
            super(view);
            // The item layout's root must be the ImageView itself.
            ivThumb = (ImageView) view;
        }
    }
}
