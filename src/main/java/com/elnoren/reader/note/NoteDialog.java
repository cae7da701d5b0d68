package com.elnoren.reader.note;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Edits a link note's target: a web address, or a page number of the book (digits only). OK and
 * Cancel go to the listeners the note view or note menu sets; isConfirmed/isTextChanged write what
 * was typed into the link.
 */
public class NoteDialog extends Dialog {

    private final EditText input;
    private final Button okButton;
    private final Button cancelButton;
    private NoteLink noteLink;
    private String shownText = "";
    private HashMap<Integer, Integer> colorMap;
    private int colorIndex;

    public NoteDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        content.addView(input);
        LinearLayout buttons = new LinearLayout(context);
        okButton = new Button(context);
        okButton.setText(android.R.string.ok);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        buttons.addView(okButton);
        buttons.addView(cancelButton);
        content.addView(buttons);
        setContentView(content);
    }

    /** The note colours (colour id to colour) and the one the link box is drawn in. */
    public void setParams(HashMap<Integer, Integer> colorMap, int colorIndex) {
        this.colorMap = colorMap;
        this.colorIndex = colorIndex;
    }

    public void setColorMap(HashMap<Integer, Integer> colorMap, int scale) {
        setParams(colorMap, scale);
    }

    public void setNoteLink(NoteLink link) {
        noteLink = link;
        if (link == null) {
            shownText = "";
        } else if (link.getLinkType() == NoteLink.TYPE_PAGE) {
            shownText = link.getPageNum() > 0 ? String.valueOf(link.getPageNum()) : "";
        } else {
            shownText = link.getHyperlink() == null ? "" : link.getHyperlink();
        }
        input.setText(shownText);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    public void setNegativeListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    public void setOnCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /** Something was typed: it becomes the link's target. */
    public boolean isConfirmed() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return false;
        }
        applyTo(text);
        return true;
    }

    /** The typed target differs from the link's: it becomes the link's target. */
    public boolean isTextChanged() {
        String text = input.getText().toString().trim();
        if (text.equals(shownText)) {
            return false;
        }
        applyTo(text);
        shownText = text;
        return true;
    }

    private void applyTo(String text) {
        if (noteLink == null) {
            return;
        }
        if (text.matches("\\d+")) {
            try {
                noteLink.setLink(null, noteLink.getPageType(), Integer.parseInt(text));
            } catch (NumberFormatException e) {
                // too large to be a page number: the link stays as it was
            }
        } else {
            noteLink.setLink(text, noteLink.getPageType(), noteLink.getPageNum());
        }
    }
}
