/*
 * Shows the download center: a bookshelf header row, then downloaded special packages and grouped
 * chapter downloads from the download manager, with device storage capacity above the list.
 * loadTasks reads every task, reverses the order, folds chapter tasks that share an enclosure into
 * one entry, and marks fully downloaded tasks as finished. downloadTasks is the one list that the
 * adapter, the delete handlers, the result handler and the refresh broadcast all change in place
 * before calling notifyDataSetChanged. Tapping a finished package opens its extracted folder in
 * the offline web viewer, unzips an archive first, or drops the task when neither file exists.
 * Option taps pause or start downloads and ask before a download over 2 MB on mobile data.
 */
package com.elnoren.mobile.downloadcenter.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.bookmark.Bookmark;
import com.elnoren.mobile.bookmark.database.BookmarkDatabaseHelper;
import com.elnoren.mobile.common.LabelHeader;
import com.elnoren.mobile.downloadcenter.DownloadActionListener;
import com.elnoren.mobile.downloadcenter.DownloadAdapter;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.CustomDialog;
import com.elnoren.mobile.downloadspecial.ui.DownloadCenterChapterActivity;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.FileSizeUtil;
import com.elnoren.mobile.util.VideoUploadUtils;
import com.elnoren.mobile.util.ZipExtractor;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.jsprotocal.TopicTurnPageProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.util.AppConfig;
import com.gartetor.util.NetworkUtil;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NBSInstrumented
public class DownloadCenterFragment extends BaseFragment implements OnClickListener {
    /**
     * Private broadcast action that is sent by notifyRefresh and is the only action
     * RefreshFolderReceiver is registered for.
     */
    private static final String ACTION_REFRESH_DATA = "action_broadcast_receiver_refresh_data";
    /**
     * When the "from" argument equals this value, the adapter is told not to allow downloads
     * without Wi-Fi.
     */
    public static final int FROM_PRIMARY = 1;
    /**
     * Prefix joined with a task id to form the extra URL passed to the web viewer in
     * openLocalSpecial.
     */
    public static final String COURSE_URL_PREFIX = "https://special.courses.example/mobile/mooc/tocourse/";

    /**
     * Request code for the editor screen; its result carries the tasks selected for deletion.
     */
    private static final int REQUEST_EDITOR = 2;
    /**
     * Request code used when launching the web viewer for a local package.
     */
    private static final int REQUEST_WEB_VIEWER = 1;
    private Activity activity;

    private View rootView;

    private TextView titleView;

    private TextView sizeView;

    private ListView listView;

    private DownloadAdapter adapter;

    /**
     * The list given to the adapter. The fragment changes it in place and then calls
     * notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

    private Button leftButton;

    private ListFooter footer;

    private View emptyView;

    private RefreshFolderReceiver refreshReceiver;

    private DownloadManager2 taskManager;

    private BookmarkDatabaseHelper bookmarkManager;

    /**
     * Stays 0 when no arguments or no "from" key were given.
     */
    private int from;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // activity, taskManager and bookmarkManager are set only here and used without null
        // checks, so every other method needs onAttach to have run first.
        this.activity = activity;
        this.taskManager = DownloadManager2.getInstance(activity);
        this.bookmarkManager = new BookmarkDatabaseHelper(activity);
    }

    public static DownloadCenterFragment newInstance(Bundle args) {
        // With null args no arguments are set, and initData then leaves from at 0.
        DownloadCenterFragment fragment = new DownloadCenterFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloadcenter, container, false);
        // A view that already has a parent cannot be added to the fragment's container, so any
        // such parent is cleared before the view is returned.
        ViewParent parent = rootView.getParent();
        if (parent != null)
            ((ViewGroup) parent).removeView(rootView);
        // The order matters: initViews finds the views that initData fills, and initData creates
        // the adapter that initListeners attaches its listener to.
        initViews(rootView);
        initData();
        initListeners();
        return rootView;
    }

    private void initViews(View view) {
        view.findViewById(R.id.titleBar).setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        sizeView = (TextView) view.findViewById(R.id.tvSize);
        listView = (ListView) view.findViewById(R.id.listview);
        emptyView = view.findViewById(R.id.showEmpty);

        LabelHeader header = new LabelHeader(getActivity());
        header.setIcon(R.drawable.ic_book_shelf);
        header.setLabel(getString(R.string.downloadcenter_bookmark));
        header.showD8Layout();
        // Opaque dark-grey ARGB color for the header label.
        header.setLabelTextColor(0xFF333333);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BookShelf.class);
                intent.putExtra("title", getString(R.string.downloadcenter_bookmark));
                startActivity(intent);
            }
        });
        // The header and footer are added before setAdapter runs in initData, so the header takes
        // list position 0 above all download rows.
        listView.addHeaderView(header);
        initFooter();
    }

    private void initFooter() {
        footer = new ListFooter(activity);
        // Loading starts disabled; the scroll listener enables it later only when the list is
        // longer than the screen.
        footer.setLoadEnable(false);
        listView.addFooterView(footer);
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getInt("from");
        }
        titleView.setText(activity.getResources().getString(R.string.downloadcenter_title));
        String totalSpace = buildCapacityText();
        sizeView.setText(totalSpace);
        adapter = new DownloadAdapter(activity, downloadTasks);
        // Example: with no "from" argument, from is 0, which differs from FROM_PRIMARY, so
        // downloads without Wi-Fi are allowed.
        adapter.setAllowNoWifi(from != FROM_PRIMARY);

        listView.setAdapter(adapter);
        // The adapter is set before loadTasks so that its notifyDataSetChanged call reaches the
        // list.
        loadTasks();
    }


    private void initListeners() {
        leftButton.setOnClickListener(this);
        // adapter was created in initData, which is why initData must run before this.
        adapter.setListener(new DownloadActionListener() {
            @Override
            public void onOptionClick(View v, DownloadTask task) {
                DownloadState state = task.getDownloadState();
                handleStateClick(v, state, task);
            }

            @Override
            public void onItemClick(View v, DownloadTask task) {
                openItem(task);
            }

            @Override
            public void onDeleteClick(View v, DownloadTask task) {
                confirmDelete(task);
            }

            @Override
            public void onItemLongClick(View v, DownloadTask task) {
                openEditor();
            }
        });
        // Registered with the host activity and unregistered in onDestroy.
        registerRefreshReceiver();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While the footer is in status 2, loading is enabled only when the list has more
                // items (totalItemCount) than fit on screen (visibleItemCount).
                if (footer.getStatus() == 2) {
                    if (totalItemCount > visibleItemCount) {
                        footer.setLoadEnable(true);
                        footer.showLoadMoreHint();
                    } else
                        footer.setLoadEnable(false);
                }
            }
        });
    }

    private void openEditor() {
        Intent intent = new Intent(getActivity(), DownloadCenterEditorActivity.class);
        Bundle bundle = new Bundle();
        // Passes the whole current list. The long-pressed item itself is not passed, and the
        // editor's selection comes back in onActivityResult under REQUEST_EDITOR.
        bundle.putParcelableArrayList("lists", downloadTasks);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDITOR);
    }

    private void openItem(DownloadTask task) {
        // Category 0 is a single package and category 1 a chapter group; any other category id
        // does nothing on tap.
        if (task.getCateId() == 0) {
            openDownloaded(task);
        } else if (task.getCateId() == 1) {
            openChapter(task);
        }
    }

    private void openChapter(DownloadTask task) {
        Intent intent = new Intent(activity, DownloadCenterChapterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("parentId", task.getEnclosure());
        bundle.putInt("cateId", 1);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openDownloaded(DownloadTask task) {
        if (task == null) {
            return;
        }

        // Tasks that are not FINISHED only show a toast.
        if (task.getDownloadState() == DownloadState.FINISHED) {
            // The extracted folder is checked first and the downloaded archive second, so an
            // already extracted package opens without unzipping again.
            File file = new File(DownloadPaths.SPECIAL_DIR + task.getId());
            File f = new File(DownloadPaths.DOWNLOAD_DIR + task.getFileName());
            if (file.exists()) {
                openLocalSpecial(task);
            } else if (f.exists()) {
                // unzipSpecial looks for the archive at the task's file path plus the id and
                // ".zip", not at the path just checked; if that file is missing, nothing is shown.
                unzipSpecial(task);
            } else {
                ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_localnofile));
                taskManager.deleteTask(task);
                // Removes only the first entry with the same id. The break is needed because
                // removing during a for-each and then going on would throw
                // ConcurrentModificationException.
                for (DownloadTask item : downloadTasks) {
                    if (task.getId().equals(item.getId())) {
                        downloadTasks.remove(item);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_isdownload));
        }
    }

    private void confirmDelete(final DownloadTask task) {
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(activity.getString(R.string.downloadres_chapterDownload_isDeleteItem));
        dialog.setPositiveButton(activity.getString(R.string.downloadres_chapterDownload_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletion is chosen by category the same way openItem opens items, and the empty
                // view is set from the list as it stands after the removal.
                if (task.getCateId() == 0) {
                    deleteSingleTask(task);
                } else if (task.getCateId() == 1) {
                    deleteChapterTasks(task);
                }
                if (downloadTasks.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(activity.getString(R.string.downloadres_no), null).show();
    }

    private void deleteChapterTasks(DownloadTask task) {
        // Gets every stored task sharing the enclosure, so deleting one merged row clears all of
        // its chapters.
        List<DownloadTask> tasks = taskManager.getTasksByEnclosure(task.getEnclosure());
        for (DownloadTask task2 : tasks) {
            if (task2 == null)
                continue;
            // Each chapter is paused before its record is deleted and removed from the manager,
            // and its folder under CHAPTER_DIR is then deleted.
            taskManager.pauseTask(task2);
            taskManager.deleteTask(task2);
            taskManager.removeTask(task2);
            String filePath = DownloadPaths.CHAPTER_DIR + task2.getId();
            File file = new File(filePath);
            if (file.exists()) {
                VideoUploadUtils.deleteFile(file);
            }
            // Chapter bookmark ids are the enclosure joined with the chapter id, so each one is
            // deleted by exact id.
            String bookMarkId = task2.getEnclosure() + task2.getId();
            bookmarkManager.deleteById(bookMarkId);
            // Removes the merged entry that was passed in. Later passes find nothing to remove,
            // and if the manager returns no tasks for the enclosure, the entry stays in the list.
            downloadTasks.remove(task);
        }
    }

    private void deleteSingleTask(DownloadTask task) {
        // The task is paused before it is removed and deleted, so the manager stops it before its
        // record goes away.
        taskManager.pauseTask(task);
        taskManager.removeTask(task);
        taskManager.deleteTask(task);
        downloadTasks.remove(task);
        String filePath = DownloadPaths.SPECIAL_DIR + task.getId();
        File file = new File(filePath);
        if (file.exists()) {
            VideoUploadUtils.deleteFile(file);
        }
        // Bookmarks are cleared on a background thread, so the caller updates the list without
        // waiting for the database.
        removeBookmark(task);
        MyAndFriendsSubDataFragment.refreshResource(activity);
    }

    private void removeBookmark(final DownloadTask task) {
        // The thread is not tied to the fragment lifecycle and may still run after the fragment is
        // gone.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Bookmark> bookmarks = bookmarkManager.getAllBookmarks();
                if (bookmarks != null) {
                    for (Bookmark bookmark : bookmarks) {
                        // Matching is by substring, not equality. Example: task id "42" matches
                        // bookmark ids "42" and "a42b", and both are deleted.
                        if (bookmark.getId().contains(task.getId())) {
                            bookmarkManager.deleteById(bookmark.getId());
                        }
                    }
                }
            }
        }).start();
    }

    private void handleStateClick(View v, DownloadState state, DownloadTask task) {
        switch (state) {
            // For an INITIALIZE task, the tapped button is restyled as a grey "continue" button at
            // once and the task is paused.
            case INITIALIZE:
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
                    textView.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
                    textView.setTextColor(Color.parseColor("#FF999999"));
                }
                taskManager.pauseTask(task);
                break;
            // Paused and failed tasks both go through startDownload, so the network checks apply
            // when a task is resumed or retried.
            case PAUSE:
            case FAILED:
                startDownload(task);
                break;
            case DOWNLOADING:
                taskManager.pauseTask(task);
                break;
            default:
                break;
        }

        // Runs after every branch, including states with no action, so the row is redrawn from the
        // task's current state.
        adapter.notifyDataSetChanged();
    }

    public void startDownload(DownloadTask task) {
        // Four cases: Wi-Fi starts at once; mobile data with the task's no-Wi-Fi flag set starts
        // at once; mobile data without the flag asks first; no network shows an error toast.
        // startTask exceptions are only printed.
        if (NetworkUtil.isWifiConnected(activity)) {
            try {
                taskManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!NetworkUtil.isWifiConnected(activity) && NetworkUtil.isNetworkConnected(activity) && task.isAllowDownOnNoWifi()) {
            try {
                taskManager.startTask(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!NetworkUtil.isWifiConnected(activity) && !task.isAllowDownOnNoWifi() && NetworkUtil.isNetworkConnected(activity)) {
            confirmDownloadOnMobile(task);
        } else if (!NetworkUtil.isWifiConnected(activity) && !NetworkUtil.isNetworkConnected(activity)) {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_networkError));
        }
    }

    private void confirmDownloadOnMobile(final DownloadTask task) {
        // Returns early when isFinishing() reports true, so no dialog is shown.
        if (isFinishing()) {
            return;
        }

        long fileSize = task.getTotalSize();
        // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. Example: a 3 MB task asks for
        // confirmation with its formatted size, while a 1 MB task starts at once.
        if (fileSize > 2 * 1024 * 1024) {
            String sizeStr = DownloadSizeFormatter.formatSize(fileSize);
            String msg = String.format(getString(R.string.comment_no_wifi_message), sizeStr);

            new CustomDialog(activity).setMessage(msg).setPositiveButton(activity.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownloadAllowed(task);
                }
            }).setNegativeButton(activity.getString(R.string.downloadres_notAllow), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else {
            startDownloadAllowed(task);
        }
    }

    private void startDownloadAllowed(DownloadTask task) {
        try {
            taskManager.startTask(task);
            // The flag is set only after startTask returns, so a start that fails leaves the task
            // still asking on mobile data next time.
            task.setAllowDownOnNoWifi(true);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_chapterDownload_networkError));
        }
    }


    private void loadTasks() {
        // The list is cleared in place so the adapter keeps the same list object.
        downloadTasks.clear();
        List<DownloadTask> list = taskManager.getAllTasks();
        if (list != null && !list.isEmpty()) {
            // Reverses the order of the list returned by the manager before grouping, so its order
            // is flipped in the display.
            Collections.reverse(list);
            List<DownloadTask> result = mergeChapters(list);
            // Finished states are set after merging, so a chapter group's first task is compared
            // using the sizes mergeChapters left on it.
            List<DownloadTask> tasks = updateFinishedStates(result);//更新下载完成的状态
            downloadTasks.addAll(tasks);
        }
        adapter.notifyDataSetChanged();
        // The empty view follows the list returned by the manager, not the merged result.
        if (list == null || list.isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    /**
     * Folds category-1 tasks by enclosure. The first task seen for an enclosure becomes the group
     * entry with sum 1, and count 1 if it is finished. Each later task with the same enclosure
     * adds 1 to sum, adds 1 to count if finished, adds its finished size to the entry's total
     * size, and is removed from the given list. Example: A, B, C share enclosure E, B is finished
     * with 5 bytes and C has 3 bytes done: A ends with sum 3, count 1 plus one if A itself is
     * finished, and total size increased by 8.
     */
    private List<DownloadTask> mergeChapters(List<DownloadTask> list) {
        List<DownloadTask> result = new ArrayList<DownloadTask>();

        for (int i = 0; i < list.size(); i++) {
            DownloadTask task = list.get(i);
            // Tasks of other categories are kept in place and never grouped.
            if (task.getCateId() != 1) continue;
            boolean hasItem = false;
            for (DownloadTask item : result) {
                if (item.getEnclosure().equals(task.getEnclosure())) {
                    hasItem = true;
                }
            }
            if (hasItem) {
                for (DownloadTask item : result) {
                    if (task.getEnclosure().equals(item.getEnclosure())) {
                        item.setSum(item.getSum() + 1);
                        if (task.getDownloadState() == DownloadState.FINISHED) {
                            item.setCount(item.getCount() + 1);
                        }
                        item.setTotalSize(item.getTotalSize() + task.getFinishedSize());
                        // Removing shifts the next element into index i, so i is decreased to read
                        // that element on the next pass.
                        list.remove(task);
                        i--;
                        break;
                    }
                }
            } else {
                task.setSum(1);
                if (task.getDownloadState() == DownloadState.FINISHED) {
                    task.setCount(1);
                }
                result.add(task);
            }
        }

        // Returns the given list after its removals: non-chapter tasks plus one entry per
        // enclosure, in their original order. The result list is used only for lookups.
        return list;
    }

    private List<DownloadTask> updateFinishedStates(List<DownloadTask> tasks) {
        List<DownloadTask> result = new ArrayList<DownloadTask>();

        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask task = tasks.get(i);
            // A total size of 0 is never treated as finished, so tasks with an unknown size keep
            // their state. Each task marked finished is also saved through updateTask.
            if (task.getTotalSize() > 0 && (task.getFinishedSize() == task.getTotalSize())) {
                task.setDownloadState(DownloadState.FINISHED);
                taskManager.updateTask(task);
            }
            result.add(task);
        }

        return result;
    }

    private String buildCapacityText() {
        String name = getString(R.string.downloadcenter_Capacity);
        String available = getString(R.string.downloadcenter_Available);
        long freeSpace = FileSizeUtil.getAvailableSize();
        long totleSpace = FileSizeUtil.getTotalSize();
        String freeSpaceStr;
        // FileSizeUtil's -1 is treated as an unavailable value and replaced by fixed placeholder
        // text.
        if (freeSpace != -1) {
            freeSpaceStr = FileSizeUtil.formatSize(freeSpace);
        } else {
            freeSpaceStr = "未知";
        }
        String totleSpaceStr;
        if (totleSpace != -1) {
            totleSpaceStr = FileSizeUtil.formatSize(totleSpace);
        } else {
            totleSpaceStr = "未知";
        }
        // Produces "capacity label:total/available label:free".
        return name + ":" + totleSpaceStr + "/" + available + ":" + freeSpaceStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                activity.finish();
                break;
            case R.id.titleBar:
                scrollToTop();
                break;
        }
    }

    /**
     * Returns at once when the first row is already visible.
     */
    private void scrollToTop() {
        int startPos = listView.getFirstVisiblePosition();
        int endPos = listView.getLastVisiblePosition();
        if (startPos == 0) {
            return;
        }
        // When far down the list, first jumps to position 10 so the smooth scroll covers only
        // about ten rows. Example: first visible 50 jumps to 10, then animates to 0.
        if (startPos > 10 && endPos > 10) {
            listView.setSelection(10);
        }
        // The 20 ms delay lets the jump take effect before the smooth scroll starts.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
            }
        }, 20);
    }

    private void unzipSpecial(final DownloadTask task) {
        if (task == null) {
            return;
        }
        ZipExtractor extractor = new ZipExtractor();
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        // The archive path is the task's file path, a separator, the id and ".zip", and extraction
        // goes into SPECIAL_DIR.
        String zipFilePath = task.getFilePath() + File.separator + task.getId() + ".zip";
        dialog.setTitle("提示");
        dialog.setMessage("专题包正在解压，请耐心等待");
        // The waiting dialog cannot be cancelled; it closes only from onFinish or onError.
        dialog.setCancelable(false);
        extractor.setCallback(new ZipExtractor.Callback() {
            @Override
            public void onStart() {
                dialog.show();
            }

            @Override
            public void onFinish(File[] extractedFiles) {
                // The fragment may have gone while extraction ran. In that case the result is
                // dropped, and only the dialog is dismissed.
                if (isFinishing()) {
                    dialog.dismiss();
                    return;
                }
                // Cover images are moved into the images folder before the package is opened.
                extractCoverImage(task.getId());
                openLocalSpecial(task);
                dialog.dismiss();
            }

            @Override
            public void onError() {
                // Shows a dialog whose positive button runs unzipSpecial again for the same task.
                showUnzipFailed(task);
                dialog.dismiss();
            }

            @Override
            public void onProgress(int progress) {

            }
        });
        File file = new File(zipFilePath);
        // When the archive file is missing, extraction never starts, so no callback runs and no
        // dialog appears.
        if (file.exists()) {
            extractor.extract(file, DownloadPaths.SPECIAL_DIR, "<zip-password>", true);
        }
    }

    private void openLocalSpecial(DownloadTask task) {
        if (task == null) {
            return;
        }
        // Stops here when index.html is missing, after that method has shown a toast and deleted
        // leftover files.
        if (isLocalFileMissing(task.getId())) {
            return;
        }

        String specialId = task.getId();
        String indexPath = "file://" + AppConfig.rootDir + File.separator + "subscript" + File.separator + specialId + File.separator + "index.html";
        WebViewerParams params = new WebViewerParams();
        params.setTitle(task.getTitle());
        params.setUrl(indexPath);
        params.setUseClientTool(1);
        params.setIsOffline(1);
        params.setExtraUrl(COURSE_URL_PREFIX + task.getId());
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra("isLocal", true);
        // This static flag is reset before each launch, so the viewer starts with offline mode
        // off.
        TopicTurnPageProtocol.offlineMode = false;
        activity.startActivityForResult(intent, REQUEST_WEB_VIEWER);
        // 更新最近浏览
        RecentRecordManager.getInstance().addDownloadTask(AppContextHolder.getContext(), task);
    }

    // 本地 index.html 不存在时清理残留文件并返回 true
    private boolean isLocalFileMissing(String id) {
        // Three paths under the app root's subscript folder: the package's index.html, its folder,
        // and its archive in temp.
        String indexPath = AppConfig.rootDir + File.separator + "subscript" + File.separator + id + File.separator + "index.html";
        String mobilePath = AppConfig.rootDir + File.separator + "subscript" + File.separator + id;
        String zipPath = AppConfig.rootDir + File.separator + "subscript" + File.separator + "temp" + File.separator + id + ".zip";
        File file = new File(indexPath);
        if (!file.exists()) {
            ToastUtils2.show(activity, activity.getString(R.string.downloadres_localfilenotexists));
            file = new File(mobilePath);
            File f = new File(zipPath);
            if (file.exists()) {
                VideoUploadUtils.deleteFile(file);
            }
            if (f.exists()) {
                VideoUploadUtils.deleteFile(f);
            }
            return true;
        }
        return false;
    }

    private void showUnzipFailed(final DownloadTask task) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage("专题解压失败，请重新点击进行解压！");
        dialog.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Retrying starts the whole extraction again from the same archive path.
                unzipSpecial(task);
            }
        })
                .setNegativeButton(getString(R.string.comment_cancle), null)
                .show();
    }

    /**
     * Looks only at entries directly inside the package folder whose names contain a literal
     * "images\" prefix. Each match is copied into the images subfolder under its name with the
     * prefix stripped, and the original entry is deleted.
     */
    private void extractCoverImage(String specialId) {
        File file = new File(DownloadPaths.SPECIAL_DIR + specialId);
        String name = "";
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    name = f.getName();
                    // Example: entry "images\cover.jpg" gives mName "cover.jpg", because the 7
                    // characters of the prefix are cut from the start of the name.
                    if (name.contains("images\\")) {
                        String mName = name.substring("images\\".length());
                        copyFile(mName, name, specialId);
                    }
                }
            }
        }
    }

    /**
     * @param des 目标路径
     * @param src 图片压缩包里面的路径
     */
    private void copyFile(String des, String src, String specialId) {
        BufferedInputStream bin = null;
        BufferedOutputStream bout = null;
        try {
            // The source is the flat entry directly inside the package folder.
            File file = new File(DownloadPaths.SPECIAL_DIR + File.separator + specialId, src);
            if (file.exists()) {
                bin = new BufferedInputStream(new FileInputStream(file));
                // Creates the images folder if needed before the output file is opened in it.
                new File(DownloadPaths.SPECIAL_DIR + File.separator + specialId + File.separator + "images").mkdirs();
                bout = new BufferedOutputStream(new FileOutputStream(new File(DownloadPaths.SPECIAL_DIR + File.separator + specialId + File.separator + "images", des)));
                byte[] buffer = new byte[1024];
                int hasRead = 0;

                while ((hasRead = bin.read(buffer)) != -1) {
                    bout.write(buffer, 0, hasRead);
                    // Copies in 1024-byte chunks and flushes after each write.
                    bout.flush();
                }
                // The source entry is deleted only after the whole copy succeeds; an IOException
                // skips this and leaves a partial copy.
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed in finally, whether the copy succeeds or fails, and each
            // close error is only printed.
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer may return a "taskId". The first list entry with that id is removed, and the
        // break stops the loop once the list has changed.
        if (requestCode == REQUEST_WEB_VIEWER) {
            if (data != null) {
                String taskId = data.getStringExtra("taskId");
                if (taskId != null) {
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        DownloadTask task = downloadTasks.get(i);
                        if (task.getId().equals(taskId)) {
                            downloadTasks.remove(task);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_EDITOR) {
            // Only RESULT_OK with a non-empty "select" list deletes anything, and each selected
            // task is handled by category as in confirmDelete.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<DownloadTask> tasks = data.getParcelableArrayListExtra("select");
                    if (tasks != null && !tasks.isEmpty()) {
                        for (DownloadTask task : tasks) {
                            if (task.getCateId() == 0) {
                                deleteSingleTask(task);
                            } else if (task.getCateId() == 1) {
                                deleteChapterTasks(task);
                            }

                            // The empty view and adapter are updated after each deleted task, not
                            // just once at the end.
                            if (downloadTasks.isEmpty()) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    private void registerRefreshReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_DATA);
        // Unregisters any earlier receiver first, so creating the view again does not leave two
        // receivers reloading the list.
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
        refreshReceiver = new RefreshFolderReceiver();
        activity.registerReceiver(refreshReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from the same activity it was registered with.
        activity.unregisterReceiver(refreshReceiver);
    }


    public class RefreshFolderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only while the fragment is added, because loadTasks uses the adapter and
            // views.
            if (isAdded()) {
                loadTasks();
            }
        }
    }

    /**
     * Lets other screens trigger a reload through a broadcast; does nothing for a null activity.
     */
    public static void notifyRefresh(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(ACTION_REFRESH_DATA);
        activity.sendBroadcast(intent);
    }

}
