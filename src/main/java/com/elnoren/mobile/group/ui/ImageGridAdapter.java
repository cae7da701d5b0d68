package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<ImageItem> items;
    private Context context;
    private ImageActionListener listener;
    /**
     * Read on each bind, so a change takes effect the next time cells are bound.
     */
    private boolean showCheckBox = true;
    /**
     * Cell height in pixels: a 1080 px wide screen gives 360.
     */
    private int itemSize;
    private LayoutInflater inflater;
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_IMAGE = 1;


    public interface ImageActionListener {
        void onItemClick(int postion);
        void onItemChecked(CheckBox checkBox, View maskView, int imgIndex, boolean isChecked);
        void onCameraClick();
        boolean isItemChecked(ImageItem item);
    }

    public ImageGridAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
        itemSize = DensityUtils.getScreenWidth(context) / 3;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces a null or empty list with a new empty one and refreshes; a non-empty list is kept
     * and only redrawn.
     */
    public void resetItems() {
        if(items == null || items.size() == 0) {
            items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a null item gets the camera layout.
        if (viewType == TYPE_CAMERA) {
            return new CameraViewHolder(inflater.inflate(R.layout.adapter_camera_item, parent, false));
        } else {
            return new ImageViewHolder(inflater.inflate(R.layout.adapter_image_list_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CameraViewHolder) {
            ((CameraViewHolder)holder).bind();
        } else if(holder instanceof ImageViewHolder) {
            ((ImageViewHolder)holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // a null item stands for the camera tile
        if (getItem(position) == null) {
            return TYPE_CAMERA;
        }

        return TYPE_IMAGE;
    }

    @Override
    public int getItemCount() {
        // A null list reports no items, so getItem is never reached for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No bounds or null check; callers pass positions below getItemCount.
     */
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        ImageView thumbView;
        View maskView;
        View checkArea;
        CheckBox checkBox;

        ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            thumbView = (ImageView)itemView.findViewById(R.id.iv_thumb);
            maskView = itemView.findViewById(R.id.mask);
            checkArea = itemView.findViewById(R.id.rlCbSelect);
            checkBox = (CheckBox)itemView.findViewById(R.id.cbSelect);

            // Fixes the cell height to itemSize while the width follows the parent.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemSize);
            itemView.setLayoutParams(layoutParams);
        }

        void bind(final int position) {
            // Hidden first so a recycled cell that showed the check area stays hidden when
            // showCheckBox is false.
            checkArea.setVisibility(View.GONE);

            final ImageItem item = getItem(position);

            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            // The check area is shown and wired only when showCheckBox is true.
            if (showCheckBox) {
                checkArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The tap lands on the area, not the box, so the box is toggled by hand
                        // and its new state is reported.
                        checkBox.setChecked(!checkBox.isChecked());

                        if (listener != null) {
                            listener.onItemChecked(checkBox, maskView, position, checkBox.isChecked());
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });

                // With no listener every item shows unchecked.
                boolean isChecked = listener != null ? listener.isItemChecked(item) : false;

                if (isChecked) {
                    // The mask overlays the thumbnail to mark a selected item; unchecked cells
                    // hide it so recycled cells lose the mark.
                    maskView.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                } else {
                    maskView.setVisibility(View.GONE);
                    checkBox.setChecked(false);
                }

                checkArea.setVisibility(View.VISIBLE);
            }


            String thumbnailPath;
            if (items != null && items.size() > position) {
                // Falls back to the full image path when the thumbnail path is empty or its file
                // no longer exists on disk.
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
            // override decodes the image at the cell size, itemSize by itemSize, rather than at
            // full resolution.
            Glide.with(context)
                    .load(thumbnailUrl)
                    .placeholder(R.drawable.ic_default_image)
                    .override(itemSize, itemSize)
                    .into(thumbView);
        }
    }

    private class CameraViewHolder extends RecyclerView.ViewHolder {
        View cameraView;

        CameraViewHolder(View itemView) {
            super(itemView);
            cameraView = itemView;
        }

        void bind() {
            // Layout parameters are applied on every bind, unlike image cells, which set them once
            // in the constructor.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemSize);
            cameraView.setLayoutParams(layoutParams);
            cameraView.setTag(null);
            cameraView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onCameraClick();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
