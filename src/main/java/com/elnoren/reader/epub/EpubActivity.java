package com.elnoren.reader.epub;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.elnoren.reader.CReader;
import com.elnoren.reader.LabelSyncManager;
import com.elnoren.reader.MarkPullManager;
import com.elnoren.reader.R;
import com.elnoren.reader.db.Preference;
import com.elnoren.reader.db.ReadingRecord;
import com.elnoren.reader.epub.animation.PageMode;
import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.MarkTouchHandler;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.util.EpubPageHelper;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.ProgressStore;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PullDownBookMarksView;
import com.elnoren.router.reader.bean.CBook;
import com.google.gson.Gson;

/**
 * Reads an EPUB, TXT or PDZX book given as CReader.ARGS_CBOOK: the EpubViewModel opens the
 * document (layout, fonts, catalogue, last position) and then pages it into the page view. A long
 * press on the page selects text, which the mark handler keeps as an underline (or note, share).
 * A swipe from the page's edge opens the navigation panel (NaviView); a catalogue entry chosen
 * there shows the page it starts on. The page sits in a pull-down view: a page pulled down is
 * bookmarked (pulled again, its bookmark is removed); the panel's bookmark tab lists the bookmarks.
 * A drag or fling across the page turns to the book's next or previous page (PageRenderer). The
 * book opened, the marks kept in the cloud for it are pulled into its store. The page turned to is
 * kept in the user's reading record of the book, where the book opens next time.
 */
public class EpubActivity extends AppCompatActivity implements EpubViewModel.PageCallback {

    private EpubViewModel viewModel;
    private BookPageView pageView;
    private MarkTouchHandler markHandler;
    private DrawerLayout drawer;
    private NaviView naviView;
    private PullDownBookMarksView pullDown;
    /** Turns the book's pages (a drag or fling on the page), the shown page's neighbours loaded ahead. */
    private PageRenderer pager;
    /** The reader's bars over the page: a tap on the page with no mark there shows or hides them. */
    private BottomBar bottomBar;
    private ChromeToggler chrome;

    private final NaviView.NavigationCallback navigationCallback = new NaviView.NavigationCallback() {
        @Override
        public ReaderContext getReaderContext() {
            return viewModel.getReaderState();
        }

        @Override
        public DrawerLayout getDrawerLayout() {
            return drawer;
        }
    };

    /**
     * The navigation panel's notes: the user's marks of the book (read when the panel opens); a
     * mark tapped shows its page, a mark deleted leaves the book's store.
     */
    private final DashView.DashCallback dashCallback = new DashView.DashCallback() {
        @Override
        public ReaderContext getReaderState() {
            return viewModel.getReaderState();
        }

        /** A mark's place whose page number the row shows: it is worked out and the rows redrawn. */
        @Override
        public void addBookmark(Bookmark bookmark) {
            viewModel.getReaderState().addBookmark(bookmark);
            LiveData<Resource2<Object[]>> numbering = viewModel.loadBookmarkData(bookmark);
            if (numbering != null) {
                numbering.observe(EpubActivity.this, numbered -> {
                    if (numbered != null && !numbered.isLoading()) {
                        viewModel.removeBookmark(bookmark);
                        if (numbered.isSuccess()) {
                            bookmark.pageNumber = (Integer) numbered.getData()[1];
                        }
                        naviView.getDashView().getCalcPageNumberCallback().onBookmarkStart(bookmark);
                    }
                });
            }
        }

        @Override
        public void addPageMark(PageMark pageMark) {
            drawer.closeDrawers();
            Bookmark place = new Bookmark();
            place.fileId = pageMark.getFileId();
            place.contentId = pageMark.getContentId();
            place.offset = pageMark.getOffset();
            openBookmark(place);
        }

        @Override
        public void clearBookmark(Bookmark bookmark) {
            viewModel.removeBookmark(bookmark);
        }

        @Override
        public int deletePageMark(PageMark pageMark) {
            return (int) EpubDataManager.getInstance(EpubActivity.this).deletePageMark(pageMark);
        }

        /** Whether the place's page number is known (the row then shows it); a pending work-out is dropped. */
        @Override
        public int removeBookmark(Bookmark bookmark) {
            viewModel.removeBookmark(bookmark);
            Bookmark known = viewModel.getReaderState().findBookmark(bookmark);
            return known != null && known.pageNumber > 0 ? 1 : 0;
        }
    };

    /** The pull-down view's release: the shown page's bookmark is kept (or removed) for the user. */
    private final PullDownBookMarksView.PullDownListener pullDownListener = new PullDownBookMarksView.PullDownListener() {
        @Override
        public void onAddBookmark() {
            EpubPage page = pageView.getEpubPage();
            if (page == null || page.getPageInfo() == null) {
                return;
            }
            BookMarks mark = new BookMarks();
            mark.setUuid(UUID.randomUUID().toString());
            mark.setBookId(viewModel.getReaderState().getBook().getId());
            mark.setUserId(CReader.get().getUserPuid());
            mark.setContent(EpubPageHelper.getInstance().getPageText(page));
            mark.setFileId(page.getPageInfo().bookmark.fileId);
            mark.setContentId(page.getPageInfo().bookmark.contentId);
            mark.setOffset(page.getPageInfo().bookmark.offset);
            mark.setCreateTime(System.currentTimeMillis());
            EpubDataManager.getInstance(EpubActivity.this).insertBookMark(mark);
            pullDown.setBookMarks(mark);
        }

        @Override
        public void onDeleteBookmark() {
            BookMarks mark = shownBookMark(pageView.getEpubPage());
            if (mark != null) {
                EpubDataManager.getInstance(EpubActivity.this).deleteBookMark(mark);
            }
            pullDown.setBookMarks(null);
        }

        @Override
        public void onPullProgress(boolean isDelete) {
        }

        @Override
        public void updateHint(boolean show, String hint, boolean isDelete, boolean pull, boolean animate) {
        }
    };

    /** The bookmark tab's rows: a bookmark tapped shows its page. */
    private final BookMarkAdapter.BookMarkListener bookMarkListener = new BookMarkAdapter.BookMarkListener() {
        @Override
        public void onBookMarkClick(BookMarks bookMark) {
            drawer.closeDrawers();
            openBookmark(placeOf(bookMark));
        }

        @Override
        public Catalog getCatalog(BookMarks bookMark) {
            return viewModel.getReaderState().findCatalogByBookmark(placeOf(bookMark));
        }

        /** No note is tied to a bookmark in the store: the row's count stays empty. */
        @Override
        public int countNotes(BookMarks bookMark) {
            return 0;
        }

        @Override
        public ReaderContext getReaderContext() {
            return viewModel.getReaderState();
        }
    };

    private final CatalogView.CatalogCallback catalogCallback = new CatalogView.CatalogCallback() {
        @Override
        public ReaderContext getReaderState() {
            return viewModel.getReaderState();
        }

        @Override
        public void setCurrentCatalog(Catalog catalog) {
            drawer.closeDrawers();
            openCatalog(catalog);
        }
    };

    /** The page view's gestures: those of a selection go to the mark handler. */
    private final PageInteractionListener pageListener = new PageInteractionListener() {
        @Override
        public void onDown(View view, MotionEvent event) {
            markHandler.onTouchDown(view, event);
        }

        @Override
        public void onSingleTap(View view, MotionEvent event) {
            if (!markHandler.onSingleTap(view, event) && bottomBar.getParent() != null) {
                chrome.toggle();
            }
        }

        @Override
        public void onDoubleTap(View view, MotionEvent event) {
        }

        @Override
        public void onLongPress(View view, MotionEvent event) {
            markHandler.onLongPress(view, event);
        }

        @Override
        public boolean onScroll(View view, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onScrollTouch(View view, MotionEvent event) {
            return markHandler.onTouchMove(view, event);
        }

        @Override
        public void onScrollEnd(View view, MotionEvent event) {
            markHandler.onTouchUp(view, event);
        }

        @Override
        public float getProgress() {
            return 0;
        }

        @Override
        public String getChapterTitle(EpubPage page) {
            return null;
        }

        @Override
        public void onPageLoading(EpubPage page) {
        }

        @Override
        public void onPageRecycled(EpubPage page) {
        }

        @Override
        public boolean isLoadingPages() {
            return viewModel.getTotalCount() > 0;
        }

        @Override
        public boolean isNightMode() {
            return false;
        }

        @Override
        public void onBookmarkSelected(Bookmark bookmark) {
        }

        /** The page turned to is the reading position: it is kept in the user's reading record of the book. */
        @Override
        public void onPageChanged(EpubPage page) {
            if (page != null && page.getPageInfo() != null) {
                viewModel.saveBookmark(page.getPageInfo().bookmark.copy(), false);
            }
        }

        /** A page turned to while it loaded is kept as the reading position once it is shown loaded. */
        @Override
        public void onPageReloaded(EpubPage page) {
            onPageChanged(page);
        }

        /** Every chapter paged (pageBook): the footer gives the page's number in the book. */
        @Override
        public boolean isPaginationFinished() {
            return viewModel.getReaderState().isPaginated();
        }

        @Override
        public float getPaginationProgress() {
            return viewModel.getReaderState().isPaginated() ? 100 : 0;
        }
    };

    /**
     * The bottom bar's choices: the navigation button opens the panel; a reading style (theme) chosen
     * colours the pages anew and is stored with the user's preference; the page buttons and the paging
     * bar turn the book's pages; the text size bar lays the book out anew at its level; the flip switch
     * sets how a page turns; the brightness bar lights the window and is stored.
     */
    private final BottomBar.BottomBarCallback bottomBarCallback = new BottomBar.BottomBarCallback() {
        @Override
        public ReaderContext getReaderSession() {
            return viewModel.getReaderState();
        }

        @Override
        public void toggleNavigation() {
            drawer.openDrawer(GravityCompat.START);
        }

        @Override
        public void setPageStyle(int style) {
            ReaderSettings changed = viewModel.getReaderState().getRenderer().copy();
            changed.setTheme(style);
            changed.setTextColor(ReaderSettings.getForegroundColor(EpubActivity.this, style));
            changed.setBackgroundColor(ReaderSettings.getBackgroundColor(EpubActivity.this, style));
            applySettings(changed);
        }

        @Override
        public void prevPage() {
            pager.showPrevPage();
        }

        @Override
        public void gotoPage(int position) {
            pager.goToPage(position);
        }

        @Override
        public void nextPage() {
            pager.showNextPage();
        }

        /** The bar's size (FontUtil.FONT_SIZES) is the engine's text level: the book is laid out anew with it. */
        @Override
        public void setTextZoom(int level) {
            ReaderSettings changed = viewModel.getReaderState().getRenderer().copy();
            changed.setFontSize(level);
            changed.setTextLevel(level);
            applySettings(changed);
        }

        @Override
        public void setBrightness(int brightness) {
            viewModel.getReaderState().getRenderer().setBrightness(brightness);
            android.view.WindowManager.LayoutParams window = getWindow().getAttributes();
            window.screenBrightness = brightness / 100f;
            getWindow().setAttributes(window);
        }

        @Override
        public void saveBrightness() {
            viewModel.savePreference();
        }

        /** Not joined: no screen holds the font list (FontAdapter is created by nothing) and no source of the list is named. */
        @Override
        public void selectFont(String fontName) {
        }

        @Override
        public EpubPage getEpubPage(int position) {
            Resource2<EpubPage> page = pager == null ? null : pager.getPageAt(position);
            return page == null ? null : page.getData();
        }

        @Override
        public float getLoadingProgress() {
            return 100;
        }

        @Override
        public void setFlipMode(int animationIndex) {
            ReaderSettings changed = viewModel.getReaderState().getRenderer().copy();
            changed.setPageMode(animationIndex);
            applySettings(changed);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageView = new BookPageView(this);
        drawer = new DrawerLayout(this);
        pullDown = new PullDownBookMarksView(this);
        pullDown.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pullDown.setOnScrollChangedListener(pullDownListener);
        drawer.addView(pullDown);
        naviView = new NaviView(this);
        drawer.addView(naviView, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        setContentView(drawer);
        Toolbar topBar = new Toolbar(this);
        bottomBar = new BottomBar(this);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        chrome = new ChromeToggler(this, topBar, bottomBar);
        chrome.setNightModeProvider(() -> viewModel.getReaderState().getRenderer().getTheme() == 3);
        // The panel reads the book's layout and settings: it opens once the book is laid out.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        CBook book = getIntent().getParcelableExtra(CReader.ARGS_CBOOK);
        if (book == null) {
            finish();
            return;
        }
        viewModel = ViewModelProviders.of(this).get(EpubViewModel.class);
        viewModel.setCallback(this);
        viewModel.getReaderState().setBook(book);
        // A long press on the page starts a selection; dragging extends it; lifting offers the
        // mark's actions (MarkTouchHandler).
        markHandler = new MarkTouchHandler(viewModel);
        markHandler.setMagnifierView(new ImageView(this));
        naviView.setNavigationViewCallback(navigationCallback);
        naviView.getCatalogView().setCatalogViewCallback(catalogCallback);
        naviView.getDashView().setOnDashViewCallBack(dashCallback);
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                CBook book = viewModel.getReaderState().getBook();
                naviView.getDashView().setPageMarkList(EpubDataManager.getInstance(EpubActivity.this).getPageMarks(book.getId()));
                BookMarkAdapter bookMarks = new BookMarkAdapter(EpubDataManager.getInstance(EpubActivity.this).getDeletedBookMarks(book.getId()));
                bookMarks.setListener(bookMarkListener);
                naviView.getBookmarkView().setAdapter(bookMarks);
            }
        });
        pageView.setViewModel(viewModel);
        pageView.setPageListener(pageListener);
        // The user's stored style, text level and fonts come first; the book is laid out with them.
        viewModel.getPreferenceLive(CReader.get().getCallback().getUserId()).observe(this, new Observer<Preference>() {
            @Override
            public void onChanged(@Nullable Preference preference) {
                if (!pageView.isLaidOut()) { // the book is laid out on the page view's own size: its layout comes first
                    pageView.post(() -> onChanged(preference));
                    return;
                }
                if (viewModel.getReaderState().getRenderer() == null) {
                    viewModel.getReaderState().setPreference(preference);
                    viewModel.getReaderState().setRenderer(pageSettings(preference));
                    openDocument();
                    // The bars read the settings: they come over the page once these are known.
                    bottomBar.setBottomBarCallback(bottomBarCallback);
                    addContentView(topBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
                    addContentView(bottomBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                    bottomBar.getOnSettingsChangedListener().onObject(viewModel.getReaderState().getRenderer());
                }
            }
        });
    }

    /** The book opens at the place its reading record (the user's, kept on each page turned) last holds. */
    private void openDocument() {
        CBook book = viewModel.getReaderState().getBook();
        LiveData<ReadingRecord> record = viewModel.getReadingRecordLive(CReader.get().getCallback().getUserId(), book.getId());
        record.observe(this, new Observer<ReadingRecord>() {
            @Override
            public void onChanged(@Nullable ReadingRecord last) {
                record.removeObserver(this);
                if (last != null && last.getLocation() != null) {
                    viewModel.getReaderState().setLastBookmark(new Gson().fromJson(last.getLocation(), Bookmark.class));
                }
                loadDocument();
            }
        });
    }

    private void loadDocument() {
        viewModel.loadReadingData().observe(this, new Observer<Resource2<Object[]>>() {
            @Override
            public void onChanged(@Nullable Resource2<Object[]> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                if (result.isError()) {
                    onOpenFailed(result.getMessage());
                } else {
                    ReaderContext state = viewModel.getReaderState();
                    state.setLayout((EpubBook) result.getData()[0]);
                    state.setLastBookmark((Bookmark) result.getData()[1]);
                    viewModel.requestPages();
                    showPage(state.getLastBookmark());
                    naviView.getCatalogView().loadCatalog();
                    pageBook(state);
                    drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // The book open, its marks come down from the cloud: the user's (by their versions) and the
                    // other readers' (after the last value pulled before).
                    String bookId = state.getBook().getId();
                    LabelSyncManager.create(EpubActivity.this).pullLabelVersions(EpubActivity.this, bookId, bookId, null);
                    MarkPullManager.create(EpubActivity.this).pullMarks(bookId, ProgressStore.getRemote(EpubActivity.this, bookId));
                }
            }
        });
    }

    /**
     * Every chapter is paged: the book's page count, and a place's page in it, give the reading progress;
     * the catalogue paged with them gives a page its chapter. The bottom bar shows the paging under way,
     * then the book's page range.
     */
    private void pageBook(ReaderContext state) {
        LiveData<Resource2<EpubBook>> paging = viewModel.loadChapterPages();
        ReaderSettings pagedWith = state.getRenderer();
        if (paging == null) {
            return;
        }
        bottomBar.resetPaging();
        paging.observe(this, paged -> {
            if (paged == null || paged.isLoading()) {
                return;
            }
            viewModel.clearLoadedPages();
            if (pagedWith != state.getRenderer()) { // restyled while paging: paged again with the new settings
                pageBook(state);
            } else if (paged.isSuccess()) {
                state.getLayout().setChapters(paged.getData().getChapters());
                state.getLayout().setCatalogs(paged.getData().getCatalogs());
                state.setPaginated(true);
                if (pager != null) {
                    turnPagesAgain();
                }
                bottomBar.setPageRange(pager == null ? 0 : pager.getCurrentIndex(), state.getTotalPageCount());
            }
        });
    }

    /** Shows where a catalogue entry starts. */
    private void openCatalog(Catalog catalog) {
        viewModel.loadCatalogData(catalog).observe(this, found -> {
            if (found != null && !found.isLoading() && found.isSuccess()) {
                openBookmark((Bookmark) found.getData()[1]);
            }
        });
    }

    /**
     * Shows the page a place in the book is on (its chapter paged first) and keeps the place as the
     * reading position.
     */
    private void openBookmark(Bookmark bookmark) {
        List<EpubChapter> chapters = viewModel.getReaderState().getLayout().getChapters();
        LiveData<Resource2<EpubChapter>> paging = viewModel.loadCatalogChapter(chapters.get(bookmark.fileId));
        if (paging == null) {
            return;
        }
        paging.observe(this, paged -> {
            if (paged == null || paged.isLoading()) {
                return;
            }
            viewModel.removeLoadedPage(bookmark.fileId);
            LiveData<Resource2<Object[]>> numbering = paged.isSuccess() ? viewModel.loadBookmarkData(bookmark) : null;
            if (numbering == null) {
                return;
            }
            chapters.set(bookmark.fileId, paged.getData());
            numbering.observe(this, numbered -> {
                if (numbered == null || numbered.isLoading()) {
                    return;
                }
                viewModel.removeBookmark(bookmark);
                if (numbered.isSuccess()) {
                    bookmark.pageNumber = (Integer) numbered.getData()[1];
                    viewModel.saveBookmark(bookmark, false);
                    showPage(bookmark);
                }
            });
        });
    }

    /** Draws the page the bookmark is on (its file's page pageNumber) into the page view. */
    private void showPage(Bookmark bookmark) {
        EpubChapter chapter = viewModel.getReaderState().getLayout().getChapters().get(bookmark.fileId);
        if (bookmark.pageNumber < 1 || bookmark.pageNumber > chapter.getPages().size()) {
            return;
        }
        LiveData<Resource2<EpubPage>> page = viewModel.loadEpubPage(chapter.getPages().get(bookmark.pageNumber - 1));
        if (page == null) {
            return;
        }
        page.observe(this, new Observer<Resource2<EpubPage>>() {
            @Override
            public void onChanged(@Nullable Resource2<EpubPage> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                EpubPage loaded = result.getData();
                viewModel.removeLoadedPageKey(new PageKey(loaded.getChapter().getIndex(), loaded.getIndex()));
                if (result.isSuccess()) {
                    pageView.setEpubPage(loaded);
                    pullDown.setBookMarks(shownBookMark(loaded));
                    ReaderSettings settings = viewModel.getReaderState().getRenderer();
                    pageView.setAnimationMode(settings.getPageWidth(), settings.getPageHeight(),
                            PageMode.values()[settings.getPageMode()]);
                    turnPagesOf(bookmark.fileId, bookmark.pageNumber - 1, result);
                }
            }
        });
    }

    /**
     * The engine takes the changed settings (colours; a new layout of the shown chapter where the text
     * moves); they are kept and stored with the user's preference, the bar shows them and the shown
     * page is drawn anew with them.
     */
    private void applySettings(ReaderSettings changed) {
        EpubPage page = pageView.getEpubPage();
        if (page == null) {
            return;
        }
        Bookmark shown = new Bookmark();
        shown.fileId = page.getChapter().getIndex();
        shown.pageNumber = page.getIndex();
        viewModel.loadStyledPages(viewModel.getReaderState().getRenderer(), changed).observe(this, styled -> {
            if (styled == null || styled.isLoading() || !styled.isSuccess()) {
                return;
            }
            viewModel.getReaderState().setRenderer(changed);
            viewModel.savePreference();
            bottomBar.getOnSettingsChangedListener().onObject(changed);
            if (styled.getData()[2] != null) {
                viewModel.getReaderState().getLayout().getChapters().set(shown.fileId, (EpubChapter) styled.getData()[2]);
                pageBook(viewModel.getReaderState()); // the other chapters move too (a paging under way pages anew itself)
            }
            showPage(styled.getData()[3] != null ? (Bookmark) styled.getData()[3] : shown);
        });
    }

    /**
     * The book's pages, as the view model's chapters give them (a chapter not paged yet stands as one
     * page), are turned from the shown one (page index of the chapter), which is drawn at once; the
     * pages next to it load.
     */
    private void turnPagesOf(int chapter, int index, Resource2<EpubPage> shown) {
        List<Resource2<EpubPage>> pages = new ArrayList<>();
        for (EpubChapter each : viewModel.getReaderState().getLayout().getChapters()) {
            index += each.getIndex() < chapter ? each.getPages().size() : 0;
            for (EpubPage page : each.getPages()) {
                pages.add(Resource2.loading(page));
            }
        }
        pages.set(index, shown);
        pager = new PageRenderer.Builder().setViewModel(viewModel).setContext(this).setPages(pages)
                .setCurrentIndex(index).setListener(pageListener).setPageView(pageView).setMarkList(new ArrayList<>())
                .setNoteMarkList(new ArrayList<>()).setBookMarkList(EpubDataManager.getInstance(this).getDeletedBookMarks(
                        viewModel.getReaderState().getBook().getId())).build();
        View loading = new View(this); // no spinner is laid over the page: a turn waits for nothing
        loading.setVisibility(View.GONE);
        pager.setLoadingView(loading);
        pager.setIndexCallback(this::loadPagesNextTo);
        pageView.setPageController(pager);
        pageView.refreshPage();
        loadPagesNextTo(index);
    }

    /**
     * The book paged anew: its pages are turned from the shown page; a page not loaded yet (for a
     * chapter that stood as one page: the chapter's first) is shown anew.
     */
    private void turnPagesAgain() {
        Resource2<EpubPage> shown = pager.getCurrentPage();
        Bookmark place = new Bookmark();
        place.fileId = shown.getData().getChapter().getIndex();
        place.pageNumber = Math.max(shown.getData().getIndex(), 1);
        if (shown.isSuccess() && place.pageNumber <= viewModel.getReaderState().getLayout().getChapters()
                .get(place.fileId).getPages().size()) {
            turnPagesOf(place.fileId, place.pageNumber - 1, shown);
        } else {
            showPage(place);
        }
    }

    /**
     * The page at index is shown: the bottom bar takes its position. Loads it (a page gone to with the
     * bar may not be loaded yet), then the next page of it (then the previous), one at a time, into the
     * pager's list; a page loaded for a pager made anew since, the new pager's go on loading.
     */
    private void loadPagesNextTo(int index) {
        bottomBar.setPagePosition(index);
        for (int i : new int[]{index, index + 1, index - 1}) {
            Resource2<EpubPage> slot = pager.getPageAt(i);
            LiveData<Resource2<EpubPage>> page = slot != null && slot.isLoading()
                    && slot.getData().getPageType() == EpubPage.PageType.PAGE ? viewModel.loadEpubPage(slot.getData()) : null;
            if (page != null) {
                PageRenderer loadingInto = pager;
                page.observe(this, loaded -> {
                    if (loaded != null && !loaded.isLoading()) {
                        viewModel.removeLoadedPageKey(new PageKey(slot.getData().getChapter().getIndex(), slot.getData().getIndex()));
                        if (loaded.isSuccess() && loadingInto == pager) {
                            pager.replacePage(pager.getPages(), i, loaded);
                            if (i == pager.getCurrentIndex() && pageView.isAnimating()) {
                                drawWhenTurned(pager);
                            }
                        }
                        if (loaded.isSuccess() || loadingInto != pager) {
                            loadPagesNextTo(pager.getCurrentIndex());
                        }
                    }
                });
                return;
            }
        }
    }

    /** The shown page, loaded while a turn ran (the pager draws none then), is drawn at the first frame after the turn. */
    private void drawWhenTurned(PageRenderer into) {
        pageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!pageView.isAnimating()) {
                    pageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (into == pager) {
                        into.updateCurrentPage();
                    }
                }
                return true;
            }
        });
    }

    /** The user's bookmark on the page, if it has one. */
    private BookMarks shownBookMark(EpubPage page) {
        String bookId = viewModel.getReaderState().getBook().getId();
        return EpubPageHelper.getInstance().findMatchingMark(page, EpubDataManager.getInstance(this).getDeletedBookMarks(bookId));
    }

    /** A bookmark's place in the book. */
    private static Bookmark placeOf(BookMarks bookMark) {
        Bookmark place = new Bookmark();
        place.fileId = bookMark.getFileId();
        place.contentId = bookMark.getContentId();
        place.offset = bookMark.getOffset();
        return place;
    }

    /**
     * The page the engine lays the book out on: the page view's size (the screen's while the view
     * is not yet laid out), with the reader's page paddings, and the user's stored theme, text level
     * and fonts (defaults without a stored preference).
     */
    private ReaderSettings pageSettings(Preference preference) {
        ReaderSettings settings = new ReaderSettings();
        if (preference != null) {
            settings.setTheme(preference.getStyle());
            settings.setTextLevel(preference.getTextLevel());
            settings.setFontSize(preference.getTextLevel());
            settings.setFontId_ZH(preference.getFontId_ZH());
            settings.setFontId_EN(preference.getFontId_EN());
            settings.setPageMode(preference.getPageStyle());
        }
        int width = pageView.getWidth() > 0 ? pageView.getWidth() : DeviceUtil.getScreenWidth(this);
        int height = pageView.getHeight() > 0 ? pageView.getHeight() : DeviceUtil.getScreenHeight(this);
        int top = getResources().getDimensionPixelSize(R.dimen.lib_reader_page_padding_top);
        int bottom = getResources().getDimensionPixelSize(R.dimen.lib_reader_page_padding_bottom);
        settings.setPageRect(new Rect(top, top, width - top, height - bottom)); // the text area inside the margins
        settings.setPaddingLeft(top);
        settings.setPaddingTop(top);
        settings.setPaddingRight(top);
        settings.setPaddingBottom(bottom);
        settings.setTextColor(ReaderSettings.getForegroundColor(this, settings.getTheme()));
        settings.setBackgroundColor(ReaderSettings.getBackgroundColor(this, settings.getTheme()));
        return settings;
    }

    private void onOpenFailed(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /** No page or catalogue load is pending: nothing to wait for. */
    @Override
    public void onContentEmpty() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Settings exist once the user's preference has been read.
        if (viewModel != null && viewModel.getReaderState().getRenderer() != null) {
            viewModel.savePreference();
        }
    }
}
