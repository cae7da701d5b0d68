/*
 * Drives the shared native EPUB engine reached through EpubDocument.get() and turns its answers
 * into the EpubBook, EpubChapter and EpubPage model. Each job is wrapped in a LiveDataLoader whose
 * LiveData carries a Resource2 result. prepareBook must run first: it stores the file hash as the
 * book id and, for pdzx books, the unzipped path, and openDocument reads both to pick its cache
 * directory and the file to open. openDocument configures fonts, layout, colors and text level,
 * then opens the book, and every other method queries or adjusts that same engine. Each loader is
 * registered with add and calls remove on itself in onFinished.
 */
package com.elnoren.reader.epub;

import android.app.Application;
import android.arch.lifecycle.LiveData;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnoren.reader.CReader;
import com.elnoren.reader.ReaderCacheDirs;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.EpubInfo;
import com.elnoren.reader.util.CollectionUtils;
import com.elnoren.reader.util.FileHashUtil;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.router.reader.bean.CBook;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EpubRepository extends BaseViewModel {

    /**
     * Tag for the Log calls in loadDocumentPages and updateSettings.
     */
    private static final String LOG_TAG = "EPUB_READER";

    /**
     * Checks that the book file exists, sets its id from a hash and, for pdzx books, makes sure an
     * unzipped epub copy exists. The Boolean result is true on success, or false with a message on
     * failure.
     */
    public LiveData<Resource2<Boolean>> prepareBook(Application application, ReaderContext readerContext) {
        LiveDataLoader<Object[], Boolean> liveDataLoader = new LiveDataLoader<Object[], Boolean>() {

            @NonNull
            @Override
            protected Resource2<Boolean> loadInBackground(Object[] param) {
                // Parameters arrive as an Object[] in the order built in the load call below: the
                // Application, then the ReaderContext.
                Application application = (Application) param[0];
                ReaderContext readerContext = (ReaderContext) param[1];
                try {
                    CBook book = readerContext.getBook();
                    String bookPath = book.getPath();
                    File bookFile = new File(bookPath);
                    if (bookFile.exists() && bookFile.isFile()) {
                        // The id comes from FileHashUtil.hashHead with a size argument of 4 * 1024
                        // * 1024 = 4194304. The unzip file and the parse cache directory are named
                        // after it, so it must be set before openDocument runs.
                        String hash = FileHashUtil.hashHead(bookFile, 4 * 1024 * 1024);
                        readerContext.getBook().setId(hash);
                        // Books that are not pdzx need no further work and succeed at once in the
                        // else branch.
                        if (book.getFormat().isPdzx()) {
                            File unzipParentFile = ReaderCacheDirs.getPdzxUnzipDir(application);
                            if (!unzipParentFile.exists()) {
                                unzipParentFile.mkdirs();
                            }
                            // The unzipped copy is cached as "<id>.epub". If it already exists
                            // from an earlier open, the unzip is skipped and unzipSuccess stays
                            // true.
                            File unzipFile = new File(unzipParentFile, book.getId() + ".epub");
                            boolean unzipSuccess = true;
                            if (!unzipFile.exists()) {
                                // Unzipping writes to "<id>.tmp", and only a successful result is
                                // renamed to "<id>.epub". This way an interrupted unzip never
                                // leaves a file under the name that the exists check above treats
                                // as complete. A leftover tmp file is deleted first.
                                File tmpFile = new File(unzipParentFile, book.getId() + ".tmp");
                                if (tmpFile.exists()) {
                                    tmpFile.delete();
                                }
                                // The unzip itself is delegated to the callback held by CReader,
                                // which writes into tmpFile.
                                unzipSuccess = CReader.get().getCallback().unzipPdzx(application,
                                        bookFile, tmpFile);
                                if (unzipSuccess) {
                                    // A failed rename turns the whole step into a failure, even
                                    // when the unzip itself succeeded.
                                    unzipSuccess = tmpFile.renameTo(unzipFile);
                                }
                            }
                            if (unzipSuccess) {
                                // openDocument opens this path instead of the original file for
                                // pdzx books.
                                book.setUnzipPath(unzipFile.getAbsolutePath());
                                return Resource2.success(true);
                            } else {
                                return Resource2.error("图书打开失败", false);
                            }
                        } else {
                            return Resource2.success(true);
                        }
                    } else {
                        return Resource2.error("图书不存在", false);
                    }
                } catch (Throwable throwable) {
                    // Any Throwable, including one from the unzip callback, becomes an error
                    // result carrying its message and false.
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), false);
                }
            }

            @Override
            protected void onFinished() {
                // Removes this loader from the set it joined through add below.
                remove(this);
            }
        };

        add(liveDataLoader);

        return liveDataLoader.load(new Object[]{application, readerContext});

    }

    /**
     * Configures the native engine from the reader settings, opens the book and builds its chapter
     * model. On success the result holds an Object[] of the EpubBook and the Bookmark to show
     * first; on failure it holds a null value and a message.
     */
    public LiveData<Resource2<Object[]>> openDocument(Application application, ReaderContext readerContext) {
        LiveDataLoader<Object[], Object[]> liveDataLoader = new LiveDataLoader<Object[], Object[]>() {

            @NonNull
            @Override
            protected Resource2<Object[]> loadInBackground(Object[] param) {


                Application application = (Application) param[0];
                ReaderContext readerContext = (ReaderContext) param[1];
                try {
                    CBook book = readerContext.getBook();
                    EpubBook documentPages = new EpubBook();
                    EpubInfo epubInfo = null;
                    String errorMsg = null;
                    Bookmark lastBookmark = null;
                    // The parse cache directory is chosen per book id, so prepareBook must already
                    // have set the id.
                    File cacheDir = ReaderCacheDirs.getEpubParseDir(application, book.getId());
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                    EpubDocument.get().nativeSetCacheDir(cacheDir.getAbsolutePath());
                    ReaderSettings readerSettings = readerContext.getRenderer();
                    // A font path from the database is used only when it is non-empty and its file
                    // exists; otherwise the default font for that language is taken. A missing
                    // Chinese font fails the open, while a missing English font falls back to the
                    // Chinese one.
                    String zhFontPath = FontUtil.getFontPathFromDb(application, readerSettings.getFontId_ZH());
                    String enFontPath = FontUtil.getFontPathFromDb(application, readerSettings.getFontId_EN());
                    if (CollectionUtils.isEmpty(zhFontPath) || !new File(zhFontPath).exists()) {
                        zhFontPath = FontUtil.getFontFilePath(application, FontUtil.Language.ZH);
                    }
                    if (CollectionUtils.isEmpty(enFontPath) || !new File(enFontPath).exists()) {
                        enFontPath = FontUtil.getFontFilePath(application, FontUtil.Language.EN);
                    }
                    if (zhFontPath == null) {
                        errorMsg = "字体设置失败";
                    } else {
                        if (enFontPath == null) {
                            enFontPath = zhFontPath;
                        }
                        // The native setters report success with 0. Each step runs only when the
                        // one before returned 0. The first non-zero return sets errorMsg and
                        // leaves epubInfo null, which skips building the model below.
                        int setFontReturn = EpubDocument.get().nativeSetFontResource(new String[]{zhFontPath, enFontPath});
                        if (setFontReturn != 0) {
                            errorMsg = "字体设置失败";
                        } else {
                            Rect padding = readerSettings.getPagePadding();
                            int setLayoutReturn = EpubDocument.get().nativeLayout(
                                    readerSettings.getPageWidth(), readerSettings.getPageHeight(),
                                    padding.left, padding.top, padding.right, padding.bottom,
                                    readerSettings.getLineSpacing()
                            );
                            if (setLayoutReturn != 0) {
                                errorMsg = "页面绘制区域设置失败";
                            } else {
                                int bgColorFlag = EpubDocument.get().nativeSetBackgroundColor(readerSettings.getBackgroundColor());
                                // A text color of 0 leaves the engine's foreground color as it is.
                                // Unlike the background color, the return of
                                // nativeSetForegroundColor is not checked.
                                if (readerSettings.getTextColor() != 0) {
                                    EpubDocument.get().nativeSetForegroundColor(readerSettings.getTextColor());
                                }
                                if (bgColorFlag != 0) {
                                    errorMsg = "背景颜色设置失败";
                                } else {
                                    int setTextLevelFlag = EpubDocument.get().nativeSetTextLevel(readerSettings.getTextLevel());
                                    if (setTextLevelFlag != 0) {
                                        errorMsg = "字体级别设置失败";
                                    } else {
                                        // pdzx books open the unzipped copy whose path prepareBook
                                        // stored.
                                        if (book.getFormat().isPdzx()) {
                                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getUnzipPath());
                                        } else {
                                            epubInfo = EpubDocument.get().nativeOpenDocument(book.getPath());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (epubInfo != null) {
                        documentPages.setInfo(epubInfo);
                        // Each file of the book becomes one EpubChapter, so the file count is
                        // stored as the EpubBook's page count. loadDocumentPages later uses that
                        // value as the number of files.
                        int pageCount = EpubDocument.get().nativeGetFileCount();
                        documentPages.setPageCount(pageCount);

                        if (documentPages.getPageCount() > 0) {
                            // Every chapter starts as a single FILE placeholder page. Only the
                            // chapter holding the last bookmark is expanded into real pages below;
                            // loadFilePages or loadDocumentPages expand the others later.
                            ArrayList<EpubChapter> chapters = new ArrayList<>();
                            for (int i = 0; i < pageCount; i++) {
                                EpubChapter documentChapter = new EpubChapter();
                                documentChapter.setIndex(i);
                                ArrayList<EpubPage> chapterPages = new ArrayList<>();
                                EpubPage page = new EpubPage();
                                page.setChapter(documentChapter);
                                page.setPageType(EpubPage.PageType.FILE);
                                chapterPages.add(page);
                                documentChapter.setPages(chapterPages);
                                chapters.add(documentChapter);
                            }
                            documentPages.setChapters(chapters);


                            // A missing bookmark is replaced by a new one, and one whose fileId
                            // falls outside 0..chapters.size()-1 is reset. That reset changes the
                            // bookmark held by readerContext itself.
                            lastBookmark = readerContext.getLastBookmark();
                            if (lastBookmark == null) {
                                lastBookmark = new Bookmark();
                            }
                            if (lastBookmark.fileId < 0 || lastBookmark.fileId >= chapters.size()) {
                                lastBookmark.reset();
                            }

                            int lastPageNumber = 1;
                            // A page count of zero or less still gives one page, so the chapter
                            // always has at least one entry. Example: with 3 files and the
                            // bookmark in file 1 reporting 5 pages, chapters 0 and 2 keep one FILE
                            // page each and chapter 1 gets PAGE entries indexed 1 to 5.
                            int lastPageCount = EpubDocument.get().nativeGetPageCountByFile(lastBookmark.fileId);
                            if (lastPageCount <= 0) {
                                lastPageCount = 1;
                            }

                            // Only this chapter has its FILE placeholder swapped for PAGE entries
                            // and its page count set; the other chapters are not given a page
                            // count here.
                            EpubChapter documentChapter = documentPages.getChapters().get(lastBookmark.fileId);
                            documentChapter.getPages().clear();
                            documentChapter.setPageCount(lastPageCount);
                            ArrayList<EpubPage> chapterPages = new ArrayList<>();
                            for (int i = 0; i < lastPageCount; i++) {
                                EpubPage page = new EpubPage();
                                page.setChapter(documentChapter);
                                page.setPageType(EpubPage.PageType.PAGE);
                                page.setIndex(i + 1);
                                chapterPages.add(page);
                            }
                            documentChapter.getPages().addAll(chapterPages);

                            // The page number is raised to at least 1 but is not capped at
                            // lastPageCount.
                            lastPageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastBookmark);
                            if (lastPageNumber <= 0) {
                                lastPageNumber = 1;
                            }
                            // The page number is written to a copy, so the bookmark obtained from
                            // readerContext keeps its previous pageNumber.
                            lastBookmark = lastBookmark.copy();
                            lastBookmark.pageNumber = lastPageNumber;
                        } else {
                            errorMsg = "获取图书内容失败";
                        }
                    }

                    // lastBookmark is set only when the document opened and had at least one file,
                    // so it decides between success and error.
                    if (lastBookmark != null) {
                        // A null catalog array from the engine yields an empty list rather than
                        // failing the open.
                        Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                        ArrayList<Catalog> catalogArrayList = new ArrayList<>();
                        if (catalogs != null) {
                            Collections.addAll(catalogArrayList, catalogs);
                        }
                        documentPages.setCatalogs(catalogArrayList);
                        return Resource2.success(new Object[]{documentPages, lastBookmark});
                    } else {
                        return Resource2.error(errorMsg, null);
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), null);
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(liveDataLoader);

        // The parameters follow the order read in loadInBackground: Application first, then
        // ReaderContext.
        Object[] params = new Object[2];
        params[0] = application;
        params[1] = readerContext;


        return liveDataLoader.load(params);
    }

    /**
     * Expands one chapter into its real pages by asking the engine for that file's page count. The
     * passed chapter is changed in place and returned, also on error.
     */
    public LiveData<Resource2<EpubChapter>> loadFilePages(EpubChapter documentChapter) {
        LiveDataLoader<EpubChapter, EpubChapter> liveDataLoader = new LiveDataLoader<EpubChapter, EpubChapter>() {

            @NonNull
            @Override
            protected Resource2<EpubChapter> loadInBackground(EpubChapter epubChapter) {
                try {
                    // Pages are numbered from 1. A count of zero or less yields a single page with
                    // offset -1 and a page count of 1, so the chapter always has something to
                    // show.
                    int pageCount = EpubDocument.get().nativeGetPageCountByFile(epubChapter.getIndex());
                    if (pageCount > 0) {
                        epubChapter.setPageCount(pageCount);

                        ArrayList<EpubPage> chapterPages = new ArrayList<>();
                        for (int i = 0; i < pageCount; i++) {
                            EpubPage page = new EpubPage();
                            page.setChapter(epubChapter);
                            page.setIndex(i + 1);
                            page.setPageType(EpubPage.PageType.PAGE);
                            chapterPages.add(page);
                        }

                        epubChapter.setPages(chapterPages);
                        return Resource2.success(epubChapter);
                    } else {
                        epubChapter.setPageCount(1);
                        ArrayList<EpubPage> chapterPages = new ArrayList<>();
                        EpubPage page = new EpubPage();
                        page.setOffset(-1);
                        page.setChapter(epubChapter);
                        page.setIndex(1);
                        page.setPageType(EpubPage.PageType.PAGE);
                        chapterPages.add(page);
                        epubChapter.setPages(chapterPages);
                        return Resource2.success(epubChapter);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), epubChapter);
                }
            }

            // Before the work starts, the chapter is posted as a loading result, so observers
            // receive it at once with its current pages.
            @Override
            protected void onStart(EpubChapter epubChapter) {
                postLoaded(epubChapter);
            }

            /**
             * 尽快地反馈一个结果给用户。
             */
            protected void postLoaded(EpubChapter epubChapter) {
                postResult(Resource2.loading(epubChapter));
            }


            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(liveDataLoader);


        return liveDataLoader.load(documentChapter);

    }

    /**
     * Resolves a catalog entry to its bookmark in the book. The result array always pairs the
     * catalog with its bookmark, which is null on failure, so observers can tell which entry the
     * answer belongs to.
     */
    public LiveData<Resource2<Object[]>> loadCatalogBookmark(Catalog catalog) {
        LiveDataLoader<Catalog, Object[]> liveDataLoader = new LiveDataLoader<Catalog, Object[]>() {

            @NonNull
            @Override
            protected Resource2<Object[]> loadInBackground(Catalog catalog) {
                try {
                    Bookmark bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                    if (bookmark != null) {
                        return Resource2.success(new Object[]{catalog, bookmark});
                    } else {
                        return Resource2.error("获取书签失败", new Object[]{catalog, null});
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), new Object[]{catalog, null});
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(liveDataLoader);


        return liveDataLoader.load(catalog);
    }

    /**
     * Expands every file of an already opened book into pages and attaches the catalog entries
     * that resolve to a page. The EpubBook's page count, set in openDocument from
     * nativeGetFileCount, is used as the number of files.
     */
    public LiveData<Resource2<EpubBook>> loadDocumentPages(EpubBook documentPages) {
        LiveDataLoader<EpubBook, EpubBook> documentPagesLiveDataLoader = new LiveDataLoader<EpubBook, EpubBook>() {
            @NonNull
            @Override
            protected Resource2<EpubBook> loadInBackground(EpubBook documentPages) {
                try {
                    int pageCount = documentPages.getPageCount();
                    ArrayList<EpubChapter> chapters = new ArrayList<>();
                    for (int fileId = 0; fileId < pageCount; fileId++) {
                        EpubChapter documentChapter = new EpubChapter();
                        documentChapter.setIndex(fileId);

                        int chapterPageCount = 0;
                        // A failure for one file is logged and leaves its count at 0. That file
                        // then gets a single placeholder page with offset -1 instead of failing
                        // the whole book.
                        try {
                            chapterPageCount = EpubDocument.get().nativeGetPageCountByFile(fileId);
                            Log.i(LOG_TAG, String.format("load epub, file id : %d page count : %d", fileId, chapterPageCount));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            Log.e(LOG_TAG, String.format("load epub file id : %d load page count failed", fileId));
                        }

                        ArrayList<EpubPage> chapterPages = new ArrayList<>();
                        if (chapterPageCount > 0) {
                            documentChapter.setPageCount(chapterPageCount);
                            for (int i = 0; i < documentChapter.getPageCount(); i++) {
                                EpubPage page = new EpubPage();
                                page.setChapter(documentChapter);
                                page.setIndex(i + 1);
                                page.setPageType(EpubPage.PageType.PAGE);
                                chapterPages.add(page);
                            }
                        } else {
                            documentChapter.setPageCount(1);
                            EpubPage page = new EpubPage();
                            page.setOffset(-1);
                            page.setChapter(documentChapter);
                            page.setIndex(1);
                            page.setPageType(EpubPage.PageType.PAGE);
                            chapterPages.add(page);
                        }

                        documentChapter.setPages(chapterPages);
                        chapters.add(documentChapter);
                    }
                    // The fully expanded list replaces the placeholder chapters that openDocument
                    // built.
                    documentPages.setChapters(chapters);


                    ArrayList<Catalog> catalogArrayList = new ArrayList<>();
                    Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                    Bookmark bookmark;
                    if (catalogs != null) {
                        // A catalog entry is kept only when its bookmark exists, has a fileId
                        // within the chapter list and maps to a page number above 0. Kept entries
                        // get that bookmark, with pageNumber set, stored in catalog.bookmark.
                        // Example: with 4 chapters, an entry whose bookmark has fileId 4 is
                        // dropped, as is one whose page number comes back as 0.
                        for (Catalog catalog : catalogs) {
                            bookmark = EpubDocument.get().nativeGetBookmark(catalog);
                            if (bookmark != null && bookmark.fileId >= 0 && bookmark.fileId < documentPages.getChapters().size()) {
                                int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                                if (pageNumber > 0) {
                                    bookmark.pageNumber = pageNumber;
                                    catalog.bookmark = bookmark;
                                    catalogArrayList.add(catalog);
                                }
                            }
                        }
                    }
                    documentPages.setCatalogs(catalogArrayList);
                    return Resource2.success(documentPages);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), null);
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };
        add(documentPagesLiveDataLoader);
        return documentPagesLiveDataLoader.load(documentPages);
    }

    /**
     * Replaces the EpubBook's catalog list with the engine's catalog as is, without resolving
     * bookmarks. A null catalog array is an error and leaves the old list in place.
     */
    public LiveData<Resource2<EpubBook>> loadCatalogs(EpubBook documentPages) {
        LiveDataLoader<EpubBook, EpubBook> documentPagesLiveDataLoader = new LiveDataLoader<EpubBook, EpubBook>() {
            @NonNull
            @Override
            protected Resource2<EpubBook> loadInBackground(EpubBook documentPages) {
                try {
                    Catalog[] catalogs = EpubDocument.get().nativeGetCatalog();
                    if (catalogs != null) {
                        ArrayList<Catalog> catalogArrayList = new ArrayList<>();
                        Collections.addAll(catalogArrayList, catalogs);
                        documentPages.setCatalogs(catalogArrayList);
                        return Resource2.success(documentPages);
                    } else {
                        return Resource2.error("目录加载失败", documentPages);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), documentPages);
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };
        add(documentPagesLiveDataLoader);
        return documentPagesLiveDataLoader.load(documentPages);
    }

    /**
     * Maps one bookmark to its page number, and the result pairs the bookmark with that number. A
     * number of 0 or less gives an error result that still carries it, and an exception gives 0.
     */
    public LiveData<Resource2<Object[]>> loadPageNumber(Bookmark bookmark) {
        LiveDataLoader<Bookmark, Object[]> bookmarkLiveDataLoader = new LiveDataLoader<Bookmark, Object[]>() {

            @NonNull
            @Override
            protected Resource2<Object[]> loadInBackground(Bookmark bookmark) {
                try {
                    int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                    if (pageNumber > 0) {
                        return Resource2.success(new Object[]{bookmark, pageNumber});
                    } else {
                        return Resource2.error("获取页码失败", new Object[]{bookmark, pageNumber});
                    }

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), new Object[]{bookmark, 0});
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(bookmarkLiveDataLoader);

        return bookmarkLiveDataLoader.load(bookmark);
    }

    /**
     * Maps each bookmark to its page number in one pass. Every bookmark is first entered with 0,
     * so if the engine throws partway, the error result still holds a value per bookmark: the
     * numbers computed so far and 0 for the rest. Numbers are stored as returned, with no check
     * for values of 0 or less.
     */
    public LiveData<Resource2<Map<Bookmark, Integer>>> loadPageNumbers(List<Bookmark> bookmarks) {
        LiveDataLoader<List<Bookmark>, Map<Bookmark, Integer>> bookmarkLiveDataLoader = new LiveDataLoader<List<Bookmark>, Map<Bookmark, Integer>>() {

            @NonNull
            @Override
            protected Resource2<Map<Bookmark, Integer>> loadInBackground(List<Bookmark> bookmarks) {

                Map<Bookmark, Integer> ret = new HashMap<>();
                for (Bookmark bookmark : bookmarks) {
                    ret.put(bookmark, 0);
                }
                try {
                    for (Bookmark bookmark : bookmarks) {
                        int pageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(bookmark);
                        ret.put(bookmark, pageNumber);
                    }
                    return Resource2.success(ret);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    return Resource2.error(throwable.getMessage(), ret);
                }
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(bookmarkLiveDataLoader);

        return bookmarkLiveDataLoader.load(bookmarks);
    }

    /**
     * Pushes only the settings that differ between oldSettings and newSettings to the engine. When
     * the layout may have changed, it rebuilds the chapter of the last bookmark. The result is
     * Object[]{oldSettings, newSettings, newChapter, newLastPage}; the last two stay null when
     * nothing affecting layout changed or readerContext has no last bookmark.
     */
    public LiveData<Resource2<Object[]>> updateSettings(Application application, ReaderContext readerContext, ReaderSettings oldSettings, ReaderSettings newSettings) {

        LiveDataLoader<Object[], Object[]> liveDataLoader = new LiveDataLoader<Object[], Object[]>() {
            @NonNull
            @Override
            protected Resource2<Object[]> loadInBackground(Object[] param) {

                Log.i(LOG_TAG, "update settings");

                Application application = (Application) param[0];
                ReaderContext readerContext = (ReaderContext) param[1];
                ReaderSettings oldSettings = (ReaderSettings) param[2];
                ReaderSettings newSettings = (ReaderSettings) param[3];


                boolean layoutChanged = false;
                ArrayList<EpubChapter> chapters = null;
                EpubChapter newChapter = null;
                Bookmark newLastPage = null;


                // Color changes alone do not set layoutChanged, so they never rebuild pages, while
                // text level, fonts and geometry do. Unlike in openDocument, the return codes of
                // these setters are not checked.
                if (oldSettings.getBackgroundColor() != newSettings.getBackgroundColor()) {
                    EpubDocument.get().nativeSetBackgroundColor(newSettings.getBackgroundColor());
                }
                if (oldSettings.getTextColor() != newSettings.getTextColor()) {
                    EpubDocument.get().nativeSetForegroundColor(newSettings.getTextColor());
                }
                if (oldSettings.getTextLevel() != newSettings.getTextLevel()) {
                    EpubDocument.get().nativeSetTextLevel(newSettings.getTextLevel());
                    layoutChanged = true;
                }

                // Font ids are compared with CollectionUtils.isEqual, and a change to either one
                // re-resolves both paths by the same rules as openDocument. The database lookup
                // and the default fallback sit in separate try blocks, so a failure in one does
                // not skip the other.
                if (!CollectionUtils.isEqual(oldSettings.getFontId_ZH(), newSettings.getFontId_ZH())
                        || !CollectionUtils.isEqual(oldSettings.getFontId_EN(), newSettings.getFontId_EN())) {
                    String zhFontPath = null;
                    String enFontPath = null;
                    try {
                        zhFontPath = FontUtil.getFontPathFromDb(application, newSettings.getFontId_ZH());
                        enFontPath = FontUtil.getFontPathFromDb(application, newSettings.getFontId_EN());
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // fall back to the default fonts even when the configured ones could not be resolved
                    try {
                        if (CollectionUtils.isEmpty(zhFontPath) || !new File(zhFontPath).exists()) {
                            zhFontPath = FontUtil.getFontFilePath(application, FontUtil.Language.ZH);
                        }
                        if (CollectionUtils.isEmpty(enFontPath) || !new File(enFontPath).exists()) {
                            enFontPath = FontUtil.getFontFilePath(application, FontUtil.Language.EN);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // Fonts are applied only when both paths resolved, with no English-to-Chinese
                    // fallback as in openDocument. layoutChanged is set either way.
                    if (zhFontPath != null && enFontPath != null) {
                        EpubDocument.get().nativeSetFontResource(new String[]{zhFontPath, enFontPath});
                    }
                    layoutChanged = true;
                }

                // A change to page size, padding or line spacing re-runs nativeLayout.
                if (oldSettings.getPageWidth() != newSettings.getPageWidth() || oldSettings.getPageHeight() != newSettings.getPageHeight()
                        || !newSettings.getPagePadding().equals(oldSettings.getPagePadding())
                        || oldSettings.getLineSpacing() != newSettings.getLineSpacing()) {
                    Rect padding = newSettings.getPagePadding();
                    EpubDocument.get().nativeLayout(
                            newSettings.getPageWidth(), newSettings.getPageHeight(),
                            padding.left, padding.top, padding.right, padding.bottom,
                            newSettings.getLineSpacing()
                    );
                    layoutChanged = true;
                }


                if (layoutChanged) {
                    // When the layout is known, its chapters bound the bookmark's fileId. If the
                    // layout is missing or has no chapters, only a negative fileId is reset. The
                    // reset changes readerContext's own bookmark.
                    Bookmark lastPage = readerContext.getLastBookmark();
                    if (lastPage != null) {
                        if (readerContext.getLayout() != null) {
                            chapters = readerContext.getLayout().getChapters();
                        }
                        if (lastPage.fileId < 0 || (chapters != null && chapters.size() > 0 && lastPage.fileId >= chapters.size())) {
                            lastPage.reset();
                        }

                        newChapter = new EpubChapter();
                        newChapter.setIndex(lastPage.fileId);
                        // Builds pages the same way as loadFilePages: numbered from 1, with a
                        // count of zero or less becoming one page with offset -1.
                        int pageCount = EpubDocument.get().nativeGetPageCountByFile(lastPage.fileId);
                        Log.i(LOG_TAG, "updateSettings new page count : " + pageCount);
                        ArrayList<EpubPage> pages = new ArrayList<>();
                        if (pageCount > 0) {
                            for (int i = 0; i < pageCount; i++) {
                                EpubPage page = new EpubPage();
                                page.setChapter(newChapter);
                                page.setPageType(EpubPage.PageType.PAGE);
                                page.setIndex(i + 1);
                                pages.add(page);
                            }
                        } else {
                            pageCount = 1;
                            EpubPage page = new EpubPage();
                            page.setOffset(-1);
                            page.setChapter(newChapter);
                            page.setPageType(EpubPage.PageType.PAGE);
                            page.setIndex(1);
                            pages.add(page);
                        }
                        newChapter.setPages(pages);
                        newChapter.setPageCount(pageCount);
                        int newPageNumber = EpubDocument.get().nativeGetPageNumberByBookmark(lastPage);
                        Log.i(LOG_TAG, "updateSettings new page number : " + newPageNumber);
                        // The new page number is clamped to 1..pages.size(). Example: with 12
                        // pages, a returned 15 becomes 12 and a returned 0 becomes 1.
                        if (newPageNumber < 1) {
                            newPageNumber = 1;
                        }
                        if (newPageNumber > pages.size()) {
                            newPageNumber = pages.size();
                        }
                        // A copy carries the new page number, leaving the context's bookmark
                        // unchanged apart from a possible reset above.
                        newLastPage = lastPage.copy();
                        newLastPage.pageNumber = newPageNumber;
                        Log.i(LOG_TAG, String.format("updateSettings new last page : %d/%d", newLastPage.fileId, newLastPage.pageNumber));

                    }

                }
                // This runs even when no setting differed, returning success with both chapter and
                // bookmark null.
                return Resource2.success(new Object[]{oldSettings, newSettings, newChapter, newLastPage});
            }

            @Override
            protected void onFinished() {
                remove(this);
            }
        };

        add(liveDataLoader);

        return liveDataLoader.load(new Object[]{application, readerContext, oldSettings, newSettings});
    }
}
