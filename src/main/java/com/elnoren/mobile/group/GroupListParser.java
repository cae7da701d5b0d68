/*
 * Follows the same request flow and error handling as the other group parser, but reads two reply
 * layouts chosen by a mode. In list mode the whole reply is parsed by parseGroupPage, which reads
 * paging fields and the group array from the top level and, when the caller passes a folder list,
 * moves folder entries out of the groups into that list. Detail mode parses the nested data object
 * with parseSimpleGroupPage, reading its list field. parseGroupDetail turns one reply into a
 * Response holding a single Group.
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
public class GroupListParser {

    /**
     * Mode values for parseGroupListByMode; any value other than MODE_DETAIL takes the list
     * layout.
     */
    private static final int MODE_LIST = 1;
    private static final int MODE_DETAIL = 2;

    public static TDataList<Group> parseGroupList(String url, Context context) {
        // With no folder list, folder entries stay in the returned group list.
        return parseGroupListWithFolders(url, context, null);
    }

    public static TDataList<Group> parseGroupListWithFolders(String url, Context context, List<GroupFolder> groupFolders) {
        return parseGroupListByMode(url, context, groupFolders, MODE_LIST);
    }

    public static TDataList<Group> parseGroupDetailList(String url, Context context) {
        return parseGroupListByMode(url, context, null, MODE_DETAIL);
    }

    /**
     * The returned TDataList always has data with a non-null list, whatever fails; failures show
     * in errorMsg and, once the reply has been parsed, in result.
     */
    public static TDataList<Group> parseGroupListByMode(String url, Context context, List<GroupFolder> groupFolders, int mode) {
        TDataList<Group> tDataList = new TDataList<Group>();

        try {
            if (StringUtils.isBlank(url)) {
                tDataList.setErrorMsg("url为空");
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
                return tDataList;
            }

            String s = NetworkUtils.getContent(url);
            if (StringUtils.isBlank(s)) {
                // An empty reply is reported as no network when the device is offline, otherwise
                // as a data error.
                tDataList.setErrorMsg(networkErrorMessage(context));
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
                return tDataList;
            }

            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(s);
            int result = jsonObject.optInt("result");
            // Only result 1 counts as success; a missing field reads as 0.
            tDataList.setResult(result);
            if (result == 1) {
                TList<Group> tList;
                if (mode == MODE_DETAIL) {
                    // The layouts differ: detail replies nest the page in a data object whose
                    // groups sit under list, while list replies keep paging fields and groups at
                    // the top level, so the full text s is parsed.
                    tList = parseSimpleGroupPage(jsonObject.optString("data"));
                } else {
                    tList = parseGroupPage(groupFolders, s);
                }
                if (tList == null) {
                    tList = new TList<Group>();
                }
                if (tList.getList() == null) {
                    tList.setList(new ArrayList<Group>());
                }
                tDataList.setData(tList);
            } else {
                String errorMsg = jsonObject.optString("errorMsg");
                errorMsg = StringUtils.isEmpty(errorMsg) ? context.getString(R.string.exception_data_get_error) : errorMsg;
                tDataList.setErrorMsg(errorMsg);
                tDataList.setData(new TList<Group>());
                tDataList.getData().setList(new ArrayList<Group>());
            }
        } catch (Exception e) {
            // Timeouts, malformed JSON and other exceptions all end here with a localized message
            // and an empty page.
            tDataList.setErrorMsg(ActivityUtils.getExceptionMessage(context, e));
            tDataList.setData(new TList<Group>());
            tDataList.getData().setList(new ArrayList<Group>());
            e.printStackTrace();
        }

        return tDataList;
    }

    private static String networkErrorMessage(Context context) {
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
                // In this layout the group array sits in the top-level data field.
                List<Group> list = GsonUtils.parseList(jsonObj.optString("data"), Group.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (null != folderList) {
                    // 把文件夹类型的条目从群组列表中移到文件夹列表
                    List<GroupFolder> folders = new ArrayList<>();
                    // Removing the current entry shifts the next one into slot i, so i is stepped
                    // back; for a folder A followed by a group B, A is removed at i=0, i becomes
                    // -1, and the loop's increment reads B at 0.
                    for (int i=0; i<list.size(); i++) {
                        Group group = list.get(i);
                        if (group.getIsFolder() == 1) {
                            // Each folder keeps its id, flag, name, sort and child list; a
                            // non-numeric id makes Long.parseLong throw NumberFormatException,
                            // which the JSONException handler does not catch, so through
                            // parseGroupListByMode the call yields an empty page with an error
                            // message.
                            GroupFolder groupFolder = new GroupFolder(Long.parseLong(group.getId()),
                                    group.getIsFolder(),
                                    group.getName(),
                                    group.getSort(),
                                    group.getList());
                            folders.add(groupFolder);
                            list.remove(group);
                            i--;
                        }
                    }
                    // Folders are appended after the scan, so folderList keeps any entries it
                    // already had.
                    folderList.addAll(folders);
                }
                tList.setList(list);
            } catch (JSONException e) {
                // On a JSONException tList is returned without a list; parseGroupListByMode fills
                // in an empty one.
                e.printStackTrace();
            }

        }
        return tList;
    }

    /**
     * Returns null for blank content; otherwise the paging fields and the groups from the list
     * field, with an empty list when that field yields none.
     */
    public static TList<Group> parseSimpleGroupPage(String content) {
        TList<Group> tList = null;
        if (!StringUtils.isBlank(content)) {
            try {
                tList = new TList<Group>();
                JSONObject jsonObj = NBSJSONObjectInstrumentation.init(content);
                tList.setAllCount(jsonObj.optInt("allCount"));
                tList.setPage(jsonObj.optInt("page"));
                tList.setPageCount(jsonObj.optInt("pageCount"));
                tList.setPageSize(jsonObj.optInt("pageSize"));
                List<Group> list = GsonUtils.parseList(jsonObj.optString("list"), Group.class);
                if (list == null) {
                    list = new ArrayList<Group>();
                }
                tList.setList(list);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tList;
    }

    /**
     * Returns null for blank content; otherwise r holds result 1 as true plus a Group built from
     * data, or the errorMsg text on failure, and a JSON error leaves it partly filled.
     */
    public static Response<Group> parseGroupDetail(String content) {
        Response<Group> r = new Response<>();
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
                    g.setMem_count(dataJson.optInt("allMemCount"));
                    Gson gson = GsonProvider.getGson();
                    String logo_img = dataJson.optString("logo_img");
                    g.setLogo_img(gson.fromJson(logo_img, GroupImage.class));
                    String photoListString = dataJson.optString("photoList");
                    List<String> photoList = GsonUtils.parseList(photoListString, String.class);
                    g.setPhotoList(photoList);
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
