/*
 * Backs a folder picker list with one row per ImageBucket. Each row shows the bucket's name, its
 * count, and a cover taken from the bucket's last image. A tick is shown on the row whose index
 * equals ImageAlbumFragment.currentFolderIndex. Rows are recycled, with a FolderHolder kept in
 * each view's tag so the child lookups happen once per inflated view.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageBucket;
import com.gartetor.common.ImageItem;
import com.gartetor.util.StringUtils;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    final String TAG = getClass().getSimpleName();
    private Context context;
    private List<ImageBucket> buckets;
    private DisplayMetrics displayMetrics;

    /**
     * The context is cast to Activity to read the screen metrics, so any other Context type throws
     * a ClassCastException.
     */
    public FolderAdapter(Context context, List<ImageBucket> buckets) {
        super();
        this.context = context;
        displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.buckets = buckets;
    }

    public int getCount() {
        // A null or empty list gives zero rows, so getView never reads from a null list.
        if (buckets == null || buckets.isEmpty())
            return 0;
        return buckets.size();
    }

    public Object getItem(int position) {
        // Returns the position itself as the item, not the bucket.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FolderHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.plugin_camera_select_folder, null);
            viewHolder = new FolderHolder();
            viewHolder.cover = (ImageView) convertView
                    .findViewById(R.id.ivFolderCover);
            viewHolder.folderName = (TextView) convertView
                    .findViewById(R.id.folderName);
            viewHolder.fileCount = (TextView) convertView
                    .findViewById(R.id.filenum);
            viewHolder.cover.setAdjustViewBounds(true);
            // FIT_XY stretches the cover to the view bounds, ignoring its aspect ratio.
            viewHolder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.selectedTip = (ImageView) convertView.findViewById(R.id.selected_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FolderHolder) convertView.getTag();
        }
        String folderCoverPath = "";
        ImageBucket bucket = buckets.get(position);
        if (bucket != null) {
            List<ImageItem> imageList = bucket.getImageList();
            if (imageList != null && !imageList.isEmpty()) {
                // The last image in the bucket is the cover.
                folderCoverPath = imageList.get(imageList.size() - 1).getImagePath();
            } else {
                // An empty bucket gets this fixed name, which is not blank, so it still goes
                // through the Glide branch below.
                folderCoverPath = "android_hybrid_camera_default";
            }
            viewHolder.folderName.setText(bucket.getBucketName());
            viewHolder.fileCount.setText(bucket.getCount() + "");
        }
        // The selection is read from the static field at bind time. Rows only show a new selection
        // after they are bound again.
        if (ImageAlbumFragment.currentFolderIndex == position) {
            viewHolder.selectedTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedTip.setVisibility(View.GONE);
        }

        // Only a null bucket leaves the path blank and shows the no-pictures drawable.
        if (StringUtils.isBlank(folderCoverPath)) {
            viewHolder.cover.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            // Adds the file scheme prefix so Glide loads the value as a local file URI.
            String path = ImageDownloader.Scheme.FILE.wrap(folderCoverPath);
            Glide.with(context)
                    .load(path)
                    .into(viewHolder.cover);
        }

        return convertView;
    }

    private class FolderHolder {
        public ImageView cover;
        public TextView folderName;
        public TextView fileCount;
        public ImageView selectedTip;
    }

}
