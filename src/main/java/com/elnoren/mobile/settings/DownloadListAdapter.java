/*
 * Shows the offline download queue as one row per channel, with its site name, a state icon and a
 * label, all driven by the item's percent value. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssDownloadCollectionsInfo;

import java.util.List;

public class DownloadListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Package-private and read on each getCount and getView call, so changes to this list appear
     * after notifyDataSetChanged.
     */
    List<RssDownloadCollectionsInfo> items;

    public DownloadListAdapter(Context context, List<RssDownloadCollectionsInfo> collections) {
        inflater = LayoutInflater.from(context);
        this.items = collections;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        RssDownloadCollectionsInfo info = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.download_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_downloadName);
            holder.labelView = (TextView) convertView.findViewById(R.id.tv_downloadLable);
            holder.stateView = (ImageView) convertView.findViewById(R.id.iv_downloadState);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(info.getSiteName());
        // percent doubles as a state code. -1 is waiting (waiting icon, label hidden), and -2 is
        // failed (error icon, label "Download failed"). -3 is cancelled and changes only the label
        // text, to "Cancel download". 0 to 99 is in progress (downloading icon, label such as
        // "42%"), and 100 is done (label hidden, unadd icon).
        if (info.getPercent() == -1) {
            holder.stateView.setBackgroundResource(R.drawable.rss_offline_downloading_waiting);
            holder.labelView.setVisibility(View.GONE);
        } else if (info.getPercent() == -2) {
            holder.stateView.setBackgroundResource(R.drawable.rss_offline_downloading_error);
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText("下载失败");
        } else if (info.getPercent() == -3) {
            holder.labelView.setText("取消下载");
        } else if (info.getPercent() >= 0 && info.getPercent() < 100) {
            holder.stateView.setBackgroundResource(R.drawable.rss_offline_downloading);
            holder.labelView.setText(info.getPercent() + "%");
            holder.labelView.setVisibility(View.VISIBLE);
        } else if (info.getPercent() == 100) {
            holder.labelView.setVisibility(View.GONE);
            holder.stateView.setBackgroundResource(R.drawable.channel_btn_unadd);
        }
        return convertView;
    }

    /**
     * Caches the three child views, found once at inflate time, so later binds skip findViewById.
     */
    static class ViewHolder {
        TextView nameView;
        TextView labelView;
        ImageView stateView;
    }
}
