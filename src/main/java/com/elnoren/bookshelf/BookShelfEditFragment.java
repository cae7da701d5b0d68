/*
 * Batch edit screen for one shelf category: it lists the books for a classify value, or those with
 * none, and lets the user select books for deletion or drag them into a new order. onCreateView
 * reads the arguments, binds views, builds the DAOs, adapter and ItemTouchHelper, then attaches
 * listeners. onResume and the end of a delete both reload through loadBooks, which replaces the
 * book list and clears the selection. Reading progress is filled in lazily: getProgress starts an
 * asynchronous record load, the callback caches the record in recordMap, and a delayed handler
 * message redraws the list.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.dao.ContentBookDao;
import com.elnoren.bookshelf.dao.ShelfProvider;
import com.elnoren.bookshelf.view.BookShelfRecyclerView;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.helper.BookDownloadHelper;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.util.AppConfig;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.fragment.RoboFragment;

/**
 * 书架批量编辑页面
 *
 */
public class BookShelfEditFragment extends RoboFragment {

    private View leftButton;
    private ShelfDao shelfDao;
    /**
     * 分类书架标题
     */
    private String classify;
    private String title;
    private TextView titleView;
    private Button rightButton;
    private Button leftButton2;
    private BookShelfRecyclerView recyclerView;
    private BookShelfAdapter2 adapter;
    private RecentBookDao shelfOrderDao;
    private BookDownloadHelper downloader;
    private BookDao bookDao;
    private ReadingRecordLoader recordLoader;

    /**
     * Shared by reference with the adapter. It is changed only on the main thread and each change
     * is followed by a notify call.
     */
    private List<Book> books = new ArrayList<Book>();
    private TextView deleteButton;
    /**
     * Membership is decided by ssid, not by object identity.
     */
    private List<Book> selectedBooks = new ArrayList<Book>();
    private ItemTouchCallback touchCallback;
    private ItemTouchHelper itemTouchHelper;

    /**
     * Records keyed by ssid as delivered by recordLoader. A key that is present, even when mapped
     * to null, stops further loads for that book.
     */
    private Map<String, ReadingRecord> recordMap = new HashMap<String, ReadingRecord>();
    private RefreshHandler handler = new RefreshHandler();

    /**
     * Initialize a new instance of {@link BookShelfEditFragment}
     *
     * @param args 可包含 title 与 classify，可为 null
     */
    public static BookShelfEditFragment newInstance(Bundle args) {
        BookShelfEditFragment f = new BookShelfEditFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_new_bookshelf, null);
        loadArguments();
        bindViews(view);
        // initComponents has to run before bindListeners, which hands adapterListener to the
        // adapter that initComponents creates.
        initComponents();
        bindListeners();
        return view;
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args == null) {
            // With no arguments or an empty title, the default batch-edit title is used.
            title = getString(R.string.bookshelf_batch_edit);
        } else {
            String argsTitle = args.getString("title");
            if (StringUtils.isEmpty(argsTitle)) {
                title = getString(R.string.bookshelf_batch_edit);
            } else {
                title = argsTitle;
            }
            // A null or empty classify later selects books whose classify column is null.
            classify = args.getString("classify");
        }
    }

    private void bindViews(View view) {
        leftButton = view.findViewById(R.id.btnLeft);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        // The confirm button stays hidden until the first real move in onItemMove.
        rightButton.setVisibility(View.GONE);
        rightButton.setText("确定");
        rightButton.setTextColor(Color.parseColor("#0099ff"));
        recyclerView = (BookShelfRecyclerView) view.findViewById(R.id.rvBookList);
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        leftButton2 = (Button) view.findViewById(R.id.btnLeft2);
        leftButton2.setVisibility(View.GONE);

        deleteButton = (TextView) view.findViewById(R.id.btn_delete);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new ClickListener());
        rightButton.setOnClickListener(new ClickListener());
        leftButton2.setOnClickListener(new ClickListener());
        deleteButton.setOnClickListener(new ClickListener());
        adapter.setListener(adapterListener);
    }

    private void initComponents() {
        bookDao = new SqliteBookDao(getActivity());
        shelfDao = new SqliteShelfDao(getActivity());
        shelfOrderDao = new ContentBookDao();
        downloader = new BookDownloadHelper();

        downloader.init(getActivity());
        recordLoader = new ReadingRecordLoader(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter receives the books field itself, so loadBooks and onItemMove change what it
        // shows by mutating that list.
        adapter = new BookShelfAdapter2(getActivity(), books);
        recyclerView.setAdapter(adapter);
        touchCallback = new com.elnoren.bookshelf.ItemTouchCallback(touchListener);
        // Drags start from the sort icon touch through adapterListener.startDrag; swipes reach
        // touchListener, which ignores them.
        touchCallback.setDragEnabled(true);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, which also drops any selection made before the pause.
        loadBooks(classify);
    }

    private void updateDeleteButton() {
        // Grey text on a clear background while nothing is selected; white on red once anything
        // is.
        if (selectedBooks.isEmpty()) {
            deleteButton.setTextColor(Color.parseColor("#999999"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
        } else {
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(Color.parseColor("#FB362D"));
        }
    }

    private void removeSelected(Book book) {
        // Removes only the first entry with the same ssid. toggleSelect adds a book only when
        // isSelected finds no match, so there is at most one.
        for (int i = 0; i < selectedBooks.size(); i++) {
            Book existBook = selectedBooks.get(i);
            if (StringUtils.isEqual(existBook.ssid, book.ssid)) {
                selectedBooks.remove(i);
                break;
            }
        }
    }

    private boolean isSelected(Book book) {
        for (Book existBook : selectedBooks) {
            if (StringUtils.isEqual(existBook.ssid, book.ssid)) {
                return true;
            }
        }
        return false;
    }

    private boolean allSelected() {
        return selectedBooks.size() == books.size();
    }

    /**
     * 显示确认删除对话框
     *
     */
    private void showDeleteDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.common_delete_message);
        dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Runs only from the positive button; the cancel button just dismisses the dialog.
                deleteSelected();
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }


    /**
     * Runs on a background thread over a copy of selectedBooks taken on the UI thread; the reload
     * posted at the end clears the selection.
     */
    private void deleteSelected() {
        final List<Book> toDelete = new ArrayList<Book>(selectedBooks);
        // The application context is captured here so the worker thread does not need the activity
        // for the source-specific cleanup.
        final Context appContext = getActivity().getApplicationContext();

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Book book : toDelete) {
                    // The placeholder entry is skipped.
                    if(book.getSsid().equals(BookShelfFragment.PLACEHOLDER_SSID)){
                        continue;
                    }
                    // 删除下载任务
                    downloader.cancelDownload(String.valueOf(book.getSsid()));
                    downloader.deleteDownload(book.ssid);

                    // 删除书架内容
                    shelfDao.delete(book.ssid);
                    shelfOrderDao.deleteBySsid(book.ssid);
                    deleteBookFiles(book);
                    // Books from sources 13 and 12 also need source-specific data removed through
                    // BookSourceHelper.
                    if (book.book_source == 13) {
                        BookSourceHelper.getInstance().deleteChapterBook(appContext, book);
                    } else if (book.book_source == 12) {
                        BookSourceHelper.getInstance().deleteOnlineBook(appContext, book);
                    }
                }

                // post brings the result back to the main thread. The activity check skips the
                // toast and reload once the fragment is detached.
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        ToastUtils2.showToast(getActivity(), "操作成功");
                        loadBooks(classify);
                    }
                });

            }
        }).start();
    }

    private void deleteBookFiles(Book book) {
        // 删除文件：先重命名所在目录再删除
        File bookFile = ViewUtils.getBookFile(book);
        // The book's directory is renamed to its own path with the current millisecond count
        // appended, and the renamed directory is then deleted, so the original path is free as
        // soon as the rename succeeds.
        if (bookFile.exists()) {
            File parentDir = bookFile.getParentFile().getAbsoluteFile();
            File newParentDir = new File(bookFile.getParentFile()
                    .getAbsolutePath() + System.currentTimeMillis());
            parentDir.renameTo(newParentDir);
            ActivityUtils.deleteFile(newParentDir.getAbsolutePath());
        }

        // 删除临时文件（下载临时文件+.temp文件）
        deleteTempFiles(book);
    }

    private void deleteTempFiles(Book book) {
        // Temporary download files live under DOWNLOAD_TEMP_DIR in a folder named by ssid. Only
        // the two control files in it and the book file's .temp sibling are removed, and
        // File.delete returns false for any that are absent.
        File downloadingDir = new File(AppConfig.DOWNLOAD_TEMP_DIR, String.valueOf(book.ssid));// 下载临时文件夹
        File tempConfigFile = new File(downloadingDir, "dl.temp");
        File dlIndexFile = new File(downloadingDir, "dl.index");

        File bookFile = ViewUtils.getBookFile(book);
        File tempDecryptFile = new File(bookFile.getAbsolutePath() + ".temp");

        tempConfigFile.delete();
        dlIndexFile.delete();
        tempDecryptFile.delete();
    }

    private void saveOrder() {
        // Snapshot of the current drag order, written off the main thread.
        final List<Book> ordered = new ArrayList<Book>(books);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int size = ordered.size();
                for (int i = 0; i < size; i++) {
                    Book book = ordered.get(i);
                    // Orders are written in descending order: with three books the first gets 3
                    // and the last gets 1. This matches the orderBy desc sort in loadBooks, so the
                    // first row stays first.
                    shelfDao.updateOrder(book.getSsid(), size - i);
                }
                titleView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing the activity after the write closes the editor; a detached or
                        // finishing activity is left alone.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        ToastUtils2.showToast(getActivity(), "操作成功");
                        getActivity().finish();
                    }
                });
            }
        }).start();
    }

    private void loadBooks(final String classify) {
        // The query runs on an io thread, where the cursor is also mapped and closed; only the
        // finished list reaches the main thread.
        Observable.create(new ObservableOnSubscribe<Cursor>() {

            @Override
            public void subscribe(ObservableEmitter<Cursor> e)
                    throws Exception {
                Context context = getActivity();
                Cursor cursor;
                // Higher orderBy values come first, and ties are broken by the newest updateTime.
                if (!StringUtils.isEmpty(classify)) {
                    cursor = context.getContentResolver().query(ShelfProvider.URI_SHELF_BOOKS, null,
                            "classify=?", new String[]{classify}, "t_shelf.orderBy desc,t_shelf.updateTime desc");
                } else {
                    cursor = context.getContentResolver().query(ShelfProvider.URI_SHELF_BOOKS, null,
                            "classify is null",
                            null, "t_shelf.orderBy desc,t_shelf.updateTime desc");
                }
                e.onNext(cursor);
            }
        })
                .map(new Function<Cursor, List<Book>>() {
                    @Override
                    public List<Book> apply(Cursor cursor)
                            throws Exception {
                        List<Book> bookList = new ArrayList<Book>();
                        BaseDao dao = new BaseDao();
                        dao.query(bookList, cursor, BookShelfDao.BOOK_INFO_MAPPER);
                        cursor.close();
                        // 移除占位书籍
                        for (int i = 0; i < bookList.size(); i++) {
                            Book book = bookList.get(i);
                            if (StringUtils.isEqual(book.ssid, BookShelfFragment.PLACEHOLDER_SSID)) {
                                bookList.remove(i);
                                break;
                            }
                        }
                        return bookList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Book>>() {
            @Override
            public void accept(List<Book> books2)
                    throws Exception {
                // Clearing the selection here keeps it from referring to books that are no longer
                // listed, for example right after a delete.
                books.clear();
                selectedBooks.clear();
                books.addAll(books2);
                adapter.notifyDataSetChanged();
                updateDeleteButton();
            }

        });
    }

    @NBSInstrumented
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Buttons are told apart by id; btnLeft2 matches no branch and does nothing.
            if (id == R.id.btnLeft) {
                getActivity().finish();
            } else if (id == R.id.btnRight) {
                saveOrder();
            } else if (id == R.id.btn_delete) {
                showDeleteDialog();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }


    private ItemTouchCallback.TouchListener touchListener = new ItemTouchCallback.TouchListener() {

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // A move to the same position is accepted without showing the confirm button.
            if (fromPosition == toPosition) {
                return true;
            }

            // The first real move reveals the confirm button, which calls saveOrder.
            rightButton.setVisibility(View.VISIBLE);
            adapter.notifyItemMoved(fromPosition, toPosition);

            // The backing list is swapped at the same two positions, and saveOrder later writes
            // that list's order.
            Collections.swap(books, fromPosition, toPosition);
            return true;
        }

        @Override
        public void onItemSwipe(int position) {
        }
    };

    private BookShelfAdapter2.BookActionListener adapterListener = new BookShelfAdapter2.BookActionListener() {
        @Override
        public float getProgress(Book book) {
            return BookShelfEditFragment.this.getProgress(book);
        }

        @Override
        public Book getRecord(Book book) {
            return queryBook(book);
        }

        @Override
        public void startDrag(BookShelfAdapter2.BookHolder holder) {
            itemTouchHelper.startDrag(holder);
        }

        @Override
        public boolean isSelected(Book book) {
            return BookShelfEditFragment.this.isSelected(book);
        }

        @Override
        public void toggleSelect(Book book) {
            // Toggles by ssid and restyles the delete button after every change.
            if (isSelected(book)) {
                removeSelected(book);
            } else {
                selectedBooks.add(book);
            }
            updateDeleteButton();
        }
    };

    private Book queryBook(Book book) {
        return bookDao.get(book.ssid, SqliteBookDao.BOOK_INFO_MAPPER);
    }

    /**
     * Returns a percentage once a record with a positive page count is cached; for example, page
     * 45 of 200 gives 22.5. Otherwise it returns -1. On a cache miss it also starts
     * loadReadingRecord so a later bind can show the value, and a null CBook always gives -1.
     */
    private float getProgress(Book book) {
        CBook bookTmp = ViewUtils.toCBook(book);
        if (bookTmp != null) {
            if (recordMap.containsKey(bookTmp.getSsid())) {
                ReadingRecord record = recordMap.get(bookTmp.getSsid());
                if (record != null && record.getPageCount() > 0) {
                    return (float) record.getPageNumber() / record.getPageCount() * 100;
                }
            } else {
                String quanzong = BookSourceHelper.getInstance().getQuanzong(getActivity());
                recordLoader.loadReadingRecord(quanzong, bookTmp, recordCallback);
            }
        }
        return -1;
    }

    private ReadingRecordLoaderCallback recordCallback = new ReadingRecordLoaderCallback() {
        @Override
        public void onComplete(String url, CBook book, ReadingRecord record) {
            // Caching the record, even a null one, ends further loads for this ssid; the redraw is
            // scheduled rather than done at once.
            recordMap.put(book.getSsid(), record);
            scheduleRefresh();
        }
    };

    private void scheduleRefresh() {
        // Removing any pending message before posting a new one means records arriving within 200
        // ms of each other cause a single notifyDataSetChanged.
        handler.removeMessages(RefreshHandler.MSG_REFRESH);
        handler.sendEmptyMessageDelayed(RefreshHandler.MSG_REFRESH, 200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class RefreshHandler extends Handler {
        public static final int MSG_REFRESH = 240;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    // A full redraw makes each row call getProgress again, which now finds the
                    // cached record.
                    adapter.notifyDataSetChanged();
            }
        }
    }
}
