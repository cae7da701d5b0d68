/*
 * Wraps the note drawing board, sizes itself to the book page, and shows a popup menu for
 * whichever note the board reports as selected. The board's menu callbacks land on this class. It
 * holds at most one menu, because it dismisses the last one before inflating a new one.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.note.NoteView;
import com.elnoren.reader.pdz.note.core.NoteItem;

public class NoteWrapperView extends RelativeLayout implements NoteView.OnNoteMenuListener {
    /**
     * Picks which BookInfo sizes resize falls back to; starts as portrait.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private NoteView noteView;
    private NoteMenuView menuView;

    public NoteWrapperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoteWrapperView(Context context) {
        this(context, null);
    }

    public NoteWrapperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
        setListeners();
    }

    private void findViews() {
        noteView = findViewById(R.id.pdg_note_board);
    }

    private void setListeners() {
        noteView.setOnNoteMenuListener(this);
    }

    public void setRotateOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * A zero width or height replaces both with page sizes. In portrait these are the pixel width
     * and height. In landscape the width is the pixel height and the height is the page height
     * times the book scale.
     */
    public void resize(int width, int height) {
        if (0 == width || 0 == height) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                width = BookInfo.getInstance().getWidthPx();
            } else {
                width = BookInfo.getInstance().getHeightPx();

            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                height = BookInfo.getInstance().getHeightPx();
            } else {

                height = (int) (BookInfo.getInstance().getHeight() * BookInfo.getInstance().getScale());
            }

        }

        // The cast needs this view to sit inside a RelativeLayout and to already have layout
        // params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        setLayoutParams(layoutParams);
    }

    public void showMenu(NoteItem note) {

        // Closing any open menu first keeps at most one menu reference.
        dismissMenu();

        // Inflated with no parent; the chain then sets this view as anchor and binds the note
        // before showing it.
        menuView = (NoteMenuView) LayoutInflater.from(getContext()).inflate(R.layout.lib_reader_pdz_popup_triangle_view, null);
        menuView
                .setAnchorParent(this)
                .bindNote(note)
                .setContentBackground(R.drawable.lib_reader_pdz_popup_content_bg_white)
                .setArrowImage(R.drawable.lib_reader_pdz_popup_arrow_down_white)
                .showAtAnchor();

    }

    public void dismissMenu() {
        if (menuView != null) {
            menuView.dismiss();
            // Cleared so that later dismiss calls do nothing.
            menuView = null;
        }
    }

    @Override
    public void onNoteSelected(NoteItem note) {
        showMenu(note);
    }

    @Override
    public void onDismiss() {
        dismissMenu();
    }
}
