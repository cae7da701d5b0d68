/*
 * Turns a JSON array response into a Result carrying the url field of its first element. Status is
 * set to 1 only when the array has at least one entry.
 */
package com.elnoren.mobile.player.web.model;

import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class VideoUrlParser {
    public static Result parseFirstUrl(String json) {
        Result result = new Result();
        // Null or empty input returns a Result with its default status and no data.
        if (StringUtils.isEmpty(json)) {
            return result;
        }
        try {
            // 数据是jsonArray格式,提取第一条的一个url即可
            JSONArray arr = NBSJSONArrayInstrumentation.init(json);
            if (arr.length() > 0) {
                JSONObject obj = arr.optJSONObject(0);
                // optString returns "" for a missing key, so status can be 1 with an empty url.
                String url = obj.optString("url");
                result.setStatus(1);
                result.setData(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
