/*
 * Lists the teaching plans of one course and lets the user open, edit, create or delete a plan.
 * Server verification results are passed to VerifyCodeHelper. The course comes from the "course"
 * argument; without it the fragment shows a toast and backs out. Each onResume restarts the list
 * loader, whose background listener fetches the plans and whose callback replaces teachClasses and
 * refreshes the adapter. A delete goes through a confirm dialog, stores the plan in pendingDelete
 * and runs a second loader that removes the plan locally on success.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.api.SettingsEntry;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.TeachClass;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataListOld;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LessonListFragment extends BaseFragment
        implements TeachClassAdapter.OnTeachClassActionListener {

    /**
     * Values of the "toolBar" argument: MODE_SELECT hides the title bar and any other value shows
     * it.
     */
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SELECT = 2;
    /**
     * Loader ids. Each is destroyed before initLoader, because initLoader with a live id reuses
     * that loader and would not run a new request with the new arguments.
     */
    private static final int LOADER_CLASS_LIST = 0x8031;
    private static final int LOADER_DELETE_CLASS = 0x8032;

    /**
     * Set in onAttach and used as the Context for the adapter, dialogs, loaders, toasts and
     * routing.
     */
    private Activity activity;
    private Course course;

    private View footerView;
    private View titleBar;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private Button rightButton2;
    private SwipeListView listView;
    private TeachClassAdapter adapter;
    private View loadingView;

    private List<TeachClass> teachClasses = new ArrayList<>();
    /**
     * Plan being deleted. deleteClass sets it, the background listener reads its id and the result
     * callback removes it, so a second delete started before the first finishes replaces it.
     */
    private TeachClass pendingDelete;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment;
     * apiCallback posts through it to reach that thread.
     */
    private Handler handler = new Handler();
    private ChapterRemoteApi.ApiCallback apiCallback = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject jsonObject, final boolean isVerified) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isFinishing(getActivity())) {
                        return;
                    }

                    VerifyCodeHelper.handleVerifyResult(getActivity(), jsonObject, isVerified);
                }
            });
        }
    };

    public static LessonListFragment newInstance(Bundle args) {
        LessonListFragment fragment = new LessonListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is built and bindViews never
        // runs.
        if (container == null) {
            return null;
        }

        // 读取传递的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = bundle.getParcelable("course");
        }
        // Every URL needs course.id, so without it the fragment shows a toast and asks the
        // activity to go back.
        if (course == null) {
            Toast.makeText(activity, "未获取到参数", Toast.LENGTH_SHORT).show();
            activity.onBackPressed();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        // Inflated without a parent and added to the list in bindViews. It is hidden until the
        // first list result arrives.
        footerView = inflater.inflate(R.layout.teacher_course_detail_footer, null);
        /** 设置创建教案 */
        TextView addLesson = (TextView) footerView.findViewById(R.id.add_lesson);
        addLesson.setOnClickListener(new LessonClickListener());
        bindViews(rootView);
        footerView.setVisibility(View.GONE);
        return rootView;
    }

    private void bindViews(View view) {
        titleBar = view.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new LessonClickListener());
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new LessonClickListener());
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText("教案");
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(new LessonClickListener());
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.home_menu_left), null);
        rightButton.setVisibility(View.GONE);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(new LessonClickListener());
        rightButton2.setVisibility(View.GONE);
        listView = view.findViewById(R.id.lvLesson);
        listView.setMode(SwipeListView.MODE_SWIPE);
        listView.setPullEnabled(false);
        listView.addFooterView(footerView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                TeachClass teachClass = (TeachClass) parent.getItemAtPosition(position);
                openClass(teachClass);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        adapter = new TeachClassAdapter(activity, teachClasses);
        adapter.setListener(LessonListFragment.this);
        listView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        // getInt returns 0 for a missing "toolBar" key, which shows the title bar just as
        // MODE_NORMAL does.
        Bundle bundle = getArguments();
        if (bundle != null) {
            int toolBar = bundle.getInt("toolBar");
            if (toolBar == MODE_SELECT) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a page opened through PageRouter fetches the
        // list again.
        loadList();
    }

    private void openClass(TeachClass teachClass) {
        if (teachClass != null) {
            PageRouter router = PageRouter.getInstance();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            long st = System.currentTimeMillis();
            // The extra parameters start with &, so they extend the query already in
            // teachClass.url. st is the current time in milliseconds.
            String url = teachClass.url + "&uid=" + puid + "&courseId=" + course.id + "&st=" + st;
            router.openChapter((Context) activity, (String) null, 2, url);
        }
    }

    private void loadList() {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_CLASS_LIST);
        Bundle args = new Bundle();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        // The format fills puid and course id in that order. apiUrl is stored in the loader
        // arguments, but ClassListLoadingListener fetches through getPptPlanList with puid and
        // course.
        String listUrl = String.format(FanyaUrls.pptPlanListUrl(), puid, course.id);
        args.putString("apiUrl", listUrl);
        getLoaderManager().initLoader(LOADER_CLASS_LIST, args, new ClassListLoaderCallbacks());
    }

    @Override
    public void onDeleteClick(final TeachClass teachClass) {
        // Closes any swiped-open row before the dialog appears; deleteClass runs only from the
        // positive button.
        listView.closeOpenedItems();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("确认删除此课件？").setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteClass(teachClass);
            }
        }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    @Override
    public void onEditClick(TeachClass teachClass) {
        PageRouter router = PageRouter.getInstance();
        // The format arguments are puid, course id, plan id and fid. addLesson passes them in the
        // same order with an empty plan id.
        String url = String.format(FanyaUrls.jumpPlanUrl(), AccountManager.getInstance().getCurrentAccount().getPuid(), course.id, teachClass.id,
                AccountManager.getInstance().getCurrentAccount().getFid());
        router.openChapter((Context) activity, "", 2, url);
        // Closes the swiped-open row after routing so it is not left open on return.
        this.listView.closeOpenedItems();
    }

    private void deleteClass(TeachClass teachClass) {
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_DELETE_CLASS);
        Bundle args = new Bundle();
        // Must be set before initLoader, because DeleteClassLoadingListener reads pendingDelete in
        // the background.
        pendingDelete = teachClass;
        args.putString("apiUrl", String.format(FanyaUrls.deletePptPlanUrl(), teachClass.id));
        getLoaderManager().initLoader(LOADER_DELETE_CLASS, args, new DeleteClassLoaderCallbacks());
    }

    private void addLesson()
    {
        PageRouter router = PageRouter.getInstance();
        // Same format as onEditClick, with an empty plan id for a new plan.
        String url = String.format(FanyaUrls.jumpPlanUrl(),AccountManager.getInstance().getCurrentAccount().getPuid(),course.id,"",AccountManager.getInstance().getCurrentAccount().getFid());
        router.openChapter((Context) activity, "", 2, url);
    }

    /**
     * Pops this fragment manager's back stack if it has entries and reports whether it did. A
     * false result leaves back handling to the caller.
     */
    @Override
    public boolean canGoBack() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same logic as canGoBack: pops one back-stack entry when there is one and returns true,
     * otherwise returns false.
     */
    @Override
    public boolean onBackPressed() {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs inside DataLoader's background work. The fetched TDataListOld becomes the result data
     * that handleListResult reads.
     */
    public class ClassListLoadingListener implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            TDataListOld listObj = ChapterRemoteApi.getPptPlanList(activity, puid, apiCallback,course);
            result.setData(listObj);
        }
    }

    public class DeleteClassLoadingListener implements DataLoader.OnLoadingListener {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // Deletes by pendingDelete.id. The returned SettingsEntry carries the success flag and
            // the message used in handleDeleteResult.
            SettingsEntry settings = ChapterRemoteApi.deletePptPlan(activity, pendingDelete.id, apiCallback);
            result.setData(settings);
        }
    }

    /**
     * Raw callbacks type, so onLoadFinished receives an Object and casts it to Result.
     */
    private final class ClassListLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        ClassListLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new ClassListLoadingListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleListResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleListResult(Loader<Result> loader, Result r) {
            TDataListOld listObj = (TDataListOld) r.getData();
            // Loading is hidden whatever the outcome, including a null list object.
            loadingView.setVisibility(View.GONE);

            if (listObj != null) {
                footerView.setVisibility(View.VISIBLE);
                // On failure the current list stays and the server message is shown. On success
                // the whole list is replaced by the fetched data.
                if (listObj.isResult()) {
                    teachClasses.clear();
                    teachClasses.addAll(listObj.getData());
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.showToast(activity, listObj.getMsg());
                }
            }

            // Destroying the loader after each delivery makes the next loadList start a new fetch
            // instead of getting this result again.
            getLoaderManager().destroyLoader(loader.getId());
        }
    }

    private final class DeleteClassLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        DeleteClassLoaderCallbacks() {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new DeleteClassLoadingListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleDeleteResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleDeleteResult(Loader<Result> loader, Result r) {
            SettingsEntry settings = (SettingsEntry) r.getData();
            loadingView.setVisibility(View.GONE);
            // A null result only hides the loading view. On success the pending plan is
            // removed from the local list without a reload.
            if (settings != null && settings.enabled) {
                teachClasses.remove(pendingDelete);
                adapter.notifyDataSetChanged();
            } else if (settings != null) {
                ToastUtils2.showToast(activity, settings.label);
            }
            getLoaderManager().destroyLoader(loader.getId());
        }
    }

    /**
     * Shared by the footer, title bar and buttons. Only the add_lesson and btnLeft ids act; clicks
     * on other views do nothing between the instrumentation calls.
     */
    @NBSInstrumented
    private final class LessonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if(id == R.id.add_lesson) { // 创建教案
                // addLesson runs only when CommonUtils.isFastClick returns false.
                if (!CommonUtils.isFastClick()) addLesson();
            } else if (id == R.id.btnLeft) {
                // Calls this fragment's onBackPressed, which pops the back stack when it has
                // entries and otherwise does nothing.
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
