/*
 * List adapter for photo folders. Each row shows the folder's first photo as a cover, its name,
 * its photo count and a mark when the folder is selected. Rows are recycled through a view holder
 * stored in the view tag, and covers are loaded through ImageLoader at a fixed square size.
 */
package com.elnoren.email.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.photopicker.util.DisplayUtil;
import com.elnoren.email.photopicker.util.ImageLoader;
import com.elnoren.email.photopicker.beans.Photo;
import com.elnoren.email.photopicker.beans.PhotoFolder;

import java.util.List;

public class FolderAdapter extends BaseAdapter {

    Context context;
    List<PhotoFolder> folders;
    int imageSize;

    public FolderAdapter(Context context, List<PhotoFolder> folders) {
        this.folders = folders;
        this.context = context;
        // Cover images are requested at this square pixel size, 90 dp converted for the device.
        imageSize = DisplayUtil.dp2px(context, 90.0F); // In Dp
    }

    @Override
    public int getCount() {
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public PhotoFolder getFolder(int i) {
        // A null or empty list gives null instead of throwing, but a non-empty list still throws
        // for an index out of range.
        if (folders == null || folders.size() == 0) {
            return null;
        }
        return folders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FolderViewHolder holder;
        if (view == null) {
            holder = new FolderViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_folder_layout, null);
            holder.folderImage = (ImageView) view.findViewById(R.id.imageview_folder_img);
            holder.folderName = (TextView) view.findViewById(R.id.textview_folder_name);
            holder.photoCount = (TextView) view.findViewById(R.id.textview_photo_num);
            holder.selectedMark = (ImageView) view.findViewById(R.id.imageview_folder_select);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();
        }
        PhotoFolder folder = getFolder(i);
        // Rows with no folder or an empty photo list are returned as they are, without binding any
        // folder data.
        if (folder == null) {
            return view;
        }

        if (folder.getPhotoList() == null || folder.getPhotoList().size() == 0) {
            return view;
        }

        // The mark is hidden and the cover reset to the loading image first, because a recycled
        // row may carry the previous folder's mark and cover.
        holder.selectedMark.setVisibility(View.GONE);
        holder.folderImage.setImageResource(R.mipmap.ic_photo_loading);
        if (folder.isSelected()) {
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        holder.folderName.setText(folder.getName());
        // A folder of 12 photos shows "12张".
        holder.photoCount.setText(folder.getPhotoList().size() + "张");
        // The first photo's path is used as the cover, requested at the same square size for width
        // and height.
        ImageLoader.getInstance(context).display(folder.getPhotoList().get(0).getPath(), holder.folderImage, imageSize, imageSize);
        return view;
    }

    private class FolderViewHolder {
        private ImageView folderImage;
        private TextView folderName;
        private TextView photoCount;
        private ImageView selectedMark;
    }

}
