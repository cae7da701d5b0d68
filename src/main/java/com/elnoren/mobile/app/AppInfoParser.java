/*
 * Turns server JSON into AppInfo objects. parseList walks a JSON array and hands each object to
 * parse. parse drops entries that lack a non-negative "cataid" and otherwise delegates to
 * fillAppInfo, which copies the known keys onto an AppInfo, including some keys nested in
 * "otherConfig".
 */
package com.elnoren.mobile.app;

import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用解析类
 */

public class AppInfoParser {
    /**
     * Never returns null. If the text is not a valid JSON array, the exception is printed and an
     * empty list is returned; elements that are not objects, or that parse rejects, are skipped.
     */
    public static List<AppInfo> parseList(String json) {
        List<AppInfo> appList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jappObj = jsonArray.optJSONObject(i);
                if (jappObj != null) {
                    AppInfo app = parse(jappObj);
                    if (app != null) {
                        appList.add(app);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appList;
    }

    public static AppInfo parse(JSONObject jObj) {
        // A missing "cataid" falls back to -1, so both missing and negative values reject the
        // entry.
        int cataId = jObj.optInt("cataid", -1);
        if (cataId < 0) {
            return null;
        }

        AppInfo app = new AppInfo();
        fillAppInfo(jObj, app);
        return app;
    }

    /**
     * Also fills an existing instance. Without a usable "cataid" it returns the instance
     * unchanged, and the returned object is always the one passed in.
     */
    public static AppInfo fillAppInfo(JSONObject jObj, AppInfo app) {
        int cataId = jObj.optInt("cataid", -1);
        if (cataId < 0) {
            return app;
        }
        app.setCataId(String.valueOf(cataId));
        app.setAid(jObj.optString("aid"));
        app.setAppId(jObj.optString("appid"));
        app.setName(jObj.optString("appname"));
        app.setUrl(jObj.optString("appurl"));
        app.setAvailable(jObj.optInt("available"));
        app.setLogoUrl(jObj.optString("logopath"));
        app.setNeedLogin(jObj.optInt("needLogin"));
        app.setLoginId(jObj.optInt("loginId"));
        app.setAccountKey(jObj.optString("accountKey"));
        app.setUsable(jObj.optString("usable"));
        app.setFocus(jObj.optInt("focus"));
        // A missing or 0 "isWebapp" gives type 0, and any other value gives 10; for example,
        // isWebapp 1 gives 10.
        app.setResourceType(jObj.optInt("isWebapp") == 0 ? 0 : 10);
        app.setUseClientTool(jObj.optInt("useClientTool"));
        app.setDescription(jObj.optString("description"));
        // Stores the raw text form of "otherConfig", which optString produces even when the value
        // is a nested object; setOtherConfig also clears the cached parse.
        app.setOtherConfig(jObj.optString("otherConfig"));
        JSONObject otherConfigJson = jObj.optJSONObject("otherConfig");
        if (otherConfigJson != null) {
            app.setMsg(otherConfigJson.optString("appmsg"));
            app.setAuthor(otherConfigJson.optString("author"));
            app.setUnit(otherConfigJson.optString("unit"));
            if (StringUtils.isEqual(app.getCataId(),"100000001")) {
                int level = 0;
                try {
                    // Goes through String.valueOf so both numbers and numeric strings are
                    // accepted. A missing key becomes the text "null", and a value such as 2.5
                    // becomes "2.5"; both fail to parse and leave level at 0, while 3 or "3" give
                    // 3.
                    level = Integer.parseInt(String.valueOf(otherConfigJson.opt("level")));
                } catch (Exception e) {
                }
                app.setLevel(level);
            }
        }
        app.setUsable(jObj.optString("usable"));
        app.setOrder(jObj.optInt("order"));
        // Keeps the whole source object as text in jsonStr, produced through the instrumentation
        // helper's toString.
        app.setJsonStr((jObj instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString(jObj) : jObj.toString());
        return app;
    }
}
