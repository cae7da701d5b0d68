/*
 * Shows a list of SharedData rows, each with a cover image, user name, action text, time and
 * title. getView reuses row views through a ViewHolder kept in the view tag. Covers come from a
 * local cache file when one exists and otherwise from their URL; a bitmap fetched from the URL is
 * then saved to that cache path. Taps on a user name go to the listener given to setItemListener,
 * and the owner must call notifyDataSetChanged after changing the list it passed in.
 */
package com.elnoren.mobile.attention.sharedlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attention.model.SharedData;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SharedDataAdapter extends BaseAdapter {
    private final static int COVER_WIDTH = 74;
    private final static int COVER_HEIGHT = 84;
    private Context context;
    private OnSharedDataClickListener itemListener;
    private int layoutRes;
    private ImageLoader2 imageLoader;
    /**
     * Holds the caller's list itself, so any clear or addAll by the owner shows up here once
     * notifyDataSetChanged is called.
     */
    private List<SharedData> items;

    public SharedDataAdapter(Context context, List<SharedData> data) {
        this.layoutRes = R.layout.shareddata_list_item;
        this.imageLoader = ImageLoader2.getInstance();
        this.context = context;
        this.items = data;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the list index, so a click handler can use the id directly as an index
        // into the same list.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SharedDataAdapter.ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; on reuse the ViewHolder from the
        // tag saves the findViewById lookups.
        if (convertView == null) {
            viewHolder = new SharedDataAdapter.ViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(this.layoutRes, (ViewGroup) null);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.ivData);
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.tvUserName);
            viewHolder.operaView = (TextView) convertView.findViewById(R.id.tvOpera);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvDataTitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SharedDataAdapter.ViewHolder) convertView.getTag();
        }
        final SharedData data = this.items.get(position);
        this.loadCover(viewHolder.coverView, data.getCover());
        viewHolder.userNameView.setText(data.getUname());
        viewHolder.operaView.setText(data.getActionStr());
        viewHolder.timeView.setText(formatTime(data.getInsertTime()));
        viewHolder.titleView.setText(data.getTitle());
        // A new listener is set on every bind so that a recycled row reports the item now at this
        // position; itemListener is read at click time, so a listener set later is still used.
        viewHolder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onUserClick(data);
                }
            }
        });
        return convertView;
    }

    private String formatTime(long time) {
        String timeStr = "";
        // The full form is built first and its leading year compared as text with the current
        // year, both in the default time zone, so a time from this year prints as MM-dd HH:mm and
        // any other year keeps yyyy-MM-dd HH:mm.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String fullDate = sf.format(new Date(time)).toString();
        Calendar c = Calendar.getInstance();
        // the year is left out for times in the current year
        if (fullDate.startsWith(c.get(Calendar.YEAR) + "")) {
            sf = new SimpleDateFormat("MM-dd HH:mm");
            timeStr = sf.format(new Date(time)).toString();
        } else {
            timeStr = fullDate;
        }
        return timeStr;
    }

    private void loadCover(final ImageView view, String coverUrl) {
        // The placeholder is set first so a recycled row does not keep the previous item's cover
        // while the new one loads; it stays in place when the URL is empty.
        view.setImageResource(R.drawable.ic_elnoren_default);
        boolean isLoadFromNative = false;
        if (!StringUtils.isEmpty(coverUrl)) {
            // When a file already exists at this cache path, its file URI is loaded in place of
            // the URL.
            final String imagePath = CachePaths.getImagePath(coverUrl);
            File imageFile = new File(imagePath);
            if (imageFile.exists()) {
                coverUrl = Uri.fromFile(imageFile).toString();
                isLoadFromNative = true;
            }
            // This final copy is read by the listener, so a cover loaded from the cache file is
            // not written back, while a bitmap fetched from the URL is saved to imagePath for
            // later binds.
            final boolean cached = isLoadFromNative;
            imageLoader.loadImage(coverUrl, view, null, new ImageLoadListener() {
                @Override
                public void onComplete(String imageUri, View imageView, Bitmap bitmap) {
                    if (bitmap != null && !cached) {
                        ActivityUtils.saveBitmap(bitmap, imagePath);
                    }
                }
            }, null);
        }
    }

    private Bitmap addBorder(Bitmap bitmap) {
        Bitmap source = bitmap;
        Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(source, 0.0F, 0.0F, (Paint) null);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#d9d9d9"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2.0F);
        canvas.drawRect(canvas.getClipBounds(), paint);
        return newBitmap;
    }

    public void setItemListener(OnSharedDataClickListener listener) {
        this.itemListener = listener;
    }

    public static interface OnSharedDataClickListener {
        void onUserClick(SharedData data);
    }

    class ViewHolder {
        public ImageView coverView;
        public TextView userNameView;
        public TextView operaView;
        public TextView timeView;
        public TextView extraView;
        public TextView titleView;

        ViewHolder() {
        }
    }
}
