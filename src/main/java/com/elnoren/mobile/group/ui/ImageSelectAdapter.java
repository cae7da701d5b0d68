/*
 * Binds a caller-owned List<ImageItem> to square tiles. Each tile is built in code as a
 * FrameLayout holding an image, a centred label and a corner delete mark. onBindViewHolder picks a
 * tile's look from the item's selectType ordinal: the add, album and camera types get a text
 * label, and any other type shows its image with a delete mark. Taps are resolved against the item
 * at the holder's current position and passed to the ItemListener. The adapter never changes the
 * list itself, so the caller must edit it and notify the adapter.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.common.ImageItem;
import com.gartetor.util.ActivityUtils;

import java.util.List;

/**
 * The horizontal strip of the reply editor's images: a tile per chosen image (tap to view, the
 * corner to remove), then an add tile; with no image chosen, an album tile and a camera tile.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ImageViewHolder> {

    /**
     * The caller gets the holder rather than an index and can read its current adapter position.
     */
    public interface ItemListener {
        void onAlbumClick();

        void onAddClick();

        void onCameraClick();

        void onImageClick(ImageViewHolder viewHolder);

        void onDeleteClick(ImageViewHolder viewHolder);
    }

    /**
     * Keeps the three child views so binding does not look them up again.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView labelView;
        public final TextView deleteView;

        ImageViewHolder(FrameLayout itemView, ImageView imageView, TextView labelView, TextView deleteView) {
            super(itemView);
            this.imageView = imageView;
            this.labelView = labelView;
            this.deleteView = deleteView;
        }
    }

    private final Context context;
    /**
     * The reference is kept, not copied, so the caller's later edits show up at the next bind.
     */
    private final List<ImageItem> items;
    private ItemListener itemListener;

    public ImageSelectAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A tile is 72 dp converted to pixels. At density 2.0 that is 144 px, with a right margin
        // of 144 / 8 = 18 px.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        FrameLayout tile = new FrameLayout(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = size / 8;
        tile.setLayoutParams(params);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image and label both fill the tile. The label is added later, so it draws on top in
        // the FrameLayout.
        tile.addView(imageView, new FrameLayout.LayoutParams(size, size));
        TextView labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        tile.addView(labelView, new FrameLayout.LayoutParams(size, size));
        TextView deleteView = new TextView(context);
        deleteView.setText("×");
        // The delete mark wraps its text and is pinned to the tile's top-end corner.
        tile.addView(deleteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new ImageViewHolder(tile, imageView, labelView, deleteView);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder holder, int position) {
        ImageItem item = items.get(position);
        int type = item.getSelectType();
        // Recycled holders keep the last tile's delete mark and image, so both are cleared before
        // each bind.
        holder.deleteView.setVisibility(View.GONE);
        holder.imageView.setImageDrawable(null);
        // selectType is stored as an int and compared with the enum ordinals.
        if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
            holder.labelView.setText("+");
        } else if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
            holder.labelView.setText(R.string.attach_picture);
        } else if (type == ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
            holder.labelView.setText(R.string.attach_take_pic);
        } else {
            holder.labelView.setText("");
            holder.deleteView.setVisibility(View.VISIBLE);
            // Takes the first non-empty source: thumbnail, then local image path, then URL. An
            // item with no thumbnail but an image path loads that path.
            String path = !TextUtils.isEmpty(item.getThumbnailPath()) ? item.getThumbnailPath()
                    : !TextUtils.isEmpty(item.getImagePath()) ? item.getImagePath() : item.getImgUrl();
            // With no source at all, the tile stays blank because its drawable was cleared above.
            if (!TextUtils.isEmpty(path)) {
                ActivityUtils.loadImage(context, path, holder.imageView, R.drawable.bg_img_default);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not from the bind, because removals shift
                // items. A holder already removed reports NO_POSITION and is ignored.
                int pos = holder.getAdapterPosition();
                if (itemListener == null || pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // The type is read again from the list, so the action matches the item now at that
                // position.
                int t = items.get(pos).getSelectType();
                if (t == ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal()) {
                    itemListener.onAddClick();
                } else if (t == ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal()) {
                    itemListener.onAlbumClick();
                } else if (t == ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal()) {
                    itemListener.onCameraClick();
                } else {
                    itemListener.onImageClick(holder);
                }
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (itemListener != null) {
                    itemListener.onDeleteClick(holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero tiles instead of failing.
        return items == null ? 0 : items.size();
    }
}
