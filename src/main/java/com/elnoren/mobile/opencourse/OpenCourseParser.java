/*
 * Downloads a JSON document from a URL and turns it into typed objects. parseRecommends builds
 * OpenCourseRecommendInfo items and parseCategories builds NamedInfo items. Each appends to a list
 * the caller supplies and returns a SeriesQueryResult that carries only paging counts. Both expect
 * a body shaped like {"result":1,"msg":{"allCount":..,"list":[..]}} and share fillPageInfo for the
 * counts. Each returns null only when the download yields no content.
 */
package com.elnoren.mobile.opencourse;

import com.elnoren.video.document.SeriesQueryResult;
import com.gartetor.document.NamedInfo;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class OpenCourseParser {
    public static SeriesQueryResult parseRecommends(String url, List<OpenCourseRecommendInfo> recommendInfos) {
        String content = NetworkUtils.getContent(url);
        // A null body means no result at all, and the tasks pass this null on to their listener's
        // onPostExecute.
        if (content == null) {
            return null;
        }
        SeriesQueryResult result = new SeriesQueryResult();
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(content);
            String position;
            // Any result other than 1, or a missing result field (which defaults to 0), leaves the
            // list untouched and returns a result whose counts were never set.
            int ret = obj.optInt("result", 0);
            if (ret == 1) {
                // getJSONObject throws when msg is absent, and the catch below then returns the
                // result built so far. Items already added stay in the caller's list, so a failure
                // partway through leaves a partial list.
                JSONObject msgObj = obj.getJSONObject("msg");
                fillPageInfo(result, msgObj);
                JSONArray listArray = msgObj.getJSONArray("list");
                for (int i = 0; i < listArray.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, so such entries
                    // are skipped instead of ending the loop.
                    JSONObject infoObj = listArray.optJSONObject(i);
                    if (infoObj != null) {
                        OpenCourseRecommendInfo recommendInfo = new OpenCourseRecommendInfo();
                        // optString and optInt give an empty string and 0 for missing keys, so an
                        // item is still created when some of its fields are absent.
                        recommendInfo.setCollege(infoObj.optString("college"));
                        recommendInfo.setKeyword(infoObj.optString("keyword"));
                        recommendInfo.setLecturer(infoObj.optString("lecturer"));
                        recommendInfo.setLecturerCover(infoObj.optString("lecturercover"));
                        recommendInfo.setPeriod(infoObj.optInt("period"));
                        position = infoObj.optString("position");
                        recommendInfo.setPosition(position);
                        recommendInfo.setSearchtag(infoObj.optString("searchtag"));
                        recommendInfo.setSort(infoObj.optString("sort"));
                        recommendInfo.setSource(infoObj.optString("source"));
                        recommendInfo.setSummary(infoObj.optString("summary"));
                        recommendInfo.setVideobigcover(infoObj.optString("videobigcover"));
                        recommendInfo.setVideocover(infoObj.optString("videocover"));
                        recommendInfo.setVideoid(infoObj.optInt("videoid"));
                        recommendInfo.setVideoname(infoObj.optString("videoname"));
                        recommendInfo.setInstructors(infoObj.optString("instructors"));
                        recommendInfos.add(recommendInfo);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Missing count fields are stored as 0, since optInt defaults to 0.
     */
    private static void fillPageInfo(SeriesQueryResult result, JSONObject obj) {
        result.setAllCount(obj.optInt("allCount"));
        result.setPage(obj.optInt("page"));
        result.setPageSize(obj.optInt("pageSize"));
        result.setPageCount(obj.optInt("pageCount"));
    }

    public static SeriesQueryResult parseCategories(String url, List<NamedInfo> categories) {
        String content = NetworkUtils.getContent(url);
        if (content == null) {
            return null;
        }
        SeriesQueryResult result = new SeriesQueryResult();
        try {
            JSONObject obj = NBSJSONObjectInstrumentation.init(content);
            int ret = obj.optInt("result", 0);
            if (ret == 1) {
                JSONObject msgObj = obj.getJSONObject("msg");
                // The paging counts are filled before the list is read, so they are kept even when
                // list is missing and getJSONArray throws.
                fillPageInfo(result, msgObj);
                JSONArray listArray = msgObj.getJSONArray("list");
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject infoObj = listArray.optJSONObject(i);
                    if (infoObj != null) {
                        NamedInfo info = new NamedInfo();
                        // The name comes from the catename key and the id from the cataId key.
                        info.setName(infoObj.optString("catename"));
                        info.setId(infoObj.optInt("cataId"));
                        categories.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
