package com.calvodor.multiVoice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A meeting invitation received as a message of type "INV".
 */
public class RKCloudMeetingInvitedInfoBean {
    private JSONObject content;

    public JSONObject getContent() {
        return content;
    }

    /**
     * Null when the message is not JSON or not an invitation.
     */
    public static RKCloudMeetingInvitedInfoBean parseJson(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (!"INV".equals(json.optString("type"))) {
                return null;
            }
            RKCloudMeetingInvitedInfoBean bean = new RKCloudMeetingInvitedInfoBean();
            bean.content = json;
            return bean;
        } catch (JSONException e) {
            return null;
        }
    }
}
