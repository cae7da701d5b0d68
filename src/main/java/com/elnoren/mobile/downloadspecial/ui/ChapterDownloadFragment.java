/*
 * Shows a special's chapters as a tree flattened into a list, and lets the user pick chapters
 * either to download them or to send the selection back to the calling activity. The "from"
 * argument sets the mode. loadChapters fetches the chapters, bindChapters matches them to existing
 * download tasks, and collectChapter fills allChapters while preselecting every selectable
 * chapter. allChapters, selectedChapters and unselectableCount are shared state; refreshButtons
 * and isAllSelected compare them. A download click checks the network, then queues per-chapter
 * DownloadTasks or saves the whole book to the shelf. ChapterDownloadListener redraws rows as
 * tasks report state.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.util.BookFinder;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.helper.BookDownloadHelper;
import com.elnoren.download.control.DownloadController;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.downloadcenter.util.DownloadSizeFormatter;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadspecial.ChapterDividerDecoration;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter;
import com.elnoren.mobile.downloadspecial.ChapterLoadTask;
import com.elnoren.mobile.downloadspecial.dao.SpecialChapterDao;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.elnoren.mobile.util.FileSizeUtil;
import com.elnoren.util.BookFileLocator;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ChapterDownloadFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Values of the KEY_FROM argument. The mode decides which bottom control is shown, which
     * chapters count as unselectable, and whether the adapter starts in edit mode.
     */
    public static final int MODE_DOWNLOAD = 0;
    public static final int MODE_SELECT = 1;

    /**
     * Bundle key read in initData; when it is missing the fragment runs in MODE_DOWNLOAD.
     */
    public static final String KEY_FROM = "from";

    private View rootView;
    private Button leftButton;
    private TextView titleView;
    private RecyclerView listView;
    private TextView downloadView;
    private View waitView;

    private Activity mActivity;

    private TextView selectAllView;
    /**
     * Depth-first flattening of the chapter tree. Each chapter's position equals its index here,
     * and ChapterDownloadListener passes that position to notifyItemChanged.
     */
    private ArrayList<ChildrenBean> allChapters = new ArrayList<>();
    /**
     * Starts out holding every selectable chapter that collectChapter visits, so a freshly loaded
     * list is fully selected. In download mode, downloadChapters removes chapters from it once
     * they are queued.
     */
    private ArrayList<ChildrenBean> selectedChapters = new ArrayList<>();
    /**
     * Number of entries in allChapters that cannot be selected. isAllSelected and refreshButtons
     * compare selectedChapters.size() with allChapters.size() minus this count.
     */
    private int unselectableCount = 0;
    private ChapterDownloadAdapter adapter;
    private ChapterDividerDecoration itemDecoration;

    private View editContainer;
    private TextView sizeView;
    private DownloadManager2 downloadManager;
    /**
     * JSON text from the "value" argument. parseSpecialId, downloadSelected and
     * BookFinder.parseBook read it, and it is copied onto each new DownloadTask.
     */
    private String content;
    private String appName;
    private int mode = MODE_DOWNLOAD;
    /**
     * Returned as the "result" extra by onBackPressed. It is set when the whole special is
     * recorded in SpecialChapterDao or the book is saved to the shelf.
     */
    private boolean resultChanged = false;
    private Button rightButton;
    private BookDownloadHelper bookDownloader = new BookDownloadHelper();
    /**
     * While true, clicks on edit_container are ignored. downloadSelected sets it at the start and
     * clears it at the end.
     */
    private boolean processing = false;

    private String specialId;
    /**
     * Read only in select mode and passed back unchanged in the result bundle.
     */
    private String item;

    /**
     * Called when a fragment is first attached to its activity.
     * {@link #onCreate(Bundle)} will be called after this.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Fetched on each attach and later used by bindChapters, refreshDownloadStates and
        // downloadChapters.
        downloadManager = DownloadManager2.getInstance(activity);
    }

    /**
     * The arguments should carry "value" and "from"; in select mode they also carry "specialId",
     * "item" and an optional "title".
     */
    public static ChapterDownloadFragment newInstance(Bundle args) {
        ChapterDownloadFragment fragment = new ChapterDownloadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_downloadchapter, container, false);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
            parent.removeView(rootView);
        // Order matters: initViews finds the views, initData uses them and creates the adapter,
        // and bindListeners comes last because it sets the listener on that adapter.
        initViews();
        initData();
        bindListeners();
        return rootView;
    }

    private void initViews() {
        leftButton = rootView.findViewById(R.id.btnLeft);
        titleView = rootView.findViewById(R.id.tvTitle);
        listView = rootView.findViewById(R.id.listView);
        downloadView = rootView.findViewById(R.id.tvDownload);
        waitView = rootView.findViewById(R.id.vsWait);

        // The btnLeft2 view serves as the select-all toggle, so it is coloured and made visible
        // here.
        selectAllView = rootView.findViewById(R.id.btnLeft2);
        selectAllView.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllView.setVisibility(View.VISIBLE);
        editContainer = rootView.findViewById(R.id.edit_container);
        rightButton = rootView.findViewById(R.id.btnRight);
        sizeView = rootView.findViewById(R.id.tvSize);


        rightButton.setOnClickListener(this);
        // At this point both lists are empty and mode still has its default MODE_DOWNLOAD, so
        // updateSizeView runs, finds a size of 0, and greys out and disables edit_container.
        refreshButtons();
    }

    private void initData() {
        Bundle args = getArguments();
        if (args == null)
            return;

        content = args.getString("value");
        // If "from" holds a value other than the two modes, both branches below are skipped and
        // neither bottom control is configured.
        mode = args.getInt(KEY_FROM, MODE_DOWNLOAD);
        if (mode == MODE_DOWNLOAD) {
            // Download mode takes specialId from the "key" field inside content. Select mode reads
            // it directly from the arguments in readArguments.
            parseSpecialId();
            editContainer.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            titleView.setText(mActivity.getString(R.string.downloadres_chapterDownload_title));
        } else if (mode == MODE_SELECT) {
            rightButton.setVisibility(View.VISIBLE);
            editContainer.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setTextColor(getResources().getColor(R.color.gray_color));
            readArguments(args);
            // An empty or missing title falls back to the default selection title string.
            String title = args.getString("title");
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.downloadres_chapterdownload_selectres_title);
            }
            titleView.setText(title);
        }

        listView.setLayoutManager(new LinearLayoutManager(mActivity));

        itemDecoration = new ChapterDividerDecoration();
        itemDecoration.setDividerColor(mActivity.getResources().getColor(R.color.gray_color));
        itemDecoration.setDividerHeight(1);
        listView.addItemDecoration(itemDecoration);
        // The adapter is handed allChapters while it is still empty. Rows appear after
        // onLoadSuccess fills the list and calls notifyDataSetChanged.
        adapter = new ChapterDownloadAdapter(mActivity, allChapters);
        listView.setAdapter(adapter);
        if (mode == MODE_SELECT) {
            adapter.setEditMode(true);
        }

        // bookDownloader must be initialised here, before downloadChapters or saveBookForUrl call
        // downloadCover or addToShelf.
        bookDownloader.init(mActivity);
        loadChapters();
        refreshButtons();
    }

    private void readArguments(Bundle args) {
        specialId = args.getString("specialId");
        item = args.getString("item");
    }

    /**
     * Keeps the part of "key" after its first underscore, so "x_123" yields "123". If content is
     * empty or a JSONException occurs, specialId stays null and bindChapters falls back to
     * matching against all tasks.
     */
    private void parseSpecialId() {
        try {
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = NBSJSONObjectInstrumentation.init(content);
                String key = json.getString("key");
                specialId = stripPrefix(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * In download mode without content nothing is requested. Select mode always requests, even
     * when specialId is null. The callbacks only show and hide the wait view, report errors, and
     * hand successful results to bindChapters.
     */
    public void loadChapters() {
        if (mode == MODE_DOWNLOAD && TextUtils.isEmpty(content))
            return;
        String url = ApiUrls.specialChaptersUrl(specialId);
        ChapterLoadTask task = new ChapterLoadTask(url);
        task.setCallback(new ChapterLoadTask.LoadCallback() {
            @Override
            public void onLoadStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess(ArrayList<ChildrenBean> dataList, String json) {
                // Returns before touching any views or lists when the host is finishing.
                if (isFinishing()) {
                    return;
                }
                waitView.setVisibility(View.GONE);
                bindChapters(dataList);
                refreshButtons();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadError(String error) {
                ToastUtils2.show(mActivity, error);
                waitView.setVisibility(View.GONE);
            }
        });
        task.execute();
    }

    /**
     * With a specialId, only that special's tasks are fetched and completed ones are synced first;
     * without one, every task is a candidate match. When the manager returns null the method
     * returns early, so allChapters stays empty and the list shows nothing.
     */
    public void bindChapters(ArrayList<ChildrenBean> dataList) {
        List<DownloadTask> tasks = null;
        if (specialId != null) {
            tasks = downloadManager.getTasksBySpecialId(specialId);
            if (tasks != null)
                syncFinishedTasks(tasks);
        } else {
            tasks = downloadManager.getAllTasks();
        }
        if (tasks == null)
            return;
        for (ChildrenBean chapter : dataList) {
            collectChapter(chapter, tasks);
        }
        refreshDownloadStates();
    }

    /**
     * Marks a task FINISHED when its finished size equals a positive total size. For example,
     * total 5000 and finished 5000 while DOWNLOADING becomes FINISHED. A total of 0 is skipped, so
     * an unsized task is never marked finished.
     */
    private void syncFinishedTasks(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            if (task.getDownloadState() != DownloadState.FINISHED && task.getTotalSize() > 0 && task.getTotalSize() == task.getFinishedSize()) {
                task.setDownloadState(DownloadState.FINISHED);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume in download mode re-attaches the row listeners and recomputes the size
        // label. Select mode refreshes nothing here.
        if (mode == MODE_DOWNLOAD) {
            refreshDownloadStates();
            refreshButtons();
        }
    }

    /**
     * Redraws all rows, then gives every chapter whose task is unfinished a new
     * ChapterDownloadListener, calling clearListeners on the task first. Chapters without a task,
     * or with a finished one, get no listener.
     */
    private void refreshDownloadStates() {
        if (allChapters == null || allChapters.isEmpty())
            return;
        adapter.notifyDataSetChanged();

        for (int i = 0; i < allChapters.size(); i++) {
            ChildrenBean chapter = allChapters.get(i);
            DownloadTask task = chapter.getTask();
            if (task != null && task.getDownloadState() != DownloadState.FINISHED) {
                downloadManager.clearListeners(task);
                downloadManager.addListener(task, new ChapterDownloadListener(chapter));
            }
        }
    }

    /**
     * Walks the chapter tree depth-first, so a parent always gets a smaller position than its
     * children and the position equals the index in allChapters. In download mode a chapter is
     * counted as unselectable when it already has a task or has no download URL, and a chapter with
     * both is counted once.
     */
    public void collectChapter(ChildrenBean chapter, List<DownloadTask> tasks) {
        boolean selectable = true;
        for (DownloadTask task : tasks) {
            // Matches by id text, so chapter id 42 matches a task whose id is "42". The first
            // match wins.
            if (task.getId().equals(String.valueOf(chapter.getId()))) {
                chapter.setDownload(true);
                chapter.setTask(task);
                selectable = false;
                if (mode == MODE_DOWNLOAD) {
                    unselectableCount++;
                }
                break;
            }
        }
        if (mode == MODE_DOWNLOAD) {
            if (selectable && (chapter.getDownUrl() == null || TextUtils.isEmpty(chapter.getDownUrl()))) {
                unselectableCount++;
                selectable = false;
            }
        } else if (mode == MODE_SELECT) {
            // In select mode only layer-1 chapters are counted as unselectable, and they are not
            // added to selectedChapters below, as in toggleSelectAll.
            if (chapter.getLayer() == 1) {
                unselectableCount++;
                selectable = false;
            }
        }
        chapter.setPosition(allChapters.size());
        if (selectable) {
            selectedChapters.add(chapter);
        }
        allChapters.add(chapter);
        // Children are visited right after their parent is appended, which produces the
        // depth-first order described above.
        List<ChildrenBean> children = chapter.getChildren();
        if (children != null) {
            for (ChildrenBean child : children) {
                collectChapter(child, tasks);
            }
        }
    }

    private void bindListeners() {
        leftButton.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        editContainer.setOnClickListener(this);

        // These callbacks are the only place where rows change selectedChapters. Each change
        // except the rejected one is followed by refreshButtons.
        adapter.setListener(new ChapterDownloadAdapter.ChapterDownloadListener() {
            @Override
            public void onSelected(ChildrenBean chapter) {
                // In download mode, a chapter with no URL or one already downloaded is rejected
                // with a toast and the selection is left unchanged.
                if (mode == MODE_DOWNLOAD && (chapter.getDownUrl() == null || chapter.isDownload() || TextUtils.isEmpty(chapter.getDownUrl()))) {
                    ToastUtils2.show(mActivity, "此章节暂不可下载!");
                    return;
                } else {
                    selectedChapters.add(chapter);
                    refreshButtons();
                }
            }

            @Override
            public void onDeselected(ChildrenBean chapter) {
                selectedChapters.remove(chapter);
                refreshButtons();
            }

            // The adapter calls this to draw each row's check state. The answer is membership of
            // the chapter in selectedChapters, using ChildrenBean equality.
            @Override
            public boolean isSelected(ChildrenBean chapter) {
                return selectedChapters.contains(chapter);
            }

            // A download tap only shows a toast in download mode. In select mode it adds the
            // chapter to the selection.
            @Override
            public void onDownload(ChildrenBean chapter) {
                if (mode == MODE_DOWNLOAD) {
                    ToastUtils2.show(mActivity, "此章节暂不可下载!");
                } else if (mode == MODE_SELECT) {
                    selectedChapters.add(chapter);
                    refreshButtons();
                }
            }
        });
    }

    /**
     * Shows the cancel label only when every selectable chapter is selected and at least one is.
     * For example, 10 chapters with 3 unselectable and 7 selected shows cancel. The non-zero check
     * stops an all-unselectable list (0 == 0) from showing cancel.
     */
    private void refreshButtons() {
        if (selectedChapters.size() == allChapters.size() - unselectableCount
                && selectedChapters.size() != 0) {
            selectAllView.setText(mActivity.getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllView.setText(mActivity.getString(R.string.downloadres_selectAll));
        }

        if (mode == MODE_SELECT) {
            updateConfirmButton();
        } else if (mode == MODE_DOWNLOAD) {
            updateSizeView();
        }
    }

    /**
     * Sums packSize over the selection. A sum of 0 greys out edit_container and makes it
     * unclickable, which is how an empty selection blocks downloading. Otherwise the formatted
     * size is shown in parentheses.
     */
    private void updateSizeView() {
        long packageSize = 0;
        for (ChildrenBean chapter : selectedChapters) {
            packageSize += chapter.getPackSize();
        }

        if (packageSize == 0) {
            downloadView.setTextColor(mActivity.getResources().getColor(R.color.gray_color));
            sizeView.setVisibility(View.GONE);
            editContainer.setBackgroundColor(Color.parseColor("#F9F9F9"));
            editContainer.setClickable(false);
            downloadView.setText(getString(R.string.comment_ok));
        } else {
            downloadView.setTextColor(Color.WHITE);
            sizeView.setVisibility(View.VISIBLE);
            editContainer.setBackgroundColor(getResources().getColor(R.color.normal_blue));
            editContainer.setClickable(true);
            String sizeString = DownloadSizeFormatter.format(packageSize);
            sizeView.setText("(" + sizeString + ")");
        }
    }

    /**
     * 更新确定按钮
     */
    public void updateConfirmButton() {
        // For example, with 3 selected the button shows the confirm text followed by "(3)" in
        // blue. With none selected it shows the plain text in grey.
        if (!selectedChapters.isEmpty()) {
            rightButton.setText(getString(R.string.comment_sure) + "(" + selectedChapters.size() + ")");
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            rightButton.setText(getString(R.string.comment_sure));
            rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit must pair, so every early return below calls
        // onClickEventExit first.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.btnLeft) {
            onBackPressed();

        } else if (i == R.id.btnLeft2) {
            toggleSelectAll();

        } else if (i == R.id.edit_container) {
            // Rapid repeat taps and taps during an ongoing downloadSelected are both dropped
            // before any download work starts.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            if (processing) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            onDownloadClick();

        } else if (i == R.id.btnRight) {
            finishWithSelection();

        }

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Returns the selected chapters, specialId and item as RESULT_OK and closes the activity. With
     * an empty selection the confirm button does nothing.
     */
    private void finishWithSelection() {
        if (selectedChapters.isEmpty())
            return;
        Intent intent = new Intent();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", selectedChapters);
        args.putString("specialId", specialId);
        args.putString("item", item);
        intent.putExtras(args);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Returns true, after showing the dialog, only when external storage is available, neither
     * size is -1, and the package is larger than the free space. In every other case it returns
     * false and downloading proceeds.
     */
    private boolean checkStorageLimit(long packageSize) {
        if (FileSizeUtil.isExternalStorageAvailable()) {
            long sdCard = FileSizeUtil.getAvailableSize();
            if (sdCard != -1 && packageSize != -1) {
                if (packageSize > sdCard) {
                    showStorageDialog(packageSize);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 手机空间不足下载提醒
     */
    private void showStorageDialog(long packageSize) {
        // Nothing is shown when the fragment is not added. The single button has a null listener
        // and only dismisses the dialog.
        if (!isAdded()) {
            return;
        }
        String packageSizeString = DownloadSizeFormatter.format(packageSize);
        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        StringBuilder buff = new StringBuilder();
        buff.append("当前专题包大小为" + packageSizeString);
        buff.append(",由于手机存储空间不足导致无法下载，请前去清理!");
        dialog.setMessage(buff.toString());
        dialog.setPositiveButton(mActivity.getString(R.string.dialog_btn_add_group_cancel), null).show();
        return;
    }

    private void downloadSelected(boolean suspending) {
        processing = true;
        try {
            if (TextUtils.isEmpty(content))
                return;
            // A missing field among key, content, logopath, packageSize, downUrl, appname,
            // otherConfig or author throws JSONException, which is caught below, so nothing is
            // queued or saved.
            JSONObject json = NBSJSONObjectInstrumentation.init(content);
            String key = json.getString("key");
            JSONObject contentObj = json.getJSONObject("content");
            String coverContent = contentObj.getString("logopath");
            long packageSize = json.getLong("packageSize");
            String downUrl = json.getString("downUrl");
            String bookId = stripPrefix(key);
            appName = contentObj.getString("appname");
            JSONObject otherConfig = contentObj.getJSONObject("otherConfig");
            String author = otherConfig.getString("author");
            // isAllSelected counts only selectable chapters, so chapters that already have tasks
            // do not prevent a full selection. hasDownloadedChapter then sends that case to
            // per-chapter tasks.
            if (isAllSelected()) {
                if (hasDownloadedChapter()) {//含有已下载的章节，则章节视为普通下载任务
                    downloadChapters(coverContent, packageSize, bookId, suspending);
                } else {//全选(未下载过任何章节)，则直接保存为正式网络书籍
                    saveBookForUrl(coverContent, downUrl, bookId, author, suspending);
                }
            } else {
                downloadChapters(coverContent, packageSize, bookId, suspending);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the try block ends normally or a JSONException is caught, which re-enables
        // edit_container clicks.
        processing = false;
    }

    /**
     * Scans the whole list, including chapters that collectChapter flagged because they matched an
     * existing task.
     */
    private boolean hasDownloadedChapter() {
        for (ChildrenBean chapter : allChapters) {
            if (chapter.isDownload())
                return true;
        }
        return false;
    }

    /**
     * Each queued chapter is removed from selectedChapters and i is stepped back so the next
     * element is not skipped. For example, with [A, B], A is queued at i = 0 and removed, i
     * becomes -1, and the loop continues at 0 with B.
     */
    private void downloadChapters(String coverContent, long packageSize, String bookId, boolean suspending) {
        String url;
        String filename;
        for (int i = 0; i < selectedChapters.size(); i++) {
            ChildrenBean chapter = selectedChapters.get(i);
            // Selected chapters that already have a task or are flagged downloaded are left in the
            // selection untouched.
            if (chapter.getTask() == null && !chapter.isDownload()) {
                // The check uses the whole package size from the JSON, not the chapter's size,
                // and runs once per chapter. When space is short it returns before the chapter is
                // marked downloaded and before the shelf and DAO steps.
                if (checkStorageLimit(packageSize)) {
                    return;
                }
                url = chapter.getDownUrl();
                // Each chapter is saved as "<id>.zip" under DownloadPaths.SPECIAL_PATH, with the
                // task id set to the chapter id as text.
                filename = chapter.getId() + ".zip";
                DownloadTask task = new DownloadTask("" + chapter.getId(), url,
                        DownloadPaths.SPECIAL_PATH, filename, chapter.getName(), coverContent,
                        bookId, appName, 1);
                chapter.setTask(task);
                chapter.setDownload(true);
                markDownloaded(chapter.getId());
                task.setContent(content);
                selectedChapters.remove(i);
                i--;
                // In download mode a queued chapter moves from the selection into
                // unselectableCount, so both sides of the isAllSelected comparison stay in step.
                if (mode == MODE_DOWNLOAD) {
                    unselectableCount++;
                }
                try {
                    // If addTask throws, a toast is shown and the loop continues. The flags and
                    // counters already set for that chapter remain.
                    downloadManager.addTask(task);
                } catch (Exception e1) {
                    ToastUtils2.show(mActivity, "下载链接异常！！");
                    e1.printStackTrace();
                }
            }
        }
        // Example: 10 chapters, 3 unselectable, all 7 selected and queued leaves the selection at
        // 0 and the count at 10, so 0 == 10 - 10 and the special is recorded. Selecting only 4
        // leaves 0 against 3, so nothing is recorded.
        if (isAllSelected()) {
            SpecialChapterDao.getInstance(mActivity).insert(SpecialChapterDao.newItem(specialId, null, 1));
            resultChanged = true;
        }
        // If content does not parse into a Book, the method ends here without touching the shelf
        // or opening the bookshelf screen.
        Book book = BookFinder.parseBook(content);
        if (book == null) {
            return;
        }
        if (suspending) {
            DownloadController.getInstance().suspendTask(book.ssid);
        }
        // The book goes on the shelf only if its ssid is not already there; the cover download
        // runs either way.
        book.book_source = 13;
        book.completed = 1;
        ShelfDao dao = new BookShelfDao(getActivity());
        if (!dao.isExist(book.ssid)) {
            dao.insert(book);
        }
        bookDownloader.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, BookFileLocator.getBookPath(book));

        adapter.notifyDataSetChanged();
        openBookShelf();
    }

    /**
     * Marks only the first chapter in allChapters with the matching id.
     */
    private void markDownloaded(int id) {
        for (ChildrenBean chapter : allChapters) {
            if (chapter.getId() == id) {
                chapter.setDownload(true);
                break;
            }
        }
    }

    /**
     * Suspends the book's task whether or not suspending is set, and uses book_source 12 instead
     * of the 13 used by downloadChapters. Any exception is printed, which skips resultChanged and
     * openBookShelf.
     */
    private void saveBookForUrl(String coverContent, String downUrl, String bookId, String author, boolean suspending) {
        try {
            Book book = BookFinder.parseBook(content);
            if (book == null) {
                return;
            }
            DownloadController.getInstance().suspendTask(book.ssid);
            book.book_source = 12;
            BookShelfDao dao = new BookShelfDao(getActivity());
            bookDownloader.addToShelf(book, dao);
            bookDownloader.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, BookFileLocator.getBookPath(book));

            resultChanged = true;
            openBookShelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens BookShelf with a title extra, then shows a toast.
     */
    private void openBookShelf() {
        Intent intent = new Intent(mActivity, BookShelf.class);
        intent.putExtra("title", getString(R.string.downloadcenter_bookmark));
        startActivity(intent);
        ToastUtils2.show(mActivity, mActivity.getString(R.string.downloadres_addtodownloadcneterforchapter));
    }


    /**
     * Wi-Fi downloads at once without suspending. Other networks sum the selected packSize: above
     * 2,097,152 bytes the user is asked first, otherwise the download starts suspended, for
     * example a 1.5 MB selection. With no network only a toast is shown.
     */
    private void onDownloadClick() {
        if (NetworkUtils.isWifiConnected(mActivity)) {
            downloadSelected(false);
        } else if (NetworkUtils.isNetworkAvailable(mActivity)) {
            long packageSize = 0;
            for (ChildrenBean chapter : selectedChapters) {
                packageSize += chapter.getPackSize();
            }
            if (packageSize > 2 * 1024 * 1024) {//大于2M必提醒
                showNoWifiDialog();
            } else {
                downloadSelected(true);
            }
        } else {
            ToastUtils2.show(mActivity, mActivity.getString(R.string.downloadres_Network_connection_exception));
        }
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("result", resultChanged);
        mActivity.setResult(Activity.RESULT_OK, intent);
        mActivity.finish();
        return true;
    }

    /**
     * Sums only chapters not yet downloaded, so the size shown can be smaller than the total that
     * triggered the dialog. Continue runs downloadSelected(true); cancel only dismisses.
     */
    private void showNoWifiDialog() {
        long packageSize = 0;
        for (ChildrenBean chapter : selectedChapters) {
            if (chapter.isDownload())
                continue;
            packageSize += chapter.getPackSize();
        }

        ConfirmDialog dialog = new ConfirmDialog(mActivity);
        dialog.setMessage(String.format(getString(R.string.comment_no_wifi_message), DownloadSizeFormatter.format(packageSize)));
        dialog.setPositiveButton(R.string.comment_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadSelected(true);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * When everything is selected the selection is cleared. Otherwise it is rebuilt from scratch
     * with the per-mode rules: every chapter not at layer 1 in select mode, and every chapter with
     * a URL that is not downloaded in download mode.
     */
    private void toggleSelectAll() {
        if (isAllSelected()) {
            selectedChapters.clear();
        } else {
            selectedChapters.clear();
            for (ChildrenBean chapter : allChapters) {
                if (mode == MODE_SELECT) {
                    if (chapter.getLayer() != 1) {
                        selectedChapters.add(chapter);
                    }
                } else if (mode == MODE_DOWNLOAD) {
                    if (chapter.getDownUrl() != null && !chapter.isDownload() && !TextUtils.isEmpty(chapter.getDownUrl())) {
                        selectedChapters.add(chapter);
                    }
                }
            }
        }
        refreshButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Unlike refreshButtons there is no non-zero check. A list with 5 chapters, all without URLs,
     * gives 0 == 5 - 5, so this returns true and toggleSelectAll only clears.
     */
    private boolean isAllSelected() {
        return selectedChapters.size() == allChapters.size() - unselectableCount;
    }

    /**
     * Splits at the first underscore only, so "a_b_c" becomes "b_c". A string without an
     * underscore is returned unchanged.
     */
    private String stripPrefix(String str) {
        int index = str.indexOf("_");
        return index == -1 ? str : str.substring(index + 1);
    }

    /**
     * One instance per chapter with an unfinished task. Every callback ignores ids other than this
     * chapter's id. lastState starts at FINISHED, so the first non-finished state reported causes
     * a redraw.
     */
    public class ChapterDownloadListener implements DownloadCallback2 {
        private ChildrenBean chapter;
        private DownloadState lastState = DownloadState.FINISHED;

        public ChapterDownloadListener(ChildrenBean chapter) {
            this.chapter = chapter;
        }

        @Override
        public void onDownloadFinished(String taskId, String bookOrUrl) {
            // Sets the task to FINISHED and redraws the whole list only if the listener last saw
            // another state. The download center is notified on every matching finish, even when
            // position is negative.
            if (bookOrUrl.equals("" + chapter.getId())) {
                if (chapter.getPosition() >= 0) {
                    DownloadTask task = chapter.getTask();
                    if (task != null) {
                        task.setDownloadState(DownloadState.FINISHED);
                        if (task.getDownloadState() != lastState) {
                            lastState = task.getDownloadState();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                DownloadCenterFragment.notifyRefresh(mActivity);
            }
        }

        @Override
        public void onDownloadWaiting(String bookOrUrl) {
            if (bookOrUrl.equals("" + chapter.getId())) {
                setState(DownloadState.INITIALIZE);
            }
        }

        @Override
        public void onDownloadPaused(String bookOrUrl) {
            if (bookOrUrl.equals("" + chapter.getId())) {
                setState(DownloadState.PAUSE);
            }
        }

        @Override
        public void onDownloadStopped(String bookOrUrl) {
            if (bookOrUrl.equals("" + chapter.getId())) {
                setState(DownloadState.PAUSE);
            }
        }

        @Override
        public void onDownloadFailed(String bookOrUrl) {
            if (bookOrUrl.equals("" + chapter.getId())) {
                setState(DownloadState.FAILED);
            }
        }

        @Override
        public void onDownloadProgress(long size, long total, int speed, String bookOrUrl) {
            if (bookOrUrl.equals("" + chapter.getId())) {
                setState(DownloadState.DOWNLOADING);
            }
        }

        /**
         * Only a state change redraws a row. Repeated progress callbacks keep reporting
         * DOWNLOADING, so only the first one triggers notifyItemChanged. The position is the
         * chapter's index from collectChapter.
         */
        private void setState(DownloadState state) {
            int position = chapter.getPosition();
            if (position >= 0) {
                DownloadTask task = chapter.getTask();
                if (task != null) {
                    task.setDownloadState(state);
                    if (state != lastState) {
                        adapter.notifyItemChanged(position);
                        lastState = state;
                    }
                }
            }
        }
    }
}
