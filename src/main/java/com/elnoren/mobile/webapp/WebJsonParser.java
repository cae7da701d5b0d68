/*
 * Static helpers that turn JSON from the server or a web page into app objects: a catalog result
 * flag, viewer parameters, a back URL, a book, a page of uploaded files and a class list.
 * fetchCatalogResult and parseUploadResult fetch their URL themselves through NetworkUtils.fetch;
 * the rest parse a string they are given. JSON errors are mostly caught and printed, leaving a
 * default, partly filled or null result as each method describes. Absent keys fall back to
 * optString's "" and optInt's 0 unless a default is given.
 */
package com.elnoren.mobile.webapp;

import android.text.TextUtils;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.document.Book;
import com.elnoren.mobile.fanya.ClazzInfo;
import com.elnoren.upload.entity.UploadFileInfo;
import com.elnoren.video.document.SeriesQueryResult;
import com.gartetor.scholarship.document.NPCatalogInfo;
import com.gartetor.util.HashUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class WebJsonParser {
    /**
     * Returns the server's "result" code, or -1 when the fetch is empty, the key is missing or the
     * JSON is invalid. catalogInfo's date field carries the message; it is preset to a
     * network-failure text before fetching.
     */
    public static int fetchCatalogResult(NPCatalogInfo catalogInfo) {
        int flag = -1;
        catalogInfo.setDate("网络连接失败，请稍后重试");

        String result = NetworkUtils.fetch(catalogInfo.getUrl());
        if (CoreStringUtils.isEmpty(result)) {
            return flag;
        } else {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                flag = jsonObject.optInt("result", -1);
                if (flag < 1) {
                    // For example, {"result":0,"errorMsg":"x"} returns 0 and sets the message to
                    // "x".
                    catalogInfo.setDate(jsonObject.optString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * Copies the four paging ints; absent keys become 0.
     */
    private static void fillPageInfo(SeriesQueryResult result, JSONObject jsonObject) {
        result.setAllCount(jsonObject.optInt("allCount"));
        result.setPage(jsonObject.optInt("page"));
        result.setPageSize(jsonObject.optInt("pageSize"));
        result.setPageCount(jsonObject.optInt("pageCount"));
    }

    /**
     * Never returns null; invalid JSON gives an empty params object.
     */
    public static WebViewerParams parseViewerParams(String json) {
        WebViewerParams params = new WebViewerParams();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            params.setTitle(jsonObject.optString("title"));
            params.setUrl(jsonObject.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Returns "" when parsing fails or the key is absent.
     */
    public static String parseBackUrl(String json) {
        String backurl = "";
        try {
            JSONObject o = NBSJSONObjectInstrumentation.init(json);
            backurl = o.optString("backurl");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backurl;
    }

    /**
     * Null for empty input or when the JSON cannot be parsed, since params is created only after
     * parsing succeeds; a later exception leaves params partly filled.
     */
    public static WebViewerParams parseFullViewerParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        WebViewerParams params = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            params = new WebViewerParams();

            params.setCheckLogin(jsonObject.optInt("checkLogin"));
            params.setLoadType(jsonObject.optInt("loadType"));
            params.setTitle(jsonObject.optString("title"));

            // The page URL comes from "webUrl" and the account type from "loginId".
            params.setUrl(jsonObject.optString("webUrl"));
            params.setAccountType(jsonObject.optInt("loginId"));

            JSONObject postDataJs = jsonObject.optJSONObject("postData");
            if (postDataJs != null) {
                // Post data is kept twice: as JSON text and as a query string built from the same
                // object.
                String postDataJson = postDataJs instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(postDataJs) : postDataJs.toString();
                params.setPostDataJson(postDataJson);
                params.setPostData(buildQueryString(postDataJs));
            }


            // toolbarType defaults to 2 when absent; only non-negative values are copied to
            // useClientTool, so -1 leaves it unset.
            params.setToolbarType(jsonObject.optInt("toolbarType", 2));
            if(params.getToolbarType() >= 0){
                params.setUseClientTool(params.getToolbarType());
            }
            params.setIsOffline(jsonObject.optInt("isOffline", 0));
            params.setAutoRotateFlag(jsonObject.optInt("autoRotateFlag", 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Joins key=value pairs with "&" in the object's key order, skipping blank keys. Values are
     * stringified and not URL-encoded, so {"a":1,"b":"x"} gives "a=1&b=x".
     */
    private static String buildQueryString(JSONObject jsObj) {
        if (jsObj == null) {
            return null;
        }
        StringBuilder queryStr = new StringBuilder();
        Iterator<String> keys = jsObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (StringUtils.isBlank(key)) {
                continue;
            }
            Object jsValue = jsObj.opt(key);
            if (jsValue == null) {
                // A null value writes the key with an empty value, as "key=".
                if (keys.hasNext()) {
                    queryStr.append(key + "=&");
                } else {
                    queryStr.append(key + "=");
                }
            } else {
                if (keys.hasNext()) {
                    queryStr.append(key + "=" + jsValue + "&");
                } else {
                    queryStr.append(key + "=" + jsValue);
                }
            }
        }
        return queryStr.toString();
    }

    /**
     * Null for empty input; the "type" key is stored as the load type.
     */
    public static WebViewerParams parseImageViewerParams(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        WebViewerParams params = new WebViewerParams();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            params.setUrl(jsonObject.optString("url"));
            params.setImgUrl(jsonObject.optString("imgUrl"));
            params.setLoadType(jsonObject.optInt("type"));
            params.setContent(jsonObject.optString("content"));
            params.setTitle(jsonObject.optString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * {"type":"pdf","bookName":"qwe","coverUrl":"",
     * "remoteUrl":"","referenceUrl":""}
     */
    public static Book parseBook(String json) {
        // Stays null when the JSON cannot be parsed.
        Book book = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            book = new Book();

            String suffixType = jsonObject.optString("type");
            String uniqueId = jsonObject.optString("uniqueID");
            String remoteUrl = jsonObject.optString("remoteUrl");
            String bookName = jsonObject.optString("bookName");
            String message = jsonObject.optString("message");
            String cover = jsonObject.optString("coverUrl");
            String referenceUrl = jsonObject.optString("referenceUrl");
            int specifyPage = jsonObject.optInt("specifyPage", -1);

            if (suffixType != null) {
                if (suffixType.contains("/path")) {
                    suffixType = suffixType.replace("/path", "");
                    if (StringUtils.startsWithHttp(remoteUrl)) {
                        remoteUrl = remoteUrl.replaceFirst("http://", "book://");
                    }
                }
                // The type is looked up with a leading dot, as ".pdf".
                book.bookType = Book.getBookType("." + suffixType);
            }
            book.cover = cover;
            book.title = bookName;
            book.bookProtocol = remoteUrl;
            // -1 when "specifyPage" is absent.
            book.startPage = specifyPage;
            // Without a "uniqueID" the id is the MD5 of the final remote URL, so the same URL
            // always gives the same id.
            book.ssid = TextUtils.isEmpty(uniqueId) ? HashUtils.md5(remoteUrl) : uniqueId;
            book.pageUrl = referenceUrl;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return book;
    }

    /**
     * Appends parsed items to the caller's infoList and returns the paging info. Returns null when
     * the fetch returns null or the JSON cannot be parsed. A result of 0 returns pageCount 0 with
     * no items added.
     */
    public static SeriesQueryResult parseUploadResult(String url, List<UploadFileInfo> infoList) {
        SeriesQueryResult result = null;
        String json = NetworkUtils.fetch(url);
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            int rslt = jsonObject.optInt("result");
            result = new SeriesQueryResult();
            if (rslt == 0) {
                result.setPageCount(0);
                return result;
            }
            JSONObject dataObject = jsonObject.optJSONObject("msg");
            // A missing "msg" returns the result with its fields unset; a missing "results" adds
            // no items.
            if (dataObject == null) {
                return result;
            }
            JSONArray list = dataObject.optJSONArray("results");
            for (int i = 0; list != null && i < list.length(); i++) {
                // A non-object entry throws, is caught below, and leaves the items read so far
                // with the paging fields unset.
                JSONObject item = list.getJSONObject(i);
                UploadFileInfo fileInfo = new UploadFileInfo();
                fileInfo.setTitle(item.optString("showname"));
                fileInfo.setAutor(item.optString("author"));
                fileInfo.setUploadTime(item.optLong("inserttime"));
                infoList.add(fileInfo);
            }
            // The paging keys here are "totalCount" and "cpage", not the names fillPageInfo reads.
            result.setAllCount(dataObject.optInt("totalCount"));
            result.setPageCount(dataObject.optInt("pageCount"));
            result.setPage(dataObject.optInt("cpage"));
            result.setPageSize(dataObject.optInt("pageSize"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns an empty list, never null, when the JSON is invalid.
     */
    public static ArrayList<ClazzInfo> parseClazzList(String json) {
        ArrayList<ClazzInfo> infoList = new ArrayList<ClazzInfo>();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            JSONArray array = jsonObject.optJSONArray("clazzList");
            // A missing "clazzList" yields an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                ClazzInfo info = new ClazzInfo();
                info.setClazzID(item.optString("clazzID"));
                info.setClazzBBSid(item.optString("clazzBBSid"));
                info.setClazzName(item.optString("clazzName"));
                info.setClazzWebUrl(item.optString("clazzWebUrl"));
                infoList.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return infoList;
    }
}
