/*
 * Builds a form in code of three text fields and an OK button, and turns the entries into the
 * activity result when OK is tapped. Only the address is required, and the screen finishes whether
 * or not a link was returned.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Adds a web link as an attachment: the user enters the address and, if wished, a title and a
 * text. The result carries them as "linker_url", "title", "text" and "img" (no cover image is
 * known here, so it is empty); a blank address returns nothing.
 */
public class NoteLinkerActivity extends KeyboardAwareActivity {

    private EditText urlEdit;
    private EditText titleEdit;
    private EditText textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        urlEdit = addEdit(root, getString(R.string.linker_url_hint));
        titleEdit = addEdit(root, getString(R.string.linker_title_hint));
        textEdit = addEdit(root, getString(R.string.linker_text_hint));
        Button okButton = new Button(this);
        okButton.setText(R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    private EditText addEdit(LinearLayout root, String hint) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        root.addView(edit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return edit;
    }

    private void confirm() {
        // Entries are trimmed before the checks, so an address of only spaces counts as blank and
        // cancels.
        String url = urlEdit.getText().toString().trim();
        if (TextUtils.isEmpty(url)) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        String title = titleEdit.getText().toString().trim();
        Intent data = new Intent();
        data.putExtra("linker_url", url);
        // A blank title falls back to the final address, prefix included.
        data.putExtra("title", TextUtils.isEmpty(title) ? url : title);
        // The text is always put, as an empty string when nothing was typed.
        data.putExtra("text", textEdit.getText().toString().trim());
        data.putExtra("img", "");
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
