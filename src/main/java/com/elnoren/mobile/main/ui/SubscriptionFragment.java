/*
 * Fragment that shows the user's apps in a draggable grid, with a search-bar header, a scan popup
 * and a manual ISBN panel. LoadAppListTask loads apps from the local AppDao into appList and then
 * appends a null placeholder; refreshGrid keeps that last cell undraggable. AppStatusTask runs on
 * first view creation, on account events and when an empty grid is shown or hidden, and a true
 * result reloads the list. A drag enters edit mode and saves the new order. Removing an app also
 * deletes its history through the bound RssCloudService and deletes its cached logo, and scan
 * results are routed to the matching screens by their content.
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.core.BaseFragment;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.AppStatusTask;
import com.elnoren.mobile.app.LoadAppListTask;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.group.ui.AddGroupByQRCodeActivity;
import com.elnoren.mobile.login.ui.InvitationCodeActivity;
import com.elnoren.mobile.main.branch.PersonCenterFragment;
import com.elnoren.mobile.push.XgNotificationHelper;
import com.elnoren.mobile.rss.RssCloudService;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.settings.StyleConfig;
import com.elnoren.mobile.widget.DragGridView;
import com.elnoren.scan.QrCodeUtils;
import com.elnoren.scan.ScanOptions;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.elnoren.util.AppConfig;
import com.gartetor.bookstore.util.BookstorePrefs;
import com.gartetor.cache.CachePaths;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.AppVersion;
import com.gartetor.util.LinkParser;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SubscriptionFragment extends BaseFragment implements View.OnClickListener,
        AppGridAdapter.OnAppRemoveListener {
    private String className = SubscriptionFragment.class.getSimpleName();
    /**
     * Static reference set only by newInstance, so it points at the most recently created
     * fragment.
     */
    protected static SubscriptionFragment instance;

    private AppApplication application;
    /**
     * Last RSS update time this fragment has seen; onResume compares it with the stored value to
     * decide whether to reload.
     */
    private long lastRssUpdate = 0L;

    /**
     * Assigned in onAttach, which runs before onCreate, so every later callback can use it.
     */
    protected Activity activity;
    private DragGridView gridView;
    protected AppGridAdapter adapter;
    protected AppGridItemClickListener itemClickListener;
    protected TextView titleView;
    private Button scanButton;
    private Button myButton;
    private ActionPopup popupMenu;

    private OnEditModeListener editModeListener;

    /**
     * 扫描输入ISBN号
     **/
    private View isbnInputView;
    private EditText isbnEditText;
    private Button cancelButton;
    private Button searchButton;
    private TextView topTextView;
    private TextView bottomTextView;
    private Animation fadeInAnimation = null;
    private Animation fadeOutAnimation = null;
    /**
     * 查词条
     **/
    private SearchBar searchBar;

    /**
     * The same list instance backs the adapter. After a load its last element is the null
     * placeholder that the click listener treats as the app-market cell.
     */
    protected ArrayList<AppInfo> appList;
    /**
     * Only one load runs at a time; loadApps replaces this task only when it is missing, finished
     * or cancelled.
     */
    protected LoadAppListTask loadTask;


    protected AppDao appStore;

    /**
     * Set when the service connects and cleared on disconnect or release; removeApp skips history
     * deletion while it is null.
     */
    private RssCloudService.LocalBinder cloudBinder;
    /**
     * 刷新状态
     **/
    private boolean loading;

    /**
     * Style value at the last check; onResume redraws the grid when StyleConfig.currentStyle
     * differs from it.
     */
    private int lastSettingValue;


    /**
     * Creates a fragment and records it in the static instance field before returning it.
     */
    public static SubscriptionFragment newInstance() {
        instance = new SubscriptionFragment();
        return instance;
    }

    public SubscriptionFragment() {
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (AppApplication) getActivity().getApplication();
        // The stored style becomes the global current style and the baseline for the comparison in
        // onResume.
        StyleConfig.currentStyle = RssPrefs.getStyle(activity);
        lastSettingValue = StyleConfig.currentStyle;
        lastRssUpdate = RssPrefs.getLastUpdateTime(activity);
        // The DAO is scoped to the fixed catalog id from getCataId.
        appStore = AppDao.getInstance(activity.getApplicationContext(), getCataId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // getView() is non-null when this fragment's view already exists; in that case inflation
        // and the initial loads are skipped and the same view is returned.
        View view = getView();
        if (view == null) {
            view = inflater.inflate(R.layout.subsription, container, false);
            // The order matters: initViews finds gridView and titleView, setupGrid then needs them
            // and creates appList, and loadApps clears and fills that list.
            initViews(inflater, view);
            setupGrid();
            loadApps();
            refreshSubscriptions();
        }

        // A reused view may still sit in its old parent, and Android rejects adding a view that
        // already has a parent, so it is detached first.
        container = (ViewGroup) view.getParent();
        if (container != null) {
            container.removeView(view);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener registered here is removed in onDestroyView.
        AccountManager.getInstance().registerAuthListener(this, accountListener);
        startCloudService();
        // The launch intent of the host activity may itself carry a SCAN_RESULT, so it is routed
        // once the activity exists.
        handleScanResult(getActivity().getIntent());
    }

    protected void startCloudService() {
        // The service is started and then bound with flags 0, so binding does not create it;
        // cloudBound records whether bindService succeeded so releaseCloudService can unbind.
        activity.startService(new Intent(activity, RssCloudService.class));
        application.addService(RssCloudService.CLASS_NAME);
        cloudBound = activity.bindService(new Intent(activity, RssCloudService.class), cloudConnection, 0);
    }

    private boolean cloudBound;

    private final ServiceConnection cloudConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            cloudBinder = (RssCloudService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cloudBinder = null;
        }
    };

    /**
     * Overridable factory; the adapter receives the same list that loadApps later fills, so
     * notifyDataSetChanged shows loaded items.
     */
    protected AppGridAdapter createAdapter(Context context, ArrayList<AppInfo> appInfos) {
        return new AppGridAdapter(context, appInfos);
    }


    @Override
    public void removeApp(AppInfo appInfo, int position) {
        // A negative position or a null app is ignored. Otherwise the entry leaves the in-memory
        // list and the grid is redrawn before the database row for this app and the current uid
        // and fid is deleted.
        if (position < 0 || appInfo == null) return;
        appList.remove(appInfo);
        refreshGrid();
        appStore.deleteByIdOwnerUnit(appInfo.getAid(), getUid(), getFid());
        // History deletion needs the service connection and is skipped while it is absent.
        if (cloudBinder != null) {
            cloudBinder.deleteHistory(
                    appInfo.getCataId(), appInfo.getAid(), appInfo.getResourceType());
        }

        //delete logo
        String logoPath = CachePaths.getImagePath(appInfo.getLogoUrl());
        // The logo's cache path is derived from its URL; an empty path or a file that does not
        // exist is skipped.
        if (!StringUtils.isEmpty(logoPath)) {
            File logoFile = new File(logoPath);
            if (logoFile.exists()) {
                logoFile.delete();
            }
        }
        onAppsChanged();
    }


    /**
     * The account is read on each call, so the ids follow the account that is current when the
     * call is made.
     */
    protected String getUid() {
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    protected String getFid() {
        return AccountManager.getInstance().getCurrentAccount().getFid();
    }

    /**
     * The current account's school name is the title when it is non-empty; otherwise the app's
     * name is used.
     */
    protected void updateTitle() {
        if (!StringUtils.isEmpty(AccountManager.getInstance().
                getCurrentAccount().getSchoolname())) {
            titleView.setText(AccountManager.getInstance().
                    getCurrentAccount().getSchoolname());
        } else {
            titleView.setText(R.string.this_app_name);
        }
    }

    protected void loadApps() {
        // If a load is still running, this call does nothing, so repeated triggers do not stack
        // loads.
        if (loadTask == null || loadTask.isFinished() || loadTask.isCancelled()) {
            loadTask = new LoadAppListTask(activity);
            loadTask.setTaskCallback(new TaskCallback() {
                @Override
                public void onPreExecute() {
                    // The list is cleared when the task starts, so a reload does not append to the
                    // old entries.
                    appList.clear();
                }

                @Override
                public void onUpdateProgress(Object progress) {
                }

                @Override
                public void onPostExecute(Object result) {
                    // 添加占位对象
                    if (isActivityUnavailable() || result == null) {
                        // The placeholder is added even when there is no result or the activity is
                        // gone, so the market cell still exists.
                        appList.add(null);
                        refreshGrid();
                        return;
                    }
                    // Example: a result of three apps gives appList [a, b, c, null], which is
                    // three app cells and then the market cell.
                    appList.addAll((List<AppInfo>) result);
                    appList.add(null);
                    refreshGrid();
                }
            });
            loadTask.setAppDataSource(appStore);
            loadTask.execute(new Integer[]{10, 0});
        }
    }

    protected void initViews(LayoutInflater inflater, View view) {
        gridView = (DragGridView) view.findViewById(R.id.dgvSubscriptions);
        titleView = (TextView) view.findViewById(R.id.tvAppTitle);

        myButton = (Button) findChildView(view, R.id.btnMy);
        myButton.setOnClickListener(this);

        scanButton = (Button) findChildView(view, R.id.btnScan);
        scanButton.setOnClickListener(this);

        isbnInputView = view.findViewById(R.id.manualInputIsbn);
        isbnEditText = (EditText) isbnInputView.findViewById(R.id.etISBN);
        cancelButton = (Button) isbnInputView.findViewById(R.id.btnCancel);
        searchButton = (Button) isbnInputView.findViewById(R.id.btnSearch);
        topTextView = (TextView) isbnInputView.findViewById(R.id.tvTop);
        bottomTextView = (TextView) isbnInputView.findViewById(R.id.tvBottom);

        cancelButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        topTextView.setOnClickListener(this);
        bottomTextView.setOnClickListener(this);

        // Search, done, next, or an Enter key release all submit the ISBN. Returning true consumes
        // every editor action, including those that do not submit.
        isbnEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitIsbn();
                }
                return true;
            }
        });

        /*查词条*/
        searchBar = new SearchBar(activity);
        searchBar.setSearchText(R.string.elnoren_finding);
        searchBar.setOnClickListener(this);
        // The search bar is a grid header, which is why the click listener subtracts header rows
        // from the tapped position and why onClick matches its id.
        gridView.addHeaderView(searchBar);
    }

    /**
     * One list, one adapter and one click listener are wired together here, and this fragment
     * receives removals and drag events.
     */
    private void setupGrid() {
        updateTitle();

        appList = new ArrayList<>();
        adapter = createAdapter(activity, appList);
        adapter.setOnAppRemoveListener(this);
        itemClickListener = new AppGridItemClickListener(activity);
        itemClickListener.setActionListener(actionListener);
        itemClickListener.setAdapter(adapter);
        // The adapter is given to the click listener before the listener is attached, because any
        // tap reads items from it.
        gridView.setOnItemClickListener(itemClickListener);
        gridView.setOnDragListener(dragListener);
        gridView.setAdapter(adapter);

    }

    /**
     * The loading flag stops overlapping refreshes. It is cleared when the status task reports;
     * true (a stored app changed) then reloads the local list.
     */
    private synchronized void refreshSubscriptions() {
        if (loading) return;
        loading = true;
        AppStatusTask refreshTask = new AppStatusTask(getActivity());
        refreshTask.setCallback(new AppStatusTask.ResultCallback() {
            @Override
            public void onResult(Boolean result) {
                if (result) { // 刷新状态后需要重新加载本地应用列表
                    loadApps();
                }
                loading = false;
            }
        });
        refreshTask.execute(new String[]{getCataId()});
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if the stored time is 2000 and lastRssUpdate is 1000, the apps reload and 2000
        // becomes the new baseline; equal values skip the reload.
        long rssUpdate = RssPrefs.getLastUpdateTime(activity);
        // The global current fid is refreshed from the account on each resume.
        AppVersion.currentFid = AccountManager.getInstance().getCurrentAccount().getFid();

        if (rssUpdate != lastRssUpdate) {
            loadApps();
            lastRssUpdate = rssUpdate;
        }

        // A style change made elsewhere needs only a redraw, not a reload.
        if (lastSettingValue != StyleConfig.currentStyle) {
            lastSettingValue = StyleConfig.currentStyle;
            refreshGrid();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // An empty adapter on show or hide triggers the same load and status refresh as first view
        // creation. Once the placeholder is in the list the count is at least 1, so this no longer
        // fires.
        if (adapter.getCount() == 0) {
            loadApps();
            refreshSubscriptions();
        }
    }

    private void showPopupMenu(View anchorView) {
        // The popup is created once and reused, and its listener is replaced on each show.
        if (popupMenu == null) {
            popupMenu = new ActionPopup(getActivity());
        }
        popupMenu.setListener(new PopupActionListener() {

            @Override
            public void onInvite() {
                // The invitation page opens only when the account is not incomplete.
                if (!AccountManager.getInstance().isAccountIncomplete()) {
                    openInvitationPage();
                }
            }

            @Override
            public void onScan() {
                startScan();
            }

        });
        popupMenu.showAt(anchorView);
    }

    private void openInvitationPage() {
        Intent intent = new Intent(getActivity(), InvitationCodeActivity.class);
        intent.putExtra("fromWhere", "home_update");
        // The result is requested through the activity with code 889, so it is delivered to the
        // activity's onActivityResult rather than directly to this fragment.
        getActivity().startActivityForResult(intent, 889);
    }

    protected void startScan() {
        // The scan is started with request code 991 and manual input enabled; onActivityResult
        // handles the 991 reply.
        QrCodeUtils.startScan(getActivity(), 991,
                new ScanOptions.Builder().setInput(true).build());
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Cancel, the top text and the bottom text all close the ISBN panel; only the search
        // button submits it.
        if (id == R.id.btnCancel) {
            showIsbnInput(false);
        } else if (id == R.id.btnSearch) {
            submitIsbn();
        } else if (id == R.id.tvTop) {
            showIsbnInput(false);
        } else if (id == R.id.tvBottom) {
            showIsbnInput(false);
        } else if (id == R.id.btnScan) {
            showPopupMenu(v);
        } else if (id == R.id.btnHome) {
            // Home finishes the host activity and plays a slide-out animation instead of the
            // default transition.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.hold, R.anim.slide_out_right);
        } else if (id == searchBar.getId()) {
            openSearch();
        } else if (id == R.id.btnMy) {
            openMyPage();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), FaxianSearchActivity.class);
        getActivity().startActivity(intent);
    }

    private void openMyPage() {
        // The person-center class is the intent target and opens through startFragment with
        // animation type 3.
        Intent intent = new Intent(getActivity(), PersonCenterFragment.class);
        intent.putExtra("animType", 3);
        startFragment(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnEditModeListener {
        void onEditModeChanged(boolean editMode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A scan reply needs request 991 and non-null data. Its result is routed first; then, if
        // inputResult is set, the ISBN panel opens with an empty field, takes focus and gets a
        // delayed keyboard.
        if (requestCode == 991 && data != null) {
            boolean inputResult = data.getBooleanExtra("inputResult", false);
            handleScanResult(data);
            if (inputResult) {
                showIsbnInput(true);
                isbnEditText.setText("");
                isbnEditText.requestFocus();
                showInputKeyboard();
                ActivityUtils2.onIsbnInputShown(activity);
            }
        } else if (requestCode == 993) {
            // A result code of 1 for request 993, the code used for machine-marked scans, leads to
            // the dialog offering the bookshelf or another scan.
            if (resultCode == 1) {
                showBookshelfDialog();
            }
        } else if (requestCode == 887 && resultCode == Activity.RESULT_OK) {
            openInvitationPage();
        }
    }

    private void showBookshelfDialog() {
        new ConfirmDialog(getActivity())
                .setMessage(R.string.already_add_to_bookshelf)
                .setPositiveButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                })
                .setNegativeButton(R.string.continue_to_scan, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startScan();
                    }
                })
                .show();
    }

    protected void openBookshelf() {
        // The bookshelf is reached through an intent action. FLAG_ACTIVITY_CLEAR_TOP finishes the
        // activities above an existing instance instead of stacking a new one on top.
        Intent intent = new Intent(AppConfig.BOOKSHELF_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    protected void handleScanResult(Intent intent) {
        String data = intent.getStringExtra("SCAN_RESULT");
        // Only intents with a SCAN_RESULT string are routed, and the order of the checks decides
        // the route. Example: text containing "GEDE:" anywhere goes to the ISBN loading screen for
        // a result; text starting with "GROUP:" opens group joining, a URL opens a viewer, a
        // resource link builds an AppInfo, and anything else shows a toast. Text that starts with
        // "GROUP:" but also contains "GEDE:" takes the first route.
        if (data != null) {
            ActivityUtils2.onScanResultReceived(activity);
            Intent intentIsbn = new Intent(activity, CaptureISBNLoading.class);
            intentIsbn.putExtra("CaptureIsbn", data);
            if (data.contains("BORROWMACHINE:") || data.contains("GEDE:")) {
                getActivity().startActivityForResult(intentIsbn, 993);
            } else if (data.startsWith("GROUP:")) {
                Intent intentGroup = new Intent(activity, AddGroupByQRCodeActivity.class);
                intentGroup.putExtra("CaptureIsbn", data);
                activity.startActivity(intentGroup);
            } else if (LinkParser.isUrl(data)) { // 扫描网址
                Intent intentLink = new Intent(Intent.ACTION_VIEW);
                intentLink.setData(Uri.parse(data));
                startActivity(intentLink);
            } else if (LinkParser.parseResourceLink(data) != null) { // 扫描资源
                // The scanned text becomes the description of a synthetic app with the scan site
                // id, and that app is passed to the click listener.
                AppInfo appInfo = new AppInfo();
                appInfo.setAppId(getString(R.string.site_id_scan));
                appInfo.setResourceType(0);
                appInfo.setAvailable(1);
                appInfo.setNeedLogin(1);
                appInfo.setLoginId(1);
                appInfo.setDescription(data);
                itemClickListener.onAppSelected(appInfo);
            } else {
                ToastUtils2.show(getActivity(), R.string.scan_result_cannot_process);
            }
        }
    }

    private void showInputKeyboard() {
        // Delayed 300 ms, so the input view is shown and focused before the keyboard is requested.
        // The call runs on the main thread and is skipped once the fragment is detached.
        isbnEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                InputMethodManager inputManager = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(isbnEditText, 0);
            }
        }, 300);
    }

    private void showIsbnInput(boolean show) {
        if (show) {
            // Both animations are loaded on first use and then reused.
            if (fadeInAnimation == null) {
                fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_in);
            }
            isbnInputView.setVisibility(View.VISIBLE);
            isbnInputView.startAnimation(fadeInAnimation);
        } else {
            if (fadeOutAnimation == null) {
                fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.alpha_out);
            }
            isbnInputView.setVisibility(View.GONE);
            isbnInputView.startAnimation(fadeOutAnimation);

            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Closing the panel also hides the soft keyboard from the edit text's window when the
            // input manager is active.
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(
                        isbnEditText.getWindowToken(), 0);
            }
        }
    }

    private void submitIsbn() {
        String text = isbnEditText.getText().toString();
        // Empty input shows a prompt and keeps the panel open. Otherwise the panel closes and the
        // text goes to the ISBN loading screen without a request code.
        if (CoreStringUtils.isEmpty(text)) {
            ToastUtils2.show(activity, R.string.scan_please_input_isbn);
        } else {
            showIsbnInput(false);
            Intent intentIsbn = new Intent(activity, CaptureISBNLoading.class);
            intentIsbn.putExtra("CaptureIsbn", text);
            startActivity(intentIsbn);
        }
    }

    /**
     * After a successful login the title follows the new account, push registration runs and the
     * status refresh starts; a cancelled login still refreshes.
     */
    private StatusCallback accountListener = new EmptyAccountStateListener() {

        @Override
        public void onSuccess() {
            updateTitle();
            XgNotificationHelper.getInstance().registerPush(activity);
            refreshSubscriptions();
        }

        @Override
        public void onCancel() {
            refreshSubscriptions();
        }

    };

    private DragGridView.OnGridDragListener dragListener = new DragGridView.OnGridDragListener() {

        @Override
        public void onDragStarted(int position) {
            // The first drag turns on edit mode; drags while already editing change nothing here.
            if (!adapter.isEditMode()) {
                setEditMode(true);
                ActivityUtils2.onEditModeEntered(activity);
            }
        }

        @Override
        public void onDragFinished(int oldPosition, int newPosition) {
            // The new order is redrawn and written to the database right away, not only in
            // onDestroyView.
            adapter.moveItem(oldPosition, newPosition);
            refreshGrid();
            saveAppOrder();
        }

        @Override
        public void onDragMoved(int oldPosition, int newPosition) {
        }

    };

    /**
     * The optional listener is told first, and then the adapter switches mode and the grid is
     * redrawn.
     */
    public void setEditMode(boolean editMode) {
        if (editModeListener != null) {
            editModeListener.onEditModeChanged(editMode);
        }
        adapter.setEditMode(editMode);
        refreshGrid();
    }

    @Override
    public void onDestroyView() {
        // The account listener, any running load, the current order and the service binding are
        // all released here. The load is cancelled and nulled so that a new view starts a fresh
        // one.
        AccountManager.getInstance().unregisterListener(this);
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
        saveAppOrder();
        releaseCloudService();
        BookstorePrefs.put(activity, "", "");
        super.onDestroyView();
    }

    private void saveAppOrder() {
        if (appList == null) return;
        // Example: appList [a, null] saves only a's id. The order is stored under the current
        // account's fid and uid.
        List<String> appIdsInOrder = new ArrayList<>();
        for (AppInfo app : appList) {
            if (app != null) {    // 有可能是占位对象
                appIdsInOrder.add(app.getAppId());
            }
        }
        if (appStore != null)
            appStore.updateOrders(appIdsInOrder, AccountManager.getInstance().getCurrentAccount().getFid(),
                    AccountManager.getInstance().getCurrentAccount().getUid());
    }

    /**
     * Example: with three apps and the placeholder, the count is 4 and position 3 is made
     * undraggable, keeping the market cell last; an empty list passes -1.
     */
    private void refreshGrid() {
        adapter.notifyDataSetChanged();
        gridView.requestLayout();
        //禁用最后一个应用拖拽功能
        gridView.setUndragablePositions(new int[]{adapter.getCount() - 1});
    }

    @Override
    public boolean shouldInterceptBackPress() {
        // Back is swallowed in edit mode or while the ISBN panel is open. onInterceptBackPress then closes
        // whichever is active, the ISBN panel first.
        if (adapter.isEditMode()) {
            return true;
        }
        if (isbnInputView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return super.shouldInterceptBackPress();
    }

    @Override
    public void onInterceptBackPress() {
        if (isbnInputView.getVisibility() == View.VISIBLE) {
            showIsbnInput(false);
        } else {
            if (adapter.isEditMode()) {
                setEditMode(false);
            }
        }
    }

    /**
     * The service is unbound only when bindService succeeded. The flag is cleared first, so a
     * second call does nothing.
     */
    private void releaseCloudService() {
        if (cloudBinder != null) {
            cloudBinder = null;
        }
        if (cloudBound) {
            cloudBound = false;
            activity.unbindService(cloudConnection);
        }
    }


    public void setEditModeListener(OnEditModeListener listener) {
        this.editModeListener = listener;
    }

    /**
     * Every catalog lookup in this fragment, for the DAO and for the status task, uses this fixed
     * id.
     */
    private String getCataId() {
        return "0";
    }

    /**
     * Hook called at the end of removeApp, after the list, database, history and logo are updated;
     * empty here.
     */
    protected void onAppsChanged() {
    }

    protected boolean canEdit() {
        return false;
    }
}
