/*
 * Holds the reader's shared ReaderContext and turns each reading request into LiveData that the
 * screen observes. Opening the document, laying out chapters and pages, and restyling all go
 * through the catalog and page repositories. Those repositories report size changes to a listener,
 * which signals an empty state once both are empty. Marks and notes go through five trigger
 * LiveData values, each switch-mapped so that setting a new key starts a fresh query and stops
 * forwarding the old one. Chapter, page and bookmark page-number loads are guarded by in-memory
 * sets: while an entry is recorded, a repeat request gets null, so the caller must remove the
 * entry when its result arrives.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.core.util.Function;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.Transformations;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderRepository;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.HashSet;
import java.util.Set;

/**
 * ViewModel
 */
@NBSInstrumented
public class EpubViewModel extends AndroidViewModel {

    /**
     * Told by pageCallback when neither repository holds any content.
     */
    public interface PageCallback {
        void onContentEmpty();
    }

    private static final String TAG = "EPUB_READER";
    private Gson gson = new Gson();
    /**
     * Chapter or page indexes with a load recorded. Any entry at all blocks loadCatalogChapter and
     * loadChapterPages, not just a request for the same index.
     */
    private Set<Integer> loadedPages = new HashSet<>();
    /**
     * Chapter and page pairs with a page load in flight: loadEpubPage refuses a second load of the
     * same page (another page, such as the shown page after a restyle, still loads).
     */
    private Set<PageKey> loadedPageKeys = new HashSet<>();
    /**
     * Bookmarks whose page-number load is running. A single entry blocks every further
     * loadBookmarkData call until removeBookmark takes it out.
     */
    private Set<Bookmark> bookmarks = new HashSet<>();
    private EpubRepository catalogRepository = new EpubRepository();
    private PageRepository pageRepository = new PageRepository();
    private BookMarkViewModel readerRepository = new BookMarkViewModel();

    /**
     * Each trigger holds the key for one query. Values are set with setValue, which LiveData only
     * accepts on the main thread.
     */
    private final MutableLiveData<String> catalogIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> bookmarkIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<String[]> pageIdsTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> noteIdTrigger = new MutableLiveData<>();
    private final MutableLiveData<String> recordIdTrigger = new MutableLiveData<>();
    /**
     * Each result stream below is assigned once, in the constructor, from its trigger.
     */
    private final LiveData<Resource2<MarkStore>> catalogLive;
    private LiveData<Resource2<MarkStore>> bookmarkLive;
    private LiveData<Resource2<MarkStore>> pagesLive;
    private LiveData<Resource2<MarkStore>> notesLive;
    private LiveData<Resource2<MarkStore>> recordsLive;

    /**
     * Both repositories call this when their size changes. Once their combined size is 0, for
     * example 0 plus 0, the page callback is told that the content is empty.
     */
    public BaseViewModel.ContentListener pageCallback = new BaseViewModel.ContentListener() {
        @Override
        public void onSizeChanged(BaseViewModel viewModel, int position) {
            if (callback != null) {
                int loadings = catalogRepository.size() + pageRepository.size();
                if (loadings == 0) {
                    callback.onContentEmpty();
                }
            }
        }
    };

    /**
     * File id of the last page-mark query. It starts at -1, so the first requestPages call runs
     * for any non-negative file id.
     */
    private int lastFileId = -1;
    private PageCallback callback;
    private ReaderContext state = new ReaderContext();

    public EpubViewModel(@NonNull Application application) {
        super(application);
        catalogRepository.addListener(pageCallback);
        pageRepository.addListener(pageCallback);

        // switchMap calls apply again for each new trigger value and stops forwarding results from
        // the previous query. For this stream, the book id leads to loadBookmarks.
        catalogLive =Transformations.switchMap(catalogIdTrigger, new Function<String, LiveData<Resource2<MarkStore>>>() {
            @Override
            public LiveData<Resource2<MarkStore>> apply(String input) {
                return readerRepository.loadBookmarks(getApplication(), input);
            }
        });

        bookmarkLive = Transformations.switchMap(bookmarkIdTrigger, new Function<String, LiveData<Resource2<MarkStore>>>() {
            @Override
            public LiveData<Resource2<MarkStore>> apply(String input) {
                return readerRepository.loadPageMarks(getApplication(), input);
            }
        });

        pagesLive = Transformations.switchMap(pageIdsTrigger, new Function<String[], LiveData<Resource2<MarkStore>>>() {
            @Override
            public LiveData<Resource2<MarkStore>> apply(String[] input) {
                return readerRepository.loadPageMarksByPosition(getApplication(), input);
            }
        });

        notesLive = Transformations.switchMap(noteIdTrigger, new Function<String, LiveData<Resource2<MarkStore>>>() {
            @Override
            public LiveData<Resource2<MarkStore>> apply(String input) {
                return readerRepository.loadPageMarksByContent(getApplication(), input);
            }
        });

        recordsLive = Transformations.switchMap(recordIdTrigger, new Function<String, LiveData<Resource2<MarkStore>>>() {
            @Override
            public LiveData<Resource2<MarkStore>> apply(String input) {
                return readerRepository.loadBookmarksByContent(getApplication(), input);
            }
        });
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCleared() {
        // The reader is gone: its loads still running are cancelled.
        catalogRepository.cancel();
        pageRepository.cancel();
        readerRepository.cancel();
    }

    /**
     * The same combined repository size that pageCallback compares with zero.
     */
    public int getTotalCount() {
        return catalogRepository.size() + pageRepository.size();
    }

    public ReaderContext getReaderState() {
        return state;
    }

    /**
     * Republishes the stored preference through a new mediator. Because postValue is used, values
     * reach observers later on the main thread, and several quick changes may arrive as only the
     * last one.
     */
    public MediatorLiveData<Preference> getPreferenceLive(String userId) {
        final MediatorLiveData<Preference> liveData = new MediatorLiveData<>();
        liveData.addSource(
                ReaderRepository.getInstance(getApplication()).getPreferenceLive(userId),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Preference)o);
                    }
                    public void postResult(@Nullable Preference pref) {
                        liveData.postValue(pref);
                    }
                });
        return liveData;
    }

    /**
     * Starts from the loaded preference when there is one, so fields not copied here keep their
     * values; otherwise a new one is created. The renderer settings in state must be non-null.
     */
    public void savePreference() {
        ReaderSettings settings = state.getRenderer();
        Preference pref = state.getPreference();
        if (pref == null) {
            pref = new Preference();
        }
        String userId = CReader.get().getCallback().getUserId();
        pref.setUserId(userId);
        pref.setStyle(settings.getTheme());
        pref.setTextLevel(settings.getTextLevel());
        pref.setBrightness(settings.getBrightness());
        pref.setFontId_ZH(settings.getFontId_ZH());
        pref.setFontId_EN(settings.getFontId_EN());
        pref.setPageStyle(settings.getPageMode());
        ReaderRepository.getInstance(getApplication()).savePreference(pref);
    }

    public MediatorLiveData<ReadingRecord> getReadingRecordLive(String userId, String contentId) {
        final MediatorLiveData<ReadingRecord> liveData = new MediatorLiveData<>();
        liveData.addSource(
                ReaderRepository.getInstance(getApplication()).getReadingRecordLive(userId, contentId),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((ReadingRecord)o);
                    }
                    public void postResult(@Nullable ReadingRecord record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    public void addBookmark(Bookmark bookmark) {
        saveBookmark(bookmark, false);
    }

    /**
     * The new position is stored in state before anything else. The record write is skipped only
     * for a normal bookmark at the same location as the previous one, and page marks always write.
     * For normal bookmarks the previous bookmark must be non-null.
     */
    public void saveBookmark(Bookmark bookmark, boolean isPageMark) {
        Bookmark old = state.getLastBookmark();
        state.setLastBookmark(bookmark);
        if (!isPageMark && old.location(bookmark)) {
            // 相同的书签，则不做任何处理
            return;
        }

        // 保存阅读记录
        String userId = CReader.get().getCallback().getUserId();
        CBook book = state.getBook();
        // Only file, content and offset are copied into a new Bookmark, so other fields of the
        // caller's bookmark do not go into the location JSON.
        Bookmark mark = new Bookmark();
        mark.fileId = bookmark.fileId;
        mark.contentId = bookmark.contentId;
        mark.offset = bookmark.offset;
        int pageNum = state.getBookmarkPageIndex(bookmark);
        int totalCount = state.getTotalPageCount();
        String location = gson.toJson(mark);
        // The record links the user and book to a page number, the total page count and the
        // location JSON, for example page 12 of 340.
        ReadingRecord record = new ReadingRecord(userId, book.getId(), pageNum, totalCount, location);
        ReaderRepository.getInstance(getApplication()).saveReadingRecord(record);
    }

    /**
     * Wraps the book-preparation load; the mediator keeps the source observed while the mediator
     * itself has observers.
     */
    public MediatorLiveData<Resource2<Boolean>> syncPageMarks() {
        final MediatorLiveData<Resource2<Boolean>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.prepareBook(getApplication(), state),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<Boolean>)o);
                    }
                    public void postResult(@Nullable Resource2<Boolean> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    /**
     * 加载阅读数据
     */
    public MediatorLiveData<Resource2<Object[]>> loadReadingData() {
        final MediatorLiveData<Resource2<Object[]>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.openDocument(getApplication(), state),
            new Observer() {
                @Override
                public void onChanged(@Nullable Object o) {
                    postResult((Resource2<Object[]>)o);
                }
                public void postResult(@Nullable Resource2<Object[]> record) {
                    liveData.postValue(record);
                }
            });
        return liveData;
    }

    /**
     * 加载章节分页，已有加载任务时返回 null
     */
    public MediatorLiveData<Resource2<EpubChapter>> loadCatalogChapter(EpubChapter chapter) {
        // While any chapter is recorded, every chapter is blocked: with index 3 loading, a request
        // for index 5 also gets null. The caller clears the entry with removeLoadedPage or
        // clearLoadedPages.
        if (!loadedPages.isEmpty()) {
            return null;
        }
        loadedPages.add(chapter.getIndex());
        // Only the index is passed on, inside a new chapter object, so the loader works on its own
        // object and not on the caller's chapter.
        EpubChapter data = new EpubChapter();
        data.setIndex(chapter.getIndex());

        final MediatorLiveData<Resource2<EpubChapter>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.loadFilePages(data),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<EpubChapter>)o);
                    }
                    public void postResult(@Nullable Resource2<EpubChapter> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    public void removeLoadedPage(int index) {
        // Set has only remove(Object), so the int is boxed and matched as a value, not used as a
        // position.
        loadedPages.remove(index);
    }

    public void clearLoadedPages() {
        loadedPages.clear();
    }

    /**
     * 分页加载，已有加载任务时返回 null
     */
    public MediatorLiveData<Resource2<EpubPage>> loadEpubPage(EpubPage epubPage) {
        // Matches on chapter index and page index field by field, not through the set's own
        // lookup.
        for (PageKey key : loadedPageKeys) {
            if (key.getChapterIndex() == epubPage.getChapter().getIndex()
                    && key.getPageIndex() == epubPage.getIndex()) {
                return null;
            }
        }
        loadedPageKeys.add(new PageKey(epubPage.getChapter().getIndex(), epubPage.getIndex()));

        EpubChapter chapter = new EpubChapter();
        chapter.setIndex(epubPage.getChapter().getIndex());
        chapter.setPageCount(epubPage.getChapter().getPageCount());
        // The object sent to the loader carries the offset, the index and a reduced chapter
        // holding only index and page count. It is always typed PAGE, whatever type the input page
        // had.
        EpubPage page = new EpubPage();
        page.setOffset(epubPage.getOffset());
        page.setChapter(chapter);
        page.setIndex(epubPage.getIndex());
        page.setPageType(EpubPage.PageType.PAGE);
        final MediatorLiveData<Resource2<EpubPage>> liveData = new MediatorLiveData<>();

        liveData.addSource(pageRepository.loadPage(getReaderState(), page),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<EpubPage>)o);
                    }
                    public void postResult(@Nullable Resource2<EpubPage> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    /**
     * The break is needed: going on with the loop after remove would make the iterator throw
     * ConcurrentModificationException.
     */
    public void removeLoadedPageKey(PageKey pageKey) {
        for (PageKey key : loadedPageKeys) {
            if (key.getChapterIndex() == pageKey.getChapterIndex()
                    && key.getPageIndex() == pageKey.getPageIndex()) {
                loadedPageKeys.remove(key);
                break;
            }
        }
    }

    public void requestCatalog() {
        // Each call, even with the same book id, passes a new value to the switchMap, which reruns
        // the bookmark query.
        catalogIdTrigger.setValue(state.getBook().getId());
    }

    public LiveData<Resource2<MarkStore>> getCatalogLive() {
        return catalogLive;
    }

    public void requestBookmarks() {
        bookmarkIdTrigger.setValue(state.getBook().getId());
    }

    /**
     * Queries page marks only when the last bookmark has moved to another file. For example, calls
     * at fileId 4 then 4 query once, and a later call at fileId 5 queries again. requestPageInfo
     * below always queries.
     */
    public void requestPages() {
        // 判断当前文件目录id是否一致
        if (lastFileId != state.getLastBookmark().fileId) {
            lastFileId = state.getLastBookmark().fileId;
            String[] prams = {state.getBook().getId(), String.valueOf(state.getLastBookmark().fileId)};
            pageIdsTrigger.setValue(prams);
        }
    }

    public void requestPageInfo() {
        String[] prams = {state.getBook().getId(), String.valueOf(state.getLastBookmark().fileId)};
        pageIdsTrigger.setValue(prams);
    }

    public void requestNotes() {
        noteIdTrigger.setValue(state.getBook().getId());
    }

    public void requestRecords() {
        recordIdTrigger.setValue(state.getBook().getId());
    }

    public LiveData<Resource2<MarkStore>> getBookmarkLive() {
        return bookmarkLive;
    }

    public LiveData<Resource2<MarkStore>> getPagesLive() {
        return pagesLive;
    }

    public LiveData<Resource2<MarkStore>> getNotesLive() {
        return notesLive;
    }

    public LiveData<Resource2<MarkStore>> getRecordsLive() {
        return recordsLive;
    }
    /**
     * 加载目录数据
     */
    public MediatorLiveData<Resource2<Object[]>> loadCatalogData(Catalog catalog) {
        // Not guarded: every call starts a new load for the given catalog.
        final MediatorLiveData<Resource2<Object[]>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.loadCatalogBookmark(catalog),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<Object[]>)o);
                    }
                    public void postResult(@Nullable Resource2<Object[]> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    /**
     * 加载书签数据，已有加载任务时返回 null
     */
    public MediatorLiveData<Resource2<Object[]>> loadBookmarkData(Bookmark bookmark) {
        // Only one page-number load runs at a time, for any bookmark. The stored entry is the one
        // removeBookmark later matches by location.
        if (!bookmarks.isEmpty()) {
            return null;
        }
        Bookmark copy = bookmark.copy();
        bookmarks.add(copy);
        final MediatorLiveData<Resource2<Object[]>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.loadPageNumber(bookmark),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<Object[]>)o);
                    }
                    public void postResult(@Nullable Resource2<Object[]> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    /**
     * Matches by location, not by identity, so a fresh Bookmark at the same position removes the
     * entry. The break stops the iteration right after the removal.
     */
    public void removeBookmark(Bookmark mark) {
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.location(mark)) {
                bookmarks.remove(bookmark);
                break;
            }
        }
    }

    public boolean hasLoadedPages() {
        return !loadedPages.isEmpty();
    }

        /**
     * 批量按章加载
     */
    public MediatorLiveData<Resource2<EpubBook>> loadChapterPages() {
        // Returns null while any chapter load is recorded. Otherwise it records every page index
        // of the layout as loading, for example 0 to 9 for 10 pages. With no layout, nothing is
        // recorded and the book's page count stays at its default.
        if (hasLoadedPages()) {
            return null;
        }
        EpubBook book = new EpubBook();
        loadedPages.clear();
        ReaderContext state = getReaderState();
        EpubBook layout = state.getLayout();
        if (layout != null) {
            for (int i =0; i < layout.getPageCount(); i++) {
                loadedPages.add(i);
            }
            book.setPageCount(layout.getPageCount());
        }
        final MediatorLiveData<Resource2<EpubBook>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.loadDocumentPages(book),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<EpubBook>)o);
                    }
                    public void postResult(@Nullable Resource2<EpubBook> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }

    /**
     * 批量改变样式
     */
    public MediatorLiveData<Resource2<Object[]>> loadStyledPages(ReaderSettings oldSettings, ReaderSettings newSettings) {
        // Passes both the old and the new settings to the repository together with the shared
        // reader state; no in-flight guard applies here.
        final MediatorLiveData<Resource2<Object[]>> liveData = new MediatorLiveData<>();
        liveData.addSource(catalogRepository.updateSettings(getApplication(), getReaderState(), oldSettings, newSettings),
                new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        postResult((Resource2<Object[]>)o);
                    }
                    public void postResult(@Nullable Resource2<Object[]> record) {
                        liveData.postValue(record);
                    }
                });
        return liveData;
    }
}
