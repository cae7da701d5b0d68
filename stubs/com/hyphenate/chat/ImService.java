/*
 * Stand-in for the hyphenate IM SDK (not served): the IM service's wire, in place of the SDK's own connection.
 * Requests go as plain HTTP to the server stand-in's IM routes (stubs/server/ChatRoutes.java), carrying the session
 * token the app logged in with as its cookie; the server keeps each user's undelivered messages until fetched.
 */
package com.hyphenate.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ImService {
    static final String BASE = "http://im.hyphenate.example/im/";

    private ImService() {
    }

    /** Posts the JSON body (or nothing) to the IM route; returns the answer, whose "result" is 1 when done. */
    static JSONObject call(String route, String token, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + route).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (token != null) {
            connection.setRequestProperty("Cookie", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        } finally {
            connection.disconnect();
        }
    }

    static boolean ok(JSONObject answer) {
        return answer.optInt("result") == 1;
    }

    /** A sent message on the wire: ids, chat type, text of a text body (length and file name of a voice body, file name of another file's), and its attributes. */
    static JSONObject toJson(EMMessage message) throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put("msgId", message.getMsgId());
        json.put("to", message.getTo());
        json.put("chatType", message.getChatType().name());
        json.put("type", message.getType().name());
        json.put("time", message.getMsgTime());
        if (message.getBody() instanceof EMTextMessageBody) {
            json.put("text", ((EMTextMessageBody) message.getBody()).getMessage());
        } else if (message.getBody() instanceof EMVoiceMessageBody) {
            json.put("length", ((EMVoiceMessageBody) message.getBody()).getLength());
            json.put("fileName", new java.io.File(String.valueOf(((EMVoiceMessageBody) message.getBody()).getLocalUrl())).getName());
        } else if (message.getBody() instanceof EMFileMessageBody) {
            json.put("fileName", new java.io.File(String.valueOf(((EMFileMessageBody) message.getBody()).getLocalUrl())).getName());
        } else if (message.getBody() instanceof EMCmdMessageBody) {
            json.put("action", ((EMCmdMessageBody) message.getBody()).action());
        }
        JSONObject attributes = new JSONObject();
        for (Map.Entry<String, Object> entry : message.attributes().entrySet()) {
            attributes.put(entry.getKey(), entry.getValue());
        }
        json.put("attributes", attributes);
        return json;
    }

    /** The messages of a receive answer, as received messages. */
    static List<EMMessage> fromJson(JSONArray array) {
        List<EMMessage> messages = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            EMMessage.Type type = EMMessage.Type.valueOf(json.optString("type", "TXT"));
            EMMessage message = EMMessage.createReceiveMessage(type);
            message.addBody(type == EMMessage.Type.CMD ? new EMCmdMessageBody(json.optString("action"))
                    : new EMTextMessageBody(json.optString("text")));
            message.setMsgId(json.optString("msgId"));
            message.setFrom(json.optString("from"));
            message.setTo(json.optString("to"));
            message.setChatType(EMMessage.ChatType.valueOf(json.optString("chatType", "Chat")));
            message.setMsgTime(json.optLong("time", System.currentTimeMillis()));
            JSONObject attributes = json.optJSONObject("attributes");
            for (Iterator<String> keys = attributes == null ? null : attributes.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                message.attributes().put(key, attributes.opt(key));
            }
            messages.add(message);
        }
        return messages;
    }
}
