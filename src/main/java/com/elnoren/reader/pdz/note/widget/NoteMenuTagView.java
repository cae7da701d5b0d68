/*
 * Shows an editable tag for a note: a lined text field with gray rules and a delete icon. Touches
 * on the panel are consumed, and on touch-up the soft keyboard is hidden. The delete icon hides
 * the keyboard and then reports deletion through the shared menu listener. The text is read back
 * by the owning menu when the menu is dismissed.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * <p>编辑标签框</p>
 **/
@NBSInstrumented
public class NoteMenuTagView extends LinearLayout implements View.OnClickListener {

    private ImageView deleteIcon;
    private NoteEditText tagText;
    private NoteMenuView.NoteMenuActionListener actionListener;

    public NoteMenuTagView(Context context) {
        this(context, null);
    }

    public NoteMenuTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the tag layout into this view; the layout must contain mTagText as a
        // NoteEditText and btn_note_tag_del, or the casts and calls below fail.
        inflate(context, R.layout.lib_reader_pdz_view_book_note_tag, this);
        tagText = (NoteEditText) findViewById(R.id.mTagText);
        tagText.setLineColor(Color.rgb(179, 179, 179));
        deleteIcon = (ImageView) findViewById(R.id.btn_note_tag_del);
        deleteIcon.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismissInput();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_note_tag_del) {
            // The keyboard is hidden before the listener runs, because deletion dismisses the menu
            // and removes this view.
            hideKeyboard();
            if (actionListener != null) {
                actionListener.onNoteDeleted();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setContent(String content) {
        tagText.setText(content);
    }

    public void dismissInput() {
        hideKeyboard();
    }

    /**
     * Returns the current edited text, not necessarily the value passed to setContent.
     */
    public String getContent() {
        return tagText.getText().toString();
    }

    public void setOnNoteMenuActionListener(NoteMenuView.NoteMenuActionListener listener) {
        actionListener = listener;
    }

    private void hideKeyboard() {
        // The keyboard is hidden for this view's window token, so the view has to be attached for
        // the call to reach its window.
        InputMethodManager imm = (InputMethodManager)
                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
