/*
 * RecyclerView adapter that shows attachment thumbnails loaded from each AttImage's local path. In
 * edit mode each item shows a delete marker that removes the image from the adapter's list, which
 * is the same list object the caller passed in, and then refreshes every item. Item clicks and
 * long clicks go to the listeners handed to each holder when it is created, so listeners set after
 * holders exist do not reach those holders. setEditMode only takes effect on the next bind.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.data.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 点击添加图片的adapter
 */
public class AttachmentImageAdapter extends RecyclerView.Adapter<AttachmentImageAdapter.ImageViewHolder> {
    private Context context;
    //要显示的图片数据
    private List<AttImage> images;
    /**
     * Read during bind to show or hide the delete marker; changing it does not refresh items
     * already on screen.
     */
    private boolean editMode;

    public AttachmentImageAdapter(Context c, List<AttImage> images) {
        this.context = c;
        this.images = images;
    }

    //为item添加监听器
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        this.longClickListener = listener;
    }

    /**
     * 当图片更新后，替换掉原来的图片
     */
    public void setImages(List<AttImage> newImgs) {
        // Replaces the list reference, then rebinds all items.
        this.images = newImgs;
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * 绑定viewholder
     */
    @Override
    public void onBindViewHolder(ImageViewHolder holder, int i) {
        bindHolder(holder, i);
    }

    public ImageViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_img_add, viewGroup, false);
        // Captures the listeners that are current when this holder is created.
        return new ImageViewHolder(view, clickListener, longClickListener);
    }

    public void bindHolder(ImageViewHolder holder, final int i) {
        ImageLoader2.loadImage(context, holder.imageView, images.get(i).getLocalUrl());
        // 删除标记
        holder.deleteFlag.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The listener is attached on every bind, whether or not the marker is visible.
        holder.deleteFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Removes by the index this holder was bound with, from the shared list, then
                // rebinds every item so later positions shift down by one.
                images.remove(i);
                notifyDataSetChanged();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return images == null ? 0 : images.size();
    }



    public interface OnItemClickListener{
        void onItemClick(View v, int position);
    }
    public interface OnItemLongClickListener{
        void onItemLongClick(View v, int position);
    }

    /**
     * 图片项的ViewHolder
     */
    @NBSInstrumented
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        private ImageView imageView;
        private ImageView deleteFlag;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        /**
         * Click handling is set on the whole item view; the delete marker gets its own listener in
         * bindHolder.
         */
        public ImageViewHolder(View itemView, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            imageView = (ImageView) itemView.findViewById(R.id.added_img_iv);
            deleteFlag = (ImageView) itemView.findViewById(R.id.del_img_flag);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if(clickListener != null){
                // Reports the holder's position at the time of the click rather than its bind
                // position.
                clickListener.onItemClick(v, getPosition());
            }
            NBSActionInstrumentation.onClickEventExit();
        }

        @Override
        public boolean onLongClick(View v) {
            if(longClickListener != null){
                longClickListener.onItemLongClick(v, getPosition());
            }
            return true;//返回true代表监听完后消耗掉此事件，不会再向上传递
        }
    }


}
