/*
 * Backs the bookshelf list. It loads Book rows from a Cursor into an in-memory list, and getView
 * reuses or inflates a row that bindView fills with cover, reading progress and download state.
 * Reading progress comes from an asynchronous loader: its callback stores each record in a
 * per-ssid map and posts to RefreshHandler, whose notifyDataSetChanged rebinds the rows with the
 * new values. Download state is looked up by ssid in DownloadStateHelper and DownloadRegistry.
 */
package com.elnoren.bookshelf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.bookshelf.callback.BookActionListener;
import com.elnoren.bookshelf.callback.BookViewOpenListener;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.core.dao.BaseDao;
import com.elnoren.dao.BookDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadStateHelper;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.download.tasks.BookDownloadHelper;
import com.elnoren.download.tasks.DownloadRegistry;
import com.elnoren.reader.CReader;
import com.elnoren.reader.ReadingRecordLoader;
import com.elnoren.reader.ReadingRecordLoaderCallback;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.router.reader.bean.CBook;
import com.elnoren.util.ViewUtils;
import com.gartetor.R;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.BitmapUtil;
import com.google.inject.Inject;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookShelfAdapter extends BaseAdapter {
    public static String DEFAULT_SSID = "1111";
    @Inject
    private LayoutInflater Inflater;

    private Cursor cursor;
    private List<Book> books;
    private Context context;
    private BookActionListener eventListener;
    private LayoutInflater layoutInflater;
    private Set<Book> selectedBooks;
    private String currentSsid;
    private BookDownloadHelper downloadManager;
    private boolean editMode = false;

    @Inject
    private BookDao bookDao;

    private final String TAG = BookShelfAdapter.class.getSimpleName();

    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private ReadingRecordLoader readingRecordLoader;
    private RefreshHandler refreshHandler;
    private ImageView coverView;
    private BookViewOpenListener longClickListener;
    /**
     * Reading records keyed by ssid. A key mapped to null means a load was started but has not
     * delivered yet, so bindView does not request it again.
     */
    private Map<String, ReadingRecord> readingRecords = new HashMap<String, ReadingRecord>();
    /**
     * Runs when a record load finishes. It stores the result under the CBook's ssid rather than
     * the ssid argument, then asks the handler to refresh so visible rows recompute their
     * progress.
     */
    private ReadingRecordLoaderCallback recordCallback = new ReadingRecordLoaderCallback() {
        @Override
        public void onComplete(String ssid, CBook cBook, ReadingRecord readingRecord) {
            readingRecords.put(cBook.getSsid(), readingRecord);
            refreshHandler.sendEmptyMessage(RefreshHandler.MSG_REFRESH);
        }
    };

    /**
     * The RefreshHandler uses the no-argument Handler constructor, so it posts to the Looper of
     * the thread building the adapter, and that thread must have one.
     */
    @Inject
    public BookShelfAdapter(Context context) {
        this.readingRecordLoader = new ReadingRecordLoader(context);
        this.refreshHandler = new RefreshHandler(context);
        this.context = context;
        this.books = new ArrayList<Book>();
        this.layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloadManager = new BookDownloadHelper();
        downloadManager.init(context);
    }

    @Override
    public int getCount() {
        return this.books.size();
    }

    @Override
    public Object getItem(int position) {
        return this.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private BookClickListener deleteListener;

    /**
     * Replaces the whole list with the rows mapped from the cursor and refreshes the views, then
     * reports the new list. The cursor is only kept as a field.
     */
    public void loadBooks(Cursor cursor) {
        this.cursor = cursor;
        BaseDao dao = new BaseDao();
        this.books.clear();
        dao.query(this.books, cursor, BookShelfDao.BOOK_INFO_MAPPER);
        this.notifyDataSetChanged();
        if (this.dataChangeListener != null) {
            this.dataChangeListener.onBooksLoaded(this.books);
        }
    }

    /**
     * The target index applies after removal. With A,B,C, moveBook(0, 2) removes A to leave B,C,
     * then inserts it at 2, giving B,C,A; an index out of range throws IndexOutOfBoundsException.
     */
    public void moveBook(int fromPosition, int toPosition) {
        this.books.add(toPosition, this.books.remove(fromPosition));
        this.notifyDataSetChanged();
    }

    public void bindView(final View itemView, Context context, final int position) {
        //绑定view和数据
        final Book book = books.get(position);
        // A placeholder entry stays in the list but is hidden and marked completed (1), so the
        // download branch treats it as finished.
        if (book.getSsid().equals(BookShelfFragment.PLACEHOLDER_SSID)) {
            book.setCompleted(1);
            itemView.setVisibility(View.GONE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        BookView bookView = (BookView) itemView;
        bookView.setBookDao(bookDao);
        bookView.setEventAdapter(eventListener);
        Book currentBook = bookView.getBook();
        // Cover and download state are rebound only when the reused view holds a book with a
        // different ssid. Refreshes such as the one after a record arrives keep the cover and only
        // update progress below.
        if (currentBook == null || !book.ssid.equals(currentBook.ssid)) {
            bookView.setAdjustBookCover(true);
            bookView.setCoverBackground(R.drawable.default_cover_bg);
            bookView.bindBook(book, null, null);
            //重置进度信息
            bookView.onProgressReset(position);
            bindBookView(book, bookView);
        }

        //更新阅读进度条
        float progress = -1;
        final CBook cBook = ViewUtils.toCBook(book);
        if (cBook != null && !cBook.getFormat().isPdz() && !cBook.getFormat().isPdg() && !cBook.getFormat().isPdf()) {
            progress = 0;
            if (readingRecords.containsKey(cBook.getSsid())) {
                ReadingRecord readingRecord = readingRecords.get(cBook.getSsid());
                if (readingRecord != null && readingRecord.getPageCount() > 0) {
                    // Percentage read: page 30 of 120 gives 30 / 120 * 100 = 25. A null record or
                    // a zero page count leaves the value at 0.
                    progress = readingRecord.getPageNumber() / (float) readingRecord.getPageCount() * 100;
                }
            } else {
                // Putting null first marks the load as pending, so later binds of the same book
                // wait for the callback instead of starting another load.
                readingRecords.put(cBook.getSsid(), null);
                // The records are the reader's, kept under its user (CReaderCallback.getUserId).
                readingRecordLoader.loadReadingRecord(CReader.get().getCallback().getUserId(), cBook, recordCallback);
            }
        }
        // Sources 12 and 13 show a subtitle, either the author or a fixed label, in place of read
        // progress.
        if (book.book_source == 12) {
            bookView.setSubjectAuthor(book.author);
        } else if (book.book_source == 13) {
            bookView.setSubjectAuthor("下载章节");
        } else {
            bookView.updateReadProgress(book, progress);
        }
        bookView.setTvLoadSize(View.INVISIBLE);
        bookView.setIvLoading(View.VISIBLE);

        // The listener captures the position at bind time and looks the book up again on click, so
        // setDeleteListener must have been called before a click arrives.
        itemView.findViewById(R.id.tv_bookview_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ((BookView) itemView).smoothClose();
                deleteListener.onBookDelete(books.get(position));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    int clickedPosition = -1;

    /**
     * 绑定BookView
     *
     * @param book     书本数据
     * @param bookView 书本样式
     */
    private void bindBookView(Book book, BookView bookView) {
        // Detaches the view from the download of the book it showed before, so progress for that
        // book no longer drives this recycled view.
        Book currentBook = bookView.getBook();
        if (currentBook != null) {
            String ssid = String.valueOf(currentBook.ssid);
            if (DownloadStateHelper.isDownloading(ssid)) {
                DownloadStateHelper.unbindView(ssid, bookView);
            }
        }

        bookView.clearBook();
        bookView.setBook(book);
        bookView.setOnBookViewLongClickListener(new BookViewOpenListener() {
            @Override
            public void onOpenBook(BookView bookView) {
                if (longClickListener != null) {
                    longClickListener.onOpenBook(bookView);
                }
            }
        });

        bookView.refreshState();

        // The selection check uses Set.contains, so it depends on Book's equals and hashCode. A
        // null set means nothing is selected.
        if (this.selectedBooks != null) {
            if (this.selectedBooks.contains(book)) {
                bookView.setBookSelected(true);
            } else {
                bookView.setBookSelected(false);
            }
        } else {
            bookView.setBookSelected(false);
        }

        String ssid = String.valueOf(book.ssid);
        //completed字段是下载成功标志，不是未下载标志
        if (book.completed != 1) {
            // An active download attaches the view so it gets live updates. Otherwise completed is
            // set back to 2 and the other progress color is used.
            if (DownloadStateHelper.isDownloading(ssid)) {
                DownloadStateHelper.bindView(String.valueOf(book.ssid), bookView);
                bookView.setProgressColor(false);
            } else {
                book.completed = 2;//重新改为未下载完成标志
                bookView.setProgressColor(true);
            }

            // A queued book shows the waiting state. Otherwise the last stored lengths are shown,
            // or 0 of 0 when no download record exists.
            if (DownloadStateHelper.isWaiting(ssid)) {
                bookView.onDownloadWaiting(ssid);
            } else {
                DownloadFileInfo downloadInfo = DownloadStateHelper.getDownloadInfo(bookView.getContext(), ssid);
                if (downloadInfo != null) {
                    bookView.onDownloadProgressUpdate(ssid, context, downloadInfo.getExistLen(), downloadInfo.getTotalLen());
                } else {
                    bookView.onDownloadProgressUpdate(ssid, context, 0, 0);
                }
            }
        } else {
            //恢复成非下载时状态
            bookView.resetLoadingState();
        }
        // A callback registered for this ssid is pointed at the current view, so its result lands
        // on the row now showing the book. The cast expects a BookPathCallback.
        if (DownloadRegistry.contains(ssid)) {
            ((BookShelfFragment.BookPathCallback) DownloadRegistry.get(ssid)).setTarget(bookView);
        }
    }

    public void setSelectedBooks(Set<Book> selectedBooks) {
        this.selectedBooks = selectedBooks;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.book_list, null);
        }
        bindView(convertView, this.context, position);
        return convertView;
    }

    /**
     * Scales to the grid item width. The source is recycled only when scaling returned a new
     * bitmap; a null input or null result returns the input unchanged.
     */
    private Bitmap scaleBitmap(Bitmap oriBitmap) {
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.grid_item_width);
        if (oriBitmap != null) {
            Bitmap dstBitmap = BitmapUtil.scale(oriBitmap, width);
            if (dstBitmap != null) {
                oriBitmap.recycle();
                oriBitmap = dstBitmap;
            }
        }

        return oriBitmap;
    }

    public void setEventListener(BookActionListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setDeleteListener(BookClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDataChangeListener(BookListChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    private BookListChangeListener dataChangeListener;

    public void setLongClickListener(BookViewOpenListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public interface BookClickListener {
        void onBookDelete(Book book);
    }

    public interface BookListChangeListener {
        void onBooksLoaded(List<Book> books);
    }

    public List<Book> getBooks() {
        return this.books;
    }

    /**
     * With the map empty, the next bind of each book loads its reading record again.
     */
    public void clearRecords() {
        readingRecords.clear();
    }

    /**
     * Holds the context weakly and ignores refresh messages once it has been collected.
     */
    class RefreshHandler extends Handler {
        static final int MSG_REFRESH = 1;

        WeakReference<Context> contextRef;

        RefreshHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() == null) {
                return;
            }
            if (msg.what == MSG_REFRESH) {
                BookShelfAdapter.this.notifyDataSetChanged();
            }
        }
    }
}
