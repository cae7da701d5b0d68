/*
 * Loads group pages and turns JSON replies into Group objects. parseGroupListWithFolders passes a
 * url to NetworkUtils.getContent, checks the reply's result field, hands the data string to
 * parseGroupPage and wraps the outcome in a TDataList; parseGroupPage can also append the reply's
 * folders to a list the caller owns. parseGroupDetail separately turns an already fetched reply
 * into a Response holding one Group. All methods are static and keep no state between calls.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.util.GsonUtils;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.gartetor.common.GsonProvider;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给定一个字符串将字符串转换为Json对象，然后解析Json数据
 *
 */
@NBSInstrumented
public class GroupDataParser {
    /**
     * 解析Json对象，返回Group对象列表
     */
    public static TDataList<Group> parseGroupList(String url, Context context) {
        // Passes no folder list, so any folder_list in the reply is ignored.
        return parseGroupListWithFolders(url, context, null);
    }

    /**
     * Every return path, the error paths included, leaves data set to a TList whose list is
     * non-null, so callers can read getData().getList() directly and must check errorMsg or result
     * to tell a failure from an empty page. When groupFolders is given, folders from the reply are
     * appended to it.
     */
    public static TDataList<Group> parseGroupListWithFolders(String url, Context context, List<GroupFolder> groupFolders) {
        TDataList<Group> tDataList = new TDataList<Group>();

        try {
            if (StringUtils.isBlank(url)) {
                tDataList.setErrorMsg("url为空");
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
                return tDataList;
            }

            // An empty reply is treated as a failed request; the message depends on whether the
            // device reports a network.
            String s = NetworkUtils.getContent(url);
            if (StringUtils.isBlank(s)) {
                tDataList.setErrorMsg(networkErrorMessage(context));
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
                return tDataList;
            }

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
            // result is copied into the TDataList as it is, and only the value 1 counts as
            // success; a missing field reads as 0 and takes the error branch.
            int result = jsonObject.optInt("result");
            tDataList.setResult(result);
            if (result == 1) {
                String data = jsonObject.optString("data");
                if (!StringUtils.isBlank(data)) {
                    // Malformed page text throws here so the outer handler reports it as an error.
                    NBSJSONObjectInstrumentation.init(data);
                }
                // data holds the page object with paging fields, list and folder_list;
                // parseGroupPage returns null for blank data, and the two checks below swap any
                // null for empty containers.
                TList<Group> tList = parseGroupPage(groupFolders, data);
                if (tList == null) {
                    tList = new TList<Group>();
                }
                if (tList.getList() == null) {
                    tList.setList(new ArrayList<Group>());
                }
                tDataList.setData(tList);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                // The server's own message is shown when present, otherwise the generic data error
                // string.
                errorMsg = StringUtils.isEmpty(errorMsg) ? context.getString(R.string.exception_data_get_error) : errorMsg;
                tDataList.setErrorMsg(errorMsg);
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
            }
        } catch (Exception e) {
            // Any exception from the fetch or the parsing, such as a timeout or a malformed reply,
            // ends here as a localized message with an empty page.
            tDataList.setErrorMsg(ActivityUtils.getExceptionMessage(context, e));
            tDataList.setData(new TList<Group>());
            tDataList.getData().setList(new ArrayList<Group>());
            e.printStackTrace();
        }

        return tDataList;
    }

    private static String networkErrorMessage(Context context) {
        // Offline devices get the no-network text; otherwise an empty reply is reported as a data
        // error.
        return NetworkUtils.isNetworkAvailable(context) ? context.getString(R.string.exception_data_get_error) : context.getString(R.string.message_no_network);
    }

    private static String exceptionMessage(Exception e) {
        if (e instanceof SocketTimeoutException) {
            return "服务响应超时";
        } else if (e instanceof ConnectTimeoutException) {
            return "服务请求超时";
        } else {
            return "请求数据异常";
        }
    }

    /**
     * 解析json对象，返回解析到的Group对象列表
     */
    public static TList<Group> parseGroupPage(List<GroupFolder> folderList, String content) {
        TList<Group> tList = null;
        if (!StringUtils.isBlank(content)) {
            try {
                tList = new TList<Group>();
                JSONObject jsonObj = NBSJSONObjectInstrumentation.init(content);
                tList.setAllCount(jsonObj.optInt("allCount"));
                tList.setPage(jsonObj.optInt("page"));
                tList.setPageCount(jsonObj.optInt("pageCount"));
                tList.setPageSize(jsonObj.optInt("pageSize"));
                // The groups come from the list field, a JSON array text that GsonUtils converts;
                // a null result is replaced with an empty list further down.
                List<Group> list = GsonUtils.parseList(jsonObj.optString("list"), Group.class);
                if (null != folderList) {
                    // Folders are appended, not replaced, so calling twice with the same
                    // folderList collects the folders of both pages.
                    List<GroupFolder> groupFolders = GsonUtils.parseList(jsonObj.optString("folder_list"), GroupFolder.class);
                    if (null != groupFolders) {
                        folderList.addAll(groupFolders);
                    }
                }

                if (list == null) {
                    list = new ArrayList<>();
                }
                tList.setList(list);
            } catch (JSONException e) {
                // After a JSONException the TList is returned as created, with zero paging fields
                // and no list, which the caller's null checks cover.
                e.printStackTrace();
            }

        }
        return tList;
    }

    /**
     * Returns null for blank content. On a JSON error the Response is returned with its result
     * still unset and no data. A result of 1 with no "data" object is returned with no data.
     */
    public static Response<Group> parseGroupDetail(String content) {
        Response<Group> r = new Response<Group>();
        if (StringUtils.isBlank(content))
            return null;

        {
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(content);
                int result = obj.optInt("result");
                r.setResult(result == 1);

                if (result == 1) {
                    JSONObject dataJson = obj.getJSONObject("data");
                    Group g = new Group();
                    g.setBbsid(dataJson.optString("bbsid"));
                    g.setName(dataJson.optString("name"));
                    g.setId(dataJson.optString("id"));
                    // The member count is read from allMemCount; logo_img is an object that Gson
                    // converts into GroupImage, and photoList is an array of strings.
                    g.setMem_count(dataJson.optInt("allMemCount"));
                    Gson gson = GsonProvider.getGson();
                    String logo_img = dataJson.optString("logo_img");
                    g.setLogo_img(gson.fromJson(logo_img, GroupImage.class));
                    String photoListString = dataJson.optString("photoList");
                    List<String> photoList = GsonUtils.parseList(photoListString, String.class);
                    g.setPhotoList(photoList);
                    // On success the reply's msg is kept; on failure its errorMsg is kept instead.
                    r.setMsg(obj.optString("msg"));
                    r.setData(g);
                } else {
                    r.setMsg(obj.optString("errorMsg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return r;
    }

}
