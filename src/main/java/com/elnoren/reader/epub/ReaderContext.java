/*
 * Holds the shared state of one open EPUB: the book, preferences, current and backup render
 * settings, the laid-out EpubBook, display flags, the last reading position and a list of
 * bookmarks. Its page helpers turn a chapter-relative position into an absolute page number by
 * adding up the page counts of all earlier chapters. They then map that number to a catalog entry
 * using each entry's start and end pages. The helpers return 0 or null unless paginated is set, so
 * setLayout and setPaginated must be called before page numbers are requested.
 */
package com.elnoren.reader.epub;

import android.util.Log;

import com.elnoren.reader.db.Preference;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.router.reader.bean.CBook;

import java.util.ArrayList;
import java.util.List;

public class ReaderContext {

    private static final String TAG = "EPUB_READER";


    private CBook book;
    private Preference preference;
    private ReaderSettings renderer;
    private ReaderSettings backupRenderer;
    private EpubBook layout;
    private boolean paginated;
    private boolean pageNumbering;
    private boolean showAnnotations;
    private boolean autoPageTurn;
    private boolean selectionActive;
    private Bookmark lastBookmark;
    /**
     * Kept free of entries at the same location by addBookmark.
     */
    private List<Bookmark> bookmarks = new ArrayList<>();
    private CalcEvent mode = CalcEvent.empty();

    public ReaderContext() {
    }

    /**
     * Adds the bookmark only if no stored one reports the same location through location(), so
     * repeated adds at one spot keep the earlier object.
     */
    public void addBookmark(Bookmark bookmark) {
        boolean exists = false;
        for (Bookmark b : bookmarks) {
            if (b.location(bookmark)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            bookmarks.add(bookmark);
        }
    }

    /**
     * Returns the stored instance rather than the argument, or null when none shares the location.
     */
    public Bookmark findBookmark(Bookmark bookmark) {
        for (Bookmark b : bookmarks) {
            if (b.location(bookmark)) {
                return b;
            }
        }
        return null;
    }

    public void clearBookmarks() {
        bookmarks.clear();
    }

    public boolean isBackupRendererSet() {
        return backupRenderer != null;
    }

    /**
     * Sums page counts over every chapter of the layout; 0 when not paginated.
     */
    public int getTotalPageCount() {
        int pageCount = 0;
        if (isPaginated()) {
            for (EpubChapter chapter : getLayout().getChapters()) {
                pageCount += chapter.getPages().size();
            }
        }
        return pageCount;
    }

    /**
     * Pages count from 1 across the book, and fileId is the number of chapters before this one.
     * With chapters of 10 and 8 pages, fileId 2 and pageNumber 3 give 10 + 8 + 3 = 21. A fileId
     * above the chapter count makes get throw.
     */
    public int getBookmarkPageIndex(Bookmark bookmark) {
        int pageIndex = 0;
        // A pageNumber of 0 or less yields 0, which callers treat as no page.
        if (isPaginated() && bookmark != null && bookmark.pageNumber > 0) {
            for (int i = 0; i < bookmark.fileId; i++) {
                EpubChapter chapter = getLayout().getChapters().get(i);
                pageIndex += chapter.getPages().size();
            }
            pageIndex += bookmark.pageNumber;
        }
        return pageIndex;
    }

    public Catalog findCatalogByBookmark(Bookmark bookmark) {
        Catalog catalog = null;
        if (bookmark == null || !isPaginated()) {
            return catalog;
        }
        int pageNumber = getBookmarkPageIndex(bookmark);

        if (pageNumber <= 0) {
            return catalog;
        }
        // Entries are scanned in order until the first one whose range holds the page. Later
        // entries starting at or before the page are then stepped over, and the last of them is
        // returned. With A 1-20, A.1 5-9 and A.2 10-20, page 12 matches A, steps past A.1 and A.2,
        // and returns A.2.
        List<Catalog> catalogs = getLayout().getCatalogs();
        for (int i = 0; i < catalogs.size(); i++) {
            Catalog c = catalogs.get(i);
            int start = c.startPage;
            int end = c.endPage;

            if (pageNumber >= start && pageNumber <= end) {
                int j = i + 1;
                while (j < catalogs.size()) {
                    Catalog next = catalogs.get(j);
                    if (next.startPage > pageNumber) {
                        break;
                    }
                    j++;
                }
                catalog = catalogs.get(j - 1);
                break;
            } else if (end > pageNumber) {
                break;
            }
        }
        return catalog;
    }

    /**
     * @return 0 will be return if not paginated or page type exception.
     */
    public int getPageIndex(EpubPage page) {
        // The elapsed time is logged at info level on every call.
        long start = System.currentTimeMillis();
        int pageIndex = 0;
        // Only PAGE-type pages are counted; a null page or any other type gives 0.
        if (page != null && page.getPageType() == EpubPage.PageType.PAGE && isPaginated()) {
            for (int i = 0; i < page.getChapter().getIndex(); i++) {
                EpubChapter chapter = getLayout().getChapters().get(i);
                pageIndex += chapter.getPages().size();
            }
            pageIndex += page.getIndex();
        }
        Log.i(TAG, "get page number time : " + (System.currentTimeMillis() - start));
        return pageIndex;
    }

    /**
     * Runs the same catalog search as findCatalogByBookmark, using the absolute number from
     * getPageIndex.
     */
    public Catalog findCatalogByPage(EpubPage page) {
        long start = System.currentTimeMillis();
        Catalog catalog = null;
        if (page != null && page.getPageType() == EpubPage.PageType.PAGE && isPaginated()) {
            int pageNumber = getPageIndex(page);

            if (pageNumber > 0) {
                List<Catalog> catalogs = getLayout().getCatalogs();
                for (int i = 0; i < catalogs.size(); i++) {
                    Catalog c = catalogs.get(i);
                    int start1 = c.startPage;
                    int end = c.endPage;

                    if (pageNumber >= start1 && pageNumber <= end) {
                        int j = i + 1;
                        while (j < catalogs.size()) {
                            Catalog next = catalogs.get(j);
                            if (next.startPage > pageNumber) {
                                break;
                            }
                            j++;
                        }
                        catalog = catalogs.get(j - 1);
                        break;
                    } else if (end > pageNumber) {
                        break;
                    }
                }
            }
        }
        Log.i(TAG, "get catalog time : " + (System.currentTimeMillis() - start));
        return catalog;
    }

    public boolean isPageNumbering() {
        return pageNumbering;
    }

    public void setPageNumbering(boolean pageNumbering) {
        this.pageNumbering = pageNumbering;
    }

    public CBook getBook() {
        return book;
    }

    public void setBook(CBook book) {
        this.book = book;
    }

    public Preference getPreference() {
        return preference;
    }

    public void setPreference(Preference preference) {
        this.preference = preference;
    }

    public ReaderSettings getRenderer() {
        return renderer;
    }

    public void setRenderer(ReaderSettings renderer) {
        this.renderer = renderer;
    }

    public EpubBook getLayout() {
        return layout;
    }

    public void setLayout(EpubBook layout) {
        this.layout = layout;
    }

    public CalcEvent getMode() {
        return mode;
    }

    public void setMode(CalcEvent mode) {
        this.mode = mode;
    }

    public boolean isShowAnnotations() {
        return showAnnotations;
    }

    public void setShowAnnotations(boolean showAnnotations) {
        this.showAnnotations = showAnnotations;
    }

    public boolean isPaginated() {
        return paginated;
    }

    public void setPaginated(boolean paginated) {
        this.paginated = paginated;
    }

    public boolean isAutoPageTurn() {
        return autoPageTurn;
    }

    public void setAutoPageTurn(boolean autoPageTurn) {
        this.autoPageTurn = autoPageTurn;
    }

    public ReaderSettings getBackupRenderer() {
        return backupRenderer;
    }

    public void setBackupRenderer(ReaderSettings backupRenderer) {
        this.backupRenderer = backupRenderer;
    }

    public Bookmark getLastBookmark() {
        return lastBookmark;
    }

    public void setLastBookmark(Bookmark lastBookmark) {
        this.lastBookmark = lastBookmark;
    }

    public boolean isSelectionActive() {
        return selectionActive;
    }

    public void setSelectionActive(boolean selectionActive) {
        this.selectionActive = selectionActive;
    }
}
