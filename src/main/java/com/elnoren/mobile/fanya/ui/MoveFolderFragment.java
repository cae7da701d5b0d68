/*
 * Lists the folders of a course under the folder given in the arguments, or at the root with a
 * synthetic root entry first, so the user can pick where moved items go; tapping an allowed folder
 * makes it the host activity's result. onCreateView reads the arguments, builds the views and
 * loads page 1. loadFolders, handleState and handleResponse then fill the folders list behind the
 * adapter, while the pageIndex field tracks the next page. Opening a folder pushes another
 * instance onto the parent hub, and EventBus list events or a newly created folder refresh the
 * list.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.chat.event.ClassPPTPair;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTaskData;
import com.elnoren.mobile.study.api.CourseApi;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoveFolderFragment extends ChildFragment {

    /**
     * Matched in onActivityResult to pick out the result of the create-folder screen.
     */
    private static final int REQUEST_CODE_CREATE_FOLDER = 32887;
    private static final int PAGE_SIZE = 100;

    private Context context;
    private Clazz clazz;
    private Course course;
    /**
     * 操作文件夹的所属文件夹
     * 若为null，则为根目录
     */
    private ClassPPT folder;
    /**
     * 已选择的文件夹
     */
    private List<ClassPPT> selectedFolders = new ArrayList<>();
    /**
     * Passed unchanged to every nested instance, so all levels compare folders against the same
     * parentFolder in canEnterFolder and isInMoveList.
     */
    private ClassPPT parentFolder;
    /**
     * Holds the items being moved; only entries of type 4 take part in the enter and select
     * checks. onCreateView replaces it with the argument list, which may be null when that
     * argument is absent.
     */
    private List<ClassPPT> moveList = new ArrayList<>();
    private SwipeBackLayout swipeBackLayout;
    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private View reloadView;
    private TextView emptyText;
    private ImageView emptyIcon;
    private View loadingView;
    private LoadMoreFooter loadMoreFooter;
    /**
     * The next page to request: it starts at 1, list events reset it to 1, and handleResponse
     * advances it while more pages remain.
     */
    private int pageIndex = 1;

    /**
     * 显示的文件夹列表
     */
    private List<ClassPPT> folders = new ArrayList<>();
    private FolderAdapter adapter;
    private FolderAdapter.FolderActionListener folderActionListener = new FolderAdapter.FolderActionListener() {
        @Override
        public void onOpenFolder(ClassPPT folder) {
            openSubFolder(folder);
        }

        @Override
        public boolean isSelectable(ClassPPT folder) {
            return !isInMoveList(folder);
        }

        @Override
        public boolean isEnterable(ClassPPT folder) {
            if (canEnterFolder(folder))
                return true;
            return false;
        }
    };

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            // The right action is the create-folder icon set up by showCreateButton; the left
            // action goes back, just as a swipe does.
            if (view == toolbar.getRightAction()) {
                openCreateFolder();
            } else if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    public static MoveFolderFragment newInstance(Bundle bundle) {
        MoveFolderFragment fragment = new MoveFolderFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // Registered here and unregistered in onDestroy, so updateList receives events from attach
        // until destroy.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container, no view is built and no load starts.
        if (container == null) {
            return null;
        }
        Bundle bundle = getArguments();
        clazz = bundle.getParcelable("clazz");
        course = bundle.getParcelable("course");
        folder = bundle.getParcelable("folder");
        parentFolder = bundle.getParcelable("parentFolder");
        moveList = bundle.getParcelableArrayList("moveList");
        View view = inflater.inflate(R.layout.class_ppt_folder_list, null);

        initViews(view);
        // The first load passes false, which makes the loading view visible while the request is
        // in flight.
        loadFolders(false, pageIndex);

        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        // The returned view is the swipe-back wrapper, not the inflated layout itself.
        return swipeBackLayout.wrap(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Requests one page of subfolders of the current folder, sending "0" as the parent id at the
     * root, and parses the body with Gson into ClassTaskData. The result is observed with this
     * fragment as lifecycle owner, so updates stop once it is destroyed. When showLoading is true
     * the loading view stays hidden while loading; load-more, the reload view and list events all
     * pass true.
     */
    public void loadFolders(boolean showLoading, final int pageIndex) {
        NetworkManager.getInstance()
                .addParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody body) throws IOException {
                        return parseFolderData(body);
                    }

                    ClassTaskData parseFolderData(ResponseBody body) throws IOException {
                        String responseStr = body.string();
                        Gson gson = GsonProvider.getGson();
                        return NBSGsonInstrumentation.fromJson(gson, responseStr, ClassTaskData.class);
                    }
                }).baseUrl("https://learning.example/")
                .create(CourseApi.class)
                .getFolderList(course.id, pageIndex, PAGE_SIZE, folder == null ? "0" : folder.getAid() + "")
                .observe(MoveFolderFragment.this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        // The observer is raw, so the value is cast to the response type expected
                        // from getFolderList.
                        handleState((ApiResponse<ClassTaskData>) o);
                    }

                    public void handleState(@Nullable ApiResponse<ClassTaskData> response) {
                        if (response.isLoading()) {
                            if (showLoading) {
                                loadingView.setVisibility(View.GONE);
                            } else {
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (response.isSuccessful()) {
                            // A result of 1 counts as success; any other result shows the server's
                            // error message when data is present. The loading and reload views are
                            // hidden in both cases.
                            if (response.data != null && response.data.getResult() == 1) {
                                handleResponse(response);
                            } else {
                                if (response.data != null) {
                                    ToastUtils2.showToast(getContext(), response.data.getErrorMsg());
                                }
                            }
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                            // Here pageIndex is the method parameter, not the field. A failed
                            // first page shows the reload view; a failed later page ends load-more
                            // with more data still available, so scrolling can retry.
                            if (pageIndex == 1) {
                                reloadView.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.loadMoreFinish(false, true);
                                loadMoreFooter.onLoadFinish(false, true);
                            }
                        }
                    }
                });
    }

    /**
     * Unlike handleState, this method reads and updates the pageIndex field.
     */
    private void handleResponse(ApiResponse<ClassTaskData> response) {
        if (response.data.getResult() == 1) {
            ClassTaskData classTaskData = response.data;
            // Page 1 replaces the list; at the root, the synthetic root entry goes to index 0
            // ahead of the server's folders.
            if (pageIndex == 1) {
                folders.clear();
                if (folder == null) {
                    addRootFolder();
                }
                refreshLayout.finishRefresh();
            }
            // The field is compared with the reported total count. For example, a total count of 3
            // with pageIndex 1 moves pageIndex to 2 and keeps load-more on; at pageIndex 3,
            // load-more ends with no more data.
            if (pageIndex >= classTaskData.getData().getTotalCount()) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.onLoadFinish(false, false);
            } else {
                pageIndex++;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.onLoadFinish(false, true);
            }
            if (classTaskData != null && classTaskData.getData() != null) {
                List<ClassPPT> tempList = classTaskData.getData().getList();
                if (tempList != null) {
                    // Items are appended, so later pages extend the list built from page 1.
                    folders.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            }
            updateEmptyState();
        } else {
            ToastUtils2.showToast(getContext(), response.data.getMsg());
        }
    }

    /**
     * 添加根文件夹
     */
    private void addRootFolder() {
        // The entry has zero child folders, so canEnterFolder always returns false for it; whether
        // it can be picked is decided by isInMoveList, as for any other row.
        ClassPPT ppt = new ClassPPT();
        ppt.setTitle("根目录");
        ppt.setType(4);
        ppt.setChildFolderNum(0);
        folders.add(ppt);
    }


    private void initViews(View view) {
        toolbar = (CToolbar) view.findViewById(R.id.toolBar);
        toolbar.setTitle(getResources().getString(R.string.move_to));
        toolbar.setOnActionClickListener(toolbarListener);
        showCreateButton();

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFolders(true, pageIndex);
            }
        });

        emptyText = (TextView) view.findViewById(R.id.showEmpty);
        emptyIcon = (ImageView) view.findViewById(R.id.ivEmpty);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Pull-to-refresh is turned off; the list reloads only through page loads, list events and
        // the reload view.
        refreshLayout.setEnableRefresh(false);

        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_ppt);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Re-evaluated on each scroll state change so the no-more footer shows only when
                // the list overflows the screen.
                checkLoadMore();
            }
        });
        initLoadMore();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        adapter = new FolderAdapter(context, folders);
        adapter.setFolderActionListener(folderActionListener);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 判断文件夹是否可进入
     */
    private boolean canEnterFolder(ClassPPT folder) {
        boolean canEnter = false;
        if (parentFolder == null || folder.getAid() == parentFolder.getAid()) {
            if (moveList == null) {
                return canEnter;
            }
            for (ClassPPT ppt : moveList) {
                if (ppt.getType() == 4) {//被移动的文件夹本身或没有子文件夹的文件夹不可进入
                    if (folder.getChildFolderNum() > 0 && ppt.getAid() != folder.getAid()) {
                        canEnter = true;
                    } else {
                        canEnter = false;
                        break;
                    }
                }
            }
        } else {
            for (ClassPPT ppt : moveList) {
                if (ppt.getType() == 4) {
                    if (ppt.getAid() != folder.getAid() && folder.getChildFolderNum() > 0) {
                        canEnter = true;
                    } else {
                        canEnter = false;
                        break;
                    }
                }
            }
        }
        return canEnter;
    }

    /**
     * 判断文件夹是否不可选择
     */
    private boolean isInMoveList(ClassPPT folder) {
        boolean isInMoveList = false;
        //不可操作的是，当前父目录，和被移动的文件夹
        if (parentFolder == null) {
            if (0 != folder.getAid()) {
                for (ClassPPT ppt : moveList) {
                    if (ppt.getType() == 4 && ppt.getAid() == folder.getAid()) {
                        isInMoveList = true;
                    }
                }
            } else {
                isInMoveList = true;
            }
        } else {
            if (parentFolder.getAid() == folder.getAid()) {
                if (folder.getAid() != 0) {
                    isInMoveList = true;
                }
            } else {
                for (ClassPPT ppt : moveList) {
                    if (ppt.getType() == 4 && ppt.getAid() == folder.getAid()) {
                        isInMoveList = true;
                    }
                }
            }
        }
        return isInMoveList;
    }

    /**
     * 打开子文件夹
     */
    private void openSubFolder(ClassPPT folder) {
        // Pushes a new instance for the tapped folder onto the parent hub, passing along the same
        // clazz, course, parentFolder and moveList.
        Bundle extras = new Bundle();
        extras.putParcelable("folder", folder);
        extras.putParcelable("clazz", clazz);
        extras.putParcelable("course", course);
        extras.putParcelable("parentFolder", parentFolder);
        // The cast holds because moveList is either the initial ArrayList or the one returned by
        // getParcelableArrayList.
        extras.putParcelableArrayList("moveList", (ArrayList<? extends Parcelable>) moveList);
        MoveFolderFragment fragment = MoveFolderFragment.newInstance(extras);
        getParentHub().addFragment(fragment, false);
    }

    /**
     * 显示创建文件夹的+号
     */
    public void showCreateButton() {
        toolbar.setVisibility(View.VISIBLE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setActionIcon(R.drawable.create_folder);
    }

    /**
     * 打开创建文件夹界面
     */
    private void openCreateFolder() {
        // The result arrives in onActivityResult under REQUEST_CODE_CREATE_FOLDER; a copy of the
        // course is sent rather than the field itself.
        Intent intent = new Intent(getContext(), CreatePptFolderActivity.class);
        intent.putExtra("course", (Parcelable) CourseRepository.copyCourse(course));
        intent.putExtra("mode", 0);
        intent.putExtra("folder", folder);
        startActivityForResult(intent, REQUEST_CODE_CREATE_FOLDER);
    }

    /**
     * 判断滑动状态来决定是否显示加载更多提示
     */
    private void checkLoadMore() {
        // Runs only once the footer reports no more pages, and then shows the footer's content
        // only when there are more items than visible rows. For example, 12 adapter items with 1
        // footer and no header give a totalCount of 10; visible positions 0 to 7 give a
        // visibleCount of 7, so the content shows. A last visible position of -1 means nothing is
        // laid out yet.
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = manager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
            int footCount = recyclerView.getFooterCount();
            int headCount = recyclerView.getHeaderCount();
            int visibleCount = lastVisibleItemPosition - firstVisibleItemPosition;
            int totalCount = recyclerView.getAdapter().getItemCount() - footCount - headCount - 1;
            if (totalCount > visibleCount && lastVisibleItemPosition != -1) {
                loadMoreFooter.showContent();
            } else {
                loadMoreFooter.hideContent();
            }
        }
    }

    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        // The same listener is handed to both the footer and the list.
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.onWaitToLoadMore(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        // Stays hidden until checkLoadMore decides the list is long enough.
        loadMoreFooter.hideContent();
    }

    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.onLoading();
            // Requests the page held in the field, which handleResponse advanced after the last
            // successful load.
            loadFolders(true, pageIndex);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            ClassPPT tmpFolder = adapter.getItem(position);
            // A blocked row only shows a toast; any other row ends the screen with that folder as
            // the result.
            if (isInMoveList(tmpFolder)) {
                ToastUtils2.showToast(getContext(), "文件已存在该文件夹中");
            } else {
                returnSelectedFolder(tmpFolder);
            }
        }
    };

    private void returnSelectedFolder(ClassPPT selectedFolder) {
        Intent intent = new Intent();
        intent.putExtra("folder", selectedFolder);
        // The result goes to whatever started the host activity, which is then finished.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            pageIndex = 1;
            loadFolders(true, pageIndex);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A newly created folder is inserted locally without reloading from the server.
        if (requestCode == REQUEST_CODE_CREATE_FOLDER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ClassPPT ppt = data.getParcelableExtra("folder");
                if (ppt != null) {
                    if (folder == null) {
                        // At root index 0 holds the synthetic root entry, so a new folder goes
                        // right after it; an empty list gets the root entry first.
                        if (folders.isEmpty()) {
                            addRootFolder();
                        }
                        folders.add(1, ppt);
                    } else {
                        // Inside a folder there is no root entry, so the new folder becomes the
                        // first row.
                        folders.add(0, ppt);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void updateEmptyState() {
        if (folders.isEmpty()) {
            // The icon stays hidden in both cases; only the empty text toggles.
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyIcon.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
        }
        // The footer is re-evaluated because the item count has just changed.
        checkLoadMore();
    }

    public List<ClassPPT> getSelectedFolders() {
        return selectedFolders;
    }

    /**
     * MAIN thread mode matters because the reload touches views and the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(ClassPPTPair pair) {
        // A list-change event reloads from page 1: at root every event, inside a folder only
        // events whose first or second folder matches this one.
        if (folder == null
                || (pair.getFirst() != null && pair.getFirst().getAid() == folder.getAid())
                || (pair.getSecond() != null && pair.getSecond().getAid() == folder.getAid())) {
            pageIndex = 1;
            loadFolders(true, pageIndex);
        }
    }

    @Override
    public void onDestroy() {
        // Removes every sticky event on the default bus, then stops this fragment from receiving
        // events.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
