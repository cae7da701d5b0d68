/*
 * Shows another user's collected resources in a list, together with a praise counter, forward,
 * search and reward actions. onCreateView reads the uid, puid, name and talentData arguments. On a
 * fresh inflate it starts the praise-status loader, builds the views and adapter, and asks the
 * FolderManager singleton to load the user's resources. Both DataLoader requests share
 * ResultLoaderCallbacks and are told apart by loader id. onCompleteInBackground parses the raw
 * JSON into praiseCount and praised and sets the result status. onLoadFinished then destroys the
 * loader and routes the result to the matching UI handler. resourceList, filteredResources and
 * flowerDataList are shared between the repository listener, the flower loader and folder
 * navigation.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.BaseFragment;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.redpaper.ViewReward;
import com.elnoren.mobile.resource.AttStudyRoom;
import com.elnoren.mobile.resource.CollectionActions;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.flower.FlowerPetalBinder;
import com.elnoren.mobile.resource.flower.PetalRatioCalculator;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TMsgList;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友资源列表界面
 */
public class HisSubscriptionFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataLoader.OnCompleteListener {
    public static final String REFRESH_TALENT_ACTION = "com.elnoren.mobile.resource.ui.refresh.talent";

    /**
     * Loader ids tell the praise-status request and the praise toggle apart, because both go
     * through the same callbacks and the same background parser.
     */
    private static final int TALENT_LOADER_ID = 32818;
    private static final int PRAISE_LOADER_ID = 32819;
    /**
     * Request codes for the search screen and the reward web page.
     */
    private static final int SEARCH_REQUEST_CODE = 65376;
    private static final int REWARD_REQUEST_CODE = 16188;

    private Activity activity;
    private SwipeListView listView;
    /**
     * FolderManager singleton, assigned in initList; it holds the loaded resources and is cleared
     * in onDestroyView.
     */
    private FolderManager talentRepository;
    private ResourceListAdapter2 adapter;
    private View loadingView;
    private Button backButton;
    private Button subscribeAllButton;
    private TextView titleView;
    private ResourceOpener resourceOpener = new ResourceOpener();
    /**
     * Full copy of the loaded resources; batch collection and folder navigation use this list, not
     * the filtered one.
     */
    private List<Resource> resourceList;
    /**
     * Backing list of the adapter; it must be changed in place, because replacing the reference
     * would detach it from the adapter.
     */
    private List<Resource> filteredResources;
    /**
     * Flower data gathered asynchronously for the loaded resources, and later handed to
     * FolderShelfFragment.
     */
    private ArrayList<SubFlowerData> flowerDataList;
    private String talentUid = null;
    private String talentPuid = null;
    private String talentName = null;
    private TalentData talentData;
    private View praiseRow;
    private Button praiseButton;
    private Button forwardButton;
    private TextView praiseCountView;
    /**
     * Written by parseTalentJson during background parsing, then read on the UI thread by
     * handleTalentResult and handlePraiseResult.
     */
    private int praiseCount = 0;
    private boolean praised = false;
    private SearchBar searchBar;
    private RedPaperParam rewardParam;
    private ViewReward rewardView;
    private FlowerPetalBinder flowerDataLoader;
    /**
     * Host callback used to push FolderShelfFragment and passed to resourceOpener as its callback.
     */
    private BaseFragment.Callback parentHub;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        flowerDataLoader = new FlowerPetalBinder(activity);
        parentHub = FragmentScreenHost.of(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = getView();
        talentUid = getArguments().getString("uid");
        talentPuid = getArguments().getString("puid");
        talentName = getArguments().getString("name");
        talentData = getArguments().getParcelable("talentData");

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.subsription_data_other, container, false);
            // Order matters: initList calls listView.setAdapter, so initViews must run first.
            // initList assigns talentRepository, which loadTalentData then uses.
            startTalentLoader();
            initViews(inflater, rootView);
            initList();
            loadTalentData();
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void loadTalentData() {
        // Skips loading when both ids are empty; otherwise results arrive through the listener
        // registered in initList.
        if (StringUtils.isEmpty(talentUid) && StringUtils.isEmpty(talentPuid)) {
            return;
        }
        talentRepository.loadResources(talentUid, talentPuid, activity);
    }

    /**
     * Appends flower data for the given resources once they arrive; nothing happens for a null or
     * empty list. The isAdded check drops late results after the fragment has been detached, and
     * errors are ignored.
     */
    private void loadFlowerData(List<Resource> resList) {
        if (resList == null || resList.isEmpty()) return;

        if (flowerDataList == null) {
            flowerDataList = new ArrayList<>();
        }
        flowerDataLoader.loadSubFlowers(resList, new FlowerPetalBinder.FlowerDataCallback() {
            @Override
            public void onLoaded(List<SubFlowerData> flowers) {
                if (isAdded()) {
                    flowerDataList.addAll(flowers);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void startTalentLoader() {
        // A non-empty puid selects type 2 with puid as the id; otherwise uid is used with type 1.
        // Example: puid "p", uid "u" gives praiseStatusUrl("p", 2). Destroying the loader first
        // forces a fresh request instead of reusing an earlier loader's data.
        int searchType = 1;
        if (!StringUtils.isEmpty(talentPuid)) {
            searchType = 2;
        }
        getLoaderManager().destroyLoader(TALENT_LOADER_ID);
        Bundle args = new Bundle();
        String praiseStatusUrl = ApiUrls.praiseStatusUrl(searchType == 2 ? talentPuid : talentUid, searchType == 2 ? 2 : 1);
        args.putString("apiUrl", praiseStatusUrl);
        getLoaderManager().initLoader(TALENT_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    private void initViews(LayoutInflater inflater, View rootView) {
        // The reward view is built first because it is added as a list footer. Headers and footers
        // are all added here, before initList sets the adapter.
        initRewardView();
        listView = (SwipeListView) rootView.findViewById(R.id.listView);
        if (AppConfig.rewardEnabled) {
            rewardView.init();
            listView.addFooterView(rewardView);
        }
        listView.setFooterDividersEnabled(false);
        titleView = (TextView) rootView.findViewById(R.id.tvAppTitle);

        if (!StringUtils.isEmpty(talentName)) {
            String des = getString(R.string.common_show_title);
            String revalName = talentName;
            // The title joins the name with two string resources, and the blue span covers only
            // the name, from 0 to the name's length.
            final String finalResult = revalName + getActivity().getString(R.string.bookCollections_some) + des;
            final String uid = getArguments().getString("uid");
            final String puid = getArguments().getString("puid");

            final SpannableString spanString = new SpannableString(finalResult);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0066CC"));
            spanString.setSpan(span, 0, revalName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleView.setSingleLine(false);
            titleView.setText(spanString);
            // Runs once after the first layout: if the title wraps past one line, it is capped at
            // two lines with smaller text and an end ellipsis. The text is then set again, and the
            // listener removes itself.
            titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (titleView.getLineCount() > 1) {
                        titleView.setMaxLines(2);
                        titleView.setTextSize(16);
                        titleView.setEllipsize(TextUtils.TruncateAt.END);
                        titleView.setText(spanString);
                    }
                    titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            // Tapping the title opens that user's info page for the uid and puid from the
            // arguments.
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LoginInfoLauncher.start(getActivity(), uid, puid);
                }
            });
        } else {
            titleView.setText(getString(R.string.bookCollections_hisCollection) + getString(R.string.common_show_title));
        }
        loadingView = rootView.findViewById(R.id.pbWait);

        backButton = (Button) rootView.findViewById(R.id.btnMy);
        backButton.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.navigation_img_back), null, null, null);
        backButton.setOnClickListener(this);

        praiseRow = rootView.findViewById(R.id.rl_praise);
        praiseButton = (Button) rootView.findViewById(R.id.btnPraise);
        praiseButton.setOnClickListener(this);
        praiseCountView = (TextView) rootView.findViewById(R.id.tv_praise_count);

        forwardButton = (Button) rootView.findViewById(R.id.btnForward);
        forwardButton.setOnClickListener(this);

        subscribeAllButton = (Button) rootView.findViewById(R.id.btnSubscriAll);
        subscribeAllButton.setOnClickListener(this);
        if (isOwnProfile()) {
            subscribeAllButton.setVisibility(View.GONE);
        } else {
            subscribeAllButton.setVisibility(View.GONE);
        }

        // Two headers come before the data rows, a tip and the search bar. Item clicks therefore
        // resolve positions through getItemAtPosition and check the item type.
        TextView headView = (TextView) LayoutInflater.from(activity).inflate(
                R.layout.view_suject_num_tip, null);
        headView.setText(R.string.his_subscrip_data_gone);
        headView.setVisibility(View.VISIBLE);

        listView.addHeaderView(headView);

        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        listView.addHeaderView(searchBar);

        listView.setSwipeEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOpenLongClickMod(false);

        listView.setOnItemClickListener(this);
    }

    /**
     * Builds the reward request parameters. They are serialized to JSON and posted when the reward
     * view fires.
     */
    private void initRewardView() {
        rewardParam = new RedPaperParam();
        rewardParam.setAppid("1");
        rewardParam.setName(talentName);
        rewardParam.setDiscription(getString(R.string.subscrip_reward));
        rewardParam.setStype("6");
        rewardParam.setSid(talentUid);

        rewardView = new ViewReward(activity);
        rewardView.setRewardTarget(talentUid, talentPuid, 10, rewardParam);
        rewardView.setOnRewardListener(new ViewReward.RewardListener() {
            @Override
            public void onReward() {
                // Without a uid there is no reward target, so the tap is ignored.
                if (StringUtils.isEmpty(talentUid)) {
                    return;
                }
                try {
                    Intent toIntent = new Intent(activity, WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setTitle(getString(R.string.common_reward));

                    String url = ApiUrls.defaultUrl();
                    // Example: uid "U" produces "category=10&sid=U&inUid=U&res=" followed by the
                    // URL-encoded JSON of rewardParam. This is posted to the default URL inside
                    // the web viewer.
                    String postData = "category=%d&sid=%s&inUid=%s&res=%s";
                    postData = String.format(postData, 10, talentUid, talentUid,
                            URLEncoder.encode(GsonProvider.getGson().toJson(rewardParam), "UTF-8"));

                    params.setUrl(url);
                    params.setUseClientTool(1);
                    params.setPostData(postData);
                    toIntent.putExtra("webViewerParams", params);
                    startActivityForResult(toIntent, REWARD_REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * True when either the uid or the puid argument equals the current account's. The expression
     * "!a && !b ? false : true" reduces to a || b. Example: uid differs but puid matches, so the
     * result is true. With no arguments the result is false.
     */
    private boolean isOwnProfile() {
        if (getArguments() == null) {
            return false;
        }

        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        return !StringUtils.isEqual(uid, AccountManager.getInstance().getCurrentAccount().getUid()) &&
                !StringUtils.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid())
                ? false : true;
    }

    /**
     * Creates the lists and the adapter that shows filteredResources, then registers the
     * repository listener that fills them.
     */
    private void initList() {
        resourceList = new ArrayList<Resource>();
        filteredResources = new ArrayList<Resource>();
        flowerDataList = new ArrayList<>();
        resourceOpener.setCallback(parentHub);
        adapter = new ResourceListAdapter2(activity, filteredResources);
        adapter.setSelectable(true);
        adapter.setPermissionChecker(new ResourceListAdapter2.AdapterPermissionChecker() {
            @Override
            public boolean canOperate() {
                if (HisSubscriptionFragment.this.getArguments() == null) {
                    return false;
                }
                String uid = HisSubscriptionFragment.this.getArguments().getString("uid");
                String currentUid = AccountManager.getInstance().getCurrentAccount().getUid();
                if (currentUid.equals(uid)) {
                    return true;
                }
                return false;
            }
        });
        adapter.setPositionProvider(new ResourceListAdapter2.AdapterPositionProvider() {

            @Override
            public int countOf(long folderId) {
                return talentRepository.countResources(folderId);
            }
        });
        adapter.setShowFolderHeader(true);
        adapter.setItemListener(listItemListener);
        adapter.setPetalBinder(flowerDataLoader);
        listView.setAdapter(adapter);

        talentRepository = FolderManager.getInstance();
        talentRepository.setListener(new FolderManager.OnResourcesLoadedListener() {

            @Override
            public void onLoaded(TMsgList<Resource> msgList) {
                if (!isAdded()) {
                    return;
                }
                if (msgList.getResult() == 1) {
                    if (msgList.getMsg() != null && !msgList.getMsg().isEmpty()) {
                        resourceList.clear();
                        resourceList.addAll(talentRepository.getResources());
                        filteredResources.addAll(filterByCfid(-1, 0));
                        adapter.notifyDataSetChanged();
                        if (rewardView != null) rewardView.refresh();
                        loadFlowerData(resourceList);
                    }
                } else {
                    ToastUtils2.show(activity, msgList.getErrorMsg());
                }
                loadingView.setVisibility(View.GONE);
                if (subscribeAllButton != null && subscribeAllButton.getVisibility() == View.VISIBLE) {
                    subscribeAllButton.setClickable(true);
                }
            }

        });

    }

    /**
     * Returns, in their original order, the resources whose cfid equals any of the given values.
     * An empty argument list returns an empty list. Example: with (-1, 0), a resource with cfid 0
     * is kept and one with cfid 5 is dropped.
     */
    private ArrayList<Resource> filterByCfid(long... cfids) {
        boolean isFijt = false;
        ArrayList<Resource> newList = new ArrayList<Resource>();
        for (Resource resource : resourceList) {
            isFijt = false;
            for (int i = 0; i < cfids.length; i++) {
                if (resource.getCfid() == cfids[i]) {
                    isFijt = true;
                }
            }
            if (isFijt) {
                newList.add(resource);
            }
        }
        return newList;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any action is dispatched.
        if (CommonUtils.isFastClick()) {
            return;
        }

        if (v.equals(backButton)) {
            getActivity().onBackPressed();
        } else if (v == searchBar) {
            openSearch();
        } else if (v == subscribeAllButton) {
            batchProcessResources();
        } else if (v == praiseButton) {
            togglePraise();
        } else if (v == forwardButton) {
            forwardResource();
        }
    }

    private void forwardResource() {
        // Forwards the user's identity (uid, puid, name) as source type 22, not a single resource.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(22);

        if (getArguments() == null) {
            return;
        }

        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        AttStudyRoom attStudyRoom = new AttStudyRoom();
        attStudyRoom.setUid(uid);
        attStudyRoom.setpUid(puid);
        attStudyRoom.setUserName(talentName);

        sourceData.setAttStudyRoom(attStudyRoom);
        ForwardHelper2.forward(activity, sourceData);
    }

    private void togglePraise() {
        // Disables the button until handlePraiseResult re-enables it, so taps cannot overlap. The
        // current praised flag picks the cancel or add URL, and the id and type are chosen as in
        // startTalentLoader.
        if (getArguments() == null) {
            return;
        }

        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");

        int type = 1;
        if (!StringUtils.isEmpty(puid)) {
            type = 2;
        }

        praiseButton.setEnabled(false);
        getLoaderManager().destroyLoader(PRAISE_LOADER_ID);
        Bundle args = new Bundle();

        String togglePraise;
        if (praised) {
            togglePraise = ApiUrls.cancelPraiseUrl(type == 2 ? puid : uid, type == 2 ? 2 : 1);
        } else {
            togglePraise = ApiUrls.addPraiseUrl(type == 2 ? puid : uid, type == 2 ? 2 : 1);
        }
        args.putString("apiUrl", togglePraise);
        getLoaderManager().initLoader(PRAISE_LOADER_ID, args, new ResultLoaderCallbacks());
    }

    private void batchProcessResources() {
        // Collects every loaded resource, not only the filtered ones. The callbacks return early
        // once the activity is no longer available, so they never touch views after it has gone.
        if (activity instanceof FragmentActivity) {
            new CollectionActions()
                    .collectResources(getActivity(), resourceList,
                            new CollectionActions.CollectCallback() {
                                @Override
                                public void onStart() {
                                    if (isActivityUnavailable()) {
                                        return;
                                    }
                                    loadingView.setVisibility(View.VISIBLE);
                                    subscribeAllButton.setEnabled(false);
                                }

                                @Override
                                public void onFinished(int status, String message) {
                                    if (isActivityUnavailable()) {
                                        return;
                                    }
                                    adapter.notifyDataSetChanged();
                                    Log.d("all", "===============status:" + status + "/message:" + message);
                                    ToastUtils2.showMessage(activity, message);
                                    loadingView.setVisibility(View.GONE);
                                    subscribeAllButton.setEnabled(true);
                                }
                            });
        }
    }

    private void openSearch() {
        // The search screen is started from the host activity rather than the fragment, with the
        // uid and puid nested in an "args" bundle.
        if (getArguments() == null) {
            return;
        }

        String uid = getArguments().getString("uid");
        String puid = getArguments().getString("puid");
        Intent intent = new Intent(activity, SearchHisSubscripeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("puid", puid);
        intent.putExtra("args", bundle);
        intent.putExtra("isShowSearchButton", false);
        activity.startActivityForResult(intent, SEARCH_REQUEST_CODE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final Object item = parent.getItemAtPosition(position);
        if (!(item instanceof Resource)) {
            return;
        }

        final Resource resource = (Resource) item;
        // Resources with this cataid are opened as folders in a new FolderShelfFragment. It
        // receives the full resource list and the collected flower data, with operations turned
        // off. Any other resource first passes a rights check and is opened only if that check
        // succeeds.
        if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
            if (parentHub != null) {
                FolderShelfFragment fragment = new FolderShelfFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("folder", ResourceUtils2.toFolderInfo(resource));
                ArrayList<Resource> totalResource = new ArrayList<>();
                if (resourceList != null) {
                    totalResource.addAll(resourceList);
                }
                bundle.putParcelableArrayList("totalResource", totalResource);
                if (flowerDataList == null) {
                    flowerDataList = new ArrayList<>();
                }
                bundle.putParcelableArrayList("totalFlowerData", flowerDataList);
                bundle.putBoolean("isCanOperate", false);
                bundle.putBoolean("isHisSubscripe", true);
                bundle.putBoolean("isCurUser", isOwnProfile());
                fragment.setArguments(bundle);
                parentHub.addFragment(fragment);
            }
        } else {
            String rightsUrl = ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid());
            UrlLoader urlLoader = new UrlLoader(activity, getLoaderManager(), rightsUrl);
            urlLoader.setListener(new UrlLoader.LoadListener() {
                @Override
                public void onLoadStart() {
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadFinished2(boolean success) {
                    loadingView.setVisibility(View.GONE);
                    if (success) {
                        resourceOpener.openResource(getContext(), HisSubscriptionFragment.this, resource);
                    }
                }
            });
            urlLoader.load();
        }

    }

    /**
     * Returns the flower entries whose key matches a resource in the list, grouped in resource
     * order; several matches per resource are all kept. Returns null when no flower list exists.
     */
    private ArrayList<SubFlowerData> filterFlowerData(List<Resource> list) {
        if (flowerDataList == null)
            return null;
        ArrayList<SubFlowerData> resultList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            for (int k = 0; k < flowerDataList.size(); k++) {
                if (list.get(i).getKey().equals(flowerDataList.get(k).getKey())) {
                    resultList.add(flowerDataList.get(k));
                }
            }
        }
        return resultList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful search that reports "dataChange" only redraws the list; the data is not
        // reloaded.
        if (requestCode == SEARCH_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null && bundle.getBoolean("dataChange")) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (talentRepository != null) {
            talentRepository.clear();
        }
        PetalRatioCalculator.getInstance().clearSubItems();
    }

    /**
     * Runs on the UI thread after background parsing, routing by loader id.
     */
    private void dispatchLoaderResult(int loaderId, Result result) {
        switch (loaderId) {
            case TALENT_LOADER_ID:
                handleTalentResult(result);
                break;
            case PRAISE_LOADER_ID:
                handlePraiseResult(result);
                break;
        }
    }

    /**
     * praised still holds the state from before the toggle; on success it is flipped and the count
     * is adjusted by one. Display rule: a count of 0 or less hides the number, up to 9999 shows
     * it, and larger counts show "9999+" (example: 10000 shows "9999+"). talentData is updated so
     * its holder sees the new state. On failure only the message is shown.
     */
    private void handlePraiseResult(Result result) {
        praiseButton.setEnabled(true);
        String msg = result.getMessage();
        praiseRow.setVisibility(View.VISIBLE);
        if (result.getStatus() == 1) {
            if (praised) {
                --praiseCount;
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.group_unpraise), null, null,
                        null);
                praiseCountView.setVisibility(View.VISIBLE);
                if (praiseCount <= 0) {
                    praiseCountView.setVisibility(View.GONE);
                } else if (praiseCount <= 9999) {
                    praiseCountView.setText("" + praiseCount);
                } else {
                    praiseCountView.setText("9999+");
                }
                praised = false;
                if (talentData != null) {
                    talentData.setPraised(0);
                    talentData.setPraiseCnt(praiseCount);
                }
            } else {
                ++praiseCount;
                if (praiseCount > 0) {
                    praiseCountView.setVisibility(View.VISIBLE);
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.group_praised), null,
                            null, null);
                }
                if (praiseCount <= 9999) {
                    praiseCountView.setText("" + praiseCount);
                } else {
                    praiseCountView.setText("9999+");
                }
                praised = true;
                if (talentData != null) {
                    talentData.setPraised(1);
                    talentData.setPraiseCnt(praiseCount);
                }
            }
            ToastUtils2.show(activity, msg);
        } else {
            ToastUtils2.show(activity, msg);
        }
    }

    /**
     * Relies on praiseCount and praised set by parseTalentJson for this same result. A count of 0
     * or less hides the number and shows the unpraised icon whatever praised holds.
     */
    private void handleTalentResult(Result result) {
        if (result.getStatus() == 1) {
            // 尽量保证在加载完成之后才显示
            praiseRow.setVisibility(View.VISIBLE);
            forwardButton.setVisibility(View.VISIBLE);
            if (praiseCount > 0) {
                praiseCountView.setVisibility(View.VISIBLE);
                if (praised) {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.group_praised), null,
                            null, null);
                    if (praiseCount <= 9999) {
                        praiseCountView.setText("" + praiseCount);

                    } else {
                        praiseCountView.setText("9999+");
                    }
                } else {
                    praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                            activity.getResources().getDrawable(R.drawable.group_unpraise), null,
                            null, null);
                    if (praiseCount <= 9999) {
                        praiseCountView.setText("" + praiseCount);

                    } else {
                        praiseCountView.setText("9999+");
                    }
                }
            } else {
                praiseCountView.setVisibility(View.GONE);
                praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                        activity.getResources().getDrawable(R.drawable.group_unpraise), null, null,
                        null);
            }
        } else {
            ToastUtils2.show(activity, result.getMessage());
        }
    }

    @Override
    public void onCompleteInBackground(Context context, int loaderId, Result result) {
        if (StringUtils.isEmpty(result.getRawData())) {
            return;
        }
        switch (loaderId) {
            case TALENT_LOADER_ID:
                parseTalentJson(result);
                break;
            case PRAISE_LOADER_ID:
                parseResultStatus(context, loaderId, result);
                break;
        }
    }

    private void parseResultStatus(Context context, int loaderId, Result result) {
        DataParser.parseResultStatus(context, result);
    }

    /**
     * A "result" of 1 takes count and praised from "msg" and marks the status as 1. Otherwise the
     * status becomes 0 with "errorMsg" as the message. A JSON parse failure is printed, and the
     * status is left as it was.
     */
    private void parseTalentJson(Result result) {
        String json = result.getRawData();
        JSONObject jsonObj;
        try {
            jsonObj = NBSJSONObjectInstrumentation.init(json);
            if (jsonObj.optInt("result") == 1) {
                JSONObject msgObj = jsonObj.optJSONObject("msg");
                praiseCount = msgObj.optInt("count");
                praised = msgObj.optBoolean("praised");
                result.setStatus(1);
            } else {
                String errorMsg = jsonObj.optString("errorMsg");
                result.setMessage(errorMsg);
                result.setStatus(0);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rewardView != null) rewardView.resume();
    }

    /**
     * Only the collect action is handled. It requires a completed user name, then lets the user
     * choose a folder, and redraws the list on success so rows show the new state.
     */
    private ResourceListAdapter2.ResourceItemListener listItemListener = new ResourceListAdapter2.ResourceItemListener() {
        @Override
        public void onItemShare(int resource, Resource target) {
        }

        @Override
        public void onItemOpen(int resource, Resource target) {
        }

        @Override
        public void onSelectionChanged() {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onCollectClick(Resource resource) {
            if (!CompleteUserNameGuard.requireCompleteUserName(HisSubscriptionFragment.this.getContext(), false)) {
                return;
            }
            ResourceManager.getInstance().chooseFolderAndCollect(HisSubscriptionFragment.this.getActivity(), resource, new ResourceManager.CollectCallback() {
                @Override
                public void onSuccess(Context context, List<Resource> resources, boolean isSuccess, String message) {
                    HisSubscriptionFragment.this.adapter.notifyDataSetChanged();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(Context context, List<Resource> resources, boolean isSuccess, String message) {
                }
            });
        }

        @Override
        public void onItemSelected(Resource target) {
        }

        @Override
        public void onItemDelete(int resource, Resource target) {
        }

        @Override
        public void onItemAction(int resource, Resource target) {
        }

        @Override
        public void onBatchStart() {
        }
    };

    /**
     * Shared by both loaders. Each request builds a DataLoader from its "apiUrl" argument, with
     * this fragment as the background listener.
     */
    private class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            deliverResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader dataLoader = new DataLoader(activity, args);
            dataLoader.setOnCompleteListener(HisSubscriptionFragment.this);
            return dataLoader;
        }

        /**
         * Destroying the loader before dispatch makes each request one-shot, so the next
         * initLoader with the same id starts fresh. The id is read from the loader object and
         * stays valid after destroy.
         */
        public void deliverResult(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            dispatchLoaderResult(loader.getId(), result);
        }

    }
}
