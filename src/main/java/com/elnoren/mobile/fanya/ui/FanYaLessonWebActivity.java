package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * A class's lesson page (PageRouter.openWebPage from StudentCourseFragment): the web viewer on the
 * "webViewerParams" extra, whose extras carry the chat, class and course ids as JSON.
 */
public class FanYaLessonWebActivity extends WebAppViewerActivity {
}
