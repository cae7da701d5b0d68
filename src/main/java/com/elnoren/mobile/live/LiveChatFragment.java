package com.elnoren.mobile.live;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.ChatConnectManager;
import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat tab of a live ("liveParams" and "type" arguments): the messages of the live's chat room,
 * loaded page by page after the last one shown, in a LiveChatAdapter list. A replay asks its
 * DanMuTimeProvider for the video time its messages belong to.
 */
public class LiveChatFragment extends BaseFragment {

    public interface DanMuTimeProvider {
        /**
         * The current video time.
         */
        String getDanMuTime();
    }

    private static final int PAGE_SIZE = 50;

    private final List<LiveChatMessage> messages = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler();
    private LiveParams liveParams;
    private LiveChatAdapter adapter;
    private ListView listView;
    private DanMuTimeProvider danMuTimeProvider;
    private String lastMessageId = "0";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        liveParams = getArguments() != null ? (LiveParams) getArguments().getParcelable("liveParams") : null;
        listView = new ListView(getContext());
        listView.setDivider(null);
        adapter = new LiveChatAdapter(getContext(), messages);
        listView.setAdapter(adapter);
        loadMessages();
        return listView;
    }

    public void setDanMuTimeProvider(DanMuTimeProvider provider) {
        this.danMuTimeProvider = provider;
    }

    /**
     * Loads the room's messages after the last one shown, page by page, and appends them.
     */
    private void loadMessages() {
        if (liveParams == null || liveParams.getChatRoomId() == Integer.MIN_VALUE) {
            return;
        }
        final String roomId = "" + liveParams.getChatRoomId();
        final String afterId = lastMessageId;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<CXIMMessage> loaded = new ArrayList<>();
                String after = afterId;
                int size;
                do {
                    List<CXIMMessage> page = ChatConnectManager.getInstance(getContext()).getChatRoomManager()
                            .LoadNumbersChatroomOfMessagesAfterMessageId(roomId, PAGE_SIZE, after);
                    size = page == null ? 0 : page.size();
                    if (size > 0) {
                        loaded.addAll(page);
                        after = page.get(size - 1).getMessageId();
                    }
                } while (size == PAGE_SIZE && !executor.isShutdown());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessages(loaded);
                    }
                });
            }
        });
    }

    private void showMessages(List<CXIMMessage> loaded) {
        if (isFinishing() || loaded.isEmpty()) {
            return;
        }
        for (CXIMMessage message : loaded) {
            LiveChatMessage chatMessage = new LiveChatMessage();
            chatMessage.setCximMessage(message);
            // A time header opens the list.
            chatMessage.setShowTime(messages.isEmpty());
            messages.add(chatMessage);
        }
        lastMessageId = loaded.get(loaded.size() - 1).getMessageId();
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
