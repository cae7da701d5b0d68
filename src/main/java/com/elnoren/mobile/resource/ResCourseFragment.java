/*
 * Shows the signed-in user's course list as a folder tree, with a search header, a footer that
 * leads to ended courses, and empty-state tips chosen by account role and verification state. The
 * MyCourseResourceManager singleton supplies the data: results from loadResources and
 * syncFromServer arrive through resourceListener and loadListener. onResourcesLoaded rebuilds them
 * into a tree, and openFolder copies one folder's children into the resources list that backs
 * ResCourseAdapter. Swipe actions (edit, stick, move, delete) reach this class through the
 * adapter's ItemActionListener, and their outcomes return through resourceChangeListener or
 * RedCountManager callbacks. The static sCachedResources list is fetched only while it is empty
 * and is placed ahead of the root listing in normal mode.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ServerUrls;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.ui.CourseChapterSelectorActivity;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.resource.ui.AlreadyEndClassActivity;
import com.elnoren.mobile.resource.ui.CourseIntegrityTipsActivity;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.resource.ui.ResCourseActivity;
import com.elnoren.mobile.resource.ui.ResCourseSearchActivity;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.TaskStateNotifier;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.util.HashUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works in one of two modes taken from the "mode" argument. MODE_NORMAL browses one folder level
 * at a time, with swipe actions and badges. MODE_FLAT lists every course under the current folder
 * and hands a chosen course back to the host activity as its result. Most asynchronous callbacks
 * first check isFinishing(), and the manager listeners also check loadingView, because a load can
 * finish after the views are gone.
 */
@NBSInstrumented
public class ResCourseFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ResCourseAdapter.ItemActionListener {
    /**
     * Both preference keys get "_" plus the account puid appended, so each account keeps its own
     * create-course flag and self-select flag on the same device.
     */
    private static final String PREF_KEY_CREATE_COURSE = "sp_create_course";
    private static final String PREF_KEY_SELF_SELECT = "sp_show_self_select";
    /**
     * initViews compares openType with MODE_NORMAL_OPEN only to pick the search hint: a value of 1
     * shows the course-search text, and any other value, including the default 0, shows the other
     * hint.
     */
    public static final int MODE_NORMAL_OPEN = 1;
    public static final int MODE_SEARCH_OPEN = 2;
    /**
     * Compared with createCourseFlag, and also turned into the string "1" to match the account
     * roleid in updateEmptyState, so one constant serves both checks.
     */
    public static final int CREATE_FLAG_TEACHER = 1;

    /**
     * Passed in the "mode" argument, and also forwarded to the search and ended-course screens so
     * they behave the same way; onCreateView falls back to MODE_NORMAL when the argument is
     * absent.
     */
    public static final int MODE_NORMAL = 0x6930;
    public static final int MODE_FLAT = 0x6931;

    /**
     * Request codes that onActivityResult uses to tell the returning screens apart; only the
     * edit-folder result reads extras from the returned intent.
     */
    private static final int REQUEST_CREATE_FOLDER = 0x9068;
    private static final int REQUEST_EDIT_FOLDER = 0x9069;
    private static final int REQUEST_SEARCH_PICK = 0x9070;
    private static final int REQUEST_ALREADY_END = 0x9071;

    /**
     * Static, so it is shared by every instance and survives view re-creation; it is filled only
     * by onEndCoursesLoaded and emptied only by clearCache.
     */
    private static List<Resource> sCachedResources = new ArrayList<>();
    private ResCourseAdapter adapter;
    private CourseResourceDao resourceDao;
    private SearchBar searchBar;
    /**
     * The folder now on screen. The root has a null parent, and much of the code (title, footer,
     * back handling, tips) uses getParent() == null to mean the root.
     */
    private Resource currentResource;
    private TextView promptMessageView;
    private int mode;
    private int fromSource;
    private int openType;
    private EndCourseListFooter endCourseFooter;
    private ListFooter listFooter;
    private int searchBarColor;
    private HomeFragment homeListener;
    private StudentNumberVerify studentVerify;
    /**
     * Set while a manager load runs; refreshListener skips reloading while it is true, so a count
     * change does not start a second load.
     */
    private boolean isLoading;
    /**
     * The row chosen for a move; selectionProvider hands it to the editor screen started in
     * onMoveClick.
     */
    private Resource pendingResource;
    private CToolbar toolbar;
    private SwipeListView listView;
    private View loadingView;
    private View reloadView;
    private View tipsView;
    private TextView courseTipsView;
    private ImageView closeButton;
    private View teacherTipsLayout;
    private TextView noCourseTipsView;
    private TextView bindNumberView;
    private TextView createCourseView;
    private View studentTipsLayout;
    private TextView tips1View, tips3View, tips2View;
    private TextView editView;
    private ResourceOpener itemClickHandler = new ResourceOpener();
    private List<Resource> resources = new ArrayList<>();
    private boolean showSelfSelect = false;
    private boolean showEndCourse = false;
    /**
     * -1 until the saved preference or a server response gives a value. CREATE_FLAG_TEACHER (1)
     * adds create entries to the add menu; onRightActionClick does nothing outside an unbound
     * folder while the flag is still -1.
     */
    public int createCourseFlag = -1;
    /**
     * Stored under the account puid followed by this key; the close button writes false so the tip
     * strip stays dismissed for that account.
     */
    private String showCourseTipsKey = "show_course_tips";
    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            // The left action acts as back through the host activity, which can reach
            // onBackPressed here to walk up one folder level.
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                onRightActionClick();
            }
        }
    };
    /**
     * Matches on the displayed title because showAddMenu builds the menu from the same string
     * resources; if two of those resources had equal text, only the first matching branch would
     * run.
     */
    private PopupMenu.ItemClickListener actionMenuListener = new PopupMenu.ItemClickListener() {
        @Override
        public void onItemClick(String title) {
            if (StringUtils.isEqual(title, getString(R.string.create_folder))) {
                createFolder();
            } else if (StringUtils.isEqual(title, getString(R.string.create_course))) {
                createCourse();
            } else if (StringUtils.isEqual(title, getString(R.string.common_batch_edit))) {
                openEditor(null);
            } else if (StringUtils.isEqual(title, getString(R.string.optional_course))) {
                openOptionalCourses();
            } else if (StringUtils.isEqual(title, getString(R.string.import_course))) {
                openImportPage();
            } else if (StringUtils.isEqual(title, getString(R.string.create_clazz_course))) {
                createClazzCourse();
            }
        }
    };
    /**
     * Stores a positive answer under the account's key. onActivityCreated only runs the elective
     * check while the stored value is false, so a stored true is not checked again.
     */
    private MyCourseResourceManager.ElectiveCourseCallback selfSelectListener = new MyCourseResourceManager.ElectiveCourseCallback() {
        @Override
        public void onResult(boolean selfSelect) {
            // The answer is dropped once the fragment is finishing, so neither the field nor the
            // preference changes.
            if (isFinishing()) {
                return;
            }
            showSelfSelect = selfSelect;
            PreferenceUtils.putValue(getContext(), PREF_KEY_SELF_SELECT + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), showSelfSelect);
        }
    };
    /**
     * Stays false until the first successful network load; until then each cached or local result
     * in resourceListener also starts a server sync.
     */
    private boolean dataLoaded = false;
    /**
     * Receives cached or local lists from MyCourseResourceManager. Every callback checks isFinishing() and
     * loadingView, because the fragment may have lost its views while the load ran.
     */
    private MyCourseResourceManager.ResourceListListener resourceListener = new MyCourseResourceManager.ResourceListListener() {
        @Override
        public void onLoadStart() {
            if (isFinishing() || loadingView == null) {
                return;
            }
        }

        @Override
        public void onLoaded(List<Resource> resources) {
            // Any result that arrives after the view is gone is ignored; loadingView is null only
            // before onCreateView has run.
            if (isFinishing() || loadingView == null) {
                return;
            }
            onResourcesLoaded(resources);
            if (!dataLoaded) {
                cancelLoad();//第一次加载结束以后再次从网络加载一次数据，类似手动下拉刷新
            }
        }
    };

    /**
     * Builds a fresh tree from the flat list and then shows the same folder again, found by cataid
     * and key, because currentResource still points into the old tree. For example, if the user is
     * in folder "A" and A still exists after the reload, findResource returns the new A node and
     * that node is shown. If A was removed, or the current folder is the root, the new root is
     * shown.
     */
    private void onResourcesLoaded(List<Resource> resources) {
        Resource rootResource = MyCourseResourceManager.createRootResource();
        MyCourseResourceManager.buildResourceTree(rootResource, resources);
        RedCountManager.sortResourceTree(rootResource);
        // Equal cfid values mean the current folder is the root, so there is nothing to look up
        // and the new root is opened directly.
        if (currentResource != null && ResourceUtils.getFolderInfo(currentResource).getCfid() != ResourceUtils.getFolderInfo(rootResource).getCfid()) {
            Resource destResource = MyCourseResourceManager.findResource(rootResource, currentResource.getCataid(), currentResource.getKey());
            if (destResource == null) {
                openFolder(rootResource);
            } else {
                openFolder(destResource);
            }
        } else {
            openFolder(rootResource);
        }
    }

    private MyCourseResourceManager.ResourceLoadListener loadListener = new MyCourseResourceManager.ResourceLoadListener() {
        @Override
        public void onLoadStart() {
            if (isFinishing() || loadingView == null) {
                return;
            }
            isLoading = true;
            reloadView.setVisibility(View.GONE);
            if (resources.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadSuccess(List<Resource> resources, String msg, Result result) {
            // isLoading is cleared before the finishing check, so a later count change can still
            // start a reload even if this view has gone.
            isLoading = false;
            if (isFinishing() || loadingView == null) {
                return;
            }
            // Runs before onResourcesLoaded so that openFolder sees the new showEndCourse and
            // createCourseFlag values when it sets the footer and the right action.
            applyCreateSettings(result);
            loadingView.setVisibility(View.GONE);
            onResourcesLoaded(resources);
            dataLoaded = true;
        }

        @Override
        public void onLoadFailed(String msg) {
            isLoading = false;
            if (isFinishing() || loadingView == null) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            // The reload view is shown only when nothing is listed, and tapping it starts a full
            // server sync; with rows on screen, a failure only shows the toast.
            if (resources.isEmpty()) {
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelLoad();
                    }
                });
                reloadView.setVisibility(View.VISIBLE);
            }
            ToastUtils.showText(getActivity(), msg);
        }
    };
    /**
     * Registered by onMoveClick. The editor screen reads the one pending row, and the root of the
     * tree that holds the current folder, through this provider.
     */
    private MyCourseResourceManager.ResourceProvider selectionProvider = new MyCourseResourceManager.ResourceProvider() {
        @Override
        public List<Resource> getSelectedResources() {
            List<Resource> resources = new ArrayList<>();
            resources.add(pendingResource);
            return resources;
        }

        @Override
        public Resource getRootResource() {
            return MyCourseResourceManager.findRootResource(currentResource);
        }
    };
    private MyCourseResourceManager.ResourceChangeListener resourceChangeListener = new MyCourseResourceManager.ResourceChangeListener() {
        @Override
        public void onResourceUpdated(Resource resource) {
            // Removes the changed resource, matched by cataid and key, first from the tree and
            // then from the visible list, so the next openFolder does not show it again.
            TaskStateNotifier.getInstance().notifyChanged();
            listView.closeSwipeItem();
            for (Resource res : resources) {
                // In the tree pass, rows with cataid 100000027 are skipped both as visible rows
                // and as siblings; the list pass further down matches on cataid and key only.
                if (StringUtils.isEqual(res.getCataid(), "100000027")) {
                    continue;
                }
                // Each visible row's parent is searched, so rows that share a parent scan the same
                // children again; the break stops after the first match in each scan.
                Iterator<Resource> it = res.getParent().getSubResource().iterator();
                while (it.hasNext()) {
                    Resource subResource = it.next();
                    if (!StringUtils.isEqual(subResource.getCataid(), "100000027")
                            && StringUtils.isEqual(resource.getCataid(), subResource.getCataid())
                            && StringUtils.isEqual(resource.getKey(), subResource.getKey())) {
                        it.remove();
                        break;
                    }
                }
            }
            Iterator<Resource> it = resources.iterator();
            while (it.hasNext()) {
                Resource res = it.next();
                if (StringUtils.isEqual(resource.getCataid(), res.getCataid()) && StringUtils.isEqual(resource.getKey(), res.getKey())) {
                    it.remove();
                    break;
                }
            }
            // Undoes what deleteResource's onStart did: the right action is enabled again and the
            // spinner is hidden.
            adapter.notifyDataSetChanged();
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onResourceReplaced(Resource destResource, Resource curResource) {
            TaskStateNotifier.getInstance().notifyChanged();
            Resource rootResource = MyCourseResourceManager.findRootResource(currentResource);
            Resource sourceResource = MyCourseResourceManager.findResource(rootResource, curResource.getCataid(), curResource.getKey());
            // The callback ends here if the source is not in the current tree or not among its
            // parent's children, so nothing is changed.
            if (sourceResource == null) {
                return;
            }

            Resource removingResource = null;
            Iterator<Resource> it = sourceResource.getParent().getSubResource().iterator();
            while (it.hasNext()) {
                Resource tmpResource = it.next();
                if (StringUtils.isEqual(curResource.getCataid(), tmpResource.getCataid()) && StringUtils.isEqual(curResource.getKey(), tmpResource.getKey())) {
                    it.remove();
                    removingResource = tmpResource;
                    break;
                }
            }

            if (removingResource == null) {
                return;
            }

            // The cfid changes even when the target is not found below; in that case the row stays
            // detached and appears in no folder until the next reload.
            removingResource.setCfid(ResourceUtils.getFolderInfo(destResource).getCfid());
            Resource destResource1 = MyCourseResourceManager.findResource(rootResource, destResource.getCataid(), destResource.getKey());
            if (destResource1 != null) {
                removingResource.setParent(destResource1);
                List<Resource> subResources = destResource1.getSubResource();
                if (subResources.isEmpty()) {
                    destResource1.getSubResource().add(0, removingResource);
                } else {
                    // folders stay in front; insert after the last leading folder
                    int index = 0;
                    // Rows with cataid 100000017 are treated as folders. For example, if the
                    // children are [folder, folder, course], index stops at 2 and the moved row
                    // goes between the second folder and the course.
                    while (index < subResources.size() && StringUtils.isEqual(subResources.get(index).getCataid(), "100000017")) {
                        index++;
                    }
                    destResource1.getSubResource().add(index, removingResource);
                }
            }

            // The current folder is looked up by key again so the view stays where it is; if it is
            // missing, the root is shown instead.
            Resource currentResource1 = MyCourseResourceManager.findResource(rootResource, currentResource.getCataid(), currentResource.getKey());
            if (currentResource1 == null) {
                currentResource1 = rootResource;
            }
            openFolder(currentResource1);
        }

        @Override
        public void onResourcesLoaded(List<Resource> resourceList) {
            // Only clears the visible rows; they come back when openFolder runs again from a later
            // load callback.
            resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChildrenRemoved(Resource folder, List<Resource> resources) {
            // The class name is needed here because the parameter named resources hides the field.
            ResCourseFragment.this.resources.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onChildrenChanged(Resource folder, List<Resource> subResources) {

        }

        @Override
        public void onRefresh() {
            resources.clear();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Any red-count change reloads the list, unless a load is already running or the fragment is
     * finishing.
     */
    private RedCountManager.OnCountChangeListener refreshListener = new RedCountManager.OnCountChangeListener() {
        @Override
        public void onCountChanged() {
            if (isFinishing()) {
                return;
            }
            if (!isLoading) {
                loadResources();
            }
        }
    };

    public static ResCourseFragment newInstance() {
        return new ResCourseFragment();
    }

    /**
     * Listeners are registered in onCreateView and removed in onDestroyView, so a fragment that
     * re-creates its view registers them again.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    private boolean firstResume = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments() must not be null here. A missing searchBarBackgroundColor reads as 0,
        // which keeps the search bar's default color, and a missing resource leaves
        // currentResource null until the first load picks a folder.
        View contentView = inflater.inflate(R.layout.activity_res_course, null);
        searchBarColor = getArguments().getInt("searchBarBackgroundColor");
        mode = getArguments().getInt("mode", MODE_NORMAL);
        openType = getArguments().getInt("openType", 0);
        fromSource = getArguments().getInt("from", 0);
        currentResource = getArguments().getParcelable("resource");
        resourceDao = new CourseResourceDao(getActivity());
        initViews(contentView);
        // These three registrations are undone in onDestroyView, so they must stay in pairs with
        // those removals.
        MyCourseResourceManager.getInstance().addListListener(resourceListener);
        MyCourseResourceManager.getInstance().addLoadListener(loadListener);
        MyCourseResourceManager.getInstance().addChangeListener(resourceChangeListener);

        // For an incomplete account, search and the add action are hidden and no load starts, so
        // the list stays empty.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            searchBar.setVisibility(View.GONE);
            toolbar.getRightAction().setVisibility(View.GONE);
        } else {
            fetchStudentVerify();
            loadEndCourses();
            loadResources();
        }
        return contentView;
    }

    private void fetchStudentVerify() {
        // The token is a hash of today's date (four-digit year, month and day from the device
        // clock), the puid and a fixed suffix, so it changes every day and differs for each
        // account.
        Date currentDate = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String token = HashUtils.hash(format.format(currentDate) + AccountManager.getInstance().getCurrentAccount().getPuid() + "<SIGN_SALT>");
        String url = ApiUrls.verifyBindStatusUrl(token, AccountManager.getInstance().getCurrentAccount().getPuid());
        NetworkManager.getInstance().withParser(new ResponseBodyParser() {
            @Override
            public Result parse(ResponseBody body) throws IOException {
                String response = body.string();
                return parseVerifyResult(response);
            }
        }).baseUrl(ServerUrls.commonUrl).create(CourseApi.class)
                .fetchResultByUrl(url).observe(this, new Observer<ApiResponse<Result>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Result> response) {
                if (!response.isLoading()) {
                    if (response.isSuccessful()) {
                        onVerifyResult(response.data);
                    } else {
                        response.isError();
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Added here and removed in onDestroyView, whereas the manager listeners are added in
        // onCreateView.
        RedCountManager.getInstance().addCountListener(refreshListener);
        // Loads the saved flags for this account first, so the right action and the add menu have
        // values before any server answer arrives.
        showSelfSelect = (Boolean) PreferenceUtils.getValue(getContext(), PREF_KEY_SELF_SELECT + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), false);
        createCourseFlag = PreferenceUtils.getInt(getContext(), PREF_KEY_CREATE_COURSE + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), -1);
        if (!showSelfSelect) {
            registerSelfSelectListener();
        }
    }

    private void initViews(View contentView) {
        toolbar = (CToolbar) contentView.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
        tipsView = contentView.findViewById(R.id.ll_tips);
        tipsView.setVisibility(View.GONE);
        courseTipsView = (TextView) contentView.findViewById(R.id.tv_course_tips);
        courseTipsView.setOnClickListener(this);
        closeButton = (ImageView) contentView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        toolbar.getRightAction().setActionIcon(toolbar.getIconPlus());
        toolbar.getRightAction().setVisibility(View.GONE);

        listFooter = new ListFooter(getActivity());
        listFooter.setLoadEnable(false);
        listView = contentView.findViewById(R.id.lv_course);
        listView.setFooterDividersEnabled(false);
        // Swiping shows the edit, stick, move and delete actions, so it is turned on only in
        // normal mode, where those actions apply.
        if (mode == MODE_NORMAL) {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_ENABLED);
        } else {
            listView.setSwipeMode(SwipeListView.SWIPE_MODE_DISABLED);
        }
        listView.setPullRefreshEnabled(false);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = (Resource) parent.getItemAtPosition(position);
                // Returning true takes the long press without a click following. Rows with cataid
                // 100000027, and every row in flat mode, open nothing.
                if (StringUtils.isEqual("100000027", resource.getCataid()) || mode == MODE_FLAT) {
                    return true;
                }
                openEditor(resource);
                return true;
            }
        });
        searchBar = new SearchBar(getActivity());
        if (openType == MODE_NORMAL_OPEN) {
            searchBar.setSearchText(getString(R.string.search_course));
        } else {
            searchBar.setSearchText(R.string.elnoren_finding);
        }
        searchBar.setOnClickListener(this);
        if (searchBarColor != 0) {
            searchBar.setContainerColor(searchBarColor);
        }
        // Because of the header, positions are read through getItemAtPosition rather than the
        // adapter. The header and footers have no data, so onItemClick gets null for them and
        // returns early.
        listView.addHeaderView(searchBar);
        endCourseFooter = new EndCourseListFooter(getActivity());
        endCourseFooter.setIcon(R.drawable.ic_course_end_class);
        endCourseFooter.setLabel(getString(R.string.already_delete_courses));
        endCourseFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEndCourseList();
            }
        });
        listView.addFooterView(endCourseFooter);
        listView.addFooterView(listFooter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > visibleItemCount) {
                    listFooter.setLoadEnable(true);
                    listFooter.showLoadComplete();
                } else {
                    listFooter.setLoadEnable(false);
                }
            }
        });
        // The adapter holds this same resources list, so every change to the list must be followed
        // by notifyDataSetChanged.
        adapter = new ResCourseAdapter(getActivity(), resources);
        adapter.setItemListener(this);
        // Badges use getRedCount and appear only in normal mode. A fromSource of 1 switches normal
        // mode to the OTHER display style, the same style flat mode always uses.
        if (mode == MODE_NORMAL) {
            adapter.setShowBadge(true);
            if (fromSource == 1) {
                adapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
            } else {
                adapter.setShowMode(ResCourseAdapter.ShowMode.NORMAL.ordinal());
            }
        } else {
            adapter.setShowMode(ResCourseAdapter.ShowMode.OTHER.ordinal());
        }
        listView.setAdapter(adapter);

        loadingView = contentView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        reloadView = contentView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        teacherTipsLayout = contentView.findViewById(R.id.ll_teacher_tips);
        teacherTipsLayout.setVisibility(View.GONE);
        noCourseTipsView = contentView.findViewById(R.id.tv_no_course_tips);
        noCourseTipsView.setText(getResources().getString(R.string.no_course_data));
        bindNumberView = contentView.findViewById(R.id.tv_bind_number);
        createCourseView = contentView.findViewById(R.id.teacher_create_course);
        studentTipsLayout = contentView.findViewById(R.id.ll_student_tips);
        studentTipsLayout.setVisibility(View.GONE);
        tips1View = contentView.findViewById(R.id.tv_tips1);
        tips2View = contentView.findViewById(R.id.tv_tips2);
        tips3View = contentView.findViewById(R.id.tv_tips3);
        editView = contentView.findViewById(R.id.tv_edit);
        int styleCode = getArguments().getInt("toolBar", 1);
        // A toolBar argument of 2 hides the toolbar, and with it the add action; any other value,
        // or none, keeps it.
        if (styleCode == 2) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }
        promptMessageView = contentView.findViewById(R.id.tv_prompt_message);
        promptMessageView.setVisibility(View.GONE);
    }

    private void openEndCourseList() {
        Intent intent = new Intent(getActivity(), AlreadyEndClassActivity.class);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, REQUEST_ALREADY_END);
    }

    /**
     * The text is tip1 followed by tip2, and only the tip2 part is colored and clickable. For
     * example, with tip1 of length 10 and tip2 of length 4, both spans cover 10 to 14.
     * LinkMovementMethod is what lets the ClickableSpan receive taps.
     */
    private void showCreateCourseLink() {
        String tip1 = getString(R.string.create_course_tip1);
        String tip2 = getString(R.string.create_course_tip2);
        SpannableString spannableString = new SpannableString(tip1 + tip2);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff0099ff);
        spannableString.setSpan(foregroundColorSpan, tip1.length(), tip1.length() + tip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ResCourseFragment.this.createCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, tip1.length(), tip1.length() + tip2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseView.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseView.setText(spannableString);
    }

    //显示绑定教学号
    private void showNoCourseLink() {
        // The link covers the first place where tip3 appears inside tip1; for example, tip3 found
        // at index 6 with length 5 gives spans from 6 to 11. Any exception inside the block is
        // only logged.
        try {
            String tip1 = getString(R.string.no_course_tip1);
            String tip3 = getString(R.string.no_course_tip3);
            //todo  查找截不到，造成报错，待修改
            int tip4StartIndex = tip1.indexOf(tip3);
            SpannableString spannableString = new SpannableString(tip1);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff0099ff);
            spannableString.setSpan(foregroundColorSpan, tip4StartIndex, tip4StartIndex + tip3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ResCourseFragment.this.openCourseHelp();
                }

                @Override
                public void updateDrawState(TextPaint ds) {

                }
            }, tip4StartIndex, tip4StartIndex + tip3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            bindNumberView.setMovementMethod(LinkMovementMethod.getInstance());
            bindNumberView.setText(spannableString);
            // A transparent highlight hides the colored block that otherwise flashes when the link
            // is tapped.
            bindNumberView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openCourseHelp() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.importCourseV11Url());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openCourseWebPage() {
        WebViewerParams params = new WebViewerParams();
        params.setTitle("");
        params.setUrl(ApiUrls.courseUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openEditor(Resource resource) {
        // Opens the list editor on the current folder, so currentResource must not be null. The
        // batch-edit menu passes null, which makes the list unsortable; a long-pressed row makes
        // it sortable only when its topsign is not 0.
        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 0);
        intent.putExtra("folderKey", currentResource.getKey());
        if (resource == null || resource.getTopsign() == 0) {
            intent.putExtra("sortable", false);
        } else {
            intent.putExtra("sortable", true);
        }
        startActivity(intent);
    }

    /**
     * Compares view ids, so the search bar's own id must not equal any of the layout ids below.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == searchBar.getId()) {
            openSearch();
        } else if (vId == R.id.toolbar) {
            scrollListToTop();
        } else if (vId == R.id.tv_course_tips) {
            openIntegrityTips();
        } else if (vId == R.id.iv_close) {
            PreferenceUtils.putValue(getContext(), AccountManager.getInstance().getCurrentAccount().getPuid() + showCourseTipsKey, false);
            tipsView.setVisibility(View.GONE);
        }
    }

    public void onRightActionClick() {
        // At the root, or in any folder whose cfid is -1, the full menu opens. In other folders it
        // depends on the flags: flag 1 with self-select opens the menu, flag 0 with self-select
        // opens optional courses, and any other known flag creates a course directly. For example,
        // flag 0 without self-select falls to createCourse, and flag -1 does nothing.
        if (currentResource == null || ResourceUtils.getFolderInfo(currentResource).getCfid() == -1) {
            showAddMenu();
        } else if (createCourseFlag == 1 && showSelfSelect) {
            showAddMenu();
        } else if (createCourseFlag == 0 && showSelfSelect) {
            openOptionalCourses();
        } else if (createCourseFlag != -1) {
            createCourse();
        }
    }

    private void openIntegrityTips() {
        Intent intent = new Intent(getContext(), CourseIntegrityTipsActivity.class);
        startActivity(intent);
    }

    /**
     * From far down, the list first jumps to row 10 so the smooth scroll only covers a few rows.
     * The 20 ms delay lets that jump finish layout before the scroll starts. At the top, nothing
     * is done.
     */
    private void scrollListToTop() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();
        if (firstVisibleItem == 0) {//在顶部
            return;
        }

        if (firstVisibleItem > 10 && lastVisibleItem > 10) {
            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    /**
     * Wraps the start to end range of text in a CourseLinkSpan; end is exclusive, as in setSpan.
     */
    private SpannableString buildLinkText(String text, int start, int end) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new CourseLinkSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Opens the login-bind page through PageRouter and draws the link blue without an underline.
     */
    class CourseLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            PageRouter router = PageRouter.getInstance();
            String url = FanyaUrls.loginBindUrl();
            router.openChapter((Context) getActivity(), "", 2, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#FF0099ff"));
            ds.setUnderlineText(false);
        }
    }

    public void setHomeListener(HomeFragment listener) {
        this.homeListener = listener;
    }

    /**
     * Only flat mode waits for a result: a pick comes back under REQUEST_SEARCH_PICK, which
     * finishes the host activity with that result.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), ResCourseSearchActivity.class);
        intent.putExtra("mode", mode);
        if (mode == MODE_FLAT) {
            startActivityForResult(intent, REQUEST_SEARCH_PICK);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public boolean canGoBack() {
        // With fromSource 1, each folder opens in its own screen, so back leaves the screen
        // instead of walking up the tree.
        return currentResource != null && currentResource.getParent() != null && fromSource != 1;
    }

    @Override
    public boolean onBackPressed() {
        if (currentResource != null && currentResource.getParent() != null && fromSource != 1) {
            openFolder(currentResource.getParent());
            return true;
        }
        return false;
    }

    /**
     * Menu items depend on permission and location. Create-folder, import and optional-course
     * entries appear only at the root or an unbound folder.
     */
    private void showAddMenu() {
        // For example, a teacher (flag 1) at the root with self-select on gets five entries:
        // create course, create clazz course, optional course, create folder and import course.
        // The same teacher inside a bound folder gets only the two create entries.
        List<String> menuItems = new ArrayList<>();
        if (createCourseFlag == CREATE_FLAG_TEACHER) {
            menuItems.add(getString(R.string.create_course));
            menuItems.add(getString(R.string.create_clazz_course));
        }
        if (showSelfSelect && (currentResource == null || ResourceUtils.getFolderInfo(currentResource).getCfid() == -1)) {
            menuItems.add(getString(R.string.optional_course));
        }
        if (currentResource == null || ResourceUtils.getFolderInfo(currentResource).getCfid() == -1) {
            menuItems.add(getString(R.string.create_folder));
            menuItems.add(getString(R.string.import_course));
        }

        // actionMenuListener maps the chosen title back to its action, so the titles added here
        // must match its string comparisons.
        toolbar.showMenu(toolbar.getRightAction(), menuItems, actionMenuListener);
    }

    private void openImportPage() {
        if (isFinishing()) {
            return;
        }
        String url = ApiUrls.importCourseUrl();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private void openOptionalCourses() {
        if (isFinishing()) {
            return;
        }
        // The optional-courses page is built from the MOOC1 API base URL and opens in the web
        // viewer with client tools enabled.
        String url = UrlConfig.MOOC1_API_URL + "phone/categoryHead";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(getString(R.string.optional_course));
        params.setUrl(url);
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getActivity().startActivity(intent);
    }

    private boolean isUnbound() {
        return ResourceUtils.getFolderInfo(currentResource).getCfid() == -1;
    }

    private void createFolder() {
        // Nothing opens without a current folder. A successful result clears the local cache and
        // resyncs from the server, rather than adding the folder in place.
        if (currentResource == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("operation", 0);
        startActivityForResult(intent, REQUEST_CREATE_FOLDER);
    }

    private void editFolder(Resource folder) {
        // The editor gets the folder's key, cfid and name. The returned key and name are then
        // applied locally in onActivityResult without a reload.
        Intent intent = new Intent(getActivity(), CourseFolderCreatorActivity.class);
        intent.putExtra("folderKey", folder.getKey());
        intent.putExtra("folderId", ResourceUtils.getFolderInfo(folder).getCfid());
        intent.putExtra("folderName", ResourceUtils.getFolderInfo(folder).getFolderName());
        intent.putExtra("operation", 1);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
        listView.closeSwipeItem();
    }

    public void createCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // The mode and folderId extras are added only inside a subfolder; the contents must then
        // be a FolderInfo, or the cast throws.
        if (currentResource != null && currentResource.getParent() != null) {
            FolderInfo folderInfo = (FolderInfo) currentResource.getContents();
            intent.putExtra("mode", 30721);
            intent.putExtra("folderId", folderInfo.getCfid());
        }
        startActivity(intent);
    }

    public void createClazzCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // The opposite condition to createCourse: the folder extras are added only at the root,
        // again casting the contents to FolderInfo.
        if (currentResource != null && currentResource.getParent() == null) {
            FolderInfo folderInfo = (FolderInfo) currentResource.getContents();
            intent.putExtra("mode", 30977);
            intent.putExtra("folderId", folderInfo.getCfid());
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rapid repeated taps are dropped, so a double tap cannot open two screens.
        if (CommonUtils.isFastClick()) {
            return;
        }
        Resource resource = (Resource) parent.getItemAtPosition(position);
        if (resource == null) {
            return;
        }
        if (mode == MODE_NORMAL) {
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                // With fromSource 1, a folder opens in a new screen that gets the folder as its
                // "resource" argument, so that screen starts at this folder and onResourcesLoaded
                // keeps it there after loading.
                if (fromSource == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("resource", resource);
                    bundle.putInt("mode", ResCourseFragment.MODE_NORMAL);
                    bundle.putInt("from", 1);
                    Intent intent = new Intent(getActivity(), ResCourseFragment.class);
                    intent.putExtras(bundle);
                    ActivityLauncher.launchFragment(getContext(), intent);
                } else {
                    openFolder(resource);
                    MobclickAgent.onEvent(getContext(), "openFolder");
                }
            } else {
                // In normal mode, rows that are not folders go to ResourceOpener, which decides
                // how to open them.
                itemClickHandler.openResource(getContext(), this, resource);
            }
        } else if (mode == MODE_FLAT) {
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                openFolder(resource);
            } else {
                // A course goes to the chapter selector as is, a Clazz row sends its course
                // instead, and any other content sends an empty bundle.
                Object content = resource.getContents();
                Intent intent = new Intent(getActivity(), CourseChapterSelectorActivity.class);
                Bundle bundle = new Bundle();
                if (content instanceof Course) {
                    bundle.putParcelable("course", (Course) content);
                } else if (content instanceof Clazz) {
                    bundle.putParcelable("course", ((Clazz) content).course);
                }
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_PICK);
            }
        }
    }

    private void openFolder(Resource folder) {
        updateEmptyState();
        // Sets the folder on screen and refills the visible rows from it. Flat mode gathers every
        // non-folder row below the folder, breadth first, and then keeps only Course rows. For
        // example, a root [F1, C1] with F1 [C2, K] (K a Clazz) collects C1, then C2 and K, and the
        // filter leaves [C1, C2]. Normal mode copies only the direct children.
        currentResource = folder;
        resources.clear();
        if (mode == MODE_FLAT) {
            List<Resource> top = new ArrayList<>();
            Queue<Resource> queue = new ArrayDeque<>();
            queue.add(folder);

            while (queue.size() != 0) {
                Resource poll = queue.poll();
                if (poll.getSubResource() != null && !poll.getSubResource().isEmpty()) {
                    for (Resource res : poll.getSubResource()) {
                        if (StringUtils.isEqual(res.getCataid(), "100000017")) {
                            queue.add(res);
                        } else {
                            top.add(res);
                        }
                    }
                }
            }
            List<Resource> courses = filterCourses(top);
            resources.addAll(courses);
        } else {
            resources.addAll(folder.getSubResource());
        }
        if (currentResource.getParent() == null && mode == MODE_NORMAL) {
            // The cached list is prepended on every root open, before the adapter is notified. It
            // is kept separate from the tree, so it is never part of folder.getSubResource().
            resources.addAll(0, sCachedResources);
        }
        updateTipsVisibility();
        adapter.notifyDataSetChanged();
        updateTitle();
        // At the root, the ended-course footer follows showEndCourse and the prompt message is
        // hidden. In a subfolder, the footer is always hidden and the prompt shows only when the
        // folder is empty.
        if (currentResource.getParent() == null) {
            if (showEndCourse) {
                endCourseFooter.show();
            } else {
                endCourseFooter.hide();
            }
            if (resources.isEmpty() && !isLoading) {
                searchBar.setVisibility(View.VISIBLE);
                updateEmptyState();
            } else {
                searchBar.setVisibility(View.VISIBLE);
                updateEmptyState();
            }
            promptMessageView.setVisibility(View.GONE);
        } else {
            endCourseFooter.hide();
            if (resources.isEmpty()) {
                promptMessageView.setVisibility(View.VISIBLE);
            } else {
                promptMessageView.setVisibility(View.GONE);
            }
        }
    }

    private void updateTipsVisibility() {
        if (mode != MODE_NORMAL || currentResource.getParent() != null) {
            tipsView.setVisibility(View.GONE);
        } else if (resources.isEmpty() || !hasClazzContent()) {
            tipsView.setVisibility(View.GONE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * True as soon as any visible row holds a Clazz; false for an empty list.
     */
    private boolean hasClazzContent() {
        for (Resource resource : resources) {
            if (resource.getContents() instanceof Clazz) {
                return true;
            }
        }
        return false;
    }

    private void updateEmptyState() {
        // Tips show only at the root when it has no children and no cached entries. For example, a
        // root with 0 children but 3 cached ended courses hides them. A null currentResource also
        // hides them.
        if (currentResource == null || currentResource.getParent() != null || (currentResource.getSubResource() != null
                && currentResource.getSubResource().size() + sCachedResources.size() != 0)) {
            teacherTipsLayout.setVisibility(View.GONE);
            studentTipsLayout.setVisibility(View.GONE);
            return;
        }
        // The checks run in order: an fid of "0" comes first, whatever the role; then a roleid
        // equal to CREATE_FLAG_TEACHER shows teacher tips; anything else shows student tips.
        if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getFid(), "0")) {
            showUnverifiedTips();
        } else if (StringUtils.isEqual(AccountManager.getInstance().getCurrentAccount().getRoleid(), CREATE_FLAG_TEACHER + "")) {
            showTeacherTips();
        } else {
            showStudentTips();
        }
    }

    private void showStudentTips() {
        // With a verify result, the student sees their bound number and school and no edit link;
        // without one, only the verification prompt text is set.
        studentTipsLayout.setVisibility(View.VISIBLE);
        teacherTipsLayout.setVisibility(View.GONE);
        if (studentVerify != null) {
            tips1View.setText(getResources().getString(R.string.student_no_number));
            tips3View.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tips2View.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editView.setVisibility(View.GONE);
        } else {
            noCourseTipsView.setText(getResources().getString(R.string.course_student_number_vertify));
        }
    }

    private void openModifyNumberPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.importCourseTrustUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void showTeacherTips() {
        // Teachers allowed to create get the clickable create link; others get the no-authority
        // message instead.
        teacherTipsLayout.setVisibility(View.VISIBLE);
        bindNumberView.setVisibility(View.GONE);
        studentTipsLayout.setVisibility(View.GONE);
        if (createCourseFlag == CREATE_FLAG_TEACHER) {
            createCourseView.setVisibility(View.VISIBLE);
            noCourseTipsView.setVisibility(View.GONE);
            showCreateCourseLink();
        } else {
            noCourseTipsView.setVisibility(View.VISIBLE);
            createCourseView.setVisibility(View.GONE);
            noCourseTipsView.setText(getResources().getString(R.string.no_create_course_authority));
        }
    }

    private void showUnverifiedTips() {
        // A verify result of type 2 shows the bound number and school with a Modify link to the
        // trust page; otherwise both tip layouts show with the create and course-help links.
        if (studentVerify != null && studentVerify.getType() == 2) {
            studentTipsLayout.setVisibility(View.VISIBLE);
            teacherTipsLayout.setVisibility(View.GONE);
            tips1View.setText(getResources().getString(R.string.student_no_number1));
            tips3View.setText(getResources().getString(R.string.student_number) + studentVerify.getUname());
            tips2View.setText(getResources().getString(R.string.student_school) + studentVerify.getSchoolname());
            editView.setVisibility(View.VISIBLE);
            editView.setText(getResources().getString(R.string.common_modify));
            editView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModifyNumberPage();
                }
            });
        } else {
            teacherTipsLayout.setVisibility(View.VISIBLE);
            bindNumberView.setVisibility(View.VISIBLE);
            studentTipsLayout.setVisibility(View.VISIBLE);
            showNoUnitTips();
            showNoCourseLink();
        }
    }

    private void showNoUnitTips() {
        // The clickable range is where tip2 first appears inside tip1, and tapping it starts
        // createCourse; for example, tip2 at index 12 with length 3 covers 12 to 15.
        String tip1 = getString(R.string.create_no_unit_course_tip1);
        String tip2 = getString(R.string.create_no_unit_course_tip2);
        int tip1StartIndex = tip1.indexOf(tip2);
        SpannableString spannableString = new SpannableString(tip1);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff0099ff);
        spannableString.setSpan(foregroundColorSpan, tip1StartIndex, tip1StartIndex + tip2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ResCourseFragment.this.createCourse();
            }

            @Override
            public void updateDrawState(TextPaint ds) {

            }
        }, tip1StartIndex, tip1StartIndex + tip2.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createCourseView.setMovementMethod(LinkMovementMethod.getInstance());
        createCourseView.setText(spannableString);
    }

    /**
     * Keeps only rows whose contents are a Course, in their original order, so Clazz and folder
     * rows drop out.
     */
    private List<Resource> filterCourses(List<Resource> resources) {
        List<Resource> courses = new ArrayList<>();
        for (Resource resource : resources) {
            Object object = resource.getContents();
            if (object instanceof Course) {
                courses.add(resource);
            }
        }
        return courses;
    }

    /**
     * Like filterCourses, but also leaves out courses whose appData is 1.
     */
    private List<Resource> filterVisibleCourses(List<Resource> resources) {
        List<Resource> courses = new ArrayList<>();
        for (Resource resource : resources) {
            Object object = resource.getContents();
            if (object instanceof Course && ((Course) object).appData != 1) {
                courses.add(resource);
            }
        }
        return courses;
    }

    private void updateTitle() {
        // The root shows the list title and, in normal mode, the add action. A subfolder shows its
        // folder name, and in normal mode shows the add action only when self-select is on or the
        // user may create courses.
        if (currentResource == null || currentResource.getParent() == null) {
            toolbar.getTitleView().setText(getString(R.string.mine_courselist_title));
            if (mode == MODE_NORMAL) {
                toolbar.getRightAction().setVisibility(View.VISIBLE);
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        } else {
            toolbar.getTitleView().setText(ResourceUtils.getFolderInfo(currentResource).getFolderName());
            if (mode == MODE_NORMAL) {
                if (!showSelfSelect && createCourseFlag != CREATE_FLAG_TEACHER) {
                    toolbar.getRightAction().setVisibility(View.GONE);
                } else {
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                }
            } else {
                toolbar.getRightAction().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Results come back through the listeners registered in onCreateView, not as a return value.
     */
    private void loadResources() {
        MyCourseResourceManager.getInstance().loadResources(getActivity());
    }

    /**
     * Asks the manager for a server sync; loadListener then receives the result.
     */
    private void cancelLoad() {
        MyCourseResourceManager.getInstance().syncFromServer(getActivity());
    }

    private void loadEndCourses() {
        // Ended courses are used only in normal mode. When the static cache already has entries,
        // they are put at the top of the list straight away instead of being fetched.
        if (mode != MODE_NORMAL) {
            return;
        }
        if (sCachedResources == null) {
            sCachedResources = new ArrayList<>();
        }
        if (sCachedResources != null && sCachedResources.isEmpty()) {
            String url = ApiUrls.iCourseListUrl();
            NetworkManager.getInstance().withParser(new ResponseBodyParser() {
                @Override
                public Result parse(ResponseBody body) throws IOException {
                    String response = body.string();
                    return parseEndCourses(response);
                }
            }).baseUrl(ServerUrls.commonUrl).create(CourseApi.class)
                    .fetchResultByUrl(url).observe(this, new Observer<ApiResponse<Result>>() {
                @Override
                public void onChanged(@Nullable ApiResponse<Result> response) {
                    if (!response.isLoading()) {
                        if (response.isSuccessful()) {
                            onEndCoursesLoaded(response.data);
                        } else {
                            response.isError();
                        }
                    }
                }
            });
        } else {
            resources.addAll(0, sCachedResources);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    private void registerSelfSelectListener() {
        MyCourseResourceManager.getInstance().checkElectiveCourse(selfSelectListener);
    }

    private void applyCreateSettings(Result result) {
        // Reads the raw load response. A missing createcourse value counts as CREATE_FLAG_TEACHER,
        // and showEndCourse is true only when its value is 1. The flag is saved for this account
        // and passed to the host ResCourseActivity and to an attached HomeFragment. An empty body
        // changes nothing.
        if (StringUtils.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(result.getRawData());
            int showCourse = object.optInt("showEndCourse");
            this.createCourseFlag = object.optInt("createcourse", CREATE_FLAG_TEACHER);
            PreferenceUtils.putInt(getContext(), PREF_KEY_CREATE_COURSE + "_" + AccountManager.getInstance().getCurrentAccount().getPuid(), createCourseFlag);
            if (getActivity() instanceof ResCourseActivity) {
                ((ResCourseActivity) getActivity()).setCreateCourseFlag(createCourseFlag);
            }
            if (homeListener != null && homeListener.isAdded()) {
                homeListener.setRightActionMode(createCourseFlag);
            }

            // The add action is shown whenever a load response parses; openFolder's later
            // updateTitle can still hide it.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
            if (showCourse == 1) {
                showEndCourse = true;
            } else {
                showEndCourse = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditClick(Resource resource) {
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            editFolder(resource);
        }
    }

    @Override
    public void onStickClick(Resource resource) {
        // Toggles the row's top sign on the server. Status 1 reloads the list so the new order
        // shows; any other status shows the server message.
        listView.closeSwipeItem();
        RedCountManager.getInstance().toggleTopSign(getActivity(), resource, new RedCountManager.OnTopSignCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                if (result.getStatus() == 1) {
                    loadResources();
                } else {
                    ToastUtils.showText(getActivity(), result.getMessage());
                }
            }
        });
    }

    @Override
    public void onMoveClick(Resource resource) {
        // The provider must be registered before the editor starts, since the editor reads the
        // moved row through it.
        pendingResource = resource;
        MyCourseResourceManager.getInstance().setResourceProvider(selectionProvider);

        Intent intent = new Intent(getActivity(), CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        intent.putExtra("moveMethod", 1);
        startActivity(intent);
        listView.closeSwipeItem();
    }

    @Override
    public void onDeleteClick(final Resource resource) {
        // A folder that still has children is refused by checkDeletable, and the swipe row closes.
        if (!checkDeletable(resource)) {
            listView.closeSwipeItem();
            return;
        }
        String message;
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            message = getString(R.string.delete_course_folder);
            showDeleteDialog(resource, message);
        } else {
            Object obj = resource.getContents();
            if (obj instanceof Course) {
                message = getString(R.string.delete_course);
                showDeleteDialog(resource, message);
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                // A Clazz can be removed only when isretire is not 0; otherwise a toast refuses
                // it, and no dialog is shown.
                if (clazz.isretire != 0) {
                    message = getString(R.string.comment__delete_message);
                    showDeleteDialog(resource, message);
                } else {
                    ToastUtils.showText(getActivity(), "教师不允许退课");
                    listView.closeSwipeItem();
                }
            } else {
                message = "真的要删除课程吗(>﹏<)";
                showDeleteDialog(resource, message);
            }
        }
    }

    private void showDeleteDialog(Resource resource, String message) {
        // Both buttons close the swipe row; only the positive button starts deleteResource.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(message);
        confirmDialog.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeSwipeItem();
                dialog.dismiss();
            }
        });
        confirmDialog.setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listView.closeSwipeItem();
                dialog.dismiss();
                ResCourseFragment.this.deleteResource(resource);
            }
        });
        confirmDialog.show();
    }

    public void onItemSwiped(Resource resource) {
    }

    /** A parent link opens that folder. */
    @Override
    public void onParentClick(Resource resource) {
        openFolder(resource);
    }

    @Override
    public int getRedCount(Resource resource) {
        return RedCountManager.getInstance().getRedCount(resource);
    }

    private boolean checkDeletable(Resource resource) {
        // Only folders with children are blocked, through an OK-only dialog; empty folders and all
        // other rows pass.
        if (StringUtils.isEqual(resource.getCataid(), "100000017") && resource.getSubResource() != null && !resource.getSubResource().isEmpty()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage("文件夹中存在课程不允许删除");
            confirmDialog.setPositiveButton(R.string.ok, null);
            confirmDialog.show();
            return false;
        }
        return true;
    }

    /**
     * On success, the local row is deleted from the DAO and MyCourseResourceManager is notified.
     * onResourceUpdated then updates the list and resets the toolbar and spinner. On failure these
     * are reset here.
     */
    private void deleteResource(Resource resource) {
        MyCourseResourceManager.getInstance().loadCourseInfo(getActivity(), resource, new MyCourseResourceManager.ResourceCallback() {
            @Override
            public void onStart(Resource resource) {
                toolbar.getRightAction().setEnabled(false);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(Resource resource, Result result) {
                if (isFinishing()) {
                    return;
                }
                if (result.getStatus() == 1) {
                    CourseResourceDao.getInstance(getActivity()).deleteOne(AccountManager.getInstance().getCurrentAccount().getUid(), resource.getCataid(), resource.getKey());
                    MyCourseResourceManager.getInstance().notifyResourceUpdated(resource);
                    String msg = result.getMessage();

                    // On success, a deleted Course shows the message about the ended list and a
                    // Clazz shows the success string; any other type keeps the server's message.
                    Object obj = resource.getContents();
                    if (obj instanceof Course) {
                        msg = getResources().getString(R.string.show_delete_course_in_end);
                    } else if (obj instanceof Clazz) {
                        msg = getString(R.string.resource_delete_success);
                    }
                    ToastUtils.showText(getActivity(), msg);
                } else {
                    toolbar.getRightAction().setEnabled(true);
                    loadingView.setVisibility(View.GONE);
                    String msg = result.getMessage();
                    msg = "操作失败";
                    ToastUtils.showText(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK) {
                TaskStateNotifier.getInstance().notifyChanged();
                resourceDao.deleteByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                resources.clear();
                adapter.notifyDataSetChanged();
                cancelLoad();
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                TaskStateNotifier.getInstance().notifyChanged();
                String key = data.getStringExtra("folderKey");
                String folderName = data.getStringExtra("folderName");
                // The rename is applied both to the visible row and to the matching child of the
                // current folder, and only the child is written to the DAO; setContent takes JSON,
                // so the edited FolderInfo is serialised back through Gson.
                for (Resource res : resources) {
                    if (StringUtils.isEqual(res.getCataid(), "100000017") && StringUtils.isEqual(res.getKey(), key)) {
                        FolderInfo folderInfo = (FolderInfo) res.getContents();
                        folderInfo.setFolderName(folderName);
                        res.setContent(GsonProvider.getGson().toJson(folderInfo));
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
                for (Resource resource : currentResource.getSubResource()) {
                    if (StringUtils.isEqual(resource.getCataid(), "100000017") && StringUtils.isEqual(resource.getKey(), key)) {
                        FolderInfo folderInfo = (FolderInfo) resource.getContents();
                        folderInfo.setFolderName(folderName);
                        resource.setContent(GsonProvider.getGson().toJson(folderInfo));
                        resourceDao.updateResource(resource);
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_SEARCH_PICK) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_ALREADY_END) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume is skipped because onCreateView has just loaded. Later resumes refresh
        // the red counts, and refreshListener reloads the list whenever RedCountManager reports a
        // count change.
        if (firstResume) {
            firstResume = false;
        } else {
            RedCountManager.getInstance().loadRedCounts(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        MyCourseResourceManager.getInstance().removeListListener(resourceListener);
        MyCourseResourceManager.getInstance().removeLoadListener(loadListener);
        MyCourseResourceManager.getInstance().removeChangeListener(resourceChangeListener);
        RedCountManager.getInstance().removeCountListener(refreshListener);
        super.onDestroyView();
    }

    private void onVerifyResult(Result result) {
        // Stores the verify data only on status 1 and redraws the empty-state tips, which read
        // studentVerify.
        if (result.getStatus() == 1) {
            studentVerify = (StudentNumberVerify) result.getData();
            updateEmptyState();
        }
    }

    private Result parseVerifyResult(String response) {
        // A blank body returns a Result with only the raw data set. When the JSON boolean "result"
        // is true, status is 1 and the whole body is parsed into a StudentNumberVerify; false
        // gives status 0.
        Result result = new Result();
        result.setRawData(response);
        if (StringUtils.isBlank(response)) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(response);
            boolean success = object.optBoolean("result");
            if (success) {
                result.setStatus(1);
                StudentNumberVerify verify = GsonProvider.getGson().fromJson(response, StudentNumberVerify.class);
                result.setData(verify);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private Result parseEndCourses(String response) {
        // Only a "result" of 1 together with a non-empty channelList sets status 1 and a list. An
        // empty or missing array returns before the status is set, so onEndCoursesLoaded ignores
        // it.
        Result result = new Result();
        result.setRawData(response);
        if (StringUtils.isBlank(response)) {
            return result;
        }

        try {
            JSONObject object = new JSONObject(response);
            int status = object.optInt("result");
            if (status == 1) {
                JSONArray coursesArray = object.optJSONArray("channelList");
                if (coursesArray == null || coursesArray.length() <= 0) {
                    return result;
                }
                Type type = new TypeToken<ArrayList<Resource>>() {
                }.getType();
                List<Resource> courses = GsonProvider.getGson().fromJson(object.optJSONArray("channelList").toString(), type);
                result.setStatus(status);
                result.setData(courses);
            } else {
                result.setStatus(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void onEndCoursesLoaded(Result result) {
        // New courses are added to the static cache, and the whole cache is then put at the top of
        // the visible list; an empty list leaves both unchanged.
        if (result.getStatus() == 1) {
            List<Resource> courses = (List<Resource>) result.getData();
            if (courses == null || courses.isEmpty()) {
                return;
            }

            sCachedResources.addAll(courses);
            resources.addAll(0, sCachedResources);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    /**
     * After this, the next loadEndCourses finds the cache empty and fetches again.
     */
    public static void clearCache() {
        sCachedResources.clear();
    }
}
