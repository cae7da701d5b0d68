/*
 * Lets the user browse a tree of resources and either preview them or pick a bounded set to hand
 * back to the caller. The tree comes from locally collected folders read through loaders, or from
 * online folders fetched from an API URL. Folders open through openFolder, which serves cached
 * children or starts a loader whose callback filters items by supported cataids, caches them on
 * the folder and refills displayedResources, the list behind the adapter. Selection lives in
 * selectedResources, matched by key, and is mirrored into the SelectedResources singleton, whose
 * size drives the done button and the global limit. In local select modes a search bar launches a
 * second instance with from set to FROM_SELECTOR, which builds a flat list of local resources and
 * my-own-subjects resources and filters it by keyword on a background thread. Results leave
 * through finishWithResult as an activity result, or through finishWithSelection via the
 * singleton's listener.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.downloadspecial.ui.SelectSubChapterActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResControl;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceManager2;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourceUtils;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.SubjectResourceDao;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源选择界面
 */
@NBSInstrumented
public class ResourceSelectorFragment extends BaseFragment implements ResourceSelectorAdapter.OnResourceActionListener, DataLoader.OnCompleteListener {

    /**
     * Argument-bundle keys read in onCreateView. openMode is stored as an OPEN_MODE ordinal, not
     * as the enum, and every mode check in this class compares ordinals.
     */
    public static final String ARG_OPEN_MODE = "openMode";    // int
    public static final String ARG_RESOURCE = "resource";    // Resource
    public static final String ARG_SUPPORTS = "supports";    // ArrayList<String>

    /**
     * Extension names that only matter in select mode for resources whose cataid is "100000019":
     * such a resource must match the type list and also one of these suffixes to be listed.
     */
    public static final String ARG_SUPPORTS_EXP_NAME = "supportsExpName";    // ArrayList<String>

    /**
     * When false, isAllSelected and toggleSelectAll treat an unselected item with the folder
     * cataid "100000017" as already handled, so select-all neither adds it nor waits for it.
     */
    public static final String ARG_FOLDER_SELECTABLE = "folderSelectable";    // boolean

    /**
     * A value of 1 turns on the single-pick flow (confirm dialog, then an immediate finish);
     * onCreateView replaces 0 with 20.
     */
    public static final String ARG_MAX_COUNT = "maxCount";    // int

    /**
     * Only forwarded, to the local loaders and to the search screen; this class does not read it
     * otherwise.
     */
    public static final String ARG_CLEAN_MODE = "cleanMode";   // boolean
    /**
     * Folder cap: only values above zero are enforced, and while one is set the select-all button
     * is hidden and selectedFolderCount is kept up to date.
     */
    public static final String ARG_FOLDER_CAN_SELECT_COUNT = "folderCanSeclectCount";
    /**
     * Carries the running folder count to the search screen and back in its result, so both
     * screens enforce one shared folder cap.
     */
    public static final String ARG_FOLDER_CURRENT_COUNT = "folderCurrentFolderCount";

    /**
     * Request codes told apart in onActivityResult; they only need to differ from each other.
     */
    private static final int REQUEST_SEARCH = 0xf8f9;

    private static final int REQUEST_SUB_CHAPTER = 0xf8fa;

    /**
     * Loader ids. Each callback destroys its loader after delivery, so a later initLoader with the
     * same id builds a new loader instead of handing back the previous result from LoaderManager.
     */
    private static final int LOADER_SUB_FOLDER = 0xffe0;

    private static final int LOADER_ONLINE_FOLDER = 0xffe1;

    private static final int LOADER_LOCAL_FOLDER = 0xffe3;

    /**
     * Labels compared in onBottomAction; COLLECT_ALL_LABEL is also the text shown on the
     * collect-all button.
     */
    private static final String FORWARD_LABEL = "转发";
    private static final String COLLECT_ALL_LABEL = "全部收藏";

    /**
     * Marks an instance opened from the search bar or passed to the sub-chapter screen. Such an
     * instance hides the toolbar, starts from the caller's selection, and loads a flat local list
     * for searching instead of opening the root folder.
     */
    public static final int FROM_SELECTOR = 0x01;

    /**
     * Used as the cfid of the my-own-subjects pseudo-folder's FolderInfo and as the tag set on
     * every resource loaded into that folder.
     */
    public static final int TAG_MARKED = -0xff01;

    /**
     * Only ordinals of these constants travel through bundles and intents, so reordering them
     * would change the meaning of ints that callers already pass.
     */
    public enum OPEN_MODE {
        LOCAL_PREVIEW,
        LOCAL_SELECT,
        ONLINE_PREVIEW,
        ONLINE_SELECT,
        LOCAL_SELECT_SPECIAL_CHAPTER,
    }

    /**
     * OPEN_MODE ordinal; defaults to LOCAL_PREVIEW when the argument is absent.
     */
    private int openMode;
    private ListView listView;
    private ListFooter footerView;
    private View loadingView;

    private TextView titleView;
    private Button leftButton, doneButton, selectAllButton, collectAllButton;
    private boolean folderSelectable = true;
    /**
     * -1 or any non-positive value means no folder cap.
     */
    private int folderSelectLimit = -1;
    /**
     * Adjusted by one on each folder select or deselect rather than recounted; it is seeded from
     * the arguments or from the search screen's result.
     */
    private int selectedFolderCount;
    private int from;
    private FragmentActivity hostActivity;
    private boolean cleanMode;
    /**
     * rootResource is the top of the browsed tree and has no parent; navigateBack walks
     * currentResource's parent links and finishes when it reaches a resource without a parent.
     */
    private Resource rootResource;
    private Resource currentResource;

    private ResourceSelectorAdapter adapter;
    private FolderInfo folderInfo;
    /**
     * Cataids allowed in the list; filled from the arguments, or from getDefaultSupports when none
     * are given.
     */
    private final ArrayList<String> supportTypes = new ArrayList<>();
    private final ArrayList<String> supportExpNames = new ArrayList<>();
    /**
     * Rows shown by the adapter. It is cleared and refilled in place, and each refill is followed
     * by notifyDataSetChanged.
     */
    private List<Resource> displayedResources = new ArrayList<>();
    private ResourceOpener resourceOpener = new ResourceOpener();
    /**
     * This screen's picks, matched by getKey. Toggles also add to or remove from the
     * SelectedResources singleton, whose count is what the done button shows.
     */
    private List<Resource> selectedResources = new ArrayList<>();
    /**
     * Default 20; also the bound used by getGlobalLimitState against the singleton's selection.
     */
    private int maxSelectCount = 20;    // maxSelectCount = 1代表单选 > 1代表多选
    /**
     * Background threads in performSearch and loadMyFolders post their UI updates through this
     * handler.
     */
    private Handler mainHandler = new Handler();
    /**
     * Flat search corpus built by handleLocalLoaded; searched together with myResources.
     */
    private List<Resource> localResources = new ArrayList<>();
    /**
     * Filled on a background thread in loadMyFolders and read on the search thread, so every
     * access is inside synchronized (myResources).
     */
    private List<Resource> myResources = new ArrayList<>();
    /**
     * Guards loadMyFolders against starting a second load; cleared when the load finishes, returns
     * early or fails.
     */
    private boolean isLoadingMyFolders;
    /**
     * Set once the server fetch has succeeded, so an empty database result after that is accepted
     * instead of starting another fetch.
     */
    private boolean needsRefresh;
    /**
     * True between loadLocalFolders and handleLocalLoaded; setSearchKeyword stores the keyword but
     * defers the search while it is set.
     */
    private boolean isLoadingLocal;
    /**
     * Told about the singleton's current selection each time updateBottomBar runs in select mode.
     */
    private SelectionListener selectionListener;

    public interface SelectionListener {
        void onSelectionChanged(List<Resource> selected);
    }

    /**
     * Lets only one search run at a time; a keyword change during a run is picked up when that run
     * posts its results.
     */
    private boolean isSearching;

    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment instance = new ResourceSelectorFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * myFolderResource is built here because createMyFolderResource calls getString, which needs
     * an attached context, and onCreateView reads the field after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        myFolderResource = createMyFolderResource();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the arguments are parsed before initViews, which reads from, openMode and
        // folderInfo, and initViews runs before any folder is opened, because openFolder uses the
        // adapter, footer and loading view it creates.
        View view = inflater.inflate(R.layout.fragment_resource_selector, container, false);
        Bundle args = getArguments();
        openMode = args.getInt(ARG_OPEN_MODE, OPEN_MODE.LOCAL_PREVIEW.ordinal());
        folderSelectable = args.getBoolean(ARG_FOLDER_SELECTABLE, true);
        rootResource = args.getParcelable(ARG_RESOURCE);
        attResource = args.getParcelable("attResource");
        folderSelectLimit = args.getInt(ARG_FOLDER_CAN_SELECT_COUNT, -1);
        // A root without a cataid is given the folder cataid, so it behaves like the folders that
        // the item-click handler passes to openFolder.
        if (rootResource.getCataid() == null) {
            rootResource.setCataid("100000017");
        }
        folderInfo = ResourceUtils2.getFolderInfo(rootResource);

        currentResource = rootResource;

        ArrayList<String> supports = args.getStringArrayList(ARG_SUPPORTS);
        // An empty list counts the same as a missing one. createIntent always stores a list,
        // possibly empty, so callers that give no types get the defaults.
        if (supports != null && !supports.isEmpty()) {
            supportTypes.addAll(supports);
        } else {
            supportTypes.addAll(getDefaultSupports());
        }

        ArrayList<String> supportsExpName = args.getStringArrayList(ARG_SUPPORTS_EXP_NAME);
        // A missing extension list becomes empty, so no suffix can match and type "100000019"
        // items drop out in select mode.
        if (supportsExpName == null) {
            supportsExpName = new ArrayList<>();
        }
        supportExpNames.addAll(supportsExpName);

        from = args.getInt("from");

        // A nested instance starts from the caller's selection and folder count, so checkmarks and
        // limits carry over into the search results.
        if (from == FROM_SELECTOR) {
            ArrayList<Resource> list = args.getParcelableArrayList("selectedList");
            selectedFolderCount = args.getInt(ARG_FOLDER_CURRENT_COUNT, 0);
            if (list != null) {
                selectedResources.addAll(list);
            }
        }

        // Reads maxCount with the current value, 20, as fallback; an explicit 0 is then mapped
        // back to 20 on the next line but one.
        maxSelectCount = args.getInt(ARG_MAX_COUNT, maxSelectCount);
        cleanMode = args.getBoolean(ARG_CLEAN_MODE);
        if (maxSelectCount == 0) maxSelectCount = 20;
        initViews(view);
        // The listener is added before loadMyFolders, because that call may start a server fetch
        // whose success callback reloads the folders; onDestroy removes it.
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            ResourceManager2.getInstance().addLoadListener(localSelectListener);
            loadMyFolders();
        }
        // A nested instance only needs the flat local list for searching; a normal one links
        // myFolderResource to the root, so backing out of it returns to the root, and shows the
        // root.
        if (from == FROM_SELECTOR) {
            loadLocalFolders();
        } else {
            myFolderResource.setParent(rootResource);
            openFolder(rootResource);
        }
        return view;
    }

    /**
     * Fallback cataid list used when the arguments give none; createSpecialChapterIntent passes a
     * longer list of its own.
     */
    public static List<String> getDefaultSupports() {
        List<String> supports = new ArrayList<>();
        supports.add("100000001");
        supports.add("100000006");
        supports.add("100000017");
        supports.add("100000019");
        supports.add("100000018");
        supports.add("100000020");
        supports.add("100000021");
        supports.add("100000015");
        supports.add("100000022");
        return supports;
    }

    /**
     * Wires the toolbar buttons, the optional search header, the footer, the adapter with its
     * selection rules and the scroll listener; it calls updateBottomBar, so folderInfo and
     * currentResource must already be set.
     */
    private void initViews(View view) {
        // A nested instance is shown inside the search screen, which supplies its own toolbar.
        if (from == FROM_SELECTOR) {
            view.findViewById(R.id.viewToolBar).setVisibility(View.GONE);
        }
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ButtonClickListener());
        selectAllButton = (Button) view.findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(new ButtonClickListener());
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(folderInfo.getFolderName());
        doneButton = (Button) view.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(new ButtonClickListener());
        collectAllButton = (Button) view.findViewById(R.id.btnRight2);
        collectAllButton.setOnClickListener(new ButtonClickListener());
        updateBottomBar();
        listView = (ListView) view.findViewById(R.id.lvResource);
        // The search header is added only in local select modes and never in a nested instance, so
        // a search screen cannot open another search screen.
        if ((openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal())
                && from != FROM_SELECTOR) {
            searchBarView = LayoutInflater.from(hostActivity).inflate(R.layout.search_bar_normal, null);
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this screen's mode, filters, limits and current selection to the
                    // search screen; the selection comes back through REQUEST_SEARCH in
                    // onActivityResult.
                    try {
                        Intent intent = new Intent(getActivity(), ResourceSelectSearcherActivity.class);
                        Bundle args = new Bundle();
                        args.putInt(ARG_OPEN_MODE, openMode);
                        args.putBoolean(ARG_FOLDER_SELECTABLE, folderSelectable);
                        args.putStringArrayList(ARG_SUPPORTS, supportTypes);
                        args.putStringArrayList(ARG_SUPPORTS_EXP_NAME, supportExpNames);
                        args.putInt("from", FROM_SELECTOR);
                        args.putBoolean(ARG_CLEAN_MODE, cleanMode);
                        args.putInt(ARG_MAX_COUNT, maxSelectCount);
                        // The folder cap and running count are forwarded only when a cap is set,
                        // which matches where the nested instance reads them.
                        if (folderSelectLimit > 0) {
                            args.putInt(ARG_FOLDER_CAN_SELECT_COUNT, folderSelectLimit);
                            args.putInt(ARG_FOLDER_CURRENT_COUNT, selectedFolderCount);
                        }
                        // Root for the nested instance: cfid -1 and a folder name, stored both as
                        // a field and in JSON content; its children are replaced with each
                        // search's results.
                        Resource mStudyResource = new Resource();
                        mStudyResource.setCfid(-1);
                        JSONObject object = new JSONObject();
                        object.put("cfid", -1);
                        object.put("folderName", getString(R.string.common_collection));
                        mStudyResource.setContent(object.toString());
                        args.putParcelable(ARG_RESOURCE, mStudyResource);
                        // Hands over a separate list, so the search screen does not share this
                        // ArrayList object.
                        ArrayList<Resource> list = new ArrayList<>();
                        list.addAll(selectedResources);
                        args.putParcelableArrayList("selectedList", list);
                        intent.putExtras(args);
                        startActivityForResult(intent, REQUEST_SEARCH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            listView.addHeaderView(searchBarView);
        }
        footerView = new ListFooter(hostActivity);
        footerView.setLoadEnable(false);
        listView.addFooterView(footerView);
        // Checks run in order: a folder cataid opens the folder, a "100000001" item in
        // special-chapter mode goes to the chapter flow, a checkable adapter toggles the item, and
        // anything else is opened as a resource. getItemAtPosition is used because the header row
        // shifts positions relative to displayedResources.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                try {
                    Resource r = (Resource) parent.getItemAtPosition(position);
                    if (StringUtils.isEqual(r.getCataid(), "100000017")) {
                        openFolder(r);
                    } else if (isSpecialChapterMode() && StringUtils.isEqual("100000001", r.getCataid())) {
                        // 特定章节
                        handleSpecialChapterItem(r);
                    } else if (adapter.isCheckable()) {
                        // 如果是可选的模式
                        if (maxSelectCount == 1) {
                            // 单选
                            ConfirmDialog dialog = new ConfirmDialog(getActivity());
                            dialog.setTitle("提示");
                            dialog.setMessage("确定选择该资源吗?");
                            dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    adapter.toggleItem(view, position);
                                }
                            });
                            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            // 多选
                            adapter.toggleItem(view, position);
                        }
                    } else {
                        resourceOpener.openResource(getContext(), ResourceSelectorFragment.this, r);
                    }
                    // Hides the soft keyboard, which the search screen may have left open.
                    ActivityUtils.hideSoftInput(getActivity(), listView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingView = view.findViewById(R.id.viewLoading);
        // Select modes make every item checkable; the preview modes other than special chapter
        // make only folders checkable.
        adapter = new ResourceSelectorAdapter(hostActivity, displayedResources);
        if (isSelectMode()) {
            adapter.setCheckable(true);
        } else if (openMode != OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            adapter.setFolderCheckable(true);
        }
        // Adapter hooks into this fragment's selection state; isSelected and onSelectChanged
        // compare items by getKey only.
        adapter.setSelectionCallback(new ResourceSelectorAdapter.SelectionCallback() {
            @Override
            public boolean isSelected(Resource resource) {
                for (Resource selectedResource : selectedResources) {
                    if (StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onSelectChanged(boolean newSelected, Resource resource) {
                // Deselect removes only the first entry with a matching key and lowers the folder
                // count only when a folder cap is set, mirroring how selection raised it.
                if (!newSelected) {
                    for (Iterator<Resource> iterator = selectedResources.iterator(); iterator.hasNext(); ) {
                        Resource selectedResource = iterator.next();
                        if (StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                            iterator.remove();
                            if (folderSelectLimit > 0
                                    && StringUtils.isEqual(resource.getCataid(), "100000017")) {
                                selectedFolderCount--;
                            }
                            break;
                        }
                    }
                    SelectedResources.getInstance().removeSelected(resource);
                } else {
                    selectedResources.add(resource);
                    if (folderSelectLimit > 0 && StringUtils.isEqual(resource.getCataid(), "100000017")) {
                        selectedFolderCount++;
                    }
                    SelectedResources.getInstance().addSelected(resource);
                    if (maxSelectCount == 1) {
                        if (from == FROM_SELECTOR) {
                            finishWithResult(Activity.RESULT_OK);
                        } else {
                            finishWithSelection();
                        }
                    }
                }
                // Both run on every toggle, so checkmarks, the select-all text and the done count
                // stay in step with the selection.
                notifyAdapterChanged();
                updateBottomBar();
            }

            @Override
            public int selectionState(int type) {
                // Type 1 asks for the per-screen state from getSelectionLimitState and type 2 for
                // the singleton-wide state from getGlobalLimitState; any other type gets -1.
                int state = -1;
                switch (type) {
                    case 1:
                        state = getSelectionLimitState();
                        break;
                    case 2:
                        state = getGlobalLimitState();
                        break;
                    default:
                        break;
                }
                return state;
            }

            @Override
            public int maxSelectCount() {
                return maxSelectCount;
            }

            @Override
            public int folderSelectLimit() {
                return folderSelectLimit;
            }
        });
        adapter.setOnResourceActionListener(this);
        listView.setAdapter(adapter);
        // Only the scroll callback is used: once the footer reports status 2, its load-complete
        // view is enabled only when the list has more rows than fit on screen.
        listView
                .setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem,
                                         int visibleItemCount,
                                         int totalItemCount) {
                        if (footerView.getStatus() == 2) {
                            if (totalItemCount > visibleItemCount) {
                                footerView.setLoadEnable(true);
                                footerView.showLoadComplete();
                            } else {
                                footerView.setLoadEnable(false);
                            }
                        }
                    }
                });
    }

    /**
     * A nested instance returns the chapter item as a pick at once; a top-level one opens the
     * sub-chapter picker for it.
     */
    private void handleSpecialChapterItem(Resource r) {
        if (from == FROM_SELECTOR) {
            selectedResources.add(r);
            finishWithResult(Activity.RESULT_OK);
        } else {
            openSubChapterActivity(r);
        }
    }

    /**
     * The title is "选择章节" when the content is blank, otherwise the content's appname. Invalid JSON
     * leaves appName empty. The id is the second "_"-separated part of the key, e.g. key "s_123_x"
     * gives "123", and the resource id is used when the key has no "_".
     */
    private void openSubChapterActivity(Resource r) {
        String key = r.getKey();
        String content = r.getContent();
        String appName;
        try {
            JSONObject object = new JSONObject(content);
            appName = object.optString("appname");
        } catch (JSONException e) {
            e.printStackTrace();
            appName = "";
        }
        String title = StringUtils.isBlank(content) ? "选择章节" : appName;
        String resourceId = r.getId();
        String[] arr = key.split("_");
        String id = arr.length > 1 ? arr[1] : resourceId;
        FragmentActivity activity = hostActivity;
        Intent intent = new Intent(activity, SelectSubChapterActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", FROM_SELECTOR);
        args.putString("specialId", id);
        args.putString("title", title);
        args.putString("item", content);
        args.putInt("maxCount", maxSelectCount);
        intent.putExtras(args);
        // The whole selection is put into the singleton before the sub-chapter screen starts, so
        // that screen begins from the picks made here.
        SelectedResources.getInstance().addAllSelected(selectedResources);
        getActivity().startActivityForResult(intent, REQUEST_SUB_CHAPTER);
    }

    /**
     * Returns 1 when the singleton already holds at least maxSelectCount items, e.g.
     * maxSelectCount 3 and 3 selected gives 1, otherwise 0.
     */
    public int getGlobalLimitState() {
        int currentSelectedCount = SelectedResources.getInstance().getSelected().size();
        int globalDisable = 0;
        if (currentSelectedCount >= maxSelectCount) {
            // 全局限制单一文件不能超过选定的最大数量
            globalDisable = 1;
        }
        return globalDisable;
    }

    /**
     * Returns 1 when this screen's list is full, else 2 when a folder cap is set and reached, e.g.
     * cap 2, two folders and 5 of 20 picked gives 2, else 0. A full list takes priority over the
     * folder cap.
     */
    public int getSelectionLimitState() {
        int singleDisable = isSelectionFull() ? 1 : 0;
        if (singleDisable == 1) {
            return singleDisable;
        }
        if (folderSelectLimit > 0) {
            if (selectedFolderCount >= folderSelectLimit) {
                // 只限制文件夹单一选择的限制
                singleDisable = 2;
            }
        }
        return singleDisable;
    }

    /**
     * Compares this screen's list, not the singleton, against maxSelectCount.
     */
    public boolean isSelectionFull() {
        return selectedResources.size() >= maxSelectCount;
    }

    /**
     * Counts selected items with the folder cataid by scanning the list, instead of reading the
     * running selectedFolderCount.
     */
    public int countSelectedFolders() {
        int count = 0;
        for (Resource resource : selectedResources) {
            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                count++;
            }
        }
        return count;
    }

    /**
     * Recomputes the buttons and title from current state. Select mode shows select-all and a done
     * button with the singleton's count; the preview modes show a forward icon on the done button
     * and the collect-all button when non-folder rows are shown.
     */
    private void updateBottomBar() {
        if (isSelectMode()) {
            // Select-all is hidden with a folder cap or in single-pick mode, because neither can
            // accept a bulk pick.
            if (folderSelectLimit > 0 || maxSelectCount == 1) {
                // 单一选择时不能全选
                selectAllButton.setVisibility(View.GONE);
            } else {
                if (isAllSelected()) {
                    selectAllButton.setText(getString(R.string.public_cancel_select_all));
                } else {
                    selectAllButton.setText(getString(R.string.public_select_all));
                }
                selectAllButton.setTextColor(Color.parseColor("#0099FF"));
                selectAllButton.setVisibility(View.VISIBLE);
            }
            // The done label counts the singleton's selection, which can include picks made on
            // other screens.
            List<Resource> selected = SelectedResources.getInstance().getSelected();
            if (selected.isEmpty()) {
                doneButton.setEnabled(false);
                doneButton.setText(getString(R.string.comment_done));
                doneButton.setTextColor(Color.parseColor("#999999"));
            } else {
                doneButton.setEnabled(true);
                doneButton.setText(getString(R.string.comment_done) + "(" + selected.size() + ")");
                doneButton.setTextColor(Color.parseColor("#0099FF"));
            }
            doneButton.setVisibility(View.VISIBLE);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selected);
            }
        } else {
            doneButton.setText("");
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_transfer, 0, 0, 0);
            selectAllButton.setVisibility(View.GONE);
            if (hasNonFolderChildren()) {
                refreshCollectAllButton();
            } else {
                collectAllButton.setVisibility(View.GONE);
            }
        }
        // The title follows currentResource, so it changes as folders are entered and left.
        FolderInfo folderInfo = ResourceUtils2.getFolderInfo(currentResource);
        titleView.setText(folderInfo.getFolderName());
    }

    private boolean isSpecialChapterMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }


    /**
     * True for LOCAL_SELECT, ONLINE_SELECT and LOCAL_SELECT_SPECIAL_CHAPTER; false for the two
     * preview modes.
     */
    private boolean isSelectMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()
                || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal();
    }

    /**
     * True as soon as one shown row has a cataid other than the folder one; an empty list gives
     * false.
     */
    private boolean hasNonFolderChildren() {
        if (displayedResources.isEmpty()) {
            return false;
        }
        for (Resource resource : displayedResources) {
            if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
                return true;
            }
        }
        return false;
    }

    /**
     * A row counts as selected when some pick has the same cataid and key; when folders are not
     * selectable, an unselected folder counts too but is tallied in matched. With 3 rows, 2
     * unselected folders and 1 picked file, matched is 2 and the result is true; with 3 unselected
     * folders, matched is 3 and the result is false.
     */
    private boolean isAllSelected() {
        if (displayedResources.isEmpty()) {
            return false;
        }
        int matched = 0;
        for (Resource resource : displayedResources) {
            boolean selected = false;
            for (Resource selectedResource : selectedResources) {
                if (StringUtils.isEqual(selectedResource.getCataid(), resource.getCataid())
                        && StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                    selected = true;
                    break;
                }
            }
            if (!selected) {
                if (!folderSelectable && StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    matched++;
                    selected = true;
                }
            }
            if (!selected) {
                return false;
            }
        }
        // 全部未选中都是文件夹时，不展示为全选状态
        return matched != displayedResources.size();
    }

    /**
     * When everything is selected it deselects every shown row, removing the first matching pick
     * for each. Otherwise it adds all shown rows that are not yet picked, but only if they fit
     * under maxSelectCount; if they do not fit it adds none and shows a toast.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            for (Resource resource : displayedResources) {
                for (int i = 0; i < selectedResources.size(); i++) {
                    Resource selectedResource = selectedResources.get(i);
                    if (StringUtils.isEqual(selectedResource.getCataid(), resource.getCataid())
                            && StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                        selectedResources.remove(i);
                        break;
                    }
                }
            }
        } else {
            List<Resource> unselectedList = new ArrayList<>();
            boolean canSelectAll = false;
            // Two bounds must both hold: the row count itself is at most maxSelectCount, and
            // existing picks plus new ones are too. With max 5, 3 picks already and 3 new rows, 6
            // exceeds 5, so nothing is added.
            if (displayedResources.size() <= maxSelectCount) {
                for (Resource resource : displayedResources) {
                    boolean alreadyChecked = false;
                    for (Resource selectedResource : selectedResources) {
                        if (StringUtils.isEqual(selectedResource.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                            alreadyChecked = true;
                            break;
                        }
                    }
                    if (!alreadyChecked && !folderSelectable && StringUtils.isEqual(resource.getCataid(), "100000017")) {
                        alreadyChecked = true;
                    }
                    if (!alreadyChecked) {
                        unselectedList.add(resource);
                    }
                }
                canSelectAll = (selectedResources.size() + unselectedList.size()) <= maxSelectCount;
            }
            if (canSelectAll) {
                // Second pass that adds the rows; the size checks inside stop it at
                // maxSelectCount.
                for (Resource resource : displayedResources) {
                    boolean alreadyChecked = false;
                    for (Resource selectedResource : selectedResources) {
                        if (StringUtils.isEqual(selectedResource.getCataid(), resource.getCataid())
                                && StringUtils.isEqual(selectedResource.getKey(), resource.getKey())) {
                            alreadyChecked = true;
                            break;
                        }
                    }
                    if (!alreadyChecked && !folderSelectable && StringUtils.isEqual(resource.getCataid(), "100000017")) {
                        alreadyChecked = true;
                    }
                    if (!alreadyChecked) {
                        if (selectedResources.size() < maxSelectCount) {
                            selectedResources.add(resource);
                        }
                        if (selectedResources.size() >= maxSelectCount) {
                            break;
                        }
                    }
                }
            } else {
                ToastUtils.showText(getActivity(), "最多只能选" + maxSelectCount + "个资源哦！");
            }
        }
        notifyAdapterChanged();
        updateBottomBar();
    }

    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the flat local list for a nested instance's search; only LOADER_LOCAL_FOLDER creates a
     * loader.
     */
    private final class LocalResourceLoaderCallback implements LoaderManager.LoaderCallbacks<List<Resource>> {

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            Loader<List<Resource>> loader = null;
            switch (id) {
                case LOADER_LOCAL_FOLDER:
                    loader = new ResourceListLoader(hostActivity, args);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> resources) {
            handleLocalLoaded(loader, resources);
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {

        }

        /**
         * If the first item has a parent, the result is replaced by a breadth-first walk from that
         * parent that collects every descendant, folders and files, queueing each folder cataid
         * item to expand it. Otherwise the list is used as given. A keyword entered while loading
         * is searched as soon as loading ends.
         */
        public void handleLocalLoaded(Loader<List<Resource>> loader, List<Resource> list) {
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_LOCAL_FOLDER:
                    List<Resource> resources = new ArrayList<>();
                    Resource r2 = null;
                    if (!list.isEmpty()) {
                        r2 = list.get(0).getParent();
                    }
                    if (r2 == null) {
                        resources.addAll(list);
                    } else {
                        // 逐层展开所有子文件夹
                        Queue<Resource> queue = new ArrayDeque<>();
                        queue.add(r2);
                        while (queue.size() != 0) {
                            Resource poll = queue.poll();
                            if (poll.getSubResource() == null) {
                                continue;
                            }
                            for (Resource resource : poll.getSubResource()) {
                                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                                    queue.add(resource);
                                }
                                resources.add(resource);
                            }
                        }
                    }
                    // The loader's list and the temporary list are cleared after copying; only
                    // localResources keeps the items.
                    list.clear();
                    localResources.clear();
                    localResources.addAll(resources);
                    resources.clear();
                    isLoadingLocal = false;
                    if (!StringUtils.isEmpty(searchKeyword)) {
                        performSearch();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Binds an online folder load to the folder being opened, so the parsed children are cached on
     * that folder.
     */
    private class OnlineFolderLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        private Resource folder;

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_ONLINE_FOLDER:
                    loader = new DataLoader(hostActivity, args);
                    break;
                default:
                    break;
            }
            if (loader != null) {
                loader.setOnCompleteListener(ResourceSelectorFragment.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleOnlineLoaded(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        OnlineFolderLoaderCallback(Resource folder) {
            this.folder = folder;
        }

        /**
         * The loader is destroyed before handling, so reopening the folder later fetches again
         * unless its children were cached.
         */
        public void handleOnlineLoaded(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ONLINE_FOLDER:
                    onOnlineFolderLoaded(folder, result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A status of 1, set in onCompleteInBackground, means success. Type filtering applies only in
     * select modes, unlike local subfolders, where the type check always applies. Kept items get
     * the folder as parent and are cached on it, so openFolder serves a later visit from the
     * cache.
     */
    private void onOnlineFolderLoaded(final Resource folder, Result result) {
        if (result.getStatus() == 1) {
            ArrayList<Resource> resources = (ArrayList) result.getData();
            List<Resource> resourceList = new ArrayList<>();
            for (Resource r : resources) {
                boolean matched = true;
                if (isSelectMode()) {
                    matched = ResourceUtils.matchesAny(r.getCataid(), supportTypes);
                    if (StringUtils.isEqual(r.getCataid(), "100000019")) {
                        if (matched) {
                            matched = ResourceUtils.matchesSuffix(r, supportExpNames);
                        }
                    }
                }
                if (matched) {
                    r.setParent(folder);
                    resourceList.add(r);
                }
            }
            resources.clear();
            folder.setSubResource(resourceList);
            displayedResources.clear();
            displayedResources.addAll(resourceList);
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                footerView.setLoadEnable(true);
                footerView.showLoadComplete();
            }
            updateBottomBar();
        } else {
            ToastUtils.showText(hostActivity, result.getMessage());
        }
    }

    /**
     * Runs on the loader's background thread before delivery; parses the raw JSON to set status,
     * message and a parsed Resource list. If parsing throws, the result is left as the loader
     * produced it.
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        switch (id) {
            case LOADER_ONLINE_FOLDER:
                try {
                    JSONObject object = new JSONObject(result.getRawData());
                    int status = object.optInt("result");
                    result.setStatus(status);
                    // On success the message comes from "msg" and the data from ResourceParser; on
                    // failure the message comes from "errorMsg".
                    if (status == 1) {
                        result.setMessage(object.optString("msg"));
                        List<Resource> resources = new ArrayList<>();
                        ArrayList<ResControl> controls = new ArrayList<>();
                        ResourceParser.parse(result.getRawData(), resources, controls);
                        // The data is stored as an ArrayList because onOnlineFolderLoaded casts
                        // getData to ArrayList.
                        ArrayList<Resource> integers = new ArrayList<>();
                        integers.addAll(resources);
                        resources.clear();
                        result.setData(integers);
                    } else {
                        result.setMessage(object.optString("errorMsg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Breadth-first search from rootResource through cached children only, expanding items with
     * the folder cataid; returns the first item whose key and cataid both match, or null if it is
     * not in any loaded folder.
     */
    private Resource findResourceByKeyAndCataid(String key, String cataid) {
        Queue<Resource> queue = new ArrayDeque<>();
        queue.add(rootResource);
        while (queue.size() != 0) {
            Resource poll = queue.poll();
            if (poll.getSubResource() == null) {
                continue;
            }
            for (Resource resource : poll.getSubResource()) {
                if (StringUtils.isEqual(resource.getKey(), key)
                        && StringUtils.isEqual(resource.getCataid(), cataid)) {
                    return resource;
                }
                if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                    queue.add(resource);
                }
            }
        }
        return null;
    }

    /**
     * Used by nested instances; in local select modes it destroys any old loader and starts a new
     * one with folderId -2 and the current filters. In other modes it returns with isLoadingLocal
     * still true.
     */
    private void loadLocalFolders() {
        isLoadingLocal = true;
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal()
                || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            // 本地文件
            loadingView.setVisibility(View.VISIBLE);

            // 加载本地数据
            getLoaderManager().destroyLoader(LOADER_LOCAL_FOLDER);
            Bundle bundle = new Bundle();
            bundle.putLong("folderId", -2L);
            bundle.putBoolean(ARG_CLEAN_MODE, cleanMode);

            bundle.putStringArrayList(ARG_SUPPORTS, supportTypes);
            bundle.putStringArrayList(ARG_SUPPORTS_EXP_NAME, supportExpNames);

            getLoaderManager().initLoader(LOADER_LOCAL_FOLDER, bundle, new LocalResourceLoaderCallback());
        }
    }

    /**
     * A folder whose children are cached is shown at once; one without them has the list and bar
     * cleared first, so the previous folder's rows are not shown while its children load.
     */
    private void openFolder(Resource folder) {
        loadingView.setVisibility(View.GONE);
        footerView.setLoadEnable(false);
        currentResource = folder;
        if (folder.getSubResource() != null) {
            displayedResources.clear();
            displayedResources.addAll(folder.getSubResource());
            // Only at a parentless root and only in local select modes is the my-own-subjects
            // pseudo-folder put first; it is inserted into the shown list, not into the cached
            // children.
            if (folder.getParent() == null) {
                if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
                    displayedResources.add(0, myFolderResource);
                }
            }
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                footerView.setLoadEnable(true);
                footerView.showLoadComplete();
            }
            updateBottomBar();
        } else {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            updateBottomBar();
            loadingView.setVisibility(View.VISIBLE);
            FolderInfo folderInfo = ResourceUtils2.getFolderInfo(folder);
            Bundle bundle = new Bundle();
            // Local modes read the folder by cfid through ResourceListLoader; online modes fetch
            // the subscribed-sources URL for the cfid through DataLoader.
            if (openMode == OPEN_MODE.LOCAL_PREVIEW.ordinal()
                    || openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
                bundle.putLong("folderId", folderInfo.getCfid());
                bundle.putBoolean(ARG_CLEAN_MODE, cleanMode);
                bundle.putStringArrayList(ARG_SUPPORTS, supportTypes);
                bundle.putStringArrayList(ARG_SUPPORTS_EXP_NAME, supportExpNames);
                getLoaderManager().initLoader(LOADER_SUB_FOLDER, bundle, new SubFolderLoaderCallback(folder));
            } else if (openMode == OPEN_MODE.ONLINE_PREVIEW.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()) {
                bundle.putString("apiUrl", ApiUrls.getSubscribedSources(folderInfo.getCfid()));
                getLoaderManager().initLoader(LOADER_ONLINE_FOLDER, bundle, new OnlineFolderLoaderCallback(folder));
            }
        }
    }

    /**
     * Delivers a local folder's children for the folder it was created with.
     */
    private final class SubFolderLoaderCallback implements LoaderManager.LoaderCallbacks<List<Resource>> {

        private Resource folder;

        @Override
        public Loader<List<Resource>> onCreateLoader(int id, Bundle args) {
            Loader<List<Resource>> loader = null;
            switch (id) {
                case LOADER_SUB_FOLDER:
                    // 加载本地收藏的子文件夹
                    loader = new ResourceListLoader(hostActivity, args);
                    break;
                default:
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<List<Resource>> loader, List<Resource> resources) {
            handleSubFolderLoaded(loader, resources);
        }

        @Override
        public void onLoaderReset(Loader<List<Resource>> loader) {

        }

        SubFolderLoaderCallback(Resource folder) {
            this.folder = folder;
        }

        /**
         * Every item must match a supported type; select modes also apply the suffix check to
         * "100000019". Kept items get the folder as parent and are cached on it, and the
         * pseudo-folder is put first at a local-select root as in openFolder.
         */
        public void handleSubFolderLoaded(Loader<List<Resource>> loader, List<Resource> resources) {
            loadingView.setVisibility(View.GONE);
            getLoaderManager().destroyLoader(LOADER_SUB_FOLDER);
            List<Resource> filterResources = new ArrayList<>();
            for (Resource r : resources) {
                boolean matched = ResourceUtils.matchesAny(r.getCataid(), supportTypes);
                if (isSelectMode()
                        && StringUtils.isEqual(r.getCataid(), "100000019")) {
                    if (matched) {
                        matched = ResourceUtils.matchesSuffix(r, supportExpNames);
                    }
                }
                if (matched) {
                    r.setParent(folder);
                    filterResources.add(r);
                }
            }
            resources.clear();
            folder.setSubResource(filterResources);
            displayedResources.clear();
            displayedResources.addAll(filterResources);
            if (folder.getParent() == null) {
                if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
                    displayedResources.add(0, myFolderResource);
                }
            }
            adapter.notifyDataSetChanged();
            if (!adapter.isEmpty()) {
                footerView.setLoadEnable(true);
                footerView.showLoadComplete();
            }
            updateBottomBar();
        }
    }

    /**
     * Finds the item in the loaded tree, removes the first matching child from its parent's cached
     * children and reshows the parent; nothing happens if the item is not in the tree.
     */
    private void removeResource(Resource resource) {
        Resource r = findResourceByKeyAndCataid(resource.getKey(), resource.getCataid());
        if (r != null) {
            for (Iterator<Resource> iterator = r.getParent().getSubResource().iterator(); iterator.hasNext(); ) {
                Resource sub = iterator.next();
                if (StringUtils.isEqual(sub.getKey(), r.getKey())
                        && StringUtils.isEqual(sub.getCataid(), r.getCataid())) {
                    iterator.remove();
                    openFolder(r.getParent());
                    return;
                }
            }
        }
    }

    /**
     * Steps up one folder, or ends the screen with the given result code once the current folder
     * has no parent.
     */
    public void navigateBack(int resultCode) {
        Resource parent = currentResource.getParent();
        if (parent == null) {
            finishWithResult(resultCode);
        } else {
            openFolder(currentResource.getParent());
        }
    }

    /**
     * In select modes it clears each pick's parent, children and contents, hands a copy of the
     * singleton's selection to the singleton's listener, and closes the activity. In the preview
     * modes this button forwards the current folder instead.
     */
    private void finishWithSelection() {
        if (isSelectMode()) {
            for (Resource resource : selectedResources) {
                resource.setParent(null);
                resource.setSubResource(null);
                resource.setContents(null);
            }
            List<Resource> selected = SelectedResources.getInstance().getSelected();
            List<Resource> list = new ArrayList<>();
            list.addAll(selected);
            if (SelectedResources.getInstance().getListener() != null) {
                SelectedResources.getInstance().getListener().onSelectionChanged(list);
            }
            getActivity().finish();
        } else {
            forwardResource();
        }
    }

    /**
     * Maps a bottom-bar label to its action; any other label does nothing.
     */
    private void onBottomAction(String action) {
        if (StringUtils.isEqual(action, FORWARD_LABEL)) {
            forwardResource();
        } else if (StringUtils.isEqual(action, COLLECT_ALL_LABEL)) {
            collectAllResources();
        }
    }

    /**
     * Shares the current folder with source type 11; the owner is attached as the user only when
     * the folder has one.
     */
    private void forwardResource() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11);
        sourceData.setResource(currentResource);
        Account account = new Account();
        account.setUid(currentResource.getOwner());
        if (!StringUtils.isEmpty(account.getUid())) {
            sourceData.setUser(account);
        }
        ForwardHelper2.forward(hostActivity, sourceData);
    }

    /**
     * Checks the non-folder rows first and only shows a toast when all are already collected.
     * Otherwise it asks the user for a target folder, collects the shown rows into it, disables
     * the button during the work and restores it on the result unless the screen is finishing.
     */
    private void collectAllResources() {
        //收藏当前目录
        List<Resource> resources = new ArrayList<>();
        for (Resource resource : displayedResources) {
            if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
                resources.add(resource);
            }
        }
        if (isAllCollected(resources)) {
            ToastUtils.showText(hostActivity, "你已全部收藏");
            // all collected
        } else {
            ResourceFolderChooser.start(getActivity(), new ResourceFolderChooser.OnResourceChosenListener() {

                @Override
                public void onResourceChosen(Resource folder) {
                    ResourceCollector2.collectResources(getContext(), folder, displayedResources,
                            new ResourceCollector2.ActionCallback() {

                                @Override
                                public void onStart() {
                                    loadingView.setVisibility(View.VISIBLE);
                                    collectAllButton.setEnabled(false);
                                }

                                @Override
                                public void onResult(Result result) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    adapter.notifyDataSetChanged();
                                    ToastUtils.showText(hostActivity, result.getMessage());
                                    loadingView.setVisibility(View.GONE);
                                    collectAllButton.setEnabled(true);
                                    refreshCollectAllButton();
                                }
                            });
                }
            });
        }
    }

    /**
     * Both branches leave the button visible and clickable; only its look changes between the blue
     * and the grey style.
     */
    public void refreshCollectAllButton() {
        // 全部收藏按钮状态维护
        List<Resource> resources = new ArrayList<>();
        for (Resource resource : displayedResources) {
            if (!StringUtils.isEqual(resource.getCataid(), "100000017")) {
                resources.add(resource);
            }
        }
        if (isAllCollected(resources)) {
            // all collected
            disableCollectAllButton();
        } else {
            collectAllButton.setText(COLLECT_ALL_LABEL);
            collectAllButton.setTextSize(10);
            collectAllButton.setTextColor(Color.parseColor("#0099FF"));
            collectAllButton.setBackgroundResource(R.drawable.blue_btn_border_top5_left7);
            collectAllButton.setVisibility(View.VISIBLE);
            collectAllButton.setClickable(true);
        }
    }

    private void disableCollectAllButton() {
        collectAllButton.setText(COLLECT_ALL_LABEL);
        collectAllButton.setTextSize(10);
        collectAllButton.setTextColor(Color.parseColor("#CCCCCC"));
        collectAllButton.setBackgroundResource(R.drawable.border_radius_gray);
        collectAllButton.setVisibility(View.VISIBLE);
        collectAllButton.setClickable(true);
    }

    /**
     * True when the DAO reports that every given resource already exists for the current account's
     * uid.
     */
    public boolean isAllCollected(List<Resource> resources) {
        ResourceDao dao = ResourceDao.getInstance(getActivity());
        String puid = AccountManager.getInstance().getCurrentAccount().getUid();
        List<Resource> existing = dao.filterExisting(puid, resources);
        return existing.size() == resources.size();
    }

    /**
     * In select modes the result bundle carries the picks under "selectedResource", plus the
     * folder count when a cap is set. The copy is a new list holding the same Resource objects, so
     * clearing parent and children also changes the items in selectedResources.
     */
    public void finishWithResult(int resultCode) {
        Intent data = new Intent();
        if (openMode == OPEN_MODE.LOCAL_SELECT.ordinal() || openMode == OPEN_MODE.ONLINE_SELECT.ordinal()
                || openMode == OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal()) {
            Bundle bun = new Bundle();
            ArrayList<Resource> copiedList = new ArrayList<>();
            copiedList.addAll(selectedResources);
            for (Resource resource : copiedList) {
                resource.setParent(null);
                resource.setSubResource(null);
            }
            bun.putParcelableArrayList("selectedResource", copiedList);
            if (folderSelectLimit > 0) {
                bun.putInt(ARG_FOLDER_CURRENT_COUNT, selectedFolderCount);
            }
            data.putExtra("data", bun);
            // History is saved only for a confirmed, non-empty pick, so cancelled or empty
            // searches leave no record.
            if (resultCode == Activity.RESULT_OK && !copiedList.isEmpty()) {
                saveSearchHistory();
            }
        }
        getActivity().setResult(resultCode, data);
        getActivity().finish();
    }

    /**
     * Does nothing for a blank keyword. On a background thread it bumps the count and time of an
     * existing type-14 record for the keyword, or inserts a new one with count 1.
     */
    private void saveSearchHistory() {
        if (StringUtils.isBlank(searchKeyword)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryDatabase database = HistoryDatabase.getInstance(hostActivity.getApplicationContext());
                SearchRecord record = database.findByKeyword(14, searchKeyword);
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    database.updateRecord(record);
                } else {
                    SearchRecord newRecord = new SearchRecord();
                    newRecord.setCount(1);
                    newRecord.setSearchTime(System.currentTimeMillis());
                    newRecord.setKeyword(searchKeyword);
                    newRecord.setType(14);
                    database.insertRecord(newRecord);
                }
            }
        }).start();
    }

    /**
     * Special-chapter picker with its own longer type list, no overall pick limit
     * (Integer.MAX_VALUE) and a folder cap of 20.
     */
    public static Intent createSpecialChapterIntent(Context context) {
        ArrayList<String> types = new ArrayList<>();
        types.add("100000001");
        types.add("100000006");
        types.add("100000017");
        types.add("100000019");
        types.add("100000018");
        types.add("100000020");
        types.add("100000021");
        types.add("100000015");
        types.add("100000028");
        types.add("100000022");
        types.add("100000026");
        types.add("100000023");
        return createIntent(context, OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(), types, Integer.MAX_VALUE, 20);
    }

    /**
     * Convenience overloads: unless stated, folders are selectable, maxCount is 20, clean mode is
     * off and there is no folder cap. The (int maxCount, List supports) overload is the one that
     * turns folder selection off.
     */
    public static Intent createIntent(Context context, int openMode) {
        return createIntent(context, openMode, true);
    }

    public static Intent createIntent(Context context, int openMode, int maxCount) {
        return createIntent(context, openMode, true, maxCount);
    }

    public static Intent createIntent(Context context, int openMode, int maxCount, int folderMaxCount) {
        return createIntent(context, openMode, true, null, null, maxCount, false, folderMaxCount);
    }

    public static Intent createIntent(Context context, int openMode, boolean folderSelectable, int maxCount) {
        return createIntent(context, openMode, folderSelectable, null, null, maxCount, false, -1);
    }

    public static Intent createIntent(Context context, int openMode, List<String> supports, int maxCount, int folderMaxCount) {
        return createIntent(context, openMode, true, supports, null, maxCount, false, folderMaxCount);
    }

    public static Intent createIntent(Context context, int openMode, int maxCount, List<String> supports) {
        return createIntent(context, openMode, false, supports, null, maxCount, false, -1);
    }

    public static Intent createIntent(Context context, int openMode, boolean folderSelectable) {
        return createIntent(context, openMode, folderSelectable, null, null, 20, false, -1);
    }

    public static Intent createIntent(Context context, int openMode, int maxCount, boolean folderSelectable, int folderMaxCount) {
        return createIntent(context, openMode, folderSelectable, null, null, maxCount, false, folderMaxCount);
    }

    public static Intent createIntent(Context context, int openMode, boolean folderSelectable,
                                      List<String> supports, List<String> supportsExp, int maxCount, boolean clean) {
        return createIntent(context, openMode, folderSelectable, supports, supportsExp, maxCount, clean, -1);
    }

    /**
     * Clears the singleton's listener so an earlier caller's listener is not notified, then packs
     * mode, limits, filters and a root folder with cfid -1 into a bundle stored under the "args"
     * extra. Returns null if building the JSON fails.
     */
    public static Intent createIntent(Context context, int openMode, boolean folderSelectable,
                                      List<String> supports, List<String> supportsExp, int maxCount, boolean clean, int folderMaxCount) {
        try {
            SelectedResources.getInstance().setListener(null);
            Intent intent = new Intent(context, ResourceSelectorActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(ARG_OPEN_MODE, openMode);
            bundle.putBoolean(ARG_FOLDER_SELECTABLE, folderSelectable);
            Resource resource = new Resource();
            resource.setCfid(-1);
            JSONObject object = new JSONObject();
            object.put("cfid", -1);
            object.put("folderName", context.getString(R.string.maintab_maetag));
            resource.setContent(object.toString());
            bundle.putParcelable(ARG_RESOURCE, resource);
            bundle.putInt(ARG_MAX_COUNT, maxCount);
            bundle.putBoolean(ARG_CLEAN_MODE, clean);
            bundle.putInt(ARG_FOLDER_CAN_SELECT_COUNT, folderMaxCount);
            ArrayList<String> list = new ArrayList<>();
            if (supports != null) {
                list.addAll(supports);
            }
            bundle.putStringArrayList(ARG_SUPPORTS, list);
            ArrayList<String> expNames = new ArrayList<>();
            if (supportsExp != null) {
                expNames.addAll(supportsExp);
            }
            bundle.putStringArrayList(ARG_SUPPORTS_EXP_NAME, expNames);
            intent.putExtra("args", bundle);
            return intent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens an attachment's content for online preview; no type lists or limits are set, so the
     * fragment falls back to the default types and 20.
     */
    public static Intent createAttResourceIntent(Context context, AttResource r) {
        Intent intent = new Intent(context, ResourceSelectorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_OPEN_MODE, OPEN_MODE.ONLINE_PREVIEW.ordinal());
        Resource resource = new Resource();
        resource.setCfid(-1);
        resource.setContent(r.getContent());
        bundle.putParcelable(ARG_RESOURCE, resource);
        bundle.putParcelable("attResource", r);
        intent.putExtra("args", bundle);
        return intent;
    }

    /**
     * Lets the user choose a folder and collect one resource; on success it redraws the rows and
     * the collect-all state, and failures are ignored here.
     */
    @Override
    public void collect(Resource resource) {
        ResourceManager.getInstance().chooseFolderAndCollect(getActivity(),
                resource, new ResourceManager.CollectCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Context context, List<Resource> resources, boolean isSuccess, String message) {
                        adapter.notifyDataSetChanged();
                        ToastUtils.showText(hostActivity, "收藏成功");
                        refreshCollectAllButton();
                    }

                    @Override
                    public void onFailure(Context context, List<Resource> resources, boolean isSuccess, String message) {

                    }


                });
    }

    /**
     * For a "100000001" resource whose puid equals the current account's puid, the dialog and the
     * toast speak of deleting; in every other case they speak of removing it from the collection.
     * The removal itself is the same call either way.
     */
    @Override
    public void cancelCollect(final Resource r) {
        final ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        boolean isDeleteRes = false;
        if (StringUtils.isEqual(r.getCataid(), "100000001")) {
            String puid = ResourceUtils2.parsePuid(r.getContent());
            if (puid != null && puid.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                dialog.setMessage(getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)"));
                isDeleteRes = true;
            } else {
                dialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
            }
        } else {
            dialog.setMessage(getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)"));
        }
        dialog.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        // Copied into a final local so the click listener can read the choice made above.
        final boolean deleteMode = isDeleteRes;
        dialog.setPositiveButton(getString(R.string.something_xuexitong_ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        ResourceManager.getInstance().removeResource(getActivity(), r, new ResourceManager.CollectCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(Context context, List<Resource> resources, boolean isSuccess, String message) {
                                if (isSuccess) {
                                    if (deleteMode) {
                                        ToastUtils.showText(hostActivity, getString(R.string.resource_delete_success));
                                    } else {
                                        ToastUtils.showText(hostActivity, "取消收藏成功");
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                refreshCollectAllButton();
                            }

                            @Override
                            public void onFailure(Context context, List<Resource> resources, boolean isSuccess, String message) {

                            }
                        });
                    }
                });
        dialog.show();
    }

    @Override
    public boolean isFolderSelectable() {
        return folderSelectable;
    }

    /**
     * True only for LOCAL_SELECT; the special-chapter mode does not count here.
     */
    @Override
    public boolean isLocalSelectMode() {
        return openMode == OPEN_MODE.LOCAL_SELECT.ordinal();
    }

    /**
     * Trimmed current keyword; the search thread compares it with the keyword it started with to
     * notice that its work is out of date.
     */
    private String searchKeyword = "";

    private AttResource attResource;

    /**
     * Pseudo-folder put first at a local-select root; loadMyFolders replaces it with a copy that
     * holds the built tree.
     */
    private Resource myFolderResource;

    private View searchBarView;

    /**
     * When the server fetch started by loadMyFolders succeeds, needsRefresh is set and the load is
     * retried, so an empty database no longer triggers another fetch.
     */
    private ResourceManager2.LoadListener localSelectListener = new ResourceManager2.LoadListener() {
        @Override
        public void onLoadStart() {

        }

        @Override
        public void onLoadSuccess(String tag) {
            if (isFinishing()) {
                return;
            }
            isLoadingMyFolders = false;
            needsRefresh = true;
            loadMyFolders();
        }

        @Override
        public void onLoadError(String tag) {
            isLoadingMyFolders = false;
        }
    };

    /**
     * Stores the trimmed keyword. While the local list is loading it only stores it, and
     * handleLocalLoaded runs the search later; a detached or finishing fragment does not search.
     */
    public void setSearchKeyword(String keyword) {
        keyword = keyword.trim();
        searchKeyword = keyword;
        if (isLoadingLocal) {
            return;
        }
        if (isAdded()) {
            if (isFinishing()) {
                return;
            }
            performSearch();
        }
    }

    /**
     * Snapshots both corpora on a background thread and filters them. A null result means the
     * keyword changed mid-run, so the search is restarted from the main thread. Otherwise the
     * matches become rootResource's children with it as parent, so opening a result and going back
     * returns to the list, and the UI is updated on the main thread.
     */
    private void performSearch() {
        if (isSearching) {
            return;
        }
        isSearching = true;
        footerView.setLoadEnable(false);
        final String keyword = searchKeyword;
        // An empty keyword clears the list right away, without starting a thread.
        if (StringUtils.isEmpty(keyword)) {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            isSearching = false;
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Resource> all = new ArrayList<>();
                synchronized (myResources) {
                    all.addAll(myResources);
                }
                all.addAll(localResources);
                final List<Resource> list = filterResources(keyword, all);
                if (list == null) {
                    isSearching = false;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                performSearch();
                            }
                        }
                    });
                } else {
                    if (rootResource.getSubResource() == null) {
                        rootResource.setSubResource(new ArrayList<Resource>());
                    }
                    rootResource.getSubResource().clear();
                    for (Resource resource : list) {
                        resource.setParent(rootResource);
                    }
                    rootResource.getSubResource().addAll(list);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            isSearching = false;
                            if (!isFinishing()) {
                                displayedResources.clear();
                                displayedResources.addAll(list);
                                adapter.notifyDataSetChanged();
                                if (!displayedResources.isEmpty()) {
                                    footerView.setLoadEnable(true);
                                    footerView.showLoadComplete();
                                }
                                // If the keyword changed while this run was working, the search
                                // runs again for the newer keyword.
                                if (!StringUtils.isEqual(keyword, searchKeyword)) {
                                    performSearch();
                                }
                            }
                        }
                    });

                }
            }
        }).start();
    }

    /**
     * Builds each resource's text as title, then a space and the author when there is one, and
     * keeps the resource if the upper-cased text contains the upper-cased keyword. For example
     * title "Java Basics" and author "A" give "Java Basics A", which keyword "basics" matches.
     * Returns null once searchKeyword no longer equals keyword.
     */
    private List<Resource> filterResources(String keyword, List<Resource> resources) {
        List<Resource> list = new ArrayList<>();
        for (Resource resource : resources) {
            if (!StringUtils.isEqual(searchKeyword, keyword)) {
                return null;
            }
            // The title comes from whichever model class getResourceObject returns; unknown
            // classes leave it empty.
            Object obj = ResourceUtils2.getResourceObject(resource);
            String rt = "";
            if (obj instanceof AppInfo) {
                AppInfo info = (AppInfo) obj;
                rt = info.getName();
            } else if (obj instanceof Course) {
                Course course = (Course) obj;
                rt = course.name;
            } else if (obj instanceof Clazz) {
                Clazz clazz = (Clazz) obj;
                rt = clazz.course.name;
            } else if (obj instanceof RssChannelInfo) {
                RssChannelInfo info = (RssChannelInfo) obj;
                rt = info.getChannel();
            } else if (obj instanceof ResVideo) {
                ResVideo info = (ResVideo) obj;
                rt = info.getTitle();
            } else if (obj instanceof ResWeb) {
                ResWeb info = (ResWeb) obj;
                rt = info.getResTitle();
            } else if (obj instanceof FolderInfo) {
                FolderInfo info = (FolderInfo) obj;
                rt = info.getFolderName();
            }  else if (obj instanceof Region) {
                Region info = (Region) obj;
                rt = info.getName();
            } else if (obj instanceof ResTopic) {
                ResTopic info = (ResTopic) obj;
                rt = info.getTitle();
            } else if (obj instanceof ResNote) {
                ResNote info = (ResNote) obj;
                rt = info.getTitle();
            } else if (obj instanceof YunPan) {
                YunPan info = (YunPan) obj;
                rt = info.getName();
            } else if (obj instanceof ResNotice) {
                ResNotice info = (ResNotice) obj;
                rt = info.getTitle();
            } else if (obj instanceof ExcellentCourse) {
                ExcellentCourse course = (ExcellentCourse) obj;
                rt = course.getName();
            }
            String author="";
            // The author is chosen by cataid, and each branch casts the object to the class paired
            // with that cataid.
            if (resource.getCataid().equals("100000001")) {
                AppInfo info = (AppInfo) obj;
                author = info.getAuthor();
            } else if (resource.getCataid().equals("100000002")) {
                if (obj instanceof Course) {
                    Course course = (Course) obj;
                    author = course.teacherfactor;
                }
                if (obj instanceof Clazz) {
                    Clazz clazz = (Clazz) obj;
                    author = clazz.course.teacherfactor;
                }
            } else if (resource.getCataid().equals("100000011")) {
                RssChannelInfo info = (RssChannelInfo) obj;
                author = info.getVideoOwner();
            } else if (resource.getCataid().equals("100000016")) {
                ResVideo info = (ResVideo) obj;
                author = info.getCreator();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000018")) {
                Region info = (Region) obj;
                author = info.getCreatorName();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000020")) {
                ResTopic info = (ResTopic) obj;
                author = info.getCreaterName();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000021")) {
                ResNote info = (ResNote) obj;
                author = info.getCreaterName();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000019")) {
                YunPan info = (YunPan) obj;
                author = info.getAuthor();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000028")) {
                ResNotice info = (ResNotice) obj;
                author = info.getCreaterName();
            }
            StringBuilder text = new StringBuilder("");
            if (!StringUtils.isEmpty(rt)) {
                text.append(rt);
            }
            if (!StringUtils.isEmpty(author)) {
                text.append(" " + author);
            }
            // Text is compared as built; case is ignored through the upper-casing below.
            String lowerCase = text.toString();
            // A resource with no text is skipped, but the empty case also rechecks for a changed
            // keyword.
            if (StringUtils.isEmpty(lowerCase)) {
                if (!StringUtils.isEqual(searchKeyword, keyword)) {
                    return null;
                }
            } else {
                if (lowerCase.toUpperCase().contains(keyword.toUpperCase())) {
                    list.add(resource);
                }
            }
        }
        return list;
    }

    /**
     * The pseudo-folder has the folder cataid and resource cfid -1, while its FolderInfo content
     * carries TAG_MARKED and the my-own-subjects name.
     */
    private Resource createMyFolderResource() {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(TAG_MARKED);
        folderInfo.setFolderName(getString(R.string.something_xuexitong_myownsubjects));
        Resource folder = new Resource();
        folder.setCataid("100000017");
        folder.setCfid(-1);
        folder.setContent(GsonProvider.getGson().toJson(folderInfo));
        return folder;
    }

    /**
     * Runs at most once at a time and not at all once the pseudo-folder has children. On a thread
     * it reads the account's subject resources, tags them, builds them into a tree under a new
     * pseudo-folder with the same parent, and swaps that folder in on the main thread.
     */
    private void loadMyFolders() {
        if (isLoadingMyFolders) {
            return;
        }
        if (myFolderResource.getSubResource() != null) {
            return;
        }
        isLoadingMyFolders = true;
        final Context appContext = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                SubjectResourceDao dao = SubjectResourceDao.getInstance(appContext);
                List<Resource> resources = dao.listByOwner(AccountManager.getInstance().getCurrentAccount().getUid());
                // With no rows and no earlier successful fetch it asks the server instead and
                // returns; the load listener then calls this method again.
                if (resources.isEmpty() && !needsRefresh) {
                    isLoadingMyFolders = false;
                    ResourceManager2.getInstance().fetchFromServer(getActivity());
                    return;
                }
                synchronized (myResources) {
                    myResources.clear();
                    myResources.addAll(resources);
                }
                for (Resource r : resources) {
                    r.setTag(TAG_MARKED);
                }
                // The FolderInfo cfid is -1 while buildTree runs and TAG_MARKED afterwards, and
                // the JSON content is rewritten after each change so it matches the contents
                // object.
                final Resource folder = createMyFolderResource();
                ((FolderInfo) folder.getContents()).setCfid(-1);
                folder.setContent(GsonProvider.getGson().toJson(folder.getContents()));
                ResourceManager2.buildTree(folder, resources);
                // The parent is copied from the old pseudo-folder, so going back from the new one
                // still returns to the root.
                folder.setParent(myFolderResource.getParent());
                ((FolderInfo) folder.getContents()).setCfid(TAG_MARKED);
                folder.setContent(GsonProvider.getGson().toJson(folder.getContents()));
                mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                myFolderResource = folder;
                            }
                        }
                );
            }
        }).start();
    }

    /**
     * Removes the load listener and empties the singleton's selection, so the next selector starts
     * with no picks.
     */
    @Override
    public void onDestroy() {
        ResourceManager2.getInstance().removeLoadListener(localSelectListener);
        SelectedResources.getInstance().clearSelected();
        super.onDestroy();
    }

    /**
     * Each click is wrapped in the instrumentation enter and exit calls; the fast-click early
     * return also calls exit so the two stay paired.
     */
    @NBSInstrumented
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            switch (v.getId()) {
                case R.id.btnLeft:
                    navigateBack(Activity.RESULT_CANCELED);
                    break;
                case R.id.btnLeft2:
                    toggleSelectAll();
                    break;
                case R.id.btnRight:
                    finishWithSelection();
                    break;
                case R.id.btnRight2:
                    collectAllResources();
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * A search result replaces this screen's picks and folder count whenever it carries data, even
     * on cancel; a RESULT_OK then finishes through finishWithSelection. A sub-chapter cancel only
     * refreshes the bar, while a RESULT_OK delivers the singleton's selection to its listener and
     * closes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    selectedResources.clear();
                    ArrayList<Resource> resources = bundle.getParcelableArrayList("selectedResource");
                    selectedFolderCount = bundle.getInt(ARG_FOLDER_CURRENT_COUNT, 0);
                    if (resources != null) {
                        selectedResources.addAll(resources);
                    }
                    notifyAdapterChanged();
                    updateBottomBar();
                }
            }
            if (resultCode == Activity.RESULT_OK) {
                finishWithSelection();
            }
        } else if (requestCode == REQUEST_SUB_CHAPTER) {
            if (resultCode == Activity.RESULT_CANCELED) {
                updateBottomBar();
            } else if (resultCode == Activity.RESULT_OK) {
                List<Resource> selected = SelectedResources.getInstance().getSelected();
                List<Resource> list = new ArrayList<>();
                list.addAll(selected);
                if (SelectedResources.getInstance().getListener() != null) {
                    SelectedResources.getInstance().getListener().onSelectionChanged(list);
                }
                getActivity().finish();
            }
        }
    }

    /**
     * Gets called from updateBottomBar in select mode with the singleton's list.
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
