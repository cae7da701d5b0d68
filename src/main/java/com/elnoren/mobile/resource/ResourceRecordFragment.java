/*
 * Shows the current account's resource usage logs in a swipeable list, with pinned logs first, and
 * lets the user open, pin, unpin, delete or clear them. Reading and deleting run off the main
 * thread through DataLoader under two loader ids. RecordLoaderCallbacks routes each finished load
 * through handleLoadResult into onRecordsLoaded or onLogDeleted. Pinning bypasses the loaders: it
 * writes through RecentRecordManager and only redraws the adapter. A refresh listener registered
 * in onAttach and cleared in onDestroy triggers a reload while the fragment is added and the
 * account is logged in.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.SwipeBackFragmentContainerActivity;
import com.elnoren.mobile.bookmark.BookmarkFragment;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.DownloadTaskOpener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.webapp.ui.SubjectRedirectActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用记录
 */
@NBSInstrumented
public class ResourceRecordFragment extends BaseFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * handleLoadResult and onCreateLoader switch on these ids, so the two values must differ. The
     * records id reads the list, and the update id runs a single delete or a clear-all.
     */
    private static final int LOADER_ID_RECORDS = 0x0F01;
    private static final int LOADER_ID_UPDATE = 0x0F02;

    private Activity activity;
    private ResourceOpener resourceOpener = new ResourceOpener();
    private DownloadManager2 downloadManager;

    private View loadingView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private SwipeListView recordListView;
    private TextView tipView;

    /**
     * This list is shared with the adapter and is cleared and refilled in place, so the adapter
     * keeps seeing the same list object.
     */
    private List<ResourceLog> records;
    private ListFooter listFooter;
    private ResourceRecordAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // While registered, a notifier refresh reloads the list through accountListener; onDestroy
        // removes it again.
        ResourceRefreshNotifier.getInstance().setListener(accountListener);
        downloadManager = DownloadManager2.getInstance(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_use_record, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every call in this class passes type 1, which loads without showing the loading view;
        // only other types make it visible.
        loadRecords(1);
    }

    private void initViews(View view) {
        view.findViewById(R.id.toolbar).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);

        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);

        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setTextSize(14f);
        rightButton.setVisibility(View.VISIBLE);

        recordListView = (SwipeListView) view.findViewById(R.id.lv_record);
        recordListView.setSwipeMode(SwipeListView.SWIPE_MODE);
        recordListView.setEditMode(false);
        recordListView.setOnItemClickListener(this);
        listFooter = new ListFooter(getActivity());
        // The footer starts disabled; onScroll turns it on once the rows overflow the screen.
        listFooter.setLoadEnable(false);
        recordListView.addFooterView(listFooter);

        recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, 30 rows with 12 visible enable the footer and update its state,
                // while 8 rows that all fit keep it disabled.
                if (totalItemCount > visibleItemCount) {
                    listFooter.setLoadEnable(true);
                    listFooter.updateState();
                } else {
                    listFooter.setLoadEnable(false);
                }
            }
        });
        loadingView = view.findViewById(R.id.loading);
        tipView = (TextView) view.findViewById(R.id.tvTip);

        titleView.setText(R.string.mine_recentread);

        LabelHeader header = new LabelHeader(activity);
        header.setIcon(R.drawable.ic_read_order);
        header.setLabel(getString(R.string.record_readbook_order));
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openReadingOrder();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The adapter is built on this same list, so onRecordsLoaded and onLogDeleted only need to
        // change it and notify.
        records = new ArrayList<>();
        adapter = new ResourceRecordAdapter(activity, records);
        adapter.setItemActionListener(itemListener);
        recordListView.setAdapter(adapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    private void updateButtons() {
        rightButton.setText(R.string.validate_cleanall);
        if (records.isEmpty()) {
            tipView.setText(getString(R.string.bookCollections_noherecords));
            tipView.setVisibility(View.VISIBLE);

            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setOnClickListener(null);
        } else {
            tipView.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setTextColor(Color.parseColor("#0099FF"));
            rightButton.setOnClickListener(this);
        }
    }

    /**
     * The update loader is recreated for each action so it carries the log of this request. A null
     * log means "clear the records" (every unpinned one) in both RecordLogSaveLoader and onLogDeleted.
     */
    private void startUpdateLoader(ResourceLog resourceLog) {
        // Destroying first is needed because initLoader would otherwise reuse the existing loader
        // with this id, whose listener still holds the earlier log, and onCreateLoader would not
        // run again.
        getLoaderManager().destroyLoader(LOADER_ID_UPDATE);
        getLoaderManager().initLoader(LOADER_ID_UPDATE, null, new RecordLoaderCallbacks(resourceLog));
    }

    /**
     * 置顶/取消置顶
     */
    private void toggleTop(ResourceLog log) {
        // Any nonzero top sign counts as pinned and becomes 0; only 0 becomes 1.
        if (log.getTopSign() == 0) {
            log.setTopSign(1);
        } else {
            log.setTopSign(0);
        }
        log.setUpdateTime(System.currentTimeMillis());
        // The change is saved and the row redrawn, but the list is not re-sorted, so the row moves
        // between the pinned and unpinned sections only on the next load.
        RecentRecordManager.getInstance().updateRecord(getActivity(), log);
        adapter.notifyDataSetChanged();
    }

    private void loadRecords(int loadType) {
        if (loadType != 1) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Destroying first forces a fresh background read instead of re-delivering the previous
        // result of a loader with the same id.
        getLoaderManager().destroyLoader(LOADER_ID_RECORDS);
        getLoaderManager().initLoader(LOADER_ID_RECORDS, null, new RecordLoaderCallbacks());
    }

    private void openBookmarks() {
        Intent intent = new Intent(getActivity(), SwipeBackFragmentContainerActivity.class);
        intent.putExtra("fragment", BookmarkFragment.class.getName());
        activity.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Tapping the footer yields null here, because the footer was added without data.
        ResourceLog resourceLog = (ResourceLog) parent.getItemAtPosition(position);
        if (resourceLog == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Logs with this cataid are first matched to a download task by the key in their stored
        // JSON. If no task is found they fall back to openResource; all other logs go to
        // ResourceOpener.
        if ("100000001".equals(resourceLog.getCataid())) {
            DownloadTask task = getDownloadTask(resourceLog);
            if (task != null) {
                DownloadTaskOpener.getInstance().open(activity, task, downloadManager);
                // A found task is opened and also recorded as recent; the fallback path records
                // only AppInfo content.
                RecentRecordManager.getInstance().addDownloadTask(activity.getApplicationContext(), task);
            } else {
                openResource(resourceLog.getResource());
            }
        } else {
            resourceOpener.openResource(getContext(), this, resourceLog.getResource());
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Reads the "key" field of the stored JSON and takes the second underscore-separated part as
     * the task id, e.g. "book_123" gives "123", while "123" stays "123". Blank JSON, an empty key
     * or a parse error give null.
     */
    private DownloadTask getDownloadTask(ResourceLog resourceLog) {
        String resourceJson = resourceLog.getResourceJson();
        if (!StringUtils.isBlank(resourceJson)) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resourceJson);
                String info = jsonObject.optString("key");
                if (!TextUtils.isEmpty(info)) {
                    String[] infoArray = info.split("_");
                    String id = infoArray.length > 1 ? infoArray[1] : infoArray[0];
                    return downloadManager.getTask(id);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.onBackPressed();
        } else if (v == rightButton) {
            showPopupMenu();
        } else if (v.getId() == R.id.toolbar) {
            // Tapping the toolbar title area scrolls the list back to its first row.
            scrollToTop();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void scrollToTop() {
        int firstIndex = recordListView.getFirstVisiblePosition();
        int lastIndex = recordListView.getLastVisiblePosition();
        // Nothing happens when the first row is already showing.
        if (firstIndex == 0) {
            return;
        }
        // From far down, e.g. first visible row 40, the list first jumps to row 10, so the smooth
        // scroll that starts 20 ms later covers only about ten rows.
        if (firstIndex > 10 && lastIndex > 10) {
            recordListView.setSelection(10);
        }
        recordListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recordListView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    private void showPopupMenu() {
        List<String> actions = new ArrayList<>();
        actions.addAll(Arrays.asList(getResources().getStringArray(R.array.record_popupwindow)));
        final ActionPopup popup = new ActionPopup();
        popup.setup(getActivity(), actions);
        popup.show(rightButton, Gravity.TOP | Gravity.RIGHT);
        popup.setOnItemSelectedListener(new ActionPopup.OnItemSelectedListener() {
            @Override
            public void onItemSelected(String action) {
                // Repeated fast taps are dropped before dismissing, so an ignored tap leaves the
                // popup open.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                popup.dismiss();
                // Actions are matched by their displayed text, so the array entries must equal
                // these strings exactly; an entry that matches none only dismisses the popup.
                if (StringUtils.isEqual(action, getString(R.string.record_readbook_order))) {
                    openReadingOrder();
                } else if (StringUtils.isEqual(action, getString(R.string.record_readbook_report))) {
                    openReadReport();
                } else if (StringUtils.isEqual(action, getString(R.string.validate_cleanall))) {
                    confirmClearAll();
                } else if (StringUtils.isEqual(action, getString(R.string.menu_bookMark))) {
                    openBookmarks();
                }

            }
        });
    }

    private void openResource(Resource resource) {
        // Only content that parses to AppInfo is opened and recorded as recent; for any other
        // content type the tap does nothing.
        Object resourceInfor = ResourceUtils2.parseContent(resource);
        if (resourceInfor instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) resourceInfor;
            Intent intent = new Intent(activity, SubjectRedirectActivity.class);
            Bundle args = new Bundle();
            args.putParcelable("appInfo", appInfo);
            intent.putExtra("args", args);
            activity.startActivity(intent);
            RecentRecordManager.getInstance().addResource(activity, resource);
        }
    }

    private void openReadingOrder() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("url", ApiUrls.getReadingOrderUrl());
        activity.startActivity(intent);
    }

    private void openReadReport() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", 1);
        intent.putExtra("title", getString(R.string.record_readbook_report));
        intent.putExtra("url", ApiUrls.getReadReportUrl());
        activity.startActivity(intent);
    }

    private void confirmClearAll() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(getString(R.string.bookCollections_Clearallherecords));
        confirmDialog.setPositiveButton(getString(R.string.validate_listview_Sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open swipe rows are closed first. The null log then makes the update
                        // loader delete every unpinned log of the account, and onLogDeleted
                        // reloads the list.
                        recordListView.closeOpenedItems();
                        dialog.dismiss();
                        startUpdateLoader(null);
                    }
                });
        confirmDialog.setNegativeButton(getString(R.string.validate_listview_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recordListView.closeOpenedItems();
                        dialog.dismiss();
                    }
                });
        // Not cancelable, so the dialog closes only through its two buttons, and each of them
        // closes any open swipe rows.
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    private ResourceRecordAdapter.ItemActionListener itemListener = new ResourceRecordAdapter.ItemActionListener() {
        @Override
        public void onDeleteClicked(final ResourceLog resourceLog) {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
            confirmDialog.setMessage(activity.getString(R.string.record_item_del_tip));
            confirmDialog.setPositiveButton(getString(R.string.validate_listview_Sure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The row stays swiped open until onLogDeleted closes it after the
                            // background delete finishes.
                            startUpdateLoader(resourceLog);
                        }
                    });
            confirmDialog.setNegativeButton(getString(R.string.validate_listview_Cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recordListView.closeOpenedItems();
                            dialog.dismiss();
                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }

        @Override
        public void onTopClicked(final ResourceLog resourceLog) {
            // Open rows are closed before either path, so the pin action never leaves a row swiped
            // open.
            recordListView.closeOpenedItems();
            // Unpinning asks for confirmation first, while pinning happens at once.
            if (resourceLog.getTopSign() == 1) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setMessage("确定要取消常用吗？");
                confirmDialog.setCancelable(false);
                confirmDialog.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                toggleTop(resourceLog);
                            }
                        });
                confirmDialog.setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                confirmDialog.show();
            } else {
                toggleTop(resourceLog);
            }

        }
    };

    private void onRecordsLoaded(Result result) {
        // A result without data, as left when the activity was finishing during the load, keeps
        // the current list and tip unchanged.
        if (result.getData() == null) {
            return;
        }
        records.clear();
        // The records loader sets a List of ResourceLog as data, which makes this unchecked cast
        // hold.
        records.addAll((List<ResourceLog>) result.getData());
        adapter.notifyDataSetChanged();

        if (records.isEmpty()) {
            tipView.setText(getString(R.string.bookCollections_noherecords));
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    private void onLogDeleted(Result result, ResourceLog resourceLog) {
        recordListView.closeOpenedItems();
        // A single delete removes only the first local row with the same key and cataid, without
        // reloading. A clear-all reloads instead, because pinned logs survive and must be read
        // back. The result itself is not inspected.
        if (resourceLog != null) {
            Iterator<ResourceLog> iterator = records.iterator();
            while (iterator.hasNext()) {
                ResourceLog log = iterator.next();
                if (StringUtils.isEqual(log.getKey(), resourceLog.getKey())
                        && StringUtils.isEqual(log.getCataid(), resourceLog.getCataid())) {
                    iterator.remove();
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else {
            loadRecords(1);
        }
    }

    private DataLoader.OnLoadingListener dataLoadingListener = new DataLoader.OnLoadingListener() {
        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            // Leaving the result without data or status while the activity finishes makes
            // onRecordsLoaded skip the update.
            if (ActivityUtils.isFinishing(getActivity())) {
                return;
            }
            // The DAO init runs only on the first load of this listener. The listener is a field
            // of the fragment, so later reloads skip it.
            if (!initialized) {
                ResourceLogDao.getInstance(getActivity()).init();
                initialized = true;
            }
            List<ResourceLog> list = getRecords();
            result.setData(list);
            result.setStatus(1);
        }

        private boolean initialized;

        // Pinned logs come first, then up to recentLimit unpinned ones in their stored order. Logs
        // with an empty cataid, key or resource JSON, or whose JSON fails to give a Resource with
        // cataid and content, are dropped. A later log with the same cataid and key as one already
        // kept is skipped.
        private List<ResourceLog> getRecords() {
            List<ResourceLog> list = new ArrayList<>();
            List<ResourceLog> results = new ArrayList<>();

            ResourceLogDao dao = ResourceLogDao.getInstance(getActivity());
            // Both queries use the same uid, so pinned and unpinned logs always belong to the
            // current account.
            List<ResourceLog> topList = dao.getTopResources(AccountManager.getInstance().getAccount().getUid());
            results.addAll(topList);
            // Only the unpinned query is capped, at recentLimit; pinned logs are read without a
            // limit.
            List<ResourceLog> normalList = dao.getNormalResourcesWithLimit(AccountManager.getInstance().getAccount().getUid(), recentLimit);
            results.addAll(normalList);
            Gson gson = GsonProvider.getGson();
            for (ResourceLog log : results) {
                if (log != null
                        && !StringUtils.isEmpty(log.getCataid())
                        && !StringUtils.isEmpty(log.getKey())
                        && !StringUtils.isEmpty(log.getResourceJson())) {
                    String json = log.getResourceJson();
                    Resource resource = NBSGsonInstrumentation.fromJson(gson, json, Resource.class);
                    if (resource != null
                            && !StringUtils.isEmpty(resource.getCataid())
                            && !StringUtils.isEmpty(resource.getContent())) {
                        boolean exists = false;
                        // A linear scan over the kept logs. Because pinned logs come first, a
                        // pinned copy wins over an unpinned duplicate.
                        for (ResourceLog scanned : list) {
                            if (StringUtils.isEqual(scanned.getCataid(), log.getCataid())
                                    && StringUtils.isEqual(scanned.getKey(), log.getKey())) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            // The parsed Resource is attached to the log, and onItemClick later
                            // uses it to open the item.
                            log.setResource(resource);
                            list.add(log);
                        }
                    }
                }
            }
            return list;
        }
    };

    /**
     * The maximum number of unpinned logs read per load, e.g. 3 pinned and 80 unpinned stored give
     * at most 53 rows.
     */
    private int recentLimit = 50;

    /**
     * Callbacks for both loader ids. The no-argument form leaves log null, which the records
     * loader ignores and the update loader treats as clear-all.
     */
    private class RecordLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private ResourceLog log;

        public RecordLoaderCallbacks() {
        }

        public RecordLoaderCallbacks(ResourceLog log) {
            this.log = log;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = null;
            switch (id) {
                case LOADER_ID_RECORDS:
                    loader = new DataLoader(activity, args);
                    loader.setOnLoadingListener(dataLoadingListener);
                    break;
                case LOADER_ID_UPDATE:
                    loader = new DataLoader(getActivity(), args);
                    // A new RecordLogSaveLoader is created for each update, so every delete
                    // carries its own log.
                    loader.setOnLoadingListener(new RecordLogSaveLoader(log));
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The finished loader is destroyed at once, so the next request with the same id
            // builds a new loader. The loading view is hidden after either kind of load.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            switch (loader.getId()) {
                case LOADER_ID_RECORDS:
                    onRecordsLoaded(result);
                    break;
                case LOADER_ID_UPDATE:
                    onLogDeleted(result, log);
                    break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener registered in onAttach, so refreshes no longer reach this fragment
        // after it is destroyed.
        ResourceRefreshNotifier.getInstance().setListener(null);
    }

    private ResourceRefreshNotifier.ResourceRefreshListener accountListener =
            new ResourceRefreshNotifier.ResourceRefreshListener() {
                @Override
                public void onRefresh() {
                    // Refreshes that arrive while the fragment is detached or finishing, or while
                    // logged out, are ignored.
                    if (isAdded() && !isFinishing()) {
                        if (!AccountManager.getInstance().isLoggedOut()) {
                            loadRecords(1);
                        }
                    }
                }
            };

    /**
     * With a log, deletes that one entry by uid, cataid and key. With null, deletes the account's
     * unpinned logs (top sign 0). Status is always set to 1.
     */
    private class RecordLogSaveLoader implements DataLoader.OnLoadingListener {
        private ResourceLog log;

        RecordLogSaveLoader(ResourceLog log) {
            this.log = log;
        }

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            ResourceLogDao dao;
            if (log != null) {
                dao = ResourceLogDao.getInstance(loader.getContext());
                // Deletes by the current uid, so a log of another account with the same cataid and
                // key is untouched.
                dao.deleteResource(AccountManager.getInstance().getAccount().getUid(), log.getCataid(), log.getKey());
            } else {
                dao = ResourceLogDao.getInstance(activity);
                // Top sign 0 selects only unpinned logs, which is why pinned rows remain after
                // clear-all.
                dao.deleteByTopSign(AccountManager.getInstance().getAccount().getUid(), 0);
            }
            result.setStatus(1);
        }
    }
}
