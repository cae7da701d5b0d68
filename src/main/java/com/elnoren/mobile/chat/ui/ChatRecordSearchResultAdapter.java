package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

/**
 * The messages found in one conversation: each row the sender's picture and name, the matched text and its time.
 */
public class ChatRecordSearchResultAdapter extends BaseAdapter {

    private final List<ConversationInfo> results;

    public ChatRecordSearchResultAdapter(List<ConversationInfo> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        ConversationInfo info = results.get(position);
        ActivityUtils.loadImage(context, info.getPic(), holder.avatar, R.drawable.ic_group_head_item);
        holder.title.setText(info.getTitle());
        holder.content.setText(info.getContent());
        holder.time.setText(info.getLastMsgTime() > 0 ? TimeFormatUtil.format(info.getLastMsgTime(), context) : "");
        return convertView;
    }

    private static final class RowHolder {
        final LinearLayout row;
        final ImageView avatar;
        final TextView title;
        final TextView content;
        final TextView time;

        RowHolder(Context context) {
            int pad = DensityUtils.dp2px(context, 12);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(pad, pad, pad, pad);
            row.setGravity(Gravity.CENTER_VERTICAL);
            avatar = new ImageView(context);
            int size = DensityUtils.dp2px(context, 40);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            LinearLayout top = new LinearLayout(context);
            title = new TextView(context);
            title.setSingleLine();
            top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            time = new TextView(context);
            time.setTextSize(12);
            top.addView(time);
            texts.addView(top);
            content = new TextView(context);
            content.setMaxLines(2);
            texts.addView(content);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
