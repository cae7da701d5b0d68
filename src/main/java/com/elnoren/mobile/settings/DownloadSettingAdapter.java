/*
 * Lists channels with a checkbox each, used to choose which ones to download for offline reading.
 * Each box is seeded from the item's readOffline flag. A user tap writes the new state back into
 * that item as 1 or 0, then reports it to the registered OnItemCheckedListener if one is set.
 * Unlike a checked-change listener, the click listener does not fire for the setChecked calls made
 * while binding.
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
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 类名：DownloadSettingAdapter 下载设置列表adapter
 *
 */
public class DownloadSettingAdapter extends BaseAdapter {
    private Context context;
    private List<RssCollectionsInfo> collections;
    private LayoutInflater inflater;
    /**
     * Optional; when it is null, taps still update the item but no callback is made.
     */
    private OnItemCheckedListener listener;

    public DownloadSettingAdapter(Context context) {
        this(context, null);
    }

    public DownloadSettingAdapter(Context context, List<RssCollectionsInfo> collections) {
        this.context = context;
        this.collections = collections;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return collections != null ? collections.size() : 0;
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.download_setting_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_downsetting_selectedName);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_downSetting_selectedName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(info.getSiteName());
        if (info.getReadOffline() == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // A fresh listener on each bind captures this row's position, so a recycled checkbox
        // reports against the item it now shows. By the time onClick runs the box has already
        // toggled, so isChecked reads the new state.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handler body sits between the instrumentation enter and exit calls, which
                // bracket each click.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (v instanceof CompoundButton) {
                    CompoundButton checkBox = (CompoundButton) v;
                    int isChecked = checkBox.isChecked() ? 1 : 0;
                    RssCollectionsInfo c = collections.get(position);
                    if (c != null) {
                        c.setReadOffline(isChecked);
                        if (listener != null) {
                            listener.onItemChecked(c, isChecked == 1);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * 选中项目回调
     */
    public interface OnItemCheckedListener {
        /**
         * isChecked is true when the item's readOffline has just been set to 1.
         */
        void onItemChecked(RssCollectionsInfo c, boolean isChecked);
    }

    public OnItemCheckedListener getListener() {
        return listener;
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter; it caches the title and
     * checkbox found at inflate time.
     */
    class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
    }


}
