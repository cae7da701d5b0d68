package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Adds a unit (chapter) to a course on the server's new-chapter page, after the chapter of the
 * "chapterId" extra ("" for none) of the course of the "courseId" extra. The caller reloads the
 * chapter list when this screen returns OK, which it does once the page was shown.
 */
public class AddCourseUnitActivity extends WebAppViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
    }

    @Override
    protected WebViewerParams getViewerParams() {
        String chapterId = getIntent().getStringExtra("chapterId");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(FanyaUrls.createChapterUrl(getIntent().getStringExtra("courseId"),
                chapterId != null ? chapterId : ""));
        params.setUseClientTool(WebViewerParams.STATE_USE_CLIENT_TOOL);
        return params;
    }
}
