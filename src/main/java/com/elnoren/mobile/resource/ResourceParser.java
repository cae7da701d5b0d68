package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads resources from the resource server's JSON: one item ({@code cataid, cataName, key, cfid,
 * content, norder, topsign, ...}), a list response ({@code result, channelList, cataChannelList})
 * and the per-key counts behind the flower petals.
 */
public class ResourceParser {

    /**
     * One resource; its content (an object or a string) is kept as JSON text and also parsed into
     * its object (see {@link Resource#getContents()}). Null for a null object.
     */
    public static Resource parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setId(json.optString("id"));
        resource.setCataid(json.optString("cataid"));
        resource.setCataName(json.optString("cataName"));
        resource.setKey(json.optString("key"));
        resource.setCfid(json.optLong("cfid"));
        resource.setOrder(json.has("norder") ? json.optInt("norder") : json.optInt("order"));
        resource.setTopsign(json.optInt("topsign"));
        resource.setStatus(json.optInt("status"));
        resource.setPraiseCnt(json.optInt("praiseCnt"));
        resource.setSubscriberCnt(json.optInt("subscriberCnt"));
        resource.setForbidDownload(json.optInt("forbidDownload"));
        if (json.has("owner")) {
            resource.setOwner(json.optString("owner"));
        }
        if (json.has("unitId")) {
            resource.setUnitId(json.optString("unitId"));
        }
        JSONObject contentObj = json.optJSONObject("content");
        if (contentObj != null) {
            resource.setContent(NBSJSONObjectInstrumentation.toString(contentObj));
        } else if (json.has("content")) {
            resource.setContent(json.optString("content"));
        }
        resource.setContents(parseContents(resource));
        return resource;
    }

    /**
     * The content as its object, or null when the content is empty or of no known catalogue.
     */
    static Object parseContents(Resource resource) {
        if (resource.getCataid() == null || resource.getContent() == null || resource.getContent().length() == 0) {
            return null;
        }
        try {
            return ResourceHelper.toResourceObject(resource);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void parseResources(List<Resource> list, JSONArray array) {
        if (list == null || array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            Resource resource = parse(array.optJSONObject(i));
            if (resource != null) {
                list.add(resource);
            }
        }
    }

    public static int parse(String json, List<Resource> list) {
        return parse(json, list, null);
    }

    /**
     * A list response: returns its {@code result}; fills list from {@code channelList} and controls
     * (when given) from {@code cataChannelList}. Returns 0 for text that is not JSON.
     */
    public static int parse(String json, List<Resource> list, List<ResControl> controls) {
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(json);
            int result = root.optInt("result");
            parseResources(list, root.optJSONArray("channelList"));
            JSONArray controlArray = root.optJSONArray("cataChannelList");
            if (controls != null && controlArray != null) {
                for (int i = 0; i < controlArray.length(); i++) {
                    JSONObject item = controlArray.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    ResControl control = new ResControl();
                    control.setAccountKey(item.optString("accountKey"));
                    control.setAvailable(item.optInt("available"));
                    control.setCataName(item.optString("cataName"));
                    control.setCataid(item.optString("cataid"));
                    control.setLoginId(item.optInt("loginId"));
                    control.setLoginUrl(item.optString("loginUrl"));
                    control.setNeedLogin(item.optInt("needLogin"));
                    control.setOtherConfig(item.optString("otherConfig"));
                    control.setUsable(item.optString("usable"));
                    controls.add(control);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The counts for each requested key: data is an object keyed by the resource key, each value
     * holding subCount, praiseCount, topicCount and readCount. Keys the server left out are skipped.
     */
    public static void parseSubFlowers(List<String> keys, String data, List<SubFlowerData> out) {
        if (keys == null || out == null || data == null || data.length() == 0) {
            return;
        }
        try {
            JSONObject root = NBSJSONObjectInstrumentation.init(data);
            for (String key : keys) {
                JSONObject item = root.optJSONObject(key);
                if (item == null) {
                    continue;
                }
                SubFlowerData flower = new SubFlowerData();
                flower.setKey(key);
                flower.setSubCount(item.optInt("subCount"));
                flower.setPraiseCount(item.optInt("praiseCount"));
                flower.setTopicCount(item.optInt("topicCount"));
                flower.setReadCount(item.optInt("readCount"));
                out.add(flower);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
