/*
 * Shows effects or frames as a grid of square thumbnails and lets the user pick one, downloading
 * it first if it is not on disk. Position 0 is a fixed "none" entry that clears the selection. For
 * other items, a click passes the existing local file to VideoMakerActivity.updateSourceFilter. If
 * the file is missing, the click starts a DownloadEffect on the adapter's shared manager instead.
 * That download's callback reprocesses the file, rebinds the list and selects it.
 */
package com.pelbevex.birthday.videomaker.download;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pelbevex.birthday.videomaker.R;
import com.pelbevex.birthday.videomaker.VideoMakerActivity;
import com.pelbevex.birthday.videomaker.ultil.BitmapUtil;
import com.pelbevex.birthday.videomaker.ultil.FileUtil;
import com.pelbevex.birthday.videomaker.ultil.ResourceUltil;
import com.pelbevex.mylibs.ConfigLibs;
import com.pelbevex.mylibs.download.ThinDownloadManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.MyViewHolder> {
    private List<EffectModel> objects;
    private ThinDownloadManager downloadManager;
    private String TAG = EffectAdapter.class.getSimpleName();
    private VideoMakerActivity context;

    private int itemSize = 0;
    private boolean isEffect = true;

    public ThinDownloadManager getDownloadManager() {
        return downloadManager;
    }

    public EffectAdapter(VideoMakerActivity context, List<EffectModel> objects, int itemSize, boolean isEffect) {
        this.context = context;
        this.objects = objects;
        this.itemSize = itemSize;
        this.isEffect = isEffect;
        // One manager per adapter, shared by every DownloadEffect started from its rows and
        // exposed through getDownloadManager.
        downloadManager = new ThinDownloadManager(objects.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final EffectModel mfilter = objects.get(position);

        // Each cell is made square at side itemSize.
        holder.llMainFilter.getLayoutParams().height = itemSize;
        holder.llMainFilter.getLayoutParams().width = itemSize;

        final String thumbnailUrl;
        // Position 0 ignores the model's thumbnail, shows icon_none and never shows the download
        // badge.
        if (position == 0) {
            thumbnailUrl = "";
            holder.ivDownCheck.setVisibility(View.GONE);
            Glide.with(context)
                    .load(R.drawable.icon_none)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgThumbFilter);
        } else {
            if (isEffect) {
                thumbnailUrl = ConfigLibs.thumbnail_effect + mfilter.getThumbnail();
            } else {
                thumbnailUrl = ResourceUltil.thumbnail_frame + mfilter.getThumbnail();
            }
            Glide.with(context).load(thumbnailUrl)
                    .placeholder(R.drawable.ic_load)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.imgThumbFilter);
        }

        // Same formula as DownloadEffect's destination. For url_video "a.png" with effects this
        // gives getEffectFolder() + "/.a.png", so the existence check below sees a finished
        // download.
        final String filePath;
        if (isEffect) {
            filePath = FileUtil.getEffectFolder() + "/." + mfilter.getUrl_video();
        } else {
            filePath = FileUtil.getImageBorder() + "/." + mfilter.getUrl_video();
        }

        // Checked at bind time and captured by the click listener. After a download,
        // notifyDataSetChanged rebinds the row so the listener sees the new state.
        final boolean isDowloaded = new File(filePath).exists();

        if (isDowloaded || position == 0) {
            holder.ivDownCheck.setVisibility(View.GONE);
        } else {
            holder.ivDownCheck.setVisibility(View.VISIBLE);
        }

        holder.llMainFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    context.updateSourceFilter(null);
                } else {
                    if (isDowloaded) {
                        context.updateSourceFilter(filePath);
                    } else {
                        // Disabling clicks stops a second request for the same row while one is
                        // running. Both callbacks turn clicks back on.
                        holder.llMainFilter.setClickable(false);
                        holder.progressBarDown.setVisibility(View.VISIBLE);
                        IDownLoadPath mIDown = new IDownLoadPath() {
                            @Override
                            public void onCompleted(String path) {
                                holder.progressBarDown.setVisibility(View.GONE);
                                holder.ivDownCheck.setVisibility(View.GONE);
                                holder.llMainFilter.setClickable(true);
                                // The downloaded image is decoded and passed through scaleBitmap
                                // with context.sizeVideo for both sizes. It is then saved back
                                // over the same file, so later selections read the processed file.
                                Bitmap bitmap = BitmapUtil.decodePath(filePath);
                                Bitmap scaleBitmap = BitmapUtil.scaleBitmap(bitmap, context.sizeVideo, context.sizeVideo);
                                BitmapUtil.saveBitmapNoCompression(scaleBitmap, filePath);
                                // Rebinding recomputes isDowloaded as true, so later clicks on
                                // this row select the file without downloading.
                                notifyDataSetChanged();
                                context.updateSourceFilter(filePath);
                            }

                            @Override
                            public void onCancel() {
                                // The badge stays visible so the item still reads as not
                                // downloaded. DownloadEffect deletes the partial file right after
                                // this call.
                                context.showToastCenter(context.getString(R.string.no_connect));
                                holder.progressBarDown.setVisibility(View.GONE);
                                holder.ivDownCheck.setVisibility(View.VISIBLE);
                                holder.llMainFilter.setClickable(true);
                            }
                        };
                        new DownloadEffect(downloadManager, mIDown, mfilter.getUrl_video(), holder.progressBarDown, isEffect);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout llMainFilter;
        private ImageView imgThumbFilter;
        private ImageView ivDownCheck;
        private ProgressBar progressBarDown;

        public MyViewHolder(View view) {
            super(view);
            progressBarDown = view.findViewById(R.id.progressBarDown);
            llMainFilter = view.findViewById(R.id.llMainFilter);
            imgThumbFilter = view.findViewById(R.id.imgThumbFilter);
            ivDownCheck = view.findViewById(R.id.ivDownCheck);

        }
    }
}
