/*
 * RecyclerView adapter for VideoFileBean items. Each row shows a Glide thumbnail and a formatted
 * duration and reports taps to an OnVideoClickListener. Durations are millisecond counts rendered
 * through date formats fixed to GMT, with the pattern chosen by length.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VideoListAdapter extends RecyclerView.Adapter {

    private List<VideoFileBean> videos;
    private DateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
    private DateFormat durationFormat = new SimpleDateFormat("mm:ss");
    private OnVideoClickListener listener;

    public interface OnVideoClickListener {
        void onVideoClick(VideoFileBean video);
    }

    public VideoListAdapter(List<VideoFileBean> beans) {
        this.videos = beans;
        // With GMT the local zone offset is not added, so a millisecond count formats as elapsed
        // time rather than as a time of day.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
    }

    @NonNull
    public VideoViewHolder createVideoViewHolder(@NonNull ViewGroup parent, int pos) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);
        return new VideoViewHolder(itemView);
    }

    public void bindVideo(@NonNull VideoViewHolder holder, int pos) {
        VideoFileBean video = this.videos.get(pos);
        holder.time.setText(formatDuration(video.getVideoLength()));
        // The bean is passed as a File, so Glide loads the thumbnail from its path.
        loadThumbnail(holder.cover, video);
        // A click handler is attached only if a listener is set at bind time.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    listener.onVideoClick(video);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int pos) {
        return createVideoViewHolder(parent, pos);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        // Every holder comes from createVideoViewHolder, so this cast to VideoViewHolder holds.
        bindVideo((VideoViewHolder) holder, pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videos == null ? 0 : videos.size();
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }

    private String formatDuration(long duration) {
        // Under one hour (3,600,000 ms) the format is mm:ss, so 95,000 ms gives "01:35"; longer
        // durations use H:mm:ss, so 3,725,000 ms gives "1:02:05".
        if (duration < 3600 * 1000) {
            return durationFormat.format(new Date(duration));
        }
        return timeFormat.format(new Date(duration));
    }

    private void loadThumbnail(ImageView imageView, File file) {
        Glide.with(imageView.getContext())
                .load(Uri.fromFile(new File(file.getPath()))).asBitmap()
                .into(imageView);
    }

    /**
     * Holds the cover image and duration text, looked up once for each inflated row.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView time;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.ivCover);
            this.time = (TextView) itemView.findViewById(R.id.tvVideoTime);
        }
    }
}
