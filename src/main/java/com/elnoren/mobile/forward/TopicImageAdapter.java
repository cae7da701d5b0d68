/*
 * Supplies image cells to a TopicGridView for a list of picked or server images, each cell with a
 * delete button and a clickable image. Clicks on either are forwarded to an optional
 * ImageActionListener as the item's position. Local files load with Glide, while other addresses
 * go through ActivityUtils along with a default image resource.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.TopicGridView;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

class TopicImageAdapter implements TopicGridView.GridAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ImageActionListener listener;
    private List<ImageItem> items;


    public void setListener(ImageActionListener listener) {
        this.listener = listener;
    }

    public TopicImageAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        // The list is kept by reference, and getCount reads its size on each call, so changes the
        // caller makes to it are seen the next time the grid asks.
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(View convertView, final int position) {
        ImageViewHolder holder;

        // The holder caches both image views, so a reused cell skips findViewById.
        if (convertView == null) {
            holder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.item_topicimg_grid, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        ImageItem item = items.get(position);
        // Listeners are replaced on every bind, so a recycled cell reports its current position
        // rather than the one it was first created for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onDelete(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (listener != null) {
                    listener.onImageClick(position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        String imgUrl = item.isFromServer() ? item.getImgUrl() : "file://" + item.getImagePath();
        if (imgUrl.startsWith("file://")) {
            Glide.with(context)
                    .load(imgUrl)
                    .into(holder.imageView);
        } else {
            ActivityUtils.loadImage(context,
                    imgUrl,
                    holder.imageView,
                    R.drawable.ic_default_image);
        }
        return convertView;
    }

    class ImageViewHolder {
        ImageView imageView;
        ImageView deleteButton;
    }

    interface ImageActionListener {

        void onDelete(int position);

        void onImageClick(int position);

    }
}
