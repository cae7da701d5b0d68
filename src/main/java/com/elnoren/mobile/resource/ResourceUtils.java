/*
 * Static helpers for Resource entries: reading folder info, building the root folder entry,
 * matching strings and cloud-drive suffixes against a list, and rebuilding a Resource from JSON.
 * Content is stored on a Resource as a JSON string. getFolderInfo and matchesSuffix depend on
 * getContents or ResourceUtils2.parseContents to turn that string back into a typed object.
 */
package com.elnoren.mobile.resource;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.R;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class ResourceUtils {

    //获取文件夹相关信息
    public static FolderInfo getFolderInfo(Resource resource) {
        // The cast is unchecked; the caller must pass an entry whose contents are a FolderInfo.
        return (FolderInfo) resource.getContents();
    }

    //创建跟目录
    public static Resource createRootFolder() {
        Resource resource = new Resource();
        // The root uses cfid -1 on both the entry and its FolderInfo, along with the folder
        // cataid, and no key is set.
        resource.setCfid(-1);
        resource.setCataid("100000017");
        FolderInfo info = new FolderInfo();
        info.setFolderName(AppContextHolder.getString(R.string.note_root));
        info.setCfid(-1);
        Gson gson = GsonProvider.getGson();
        String folderInfo = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, info) : gson.toJson(info);
        resource.setContent(folderInfo);
        return resource;
    }


    /**
     * A null list matches any string. Otherwise the string must equal one entry exactly, with case
     * counted.
     */
    public static boolean matchesAny(String string, List<String> suffixList) {
        if (suffixList == null) {
            return true;
        }
        for (String suffix : suffixList) {
            if (StringUtils.isEqual(string, suffix)) {
                return true;
            }
        }
        return false;
    }

    //云盘文件的后缀是否在列表中
    public static boolean matchesSuffix(Resource resource, List<String> suffixList) {
        // Entries with any other cataid never match; for this cataid the parsed contents are cast
        // to YunPan.
        if (StringUtils.isEqual(resource.getCataid(), "100000019")) {//云盘资源
            YunPan yp = (YunPan) ResourceUtils2.parseContents(resource);
            String suffix = yp.getSuffix();
            return containsAny(suffix, suffixList);
        }
        return false;
    }

    private static boolean containsAny(String suffix, List<String> suffixList) {
        // An empty list accepts any suffix. Otherwise case is ignored, so "PDF" matches "pdf".
        if (!suffixList.isEmpty()) {
            boolean within = false;
            for (String usersuffix : suffixList) {
                if (StringUtils.isEqualIgnoreCase(suffix, usersuffix)) {
                    within = true;
                    break;
                }
            }
            return within;
        }
        return true;
    }

    //解析资源信息,还原成Resource对象
    public static Resource parseResource(String jsonStr) {
        // Missing fields fall back to the opt defaults: an empty string or 0. Content is kept only
        // when it is a JSON object, and "norder" fills order. Any exception is printed and returns
        // null.
        Resource resource = null;
        try {
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(jsonStr);
            resource = new Resource();
            resource.setCataid(jsonObj.optString("cataid"));
            resource.setCataName(jsonObj.optString("cataName"));
            resource.setKey(jsonObj.optString("key"));
            resource.setCfid(jsonObj.optLong("cfid"));
            JSONObject contentObj = jsonObj.optJSONObject("content");
            if (contentObj != null) {
                String contentStr = NBSJSONObjectInstrumentation.toString(contentObj);
                resource.setContent(contentStr);
            }
            resource.setTopsign(jsonObj.optInt("topsign"));
            resource.setOrder(jsonObj.optInt("norder"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return resource;
    }
}
