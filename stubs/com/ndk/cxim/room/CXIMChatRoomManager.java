/*
 * Stand-in for the cxim live-chat IM SDK (not served): a room's messages go through the server stand-in
 * (com.ndk.cxim.RoomService), which keeps them in the order sent, so other accounts post to and read the same room;
 * with no service reachable a message is not sent and a room reads as empty.
 */
package com.ndk.cxim.room;

import com.ndk.cxim.CXIMMessage;
import com.ndk.cxim.RoomService;

import java.io.IOException;
import java.util.ArrayList;

public class CXIMChatRoomManager {

    /** Sends a message into the room: the room keeps it, in the order sent. */
    public void SendChatroomMessage(String roomId, CXIMMessage message) {
        try {
            RoomService.send(roomId, message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Up to count messages of the room that come after the given message id ("0": from the start). */
    public ArrayList<CXIMMessage> LoadNumbersChatroomOfMessagesAfterMessageId(String roomId, int count, String afterMessageId) {
        try {
            return RoomService.load(roomId, count, afterMessageId);
        } catch (IOException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
