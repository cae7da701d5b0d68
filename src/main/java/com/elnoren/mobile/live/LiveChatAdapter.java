/*
 * Feeds a list of LiveChatMessage objects into a list view, with one LiveChatItemView per row. A
 * row's layout is inflated only when no recycled view is offered. Its item view is cached in a
 * ViewHolder stored as the row's tag, and later calls reuse it. The message list is kept by
 * reference, so changes made by the owner show after the adapter is notified. A null list counts
 * as empty.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {

    private Context context;
    private List<LiveChatMessage> messages;

    public LiveChatAdapter(Context context, List<LiveChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift whenever items are inserted or removed above.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            holder = new ViewHolder();
            holder.chatItemView = convertView.findViewById(R.id.item_live_chat_view);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        LiveChatMessage message = (LiveChatMessage) getItem(position);

        holder.chatItemView.bindTime(message);
        holder.chatItemView.bindMessage(message);

        return convertView;
    }

    /**
     * Caches the row's item view so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private LiveChatItemView chatItemView;
    }
}
