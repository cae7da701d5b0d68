/*
 * Searches the user's subscribed resources, or the recent resources kept in the resource log when
 * the folderId argument is -65281. It matches a keyword set from outside against each resource's
 * title and owner text, ignoring case. onCreateView inflates the view once, binds the adapter to
 * displayedResources and loads allResources in the background; each load ends by calling
 * refreshSearch when a keyword is present. refreshSearch filters a copy of allResources on a
 * worker thread and posts the matches back through the handler. Swipe-menu actions on rows move,
 * delete or unsubscribe items and keep allResources and displayedResources in step, and
 * finishWithResult reports the changed flag to the host activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.main.ui.FolderShelfParentActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderTreeCache;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceSelector;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResultMessageTask;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own click listener for the back button and its own item-click listener for the
 * result list; swipe-menu actions go through itemListener instead.
 */
public class ResourceSearchFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Implemented by a host that wants to know which keyword led to a result being opened.
     */
    public interface KeywordCallback {
        /**
         * Called from onItemClick after a row is opened, with the keyword that is current at that
         * moment.
         */
        public void onKeywordSelected(String keyword);
    }

    /**
     * Optional; while it is null, opening a row notifies nobody.
     */
    private KeywordCallback callback;
    public void setCallback(KeywordCallback callback) {
        this.callback = callback;
    }

    /**
     * Matched in onClick by equals, which for a View compares identity.
     */
    private Button backButton;
    /** 外部传入的关键词,刷新该关键词的数据,然后进行匹配搜索 */
    private String keyword;

    /** 我的文件夹id */
    private long folderId;

    /** 当前activity */
    private Activity activity;
    /** 显示搜索到的资源列表 */
    private SwipeListView listView;
    /**
     * Shown when there is nothing to search or a search finds no match; only the two load methods
     * set its text.
     */
    private TextView tipView;
    /** listview对应的数据集adapter */
    private ResourceListAdapter2 adapter;
    /**
     * Handles the swipe-menu actions of the result rows; most actions close any opened row so a
     * row never stays swiped open after its action.
     */
    private ResourceListAdapter2.ResourceItemListener itemListener = new ResourceListAdapter2.ResourceItemListener() {

        @Override
        public void onSubscribeClick(Resource resource) {
            // If the user-name guard returns false, the subscription is not attempted at all.
            if (!CompleteUserNameGuard.requireCompleteUserName(getContext(), false)) {
                return;
            }
            // Only a successful collect gives feedback; a failure or a false success flag shows
            // nothing to the user.
            ResourceManager.getInstance().chooseFolderAndCollect(getActivity(), resource,
                    new ResourceManager.CollectCallback() {
                        @Override
                        public void onSuccess(Context context, List<Resource> resources, boolean success, String msg) {
                            if (success) {
                                ToastUtils2.show(activity, R.string.add_subscription_success);
                            }
                        }

                        @Override
                        public void onFailure(Context context, List<Resource> resources, boolean success, String msg) {
                        }

                        @Override
                        public void onStart() {
                        }
                    });
        }

        @Override
        public void onMoveClick(int position, Resource resource) {
            // The row is closed before the folder selector opens, so it is not left swiped open
            // behind the dialog.
            listView.closeOpenedItems();
            // Must be stored before moveToFolder, because the selector callbacks read this field
            // rather than a parameter.
            selectedResource = resource;
            moveToFolder(position);
        }

        @Override
        public void onEditFolderClick(int position, Resource resource) {
            listView.closeOpenedItems();
            // Only rows with the folder cataid can be edited; for any other row the click does
            // nothing beyond closing the menu. The cast requires Resource to implement Parcelable,
            // or it throws ClassCastException at runtime.
            if(StringUtils.isEqual(resource.getCataid(), "100000017")) {
                Intent intent = new Intent(activity, CreateFolderActivity.class);
                intent.putExtra("resFolder", (Parcelable) resource);
                startActivity(intent);
            }
        }

        @Override
        public void onRemoveClick(final int position, final Resource resource) {
            // -65281 marks entries loaded from the history log
            if (resource.getCfid() == -65281L) {
                // History entries are removed at once without confirmation, and only from the
                // local resource log; "single" chooses the one-entry branch of removeResource.
                removeResource("single", resource.getKey(), resource.getCataid());
                listView.closeOpenedItems();
            } else if (StringUtils.isEqual(resource.getCataid(), "100000017")) {
                // Folders get their own flow, which asks for confirmation only when the folder
                // still holds collected items.
                confirmDeleteFolder(position, resource);
            } else {
                ConfirmDialog d = new ConfirmDialog(activity);
                String message = getString(R.string.something_xuexitong_isremoveclloction, "(>\ufe4f<)");
                // For a resource with cataid 100000001 whose owner puid equals the current
                // account's puid, the prompt switches to the delete wording; deleteResource
                // repeats the same test to decide whether local files are removed.
                if (StringUtils.isEqual(resource.getCataid(), "100000001")
                        && ResourceUtils2.getOwnerPuid(resource.getContent()) != null && ResourceUtils2.getOwnerPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    message = getString(R.string.something_xuexitong_isdeleteclloction, "(>\ufe4f<)");
                }
                d.setMessage(message);
                // Cancelling only dismisses the dialog and closes the row; nothing is deleted.
                d.setNegativeButton(getString(R.string.something_xuexitong_cancle),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listView.closeOpenedItems();
                            }
                        });
                // Confirming closes the row first and then starts the delete through
                // ResourceManager.
                d.setPositiveButton(getString(R.string.something_xuexitong_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listView.closeOpenedItems();
                                deleteResource(position, resource);
                            }
                        });
                d.show();
            }
        }

        @Override
        public void onSharedClick() {
            // Builds a Resource that carries only the cataid SHAREDDATA_TAG and hands it to
            // ResourceOpener, then logs an analytics event.
            Resource resource = new Resource();
            resource.setCataid("SHAREDDATA_TAG");
            resourceHelper.openResource(getContext(),ResourceSearchFragment.this, resource);
            MobclickAgent.onEvent(activity, "getIntoSharedResource");
        }

        @Override
        public void onAddClick() {

        }

        @Override
        public void onRefreshClick() {

        }

        @Override
        public void onItemLongClick(int position, Resource resource) {
        }

        @Override
        public void onMenuClosed(Resource res) {
            // Any menu close closes every opened row, not just the one named by res.
            listView.closeOpenedItems();
        }
    };

    /** 显示在ListView中的数据集合 */
    private List<Resource> displayedResources;
    /**
     * The row currently being moved; written by onMoveClick and read by the selector callbacks
     * built in moveToFolder.
     */
    private Resource selectedResource;

    /** 当前文件夹对应的数据 */
    private List<Resource> allResources = new ArrayList<Resource>();

    /** 频道,播放,课程点击打开辅助类 */
    private ResourceOpener resourceHelper = new ResourceOpener();

    /**
     * Created with the Looper of the thread that builds the fragment; the worker threads in
     * loadHistory and refreshSearch post their view updates through it so those updates run on
     * that thread.
     */
    private Handler handler = new Handler();

    /** 是否改变了收藏记录 */
    private boolean changed;

    /**
     * Hidden in initViews.
     */
    private View waitView;

    /**
     * Supplies the collected-item count of a folder cfid from FolderTreeCache; confirmDeleteFolder
     * uses it to decide whether to warn before deleting.
     */
    ResourceListAdapter2.AdapterPositionProvider collectionCounter = new ResourceListAdapter2.AdapterPositionProvider() {
        @Override
        public int getCount(long cfid) {
            return FolderTreeCache.getInstance().getCount(cfid);
        }
    };

    /**
     * The bundle may carry a long "folderId"; -65281 selects history mode and any other value,
     * including a missing key, selects subscriptions.
     */
    public static Fragment newInstance(Bundle bundle) {
        ResourceSearchFragment f = new ResourceSearchFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the Context for dialogs, toasts and DAOs, and as the activity that
        // finishWithResult finishes.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null getView means the view already exists, so the inflate, setup and first load
        // below run only on the first creation.
        View v = getView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getLong returns 0 when the key is absent, which leads to the subscription
            // branch.
            folderId = bundle.getLong("folderId");
        }

        if (v == null) {
            v = inflater.inflate(R.layout.subsription_data_search, container, false);
            initViews(inflater, v);
            initAdapter();
            // -65281 is the same marker loadHistory writes into each history entry's cfid.
            if (folderId == -65281L) {
                loadHistory();
            } else {
                loadSubscriptions();
            }
        }

        // A View can have only one parent, so a reused view is detached from its old container
        // first; returning it still attached would make the framework throw when it adds it again.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }

        return v;
    }

    /** 初始化listview对应的adapter */
    private void initAdapter() {
        // Every later change to the list mutates this same list in place and then calls
        // notifyDataSetChanged, rather than assigning a new list.
        displayedResources = new ArrayList<Resource>();
        // The activity is passed to ResourceOpener only when it implements Callback; otherwise the
        // helper gets null.
        resourceHelper.setCallback(activity instanceof Callback ? (Callback) activity : null);
        adapter = new ResourceListAdapter2(activity, displayedResources);
        adapter.setEditMode(false);
        adapter.setItemListener(itemListener);
        // Forwards the adapter's folder lookup and open requests to the fragment's methods,
        // dropping null resources first.
        adapter.setAdapterCallback(new ResourceListAdapter2.ResourceAdapterCallback() {

            @Override
            public Resource findFolderResource(Resource resource) {
                if (resource == null) {
                    return null;
                }

                return ResourceSearchFragment.this.findFolderResource(resource);
            }

            @Override
            public void openResource(Resource resource) {
                if (resource != null) {
                    ResourceSearchFragment.this.openResource(resource);
                }
            }

        });

        listView.setAdapter(adapter);
        // Any touch on the list hides the soft keyboard; returning false leaves the event
        // unconsumed, so scrolling, swiping and item clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Created lazily by findFolderResource and reused on later calls.
     */
    private Resource rootFolder;

    /** 找到文件夹资源 */
    private Resource findFolderResource(Resource resource) {
        // Returns null for every input while allResources is empty, even for a cfid of -1, because
        // this check comes before the root case.
        if (resource == null || allResources == null || allResources.isEmpty()) {
            return null;
        }

        // A cfid of -1 maps to a root folder built here, with the folder cataid, an empty key, its
        // own cfid -2 and FolderInfo content whose cfid is -1 and whose name is the note_root
        // string.
        if (resource.getCfid() == -1) {
            if (rootFolder == null) {
                rootFolder = new Resource();
                rootFolder.setCataid("100000017");
                rootFolder.setKey("");
                rootFolder.setCfid(-2);

                FolderInfo rootFolderInfo = new FolderInfo();
                rootFolderInfo.setCfid(-1);
                rootFolderInfo.setFolderName(getString(R.string.note_root));
                rootFolder.setContent(GsonProvider.getGson().toJson(rootFolderInfo));
            }

            return rootFolder;
        }

        // Linear scan: for example, a resource with cfid 42 returns the first folder-type entry
        // whose parsed FolderInfo has cfid 42, or null if none does; entries whose FolderInfo
        // cannot be read are skipped.
        for (Resource f : allResources) {
            if (f == null) {
                continue;
            }

            if (StringUtils.isEqual("100000017", f.getCataid())) {
                FolderInfo fi = ResourceUtils2.getFolderInfo(f);
                if (fi == null) {
                    continue;
                }
                if (resource.getCfid() == fi.getCfid()) {
                    return f;
                }
            }
        }

        return null;
    }

    /**
     * Set while a search pass runs so that only one worker thread filters at a time; every exit
     * path of a pass clears it.
     */
    private boolean searching;
    /**
     * A copy of allResources that the worker iterates, so removals from allResources during a
     * search do not touch the loop.
     */
    private List<Resource> searchSource = new ArrayList<Resource>();

    /**
     * The header and wait indicator are hidden, pull-to-refresh is off, rows open their menu by
     * swiping and long-press opening is disabled.
     */
    private void initViews(LayoutInflater inflater, View v) {
        View title = v.findViewById(R.id.headerBar);
        title.setVisibility(View.GONE);

        waitView = v.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);

        listView = (SwipeListView)v.findViewById(R.id.listView);
        backButton = (Button) findChildView(v, R.id.btnBack);
        backButton.setOnClickListener(this);

        listView.setPullRefreshEnable(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE);
        listView.setOpenLongClickMod(false);
        listView.setOnItemClickListener(this);

        tipView = (TextView) v.findViewById(R.id.tvTip);
        tipView.setVisibility(View.GONE);
    }

    /** 初始化数据 */
    private void loadSubscriptions() {
        // Used for the first load and for every reload after a move.
        ResourceManager.getInstance().loadSubscribedResources(getActivity(),
                new ResourceManager.ResourceListCallback() {
                    @Override
                    public void onLoaded(Context context, List<Resource> resources, Account account) {
                        // The whole list is replaced with what ResourceManager delivers.
                        allResources.clear();
                        allResources.addAll(resources);
                        // With no data at all, the tip shows and no search runs.
                        if(allResources.isEmpty()){
                            tipView.setText("\u6ca1\u6709\u53ef\u4ee5\u68c0\u7d22\u7684\u5185\u5bb9");
                            tipView.setVisibility(View.VISIBLE);
                        }else if(keyword != null){
                            refreshSearch();
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /** 初始化历史记录数据 */
    private void loadHistory() {
        // With an incomplete account nothing is loaded, allResources stays empty and the tip is
        // not shown.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        // The log query and JSON parsing run on a background thread; the results are applied
        // through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Gson g = GsonProvider.getGson();
                // Reads the recent entries for the current account's uid only.
                List<ResourceLog> logs = ResourceLogDao.getInstance(activity).getRecentResources(
                        AccountManager.getInstance().getCurrentAccount().getUid());
                final List<Resource> resources = new ArrayList<Resource>();
                for (ResourceLog l : logs) {
                    try {
                        // Each entry is parsed from its stored JSON; an entry that fails to parse
                        // is printed and skipped while the rest still load.
                        Resource r = g.fromJson(l.getResourceJson(), Resource.class);
                        if (r != null) {
                            // The marker cfid lets onRemoveClick send the removal of this entry to
                            // the log rather than to ResourceManager.
                            r.setCfid(-65281L);
                            resources.add(r);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the thread ran, and then its
                        // views must not be touched, so the result is dropped.
                        if(isAdded()) {
                            allResources.clear();
                            allResources.addAll(resources);
                            if (allResources.isEmpty()) {
                                tipView.setText("\u6ca1\u6709\u53ef\u4ee5\u68c0\u7d22\u7684\u5185\u5bb9");
                                tipView.setVisibility(View.VISIBLE);
                            } else if (keyword != null) {
                                refreshSearch();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private void confirmDeleteFolder(final int position, final Resource resource) {
        // The resource must be folder-type so that getContents yields a FolderInfo; the count of
        // items collected under its cfid decides whether to ask.
        int count = collectionCounter.getCount(((FolderInfo) resource.getContents()).getCfid());
        // For a non-empty folder the dialog states the count and deletes only on confirm; an empty
        // folder is deleted at once.
        if (count > 0) {
            ConfirmDialog d = new ConfirmDialog(activity);
            d.setMessage("\u8be5\u6587\u4ef6\u5939\u6709" + count + "\u4e2a\u6536\u85cf\uff0c\u662f\u5426\u5168\u90e8\u5220\u9664\uff1f");
            d.setNegativeButton(getString(R.string.comment_cancle),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            d.setPositiveButton(getString(R.string.comment_ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.closeOpenedItems();
                            deleteResource(position, resource);
                        }
                    });
            d.show();
        } else {
            listView.closeOpenedItems();
            deleteResource(position, resource);
        }
    }

    /**
     * Despite its name, the cataid parameter only picks the mode: "single" removes the one entry
     * matched by key and cid, any other value clears the whole history of the current user.
     */
    private void removeResource(String cataid, String key, String cid) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        if ("single".equals(cataid)) {
            // The log row is deleted first, then the matching entry is removed from both lists,
            // since displayedResources is a separate filtered list and would otherwise still show
            // it.
            ResourceLogDao.getInstance(activity).deleteResource(
                    AccountManager.getInstance().getCurrentAccount().getUid(), cid, key);
            Iterator<Resource> iter = allResources.iterator();
            while (iter.hasNext()) {
                Resource r = iter.next();
                if (StringUtils.isEqual(r.getKey(), key) && StringUtils.isEqual(r.getCataid(), cid)) {
                    iter.remove();
                    // Only the first entry with the same key and cataid is removed from each list;
                    // later duplicates remain.
                    break;
                }
            }
            iter = displayedResources.iterator();
            while (iter.hasNext()) {
                Resource r = iter.next();
                if (StringUtils.isEqual(r.getKey(), key) && StringUtils.isEqual(r.getCataid(), cid)) {
                    iter.remove();
                    break;
                }
            }
        } else {
            // Deletes every log row for the current uid and empties both lists.
            ResourceLogDao.getInstance(activity).deleteByUser(
                    AccountManager.getInstance().getCurrentAccount().getUid());
            allResources.clear();
            displayedResources.clear();
        }
        // The tip shows once the visible list is empty, and changed is set so finishWithResult
        // reports the change to the host.
        adapter.notifyDataSetChanged();
        if (displayedResources.isEmpty()) {
            tipView.setVisibility(View.VISIBLE);
        }
        changed = true;
    }

    private void moveToFolder(final int pos) {
        // Lets the user pick a target folder for selectedResource; selecting and cancelling both
        // reload the data from ResourceManager.
        ResourceSelector selector = new ResourceSelector(getActivity());
        selector.setTitle(R.string.sub_moveToFolder);
        selector.setSelectListener(new FolderSelector.ResourceSelectListener() {
            @Override
            public void onResourceSelected(long targetCfid, Resource targetFolderResource) {
                // The new cfid is set on the same object the lists hold, before it is persisted
                // and sent.
                selectedResource.setCfid(targetCfid);
                // The selected item is removed from allResources as an object, since pos is the
                // position in the filtered list; the lists are then rebuilt by reloadResources.
                allResources.remove(selectedResource);
                // The toast, the RssPrefs timestamps and the reload need an attached fragment; the
                // local update and server request below run either way.
                if(isAdded()) {
                    ToastUtils2.show(activity, "\u64cd\u4f5c\u6210\u529f");
                    // Both RssPrefs times are set to the moment of the move.
                    RssPrefs.setLastRefreshTime(activity, System.currentTimeMillis());
                    RssPrefs.setLastUpdateTime(activity, System.currentTimeMillis());
                    reloadResources();
                }

                // The moved item takes the next order value from ResourceDao before its location
                // is saved, so the order is written along with the new cfid.
                selectedResource.setOrder(ResourceDao.getInstance(activity).getNextOrder());
                ResourceDao.getInstance(activity).updateLocation(selectedResource);

                // The move is sent as a single URL built from the target cfid and the item's key
                // and cataid; its result is not checked here.
                ResultMessageTask task = new ResultMessageTask();
                task.setUseCache(true);
                String url = ApiUrls.moveFolderUserSubs(activity, targetCfid, selectedResource.getKey(), selectedResource.getCataid());
                task.execute(new String[]{url});
            }
        });
        selector.setCancelListener(new FolderSelector.CancelListener() {
            @Override
            public void onCancel() {
                reloadResources();
            }
        });

        // The selector receives a list holding only the item being moved, along with that item's
        // current cfid.
        List<Resource> resources = new ArrayList<Resource>();
        resources.add(selectedResource);

        selector.show(selectedResource.getCfid(), -1, false, true, resources);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            onBackPressed();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        if (position > allResources.size()) {
            return;
        }
        // Opens the clicked row and then passes the current keyword to the callback, if one is
        // set.
        Resource resource = displayedResources.get(position);
        if (resource != null) {
            openResource(resource);
            if(callback != null) callback.onKeywordSelected(keyword);
        }
    }

    /** 设置关键词 */
    public void setKeyword(String keyword) {
        // Only stores the keyword; the host must call refreshSearch, except when the data is still
        // loading, in which case the loaders start the search themselves once the keyword is
        // non-null.
        this.keyword = keyword;
    }

    /**
     * Filters allResources on a worker thread against a case-insensitive substring of the keyword.
     * The worker saves the keyword at its start and checks it before each item; if it has changed,
     * the pass stops and posts a new refreshSearch, so partial results for an old keyword are
     * never shown. For example, typing "ma" and then "mat" makes the "ma" pass stop early, and a
     * new pass runs with "mat".
     */
    public void refreshSearch() {
        // No search runs for an incomplete account.
        if (AccountManager.getInstance().isAccountIncomplete()) return;

        // A call made while a pass runs is dropped; the running pass notices the keyword change
        // itself and restarts.
        if (searching) return;

        searching = true;

        // The snapshot is taken again from allResources on every pass, so it always matches the
        // current data.
        searchSource.clear();
        searchSource.addAll(allResources);

        // With no data, nothing changes on screen and the tip is left as the loader set it.
        if(searchSource.isEmpty()){
            searching = false;
            return;
        }

        tipView.setVisibility(View.GONE);

        // A blank keyword clears the results on the spot without a thread and leaves the tip
        // hidden.
        if (StringUtils.isBlank(keyword)) {
            displayedResources.clear();
            adapter.notifyDataSetChanged();
            searching = false;
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final String requestKey = keyword;
                final List<Resource> matches = new ArrayList<Resource>();

                for (Resource r : searchSource) {
                    if (!StringUtils.isEqual(requestKey, keyword)) {
                        searching = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshSearch();
                            }
                        });
                        return;
                    }

                    // The title comes from the getter of the parsed content's type; a type not
                    // listed here leaves it as the empty string.
                    Object obj = ResourceUtils2.getResourceObject(r);
                    String title = "";

                    if (obj instanceof AppInfo) {// APP
                        title = ((AppInfo) obj).getName();
                    } else if (obj instanceof Course) {
                        title = ((Course) obj).name;
                    } else if (obj instanceof Clazz) {
                        title = ((Clazz) obj).course.name;
                    } else if (obj instanceof RssChannelInfo) {// channel
                        title = ((RssChannelInfo) obj).getChannel();
                    } else if (obj instanceof ResVideo) {
                        title = ((ResVideo) obj).getTitle();
                    } else if (obj instanceof ResWeb) {
                        title = ((ResWeb) obj).getResTitle();
                    } else if (obj instanceof FolderInfo) {
                        title = ((FolderInfo) obj).getFolderName();
                    } else if (obj instanceof Region) {
                        title = ((Region) obj).getName();
                    } else if (obj instanceof ResTopic) {
                        title = ((ResTopic) obj).getTitle();
                    } else if (obj instanceof ResNote) {
                        title = ((ResNote) obj).getTitle();
                    } else if (obj instanceof YunPan) {
                        title = ((YunPan) obj).getName();
                    }

                    String owner = "";

                    // The owner is chosen by cataid rather than by object type, casting obj to the
                    // type used for that cataid; the two course types are checked by instanceof.
                    if (r.getCataid().equals("100000001")) {// APP
                        owner = ((AppInfo) obj).getAuthor();
                    } else if (r.getCataid().equals("100000002")) {
                        if (obj instanceof Course) {
                            owner = ((Course) obj).teacherfactor;
                        } else if (obj instanceof Clazz) {
                            owner = ((Clazz) obj).course.teacherfactor;
                        }
                    } else if (r.getCataid().equals("100000011")) {// channel
                        owner = ((RssChannelInfo) obj).getVideoOwner();
                    } else if (r.getCataid().equals("100000016")) {// video
                        owner = ((ResVideo) obj).getCreator();
                    } else if (StringUtils.isEqual(r.getCataid(), "100000018")) {
                        owner = ((Region) obj).getCreatorName();
                    } else if (StringUtils.isEqual(r.getCataid(), "100000020")) {// 话题
                        owner = ((ResTopic) obj).getCreaterName();
                    } else if (StringUtils.isEqual(r.getCataid(), "100000021")) {// 笔记
                        owner = ((ResNote) obj).getCreaterName();
                    } else if (StringUtils.isEqual(r.getCataid(), "100000019")) {// 网盘
                        owner = ((YunPan) obj).getAuthor();
                    }


                    // Title and owner are joined with one space, so "Linear Algebra" by "Math
                    // Dept" gives "Linear Algebra Math Dept", and the keyword "algebra m" matches
                    // across the join.
                    StringBuilder sb = new StringBuilder("");
                    if (!StringUtils.isBlank(title)) {
                        sb.append(title);
                    }
                    if (!StringUtils.isBlank(owner)) {
                        sb.append(" " + owner);
                    }

                    String content = sb.toString();
                    // A resource with no title or owner can never match and is skipped, after the
                    // same keyword-change check as above.
                    if(StringUtils.isBlank(content)){
                        if (!StringUtils.isEqual(requestKey, keyword)) {
                            searching = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshSearch();
                                }
                            });
                            return;
                        }
                        continue;
                    }

                    // Both sides are upper-cased with the default locale, so "calc" matches
                    // "Calculus".
                    if (content.toUpperCase().contains(requestKey.toUpperCase())) {
                        matches.add(r);
                    }
                }

                // Results replace the visible list on the handler's thread; the tip shows when no
                // resource matched.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        displayedResources.clear();
                        displayedResources.addAll(matches);
                        adapter.notifyDataSetChanged();
                        if(displayedResources.isEmpty()){
                            tipView.setVisibility(View.VISIBLE);
                        }else{
                            tipView.setVisibility(View.GONE);
                        }

                        // The flag is cleared only after the results are applied; if the keyword
                        // moved on meanwhile, a new pass starts at once.
                        searching = false;

                        if (!StringUtils.isEqual(requestKey, keyword)) {
                            refreshSearch();
                        }
                    }
                });
            }
        }).start();
    }

    /** 收起键盘 */
    public void hideKeyboard() {
        // The fragment must be attached, because the window token comes from the decor view of
        // getActivity's window.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /** 打开课程,网页 */
    private void openResource(Resource tmpResource) {
        // Folder-type resources open in FolderShelfParentActivity with the resource in a bundle
        // under "data"; every other type goes to ResourceOpener.
        if (StringUtils.isEqual(tmpResource.getCataid(), "100000017")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("resource", tmpResource);
            Intent it = new Intent(activity, FolderShelfParentActivity.class);
            it.putExtra("data", bundle);
            activity.startActivity(it);
        } else {
            resourceHelper.openResource(getContext(),this, tmpResource);
        }
    }

    /** 重新载入资源数据 */
    private void reloadResources() {
        // Always fetches subscriptions through loadSubscriptions, which reruns the search when a
        // keyword is set.
        loadSubscriptions();
    }

    /**
     * Hides the keyboard before finishing, so it does not stay open over the previous screen.
     */
    public void onBackPressed() {
        hideKeyboard();
        finishWithResult();
    }

    /**
     * 销毁显示,并返回结果
     */
    public void finishWithResult() {
        // A result is set only after a change; otherwise the activity finishes with the default
        // result, RESULT_CANCELED, and no data.
        if (changed) {
            Bundle data = new Bundle();
            data.putBoolean("changed", changed);
            Intent it = new Intent();
            it.putExtra("data", data);
            activity.setResult(Activity.RESULT_OK, it);
        }
        // Finishes the whole host activity, not just this fragment.
        activity.finish();
    }

    /**
     * 数据是否发生了变化
     */
    public boolean isChanged() {
        // Lets a host read the change flag without finishing the activity.
        return this.changed;
    }

    /** 删除资源 */
    private void deleteResource(final int position, final Resource resource) {
        // Deletes or unsubscribes through ResourceManager; only a success with a true flag updates
        // the screen, and a failure shows nothing.
        ResourceManager.getInstance().removeResource(getActivity(), resource,
                new ResourceManager.CollectCallback() {
                    @Override
                    public void onSuccess(Context context, List<Resource> items, boolean success, String msg) {
                        if (success) {
                            // The toast depends on the kind: folders and the user's own apps get
                            // the generic message, other resources get the cancel-subscription
                            // string.
                            if (StringUtils.isEqual(resource.getCataid(), "100000017")) {//文件夹
                                ToastUtils2.show(getActivity(), "\u64cd\u4f5c\u6210\u529f");
                            } else {
                                if (StringUtils.isEqual(resource.getCataid(), "100000001")
                                        && ResourceUtils2.getOwnerPuid(resource.getContent()) != null && ResourceUtils2.getOwnerPuid(resource.getContent()).equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                    ToastUtils2.show(getActivity(), "\u64cd\u4f5c\u6210\u529f");
                                    // For the user's own app, the files kept on the device for the
                                    // first returned item are deleted too.
                                    Resource item = items.get(0);
                                    deleteLocalFile(item.getCataid(), item.getKey());
                                } else {
                                    ToastUtils2.show(getActivity(), R.string.cancel_subscription);
                                }
                            }
                            // position indexes the filtered list, so it is used only on
                            // displayedResources; allResources is searched for the same object
                            // instead.
                            Resource removed = displayedResources.remove(position);
                            adapter.notifyDataSetChanged();

                            if (removed != null) {
                                List<Resource> all = new ArrayList<Resource>();
                                all.addAll(allResources);
                                // indexOf relies on Resource.equals; when no equal entry exists,
                                // allResources is left unchanged.
                                int index = all.indexOf(removed);
                                if (index < 0 || index >= all.size()) {
                                    return;
                                }
                                all.remove(index);
                                allResources.clear();
                                allResources.addAll(all);
                                all.clear();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Context context, List<Resource> items, boolean success, String msg) {
                    }

                    @Override
                    public void onStart() {
                    }
                });
    }

    private void deleteLocalFile(String cataid, String key) {
        // Acts only on cataid 100000001 with a non-null key. For example, the key "abc_123"
        // becomes "123", and the code removes the folder subscript/123 and the file
        // subscript/temp/123.zip under AppConfig.storageDir when they exist.
        if ("100000001".equals(cataid) && key != null) {
            String folderName = stripPrefix(key);
            String zipFileName = tempDir + folderName + ".zip";
            File folder = new File(subscriptDir + folderName);
            File zipFile = new File(zipFileName);
            if (folder.exists()) {
                VideoUploadUtils.deleteFile(folder);
            }
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    /**
     * 去除前缀
     */
    private String stripPrefix(String key) {
        // Returns the text after the first underscore, so "a_b_c" becomes "b_c"; a key without an
        // underscore comes back unchanged.
        int pos = key.indexOf("_");
        if (pos != -1 && key != null) {
            key = key.substring(pos + 1);
        }

        return key;
    }

    /**
     * Both paths end with a separator, so a folder name can be appended directly, as
     * deleteLocalFile does; the zip directory sits inside the subscript directory.
     */
    public static final String subscriptDir = AppConfig.storageDir + File.separator + "subscript" + File.separator;
    //zip包下载的目录
    public static final String tempDir = AppConfig.storageDir + File.separator + "subscript" + File.separator + "temp" + File.separator;
}
