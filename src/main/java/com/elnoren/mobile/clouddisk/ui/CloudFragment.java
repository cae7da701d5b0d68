/*
 * Shows one folder of a personal or unit cloud disk as a paged list, and reuses the same screen
 * for keyword search results, for browsing a shared folder, and for picking files for a caller.
 * onCreateView reads the arguments and builds the views, then either fetches a token and the
 * user's rights before the first load or loads at once. loadData routes by comeFrom either to
 * NetworkManager requests, whose observers feed handleListResponse, or to LoaderManager loaders,
 * whose results are parsed by LoaderCompleteListener and applied in CloudLoaderCallbacks. All
 * paths fill the files list that the adapter displays, each mode keeping its own page counter,
 * while the selection itself lives in the parent CloudDiskSelectFragment. Toolbar actions, swipe
 * menus and onActivityResult start the upload, edit, move, delete, share and save flows, and a
 * CloudSelection event reloads every registered instance.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.widget.CommonDialog;
import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.app.LoadMoreFooter;
import com.elnoren.mobile.clouddisk.CategoryOptionsPopup;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.CloudFileSelector;
import com.elnoren.mobile.clouddisk.CloudSelection;
import com.elnoren.mobile.clouddisk.FileTypePopup;
import com.elnoren.mobile.clouddisk.api.CloudDiskApi;
import com.elnoren.mobile.clouddisk.bean.CloudBaseResponse;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.bean.CloudListResponse;
import com.elnoren.mobile.clouddisk.bean.CloudUserAuthResponse;
import com.elnoren.mobile.clouddisk.bean.FolderShare;
import com.elnoren.mobile.clouddisk.bean.SaveFailedResponse;
import com.elnoren.mobile.clouddisk.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.clouddisk.bean.UserToken;
import com.elnoren.mobile.clouddisk.invite.ShareQrDialog;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.widget.StiffSearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeBackLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuItem;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘文件列表Fragment
 * 负责云盘文件列表, 分类, 搜索
 */
public class CloudFragment extends ChildFragment {

    /**
     * Value of comeFrom for keyword results: the toolbar and search bar are hidden, paging goes
     * through loadKeywordResults, tapped folders open in a new CloudFileListActivity, and an empty
     * result shows the search_none text.
     */
    public static final int SEARCH_MODE = 0x5011;//搜索模式
    /**
     * Value of comeFrom for browsing a shared folder: there are no swipe menus, the list comes
     * from the LOADER_SHARE_FOLDER loader with its own sharePage counter, and the two right
     * toolbar actions swap roles so one forwards the share and the other saves everything into a
     * chosen folder.
     */
    public static final int SHARE_MODE = 0x5012; //浏览分享模式

    /**
     * Argument and extra keys: yunPanType carries a CLOUD_TYPE ordinal and isSuperAdmin a boolean,
     * and both are forwarded to the nested list, search and category screens opened from here.
     */
    public static final String EXTRA_YUN_PAN_TYPE = "yunPanType";//云盘类型参数名
    public static final String EXTRA_SUPER_ADMIN = "isSuperAdmin"; //是否单位云盘超级管理员

    /**
     * Request codes matched in onActivityResult: a picked file arrives as a content Uri resolved
     * by loadFileFromUri, and a picked video arrives as a path under video_uri; both end in the
     * upload list screen.
     */
    public static final int REQUEST_PICK_FILE = 0x9087;//选择文件上传
    public static final int REQUEST_PICK_VIDEO = 0x9089;//选择视频上传

    /**
     * Page size sent with every list and search request; a page shorter than this means the end.
     * With 500 items returned, the page counter moves to 2 and load more stays enabled. With 120,
     * the counter stays put and the footer reports no more.
     */
    private static final int PAGE_SIZE = 500;//分页查询页大小
    /**
     * Loader ids. Each id also picks the parser in LoaderCompleteListener and the handler in
     * handleLoadResult, so a new request type needs an entry in both switches as well as in
     * onCreateLoader.
     */
    private static final int LOADER_SEARCH = 0x4093; //关键字搜索
    private static final int LOADER_EXTRA = 0x4094;
    private static final int LOADER_SHARE_LINK = 0x4095; //生成分享链接
    private static final int LOADER_SHARE_FOLDER = 0x4096; //分享目录文件列表
    private static final int LOADER_SAVE = 0x4097;

    /**
     * Request codes for the activities started here; onActivityResult matches each result to its
     * flow by these codes. REQUEST_WEB_UPLOAD is also used by openCategoryDocs, so returning from
     * either screen reloads the first page.
     */
    private static final int REQUEST_EDIT_NEW = 0x5090; //编辑文件
    private static final int REQUEST_CREATE_FOLDER = 0x5091; //创建新目录
    private static final int REQUEST_FILE_MANAGER=0x5092;//文档管理器
    private static final int REQUEST_WEB_UPLOAD=0x5093;//html5上传对话框
    private static final int REQUEST_MOVE=0x5095;//移动文件
    private static final int REQUEST_SEARCH = 0x5096;//搜索
    private static final int REQUEST_DOCUMENTS = 0x5097;//云文档文件列表
    private static final int REQUEST_ALBUM=0X5098;//相册选择
    private static final int REQUEST_UPLOAD_LIST=0X5099;//批量上传
    private static final int REQUEST_SELECT_FILES=0X5100;//选择文件
    private static final int REQUEST_CHOOSE_FOLDER=0X5101;//选择文件夹
    private static final int REQUEST_FILE_LIST=0X5102;//文件夹文件列表

    /**
     * Selection cap used when the arguments give no maxSelect; onItemChecked refuses a new check
     * once the parent's selection holds this many entries.
     */
    private static final int DEFAULT_MAX_SELECT = 10; //默认可选择的最大文件数量

    /**
     * Base address for the NetworkManager requests; the loader-based requests build full URLs
     * through ApiUrls instead.
     */
    private static final String CLOUD_BASE_URL = "https://pan.cloud.example/";

    /**
     * Last keyword searched; loadKeywordResults compares the new keyword against it and restarts
     * at searchPage 1 when they differ.
     */
    private String keyword; //搜索关键字

    /**
     * 0 browses, with swipe menus and the add menu. 1 picks files: items toggle selection and the
     * right toolbar action finishes with the selection. The value is passed unchanged to every
     * nested list and search screen.
     */
    private int editMode; //默认查看模式
    /**
     * Folder on screen; null means the disk root, where code that needs a folder object falls back
     * to rootFolder. refreshShareInfo replaces it when an expired invite is renewed.
     */
    private CloudDiskFile1 folder;//当前要显示的目录
    /**
     * Folder object for the root, built by createRootFolder from curDir of the first list
     * response. It stays null until that response arrives, so root-level upload flows use "0" as
     * the id until then.
     */
    private CloudDiskFile1 rootFolder;//云盘默认根目录
    private CloudDiskListAdapter adapter;
    /**
     * Backing list, handed to the adapter by reference in initViews. Every change here must be
     * followed by notifyDataSetChanged; page 1 replaces the contents, and later pages append to
     * them.
     */
    private List<CloudDiskFile1> files = new ArrayList<>();

    private CToolbar toolbar;
    private SwipeRecyclerView recyclerView;
    private LoadMoreFooter loadMoreFooter;
    private View loadingView;
    private View reloadView;
    private View emptyView;//空提示布局
    private View noFileTipView; //没有文件提示布局
    private TextView emptyTextView; //空提示文字
    private StiffSearchBar searchBar;

    public static final int BATCH_EDIT_REQUEST = 0x5094;//批量编辑

    /**
     * Which mode opened this screen: SEARCH_MODE, SHARE_MODE, or 0 for normal browsing. A value of
     * 1 makes finishWithSelection also pack the picks as email attachments.
     */
    private int comeFrom; //来源参数
    /**
     * Handler used to delay opening the upload list after the album returns.
     */
    private Handler handler = new Handler();
    private SwipeBackLayout swipeBackLayout;
    /**
     * Set from the arguments and again from the loadUserAuth response; here it is only forwarded
     * to child screens.
     */
    private boolean superAdmin = false;
    private List<ImageItem> selectedImages;
    private int maxImages = 9;
    /**
     * Page counters are kept per mode: page for the normal and share-content lists, sharePage for
     * LOADER_SHARE_FOLDER, and searchPage for keyword search. Each advances only after a full
     * page. page also decides whether a request shows the full-screen loading view (page 1) or
     * relies on the footer.
     */
    private int page = 1; //列表页分页号
    private int sharePage = 1; //分享列表页分页号
    private int searchPage = 1; //搜索页分页号
    /**
     * Allowed file suffixes from the arguments; the adapter filters by them, and every nested list
     * and search screen receives the same list.
     */
    private List<String> supports = new ArrayList<>();
    private int maxSelect = DEFAULT_MAX_SELECT; //最大选择数, 默认为10
    /**
     * Token sent with every request; when the arguments carry none, loadUserToken fetches it
     * before any list is loaded.
     */
    private String token;  //认证token
    /**
     * Asks for the recFlag list at the root only: loadPersonalList clears it as soon as a folder
     * is set and sends it as 1 or 0.
     */
    private boolean addRec = false;
    /**
     * CLOUD_TYPE ordinal. This initializer only holds when there are no arguments; when arguments
     * lack the key, onCreateView falls back to the personal type instead.
     */
    private int yunPanType = CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal();

    //目录是否可选
    private int folderEnable = 0;
    /**
     * 1 keeps the title plain: updateTitleIcon then only clears the title drawables and never adds
     * the arrow or the category click.
     */
    private int titleClickable = 0;
    private String extraText = null;
    /**
     * Single load-more entry used by the recycler, the footer and the first load in onCreateView.
     * It never resets paging, so each call fetches the next page of the current mode.
     */
    private SwipeRecyclerView.LoadMoreListener loadMoreListener = new SwipeRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Shows the footer spinner before the request starts; the list, share and search
            // result handlers settle it through loadMoreFinish.
            loadMoreFooter.showLoading();
            if (comeFrom == SEARCH_MODE) {
                loadKeywordResults(keyword);
            } else if (comeFrom == SHARE_MODE) {
                loadShareFolderList(false);
            } else {
                loadData(false);
            }
        }
    };

    /**
     * Order matters here. The arguments are read before initViews configures the adapter and title
     * from them, and initViews runs before any load because the response callbacks touch
     * loadingView, recyclerView and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cloud, container, false);
        // Registers for CloudSelection events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            folder = bundle.getParcelable("folder");
            editMode = bundle.getInt("editMode", 0);
            ArrayList<String> supportList = bundle.getStringArrayList("supports");//文件类型支持列表
            if (supportList != null) {
                supports.addAll(supportList);
            }
            maxSelect = bundle.getInt("maxSelect", DEFAULT_MAX_SELECT);
            folderEnable = bundle.getInt("folderEnable", 0);
            titleClickable = bundle.getInt("titleClickAble", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
            token = bundle.getString("token");
            addRec = bundle.getBoolean("addRec", false);
            // Without this key the screen is treated as a personal disk.
            yunPanType = bundle.getInt(EXTRA_YUN_PAN_TYPE, CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal());
            superAdmin = bundle.getBoolean(EXTRA_SUPER_ADMIN, false);
        }

        // The parent hub is cast to CloudDiskSelectFragment here and in every selection path, so
        // this fragment needs that parent. reloadCallback keeps the toolbar count in step with
        // selection changes made elsewhere.
        if ((CloudDiskSelectFragment) getParentHub() != null) {
            ((CloudDiskSelectFragment) getParentHub()).addListener(reloadCallback);
        }

        initViews(root);

        // Without a token the chain is loadUserToken, then loadUserAuth, then loadData(false).
        // With a token, the load-more listener starts the first page directly, so the footer
        // spinner shows.
        if (StringUtils.isEmpty(token)) {
            loadUserToken();
        } else {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }

        // Wraps the content so that a swipe triggers back navigation; onActivityCreated turns the
        // gesture off at the root.
        swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.setup();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.attachView(root);
    }

    /**
     * 获取用户登入token
     */
    private void loadUserToken() {
        // Fetches the token. On success with a body, it stores the token and chains to
        // loadUserAuth. If the body is null, or on error, the chain stops there and no list is
        // loaded.
        String url = CLOUD_BASE_URL;
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<UserToken>() {
                    @Override
                    public UserToken parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseUserToken(json);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .getUserToken()
                .observe(this, new Observer<ApiResponse<UserToken>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<UserToken> response) {
                        // Each state of the request arrives at this observer: loading shows the
                        // full-screen indicator, and success or error hides it.
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            if (response.data != null) {
                                token = response.data.get_token();
                                loadUserAuth();
                            }
                            loadingView.setVisibility(View.GONE);
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /***
     * 获取用户权限
     */
    private void loadUserAuth() {
        // Reads the user's rights with the token just fetched, sets superAdmin from them and then
        // loads the first list. The list load happens whenever the response body exists, even when
        // its inner data is null.
        String url = CLOUD_BASE_URL;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudUserAuthResponse>() {
                    @Override
                    public CloudUserAuthResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return GsonProvider.getGson().fromJson(json, CloudUserAuthResponse.class);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .getUserAuth(puid, token)
                .observe(this, new Observer<ApiResponse<CloudUserAuthResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudUserAuthResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                CloudUserAuthResponse.Data data = response.data.getData();
                                if (data != null) {
                                    superAdmin = data.isIsSuperAdmin();
                                }
                                loadData(false);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * 加载文件
     * @param reset 是否重置分页
     */
    private void loadData(boolean reset) {
        // Routes by mode, and reset goes to that mode's own counter: searchPage is reset here,
        // while the share-folder and normal loaders reset sharePage or page themselves.
        if (comeFrom == SEARCH_MODE) {
            if (reset) {
                searchPage = 1;
            }
            loadKeywordResults(keyword);
        } else if (comeFrom == SHARE_MODE) {
            loadShareFolderList(reset);
        } else {
            loadFileList(reset);
        }
    }

    /**
     * 加载文件
     * @param reset 是否重置分页
     */
    private void loadFileList(boolean reset) {
        // Chooses the endpoint family by yunPanType; only the personal branch handles shared
        // folders.
        if (isPersonalCloud()) {
            loadPersonalList(reset);
        } else {
            loadUnitFiles(reset);
        }
    }

    private boolean isPersonalCloud() {
        return yunPanType == CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal();
    }

    /**
     * 加载人员云盘数据
     * @param reset 是否重置分页
     */
    private void loadPersonalList(boolean reset) {
        // A folder shared with the user is listed through the share content endpoint.
        // refreshShareInfo starts its own request and loadShareFiles does not wait for it; a
        // renewed folder comes back through the CloudSelection event, which reloads the list.
        if (CloudDiskFileUtils.isShareFolder(folder)) {
            refreshShareInfo();
            loadShareFiles(reset);
        } else {
            if (reset) {
                page = 1;
            }
            // Captured before the asynchronous call, so the request uses the page that was current
            // when it was issued.
            int currentPage = page;
            // The personal root is requested with an empty parent id, unlike the unit root, which
            // uses "0".
            String parentId = folder == null ? "" : folder.getResid();
            addRec = folder != null ? false : addRec;
            int recFlag = addRec ? 1 : 0;
            String url = CLOUD_BASE_URL;
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            NetworkManager.getInstance()
                    .setResponseParser(new ResponseBodyParser<CloudListResponse>() {
                        @Override
                        public CloudListResponse parse(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            return parseListResponse(json);
                        }
                    })
                    .setBaseUrl(url)
                    .create(CloudDiskApi.class)
                    .getDirAndFiles(puid, parentId, currentPage, PAGE_SIZE, recFlag, token, "true")
                    .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                            if (response.isLoading()) {
                                // Only the first page blocks the screen with the loading view;
                                // later pages rely on the footer spinner.
                                if (page == 1) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null) {
                                    handleListResponse(response.data);
                                }
                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * 刷新分享目录信息
     */
    private void refreshShareInfo() {
        //如果链接过期，需要重新获取分享信息
        if (CloudDiskFileUtils.hasShareInvite(folder) && System.currentTimeMillis() > folder.getShareInfo().getRw().getEndTime()) {
            // Runs only when the folder carries an invite whose end time, compared against
            // currentTimeMillis, has passed. The request renews the invite code. On success, the
            // folder is replaced by the returned object and a CloudSelection event is posted so
            // that subscribers reload the list.
            String url = CLOUD_BASE_URL;
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            NetworkManager.getInstance()
                    .setResponseParser(new ResponseBodyParser<CloudDiskFile1>() {
                        @Override
                        public CloudDiskFile1 parse(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            return parseFileInfo(json);
                        }
                    })
                    .setBaseUrl(url)
                    .create(CloudDiskApi.class)
                    .updateShareInCode(puid, folder.getShareInfo().getShareid(), token)
                    .observe(this, new Observer<ApiResponse<CloudDiskFile1>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudDiskFile1> response) {
                            if (response.isLoading()) {
                                if (page == 1) {
                                    loadingView.setVisibility(View.VISIBLE);
                                } else {
                                    loadingView.setVisibility(View.GONE);
                                }
                            } else if (response.isSuccess()) {
                               if(response.data != null){
                                   // Replaces the whole folder object, so later requests from this
                                   // fragment use the renewed share data.
                                   folder = response.data;
                                   CloudSelection cloudSelection = new CloudSelection();
                                   // Posted to every registered subscriber, including this
                                   // fragment, whose refreshCloudList reloads from page 1.
                                   EventBus.getDefault().post(cloudSelection);
                               }
                            } else {
                                response.isError();
                            }
                        }
                    });
        }
    }

    /**
     * Returns the parsed data object only when result is true and data is present. A false result,
     * missing data or bad JSON all give null, which the observer skips because it checks for null.
     */
    private CloudDiskFile1 parseFileInfo(String json) {
        try {
            JSONObject object = new JSONObject(json);
            boolean result = object.optBoolean("result");
            if (!result) {
                return null;
            }
            JSONObject object1 = object.optJSONObject("data");
            if (object1 != null) {
                Gson gson = GsonProvider.getGson();
                return gson.fromJson(object1.toString(), CloudDiskFile1.class);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 加载分享目录文件
     * @param reset 是否重置分页
     */
    private void loadShareFiles(boolean reset) {
        // Uses the same page counter as the normal personal list, since both feed
        // handleListResponse, which advances page.
        if (reset) {
            page = 1;
        }
        int currentPage = page;
        String url = CLOUD_BASE_URL;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseListResponse(json);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .getShareContent(puid,
                        folder.getShareInfo().getShareid(),
                        folder.getResid(),
                        currentPage,
                        PAGE_SIZE,
                        token)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isLoading()) {
                            if (page == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                handleListResponse(response.data);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * @param reset 是否重置分页
     */
    private void loadUnitFiles(boolean reset) {
        // Unit disk listing; the root is requested with parent "0". A response with result false
        // is reported by toast and leaves the list untouched.
        if (reset) {
            page = 1;
        }
        int currentPage = page;
        String parentId = folder == null ? "0" : folder.getResid();
        String url = CLOUD_BASE_URL;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudListResponse>() {
                    @Override
                    public CloudListResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseListResponse(json);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .listSarepan(puid, parentId, currentPage, PAGE_SIZE, token)
                .observe(this, new Observer<ApiResponse<CloudListResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudListResponse> response) {
                        if (response.isLoading()) {
                            if (page == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                if (!response.data.getResult()) {
                                    ToastUtils2.showText(getContext(), response.data.getMsg());
                                } else {
                                    handleListResponse(response.data);
                                }
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Applies one page of a NetworkManager list response. At the root, the root folder object is
     * built once from curDir; inside a folder, the response's share info is set on the folder.
     * Every item gets a parentPath of the form {"objectId":...} and a parent link. Page 1 clears
     * the list, and the page counter advances only after a full page.
     */
    private void handleListResponse(CloudListResponse response) {
        try {
            if (response.getResult()) {
                if (folder == null && rootFolder == null) { //当前页面是个人盘或单位根目录
                    createRootFolder(response.getCurDir());
                    files.add(rootFolder);
                } else if (folder != null) {
                    // Set again on every page, so the latest response's share info is the one the
                    // folder keeps.
                    folder.setShareInfo(response.getShareInfo());
                }
                List<CloudDiskFile1> list = response.getData();
                for (CloudDiskFile1 file : list) {
                    // object.put declares JSONException, which is why the whole method sits in a
                    // try block; an exception here stops the page from being added.
                    JSONObject object = new JSONObject();
                    object.put("objectId", file.getObjectId());
                    if (folder == null) {
                        file.setParentPath(object.toString());
                        file.setParent(rootFolder);
                    } else {
                        file.setParentPath(object.toString());
                        file.setParent(folder);
                    }
                }
                // The clear happens before filterDuplicates, so the first page is not checked
                // against entries from an earlier load.
                if (page == 1) {
                    files.clear();
                }
                // Example: with PAGE_SIZE 500, a response of 500 items sets page to 2 and keeps
                // load more on, while 499 items ends paging without moving the counter.
                if (list.size() < PAGE_SIZE) {
                    recyclerView.loadMoreFinish(false, false);
                    loadMoreFooter.loadMoreFinish(false, false);
                } else {
                    page = page + 1;
                    recyclerView.loadMoreFinish(false, true);
                    loadMoreFooter.loadMoreFinish(false, true);
                }
                // Drops items already present in files, so a page fetched twice does not produce
                // duplicate rows.
                filterDuplicates(list);
                files.addAll(list);
                adapter.notifyDataSetChanged();
                updateEmptyState();
                updateToolbar();
            } else {
                ToastUtils2.showText(getContext(), response.getMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plain Gson mapping; these parsers run inside the ResponseBodyParser callbacks of the
     * matching requests.
     */
    private CloudListResponse parseListResponse(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, CloudListResponse.class);
    }

    private UnitCloudSaveResponse parseSaveResponse(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, UnitCloudSaveResponse.class);
    }

    private UserToken parseUserToken(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, UserToken.class);
    }

    /**
     * Standard factory; callers must set the bundle keys that onCreateView reads.
     */
    public static CloudFragment newInstance(Bundle bundle) {
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds the views in the order the later code assumes: the search bar header is added before
     * the load-more footer and the adapter. The adapter gets the files list, mode, suffix filter
     * and folder before it is attached.
     */
    private void initViews(View view) {
        toolbar = view.findViewById(R.id.title_bar);
        toolbar.setOnActionClickListener(toolbarListener);
        // Share icon as the default; updateToolbar later decides its visibility and, in share
        // mode, turns it into a text button.
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        if (folder == null) {
            if (isPersonalCloud()) {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_disk));
            } else {
                toolbar.getTitleView().setText(getContext().getResources().getString(R.string.cloud_disk_unit_share));
            }
        } else {
            toolbar.getTitleView().setText(folder.getName());
        }
        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload_view);
        reloadView.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.empty_view);
        emptyTextView = emptyView.findViewById(R.id.tvNoDataTip);
        noFileTipView = view.findViewById(R.id.tv_select_no_file_tip);
        noFileTipView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Swipe actions exist only in browse mode and outside share mode; the buttons for each row
        // come from swipeMenuCreator.
        if (editMode == 0) {
            if (comeFrom != SHARE_MODE) {
                recyclerView.setSwipeMenuCreator(swipeMenuCreator);
                recyclerView.setOnItemMenuClickListener(swipeItemListener);
            }
        }
        searchBar = new StiffSearchBar(getActivity());
        searchBar.setOnClickListener(clickListener);
        // The search bar is a header row, which checkLoadMore subtracts through getHeaderCount
        // when counting items.
        recyclerView.addHeaderView(searchBar);

        // Search mode hides the toolbar entirely and share mode clears the title arrow. Normal
        // mode shows the down arrow at the root and hides the search bar only inside shared
        // folders.
        if (comeFrom == SEARCH_MODE) {
            searchBar.hide();
            toolbar.setVisibility(View.GONE);
        } else if (comeFrom == SHARE_MODE) {
            searchBar.hide();
            toolbar.setVisibility(View.VISIBLE);
            updateTitleIcon(-1);
        } else {
            if (CloudDiskFileUtils.isShareFolder(folder)) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
            updateTitleIcon(0);
            toolbar.setVisibility(View.VISIBLE);
        }

        initLoadMore();
        recyclerView.setOnItemClickListener(itemClickListener);
        // Each scroll state change rechecks whether the footer content should show.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                checkLoadMore();
            }
        });

        // The adapter holds the same list object as files, so it sees every change made here.
        adapter = new CloudDiskListAdapter(getContext(), files);
        adapter.setItemActionListener(itemActionListener);
        adapter.setSelectMode(editMode);
        adapter.setSuffixFilter(supports);
        adapter.setFolderEnable(folderEnable);
        adapter.setParentFolder(folder);
        recyclerView.setAdapter(adapter);
        updateToolbar();
    }

    /**
     * The footer serves both as a footer row and as the load-more view, and both it and the
     * recycler call the same listener. It starts with its content hidden; checkLoadMore shows the
     * content once paging has ended and the list overflows the screen.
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

    /**
     * Lists a shared folder through a loader. The old loader is destroyed first, because
     * initLoader with an existing id reuses that loader and its arguments, which would ignore the
     * new page URL. The loading view follows page, while the URL uses sharePage.
     */
    private void loadShareFolderList(boolean reset) {
        if (page == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        getLoaderManager().destroyLoader(LOADER_SHARE_FOLDER);
        Bundle bundle = new Bundle();
        if (reset) {
            sharePage = 1;
        }
        int currentPage = sharePage;
        String url = ApiUrls.getShareFolderFilesUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                folder.getShareInfo().getShareid(),
                folder.getResid(),
                PAGE_SIZE,
                token,
                currentPage);
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_SHARE_FOLDER, bundle, new CloudLoaderCallbacks());
    }

    /**
     * At the root, state 0 puts a down arrow on the title and makes it open the category menu, 1
     * shows the up arrow while the menu is open, and any other value removes the arrow and the
     * click. Inside a folder, the title is always plain and not clickable. With titleClickable 1,
     * only the drawables are cleared.
     */
    private void updateTitleIcon(int state) {
        if (titleClickable == 1) {
            toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (folder == null) {
                if (state == 0) {
                    toolbar.getTitleView().setCompoundDrawablePadding(DensityUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else if (state == 1) {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
                    toolbar.getTitleView().setCompoundDrawablePadding(DensityUtils.dpToPx(getActivity(), 8));
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setOnClickListener(null);
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                toolbar.getTitleView().setOnClickListener(null);
                toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Opens the category list for the current folder, or for rootFolder at the root, carrying the
     * same mode, limits and current selection; its result comes back as REQUEST_SELECT_FILES.
     */
    private void openCategoryList(String category) {
        Intent intent = new Intent(getContext(), CloudCategoryListActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("editMode", editMode);
        intent.putExtra("type", category);
        intent.putExtra(EXTRA_YUN_PAN_TYPE,yunPanType);
        intent.putExtra("maxSelect", maxSelect);
        intent.putExtra("folderEnable", folderEnable);
        intent.putExtra("titleClickAble", titleClickable);
        intent.putExtra("supports", (ArrayList<String>) supports);
        intent.putExtra(EXTRA_SUPER_ADMIN,superAdmin);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("selectList", (ArrayList<CloudDiskFile1>) ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles());
        startActivityForResult(intent, REQUEST_SELECT_FILES);
    }

    /**
     * 根据列表长度显示或隐藏底部加载视图
     */
    private void checkLoadMore() {
        // Acts only once paging has ended. itemCount is the adapter count minus headers, footers
        // and one more, and it is compared with the visible span. Example: 30 rows with one header
        // and one footer give 30 - 1 - 1 - 1 = 27. With rows 0 to 12 visible the span is 12, and
        // since 27 > 12 and the last visible row is past 1, the footer content is shown. A list
        // that fits on screen keeps it hidden.
        if (!loadMoreFooter.isHasMore()) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int footerCount = recyclerView.getFooterCount();
            int headerCount = recyclerView.getHeaderCount();

            int itemCount = recyclerView.getAdapter().getItemCount()
                    - headerCount
                    - footerCount
                    - 1 ;
            int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition;
            if (itemCount > visibleItemCount && lastVisibleItemPosition > 1) {
                loadMoreFooter.showContent();
            } else {
                loadMoreFooter.hideContent();
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe-back gesture is kept only for nested folders; at the root it is turned off.
        if (folder == null) {
            swipeBackLayout.setEnableGesture(false);
        }
    }

    /**
     * Removes the first entry whose resid matches from the list returned by the parent; the caller
     * then refreshes the toolbar and the adapter.
     */
    private void removeSelected(CloudDiskFile1 file) {
        List<CloudDiskFile1> selectedList = ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles();
        Iterator<CloudDiskFile1> iterator = selectedList.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 item = iterator.next();
            if (StringUtils.isEqual(file.getResid(), item.getResid())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Selection is matched by resid, not by object identity, so a file object rebuilt from another
     * response still counts as selected.
     */
    private boolean isSelected(CloudDiskFile1 file) {
        List<CloudDiskFile1> selectedList = ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles();
        for (CloudDiskFile1 item : selectedList) {
            if (StringUtils.isEqual(file.getResid(), item.getResid())) {
                return true;
            }
        }
        return false;
    }

    private void handleRightAction() {
        // In select mode, an empty selection does nothing. A selection with no folders finishes at
        // once, while one with any folder first needs a share link: shareFiles creates it and
        // handleShareResult finishes. In browse mode, share mode opens the folder chooser for
        // saving, and the other modes show the add menu.
        List<CloudDiskFile1> selectedList = getSelectedList();
        if (editMode == 1) {
            if (selectedList.isEmpty()) {
                return;
            }
            ArrayList<CloudDiskFile1> folders = new ArrayList<>();
            for (CloudDiskFile1 item : selectedList) {
                if (!item.isIsfile()) {
                    folders.add(item);
                }
            }

            if (folders.isEmpty()) {
                // folders is empty at this point, so it is reused as the ArrayList that
                // finishWithSelection requires.
                folders.addAll(selectedList);
                finishWithSelection(folders);
            } else {
                shareFiles(selectedList);
            }
        } else {
            if (comeFrom == SHARE_MODE) {
                openChooseFolder();
            } else {
                showAddMenu();
            }
        }
    }

    private void handleShareAction() {
        // In share mode, the current folder is forwarded only when it already carries share info.
        // Otherwise a share link for the current folder is created and then forwarded from
        // handleShareResult. In browse mode, updateToolbar hides the button that leads here while
        // at the root.
        List<CloudDiskFile1> shareList = new ArrayList<>();
        shareList.add(folder);
        if (comeFrom == SHARE_MODE) {
            if (folder != null && folder.getShareInfo() != null) {//已经有分享信息
                forwardFile(folder);
            }
        } else {
            shareFiles(shareList);
        }
    }

    private void showInviteDialog() {
        // Shows the folder's invite code and join page in a QR dialog. The folder must carry share
        // info with rw data; the title click checks this through hasShareInvite first.
        if (folder == null) {
            return;
        }
        ShareQrDialog dialog = new ShareQrDialog(getContext());
        dialog.showInfo(folder.getName(), folder.getShareInfo().getRw().getInviteCode(),
                folder.getShareInfo().getRw().getJoinpage());
        dialog.show();
    }

    private void openChooseFolder() {
        // The chosen folder returns as REQUEST_CHOOSE_FOLDER and goes to saveToFolder.
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        intent.putExtra("mode", 32919);
        startActivityForResult(intent, REQUEST_CHOOSE_FOLDER);
    }

    private void saveToFolder(final CloudDiskFile1 target) {
        // A personal folder, or the root while at the root, receives a copy of the current folder.
        // Any other target is handled as a shared folder and receives the listed files through
        // saveSharedFile.
        if (folder == null && CloudDiskFileUtils.isRootFolder(target)) {
            copyToFolder(target);
        } else if (CloudDiskFileUtils.isPersonalFolder(target)) {
            copyToFolder(target);
        } else {
            saveSharedFile(target);
        }
    }

    private void copyToFolder(CloudDiskFile1 target) {
        // Posts a multipart form through LOADER_SAVE with the current folder's resid, its share id
        // when it has one, the target and the token. parseResultStatus parses the answer and
        // showError displays its message. Any exception while building the form is printed, and no
        // request is sent.
        try {
            loadingView.setVisibility(View.VISIBLE);
            // Destroyed first so that initLoader builds a new loader with this form instead of
            // returning the previous one.
            getLoaderManager().destroyLoader(LOADER_SAVE);
            Bundle bundle = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            //puid
            entity.addPart("puid", new StringBody(AccountManager.getInstance().getCurrentAccount().getPuid(), Charset.forName("UTF-8")));
            if (folder.getShareInfo() != null) {
                //shareid
                entity.addPart("shareid", new StringBody(folder.getShareInfo().getShareid(), Charset.forName("UTF-8")));
            }
            //resids
            entity.addPart("resids", new StringBody(folder.getResid(), Charset.forName("UTF-8")));
            //target
            entity.addPart("target", new StringBody(target.getResid(), Charset.forName("UTF-8")));
            //token
            entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
            bundle.putString("apiUrl", ApiUrls.getSaveFileUrl());
            getLoaderManager().initLoader(LOADER_SAVE, bundle, new CloudLoaderCallbacks(entity));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveSharedFile(CloudDiskFile1 target) {
        // Saves into another share. fromshareid is the share being browsed, shareid and fldid come
        // from the target's share, and resids lists every entry currently in files, joined by
        // joinSelectedResIds.
        try {
            loadingView.setVisibility(View.VISIBLE);
            getLoaderManager().destroyLoader(LOADER_SAVE);
            Bundle bundle = new Bundle();
            MultipartEntity entity = new MultipartEntity();
            //puid
            entity.addPart("puid", new StringBody(AccountManager.getInstance().getCurrentAccount().getPuid(), Charset.forName("UTF-8")));
            //fromshareid
            if (folder.getShareInfo() != null) {
                entity.addPart("fromshareid", new StringBody(folder.getShareInfo().getShareid(), Charset.forName("UTF-8")));
            }
            //shareid
            entity.addPart("shareid", new StringBody(target.getShareInfo().getShareid(), Charset.forName("UTF-8")));
            //fldid
            entity.addPart("fldid", new StringBody(target.getShareInfo().getRw().getResid(), Charset.forName("UTF-8")));
            //resids
            entity.addPart("resids", new StringBody(joinSelectedResIds(), Charset.forName("UTF-8")));
            //token
            entity.addPart("_token", new StringBody(token, Charset.forName("UTF-8")));
            bundle.putString("apiUrl", ApiUrls.getSaveShareFileUrl());
            getLoaderManager().initLoader(LOADER_SAVE, bundle, new CloudLoaderCallbacks(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String joinSelectedResIds() {
        // Joins the resid of every entry in files with commas, regardless of selection. Entries a,
        // b and c give "a,b,c"; an empty list gives an empty string.
        String resStr = "";
        for (int i = 0; i < files.size(); i++) {
            if (i == files.size() - 1) {
                resStr = resStr + files.get(i).getResid();
            } else {
                resStr = resStr + files.get(i).getResid() + ",";
            }
        }
        return resStr;
    }

    private String joinResIds(List<CloudDiskFile1> list) {
        // Same joining over the given list; used for the files picked from the personal disk.
        String resStr = "";
        for (int i = 0; i < list.size(); i++) {
            CloudDiskFile1 file = list.get(i);
            if (i == list.size() - 1) {
                resStr = resStr + file.getResid();
            } else {
                resStr = resStr + file.getResid() + ",";
            }
        }
        return resStr;
    }

    private List<CloudDiskFile1> getSelectedList() {
        // Returns whatever list the parent hub holds; callers that cast it to ArrayList rely on it
        // being one.
        return ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles();
    }

    private void shareFiles(List<CloudDiskFile1> list) {
        // Creates a share covering only the folders in the list, since joinFolderIds skips files,
        // with the disk type chosen by yunPanType. parseShareFolderResult parses the response into
        // a FolderShare, which handleShareResult then uses.
        loadingView.setVisibility(View.VISIBLE);
        getLoaderManager().destroyLoader(LOADER_SHARE_LINK);
        Bundle bundle = new Bundle();
        String url;
        if (isPersonalCloud()) {
            //生成人员云盘分享
            url = ApiUrls.getCreateShareUrl(
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    joinFolderIds(list), "SHARE_APP", "VT_FOREVER", "USER_PAN", token);
        } else {
            //生成单位云盘分享
            url = ApiUrls.getCreateShareUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    joinFolderIds(list), "SHARE_APP", "VT_FOREVER", "SHARE_PAN", token);
        }
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_SHARE_LINK, bundle, new CloudLoaderCallbacks());
    }

    /**
     * Only folders are joined, separated by commas: folder f1 followed by file x1 gives "f1".
     */
    private String joinFolderIds(List<CloudDiskFile1> list) {
        String resStr = "";
        for (int i = 0; i < list.size(); i++) {
            CloudDiskFile1 file = list.get(i);
            if (!file.isIsfile()) {
                if (resStr.length() > 0) {
                    resStr = resStr + ",";
                }
                resStr = resStr + file.getResid();
            }
        }
        return resStr;
    }

    /**
     * In browse mode, files open in the details screen. Folders open either in a new activity
     * (search mode) or as a new fragment in the same hub. In select mode, a file's checkbox is
     * flipped; a folder is either unselected, if already selected, or opened.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            CloudDiskFile1 file = adapter.getItem(position);
            if (editMode == 0) {
                if (file.isIsfile()) {
                    openDetails(file);
                } else {
                    if (comeFrom == SEARCH_MODE) {
                        openFolder(file);
                    } else {
                        openFolderInPage(file);
                    }
                }
            } else {
                if (file.isIsfile()) {
                    CheckBox checkBox = itemView.findViewById(R.id.cb_selector);
                    if (checkBox != null) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                } else { //选择文件夹
                    boolean selected = isSelected(file);
                    if (selected) { //取消选中
                        removeSelected(file);
                        updateToolbar();
                        adapter.notifyDataSetChanged();
                    } else {
                        if (comeFrom == SEARCH_MODE) {
                            openFolder(file);
                        } else {
                            openFolderInPage(file);
                        }
                    }
                }
            }
        }
    };

    /**
     * Maps the chosen label back to a Category by comparing it with the same string resources that
     * built the list, then opens the category list and closes the popup. A label that matches none
     * still resets the arrow and closes the popup.
     */
    private CategoryOptionsPopup.OnOptionSelectedListener optionSelectedListener = new CategoryOptionsPopup.OnOptionSelectedListener() {
        @Override
        public void onOptionSelected(String text, CategoryOptionsPopup.CategoryOptionAdapter adapter) {
            updateTitleIcon(0);
            adapter.notifyDataSetChanged();
            if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_all))) {
                openCategoryList(Category.all.name());
            } else if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_image))) {
                openCategoryList(Category.image.name());
            } else if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_music))) {
                openCategoryList(Category.audio.name());
            } else if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_video))) {
                openCategoryList(Category.video.name());
            } else if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_document))) {
                openCategoryList(Category.doc.name());
            } else if (StringUtils.isEqual(text, getContext().getString(R.string.cloud_category_other))) {
                openCategoryList(Category.other.name());
            }
            popup.dismiss();
        }
    };

    private CategoryOptionsPopup.OnDismissListener dismissListener = new CategoryOptionsPopup.OnDismissListener() {
        @Override
        public void onDismissed() {
            updateTitleIcon(0);
        }
    };

    /**
     * Kept so that optionSelectedListener can dismiss the popup it belongs to; showCategoryMenu
     * builds a new one every time.
     */
    private CategoryOptionsPopup popup;

    private void showCategoryMenu() {
        // Flips the title arrow up while the menu is open; both choosing an option and dismissing
        // flip it back down.
        updateTitleIcon(1);
        popup = new CategoryOptionsPopup(yunPanType);
        popup.setOptionListener(optionSelectedListener);
        popup.setDismissListener(dismissListener);
        ArrayList<String> list = buildCategoryNames();
        popup.show(getActivity(), toolbar, list, "");
    }

    private ArrayList<String> buildCategoryNames() {
        // Five labels in display order; their texts must match the comparisons in
        // optionSelectedListener.
        ArrayList<String> list = new ArrayList<>();
        list.add(getContext().getString(R.string.cloud_category_image));
        list.add(getContext().getString(R.string.cloud_category_music));
        list.add(getContext().getString(R.string.cloud_category_video));
        list.add(getContext().getString(R.string.cloud_category_document));
        list.add(getContext().getString(R.string.cloud_category_other));
        return list;
    }

    private void openSearch() {
        // Opens search over the current folder, or rootFolder at the root, in SEARCH_MODE with the
        // same limits. A selection confirmed there comes back as REQUEST_SEARCH and closes this
        // activity too.
        Intent intent = new Intent(getContext(), CloudSearchActivity.class);
        Bundle bundle = new Bundle();
        if (folder == null) {
            bundle.putParcelable("folder", rootFolder);
        } else {
            bundle.putParcelable("folder", folder);
        }
        bundle.putInt("comeFrom", SEARCH_MODE);
        bundle.putInt("editMode", editMode);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt(EXTRA_YUN_PAN_TYPE, yunPanType);
        bundle.putBoolean(EXTRA_SUPER_ADMIN,superAdmin);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    private void finishWithSelection(ArrayList<CloudDiskFile1> list) {
        // Returns the selection to the caller in a bundle under "data" and through
        // CloudFileSelector, then closes the activity. When comeFrom is 1, each entry is also
        // turned into an EmailYunAtt with its size, its name and its resid as the remote address;
        // a null entry still adds an empty attachment.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", list);
        if (comeFrom == 1) {
            List<EmailYunAtt> attachYuns = new ArrayList<>();
            for (CloudDiskFile1 info : list) {
                EmailYunAtt yunAtt = new EmailYunAtt();
                if (info != null) {
                    yunAtt.setAttachSize(info.getSize());
                    yunAtt.setRemoteURl(info.getResid());
                    yunAtt.setAttachName(info.getName());
                }
                attachYuns.add(yunAtt);
            }
            bundle.putParcelableArrayList("emailYunAtt", (ArrayList) attachYuns);
            intent.putExtra("data", bundle);
        } else {
            intent.putExtra("data", bundle);
        }
        CloudFileSelector.deliverResult(list);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void reload() {
        // Reloads the current mode from its first page.
        loadData(true);
    }

    /**
     * Menu entries are matched by their label text, so these strings must be the same resources
     * that showAddMenu uses.
     */
    private PopupMenu.ItemClickListener uploadMenuListener = new PopupMenu.ItemClickListener() {
        @Override
        public void onItemClick(String text) {
            if (StringUtils.isEqual(getContext().getString(R.string.cloud_upload_file), text)) {// 文件上传
                showUploadMenu();
            } else if (StringUtils.isEqual(getContext().getString(R.string.cloud_pc_upload), text)) {// pc 上传
                openPcUpload();
            } else if (StringUtils.isEqual(getContext().getString(R.string.create_folder), text)) {// 创建文件夹
                createFolder();
            } else if (StringUtils.isEqual(getContext().getString(R.string.batch_editing), text)) {// 批量编辑
                openBatchEdit();
            } else if (StringUtils.isEqual(getContext().getString(R.string.share_person_list), text)) {// 参与人员
                openSharePersonList();
            } else if (StringUtils.isEqual(getContext().getString(R.string.personal_cloud_upload), text)) {// 从个人云盘上传
                pickFilesAndSave();
            }
        }
    };

    private void showAddMenu() {
        // The personal menu appears only once the root or a folder is known. With category null or
        // all, it offers upload, PC upload and new folder, plus batch edit when the list is not
        // empty and this is not a shared folder; other categories offer only batch edit. The owner
        // of an invited folder also gets the participant list. The unit disk always gets its fixed
        // four entries.
        String fileUpload = getContext().getString(R.string.cloud_upload_file);
        String pcUpload = getContext().getString(R.string.cloud_pc_upload);
        String createFolder = getContext().getString(R.string.create_folder);
        String batchEdit = getContext().getString(R.string.batch_editing);
        String sharePerson = getContext().getString(R.string.share_person_list);
        String personalUpload = getContext().getString(R.string.personal_cloud_upload);

        if (isPersonalCloud()) {
            if (rootFolder != null || folder != null) {
                List<String> menus = new ArrayList<>();
                if (category == null || StringUtils.isEqual(category, Category.all.name())) {
                    menus.add(fileUpload);
                    menus.add(pcUpload);
                    menus.add(createFolder);
                    if (!files.isEmpty()) {
                        if (!CloudDiskFileUtils.isShareFolder(folder)) {
                            menus.add(batchEdit);
                        }
                    }
                } else {
                    if (!files.isEmpty()) {
                        if (!CloudDiskFileUtils.isShareFolder(folder)) {
                            menus.add(batchEdit);
                        }
                    }
                }
                if (CloudDiskFileUtils.hasShareInvite(folder)) {//当前目录被分享
                    //判断是不是当前用户
                    if (StringUtils.isEqual(AccountManager.getInstance().
                            getCurrentAccount().getPuid(), folder.getShareInfo().getOwner())) {
                        menus.add(sharePerson);
                    }
                }
                toolbar.showMenu(toolbar.getRightAction2(), menus, uploadMenuListener);
            }
        } else {
            List<String> menus = new ArrayList<>();
            menus.add(fileUpload);
            menus.add(pcUpload);
            menus.add(personalUpload);
            menus.add(createFolder);
            toolbar.showMenu(toolbar.getRightAction2(), menus, uploadMenuListener);
        }
    }

    private void openSharePersonList() {
        // Opens the participant list of the current shared folder with the token.
        Intent intent = new Intent(getContext(), CloudSharePersonListActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("folder", folder);
        startActivity(intent);
    }

    private void pickFilesAndSave() {
        // Lets the user pick files from the personal disk, then saves them into the current unit
        // folder through saveFiles.
        ArrayList<String> tags = new ArrayList<>();
        CloudFileSelector.launchSelector(getContext(), 1, 0, 0, tags, new CloudFileSelector.SelectorCallback() {
            @Override
            public void onSelected(List<CloudDiskFile1> list) {
                saveFiles(list);
            }
        });
    }

    private void saveFiles(List<CloudDiskFile1> list) {
        // Saves the picked files into the current unit folder, or "0" at the root. With result
        // true, a non-empty failure list shows the partial-failure toast and an empty one shows
        // the server message; in both cases the list reloads from page 1. With result false, only
        // the message is shown.
        String parentId = folder == null ? "0" : folder.getResid();
        String url = CLOUD_BASE_URL;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        String ids = joinResIds(list);
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<UnitCloudSaveResponse>() {
                    @Override
                    public UnitCloudSaveResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseSaveResponse(json);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .saveSarepan(puid, ids, puid, parentId, token)
                .observe(this, new Observer<ApiResponse<UnitCloudSaveResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<UnitCloudSaveResponse> response) {
                        if (response.isLoading()) {
                            if (page == 1) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else {
                                loadingView.setVisibility(View.GONE);
                            }
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null) {
                                if (response.data.getResult()) {
                                    List<SaveFailedResponse> failedList = response.data.getData();
                                    if (failedList != null && !failedList.isEmpty()) {
                                        ToastUtils2.showText(getContext(), "部分文件保存失败");
                                    } else {
                                        ToastUtils2.showText(getContext(), response.data.getMsg());
                                    }
                                    loadFileList(true);
                                } else {
                                    ToastUtils2.showText(getContext(), response.data.getMsg());
                                }
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void showUploadMenu() {
        // Maps the file-type choices: all opens the file manager, pictures the album, videos the
        // video picker, and music and documents the document list with their type.
        FileTypePopup popup = new FileTypePopup(getActivity(), toolbar.getRightAction());
        popup.show();
        popup.setListener(new FileTypePopup.FileTypeListener() {
            @Override
            public void onAllSelected() {
                openFileManager();
            }

            @Override
            public void onPictureSelected() {
                pickImage();
            }

            @Override
            public void onMusicSelected() {
                openDocumentList("music");
            }

            @Override
            public void onVideoSelected() {
                pickVideo();
            }

            @Override
            public void onDocumentSelected() {
                openDocumentList("document");
            }
        });
    }

    private void pickVideo() {
        // Picks one video without compression or size limit; the path returns under video_uri as
        // REQUEST_PICK_VIDEO.
        Intent intent = new Intent(getContext(), VideoSelectActivity.class);
        intent.putExtra("Meizu", 3);
        intent.putExtra("compress", false);
        intent.putExtra("limitVideoSize", false);
        startActivityForResult(intent, REQUEST_PICK_VIDEO);
    }

    private void pickImage() {
        // Opens the album with the previous selection and no size cap; the result, under
        // selectedBmp, becomes an upload list.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AlbumActivity.class);
        intent.putExtra("selectedBmp", (Serializable) selectedImages);
        intent.putExtra("canChooseOriginalImg", 0);
        intent.putExtra("imgMaxSize", Integer.MAX_VALUE);
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void openDocumentList(String type) {
        // Inside a shared folder the upload target is mode 3 with the share id and folder id;
        // inside a plain folder it is mode 0 with the folder id.
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("documentType", type);
        bundle.putInt(EXTRA_YUN_PAN_TYPE,yunPanType);
        if (folder != null) { //上传文件到指定文件夹
            if (folder.getShareInfo() != null) {
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {
            // At the root, mode and folderId go into the bundle that putExtras copies in below. In
            // a subfolder they are put on the intent directly. Before the root has loaded, "0" is used.
            bundle.putInt("mode", 0);
            bundle.putString("folderId", rootFolder != null ? rootFolder.getResid() : "0");
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_DOCUMENTS);
    }

    private void openFileManager() {
        // Same target rules as openDocumentList, all put on the intent; the uploaded files return
        // as REQUEST_FILE_MANAGER and are inserted after the folders.
        Intent intent = new Intent(getContext(), FileManagerActivity.class);
        intent.putExtra(EXTRA_YUN_PAN_TYPE,yunPanType);
        if (folder != null) { //上传文件到指定文件夹
            if (folder.getShareInfo() != null) {
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {
            intent.putExtra("mode", 0);
            intent.putExtra("folderId", rootFolder != null ? rootFolder.getResid() : "0");
        }
        startActivityForResult(intent, REQUEST_FILE_MANAGER);
    }

    private void openPcUpload() {
        // The target folder id is the current folder's, else rootFolder's, else "0". A personal
        // shared folder uses its share upload page, other personal folders use the personal one,
        // and the unit disk uses its own; an empty URL cancels. Returning reloads the first page
        // whatever the result.
        String parentId = folder == null ? rootFolder != null ? rootFolder.getResid() :
                "0" : folder.getResid();
        WebViewerParams params = new WebViewerParams();
        String url;
        if (isPersonalCloud()) {
            if (CloudDiskFileUtils.isShareFolder(folder)) {
                url = ApiUrls.getSharePcUploadUrl(folder.getResid(),
                        folder.getShareInfo().getRw().getShareid(), 100);
            } else {
                url = ApiUrls.getPersonalPcUploadUrl(parentId, 100);
            }
        } else {
            url = ApiUrls.getUnitPcUploadUrl(parentId, 100);
        }
        if (StringUtils.isEmpty(url)) {
            return;
        }

        params.setUrl(url);
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_UPLOAD);
    }

    private void openCategoryDocs() {
        // Uses REQUEST_WEB_UPLOAD, so returning from it reloads the list just as the PC upload
        // does.
        Intent intent = new Intent(getContext(), CategoryDocumentsListActivity.class);
        startActivityForResult(intent, REQUEST_WEB_UPLOAD);
    }

    private void createFolder() {
        // Mode 0 with no item asks the editor for a new folder; the created item returns as
        // REQUEST_CREATE_FOLDER and is placed at the top.
        openEditor(null, 0,
                REQUEST_CREATE_FOLDER);
    }

    private void openBatchEdit() {
        // Passes the loaded entries. If the editor returns RESULT_CANCELED with a list, that list
        // replaces files.
        Intent intent = new Intent(getContext(), CloudBatchEditActivity.class);
        if (folder == null) {
            intent.putExtra("folder", rootFolder);
        } else {
            intent.putExtra("folder", folder);
        }
        intent.putExtra("token", token);
        intent.putExtra("list", (ArrayList<CloudDiskFile1>) files);
        startActivityForResult(intent, BATCH_EDIT_REQUEST);
    }

    private SwipeMenuItem buildMenuItem(String title, int color) {
        // The width fits the title: text measured at 16sp plus 24dp of padding. For example, a
        // 64px title at density 2.0 gives 64 + 48 = 112px. The shared paint field is reused for
        // each measurement.
        paint.setTextSize(DensityUtils.spToPx(getContext(), 16.0F));
        int width = (int) paint.measureText(title) + DensityUtils.dpToPx(getContext(), 24.0F);
        SwipeMenuItem menuItem = new SwipeMenuItem(getContext())
                .setBackgroundColor(color)
                .setText(title)
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(width)
                .setHeight(-1);
        return menuItem;
    }

    private void moveFile(CloudDiskFile1 target) {
        // Moves one entry. In search mode its parent is taken from the entry itself; otherwise it
        // is the current folder, or rootFolder at the root.
        Intent intent = new Intent(getContext(), CloudChooseFolderActivity.class);
        Bundle bundle = new Bundle();
        List<CloudDiskFile1> moveList = new ArrayList<>();
        moveList.add(target);
        bundle.putParcelableArrayList("moveList", (ArrayList<CloudDiskFile1>) moveList);
        if (comeFrom == SEARCH_MODE) {
            intent.putExtra("parentItem", target.getParentFolder());
        } else {
            if (folder == null) {//当前为根目录
                intent.putExtra("parentItem", rootFolder);
            } else {
                intent.putExtra("parentItem", folder);
            }
        }
        bundle.putInt(EXTRA_YUN_PAN_TYPE,yunPanType);
        intent.putExtra("token", token);
        intent.putExtra("mode", editMode);
        // putExtras merges the bundle into the extras already set on the intent.
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void editFile(CloudDiskFile1 file) {
        // Mode 1 opens the given item for editing in CloudEditActivity.
        openEditor(file, 1, REQUEST_EDIT_NEW);
    }

    private void confirmDelete(final CloudDiskFile1 target) {
        // A personal share gets its own warning text, and deletion starts only from the positive
        // button.
        CommonDialog dialog = new CommonDialog(getContext());
        String title = getResources().getString(R.string.cloud_delete);
        if (target.getShareInfo() != null && CloudDiskFileUtils.isPersonalShare(target)) {
            title = getResources().getString(R.string.cloud_delete_personal_share);
        }
        dialog.setMessage(title);
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(target);
            }
        });
        dialog.show();
    }

    private void deleteFile(CloudDiskFile1 target) {
        // Unit disk deletions always go straight to the server; personal ones depend on who owns
        // the entry.
        if (isPersonalCloud()) {
            deletePersonalFile(target);
        } else {
            deleteUnitFile(target);
        }
    }

    private void deleteUnitFile(final CloudDiskFile1 target) {
        // The row is removed locally only when the server reports result true; a failure leaves
        // the list as it is.
        String url = CLOUD_BASE_URL;
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NetworkManager.getInstance()
                .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                        String json = responseBody.string();
                        return parseBaseResponse(json);
                    }
                })
                .setBaseUrl(url)
                .create(CloudDiskApi.class)
                .deleteSarepanResources(puid, target.getResid(), token)
                .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                        if (response.isLoading()) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (response.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            if (response.data != null && response.data.getResult()) {
                                removeFromList(target);
                            }
                        } else if (response.isError()) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private CloudBaseResponse parseBaseResponse(String json) {
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(json, CloudBaseResponse.class);
    }

    private void deletePersonalFile(final CloudDiskFile1 target) {
        // The owner deletes the resource itself; any other user's entry is handled by
        // deleteShareFile instead.
        String puid = target.getPuid();
        if (StringUtils.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid())) { //当前用户所有
            String url = CLOUD_BASE_URL;
            String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
            NetworkManager.getInstance()
                    .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            return parseBaseResponse(json);
                        }
                    })
                    .setBaseUrl(url)
                    .create(CloudDiskApi.class)
                    .deleteResources(currentPuid, target.getResid(), token)
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFromList(target);
                                }
                            } else if (response.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } else { //被分享者删除
            deleteShareFile(target);
        }
    }

    private void deleteShareFile(CloudDiskFile1 target) {
        // An entry with its own invite has its whole share cancelled; otherwise only that resource
        // is removed from the share it sits in.
        if (CloudDiskFileUtils.hasShareInvite(target)) {
            removeShareRecord(target);
        } else {
            deleteSharedByOwner(target);
        }
    }

    /**
     * 结束文件自身的分享
     */
    private void removeShareRecord(final CloudDiskFile1 target) {
        try {
            // Without share info the share id stays empty, and the request is still sent.
            String shareId = "";
            if (target.getShareInfo() != null) {
                shareId = target.getShareInfo().getRw().getShareid();
            }

            String url = CLOUD_BASE_URL;
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            NetworkManager.getInstance()
                    .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            return parseBaseResponse(json);
                        }
                    })
                    .setBaseUrl(url)
                    .create(CloudDiskApi.class)
                    .cancelShares(puid, shareId, token)
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFromList(target);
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

    /**
     * 从所在的分享中删除文件
     */
    private void deleteSharedByOwner(final CloudDiskFile1 target) {
        try {
            // Inside a folder with share info, that folder's share id is used; otherwise the
            // entry's own share id is used.
            String shareId = "";
            if (folder != null && folder.getShareInfo() != null) {
                shareId = folder.getShareInfo().getRw().getShareid();
            } else {
                shareId = target.getShareInfo().getRw().getShareid();
            }
            String url = CLOUD_BASE_URL;
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            String resId = target.getResid();
            NetworkManager.getInstance()
                    .setResponseParser(new ResponseBodyParser<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse parse(ResponseBody responseBody) throws IOException {
                            String json = responseBody.string();
                            return parseBaseResponse(json);
                        }
                    })
                    .setBaseUrl(url)
                    .create(CloudDiskApi.class)
                    .deleteShareResources(puid, shareId, resId, token)
                    .observe(this, new Observer<ApiResponse<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<CloudBaseResponse> response) {
                            if (response.isLoading()) {
                                loadingView.setVisibility(View.GONE);
                            } else if (response.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                if (response.data != null && response.data.getResult()) {
                                    removeFromList(target);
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

    private void openDetails(CloudDiskFile1 cloudDiskFile) {
        // Marks the details screen with a from flag when the file sits in a shared folder.
        Intent intent = new Intent(getContext(), CloudDetailsActivity.class);
        if (CloudDiskFileUtils.isShareFolder(folder)) {
            intent.putExtra("from", 13108);
        }
        intent.putExtra("cloudFile", cloudDiskFile);
        intent.putExtra("token", token);
        startActivity(intent);
    }

    private void openEditor(CloudDiskFile1 file, int mode, int requestCode) {
        // The edited item takes over the folder's share info before it is sent. At the root,
        // folder is null and the editor receives no folder.
        Intent intent = new Intent(getContext(), CloudEditActivity.class);
        intent.putExtra("folder", folder);
        intent.putExtra("token", token);
        //文件夹继承其父目录的分享信息
        if (file != null) {
            if (folder != null) {
                file.setShareInfo(folder.getShareInfo());
            }
        }
        intent.putExtra("editItem", file);
        intent.putExtra(EXTRA_YUN_PAN_TYPE,yunPanType);
        intent.putExtra("mode", mode);
        startActivityForResult(intent, requestCode);
    }

    private void openFolder(CloudDiskFile1 folder) {
        // Opens a folder in its own CloudFileListActivity in normal mode (comeFrom 0), carrying
        // the selection and limits; a selection confirmed there returns as REQUEST_FILE_LIST. Used
        // from search results and from parent links.
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        //文件夹继承其父目录的分享信息
        if (this.folder != null) {
            folder.setShareInfo(this.folder.getShareInfo());
        }
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", 0);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putParcelableArrayList("selectList", (ArrayList<CloudDiskFile1>) ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles());
        bundle.putInt(EXTRA_YUN_PAN_TYPE,yunPanType);
        bundle.putBoolean(EXTRA_SUPER_ADMIN,superAdmin);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports); //需要把要求类型带入到子目录页面去
        Intent intent = new Intent(getContext(), CloudFileListActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_FILE_LIST);
    }

    private void openFolderInPage(CloudDiskFile1 folder) {
        // Pushes a new CloudFragment for the folder onto the parent hub, keeping the current mode
        // and limits. The selection stays in the hub, so it is not put in the bundle.
        Bundle bundle = new Bundle();
        if (this.folder != null) {
            folder.setShareInfo(this.folder.getShareInfo());
        }
        bundle.putParcelable("folder", folder);
        bundle.putInt("editMode", editMode);
        bundle.putInt("comeFrom", comeFrom);
        bundle.putString("token", token);
        bundle.putInt("maxSelect", maxSelect);
        bundle.putInt("folderEnable", folderEnable);
        bundle.putInt("titleClickAble", titleClickable);
        bundle.putInt(EXTRA_YUN_PAN_TYPE,yunPanType);
        bundle.putBoolean(EXTRA_SUPER_ADMIN,superAdmin);
        bundle.putStringArrayList("supports", (ArrayList<String>) supports); //需要把要求类型带入到子目录页面去
        CloudFragment fragment = new CloudFragment();
        fragment.setArguments(bundle);
        getParentHub().addFragment(fragment, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code maps to one flow. Results that add entries insert them locally, while
        // a web upload reloads the whole list.
        if (requestCode == REQUEST_CREATE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                CloudDiskFile1 folder = data.getParcelableExtra("editItem");
                insertFileFirst(folder);
            }
        } else if (requestCode == REQUEST_FILE_MANAGER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> list = data.getParcelableArrayListExtra("data");
                if (list == null) {
                    return;
                }
                addFiles(list);
            }
        } else if (requestCode == REQUEST_WEB_UPLOAD) {
            // Reloads the first page whatever the result code.
            loadData(true);
        } else if (requestCode == BATCH_EDIT_REQUEST || requestCode == REQUEST_MOVE) {
            // RESULT_OK needs no action here. With RESULT_CANCELED and data, the returned list
            // replaces files, except in search mode.
            if (resultCode == Activity.RESULT_OK) {
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                if (comeFrom == SEARCH_MODE) {
                    return;
                }
                ArrayList<CloudDiskFile1> editList = data.getParcelableArrayListExtra("list");
                if (editList == null) {
                    return;
                }
                files.clear();
                files.addAll(editList);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A selection confirmed in search is passed straight up, and this activity closes
                // too.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_DOCUMENTS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> list = data.getParcelableArrayListExtra("data");
                if (list == null) {
                    return;
                }
                addFiles(list);
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
                final List<ImportFileInfo> fileInfos = new ArrayList<>();
                for (ImageItem item : images) {
                    fileInfos.add(new ImportFileInfo(item.getImagePath()));
                }

                // Opens the upload list 200 ms later rather than at once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openUploadList(fileInfos);
                    }
                }, 200);

            }
        } else if (requestCode == REQUEST_UPLOAD_LIST) { //上传完成
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<CloudDiskFile1> uploadList = data.getParcelableArrayListExtra("data");
                addFiles(uploadList);
            }
        } else if (requestCode == REQUEST_PICK_FILE) { //文件管理器返回
            if (resultCode == Activity.RESULT_OK) {
                loadFileFromUri(data.getData());
            }
        } else if (requestCode == REQUEST_PICK_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                String videoPath = data.getStringExtra("video_uri");
                final List<ImportFileInfo> fileInfos = new ArrayList<>();
                fileInfos.add(new ImportFileInfo(videoPath));
                openUploadList(fileInfos);
            }
        } else if (requestCode == REQUEST_SELECT_FILES) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // In select mode, a confirmed category selection is passed up and the activity
                // closes.
                if (editMode == 1) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                // A cancelled category screen still returns its selection, which replaces the
                // parent's, so changes made there are kept.
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    ArrayList<CloudDiskFile1> list = bundle.getParcelableArrayList("selectedCloudList");
                    ((CloudDiskSelectFragment) getParentHub()).setSelectedFiles(list);
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_FOLDER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                saveToFolder((CloudDiskFile1) data.getParcelableExtra("folder"));
            }
        } else if (requestCode == REQUEST_FILE_LIST) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (editMode == 1) {
                    getActivity().setResult(Activity.RESULT_OK, data);
                    getActivity().finish();
                }
            }
        }
    }

    private void loadFileFromUri(Uri uri) {
        // Reads the file path from the _data column of the content Uri. A null cursor does
        // nothing; a missing column closes the cursor and returns; an empty cursor passes an empty
        // path on to the upload list.
        Cursor cursor = getContext().getContentResolver().query(uri, null,
                null, null, null);
        if (cursor != null) {
            String filePath;
            if (cursor.moveToFirst()) {
                try {
                    filePath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                } catch (Exception e) {
                    cursor.close();
                    return;
                }
            } else {
                filePath = "";
            }
            cursor.close();
            List<ImportFileInfo> fileLists = new ArrayList<>();
            fileLists.add(new ImportFileInfo(filePath));
            openUploadList(fileLists);
        }
    }

    private void openUploadList(List<ImportFileInfo> fileList) {
        // The list is copied into an ArrayList so it can go into the bundle as Serializable.
        // Folder targets follow the same rules as openDocumentList, and the uploaded entries
        // return as REQUEST_UPLOAD_LIST.
        Intent intent = new Intent(getContext(), UploadListActivity.class);
        ArrayList<ImportFileInfo> fileInfos = new ArrayList<>();
        fileInfos.addAll(fileList);
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectFile", fileInfos);
        bundle.putInt(EXTRA_YUN_PAN_TYPE,yunPanType);
        if (folder != null) { //上传文件到指定文件夹
            if (folder.getShareInfo() != null) {
                intent.putExtra("mode", 3);
                intent.putExtra("shareId", folder.getShareInfo().getShareid());
                intent.putExtra("folderId", folder.getResid());
            } else {
                intent.putExtra("mode", 0);
                intent.putExtra("folderId", folder.getResid());
            }
        } else {
            bundle.putInt("mode", 0);
            bundle.putString("folderId", rootFolder != null ? rootFolder.getResid() : "0");
        }
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_UPLOAD_LIST);
    }

    /**
     * 在文件夹之后插入新文件
     */
    private void addFiles(ArrayList<CloudDiskFile1> list) {
        // New uploads go after the folders at the top of the list; when findInsertIndex returns
        // -1, nothing is added.
        int insertIndex = findInsertIndex();
        if (insertIndex == -1) {
            return;
        }
        files.addAll(insertIndex, list);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    private void insertFileFirst(CloudDiskFile1 file) {
        // New folders go at index 0, before everything else.
        files.add(0, file);
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * 修改文件名
     */
    private void renameLocal(CloudDiskFile1 target) {
        // Renames the first entry with the same resid; other entries and the order stay unchanged.
        for (CloudDiskFile1 ele : files) {
            if (StringUtils.isEqual(target.getResid(), ele.getResid())) {
                ele.setName(target.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Callbacks from the adapter rows. A long press opens batch edit only on the personal disk in
     * browse mode, outside search mode, share mode and shared folders. A parent link opens that
     * folder in a new activity, and the check state comes from the parent's selection.
     */
    private CloudDiskListAdapter.ItemActionListener itemActionListener = new CloudDiskListAdapter.ItemActionListener() {
        @Override
        public void onItemLongClick(CloudDiskFile1 file) {
            if (!isPersonalCloud() || editMode != 0) {
                return;
            }
            if (comeFrom == SHARE_MODE || comeFrom == SEARCH_MODE) { //分享页面和搜索界面不能编辑
                return;
            }
            if (CloudDiskFileUtils.isShareFolder(folder)) {
                return;
            }
            openBatchEdit();
        }

        @Override
        public void onParentClick(CloudDiskFile1 file) {
            openFolder(file);
        }

        @Override
        public boolean isItemChecked(CloudDiskFile1 folder) {
            return isSelected(folder);
        }

        @Override
        public void onItemChecked(boolean isCheck, CloudDiskFile1 folder) {
            // Example with maxSelect 10: with nine selected, the tenth is added; with ten
            // selected, the limit toast shows and the check is rejected. The adapter is refreshed
            // to undo the checkbox, but not during a layout pass, when RecyclerView rejects change
            // notifications.
            if (isCheck) {
                if (((CloudDiskSelectFragment) getParentHub()).getSelectedFiles().size() >= maxSelect) {
                    ToastUtils2.showTip(getContext(), "最多只能选择" + maxSelect + "个文件哦");
                    if (!recyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
                ((CloudDiskSelectFragment) getParentHub()).addFile(folder);
            } else {
                removeSelected(folder);
            }
            updateToolbar();
        }
    };

    /**
     * 查找新元素的插入位置
     */
    public int findInsertIndex() {
        // Returns where uploads are inserted: the index of the first file row, after a leading
        // block of folders. Example: folder, folder, file gives 2; only folders, fewer than ten,
        // gives 0 because no file sets fileStart; an empty list gives 0. If the last leading
        // folder sits at index 9, the result is -1.
        int folderEnd = 0; //最后的文件夹下标
        int fileStart = 0; //第一个文件下标
        if (files.isEmpty()) {
            return 0;
        }

        for (CloudDiskFile1 file : files) {
            if (!file.isIsfile()) {
                folderEnd = files.indexOf(file);
            }

            if (file.isIsfile()) {
                fileStart = files.indexOf(file);
                break;
            }
        }
        int nextIndex = ++folderEnd;
        //已经不能在新增了
        if (nextIndex == 10) {
            return -1;
        }
        return fileStart;
    }

    public void loadKeywordResults(String keyword) {
        // A new keyword restarts at page 1. The adapter receives the keyword even when it is
        // empty, but an empty keyword sends no request and leaves the list as it is. The old
        // loader is destroyed so that the new URL is used.
        if (!StringUtils.isEqual(this.keyword, keyword)) {
            searchPage = 1;
        }
        this.keyword = keyword;
        adapter.setSearchMode(comeFrom);
        adapter.setKeyword(this.keyword);
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        int currentPage = searchPage;
        if (currentPage == 1) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        getLoaderManager().destroyLoader(LOADER_SEARCH);
        Bundle bundle = new Bundle();
        String url;
        if (isPersonalCloud()) {
            url = ApiUrls.getPersonalSearchUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    keyword, PAGE_SIZE, token, currentPage);
        } else {
            url = ApiUrls.getUnitSearchUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    keyword, PAGE_SIZE, token, currentPage);
        }
        bundle.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_SEARCH, bundle, new CloudLoaderCallbacks());
    }

    private void handleKeyword(String parentId, boolean isFile) {
    }

    private void showError(Result result) {
        // Shows the server message that parseResultStatus stored; used for the save result.
        ToastUtils2.showText(getContext(), result.getMessage());
    }

    private void handleFileListResult(Result result) {
        // Applies one page from the shared-folder loader with its own sharePage counter: page 1
        // replaces the list, a full page of PAGE_SIZE advances the counter, and entries already
        // shown are dropped.
        if (result.getStatus() == 1) {
            List<CloudDiskFile1> list = (List<CloudDiskFile1>) result.getData();
            if (sharePage == 1) {
                files.clear();
            }
            if (list.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                sharePage = sharePage + 1;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            filterDuplicates(list); //过滤重复文件夹
            files.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyState();
            updateToolbar();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void handleShareResult(Result result) {
        // In select mode, the new share is attached to each selected folder and the selection is
        // returned; the selected list must be an ArrayList for the cast. In browse mode, the share
        // is attached to the current folder, which is then forwarded.
        if (result.getStatus() == 1) {
            FolderShare folderShare = (FolderShare) result.getData();
            if (editMode == 1) {
                List<CloudDiskFile1> selectedList = getSelectedList();
                //更新选择的分享信息
                for (CloudDiskFile1 file : selectedList) {
                    if (!file.isIsfile()) {
                        file.setShareInfo(folderShare);
                    }
                }
                finishWithSelection((ArrayList<CloudDiskFile1>) selectedList);
            } else {
                if (folder != null) {
                    folder.setShareInfo(folderShare);
                }
                forwardFile(folder);
            }
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    private void forwardFile(CloudDiskFile1 file) {
        // Forwards the file, with its share info, through the forwarding screen as the current
        // user.
        SourceData data = new SourceData();
        data.setSourceType(38);
        data.setCloudDiskFile(file);
        data.setUser(AccountManager.getInstance().getCurrentAccount());
        ForwardHelper2.startForward(getContext(), data);
    }


    private void removeFromList(CloudDiskFile1 target) {
        // Removes the first entry with the target's resid, then refreshes the empty state and the
        // toolbar even when nothing matched.
        Iterator<CloudDiskFile1> iterator = files.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 ele = iterator.next();
            if (StringUtils.isEqual(target.getResid(), ele.getResid())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
        updateEmptyState();
    }

    private void handleSearchResult(Result result) {
        // Applies one page of search results with searchPage, in the same way handleFileListResult
        // applies share pages.
        if (result.getStatus() == 1) {
            List<CloudDiskFile1> list = (List<CloudDiskFile1>) result.getData();
            if (searchPage == 1) {
                files.clear();
            }
            if (list.size() < PAGE_SIZE) {
                recyclerView.loadMoreFinish(false, false);
                loadMoreFooter.loadMoreFinish(false, false);
            } else {
                searchPage = searchPage + 1;
                recyclerView.loadMoreFinish(false, true);
                loadMoreFooter.loadMoreFinish(false, true);
            }
            filterDuplicates(list);
            files.addAll(list);
            adapter.notifyDataSetChanged();
            updateEmptyState();
        } else {
            ToastUtils2.showText(getContext(), result.getMessage());
        }
    }

    /**
     * 过滤重复文件夹
     */
    private void filterDuplicates(List<CloudDiskFile1> list) {
        // Changes the incoming page in place. Folders inherit the current folder's share info, and
        // any item whose resid is already in files is removed. Example: with a and b in files and
        // b and c incoming, only c is left to append.
        Iterator<CloudDiskFile1> iterator = list.iterator();
        while (iterator.hasNext()) {
            CloudDiskFile1 ele = iterator.next();
            if (!ele.isIsfile()) {
                //塞入分享信息
                if (folder != null) {
                    ele.setShareInfo(folder.getShareInfo());
                }
            }
            for (CloudDiskFile1 file : files) {
                if (StringUtils.isEqual(file.getResid(), ele.getResid())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void createRootFolder(String folderId) {
        // Root folder object for the current disk; a blank curDir falls back to the id "0".
        rootFolder = new CloudDiskFile1();
        rootFolder.setName(getString(R.string.comment_root_folder));
        String resId = folderId;
        if (StringUtils.isBlank(resId)) {
            resId = "0";
        }
        rootFolder.setResid(resId);
    }

    private void updateEmptyState() {
        // Refreshes the footer and the toolbar first, then shows either the list or an empty hint.
        // Select mode shows noFileTipView; browse mode shows the empty view with text for search,
        // share or plain lists. The search bar rule is the same in both cases: hidden in search
        // mode, share mode and shared folders.
        checkLoadMore();
        updateToolbar();
        if (files != null && !files.isEmpty()) {
            noFileTipView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            if (comeFrom == SEARCH_MODE || comeFrom == SHARE_MODE) {
                searchBar.hide();
            } else if (CloudDiskFileUtils.isShareFolder(folder)) {
                searchBar.hide();
            } else {
                searchBar.show();
            }
        } else {
            if (comeFrom == SEARCH_MODE || comeFrom == SHARE_MODE) {
                searchBar.hide();
            } else if (CloudDiskFileUtils.isShareFolder(folder)) {
                searchBar.hide();
            } else {
                searchBar.show();
            }

            if (editMode == 1) {
                noFileTipView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (comeFrom == SEARCH_MODE) {
                    emptyTextView.setText(R.string.search_none);
                } else if (comeFrom == SHARE_MODE) {
                    emptyTextView.setText(R.string.no_share_file_tip);
                } else {
                    emptyTextView.setText(R.string.no_cloud_file_tip);
                }
            }
        }
    }

    private void parseResultStatus(Result result) {
        // Maps the JSON result flag to status 1 or 0 and copies msg. Empty raw data or bad JSON
        // leave the result as it came.
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String message = object.optString("msg");
            if (success) {
                result.setStatus(1);
                result.setMessage(message);
            } else {
                result.setMessage(message);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseShareFolderResult(Result result) {
        // On success, stores the data object as a FolderShare for handleShareResult; on failure,
        // only the message and status 0 are set.
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String message = object.optString("msg");
            if (success) {
                result.setStatus(1);
                JSONObject data = object.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                FolderShare folderShare = gson.fromJson(data.toString(), FolderShare.class);
                result.setData(folderShare);
            } else {
                result.setMessage(message);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseSearchResult(Context context, Result result) {
        // Parses search results into CloudDiskFile1 entries, with parentPath and parent set as in
        // the NetworkManager lists. A successful response without a data array leaves the result's
        // status untouched; a failure sets an empty list with status 0.
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) {
            return;
        }

        try {
            List<CloudDiskFile1> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            if (success) {
                JSONArray array = object.optJSONArray("data");
                if (array != null) {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<CloudDiskFile1>>() {
                    }.getType();
                    List<CloudDiskFile1> data = gson.fromJson(array.toString(), type);
                    for (CloudDiskFile1 ele : data) {
                        JSONObject object1 = new JSONObject();
                        object1.put("objectId", ele.getObjectId());
                        if (folder == null) {
                            ele.setParentPath(object1.toString());
                            ele.setParent(rootFolder);
                        } else {
                            ele.setParentPath(object1.toString());
                            ele.setParent(folder);
                        }
                    }
                    list.addAll(data);
                    result.setData(list);
                    result.setStatus(1);
                }
            } else {
                result.setData(list);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void parseListResult(Context context, Result result) {
        // Parses shared-folder pages in the same way, and also builds the root folder from curDir
        // when no folder is shown. On failure, the message is kept for the toast in
        // handleFileListResult.
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) {
            return;
        }

        try {
            List<CloudDiskFile1> list = new ArrayList<>();
            JSONObject object = new JSONObject(json);
            boolean success = object.optBoolean("result");
            String msg = object.optString("msg");
            //解析出当前目录的id
            if (success) {
                JSONArray array = object.optJSONArray("data");
                String curDir = object.optString("curDir");
                if (folder == null) {
                    createRootFolder(curDir);
                }
                if (array != null) {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<CloudDiskFile1>>() {
                    }.getType();
                    List<CloudDiskFile1> data = gson.fromJson(array.toString(), type);
                    for (CloudDiskFile1 ele : data) {
                        JSONObject object1 = new JSONObject();
                        object1.put("objectId", ele.getObjectId());
                        if (folder == null) {
                            ele.setParentPath(object1.toString());
                            ele.setParent(rootFolder);
                        } else {
                            ele.setParentPath(object1.toString());
                            ele.setParent(folder);
                        }
                    }
                    list.addAll(data);
                    result.setData(list);
                    result.setStatus(1);
                }
            } else {
                result.setData(list);
                result.setMessage(msg);
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A title tap shows the invite dialog when the folder has an invite, and otherwise the
            // category menu. The search bar opens search, and the reload view restarts from page
            // 1.
            int viewId = v.getId();
            if (viewId == R.id.reload_view) {
                reload();
            } else if (v == toolbar.getTitleView()) {
                if (CloudDiskFileUtils.hasShareInvite(folder)) {
                    showInviteDialog();
                }else{
                    showCategoryMenu();
                }
            } else if (v.equals(searchBar)) {
                openSearch();
            } else if (viewId == R.id.iv_qr_code) {
                showInviteDialog();
            }
        }
    };

    public void updateToolbar() {
        // In browse mode, the share action shows only in personal folders that are not empty, have
        // no invite and are not shared folders; an invited folder shows a QR icon on the title
        // instead. Outside share mode, the add action is a plus sign. In share mode, the second
        // action becomes the share icon and the first a save-all button, hidden when the list is
        // empty or the user owns the share. Select mode hides the first action and shows OK with
        // the selection count.
        if (editMode == 0) {
            if (folder == null) {
                toolbar.getRightAction().setVisibility(View.GONE);
            } else {
                if (CloudDiskFileUtils.hasShareInvite(folder)) { //当前目录被分享
                    toolbar.getRightAction().setVisibility(View.GONE);
                    //二维码邀请
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_class_mamager_qrcode, 0, 0, 0);
                    toolbar.getTitleView().setOnClickListener(clickListener);
                } else {
                    toolbar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    toolbar.getTitleView().setOnClickListener(null);
                    if (CloudDiskFileUtils.isShareFolder(folder)) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        if (files == null || files.isEmpty()) {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        } else {
                            if (isPersonalCloud()) {
                                toolbar.getRightAction().setVisibility(View.VISIBLE);
                            } else {
                                toolbar.getRightAction().setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
            if (comeFrom != SHARE_MODE) {
                toolbar.getRightAction2().setActionIcon(toolbar.getIconPlus());
                toolbar.getRightAction2().setVisibility(View.VISIBLE);
                toolbar.setOnActionClickListener(toolbarListener);
            } else {
                if (comeFrom == SHARE_MODE) {
                    toolbar.getRightAction2().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
                    toolbar.getRightAction2().setVisibility(View.VISIBLE);
                    toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    toolbar.getRightAction().setText("全部保存");
                    toolbar.getRightAction().setTextSize(10);
                    toolbar.getRightAction().setTextColor(Color.parseColor("#0099FF"));
                    toolbar.getRightAction().setBackgroundResource(R.drawable.blue_btn_border_top5_left5);
                    toolbar.getRightAction().setVisibility(View.VISIBLE);
                    if (files == null || files.isEmpty()) {
                        toolbar.getRightAction().setVisibility(View.GONE);
                    } else {
                        //当前用户是分享的所有者, 隐藏全部保存功能
                        if (folder.getShareInfo() != null
                                && StringUtils.isEqual(folder.getShareInfo().getOwner(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                            toolbar.getRightAction().setVisibility(View.GONE);
                        } else {
                            toolbar.getRightAction().setVisibility(View.VISIBLE);
                        }
                    }
                    toolbar.setOnActionClickListener(toolbarListener);
                }
            }
        } else { //选文件模式
            toolbar.getRightAction().setVisibility(View.GONE);
            toolbar.getRightAction2().setVisibility(View.VISIBLE);
            // getString and getResources need an attached fragment, so the label is updated only
            // while the fragment is added.
            if (isAdded()) {
                if (!((CloudDiskSelectFragment) getParentHub()).getSelectedFiles().isEmpty()) {
                    toolbar.getRightAction2().setText((getString(R.string.comment_ok) + "(" + ((CloudDiskSelectFragment) getParentHub()).getSelectedFiles().size() + ")"));
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.blue_0099ff));
                } else {
                    toolbar.getRightAction2().setText(getString(R.string.comment_ok));
                    toolbar.getRightAction2().setTextColor(getResources().getColor(R.color.normal_gray));
                }
                toolbar.setOnActionClickListener(toolbarListener);
            }
        }
    }

    private CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(View view) {
            // The two right actions swap roles in share mode. Normally the second one is add or OK
            // and the first one shares; in share mode the second one shares and the first one
            // saves everything.
            if (view == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            } else if (view == toolbar.getRightAction2()) {
                if (comeFrom != SHARE_MODE) {
                    handleRightAction();
                } else {
                    handleShareAction();
                }
            } else if (view == toolbar.getRightAction()) {
                if (comeFrom != SHARE_MODE) {
                    handleShareAction();
                } else {
                    handleRightAction();
                }
            }
        }
    };

    @Subscribe
    public void refreshCloudList(CloudSelection selection) {
        // Every CloudSelection reloads page 1 in each registered instance, so all stacked folder
        // fragments refresh together.
        loadData(true);
    }

    @Subscribe
    public void refreshEditFile(CloudSelection selection) {
        // Receives the same events as refreshCloudList; when an event carries a file, the file's
        // new name is also applied locally.
        CloudDiskFile1 file = selection.getFile();
        if (file != null) {
            renameLocal(file);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the bus; resetting page affects only this instance's counter.
        super.onDestroy();
        page = 1;
        EventBus.getDefault().unregister(this);
    }

    private OnItemMenuClickListener swipeItemListener = new OnItemMenuClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition) {
            // The button position must match the order that swipeMenuCreator used for the row. In
            // a shared context, 0 edits and 1 deletes; at the root, a non-personal shared entry
            // deletes on any button; elsewhere, 0 moves, 1 renames and 2 deletes. isFastClick
            // drops repeated taps.
            if (CommonUtils.isFastClick()) {
                return;
            }
            CloudDiskFile1 file = adapter.getItem(adapterPosition);
            int position = menuBridge.getPosition();
            if (CloudDiskFileUtils.isShareFolder(folder) || CloudDiskFileUtils.isShareFolder(file)) { //当前为分享目录
                if (folder == null) {
                    if (CloudDiskFileUtils.isPersonalShare(file)) {
                        if (position == 0) {
                            editFile(file);
                            menuBridge.closeMenu();
                        } else if (position == 1) {
                            confirmDelete(file);
                            menuBridge.closeMenu();
                        }
                    } else {
                        confirmDelete(file);
                        menuBridge.closeMenu();
                    }
                } else {
                    if (position == 0) {
                        editFile(file);
                        menuBridge.closeMenu();
                    } else if (position == 1) {
                        confirmDelete(file);
                        menuBridge.closeMenu();
                    }
                }
            } else {
                if (position == 0) {
                    moveFile(file);
                    menuBridge.closeMenu();
                } else if (position == 1) {
                    editFile(file);
                    menuBridge.closeMenu();
                } else if (position == 2) {
                    confirmDelete(file);
                    menuBridge.closeMenu();
                }
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Builds the buttons according to the row's view type. Some types get three buttons
            // (move, rename or modify, delete), some get two (rename or modify, delete), and one
            // gets only delete; any other view type gets no menu.
            int viewType = adapter.getItemViewType(position);
            if (viewType == 0 || viewType == 1) {
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                        getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else if (viewType == 4) {
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify),
                        getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else if (viewType == 5 || viewType == 10) {
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_rename),
                        getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else if (viewType == 8) {
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_move),
                        getResources().getColor(R.color.common_move)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_modify),
                        getResources().getColor(R.color.common_edit)));
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            } else if (viewType == 6) {
                rightMenu.addMenuItem(buildMenuItem(getString(R.string.common_delete),
                        getResources().getColor(R.color.common_delete)));
            }
        }
    };

    /**
     * DataLoader calls this with the loader id so that the raw data is turned into Result fields
     * before onLoadFinished. LOADER_EXTRA shares the list parser with the shared-folder loader.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_SEARCH:
                    parseSearchResult(context, result);
                    break;
                case LOADER_EXTRA:
                case LOADER_SHARE_FOLDER:
                    parseListResult(context, result);
                    break;
                case LOADER_SHARE_LINK:
                    parseShareFolderResult(result);
                    break;
                case LOADER_SAVE:
                    parseResultStatus(result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One callback class serves every loader id; only the save loader needs the multipart entity
     * passed in through the constructor.
     */
    private class CloudLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;
        private CloudDiskFile1 file;

        public CloudLoaderCallbacks(CloudDiskFile1 file) {
            this.file = file;
        }

        public CloudLoaderCallbacks() {
        }

        public CloudLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // Save requests send the multipart entity; the other requests are plain ones built
            // from the apiUrl in the bundle.
            DataLoader loader;
            switch (id) {
                case LOADER_SEARCH:
                case LOADER_EXTRA:
                case LOADER_SHARE_LINK:
                case LOADER_SHARE_FOLDER:
                    loader = new DataLoader(getContext(), bundle);
                    break;
                case LOADER_SAVE:
                    loader = new DataLoader(getContext(), bundle, entity);
                    break;
                default:
                    loader = null;
                    break;
            }
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleLoadResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Each loader is destroyed once its result is handled, so the next initLoader with
            // that id starts a new request rather than redelivering this result. The loading and
            // reload views are hidden before dispatching.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_SEARCH:
                    handleSearchResult(result);
                    break;
                case LOADER_EXTRA:
                    handleDocumentsResult(result);
                    break;
                case LOADER_SHARE_LINK:
                    handleShareResult(result);
                    break;
                case LOADER_SHARE_FOLDER:
                    handleFileListResult(result);
                    break;
                case LOADER_SAVE:
                    showError(result);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleDocumentsResult(Result result) {

    }

    /**
     * The parent calls this when the selection changes. In search mode, the hosting
     * CloudSearchActivity refreshes its own state, so this fragment must sit in that activity in
     * that mode.
     */
    private CloudDiskSelectFragment.SelectionListener reloadCallback = new CloudDiskSelectFragment.SelectionListener() {
        @Override
        public void onSelectionChanged() {
            if (comeFrom == SEARCH_MODE) {
                ((CloudSearchActivity)getActivity()).refreshSelectState();
            } else {
                updateToolbar();
            }
        }
    };

    // 默认暂空
    private String category;
    /**
     * Shared by buildMenuItem to measure button titles.
     */
    private Paint paint = new Paint();

    /**
     * The names are passed as the "type" extra to the category list and compared in showAddMenu.
     */
    enum Category {
        all,
        image,
        audio,
        video,
        doc,
        other
    }

    /**
     * 个人云盘和单位云盘
     */
    public enum CLOUD_TYPE {
        /**
         * Ordinals travel between screens as ints in yunPanType, so reordering these constants
         * changes the meaning of values already passed.
         */
        TYPE_PERSONAL_CLOUD,
        TYPE_UNIT_CLOUD
    }
}
