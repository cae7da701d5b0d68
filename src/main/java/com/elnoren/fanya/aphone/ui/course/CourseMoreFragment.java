/*
 * Builds a student's course "more" screen, with a header of entry buttons above a list of course
 * detail rows fetched from the network. onCreate takes the course and class from
 * CourseClazzHolder, and onCreateView builds the header in initViews and then starts the fetch in
 * loadContent. The loader's complete listener parses the raw JSON into Content rows and stores
 * them, with a status, in the Result. LoaderCallback.handleResult then copies those rows into the
 * contents list that backs the adapter, or shows the message as a toast. Header clicks go through
 * headerListener to methods that open a page for the current class or course.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Content;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.StudentCourseDetail;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.StudentResourceActivity;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseMoreFragment extends BaseFragment {
    private static final String TAG = "aa";

    /**
     * Fixed id for the single content loader; loadContent destroys and re-creates the loader under
     * it, and onCreateLoader answers only this id.
     */
    private static final int LOADER_ID = 31111;

    private Course course;
    private Clazz clazz;
    /**
     * Backing rows for the adapter. handleResult refills this same list object in place rather
     * than replacing it, because this is the object initViews handed to the adapter.
     */
    private List<Content> contents = new ArrayList<>();
    /**
     * Created in initViews. handleResult toggles its divider, which relies on loadContent running
     * after initViews in onCreateView.
     */
    private StudentMoreHeader header;
    private StudentCourseContentAdapter adapter;
    /**
     * Set in initViews and used by showClazzDetail; openCourseShare fetches its own PageRouter
     * instance instead.
     */
    private PageRouter fanyaManager;

    /**
     * The argument bundle stays empty. The course and class are read from CourseClazzHolder in
     * onCreate, so the holder must be filled before that runs.
     */
    public static CourseMoreFragment newInstance() {
        CourseMoreFragment f = new CourseMoreFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        course = CourseClazzHolder.course;
        clazz = CourseClazzHolder.clazz;
        // Course and clazz come from a static holder rather than the arguments; if either is
        // missing the activity is finished and onCreateView builds no view.
        if (clazz == null || course == null) {
            ToastUtils2.showToast(getContext(), "参数错误");
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreate may already have finished the activity for missing data. Returning no view here
        // also skips initViews and loadContent, which both dereference clazz.
        if (clazz == null || course == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_student_course_more, container, false);
        initViews(view);
        loadContent();
        return view;
    }

    private void initViews(View view) {
        fanyaManager = PageRouter.getInstance();
        SwipeRecyclerView swipeRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.content_recyclerView);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        header = new StudentMoreHeader(getContext());
        header.setOnClickListener(headerListener);
        header.hideDiscuss();
        // 答疑
        if (clazz.isthirdaq == 1) {
            header.showQaLayout();
        } else {
            header.hideQaLayout();
        }
        // Remembers the course setting so the non-mirror branch below does not show the mistakes
        // entry again. Only the first Setting in the list is consulted, and a missing or empty
        // setting list leaves the flag false.
        boolean hideWrongSet = false;
        if(course.coursesetting != null
                && course.coursesetting.getData() != null
                && !course.coursesetting.getData().isEmpty()) {
            CourseSetting.Setting setting = course.coursesetting.getData().get(0);
            if (setting != null) {
                if (setting.getHiddenwrongset() == 1) {
                    hideWrongSet = true;
                    header.setMistakesVisible(false);
                } else {
                    header.setMistakesVisible(true);
                }
            }
        }
        // Mirror courses (isMirror 1) lose the mistakes and resource entries and show chat only
        // when the class has a non-blank chatid. Other courses get chat, resources and, unless the
        // setting hid it, mistakes. The hideChat call after this branch then hides chat in every
        // case.
        if (course.isMirror == 1) {
            header.hideMistakesLayout();
            header.hideResourceLayout();
            if (StringUtils.isBlank(clazz.chatid)) {
                header.hideChat();
            } else {
                header.showChat();
            }
        } else {
            header.showChat();
            if (!hideWrongSet) {
                header.showMistakesLayout();
            }
            header.showResourceLayout();
        }
        // 不显示交流
        header.hideChat();
        swipeRecyclerView.addHeaderView(header);

        // The adapter starts on the empty contents list; rows appear once handleResult fills it.
        adapter = new StudentCourseContentAdapter(getActivity(), contents);
        swipeRecyclerView.setAdapter(adapter);
    }

    /**
     * Maps each header button to an action. Q&A and mistakes open web pages, discuss opens the
     * course topic list, chat opens the class detail, study record opens the chapter page, and
     * resources open the resource list.
     */
    private StudentMoreHeader.MoreHeaderListener headerListener = new StudentMoreHeader.MoreHeaderListener() {
        @Override
        public void onQaClick() {
            openQaPage();
        }

        @Override
        public void onDiscussClick() {
            openGroupBranch();
        }

        @Override
        public void onChatClick() {
            showClazzDetail();
        }

        @Override
        public void onStudyRecordClick() {
            openCourseShare();
        }

        @Override
        public void onResourceClick() {
            openResourceList();
        }

        @Override
        public void onMistakesClick() {
            openCourseWeb();
        }
    };

    /**
     * 在网页中打开课程页面
     */
    private void openCourseWeb() {

        // The URL pattern from FanyaUrls is filled with the id of the class's own course object,
        // not the course field.
        String courseWebUrl = String.format(FanyaUrls.getCourseWebUrl(), clazz.course.id);

        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(courseWebUrl);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);

        startActivity(intent);
    }

    /**
     * Opens StudentResourceActivity for the class's course at page index 1, with an empty search
     * key and root id.
     */
    private void openResourceList() {
        Intent intent = new Intent(getContext(), StudentResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("pageIndex", 1);
        bundle.putString("courseId", clazz.course.id);
        bundle.putString("searchKey", "");
        bundle.putString("rootId", "");

        intent.putExtras(bundle);
        startActivity(intent);
    }


    private void openCourseShare() {
        // The chapter URL carries the current account's puid along with the class id and the
        // course id.
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        PageRouter fanyaManager = PageRouter.getInstance();
        String url = FanyaUrls.getChapterUrl(clazz.id, course.id, puid, "s");
        fanyaManager.openChapter((Context) getActivity(), "", 2, url);
    }

    private void openGroupBranch() {
        // Builds a stripped copy of the class holding only id, bbsid and chatid. It is passed as a
        // one-item list, together with the course and the class's bbsid.
        Clazz item = new Clazz();
        item.id = clazz.id;
        item.bbsid = clazz.bbsid;
        item.chatid = clazz.chatid;
        List<Clazz> clazzes = new ArrayList<>();
        clazzes.add(item);

        startActivity(GroupNavigator.createCourseTopicListIntent(getContext(), null, clazz.bbsid
                , null, course, 1, 0, clazzes));
    }


    private void openQaPage() {
        // Same web viewer setup as openCourseWeb, but filled from the Q&A URL pattern and given a
        // fixed title.
        String questionPath = String.format(FanyaUrls.getQaUrl(), clazz.course.id);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("答疑");
        params.setUseClientTool(2);
        params.setUrl(questionPath);
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    private void showClazzDetail() {
        // fanyaManager is assigned in initViews before the header and its click listener exist, so
        // it is set by the time a click arrives here.
        if (clazz != null) {
            fanyaManager.openClazz(getActivity(), clazz, false);
        }
    }

    private void loadContent() {
        // Destroying first forces initLoader to create a fresh loader with the current args.
        // initLoader alone would reuse an existing loader with this id and ignore the new bundle.
        getLoaderManager().destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        // The detail URL is built from the class's course id and the class id, and handed to
        // DataLoader under the key apiUrl.
        args.putString("apiUrl", FanyaUrls.getCourseDetailUrl(clazz.course.id, clazz.id));
        getLoaderManager().initLoader(LOADER_ID, args, new LoaderCallback());
    }

    /**
     * Raw LoaderCallbacks: results arrive as Object and are cast to Result in onLoadFinished.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleResult(loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // Any other id yields null, since only the content loader is started here.
            if (id == LOADER_ID) {
                DataLoader loader = new DataLoader(getActivity(), args);
                // The complete listener parses the raw response and writes the rows and status
                // into the Result that handleResult reads.
                loader.setOnCompleteListener(completeListener);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void handleResult(Loader<Result> loader, Result result) {
            // Destroying the loader once its result is handled leaves no finished loader
            // registered under this id, so the next loadContent starts clean.
            getLoaderManager().destroyLoader(loader.getId());
            // Status 1 is set by the complete listener on a successful parse. Any other status
            // shows the message, which for a false server status is its msg field.
            if (result.getStatus() == 1) {
                List<Content> contents = (List<Content>) result.getData();
                // The header's divider shows only when there are no content rows.
                if (contents.isEmpty()) {
                    header.showDivider();
                } else {
                    header.hideDivider();
                }
                // Rows replace the ones already shown, so a second load does not add duplicates.
                CourseMoreFragment.this.contents.clear();
                CourseMoreFragment.this.contents.addAll(contents);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils2.showToast(getContext(), result.getMessage());
            }
        }
    }


    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // An empty body leaves the Result untouched, and the same happens when data is absent
            // or the JSON fails to parse.
            if (StringUtils.isEmpty(result.getRawData())) {
                return;
            }
            try {
                List<Content> contentList = new ArrayList<>();
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result.getRawData());
                // A false server status stores msg and status 0, so handleResult shows the message
                // as a toast.
                if (jsonObject.optBoolean("status")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray == null) {
                        return;
                    }
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<StudentCourseDetail>>() {
                    }.getType();
                    // The data array is turned back into a string and mapped by Gson to
                    // StudentCourseDetail objects through the TypeToken type.
                    List<StudentCourseDetail> detailList = (List<StudentCourseDetail>) NBSGsonInstrumentation.fromJson(gson, NBSJSONArrayInstrumentation.toString(jsonArray), type);
                    // Flattens the details: each becomes a label row with its title on the left
                    // and its right value, followed directly by its subtitle rows. For example,
                    // details with 3 and 0 subtitles give 5 rows: label, three subtitles, label.
                    for (StudentCourseDetail detail : detailList) {
                        Content c = new Content();
                        c.setItemType(Content.ItemType.ITEM_LABEL.ordinal());
                        c.setLeft(detail.getTitle());
                        c.setRight(detail.getRight());
                        contentList.add(c);
                        if (detail.getSubtitle() == null || detail.getSubtitle().isEmpty()) {
                        } else {
                            contentList.addAll(detail.getSubtitle());
                        }
                    }
                    result.setStatus(1);
                    result.setData(contentList);
                } else {
                    result.setMessage(jsonObject.optString("msg"));
                    result.setStatus(0);
                }
            } catch (JSONException e) {
                // A parse error is only printed; the Result keeps whatever status and data it
                // already had.
                e.printStackTrace();
            }
        }
    };


}
