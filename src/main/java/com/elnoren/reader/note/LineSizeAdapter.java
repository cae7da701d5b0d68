/*
 * Feeds a list of line-width choices. Each item map supplies a "lineSize" integer, and getView
 * draws it as a brown swatch at least that many pixels tall next to an "N px" label. Rows are
 * reused through a holder stored in the view tag.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;

import java.util.List;
import java.util.Map;

public class LineSizeAdapter extends BaseAdapter{
    /**
     * Each map must hold an Integer under "lineSize"; getView unboxes it, so a missing key throws.
     */
    private List<Map<String, Object>>    items;
    private Context context;
    private LayoutInflater inflater;

    public final class LineSizeHolder {
        public ImageView swatch;  // 颜色
        public TextView sizeText;  // 尺寸
    }

    public LineSizeAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LineSizeHolder holder = null;
        if (convertView == null) {
            holder = new LineSizeHolder();
            // A new row inflates the item layout by resource name and caches its two child views
            // in the tag, so reused rows skip findViewById.
            convertView = inflater.inflate(ResourceUtil.getResId(context,"layout","book_note_line_size_list_item"), null) ;
            holder.swatch = (ImageView) convertView.findViewById(ResourceUtil.getResId(context,"id","note_iv_line_size"));
            holder.sizeText = (TextView) convertView.findViewById(ResourceUtil.getResId(context,"id","note_tv_line_size"));
            convertView.setTag(holder);
        } else {
            holder = (LineSizeHolder) convertView.getTag();
        }

        int lineSize = (Integer)items.get(position).get("lineSize");
        // 初始化颜色
        int color = context.getResources().getColor(ResourceUtil.getResId(context,"color","saddle_brown"));
        holder.swatch.setBackgroundColor(color);

        // The swatch height shows the width: lineSize 4 gives a swatch at least 4 px tall labelled
        // "4 px".
        holder.swatch.setMinimumHeight(lineSize);

        holder.sizeText.setText(lineSize + " px");
        return convertView;
    }
}
