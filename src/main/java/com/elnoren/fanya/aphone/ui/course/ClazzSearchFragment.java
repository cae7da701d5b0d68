/*
 * Filters the classes of the course held in CourseClazzHolder by a keyword and shows the matches
 * in a swipeable list; tapping a row returns that class to the hosting activity as its result.
 * search() filters the course's class list case-insensitively on a background thread, then posts
 * the matches through the handler into the shared clazzes list that ClazzAdapter renders. The
 * searching flag allows one filter pass at a time, and a changed keyword makes the pass restart.
 * Swipe menus offer rename and delete. Rename goes through CreateClassActivity and comes back in
 * onActivityResult. Delete posts a form through a DataLoader; parseResult turns the JSON reply
 * into a status, and onDeleteResult then drops the row.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.gartetor.R;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ClazzSearchFragment extends BaseFragment {

    /**
     * Used both as the loader id and as the token id checked in LoaderCompleteListener, so both
     * paths must use this same constant.
     */
    private static final int LOADER_DELETE = 31104;
    /**
     * Request code for the rename screen; onActivityResult matches it.
     */
    private static final int REQUEST_RENAME = 28809;
    private static final int REQUEST_CREATE = 28816;

    /**
     * Bound to the thread that creates the fragment; filter results are posted through it so list
     * and view updates run there, not on the worker thread.
     */
    private Handler handler = new Handler();

    private SwipeRecyclerView recyclerView;
    private ClazzAdapter adapter;
    /**
     * The rows currently shown. This same instance is handed to ClazzAdapter, so it is cleared and
     * refilled in place, never replaced.
     */
    private List<Clazz> clazzes = new ArrayList<>();

    /**
     * The latest non-empty keyword; the worker thread rereads it to detect that a newer search was
     * requested.
     */
    private String keyword;
    /**
     * Read from the arguments; when null, every row still gets the full swipe menu.
     */
    private CourseAuthority courseAuthority;

    private Course course;
    private TextView emptyTipView;

    /**
     * True while a background filter pass runs. Calls to search() made meanwhile only store the
     * keyword and rely on the running pass to pick it up.
     */
    private boolean searching;

    private View loadingView;

    private LoadMoreFooter loadMoreFooter;

    private ClazzAdapter.ClazzActionListener adapterListener = new ClazzAdapter.ClazzActionListener() {
        @Override
        public void onClazzClick(Clazz clazz) {
            enterClazz(clazz);
        }

        @Override
        public void onBbsClick(Clazz clazz) {
            // indexOfClazz gives the position within the full course class list rather than the
            // filtered one, matching the course.clazzList that openBbs passes along.
            openBbs(clazz.bbsid, indexOfClazz(clazz));
        }

        @Override
        public void onStatisticsClick(Clazz clazz) {
            openStatistics(clazz);
        }
    };
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu menu, int position) {
            // Rename and delete are added when no authority was passed or when getCourseset() is
            // nonzero; otherwise the row gets no swipe items.
            if (courseAuthority == null) {
                menu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit)));
                menu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else if (courseAuthority != null && courseAuthority.getCourseset() != 0) {
                menu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit)));
                menu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            }
        }
    };
    /**
     * Reused only to measure menu titles in buildMenuItem.
     */
    private Paint paint = new Paint();
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the filtered clazzes list; the chosen class is sent back to the
            // calling activity, which is then closed.
            Intent data = new Intent();
            data.putExtra("clazz", (Parcelable) clazzes.get(position));
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };
    private OnItemMenuClickListener menuItemClickListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int position) {
            // Ignores rapid repeated taps.
            if (CommonUtils.isFastClick()) return;
            final Clazz clazz = clazzes.get(position);
            // Index of the tapped menu item: 0 is rename and 1 is delete, matching the order in
            // which swipeMenuCreator adds them.
            int direction = menuBridge.getPosition();
            if (0 == direction) {
                renameClazz(clazz);
                menuBridge.closeMenu();
            } else if (1 == direction) {
                // Deletion runs only after the user confirms in the dialog; cancelling does
                // nothing.
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setMessage(getString(com.elnoren.mobile.R.string.course_delete_message))
                        .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteClazz(clazz);
                            }
                        })
                        .setNegativeButton(com.elnoren.mobile.R.string.comment_cancle, null);
                dialog.show();
                menuBridge.closeMenu();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The course comes from a static holder rather than the arguments; search() does nothing
        // while it is null.
        course = CourseClazzHolder.course;
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseAuthority = bundle.getParcelable("courseAuthority");
        }

        final View view = inflater.inflate(com.elnoren.mobile.R.layout.clazz_search_fragment, container, false);
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        recyclerView = (SwipeRecyclerView) view.findViewById(com.elnoren.mobile.R.id.lv_clazz);
        emptyTipView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_empty_list_tip);
        loadingView = view.findViewById(R.id.loading);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Each scroll-state change re-evaluates whether the load-more footer content should be
        // shown.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });

        // The adapter shares the clazzes list, so later in-place edits only need a notify call.
        adapter = new ClazzAdapter(getActivity(), clazzes);
        adapter.setCourseAuthority(courseAuthority);
        initLoadMore();
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(menuItemClickListener);
        recyclerView.setAdapter(adapter);

        adapter.setClazzActionListener(adapterListener);
    }

    private void openStatistics(Clazz clazz) {
        PageRouter pageRouter = PageRouter.getInstance();
        String title = getResources().getString(com.elnoren.mobile.R.string.course_statistics);
        int openType = 2;
        // The statistics URL is a format string filled with the course id and then the class id.
        String url = String.format(FanyaUrls.statisticChartUrl(), course.id, clazz.id);
        pageRouter.openCourseItem(getContext(), title, openType, url, course);
    }

    /**
     * Scans course.clazzList from the end for an entry with the same id and returns its index. It
     * returns 0 when the list is null or empty and also when nothing matches, so 0 does not by
     * itself mean found.
     */
    private int indexOfClazz(Clazz clazz) {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            return 0;
        }
        for (int i = course.clazzList.size() - 1; i >= 0; i--) {
            if (StringUtils.isEquals(clazz.id, course.clazzList.get(i).id)) {
                return i;
            }
        }

        return 0;
    }

    private void openBbs(String bbsid, int initIndex) {
        // Shows a toast and stops when there is no bbs id to open.
        if (StringUtils.isEmpty(bbsid)) {
            ToastUtils2.showText(getActivity(), "课程bbsid不能为空");
            return;
        }
        startActivity(GroupNavigator.createCourseTopicListIntent(
                getContext(), null, bbsid, null, course, 1, initIndex, course.clazzList));
    }

    private void enterClazz(Clazz clazz) {
        if (clazz == null) {
            return;
        }
        // Only classes with a non-blank chat id are opened. The course is attached to the class
        // first so the opened page receives it.
        if (!StringUtils.isBlank(clazz.chatid)) {
            PageRouter pageRouter = PageRouter.getInstance();
            clazz.course = course;
            pageRouter.openClazz(getActivity(), clazz, false);
        }
    }

    private SwipeMenuItem buildMenuItem(String title, int bgColor) {
        int width;
        // Width is the title's measured width at 16sp plus 24dp of padding. For example, on a
        // 3x-density screen a title measuring 96px gives 96 + 72 = 168px.
        paint.setTextSize(DensityUtils.sp2px(getContext(), 16.0F));
        width = (int) paint.measureText(title) + DensityUtils.dp2px(getContext(), 24.0F);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(bgColor)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void deleteClazz(Clazz clazz) {
        try {
            // Destroys any earlier delete loader first. Otherwise initLoader would reuse the
            // existing loader with its old callbacks and old class.
            getLoaderManager().destroyLoader(LOADER_DELETE);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", FanyaUrls.updateClassFieldUrl());
            // Sends the course id, the class id and an isfiled value of 1 as UTF-8 multipart
            // fields to the URL stored under apiUrl.
            MultipartEntity chapterEntity = new MultipartEntity();
            chapterEntity.addPart("courseId",
                    new StringBody(course.id, Charset.forName("UTF-8")));
            chapterEntity.addPart("classId",
                    new StringBody(clazz.id, Charset.forName("UTF-8")));
            chapterEntity.addPart("isfiled",
                    new StringBody("1", Charset.forName("UTF-8")));
            getLoaderManager().initLoader(LOADER_DELETE, bundle,
                    new ClazzLoaderCallbacks(clazz, chapterEntity));
            // The loading overlay is hidden again in ClazzLoaderCallbacks.onLoadResult.
            loadingView.setVisibility(View.VISIBLE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void renameClazz(Clazz clazz) {
        // Opens CreateClassActivity with the course, the class and a rename title; its result
        // arrives in onActivityResult under REQUEST_RENAME.
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", clazz);
        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_RENAME);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applies only a successful rename that carries data. The first shown class with the same
        // id takes the returned name, and the whole list is redrawn.
        if (REQUEST_RENAME == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            Clazz clazz = data.getParcelableExtra("clazz");
            if (this.clazzes != null) {
                for (Clazz oldClazz : this.clazzes) {
                    if (StringUtils.isEquals(oldClazz.id, clazz.id)) {
                        oldClazz.name = clazz.name;
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Starts or queues a case-insensitive name filter. A null course or an empty keyword is
     * ignored. While a pass is running, only the stored keyword and the adapter's keyword change,
     * and the running pass reruns with the new keyword.
     */
    public void search(final String keyword) {
        if (course == null) {
            return;
        }
        if (!StringUtils.isEmpty(keyword)) {
            this.keyword = keyword;
        } else {
            return;
        }
        adapter.setKeyword(this.keyword);
        if (searching) {
            return;
        }
        searching = true;
        // A missing class list is treated as empty, so the pass ends with no matches and the empty
        // tip appears.
        final List<Clazz> clazzList = course.clazzList != null ? course.clazzList : new ArrayList<Clazz>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String keyword = ClazzSearchFragment.this.keyword;
                // The keyword is upper-cased once and each name is upper-cased before an indexOf
                // check. For example, keyword "ma" matches "Math 101" because "MATH 101" contains
                // "MA".
                final String upperKeyword = ClazzSearchFragment.this.keyword.toUpperCase();
                final List<Clazz> clazzes = new ArrayList<>();
                StringBuilder stringBuilder = new StringBuilder();
                for (Clazz clazz : clazzList) {
                    // The keyword changed while filtering: start over with the new one
                    if (!StringUtils.isEquals(keyword, ClazzSearchFragment.this.keyword)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted work is dropped when isFinishing() reports true, so views
                                // are not touched after the screen goes away.
                                if (isFinishing()) return;

                                searching = false;
                                // searching is cleared first; otherwise this restart would return
                                // early at the searching check.
                                search(ClazzSearchFragment.this.keyword);
                            }
                        });
                        return;
                    }
                    String name = clazz.name;
                    // One builder is reused for every class and cleared each time. A null or empty
                    // name leaves it empty, and the length check then rejects it.
                    stringBuilder.delete(0, stringBuilder.length());
                    if (!StringUtils.isEmpty(name)) {
                        stringBuilder.append(name);
                    }

                    stringBuilder.replace(0, stringBuilder.length(),
                            stringBuilder.toString().toUpperCase());

                    if (stringBuilder.length() > 0
                            && stringBuilder.indexOf(upperKeyword) != -1) {
                        clazzes.add(clazz);
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) return;
                        // Replaces the shown rows on the handler's thread with the matches this
                        // pass collected.
                        ClazzSearchFragment.this.clazzes.clear();
                        ClazzSearchFragment.this.clazzes.addAll(clazzes);
                        adapter.notifyDataSetChanged();
                        // Both the list and the footer are marked finished with no more data,
                        // which is the state checkLoadMore tests before it shows or hides the
                        // footer content.
                        recyclerView.loadMoreFinish(false, false);
                        loadMoreFooter.loadFinish(false, false);
                        checkLoadMore();
                        updateEmptyView();
                        // Cleared before the keyword check so that a follow-up search() is not
                        // rejected. It reruns when the keyword changed after the loop's last
                        // check.
                        searching = false;
                        if (!StringUtils.isEquals(keyword, ClazzSearchFragment.this.keyword)) {
                            search(ClazzSearchFragment.this.keyword);
                        }
                    }
                });
            }
        }).start();
    }

    private void updateEmptyView() {
        if (clazzes.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
    }

    /**
     * Acts only when the footer reports no more data. It shows the footer content when the adapter
     * count minus one exceeds the visible span and the last visible position is past 1, and hides
     * it otherwise. Example: a count of 21 gives 20; with positions 0 to 7 visible the span is 7,
     * and since 20 > 7 and 7 > 1 the content is shown.
     */
    private void checkLoadMore() {
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager =
                    (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int adapterItemCount = recyclerView.getAdapter().getItemCount() - 1;
            int layoutItemCount = lastItemPosition - firstItemPosition;
            if (adapterItemCount > layoutItemCount && lastItemPosition > 1) {
                loadMoreFooter.showContent();
            } else {
                loadMoreFooter.hideContent();
            }
        }
    }

    /**
     * Acts only on status 1, which parseResult sets when the reply's status is true. It shows a
     * toast, removes the first shown class with the matching id from both the shown list and
     * course.clazzList, then refreshes the list and the empty tip.
     */
    private void onDeleteResult(Clazz clazz, Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showMessage(getActivity(), "已删除，可到电脑端“已归档班级”中查看");
            if (this.clazzes != null) {
                Iterator<Clazz> iterator = this.clazzes.iterator();
                while (iterator.hasNext()) {
                    Clazz oldClazz = iterator.next();
                    if (StringUtils.isEquals(oldClazz.id, clazz.id)) {
                        iterator.remove();
                        course.clazzList.remove(oldClazz);
                        break;
                    }
                }

                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Loader callbacks for one delete request, holding the class and the form body. onCreateLoader
     * builds a DataLoader from the args bundle, which holds apiUrl, and this entity.
     */
    private class ClazzLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private Clazz clazz;
        private MultipartEntity multipartEntity;

        public ClazzLoaderCallbacks(Clazz clazz, MultipartEntity multipartEntity) {
            this.multipartEntity = multipartEntity;
            this.clazz = clazz;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            final DataLoader loader = new DataLoader(getActivity(), args, multipartEntity);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        public void onLoadResult(Loader<Result> loader, Result data) {
            // Hides the overlay and destroys the loader before dispatching, so the next delete
            // starts a fresh loader.
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loader.getId());
            int loaderId = loader.getId();
            if (loaderId == LOADER_DELETE) {
                onDeleteResult(clazz, data);
            }
        }

        /**
         * The callbacks are declared raw, so the delivered object is cast to Result here.
         */
        @Override
        public void onLoadFinished(Loader loader, Object o) {
            onLoadResult(loader, (Result) o);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Runs before delivery with the loader's token id. A reply with an empty raw body is not
     * parsed, so its status is not set to 1 here.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context,
                                           int tokenId,
                                           Result result) {
            String rawData = result.getRawData();
            if (StringUtils.isEmpty(rawData)) {
                return;
            }

            if (tokenId == LOADER_DELETE) {
                parseResult(result);
            }
        }
    }

    /**
     * Sets status to 1 only when the JSON field status is true, and leaves it unchanged otherwise.
     * When the body parses, msg, or an empty string if absent, becomes the message. Invalid JSON
     * is logged and the result is left as it was.
     */
    private void parseResult(Result result) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result.getRawData());
            boolean status = jsonObject.optBoolean("status");
            String msg = jsonObject.optString("msg");
            if (status) {
                result.setStatus(1);
            }
            result.setMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
