package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.text.TextUtils;

import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.PageTypeInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.bookdata.BookDao;
import com.elnoren.reader.pdz.loader2.PdfBookLoader;
import com.elnoren.reader.pdz.loader2.PdgBookLoader;
import com.elnoren.reader.pdz.loader2.PdzBookLoader;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a page-image book (PDZ, PDG, PDF).
 * <p>
 * The loaders of one format (loader2) extend it: load() checks the book file, its certificate or
 * user binding, its metadata and page index, and gives the book, an error, or a pending result
 * when the user must log in or bind first; createPageLoader gives the loader of its pages.
 * <p>
 * Made for a book itself (as the reader's view model does), it picks the format's loader by the
 * book's type, runs it in the background (loadBook), keeps the book in the store, gives the page
 * loader (getPageTypes) and lays the book's pages out in the page list (prepare).
 */
public class BookLoader {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected Book book;

    private int prefaceCount;
    private List<Result2<BookPageInfo>> pages;
    private BookDao store;
    private File homeFolder;
    private NoteSource pageSource;

    public BookLoader(Book book) {
        this.book = book;
    }

    public Book getBook() {
        return book;
    }

    public BookLoader setPrefaceCount(int prefaceCount) {
        this.prefaceCount = prefaceCount;
        return this;
    }

    public BookLoader setPages(List<Result2<BookPageInfo>> pages) {
        this.pages = pages;
        return this;
    }

    public BookLoader setStore(BookDao store) {
        this.store = store;
        return this;
    }

    public void setHomeFolder(File homeFolder) {
        this.homeFolder = homeFolder;
        book.homeFolder = homeFolder;
    }

    /** The loader of the book's pages, once the book is loaded. */
    public NoteSource getPageTypes() {
        return pageSource;
    }

    /** Loads the book with its format's loader; gives the book, an error or a pending result. */
    public Result2 load() {
        BookLoader loader = formatLoader();
        if (loader == null) {
            return Result2.error("图书类型不支持");
        }
        Result2 result = loader.load();
        if (result != null && result.isBitmap()) {
            pageSource = loader.createPageLoader();
            if (store != null) {
                store.saveBook(book);
            }
        }
        return result;
    }

    /** load() in the background; the result arrives on the main thread. */
    public LiveData<Result2<Book>> loadBook() {
        final MutableLiveData<Result2<Book>> data = new MutableLiveData<>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    data.postValue((Result2<Book>) load());
                } catch (Exception e) {
                    data.postValue(Result2.<Book>error(e.getMessage()));
                }
            }
        });
        return data;
    }

    /** Lays the book's pages out in the page list: every page of every page type, in order. */
    public void prepare(Book book) {
        if (pages == null || book == null || book.getPageTypeInfos() == null) {
            return;
        }
        pages.clear();
        for (PageTypeInfo typeInfo : book.getPageTypeInfos()) {
            int first = Math.max(1, typeInfo.getPageIndex());
            for (int i = 0; i < typeInfo.getPageCount(); i++) {
                BookPageInfo page = new BookPageInfo();
                page.setPageType(typeInfo.getType());
                page.setPageNo(first + i);
                pages.add(Result2.ofObject(page));
            }
        }
        if (prefaceCount > 0 && prefaceCount < pages.size()) {
            book.setCurrrentPosition(prefaceCount);
        }
    }

    private BookLoader formatLoader() {
        if (TextUtils.isEmpty(book.bookPath)) {
            return null;
        }
        String ext = book.getBookExt();
        if (".pdz".equals(ext)) {
            return new PdzBookLoader(book);
        }
        if (".pdf".equals(ext)) {
            return new PdfBookLoader(book);
        }
        if (".pdg".equals(ext)) {
            int type = new File(book.bookPath, "InfoRule.dat").exists() ? 51 : 50;
            return new PdgBookLoader(book, type);
        }
        return null;
    }

    protected boolean loadMeta() {
        return false;
    }

    protected boolean loadCert() {
        return false;
    }

    protected boolean loadPageInfos() {
        return false;
    }

    public NoteSource createPageLoader() {
        return null;
    }

    /** Whether the book's file (or folder, for PDG books) exists. */
    protected boolean bookExists() {
        if (book == null || TextUtils.isEmpty(book.bookPath)) {
            return false;
        }
        return new File(book.bookPath).exists();
    }
}
