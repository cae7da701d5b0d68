/*
 * Runs the bookshelf screen. It shows the books of one classify folder in a grid or a list that
 * share one adapter, and a strip of at most four recent books. It also opens, downloads, cancels
 * and deletes books for the book views through the BookActionListener callbacks. onCreateView
 * builds the views and registers two broadcast receivers. onResume reloads the folder and starts a
 * shelf sync, while onPause and onStop save the folder and the view style. onDestroy closes the
 * cursor and releases the HTTP client, the download helper and the receivers. Path-server
 * downloads go through BookPathCallback, which resolves a protocol, retries, and passes the result
 * to the download helper.
 */
package com.elnoren.bookshelf;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.callback.BookActionListener;
import com.elnoren.bookshelf.callback.BookViewOpenListener;
import com.elnoren.bookshelf.callback.LifecycleListener;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.bookshelf.dao.ShelfBookMapper;
import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.bookshelf.imports.ImportHelper;
import com.elnoren.bookshelf.imports.ImportLocalBooksActivity;
import com.elnoren.bookshelf.util.BookFinder;
import com.elnoren.bookshelf.util.StorageLocator;
import com.elnoren.bookshelf.view.RecentViewGroup;
import com.elnoren.bookshelf.wifi.WifiSendActivity;
import com.elnoren.core.BaseApplication;
import com.elnoren.core.FragmentCallback;
import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.document.Book;
import com.elnoren.document.Classify;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.DownloadStateHelper;
import com.elnoren.download.action.DownloadActions;
import com.elnoren.download.db.DownloadDao;
import com.elnoren.download.manager.BookDownloadHelper;
import com.elnoren.download.manager.DownloadRegistry;
import com.elnoren.download.index.DownloadIndex;
import com.elnoren.download.service.DownloadService;
import com.elnoren.http.HttpAsyncClientProvider;
import com.elnoren.library.widget.Toaster;
import com.elnoren.pathserver.AsynPathRequest;
import com.elnoren.pathserver.PathHandler;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.AppConfig;
import com.elnoren.util.BookFileLocator;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.LogUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.LoadingDialog;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A Guice Provider whose get() hands out this fragment as the BookActionListener. Book views and
 * adapters can therefore report opens, downloads, selections and attach events back here.
 */
@NBSInstrumented
public class BookShelfFragment extends FragmentCallback implements View.OnClickListener, BookActionListener, Provider {

    /**
     * Request code used when starting the login flow. onActivityResult matches it to clear
     * loginRequested, so a later verification failure can prompt for login again.
     */
    private static final int REQUEST_LOGIN = 65433;
    private static final String TAG = BookShelf.class.getSimpleName();
    /**
     * Request code for the book-scanning flow. When it returns with result code 1, the folder is
     * reloaded and the already-added dialog is shown.
     */
    public static final int REQUEST_SCAN_BOOK = 993;
    @Inject
    private ShelfDao shelfDao;
    /**
     * The cursor the adapter reads the shelf from. This fragment owns it: reloadBooksForClassify
     * closes the previous one before querying, and onDestroy closes the last one.
     */
    private Cursor cursor;
    @Inject
    private RecentBookDao recentDao;
    @Inject
    private HttpAsyncClientProvider httpClientProvider;
    @Inject
    private ClassifyDao2 classifyDao;
    @Inject
    private BookDao bookDao;
    @Inject
    private SharedPreferences preferences;
    protected GestureDetector gestureDetector;
    private BookDownloadHelper downLoadController;

    @Inject
    @Named("uniqueId")
    private String uniqueId;
    @Inject
    private AsynPathRequest pathClient;
    @Inject
    private BookShelfAdapter booksAdapter;
    @Inject
    private RecentBookAdapter recentAdapter;
    /**
     * Starts as a non-null value. Because of this, the first selectClassify call with a null
     * folder is not taken as unchanged, and the unclassified books still load.
     */
    private String currentClassify = "unknown";
    private ShelfLayoutHelper layoutHelper;
    private TextView leftButton;
    private TextView rightButton;
    private View rootView;
    private View listContainer, gridContainer;
    private android.widget.GridView gridView;
    private ListView listView;
    private ImageView addBookButton;
    private Button backButton;
    private TextView titleView;
    private TextView emptyRecentView, capacityView;
    private View emptyView;
    private RecentViewGroup recentContainer;
    private ImportHelper importHelper;
    private ShelfDismissListener dismissListener;
    /**
     * Books ticked in the adapter. The set is created in setupViews, filled by
     * onBookSelectionChanged and emptied by clearSelection.
     */
    private Set<Book> selectedBooks;
    private static final int MODE_GRID = 0;
    private static final int MODE_LIST = 1;
    /**
     * Picks which list ShelfLayoutHelper treats as active (MODE_LIST means the ListView, anything
     * else the GridView). onStop saves it under "bookStyle".
     */
    private int viewStyle = MODE_GRID;
    /**
     * Holds the lifecycle observers that book views register, and fans onPause and onResume out to
     * them.
     */
    private BookListenerDispatcher listenerDispatcher = new BookListenerDispatcher();

    /**
     * Handler bound to the looper of the thread that creates it. It keeps one pending callback and
     * book, and on any message it re-runs the protocol check for them. It lets a path-server
     * retry, which starts inside BookPathCallback, come back to this fragment as a queued message.
     */
    class BookProtocolHandler extends Handler {
        private BookPathCallback pathCallback;

        private Book book;

        /**
         * Overwrites any earlier pending pair, so only the latest callback and book are used by
         * the next message.
         */
        public void setPending(BookPathCallback pathCallback, Book book) {
            this.pathCallback = pathCallback;
            this.book = book;
        }

        @Override
        public void handleMessage(Message msg) {
            fetchBookProtocol(pathCallback, book);
        }
    }

    private boolean addMode = false;
    private ResumeDownloadBroadcastReceiver resumeReceiver;
    private IntentFilter resumeFilter;
    private DownloadReceiver downloadReceiver;
    private IntentFilter downloadFilter;

    /**
     * Resumes a stalled download when its broadcast arrives. It scans only the book views now on
     * screen; a book scrolled off screen is not resumed.
     */
    public class ResumeDownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver")) {

                String bookId = intent.getStringExtra("bookId");
                // A broadcast without a "bookId" extra, or with an empty one, is ignored.
                if (StringUtils.isNullOrEmpty(bookId)) {
                    return;
                }

                int count = layoutHelper.visibleCount();
                for (int i = 0; i < count; i++) {
                    View bookView = layoutHelper.childAt(i);
                    if (bookView instanceof BookView) {
                        BookView book_view = (BookView) bookView;
                        Book book = book_view.getBook();
                        // Only a visible book whose completed flag is 0 is resumed, and the scan
                        // stops at the first match. A book marked 2, as a cancel or failure sets
                        // it, is left alone.
                        if (book.getSsid().equals(bookId) && book.completed == 0) {
                            resumeDownload(book.getSsid(), book_view);
                            return;
                        }
                    }
                }
            }
        }

    }

    /**
     * Refreshes the on-screen book view whose ssid matches the "id" extra of a download update.
     * Books not currently visible get no refresh.
     */
    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadActions.ACTION_DOWNLOAD_UPDATE)) {
                String bookId = intent.getStringExtra("id");
                int count = layoutHelper.visibleCount();
                for (int i = 0; i < count; i++) {
                    View bookView = layoutHelper.childAt(i);
                    if (bookView instanceof BookView) {
                        BookView book_view = (BookView) bookView;
                        if (book_view.getBook().getSsid().equals(bookId)) {
                            book_view.refreshState();
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object get() {
        return asBookListener();
    }

    /**
     * Dispatches lifecycle events to the registered observers. Book actions
     * are not supported here.
     */
    class BookListenerDispatcher implements BookActionListener {

        /**
         * A synchronized list, because lifecycle listeners may be added or removed while pause and
         * resume notices are delivered.
         */
        List<LifecycleListener> listeners = Collections
                .synchronizedList(new LinkedList<LifecycleListener>());

        @Override
        public void openBook(String bookId, BookView bookView) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void resumeDownload(String bookId, BookView bookView) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onCancelDownload(String bookId, BookView bookView) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void addLifecycleListener(LifecycleListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeLifecycleListener(LifecycleListener listener) {
            listeners.remove(listener);
        }

        /**
         * Each listener's exception is caught and logged, so one failing observer does not stop
         * the rest from hearing onPause.
         */
        public void notifyPause() {
            for (LifecycleListener listener : listeners) {
                try {
                    listener.onPause();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        /**
         * Same rule as notifyPause: a throwing listener is logged and the loop goes on to the next
         * one.
         */
        public void notifyResume() {
            for (LifecycleListener listener : listeners) {
                try {
                    listener.onResume();
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }

        @Override
        public void onBookSelectionChanged(Book book, boolean selected) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onAddBookClick() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onSelectionCleared() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onDownloadRequested(Book book) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void enterEditMode() {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onAttached(BookView bookView) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onDetached(BookView bookView) {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Routes animation and child lookups to whichever of the grid or list is active for the
     * current viewStyle. attachViews and detachViews do nothing.
     */
    class ShelfLayoutHelper {

        public void attachViews(View[] views) {
        }

        public void detachViews() {
        }

        public void scheduleAnimation() {
            AbsListView list = activeList();
            list.scheduleLayoutAnimation();
        }

        /**
         * Counts only the child views the AbsListView has laid out, which are the visible rows or
         * cells, not every book in the adapter.
         */
        public int visibleCount() {
            return activeList().getChildCount();
        }

        public View childAt(int index) {
            return activeList().getChildAt(index);
        }

        private final AbsListView activeList() {
            return viewStyle == MODE_LIST ? listView : gridView;
        }

    }

    /**
     * Fades the shelf root out with the animation's own duration (a time of 0 keeps the XML
     * duration).
     */
    class ShelfDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            fadeOut(rootView, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the download service as the fragment is created and records its class name with
        // the application. Only after that is the download helper created and initialised with the
        // activity.
        getActivity().startService(
                new Intent(getActivity(), DownloadService.class));
        ((BaseApplication) getActivity().getApplication()).addServiceClassName(DownloadService.class.getName());
        downLoadController = new BookDownloadHelper();
        downLoadController.init(getActivity());
    }

    public static String PLACEHOLDER_SSID = "1111";

    public static final String BORROW_MACHINE_PREFIX = "BORROWMACHINE:";
    public static final String GEDE_PREFIX = "GEDE:";
    public static final int REQUEST_SCAN = 991;

    protected boolean placeholderEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.bookshelf, null);
        // findViews must run before inflateRecentView and setupViews, because setupViews wires
        // listeners and adapters onto the views found here.
        findViews(inflater, contentView);

        inflateRecentView(inflater);
        setupViews();

        // The loading dialog is built here because openBook shows it and onStop dismisses it. Both
        // calls expect it to be non-null once the view exists.
        loadingDialog = new LoadingDialog(getActivity(), R.style.customer_dialog);
        loadingDialog.setMessage(R.string.opening_book_please_wait);

        //生成测试book
        clearShelf();
        if (placeholderEnabled) {
            insertPlaceholderBook();
        }

        return contentView;
    }

    private void clearShelf() {
        shelfDao.delete(PLACEHOLDER_SSID);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Logs an analytics event, then asks for write access to external storage. If the user
        // denies it, a message is shown and the host activity is finished, because the shelf reads
        // and writes book files there.
        MobclickAgent.onEvent(this.getActivity(), "openShelf");

        rxPermissions = new RxPermissions(this);
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(
                        aBoolean -> {
                            if (!aBoolean) {
                                Toaster.showText(getContext(), R.string.fz_permission_write_external_storage);
                                getActivity().finish();
                            }
                        });
    }

    private RxPermissions rxPermissions;

    /**
     * Makes the view visible as soon as the fade-in starts. A time of 0 or less keeps the duration
     * set in the animation resource, and a positive time replaces it in milliseconds.
     */
    private void fadeIn(final View v, int time) {
        Animation anim = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.alpha_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (time > 0) {
            anim.setDuration(time);
        }
        v.startAnimation(anim);
    }

    /**
     * Hides the view with GONE as soon as the animation starts, rather than when it ends. The time
     * argument has the same meaning as in fadeIn.
     */
    private void fadeOut(final View v, int time) {
        Animation anim = AnimationUtils.loadAnimation(getActivity()
                .getApplicationContext(), R.anim.alpha_fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        if (time > 0) {
            anim.setDuration(time);
        }
        v.startAnimation(anim);
    }

    /**
     * Because clearShelf has just deleted the placeholder's shelf row, the shelf check here is
     * normally false, so both inserts run. The book row is added only if missing, and the shelf
     * row only if still absent.
     */
    private void insertPlaceholderBook() {

        if (!bookDao.exist(PLACEHOLDER_SSID) || !shelfDao.isExist(PLACEHOLDER_SSID)) {

            // The placeholder gets its fixed ssid, a book type and order of -1, zero pages, and
            // completed set to 1.
            Book placeHolderBook = new Book();
            placeHolderBook.ssid = PLACEHOLDER_SSID;
            placeHolderBook.bookType = -1;
            placeHolderBook.pageNum = 0;
            placeHolderBook.startPage = 0;
            placeHolderBook.setCompleted(1);
            placeHolderBook.orderBy = -1;

            bookDao.insertIfNotExist(placeHolderBook);

            if (!shelfDao.isExist(PLACEHOLDER_SSID)) {
                shelfDao.insertShelfAddBook(placeHolderBook);
            }
        }
    }

    protected boolean hasShelfBooks() {
        return shelfDao.getAllshelfbooks().size() > 0;
    }

    /**
     * Empties the selection and pushes the same set back into the adapter before redrawing, so no
     * book view stays drawn as ticked.
     */
    protected void clearSelection() {
        selectedBooks.clear();
        booksAdapter.setSelectedBooks(selectedBooks);
        booksAdapter.notifyDataSetChanged();
    }

    /**
     * The title comes from the "title" fragment argument, or the default bookshelf string when it
     * is absent. The folder comes from the "classify" argument, or else from the value onPause
     * last saved in preferences.
     */
    private void setupViews() {

        String title = null;
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }

        if (title == null) {
            title = getString(R.string.my_bookshelf);
        }

        titleView.setText(title);
        layoutHelper = new ShelfLayoutHelper();
        dismissListener = new ShelfDismissListener();

        // The adapter reports book actions to this fragment, routes delete taps to the confirm
        // dialog, and toggles the empty view depending on whether the loaded list has any books.
        booksAdapter.setEventListener(this);
        booksAdapter.setDeleteListener(new BookShelfAdapter.BookClickListener() {
            @Override
            public void onBookDelete(final Book book) {
                confirmDeleteBook(book);
            }
        });
        booksAdapter.setDataChangeListener(new BookShelfAdapter.BookListChangeListener() {
            @Override
            public void onBooksLoaded(List<Book> booksNew) {
                if ((booksNew != null && !booksNew.isEmpty())) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The grid and the list share one adapter. Each is tagged with the id of a different book
        // layout resource, so the same data can be drawn with either row layout.
        gridView.setAdapter(booksAdapter);
        gridView.setTag(R.layout.book);
        listView.setAdapter(booksAdapter);
        listView.setTag(R.layout.book1);

        addBookButton.setVisibility(View.VISIBLE);
        addBookButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        backButton.setText("");

        // The selection set is created before selectClassify runs, so selection callbacks that
        // arrive during the first load find a non-null set.
        selectedBooks = new HashSet<Book>();

        String classify = null;
        if (getArguments() != null) {
            classify = getArguments().getString("classify");
        }

        if (classify == null) {
            classify = preferences.getString("classify", null);
        }
        // Loads the chosen folder; a name with no matching folder in classifyDao falls back to the
        // unclassified books (currentClassify becomes null).
        selectClassify(classify);
        onBookshelfReady();

        httpClientProvider.init(getActivity());

        // A non-null resumeReceiver means an earlier view of this fragment already registered both
        // receivers.
        if (resumeReceiver != null) {
            getActivity().unregisterReceiver(resumeReceiver);
            getActivity().unregisterReceiver(downloadReceiver);
        }
        resumeReceiver = new ResumeDownloadBroadcastReceiver();
        resumeFilter = new IntentFilter();
        resumeFilter.addAction("com.gartetor.bookshelf.BookShelf.ResumeDownloadBroadcastReceiver");
        // Both receivers are registered here and unregistered in onDestroy. Because registration
        // happens in onCreateView, recreating the view first unregisters the earlier receivers.
        getActivity().registerReceiver(resumeReceiver, resumeFilter);

        downloadReceiver = new DownloadReceiver();
        downloadFilter = new IntentFilter(DownloadActions.ACTION_DOWNLOAD_UPDATE);
        getActivity().registerReceiver(downloadReceiver, downloadFilter);
    }

    private boolean scanEnabled = true;

    /**
     * The recent-books strip is inflated from its own layout and fed by recentAdapter. Its views
     * report to this fragment, and reloadRecentBooks fills it.
     */
    private void inflateRecentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.bookshelf_recent, null);
        recentContainer = (RecentViewGroup) findChildView(view, R.id.recentContainer);
        emptyRecentView = (TextView) findChildView(view, R.id.tvNoRecentBook);
        recentAdapter.setListener(this);
        recentContainer.setAdapter(recentAdapter);
    }

    @SuppressLint("NewApi")
    protected void findViews(LayoutInflater inflater, View contentView) {
        gridContainer = findChildView(contentView,
                R.layout.bookshelf_grid);
        gridView = (android.widget.GridView) findChildView(contentView, R.id.bookshelf);

        // The list layout is inflated separately and not attached to contentView here. Only the
        // grid container comes from the shelf layout itself.
        listContainer = inflater.inflate(R.layout.bookshelf_list,
                null);
        listView = (ListView) findChildView(listContainer, R.id.booklist);
        addBookButton = (ImageView) findChildView(contentView, R.id.ivAddBook);
        rightButton = (TextView) findChildView(contentView, R.id.btnRight2);
        leftButton = (TextView) findChildView(contentView, R.id.btnLeft);
        titleView = (TextView) findChildView(contentView, R.id.tvTitle);
        backButton = (Button) findChildView(contentView, R.id.btnBack);
        rootView = findChildView(contentView, R.id.shelf_root);
        emptyView = findChildView(contentView, R.id.tvEmptyView);

        // A long press on any book opens the batch-edit shelf activity for the current folder,
        // whatever book was pressed.
        booksAdapter.setLongClickListener(new BookViewOpenListener() {
            @Override
            public void onOpenBook(BookView bookView) {
                NewBookShelfActivity.start(activity, currentClassify);
            }
        });

        capacityView = (TextView) findChildView(contentView, R.id.tvSize);
        String text = buildCapacityText();
        capacityView.setText(text);
    }

    /**
     * Builds "label:total/availableLabel:available" from the storage sizes. Either size reported
     * as -1 is replaced by a fixed unknown label. For example, total 32 GB with available -1 gives
     * capacity:32 GB/available:(unknown label), with formatSize choosing the units.
     */
    private String buildCapacityText() {
        String text = getString(R.string.downloadcenter_capacity);
        String available = getString(R.string.downloadcenter_Available);
        long avail = StorageLocator.getAvailableSize();
        long total = StorageLocator.getTotalSize();
        String szAvail = avail != -1L ? StorageLocator.formatSize(avail) : "未知";
        return text + ":" + (total != -1L ? StorageLocator.formatSize(total) : "未知") + "/" + available + ":" + szAvail;
    }

    /**
     * The body sits between the instrumentation enter and exit calls so the click is timed. Back
     * finishes the host, the add button opens the add menu, the left button leaves selection mode,
     * and the right button triggers nothing.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnBack) {
            finishHost();
        } else if (id == R.id.ivAddBook) {
            showAddMenu();
        } else if (id != R.id.btnRight2 && id == R.id.btnLeft) {
            exitSelectionMode();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private boolean loginRequested;

    private static final int FLAG_NONE = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every returning result first clears the adapter's records and redraws the shelf, even
        // the login result that returns early below.
        booksAdapter.clearRecords();
        booksAdapter.notifyDataSetChanged();

        if (requestCode == REQUEST_LOGIN) {
            // 登陆结束.
            loginRequested = false;
            return;
        }

        // FLAG_NONE (0) is the request code openBook uses when launching the reader, so returning
        // from a book triggers one more redraw.
        if (requestCode == FLAG_NONE) {
            booksAdapter.notifyDataSetChanged();
        }

        if (requestCode == REQUEST_SCAN && data != null) {
            onScanResult(data);
        }
        // 二维码扫描returnCode
        else if (requestCode == REQUEST_SCAN_BOOK && resultCode == 1) {
            reloadBooksForClassify(currentClassify);
            layoutHelper.detachViews();
            showAlreadyAddedDialog();
        }

        // Every result other than the login one is also passed to BookSourceHelper, including the
        // scan codes handled above.
        BookSourceHelper.getInstance().handleActivityResult(getActivity(),
                requestCode, resultCode, data);
    }

    /**
     * A scan without a "SCAN_RESULT" extra is ignored. Otherwise the open dialog is closed before
     * the code is handed to BookSourceHelper.
     */
    protected void onScanResult(Intent data) {
        String code = data.getStringExtra("SCAN_RESULT");

        if (code != null) {
            ActivityUtils2.closeDialog(getActivity());
            BookSourceHelper.getInstance().handleScanResult(getActivity(), code);
        }
    }

    /**
     * The negative button only closes the dialog and leaves the user on the shelf. The positive
     * one starts another scan.
     */
    private void showAlreadyAddedDialog() {
        new ConfirmDialog(getActivity())
                .setMessage(R.string.already_add_to_bookshelf)
                .setNegativeButton(R.string.goto_bookshelf, null)
                .setPositiveButton(R.string.continue_to_scan,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                BookSourceHelper.getInstance().startScan(
                                        getActivity());
                            }
                        }).show();
    }

    private LoadingDialog loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        // The recent strip reloads on each start, so a book read in another screen shows up on
        // return.
        reloadRecentBooks();
        LogUtil.info("bookshelf onStart...");

    }

    @Override
    public void onStop() {

        // The loading dialog is dismissed so it does not outlive the visible screen. commit()
        // writes viewStyle synchronously before the fragment stops.
        loadingDialog.dismiss();
        preferences.edit().putInt("bookStyle", viewStyle).commit();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing the cursor here pairs with the replacement logic in reloadBooksForClassify. The
        // two receivers are unregistered last, matching their registration in setupViews.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        httpClientProvider.release();
        downLoadController.release();

        getActivity().unregisterReceiver(resumeReceiver);
        getActivity().unregisterReceiver(downloadReceiver);
    }


    /**
     * Saves the adapter's current order on a background thread, giving the first item the largest
     * value. With 3 books the orders written are 3, 2, 1, which the "orderBy desc" sort in
     * reloadBooksForClassify turns back into the same order.
     */
    private void updateBookOrder() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                int count = booksAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    Book book = (Book) booksAdapter.getItem(i);
                    shelfDao.updateOrder(book.getSsid(), count - i);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Observers hear resume before the folder reloads. The layout animation is scheduled on
        // the freshly loaded list, then a background shelf sync starts.
        listenerDispatcher.notifyResume();
        reloadBooksForClassify(currentClassify);
        layoutHelper.scheduleAnimation();

        runShelfSyncTask();
    }

    private boolean refreshing;

    /**
     * The refreshing flag lets only one sync task run at a time. A call during a running sync is
     * dropped, and the flag clears in the finish callback.
     */
    private void runShelfSyncTask() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        ShelfSyncTask syncTask = new ShelfSyncTask(getActivity(), shelfDao);
        syncTask.setOnSyncFinishedListener(new ShelfSyncTask.OnSyncFinishedListener() {
            @Override
            public void onSyncFinished() {
                refreshing = false;
                // The sync may finish after the fragment has left its activity, so the reload is
                // skipped when getActivity() is null.
                if (getActivity() != null) {
                    reloadBooksForClassify(currentClassify);
                }
            }
        });
        syncTask.execute();
    }

    public void reloadRecentBooks() {
        // Takes at most the 4 most recent books. An empty result shows the no-recent-books label
        // instead of the strip.
        List<Book> recentBooks = recentDao.queryTop(4, ShelfBookMapper.INSTANCE);
        recentAdapter.setBooks(recentBooks);
        if (recentBooks.size() == 0) {
            emptyRecentView.setVisibility(View.VISIBLE);
        } else {
            emptyRecentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listenerDispatcher.notifyPause();

        // Saves the current folder so setupViews can restore it. A null folder removes the key,
        // which brings back the unclassified books next time.
        SharedPreferences.Editor editor = preferences.edit();
        if (currentClassify != null) {
            editor.putString("classify", currentClassify);
        } else {
            editor.remove("classify");
        }
        editor.commit();
    }

    /**
     * While the adapter is in edit mode, the host must route the back press here so it can leave
     * edit mode instead of closing the screen.
     */
    @Override
    public boolean shouldInterceptBackPress() {
        if (booksAdapter.isEditMode()) {
            return true;
        }

        return super.shouldInterceptBackPress();
    }

    @Override
    public void onInterceptBackPress() {
        if (exitSelectionMode()) {
            return;
        }

        super.onInterceptBackPress();
    }


    /**
     * Returns true only when it actually left edit mode. It restores the add and back buttons and
     * hides the selection-mode left and right buttons.
     */
    public boolean exitSelectionMode() {
        if (booksAdapter.isEditMode()) {
            booksAdapter.setEditMode(false);
            booksAdapter.notifyDataSetChanged();
            addBookButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.INVISIBLE);
            rightButton.setVisibility(View.INVISIBLE);
            return true;
        } else {
            return false;
        }
    }

    public void selectClassify(String classify) {
        switchClassify(classify, (Set<Book>) null);
    }

    /**
     * The early return compares the raw argument with currentClassify, which holds a folder uuid.
     * The new value is the uuid of the folder found in classifyDao, or null when there is none.
     * For example, an unknown name on first load becomes null and shows the unclassified books.
     */
    public void switchClassify(String classify,
                               Set<Book> selection) {
        Classify folder = null;

        if (classify != null)
            folder = classifyDao.get(classify);
        if (currentClassify == null && classify == null || (currentClassify != null && currentClassify.equals(classify))) {
            return;
        }
        currentClassify = (folder != null) ? folder.uuid : null;
        reloadBooksForClassify(currentClassify);
        booksAdapter.setSelectedBooks(selection);
        layoutHelper.scheduleAnimation();
    }

    /**
     * Adding a book already in the set, or removing one not in it, leaves the set unchanged. The
     * count hook still fires with the current size.
     */
    @Override
    public void onBookSelectionChanged(Book book, boolean selected) {
        if (selectedBooks != null) {
            if (selected) {
                selectedBooks.add(book);
            } else {
                selectedBooks.remove(book);
            }
            onSelectionCountChanged(selectedBooks.size());
        }
    }

    protected void onSelectionCountChanged(int selectionCount) {
    }

    /**
     * Nothing happens while scanEnabled is false. When no reader intent can be built for the
     * book's file, the user is offered removal of the missing book instead.
     */
    @Override
    public void openBook(String bookId, BookView bookView) {

        if (!scanEnabled) {
            return;
        }

        Book book = bookView.getBook();
        Intent intent = buildOpenIntent(book);

        if (intent != null) {
            // The loading dialog is shown and registered with DialogManager, and closes itself
            // after 1000 ms whether or not the reader has appeared.
            loadingDialog.show();
            DialogManager.getInstance().add(loadingDialog);
            getView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingDialog.dismiss();
                }
            }, 1000);

            String userName = getCurrentUserName();
            // User and cloud-service extras are added only when BookSourceHelper reports a user
            // name.
            if (userName != null) {
                intent.putExtra("extra_user_name", userName);
                intent.putExtra("extra_cloud_svr",
                        "http://cloud.bookcloud.example/cloud_service");
            }
            // The reader is started with request code FLAG_NONE so its return redraws the shelf.
            // The book's fields are then passed as URL parameters to a web page opened through
            // ActivityUtils2.
            startActivityForResult(intent, FLAG_NONE);
            ActivityUtils2.openWebUrl(getActivity(), NetworkUtils
                    .buildParams(book.toNameValuePairs()));
            return;
        }

        confirmRemoveMissingBook(book);
    }

    /**
     * Tries the default location first, then the app folder on the primary storage, then on the
     * secondary storage. A candidate folder equal to DOWNLOAD_DIR is skipped.
     */
    private Intent buildOpenIntent(Book book) {
        Intent intent = ViewUtils.createOpenIntent(true, getActivity(), book);
        if (intent != null) {
            return intent;
        }

        File homeFolder;

        File cardRoot = StorageLocator.getPrimaryDir();
        homeFolder = new File(cardRoot, AppConfig.APP_FOLDER);
        if (!homeFolder.equals(AppConfig.DOWNLOAD_DIR)) {
            intent = ViewUtils.createOpenIntent(homeFolder, true, getActivity(), book);
        }
        if (intent == null) {
            cardRoot = StorageLocator.getSecondaryDir();
            homeFolder = new File(cardRoot, AppConfig.APP_FOLDER);
            if (!homeFolder.equals(AppConfig.DOWNLOAD_DIR)) {
                intent = ViewUtils
                        .createOpenIntent(homeFolder, true, getActivity(), book);
            }
        }

        // Only intents built from a fallback folder get the "homeFolder" extra, since the default
        // intent has already returned. The extra names the folder that matched.
        if (intent != null) {
            intent.putExtra("homeFolder", homeFolder.getPath());
        }
        return intent;
    }

    private String getCurrentUserName() {
        BookSourceHelper bookSourceHelper = BookSourceHelper.getInstance();
        return bookSourceHelper.getUserName(getActivity());
    }

    /**
     * On confirmation, only the shelf and recent rows for the book are removed; the book row
     * itself is kept. Both lists reload afterwards.
     */
    private void confirmRemoveMissingBook(Book book) {
        new ConfirmDialog(getActivity())
                .setMessage(R.string.book_not_exist_sure_to_delte)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        shelfDao.delete(book.ssid);
                        recentDao.deleteBySsid(book.ssid);
                        reloadBooksForClassify(currentClassify);
                        reloadRecentBooks();
                    }
                }).show();
    }

    /**
     * add download file or resume a broken download process.
     */
    @Override
    public void resumeDownload(final String bookId, final BookView bookView) {
        Log.e(TAG, "onReusmeDL bookid:" + bookId);
        final Book book = bookView.getBook();
        if (book.book_source == 12) {
            //本地图书
            resumeLocalBook(bookId, bookView);
        } else {
            if (book.bookProtocol == null) {
                // With no protocol on the book, the URL is recovered from the saved download index
                // in DOWNLOAD_DIR. If the index exists but holds no URL, the method returns with
                // nothing started.
                DownloadIndex index = DownloadIndex.load(
                        AppConfig.DOWNLOAD_DIR, book.ssid, true);
                if (index != null) {
                    book.bookProtocol = index.getUrl();
                    if (book.bookProtocol == null) {
                        return;
                    }
                    boolean lastPositionReset = shelfDao.updateBookProtocol(
                            bookId, book.bookProtocol);
                    // When saving the recovered protocol resets the stored last position, the
                    // partial files are removed so the download starts from the beginning.
                    if (lastPositionReset) {
                        deleteTempFiles(book);
                    }
                }
            }
            if (book.getBookProtocol() == null
                    || book.getBookProtocol().startsWith("book://")) {

                String userName = getCurrentUserName();
                // An empty user name or "guest" is sent to the path server as "unRegister".
                if (CoreStringUtils.isEmpty(userName)
                        || userName.equals("guest")) {
                    userName = "unRegister";
                }

                pathClient.setUserName(userName);
                pathClient.setUniqueId(uniqueId);
                pathClient.setClient(this.httpClientProvider);

                // The path client's own retry is turned off; BookPathCallback counts retries
                // itself. Each retry runs onReady, which queues the book on protocolHandler and
                // leads to fetchBookProtocol.
                final BookPathCallback callback = new BookPathCallback();
                callback.attach(getActivity()).setPathClient(pathClient)
                        .setRetryEnabled(false);
                callback.setTarget(bookView);
                final BookProtocolHandler protocolHandler = new BookProtocolHandler();
                pathHandler = protocolHandler;

                callback.setReadyListener(new OnReadyListener() { // 验证服务等网络访问准备好
                    @Override
                    public void onReady() {
                        protocolHandler.setPending(callback, book);
                        protocolHandler.sendEmptyMessage(0);
                    }
                });

                bookView.setProgressColor(false);
                // The flag is reset from 2 to 0 before submitting, because onPathResult and
                // onPathError both drop a result for a book still marked 2.
                if (bookView.getBook().completed == 2) {
                    shelfDao.updateCompletedFlag(bookId, 0);
                    bookView.getBook().completed = 0;
                }

                // The callback is registered under the ssid, and onPathResult unregisters it. With
                // no protocol at all, the error path runs at once with code 0, which is not a
                // retry code, so the book is marked failed.
                if (book.getBookProtocol() != null) {
                    startPathDownload(callback, book.getBookProtocol());
                    DownloadRegistry.register(String.valueOf(book.ssid),
                            callback);
                } else {
                    callback.onPathError(0, null, null);
                }
            } else {
                resumeOpdsBook(book, bookView);
            }
        }
    }

    /**
     * Starts the HTTP client on demand, then starts the book download and fetches the cover only
     * if the temp file is missing and a cover URL exists. Exceptions are printed and swallowed,
     * and the progress color and the reset of flag 2 run either way.
     */
    private void resumeLocalBook(String bookId, BookView bookView) {
        if (bookView == null || bookView.getBook() == null) {
            return;
        }

        Book book = bookView.getBook();
        if (!httpClientProvider.isAvailable()) {
            httpClientProvider.init(getActivity());
            httpClientProvider.start();
        }

        try {
            downLoadController.startBookDownload(book, shelfDao, bookView);

            File coverFile = new File(BookFileLocator.getTempPath(book));
            if (!coverFile.exists() && !StringUtils.isNullOrEmpty(book.cover)) {
                downLoadController.downloadCover(getActivity(), book.ssid,
                        book.cover, coverFile.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        bookView.setProgressColor(false);
        if (bookView.getBook().completed == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            bookView.getBook().completed = 0;
        }
    }

    private BookProtocolHandler pathHandler;

    /**
     * Asks BookSourceHelper for the book's protocol. A null result does nothing. The fixed
     * verification-error string means the request was refused; any other result is the protocol,
     * which is saved and submitted.
     */
    private void fetchBookProtocol(final BookPathCallback callback, final Book book) {

        BookSourceHelper bookSourceHelper = BookSourceHelper.getInstance();
        bookSourceHelper.checkProtocol(getActivity(), book, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    if (result.equals("验证错误")) {
                        BookSourceHelper instance = BookSourceHelper
                                .getInstance();
                        // Not logged in: a toast asks for login and the book view gets a download
                        // error, with the flag left as it was.
                        if (!instance.isLoggedIn(getActivity())) {
                            ToastUtils2.show(getActivity()
                                            .getApplicationContext(),
                                    String.format("请登录后继续下载:《%s》", book.title));
                            ((BookView) callback.target).onDownloadError(
                                    String.valueOf(book.ssid), null);
                        } else {
                            // Logged in but refused: the download is cancelled and marked 2, and
                            // the view shows an error. The login screen opens only once until
                            // onActivityResult clears loginRequested.
                            downLoadController.cancelDownload(String.valueOf(book
                                    .getSsid()));

                            shelfDao.updateCompletedFlag(book
                                    .getSsid(), 2);
                            book.completed = 2;
                            ((BookView) callback.target).onDownloadError(
                                    String.valueOf(book.ssid), null);

                            if (!loginRequested) {
                                loginRequested = true;
                                BookSourceHelper bookSourceHelper = BookSourceHelper
                                        .getInstance();
                                bookSourceHelper.startLogin(getActivity(),
                                        REQUEST_LOGIN);
                            }

                        }
                    } else {
                        String bookProtocol = (String) result;
                        book.bookProtocol = bookProtocol;
                        shelfDao.updateBookProtocol(book.ssid, book.bookProtocol);
                        startPathDownload(callback, bookProtocol);
                    }
                }
            }
        });

    }

    /**
     * The HTTP client may have been released or never started, so it is started on demand before
     * the protocol is submitted.
     */
    private void startPathDownload(BookPathCallback callback,
                                   String bookProtocol) {
        if (!httpClientProvider.isAvailable()) {
            httpClientProvider.init(getActivity());
            httpClientProvider.start();
        }
        callback.submit(bookProtocol);
    }

    /**
     * Receives path-server replies for one book view. A success is posted to itself as message 1,
     * which handleMessage turns into a download. A code-300 error is retried up to MAX_RETRIES
     * times through readyListener, and any other failure marks the book 2 and reports an
     * IOException to the view.
     */
    public class BookPathCallback extends PathHandler {

        private static final int MAX_RETRIES = 3;
        OnReadyListener readyListener;
        DownloadListener2 target;
        private int retryCount = 0;


        @Override
        protected void onPathResult(String bookProtocol, PathResponse response) {
            // Results are ignored when no BookView is attached, or when the book was cancelled or
            // failed (flag 2) in the meantime.
            if (target == null || !(target instanceof BookView)) {
                return;
            }
            BookView bookView = (BookView) target;

            if (bookView.getBook().completed == 2) {
                return;
            }

            Book book = new Book();
            book.ssid = response.getSSId();
            book.bookProtocol = bookProtocol;
            book.title = response.getBookName();
            // The "book/epubpdg" media type maps to book type 5, anything else to 0. The stored
            // book row is updated to match before the download begins.
            if (response.getMediaType() != null
                    && response.getMediaType().equals("book/epubpdg")) {
                book.bookType = 5;
            } else {
                book.bookType = 0;
            }
            try {
                // only the file name part of the url gets encoded
                String pdzUrl = response.getPdzUrl();
                int lastPdzSlash = pdzUrl.lastIndexOf(47);
                if (lastPdzSlash > -1) {
                    pdzUrl = pdzUrl.substring(0, lastPdzSlash + 1) + URLEncoder.encode(pdzUrl.substring(lastPdzSlash + 1), "utf-8");
                }
                book.pdzUrl = pdzUrl;
                Book bookTmp = bookDao.getBook(bookView.getBook()
                        .getSsid());
                bookTmp.setBookType(book.getBookType());
                bookDao.update(bookTmp);
                obtainMessage(1, book).sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The registry entry is dropped under the ssid reported by the path server, even when
            // the download message was not sent.
            DownloadRegistry.unregister(String.valueOf(book.ssid));
        }

        /**
         * Copies title, author, ssid, publisher, publish date and page count from the reply, sets
         * book_source to 2, and picks the book type by media type as onPathResult does.
         */
        private Book buildBookFromResponse(PathResponse response) {
            Book book = new Book();
            book.title = response.getBookName();
            book.author = response.getAuthor();
            book.ssid = response.getSSId();
            book.publisher = response.getPublisher();
            book.publishdate = response.getPublishDate();
            book.pageNum = response.getPages();
            book.book_source = 2;

            if (response.getMediaType() != null
                    && response.getMediaType().equals("book/epubpdg")) {
                book.bookType = 5;
            } else {
                book.bookType = 0;
            }
            return book;
        }

        public void setTarget(DownloadListener2 view) {
            target = view;
        }

        public void setReadyListener(OnReadyListener readyListener) {
            this.readyListener = readyListener;
        }

        @Override
        protected void onPathError(int errorCode, Exception exception,
                                   PathResponse response) {

            // Retries only for code 300, whether it is passed in or carried by the reply, while
            // fewer than MAX_RETRIES retries have run. The post-increment checks the old count:
            // errors one to three retry, the fourth fails and resets the count to 0.
            if ((errorCode != 300 && (response == null
                    || response.getErrorCode() != 300))
                    || retryCount++ >= MAX_RETRIES) {
                retryCount = 0;
                BookView bookView = (BookView) target;

                // A book already marked 2 is not reported again. Otherwise it is marked 2 and the
                // error text gathers the reply message, the exception class, and the reply's error
                // code or else the passed-in code.
                if (bookView.getBook().completed == 2) {
                    return;
                }
                shelfDao.updateCompletedFlag(bookView.getBook().ssid, 2);

                String error = "can't reach path server exception. ";
                if (response != null) {
                    if (response.getErrorMsg() != null)
                        error = error + response.getErrorMsg();
                }
                if (exception != null) {
                    error = error + exception.getClass().getName();
                }

                if (response != null) {
                    error = error + " errorCode=" + response.getErrorCode();
                } else {
                    error = error + " errorCode=" + errorCode;
                }
                IOException e = new IOException(error);
                bookView.onDownloadError(String.valueOf(bookView.getBook().ssid), e);
            } else {
                if (readyListener != null) {
                    readyListener.onReady();
                }
            }
        }

        /**
         * Runs message 1 from onPathResult on this handler's thread. The download is resumed with
         * the callback's target as listener, and the cover is fetched only when the book file is
         * missing and a cover URL exists.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                Book book = (Book) msg.obj;
                downLoadController.resumeDownload(book, shelfDao,
                        target);
                File coverFile = BookFileLocator.getBookFile(book);
                if (!coverFile.exists() && !StringUtils.isNullOrEmpty(book.cover)) {
                    downLoadController.downloadCover(getActivity(),
                            book.ssid, book.cover,
                            coverFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Called by BookPathCallback when a code-300 path error is to be retried.
     */
    public interface OnReadyListener {
        void onReady();
    }

    /**
     * Direct-protocol route: the protocol is prepared with BookSourceHelper and used as the pdz
     * URL, then the download runs with the app's folder and encoding settings. Exceptions are
     * printed and swallowed; the progress color and flag reset still follow.
     */
    private void resumeOpdsBook(Book book, BookView bookView) {
        Log.e("bookview", "onReusmeDLOPDS");
        if (!httpClientProvider.isAvailable()) {
            httpClientProvider.init(getActivity());
            httpClientProvider.start();
        }

        try {
            BookSourceHelper instance = BookSourceHelper.getInstance();
            instance.prepareProtocol(getActivity(), book.bookProtocol);
            book.pdzUrl = book.bookProtocol;
            downLoadController.startOpdsDownload(book, shelfDao, bookView, AppConfig.APP_DIR, AppConfig.CHARSET, AppConfig.ENCODING);

            File coverFile = BookFileLocator.getBookFile(book);
            if (!coverFile.exists() && !StringUtils.isNullOrEmpty(book.cover)) {
                downLoadController.downloadCover(getActivity(), book.ssid,
                        book.cover, coverFile.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        bookView.setProgressColor(false);
        if (bookView.getBook().completed == 2) {
            shelfDao.updateCompletedFlag(book.getSsid(), 0);
            bookView.getBook().completed = 0;
        }
    }

    /**
     * cancel the download process.
     */
    @Override
    public void onCancelDownload(String bookId, BookView bookView) {
        // Cancels the download, marks the book 2 in the database and in memory so late path
        // results are ignored, and switches the progress bar to its stopped color.
        Log.e("bookview", "onCancelDL");
        Book book = bookView.getBook();
        downLoadController.cancelDownload(String.valueOf(bookId));
        shelfDao.updateCompletedFlag(bookId, 2);
        book.completed = 2;
        bookView.setProgressColor(true);
    }

    @Override
    public void addLifecycleListener(LifecycleListener listener) {
        listenerDispatcher.addLifecycleListener(listener);
    }

    @Override
    public void removeLifecycleListener(LifecycleListener listener) {
        listenerDispatcher.removeLifecycleListener(listener);
    }

    private Set<Book> getSelectedBooks() {
        return selectedBooks;
    }

    /**
     * A null book is ignored. After confirmation, all database and file work runs on a background
     * thread, and only the final list reloads are posted back to the main thread through
     * titleView.
     */
    protected void confirmDeleteBook(final Book book) {
        if (book == null) {
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.common_delete_message);
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downLoadController.cancelDownload(String.valueOf(book
                                .getSsid()));

                        // Sources 13 and 12 are deleted through BookSourceHelper using the stored
                        // book row. If that row is missing, the method returns before the shelf,
                        // recent and download rows are removed.
                        if (book.book_source == 13) {
                            Book mBook = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);

                            if (mBook == null) {
                                return;
                            }
                            BookSourceHelper instance = BookSourceHelper
                                    .getInstance();
                            instance.deleteLocalBook(activity.getApplicationContext(), mBook);
                        } else if (book.book_source == 12) {
                            Book mBook = bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
                            if (mBook == null) {
                                return;
                            }
                            BookSourceHelper instance = BookSourceHelper
                                    .getInstance();
                            instance.deleteRemoteBook(activity.getApplicationContext(), mBook);
                        } else {
                            // Other sources are marked 2 and a sync record with operation 0 is
                            // pushed. The sync itself runs on yet another thread, then the book
                            // files are removed.
                            shelfDao.updateCompletedFlag(book.getSsid(), 2);
                            book.completed = 2;
                            List<BookSync> syncs = new ArrayList<>();
                            syncs.add(buildBookSync(book));
                            BookSyncManager bookSyncManager = BookSyncManager
                                    .getInstance();
                            bookSyncManager.pushBookSync(getActivity(), syncs);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    BookSyncManager instance = BookSyncManager
                                            .getInstance();
                                    instance.syncBooks(getActivity());
                                }
                            }).start();
                            cleanupBookFiles(book);
                        }
                        // The shelf, recent and download-table rows are removed for every route
                        // that gets this far.
                        shelfDao.delete(book.ssid);
                        recentDao.deleteBySsid(book.ssid);
                        DownloadDao.getInstance(activity).deleteById(book.ssid);
                        Runnable updateUir = new Runnable() {
                            @Override
                            public void run() {
                                reloadRecentBooks();
                                reloadBooksForClassify(currentClassify);
                            }
                        };
                        // Views may only be touched on the main thread, so the reload is posted
                        // through a view rather than run on this worker thread.
                        titleView.post(updateUir);
                    }
                }).start();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * The sync record carries the current user name, the book's ssid as key, operation 0 and the
     * book's source.
     */
    private BookSync buildBookSync(Book book) {
        BookSync bookSync = new BookSync();
        bookSync.setUid(BookSourceHelper.getInstance().getUserName(getActivity()));
        bookSync.setKey(book.getSsid());
        bookSync.setOperate(0);
        bookSync.setSource(book.getBook_source());
        return bookSync;
    }

    /**
     * Files under bookRootPath are kept. Otherwise, when the book file exists, its parent folder
     * is renamed to its own path followed by the current time in milliseconds, with no separator,
     * and that renamed tree is deleted. Temp files are removed in every case.
     */
    private void cleanupBookFiles(Book book) {
        File bookFile = ViewUtils.getBookFile(book);
        if (!isInDownloadDir(bookFile.getAbsolutePath())) {
            if (bookFile.exists()) {
                File parentFile = bookFile.getParentFile().getAbsoluteFile();
                File rnFile = new File(bookFile.getParentFile()
                        .getAbsolutePath() + System.currentTimeMillis());
                parentFile.renameTo(rnFile);
                ActivityUtils.deleteRecursively(rnFile.getAbsolutePath());
            }
        }
        deleteTempFiles(book);
    }

    private String bookRootPath;

    /**
     * When bookRootPath is null, no path counts as inside the download folder, so cleanupBookFiles
     * always removes the book's folder.
     */
    private boolean isInDownloadDir(String absolutePath) {
        return bookRootPath != null && absolutePath.startsWith(bookRootPath);
    }

    /**
     * Removes the download's "dl.temp" and "dl.index" under DOWNLOAD_DIR/ssid, plus the book file
     * with ".temp" appended. File.delete simply returns false for files that are missing.
     */
    private void deleteTempFiles(Book book) {
        File parentPath = new File(AppConfig.DOWNLOAD_DIR,
                String.valueOf(book.ssid));

        File tempFile = new File(parentPath, "dl.temp");
        File indexFile = new File(parentPath, "dl.index");
        File tmpFile = new File(ViewUtils.getBookFile(book)
                .getAbsolutePath() + ".temp");

        tempFile.delete();
        indexFile.delete();
        tmpFile.delete();
    }

    /**
     * Only fetches the cover, and only when the book file is missing and a cover URL is set.
     */
    @Override
    public void onDownloadRequested(Book book) {
        File file = BookFileLocator.getBookFile(book);
        if (!file.exists() && !StringUtils.isNullOrEmpty(book.cover)) {
            downLoadController.downloadCover(getActivity(), book.ssid,
                    book.cover, file.getAbsolutePath());
        }
    }

    @Override
    public void enterEditMode() {
        NewBookShelfActivity.start(activity, currentClassify);
    }

    /**
     * A book view that comes on screen while its book downloads hears that download's progress;
     * one that leaves the screen stops hearing it.
     */
    @Override
    public void onAttached(BookView bookView) {
        Book book = bookView.getBook();
        if (book != null && DownloadStateHelper.isDownloading(book.getSsid())) {
            DownloadStateHelper.bindView(book.getSsid(), bookView);
        }
    }

    /**
     * Unbinding runs for any book view with a book, even one that was never bound in onAttached.
     */
    @Override
    public void onDetached(BookView bookView) {
        Book book = bookView.getBook();
        if (book != null) {
            DownloadStateHelper.unbindView(book.getSsid(), bookView);
        }
    }

    public BookActionListener asBookListener() {
        return this;
    }

    protected void onDataRefreshed() {
    }

    /**
     * Returns null when the normalized title is empty. Otherwise it matches the title anywhere
     * with LIKE, newest update first, so a '%' or '_' in the title acts as a wildcard.
     */
    private Cursor queryBooksByTitle(String title) {
        title = BookFinder.normalizeTitle(title);
        if (CoreStringUtils.isEmpty(title)) {
            return null;
        }
        ContentResolver resolver = getActivity().getContentResolver();
        return resolver.query(ShelfProvider.URI_SHELF_BOOKS, null, "title like ?", new String[]{"%" + title
                + "%"}, "t_shelf.updateTime desc");
    }

    /**
     * The old cursor is closed and cleared first. Without an activity the method returns with
     * cursor null and the adapter keeps its old data.
     */
    private void reloadBooksForClassify(String classify) {

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;

        Context context = getActivity();
        if (context == null) {
            return;
        }
        // A null folder needs "classify is null", because "classify=?" never matches NULL in SQL.
        // Both queries sort by orderBy, then newest update first.
        if (classify != null) {
            cursor = context
                    .getContentResolver()
                    .query(ShelfProvider.URI_SHELF_BOOKS,
                            null,
                            "classify=?",
                            new String[]{classify},
                            "t_shelf.orderBy desc,t_shelf.updateTime desc");
        } else {
            cursor = context.getContentResolver().query(
                    ShelfProvider.URI_SHELF_BOOKS, null,
                    "classify is null",
                    null,
                    "t_shelf.orderBy desc,t_shelf.updateTime desc");
        }
        booksAdapter.loadBooks(cursor);
    }


    /**
     * The exit transition is set right after finish() so the platform applies it to this
     * activity's close. Subclasses can change it through applyExitAnimation.
     */
    public void finishHost() {
        getActivity().finish();
        applyExitAnimation();
    }

    protected void applyExitAnimation() {
        getActivity().overridePendingTransition(R.anim.scale_in_left, R.anim.slide_out_right);
    }

    private void onBookshelfReady() {
    }

    @Override
    public void onAddBookClick() {
        showAddMenu();
    }

    /**
     * The popup is anchored top-right on the fragment's root view. A tapped item closes the popup
     * before its action runs.
     */
    private void showAddMenu() {
        final List<String> actions = buildAddMenuItems();
        final ActionPopup popup = new ActionPopup();
        popup.init(getActivity(), actions);
        popup.showAt(getView(), Gravity.TOP | Gravity.RIGHT);
        popup.setItemClickListener(new ActionPopup.ItemClickListener() {
            @Override
            public void onItemClick(String item) {
                popup.dismiss();
                handleAddMenuChoice(item);
            }
        });
    }

    /**
     * Matches the chosen item by whether it contains the localized label, covering local import,
     * Wi-Fi import and batch edit. Any other text does nothing.
     */
    private void handleAddMenuChoice(String choice) {
        if (StringUtils.contains(choice,
                getString(R.string.includ_book_by_local))) {
            Intent intent = new Intent(activity, ImportLocalBooksActivity.class);
            startActivity(intent);
        } else if (StringUtils.contains(choice,
                getString(R.string.includ_book_by_wifi))) {
            Intent intent = new Intent(activity, WifiSendActivity.class);
            startActivity(intent);
        } else if (StringUtils.contains(choice,
                getString(R.string.bookshelf_batch_edit))) {
            NewBookShelfActivity.start(activity, currentClassify);
        }
    }

    /**
     * Wi-Fi and local import are always offered. Batch edit is added only when the adapter holds
     * at least one book.
     */
    private List<String> buildAddMenuItems() {
        List<String> folders = new ArrayList<>();

        folders.add(getString(R.string.includ_book_by_wifi));
        folders.add(getString(R.string.includ_book_by_local));

        if (booksAdapter != null && booksAdapter.getBooks() != null
                && !booksAdapter.getBooks().isEmpty()) {
            folders.add(getString(R.string.bookshelf_batch_edit));
        }

        return folders;
    }


    /**
     * called when selection required to be cleared by others
     */
    @Override
    public void onSelectionCleared() {
        clearSelection();
    }

    private void loadUserBooksAsync() {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    fetchUserBooksPage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private List<Book> fetchUserBooksPage(int pageIndex) throws Exception {
        List<Book> books = new ArrayList<Book>();

        String url = NetworkUtils
                .get("http://apps.bookcloud.example/apis/app/getUserBooks.jspx?"
                        + ActivityUtils.buildQuery(new String[]{"uid",
                                "cpage", "pageSize"}, new String[]{
                                BookSourceHelper.getInstance().getUserName(getActivity()), "" + pageIndex, "100"}));
        System.out.print(url);
        if (StringUtils.isEmpty(url)) {
            return books;
        }

        new Book();

        NBSJSONObjectInstrumentation.init(url);

        return books;
    }

}
