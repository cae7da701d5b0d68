package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The management of the course of the "course" extra (its teachers, assistants, settings) on the
 * server's course management page, the page mirror courses open too.
 */
public class TeacherCourseMangeActivity extends WebAppViewerActivity {

    @Override
    protected WebViewerParams getViewerParams() {
        Course course = getIntent().getParcelableExtra("course");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaUrls.courseManageUrl(), course != null ? course.id : ""));
        params.setUseClientTool(WebViewerParams.STATE_USE_CLIENT_TOOL);
        return params;
    }
}
