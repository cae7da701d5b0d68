/*
 * Opens the knowledge pager on one chapter chosen by the page. The parameter JSON is mapped to
 * ChapterDetails and must carry a non-empty chapter list. The course is then loaded by id on a
 * worker thread, and the result is posted to handler. There the shared static course and last
 * knowledge id are set before KnowledgePagerActivity starts. Captcha checks raised during loading
 * arrive through courseCallback and are also posted to handler before VerifyCodeHelper handles
 * them.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerActivity;
import com.elnoren.fanya.aphone.ui.chapter.KnowledgePagerFragment;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_COURSE_KNOWLEDGE")
public class OpenCourseKnowledge extends BaseJsProtocol {
    public OpenCourseKnowledge(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        if (StringUtils.isBlank(paramJson)) return;
        Gson gson = GsonProvider.getGson();
        ChapterDetails chapterDetails = gson.fromJson(paramJson, ChapterDetails.class);
        // A null mapping, a missing chapter list or an empty one opens nothing and starts no load.
        if (chapterDetails != null && chapterDetails.getChapterList() != null && !chapterDetails.getChapterList().isEmpty()) {
            openKnowledgePage(chapterDetails);
        }
    }

    private void openKnowledgePage(final ChapterDetails details) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Course course = new Course();
                course.id = details.getId();

                Result result = new Result();
                // loadCourse is called directly on this worker thread, so the load stays off the
                // thread that owns handler.
                final Course loadedCourse = ChapterRemoteApi.loadCourse(activity, course, courseCallback, result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // From here the work runs on handler's thread, and it stops if the
                        // activity is already finishing.
                        if (ActivityUtils.isFinishing(activity)) return;
                        loadedCourse.isMirror = 1;
                        CourseClazzHolder.course = loadedCourse;
                        int activeIndex = details.getActiveIndex();
                        // A value outside the chapter list opens nothing.
                        if (activeIndex < 0 || activeIndex >= details.getChapterList().size()) return;
                        // For example, with three chapters and activeIndex 1, the second chapter's
                        // id is stored here before the pager starts.
                        KnowledgePagerFragment.lastKnowledgeId = details.getChapterList().get(activeIndex).getId();
                        Intent intent = new Intent(activity, KnowledgePagerActivity.class);
                        intent.putExtra("from", "teacher");
                        intent.putExtra("role", 1);
                        activity.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * The handler is created when this object is constructed, so it posts to the looper of the
     * constructing thread. Both the course result and the captcha callback go through it.
     */
    private Handler handler = new Handler();

    private ChapterRemoteApi.ApiCallback courseCallback = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject result, final boolean verifyCaptcha) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isFinishing(getActivity())) {
                        return;
                    }
                    VerifyCodeHelper.handleVerifyResult(getActivity(), result, verifyCaptcha);
                }
            });
        }
    };
}
