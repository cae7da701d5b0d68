package com.elnoren.mobile.live;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.ChatConnectManager;
import com.elnoren.mobile.live.event.BarrageEvent;
import com.elnoren.mobile.live.event.TextValue;
import com.elnoren.study.account.AccountManager;
import com.ndk.cxim.CXIMDefines;
import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The chat tab of a live ("liveParams" and "type" arguments): the messages of the live's chat room,
 * loaded page by page after the last one shown, in a LiveChatAdapter list, and read again every 2 s for new lines. A message the player's chat
 * bar sends (TextValue) goes into the room, stamped with the video time a replay's DanMuTimeProvider gives;
 * each message loaded after the first page is handed to the player as a BarrageEvent (danmaku).
 */
public class LiveChatFragment extends BaseFragment {

    public interface DanMuTimeProvider {
        /**
         * The current video time.
         */
        String getDanMuTime();
    }

    private static final int PAGE_SIZE = 50;
    /** How often the room is read again for the lines others send. */
    private static final long POLL_MILLIS = 2000;

    private final List<LiveChatMessage> messages = new ArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler();
    private LiveParams liveParams;
    private LiveChatAdapter adapter;
    private ListView listView;
    private DanMuTimeProvider danMuTimeProvider;
    private volatile String lastMessageId = "0";
    private boolean firstPageShown;
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            loadMessages();
        }
    };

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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onSendMessage(TextValue event) {
        if (liveParams == null || liveParams.getChatRoomId() == Integer.MIN_VALUE || TextUtils.isEmpty(event.getText())) {
            return;
        }
        CXIMMessage message = new CXIMMessage(UUID.randomUUID().toString(), AccountManager.getInstance().getCurrentAccount()
                .getUid(), CXIMDefines.CXMessagetype.MT_Chat, new CXIMTextMessageBody(event.getText().toString()));
        String time = danMuTimeProvider == null ? null : danMuTimeProvider.getDanMuTime();
        if (!TextUtils.isEmpty(time)) {
            message.setAttribute("BarrageDelay", time);
        }
        ChatConnectManager.getInstance(getContext()).getChatRoomManager().SendChatroomMessage("" + liveParams.getChatRoomId(), message);
        loadMessages();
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
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<CXIMMessage> loaded = new ArrayList<>();
                String after = lastMessageId;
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
                lastMessageId = after;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessages(loaded);
                        // the room is read on, so lines others send show as they come
                        handler.removeCallbacks(poll);
                        if (!executor.isShutdown()) {
                            handler.postDelayed(poll, POLL_MILLIS);
                        }
                    }
                });
            }
        });
    }

    private void showMessages(List<CXIMMessage> loaded) {
        boolean barrage = firstPageShown;
        firstPageShown = true;
        if (isFinishing() || loaded.isEmpty()) {
            return;
        }
        for (CXIMMessage message : loaded) {
            if (barrage && message.getMessageBodys().length > 0 && message.getMessageBodys()[0] instanceof CXIMTextMessageBody) {
                EventBus.getDefault().post(new BarrageEvent(((CXIMTextMessageBody) message.getMessageBodys()[0])
                        .getTextContent(), message.getSendUid(), message.getMessageId()));
            }
            LiveChatMessage chatMessage = new LiveChatMessage();
            chatMessage.setCximMessage(message);
            // A time header opens the list.
            chatMessage.setShowTime(messages.isEmpty());
            messages.add(chatMessage);
        }
        adapter.notifyDataSetChanged();
        listView.setSelection(messages.size() - 1);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        executor.shutdownNow();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
