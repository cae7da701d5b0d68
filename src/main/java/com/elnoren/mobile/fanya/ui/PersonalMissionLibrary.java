package com.elnoren.mobile.fanya.ui;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.MissionLibraryLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The teacher's personal task library for the class of the "course" and "clazz" extras: the
 * server's work-library page, with the "extraInfo" extra as its source. The tasks the page hands
 * back (CLIENT_WEB_EXTRAINFO, its "info" the chosen tasks) go to MissionLibraryLauncher's caller.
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

    @Override
    protected WebAppViewerFragment createFragment(WebViewerParams params) {
        LibraryPage page = new LibraryPage();
        page.setArguments(WebAppViewerFragment.newInstance(params).getArguments());
        return page;
    }

    /** The library's page: its chosen tasks are delivered before the page's result closes it. */
    public static class LibraryPage extends WebAppViewerFragment {
        @Override
        public boolean handleProtocol(String name, String json) {
            if ("CLIENT_WEB_EXTRAINFO".equals(name)) {
                try {
                    List<ClassTask> tasks = GsonProvider.getGson().fromJson(new JSONObject(json).optString("info"),
                            new TypeToken<List<ClassTask>>() {}.getType());
                    MissionLibraryLauncher.deliverTasks(tasks);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return super.handleProtocol(name, json);
        }
    }
}
