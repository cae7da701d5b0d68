/*
 * Base for JSON-backed model beans. The raw JSON text is kept as a string and parsed into a
 * JSONObject on demand. Subclasses fill their own fields in parseJsonData and add extra request
 * fields through appendUrlParms.
 */
package com.elnoren.fanya.common.model;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public abstract class BaseGearBean implements Serializable {
    private static final long serialVersionUID = -7655597572876751972L;
    public String id;
    protected String jsonData;

    /**
     * 自行逻辑实现时，实现 parseJsonData
     * 
     */
    public void parseJsonData() {
    }

    /**
     * Parses the stored text anew on every call, so edits to the returned object do not change
     * jsonData; returns null when parsing fails.
     */
    public JSONObject getJsonData() {
        try {
            return NBSJSONObjectInstrumentation.init(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setJsonData(JSONObject jsonData) {
        setJsonData(!(jsonData instanceof JSONObject)?jsonData.toString():NBSJSONObjectInstrumentation.toString(jsonData));
    }

    /**
     * extra url parameters, such as fields(xxx)
     * override the method for extended use
     */
    public String appendUrlParms() {
        // Empty by default, so callers can concatenate the result without checking whether a
        // subclass added anything.
        return "";
    }

    @Override
    public String toString() {
        return jsonData;
    }

}
