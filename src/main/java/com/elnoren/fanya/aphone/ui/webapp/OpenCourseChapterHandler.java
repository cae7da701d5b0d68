/*
 * Bridge handler registered as CLIENT_OPEN_COURSE_CHAPTER that passes the page's string unchanged
 * to PageRouter.openNumbered with the fragment's context and COURSE_CHAPTER_REQUEST_CODE.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.gartetor.util.StringUtils;

/**打开课程大纲，并带上请求码 COURSE_CHAPTER_REQUEST_CODE*/
public class OpenCourseChapterHandler extends BaseJsBridge {

    /**
     * Public, so other classes can compare a returned request code against this value.
     */
    public static final int COURSE_CHAPTER_REQUEST_CODE = 17671;

    public OpenCourseChapterHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_OPEN_COURSE_CHAPTER";
    }

    @Override
    public void onMessage(String data) {
        openCourseChapter(data);
    }

    private void openCourseChapter(String data){

        // An empty payload stops here and nothing is routed.
        if (StringUtils.isEmpty(data)) return;
        PageRouter.getInstance().openNumbered(fragment.getContext(), data, COURSE_CHAPTER_REQUEST_CODE);
    }
}
