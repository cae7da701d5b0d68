/*
 * Backs a checkbox list of subscribed channels in which the user picks the ones to keep for
 * offline reading. Each row shows a channel's site name and a checkbox seeded from its readOffline
 * flag. Toggling a box writes 0 or 1 back into that item and records the item, keyed by site id,
 * in either the selected or the unselected map. Callers read the two maps afterwards to learn what
 * changed, and setCollections swaps the list and starts both maps fresh.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.database.SubscriptionDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类名：CollectionsSelectAdapter 下载设置可选频道列表adapter
 *
 */
public class CollectionsSelectAdapter extends BaseAdapter {
    private Context context;
    private SubscriptionDao offlineManager;
    private List<RssCollectionsInfo> collections;
    private LayoutInflater inflater;
    /**
     * An item sits in at most one of these maps at a time, and the latest toggle for its site id
     * decides which one.
     */
    private Map<String,RssCollectionsInfo> selectedMap = new HashMap<>(),unselectedMap = new HashMap<>();

    /**
     * With this constructor the list stays null until setCollections is called; the selection
     * maps start empty.
     */
    public CollectionsSelectAdapter(Context context) {
        this(context,null);
    }

    public CollectionsSelectAdapter(Context context, List<RssCollectionsInfo> collections) {
        this.context = context;
        this.collections = collections;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return collections!=null?collections.size():0;
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RssCollectionsInfo info = collections.get(position);
        SettingItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_setting_list_item, null);
            holder = new SettingItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_downsetting_selectedName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_downSetting_selectedName);
            convertView.setTag(holder);
        } else {
            holder = (SettingItemHolder) convertView.getTag();
        }
        holder.titleView.setText(info.getSiteName());
        // The listener is replaced before the setChecked calls below, so a state change made while
        // binding a recycled row goes to this row's position, not the one the row last showed.
        // setChecked fires the listener only when the state actually changes.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setOffline(1,position);
                } else {
                    setOffline(0,position);
                }
            }
        });
        if (info.getReadOffline() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public void setCollections(List<RssCollectionsInfo> collections){
        this.collections = collections;
        // New map objects are created rather than cleared, so maps fetched earlier through the
        // getters keep their old entries.
        selectedMap = new HashMap<>();
        unselectedMap = new HashMap<>();
        notifyDataSetChanged();
    }

    public Map<String, RssCollectionsInfo> getSelectedMap() {
        return selectedMap;
    }

    public Map<String, RssCollectionsInfo> getUnselectedMap() {
        return unselectedMap;
    }

    /**
     * checkState is 1 for checked and 0 for unchecked. For a site id "a", checking puts "a" in
     * selectedMap and removes it from unselectedMap, and unchecking does the reverse, so the two
     * maps never both hold one id.
     */
    private void setOffline(int checkState,int position){
        RssCollectionsInfo info = collections.get(position);
        info.setReadOffline(checkState);
        if(checkState ==1){
            selectedMap.put(info.getSiteId(),info);
            unselectedMap.remove(info.getSiteId());
        }else{
            selectedMap.remove(info.getSiteId());
            unselectedMap.put(info.getSiteId(),info);
        }
    }

}
