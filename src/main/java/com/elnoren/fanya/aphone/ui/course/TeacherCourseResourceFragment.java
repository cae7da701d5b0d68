/*
 * Shows a teacher's course resources as a paged, pull-to-refresh swipe list with per-row actions
 * (forward, move, rename, delete) and menus for adding resources, batch editing and creating
 * folders. Every request goes the same way: loadFirstPage, refresh, reload, deleteResource or
 * uploadToPpt put an "apiUrl" into a Bundle and start a LoaderManager loader.
 * ResourceLoaderCallbacks builds a DataLoader whose shared completion listener parses the response
 * by loader id. handleLoadResult then dispatches it and updates the adapter, the load-more footer
 * and the empty view. The resources list is shared by the adapter, the click and swipe handlers
 * and the batch-edit screen. In preparation mode with select mode, rows become checkable and the
 * right button returns ResourceSelector's picks to the calling activity.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.ui.ClassPPTActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.OptionsPopupWindow;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.JsMediaSelector;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.fanya.aphone.ResourceSelector;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.PullToRefreshBaseView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AttachmentHelper.DoneListener so that the helper's onDone callback, fired once an
 * added attachment is finished, reloads the list through refresh().
 */
@NBSInstrumented
public class TeacherCourseResourceFragment extends BaseFragment implements AttachmentHelper.DoneListener {
    /**
     * Log tag used by every Log.e call in the catch blocks below.
     */
    private static final String TAG = "ae";

    /**
     * Page size for list requests: the preparation URL sends it explicitly, and lastLoadCount is
     * compared with it. A page of exactly 20 rows means another page may exist; for example 13
     * rows marks the end of the list.
     */
    private static final int PAGE_SIZE = 20;


    /**
     * Request codes that onActivityResult sorts on: rename, move, batch edit and new folder
     * refresh on RESULT_OK, forward shows a toast, and select-folder passes its result up. Any
     * other code goes to the AttachmentHelper.
     */
    private static final int REQUEST_RENAME = 2;
    private static final int REQUEST_MOVE = 3;
    private static final int REQUEST_FORWARD = 4;
    private static final int REQUEST_BATCH_EDIT = 5;
    private static final int REQUEST_NEW_FOLDER = 6;
    public static final  int REQUEST_SELECT_FOLDER = 0x9002;

    /**
     * Loader ids. handleLoadResult switches on them, and each loader is destroyed before or after
     * use so that a later initLoader with the same id builds a fresh loader with new arguments.
     */
    private static final int LOADER_LIST = 0;
    private static final int LOADER_DELETE = 1;
    private static final int LOADER_UPLOAD_PPT = 0x4300;

    /**
     * Action sent after each successful delete. Every fragment instance with a registered
     * resourceChangeReceiver, this one included, refreshes on it.
     */
    public static final String ACTION_RESOURCE_CHANGE = "com.elnoren.teachercourse.resource.change";
    private View rootView;

    private String title;
    private String courseId;
    private String rootId;
    private String courseName;
    /**
     * Keyword passed to dataListUrl. reload replaces it; the preparation-mode URL ignores it and
     * sends an empty keyword.
     */
    private String searchKey;
    private boolean showToolBar;
    private boolean showSearchBar;
    private boolean showQuoteButton;
    /**
     * Affects which search bar, title bar and empty text are shown. reload forces it to true.
     */
    private boolean searchMode;
    /**
     * True while a page-1 reload is in flight. refresh returns early while it is set,
     * handleListResult clears the list before appending, and handleLoadResult resets it.
     */
    private boolean refreshing;
    /**
     * Stops loadMoreIfNeeded from starting a second page request before the current one finishes;
     * handleLoadResult clears it.
     */
    private boolean loadingMore;
    /**
     * Written by the LOADER_DELETE branch of loadCompleteListener; it only decides whether the
     * change broadcast is sent.
     */
    private boolean deleteSuccess;
    /**
     * Cleared by reload. updateEmptyView uses it so that FolderChildListActivity shows the
     * no-search-result text only after a keyword reload, not on the first load.
     */
    private boolean isInitialLoad = true;

    /**
     * Last parsed page. It is replaced on each successful list load and appended to resources.
     */
    private List<Resource> newResources = new ArrayList<>();
    /**
     * Local list of checked rows, kept next to the global ResourceSelector. Check state shown in
     * rows is read from ResourceSelector, not from this list.
     */
    private List<Resource> selectedResources = new ArrayList<>();

    private RelativeLayout titleBar;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private TextView emptyText;
    private ImageView emptyImage;
    /**
     * Adapter position recorded when delete is chosen from a swipe menu. handleDeleteResult
     * removes that index only if it is still smaller than resources.size().
     */
    private int pendingDeletePosition;
    private int pendingMovePosition;

    /**
     * Cached in onAttach. The attach menu and updateTitleBar read it instead of calling
     * getActivity().
     */
    private Activity activity;
    /**
     * Created in initViews with the course and folder ids. It handles attach-menu options,
     * unmatched activity results and saved state, and calls back onDone.
     */
    private AttachmentHelper presenter;
    private JsMediaSelector jsProtocol;

    private OptionsPopupWindow attachMenu;


    private SwipeRecyclerView resourceList;
    private CourseResourceDataAdapter adapter;
    private PullToRefreshBaseView refreshView;
    private LoadMoreFooter loadMoreFooter;
    private StiffSearchBar searchBar;

    /**
     * Backing list handed to the adapter by reference, so adding, removing or clearing here
     * followed by notifyDataSetChanged changes what is shown. Click and menu positions index this
     * list directly.
     */
    private List<Resource> resources =  new ArrayList<>();
    private ResourceCountListener resourceCountListener;

    // 资源点击处理器
    private ResourceOpener resourceClickHandler = new ResourceOpener();

    /**
     * Non-zero means mapping course: swipe menus and the right button are hidden and the empty
     * text is left unchanged. Only the first newInstance sets it; the second leaves the default 0.
     */
    private int mappingCourse;

    /**
     * One-based page number. refresh and reload reset it to 1, and loadMoreIfNeeded increments it
     * before calling loadFirstPage.
     */
    private int pageIndex = 1;
    /**
     * Size of the last non-empty list page. The list branch of loadCompleteListener resets it to 0
     * before parsing, so an empty or failed page leaves it at 0 and ends paging.
     */
    private int lastLoadCount;

    /**
     * MODE_DEFAULT (0) is the start value of both viewMode and selectMode. selectMode is compared
     * with MODE_SELECT, and viewMode with MODE_PREPARATION (1).
     */
    public  static final int MODE_DEFAULT = 0;
    public  static final int MODE_NORMAL = 0x9000;
    public  static final int MODE_SELECT = 0x9001;


    /**
     * Read on demand by isPreparationMode and passed to child folders as "just_show", so a child
     * list opens in the same mode.
     */
    private int viewMode = MODE_DEFAULT;
    /**
     * Applied to the adapter in initViews through setMultiSelectMode, and passed on to child
     * folders.
     */
    private int selectMode = MODE_DEFAULT;

    public static final int MODE_PREPARATION = 1;

    /**
     * Factory for a mapping-course list. It leaves out the toolbar, search-bar and quote-button
     * flags, so onCreate falls back to toolbar and search bar shown and quote button hidden.
     */
    public static TeacherCourseResourceFragment newInstance(
            String title,
            String courseId,
            String courseName,
            String rootId,
            String searchKey,
            int pageIndex,
            boolean searchMode,
            int mappingCourse
    ) {
        TeacherCourseResourceFragment fragment = new TeacherCourseResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("pageIndex", pageIndex);
        bundle.putString("courseId", courseId);
        bundle.putString("courseName", courseName);
        bundle.putString("searchKey", searchKey);
        bundle.putBoolean("isSearch", searchMode);
        bundle.putString("rootId", rootId);
        bundle.putInt("mappingCourse", mappingCourse);
        fragment.setArguments(bundle);
        return fragment;
    }



    /**
     * Factory that sets the toolbar, search-bar and quote-button flags. It stores no
     * mappingCourse, so onCreate reads 0 and the list behaves as a normal course.
     */
    public static TeacherCourseResourceFragment newInstance(
            String title,
            String courseId,
            String courseName,
            String rootId,
            String searchKey,
            int pageIndex,
            boolean searchMode,
            boolean showToolBar,
            boolean showSearchBar,
            boolean showQuoteButton) {
        TeacherCourseResourceFragment fragment = new TeacherCourseResourceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putInt("pageIndex", pageIndex);
        bundle.putString("courseId", courseId);
        bundle.putString("courseName", courseName);
        bundle.putString("searchKey", searchKey);
        bundle.putBoolean("isSearch", searchMode);
        bundle.putString("rootId", rootId);
        bundle.putBoolean("showToolBar", showToolBar);
        bundle.putBoolean("showSearchBar", showSearchBar);
        bundle.putBoolean("showQuoteButton", showQuoteButton);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Registers the change receiver here; onDestroy unregisters it, so it stays live between the
     * two, even while the view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        registerResourceChangeReceiver();
    }

    /**
     * Copies the factory arguments into fields before onCreateView uses them. Absent booleans get
     * the defaults below, and "isSearch" falls back to the current searchMode, which is false.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            pageIndex = args.getInt("pageIndex");
            courseId = args.getString("courseId");
            searchKey = args.getString("searchKey");
            courseName = args.getString("courseName");
            searchMode = args.getBoolean("isSearch", searchMode);
            rootId = args.getString("rootId");
            title = args.getString("title");
            showToolBar = args.getBoolean("showToolBar", true);
            showSearchBar = args.getBoolean("showSearchBar", true);
            showQuoteButton = args.getBoolean("showQuoteButton", false);
            mappingCourse = args.getInt("mappingCourse", 0);
        }
    }

    /**
     * Caches the host activity for code that runs while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Order matters: initViews creates the presenter, restoreState then needs it, and
     * loadFirstPage starts the first list request with the arguments read in onCreate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.teacher_course_data_resource_fragment, container, false);
        initViews(rootView);
        presenter.restoreState(savedInstanceState);
        loadFirstPage();
        return rootView;
    }

    /**
     * The null check covers the case where the view, and with it the presenter, was never created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (presenter != null) {
            presenter.saveState(outState);
        }
    }

    /**
     * Wires the title bar, empty view, search header, swipe list, adapter, scroll and refresh
     * listeners. The presenter is built first because the attach and activity-result paths depend
     * on it.
     */
    private void initViews(View rootView) {
        presenter = new AttachmentHelper(this, courseId, rootId);
        presenter.setDoneListener(this);
        jsProtocol = new JsMediaSelector();
        titleBar = (RelativeLayout) rootView.findViewById(R.id.titleBar);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        emptyText = (TextView) rootView.findViewById(R.id.noDataTv);
        emptyImage = (ImageView) rootView.findViewById(R.id.ivEmpty);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(rightClickListener);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The left title button behaves like the system back key of the host activity.
                getActivity().onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.topiclist_item_material);
        }


        // Shown here for now; updateTitleBar and updateRightButton may hide it again depending on
        // mode.
        rightButton.setVisibility(View.VISIBLE);

        // Tapping the empty-state text, whose add phrase is coloured by buildEmptyText, opens the
        // same attach menu as the action menu's add item.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showAttachMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The search bar is added as a list header rather than placed in the layout, so it scrolls
        // with the rows; tapping it opens a separate search screen.
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openSearch();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        resourceList = (SwipeRecyclerView) rootView.findViewById(R.id.resourceList);
        refreshView = (PullToRefreshBaseView) rootView.findViewById(R.id.pull_refresh);
        resourceList.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadMoreFooter = new LoadMoreFooter(getActivity());
        // Starts hidden; loadMoreIfNeeded shows it only once the content is longer than one
        // screen.
        loadMoreFooter.hideFooter();
        resourceList.addHeaderView(searchBar);
        updateSearchBar();
        updateTitleBar();


        // The footer is both the list footer and the load-more view. Next pages are requested by
        // loadMoreIfNeeded from the scroll listener.
        resourceList.addFooterView(loadMoreFooter);
        resourceList.setLoadMoreView(loadMoreFooter);
        resourceList.setAutoLoadMore(true);
        loadMoreFooter.setLoadMoreListener(loadMoreListener);
        resourceList.setSwipeMenuCreator(swipeMenuCreator);
        resourceList.setOnItemMenuClickListener(itemMenuClickListener);
        resourceList.setOnItemClickListener(itemClickListener);
        // The adapter receives the shared resources list.
        adapter = new CourseResourceDataAdapter(getActivity(), resources);
        adapter.setFlag(true);
        // Applies a selectMode set through setSelectMode before the view existed, since that
        // setter only stores the field.
        setMultiSelectMode(selectMode);
        resourceList.setAdapter(adapter);
        // Check state is decided by isSelected against ResourceSelector, so a row checked in
        // another list instance shows as checked here too.
        adapter.setListener(new CourseResourceDataAdapter.SelectionListener() {
            @Override
            public void onResourceClick(Resource resource) {
                // 打开对应的source
                openRelativeResource(resource);
            }

            @Override
            public boolean isResourceChecked(Resource resource) {
                return isSelected(resource);
            }

            // Checking adds the row to the local list, and unchecking removes it by key. In both
            // cases ResourceSelector is updated and the right button's count is redrawn.
            @Override
            public void onResourceChecked(boolean checked, Resource resource) {
                if (checked) {
                    selectedResources.add(resource);
                } else {
                    removeSelected(resource);
                }
                ResourceSelector.updateResource(checked, resource);
                updateRightButton();
            }
        });
        // Each scroll state change may start the next page and re-decide whether pull-to-refresh
        // is allowed.
        resourceList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                loadMoreIfNeeded();
                updateRefreshEnabled();
            }
        });
        // Pull-to-refresh reloads from page 1.
        refreshView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Converts the YunPan contents to a CloudDiskFile1, replaces its name with the resource's
     * display name, and passes the download restriction and canStartClass = 1 to the details
     * screen.
     */
    private void openCloudFile(Resource resource, YunPan yunPan) {
        Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
        Bundle bundle = new Bundle();
        CloudDiskFile1 cloudDiskFile = CloudDiskFileUtils.toCloudDiskFile(yunPan);
        cloudDiskFile.setName(resource.getDataName());
        bundle.putParcelable("cloudFile", cloudDiskFile);
        bundle.putInt("forbidDownload", resource.getForbidDownload());
        bundle.putInt("canStartClass", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Removes the first entry whose key matches, also clearing it in ResourceSelector, then stops.
     * Further entries with the same key stay in the list.
     */
    private void removeSelected(Resource resource) {
        Iterator<Resource> iterator = selectedResources.iterator();
        while (iterator.hasNext()) {
            Resource rce = iterator.next();
            if (StringUtils.isEqual(resource.getKey(), rce.getKey())) {
                iterator.remove();
                ResourceSelector.updateResource(false, rce);
                break;
            }
        }
    }

    /**
     * Compares keys against ResourceSelector's list. A blank or unmatched key gives false.
     */
    private boolean isSelected(Resource resource) {
        List<Resource> resources = ResourceSelector.getResources();
        for (Resource rce : resources) {
            if (StringUtils.isEqual(resource.getKey(), rce.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens a related-content web page built from the key and cataid. A blank key does nothing.
     * AppInfo rows take their title from the app name, and RssChannelInfo rows take it from the
     * channel. For cataId 100000001, key "abcde12345" becomes "12345". Other rows get no explicit
     * title.
     */
    private void openRelativeResource(Resource resource) {
        if (StringUtils.isBlank(resource.getKey())) {
            return;
        }
        String resourceId = resource.getKey();
        String resourceName = "";
        if (resource.getContents() instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resource.getContents();
            // 应用类资源的key带有5个字符的前缀，需要去掉
            if (StringUtils.isEqual(appInfo.getCataId(), "100000001") && resourceId.length() > 5) {
                resourceId = resourceId.substring(5);
            }
            resourceName = appInfo.getName();
        } else if (resource.getContents() instanceof RssChannelInfo) {
            RssChannelInfo rssChannelInfo = (RssChannelInfo) resource.getContents();
            resourceName = rssChannelInfo.getChannel();
        }
        // Both values go into the query string as they are, with no URL encoding.
        String url = String.format("http://circle.example/circlemarket/relative?resourceId=%s&cataid=%s", resourceId, resource.getCataid());
        Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtils.isBlank(resourceName)) {
            params.setTitle(resourceName);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }


    /**
     * Sends a single cloud file for conversion. The file list is serialized to JSON as "pptData"
     * next to courseId and the current account's fid in a multipart body. The old loader is
     * destroyed first because initLoader would otherwise reuse an existing LOADER_UPLOAD_PPT
     * loader and ignore the new entity.
     */
    private void uploadToPpt(YunPan yunPan) {

        try {

            List<CloudDiskFile1> cloudDiskFiles = new ArrayList<>();
            cloudDiskFiles.add(CloudDiskFileUtils.toCloudDiskFile(yunPan));
            getLoaderManager().destroyLoader(LOADER_UPLOAD_PPT);
            Bundle bundle = new Bundle();
            String url = FanyaUrls.createChapterPptUrl();
            MultipartEntity multipartEntity = new MultipartEntity();
            multipartEntity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            Gson gson = GsonProvider.getGson();
            // Both branches produce the same JSON; the instrumented call is taken whenever gson is
            // non-null.
            String pptData = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, cloudDiskFiles) : gson.toJson(cloudDiskFiles);
            multipartEntity.addPart("pptData", new StringBody(pptData, Charset.forName("UTF-8")));
            multipartEntity.addPart("fid", new StringBody(AccountManager.getInstance().getCurrentAccount().getFid(), Charset.forName("UTF-8")));

            bundle.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_UPLOAD_PPT, bundle, new ResourceLoaderCallbacks(multipartEntity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

        }
    }

    /**
     * Hidden when disabled by arguments, or when the list is already inside
     * ResourceDataSearchActivity in search mode; shown otherwise.
     */
    private void updateSearchBar() {
        if (!showSearchBar) {
            searchBar.hide();
        } else if (searchMode && getActivity() instanceof ResourceDataSearchActivity) {

            searchBar.hide();
        } else {
            searchBar.show();
        }
    }

    /**
     * Only the course id is set on the Course passed along; the Parcelable cast selects the
     * Parcelable overload of putExtra.
     */
    private void openClassPpt() {

        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        Course course = new Course();
        course.id = courseId;
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Starts the resource search screen with this list's course, folder and mapping state in
     * teacher mode.
     */
    private void openSearch() {

        Intent intent = new Intent(getActivity(), ResourceDataSearchActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", rootId);
        intent.putExtra("title", title);
        intent.putExtra("courseName", courseName);
        intent.putExtra("isTeacher", true);
        intent.putExtra("searchType", 30);
        intent.putExtra("mappingCourse", mappingCourse);
        startActivity(intent);
    }

    /**
     * Empty titles are ignored. titleView exists only after initViews, so this must run after the
     * view is created.
     */
    public void setTitle(String title) {
        if (StringUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
    }

    /**
     * Opens a child folder with this list's view, select and quote settings so the child behaves
     * the same way. In preparation and select mode it waits for REQUEST_SELECT_FOLDER, and
     * onActivityResult passes an OK result back through this activity and finishes it, so a
     * selection made deep in the tree closes every level.
     */
    private void openFolder(String courseId, String rootId, String title) {

        Intent intent = new Intent(getActivity(), FolderChildListActivity.class);
        intent.putExtra("rootId", rootId);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("teacher", true);
        intent.putExtra("title", title);
        intent.putExtra("just_show", viewMode);
        intent.putExtra("show_quote_button", showQuoteButton);
        intent.putExtra("selectMode", selectMode);
        intent.putExtra("show_quote_button", showQuoteButton);
        intent.putExtra("show_quote_button", showQuoteButton);
        intent.putExtra("mappingCourse", mappingCourse);
        if (isPreparationMode() && isSelectMode()) {

            startActivityForResult(intent, REQUEST_SELECT_FOLDER);
        } else {

            startActivity(intent);
        }
    }

    /**
     * Requests the page in pageIndex, so loadMoreIfNeeded also uses it for later pages.
     * Preparation mode uses courseResourceDataListUrl with an empty keyword and PAGE_SIZE;
     * otherwise dataListUrl with searchKey. The loader is destroyed first so the new URL takes
     * effect.
     */
    private void loadFirstPage() {
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", isPreparationMode() ?
                FanyaUrls.courseResourceDataListUrl(courseId, rootId, "", pageIndex,PAGE_SIZE) :
                FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_LIST, bundle, new ResourceLoaderCallbacks());
    }


    /**
     * Ignored while a refresh is running. It resets to page 1 and sets refreshing so
     * handleListResult clears the old rows before appending. It always builds dataListUrl with the
     * current searchKey.
     */
    public void refresh() {
        if (refreshing) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle bundle = new Bundle();
        refreshing = true;
        loadMoreFooter.hideFooter();
        pageIndex = 1;
        bundle.putString("apiUrl", FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_LIST, bundle, new ResourceLoaderCallbacks());

    }

    /**
     * Builds no swipe items in preparation or mapping-course mode. Otherwise the order is: forward
     * if the view type is not 0, then move, then modify for type 0 or the cloud type, then delete.
     * Type 0 gives move, modify, delete at positions 0 to 2; a cloud row of non-zero type gives
     * forward, move, modify, delete at positions 0 to 3.
     */
    private com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {

        @Override
        public void onCreateMenu(com.yanzhenjie.recyclerview.SwipeMenu leftMenu, com.yanzhenjie.recyclerview.SwipeMenu rightMenu,
                                 int position) {
            if (isPreparationMode()) {
                return;
            }
            int type = adapter.getItemViewType(position);
            boolean isMappingCourse = mappingCourse != 0;
            if (!isMappingCourse) {
                if (type != 0) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.forward_shard), getResources().getColor(R.color.common_stick)));
                }
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_move), getResources().getColor(R.color.common_move)));
                if (type == 0 || type ==
                        CourseResourceDataAdapter.ViewType.TYPE_RESOURCE_CLOUD.ordinal()) {
                    rightMenu.addMenuItem(createMenuItem(getString(R.string.common_modify), getResources().getColor(com.gartetor.R.color.common_edit)));
                }
                rightMenu.addMenuItem(createMenuItem(getString(com.gartetor.R.string.common_delete), getResources().getColor(com.gartetor.R.color.common_delete)));
            }
        }
    };


    /**
     * Shared Paint used only to measure menu titles.
     */
    private Paint textPaint = new Paint();

    /**
     * Width is the title measured at 16sp plus 24dp of padding. At density 2, a title measuring
     * 64px gives 64 + 48 = 112px. Height fills the row.
     */
    private com.yanzhenjie.recyclerview.SwipeMenuItem createMenuItem(String title, int background) {
        textPaint.setTextSize(DensityUtils.sp2px(getContext(), 16));
        float width = textPaint.measureText(title);
        int w = (int) width + DensityUtils.dp2px(getContext(), 24);
        return
                new com.yanzhenjie.recyclerview.SwipeMenuItem(getContext()).setBackgroundColor(background).setText(title).setTextColor(Color.WHITE).setTextSize(16).setWidth(w).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * Ignores rapid repeat taps. It reads the row's data, closes the menu, then maps the menu
     * position by cataid. For 100000017: 0 move, 1 rename, 2 delete. For 100000019: 0 forward, 1
     * move, 2 rename, 3 delete. For any other cataid: 0 forward, 1 move, 2 delete. Move and delete
     * remember the row position for later use.
     */
    private com.yanzhenjie.recyclerview.OnItemMenuClickListener itemMenuClickListener = new com.yanzhenjie.recyclerview.OnItemMenuClickListener() {
        @Override
        public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge closeable, int adapterPosition) {
            if (CommonUtils.isFastClick()) {
                return;
            }
            int menuPosition = closeable.getPosition(); // 菜单在RecyclerView的Item中的Position。
            Resource resource = resources.get(adapterPosition);
            String dataId = resource.getDataId();
            String name = adapter.getDataName(adapterPosition);
            boolean isFolder = adapter.isFolderItem(adapterPosition);
            String isOpen = "";
            // parentId comes from the row's cfid. folderId and isOpen are read from the adapter
            // only for folder rows; otherwise they stay 0 and "".
            long parentId = resource.getCfid();
            long folderId = 0;
            if (isFolder) {
                isOpen = adapter.getFolderOpenState(adapterPosition);
                folderId = adapter.getFolderCfid(adapterPosition);
            }
            closeable.closeMenu(); // 关闭被点击的菜单。
            if (resource.getCataid().equalsIgnoreCase("100000017")) {
                if (menuPosition == 0) {
                    pendingMovePosition = adapterPosition;
                    openMove(dataId, parentId, name, folderId);
                } else if (menuPosition == 1) {
                    openRename(name, dataId, isOpen, isFolder);
                } else if (menuPosition == 2) {
                    pendingDeletePosition = adapterPosition;
                    confirmDelete(dataId);
                }
            } else if (StringUtils.isEqual("100000019", resource.getCataid())) {
                if (menuPosition == 0) {
                    forwardResource(resource);
                } else if (menuPosition == 1) {
                    pendingMovePosition = adapterPosition;
                    openMove(dataId, parentId, name, folderId);
                } else if (menuPosition == 2) {
                    pendingDeletePosition = adapterPosition;
                    openRename(name, dataId, isOpen, isFolder);
                } else if (menuPosition == 3) {
                    pendingDeletePosition = adapterPosition;
                    confirmDelete(dataId);
                }
            } else {
                if (menuPosition == 0) {
                    forwardResource(resource);
                } else if (menuPosition == 1) {
                    pendingMovePosition = adapterPosition;
                    openMove(dataId, parentId, name, folderId);
                } else if (menuPosition == 2) {
                    pendingDeletePosition = adapterPosition;
                    confirmDelete(dataId);
                }
            }
        }
    };


    /**
     * Rows with cataid 100000017 open a child folder only when their view type is folder, using
     * the folder's cfid as the new rootId. Resource rows open as cloud files or through
     * ResourceOpener. In preparation and select mode, a row tap flips its checkbox instead of
     * opening anything.
     */
    private com.yanzhenjie.recyclerview.OnItemClickListener itemClickListener = new com.yanzhenjie.recyclerview.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Resource resource = resources.get(position);
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_FOLDER.ordinal()) {
                    openFolder(courseId, String.valueOf(ResourceUtils.getFolderInfo(resource).getCfid()), ResourceUtils.getFolderInfo(resource).getFolderName());
                }
            } else if (adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_RESOURCE.ordinal() ||
                    adapter.getItemViewType(position) == CourseResourceDataAdapter.ViewType.TYPE_RESOURCE_CLOUD.ordinal()) {

                if (!isPreparationMode()) {

                    if (StringUtils.isEqual("100000019", resource.getCataid())) {
                        YunPan yunPan = (YunPan) resource.getContents();
                        // When the screen-cast controller reports state 1, a PPT cloud file is
                        // uploaded for conversion instead of opened; every other cloud file opens
                        // in the details screen.
                        if (ScreenCastController2.getInstance().getState() == 1) {
                            if (CloudDiskFileUtils.isPpt(yunPan)) {
                                uploadToPpt(yunPan);
                            } else {
                                openCloudFile(resource, yunPan);
                            }
                        } else {
                            openCloudFile(resource, yunPan);
                        }
                    } else {
                        resourceClickHandler.openResource(getContext(), TeacherCourseResourceFragment.this, resource);
                    }
                } else {
                    if (selectMode == MODE_SELECT) {
                        CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                        checkBox.setChecked(!checkBox.isChecked());
                    } else if (StringUtils.isEqual("100000019", resource.getCataid())) {
                        YunPan yunPan = (YunPan) resource.getContents();
                        openCloudFile(resource, yunPan);
                    } else {
                        resourceClickHandler.openResource(getContext(), TeacherCourseResourceFragment.this, resource);
                    }
                }
            }
        }
    };

    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {

        }
    };

    /**
     * One callback class serves all three loaders. Only the upload path is built with a multipart
     * entity, which onCreateLoader gives to the DataLoader for LOADER_UPLOAD_PPT; list and delete
     * loaders get only the URL bundle.
     */
    private class ResourceLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private MultipartEntity entity;

        public ResourceLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public ResourceLoaderCallbacks() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {

            DataLoader loader;
            if (id == LOADER_UPLOAD_PPT) {
                loader = new DataLoader(getActivity(), args, entity);
            } else {
                loader = new DataLoader(getActivity(), args);
            }
            // Every loader shares loadCompleteListener, which fills in the Result by loader id
            // before handleLoadResult reads it.
            loader.setOnCompleteListener(loadCompleteListener);
            return loader;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        /**
         * Destroys the finished loader so the next initLoader with this id starts a new request
         * instead of returning this result. It then dispatches by id and updates the footer from
         * lastLoadCount after every loader, delete and upload included. For example 20 keeps
         * load-more enabled and 7 marks no more data.
         */
        public void handleLoadResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_LIST:
                    handleListResult(result);
                    break;
                case LOADER_DELETE:
                    handleDeleteResult(result.getRawData());
                    break;
                case LOADER_UPLOAD_PPT:

                    handleUploadResult(result);
                    break;
            }

            if (lastLoadCount < PAGE_SIZE) {
                loadMoreFooter.setLoadState(false, false);
                resourceList.loadMoreFinish(false, false);
            } else if (lastLoadCount == PAGE_SIZE) {
                loadMoreFooter.setLoadState(false, true);
                resourceList.loadMoreFinish(false, true);
            }

            // Clears the paging guard and redraws rows. On a refresh it also tells a
            // StudentCourseActivity host that refreshing finished before the pull indicator is
            // closed.
            loadingMore = false;
            adapter.notifyDataSetChanged();
            if (refreshing) {
                if (getActivity() instanceof StudentCourseActivity) {
                    ((StudentCourseActivity) getActivity()).onRefreshComplete();
                }

                refreshing = false;
            }
            refreshView.onRefreshComplete();
            updateEmptyView();
        }
    }

    /**
     * Reads the status and url that parseUploadResult stored. A status other than 1 shows the
     * server message; status 1 with a non-empty url opens the result page.
     */
    private void handleUploadResult(Result result) {

        if (result.getStatus() != 1) {
            ToastUtils2.showMessageToast(getContext(), result.getMessage());
        } else {
            String url = (String) result.getData();
            if (!StringUtils.isEmpty(url)) {
                openWebPage(url);
            }
        }
    }

    /**
     * Opens the url in the web viewer with the same client-tool setting used for related
     * resources.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setUseClientTool(2);
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);

    }

    /**
     * Parses the delete response again on the UI thread. When "result" is 1, it drops the
     * remembered row if that index is still in range and shows a toast. The broadcast sent from
     * the completion listener then triggers a full refresh too.
     */
    private void handleDeleteResult(String result) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            if (jsonObject.getInt("result") == 1) {
                if (pendingDeletePosition < resources.size()) {
                    resources.remove(pendingDeletePosition);
                }
                ToastUtils2.showToast(getContext(), getString(R.string.resource_delete_success));
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Sets the empty text (unless mapping course), then toggles views by adapter item count. With
     * rows it shows the list and reports setHasData(true) to a preparation or folder host. With no
     * rows, preparation mode shows only the image, other modes hide the list and show the text,
     * and the title bar and count listener are updated.
     */
    public void updateEmptyView() {
        Activity activity = getActivity();
        if (!isMappingCourse()) {
            // The no-search-result text is used inside ResourceDataSearchActivity in search mode,
            // or inside FolderChildListActivity after a reload; every other case gets the
            // add-material prompt.
            if (searchMode && ((!isInitialLoad && activity instanceof FolderChildListActivity) ||
                    activity instanceof ResourceDataSearchActivity)) {
                emptyText.setText(com.gartetor.R.string.common_no_search_result);
            } else {
                emptyText.setText(buildEmptyText());
            }
        }

        if (adapter.getItemCount() >= 1) {
            emptyText.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
            if (getActivity() instanceof CoursePreparationListActivity) {
                ((CoursePreparationListActivity) getActivity()).setHasData(true);
            }
            if (getActivity() instanceof FolderChildListActivity) {

                ((FolderChildListActivity) getActivity()).setHasData(true);
            }
        } else {
            if (isPreparationMode()) {
                emptyText.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);

                if (getActivity() instanceof CoursePreparationListActivity) {
                    ((CoursePreparationListActivity) getActivity()).setHasData(false);
                }


                if (getActivity() instanceof FolderChildListActivity) {

                    ((FolderChildListActivity) getActivity()).setHasData(false);
                }
            } else {
                emptyImage.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            updateTitleBar();
            if (resourceCountListener != null) {
                resourceCountListener.onEmptyStateChanged(CollectionUtils.isEmpty(resources));
            }
        }
    }

    /**
     * Colours the add phrase inside the no-material text. If the phrase starts at index 8 and is 4
     * characters long, the span covers 8 to 12, and INCLUSIVE_EXCLUSIVE stops it from growing past
     * the phrase.
     */
    private SpannableString buildEmptyText() {
        String text = getString(R.string.course_teacher_no_mater);
        String clickStr = getString(R.string.course_teacher_no_mater_add);
        int startIndex = text.indexOf(clickStr);
        int endIndex = startIndex + clickStr.length();
        SpannableString ssp = new SpannableString(text);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.elnorenBlue));
        ssp.setSpan(fcs, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssp;
    }

    /**
     * Turns the raw upload reply into the Result's status, message and data. Empty raw data leaves
     * the Result unchanged. "result" 1 stores data.url with status 1 and "msg"; anything else
     * stores status 0 and "errorMsg".
     */
    private void parseUploadResult(Context context, Result result) {
        String rawData = result.getRawData();
        if (StringUtils.isEmpty(rawData)) {
            return;
        }

        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(rawData);
            if (jsonObject.optInt("result") == 1) {

                result.setData(jsonObject.optJSONObject("data").optString("url"));
                result.setStatus(1);
                result.setMessage(jsonObject.optString("msg"));
            } else {

                result.setStatus(0);
                result.setMessage(jsonObject.optString("errorMsg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Appends the parsed page; on a refresh the old rows are cleared first, even when the new page
     * failed. lastLoadCount changes only for a non-empty page, so an empty page keeps the 0 set
     * before parsing.
     */
    private void handleListResult(Result result) {
        if (refreshing) {
            resources.clear();
        }

        if (result.getStatus() == 1) {
            newResources = (List<Resource>) result.getData();

            // 是不是最后一页就是看取到的数据是不是小于请求数
            if (!CollectionUtils.isEmpty(newResources)) {
                lastLoadCount = newResources.size();
                resources.addAll(newResources);
            }
        }
    }

    /**
     * Parses each response by loader id. List responses are turned into Resource objects by
     * DataParser so handleListResult can read them as a List; upload responses go to
     * parseUploadResult.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            switch (loaderId) {
                case LOADER_LIST:
                    try {
                        // Reset before parsing so a failed or empty response leaves 0 and stops
                        // further paging.
                        lastLoadCount = 0;
                        if (!StringUtils.isEmpty(result.getRawData())) {
                            DataParser.parseArray(getActivity(), result, Resource.class);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    break;
                case LOADER_DELETE:
                    // deleteSuccess is true only when the response's "result" field is 1, the same
                    // rule handleDeleteResult uses. The row itself is removed on the UI thread in
                    // handleDeleteResult.
                    deleteSuccess = false;
                    try {
                        deleteSuccess = NBSJSONObjectInstrumentation.init(result.getRawData()).optInt("result") == 1;
                    } catch (Exception e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    if (deleteSuccess) {
                        sendChangeBroadcast();
                    }
                    break;
                case LOADER_UPLOAD_PPT:

                    parseUploadResult(context, result);
                    break;
            }
        }
    };

    /**
     * Optional; updateEmptyView calls it only when the adapter shows no rows.
     */
    public void setResourceCountListener(ResourceCountListener resourceCountListener) {
        this.resourceCountListener = resourceCountListener;
    }

    /**
     * Told whether the backing resources list is empty each time the adapter turns out empty.
     */
    public interface ResourceCountListener {
        void onEmptyStateChanged(boolean empty);
    }

    /**
     * Sent to every registered receiver, including this fragment's own, which then refreshes; it
     * needs an attached activity.
     */
    private void sendChangeBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_RESOURCE_CHANGE);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Only stores the mode. initViews applies it through setMultiSelectMode, so call this before
     * the view is created, or call setMultiSelectMode afterwards.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * Only stores the mode; isPreparationMode reads it each time it is needed.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }


    /**
     * Unregisters the receiver from onActivityCreated; getActivity() must still be available here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterResourceChangeReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Removes the search header only if the list has headers, then re-checks the title bar.
     */
    private void removeSearchHeader() {
        int count = resourceList.getHeaderCount();
        if (count > 0) {
            resourceList.removeHeaderView(searchBar);
        }
        updateTitleBar();
    }

    /**
     * With the toolbar enabled, the bar is hidden only inside ResourceDataSearchActivity in search
     * mode. Otherwise the right button follows the mode: selection count in preparation mode,
     * hidden for mapping courses, add icon in every other case.
     */
    public void updateTitleBar() {
        if (showToolBar) {
            if (searchMode && activity instanceof ResourceDataSearchActivity) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                if (isPreparationMode()) {
                    updateRightButton();
                } else if (isMappingCourse()) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
                }
            }
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the right button on return so selections made in another screen show the current
     * count.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateRightButton();
    }

    /**
     * In preparation and select mode the button shows the confirm label with the ResourceSelector
     * count, for example 3 picks gives "确定(3)". With no picks, or in preparation mode without
     * select mode, it is hidden. A normal list shows the add icon; a mapping course hides it.
     */
    private void updateRightButton() {
        rightButton.setVisibility(View.VISIBLE);
        if (!isMappingCourse()) {
            if (isPreparationMode()) {
                if (isSelectMode()) {
                    List<Resource> resources = ResourceSelector.getResources();
                    if (resources != null && !resources.isEmpty()) {
                        rightButton.setText("确定" + "(" + resources.size() + ")");
                        rightButton.setTextColor(getResources().getColor(R.color.elnoren_blue));
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }

                } else {
                    rightButton.setVisibility(View.GONE);
                }
            } else {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.icon_group_add, 0, 0, 0);
            }
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    public boolean isPreparationMode() {
        return viewMode == MODE_PREPARATION;
    }

    public boolean isSelectMode() {
        return selectMode == MODE_SELECT;
    }

    /**
     * In preparation mode the button delivers ResourceSelector's current list, returns RESULT_OK
     * and closes the host; otherwise it opens the add/edit/new-folder menu.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btnRight) {
                if (viewMode == MODE_PREPARATION) {
                    ResourceSelector.deliverResult(ResourceSelector.getResources());
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    showActionMenu();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };


    /**
     * Listens only for the change action so deletes made in any list instance reload this one.
     */
    private void registerResourceChangeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_RESOURCE_CHANGE);
        getActivity().registerReceiver(resourceChangeReceiver, intentFilter);
    }

    /**
     * Broadcasts with an empty action are ignored; the action check ignores case.
     */
    private BroadcastReceiver resourceChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equalsIgnoreCase(ACTION_RESOURCE_CHANGE)) {
                refresh();
            }
        }
    };

    private void unregisterResourceChangeReceiver() {
        getActivity().unregisterReceiver(resourceChangeReceiver);
    }

    /**
     * Codes that are not handled here go to the AttachmentHelper with the title view, so
     * attachment pickers launched by the presenter come back through this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RENAME || requestCode == REQUEST_MOVE || requestCode == REQUEST_BATCH_EDIT ||
                requestCode == REQUEST_NEW_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                refresh();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            if (resultCode == Activity.RESULT_OK) {
                ToastUtils2.showToast(getActivity(), "转发成功");
            }
        } else if (requestCode == REQUEST_SELECT_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else {
            presenter.onActivityResult(requestCode, resultCode, data, titleView);
        }
    }

    /**
     * Builds forward data from the cataid. Most known types carry a chat attachment and keep
     * sourceType 9; three types use sourceType 4, 5 or 6 without an attachment; cloud rows carry a
     * cloud-disk file with sourceType 18. Any other cataid returns without forwarding.
     */
    private void forwardResource(Resource resource) {
        SourceData sourceData = new SourceData();
        String cataId = resource.getCataid();
        int sourceType = 9;

        if ("100000001".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if ("100000021".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if ("100000005".equals(cataId)) {
            sourceType = 4;
        } else if ("100000008".equals(cataId)) {
            sourceType = 5;
        } else if ("100000006".equals(cataId)) {
            sourceType = 6;
        } else if ("100000018".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if ("100000015".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if ("100000017".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if ("100000020".equals(cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(
                    resource, AccountManager.getInstance().getCurrentAccount()));
        } else if (StringUtils.isEqual("100000026", cataId)) {
            sourceData.setChatAttachment(ForwardHelper2.buildChatAttachment(resource));
        } else if ("100000019".equals(cataId)) { // 云盘
            CloudDiskFile1 cloudDiskFile = CloudDiskFileUtils.toCloudDiskFile(
                    (YunPan) ResourceUtils2.getResourceContents(resource)
            );
            cloudDiskFile.setName(resource.getDataName());
            cloudDiskFile.setIsfile(true);
            try {

                // When the file has an objectId, its parentPath is set to a JSON object holding
                // that objectId if the path is blank or does not already mention objectId; an
                // existing path containing objectId is kept.
                if (!StringUtils.isBlank(cloudDiskFile.getObjectId())) {
                    String parentPath = cloudDiskFile.getParentPath();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("objectId", cloudDiskFile.getObjectId());
                    if (StringUtils.isBlank(parentPath)) {
                        cloudDiskFile.setParentPath(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
                    } else if (!parentPath.contains("objectId")) {
                        cloudDiskFile.setParentPath(!(jsonObject instanceof JSONObject) ? jsonObject.toString() : NBSJSONObjectInstrumentation.toString(jsonObject));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, Log.getStackTraceString(e));
            }

            sourceData.setCloudDiskFile(cloudDiskFile);
            sourceType = 18;
        } else {
            return;
        }

        sourceData.setResource(resource);
        sourceData.setSourceType(sourceType);
        sourceData.setUser(AccountManager.getInstance().getCurrentAccount());

        ForwardHelper2.sendForward(getActivity(), sourceData, REQUEST_FORWARD);
    }

    /**
     * Strips the last extension before editing, so "notes.v2.pdf" is shown as "notes.v2". The
     * sortType value is sent as "isOpen" only for folders.
     */
    private void openRename(String currentName, String dataId, String sortType, boolean isFolder) {

        Intent intent = new Intent(getActivity(), TeacherDataFolderActivity.class);
        intent.putExtra("dataId", dataId);
        if (!StringUtils.isEmpty(currentName) && currentName.contains(".")) {
            int lastIndexOfDot = currentName.lastIndexOf(".");
            currentName = currentName.substring(0, lastIndexOfDot);
        }
        intent.putExtra("name", currentName);
        intent.putExtra("isRename", true);
        intent.putExtra("isFolder", isFolder);
        if (isFolder) {
            intent.putExtra("isOpen", sortType);
        }
        startActivityForResult(intent, REQUEST_RENAME);
    }

    /**
     * The caller's parent cfid arrives as folderId and is sent as "parentFolderId"; the row's own
     * folder cfid arrives as rootId and is sent as "folderId". The label is the root-folder string
     * when this list has no rootId, otherwise the list title.
     */
    private void openMove(String dataId, long folderId, String currentName, long rootId) {
        Intent intent = new Intent(getActivity(), MoveCourseDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("dataId", dataId);
        intent.putExtra("folderId", rootId);
        String parentFolderName = StringUtils.isEmpty(this.rootId) ? getContext().getResources().getString(R.string.comment_root_folder) : title;
        intent.putExtra("parentFolderName", currentName);
        intent.putExtra("currentFolderName", parentFolderName);
        intent.putExtra("parentFolderId", folderId);
        intent.putExtra("courseName", courseName);
        // 移动时以根目录为移动根目录
        intent.putExtra("rootId", "0");
        startActivityForResult(intent, REQUEST_MOVE);
    }

    /**
     * No destroyLoader is needed before initLoader because handleLoadResult destroys LOADER_DELETE
     * after each completion.
     */
    private void deleteResource(String dataId) {
        String url = FanyaUrls.deleteDataUrl(courseId, dataId);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_DELETE, bundle, new ResourceLoaderCallbacks());
    }

    /**
     * Only the positive button starts deleteResource; cancel just dismisses the dialog.
     */
    public void confirmDelete(final String dataKey) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(getString(R.string.delete_course_resource));
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getResources().getString(com.gartetor.R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteResource(dataKey);
            }
        });
        dialog.show();
    }

    /**
     * Offers add resource, list edit and new folder. Taps are matched by label text, and rapid
     * repeat taps are ignored. The popup is anchored to the right title button.
     */
    private void showActionMenu() {
        final ActionPopup popup = new ActionPopup();
        String addResource = getString(R.string.menu_group_add_resource);
        String listEdit = getString(R.string.menu_group_list_edit);
        final String newFolder = getString(R.string.public_new_folder);
        List<String> items = new ArrayList<>();
        items.add(addResource);
        items.add(listEdit);
        items.add(newFolder);
        popup.create(getActivity(), items);
        popup.setOnItemClickListener(new ActionPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popup.dismiss();
                if (StringUtils.isEqual(item, getString(R.string.menu_group_add_resource))) {
                    showAttachMenu();
                } else if (StringUtils.isEqual(item, getString(R.string.menu_group_list_edit))) {
                    openBatchEdit();
                } else if (StringUtils.isEqual(item, newFolder)) {
                    openNewFolder();
                }
            }
        });
        if (items.isEmpty()) {
            return;
        }
        popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);
    }

    /**
     * Creates a folder under the current rootId; an OK result refreshes the list through
     * onActivityResult.
     */
    private void openNewFolder() {
        Intent intent = new Intent(getContext(), TeacherDataFolderActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("rootId", rootId);
        intent.putExtra("isFolder", true);
        intent.putExtra("courseName", courseName);
        startActivityForResult(intent, REQUEST_NEW_FOLDER);
    }

    /**
     * Passes the shared list as a parcelable ArrayList. It is started from the activity, so
     * REQUEST_BATCH_EDIT reaches this fragment's onActivityResult only if the host activity passes
     * it on.
     */
    public void openBatchEdit() {
        Intent intent = new Intent(getActivity(), TeacherBatchEditDataActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putParcelableArrayListExtra("resourceList", (ArrayList<? extends Parcelable>) resources);
        String parentFolderName = StringUtils.isEmpty(this.rootId) ? getContext().getResources().getString(R.string.comment_root_folder) : title;
        intent.putExtra("rootId", rootId);
        intent.putExtra("currentFolderName", parentFolderName);
        intent.putExtra("courseName", courseName);
        getActivity().startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Switches to another course, folder or keyword. It clears the rows at once, turns on search
     * mode, marks the load as no longer initial and requests page 1. It needs the view created
     * because it uses loadMoreFooter.
     */
    public void reload(String courseId, String keyword, String rootId) {
        this.courseId = courseId;
        this.rootId = rootId;
        this.searchKey = keyword;
        pageIndex = 1;
        resources.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.searchMode = true;
        this.isInitialLoad = false;
        loadMoreFooter.hideFooter();
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.dataListUrl(courseId, rootId, searchKey, pageIndex));
        getLoaderManager().initLoader(LOADER_LIST, bundle, new ResourceLoaderCallbacks());
    }

    /**
     * Only stores the flag; updateSearchBar, updateTitleBar and updateEmptyView read it the next
     * time they run.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * Shows the attach options from buildAttachMap; the chosen label goes to the presenter.
     * Dismissing is skipped when the activity is gone or finishing.
     */
    protected void showAttachMenu() {
        LinkedHashMap<String, Integer> attachs = buildAttachMap();
        if (attachs == null || attachs.isEmpty()) {
            return;
        }

        attachMenu = new OptionsPopupWindow(false, true);
        attachMenu.setOptionListener(new OptionsPopupWindow.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                presenter.onAttachItemClick(option, titleView);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                attachMenu.dismiss();
            }
        });

        attachMenu.show(activity, rootView, attachs);
    }

    /**
     * Maps each option label to its icon; LinkedHashMap keeps insertion order, so the nine options
     * appear in the order added.
     */
    protected LinkedHashMap<String, Integer> buildAttachMap() {
        LinkedHashMap<String, Integer> attachs = new LinkedHashMap<>();
        attachs.put(activity.getString(R.string.attach_my), com.gartetor.R.drawable.item_chat_my);
        attachs.put(activity.getString(com.gartetor.R.string.attach_yun_pan), com.gartetor.R.drawable.item_att_cloud_file);
        attachs.put(activity.getString(R.string.attach_file), com.gartetor.R.drawable.item_att_file);
        attachs.put(activity.getString(R.string.attach_picture), com.gartetor.R.drawable.image_icon);
        attachs.put(activity.getString(R.string.attach_take_pic), com.gartetor.R.drawable.photograph_icon);
        attachs.put(activity.getString(R.string.attach_video), com.gartetor.R.drawable.item_chat_video);
        attachs.put(activity.getString(R.string.attach_note), com.gartetor.R.drawable.item_chat_note);
        attachs.put(activity.getString(R.string.attach_resource), com.gartetor.R.drawable.item_att_reslib);
        attachs.put(activity.getString(R.string.attach_linker), com.gartetor.R.drawable.item_chat_linkers);
        return attachs;
    }

    /**
     * When the footer is hidden, this only decides whether to show it. When the footer is visible,
     * the last page was full, no page is loading and the list is at the bottom, it requests
     * pageIndex + 1. refreshing is false then, so the new rows are appended.
     */
    private void loadMoreIfNeeded() {
        if (!loadMoreFooter.isFooterVisible()) {
            // With 30 items and rows 0 to 9 visible, 29 > 9 shows the footer; with 5 items and
            // rows 0 to 4 visible, 4 > 4 is false and it stays hidden.
            LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // 列表内容超过一屏时才显示加载更多的底部视图
            if (resourceList.getAdapter().getItemCount() - 1 > (lastVisibleItemPosition - firstVisibleItemPosition) && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                loadMoreFooter.showFooter();
            } else {
                loadMoreFooter.hideFooter();
            }
        } else {
            if (lastLoadCount == PAGE_SIZE && !loadingMore) {
                if (isScrolledToBottom(resourceList)) {
                    loadingMore = true;
                    pageIndex++;
                    loadMoreFooter.showLoading();
                    loadFirstPage();
                }
            }
        }
    }

    /**
     * Pull-to-refresh is always off in preparation mode; otherwise it is allowed only while the
     * first adapter position is visible, so pulling mid-list scrolls instead.
     */
    private void updateRefreshEnabled() {
        if (isPreparationMode()) {
            refreshView.setPullToRefreshEnabled(false);
            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) resourceList.getLayoutManager();
        int firstItedmPosition = layoutManager.findFirstVisibleItemPosition();
        if (firstItedmPosition == 0) {
            refreshView.setPullToRefreshEnabled(true);
        } else {
            refreshView.setPullToRefreshEnabled(false);
        }
    }

    /**
     * True once the visible extent plus the scroll offset reaches the content height. For example
     * 800 + 1200 >= 2000 counts as bottom. A null view gives false.
     */
    public static boolean isScrolledToBottom(RecyclerView view) {
        if (view == null) {
            return false;
        }
        return view.computeVerticalScrollExtent() + view.computeVerticalScrollOffset()
                >= view.computeVerticalScrollRange();
    }


    /**
     * Called by AttachmentHelper after an attachment is added; reloads page 1.
     */
    @Override
    public void onDone() {
        refresh();
    }

    /**
     * Switches adapter checkboxes on only for MODE_SELECT and redraws. It does not change the
     * selectMode field, and it needs the adapter from initViews.
     */
    public void setMultiSelectMode(int selectMode) {
        if (selectMode == MODE_SELECT) {
            adapter.setSelectMode(true);
            adapter.notifyDataSetChanged();
        } else {
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any non-zero mappingCourse argument counts as a mapping course.
     */
    private boolean isMappingCourse() {
        return mappingCourse != 0;
    }
}
