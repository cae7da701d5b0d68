/*
 * Holds the views of one page item and forwards their events to the PageActionListener set at bind
 * time. Touches on the page image go through a GestureDetector, whose scroll and single-tap
 * callbacks reach the listener. Scale and center changes from the image update the note view, and
 * the scale is stored in the shared BookInfo singleton that the adapter reads on the next bind.
 * Note clicks, deletions and edits are passed on unchanged. Every listener call checks for null,
 * so events before the first bind are dropped.
 */
package com.elnoren.reader.pdz;

import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.reader.R;
import com.elnoren.reader.ReaderApp;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.note.NoteView;
import com.elnoren.reader.pdz.note.shapes.NoteShape;
import com.elnoren.reader.pdz.note.widget.NoteWrapperView;
import com.elnoren.reader.pdz.widget.BookPageLayout;
import com.elnoren.reader.pdz.widget.PageScaleImageView;
import com.davemorrissey.labs.subscaleview.BookSubsamplingScaleImageView;

public class PageViewHolder extends RecyclerView.ViewHolder implements
        View.OnTouchListener,
        NoteView.OnNoteSettingListener,
        BookSubsamplingScaleImageView.OnStateChangedListener {

    public BookPageLayout pageLayout;
    public PageScaleImageView pageImage;
    public NoteWrapperView noteWrapper;
    public NoteView noteView;
    public View loadingView;

    private PageActionListener listener;
    private GestureDetector gestureDetector;

    /**
     * Initialized as a field so it exists before bindViews, in the constructor, passes it to the
     * GestureDetector.
     */
    private GestureListener gestureListener = new GestureListener();

    public PageViewHolder(View itemView) {
        // Views must be looked up before setupListeners, which registers this holder on them.
        super(itemView);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        pageLayout = itemView.findViewById(R.id.rl_page_container);
        pageImage = itemView.findViewById(R.id.ivPage);
        noteWrapper = itemView.findViewById(R.id.notewrapperview);
        noteView = itemView.findViewById(R.id.pdg_note_board);
        loadingView = itemView.findViewById(R.id.pb_loading);
        pageImage.setDebug(ReaderApp.isDebug);
        pageImage.setMinimumScaleType(3);
        pageImage.setBackgroundResource(R.color.lib_reader_color_pdz_page_bg);
        gestureDetector = new GestureDetector(itemView.getContext(), gestureListener);
    }

    private void setupListeners() {
        // Called from the constructor before binding, when the adapter position is still -1 and
        // the listener still null; setListener sets both again at each bind.
        int index = getAdapterPosition();
        pageLayout.setPosition(index);
        pageLayout.setPdgBookListListener(listener);
        pageImage.setOnStateChangedListener(this);
        pageImage.setOnTouchListener(this);
        noteView.setOnNoteSettingListener(this);
    }

    public void setListener(PageActionListener listener) {
        this.listener = listener;
        pageLayout.setPosition(getAdapterPosition());
        pageLayout.setPdgBookListListener(listener);
    }

    @Override
    public void onScaleChanged(float scale, int origin) {
        // The raw scale from the image is converted by computeDisplayScale first, so BookInfo, the
        // note view and the listener all receive the converted value.
        scale = pageImage.computeDisplayScale(scale);
        BookInfo.getInstance().setScale(scale);
        noteView.setNoteScale(scale);
        if (listener != null) {
            listener.onPageScaleChanged(getAdapterPosition(), scale);
        }
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        // Keeps the notes aligned with the image as it pans; a null point from toScaledPoint
        // leaves the notes where they are.
        PointF offset = pageImage.toScaledPoint(newCenter);
        if (offset != null) {
            noteView.updateLayout(offset.x, offset.y);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A true result from the detector consumes the event, so the image view's own touch
        // handling does not run for it.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onNoteClicked(NoteShape note) {
        if (listener != null) {
            listener.onNoteSelected(note);
        }
    }

    @Override
    public void onNoteDeleted(NoteShape note) {
        if (listener != null) {
            listener.onNoteRemoved(note);
        }
    }

    @Override
    public void onNoteEdited(NoteShape note) {
        if (listener != null) {
            listener.onNoteChanged(note);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (listener != null) {
                listener.onPageScrolled();
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap is consumed only when a listener exists to receive it.
            if (listener != null) {
                listener.onPageTapped(e, getAdapterPosition());
                return true;
            }
            return false;
        }
    }
}
