/*
 * Rebuilds the shared conversations list from the folder cache in the arguments, keeping chats
 * whose title contains the keyword. It then tells the list's adapter to redraw and updates the
 * empty view.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.LoadListView;

/**
 * The chat picker inside one conversation folder ("folderCache"): the folder's chats, matched against the
 * keyword by title; picking works as in the picker it was opened from.
 */
public class FolderSelectChatFragment extends SelectChatFragment {

    @Override
    public void loadConversations() {
        Bundle args = getArguments();
        ConversationFolderManager.FolderCache cache = args != null
                ? (ConversationFolderManager.FolderCache) args.getParcelable("folderCache") : null;
        String keyword = args != null ? args.getString("kw") : null;
        // The list is cleared first, so with no arguments or no cache the picker shows nothing.
        conversations.clear();
        if (cache != null) {
            for (ConversationInfo info : cache.conversionInfoList) {
                // An empty or missing keyword keeps every chat; otherwise the match is a
                // case-sensitive substring test, so "Math" matches "Math 101" but not "math", and
                // untitled chats are dropped.
                if (TextUtils.isEmpty(keyword) || (info.getTitle() != null && info.getTitle().contains(keyword))) {
                    conversations.add(info);
                }
            }
        }
        View root = getView();
        // Before the view exists the data is already filtered, but there is no list to refresh
        // yet.
        if (root == null) {
            return;
        }
        LoadListView list = root.findViewById(R.id.v_load_list);
        ListAdapter adapter = list.getListView().getAdapter();
        // A list with header views wraps the adapter, so the inner one is the one that can be
        // notified.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        list.updateEmptyState(adapter);
    }
}
