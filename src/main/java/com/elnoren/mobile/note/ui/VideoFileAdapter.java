/*
 * Backs an AdapterView with video files, showing each file's name, its size and a Glide thumbnail.
 * Rows reuse inflated views through a holder kept on the view tag. Sizes are written with one
 * truncated decimal in B, KB or MB.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.ExecutorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoFileAdapter extends BaseAdapter {
    private ArrayList<File> files;
    private Context context;
    private boolean enabled;

    private static Executor executor = ExecutorFactory.newExecutor();

    public VideoFileAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoFileViewHolder holder = null;
        View view = null;
        // On first use the row is inflated and its views are cached in a holder on the tag; a
        // recycled view gets its holder back from the tag.
        if (convertView == null) {
            holder = new VideoFileViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_video_file_item, null);
            holder.cover = (ImageView) view.findViewById(R.id.ivCover);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.length = (TextView) view.findViewById(R.id.tv_length);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VideoFileViewHolder) view.getTag();
        }
        File file = files.get(position);
        // A null entry leaves a recycled row showing the previous file's text and image.
        if (file != null) {
            holder.length.setText(formatSize(file.length()));
            holder.name.setText(file.getName());
            // The icon stays as the background behind the image while Glide loads the bitmap into
            // it.
            holder.cover.setBackgroundResource(R.drawable.ic_video_file);
            loadThumbnail(holder.cover, file);
        }
        return view;
    }

    private void loadThumbnail(ImageView imageView, File file) {
        Glide.with(context)
                .load(Uri.fromFile(new File(file.getPath()))).asBitmap()
                .into(imageView);
    }

    /**
     * Divides in steps of 1024 and prints one truncated decimal. 500 gives "500B". 1,536 gives 1
     * KB with remainder 512, and 512*10/1024 = 5, so "1.5KB". 3,500,000 gives 3 MB with remainder
     * 354,272, and 3,542,720/1,048,576 = 3, so "3.3MB".
     */
    protected String formatSize(long size) {
        long KB = size / 1024;
        if (KB > 0) {
            long MB = size / 1024 / 1024;
            if (MB > 0) {
                // Taking out the whole megabytes leaves the remainder, and its count of tenths of
                // a megabyte becomes the decimal digit.
                size = size % (MB * 1024 * 1024);
                StringBuilder sb = new StringBuilder();
                sb.append(MB).append(".");
                sb.append(size * 10 / (1024 * 1024)).append("MB");
                return sb.toString();
            } else {
                size = size % (KB * 1024);
                StringBuilder sb = new StringBuilder();
                sb.append(KB).append(".");
                sb.append(size * 10 / (1024)).append("KB");
                return sb.toString();
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(size).append("B");
            return sb.toString();
        }
    }

    class VideoFileViewHolder {
        TextView name;
        TextView length;
        ImageView cover;
    }
}
