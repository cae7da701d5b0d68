/*
 * Binds a list of mission items to list rows, keeping each row's child views in a ViewHolder
 * stored as the row's tag so recycled rows skip lookups. getView fills the icon, three text fields
 * and a tip marker, which stays visible until the item's isLook becomes 1. hideMissionTip lets the
 * owner hide that marker on one visible row without rebinding everything. Icons start as a default
 * drawable and are then loaded through ImageLoader2, from a local cache file when one exists and
 * otherwise from the network, saving the download to that file. The list is held by reference, so
 * the owner changes it in place and calls notifyDataSetChanged.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.MissionStatusBean;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.List;

public class MissionListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Shared with the caller rather than copied; a null list makes getCount report zero rows.
     */
    private List<MissionStatusBean.MissionItem> missions;

    private int defaultIconRes =  R.drawable.ic_elnoren_default;
    /**
     * Read once from dimension resources and written into the {WIDTH} and {HEIGHT} placeholders of
     * icon URLs, so the requested size and the cache path both match the row icon.
     */
    private int iconWidth;
    private int iconHeight;

    public MissionListAdapter(Context context, List<MissionStatusBean.MissionItem> missions) {
        this.missions = missions;
        this.context = context;

        iconWidth = context.getResources().getDimensionPixelSize(R.dimen.downloadcenter_itemicon_width);
        iconHeight = context.getResources().getDimensionPixelSize(R.dimen.downloadcenter_itemicon_height);
    }

    @Override
    public int getCount() {
        return null == missions ? 0 : missions.size();
    }

    @Override
    public Object getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_coursemission, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // A recycled view whose tag holds no holder is returned as it is, without binding data.
        if (vh == null) return  convertView;
        MissionStatusBean.MissionItem mission = missions.get(position);

        loadIcon(vh.icon, mission.getPicUrl());

        //填充内容
        vh.title.setText(mission.getNameOne());
        vh.from.setText(mission.getNameTwo());
        String tagStr = mission.getNameThree();
        vh.tag.setText(tagStr);

        // Any value other than exactly 1 leaves the tip visible, so rebinding a scrolled-back row
        // reflects the flag the fragment set after a tap.
        vh.missionTip.setVisibility(mission.getIsLook() == 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private void hideTime(ViewHolder vh) {
        vh.time.setVisibility(View.GONE);
    }

    /**
     * position is a ListView position; the child index is its offset from the first visible row,
     * e.g. first 3 and position 5 give child 2. Off-screen rows are skipped because getView
     * applies isLook when they are bound again.
     */
    public void hideMissionTip(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first || position > last) return;
        View itemView = listView.getChildAt(position - first);
        if (null == itemView) return;
        ViewHolder holder = (ViewHolder) itemView.getTag();
        if (null == holder) return;

        holder.missionTip.setVisibility(View.GONE);
    }

    private void loadIcon(final ImageView iconIv, String iconUrl) {

        // Reset first so a recycled row never keeps the previous mission's icon while loading or
        // when the URL is empty.
        iconIv.setImageResource(defaultIconRes);

        if (StringUtils.isEmpty(iconUrl)) {
            return;
        }
        // For example, with a width of 120 a URL containing {WIDTH} gets 120 in its place; the
        // height works the same way.
        iconUrl = iconUrl.replace("{WIDTH}", "" + iconWidth).replace("{HEIGHT}", "" + iconHeight);

        // Derived from the substituted network URL before iconUrl may be swapped for a file URI,
        // so the same path is used both for the lookup and for saving.
        final String cachePath = CachePaths.getImagePath(iconUrl);
        boolean cached = false;
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            cached = true;
            iconUrl = Uri.fromFile(cacheFile).toString();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 decodes at 2 bytes per pixel with no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        DisplayOptions opts = new DisplayOptions.Builder().decodingOptions(options).cacheInMemory(true).build();

        // A final copy is needed because cached is reassigned and so cannot be captured by the
        // anonymous listener.
        final boolean cached2 = cached;
        ImageLoader2.getInstance().displayImage(iconUrl, iconIv, opts, new ImageLoadListener() {
            @Override
            public void onComplete(String url, View view, Bitmap loadedImage) {
                // 未命中本地缓存时，把下载到的图片写入缓存文件
                if (loadedImage != null && !cached2) {
                    ActivityUtils.saveBitmap(loadedImage, cachePath);
                }
            }
        }, null);
    }

    public class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView from;
        public TextView tag;
        public TextView time;
        public TextView missionTip;
        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.img_icon);
            title = (TextView) view.findViewById(R.id.tvTitle);
            from = (TextView) view.findViewById(R.id.tvFrom);
            tag = (TextView) view.findViewById(R.id.tvTag);
            time = (TextView) view.findViewById(R.id.tvTime);
            missionTip = (TextView) view.findViewById(R.id.tv_mission_tip);
        }
    }
}
