/*
 * Lets the user pick a target folder in a cloud disk, browse into its subfolders, and then move,
 * copy or save the files in a given move list there, or hand the chosen folder back to the calling
 * activity. When created, it gets a token if it has none, then loads the first page of subfolders
 * through the shared load-more listener. Each list reply passes through handleListResult, which
 * moves the page counter forward and merges in entries not already listed. Opening a subfolder
 * pushes a new instance of this fragment that carries the same move list, mode, token and cloud
 * type. Taking a folder ends the activity with an OK result.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudSelection;
import com.elnoren.mobile.clouddisk.FolderChooser;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class CloudFolderFragment extends ChildFragment {

    /**
     * Request code for the folder chooser; nothing in this class starts an activity with it.
     */
    private static final int REQUEST_CODE_FOLDER = 0x4192;

    /**
     * Request code for CloudEditActivity; onActivityResult acts only on results that come back
     * under this code.
     */
    private static final int REQUEST_CODE_EDIT = 0x5191;

    /**
     * Entries asked for per list request. A reply with fewer than this many is taken to be the
     * last page.
     */
    private static final int PAGE_SIZE = 500;

    private CToolbar toolbar;

    private SwipeRecyclerView recyclerView;

    private View loadingView;

    private View reloadView;

    private TextView noDataTip;

    private SwipeBackLayout swipeBackLayout;

    private LoadMoreFooter loadMoreFooter;

    /**
     * Draws the same list instance as files, so every change to files must be followed by
     * notifyDataSetChanged.
     */
    private CloudDiskFolderAdapter adapter;

    /**
     * Rows shown for this folder. At the root, a created root entry is held at index 0 ahead of
     * the server entries.
     */
    private List<CloudDiskFile1> files = new ArrayList<>();

    //被移动文件的列表
    private List<CloudDiskFile1> moveList = new ArrayList<>();
    /**
     * Folder whose contents are listed here; null at the root of the chooser.
     */
    private CloudDiskFile1 folder;
    /**
     * Parent of the items being moved; isInTargetFolder and isInMoveList compare each row's resid
     * with it.
     */
    private CloudDiskFile1 parentItem;
    /**
     * Entry created from the first root reply's current-directory id; set only when folder is
     * null.
     */
    private CloudDiskFile1 rootFolder;
    private String token;
    /**
     * Chooser mode read from the arguments. The values 32919, 32920 and 33024 pick the toolbar
     * title, what a row tap does, and which rows can be checked.
     */
    private int mode;

    private Handler handler = new Handler();

    /**
     * Used only when no arguments are given at all; a bundle without the key falls back to the
     * personal cloud instead.
     */
    private int yunPanType = CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();

    /**
     * Next page of the folder listing to ask for. Reset to 1 on refresh and raised by
     * handleListResult after each full page; page 1 also means the list is cleared before the new
     * rows are added.
     */
    private int page = 1;

    /**
     * Separate page counter for shared read-write folders, raised by loadShareFiles when a share
     * page comes back full.
     */
    private int sharePage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_cloud_folder, container, false);
        // Arguments are read before initViews because the toolbar title depends on mode.
        Bundle arguments = getArguments();
        if (arguments != null) {
            moveList = arguments.getParcelableArrayList("moveList");
            folder = arguments.getParcelable("folder");
            parentItem = arguments.getParcelable("parentItem");
            mode = arguments.getInt("mode", 32921);
            token = arguments.getString("token");
            yunPanType = arguments.getInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
        }

        initViews(contextView);
        //首次加载数据
        if (StringUtils.isEmpty(token)) {
            requestShareToken();
        } else {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }

        // The returned view is the swipe-back wrapper around the inflated layout, and a swipe acts
        // like the back button.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(contextView);
    }

    /**
     * Gets a user token and then starts the first page load; nothing is listed until a successful
     * reply brings a non-null token body.
     */
    private void requestShareToken() {
        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public UserToken parseBody(ResponseBody body) throws IOException {
                String json = body.string();
                return parseUserToken(json);
            }
        }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).getUserToken()
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResponse((ApiResponse<UserToken>) o);
                    }

                    public void handleResponse(@Nullable ApiResponse<UserToken> response) {
                        // Only a finished reply is acted on; the loading state is ignored here.
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                               if (response.data != null) {
                                   token = response.data.get_token();
                                   if (loadMoreListener != null) {
                                       loadMoreListener.onLoadMore();
                                   }
                               }
                            } else if (response.isError()) {

                            }
                        }
                    }
                });
    }

    private UserToken parseUserToken(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, UserToken.class);
    }

    /**
     * One listener serves both the first load and each later page; it calls loadData with refresh
     * false, so page carries on from its current value.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadMoreFooter.showLoading();
            loadData(false);
        }
    };

    /**
     * Lists subfolders of the current folder in the shared-disk listing; the root is asked for
     * with an empty parent id.
     */
    private void loadFiles(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        // The page is read when the request is built; handleListResult moves it forward only after
        // the reply arrives.
        int finalPage = page;
        CloudDiskFile1 currentFolder = folder;
        String parentId = currentFolder == null ? "" : currentFolder.getResid();

        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String json = body.string();
                return parseCloudList(json);
            }
        }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).getSarepanDirList(AccountManager.getInstance().getCurrentAccount().getPuid(), parentId, finalPage, PAGE_SIZE, token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((ApiResponse<CloudListResponse>) o);
            }

            public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                // The full-screen loading view shows only for the first page; later pages rely on
                // the footer's own loading state.
                if (response.isLoading()) {
                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        handleListResult(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showReloadView();
                }
            }
        });
    }

    /**
     * Lists a personal-cloud folder. A shared read-write folder goes to the share listing, which
     * asks for the current sharePage without resetting it.
     */
    private void loadPersonalFiles(final boolean refresh) {
        if (CloudDiskFileUtils.isSharedRwFolder(folder)) {
            loadShareFiles(false);
        } else {
            if (refresh) {
                page = 1;
            }
            int finalPage = page;
            CloudDiskFile1 currentFolder = folder;
            String parentId = currentFolder == null ? "" : currentFolder.getResid();

            NetworkManager.getInstance().withParser(new ResponseBodyParser() {
                @Override
                public Object parse(ResponseBody body) throws IOException {
                    return parseBody(body);
                }

                public CloudListResponse parseBody(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseCloudList(json);
                }
            }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).getDirs(AccountManager.getInstance().getCurrentAccount().getPuid(), parentId, finalPage, PAGE_SIZE, token, String.valueOf(true)).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleResponse((ApiResponse<CloudListResponse>) o);
                }

                public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                    if (response.isLoading()) {
                        if (page == 1) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                    } else if (response.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (response.data != null) {
                            handleListResult(response.data);
                        }
                    } else if (response.isError()) {
                        loadingView.setVisibility(View.GONE);
                        showReloadView();
                    }
                }
            });
        }
    }

    private void loadShareFiles(final boolean refresh) {
        if (refresh) {
            sharePage = 1;
        }
        int finalPage = sharePage;
        CloudDiskFile1 currentFolder = folder;
        // The share id comes from the read-write part of the folder's share info, so that share
        // info must already be set on the folder.
        String shareId = currentFolder == null ? "" : currentFolder.getShareInfo().getRw().getShareid();

        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String json = body.string();
                return parseCloudList(json);
            }
        }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).getShareDirs(AccountManager.getInstance().getCurrentAccount().getPuid(), shareId, folder.getResid(), finalPage, PAGE_SIZE, token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((ApiResponse<CloudListResponse>) o);
            }

            public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                if (response.isLoading()) {
                    if (page == 1) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                    }
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        // A full page, for example 500 entries, raises sharePage to 2; a shorter
                        // page leaves it as it is.
                        if (response.data.getResult() && response.data.getData() != null
                                && response.data.getData().size() >= PAGE_SIZE) {
                            sharePage++;
                        }
                        handleListResult(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showReloadView();
                }
            }
        });
    }

    /**
     * Merges one page of a listing into files and updates footer and empty state. A false result
     * shows the reload view and keeps the current rows. Any exception thrown here is only printed.
     */
    private void handleListResult(CloudListResponse result) {
        try {
            if (result.getResult()) {
                reloadView.setVisibility(View.GONE);
                if (page == 1) {
                    files.clear();
                }
                // The first reply at the root creates the root entry and puts it first; after
                // that, replies for a real folder copy the returned share info onto it.
                if (folder == null && rootFolder == null) {
                    createRootFolder(result.getCurDir());
                    files.add(rootFolder);
                } else {
                    if (folder != null) {
                        folder.setShareInfo(result.getShareInfo());
                    }
                }
                List<CloudDiskFile1> ds = result.getData();

                // Example: 120 entries stop load-more with no further pages; 500 entries raise
                // page from 1 to 2 and leave load-more open.
                if (ds.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.setLoadFinish(false, false);
                } else {
                    page++;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.setLoadFinish(false, true);
                }
                // Duplicates are removed before adding, so a page that overlaps rows already
                // listed does not show them twice.
                removeDuplicateFiles(ds);
                files.addAll(ds);
                adapter.notifyDataSetChanged();
                refreshEmptyView();
            } else {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes from ds each entry whose resid is already in files. As it goes, it also gives every
     * folder entry the current folder's share info, which the copy and move checks read later.
     */
    private void removeDuplicateFiles(final List<CloudDiskFile1> ds) {
        Iterator<CloudDiskFile1> it = ds.iterator();
        while (it.hasNext()) {
            CloudDiskFile1 d1 = it.next();
            if (!d1.isIsfile() && folder != null) {
                d1.setShareInfo(folder.getShareInfo());
            }
            for (CloudDiskFile1 d2 : files) {
                if (StringUtils.isEqual(d2.getResid(), d1.getResid())) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * Both list and operation replies are read into the same CloudListResponse type.
     */
    private CloudListResponse parseCloudList(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, CloudListResponse.class);
    }

    public static Fragment newInstance(Bundle args) {
        CloudFolderFragment fragment = new CloudFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View contextView) {  //初始化控件
        toolbar = (CToolbar) contextView.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.drawable.create_folder, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        // Mode 32919 shows the save_to title; every other mode shows move_to.
        if (mode == 32919) {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.save_to));
        } else {
            toolbar.getTitleView().setText(getContext().getResources().getString(R.string.move_to));
        }
        loadingView = contextView.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);  //不显示

        reloadView = contextView.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);  //不显示

        noDataTip = (TextView) contextView.findViewById(R.id.no_data_tip);
        noDataTip.setVisibility(View.GONE);   //不显示

        recyclerView = (SwipeRecyclerView) contextView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        initLoadMore();

        recyclerView.setOnItemClickListener(itemClickListener);
        // Each scroll state change rechecks whether the footer content should show once there are
        // no more pages.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                                             @Override
                                             public void onScrollStateChanged(RecyclerView recyclerView,
                                                                              int newState) {
                                                 super.onScrollStateChanged(recyclerView, newState);
                                                 updateLoadMoreState();
                                             }
                                         }
        );

        // The adapter keeps the same list instance as files rather than a copy.
        adapter = new CloudDiskFolderAdapter(getContext(), files);
        adapter.setFolderActionListener(adapterListener);
        adapter.setFileActionListener(selectListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The cloud type chooses which listing endpoint is called.
     */
    private void loadData(final boolean refresh) {
        if (isPersonalCloud()) {
            loadPersonalFiles(refresh);
        } else {
            loadFiles(refresh);
        }
    }

    /**
     * Used only after the last page: footer content shows when the item count minus 2 is larger
     * than the span of visible positions. Example: 30 items with positions 0 to 9 visible gives 28
     * > 9, so it shows; 5 items with 0 to 4 visible gives 3 > 4, so it hides. A missing position
     * hides it too.
     */
    private void updateLoadMoreState() {
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastItemPosition = manager.findLastVisibleItemPosition();
            int firstItemPosition = manager.findFirstVisibleItemPosition();
            if ((recyclerView.getAdapter().getItemCount() - 2) > (lastItemPosition - firstItemPosition)
                    && lastItemPosition != RecyclerView.NO_POSITION && firstItemPosition != RecyclerView.NO_POSITION) {
                loadMoreFooter.showContent();
            } else {
                loadMoreFooter.hideContent();
            }
        }
    }

    private boolean isPersonalCloud() {
        return yunPanType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * The footer is both a footer view and the load-more view, and gets the same listener as the
     * recycler view, so loading can be started from either one.
     */
    private void initLoadMore() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
        loadMoreFooter.hideContent();
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View v) {
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (v == toolbar.getRightAction()) {
                startCreateFolder();
            }
        }
    };

    /**
     * Shared by the reload view, which relists from page 1, and the root's empty tip, which starts
     * creating a folder.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.reload_view:
                    reloadData();
                    break;
                case R.id.no_data_tip:
                    startCreateFolder();
                    break;
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Swipe-back is turned off at the root, so leaving the first level needs the back button
        // or toolbar.
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    private com.yanzhenjie.recyclerview.OnItemClickListener itemClickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            // This local folder hides the field of the same name; it is the tapped row, not the
            // folder being shown.
            CloudDiskFile1 folder = adapter.getItem(position);
            // Modes 32920 and 32919 only return the tapped folder. Other modes run the operation
            // on it, unless it is the source parent or one of the moved items.
            if (mode == 32920 || mode == 32919) {
                finishWithFolder(folder);
            } else {
                if (isInTargetFolder(folder)) {
                    ToastUtils2.showText(getContext(), "文件已存在该文件夹中");
                } else {
                    if (isPersonalCloud()) {
                        dispatchFileAction(folder);
                    } else {
                        saveFile(folder);
                    }
                }
            }
        }
    };

    /**
     * Links the chosen folder to the one being shown, so the caller gets its parent chain, then
     * ends the activity with it as the OK result.
     */
    private void finishWithFolder(CloudDiskFile1 folder) {
        FolderChooser.attachParent(folder, this.folder);
        Intent intent = new Intent();
        intent.putExtra("folder", folder);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Pushes a child chooser for the tapped folder with the same move list, mode, token and cloud
     * type. The token is passed on so the child skips requestShareToken.
     */
    private void openFolder(CloudDiskFile1 folder) {  //文件夹  获取子文件列表
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        // This cast needs moveList to be an ArrayList, which is what getParcelableArrayList
        // returns.
        args.putParcelableArrayList("moveList", (ArrayList<CloudDiskFile1>) moveList);
        args.putParcelable("parentItem", parentItem);
        args.putInt("mode", mode);
        args.putString("token", token);
        args.putInt("yunPanType", yunPanType);
        CloudFolderFragment cloudFolderFragment = new CloudFolderFragment();
        cloudFolderFragment.setArguments(args);
        getParentHub().addFragment(cloudFolderFragment, false);
    }

    private CloudDiskFolderAdapter.FolderActionListener adapterListener = new CloudDiskFolderAdapter.FolderActionListener() {
        @Override
        public void onNextClicked(CloudDiskFile1 folder) {
            openFolder(folder);
        }

        @Override
        public boolean isChecked(CloudDiskFile1 folder) {
            // A row is checked unless it is the source parent or one of the moved items.
            return !isInTargetFolder(folder);
        }

        @Override
        public boolean isSelectable(CloudDiskFile1 folder) {
            return isInMoveList(folder);
        }
    };

    /**
     * Marks each file checked or not from the selection held by the parent hub; the hub must be a
     * FolderChooserActivity for the casts.
     */
    private CloudDiskFolderAdapter.FileActionListener selectListener = new CloudDiskFolderAdapter.FileActionListener() {
        @Override
        public boolean isChecked(CloudDiskFile1 file) {
            return isSelected(file);
        }

        @Override
        public void onCheckChanged(boolean isChecked, CloudDiskFile1 file) {
            if (isChecked) {//添加选中文件
                ((FolderChooserActivity) getParentHub()).addFile(file);
            } else {//移除选中未恩
                removeFromSelection(file);
            }
        }

        @Override
        public void onLongPress(CloudDiskFile1 file) {
        }
    };


    /**
     * Modes 32919 and 32920 make every row selectable before any comparison.
     */
    private boolean isInMoveList(CloudDiskFile1 folder) {
        boolean isInMoveList = false;

        if (mode == 32919 || mode == 32920) {
            return true;
        }
        // When there is no source parent or this row is that parent, the result is true when the
        // move list has entries and none of its folders is this row; with an empty or null
        // list it stays false.
        if (parentItem == null || StringUtils.isEqual(folder.getResid(), parentItem.getResid())) {
            if (moveList != null) {
                for (CloudDiskFile1 f : moveList) {
                    if (!f.isIsfile() && StringUtils.isEqual(folder.getResid(), f.getResid())) {
                        isInMoveList = false;
                        break;
                    }
                    isInMoveList = true;
                }
            }
        } else {
            // only the first entry of the move list is compared here
            Iterator<CloudDiskFile1> it = moveList.iterator();
            if (it.hasNext()) {
                CloudDiskFile1 f = it.next();
                isInMoveList = f.isIsfile() || !StringUtils.isEqual(folder.getResid(), f.getResid());
            }
        }
        return isInMoveList;
    }

    /**
     * Modes 32920, 32919 and 33024 never block a row. Otherwise a row is blocked when it is the
     * source parent or matches any entry in the move list, file or folder.
     */
    private boolean isInTargetFolder(CloudDiskFile1 folder) {  //目标文件夹
        boolean isInTargetFolder = false;
        if (mode == 32920 || mode == 32919 || mode == 33024) {
            return isInTargetFolder;
        }
        if (parentItem != null && StringUtils.isEqual(folder.getResid(), parentItem.getResid())) {
            isInTargetFolder = true;
            //不能移动原文件夹中目标夹
        } else if (moveList != null) {
            for (CloudDiskFile1 f : moveList) {
                if (StringUtils.isEqual(folder.getResid(), f.getResid())) {
                    isInTargetFolder = true;
                    // 目标文件夹不能是移动列表中文件
                    break;
                }
            }
        }
        return isInTargetFolder;
    }

    /**
     * Takes out only the first selected entry with the same resid.
     */
    private void removeFromSelection(CloudDiskFile1 file) {
        Iterator<CloudDiskFile1> it =
                ((FolderChooserActivity) getParentHub()).getSelectedFiles().iterator();
        while (it.hasNext()) {
            CloudDiskFile1 f = it.next();
            if (StringUtils.isEqual(file.getResid(), f.getResid())) {
                it.remove();
                break;
            }
        }
    }

    private boolean isSelected(CloudDiskFile1 file) {
        boolean isSelected = false;
        for (CloudDiskFile1 f : ((FolderChooserActivity) getParentHub()).getSelectedFiles()) {
            if (StringUtils.isEqual(file.getResid(), f.getResid())) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    private void reloadData() {
        loadData(true);
    }

    private void startCreateFolder() { //新建文件夹
        startEditActivity(null, 0, REQUEST_CODE_EDIT);
    }

    /**
     * The mode parameter hides the field, so creating a folder sends 0 and not the chooser mode.
     * At the root the created root entry is sent as the parent.
     */
    private void startEditActivity(CloudDiskFile1 edit, int mode, int requestCode) {
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("editItem", edit);
        intent.putExtra("token", token);
        intent.putExtra("yunPanType", yunPanType);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Picks move or copy for the tapped folder. At the root the tapped folder's share rights
     * decide; inside a folder, the current folder's rights decide. A folder whose share cannot be
     * modified gets a copy into the share.
     */
    private void dispatchFileAction(CloudDiskFile1 folder) {
        CloudDiskFile1 currentFolder = this.folder;
        if (currentFolder == null) {
            if (!CloudDiskFileUtils.canModifyShare(folder)) {
                copyFile(folder);
            } else {
                moveFile(folder);
            }
        } else {
            if (CloudDiskFileUtils.canModifyShare(currentFolder)) {
                moveFile(folder);
            } else {
                copyFile(folder);
            }
        }
    }

    private void copyFile(CloudDiskFile1 folder) {
        try {
            // The share id comes from the current folder or, at the root, from the target; the try
            // also catches a failure while the request is built.
            String shareId = this.folder == null ? folder.getShareInfo().getShareid() : this.folder.getShareInfo().getShareid();
            NetworkManager.getInstance().withParser(new ResponseBodyParser() {
                @Override
                public Object parse(ResponseBody body) throws IOException {
                    return parseBody(body);
                }

                public CloudListResponse parseBody(ResponseBody body) throws IOException {
                    String json = body.string();
                    return parseCloudList(json);
                }
            }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).copyResourcesToShare(AccountManager.getInstance().getCurrentAccount().getPuid(), folder.getResid(), shareId, joinMoveIds(), token).observe(this, new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    handleResponse((ApiResponse<CloudListResponse>) o);
                }

                public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                    if (response.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (response.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        if (response.data != null) {
                            handleOperationResult(response.data);
                        }
                    } else if (response.isError()) {
                        loadingView.setVisibility(View.GONE);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void moveFile(CloudDiskFile1 folder) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String json = body.string();
                return parseCloudList(json);
            }
        }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).moveResources(AccountManager.getInstance().getCurrentAccount().getPuid(), folder.getResid(), joinMoveIds(), token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((ApiResponse<CloudListResponse>) o);
            }

            public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        handleOperationResult(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    //保存文件
    private void saveFile(CloudDiskFile1 folder) {
        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Object parse(ResponseBody body) throws IOException {
                return parseBody(body);
            }

            public CloudListResponse parseBody(ResponseBody body) throws IOException {
                String json = body.string();
                return parseCloudList(json);
            }
        }).baseUrl("https://pan.cloud-disk.example/").create(CloudDiskApi.class).moveSarepanResources(AccountManager.getInstance().getCurrentAccount().getPuid(), folder.getResid(), joinMoveIds(), token).observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResponse((ApiResponse<CloudListResponse>) o);
            }

            public void handleResponse(@Nullable ApiResponse<CloudListResponse> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data != null) {
                        handleOperationResult(response.data);
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);

                }
            }
        });
    }

    /**
     * On success, a non-empty data list means some items met a name already in the target; the
     * toast text depends on whether one item or several were moved. The selection event is then
     * posted and the activity ends with OK either way. A failed result only shows the server
     * message and keeps the chooser open.
     */
    private void handleOperationResult(CloudListResponse response) {
        if (response.getResult()) {
            if (response.getData().size() > 0) {
                response.setMsg(moveList.size() > 1 ? getResources().getString(R.string.cloud_has_same_name_mutiple) : getResources().getString(R.string.cloud_has_same_name));
                ToastUtils2.showText(getContext(), response.getMsg());
            }
            EventBus.getDefault().post(new CloudSelection());
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            ToastUtils2.showText(getContext(), response.getMsg());
        }
    }

    //获取要移动文件ids
    private String joinMoveIds() {
        String ids = "";
        for (int i = 0; i < moveList.size(); i++) {
            if (i == moveList.size() - 1) {
                ids = ids + moveList.get(i).getResid();
            } else {
                ids = ids + moveList.get(i).getResid() + ",";
            }
        }
        return ids;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a folder created through startCreateFolder is handled; the new item gets the share
        // info of the folder it was made in, or null at the root before a root entry exists.
        if (requestCode == REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                CloudDiskFile1 editItem = data.getParcelableExtra("editItem");
                if (folder == null) {
                    editItem.setShareInfo(rootFolder == null ? null : rootFolder.getShareInfo());
                } else {
                    editItem.setShareInfo(folder.getShareInfo());
                }
                addFileToList(editItem);
            }
        }
    }

    /**
     * At the root, a new folder goes to index 1, so the root entry stays first; an empty list
     * takes it at index 0.
     */
    private void addFileToList(CloudDiskFile1 editItem) {
        if (folder == null) {
            if (files.isEmpty()) {
                files.add(0, editItem);
            } else {
                files.add(1, editItem);
            }
        } else {
            files.add(0, editItem);
        }
        adapter.notifyDataSetChanged();
        refreshEmptyView();
    }

    /**
     * Gives the index of the first file entry, or 0 when there is none, so 0 can also mean the
     * first row is a file.
     */
    public int findFirstFileIndex() {
        int index = 0;
        for (CloudDiskFile1 item : files) {
            if (item.isIsfile()) {
                index = files.indexOf(item);
                break;
            }
        }
        return index;
    }

    /** A list request failed: load-more stops, and the reload view offers to ask again. */
    private void showReloadView() {
        // The load-more state is left as more-pages-pending, so scrolling can retry after the
        // reload view is dismissed.
        recyclerView.loadMoreFinish(false, true);
        loadMoreFooter.setLoadFinish(false, true);
        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener(clickListener);
    }

    /**
     * The footer state is rechecked before the empty tip changes. Only the root's tip is clickable
     * and starts creating a folder.
     */
    private void refreshEmptyView() {
        updateLoadMoreState();
        if (files == null || files.isEmpty()) {
            noDataTip.setVisibility(View.VISIBLE);
            if (folder == null) {
                SpannableString ss = new SpannableString(getContext().getResources().getString(R.string.create_folder_first));
                // The colour runs from character 2 to the end of the text; with a 10-character
                // string, characters 2 to 9 are coloured.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099ff")), 2, ss.length(), 0);
                noDataTip.setText(ss);
                noDataTip.setOnClickListener(clickListener);
            } else {
                noDataTip.setText(getContext().getResources().getString(R.string.no_folder));
            }
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the rootFolder field as well as returning it; a blank id from the server becomes "0".
     */
    private CloudDiskFile1 createRootFolder(String id) {
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        if (StringUtils.isBlank(id)) {
            id = "0";
        }
        rootFolder.setResid(id);
        rootFolder.setIsempty(true);
        return rootFolder;
    }

    private void releaseResources() {
    }
}
