/*
 * Reads group settings from a JSON object stored in the group's description text. loadFromGroup
 * must run first. Until it has parsed a non-empty description, every flag reads false, the string
 * getters return null and getActiveTime returns the current time. Each flag is true only when its
 * key holds the number 1. A missing key, 0 or any other value reads as false.
 */
package com.elnoren.mobile.chat.bean;

import android.text.TextUtils;

import com.hyphenate.chat.EMGroup;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupExtInfo {

    private String groupId;
    private JSONObject extJson;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public JSONObject getExtJson() {
        return extJson;
    }

    public void setExtJson(JSONObject extJson) {
        this.extJson = extJson;
    }

    /**
     * The group id is copied even when the description is empty or not valid JSON.
     */
    public void loadFromGroup(EMGroup group) {
        String ext = group.getDescription();
        setGroupId(group.getGroupId());
        if (!TextUtils.isEmpty(ext)) {
            try {
                // On malformed JSON the assignment is skipped, so extJson keeps its previous
                // value, which is null on a fresh instance.
                extJson = NBSJSONObjectInstrumentation.init(ext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isNeedVerify() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("needVerify") == 1;
    }

    public boolean isShowQRCode() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("showQRCode") == 1;
    }

    /** Members see who read each message (read receipts). */
    public boolean isShowReadStatus() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("showReadStatus") == 1;
    }

    /** Members may not add others nor share the group's QR code. */
    public boolean isLimited() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("limited") == 1;
    }

    public boolean isSilent() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("silent") == 1;
    }

    /**
     * True only for groupType "103". Any other type, or a missing one, gives false.
     */
    public boolean isChatGroup() {
        if (extJson == null) {
            return false;
        }
        if (isGroupType103()) {
            return true;
        }
        return false;
    }

    public boolean isGroupType101() {
        if (extJson == null) {
            return false;
        }
        // optString with a "" fallback means a missing key compares unequal instead of throwing.
        String type = extJson.optString("groupType", "");
        if ("101".equals(type)) {
            return true;
        }
        return false;
    }

    public boolean isGroupType103() {
        if (extJson == null) {
            return false;
        }
        String type = extJson.optString("groupType", "");
        if ("103".equals(type)) {
            return true;
        }
        return false;
    }

    /**
     * @return 群组类型
     */
    public String getGroupType() {
        if (extJson == null) {
            return null;
        }
        // Unlike getAid, the null fallback lets callers tell a missing type apart from an empty
        // one.
        return extJson.optString("groupType", null);
    }

    public String getAid() {
        if (extJson == null) {
            return null;
        }
        // A missing key yields "" rather than null, while a missing JSON object yields null.
        return extJson.optString("aid");
    }

    public boolean isStuFeedback() {
        if (extJson == null) {
            return false;
        }
        return extJson.optInt("stuFeedback") == 1;
    }

    /**
     * With JSON present but no "atime" key, optLong returns 0 rather than the current time.
     */
    public long getActiveTime() {
        if (extJson == null) {
            return System.currentTimeMillis();
        }
        return extJson.optLong("atime");
    }
}
