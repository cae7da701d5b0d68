/*
 * Lists video directories in a ListView, with each row showing the directory name, its video count
 * and a cover image. getView inflates a row once and caches its ImageView and TextView in a
 * ViewHolder stored as the view tag. bindView then fills that holder for the current VideoDirBean,
 * and loadCover hands the first video file to Glide.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.VideoDirBean;

import java.io.File;
import java.util.List;

public class VideoDirAdapter extends BaseAdapter {

    protected ImageView coverImage;
    protected TextView titleText;
    private List<VideoDirBean> videoDirs;

    public VideoDirAdapter(List<VideoDirBean> videoDirs) {
        this.videoDirs = videoDirs;
    }

    @Override
    public int getCount() {
        return videoDirs == null ? 0 : videoDirs.size();
    }

    @Override
    public Object getItem(int position) {
        return videoDirs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_video_dir, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
        }
        // Reused views carry the ViewHolder set when they were inflated, so rebinding skips
        // findViewById.
        bindView((VideoDirBean) getItem(position), (ViewHolder) view.getTag());
        return view;
    }

    private void bindView(VideoDirBean dirBean, ViewHolder holder) {
        // A directory named Camera holding 3 videos shows as Camera(3).
        holder.nameText.setText(dirBean.getDir().getName() + "(" + dirBean.getVideoList().size() + ")");

        // the first video of the directory serves as its cover
        File videoCoverFile = (File) dirBean.getVideoList().get(0);

        // The cover file comes from the first list entry, so every directory needs at least one
        // video, and its entries must be File objects for the cast to succeed.
        loadCover(holder.cover, videoCoverFile);
    }

    private void loadCover(ImageView coverImage, File coverFile) {
        // Glide decodes the file's URI as a bitmap and loads it asynchronously into the row's
        // ImageView, tied to that view's context.
        Glide.with(coverImage.getContext())
                .load(Uri.fromFile(new File(coverFile.getPath())))
                .asBitmap()
                .into(coverImage);
    }

    protected class ViewHolder {
        private ImageView cover;
        private TextView nameText;

        public ViewHolder(View view) {
            cover = (ImageView) view.findViewById(R.id.ivCover);
            nameText = (TextView) view.findViewById(R.id.tvName);
        }
    }

}
