/*
 * Shows a folder of the account's resource tree as a swipeable list; the root folder also gets
 * three paged tabs below the folder content, and the same class runs a keyword search over the
 * whole tree. The arguments pick the mode: search mode when "from" equals FROM_SEARCH, otherwise
 * the folder found by key, falling back to the root. Folder contents come from the account's
 * ResourceManager, and its change observer redraws the list after each refresh. Taps, swipe-menu
 * items and toolbar actions start editors, choosers, forwarding and viewers. Tab data is fetched
 * through LoaderManager with one loader id per request kind: DataLoader parses through
 * completeListener, then ResourceLoaderCallback.deliverResult passes the Result to an on...Loaded
 * handler that updates the lists shared with ResourceAdapter and the load-more footer.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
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
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.document.Book;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.resource.FolderFragment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceAdapter;
import com.elnoren.mobile.resource.ResourceCollector;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.ResourceFolderEditorActivity;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.model.Account;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.Random;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The list fields below are handed to ResourceAdapter by reference in onCreateView, so every
 * change to them is made in place with clear/addAll and followed by notifyDataSetChanged; a field
 * must not be replaced with a new list, or the adapter keeps drawing the old one.
 */
@NBSInstrumented
public class ResourceListFragment extends ChildFragment {

    /**
     * Page size for all three tab requests, and the divisor for page-count ceilings: a total of 45
     * items gives (45 + 19) / 20 = 3 pages.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Base loader id; the four ids below follow it one by one so that a single callback class and
     * the switches in completeListener and deliverResult can route every request by id. The five
     * values must stay distinct.
     */
    private static final int LOADER_RECOMMEND_RESOURCE = 0x3030;

    private static final int LOADER_SHARED_DATA = LOADER_RECOMMEND_RESOURCE + 1;
    private static final int LOADER_TALENT = LOADER_RECOMMEND_RESOURCE + 2;
    private static final int LOADER_SUBSCRIBE_COUNT = LOADER_RECOMMEND_RESOURCE + 3;
    private static final int LOADER_PUBLIC_COUNT = LOADER_RECOMMEND_RESOURCE + 4;

    /**
     * Argument keys read in onCreateView; a missing "from" reads as 0, which is not FROM_SEARCH,
     * and a missing or empty folder key selects the root folder.
     */
    public static final String ARG_FROM = "from";
    public static final int FROM_SEARCH = 1;
    public static final String ARG_FOLDER_KEY = "folderKey";

    /**
     * Wraps the inflated layout so a swipe gesture acts like Back; onActivityCreated turns the
     * gesture off on the root folder when the account is complete.
     */
    private SwipeBackLayout swipeBackLayout;

    private CToolbar toolbar;
    private StiffSearchBar searchBar;

    private LoadMoreFooter loadMoreFooter;
    private SwipeRecyclerView recyclerView;
    private View loadingView;
    private View reloadView;
    private TextView messageView;

    private ResourceAdapter adapter;
    /**
     * Created during construction, so it posts to that thread's looper; the search worker uses it
     * to bring its results and restarts back to that thread.
     */
    private Handler handler = new Handler();

    /**
     * Mode flag from the arguments, compared with FROM_SEARCH by isSearchMode and passed to the
     * adapter through setFrom.
     */
    private int from;
    private String folderKey;

    /**
     * Rows the adapter draws: in folder mode the current folder's children sorted by topsign, in
     * search mode the matches of the latest keyword.
     */
    private List<Resource> resources = new ArrayList<>();
    /**
     * Gets one entry only on the root folder with a complete account, and it is filled before the
     * adapter is built in onCreateView.
     */
    private List<String> headerPlaceholders = new ArrayList<>();
    /**
     * The next three lists back the three tabs and are filled only by the tab loaders' result
     * handlers.
     */
    private List<Resource> recommendResources = new ArrayList<>();
    private List<SharedData> sharedDataList = new ArrayList<>();
    private List<TalentData> talents = new ArrayList<>();
    /**
     * Count caches that only grow; the adapter reads them through getSubscribeCount and
     * getFollowerCount, and after each tab load only resources or talents missing from them are
     * requested.
     */
    private List<RecommendSubscripData> subscribeCounts = new ArrayList<>();
    private List<SubscribePublicCnt> publicCounts = new ArrayList<>();
    /**
     * Flat list of every node below the root, built by collectAllResources; search copies it
     * before filtering.
     */
    private List<Resource> allResources = new ArrayList<>();

    /**
     * Current folder node; showFolder replaces it with the instance the manager holds so later
     * refreshes are seen.
     */
    private Resource folder;

    private ResourceOpener resourceOpener = new ResourceOpener();
    private ResourceCollector resourceCollector = new ResourceCollector();

    /**
     * The second right action does two jobs: updateToolbar gives it a plus icon on the root, where
     * it opens the more menu, and a share icon in a subfolder, where it forwards the folder.
     */
    private CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                showMoreMenu(view);
            } else if (view == toolbar.getRightAction2()) {
                if (isRootFolder()) {
                    showMoreMenu(view);
                } else {
                    forwardFolder();
                }
            }
        }
    };

    /**
     * Shared by the footer and the recycler view, and also called directly in onActivityCreated to
     * fetch the first tab page; false means continue to the next page instead of starting over.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            loadTabData(false);
        }
    };

    /**
     * Opens the search screen when the header search bar is tapped.
     */
    private View.OnClickListener searchBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
            if (view.equals(searchBar)) {
                Intent intent = new Intent(getContext(), ResourceSearchActivity.class);
                startActivity(intent);
            }
        }
    };

    public static ResourceListFragment newInstance(Bundle bundle) {
        ResourceListFragment fragment = new ResourceListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Works out the folder before inflating, because the toolbar, headers and placeholder all
     * depend on isRootFolder; the adapter is built last so it receives the header placeholder
     * already filled.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            from = arguments.getInt(ARG_FROM);
            folderKey = arguments.getString(ARG_FOLDER_KEY);
        }

        // Empty key gives the root; otherwise the key is looked up among nodes of the folder
        // catalog in the tree, and a stale or unknown key also falls back to the root.
        if (StringUtils.isEmpty(folderKey)) {
            folder = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
        } else {
            folder = ResourceManager.getInstanceForAccount(getContext()).findInRoot("100000017", folderKey);
            if (folder == null) {
                folder = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
            }
        }
        // Paired with removeObserver in onDestroyView; the observer redraws the list whenever the
        // manager finishes a refresh.
        ResourceManager.getInstanceForAccount(getContext()).addObserver(changeObserver);

        View view = inflater.inflate(R.layout.fragment_resource, container, false);
        toolbar = (CToolbar) view.findViewById(R.id.toolbar);
        // In search mode the host screen supplies its own search input, so the toolbar is hidden.
        if (isSearchMode()) {
            toolbar.setVisibility(View.GONE);
        }
        toolbar.setOnActionClickListener(actionClickListener);

        recyclerView = (SwipeRecyclerView) view.findViewById(R.id.rv_resource);
        // Each change of scroll state re-checks whether the end-of-list footer text fits, see
        // updateFooterState.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateFooterState();
            }
        });
        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemMenuClickListener(itemMenuClickListener);

        // No headers in search mode, so adapter positions there start with resources.
        if (from != FROM_SEARCH) {
            addHeaders();
        }
        initLoadMoreFooter();

        // The placeholder entry lets the adapter reserve its tab section; it is added only when
        // the tabs can load, which needs a complete account.
        if (isRootFolder()) {
            if (!AccountManager.getInstance().isAccountIncomplete()) {
                headerPlaceholders.add("placeholder");
            }
        }
        adapter = new ResourceAdapter(getContext(), resources, headerPlaceholders, recommendResources, sharedDataList, talents);
        adapter.setFrom(from);
        adapter.setAdapterListener(adapterListener);
        recyclerView.setAdapter(adapter);
        // The wrapped view is returned instead of the inflated one so the swipe-back layout
        // receives touch events first.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrap(view);
    }

    /**
     * Starts the first data load once the view exists, with one branch for each mode: search, root
     * folder, subfolder.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isSearchMode()) {
            // The search list is not paged, so the footer is told there is nothing more before the
            // first query.
            recyclerView.loadMoreFinish(false, false);
            updateFooterState();
            // Takes the tree snapshot that search filters; changeObserver rebuilds it after each
            // refresh.
            collectAllResources();

        } else if (isRootFolder()) {   // 我的资源
            updateToolbar();

            if (!AccountManager.getInstance().isAccountIncomplete()) {
                // Turns swipe-back off on the root folder while the account is complete.
                swipeBackLayout.setEnableGesture(false);

                // An empty tree means the manager has not loaded yet: refresh, and
                // changeObserver.onEnd shows the folder when it finishes. A tree already in memory
                // is shown right away.
                if (folder == null || folder.getSubResource() == null || folder.getSubResource().isEmpty()) {
                    ResourceManager.getInstanceForAccount(getContext()).refreshResources(getContext());
                } else {
                    showFolder(folder);
                }
                // Marks more pages available before firing the first tab request so the footer
                // shows its loading state instead of the end text.
                recyclerView.loadMoreFinish(false, true);
                updateFooterState();
                loadMoreListener.onLoadMore();
            } else {
                // Incomplete accounts get no tabs, so paging is closed at once.
                recyclerView.loadMoreFinish(false, false);
                updateFooterState();
            }
        } else {    //  资源文件夹
            // A subfolder shows its children from memory and has no paging.
            recyclerView.loadMoreFinish(false, false);
            updateFooterState();
            showFolder(folder);
        }
    }

    /**
     * Breadth-first walk from the root: every child is appended, and children in the folder
     * catalog are queued so their own children follow. The root node itself is not added. For a
     * root holding folder A and file B, with C inside A, the result is A, B, C.
     */
    private void collectAllResources() {
        allResources.clear();
        Resource root = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(root);
        while (queue.size() != 0) {
            Resource resource = queue.poll();
            if (resource.getSubResource() != null) {
                for (Resource r : resource.getSubResource()) {
                    allResources.add(r);
                    if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                        queue.add(r);
                    }
                }
            }
        }
    }

    /**
     * Search mode is never the root. Otherwise a missing folder, or one whose FolderInfo cfid is
     * -1, counts as the root; the cast assumes every folder node's contents is a FolderInfo.
     */
    private boolean isRootFolder() {
        if (!isSearchMode()) {
            if (folder == null || ((FolderInfo) folder.getContents()).getCfid() == -1) {
                return true;
            }
        }
        return false;
    }

    private boolean isSearchMode() {
        return from == FROM_SEARCH;
    }

    /**
     * The root shows only the plus action; subfolders show their name, a more action and a share
     * action, which is what actionClickListener expects.
     */
    private void updateToolbar() {
        if (isRootFolder()) {
            toolbar.setTitle(R.string.common_schoolroom);
            toolbar.getRightAction2().setActionIcon(toolbar.getIconPlus());
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            toolbar.setTitle(((FolderInfo) folder.getContents()).getFolderName());
            toolbar.getRightAction().setActionIcon(toolbar.getIconMore());
            toolbar.getRightAction2().setActionIcon(R.mipmap.public_ic_share_blue_24dp);
        }
    }

    /**
     * Headers go above the rows in the order they are added: the search bar first, then on the
     * root the subjects label when the account is complete, then downloads.
     */
    private void addHeaders() {
        searchBar = new StiffSearchBar(getContext());
        searchBar.setOnClickListener(searchBarClickListener);
        recyclerView.addHeaderView(searchBar);

        if (isRootFolder()) {
            LabelHeader header = new LabelHeader(getContext());
            header.setIcon(R.drawable.ic_resource_bookmark);
            header.showArrow();
            header.setLabel(getString(R.string.group_unit_portal));
            header.setLabelTextColor(0xFF0099FF);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openUnitPortal();
                }
            });

            LabelHeader download = new LabelHeader(getContext());
            download.setIcon(R.drawable.ic_resource_download);
            download.setLabel(getString(R.string.mine_header_download));
            download.setLabelTextColor(getResources().getColor(R.color.color_333333));
            download.showDivider();
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownloads();
                }
            });

            LabelHeader header2 = new LabelHeader(getContext());
            header2.showArrow();
            header2.setLabel(getString(R.string.bookCollections_mySubjects));
            header2.setLabelTextColor(0xFF0099FF);
            header2.showDivider();
            header2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMySubjects();
                }
            });

            if (!AccountManager.getInstance().isAccountIncomplete()) {
                recyclerView.addHeaderView(header2);
            }
            recyclerView.addHeaderView(download);
        }
    }

    /**
     * The launch runs in the dismiss callback of checkAccount; the extra "toolBar" = 1 is handed
     * to FolderFragment unchanged.
     */
    private void openMySubjects() {
        AccountManager.getInstance().checkAccount(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), FolderFragment.class);
                Bundle bundle = new Bundle();
                bundle.putInt("toolBar", 1);
                intent.putExtras(bundle);
                ActivityLauncher.launchSwipeBackFragment(getContext(), intent);
            }
        });
    }

    private void openDownloads() {
        BookShelf.launch(getContext());
    }

    /**
     * The footer is both a footer view and the load-more view; the listener is set on both so a
     * footer tap and automatic loading near the end both reach loadTabData(false).
     */
    private void initLoadMoreFooter() {
        loadMoreFooter = new LoadMoreFooter(getContext());
        recyclerView.addFooterView(loadMoreFooter);
        recyclerView.setLoadMoreView(loadMoreFooter);
        recyclerView.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        recyclerView.setLoadMoreListener(loadMoreListener);
    }

    /**
     * Only matters once paging is over: the end text shows only when the rows overflow the screen.
     * With positions 0..9 visible, visibleCnt is 9; an adapter count of 31 gives itemCnt 30 > 9,
     * so the text shows, while a count of 8 gives 7, so it hides. last is -1 when nothing is
     * visible yet.
     */
    private void updateFooterState() {
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            int visibleCnt = last - first;
            // Subtracting one leaves out the footer row from the count.
            int itemCnt = recyclerView.getAdapter().getItemCount() - 1; // 最后一项是loadmorefooter
            if (itemCnt > visibleCnt && last != -1) {
                loadMoreFooter.showFooterText();
            } else {
                loadMoreFooter.hideFooterText();
            }
        }
    }

    /**
     * Forwards a new Resource carrying the listed fields of the current folder, tagged as source
     * type 11; the owner is attached as the user only when it is non-empty.
     */
    private void forwardFolder() {
        Resource cpyResource = new Resource();
        cpyResource.setCataid(folder.getCataid());
        cpyResource.setKey(folder.getKey());
        cpyResource.setContent(folder.getContent());
        cpyResource.setCataName(folder.getCataName());
        cpyResource.setTopsign(folder.getTopsign());
        cpyResource.setOwner(folder.getOwner());
        cpyResource.setUnitId(folder.getUnitId());
        cpyResource.setCfid(folder.getCfid());
        cpyResource.setId(folder.getId());
        cpyResource.setOrder(folder.getOrder());
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(cpyResource);
        Account account = new Account();
        account.setUid(cpyResource.getOwner());
        if (!StringUtils.isEmpty(account.getUid())) {
            sourceData.setUser(account);
        }
        ForwardHelper2.forward(getContext(), sourceData);
    }

    /**
     * Closes any open swipe menu first. The root menu has two items and subfolders add the
     * subject-folder item; a choice is matched by its shown title text.
     */
    private void showMoreMenu(View v) {
        recyclerView.smoothCloseMenu();
        final String newFolder = getString(R.string.public_new_folder);
        final String batchEdit = getString(R.string.common_batch_edit);
        final String subjectFolder = getString(R.string.create_folder_subject);

        List<String> titles = new ArrayList<>();
        titles.add(newFolder);
        titles.add(batchEdit);
        if (!isRootFolder()) {
            titles.add(subjectFolder);
        }
        toolbar.showMenu(v, titles, new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(String itemTitle) {
                if (StringUtils.isEqual(itemTitle, newFolder)) {
                    createFolder();
                } else if (StringUtils.isEqual(itemTitle, batchEdit)) {
                    batchEdit();
                } else if (StringUtils.isEqual(itemTitle, subjectFolder)) {
                    createSubjectFolder();
                }
            }
        });
    }

    /**
     * Runs after checkAccount's dialog is dismissed; the current folder's key is passed to the
     * editor as the parent of the new folder.
     */
    private void createFolder() {
        AccountManager.getInstance().checkAccount(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                ResourceFolderEditorActivity.start(getContext(), folder.getKey());
            }
        });
    }

    /**
     * Also reached from the adapter's batch-edit callback, hence the null check before the account
     * check.
     */
    private void batchEdit() {
        if (folder == null) {
            return;
        }
        AccountManager.getInstance().checkAccount(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                ResourceListEditorActivity.start(getActivity(), folder.getKey());
            }
        });
    }

    /**
     * Only offered outside the root, where the current folder's contents is cast to FolderInfo for
     * the creator.
     */
    private void createSubjectFolder() {
        AccountManager.getInstance().checkAccount(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                SubjectFolderCreator.create(getActivity(), (FolderInfo) folder.getContents());
            }
        });
    }

    /**
     * Needs a current account, whose fid is put into the market URL.
     */
    private void openSubjectMarket() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        params.setUrl(ApiUrls.getSubjectMarketUrl("专题市场", AccountManager.getInstance().getCurrentAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openUnitPortal() {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.group_unit_portal));
        params.setUrl(ApiUrls.getUnitPortalUrl());
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Looks the node up again by catalog id and key so a tree rebuilt by a refresh replaces the
     * stale instance, falling back to the root when it is gone. A null child list is replaced by
     * an empty list on the shared node itself. Rows are a sorted copy, and the empty-folder tip
     * appears only outside the root.
     */
    private void showFolder(Resource resource) {
        if (resource != null) {
            folder = ResourceManager.getInstanceForAccount(getContext()).findInRoot(resource.getCataid(), resource.getKey());
        }
        if (folder == null) {
            folder = ResourceManager.getInstanceForAccount(getContext()).getRootResource();
        }

        updateToolbar();

        if (folder.getSubResource() == null) {
            folder.setSubResource(new ArrayList<Resource>());
        }
        resources.clear();
        resources.addAll(folder.getSubResource());

        // Sorts by topsign, highest first; Collections.sort is stable, so rows with equal topsign
        // keep the manager's order.
        Collections.sort(resources, topSignComparator);
        adapter.notifyDataSetChanged();
        if (!isRootFolder() && resources.isEmpty()) {
            messageView.setText(R.string.folder_empty_tip);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the folder in a new ResourceActivity; used in search mode and from the adapter, where
     * no parent hub is used to push a child fragment.
     */
    private void openFolderActivity(String key) {
        Intent intent = new Intent(getContext(), ResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(ARG_FOLDER_KEY, key);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 搜索功能
    private String keyword;
    /**
     * True while a worker thread filters; set and cleared only on the handler's thread, so only
     * one worker runs at a time.
     */
    private boolean searching;

    /**
     * Stores the keyword first so the newest text is always recorded; if a worker is running, it
     * notices the change and starts again itself. A null or empty keyword clears the rows at once
     * with no thread.
     */
    public void search(String text) {
        keyword = text == null ? "" : text;
        if (searching) {
            return;
        }

        searching = true;
        if (StringUtils.isEmpty(keyword)) {
            resources.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }
        // The copy is taken here so the worker is unaffected when collectAllResources clears
        // allResources during a refresh.
        final List<Resource> snapshot = new ArrayList<>();
        snapshot.addAll(allResources);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The keyword captured at start; before each item the worker compares it with the
                // field, and on a change it drops its partial output and posts a restart with the
                // newer text.
                String keywordCopy = keyword;
                String upperKeywordCopy = keyword.toUpperCase();
                final List<Resource> output = new ArrayList<>();

                StringBuilder builder = new StringBuilder();
                for (Resource res : snapshot) {
                    if (!StringUtils.isEqual(keywordCopy, keyword)) {
                        // The restart has to reset searching before calling search, or the call
                        // would return at the guard.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                searching = false;
                                search(keyword);
                            }
                        });
                        return;
                    }
                    // The title depends on the content's class; the creator below depends on the
                    // catalog id, and those casts assume the content's class matches its catalog.
                    Object obj = res.getContents();
                    String title = "";
                    String creator = "";

                    if (obj instanceof AppInfo) {
                        title = ((AppInfo) obj).getName();
                    } else if (obj instanceof Course) {
                        title = ((Course) obj).name;
                    } else if (obj instanceof Clazz) {
                        title = ((Clazz) obj).course.name;
                    } else if (obj instanceof RssChannelInfo) {
                        title = ((RssChannelInfo) obj).getChannel();
                    } else if (obj instanceof ResVideo) {
                        title = ((ResVideo) obj).getTitle();
                    } else if (obj instanceof ResWeb) {
                        title = ((ResWeb) obj).getResTitle();
                    } else if (obj instanceof FolderInfo) {
                        title = ((FolderInfo) obj).getFolderName();
                    } else if (obj instanceof Region) {
                        title = ((Region) obj).getName();
                    } else if (obj instanceof YunPan) {
                        title = ((YunPan) obj).getName();
                    } else if (obj instanceof ResTopic) {
                        title = ((ResTopic) obj).getTitle();
                    } else if (obj instanceof ResNote) {
                        title = ((ResNote) obj).getTitle();
                    } else if (obj instanceof ResNotice) {
                        title = ((ResNotice) obj).getTitle();
                    }

                    if (res.getCataid().equals("100000001")) {
                        creator = ((AppInfo) obj).getAuthor();
                    } else if (res.getCataid().equals("100000002")) {
                        if (obj instanceof Course) {
                            creator = ((Course) obj).teacherfactor;
                        } else if (obj instanceof Clazz) {
                            creator = ((Clazz) obj).course.teacherfactor;
                        }
                    } else if (res.getCataid().equals("100000011")) {
                        creator = ((RssChannelInfo) obj).getVideoOwner();
                    } else if (res.getCataid().equals("100000016")) {
                        creator = ((ResVideo) obj).getCreator();
                    } else if (StringUtils.isEqual(res.getCataid(), "100000018")) {
                        creator = ((Region) obj).getCreatorName();
                    } else if (StringUtils.isEqual(res.getCataid(), "100000020")) {
                        creator = ((ResTopic) obj).getCreaterName();
                    } else if (StringUtils.isEqual(res.getCataid(), "100000021")) {
                        creator = ((ResNote) obj).getCreaterName();
                    } else if (StringUtils.isEqual(res.getCataid(), "100000019")) {
                        creator = ((YunPan) obj).getAuthor();
                    } else if (obj instanceof ResNotice) {
                        creator = ((ResNotice) obj).getCreaterName();
                    }

                    // The builder is reused per item: "title creator" is uppercased and searched
                    // for the uppercased keyword. Title "Java Basics" with creator "Team A" gives
                    // "JAVA BASICS TEAM A", which keyword "basics" matches. Items with neither
                    // field are skipped.
                    builder.delete(0, builder.length());
                    if (!StringUtils.isEmpty(title)) {
                        builder.append(title);
                    }
                    if (!StringUtils.isEmpty(creator)) {
                        builder.append(" " + creator);
                    }
                    builder.replace(0, builder.length(), builder.toString().toUpperCase());
                    if (builder.length() > 0) {
                        if (builder.indexOf(upperKeywordCopy) != -1) {
                            output.add(res);
                        }
                    }
                }
                // Results are applied on the handler's thread; if the keyword changed after the
                // worker's last check, the search runs again with the new text.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        resources.clear();
                        resources.addAll(output);
                        adapter.notifyDataSetChanged();
                        if (resources.isEmpty()) {
                            messageView.setText(R.string.search_none);
                            messageView.setVisibility(View.VISIBLE);
                        } else {
                            messageView.setVisibility(View.GONE);
                        }
                        updateFooterState();
                        searching = false;

                        if (!StringUtils.isEqual(keywordCopy, keyword)) {
                            search(keyword);
                        }
                    }
                });
            }
        }).start();
    }

    // 资源菜单项
    private SwipeMenuItem createMenuItem(String title, int color) {
        // The item width is the title measured at 16sp with the shared paint plus 24dp of padding;
        // the text size is set before measureText so the width matches the drawn text.
        paint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        int width = (int) paint.measureText(title) + DensityUtils.dp2px(getContext(), 24);
        return new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Subtraction puts larger topsign values first, e.g. topsign 1 before topsign 0.
     */
    private Comparator<Resource> topSignComparator = new Comparator<Resource>() {
        @Override
        public int compare(Resource r1, Resource r2) {
            return compareTopSign(r1, r2);
        }

        public int compareTopSign(Resource r1, Resource r2) {
            return r2.getTopsign() - r1.getTopsign();
        }
    };

    private ResourceManager.ChangeObserver changeObserver = new ResourceManager.ChangeObserver() {
        @Override
        public void onStart() {
        }

        // Each finished refresh is redrawn: search mode rebuilds the snapshot and repeats the
        // current keyword, folder mode reloads the folder node.
        @Override
        public void onEnd() {
            if (isFinishing()) {
                return;
            }
            if (isSearchMode()) {
                collectAllResources();
                search(keyword);
            } else {
                showFolder(folder);
                // Only the root starts a sync, and only when none is running and none has succeeded yet
                // (the sync's own refresh ends here again).
                if (isRootFolder() && !ResourceManager.getInstanceForAccount(getContext()).isSyncing()
                        && !ResourceManager.getInstanceForAccount(getContext()).isLoaded()) {
                    ResourceManager.getInstanceForAccount(getContext()).syncWithCallback(getContext(), statusCallback);
                }
            }
        }
    };

    /**
     * Failure matters only when the folder has nothing to show: a toast and a reload view whose
     * click retries the sync with this same callback.
     */
    private ResourceManager.StatusCallback statusCallback = new ResourceManager.StatusCallback() {
        @Override
        public void onStart() {
            reloadView.setVisibility(View.GONE);
        }

        @Override
        public void onResult(boolean status, String desc) {
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (!status && (folder.getSubResource() == null || folder.getSubResource().isEmpty())) {
                ToastUtils2.showShortToast(getContext(), desc);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ResourceManager.getInstanceForAccount(getContext()).syncWithCallback(getContext(), statusCallback);
                    }
                });
            }
        }
    };

    // 侧滑菜单
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        // Menus depend on the adapter's view type: 29 and 30 get four items, 416, 672, 448 and 704
        // three, other types none. 29, 416 and 672 offer stick while 30, 448 and 704 offer
        // cancel-stick. The item order must match the positions handled in itemMenuClickListener.
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            int viewType = adapter.getItemViewType(position);
            if (viewType == 29) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));

            } else if (viewType == 30) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_delete), getResources().getColor(R.color.common_delete)));

            } else if (viewType == 416) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.common_delete)));

            } else if (viewType == 672) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.common_delete)));

            } else if (viewType == 448) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete), getResources().getColor(R.color.common_delete)));

            } else if (viewType == 704) {
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_cancel_stick), getResources().getColor(R.color.common_stick)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.common_move), getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(createMenuItem(getString(R.string.delete_resource), getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * Shared by createMenuItem to measure item titles.
     */
    private Paint paint = new Paint();

    // 点击资源后打开资源
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        // Fast repeat taps are dropped. Resource view types, 2048 included, either open a folder
        // or go to ResourceOpener; 4096 and 8192 rows are shared data and talents.
        @Override
        public void onItemClick(View view, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource;
            int viewType = adapter.getItemViewType(adapterPosition);
            if (viewType == 29 || viewType == 30 || viewType == 416
                    || viewType == 672 || viewType == 448 || viewType == 704
                    || viewType == 2048) {
                resource = (Resource) adapter.getItem(adapterPosition);
                // Resources in the folder catalog are folders: search mode opens a new activity,
                // folder mode pushes a new fragment for that key onto the parent hub and logs an
                // analytics event.
                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    if (isSearchMode()) {
                        openFolderActivity(resource.getKey());
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString(ARG_FOLDER_KEY, resource.getKey());
                        ResourceListFragment fragment = newInstance(bundle);
                        getParentHub().addFragment(fragment);
                        MobclickAgent.onEvent(getContext(), "openFolder");
                    }
                } else {
                    resourceOpener.openResource(getContext(), ResourceListFragment.this, resource);
                }

            } else if (viewType == 4096) {
                SharedData data = (SharedData) adapter.getItem(adapterPosition);

                openSharedData(data);
            } else if (viewType == 8192) {
                TalentData data = (TalentData) adapter.getItem(adapterPosition);
                openTalent(data);
            }
        }
    };

    // 点击左滑菜单
    private OnItemMenuClickListener itemMenuClickListener = new OnItemMenuClickListener() {
        // Positions mirror swipeMenuCreator: 0 toggles stick, 1 moves, and the last position
        // deletes, with 2 meaning edit only for the four-item types 29 and 30. Delete leaves the
        // menu open because the dialog buttons close it.
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            Resource resource;
            int viewType = adapter.getItemViewType(adapterPosition);
            int menuPosition = menuBridge.getPosition();
            if (viewType == 29) {
                resource = (Resource) adapter.getItem(adapterPosition);
                if (menuPosition == 0) {
                    toggleStick(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    editFolder(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 3) {
                    confirmDelete(menuBridge, resource);
                }
            } else if (viewType == 30) {
                resource = (Resource) adapter.getItem(adapterPosition);
                if (menuPosition == 0) {
                    toggleStick(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    editFolder(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 3) {
                    confirmDelete(menuBridge, resource);
                }
            } else if (viewType == 416 || viewType == 672) {
                resource = (Resource) adapter.getItem(adapterPosition);
                if (menuPosition == 0) {
                    toggleStick(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    confirmDelete(menuBridge, resource);
                }
            } else if (viewType == 448 || viewType == 704) {
                resource = (Resource) adapter.getItem(adapterPosition);
                if (menuPosition == 0) {
                    toggleStick(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 1) {
                    moveResource(resource);
                    menuBridge.closeMenu();
                } else if (menuPosition == 2) {
                    confirmDelete(menuBridge, resource);
                }
            }
        }
    };

    // 列表项操作回调
    private ResourceAdapter.AdapterListener adapterListener = new ResourceAdapter.AdapterListener() {
        // Callbacks the adapter raises from inside its rows; each passes on to a fragment method.
        @Override
        public void onBatchEdit(Resource resource) {
            batchEdit();
        }

        @Override
        public void onTagClick(Resource resource) {  // 点击资源的标签
            // Without a key there is no resource id to put into the related-resources page URL.
            if (StringUtils.isEmpty(resource.getKey())) {
                return;
            }

            // For catalog "100000001" the title is the app name; for RSS contents it is the
            // channel name.
            String key = resource.getKey();
            String title = "";
            if (resource.getContents() instanceof AppInfo) {
                AppInfo type = (AppInfo) resource.getContents();
                // For catalog "100000001" a key longer than five characters loses its first five.
                if (StringUtils.isEqual(type.getCataId(), "100000001")) {
                    if (key.length() > 5) {
                        key = key.substring(5);
                    }
                }
                title = type.getName();
            } else if (resource.getContents() instanceof RssChannelInfo) {
                title = ((RssChannelInfo) resource.getContents()).getChannel();
            }
            // The key and catalog id are put into the related-resources page URL, opened in
            // WebAppCommonViewer with client tool mode 2.
            String url = String.format("http://circle.example/circlemarket/relative?resourceId=%s&cataid=%s", key, resource.getCataid());
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(url);
            if (!StringUtils.isEmpty(title)) {
                params.setTitle(title);
            }
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        @Override
        public void onOpenFolder(Resource resource) {
            openFolderActivity(resource.getKey());
        }

        // The shared-data tab, index 1, continues from its last page so existing rows stay; the
        // other tabs reload and replace their rows.
        @Override
        public void onTabChanged() {
            if (adapter.getSelectedTab() == 1) {
                loadTabData(false);
            } else {
                loadTabData(true);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onOpenSubscriptionCenter() {
            openSubjectMarket();
        }

        // Linear scan of the cache; 0 until the count request for that key has returned.
        @Override
        public int getSubscribeCount(Resource resource) {
            for (RecommendSubscripData data : subscribeCounts) {
                if (StringUtils.isEqual(resource.getKey(), data.getMooc_courseId())) {
                    return data.getSubCount();
                }
            }
            return 0;
        }

        // Same lookup by puid for follower counts, 0 when not cached yet.
        @Override
        public int getFollowerCount(TalentData data) {
            for (SubscribePublicCnt cnt : publicCounts) {
                if (StringUtils.isEqual(data.getPuid(), cnt.getPuid())) {
                    return cnt.getCnt();
                }
            }
            return 0;
        }

        @Override
        public void onSaveToFolder(Resource resource) {
            saveToFolder(resource);
        }

        @Override
        public void onDelete(Resource resource) {
            deleteResource(resource);
        }
    };

    // 分页状态
    private int[] recommendPages = new int[] {};
    /**
     * Recommend and talent paging use arrays with one slot per server page, set to 1 once that
     * page is loaded; an empty array means the page count is not known yet. Shared data pages in
     * order instead, keeping the last page number and the derived page total.
     */
    private int sharedDataPage;
    private int sharedDataPageCount;
    private int[] talentPages = new int[] {};

    // 网络请求监听
    private DataLoader.OnCompleteListener completeListener = new DataLoader.OnCompleteListener() {
        // Parses the raw response for each loader id before onLoadFinished; the parsers set the
        // Result's status and data that the on...Loaded handlers read.
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_RECOMMEND_RESOURCE:
                    parseRecommendResources(result);
                    break;
                case LOADER_SHARED_DATA:// 我的订阅
                    DataParser.parseList(context, result, SharedData.class);
                    break;
                case LOADER_TALENT: // 我的关注
                    DataParser.parseList(context, result, TalentData.class);
                    break;
                case LOADER_SUBSCRIBE_COUNT: // 推荐订阅
                    DataParser.parseArray(context, result, RecommendSubscripData.class);
                    break;
                case LOADER_PUBLIC_COUNT:
                    parsePublicCounts(result);
                    break;
            }
        }
    };

    /**
     * Only some types are handled, compared by their string form. Types "100000001" and
     * "100000006" open the detail URL in a web viewer. For "100000004", sources 0 and 2 go through
     * an account check, then authorization and authority 1 before BookDetailActivity opens with
     * type 6; sources for which Book.isFromShuCheng returns true open OpdsBookDetailActivity by
     * book uid.
     */
    private void openSharedData(final SharedData data) {
        if (StringUtils.isEqual("" + data.getType(), "100000001") || StringUtils.isEqual("" + data.getType(), "100000006")) {
            Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(2);
            params.setUrl(data.getInterfdetailurl());
            params.setTitle(data.getTitle());
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        } else if (StringUtils.isEqual("" + data.getType(), "100000004")) {
            int source = data.getSource();
            if (source == 0 || source == 2) {
                AccountManager.getInstance().checkAccount(this, new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        if (AccountManager.getInstance().isAuthorized()) {
                            if (AccountManager.getInstance().hasAuthority(1)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 6);
                                bundle.putString("detailUrl", data.getInterfdetailurl());
                                Intent intent = new Intent(getContext(), BookDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            } else {
                                // Without authority 1 the same detail screen opens only after
                                // requestAuthority's dialog is dismissed.
                                AccountManager.getInstance().requestAuthority(1, ResourceListFragment.this, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("type", 6);
                                        bundle.putString("detailUrl", data.getInterfdetailurl());
                                        Intent intent = new Intent(getContext(), BookDetailActivity.class);
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            AccountManager.getInstance().showUnauthorizedTip();
                        }
                    }
                });
            } else if (Book.isFromShuCheng(source)) {
                Intent intent = new Intent(getContext(), OpdsBookDetailActivity.class);
                intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_ID, data.getBookuid());
                startActivity(intent);
            }
        }
    }

    /**
     * Hosts TalentFragment by class name in a container activity; the fragment's arguments travel
     * as the "data" bundle.
     */
    private void openTalent(TalentData data) {
        Intent intent = new Intent(getContext(), ContainerFragmentActivity.class);
        intent.putExtra("class", TalentFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", data.getName());
        bundle.putParcelable("talentData", data);
        bundle.putString("puid", data.getPuid());
        bundle.putString("uid", data.getTid());
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The new topsign is 1 when it is 0 now and 0 for any other value; only a failure is reported,
     * through a toast.
     */
    private void toggleStick(final Resource resource) {
        resourceCollector.collect(getContext(),
                resource.getOwner(),
                resource,
                resource.getTopsign() == 0 ? 1 : 0,
                new ResourceCollector.CollectListener() {
                    @Override
                    public void onStart(String type, Resource resource, int topsign) {
                    }

                    @Override
                    public void onComplete(boolean status, String desc, String url, Resource resource, int topsign) {
                        if (isFinishing()) {
                            return;
                        }
                        if (!status) {
                            ToastUtils2.showShortToast(getContext(), desc);
                        }
                    }
                });
    }

    /**
     * The chooser receives a copy carrying only catalog id and key, and starts at the resource's
     * parent when known, else at the current folder. The chosen folder and the original resource
     * go to moveResourceTo; the listener's parameter hides the folder field.
     */
    private void moveResource(final Resource resource) {
        Resource cpyResource = new Resource();
        cpyResource.setCataid(resource.getCataid());
        cpyResource.setKey(resource.getKey());

        ArrayList<Resource> input = new ArrayList<>();
        input.add(cpyResource);

        String startKey = folder.getKey();
        if (resource.getParent() != null) {
            startKey = resource.getParent().getKey();
        }

        ResourceFolderChooser.start(getActivity(),
                startKey,
                input,
                new ResourceFolderChooser.OnResourceChosenListener() {
                    @Override
                    public void onResourceChosen(Resource folder) {
                        moveResourceTo(resource, folder);
                    }
                });
    }

    /**
     * The server message is shown whether the move worked or not.
     */
    private void moveResourceTo(Resource resource, Resource folder) {
        resourceCollector.move(getActivity(), resource, folder, new ResourceManager.SyncCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils2.showShortToast(getContext(), result.getMessage());
            }
        });
    }

    /**
     * Row delete from the adapter has no swipe menu, hence the null bridge.
     */
    private void deleteResource(Resource resource) {
        confirmDelete(null, resource);
    }

    /**
     * Folders go to the folder path, which counts contents first. Other items get a dialog whose
     * hint changes for catalog "100000001" when the item's author puid equals the current
     * account's puid. Both buttons close the swipe menu when there is one.
     */
    private void confirmDelete(final SwipeMenuBridge menuBridge, final Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            confirmDeleteFolder(menuBridge, resource);
        } else {
            final ConfirmDialog dialog = new ConfirmDialog(getContext());
            String delHint = getString(R.string.something_delete_resource);
            if (StringUtils.isEqual(resource.getCataid(), "100000001") &&
                    StringUtils.isEqual(ResourceHelper.getAuthorPuid(resource.getContent()), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                delHint = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
            }

            dialog.setMessage(delHint);
            dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                }
            });
            dialog.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                    removeResource(resource);
                }
            });
            dialog.show();

        }
    }

    /**
     * Status 1 shows a fixed success toast; any other status shows the server message.
     */
    private void removeResource(final Resource resource) {
        ResourceCollector2.removeResource(getActivity(), resource, new ResourceCollector2.ActionCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Result result) {
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    ToastUtils2.showToast(getContext(), "操作成功");
                } else {
                    ToastUtils2.showToast(getContext(), result.getMessage());
                }
            }
        });
    }

    /**
     * Asks only when the folder holds files, with the count in the message, e.g. 3 files give a
     * prompt mentioning 3; an empty folder is removed at once without a dialog.
     */
    public void confirmDeleteFolder(final SwipeMenuBridge menuBridge, final Resource resource) {
        int totalFiles = ResourceManager.countFiles(resource);
        if (totalFiles > 0) {
            final ConfirmDialog dialog = new ConfirmDialog(getContext());
            dialog.setMessage("该文件夹有" + totalFiles + "个收藏，是否全部删除？");
            dialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialog.dismiss();
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                }
            });
            dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (menuBridge != null) {
                        menuBridge.closeMenu();
                    }
                    removeResource(resource);
                }
            });
            dialog.show();

        } else {
            if (menuBridge != null) {
                menuBridge.closeMenu();
            }
            removeResource(resource);
        }
    }

    /**
     * The chooser opens with no start folder or input; the picked folder receives the resource
     * through ResourceCollector2.
     */
    private void saveToFolder(final Resource resource) {
        ResourceFolderChooser.start(getActivity(), new ResourceFolderChooser.OnResourceChosenListener() {
            @Override
            public void onResourceChosen(Resource folder) {
                ResourceCollector2.saveResourceToFolder(getActivity(), folder, resource, new ResourceCollector2.ActionCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(Result result) {
                        if (isFinishing()) {
                            return;
                        }
                        ToastUtils2.showShortToast(getActivity(), result.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Only folder-catalog items open the editor; the edit item of other rows does nothing.
     */
    private void editFolder(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            ResourceFolderEditorActivity.editFolder(getContext(), resource.getKey());
        }
    }

    /**
     * On reload the footer's has-more state is reset first: for tab 1 it comes from the known page
     * counts, so with nothing loaded yet (0 >= 0) it starts closed until page 1 returns; other
     * tabs start open. Then the loader for the selected tab, 0, 1 or 2, is started.
     */
    private void loadTabData(boolean reload) {
        int rvType = adapter.getSelectedTab();
        if (reload) {
            if (rvType == 1) {
                if (sharedDataPage >= sharedDataPageCount) {
                    loadMoreFooter.loadFinish(false, false);
                } else {
                    loadMoreFooter.loadFinish(false, true);
                }
            } else {
                loadMoreFooter.loadFinish(false, true);
            }
        }
        loadMoreFooter.showLoading();

        if (rvType == 0) {
            loadRecommendResources(reload);
        } else if (rvType == 1) {
            loadSharedData(reload);
        } else if (rvType == 2) {
            loadTalents(reload);
        }
    }

    /**
     * An empty array counts as not loaded so the first request goes out; otherwise true only when
     * every slot is 1, e.g. [1, 0, 1] gives false.
     */
    private boolean isAllLoaded(int[] pageArr) {
        if (pageArr.length == 0) {
            return false;
        }
        for (int i = 0; i < pageArr.length; ++i) {
            if (pageArr[i] == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pages are fetched in random order. A reload picks any page from 1 to the known page count,
     * and a continue picks a random page still at 0. With [1, 0, 0] the request is page 2 or 3;
     * with no page count known it is page 1.
     */
    private void loadRecommendResources(boolean reload) {
        if (!reload && isAllLoaded(recommendPages)) {
            loadMoreFooter.loadFinish(false, false);
            adapter.notifyDataSetChanged();
            return;
        }

        // The old loader is destroyed first because initLoader with an id that already exists
        // keeps that loader and its arguments.
        getLoaderManager().destroyLoader(LOADER_RECOMMEND_RESOURCE);
        int request = 1;
        if (reload) {
            if (recommendPages.length > 0) {
                request = 1 + (new Random()).nextInt(recommendPages.length); // 乱选
            }
        } else {
            if (isAllLoaded(recommendPages)) {
                reload = true;
            } else {
                if (recommendPages.length > 0) {
                    Random random = new Random();
                    int idx;
                    do {
                        idx = random.nextInt(recommendPages.length);
                    } while (recommendPages[idx] != 0);
                    request = idx + 1;
                }
            }
        }

        // The callback carries reload and the requested page so the result handler knows which
        // slot to mark and whether to replace the rows.
        String url = ApiUrls.getRecommendResourcesUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), request, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_RECOMMEND_RESOURCE, bundle, new ResourceLoaderCallback(reload, request));
    }

    /**
     * Keys are joined with commas, e.g. keys a, b, c give "a,b,c"; any exception is printed and
     * the counts are not requested.
     */
    private void loadSubscribeCounts(List<Resource> resources) {
        try {
            getLoaderManager().destroyLoader(LOADER_SUBSCRIBE_COUNT);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < resources.size(); ++i) {
                Resource res = resources.get(i);
                if (i < resources.size() - 1) {
                    sb.append(res.getKey() + ",");
                } else {
                    sb.append(res.getKey());
                }
            }

            String desc = sb.toString();
            String url = ApiUrls.getSubscribeCountUrl(desc);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_SUBSCRIBE_COUNT, bundle, new ResourceLoaderCallback());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages in order from 1. It stops only once a page total is known and reached: after page 2 of
     * 3, the next request is page 3. A reload asks for page 1 again.
     */
    private void loadSharedData(boolean reload) {
        if (!reload && sharedDataPageCount > 0 && sharedDataPage >= sharedDataPageCount) {
            loadMoreFooter.loadFinish(false, false);
            adapter.notifyDataSetChanged();
            return;
        }
        getLoaderManager().destroyLoader(LOADER_SHARED_DATA);
        Bundle bundle = new Bundle();
        int page = sharedDataPage + 1;
        if (reload) {
            page = 1;
        }
        String url = ApiUrls.getSharedDataUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), page, PAGE_SIZE);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_SHARED_DATA, bundle, new ResourceLoaderCallback(reload, page));
    }

    /**
     * Same random-page scheme as loadRecommendResources, applied to talentPages.
     */
    private void loadTalents(boolean reload) {
        if (!reload && isAllLoaded(talentPages)) {
            loadMoreFooter.loadFinish(false, false);
            adapter.notifyDataSetChanged();
            return;
        }

        getLoaderManager().destroyLoader(LOADER_TALENT);
        Bundle bundle = new Bundle();
        int page = 1;
        if (reload) {
            if (talentPages.length > 0) {
                page = new Random().nextInt(talentPages.length) + 1;
            }
        } else {
            if (isAllLoaded(talentPages)) {
                reload = true;
            } else {
                if (talentPages.length > 0) {
                    Random random = new Random();
                    int idx;
                    do {
                        idx = random.nextInt(talentPages.length);
                    } while (talentPages[idx] != 0);
                    page = idx + 1;
                }
            }
        }
        String url = ApiUrls.getTalentListUrl(page, PAGE_SIZE, 1);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_TALENT, bundle, new ResourceLoaderCallback(reload, page));
    }

    /**
     * The puids are sent as a JSON array string, e.g. ["p1","p2"]; exceptions are printed and the
     * request is skipped.
     */
    private void loadPublicCounts(List<TalentData> datas) {
        try {
            getLoaderManager().destroyLoader(LOADER_PUBLIC_COUNT);
            Bundle bundle = new Bundle();
            JSONArray array = new JSONArray();
            for (int i = 0; i < datas.size(); ++i) {
                array.put(datas.get(i).getPuid());
            }
            String url = ApiUrls.getPublicCountUrl(array.toString());
            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_PUBLIC_COUNT, bundle, new ResourceLoaderCallback());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A "result" of 1 gives status 1 with a ResourcePage; a missing "channelList" becomes an empty
     * list. Any other value gives status 0 with "errorMsg". A parse error is printed and the
     * Result is left as the loader returned it.
     */
    private void parseRecommendResources(Result result) {
        try {
            JSONObject root = new JSONObject(result.getRawData());
            if (root.optInt("result") == 1) {
                result.setStatus(1);
                ResourcePage info = new ResourcePage();
                info.currentPage = root.optInt("cpage");
                info.totalCount = root.optInt("count");
                JSONArray channelList = root.optJSONArray("channelList");
                if (channelList != null) {
                    Gson gson = GsonProvider.getGson();
                    info.resources = gson.fromJson(channelList.toString(), new TypeToken<List<Resource>>(){}.getType());
                }
                if (info.resources == null) {
                    info.resources = new ArrayList<>();
                }
                result.setData(info);
            } else {
                result.setStatus(0);
                result.setMessage(root.optString("errorMsg"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 1 is set only when a "msg" array parses to a non-null list.
     */
    private void parsePublicCounts(Result result) {
        try {
            JSONObject root = new JSONObject(result.getRawData());
            JSONArray msg = root.optJSONArray("msg");
            if (msg != null) {
                Gson gson = GsonProvider.getGson();
                List<SubscribePublicCnt> output = gson.fromJson(msg.toString(), new TypeToken<List<SubscribePublicCnt>>(){}.getType());
                if (output != null) {
                    result.setStatus(1);
                    result.setData(output);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * totalPage is the ceiling of count / PAGE_SIZE; a count of 45 gives 3. A page past that total
     * is handled as a reload sized to the page: count 0 with page 1 gives [1], all loaded. A
     * reload replaces the rows and resets slots; otherwise rows are appended and, for a first
     * result, [0, 1, 0] is built for page 2 of 3. Footer state changes only while tab 0 is still
     * selected, and a failure leaves has-more on so the next scroll retries.
     */
    private void onRecommendResourcesLoaded(boolean reload, int page, Result result) {
        if (result.getStatus() == 1) {
            ResourcePage info = (ResourcePage) result.getData();
            int totalPage = (info.totalCount + PAGE_SIZE - 1) / PAGE_SIZE;
            if (page > totalPage) {
                reload = true;
                totalPage = page;
            }

            if (reload) {
                recommendResources.clear();
                recommendResources.addAll(info.resources);
                recommendPages = new int[totalPage];
                recommendPages[page - 1] = 1;
            } else {
                recommendResources.addAll(info.resources);
                if (recommendPages.length == 0) {    // 表示第一页
                    recommendPages = new int[totalPage];
                }
                recommendPages[page - 1] = 1;
            }

            if (adapter.getSelectedTab() == 0) {    // 选中tab仍然为第一个
                if (isAllLoaded(recommendPages)) {
                    recyclerView.loadMoreFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                }
            }
        } else {
            if (adapter.getSelectedTab() == 0) {    // 选中tab仍然为第一个
                recyclerView.loadMoreFinish(false, true);
            }
        }
        adapter.notifyDataSetChanged();

        // 获取推荐订阅人数
        List<Resource> req = new ArrayList<Resource>();
        for (Resource res : recommendResources) {
            boolean contains = false;
            for (RecommendSubscripData data : subscribeCounts) {
                if (StringUtils.isEqual(res.getKey(), data.getMooc_courseId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                req.add(res);
            }
        }
        if (!req.isEmpty()) {
            loadSubscribeCounts(req);
        }
    }

    /**
     * Counts are appended; the adapter is redrawn only while the recommend tab is shown.
     */
    private void onSubscribeCountsLoaded(Result result) {
        if (result.getStatus() == 1) {
            subscribeCounts.addAll((List<RecommendSubscripData>) result.getData());
            if (adapter.getSelectedTab() == 0) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Here the value from getPageCount is treated as an item total and divided into pages: 45
     * gives 3. A reload clears the rows before adding the page. Footer state changes only while
     * tab 1 is selected.
     */
    private void onSharedDataLoaded(boolean reload, int page, Result result) {
        if (result.getStatus() == 1) {
            if (reload) {
                sharedDataList.clear();
            }
            ListData data = (ListData) result.getData();
            sharedDataPage = page;
            sharedDataPageCount = (data.getPageCount() + PAGE_SIZE - 1) / PAGE_SIZE;
            sharedDataList.addAll(data.getList());
            if (adapter.getSelectedTab() == 1) {
                if (sharedDataPage >= sharedDataPageCount) {
                    recyclerView.loadMoreFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                }
            }
        } else {
            if (adapter.getSelectedTab() == 1) {
                recyclerView.loadMoreFinish(false, true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Same slot handling as recommend resources, except getPageCount is used directly as the
     * number of pages. Afterwards follower counts are requested for talents not yet cached.
     */
    private void onTalentsLoaded(boolean reload, int page, Result result) { // for 我的关注
        if (result.getStatus() == 1) {
            ListData data = (ListData) result.getData();
            int totalPage = data.getPageCount();
            if (page > totalPage) {
                reload = true;
                totalPage = page;
            }

            if (reload) {
                talents.clear();
                talents.addAll((List<TalentData>) data.getList());
                talentPages = new int[totalPage];
                talentPages[page - 1] = 1;
            } else {
                talents.addAll((List<TalentData>) data.getList());
                if (talentPages.length == 0) {    // 表示第一页
                    talentPages = new int[totalPage];
                }
                talentPages[page - 1] = 1;
            }
            if (adapter.getSelectedTab() == 2) {
                if (isAllLoaded(talentPages)) {
                    recyclerView.loadMoreFinish(false, false);
                } else {
                    recyclerView.loadMoreFinish(false, true);
                }
            }
        } else {
            if (adapter.getSelectedTab() == 2) {
                recyclerView.loadMoreFinish(false, true);
            }
        }
        adapter.notifyDataSetChanged();

        // 推荐关注人数
        List<TalentData> req = new ArrayList<>();
        for (TalentData td : talents) {
            boolean contains = false;
            for (SubscribePublicCnt cnt : publicCounts) {
                if (StringUtils.isEqual(td.getPuid(), cnt.getPuid())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                req.add(td);
            }
        }

        if (!req.isEmpty()) {
            loadPublicCounts(req);
        }
    }

    /**
     * Counts are appended; the adapter is redrawn only while the talent tab is shown.
     */
    private void onPublicCountsLoaded(Result result) {
        if (result.getStatus() == 1) {
            publicCounts.addAll((List<SubscribePublicCnt>) result.getData());
            if (adapter.getSelectedTab() == 2) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stops the manager from calling changeObserver after this view is gone, pairing with the
     * registration in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ResourceManager.getInstanceForAccount(getContext()).removeObserver(changeObserver);
    }

    /**
     * Holds the parsed page that parseRecommendResources stores as the Result data for
     * onRecommendResourcesLoaded.
     */
    static class ResourcePage {
        int currentPage;
        int totalCount;
        List<Resource> resources;
    }

    /**
     * One instance per request: paged loaders get reload and page, count loaders use the
     * no-argument form. Every known id builds a DataLoader from the bundle's "apiUrl" with
     * completeListener attached; any other id gets a null loader.
     */
    private class ResourceLoaderCallback implements LoaderManager.LoaderCallbacks {
        boolean reload;
        int page;
        MultipartEntity entity;

        ResourceLoaderCallback() {
        }

        ResourceLoaderCallback(boolean reload, int page) {
            this.reload = reload;
            this.page = page;
        }

        ResourceLoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            Loader loader = null;
            switch (id) {
                case LOADER_RECOMMEND_RESOURCE:
                case LOADER_SHARED_DATA:
                case LOADER_TALENT:
                case LOADER_SUBSCRIBE_COUNT:
                case LOADER_PUBLIC_COUNT:
                    DataLoader l = new DataLoader(getContext(), args);
                    l.setOnCompleteListener(completeListener);
                    loader = l;
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            deliverResult(loader, (Result) result);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        /**
         * Destroying the loader before dispatch makes the next initLoader for that id start a
         * fresh request instead of reusing this one's result; the result then goes to the handler
         * for its id.
         */
        public void deliverResult(Loader loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_RECOMMEND_RESOURCE:
                    onRecommendResourcesLoaded(reload, page, result);
                    break;
                case LOADER_SHARED_DATA:
                    onSharedDataLoaded(reload, page, result);
                    break;
                case LOADER_TALENT:
                    onTalentsLoaded(reload, page, result);
                    break;
                case LOADER_SUBSCRIBE_COUNT:
                    onSubscribeCountsLoaded(result);
                    break;
                case LOADER_PUBLIC_COUNT:
                    onPublicCountsLoaded(result);
                    break;
            }
        }
    }
}
