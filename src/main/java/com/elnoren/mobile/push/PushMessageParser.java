/*
 * Turns a raw push payload string into a MessageProfile that carries its own MessageCategory.
 * parse reads the string as JSON and, on devices where isHuaweiDevice is true, tries to unwrap a
 * nested JSON string held under "content", keeping the outer object if that inner text does not
 * parse. It then hands the object to parseJson. parseJson copies each field by key with opt
 * getters, so a missing key gives an empty string or zero rather than an error.
 */
package com.elnoren.mobile.push;

import android.os.Build;
import android.text.TextUtils;

import com.elnoren.mobile.messagecenter.MessageCategory;
import com.elnoren.mobile.messagecenter.MessageProfile;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PushMessageParser {

    public static MessageProfile parse(String message) {
        // Null or empty input returns null without attempting to parse.
        if (TextUtils.isEmpty(message)) return null;

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(message);
            if (isHuaweiDevice()) {
                String tmpMsg = jsonObject.optString("content");
                if (!TextUtils.isEmpty(tmpMsg)) {
                    try {
                        // If "content" is not valid JSON, the exception is caught here and
                        // jsonObject keeps the outer object; for example,
                        // {"content":"hello","id":"7"} fails the inner parse and the profile is
                        // built from the outer object with id "7".
                        jsonObject = NBSJSONObjectInstrumentation.init(tmpMsg);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return parseJson(jsonObject);
        } catch (JSONException e) {
            // An outer parse failure is only printed, and the caller gets null from the return
            // below.
            e.printStackTrace();
        }
        return null;
    }

    public static MessageProfile parseJson(JSONObject jsonObject) {
        if (jsonObject == null) return null;

        MessageProfile profile = new MessageProfile();
        profile.setId(jsonObject.optString("id"));
        profile.setCataid(jsonObject.optInt("cataid"));
        profile.setTypeid(jsonObject.optInt("typeid"));
        profile.setTypename(jsonObject.optString("typename"));
        profile.setTitle(jsonObject.optString("title"));
        profile.setSender(jsonObject.optString("sender"));
        profile.setSendername(jsonObject.optString("sendername"));
        profile.setSendtime(jsonObject.optLong("sendtime"));
        profile.setEndtime(jsonObject.optLong("endtime"));
        profile.setUpdatetime(jsonObject.optLong("updatetime"));
        profile.setDescription(jsonObject.optString("description"));
        profile.setBody(jsonObject.optString("body"));
        profile.setLogoimg(jsonObject.optString("logoimg"));
        profile.setInvaild(jsonObject.optInt("invaild"));
        profile.setUnread(jsonObject.optInt("unread"));
        // "id" takes precedence, and "messageID" is read only when "id" is absent or empty.
        if (TextUtils.isEmpty(profile.getId())){
            profile.setId(jsonObject.optString("messageID"));
        }
        profile.setCataname(jsonObject.optString("cataname"));
        profile.setSid(jsonObject.optString("sid"));
        profile.setPid(jsonObject.optString("pid"));

        MessageCategory category = new MessageCategory();
        // The category's id mirrors the profile's cataid, and its name comes from the same
        // "cataname" key set on the profile above, so the two always agree.
        category.setId(profile.getCataid());
        category.setName(jsonObject.optString("cataname"));
        profile.setCategory(category);

        return profile;
    }

    public static boolean isHuaweiDevice() {
        // The comparison ignores case, so any capitalisation of the literal matches, and a null
        // manufacturer yields false.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

}
