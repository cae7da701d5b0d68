/*
 * Renders and pages through a list of EPUB page resources shown in a BookPageView, keeping
 * currentIndex, currentPage and the view in step. The Builder collects the view, view model, page
 * list and mark lists. The constructor reads page geometry from the renderer settings, shows the
 * page at the starting index and groups the shared notes. Page turns move currentIndex by one and
 * record lastPage and the direction, so rollbackPage can undo them, and each index change is
 * reported through PageIndexCallback. drawPage layers background, page content, chapter title,
 * marks, bookmark icon and paging text onto a bitmap, while the share-note methods fold note marks
 * into one marker per paragraph that ends on the visible page.
 */
package com.elnoren.reader.epub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMarkDrawer;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.EpubPageHelper;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PageRenderer {

    private static final String TAG = "b";
    private PageInteractionListener listener;

    /**
     * Marks drawn on every page. The same list instance is handed to the page view, so setMarkList
     * refills it in place instead of replacing it.
     */
    private List<PageMark> markList;
    private List<BookMarks> bookMarkList;
    /**
     * One aggregated mark per paragraph of the visible page that holds at least one shared note.
     * It is rebuilt by loadShareNotes and updateShareNotes and drawn by drawMarks.
     */
    private List<PageMark> openedShareNoteList = new ArrayList<>();

    private Bitmap bookmarkIcon;
    private EpubViewModel viewModel;
    private Context context;
    private List<Resource2<EpubPage>> pages;
    private Resource2<EpubPage> currentPage;
    private BookPageView pageView;
    /**
     * Position in pages of the page being shown. Page turns change it before the new page is
     * fetched.
     */
    private int currentIndex;
    /**
     * Copied from the renderer settings at construction. If those settings are null, pageRect
     * stays null and pageTopY stays 0.
     */
    private Rect pageRect;
    private int pageTopY;
    private PageIndexCallback indexCallback;
    private View loadingView;
    /**
     * Direction of the last successful turn and the page shown before it; rollbackPage uses both
     * to undo that turn.
     */
    private boolean turningForward;
    private Resource2<EpubPage> lastPage;
    /**
     * Display density, used to turn the dp constants below into pixels.
     */
    private float density;
    private PageMarkDrawer markPainter;

    /**
     * Sizes and offsets in dp, multiplied by density at draw time. At density 3 the title text is
     * 36 px and TITLE_OFFSET is 60 px.
     */
    private static final int TITLE_TEXT_SIZE = 12;
    private static final int PAGING_TEXT_SIZE = 13;

    private static final int TITLE_OFFSET = 20;
    private static final int ICON_MARGIN = 10 ;
    /**
     * All shared-note marks supplied by the builder or by updateShareNotes. Each share-note pass
     * tests every one of them against each paragraph of the visible page.
     */
    private List<PageMark> noteMarkList;

    /**
     * Runs only through Builder.build. The builder index must name an existing page, because the
     * page at that index is dereferenced at once. The view gets the page, the mark list and the
     * listener before loadShareNotes runs, and loadShareNotes reads the page back from the view.
     */
    private PageRenderer(Builder builder) {
        this.listener = builder.listener;
        this.pageView = builder.pageView;
        this.viewModel = builder.viewModel;
        this.currentIndex = builder.index;
        this.context = builder.context;
        this.pages = builder.pages;
        this.markList = builder.markList;
        this.noteMarkList = builder.noteMarkList;
        this.bookMarkList = builder.bookMarkList;
        ReaderSettings settings = viewModel.getReaderState().getRenderer();
        if (settings != null) {
            this.pageRect = settings.getPageRect();
            this.pageTopY = settings.getPageHeight();
        }
        this.currentPage = getPageAt(currentIndex);
        this.pageView.setEpubPage(currentPage.getData());
        this.density = context.getResources().getDisplayMetrics().density;
        this.pageView.setMarkList(markList);
        this.markPainter = new PageMarkDrawer();
        this.bookmarkIcon = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.lib_reader_header_bookmark_add_icon);
        this.pageView.setPageListener(listener);
        loadShareNotes();
    }

    /**
     * Swaps in a new page list and stores resource at index; an out-of-range index is ignored.
     * Only when index is the page on screen does the view take the new data and the listener get
     * onPageReloaded. Other slots are picked up when navigation reaches them.
     */
    void replacePage(List<Resource2<EpubPage>> resources, int index, Resource2<EpubPage> resource) {
        this.pages = resources;
        setPageAt(index, resource);
        if (currentIndex == index) {
            pageView.setEpubPage(resource.getData());
            updateCurrentPage();
            notifyPageChanged(resource);
        }
    }


    /**
     * Only stores the list and the index. currentPage and the view keep the old page until
     * updateCurrentPage, initCurrentPage or goToPage reads the new list.
     */
    void setPageList(List<Resource2<EpubPage>> resources, int index) {
        currentIndex = index;
        pages = resources;
    }

    public int getPageCount() {
        return CollectionUtils.isEmpty(pages) ? 0 : pages.size();
    }

    /**
     * Null or empty marks leave the shared list empty.
     */
    void setMarkList(List<PageMark> marks) {
        markList.clear();
        if (!CollectionUtils.isEmpty(marks)) {
            markList.addAll(marks);
        }
        pageView.setMarkList(markList);
    }

    void setBookMarkList(List<BookMarks> marks) {
        this.bookMarkList = marks;
    }

    Resource2<EpubPage> getCurrentPage() {
        return currentPage;
    }

    /**
     * A page counts as bookmarked when EpubPageHelper finds a matching entry in bookMarkList.
     */
    public boolean isBookmarked(EpubPage page) {
        BookMarks matchingMark = EpubPageHelper.getInstance().findMatchingMark(page, bookMarkList);
        return matchingMark != null;
    }

    void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Returns false at the first page or while the loading view is visible, so no turn starts over
     * a page that is still loading. Otherwise it steps currentIndex back and remembers the
     * previous page and the direction for rollbackPage. It then tells the listener and the index
     * callback, and puts the new page and its bitmap into the view. loadingView and indexCallback
     * are used without null checks, so setLoadingView and setIndexCallback must be called first.
     */
    public boolean showPrevPage() {
        if (!hasPrevPage()) {
            return false;
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }
        Resource2<EpubPage> resource = getPrevPage();
        if (resource != null) {
            turningForward = false;
            lastPage = currentPage;
            currentPage = resource;
            if (null != listener) {
                listener.onPageChanged(currentPage.getData());
            }
            indexCallback.onIndexChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            loadingView.setVisibility(View.GONE);
            EpubPage epubPage = currentPage.getData();
            if (epubPage != null) {
                loadingView.setVisibility(View.GONE);
                Bitmap bitmap = epubPage.getBitmap();
                pageView.setPageBitmap(bitmap);
            }
        }
        return true;
    }


    /**
     * Forward mirror of showPrevPage. With 10 pages and currentIndex 8 it turns to 9; at 9 it
     * returns false, because 10 < 10 fails.
     */
    public boolean showNextPage() {
        if (!hasNextPage()) {
            return false;
        }
        if (loadingView.getVisibility() == View.VISIBLE) {
            return false;
        }
        Resource2<EpubPage> resource = getNextPage();
        if (resource != null) {
            turningForward = true;
            lastPage = currentPage;
            currentPage = resource;
            if (null != listener) {
                listener.onPageChanged(currentPage.getData());
            }
            indexCallback.onIndexChanged(currentIndex);
            pageView.setEpubPage(currentPage.getData());
            loadingView.setVisibility(View.GONE);
            EpubPage epubPage = currentPage.getData();
            if (epubPage != null) {
                loadingView.setVisibility(View.GONE);
                Bitmap bitmap = epubPage.getBitmap();
                pageView.setPageBitmap(bitmap);
            }
        }
        return true;
    }

    boolean hasPrevPage() {
        return currentIndex - 1 >= 0;
    }

    boolean hasNextPage() {
        return currentIndex + 1 < pages.size();
    }

    /**
     * Undoes the last turn. After a forward turn from 4 to 5 it shows lastPage again and sets the
     * index back to 4; after a backward turn it adds one instead. Nothing happens before the first
     * turn, while lastPage is still null.
     */
    public void rollbackPage() {
        if (lastPage != null) {
            currentPage = lastPage;
            if (turningForward) {
                currentIndex = currentIndex - 1;
            } else {
                currentIndex = currentIndex + 1;
            }
            pageView.setEpubPage(currentPage.getData());
            indexCallback.onIndexChanged(currentIndex);
        }
    }

    /**
     * Paints layers onto destBitmap in order, each over the last. The background fill comes first
     * because drawColor covers the whole bitmap; moving it later would hide every layer beneath
     * it. Each helper wraps destBitmap in its own Canvas, and invalidate then asks the view to
     * redraw.
     */
    public void drawPage(Bitmap destBitmap, Bitmap srcBitmap, boolean isBookmarked) {
        // 绘制背景
        drawBackground(destBitmap);
        drawBitmapLayer(destBitmap, srcBitmap);
        // 绘制标题
        drawChapterTitle(destBitmap);
        drawMarks(destBitmap);
        // 绘制书签
        drawBookmarkIcon(destBitmap, isBookmarked);
        // 绘制页码
        drawPagingText(destBitmap);

        pageView.invalidate();
    }

    /**
     * Draws the user marks first, then the aggregated share-note markers on top. Nothing is drawn
     * when there is no mark painter.
     */
    private void drawMarks(Bitmap destBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        if (this.markPainter != null) {
            if (!CollectionUtils.isEmpty(markList)) {
                for (PageMark mark : markList) {
                    this.markPainter.drawMark(this.pageView,canvas, mark);
                }
            }
            if (!CollectionUtils.isEmpty(openedShareNoteList)) {
                for (PageMark mark : openedShareNoteList) {
                    this.markPainter.drawMark(this.pageView,canvas, mark);
                }
            }

        }
    }

    /**
     * Places the icon at the top edge, centred on a point ICON_MARGIN dp left of pageRect.right.
     * With right 1000, density 2 and a 40 px wide icon: left = 1000 - 20 - 20 + 0.5 = 960.5.
     */
    private void drawBookmarkIcon(Bitmap destBitmap, boolean isBookmarked) {
        Canvas canvas = new Canvas(destBitmap);
        if (isBookmarked) {
            Paint paint = createPaint();
            float offset = bookmarkIcon.getWidth() / 2f;
            float left = pageRect.right - density * ICON_MARGIN - offset + 0.5f;
            canvas.drawBitmap(bookmarkIcon, left, 0, paint);
        }
    }


    /**
     * Uses the catalog entry that covers the current page. When there is none, or its title is
     * null, the book title is shown instead.
     */
    private String getChapterTitle() {
        ReaderContext readerState = viewModel.getReaderState();
        Catalog title = readerState.findCatalogByPage(currentPage.getData());
        String curTitle = title != null ? title.title : null;
        curTitle = curTitle == null ? readerState.getBook().getTitle() : curTitle;
        return curTitle;
    }


    /**
     * Draws at pageRect.left, with the baseline TITLE_OFFSET dp above pageRect.top; a top of 120
     * at density 3 puts the baseline at 60. Theme value 3 selects the night chapter colour.
     */
    private void drawChapterTitle(Bitmap destBitmap) {
        if (destBitmap != null) {
            Canvas canvas = new Canvas(destBitmap);
            Paint paint = createPaint();
            ReaderContext readerState = viewModel.getReaderState();
            if (readerState.getRenderer().getTheme() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_chapter));
            }
            paint.setTextSize(density * TITLE_TEXT_SIZE);
            String curTitle = getChapterTitle();
            canvas.drawText(curTitle, pageRect.left, pageRect.top - TITLE_OFFSET * density, paint);
        }
    }


    /**
     * Once pagination is finished, the text is position over total: index 4 of 10 pages gives
     * 5/10, capped at 10/10 if the index runs past the end. While paginating, it shows progress
     * rounded by %.0f, so 37.6 becomes 38%, or 100% once progress reaches 100. Without a listener
     * no text is produced.
     */
    @SuppressLint("DefaultLocale")
    private void drawPagingText(Bitmap destBitmap) {
        if (destBitmap != null) {
            Canvas canvas = new Canvas(destBitmap);
            Paint paint = createPaint();
            ReaderContext readerState = viewModel.getReaderState();
            if (readerState.getRenderer().getTheme() == 3) {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            } else {
                paint.setColor(context.getResources().getColor(R.color.lib_reader_paging));
            }
            paint.setTextSize(density * PAGING_TEXT_SIZE);

            String text = "";
            if (listener != null) {
                if (listener.isPaginationFinished()) {
                    if (currentIndex + 1 > pages.size()) {
                        text = pages.size() + "/" + pages.size();
                    } else {
                        text = (currentIndex + 1) + "/" + pages.size();
                    }
                } else {
                    if (listener.getPaginationProgress() >= 100.0f) {
                        text = "100%";
                    } else {
                        text = String.format("分页中%.0f%s", listener.getPaginationProgress(), "%");
                    }
                }
            }
            float w = paint.measureText(text);
            // Centres the text inside pageRect: left 40, right 1040 and a 100 px wide text give x
            // = 40 + 900 / 2 = 490. The baseline sits TITLE_OFFSET dp above pageTopY.
            canvas.drawText(text, pageRect.left + (pageRect.right - pageRect.left - w) / 2f, pageTopY - TITLE_OFFSET * density, paint);
        }
    }

    private void drawBackground(Bitmap destBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        ReaderContext readerState = viewModel.getReaderState();
        canvas.drawColor(readerState.getRenderer().getBackgroundColor());
    }

    /**
     * Skips a null or recycled source, since Canvas throws when asked to draw a recycled bitmap.
     */
    private void drawBitmapLayer(Bitmap destBitmap, Bitmap srcBitmap) {
        Canvas canvas = new Canvas(destBitmap);
        Paint paint = createPaint();
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            canvas.drawBitmap(srcBitmap, 0, 0, paint);
        }
    }

    /**
     * Anti-aliasing smooths text and edges; filtering smooths bitmaps that are drawn scaled.
     */
    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        return paint;
    }

    /**
     * Refreshes the view from the slot at currentIndex, since replacePage or setPageList may have
     * swapped that slot. It is skipped while the page view animates, so a running turn is left
     * alone, and when there is no current page yet. A loading slot shows the loading view, an
     * error hides it, and loaded data is shown together with the page's bookmark state.
     */
    void updateCurrentPage() {
        if (currentPage != null && !pageView.isAnimating()) {
            loadingView.setVisibility(View.GONE);
            currentPage = getPageAt(currentIndex);
            if (currentPage != null) {
                pageView.setEpubPage(currentPage.getData());
                EpubPage epubPage = currentPage.getData();
                if (currentPage.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (currentPage.isError()) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    if (epubPage != null) {
                        pageView.setPageBitmapWithAnimation(epubPage.getBitmap(), isBookmarked(currentPage.getData()));
                    }
                }
            }
        }
    }


    /**
     * First display of the page at currentIndex. Unlike goToPage, it does not report to the index
     * callback. listener is called without a null check, so it must be set.
     */
    void initCurrentPage() {
        currentPage = getPageAt(currentIndex);
        if (currentPage != null) {
            EpubPage epubPage = currentPage.getData();
            pageView.setEpubPage(currentPage.getData());
            listener.onPageChanged(currentPage.getData());
            if (epubPage != null) {
                pageView.setPageBitmapWithAnimation(epubPage.getBitmap(), isBookmarked(currentPage.getData()));
            }
        }
    }

    /**
     * Shows the loading view first and hides it only for an error or for loaded data. A page that
     * is still loading, or has no data, leaves the loading view up.
     */
    public void showCurrentPage() {
        loadingView.setVisibility(View.VISIBLE);
        if (currentPage != null) {
            EpubPage epubPage = currentPage.getData();
            if (currentPage.isLoading()) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (currentPage.isError()) {
                loadingView.setVisibility(View.GONE);
            } else {
                if (epubPage != null) {
                    loadingView.setVisibility(View.GONE);
                    pageView.setPageBitmapWithAnimation(epubPage.getBitmap(), isBookmarked(currentPage.getData()));
                }
            }
        }
    }

    /**
     * Re-shows the current bitmap with a bookmark flag given by the caller, instead of looking the
     * flag up.
     */
    public void redrawPage(boolean isBookmarked) {
        if (currentPage != null) {
            EpubPage epubPage = currentPage.getData();
            if (epubPage != null) {
                pageView.setPageBitmapWithAnimation(epubPage.getBitmap(), isBookmarked);
            }
        }
    }


    /**
     * currentIndex moves before the bounds check, so it stays moved even when null is returned. In
     * showPrevPage the hasPrevPage check comes first.
     */
    private Resource2<EpubPage> getPrevPage() {
        currentIndex--;
        if (currentIndex < 0) {
            return null;
        }
        return pages.get(currentIndex);
    }

    /**
     * Increments first, then returns null when the new index reaches the size, for example index
     * 10 with 10 pages.
     */
    private Resource2<EpubPage> getNextPage() {
        currentIndex++;
        if (currentIndex + 1 > pages.size()) {
            return null;
        }
        return pages.get(currentIndex);
    }

    private void notifyPageChanged(Resource2<EpubPage> resource) {
        if (listener != null && resource != null) {
            listener.onPageReloaded(resource.getData());
        }
    }


    /**
     * Only picks the animation direction by comparing with currentIndex; an equal index counts as
     * a backward turn.
     */
    void animatePageTurn(int jumpPageIndex) {
        if (jumpPageIndex > currentIndex) {
            pageView.turnNextPage();
        } else {
            pageView.turnPrePage();
        }
    }

    /**
     * Sets the index to one before the target and starts a forward turn, so the turn lands on the
     * target; target 7 puts currentIndex at 6 first. Targets of 0 or below are ignored.
     */
    void jumpToPage(int targetPage) {
        if (targetPage > 0) {
            currentIndex = targetPage - 1;
            pageView.turnNextPage();
        }
    }

    /**
     * Shows targetPage directly, with no turn animation. An out-of-range target keeps the new
     * index but leaves currentPage null and the view untouched.
     */
    void goToPage(int targetPage) {
        currentIndex = targetPage;
        currentPage = getPageAt(currentIndex);
        if (currentPage != null) {
            pageView.setEpubPage(currentPage.getData());
            listener.onPageChanged(currentPage.getData());
            indexCallback.onIndexChanged(currentIndex);
            if (currentPage.getData() != null) {
                EpubPage epubPage = currentPage.getData();
                if (epubPage != null) {
                    pageView.setPageBitmapWithAnimation(epubPage.getBitmap(), isBookmarked(currentPage.getData()));
                }
            }
        }
    }

    /**
     * Writes outside the list bounds are ignored.
     */
    private void setPageAt(int index, Resource2<EpubPage> resource) {
        if (index >= 0 && index < pages.size()) {
            pages.set(index, resource);
        }
    }
    List<Resource2<EpubPage>> getPages() {
        return pages;
    }

    /**
     * Returns null for indices outside 0..size-1, for example 10 with 10 pages.
     */
    Resource2<EpubPage> getPageAt(int index) {
        if (index < 0 || index > pages.size() - 1) {
            return null;
        }
        return pages.get(index);
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    void setIndexCallback(PageIndexCallback callback) {
        this.indexCallback = callback;
    }

    /**
     * Replaces the known note marks, then rebuilds the per-paragraph markers for the page in the
     * view and redraws. It works like loadShareNotes, except that here marks with an empty note
     * cid also count. Any exception is logged and swallowed, which skips handing the list to the
     * view.
     */
    void updateShareNotes(List<PageMark> pageMarkList) {
        try {
            noteMarkList.clear();
            if (!CollectionUtils.isEmpty(pageMarkList)) {
                noteMarkList.addAll(pageMarkList);
            }
            openedShareNoteList.clear();
            if(pageView.getEpubPage() != null){
                // The range runs from the first word of the first line to the last word of the
                // last line; the native document returns the paragraphs that this range touches.
                Bookmark[] bookmarkRange = buildBookmarkRange(pageView.getEpubPage().getPageInfo());
                if(bookmarkRange != null && bookmarkRange.length > 0){
                    EpubDocument document = EpubDocument.get();
                    ParagrahFlagInfo[] infos = document.nativeGetParagrahByBookmark(bookmarkRange[0],bookmarkRange[1]);
                    if(infos != null && infos.length > 0){
                        for (ParagrahFlagInfo info :infos) {
                            Bookmark paragrahStartBookmark = info.getParagrahStart();
                            Bookmark paragrahEndBookmark = info.getParagrahEnd();
                            // Null unless the paragraph's last word is on this page; only then
                            // does the paragraph get a marker.
                            WordInfo paragrahEndWordInfo = findWordInfo(paragrahEndBookmark.fileId,paragrahEndBookmark.offset,paragrahEndBookmark.contentId,pageView.getEpubPage());
                            if(paragrahEndWordInfo != null){
                                Log.i(TAG,"paragrahEndWordInfo= "+paragrahEndWordInfo.toWord());
                            }
                            StringBuilder noteCid = new StringBuilder();
                            int count= 0;
                            int isContainSelf = 0;
                            for (int i =0;i < noteMarkList.size(); i++){
                                PageMark mark = noteMarkList.get(i);
                                if(isMarkInRange(mark,paragrahStartBookmark,paragrahEndBookmark)){
                                    count ++;
                                    // A separator goes before every matched id after the first;
                                    // with three marks where only the first two match, the result
                                    // is "a,b".
                                    if(count > 1){
                                        noteCid.append(",");
                                    }
                                    noteCid.append(mark.getNoteCid());
                                    // isContainSelf becomes 1 when any matched note belongs to the
                                    // current user, comparing ids case-insensitively.
                                    if(mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())){
                                        isContainSelf = 1;
                                    }
                                }
                            }

                            // The marker sits at the paragraph end position and carries the count
                            // and the comma-joined cids; two matching notes give count 2.
                            if(paragrahEndWordInfo != null && count > 0){
                                PageMark mark = new PageMark();
                                mark.setCount(count);
                                mark.setNoteCids(noteCid.toString());
                                mark.setContainSelf(isContainSelf);
                                mark.setFileId(paragrahEndBookmark.fileId);
                                mark.setOffset(paragrahEndBookmark.offset);
                                mark.setContentId(paragrahEndBookmark.contentId);
                                openedShareNoteList.add(mark);
                            }

                        }

                    }
                }
            }
            pageView.setOpenedShareNoteList(openedShareNoteList);
            pageView.invalidate();
        } catch (Exception e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Construction-time pass over the page already in the view, using the builder's noteMarkList.
     * It hands the result to the view but does not invalidate it.
     */
    private void loadShareNotes() {
        try {
            openedShareNoteList.clear();
            if (pageView.getEpubPage() != null) {
                Bookmark[] bookmarkRange = buildBookmarkRange(pageView.getEpubPage().getPageInfo());
                if (bookmarkRange != null && bookmarkRange.length > 0) {
                    EpubDocument document = EpubDocument.get();
                    ParagrahFlagInfo[] infos = document.nativeGetParagrahByBookmark(bookmarkRange[0],bookmarkRange[1]);
                    if (infos != null && infos.length > 0) {
                        for (ParagrahFlagInfo info : infos) {
                            Bookmark paragrahStartBookmark = info.getParagrahStart();
                            Bookmark paragrahEndBookmark = info.getParagrahEnd();
                            WordInfo paragrahEndWordInfo = findWordInfo(paragrahEndBookmark.fileId,paragrahEndBookmark.offset,paragrahEndBookmark.contentId,pageView.getEpubPage());
                            if(paragrahEndWordInfo != null){
                                Log.i(TAG,"paragrahEndWordInfo= "+paragrahEndWordInfo.toWord());
                            }
                            StringBuilder noteCid = new StringBuilder();
                            int count = 0;
                            int isContainSelf = 0;
                            for (int i = 0; i < noteMarkList.size(); i++) {
                                PageMark mark = noteMarkList.get(i);
                                if (isMarkInRange(mark,paragrahStartBookmark,paragrahEndBookmark)) {
                                    // Marks without a note cid are left out of both the count and
                                    // the joined id list.
                                    if(!TextUtils.isEmpty(mark.getNoteCid())){
                                        count++;
                                        // The comma is decided by match order, so it only
                                        // separates ids that were actually added.
                                        if (count > 1) {
                                            noteCid.append(",");
                                        }
                                        noteCid.append(mark.getNoteCid());
                                        if (mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                            isContainSelf = 1;
                                        }
                                    }
                                }
                            }

                            if (paragrahEndWordInfo != null && count > 0) {
                                PageMark mark = new PageMark();
                                mark.setCount(count);
                                mark.setNoteCids(noteCid.toString());
                                mark.setContainSelf(isContainSelf);
                                mark.setFileId(paragrahEndBookmark.fileId);
                                mark.setOffset(paragrahEndBookmark.offset);
                                mark.setContentId(paragrahEndBookmark.contentId);
                                openedShareNoteList.add(mark);
                            }

                        }

                    }
                }
            }
            pageView.setOpenedShareNoteList(openedShareNoteList);
        } catch (Exception e) {
            Log.e(TAG,Log.getStackTraceString(e));
        }
    }

    /**
     * Both bounds are inclusive. For bounds (5,10) and (7,3) as (contentId, offset), a mark at
     * (6,0) or (7,3) is in range, while one at (5,9) is not.
     */
    private boolean isMarkInRange(PageMark mark,Bookmark bm1,Bookmark bm2) {
        // A mark counts as in range only if its (contentId, offset) position lies between the
        // paragraph bounds; the fields are compared as an ordered pair.
        boolean flag = mark.getContentId2() > bm1.contentId || (mark.getContentId2() == bm1.contentId && mark.getOffset2() >= bm1.offset);
        return flag && (mark.getContentId2() < bm2.contentId || (mark.getContentId2() == bm2.contentId && mark.getOffset2() <= bm2.offset));
    }

    /**
     * Looks for a word on this page with the given offset and contentId. fileId is checked against
     * the page's own file id, so a position from another file never matches. Returns null when the
     * page has no text info.
     */
    private WordInfo findWordInfo(int fileId, int offset,int contentId,EpubPage epubPage){
        PageInfo pageData = epubPage.getPageInfo();
        WordInfo endWordInfo = null;
        if(pageData != null && pageData.textInfo != null){
            TextLineInfo[] lineArr = pageData.textInfo.lineArr;
            if(lineArr.length >0){
                for (TextLineInfo lineInfo : lineArr){
                    for (WordInfo word : lineInfo.wordArr){
                        if(fileId == pageData.textInfo.fileId && word.offset == offset && word.contentId == contentId){
                            endWordInfo = word;
                            break;
                        }
                    }
                }
            }

        }
        return endWordInfo;
    }

    /**
     * Returns {start, end}, built from the first word of the first line and the last word of the
     * last line, both tagged with the page's file id. Returns null when the page has no text or no
     * lines.
     */
    private Bookmark[] buildBookmarkRange(PageInfo pageData) {
        if(pageData != null && pageData.textInfo != null){
            if (pageData.textInfo.lineArr.length > 0) {
                Bookmark[] bookmarks = new Bookmark[2];
                WordInfo startLineFirstWordInfo = pageData.textInfo.lineArr[0].firstWordInfo();
                WordInfo endLineLastWordInfo = pageData.textInfo.lineArr[pageData.textInfo.lineArr.length - 1].lastWordInfo();
                Bookmark startBm = new Bookmark();
                startBm.contentId = startLineFirstWordInfo.contentId;
                startBm.offset = startLineFirstWordInfo.offset;
                startBm.fileId = pageData.textInfo.fileId;
                Bookmark endBm = new Bookmark();
                endBm.contentId = endLineLastWordInfo.contentId;
                endBm.offset = endLineLastWordInfo.offset;
                endBm.fileId = pageData.textInfo.fileId;
                bookmarks[0] = startBm;
                bookmarks[1] = endBm;
                return bookmarks;
            }
        }
        return null;
    }


    /**
     * Receives currentIndex after page turns, rollbacks and goToPage.
     */
    public interface PageIndexCallback {
        void onIndexChanged(int index);
    }


    /**
     * Collects the renderer's collaborators, and build passes them to the constructor. The view,
     * view model, context and pages must be set, because the constructor dereferences them at
     * once.
     */
    public static class Builder {

        private PageInteractionListener listener;
        private BookPageView pageView;
        private EpubViewModel viewModel;
        private Context context;
        private List<Resource2<EpubPage>> pages;
        private List<PageMark> markList;
        private List<PageMark> noteMarkList;
        private List<BookMarks> bookMarkList;
        private int index;

        protected Builder setViewModel(EpubViewModel viewModel) {
            this.viewModel = viewModel;
            return this;
        }

        protected Builder setPages(List<Resource2<EpubPage>> pages) {
            this.pages = pages;
            return this;
        }

        protected Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        protected Builder setCurrentIndex(int index) {
            this.index = index;
            return this;
        }

        protected Builder setListener(PageInteractionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPageView(BookPageView pageView) {
            this.pageView = pageView;
            return this;
        }

        protected Builder setMarkList(List<PageMark> markList) {
            this.markList = markList;
            return this;
        }

        protected Builder setNoteMarkList(List<PageMark> markList) {
            this.noteMarkList = markList;
            return this;
        }
        protected Builder setBookMarkList(List<BookMarks> markList) {
            this.bookMarkList = markList;
            return this;
        }

        protected PageRenderer build() {
            return new PageRenderer(this);
        }
    }

}
