package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * The teacher's personal task library for the class of the "course" and "clazz" extras: the
 * server's work-library page, with the "extraInfo" extra as its source.
 */
public class PersonalMissionLibrary extends WebAppViewerActivity {

    @Override
    protected WebViewerParams getViewerParams() {
        Course course = getIntent().getParcelableExtra("course");
        Clazz clazz = getIntent().getParcelableExtra("clazz");
        String source = getIntent().getStringExtra("extraInfo");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(FanyaUrls.workLibraryUrl(), course != null ? course.id : "",
                clazz != null ? clazz.id : "", AccountManager.getInstance().getCurrentAccount().getUid(),
                source != null ? source : ""));
        params.setUseClientTool(WebViewerParams.STATE_USE_CLIENT_TOOL);
        return params;
    }
}
