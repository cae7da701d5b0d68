/*
 * Opens a chapter picker for a course named by the web page and reports the chosen chapters back
 * to the page. handleProtocol reads courseId and courseTitle from the JSON request and wraps them
 * in a Course. It then registers a selection listener on the shared ChapterSelectorHelper and
 * starts CourseChapterSelectorActivity with that Course. The listener turns the course and the
 * chosen Knowledge items into JSON and fires the CLIENT_LESSON_CHOOSECHPATER event on the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.fanya.ui.ChapterSelectorHelper;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JS协议 -- 选择章节
 */
@SuppressWarnings("uncheck")
@JsProtocol(protocolName = "CLIENT_LESSON_CHOOSECHPATER")
public class ChooseChapterProtocol extends BaseJsProtocol {

    private static final int requestCode = 0x1234;

    public ChooseChapterProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        try {
            JSONObject reqData = new JSONObject(data);
            // Missing fields read as empty strings, so the selector always gets a non-null id and
            // name. Malformed request JSON throws; the outer catch absorbs it and nothing is
            // launched.
            String courseId = reqData.optString("courseId", "");
            String courseTitle = reqData.optString("courseTitle");

            Course course = new Course();
            course.id = courseId;
            course.name = courseTitle;

            Activity a = getActivity();
            Intent intent = new Intent(a, CourseChapterSelectorActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("course", course);
            intent.putExtras(b);
            // The listener is registered before startActivity, so it is in place before the
            // selector screen can report a choice.
            ChapterSelectorHelper.getInstance().setListener(new ChapterSelectorHelper.OnChapterSelectedListener() {
                @Override
                public void onChapterSelected(Course course, ArrayList<Knowledge> list) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        JSONObject resultObj = new JSONObject();
                        jsonObject.put("id", course.id);
                        jsonObject.put("imageurl", course.imageurl);
                        jsonObject.put("name", course.name);
                        JSONArray chapterList = new JSONArray();
                        // A null or empty selection still sends the course fields, with an empty
                        // chapterList array.
                        if (list != null && !list.isEmpty()) {
                            for (Knowledge k : list) {
                                JSONObject knowledgeObj = new JSONObject();
                                // Each chapter gets a knowledge-card URL built from the course id
                                // and that chapter's id, so the page can open the chapter
                                // directly.
                                String url = FanyaUrls.knowledgeCardsUrl("", course.id, k.id, 0, 1, "false");
                                knowledgeObj.put("id", k.id);
                                knowledgeObj.put("name", k.name);
                                knowledgeObj.put("label", k.label);
                                knowledgeObj.put("url", url);
                                chapterList.put(knowledgeObj);
                            }
                        }
                        jsonObject.put("chapterList", chapterList);
                        // The course object is stored as a JSON string rather than a nested
                        // object, e.g. {"selectInfo":"{\"id\":\"c1\",...,\"chapterList\":[]}"}, so
                        // the page must parse selectInfo a second time.
                        resultObj.put("selectInfo", jsonObject.toString());
                        trigger("CLIENT_LESSON_CHOOSECHPATER", resultObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
