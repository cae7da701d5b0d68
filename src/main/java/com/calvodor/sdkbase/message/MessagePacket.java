package com.calvodor.sdkbase.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A packet the SDK receives, as a JSON object whose "type" names its kind. A packet with no type (or an empty one)
 * is a user-defined message, the only kind parsed here.
 */
public abstract class MessagePacket {

    /** The packet's kind; empty for a user-defined message. */
    public abstract String getType();

    /** The packet in the string, or null when the string is no JSON object or of a kind not parsed here. */
    public static MessagePacket parse(String message) {
        if (message == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type", "");
            if (type.isEmpty()) {
                return new UserDefinedMessage(json.optString("sender"), json.optString("content"),
                        json.optLong("time"));
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
