/*
 * Binds a list of page results to RecyclerView items, each holding a zoomable page image, a note
 * overlay and a loading indicator. A full bind reads the page's status and either asks the
 * PageActionListener for the bitmap and notes, leaves the item loading, or shows the loaded bitmap
 * with its notes. Partial binds with a string payload only reload at the current scale, add notes,
 * clear notes or dismiss note editing. The scale comes from the shared BookInfo singleton, and a
 * per-page flag records whether notes were already drawn, so refreshes don't add them twice.
 * setListener must be called before binding, because the listener is used without null checks.
 */
package com.elnoren.reader.pdz;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.LogUtils2;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

import java.util.List;

public class BookPageAdapter extends RecyclerView.Adapter {

    private static final String TAG = "BookListAdapter";

    public static final String ACTION_REFRESH_PAGE_SCALE = "refresh_page_scale";
    public static final String ACTION_REFRESH_NOTE = "refresh_note";
    public static final String ACTION_DELETE_NOTES = "delete_notes";
    public static final String ACTION_CANCEL_NOTE_EDIT = "cancel_note_edit";
    private Context context;
    /**
     * This list is stored, not copied, and positions index into it directly, so any change to it
     * must be followed by the matching RecyclerView notify call.
     */
    private List<Result2<BookPageInfo>> pages;
    private PageActionListener listener;
    /**
     * The current screen orientation, passed to each bound view and used in the note tag; call
     * setOrientation before the items are rebound.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Becomes true after the first successfully loaded bitmap records its size as the book's page
     * size; later pages never update that size.
     */
    private boolean sizeInitialized = false;

    public BookPageAdapter(Context context, List<Result2<BookPageInfo>> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setListener(PageActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @NonNull
    public PageViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.lib_reader_pdz_item_book_page, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPage((PageViewHolder) holder, position);
    }

    public void bindPage(@NonNull final PageViewHolder holder, final int position) {
        Result2<BookPageInfo> pagerResult = pages.get(position);
        final BookPageInfo page = pagerResult.getData();
        holder.setListener(listener);
        holder.pageImage.setRotateOrientation(orientation);
        holder.pageImage.setOnHandleErrorListener(new PageErrorHandler(holder));
        holder.noteWrapper.setRotateOrientation(orientation);
        holder.noteView.setConfig(page.noteConfig);
        final float scale = BookInfo.getInstance().getScale();
        int status = pagerResult.getType();
        Object holderTag = holder.noteView.getTag();
        // Tags the note view with orientation and position, for example "L3" for position 3 in
        // landscape. Notes are cleared when a recycled holder last showed another page or
        // orientation (tag "P3" or "L5"), or whenever the status is not 2, so notes from another
        // page are not carried over.
        String tag = orientation == Configuration.ORIENTATION_PORTRAIT ? "P" + position : "L" + position;
        if (holderTag == null || !tag.equals((String) holderTag) || status != 2) {
            holder.noteView.clearNotes();
        }
        holder.noteView.setTag(tag);
        // The loader is shown first and is hidden only on the loaded branch and the fallback
        // branch below; statuses 0 and 1 leave it showing.
        holder.loadingView.setVisibility(View.VISIBLE);
        holder.pageImage.showPage(scale, position);
        // Status 0 asks the listener for both the bitmap and the notes. Status 1 only sizes the
        // overlay and makes no new request.
        if (status == 0) {
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
            listener.onPageNeedBitmap(pagerResult, position);
            listener.onPageNeedNotes(pagerResult, position);
        } else if (status == 1) {
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        } else if (status == 2) {
            // Status 2 without a loaded bitmap requests the bitmap again, and requests notes only
            // if noteList is still null.
            if (!page.isLoadSuccess()) {
                holder.noteView.clearNotes();
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                listener.onPageNeedBitmap(pagerResult, position);
                BookPageInfo pageInfo = pagerResult.getData();
                if (pageInfo.noteList == null) {
                    listener.onPageNeedNotes(pagerResult, position);
                }
            } else {
                final Bitmap bitmap = page.getBitmap();
                if (!sizeInitialized) {
                    BookInfo.getInstance().setPageHeight(bitmap.getHeight());
                    BookInfo.getInstance().setPageWidth(bitmap.getWidth());
                    sizeInitialized = true;
                }
                // Deferred with post, so the bitmap load, overlay sizing and offset run later from
                // the UI message queue instead of inside the bind call.
                holder.pageImage.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.pageImage.loadBitmap(bitmap, position);
                        holder.loadingView.setVisibility(View.GONE);
                        holder.noteView.setNoteScale(scale);
                        holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                        PointF offset = holder.pageImage.toScaledPoint(holder.pageImage.getCenter());
                        if (offset != null) {
                            // The offset moves the point from toScaledPoint, multiplied by scale,
                            // onto the view's middle. For example, width 1080, x 400 and scale 1.5
                            // give dx = 540 − 600 = −60.
                            float dx = holder.pageImage.getWidth() * 1.0f / 2 - offset.x * scale;
                            float dy = holder.pageImage.getHeight() * 1.0f / 2 - offset.y * scale;
                            holder.noteView.setOffset(dx, dy);
                        }
                        if (page.noteList != null) {
                            holder.noteView.addNotes(position, page.noteList);
                            // Marks the notes as drawn so the refresh-note and page-scale actions
                            // do not add them a second time.
                            page.setLoadNoteSuccess(true);
                        }
                    }
                });
            }
        } else {
            // Any other status hides the loader and sizes the overlay without requesting the
            // bitmap again.
            Log.d(TAG, "onBitmapError1:" +page.getPageNo());
            holder.loadingView.setVisibility(View.GONE);
            holder.noteView.setNoteScale(scale);
            holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        bindPartialUpdate((PageViewHolder) holder, position, payloads);
    }

    /**
     * 部分刷新
     */
    public void bindPartialUpdate(@NonNull final PageViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the first payload is read and
        // any later ones are ignored.
        if (payloads.isEmpty()) {
            LogUtils2.debug("onBindViewHolder:" + position);
            bindPage(holder, position);
            return;
        }
        LogUtils2.debug("onBindViewHolder_payloads:" + position);
        Object payload = payloads.get(0);
        // Payloads that are not one of the four action strings change nothing.
        if (payload instanceof String) {
            String action = (String) payload;
            if (ACTION_REFRESH_PAGE_SCALE.equals(action)) { // 页面缩放刷新
                Result2<BookPageInfo> pagerResult = pages.get(position);
                final BookPageInfo page = pagerResult.getData();
                // Reloads the bitmap the page already holds and recomputes the note offset with
                // the current BookInfo scale. Notes are added only if the flag says they are not
                // drawn yet.
                holder.pageImage.loadBitmap(page.getBitmap(), position);
                PointF offset = holder.pageImage.toScaledPoint(holder.pageImage.getCenter());
                final float scale = BookInfo.getInstance().getScale();
                if (offset != null) {
                    float dx = holder.pageImage.getWidth() * 1.0f / 2 - offset.x * scale;
                    float dy = holder.pageImage.getHeight() * 1.0f / 2 - offset.y * scale;
                    holder.noteView.setOffset(dx, dy);
                }
                if (page.noteList != null && !page.isLoadNoteSuccess()) {
                    holder.noteView.addNotes(position, page.noteList);
                    page.setLoadNoteSuccess(true);
                }
            } else if (ACTION_REFRESH_NOTE.equals(action)) { // 笔记刷新
                Result2<BookPageInfo> pagerResult = pages.get(position);
                final BookPageInfo page = pagerResult.getData();
                // Notes are added here only once the bitmap has loaded; notes that arrive earlier
                // are added by the bind that shows the image.
                if (page.isLoadSuccess() && page.noteList != null && !page.isLoadNoteSuccess()) {
                    holder.noteView.addNotes(position, page.noteList);
                    page.setLoadNoteSuccess(true);
                }
            } else if (ACTION_DELETE_NOTES.equals(action)) { // 刷新删除
                holder.noteView.clearNotes();
            } else if (ACTION_CANCEL_NOTE_EDIT.equals(action)) { // 取消编辑
                holder.noteView.dismissSelection();
                holder.noteWrapper.dismissMenu();
            }
        }
    }


    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        onPageRecycled((PageViewHolder) holder);
    }

    public void onPageRecycled(@NonNull PageViewHolder holder) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition returns -1 when the holder is no longer tied to an item, and in that
        // case the listener is not told.
        if (position >= 0) {
            Result2<BookPageInfo> pagerResult = pages.get(position);
            listener.onPageRecycled(pagerResult, position);
        }
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private class PageErrorHandler implements BookSubsamplingScaleImageView.OnHandleErrorListener {

        PageViewHolder holder;

        public PageErrorHandler(PageViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapError() {
            int positon = holder.getAdapterPosition();
            // Same -1 guard as in onPageRecycled: an error for a holder that is no longer bound
            // does nothing.
            if (positon < 0) {
                return;
            }
            Result2<BookPageInfo> pageResult = pages.get(positon);
            BookPageInfo pageInfo = pageResult.getData();
            // Clearing the flag first lets the notes be added again once the image reloads.
            pageInfo.setLoadNoteSuccess(false);
            final float scale = BookInfo.getInstance().getScale();
            // If the page reports a successful load, its bitmap is shown again the same way as a
            // loaded bind. Otherwise the item goes back to loading and a fresh bitmap is
            // requested.
            if (pageResult.getData().isLoadSuccess()) {
                holder.pageImage.loadBitmap(pageInfo.getBitmap(), positon);
                holder.loadingView.setVisibility(View.GONE);
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                PointF offset = holder.pageImage.toScaledPoint(holder.pageImage.getCenter());
                if (offset != null) {
                    float dx = holder.pageImage.getWidth() * 1.0f / 2 - offset.x * scale;
                    float dy = holder.pageImage.getHeight() * 1.0f / 2 - offset.y * scale;
                    holder.noteView.setOffset(dx, dy);
                }
                if (pageInfo.noteList != null) {
                    holder.noteView.addNotes(positon, pageInfo.noteList);
                    pageInfo.setLoadNoteSuccess(true);
                }
            } else {
                holder.loadingView.setVisibility(View.VISIBLE);
                holder.pageImage.showPage(scale, positon);
                holder.noteView.setNoteScale(scale);
                holder.noteWrapper.resize(holder.pageImage.getWidth(), holder.pageImage.getHeight());
                listener.onPageNeedBitmap(pageResult, positon);
            }
        }
    }
}
