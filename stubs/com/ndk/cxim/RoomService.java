/*
 * Stand-in for the cxim live-chat IM SDK (not served): the chat-room service's wire, in place of the SDK's own
 * connection. A room's messages go as plain HTTP to the server stand-in's room routes (stubs/server/ChatRoutes.java),
 * which keeps each room's messages in the order sent, so every client (every account) reads the same room.
 */
package com.ndk.cxim;

import com.ndk.cxim.messageBody.CXIMTextMessageBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public final class RoomService {
    private static final String BASE = "http://cxim.example/cxim/room/";

    private RoomService() {
    }

    /** Posts the message into the room: its id, sender, type, time, text and attributes. */
    public static void send(String roomId, CXIMMessage message) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", message.getMessageId());
            json.put("from", message.getSendUid());
            json.put("type", message.getMessageType().name());
            json.put("time", message.getMessageTimestamp());
            for (Object body : message.getMessageBodys()) {
                if (body instanceof CXIMTextMessageBody) {
                    json.put("text", ((CXIMTextMessageBody) body).getTextContent());
                }
            }
            json.put("attributes", new JSONObject(message.attributes()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        call("send?room=" + URLEncoder.encode(roomId, "UTF-8"), json.toString());
    }

    /** Up to count messages of the room that come after the given message id ("0": from the start). */
    public static ArrayList<CXIMMessage> load(String roomId, int count, String afterMessageId) throws IOException {
        JSONArray array = call("load?room=" + URLEncoder.encode(roomId, "UTF-8") + "&count=" + count + "&after="
                + URLEncoder.encode(afterMessageId, "UTF-8"), null).optJSONArray("msgs");
        ArrayList<CXIMMessage> messages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            CXIMMessage message = new CXIMMessage(json.optString("msgId"), json.optString("from"),
                    CXIMDefines.CXMessagetype.valueOf(json.optString("type", "MT_Chat")),
                    new CXIMTextMessageBody(json.optString("text")));
            message.setMessageTimestamp(json.optLong("time", System.currentTimeMillis()));
            JSONObject attributes = json.optJSONObject("attributes");
            for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                message.setAttribute(key, attributes.optString(key));
            }
            messages.add(message);
        }
        return messages;
    }

    private static JSONObject call(String route, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + route).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }
}
