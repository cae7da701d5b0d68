/*
 * Reuses the base conversation row and only makes its sort icon visible, for the drag-to-sort
 * list.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.chat.ConversationInfo;

import java.util.List;

/**
 * 对话列表排序适配器
 */
public class ConversationSortAdapter extends BaseConversationAdapter {

    public ConversationSortAdapter(Context context, List<ConversationInfo> conversationList) {
        super(context, conversationList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Relies on the base getView having stored its ViewHolder as the row's tag.
        BaseConversationAdapter.ViewHolder holder  = (BaseConversationAdapter.ViewHolder)view.getTag();
        holder.sortIcon.setVisibility(View.VISIBLE);
        return view;
    }

}
