/*
 * Provides the tag text input for a PDF note: a LinearLayout that inflates its own layout and acts
 * when a touch is released on it. Nonempty text is handed to the linked PdfNoteView for saving.
 * For empty text, the editor hides itself, reverts the note view according to its menuAction, and
 * shows a toast. The editor is hidden and the keyboard closed in both cases.
 */
package com.elnoren.reader.note;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;

public class TagEditorPdf extends LinearLayout {
    private Context     context;     // 上下文
    public EditText     tagText;     // 输入框

    /**
     * Only stored and returned here; the constructor starts it at false.
     */
    private boolean     newAdd;      // = true 新添加   == false 修改状态
    private PdfNoteView noteView;

    public TagEditorPdf(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        newAdd = false;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(ResourceUtil.getResId(this.context,"layout","tagedt_pdf"), this);
        tagText = (EditText) findViewById(ResourceUtil.getResId(this.context,"id","mTagText"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // getText().toString() does not return null, so the empty-string check decides the
                // branch.
                String text = tagText.getText().toString();

                // 文本不为空
                if (text != null && !"".equals(text)) {
                    if (noteView != null) {
                        noteView.saveNoteText(text); //保存输入的text
                    }

                    hideKeyboard();
                    // Clearing after saving leaves the box empty for the next tag.
                    tagText.setText("");

                    setVisibility(GONE);
                } else {
                    setVisibility(GONE);
                    hideKeyboard();
                    if (noteView != null) {
                        // menuAction 0 shows the note view's menu again, 1 writes empty text to
                        // the note being edited, and other values do nothing.
                        if (noteView.menuAction == 0) {
                            noteView.showMenu(noteView.menuAction);
                        } else if (noteView.menuAction == 1) {
                            noteView.updateNoteText("");//修改批注时，如果文本框置空，则直接修改
                        }
                    }

                    Toast.makeText(context, context.getResources().getString(ResourceUtil.getResId(this.context,"string","tagedit_empty")), 1000).show();
                }
                break;
        }

        // Every touch is consumed, so none reach views beneath the editor.
        return true;
    }

    // 设置标签文本
    public void setText(String text) {
        // A null argument leaves the current text in place.
        if (text == null) {
            return;
        }
        tagText.setText(text);
    }

    public boolean isNewAdd() {
        return newAdd;
    }

    public void setNewAdd(boolean newAdd) {
        this.newAdd = newAdd;
    }

    public void setPdfNoteView(PdfNoteView noteView) {
        this.noteView = noteView;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // This view's window token tells the input method which window's keyboard to close; flag 0
        // adds no options.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void onScaleChanged(float deltaScale, float pX, float pY) {

    }
}
