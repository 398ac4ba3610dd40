/*
 * Binds a list of VideoEntity entries to cells inflated from item_my_video. For each cell, Glide
 * loads a centre-cropped picture from the video's file path. The name is shown as given, and the
 * duration, stored in milliseconds, is written as whole minutes and seconds.
 */
package com.pelbevex.birthday.videomaker.mystudio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbevex.birthday.videomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The saved videos' cells: a frame of the video, its name and its length as m:ss.
 */
public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<VideoEntity> videos;

    public MyVideoAdapter(Context context, ArrayList<VideoEntity> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_video, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        VideoEntity video = videos.get(position);
        // Glide reads a frame of a local video file when the file is not a picture.
        Glide.with(context).load(new File(video.getFilePath())).centerCrop().into(holder.imgThumb);
        holder.tvName.setText(video.getFileName());
        // Integer division drops the remainder: 61500 ms gives 61 s, shown as 1:01.
        long seconds = video.getDuration() / 1000;
        // Minutes are not capped at 60, so 3725 s shows as 62:05. Locale.US keeps the digits ASCII
        // on every device.
        holder.tvDuration.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb;
        private TextView tvName;
        private TextView tvDuration;

        MyViewHolder(View view) {
            super(view);
            // The item layout must contain these three ids, or the lookups return null.
            imgThumb = view.findViewById(R.id.imgThumb);
            tvName = view.findViewById(R.id.tvName);
            tvDuration = view.findViewById(R.id.tvDuration);
        }
    }
}
