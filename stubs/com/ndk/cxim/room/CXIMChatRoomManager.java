/* Stand-in for the cxim live-chat IM SDK (not served): no IM service is reachable here, so login reports a lost connection; a room keeps in memory, as its history, the messages sent into it. */
package com.ndk.cxim.room;

import com.ndk.cxim.CXIMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CXIMChatRoomManager {
    private final Map<String, List<CXIMMessage>> rooms = new ConcurrentHashMap<>();

    /** Sends a message into the room: it is kept as the room's history, in the order sent. */
    public void SendChatroomMessage(String roomId, CXIMMessage message) {
        List<CXIMMessage> history = rooms.get(roomId);
        if (history == null) {
            rooms.putIfAbsent(roomId, new java.util.concurrent.CopyOnWriteArrayList<CXIMMessage>());
            history = rooms.get(roomId);
        }
        history.add(message);
    }

    /** Up to count messages of the room that come after the given message id ("0": from the start). */
    public ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count, String afterMessageId) {
        ArrayList<CXIMMessage> page = new ArrayList<>();
        List<CXIMMessage> history = rooms.get(roomId);
        if (history == null) {
            return page;
        }
        boolean after = "0".equals(afterMessageId);
        for (CXIMMessage message : history) {
            if (after && page.size() < count) {
                page.add(message);
            }
            after = after || message.getMessageId().equals(afterMessageId);
        }
        return page;
    }
}
