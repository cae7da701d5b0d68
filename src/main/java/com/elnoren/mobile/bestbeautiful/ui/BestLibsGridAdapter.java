/*
 * Adapts a list of maps, each holding a BestLibsInfo under the key "bestLibsInfo", to grid cells
 * showing a like count, a user and school line, and either a cached picture or the text content.
 * getView reuses cell views through GridViewHolder tags and clears each holder with
 * resetViewHolder before filling it. Images are read only from ImageLoader2's cache by path, so a
 * picture not yet cached keeps the default drawable. addItem and addItems append to the shared
 * list and trigger a redraw.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Map;

public class BestLibsGridAdapter extends BaseAdapter{

    /**
     * Public and static, so changing it affects every adapter instance; it replaces "{type}" in
     * image URLs and is also the prefix type for the cache path.
     */
    public static String imageType = "small";
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * The adapter keeps the list reference passed in and appends to it in addItem and addItems, so
     * the caller's list grows too.
     */
    private ArrayList<Map<String, BestLibsInfo>> items = null;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public BestLibsGridAdapter(Context context, ArrayList<Map<String, BestLibsInfo>> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.items = items;
    }

    /**
     * notifyDataSetChanged makes the grid rebind so the new entry appears.
     */
    public void addItem(Map<String, BestLibsInfo> map) {
        this.items.add(map);
        this.notifyDataSetChanged();
    }

    public void addItems(ArrayList<Map<String, BestLibsInfo>>  items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GridViewHolder holder = null;
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.best_beautiful_libs_new_content_item, null);
            holder = new GridViewHolder();
            holder.praise = (TextView) view.findViewById(R.id.tvPraise);
            holder.content = (TextView) view.findViewById(R.id.tvContent);
            holder.school = (TextView) view.findViewById(R.id.tvSchool);
            holder.picture = (ImageView) view.findViewById(R.id.ivPic);

            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }
        // Recycled cells still hold the previous item's text, picture, scale type and visibility,
        // so everything is reset to defaults before filling.
        resetViewHolder(holder);
        // Each map must contain "bestLibsInfo"; a missing entry leaves libInfo null and the getter
        // calls below throw.
        BestLibsInfo libInfo = items.get(position).get("bestLibsInfo");

        String good = "";
        // Counts below 1000 print as is; 1000 to 9999 print whole thousands, e.g. 2500 / 1000 = 2
        // gives "2k+"; 10000 and up print whole ten-thousands, e.g. 35000 / 10000 = 3 gives "3w+".
        int goodSize = libInfo.getGoodSize();
        if (goodSize < 1000) {
            good += goodSize;
        } else if (goodSize >= 1000 && goodSize < 10000) {
            good = goodSize / 1000 + "k+";
        } else {
            good = goodSize / 10000 + "w+";
        }
        holder.praise.setText(good);
        boolean noImageShow = false;
        // Without an image URL the cell shows the text content instead; the content stays hidden
        // when both are empty.
        if (StringUtils.isEmpty(libInfo.getImageUrl())) {
            noImageShow = true;
            if (!StringUtils.isEmpty(libInfo.getContent())) {
                holder.content.setText(libInfo.getContent());
                holder.content.setVisibility(View.VISIBLE);
            }
        } else {
            // With imageType "small", each "{type}" in the URL becomes "small"; the resulting URL
            // and type give the cache path used for the lookup.
            String imageUrl = libInfo.getImageUrl().replace("{type}", imageType);
            String imagePath = CachePaths.getPrefixedImagePath(imageUrl, imageType);
            	// Only the cache is consulted here; when it returns null the default drawable with
            	// CENTER_INSIDE set by the reset stays in place.
            	Bitmap bitmap = imageLoader.getBitmap(imagePath);
                if (bitmap != null) {
                	holder.picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                	holder.picture.setImageBitmap(bitmap);
                }
        }
        // User name and school name share one TextView on two lines.
        holder.school.setText(libInfo.getUserName() + "\n" + libInfo.getSchoolName());
        if (!StringUtils.isEmpty(libInfo.getContent()) && noImageShow) {
            holder.content.setText(libInfo.getContent());
        }
        return view;
    }

    /**
     * Puts a cell back to its empty look: content cleared and hidden, count "0", school line
     * empty, default picture centered inside.
     */
    private void resetViewHolder(GridViewHolder holder) {
    	holder.content.setText("");
        holder.content.setVisibility(View.GONE);
        holder.praise.setText("0");
        holder.school.setText("");
        holder.picture.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        holder.picture.setImageResource(R.drawable.best_libs_default);
    }

    class GridViewHolder {
        public TextView content;
        public TextView praise;
        public ImageView picture;
        public TextView school;
    }
}
