/*
 * Binds a list of Resource2<EpubPage> values to page rows, each showing a PageView with the
 * adapter's marks, a chapter title, a page number or pagination text, and a bookmark icon.
 * onBindViewHolder chooses by resource state: loading and error rows show a placeholder, while
 * loaded rows either show the page bitmap or ask PageInteractionListener to load it, and a
 * background thread looks up the bookmark. Touches go through onPageTouch, which sends marking
 * drags straight to the listener and other events through one shared GestureDetector.
 * setController must be called before the first bind; the listener is optional, and without it no
 * loads are requested and no gestures are reported.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.BookMarks;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.EpubPageHelper;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set by the caller through setPages and changed in place by replacePage; the adapter keeps
     * the caller's list itself, not a copy.
     */
    private List<Resource2<EpubPage>> pages;
    private List<PageMark> marks = new ArrayList<>();
    private List<PageMark> fileMarks = new ArrayList<>();
    /**
     * Read by BookMarkLoaderThread on a background thread to find the mark that matches a page.
     */
    private List<BookMarks> bookMarks = new ArrayList<>();
    private ReaderContext controller;
    /**
     * Shown for pages without a bitmap; all rows share this one drawable.
     */
    private ColorDrawable placeholder = new ColorDrawable(Color.TRANSPARENT);
    private boolean showBookmarkIcon = true;
    /**
     * One listener serves every row; onPageTouch points it at the touched PageView before each
     * event, so gesture callbacks report the right page.
     */
    private PageGestureListener gestureListener = new PageGestureListener();
    private GestureDetector gestureDetector;
    private PageInteractionListener listener;
    public PageAdapter(Context context) {
        gestureDetector = new GestureDetector(context, gestureListener);
    }

    public void setController(ReaderContext controller) {
        this.controller = controller;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lib_reader_item_page, parent, false);
        return new PageViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PageViewHolder pageHolder = (PageViewHolder) holder;
        Context context = pageHolder.root.getContext();
        // Needs the controller to be set first. A theme value of 3 selects the night colour
        // resources for the chapter, page number and message text, and any other value selects the
        // regular ones.
        if (controller.getRenderer().getTheme()==3){
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter_night));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging_night));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text_night));
        }else {
            pageHolder.chapterText.setTextColor(context.getResources().getColor(R.color.lib_reader_chapter));
            pageHolder.pageNumberText.setTextColor(context.getResources().getColor(R.color.lib_reader_paging));
            pageHolder.messageText.setTextColor(context.getResources().getColor(R.color.lib_reader_page_text));
        }

        Resource2<EpubPage> pageResource = pages.get(position);
        // Stored on the holder so the bookmark callback and onViewRecycled know which page this
        // row shows.
        pageHolder.page = pageResource;

        EpubPage page = pageResource.getData();

        pageHolder.pageView.setDrawingCacheEnabled(false);
        pageHolder.pageView.setEpubPage(page);
        pageHolder.pageView.setMarkList(marks);
        pageHolder.pageView.setFileIdMarkList(fileMarks);
        pageHolder.pageView.setStyle(controller.getRenderer().getTheme());
        // clear chapter text
        pageHolder.chapterText.setText(null);
        // Hidden on each bind so a reused row does not show the previous page's bookmark; the
        // background lookup may show it again.
        pageHolder.bookmarkIcon.setVisibility(View.INVISIBLE);

        updateProgressText(pageHolder, position);

        // While loading, the spinner appears only for FILE pages; other pages show the status area
        // with the placeholder and no spinner.
        if (pageResource.isLoading()) {
            if (page!=null && page.getPageType() == EpubPage.PageType.FILE){
                pageHolder.loadingProgress.setVisibility(View.VISIBLE);
            }else {
                pageHolder.loadingProgress.setVisibility(View.GONE);
            }
            pageHolder.messageText.setVisibility(View.GONE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(placeholder);
        } else if (pageResource.isError()) {
            pageHolder.loadingProgress.setVisibility(View.GONE);
            pageHolder.messageText.setText(pageResource.getMessage());
            pageHolder.messageText.setVisibility(View.VISIBLE);
            pageHolder.loadingStatus.setVisibility(View.VISIBLE);
            pageHolder.pageView.setImageDrawable(placeholder);
        } else {
            pageHolder.loadingStatus.setVisibility(View.GONE);
            pageHolder.loadingProgress.setVisibility(View.GONE);
            pageHolder.messageText.setVisibility(View.GONE);
            if (page != null) {
                // The bookmark lookup runs off the UI thread, and the icon is set later through
                // the callback. If the holder has been rebound by then, the result is dropped.
                new BookMarkLoaderThread(holder.itemView.getContext(),page, new BookMarkCallback() {
                    @Override
                    public void onResult(boolean b) {
                        if (pageHolder.page == null || pageHolder.page.getData() != page) {
                            return;
                        }
                        pageHolder.bookmarkIcon.setVisibility(b&&showBookmarkIcon?View.VISIBLE:View.INVISIBLE);
                    }
                }).start();
            }
            // A loaded FILE page is still handed to the listener to load, and its entry is
            // switched to a loading resource, so the next bind of this position takes the loading
            // branch with the spinner.
            if (page!=null && page.getPageType() == EpubPage.PageType.FILE){
                if (listener!=null) {
                    pageHolder.pageView.setImageDrawable(placeholder);
                    listener.onPageLoading(page);
                    // replacePage only changes the list and sends no change notification, so the
                    // spinner of the current row is shown directly on the next line.
                    replacePage(position, Resource2.loading(page));
                    pageHolder.loadingProgress.setVisibility(View.VISIBLE);
                }
            }else {
                // Only pages with page info use their bitmap, and a recycled bitmap counts as
                // missing, so it is never drawn.
                Bitmap bitmap = page!=null && page.getPageInfo()!=null
                        ? page.getBitmap() : null;
                // load page data
                if (bitmap != null && !bitmap.isRecycled()) {
                    pageHolder.pageView.setImageBitmap(bitmap);
                    if (listener != null) {
                        pageHolder.chapterText.setText(listener.getChapterTitle(page));
                    }
                } else if (page!=null && page.getOffset() == -1) {
                    // An offset of -1 gets the placeholder and a chapter title but no load
                    // request.
                    pageHolder.pageView.setImageDrawable(placeholder);
                    if (listener != null) {
                        pageHolder.chapterText.setText(listener.getChapterTitle(page));
                    }
                } else {
                    // The listener is asked to load the page when one is set.
                    pageHolder.pageView.setImageDrawable(placeholder);
                    if (listener != null) {
                        // page may be null here, and it is passed on to the listener as it is.
                        listener.onPageLoading(page);
                    }
                }
            }
        }
        // Set on each bind so that the lambda refers to this bind's holder.
        pageHolder.pageView.setOnTouchListener((v, event) -> onPageTouch(pageHolder, v, event));
    }

    private boolean onPageTouch(PageViewHolder pageHolder, View v, MotionEvent event) {
        // While the page view is marking, up or cancel ends the drag and a move continues it, and
        // each is consumed only when a listener exists; other actions, and these actions without a
        // listener, go on to the gesture detector.
        if (pageHolder.pageView.isMarking()) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (listener != null) {
                    listener.onScrollEnd(pageHolder.pageView, event);
                    return true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (listener != null) {
                    listener.onScrollTouch(pageHolder.pageView, event);
                    return true;
                }
            }
        }
        if (gestureDetector != null) {
            gestureListener.setPageView(pageHolder.pageView);
            // In night mode, gestures are detected only while marking; otherwise the event is left
            // unconsumed and no gesture callbacks happen.
            if (listener == null || !listener.isNightMode()){
                return gestureDetector.onTouchEvent(event);
            }else {
                if (pageHolder.pageView.isMarking()) {
                    return gestureDetector.onTouchEvent(event);
                }else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Example with a listener: while isLoadingPages is true, position 4 of 120 rows reads "5/120";
     * otherwise a progress of 100 or more reads "100%", and 37.6 gives the pagination prefix
     * followed by "38%". Without a listener the text is cleared.
     */
    private void updateProgressText(PageViewHolder holder, int position) {
        String progressText = null;
        if (listener != null) {
            if (listener.isLoadingPages()) {
                int current = position + 1;
                progressText = String.format("%d/%d", current, getItemCount());
            } else if (listener.getProgress()>=100){
                progressText = "100%";
            }else {
                progressText = String.format("分页中%.0f%s", listener.getProgress(), "%");
            }
        }
        holder.pageNumberText.setText(progressText);
    }

    @Override
    public int getItemCount() {
        return pages == null ? 0 : pages.size();
    }

    public Resource2<EpubPage> getPage(int position) {
        if (CollectionUtils.isEmpty(pages)) {
            return null;
        }
        // An empty list, or a position outside 0 to size-1, gives null instead of throwing.
        if (position >= 0 && position <= pages.size() - 1) {
            return pages.get(position);
        }
        return null;
    }

    /**
     * Changes only the page's visible flag and rebinds no row; a resource with no data is left
     * unchanged, and the position must be in range.
     */
    public void setPageBookmarked(int position, boolean b) {
        Resource2<EpubPage> resource2 = pages.get(position);
        if (resource2.getData() != null) {
            resource2.getData().setVisible(b);
            pages.set(position, resource2);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        PageViewHolder pageViewHolder = (PageViewHolder) holder;
        // The listener is told which page the row held; page is set on every bind, so any row that
        // was bound has one.
        if (listener!=null)
            listener.onPageRecycled(pageViewHolder.page.getData());
        super.onViewRecycled(holder);
    }


    /**
     * Holds the row's views, found once per row, along with the resource last bound to it.
     */
    static class PageViewHolder extends RecyclerView.ViewHolder {
        Resource2<EpubPage> page;
        View root;
        PageView pageView;
        TextView chapterText;
        View loadingStatus;
        View loadingProgress;
        TextView messageText;
        TextView pageNumberText;
        ImageView bookmarkIcon;
        public PageViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            pageView = itemView.findViewById(R.id.page_view);
            chapterText = itemView.findViewById(R.id.tv_chapter);
            loadingStatus = itemView.findViewById(R.id.loading_status);
            loadingProgress = itemView.findViewById(R.id.pb_loading);
            messageText = itemView.findViewById(R.id.tv_message);
            pageNumberText = itemView.findViewById(R.id.tv_page_number);
            bookmarkIcon = itemView.findViewById(R.id.bookMarkIconIv);
        }
    }

    public void setShowBookmarkIcon(boolean showIcon) {
        showBookmarkIcon = showIcon;
    }

    public void setPages(List<Resource2<EpubPage>> pages) {
        this.pages = pages;
    }

    public List<Resource2<EpubPage>> getPages() {
        return pages;
    }

    public void setMarks(List<PageMark> marks) {
        this.marks = marks;
    }

    public List<PageMark> getMarks() {
        return marks;
    }
public void setFileMarks(List<PageMark> marks) {
        this.fileMarks = marks;
    }

    public List<PageMark> getFileMarks() {
        return fileMarks;
    }
    public void setBookMarks(List<BookMarks> bookMarks) {
        this.bookMarks = bookMarks;
    }

    public List<BookMarks> getBookMarks() {
        return bookMarks;
    }
    /**
     * Returns the position written, or -1 when the position is out of range; no change
     * notification is sent.
     */
    public int replacePage(int position, Resource2<EpubPage> one) {
        if (position >= 0 && position < getItemCount()) {
            pages.set(position, one);
            return position;
        }
        return -1;
    }
    public void setListener(PageInteractionListener listener) {
        this.listener = listener;
    }
    private final class PageGestureListener extends GestureDetector.SimpleOnGestureListener {
        PageView pageView;
        public void setPageView(PageView pageView) {
            this.pageView = pageView;

        }

        @Override
        public boolean onDown(MotionEvent e) {
            if (listener != null ) {
                listener.onDown(pageView, e);
            }
            // Returning true makes the detector consume the down event, which keeps the rest of
            // the gesture coming to this view.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener != null) {
                listener.onSingleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (listener != null) {
                listener.onDoubleTap(pageView, e);
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (listener != null) {
                listener.onLongPress(pageView, e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The listener's return value decides whether the scroll is consumed.
            if (listener != null) {
                return listener.onScroll(pageView, e1, e2, distanceX, distanceY);
            }
            return false;
        }
    }
    public interface BookMarkCallback{
        void onResult(boolean b);
    }
    /**
     * Checks whether bookMarks holds a mark that matches the page and reports the answer on the UI
     * thread.
     */
    public class BookMarkLoaderThread extends Thread {
        /**
         * Weak so that a page dropped from the adapter can be collected while the lookup waits; if
         * the page is gone, no callback is made and the icon stays hidden.
         */
        private WeakReference<EpubPage> pageRef;
        private BookMarkCallback callback;
        private Context context;
        public BookMarkLoaderThread(Context context, EpubPage page, BookMarkCallback callback) {
            this.pageRef = new WeakReference<>(page);
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            if (pageRef != null) {
                final EpubPage page = pageRef.get();
                if (page != null) {
                    // context must be an Activity because the result is posted with
                    // Activity.runOnUiThread; the callback receives true when a matching mark was
                    // found.
                    final BookMarks bookMarks = EpubPageHelper.getInstance()
                            .findMatchingMark(page, PageAdapter.this.bookMarks);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(bookMarks != null);
                        }
                    });
                }
            }
        }
    }

}
