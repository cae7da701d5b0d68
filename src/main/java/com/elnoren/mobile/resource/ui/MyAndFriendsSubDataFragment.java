/*
 * Shows the signed-in user's resource shelf in one swiping list: a few header rows, then local
 * resources, then one of three paged feeds chosen by tabMode (0 recommendations, 1 friends' shared
 * data, 2 talents). Local resources come from ResourceManager through loadResources and
 * resourceLoadListener, and the first load also starts a subscription sync whose end, reported to
 * folderListener, reloads the shelf. Feed pages come through one LoaderManager keyed by the
 * LOADER_* ids; raw results are parsed in onCompleteInBackground and then routed by id in
 * ResultLoaderCallback or in the typed loader callbacks. Each feed writes into a list passed to
 * ResourceListAdapter2 and calls notifyDataSetChanged afterwards, while shuffled page queues and
 * counters choose the next page and the footer state. The fragment also routes scanned or typed
 * codes, opens and unzips offline subject packages, and rebuilds its state when the account status
 * changes.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.BaseFragment;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.document.Book;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.log.CLog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.attention.model.SharedDataList;
import com.elnoren.mobile.bookmark.BookmarkHelper;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.main.NewFeatureGuideManager;
import com.elnoren.mobile.main.branch.PersonCenterFragment;
import com.elnoren.mobile.main.ui.AddPopupListener;
import com.elnoren.mobile.main.ui.AddPopupWindow;
import com.elnoren.mobile.main.ui.MySubDataSearchActivity;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderShareSynchronizer;
import com.elnoren.mobile.resource.RecommendResource;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceChangeNotifier;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.resource.ResourcePostTask;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.ResultMessageTask;
import com.elnoren.mobile.resource.FolderTreeCache;
import com.elnoren.mobile.resource.NoteDetailAdapter;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.TalentDataList;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ResourceRecordFragment;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.SystemAppResourceDao;
import com.elnoren.mobile.resource.flower.FlowerRepository;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.resource.market.MarketFragment;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.FileUtils;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.TopicTurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.StatusCallback;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.bookstore.util.BookStoreConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.image.loader.ImageLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.to.TData;
import com.gartetor.util.FeedbackUtil;
import com.gartetor.util.HttpUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.util.UiUtils;
import com.gartetor.util.UrlUtil;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header bar, buttons and search bar, the list's
 * item click listener, a ResourceChangeListener whose onChanged reloads the shelf, the DataLoader
 * completion listener that parses raw results by loader id, and the footer's load-more listener.
 */
public class MyAndFriendsSubDataFragment extends BaseFragment implements OnClickListener,
    AdapterView.OnItemClickListener, ResourceChangeNotifier.ResourceChangeListener, DataLoader.OnCompleteListener,
    ListFooter.LoadMoreListener {
    /**
     * Two %s slots, filled by openRelativePage with the object id first and the location second.
     */
    public static final String RELATIVE_URL_FORMAT = "http://market.example/circlemarket/relative?resourceId=%s&cataid=%s";
    /**
     * Extra key for the folder a FolderSortFragment opens on; openEditMode passes -1, the same
     * folder id loadResources asks ResourceManager for.
     */
    public static final String FOLDER_ID_KEY = "folderId";

    /**
     * A literal copy of this class's qualified name, so it has to be edited by hand if the class
     * is moved or renamed.
     */
    public static final String FRAGMENT_CLASS_NAME = "com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment";

    /**
     * Request code for MySubDataSearchActivity; onActivityResult opens the Resource returned in
     * the "data" bundle under "resource".
     */
    private static final int REQUEST_SEARCH = 0xFFF0;
    /**
     * Tab 1's value doubles as the LoaderManager id for the friends' shared-data feed in
     * loadSharedData and onSharedDataLoaded.
     */
    private static final int TAB_SHARED = 1;
    private static final int TAB_TALENT = 2;
    /**
     * onActivityResult takes this code with RESULT_OK as a chosen target folder for
     * selectedResource.
     */
    private static final int REQUEST_FOLDER = 1;
    /**
     * Loader ids share one LoaderManager with TAB_SHARED (1), LOADER_PARSE_STATUS,
     * LOADER_SUBSCRIBE_COUNT and both recommend ids, so every value has to stay distinct or one
     * feed would reuse another's loader.
     */
    private static final int LOADER_TALENT = 4;
    private static final int REQUEST_CREATE = 65440;

    private static final int REQUEST_CREATE_FOLDER = 61409;
    /**
     * Ids below select the parse step in onCompleteInBackground and the handler in
     * ResultLoaderCallback.onResultLoaded.
     */
    private static final int LOADER_PARSE_STATUS = 61410;
    private static final int LOADER_SUBSCRIBE_COUNT = 61411;
    /**
     * editResource starts SystemAppEditActivity with this code through the host activity; the
     * result is written to SystemAppResourceDao off the main thread.
     */
    private static final int REQUEST_EDIT_RESOURCE = 61412;
    /**
     * LOADER_RECOMMEND_COURSE is the one id for which ResultLoaderCallback builds its DataLoader
     * with a multipart entity.
     */
    private static final int LOADER_RECOMMEND = 3846;
    private static final int LOADER_RECOMMEND_COURSE = 3847;
    /**
     * Page size for all three feeds; loadSharedData also derives its next page from it, so 45
     * loaded items give page 45 / 20 + 1 = 3.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * A package named sing is extracted to SUBSCRIPT_DIR + sing and downloaded to
     * SUBSCRIPT_TEMP_DIR + sing + ".zip"; openLocalSubscript builds the same paths again from
     * AppConfig.ROOT_DIR, so both layouts have to change together.
     */
    public static final String SUBSCRIPT_DIR = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator;
    public static final String SUBSCRIPT_TEMP_DIR = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + "temp" + File.separator;

    /**
     * Footer below the list whose loading, no-more and hint states follow tabMode, the page queues
     * and the loaded counts.
     */
    private ListFooter footer;
    /**
     * Set in onAttach and used in place of getActivity() by most methods, so they rely on onAttach
     * having run.
     */
    private Activity activity;
    private Handler handler = new Handler();
    private TextView titleView;
    private ImageView toTopView;
    private View loadingView;
    /**
     * Added to on each folder load rather than assigned, counting system-app rows and the
     * recommend marker too.
     */
    private int resourceCount;
    private int talentLoadedCount = 0;
    private int recommendLoadedCount = 0;
    private View emptyView;
    private LabelHeader courseHeader;
    private HeaderCommonUse commonUseHeader;
    private LabelHeader cloudHeader;
    private LabelHeader systemAppHeader;
    /**
     * Opens resources and app entries; initAdapter hands it the navigator as its callback.
     */
    private ResourceOpener resourceController = new ResourceOpener();
    /**
     * Comes from FragmentScreenHost in onAttach and is used to push fragments such as the market,
     * the person center and bookmarks.
     */
    private BaseFragment.Callback navigator;

    private ResourceListAdapter2 listAdapter;
    /**
     * Set to true in onResume and not cleared in this class, so after the first resume onShow also
     * checks for folder changes.
     */
    private boolean isResumed;
    /**
     * Baseline of RssPrefs' update time, read in onCreate; refreshFolderIfChanged broadcasts a
     * reload when the stored time differs from it.
     */
    private long lastRefreshTime = 0;
    private List<Resource> resources;
    private Group group;
    /**
     * Shared item to reopen once a login screen returns RESULT_OK with request 0x3E0;
     * openSharedData clears it after opening.
     */
    private SharedData pendingSharedData;
    private SwipeListView listView;
    private RelativeLayout leftLayout;
    private CircleImageView avatarView;
    private SearchBar searchBar;
    private StatisUserDataView userFlowerView;
    private Button myButton;
    private Button scanButton;
    private Button backButton;
    private Button noteButton;
    /**
     * The adapter's resource section: system-app entries first, then the folder contents, then the
     * recommend marker for signed-in users; feed rows follow it, so click handlers offset feed
     * indexes by its size.
     */
    private List<Resource> resourceItems = new ArrayList<Resource>();
    private int screenHeight;
    /**
     * Resource whose swipe menu was used; set by onMove and read by the move dialog,
     * removeCurrentResource and the REQUEST_FOLDER result.
     */
    private Resource selectedResource;
    private List<SharedData> sharedDataItems = new ArrayList<SharedData>();
    private UserFlowerData userFlowerData;
    /**
     * Lets one folder load run at a time; loadResources sets it and resourceLoadListener.onLoaded
     * clears it.
     */
    private boolean isLoading;
    /**
     * Total talent pages from the last successful response; loadTalents wraps talentPage back to 1
     * past it, and while it is 0 the first increment already wraps.
     */
    private int talentPageCount;
    private View manualInputView;
    private Animation fadeInAnimation;
    private EditText isbnEditText;
    private Button cancelButton;
    private Button searchButton;
    private Animation fadeOutAnimation;
    private boolean itemClicked = false;
    private ArrayList<Group> groups;
    private RefreshFolderReceiver refreshFolderReceiver;
    private SystemAppEditReceiver editReceiver;
    /**
     * True from the extractor's onStart until onSuccess or onFailure.
     */
    private boolean isUnzipping = false;
    private ImageLoader imageLoader;
    private FlowerRepository flowerDataManager;
    /**
     * FolderTreeCache singleton used for per-folder counts and redraw notices; removed from in
     * onDestroy.
     */
    private FolderTreeCache resourceManager;
    /**
     * Syncs the share type of a moved resource in showMoveToFolderDialog.
     */
    private FolderShareSynchronizer resourceOperator;
    /**
     * False until a folder load finishes; the first finish starts refreshSharedData, and both
     * account callbacks clear it so the next load syncs again.
     */
    private boolean hasLoadedOnce;
    /**
     * 0 recommendations, 1 friends' shared data, 2 talents; the adapter reads it through
     * getTabMode, and load-more, refresh and footer logic switch on it.
     */
    private int tabMode = 0;
    private List<TalentData> talentItems = new ArrayList<TalentData>();
    /**
     * sharedPage, sharedPageCount and sharedPageQueue drive the recommendation feed in
     * loadRecommend and handleRecommendResult, not the shared-data feed, which derives its page
     * from sharedDataItems.size().
     */
    private int talentPage = 1;
    private int sharedPage = 1;
    private int sharedPageCount;
    /**
     * Page numbers not yet loaded, in shuffled order; each successful load removes its page, and a
     * load-more takes the first one left.
     */
    private List<Integer> talentPageQueue = new ArrayList<Integer>();
    private List<Integer> sharedPageQueue = new ArrayList<Integer>();
    /**
     * allCount from the last shared-data response that carried items; footer logic compares
     * sharedDataItems.size() with it.
     */
    private int totalSharedCount;
    /**
     * Set only by onLoadMore; while true, loadTalents and loadRecommend take the head of their
     * page queue, and tab changes, onRefresh, onShow and logout set it back to false.
     */
    private boolean isRefreshing = false;
    private List<Resource> myResources = new ArrayList<Resource>();
    private List<RecommendResource> recommendItems = new ArrayList<RecommendResource>();
    private List<RecommendSubscripData> subscripItems = new ArrayList<RecommendSubscripData>();
    /**
     * Reloads the shelf whether the subscription sync succeeded or failed, so local data is shown
     * in both cases.
     */
    private ResourceManager.SubscriptionListener folderListener = new ResourceManager.SubscriptionListener() {

        @Override
        public void onSuccess() {
            // Skipped when the host is gone, since loadResources passes getActivity() to
            // ResourceManager.
            if (isActivityUnavailable()) {
                return;
            }
            loadResources();
        }

        @Override
        public void onFailure() {
            if (isActivityUnavailable()) {
                return;
            }
            loadResources();
        }

        @Override
        public void onStart() {
        }
    };
    /**
     * Receives the folder contents asked for by loadResources and rebuilds resourceItems from
     * them.
     */
    private ResourceManager.FolderLoadCallback resourceLoadListener = new ResourceManager.FolderLoadCallback() {

        @Override
        public void onLoaded(long folder, List<Resource> list, Account account) {
            // Cleared before any early return, so a dropped or late callback still lets the next
            // loadResources run.
            isLoading = false;
            // Results for a different puid than the current account are dropped; Objects.equals
            // counts two null puids as equal.
            if (!isActivityUnavailable() && listAdapter != null) {
                //如果登录账号发生变化，丢弃之前的请求回调
                if (!Objects.equals(account.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
                    return;
                }
                // The clear, copy and notify run under a lock on the class object, which all
                // instances of this fragment share.
                synchronized (MyAndFriendsSubDataFragment.class) {
                    resourceItems.clear();
                    resourceItems.addAll(list);
                    // Guests get no recommend marker; isResourceEmpty counts a list holding only
                    // the marker as empty.
                    if (!AccountManager.getInstance().isGuest()) {
                        resourceItems.add(recommendResource);
                    }
                    listAdapter.notifyDataSetChanged();
                    // The incoming list is emptied once its items are copied, so the caller's list
                    // cannot be read afterwards.
                    list.clear();
                }

                // System-app entries for the current uid under cataid "100000009" and folder "-1"
                // go in front of the folder contents; the second notify below redraws with them.
                myResources = SystemAppResourceDao.getInstance(activity).
                    listByOwnerCataFolder(AccountManager.getInstance().getAccount().getUid(), "100000009", "-1");
                resourceItems.addAll(0, myResources);
                // Exactly four entries hide the system-app header; any other count, zero included,
                // shows it.
                if (myResources.size() == 4) {
                    systemAppHeader.hide();
                } else {
                    systemAppHeader.show();
                }
                resourceCount += resourceItems.size();
                listAdapter.notifyDataSetChanged();
                // Only asks the cache to refresh; refreshListener redraws once it reports back.
                resourceManager.refresh(activity);
                // The first finished load after creation or an account change starts the
                // subscription sync, which ends in folderListener and another loadResources.
                if (!hasLoadedOnce) {
                    hasLoadedOnce = true;
                    refreshSharedData();
                }
                return;
            }
            // With the fragment gone or no adapter, the result is dropped, but the incoming list
            // is still emptied as on the normal path.
            list.clear();
        }

        @Override
        public void onStart() {
        }
    };

    /**
     * Only redraws, and only while the fragment is added and the adapter exists.
     */
    FolderTreeCache.RefreshListener refreshListener = new FolderTreeCache.RefreshListener() {

        @Override
        public void onRefreshed() {
            if (isAdded() && listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Common-use, bookmark and cloud actions wait for requireLogin's dismiss callback; download
     * opens without a login check.
     */
    private HeaderSubscripItemView.ItemListener headerItemListener = new HeaderSubscripItemView.ItemListener() {

        @Override
        public void onCommonUseClick() {
            AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    openCommonUse();
                }
            });
        }

        @Override
        public void onBookmarkClick() {
            AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    openBookmarkPage();
                }
            });
        }

        @Override
        public void onDownloadClick() {
            openDownloadCenter();
        }

        @Override
        public void onCloudClick() {
            AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    openCloudDisk();
                }
            });
        }
    };

    /**
     * Arguments are set to an empty Bundle so getArguments() is not null.
     */
    public static MyAndFriendsSubDataFragment newInstance() {
        MyAndFriendsSubDataFragment fragment = new MyAndFriendsSubDataFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Completion arrives in folderListener, which reloads the shelf on success and on failure.
     */
    private void refreshSharedData() {
        ResourceManager.getInstance().refreshSubscriptions(getActivity());
    }

    /**
     * A call while a load is running returns at once, and the running load's result is the one
     * shown.
     */
    private void loadResources() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        ResourceManager.getInstance().loadFolderContents(getActivity(), -1, resourceLoadListener);
    }

    /**
     * Registers the folder, change, cache and EventBus listeners that onDestroy removes, and
     * creates helpers that need the Activity before any view exists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        navigator = FragmentScreenHost.of(this);
        // Every registration here has a matching removal in onDestroy.
        ResourceManager.getInstance().addListener(folderListener);
        ResourceChangeNotifier.getInstance().addListener(this);

        // Avatar image loads are bounded by the width and height integer resources.
        int maxWidth = getResources().getInteger(R.integer.avatar_width);
        int maxHeight = getResources().getInteger(R.integer.avatar_height);
        imageLoader = new ImageLoader(maxWidth, maxHeight);

        resourceManager = FolderTreeCache.getInstance();
        resourceManager.addListener(refreshListener);

        resourceOperator = new FolderShareSynchronizer(this.activity);
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the refresh baseline after onAttach has set activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastRefreshTime = RssPrefs.getUpdateTime(activity);

        flowerDataManager = FlowerRepository.getInstance();
    }

    /**
     * Order matters: the status listener and recommend marker exist before any load, initViews
     * creates the list and title that initAdapter uses, and the first recommendation page is
     * requested right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AccountManager.getInstance().addStatusListener(this, accountListener);

        // ensureRecommendResource reads a string through activity, so this call has to follow
        // onAttach.
        ensureRecommendResource();
        View frgView = inflater.inflate(R.layout.my_and_friends_sub_data, container, false);
        // initViews adds the header and footer rows before initAdapter sets the adapter on the
        // list.
        initViews(inflater, frgView);
        initAdapter();
        loadRecommend(true);
        // The view is inflated without attaching it, so this only detaches a view that already has
        // a parent.
        ViewGroup parent = (ViewGroup) frgView.getParent();
        if (parent != null) {
            parent.removeView(frgView);
        }
        // Both receivers registered below are unregistered in onDestroyView.
        footer.showLoading();
        registerRefreshReceiver();
        registerEditReceiver();

        return frgView;
    }

    /**
     * Guests load nothing. The loader is rebuilt with a page chosen in three steps: reset advances
     * talentPage and wraps past talentPageCount, the first load picks a random page, and a
     * load-more takes the head of talentPageQueue.
     */
    private void loadTalents(boolean reset) {
        if (AccountManager.getInstance().isGuest())
            return;
        // initLoader would hand back an existing loader with the same id and ignore the new args,
        // so the old one is destroyed first.
        getLoaderManager().destroyLoader(LOADER_TALENT);
        Bundle args = new Bundle();
        // Example: talentPage 3 and talentPageCount 3 with reset give 4, which passes 3 and wraps
        // to 1.
        if (reset) {
            talentPage++;
            if (talentPage > talentPageCount) {
                talentPage = 1;
            }
        }
        int page = talentPage;
        // 首次加载时随机选取起始页
        if (talentPageCounter <= 1) {
            // Math.random() * 9 + 1 lies in [1, 10), so the cast gives a start page from 1 to 9.
            double r = Math.random() * 9 + 1;
            page = (int) r;
            talentPage = page;
        }
        // This step comes last, so a queued page overrides both the reset step and the random
        // start.
        if (isRefreshing && talentPageQueue != null && !talentPageQueue.isEmpty()) {
            page = talentPageQueue.get(0);
        }
        args.putString("url", ApiUrls.getTalentListUrl(page, PAGE_SIZE, 1));
        getLoaderManager().initLoader(LOADER_TALENT, args, new MyAndFriendsSubDataFragment.TalentLoaderCallback(reset));
    }

    /**
     * Guests load nothing; reset fetches page 1, otherwise the page after the loaded items, e.g.
     * 40 items ask for page 40 / 20 + 1 = 3.
     */
    private void loadSharedData(boolean reset) {
        if (AccountManager.getInstance().isGuest())
            return;
        getLoaderManager().destroyLoader(TAB_SHARED);
        Bundle args = new Bundle();
        int page = 1;
        if (!reset) {
            page = sharedDataItems.size() / PAGE_SIZE + 1;
        }
        args.putString("url", ApiUrls.getFriendSharedUrl(AccountManager.getInstance().getAccount().getUid(),
                AccountManager.getInstance().getAccount().getPuid(), page, PAGE_SIZE));
        getLoaderManager().initLoader(TAB_SHARED, args, new MyAndFriendsSubDataFragment.SharedDataLoaderCallback(reset));
    }

    /**
     * The host activity's intent may carry a scanned code from an earlier screen, which is routed
     * before the shelf loads.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleCaptureIntent(getActivity().getIntent());
        // Screen height feeds the manage-hint check in the list's scroll listener.
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The first load: the local shelf, whose first arrival syncs it from the server.
        loadResources();
    }

    /**
     * Empty means no items, or a single item that is the recommend marker; && binds tighter than
     * ||.
     */
    private boolean isResourceEmpty() {
        return resourceItems.isEmpty() || resourceItems.size() == 1 && resourceItems.contains(recommendResource);
    }

    /**
     * The list's header rows are the search bar and the subscription-center label added here;
     * getHeaderViewsCount() counts them, and click handlers subtract that count from positions.
     */
    private void initViews(LayoutInflater inflater, View frgView) {
        frgView.findViewById(R.id.headerBar).setOnClickListener(this);
        avatarView = (CircleImageView) frgView.findViewById(R.id.ivPhoto);

        leftLayout = (RelativeLayout) frgView.findViewById(R.id.rlLeft);
        leftLayout.setOnClickListener(this);

        userFlowerView = (StatisUserDataView) frgView.findViewById(R.id.userFlower);
        userFlowerView.setOnClickListener(this);
        userFlowerView.setStarNum(3);

        toTopView = (ImageView) frgView.findViewById(R.id.to_top);
        toTopView.setOnClickListener(this);

        listView = (SwipeListView) frgView.findViewById(R.id.listView);
        titleView = (TextView) frgView.findViewById(R.id.tvAppTitle);

        loadingView = frgView.findViewById(R.id.pbWait);
        loadingView.setVisibility(View.GONE);

        myButton = (Button) findChildView(frgView, R.id.btnMy);
        myButton.setVisibility(View.GONE);

        scanButton = (Button) findChildView(frgView, R.id.btnScan);
        scanButton.setOnClickListener(this);

        backButton = (Button) findChildView(frgView, R.id.btnBack);
        backButton.setOnClickListener(this);
        noteButton = (Button) findChildView(frgView, R.id.btnNote);
        noteButton.setOnClickListener(null);
        noteButton.setVisibility(View.GONE);

        // Reads "isShowBackBtn" from the host intent's "args" bundle, false when the bundle is
        // absent.
        Bundle args = activity.getIntent().getBundleExtra("args");
        boolean isShowBackBtn = args != null ? args.getBoolean("isShowBackBtn") : false;
        if (isShowBackBtn) {
            backButton.setVisibility(View.VISIBLE);
        } else
            backButton.setVisibility(View.GONE);

        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);

        commonUseHeader = new HeaderCommonUse(activity);
        commonUseHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCommonUse();
            }
        });

        LabelHeader subscripHeader = new LabelHeader(activity);
        subscripHeader.setIcon(R.drawable.ic_resource_bookmark);
        subscripHeader.showTopDivider();
        subscripHeader.setLabel(getString(R.string.subscrip_res_center));
        subscripHeader.setLabelTextColor(0xff0066cc);
        subscripHeader.hideBottomDivider();
        subscripHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSubjectMarket();
            }
        });
        listView.addHeaderView(subscripHeader);

        courseHeader = new LabelHeader(getActivity());
        courseHeader.setIcon(R.drawable.ic_resource_course);
        courseHeader.setLabel(getString(R.string.bookCollections_myCourse));
        courseHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openMyCourses();
            }
        });
        // Guests start with the course, cloud and system-app labels hidden; accountListener shows
        // or hides them on later status changes.
        if (AccountManager.getInstance().isGuest()) courseHeader.hide();

        LabelHeader offlineHeader = new LabelHeader(activity);
        offlineHeader.setIcon(R.drawable.ic_resource_download);
        offlineHeader.setLabel(getString(R.string.downloadcenter_title));
        offlineHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDownloadCenter();
            }
        });

        cloudHeader = new LabelHeader(getActivity());
        cloudHeader.setIcon(R.drawable.ic_resource_cloud);
        cloudHeader.setLabel(getString(R.string.bookCollections_PCSyncCloudDrive));
        cloudHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openCloudDisk();
            }
        });
        if (AccountManager.getInstance().isGuest())
            cloudHeader.hide();

        systemAppHeader = new LabelHeader(activity);
        systemAppHeader.setIcon(R.drawable.ic_folder_private);
        systemAppHeader.setLabel(getResources().getString(R.string.system_app));
        systemAppHeader.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSystemApp();
            }
        });
        if (AccountManager.getInstance().isGuest())
            systemAppHeader.hide();

        // Long press on a header row returns false; on a resource row it opens edit mode 1 for a
        // pinned resource and 0 otherwise, and any non-header row counts as consumed.
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = listView.getHeaderViewsCount();
                if (position < headerCount) {
                    return false;
                } else {
                    int index = position - listView.getHeaderViewsCount();
                    if (index < resourceItems.size()) {
                        Object selected = parent.getItemAtPosition(position);
                        if (selected instanceof Resource) {
                            Resource resource = (Resource) selected;
                            openEditMode(resource.getTopsign() == 1 ? 1 : 0);
                        }
                    }
                }
                return true;
            }
        });

        listView.setOnItemClickListener(this);
        // Refresh and the list's own paging are off; more rows come through the footer's load-more
        // callback.
        listView.setHasMoreData(false);
        listView.setRefreshEnabled(false);

        footer = new ListFooter(activity);
        footer.setOnLoadMoreListener(this);
        // The footer stays disabled until a tab change, a scroll to the end or a load result
        // enables it.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);

        initManualInput(frgView);

        setListeners();
    }

    /**
     * Closes any open swipe row before leaving for SystemAppActivity.
     */
    private void openSystemApp() {
        AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
            @Override
            public void onDismiss() {
                MyAndFriendsSubDataFragment.this.listView.closeOpenedItems();
                Intent intent = new Intent(activity, SystemAppActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setTabTextColors(RadioButton sharedButton, RadioButton talentButton) {
        sharedButton.setTextColor(activity.getResources().getColor(R.color.white));
        talentButton.setTextColor(activity.getResources().getColor(R.color.blue_0099ff));
    }


    /**
     * Sets the title and hands the adapter the lists the feeds write into; talentItems is replaced
     * just before so the adapter and the talent callbacks hold one list.
     */
    private void initAdapter() {
        setTitle();
        resources = new ArrayList<Resource>();
        groups = new ArrayList<Group>();
        talentItems = new ArrayList<TalentData>();
        listAdapter = new ResourceListAdapter2(activity, resourceItems, sharedDataItems, talentItems, recommendItems);
        listAdapter.setResourceItemListener(new ResourceActionListener());
        listAdapter.setItemOperationListener(new ItemOperationListenerImpl());
        listAdapter.setSharedDataListener(new ResourceListAdapter2.SharedDataListener() {
            @Override
            public void onUserClick(SharedData sd) {
                Intent intent = new Intent(activity, ContainerFragmentActivity.class);
                intent.putExtra("class", ResourceListFragment.class.getName());
                Bundle b = new Bundle();
                // The numeric uid becomes a string through concatenation with "".
                b.putString("uid", sd.getUid() + "");
                b.putString("name", sd.getUname());
                intent.putExtra("data", b);
                activity.startActivity(intent);
            }
        });
        listAdapter.setPositionProvider(positionProvider);
        listAdapter.setLinkOpenListener(new ResourceListAdapter2.LinkOpenListener() {
            @Override
            public void onOpenLink(String objId, Object channel, String location) {
                openRelativePage(objId, channel, location);
            }
        });

        // onTabChanged sets tabMode, reloads the new tab's feed from scratch and sets the footer
        // from what that tab has loaded so far.
        listAdapter.setPagingStateListener(new ResourceListAdapter2.PagingStateListener() {
            @Override
            public int getTabMode() {
                return tabMode;
            }

            @Override
            public void onTabChanged(int tabId) {
                // Tab 0: the footer shows no-more only when no recommendation page is left in the
                // queue and some items are loaded.
                if (tabId == 0) {
                    footer.setLoadEnable(true);
                    tabMode = 0;
                    isRefreshing = false;
                    if (recommendPage >= 1) {
                        loadRecommend(true);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (sharedPageQueue.isEmpty() && !recommendItems.isEmpty()) {
                        footer.showNoMore();
                    } else {
                        footer.setLoadEnable(true);
                        footer.showLoading();
                    }
                } else if (tabId == 1) {
                    footer.setLoadEnable(true);
                    tabMode = 1;
                    loadSharedData(true);
                    listAdapter.notifyDataSetChanged();
                    // Tab 1: no-more once the loaded count reaches totalSharedCount and something
                    // is loaded; otherwise it shows loading.
                    if (sharedDataItems.size() >= totalSharedCount && !sharedDataItems.isEmpty()) {
                        footer.showNoMore();
                    } else {
                        footer.showLoading();
                    }
                } else if (tabId == 2) {
                    tabMode = 2;
                    isRefreshing = false;
                    // Tab 2 reloads only when talentPageCounter is at least 1, which it is from
                    // its start value and through later increments.
                    if (talentPageCounter >= 1) {
                        loadTalents(true);
                    }
                    listAdapter.notifyDataSetChanged();
                    if (talentPageQueue.isEmpty() && !talentItems.isEmpty()) {
                        footer.showNoMore();
                    } else {
                        footer.setLoadEnable(true);
                        footer.showLoading();
                    }
                }
            }
        });
        listView.setAdapter(listAdapter);

        // The idle check updates the footer for signed-in users; the scroll check drives the
        // to-top button and the manage hint.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE
                    && !AccountManager.getInstance().isGuest()) {
                    updateFooterOnScrollEnd();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // While the list is at the top, the visible row count becomes the threshold; the
                // to-top button appears past seven times it, e.g. 6 visible rows show it once the
                // first visible index passes 42.
                if (firstVisibleItem == 0) {
                    scrollThreshold = visibleItemCount;
                }
                if (firstVisibleItem > scrollThreshold * 7) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.GONE);
                }
                // Example: a 120 px row times a first visible index of 30 gives 3600, which passes
                // 3 × 1200 on a 1200 px screen and triggers the hint if the guide manager still
                // wants it.
                int checkHeight = scaledChildHeight(firstVisibleItem);
                if (checkHeight == -1) return;
                if (checkHeight > screenHeight * 3
                        && NewFeatureGuideManager.getInstance().shouldShowManageHint(activity)) {
                    NewFeatureGuideManager.getInstance().setManageHintState(0);
                    NewFeatureGuideManager.getInstance().notifyManageHint();
                }
            }
        });
        resourceController.setCallback(navigator);
    }

    /**
     * Multiplies the height of the visible child at the header-count index by factor, or returns
     * -1 when that child is not laid out.
     */
    private int scaledChildHeight(int factor) {
        // getChildAt counts visible children, not adapter positions, so the measured row is
        // whatever is on screen at that offset.
        View child = listView.getChildAt(listView.getHeaderViewsCount());
        if (child == null) return -1;
        return child.getHeight() * factor;
    }

    /**
     * Runs only when the last row is visible, and sets the footer for the active tab the same way
     * onTabChanged does.
     */
    private void updateFooterOnScrollEnd() {
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            if (tabMode == 0) {
                if (sharedPageQueue.size() <= 0 && !recommendItems.isEmpty()) {
                    footer.showNoMore();
                } else {
                    footer.setLoadEnable(true);
                    footer.showLoading();
                }
            } else if (tabMode == 1) {
                // Tab 1 disables loading when nothing is loaded and the total is 0, shows loading
                // while fewer than totalSharedCount items are loaded, and otherwise leaves the
                // footer as it is.
                if (sharedDataItems.isEmpty() && totalSharedCount == 0) {
                    footer.setLoadEnable(false);
                } else if (sharedDataItems.size() < totalSharedCount || sharedDataItems.isEmpty()) {
                    footer.setLoadEnable(true);
                    footer.showLoading();
                }
            } else {
                if (talentPageQueue.size() <= 0 && !talentItems.isEmpty()) {
                    footer.showNoMore();
                } else {
                    footer.setLoadEnable(true);
                    footer.showLoading();
                }
            }
        }
    }

    /**
     * The resource content must parse to a Clazz, since its id is cast out of it; the status
     * request runs on an AsyncTask thread and reads "succ" from the JSON reply, false on any
     * error.
     */
    private void verifyResource(Resource resource) {
        Object obj = ResourceUtils2.parseContent(resource);
        new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                String cId = params[0];
                String url = String.format(FanyaUrls.getClazzStatusUrl(), cId);
                try {
                    String response = HttpUtil.getString(url);
                    if (response != null) {
                        return new JSONObject(response).optBoolean("succ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        }.execute(((Clazz) obj).id);
    }

    /**
     * Moves selectedResource to the chosen folder locally, then tells the server; position must be
     * its index in resourceItems.
     */
    private void showMoveToFolderDialog(final int position) {
        ResourceSelector selector = new ResourceSelector(getActivity());
        selector.setTitleRes(R.string.sub_moveToFolder);
        selector.setFolderSelectedListener(new FolderChooser.OnFolderSelectedListener() {

            @Override
            public void onFolderSelected(long cfid, Resource newFolder) {
                // A choice of -1 or of the current folder changes nothing.
                if (cfid != -1 && cfid != selectedResource.getCfid()) {
                    selectedResource.setCfid(cfid);
                    selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                    // The row leaves the list right away, before the database and server calls.
                    resourceItems.remove(position);
                    listAdapter.notifyDataSetChanged();
                    resourceOperator.syncShareType(AccountManager.getInstance().getAccount(),
                            resourceManager, cfid, selectedResource);
                    selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                    ResourceDao.getInstance(activity).updateLocation(selectedResource);
                    if (isAdded()) {
                        ToastUtil.show(activity, "操作成功");
                        // Stamping a new update time makes the following refreshFolderIfChanged
                        // differ from lastRefreshTime and broadcast a reload.
                        RssPrefs.setSyncTime(activity, System.currentTimeMillis());
                        RssPrefs.setUpdateTime(activity, System.currentTimeMillis());
                        refreshFolderIfChanged();
                    }

                    // The server move is sent without a callback, so a failure there leaves the
                    // local move in place.
                    String url = ApiUrls.getMoveResourceUrl(activity, cfid, selectedResource.getKey(),
                            selectedResource.getCataid());
                    ResultMessageTask t = new ResultMessageTask();
                    t.setCallback(null);
                    t.execute(new String[]{url});
                }
            }
        });
        // Closing the chooser also checks for changes, so the list catches up even when no folder
        // was picked.
        selector.setDismissListener(new FolderChooser.OnDismissListener() {

            @Override
            public void onDismiss() {
                refreshFolderIfChanged();
            }
        });
        List<Resource> list = new ArrayList<Resource>();
        list.add(selectedResource);
        selector.showChooser(selectedResource.getCfid(), -1, false, true, list);
    }

    /**
     * Removes the first entry whose key matches selectedResource's and reports whether one was
     * found; selectedResource must be set.
     */
    private boolean removeCurrentResource(List<Resource> list) {
        for (int i = 0; i < list.size(); i++) {
            if (selectedResource.getKey().equals(list.get(i).getKey())) {
                list.remove(i);
                return true;
            }
        }

        return false;
    }

    /**
     * Which toast shows depends on cataid; only a "100000001" resource whose owner puid is the
     * current account's also deletes its local package.
     */
    private void unsubscribeResource(final Resource resource) {
        ResourceManager.getInstance().removeResource(getActivity(), resource, new ResourceManager.CollectCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Context ctx, List<Resource> list, boolean removed, String message) {
                if (removed) {
                    if (StringUtil.isEqual(resource.getCataid(), "100000017")) {
                        ToastUtil.show(getActivity(), "操作成功");
                    } else if (StringUtil.isEqual(resource.getCataid(), "100000001")
                        && ResourceUtils2.getOwnerPuid(resource.getContent()) != null
                        && ResourceUtils2.getOwnerPuid(resource.getContent()).equals(
                        AccountManager.getInstance().getAccount().getPuid())) {
                        ToastUtil.show(getActivity(), "操作成功");
                        // Uses the first resource in the callback's list, so that list must not be
                        // empty on this path.
                        Resource first = list.get(0);
                        deleteLocalPackage(first.getCataid(), first.getKey());
                    } else {
                        ToastUtil.showRes(getActivity(), R.string.cancel_subscription);
                    }
                }
            }

            @Override
            public void onFailure(Context ctx, List<Resource> list, boolean removed, String message) {
            }
        });
    }

    /**
     * Without params the task posts the URL alone.
     */
    private void postResourceRequest(String url, List<NameValuePair> data) {
        ResourcePostTask t = new ResourcePostTask(activity);
        if (data != null) {
            t.setParams(data);
        }
        t.execute(new String[]{url});
    }

    /**
     * Views are matched by id; the search bar's id is read at run time since the bar is created in
     * code.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();
        if (viewId == R.id.btnScan) {
            showAddPopup(v, false);
        } else if (viewId == R.id.btnHome) {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        } else if (viewId == searchBar.getId()) {
            openSearch();
        } else if (viewId == R.id.btnMy) {
            createFolder();
        } else if (viewId == R.id.to_top) {
            listView.setSelection(0);
        } else if (viewId == R.id.rlLeft) {
            openMainBranch();
        } else if (viewId == R.id.btnBack) {
            activity.finish();
        } else if (viewId == R.id.headerBar) {
            scrollToTop();
        }
    }

    /**
     * Far down the list, jump to row 10 first so the animated scroll covers about ten rows; e.g.
     * first visible row 50 jumps to 10 and then scrolls smoothly to 0 after 20 ms.
     */
    private void scrollToTop() {
        int firstVisibleItem = listView.getFirstVisiblePosition();
        int lastVisibleItem = listView.getLastVisiblePosition();

        if (firstVisibleItem == 0) {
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
     * isIconPopup picks showAtIcon over a drop-down under the anchor view.
     */
    private void showAddPopup(View v, boolean isIconPopup) {
        AddPopupWindow popup = new AddPopupWindow(getActivity());
        popup.setMenuItems(R.array.home_popup_Add);
        popup.setListener(new AddPopupListener() {

            @Override
            public void onInviteCode() {
                //邀请码
                AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
                    @Override
                    public void onDismiss() {
                        openInvitationCode();
                    }
                });
            }

            @Override
            public void onScan() {
                //扫一扫
                startScan();
            }

            @Override
            public void onCreateFolder() {
                //新建文件夹
                createFolder();
            }

            @Override
            public void onPersonCenter() {
                openMainBranch();
            }

            @Override
            public void onMarket() {
                //资源市场
                openMarket();
            }

            @Override
            public void onCreateGroup() {
                createGroup();
            }

            @Override
            public void onImportCourse() {
                createCourseWeb();
            }

            @Override
            public void onCreateCourse() {
                //创建课程
                createCourse();
            }

            // Folder sorting opens as a fragment for result with request code 2.
            @Override
            public void onSortFolder() {
                Intent intent = new Intent(activity, FolderSortFragment.class);
                startFragmentForResultDirect(intent, 2);
            }

            @Override
            public void onCreateTag() {
                openEditMode(0);
            }

            @Override
            public void onShareStudyRoom() {
                //分享到学习室
                shareToStudyRoom();
            }

            @Override
            public void onBookmark() {
                //书签
                openBookmarkTab();
            }

        });
        if (isIconPopup) {
            popup.showAtIcon(v);
        } else {
            popup.showAsDropDown(v);
        }
    }

    /**
     * Forwards a SourceData of type 22 with an AttStudyRoom filled from the current account's uid,
     * puid and name.
     */
    private void shareToStudyRoom() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(22);

                AttStudyRoom attStudyRoom = new AttStudyRoom();
                attStudyRoom.setUid(AccountManager.getInstance().getAccount().getUid());
                attStudyRoom.setpUid(AccountManager.getInstance().getAccount().getPuid());
                attStudyRoom.setUserName(AccountManager.getInstance().getAccount().getName());
                sourceData.setAttStudyRoom(attStudyRoom);
                ForwardHelper2.forward(activity, sourceData);
            }
        });
    }

    /**
     * Opens folder sorting on folder -1 after login; editMode comes from the caller, 1 for a
     * pinned row's long press and 0 otherwise.
     */
    private void openEditMode(final int editMode) {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(activity, FolderSortFragment.class);
                Bundle args = new Bundle();
                args.putLong(FOLDER_ID_KEY, -1);
                args.putInt("editMode", editMode);
                intent.putExtras(args);
                startFragment(intent);
            }
        });
    }

    /**
     * Like the other create actions, the screen opens only after requireLogin's dismiss callback.
     */
    private void createCourse() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), CreateSubjectActivity.class);
                intent.putExtra("type", FolderSubjectCreator.TYPE_SUBJECT);
                startActivity(intent);
            }
        });
    }

    /**
     * Course creation runs as a web page in WebAppCommonViewer with tool style 2.
     */
    private void createCourseWeb() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(activity, WebAppCommonViewer.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(2);
                params.setUrl(FanyaUrls.getCreateCourseUrl());
                params.setTitle("新建课程");
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        });
    }

    private void createGroup() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
                startActivity(intent);
            }
        });
    }

    private void createFolder() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), CreateFolderActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing when no navigator was found in onAttach.
     */
    private void openMarket() {
        if (navigator != null) {
            MarketFragment fragment = MarketFragment.newInstance(ApiUrls.getMarketUrl(activity, 0),
                    activity.getResources().getString(R.string.app_market_title));
            navigator.addFragment(fragment);
        }
    }

    private void openInvitationCode() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // Started through the host activity with 0x379; onActivityResult calls this again for
        // request 0x377 with RESULT_OK.
        getActivity().startActivityForResult(intent, 0x379);
    }

    private void openSearch() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), MySubDataSearchActivity.class);
                getActivity().startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
    }

    private void openMainBranch() {
        navigator.addFragment(new PersonCenterFragment());
    }


    protected void setTitle() {
        titleView.setText(R.string.maintab_maetag);
    }

    /**
     * Routes a scanned string by its content; data must not be null, and an intent without
     * "CaptureIsbn" does nothing.
     */
    protected void handleCaptureIntent(Intent data) {
        String captureISBN = data.getStringExtra("CaptureIsbn");

        if (captureISBN != null) {
            FeedbackUtil.playScanFeedback(activity);
            Intent i = new Intent(activity, CaptureISBNLoading.class);
            i.putExtra("CaptureIsbn", captureISBN);
            // Checked in this order: "BORROWMACHINE:" or "GEDE:" anywhere in the text, then the
            // "GROUP:" and "userInfoQR:" prefixes, then a web URL, then an app URL, else a toast.
            if (captureISBN.contains("BORROWMACHINE:") || captureISBN.contains("GEDE:")) {
                getActivity().startActivityForResult(i, 0x3e1);
            } else if (captureISBN.startsWith("GROUP:")) {
                Intent i1 = new Intent(activity, AddGroupByQRCodeActivity.class);
                i1.putExtra("CaptureIsbn", captureISBN);
                activity.startActivity(i1);
            } else if (captureISBN.startsWith("userInfoQR:")) {
                // replace removes every occurrence, so "userInfoQR:123" becomes "123".
                String infoStr = captureISBN.replace("userInfoQR:", "");
                LoginInfoLauncher.startByUid(activity, infoStr);
            } else if (UrlUtil.isWebUrl(captureISBN)) {
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(1);
                params.setUrl(captureISBN);
                Intent intent = new Intent(activity, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            } else if (UrlUtil.parseAppUrl(captureISBN) != null) {
                AppInfo appInfo = new AppInfo();
                appInfo.setCataId("100000009");
                appInfo.setAppId(getString(R.string.site_id_scan));
                appInfo.setResourceType(0);
                appInfo.setAvailable(1);
                appInfo.setNeedLogin(1);
                appInfo.setLoginId(1);
                appInfo.setDescription(captureISBN);
                resourceController.openAppInfo(activity, appInfo);
            } else {
                ToastUtil.showRes(getActivity(), R.string.scan_result_cannot_process);
            }
        }
    }

    /**
     * Tab 0 fetches a fresh recommendation page on each show, in sequence rather than from the
     * queue.
     */
    @Override
    public void onShow() {
        super.onShow();
        if (tabMode == 0) {
            isRefreshing = false;
            loadRecommend(true);
        }
        // The folder check waits until the fragment has been resumed once.
        if (isResumed) {
            refreshFolderIfChanged();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Reloads through a broadcast to RefreshFolderReceiver rather than calling loadResources;
     * example: baseline 100 and stored 250 broadcast and move the baseline to 250.
     */
    private void refreshFolderIfChanged() {
        if (UiUtils.isActivityDestroyed(getActivity())) {
            return;
        }
        long lastTime = RssPrefs.getUpdateTime(activity);
        // An empty shelf forces the broadcast even when the stored time is unchanged.
        if (lastTime != lastRefreshTime || isResourceEmpty()) {
            Intent i = new Intent("action_broadcast_resource_refresh_folder");
            getActivity().sendBroadcast(i);
            lastRefreshTime = lastTime;
        }
    }

    /**
     * The flag is set before super.onResume().
     */
    @Override
    public void onResume() {
        isResumed = true;
        super.onResume();
    }

    /**
     * The first back press closes an open swipe row instead of leaving.
     */
    @Override
    public void onBackKeyPressed() {
        if (listView.hasOpenedItem()) {
            listView.closeOpenedItems();
        } else {
            super.onBackKeyPressed();
        }
    }

    /**
     * Undoes what onCreateView registered: the account status listener and both receivers.
     */
    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeStatusListener(this);
        releaseListeners();
        BookStoreConfig.save(activity, "", "");
        if (refreshFolderReceiver != null) {
            // Both receivers are registered from onCreateView, so both are unregistered here.
            getActivity().unregisterReceiver(refreshFolderReceiver);
        }
        if (editReceiver != null) {
            getActivity().unregisterReceiver(editReceiver);
            editReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Positions below the header count are ignored; example: 2 headers and 5 resources make
     * position 9 index 7, which is feed item 7 - 5 = 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = listView.getHeaderViewsCount();
        if (position < headerViewsCount) {
            return;
        }
        itemClicked = true;
        int index = position - listView.getHeaderViewsCount();
        // Indexes inside resourceItems are resources; those past it belong to the active feed,
        // which the adapter lists right after them.
        if (index < resourceItems.size()) {
            Resource r = resourceItems.get(index);
            if (StringUtil.isEqual(r.getCataid(), "100000017")) { // a folder opens on a screen of its own
                new ResourceActionListener().onOpenFolder(index, r);
            } else {
                resourceController.openResource(activity, this, r);
            }
        } else {
            // The feed is identified by the row object's class, then looked up in its own list by
            // the offset index.
            Object selectedObj = parent.getItemAtPosition(position);
            if (selectedObj instanceof SharedData) {
                SharedData data = sharedDataItems.get(index - resourceItems.size());
                // Types "100000001" and "100000006" open as web pages with tool style 2,
                // "100000004" goes to openSharedData, and other types do nothing.
                if (StringUtil.isEqual(data.getType() + "", "100000001")
                    || StringUtil.isEqual(data.getType() + "", "100000006")) {
                    openSharedWebPage(data, 2);
                } else if (StringUtil.isEqual(data.getType() + "", "100000004")) {
                    openSharedData(data);
                }
            } else if (selectedObj instanceof TalentData) {
                TalentData data = talentItems.get(index - resourceItems.size());
                openTalent(data);
            } else if (selectedObj instanceof RecommendResource && resourceController != null) {
                resourceController.openResource(activity, this, ((RecommendResource) selectedObj).getResource());
            }
        }
    }

    /**
     * Passes the talent's name, parcelable data, puid and tid (as "uid") to ResourceListFragment
     * inside a container activity.
     */
    private void openTalent(TalentData data) {
        Intent intent = new Intent(activity, ContainerFragmentActivity.class);
        intent.putExtra("class", ResourceListFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("name", data.getName());
        bundle.putParcelable("talentData", data);
        bundle.putString("puid", data.getPuid());
        bundle.putString("uid", data.getTid());
        intent.putExtra("data", bundle);
        activity.startActivity(intent);
    }

    /**
     * Reads the package name sing after the last "/" of the detail URL; example: ".../abc" gives
     * "abc" and the zip SUBSCRIPT_TEMP_DIR + "abc.zip". A URL without "/" returns false.
     */
    private boolean startDownload(SharedData data) {
        DownloadManager2 dm = DownloadManager2.getInstance(activity);

        String url = data.getInterfdetailurl();
        int index = url.lastIndexOf("/");
        if (index != -1) {
            String sing = url.substring(index + 1);
            if (sing != null) {
                String savePath = SUBSCRIPT_TEMP_DIR + sing + ".zip";
                DownloadTask task = dm.getTask(sing);
                File localPackage = new File(SUBSCRIPT_DIR + sing);
                // With a DownloadTask present, an extracted folder opens and otherwise the zip is
                // extracted; without one, only an extracted folder opens.
                if (task != null) {
                    if (localPackage.exists()) {
                        openLocalSubscript(sing, data.getTitle());
                        return true;
                    } else {
                        unzipSubscript(savePath, sing, data.getTitle());
                        return true;
                    }
                } else {
                    if (localPackage.exists()) {
                        openLocalSubscript(sing, data.getTitle());
                        return true;
                    }
                }
            }
        }
        // False tells the caller nothing was opened.
        return false;
    }

    private void openSharedData(final SharedData data) {
        int srcType = data.getSource();
        // Sources 2 and 0 pass two login checks, the second with type 1, before the book detail
        // screen opens with type 6 and the detail URL.
        if (srcType == 2 || srcType == 0) {
            AccountManager.getInstance().requireLogin(this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    AccountManager.getInstance().requireLoginWithType(1, MyAndFriendsSubDataFragment.this, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            Bundle args = new Bundle();
                            args.putInt("type", 6);
                            args.putString("detailUrl", data.getInterfdetailurl());

                            Intent intent = new Intent(activity, BookDetailActivity.class);
                            intent.putExtras(args);
                            activity.startActivity(intent);
                            pendingSharedData = null;
                        }
                    });
                }
            });

        } else if (Book.isFromShuCheng(srcType)) {
            // Book-store sources open the OPDS detail screen by book uid; other sources do
            // nothing.
            Intent intent = new Intent(activity, OpdsBookDetailActivity.class);
            intent.putExtra(OpdsBookDetailActivity.EXTRA_BOOK_UID, data.getBookuid());
            activity.startActivity(intent);
        }
    }

    /**
     * Tool style 2 picks WebAppCommonViewer, other values WebAppViewerActivity; the same value is
     * passed to the params.
     */
    private void openSharedWebPage(SharedData data, int toolBarStyle) {
        Intent intent;
        if (toolBarStyle == 2) {
            intent = new Intent(activity, WebAppCommonViewer.class);
        } else {
            intent = new Intent(activity, WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(toolBarStyle);
        params.setUrl(data.getInterfdetailurl());
        params.setTitle(data.getTitle());
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Codes 0x3DF and 0x3E0 are handled first; a result of 1 for request 0x3E1 is ignored, and any
     * other combination falls through to the invitation, folder, search and edit branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with "inputIsbn" set also opens manual ISBN entry with an empty field, focus
        // and a delayed keyboard.
        if (requestCode == 0x3DF && data != null) {
            boolean hasNext = data.getBooleanExtra("inputIsbn", false);
            handleCaptureIntent(data);
            if (hasNext) {
                //输入ISBN
                toggleManualInput(true);
                isbnEditText.setText("");
                isbnEditText.requestFocus();
                showKeyboard();
                FeedbackUtil.playInputFeedback(activity);
            }
        } else if (requestCode == 0x3E0) {
            // Only RESULT_OK reopens the pending shared item.
            if (resultCode == Activity.RESULT_OK) {
                ResourceOpener opener = resourceController;
                SharedData data1 = pendingSharedData;
                if (data1 != null) {
                    openSharedData(data1);
                }
            }
        } else if (requestCode != 0x3E1 || resultCode != 0x1) {
            if ((0x377 == requestCode) && (Activity.RESULT_OK == resultCode)) {
                openInvitationCode();
            } else if ((REQUEST_FOLDER == requestCode) && (Activity.RESULT_OK == resultCode)) {
                // A chosen folder other than -1 moves selectedResource there in the database and
                // bumps the folder's stored count, e.g. 4 to 5, before the server move.
                listView.closeOpenedItems();
                if (data != null) {
                    FolderInfo folder = data.getParcelableExtra("folder");
                    if (folder != null) {
                        long sourceId = folder.getCfid();
                        if (sourceId != -1 && selectedResource != null) {
                            if (resourceItems.contains(selectedResource)) {
                                resourceItems.remove(selectedResource);
                            }
                            selectedResource.setCfid(sourceId);
                            selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                            ResourceDao.getInstance(activity).updateLocation(selectedResource);
                            folder.setSubsCount(folder.getSubsCount() + 1);
                            ResourceDao.getInstance(activity).updateContent(
                                (ResourceUtils2.fromFolder(folder)));
                            String url = ApiUrls.getMoveResourceUrl(activity, sourceId,
                                selectedResource.getKey(), selectedResource.getCataid());
                            ResultMessageTask t = new ResultMessageTask();
                            t.setCallback(null);
                            t.execute(new String[]{url});
                        }
                    }
                }
            } else if ((REQUEST_SEARCH == requestCode) && (Activity.RESULT_OK == resultCode) && data != null) {
                // Opens the Resource the search screen returned in its "data" bundle.
                Bundle b = data.getBundleExtra("data");
                if (b != null && b.getParcelable("resource") != null) {
                    resourceController.openResource(activity, this, (Resource) b.getParcelable("resource"));
                }
            } else if (requestCode == REQUEST_EDIT_RESOURCE && resultCode == Activity.RESULT_OK && data != null) {
                // Requires a "data" bundle holding the edited "resource".
                Bundle bundle = data.getBundleExtra("data");
                final Resource resource = bundle.getParcelable("resource");
                // The broadcast goes out after the database write, so SystemAppEditReceiver
                // reloads once the edit is stored; the loadResources below runs without waiting
                // for the thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemAppResourceDao.getInstance(activity).updateResource(resource);
                        Intent intent = new Intent();
                        intent.setAction("com.elnoren.mobile.resource.ui.SystemAppEditActivity");
                        activity.sendBroadcast(intent);
                    }
                }).start();
                loadResources();
            }
        }
    }

    /**
     * The negative button goes to the bookshelf and the positive one starts another scan.
     */
    private void showBookshelfDialog() {
        new ConfirmDialog(getActivity())
                .setMessageRes(R.string.already_add_to_bookshelf)
                .setNegativeButtonRes(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                })
                .setPositiveButtonRes(R.string.continue_to_scan, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScan();
                    }
                }).show();
    }

    /**
     * Opens the bookshelf by action with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void openBookshelf() {
        Intent intent = new Intent(AppConfig.ACTION_BOOKSHELF);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * EventBus handler for back-to-top events; only tab 2's events reset the list, and only once
     * its view exists.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event) {
        if (isAdded() && !isActivityUnavailable() && (event.getTab() == 2)) {
            if (listView != null) {
                if (listView.getSelectedItemPosition() != 0) {
                    listView.setSelection(0);
                }
            }
        }
    }

    /**
     * The resource's contents must be a FolderInfo; a folder that holds items asks first, showing
     * the count from the FolderTreeCache, while an empty one is removed at once.
     */
    public void confirmDeleteFolder(int position, final Resource resource) {
        int count = positionProvider.getCount(((FolderInfo) resource.getContents()).getCfid());
        if (count > 0) {
            final ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessageText("该文件夹有" + count + "个收藏，是否全部删除？");
            dialog.setNegativeButtonText(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButtonText(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    listView.closeOpenedItems();
                    unsubscribeResource(resource);
                }
            });
            dialog.show();
        } else {
            listView.closeOpenedItems();
            unsubscribeResource(resource);
        }
    }

    /**
     * Receives the refresh broadcast from refreshFolderIfChanged and the static refreshResource,
     * and reloads only while the fragment is added.
     */
    public class RefreshFolderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("RefreshReceiver",
                    "has received *********");
            if (!isAdded()) {
                return;
            }
            loadResources();
        }

    }

    public FolderShelfFragment getFolderShelfFragment() {
        return null;
    }

    /**
     * Collect and subscribe actions for feed rows, plus lookup of the subscription data fetched
     * for recommendations.
     */
    class ItemOperationListenerImpl implements ResourceListAdapter2.ItemOperationListener {
        @Override
        public void onCollect(Resource resource) {
            // A folder chooser collects the resource; success redraws and toasts the server
            // message, failure is silent.
            ResourceManager.getInstance().chooseFolderAndCollect(
                    getActivity(), resource,
                    new ResourceManager.CollectCallback() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(Context ctx,
                                              List<Resource> list, boolean removed,
                                              String message) {
                            listAdapter.notifyDataSetChanged();
                            ToastUtil.showLong(getActivity(), message);
                        }

                        @Override
                        public void onFailure(Context ctx,
                                              List<Resource> list, boolean removed,
                                              String message) {

                        }
                    }
            );
        }

        @Override
        public void onToggleSubscribe(Resource resource) {
            // The loading spinner stays visible from onStart until onComplete.
            NoteDetailAdapter adapter = new NoteDetailAdapter();
            adapter.request(getActivity(), resource, new NoteDetailAdapter.Callback() {

                @Override
                public void onStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(int loadStatus, String msg) {
                    loadingView.setVisibility(View.GONE);
                    listAdapter.notifyDataSetChanged();
                    ToastUtil.showLong(getActivity(), msg);
                }
            });

        }

        /**
         * Returns the first entry whose mooc_courseId equals the resource key, or null.
         */
        @Override
        public RecommendSubscripData findSubscripData(Resource resource) {
            RecommendSubscripData data = null;
            for (RecommendSubscripData d : subscripItems) {
                if (StringUtil.isEqual(resource.getKey(), d.getMooc_courseId())) {
                    data = d;
                    break;
                }
            }
            return data;
        }
    }

    /**
     * Swipe-menu actions for rows in the resource section.
     */
    class ResourceActionListener implements ResourceListAdapter2.ResourceItemListener {
        @Override
        public void onDelete(int position, final Resource resource) {
            // Folders go through confirmDeleteFolder; other resources get a confirm dialog.
            if (StringUtil.isEqual(resource.getCataid(), "100000017")) {
                confirmDeleteFolder(position, resource);
            } else {
                ConfirmDialog df = new ConfirmDialog(activity);
                String msg = getString(R.string.something_xuexitong_isremoveclloction, "(>﹏<)");
                // A "100000001" resource owned by the current puid gets the delete message instead
                // of the remove-from-collection one.
                if (StringUtil.isEqual(resource.getCataid(), "100000001")
                    && ResourceUtils2.getOwnerPuid(resource.getContent()) != null
                    && ResourceUtils2.getOwnerPuid(resource.getContent()).equals(AccountManager.getInstance().getAccount().getPuid())) {
                    msg = getString(R.string.something_xuexitong_isdeleteclloction, "(>﹏<)");
                }
                df.setMessageText(msg);
                df.setNegativeButtonText(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listView.closeOpenedItems();
                    }
                });
                df.setPositiveButtonText(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listView.closeOpenedItems();
                        unsubscribeResource(resource);
                    }
                });

                df.show();
            }

        }

        /**
         * Flips the pin flag locally, posts set-top or cancel-top without waiting, stores the new
         * flag and reloads.
         */
        @Override
        public void onToggleTop(Resource resource) {
            listView.closeOpenedItems();
            if (resource.getTopsign() == 1) {
                resource.setTopsign(0);
                postResourceRequest(ApiUrls.getCancelTopUrl(AccountManager.getInstance()
                        .getAccount().getUid(), resource.getKey(), resource
                        .getCataid(), resource.getCfid()), null);
            } else {
                resource.setTopsign(1);
                postResourceRequest(ApiUrls.getSetTopUrl(AccountManager.getInstance()
                        .getAccount().getUid(), resource.getKey(), resource
                        .getCataid(), resource.getCfid()), null);
            }
            // 更改资源到顶层修改到数据库中
            ResourceDao.getInstance(activity).updateTopSign(
                    resource.getOwner(), resource.getCataid(),
                    resource.getKey(), resource.getTopsign());
            loadResources();
        }

        @Override
        public void onCollect(final Resource resource) {
            AccountManager.getInstance().requireLogin(MyAndFriendsSubDataFragment.this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    // Stops here when CompleteUserNameGuard's check fails.
                    if (!CompleteUserNameGuard.check(getContext(), false)) return;

                    ResourceManager.getInstance().chooseFolderAndCollect(getActivity(),
                            resource, new ResourceManager.CollectCallback() {

                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(Context ctx,
                                                      List<Resource> list, boolean removed,
                                                      String message) {
                                    // The toast shows only when the callback reports the resource
                                    // as removed.
                                    if (removed) {
                                        ToastUtil.show(activity, message);
                                    }
                                }

                                @Override
                                public void onFailure(Context ctx,
                                                      List<Resource> list, boolean removed,
                                                      String message) {
                                }
                            });
                }
            });
        }

        /**
         * Entries whose app id is one of the four site ids (bookmark, course, cloud, download)
         * open the edit screen; all others open the move dialog. selectedResource is set before
         * either.
         */
        @Override
        public void onMove(int position, Resource resource) {
            listView.closeOpenedItems();
            selectedResource = resource;

            AppInfo app = ResourceUtils2.toAppInfo(resource);
            if (app != null && (StringUtil.isEqual(app.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_book_mark))
                    || StringUtil.isEqual(app.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_course))
                    || StringUtil.isEqual(app.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_cloud))
                    || StringUtil.isEqual(app.getAppId(),
                    activity.getResources().getString(R.string.site_id_res_down)))) {
                editResource(resource);
            } else {
                showMoveToFolderDialog(position);
            }
        }

        @Override
        public void onEdit(int position, final Resource resource) {
            listView.closeOpenedItems();
            // Only folders open CreateFolderActivity, with the folder as "resFolder"; other rows
            // just close their swipe menu.
            if (StringUtil.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(activity,
                        CreateFolderActivity.class);
                intent.putExtra("resFolder", (Parcelable) resource);
                MyAndFriendsSubDataFragment.this.startActivity(intent);
            }
        }

        /**
         * Reloads the active tab from scratch; clearing isRefreshing keeps the loaders off the
         * page queue.
         */
        @Override
        public void onRefresh() {
            isRefreshing = false;
            if (tabMode == 0) {
                loadRecommend(true);
            } else if (tabMode == 1) {
                loadSharedData(true);
            } else {
                loadTalents(true);
            }
        }

        @Override
        public void onOpenShared() {
            Resource resource = new Resource();
            // A blank Resource whose cataid is the tag string lets ResourceOpener route to the
            // shared-resource screen.
            resource.setCataid("SHAREDDATA_TAG");
            resourceController.openResource(activity, MyAndFriendsSubDataFragment.this, resource);
            // Records an analytics event for entering shared resources.
            MobclickAgent.onEvent(activity, "getIntoSharedResource");
        }

        /**
         * Opens the folder before closing the swipe rows.
         */
        @Override
        public void onOpenFolder(int position, Resource resource) {
            // 进入文件夹
            FolderLauncher.open(activity, resource);
            listView.closeOpenedItems();
        }

        @Override
        public void onOpenSubjectMarket() {
            openSubjectMarket();
        }

    }

    /**
     * Started through the host activity with REQUEST_EDIT_RESOURCE.
     */
    private void editResource(Resource resource) {
        Intent intent = new Intent(activity,
                SystemAppEditActivity.class);
        intent.putExtra("resource", (Parcelable) resource);
        activity.startActivityForResult(intent, REQUEST_EDIT_RESOURCE);
    }

    /**
     * 转发学习资料
     */
    private void forwardResource(Resource resource) {
        // Only resources with cataid "100000017" are forwarded; others return here.
        if (!StringUtil.isEqual("100000017",
                resource.getCataid())) {
            return;
        }

        SourceData sourceData = new SourceData();
        sourceData.setSourceType(11); // 转发资源
        sourceData.setResource(resource); // 要转发的资源数据
        Account account = new Account();
        account.setUid(resource.getOwner());
        // The owner account is attached only when the owner uid is not empty.
        if (!StringUtil.isEmpty(account.getUid()))
            sourceData.setUser(account);
        ForwardHelper2.forward(activity, sourceData);
        listView.closeOpenedItems();
    }


    /**
     * 1 until the first talent page with items arrives; while at most 1, loadTalents picks a
     * random start page and onTalentLoaded rebuilds the queue.
     */
    private int talentPageCounter = 1;

    /**
     * Sends the page's puids as one JSON array string in the URL; the callback keeps this same
     * list so the counts land on the rows already shown.
     */
    private void loadSubscribeCounts(List<TalentData> list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            TalentData data = list.get(i);
            array.put(data.getPuid());
        }
        // The previous count loader is destroyed so initLoader uses the new URL.
        getLoaderManager().destroyLoader(LOADER_SUBSCRIBE_COUNT);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getSubscribeCountUrl(array.toString()));
        getLoaderManager().initLoader(LOADER_SUBSCRIBE_COUNT, args,
                new ResultLoaderCallback(list));
    }

    /**
     * Fills the queue with 1..totalPage in random order, e.g. 3 may become [2, 3, 1]; a total of 0
     * or less leaves the queue as it was.
     */
    private void generateTalentShuffle(int totalPage) {
        if (totalPage <= 0) {
            return;
        }
        talentPageQueue.clear();
        for (int i = 1; i <= totalPage; i++) {
            talentPageQueue.add(i);
        }
        Collections.shuffle(talentPageQueue);
    }

    private void generateSharedShuffle(int totalPage) {
        if (totalPage <= 0) {
            return;
        }
        sharedPageQueue.clear();
        for (int i = 1; i <= totalPage; i++) {
            sharedPageQueue.add(i);
        }
        Collections.shuffle(sharedPageQueue);
    }

    /**
     * Carries the reset flag of the request that created it to the result handler.
     */
    private class TalentLoaderCallback implements LoaderManager.LoaderCallbacks<TData<TalentDataList>> {
        boolean reset;

        TalentLoaderCallback(boolean reset) {
            this.reset = reset;
        }

        @Override
        public Loader<TData<TalentDataList>> onCreateLoader(int id,
                                                            Bundle args) {
            // Parses the reply into TalentDataList wrapped in TData.
            return new DepDataLoader<>(activity, args, TalentDataList.class, false);
        }

        @Override
        public void onLoadFinished(
                Loader<TData<TalentDataList>> loader,
                TData<TalentDataList> data) {
            onTalentLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(
                Loader<TData<TalentDataList>> loader) {
        }

        /**
         * Destroys the loader so the next request is built fresh. A successful page with items is
         * appended (replacing the list on reset), its page is dropped from the queue, and the tab
         * 2 footer follows the queue; an empty successful page changes nothing.
         */
        public void onTalentLoaded(Loader<TData<TalentDataList>> loader, TData<TalentDataList> data) {
            getLoaderManager().destroyLoader(LOADER_TALENT);
            if (data.getResult() == 1) {//成功
                ensureRecommendResource();
                if (data.getData() != null && data.getData().getList() != null && !data.getData().getList().isEmpty()) {
                    List<TalentData> talentList = data.getData().getList();
                    for (int i = 0; i < talentList.size(); i++) {
                        // Counts start at 0 until the subscribe-count request fills them in.
                        talentList.get(i).setSubCnt(0);
                    }
                    loadSubscribeCounts(talentList);

                    if (reset) {
                        talentItems.clear();
                    }
                    talentPageCount = data.getData().getPageCount();
                    // The queue is rebuilt on the first page, when it has run out, or on reset.
                    if (talentPageCounter <= 1 || talentPageQueue.isEmpty() || reset) {
                        generateTalentShuffle(talentPageCount);
                    }
                    // Integer.decode yields an Integer, so remove takes a value, not an index:
                    // page 3 removes the entry 3 wherever it sits.
                    talentPageQueue.remove(Integer.decode("" + data.getData().getPage()));
                    talentItems.addAll(talentList);
                    if (reset && (talentPage == data.getData().getPage())) {
                        footer.setEnabled(false);
                    }
                    listAdapter.notifyDataSetChanged();
                    // Raised only after a page with items, so an empty first reply keeps the
                    // random start and queue rebuild for the next try.
                    talentPageCounter++;
                    if (tabMode == 2) {
                        if (talentPageQueue.size() <= 0) {
                            footer.showNoMore();
                        } else {
                            footer.setLoadEnable(true);
                        }
                    }
                }
            } else {//失败
                // A missing server message falls back to the generic data-error string.
                String msg = data.getErrorMsg();
                if (StringUtil.isEmpty(msg)) {
                    msg = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtil.show(activity, msg);
                // On tab 2 the footer is re-enabled and shows no-more only when nothing is loaded;
                // other tabs show no-more.
                if (tabMode == 2) {
                    footer.setLoadEnable(true);
                    if (talentItems.isEmpty()) {
                        footer.showNoMore();
                    }
                } else {
                    footer.showNoMore();
                }
            }
        }
    }

    /**
     * One callback class for three result loaders; each constructor fills the fields its loader
     * needs and leaves the others at their defaults.
     */
    private class ResultLoaderCallback implements LoaderManager.LoaderCallbacks<Result> {
        List<TalentData> talentList = new ArrayList<TalentData>();
        private int pageNumber;
        private boolean resetList;
        private MultipartEntity entity;

        /**
         * Used by loadRecommend: the page asked for and whether the list resets.
         */
        public ResultLoaderCallback(int pageNumber, boolean resetList) {
            this.pageNumber = pageNumber;
            this.resetList = resetList;
        }

        /**
         * Used by loadSubscribeCounts: the rows whose counts will be filled.
         */
        public ResultLoaderCallback(List<TalentData> list) {
            talentList = list;
        }

        /**
         * Used for LOADER_RECOMMEND_COURSE, whose request body is this entity.
         */
        public ResultLoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id,
                                             Bundle args) {
            DataLoader loader;
            // Both DataLoader forms report to the fragment's onCompleteInBackground, which parses
            // raw data by loader id.
            if (id != LOADER_RECOMMEND_COURSE) {
                loader = new DataLoader(
                        activity, args);
                loader.setOnCompleteListener(MyAndFriendsSubDataFragment.this);
            } else {
                loader = new DataLoader(activity, args, entity);
                loader.setOnCompleteListener(MyAndFriendsSubDataFragment.this);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader,
                                   Result data) {
            onResultLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        /**
         * Destroys the finished loader, then routes by id; ids not listed are ignored.
         */
        public void onResultLoaded(
                Loader<Result> loader, Result data) {
            getLoaderManager().destroyLoader(loader.getId());
            switch (loader.getId()) {
                case LOADER_SUBSCRIBE_COUNT:
                    applySubscribeCounts(data, talentList);
                    break;
                case LOADER_RECOMMEND:
                    handleRecommendResult(data, pageNumber, resetList);
                    break;
                case LOADER_RECOMMEND_COURSE:
                    handleRecommendSubscripResult(data);
                    break;
            }
        }
    }

    /**
     * Applies counts only when parseSubscribeCounts set status 1 and the list; each count goes to
     * every row with the same puid.
     */
    private void applySubscribeCounts(Result result, List<TalentData> list) {
        if (result != null && result.getStatus() == 1) {
            ArrayList<SubscribePublicCnt> countList = (ArrayList<SubscribePublicCnt>) result.getData();
            for (SubscribePublicCnt cnt : countList) {
                for (TalentData data : list) {
                    if (StringUtil.isEqual(data.getPuid(), cnt.getPuid())) {
                        data.setSubCnt(cnt.getCnt());
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A successful page arrives as ListData from parseRecommendResult; its items are appended, its
     * page leaves the queue and the tab 0 footer is updated.
     */
    private void handleRecommendResult(Result result, int pageNumber, boolean resetList) {
        if (result.getStatus() == 1) {//成功
            ListData<RecommendResource> data = (ListData<RecommendResource>) result
                    .getData();
            // Page count rounds up: allCount 45 gives 45 / 20 = 2 with remainder 5, so 3 pages.
            int at = data.getAllCount();
            int per = PAGE_SIZE;
            int m = at / per;
            if (at % per != 0)
                m++;
            if (resetList)
                recommendItems.clear();
            sharedPageCount = m;
            // The queue is rebuilt on the first page, once it has run out, or on reset.
            if (recommendPage <= 1 || sharedPageQueue.isEmpty() || resetList) {
                generateSharedShuffle(sharedPageCount);
            }
            // Removes the page by value, as in the talent handler.
            sharedPageQueue.remove(Integer.decode("" + pageNumber));
            recommendItems.addAll(data.getList());
            // A reset that lands on the last page disables the footer view.
            if (resetList && (sharedPageCount == pageNumber)) {
                footer.setEnabled(false);
            }
            listAdapter.notifyDataSetChanged();
            // Each successful page raises the counter, which stops the random start in
            // loadRecommend.
            recommendPage++;
            if (tabMode == 0) {
                // Tab 0's footer reads sharedPageQueue here, like the rest of tab 0.
                if (sharedPageQueue.size() <= 0) {
                    // With no page left and no items at all, the footer shows the
                    // no-recommendations hint; with items it is left as it was.
                    if (recommendItems.isEmpty()) {
                        footer.setLoadEnable(true);
                        footer.showEndHint("暂无推荐收藏");
                    }
                } else {
                    footer.setLoadEnable(true);
                }
            }
            loadRecommendSubscripData(data.getList());
        } else {//失败
            // A failed page on tab 0 leaves a load-more hint so the user can try again.
            if (tabMode == 0) {
                footer.showLoadMoreHint();
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Subscription data is kept only when it arrives while tab 0 is active.
     */
    private void handleRecommendSubscripResult(Result result) {
        if (result.getStatus() == 1) {
            //成功
            ArrayList<RecommendSubscripData> subscripList = (ArrayList<RecommendSubscripData>) result.getData();
            if (subscripList != null && !subscripList.isEmpty() && tabMode == 0) {
                subscripItems.addAll(subscripList);
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Starts at 1 and rises with each successful recommendation page; logout sets it back to 1.
     */
    private int recommendPage = 1;

    /**
     * Runs with the loader's result before routing and fills in status and data by id; results
     * with empty raw data are left untouched.
     */
    @Override
    public void onCompleteInBackground(Context ctx, int id, Result result) {
        if (StringUtil.isEmpty(result.getRawData())) {
            return;
        }
        switch (id) {
            case LOADER_PARSE_STATUS:
                parseResultStatus(ctx, id, result);
                break;
            case LOADER_RECOMMEND:
                parseRecommendResult(result);
                break;
            case LOADER_RECOMMEND_COURSE:
                // Course subscription data is parsed by DataParser as an array of
                // RecommendSubscripData.
                DataParser.parseArray(ctx, result, RecommendSubscripData.class);
                break;
            case LOADER_SUBSCRIBE_COUNT:
                parseSubscribeCounts(result);
                break;
        }
    }

    /**
     * Expects a JSON object whose "msg" is an array of counts; on success it sets status 1 and the
     * parsed list, otherwise the result keeps its earlier state.
     */
    private void parseSubscribeCounts(Result result) {
        if (result == null) return;
        try {
            JSONObject json = new JSONObject(result.getRawData());
            JSONArray array = json.optJSONArray("msg");
            if (array == null) {
                return;
            }
            List<SubscribePublicCnt> countList = new ArrayList<SubscribePublicCnt>();

            Gson gson = GsonProvider.getGson();
            Type tt = new TypeToken<List<SubscribePublicCnt>>() {
            }.getType();
            countList = gson.fromJson(array.toString(), tt);
            result.setStatus(1);
            result.setData(countList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Delegates status parsing to DataParser.
     */
    private void parseResultStatus(Context ctx, int id, Result result) {
        DataParser.parseResultStatus(ctx, result);
    }

    /**
     * Creates the marker once and reuses it across loads; isResourceEmpty's contains check looks
     * for it.
     */
    private void ensureRecommendResource() {
        if (recommendResource == null) {
            recommendResource = new Resource();
            recommendResource.setCataid("CATA_TAG");
            recommendResource.setCataName(activity.getString(R.string.bookCollections_recommend_resource));
        }

    }

    /**
     * Same page choice as loadTalents with the shared* fields and recommendPage; example:
     * sharedPage 5 of 5 with reset becomes 6 and wraps to 1.
     */
    private void loadRecommend(boolean reset) {
        getLoaderManager().destroyLoader(LOADER_RECOMMEND);
        Bundle args = new Bundle();
        if (reset) {
            sharedPage++;
            if (sharedPage > sharedPageCount) {
                sharedPage = 1;
            }
        }
        int page = sharedPage;
        // 首次加载时随机选取起始页
        if (recommendPage <= 1) {
            // Random start page from 1 to 9 while no page has loaded.
            double r = Math.random() * 9 + 1;
            page = (int) r;
            sharedPage = page;
        }
        // A load-more takes the head of the queue, overriding the steps above.
        if (isRefreshing && sharedPageQueue != null && !sharedPageQueue.isEmpty()) {
            page = sharedPageQueue.get(0);
        }
        args.putString("apiUrl", ApiUrls.getRecommendResourceUrl(AccountManager.getInstance().getAccount().getPuid(), page, PAGE_SIZE));
        // The callback keeps the page asked for so the handler can drop it from the queue.
        getLoaderManager().initLoader(LOADER_RECOMMEND, args, new MyAndFriendsSubDataFragment.ResultLoaderCallback(page, reset));
    }

    private void loadRecommendSubscripData(List<RecommendResource> list) {
    }

    /**
     * Lets other screens trigger the reload through the same broadcast RefreshFolderReceiver
     * listens for; a null context does nothing.
     */
    public static void refreshResource(Context ctx) {
        CLog.debug(MyAndFriendsSubDataFragment.class.getSimpleName() + " ->  refreshResource() start");
        if (ctx == null) return;
        Intent i = new Intent("action_broadcast_resource_refresh_folder");
        ctx.sendBroadcast(i);
        CLog.debug(MyAndFriendsSubDataFragment.class.getSimpleName() + " ->  refreshResource() end");
    }

    /**
     * Removes the listeners added in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ResourceManager.getInstance().removeListener(folderListener);
        ResourceChangeNotifier.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
        if (resourceManager != null) {
            resourceManager.removeListener(refreshListener);
        }
        // onDestroyView nulls editReceiver after unregistering it, so this runs only when that
        // step did not.
        if (editReceiver != null) {
            getActivity().unregisterReceiver(editReceiver);
        }
    }

    private void setListeners() {

    }

    private void releaseListeners() {

    }

    protected void startScan() {
    }

    /**
     * Reloads on resource change notices while added.
     */
    @Override
    public void onChanged() {
        if (!isAdded()) {
            return;
        }
        loadResources();
    }

    /**
     * Only "100000001" resources have local packages; the key's prefix up to the first underscore
     * is dropped, then the extracted folder and the zip are deleted if they exist.
     */
    private void deleteLocalPackage(String cataid, String url) {
        if ("100000001".equals(cataid) && url != null) {
            String sing = stripPrefix(url);
            String savePath = SUBSCRIPT_TEMP_DIR + sing + ".zip";
            File localPackage = new File(SUBSCRIPT_DIR + sing);
            File temp = new File(savePath);
            if (localPackage.exists()) {
                FileUtils.delete(localPackage);
            }
            if (temp.exists()) temp.delete();
        }
    }

    /**
     * Drops everything up to and including the first "_": "a_b_c" gives "b_c", and a key without
     * one is returned unchanged.
     */
    private String stripPrefix(String url) {
        int index = url.indexOf("_");
        if (index != -1) {
            if (url != null) {
                url = url.substring(index + 1);
            }
        }
        return url;
    }

    /**
     * Without index.html the package is treated as broken: its folder, zip and DownloadTask are
     * deleted and the list redrawn. Otherwise index.html opens from a file URL in
     * WebAppViewerActivity.
     */
    private void openLocalSubscript(String url, String title) {
        String path = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + url + File.separator + "index.html";
        String localPackage = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + url;
        String savePath = AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + "temp" + File.separator + url + ".zip";
        File indexFile = new File(path);
        if (!indexFile.exists()) {
            ToastUtil.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
            File packageDir = new File(localPackage);
            File temp = new File(savePath);
            if (packageDir.exists()) {
                FileUtils.delete(packageDir);
            }
            if (temp.exists()) {
                FileUtils.delete(temp);
            }
            // The DownloadTask built from the package name is passed to deleteTask.
            DownloadTask task = new DownloadTask(url, null, null, null, null, null, 0);
            DownloadManager2.getInstance(activity).deleteTask(task);
            listAdapter.notifyDataSetChanged();
        } else {
            String localUrl = "file://" + AppConfig.ROOT_DIR + File.separator + "subscript" + File.separator + url + File.separator + "index.html";
            WebViewerParams params = new WebViewerParams();
            params.setTitle(title);
            params.setUrl(localUrl);
            params.setUseClientTool(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            intent.putExtra("isLocal", true);
            // Offline mode is turned off before the local page opens.
            TopicTurnPageProtocol.offlineMode = false;
            activity.startActivity(intent);
        }
    }

    /**
     * A non-cancelable dialog stays up while the zip extracts into SUBSCRIPT_DIR; success moves
     * images and opens the package, failure offers a retry.
     */
    private void unzipSubscript(final String savePath, final String sing, final String title) {
        ZipExtractor ze = new ZipExtractor();
        final ConfirmDialog df = new ConfirmDialog(activity);
        df.setTitle("提示");
        df.setMessageText("专题包正在解压，请耐心等待");
        df.setCancelable(false);
        ze.setListener(new ZipExtractor.ExtractListener() { // 解压专题包

            @Override
            public void onStart() {
                isUnzipping = true;
                df.show();
            }

            @Override
            public void onSuccess(File[] files) {
                isUnzipping = false;
                moveImages(sing);
                openLocalSubscript(sing, title);
                df.dismiss();
            }

            @Override
            public void onFailure() {
                isUnzipping = false;
                showUnzipFailed(savePath, sing, title);
                df.dismiss();
            }

            @Override
            public void onProgress(int process) {
            }
        });
        // If the zip does not exist, nothing happens and no dialog appears.
        File sFile = new File(savePath);
        if (sFile.exists()) {
            ze.extract(sFile, SUBSCRIPT_DIR, "ZIP_PASSWORD", true);
        }
    }


    /**
     * OK retries extraction with the same arguments; cancel does nothing.
     */
    private void showUnzipFailed(final String savePath, final String sing, final String title) {
        ConfirmDialog df = new ConfirmDialog(activity);
        df.setMessageText("专题解压失败，请重新点击进行解压！");
        df.setPositiveButtonText(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                unzipSubscript(savePath, sing, title);
            }
        }).setNegativeButtonText(getString(R.string.comment_cancle), null).show();
    }

    private void moveImages(String url) {
        File localPackageImages = new File(SUBSCRIPT_DIR + url);
        File[] files;
        if (localPackageImages.exists()) {
            // Only the package's top-level entries are scanned; example: "images\logo.png" is
            // copied as "logo.png".
            files = localPackageImages.listFiles();
            if (files != null) {
                String name = "";
                for (File file : files) {
                    name = file.getName();
                    // File names containing a literal backslash, left by zips built on Windows,
                    // are moved into the images folder. Every such file is moved.
                    if (name.contains("images\\")) {
                        String destName = name.substring("images\\".length());
                        String sourceName = name;
                        copyImage(destName, sourceName, url);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks into the package's images folder and deletes the source only after a
     * full copy. If that folder does not exist, opening the output fails with an IOException that
     * is logged, and the source stays.
     */
    private void copyImage(String destName, String s, String url) {
        BufferedInputStream bufIn1 = null;
        BufferedOutputStream bufout = null;
        // 复制Image图片
        try {
            File file = new File(SUBSCRIPT_DIR
                    + File.separator + url, s);
            if (file.exists()) {
                bufIn1 = new BufferedInputStream(new FileInputStream(file));
                bufout = new BufferedOutputStream(new FileOutputStream(new File(SUBSCRIPT_DIR
                        + File.separator + url + File.separator + "images",
                        destName)));
                int len;
                byte[] buf = new byte[1024];
                while ((len = bufIn1.read(buf)) != -1) {
                    bufout.write(buf, 0, len);
                    bufout.flush();
                }
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufIn1 != null)
                try {
                    bufIn1.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (bufout != null)
                try {
                    bufout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }


    /**
     * Registered on the host activity with the refresh action; onDestroyView unregisters it.
     */
    private void registerRefreshReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_broadcast_resource_refresh_folder");
        refreshFolderReceiver = new RefreshFolderReceiver();
        activity.registerReceiver(refreshFolderReceiver, filter);
    }

    /**
     * Listens for the action that the edit-result thread broadcasts.
     */
    private void registerEditReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elnoren.mobile.resource.ui.SystemAppEditActivity");
        editReceiver = new SystemAppEditReceiver();
        activity.registerReceiver(editReceiver, filter);
    }

    private Resource recommendResource;

    /**
     * Marks a load-more so the next loader takes a queued page; tab 1 instead derives the page
     * from the loaded count.
     */
    @Override
    public void onLoadMore() {
        isRefreshing = true;
        if (tabMode == 0) {
            loadRecommend(false);
        } else if (tabMode == 1) {
            loadSharedData(false);
        } else {
            loadTalents(false);
        }
    }

    /**
     * Used until the first scroll event at the top replaces it.
     */
    private int scrollThreshold = 5;

    /**
     * Per-folder item counts from the FolderTreeCache, used by the adapter and
     * confirmDeleteFolder.
     */
    ResourceListAdapter2.AdapterPositionProvider positionProvider = new ResourceListAdapter2.AdapterPositionProvider() {

        @Override
        public int getCount(long id) {
            return resourceManager.getCount(id);
        }
    };

    /**
     * Login success reloads and shows the signed-in headers; failure resets all paging state and
     * lists to their first-run values and reloads.
     */
    private StatusCallback accountListener = new StatusCallback() {

        @Override
        public void onSuccess() {
            // Cleared so the next finished load syncs subscriptions again for the new account.
            hasLoadedOnce = false;
            setTitle();
            loadResources();
            footer.setLoadEnable(true);
            footer.showLoading();
            if (commonUseHeader != null) commonUseHeader.show();
            if (cloudHeader != null) cloudHeader.show();
            if (courseHeader != null) courseHeader.show();
            if (systemAppHeader != null) systemAppHeader.show();
        }

        @Override
        public void onFailure() {
            hasLoadedOnce = false;
            if (commonUseHeader != null) commonUseHeader.hide();
            if (cloudHeader != null) cloudHeader.hide();
            if (courseHeader != null) courseHeader.hide();
            if (courseHeader != null) courseHeader.hide();
            if (systemAppHeader != null) systemAppHeader.hide();
            // Every feed list, queue, page counter and pending flag goes back to its start value,
            // matching a new fragment.
            resourceItems.clear();
            sharedDataItems.clear();
            talentItems.clear();
            talentPageCounter = 1;
            talentPageQueue.clear();
            sharedPageQueue.clear();
            talentPage = 1;
            talentPageCount = 0;
            sharedPage = 1;
            sharedPageCount = 0;
            recommendItems.clear();
            recommendPage = 1;
            isRefreshing = false;
            footer.setLoadEnable(false);
            listAdapter.notifyDataSetChanged();
            loadResources();
        }

        @Override
        public void onCancel() {

        }
    };
    private int sharedPageCounter = 1;

    /**
     * Reloads on the system-app edit action while the fragment is added.
     */
    private class SystemAppEditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && StringUtil.isEqual("com.elnoren.mobile.resource.ui.SystemAppEditActivity", intent.getAction())) {
                loadResources();
            }
        }
    }

    /**
     * The download center opens without a login check.
     */
    private void openDownloadCenter() {
        BookShelf.launch(activity);
    }

    /**
     * After login, opens the cloud file list at folder -1.
     */
    private void openCloudDisk() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                List<FolderInfo> folders = new ArrayList<FolderInfo>();
                CloudFileListActivity.start(getActivity(), -1);
            }
        });
    }

    /**
     * Opens ResCourseFragment in a container activity with toolbar style 1 and normal mode.
     */
    private void openMyCourses() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
                intent.putExtra("class", ResCourseFragment.class.getName());
                Bundle b = new Bundle();
                b.putInt("toolBar", 1);
                b.putInt("mode", ResCourseFragment.MODE_NORMAL);
                intent.putExtra("data", b);
                startActivity(intent);
            }
        });
    }

    /**
     * Opens the subject market with no login check; the URL carries the current account's fid.
     */
    private void openSubjectMarket() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setTitle(getString(R.string.subscrip_res_center));
        params.setUrl(ApiUrls.getSubjectMarketUrl("专题市场", AccountManager.getInstance().getAccount().getFid()));
        params.setShowCloseBtnOnForwardPage(0);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * After login, opens ResourceRecordFragment in a container activity.
     */
    private void openCommonUse() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
                intent.putExtra("class", ResourceRecordFragment.class.getName());
                activity.startActivity(intent);
            }
        });
    }

    /**
     * After login, pushes a BookmarkHelper through the navigator.
     */
    private void openBookmarkTab() {
        AccountManager.getInstance().requireLogin(this, new DismissCallback() {
            @Override
            public void onDismiss() {
                BookmarkHelper bh = BookmarkHelper.newInstance();
                navigator.addFragment(bh);
            }
        });
    }

    /**
     * Opens BookmarkHelper in a container activity with no login check.
     */
    private void openBookmarkPage() {
        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        intent.putExtra("class", BookmarkHelper.class.getName());
        activity.startActivity(intent);
    }

    /**
     * Reads "result" as the status; status 0 keeps "errorMsg", any other status builds ListData
     * from "cpage", "totalPage", "count" and "channelList". Any exception is logged and leaves the
     * result as it stands.
     */
    private void parseRecommendResult(Result result) {
        try {
            JSONObject json = new JSONObject(result.getRawData());
            int status = json.optInt("result");
            result.setStatus(status);
            if (status == 0) {
                result.setMessage(json.optString("errorMsg"));
            } else {
                ListData<RecommendResource> data = new ListData<>();
                int page = json.optInt("cpage");
                int pageCount = json.optInt("totalPage");
                int count = json.optInt("count");
                ArrayList<RecommendResource> list = new ArrayList<RecommendResource>();
                parseRecommendResources(list, json.optJSONArray("channelList"));
                data.setPage(page);
                data.setPageCount(pageCount);
                data.setList(list);
                data.setAllCount(count);
                result.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends in array order; an element that fails to parse or parses to null is skipped and the
     * rest still load.
     */
    public static void parseRecommendResources(List<RecommendResource> list, JSONArray array) {
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    Resource resource = ResourceParser.parse(array.getJSONObject(i));
                    if (resource != null) {
                        RecommendResource recommend = new RecommendResource();
                        recommend.setResource(resource);
                        list.add(recommend);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Joins the resources' keys with commas, e.g. keys a, b, c give "a,b,c", and adds them as the
     * UTF-8 "courseId" part of the entity.
     */
    private void addCourseIds(List<RecommendResource> list, MultipartEntity entity) {
        int size = list.size();
        String ids = "";
        for (int i = 0; i < size; i++) {
            Resource resource = list.get(i).getResource();
            if (resource != null) {
                if (i == size - 1) {
                    ids = ids + resource.getKey();
                } else {
                    ids = ids + resource.getKey() + ",";
                }
            }
        }
        try {
            entity.addPart("courseId", new StringBody(ids, Charset.forName("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries the reset flag of the request that created it.
     */
    private class SharedDataLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<SharedDataList>> {
        private boolean refresh;

        public SharedDataLoaderCallback(boolean fresh) {
            this.refresh = fresh;
        }

        @Override
        public Loader<TData<SharedDataList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, SharedDataList.class, false);
        }

        @Override
        public void onLoadFinished(
                Loader<TData<SharedDataList>> loader, TData<SharedDataList> data) {
            onSharedDataLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(
                Loader<TData<SharedDataList>> loader) {
        }

        /**
         * Destroys the loader, replaces or appends the page, and sets the tab 1 footer from loaded
         * versus total.
         */
        public void onSharedDataLoaded(
                Loader<TData<SharedDataList>> loader,
                TData<SharedDataList> data) {
            getLoaderManager().destroyLoader(TAB_SHARED);
            if (data.getResult() == 1) {
                ensureRecommendResource();
                if (data.getData() != null) {
                    // totalSharedCount is taken only from pages that carry items.
                    if (data.getData().getList() != null && !data.getData().getList().isEmpty()) {
                        totalSharedCount = data.getData().getAllCount();
                        if (refresh)
                            sharedDataItems.clear();
                        sharedDataItems.addAll(data.getData().getList());
                        listAdapter.notifyDataSetChanged();
                    }
                    if (tabMode == 1) {
                        footer.setLoadEnable(true);
                        // Example: total 45 with 40 loaded shows the load-more hint; with 45
                        // loaded it shows no-more, or the no-friend-collections hint when the list
                        // was null and nothing is loaded.
                        if (sharedDataItems.size() >= totalSharedCount) {
                            if ((data.getData().getList() == null) && sharedDataItems.isEmpty()) {
                                footer.showEndHint(activity.getString(R.string.bookCollections_noFirendCollections));
                            } else {
                                footer.showNoMore();
                            }
                        } else {
                            footer.showLoadMoreHint();
                        }
                    }
                } else {
                    // A reply without data shows the no-friend-collections hint whichever tab is
                    // active.
                    footer.setLoadEnable(true);
                    footer.showEndHint(activity.getString(R.string.bookCollections_noFirendCollections));
                }
            } else {
                String msg = data.getErrorMsg();
                if (StringUtil.isEmpty(msg)) {
                    msg = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtil.show(activity, msg);
                // On failure tab 1 keeps a load-more hint so the user can try again.
                if (tabMode == 1) {
                    footer.setLoadEnable(true);
                    footer.showLoadMoreHint();
                }
            }
        }
    }

    /**
     * Wires the manual ISBN panel: the keyboard's submit action and the panel's buttons and text
     * rows go to this fragment.
     */
    private void initManualInput(View view) {
        manualInputView = view.findViewById(R.id.manualInputIsbn);
        isbnEditText = (EditText) manualInputView.findViewById(R.id.etISBN);
        isbnEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done, Next, or an Enter key release submits; the action is consumed
                // either way.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_NEXT)
                        || ((event != null)
                        && (event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    submitIsbn();
                }
                return true;
            }
        });

        cancelButton = (Button) manualInputView.findViewById(R.id.btnCancel);
        searchButton = (Button) manualInputView.findViewById(R.id.btnSearch);
        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        ((TextView) manualInputView.findViewById(R.id.tvTop)).setOnClickListener(this);
        ((TextView) manualInputView.findViewById(R.id.tvBottom)).setOnClickListener(this);
    }

    /**
     * Animations load on first use and are reused; hiding also closes the keyboard if the input
     * method is active.
     */
    private void toggleManualInput(boolean show) {
        if (show) {
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
            }
            manualInputView.setVisibility(View.VISIBLE);
            manualInputView.startAnimation(fadeInAnimation);
        } else {
            if (fadeOutAnimation == null) {
                fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            }
            // The view is set to GONE before the fade-out starts.
            manualInputView.setVisibility(View.GONE);
            manualInputView.startAnimation(fadeOutAnimation);

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(isbnEditText.getWindowToken(), 0);
            }
        }
    }

    private void showKeyboard() {
        // The keyboard is shown after 300 ms so the field has focus first. The delayed task runs
        // on the main thread and is skipped when the fragment is no longer attached.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(isbnEditText, 0);
            }
        }, 300);
    }

    /**
     * Blank input shows a prompt and keeps the panel open; otherwise the panel closes and the
     * text, untrimmed, goes to CaptureISBNLoading.
     */
    private void submitIsbn() {
        String ISBN = isbnEditText.getText().toString();
        if (CoreStringUtils.isBlank(ISBN)) {
            ToastUtil.showRes(activity, R.string.scan_please_input_isbn);
            return;
        }

        toggleManualInput(false);
        Intent i = new Intent(activity, CaptureISBNLoading.class);
        i.putExtra("CaptureIsbn", ISBN);
        startActivity(i);
    }

    /**
     * Guests and accounts without a picture URL get the default head image.
     */
    protected void loadAvatar() {
        if (AccountManager.getInstance().isGuest()) {
            avatarView.setImageResource(R.drawable.icon_user_head_portrait);
        } else {
            String url = AccountManager.getInstance().getAccount().getPic();
            if (url != null && !url.trim().equals("")) {
                // Sized URLs come from PhotoUrlUtils for the photo host. Other URLs get
                // w=256&h=256 appended after a "?" or "&" separator.
                if (url.contains("photo.example")) {
                    url = PhotoUrlUtils.getMediumUrl(activity, url);
                } else {
                    url += (url.contains("?") ? "&" : "?") + "w=256&h=256";
                }

                UiUtils.loadImage(activity, url, avatarView, R.drawable.icon_user_head_portrait);
            } else {
                avatarView.setImageResource(R.drawable.icon_user_head_portrait);
            }
        }
    }

    /**
     * Builds the related-resources page URL and opens it with tool style 2; an empty objId does
     * nothing.
     */
    private void openRelativePage(String objId, Object channel, String location) {
        if (StringUtil.isEmpty(objId))
            return;

        String title = "";
        if (channel instanceof AppInfo) {
            AppInfo info = (AppInfo) channel;
            // For AppInfo with cataId "100000001" the first five characters of objId are dropped,
            // e.g. "abcde123" becomes "123".
            if (info.getCataId().equals("100000001")) {
                objId = objId.substring(5);
            }
            title = info.getName();
        } else if (channel instanceof RssChannelInfo) {
            RssChannelInfo info = (RssChannelInfo) channel;
            title = info.getChannel();
        }

        String urlFormat = RELATIVE_URL_FORMAT;
        // The title is set only when the channel supplied a non-empty one.
        String url = String.format(urlFormat, objId, location);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(url);
        if (!StringUtil.isEmpty(title)) {
            params.setTitle(title);
        }
        intent.putExtra("webViewerParams", params);
        startActivity(intent);

    }
}
