/*
 * Turns a NoteBookItem into a fixed create-notebook entry: once the base views are set up, the
 * label and left icon are replaced, line1 is hidden and line2 is shown.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elnoren.mobile.R;

public class NewNoteBookItem extends NoteBookItem {

    public NewNoteBookItem(Context context) {
        super(context);
    }

    public NewNoteBookItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void initViews() {
        super.initViews();
        // The label is a fixed string, not taken from any notebook data.
        nameView.setText("新建笔记本");
        nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
        findViewById(R.id.line1).setVisibility(GONE);
        findViewById(R.id.line2).setVisibility(VISIBLE);
    }

}
