package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.group.ui.ChatRoomMessageAdapter;
import com.ndk.cxim.CXIMClient;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's chat-room tab on its board (ResourceTopicListFragment): the room's latest messages from the IM client,
 * read again on refresh (when the tab is selected). The board registers a tab listener for new-message tips; the
 * IM stand-in brings no live messages, so nothing here calls it yet.
 */
public class ChatRoomFragment extends Fragment {

    private static final int MESSAGE_COUNT = 20;

    public interface OnTabStateListener {
        void onTabStateChanged();
    }

    private String chatRoomId;
    private ChatRoomMessageAdapter adapter;
    private OnTabStateListener tabStateListener;

    public static ChatRoomFragment newInstance(String chatRoomId) {
        ChatRoomFragment fragment = new ChatRoomFragment();
        Bundle args = new Bundle();
        args.putString("chatRoomId", chatRoomId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnTabStateListener(OnTabStateListener listener) {
        this.tabStateListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chatRoomId = getArguments().getString("chatRoomId");
        ListView listView = new ListView(getActivity());
        adapter = new ChatRoomMessageAdapter(getActivity(), new ArrayList<CXIMMessage>());
        listView.setAdapter(adapter);
        refresh();
        return listView;
    }

    public void refresh() {
        if (adapter == null) {
            return;
        }
        List<CXIMMessage> messages = CXIMClient.getInstance().chatRoomManager
                .LoadNumbersChatroomOfMessagesAfterMessageId(chatRoomId, MESSAGE_COUNT, "0");
        adapter.setMessages(messages != null ? messages : new ArrayList<CXIMMessage>());
    }
}
