/*
 * Supplies grid cells for an image picker backed by a list of ImageItem, where a null entry
 * becomes a camera tile and every other entry becomes a thumbnail with a check box. getView
 * recycles cells through a GridViewHolder kept in the view's tag, picks a thumbnail file, loads it
 * through the shared image loader, and marks the cell checked when the item is in selectedItems or
 * matches one of them by image path. Taps go to the ImageSelectListener: the camera tile to
 * onCameraClick, the cell to onItemClick, and the check area or box to onItemChecked. The adapter
 * never changes selectedItems itself; the caller owns that list.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends BaseAdapter {
    final String className = this.getClass().getSimpleName();
    
    private Context context;
    private ArrayList<ImageItem> items;
    private ImageLoader2 imageLoader;
    private ImageSize thumbnailLoader;
    private DisplayOptions displayOptions;
    /**
     * Kept by reference and read again on every getView, so selections the caller adds or removes
     * show up the next time a cell is bound.
     */
    private List<ImageItem> selectedItems;
    private ImageSelectListener listener;

    /**
     * onItemChecked receives the check box already switched to its new state, plus the thumbnail,
     * so the listener can change either view directly.
     */
    public static interface ImageSelectListener {
        void onItemClick(int postion);
        void onItemChecked(CheckBox checkBox, ImageView img, int position, boolean checked);
        void onCameraClick();
    }
    
    public AlbumAdapter(Context context, ArrayList<ImageItem> items, List<ImageItem> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        initDisplayOptions();
        this.imageLoader = ImageLoader2.getInstance();
        // One third of the screen width, used for both sides: a 1080 px wide screen gives a 360 x
        // 360 size.
        int imageSize = DensityUtils.getScreenWidth(context) / 3;
        this.thumbnailLoader = new ImageSize(imageSize, imageSize);
    }
    
    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the grid keeps its
     * old cells until the caller triggers a refresh.
     */
    public void setItems(ArrayList<ImageItem> items) {
        this.items = items;
    }
    
    /**
     * RGB_565 decodes at 2 bytes per pixel instead of 4, halving bitmap memory at the cost of
     * alpha. Images are cached in memory only, and the placeholder shows while a load is pending.
     */
    private void initDisplayOptions() {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        this.displayOptions = new DisplayOptions.Builder()
                .placeholder(R.drawable.plugin_camera_no_pictures)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(bitmapOptions)
                .build();
    }
    
    @Override
    public int getCount() {
        // items must be non-null here; a camera entry counts as one of the items.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder = null;
    	// A new cell is inflated only when there is no recycled view; otherwise the holder saved
    	// in the tag is reused, so findViewById runs once per cell.
    	if (convertView == null) {
    		viewHolder = new GridViewHolder();
    		convertView =  LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
    		
    		viewHolder.thumbView = (ImageView)convertView.findViewById(R.id.ivshow);
            viewHolder.checkArea = (RelativeLayout)convertView.findViewById(R.id.rlCbSelect);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.imgselect);
            viewHolder.photoArea = convertView.findViewById(R.id.rlShowPic);
            viewHolder.cameraArea = convertView.findViewById(R.id.rlTakePic);

    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (GridViewHolder)convertView.getTag();
    	}

    	// Throws if position is outside items; a null result means the camera tile.
    	ImageItem item = items.get(position);
        // a null item stands for the "take photo" tile
        if (item == null) {
            viewHolder.photoArea.setVisibility(View.GONE);
            viewHolder.cameraArea.setVisibility(View.VISIBLE);
            // The listener is read at click time, so a listener set after binding still receives
            // the click.
            viewHolder.cameraArea.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            viewHolder.photoArea.setVisibility(View.VISIBLE);
            viewHolder.cameraArea.setVisibility(View.GONE);
            // Resets the image to the placeholder before the asynchronous load so a recycled cell
            // does not briefly show the previous item's picture.
            viewHolder.thumbView.setImageResource(R.drawable.plugin_camera_no_pictures);

            String thumbnailPath;
            
            if (items != null && items.size() > position) {
                // Prefers the thumbnail file and falls back to the full image path when the
                // thumbnail path is empty or that file is missing; a thumbnail path pointing to a
                // deleted file therefore yields getImagePath().
                thumbnailPath = item.getThumbnailPath();
                if (CoreStringUtils.isEmpty(thumbnailPath)) {
                    thumbnailPath = item.getImagePath();
                } else {
                    File thumbnailFile = new File(thumbnailPath);
                    if (!thumbnailFile.exists()) {
                        thumbnailPath = item.getImagePath();
                    }
                }
            } else {
                thumbnailPath = "camera_default";
            }
            
            String thumbnailUrl = "file://" + thumbnailPath;
            if (!StringUtils.isEmpty(thumbnailUrl)) {
                imageLoader.displayImage(thumbnailUrl, viewHolder.thumbView, displayOptions);
            }
            
            // Set on every bind because a recycled box may now belong to another position;
            // CheckBoxClickListener reads it back.
            viewHolder.checkBox.setTag(position);

            // Matching by image path as well as by identity keeps a cell checked when the selected
            // list holds a different ImageItem object for the same file. findItemByPath runs only
            // when contains fails, and then needs a non-null image path.
            if (selectedItems.contains(item) || findItemByPath(item.getImagePath()) != null) {
                viewHolder.checkBox.setChecked(true);
                // Checked cells get a translucent colour filter; the else branch clears it so a
                // recycled cell does not keep the dimming.
                viewHolder.thumbView.setColorFilter(Color.parseColor("#77000000"));
            }
            else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.thumbView.setColorFilter(null);
            }

            // Both the surrounding area and the box itself get a listener bound to this cell's
            // thumbnail, so either tap reports the same cell.
            viewHolder.checkArea.setOnClickListener(new CheckBoxClickListener(viewHolder.thumbView));
            viewHolder.checkBox.setOnClickListener(new CheckBoxClickListener(viewHolder.thumbView));

            // position is final and captured here, so each click reports the position the cell was
            // last bound to.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

    	return convertView;
    }

    /**
     * Linear scan of selectedItems comparing image paths with equals; returns the first match or
     * null. path must be non-null or the call throws.
     */
    public ImageItem findItemByPath(String path) {
        for (ImageItem item : selectedItems) {
            if (path.equals(item.getImagePath())) {
                return item;
            }
        }
        return null;
    }

    @NBSInstrumented
    public class CheckBoxClickListener implements View.OnClickListener {
        public ImageView thumbView;

        public CheckBoxClickListener(ImageView thumbView) {
            this.thumbView = thumbView;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);

            CheckBox checkBoxView = null;

            // When the box itself is tapped the platform has already toggled it; when the area is
            // tapped the box is found inside it and toggled by hand, so both paths report the new
            // checked state.
            if (v instanceof CheckBox) {
                checkBoxView = (CheckBox)v;
            } else {
                checkBoxView = (CheckBox)v.findViewById(R.id.imgselect);
                checkBoxView.setChecked(!checkBoxView.isChecked());
            }

            // Reads the position stored by getView; the tag must be an Integer or the unboxing
            // cast fails.
            int position = (Integer) checkBoxView.getTag();
            
            // Guards against a position beyond the current list, for example when items were
            // replaced with a shorter list after the cell was bound.
            if (items != null && listener != null && position < items.size()) {
                listener.onItemChecked(checkBoxView, thumbView, position, checkBoxView.isChecked());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
	
    /**
     * Caches the cell's child views so getView can rebind them without repeated lookups.
     */
    private class GridViewHolder {
        RelativeLayout checkArea;
    	CheckBox checkBox;
        ImageView thumbView;
        View photoArea;
        View cameraArea;
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }
}
