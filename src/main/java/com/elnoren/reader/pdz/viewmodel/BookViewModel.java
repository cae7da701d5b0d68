/*
 * Holds the reader state for one book: a Book, a list of per-page Result2 slots, and the note and
 * reader config helpers. The constructor gives the same pages list to the BookLoader, so the
 * loader and this class work on one list. Callers set the folder with loadBook and then observe
 * observeBookLoad. Page bitmaps come from the loader's NoteSource through loadPageBitmap or
 * refreshPageBitmap, each wrapping a LiveData that is read once. recycleDistantPages and
 * recyclePage free bitmaps outside the visible window and turn those slots back into plain
 * objects. onCleared syncs the reader and drops every reference.
 */
package com.elnoren.reader.pdz.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.pdz.bookdata.BookDao;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.ReaderConfig;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.loader.BookLoader;
import com.elnoren.reader.pdz.loader.NoteSource;
import com.elnoren.reader.pdz.note.NoteConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookViewModel extends AndroidViewModel {

    private ReaderConfig helper;
    private NoteConfig noteManager;
    private Book book;
    /**
     * Supplies the NoteSource through getPageTypes and is built with a BookDao store, so loading,
     * notes and persistence all go through it.
     */
    private BookLoader pageCache;
    /**
     * A slot's state (plain object, bitmap or error) records whether its page has a loaded bitmap,
     * and the slot's list index is the reader position that every index parameter in this class
     * refers to.
     */
    private List<Result2<BookPageInfo>> pages; //需要同步更新这个缓存
    /**
     * Never assigned in this class, so it is 0 both when given to setPrefaceCount and when
     * getPosition returns it.
     */
    private int position;
    private static final String TAG = "PDZBookReaderTag";

    public BookViewModel(@NonNull Application application) {
        super(application);
        // Screen metrics must be measured before any page size is computed from getWidthPx and
        // getHeightPx.
        BookInfo.getInstance().measure(application);
        book = new Book();
        pages = new ArrayList<>();
        pageCache = new BookLoader(book).setPrefaceCount(position).setPages(pages).setStore(new BookDao(application));
        noteManager = new NoteConfig();
        helper = new ReaderConfig(application);
    }

    public void loadBook(File path) {
        // Only records the folder; nothing loads until observeBookLoad calls pageCache.loadBook().
        pageCache.setHomeFolder(path);
    }

    /**
     * Wraps pageCache.loadBook() in a new MediatorLiveData. postValue hands the result to observers on
     * the main thread.
     */
    public LiveData<Result2<Book>> observeBookLoad() {
        final MediatorLiveData<Result2<Book>> liveData = new MediatorLiveData<>();
        final LiveData<Result2<Book>> source = pageCache.loadBook();
        liveData.addSource(source, new Observer<Result2<Book>>() {
            @Override
            public void onChanged(@Nullable Result2<Book> result) {
                // Removing the source after its first value makes this wrapper emit once, so later
                // emissions from the loader are ignored.
                liveData.removeSource(source);
                liveData.postValue(result);
            }
        });
        return liveData;
    }

    /**
     * Loads the bitmap and notes for the page in slot index and returns null when the source gives
     * no loader, so callers must handle a null return. The view size is the measured size times
     * the current scale, truncated by the int cast: 1080 px at scale 1.5 gives 1620. Only the
     * first result is used.
     */
    public LiveData<Result2<BookPageInfo>> loadPageBitmap(final BookPageInfo page, final int index) {
        final MediatorLiveData<Result2<BookPageInfo>> result = new MediatorLiveData<>();
        final NoteSource source = pageCache.getPageTypes();
        final BookInfo pageInfo = BookInfo.getInstance();

        int pageWidth = (int) (pageInfo.getWidthPx() * pageInfo.getScale());
        int pageHeight = (int) (pageInfo.getHeightPx() * pageInfo.getScale());

        source.setViewSize(pageWidth, pageHeight);
        final LiveData<Result2<BookPageInfo>> loader = source.loadPageNotes(page, book);
        if (loader == null) {
            // With nothing to load, the slot is reset to a plain object holding the requested
            // page.
            pages.set(index, Result2.<BookPageInfo>ofObject(page));
            return null;
        }
        result.addSource(loader, new Observer<Result2<BookPageInfo>>() {
            @Override
            public void onChanged(@Nullable Result2<BookPageInfo> bookPageInfoResult2) {
                result.removeSource(loader);
                if (bookPageInfoResult2.isError()) {
                    // An error result replaces the slot, so the failure stays visible in the
                    // shared list.
                    pages.set(index, bookPageInfoResult2);
                } else if (bookPageInfoResult2.isBitmap()) {
                    BookPageInfo pi = bookPageInfoResult2.getData();
                    // A bitmap is kept only if it belongs to the requested page number and type.
                    // It is copied onto the caller's page object so that the slot keeps the same
                    // instance. A mismatched result still reaches the observer but leaves the slot
                    // unchanged.
                    if (page.getPageNo() == pi.getPageNo() && page.getPageType() == pi.getPageType()) {
                        page.setBitmap(pi.getBitmap());
                        bookPageInfoResult2 = Result2.ofBitmap(page);
                        pages.set(index, bookPageInfoResult2);
                    }
                }
                result.setValue(bookPageInfoResult2);
            }
        });
        return result;
    }

    /**
     * Reloads the bitmap of an already cached slot. When there is no loader, this returns a
     * LiveData that never emits. It emits true only when the new bitmap was installed, and false
     * in every other case.
     */
    public LiveData<Boolean> refreshPageBitmap(final int index, final float scale) {
        final MediatorLiveData<Boolean> result = new MediatorLiveData<>();
        final NoteSource source = pageCache.getPageTypes();
        final BookInfo pageInfo = BookInfo.getInstance();

        int pageWidth = (int) (pageInfo.getWidthPx() * pageInfo.getScale());
        int pageHeight = (int) (pageInfo.getHeightPx() * pageInfo.getScale());

        source.setViewSize(pageWidth, pageHeight);
        final Result2<BookPageInfo> pageResult = pages.get(index);
        final LiveData<Result2<BookPageInfo>> loader = source.loadPageNotes(pageResult.getData(), book);
        if (loader == null) {
            return result;
        }
        result.addSource(loader, new Observer<Result2<BookPageInfo>>() {
            @Override
            public void onChanged(@Nullable Result2<BookPageInfo> bookPageInfoResult2) {
                result.removeSource(loader);
                if (bookPageInfoResult2.isBitmap()) {
                    // This is the book's current position, which setCurrentPage sets; it is not
                    // the position field.
                    int position = book.getCurrentPosition();
                    BookPageInfo pi = pageResult.getData();
                    BookPageInfo ni = bookPageInfoResult2.getData(); // note info
                    // All three checks must hold. If the user moved from page 5 to 6 while page 5
                    // was refreshing, 6 != 5 fails. The scale test uses float ==, so callers must
                    // pass the exact value read from BookInfo.getScale.
                    if (position == index && scale == BookInfo.getInstance().getScale()
                            && (pi.getPageNo() == ni.getPageNo() && pi.getPageType() == ni.getPageType())) {
                        // The new bitmap goes onto the cached page object, so the slot's Result2
                        // is not replaced.
                        pi.setBitmap(ni.getBitmap());
                        result.setValue(true);
                        return;
                    } else {
                        ni.recycleBitmap(); //recycle the new bitmap.
                    }
                }
                result.setValue(false);
            }
        });
        return result;
    }

    //获取跨度大的范围的页码，进行相关的页码消除bitmap
    public void recycleDistantPages(int position, int visible) {
        com.elnoren.reader.pdz.cache.LogUtils2.info(TAG, "will recycle position:" + position);
        //check bitmap status -> recycle bitmap -> logger
        Bitmap bitmap = pages.get(position).getData().getBitmap();
        if (bitmap == null) return;
        if (bitmap.isRecycled()) return;

        int recyclerLeftPosition;
        int recyclerRightPosition;

        // The kept window is visible-1 through visible+1, clamped at both ends. With 10 pages:
        // visible 4 keeps 3..5, visible 0 keeps 0..1, and visible 9 keeps 8..9.
        int leftPosition = visible - 1;
        recyclerLeftPosition = leftPosition;
        if (leftPosition < 0) {
            recyclerLeftPosition = visible;
        }
        int rightPosition = visible;
        recyclerRightPosition = rightPosition;
        if (rightPosition != pages.size() - 1) {
            recyclerRightPosition = visible + 1;
        }

        com.elnoren.reader.pdz.cache.LogUtils2.info(TAG, "not recycle visible:" + recyclerLeftPosition + "--" + recyclerRightPosition);

        long recycleTime = System.currentTimeMillis();

        for (int i = 0; i < pages.size(); i++) {
            if (i < recyclerLeftPosition || i > recyclerRightPosition) {
                int recycledIndex = i;
                BookPageInfo pageInfo = pages.get(recycledIndex).getData();
                // Only pages that report a successful load are freed. Each one loses its bitmap
                // and its note and goes back to a plain object slot.
                if (pageInfo.isLoadSuccess()) {
                    pageInfo.recycleBitmap();
                    pageInfo.recyclePageNote();
                    pages.set(recycledIndex, Result2.ofObject(pageInfo));
                    com.elnoren.reader.pdz.cache.LogUtils2.info(TAG, "recycle position:" + i + " type:" + pageInfo.getPageType() + " page:" + pageInfo.getPageNo());
                }
            }
        }

        com.elnoren.reader.pdz.cache.LogUtils2.info(TAG, "recycle time:" + (System.currentTimeMillis() - recycleTime));

        logLoadedPages();
    }

    /**
     * Debug output listing the slots still loaded, for example "not recycle position:3 4 5 ".
     */
    private void logLoadedPages() {
        StringBuilder sb = new StringBuilder(0);
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getData().isLoadSuccess()) {
                sb.append(i).append(" ");
            }
        }
        com.elnoren.reader.pdz.cache.LogUtils2.debug(TAG, "not recycle position:" + sb.toString());
    }

    public void loadCurrentBook() {
        pageCache.prepare(book);
    }

    /**
     * Out-of-range indexes are ignored. The index and the page object are set together, so the
     * position check in refreshPageBitmap and the page read by the toolbar tip agree.
     */
    public void setCurrentPage(int index) {
        if (index >= 0 && index < pages.size()) {
            book.setCurrrentPosition(index);
            book.setCurrentPage(pages.get(index).getData());
        }
    }

    /**
     * Slots that are already plain objects are skipped. Otherwise the bitmap is freed if it was
     * loaded, the note-loaded flag is cleared and the slot is demoted to a plain object.
     */
    public void recyclePage(int index) {
        if (index >= 0 && index < pages.size()) {
            Result2<BookPageInfo> result = pages.get(index);
            if (result.isObject()) {
                return;
            }
            BookPageInfo pageInfo = result.getData();
            if (pageInfo.isLoadSuccess()) {
                pageInfo.recycleBitmap();
            }
            pageInfo.setLoadNoteSuccess(false);
            pages.set(index, Result2.ofObject(pageInfo));
        }
    }

    /**
     * Frees every page's bitmap and note but leaves the slot states as they were.
     */
    public void recycleAllPages() {
        for (Result2<BookPageInfo> item : pages) {
            BookPageInfo data = item.getData();
            data.recycleBitmap();
            data.recyclePageNote();
        }
    }

    /**
     * Linear scan that returns the first slot whose page number and type match, or -1. Null slots
     * and slots holding no data are skipped.
     */
    public int indexOfPage(BookPageInfo page) {
        for (int i = 0; i < pages.size(); i++) {
            Result2<BookPageInfo> data = pages.get(i);
            if (data != null && data.getData() != null &&
                    data.getData().getPageNo() == page.getPageNo() &&
                    data.getData().getPageType() == page.getPageType())
                return i;
        }

        return -1;
    }

    public int indexOfPageByTypeAndNo(int type, int pageNo) {
        for (int i = 0; i < pages.size(); i++) {
            Result2<BookPageInfo> data = pages.get(i);
            if (data != null && data.getData() != null &&
                    data.getData().getPageNo() == pageNo &&
                    data.getData().getPageType() == type)
                return i;
        }

        return -1;
    }

    public Book getBook() {
        return book;
    }

    /**
     * Returns the live shared list, so changes made by callers affect this cache and the loader.
     */
    public List<Result2<BookPageInfo>> getPages() {
        return pages;
    }

    public int getPosition() {
        return position;
    }

    public ReaderConfig getHelper() {
        return helper;
    }

    public NoteConfig getNoteManager() {
        return noteManager;
    }

    public NoteSource getReader() {
        return pageCache.getPageTypes();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The reader is synced before the references are dropped. BookInfo is reset so that the
        // next view model measures again. After this, calls that use pages, book or pageCache
        // throw NullPointerException.
        NoteSource reader = pageCache.getPageTypes();
        if (reader != null) {
            reader.sync();
        }

        BookInfo.getInstance().reset();

        pages.clear();
        pages = null;

        book = null;
        pageCache = null;
    }
}
